package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalririx.ls.oran.simnovator.info.StatsLogsResponse;
import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;
import com.jalririx.ls.oran.simnovator.info.UserPlane;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.comm.xml.system.LoginRequest;
import com.minobex.sp.comm.xml.system.Request;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.client.KpiComm;
import com.minobex.sp.product.coast.comm.xml.a.b.s;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tasstub.OranRequests;
import tasstub.TasStandIn;

/** The O-RAN jobs against the TAS stand-in, logged in as the client logs in; DU nodal starts unlicensed. */
public class OranJobsTest
{
    private static TasStandIn tas;
    private static ServerConnection sc;
    private static SystemInfoMessage loginReply;

    @BeforeClass
    public static void login() throws Exception
    {
        int port = 8080; // the client's plain connection always goes to 8080
        tas = new TasStandIn(port, Files.createTempDirectory("tas").toFile());
        for (int tries = 0; ; tries++)
        {
            try
            {
                tas.start();
                break;
            }
            catch (java.net.BindException busy) // another run's TAS on the machine
            {
                if (tries == 120)
                {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
        sc = new ServerConnection("127.0.0.1", port, false);
        sc.start();
        LoginRequest lr = new LoginRequest();
        lr.setIncludeSystemInfo(true);
        ServerResponse r = sc.sendLoginRequest(0, 1, null, lr.toXml(true), 30000L, "sms", "sms123", "Client=GUI test");
        assertEquals(200, r.getCode());
        loginReply = new SystemInfoMessage();
        assertTrue(loginReply.parseMessage(r.getBody()));
        AppContext.setSystemInfo(loginReply);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        OranRequests.licensed = false;
        sc.close();
        tas.stop();
    }

    /** The TAS's licence values as the login reply carries them, with the DU nodal ones the test sets. */
    private static void license(boolean on)
    {
        for (String k : new String[] {"a_du_nodal", "a_du_nodal_ue_sim", "a_du_nodal_vertex"})
        {
            loginReply.setProperty(k, on ? "ON" : "OFF");
        }
        loginReply.setProperty("a_du_nodal_max_sims", on ? "2" : null);
        s.a(AppContext.getLicense());
        OranRequests.licensed = on;
    }

    private static ServerResponse product(int id, Request req)
    {
        return sc.send(0, id, "PRODUCT", req.toXml(true), 15000);
    }

    private static SimnovatorInfo addSimnovator(String name)
    {
        SimnovatorInfo sim = new SimnovatorInfo();
        sim.setName(name);
        sim.setType("UESim");
        sim.setAddress("127.0.0.2");
        sim.setPort(9000);
        AddSimnovatorRequest add = new AddSimnovatorRequest();
        add.setSimnovator(sim);
        ServerResponse r = product(79, add);
        assertEquals(r.getMessage(), 200, r.getCode());
        SimnovatorParser p = new SimnovatorParser();
        p.setInfo(new SimnovatorInfo());
        assertTrue(p.parse(xml(r.getBody())));
        return p.getInfo();
    }

    private static org.w3c.dom.Element xml(String s)
    {
        try
        {
            return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(s.getBytes("UTF-8"))).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    @Test
    public void gatesStayClosedUntilTheLicenceSaysOn()
    {
        license(false);
        assertFalse(s.c() || s.d() || s.f() || s.b());
        assertEquals(0, SystemCapabilities.getMaxSimnovators());
        AddSimnovatorRequest add = new AddSimnovatorRequest();
        add.setSimnovator(new SimnovatorInfo());
        assertEquals(403, product(79, add).getCode());
        // a flag without the DU nodal licence itself grants nothing
        loginReply.setProperty("a_du_nodal_ru_sim", "ON");
        assertFalse(SystemCapabilities.hasRuSim());
        license(true);
        assertTrue(s.c() && s.f() && s.b() && s.d());
        assertEquals(2, SystemCapabilities.getMaxSimnovators());
        license(false);
    }

    @Test
    public void administerSimnovators() throws Exception
    {
        license(true);
        java.util.concurrent.BlockingQueue<com.minobex.sp.comm.xml.system.ServerNotification> pushed = new java.util.concurrent.LinkedBlockingQueue<>();
        sc.setNotificationListener(pushed::add);
        SimnovatorInfo sim = addSimnovator("sim-a");
        com.minobex.sp.comm.xml.system.ServerNotification added = pushed.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(19, added.getType()); // as ConfigChangeDispatcher reads it
        SimnovatorParser p = new SimnovatorParser();
        p.setInfo(new SimnovatorInfo());
        assertTrue(p.parse(added.getContent()));
        assertEquals(sim, p.getInfo());
        AddSimnovatorRequest again = new AddSimnovatorRequest();
        again.setSimnovator(sim);
        assertEquals(409, product(79, again).getCode());
        RequestBuilder test = new RequestBuilder();
        test.setId(sim.getId());
        assertEquals(400, product(82, test).getCode()); // no licence assigned yet
        sim.setLicenseId("LIC-1");
        ModifySimnovatorRequest mod = new ModifySimnovatorRequest();
        mod.setSimnovator(sim);
        assertEquals(200, product(80, mod).getCode());
        assertEquals(200, product(82, test).getCode());
        DeleteSimnovatorRequest del = new DeleteSimnovatorRequest();
        del.setSimnovator(sim);
        assertEquals(200, product(81, del).getCode());
        assertEquals(404, product(81, del).getCode());
        license(false);
    }

    @Test
    public void administerVertices()
    {
        license(true);
        VertexInfo v = new VertexInfo();
        v.setName("vertex-a");
        v.setAddress("127.0.0.3");
        v.setPort(8443);
        AddVertexRequest add = new AddVertexRequest();
        add.setVertex(v);
        ServerResponse r = product(84, add);
        assertEquals(200, r.getCode());
        VertexParser p = new VertexParser();
        p.setInfo(new VertexInfo());
        assertTrue(p.parse(xml(r.getBody())));
        RequestBuilder test = new RequestBuilder();
        test.setId(p.getInfo().getId());
        assertEquals(200, product(87, test).getCode());
        test.setId(p.getInfo().getId() + 1000);
        assertEquals(404, product(87, test).getCode());
        DeleteVertexRequest del = new DeleteVertexRequest();
        del.setVertex(p.getInfo());
        assertEquals(200, product(86, del).getCode());
        assertFalse(VertexInfo.isValidAddress("vertex a"));
        license(false);
    }

    @Test
    public void configurationSavedAndLoadedAsJson() throws Exception
    {
        TestSessionConfig session = new TestSessionConfig(true);
        TestSimnovatorConfig c = session.simnovators.get(0);
        c.simnovatorId = 7;
        c.cellConfigData.cellConfig.cells.get(0).band = "n41";
        c.powerCycleConfigData.powerCycleConfig.testActivity = "Capacity";
        File f = File.createTempFile("dunodal", ".json");
        Files.writeString(f.toPath(), session.toJson());
        TestSessionConfig loaded = new TestSessionConfig(false);
        loaded.fromJson(Files.readString(f.toPath()));
        TestSimnovatorConfig l = loaded.simnovators.get(0);
        assertEquals(7, l.simnovatorId);
        assertEquals(c.cellConfigData.cellConfig, l.cellConfigData.cellConfig);
        assertEquals("Capacity", l.powerCycleConfigData.powerCycleConfig.testActivity);
        assertEquals(session.toJson(), loaded.toJson());
        assertFalse(new DuNodalRequest().parse("<du_nodal_test run_id=\"x\"/>"));
    }

    @Test
    public void aMobilityDurationIsCheckedAndAPingIntervalCounts()
    {
        license(true);
        TestSimnovatorConfig c = new TestSessionConfig(true).simnovators.get(0);
        c.simnovatorId = 7;
        c.powerCycleConfigData.powerCycleConfig.testActivity = "Capacity";
        assertNull(c.validate());
        c.mobilityConfigData.mobilityConfig.profiles.get(0).duration = -1L;
        assertEquals("mobilityConfig.profiles(0)." + Strings.GTEandLTE("duration", "0", "2147483647"), c.validate());
        c.mobilityConfigData.mobilityConfig.profiles.get(0).duration = null; // as a profile saved with no duration loads
        assertEquals("mobilityConfig.profiles(0)." + Strings.GTEandLTE("duration", "0", "2147483647"), c.validate());

        UserPlane ping = c.userPlaneConfigData.userPlaneConfig.profiles.get(0);
        ping.dataType = UserPlane.TYPE_PING.value;
        UserPlane edited = new UserPlane(ping);
        edited.interval = ping.interval + 4;
        assertFalse(ping.equals(edited));
        license(false);
    }

    @Test
    public void aDataProfileLoadedWithoutABitrateIsRefused()
    {
        license(true);
        TestSessionConfig session = new TestSessionConfig(true);
        session.simnovators.get(0).simnovatorId = 7;
        session.simnovators.get(0).powerCycleConfigData.powerCycleConfig.testActivity = "Capacity";
        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(session.toJson()).getAsJsonObject();
        json.getAsJsonArray("simnovators").get(0).getAsJsonObject().getAsJsonObject("userPlaneConfig")
                .getAsJsonArray("profiles").get(0).getAsJsonObject().add("bitrate", com.google.gson.JsonNull.INSTANCE); // an iperf profile with a null bitrate
        TestSessionConfig loaded = new TestSessionConfig(false);
        loaded.fromJson(json.toString());
        assertEquals("userPlaneConfig.profiles(0).bitrate must be set", loaded.simnovators.get(0).validate());
        license(false);
    }

    @Test
    public void runSeeStatisticsAndLogsStop()
    {
        license(true);
        TestSessionConfig session = new TestSessionConfig(true);
        session.simnovators.get(0).simnovatorId = 999;
        session.simnovators.get(0).powerCycleConfigData.powerCycleConfig.testActivity = "Capacity";
        RunMessage run = new RunMessage();
        run.setSession(session);
        ServerResponse r = sc.send(1, 25, "runscr", run.toXml(true), 30000);
        assertEquals(400, r.getCode()); // no such Simnovator
        session.simnovators.get(0).simnovatorId = addSimnovator("sim-run").getId();
        r = sc.send(1, 25, "runscr", run.toXml(true), 30000);
        assertEquals(r.getMessage(), 200, r.getCode());
        StartResponse started = new StartResponse();
        assertTrue(started.parse(r.getBody()));
        KpiComm kpi = new KpiComm();
        StatsUeResponse ues = new StatsUeResponse();
        assertEquals(200, kpi.queryUeStats(started.getRunId(), 0, 1, 0, 5, ues).getCode());
        assertEquals(1, ues.stats.size());
        assertTrue(ues.stats.get(0).ue_list.containsKey("1"));
        StatsLogsResponse logs = new StatsLogsResponse();
        kpi.queryLogs(started.getRunId(), 0, 0, 10, logs);
        assertTrue(logs.previousLogs.get(0).Message.contains("RUNNING"));
        ControlRequest stop = new ControlRequest();
        stop.setRunId(started.getRunId());
        stop.setRequestType(1);
        r = sc.send(0, 26, "runscr", stop.toXml(true), 10000);
        assertTrue(r.getBody().contains("state=\"COMPLETE\""));
        assertFalse(StateCodes.isRunning("COMPLETE"));
        stop.setRunId(started.getRunId() + 1000);
        assertEquals(404, sc.send(0, 26, "runscr", stop.toXml(true), 10000).getCode());
        license(false);
    }
}
