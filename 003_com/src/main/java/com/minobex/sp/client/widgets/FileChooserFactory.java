package com.minobex.sp.client.widgets;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;

/** Makes the client's file choosers: each kind (key) starts where its last one was left, and takes a file only when the approver agrees. */
public class FileChooserFactory extends SSEJFileChooser
{
    private static final Map<String, File> DIRECTORIES = new HashMap<>();

    /** A chooser of the kind key; a subclass may override approveSelection. */
    public FileChooserFactory(String key)
    {
        super(DIRECTORIES.get(key));
        setApprover(c -> {
            DIRECTORIES.put(key, c.getCurrentDirectory());
            return true;
        });
    }

    public static SSEJFileChooser create(Component parent, String key, SSEJFileChooser.Approver approver)
    {
        SSEJFileChooser chooser = DIRECTORIES.containsKey(key) ? new SSEJFileChooser(DIRECTORIES.get(key)) : new SSEJFileChooser();
        chooser.setFileHidingEnabled(!com.minobex.sp.client.framework.ClientPrefKeys.SHOW_HIDDEN_FILES.isSet());
        chooser.setApprover(c -> {
            DIRECTORIES.put(key, c.getCurrentDirectory());
            return approver == null || approver.approve(c);
        });
        return chooser;
    }

    public static JFileChooser createChooser(Component parent, String key, SSEJFileChooser.Approver approver)
    {
        return create(parent, key, approver);
    }
}
