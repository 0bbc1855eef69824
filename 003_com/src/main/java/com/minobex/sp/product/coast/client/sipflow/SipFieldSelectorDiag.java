package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.product.coast.comm.sip.DefaultSipFlowStore;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.awt.Component;
import java.util.TreeSet;

/** Lets the user pick a header field (or SDP field) name that the default SIP flows use. */
public final class SipFieldSelectorDiag
{
    private SipFieldSelectorDiag()
    {
    }

    /** The picked field name, or null. */
    public static String Select(Component parent, boolean isHeader)
    {
        TreeSet<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (P_SipFlow flow : DefaultSipFlowStore.Instance().getAllFlows())
        {
            for (P_SipFlow.Msg m : flow.messages)
            {
                SipFillerSelectorDiag.AddFieldNames(isHeader ? m.header : m.sdp, isHeader, names);
            }
        }
        return (String) SipFillerSelectorDiag.Choose(parent, isHeader ? "Select Header Field" : "Select SDP Field", names.toArray());
    }
}
