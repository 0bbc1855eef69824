/*
 * Saves run reports. saveReports asks the user for a target file and report options, builds
 * parallel lists of server report names and local files, checks for overwrites and sends one
 * generate request whose reply goes to ReportRequestCallback. DownloadThread then fetches each
 * report from the server's results folder into its matching file and shows a summary. The
 * hourglass is cleared on a failed send or once the downloads end.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.client.widgets.ProgressControllerInterface;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SteFileFilter;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ReportRequestInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class ReportManager
{
	/**
	 * Built once with ts and tc set to -2, the value saveReports treats as a request for
	 * per-test-case reports.
	 */
	private static final ReportRequestInfo sentinelTac;
	static
	{
		sentinelTac = new ReportRequestInfo();
		sentinelTac.ts = -2;
		sentinelTac.tc = -2;
	}

	public static final void saveReports(RunScriptModel ddPm, MasterSessionInfo sessionInfo, SSEJInternalFrame parentFrame)
	{
		final ReportRequestInfo type = new ReportRequestInfo();
		// ReportSaveDialog fills in type; the returned file's name is the stem each local report
		// name is built on, and null ends the save.
		File base = ReportSaveDialog.show(type, ddPm, parentFrame);
		if (base == null) { return; }
		try
		{
			final List<String> reportFileNames = new ArrayList<String>();
			final List<File> reportFiles = new ArrayList<File>();
			String extension = ".";

			// Format 0 gives .xls, 1 gives .csv, and any other value leaves a bare dot; for
			// example, base out with format 1 becomes out.csv.
			if (type.format == 0) { extension = ".xls"; }
			else if (type.format == 1) { extension = ".csv"; }


			File tmp = new File(base.getParentFile(), base.getName() + extension);
			int del = JOptionPane.YES_OPTION;
			if (tmp.exists())
			{
				del = JOptionPane.showConfirmDialog(MainMenu.getInstance(), "File " + tmp.getName() + " already exists.  Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			}

			if (del == JOptionPane.YES_OPTION)
			{
				// Names and files are added in pairs, so index i matches across both lists; run 7
				// gives RPT-7.csv saved as out.csv.
				reportFileNames.add("RPT-" + sessionInfo.getRunId() + "" + extension);
				reportFiles.add(new File(base.getParentFile(), base.getName() + extension));
				if (type.ts == -2)
				{
					// A report for each test case was requested
					List<ScenarioInfo> psby = sessionInfo.getSessions();
					boolean askedOverwrite = false;
					for (int psIdx = 0; psIdx < psby.size(); psIdx++)
					{
						List<?> testby = psby.get(psIdx).getTestCases();

						for (int tsIdx = 0; tsIdx < testby.size(); tsIdx++)
						{
							// Scenario psIdx and test case tsIdx yield pairs such as
							// RPT-7_ts0tc1.csv and out_ts0tc1.csv.
							reportFileNames.add("RPT-" + sessionInfo.getRunId() + "" + "_ts" + psIdx + "tc" + tsIdx + extension);
							final File rf = new File(base.getParentFile(), base.getName() + "_ts" + psIdx + "tc" + tsIdx + extension);
							reportFiles.add(rf);
							// Only the first existing per-test-case file prompts; a yes covers the
							// rest, and a no returns before any request is sent.
							if (!askedOverwrite && rf.isFile())
							{
								askedOverwrite = true;
								int abort = JOptionPane.showConfirmDialog(MainMenu.getInstance(), "File " + rf.getName() + " already exists.  Overwrite File(s)?", "File Exists",
										JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
								if (abort != JOptionPane.YES_OPTION)
								{
									return;
								}
							}
						}
					}
				}

				if (reportFileNames.size() > 0)
				{
					ResponseMessageInterface rmh =
						new ReportRequestCallback(parentFrame, reportFileNames, reportFiles);
					// Cleared below on a failed send, otherwise by ReportRequestCallback when the
					// reply arrives.
					parentFrame.setUpHourGlass();
					ServerResponse resp = ReportGenerator.sendReportRequest(type, sessionInfo.getRunId(), rmh);
					if (resp == null || resp.getCode() != 200)
					{
						parentFrame.cleanUpHourGlass();
						Dialogs.ShowErrorDialog(parentFrame, "Error sending Generate Report request to the server: " + resp.getMessage());
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Dialogs.ShowErrorDialog(parentFrame, "Error occured: " + e.getMessage());
		}
	}


	/**
	 * Downloads the reports one after another on its own thread, then queues the summary dialog
	 * and the hourglass cleanup on the event thread.
	 */
	final static class DownloadThread extends Thread
	{
		private final String[] reportNames;
		private final File[] reportFiles;
		private final SSEJInternalFrame frame;

		DownloadThread(SSEJInternalFrame frame, String[] reportNames, File[] reportFiles)
		{
			this.reportNames = reportNames;
			// Prefixes each name with results/ in place, changing the array passed in; reportFiles
			// must be at least as long as reportNames.
			for (int i = 0; i < this.reportNames.length; i++)
			{
				this.reportNames[i] = "results/"+this.reportNames[i];
			}
			this.reportFiles = reportFiles;
			this.frame = frame;
		}

		public final void run()
		{
			try
			{
				ServerResponse[] dlrs = new ServerResponse[reportNames.length];
				for (int i = 0; i < reportNames.length; i++)
				{
					ProgressDialog dlg = new ProgressDialog(MainMenu.getInstance(), "Download", "Report Download Progress",
							new ProgressDialog.Options() {
								public boolean isCancelable() { return false; }
								public boolean isClosable() { return false; }
							});
					dlrs[i] = ServerConnection.getInstance().downloadFile(reportNames[i], reportFiles[i].getAbsolutePath(), 60000, dlg);
				}
				StringBuilder oops = new StringBuilder();
				StringBuilder saved = new StringBuilder();
				for (int i = 0; i < dlrs.length; i++)
				{
					// A missing or non-200 response lists the file's full path as failed; a
					// success counts as saved only if the local file exists.
					if (dlrs[i] == null || dlrs[i].getCode() != 200)
					{
						oops.append(reportFiles[i] + "\n");
					}
					else if (reportFiles[i].isFile()) {
						saved.append(reportFiles[i].getName() + "\n");
					}
				}
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run() {
						if (oops.length() > 0) {
							Dialogs.ShowErrorDialog(frame, "Error transferring report file(s) from the server:\n"+oops.toString());
						}
						else
						{
							JOptionPane.showMessageDialog(frame, "Report file(s) saved:\n" + saved, "Saved", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				});
			}
			finally
			{
				// In finally, so the hourglass clears even if a download throws; invokeLater keeps
				// order, so this runs after any queued summary.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run() {
						frame.cleanUpHourGlass();
					}
				});
			}
		}
	}


}
