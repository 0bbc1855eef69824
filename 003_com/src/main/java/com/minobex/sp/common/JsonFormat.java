package com.minobex.sp.common;

/** Helpers for writing JSON text by hand. */
public class JsonFormat
{
    /** The text with JSON string escapes for quotes, backslashes and control characters. */
    public static String escape(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray())
        {
            if (c == '"' || c == '\\')
            {
                sb.append('\\').append(c);
            }
            else if (c < 0x20)
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Appends the indent and "name": to sb. */
    public static void appendField(StringBuilder sb, String indent, String name)
    {
        sb.append(indent).append('"').append(escape(name)).append("\":");
    }

    /** Appends the indent and "name":value to sb. */
    public static void appendField(StringBuilder sb, String indent, String name, long value)
    {
        appendField(sb, indent, name);
        sb.append(value);
    }
}
