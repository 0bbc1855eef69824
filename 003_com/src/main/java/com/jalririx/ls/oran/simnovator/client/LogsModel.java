/*
 * Holds log entries as read-only table rows, with a parallel messages list carrying each row's
 * full detail text at the same index. addData appends entries newer than the last one seen,
 * records the direction, layer and UE ID values it meets for the filter menus, and drops the
 * oldest rows past maxLogs. removeRow, setMaxLogs and reset keep the rows and messages in step.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.PreviousLogs;
import com.jalririx.ls.oran.simnovator.info.StatsLogsResponse;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class LogsModel extends DefaultTableModel {
	/**
	 * The unnamed column holds the direction as Boolean true for UL, false for DL, or null.
	 */
	private static String[] columnNames = {"Time", "Diff", "Layer", "Level", "", "UE ID", "HFN", "SFN", "Message"};
	private static Format timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
	private static Format fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private int maxLogs = 10000;
	/**
	 * Together with lastTimestamp, marks the newest entry added, so repeated responses do not add
	 * it twice.
	 */
	private long lastIndex = 0;
	private long lastTimestamp = 0;
	
	final List<String> messages   = new ArrayList<>();
	
	/**
	 * These sets only grow; reset leaves them and lastTimestamp as they are.
	 */
	private final HashSet<String> directions = new HashSet<>(); 
	private final HashSet<String> layers     = new HashSet<>(); 
	private final HashSet<String> ueIds      = new HashSet<>(); 
	
	@Override
	public Class<?> getColumnClass(int column) {
		return String.class;
	}
	
	@Override public int getColumnCount() {
		return columnNames.length;
	}
	
	@Override public String getColumnName(int column) {
		return columnNames[column];
    }

	@Override public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override 
	public void setValueAt(Object value, int row, int col) {}

	public void addData(StatsLogsResponse stats) {
		try {
			for (PreviousLogs log : stats.previousLogs) {
				// An entry is skipped only when both its index and its timestamp are at or below
				// the last ones. With last 5/1000, an entry at 5/1000 is skipped, but one at
				// 3/1200 is kept.
				if (log.index <= lastIndex && log.timestamp <= lastTimestamp) {
					continue;
				}

				String messageToShow = "";
				String message = "From: UE \nTime: " + fullTimeFormat.format(new Date(log.timestamp)) + "\nIndex: " + log.index + "\nMessage: ";
				if (log.Data != null && log.Data.size() > 0) {
					messageToShow = log.Data.get(0);
					message += log.Data.get(0);
					// This removes the first line from the response's own list, so the remaining
					// lines form the "Data" section.
					log.Data.remove(0);
					if (log.Data.size() > 0) {
						message += "\n\nData: \n\n";
						message += String.join("\n", log.Data);
					}
				}

				Boolean direction = null;
				if ("UL".equals(log.Dir)) {
					direction = true;
					directions.add("UL");
				}
				else if ("DL".equals(log.Dir)) {
					direction = false;
					directions.add("DL");
				}
				else {
					directions.add("-");
				}
				
				layers.add(log.Layer);
				ueIds.add(String.valueOf(log.UEID));

				Vector<Object> data = new Vector<>();
				data.add(timeFormat.format(new Date(log.timestamp)));
				data.add(log.Diff);
				data.add(log.Layer);
				data.add(log.level);
				data.add(direction);
				data.add(log.UEID);
				data.add(log.HFN);
				data.add(log.SFN);
				data.add(messageToShow);

				// Rows go straight into dataVector, and a single fireTableDataChanged follows the
				// whole batch.
				dataVector.add(data);
				messages.add(message);

				lastIndex = log.index;
				lastTimestamp = log.timestamp;
				
				// Dropping index 0 from both lists together keeps messages aligned with rows.
				if (messages.size() > maxLogs) {
					messages.remove(0);
					dataVector.remove(0);
				}
			}

			// This pass ensures no more than maxLogs rows remain once the batch ends.
			while (messages.size() > maxLogs) {
				messages.remove(0);
				dataVector.remove(0);
			}

			fireTableDataChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
    public void setMaxLogs(int maxLogs) {
        this.maxLogs = maxLogs;
        // Lowering the cap drops the oldest rows at once; raising it restores nothing.
        while (messages.size() > maxLogs) {
            messages.remove(0);
            dataVector.remove(0);
        }
        fireTableDataChanged();
     } 

	 public void removeRow(int row) {
		 super.removeRow(row);
		 // The messages entry is removed as well so later indexes still match their rows.
		 messages.remove(row);
	 }
    /**
     * Not supported for this model; calling it throws an unchecked exception.
     */
	 public void setRowCount(int rowCount) {
		 throw new RuntimeException("Should not be used for this TableModel");
	 }

	 /**
	  * Only lastIndex is reset, so an entry with index 0 and a timestamp at or below the old
	  * lastTimestamp is still skipped.
	  */
	 public void reset() {
		 dataVector.clear();
		 messages.clear();
		 lastIndex = 0;
		 fireTableDataChanged();
	 }

	 public HashSet<String> getDirection() {
		 return directions;
	 }

	 public HashSet<String> getLayer() {
		 return layers;
	 }
	 
	 public HashSet<String> getUeId() {
		 return ueIds;
	 }
}
