package com.minobex.sp.product;

import com.minobex.sp.client.gui.MainMenu;

/**
 * Opens the results page for the given query string.
 */
class ResultsButtonAction implements java.awt.event.ActionListener
{
	/** Query string appended to the results page request */
  private String query;

  /**
   * The owning action is not kept; only the query is stored.
   */
  ResultsButtonAction(ProductLoginAction plc, String query)
  {
    this.query = query;
  }


  /**
   * The query is appended unencoded, so a null query sends "results.cgi?null".
   */
  public void actionPerformed (@SuppressWarnings("unused") java.awt.event.ActionEvent e)
  {
  	// Open the results page for this query
    MainMenu.openWebPage("results.cgi?" + query);
  }
}
