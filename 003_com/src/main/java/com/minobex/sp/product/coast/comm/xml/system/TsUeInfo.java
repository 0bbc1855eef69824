/*
 * Holds one UE's identity, inventory, health readings, reservation, daemon port and SIM list, and
 * publishes them as a Tcl configuration node whose only children are TsUeSimInfo entries. Updates
 * arrive in one of two ways: copyFrom replaces the whole object, and applyTsUpdates refreshes only
 * the reported fields, leaving serial number, state, reservation, ports and SIMs alone. State
 * tracking runs in a cycle. A timed setState marks a change pending, the transition and expiry
 * checks compare state with lastTrapState, and resetStateChange makes the current state the new
 * baseline. toUe converts the object and its SIMs for the UeNodePane view.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.UeNodePane;

import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class TsUeInfo extends TclConfigNode
{
    /**
     * The transition checks below compare only against online, offline, upgrading and setup;
     * setState accepts any string, so state is not confined to this set.
     */
    public static final String STATE_UNKNOWN = "unknown";
    public static final String STATE_ONLINE = "online";
    public static final String STATE_OFFLINE = "offline";
    public static final String STATE_UNAUTHORIZED = "unauthorized";
    public static final String STATE_DELETED = "deleted";
    public static final String STATE_UPGRADING = "upgrading";
    public static final String STATE_SETUP = "setup";

    // Unique serial number of UE
    private String serialNum;
    private String meid;
    private String usbSlotId;
    private String manufacturer;
    private String product;
    private String device;
    private String mdn;
    private String qcat;
    // The current state of the UE
    private String state;
    // The state at the time of the last snmp trap
    private String lastTrapState;
    /**
     * True from a timed setState until resetStateChange; isStateChangeExpired can only report
     * expiry while it is set.
     */
    private boolean stateChangePending;
    /**
     * Target time passed to the timed setState, in the same units as the value later given to
     * isStateChangeExpired.
     */
    private long stateChangeTime;

    private String appVersion;
    private String setupBitmask;
    /**
     * A value above zero means reserved; zero, which constructors without a rid leave in place,
     * means free, and getAllAttributes then omits ReservedRid.
     */
    private int reservedRid;
    private String watchdogVersion;
    private String battery;
    private String temperature;
    private String diskFree;
    private String sysAvailMemory;
    private int assignedDaemonPort;
    // Set only when we set and value > 0
    private int lastKnownAssignedDaemonPort;

    /**
     * Starts as an empty list owned by this object, but getSims returns the list itself and
     * setSims stores the caller's list as given, so callers and this object share it.
     */
    private List<TsUeSimInfo> sims = new ArrayList<>();


    // Copy constructor
    public TsUeInfo(TsUeInfo info)
    {
        super("TsUeInfo");
        // Fields copyFrom does not touch, such as lastTrapState, stateChangePending and
        // stateChangeTime, keep their Java defaults of null, false and 0 in the copy.
        copyFrom(info);
    }

    public TsUeInfo(String serialNum, String meid, String usbSlot, String manufacturer, String product,
                    String device, String state, String appVersion, String mdn, String qcatVersion,
                    String setupBitmask, String watchdogVersion, String temperature, String battery, String diskFree, String memories)
    {
        // Leaves reservedRid, both daemon ports and the state-change fields at zero, null or
        // false, so the new UE reads as unreserved with no pending change; arguments are stored as
        // given, nulls included.
        super("TsUeInfo");
        this.serialNum = serialNum;
        this.meid = meid;
        this.usbSlotId = usbSlot;
        this.product = product;
        this.manufacturer = manufacturer;
        this.device = device;
        this.state = state;
        this.appVersion = appVersion;
        this.mdn = mdn;
        this.qcat = qcatVersion;
        this.setupBitmask = setupBitmask;
        this.watchdogVersion = watchdogVersion;
        this.temperature = temperature;
        this.battery = battery;
        this.diskFree = diskFree;
        this.sysAvailMemory = memories;
    }

    // Same as above, also setting the reservation info
    public TsUeInfo(String serialNum, String meid, String usbSlot, String manufacturer, String product,
                    String device, String state,String appVersion, String mdn, String qcatVersion,
                    String setupBitmask, String watchdogVersion, String temperature, String battery, String diskFree, String memories, int reservedRid)
    {
        // Delegates every other field to the 16-argument constructor, then records the
        // reservation; a rid of zero or less leaves isReserved false.
        this(serialNum, meid, usbSlot, manufacturer, product, device, state, appVersion,mdn,
                qcatVersion, setupBitmask, watchdogVersion, temperature, battery, diskFree, memories);
        this.reservedRid = reservedRid;
    }

    public TsUeInfo()
    {
        super("TsUeInfo");
        // Every string starts empty, so getSetupBitmaskSummary can call length() safely and
        // isStateValidSnmpTrap returns false until a state is set.
        serialNum = "";
        meid = "";
        usbSlotId = "";
        manufacturer = "";
        product = "";
        device = "";
        state = "";
        appVersion = "";
        mdn = "";
        qcat = "";
        setupBitmask = "";
        watchdogVersion = "";
        temperature = "";
        battery = "";
        diskFree = "";
        sysAvailMemory = "";
    }

    /**
     * Overwrites identity, inventory, health, reservation and both daemon ports. The SIM list is
     * refilled in place with the same TsUeSimInfo references, so the two objects share SIM entries
     * but not the list; lastTrapState, stateChangePending and stateChangeTime keep their current
     * values.
     */
    public void copyFrom(TsUeInfo info)
    {
        this.serialNum = info.serialNum;
        this.meid = info.meid;
        this.usbSlotId = info.usbSlotId;
        this.manufacturer = info.manufacturer;
        this.product = info.product;
        this.device = info.device;
        this.state = info.state;
        this.appVersion = info.appVersion;
        this.mdn = info.mdn;
        this.qcat = info.qcat;
        this.setupBitmask = info.setupBitmask;
        this.reservedRid = info.reservedRid;
        this.assignedDaemonPort = info.assignedDaemonPort;
        this.lastKnownAssignedDaemonPort = info.lastKnownAssignedDaemonPort;
        this.watchdogVersion = info.watchdogVersion;
        this.temperature = info.temperature;
        this.battery = info.battery;
        this.diskFree = info.diskFree;
        this.sysAvailMemory = info.sysAvailMemory;
        // Clearing first keeps SIMs from an earlier state of this object from lingering beside the
        // source's entries.
        this.sims.clear();
        this.sims.addAll(info.sims);
    }

    /**
     * Refreshes only the fields a new report carries. Serial number, state and its change
     * tracking, reservation, daemon ports and SIMs keep their current values, so a periodic update
     * neither drops a reservation nor resets a pending state change.
     */
    public void applyTsUpdates(TsUeInfo info)
    {
        this.setMeid(info.getMeid());
        this.setManufacturer(info.getManufacturer());
        this.setProduct(info.getProduct());
        this.setDevice(info.getDevice());
        this.setUsbSlotId(info.getUsbSlotId());
        this.setAppVersion(info.getAppVersion());
        this.setMdn(info.getMdn());
        this.setQcat(info.getQcat());
        this.setSetupBitmask(info.getSetupBitmask());
        this.setWatchdogVersion(info.getWatchdogVersion());
        this.setBattery(info.getBattery());
        this.setTemperature(info.getTemperature());
        this.setSysAvailMemory(info.getSysAvailMemory());
        this.setDiskFree(info.getDiskFree());
    }

    // -------------------------------------
    // Getters and Setters
    // -------------------------------------

    public String getSerialNum()
    {
        return serialNum;
    }

    public void setSerialNum(String serialNum)
    {
        this.serialNum = serialNum;
    }

    public String getMeid()
    {
        return meid;
    }

    public void setMeid(String meid)
    {
        this.meid = meid;
    }

    public String getUsbSlotId()
    {
        return usbSlotId;
    }

    public void setUsbSlotId(String usbSlotId)
    {
        this.usbSlotId = usbSlotId;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }

    public String getProduct()
    {
        return product;
    }

    public void setProduct(String product)
    {
        this.product = product;
    }

    public String getDevice()
    {
        return device;
    }

    public void setDevice(String device)
    {
        this.device = device;
    }

    public String getMdn()
    {
        return mdn;
    }

    public void setMdn(String mdn)
    {
        this.mdn = mdn;
    }

    public String getWatchdogVersion() {return watchdogVersion;}
    public void setWatchdogVersion(String watchdogVersion) {this.watchdogVersion = watchdogVersion;}
    public String getTemperature() { return temperature; }
    public void setTemperature(String temperature) { this.temperature = temperature; }
    public String getBattery() { return battery; }
    public void setBattery(String battery) { this.battery = battery; }
    public String getDiskFree() { return diskFree; }
    public void setDiskFree(String diskFree) { this.diskFree = diskFree; }
    public String getSysAvailMemory() { return sysAvailMemory; }
    public void setSysAvailMemory(String sysAvailMemory) { this.sysAvailMemory = sysAvailMemory; }
    public String getQcat()
    {
        return qcat;
    }

    public void setQcat(String qcat)
    {
        this.qcat = qcat;
    }

    public String getState()
    {
        return this.state;
    }

    public String getLastTrapState()
    {
        return this.lastTrapState;
    }

    public List<TsUeSimInfo> getSims()
    {
        return sims;
    }

    public void setSims(List<TsUeSimInfo> simList)
    {
        this.sims = simList;
    }

    /**
     * Example with stateChangeTime 1000: a target of 61000 is not greater than 1000 + 60000 and
     * gives false, while 61001 gives true; with no pending change the result is false for any
     * target.
     */
    public boolean isStateChangeExpired(long relativeTimeTarget)
    {
        // Return true if last change was valid and expired
        boolean rv = false;
        // If change is pending and expired one minute
        if ((this.stateChangePending) && (relativeTimeTarget > this.stateChangeTime + 60000))
        {
            rv = true;
        }
        return rv;
    }

    /**
     * True only when the last acknowledged state was online and the current one is offline; after
     * resetStateChange both match, so this stays false until state changes again.
     */
    public boolean isStateTransitionOnlineToOffline()
    {
        if (STATE_ONLINE.equals(this.lastTrapState) && STATE_OFFLINE.equals(this.state))
            return true;
        return false;
    }

    /**
     * Accepts either upgrading or setup as the earlier state, each followed by online.
     */
    public boolean isStateTransitionUpgradingSetupToOnline()
    {
        if (((STATE_UPGRADING.equals(this.lastTrapState) || STATE_SETUP.equals(this.lastTrapState)) && STATE_ONLINE.equals(this.state)))
            return true;
        return false;
    }


    // Returns true if this object state is an accepted value
    public boolean isStateValidSnmpTrap()
    {
        // Accepts any non-empty text, including values outside the STATE_ constants.
        return (this.state != null && !this.state.isEmpty());
    }

    /// Should be called after take action on change
    public void resetStateChange()
    {
        // Copying state into lastTrapState makes the current value the baseline for the next
        // transition check.
        this.lastTrapState = this.state;
        this.stateChangePending = false;
    }

    // Sets the state and marks the change as pending; it expires after a minute
    public void setState(String new_state, long target_time)
    {
        this.state = new_state;
        this.stateChangeTime = target_time;
        this.stateChangePending = true;
    }

    /**
     * Changes state without marking a pending change or updating the time, so isStateChangeExpired
     * is unaffected; the transition checks still compare the new value with lastTrapState.
     */
    public void setState(String new_state)
    {
        this.state = new_state;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public String getSetupBitmask()
    {
        return setupBitmask;
    }

    /**
     * Maps the raw bitmask text. Empty gives an empty summary, "-1" gives IN_PROGRESS, "0" gives
     * OK, and anything else, for example "12", gives "WARNINGS: 12". The bitmask must be non-null
     * because length() is called on it first.
     */
    public String getSetupBitmaskSummary()
    {
        if (this.setupBitmask.length()== 0)
        {
            return "";
        }
        else if ("-1".equals(this.setupBitmask))
        {
            return "IN_PROGRESS";
        }
        else if ("0".equals(this.setupBitmask))
        {
            return "OK";
        }
        return "WARNINGS: " + this.setupBitmask;
    }

    public void setSetupBitmask(String setupBitmask)
    {
        this.setupBitmask = setupBitmask;
    }

    public boolean isReserved()
    {
        // Only a rid above zero counts, so negative values also read as unreserved.
        if (reservedRid > 0)
        {
            return true;
        }
        return false;
    }

    public int getReservedRid() { return reservedRid; }

    public void setReserved(int rid)
    {
        this.reservedRid = rid;
    }

    public int getAssignedDaemonPort()
    {
        return assignedDaemonPort;
    }
    public int getLastKnownAssignedDaemonPort()
    {
        return lastKnownAssignedDaemonPort;
    }
    public void setAssignedDaemonPort(int port)
    {
        // Example: setting 5000 and then 0 leaves assignedDaemonPort at 0 while
        // lastKnownAssignedDaemonPort stays 5000.
        assignedDaemonPort = port;
        if (port > 0) {
        	lastKnownAssignedDaemonPort = port;
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Joins eleven fields with colons in a fixed order; a null field prints as "null".
        sb.append(serialNum).append(":").append(meid).append(":").append(usbSlotId).append(":")
                .append(manufacturer).append(":").append(product).append(":").append(device).append(":")
                .append(state).append(":").append(appVersion).append(":").append(mdn).append(":").append(qcat).append(":")
                .append(setupBitmask);
        return sb.toString();
    }

    /**
     * Converts each SIM with toSim in list order, then carries over only serial number, USB slot,
     * manufacturer, product and MEID into the view object.
     */
    public UeNodePane.Ue toUe()
    {
        UeNodePane.Ue ue;
        List<UeNodePane.Sim> qsims = new ArrayList<>();
        for (TsUeSimInfo sim : sims)
        {
            qsims.add(sim.toSim());
        }
        ue = new UeNodePane.Ue(getSerialNum(), getUsbSlotId(), getManufacturer(), getProduct(), getMeid(), qsims);
        return ue;
    }

    @Override
    public TclObject getAllAttributes() throws TclException
    {
        // Adds pairs in alphabetical key order, including ReservedRid only when the UE is
        // reserved, then a final children pair holding one SimN entry per SIM, numbered from 0.
        TclUtil attributeList = new TclUtil();
        attributeList.add("AppVersion", this.appVersion);
        attributeList.add("BatteryLevel", this.battery);
        attributeList.add("Device", this.device);
        attributeList.add("DiskFree", this.diskFree);
        attributeList.add("Manufacturer", this.manufacturer);
        attributeList.add("Mdn", this.mdn);
        attributeList.add("Meid", this.meid);
        attributeList.add("Product", this.product);
        if (this.reservedRid > 0)
        {
            attributeList.add("ReservedRid", this.reservedRid);
        }
        attributeList.add("SerialNum", this.serialNum);
        attributeList.add("SetupBitmask", this.setupBitmask);
        attributeList.add("State", this.state);
        attributeList.add("SystemAvailMemory", this.sysAvailMemory);
        attributeList.add("Temperature", this.temperature);
        attributeList.add("UsbSlotId", this.usbSlotId);
        attributeList.add("WatchdogAppVersion", this.watchdogVersion);
        // Process children as a list of lists with sim children
        TclUtil childList = new TclUtil();
        for (int i = 0; i < this.sims.size(); i++)
        {
            TsUeSimInfo sim = this.sims.get(i);
            childList.add("Sim" + i, sim);
        }
        attributeList.add(TclUtil.CreatePair("children", childList.getList()));
        return attributeList.getList();
    }

    @Override
    public TclObject getAttribute(ConfigAttribute attr) throws TclException
    {
        // Lower-casing makes attribute lookup case-insensitive; the returned pair carries its own
        // display key.
        String attribute_name = attr.name.toLowerCase();
        if (attribute_name.equals("children") || attribute_name.startsWith("children-"))
        {
            int index = attr.index;
            String childName = TclUtil.ParseChild(attribute_name);
            // An empty child name lists all SIMs as Sim0, Sim1 and so on, the same shape as the
            // children pair in getAllAttributes. "sim" passes the requested index to
            // TclUtil.GetChildren, and any other child name raises an error.
            if (childName.length() == 0)
            {
                TclUtil retlist = new TclUtil();
                for (int i = 0; i < this.sims.size(); i++)
                {
                    TsUeSimInfo sim = this.sims.get(i);
                    retlist.add("Sim" + i, sim);
                }
                return retlist.getList();
            }
            else if (childName.equals("sim"))
            {
                return TclUtil.GetChildren("Sim", index, this.sims);
            }
            else
            {
                throw TclUtil.UnknownChild(this.nodeType, childName);
            }
        }
        else if (attribute_name.equals("serialnum"))
        {
            return TclUtil.CreatePair("SerialNum", this.serialNum);
        }
        else if (attribute_name.equals("meid"))
        {
            return TclUtil.CreatePair("Meid", this.meid);
        }
        else if (attribute_name.equals("manufacturer"))
        {
            return TclUtil.CreatePair("Manufacturer", this.manufacturer);
        }
        else if (attribute_name.equals("product"))
        {
            return TclUtil.CreatePair("Product", this.product);
        }
        else if (attribute_name.equals("state"))
        {
            return TclUtil.CreatePair("State", this.state);
        }
        else if (attribute_name.equals("appversion"))
        {
            return TclUtil.CreatePair("AppVersion", this.appVersion);
        }
        else if (attribute_name.equals("setupbitmask"))
        {
            return TclUtil.CreatePair("SetupBitmask", this.setupBitmask);
        }
        else if (attribute_name.equals("usbslotid"))
        {
            return TclUtil.CreatePair("UsbSlotId", this.usbSlotId);
        }

        // Added possible nulls
        else if (attribute_name.equals("device"))
        {
            // String.valueOf turns a null field into the text "null" instead of passing null to
            // CreatePair; the qcat and mdn branches below do the same.
            return TclUtil.CreatePair("Device", String.valueOf(this.device));
        }else if(attribute_name.equals("qcatversion"))
        {
            return TclUtil.CreatePair("QcatVersion", String.valueOf(this.qcat));
        }else if(attribute_name.equals("mdn"))
        {
            return TclUtil.CreatePair("Mdn", String.valueOf(this.mdn));
        }
        else if (attribute_name.equals("reservedrid"))
        {
            // Unlike getAllAttributes, this returns ReservedRid even when it is zero.
            return TclUtil.CreatePair("ReservedRid", this.reservedRid);
        }
        else if (attribute_name.equals("watchdogappversion"))
        {
            return TclUtil.CreatePair("WatchdogAppVersion", this.watchdogVersion);
        }
        else if (attribute_name.equals("batterylevel"))
        {
            return TclUtil.CreatePair("BatteryLevel", this.battery);
        }
        else if (attribute_name.equals("temperature"))
        {
            return TclUtil.CreatePair("temperature", this.temperature);
        }
        else if (attribute_name.equals("diskfree"))
        {
            return TclUtil.CreatePair("DiskFree", this.diskFree);
        }
        else if (attribute_name.equals("systemavailmemory"))
        {
            return TclUtil.CreatePair("SystemAvailMemory", this.sysAvailMemory);
        }
        else
        {
            // Any unrecognised name raises a Tcl error that names the lower-cased attribute.
            throw TclUtil.UnknownAttribute("TsUeInfo", attribute_name);
        }
    }

    /**
     * Resolves only the first attribute in the list, so attrs must hold at least one entry; sim is
     * the only child kind.
     */
    @Override
    public TclAccess getChildHandle(List<ConfigAttribute> attrs) throws TclException
    {
        TclUtil.DisplayTrace(attrs);

        // Get first attribute in list
        ConfigAttribute attr = attrs.get(0);
        String attrName = attr.name.toLowerCase();
        int index = attr.index;
        // if no index not assigned assume zero
        if (index <= 0) index = 0;
        // Example with two SIMs: index -1 or 0 returns the first, 1 returns the second, and 2
        // raises "No Sim at index 2".
        if (attrName.equals("sim"))
        {
            if (index < this.sims.size())
            {
                return this.sims.get(index);
            }
            else
            {
                throw TclUtil.GenericException("No Sim at index " + index);
            }
        }
        else
        {
            throw TclUtil.UnknownChild(this.nodeType, attrName);
        }
    }
}
