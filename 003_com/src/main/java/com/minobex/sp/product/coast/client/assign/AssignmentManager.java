package com.minobex.sp.product.coast.client.assign;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.client.ConfigChangeDispatcher;
import com.minobex.sp.product.coast.comm.xml.assign.TsAssignElement;
import com.minobex.sp.product.coast.comm.xml.assign.TsUserAssignInfo;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Owner of the open AssignmentFrame: asks the server for the users and the test server
 * assignments (PRODUCT TS_ASSIGN_REQUEST op 0), sends assign (op 2) and unassign (op 3) requests
 * with the {@code <ts_assignments>} element, and shows the assignments the server pushes as
 * notification 10 and the test servers added, renamed or deleted.
 */
public final class AssignmentManager implements AssignmentFrame.AssignmentActions, ClientWindowInterface
{
    private static AssignmentManager instance;

    private AssignmentFrame frame;

    public static AssignmentManager getInstance()
    {
        return instance;
    }

    /** Opens the assignment window, or returns the one open. */
    public static AssignmentFrame open()
    {
        if (instance == null)
        {
            AssignmentManager manager = new AssignmentManager();
            manager.frame = new AssignmentFrame(manager);
            instance = manager;
            ConfigChangeDispatcher.getInstance().addHandler(10, manager);
            manager.frame.loadServers();
            Element reply = manager.send(0, null);
            if (reply != null)
            {
                ArrayList<String> users = new ArrayList<>();
                for (Node n = reply.getFirstChild(); n != null; n = n.getNextSibling())
                {
                    if ("user".equals(n.getNodeName())) users.add(((Element) n).getAttribute("u"));
                    if ("ts_assignments".equals(n.getNodeName())) manager.show(n);
                }
                manager.frame.loadUsers(users);
            }
        }
        return instance.frame;
    }

    AssignmentFrame getFrame()
    {
        return frame;
    }

    @Override
    public void assign(ArrayList<TsUserAssignInfo> assignments)
    {
        send(2, assignments);
    }

    @Override
    public void unassign(ArrayList<TsUserAssignInfo> assignments)
    {
        send(3, assignments);
    }

    @Override
    public void refresh()
    {
        ConfigChangeDispatcher.getInstance().removeHandler(10);
        instance = null;
    }

    @Override
    public void handleNotificationMessage(int type, String name, Node node)
    {
        if (type == 10)
        {
            show(node);
        }
    }

    public void onTsAdded(IdNamePair ts)
    {
        frame.addElement(ts);
    }

    public void onTsRenamed(IdNamePair ts)
    {
        frame.updateServer(ts);
    }

    public void onTsDeleted(IdNamePair ts)
    {
        frame.deleteElement(ts);
    }

    private void show(Node assignments)
    {
        TsAssignElement element = new TsAssignElement();
        if (element.parseTsAssignments(assignments))
        {
            frame.setAssignments(element.getTsAssignments());
        }
    }

    // Sends an operation with the given assignments; returns the root element of a 200 reply
    private Element send(int operation, ArrayList<TsUserAssignInfo> assignments)
    {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n<ts_assign_req op=\"" + operation + "\">\n");
        if (assignments != null)
        {
            TsAssignElement element = new TsAssignElement();
            element.setTsAssignments(assignments);
            xml.append(element.formatTsAssignments());
        }
        xml.append("</ts_assign_req>\n");
        ServerResponse response = ServerConnection.getInstance().send(0, CoastRequestID.TS_ASSIGN_REQUEST, "PRODUCT", xml.toString(), 15000L);
        if (response == null || response.getStatusCode() != 200)
        {
            String error = response == null ? ServerConnection.getInstance().getLastError() : response.getStatusText();
            ClientLog.log("TSASSIGN.request " + operation + " failed: " + error);
            Dialogs.ShowErrorDialog(frame, error);
            return null;
        }
        try
        {
            return response.getBody() == null || response.getBody().isEmpty() ? null : DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(response.getBody().getBytes("US-ASCII"))).getDocumentElement();
        }
        catch (Exception e)
        {
            ClientLog.log("TSASSIGN.bad reply: " + e);
            return null;
        }
    }
}
