package com.minobex.sp.product;

import com.minobex.sp.client.gui.MainMenu;

/**
 * Opens the results page for the given query string.
 */
class ResultsMenuAction implements java.awt.event.ActionListener
{
  /**
   * Set once at construction and reused on every click.
   */
  private String query;

  ResultsMenuAction(ProductLoginAction plc, String query)
  {
    this.query = query;
  }


  /**
   * Same behavior as ResultsButtonAction; a null query yields "results.cgi?null".
   */
  public void actionPerformed (@SuppressWarnings("unused") java.awt.event.ActionEvent e) {
    MainMenu.openWebPage("results.cgi?" + query);
  }
}
