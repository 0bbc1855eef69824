package com.minobex.sp.client.framework;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * The client log: time-stamped lines kept in memory (the last 500000 characters), written to a
 * file once openFile names one, and shown in a window by the hot key installShortcut binds.
 * Debug lines are kept only when the client runs with -debug (applyArgs) or -Dclient.debug=true.
 */
public final class ClientLog
{
    private static final int MAX_TEXT = 500000;
    private static final StringBuilder text = new StringBuilder();
    private static Writer file;
    private static boolean debugOn = Boolean.getBoolean("client.debug");

    private ClientLog()
    {
    }

    public static synchronized void init()
    {
        text.setLength(0);
    }

    public static void applyArgs(String[] args)
    {
        if (Arrays.asList(args).contains("-debug"))
        {
            debugOn = true;
        }
    }

    /** Writes the log from here on to dir/prefix + "client.log" as well. */
    public static synchronized void openFile(File dir, String prefix)
    {
        try
        {
            dir.mkdirs();
            file = new FileWriter(new File(dir, prefix + "client.log"), true);
            file.write(text.toString());
        }
        catch (IOException e)
        {
            file = null;
            System.err.println("ClientLog: " + e);
        }
    }

    public static synchronized void log(String msg)
    {
        String line = String.format("%tF %<tT.%<tL %s%n", System.currentTimeMillis(), msg);
        text.append(line);
        if (text.length() > MAX_TEXT)
        {
            text.delete(0, text.length() - MAX_TEXT);
        }
        if (file != null)
        {
            try
            {
                file.write(line);
            }
            catch (IOException e)
            {
                file = null;
            }
        }
    }

    public static void debug(String msg)
    {
        if (debugOn)
        {
            log("DEBUG " + msg);
        }
    }

    public static void warn(String msg)
    {
        log("WARN " + msg);
    }

    public static void error(String msg)
    {
        log("ERROR " + msg);
    }

    public static synchronized void flush()
    {
        try
        {
            if (file != null)
            {
                file.flush();
            }
        }
        catch (IOException e)
        {
            file = null;
        }
    }

    public static synchronized String getLogText()
    {
        return text.toString();
    }

    /** Binds the key stroke (e.g. "alt shift L") in the window of root to a window showing the log. */
    public static void installShortcut(JComponent root, String keyStroke)
    {
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyStroke), "showClientLog");
        root.getActionMap().put("showClientLog", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                flush();
                JFrame frame = new JFrame("Client Log");
                JTextArea area = new JTextArea(getLogText());
                area.setEditable(false);
                frame.add(new JScrollPane(area));
                frame.setSize(800, 500);
                frame.setLocationRelativeTo(root);
                frame.setVisible(true);
            }
        });
    }

    public static void installHotkey(JComponent root, String keyStroke)
    {
        installShortcut(root, keyStroke);
    }
}
