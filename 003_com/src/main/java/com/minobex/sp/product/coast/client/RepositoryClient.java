package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemReqMessage;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Saves and opens repository items (SIP and HTTP flow templates, DMF profiles, test sessions...)
 * on the server: PRODUCT requests SAVE_REPO_ITEM and OPEN_REPO_ITEM. A save of an existing item
 * without overwrite is answered 350. It also reads an opened test session's XML (parse).
 */
public final class RepositoryClient
{
    private static final long TIMEOUT = 10000L;
    private MasterSessionInfo session;
    private String error;

    /**
     * Saves an item (its XML element) of the given repository type; previousLibrary, when not
     * null, is the library the item is moved from.
     */
    public ServerResponse save(String item, int type, boolean overwrite, Integer previousLibrary)
    {
        SaveRepositoryItemReqMessage req = new SaveRepositoryItemReqMessage();
        req.setEnclosedItem(item);
        req.setType(type);
        req.setForced(overwrite);
        if (previousLibrary != null)
        {
            req.setPreviousLibrary(previousLibrary);
        }
        return ServerConnection.getInstance().send(0, CoastRequestID.SAVE_REPO_ITEM_REQUEST, "PRODUCT", req.formatMessage(true), TIMEOUT);
    }

    /**
     * Opens an item; on 200, out[0] is its XML element. version, when not null, asks for that
     * version of the item.
     */
    public ServerResponse fetch(RepositoryItemInfo item, String version, Node[] out)
    {
        RepositoryItemInfo wanted = new RepositoryItemInfo(item);
        if (version != null)
        {
            wanted.setVersion(version);
        }
        OpenRepositoryItemReqMessage req = new OpenRepositoryItemReqMessage();
        req.setRepositoryItemInfo(wanted);
        ServerResponse resp = ServerConnection.getInstance().send(0, CoastRequestID.OPEN_REPO_ITEM_REQUEST, "PRODUCT", req.formatMessage(true), TIMEOUT);
        if (resp != null && resp.getCode() == 200)
        {
            OpenRepositoryItemRspMessage rsp = new OpenRepositoryItemRspMessage();
            if (!rsp.parseMessage(resp.getBody()))
            {
                return new ServerResponse(500, "Unable to read the item from the server's reply");
            }
            out[0] = rsp.getEnclosedItem();
        }
        return resp;
    }

    /** Reads a test session (its master_session element); false, getError() telling why, when it is none. */
    public boolean parse(String xml)
    {
        session = null;
        try
        {
            MasterSessionInfoElement e = new MasterSessionInfoElement();
            if (!e.parseElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement()))
            {
                error = e.getErrorMessage();
                return false;
            }
            session = e.getSessionInfo();
            return true;
        }
        catch (Exception e)
        {
            error = "Invalid test session: " + e.getMessage();
            return false;
        }
    }

    public MasterSessionInfo getSessionInfo()
    {
        return session;
    }

    public MasterSessionInfo getSession()
    {
        return session;
    }

    public String getError()
    {
        return error;
    }
}
