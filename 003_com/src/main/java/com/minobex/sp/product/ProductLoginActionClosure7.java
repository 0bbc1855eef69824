package com.minobex.sp.product;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.K;
import com.minobex.sp.product.coast.client.apps.runscr.RunscrMenuInit;
import com.minobex.sp.product.coast.comm.xml.a.b.h;
import com.minobex.sp.product.coast.comm.xml.a.b.t;

/**
 * Menu action that opens the SimBox menu for a DU nodal test preset to capacity testing.
 */
class ProductLoginActionClosure7 implements java.awt.event.ActionListener
{
  ProductLoginActionClosure7(ProductLoginAction plc)
  {
  }

  public void actionPerformed (@SuppressWarnings("unused") java.awt.event.ActionEvent e)
  {
    // Create the dialog but do not make it visible yet
    K dlg = new K(MainMenu.j(), "Title",
            "Opening DU Nodal Test", new RunscrMenuInit.a());
    dlg.setVisible(false);

    h cr = new h(true);
    // Assumes h(true) creates at least one entry in a; get(0) throws if the list is empty.
    t dut = (t) cr.a.get(0);
    // Presets the power cycle test activity before the menu opens, so the test starts as
    // "Capacity".
    dut.e.powerCycleConfig.testActivity = "Capacity";

    RunscrMenuInit.OpenSimBoxMenu(dlg, cr);
  }
}
