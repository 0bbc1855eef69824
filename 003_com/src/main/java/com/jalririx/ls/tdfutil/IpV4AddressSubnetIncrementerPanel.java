package com.jalririx.ls.tdfutil;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;

/** "Incremented IPv4 Address Subnet": a.b.c.d/n, then the next subnets of the same size. */
@SuppressWarnings("serial")
public final class IpV4AddressSubnetIncrementerPanel extends BaseColumnFillerPanel
{
	private final RegExTextField startField = addField("Starting Subnet", new RegExTextField("[0-9./]", 18), "10.0.0.0/24", 0);
	private final LongTextField repeatsField = addField("# of Repeats", new LongTextField(5, false), 0L, 1);

	public IpV4AddressSubnetIncrementerPanel(Owner owner)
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
			String[] parts = startField.getText().trim().split("/");
			if (parts.length != 2 || !parts[1].matches("\\d{1,2}") || Integer.parseInt(parts[1]) > 32)
			{
				throw new IllegalArgumentException("Enter the subnet as address/prefix bits (0-32)");
			}
			int bits = Integer.parseInt(parts[1]);
			long size = 1L << (32 - bits);
			long network = IpV4IncrementerPanel.Parse(parts[0]) / size * size;
			long repeats = valueOf(repeatsField);
			String[] values = new String[rowCount];
			for (int i = 0; i < rowCount; i++)
			{
				values[i] = IpV4IncrementerPanel.Format(network + size * (i / (repeats + 1))) + "/" + bits;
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
		IpV4AddressSubnetIncrementerPanel p = (IpV4AddressSubnetIncrementerPanel) other;
		startField.setText(p.startField.getText());
		repeatsField.setValue(p.repeatsField.getValue());
	}
}
