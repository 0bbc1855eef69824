package com.minobex.sp.product.coast.comm.xml.util;

/** Combines licence values read from several places (TestCaseSystem.getLicense). */
public final class LicenseValues
{
    private LicenseValues()
    {
    }

    /**
     * The value that grants more: a null gives the other, two numbers give the larger, "ON" wins
     * over any other text, else the first stays.
     */
    public static String merge(String a, String b)
    {
        if (a == null) return b;
        if (b == null) return a;
        try
        {
            return Long.parseLong(b.trim()) > Long.parseLong(a.trim()) ? b : a;
        }
        catch (NumberFormatException e)
        {
            return (!"ON".equalsIgnoreCase(a) && "ON".equalsIgnoreCase(b)) ? b : a;
        }
    }
}
