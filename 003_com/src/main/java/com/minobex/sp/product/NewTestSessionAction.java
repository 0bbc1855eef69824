package com.minobex.sp.product;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.product.coast.client.apps.runscr.RunscrMenuInit;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;

/**
 * Toolbar button action that opens the master session menu, handing it a hidden
 * "Opening Test Session" dialog and a new MasterSessionInfo.
 */
class NewTestSessionAction implements java.awt.event.ActionListener
{
  NewTestSessionAction(ProductLoginAction plc)
  {
  }

  public void actionPerformed(@SuppressWarnings("unused") java.awt.event.ActionEvent e)
  {
    ProgressDialog dlg = new ProgressDialog(MainMenu.getInstance(), "Title",
            "Opening Test Session", new RunscrMenuInit.NoCancelOptions());
    // The dialog is built hidden; the menu call below receives it and decides when it is shown.
    dlg.setVisible(false);
    MasterSessionInfo msr = new MasterSessionInfo();
    RunscrMenuInit.OpenMasterSessionMenu(dlg, msr);
  }
}
