package com.minobex.sp.comm.xml.system;

import com.minobex.sp.client.gui.AppContext;

/**
 * Formats a log line: "user time severity verb: text" (the user first: the real-time log pane
 * counts a user's own lines by that prefix), one line.
 */
public final class LogFormatter
{
    private LogFormatter()
    {
    }

    /**
     * name is what the caller hands in: the line's level name (the real-time log pane, the TAC
     * report), or the user's name (a log search result, whose user is given by id); the severity
     * column always shows the line's level.
     */
    public static String format(LogMessage msg, String name)
    {
        String levelName = AppContext.getInstance().getLogLevelName(msg.getLevel());
        String user = name == null || name.equals(levelName) ? msg.getUser() : name;
        return String.format("%s %tF %<tT %s %s: %s%n", user, msg.getTime(), levelName, msg.getVerb(), msg.getText());
    }
}
