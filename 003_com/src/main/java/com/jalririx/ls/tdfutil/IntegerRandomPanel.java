package com.jalririx.ls.tdfutil;

import com.minobex.sp.common.LongTextField;

/** "Random Integers": each row a random integer from Min to Max. */
@SuppressWarnings("serial")
public final class IntegerRandomPanel extends BaseColumnFillerPanel
{
	private final LongTextField minField = addField("Min", new LongTextField(11, true), 0L, 0);
	private final LongTextField maxField = addField("Max", new LongTextField(11, true), 100L, 1);

	public IntegerRandomPanel(Owner owner)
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
			return IntegerIncrementer.GetRandomValues(10, valueOf(minField), valueOf(maxField), rowCount);
		}
		catch (IllegalArgumentException e)
		{
			return new String[] {"<INVALID>", e.getMessage()};
		}
	}

	@Override
	public void updateDisplay(BaseColumnFillerPanel other)
	{
		IntegerRandomPanel p = (IntegerRandomPanel) other;
		minField.setValue(p.minField.getValue());
		maxField.setValue(p.maxField.getValue());
	}
}
