package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.minobex.sp.comm.xml.system.Request;

/** Delete a Simnovator (PRODUCT request 81): &lt;delete_simnovator&gt;&lt;simnovator .../&gt;&lt;/delete_simnovator&gt;. */
public class DeleteSimnovatorRequest extends Request
{
    private SimnovatorInfo simnovator;

    public void setSimnovator(SimnovatorInfo simnovator)
    {
        this.simnovator = simnovator;
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + "<delete_simnovator>" + simnovator.toXml() + "</delete_simnovator>";
    }
}
