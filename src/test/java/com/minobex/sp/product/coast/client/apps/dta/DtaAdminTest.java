package com.minobex.sp.product.coast.client.apps.dta;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaInfo;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tasstub.DtaRequests;

/** The DTAs window against the TAS stand-in (DISPLAY=:99): opened from behind its licence gate by the test, DTA testing licensed by the test's own switch. */
public class DtaAdminTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        ToolWindows.start();
        DtaRequests.licensed = true;
        for (int id = 1; id <= 2; id++) // two phones register
        {
            ToolWindows.tas.store.dtas.addUe(new DtaInfo(id, "0000-35693803564380" + id, "fb" + id, "u" + id, "sms", "dta" + id, "DTA",
                    new ArrayList<>(List.of("ping")), DtaInfo.IDLE, "today"));
        }
    }

    @AfterClass
    public static void stop() throws Exception
    {
        DtaRequests.licensed = false;
        ToolWindows.stop();
    }

    /** Clicks the icon button whose tool tip starts so. */
    private static void press(Container root, String tip) throws Exception
    {
        AbstractButton b = (AbstractButton) find(root, c -> c instanceof AbstractButton && ((AbstractButton) c).getToolTipText() != null
                && ((AbstractButton) c).getToolTipText().replaceAll("<[^>]*>", "").startsWith(tip));
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(200);
    }

    @Test
    public void dataFlowRemotePortClearedThenHostAndPortTyped() throws Exception
    {
        String[] row = {null};
        SwingUtilities.invokeAndWait(() -> {
            DataFlowPanel p = new DataFlowPanel(new DataFlowPanel.FlowLimits());
            p.table.addDefaultRow();
            p.table.model.setValueAt("", 0, 8);
            p.table.model.setValueAt("10.0.0.1", 0, 9);
            p.table.model.setValueAt("2005", 0, 8);
            row[0] = p.table.model.rows.get(0);
        });
        assertEquals("udp,0,1,64,1000,1,2002,2005,10.0.0.1", row[0]);
    }

    /** Save, the library sms and the name typed, Save. */
    private static void saveAs(DtaTestSessionPanel session, String name) throws Exception
    {
        click(session, "Save");
        JDialog d = dialog("Save DTA Test Session.*");
        JList<?> libs = (JList<?>) find(d, JList.class::isInstance);
        JTextField n = (JTextField) find(d, c -> c instanceof JTextField && String.valueOf(((JTextField) c).getToolTipText()).startsWith("Name is"));
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < libs.getModel().getSize(); i++) if ("sms".equals(String.valueOf(libs.getModel().getElementAt(i)))) libs.setSelectedIndex(i);
            n.setText(name);
        });
        click(d, "Save");
        waitFor(() -> !d.isShowing());
    }

    @Test
    public void testSessionSavedAsAnExistingNameNotOverwrittenKeepsItsName() throws Exception
    {
        DtaAdminFrame frame = (DtaAdminFrame) ToolWindows.open(new DtaAdminInit());
        press(frame, "Create a new test session");
        waitFor(() -> find(ToolWindows.main, DtaTestSessionPanel.class::isInstance) != null);
        DtaTestSessionPanel session = (DtaTestSessionPanel) find(ToolWindows.main, DtaTestSessionPanel.class::isInstance);
        press(session, "Add more DTAs");
        JDialog pick = dialog("Select DTAs");
        JTable dtas = (JTable) find(pick, JTable.class::isInstance);
        SwingUtilities.invokeAndWait(() -> dtas.setRowSelectionInterval(0, 0));
        click(pick, "OK");
        saveAs(session, "ts-1");
        waitFor(() -> "ts-1".equals(session.sessionInfo.getCommon().getName()));
        saveAs(session, "ts-2");
        waitFor(() -> "ts-2".equals(session.sessionInfo.getCommon().getName()));
        saveAs(session, "ts-1");
        click(dialog("DTA Test Session Exists"), "No");
        Thread.sleep(500);
        assertEquals("ts-2", session.sessionInfo.getCommon().getName()); // nothing was saved as ts-1
        click(session, "Close");
        click(frame, "Close");
        waitFor(frame::isClosed);
    }

    @Test
    public void logOutADtaThenRunAndStopATestSessionOnTheOther() throws Exception
    {
        DtaAdminFrame frame = (DtaAdminFrame) ToolWindows.open(new DtaAdminInit());
        waitFor(() -> frame.dtaTable.getRowCount() == 2);
        SwingUtilities.invokeAndWait(() -> frame.dtaTable.setRowSelectionInterval(1, 1));
        press(frame, "Force the selected DTAs to logout");
        click(dialog("Are you sure."), "OK");
        waitFor(() -> "".equals(frame.dtaTable.getValueAt(1, DtaInfo.DTA_USER_IDX)));
        assertEquals("dta1", frame.dtaTable.getValueAt(0, DtaInfo.DTA_USER_IDX));

        press(frame, "Create a new test session");
        waitFor(() -> find(ToolWindows.main, DtaTestSessionPanel.class::isInstance) != null);
        DtaTestSessionPanel session = (DtaTestSessionPanel) find(ToolWindows.main, DtaTestSessionPanel.class::isInstance);
        press(session, "Add a new test case");
        press(session, "Add more DTAs");
        JDialog pick = dialog("Select DTAs");
        JTable dtas = (JTable) find(pick, JTable.class::isInstance);
        SwingUtilities.invokeAndWait(() -> dtas.setRowSelectionInterval(0, 0));
        click(pick, "OK");
        LongTextField expiration = (LongTextField) find(session, c -> c instanceof LongTextField && c.getX() == 640);
        SwingUtilities.invokeAndWait(() -> expiration.setValue(45L)); // the mistake: 1 to 30 minutes
        click(session, "Start");
        String err = message("Error"); assertTrue(err, err.startsWith("Expiration (m)"));
        SwingUtilities.invokeAndWait(() -> expiration.setValue(5L));
        click(session, "Start");
        waitFor(() -> frame.dtaStatus.getUes().get(0).scheduledTests.size() == 1);
        assertEquals("mobile_info", frame.dtaStatus.getUes().get(0).scheduledTests.get(0).type);

        click(session, "Stop");
        message("Confirmation");
        waitFor(() -> frame.dtaStatus.getUes().get(0).scheduledTests.isEmpty());
        click(session, "Close");
        click(frame, "Close");
        waitFor(frame::isClosed);
    }
}
