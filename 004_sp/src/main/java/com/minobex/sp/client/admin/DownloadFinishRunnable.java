package com.minobex.sp.client.admin;

/**
 * Resets the progress bar after a download. Unlike the cleanup reset, it leaves the dialog open
 * and enables its controls again.
 */
final class DownloadFinishRunnable implements Runnable {
    private DownloadThread owner;
    
    DownloadFinishRunnable(DownloadThread owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        owner.dialog.progressBar.setString("Selected/Highlighted Items On All Tabs Will Be Deleted (or Downloaded)");
        owner.dialog.progressBar.setValue(0);
        owner.dialog.setBusy(false);                
        owner.listener.admin.gui.setHourGlass(false);
    }
}
