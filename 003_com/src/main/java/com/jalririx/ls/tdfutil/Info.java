package com.jalririx.ls.tdfutil;

/**
 * One filler of a string pattern: where it is inserted in the base string and how its values are
 * generated (type 0 increments, type 1 picks random values between startValue and repeats).
 * Fillers sort by offset, then by their number.
 */
final class Info implements Comparable<Info>, Cloneable
{
	int index;
	int offset;
	int type;
	long startValue;
	int radix = 10;
	long repeats;
	long increment = 1;
	Long loopAt;
	Long loopTo;
	int padding;

	@Override
	public int compareTo(Info o)
	{
		return offset != o.offset ? Integer.compare(offset, o.offset) : Integer.compare(index, o.index);
	}

	@Override
	public Info clone()
	{
		try
		{
			return (Info) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
