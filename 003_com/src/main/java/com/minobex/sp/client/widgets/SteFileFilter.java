package com.minobex.sp.client.widgets;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** A file chooser filter that shows folders and the files of one extension (e.g. "ste" test suites). */
public class SteFileFilter extends FileFilter
{
    private final String extension;
    private final String description;

    public SteFileFilter(String extension)
    {
        this(extension, extension + " files (*." + extension + ")");
    }

    public SteFileFilter(String extension, String description)
    {
        this.extension = extension.toLowerCase();
        this.description = description;
    }

    /** The file's extension in lower case, "" when its name has none. */
    public static String getExtension(File f)
    {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase() : "";
    }

    public static String extensionOf(File f)
    {
        return getExtension(f);
    }

    @Override
    public boolean accept(File f)
    {
        return f.isDirectory() || getExtension(f).equals(extension);
    }

    @Override
    public String getDescription()
    {
        return description;
    }
}
