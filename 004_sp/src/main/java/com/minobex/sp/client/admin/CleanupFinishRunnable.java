/*
 * Runs on the event thread once a cleanup ends, by any path, to restore the progress bar's text,
 * zero it, hide the cleanup dialog and clear the console hourglass.
 */
package com.minobex.sp.client.admin;

final class CleanupFinishRunnable implements Runnable {
    private CleanupThread owner;
    
    CleanupFinishRunnable(CleanupThread owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        owner.dialog.progressBar.setString("Selected/Highlighted Items On All Tabs Will Be Deleted (or Downloaded)");
        owner.dialog.progressBar.setValue(0);
        owner.dialog.setVisible(false);                
        owner.listener.admin.gui.setHourGlass(false);
    }
}
