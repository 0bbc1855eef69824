package com.minobex.sp.product.coast.comm.flowrepository;

import com.minobex.sp.product.coast.comm.sip.SipFlowInfo;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Text form of a quick list of SIP flows (scripts or single messages), kept in the preferences:
 * one SipFlow repository element a flow inside a QuickList element.
 */
public final class QuickListTransfer
{
    private String error;

    public String serialize(List<P_SipFlow> flows)
    {
        StringBuilder s = new StringBuilder("<QuickList>\n");
        for (P_SipFlow f : flows)
        {
            s.append(new SipFlowInfo(f).format());
        }
        return s.append("</QuickList>\n").toString();
    }

    public String encode(List<P_SipFlow> flows)
    {
        return serialize(flows);
    }

    /** Adds the flows of the QuickList element to the list; false (see getError) when one fails to parse. */
    public boolean parse(List<P_SipFlow> flows, Node root)
    {
        if (root == null)
        {
            error = "The quick list is no XML";
            return false;
        }
        ArrayList<P_SipFlow> read = new ArrayList<P_SipFlow>();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            SipFlowInfo info = new SipFlowInfo(new P_SipFlow(0, new ArrayList<P_SipFlow.Msg>()));
            if ((error = info.parse(n)) != null) return false;
            read.add(info.flow);
        }
        flows.addAll(read);
        return true;
    }

    public boolean decode(List<P_SipFlow> flows, Node root)
    {
        return parse(flows, root);
    }

    public String getError()
    {
        return error;
    }
}
