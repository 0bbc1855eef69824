package com.minobex.sp.client.widgets;

import java.awt.Component;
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

    public static final SteFileFilter CSV_FILE_FILTER = new SteFileFilter("csv", "CSV files (*.csv)");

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

    /** The chosen file, with the extension (e.g. ".csv") added when its name lacks it; null when none is chosen. */
    public File getSelectedFile(String extension)
    {
        File f = getSelectedFile();
        return f == null || f.getName().toLowerCase().endsWith(extension) ? f : new File(f.getPath() + extension);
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

    /** Takes any file, adding the extension to a name typed without it. */
    public static class DefaultApprover implements Approver
    {
        private final String extension;

        public DefaultApprover(String extension)
        {
            this.extension = extension;
        }

        @Override
        public boolean approve(JFileChooser fc)
        {
            File f = fc.getSelectedFile();
            if (f != null && !f.isDirectory() && !f.getName().toLowerCase().endsWith("." + extension))
            {
                fc.setSelectedFile(new File(f.getPath() + "." + extension));
            }
            return true;
        }
    }

    public static SSEJFileChooser NewInstance(Component parent)
    {
        return new SSEJFileChooser();
    }

    public static SSEJFileChooser NewInstance(Component parent, Approver approver)
    {
        SSEJFileChooser fc = new SSEJFileChooser();
        fc.approver = approver;
        return fc;
    }
}
