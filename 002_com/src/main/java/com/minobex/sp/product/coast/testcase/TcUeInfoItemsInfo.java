package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.Arrays;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * UE info monitoring and reporting configuration of a test case (the "UeInfoConfig" child of a
 * script): how many UEs there are, which of them are monitored and reported, and how often.
 */
public final class TcUeInfoItemsInfo extends TclAccessBase
{
    /** Tcl names of the fields, in the order of values(). */
    private static final String[] NAMES = { "MaxUes", "MaxMonitoredUes", "MaxReportedUes", "FirstMonitoredUe",
        "TotalMonitoredUes", "FirstReportedUe", "TotalReportedUes", "UpdateInterval" };

    public int maxUes;
    public int maxMonitoredUes;
    public int maxReportedUes;
    public int firstMonitoredUe;
    public int totalMonitoredUes;
    public int firstReportedUe;
    public int totalReportedUes;
    public int updateInterval;

    public TcUeInfoItemsInfo()
    {
        super("UeInfoConfig");
    }

    public TcUeInfoItemsInfo(TcUeInfoItemsInfo that)
    {
        this();
        copyFrom(that);
    }

    public void copyFrom(TcUeInfoItemsInfo that)
    {
        set(that.values());
    }

    private int[] values()
    {
        return new int[] { maxUes, maxMonitoredUes, maxReportedUes, firstMonitoredUe, totalMonitoredUes,
            firstReportedUe, totalReportedUes, updateInterval };
    }

    private void set(int[] v)
    {
        maxUes = v[0]; maxMonitoredUes = v[1]; maxReportedUes = v[2]; firstMonitoredUe = v[3];
        totalMonitoredUes = v[4]; firstReportedUe = v[5]; totalReportedUes = v[6]; updateInterval = v[7];
    }

    /** Appends the ls::config lines that set every field on the handle. */
    public void toTcl(StringBuilder buf, String handle)
    {
        int[] v = values();
        for (int i = 0; i < NAMES.length; i++)
        {
            buf.append("ls::config ").append(handle).append(" -").append(NAMES[i]).append(' ').append(v[i]).append('\n');
        }
    }

    @Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil u = new TclUtil();
        int[] v = values();
        for (int i = 0; i < NAMES.length; i++) u.add(NAMES[i], v[i]);
        return u.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
    {
        int i = indexOf(ref.name);
        if (i < 0) return super.getAttribute(ref);
        return TclUtil.CreatePair(NAMES[i], values()[i]);
    }

    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException
    {
        int i = indexOf(ref.name);
        if (i < 0)
        {
            super.setAttribute(ref, value);
            return;
        }
        int[] v = values();
        v[i] = TclUtil.ParseInt(value);
        set(v);
    }

    private static int indexOf(String name)
    {
        for (int i = 0; i < NAMES.length; i++)
        {
            if (NAMES[i].equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof TcUeInfoItemsInfo && Arrays.equals(values(), ((TcUeInfoItemsInfo) o).values());
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(values());
    }
}
