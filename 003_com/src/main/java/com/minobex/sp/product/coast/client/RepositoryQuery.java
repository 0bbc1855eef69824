package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.Collection;

/** Lists the repository items of a library (PRODUCT 14, QUERY_REPOSITORY) and reads the items of the reply. */
public class RepositoryQuery
{
    /** Items of the given type in the library (uid), of the given name when one is given; null when sending failed. */
    public ServerResponse query(int libraryId, int type, String name)
    {
        QueryRepositoryReqMessage req = new QueryRepositoryReqMessage();
        req.setUid(libraryId);
        req.setType(type);
        req.setName(name);
        return ServerConnection.getInstance().sendRequest(0, 14, "PRODUCT", req.formatMessage(true), 30000L);
    }

    public ServerResponse queryLibrary(int libraryId, int type, String name)
    {
        return query(libraryId, type, name);
    }

    /** The items of a 200 reply; null when the request failed or the reply does not parse. */
    @SuppressWarnings("unchecked")
    public static Collection<RepositoryItemInfo> getItems(ServerResponse resp)
    {
        QueryRepositoryRspMessage rsp = new QueryRepositoryRspMessage();
        if (resp == null || resp.getStatusCode() != 200 || !rsp.parseMessage(resp.getBody()))
        {
            return null;
        }
        return rsp.getItems();
    }

    public static Collection<RepositoryItemInfo> parseItems(ServerResponse resp)
    {
        return getItems(resp);
    }
}
