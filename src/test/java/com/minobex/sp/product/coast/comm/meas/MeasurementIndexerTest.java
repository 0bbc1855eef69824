package com.minobex.sp.product.coast.comm.meas;

import static org.junit.Assert.*;

import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ReportInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;
import com.minobex.sp.product.coast.server.apps.runscr.EcsLicenseManager;
import com.minobex.sp.product.coast.testcase.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/** Values set on the TAS indexer reach the client indexer and come out formatted. */
public class MeasurementIndexerTest
{
    static MasterSessionInfo session(String polqa)
    {
        ScriptInfo tc = new ScriptInfo(1, "tc", "tc.tcl", "");
        Vector<ScriptMeasurement> ms = new Vector<>();
        ms.add(new ScriptMeasurement(1, "Bytes", "Traffic", "int", "bytes", false, null));
        ms.add(new ScriptMeasurement(2, "Delay", "Traffic", "time_us", "delay", false, null));
        ms.add(new ScriptMeasurement(3, "MOS", "Voice", "float", "M1RtpV0MosLqo", false, null));
        tc.setMeasurements(ms);
        tc.getP2Parameters().put("PolqaEn", polqa);
        ScenarioInfo ts = new ScenarioInfo();
        ts.getTestCases().add(tc);
        MasterSessionInfo msi = new MasterSessionInfo();
        msi.getSessions().add(ts);
        return msi;
    }

    static Map<String, String> shownOnClient(TASMeasurementIndexer tas, MasterSessionInfo msi)
    {
        ReportInfoElement rie = new ReportInfoElement();
        rie.setItems(tas.getChangedMeasurements());
        ClientMeasurementIndexer client = new ClientMeasurementIndexer(msi, new String[0], new ArrayList<>(), null);
        client.processReportInfoElement(rie);
        Map<String, String> shown = new HashMap<>();
        for (Object o : client.getMeasurements(0, false))
        {
            MTableEntryValue v = (MTableEntryValue) o;
            shown.put(v.getName(), v.getValue(-1));
        }
        return shown;
    }

    @Test
    public void tasValuesReachTheClientFormatted()
    {
        MasterSessionInfo msi = session(DataUtil.FALSE);
        TASMeasurementIndexer tas = new TASMeasurementIndexer(msi, new String[0], new ArrayList<>(), 10, null);
        assertNull(tas.setMeasurementValue(0, 0, -1, "bytes", "", "1500"));
        assertNull(tas.setMeasurementValue(0, 0, -1, "delay", "", "2500"));
        assertNull(tas.setMeasurementValue(0, 0, -1, "M1RtpV0MosLqo", "", "4.25"));
        assertEquals("", tas.setMeasurementValue(0, 0, -1, "unknown", "", "1"));
        Map<String, String> shown = shownOnClient(tas, msi);
        assertEquals("1500", shown.get("Bytes"));
        assertEquals("4.25", shown.get("MOS"));
        assertEquals("2.5 ms", shown.get("Delay"));
    }

    @Test
    public void polqaValuesNeedEcsLicenceTime()
    {
        MasterSessionInfo msi = session(DataUtil.TRUE);
        TASMeasurementIndexer tas = new TASMeasurementIndexer(msi, new String[0], new ArrayList<>(), 10, null);
        assertNull(tas.setMeasurementValue(0, 0, -1, "M1RtpV0MosLqo", "", "4.25"));
        assertEquals("0", shownOnClient(tas, msi).get("MOS"));

        ((EcsLicenseManager) EcsLicenseManager.PolqaInstance()).setRemainingEcs(5);
        msi.getSessions().get(0).getTestCases().get(0).getMeasurements().add(new ScriptMeasurement(4, "ECS", "Voice", "float", "M1RtpV0ceEcs", false, null));
        tas = new TASMeasurementIndexer(msi, new String[0], new ArrayList<>(), 10, null);
        assertNull(tas.setMeasurementValue(0, 0, -1, "M1RtpV0MosLqo", "", "4.25"));
        assertEquals("4.25", shownOnClient(tas, msi).get("MOS"));
        assertNull(tas.setMeasurementValue(0, 0, -1, "M1RtpV0ceEcs", "", "6"));
        assertNull(tas.setMeasurementValue(0, 0, -1, "M1RtpV0MosLqo", "", "4.25"));
        assertEquals("0", shownOnClient(tas, msi).get("MOS"));
    }

    @Test
    public void movingTheCacheForwardRefreshesTheNewIntervals()
    {
        ClientMeasurementIndexer client = new ClientMeasurementIndexer(session(DataUtil.FALSE), new String[0], new ArrayList<>(), null);
        client.intervalInfo.initIntervals(13);
        client.intervalInfo.cachedEndInterval = 10; // 6 cached: 5..10, intervals 11..13 are new
        assertEquals("11,13", client.requestInterval(13));
    }
}
