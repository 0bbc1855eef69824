/*
 * Swing panel for building and managing a run script's pass/fail criteria: a CriteriaTable backed
 * by the run script model's results model, a header row of SNMP trap controls, and a label showing
 * an overall status. The constructor connects the table and a CriteriaContext to the model, and
 * jInit then builds the toolbar, popup menu, key bindings and listeners. Buttons, menu items, the
 * trap combo and events sourced from the panel itself all go to actionPerformed, which dispatches
 * on the event source. updateEnabled runs again after selection changes, adds and deletes so the
 * controls follow the row count, selection and the model's selected index. A static QuickListModel
 * shared by all instances holds copied criteria, and copies in both directions pass through
 * remapReferences so start, stop, expire and reset links point at the copies.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.QuickListDialog;
import com.minobex.sp.client.widgets.QuickListModel;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.product.coast.client.criteria.CriteriaContext;
import com.minobex.sp.product.coast.client.criteria.CriteriaTable;
import com.minobex.sp.product.coast.client.criteria.CriterionEditor;
import com.minobex.sp.product.coast.comm.criteria.Criterion;
import com.minobex.sp.product.coast.comm.criteria.Condition.Op;
import com.minobex.sp.product.coast.comm.criteria.CriterionElement;
import com.minobex.sp.product.coast.comm.criteria.MeasurementCondition;
import com.minobex.sp.product.coast.comm.criteria.TsCpuCondition;
import com.minobex.sp.product.coast.comm.meas.MeasurementId;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class PassFailCriteriaPanel extends JPanel implements ActionListener
{
    /*************************************************************/
    /*** Fields                                                ***/
    /*************************************************************/

    private static String quickListHeaders[] =
    {
        "Select Criteria",
    };


    /**
     * QuickList of criteria, shared by all instances of this panel.
     */
    static final QuickListModel<Criterion> criteriaQuickList = new QuickListModel<>(quickListHeaders, "QLPFCriteria")
    {
        /**
         * Get the display text of the criterion at a particular row.
         * 
         * @param rowIndex The row of interest
         * @param columnIndex The column of interest
         * @return The display text of the criterion at that row
         */
        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex)
        {
            // The row index is used directly as the index into items, and only the criterion's
            // full description is shown for any column.
            final Criterion criterion = items.get(rowIndex);
            return criterion.getFullDescription();
        }
        
        /**
         * Just convert the entire model to string text representation.
         */
        @Override
        public final String toXml()
        {
            // A new codec is built on each call, and all items are formatted into one string
            // builder in list order.
            final CriterionElement codec = new CriterionElement();
            final StringBuilder sb = new StringBuilder();
            codec.format(sb, items);
            return sb.toString();
        }
        
        /**
         * Replace the model contents with the criteria parsed from the text.
         *
         * @return null on success, else the error from parsing
         */
        @Override
        public final String fromXml(String textBody)
        {
            final ArrayList<Criterion> list = new ArrayList<>(); 
            final CriterionElement codec = new CriterionElement();
            // The body is decoded with TextEncoder before parsing, and parsed criteria go into a
            // temporary list, so a failed parse leaves the model's current items untouched; a null
            // status means success.
            final String status = codec.parse(TextEncoder.getInstance().decode(textBody), list);
            if (status == null)
            {
                // Contents are replaced only after the whole text parsed, and the change event
                // lets any table showing the QuickList redraw.
                items.clear();
                items.addAll(list);
                this.fireTableDataChanged();
                return null;                    
            }
            else
            {
                // On failure the old items are kept and the parser's error text is passed back to
                // the caller.
                return status; 
            }
        }        
    };


    /*************************************************************/
    /*** Properties                                            ***/
    /*************************************************************/

    /** 
     * Main Results table linked to the Results Model. 
     */
    final CriteriaTable criteriaTable;

    /**
     * Frame used as parent of the criterion editor dialogs.
     */
    private SSEJInternalFrame parentFrame;
    
    /**
     * Run script model that supplies the results model, the shared header components, the selected
     * index that gates editing, and the csvStatus and pfStatus fields that the status methods read
     * and write.
     */
    private final RunScriptModel model;
    
    /**
     * Context built from the results data, loop groups, servers and step data; used by the criterion editor.
     */
    final CriteriaContext criteriaHelper;
    
    private final JButton addButton = new JButton();
    private final JScrollPane scrollPane = new JScrollPane();
    /**
     * Five-pixel strut placed at toolbar grid column 2, between the Add and Delete buttons.
     */
    private final Component component1 = Box.createHorizontalStrut(5);
    private final BorderLayout tableLayout = new BorderLayout();
    private final JButton deleteButton = new JButton();
    private final JButton moveUpButton = new JButton();
    private final JPanel toolBar = new JPanel();
    private final JPanel tablePanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final JPopupMenu popupMenu = new JPopupMenu("Criterion Options");
    private final JPanel buttonPanel = new JPanel();
    private final JButton editButton = new JButton();
    private final JButton moveDownButton = new JButton();
    private final JMenuItem addMenuItem = new JMenuItem();
    private final JMenuItem deleteMenuItem = new JMenuItem();
    private final JMenuItem editMenuItem = new JMenuItem();
    private final JMenuItem addToQuickListMenuItem = new JMenuItem();
    private final JMenuItem openQuickListMenuItem = new JMenuItem();
    private final JLabel criterionLabel = new JLabel();
    private final JPanel quickListPanel = new JPanel();
    private final JButton openQuickListButton = new JButton();
    private final JButton addToQuickListButton = new JButton();
    private final JPanel headerPanel = new JPanel();
    private final JLabel snmpTrapLabel = new JLabel("Send SNMP Trap");
    /**
     * Assigned from the model in the constructor rather than created here; jInit only positions it
     * and adds it to the header panel.
     */
    private final JComboBox<IdNamePair> trapStatusCombo;
    /**
     * Also taken from the model in the constructor, so the panel and the model share one
     * selection.
     */
    private final JComboBox severityCombo;
    private final JLabel failedSeverityLabel = new JLabel("Failed Severity");
    private final JLabel categoryLabel = new JLabel("Category");
    private final JTextField categoryField;
    private final JLabel overallStatusLabel = new JLabel(); 
    /**
     * These three struts are created in jInit and fill toolbar grid columns 4, 6 and 8.
     */
    private Component spacer;
    private Component middleStrut;
    private Component endStrut;


    /*************************************************************/
    /*** Methods                                               ***/
    /*************************************************************/

    /**
     * Create the pass/fail criteria panel which is part of the run script panel. This panel contains the pass/fail
     * header panel with the combo boxes for the test end and failed SNMP trap event severity and the pass/fail
     * criteria table and header.
     *
     * @param progress      progress display updated while preparing the panel
     * @param parentFrame   the parent frame
     * @param model         the run script model
     */
    public PassFailCriteriaPanel(ProgressDialog progress, MasterSessionMenu parentFrame, RunScriptModel model)
    {
        // The progress dialog is updated first so the user sees this step before the table and
        // context are built.
        progress.update("Preparing pass/fail criteria");
        this.model = model;
        this.parentFrame = parentFrame;

        // The table and the context both work on model.resultsModel; the context also gets the
        // model's loop groups, servers and step data.
        criteriaTable = new CriteriaTable(model.resultsModel);
        criteriaHelper = new CriteriaContext(model.resultsModel.getDataVector(),
                                                model.getLoopGroups(),
                                                model.getServers(),
                                                model.getStepDataVector());
        // The context is registered as the results model's listener, so it must exist before this
        // call.
        model.resultsModel.setListener(criteriaHelper);

        // The combo boxes and category field are shared with the run script model
        severityCombo = model.portCombo;
        // These are the model's own component instances, so choices made in this header are the
        // same objects the model holds.
        trapStatusCombo = model.serverCombo;
        categoryField = model.portRegexField;

        // jInit must run after the fields above are assigned, because it lays out the shared
        // combos and calls refresh, which uses criteriaHelper.
        jInit();
    }

    /**
     * Re-register the conditions of all criteria with the context and update the overall status label.
     */
    final void refresh()
    {
        // The context is refreshed first, and then the condition of each current row is registered
        // in table order.
        criteriaHelper.refresh();

        for (int row = 0; row < model.resultsModel.getRowCount(); ++row)
        {
            criteriaHelper.register(model.resultsModel.getCondition(row).getCondition());
        }
        // The label shows model.csvStatus, not the pfStatus that the status methods compute.
        overallStatusLabel.setText("TC CSV and UE Info Overall Status: " + model.csvStatus);
    }

    /**
     * Clear the status of all criteria.
     */
    public final void clearAll()
    {
        // The model-level reset runs before the rows are changed; each criterion only has its
        // status set to NA, while resetAll calls initialize instead.
        model.resetCriteriaStatus();
        final int numCriteria = model.resultsModel.getRowCount();
        for (int i = 0; i < numCriteria; ++i)
        {
            model.resultsModel.getCondition(i).setStatus(Criterion.Status.NA);
        }
        // One data-changed event after the loop redraws every row at once instead of firing once
        // per row.
        model.resultsModel.fireTableDataChanged();
        criteriaTable.validate();
        overallStatusLabel.setText("TC CSV and UE Info Overall Status: " + model.csvStatus);
    }

    /**
     * Reset all criteria.
     */
    public final void resetAll()
    {
        final int numCriteria = model.resultsModel.getRowCount();
        for (int i = 0; i < numCriteria; ++i)
        {
            // Each criterion is initialized, and model.resetCriteriaStatus runs only after the
            // table is redrawn, the reverse of the order in clearAll.
            model.resultsModel.getCondition(i).initialize();
        }
        model.resultsModel.fireTableDataChanged();
        criteriaTable.validate();
        model.resetCriteriaStatus();
        overallStatusLabel.setText("TC CSV and UE Info Overall Status: " + model.csvStatus);
        
    }

    /**
     * Check every criterion for expiry, marking those whose status changed as expired, and recompute the overall
     * pass/fail status.
     */
    public final void refreshStatus()
    {
        final int numCriteria = model.resultsModel.getRowCount();
        // An empty table starts, and stays, at NA; any rows start the fold at PASSED, and each
        // row's status is then combined with it.
        Criterion.Status overallStatus = numCriteria > 0 ? Criterion.Status.PASSED : Criterion.Status.NA;
        for (int i = 0; i < numCriteria; ++i)
        {
            final Criterion criterion = model.resultsModel.getCondition(i);
            final Criterion.Status was = criterion.getStatus();
            // expire may change the criterion's status; the value read before the call lets the
            // loop detect that change.
            criterion.expire();
            // A status changed by expire on the client means the server's expiry notice was
            // not received, so it is logged.
            if (was != criterion.getStatus())
            {
                // The log names the row index so a missed notice can be traced to its criterion.
                ClientLog.log("CP.Criterion(" + i +") Expired on Client, missed notification?");
            }
            // The fold calls and on the row's status with the running result, in row order.
            overallStatus = criterion.getStatus().and(overallStatus);
        }
        // The computed result goes to model.pfStatus, and the table is redrawn so each row's
        // changed status shows.
        model.pfStatus = overallStatus;
        model.resultsModel.fireTableDataChanged();
        overallStatusLabel.setText("TC CSV and UE Info Overall Status: " + model.csvStatus);
        
        criteriaTable.validate();
    }

    /**
     * Combine the status of all criteria into the overall pass/fail status.
     */
    public final void combineStatus()
    {
        // Unlike refreshStatus, this starts at PASSED even with zero rows, so an empty table
        // yields PASSED here, and criteria are not expired first.
        Criterion.Status overallStatus = Criterion.Status.PASSED;
        
        int criteriaCount = model.resultsModel.getRowCount();
        for (int i = 0; i < criteriaCount; ++i)
        {
            // Each row's current status is combined with the running result through and, in row
            // order.
            overallStatus = model.resultsModel.getCondition(i).getStatus().and(overallStatus);
        }
        model.pfStatus = overallStatus;
        model.resultsModel.fireTableDataChanged();

        overallStatusLabel.setText("TC CSV and UE Info Overall Status: " + model.csvStatus);
        criteriaTable.validate();
       
    }
    
    
    /**
     * Enable the buttons, menu items and trap controls based on the table selection and the model's selected index.
     */
    public final void updateEnabled()
    {
        final int selectedRow = criteriaTable.getSelectedRow();
        final int rowCount = criteriaTable.getRowCount();
        final int selectedRowCount = criteriaTable.getSelectedRowCount();
        // New criteria are allowed only below 300 rows: at 299 rows Add is enabled, at 300 it is
        // not; onSelect in the QuickList handler keeps the same limit.
        boolean addOk = rowCount <  300;        
        // Delete needs at least one row and a selection; getSelectedRow returns -1 when nothing is
        // selected.
        boolean editDeleteOk = rowCount > 0 && selectedRow != -1;
        
        // For any selected index other than 1, every add, edit, delete and move control is turned
        // off, whatever the selection.
        if (model.getSelectedIndex() != 1)
        {
            addOk = false;
            editDeleteOk = false;
        }

        boolean moveOk = editDeleteOk;
        // Move and delete work on multi-row selections, but edit needs exactly one selected row.
        boolean editOk = editDeleteOk && selectedRowCount == 1;
        
        addButton.setEnabled(addOk);
        addMenuItem.setEnabled(addOk);

        deleteButton.setEnabled(editDeleteOk);
        deleteMenuItem.setEnabled(editDeleteOk);
        
        editButton.setEnabled(editOk);
        editMenuItem.setEnabled(editOk);

        moveDownButton.setEnabled(moveOk);
        moveUpButton.setEnabled(moveOk);

        // Add-to-QuickList follows the delete rule and open-QuickList follows the add rule, so the
        // QuickList can't be opened once 300 rows exist.
        addToQuickListMenuItem.setEnabled(editDeleteOk);
        openQuickListMenuItem.setEnabled(addOk);
        addToQuickListButton.setEnabled(editDeleteOk);
        openQuickListButton.setEnabled(addOk);

        // Trap controls form a chain: the label is enabled only for index 1, and the trap combo
        // follows the label.
        snmpTrapLabel.setEnabled(model.getSelectedIndex() == 1);
        trapStatusCombo.setEnabled(snmpTrapLabel.isEnabled());
        // Severity is enabled only for trap combo indices 1 and 2, while category needs any index
        // above 0; for example, index 3 enables category but not severity, and index 0 disables
        // both.
        failedSeverityLabel.setEnabled(snmpTrapLabel.isEnabled() && trapStatusCombo.getSelectedIndex() > 0 && trapStatusCombo.getSelectedIndex() < 3);
        severityCombo.setEnabled(failedSeverityLabel.isEnabled());
        categoryLabel.setEnabled(snmpTrapLabel.isEnabled() && trapStatusCombo.getSelectedIndex() > 0);
        categoryField.setEnabled(categoryLabel.isEnabled());
    }


    /**
     * On right click show the popup menu, showing the delete menu item only when the model's selected index is 1;
     * on double click in the table edit the selected criterion.
     */
    private void handleMouse(MouseEvent e)
    {
        // BUTTON3 is the right mouse button, which opens the popup menu.
        if (e.getButton() == MouseEvent.BUTTON3)
        {
            // The delete item is hidden, not just disabled, when the model's selected index is not
            // 1.
            deleteMenuItem.setVisible(model.getSelectedIndex() == 1);
            if (e.getComponent() == criteriaTable)
            {
                // See if the selection contains the clicked row; if NOT, then change selection.
                int rowIndex = criteriaTable.rowAtPoint(e.getPoint());
                int rows[] =  criteriaTable.getSelectedRows();
                int selectionIndex = -1;
                for (int i = 0; i < rows.length; ++i)
                {
                    if (rows[i] == rowIndex)
                    {
                        selectionIndex = rowIndex;
                        break;
                    }
                }
                if (selectionIndex == -1)
                {
                    criteriaTable.selectRow(rowIndex);
                }
            }

            // The popup is shown where the click happened, on either the table or the scroll pane,
            // since both register this handler.
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
        else if (e.getClickCount() == 2)
        {
            // A double click edits only when the Edit button is enabled, so it follows the same
            // rules: selected index 1 and exactly one selected row.
            if (e.getComponent() == criteriaTable && editButton.isEnabled())
            {
                editSelected();
            }
        }
    }


    /**
     * Add a criterion for the given measurement. Measurements named "TS CPU" get a CPU criterion whose slot, port
     * and core are parsed from the description; all others get a value criterion.
     */
    final void addCriterion(final MeasurementId measurement)
    {
        // The context is refreshed before the new condition is registered with it.
        criteriaHelper.refresh();

        final Criterion criterion = new Criterion();

        // The name prefix alone decides between a CPU condition and a measurement value condition.
        if (measurement.getName().startsWith("TS CPU"))
        {
            final TsCpuCondition cpuCriterion = new TsCpuCondition();
            criterion.setCondition(cpuCriterion);
            // The ts from the measurement is set first, so it stays in place if parsing the text
            // fails before the parsed number is set.
            cpuCriterion.setTs(measurement.getTs());
            cpuCriterion.setPerInterval(measurement.isPerInterval());

            try
            {
                // The ts number is the text between the first "ts" and the first "(": for a text
                // of "ts3(a):p1(7):cpu0", endIndex is 2, atIndex is 3, and "3" parses to ts 3.
                int endIndex = measurement.toString().indexOf("ts") + 2;
                int atIndex = measurement.toString().indexOf("(");
                int tsNum = Integer.parseInt(measurement.toString().substring(endIndex, atIndex));
                cpuCriterion.setTs(tsNum);

                // In the same example, "):p" is found at index 5, so remaining is "1(7):cpu0", and
                // the text between its first "(" and ")" gives process 7; without "):p" the
                // process is not set.
                endIndex = measurement.toString().indexOf("):p");
                if (endIndex > 0)
                {
                    // Advance by length of search string
                    String remaining = measurement.toString().substring(endIndex  + 3);
                    atIndex = remaining.indexOf("(");
                    endIndex = remaining.indexOf(")");

                    // Get substring in parens and convert to Integer
                    int portNum = Integer.parseInt(remaining.substring(atIndex  + 1, endIndex));
                    cpuCriterion.setProcess(portNum);
                }

                // The core is everything after the last colon; a value not in TsCpuCondition.NAMES
                // falls back to the first entry.
                atIndex = measurement.toString().lastIndexOf(":");
                String coreString = measurement.toString().substring(atIndex + 1);
                cpuCriterion.setName(coreString);
                if (!Strings.Contains(TsCpuCondition.NAMES, cpuCriterion.getName()))
                {
                    cpuCriterion.setName(TsCpuCondition.NAMES[0]);
                }
            }
            catch (Exception exp)
            {
                // A parse failure, such as a missing "ts" or "(" or a non-numeric field, is only
                // printed; fields set before the failure keep their values and the criterion is
                // still added.
                exp.printStackTrace();
            }

            // Both kinds of condition start with the EQ operator and the value "0" as defaults
            // that the user can edit later.
            cpuCriterion.setOperator(Op.EQ);
            cpuCriterion.setValue("0");

            criteriaHelper.register(cpuCriterion);

        }
        else
        {
            // For any other measurement, the name, display text, ts, tc and tab are copied into a
            // value condition.
            final MeasurementCondition valueCriterion= new MeasurementCondition();
            criterion.setCondition(valueCriterion);

            valueCriterion.setName(measurement.getName());
            valueCriterion.setDescription(measurement.toString());
            valueCriterion.setTs(measurement.getTs());
            valueCriterion.setTc(measurement.getTc());
            valueCriterion.setTab(measurement.getTab());
            valueCriterion.setOperator(Op.EQ);
            valueCriterion.setValue("0");
            criteriaHelper.register(valueCriterion);
        }

        // After the criterion is added, updateEnabled runs so that Add turns off if the row limit
        // has now been reached.
        model.resultsModel.addCondition(criterion);
        model.resultsModel.fireTableDataChanged();
        updateEnabled();
    }


    /**
     * Open the editor for the selected criterion and keep the row selected after a change.
     */
    private void editSelected()
    {
        // The row is saved before editing because a data-changed event on a JTable clears its
        // selection, and it is selected again afterwards.
        int selectedRow = criteriaTable.getSelectedRow();
        final Criterion criterion;

        if ((criterion = criteriaTable.getSelectedCriterion()) != null)
        {
            // The table is redrawn only when the editor returns true; otherwise nothing changes.
            if (CriterionEditor.edit(criterion, criteriaHelper, model.resultsModel, parentFrame))
            {
                model.resultsModel.fireTableDataChanged();
                criteriaTable.selectRow(selectedRow);
            }
        }
    }

    /*************************************************************/
    /*** GUI Initialization                                    ***/
    /*************************************************************/
    /**
     * Create and initialize the pass/fail header and criteria panel GUI components.
     */
    private void jInit()
    {
        // All component setup is inside one try; an exception here, such as a missing icon
        // resource, is printed, and the listeners and key bindings after the try are still
        // attached.
        try
        {
            spacer = Box.createHorizontalStrut(5);

            editButton.setToolTipText("Edit the selected criterion (Alt-E)");
            editButton.setMargin(new Insets(1, 2, 1, 2));
            editButton.setText("Edit");
            editButton.setIcon(new ImageIcon(this.getClass().getResource("/modify.gif")));
            editButton.addActionListener(this);
            editButton.setMnemonic(KeyEvent.VK_E);

            // Toolbar grid columns in row 0: 0 label, 1 Add, 2 strut, 3 Delete, 4 spacer, 5 Edit,
            // 6 strut, 7 Move Up, 8 strut, 9 Move Down.
            GridBagConstraints editButtonConstraints = new GridBagConstraints();
            editButtonConstraints.gridx = 5;
            editButtonConstraints.gridy = 0;
            editButtonConstraints.insets = new Insets(0, 0, 0, 0);

            middleStrut = Box.createHorizontalStrut(5);

            moveUpButton.setToolTipText("Move selected criteria up (Alt-Up)");
            moveUpButton.setMargin(new Insets(1, 2, 1, 2));
            moveUpButton.setText("Move Up");
            moveUpButton.setIcon(new ImageIcon(this.getClass().getResource("/16x16__UpArrow_Icon.png")));
            moveUpButton.addActionListener(this);
            // Using VK_UP as the mnemonic makes Alt-Up press this button, as the tooltip says;
            // Move Down uses VK_DOWN in the same way.
            moveUpButton.setMnemonic(KeyEvent.VK_UP);

            GridBagConstraints moveUpButtonConstraints = new GridBagConstraints();
            moveUpButtonConstraints.gridx = 7;
            moveUpButtonConstraints.gridy = 0;
            moveUpButtonConstraints.insets = new Insets(0, 0, 0, 0);

            endStrut = Box.createHorizontalStrut(5);

            GridBagConstraints strutConstraints = new GridBagConstraints();
            strutConstraints.gridy = 0;
            strutConstraints.gridx = 2;
            // The 26-pixel vertical padding on the struts sets the toolbar row height, whatever
            // the button heights.
            strutConstraints.ipady = 26;
            strutConstraints.insets = new Insets(2, 0, 0, 0);


            GridBagConstraints addConstraints = new GridBagConstraints();
            addConstraints.gridy = 0;
            addConstraints.gridx = 1;
            addButton.addActionListener(this);
            addButton.setMargin(new Insets(1, 2, 1, 2));
            addButton.setText("Add");
            addButton.setIcon(new ImageIcon(this.getClass().getResource("/16x16__Add_Icon.png")));
            addButton.setToolTipText("Add a new criterion (Insert)");


            deleteButton.setToolTipText("Delete the selected criteria (Delete)");
            deleteButton.setMargin(new Insets(1, 2, 1, 2));
            deleteButton.setText("Delete");
            deleteButton.setIcon(new ImageIcon(this.getClass().getResource("/16x16__Remove_Icon.png")));
            deleteButton.addActionListener(this);
            deleteButton.setMnemonic(KeyEvent.VK_DELETE);

            GridBagConstraints deleteButtonConstraints = new GridBagConstraints();
            deleteButtonConstraints.gridx = 3;
            deleteButtonConstraints.gridy = 0;
            deleteButtonConstraints.insets = new Insets(0, 0, 0, 0);

            // The button panel uses a FlowLayout and holds the QuickList panel first, followed by
            // the toolbar, which is added later.
            buttonPanel.add(quickListPanel, null);
            quickListPanel.setBorder(BorderFactory.createLoweredBevelBorder());
            quickListPanel.add(addToQuickListButton, null);
            addToQuickListButton.setMargin(new Insets(1, 2, 1, 2));
            addToQuickListButton.setIcon(new ImageIcon(this.getClass().getResource("/quicklistadd.gif")));
            addToQuickListButton.addActionListener(this);
            addToQuickListButton.setToolTipText("Add to QuickList (Alt-I)");
            addToQuickListButton.setMnemonic(KeyEvent.VK_I);
            quickListPanel.add(openQuickListButton, null);
            openQuickListButton.setMargin(new Insets(1, 2, 1, 2));
            openQuickListButton.setIcon(new ImageIcon(this.getClass().getResource("/quicklist.gif")));
            openQuickListButton.setMnemonic(KeyEvent.VK_Q);
            openQuickListButton.addActionListener(this);
            openQuickListButton.setToolTipText("Open QuickList (Alt-Q)");
            toolBar.setBorder(BorderFactory.createLoweredBevelBorder());
            GridBagLayout gridBagLayout1 = new GridBagLayout();
            // Minimum widths for the first eight toolbar columns; only column 1 gets a fixed 7
            // pixels.
            gridBagLayout1.columnWidths = new int[] {0, 7, 0, 0, 0, 0, 0, 0};
            toolBar.setLayout(gridBagLayout1);
            tablePanel.setLayout(tableLayout);
            this.setLayout(mainLayout);
            moveDownButton.setText("Move Down");
            moveDownButton.setIcon(new ImageIcon(this.getClass().getResource("/16x16__DownArrow_Icon.png")));
            moveDownButton.addActionListener(this);
            moveDownButton.setToolTipText("Move selected criteria down (Alt-Down)");
            moveDownButton.setMargin(new Insets(1, 2, 1, 2));
            moveDownButton.setMnemonic(KeyEvent.VK_DOWN);

            addMenuItem.setText("Add Criterion");
            addMenuItem.setIcon(new ImageIcon(this.getClass().getResource("/16x16__Add_Icon.png")));
            addMenuItem.addActionListener(this);
            addMenuItem.setMnemonic(KeyEvent.VK_A);
            // The Insert accelerator only works while the menu is in use; the Insert binding at
            // the end of jInit covers the rest of the window.
            addMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));

            deleteMenuItem.setText("Delete Criteria");
            deleteMenuItem.setIcon(new ImageIcon(this.getClass().getResource("/16x16__Remove_Icon.png")));
            deleteMenuItem.addActionListener(this);
            deleteMenuItem.setMnemonic(KeyEvent.VK_D);
            deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

            editMenuItem.setText("Edit Criterion");
            editMenuItem.setMnemonic(KeyEvent.VK_E);
            editMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_MASK));
            editMenuItem.setIcon(new ImageIcon(this.getClass().getResource("/modify.gif")));
            editMenuItem.addActionListener(this);

            addToQuickListMenuItem.setText("Add to QuickList");
            addToQuickListMenuItem.setIcon(new ImageIcon(this.getClass().getResource("/quicklistadd.gif")));
            addToQuickListMenuItem.addActionListener(this);
            addToQuickListMenuItem.setMnemonic(KeyEvent.VK_I);
            addToQuickListMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.ALT_MASK));

            openQuickListMenuItem.setText("Open QuickList");
            openQuickListMenuItem.setIcon(new ImageIcon(this.getClass().getResource("/quicklist.gif")));
            openQuickListMenuItem.addActionListener(this);
            openQuickListMenuItem.setMnemonic(KeyEvent.VK_Q);
            openQuickListMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));

            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;

            GridBagConstraints labelConstraints = new GridBagConstraints();
            labelConstraints.ipadx = 15;
            labelConstraints.anchor = GridBagConstraints.WEST;
            labelConstraints.gridx = 1;
            labelConstraints.gridy = 1;

            criterionLabel.setToolTipText("");
            criterionLabel.setText("Criterion     ");
            FlowLayout criterionLabelLayout = new FlowLayout();
            criterionLabelLayout.setVgap(3);
            buttonPanel.setLayout(criterionLabelLayout);

            GridBagConstraints headerLabelConstraints = new GridBagConstraints();
            headerLabelConstraints.anchor = GridBagConstraints.WEST;
            headerLabelConstraints.gridx = 0;
            headerLabelConstraints.gridy = 0;
            headerLabelConstraints.insets = new Insets(4, 5, 2, 0);

            toolBar.add(criterionLabel, headerLabelConstraints);

            toolBar.add(addButton, addConstraints);
            toolBar.add(deleteButton, deleteButtonConstraints);
            toolBar.add(editButton, editButtonConstraints);
            toolBar.add(moveUpButton, moveUpButtonConstraints);
            toolBar.add(component1, strutConstraints);

            GridBagConstraints secondaryspacerConstraints = new GridBagConstraints();
            secondaryspacerConstraints.gridx = 4;
            secondaryspacerConstraints.gridy = 0;
            secondaryspacerConstraints.ipady = 26;
            secondaryspacerConstraints.insets = new Insets(2, 0, 0, 0);

            toolBar.add(spacer, secondaryspacerConstraints);
            GridBagConstraints thridspacerConstraints = new GridBagConstraints();
            thridspacerConstraints.gridx = 6;
            thridspacerConstraints.gridy = 0;
            thridspacerConstraints.ipady = 26;
            thridspacerConstraints.insets = new Insets(2, 0, 0, 0);
            toolBar.add(middleStrut, thridspacerConstraints);

            GridBagConstraints fourtspacerConstraints = new GridBagConstraints();
            fourtspacerConstraints.gridx = 8;
            fourtspacerConstraints.gridy = 0;
            fourtspacerConstraints.ipady = 26;
            fourtspacerConstraints.insets = new Insets(2, 0, 0, 0);
            toolBar.add(endStrut, fourtspacerConstraints);

            GridBagConstraints moveDownButtonConstraints = new GridBagConstraints();
            moveDownButtonConstraints.anchor = GridBagConstraints.EAST;
            moveDownButtonConstraints.gridx = 9;
            moveDownButtonConstraints.gridy = 0;
            moveDownButtonConstraints.insets = new Insets(0, 0, 0, 0);

            toolBar.add(moveDownButton, moveDownButtonConstraints);

            GridBagConstraints quickListPanelConstraints = new GridBagConstraints();
            quickListPanelConstraints.ipadx = 15;
            quickListPanelConstraints.anchor = GridBagConstraints.WEST;
            quickListPanelConstraints.gridx = 5;
            quickListPanelConstraints.gridy = 0;
            quickListPanelConstraints.insets = new Insets(0, 0, 0, 0);

            GridBagConstraints controlConstraints = new GridBagConstraints();
            controlConstraints.ipadx = 15;
            controlConstraints.anchor = GridBagConstraints.WEST;
            controlConstraints.gridx = 1;
            controlConstraints.gridy = 1;
            controlConstraints.insets = new Insets(0, 0, 0, 0);

            GridBagConstraints operatorConstraints = new GridBagConstraints();
            operatorConstraints.ipadx = 15;
            operatorConstraints.anchor = GridBagConstraints.EAST;
            operatorConstraints.gridx = 3;
            operatorConstraints.gridy = 1;
            operatorConstraints.insets = new Insets(0, 0, 0, 0);

            GridBagConstraints expectedConstraints = new GridBagConstraints();
            expectedConstraints.ipadx = 15;
            expectedConstraints.fill = GridBagConstraints.HORIZONTAL;
            expectedConstraints.anchor = GridBagConstraints.WEST;
            expectedConstraints.gridx = 5;
            expectedConstraints.gridy = 1;
            expectedConstraints.insets = new Insets(0, 0, 0, 0);

            tablePanel.add(scrollPane, BorderLayout.CENTER);
            // The table sits in the scroll pane's viewport at the center of the table panel, with
            // the button panel below it.
            scrollPane.getViewport().add(criteriaTable, null);

            tablePanel.add(buttonPanel, BorderLayout.SOUTH);

            this.add(tablePanel, BorderLayout.CENTER);


            // Popup order: Add, then Delete and Edit, then the two QuickList items, split by
            // separators.
            popupMenu.add(addMenuItem);
            popupMenu.addSeparator();
            popupMenu.add(deleteMenuItem);
            popupMenu.add(editMenuItem);
            popupMenu.addSeparator();
            popupMenu.add(addToQuickListMenuItem);
            popupMenu.add(openQuickListMenuItem);

            buttonPanel.add(toolBar);

            this.add(headerPanel, BorderLayout.NORTH);
            // The header uses a null layout with absolute bounds, so its size is fixed at 600 by
            // 55 to leave room for both rows.
            headerPanel.setPreferredSize(new Dimension(600, 55));
            headerPanel.setLayout(null);
            // Row one at y=5 holds the trap label, trap combo, severity controls and category
            // controls from left to right; the status label sits alone at y=30.
            snmpTrapLabel.setBounds(5, 5, 110, 20);
            trapStatusCombo.setBounds(115, 5, 150, 20);
            failedSeverityLabel.setBounds(275, 5, 95, 20);
            severityCombo.setBounds(375, 5, 75, 20);
            categoryLabel.setBounds(450, 5, 70, 20);
            categoryField.setBounds(525, 5, 100, 20);
            overallStatusLabel.setBounds(5, 30, 325, 20);

            categoryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            failedSeverityLabel.setHorizontalAlignment(SwingConstants.RIGHT);

            headerPanel.add(snmpTrapLabel);
            headerPanel.add(trapStatusCombo);
            headerPanel.add(failedSeverityLabel);
            headerPanel.add(severityCombo);
            headerPanel.add(categoryLabel);
            headerPanel.add(categoryField);
            headerPanel.add(overallStatusLabel);

            // The style is applied after all header children are added, so it reaches each of
            // them.
            StyleUtil.ApplyAll(headerPanel);

            // Add this class as action listener for combo box when selection changes
            trapStatusCombo.addActionListener(this);

            this.snmpTrapLabel.setToolTipText(Strings.InBoldHtml("Enable sending of an SNMP Trap when test completes based on Pass/Fail status<br>Requires that SNMP Traps are enabled in Server Settings"));
            this.trapStatusCombo.setToolTipText(Strings.InBoldHtml("Select which end of test overall pass/fail statuses will trigger an end of test trap<br>Only applies when you have Pass/Fail Criteria to calculate an overall status"));
            this.severityCombo.setToolTipText(Strings.InBoldHtml("Trap Severity to use when sending Failed status, all other statuses will use Info"));
            this.categoryField.setToolTipText(Strings.InBoldHtml("Optional category string to send in this trap notification (Letters, Numbers, . and - only)"));
            this.categoryLabel.setToolTipText(this.categoryField.getToolTipText());
            this.overallStatusLabel.setToolTipText(Strings.InBoldHtml("Indicates overall status of Test Case UE Info Criteria, goto Info Tab for results"));

            // Registers the existing rows with the context and sets the first status label text.
            this.refresh();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Runs outside the try so controls get their first states even if layout failed.
        updateEnabled();
        criteriaTable.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                handleMouse(e);
            }
        });

        // The scroll pane gets the same handler, so right clicks in the empty area below the rows
        // also open the popup.
        this.scrollPane.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                handleMouse(e);
            }
        });

        // Each selection change runs updateEnabled again, since the edit, delete and move rules
        // depend on the selection.
        criteriaTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                updateEnabled();
            }
        });

        final AbstractAction deleteAction = new AbstractAction()
        {
            public void actionPerformed(java.awt.event.ActionEvent actionEvent)
            {
                // The key action clicks the button only when it is enabled, so the key obeys the
                // same rules as the mouse.
                if (deleteButton.isEnabled())
                {
                    deleteButton.doClick();
                }
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes Delete work while any component in the window has focus,
        // not only the table.
        this.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_criteria"); // Add keybinding for Delete
        getActionMap().put("delete_criteria", deleteAction);

        final AbstractAction addAction = new AbstractAction()
        {
            public void actionPerformed(java.awt.event.ActionEvent actionEvent)
            {
                if (addButton.isEnabled())
                {
                    addButton.doClick();
                }
            }
        };
        // Insert is bound the same way and also clicks Add only when Add is enabled.
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "add_action"); // Add keybinding for Insert
        getActionMap().put("add_action", addAction);

    }


    /**
     * Handle the actions on the criteria table like selection, move up, down, add, etc.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Dispatch is by identity of the event source, and each branch returns once done.
        if (addButton == e.getSource() || addMenuItem == e.getSource())
        {
            // A null result from the editor adds nothing, but updateEnabled still runs.
            Criterion criterion = CriterionEditor.create(criteriaHelper, model.resultsModel, parentFrame);
            if (criterion != null)
            {
                this.model.resultsModel.addCondition(criterion);
                this.model.resultsModel.fireTableDataChanged();
                this.updateEnabled();
                // Scrolls so the added last row is visible.
                int lastRow = model.resultsModel.getRowCount() -1;
                criteriaTable.scrollRectToVisible(criteriaTable.getCellRect(lastRow, lastRow, true));
            }
            updateEnabled();
            return;
        }
        else if (deleteButton == e.getSource() || deleteMenuItem == e.getSource())
        {
            // The table deletes its own selected rows, and focus returns to it so keyboard use can
            // continue.
            criteriaTable.deleteSelected();
            criteriaTable.requestFocus();
            updateEnabled();
            return;
            
        }
        else if (editButton == e.getSource() || editMenuItem == e.getSource())
        {
            editSelected();
            return;
        }
        else if (moveUpButton == e.getSource())
        {
            criteriaTable.moveSelectedUp();
            criteriaTable.requestFocus();
            return;
        }
        else if (moveDownButton == e.getSource())
        {
            criteriaTable.moveSelectedDown();
            criteriaTable.requestFocus();
            return;
        }
        else if (addToQuickListMenuItem == e.getSource() || addToQuickListButton == e.getSource())
        {
            ClientLog.log("CP.addToQuickList");
            // The size before adding is kept so that only new entries are remapped, and the list
            // is saved only if it grew.
            final int oldSize = criteriaQuickList.getRowCount();
            final Map<Criterion, Criterion> replacementMap = new HashMap<>();
            final int[] selectedRows = criteriaTable.getSelectedRows();
            for (int row = 0; row < selectedRows.length; ++row)
            {
                // Each selected row is copied, and each original is mapped to its copy for the
                // remapping pass.
                final Criterion copied = new Criterion();
                final Criterion original = model.resultsModel.getCondition(selectedRows[row]);
                copied.copyFrom(original);
                replacementMap.put(model.resultsModel.getCondition(selectedRows[row]), copied);
                criteriaQuickList.addItem(copied);
            }
            // Iterate through all new QuickList Criterion, changing references to other Criterion
            // if the other Criterion is contained within QuickList
            for (int i = oldSize; i < criteriaQuickList.getRowCount(); ++i)
            {
                remapReferences(replacementMap, criteriaQuickList.getItem(i));
            }
            
            // Notify listeners when entries were added
            if (oldSize < criteriaQuickList.getRowCount()) criteriaQuickList.save();
            return;
        }
        else if (openQuickListMenuItem == e.getSource() || openQuickListButton == e.getSource())
        {
            QuickListDialog.Options config = new QuickListDialog.Options();

            config.owner = MainMenu.getMainFrame();
            config.parent = this;
            config.model = criteriaQuickList;
            config.title = "Pass/Fail Criteria QuickList";

            // Record how many rows the QuickList had before opening the dialog
            final int oldSize = criteriaQuickList.getRowCount();

            // Copies the selected QuickList entries into the results model
            final QuickListDialog.SelectHandler quickListListener =
                    new QuickListDialog.SelectHandler()
                    {
                        @Override
                        public boolean onSelect(final int[] selectedRows)
                        {
                            // The return value tells the dialog whether the 300-row limit cut the
                            // copy short.
                            boolean sizeLimited = false;
                            if (selectedRows != null && selectedRows.length > 0)
                            {
                                ClientLog.log("CP.fromQuickList");
                                // Row count of the results model before copying, which is separate
                                // from the QuickList size in the outer scope.
                                final int oldSize = model.resultsModel.getRowCount();

                                // Iterate selected QuickList entries, adding a copy of each to the results model,
                                // until the 300 row limit is reached.
                                final Map<Criterion, Criterion> replacementMap = new HashMap<>();
                                for (int i = 0; i < selectedRows.length; ++i)
                                {
                                    // The limit is checked before each copy: with 298 rows and 5
                                    // entries selected, two are added, the loop stops, and true is
                                    // returned.
                                    if (model.resultsModel.getRowCount() >= 300)
                                    {
                                        sizeLimited = true;
                                        break;
                                    }
                                    final Criterion copied = new Criterion();
                                    Criterion original = criteriaQuickList.getItem(selectedRows[i]);
                                    copied.copyFrom(original);
                                    // Each copy starts with no failures, an NA status and an index
                                    // at the end of the model.
                                    copied.failureCount = 0;
                                    copied.setStatus(Criterion.Status.NA);
                                    copied.index = model.resultsModel.getRowCount(); // Set row to end of model
                                    replacementMap.put(criteriaQuickList.getItem(selectedRows[i]), copied);
                                    // Copies go straight into the data vector rather than through
                                    // addCondition, so the model is marked modified here by hand.
                                    model.resultsModel.getDataVector().add(copied);
                                    model.resultsModel.setModified(true);
                                }
                                // Iterate through all new Criterion, changing references to other Criterion
                                // if the other Criterion was copied as well
                                for (int i = oldSize; i < model.resultsModel.getRowCount(); ++i)
                                {
                                    final Criterion criterion = model.resultsModel.getCondition(i);
                                    criterion.index = i;
                                    remapReferences(replacementMap, criterion);
                                    model.resultsModel.resolveReferences(criterion);
                                }
                                // refresh registers the new conditions with the context before the
                                // table is redrawn and scrolled to the last row.
                                refresh();
                                model.resultsModel.fireTableDataChanged();
                                updateEnabled();
                                int lastRow = model.resultsModel.getRowCount() -1;
                                criteriaTable.scrollRectToVisible(criteriaTable.getCellRect(lastRow, lastRow, true));
                            }
                            return sizeLimited;
                        }
                    };

            QuickListDialog.show(config, quickListListener);

            // Notify listeners if the QuickList size changed while the dialog was open
            if (oldSize != criteriaQuickList.getRowCount()) criteriaQuickList.save();
                
            return;
        }
        else if (trapStatusCombo == e.getSource())
        {
            // A trap combo change only needs updateEnabled, to update the severity and category
            // controls.
            this.updateEnabled();
            return;
        }
        else if (this == e.getSource())
        {
            try
            {
                // The event's modifiers carry the row, its command the new status and its id the serial number
                final Criterion criterion = this.model.resultsModel.getCondition(e.getModifiers());
                criterion.setStatus(Criterion.Status.ValueOf(e.getActionCommand()));
                // Only columns 2 and 3 of that row are redrawn, not the whole table.
                criterion.failureCount = e.getID();
                this.model.resultsModel.fireTableCellUpdated(e.getModifiers(), 2);
                this.model.resultsModel.fireTableCellUpdated(e.getModifiers(), 3);
                this.criteriaTable.invalidate();
                // The new status is folded into the existing pfStatus with and, without walking
                // the other rows.
                this.model.pfStatus = criterion.getStatus().and(this.model.pfStatus);
            }
            catch (RuntimeException err)
            {
                // A bad row index or status name is only printed; steps already done before the
                // failure are not undone.
                err.printStackTrace();
            }            
        }
    }
    
    
    /**
     * Replace references to other criteria with their copies, so that a copied criterion referencing criteria that
     * were copied along with it references the new copies instead of the originals.
     * 
     * @param replacementMap mapping from original criteria to their copies
     * @param criteriaModel the copied criterion whose references are updated
     */
    static void remapReferences(final Map<Criterion, Criterion> replacementMap, final Criterion criteriaModel)
    {
        Criterion mappedReference;
        // Each of the four links is replaced only when it is a key in the map: with B mapped to
        // B', a start of B becomes B', while a link to an unmapped criterion stays as it is.
        if ((mappedReference = replacementMap.get(criteriaModel.start)) != null)
        {
            criteriaModel.start = mappedReference;
        }
        if ((mappedReference = replacementMap.get(criteriaModel.stop)) != null)
        {
            criteriaModel.stop = mappedReference;
        }
        if ((mappedReference = replacementMap.get(criteriaModel.expire)) != null)
        {
            criteriaModel.expire = mappedReference;
        }
        if ((mappedReference = replacementMap.get(criteriaModel.reset)) != null)
        {
            criteriaModel.reset = mappedReference;
        }
    }

}
