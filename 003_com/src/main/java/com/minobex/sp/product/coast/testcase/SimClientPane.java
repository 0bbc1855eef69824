/*
 * A Swing panel for editing an ordered list of SIM slots for a UE. The slots are chosen from the
 * SIM arrays that the services factory reports. The chosen rows live in simModel and show in a
 * compact table. The rows not yet chosen that pass the filter fields live in availableModel and
 * show in a full-column table inside the "Add SIM(s)" modal dialog. set loads rows from a
 * name/value map keyed by Attr, and validate writes the rows back as a count plus one P_SimClient
 * per index. The static Validate and GenerateReport methods check and report that same map without
 * needing a pane. Every filter edit calls refreshAvailableSims, which rebuilds the available list
 * from scratch.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.Icons;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.xml.system.SimInfo;
import com.minobex.sp.product.coast.comm.xml.system.SimSlotInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The pane is its own ActionListener for the toolbar buttons, the SUPI controls and the PLMN clear
 * button, and actionPerformed dispatches on the event source.
 */
public class SimClientPane extends JPanel implements ModelWidgetInterface, ActionListener
{
    
	/**
	 * Columns of the chosen-SIM table (simModel is built with compact true); column 0 shows a
	 * generated "Client #n" label rather than a field of the row.
	 */
	private static final String compactColumnNames[] = {"#", "SIM Array IP", "SIM Array Port", "SIM Slot", "IMSI", "iccid"};

    /**
     * Columns of the available table; indexes 0 to 8 match the non-compact switch in getValueAt
     * and the preferred widths set in the constructor.
     */
    private static final String fullColumnNames[] = {"SIM Array Name", "SIM Array IP", "SIM Array Port", "SIM Slot", "IMSI", "MCC", "MNC", "iccid", "Has SUPI"};
    
    private final TasServices tasServices;    
    private final Attr attr;
    /**
     * Upper bound on chosen rows: the add button is disabled once the row count reaches it, and
     * validate rejects a count above it.
     */
    final int maxSims;        
    /**
     * SIM arrays fetched once at construction, or an empty list when the factory returns null;
     * refreshAvailableSims and set both search this list, and no shown code reloads it.
     */
    private final ArrayList<SimInfo> sims;
    
    private JToolBar toolBar = new JToolBar();
    private final JButton addButton = new JButton();
    private final JButton removeButton = new JButton();
    private final JButton moveUpButton = new JButton();
    private final JButton moveDownButton = new JButton();
    
    private final JScrollPane simScrollPane = new JScrollPane();
    private final SimClientTableModel simModel = new SimClientTableModel(true);
    final JTable simTable = new JTable();
    
    private final JPanel mainPanel = new JPanel();
    private final JPanel filterPanel = new JPanel();
    private final JLabel arrayNameLabel = new JLabel("SIM Array Name");
    private final RegExTextField arrayNameField = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]");
    private final JLabel arrayIpLabel = new JLabel("SIM Array IP");
    private final RegExTextField arrayIpField = new RegExTextField("[0-9a-fA-F:.]");
    private final JCheckBox supiCheckBox = new JCheckBox("Has SUPI");
    private final JRadioButton supiTrueButton = new JRadioButton("True");
    private final JRadioButton supiFalseButton = new JRadioButton("False");
    private final ButtonGroup supiButtonGroup = new ButtonGroup();
    private final JPanel plmnPanel = new JPanel();
    private final JButton clearPlmnButton = new JButton("Clear");
    private final JLabel plmn1Label = new JLabel("PLMN 1:");
    private final JLabel plmn1MccLabel = new JLabel("MCC");
    private final JLabel plmn1MncLabel1 = new JLabel("MNC");
    private final JLabel plmn1MncLabel2 = new JLabel("MNC");
    private final JLabel plmn1MncLabel3 = new JLabel("MNC");
    private final RegExTextField plmn1MccField = new RegExTextField("[0-9]", 3);
    private final RegExTextField plmn1MncField1 = new RegExTextField("[0-9]", 3);
    private final RegExTextField plmn1MncField2 = new RegExTextField("[0-9]", 3);
    private final RegExTextField plmn1MncField3 = new RegExTextField("[0-9]", 3);
    private final JLabel plmn2Label = new JLabel("PLMN 2:");
    private final JLabel plmn2MccLabel = new JLabel("MCC");
    private final JLabel plmn2MncLabel1 = new JLabel("MNC");
    private final JLabel plmn2MncLabel2 = new JLabel("MNC");
    private final JLabel plmn2MncLabel3 = new JLabel("MNC");
    private final RegExTextField plmn2MccField = new RegExTextField("[0-9]", 3);
    private final RegExTextField plmn2MncField1 = new RegExTextField("[0-9]", 3);
    private final RegExTextField plmn2MncField2 = new RegExTextField("[0-9]", 3);
    private final RegExTextField plmn2MncField3 = new RegExTextField("[0-9]", 3);
    private final JLabel plmn3Label = new JLabel("PLMN 3:");
    private final JLabel plmn3MccLabel = new JLabel("MCC");
    private final JLabel plmn3MncLabel1 = new JLabel("MNC");
    private final JLabel plmn3MncLabel2 = new JLabel("MNC");
    private final JLabel plmn3MncLabel3 = new JLabel("MNC");
    private final RegExTextField plmn3MccField = new RegExTextField("[0-9]", 3);
    private final RegExTextField plmn3MncField1 = new RegExTextField("[0-9]", 3);
    private final RegExTextField plmn3MncField2 = new RegExTextField("[0-9]", 3);
    private final RegExTextField plmn3MncField3 = new RegExTextField("[0-9]", 3);
    private final JScrollPane availableScrollPane = new JScrollPane();
    /**
     * Rebuilt on each refreshAvailableSims call; holds only slots that are not yet chosen and that
     * match the filter.
     */
    private final SimClientTableModel availableModel = new SimClientTableModel(false);
    /**
     * This table has a row sorter, so its selected view indexes must be converted to model indexes
     * before reading rows from availableModel.
     */
    final JTable availableTable = new JTable();
    
    /**
     * Stores the enabled flag first, because enableFields reads isEnabled() when it derives every
     * control's state.
     */
    public final void setWidgetEnabled(boolean enable)
    {
        super.setEnabled(enable);
        enableFields();
        simModel.fireTableDataChanged();
    }
    
    /**
     * Recomputes each control's enabled state from the pane flag, the row count, the current
     * selection and the SUPI check box; it is called after every action that changes rows or
     * selection.
     */
    public void enableFields()
    {
        boolean enabled = isEnabled();
        simTable.setEnabled(isEnabled());
        // A disabled table drops its selection, so no stale highlight remains while editing is
        // off.
        if (!simTable.isEnabled())
        {
            simTable.clearSelection();
        }
        simScrollPane.setEnabled(enabled);
        // Example: with maxSims 4 and four rows already chosen, Add is disabled even though the
        // pane is enabled.
        addButton.setEnabled(enabled && simTable.getRowCount() < maxSims);
        removeButton.setEnabled(enabled && simTable.getSelectedRowCount() > 0);
        // getSelectedRow gives the lowest selected index, or -1 when nothing is selected, so a
        // selection that starts at row 0 cannot move up.
        moveUpButton.setEnabled(enabled && simTable.getSelectedRow() > 0);
        // getSelectedRows is in ascending order, so its last entry is the lowest-placed selected
        // row. Example: with 5 rows, selection {1,3} enables the button (3 < 4), while {4} does
        // not.
        moveDownButton.setEnabled(enabled && 
        		simTable.getSelectedRows() != null && simTable.getSelectedRows().length > 0 &&
        		simTable.getSelectedRows()[simTable.getSelectedRows().length - 1] >= 0 &&
        		simTable.getSelectedRows()[simTable.getSelectedRows().length - 1] < (simModel.rows.size() - 1));
        // The SUPI radios only take part in filtering when the check box is on.
        supiTrueButton.setEnabled(supiCheckBox.isSelected());
        supiFalseButton.setEnabled(supiCheckBox.isSelected());
        // Turning the check on with neither radio chosen defaults to True, so matchesFilter always
        // sees a definite choice.
        if (supiCheckBox.isSelected() && !supiTrueButton.isSelected() && !supiFalseButton.isSelected())
        {
        	supiTrueButton.setSelected(true);
        }
    }
    
    /**
     * Linear membership test by equals; a null v returns false, and l must be non-null whenever v
     * is non-null.
     */
    public static final boolean ValueInList(String v, ArrayList<String> l)
    {
        if (v != null)
        {
            for (String b : l)
            {
                if (v.equals(b)) return true;
            }
        }
        return false;
    }
    
    /**
     * Checks a stored map without a pane: it appends one message per problem to psb and returns
     * true if any entry is an error. A count that GetLong cannot read is treated as a note rather
     * than an error: it is reset to 0 and written back into the map.
     */
    public static boolean Validate(Map vnMap, String pfx, StringBuffer psb, Attr attr, int maxSims)
    {
        boolean error = false;
        Long cnt = DataUtil.GetLong(vnMap.get(attr.vnCnt));
        if (cnt == null)
        {
            // cnt is null at this point, so the message reads "...=null->0".
            psb.append(pfx + "UE SIM Count [" + attr.vnCnt + "=" + cnt + "->0" + "] set to default value");
            cnt = 0L;
            vnMap.put(attr.vnCnt, String.valueOf(cnt));
        }
        // Make sure the sim count is within limits
        else if (cnt > maxSims)
        {
            psb.append(pfx + "UE SIM Count [" + attr.vnCnt + "=" + cnt + "] exceeds licensed max (" + maxSims + ")");
            error = true;
        }
        ArrayList<String> asl = new ArrayList<>();
        for (int n = 0; n < cnt; ++n)
        {
            // Entries are read by key prefix plus index, for example "UeSim_0" with the default
            // Attr.
            P_SimClient sc = DataUtil.GetP_SimClient(vnMap.get(attr.vnSimPrefix + n));
            boolean found = false;
            boolean duplicate = false;
            if (sc != null)
            {
                // An entry with vtaDetails is checked field by field (ip, port, slot and imsi at
                // indexes 0 to 3), stopping at the first bad field. Otherwise the entry is looked
                // up by array name and slot in the services' SIM list.
                if (sc.vtaDetails != null)
                {
                	// A non-null result from IpAddressUtil.Validate is treated as an invalid
                	// address.
                	if (null != IpAddressUtil.Validate(sc.vtaDetails[0]))
                	{
                		psb.append(pfx + "SIM [" + attr.vnSimPrefix + n + "].ip is invalid");
                		error = true;
                	}
                	else if (null == DataUtil.GetLong(sc.vtaDetails[1]))
                	{
                		psb.append(pfx + "SIM [" + attr.vnSimPrefix + n + "].port is invalid");
                		error = true;
                	}
                	else if (null == DataUtil.GetLong(sc.vtaDetails[2]))
                	{
                		psb.append(pfx + "SIM [" + attr.vnSimPrefix + n + "].slot is invalid");
                		error = true;
                	}
                	else if (sc.vtaDetails[3] == null || sc.vtaDetails[3].isEmpty())
                	{
                		psb.append(pfx + "SIM [" + attr.vnSimPrefix + n + "].imsi is invalid");
                		error = true;
                	}
                    // found is set even when a field failed above, so the generic "is invalid"
                    // message is not added on top of the specific one; this branch does no
                    // duplicate check.
                    found = true;
                }
                else
                {
                	SimInfo si = TasServicesFactory.Instance().getSim(sc.arrayName);
                	SimSlotInfo slotInfo = null;
                	if (si != null)
                	{
                		if ((slotInfo = si.find(sc.slot)) != null)
                		{
            				found = true;
                    		// Duplicate key joins the array name and slot with a dash, so "A1"
                    		// with slot "3" gives "A1-3"; a second entry with the same key is
                    		// reported as a duplicate.
                    		String arraySimSlot = sc.arrayName + "-" + sc.slot;
                    		if (ValueInList(arraySimSlot, asl)) duplicate = true; else asl.add(arraySimSlot);
                		}
                	}
                }
            }
            // Covers an entry missing from the map, an unknown array, and a slot the array does
            // not report.
            if (sc == null || !found)
            {
                psb.append(pfx + "SIM [" + attr.vnSimPrefix + n + "] is invalid");
                error = true;
            }
            else if (duplicate)
            {
                psb.append(pfx + "SIM [" + attr.vnSimPrefix + n + "] is invalid (duplicate)");
                error = true;
            }
        }
        return error;
    }
    
    /**
     * Adds the count when it parses, then every UeSim_n entry present for n below maxSims rather
     * than below the count, so a leftover entry past the count still appears in the report.
     */
    public static void GenerateReport(Map vnMap, ArrayList<NVPair> rpt, Attr attr, int maxSims)
    {
        Long cnt = DataUtil.GetLong(vnMap.get(attr.vnCnt));
        if (cnt != null)
        {
            rpt.add(new NVPair("UE SIM Count [" + attr.vnCnt + "]", String.valueOf(cnt)));
        }
        for (int n = 0; n < maxSims; ++n)
        {
            Object sv = vnMap.get(attr.vnSimPrefix + n);
            if (sv != null)
            {
                rpt.add(new NVPair("UE SIM #" + n + " [" + attr.vnSimPrefix + n + "]", sv));
            }
        }
    }
    
    public void actionPerformed(ActionEvent ae)
    {
    	Object source = ae.getSource();
    	if (source == addButton)
    	{
    		// Returns true when at least one slot is unchosen, even if the filter hides all of
    		// them, so the dialog can open with an empty table.
    		if (refreshAvailableSims())
    		{
    			final JPanel panel = mainPanel;

    			// F1 and Ctrl+F1 inside the dialog reuse this pane's "openHelp" action so that
    			// help works while the modal dialog has focus; each opening re-puts the same keys,
    			// which overwrites the old bindings rather than adding more.
    			InputMap im = panel.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    			KeyStroke f1key = KeyStroke.getKeyStroke("F1");
    			KeyStroke ctrlf1key = KeyStroke.getKeyStroke("control F1");
    			im.put(f1key, "openHelp");
    			im.put(ctrlf1key, "openHelp");
    			panel.getActionMap().put("openHelp", getActionMap().get("openHelp"));

    			// With custom options, pane.getValue() returns the chosen option string, so
    			// closing the window any other way leaves it different from "Add".
    			JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, new String[] { "Add", "Cancel" });
    			JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(this), "Add SIM(s)");
    			dialog.setContentPane(pane);
    			dialog.setModal(true);
    			// The dialog is modal, so setVisible below blocks until it closes, and the
    			// selection is read only after that.
    			pane.addPropertyChangeListener(new AddSimDialogCloser(this, dialog, pane));
    			dialog.pack();
    			dialog.setLocationRelativeTo(this);
    			dialog.setResizable(true);
    			dialog.setVisible(true);
    			dialog.dispose();
    			boolean add = "Add".equals(pane.getValue());
    			if (add)
    			{
    				// The selected indexes are view positions in a sorted table and are mapped to
    				// model rows one by one; the rows are appended in selection order.
    				int rows[] = availableTable.getSelectedRows();
    				for (int i = 0; i < rows.length; ++i)
    				{
    					simModel.addRow(availableModel.getRow(availableTable.convertRowIndexToModel(rows[i])));
    				}
    			}
    		}
    		else
    		{
    			JOptionPane.showMessageDialog(simTable, "All available SIMs have already been added");
    		}
    		// Refreshes Add and the move buttons for the new row count, whether rows were added or
    		// the dialog was cancelled.
    		enableFields();
    	}
    	else if (source == removeButton)
        {
    		simModel.getRowCount();
            // After deletion the row count has dropped, so enableFields can re-enable Add if the
            // count falls below maxSims.
            TableUtil.DeleteSelectedRows(simTable, simModel);
            enableFields();
        }
    	else if (source == moveUpButton)
        {
            int selectedRows[] = simTable.getSelectedRows(); 
            if (selectedRows.length > 0)
            {
                // Example: selection {2,3} moves up, while {0,1} is ignored because its top row is
                // already first.
                if (selectedRows[0] > 0)
                {
                    // Any active cell edit is ended before rows shift underneath it.
                    TableUtil.CompleteEdits(simTable);
                    // MoveUp returns a per-row moved flag; the same flags then shift the selection
                    // indexes. The selection is restored only after fireTableDataChanged, because
                    // a full data-change event makes JTable clear its selection.
                    boolean moved[] = TableUtil.MoveUp(selectedRows, simModel.rows);
                    simModel.fireTableDataChanged();
                    TableUtil.MoveUp(moved, selectedRows);
                    TableUtil.UpdateSelectedRows(selectedRows, simTable.getSelectionModel());
                    // Scrolls so that the last selected row, at its new position, is visible.
                    simTable.scrollRectToVisible(simTable.getCellRect(selectedRows[selectedRows.length - 1], 0, true));
                }
            }
        }
    	else if (source == moveDownButton)
        {
            int selectedRows[] = simTable.getSelectedRows(); 
            if (selectedRows.length > 0)
            {
                // Example: with 5 rows and the last selected row at 4, 4 + 1 < 5 is false and
                // nothing moves.
                if (selectedRows[selectedRows.length - 1] + 1 < simTable.getRowCount())
                {
                    TableUtil.CompleteEdits(simTable);
                    boolean moved[] = TableUtil.MoveDown(selectedRows, simModel.rows);
                    simModel.fireTableDataChanged();
                    TableUtil.MoveDown(moved, selectedRows);
                    TableUtil.UpdateSelectedRows(selectedRows, simTable.getSelectionModel());
                    simTable.scrollRectToVisible(simTable.getCellRect(selectedRows[selectedRows.length - 1], 0, true));
                }
            }
    	}
    	else if (source == supiCheckBox)
    	{
    		// enableFields runs first so that the radios are enabled and defaulted before the
    		// filter reads them.
    		enableFields();
    		refreshAvailableSims();
    	}
    	else if (source == supiTrueButton)
    	{
    		refreshAvailableSims();
    	}
    	else if (source == supiFalseButton)
    	{
    		refreshAvailableSims();
    	}
    	else if (source == clearPlmnButton)
    	{
    		// Each field is emptied in turn, and the document listener may refresh after each
    		// change; the final call leaves the list matching the fully cleared filter.
    		plmn1MccField.setText("");
    		plmn1MncField1.setText("");
    		plmn1MncField2.setText("");
    		plmn1MncField3.setText("");
    		plmn2MccField.setText("");
    		plmn2MncField1.setText("");
    		plmn2MncField2.setText("");
    		plmn2MncField3.setText("");
    		plmn3MccField.setText("");
    		plmn3MncField1.setText("");
    		plmn3MncField2.setText("");
    		plmn3MncField3.setText("");
    		
    		refreshAvailableSims();
    	}
    }
    
    /**
     * Linear search of the chosen rows using SimClient.equals over all nine fields, so a slot
     * whose reported IMSI or SUPI flag differs from a chosen row counts as not added.
     */
    private boolean isAdded(SimClient simClient)
    {
    	boolean isAdded = false;
    	int rows = simModel.getRowCount();
		for (int i = 0; i < rows; ++i)
		{
			final SimClient addedSimClient = simModel.getRow(i);
			if (simClient.equals(addedSimClient))
			{
				isAdded = true;
				break;
			}
		}
		
		return isAdded;
    }
    
    /**
     * Array name and IP filters are case-sensitive substring tests, the three PLMN rows are
     * combined with OR, and the SUPI choice is applied last. An empty field places no constraint.
     */
    private boolean matchesFilter(SimClient simClient)
    {
    	boolean doesMatch = true;
    	
	    String arrayNameFilter = arrayNameField.getText();
        String arrayIpFilter = arrayIpField.getText();
        String plmn1MccFilter = plmn1MccField.getText();
        String plmn1Mnc1Filter = plmn1MncField1.getText();
        String plmn1Mnc2Filter = plmn1MncField2.getText();
        String plmn1Mnc3Filter = plmn1MncField3.getText();
		String plmn2MccFilter = plmn2MccField.getText();
        String plmn2Mnc1Filter = plmn2MncField1.getText();
        String plmn2Mnc2Filter = plmn2MncField2.getText();
        String plmn2Mnc3Filter = plmn2MncField3.getText();
		String plmn3MccFilter = plmn3MccField.getText();
        String plmn3Mnc1Filter = plmn3MncField1.getText();
        String plmn3Mnc2Filter = plmn3MncField2.getText();
        String plmn3Mnc3Filter = plmn3MncField3.getText();
        boolean supiCheckBoxSelected = supiCheckBox.isSelected();
        
    	// Example: a name filter of "ab" matches "lab1" but not "AB1".
    	if (arrayNameFilter != null && !arrayNameFilter.isEmpty() &&
    			simClient.array_name.indexOf(arrayNameFilter) == -1)
    	{
    		doesMatch = false;
    	}
    	else if (arrayIpFilter != null && !arrayIpFilter.isEmpty() &&
    			simClient.array_ip.indexOf(arrayIpFilter) == -1)
    	{
    		doesMatch = false;
    	}
    	else if ((plmn1MccFilter != null && !plmn1MccFilter.isEmpty()) ||
    			(plmn2MccFilter != null && !plmn2MccFilter.isEmpty()) ||
    			(plmn3MccFilter != null && !plmn3MccFilter.isEmpty()))
    	{
    		boolean doesPlmnMatch = false;
    		
    		// A row matches on an exact MCC plus either all three MNC fields empty or the slot MNC
    		// equal to any filled one. Example: MCC 310 with MNC1 260 accepts 310/260 but rejects
    		// 310/410, and MCC 310 with no MNC accepts any 310 slot.
    		if (plmn1MccFilter != null && !plmn1MccFilter.isEmpty() && simClient.slot_mcc.equals(plmn1MccFilter))
    		{
    			if ((plmn1Mnc1Filter != null && plmn1Mnc1Filter.isEmpty() &&
    					plmn1Mnc2Filter != null && plmn1Mnc2Filter.isEmpty() &&
    					plmn1Mnc3Filter != null && plmn1Mnc3Filter.isEmpty()) ||
    					(plmn1Mnc1Filter != null && !plmn1Mnc1Filter.isEmpty() && simClient.slot_mnc.equals(plmn1Mnc1Filter)) ||
    					(plmn1Mnc2Filter != null && !plmn1Mnc2Filter.isEmpty() && simClient.slot_mnc.equals(plmn1Mnc2Filter)) ||
    					(plmn1Mnc3Filter != null && !plmn1Mnc3Filter.isEmpty() && simClient.slot_mnc.equals(plmn1Mnc3Filter)))
        		{
        			doesPlmnMatch = true;
        		}
    		}
    		
    		if (plmn2MccFilter != null && !plmn2MccFilter.isEmpty() && simClient.slot_mcc.equals(plmn2MccFilter))
    		{
    			if ((plmn2Mnc1Filter != null && plmn2Mnc1Filter.isEmpty() &&
    					plmn2Mnc2Filter != null && plmn2Mnc2Filter.isEmpty() &&
    					plmn2Mnc3Filter != null && plmn2Mnc3Filter.isEmpty()) ||
    					(plmn2Mnc1Filter != null && !plmn2Mnc1Filter.isEmpty() && simClient.slot_mnc.equals(plmn2Mnc1Filter)) ||
    					(plmn2Mnc2Filter != null && !plmn2Mnc2Filter.isEmpty() && simClient.slot_mnc.equals(plmn2Mnc2Filter)) ||
    					(plmn2Mnc3Filter != null && !plmn2Mnc3Filter.isEmpty() && simClient.slot_mnc.equals(plmn2Mnc3Filter)))
        		{
        			doesPlmnMatch = true;
        		}
    		}
    		
    		if (plmn3MccFilter != null && !plmn3MccFilter.isEmpty() && simClient.slot_mcc.equals(plmn3MccFilter))
    		{
    			if ((plmn3Mnc1Filter != null && plmn3Mnc1Filter.isEmpty() &&
    					plmn3Mnc2Filter != null && plmn3Mnc2Filter.isEmpty() &&
    					plmn3Mnc3Filter != null && plmn3Mnc3Filter.isEmpty()) ||
    					(plmn3Mnc1Filter != null && !plmn3Mnc1Filter.isEmpty() && simClient.slot_mnc.equals(plmn3Mnc1Filter)) ||
    					(plmn3Mnc2Filter != null && !plmn3Mnc2Filter.isEmpty() && simClient.slot_mnc.equals(plmn3Mnc2Filter)) ||
    					(plmn3Mnc3Filter != null && !plmn3Mnc3Filter.isEmpty() && simClient.slot_mnc.equals(plmn3Mnc3Filter)))
        		{
        			doesPlmnMatch = true;
        		}
    		}
    		
    		// If no filled PLMN row matched, the slot is excluded.
    		if (!doesPlmnMatch)
    		{
    			doesMatch = false;
    		}
    	}
    	
    	// Applied only to slots that passed the earlier tests. With True selected, only slots with
    	// has_supi set remain; with False selected, only those without it remain.
    	if (doesMatch && supiCheckBoxSelected)
    	{
    		if ((supiTrueButton.isSelected() && simClient.has_supi) ||
    				(supiFalseButton.isSelected() && !simClient.has_supi))
    		{
    			doesMatch = true;
    		}
    		else
    		{
    			doesMatch = false;
    		}
    	}
    	
    	return doesMatch;
    }
    
    /**
     * Rebuilds availableModel from every slot of every array in sims. It counts unchosen slots
     * before filtering, so the result reports whether anything could be added at all, not whether
     * anything is shown.
     */
    private boolean refreshAvailableSims()
    {
    	boolean readyToAdd = false;
    	
    	// The list is cleared without an event; addRow fires for each row it adds, and the final
    	// fire also covers a refresh that leaves the table empty.
    	availableModel.rows.clear();
    	int availableCount = 0;
		for (int i = 0; i < sims.size(); ++i)
		{
			SimInfo slotSimInfo = sims.get(i);
			
			ArrayList<SimSlotInfo> simSlotInfos = slotSimInfo.getSimSlotInfo();
			for (int slot = 0; slot < simSlotInfos.size(); ++slot)
			{
				SimSlotInfo simSlotInfo = simSlotInfos.get(slot);
		    	// The port is stored as a string, and the fields are built exactly as in set, so
		    	// that SimClient.equals can match the rows that set loaded.
		    	SimClient simClient = new SimClient(slotSimInfo.getName(), slotSimInfo.getIp(), String.valueOf(slotSimInfo.getPort()),
		    			simSlotInfo.pos, simSlotInfo.imsi, simSlotInfo.mcc, simSlotInfo.mnc, simSlotInfo.iccid, simSlotInfo.hasSupi);
		    	if (!isAdded(simClient))
		    	{
		    		++availableCount;
		    		
		    		if (matchesFilter(simClient))
		    		{
		    			availableModel.addRow(simClient);
		    		}
		    	}
			}
		}
		
		availableModel.fireTableDataChanged();
		
		if (availableCount > 0)
		{
			readyToAdd = true;
		}
    	
    	return readyToAdd;
    }
    
    /**
     * Resolves each stored entry by array name, then by slot position, against the services' SIM
     * list, and appends the matching rows to whatever simModel already holds. An entry whose array
     * or slot is not found is skipped without any message.
     */
    public void set(Map vnMap)
    {
    	Long cnt = DataUtil.GetLong(vnMap.get(attr.vnCnt));
        if (cnt != null)
        {
            for (int n = 0; n < cnt; ++n)
            {
            	P_SimClient sc = DataUtil.GetP_SimClient(vnMap.get(attr.vnSimPrefix + n));
                if (sc != null)
                {
                	String arrayName = sc.arrayName;
                	SimInfo foundSimInfo = null;
                	for (int i = 0; i < sims.size(); ++i)
                	{
                		SimInfo simInfo = sims.get(i);
                		// The first array with a matching name wins.
                		if (simInfo.getName().equals(arrayName))
                		{
                			foundSimInfo = simInfo;
                			break;
                		}
                	}
                	
                	if (foundSimInfo != null)
                	{
                    	ArrayList<SimSlotInfo> simSlotInfos = foundSimInfo.getSimSlotInfo();
                    	for (int i = 0; i < simSlotInfos.size(); ++i)
                    	{
                    		SimSlotInfo simSlotInfo = simSlotInfos.get(i);
                    		if (simSlotInfo.pos.equals(sc.slot))
                    		{
                    			SimClient simClient = new SimClient(foundSimInfo.getName(), foundSimInfo.getIp(), String.valueOf(foundSimInfo.getPort()),
            	            			simSlotInfo.pos, simSlotInfo.imsi, simSlotInfo.mcc, simSlotInfo.mnc, simSlotInfo.iccid, simSlotInfo.hasSupi);
                    			simModel.addRow(simClient);
                    			break;
                    		}
                    	}
                	}
                }
            }
        }
    }
    
    /**
     * Returns null and leaves the map untouched when the pane is disabled. Otherwise it writes the
     * count and one entry per row, then returns a message or null. The map is written even when a
     * duplicate is then reported.
     */
    public String validate(Map vnMap)
    {
        if (!isEnabled()) return null;
        // Complete any un-entered edits in the table
        TableUtil.CompleteEdits(simTable);
        
        int rc = simModel.getRowCount();
        // A row count equal to maxSims passes; only a larger count is rejected.
        if (rc > maxSims)
        {
            return "Too many SIM Clients, must be fewer than " + maxSims;
        }
        boolean duplicate = false;
        ArrayList<String> asl = new ArrayList<String>();
        vnMap.put(attr.vnCnt, String.valueOf(rc));
        for (int r = 0; r < rc; ++r)
        {
            SimClient sc = simModel.getRow(r);
            // Only the array name and slot position are stored; set re-derives the other fields
            // from the live SIM list.
            vnMap.put(attr.vnSimPrefix + r, new P_SimClient(sc.array_name, sc.slot_pos));
            // Same "name-slot" key form as the static Validate uses, so both detect the same
            // duplicates.
            String arraySimSlot = sc.array_name + "-" + sc.slot_pos;
            if (ValueInList(arraySimSlot, asl)) duplicate = true; else asl.add(arraySimSlot);
        }
        if (duplicate)
        {
            return "Duplicate SIM Clients assigned";
        }
        return null;
    }
    
    /**
     * Map key names: the count key and the per-row prefix, which is followed by the row index, as
     * in "UeSim_2".
     */
    public static final class Attr
    {
        public String vnCnt = "UeSimCount";
        public String vnSimPrefix = "UeSim_";
    }
    
    /**
     * Read-only row list shared with the pane, which reads and reorders rows directly in
     * enableFields, the move actions and refreshAvailableSims; compact chooses which column set is
     * exposed.
     */
    class SimClientTableModel extends TableUtil.DeletableRowsTableModel
    {
        private boolean compact = true;
        ArrayList<SimClient> rows = new ArrayList<SimClient>();
        
        public SimClientTableModel(boolean compact)
        {
            super();
            this.compact = compact;
        }
        
        @Override
        public int getRowCount()
        {
            return rows.size();
        }

        @Override
        public int getColumnCount()
        {
        	if (compact)
        	{
        		return compactColumnNames.length;
        	}
        	else
        	{
        		return fullColumnNames.length;
        	}
        }
        
        @Override
        public String getColumnName(int column)
        {
        	if (compact)
        	{
        		return compactColumnNames[column];
        	}
        	else
        	{
        		return fullColumnNames[column];
        	}
        }

        /**
         * Called for deletions made through TableUtil; it removes the rows from the list, then
         * repaints.
         */
        @Override
        public void removeRows(int[] rowIndices)
        {
            TableUtil.DeleteRows(rowIndices, rows);
            fireTableDataChanged();
        }
        
        public void addRow(SimClient row)
        {
        	rows.add(row);
        	fireTableDataChanged();
        }
        
        public SimClient getRow(int rowIndex)
        {
        	return rows.get(rowIndex);
        }

        /**
         * In compact mode, column 0 is derived from the row index, so the client numbers follow
         * the rows when they are moved or removed.
         */
        @Override
        public final Object getValueAt(int rowIndex, int columnIndex)
        {
            SimClient row = rows.get(rowIndex);
            if (compact)
            {
            	switch (columnIndex)
            	{
            	case 0:
            		return "Client #" + rowIndex;
            	case 1:
            		return row.array_ip;
            	case 2:
            		return row.array_port;
            	case 3:
            		return row.slot_pos;
            	case 4:
            		return row.slot_imsi;
            	case 5:
            		return row.slot_iccid;
            	}
            }
            else
            {
            	switch (columnIndex)
            	{
            	case 0:
            		return row.array_name;
            	case 1:
            		return row.array_ip;
            	case 2:
            		return row.array_port;
            	case 3:
            		return row.slot_pos;
            	case 4:
            		return row.slot_imsi;
            	case 5:
            		return row.slot_mcc;
            	case 6:
            		return row.slot_mnc;
            	case 7:
            		return row.slot_iccid;
            	case 8:
            		return row.has_supi;
            	}
            }
            // Returned for any column index outside the switch.
            return "";
        }

        /**
         * Edits are ignored; together with isCellEditable returning false, the tables cannot
         * change rows through cells.
         */
        @Override
        public void setValueAt(Object v, int rowIndex, int columnIndex)
        {
        }
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
        	return false;
        }
        
        /**
         * Every column reports String, so the centered renderer registered for String.class covers
         * all of them; has_supi is a boolean and is shown through toString as "true" or "false".
         */
        @Override
        public Class getColumnClass(int c)
        {
        	return String.class;
        }
    }

    /**
     * One slot of one SIM array, flattened into the array's name, IP and port plus the slot's own
     * fields; the port is kept as a string.
     */
    public static class SimClient
    {
        public String array_name;
        public String array_ip;
        public String array_port;
    	public String slot_pos;
    	public String slot_imsi;
    	public String slot_mcc;
    	public String slot_mnc;
    	public String slot_iccid;
    	public boolean has_supi = false;
    	
    	public SimClient(String array_name, String array_ip, String array_port, String slot_pos, String slot_imsi, String slot_mcc, String slot_mnc, String slot_iccid, boolean has_supi)
    	{
    		this.array_name = array_name;
    		this.array_ip = array_ip;
    		this.array_port = array_port;
    		this.slot_pos = slot_pos;
    		this.slot_imsi = slot_imsi;
    		this.slot_mcc = slot_mcc;
    		this.slot_mnc = slot_mnc;
    		this.slot_iccid = slot_iccid;
    		this.has_supi = has_supi;
    	}
    	
    	/**
    	 * The text form omits the array name and the MCC.
    	 */
    	public String toString()
    	{
    		return String.format("{ \"%s\" %s %s \"%s\" \"%s\" \"%s\" \"%s\" }", array_ip, array_port, slot_pos, slot_imsi, slot_mnc, slot_iccid, has_supi);
    	}
    	
    	/**
    	 * Two slots are equal only when all nine fields match, including IMSI, ICCID and the SUPI
    	 * flag.
    	 */
    	public boolean equals(Object obj)
    	{
    		if (obj instanceof SimClient)
    		{
    			SimClient simClient = (SimClient)obj;
    			if (simClient.array_name.equals(array_name) &&
    					simClient.array_ip.equals(array_ip) &&
    					simClient.array_port.equals(array_port) &&
    					simClient.slot_pos.equals(slot_pos) &&
    					simClient.slot_imsi.equals(slot_imsi) &&
    					simClient.slot_mcc.equals(slot_mcc) &&
    					simClient.slot_mnc.equals(slot_mnc) &&
    					simClient.slot_iccid.equals(slot_iccid) &&
    					simClient.has_supi == has_supi)
    			{
    				return true;
    			}
    		}
    		
    		return false;
    	}
    }
    
    /**
     * Fetches the SIM list, sets up both tables, and builds the toolbar and chosen-SIM table in
     * this pane. The filter and available table are placed in mainPanel, which only appears inside
     * the add dialog.
     */
    public SimClientPane(Attr attr, int maxSims)
    {
    	tasServices = TasServicesFactory.Instance();
        this.attr = attr;
        this.maxSims = maxSims;
        if (tasServices != null)
        {
        	sims = tasServices.getSims();
        }
        else
        {
        	sims = new ArrayList<SimInfo>();
        }
        simTable.setModel(simModel);
        simTable.getTableHeader().setReorderingAllowed(false);
        simTable.getTableHeader().setResizingAllowed(false);
        simTable.setRowHeight(18); 
        // Widths for compact columns 0, 2, 3 and 5 (#, port, slot and iccid).
        simTable.getColumnModel().getColumn(0).setPreferredWidth(30);
        simTable.getColumnModel().getColumn(2).setPreferredWidth(50);
        simTable.getColumnModel().getColumn(3).setPreferredWidth(30);
        simTable.getColumnModel().getColumn(5).setPreferredWidth(110);
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment( SwingConstants.CENTER );
        // This one centering renderer instance is installed for String.class in both tables.
        simTable.setDefaultRenderer(String.class, centerRenderer);
        // Any selection change re-derives the enabled state of the remove and move buttons.
        simTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                enableFields();
            }
        });
        
        availableTable.setModel(availableModel);
        availableTable.getTableHeader().setReorderingAllowed(false);
        availableTable.getTableHeader().setResizingAllowed(false);
        availableTable.setRowHeight(18);
        // Only the available table is sortable; the chosen table's order is the saved order and is
        // changed only by the move buttons.
        availableTable.setAutoCreateRowSorter(true);
        availableTable.getColumnModel().getColumn(4).setPreferredWidth(100); // IMSI
        availableTable.getColumnModel().getColumn(2).setPreferredWidth(40); // port
        availableTable.getColumnModel().getColumn(3).setPreferredWidth(20); // slot
        availableTable.getColumnModel().getColumn(5).setPreferredWidth(18); // MCC
        availableTable.getColumnModel().getColumn(6).setPreferredWidth(18); // MNC
        availableTable.getColumnModel().getColumn(7).setPreferredWidth(140); // iccid
        availableTable.getColumnModel().getColumn(8).setPreferredWidth(25); // supi
        availableTable.setDefaultRenderer(String.class, centerRenderer);
        
        // Component initialization.
        try { 
            // With no layout manager, every component needs explicit bounds.
            setLayout(null);
            setPreferredSize(new Dimension(720, 225));
            
            add(toolBar);
            toolBar.setBounds(5, 0, 700, 25);
            toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
            toolBar.setRollover(true);
            toolBar.setFloatable(false);
            toolBar.add(addButton);
            toolBar.add(removeButton);
            toolBar.add(Box.createHorizontalStrut(8));
            toolBar.add(moveUpButton);
            toolBar.add(moveDownButton);
            
            addButton.setIcon(Icons.NEW_ICON_16);
            addButton.setToolTipText(Strings.InBoldHtml("Add SIM(s)"));
            addButton.addActionListener(this);
            removeButton.setIcon(Icons.REMOVE_ICON_16);
            removeButton.setToolTipText(Strings.InBoldHtml("Remove SIM(s)"));
            removeButton.addActionListener(this);
            moveUpButton.setIcon(Icons.UP_ICON_16);
            moveUpButton.setToolTipText(Strings.InBoldHtml("Move Up"));
            moveUpButton.addActionListener(this);
            moveDownButton.setIcon(Icons.DOWN_ICON_16);
            moveDownButton.setToolTipText(Strings.InBoldHtml("Move Down"));
            moveDownButton.addActionListener(this);
            StyleUtil.ApplyIconBtn(addButton, removeButton, moveUpButton, moveDownButton);
            StyleUtil.Apply(simScrollPane);
            simScrollPane.setBounds(5, 25, 700, 200);
            add(simScrollPane);
            simScrollPane.setViewportView(simTable);
            
            // Shared by all fourteen filter text fields, so each insertion or deletion rebuilds
            // the available list at once.
            DocumentListener docListener = new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                	refreshAvailableSims();
                }
                @Override
                public void removeUpdate(DocumentEvent e) {
                	refreshAvailableSims();
                }
                @Override
                public void changedUpdate(DocumentEvent e) {
                	refreshAvailableSims();
                }
            };
            
            filterPanel.setBorder(StyleUtil.CreateTitledBorder("Filter"));
            filterPanel.setLayout(null);
            filterPanel.setPreferredSize(new Dimension(850, 170));
            StyleUtil.Apply(arrayNameLabel);
            filterPanel.add(arrayNameLabel);
            arrayNameLabel.setBounds(10, 20, 125, 20);
            StyleUtil.Apply(arrayNameField);
            filterPanel.add(arrayNameField);
            arrayNameField.setBounds(150, 20, 150, 20);
            arrayNameField.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(arrayIpLabel);
            filterPanel.add(arrayIpLabel);
            arrayIpLabel.setBounds(10, 45, 100, 20);
            StyleUtil.Apply(arrayIpField);
            filterPanel.add(arrayIpField);
            arrayIpField.setBounds(150, 45, 150, 20);
            arrayIpField.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(supiCheckBox);
            filterPanel.add(supiCheckBox);
            supiCheckBox.setBounds(10, 70, 130, 20);
            supiCheckBox.addActionListener(this);
            StyleUtil.Apply(supiTrueButton);
            filterPanel.add(supiTrueButton);
            supiTrueButton.setBounds(150, 70, 50, 20);
            supiTrueButton.addActionListener(this);
            StyleUtil.Apply(supiFalseButton);
            filterPanel.add(supiFalseButton);
            supiFalseButton.setBounds(250, 70, 50, 20);
            supiFalseButton.addActionListener(this);
            // The group makes True and False exclusive; neither starts selected until enableFields
            // defaults to True.
            supiButtonGroup.add(supiTrueButton);
            supiButtonGroup.add(supiFalseButton);
            
            plmnPanel.setLayout(null);
            plmnPanel.setBorder(StyleUtil.CreateTitledBorder("PLMN"));
            // The PLMN box sits inside filterPanel to the right of the name, IP and SUPI controls;
            // its three rows share one listener and one Clear button.
            plmnPanel.setBounds(320, 20, 510, 135);
            StyleUtil.Apply(plmn1Label);
            plmnPanel.add(plmn1Label);
            plmn1Label.setBounds(30, 20, 50, 20);
            StyleUtil.Apply(plmn1MccLabel);
            plmnPanel.add(plmn1MccLabel);
            plmn1MccLabel.setBounds(90, 20, 40, 20);
            StyleUtil.Apply(plmn1MncLabel1);
            plmnPanel.add(plmn1MncLabel1);
            plmn1MncLabel1.setBounds(190, 20, 40, 20);
            StyleUtil.Apply(plmn1MncLabel2);
            plmnPanel.add(plmn1MncLabel2);
            plmn1MncLabel2.setBounds(290, 20, 40, 20);
            StyleUtil.Apply(plmn1MncLabel3);
            plmnPanel.add(plmn1MncLabel3);
            plmn1MncLabel3.setBounds(390, 20, 40, 20);
            StyleUtil.Apply(plmn1MccField);
            plmnPanel.add(plmn1MccField);
            plmn1MccField.setBounds(125, 20, 50, 20);
            plmn1MccField.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(plmn1MncField1);
            plmnPanel.add(plmn1MncField1);
            plmn1MncField1.setBounds(225, 20, 50, 20);
            plmn1MncField1.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(plmn1MncField2);
            plmnPanel.add(plmn1MncField2);
            plmn1MncField2.setBounds(325, 20, 50, 20);
            plmn1MncField2.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(plmn1MncField3);
            plmnPanel.add(plmn1MncField3);
            plmn1MncField3.setBounds(425, 20, 50, 20);
            plmn1MncField3.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(plmn2Label);
            plmnPanel.add(plmn2Label);
            plmn2Label.setBounds(30, 45, 50, 20);
            StyleUtil.Apply(plmn2MccLabel);
            plmnPanel.add(plmn2MccLabel);
            plmn2MccLabel.setBounds(90, 45, 40, 20);
            StyleUtil.Apply(plmn2MncLabel1);
            plmnPanel.add(plmn2MncLabel1);
            plmn2MncLabel1.setBounds(190, 45, 40, 20);
            StyleUtil.Apply(plmn2MncLabel2);
            plmnPanel.add(plmn2MncLabel2);
            plmn2MncLabel2.setBounds(290, 45, 40, 20);
            StyleUtil.Apply(plmn2MncLabel3);
            plmnPanel.add(plmn2MncLabel3);
            plmn2MncLabel3.setBounds(390, 45, 40, 20);
            StyleUtil.Apply(plmn2MccField);
            plmnPanel.add(plmn2MccField);
            plmn2MccField.setBounds(125, 45, 50, 20);
            plmn2MccField.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(plmn2MncField1);
            plmnPanel.add(plmn2MncField1);
            plmn2MncField1.setBounds(225, 45, 50, 20);
            plmn2MncField1.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(plmn2MncField2);
            plmnPanel.add(plmn2MncField2);
            plmn2MncField2.setBounds(325, 45, 50, 20);
            plmn2MncField2.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(plmn2MncField3);
            plmnPanel.add(plmn2MncField3);
            plmn2MncField3.setBounds(425, 45, 50, 20);
            plmn2MncField3.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(plmn3Label);
            plmnPanel.add(plmn3Label);
            plmn3Label.setBounds(30, 70, 50, 20);
            StyleUtil.Apply(plmn3MccLabel);
            plmnPanel.add(plmn3MccLabel);
            plmn3MccLabel.setBounds(90, 70, 40, 20);
            StyleUtil.Apply(plmn3MncLabel1);
            plmnPanel.add(plmn3MncLabel1);
            plmn3MncLabel1.setBounds(190, 70, 40, 20);
            StyleUtil.Apply(plmn3MncLabel2);
            plmnPanel.add(plmn3MncLabel2);
            plmn3MncLabel2.setBounds(290, 70, 40, 20);
            StyleUtil.Apply(plmn3MncLabel3);
            plmnPanel.add(plmn3MncLabel3);
            plmn3MncLabel3.setBounds(390, 70, 40, 20);
            StyleUtil.Apply(plmn3MccField);
            plmnPanel.add(plmn3MccField);
            plmn3MccField.setBounds(125, 70, 50, 20);
            plmn3MccField.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(plmn3MncField1);
            plmnPanel.add(plmn3MncField1);
            plmn3MncField1.setBounds(225, 70, 50, 20);
            plmn3MncField1.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(plmn3MncField2);
            plmnPanel.add(plmn3MncField2);
            plmn3MncField2.setBounds(325, 70, 50, 20);
            plmn3MncField2.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(plmn3MncField3);
            plmnPanel.add(plmn3MncField3);
            plmn3MncField3.setBounds(425, 70, 50, 20);
            plmn3MncField3.getDocument().addDocumentListener(docListener);
            StyleUtil.Apply(clearPlmnButton);
            plmnPanel.add(clearPlmnButton);
            clearPlmnButton.setBounds(225, 100, 50, 20);
            clearPlmnButton.addActionListener(this);
            filterPanel.add(plmnPanel);
            
            // mainPanel is handed to the add dialog's option pane rather than added to this pane,
            // with the filter above and the scrolling available table below.
            mainPanel.setLayout(new BorderLayout());
            mainPanel.setPreferredSize(new Dimension(850, 515));
            mainPanel.add(filterPanel, BorderLayout.NORTH);
            StyleUtil.Apply(availableScrollPane);
            mainPanel.add(availableScrollPane, BorderLayout.CENTER);
            availableScrollPane.setViewportView(availableTable);
            
        } catch (Throwable e) {
            e.printStackTrace();
        }        
    }
}
