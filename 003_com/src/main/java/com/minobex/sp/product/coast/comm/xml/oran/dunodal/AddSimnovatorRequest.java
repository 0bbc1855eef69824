package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.minobex.sp.comm.xml.system.Request;

/** Add a Simnovator (PRODUCT request 79): &lt;add_simnovator&gt;&lt;simnovator .../&gt;&lt;/add_simnovator&gt;. */
public class AddSimnovatorRequest extends Request
{
    private SimnovatorInfo simnovator;

    public void setSimnovator(SimnovatorInfo simnovator)
    {
        this.simnovator = simnovator;
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + "<add_simnovator>" + simnovator.toXml() + "</add_simnovator>";
    }
}
