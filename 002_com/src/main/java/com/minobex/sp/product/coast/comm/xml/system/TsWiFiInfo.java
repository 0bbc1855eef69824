/*
 * Describes one WiFi radio: its name, card and radio indexes, versions, MIMO mode, capture and
 * reservation flags, daemon port and the set of run ids using it. getAllAttributes and
 * getAttribute expose these values to Tcl scripts. TsWiFisElement creates instances with the
 * nine-argument constructor when it parses XML and reads them back through the getters when it
 * formats. The run id set is shared mutable state, guarded by synchronizing on the set itself, and
 * getTests and getTestsString read it under that lock.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.HashSet;

import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/** Class to hold a WiFi and its associated methods */
public class TsWiFiInfo extends TclAccessBase {
	
    /**
     * Index 0 means the mode is unknown and is the default for mimo; indexes 1 and 2 are what
     * Get_Mimo returns for true and false.
     */
    public static final String[] MIMO_MODES = { "N/A", "ON", "OFF" };
    private String name;
    private int psylockeCard;
    private int radioIndex;
    private String wifiVersion;
    private String mimo = MIMO_MODES[0];
    private String cardVersion;
    private boolean capturing;
    private boolean isReserved;
    private int assignedDaemonPort;
    private int lastKnownAssignedDaemonPort;
    /**
     * Final, so each instance keeps one capture status object; setName does not rename it.
     */
    private final TsPortCaptureStatusInfo captureStatus;
    /**
     * Every read and write below locks this set, because ports and run ids may be updated while
     * other threads list the tests.
     */
    private final HashSet<Integer> runIds = new HashSet<Integer>();
    
    /**
     * Takes the source's capture status object itself, so both instances share it; radioIndex, the
     * port fields and the run ids start at their defaults.
     */
    public TsWiFiInfo(TsWiFiInfo wifi) {
    	super("TsWiFiInfo");
    	
    	this.name = wifi.name;
    	this.psylockeCard = wifi.psylockeCard;
    	this.wifiVersion = wifi.wifiVersion;
    	this.cardVersion = wifi.cardVersion;
    	this.mimo = wifi.mimo;
        this.capturing = wifi.capturing;
        this.isReserved = wifi.isReserved;
        this.captureStatus = wifi.captureStatus;
    }

    /**
     * A null mimo flag becomes "N/A" via Get_Mimo; the capture and reservation flags start false.
     */
    public TsWiFiInfo(String n, int psylockeCard, int ri, String wifiVersion, String cardVersion, Boolean mimo) {
    	super("TsWiFiInfo");
    	
        name = n;
        this.mimo = Get_Mimo(mimo);
        this.psylockeCard = psylockeCard;
        radioIndex = ri;
        this.wifiVersion = wifiVersion;
        this.cardVersion = cardVersion;
        this.captureStatus = new TsPortCaptureStatusInfo(name, TsPortCaptureStatusInfo.Type.Wlan);
    }
    
    /**
     * Stores the mimo text as given, with no check against MIMO_MODES.
     */
    public TsWiFiInfo(String n, int psylockeCard, int ri, String wifiVersion, String cardVersion, String mimo, boolean capturing, boolean isReserved, String runIds) {
    	super("TsWiFiInfo");
    	
    	name = n;
        this.mimo = mimo;
        this.psylockeCard = psylockeCard;
        radioIndex = ri;
    	this.wifiVersion = wifiVersion;
    	this.cardVersion = cardVersion;
        this.capturing = capturing;
        this.isReserved = isReserved;
        this.captureStatus = new TsPortCaptureStatusInfo(name, TsPortCaptureStatusInfo.Type.Wlan);

        if (runIds != null && runIds.length() > 0) {
            // Entries that do not parse as integers are dropped: "3,x, 7" yields only 3, because
            // Integer.parseInt rejects the leading space in " 7". Repeated ids collapse into one
            // set entry.
            String[] ids = runIds.split(",");
            for (String id : ids) {
                try {
                    this.runIds.add(Integer.parseInt(id));
                } catch (NumberFormatException ex) {
                    // Ignore
                }
            }
        }
        
    }

    /**
     * radioIndex stays 0 and mimo stays "N/A"; captureStatus is created with the empty name.
     */
    public TsWiFiInfo() {
    	super("TsWiFiInfo");
    	
        name = "";
    	this.psylockeCard = 0;
    	this.wifiVersion = "";
    	this.cardVersion = "";
        captureStatus = new TsPortCaptureStatusInfo(name, TsPortCaptureStatusInfo.Type.Wlan);
    }
    
    public final int getPsylockeIndex() { return psylockeCard; }
    public final void setPsylockeIndex(int i) { psylockeCard = i; }
    public final int getRadioIndex() { return radioIndex; }
    public final void setRadioIndex(int i) { radioIndex = i; }
    public final String get80211Version() { return wifiVersion; }
    public final void set80211Version(String wifiVersion) { this.wifiVersion = wifiVersion; }
    public final String getCardVersion() { return cardVersion; }
    public final void setCardVersion(String cardVersion) { this.cardVersion = cardVersion; }
    public final String getMimo() { return mimo; }
    public final void setMimo(String mimo) { this.mimo = mimo; }
    public final String getName() { return name; }

    public final void setName(String n) {
    	if (null == n) throw new NullPointerException("name is null");
    	name = n;
    }

    public final void setCapturing(boolean b) { capturing = b; }
    public final TsPortCaptureStatusInfo getCaptureStatus() { return captureStatus; }
    public final boolean isCapturing() { return capturing; }
    public final boolean isReserved() { return isReserved; }
    public final void setReserved(boolean b) { isReserved = b; }
    public final int getAssignedDaemonPort() {
        return assignedDaemonPort;
    }
    public final int getLastKnownAssignedDaemonPort() { return lastKnownAssignedDaemonPort; }
    /**
     * A positive port becomes the last known port and a positive runid is added. A non-positive
     * port with runid -2 clears all run ids, and any other non-positive port removes runid. For
     * example, (5000, 12) adds 12; a later (0, 12) removes it while the last known port stays
     * 5000.
     */
    public final void setAssignedDaemonPort(int port, int runid) {
        assignedDaemonPort = port;
        if (port > 0) {
            lastKnownAssignedDaemonPort = port;
            if (runid > 0) {
                synchronized (runIds) {
                    runIds.add(runid);
                }
            }
        } else if (runid == -2) {   // Reset run ids
            synchronized (runIds) {
                runIds.clear();
            }
        } else {    // Remove the passed-in run id
            synchronized (runIds) {
                runIds.remove(runid);
            }
        }
    }
    public final void removeRunId(int runid) {
            synchronized (runIds) {
                runIds.remove(runid);
            }
    }

    /**
     * Returns a copy made under the lock, so callers can iterate it without holding the lock and
     * do not see later changes.
     */
    public final HashSet<Integer> getTests() {
        synchronized (runIds) {
            return new HashSet<Integer>(runIds);
        }
    }
    /**
     * HashSet order is unspecified, so {3, 7} can come out as "3,7" or "7,3"; an empty set gives
     * "".
     */
    public final String getTestsString() {
        StringBuilder s = new StringBuilder();
        synchronized (runIds) {
            for (Integer id : runIds) {
                if (s.length() > 0) s.append(",");
                s.append(id);
            }
        }
        return s.toString();
    }

    public final String toString() { return name + ":" + psylockeCard + ":" + radioIndex; }
    
    @Override
    public TclObject getAllAttributes() throws TclException {
		
        TclUtil u = new TclUtil();
        u.add("CardIndex", psylockeCard);
        u.add("CardVersion", cardVersion);
        // IsCapturing, RadioIndex and Reserved are emitted only when true or positive, while
        // RunIds is always present, possibly empty.
        if (isCapturing()) u.add("IsCapturing", true);
        u.add("Mimo", mimo);
        u.add("Name", name);
        if (radioIndex > 0) u.add("RadioIndex", radioIndex);
        if (isReserved) u.add("Reserved", isReserved);
        u.add("RunIds", getTestsString());

        u.add("WiFiVersion", wifiVersion);

        return u.getList();
    }
    
    @Override 
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException { 
    
    	TclObject result = null;
    	
    	// Lowercased so matching is case-insensitive.
    	String attrName = ref.name.toLowerCase();
	
    	// Child queries get an empty string, since a radio has no child objects.
    	if ((attrName.equals("children") || attrName.startsWith("children-"))) {
	    
    		result = TclString.newInstance("");
	    
    	} else if (attrName.equals("name")) {
	    
    		result = TclUtil.CreatePair("Name", name);
	    
    	} else if (attrName.equals("cardindex")) {
	    
    		result = TclUtil.CreatePair("CardIndex", psylockeCard);
	    
    	} else if (attrName.equals("radioindex")) {
	    
    		result = TclUtil.CreatePair("RadioIndex", radioIndex);
	    
    	} else if (attrName.equals("iscapturing")) {
	    
    		result = TclUtil.CreatePair("IsCapturing", isCapturing());
	    
    	} else if (attrName.equals("wifiversion")) {
	    
    		result = TclUtil.CreatePair("WiFiVersion", wifiVersion);
	    
    	} else if (attrName.equals("cardversion")) {
	    
    		result = TclUtil.CreatePair("CardVersion", String.valueOf(cardVersion));
	    
    	} else if (attrName.equals("mimo")) {
	    
    		result = TclUtil.CreatePair("Mimo", mimo);
	    
    	} else if (attrName.equals("reserved")) {
	    
    		result = TclUtil.CreatePair("Reserved", isReserved);
	    
    	} else if (attrName.equals("runids")) {
	    
    		result = TclUtil.CreatePair("RunIds", getTestsString());
	    
    	} else {
	    
    		throw TclUtil.UnknownAttribute("TsWiFiInfo", attrName);
	    
    	}
	
    	return result;	
    }


	/**
	 * Maps a three-valued flag to MIMO_MODES: null gives "N/A", true gives "ON" and false gives
	 * "OFF".
	 */
	public static String Get_Mimo(Boolean mimo) {
	    
		if (mimo == null) return MIMO_MODES[0];
	    
		return mimo ? MIMO_MODES[1] : MIMO_MODES[2];
	}
}
