package com.minobex.sp.product.coast.client.ueinfocriteria;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static javax.swing.SwingUtilities.invokeAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCondition;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** A test case's UE info criteria table: adding a criterion through the condition dialog. */
public class UeInfoCriteriaPanelTest
{
    @After
    public void dispose() throws Exception
    {
        invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    @Test
    public void aNumericConditionWithTextIsRefusedUntilTheValueIsANumber() throws Exception
    {
        ScriptInfo script = new ScriptInfo(1, "PGW Nodal", "pgw.tcl", "");
        script.getUeInfoItemsConfig().totalMonitoredUes = 1;
        UeInfoCriteriaPanel[] p = {null};
        invokeAndWait(() -> {
            p[0] = new UeInfoCriteriaPanel();
            p[0].setScript(script);
            JFrame f = new JFrame();
            f.add(p[0]);
            f.pack();
            f.setVisible(true);
        });
        Field add = UeInfoCriteriaPanel.class.getDeclaredField("addButton");
        add.setAccessible(true);
        SwingUtilities.invokeLater(((JButton) add.get(p[0]))::doClick);

        JDialog d = dialog("View/Edit Criterion Condition");
        // the "If Field" row: name, operator, value
        JTextField name = (JTextField) find(d, t -> t instanceof JTextField && t.getX() == 90);
        JComboBox<?> op = (JComboBox<?>) find(d, c -> c instanceof JComboBox && c.getX() == 286);
        JTextField value = (JTextField) find(d, t -> t instanceof JTextField && t.getX() == 371);
        invokeAndWait(() -> {
            name.setText("Throughput");
            op.setSelectedItem(UeInfoCondition.Op.GT);
            value.setText("high");
        });
        click(d, "Save");
        click(dialog("Error"), "OK");
        waitFor(() -> d.isShowing() && p[0].criteriaTable.getRowCount() == 0);

        invokeAndWait(() -> value.setText("1500"));
        click(d, "Save");
        waitFor(() -> !d.isShowing() && p[0].criteriaTable.getRowCount() == 1);
        invokeAndWait(() -> p[0].clearCriteria());
        assertEquals(1, script.getCriteria().size());
        assertTrue(script.getCriteria().get(0).getConditionStr(), script.getCriteria().get(0).getConditionStr().contains("Throughput > 1500"));
    }

    @Test
    public void theDownArrowInTheFieldFilterHighlightsTheFirstField() throws Exception
    {
        invokeAndWait(() -> {
            UeInfoFieldSelectorDiag s = new UeInfoFieldSelectorDiag(Arrays.asList("APN", "IMSI"));
            s.keyPressed(new KeyEvent(s.jTxtFilter, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
            s.keyReleased(new KeyEvent(s.jTxtFilter, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
            assertEquals("APN", s.jListFields.getSelectedValue());
        });
    }
}
