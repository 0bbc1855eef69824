package com.jalririx.ls.tdfutil;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;

/** "Incremented IPv6 Address Subnet": prefix/n, then the next prefixes of the same length. */
@SuppressWarnings("serial")
public final class IpV6AddressSubnetIncrementerPanel extends BaseColumnFillerPanel
{
	private final RegExTextField startField = addField("Starting Subnet", new RegExTextField("[0-9a-fA-F:./]", 43), "2001:db8::/64", 0);
	private final LongTextField repeatsField = addField("# of Repeats", new LongTextField(5, false), 0L, 1);

	public IpV6AddressSubnetIncrementerPanel(Owner owner)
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
			if (parts.length != 2 || !parts[1].matches("\\d{1,3}") || Integer.parseInt(parts[1]) > 128)
			{
				throw new IllegalArgumentException("Enter the subnet as prefix/prefix bits (0-128)");
			}
			return IpV6AddressIncrementer.GetSubnets(parts[0], Integer.parseInt(parts[1]), (int) valueOf(repeatsField), rowCount);
		}
		catch (IllegalArgumentException e)
		{
			return new String[] {"<INVALID>", e.getMessage()};
		}
	}

	@Override
	public void updateDisplay(BaseColumnFillerPanel other)
	{
		IpV6AddressSubnetIncrementerPanel p = (IpV6AddressSubnetIncrementerPanel) other;
		startField.setText(p.startField.getText());
		repeatsField.setValue(p.repeatsField.getValue());
	}
}
