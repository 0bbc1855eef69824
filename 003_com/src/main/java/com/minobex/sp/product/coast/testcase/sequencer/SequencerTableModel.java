package com.minobex.sp.product.coast.testcase.sequencer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a command sequence editor: number, command, its arguments, the second it starts at
 * (loops counted once) and the traffic rate it sets. Delay and loop counts are edited in place.
 */
public class SequencerTableModel extends AbstractTableModel
{
    private static final String[] COLUMNS = {"#", "Command", "Value", "Start (s)", "Rate"};

    public final List<SequencerItem> data = new ArrayList<SequencerItem>();
    private final SequencerContext.Odc odc;
    private final List<Integer> startTimes = new ArrayList<Integer>();

    /** odc: the test case's on-demand commands, which give the times of OnDemandCommand rows (may be null). */
    public SequencerTableModel(SequencerContext.Odc odc)
    {
        this.odc = odc;
    }

    public void addRow(SequencerItem item)
    {
        data.add(item);
    }

    public void insertRow(int row, SequencerItem item)
    {
        data.add(row, item);
    }

    /** Removes the rows (ascending indexes, as JTable.getSelectedRows gives them). */
    public void removeRows(int[] rows)
    {
        for (int i = rows.length - 1; i >= 0; i--)
        {
            data.remove(rows[i]);
        }
        refresh();
        fireTableDataChanged();
    }

    public void moveUp(int row)
    {
        if (row > 0 && row < data.size())
        {
            data.add(row - 1, data.remove(row));
            refresh();
            fireTableDataChanged();
        }
    }

    public void moveDown(int row)
    {
        if (row >= 0 && row < data.size() - 1)
        {
            data.add(row + 1, data.remove(row));
            refresh();
            fireTableDataChanged();
        }
    }

    /** The item of the row, null when there is none. */
    public SequencerItem getItemAtRow(int row)
    {
        return row >= 0 && row < data.size() ? data.get(row) : null;
    }

    /** Works out the start times again, asking the test case for unknown command times. */
    public void refresh()
    {
        startTimes.clear();
        int time = 0;
        for (SequencerItem item : data)
        {
            if (item instanceof OnDemandCommandSItem && odc != null)
            {
                ((OnDemandCommandSItem) item).setValidator(odc);
                ((OnDemandCommandSItem) item).updateTime();
            }
            startTimes.add(time);
            time += item.getEstimatedDuration();
        }
    }

    @Override
    public int getRowCount()
    {
        return data.size();
    }

    @Override
    public int getColumnCount()
    {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        SequencerItem item = data.get(row);
        switch (column)
        {
        case 0: return String.valueOf(row + 1);
        case 1: return item.getActionName();
        case 2: return item.getDescription().substring(Math.min(item.getDescription().length(), item.word(0).length())).trim();
        case 3: return row < startTimes.size() ? String.valueOf(startTimes.get(row)) : "";
        default: return item.getActionRate() > 0 ? String.valueOf(item.getActionRate()) : "";
        }
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return column == 2 && (data.get(row) instanceof DelaySItem || data.get(row) instanceof LoopEndSItem);
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        try
        {
            int n = Integer.parseInt(String.valueOf(value).trim());
            if (n > 0 && data.get(row) instanceof DelaySItem)
            {
                ((DelaySItem) data.get(row)).setDelay(n);
            }
            else if (n > 0)
            {
                ((LoopEndSItem) data.get(row)).setLoopCount(n);
            }
        }
        catch (NumberFormatException e)
        {
            // not a count: the value stays
        }
        refresh();
        fireTableDataChanged();
    }
}
