package com.minobex.sp.client.widgets;

import java.io.File;

import javax.swing.JFileChooser;

/** The client's file chooser, starting in the last directory any of them was left in. */
public class SSEJFileChooser extends JFileChooser
{
    private static File lastDirectory;

    /** Decides whether the chosen file may be taken (it may show a message); false keeps the chooser open. */
    public interface Approver
    {
        boolean approve(JFileChooser chooser);
    }

    /** Takes a new file, and an existing one only when the user agrees to overwrite it. */
    public static final Approver OVERWRITE_APPROVER = chooser -> !chooser.getSelectedFile().exists()
            || Dialogs.ShowFileExistsWarning(chooser, chooser.getSelectedFile());

    private Approver approver;

    public void setApprover(Approver approver)
    {
        this.approver = approver;
    }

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
        if (approver != null && !approver.approve(this))
        {
            return;
        }
        lastDirectory = getCurrentDirectory();
        super.approveSelection();
    }
}
