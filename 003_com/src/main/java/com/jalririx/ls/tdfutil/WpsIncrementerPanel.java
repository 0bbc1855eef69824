package com.jalririx.ls.tdfutil;

import com.minobex.sp.common.LongTextField;

/**
 * "WPS PIN": 8-digit Wi-Fi Protected Setup PINs, a 7-digit number counted up from the start and
 * its WPS checksum digit.
 */
@SuppressWarnings("serial")
public final class WpsIncrementerPanel extends BaseColumnFillerPanel
{
	private final LongTextField startField = addField("Starting PIN (7 digits)", new LongTextField(7, false), 1234567L, 0);
	private final LongTextField repeatsField = addField("# of Repeats", new LongTextField(5, false), 0L, 1);

	public WpsIncrementerPanel(Owner owner)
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
		long start = valueOf(startField);
		long repeats = valueOf(repeatsField);
		String[] values = new String[rowCount];
		for (int i = 0; i < rowCount; i++)
		{
			long pin = (start + i / (repeats + 1)) % 10000000L;
			values[i] = String.format("%07d%d", pin, Checksum(pin));
		}
		return values;
	}

	/** The WPS checksum digit of a 7-digit PIN: digits weighted 3,1,3,1,... from the left. */
	static int Checksum(long pin)
	{
		int sum = 0;
		for (int i = 0; i < 7; i++)
		{
			int digit = (int) (pin % 10);
			pin /= 10;
			sum += (i % 2 == 0) ? 3 * digit : digit;
		}
		return (10 - sum % 10) % 10;
	}

	@Override
	public void updateDisplay(BaseColumnFillerPanel other)
	{
		WpsIncrementerPanel p = (WpsIncrementerPanel) other;
		startField.setValue(p.startField.getValue());
		repeatsField.setValue(p.repeatsField.getValue());
	}
}
