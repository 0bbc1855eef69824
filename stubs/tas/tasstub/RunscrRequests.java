/*
 * runscr (test session) requests of the TAS stand-in (see TasStandIn): 1 get a run id, 3 save and 4
 * open a test session (repository items of type 0, kept as RepositoryRequests keeps them), 5 run, 6 control
 * (1 stop, 2 abort, 5 connect, 11 report, 20 reconnect info) and 7 query disconnected tests, with
 * the product's own runscr messages. The stand-in runs nothing on a test server: a run records its
 * session, user and start time, and its report is plain progress (elapsed time against the
 * session's duration), the elapsed seconds and the session's number of test cases. A run is
 * reported as disconnected to its user until it is stopped or aborted; 7 answers "OK" when there
 * is none. Control 14 (load graph) answers the time/value pairs the run's reports gave for the
 * measurement id in its query (as changes from report to report when its delta argument is true). A command for a run that has ended answers 202 "... is no longer running". 12 (TAC status
 * report) answers a notification holding a CSV of the running runs.
 */
package tasstub;

import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.comm.xml.system.NameValuePairsElement;
import com.minobex.sp.comm.xml.system.ServerNotification;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.CommandSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.GetRunIdRspMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.QueryDisconnectedTestsReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.QueryDisconnectedTestsRspMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ReportInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunSessionRspMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public final class RunscrRequests
{
    private static final int TYPE = 0;

    /** A run: its session, the user that started it and when. */
    private static final class Run
    {
        final MasterSessionInfo session;
        final String user;
        final long started = System.currentTimeMillis();
        /** The items of each report made for the run, in order. */
        final List<ReportInfoElement.Item> reported = new ArrayList<ReportInfoElement.Item>();

        Run(MasterSessionInfo session, String user)
        {
            this.session = session;
            this.user = user;
        }
    }

    private final Map<Integer, Run> runs = new LinkedHashMap<Integer, Run>();
    private int nextRunId = 1;

    private RunscrRequests()
    {
    }

    public static void register(TasStandIn tas)
    {
        RunscrRequests r = new RunscrRequests();
        tas.register("runscr", 1, (session, req) -> r.runId());
        tas.register("runscr", 3, (session, req) -> RepositoryRequests.save(tas, TYPE, req.getContent()));
        tas.register("runscr", 4, (session, req) -> RepositoryRequests.open(tas, TYPE, req.getContent()));
        tas.register("runscr", 5, (session, req) -> r.run(session.user, req.getContent()));
        tas.register("runscr", 6, (session, req) -> r.control(req.getContent()));
        tas.register("runscr", 7, (session, req) -> r.disconnected(session.user, req.getContent()));
        tas.register("runscr", 12, (session, req) -> r.status());
    }

    synchronized TasStandIn.Reply runId()
    {
        GetRunIdRspMessage rsp = new GetRunIdRspMessage();
        rsp.setRunId(nextRunId++);
        return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
    }

    synchronized TasStandIn.Reply run(String user, String body)
    {
        RunSessionReqMessage req = new RunSessionReqMessage();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad run request: " + req.getErrorMessage(), null);
        }
        MasterSessionInfo info = req.getSessionInfo();
        int runId = req.getRunId();
        if (runId <= 0 || runId >= nextRunId || runs.containsKey(runId))
        {
            return new TasStandIn.Reply(400, "Run id " + runId + " was not handed out or is in use", null);
        }
        if (info.getCommon() == null)
        {
            info.createRepositoryInfo();
        }
        info.setRunId(runId);
        runs.put(runId, new Run(info, user));
        RunSessionRspMessage rsp = new RunSessionRspMessage();
        rsp.setRunId(runId);
        return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
    }

    synchronized TasStandIn.Reply control(String body)
    {
        CommandSessionReqMessage req = new CommandSessionReqMessage();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad control request: " + req.getErrorMessage(), null);
        }
        Run run = runs.get(req.getRunId());
        if (run == null)
        {
            return new TasStandIn.Reply(202, "Test Session " + req.getRunId() + " is no longer running", null);
        }
        switch (req.getType())
        {
            case CommandSessionReqMessage.TYPE_STOP:
            case CommandSessionReqMessage.TYPE_ABORT:
                runs.remove(req.getRunId());
                return new TasStandIn.Reply(200, req.getType() == CommandSessionReqMessage.TYPE_ABORT ? "Aborted" : "Stopped", null);
            case CommandSessionReqMessage.TYPE_CONNECT:
            case CommandSessionReqMessage.TYPE_REPORT:
                return new TasStandIn.Reply(200, "OK", ReportInfoElement.FormatElements(Collections.singletonList(report(req.getRunId(), run))));
            case CommandSessionReqMessage.TYPE_LOAD_GRAPH:
                return history(run, req);
            case 20:
                RunSessionReqMessage info = new RunSessionReqMessage();
                info.setRunId(req.getRunId());
                info.setSessionInfo(run.session);
                return new TasStandIn.Reply(200, "OK", info.formatMessage(true));
            default:
                return new TasStandIn.Reply(400, "Unsupported control type " + req.getType(), null);
        }
    }

    /** The run's progress (elapsed time against the duration), elapsed seconds and test cases. */
    private static ReportInfoElement report(int runId, Run run)
    {
        long elapsed = (System.currentTimeMillis() - run.started) / 1000;
        int duration = run.session.getDuration();
        long progress = duration <= 0 ? 100 : Math.min(100, elapsed * 100 / duration);
        String time = String.valueOf(elapsed);
        ReportInfoElement rep = new ReportInfoElement();
        rep.setRunId(runId);
        rep.getItems().add(new ReportInfoElement.Item(1, null, "Progress (%)", String.valueOf(progress), time, "0", "0"));
        rep.getItems().add(new ReportInfoElement.Item(2, null, "Elapsed (s)", time, time, "0", "0"));
        rep.getItems().add(new ReportInfoElement.Item(3, null, "Test Cases", String.valueOf(run.session.getNumberOfTestCases()), time, "0", "0"));
        run.reported.addAll(rep.getItems());
        return rep;
    }

    /** The time/value pairs reported for the measurement id of the query (400 when it is no number). */
    private static TasStandIn.Reply history(Run run, CommandSessionReqMessage req)
    {
        int id;
        try
        {
            id = Integer.parseInt(req.getQuery().trim());
        }
        catch (NumberFormatException e)
        {
            return new TasStandIn.Reply(400, "Bad measurement id: " + req.getQuery(), null);
        }
        boolean delta = false;
        for (NameValuePair a : req.getArguments())
        {
            delta |= "delta".equals(a.getName()) && Boolean.parseBoolean(a.getValue());
        }
        NameValuePairsElement pairs = new NameValuePairsElement();
        double previous = 0;
        for (ReportInfoElement.Item i : run.reported)
        {
            if (i.id == id)
            {
                double v = Double.parseDouble(i.value);
                pairs.getNameValuePairs().add(new NameValuePair(i.time, String.valueOf(delta ? v - previous : v)));
                previous = v;
            }
        }
        return new TasStandIn.Reply(200, "OK", pairs.formatElement());
    }

    /** The TAC status report: one CSV line a running run (id, user, start, elapsed seconds, test cases). */
    synchronized TasStandIn.Reply status()
    {
        StringBuilder csv = new StringBuilder("RID,User,Started,Elapsed (s),Test Cases\n");
        for (Map.Entry<Integer, Run> e : runs.entrySet())
        {
            Run run = e.getValue();
            csv.append(e.getKey()).append(',').append(run.user).append(',').append(new java.util.Date(run.started))
                .append(',').append((System.currentTimeMillis() - run.started) / 1000).append(',').append(run.session.getNumberOfTestCases()).append('\n');
        }
        ServerNotification n = new ServerNotification();
        n.setText(csv.toString());
        return new TasStandIn.Reply(200, "OK", n.formatMessage(true));
    }

    synchronized TasStandIn.Reply disconnected(String user, String body)
    {
        QueryDisconnectedTestsReqMessage req = new QueryDisconnectedTestsReqMessage();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad query: " + req.getErrorMessage(), null);
        }
        Vector<MasterSessionInfo> found = new Vector<MasterSessionInfo>();
        for (Run run : runs.values())
        {
            if (run.user == null || run.user.equals(user))
            {
                found.add(run.session);
            }
        }
        QueryDisconnectedTestsRspMessage rsp = new QueryDisconnectedTestsRspMessage();
        rsp.setMasterSessionInfos(found);
        return new TasStandIn.Reply(200, found.isEmpty() ? "OK" : found.size() + " disconnected test sessions", rsp.formatMessage(true));
    }
}
