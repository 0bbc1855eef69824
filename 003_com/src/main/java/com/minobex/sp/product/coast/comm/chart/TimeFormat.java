package com.minobex.sp.product.coast.comm.chart;

/** Elapsed seconds of a run shown as hh:mm:ss. */
public final class TimeFormat
{
    /** The seconds in text as hh:mm:ss; text that is no number is returned as it is. */
    public static String format(String seconds)
    {
        try
        {
            long s = Long.parseLong(seconds.trim());
            return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        catch (NumberFormatException e)
        {
            return seconds;
        }
    }
}
