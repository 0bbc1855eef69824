package com.minobex.sp.ssh;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.MemoryHandler;
import java.util.logging.SimpleFormatter;

public final class DebugLogger
{
	// Levels are from most to least restrictive. 
	//
	// SEVERE = auto-triggers the flushing of any pending messages we are buffering
	// WARNING = developer notification
	// INFO = basic message
	private static  Level triggerLevel       = Level.SEVERE;
	private static  Level warningLevel       = Level.WARNING;
	private static  Level infoLevel          = Level.INFO;
		
	private static  Level pushLevel          = Level.ALL;
	private				int messageCount     = 50;
	private Logger       []loggers           = null;//Note- this uses a reference array so I can easily get the log name for a level
	private MemoryHandler memoryHandler      = null;
	private FileHandler   fileHandler        = null;
	private static final String []LEVEL_NAMES = new String []{"ANY", "COMM", "SYS", "PROD", "APPS"};
	private static DebugLogger  instance     = null;
	
	public final class LogLevel
	{
		public static final int ANY  = 0;
		public static final int COMM = 1;
		public static final int SYS  = 2;
		public static final int PROD = 3;
		public static final int APPS = 4;
	}
	
	/**
	 * Initialize the logger system with some reasonable defaults
	 */
	private DebugLogger(String rootPath, String logName, boolean priv)
	{	
		this(rootPath, logName, "_%u_", false);
	}

	/**
	 * Initialize the logger system with some reasonable defaults
	 */
	private DebugLogger(String rootPath, String logName, String suffix, boolean priv)
	{	
		@SuppressWarnings("unused")
		Handler head = new ConsoleHandler();
		// Creating a new instance closes the previous file handler. If the earlier setup failed,
		// fileHandler is null and there is nothing to close.
		if (instance != null)
		{
			if (instance.fileHandler != null)
			{
				instance.fileHandler.close();
			}
			instance = null;
			System.out.println("Replacing Debug Logger");
		}
		// Fall back case when no root path is given
		if (rootPath == null)
		{
			String dirName = System.getProperty("user.home");
			if (dirName == null)
			{
				dirName = System.getProperty("user.dir");
			}
			if (dirName != null)
			{
				File f = new File(dirName, ".tas");
				f.mkdirs();
				rootPath = f.getAbsolutePath();
			}
			else
			{
				rootPath = "%h";
			}
		}
		
		File privateDir = null;
		if ("%h".equals(rootPath))
		{
			// "%h" leaves the directory empty, so the FileHandler pattern "%h/..." resolves
			// against the user's home directory.
			privateDir = new File("");
		}
		else
		{
			privateDir = new File(rootPath);
		}
		// Try to log, but if file access is disabled, just use default of console
		try
		{
			// Create the array of loggers: one per log type plus the parent log at the end
			loggers = new Logger[LEVEL_NAMES.length + 1];
			// The last slot is the parent logger and the only one with a handler. The child
			// loggers reach the file through parent handlers.
			loggers[loggers.length-1] = Logger.getLogger(logName);
			for (int i=0; i<(loggers.length-1); i++)
			{
				loggers[i] = Logger.getLogger(logName+"."+LEVEL_NAMES[i].toLowerCase());
			}
			// Indicate pass-through for these specific ones
			loggers[LogLevel.ANY].setUseParentHandlers(true);
			// COMM is not set here, so it keeps whatever setting the logger already has.
			loggers[LogLevel.SYS].setUseParentHandlers(true);
			loggers[LogLevel.PROD].setUseParentHandlers(true);
			loggers[LogLevel.APPS].setUseParentHandlers(true);
			
			if (priv)
			{
				// Without a formatter, FileHandler writes XML, which is why this branch uses the
				// .xml extension. Files rotate at 500000 bytes across 10 generations and are
				// appended.
				fileHandler = new FileHandler(rootPath+"/"+logName+suffix+".%g.xml", 500000, 10, true);
			}
			else
			{
				fileHandler = new FileHandler(rootPath+"/"+logName+suffix+".%g.log", 500000, 10, true);
				fileHandler.setFormatter(new SimpleFormatter());
			}
			// Records are buffered in a ring of 200 and written to the file only when one at or
			// above the push level arrives.
			memoryHandler = new MemoryHandler(fileHandler, 200, triggerLevel);
			// Add the memory handler to the last logger- which is the parent log which is the only one
			// that has the file handler.  Also, don't double log to the console
			loggers[loggers.length-1].addHandler(memoryHandler);
			loggers[loggers.length-1].setUseParentHandlers(false);
		}
		catch (Exception e)
		{
			System.out.println("Trouble Setting Up Logger:");
			e.printStackTrace();
		}
	}
	
	public static DebugLogger init(String rootPath, String logName, boolean priv)
	{
		// The priv argument is ignored, so the plain-text .log variant is always used.
		instance = new DebugLogger(rootPath, logName, "_%u_", false);
		return instance;
	}
	
	public static DebugLogger getInstance()
	{
		// The lazy default is not synchronized, so concurrent first calls can each build a logger.
		if (instance == null)
		{
			System.out.println("Creating default Debug Logger");
			Thread.dumpStack();
			String rootPath = System.getProperty("user.home");
			if (rootPath != null)
			{
				File f = new File(rootPath, ".tas");
				f.mkdirs();
				instance = new DebugLogger(f.getAbsolutePath(), "default", false);
			}
			else
			{
				instance = new DebugLogger(".", "default", false);
			}
		}
		return instance;
	}
	
	public static String stackTraceToString(Throwable e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}

	public static String formatStackTrace(StackTraceElement [] stack)
	{
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<stack.length; i++)
		{
			sb.append(stack[i].toString());
			sb.append("\n");
		}
		return sb.toString();
	}
	
	// Log here but also support an auto-trigger where if anything at the trigger level is seen
	// then all buffered logs are pushed and all logs are emitted for the next 50 messages
	private void logAt(int level, Level logLevel, String msg)
	{
		try
		{
			// After 50 messages since the last trigger, go back to the "trigger level only" default
			if ((memoryHandler != null) && (messageCount != -1) && (50 < messageCount++))
			{
				try
				{
					memoryHandler.setPushLevel(triggerLevel);
					messageCount = -1;
				}
				catch (SecurityException e)
				{
					loggers[LogLevel.ANY].log(triggerLevel, "Unable to clear trigger: "+e);
				}
			}
			// The level name becomes the source method, so "SYS", "PROD" and so on show up in the
			// formatted record.
			loggers[level].logp(logLevel, "SPLogger", LEVEL_NAMES[level], msg);
			// This check uses identity, so only the same Level instance as triggerLevel (SEVERE
			// here) can start a trigger.
			if (triggerLevel == logLevel)
			{
				// If no-one got in to reset the trigger yet- go ahead and lower the filters
				if (messageCount == -1)
				{
					// This recursive call logs at INFO, so it cannot trigger again. It does
					// advance messageCount from -1.
					logAt(LogLevel.ANY, infoLevel, "SPLogger was triggered, temporarily enabling ALL logs");
					// When the record is published at SEVERE, the MemoryHandler has already pushed
					// its buffer. This push flushes whatever has been buffered since then.
					memoryHandler.push();
					try
					{
						memoryHandler.setPushLevel(pushLevel);
						messageCount = 0;
					}
					catch (SecurityException e)
					{
						loggers[LogLevel.ANY].log(triggerLevel, "Unable to trigger logging: "+e);
					}
				}
			}
		}
		catch (Exception e)
		{
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			loggers[LogLevel.ANY].log(triggerLevel, "Invalid Log Type Requested: "+sw);
		}
	}

	public final void info(String m)
	{
		logAt(LogLevel.SYS, infoLevel, m);
	}

	public final void warning(String m)
	{
		logAt(LogLevel.SYS, warningLevel, m);
	}
	
	public final void severe(String m)
	{
		logAt(LogLevel.SYS, triggerLevel, m);
	}
	
	public final void infoProd(String m)
	{
		logAt(LogLevel.PROD, infoLevel, m);
	}

	public final void severeProd(String m)
	{
		logAt(LogLevel.PROD, triggerLevel, m);
	}
}
