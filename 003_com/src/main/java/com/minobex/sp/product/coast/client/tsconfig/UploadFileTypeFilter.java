package com.minobex.sp.product.coast.client.tsconfig;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;

import javax.swing.filechooser.FileFilter;

/** Upload chooser filter of TsDirBrowser: folders and the files of one of its file types (a glob such as *.pem). */
final class UploadFileTypeFilter extends FileFilter
{
    private final TsDirBrowser browser;
    private final int index;
    private final PathMatcher matcher;

    UploadFileTypeFilter(TsDirBrowser browser, int index)
    {
        this.browser = browser;
        this.index = index;
        matcher = FileSystems.getDefault().getPathMatcher("glob:" + browser.fileFilters.getCrit(index).trim());
    }

    @Override
    public boolean accept(File f)
    {
        return f.isDirectory() || matcher.matches(f.toPath().getFileName());
    }

    @Override
    public String getDescription()
    {
        return browser.fileFilters.getDescription(index);
    }
}
