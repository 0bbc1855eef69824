package com.minobex.sp.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * The application log: leveled, time-stamped lines written to dir/name.log once create names the
 * file (to stderr until then, and also when echo is on). Levels: 0 error, 1 warning, 2 notice,
 * 3 info, 4 debug, 5 trace; lines above the level set by -Dapp.log.level (default 3) are dropped.
 */
public final class AppLogger
{
    public static final String DEFAULT_CATEGORY = "SP";
    private static final String[] LEVELS = {"ERROR", "WARN", "NOTICE", "INFO", "DEBUG", "TRACE"};
    private static AppLogger instance;
    private static boolean created;

    private final int maxLevel = Integer.getInteger("app.log.level", 3);
    private Writer out;
    private boolean echo = true;
    private File directory;
    private String name;

    private AppLogger()
    {
    }

    public static synchronized AppLogger getInstance()
    {
        if (instance == null)
        {
            instance = new AppLogger();
        }
        return instance;
    }

    /** Names the log file; a second call throws "... instance already defined". */
    public static synchronized AppLogger create(String dir, String name, boolean echo)
    {
        if (created)
        {
            throw new RuntimeException("AppLogger " + name + " instance already defined");
        }
        AppLogger log = getInstance();
        try
        {
            new File(dir).mkdirs();
            log.directory = new File(dir);
            log.name = name;
            log.out = new FileWriter(new File(dir, name + ".log"), true);
            log.echo = echo;
        }
        catch (IOException e)
        {
            System.err.println("AppLogger: " + e);
        }
        created = true;
        return log;
    }

    public synchronized void write(int level, String category, String msg)
    {
        if (level > maxLevel)
        {
            return;
        }
        String line = String.format("%tF %<tT.%<tL %s %s: %s%n", System.currentTimeMillis(), LEVELS[Math.min(Math.max(level, 0), 5)], category, msg);
        if (out != null)
        {
            try
            {
                out.write(line);
                out.flush();
            }
            catch (IOException e)
            {
                out = null;
            }
        }
        if (out == null || echo)
        {
            System.err.print(line);
        }
    }

    /** The directory of the log file, null before create. */
    public File getLogDirectory() { return directory; }

    /** The log file name without ".log", null before create. */
    public String getLogName() { return name; }

    /** The operating system, Java and processors of this machine, one line each. */
    public static String getSystemInfo()
    {
        return "OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch")
            + "\nJava: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version")
            + "\nProcessors: " + Runtime.getRuntime().availableProcessors();
    }

    public void error(String msg) { write(0, DEFAULT_CATEGORY, msg); }
    public void logError(String msg) { error(msg); }
    public void warning(String msg) { write(1, DEFAULT_CATEGORY, msg); }
    public void warn(String msg) { write(1, DEFAULT_CATEGORY, msg); }
    public void notice(String msg) { write(2, DEFAULT_CATEGORY, msg); }
    public void info(String msg) { write(3, DEFAULT_CATEGORY, msg); }
    public void log(String msg) { info(msg); }
    public void debug(String msg) { write(4, DEFAULT_CATEGORY, msg); }
    public void trace(String msg) { write(5, DEFAULT_CATEGORY, msg); }

    /** The throwable's class and message. */
    public static String describe(Throwable t)
    {
        return t.toString();
    }

    /** The throwable with its stack trace. */
    public static String stackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String getStackTrace(Throwable t) { return stackTrace(t); }
    public static String stackTraceOf(Throwable t) { return stackTrace(t); }
    public static String format(Throwable t) { return stackTrace(t); }
    public static String formatThrowable(Throwable t) { return stackTrace(t); }
}
