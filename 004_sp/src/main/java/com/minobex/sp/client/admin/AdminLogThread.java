/*
 * Fetches the admin log away from the Swing event thread and passes it to AdminLogRunnable for
 * display, with the hourglass on while it waits. A null result shows an error and a log line
 * instead, each waiting on the event thread. Every exit path clears the hourglass.
 */
package com.minobex.sp.client.admin;

import javax.swing.SwingUtilities;

final class AdminLogThread extends Thread {
    final TasConsole console;

    AdminLogThread(TasConsole console) {
        this.console = console;
    }

    @Override
    public final void run() {
        try {
            console.gui.setHourGlass(true);
            String text = console.manager.readAdminLog();
            if (text == null) {
                SwingUtilities.invokeAndWait(console.new ErrorMessage("Unable to retrieve the admin logs"));
                SwingUtilities.invokeAndWait(console.new LogMessage("Show admin logs failed"));
                console.gui.setHourGlass(false);
                return;
            }
            // invokeLater lets the popup be built while this thread goes on to log and clear the
            // hourglass.
            SwingUtilities.invokeLater(new AdminLogRunnable(this, text));
            SwingUtilities.invokeAndWait(console.new LogMessage("See popup\n"));
            console.gui.setHourGlass(false);
        } catch (Exception ex) {
            SwingUtilities.invokeLater(console.new LogMessage("Exception while showing admin logs: " + ex));
            console.gui.setHourGlass(false);
        }
    }    
}
