package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.client.tsconfig.LoginDialog;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Generate of the TAC report window: starts the TAC report and, with "Include TS Logs", then
 * fetches each test server's log tarball in turn (login, generate, download), recording per TS
 * the file or the error; the window's completion summary follows once both are done.
 */
final class TacReportGenerateListener implements ActionListener
{
    private final TacReportPanel report;
    private final SSEJInternalFrame parent;
    private final TsInfo[] tsInfos;

    TacReportGenerateListener(TacReportPanel report, SSEJInternalFrame parent, TsInfo[] tsInfos)
    {
        this.report = report;
        this.parent = parent;
        this.tsInfos = tsInfos;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        ClientLog.log("RFD.generate " + report.reportFile.getAbsolutePath());
        final boolean withLogs = report.includeTsLogs.isSelected() && tsInfos != null && tsInfos.length > 0;
        report.ready = !withLogs;
        report.startExport();
        if (withLogs)
        {
            new Thread(this::retrieveTsLogs, "TS Logs Tarballs").start();
        }
    }

    private void retrieveTsLogs()
    {
        for (int i = 0; i < tsInfos.length && !report.cancelled; i++)
        {
            LoginDialog config = report.tunnelConfigs != null && i < report.tunnelConfigs.length ? report.tunnelConfigs[i] : null;
            report.progressBase = i * 100 / tsInfos.length;
            report.progressScale = 1f / tsInfos.length;
            report.loginError = null;
            synchronized (report.resultFiles)
            {
                report.lastDownloadPath = null;
            }
            // The generate task brings the output buffer the login's lookup writes to.
            TacReportPanel.TarballGenerateTask generate = report.new TarballGenerateTask(tsInfos[i], config);
            report.new LoginTask(tsInfos[i], config).run();
            if (report.loginError == null)
            {
                generate.run();
            }
            synchronized (report.resultFiles)
            {
                report.resultFiles.add(report.lastDownloadPath);
                report.resultErrors.add(report.loginError);
            }
        }
        report.ready = true;
        report.finish();
    }
}
