package com.jalririx.ls.tcautoincrement;

import com.jalririx.ls.tdfutil.BaseColumnFillerPanel;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JLabel;

/** "None (Don't Increment)": every row gets the attribute's default value. */
@SuppressWarnings("serial")
public final class NoIncrementerPanel extends BaseColumnFillerPanel
{
	private final AutoIncrementAttr attr;

	public NoIncrementerPanel(AutoIncrementAttr attr, Owner owner)
	{
		super(owner);
		this.attr = attr;
		setLayout(null);
		setPreferredSize(new Dimension(320, 60));
		JLabel label = new JLabel("Every row gets " + attr.defaultValue);
		add(label);
		label.setBounds(10, 10, 300, 20);
	}

	@Override
	public String[] execute(int rowCount)
	{
		if (rowCount <= 0)
		{
			return new String[] {"<INVALID>", "Invalid row selection"};
		}
		String[] values = new String[rowCount];
		Arrays.fill(values, attr.defaultValue);
		return values;
	}

	@Override
	public void updateDisplay(BaseColumnFillerPanel other)
	{
	}
}
