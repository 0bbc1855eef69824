/*
 * Holds the state of one WWAN radio: identity, versions, SIM adapter, LTE offset, up/down and
 * capture flags, reservation ids and the daemon port it is assigned to. It exposes these to Tcl
 * scripts by name through getAllAttributes and getAttribute. TsWwanElement builds instances with
 * the ten-argument constructor and reads them back through the getters. FillTacRows writes a
 * collection of them as comma-separated rows.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.Collection;

import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class TsWwanInfo extends TclAccessBase
{
    private String name;
	private int 	port;	
	private String 	tech;
	private String 	driverVersion = "";
	private String 	firmwareVersion = "";
    private String  simAdapter = "";
	/**
	 * A negative value means no LTE offset. getAllAttributes and the XML writer both leave it out
	 * in that case.
	 */
	private int    lteOffset;
    private boolean down;
    private boolean capturing;
    private int     reservedRid;
    /**
     * reservedTc and reservedUe are only set through setReserved. Neither constructor argument
     * list covers them.
     */
    private int     reservedTc;
    private int     reservedUe;
	private int 			assignedDaemonPort;
	/**
	 * Keeps the most recent positive daemon port, even after the assigned port has been reset.
	 */
	private int 			lastKnownAssignedDaemonPort;
	/**
	 * Final and set once per instance. Only the copy constructor shares this object with another
	 * instance.
	 */
	private final TsPortCaptureStatusInfo captureStatus;
	
	/**
	 * Copies field by field, but assigns captureStatus by reference, so the copy and the source
	 * report through the same status object.
	 */
	public TsWwanInfo(TsWwanInfo info)
	{
		super("TsWwanInfo");
		this.name = info.name;
		this.port = info.port;
		this.tech = info.tech;
		this.driverVersion = info.driverVersion;
		this.firmwareVersion = info.firmwareVersion;
        this.simAdapter = info.simAdapter;
        this.lteOffset = info.lteOffset;
        this.down = info.down;
		this.capturing = info.capturing;
		this.reservedRid = info.reservedRid;
		this.captureStatus = info.captureStatus;
	}

	public TsWwanInfo(String name, int port, String tech, String driver, String fw, String simA, int lo, boolean down, boolean capturing, int priority)
	{
		super("TsWwanInfo");
		this.name = name;
		this.port = port;
		this.tech = tech;
		this.driverVersion = driver;
		this.firmwareVersion = fw;
        this.simAdapter = simA;
        this.lteOffset = lo;
        this.down = down;
		this.capturing = capturing;
		this.reservedRid = priority;
		// The capture status is keyed by the name as it stands at construction. A later setName
		// does not change it.
		this.captureStatus = new TsPortCaptureStatusInfo(this.name, TsPortCaptureStatusInfo.Type.Wwan);
	}
	
	/**
	 * lteOffset starts at 0 here, not -1, so a default instance does report an LTE offset.
	 */
	public TsWwanInfo()
	{
		super("TsWwanInfo");
		this.name = "";
		this.port = 0;
		this.tech = "";
		this.driverVersion = "";
		this.firmwareVersion = "";
		this.captureStatus = new TsPortCaptureStatusInfo(this.name,TsPortCaptureStatusInfo.Type.Wwan);
	}

	public final int getPort()
	{
		return port;
	}

	public final void setPort(int port)
	{
		this.port = port;
	}

	public final String getTechnology()
	{
		return tech;
	}

	public final void setTechnology(String tech)
	{
		this.tech = tech;
	}
	
	public final String getDriverVersion()
	{
		return driverVersion;
	}

	public final void setDriverVersion(String rcValue)
	{
		this.driverVersion = rcValue;
	}

	public final String getFirmwareVersion()
	{
		return firmwareVersion;
	}

	public final void setFirmwareVersion(String value)
	{
		this.firmwareVersion = value;
	}

	public final String getSimAdapter()
    {
        return simAdapter;
    }

    public final void setSimAdapter(String simAdapter)
    {
        this.simAdapter = simAdapter;
    }

    public final int getLteOffset()
    {
        return lteOffset;
    }

    public final void setLteOffset(int lteOffset)
    {
        this.lteOffset = lteOffset;
    }

    public final void setDown(boolean down)
    {
        this.down = down;
    }

    public final boolean isDown()
    {
        return this.down;
    }

    public final boolean isUp()
    {
        return !this.down;
    }

	public final String getName()
	{
		return name;
	}

	public final void setName(String value)
	{
        if (null == value) { throw new NullPointerException("name is null"); }
		this.name = value;
	}
	public final void setCapturing(boolean value)
	{
		this.capturing = value;
	}	

	public final TsPortCaptureStatusInfo getCaptureStatus()
	{
		return this.captureStatus;
	}

	public final boolean isCapturing()
	{
		return this.capturing;
	}	
	
	/**
	 * A reserved id of 0 or below counts as not reserved.
	 */
	public boolean isReserved()
	{
		return this.reservedRid > 0;
	}

    public int getReservedRid()
	{
		return this.reservedRid;
	}

    public int getReservedTc()
    {
        return this.reservedTc;
    }

    public int getReservedUe()
    {
        return this.reservedUe;
    }
	
	public void setReserved(int p, int tc, int ue)
	{
		this.reservedRid = p;
		this.reservedTc = tc;
		this.reservedUe = ue;
	}
	
	public final int getAssignedDaemonPort()
	{
		return this.assignedDaemonPort;
	}
	
	public final int getLastKnownAssignedDaemonPort()
	{
		return this.lastKnownAssignedDaemonPort;
	}
	
	/**
	 * Setting 0 or a negative port clears the current assignment and keeps the last known one. For
	 * example, setting 5000 and then 0 leaves getAssignedDaemonPort at 0 and
	 * getLastKnownAssignedDaemonPort at 5000.
	 */
	public final void setAssignedDaemonPort(int port)
	{
		this.assignedDaemonPort = port;
		if (port > 0)
			this.lastKnownAssignedDaemonPort = port;
	}
	
	@Override
	public final String toString()
	{
        return name + ":" + tech + ":" + driverVersion;
	}

	/**
	 * Optional values are left out instead of sent as defaults: IsCapturing only when true,
	 * LteOffset only when 0 or above, and ReservedRid only when above 0.
	 */
	@Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil util = new TclUtil();
        util.add("Driver", this.driverVersion);
        util.add("Firmware", this.firmwareVersion);
        if (this.isCapturing())
        {
            util.add("IsCapturing", true);
        }
        if (this.lteOffset >= 0)
        {
            util.add("LteOffset", this.lteOffset);
        }
        util.add("Name", this.name);
        util.add("Port", this.port);
        if (this.reservedRid > 0)
        {
            util.add("ReservedRid", this.reservedRid);
        }
        util.add("SimAdapterStatus", this.simAdapter);
        util.add("Technology", this.tech);
        return util.getList();
    }
	
	@Override
    public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
    {
        // The name is lowercased before matching, so "Port" and "PORT" both resolve. The reply
        // pairs the value with its mixed-case key.
        String attrName = objRef.name.toLowerCase();
        if (attrName.equals("children") || attrName.startsWith("children-"))
        {
        	// A WWAN has no child objects, so any children query gets an empty string.
        	return TclString.newInstance(""); 
        }
        else if (attrName.equals("name"))
        {
            return TclUtil.CreatePair("Name", this.name);
        }
        else if (attrName.equals("port"))
        {
            return TclUtil.CreatePair("Port", this.port);
        }
        else if (attrName.equals("iscapturing"))
        {
            return TclUtil.CreatePair("IsCapturing", this.isCapturing());
        }
        else if (attrName.equals("technology"))
        {
            return TclUtil.CreatePair("Technology", this.tech);
        }
        else if (attrName.equals("driver"))
        {
            return TclUtil.CreatePair("Driver", this.driverVersion);
        }
        else if (attrName.equals("firmware"))
        {
            return TclUtil.CreatePair("Firmware", this.firmwareVersion);
        }
        else if (attrName.equals("simadapterstatus"))
        {
            return TclUtil.CreatePair("SimAdapterStatus", this.simAdapter);
        }
        else if (attrName.equals("lteoffset"))
        {
            return TclUtil.CreatePair("LteOffset", this.lteOffset);
        }
        else if (attrName.equals("reservedrid"))
        {
            return TclUtil.CreatePair("ReservedRid", this.reservedRid);
        }
        else
        {
            throw TclUtil.UnknownAttribute("TsWwanInfo", attrName);
        }
    }

    /**
     * The header columns are in the same order as each row's values. Values are written as they
     * are, and the LTE offset is written even when it is negative.
     */
    public static final void FillTacRows(Collection<TsWwanInfo> l, StringBuilder sb)
    {
        sb.append("--WWANs--,Name,Tech,Driver,SimAdapter,LteOffset,Firmware \n");
        for (TsWwanInfo wwan : l)
        {
            sb.append("--WWAN--").append(",");
            sb.append(wwan.getName()).append(",");
            sb.append(wwan.getTechnology()).append(",");
            sb.append(wwan.getDriverVersion()).append(",");
            sb.append(wwan.getSimAdapter()).append(",");
            sb.append(wwan.getLteOffset()).append(",");
            sb.append(wwan.getFirmwareVersion()).append("\n");
        }
    }
}
