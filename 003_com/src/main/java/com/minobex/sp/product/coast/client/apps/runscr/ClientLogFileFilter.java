package com.minobex.sp.product.coast.client.apps.runscr;

import java.io.File;
import java.io.FilenameFilter;

/** The client's own log files for the TAC report: the log's name, then ".log" (with a rotation number or without). */
final class ClientLogFileFilter implements FilenameFilter
{
    private final TACExportThread thread;
    private final String logName;

    ClientLogFileFilter(TACExportThread thread, String logName)
    {
        this.thread = thread;
        this.logName = logName;
    }

    @Override
    public boolean accept(File dir, String name)
    {
        return name.startsWith(logName + ".") && name.endsWith(".log");
    }
}
