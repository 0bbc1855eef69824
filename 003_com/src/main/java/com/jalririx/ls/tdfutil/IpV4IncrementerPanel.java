package com.jalririx.ls.tdfutil;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;

/** "Incremented IPv4 Address": start, start + increment, ... each repeated on the next # of Repeats rows. */
@SuppressWarnings("serial")
public final class IpV4IncrementerPanel extends BaseColumnFillerPanel
{
	static final String IP_CHARS = "[0-9.]";

	private final RegExTextField startField = addField("Starting Address", new RegExTextField(IP_CHARS, 15), "10.0.0.1", 0);
	private final LongTextField incrementField = addField("Increment", new LongTextField(5, true), 1L, 1);
	private final LongTextField repeatsField = addField("# of Repeats", new LongTextField(5, false), 0L, 2);

	public IpV4IncrementerPanel(Owner owner)
	{
		super(owner);
	}

	@Override
	public String[] execute(int rowCount)
	{
		if (rowCount <= 0 || rowCount > ColumnFillWizardPanel.maxRowCount)
		{
			return new String[] {"<INVALID>", "Invalid row selection"};
		}
		try
		{
			long start = Parse(startField.getText());
			long increment = valueOf(incrementField);
			long repeats = valueOf(repeatsField);
			String[] values = new String[rowCount];
			for (int i = 0; i < rowCount; i++)
			{
				values[i] = Format(start + increment * (i / (repeats + 1)));
			}
			return values;
		}
		catch (IllegalArgumentException e)
		{
			return new String[] {"<INVALID>", e.getMessage()};
		}
	}

	@Override
	public void updateDisplay(BaseColumnFillerPanel other)
	{
		IpV4IncrementerPanel p = (IpV4IncrementerPanel) other;
		startField.setText(p.startField.getText());
		incrementField.setValue(p.incrementField.getValue());
		repeatsField.setValue(p.repeatsField.getValue());
	}

	/** The dotted address as a number from 0 to 2^32 - 1. */
	static long Parse(String s)
	{
		String[] parts = s.trim().split("\\.", -1);
		if (parts.length != 4)
		{
			throw new IllegalArgumentException("Invalid IPv4 address: " + s);
		}
		long v = 0;
		for (String p : parts)
		{
			if (!p.matches("\\d{1,3}") || Integer.parseInt(p) > 255)
			{
				throw new IllegalArgumentException("Invalid IPv4 address: " + s);
			}
			v = (v << 8) | Integer.parseInt(p);
		}
		return v;
	}

	/** Wraps past 255.255.255.255 to 0.0.0.0. */
	static String Format(long v)
	{
		v &= 0xffffffffL;
		return (v >> 24) + "." + ((v >> 16) & 255) + "." + ((v >> 8) & 255) + "." + (v & 255);
	}
}
