package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.Encryption;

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

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel that provides a basic GUI for a user to define rules for filling a column.<br>
 * Incrementing IPv4 or IPv6 addresses and related ranges are supported.<br>
 * Incrementing Strings, integers or numbers are supported as well.<br>
 * Note, when displayed in the dialog of ShowDialog and the Dock as Panel button is clicked,<br>
 * the dock listener is notified so the panel can be docked to the right of the CSV table.
 */
@SuppressWarnings("serial")
public class ColumnFillWizardPanel extends JPanel implements BaseColumnFillerPanel.Owner, ActionListener, PropertyChangeListener
        ,ListSelectionListener
{
    /**
     * Upper bound on preview entries while the limit checkbox is ticked; the checkbox label and
     * tooltip hard-code the same 500.
     */
    static int previewRowLimit = 500;
    /**
     * Highest row index accepted for a fill and the preview size used when the preview limit is
     * off.
     */
    static int maxRowCount = 5000000;
    /**
     * Order matters: an index into this array selects the case in createFillerPanel and the slot
     * in fillerPanels, and index 3 is the default filler.
     */
    private static String[] fillerTypeNames =
    {
        "Constant Fill",
        "Random Integers",
        "Incremented Integers",
        "Incremented IPv4 Address",
        "Incremented IPv4 Address Subnet",
        "Incremented IPv6 Address",
        "Incremented IPv6 Address Subnet",
        "Multi-Filled String",
        "WPS PIN"
    };
    private static Rectangle dialogBounds;

    private final List<Integer> groupSizes = new ArrayList<Integer>();
    private int previewRows = previewRowLimit;
    /**
     * Latest values handed to updatePreview, read by the preview thread under this object's
     * monitor.
     */
    private Object[] pendingValues;
    /**
     * Set by updatePreview and cleared by the preview thread once it has taken pendingValues, so
     * only the newest batch is shown.
     */
    private boolean pendingUpdate;
    private Thread previewThread;
    private CsvTableModel tableModel;
    private JTable table;
    private int selectedMinRow;
    private int selectedMaxRow;
    /**
     * Buttons enabled only while the preview holds more than one value; empty until ShowDialog
     * supplies the dialog buttons.
     */
    private JComponent[] fillButtons = {};

    private static String selectGroupItem = "<Select Group>";
    private static String editGroupsItem = "<Edit Groups>";


    private final BaseColumnFillerPanel[] fillerPanels = new BaseColumnFillerPanel[fillerTypeNames.length];
    private final Border previewBorder = StyleUtil.CreateTitledBorder("Preview");
    private final Border optionsBorder = StyleUtil.CreateTitledBorder("Filler Options");
    private final JPanel topPanel = new JPanel();
    private final JScrollPane listScroll = new JScrollPane();
    private final JPanel optionsPanel = new JPanel();
    private final DefaultListModel listModel = new DefaultListModel();
    private final JList previewList = new JList(listModel);
    private final JLabel columnLabel = new JLabel();
    private final JComboBox columnCombo;
    private final JComboBox fillerCombo = new JComboBox(fillerTypeNames);
    private final JLabel fillerTypeLabel = new JLabel();
    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel previewPanel = new JPanel();
    private final JScrollPane fillerScroll = new JScrollPane();
    private final JLabel rowsLabel = new JLabel();
    private final JLabel toLabel = new JLabel();
    private final LongTextField firstRowField = new LongTextField(7, false);
    private final LongTextField lastRowField = new LongTextField(7, false);
    private final JCheckBox limitPreviewCheck = new JCheckBox();
    private final JComboBox groupCombo = new JComboBox();
    private final JButton editGroupsButton = new JButton();
    private final JButton fillButton = new JButton();
    private final JCheckBox autoRowsCheck = new JCheckBox("Auto Rows");

    /**
     * Single panel reused by every ShowDialog call, so filler settings and window-independent
     * state carry over between openings.
     */
    static ColumnFillWizardPanel sharedPanel = new ColumnFillWizardPanel(new String[] {"COL1"}, 0);

    static
    {
        // The dialog supplies its own fill buttons, so the in-panel one is hidden for the shared
        // instance.
        sharedPanel.fillButton.setVisible(false);
    }

    /**
     * Column names are wrapped in objects whose toString is the name, so two columns with the same
     * name remain distinct combo items.
     */
    public ColumnFillWizardPanel(String[] columnNames, int initialColumn)
    {
        Object[] objs = new Object[columnNames.length];
        for (int i = 0; i < objs.length; i++)
        {
            final String colName = columnNames[i];
            objs[i] = new Object()
            {
                @Override
                public String toString() { return colName;}
            };
        }

        columnCombo = new JComboBox(objs);
        try
        {
            firstRowField.setValue(0L);
            lastRowField.setValue(1L);
            columnCombo.setSelectedIndex(initialColumn);
            // Starts on the IPv4 incrementer; the explicit action event then builds that filler
            // panel and its preview.
            fillerCombo.setSelectedIndex(3);
            buildLayout();
            // Setting the index before buildLayout registers the listener fires no event, so the
            // first filler is built here by hand.
            actionPerformed(new ActionEvent(fillerCombo, 0, ""));
        }
        catch (Throwable cause)
        {
            cause.printStackTrace();
        }
    }

    private void buildLayout() throws Exception
    {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(550, 500));

        this.add(topPanel, BorderLayout.NORTH);
        // Null layout: every child below is placed with absolute bounds, so a new control needs
        // explicit bounds.
        topPanel.setLayout(null);
        topPanel.setPreferredSize(new Dimension(550, 80));

        topPanel.add(columnLabel);
        columnLabel.setBounds(5, 5, 90, 20);
        columnLabel.setText("Column to Fill");

        topPanel.add(columnCombo);
        columnCombo.setBounds(95, 5, 250, 20);

        StyleUtil.Apply(fillButton);
        topPanel.add(fillButton);
        fillButton.setBounds(350, 5, 100, 20);
        fillButton.setText("Fill Column");
        fillButton.addActionListener(this);

        topPanel.add(fillerCombo);
        fillerCombo.setBounds(95, 30, 250, 20);
        fillerCombo.addActionListener(this);

        topPanel.add(fillerTypeLabel);
        fillerTypeLabel.setText("Filler Type");
        fillerTypeLabel.setBounds(5, 30, 90, 20);

        topPanel.add(rowsLabel);
        rowsLabel.setText("Rows");
        rowsLabel.setBounds(5, 55, 75, 20);

        topPanel.add(autoRowsCheck);
        autoRowsCheck.setVisible(false);
        autoRowsCheck.setBounds(5, 55, 85, 20);
        autoRowsCheck.setToolTipText("Automatically update rows based on selected rows in table");
        autoRowsCheck.addActionListener(this);

        topPanel.add(toLabel);
        toLabel.setHorizontalAlignment(SwingConstants.CENTER);
        toLabel.setText("To");
        toLabel.setBounds(201, 55, 38, 20);

        topPanel.add(firstRowField);
        firstRowField.setBounds(95, 55, 100, 20);
        firstRowField.addPropertyChangeListener(this);
        firstRowField.setToolTipText(Strings.GTEandLTE("First Row To Fill, ", "0", "Last Row"));

        topPanel.add(lastRowField);
        lastRowField.setBounds(245, 56, 100, 20);
        lastRowField.addPropertyChangeListener(this);
        lastRowField.setToolTipText(Strings.GTEandLTE("Last Row To Fill, ", "First Row", "" + maxRowCount));

        topPanel.add(groupCombo);
        groupCombo.setBounds(350, 56, 200, 20);
        groupCombo.setToolTipText("Set row range based on configured group range");
        groupCombo.addItem(selectGroupItem);
        groupCombo.addItem(editGroupsItem);
        groupCombo.addActionListener(this);

        topPanel.add(editGroupsButton);
        editGroupsButton.setText("...");
        editGroupsButton.setBounds(555, 56, 30, 20);
        editGroupsButton.addActionListener(this);
        editGroupsButton.setToolTipText("Edit the groups");

        this.add(splitPane, BorderLayout.CENTER);
        splitPane.setRightComponent(previewPanel);
        previewPanel.setLayout(new BorderLayout());
        previewPanel.setBorder(previewBorder);
        previewPanel.add(listScroll);
        listScroll.setPreferredSize(new Dimension(150, 50));
        listScroll.setViewportView(previewList);
        previewList.setFont(StyleUtil.MAIN_FONT);
        StyleUtil.Apply(limitPreviewCheck);

        limitPreviewCheck.setText("Limit preview to 500 values");
        limitPreviewCheck.setSelected(true);
        limitPreviewCheck.addActionListener(this);
        limitPreviewCheck.setToolTipText("Uncheck to show all rows (performance impact), otherwise only shows first 500");
        listScroll.setColumnHeaderView(limitPreviewCheck);
        splitPane.setLeftComponent(optionsPanel);
        optionsPanel.setPreferredSize(new Dimension(200, 50));
        optionsPanel.setLayout(new BorderLayout());
        optionsPanel.setBorder(optionsBorder);
        optionsPanel.add(fillerScroll, BorderLayout.CENTER);

        for (Component component: topPanel.getComponents())
        {
            if (component instanceof JComponent)
            {
                StyleUtil.Apply((JComponent)component);
            }
        }
        // A proportional divider location only takes effect once the split pane has a size, so it
        // may not hold before display.
        splitPane.setDividerLocation(0.75);
        splitPane.setResizeWeight(0.9);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(7);
        splitPane.setOpaque(true);
    }

    final void bindTable(CsvTableModel tableModel, JTable table)
    {
        this.tableModel = tableModel;
        this.table = table;
    }

    /**
     * Writes the filler output into the bound table starting at the first row, growing the table
     * with empty rows as needed; needs bindTable to have set a model and table.
     */
    final void fillCsvColumn()
    {
        // Pending cell edits are committed first so the fill is not overwritten by an edit in
        // progress.
        TableUtil.CompleteEdits(table);
        ClientLog.log("CFW.FillCsvTable");
        String[] values = computeFillValues();
        if (values != null)
        {
            // Identity comparison works because computeFillValues returns this same literal as its
            // error marker; the second element holds the reason.
            if (values.length > 0 && values[0] == "<INVALID>")
            {
                ClientLog.log("CFWD.OKed with invalid filler");
                Dialogs.ShowErrorDialog(this, "Invalid Filler");
            }
            else
            {
                final int col = columnCombo.getSelectedIndex();
                final String encryptType = columnCombo.getSelectedItem().toString().trim();
                // Columns whose name ends in "Encrypted" get each value encrypted with the column
                // name as the type.
                final boolean isEncrypt = encryptType.endsWith("Encrypted");
                // Despite the name this is the first destination row, e.g. first row 10 with 3
                // values writes rows 10, 11 and 12.
                final int destCol = getStartingRow();
                for (int i = 0; i < values.length; i++)
                {
                    int row = i + destCol;
                    // Rows past the end are appended as arrays of null cells sized to the column
                    // count.
                    if (row >= tableModel.rows.size())
                    {
                        while (tableModel.rows.size() <= row)
                        {
                            tableModel.rows.add(new String[tableModel.columnNames.size()]);
                        }
                    }
                    String val = values[i];
                    if (isEncrypt)
                    {
                        val = Encryption.Encrypt2(values[i], encryptType);
                    }
                    tableModel.rows.get(i + destCol)[col] = val;
                }
                tableModel.fireTableDataChanged();
                ClientLog.log("CFW.Updated Column " + col + ": " + destCol + " - " + (destCol + values.length));
            }
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        // Filler switches are ignored while the panel is hidden, which also skips the preview
        // update.
        if (source == fillerCombo && isVisible())
        {
            int fillerNdx = fillerCombo.getSelectedIndex();
            createFillerPanel(fillerNdx);
            if (fillerPanels[fillerNdx] != null)
            {
                fillerScroll.getViewport().removeAll();
                fillerScroll.getViewport().add(fillerPanels[fillerNdx]);
                fillerPanels[fillerNdx].previewRows = previewRows;
                fillerPanels[fillerNdx].updatePreview();
            }
            else
            {
                fillerScroll.getViewport().removeAll();
                fillerScroll.getViewport().add(new JPanel());
                listModel.clear();
            }
            fillerScroll.validate();
            fillerScroll.repaint();
        }
        else if (source == limitPreviewCheck)
        {
            if (!limitPreviewCheck.isSelected())
            {
                previewRows = maxRowCount;
            }
            else
            {
                previewRows = previewRowLimit;
            }
            // Exceptions are swallowed, e.g. when the selected filler panel has not been created
            // yet.
            try
            {
                int fillerNdx = fillerCombo.getSelectedIndex();
                fillerPanels[fillerNdx].previewRows = previewRows;
                fillerPanels[fillerNdx].updatePreview();
            }
            catch (Exception runtimeException)
            {
                ;
            }
        }
        else if (source == editGroupsButton)
        {
            // The editor changes groupSizes in place; the combo is rebuilt from it afterwards.
            GroupEditorWizardPanel.ShowDialog(this, groupSizes);

            // The listener is removed while rebuilding, but removeAllItems runs before that and
            // may still fire a selection event.
            groupCombo.removeAllItems();
            groupCombo.removeActionListener(this);
            groupCombo.addItem(selectGroupItem);
            int row = 0;
            for (int i = 0; i < groupSizes.size(); i ++)
            {
                int groupSize = groupSizes.get(i);
                // Groups are laid end to end from row 0, e.g. sizes 3 and 2 give rows 0 to 2 and 3
                // to 4.
                int endRow = row + groupSize - 1;
                groupCombo.addItem("#" + i + ": " + row + " to " + endRow + " (" + groupSize + ")");
                row = endRow + 1;
            }
            groupCombo.addItem(editGroupsItem);
            groupCombo.addActionListener(this);
        }
        else if (source == groupCombo)
        {
            int groupIndex = groupCombo.getSelectedIndex();
            // Index 0 is the "<Select Group>" placeholder and does nothing.
            if (groupIndex > 0)
            {
                if (groupCombo.getSelectedItem() == editGroupsItem)
                {
                    editGroupsButton.doClick();
                }
                else
                {
                    // Combo index n maps to group n-1, whose first row is the sum of all earlier
                    // group sizes.
                    int row = 0;
                    for (int i = 1; i < groupIndex; i ++)
                    {
                        row += groupSizes.get(i-1);
                    }
                    int endRow = row + groupSizes.get(groupIndex-1) - 1;
                    firstRowField.setValue((long)row);
                    lastRowField.setValue((long)endRow);
                }
            }
        }
        else if (source == fillButton)
        {
            fillCsvColumn();
        }
        else if (source == autoRowsCheck)
        {
            if (autoRowsCheck.isSelected() && autoRowsCheck.isVisible())
            {
                if (selectedMaxRow >= 0 && selectedMinRow >= 0)
                {
                    firstRowField.setValue((long)selectedMinRow);
                    lastRowField.setValue((long)selectedMaxRow);
                }
            }
        }
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        // Only committed value changes of the row fields trigger a preview refresh.
        if (event.getSource() instanceof LongTextField && "value".equals(event.getPropertyName()))
        {
            try
            {
                int fillerNdx = fillerCombo.getSelectedIndex();
                fillerPanels[fillerNdx].previewRows = previewRows;
                fillerPanels[fillerNdx].updatePreview();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // Tracks the selected table rows and applies them as the row range when auto rows is on.
    @Override
    public void valueChanged(ListSelectionEvent event)
    {
        selectedMinRow = ((DefaultListSelectionModel)event.getSource()).getMinSelectionIndex();
        selectedMaxRow = ((DefaultListSelectionModel)event.getSource()).getMaxSelectionIndex();
        if (autoRowsCheck.isSelected() && autoRowsCheck.isVisible())
        {
            if (selectedMaxRow >= 0 && selectedMinRow >= 0)
            {
                firstRowField.setValue((long)selectedMinRow);
                lastRowField.setValue((long)selectedMaxRow);
            }
        }
    }

    /**
     * Copies selections, row range, groups and the current filler's settings from another panel,
     * turning on the auto rows control used by the docked copy.
     */
    final void copySettingsFrom(ColumnFillWizardPanel source)
    {
        autoRowsCheck.setVisible(true);
        rowsLabel.setVisible(false);
        int colCurr = columnCombo.getSelectedIndex();
        Object colName = columnCombo.getSelectedItem();
        columnCombo.removeAllItems();
        for (int nCol = 0, max = source.columnCombo.getItemCount(); nCol < max; nCol++)
        {
            columnCombo.addItem(source.columnCombo.getItemAt(nCol));
        }
        columnCombo.setSelectedIndex(source.columnCombo.getSelectedIndex());
        fillerCombo.setSelectedIndex(source.fillerCombo.getSelectedIndex());
        firstRowField.setValue(source.firstRowField.getLong());
        lastRowField.setValue(source.lastRowField.getLong());
        limitPreviewCheck.setSelected(source.limitPreviewCheck.isSelected());

        groupSizes.clear();
        groupSizes.addAll(source.groupSizes);
        groupCombo.removeAllItems();
        groupCombo.removeActionListener(this);
        groupCombo.addItem(selectGroupItem);
        int row = 0;
        for (int i = 0; i < groupSizes.size(); i ++)
        {
            int groupSize = groupSizes.get(i);
            int endRow = row + groupSize - 1;
            groupCombo.addItem("#" + i +": " + row + " to " + endRow + " (" + groupSize + ")");
            row = endRow + 1;
        }
        groupCombo.addItem(editGroupsItem);
        // Selection is restored before the listener comes back, so it does not overwrite the
        // copied row range.
        groupCombo.setSelectedIndex(source.groupCombo.getSelectedIndex());
        groupCombo.addActionListener(this);

        int fillerNdx = fillerCombo.getSelectedIndex();
        createFillerPanel(fillerNdx);
        // Only the filler currently selected is copied; other filler panels keep their own state.
        fillerPanels[fillerNdx].updateDisplay(source.fillerPanels[fillerNdx]);
    }



    final void setColumnNames(String[] columnNames, int initialColumn)
    {
        int colCurr = columnCombo.getSelectedIndex();
        Object colName = columnCombo.getSelectedItem();
        columnCombo.removeAllItems();
        Object[] objs = new Object[columnNames.length];
        for (int i = 0; i < objs.length; i++)
        {
            final String colNameStr = columnNames[i];
            objs[i] = new Object()
            {
                @Override
                public String toString() { return colNameStr;}
            };
            columnCombo.addItem(objs[i]);
            if ((colName != null) && objs[i].toString().equals(colName.toString()) )
            {
                colCurr = i;
            }
        }
        // A valid explicit column wins, then the previously selected column matched by name, then
        // the first column.
        if (initialColumn >= 0 && initialColumn < columnNames.length)
            columnCombo.setSelectedIndex(initialColumn);
        else if (colCurr >= 0 && colCurr < columnNames.length)
            columnCombo.setSelectedIndex(colCurr);
        else if (objs.length > 0)
            columnCombo.setSelectedIndex(0);
    }

    public int getStartingRow()
    {
        // An empty field counts as row 0; long values are cut to int.
        Long lval = firstRowField.getLong();
        if (lval == null)
            return 0;
        else
            return lval.intValue();
    }

    public int getEndingRow()
    {
        Long lval = lastRowField.getLong();
        if (lval == null)
            return 0;
        else
            return lval.intValue();
    }

    public int getNumberOfRows()
    {
        // Inclusive count, e.g. rows 5 to 9 give 5; an end before the start gives zero or less.
        return getEndingRow() - getStartingRow() + 1;
    }

    private String[] computeFillValues()
    {
        try
        {
            // Commits typed text so the rows read below match what is shown; unparsable text keeps
            // the last committed value.
            lastRowField.commitEdit();
            firstRowField.commitEdit();
        }
        catch (ParseException parseException)
        {
            ;
        }

        int fillerNdx = fillerCombo.getSelectedIndex();
        if (fillerPanels[fillerNdx] != null)
        {
            int rows = getNumberOfRows();
            // Rejects an empty or reversed range, a negative start and an end above maxRowCount.
            if (rows <= 0 || getStartingRow() < 0 || getEndingRow() > maxRowCount)
                return new String[] {"<INVALID>", "TOO MANY ROWS"};
            else
                return fillerPanels[fillerNdx].execute(rows);
        }
        else
        {
            // Null means no filler panel exists yet, and fillCsvColumn then does nothing.
            return null;
        }
    }

    /**
     * Filler panels are created lazily, once per type, and kept for reuse so their settings
     * survive switching.
     */
    private void createFillerPanel(int fillerNdx)
    {
        if (fillerPanels[fillerNdx] == null)
        {
            switch(fillerNdx)
            {
                case 0:
                    fillerPanels[fillerNdx] = new ConstantFillerPanel(this);
                    break;
                case 1:
                    fillerPanels[fillerNdx] = new IntegerRandomPanel(this);
                    break;
                case 2:
                    fillerPanels[fillerNdx] = new IntegerIncrementerPanel(this);
                    break;
                case 3:
                    fillerPanels[fillerNdx] = new IpV4IncrementerPanel(this);
                    break;
                case 4:
                    fillerPanels[fillerNdx] = new IpV4AddressSubnetIncrementerPanel(this);
                    break;
                case 5:
                    fillerPanels[fillerNdx] = new IpV6IncrementerPanel(this);
                    break;
                case 6:
                    fillerPanels[fillerNdx] = new IpV6AddressSubnetIncrementerPanel(this);
                    break;
                case 7:
                    fillerPanels[fillerNdx] = new StringPatternIncrementerPanel(this);
                    break;
                case 8:
                    fillerPanels[fillerNdx] = new WpsIncrementerPanel(this);
                    break;
            }
        }
    }

    /**
     * Interrupts the preview thread if it is waiting; previewThread is never reset here, so
     * updatePreview will not start another thread.
     */
    public void cleanup()
    {
        if (previewThread != null)
        {
            previewThread.interrupt();
        }
    }

    /**
     * Hands values to one long-lived background thread, starting it on first use or waking it
     * otherwise; newer values replace any not yet shown.
     */
    public void updatePreview(Object[] values)
    {
        if (!isVisible())
        {
            return;
        }
        synchronized (this)
        {
            this.pendingValues = values;
            pendingUpdate = true;
            if (previewThread == null)
            {
                previewThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        runPreviewLoop();
                    }
                });
                previewThread.start();
            }
            else
            {
                this.notify();
            }
        }
    }

    // Background loop feeding preview values into the list model; waits while there is nothing to show.
    final void runPreviewLoop()
    {
        // Local copy of the batch being shown; the field of the same name is only read while
        // holding the monitor.
        Object[] pendingValues = null;
        int pendingPos = 0;
        while (true)
        {
            synchronized (this)
            {
                // A new batch clears the list first; the clear is queued on the event thread ahead
                // of the new elements, so ordering holds.
                if (pendingUpdate)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            listModel.removeAllElements();
                        }
                    });
                    pendingValues = this.pendingValues;
                    pendingPos = 0;
                    pendingUpdate = false;
                }
                else if (pendingValues == null)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            boolean enable = listModel.size() > 1;
                            for (JComponent button : fillButtons)
                            {
                                button.setEnabled(enable);
                            }
                        }
                    });
                    try
                    {
                        this.wait();
                    }
                    catch (InterruptedException event)
                    {
                        return;
                    }
                }
            }
            // Adds one value per iteration outside the lock, so a new batch can interrupt a long
            // preview between elements.
            if (pendingValues != null && pendingPos < pendingValues.length)
            {
                final Object obj = pendingValues[pendingPos++];
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        listModel.addElement(obj);
                    }
                });
                // Stops after previewRows + 1 values, e.g. 501 shown with the default limit of
                // 500.
                if (pendingPos > previewRows)
                {
                    pendingValues = null;
                }
            }
            else
            {
                pendingValues = null;
            }
        }
    }


	/**
	 * Shows the shared panel in a modal dialog; the fill buttons bind the table only for the fill
	 * and unbind right after.
	 */
	public static void ShowDialog(Component parentComponent, final CsvTableModel tableModel, final int initialColumn,
	        final ActionListener dockListener, final JTable table)
    {
        ClientLog.log("CFWD.Show");
        String [] columnNames = new String[tableModel.columnNames.size()];
        tableModel.columnNames.toArray(columnNames);
        sharedPanel.setColumnNames(columnNames, initialColumn);
        sharedPanel.autoRowsCheck.setVisible(false);
        sharedPanel.rowsLabel.setVisible(true);


        final JOptionPane pane = new JOptionPane(sharedPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);

        final JButton dockButton = new JButton("Dock as Panel");
        final JButton okButton = new JButton("Fill and Close");
        final JButton fillButton = new JButton("Fill Column");
        final JButton cancelButton = new JButton("Cancel");

        pane.setOptions(new Object[] { dockButton, okButton, fillButton, cancelButton });

        final JDialog dialog = pane.createDialog(SwingUtilities.windowForComponent(parentComponent), "Column Fill Wizard");
        // Dialog bounds are saved on every close so the next opening reuses the user's size and
        // position.
        ClientLog.installHotkey(dialog.getRootPane(), "alt shift L");
        okButton.setEnabled(true);
        fillButton.setEnabled(true);
        sharedPanel.fillButtons = new JComponent[] {okButton, fillButton};
        dockButton.setIcon(Icons.DOCK_16);
        dockButton.setToolTipText("Dock the Column Fill Wizard in the main window to the right of the table");
        dockButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                pane.setValue(cancelButton);
                dialog.setVisible(false);
                dialogBounds = dialog.getBounds();
                dialog.dispose();
                sharedPanel.cleanup();
                ClientLog.log("CFWD.Docked");
                // The listener is told after the dialog closes, with source being the anonymous
                // listener, not the panel.
                dockListener.actionPerformed(new ActionEvent(this, 0, "dockfiller"));
            }
        });
        okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                ClientLog.log("CFWD.OK");
                sharedPanel.bindTable(tableModel, table);
                sharedPanel.fillCsvColumn();
                sharedPanel.bindTable(null, null);
                pane.setValue(okButton);
                dialog.setVisible(false);
                dialogBounds = dialog.getBounds();
                dialog.dispose();
                sharedPanel.cleanup();
                ClientLog.log("CFWD.OKed");
            }
        });
        fillButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                ClientLog.log("CFWD.Apply");
                sharedPanel.bindTable(tableModel, table);
                sharedPanel.fillCsvColumn();
                sharedPanel.bindTable(null, null);
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                pane.setValue(cancelButton);
                dialog.setVisible(false);
                dialogBounds = dialog.getBounds();
                dialog.dispose();
                sharedPanel.cleanup();
                ClientLog.log("CFWD.Canceled");
            }
        });

        dialog.setModal(true);
        dialog.setResizable(true);
        dialog.setSize(new Dimension(725, 500));
        dialog.setLocationRelativeTo(parentComponent);
        if (dialogBounds != null)
        {
            dialog.setBounds(dialogBounds);
        }
        dialog.setVisible(true);
        ClientLog.log("CFWD.Closed");
    }

}
