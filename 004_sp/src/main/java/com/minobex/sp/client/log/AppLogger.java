/*
 * Keeps one shared logger that stamps each message with the time of day and holds a capped backlog
 * in memory until the log window is first opened. After that, messages are appended straight to
 * the window's text area. showWindow builds the window on its first call and restores it if
 * minimized. Only the first showing copies the backlog into the window, so text appended later is
 * not overwritten.
 */
package com.minobex.sp.client.log;

import com.minobex.sp.ssh.DebugLogger;
import com.minobex.sp.client.widgets.BaseFrame;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.PrintStream;

import javax.swing.AbstractAction;

public final class AppLogger
{
	private static final AppLogger instance = new AppLogger();

	private LogWindow window;

	private boolean windowShown = false;

	private final StringBuffer buffer = new StringBuffer(250000);
	private PrintStream echoStream = null;

	static
	{
		new AbstractAction()
			{
				@Override
				public final void actionPerformed(ActionEvent ae)
				{
					instance.showWindow(true);
				}
			};
	}

	public static final void log(String s)
	{
		instance.info(s);
	}

	private final class LogWindow extends BaseFrame
	{
		private final javax.swing.JTextArea area = new javax.swing.JTextArea();

		LogWindow()
		{
			setTitle("Log");
			area.setEditable(false);
			getContentPane().add(new javax.swing.JScrollPane(area));
			setSize(600, 400);
		}

		void setText(String text)
		{
			area.setText(text);
		}

		void append(String text)
		{
			area.append(text);
		}
	}

	private AppLogger()
	{
	}

	public final void showWindow(boolean show)
	{
		if (window == null)
		{
			window = new LogWindow();
		}
		window.setVisible(true);
		if (window.getState() == Frame.ICONIFIED)
		{
			window.setState(Frame.NORMAL);
		}
		if (!windowShown)
		{
			windowShown = true;
			window.setText(buffer.toString());
		}
	}

	private void info(String msg)
	{
		String text = msg + "\n";
		// Since text is msg plus "\n", these two matches occur only for an empty msg or a lone
		// "\r", so blank lines get no timestamp; other lines become "HH:MM:SS.mmm: msg".
		if (!"\n".equals(text) && !"\r\n".equals(text))
		{
			text = String.format("%tT.%<tL: %s", System.currentTimeMillis(), text);
		}
		if (echoStream != null)
		{
			echoStream.append(text);
		}
		if (!windowShown)
		{
			buffer.append(text);
			int len = buffer.length();
			// Past 250000 characters only the newest 150000 are kept, e.g. length 250010 drops the
			// first 100010; the backlog then starts at the end of the line that the cut split.
			if (len > 250000)
			{
				buffer.delete(0, len - 150000); // Delete old stuff past 150K
				final int x = buffer.indexOf("\n"); // Find end of the partial line
				if (x >= 0)
				{
					buffer.delete(0, x); // Delete partial line at beginning -- just start with everything after the end of the partial line
				}
			}
			// Also forward the info message to the logger
			DebugLogger.getInstance().info(msg);
			// Forwarding to DebugLogger happens only on this path, before the window has been
			// shown.
			return;
		}
		window.append(text);
	}

}
