/*
 * Lets the user list test case instances in a modal dialog and then inserts a generated block of
 * steps into the run script's step table. openStepBuilder builds the dialog, waits for it to
 * close, and on OK dispatches by the chosen pattern index to one of four add*Steps methods. Each
 * of those calls stepList.insertStep to create a row and then fills it through tableModel. Column
 * 1 gets the instance, column 2 an entry of ScriptInfo.BASIC_ACTIVITIES, columns 3 and 4 either a
 * referenced instance plus a BASIC_STATES entry or two empty strings, and column 5 the string 0.
 * The insertion point comes from the selection in instanceTable.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.TestStep;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

final class StepBuilder
{
    /**
     * Supplies the instance list and creates step rows; tableModel is taken from it once, so the
     * cells written there belong to this model's steps.
     */
    private final RunScriptModel stepList;
    private final TableUtil.GenericTableModel tableModel;
    private final JComponent ownerComponent;
    /**
     * Its selected row, or its last row when nothing is selected, is where generated steps are
     * inserted.
     */
    private final JTable instanceTable;
    /**
     * The dispatch in openStepBuilder depends on this order: indices 0–1 are series, 2–3 pyramid,
     * 4–5 parallel, an even index means with Init, and index 6 is interactive.
     */
    private final String[] patternNames = {"Series {Init Start Stop Cleanup Init Start Stop Cleanup}",
            "Series-no-Init {Start Stop Cleanup Start Stop Cleanup}",
            "Pyramid {Init Start Init Start Stop Cleanup Stop Cleanup}",
            "Pyramid-no-Init {Start Start Stop Cleanup Stop Cleanup}",
            "Parallel {Init Init Start Start Stop Stop Cleanup Cleanup}",
            "Parallel-no-Init {Start Start Stop Stop Cleanup Cleanup}",
            "Interactive { Wait Init Init }"};

    public StepBuilder(RunScriptModel stepList, JComponent ownerComponent, JTable instanceTable)
    {
        this.stepList = stepList;
        this.tableModel = stepList.getStepModel();
        this.instanceTable = instanceTable;
        this.ownerComponent = ownerComponent;
    }

    /**
     * Shows the modal builder dialog and, on OK, inserts steps for the dialog's rows in table
     * order; rows may repeat an instance.
     */
    final void openStepBuilder()
    {
        final ArrayList<ScriptInfo> instances = this.stepList.getScripts();
        // Add Instance reads instances.get(0) and the combo editor offers only these instances, so
        // an empty list must stop here.
        if (instances.size() == 0)
        {
            Dialogs.ShowErrorDialog(this.ownerComponent, "There must be test case instances first");
            return;
        }

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 4));


        // Starts with one row per instance in script order; these rows, not the instance list,
        // drive the generated steps.
        final DefaultTableModel model = new DefaultTableModel(new Object[]{"TC Instances to build steps for:"}, 0);
        for (ScriptInfo instance : instances)
        {
            model.addRow(new Object[]{instance});
        }

        // Each cell can be switched to any instance through this combo; the editor set on column 0
        // below is the one JTable uses for that column.
        JComboBox combo = new JComboBox<>(new Vector<>(instances));
        combo.setFont(new Font("Dialog", Font.PLAIN, 12));
        combo.setPreferredSize(new Dimension(-1, 20));
        final DefaultCellEditor editor = new DefaultCellEditor(combo);

        final JTable table = new JTable(model);
        table.setPreferredScrollableViewportSize(new Dimension(440, 150));
        table.setCellEditor(editor);
        table.setDefaultEditor(ScriptInfo.class, editor);
        table.getColumnModel().getColumn(0).setCellEditor(editor);
        table.setRowHeight(20);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(table);
        panel.add(scrollPane, BorderLayout.CENTER);



        final JComboBox patternChoice = new JComboBox<>(patternNames);
        JLabel patternL = new JLabel("Pattern");

        JPanel p1 = new JPanel();

        StyleUtil.Apply(patternChoice);
        StyleUtil.Apply(patternL);
        // A pattern only matters with two or more rows; while disabled the combo keeps its last
        // selection, initially index 0, which builds a Series with Init.
        patternChoice.setEnabled(model.getRowCount() > 1);
        patternL.setEnabled(patternChoice.isEnabled());
        patternChoice.setPreferredSize(new Dimension(-1, 20));
        p1.setLayout(new BorderLayout(1,2));
        patternL.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
        p1.add(patternL, BorderLayout.WEST);
        p1.add(patternChoice, BorderLayout.CENTER);


        panel.add(p1, BorderLayout.NORTH);

        final JPanel button_panel = new JPanel();
        panel.add(button_panel, BorderLayout.SOUTH);

        JButton control = new JButton("Add All Instances");
        control.setMaximumSize(new Dimension(150, 18));
        control.setMargin(new Insets(2, 5, 2, 5));
        control.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent e)
            {

                // Appends every instance again, so instances already listed appear twice.
                for (ScriptInfo instance : instances)
                {
                    model.addRow(new Object[]{instance});
                }
                patternChoice.setEnabled(model.getRowCount() > 1);
                patternL.setEnabled(patternChoice.isEnabled());
            }
        });
        button_panel.add(control);
        control = new JButton("Add Instance");
        control.setMaximumSize(new Dimension(150, 18));
        control.setMargin(new Insets(2, 5, 2, 5));
        control.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent e)
            {

                // New rows always start as the first instance; the user changes them through the
                // combo editor.
                model.addRow(new Object[]{instances.get(0)});
                patternChoice.setEnabled(model.getRowCount() > 1);
                patternL.setEnabled(patternChoice.isEnabled());
            }
        });
        button_panel.add(control);
        control = new JButton("Remove Instance");
        control.setMaximumSize(new Dimension(150, 18));
        control.setMargin(new Insets(2, 5, 2, 5));
        control.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                // Ends any open cell edit first so the combo editor is not left on a row that the
                // removal deletes or shifts.
                if (table.getEditorComponent() != null)
                {
                    table.getCellEditor(table.getEditingRow(), 0).stopCellEditing();
                }
                int s = table.getSelectedRow();
                if (s >= 0)
                {
                    model.removeRow(s);
                    patternChoice.setEnabled(model.getRowCount() > 1);
                    patternL.setEnabled(patternChoice.isEnabled());
                }
            }
        });
        button_panel.add(control);



        // JOptionPane.createDialog returns a modal dialog, so setVisible below blocks until OK,
        // Cancel or the window is closed.
        JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = pane.createDialog(this.ownerComponent, "Step Builder");


        @SuppressWarnings("serial")
        AbstractAction helpAction = new AbstractAction()
        {
            @Override
            public final void actionPerformed(ActionEvent e)
            {
                MainMenu.getInstance().loadWebPage("help/start/env/autoctltab.htm#builder", "_blank");
            }
        };

        // F1 and Ctrl+F1 anywhere in the dialog open the builder help page.
        pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
        pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
        pane.getActionMap().put("openHelp", helpAction);

        dialog.setResizable(true);
        dialog.setMinimumSize(new Dimension(200, 100));
        dialog.setVisible(true);


        // Cancel or closing the window leaves a value other than the Integer OK_OPTION, so nothing
        // is inserted.
        if (null != pane.getValue() && pane.getValue() instanceof Integer && ((Integer) pane.getValue()) == JOptionPane.OK_OPTION)
        {
            // With no selection the last row is used; an empty instance table gives -1.
            int add = this.instanceTable.getSelectedRow();
            if (-1 == add)
            {
                add = this.instanceTable.getRowCount() - 1;
            }
            // Indices 0, 2 and 4 are the with-Init variants, so index % 2 == 0 yields
            // initialize=true; e.g. index 3 is Pyramid-no-Init.
            if (patternChoice.getSelectedIndex() < 2)
            {
                addSeriesSteps(add, patternChoice.getSelectedIndex() % 2 == 0, model);
            }
            else if (patternChoice.getSelectedIndex() < 4)
            {
                addPyramidSteps(add, patternChoice.getSelectedIndex() % 2 == 0, model);
            }
            else if (patternChoice.getSelectedIndex() < 6)
            {
                addParallelSteps(add, patternChoice.getSelectedIndex() % 2 == 0, model);
            }
            else // interactive
            {
                addInteractiveSteps(add, model);
            }
        }
    }


    /**
     * Nests the instances: in table order each gets an optional BASIC_ACTIVITIES[1] then [2], then
     * in reverse order each gets [3] and [4], so the first row wraps all others. Rows A,B with
     * initialize give A1, A2, B1, B2, B3, B4, A3, A4. B1 references A with BASIC_STATES[0], B3
     * references B with BASIC_STATES[0], and each activity 4 references its own instance with
     * BASIC_STATES[1].
     */
    private void addPyramidSteps(int add, boolean initialize, DefaultTableModel model)
    {
        ScriptInfo previous = null;
        int c = add;
        // init
        final int count = model.getRowCount();
        for (int r = 0; r < count; ++r)
        {
            if (initialize)
            {
                // insertStep gets the pre-increment index while the cells go to the incremented
                // one, so each new step is filled one row past the index passed and c stays on it
                // for the next insert; every add*Steps method follows this pattern.
                stepList.insertStep(2, c++);
                this.tableModel.setValueAt(model.getValueAt(r, 0), c, 1);
                this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[1], c, 2);
                if (previous != null)
                {
                    // Each activity 1 after the first references the previous row's instance with
                    // BASIC_STATES[0].
                    this.tableModel.setValueAt(previous, c, 3);
                    this.tableModel.setValueAt(ScriptInfo.BASIC_STATES[0], c, 4);
                }
                else
                {
                    this.tableModel.setValueAt("", c, 3);
                    this.tableModel.setValueAt("", c, 4);
                }
                this.tableModel.setValueAt("0", c, 5);
            }
            stepList.insertStep(2, c++);
            this.tableModel.setValueAt(model.getValueAt(r, 0), c, 1);
            this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[2], c, 2);
            this.tableModel.setValueAt("", c, 3);
            this.tableModel.setValueAt("", c, 4);
            this.tableModel.setValueAt("0", c, 5);
            previous = (ScriptInfo) model.getValueAt(r, 0);
        }
        for (int r = count - 1; r >= 0; --r)
        {
            stepList.insertStep(2, c++);
            this.tableModel.setValueAt(model.getValueAt(r, 0), c, 1);
            this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[3], c, 2);
            // Only the first reverse step, for the last row, gets a reference: previous still
            // holds that last row's instance from the loop above.
            if (r == count - 1)
            {
                this.tableModel.setValueAt(previous, c, 3);
                this.tableModel.setValueAt(ScriptInfo.BASIC_STATES[0], c, 4);
            }
            else
            {
                this.tableModel.setValueAt("", c, 3);
                this.tableModel.setValueAt("", c, 4);
            }
            this.tableModel.setValueAt("0", c, 5);
            stepList.insertStep(2, c++);
            this.tableModel.setValueAt(model.getValueAt(r, 0), c, 1);
            this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[4], c, 2);
            // Activity 4 references its own instance with BASIC_STATES[1].
            this.tableModel.setValueAt(model.getValueAt(r, 0), c, 3);
            this.tableModel.setValueAt(ScriptInfo.BASIC_STATES[1], c, 4);
            this.tableModel.setValueAt("0", c, 5);
            previous = (ScriptInfo) model.getValueAt(r, 0);
        }
    }


    /**
     * Runs each phase across all instances before the next: optional BASIC_ACTIVITIES[1] for each
     * row in order, [2] in order, then [3] and [4] each in reverse order. Rows A,B with initialize
     * give A1, B1, A2, B2, B3, A3, B4, A4. B2 references A with BASIC_STATES[0], B3 references B
     * with BASIC_STATES[0], A3 references B with BASIC_STATES[1], and B4 references A with
     * BASIC_STATES[1].
     */
    private void addParallelSteps(int add, boolean initialize, DefaultTableModel model)
    {
        int c = add;
        ScriptInfo previous = null;
        final int count = model.getRowCount();

        if (initialize)
        {
            for (int r = 0; r < count; ++r)
            {
                stepList.insertStep(2, c++);
                this.tableModel.setValueAt(model.getValueAt(r, 0), c, 1);
                this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[1], c, 2);
                this.tableModel.setValueAt("", c, 3);
                this.tableModel.setValueAt("", c, 4);
                this.tableModel.setValueAt("0", c, 5);
            }
        }

        for (int r = 0; r < count; ++r)
        {
            final ScriptInfo script = (ScriptInfo) model.getValueAt(r, 0);
            stepList.insertStep(2, c++);
            this.tableModel.setValueAt(script, c, 1);
            this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[2], c, 2);
            // Every activity 2 after the first references the previous row's instance with
            // BASIC_STATES[0].
            if (previous != null)
            {
                this.tableModel.setValueAt(previous, c, 3);
                this.tableModel.setValueAt(ScriptInfo.BASIC_STATES[0], c, 4);
            }
            else
            {
                this.tableModel.setValueAt("", c, 3);
                this.tableModel.setValueAt("", c, 4);
            }
            this.tableModel.setValueAt("0", c, 5);
            previous = (ScriptInfo) model.getValueAt(r, 0);
        }

        for (int r = count - 1; r >= 0; --r)
        {
            stepList.insertStep(2, c++);
            this.tableModel.setValueAt(model.getValueAt(r, 0), c, 1);
            this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[3], c, 2);
            // The last row's step references that same row's instance left in previous; each later
            // step references the row after it, with BASIC_STATES[1].
            if (r == count - 1)
            {
                this.tableModel.setValueAt(previous, c, 3);
                this.tableModel.setValueAt(ScriptInfo.BASIC_STATES[0], c, 4);
            }
            else if (previous != null)
            {
                this.tableModel.setValueAt(previous, c, 3);
                this.tableModel.setValueAt(ScriptInfo.BASIC_STATES[1], c, 4);
            }
            else
            {
                this.tableModel.setValueAt("", c, 3);
                this.tableModel.setValueAt("", c, 4);
            }
            this.tableModel.setValueAt("0", c, 5);
            previous = (ScriptInfo) model.getValueAt(r, 0);
        }
        for (int r = count - 1; r >= 0; --r)
        {
            stepList.insertStep(2, c++);
            this.tableModel.setValueAt(model.getValueAt(r, 0), c, 1);
            this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[4], c, 2);
            // Only the first activity 4, for the last row, gets a reference: the first row's
            // instance left in previous by the loop above, which this loop never updates.
            if (r == count-1)
            {
                this.tableModel.setValueAt(previous, c, 3);
                this.tableModel.setValueAt(ScriptInfo.BASIC_STATES[1], c, 4);
            }
            else
            {
                this.tableModel.setValueAt("", c, 3);
                this.tableModel.setValueAt("", c, 4);
            }
            this.tableModel.setValueAt("0", c, 5);

        }
    }

    /**
     * Runs each instance's full cycle before the next: per row an optional BASIC_ACTIVITIES[1],
     * then [2], [3] and [4]. Rows A,B with initialize give eight steps A1 A2 A3 A4 B1 B2 B3 B4,
     * and without it six. Activities 3 and 4 reference their own instance with BASIC_STATES[0] and
     * [1], and no step references another instance; with no rows nothing is inserted.
     */
    private void addSeriesSteps(int add, boolean initialize, DefaultTableModel model)
    {
        int c = add;
        final int count = model.getRowCount();
        for (int r = 0; r < count; ++r)
        {
            if (initialize)
            {
                stepList.insertStep(2, c++);
                this.tableModel.setValueAt(model.getValueAt(r, 0), c, 1);
                this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[1], c, 2);
                this.tableModel.setValueAt("", c, 3);
                this.tableModel.setValueAt("", c, 4);
                this.tableModel.setValueAt("0", c, 5);
            }
            stepList.insertStep(2, c++);
            this.tableModel.setValueAt(model.getValueAt(r, 0), c, 1);
            this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[2], c, 2);
            this.tableModel.setValueAt("", c, 3);
            this.tableModel.setValueAt("", c, 4);
            this.tableModel.setValueAt("0", c, 5);
            stepList.insertStep(2, c++);
            this.tableModel.setValueAt(model.getValueAt(r, 0), c, 1);
            this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[3], c, 2);
            this.tableModel.setValueAt(model.getValueAt(r, 0), c, 3);
            this.tableModel.setValueAt(ScriptInfo.BASIC_STATES[0], c, 4);
            this.tableModel.setValueAt("0", c, 5);
            stepList.insertStep(2, c++);
            this.tableModel.setValueAt(model.getValueAt(r, 0), c, 1);
            this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[4], c, 2);
            this.tableModel.setValueAt(model.getValueAt(r, 0), c, 3);
            this.tableModel.setValueAt(ScriptInfo.BASIC_STATES[1], c, 4);
            this.tableModel.setValueAt("0", c, 5);
        }
    }

    /**
     * Inserts one control step named TestStep.ACTIONS[3], then an Init step per row with no
     * condition. previous is a null constant, so the else branch is the only one taken.
     */
    private void addInteractiveSteps(int add, DefaultTableModel model)
    {
        int c = add;
        final Object previous = null;
        final int count = model.getRowCount();
        
        // This leading step is inserted even when the dialog has no rows; only its column 1 is
        // written, so its other cells keep whatever the new row was given.
        stepList.insertStep(2, c++);
        this.tableModel.setValueAt(TestStep.ACTIONS[3], c, 1);

        for (int r = 0; r < count; ++r)
        {
            stepList.insertStep(2, c++);
            this.tableModel.setValueAt(model.getValueAt(r, 0), c, 1);
            this.tableModel.setValueAt(ScriptInfo.BASIC_ACTIVITIES[1], c, 2);
            if (previous != null)
            {
                this.tableModel.setValueAt(previous, c, 3);
                this.tableModel.setValueAt(ScriptInfo.BASIC_STATES[0], c, 4);
            }
            else
            {
                this.tableModel.setValueAt("", c, 3);
                this.tableModel.setValueAt("", c, 4);
            }
            this.tableModel.setValueAt("0", c, 5);
        }

    }
}
