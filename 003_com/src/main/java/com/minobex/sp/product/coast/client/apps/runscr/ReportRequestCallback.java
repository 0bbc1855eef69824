/*
 * Handles the reply to a generate-report request. It clears the hourglass and shows an error on
 * the event thread for a null or non-200 reply. When the reply message is OK and its data parses
 * as an ImportResponse whose content parses as a ParamList, it starts a
 * ReportManager.DownloadThread for the paired names and files.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.ImportResponse;
import com.minobex.sp.comm.xml.system.ParamList;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

final class ReportRequestCallback implements ResponseMessageInterface
{
    final List<String> reportNames;
	final List<File> reportFiles;
	final SSEJInternalFrame frame;

	ReportRequestCallback(SSEJInternalFrame frame, List<String> reportNames, List<File> reportFiles)
	{
		this.frame = frame;
		this.reportNames = reportNames;
		this.reportFiles = reportFiles;
	}
	public final void responseReceived(final ServerResponse response, int reqId)
    {
		frame.cleanUpHourGlass();
		if (response == null || response.getCode() != 200)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run() {
					String msg = "Unknown";
					// Unknown is shown when no response arrived at all.
					if (response != null) { msg = response.getMessage(); }
					Dialogs.ShowErrorDialog(frame, "Error Generating Report request to the server: " + msg);
				}
			});
			return;
		}
		if (response.getMessage().equals("OK"))
		{
			ImportResponse acceptIr = new ImportResponse();
			ParamList pl = new ParamList();
			if (acceptIr.parse(response.getData()) && pl.parse(acceptIr.getContent()))
			{
				// The hourglass set here is cleared by DownloadThread's finally; toArray builds
				// new arrays, so the thread's results/ prefix leaves reportNames as they were.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run() {
						ReportManager.DownloadThread dlt = new ReportManager.DownloadThread(frame, reportNames.toArray(new String[0]), reportFiles.toArray(new File[0]));
		    			frame.setUpHourGlass();
		    			dlt.start();
					}
				});
			}
		}
    }
}
