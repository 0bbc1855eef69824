package com.minobex.sp.product.coast.client.httpflow;

import com.minobex.sp.product.coast.client.sipflow.SipFillerSelectorDiag;
import com.minobex.sp.product.coast.comm.http.DefaultHttpFlowStore;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;

import java.awt.Component;
import java.util.TreeSet;

/** Lets the user pick a header (or body) field name that the interfaces' default HTTP messages use. */
public final class HttpFieldSelectorDiag
{
    private HttpFieldSelectorDiag()
    {
    }

    /** The picked field name, or null. */
    public static String Select(Component parent, boolean isHeader)
    {
        TreeSet<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < DefaultHttpFlowStore.INTERFACES.length; i++)
        {
            for (P_HttpFlow.Msg m : DefaultHttpFlowStore.Instance(i).getSuperFlow().messages)
            {
                SipFillerSelectorDiag.AddFieldNames(isHeader ? m.header : m.body, true, names);
            }
        }
        return (String) SipFillerSelectorDiag.Choose(parent, isHeader ? "Select Header Field" : "Select Body Field", names.toArray());
    }
}
