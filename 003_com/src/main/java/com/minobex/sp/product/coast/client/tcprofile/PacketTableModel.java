package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.common.Hexadecimal;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

public final class PacketTableModel extends AbstractTableModel
{
	final static class MarkerRow implements Comparable
	{
		public enum MarkerType { LoopStart, LoopEnd, TimerStart, TimerEnd }

		public final MarkerType markerType;
		public final com.minobex.sp.product.coast.comm.tcprofile.LoopTimer.Data data;

		public MarkerRow(MarkerType mt, com.minobex.sp.product.coast.comm.tcprofile.LoopTimer.Data data)
		{
			markerType = mt;
			this.data = data;
		}
    	public String toString()
    	{
    		switch (markerType)
    		{
    		case LoopStart:    return "Begin Loop (" + data.iterations + ") ";
    		case LoopEnd:      return "End Loop";
    		case TimerStart:   return "Start Timer " + data.timerName;
    		case TimerEnd:     return "Stop Timer " + data.timerName;
    		}
    		return "";
    	}
    	public boolean isLoopMarker()
    	{
    		return (markerType == MarkerType.LoopStart || markerType == MarkerType.LoopEnd);
    	}

		/**
		 * Start markers sort by their start location and index, end markers by their end ones.
		 * Rows are compared by location first, then by the index within that location.
		 */
		public int compareTo(Object o)
		{
			MarkerRow lineIterm = (PacketTableModel.MarkerRow) o;
			int location, innerIdx;
			int otherLocation, otherInnerIdx;
			if (markerType == MarkerType.LoopStart || markerType == MarkerType.TimerStart)
			{
			    location = data.startLocation;
			    innerIdx = data.startIndex;
			}
			else
			{
				location = data.endLocation;
			    innerIdx = data.endIndex;
			}
			if (lineIterm.markerType == MarkerType.LoopStart || lineIterm.markerType == MarkerType.TimerStart)
			{
				otherLocation = lineIterm.data.startLocation;
				otherInnerIdx = lineIterm.data.startIndex;
			}
			else
			{
				otherLocation = lineIterm.data.endLocation;
			    otherInnerIdx = lineIterm.data.endIndex;
			}
			if (location == otherLocation)
				return innerIdx - otherInnerIdx;
			return location - otherLocation;
		}
	}

	private static String [] columnNames = {"Pkt #", "Direction", "Time(ms)", "Delay(ms)", "Data"};
	private ArrayList<com.minobex.sp.product.coast.comm.tcprofile.CallFlowItem> profileItems;
	private final ArrayList rows = new ArrayList(); // Packets and MarkerRows
    private com.minobex.sp.product.coast.comm.tcprofile.Packet firstPacket;
	private final ArrayList<String> dataStrings = new ArrayList<String>();
	private final ArrayList<String> rowNumbers = new ArrayList<String>();
	private boolean editable = false;

    public final com.minobex.sp.product.coast.comm.tcprofile.Packet getPacket(int row)
    {
    	com.minobex.sp.product.coast.comm.tcprofile.Packet packet = null;
    	// Out of range indexes and marker rows both give null.
    	if (row >= 0 && row < rows.size() && rows.get(row) instanceof com.minobex.sp.product.coast.comm.tcprofile.Packet)
    		packet = (com.minobex.sp.product.coast.comm.tcprofile.Packet) rows.get(row);
    	return packet;
    }

    public final void setPacketData(int row, byte[] data /* binary */)
    {
    	com.minobex.sp.product.coast.comm.tcprofile.Packet packet = getPacket(row);

    	if (packet != null)
        {
            packet.hexData = Hexadecimal.Encode(data);
			try
			{
				// ISO-8859-15 maps every byte to exactly one character, so the text has one
				// character per data byte.
				String str = new String(data, "ISO-8859-15"); // Convert to readable chars so can view them as string, eg message type
				str = Hexadecimal.NON_VIS_ASCII.matcher(str).replaceAll("."); // Replace all non-visual ascii with '.'
				// Only column 4 shows data, so only that cell is refreshed.
				dataStrings.set(row, str);
				fireTableCellUpdated(row, 4);
			}
			catch (Exception ex)
			{
				dataStrings.add("<INVALID MESSAGE>");
			}
        }
    }

	final void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	/**
	 * Each item adds at most one sending packet (type 1, primary checked first) and then at most
	 * one type 2 packet, so one item can add two rows. firstPacket is the first type 1 packet
	 * found.
	 */
	public final void setProfile(ArrayList<com.minobex.sp.product.coast.comm.tcprofile.CallFlowItem> items)
	{
		profileItems = items;
		clear();
		for (int i = 0; i < items.size(); i++)
		{
			final com.minobex.sp.product.coast.comm.tcprofile.CallFlowItem item = items.get(i);

			if (item.primary.type == 1)
			{
                appendPacket(item.primary);
				if (firstPacket == null)
					firstPacket = item.primary;
			}
            else if (item.secondary.type == 1)
			{
				appendPacket(item.secondary);
				if (firstPacket == null)
					firstPacket = item.secondary;
			}

            if (item.primary.type == 2)
			{
                appendPacket(item.primary);
			}
            else if (item.secondary.type == 2)
			{
                appendPacket(item.secondary);
			}
		}
		renumberRows();
		fireTableDataChanged();
	}

	public final void clear()
	{
		rows.clear();
		dataStrings.clear();
		rowNumbers.clear();
        firstPacket = null;
	}

	/**
	 * Packets allow editing only of time and delay (columns 2 and 3). Only start markers may be
	 * edited, through columns 0 and 4, and only while the model is editable.
	 */
	public final boolean isCellEditable(int row, int col)
	{
		if (!editable)
			return false;

		if (rows.get(row) instanceof com.minobex.sp.product.coast.comm.tcprofile.Packet)
		{
			return (col > 1 && col < 4);
		}
		else if (rows.get(row) instanceof MarkerRow)
		{
			final MarkerRow row_data = (MarkerRow) rows.get(row);
			if (col == 0 || col == 4)
			{
				if (row_data.markerType == MarkerRow.MarkerType.LoopStart || row_data.markerType == MarkerRow.MarkerType.TimerStart)
					return true;
			}
		}
		return false;
	}

	/**
	 * Reads row 0, so this needs at least one row. Packet and marker rows can give different
	 * classes for the same column.
	 */
	public final Class getColumnClass(int col)
	{
		return getValueAt(0, col).getClass();
	}

	/**
	 * A row from 0 to the row count inserts at that position; anything else appends. An empty hex
	 * string gives an empty data column.
	 */
	public final void insertPacket(int row, com.minobex.sp.product.coast.comm.tcprofile.Packet packet)
	{
		if (!editable)
			return; // Locked

		String data_str = "";
		if (packet.hexData.length() > 0)
		{
            try
            {
                data_str = new String(Hexadecimal.Decode(packet.hexData));
            }
            catch (ParseException e)
            {
                data_str = "<INVALID MESSAGE>";
            }
            data_str = Hexadecimal.NON_VIS_ASCII.matcher(data_str).replaceAll("."); // Replace all non-visual ascii with '.'
        }
        // This is the count before the insert, so row == modelRows is a valid append position.
        final int modelRows = getRowCount();
        if (row >= 0 && row <= modelRows)
        {
            rows.add(row, packet);
            dataStrings.add(row, data_str);
            // A placeholder number only; renumberRows replaces all numbers below.
            rowNumbers.add(row, String.valueOf(getRowCount()));
        }
        else
        {
            rows.add(packet);
            dataStrings.add(data_str);
            rowNumbers.add(String.valueOf(getRowCount()));
        }
        ClientLog.log("SSP." + "addPacket");
        renumberRows();
        fireTableDataChanged();
	}

    private void appendPacket(com.minobex.sp.product.coast.comm.tcprofile.Packet packet)
    {
        rows.add(packet);
        try
        {
            // Append
            rowNumbers.add(String.valueOf(getRowCount()));
            String str = new String(Hexadecimal.Decode(packet.hexData));
            str = Hexadecimal.NON_VIS_ASCII.matcher(str).replaceAll("."); // Replace all non-visual ascii with '.'
            dataStrings.add(str);
        }
        catch (ParseException e)
        {
            dataStrings.add("<INVALID MESSAGE>");
        }
    }

	/**
	 * Insert copies of the items into the table at the given row
	 * 
	 * @param mdlIdx row to insert at; out of range appends at the end
	 * @param items packets and markers to copy in
	 * @return false if locked or the insert point lies inside a loop
	 */
	public final boolean insertItems(int mdlIdx, List items)
	{
		if (!editable)
			return false; // Locked

		// Maps each source marker data to its new copy, so the start and end of one source loop or
		// timer share one new data object. Linked markers are matched on that shared object.
		Map loopTimers = new HashMap();

		final int rowCount = getRowCount();
		if (mdlIdx < 0 || mdlIdx > rowCount)
			mdlIdx = rowCount; // If location outside the range, insert items at the end of table

		// Check to see that we are in a loop. If in a loop, we can't add packets to the profile
		if (rowCount > mdlIdx)
		{
			for (final Object o : rows)
			{
				if (o instanceof MarkerRow)
				{

					for (int q = mdlIdx - 1; q >= 0; q--)
					{
						if (getValueAt(q, 0).toString().contains("Begin Loop"))
						{
							return false;
						}
						else if (getValueAt(q, 0).toString().contains("End Loop"))
							break;
					}
					break;
				}
			}
		}

		// Insert the items
		MarkerRow copy;
		for (final Object o : items)
		{

			if (o instanceof MarkerRow)
			{
				final MarkerRow source = (MarkerRow) o;
				com.minobex.sp.product.coast.comm.tcprofile.LoopTimer.Data ld = (com.minobex.sp.product.coast.comm.tcprofile.LoopTimer.Data) loopTimers.get(source.data);
				// If null, add it
				if (ld == null)
				{
					ld = new com.minobex.sp.product.coast.comm.tcprofile.LoopTimer.Data(source.data);
					// The second marker of the same loop or timer finds this entry and reuses the
					// copy.
					loopTimers.put(source.data, ld); // Save "inner loop or timer data" for the next line
				}
				copy = new MarkerRow(source.markerType, ld); // Create the copy
				rows.add(mdlIdx, copy); // inner loop
				// mdlIdx advances after each insert so the items keep their order.
				dataStrings.add(mdlIdx++, "");
			}

			else
			{
                com.minobex.sp.product.coast.comm.tcprofile.Packet packet = new com.minobex.sp.product.coast.comm.tcprofile.Packet((com.minobex.sp.product.coast.comm.tcprofile.Packet) o);
				String data_str = "";
				if (packet.hexData.length() > 0)
				{
                    try
                    {
                        data_str = new String(Hexadecimal.Decode(packet.hexData));
                    }
                    catch (ParseException e)
                    {
                        data_str = "<INVALID MESSAGE>";
                    }

					data_str = Hexadecimal.NON_VIS_ASCII.matcher(data_str).replaceAll("."); // Replace all non-visual ascii with '.'
				}
				rows.add(mdlIdx, packet);
				dataStrings.add(mdlIdx++, data_str);
			}
		}

		renumberRows();
		fireTableDataChanged();
		return true;
	}

	// Return the rows to operate on for the selected rows
	// Add the loop markers if one of the rows is a loop (the markers are not seen but need to be operated on also if the loop is selected I.e.
	// Copy a loop should always copy its markers)
	public final List<Integer> expandSelection(int[] selectedRows)
	{
		// A TreeSet both sorts the rows and drops duplicates when a marker is both selected and
		// linked.
		final Set<Integer> modelRows = new TreeSet<Integer>(); // Used to sort the selected rows
		modelRows.addAll(collectLinkedMarkers(selectedRows));
		// Timer markers are left out unless the marker is a loop marker. Loop markers pull in
		// their partner marker through collectLinkedMarkers.
		for (final int vr : selectedRows)
		{
            final int mr = vr;
			if (!(rows.get(mr) instanceof MarkerRow) || ((MarkerRow) rows.get(mr)).isLoopMarker())
				modelRows.add(mr);
		}

		// Sorted, no duplicates
		final List<Integer> sortedSelections = new ArrayList<Integer>(modelRows);
		return sortedSelections;
	}

    public final void copyRows(Collection<Integer> mdlRows, List copiedRows)
    {
        // Same sharing as in insertItems: markers with the same source data get one common copy,
        // so a copied loop stays linked.
        final Map loopTimers = new HashMap();
        MarkerRow copy;
        for (final int mr : mdlRows)
        {
            if (rows.get(mr) instanceof MarkerRow)
            {
                final MarkerRow source = (MarkerRow) rows.get(mr);
                com.minobex.sp.product.coast.comm.tcprofile.LoopTimer.Data ld = (com.minobex.sp.product.coast.comm.tcprofile.LoopTimer.Data) loopTimers.get(source.data);
                // If null, add it
                if (ld == null)
                {
                    ld = new com.minobex.sp.product.coast.comm.tcprofile.LoopTimer.Data(source.data);
                    loopTimers.put(source.data, ld);
                }
                copy = new MarkerRow(source.markerType, ld);
                copiedRows.add(copy);
            }
            else
            {
                copiedRows.add(new com.minobex.sp.product.coast.comm.tcprofile.Packet((com.minobex.sp.product.coast.comm.tcprofile.Packet) rows.get(mr)));
            }
        }
    }

	// Find all loop marker rows that belong to the same loops as the given rows
	private List<Integer> collectLinkedMarkers(int[] rowsToCheck)
	{
		final Set<Integer> markers = new HashSet<Integer>();
		for (int x = rowsToCheck.length - 1; x >= 0; x--)
		{
			final Object ro = rows.get(rowsToCheck[x]);
			if (ro instanceof MarkerRow)
			{
				final MarkerRow rm = (MarkerRow) ro;
				if (rm.isLoopMarker())
				{
					markers.add(rowsToCheck[x]);
					for (int mr = 0; mr < rows.size(); mr++)
					{
						if (rows.get(mr) instanceof MarkerRow)
						{
							final MarkerRow rm2 = (MarkerRow) rows.get(mr);
							if (rm2.isLoopMarker())
							{
								// Markers are linked by being the same data object, not by equal
								// content.
								if (rm.data == rm2.data) // Same Loop/Timer
								{
									markers.add(mr);
								}
							}
						}
					}
				}
			}
		}

		return new ArrayList<Integer>(markers);
	}

	public final void deleteRows(int[] selections)
	{
		if (!editable)
			return; // Locked

		MarkerRow pd;
		final List<MarkerRow> markerRows = new ArrayList<MarkerRow>();
		// Deletes from the last selection backwards so the indices still to be deleted stay valid.
		// This assumes the selections are ascending.
		for (int r = selections.length - 1; r >= 0; r--)
		{
			pd = deleteRow(selections[r]);
			if (pd != null)
			{
				markerRows.add(pd);
			}
		}
		// Partner markers are removed only after all selected rows are gone. This removes the
		// first remaining marker sharing the data; if both markers were selected, none remains.
		for (final MarkerRow m : markerRows)
		{
			removeMatchingMarker(m);
		}
		renumberRows();
		fireTableDataChanged();
	}

	/**
	 * Returns the removed marker so its partner can be removed afterwards, or null for a packet.
	 */
	private MarkerRow deleteRow(int row)
	{
		if (!editable || row < 0)
			return null; // Locked

        final Object o = rows.remove(row);

		// Delete strings and row numbers that match the index here
		dataStrings.remove(row);
		rowNumbers.remove(row);

		ClientLog.log("SSP.delete row " + o);
		if (o instanceof MarkerRow)
		{
			return (MarkerRow) o;
		}
		return null;
	}

	// Find and remove a matching MarkerRow from linked markers.
	private void removeMatchingMarker(MarkerRow marker)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			if (rows.get(i) instanceof MarkerRow)
			{
				final MarkerRow m = (MarkerRow) rows.get(i);
				if (marker.data == m.data)
				{
					rows.remove(i);
					// Delete strings and row numbers that match the index here
					dataStrings.remove(i);
					rowNumbers.remove(i);
					ClientLog.log("SSP.delete row " + i);
					break;
				}
			}
		}
	}

	public final boolean moveRowUp(int row)
	{
		if (!editable)
			return false; // Locked
		return move(row, -1);
	}

	public final boolean moveRowDown(int row)
	{
		if (!editable)
			return false; // Locked
		return move(row, 1);
	}

    /**
     * Row 0 cannot move up.
     */
    public final boolean canMoveUp(int row)
    {
        if (row > 0)
        {
            // Can't move a loop marker past another loop marker
            final Object r2 = rows.get(row);
            final Object r1 = rows.get(row - 1);
            if (r2 instanceof MarkerRow && r1 instanceof MarkerRow)
            {
                if (!canSwap((MarkerRow)r1, (MarkerRow)r2)) // Can't swap
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The last row cannot move down.
     */
    public final boolean canMoveDown(int row)
    {
        if (row >= 0 && row < rows.size()-1)
        {
            // Can't move a loop marker past another loop marker
            final Object r1 = rows.get(row);
            final Object r2 = rows.get(row+1);

            if (r1 instanceof MarkerRow && r2 instanceof MarkerRow)
            {
                if (!canSwap((MarkerRow)r1, (MarkerRow)r2)) // Can't swap
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

	private boolean move(int src, int offset)
	{
		if (!editable)
			return false; // Locked

		final int target = src + offset;

		if (src < 0 || target < 0 || target >= rows.size())
			return false;

        final Object r1 = rows.get(src);
        final Object r2 = rows.get(target);
        // Can't move a loop marker past another loop marker
		if (r1 instanceof MarkerRow && r2 instanceof MarkerRow)
        {
            if (!canSwap((MarkerRow)r1, (MarkerRow)r2)) // Can't swap
            {
			    return false;
            }
        }
 
		rows.set(src, r2);
		rows.set(target, r1);

		final String d1 = dataStrings.get(src);
		final String d2 = dataStrings.get(target);
		dataStrings.set(src, d2);
		dataStrings.set(target, d1);

		renumberRows();
        // Covers the two swapped rows. Moving row 5 up gives the range 4..5, moving it down gives
        // 5..6.
        fireTableRowsUpdated(src + (offset > 0 ? 0 : offset), src + (offset > 0 ? offset : 0));
		return true;
	}

    /**
     * Any loop marker blocks the swap. Two timer markers may swap only if they belong to different
     * timers, so a timer's start can never pass its own stop.
     */
    private static boolean canSwap(MarkerRow r1, MarkerRow r2)
    {
        if (!r2.isLoopMarker() && !r1.isLoopMarker()) // No loop markers are involved.
        {
            return r1.data != r2.data;
        }
        return false;
    }

	/**
	 * Rebuilds the numbers from scratch: packets get 1, 2, 3… and markers get "N/A"; packet 1 becomes
	 * firstPacket. Overall time is rewritten as the running sum of send delays, so delays 10, 5, 0
	 * give times 10, 15, 15. Any overall time the user typed is replaced by this sum.
	 */
	private void renumberRows()
	{
        if (profileItems == null)
            return; // Not set yet

		// Rebuild row numbers
		int pktNum = 1;
		int lastTime = 0;
		rowNumbers.clear();
		for (int i = 0; i < rows.size(); i++)
		{
			if (rows.get(i) instanceof com.minobex.sp.product.coast.comm.tcprofile.Packet)
			{
                com.minobex.sp.product.coast.comm.tcprofile.Packet pd = (com.minobex.sp.product.coast.comm.tcprofile.Packet) rows.get(i);
				if (pktNum == 1)
					firstPacket = pd; // The packet now in front, after deletes, moves and inserts
				rowNumbers.add(String.valueOf(pktNum++));

				// Make sure times are valid
				if (pd.sendDelay < 0)
					pd.sendDelay = 0; // Plain error
				if (pd.overallTime < 0)
					pd.overallTime = 0;

				// Overall times should be always increasing, i.e. can not go negative.
				pd.overallTime = lastTime + ((pd.sendDelay >= 0) ? pd.sendDelay : 0);
				lastTime = pd.overallTime;
			}
			else
			{
				rowNumbers.add("N/A");
			}
		}
	}

	public final int getRowCount()
	{
		return rows.size();
	}

	public final int getColumnCount()
	{
		return columnNames.length;
	}

	/**
	 * Marker rows show their label in columns 0 and 4 and "--" elsewhere.
	 */
	public final Object getValueAt(int rowIndex, int columnIndex)
	{
		final Object o = rows.get(rowIndex);
		if (o instanceof com.minobex.sp.product.coast.comm.tcprofile.Packet)
		{
            com.minobex.sp.product.coast.comm.tcprofile.Packet pi = (com.minobex.sp.product.coast.comm.tcprofile.Packet) o;

			switch (columnIndex)
			{
			case 0:
				return rowNumbers.get(rowIndex); // row number
			case 1:
				return pi.type == 1; // isSender
			case 2:
				return pi.overallTime; // Overall Time
			case 3:
				return pi.sendDelay; // Send Delay
			case 4:
				return dataStrings.get(rowIndex);
			}
		}
		else
		{
			// Markers will only have row and data
			switch (columnIndex)
			{
			case 0:
				return o.toString();
			case 4:
				return o.toString();
			default:
				return "--";
			}
		}
		return null;
	}

	public final void setValueAt(Object value, int row, int col)
	{
		final PacketTableModel.MarkerRow rm;
		final com.minobex.sp.product.coast.comm.tcprofile.Packet pi = getPacket(row);

		if (pi != null)
		{
			switch (col)
			{
			case 1: // Direction
				break; // Read Only
			// The first packet's send delay equals its overall time. For other packets, the delay
			// is the gap to the nearest packet before, passing over loop and timer marker rows. A
			// time earlier than that packet's time is clamped to it, with a delay of 0.
			case 2: // Overall Time (Sending Packet)
				final int overallTime = Integer.parseInt((String) value);
				if (overallTime != pi.overallTime)
				{
					pi.overallTime = overallTime;
					ClientLog.log("SSTM." + "Packet.overallTime changed to " + overallTime);
					if (pi == firstPacket)
						pi.sendDelay = pi.overallTime; // First Packet has its send delay = overall time
					else
					{
						// Find the previous Packet and fix its send delay
						for (int i = 1; i < rows.size(); i++)
						{
							if (pi == rows.get(i))
							{
								int p = i - 1;
								while (!(rows.get(p) instanceof com.minobex.sp.product.coast.comm.tcprofile.Packet))
									p--; // Pass over loop and timer markers
                                pi.sendDelay = pi.overallTime - ((com.minobex.sp.product.coast.comm.tcprofile.Packet) rows.get(p)).overallTime;
								if (pi.sendDelay < 0)
								{
									pi.sendDelay = 0; // Plain error
                                    pi.overallTime = ((com.minobex.sp.product.coast.comm.tcprofile.Packet) rows.get(p)).overallTime; // Stop time increase
								}
							}
						}
					}
					renumberRows();
					fireTableDataChanged(); // Overall time change affects row number probably
					return;
				}
				break;
			case 3: // Send delay
				// Only the delay is stored here; renumberRows then recomputes this and every later
				// overall time from the delays.
				final int sendDelay = Integer.parseInt((String) value);
                if (sendDelay != pi.sendDelay)
				{
                    pi.sendDelay = sendDelay;
					ClientLog.log("SSTM." + "Packet.sendDelay changed to " + sendDelay);
					renumberRows();
					fireTableDataChanged(); // send delay changes affects all following rows
					return;
				}
				break;
			}
			fireTableCellUpdated(row, col);
			return;
		} // Not packet row
		else if ((col == 0 || col == 4) && rows.get(row) instanceof MarkerRow)
		{
			final String rowNumberText = (String) value;
			rm = (PacketTableModel.MarkerRow) rows.get(row);

			// Changing value in this column will change the row number
			if (!rowNumbers.get(row).equals(value))
			{
				if (rm.markerType == MarkerRow.MarkerType.LoopStart)
				{
					rowNumbers.set(row, rowNumberText);
					try
					{
						final int n = rowNumberText.trim().length() - 1;
						// The 12 skips the "Begin Loop (" prefix, and the closing bracket is
						// dropped with any space after it. If the number does not parse, the
						// exception is swallowed and iterations keeps its old value, though the
						// row text has already been replaced.
						rm.data.iterations = Integer.parseInt(rowNumberText.substring(12, n));
						ClientLog.log("SSTM." + "Loop Iterator changed to " + rm.data.iterations);
					}
					catch (final Exception ex)
					{
					}
				}
				else if (rm.markerType == MarkerRow.MarkerType.TimerStart)
				{
					ClientLog.log("SSTM." + "Loop/Timer changed to " + value);
					rowNumbers.set(row, rowNumberText);
					try
					{
						// "Start Timer " is also 12 characters, so the rest of the text becomes
						// the timer name.
						rm.data.timerName = rowNumberText.substring(12);
						ClientLog.log("SSTM." + "Loop Iterator changed to " + rm.data.timerName);
					}
					catch (final Exception ex)
					{
					}
				}
				fireTableDataChanged();
			}
		} // Marker (loop marker)
	}

	public final String getColumnName(int columnIndex)
	{
        return columnNames[columnIndex];
	}
}
