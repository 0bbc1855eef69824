package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.ProgressControllerInterface;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.CommandSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ReportRequestInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunscrRequestID;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates a run's reports on the server and downloads them (moved out of ReportManager, whose
 * report dialog needs the run-script model, so that the TAC report builds without it).
 */
public final class ReportGenerator
{
	// Generates the session summary XLS report and one XLS report per test case, downloading each into directory
	//	<base>_summary.xls = top level report for the session
	//	<base>_ts<TS>tc<TC>.xls = report for each test case
	public static final String generateReports(MasterSessionInfo session, File directory, String baseFileName, ProgressControllerInterface dialog, boolean[] isCanceled)
	{
		ClientLog.log("RM.saveTac RID=" + session.getRunId());
		List<ScenarioInfo> portSets = session.getSessions();

		List<String> reportFileNames = new ArrayList<String>();
		List<File> reportFiles = new ArrayList<File>();
		// reportFileNames, reportFiles and reportRequests are parallel lists; entry i in each
		// describes the same report, so they must be appended together.
		List<ReportRequestInfo> reportRequests = new ArrayList<ReportRequestInfo>();

		// Top level report for session
		reportFileNames.add("results/RPT-" + session.getRunId() + ".xls");
		ReportRequestInfo rt = new ReportRequestInfo();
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
			List<?> tests = portSets.get(psIdx).getTestCases();

			for (int tsIdx = 0; tsIdx < tests.size(); tsIdx++)
			{
				ReportRequestInfo tmp = new ReportRequestInfo();
				tmp.ts = psIdx;
				tmp.tc = tsIdx;
				reportRequests.add(tmp);

				// Every test-case request downloads the same server path as the summary, so each
				// report has to be generated and downloaded before the next request is sent.
				reportFileNames.add("results/RPT-" + session.getRunId() + ".xls");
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
			ServerResponse gResp = sendReportRequest(reportRequests.get(i), session.getRunId(), null);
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
	 * Sends the generate report command with format, ts and tc. With no handler it blocks for up to 240 seconds;
	 * with a handler it returns right away and a 200 only means the request was sent.
	 */
	public static ServerResponse sendReportRequest(ReportRequestInfo type, int sessionId, ResponseMessageInterface rmh)
	{
		CommandSessionReqMessage r = new CommandSessionReqMessage();
		r.setRunId(sessionId);
		r.setType(CommandSessionReqMessage.TYPE_GENERATE_REPORT);
	
		r.getArguments().add(new NameValue("format", String.valueOf(type.format)));
		r.getArguments().add(new NameValue("ts", String.valueOf(type.ts)));
		r.getArguments().add(new NameValue("tc", String.valueOf(type.tc)));
		if (type.perInterval)
		{
			// pi is added only when true, so the server sees no pi parameter for false.
			r.getArguments().add(new NameValue("pi", String.valueOf(type.perInterval)));
		}
	
		ServerResponse resp;
		if (rmh == null)
		{
			resp = ServerConnection.getInstance().sendRequest(1, RunscrRequestID.CONTROL_SESSION_REQUEST, "runscr", r.formatMessage(true), 240000L);
		}
		else
		{
			int rid = ServerConnection.getInstance().sendRequestAsync(1, 6, "runscr", r.formatMessage(true),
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
}
