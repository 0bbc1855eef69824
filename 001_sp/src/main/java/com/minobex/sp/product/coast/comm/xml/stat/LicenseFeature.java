package com.minobex.sp.product.coast.comm.xml.stat;

/**
 * One TS type of a licence that limits running TSs by type: its maximum, running, remaining and
 * offline-granted counts from the license server, the offline-reserved count in use, and the
 * offline reservation asked for (free, edited in the licence status table).
 */
public final class LicenseFeature
{
    public int id;
    public String name;
    public int max;
    public int running;
    public int remaining;
    public int offline;
    public int reservedOffline;
    public int free;

    public LicenseFeature(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public LicenseFeature(LicenseFeature other)
    {
        this(other.id, other.name);
        max = other.max;
        running = other.running;
        remaining = other.remaining;
        offline = other.offline;
        reservedOffline = other.reservedOffline;
        free = other.free;
    }
}
