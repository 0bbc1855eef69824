package com.minobex.sp.product;

import com.minobex.sp.product.coast.client.apps.runscr.RunscrMenuInit;

/**
 * Menu action that opens the resource file chooser with mode 0 and "m".
 */
class ProductLoginActionClosure6 implements java.awt.event.ActionListener
{
  ProductLoginActionClosure6(ProductLoginAction plc)
  {
  }

  public void actionPerformed (@SuppressWarnings("unused") java.awt.event.ActionEvent e)
  {
    // Only the first argument differs from ProductLoginActionClosure8, which passes 15.
    RunscrMenuInit.OpenSSEResourceFileChooser(0, "m");
  }
}
