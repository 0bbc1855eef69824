/*
 * Declares the callbacks that listeners to a script run implement, all of them returning void.
 * They cover progress and state for each test case, addressed by tsIdx and tcIdx, and for the run
 * as a whole. Others carry log, error and warning text, criteria, port capture results and
 * name-value events, plus report updates, session actions, UeInfo and CriteriaInfo updates, result
 * file names and a hook that receives any Throwable.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.product.coast.comm.xml.app.runscr.CriteriaInfo;
import com.minobex.sp.product.coast.comm.xml.app.runscr.ReportUpdate;
import com.minobex.sp.product.coast.comm.xml.app.runscr.SessionAction;
import com.minobex.sp.product.coast.comm.xml.ueinfo.UeInfo;

import java.util.ArrayList;

/**
 * Receives status notifications for a script run.
 */
public interface RunscrNotificationInterface
{
	void statusTestCaseProgress(String portSetName, int tsIdx, int tcIdx, int percent);
	void statusTestCaseState(String state, int tsIdx, int tcIdx);
	void statusOverallProgress(String portSetName, int percent);
	void statusOverallState(String ssid, String state);

	void statusLog(String log);
	void statusError(String message);
	void statusWarning(String message);
	void statusCriterion(int tsIdx, int tcIdx, String log);
	void statusPortCapture(int id, String portName, boolean success, boolean isPcapEnabled);
	void statusEvents(int id, int tsIdx, ArrayList<NameValue> nameValuePairs);

	void reportUpdate(ReportUpdate report);
	void addNewAction(SessionAction action);
	void clearLogQueue();
	void handleThrowable(Throwable t);
	void updateResultFilesList(String fileName);
	void ueInfoUpdate(UeInfo action);
	void ueInfoQuery(UeInfo action);
	void ueInfoCriteria(CriteriaInfo action);
	void csvCriteria(CriteriaInfo action);
}
