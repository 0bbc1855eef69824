/*
 * Receives connection, log and notification callbacks and turns them into main-menu and log-panel
 * actions. A lost connection shows an error dialog and then logs out, both on the Swing event
 * thread. Log messages go to the shared real-time log panel. Notifications beep and are passed on
 * to the client listener hub.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ClientListenerHub;
import com.minobex.sp.client.framework.ClosedConnectionInterface;
import com.minobex.sp.client.framework.LogMessageInterface;
import com.minobex.sp.client.framework.NotificationMessageInterface;
import com.minobex.sp.comm.xml.system.LogFormatter;
import com.minobex.sp.comm.xml.system.LogMessage;
import com.minobex.sp.comm.xml.system.ServerNotification;

import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The connection events are handled here since they require access to the main menu.
 */
@SuppressWarnings("serial")
public final class ConnectionEventHandler extends JComponent implements ClosedConnectionInterface, LogMessageInterface, NotificationMessageInterface
{
    private MainMenu menu;

    public ConnectionEventHandler(MainMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public final void connectionClosed(final String reason)
    {
        // The menu lock is held only while the task is posted. The dialog and logout run later on
        // the event thread, outside the lock, and the dialog is dismissed before logoutNow runs.
        synchronized (menu.getLock())
        {
            final MainMenu lockMenu = menu;
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    JOptionPane.showMessageDialog(lockMenu, "Connection to the server lost.  You will be logged out.\nReason: " + reason, "Communications Loss", JOptionPane.ERROR_MESSAGE);
                    lockMenu.logoutNow();
                }
            });
        }
    }

    @Override
    public void processLogMessage(LogMessage logMesg)
    {
        // The numeric level is turned into a name through the application context and passed to
        // the formatter with the message; the panel entry is keyed by the message source.
        String fmtLvl = AppContext.getInstance().getLogLevelName(logMesg.getLevel());
        RealTimeLogPanel.getInstance().appendLog(logMesg.getSource(), LogFormatter.format(logMesg, fmtLvl));
    }

    @Override
    public void processNotificationMessage(ServerNotification msg)
    {
        Toolkit.getDefaultToolkit().beep();
        // Call the listener for processing
        ClientListenerHub.getInstance().processNotificationMessage(msg);
    }
}
