/*
 * PRODUCT 74 (DTA) of the TAS stand-in (see TasStandIn): the DTA service, with the product's own
 * DtaInfoElement and DtaTestSessionInfo. The DTAs are the phones registered in Store.dtas; no
 * phone is contacted or rebuilt (a test registers one by its own call), so an action only changes
 * what the stand-in keeps and is told in a log line. A uetest element carries an action for the
 * DTAs it lists: 3/4 register/deregister the client for the DTA status (notification 18, pushed
 * after each change), 2 answers it, 0 takes the listed DTAs' user (a logout clears it),
 * 6 re-registers them, 9 drops their pending tests, 10 takes them offline, 16 wipes their user
 * and tests, 15 ends their MDM; 5, 13, 14, 23 and 25 only go to the phones. The MDM actions
 * (10, 13-16, 23, 25) skip DTAs without MDM. A DtaTest element without an id starts a session:
 * each test case is queued on each DTA, and the answer is "OK:<id>"; with an id it stops that
 * session's tests. DTA testing is unlicensed here (every request is refused) unless a test's
 * own call sets "licensed".
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaTcInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaTestInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaTestSessionInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class DtaRequests
{
    /** Set only by a test's own call; the stand-in licenses no DTA testing. */
    public static volatile boolean licensed;

    private static final List<Integer> MDM_ACTIONS = Arrays.asList(10, 13, 14, 15, 16, 23, 25);

    private final TasStandIn tas;
    private final Set<TasStandIn.Session> listeners = new CopyOnWriteArraySet<TasStandIn.Session>();
    private int sessions;

    private DtaRequests(TasStandIn tas)
    {
        this.tas = tas;
    }

    public static void register(TasStandIn tas)
    {
        DtaRequests dta = new DtaRequests(tas);
        tas.register("PRODUCT", 74, (session, req) -> dta.handle(session, req.getContent()));
    }

    synchronized TasStandIn.Reply handle(TasStandIn.Session session, String body) throws Exception
    {
        if (!licensed)
        {
            return new TasStandIn.Reply(403, "DTA testing is not licensed", null);
        }
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        TasStandIn.Reply reply = "DtaTest".equals(e.getNodeName()) ? session(session, e) : action(session, e);
        if (reply.code == 200)
        {
            for (TasStandIn.Session s : listeners)
            {
                try
                {
                    s.push(3, "<notification type=\"18\" name=\"dta\">" + status() + "</notification>");
                }
                catch (IOException gone)
                {
                    listeners.remove(s);
                }
            }
        }
        return reply;
    }

    private String status()
    {
        tas.store.dtas.setLastRefreshed(System.currentTimeMillis());
        DtaInfoElement e = new DtaInfoElement();
        e.setUeTestInfo(tas.store.dtas);
        return e.formatElement();
    }

    private TasStandIn.Reply action(TasStandIn.Session session, Element e) throws IOException
    {
        DtaInfoElement req = new DtaInfoElement();
        if (!req.parseElement(e))
        {
            return new TasStandIn.Reply(400, req.getErrorMessage(), null);
        }
        int action = req.getAction();
        switch (action)
        {
            case DtaInfoElement.RETRIEVE_INFO_REQUEST:
                return new TasStandIn.Reply(200, "OK", status());
            case DtaInfoElement.REGISTER_FOR_UPDATES:
                listeners.add(session);
                return new TasStandIn.Reply(200, "OK", null);
            case DtaInfoElement.DEREGISTER_FOR_UPDATES:
                listeners.remove(session);
                return new TasStandIn.Reply(200, "OK", null);
            default:
                break;
        }
        if (!Arrays.asList(0, 5, 6, 9, 10, 13, 14, 15, 16, 23, 25).contains(action))
        {
            return new TasStandIn.Reply(400, "Unknown DTA action " + action, null);
        }
        for (DtaInfo listed : req.getUeTestInfo().getUes())
        {
            DtaInfo dta = tas.store.dtas.find(listed.clientId);
            if (dta == null)
            {
                return new TasStandIn.Reply(404, "No DTA " + listed.clientId, null);
            }
            if (MDM_ACTIONS.contains(action) && !dta.supportsMdm())
            {
                continue;
            }
            switch (action)
            {
                case DtaInfoElement.MODIFY_REQUEST:
                    dta.dtaUser = listed.dtaUser;
                    break;
                case DtaInfoElement.RECYCLE_REQUEST:
                    dta.state = dta.runningTests.isEmpty() ? DtaInfo.IDLE : DtaInfo.RUNNING;
                    dta.lastUpdate = new Date().toString();
                    break;
                case DtaInfoElement.CANCEL_ALL_REQUEST:
                    dta.scheduledTests.clear();
                    break;
                case DtaInfoElement.REBOOT_REQUEST:
                    dta.state = DtaInfo.OFFLINE;
                    dta.runningTests.clear();
                    break;
                case DtaInfoElement.WIPE_DATA_REQUEST:
                    dta.dtaUser = "";
                    dta.scheduledTests.clear();
                    dta.runningTests.clear();
                    break;
                case DtaInfoElement.REMOVE_DEV_OWNER_REQUEST:
                    dta.mdm = "NO";
                    break;
                default:
                    break;
            }
            session.pushLog("DTA", "Action " + action + (req.isOn() ? " (on)" : "") + " sent to DTA " + dta.id);
        }
        return new TasStandIn.Reply(200, "OK", null);
    }

    private TasStandIn.Reply session(TasStandIn.Session session, Element e)
    {
        DtaTestSessionInfo ts = new DtaTestSessionInfo();
        String err = ts.parse(e);
        if (err != null)
        {
            return new TasStandIn.Reply(400, err, null);
        }
        if (ts.getId() > 0)
        {
            boolean found = false;
            for (DtaInfo dta : tas.store.dtas.getUes())
            {
                found |= dta.scheduledTests.removeIf(t -> String.valueOf(ts.getId()).equals(t.runId));
                found |= dta.runningTests.removeIf(t -> String.valueOf(ts.getId()).equals(t.runId));
            }
            return found ? new TasStandIn.Reply(200, "OK", null) : new TasStandIn.Reply(404, "Test session " + ts.getId() + " is not running", null);
        }
        if (ts.getTestCases().isEmpty())
        {
            return new TasStandIn.Reply(400, "The test session has no test cases", null);
        }
        for (Integer id : ts.getDtas())
        {
            if (tas.store.dtas.getUes().stream().noneMatch(d -> d.id == id))
            {
                return new TasStandIn.Reply(404, "No DTA " + id, null);
            }
        }
        int run = ++sessions;
        int n = 0;
        for (Integer id : ts.getDtas())
        {
            DtaInfo dta = tas.store.dtas.getUes().stream().filter(d -> d.id == id).findFirst().get();
            for (DtaTcInfo tc : ts.getTestCases())
            {
                DtaTestInfo t = new DtaTestInfo(run + "-" + ++n, dta.id, tc.testCase, session.user, dta.dtaUser, DtaTestInfo.QUEUED, new Date().toString());
                t.runId = String.valueOf(run);
                dta.scheduledTests.add(t);
            }
        }
        return new TasStandIn.Reply(200, "OK:" + run, null);
    }
}
