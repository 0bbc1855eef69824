package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.DeleteRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.Collection;
import java.util.Vector;

/**
 * Lists the repository items of a library (PRODUCT 14, QUERY_REPOSITORY) and reads the items of
 * the reply; deletes items (PRODUCT 15, DELETE_REPOSITORY; test cases by the older REMOVE_SCRIPT, 4).
 */
public class RepositoryQuery
{
    /** Items of the given type in the library (uid), of the given name when one is given; null when sending failed. */
    public ServerResponse query(int libraryId, int type, String name)
    {
        return queryByAction(type, libraryId, null, name);
    }

    /** Items of the type in the library that carry the keyword (action) of a category, when one is given. */
    @SuppressWarnings("unchecked")
    public ServerResponse queryByAction(int type, int libraryId, String action, String name)
    {
        QueryRepositoryReqMessage req = new QueryRepositoryReqMessage();
        req.setUid(libraryId);
        req.setType(type);
        req.setName(name);
        if (action != null)
        {
            Vector<String> keywords = new Vector<String>();
            keywords.add(action);
            req.setKeywords(keywords);
        }
        return ServerConnection.getInstance().sendRequest(0, CoastRequestID.QUERY_REPOSITORY_REQUEST, "PRODUCT", req.formatMessage(true), 30000L);
    }

    /** Deletes the item; with a handler the reply goes to it and null is returned. */
    public ServerResponse requestDelete(RepositoryItemInfo item, ResponseMessageInterface handler)
    {
        return delete(CoastRequestID.DELETE_REPOSITORY_REQUEST, item, handler);
    }

    public ServerResponse requestLegacyDelete(RepositoryItemInfo item, ResponseMessageInterface handler)
    {
        return delete(CoastRequestID.REMOVE_SCRIPT_REQUEST, item, handler);
    }

    private static ServerResponse delete(int requestId, RepositoryItemInfo item, ResponseMessageInterface handler)
    {
        DeleteRepositoryItemReqMessage req = new DeleteRepositoryItemReqMessage();
        req.setRepositoryItemInfo(item);
        if (handler != null)
        {
            ServerConnection.getInstance().send(0, requestId, "PRODUCT", req.formatMessage(true), handler, 30000L);
            return null;
        }
        return ServerConnection.getInstance().send(0, requestId, "PRODUCT", req.formatMessage(true), 30000L);
    }

    public static ServerResponse validateLegacyDelete(ServerResponse resp)
    {
        return ServerResponse.validate(resp);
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
