package com.minobex.sp.product.coast.client;

import static org.junit.Assert.assertEquals;

import com.minobex.sp.client.framework.ClientListenerHub;
import com.minobex.sp.client.framework.ClientSession;
import com.minobex.sp.comm.xml.system.ServerNotification;
import com.minobex.sp.product.coast.comm.xml.system.SimInfo;
import com.minobex.sp.product.coast.comm.xml.system.SimInformationElement;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Changes the TAS pushes reach the cache and the open window through ConfigChangeDispatcher (registered at login). */
public class ConfigChangeDispatcherTest
{
    private static void push(int type, SimInfo sim) throws Exception
    {
        SimInformationElement e = new SimInformationElement();
        e.setSimInfo(sim);
        ServerNotification n = new ServerNotification();
        n.parse("<notification type=\"" + type + "\" name=\"" + sim.getName() + "\">" + e.formatElement().trim() + "</notification>");
        ClientListenerHub.getInstance().processNotificationMessage(n);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void pushedSimChangesReachTheCacheAndTheOpenWindow() throws Exception
    {
        new ClientSession(false, false, "127.0.0.1", 8080L, null);
        ConfigInfoCache cache = new ConfigInfoCache();
        ConfigChangeDispatcher.getInstance();
        SimAdminFrame frame = (SimAdminFrame) new SimArrayAdminInit().createMenuFrameInstance();
        JList<?> list = (JList<?>) ((javax.swing.JScrollPane) frame.getContentPane().getComponent(0)).getViewport().getView();
        SimInfo sim = new SimInfo();
        sim.setId(3);
        sim.setName("array1");
        push(15, sim);
        assertEquals(1, cache.getSimCount().intValue());
        assertEquals(1, list.getModel().getSize());
        push(17, sim);
        assertEquals(0, cache.getSimCount().intValue());
        assertEquals(0, list.getModel().getSize());
        frame.dispose();
    }
}
