package com.minobex.sp.product.coast.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.ServerNotification;
import com.minobex.sp.product.coast.comm.xml.system.ChangeNotificationElement;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tasstub.TasStandIn;

/** Test server administration through TsCommandSender, logged in to the TAS stand-in. */
public class TsCommandSenderTest
{
    private static TasStandIn tas;
    private static final List<String> changes = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void login() throws Exception
    {
        tas = AdminStandIn.start((ServerNotification n) -> {
            ChangeNotificationElement chg = new ChangeNotificationElement();
            if (n.getType() == 1 && chg.parseElement(n.getContent()))
                changes.add(chg.getAction() + " " + chg.getId() + " " + chg.getName());
        });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        tas.stop();
    }

    @Test
    public void addRetrieveRenameDeleteAndRefuseAnEmptyName() throws Exception
    {
        TsCommandSender sender = new TsCommandSender();
        assertEquals(200, sender.createAddRequest("ts1", "127.0.0.2", null).getStatusCode());
        assertEquals(200, sender.createAddRequest("ts2", "127.0.0.3", null).getStatusCode());
        assertEquals(400, sender.createAddRequest("", "127.0.0.4", null).getStatusCode());
        TsInfo[] got = new TsInfo[1];
        assertEquals(200, sender.requestTsInfo(new IdNamePair(2, ""), false, null, got).getStatusCode());
        assertEquals("ts2", got[0].getName());
        assertEquals("127.0.0.3", got[0].getIp());
        assertEquals(200, TsCommandSender.awaitResponse(sender.createRenameRequest(2, "ts2b", null)).getStatusCode());
        assertEquals(200, sender.deleteTs(new IdNamePair(1, "ts1"), null).getStatusCode());
        assertEquals(404, sender.deleteTs(new IdNamePair(1, "ts1"), null).getStatusCode());
        for (int i = 0; i < 50 && changes.size() < 4; i++) Thread.sleep(100);
        assertEquals(List.of("add 1 ts1", "add 2 ts2", "rename 2 ts2b", "delete 1 ts1"), changes);
        assertTrue(sender.startUeScan(2, null).getStatusCode() == 503);
    }
}
