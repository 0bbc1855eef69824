package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfo;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfoElement;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

/** Reads and writes a message editor of the repository (TYPE_MSG_EDITOR) for the message editor frame. */
public final class MessageSaver
{
    /**
     * Reads the message editor of that library and name (OPEN_REPO_ITEM_REQUEST) into info; the
     * server's answer, or 400 when the editor it sent does not parse.
     */
    public ServerResponse load(int library, String name, Object unused, MessageEditorInfo info)
    {
        RepositoryItemInfo item = new RepositoryItemInfo(RepositoryItemInfo.TYPE_MSG_EDITOR);
        item.setUid(library);
        item.setName(name);
        OpenRepositoryItemReqMessage req = new OpenRepositoryItemReqMessage();
        req.setRepositoryItemInfo(item);
        ServerResponse r = ServerConnection.getInstance().sendRequest(0, CoastRequestID.OPEN_REPO_ITEM_REQUEST, "PRODUCT", req.formatMessage(true), 30000L);
        if (r == null)
        {
            return new ServerResponse(503, ServerConnection.getInstance().getLastError());
        }
        OpenRepositoryItemRspMessage rsp = new OpenRepositoryItemRspMessage();
        MessageEditorInfoElement element = new MessageEditorInfoElement();
        if (r.getStatusCode() == 200 && (!rsp.parseMessage(r.getBody()) || !element.parse(rsp.getEnclosedItem(), info)))
        {
            return new ServerResponse(400, "Invalid message editor " + name + ": " + element.getErrorMessage());
        }
        return r;
    }

    /**
     * Saves the message editor (TYPE_MSG_EDITOR); the server answers 350 when one of that name exists
     * and overWrite is false. previousLibrary, when not null, is the library it is moved from.
     */
    public ServerResponse save(MessageEditorInfo info, boolean overWrite, Integer previousLibrary)
    {
        ServerResponse r = new RepositoryClient().save(new MessageEditorInfoElement().format(info), RepositoryItemInfo.TYPE_MSG_EDITOR, overWrite, previousLibrary);
        return r != null ? r : new ServerResponse(503, ServerConnection.getInstance().getLastError());
    }
}
