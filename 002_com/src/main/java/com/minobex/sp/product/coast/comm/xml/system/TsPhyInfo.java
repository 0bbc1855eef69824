/*
 * Describes one Ethernet test port: its address block (base, mask, number of IPs), driver and link
 * flags, daemon port assignment and the set of run ids using it. Each instance owns a
 * TsPortCaptureStatusInfo keyed by the physical port name, which setName keeps in step. The run id
 * set is guarded by its own monitor. setAssignedDaemonPort and removeRunId change it, and getTests
 * and getTestsString read it under the same lock. Tcl scripts read the fields through
 * getAllAttributes and getAttribute, and can change only name, base, mask and number of IPs
 * through setAttribute.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.product.coast.testcase.P_TestNode;

import java.util.HashSet;

import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class TsPhyInfo extends TclAccessBase {
    private String name;
    private String base;
    private String mask;
    private int numIps;
    /**
     * Set only through setCapturing. The Tcl attributes report capture state from captureStatus
     * instead.
     */
    private boolean capturing;
    private boolean down;  // port might be down
    private boolean isReserved;
    /**
     * Current daemon port, which may be zero or negative when none is assigned.
     */
    private int assignedDaemonPort; 
    private int lastKnownAssignedDaemonPort;
    private final TsPortCaptureStatusInfo captureStatus;

	/**
	 * Run ids currently using this port. Every access locks on the set itself.
	 */
	private final HashSet<Integer> runIds = new HashSet<>();
	
	private String driver = "";
	private String speed = "";
	private boolean hybrid = false;
	private boolean promisc = false;
	private String vlanInfo = "";
	private boolean disableRteAdvert = false;

	/**
	 * Reads positional entries: 0 is the name, 1 the base, 2 the mask and 3 the number of IPs.
	 * Missing or null entries leave that field unset (null for strings, 0 for the count), and a
	 * non-numeric count becomes 0.
	 */
	public TsPhyInfo(String [] info) {
        super("TsPhyInfo");
        if (null == info) {
            throw new NullPointerException("info is null");
        }
        if (info.length > 0 && info[0] != null) {
        	this.name = info[0];
        }
        if (info.length > 1 && info[1] != null) {
        	this.base = info[1];
        }
        if (info.length > 2 && info[2] != null) {
        	this.mask = info[2];
        }
        if (info.length > 3 && info[3] != null) {
        	try {
        		this.numIps = Integer.parseInt(info[3]);
        	}
        	catch (NumberFormatException e) {
        		this.numIps = 0;
        	}
        }
        this.captureStatus = new TsPortCaptureStatusInfo(getPhysicalName(), TsPortCaptureStatusInfo.Type.Eth);
    }
	/**
	 * The capture status object is shared with the source, not duplicated. Run ids are copied from
	 * a locked snapshot, so later changes to either set don't affect the other.
	 */
	public TsPhyInfo(TsPhyInfo src) {
        super("TsPhyInfo");
        this.name = src.name;
        this.base = src.base;
        this.mask = src.mask;
        this.numIps = src.numIps;
        this.capturing = src.capturing;
        this.down = src.down;
        this.isReserved = src.isReserved;
        this.captureStatus = src.captureStatus;
        this.assignedDaemonPort = src.assignedDaemonPort;
        this.lastKnownAssignedDaemonPort = src.lastKnownAssignedDaemonPort;
        this.driver = src.driver;
        this.speed = src.speed;
        this.hybrid = src.hybrid;
        this.promisc = src.promisc;
        this.vlanInfo = src.vlanInfo;
        this.disableRteAdvert = src.disableRteAdvert;
        this.runIds.addAll(src.getTests());
    }

    public TsPhyInfo(String phyName, String base, String mask, int numIps) {
        super("TsPhyInfo");
        this.name = phyName;
        this.base = base;
        this.mask = mask;
        this.numIps = numIps;
        this.captureStatus = new TsPortCaptureStatusInfo(getPhysicalName(), TsPortCaptureStatusInfo.Type.Eth);
    }
	/**
	 * runIds is a comma-separated list. Entries that don't parse are dropped silently: "3,x, 7"
	 * yields only {3}, because " 7" keeps its space and fails to parse.
	 */
	public TsPhyInfo(String phyName, String base, String mask, int numIps, 
			boolean capturing, boolean down, String driver, String speed, 
			boolean hybrid, boolean promisc, String vlanInfo, boolean disableRteAdvert, boolean isReserved, String runIds ) {
        super("TsPhyInfo");
        this.name = phyName;
        this.base = base;
        this.mask = mask;
        this.numIps = numIps;
        this.capturing = capturing;
        this.down = down;
        this.isReserved = isReserved;
        this.speed = speed;
        this.hybrid = hybrid;
        this.promisc = promisc;
        this.vlanInfo = vlanInfo;
        this.disableRteAdvert = disableRteAdvert;
        this.driver = driver;
        this.captureStatus = new TsPortCaptureStatusInfo(getPhysicalName(), TsPortCaptureStatusInfo.Type.Eth);
        
        if (runIds != null && runIds.length() > 0) {
    		for (String id: runIds.split(","))
    		{
        		try {
        			this.runIds.add(Integer.parseInt(id));
        		} catch (NumberFormatException e) {}
    		}
        }
    }

    /**
     * The capture status is keyed by the empty name here, not by a physical name. It is updated
     * once setName is called.
     */
    public TsPhyInfo() {
        super("TsPhyInfo");
        this.name = "";
        this.base = "";
        this.mask = "";
        this.numIps = 0;
        this.captureStatus = new TsPortCaptureStatusInfo(this.name, TsPortCaptureStatusInfo.Type.Eth);
        
        this.driver = "";
    	this.speed = "";
    	this.hybrid = false;
    	this.promisc = false;
    	this.vlanInfo = "";
    	this.disableRteAdvert = false;
    }

    public final String getBase() {
        return base;
    }
    public final void setBase(final String base) {
        if (null == base) {
            throw new NullPointerException("base is null");
        }
        this.base = base;
    }
    public final String getMask() {
        return mask;
    }
    public final void setMask(final String mask) {
        if (null == mask) {
            throw new NullPointerException("mask is null");
        }
        this.mask = mask;
    }
    
    public final String getDriver() {
        return driver;
    }
    public final void setDriver(final String driver) {
        if (null == driver) {
            throw new NullPointerException("driver is null");
        }
        this.driver = driver;
    }
    public final String getSpeed() {
        return speed;
    }
    public final void setSpeed(final String speed) {
        if (null == speed) {
            throw new NullPointerException("speed is null");
        }
        this.speed = speed;
    }
    
    public final boolean isHybrid() {
        return hybrid;
    }
    public final void setHybrid(boolean hybrid) {
        this.hybrid = hybrid;
    }

    public final boolean isPromisc() {
        return promisc;
    }
    public final void setPromisc(boolean promisc) {
        this.promisc = promisc;
    }    

    public final String getVlanInfo() {
        return vlanInfo;
    }
    public final void setVlanInfo(final String vlanInfo) {
        this.vlanInfo = vlanInfo;
    }
    

    public final boolean isDisableRteAdvert() {
        return disableRteAdvert;
    }
    public final void setDisableRteAdvert(boolean disableRteAdvert) {
        this.disableRteAdvert = disableRteAdvert;
    }
    
    
    public final int getNumIps() {
        return numIps;
    }
    public final void setNumIps(final int numIps) {
        this.numIps = numIps;
    }

    public final String getName() {
        return name;
    }
    public final String getPhysicalName() {
        return GetPhysicalName(name);
    }
    /**
     * Re-keys the capture status to the new physical name so it keeps following this port.
     */
    public final void setName(final String n) {
        if (null == n) {
            throw new NullPointerException("name is null");
        }
        this.name = n;
        captureStatus.setId(getPhysicalName());
    }

    public final void setCapturing(final boolean capturing) {
        this.capturing = capturing;
    }
    public final TsPortCaptureStatusInfo getCaptureStatus() {
        return captureStatus;
    }
    public final boolean isCapturing() {
        return capturing;
    }

    public final boolean isReserved() {
        return isReserved;
    }
    public final void setReserved(boolean reserved) {
        this.isReserved = reserved;
    }
    public final int getAssignedDaemonPort() {
        return assignedDaemonPort;
    }
    
    // Last port assigned with a positive value; kept when the assignment is cleared
    public final int getLastKnownAssignedDaemonPort() {
    	return this.lastKnownAssignedDaemonPort;
    }
    /**
     * Runs one of three branches. For example, (5000, 12) sets the port and last known port to
     * 5000 and adds run 12, while (5000, 0) only sets the ports. With a port of 0 or less, runId
     * -2 clears every run id; any other runId, such as (0, 12), removes just that id. The last
     * known port is kept in every non-positive case.
     */
    public final void setAssignedDaemonPort(int assignedDaemonPort, int runId) {
        this.assignedDaemonPort = assignedDaemonPort;
        
        if (assignedDaemonPort > 0) {
        	this.lastKnownAssignedDaemonPort = assignedDaemonPort;
        	
          	if (runId > 0) {    
            	synchronized(runIds) {
       				this.runIds.add(runId);
            	}
            }
        }
        else if (runId == -2 ) {           
          	synchronized(runIds) {
          		runIds.clear();
            }
        }  
        else {           
           	synchronized(runIds) {
       			this.runIds.remove(runId);
            }
        }
    }
    
    public final void removeRunId(int runId)
    {
    	synchronized(runIds) {
   			this.runIds.remove(runId);
        }
    }
    
    public final boolean isDown() {
    	return this.down;
    }
    public final boolean isUp() {
    	return !this.down;
    }
    public final void setDown(boolean down) {
    	this.down = down;
    }
    
    /**
     * Returns a copy taken under the lock, so callers can iterate it without holding the lock or
     * seeing later changes.
     */
    public final HashSet<Integer> getTests()
    {
    	HashSet<Integer> tmp;
    	synchronized(runIds) {
    		tmp = new HashSet<Integer>(this.runIds);
        }    	
    	return tmp;
    }
    
    /**
     * Joins the ids with commas in the set's iteration order. An empty set gives "", which is also
     * the form the full constructor accepts for no runs.
     */
    public final String getTestsString()
    {
    	StringBuilder b = new StringBuilder();
    	synchronized(runIds) {
	    	for (Integer i : runIds) {
	    		if (b.length() > 0) b.append(",");
	    		b.append(i);
	    	}
        }    	
    	return b.toString();
    }

    /**
     * Compares only the address identity (name, base, mask, count). Flags, daemon ports and run
     * ids are ignored.
     */
    public final boolean phyEquals(final TsPhyInfo rhs) {
        return rhs.getName().equals(name) && rhs.getBase().equals(base) && rhs.getMask().equals(mask)
                && rhs.getNumIps() == numIps;
    }
    
    // true if the given range lies within this phy's range
    public final boolean containedIn(final String string, int nIps) {
		final int START = 0;
		final int END   = 1;
		final int [][] myRange = new int[2][8];
		final int [][] hisRange = new int[2][8];
		for (int i = 0; i < 8; i++) {
			myRange[START][i] = 0;
			myRange[END][i] = 0;
			hisRange[START][i] = 0;
			hisRange[END][i] = 0;
		}
		IpAddressUtil.ConvertIP(string, hisRange[START]);
		IpAddressUtil.ConvertIP(base, myRange[START]);
		IpAddressUtil.CalculateEnd(hisRange[START], hisRange[END], nIps);
		IpAddressUtil.CalculateEnd(myRange[START], myRange[END], numIps);
    	if (!IpAddressUtil.InRange(hisRange[START], myRange[START], myRange[END])) return false;
    	if (!IpAddressUtil.InRange(hisRange[END], myRange[START], myRange[END])) return false;
		return true;
	}

 
    
    /**
     * Gives the base address, not the name.
     */
    public final String toString() {
        return this.base;
    }
    
    ///returns true if specified name is contained in the same physical port.
    public final boolean isSamePhysicalPort(String otherPortName)
    {
    	return GetPhysicalName(otherPortName).equals( getPhysicalName() );
    }
    
    ///Given a name of the port, returns physical base port name
    public final static String GetPhysicalName(String tsPortName) {
    	return P_TestNode.GetPhysicalName(tsPortName);
    }

    public void dumpTclConfig(final String cmd, StringBuilder s) {
        final String m = "\nls::config " + cmd;
        s.append(m + " -Name \"" + name);
        s.append("\" -Base \"" + base);
        s.append("\" -Mask \"" + mask);
        s.append("\" -NumIps " + numIps);
    }

    /**
     * IsCapturing and Reserved are listed only when true, so a script sees them missing rather
     * than false.
     */
    public TclObject getAllAttributes() throws TclException {
    	TclUtil x = new TclUtil();
        x.add("Base", base);
        x.add("DisableRteAdvert", disableRteAdvert);
        x.add("Driver", driver);
        x.add("Hybrid", hybrid);
        if (captureStatus.isCapturing()) x.add("IsCapturing", true);
        x.add("Mask", mask);
        x.add("Name", name);
        x.add("NumIps", numIps);
        x.add("Promiscuous", promisc);
        if (isReserved) x.add("Reserved", isReserved);
        x.add("RunIds", this.getTestsString());
        x.add("Speed", speed);
        x.add("VlanIds", vlanInfo);
        return x.getList();
    }

    @SuppressWarnings("deprecation")
	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
        final String at = ref.name.toLowerCase();
        if (at.equals("children") || at.startsWith("children-")) {
            return TclString.newInstance("");
        }

        if (at.equals("name")) {
            return TclUtil.CreatePair("Name", name);
        } else if (at.equals("base")) {
            return TclUtil.CreatePair("Base", base);
        } else if (at.equals("driver")) {
            return TclUtil.CreatePair("Driver", driver);
        } else if (at.equals("speed")) {
            return TclUtil.CreatePair("Speed", speed);         
        } else if (at.equals("iscapturing")) {
            return TclUtil.CreatePair("IsCapturing", captureStatus.isCapturing());
        } else if (at.equals("capturestatus")) {
            return TclUtil.CreatePair("CaptureStatus", captureStatus.isCapturing());
        } else if (at.equals("mask")) {
            return TclUtil.CreatePair("Mask", mask);
        } else if (at.equals("numips")) {
            return TclUtil.CreatePair("NumIps", String.valueOf(numIps));       
        } else if (at.equals("reserved")) {
            return TclUtil.CreatePair("Reserved", isReserved);    
        } else if (at.equals("runids")) {
            return TclUtil.CreatePair("RunIds", this.getTestsString());    
        } else if (at.equals("hybrid")) {
            return TclUtil.CreatePair("Hybrid", this.hybrid);  
        } else if (at.equals("promiscuous")) {
            return TclUtil.CreatePair("Promiscuous", this.promisc);       
        } else if (at.equals("vlanids")) {
            return TclUtil.CreatePair("VlanIds", this.vlanInfo);            
        } else if (at.equals("disablerteadvert")) {
            return TclUtil.CreatePair("DisableRteAdvert", this.disableRteAdvert);       
        }

        throw TclUtil.UnknownAttribute("TsPhyInfo", at);
    }
    
    @SuppressWarnings("deprecation")
	public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException {
       
        String at = objRef.name.toLowerCase();

        if (at.equals("name")) {
            setName(value.toString());
        } else if (at.equals("base")) {
            base = value.toString();
        } else if (at.equals("mask")) {
            mask = value.toString();   
        } else if (at.equals("numips")) {
            // ParseInt is applied to the Tcl value, and any failure it raises propagates as a
            // TclException.
            numIps = TclUtil.ParseInt(value);    
            
        } else {
            throw TclUtil.UnknownAttribute("TsPhyInfo", at);
        }
    }
}
