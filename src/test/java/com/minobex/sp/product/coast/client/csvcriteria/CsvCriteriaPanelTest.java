package com.minobex.sp.product.coast.client.csvcriteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.product.coast.comm.csv.CsvCondition;
import com.minobex.sp.product.coast.comm.csv.CsvCriterion;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Adding a CSV criterion to a test case with the CSV criteria dialog. */
public class CsvCriteriaPanelTest
{
    private static JDialog dialog(String title) throws Exception
    {
        for (int i = 0; i < 200; i++)
        {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    private static <T extends Component> void collect(Container c, Class<T> type, List<T> into)
    {
        for (Component k : c.getComponents())
        {
            if (type.isInstance(k)) into.add(type.cast(k));
            if (k instanceof Container) collect((Container) k, type, into);
        }
    }

    private static void click(Container c, String text)
    {
        List<AbstractButton> buttons = new ArrayList<>();
        collect(c, AbstractButton.class, buttons);
        for (AbstractButton b : buttons)
        {
            if (text.equals(b.getText())) SwingUtilities.invokeLater(b::doClick);
        }
    }

    @After
    public void dispose() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    @Test
    public void aNumericConditionWithTextIsRefusedUntilTheValueIsANumber() throws Exception
    {
        List<CsvCriterion> criteria = new ArrayList<>();
        AtomicReference<CsvCriterion> added = new AtomicReference<>();
        Thread t = new Thread(() -> added.set(CsvCriteriaPanel.showAddDialog(new CsvCriteriaTableModel(criteria), new JPanel())));
        t.start();
        JDialog d = dialog("Add CSV Criteria");
        List<JTextField> fields = new ArrayList<>();
        collect(d, JTextField.class, fields);
        List<JComboBox> boxes = new ArrayList<>();
        collect(d, JComboBox.class, boxes);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("ue_info.csv");
            fields.get(1).setText("Throughput");
            boxes.get(2).setSelectedItem(CsvCondition.Operator.GT);
            fields.get(2).setText("high");
        });
        click(d, "Save");
        JDialog error = dialog("Error");
        click(error, "OK");
        SwingUtilities.invokeAndWait(() -> fields.get(2).setText("1500"));
        assertTrue(d.isShowing());
        click(d, "Save");
        t.join(10000);
        assertEquals("PASS if ue_info.csv: Throughput > 1500", added.get().getTitle());
    }

    @Test
    public void aCriterionAddedWithSaveAndAddAnotherIsNotReturnedAgainOnCancel() throws Exception
    {
        List<CsvCriterion> criteria = new ArrayList<>();
        AtomicReference<CsvCriterion> added = new AtomicReference<>();
        Thread t = new Thread(() -> added.set(CsvCriteriaPanel.showAddDialog(new CsvCriteriaTableModel(criteria), new JPanel())));
        t.start();
        JDialog d = dialog("Add CSV Criteria");
        List<JTextField> fields = new ArrayList<>();
        collect(d, JTextField.class, fields);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("ue_info.csv");
            fields.get(1).setText("Throughput");
            fields.get(2).setText("1500");
        });
        click(d, "Save and Add Another");
        click(d, "Cancel");
        click(dialog("Changes!"), "Yes");
        t.join(10000);
        assertEquals(null, added.get());
        assertEquals(1, criteria.size());
    }
}
