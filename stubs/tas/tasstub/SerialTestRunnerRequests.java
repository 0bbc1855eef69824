/*
 * Serial test runner requests of the TAS stand-in (see TasStandIn): runscr 18 save and 19 open (kept
 * as repository items of type 14, as RepositoryRequests keeps them), 20 run, 21 stop/abort and 22
 * query disconnected serial tests, with the product's own str messages. A run only records its
 * settings, user and state; nothing is run on a test server. Stop and abort end the run, and a
 * command for a run that has ended answers 202 "... is no longer running".
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.apps.str.CommandSerialSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.str.QueryDisconnectedSerialTestsReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.str.QueryDisconnectedSerialTestsRspMessage;
import com.minobex.sp.product.coast.comm.xml.apps.str.RunSerialSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.str.RunSerialSessionRspMessage;
import com.minobex.sp.product.coast.comm.xml.apps.str.SerialTestRunnerInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public final class SerialTestRunnerRequests
{
    private static final int TYPE = 14;

    /** Running serial test runners by run id, and the user that started each. */
    private final Map<Integer, SerialTestRunnerInfo> runs = new LinkedHashMap<Integer, SerialTestRunnerInfo>();
    private final Map<Integer, String> users = new LinkedHashMap<Integer, String>();
    private int nextRunId = 1;

    private SerialTestRunnerRequests()
    {
    }

    public static void register(TasStandIn tas)
    {
        SerialTestRunnerRequests str = new SerialTestRunnerRequests();
        tas.register("runscr", 18, (session, req) -> RepositoryRequests.save(tas, TYPE, req.getContent()));
        tas.register("runscr", 19, (session, req) -> RepositoryRequests.open(tas, TYPE, req.getContent()));
        tas.register("runscr", 20, (session, req) -> str.run(session.user, req.getContent()));
        tas.register("runscr", 21, (session, req) -> str.command(req.getContent()));
        tas.register("runscr", 22, (session, req) -> str.disconnected(req.getContent()));
    }

    synchronized TasStandIn.Reply run(String user, String body)
    {
        RunSerialSessionReqMessage req = new RunSerialSessionReqMessage();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad run request: " + req.getErrorMessage(), null);
        }
        SerialTestRunnerInfo info = req.getSessionInfo();
        if (!info.isLibraryType() && info.getTestSessions().isEmpty())
        {
            return new TasStandIn.Reply(400, "The serial test runner has no test sessions", null);
        }
        int runId = nextRunId++;
        info.setRunId(runId);
        runs.put(runId, info);
        users.put(runId, user);
        RunSerialSessionRspMessage rsp = new RunSerialSessionRspMessage();
        rsp.setRunId(runId);
        return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
    }

    synchronized TasStandIn.Reply command(String body)
    {
        CommandSerialSessionReqMessage req = new CommandSerialSessionReqMessage();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad command request: " + req.getErrorMessage(), null);
        }
        if (runs.remove(req.getRunId()) == null)
        {
            return new TasStandIn.Reply(202, "Serial Test Runner " + req.getRunId() + " is no longer running", null);
        }
        users.remove(req.getRunId());
        return new TasStandIn.Reply(200, req.getType() == CommandSerialSessionReqMessage.TYPE_ABORT ? "Aborted" : "Stopped", null);
    }

    synchronized TasStandIn.Reply disconnected(String body)
    {
        QueryDisconnectedSerialTestsReqMessage req = new QueryDisconnectedSerialTestsReqMessage();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad query: " + req.getErrorMessage(), null);
        }
        Vector<SerialTestRunnerInfo> found = new Vector<SerialTestRunnerInfo>();
        for (Map.Entry<Integer, SerialTestRunnerInfo> e : runs.entrySet())
        {
            if (req.getUser() == null || req.getUser().equals(users.get(e.getKey())))
            {
                found.add(e.getValue());
            }
        }
        QueryDisconnectedSerialTestsRspMessage rsp = new QueryDisconnectedSerialTestsRspMessage();
        rsp.setSerialTestRunnerInfos(found);
        return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
    }
}
