package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.main;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.client.dataprofile.DataProfilePanel;
import com.minobex.sp.product.coast.comm.tcprofile.Connection5Tuple;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileElement;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.testcase.DmfPane;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A test case's DMF pane opens the data profile editor (as ClientTasServices, set at login, makes
 * it) on two DMFs kept by the TAS stand-in; a rate above a DMF's maximum is refused (the editor's name heads the error), a lite DMF's packets and bytes come from its messages, the traffic
 * mix is saved as a Data Profile Template and reopened. DISPLAY=:99.
 */
public class DataProfileEditorTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        ToolWindows.start();
        TasServicesFactory.SetService(new ClientTasServices());
        for (String name : new String[] {"web", "voice"})
        {
            TcProfileInfo p = new TcProfileInfo();
            p.getCommon().setName(name);
            p.getCommon().setUid(0);
            p.setDataProtocol(name.equals("web") ? "http" : "lite");
            p.setTransRate(2);
            if (name.equals("voice")) // a lite DMF: per transaction 1 packet of 3 bytes out, 2 of 2 and 4 in
            {
                p.liteConnections.add(new Connection5Tuple());
                for (String[] m : new String[][] {{Message.CLIENT_TO_SERVER, "010203"}, {Message.SERVER_TO_CLIENT, "0102"}, {Message.SERVER_TO_CLIENT, "01020304"}})
                {
                    Message msg = new Message(m[0]);
                    msg.message = m[1];
                    p.liteMessages.add(msg);
                }
            }
            ToolWindows.tas.store.repositoryItems.put("4:0:" + name, new TcProfileElement().formatElement(p));
        }
    }

    @AfterClass
    public static void stop() throws Exception
    {
        ToolWindows.stop();
    }

    /** The DMF pane in a test case window of the main window, showing these DMFs; its data profile editor. */
    private static DataProfilePanel show(DmfPane pane, P_DMF dmfs) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            SSEJInternalFrame testCase = new SSEJInternalFrame("Test Case");
            testCase.getContentPane().add(pane);
            testCase.setSize(900, 600);
            main.addInternalFrame(testCase, main);
            pane.setSystemInterface(new TestCaseSystem(new TsInfo(), null));
            pane.updateDisplay(dmfs, "Dmfs");
        });
        return (DataProfilePanel) find(pane, DataProfilePanel.class::isInstance);
    }

    /** The editor's traffic mix table, the one whose fifth column is the trans/s rate. */
    private static JTable mixTable(DataProfilePanel editor)
    {
        return (JTable) find(editor, c -> c instanceof JTable && ((JTable) c).getModel().getColumnCount() > 4 && ((JTable) c).getModel().getColumnName(4).contains("trans/s"));
    }

    @Test
    public void trafficMixOfTwoDmfsIsSavedAndReopened() throws Exception
    {
        DmfPane pane = new DmfPane("Dmfs");
        P_DMF.Pair[] dmfs = {new P_DMF.Pair(0, "web"), new P_DMF.Pair(0, "voice")};
        P_DMF.AData[] instances = new P_DMF.AData[2];
        for (int i = 0; i < 2; i++)
            instances[i] = new P_DMF.AData(dmfs[i], new P_DMF.Pair[0], new P_DMF.Row[] {new P_DMF.Row(0, 0, "Any", false, 0, 0, 0, 0)});
        DataProfilePanel editor = show(pane, new P_DMF(dmfs, instances));
        JTable mix = mixTable(editor);
        assertEquals(4, mix.getRowCount()); // two totals rows, web and voice
        Object[] voice = new Object[18];
        SwingUtilities.invokeAndWait(() -> { for (int c = 0; c < 18; c++) voice[c] = mix.getModel().getValueAt(3, c); });
        assertEquals("1.0 3 2.0 6", voice[5] + " " + voice[7] + " " + voice[11] + " " + voice[13]); // Tx/Rx packets and bytes a transaction
        assertEquals(2 * 6 * 8 / 1024.0, ((Number) voice[14]).doubleValue(), 0.005); // Rx kbps at 2 trans/s, shown to 2 decimals

        SwingUtilities.invokeAndWait(() -> mix.getModel().setValueAt(1000000.0, 2, 4));
        press(editor, "Save as Data Profile Template");
        assertTrue(message("Error.*").startsWith("Data Profile: Transaction Rate for DMF"));
        SwingUtilities.invokeAndWait(() -> mix.getModel().setValueAt(5.0, 2, 4));
        press(editor, "Save as Data Profile Template");
        RepositoryItemDialog2 saveAs = (RepositoryItemDialog2) dialog("Save Data Profile Template.*");
        SwingUtilities.invokeAndWait(() -> saveAs.setName("mix1"));
        click(saveAs, "Save");
        waitFor(() -> !saveAs.isShowing());

        SwingUtilities.invokeAndWait(() -> pane.updateDisplay(new P_DMF(new P_DMF.Pair[0]), "Dmfs"));
        press(editor, "Open Data Profile Template from library");
        JDialog chooser = dialog("Select Data Profile Template.*");
        JList<?> libraries = (JList<?>) find(chooser, JList.class::isInstance);
        JTable items = (JTable) find(chooser, LibraryTable.class::isInstance);
        for (int i = 0; items.getRowCount() != 1 && i < libraries.getModel().getSize(); i++) // the library it was saved in
        {
            int library = i;
            SwingUtilities.invokeAndWait(() -> libraries.setSelectedIndex(library));
            Thread.sleep(500);
        }
        SwingUtilities.invokeAndWait(() -> items.setRowSelectionInterval(0, 0));
        click(chooser, "Select");
        waitFor(() -> editor.getDmfs().length == 2);
        assertEquals("web", editor.getDmfs()[0].replaceAll(".*/", ""));
        Object[] rate = {null};
        SwingUtilities.invokeAndWait(() -> rate[0] = mix.getModel().getValueAt(2, 4));
        assertEquals(5.0, Double.parseDouble(String.valueOf(rate[0])), 0.001);
    }

    @Test
    public void aProfileWithDmfsButNoInstancesYetIsShown() throws Exception
    {
        DataProfilePanel editor = show(new DmfPane("Dmfs"), new P_DMF(new P_DMF.Pair[] {new P_DMF.Pair(0, "web")}, new P_DMF.AData[0]));
        assertEquals(1, editor.getDmfs().length);
    }

    @Test
    public void theTotalTxThroughputIsRaisedByTenPercent() throws Exception
    {
        P_DMF.Pair[] dmfs = {new P_DMF.Pair(0, "voice")};
        P_DMF.AData[] instances = {new P_DMF.AData(dmfs[0], new P_DMF.Pair[0], new P_DMF.Row[] {new P_DMF.Row(0, 0, "Any", false, 0, 0, 0, 0)})};
        DataProfilePanel editor = show(new DmfPane("Dmfs"), new P_DMF(dmfs, instances));
        JTable mix = mixTable(editor);
        double[] total = new double[2];
        SwingUtilities.invokeAndWait(() -> {
            mix.getModel().setValueAt(1000.0, 2, 4); // trans/s
            total[0] = ((Number) mix.getModel().getValueAt(0, 8)).doubleValue(); // the Total row's Tx kbps
            mix.changeSelection(0, mix.convertColumnIndexToView(8), false, false);
        });
        press(editor, "Increase selected cell value by 10%");
        SwingUtilities.invokeAndWait(() -> total[1] = ((Number) mix.getModel().getValueAt(0, 8)).doubleValue());
        assertTrue(total[0] > 0);
        assertEquals(total[0] + Math.round(total[0] * 0.1), total[1], 0.02); // in whole kbps
    }

    /** The mix table's number editor hands the model the typed number, and keeps it when the text is cleared. */
    @Test
    public void mixRateEditorGivesTheModelANumber() throws Exception
    {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{2.0}}, new Object[] {"trans/s"});
        JTable table = new JTable(model);
        DoubleTextField field = new DoubleTextField(DoubleTextField.SIX_FRACTION_DIGITS);
        table.getColumnModel().getColumn(0).setCellEditor(new TableUtil.FormattedTextCellEditor<>(field));
        SwingUtilities.invokeAndWait(() -> {
            table.editCellAt(0, 0);
            field.setText("7.5");
            table.getCellEditor().stopCellEditing();
            table.editCellAt(0, 0);
            field.setText("");
            table.getCellEditor().stopCellEditing();
        });
        assertEquals(7.5, model.getValueAt(0, 0));
    }

    /** Clicks the icon button with this tool tip later on the event thread (it may open a modal dialog). */
    static void press(Container root, String tip) throws Exception
    {
        AbstractButton b = (AbstractButton) find(root, c -> c instanceof AbstractButton && String.valueOf(((AbstractButton) c).getToolTipText()).contains(tip));
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(200);
    }
}
