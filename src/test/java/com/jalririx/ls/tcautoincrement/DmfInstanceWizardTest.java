package com.jalririx.ls.tcautoincrement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.testcase.P_DMF;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** The DMF instance wizard fills the node indexes of the DMF's instances and refuses an index past the nodes. */
public class DmfInstanceWizardTest
{
    private static JComboBox<?> comboWith(Container c, String item)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JComboBox && ((JComboBox<?>) child).getItemCount() > 1
                    && item.equals(String.valueOf(((JComboBox<?>) child).getItemAt(1))))
            {
                return (JComboBox<?>) child;
            }
            if (child instanceof Container && comboWith((Container) child, item) != null)
            {
                return comboWith((Container) child, item);
            }
        }
        return null;
    }

    private static DefaultTableModel instances()
    {
        DefaultTableModel model = new DefaultTableModel(new Vector<String>(java.util.Arrays.asList("Instance #", "Node Index", "Client Port")), 0);
        model.addRow(new Object[] {"0-2", "", ""});
        return model;
    }

    private static DmfInstanceWizardPanel wizard(int nodes, DefaultTableModel model) throws Exception
    {
        DmfInstanceWizardPanel[] w = new DmfInstanceWizardPanel[1];
        SwingUtilities.invokeAndWait(() ->
        {
            w[0] = new DmfInstanceWizardPanel(nodes, new P_DMF.Row(0, 0, "tcp", false, 0, P_DMF.Row.ROLE_DEFAULT, 0, 0));
            w[0].setTableTarget(model, new JTable(model));
            comboWith(w[0], "Incremented Integers").setSelectedIndex(1);
        });
        return w[0];
    }

    @Test
    public void fillsTheNodeIndexOfEachInstance() throws Exception
    {
        DefaultTableModel model = instances();
        DmfInstanceWizardPanel w = wizard(4, model);
        SwingUtilities.invokeAndWait(w::fillTable);
        assertEquals(2, model.getRowCount());
        assertEquals("0-2 0 / 1-2 1", model.getValueAt(0, 0) + " " + model.getValueAt(0, 1) + " / " + model.getValueAt(1, 0) + " " + model.getValueAt(1, 1));
    }

    @Test
    public void refusesANodeIndexPastTheNodes() throws Exception
    {
        DefaultTableModel model = instances();
        DmfInstanceWizardPanel w = wizard(1, model);
        SwingUtilities.invokeLater(w::fillTable);
        JDialog error = null;
        for (int i = 0; i < 300 && error == null; i++)
        {
            Thread.sleep(100);
            for (Window win : Window.getWindows())
            {
                if (win instanceof JDialog && win.isShowing() && "Error".equals(((JDialog) win).getTitle()))
                {
                    error = (JDialog) win;
                }
            }
        }
        assertNotNull("no error shown", error);
        JOptionPane pane = (JOptionPane) error.getContentPane().getComponent(0);
        assertTrue(String.valueOf(pane.getMessage()), String.valueOf(pane.getMessage()).startsWith("INVALID Value: 1 at row 1 greater than MAX value: 0"));
        SwingUtilities.invokeAndWait(error::dispose);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("", model.getValueAt(0, 1));
    }

    @Test
    public void refusesALastRowAbove325() throws Exception
    {
        DefaultTableModel model = instances();
        DmfInstanceWizardPanel w = wizard(4, model);
        AtomicBoolean done = new AtomicBoolean();
        SwingUtilities.invokeLater(() ->
        {
            ((LongTextField) ToolWindows.find(w, c -> c instanceof LongTextField && String.valueOf(((LongTextField) c).getToolTipText()).startsWith("Last Row To Fill"))).setValue(400L);
            w.fillTable();
            done.set(true);
        });
        for (int i = 0; i < 300 && !done.get(); i++)
        {
            Thread.sleep(100);
            for (Window win : Window.getWindows())
            {
                if (win instanceof JDialog && win.isShowing() && "Error".equals(((JDialog) win).getTitle()))
                {
                    SwingUtilities.invokeAndWait(win::dispose);
                }
            }
        }
        assertTrue("fill did not end", done.get());
        assertEquals(1, model.getRowCount());
        assertEquals("", model.getValueAt(0, 1));
    }
}
