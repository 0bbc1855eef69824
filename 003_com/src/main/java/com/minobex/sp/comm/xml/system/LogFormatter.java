package com.minobex.sp.comm.xml.system;

/** Formats a pushed log line for the real-time log pane: "user time level verb: text" (the user first: the pane counts a user's own lines by that prefix), one line. */
public final class LogFormatter
{
    private LogFormatter()
    {
    }

    public static String format(LogMessage msg, String levelName)
    {
        return String.format("%s %tF %<tT %s %s: %s%n", msg.getUser(), msg.getTime(), levelName, msg.getVerb(), msg.getText());
    }
}
