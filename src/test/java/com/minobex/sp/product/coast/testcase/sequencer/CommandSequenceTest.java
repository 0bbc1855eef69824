package com.minobex.sp.product.coast.testcase.sequencer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.system.TcCommandSequenceInfo;

import java.util.List;

import org.junit.Test;

/** A test case's command sequence: typed commands read from and written back to Tcl, and the loop rules. */
public class CommandSequenceTest
{
    private static String check(String tcl)
    {
        return new SequencerContext().validate(new SequencerItemTclParser(tcl).parse());
    }

    @Test
    public void commandsKeepTheirValuesThroughTcl()
    {
        List<SequencerItem> items = new SequencerItemTclParser("Delay 5\nLoopStart\nStartDMF 2 300\nLoopEnd 3\nOnDemandCommand {Reset all}\nStopAllTraffic").parse();
        assertEquals(5, ((DelaySItem) items.get(0)).getDelay());
        assertEquals(2, ((TrafficSItem) items.get(2)).getDmfIndex());
        assertEquals(300.0, items.get(2).getActionRate(), 0);
        ((LoopEndSItem) items.get(3)).setLoopCount(4);
        assertEquals("Reset", items.get(4).getActionName());
        assertEquals(SequencerItem.Type.StopAllTraffic, items.get(5).type);
        assertEquals("Delay 5\nLoopStart\nStartDMF 2 300\nLoopEnd 4\nOnDemandCommand {Reset all}\nStopAllTraffic\n", SequencerItem.ToTcl(items));
    }

    @Test
    public void loopsMayNeitherNestNorEndBeforeTheyStartNorStayOpen()
    {
        assertNull(check("LoopStart\nDelay 1\nLoopEnd 2\nLoopStart\nLoopEnd 1"));
        assertEquals("LoopStart[2]: You cannot nest loops", check("LoopStart\nLoopStart\nLoopEnd 1"));
        assertEquals("LoopEnd[2]: Loop ending before a loop start", check("Delay 1\nLoopEnd 1"));
        assertEquals("Loop start without loop end", check("LoopStart\nDelay 1"));
    }

    @Test
    public void semicolonsSplitCommandsOnlyOutsideBracesAndComments()
    {
        List<SequencerItem> items = new SequencerItemTclParser("Delay 1; OnDemandCommand {Reset; all}\n# LoopEnd 2; LoopStart\nStopAllTraffic").parse();
        assertEquals("Delay 1\nOnDemandCommand {Reset; all}\nStopAllTraffic\n", SequencerItem.ToTcl(items));
    }

    @Test
    public void autoStopSurvivesTheSequenceXml()
    {
        TcCommandSequenceInfo info = new TcCommandSequenceInfo();
        info.testCase = "tc1";
        info.sequence = "Delay 1";
        info.autoStop = true;
        TcCommandSequenceInfo back = new TcCommandSequenceInfo();
        assertNull(back.parse(XMLHandler.instance().parse(info.format())));
        assertTrue(back.autoStop);
    }
}
