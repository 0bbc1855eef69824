/*
 * TAS stand-in: the test server assignments (PRODUCT 39, {@code <ts_assign_req op="">}): op 0 lists
 * the users and the assignments, 2 assigns and 3 unassigns the {@code <ts_assignments>} sent (users
 * must exist), 1 and 4 (subscribe, unsubscribe) are acknowledged. Changes are pushed as
 * notification 10 with the whole {@code <ts_assignments>} element.
 * Part of the TAS stand-in (see TasStandIn).
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.assign.TsAssignElement;
import com.minobex.sp.product.coast.comm.xml.assign.TsUserAssignInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class TsAssignHandler
{
    private final ArrayList<TsUserAssignInfo> assignments = new ArrayList<>();

    public synchronized TasStandIn.Reply handle(TasStandIn tas, String body, Notifier notifier) throws Exception
    {
        Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes("US-ASCII"))).getDocumentElement();
        int op = Integer.parseInt(req.getAttribute("op"));
        if (op == 0)
        {
            StringBuilder sb = new StringBuilder("<ts_assign_rsp>");
            synchronized (tas.store)
            {
                for (String user : tas.store.passwords.keySet()) sb.append("<user u=\"").append(user).append("\"/>");
            }
            return new TasStandIn.Reply(200, "OK", sb.append(format()).append("</ts_assign_rsp>").toString());
        }
        if (op != 2 && op != 3) return new TasStandIn.Reply(200, "OK", null);
        NodeList lists = req.getElementsByTagName("ts_assignments");
        TsAssignElement element = new TsAssignElement();
        if (lists.getLength() == 0 || !element.parseTsAssignments(lists.item(0)))
            return new TasStandIn.Reply(400, "Mandatory element: ts_assignments missing", null);
        for (TsUserAssignInfo a : element.getTsAssignments())
        {
            if (!tas.store.passwords.containsKey(a.getUserName())) return new TasStandIn.Reply(404, "Unknown user " + a.getUserName(), null);
        }
        for (TsUserAssignInfo a : element.getTsAssignments())
        {
            assignments.removeIf(o -> o.equals(a));
            if (op == 2) assignments.add(a);
        }
        notifier.notify(10, "ts_assign", format());
        return new TasStandIn.Reply(200, "OK", null);
    }

    private String format()
    {
        TsAssignElement element = new TsAssignElement();
        element.setTsAssignments(assignments);
        return element.formatTsAssignments().trim();
    }
}
