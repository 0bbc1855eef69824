package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.minobex.sp.comm.xml.system.Request;

/** Modify a Simnovator (PRODUCT request 80): &lt;modify_simnovator&gt;&lt;simnovator .../&gt;&lt;/modify_simnovator&gt;. */
public class ModifySimnovatorRequest extends Request
{
    private SimnovatorInfo simnovator;

    public void setSimnovator(SimnovatorInfo simnovator)
    {
        this.simnovator = simnovator;
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + "<modify_simnovator>" + simnovator.toXml() + "</modify_simnovator>";
    }
}
