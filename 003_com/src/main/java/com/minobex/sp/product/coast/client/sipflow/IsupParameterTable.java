/*
 * Shows an ISUP message as a table with one row per parameter field, plus a grouping row above
 * each parameter that has several fields. ParameterTableModel copies the message's mandatory and
 * optional parameter lists and flattens them into the parallel row lists rowFields and rowParams.
 * The renderer, the editors and the optional-parameter methods all index these lists by table row.
 * Edits are written straight into the field objects, so they change the message the lists came
 * from. Column 1 shows a value or an enumerated choice and column 2 the same value in hex;
 * getCellEditor picks a combo, integer or hex-string editor per row from the field's choices and
 * type.
 */
package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.HexTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** 
 * Allows for editing of the parameters of a ISUP message in a table 
 */
public final class IsupParameterTable extends JTable
{

	// The column names 
    static String[] columnNames = new String[]{"Parameter", "Integer/Hex Value", "Hex Value"};

	private boolean activeState = false;	// true if editable
	
	/**
	 * Single shared model, renderer and combo editor, reused for every row.
	 */
	private final ParameterTableModel model = new ParameterTableModel();
	private final ParameterCellRenderer renderer = new ParameterCellRenderer();
	private final ChoiceCellEditor comboEditor = new ChoiceCellEditor();	
	
	/**
	 * Text editors for the raw hex column, for numeric values and for hex-string values;
	 * getCellEditor updates the tooltips of the last two for each row before returning them.
	 */
	private final HexTextField hexValueField = new HexTextField(256);
    private final DefaultCellEditor hexValueEditor = new TableUtil.TextCellEditor(hexValueField);
	
	private final LongTextField intValueField = new LongTextField(7, false);
    private final DefaultCellEditor intValueEditor = new TableUtil.TextCellEditor(intValueField);
    
    private final HexTextField hexStringField = new HexTextField(256);
    private final DefaultCellEditor hexStringEditor = new TableUtil.TextCellEditor(hexStringField);

	
	IsupParameterTable()
	{
		setModel(model);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(false);
		
		// Keeps the hex column narrow.
		getColumnModel().getColumn(2).setMaxWidth(85);
		
		hexValueField.setValue("0");
		intValueField.setValue(0L);
		hexStringField.setText("0");
		
		hexValueField.setToolTipText(Strings.InBoldHtml("Raw HEX Value"));
		intValueField.setToolTipText(Strings.InBoldHtml("Integer Value Representation"));
		hexStringField.setToolTipText(Strings.InBoldHtml("HEX String Value"));		
	}
	
    @Override
    public final TableCellRenderer getCellRenderer(int row, int column)
    {
		return renderer;
	}
	
    @Override
    public final TableCellEditor getCellEditor(int row, int column)
    {
		// The column 1 editor depends on the field: a combo when it has choices, a hex-string
		// editor for type hexString, otherwise an integer editor. The model never lets grouping
		// rows be edited, so hdr is a field here.
		if (column == 1)
		{
            P_SipFlow.IsupField hdr = model.rowFields.get(row);
			if (hdr != null && hdr.choices.length > 0)
			{
				return comboEditor;
			}
			if ("hexString".equals(hdr.type))
			{
				if (hdr.minLength > 0 && hdr.maxLength > 0)
				{
					hexStringField.setToolTipText(Strings.InBoldHtml("HEX string value between " + hdr.minLength + " and " + hdr.maxLength + " characters"));
				}
				else if (hdr.maxLength > 0)
				{
					hexStringField.setToolTipText(Strings.InBoldHtml("HEX string value between up to  " + hdr.maxLength + " characters"));
				}
				else
				{
					hexStringField.setToolTipText(Strings.InBoldHtml("HEX string value"));
				}
				
				return hexStringEditor;
			}
			else
			{
				// The tooltip's upper bound is 2 to the power of bits, so 8 bits gives a range of
				// 0 to 256.
				int rangeMax = (int) Math.pow(2.0, hdr.bits);
				Strings.SetToolTipRange(intValueField, 0L, rangeMax);
			
				return intValueEditor;
			}
		}
				
		// Every other column, in practice the hex column 2, uses the raw hex editor.
		return hexValueEditor;
	}	
	
    final void setMessage(P_SipFlow.Msg msg)
	{
        // Only the lists are handed on, and the model copies them, so adding or removing
        // parameters in the message later needs another call.
        model.setMessage(msg.mandatory, msg.optional);
	}
	
    final String getValidationError()
	{
		// Commits any cell still being typed first, so the value validated is the one on screen.
		TableUtil.CompleteEdits(this);

		// Stops at the first failing field, selects its row and the hex column, and returns a
		// message naming the parameter and the field. Grouping rows are skipped, and null means
		// every field passed.
		for (int i = 0; i < getRowCount(); i++)
		{
            P_SipFlow.IsupField hdr = model.rowFields.get(i);
            if (hdr != null)
			{
				String error = hdr.validate();
				if (error != null)
				{
					setRowSelectionInterval(i, i);
					setColumnSelectionInterval(2, 2);
					return "Error with parameter '" + model.rowParams.get(i).name + "':" + hdr.name + " " + error;
				}
			}
		}
		return null;
	}

    // Lists the optional parameters not yet enabled, each with its index
    final List<IdNamePair> getDisabledOptionals()
    {
        // The id is the position in optionalParams, not a table row, which is the index
        // enableOptional expects.
        List<IdNamePair> list = new ArrayList<IdNamePair>();
        for (int i = 0; i < model.optionalParams.size(); i++)
        {
            P_SipFlow.IsupParameter ip = model.optionalParams.get(i);
            if (!ip.optionalEnabled)
            {
               list.add(new IdNamePair(i, ip.name));
            }
        }
        return list;
    }
    
    final void enableOptional(int i)
    {
        // i comes from getDisabledOptionals; rebuilding the rows makes the parameter appear in the
        // table.
        model.optionalParams.get(i).optionalEnabled = true;
        model.rebuildRows();
    }
    
	final void setActiveState(boolean active, boolean activeState_enabled)
	{
		this.activeState = active; // active, but may be disabled
		super.setEnabled(activeState_enabled);
	}

    final int findSelectedOptionalRow()
    {
        // Every rebuild clears optionalEnabled on mandatory parameters, so this finds the first
        // selected row that belongs to a shown optional parameter, or -1 when there is none.
        int[] rows = getSelectedRows();
        for (int row : rows)
        {
            P_SipFlow.IsupParameter ip = model.rowParams.get(row);
            if (ip.optionalEnabled) return row;
        }
        return -1;
    }
    
    final void removeSelectedOptionals()
    {
        // Several selected rows of one parameter just clear the same flag, and mandatory rows are
        // left alone. The single rebuild afterwards drops the rows of the removed parameters.
        int[] rows = getSelectedRows();
        for (int row : rows)
        {
            P_SipFlow.IsupParameter ip = model.rowParams.get(row);
            if (ip.optionalEnabled)
                ip.optionalEnabled = false;
        }
        model.rebuildRows();
    }
	
	///////// Table Model /////////

	final class ParameterTableModel extends AbstractTableModel
	{
        /**
         * Copies of the message's lists; the parameter objects themselves are shared with the
         * message.
         */
        final List<P_SipFlow.IsupParameter> mandatoryParams = new ArrayList<P_SipFlow.IsupParameter>();
        final List<P_SipFlow.IsupParameter> optionalParams = new ArrayList<P_SipFlow.IsupParameter>();
        
        /**
         * Parallel lists with one entry per table row: rowFields holds null for a grouping row,
         * and rowParams holds the owning parameter of every row.
         */
        final List<P_SipFlow.IsupField> rowFields = new ArrayList<P_SipFlow.IsupField>();
        final List<P_SipFlow.IsupParameter> rowParams = new ArrayList<P_SipFlow.IsupParameter>();
        /**
         * First row index of each parameter. Hidden optional parameters get an entry too, equal to
         * the start of the next parameter.
         */
        private List<Integer> rowStarts = new ArrayList<Integer>();

        private IsupParameterTable owner;


        ParameterTableModel()
        {
            super();
            this.owner = IsupParameterTable.this;
        }

        final void setMessage(List<P_SipFlow.IsupParameter> mand, List<P_SipFlow.IsupParameter> opt)
        {
            mandatoryParams.clear();
            mandatoryParams.addAll(mand);
            optionalParams.clear();
            optionalParams.addAll(opt);
            rebuildRows();
        }
        
        /**
         * For example, a mandatory parameter with 3 fields gives 4 rows (a grouping row, then one
         * row per field), a single-field parameter gives 1 row, and a disabled optional gives
         * none.
         */
        final void rebuildRows()
        {
            rowFields.clear();
            rowParams.clear();
            rowStarts.clear();

            // List all fields
            for (P_SipFlow.IsupParameter c : mandatoryParams)
            {
                c.optionalEnabled = false; // clear any optional enabled state
                rowStarts.add(rowFields.size());
                if (c.fields.length > 1)
                {
                    rowFields.add(null);
                    rowParams.add(c);
                    for (P_SipFlow.IsupField v : c.fields)
                    {
                        rowFields.add(v);
                        rowParams.add(c);
                    }
                }
                else
                {
                    rowFields.add(c.fields[0]);
                    rowParams.add(c);
                }
            }
            for (P_SipFlow.IsupParameter c : optionalParams)
            {
                rowStarts.add(rowFields.size());
                if (c.optionalEnabled) // only include into the table if in use
                {
                    if (c.fields.length > 1)
                    {
                        rowFields.add(null);
                        rowParams.add(c);
                        for (P_SipFlow.IsupField v : c.fields)
                        {
                            rowFields.add(v);
                            rowParams.add(c);
                        }
                    }
                    else
                    {
                        rowFields.add(c.fields[0]);
                        rowParams.add(c);
                    }
                }
            }
            // Signals a full refresh, since both the row count and what each row holds can change.
            fireTableDataChanged();
        }

        //////// AbstractTableModel Methods ////////////
        public final boolean isCellEditable(int row, int column)
        {
            // Grouping rows and column 0 are never editable; column 1 follows the active state.
            P_SipFlow.IsupField item = rowFields.get(row);
            if (item != null)
            {
                if (column == 2)
                {
                    if (item.choices.length == 0)
                    {
                        return owner.activeState;
                    }
                    else if (item.choices.length > 0 && "user-input".equals(item.choices[item.choices.length - 1]))
                    {
                        for (int i = 0; i < item.values.length - 1; i++)
                        {
                            if (String.valueOf(item.values[i]).equals(item.value)) return false;
                        }
                        return owner.activeState;
                    }
                }
                else if (column == 1) 
                {
                    return owner.activeState;
                }
            }
            return false;
        }

        public final int getRowCount()
        {
            return rowFields.size();
        }

        public final String getColumnName(int column)
        {
            return columnNames[column];
        }

        public final int getColumnCount()
        {
            return columnNames.length;
        }

        public final Object getValueAt(int row, int column)
        {
            P_SipFlow.IsupParameter param = rowParams.get(row);
            P_SipFlow.IsupField field = rowFields.get(row);
            if (field == null)
            {   
                // If first column then use label from parameter otherwise use a blank label
                return (column == 0) ? param.name : "";
            }
            else if (column == 0)
            {
                // Field names are indented under their grouping row; an unnamed field shows the
                // parameter name instead.
                return (field.name == null || field.name.length() == 0 ? param.name : "    " + field.name);
            }
            else if (column == 1)
            {
                if (field.values.length > 0)
                {
                    try
                    {
                        // Maps the numeric value to its choice label, and values above 10 also
                        // show the number: value 16 for choice X shows X/16, while value 3 shows
                        // only X. A value matching no entry shows the user-input label if that is
                        // the last choice, else <Error>, and a value that is not an int shows
                        // Enum.
                        int iValue = Integer.parseInt(field.value);

                        for (int i = 0; i < field.values.length; i++)
                        {
                            if (iValue == field.values[i])
                            {
                                if (field.values[i] > 10)
                                {
                                    return field.choices[i] + "/" + field.values[i];
                                }
                                else
                                {
                                    return field.choices[i];
                                }
                            }
                        }
                        if ("user-input".equals(field.choices[field.choices.length - 1]))
                        {
                            return field.choices[field.choices.length - 1];
                        }
                        else
                        {
                            return "<Error>";
                        }
                    }
                    catch (NumberFormatException nfe)
                    {
                        return "Enum";
                    }
                }
                else
                {
                    return field.value;
                }
            }
            else if (column == 2)
            {
                // Hex column: an empty value shows 0, hex strings show as stored, and numbers are
                // converted, so 255 shows as ff.
                if (field.value.length() == 0)
                {
                    return "0";
                }
                else if ("hexString".equals(field.type))
                {
                    return field.value;
                }
                else
                {
                    // Hex String
                    return Long.toHexString(Long.parseLong(field.value));
                }
            }
            else
            {
                return null;
            }
        }
        
        public final void setValueAt(Object value, int row, int column)
        {
            P_SipFlow.IsupField value_field = rowFields.get(row);
            if (value_field != null)
            {
                if (column == 2)
                {
                    // Hex-string edits are stored upper case. Numeric fields take hex input and
                    // store decimal text, so FF is stored as 255, and both columns stay views of
                    // one value.
                    if ("hexString".equals(value_field.type))
                    {
                        value_field.value = value.toString().toUpperCase();
                    }
                    else
                    {
                        value_field.value = String.valueOf(Integer.parseInt(value.toString(), 16));
                    }
                    // Refreshes the whole row so the other value column shows the change too.
                    fireTableRowsUpdated(row, row);
                }
                else if (column == 1 && value != null)
                {
                    // Column 1 text is stored upper case, as typed or as the number chosen in the
                    // combo.
                    value_field.value = value.toString().toUpperCase();
                    fireTableRowsUpdated(row, row);
                }
            }
        }
    }
    
    final class ParameterCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * Colours and fonts are read from the first default render and then reused for every cell.
         */
        private Color background = null;
        private Color altBackground = null;
        private Color headerBackground = null;
        private Font plainFont = null;
        private Font boldFont = null;
        /**
         * Rows listed here are drawn as if selected.
         */
        private int[] highlightRows;
        private IsupParameterTable owner;


        ParameterCellRenderer()
        {
            super();
            this.owner = IsupParameterTable.this;
        }

        @Override
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            boolean highlighted = false;
            if (highlightRows != null)
            {
                for (int i = 0; i < highlightRows.length; i++)
                {
                    if (highlightRows[i] == row)
                    {
                        highlighted = true;
                        break;
                    }
                }
            }
            if (highlighted) isSelected = true;

            // Save a reference to the table's default background
            if (background == null)
            {
                // Renders once unselected to read the look-and-feel's normal background and font.
                Component comp = super.getTableCellRendererComponent(table, value, false, false, row, column);
                background = comp.getBackground();
                plainFont = comp.getFont();
                float[] rgb = background.getRGBColorComponents(null);
                // Darkens each RGB channel by 0.05 for value cells and by 0.15 for label cells,
                // clamped at 0, so white at 1.0 becomes 0.95 and 0.85.
                altBackground = new Color(Math.max(0F, rgb[0] - 0.05F), Math.max(0F, rgb[1] - 0.05F), Math.max(0F, rgb[2] - 0.05F));
                headerBackground = new Color(Math.max(0F, rgb[0] - 0.15F), Math.max(0F, rgb[1] - 0.15F), Math.max(0F, rgb[2] - 0.15F));

                // get different font style (must be opposite of default)
                if (plainFont.isBold())
                {
                    boldFont = new Font(plainFont.getFontName(), Font.ITALIC, plainFont.getSize());
                }
                else
                {
                    boldFont = new Font(plainFont.getFontName(), Font.BOLD, plainFont.getSize());
                }
            }

            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Set the font and background color of the cell based on row and column
            boolean bold;
            // Bold applies to a grouping row's label and to the label of a single-field parameter;
            // indented field labels stay plain.
            if (column <= 0)
            {

                P_SipFlow.IsupField param;
                param = owner.model.rowFields.get(row);
                bold = (param == null || (column == 0 && owner.model.rowParams.get(row).fields.length < 2));
            }
            else
            {
                bold = false;
            }

            if (bold)
            {
                comp.setFont(boldFont);
            }
            else
            {
                comp.setFont(plainFont);
                // If Header Data Column then column's background is table background
                if (column == 2 && owner.model.rowFields.get(row) != null)
                {
                    comp.setBackground(background);
                    return comp;
                }
                else if (column != 0 && owner.model.rowFields.get(row) != null)
                {
                    // Column 1 of field rows gets the slightly darker background, setting value
                    // cells apart from labels.
                    comp.setBackground(altBackground);
                    return comp;
                }
            }
            // Label Column for Header or Header First Parm row uses header background
            comp.setBackground(headerBackground);

            return comp;
        }
    }
 
	public final class ChoiceCellEditor extends AbstractCellEditor  implements ActionListener, TableCellEditor
	{
		/**
		 * One combo reused for every choice cell and refilled in getTableCellEditorComponent.
		 */
		private JComboBox combo = new JComboBox();
        private P_SipFlow.IsupField field;
		/**
		 * Mouse editing starts only on a double click; non-mouse events start editing at once.
		 */
		private int clickCount = 2;
        private IsupParameterTable owner;


        public ChoiceCellEditor()
        {
            super();
            this.owner = IsupParameterTable.this;

            combo.setEditable(false);
			// A Swing client property that tells the combo's UI it is working as a table cell
			// editor.
			combo.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
			// Choosing an item fires an action event, and actionPerformed then commits the edit at
			// once.
			combo.addActionListener(this);
			combo.setMaximumRowCount(15);
			combo.setFont(StyleUtil.MAIN_FONT);
		}
		
		@Override
        public final Object getCellEditorValue()
		{
			if (field != null)
			{
				// Gives the numeric value of the chosen entry as text, which setValueAt then
				// stores.
				int index = combo.getSelectedIndex();
				if (index >= 0 && index < field.choices.length)
				{
					// A "user-input" choice yields null, which setValueAt ignores.
					if ("user-input".equals(field.choices[index]))
					{
						return null;
					}
					else
					{
						return String.valueOf(field.values[index]);
					}
				}
			}
			return null;
		}

        @Override
        public final boolean isCellEditable(EventObject anEvent)
        {
            if (anEvent instanceof MouseEvent)
            {
                if (((MouseEvent) anEvent).getClickCount() < clickCount)
                    return false;
            }
            return true;
        }

        @Override
        public final boolean shouldSelectCell(EventObject anEvent)
        {
            if (anEvent instanceof MouseEvent)
            {
                MouseEvent e = (MouseEvent) anEvent;
                // A drag does not change the selection.
                return e.getID() != MouseEvent.MOUSE_DRAGGED;
            }
            return true;
        }

        @Override
        public final boolean stopCellEditing()
        {
            if (combo.isEditable())
            {
                // Notify the combo box that editing has stopped
                combo.actionPerformed(new ActionEvent(this, 0, ""));
            }
            fireEditingStopped();
            return true;
        }

        @Override
        public final void cancelCellEditing()
        {
            fireEditingCanceled();
        }

        @Override
        public final void actionPerformed(ActionEvent anEvent)
        {
            stopCellEditing();
        }

        @Override
        public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// Reset first, so a row without choices leaves getCellEditorValue returning null.
			field = null;
			combo.removeAllItems();
			
            P_SipFlow.IsupField hdr = owner.model.rowFields.get(row);
			if (hdr != null)
			{
				if (hdr.choices.length > 0)
				{
					field = hdr;
					int selection = -1;
					combo.removeAllItems();
					// Selects the entry whose value equals the field's text. Failing that, the
					// first user-input entry is selected, and an exact match later in the list
					// overrides that pick. An index of -1 leaves nothing selected.
					for (int i = 0; i < hdr.choices.length; i++)
					{
						combo.addItem(hdr.choices[i]);
						if (String.valueOf(hdr.values[i]).equals(hdr.value))
						{
							selection = i;
						} 
						else if ("user-input".equals(hdr.choices[i]) && selection == -1)
						{
							selection = i;
						}
					}
					combo.setSelectedIndex(selection);
				}
			}
			return combo;
		}
        
        
    }
	
}
