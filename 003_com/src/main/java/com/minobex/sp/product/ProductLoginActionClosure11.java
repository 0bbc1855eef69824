package com.minobex.sp.product;

import com.minobex.sp.client.gui.MainMenu;

/**
 * Opens the results page for the given query string.
 */
class ProductLoginActionClosure11 implements java.awt.event.ActionListener
{
  /**
   * Set once at construction and reused on every click.
   */
  private String query;

  ProductLoginActionClosure11(ProductLoginAction plc, String query)
  {
    this.query = query;
  }


  /**
   * Same behavior as ProductLoginActionClosure9; a null query yields "results.cgi?null".
   */
  public void actionPerformed (@SuppressWarnings("unused") java.awt.event.ActionEvent e) {
    MainMenu.openWebPage("results.cgi?" + query);
  }
}
