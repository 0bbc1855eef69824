package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.minobex.sp.comm.xml.system.Request;

/** Ask for a user's DU nodal tests still running (runscr 27): &lt;du_nodal_query user=/&gt;. */
public class DuNodalQueryRequest extends Request
{
    private String userName;

    public void setUserName(String name) { userName = name; }

    public String toMessage(boolean formatDocument)
    {
        return toXml(formatDocument);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return attr(new StringBuilder(formatDocument ? XML_HEADER : "").append("<du_nodal_query"), "user", userName).append("/>").toString();
    }
}
