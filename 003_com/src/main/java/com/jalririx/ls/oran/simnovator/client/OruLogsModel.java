/*
 * Holds O-RU log entries for a table. Each entry becomes a row of eight display columns in
 * dataVector and a detail text at the same index in logLines. addData converts each
 * OruPreviousLogs into both, drops the oldest entries beyond maxLogs, and fires one table-changed
 * event for the whole batch. Rows are read-only. removeRow deletes from both lists so the indices
 * stay aligned. The directions and RU ids seen are also collected in sets.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.OruLogsResponse;
import com.jalririx.ls.oran.simnovator.info.OruPreviousLogs;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class OruLogsModel extends DefaultTableModel
{
	private static String[] columnNames = { "Time", "RU ID", "Cell ID", "eAxC ID", "SFN", "Message Type", "Dir", "Message"};
	private static Format timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
	private static Format dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * Defaults to 10000 entries.
	 */
	private int maxLogs = 10000;
	final List<String> logLines = new ArrayList<>();
	private final HashSet<String> directions = new HashSet<>();
	private final HashSet<String> ruIds = new HashSet<>();
	
	@Override
	public Class<?> getColumnClass(int columnIndex) { return String.class; }

	@Override
	public int getColumnCount() { return columnNames.length; }        
	
	@Override
	public String getColumnName(int columnIndex) { return columnNames[columnIndex]; }
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) { }

	@SuppressWarnings("unchecked")
	public void addData(OruLogsResponse data)
	{
		try
		{
			for (OruPreviousLogs d : (ArrayList<OruPreviousLogs>) (ArrayList) (data.previousLogs))
			{
				String lines = "";
				// Timestamps are in seconds, so multiplying by 1000 gives milliseconds; 5 becomes
				// 5000 ms.
				String sb = "From: O-RU \nTime: " + dateTimeFormat.format(new Date(d.timestamp * 1000L)) + "\n" + "\n" + "Message: ";
				if (d.data != null && d.data.size() > 0)
				{
					// The first data string fills the Message column. It is removed from the
					// response's own list, so the remaining strings become the "Data" section of
					// the detail text.
					lines = d.data.get(0);
					sb += d.data.get(0);
					d.data.remove(0);
					if (d.data.size() > 0)
					{
						String datas = String.join("\n", d.data);
						sb += "\n" + "\n" + "Data: " + "\n" + "\n" + datas;
					}
				}
				// Any direction other than "UL" or "DL", null included, is recorded as "-", while
				// the row itself shows the raw value.
				if ("UL".equals(d.direction))
				{
					directions.add("UL");
				}
				else if ("DL".equals(d.direction))
				{
					directions.add("DL");
				}
				else
				{
					directions.add("-");
				}

				ruIds.add(String.valueOf(d.ru_id));

				Vector row = new Vector<>();
				row.add(timeFormat.format(new Date(d.timestamp * 1000L)));
				row.add(d.ru_id);
				row.add(d.cell_id);
				row.add(d.eaxc_id);
				row.add(d.SFN);
				row.add(d.message_type);
				row.add(d.direction);
				row.add(lines);
				// Adds to the inherited dataVector directly, so no per-row event fires; the single
				// fireTableDataChanged below covers the batch.
				dataVector.add(row);
				logLines.add(sb);
				// Once over the cap, each new entry drops the oldest one. With the default cap,
				// the 10001st entry removes row 0 from both lists.
				if (logLines.size() > maxLogs)
				{
					logLines.remove(0);
					dataVector.remove(0);
				}
			}

			while (logLines.size() > maxLogs)
			{
				logLines.remove(0);
				dataVector.remove(0);
			}

			this.fireTableDataChanged();
		}
		catch (Exception e)
		{
			// Rows added before a failure are kept, but no change event is fired for them.
			e.printStackTrace();
		}
	}
	
	public void setMaxLogs(int maxLogs)
	{
		this.maxLogs = maxLogs;
		if (maxLogs == 30000)
		{
			System.out.println("Why set to 30000");
			Thread.dumpStack();
		}
		
		// Lowering the cap drops the oldest entries right away.
		while (logLines.size() > this.maxLogs)
		{
			logLines.remove(0);
			dataVector.remove(0);
		}
		fireTableDataChanged();
	}
	
	public void removeRow(int rowIndex)
	{
		super.removeRow(rowIndex);
		// Removes the matching detail text so logLines stays index-aligned with the rows.
		logLines.remove(rowIndex);
	}
	public void setRowCount(int rowCount)
	{
		throw new RuntimeException("Should not be used for this TableModel");
	}
	
	public void reset()
	{
		// The direction and RU id sets are not cleared here, so they keep their earlier values.
		dataVector.clear();
		logLines.clear();
		fireTableDataChanged();
	}
}
