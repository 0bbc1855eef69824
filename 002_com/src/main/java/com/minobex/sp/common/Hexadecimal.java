package com.minobex.sp.common;

import java.text.ParseException;
import java.util.regex.Pattern;

/**
 * Hexadecimal text form of byte arrays (two digits a byte).
 */
public final class Hexadecimal
{
    /** Matches the characters that are not visible ASCII (for ASCII views of binary data) */
    public static final Pattern NON_VIS_ASCII = Pattern.compile("[^\\x20-\\x7E]");

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String Encode(byte[] data)
    {
        final char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++)
        {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = DIGITS[data[i] & 0xF];
        }
        return new String(out);
    }

    /**
     * @throws ParseException for an odd length or a character that is not a hex digit; the offset
     *             is that of the bad character
     */
    public static byte[] Decode(String hex) throws ParseException
    {
        if (hex.length() % 2 != 0)
        {
            throw new ParseException("Odd number of hex digits", hex.length());
        }
        final byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i++)
        {
            final int d = Character.digit(hex.charAt(i), 16);
            if (d < 0)
            {
                throw new ParseException("Invalid hex digit '" + hex.charAt(i) + "'", i);
            }
            out[i / 2] |= (i % 2 == 0) ? d << 4 : d;
        }
        return out;
    }
}
