package com.minobex.sp.product;

import com.minobex.sp.product.coast.client.apps.runscr.RunscrMenuInit;

/**
 * Toolbar button action that opens the resource file chooser with mode 15 and "m".
 */
class OpenDuNodalTestAction implements java.awt.event.ActionListener
{
  OpenDuNodalTestAction(ProductLoginAction plc)
  {
  }

  public void actionPerformed(@SuppressWarnings("unused") java.awt.event.ActionEvent e)
  {
    RunscrMenuInit.OpenSSEResourceFileChooser(15, "m");
  }
}
