/*
 * Models one SIM array and its ordered list of SimSlotInfo slots as a node in the Tcl
 * configuration tree. The array's own values are id, name, ip, port and a save time in seconds.
 * getAllAttributes and getAttribute expose the slots as children named by list index, and
 * getChildHandle returns a slot by that same index. find matches on a slot's position string.
 * copyFrom and the copy constructor duplicate every slot. validate() reports the first invalid
 * setting and reuses SutInfo's address check.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class SimInfo extends TclConfigNode {

    public static final int NUM_SIM_ARRAYS = 64;

    /**
     * The identifier of this sim array.
     */
    private int id;

    /**
     * The name associated with this sim array.
     */
    private String name;

    /**
     * The hostname or ip address of this sim array.
     */
    private String ip;

    /**
     * The port of this sim array.
     */
    private int port;

    /**
     * The last time this SIM was saved
     */
    private int saveLevel;

    /**
     * Set only through setLastRefreshed; it is not part of copyFrom, equals or any Tcl attribute.
     */
    private long lastRefreshed;

    /**
     * The internal SIM slots for this array.
     */
    private final ArrayList<SimSlotInfo> simSlotInfos = new ArrayList<SimSlotInfo>();

    public SimInfo() {
        this(0, "", "", 0, 0);
    }

    /**
     * Goes through copyFrom, so the new object gets its own slot copies instead of sharing the
     * source's slot objects.
     */
    public SimInfo(final SimInfo simInfo) {
        copyFrom(simInfo);
    }

    public SimInfo(final String name, final String ip, final int port) {
        this(0, name, ip, port, 0);
    }

    public SimInfo(final int id, final String name, final String ip, final int port, int save_level) {
        super("SimInfo");
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.saveLevel = save_level;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getSaveLevel() {
        return saveLevel;
    }

    public int getPort() {
        return port;
    }

    public long getLastRefreshed() {
        return lastRefreshed;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setName(final String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    public void setIp(final String ip) {
        if (ip == null) {
            throw new NullPointerException("ip is null");
        }
        this.ip = ip;
    }

    public void setSaveLevel(int level) {
        saveLevel = level;
    }


    public void setPort(final int port) {
        this.port = port;
    }

    public void setLastRefreshed(long ts) {
        this.lastRefreshed = ts;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * The list is cleared first so that slots already held here are dropped. Each source slot is
     * then rebuilt with the SimSlotInfo copy constructor, so later edits to one object's slots
     * never reach the other. lastRefreshed keeps this object's own value.
     */
    public void copyFrom(final SimInfo simInfo) {
        name = simInfo.getName();
        id = simInfo.getId();
        ip = simInfo.getIp();
        port = simInfo.getPort();
        saveLevel = simInfo.getSaveLevel();

        simSlotInfos.clear();

        for (int i = 0; i < simInfo.simSlotInfos.size(); i++) {
            simSlotInfos.add(new SimSlotInfo(simInfo.simSlotInfos.get(i)));
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof SimInfo) {
            final SimInfo simInfo = (SimInfo) obj;

            // saveLevel and lastRefreshed are ignored. The slot lists must match element by
            // element in the same order, using SimSlotInfo.equals.
            if (simInfo.id != id ||
                    !simInfo.ip.equals(ip) ||
                    simInfo.port != port ||
                    !simInfo.name.equals(name) ||
                    !simInfo.simSlotInfos.equals(simSlotInfos)) {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Find Slot from the position.
     *
     * @param pos The slot position
     * @return The SimSlotInfo with the given position or null if none exists
     */
    public SimSlotInfo find(final String pos) {
        SimSlotInfo slotInfo;

        // Linear, case-sensitive scan that returns the first match. If two slots share a position,
        // the later one is never found. A null argument matches nothing and gives null.
        for (final SimSlotInfo simSlotInfo : simSlotInfos) {
            if ((slotInfo = simSlotInfo).pos.equals(pos)) {
                return slotInfo;
            }
        }
        return null;
    }

    /**
     * Checks run in the order name, ip, port and stop at the first failure. A null result means
     * all three passed. The ip check accepts a resolvable host name as well as a literal address.
     */
    public String validate() {

        if (!ValidateName(getName())) {
            return "Invalid vSIM Name\nASCII only with no leading or trailing spaces\nMaximum length 64 characters";
        }
        else if (!SutInfo.ValidateIpAddress(getIp())) {
            return "Invalid vSIM IP Address";
        }
        else if (!ValidatePort(getPort())) {
            return "Invalid vSIM Port";
        }

        return null;
    }

    public HashMap getAllSlotRid() {
        // Raw map from each slot's pos to its rid. When two slots share a pos, the one later in
        // the list overwrites the earlier entry.
        HashMap map = new HashMap();
        for (SimSlotInfo sl: this.simSlotInfos) {
            map.put(sl.pos,sl.rid);
        }
        return map;
    }

    public static boolean ValidateName(String name) {
        return TsInfo.validateName(name);
    }

    public static boolean ValidatePort(int port) {
    	// Inclusive range, so port 0 passes here, whereas SutInfo requires its SSH port to be at
    	// least 1.
    	if (port >= 0 && port <= 65535) {
    		return true;
    	}
        return false;
    }

    @Override
    public TclObject getAllAttributes() throws TclException {
        TclUtil list = new TclUtil();
        list.add("Id", id);
        list.add("Ip", ip);
        // saveLevel is treated as seconds since the epoch. The long cast comes before the multiply
        // so that, for example, 1,700,000,000 × 1000 does not overflow int. Date.toString renders
        // the result in the JVM's default time zone, and a saveLevel of 0 shows the epoch itself.
        list.add("LastSavedDate", (new Date(((long)saveLevel) * 1000)).toString());
        list.add("Name", name);
        list.add("Port", port);
        TclUtil kids = new TclUtil();
        // Child labels follow list position: SimSlotInfo0, SimSlotInfo1 and so on, the same index
        // that getChildHandle takes.
        for (int i = 0; i < simSlotInfos.size(); i++) {
            kids.add("SimSlotInfo" + i, simSlotInfos.get(i));
        }
        list.add(TclUtil.CreatePair("children", kids.getList()));
        return list.getList();
    }

    @Override
    public TclObject getAttribute(ConfigAttribute attr) throws TclException {
        String lowerName = attr.name.toLowerCase();
        // Accepts both a bare "children" key and the "children-<name>" form. An empty name from
        // ParseChild returns every slot, while "simslotinfo" returns the slots that GetChildren
        // selects by attr.index.
        if (lowerName.equals("children") || lowerName.startsWith("children-")) {
            int pattern = attr.index;
            String name = TclUtil.ParseChild(lowerName);
            if (name.length() == 0)
            {
                TclUtil children = new TclUtil();
                for (int i = 0; i < simSlotInfos.size(); i++)
                {
                    children.add("SimSlotInfo" + i, simSlotInfos.get(i));
                }
                return children.getList();
            }
            else if (name.equals("simslotinfo"))
            {
                return TclUtil.GetChildren("SimSlotInfo", pattern, simSlotInfos);
            }
            throw TclUtil.UnknownChild(nodeName, name);
        }
        else
        {
            if (lowerName.equals("name")) {
                return TclUtil.CreatePair("Name", name);
            }
            else if (lowerName.equals("id")) {
                return TclUtil.CreatePair("Id", id);
            }
            else if (lowerName.equals("ip")) {
                return TclUtil.CreatePair("Ip", ip);
            }
            else if (lowerName.equals("port")) {
                return TclUtil.CreatePair("Port", port);
            }
            else if (lowerName.equals("lastsaveddate")) {
                return TclUtil.CreatePair("LastSavedDate", (new Date(((long)saveLevel) * 1000)).toString());
            }
            throw TclUtil.UnknownAttribute(nodeName, lowerName);
        }
    }

    @Override
    public TclAccess getChildHandle(List<ConfigAttribute> child_path) throws TclException {
        TclUtil.DisplayTrace(child_path);
        ConfigAttribute first = child_path.get(0);
        String childName = first.name.toLowerCase();
        // Zero or negative indexes become 0, so -1 returns the first slot. An index at or beyond
        // the size, such as 2 with two slots, raises an error. Only the first path element is
        // read, and the path must not be empty.
        int pattern = first.index <= 0 ? 0 : first.index;
        if (childName.equals("simslotinfo")) {
            if (pattern < simSlotInfos.size()) {
                return simSlotInfos.get(pattern);
            }
            throw TclUtil.GenericException("No SimSlotInfo at index " + pattern);
        }
        throw TclUtil.UnknownChild(nodeName, childName);
    }

    @Override
    public void setAttribute(ConfigAttribute attr, TclObject tcl_value) throws TclException {
        String lowerName = attr.name.toLowerCase();
        if (lowerName.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(nodeName);
        }
        if (lowerName.equals("name")) {
        	// Only the name is checked on write. The ip and port values are stored as given, and
        	// their checks run in validate().
        	if (ValidateName(tcl_value.toString())) {
        		name = tcl_value.toString();
        	} else {
        		throw TclUtil.GenericException("vSIM name must be under 64 characters");
        	}
        } else if (lowerName.equals("id")) {
            id = TclUtil.ParseInt(tcl_value);
        } else if (lowerName.equals("ip")) {
            ip = tcl_value.toString();
        } else if (lowerName.equals("port")) {
            port = TclUtil.ParseInt(tcl_value);
        } else {
            throw TclUtil.UnknownWritableAttribute(nodeName, lowerName);
        }
    }

    public void resetSimSlotInfo() {
        simSlotInfos.clear();
    }

    public void addSimSlotInfo(SimSlotInfo simSlotInfo) {
        simSlotInfos.add(simSlotInfo);
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this array
     * directly.
     */
    public ArrayList<SimSlotInfo> getSimSlotInfo() {
        return simSlotInfos;
    }

    public ArrayList<String> getAllSimSlotInfoAsJson() {
        ArrayList<String> al = new ArrayList<String>();
        // One JSON string per slot, in list order, built by SimSlotInfo.toJson.
        for (int i = 0; i < simSlotInfos.size(); i++) {
            al.add(simSlotInfos.get(i).toJson());
        }
        return al;
    }
}
