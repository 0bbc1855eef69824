package com.minobex.sp.product.coast.comm.tsconfig;

import static org.junit.Assert.*;

import org.junit.Test;

public class TsConfigFileTest
{
    static final String CFG = "### TAS \"name=lab_tas\"\n"
        + "version \"24.3\"\n"
        + "mgmtPort \"eth0\" \"10.0.0.5\" \"255.255.255.0\" \"10.0.0.1\" \"ts1\" \"10.0.1.0\" \"8\"\n"
        + "interface \"eth1\" \"192.168.1.2\" \"255.255.255.0\" \"192.168.1.10\" \"4\" \"true\"\n"
        + "tasIpAddr \"10.0.0.1\"\n"
        + "staticRoute \"10.1.0.0\" \"255.255.0.0\" \"10.0.0.1\"\n"
        + "ospf \"true\" \"false\" \"\" \"0.0.0.0\" \"1.1.1.1\"\n";

    @Test
    public void configReadWrittenAndReadBack()
    {
        StringBuilder errors = new StringBuilder();
        TsConfigInfo info = TsConfigFile.FromFile(CFG, errors);
        assertEquals("", errors.toString());
        assertEquals("lab_tas", info.getName());
        assertEquals("10.0.0.5", info.getMgmtPort()[TsConfigInfo.MGMT_IP]);
        assertEquals("192.168.1.2", info.getIfs().get(0)[TsConfigInfo.IF_IP]);
        assertTrue(info.isOspf());

        String text = TsConfigFile.ToFile(info);
        assertTrue(text, text.contains("staticRoute \"10.1.0.0\" \"255.255.0.0\" \"10.0.0.1\""));
        assertTrue(text, text.contains("writtenBy \"TAS v"));
        TsConfigInfo again = TsConfigFile.FromFile(text, errors);
        assertEquals("", errors.toString());
        assertEquals(info, again);
        assertEquals("lab_tas", again.getName());
    }

    @Test
    public void shortRouteIsReportedAndDropped()
    {
        StringBuilder errors = new StringBuilder();
        TsConfigInfo info = TsConfigFile.FromFile("staticRoute \"10.1.0.0\" \"255.255.0.0\"\n", errors);
        assertTrue(errors.toString(), errors.toString().contains("Unable to parse Route"));
        assertTrue(TsConfigFile.ToFile(info).indexOf("staticRoute") < 0);
    }

    /** What the configuration editor shows and hands back: Fireball reservation, details with spaces, hybrid types. */
    @Test
    public void editorFieldsSurviveTheRoundTripAndAChangedReservationIsUnequal()
    {
        StringBuilder errors = new StringBuilder();
        TsConfigInfo info = TsConfigFile.FromFile(CFG + "osDetails \"Ubuntu 22.04 LTS\"\nreserveFireballCores \"true\"\nfireballReservedCores \"2\"\n"
            + "dataCoresPerProcess \"6\"\nsupportsHybridType \"AF_PACKET\"\nsupportsHybridType \"RAW_SOCKET\"\n", errors);
        assertEquals("", errors.toString());
        assertEquals("Ubuntu 22.04 LTS", info.getOsDetails());
        assertEquals(Integer.valueOf(6), info.getDataCoresPerProcess());
        TsConfigInfo again = TsConfigFile.FromFile(TsConfigFile.ToFile(info), errors);
        assertEquals("", errors.toString());
        assertEquals(info, again);
        assertEquals(java.util.List.of("AF_PACKET", "RAW_SOCKET"), again.getHybridTypes());
        assertEquals("Ubuntu 22.04 LTS", again.getOsDetails());
        again.setFireballReservedCores(3);
        assertNotEquals(info, again);
        TsConfigFile.FromFile("fireballReservedCores \"x\"\n", errors);
        assertTrue(errors.toString(), errors.toString().contains("Unable to parse fireballReservedCores"));
    }
}
