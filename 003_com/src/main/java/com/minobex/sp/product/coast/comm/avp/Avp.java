package com.minobex.sp.product.coast.comm.avp;

/**
 * An AVP or VSA template: its vendor, type code, type name and name.
 */
public class Avp
{
    public int vendorId;
    public int typeCode;
    public String typeName = "";
    private String name = "";

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setType(short type)
    {
        typeCode = type;
    }

    public void setVendorId(int vendorId)
    {
        this.vendorId = vendorId;
    }

    /** The name with its vendor and type code, e.g. "Session-Id (0/263)". */
    public String getDisplayName()
    {
        return name + " (" + vendorId + "/" + typeCode + ")";
    }
}
