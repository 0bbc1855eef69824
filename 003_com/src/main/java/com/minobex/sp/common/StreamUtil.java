package com.minobex.sp.common;

import java.io.Closeable;

/** Stream helpers. */
public final class StreamUtil
{
    private StreamUtil()
    {
    }

    /** Closes each non-null closeable, ignoring failures. */
    public static void closeAll(Closeable... closeables)
    {
        FileUtil.Close(closeables);
    }

    public static void closeQuietly(Closeable[] closeables)
    {
        FileUtil.Close(closeables);
    }
}
