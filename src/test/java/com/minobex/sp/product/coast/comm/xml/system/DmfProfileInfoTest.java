package com.minobex.sp.product.coast.comm.xml.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.minobex.sp.product.coast.testcase.P_DMF;

import org.junit.Test;

/** A data profile saved as XML and read back keeps each entry's start paused setting. */
public class DmfProfileInfoTest
{
    @Test
    public void startPausedSurvivesFormatAndParse()
    {
        P_DMF.Pair web = new P_DMF.Pair(4, "web");
        P_DMF.AData paused = new P_DMF.AData(web);
        paused.startPaused = 1;
        DmfProfileInfo saved = new DmfProfileInfo(new P_DMF(new P_DMF.Pair[] {web}, new P_DMF.AData[] {paused, new P_DMF.AData(web)}));
        DmfProfileInfo read = new DmfProfileInfo();
        assertNull(read.parse(saved.format()));
        assertEquals("1 0", read.getP_DMF().aData[0].startPaused + " " + read.getP_DMF().aData[1].startPaused);
    }
}
