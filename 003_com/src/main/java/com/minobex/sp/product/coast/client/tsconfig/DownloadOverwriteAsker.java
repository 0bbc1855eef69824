package com.minobex.sp.product.coast.client.tsconfig;

import java.io.File;

import javax.swing.JOptionPane;

/** Asks, on the event thread, whether TsDirBrowser's download may overwrite a local file; the answer indexes TsDirBrowser.options. */
final class DownloadOverwriteAsker implements Runnable
{
    private final TsDirBrowser.DownloadTask task;
    private final File file;

    DownloadOverwriteAsker(TsDirBrowser.DownloadTask task, File file)
    {
        this.task = task;
        this.file = file;
    }

    @Override
    public void run()
    {
        int choice = JOptionPane.showOptionDialog(task.progressDialog, "File " + file.getName() + " exists in " + file.getParent() + "\nOverwrite it?",
                "File Exists", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, TsDirBrowser.options, TsDirBrowser.options[1]);
        task.overwriteChoice = choice < 0 ? 3 : choice;
    }
}
