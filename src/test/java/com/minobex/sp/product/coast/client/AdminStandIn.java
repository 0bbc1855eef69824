package com.minobex.sp.product.coast.client;

import static org.junit.Assert.assertEquals;

import com.minobex.sp.client.framework.NotificationMessageInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.comm.xml.system.LoginRequest;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;

import java.net.BindException;
import java.nio.file.Files;

import tasstub.TasStandIn;

/** Starts the TAS stand-in on 8080 (the client's plain port; waits while another run holds it) and logs in as sms (the AppContext holds the login reply). */
final class AdminStandIn
{
    static ServerConnection connection;
    static SystemInfoMessage user;

    static TasStandIn start(NotificationMessageInterface notifications) throws Exception
    {
        TasStandIn tas = new TasStandIn(8080, Files.createTempDirectory("tas").toFile());
        for (int i = 0; ; i++)
        {
            try
            {
                tas.start();
                break;
            }
            catch (BindException e)
            {
                if (i == 120) throw e;
                Thread.sleep(1000);
            }
        }
        connection = new ServerConnection("127.0.0.1", 8080, false);
        connection.start();
        if (notifications != null) connection.setNotificationListener(notifications);
        ServerResponse r = connection.sendLoginRequest(0, 1, null, new LoginRequest().toXml(true), 5000L, "sms", "sms123", "test");
        assertEquals(connection.getLastError(), 200, r == null ? -1 : r.getStatusCode());
        user = new SystemInfoMessage(); // the user's context, as LoginActions builds it
        user.parseMessage(r.getBody());
        AppContext.setSystemInfo(user);
        return tas;
    }
}
