/*
 * Keeps one read-only Swing table row per UE and finds each row by UE id. updateRows turns every
 * UE entry in a StatsUeResponse into a 14-cell row, then either replaces the row already stored
 * for that id or appends a new one. rowIndexById is the state that links ids to row positions, so
 * it must grow and shrink with the rows. clearRows empties both, while powerOffAll blanks every
 * row in place but keeps its position and its ID cell.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.StatsUe;
import com.jalririx.ls.oran.simnovator.info.StatsUeData;
import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;
import com.jalririx.ls.oran.simnovator.info.StatsUeRsrp;
import com.minobex.sp.client.framework.ClientLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class UeModel extends DefaultTableModel
{
    /**
     * The length of this array sets the column count. The row arrays built in updateRows must
     * follow the same order. The untitled first column holds the power state.
     */
    private static String[] columnNames = { "",
            "ID", "IMSI", "RNTI", "RRC", "EMM", "PCI", "RSRP", "SNR", "RSRQ", "Path Loss", "MCS(DL,UL)", "Position", "IP"
    };

    public static final String POWER_ON = "ON";
    public static final String POWER_OFF = "OFF";

    /**
     * The superclass returns Object for every column, so the table's Object renderer draws every
     * cell.
     */
    public Class<?> getColumnClass(int c)
    {
        return super.getColumnClass(c);
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int i)
    {
        return columnNames[i];
    }

    public boolean isCellEditable(int row, int col)
    {
        return false;
    }

    /**
     * Edits through the model are ignored. Rows change only through addRow, insertRow and
     * removeRow, or through the direct vector writes in powerOffAll.
     */
    public void setValueAt(Object aValue, int row, int col)
    {
    }

    /**
     * A new id gets the index size(), which matches the position addRow appends to only while this
     * map and the rows grow together. For example, ids 5 and 9 seen first get rows 0 and 1, and a
     * later update for id 5 replaces row 0.
     */
    private final HashMap<Integer, Integer> rowIndexById = new HashMap<>();

    final void powerOffAll()
    {
        // Writes straight into dataVector, because setValueAt ignores edits, and then fires one
        // change event for the whole table. Column 1 (ID) is left as it is so rowIndexById still
        // matches, and a later update for the same id fills the row again.
        dataVector.stream().forEach(row -> {
            @SuppressWarnings("unchecked")
            Vector<Object> rowData = (Vector<Object>) row;

            rowData.set(0, POWER_OFF);
            rowData.set(2, "");
            rowData.set(3, "");
            rowData.set(4, "disconnected");
            rowData.set(5, "power off");

            // Blanks PCI through IP, which are columns 6 to 13.
            for (int i = 6; i < rowData.size(); i++)
            {
                rowData.set(i, "");
            }
        });

        fireTableDataChanged();
    }

    final void clearRows()
    {
        setRowCount(0);
        // The map must be cleared together with the rows. A stale entry would send a later update
        // for that id to removeRow on a row that no longer exists.
        rowIndexById.clear();
    }

    final void updateRows(final StatsUeResponse update)
    {
        try
        {
            for (final StatsUe stat : update.stats)
            {
                if (stat.ue_list == null)
                    continue;
                for (final Map.Entry<String, StatsUeData> e : stat.ue_list.entrySet())
                {
                    final StatsUeData ue = e.getValue();
                    // These are set for each UE: a UE with no rsrp entries or no position shows
                    // blanks for them.
                    Double rsrp = null;
                    Double snr = null;
                    Long pci = null;
                    Double rsrq = null;
                    Long path_loss = null;
                    String position = null;
                    //Refresh RSRP values if exists
                    if (ue != null && ue.rsrp != null && ue.rsrp.size() > 0)
                    {
                        // Each pass overwrites the previous one, so only the last RSRP entry
                        // reaches the row. For example, entries with pci 1 and then 2 show 2.
                        for (final StatsUeRsrp stats: ue.rsrp)
                        {
                            rsrp = stats.rsrp;
                            snr = stats.snr;
                            pci = stats.pci;
                            rsrq = stats.rsrq;
                            path_loss = stats.path_loss;
                        }
                    }
                    int row;
                    boolean exists = false;
                    // An id that is null or below 1 gets no row; it is only logged.
                    if (ue.ue_id != null && ue.ue_id >= 1)
                    {
                        if (rowIndexById.containsKey(ue.ue_id.intValue()))
                        {
                            row = rowIndexById.get(ue.ue_id.intValue());
                            exists = true;
                        }
                        else
                        {
                            row = rowIndexById.size();
                        }
                        rowIndexById.put(ue.ue_id.intValue(), row);
                        String powerOn = POWER_ON;
                        // The power cell is "??" when the EMM state is unknown, OFF when the state
                        // is exactly "power off", and ON otherwise.
                        if (ue.emm_state == null)
                        {
                            powerOn = "??";
                        }
                        else if ("power off".equals(ue.emm_state))
                        {
                            powerOn = POWER_OFF;
                        }
                        StringBuilder positionStr = new StringBuilder();
                        if (ue.position != null)
                        {
                            for (int i = 0; i < ue.position.size(); i++)
                            {
                                positionStr.append((Object) ue.position.get(i));
                                if (i != ue.position.size() - 1)
                                    positionStr.append(", ");
                            }

                            position = positionStr.toString();
                        }

                        // A negative DL MCS gives a blank cell; otherwise the cell is "dl,ul",
                        // e.g. 9 and 4 give "9,4".
                        String mcs = (ue.mcs.dl_mcs < 0) ? "" : (ue.mcs.dl_mcs + "," + ue.mcs.ul_mcs);

                        // powerOn, id, imsi, rnti, rrcState, emmState, pci, rsrp, snr, rsrq, pathLoss, mcs, position, ip_addr
                        Object[] rowData = {
                                powerOn, ue.ue_id, ue.imsi,
                                (ue.rnti != null) ? Long.toHexString(ue.rnti) : null,
                                ue.rrc_state, ue.emm_state, pci, rsrp, snr, rsrq, path_loss, mcs,
                                position, ue.getAllIpAddress()
                        };

                        // Removing and then inserting at the same index keeps a known UE in its
                        // original position.
                        if (exists)
                        {
                            removeRow(row);
                            insertRow(row, rowData);
                        }
                        else
                        {
                            addRow(rowData);
                        }
                    }
                    else
                    {
                        ClientLog.log("UM.UE_ID is invalid: " + ue.ue_id);
                    }
                }
            }

            // One full change event is fired after the whole batch. If an exception is thrown, it
            // is printed, the rows already applied stay, and this event is skipped.
            fireTableDataChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
