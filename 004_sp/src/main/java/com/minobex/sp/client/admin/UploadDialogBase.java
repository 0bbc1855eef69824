package com.minobex.sp.client.admin;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import com.minobex.sp.listing.RemoteFile;

/**
 * Base for upload dialogs whose busy state and file list are driven from outside.
 */
abstract class UploadDialogBase extends JDialog {
    UploadDialogBase(JFrame frame) {
        super(frame);
    }
    /**
     * Called when busy status changes and when updates are complete
     * @param isBusy true if busy, false otherwise
     */
    abstract void setBusy(boolean isBusy);

    /**
     * Updates the displayed loaded list of files
     * @param entries list of files to display
     */
    abstract void setFiles(List<RemoteFile> entries);
}
