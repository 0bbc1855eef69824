/*
 * Holds the identity, status readings, reservation and daemon port of one watched client together
 * with its SIM entries, and serves them to Tcl scripts through getAllAttributes and getAttribute.
 * State tracking runs in a cycle. setState(s, now) stores the new state, its time and a change
 * flag, and isStateChangeExpired measures how long that change has stood. The transition checks
 * compare the current state against lastTrapState, and resetStateChange copies the current state
 * into lastTrapState and clears the flag, which starts the next cycle. toUe converts the object
 * and its SIMs into the UeNodePane model.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.UeNodePane;

import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/** Class to hold a Watchdog client's system information and associated methods */
public final class TsUeInfo extends TclAccessBase {
    /**
     * These are the values the transition checks compare state against; setState accepts any
     * string, so other values can also be stored.
     */
    public static final String STATE_UNKNOWN = "unknown";
    public static final String STATE_ONLINE = "online";
    public static final String STATE_OFFLINE = "offline";
    public static final String STATE_UNAUTHORIZED = "unauthorized";
    public static final String STATE_DELETED = "deleted";
    public static final String STATE_UPGRADING = "upgrading";
    public static final String STATE_SETUP = "setup";

    private String serialNum;
    private String meid;
    private String usbId;
    private String manufacturer;
    private String product;
    private String device;
    private String mdn;
    private String qcat;
    private String state;
    /* The state as of the last resetStateChange() */
    private String lastTrapState;
    /**
     * Set only by the timed setState and cleared only by resetStateChange; while it is false,
     * isStateChangeExpired always returns false.
     */
    private boolean stateChange;
    /**
     * Holds the time passed to the timed setState; isStateChangeExpired adds 60000 to it, so
     * callers must pass milliseconds from one clock.
     */
    private long  stateChangeTime;
    private String appVersion;
    private String setupBitMask;
    /**
     * Zero, which is the int default, or any negative value means not reserved; see isReserved.
     */
    private int reservedRid;
    private String wdVersion;
    private String battery;
    private String temperature;
    private String diskFree;
    private String sysAvailMemory;
    private int assignedDaemonPort;
    /**
     * Keeps the most recent positive port after the assigned port is set back to zero or below.
     */
    private int lastKnownAssignedDaemonPort;
    /** The SimInfo objects themselves, not copies, so a copied TsUeInfo shares them with its source. */
    private List<TsUeSimInfo> sims = new ArrayList<>();

    /**
     * The sims field initializer runs before this body, so copyFrom clears and fills a fresh list
     * owned by the new object.
     */
    public TsUeInfo(TsUeInfo ce) { super("TsUeInfo"); copyFrom(ce); }

    /**
     * Leaves reservedRid and both ports at 0, lastTrapState null and sims empty; any argument may
     * be null and is stored as given.
     */
    public TsUeInfo(String serialNum, String meid, String usbId, String man, String prod,
                    String dev, String state, String app, String mdn, String qcat,
                    String setup, String wdv, String temp, String bat,
                    String disk, String mem) {
        super("TsUeInfo");
        this.serialNum = serialNum;
		this.meid = meid;
        this.usbId = usbId;
        this.product = prod;
        this.manufacturer = man;
        this.device = dev;
        this.state = state;
        appVersion = app;
        this.mdn = mdn;
        this.qcat = qcat;
        this.setupBitMask = setup;
        this.wdVersion = wdv;
        this.temperature = temp;
        this.battery = bat;
        this.diskFree = disk;
        this.sysAvailMemory = mem;
    }

    /**
     * Delegates all strings to the 16-argument constructor and then sets the reservation id, so a
     * positive value makes isReserved true.
     */
    public TsUeInfo(String serialNum, String meid, String usbId, String man, String prod,
                    String dev, String state, String app, String mdn, String qcat,
                    String setup, String wdv, String temp, String bat,
                    String disk, String mem, int reservedRid) {

        this(serialNum, meid, usbId, man, prod, dev, state, app, mdn, qcat, setup, wdv, temp, bat, disk, mem);

        this.reservedRid = reservedRid;

    }

    /**
     * Every string except lastTrapState starts empty rather than null, so getSetupBitmaskSummary
     * returns "" and isStateValidSnmpTrap returns false until a state is set.
     */
    public TsUeInfo() {
        super("TsUeInfo");
        serialNum = "";
		meid = "";
        usbId = "";
        manufacturer = "";
        product = "";
        device = "";
        state = "";
        appVersion = "";
        mdn = "";
        qcat = "";
        setupBitMask = "";
        wdVersion = "";
        temperature = "";
        battery = "";
        diskFree = "";
        sysAvailMemory = "";
    }

    /**
     * Copies the descriptive, reservation and port fields; lastTrapState, stateChange and
     * stateChangeTime keep this object's own values.
     */
    public void copyFrom(TsUeInfo ce) {
        this.serialNum = ce.serialNum;
		this.meid = ce.meid;
        this.usbId = ce.usbId;
        this.manufacturer = ce.manufacturer;
        this.product = ce.product;
        this.device = ce.device;
        this.state = ce.state;
        this.appVersion = ce.appVersion;
        this.mdn = ce.mdn;
        this.qcat = ce.qcat;
        this.setupBitMask = ce.setupBitMask;
        this.reservedRid = ce.reservedRid;
        this.assignedDaemonPort = ce.assignedDaemonPort;
        this.lastKnownAssignedDaemonPort = ce.lastKnownAssignedDaemonPort;
        this.wdVersion = ce.wdVersion;
        this.temperature = ce.temperature;
        this.battery = ce.battery;
        this.diskFree = ce.diskFree;
        this.sysAvailMemory = ce.sysAvailMemory;
        this.sims.clear();
        this.sims.addAll(ce.sims);
    }

    /**
     * Returns the live list, so adding to it changes this object's SIMs.
     */
    public List<TsUeSimInfo> getSims() { return sims; }
    /**
     * Stores the caller's list itself, so later changes through either reference are seen by both;
     * toUe and copyFrom read this list.
     */
    public void setSims(List<TsUeSimInfo> simList) { sims = simList; }

    /**
     * Converts each SIM in list order via toSim and packages them with serial number, USB slot,
     * manufacturer, product and meid; no other fields are carried over.
     */
    public UeNodePane.Ue toUe()
    {
        List<UeNodePane.Sim> qsims = new ArrayList<>();
        for (TsUeSimInfo sim : sims)
        {
            qsims.add(sim.toSim());
        }
        return new UeNodePane.Ue(getSerialNum(), getUsbSlotId(), getManufacturer(), getProduct(), getMeid(), qsims);
    }

    public String getSerialNum() { return serialNum; }
    public void setSerialNum(String s) { serialNum = s; }

	public String getMeid() { return meid; }
	public void setMeid(String s) { meid = s; }

    public String getUsbSlotId() { return usbId; }
    public void setUsbSlotId(String s) { usbId = s; }

    public String getManufacturer() { return manufacturer; }
    public void setManufacturer(String s) { manufacturer = s; }

    public String getProduct() { return product; }
    public void setProduct(String s) { product = s; }

    public String getDevice() { return device; }
    public void setDevice(String s) { device = s; }
    
    public String getMdn() { return mdn; }
    public void setMdn(String m) { mdn = m; }

    public String getWatchdogVersion() { return wdVersion; }
    public void setWatchdogVersion(String v) { wdVersion = v; }

    public String getTemperature() { return temperature; }
    public void setTemperature(String t) { temperature = t; }

    public String getBattery() { return battery; }
    public void setBattery(String b) { battery = b; }

    public String getDiskFree() { return diskFree; }
    public void setDiskFree(String d) { diskFree = d; }

    public String getSysAvailMemory() { return sysAvailMemory; }
    public void setSysAvailMemory(String f) { sysAvailMemory = f; }

    public String getQcat() { return qcat; }
    public void setQcat(String s) { qcat = s; }

    public String getState() {
        // The returned state is the current state, not necessarily the state reflected in the last trap
        return this.state;
    }

    public String getLastTrapState() {
        // The returned state is the state reflected in the last trap, which may not be the current status
        return this.lastTrapState;
    }

    // Has the state change expired?
    public boolean isStateChangeExpired(long curTime) {
        boolean expired = false;
        // Only a time strictly later than one minute after the recorded change counts; with
        // stateChangeTime 10000, curTime 70000 gives false and 70001 gives true.
        if (stateChange && (curTime > (stateChangeTime + (60 * 1000))))
            expired = true;

        return expired;
    }

    /**
     * Compares the snapshot taken by resetStateChange with the current state; before the first
     * reset lastTrapState is null, so this returns false.
     */
    public boolean isStateTransitionOnlineToOffline() {
        return (STATE_ONLINE.equals(lastTrapState) && TsUeInfo.STATE_OFFLINE.equals(state));
    }

    /**
     * True when the snapshot was upgrading or setup and the state is now online; a null snapshot
     * gives false.
     */
    public boolean isStateTransitionUpgradingSetupToOnline() {
        return (STATE_UPGRADING.equals(lastTrapState) || STATE_SETUP.equals(lastTrapState)) && TsUeInfo.STATE_ONLINE.equals(state);
    }

    /**
     * Only a non-null, non-empty state counts.
     */
    public boolean isStateValidSnmpTrap() { return state != null && !state.isEmpty(); }

    /**
     * Call after acting on a change: the snapshot becomes the current state so the next transition
     * check compares against it, and the expiry check stops reporting until the next timed
     * setState.
     */
    public void resetStateChange() {
        lastTrapState = this.state;
        this.stateChange = false;

    }

    // Set the watchdog state and record when it changed, (eg. offline)
    public void setState(String s, long now) {
        this.state = s;
        this.stateChangeTime = now;
        // Marking the change lets isStateChangeExpired measure from now; the one-argument setState
        // leaves both the flag and the time untouched.
        this.stateChange = true;
    }

    // Set the watchdog state without recording a change, (eg. online)
    public void setState(String s) { this.state = s; }

    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String a) { appVersion = a; }

    public String getSetupBitmask() { return setupBitMask; }
    /**
     * Expects a non-null mask. An empty mask gives "", "-1" gives "IN_PROGRESS", "0" gives "OK",
     * and any other text, such as "5", gives "WARNINGS: 5".
     */
    public String getSetupBitmaskSummary() {
        String summary;
        if (setupBitMask.length() == 0)
        {
            summary = "";
        }
        else if ("-1".equals(setupBitMask))
        {
            summary = "IN_PROGRESS";
        }
        else if ("0".equals(setupBitMask))
        {
            summary = "OK";
        }
        else
        {
            summary = "WARNINGS: " + setupBitMask;
        }
        return summary;
    }
    public void setSetupBitmask(String s) { setupBitMask = s; }

    public boolean isReserved() {
    	return reservedRid > 0;
    }
    
    public int getReservedRid() { return reservedRid; }
    public void setReserved(int rid) { reservedRid = rid; }

    public int getAssignedDaemonPort() { return assignedDaemonPort; }

    public int getLastKnownAssignedDaemonPort() { return lastKnownAssignedDaemonPort; }

    /**
     * The assigned port is always overwritten, but the last known port moves only for positive
     * values; setting 5000 and then 0 leaves assigned 0 and last known 5000.
     */
    public void setAssignedDaemonPort(int port) {
        assignedDaemonPort = port;
        if (port > 0)
            lastKnownAssignedDaemonPort = port;
    }

    /**
     * Joins eleven fields with colons; null fields appear as the text "null", and the resource
     * readings, reservation and ports are not included.
     */
    public String toString() {
        return serialNum + ":" + meid + ":" + usbId + ":" + manufacturer + ":" +
                product + ":" + device + ":" + state + ":" + appVersion + ":" + mdn + ":" + qcat + ":" + setupBitMask;
    }

    /**
     * Keys are added in alphabetical order; ReservedRid appears only when positive, and the
     * state-tracking fields and ports are not exported.
     */
    public TclObject getAllAttributes() throws TclException {
		
        TclUtil u = new TclUtil();
        u.add("AppVersion", appVersion);
        u.add("BatteryLevel", battery);
        u.add("Device", device);
        u.add("DiskFree", diskFree);
        u.add("Manufacturer", manufacturer);
        u.add("Mdn", mdn);
        u.add("Meid", meid);
        u.add("Product", product);
        if (reservedRid > 0) u.add("ReservedRid", reservedRid);
        u.add("SerialNum", serialNum);
        u.add("SetupBitmask", setupBitMask);
        u.add("State", state);
        u.add("SystemAvailMemory", sysAvailMemory);
        u.add("Temperature", temperature);
        u.add("UsbSlotId", usbId);
        u.add("WatchdogAppVersion", wdVersion);

        return u.getList();
    }

    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
        // Lowercasing makes the lookup case-insensitive, so "SerialNum" and "serialnum" both
        // match.
        String attrName = ref.name.toLowerCase();
        TclObject result = null;
        // Children queries get an empty string, since this object exposes no child objects.
        if ((attrName.equals("children") || attrName.startsWith("children-"))) {
            result = TclString.newInstance("");
        }
        else if (attrName.equals("serialnum")) {
            result = TclUtil.CreatePair("SerialNum", serialNum);
        }
		else if (attrName.equals("meid")) {
            result = TclUtil.CreatePair("Meid", meid); 
        }
        else if (attrName.equals("manufacturer")) {
            result = TclUtil.CreatePair("Manufacturer", manufacturer);
        }
        else if (attrName.equals("product")) {
            result = TclUtil.CreatePair("Product", product);
        }
        else if (attrName.equals("state")) {
            result = TclUtil.CreatePair("State", state);
        }
        else if (attrName.equals("appversion")) {
            result = TclUtil.CreatePair("AppVersion", appVersion);
        }
        else if (attrName.equals("setupbitmask")) {
            result = TclUtil.CreatePair("SetupBitmask", setupBitMask);
        }
        else if (attrName.equals("usbslotid")) {
            result = TclUtil.CreatePair("UsbSlotId", usbId);
        }
        else if (attrName.equals("device")) {
            // String.valueOf turns a null device, qcat or mdn into the text "null" instead of
            // passing null on.
            result = TclUtil.CreatePair("Device", String.valueOf(device));
        }
        else if (attrName.equals("qcatversion")) {
            result = TclUtil.CreatePair("QcatVersion", String.valueOf(qcat));
        }
        else if (attrName.equals("mdn")) {
            result = TclUtil.CreatePair("Mdn", String.valueOf(mdn));
        }
        else if (attrName.equals("reservedrid")) {
            result = TclUtil.CreatePair("ReservedRid", reservedRid);
        }
        else if (attrName.equals("watchdogappversion")) {
            result = TclUtil.CreatePair("WatchdogAppVersion", wdVersion);
        }
        else if (attrName.equals("batterylevel")) {
            result = TclUtil.CreatePair("BatteryLevel", battery);
        }
        else if (attrName.equals("temperature")) {
            result = TclUtil.CreatePair("temperature", temperature);
        }
        else if (attrName.equals("diskfree")) {
            result = TclUtil.CreatePair("DiskFree", diskFree);
        }
        else if (attrName.equals("systemavailmemory")) {
            result = TclUtil.CreatePair("SystemAvailMemory", sysAvailMemory);
        }
        else {
            // Any name not matched above raises a Tcl error built by TclUtil that names this class
            // and the lowercased attribute.
            throw TclUtil.UnknownAttribute("TsUeInfo", attrName);
        }
        return result;
    }
}
