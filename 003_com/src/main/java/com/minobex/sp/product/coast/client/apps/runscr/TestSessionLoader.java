/*
 * Asks the server for the repository copy of a test session and compares its test case parameters
 * with the session held in memory. requestTestSession sends the query with a
 * SessionResponseHandler that holds this loader and the progress dialog. processResponse then
 * parses the reply, walks suites and scripts by index, and has appendChanges write the differing
 * parameters of each matching test case as one brace-delimited text. The result is shown in a
 * scrollable text area. Send and parse errors go through showError, which logs them and shows an
 * error dialog.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunscrRequestID;
import com.minobex.sp.product.coast.comm.xml.data.session.RepositoryClient;
import com.minobex.sp.product.coast.comm.xml.data.session.SessionInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryQueryRequest;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TestCaseQueryResponse;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
public final class TestSessionLoader 
{    
    private SSEJInternalFrame parentFrame;
    private SessionInfo session;
    
    TestSessionLoader(SSEJInternalFrame parentFrameIn, SessionInfo session) {
        parentFrame = parentFrameIn;
        this.session = session;
    }
    
    final void requestTestSession() {
        RepositoryQueryRequest reqRepoQuery = new RepositoryQueryRequest();
        TestCaseQueryResponse tcqResponse = new TestCaseQueryResponse();
        reqRepoQuery.setDescriptor(session.getDescriptor()); 
        // The dialog has no cancel option, and its init and update calls are queued to the event
        // thread instead of running on the caller's thread.
        final ProgressDialog dialog = new ProgressDialog(MainMenu.getFrame(), "Title", "Opening Test Session", new RunscrMenuInit.NoCancelOptions());
        SwingUtilities.invokeLater(new Runnable() { public final void run() { 
            dialog.init("Opening Test Session Status", "");
            dialog.update("Requesting Data from TAS");
        }});
        SessionResponseHandler rh = new SessionResponseHandler(this, dialog, tcqResponse);
        int reqId;
        // 240 seconds
        if ((reqId = ServerConnection.getInstance().sendRequest(0, RunscrRequestID.OPEN_MASTER_SESSIONS_REQUEST, "runscr", reqRepoQuery.toXml(true), rh, 240000)) == -1) {
            SwingUtilities.invokeLater(new Runnable() { public final void run() {
                dialog.close(); 
            }});
            showError("Error sending Query Repository request to the server: " + ServerConnection.getInstance().getLastError());
        }
    }
    
    /**
     * The progress dialog is disposed before any parsing starts, and a null response does nothing
     * further.
     */
    final void processResponse(final ProgressDialog dialog, TestCaseQueryResponse response) 
    {
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.dispose();
        if (response != null) {
            RepositoryClient client;
            if ((client = new RepositoryClient()).parse(response.getXml())) {
                boolean first = false;
                StringBuilder sb;
                (sb = new StringBuilder()).append("{\n");
                ProgressDialog.setProgress(dialog, -1, "Test Session Data Received, Processing...");
                SessionInfo si = client.getSession();
                // Test cases are paired by position only: a repository script is compared only
                // when the loaded session has a suite at index i with a script at index j. Each
                // test case is keyed like "ts0::tc2::", and entries after the first are preceded
                // by a comma.
                for (int i = 0; i < si.getSuites().size(); i++) {
                    for (int j = 0; j < si.getSuites().get(i).getScripts().size(); j++) {
                        String curTc = "ts" + i + "::tc" + j + "::";
                        ScriptInfo repoTc = si.getSuites().get(i).getScripts().get(j);
                        if (session.getSuites().size() > i) {
                            if (session.getSuites().get(i).getScripts().size() > j) {
                                ScriptInfo loadedTc = session.getSuites().get(i).getScripts().get(j);
                                if (first) {
                                    sb.append(",");
                                }
                                appendChanges(curTc, repoTc.getP2Parameters(), loadedTc.getP2Parameters(), sb);
                                first = true;
                            }
                        }
                    }
                }
                sb.append("\n}\n");
                JScrollPane sp = new JScrollPane();
                JTextArea ta = new JTextArea();
                ta.setText(sb.toString());
                sp.getViewport().add(ta);
                sp.setPreferredSize(new java.awt.Dimension(600,300));
                Dialogs.ShowOkCancelInput(parentFrame, sp, "TC changes from previously saved test", null);
            } else {
                showError("Invalid Test Session XML: " + client.getError());
                AppLogger.getInstance().error("Bad TestSessionXML: " + response.getResponseText());
            }
        }
    }
    
	/**
	 * When the two maps differ in size, loaded entries that are missing from the repository or
	 * differ in value are written first, then repository keys not written yet are checked against
	 * the loaded map. This branch always returns true. For example, repo {a=1,b=2,c=5} and loaded
	 * {a=1,b=3} write b with 3, skip b in the second pass and write c with null. With equal sizes,
	 * only the loaded entries are compared, and the return value tells whether any differ.
	 */
	private boolean appendChanges(String tcKey, Map repoMap, Map loadedMap, StringBuilder sb) {
        sb.append("\"" + tcKey + "\":{");
        boolean first = false;
        if (repoMap.size() != loadedMap.size()) {
            Set<Map.Entry<String, String>> loadedEntries = (Set) loadedMap.entrySet();
            HashSet changedKeys = new HashSet();
            for (Map.Entry<String, String> loadedEntry : loadedEntries) {
                Object v = repoMap.get(loadedEntry.getKey());
                if (v == null || !v.equals(loadedEntry.getValue())) { 
                    if (first) {
                        sb.append(",");
                    }
                    first = true;
                    SessionInfo.appendJsonValue(loadedEntry.getKey(), loadedEntry.getValue(), sb);
                    changedKeys.add(loadedEntry.getKey());
                }
            }
            Set<Map.Entry<String, String>> repoEntries = (Set) repoMap.entrySet();
            for (Map.Entry<String, String> repoEntry : repoEntries) {
                // The add call both skips keys already written and records every repository key it
                // checks.
                if (changedKeys.add(repoEntry.getKey())) {
                    Object v = loadedMap.get(repoEntry.getKey());
                    if (v == null || !v.equals(repoEntry.getValue())) { 
                        if (first) {
                            sb.append(",");
                        }
                        first = true;
                        SessionInfo.appendJsonValue(repoEntry.getKey(), v, sb);
                    }
                }
            }
            if (sb.length() > 0) {
                // The log line holds the whole builder so far, including the earlier test cases,
                // not only this one.
                ClientLog.log("TCB.Changes for " + tcKey + ":\n" + sb.toString());
            }
            sb.append("}");
            return true;
        } else {
            Set<Map.Entry<String, String>> loadedEntries = (Set) loadedMap.entrySet();
            boolean changed = false;
            for (Map.Entry<String, String> loadedEntry : loadedEntries) {
                Object v = repoMap.get(loadedEntry.getKey());
                if (v == null || !v.equals(loadedEntry.getValue())) {
                    ClientLog.log("TCB.changed " + tcKey + ": " + v + " vs " + loadedEntry);
                    if (first) {
                        sb.append(",");
                    }
                    first = true;
                    SessionInfo.appendJsonValue(loadedEntry.getKey(), loadedEntry.getValue(), sb);
                    changed = true;
                }
            }
            sb.append("}");
            return changed;
        }
    }
    
    private final void showError(String err) {
        ClientLog.log("FTC.error: " + err);
        Dialogs.ShowErrorDialog(parentFrame, err);
    }
    
    /**
     * Falls back to a generic message when there is no response or the response has no message.
     */
    private final void handleFailure(ServerResponse resp) {
        String err;
        if (resp == null || resp.getMessage() == null) {
            err = "Unable to Process Request";
        } else {
            err = resp.getMessage();
        }
        showError(err);
    }
}
