package com.minobex.sp.product.coast.comm.xml.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorInfo;

import org.junit.Test;

/** The product information the client fills its cache from at login carries the SUT pools and Simnovators. */
public class CoastInfoRspMessageTest
{
    @Test
    public void poolsAndSimnovatorsSurviveTheReply()
    {
        CoastInfoRspMessage rsp = new CoastInfoRspMessage();
        SutPoolInfo pool = new SutPoolInfo(4, "lab", 0, "eNB");
        pool.getSuts().add(new IdNamePair(7, "enb1"));
        rsp.addSutPool(pool);
        SimnovatorInfo sim = new SimnovatorInfo();
        sim.setName("sim1");
        sim.setAddress("10.1.1.1");
        rsp.addSimnovator(sim);
        rsp.addTs(1, "ts1");

        CoastInfoRspMessage read = new CoastInfoRspMessage();
        assertTrue(read.parseMessage(rsp.formatMessage(true)));
        assertEquals("lab", read.getSutPools().get(0).getName());
        assertEquals("enb1", read.getSutPools().get(0).getSuts().get(0).getName());
        assertEquals("10.1.1.1", read.getSimnovators().get(0).getAddress());
        assertEquals(1, read.getTsList().size());
    }

    @Test
    public void theServerReadsOnlyTheInformationAskedFor()
    {
        CoastInfoReqMessage req = new CoastInfoReqMessage();
        req.setSendTS(false);

        CoastInfoReqMessage read = new CoastInfoReqMessage();
        assertTrue(read.parseMessage(req.formatMessage(true)));
        assertTrue(read.getSendSUT());
        assertFalse(read.getSendTS());
    }
}
