package com.minobex.sp.product.coast.client.httpflow;

import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.client.sipflow.SipFillerSelectorDiag;
import com.minobex.sp.product.coast.comm.http.DefaultHttpFlowStore;
import com.minobex.sp.product.coast.comm.http.HttpFiller;

import java.awt.Component;
import java.util.ArrayList;

/** Lets the user pick one of the interface's header or body fillers to insert into an HTTP message. */
public final class HttpFillerSelectorDiag
{
    private HttpFillerSelectorDiag()
    {
    }

    /** The picked filler (id and name), or null when none is picked. */
    public static TestDataFileRef SelectFiller(Component parent, boolean isHeader, DefaultHttpFlowStore store)
    {
        ArrayList<TestDataFileRef> refs = new ArrayList<TestDataFileRef>();
        for (HttpFiller f : (isHeader ? store.getHeaderFillers() : store.getBodyFillers()).values())
        {
            refs.add(new TestDataFileRef(f.asIdNamePair()));
        }
        return (TestDataFileRef) SipFillerSelectorDiag.Choose(parent, isHeader ? "Select Header Filler" : "Select Body Filler", refs.toArray());
    }
}
