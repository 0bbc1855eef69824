/*
 * Fills one column of a three-column instance table over a chosen row range, using values from a
 * "no increment" or "incremented integers" filler panel shown in a modal dialog. The
 * Auto-Increment choice picks the column (Node Index or Client Port) and sets the value bounds the
 * filler panels are built with. Changes to either combo or to the range fields call
 * refreshPreview, which puts the selected filler panel into the options viewport and sets its row
 * count. Values passed to updatePreview are handed under the panel's monitor to a daemon worker
 * thread that streams them into the preview list on the event thread. The dialog's fill buttons
 * set the table target, call fillTable and clear the target again, and closing the dialog
 * interrupts the worker.
 */
package com.jalririx.ls.tcautoincrement;

import com.jalririx.ls.tdfutil.BaseColumnFillerPanel;
import com.jalririx.ls.tdfutil.IntegerIncrementerPanel;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.testcase.P_DMF;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class DmfInstanceWizardPanel extends JPanel
        implements PreviewerInterface, BaseColumnFillerPanel.Owner, ActionListener, PropertyChangeListener, ListSelectionListener
{
    /**
     * Shared by every dialog this class opens: saved when OK or Cancel closes the dialog and
     * applied in ShowDialog, so the next dialog reopens at the same position and size.
     */
    private static Rectangle lastBounds;

    /**
     * Index order matters: refreshPreview and collectFiller map index 0 to noIncrementPanel and
     * index 1 to integerPanel.
     */
    private static String[] fillerTypes = new String[]{ "None (Don't Increment)", "Incremented Integers" };

    /**
     * Index 0 makes fillTable write column 1 and caps values at lastRowLimit - 1; index 1 writes
     * column 2.
     */
    private static String[] autoOptions = new String[]{ "Node Index", "Client Port" };

    /**
     * Column identifiers re-applied by fillTable; their order matches the column indexes it writes
     * (1 for Node Index, 2 for Client Port).
     */
    private static ArrayList<String> headers = new ArrayList<String>(){{add("Instance #"); add("Node Index"); add("Client Port"); }};

    /**
     * These three fields are read and written only while holding this panel's monitor;
     * updatePreview produces values and runWorker consumes them.
     */
    private Object[] pendingValues;
    private boolean hasPending;
    private Thread workerThread;

    private DefaultTableModel tableModel;
    private JTable table;

    /**
     * Empty until ShowDialog installs the OK and Fill buttons, so worker updates before that touch
     * nothing.
     */
    private JComponent[] buttons = new JComponent[] {};

    /**
     * Both filler panels are rebuilt by configureIncrementers on each Auto-Increment change,
     * because their bounds depend on that choice.
     */
    private IntegerIncrementerPanel integerPanel;
    private NoIncrementerPanel noIncrementPanel;

    private final Border previewBorder = StyleUtil.CreateTitledBorder("Preview");
    private final Border optionsBorder = StyleUtil.CreateTitledBorder("Filler Options");

    private final JLabel autoIncrementLabel = new JLabel();
    private final JComboBox autoIncrementCombo = new JComboBox(autoOptions);
    private final JPanel northPanel = new JPanel();
    private final JScrollPane listScroll = new JScrollPane();
    private final JPanel fillerPanel = new JPanel();
    private final DefaultListModel listModel = new DefaultListModel();
    private final JList previewList = new JList(listModel);

    private final JComboBox fillerTypeCombo = new JComboBox(fillerTypes);
    private final JLabel fillerTypeLabel = new JLabel();

    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel previewPanel = new JPanel();
    private final JScrollPane optionsScroll = new JScrollPane();

    private final JLabel rowsLabel = new JLabel();
    private final JLabel toLabel = new JLabel();
    private final LongTextField startField = new LongTextField(7, false);
    private final LongTextField endField = new LongTextField(7, false);


    /**
     * Row count passed to ShowDialog; with Node Index selected, values above lastRowLimit - 1 are
     * rejected.
     */
    private final int lastRowLimit;

    public DmfInstanceWizardPanel(int lastRowLimit, P_DMF.Row dmfCurrent)
    {
        this.lastRowLimit = lastRowLimit;
        configureIncrementers();
        try
        {
            startField.setValue(Long.valueOf(0));
            endField.setValue(Long.valueOf(1));
            fillerTypeCombo.setSelectedIndex(0);
            autoIncrementCombo.setSelectedIndex(0);
            buildLayout();

            // Simulated selections install the first filler panel and its preview before the
            // dialog is shown; a JPanel is visible by default, so the filler-type branch runs.
            actionPerformed(new ActionEvent(fillerTypeCombo, 0, ""));
            actionPerformed(new ActionEvent(autoIncrementCombo, 0, ""));
        }
        catch (Throwable e)
        {
            // Any failure while building is printed and swallowed, so the caller still gets a
            // panel.
            e.printStackTrace();
        }
    }

    private void configureIncrementers()
    {
        AutoIncrementAttr attr = new AutoIncrementAttr();
        attr.allowInteger = true;
        attr.allowRepeats = true;
        attr.integerAttr.includePadding = false;
        attr.integerAttr.allowHex = false;
        attr.integerAttr.minIncrement = 1;

        attr.allowNone = false;

        attr.defaultValue = "0";

        // Example: lastRowLimit 10 with Node Index selected gives a range of 0 to 9; Client Port
        // uses the attribute's maxIncrement as its maximum.
        final int selectedAutoIndex = autoIncrementCombo.getSelectedIndex();
        if (selectedAutoIndex == 0)
        {
            attr.integerAttr.min = 0;
            attr.integerAttr.max = lastRowLimit - 1;
        }
        else
        {
            attr.integerAttr.min = 0;
            attr.integerAttr.max = attr.integerAttr.maxIncrement;
        }

        // New panel objects replace the old ones, so refreshPreview must follow to put the new
        // panel into the viewport.
        integerPanel = new IntegerIncrementerPanel(attr, this);
        noIncrementPanel = new NoIncrementerPanel(attr, this);
    }

    private void buildLayout() throws Exception
    {
        this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(550, 500));

        this.add(northPanel, BorderLayout.NORTH);
        // Absolute layout: each labelled control sits on its own 25-pixel row, at y 0, 25 and 50.
        northPanel.setLayout(null);
        northPanel.setPreferredSize(new Dimension(550, 80));
        northPanel.add(autoIncrementLabel);
        autoIncrementLabel.setText("Auto-Increment");
        autoIncrementLabel.setBounds(5, 0, 100, 20);
        northPanel.add(autoIncrementCombo);
        autoIncrementCombo.setBounds(105, 0, 240, 20);
        autoIncrementCombo.addActionListener(this);

        northPanel.add(fillerTypeLabel);
        fillerTypeLabel.setText("Filler Type");
        fillerTypeLabel.setBounds(5, 25, 100, 20);
        northPanel.add(fillerTypeCombo);
        fillerTypeCombo.setBounds(105, 25, 240, 20);
        fillerTypeCombo.addActionListener(this);

        northPanel.add(rowsLabel);
        rowsLabel.setText("Rows");
        rowsLabel.setBounds(5, 50, 75, 20);

        northPanel.add(toLabel);
        toLabel.setHorizontalAlignment(JLabel.CENTER);
        toLabel.setText("To");
        toLabel.setBounds(201, 50, 38, 20);

        northPanel.add(startField);
        startField.setBounds(105, 50, 100, 20);
        startField.addPropertyChangeListener(this);
        startField.setToolTipText(Strings.GTEandLTE("First Row To Fill, ", "0", "Last Row"));

        northPanel.add(endField);
        endField.setBounds(245, 50, 100, 20);
        endField.addPropertyChangeListener(this);
        // 325 is the same cap enforced by getEndingRow and collectFiller.
        endField.setToolTipText(Strings.GTEandLTE("Last Row To Fill, ", "First Row", "" + 325));

        this.add(splitPane, BorderLayout.CENTER);
        splitPane.setRightComponent(previewPanel);
        previewPanel.setLayout(new BorderLayout());
        previewPanel.setBorder(previewBorder);

        previewPanel.add(listScroll);
        listScroll.setPreferredSize(new Dimension(250, 300));
        listScroll.setViewportView(previewList);
        previewList.setFont(StyleUtil.MAIN_FONT);

        splitPane.setLeftComponent(fillerPanel);
        fillerPanel.setPreferredSize(new Dimension(100, 300));
        fillerPanel.setLayout(new BorderLayout());
        fillerPanel.setBorder(optionsBorder);
        fillerPanel.add(optionsScroll, BorderLayout.CENTER);

        // Apply the common style to the header components
        for (Component component : northPanel.getComponents())
            if (component instanceof JComponent)
                StyleUtil.Apply((JComponent)component);

        splitPane.setDividerLocation(.5);
        // Resize weight 0.5 splits extra width evenly between the options and the preview.
        splitPane.setResizeWeight(.5);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(5);
        splitPane.setOpaque(true);
    }

    /**
     * fillTable reads tableModel and table, so this must be called first; the button handlers
     * clear the target afterwards.
     */
    final void setTableTarget(DefaultTableModel model, JTable table)
    {
        this.tableModel = model;
        this.table = table;
    }

    final void fillTable()
    {
        // Commits any cell still being edited, so that edit is not lost when the data vector is
        // reinstalled below.
        TableUtil.CompleteEdits(table);

        ClientLog.log("DIWP.FillCsvTable");
        String[] filler = collectFiller();
        // An "INVALID" array means collectFiller has already shown its own error dialog.
        if (filler != null && filler[0].equals("INVALID")) return;
        if (filler == null)
        {
            // nothing to fill
            return;
        }
        // The "<INVALID>" marker comes from the integer panel, which shows no dialog, so one is
        // shown here.
        if (filler.length > 0 && filler[0] == "<INVALID>")
        {
            ClientLog.log("DIWP.OKed with invalid filler");
            Dialogs.ShowErrorDialog(DmfInstanceWizardPanel.this, "Invalid Filler");
            return;
        }
        // Get the auto-increment action
        int autoincType = autoIncrementCombo.getSelectedIndex();
        List<Vector<String>> dataVector = (List) this.tableModel.getDataVector();
        int start = getStartingRow();
        String dmfIndex = "0";
        String[] tmpArray;

        // The instance label of row 0 is split on "-", and its second part is reused for new rows.
        // Example: "0-4" gives dmfIndex "4"; with no row 0 or no dash, the index stays "0".
        if ((dataVector.size() > 0) && (dataVector.get(0) != null)
                && (dataVector.get(0).get(0) != null) && (tmpArray = dataVector.get(0).get(0).split("-")) != null
                && (tmpArray.length > 1))
        {
            dmfIndex = tmpArray[1];
        }
        for (int i = 0; i < filler.length; ++i)
        {
            // Value i goes to table row start + i. Example: start 2 with three values fills rows
            // 2, 3 and 4.
            int dataIndex = i + start;
            if (dataIndex >= dataVector.size())
            {
                // Append blank rows, numbering the instance column as <row>-<dmf index>
                while (dataVector.size() <= dataIndex)
                {
                    Vector<String> newVector = new Vector<String>(3);
                    newVector.add(dataVector.size() + "-" + dmfIndex);
                    newVector.add("");
                    newVector.add("");
                    dataVector.add(newVector);
                }
            }

            Vector<String> newItem = dataVector.get(dataIndex);
            // Selection 0 (Node Index) writes column 1, and any other selection writes column 2
            // (Client Port).
            if (autoincType == 0)
            {
                newItem.set(1, filler[i]);
            }
            else
            {
                newItem.set(2, filler[i]);
            }
        }

        // The mutated vector is reinstalled with the headers, and the following fire makes the
        // table views reread every row.
        tableModel.setDataVector((Vector) dataVector, new Vector<String>(headers));

        this.tableModel.fireTableDataChanged();
    }

    public void actionPerformed(ActionEvent event)
    {
        final Object source = event.getSource();
        // A filler-type change only swaps panels. validate and repaint are needed because the
        // viewport's child changed.
        if (source == fillerTypeCombo && isVisible())
        {
            refreshPreview();
            optionsScroll.validate();
            optionsScroll.repaint();
        }
        else if (source == autoIncrementCombo)
        {
            // An Auto-Increment change rebuilds the panels before refreshing, since their min and
            // max depend on the selection.
            configureIncrementers();
            refreshPreview();
            optionsScroll.validate();
            optionsScroll.repaint();
        }
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        // Only committed value changes of the start and end fields redo the preview, which picks
        // up the new row count.
        if (event.getSource() instanceof LongTextField && "value".equals(event.getPropertyName()))
        {
            try
            {
                refreshPreview();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent event)
    {
        DefaultListSelectionModel model = (DefaultListSelectionModel)event.getSource();
        model.getMinSelectionIndex();
        model.getMaxSelectionIndex();
    }

    private void refreshPreview()
    {
        final int selectedIndex = fillerTypeCombo.getSelectedIndex();
        // With the default range of 0 to 1 this gives 2 rows; an end above 325 shows an error
        // dialog from getEndingRow.
        final int rows = getNumberOfRows();

        // remove old fillers and add the new one
        optionsScroll.getViewport().removeAll();
        // The viewport is cleared first so only the selected filler panel is shown.
        if (selectedIndex == 0)
        {
            optionsScroll.getViewport().add(noIncrementPanel);
            noIncrementPanel.previewRows = rows;
            noIncrementPanel.updatePreview();
        }
        else if (selectedIndex == 1)
        {
            optionsScroll.getViewport().add(integerPanel);
            integerPanel.previewRows = rows;
            integerPanel.updatePreview();
        }
    }

    public int getStartingRow()
    {
        // An empty field counts as row 0, and the long value is truncated to an int.
        Long start = startField.getLong();
        return  start == null ? 0 : start.intValue();
    }

    /**
     * Every caller can trigger the error dialog. Example: start 0 with end 400 shows the error and
     * yields a count of 1; collectFiller then rejects end 400 again with its own dialog.
     */
    public int getEndingRow()
    {
        Long end = endField.getLong();
        int endInt;
        if (end == null)
        {
            return 0;
        }
        else if ((endInt = end.intValue()) > 325) // MAX Instance_Num
        {
            Dialogs.ShowErrorDialog(this, "Invalid, only support MAX as 325");
            return 0;
        }
        else
        {
            return  endInt;
        }
    }

    public int getNumberOfRows()
    {
        Integer start = getStartingRow();
        Integer end = getEndingRow();
        // The range is inclusive: start 2 with end 5 gives 4 rows, and an end before the start
        // gives zero or less.
        return end - start + 1;
    }

    private String[] collectFiller()
    {
        try
        {
            // Commits text typed but not yet confirmed; a ParseException is ignored, so the field
            // keeps its last valid value.
            endField.commitEdit();
            startField.commitEdit();
        }
        catch (ParseException e)
        {
        }

        final int selectedIndex = fillerTypeCombo.getSelectedIndex();
        if (selectedIndex == 0)
        {
            if (noIncrementPanel != null)
            {
                int rows = getNumberOfRows();
                // Rejects an empty or reversed range, a negative start and an end above 325, and
                // returns an error array after showing the dialog.
                if (rows <= 0 || getStartingRow() < 0 || (endField.getLong() != null && endField.getLong() > 325)) // MAX Instance_Num
                {
                    Dialogs.ShowErrorDialog(this, "INVALID, TOO MANY ROWS");
                    return new String[]{"INVALID", "TOO MANY ROWS"};
                }
                else
                {
                    return noIncrementPanel.execute(rows);
                }

            }
        }
        else if (selectedIndex == 1)
        {
            if (integerPanel != null)
            {
                int rows = getNumberOfRows();
                if (rows <= 0 || getStartingRow() < 0 || (endField.getLong() != null && endField.getLong() > 325)) // MAX Instance_Num
                {
                    Dialogs.ShowErrorDialog(this, "INVALID, TOO MANY ROWS");
                    return new String[]{"INVALID", "TOO MANY ROWS"};
                }
                else
                {
                    String[] fillArr = integerPanel.execute(rows);
                    // The integer panel's invalid marker is passed on unchanged for fillTable to
                    // report.
                    if (fillArr[0] == "<INVALID>")
                    {
                        return fillArr;
                    }

                    for (int i = 0; i < fillArr.length; i++)
                    {
                        // Each value is parsed as an int, so non-numeric text throws
                        // NumberFormatException out of this method. Example: Node Index with
                        // lastRowLimit 10 and values 8, 9, 10 fails at i = 2, which counts from
                        // the range start, not the table row.
                        if (Integer.valueOf(fillArr[i]) > integerPanel.getAttr().integerAttr.max)
                        {
                            Dialogs.ShowErrorDialog(this, "INVALID Value: " + fillArr[i] + " at row " + i + " greater than MAX value: " + integerPanel.getAttr().integerAttr.max);
                            return new String[]{"INVALID", fillArr[i]};
                        }
                    }

                    return fillArr;
                }
            }
        }
        // Returns null for an unknown filler index or a missing panel, and fillTable then does
        // nothing.
        return null;
    }

    public void updatePreview(String title, String value, Object[] values)
    {
        // The title and value are ignored; only the values reach the preview.
        updatePreview(values);
    }

    public void updatePreview(Object[] values)
    {
        // Ignored while the panel is hidden. Otherwise the newest values replace any still
        // pending, so only the latest preview is streamed.
        if (!this.isVisible()) return;
        synchronized (this)
        {
            pendingValues = values;
            hasPending = true;
            // The worker is started once and then woken with notify; as a daemon thread it does
            // not keep the JVM alive.
            if (workerThread == null)
            {
                workerThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        runWorker();
                    }
                });

                workerThread.setDaemon(true);
                workerThread.start();
            }
            else
            {
                notify();
            }
        }
    }

    // Background loop that streams the pending preview values into the list model
    final void runWorker()
    {
        // i and arr belong to this thread alone; only pendingValues and hasPending are shared.
        int i = 0;
        Object[] arr = null;

        while (true)
        {
            synchronized (this)
            {
                // New values restart streaming at index 0. invokeLater tasks run in order, so the
                // queued clear runs before the adds for the new values.
                if (hasPending)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            listModel.removeAllElements();
                        }
                    });

                    i = 0;
                    arr = pendingValues;
                    hasPending = false;
                }
                else if (arr == null)
                {
                    // When idle, the buttons are enabled only if the list holds more than one
                    // value. The task runs after the earlier adds, so it sees the full list; a
                    // one-value preview leaves OK and Fill disabled.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            boolean enabled = listModel.size() > 1;
                            for (JComponent b : buttons) b.setEnabled(enabled);
                        }
                    });

                    try
                    {
                        // Waits for updatePreview's notify. An interrupt from ShowDialog ends the
                        // thread, even one set before the wait starts.
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            }

            // Each loop adds one value outside the lock, so new values can arrive between
            // elements; once the array is used up, the next loop goes idle.
            if (arr == null || i >= arr.length)
            {
                arr = null;
            }
            else
            {
                final Object value = arr[i++];

                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        listModel.addElement(value);
                    }
                });
            }
        }
    }

    public static void ShowDialog(final Component parent, int rows, P_DMF.Row dmfCurrent, final JTable table)
    {
        final DefaultTableModel model = (DefaultTableModel)table.getModel();

        // The rows argument becomes lastRowLimit, the Node Index bound.
        final DmfInstanceWizardPanel panel = new DmfInstanceWizardPanel(rows, dmfCurrent);
        ClientLog.log("DIWP.Show");

        panel.rowsLabel.setVisible(true);
        final JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);

        final JButton okBtn = new JButton("Fill and Close");
        final JButton applyBtn = new JButton("Fill Column");
        final JButton cancelBtn = new JButton("Cancel");

        // Custom buttons replace the pane's defaults, so each handler hides and disposes the
        // dialog itself where needed.
        pane.setOptions(new Object[]{ okBtn, applyBtn, cancelBtn });
        final JDialog dialog = pane.createDialog(SwingUtilities.windowForComponent(parent), "DMF Instance Wizard");

        ClientLog.installShortcut(dialog.getRootPane(), "alt shift L");

        okBtn.setEnabled(true);
        applyBtn.setEnabled(true);
        panel.buttons = new JComponent[]{ okBtn, applyBtn };

        okBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                ClientLog.log("DIWP.OK");
                // The table target is set only for the fill and cleared right after.
                panel.setTableTarget(model, table);
                panel.fillTable();
                panel.setTableTarget(null, null);
                pane.setValue(okBtn);
                dialog.setVisible(false);
                // The bounds are saved before dispose, for the next dialog.
                lastBounds = dialog.getBounds();
                dialog.dispose();
                ClientLog.log("DIWP.OKed");
            }
        });

        // Fill Column fills but leaves the dialog open, so several ranges can be filled in one
        // session.
        applyBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                ClientLog.log("DIWP.Apply");
                panel.setTableTarget(model, table);
                panel.fillTable();
                panel.setTableTarget(null, null);
            }
        });

        cancelBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                pane.setValue(cancelBtn);
                dialog.setVisible(false);
                lastBounds = dialog.getBounds();
                dialog.dispose();
                ClientLog.log("DIWP.Canceled");
            }
        });

        dialog.setModal(true);
        dialog.setResizable(true);
        dialog.setSize(new Dimension(725, 500));
        dialog.setLocationRelativeTo(parent);
        // Saved bounds override the default size and centring.
        if (lastBounds != null) dialog.setBounds(lastBounds);
        // The dialog is modal, so this call blocks until a handler hides it.
        dialog.setVisible(true);
        // The same monitor updatePreview uses guards workerThread, and the interrupt ends the
        // worker loop.
        synchronized (panel)
        {
            if (panel.workerThread != null) panel.workerThread.interrupt();
        }
        ClientLog.log("DIWP.Closed");
    }
}
