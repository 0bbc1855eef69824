/*
 * Shows every available measurement as a row with a "Show" checkbox, lets the user check, uncheck
 * or flip rows, and turns the result back into a MeasurementFilter. The panel builds its inner
 * table model from the measurement map and the filter passed in, so the starting checkbox states
 * come from that filter. The toolbar buttons and the checkbox editor change only the model's
 * selected list. getSelection reads that list and encodes the smaller of the checked or unchecked
 * key sets. setControlsEnabled greys out the whole panel or restores it, and refills an empty
 * selection on enable.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.product.coast.comm.xml.data.session.MeasurementFilter;
import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

/** JPanel for selecting among available data elements **/
final class MeasurementFilterPanel extends JPanel
{
    private final javax.swing.JToolBar toolBar = new javax.swing.JToolBar();
    private final JButton toggleAllButton = new JButton("Toggle All");
    private final JButton selectAllButton = new JButton("Select All");
    private final JButton deselectAllButton = new JButton("Deselect All");
    private final BorderLayout layout = new BorderLayout();
    private JScrollPane scrollPane = new JScrollPane();
    private final JPanel spacerPanel = new JPanel();
    private Border indentBorder = BorderFactory.createEmptyBorder(0, 20, 0, 0);
    private final MeasurementTableModel model;
    private final JTable table;
    private final MeasurementFilter selection;

    /**
     * The selection field must be assigned before the model is built, because the inner model's
     * constructor reads selection.listedKeys and selection.showListed; swapping the two lines
     * would make it read a null field.
     */
    MeasurementFilterPanel(TreeMap<String, ScriptMeasurement> measurementsIn, MeasurementFilter selectionIn) {
        selection = selectionIn;
        model = new MeasurementTableModel(measurementsIn);
        table = new JTable(model);
        
        // Column 0 holds only the checkbox, so its width is capped to leave the rest to the
        // measurement names.
        table.getColumnModel().getColumn(0).setMaxWidth(55);
        table.getColumnModel().getColumn(0).setPreferredWidth(45);
        
        try {
        	// Initialize 
        	jbInit();
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    
    /**
     * A disabled toggle button is taken to mean the panel was disabled before, so only a real
     * switch from off to on checks for an empty selection. If no row is checked at that point,
     * every row is checked, so the re-enabled filter never starts out hiding everything.
     */
    final void setControlsEnabled(boolean enable) {
		if (enable && !toggleAllButton.isEnabled()) {
			boolean hasNone = true;
			for (int i = 0; i < model.getRowCount(); i++) {
				if (model.selected.get(i)) {
					hasNone = false;
					break;
				}
			}
			if (hasNone) {
				model.setAllSelected(true);
			}
		}
		
		deselectAllButton.setEnabled(enable);
		selectAllButton.setEnabled(enable);
		toggleAllButton.setEnabled(enable);
		table.setEnabled(enable);
		if (enable) {
			table.setBackground(Color.WHITE);
			table.setForeground(Color.BLACK);
			table.getTableHeader().setForeground(Color.BLACK);
		} else {
			// Taking the viewport's background makes the disabled table blend into the scroll
			// pane, and clearing the row highlight leaves no selected row showing while it cannot
			// be edited.
			table.setBackground(scrollPane.getViewport().getBackground());
			table.setForeground(Color.lightGray);
			table.getTableHeader().setForeground(Color.lightGray);
			table.getSelectionModel().clearSelection();
		}
    }
    
    final MeasurementFilter getSelection() {
        return model.getSelection();
    }

    private void jbInit() throws Exception {
        this.setPreferredSize(new Dimension(468, 480));
        this.setLayout(layout);
        toolBar.setFloatable(false);
        
        deselectAllButton.setMargin(new Insets(2, 5, 2, 5));
        selectAllButton.setMargin(new Insets(2, 5, 2, 5));
        toggleAllButton.setMargin(new Insets(2, 5, 2, 5));
        deselectAllButton.setToolTipText("Click to hide all measurements on this tab");
        selectAllButton.setToolTipText("Click to show all measurements on this tab");
        toggleAllButton.setToolTipText("Click to flip your selections on this tab");

        this.add(scrollPane, BorderLayout.CENTER);        
        this.add(toolBar, BorderLayout.NORTH);  
        this.add(spacerPanel, BorderLayout.WEST);
        spacerPanel.setPreferredSize(new Dimension(15, 0));
        toolBar.setBorder(indentBorder);
        
        toggleAllButton.setBounds(0, 5, 125, 20);
        selectAllButton.setBounds(130, 5, 125, 20);
        deselectAllButton.setBounds(260, 5, 150, 20);
        
        toolBar.setPreferredSize(new Dimension(0, 30));
        toolBar.add(toggleAllButton);
        toolBar.add(selectAllButton);
        toolBar.add(deselectAllButton);
                     
        scrollPane.getViewport().add(table);
                
        // Rows are flipped in place and the table is told to repaint once after the loop rather
        // than once per row.
        toggleAllButton.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent e) {
            // Flip each row's selection individually
            for (int i = 0; i < model.selected.size(); i++) {
                model.selected.set(i, !model.selected.get(i));
            }
            model.fireTableDataChanged();
        }});
        
        selectAllButton.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent e) {
            model.setAllSelected(true);
        }});
        
        deselectAllButton.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent e) {
            model.setAllSelected(false);
        }});
        
        deselectAllButton.setFont(new java.awt.Font("Dialog", 1, 12));
        selectAllButton.setFont(new java.awt.Font("Dialog", 1, 12));
        toggleAllButton.setFont(new java.awt.Font("Dialog", 1, 12));
        this.setName("FilterTab");
        this.setSize(650, 450);
    }
    
    final class MeasurementTableModel extends AbstractTableModel
    {
        /**
         * Fixed at construction, and getSelection loops up to this count rather than the live list
         * size.
         */
        final int rowCount;
        /**
         * selected, measurements and keys are parallel lists: index i in each one describes the
         * same row.
         */
        final ArrayList<Boolean> selected = new ArrayList<Boolean>();
        private ArrayList<ScriptMeasurement> measurements = new ArrayList<ScriptMeasurement>();
        final ArrayList<String> keys = new ArrayList<String>();
        
        /**
         * Rows follow the TreeMap's sorted key order. A key that is not listed in the filter gets
         * the default !showListed, and a listed key gets the opposite. For example, with
         * showListed false, listedKeys {b} and measurements a, b, c, rows a and c start checked
         * and b starts unchecked.
         */
        MeasurementTableModel(TreeMap<String, ScriptMeasurement> measurementsIn) {
            Set<String> selectionTree = selection.listedKeys;
            final boolean allValue = !selection.showListed;
            Set<Map.Entry<String, ScriptMeasurement>> entries = measurementsIn.entrySet();
            for (Map.Entry<String, ScriptMeasurement> e : entries) {
                Boolean selectValue = allValue;
                if (selectionTree.contains(e.getKey())) {
                    selectValue = !selectValue;
                }
                selected.add(selectValue);
                measurements.add(e.getValue());
                keys.add(e.getKey());
            }
            fireTableRowsInserted(0, selected.size()); 
            rowCount = selected.size();
        }
        
        public String getColumnName(int column) {
            if (column == 0) {
                return "Show";
            }
            return "Measurement";
        }
        
        public boolean isCellEditable(int row, int column) { 
            if (column == 0) {
                return true;
            }
            return false;
        }
        
        public int getRowCount() {
            return selected.size();
        }
        
        public int getColumnCount() {
            return 2;
        }
        
        final void setAllSelected(boolean set) {
            for (int i = 0; i < selected.size(); i++) {
                selected.set(i, set);
            }
            fireTableDataChanged();
        }
        
        public Object getValueAt(int row, int column) 
        {
            if (column == 0) {
                return selected.get(row);
            } else  if (column == 1) {
                return measurements.get(row).name;
            }
            return null;
        }
        
        /**
         * Only checkbox edits with a Boolean value are stored, and an out-of-range row is ignored
         * rather than throwing.
         */
        public void setValueAt(Object value, int row, int column) {
            if (column == 0 && value instanceof Boolean) {
                if (row < selected.size()) {
                    selected.set(row, (Boolean) value);
                    fireTableCellUpdated(row, column);
                }
            }
        }
        
        /**
         * Reporting Boolean for column 0 makes JTable draw and edit that column as a checkbox.
         */
        public Class<?> getColumnClass(int columnIndex) {
            return columnIndex == 0 ? Boolean.class : String.class;
        }
        
        /**
         * Each row's key goes into the checked or the unchecked set, and only the smaller set is
         * stored, paired with a flag that tells which one it is. With 10 rows and 3 checked,
         * setFalse has 7 and setTrue has 3, so the 3 checked keys are passed with true. A 5/5 tie
         * goes to the else branch, so the unchecked keys are passed with false.
         */
        private final MeasurementFilter getSelection() {
            HashSet<String> setTrue = new HashSet<String>();
            HashSet<String> setFalse = new HashSet<String>();
            for (int i = 0; i < rowCount; i++) {
                boolean sel = selected.get(i);
                if (sel) {
                    setTrue.add(keys.get(i));
                } else {
                    setFalse.add(keys.get(i));
                }
            }
            // Store whichever set is smaller
            if (setFalse.size() > setTrue.size()) {
                return new MeasurementFilter(true, setTrue);
            } else {
                return new MeasurementFilter(false, setFalse);
            }
        }
    }
}
