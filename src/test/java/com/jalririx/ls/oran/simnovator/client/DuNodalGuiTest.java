package com.jalririx.ls.oran.simnovator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalririx.ls.oran.simnovator.info.Cell;
import com.jalririx.ls.oran.simnovator.info.StatsGlobal;
import com.jalririx.ls.oran.simnovator.info.StatsGlobalCell;
import com.jalririx.ls.oran.simnovator.info.StatsGlobalResponse;
import com.jalririx.ls.oran.simnovator.info.StatsGlobalThroughput;
import com.jalririx.ls.oran.simnovator.info.Subscriber;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;
import com.minobex.sp.product.coast.comm.xml.a.b.s;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.TestSimnovatorConfig;

import java.util.Locale;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.junit.Test;

/** Editing a DU nodal test's configuration through the GUI's tabs (cell, subscriber, user plane, power cycle, mobility, settings). */
public class DuNodalGuiTest
{
    private static String edit(TestSimnovatorConfig shown, TestSimnovatorConfig into)
    {
        DuNodalGui gui = new DuNodalGui(shown.cellConfigData, shown.subsConfigData, shown.userPlaneConfigData, shown.powerCycleConfigData,
                shown.mobilityConfigData, shown.logProfile, shown.settingsData, 1, "UESim");
        return gui.validate(into.cellConfigData, into.subsConfigData, into.userPlaneConfigData, into.powerCycleConfigData,
                into.mobilityConfigData, into.logProfile, into.settingsData);
    }

    @Test
    public void tabsCarryTheConfigurationAndRejectABadValue()
    {
        TestSimnovatorConfig shown = new TestSimnovatorConfig();
        shown.powerCycleConfigData.powerCycleConfig.testActivity = "Capacity";
        shown.cellConfigData.cellConfig.cells.get(0).band = "n41";
        shown.subsConfigData.subsConfig.subs.get(0).ueCount = 3L;
        SystemInfoMessage loginReply = new SystemInfoMessage(); // licences as the TAS's login reply carries them
        AppContext.setSystemInfo(loginReply);
        s.a(AppContext.getLicense());
        assertEquals("cellConfig.master.ru must be true, not licensed for UE SIM", edit(shown, new TestSimnovatorConfig()));
        loginReply.setProperty("a_du_nodal", "ON");
        loginReply.setProperty("a_du_nodal_ue_sim", "ON");
        TestSimnovatorConfig into = new TestSimnovatorConfig();
        assertNull(edit(shown, into));
        assertEquals("n41", into.cellConfigData.cellConfig.cells.get(0).band);
        assertEquals(Long.valueOf(3), into.subsConfigData.subsConfig.subs.get(0).ueCount);

        shown.cellConfigData.cellConfig.cells.get(0).txGain.set(0, 500L); // out of range
        String err = edit(shown, new TestSimnovatorConfig());
        assertNotNull(err);
        assertTrue(err, err.contains("txGain") || err.contains("Gain"));
        loginReply.setProperty("a_du_nodal", "OFF");
    }

    private static SystemInfoMessage licensed()
    {
        SystemInfoMessage loginReply = new SystemInfoMessage();
        AppContext.setSystemInfo(loginReply);
        s.a(AppContext.getLicense());
        loginReply.setProperty("a_du_nodal", "ON");
        loginReply.setProperty("a_du_nodal_ue_sim", "ON");
        return loginReply;
    }

    @Test
    public void fewerCellsAndThePdcchOptionAreSaved()
    {
        SystemInfoMessage loginReply = licensed();
        TestSimnovatorConfig shown = new TestSimnovatorConfig();
        shown.powerCycleConfigData.powerCycleConfig.testActivity = "Capacity";
        TestSimnovatorConfig into = new TestSimnovatorConfig();
        for (int i = 0; i < 3; i++)
        {
            into.cellConfigData.cellConfig.cells.add(new Cell()); // four cells saved before, one shown now
        }
        assertNull(edit(shown, into));
        assertEquals(1, into.cellConfigData.cellConfig.cells.size());
        assertTrue(into.cellConfigData.cellConfig.master.pdcchDecodeOpt); // loaded enabled, saved enabled
        loginReply.setProperty("a_du_nodal", "OFF");
    }

    @Test
    public void throughputIsChartedWhereTheDecimalSeparatorIsAComma()
    {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try
        {
            StatsGlobalCell cell = new StatsGlobalCell();
            cell.throughput = new StatsGlobalThroughput();
            cell.throughput.dl_bitrate = 12345678L;
            StatsGlobal sample = new StatsGlobal();
            sample.timeStamp = 1000L;
            sample.cells.put("1", cell);
            StatsGlobalResponse response = new StatsGlobalResponse();
            response.stats.add(sample);
            new StatsThroughputPanel().statsUpdate(response, 1); // 12.3 Mbps
            JFreeChart given = ChartFactory.createTimeSeriesChart("Cell 1", "Time", "Mbps", null);
            StatsThroughputPanel onGiven = new StatsThroughputPanel(given);
            onGiven.statsUpdate(response, 1);
            assertEquals(12.3, given.getXYPlot().getDataset().getYValue(0, 0), 0.0); // charted on the given chart
            onGiven.reset();
            new OruThroughputPanel(ChartFactory.createTimeSeriesChart("RU", "Time", "Mbps", null)).reset();
        }
        finally
        {
            Locale.setDefault(before);
        }
    }

    @Test
    public void slicesAreSavedWhenSlicingIsTurnedOnAgain()
    {
        SystemInfoMessage loginReply = licensed();
        TestSimnovatorConfig shown = new TestSimnovatorConfig();
        shown.powerCycleConfigData.powerCycleConfig.testActivity = "Capacity";
        TestSimnovatorConfig into = new TestSimnovatorConfig();
        assertNull(edit(shown, into)); // slicing off
        shown.subsConfigData.subsConfig.subs.get(0).networkSlicing = Subscriber.ON_OFF[1].value;
        assertNull(edit(shown, into));
        assertEquals(1, into.subsConfigData.subsConfig.subs.get(0).nssaiObject.size());
        loginReply.setProperty("a_du_nodal", "OFF");
    }
}
