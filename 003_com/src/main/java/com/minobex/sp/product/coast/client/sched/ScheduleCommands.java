/*
 * Sends schedule commands from a client frame to the server over a shared connection and reports
 * failures in error dialogs owned by that frame. Each method builds a request message and sends it
 * to the "PRODUCT" target with a 15000 timeout. A null response is treated as a send failure and
 * reported with the connection's last error; a status other than 200 is treated as a server
 * failure and reported with the response message. Modify requests carry a list of schedule
 * entries: an old/new pair to change a schedule, or a single entry to delete or skip. Import
 * returns parsed name/value results instead of a boolean.
 */
package com.minobex.sp.product.coast.client.sched;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.comm.xml.system.ImportResponse;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.ParamList;
import com.minobex.sp.product.coast.comm.xml.sched.TestScheduleInfo;
import com.minobex.sp.product.coast.comm.xml.sched.TestModifyScheduleReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;

import java.util.ArrayList;
import java.util.Collection;

public final class ScheduleCommands {

	/**
	 * Owner frame for every error dialog these commands show.
	 */
	private final SSEJInternalFrame parent;
    /**
     * Fetched once per instance from the connection singleton and used by every command.
     */
    private final ServerConnection session = ServerConnection.getInstance();

    public ScheduleCommands(SSEJInternalFrame parent) {
		this.parent = parent;
    }

	/**
	 * Sends one modify request whose schedule array holds the old entry first and the new entry
	 * second. Returns false after showing a dialog if sending fails or the status is not 200.
	 */
	public final boolean updateSchedule(TestScheduleInfo oldData, TestScheduleInfo newData)
    {
        final TestModifyScheduleReqMessage cmd = new TestModifyScheduleReqMessage();
        final ArrayList<TestScheduleInfo> data = new ArrayList<>();
        data.add(oldData);
        data.add(newData);
        cmd.setScheduleArray(data);
        ServerResponse r;
        if ((r = session.sendRequest(0, CoastRequestID.TEST_MODIFY_SCHEDULE_REQUEST, "PRODUCT", cmd.formatMessage(true), 15000)) == null) {
            Dialogs.ShowErrorDialog(this.parent, "Error sending modify schedule request to the server: " + session.getLastError());
            return false;
        }
        if (r.getStatusCode() != 200) {
            Dialogs.ShowErrorDialog(this.parent, r.getMessage());
            return false;
        }
        // The log line names the schedule by the old entry's name and start time, not the new
        // one's.
        ClientLog.log(String.format("TSchCmd.updateSched Name:%s Start Time:%s", oldData.getRii().getName(), oldData.getStartTime()));
        return true;
    }

    /**
     * Sends one modify request per selected entry. A failure does not stop the loop: error texts
     * are gathered and shown in one dialog after all entries are tried. An empty list sends
     * nothing and returns true.
     */
    public final boolean setSchedulesPaused(ArrayList<TestScheduleInfo> sel, boolean isPauseMode)
    {
        boolean bSuccess = true;
        String errors = "";
        for (int i = 0; i < sel.size(); i++) {
            TestScheduleInfo se = sel.get(i);
            // Snapshot taken before the entry is changed, so the request carries the pre-change
            // state followed by the changed entry.
            TestScheduleInfo ose = new TestScheduleInfo();
            ose.copyFrom(se);
            // The snapshot is sent with its selected flag cleared.
            ose.setSelected(false);
            // Changes the caller's own entry in place, and it stays changed whether or not the
            // request succeeds.
            se.setPaused(isPauseMode);
            final TestModifyScheduleReqMessage cmd = new TestModifyScheduleReqMessage();
            final ArrayList<TestScheduleInfo> data = new ArrayList<>();
            data.add(ose);
            data.add(se);
            cmd.setScheduleArray(data);
            ServerResponse r;
            if ((r = session.sendRequest(0, CoastRequestID.TEST_MODIFY_SCHEDULE_REQUEST, "PRODUCT", cmd.formatMessage(true), 15000)) == null) {
                // A newline is added only between messages, so two failures give "A\nB" with no
                // leading newline.
                if (!errors.isEmpty()) {
                    errors += "\n";
                }
                errors += "Error sending modify schedule request to the server: " + session.getLastError();
                bSuccess = false;
                // Skips the status check, since there is no response to read.
                continue;
            }
            if (r.getStatusCode() != 200) {
                if (!errors.isEmpty()) {
                    errors += "\n";
                }
                errors += r.getMessage();
                bSuccess = false;
            } else {
                ClientLog.log(String.format("TSchCmd.updateSchedPause Name:%s Start Time:%s Pause: %s", se.getRii().getName(), se.getStartTime(), isPauseMode));
            }
        }

        if (!bSuccess) {
            Dialogs.ShowErrorDialog(this.parent, errors);
        }
        return bSuccess;
    }

    /**
     * Sends a retrieve request for the given id and reports only whether the status was 200. The
     * response data is not read here.
     */
    public final boolean retrieveSchedule(int id)
    {
        final RequestBuilder cmd = new RequestBuilder();
        cmd.setId(id);
        final ServerResponse r;
        if ((r = session.sendRequest(0, CoastRequestID.TEST_RETRIEVE_SCHEDULE_REQUEST, "PRODUCT", cmd.toXml(true), 15000)) == null) {
            Dialogs.ShowErrorDialog(this.parent, "Error sending retrieve schedule request to the server: " + session.getLastError());
            return false;
        }
        boolean bSuccess = r.getStatusCode() == 200;
        if (!bSuccess) {
            Dialogs.ShowErrorDialog(this.parent, r.getMessage());
        }
        // Logged on both success and failure.
        ClientLog.log(String.format("TSchCmd.getSched Schedule Retrieve:%s", bSuccess));
        return bSuccess;
    }

    /**
     * Sends a schedule delete request for the current user (by this clients user id)
     *
     * @return false on error and displays that error via a dialog
     */
    public final boolean deleteForCurrentUser()
    {
        final TestModifyScheduleReqMessage cmd = new TestModifyScheduleReqMessage();
        final ArrayList<TestScheduleInfo> data = new ArrayList<>();
        // A blank entry with only the user id set; its other fields keep their defaults.
        TestScheduleInfo entry = new TestScheduleInfo();
        entry.setUserId(AppContext.getInstance().getUserId());
        data.add(entry);
        cmd.setScheduleArray(data);
        ServerResponse r;
        if ((r = session.sendRequest(0, CoastRequestID.TEST_MODIFY_SCHEDULE_REQUEST, "PRODUCT", cmd.formatMessage(true), 15000)) == null) {
            Dialogs.ShowErrorDialog(this.parent, "Error sending modify schedule request to the server: " + session.getLastError());
            return false;
        }
        if (r.getStatusCode() != 200) {
            Dialogs.ShowErrorDialog(this.parent, r.getMessage());
            return false;
        }
        ClientLog.log(String.format("TSchCmd.deleteFor User:%s", entry.getUserId()));
        return true;
    }

    public final boolean deleteAllForCurrentUser()
    {
        final TestModifyScheduleReqMessage cmd = new TestModifyScheduleReqMessage();
        final ArrayList<TestScheduleInfo> data = new ArrayList<>();
        TestScheduleInfo entry = new TestScheduleInfo();
        entry.setUserId(AppContext.getInstance().getUserId());
        // Same single-entry request as deleteForCurrentUser, differing only in this delete-all
        // flag.
        entry.setIsDeleteAllRequest(true);
        data.add(entry);
        cmd.setScheduleArray(data);
        ServerResponse r;
        if ((r = session.sendRequest(0, CoastRequestID.TEST_MODIFY_SCHEDULE_REQUEST, "PRODUCT", cmd.formatMessage(true), 15000)) == null) {
            Dialogs.ShowErrorDialog(this.parent, "Error sending modify schedule request to the server: " + session.getLastError());
            return false;
        }
        if (r.getStatusCode() != 200) {
            Dialogs.ShowErrorDialog(this.parent, r.getMessage());
            return false;
        }
        ClientLog.log(String.format("TSchCmd.deleteAllScheduleFor User:%s", entry.getUserId()));
        return true;
    }

    /**
     * Returns the name/value pairs parsed from the server's reply on success. Every failure path
     * returns null, after a dialog is shown.
     */
    public final Collection<NameValue> importSchedule(String xml, boolean override)
    {
        RequestBuilder cmd = new RequestBuilder();
        if (override) {
            // Override is signalled only by setting the id to 77. Without override the id is never
            // set.
            cmd.setId(77);
        }

        ImportResponse response = new ImportResponse();
        ParamList paramList = new ParamList();

        // The XML is encoded by TextEncoder before it is set as the payload.
        cmd.setPayload(TextEncoder.encode(xml));

        ServerResponse r;
        if ((r = session.sendRequest(0, CoastRequestID.TEST_SCHEDULE_IMPORT_REQUEST, "PRODUCT", cmd.toXml(true), 15000)) == null) {
            // A send failure shows the dialog and falls through to the final null return.
            Dialogs.ShowErrorDialog(this.parent, "Error sending import schedule request to the server: " + session.getLastError());
        } else {
            // Success needs both status 200 and a message of exactly "OK". A 200 with any other
            // message goes to the else branch, which shows that message.
            if (r.getStatusCode() == 200 && r.getMessage().equals("OK")) {
                // Parsing happens in two stages: the raw data is parsed into an ImportResponse,
                // and then its content is parsed into the ParamList.
                if (!response.parse(r.getData())) {
                    ClientLog.log("TSchCmd.error parsing response: " + response.getError());
                    Dialogs.ShowErrorDialog(this.parent, response.getError());
                    return null;
                }

                if (paramList.parse(response.getContent())) {
                    return paramList.getValues();
                } else {
                    ClientLog.log("TSchCmd.error parsing response: " + paramList.getError());
                    Dialogs.ShowErrorDialog(this.parent, paramList.getError());
                    return null;
                }
            } else {
                Dialogs.ShowErrorDialog(this.parent, r.getMessage());
                ClientLog.log("TSchCmd.error " + r.getMessage());
            }
        }
        return null;
    }

    /**
     * Sends the caller's entry alone in a modify request. The caller must set up the entry so the
     * server treats it as a skip.
     */
    public final boolean skipSchedule(TestScheduleInfo entry)
    {
        final TestModifyScheduleReqMessage cmd = new TestModifyScheduleReqMessage();
        final ArrayList<TestScheduleInfo> data = new ArrayList<>();
        data.add(entry);
        cmd.setScheduleArray(data);
        ServerResponse r;
        if ((r = session.sendRequest(0, CoastRequestID.TEST_MODIFY_SCHEDULE_REQUEST, "PRODUCT", cmd.formatMessage(true), 15000)) == null) {
            Dialogs.ShowErrorDialog(this.parent, "Error sending modify schedule request to the server: " + session.getLastError());
            return false;
        }
        if (r.getStatusCode() != 200) {
            Dialogs.ShowErrorDialog(this.parent, r.getMessage());
            return false;
        }
        // Logs the user id carried by the entry.
        ClientLog.log(String.format("TSchCmd.skipFor User:%s", entry.getUserId()));
        return true;
    }
}
