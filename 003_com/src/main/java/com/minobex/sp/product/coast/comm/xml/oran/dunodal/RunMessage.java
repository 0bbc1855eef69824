package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.minobex.sp.comm.xml.system.Request;

/** Run a DU nodal test (runscr 25): &lt;run_du_nodal&gt;&lt;du_nodal_test .../&gt;&lt;/run_du_nodal&gt;. */
public class RunMessage extends Request
{
    private final DuNodalRequest test = new DuNodalRequest();

    public void setSession(TestSessionConfig session)
    {
        test.setSession(session);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + "<run_du_nodal>" + test.getXml() + "</run_du_nodal>";
    }
}
