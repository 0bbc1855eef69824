/*
 * O-RAN requests of the TAS stand-in (see TasStandIn): Simnovator and Vertex administration
 * (PRODUCT 79-88, listed in the product information, PRODUCT 1), a Simnovator's source MACs (PRODUCT 89) and the DU nodal tests (runscr 23
 * save (350 when the name exists and the save is not forced), 24 KPI queries, 25 run, 26 control
 * (each new state is pushed to the run's user as notification 28), 27 disconnected tests). It keeps the Simnovators,
 * Vertices, saved tests and runs, and answers with the product's own XML and the JSON of its
 * info classes, and pushes each Simnovator or Vertex change to the logged-in clients
 * (notification 19/20/21 Simnovator added/modified/deleted, 22/23/24 Vertex). No simulator or Vertex is contacted or rebuilt: a run only moves through its
 * states and its statistics are samples made at the time of the query. DU nodal testing is
 * unlicensed here (every request is refused) unless a test's own call sets "licensed".
 */
package tasstub;

import com.google.gson.Gson;
import com.jalririx.ls.oran.simnovator.info.OruLogsResponse;
import com.jalririx.ls.oran.simnovator.info.PreviousLogs;
import com.jalririx.ls.oran.simnovator.info.PtpResponse;
import com.jalririx.ls.oran.simnovator.info.RuStats;
import com.jalririx.ls.oran.simnovator.info.RuStatsResponse;
import com.jalririx.ls.oran.simnovator.info.StatsGlobal;
import com.jalririx.ls.oran.simnovator.info.StatsGlobalResponse;
import com.jalririx.ls.oran.simnovator.info.StatsLogsResponse;
import com.jalririx.ls.oran.simnovator.info.StatsMessagesResponse;
import com.jalririx.ls.oran.simnovator.info.StatsUe;
import com.jalririx.ls.oran.simnovator.info.StatsUeData;
import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;
import com.minobex.sp.product.coast.client.apps.dunodal.NotificationHub;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunNotificationElement;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.DuNodalRequest;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorInfo;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.TestSimnovatorConfig;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.VertexInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OranRequests
{
    /** Set only by a test's own call; the stand-in licenses no DU nodal testing. */
    public static volatile boolean licensed;

    static final class Run
    {
        final DuNodalRequest test;
        final String user;
        final long started = System.currentTimeMillis();
        String state = "RUNNING";

        Run(DuNodalRequest test, String user)
        {
            this.test = test;
            this.user = user;
        }
    }

    private final Map<Integer, SimnovatorInfo> simnovators = new LinkedHashMap<>();
    private final Map<Integer, VertexInfo> vertices = new LinkedHashMap<>();
    /** The last Fronthaul/PTP update (a PtpUpdate's JSON) sent for each Simnovator. */
    final Map<Integer, String> ptpUpdates = new HashMap<>();
    private final Map<Integer, Run> runs = new LinkedHashMap<>();
    private final Map<String, String> savedTests = new LinkedHashMap<>();
    private int nextId = 1;
    private final TasStandIn tas;

    private OranRequests(TasStandIn tas)
    {
        this.tas = tas;
    }

    public static void register(TasStandIn tas)
    {
        OranRequests o = new OranRequests(tas);
        for (int id = 79; id <= 89; id++)
        {
            final int req = id;
            tas.register("PRODUCT", id, (session, r) -> o.answer("PRODUCT", req, session.user, r.getContent()));
        }
        TasStandIn.Handler info = tas.handler("PRODUCT", 1); // the product information, answered by an earlier family
        if (info != null)
        {
            tas.register("PRODUCT", 1, (session, r) -> o.withLists(info.handle(session, r)));
        }
        for (int id = 23; id <= 27; id++)
        {
            final int req = id;
            tas.register("runscr", id, (session, r) -> o.answer("runscr", req, session.user, r.getContent()));
        }
    }

    /** The product information with the Simnovators and Vertices kept here, as the client's login reads them into its cache. */
    private synchronized TasStandIn.Reply withLists(TasStandIn.Reply info)
    {
        if (info.body == null)
        {
            return info;
        }
        StringBuilder lists = new StringBuilder("<simnovators>");
        simnovators.values().forEach(s -> lists.append(s.toXml()));
        lists.append("</simnovators><vertices>");
        vertices.values().forEach(v -> lists.append(v.toXml()));
        return new TasStandIn.Reply(info.code, info.text, info.body.replace("</product_info>", lists + "</vertices></product_info>"));
    }

    private static Element parse(String xml) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    private static Element child(Element e, String tag)
    {
        return (Element) e.getElementsByTagName(tag).item(0);
    }

    /** Tells every logged-in client of a change (system request 3): &lt;notification type= name=&gt;element&lt;/notification&gt;. */
    private void notifyChange(int type, String name, String element)
    {
        notifyUser(null, type, name, element);
    }

    /** Tells the clients of the user (of every user when null) of a change. */
    private void notifyUser(String user, int type, String name, String element)
    {
        for (TasStandIn.Session s : tas.getSessions())
        {
            try
            {
                if (s.user != null && (user == null || user.equals(s.user)))
                {
                    s.push(3, "<notification type=\"" + type + "\" name=\"" + name.replace("&", "&amp;").replace("\"", "&quot;") + "\">" + element + "</notification>");
                }
            }
            catch (java.io.IOException gone)
            {
                // that client has left
            }
        }
    }

    private static TasStandIn.Reply ok(String body)
    {
        return new TasStandIn.Reply(200, "OK", body);
    }

    private static TasStandIn.Reply error(int code, String text)
    {
        return new TasStandIn.Reply(code, text, null);
    }

    synchronized TasStandIn.Reply answer(String app, int id, String user, String body) throws Exception
    {
        if (!licensed)
        {
            return error(403, "DU Nodal testing is not licensed");
        }
        Element e = parse(body);
        if ("PRODUCT".equals(app))
        {
            return id <= 83 || id == 88 || id == 89 ? simnovator(id, e) : vertex(id, e);
        }
        return run(id, e, user);
    }

    private TasStandIn.Reply simnovator(int id, Element e)
    {
        if (id >= 82)
        {
            SimnovatorInfo s = simnovators.get(Integer.parseInt(id == 89 ? e.getAttribute("simnovator_id") : e.getAttribute("id")));
            if (s == null)
            {
                return error(404, "Simnovator not found");
            }
            if (id == 82)
            {
                return s.getLicenseId().isEmpty() || "<NONE>".equals(s.getLicenseId()) ? error(400, "No license assigned to " + s.getName()) : ok(null);
            }
            if (id == 83)
            {
                return ok("<xml_node_rsp>" + new Gson().toJson(new PtpResponse()).replace("&", "&amp;").replace("<", "&lt;") + "</xml_node_rsp>");
            }
            if (id == 88)
            {
                ptpUpdates.put(s.getId(), e.getTextContent());
                return ok(null);
            }
            return ok("{\"mac\":[\"02:00:00:00:" + String.format("%02x", s.getId() & 0xff) + ":01 (eth0)\"]}");
        }
        SimnovatorInfo s = new SimnovatorInfo();
        s.parse(child(e, "simnovator"));
        for (SimnovatorInfo o : simnovators.values())
        {
            if (id == 79 && o.getName().equalsIgnoreCase(s.getName()))
            {
                return error(409, "Simnovator " + s.getName() + " already exists");
            }
        }
        if (id == 79)
        {
            s.setId(nextId++);
        }
        else if (!simnovators.containsKey(s.getId()))
        {
            return error(404, "Simnovator not found");
        }
        if (id == 81)
        {
            simnovators.remove(s.getId());
        }
        else
        {
            simnovators.put(s.getId(), s);
        }
        notifyChange(id - 60, s.getName(), s.toXml());
        return ok(s.toXml());
    }

    private TasStandIn.Reply vertex(int id, Element e)
    {
        if (id == 87)
        {
            VertexInfo v = vertices.get(Integer.parseInt(e.getAttribute("id")));
            return v == null ? error(404, "Vertex not found") : ok(null);
        }
        VertexInfo v = new VertexInfo();
        v.parse(child(e, "vertex"));
        for (VertexInfo o : vertices.values())
        {
            if (id == 84 && o.getName().equalsIgnoreCase(v.getName()))
            {
                return error(409, "Vertex " + v.getName() + " already exists");
            }
        }
        if (id == 84)
        {
            v.setId(nextId++);
        }
        else if (!vertices.containsKey(v.getId()))
        {
            return error(404, "Vertex not found");
        }
        if (id == 86)
        {
            vertices.remove(v.getId());
        }
        else
        {
            vertices.put(v.getId(), v);
        }
        notifyChange(id - 62, v.getName(), v.toXml());
        return ok(v.toXml());
    }

    private TasStandIn.Reply run(int id, Element e, String user)
    {
        if (id == 23 || id == 25)
        {
            DuNodalRequest test = new DuNodalRequest();
            Element t = "du_nodal_test".equals(e.getTagName()) ? e : child(e, "du_nodal_test");
            if (t == null || !test.parse(body(t)))
            {
                return error(400, test.getError());
            }
            for (TestSimnovatorConfig c : test.getSession().simnovators)
            {
                String err = simnovators.containsKey(c.simnovatorId) ? c.validate() : "Simnovator " + c.simnovatorId + " not found";
                if (err != null)
                {
                    return error(400, err);
                }
            }
            if (id == 23)
            {
                if (savedTests.containsKey(t.getAttribute("name")) && !"true".equals(e.getAttribute("forced")))
                {
                    return error(350, "Exists");
                }
                savedTests.put(t.getAttribute("name"), test.getXml());
                SaveRepositoryItemRspMessage saved = new SaveRepositoryItemRspMessage();
                saved.setEnclosedItem(test.getXml());
                return ok(saved.formatMessage(true));
            }
            int runId = nextId++;
            test.getSession().setRunId(runId);
            runs.put(runId, new Run(test, user));
            return ok("<du_nodal_started run_id=\"" + runId + "\"/>");
        }
        if (id == 27)
        {
            StringBuilder sb = new StringBuilder("<du_nodal_tests>");
            runs.values().stream().filter(r -> r.user.equals(e.getAttribute("user")) && !r.state.startsWith("COMPLETE"))
                    .forEach(r -> sb.append(r.test.getXml()));
            return ok(sb.append("</du_nodal_tests>").toString());
        }
        Run r = runs.get(Integer.parseInt(e.getAttribute("run_id")));
        if (r == null)
        {
            return error(404, "DU nodal test run not found");
        }
        if (id == 26)
        {
            String type = e.getAttribute("type");
            r.state = "1".equals(type) ? "COMPLETE" : "2".equals(type) ? "COMPLETE_ABORTED" : "3".equals(type) ? "RUNNING" : r.state;
            RunNotificationElement update = new RunNotificationElement();
            update.setRunId(Integer.parseInt(e.getAttribute("run_id")));
            update.setStatus(r.state);
            notifyUser(r.user, NotificationHub.DU_NODAL_RUN_UPDATE, String.valueOf(update.getRunId()), update.formatElement());
            return ok("<du_nodal_state run_id=\"" + e.getAttribute("run_id") + "\" state=\"" + r.state + "\"/>");
        }
        return ok(kpi(e.getAttribute("kind"), r));
    }

    private static String body(Element t)
    {
        try
        {
            javax.xml.transform.Transformer tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            java.io.StringWriter w = new java.io.StringWriter();
            tf.transform(new javax.xml.transform.dom.DOMSource(t), new javax.xml.transform.stream.StreamResult(w));
            return w.toString();
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /** One sample of the asked KPI, taken now: counters grow with the seconds the run has been going. */
    private static String kpi(String kind, Run r)
    {
        long now = System.currentTimeMillis();
        long secs = r.state.startsWith("COMPLETE") ? 0 : (now - r.started) / 1000 + 1;
        Gson gson = new Gson();
        switch (kind)
        {
            case "ue":
                StatsUeResponse ue = new StatsUeResponse();
                StatsUe sample = new StatsUe();
                sample.timeStamp = now;
                sample.ue_list.put("1", new StatsUeData());
                ue.stats.add(sample);
                return gson.toJson(ue);
            case "cell":
                StatsGlobalResponse cell = new StatsGlobalResponse();
                StatsGlobal g = new StatsGlobal();
                g.timeStamp = now;
                cell.stats.add(g);
                return gson.toJson(cell);
            case "ru":
                RuStatsResponse ru = new RuStatsResponse();
                RuStats s = new RuStats();
                s.timeStamp = now;
                ru.stats.add(s);
                return gson.toJson(ru);
            case "logs":
                StatsLogsResponse logs = new StatsLogsResponse();
                PreviousLogs l = new PreviousLogs();
                l.timestamp = now;
                l.Message = "DU nodal test " + r.state + " for " + secs + " s";
                l.index = secs;
                l.Data = new java.util.ArrayList<>(java.util.List.of(l.Message));
                logs.previousLogs.add(l);
                return gson.toJson(logs);
            case "oru_logs":
                return gson.toJson(new OruLogsResponse());
            default:
                StatsMessagesResponse msgs = new StatsMessagesResponse();
                Map<String, Long> counts = new HashMap<>();
                counts.put("timeStamp", now);
                counts.put("RRCSetupComplete", secs);
                msgs.data.add(counts);
                return gson.toJson(msgs);
        }
    }
}
