package com.jalririx.ls.tdfutil;

import com.jalririx.ls.tcautoincrement.AutoIncrementAttr;
import com.minobex.sp.common.LongTextField;

/** "Incremented Integers": start, start + increment, ... each repeated on the next # of Repeats rows. */
@SuppressWarnings("serial")
public final class IntegerIncrementerPanel extends BaseColumnFillerPanel
{
	private final AutoIncrementAttr attr;
	private final LongTextField startField;
	private final LongTextField incrementField;
	private final LongTextField repeatsField;

	public IntegerIncrementerPanel(Owner owner)
	{
		this(new AutoIncrementAttr(), owner);
	}

	/** The attributes bound the start value, the increment and the repeats. */
	public IntegerIncrementerPanel(AutoIncrementAttr attr, Owner owner)
	{
		super(owner);
		this.attr = attr;
		long start = attr.defaultValue == null ? 0 : Long.parseLong(attr.defaultValue);
		startField = addField("Starting Value", new LongTextField(11, attr.integerAttr.min < 0), start, 0);
		incrementField = addField("Increment", new LongTextField(6, attr.integerAttr.minIncrement < 0), 1L, 1);
		repeatsField = addField("# of Repeats", new LongTextField(5, false), 0L, 2);
		repeatsField.setEnabled(attr.allowRepeats);
	}

	public AutoIncrementAttr getAttr()
	{
		return attr;
	}

	@Override
	public String[] execute(int rowCount)
	{
		if (rowCount <= 0 || rowCount > ColumnFillWizardPanel.maxRowCount)
		{
			return new String[] {"<INVALID>", "Invalid row selection"};
		}
		long start = valueOf(startField);
		long increment = valueOf(incrementField);
		long repeats = valueOf(repeatsField);
		AutoIncrementAttr.IntegerAttr a = attr.integerAttr;
		if (start < a.min || start > a.max)
		{
			return new String[] {"<INVALID>", "Starting Value must be " + a.min + " to " + a.max};
		}
		if (increment == 0 || increment < a.minIncrement || increment > a.maxIncrement)
		{
			return new String[] {"<INVALID>", "Increment must be " + a.minIncrement + " to " + a.maxIncrement + ", not 0"};
		}
		if (repeats > a.maxRepeats)
		{
			return new String[] {"<INVALID>", "# of Repeats must be 0 to " + a.maxRepeats};
		}
		return IntegerIncrementer.GetValues(10, start, repeats, increment, rowCount);
	}

	@Override
	public void updateDisplay(BaseColumnFillerPanel other)
	{
		IntegerIncrementerPanel p = (IntegerIncrementerPanel) other;
		startField.setValue(p.startField.getValue());
		incrementField.setValue(p.incrementField.getValue());
		repeatsField.setValue(p.repeatsField.getValue());
	}
}
