/*
 * runscr (test session) requests of the TAS stand-in (see TasStandIn): 1 get a run id, 3 save and 4
 * open a test session (repository items of type 0, kept as RepositoryRequests keeps them), 5 run, 6 control
 * (1 stop, 2 abort, 5 connect, 11 report, 20 reconnect info) and 7 query disconnected tests, with
 * the product's own runscr messages. The stand-in runs nothing on a test server: a run records its
 * session, user and start time, and its report holds what a TAS reports for every run, under
 * MeasurementIndexer's ids and no subtotal tab: the elapsed seconds and the actual time. A run is
 * reported as disconnected to its user until it is stopped or aborted; 7 answers "OK" when there
 * is none. Control 14 (load graph) answers the time/value pairs the run's reports gave for the
 * measurement id in its query (as changes from report to report when its delta argument is true). Control 15 (generate
 * report) writes the run's reports, also after it has ended, into the files the client then downloads: results/RPT-<rid>.xls
 * (Apache POI) or .csv, for ts -2 also RPT-<rid>_ts<i>tc<j> for each test case, for ts >= 0 that test case's report
 * alone; each lists the values the run's reports gave (all of them per interval, else the last of each measurement).
 * Any other command for a run that has ended answers 202 "... is no longer running". 12 (TAC status
 * report) answers a notification holding a CSV of the running runs.
 */
package tasstub;

import com.minobex.sp.comm.xml.system.ImportResponse;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.comm.xml.system.NameValuePairsElement;
import com.minobex.sp.comm.xml.system.ParamList;
import com.minobex.sp.comm.xml.system.ServerNotification;
import com.minobex.sp.product.coast.comm.chart.ChartSeries;
import com.minobex.sp.product.coast.comm.meas.MeasurementIndexer;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.CommandSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.GetRunIdRspMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.QueryDisconnectedTestsReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.QueryDisconnectedTestsRspMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ReportInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ReportRequestInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunSessionRspMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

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
    /** Runs that were stopped or aborted: their reports can still be generated. */
    private final Map<Integer, Run> ended = new LinkedHashMap<Integer, Run>();
    private final TasStandIn tas;
    private int nextRunId = 1;

    private RunscrRequests(TasStandIn tas)
    {
        this.tas = tas;
    }

    public static void register(TasStandIn tas)
    {
        RunscrRequests r = new RunscrRequests(tas);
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

    synchronized TasStandIn.Reply control(String body) throws IOException
    {
        CommandSessionReqMessage req = new CommandSessionReqMessage();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad control request: " + req.getErrorMessage(), null);
        }
        Run run = runs.get(req.getRunId());
        if (run == null && req.getType() == CommandSessionReqMessage.TYPE_GENERATE_REPORT)
        {
            run = ended.get(req.getRunId());
        }
        if (run == null)
        {
            return new TasStandIn.Reply(202, "Test Session " + req.getRunId() + " is no longer running", null);
        }
        switch (req.getType())
        {
            case CommandSessionReqMessage.TYPE_STOP:
            case CommandSessionReqMessage.TYPE_ABORT:
                ended.put(req.getRunId(), runs.remove(req.getRunId()));
                return new TasStandIn.Reply(200, req.getType() == CommandSessionReqMessage.TYPE_ABORT ? "Aborted" : "Stopped", null);
            case CommandSessionReqMessage.TYPE_CONNECT:
            case CommandSessionReqMessage.TYPE_REPORT:
                return new TasStandIn.Reply(200, "OK", ReportInfoElement.FormatElements(Collections.singletonList(report(req.getRunId(), run))));
            case CommandSessionReqMessage.TYPE_LOAD_GRAPH:
                return history(run, req);
            case CommandSessionReqMessage.TYPE_GENERATE_REPORT:
                return generateReport(req.getRunId(), run, req.getArguments());
            case 20:
                RunSessionReqMessage info = new RunSessionReqMessage();
                info.setRunId(req.getRunId());
                info.setSessionInfo(run.session);
                return new TasStandIn.Reply(200, "OK", info.formatMessage(true));
            default:
                return new TasStandIn.Reply(400, "Unsupported control type " + req.getType(), null);
        }
    }

    /** The run's elapsed seconds and actual time, which every run reports under MeasurementIndexer's ids (no subtotal tab). */
    private static ReportInfoElement report(int runId, Run run)
    {
        String time = String.valueOf((System.currentTimeMillis() - run.started) / 1000);
        ReportInfoElement rep = new ReportInfoElement();
        rep.setRunId(runId);
        rep.getItems().add(new ReportInfoElement.Item(MeasurementIndexer.ELAPSED_TIME_INDEX, null, null, time, time, "0", "0"));
        rep.getItems().add(new ReportInfoElement.Item(MeasurementIndexer.ACTUAL_TIME_INDEX, null, null, LocalDateTime.now().withNano(0).toString(), null, null, null));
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

    /** Writes the reports that the arguments (format, ts, tc, pi) ask for; answers the files' names (400 for a bad argument). */
    private TasStandIn.Reply generateReport(int runId, Run run, List<NameValuePair> arguments) throws IOException
    {
        Map<String, String> a = new HashMap<String, String>();
        for (NameValuePair p : arguments)
        {
            a.put(p.getName(), p.getValue());
        }
        int format, ts, tc;
        try
        {
            format = Integer.parseInt(a.getOrDefault("format", "0"));
            ts = Integer.parseInt(a.getOrDefault("ts", "-1"));
            tc = Integer.parseInt(a.getOrDefault("tc", "-1"));
        }
        catch (NumberFormatException e)
        {
            return new TasStandIn.Reply(400, "Bad report request: " + e.getMessage(), null);
        }
        boolean perInterval = Boolean.parseBoolean(a.get("pi"));
        List<ScenarioInfo> groups = run.session.getSessions();
        if (format != ReportRequestInfo.FORMAT_XLS && format != ReportRequestInfo.FORMAT_CSV
            || ts < ReportRequestInfo.ALL || ts >= groups.size() || ts >= 0 && (tc < 0 || tc >= groups.get(ts).getTestCases().size()))
        {
            return new TasStandIn.Reply(400, "No such report: format " + format + ", ts " + ts + ", tc " + tc, null);
        }
        String base = "results/RPT-" + runId, ext = format == ReportRequestInfo.FORMAT_CSV ? ".csv" : ".xls";
        ParamList written = new ParamList();
        writeReport(base + ext, run, perInterval, ts >= 0 ? groups.get(ts) : null, ts >= 0 ? tc : -1, written);
        for (int i = 0; ts == ReportRequestInfo.ALL && i < groups.size(); i++)
        {
            for (int j = 0; j < groups.get(i).getTestCases().size(); j++)
            {
                writeReport(base + "_ts" + i + "tc" + j + ext, run, perInterval, groups.get(i), j, written);
            }
        }
        ImportResponse rsp = new ImportResponse();
        rsp.setContent(written.toXml());
        return new TasStandIn.Reply(200, "OK", rsp.toXml(true));
    }

    /** One report: the session (and test case when group is given), then the reported values. */
    private void writeReport(String path, Run run, boolean perInterval, ScenarioInfo group, int tc, ParamList written) throws IOException
    {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[] { "Test Session", run.session.getCommon().getName(), "Run", String.valueOf(run.session.getRunId()) });
        if (group != null)
        {
            ScriptInfo test = group.getTestCases().get(tc);
            rows.add(new String[] { "Test Server", String.valueOf(group.getTsId()), "Test Case", test.getName() });
        }
        rows.add(new String[] { "Time (s)", "Measurement", "Name", "Value" });
        Map<Integer, ReportInfoElement.Item> last = new LinkedHashMap<Integer, ReportInfoElement.Item>();
        for (ReportInfoElement.Item i : run.reported)
        {
            last.put(i.id, i);
            if (perInterval)
            {
                rows.add(new String[] { i.time, String.valueOf(i.id), ChartSeries.name(i.id), i.value });
            }
        }
        for (ReportInfoElement.Item i : perInterval ? Collections.<ReportInfoElement.Item>emptyList() : last.values())
        {
            rows.add(new String[] { i.time, String.valueOf(i.id), ChartSeries.name(i.id), i.value });
        }
        File file = tas.store.file(path);
        file.getParentFile().mkdirs();
        if (path.endsWith(".csv"))
        {
            StringBuilder csv = new StringBuilder();
            for (String[] row : rows)
            {
                for (int k = 0; k < row.length; k++)
                {
                    String v = row[k] == null ? "" : row[k];
                    csv.append(k > 0 ? "," : "").append(v.matches(".*[,\"\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
                }
                csv.append('\n');
            }
            Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
        }
        else
        {
            try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file))
            {
                Sheet sheet = book.createSheet("Report");
                for (int r = 0; r < rows.size(); r++)
                {
                    Row row = sheet.createRow(r);
                    for (int k = 0; k < rows.get(r).length; k++)
                    {
                        row.createCell(k).setCellValue(rows.get(r)[k]);
                    }
                }
                book.write(out);
            }
        }
        written.add(new NameValue("file", path));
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
