package com.minobex.sp.product;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.K;
import com.minobex.sp.product.coast.client.apps.runscr.RunscrMenuInit;
import com.minobex.sp.product.coast.comm.xml.a.c.l;

/**
 * Menu action that opens the master session menu, handing it a hidden "Opening Test Session"
 * dialog and a new l request object.
 */
class ProductLoginActionClosure5 implements java.awt.event.ActionListener
{
  ProductLoginActionClosure5(ProductLoginAction plc)
  {
  }

  public void actionPerformed(@SuppressWarnings("unused") java.awt.event.ActionEvent e)
  {
    K dlg = new K(MainMenu.j(), "Title",
            "Opening Test Session", new RunscrMenuInit.a());
    // The dialog is built hidden; the menu call below receives it and decides when it is shown.
    dlg.setVisible(false);
    l msr = new l();
    RunscrMenuInit.OpenMasterSessionMenu(dlg, msr);
  }
}
