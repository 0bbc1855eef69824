/*
 * TAS stand-in (see TasStandIn): the Tools-menu requests. Test server reservations: PRODUCT 0x1c
 * retrieves the {@code <schedule>} of all reservations, 0x1d adds (or, with duration 0, removes)
 * the reservations sent, refusing one that overlaps another user's reservation when either is
 * dedicated; 0x1e (leaving the scheduler) is acknowledged. System status: PRODUCT 23 answers and
 * pushes the status (notification 5, {@code <update_status>}) of what the stand-in holds: its
 * test servers (the TS records TS administration keeps, NOT_READY: none is behind them), the logged-in users, its own memory and the disk
 * of its data directory; the license server section always reads "Not Licensed". 24 (leaving the
 * status window) is acknowledged. Test suite import, PRODUCT 22 {@code <request op=>params</request>}:
 * 99 takes the import lock (BUSY while another client holds it, unless forced), 4 releases it,
 * 0 unpacks the uploaded import/import.ste (or an installed suites/ file) with the product's
 * TestSuiteReader and answers its name, version and mode (DEEP for an official suite), 1 and 5
 * list its root test cases, sessions, DMFs, test data files and SUTs (New or Replace), 2 imports them into the kept
 * repository items (of the global library) and files (a root test case's jar, the suite's
 * <name>.jar, into repo/type3/uid-3/ where the client's TestCaseManager fetches it), and its SUTs (pushed as SUT
 * changes) when the last redisplay (5) asked to include them. An official suite's licence key is always refused. 0x33 lists the
 * installed suites. Test suite export, PRODUCT 18: writes the suite the request names with the
 * product's TestSuiteWriter from what the stand-in keeps (the test sessions, DMFs, data profiles,
 * message editors, TC sequencers, SIP flows and TC templates it holds by library and name, the
 * global library's test data files) and the test cases, SUTs and VSA/AVP templates the request
 * carries (a TAC report, named "TAC REPORT ...", its own test sessions), into export/<name>.<version>.ste, and answers that path; an official suite (sse) is
 * written as no customer suite. 34 lists the global library's test data files (uid: the size), 35 deletes one. Test schedules: PRODUCT 0x24 subscribes the client and pushes the schedule
 * (notification 9, {@code <schedule>}), 0x25 changes it (one entry adds it, or with no duration
 * deletes it; two replace the first by the second; a delete-all takes off the user's own) and
 * pushes it to the subscribers; a user changes only the user's own schedules (or the
 * DISABLE_ALL_USERS entry); 0x26 unsubscribes. Part of the TAS stand-in.
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.sched.ModifyScheduleReqMessage;
import com.minobex.sp.product.coast.comm.xml.sched.ReservationInfo;
import com.minobex.sp.product.coast.comm.xml.sched.ScheduleElement;
import com.minobex.sp.product.coast.comm.xml.sched.TestModifyScheduleReqMessage;
import com.minobex.sp.product.coast.comm.xml.sched.TestScheduleElement;
import com.minobex.sp.product.coast.comm.xml.sched.TestScheduleInfo;

import com.minobex.sp.product.coast.comm.xml.stat.LicenseServerStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.MemoryStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.StatusElement;
import com.minobex.sp.product.coast.comm.xml.stat.TsStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.UserStatusInfo;

import com.minobex.sp.comm.xml.system.AdminMessageRequest;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.ImportResponse;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.ParamList;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.comm.vsa.VsaElement;
import com.minobex.sp.product.coast.comm.xml.system.ExportTestSuiteReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptsElement;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutInformationElement;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.server.TestSuiteReader;
import com.minobex.sp.product.coast.server.TestSuiteWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class ToolsRequests
{
    private final Vector<ReservationInfo> reservations = new Vector<ReservationInfo>();
    private String importLock;
    private final ArrayList<TestScheduleInfo> testSchedule = new ArrayList<TestScheduleInfo>();
    private final List<TasStandIn.Session> scheduleViewers = new ArrayList<TasStandIn.Session>();
    private TestSuiteReader suite;
    /** The last redisplay (op 5) asked to include the suite's SUTs. */
    private boolean includeSuts;

    private ToolsRequests()
    {
    }

    public static void register(TasStandIn tas)
    {
        ToolsRequests tools = new ToolsRequests();
        tas.register("PRODUCT", 0x1c, (session, req) -> tools.schedule());
        tas.register("PRODUCT", 0x1d, (session, req) -> tools.reserve(session.user, req.getContent()));
        tas.register("PRODUCT", 0x1e, (session, req) -> new TasStandIn.Reply(200, "OK", null));
        tas.register("PRODUCT", 23, (session, req) -> {
            session.push(3, "<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n<notification type=\"5\" name=\"status\">" + status(tas) + "</notification>\n");
            return new TasStandIn.Reply(200, "OK", null);
        });
        tas.register("PRODUCT", 24, (session, req) -> new TasStandIn.Reply(200, "OK", null));
        tas.register("PRODUCT", 22, (session, req) -> tools.importSuite(tas, session, req.getContent()));
        tas.register("PRODUCT", 18, (session, req) -> exportSuite(tas, req.getContent()));
        tas.register("PRODUCT", 34, (session, req) -> testDataFiles(tas, req.getContent()));
        tas.register("PRODUCT", 35, (session, req) -> deleteTestDataFile(tas, req.getContent()));
        tas.register("PRODUCT", 0x24, (session, req) -> tools.viewSchedule(session, true));
        tas.register("PRODUCT", 0x25, (session, req) -> tools.changeSchedule(session.user, req.getContent()));
        tas.register("PRODUCT", 0x26, (session, req) -> tools.viewSchedule(session, false));
        tas.register("PRODUCT", 0x33, (session, req) -> {
            ParamList list = new ParamList();
            File[] files = tas.store.file("suites").listFiles();
            for (File f : files == null ? new File[0] : files) list.add(new NameValue(f.getName(), f.getName()));
            return imported(list);
        });
    }

    private synchronized TasStandIn.Reply viewSchedule(TasStandIn.Session session, boolean view) throws Exception
    {
        scheduleViewers.remove(session);
        if (view)
        {
            scheduleViewers.add(session);
            session.push(3, scheduleNotification());
        }
        return new TasStandIn.Reply(200, "OK", null);
    }

    private String scheduleNotification()
    {
        TestScheduleElement element = new TestScheduleElement();
        element.setScheduleArray(testSchedule);
        return "<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n<notification type=\"9\" name=\"schedule\">" + element.formatElement() + "</notification>\n";
    }

    private synchronized TasStandIn.Reply changeSchedule(String user, String body) throws Exception
    {
        TestModifyScheduleReqMessage req = new TestModifyScheduleReqMessage();
        if (!req.parseMessage(body) || req.getScheduleArray().isEmpty()) return new TasStandIn.Reply(400, "Bad schedule change: " + req.getErrorMessage(), null);
        for (TestScheduleInfo s : req.getScheduleArray())
        {
            if (!s.getUserId().equals(user) && !s.getUserId().equals(TestScheduleInfo.DISABLE_ALL_USERS))
                return new TasStandIn.Reply(403, "A schedule of another user", null);
        }
        TestScheduleInfo first = req.getScheduleArray().get(0);
        if (first.getIsDeleteAllRequest())
        {
            testSchedule.removeIf(s -> s.getUserId().equals(user));
        }
        else if (req.getScheduleArray().size() == 2)
        {
            if (!testSchedule.removeIf(first::scheduleEqual)) return new TasStandIn.Reply(404, "No such schedule", null);
            req.getScheduleArray().get(1).updateSchedule(testSchedule);
        }
        else
        {
            first.updateSchedule(testSchedule);
        }
        String notification = scheduleNotification();
        for (TasStandIn.Session s : scheduleViewers)
        {
            try
            {
                s.push(3, notification);
            }
            catch (IOException e)
            {
                // that client went away
            }
        }
        return new TasStandIn.Reply(200, "OK", null);
    }

    private static TasStandIn.Reply imported(ParamList list)
    {
        ImportResponse rsp = new ImportResponse();
        rsp.setContent(list.toXml());
        return new TasStandIn.Reply(200, "OK", rsp.toXml(true));
    }

    private synchronized TasStandIn.Reply importSuite(TasStandIn tas, TasStandIn.Session session, String body) throws Exception
    {
        Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes("UTF-8"))).getDocumentElement();
        ParamList params = new ParamList();
        int at = body.indexOf("<params>");
        if (at >= 0) params.parse(body.substring(at, body.indexOf("</params>") + 9));
        String force = "false", file = null;
        for (NameValue nv : params.getParams())
        {
            if (nv.getKey().equals("force_flag")) force = nv.getValue();
            if (nv.getKey().equals("filename")) file = nv.getValue();
        }
        if (req.getAttribute("op").equals("5")) includeSuts = params.getParams().stream().anyMatch(nv -> nv.getKey().equals("IncludeSuts") && "true".equals(nv.getValue()));
        switch (Integer.parseInt(req.getAttribute("op")))
        {
        case 99:
            if (importLock != null && !importLock.equals(session.token) && !"true".equals(force)) return new TasStandIn.Reply(200, "BUSY", null);
            importLock = session.token;
            return new TasStandIn.Reply(200, "OK", null);
        case 4:
            if (session.token.equals(importLock)) importLock = null;
            return new TasStandIn.Reply(200, "OK", null);
        case 0:
            File ste = tas.store.file(file == null ? "import/import.ste" : "suites/" + file);
            if (ste == null || !ste.isFile()) return new TasStandIn.Reply(404, "No test suite to unpack", null);
            suite = new TestSuiteReader(ste.getPath());
            includeSuts = false;
            ParamList info = new ParamList();
            info.add(new NameValue("name", suite.getSuiteName()));
            info.add(new NameValue("version", suite.getSuiteVersion()));
            info.add(new NameValue("mode", suite.isCustomerSuite() ? "SHALLOW" : "DEEP"));
            return imported(info);
        case 1:
        case 5:
            if (suite == null) return new TasStandIn.Reply(409, "No test suite is unpacked", null);
            if (!suite.isCustomerSuite()) return new TasStandIn.Reply(200, "Invalid license key", null);
            ParamList contents = new ParamList();
            contents.add(new NameValue("-", "ROOT"));
            for (ScriptInfo tc : rootTestCases()) contents.add(new NameValue(tc.getName(), action(tas, RepositoryItemInfo.TYPE_TEST_CASE, tc.getName())));
            contents.add(new NameValue("-", "SESSION"));
            for (MasterSessionInfo s : sessions()) contents.add(new NameValue(s.getCommon().getName(), action(tas, RepositoryItemInfo.TYPE_MASTER_SESSION, s.getCommon().getName())));
            contents.add(new NameValue("-", "DMF"));
            for (String dmf : suite.listDmfFiles()) contents.add(new NameValue(dmf, action(tas, RepositoryItemInfo.TYPE_DATA_FLOW, dmf)));
            contents.add(new NameValue("-", "TDFS"));
            for (String tdf : suite.listTestDataFiles()) contents.add(new NameValue(tdf, tas.store.file("tdf/" + tdf).exists() ? "Replace" : "New"));
            contents.add(new NameValue("-", "SUTS"));
            for (SutInfo sut : suts()) contents.add(new NameValue(sut.getName(), tas.store.sutHandler.has(sut.getName()) ? "Replace" : "New"));
            return imported(contents);
        case 2:
            if (suite == null || !suite.isCustomerSuite()) return new TasStandIn.Reply(409, "No test suite to import", null);
            ParamList done = new ParamList();
            synchronized (tas.store)
            {
                for (ScriptInfo tc : rootTestCases())
                {
                    // the test case in the global library, its jar where TestCaseManager fetches it
                    tc.setRepository(0);
                    tc.setId(tas.store.repositoryItems.size() + 1);
                    tas.store.repositoryItems.put(RepositoryItemInfo.TYPE_TEST_CASE + ":0:" + tc.getName(), new ScriptsElement().formatScript(tc));
                    byte[] jar = suite.getTclFileData(tc.getName() + ".jar");
                    if (jar != null) Files.write(jarFile(tas, tc.getName()).toPath(), jar);
                    done.add(new NameValue(tc.getName(), "Test Case"));
                }
                for (MasterSessionInfo s : sessions())
                {
                    MasterSessionInfoElement e = new MasterSessionInfoElement();
                    e.setSessionInfo(s);
                    tas.store.repositoryItems.put(RepositoryItemInfo.TYPE_MASTER_SESSION + ":0:" + s.getCommon().getName(), e.formatElement());
                    done.add(new NameValue(s.getCommon().getName(), "Session"));
                }
                for (String dmf : suite.listDmfFiles())
                {
                    tas.store.repositoryItems.put(RepositoryItemInfo.TYPE_DATA_FLOW + ":0:" + dmf, suite.getDmfFile(dmf));
                    done.add(new NameValue(dmf, "DMF"));
                }
            }
            for (String tdf : suite.listTestDataFiles())
            {
                File f = tas.store.file("tdf/" + tdf);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), suite.getTestDataFileData(tdf));
                done.add(new NameValue(tdf, "Test Data File"));
            }
            for (SutInfo sut : includeSuts ? suts() : new ArrayList<SutInfo>())
            {
                tas.store.sutHandler.put(sut, AdminRequests.notifier(tas));
                done.add(new NameValue(sut.getName(), "SUT"));
            }
            return imported(done);
        default:
            return new TasStandIn.Reply(400, "Unknown import operation " + req.getAttribute("op"), null);
        }
    }

    /** The suite's root test cases (Root.xml). */
    private List<ScriptInfo> rootTestCases() throws Exception
    {
        ScriptsElement e = new ScriptsElement();
        String xml = suite.getRootTestCasesXML();
        if (xml == null || !e.parseElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement())) return new ArrayList<ScriptInfo>();
        return e.getScriptInfos();
    }

    /** Where the TAS keeps a test case's jar (TestCaseManager downloads repo/type3/uid-3/<name>.jar). */
    static File jarFile(TasStandIn tas, String name) throws Exception
    {
        File f = tas.store.file("repo/type3/uid-3/" + name + ".jar");
        f.getParentFile().mkdirs();
        return f;
    }

    private static TasStandIn.Reply exportSuite(TasStandIn tas, String body) throws Exception
    {
        ExportTestSuiteReqMessage req = new ExportTestSuiteReqMessage();
        if (!req.parseMessage(body)) return new TasStandIn.Reply(400, "Bad export request: " + req.getErrorMessage(), null);
        String path = "export/" + req.getSuiteName() + "." + req.getSuiteVersion() + ".ste";
        File ste = tas.store.file(path);
        if (ste == null) return new TasStandIn.Reply(400, "Invalid suite name " + req.getSuiteName(), null);
        ste.getParentFile().mkdirs();
        TestSuiteWriter w = new TestSuiteWriter(ste.getPath());
        try
        {
            w.setCustomerSuite(!req.getIsSSE());
            w.setSuiteName(req.getSuiteName());
            w.setSuiteVersion(req.getSuiteVersion());
            ScriptsElement scripts = new ScriptsElement();
            scripts.setScriptInfos(req.getRootTCs());
            w.setRootTestCasesXML(scripts.formatElement());
            scripts.setScriptInfos(req.getDerivedTCs());
            w.setDerivedTestCasesXML(scripts.formatElement());
            StringBuilder sessions = new StringBuilder("<" + MasterSessionInfoElement.E_SESSIONS + ">");
            for (Object o : req.getSessions())
            {
                RepositoryItemInfo s = ((MasterSessionInfo) o).getCommon();
                MasterSessionInfoElement given = new MasterSessionInfoElement();
                given.setSessionInfo((MasterSessionInfo) o);
                // A TAC report exports the sessions it sends, not kept ones.
                sessions.append(req.getSuiteName().startsWith(ExportTestSuiteReqMessage.TAC_REPORT) ? given.formatElement()
                    : kept(tas, RepositoryItemInfo.TYPE_MASTER_SESSION, new IdNamePair(s.getUid(), s.getName())));
            }
            w.setSessionsXML(sessions.append("</" + MasterSessionInfoElement.E_SESSIONS + ">").toString());
            for (IdNamePair p : req.getDMFs()) w.addDmfFile(p.getName(), kept(tas, RepositoryItemInfo.TYPE_DATA_FLOW, p));
            for (IdNamePair p : req.getDataProfiles()) w.addDataProfileFile(p.getName(), kept(tas, RepositoryItemInfo.TYPE_DATA_PROFILE, p));
            for (IdNamePair p : req.getTcSequencers()) w.addTcSequencerFile(p.getName(), kept(tas, RepositoryItemInfo.TYPE_TC_SEQUENCE, p));
            for (IdNamePair p : req.getSipFlows()) w.addSipFlowFile(p.getName(), kept(tas, RepositoryItemInfo.TYPE_SIPFLOW, p));
            for (IdNamePair p : req.getTcTemplates()) w.addTcTemplateFile(p.getName(), kept(tas, RepositoryItemInfo.TYPE_TC_TEMPLATE, p));
            StringBuilder mes = new StringBuilder("<mes>");
            for (IdNamePair p : req.getMsgEditors()) mes.append(kept(tas, RepositoryItemInfo.TYPE_MSG_EDITOR, p));
            w.setMEsXML(mes.append("</mes>").toString());
            for (IdNamePair p : req.getTestDataFiles())
            {
                File tdf = p.getId() == 0 ? tas.store.file("tdf/" + p.getName()) : null;
                if (tdf == null || !tdf.isFile()) throw new NoSuchElementException("No test data file " + p.getName());
                try (java.io.InputStream in = new java.io.FileInputStream(tdf))
                {
                    w.addTestDataFile(p.getName(), in);
                }
            }
            w.setVsaTemplatesXML(new VsaElement().formatList(req.getVsaTemplates()));
            w.setVsaVendorsXML(new IdNamePairElement().formatList(req.getVsaVendors()));
            w.setSutsXML(new SutInformationElement().formatList(req.getSuts()));
        }
        catch (NoSuchElementException e)
        {
            w.complete();
            ste.delete();
            return new TasStandIn.Reply(404, e.getMessage(), null);
        }
        w.complete();
        return new TasStandIn.Reply(200, path, null);
    }

    /** The XML the stand-in keeps for the item of that type, library (id) and name. */
    private static String kept(TasStandIn tas, int type, IdNamePair item)
    {
        synchronized (tas.store)
        {
            String xml = tas.store.repositoryItems.get(RepositoryRequests.key(type, String.valueOf(item.getId()), item.getName()));
            if (xml == null) throw new NoSuchElementException("No " + RepositoryItemInfo.TYPE_STRINGS[type] + " " + item.getName());
            return xml;
        }
    }

    private static TasStandIn.Reply testDataFiles(TasStandIn tas, String body) throws Exception
    {
        AdminMessageRequest req = new AdminMessageRequest();
        if (!req.parseMessage(body)) return new TasStandIn.Reply(400, "Bad test data file query", null);
        Vector<RepositoryItemInfo> items = new Vector<RepositoryItemInfo>();
        File[] files = req.getId() == 0 ? tas.store.file("tdf").listFiles() : null;
        for (File f : files == null ? new File[0] : files)
        {
            if (f.isFile() && f.getName().contains(req.getFileName() == null ? "" : req.getFileName()))
                items.add(new RepositoryItemInfo(0, RepositoryItemInfo.TYPE_TDF, (int) f.length(), f.getName(), ""));
        }
        QueryRepositoryRspMessage rsp = new QueryRepositoryRspMessage();
        rsp.setItems(items);
        return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
    }

    private static TasStandIn.Reply deleteTestDataFile(TasStandIn tas, String body) throws Exception
    {
        AdminMessageRequest req = new AdminMessageRequest();
        if (!req.parseMessage(body) || req.getFileName() == null) return new TasStandIn.Reply(400, "Bad test data file delete", null);
        File f = req.getId() == 0 ? tas.store.file("tdf/" + req.getFileName()) : null;
        if (f == null || !f.isFile() || !f.delete()) return new TasStandIn.Reply(404, "No test data file " + req.getFileName(), null);
        return new TasStandIn.Reply(200, "OK", null);
    }

    private List<MasterSessionInfo> sessions()
    {
        List<MasterSessionInfo> list = new ArrayList<MasterSessionInfo>();
        OpenRepositoryItemRspMessage msg = new OpenRepositoryItemRspMessage();
        String xml = suite.getSessionTestCasesXML();
        if (xml != null && msg.parseMessage("<open_repository_item_rsp>" + xml + "</open_repository_item_rsp>"))
        {
            MasterSessionInfoElement.ParseSessions(msg.getEnclosedItem(), list);
        }
        return list;
    }

    /** The SUTs of the unpacked suite (SUTs.xml, none when it has no such file). */
    private List<SutInfo> suts() throws Exception
    {
        List<SutInfo> list = new ArrayList<SutInfo>();
        String xml = suite.getSutsXML();
        if (xml != null && !xml.trim().isEmpty())
            new SutInformationElement().parseList(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement(), list);
        return list;
    }

    private static String action(TasStandIn tas, int type, String name)
    {
        synchronized (tas.store)
        {
            return tas.store.repositoryItems.containsKey(type + ":0:" + name) ? "Replace" : "New";
        }
    }

    private static String status(TasStandIn tas) throws java.io.IOException
    {
        StatusElement status = new StatusElement();
        int id = 1;
        synchronized (tas.store)
        {
            for (String name : tas.store.testServers.keySet())
            {
                TsStatusInfo ts = new TsStatusInfo();
                ts.setId(id);
                ts.setName(name);
                ts.setStatus("NOT_READY");
                status.getTsStatusInfo().put(id++, ts);
            }
        }
        for (TsInfo record : tas.store.tsRecords)
        {
            TsStatusInfo ts = new TsStatusInfo();
            ts.setId(record.getId());
            ts.setName(record.getName());
            ts.setStatus(record.getStatus());
            status.getTsStatusInfo().put(record.getId(), ts);
        }
        id = 1;
        for (TasStandIn.Session s : tas.getSessions())
        {
            if (s.user != null) status.getUserStatusInfo().put(id, new UserStatusInfo(id++, s.socket.getInetAddress().getHostAddress(), s.user, UserStatusInfo.CLIENT_LOGGED_ON));
        }
        Runtime rt = Runtime.getRuntime();
        status.setTasMemoryStatusInfo(new MemoryStatusInfo(MemoryStatusInfo.TAS_MEMORY, (int) (rt.totalMemory() >> 20), (int) ((rt.totalMemory() - rt.freeMemory()) >> 20)));
        File disk = tas.store.file("");
        status.setDiskMemoryStatusInfo(new MemoryStatusInfo(MemoryStatusInfo.TAS_DISK, (int) (disk.getTotalSpace() >> 20), (int) ((disk.getTotalSpace() - disk.getUsableSpace()) >> 20)));
        status.setLicenseServerInfo(new LicenseServerStatusInfo("Not Licensed", 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        return status.formatElement();
    }

    private synchronized TasStandIn.Reply schedule()
    {
        ScheduleElement element = new ScheduleElement();
        element.setScheduleArray(reservations);
        return new TasStandIn.Reply(200, "OK", element.formatElement());
    }

    private synchronized TasStandIn.Reply reserve(String user, String body)
    {
        ModifyScheduleReqMessage req = new ModifyScheduleReqMessage();
        if (!req.parseMessage(body)) return new TasStandIn.Reply(400, req.getErrorMessage(), null);
        for (Object o : req.getScheduleArray())
        {
            ReservationInfo res = (ReservationInfo) o;
            if (!res.getUserId().equals(user)) return new TasStandIn.Reply(403, "A reservation of another user", null);
            for (ReservationInfo other : reservations)
            {
                if (res.getDuration() > 0 && !other.getUserId().equals(user) && (res.getDedicated() || other.getDedicated()) && res.reservationOverlap(other))
                    return new TasStandIn.Reply(409, res.getDeviceName() + " is reserved by " + other.getUserId() + " at that time", null);
            }
        }
        for (Object o : req.getScheduleArray()) ((ReservationInfo) o).updateSchedule(reservations);
        return new TasStandIn.Reply(200, "OK", null);
    }
}
