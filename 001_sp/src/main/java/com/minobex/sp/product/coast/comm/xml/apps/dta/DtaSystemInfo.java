/*
 * Holds the settings of one DTA group (group id, address, port, parallel-test limit, save time)
 * and the list of its UEs as DtaInfo objects, and exposes them to Tcl scripts through
 * TclAccessBase. Scripts read values with getAttribute or getAllAttributes, write name, ip and
 * port with setAttribute, and reach a single UE by index with getChildHandle. All of these work on
 * the same ues list that addUe, resetUes and copyFrom change. validate checks address and port
 * before use, and getAllUeInfoAsJson turns each UE into its own JSON string.
 */
package com.minobex.sp.product.coast.comm.xml.apps.dta;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * This class represents a collection of UE objects.
 */
public class DtaSystemInfo extends TclAccessBase
{
    public static final int LOGIN_EXPIRATION_MS = 86400;
    public static final int MAX_UES = 64;

    public static final String TYPE_DNS = "dns";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_HTTP = "http";
    public static final String TYPE_IPERF = "iperf";
    public static final String TYPE_MOBILE_INFO = "mobile_info";
    public static final String TYPE_MSG = "msg";
    public static final String TYPE_PING = "ping";
    public static final String TYPE_SMS = "sms";
    public static final String TYPE_SPEED = "speedtest";
    public static final String TYPE_LATENCY = "latency";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_VOICE_CALL = "voice_call";
    public static final String TYPE_VM = "voice_mail";
    public static final String TYPE_VOLTE = "volte";
    public static final String TYPE_BASIC_DATA = "basic_data";

    /**
     * Ten of the fifteen type names above, with email, msg, sms, voice_mail and volte left out;
     * ALL_TESTS_STR holds the same names in the same order separated by spaces, so the two must be
     * changed together.
     */
    public static final String[] ALL_TESTS = {TYPE_BASIC_DATA, TYPE_DNS, TYPE_HTTP, TYPE_IPERF, TYPE_LATENCY, TYPE_MOBILE_INFO, TYPE_PING, TYPE_SPEED, TYPE_VIDEO, TYPE_VOICE_CALL};
    public static final String ALL_TESTS_STR = "basic_data dns http iperf latency mobile_info ping speedtest video voice_call";

    /**
     * Each choice pairs a display name with its code string, for example Downlink with "1".
     */
    public static final NVPair[] IPERF_DIRS = {new NVPair("Uplink", "0"), new NVPair("Downlink", "1")};
    public static final NVPair[] IPERF_PROTOS = {new NVPair("TCP", "0"), new NVPair("UDP", "1")};


    private String          groupId;         ///< groupId of the DTA group to use
    private String          firebaseAddress; ///< IP address of the DTA firebaseAddress
    private int             port;            ///< Port of the DTA
    /**
     * Every constructor overwrites this initial 5: the no-argument constructor sets 1, and the
     * copy constructor takes the source's value.
     */
    private int             maxParallelTests = 5;
    /**
     * These final values have getters and no setters, so they are the same for every instance.
     */
    private final int statusInterval = 27;
    private final int testsRemainingCount = -1;
    /**
     * A separate value from the MAX_UES constant; setMaxUes changes only this field.
     */
    private int maxUes = 300;
    private final int ttl = 15;
    private final int retries = 3;
    /**
     * Arrays.asList gives a fixed-size list backed by ALL_TESTS, so add or remove through
     * getAvailableTests throws UnsupportedOperationException.
     */
    private final List<String> availableTests = Arrays.asList(ALL_TESTS);


    private int saveLevel; ///< The number of seconds since epoch (1/1/1970) that this was saved in the repository.
    private long lastRefreshed; ///< When the status of the UEs in this group was last refreshed

    private final ArrayList<DtaInfo> ues = new ArrayList<>(); ///< The UEs

    private final ArrayList<IdNamePair> tests = new ArrayList<>();
    public ArrayList<IdNamePair> getTests() {return tests;}

    public int getRetries() { return retries;}

    public int getTtl() { return ttl;}

    public int getMaxUes() {return maxUes;}

    public List<String> getAvailableTests()
    {return availableTests;}

    public String getGroupId() {
        return groupId;
    }

    public String getFirebaseAddress() {
        return firebaseAddress;
    }

    public int getSaveLevel() {
        return saveLevel;
    }

    public int getPort() {
        return port;
    }

    public int getTestRemainingCount() {return testsRemainingCount;}

    public int getMaxParallelTests() {return maxParallelTests;}

    public int getStatusInterval() {return statusInterval;}

    public long getLastRefreshed() {
        return lastRefreshed;
    }

    /**
     * Rejecting null keeps equals from failing, since it calls groupId.equals directly.
     */
    public void setGroupId(String n)
    {
        if (null == n)
            throw new NullPointerException("name is null");
        this.groupId = n;
    }

    /**
     * Null is rejected because equals and validate dereference firebaseAddress.
     */
    public void setIp(String h)
    {
        if (null == h)
            throw new NullPointerException("ip is null");
        this.firebaseAddress = h;
    }

    public void setSaveLevel(int s)
    {
        this.saveLevel = s;
    }

    public void setPort(int p)
    {
        this.port = p;
    }

    public void setMaxParallelTests(int v) {this.maxParallelTests = v;}

    public void setMaxUes(int cnt) {maxUes = cnt;}

    public void setLastRefreshed(long lastRefreshed) {
        this.lastRefreshed = lastRefreshed;
    }


    /**
     * Starts with empty group and address, port 0, one parallel test and saveLevel 0, which
     * getAllAttributes shows as the epoch date.
     */
    public DtaSystemInfo()
    {
        this("", "", 0, 1, 0);
    }

    public DtaSystemInfo(String groupId, String firebaseAddress, int port, int maxParallelTests, int saveLevel)
    {
        super("UeTestInfo");
        this.groupId = groupId;
        this.firebaseAddress = firebaseAddress;
        this.port = port;
        this.maxParallelTests = maxParallelTests;
        this.saveLevel = saveLevel;
    }

    public DtaSystemInfo(DtaSystemInfo i)
    {
        copyFrom(i);
    }

    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("DTA: " + getGroupId() + " FB:" + firebaseAddress);
        s.append("-- UEs --\n");
        for (DtaInfo d: ues)
            s.append(d).append("\n");
        return s.toString();
    }

    /**
     * Copy the given object into this one, including copies of its UEs.
     */
    public void copyFrom(DtaSystemInfo i)
    {
        // maxUes is not part of the copy and keeps the target's value.
        groupId = i.groupId;
        firebaseAddress = i.firebaseAddress;
        port = i.port;
        maxParallelTests = i.maxParallelTests;
        saveLevel = i.getSaveLevel();
        lastRefreshed = i.lastRefreshed;

        // Clearing first makes a repeated copyFrom replace the UE list instead of appending to it.
        ues.clear();
        for (int idx=0; idx<i.ues.size(); idx++)
            ues.add(new DtaInfo(i.ues.get(idx)));

    }

    public boolean equals(Object other)
    {
        if (other instanceof DtaSystemInfo)
        {
            DtaSystemInfo o = (DtaSystemInfo)other;
            // ArrayList.equals compares UEs pairwise in order with DtaInfo.equals, so the same UEs
            // in another order are unequal; saveLevel, lastRefreshed and maxUes are ignored.
            return o.firebaseAddress.equals(firebaseAddress) && o.port == port && o.groupId.equals(groupId) && this.maxParallelTests == o.maxParallelTests && o.ues.equals(ues);
        }
        else
        {
            return false;
        }
    }

    public DtaInfo find(String clientId)
    {
        // Linear scan; the first UE with a matching clientId wins, and null means no match.
        for (DtaInfo i: ues)
        {
            if (i.clientId.equals(clientId))
                return i;
        }
        return null;
    }

    /**
     * Validate this object
     * @return an error message, or null if valid
     */
    public String validate()
    {
        // Checks stop at the first failure, so a bad address hides a bad port and only one message
        // is returned.
        String msg = null;
        // Validate IP
        if (!SutInfo.ValidateIpAddress(getFirebaseAddress()))
            msg = "Invalid vSIM IP Address";

        else if (!ValidatePort(getPort()))
            msg = "Invalid Port";

        return msg;
    }

    public static boolean ValidateName(String name)
    {
        return TsInfo.validateName(name);
    }

    public static boolean ValidatePort(int port)
    {
        // Accepts 0 through 65536 inclusive; -1 and 65537 fail.
        if (  (port < 0) || (port > 65536) )
            return false;
        else
            return true;
    }

    @Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil tu = new TclUtil();
        tu.add("Ip", firebaseAddress);
        // The multiplication by 1000L is done in long, so seconds become milliseconds without int
        // overflow; saveLevel 60 gives Date(60000), one minute after the epoch.
        tu.add("LastSavedDate", new Date(saveLevel * 1000L).toString());
        tu.add("Name", groupId);
        tu.add("Port", port);

        TclUtil ue = new TclUtil();
        // UEs are keyed by position, giving UeTestInfo0, UeTestInfo1 and so on, nested under a
        // children pair.
        for (int i=0; i<ues.size(); i++)
            ue.add("UeTestInfo" + i, ues.get(i));
        tu.add(TclUtil.CreatePair("children", ue.getList()));

        return tu.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef attr) throws TclException
    {
        // Lowercasing makes attribute names case-insensitive, so "Port" and "PORT" both reach the
        // port branch.
        String name = attr.name.toLowerCase();

        if (name.equals("children") || name.startsWith("children-"))
        {
            int index = attr.index;
            String childName = TclUtil.ParseChild(name);
            // When ParseChild finds no child name, every UE is returned with the same
            // position-based keys getAllAttributes uses.
            if (childName.length() == 0)
            {
                TclUtil tu = new TclUtil();
                for (int i=0; i<ues.size(); i++)
                    tu.add("UeTestInfo" + i, ues.get(i));
                return tu.getList();
            }
            // UeTestInfo is the only child
            else if (childName.equalsIgnoreCase("UeTestInfo"))
            {
                // The index from the reference is passed unchanged; GetChildren decides how it
                // selects from ues.
                return TclUtil.GetChildren("UeTestInfo", index, ues);
            }
            else
            {
                throw TclUtil.UnknownChild(tclName, childName);
            }
        }
        else if (name.equals("name"))
        {
            return TclUtil.CreatePair("Name", this.groupId);
        }
        else if (name.equals("ip"))
        {
            return TclUtil.CreatePair("Ip", firebaseAddress);
        }
        else if (name.equals("port"))
        {
            return TclUtil.CreatePair("Port", port);
        }
        else if (name.equals("lastsaveddate"))
        {
            return TclUtil.CreatePair("LastSavedDate", new Date(saveLevel * 1000L).toString());
        }
        else
        {
            throw TclUtil.UnknownAttribute(tclName, name);
        }
    }

    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> refs) throws TclException
    {
        TclUtil.DisplayTrace(refs);
        // Only the first reference is used, and an empty refs list makes get(0) throw
        // IndexOutOfBoundsException.
        TclJavaObjectRef attr = refs.get(0);
        String childName = attr.name.toLowerCase();
        int childIndex = attr.index;
        // Zero and negative indexes both select the first UE; an index of ues.size() or more
        // raises the "No UeTestInfo" error.
        if (childIndex <= 0)
            childIndex = 0;

        if (childName.equals("uetestinfo"))
        {
            if (childIndex < ues.size())
                return ues.get(childIndex);
            else
                throw TclUtil.GenericException("No UeTestInfo at index " + childIndex);
        }
        else
        {
            throw TclUtil.UnknownChild(tclName, childName);
        }
    }

    @Override
    public void setAttribute(TclJavaObjectRef attr, TclObject value) throws TclException
    {
        String name = attr.name.toLowerCase();

        if (name.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else if (name.equals("name"))
        {
            // The name is stored only if TsInfo.validateName accepts it; otherwise groupId stays
            // unchanged.
            if (ValidateName(value.toString()))
                groupId = value.toString();
            else
                throw TclUtil.GenericException("vSIM name must be under 64 characters");
        }
        else if (name.equals("ip"))
        {
            // Address and port are stored here without the checks validate() runs, so validate()
            // is where they are range-checked.
            firebaseAddress = value.toString();
        }
        else if (name.equals("port"))
        {
            port = TclUtil.ParseInt(value);
        }
        else
        {
            throw TclUtil.UnknownWritableAttribute(tclName, name);
        }
    }

    /**
     * Remove all managed UEs.
     */
    public void resetUes()
    {
        ues.clear();
    }

    /**
     * Add the DtaInfo to the list of managed UEs.
     */
    public void addUe(DtaInfo ue)
    {
        ues.add(ue);
    }

    /**
     * Get the managed DTA UEs for this list.
     * @return The DTA UEs.
     */
    public ArrayList<DtaInfo> getUes()
    {
        // The live list is returned, so changes made by the caller change this group.
        return ues;
    }

    public ArrayList<String> getAllUeInfoAsJson() {
        // One JSON string per UE in list order; with no UEs the result is an empty list.
        ArrayList<String> ueJsonInfo = new ArrayList<>();

        for (int i = 0 ; i < ues.size() ; i++) {
            ueJsonInfo.add(ues.get(i).toJson());
        }
        return ueJsonInfo;
    }
}
