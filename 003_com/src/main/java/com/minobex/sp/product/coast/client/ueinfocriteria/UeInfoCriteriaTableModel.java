/*
 * Holds an ordered list of UeInfoCriterion objects as rows of a read-only three-column table, with
 * each criterion's index kept equal to its row position. Rows are appended with addCriterion and
 * removed with removeRows, which renumbers the rows that remain. applyCriteria then replaces the
 * ScriptInfo's criteria with this list.
 */
package com.minobex.sp.product.coast.client.ueinfocriteria;

import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCriterion;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.util.ArrayList;
import java.util.List;

final public class UeInfoCriteriaTableModel extends TableUtil.DeletableRowsTableModel implements UeInfoCriterionEditor.CriterionOwner
{
	// ##### Fields ##### 

	private static String[] columnNames =
	{
		"#",                    // 0
		"Status",               // 1
		"Condition"             // 2
	};
	
    final List<UeInfoCriterion> criteria = new ArrayList<UeInfoCriterion>();

    ScriptInfo scriptInfo;
    
    boolean deletable = true; // When false, removeRows does nothing
    
    // ##### Methods ##### 

    final void applyCriteria()
    {
        // With no script set, the edits stay only in this model.
        if (scriptInfo != null)
        {
            scriptInfo.getCriteria().clear();
            scriptInfo.getCriteria().addAll(criteria);
        }
    }

    public final void addCriterion(UeInfoCriterion criterion)
    {
        // The index is set before the add, so it equals the new row's position; with 3 rows, the
        // new criterion gets index 3.
        criterion.index = criteria.size();
        criteria.add(criterion);
    }

    public final void removeRows(int[] rows)
    {
    	if (!deletable)
    		return;
    	
        // Going from the last entry to the first keeps lower positions valid, which assumes rows
        // is in ascending order. For rows {1,3}, row 3 is removed first; removing row 1 first
        // would move the old row 3 to position 2.
        for (int i=rows.length-1; i >= 0; --i) // Delete from the bottom
        {
            criteria.remove(rows[i]);
        }

        // Removed rows shift later criteria up, so their stored indexes must be reset to their new
        // positions.
        renumberRows();

        fireTableDataChanged();
    }
    
    public UeInfoCriterion findCriterion(int row)
    {
        // An out-of-range row gives null here, while getCriterion passes it to List.get, which
        // throws.
        if (row < 0 || row >= criteria.size())
            return null;
        
        return criteria.get(row);
    }
    
    @Override
    public Object getValueAt(int row, int col)
    {
        UeInfoCriterion p = criteria.get(row);
        switch (col)
        {
            case 0:  return String.valueOf(row);
            case 1:  return p.getStatus();
            case 2:  return p.getTypeStr() + "  if ( " + p.getConditionStr() + " )";
            default: return null;
        }
    }

    public UeInfoCriterion getCriterion(int row)
    {
        return criteria.get(row);
    }
    
    @Override
    public void setValueAt(Object o, int row, int col){}

    @Override
    public boolean isCellEditable(int row, int col){return false;}

    @Override
    public Class getColumnClass(int col){return String.class;}

    public void renumberRows()
    {
        UeInfoCriterion p;
        for (int i=0; i < criteria.size(); ++i)
        {
            p = criteria.get(i);
            p.index = i;
        }
    }

    @Override
    public int getRowCount(){return criteria.size();}

    @Override
    public String getColumnName(int col){return columnNames[col];}

    @Override
    public int getColumnCount(){return columnNames.length;}
    
}
