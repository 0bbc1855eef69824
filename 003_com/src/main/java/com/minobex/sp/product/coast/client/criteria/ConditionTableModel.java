/*
 * Presents a shared Vector of Criterion objects as read-only table rows with index, description,
 * status and failure count, and keeps each criterion's index and its start, stop, expire and reset
 * links consistent as rows are added, removed or moved. The Vector is also installed as the
 * inherited dataVector, so inherited row operations work on the same list. Links exist both as
 * object references and as integer index fields; the constructor and resolveReferences convert
 * between them, and reindexRows renumbers rows after structural changes. applyIdMapping rewrites
 * the ts/tc ids held by conditions and reports each change to the optional CriteriaContext
 * listener.
 */
package com.minobex.sp.product.coast.client.criteria;

import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.criteria.Criterion;
import com.minobex.sp.product.coast.comm.criteria.Condition;
import com.minobex.sp.product.coast.comm.criteria.TcStateCondition;
import com.minobex.sp.product.coast.comm.criteria.RunLogCondition;
import com.minobex.sp.product.coast.comm.criteria.MeasurementsCondition;
import com.minobex.sp.product.coast.comm.criteria.MeasurementCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

/**
 * Table model to maintain the condition/criteria's.
 */
public final class ConditionTableModel extends TableUtil.GenericTableModel
{
  /**
   * Held without copying, so the caller's Vector and this model always see the same rows.
   */
  private final Vector<Criterion> conditions;

  private static String[] columnNames = {"#", "Condition", "Status", "Failures"};

  private CriteriaContext listener;

  /**
   * Set by addCondition, removeRow and moveRow; cleared only through setModified.
   */
  boolean modified;

  public ConditionTableModel(Vector<Criterion> conditions)
  {
    super(columnNames, 0);
    this.conditions = conditions;
    dataVector = conditions; // the table's rows are the criteria
    for (int i = 0; i < conditions.size(); i++)
    {
      Criterion condition = conditions.get(i);
      // Each link is resolved from its stored index only when the reference is unset, e.g.
      // startCriterion 2 in a five-row list yields the criterion at position 2.
      condition.start = resolveCondition(condition.start, condition.startCriterion);
      condition.stop = resolveCondition(condition.stop, condition.stopCriterion);
      condition.expire = resolveCondition(condition.expire, condition.expireCriterion);
      condition.reset = resolveCondition(condition.reset, condition.resetCriterion);
      // Resolution uses list positions rather than index fields, so assigning the index afterwards
      // is enough.
      condition.index = i;
    }
  }

  public void setListener(CriteriaContext listener)
  {
    this.listener = listener;
  }

  public boolean isModified()
  {
    return modified;
  }

  public void setModified(boolean modified)
  {
    this.modified = modified;
  }

  public void addCondition(Criterion icon)
  {
    // The size before appending equals the new row's position, so the same value serves as index
    // and as the inserted-row range.
    icon.index = conditions.size();
    conditions.add(icon);
    // Runs after the append, so a link to the new criterion itself can be found by indexOf.
    resolveReferences(icon);
    modified = true;
    fireTableRowsInserted(icon.index, icon.index);
  }

  @Override
  public void removeRow(int row)
  {
    conditions.remove(row);
    // Renumbering happens before the event so listeners read indices that match positions.
    reindexRows();
    modified = true;
    fireTableRowsDeleted(row, row);
  }

  public Criterion findCondition(int index)
  {
    if (index < 0 || index >= conditions.size())
    {
      return null;
    }
    else
    {
      return conditions.get(index);
    }
  }

  @Override
  public Object getValueAt(final int row, final int col)
  {
    Criterion criterion = conditions.get(row);
    switch(col)
    {
      case 0: // Index
        // Shows the row position, not the stored criterion index.
        return String.valueOf(row);
      case 1:
        return criterion.getName() + "  if ( " + criterion.getCondition().getDescription() + " )";
      case 2:
        return criterion.getStatus();
      case 3:
        return criterion.failureCount;
    }
    return null;
  }

  public Criterion getCondition(final int row)
  {
    return this.conditions.get(row);
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
  }

  @Override
  public boolean isCellEditable(final int row, final int col)
  {
    // No cell is editable, matching the empty setValueAt.
    return false;
  }

  @Override
  public Class getColumnClass(int c)
  {
    return String.class;
  }

  public void resolveReferences(Criterion c)
  {
    // Each link is checked when either its reference or its index is set; a reference found by
    // indexOf is replaced with the list's element and its index copied, otherwise both are cleared
    // and the index gets a negative value specific to that link kind.
    if (c.start != null || c.startCriterion >= 0)
    {
      int i = conditions.indexOf(c.start);
      if (i >= 0)
      {
        c.start = conditions.get(i);
        c.startCriterion = c.start.index;
      }
      else
      {
        c.start = null;
        c.startCriterion = -1;
      }
    }
    if (c.stop != null || c.stopCriterion >= 0)
    {
      int i = conditions.indexOf(c.stop);
      if (i >= 0)
      {
        c.stop = conditions.get(i);
        c.stopCriterion = c.stop.index;
      }
      else
      {
        c.stop = null;
        c.stopCriterion = -2;
      }
    }
    if (c.expire != null || c.expireCriterion >= 0)
    {
      int i = conditions.indexOf(c.expire);
      if (i >= 0)
      {
        c.expire = conditions.get(i);
        c.expireCriterion = c.expire.index;
      }
      else
      {
        c.expire = null;
        c.expireCriterion = -4;
      }
    }
    if (c.reset != null || c.resetCriterion >= 0)
    {
      int i = conditions.indexOf(c.reset);
      if (i >= 0)
      {
        c.reset = conditions.get(i);
        c.resetCriterion = c.reset.index;
      }
      else
      {
        c.reset = null;
        c.resetCriterion = -3;
      }
    }
  }

  private Criterion resolveCondition(Criterion reference, int index)
  {
    // Returns null for an out-of-range or negative index, and also whenever a reference is already
    // present.
    if (reference == null && index >= 0 && index < conditions.size())
    {
      return conditions.get(index);
    }
    return null;
  }

  /**
   * Update condition ID's with new ones.
   */
  public void applyIdMapping(Collection<Integer[]> idMapping) {

    // Check every condition
    ArrayList<Integer> removes = new ArrayList<>();
    for (int index = 0; index < conditions.size(); index++) 
    {
      TcStateCondition row = null;
      RunLogCondition level = null;
      MeasurementCondition value = null;
      
      Condition condition = conditions.get(index).getCondition();
      
      // The three condition kinds are tried in turn; conditions of any other kind are left
      // unchanged.
      if ((row = (condition instanceof TcStateCondition) ? (TcStateCondition)condition : null) != null)
      {
        // Instance Condition
        Integer[] mapping = null;
        // Mappings are laid out as {oldTs, oldTc, newTs, newTc}: e.g. {4, 1, 7, 2} turns ts 4, tc
        // 1 into ts 7, tc 2. Negative ts values are never looked up.
        if (row.getTs() >= 0 && (mapping = findMapping(idMapping, row.getTs(), row.getTc())) != null) 
        {
          if (row.getTs() < 0)
          {
            removes.add(index);
          }
          else
          {
            row.setTs(mapping[2]);
            row.setTc(mapping[3]);
            if (listener != null)
            {
              listener.conditionChanged(row);
            }
          }
        }
      }
      else if ((level = (condition instanceof RunLogCondition) ? (RunLogCondition)condition : null) != null)
      {
        // Level Condition
        Integer[] mapping = null;
        if (level.getTs() >= 0 && (mapping = findMapping(idMapping, level.getTs(), level.getTc())) != null) 
        {
          if (level.getTs() < 0)
          {
            removes.add(index);
          }
          else
          {
            level.setTs(mapping[2]);
            level.setTc(mapping[3]);
            if (listener != null)
            {
              listener.conditionChanged(level);
            }
          }
        }
      }
      else if ((value = (condition instanceof MeasurementCondition) ? (MeasurementCondition)condition : null) != null)
      {
        // Value Condition
        Integer[] mapping = null;
        if (value.getTs() >= 0 && (mapping = findMapping(idMapping, value.getTs(), value.getTc())) != null) 
        {
          if (value.getTs() < 0)
          {
            removes.add(index);
          }
          else
          {
            value.setTs(mapping[2]);
            value.setTc(mapping[3]);
            if (listener != null)
            {
              listener.conditionChanged(value);
            }
          }
        }
        
        // Value range conditions
        if ((condition instanceof MeasurementsCondition))
        {
          // Reached only for conditions that are also MeasurementCondition; the second ts2/tc2
          // pair is mapped independently against the same table.
          MeasurementsCondition range = (MeasurementsCondition)condition;
          if (range.getTs2() >= 0 && (mapping = findMapping(idMapping, range.getTs2(), range.getTc2())) != null) 
          {
            if (range.getTs2() < 0)
            {
              removes.add(index);
            }
            else
            {
              range.setTs2(mapping[2]);
              range.setTc2(mapping[3]);
              if (listener != null)
              {
                listener.conditionChanged(value);
              }
            }
          }
        }
      }
    }
    
    if (removes.size() > 0)
    {
      for(int i = removes.size() - 1; i >= 0; i--)
      {
        conditions.remove(removes.get(i));
      }
    }
  }

  private static Integer[] findMapping(Collection<Integer[]> idMapping, int oldRow, int oldCol)
  {
    // The first matching entry wins if the collection holds duplicates; the Integer elements are
    // unboxed for comparison.
    for (Integer[] mapping: idMapping)
    {
      if (mapping[0] == oldRow && mapping[1] == oldCol)
      {
        return mapping;
      }
    }
    return null;
  }
  
  /**
   * Reset index of rows
   */
  public void reindexRows() {
    
    // reset index
    for (int i = 0; i < conditions.size(); i++) {
      // Every index is assigned before any refresh call, so each refresh sees the final index of
      // every row.
      conditions.get(i).index = i;
    }
    
    // relink
    for (int i = 0; i < conditions.size(); i++) {
      conditions.get(i).refresh();
    }
  }

  @Override
  public void moveRow(int row, int length, int to)
  {
    // Reorders dataVector, which is the conditions list itself; rows are renumbered even when
    // nothing moved, but the model is marked modified only when the row actually changed position.
    super.moveRow(row, length, to);
    if (row != to)
    {
      this.modified = true;
    }

    reindexRows();
  }
}
