/*
 * Describes one WLAN card radio: its MIMO mode, reservation and capture flags, and the daemon port
 * and test run ids currently using it, exposed as a Tcl configuration node with no children. The
 * run id set is guarded by a lock on the set itself in each method that touches it.
 * setAssignedDaemonPort and removeRunId keep the set in step with port assignment. Each instance
 * also holds a capture status object of type Wlan.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;

import java.util.HashSet;

import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class TsWiFiInfo extends TclConfigNode
{
    public static final String[] MIMO_MODES = {"N/A", "ON","OFF"};

    private String name;
    /**
     * Index 0 is "N/A", the value mimo keeps if no constructor assigns it.
     */
    private String mimo = MIMO_MODES[0];
    private int psylockeIndex;
    private int radioIndex;
    private String wifi80211Version;
    private String cardVersion;
    private boolean capturing;
    private boolean reserved;
    private int assignedDaemonPort;
    // Set only when we set and value > 0
    private int lastKnownAssignedDaemonPort;

    /**
     * Final and built in each constructor except the copy constructor, which takes the source's
     * reference, so a copy and its source share one capture status.
     */
    private final TsPortCaptureStatusInfo captureStatus;
    /**
     * Each method that reads or writes the set first synchronizes on the set; getTests hands out a
     * snapshot copy.
     */
    private final HashSet<Integer> testRunIds = new HashSet<>();

    // Copy constructor
    public TsWiFiInfo(TsWiFiInfo info)
    {
        super("TsWiFiInfo");
        // Copies name, card index, versions, MIMO and the capture and reserved flags; radio index,
        // daemon ports and run ids start at their defaults.
        this.name = info.name;
        this.psylockeIndex = info.psylockeIndex;
        this.wifi80211Version = info.wifi80211Version;
        this.cardVersion = info.cardVersion;
        this.mimo = info.mimo;
        this.capturing = info.capturing;
        this.reserved = info.reserved;
        this.captureStatus = info.captureStatus;
    }

    public TsWiFiInfo(String name, int psylockeIndex, int radioIndex, String version80211, String cardVersion, Boolean mimo)
    {
        super("TsWiFiInfo");
        this.name = name;
        // The Boolean argument goes through Get_Mimo, so null becomes "N/A".
        this.mimo = Get_Mimo(mimo);
        this.psylockeIndex = psylockeIndex;
        this.radioIndex = radioIndex;
        this.wifi80211Version = version80211;
        this.cardVersion = cardVersion;
        this.captureStatus = new TsPortCaptureStatusInfo(this.name, TsPortCaptureStatusInfo.PortType.Wlan);
    }

    // testRunIds is a comma separated list; entries that are not numbers are skipped
    public TsWiFiInfo(String name, int psylockeIndex, int radioIndex, String version80211, String cardVersion,
                      String mimo, boolean capturing, boolean reserved, String testRunIds)
    {
        super("TsWiFiInfo");
        this.name = name;
        // Stored as given, without checking it against MIMO_MODES.
        this.mimo = mimo;
        this.psylockeIndex = psylockeIndex;
        this.radioIndex = radioIndex;
        this.wifi80211Version = version80211;
        this.cardVersion = cardVersion;
        this.capturing = capturing;
        this.reserved = reserved;
        this.captureStatus = new TsPortCaptureStatusInfo(this.name, TsPortCaptureStatusInfo.PortType.Wlan);
        if (testRunIds != null && testRunIds.length() > 0)
        {
            // Example: "4,7,x" adds 4 and 7 and skips x; " 5" with a leading space is also skipped
            // because parseInt does not trim.
            String[] ids = testRunIds.split(",");
            for (String id : ids) {
                try {
                    this.testRunIds.add(Integer.parseInt(id));
                } catch (NumberFormatException ignore) {}
            }
        }
    }

    public TsWiFiInfo()
    {
        super("TsWiFiInfo");
        name = "";
        psylockeIndex = 0;
        wifi80211Version = "";
        cardVersion = "";
        // Built from the empty name assigned just above.
        captureStatus = new TsPortCaptureStatusInfo(this.name, TsPortCaptureStatusInfo.PortType.Wlan);
    }

    // -------------------------------------
    // Getters and Setters
    // -------------------------------------


    public final int getPsylockeIndex()
    {
        return psylockeIndex;
    }

    public final void setPsylockeIndex(int psylockeIndex)
    {
        this.psylockeIndex = psylockeIndex;
    }

    public final int getRadioIndex()
    {
        return radioIndex;
    }

    public final void setRadioIndex(int radioIndex)
    {
        this.radioIndex = radioIndex;
    }


    public final String get80211Version()
    {
        return wifi80211Version;
    }

    public final void set80211Version(String version80211)
    {
        this.wifi80211Version = version80211;
    }

    public final String getCardVersion()
    {
        return cardVersion;
    }

    public final void setCardVersion(String cardVersion)
    {
        this.cardVersion = cardVersion;
    }

    public final String getMimo()
    {
        return mimo;
    }

    public final void setMimo(String mimo)
    {
        this.mimo = mimo;
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        // Rejecting null before the assignment means the previous name survives a failed call.
        if (name == null)
        {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    public final void setCapturing(boolean capturing)
    {
        this.capturing = capturing;
    }


    public final TsPortCaptureStatusInfo getCaptureStatus()
    {
        return this.captureStatus;
    }

    public final boolean isCapturing()
    {
        return this.capturing;
    }

    public final boolean isReserved()
    {
        return reserved;
    }

    public final void setReserved(boolean reserved) {this.reserved = reserved;}

    public final int getAssignedDaemonPort()
    {
        return assignedDaemonPort;
    }
    public final int getLastKnownAssignedDaemonPort()
    {
        return lastKnownAssignedDaemonPort;
    }
    /**
     * A port above zero is recorded, and a positive session id joins the run ids. With zero or
     * less, session id -2 empties the set and any other id is removed alone. Example: (7000, 3)
     * gives ids {3} and last known port 7000; then (0, 3) empties the set but keeps 7000.
     */
    public final void setAssignedDaemonPort(int port, int connSessionId)
    {
        assignedDaemonPort = port;
        if (port > 0) {
        	lastKnownAssignedDaemonPort = port;
        	if (connSessionId > 0) {
        		synchronized (testRunIds) {
        			testRunIds.add(connSessionId);
				}
			}
        } else if (connSessionId != -2) {
        	// drop only this run id
        	synchronized (testRunIds) {
				testRunIds.remove(connSessionId);
			}
		} else { // connSessionId == -2 clears all run ids
    		synchronized (testRunIds) {
				testRunIds.clear();
			}
        }
    }

    /**
     * Removes one id under the lock without touching either port field.
     */
    public final void removeRunId(int connSessionId) {
    	synchronized (testRunIds) {
			testRunIds.remove(connSessionId);
		}
	}

    /**
     * Copying under the lock lets callers iterate without holding it while other threads change
     * the set.
     */
    public final HashSet<Integer> getTests() {
    	synchronized (testRunIds) {
			return new HashSet<>(testRunIds);
		}
	}

	/**
	 * Joins the ids with commas under the lock; HashSet order is unspecified, so one set may print
	 * as "3,9" or "9,3", and an empty set gives an empty string.
	 */
	public final String getTestsString() {
    	StringBuilder rids = new StringBuilder();
    	synchronized (testRunIds) {
    		for (int rid : testRunIds) {
    			if (rids.length() > 0) {
    				rids.append(",");
				}
    			rids.append(rid);
			}
		}
    	return rids.toString();
	}


    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.name).append(":").append(this.psylockeIndex).append(":").append(radioIndex);
        return sb.toString();
    }

    @Override
    public TclObject getAllAttributes() throws TclException
    {
        // Keys are alphabetical; IsCapturing, RadioIndex and Reserved are added only when true or
        // above zero, while getAttribute returns them in every case.
        TclUtil attributeList = new TclUtil();
        attributeList.add("CardIndex", this.psylockeIndex);
        attributeList.add("CardVersion", this.cardVersion);
        if (this.isCapturing())
        {
            attributeList.add("IsCapturing", true);
        }
        attributeList.add("Mimo", this.mimo);
        attributeList.add("Name", this.name);
        if (radioIndex > 0)
        {
            attributeList.add("RadioIndex", this.radioIndex);
        }
        if (reserved)
        {
            attributeList.add("Reserved", this.reserved);
        }
        attributeList.add("RunIds", this.getTestsString());
        attributeList.add("WiFiVersion", this.wifi80211Version);
        return attributeList.getList();
    }

    @Override
    public TclObject getAttribute(ConfigAttribute attr) throws TclException
    {
        String attribute_name = attr.name.toLowerCase();
        if (attribute_name.equals("children") || attribute_name.startsWith("children-"))
        {
            // A WiFi node has no children, so children queries get an empty string rather than an
            // error.
            return TclString.newInstance("");
        }
        else if (attribute_name.equals("name"))
        {
            return TclUtil.CreatePair("Name", this.name);
        }
        else if (attribute_name.equals("cardindex"))
        {
            // The CardIndex key reports psylockeIndex.
            return TclUtil.CreatePair("CardIndex", this.psylockeIndex);
        }
        else if (attribute_name.equals("radioindex"))
        {
            return TclUtil.CreatePair("RadioIndex", this.radioIndex);
        }
        else if (attribute_name.equals("iscapturing"))
        {
            return TclUtil.CreatePair("IsCapturing", this.isCapturing());
        }
        else if (attribute_name.equals("wifiversion"))
        {
            return TclUtil.CreatePair("WiFiVersion", this.wifi80211Version);
        }
        else if (attribute_name.equals("cardversion"))
        {
            // String.valueOf turns a null card version into the text "null".
            return TclUtil.CreatePair("CardVersion", String.valueOf(this.cardVersion));
        }
        else if (attribute_name.equals("mimo"))
        {
            return TclUtil.CreatePair("Mimo", this.mimo);
        }
        else if (attribute_name.equals("reserved"))
        {
            return TclUtil.CreatePair("Reserved", this.reserved);
        }
        else if (attribute_name.equals("runids"))
        {
            return TclUtil.CreatePair("RunIds", this.getTestsString());
        }
        else
        {
            throw TclUtil.UnknownAttribute("TsWiFiInfo", attribute_name);
        }
    }

    /**
     * Example: Boolean.TRUE gives "ON", Boolean.FALSE gives "OFF", and null gives "N/A".
     */
    public static String Get_Mimo(Boolean b)
    {
        if (b == null)
            return MIMO_MODES[0];
        if (b)
            return MIMO_MODES[1];
        return MIMO_MODES[2];
    }

}
