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
import com.minobex.sp.product.coast.comm.xml.app.runscr.PortSetUtil;
import com.minobex.sp.product.coast.comm.xml.app.runscr.ReportTypes;
import com.minobex.sp.product.coast.comm.xml.app.runscr.SessionInfo;
import com.minobex.sp.product.coast.comm.xml.app.runscr.SessionRequest;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Static helpers that request report generation on the server and download the resulting files
 * into local directories.
 */
public final class ReportManager
{
	/**
	 * ReportTypes with ts and tc both -2; saveReports treats ts == -2 as a request for one report
	 * per test case.
	 */
	private static final ReportTypes sentinelTac;
	static
	{
		sentinelTac = new ReportTypes();
		sentinelTac.ts = -2;
		sentinelTac.tc = -2;
	}

	// Generates the session summary XLS report and one XLS report per test case, downloading each into directory
	//	<base>_summary.xls = top level report for the session
	//	<base>_ts<TS>tc<TC>.xls = report for each test case
	public static final String generateReports(SessionInfo session, File directory, String baseFileName, ProgressControllerInterface dialog, boolean[] isCanceled)
	{
		ClientLog.log("RM.saveTac RID=" + session.getId());
		List<PortSetUtil> portSets = session.getPortSets();

		List<String> reportFileNames = new ArrayList<String>();
		List<File> reportFiles = new ArrayList<File>();
		// reportFileNames, reportFiles and reportRequests are parallel lists; entry i in each
		// describes the same report, so they must be appended together.
		List<ReportTypes> reportRequests = new ArrayList<ReportTypes>();

		// Top level report for session
		reportFileNames.add("results/RPT-" + session.getId() + ".xls");
		ReportTypes rt = new ReportTypes();
		// ts and tc of -1 request the session-level report rather than a single test case.
		rt.ts = -1;
		rt.tc = -1;
		reportRequests.add(rt);
		// The summary always comes first, so index 0 in every parallel list is the session-level
		// report.
		String topLevelFileName = baseFileName + "_summary.xls";
		reportFiles.add(new File(directory, topLevelFileName));

		// Sub level report for each test case
		for (int psIdx = 0; psIdx < portSets.size(); psIdx++)
		{
			List<?> tests = portSets.get(psIdx).getTests();

			for (int tsIdx = 0; tsIdx < tests.size(); tsIdx++)
			{
				ReportTypes tmp = new ReportTypes();
				tmp.ts = psIdx;
				tmp.tc = tsIdx;
				reportRequests.add(tmp);

				// Every test-case request downloads the same server path as the summary, so each
				// report has to be generated and downloaded before the next request is sent.
				reportFileNames.add("results/RPT-" + session.getId() + ".xls");
				reportFiles.add(new File(directory, baseFileName + "_ts" + psIdx + "tc" + tsIdx + ".xls"));
			}
		}
	
		// Generate and download
		int increment = 5;
		int mod = 1;
		// Above 25 reports the step is raised only every size/25 reports, which keeps progress
		// near 30; 100 reports give mod 4, so 25 steps take it from 5 to 30.
		if (reportFileNames.size() > 25) mod = reportFileNames.size() / 25;
		ServerResponse[] dlrs = new ServerResponse[reportFileNames.size()];
		for (int i = 0; i < reportFileNames.size(); i++)
		{
			// Cancellation is checked once per report; a download already under way finishes
			// first.
			if (isCanceled[0]) { return null; }

			if (mod == 1 || (i % mod == 0)) increment++;

			// Copied so the anonymous class below can capture the percentage for this iteration.
			int updated = increment;
			dialog.update(increment, "Generating Report: " + reportFiles.get(i).getName());

			ClientLog.log("RM.generating: " + reportFiles.get(i).getName());
			ServerResponse gResp = sendReportRequest(reportRequests.get(i), session.getId(), null);
			if (gResp != null && gResp.getCode() == 200)
			{
				dialog.update(increment, "Downloading file: " + reportFiles.get(i).getName());
				ClientLog.log("RM.downloading: " + reportFiles.get(i).getName());
				
				// Forwards the download progress to the outer dialog at the current percentage
				final int updated_increment = updated;
				ProgressControllerInterface tdlg = new ProgressControllerInterface() {
					// init always reports 30, whatever the current step.
					public void init(String t, String m) { dialog.update(30, m); }
                    public void update(int p) { }
					public void update(int p, String m) { dialog.update(updated_increment, m); }
					public void update(String m) { dialog.update(updated_increment, m); }
                    public boolean isCanceled() { return dialog.isCanceled(); }
                    public void done() { }
				};
				// A failed download is recorded as a null or non-200 response and reported only
				// after the loop; a failed generate request aborts at once.
				dlrs[i] = ServerConnection.getInstance().downloadFile(reportFileNames.get(i), reportFiles.get(i).getAbsolutePath(), 60000, tdlg);
			}
			else if (gResp == null)
			{
				ClientLog.log("RM.sendGenerate failed to send");
				return "Unable to send generate XLS report request";
			}
			else
			{
				ClientLog.log("RM.sendGenerate failed: " + gResp.getMessage());
				return "Unable to generate XLS report: " + gResp.getMessage();
			}
		}
		StringBuilder oops = new StringBuilder();
		StringBuilder saved = new StringBuilder();
		for (int i = 0; i < dlrs.length; i++)
		{
			if (dlrs[i] == null || dlrs[i].getCode() != 200)
			{
				ClientLog.log("RM.error: " + dlrs[i]);
				oops.append(reportFiles.get(i) + "\n");
			}
		}
		if (oops.length() > 0) {
			ClientLog.log("RM.downloading failed: Errors occured trying to retrieve report file(s): " + oops.toString());
			return "Errors occured trying to retrieve report file(s): " + oops.toString();
		}

		ClientLog.log("RM.saveTac Done");
		// Null means success or cancellation; any other return value is an error message for the
		// caller.
		return null;
	}

	/**
	 * Sends command 15 with format, ts and tc. With no handler it blocks for up to 240 seconds;
	 * with a handler it returns right away and a 200 only means the request was sent.
	 */
	public static ServerResponse sendReportRequest(ReportTypes type, int sessionId, ResponseMessageInterface rmh)
	{
		SessionRequest r = new SessionRequest();
		r.setSessionId(sessionId);
		r.setCommand(15);
	
		r.getParams().add(new NameValue("format", String.valueOf(type.format)));
		r.getParams().add(new NameValue("ts", String.valueOf(type.ts)));
		r.getParams().add(new NameValue("tc", String.valueOf(type.tc)));
		if (type.pi)
		{
			// pi is added only when true, so the server sees no pi parameter for false.
			r.getParams().add(new NameValue("pi", String.valueOf(type.pi)));
		}
	
		ServerResponse resp;
		if (rmh == null)
		{
			resp = ServerConnection.getInstance().sendRequest(1, 6, "runscr", r.toXml(true), 240000L);
		}
		else
		{
			int rid = ServerConnection.getInstance().sendRequestAsync(1, 6, "runscr", r.toXml(true),
					rmh, 240000L);
			if (rid == -1)
			{
				// sendRequestAsync returns -1 when the request could not be sent; it becomes a 451
				// so callers test one response code.
				resp = new ServerResponse(451, "Error sending request, see Real-Time Logs");
			}
			else
			{
				resp = new ServerResponse(200, "Sent");
			}
		}
		return resp;
	}

	/**
	 * Asks the user for a base name and report type, confirms overwrites, then sends the generate
	 * request asynchronously; the download is started from ReportRequestCallback.
	 */
	public static final void saveReports(RunScriptModel ddPm, SessionInfo sessionInfo, SSEJInternalFrame parentFrame)
	{
		final ReportTypes type = new ReportTypes();
		File base = ReportSaveDialog.show(type, ddPm, parentFrame);
		if (base == null) { return; }
		try
		{
			final List<String> reportFileNames = new ArrayList<String>();
			final List<File> reportFiles = new ArrayList<File>();
			// Any format other than 0 or 1 leaves the extension as a bare ".".
			String extension = ".";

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
				// The server name here has no "results/" prefix; DownloadThread adds it.
				reportFileNames.add("RPT-" + sessionInfo.getId() + "" + extension);
				reportFiles.add(new File(base.getParentFile(), base.getName() + extension));
				if (type.ts == -2)
				{
					// A report for each test case was requested
					List<PortSetUtil> psby = sessionInfo.getPortSets();
					// For per-test-case files only the first existing one prompts, and that one
					// answer covers all files.
					boolean askedOverwrite = false;
					for (int psIdx = 0; psIdx < psby.size(); psIdx++)
					{
						List<?> testby = psby.get(psIdx).getTests();

						for (int tsIdx = 0; tsIdx < testby.size(); tsIdx++)
						{
							reportFileNames.add("RPT-" + sessionInfo.getId() + "" + "_ts" + psIdx + "tc" + tsIdx + extension);
							final File rf = new File(base.getParentFile(), base.getName() + "_ts" + psIdx + "tc" + tsIdx + extension);
							reportFiles.add(rf);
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
					// The hourglass stays on until the callback clears it, or is cleared below if
					// the request fails to send.
					parentFrame.setUpHourGlass();
					ServerResponse resp = sendReportRequest(type, sessionInfo.getId(), rmh);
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
	 * Returns null when the user cancels; only files with the given extension are offered.
	 */
	static final File chooseSaveFile(String extension, Component container)
	{
		File result = null;
		JFileChooser chooser = FileChooserFactory.create(container, "RLM", new SSEJFileChooser.DefaultApprover(extension));
		chooser.setAcceptAllFileFilterUsed(false);
		SteFileFilter filter = new SteFileFilter(extension);
		chooser.addChoosableFileFilter(filter);

		int returnVal = chooser.showDialog(container, "Save");
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			result = chooser.getSelectedFile();
		}

		return result;
	}


	/**
	 * Downloads the reports one after another off the event thread, then reports the result and
	 * clears the hourglass on the event thread.
	 */
	final static class DownloadThread extends Thread
	{
		private final String[] reportNames;
		private final File[] reportFiles;
		private final SSEJInternalFrame frame;

		DownloadThread(SSEJInternalFrame frame, String[] reportNames, File[] reportFiles)
		{
			this.reportNames = reportNames;
			for (int i = 0; i < this.reportNames.length; i++)
			{
				// Changes the caller's array in place by adding "results/" to each name, so the
				// array must not be reused.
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
					// One non-cancelable progress dialog is made for each file.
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
				// Runs even if a download throws, so the hourglass set before start() is always
				// cleared.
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
