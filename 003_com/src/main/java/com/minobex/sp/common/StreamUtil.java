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

    /** Deletes the directory with all it holds; what can't be deleted stays. */
    public static void deleteDirectory(java.io.File dir)
    {
        java.io.File[] files = dir.listFiles();
        if (files != null)
        {
            for (java.io.File f : files)
            {
                if (f.isDirectory()) deleteDirectory(f);
                else f.delete();
            }
        }
        dir.delete();
    }

    /** The whole text of a file (UTF-8); an unreadable file throws UncheckedIOException. */
    public static String readFile(java.io.File f)
    {
        try
        {
            return new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        }
        catch (java.io.IOException e)
        {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Writes the text to the file (UTF-8), replacing what it held; a failed write throws UncheckedIOException. */
    public static void writeFile(java.io.File f, String text)
    {
        try
        {
            java.nio.file.Files.write(f.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        catch (java.io.IOException e)
        {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
