package com.minobex.sp.client.widgets;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;

import java.awt.Component;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Uploads a file to the TAS in the background with a progress dialog; on the event thread it then
 * runs onDone, or onCancel when the user cancelled, or shows the error.
 */
public final class FileUploader extends Thread
{
    private final File file;
    private final String remoteName;
    private final ProgressDialog progress;
    private final Component owner;
    private final Runnable onDone;
    private final Runnable onCancel;

    public FileUploader(File file, String remoteName, ProgressDialog progress, Component owner, Runnable onDone, Runnable onCancel)
    {
        super("FileUploader");
        this.file = file;
        this.remoteName = remoteName;
        this.progress = progress;
        this.owner = owner;
        this.onDone = onDone;
        this.onCancel = onCancel;
    }

    @Override
    public void run()
    {
        SwingUtilities.invokeLater(() -> progress.setVisible(true));
        ServerResponse r = ServerConnection.getInstance().upload(file.getPath(), remoteName, 60000, progress);
        progress.done();
        ClientLog.log("FileUploader " + file.getName() + ": " + (r == null ? "no reply" : r.getStatusCode() + " " + r.getStatusText()));
        SwingUtilities.invokeLater(() -> {
            if (progress.isCanceled())
            {
                onCancel.run();
            }
            else if (r != null && r.getStatusCode() == 200)
            {
                onDone.run();
            }
            else
            {
                Dialogs.ShowErrorDialog(owner, "Upload of " + file.getName() + " failed: " + (r == null ? ServerConnection.getInstance().getLastError() : r.getStatusText()));
            }
        });
    }
}
