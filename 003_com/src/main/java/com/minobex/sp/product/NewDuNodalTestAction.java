package com.minobex.sp.product;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.product.coast.client.apps.runscr.RunscrMenuInit;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.TestSessionConfig;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.TestSimnovatorConfig;

/**
 * Toolbar button action that opens the SimBox menu for a DU nodal test preset to capacity testing.
 */
class NewDuNodalTestAction implements java.awt.event.ActionListener
{
  NewDuNodalTestAction(ProductLoginAction plc)
  {
  }

  public void actionPerformed (@SuppressWarnings("unused") java.awt.event.ActionEvent e)
  {
    // Create the dialog but do not make it visible yet
    ProgressDialog dlg = new ProgressDialog(MainMenu.getInstance(), "Title",
            "Opening DU Nodal Test", new RunscrMenuInit.NoCancelOptions());
    dlg.setVisible(false);

    TestSessionConfig cr = new TestSessionConfig(true);
    // Assumes TestSessionConfig(true) creates at least one entry in simnovators; get(0) throws if the list is empty.
    TestSimnovatorConfig dut = cr.simnovators.get(0);
    // Presets the power cycle test activity before the menu opens, so the test starts as
    // "Capacity".
    dut.powerCycleConfigData.powerCycleConfig.testActivity = "Capacity";

    RunscrMenuInit.OpenSimBoxMenu(dlg, cr);
  }
}
