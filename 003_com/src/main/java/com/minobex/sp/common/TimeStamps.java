package com.minobex.sp.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Time stamps of log lines: the time of day, with the date when asked. */
public final class TimeStamps
{
    private TimeStamps()
    {
    }

    public static String getTimestamp(boolean withDate)
    {
        return new SimpleDateFormat(withDate ? "yyyy-MM-dd HH:mm:ss.SSS" : "HH:mm:ss.SSS").format(new Date());
    }
}
