package com.minobex.sp.product.coast.comm.xml.stat;

/**
 * Mutable status record of one test server, keyed by its id in the "ts_status" element.
 */
public final class TsStatusInfo
{
    /**
     * Package-private so the element formatter in this package can read the fields directly.
     */
    int id;
    String name = "";
    String status = "";
    String version = "";

    public TsStatusInfo()
    {
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getStatus()
    {
        return status;
    }

    public String getVersion()
    {
        return version;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
}
