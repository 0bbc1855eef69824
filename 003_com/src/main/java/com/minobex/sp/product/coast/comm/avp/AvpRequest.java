package com.minobex.sp.product.coast.comm.avp;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaReqMessage;

/**
 * A request of the AVP/VSA database (PRODUCT 31), sent as the product's vsa_req: the request type
 * (0 vendors, 5 VSA templates, 7 AVP templates...) and the template it is about.
 */
public class AvpRequest
{
    private short requestType;
    private Avp avp = new Avp();

    public void setRequestType(short requestType)
    {
        this.requestType = requestType;
    }

    public Avp getAvp()
    {
        return avp;
    }

    public void setAvp(Avp avp)
    {
        this.avp = avp;
    }

    public String toXml(boolean header)
    {
        VsaReqMessage msg = new VsaReqMessage();
        msg.setSubRequest(requestType);
        VsaInfo vsa = new VsaInfo();
        vsa.vendorId = avp.vendorId;
        vsa.type = avp.typeCode;
        vsa.setName(avp.getName());
        msg.setVsa(vsa);
        return msg.formatMessage(header);
    }
}
