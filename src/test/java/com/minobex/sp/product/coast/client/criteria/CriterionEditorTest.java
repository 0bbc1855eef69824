package com.minobex.sp.product.coast.client.criteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.comm.criteria.Criterion;
import com.minobex.sp.product.coast.comm.criteria.CriterionElement;
import com.minobex.sp.product.coast.comm.criteria.RunLogCondition;
import com.minobex.sp.product.coast.comm.criteria.TcStateCondition;
import com.minobex.sp.product.coast.comm.criteria.TsCpuCondition;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/** Adding a pass/fail criterion to a test session with the criterion editor, as the session's criteria tab does. */
public class CriterionEditorTest
{
    private final AtomicReference<Criterion> created = new AtomicReference<Criterion>();
    private volatile boolean closed;
    private CriteriaContext context;
    private final ConditionTableModel table = new ConditionTableModel(new Vector<Criterion>());

    private void openEditor()
    {
        ScriptInfo call = new ScriptInfo(1, "call", "call.tcl", "");
        ArrayList<ArrayList<ScriptInfo>> groups = new ArrayList<ArrayList<ScriptInfo>>(Arrays.asList(new ArrayList<ScriptInfo>(Arrays.asList(call))));
        context = new CriteriaContext(new Vector(), groups, new ArrayList<TestDataFileRef>(Arrays.asList(new TestDataFileRef(1, "TS-A"))), new Vector());
        new Thread(() -> {
            created.set(CriterionEditor.create(context, table, new JPanel()));
            closed = true;
        }).start();
    }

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

    private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p)
    {
        for (Component k : c.getComponents())
        {
            if (type.isInstance(k) && p.test(type.cast(k))) return type.cast(k);
            if (k instanceof Container)
            {
                T t = find((Container) k, type, p);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    /** Clicks later on the event thread: a click may open a modal dialog. */
    private static void click(Container c, String text)
    {
        AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
        SwingUtilities.invokeLater(b::doClick);
    }

    @SuppressWarnings("rawtypes")
    private static void choose(JDialog d, String condition) throws Exception
    {
        JComboBox kinds = find(d, JComboBox.class, x -> x.getItemCount() == Criterion.CONDITIONS.length && Criterion.CONDITIONS[0].equals(x.getItemAt(0)));
        onEdt(() -> kinds.setSelectedItem(condition));
    }

    @Test
    public void addsATestCaseStateCriterionNamedAfterTheSessionsTestCase() throws Exception
    {
        openEditor();
        JDialog d = dialog("View/Edit Criterion");
        choose(d, "Test Case State");
        click(d, "Save");
        for (int i = 0; i < 100 && !closed; i++) Thread.sleep(50);
        TcStateCondition c = (TcStateCondition) created.get().getCondition();
        assertEquals(0, c.getTs());
        assertEquals(0, c.getTc());
        assertEquals("TS-A: call state > UNINITIALIZED", c.getDescription());
    }

    @Test
    public void aRunLogCriterionWithoutLevelsIsRefusedUntilOneIsTicked() throws Exception
    {
        openEditor();
        JDialog d = dialog("View/Edit Criterion");
        choose(d, "Run Log");
        click(d, "Save");
        JDialog error = dialog("Error!");
        click(error, "OK");
        onEdt(() -> { });
        assertTrue(!closed && d.isShowing());
        click(d, "Error");
        click(d, "Save");
        for (int i = 0; i < 100 && !closed; i++) Thread.sleep(50);
        assertEquals(4, ((RunLogCondition) created.get().getCondition()).getLevelMask());
    }

    @Test
    public void anUnchangedSaveKeepsEarlierChangesAndACancelReportsNoChange() throws Exception
    {
        openEditor();
        JDialog d = dialog("View/Edit Criterion");
        choose(d, "Test Case State");
        click(d, "Save");
        for (int i = 0; i < 100 && !closed; i++) Thread.sleep(50);
        table.setModified(true); // an earlier change, not saved yet
        AtomicReference<Boolean> changed = new AtomicReference<Boolean>();
        for (String button : new String[] { "Save", "Cancel" })
        {
            changed.set(null);
            new Thread(() -> changed.set(CriterionEditor.edit(created.get(), context, table, new JPanel()))).start();
            click(dialog("View/Edit Criterion"), button);
            for (int i = 0; i < 100 && changed.get() == null; i++) Thread.sleep(50);
            assertTrue(table.isModified());
        }
        assertEquals(false, changed.get());
    }

    /** A TS CPU criterion as a saved session keeps it: formatted, then read back. */
    @Test
    public void aCpuCriterionKeepsItsNameWhenReadBack() throws Exception
    {
        TsCpuCondition cpu = new TsCpuCondition();
        cpu.setDescription("TS1 Control AVG CPU% > 80");
        cpu.setName("Control AVG");
        cpu.setValue("80");
        Criterion c = new Criterion();
        c.setCondition(cpu);
        String xml = new CriterionElement().format(c);
        Criterion read = new Criterion();
        assertEquals(null, new CriterionElement().parseCriterion(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement(), read));
        assertEquals("Control AVG", ((TsCpuCondition) read.getCondition()).getName());
    }

    @Test
    public void removingACriterionTellsTheTableWhichRowWentAway() throws Exception
    {
        table.addCondition(new Criterion());
        table.addCondition(new Criterion());
        List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        table.addTableModelListener(events::add);
        table.removeRow(1);
        assertEquals(1, events.size());
        TableModelEvent e = events.get(0);
        assertEquals(TableModelEvent.DELETE + " 1 1", e.getType() + " " + e.getFirstRow() + " " + e.getLastRow());
    }

    @Test
    public void movingTwoCriteriaWithARowBetweenMovesOnlyThem() throws Exception
    {
        Criterion[] criteria = {new Criterion(), new Criterion(), new Criterion(), new Criterion()};
        for (Criterion c : criteria) table.addCondition(c);
        CriteriaTable rows = new CriteriaTable(table);
        onEdt(() -> {
            rows.setRowSelectionInterval(0, 0);
            rows.addRowSelectionInterval(2, 2);
            rows.moveSelectedDown();
        });
        String order = "";
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                if (table.getCondition(i) == criteria[j]) order += j;
        assertEquals("1032 [1, 3]", order + " " + Arrays.toString(rows.getSelectedRows()));
        onEdt(rows::moveSelectedUp);
        assertSame(criteria[2], table.getCondition(2));
        assertEquals("[0, 2]", Arrays.toString(rows.getSelectedRows()));
    }

    @Test
    public void addingACriterionTellsTheTableWhichRowIsNew() throws Exception
    {
        table.addCondition(new Criterion());
        List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        table.addTableModelListener(events::add);
        table.addCondition(new Criterion());
        assertEquals(1, events.size());
        TableModelEvent e = events.get(0);
        assertEquals(TableModelEvent.INSERT + " 1 1", e.getType() + " " + e.getFirstRow() + " " + e.getLastRow());
    }
}
