/*
 * Deletes the entries selected in the cleanup dialog's five tables on a background thread, one
 * table after another in a fixed order, and posts progress updates to the dialog's bar. It runs a
 * remote toggle script with enable before the deletes and without it afterward. The toggled flag
 * lets the finally block make that closing call when the normal end was not reached. Names
 * reported as not deleted are gathered into one message at the end, and CleanupFinishRunnable
 * resets the dialog on every exit.
 */
package com.minobex.sp.client.admin;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

final class CleanupThread extends Thread {
    final FileActionListener listener;
    final CleanupDialog dialog;

    CleanupThread(FileActionListener listener, CleanupDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // True only between the enable command and its closing call, so the finally block knows
        // whether the script still has to be run without enable.
        boolean toggled = false;
        try {
            sleep(250);
            listener.admin.gui.setHourGlass(true);
            // Passed to every deleteEntry call and read once all tables are done, so failures from
            // all five tables end up in a single message.
            ArrayList<String> notDeletedList = new ArrayList<String>();
            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Preparing to delete files", 5));

            // Enabled before any deletes. It runs again without enable at the normal end, or in
            // the finally block after an early return or an exception.
            listener.admin.manager.runCommand("sudo /usr/sms/bin/.toggleTsFiles.sh enable");
            toggled = true;

            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Deleting TAS Upgrades", 6));
            // Each table owns a 20-point band of the bar, and dividing by the count plus one
            // spaces each item's start inside it. For example, 3 names give unit 5 and starts 6,
            // 11 and 16. With no selection the loop is skipped, and from 20 names on the unit is
            // 0, so every item reports the band's start.
            int unit = 20;
            String[] names = dialog.upgradesTable.getSelectedNames();
            unit = unit / (names.length + 1);
            for (int i = 0; i < names.length; i++) {
                // A false result from deleteEntry stops the whole cleanup, but the finally block
                // still resets the dialog.
                if (!listener.deleteEntry(dialog, names[i], TasRemoteAdmin.upgradesDir, 6 + (i * unit), notDeletedList)) {
                    return;
                }
            }

            // The bands start 20 apart, at 6, 26, 46, 66 and 86, and unit is reset to 20 before
            // each division because the previous table changed it.
            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Deleting TAS Backups", 26));
            names = dialog.backupsTable.getSelectedNames();
            unit = 20;
            unit = unit / (names.length + 1);
            for (int i = 0; i < names.length; i++) {
                if (!listener.deleteEntry(dialog, names[i], TasRemoteAdmin.backupsDir, 26 + (i * unit), notDeletedList)) {
                    return;
                }
            }

            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Deleting TAS Licenses", 46));
            names = dialog.licensesTable.getSelectedNames();
            unit = 20;
            unit = unit / (names.length + 1);
            for (int i = 0; i < names.length; i++) {
                if (!listener.deleteEntry(dialog, names[i], TasRemoteAdmin.licensesDir, 46 + (i * unit), notDeletedList)) {
                    return;
                }
            }

            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Deleting TS Upgrades", 66));
            names = dialog.tsUpgradesTable.getSelectedNames();
            unit = 20;
            unit = unit / (names.length + 1);
            for (int i = 0; i < names.length; i++) {
                if (!listener.deleteEntry(dialog, names[i], TasRemoteAdmin.tsUpgradesDir, 66 + (i * unit), notDeletedList)) {
                    return;
                }
            }

            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Deleting Test Suites", 86));
            names = dialog.suitesTable.getSelectedNames();
            unit = 20;
            unit = unit / (names.length + 1);
            for (int i = 0; i < names.length; i++) {
                if (!listener.deleteEntry(dialog, names[i], TasRemoteAdmin.testSuitesDir, 86 + (i * unit), notDeletedList)) {
                    return;
                }
            }

            SwingUtilities.invokeLater(listener.admin.new ProgressUpdater(dialog.progressBar, "Finishing", 100));
            // The closing toggle call on the normal path. Clearing toggled right after it keeps
            // the finally block from running it a second time.
            listener.admin.manager.runCommand("sudo /usr/sms/bin/.toggleTsFiles.sh");
            toggled = false;

            // The message goes through invokeAndWait, so this thread waits until the message task
            // has run before the finally block queues the dialog reset.
            if (!notDeletedList.isEmpty()) {
                StringBuilder b = new StringBuilder();
                b.append("The following files did not get deleted:\n");
                for (int i = 0; i < notDeletedList.size(); i++) {
                    b.append(notDeletedList.get(i));
                    b.append("\n");
                }
                SwingUtilities.invokeAndWait(listener.admin.new MessageDialogTask(b.toString()));
            }
        } catch (Exception ex) {
            // Exceptions from the toggle commands, the table reads or deleteEntry are only logged,
            // and the finally block still runs.
            SwingUtilities.invokeLater(listener.admin.new LogMessage("Exception while running cleanup: " + ex));
        } finally {
            // Reached after a failed deleteEntry returns early or after an exception that followed
            // enable. A failure of this closing call is logged and not rethrown, so the reset
            // below still gets queued.
            if (toggled) {
                try {
                    listener.admin.manager.runCommand("sudo /usr/sms/bin/.toggleTsFiles.sh");
                } catch (Exception e) {
                    SwingUtilities.invokeLater(listener.admin.new LogMessage("Exception while running cleanup: " + e));
                }
            }
            // Queued last, so the dialog reset and hourglass clear come after every progress
            // update already posted to the event queue.
            SwingUtilities.invokeLater(new CleanupFinishRunnable(this));
        }
    }    
}
