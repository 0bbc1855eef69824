package com.minobex.sp.product.coast.testcase;

/**
 * A display name and the value that stands for it (choice lists, combo items, report lines).
 */
public class NVPair
{
    public String name;
    public String value;

    public NVPair(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    /** A number or other value is held as its text */
    public NVPair(String name, Object value)
    {
        this(name, value == null ? null : value.toString());
    }

    /** The shown text of a choice is its name */
    @Override
    public String toString()
    {
        return name;
    }

    /** The first pair holding value, or null */
    public static NVPair FindByValue(NVPair[] pairs, String value)
    {
        final int i = FindIndexByValue(pairs, value);
        return i < 0 ? null : pairs[i];
    }

    /** Index of the first pair holding value, or -1 */
    public static int FindIndexByValue(NVPair[] pairs, String value)
    {
        for (int i = 0; i < pairs.length; i++)
        {
            if (java.util.Objects.equals(pairs[i].value, value)) return i;
        }
        return -1;
    }

    /** Index of the first entry equal to value, or -1 */
    public static int FindIndexByValue(String[] values, String value)
    {
        for (int i = 0; i < values.length; i++)
        {
            if (java.util.Objects.equals(values[i], value)) return i;
        }
        return -1;
    }

    /** The validation message for a field whose value is none of the pairs' values */
    public static String OneOfValues(NVPair[] pairs, String fieldName)
    {
        final StringBuilder sb = new StringBuilder(fieldName).append(" must be one of ");
        for (int i = 0; i < pairs.length; i++)
        {
            sb.append(i == 0 ? "" : ", ").append(pairs[i].value);
        }
        return sb.toString();
    }
}
