package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.xml.system.SutPoolInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutPoolParser;

/**
 * Sends the SUT pool requests (PRODUCT 78, {@code <sut_pool_req op="create|modify|delete">} with
 * the pool). Without a callback the reply is returned; the pool list follows through the change
 * notifications 25 to 27.
 */
final class SutPoolService
{
    static final int SUT_POOL_REQUEST = 78;

    ServerResponse createPool(SutPoolInfo pool, ResponseMessageInterface callback)
    {
        return send("create", pool, callback);
    }

    ServerResponse modifyPool(SutPoolInfo pool, ResponseMessageInterface callback)
    {
        return send("modify", pool, callback);
    }

    ServerResponse deletePool(SutPoolInfo pool, ResponseMessageInterface callback)
    {
        return send("delete", pool, callback);
    }

    private ServerResponse send(String op, SutPoolInfo pool, ResponseMessageInterface callback)
    {
        SutPoolParser element = new SutPoolParser();
        element.setInfo(pool);
        String xml = "<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n<sut_pool_req op=\"" + op + "\">\n" + element.format() + "</sut_pool_req>\n";
        ServerConnection connection = ServerConnection.getInstance();
        if (callback == null)
        {
            return connection.send(0, SUT_POOL_REQUEST, "PRODUCT", xml, 15000L);
        }
        return connection.sendRequest(0, SUT_POOL_REQUEST, "PRODUCT", xml, callback, 15000L) < 0 ? null : new ServerResponse(200, "Sent");
    }
}
