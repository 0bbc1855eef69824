package com.minobex.sp.client.widgets;

import java.io.File;

import javax.swing.JFileChooser;

/** The client's file chooser, starting in the last directory any of them was left in. */
public class SSEJFileChooser extends JFileChooser
{
    private static File lastDirectory;

    public SSEJFileChooser()
    {
        super(lastDirectory);
    }

    public SSEJFileChooser(String directory)
    {
        super(directory);
    }

    public SSEJFileChooser(File directory)
    {
        super(directory);
    }

    @Override
    public void approveSelection()
    {
        lastDirectory = getCurrentDirectory();
        super.approveSelection();
    }
}
