package com.minobex.sp.product.coast.client;

import com.minobex.sp.common.SshClient;

/** Progress of a TS log tarball download on the TS Logs bar (55 to 100 of the TS's share); stops once the window is cancelled. */
final class TsLogDownloadProgressListener implements SshClient.ProgressListener
{
    private final TacReportPanel.TarballDownloadTask task;

    TsLogDownloadProgressListener(TacReportPanel.TarballDownloadTask task)
    {
        this.task = task;
    }

    @Override
    public boolean count(long total)
    {
        TacReportPanel owner = task.owner();
        int percent = task.fileSize > 0 ? (int) Math.min(100, total * 100 / task.fileSize) : 0;
        owner.tsLogsProgress.update(owner.progressBase + (int) (owner.progressScale * (55 + percent * 45 / 100)), task.tsInfo.getName() + " Downloading " + total + " bytes");
        return !owner.cancelled;
    }

    @Override
    public void setFileSize(long size)
    {
        task.fileSize = size;
    }

    @Override
    public void init(int numFiles, String localFiles, String remoteFiles, long totalSize)
    {
    }

    @Override
    public void end()
    {
    }
}
