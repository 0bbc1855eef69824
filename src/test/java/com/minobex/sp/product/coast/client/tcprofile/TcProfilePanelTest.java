package com.minobex.sp.product.coast.client.tcprofile;

import static org.junit.Assert.assertArrayEquals;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.tcprofile.RtpVideoInfo;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The video profile panel's rates follow the settings it shows, also when it is read-only. */
public class TcProfilePanelTest
{
    @Test
    public void aReadOnlyPanelRatesItsShownSettings() throws Exception
    {
        RtpVideoInfo shown = new RtpVideoInfo();
        shown.direction = RtpVideoInfo.DIRECTION_TX;
        shown.txSize = 500;
        shown.txTdf = new IdNamePair(0, "clip.mp4");
        int[][] rates = new int[1][];
        SwingUtilities.invokeAndWait(() -> {
            TcProfilePanel panel = new TcProfilePanel(null, false);
            panel.loadProfile(shown);
            rates[0] = panel.computeRates(1470);
        });
        assertArrayEquals(new int[] {500 * 1000 / 20, 0}, rates[0]); // Tx only, 500 bytes every 20 ms
    }
}
