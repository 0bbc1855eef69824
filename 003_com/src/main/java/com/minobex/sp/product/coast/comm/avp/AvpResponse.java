package com.minobex.sp.product.coast.comm.avp;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaRspMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the AVP/VSA database (the product's vsa_rsp): the vendors or the templates asked for.
 */
public class AvpResponse
{
    private final VsaRspMessage msg = new VsaRspMessage();

    public boolean parse(String xml)
    {
        return msg.parseMessage(xml);
    }

    public List<IdNamePair> getVendors()
    {
        return new ArrayList<IdNamePair>(msg.getIdNamePairs());
    }

    public List<Avp> getTemplates()
    {
        List<Avp> list = new ArrayList<Avp>();
        for (Object o : msg.getVsas())
        {
            VsaInfo vsa = (VsaInfo) o;
            Avp avp = new Avp();
            avp.vendorId = vsa.vendorId;
            avp.typeCode = vsa.type;
            avp.typeName = vsa.getTypeName() == null ? "" : vsa.getTypeName();
            avp.setName(vsa.getName());
            list.add(avp);
        }
        return list;
    }
}
