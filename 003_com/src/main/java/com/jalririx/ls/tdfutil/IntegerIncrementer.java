package com.jalririx.ls.tdfutil;

import java.util.Random;

/** Integer column values, written in the given radix (10 or 16, hexadecimal in upper case). */
public final class IntegerIncrementer
{
	private static final Random RANDOM = new Random();

	private IntegerIncrementer()
	{
	}

	/** start, start + increment, ... one value a row. */
	public static String[] GetValues(int radix, long start, long increment, int count)
	{
		return GetValues(radix, start, 0, increment, count);
	}

	/** Each value is repeated on the next repeats rows before the next value. */
	public static String[] GetValues(int radix, long start, long repeats, long increment, int count)
	{
		if (repeats < 0)
		{
			throw new IllegalArgumentException("# of Repeats must not be negative");
		}
		String[] values = new String[count];
		for (int i = 0; i < count; i++)
		{
			values[i] = format(start + increment * (i / (repeats + 1)), radix);
		}
		return values;
	}

	/**
	 * Like the form above, but a value that reaches loopAt is not used: counting goes on from
	 * loopTo instead.
	 */
	public static String[] GetValues(int radix, long start, long repeats, long increment, int count, long loopAt, long loopTo)
	{
		if (increment == 0 || (increment > 0 ? start >= loopAt || loopTo >= loopAt : start <= loopAt || loopTo <= loopAt))
		{
			throw new IllegalArgumentException("Starting and Loop to Values must lie before the Loop At Value");
		}
		String[] values = new String[count];
		long value = start;
		for (int i = 0; i < count; i++)
		{
			if (i > 0 && i % (Math.max(repeats, 0) + 1) == 0)
			{
				value += increment;
				if (increment > 0 ? value >= loopAt : value <= loopAt)
				{
					value = loopTo;
				}
			}
			values[i] = format(value, radix);
		}
		return values;
	}

	/** Random values from min to max, both included. */
	public static String[] GetRandomValues(int radix, long min, long max, int count)
	{
		if (max < min)
		{
			throw new IllegalArgumentException("Max must not be less than Min");
		}
		String[] values = new String[count];
		for (int i = 0; i < count; i++)
		{
			values[i] = format(min + (long) (RANDOM.nextDouble() * (max - min + 1)), radix);
		}
		return values;
	}

	private static String format(long value, int radix)
	{
		return Long.toString(value, radix).toUpperCase();
	}
}
