/*
 * Keeps a table of per-eAxC timing counters for the U-Plane downlink and the C-Plane downlink and
 * uplink of a radio unit. refreshStats walks the first radio unit of each sample and passes every
 * entry to upsertRow. upsertRow keeps a single row per plane, eAxC ID and section type.
 * refreshStats then signals one full table change.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.RuList;
import com.jalririx.ls.oran.simnovator.info.RuStats;
import com.jalririx.ls.oran.simnovator.info.RuStatsCPlaneDlStats;
import com.jalririx.ls.oran.simnovator.info.RuStatsCPlaneUlStats;
import com.jalririx.ls.oran.simnovator.info.RuStatsResponse;
import com.jalririx.ls.oran.simnovator.info.RuStatsUPlaneDlStats;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
class OruStatsModel extends DefaultTableModel {
	
	/**
	 * Column order matches the row arrays built in upsertRow.
	 */
	private static String columnNames[] = { "Plane", "eAxC ID", "Section Type", "Total Packets", "On-Time Packets", "Early Packets", "Late Packets", "Sequence ID Error" };

	@Override
	public Class<?> getColumnClass(int column) {
		return super.getColumnClass(column);
	}

	/**
	 * Column count and names come from the static array, not from the superclass's own column
	 * list.
	 */
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Writes through setValueAt are dropped, so rows change only when upsertRow removes and adds
	 * whole rows.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	final void refreshStats(RuStatsResponse response) {
		try {
			if (response != null) {
	        	if (response.stats != null) {
		        	for (int msg = 0; msg < response.stats.size(); msg++) {
	                    RuStats stats = response.stats.get(msg);
	                    if (stats != null) {
	                        // Only the first radio unit in each sample is read.
	                        RuList ruList = stats.ru_list.get(0);
	                        if (ruList != null) {
	                            ArrayList<RuStatsUPlaneDlStats> ulu_stats = ruList.u_plane_dl;
	                            ArrayList<RuStatsCPlaneDlStats> cdl_stats = ruList.c_plane_dl;
	                            ArrayList<RuStatsCPlaneUlStats> cul_stats = ruList.c_plane_ul;
	                            if (ulu_stats != null) {
		    	                	for (RuStatsUPlaneDlStats plane : ulu_stats) {
		    	                        upsertRow("U-Plane", plane.eaxc_id, plane.sec_type, plane.total, plane.on_time, plane.early, plane.late, plane.seq_id_err);
		    	                	}
	                            }
	                            if (cdl_stats != null) {
		    	                	for (RuStatsCPlaneDlStats plane : cdl_stats) {
		    	                        upsertRow("C-Plane (DL)", plane.eaxc_id, plane.sec_type, plane.total, plane.on_time, plane.early, plane.late, plane.seq_id_err);
		    	                	}
	                            }
	                            if (cul_stats != null) {
		    	                	for (RuStatsCPlaneUlStats plane : cul_stats) {
		    	                        upsertRow("C-Plane (UL)", plane.eaxc_id, plane.sec_type, plane.total, plane.on_time, plane.early, plane.late, plane.seq_id_err);
		    	                	}
	                            }
	                        }
	                    }
	                }
		        }
	        }
        	// A single full-change event follows all upserts; if anything above throws, the
        	// exception is only printed and this event is skipped.
        	fireTableDataChanged();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the row keyed by plane, eAxC ID and section type by a linear scan and replaces it with
	 * a new row appended at the end, so updated rows move down; for example, rows A, B, C become
	 * B, C, A after A is updated. With no match, the row is simply appended.
	 */
	private void upsertRow(String plane, long eaxc_id, long sec_type, long total, long on_time, long early, long late, long seq_id_err) {
		boolean found = false;
		for (int row = 0; row < getRowCount(); row++) {
			// The casts hold because addRow boxes the long keys into Long.
			if (getValueAt(row, 0).equals(plane) && ((Long)(getValueAt(row, 1))) == eaxc_id && ((Long)(getValueAt(row, 2))) == sec_type) {
		        removeRow(row);
		        addRow(new Object[] { plane, eaxc_id, sec_type, total, on_time, early, late, seq_id_err });
		        found = true;
		        break;
			}
		}
		if (!found) {
			addRow(new Object[] { plane, eaxc_id, sec_type, total, on_time, early, late, seq_id_err });
		}
	}
}
