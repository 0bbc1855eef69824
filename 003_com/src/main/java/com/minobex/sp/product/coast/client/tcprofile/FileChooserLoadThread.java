package com.minobex.sp.product.coast.client.tcprofile;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/** Builds the message editor's file chooser off the event thread, then lets the user pick the file. */
final class FileChooserLoadThread extends Thread
{
    private final MessageEditorFrame frame;

    FileChooserLoadThread(MessageEditorFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public void run()
    {
        final JFileChooser fc = new JFileChooser();
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                frame.fileChooser = fc;
                frame.cleanUpHourGlass();
                frame.chooseFile(fc);
            }
        });
    }
}
