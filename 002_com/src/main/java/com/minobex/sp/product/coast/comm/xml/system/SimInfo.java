/*
 * Holds one vSIM's connection settings (id, name, IP address, port, save level) together with an
 * ordered list of SimSlotInfo slots, and exposes them to a Tcl scripting layer through
 * getAllAttributes, getAttribute, getChildHandle and setAttribute. Attribute names from Tcl are
 * matched case-insensitively after lower-casing, and each slot is reached as a child by its list
 * index. copyFrom and the copy constructor rebuild the slot list from fresh SimSlotInfo copies.
 * validate checks name, IP and port in that order and reports the first failure as a display
 * string.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class SimInfo extends TclAccessBase
{
    public static final int NUM_SIM_ARRAYS = 64;
    private int id;
    private String name;
    private String ip;
    private int port;
    private int saveLevel;
    /**
     * Only set and read through its accessors; copyFrom, equals and the Tcl attribute methods
     * leave it out.
     */
    private long lastRefreshed;
    /**
     * Final, so every method works on this one list; resetSimSlotInfo and copyFrom clear it rather
     * than replace it, and getSimSlotInfo hands out this same list.
     */
    private final ArrayList<SimSlotInfo> simSlots = new ArrayList<SimSlotInfo>();

    public SimInfo()
    {
        // Defaults are id 0, empty name and IP, port 0 and save level 0, so a fresh object has
        // non-null strings for equals and find to compare.
        this(0, "", "", 0, 0);
    }
    public SimInfo(SimInfo simInfo)
    {
        copyFrom(simInfo);
    }

    public SimInfo(final String name, final String ip, final int port)
    {
        this(0, name, ip, port, 0);
    }

    public SimInfo(final int Id, final String name, final String ip, final int port, final int saveLevel)
    {
        super("SimInfo");
        this.id = Id;
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.saveLevel = saveLevel;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getIp()
    {
        return ip;
    }

    public int getSaveLevel()
    {
        return saveLevel;
    }

    public int getPort()
    {
        return port;
    }

    public long getLastRefreshed()
    {
        return lastRefreshed;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Sets SIM Name.
     * @param name
     */
    public void setName(final String name)
    {
        if (name == null)
        {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    /**
     * Sets SIM IP Address.
     * @param ip String in dot notation.
     */
    public void setIp(final String ip)
    {
        if (ip == null)
        {
            throw new NullPointerException("ip is null");
        }
        this.ip = ip;
    }

    public void setSaveLevel(int saveLevel)
    {
        this.saveLevel = saveLevel;
    }

    public void setPort(final int port)
    {
        this.port = port;
    }

    public void setLastRefreshed(long lastRefreshed)
    {
        this.lastRefreshed = lastRefreshed;
    }

    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * Overwrites every field except lastRefreshed; a null argument fails on its first getter call
     * with a NullPointerException.
     */
    public void copyFrom(SimInfo simInfo)
    {
        this.name = simInfo.getName();
        this.id = simInfo.getId();
        this.ip = simInfo.getIp();
        this.port = simInfo.getPort();
        this.saveLevel = simInfo.getSaveLevel();
        // Clearing first keeps old slots from surviving a copy, and each source slot is wrapped in
        // a new SimSlotInfo, so edits to a copied slot's fields do not reach the source object.
        simSlots.clear();
        for (int i=0; i<simInfo.simSlots.size(); i++)
        {
            simSlots.add(new SimSlotInfo(simInfo.simSlots.get(i)));
        }
    }

    /**
     * Compares id, IP, port, name and the slot lists in that order and stops at the first
     * difference; saveLevel and lastRefreshed are not compared, so two objects differing only
     * there are equal.
     */
    public boolean equals(Object that)
    {
        boolean equal = false;
        if (that instanceof SimInfo)
        {
            SimInfo thatSim = (SimInfo)that;
            if (thatSim.id != id) {}
            else if (!thatSim.ip.equals(ip)) {}
            else if (thatSim.port != port) {}
            else if (!thatSim.name.equals(name)) {}
            else if (!thatSim.simSlots.equals(simSlots)) {}
            else {equal = true;}
        }
        return equal;
    }
    /**
     * Linear scan in list order that returns the first slot whose pos equals the argument, or null
     * when none does or the list is empty.
     */
    public SimSlotInfo find(String pos)
    {
        for (SimSlotInfo ssi : simSlots)
        {
            if (ssi.pos.equals(pos))
            {
                return ssi;
            }
        }
        return null;
    }
    /**
     * Null if valid simInfo.  Otherwise error.
     */
    public String validate()
    {
        // Checks run name, then IP, then port, so an object with both a bad name and a bad port
        // reports only the name message.
        if (!ValidateName(getName()))
        {
            return "Invalid vSIM Name\nASCII only with no leading or trailing spaces\nMaximum length 64 characters";
        }
        else if (!SutInfo.ValidateIpAddress(getIp()))
        {
            return "Invalid vSIM IP Address";
        }
        else if (!ValidatePort(getPort()))
        {
            return "Invalid vSIM Port";
        }
        return null;
    }

    /**
     * Keys are slot positions and values their rid; if two slots share a pos, the later slot in
     * the list overwrites the earlier entry.
     */
    public HashMap getAllSlotRid()
    {
        HashMap hmSlotRid = new HashMap();
        for (SimSlotInfo ssi : simSlots)
        {
            hmSlotRid.put(ssi.pos, ssi.rid);
        }
        return hmSlotRid;
    }


    /**
     * Uses the same rules as the TS name.
     */
    public static boolean ValidateName(final String name)
    {
        return TsInfo.validateName(name);
    }

    /**
     * Accepts the inclusive range 0 through 65536, so -1 fails and 8080 passes.
     */
    public static boolean ValidatePort(int port)
    {
        if ((port < 0) || (port > 65536))
        {
            return false;
        }
        return true;
    }

    // TCL API - get/set
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil tu = new TclUtil();
        tu.add("Id", id);
        tu.add("Ip", ip);
        // saveLevel is treated as seconds and widened to long before multiplying; in int
        // arithmetic a value of 3,000,000 times 1000 would pass 2,147,483,647 and wrap.
        tu.add("LastSavedDate", (new Date(saveLevel * (long)1000)).toString());
        tu.add("Name", name);
        tu.add("Port", port);
        TclUtil kids = new TclUtil();
        for (int i = 0; i < simSlots.size(); i++)
        {
            SimSlotInfo ssi = simSlots.get(i);
            // Keys are numbered by list position, giving SimSlotInfo0, SimSlotInfo1 and so on,
            // matching the index getChildHandle accepts.
            kids.add("SimSlotInfo" + i, ssi);
        }
        tu.add(TclUtil.CreatePair("children", kids.getList()));
        return tu.getList();
    }

    public TclObject getAttribute(final TclJavaObjectRef jor) throws TclException
    {
        // Lower-casing makes lookups case-insensitive, so "Name" and "NAME" both reach the name
        // branch.
        String attrName = jor.name.toLowerCase();
        if (attrName.equals("children") || attrName.startsWith("children-"))
        {
            int idx = jor.index;
            // An empty child type returns every slot, "simslotinfo" returns the slot or slots
            // chosen by the reference's index, and any other type raises an unknown-child error.
            String gc = TclUtil.ParseChild(attrName);
            if (gc.length() == 0)
            {
                TclUtil tu = new TclUtil();
                for (int i = 0; i < simSlots.size(); i++)
                {
                    SimSlotInfo ssi = simSlots.get(i);
                    tu.add("SimSlotInfo" + i, ssi);
                }
                return tu.getList();
            }
            else if (gc.equals("simslotinfo"))
            {
                return TclUtil.GetChildren("SimSlotInfo", idx, simSlots);
            }
            else
            {
                throw TclUtil.UnknownChild(tclName, gc);
            }
        }
        else if (attrName.equals("name"))
        {
            return TclUtil.CreatePair("Name", name);
        }
        else if (attrName.equals("id"))
        {
            return TclUtil.CreatePair("Id", id);
        }
        else if (attrName.equals("ip"))
        {
            return TclUtil.CreatePair("Ip", ip);
        }
        else if (attrName.equals("port"))
        {
            return TclUtil.CreatePair("Port", port);
        }
        else if (attrName.equals("lastsaveddate"))
        {
            return TclUtil.CreatePair("LastSavedDate", (new Date(saveLevel * (long)1000)).toString());
        }
        else
        {
            throw TclUtil.UnknownAttribute(tclName, attrName);
        }
    }

    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> path) throws TclException
    {
        TclUtil.DisplayTrace(path);
        TclJavaObjectRef l = path.get(0);
        String n = l.name.toLowerCase();
        // Only the first path element is used; an index of zero or below maps to the first slot,
        // and an index equal to or past the list size raises an error instead of an out-of-range
        // access.
        int i = (l.index > 0) ? l.index : 0;
        if (n.equals("simslotinfo"))
        {
            if (i < simSlots.size())
            {
                return simSlots.get(i);
            }
            else
            {
                throw TclUtil.GenericException("No SimSlotInfo at index " + i);
            }
        }
        else
        {
            throw TclUtil.UnknownChild(tclName, n);
        }
    }

    public void setAttribute(TclJavaObjectRef jor, TclObject val) throws TclException
    {
        // This local shadows the name field, which is why the assignments below write through
        // this.name.
        String name = jor.name.toLowerCase();
        if (name.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else if (name.equals("name"))
        {
            // The name is checked with the same rule as validate before it is stored, so a
            // rejected value leaves the old name in place.
            if (!ValidateName(val.toString()))
            {
                throw TclUtil.GenericException("vSIM name must be under 64 characters");
            }
            this.name = val.toString();
        }
        else if (name.equals("id"))
        {
            this.id = TclUtil.ParseInt(val);
        }
        else if (name.equals("ip"))
        {
            // Unlike name, the IP is stored without any check here; validate is the place where it
            // is tested.
            this.ip = val.toString();
        }
        else if (name.equals("port"))
        {
            this.port = TclUtil.ParseInt(val);
        }
        else
        {
            // LastSavedDate, readable above, is not writable, so a set on it lands here along with
            // any unknown name.
            throw TclUtil.UnknownWritableAttribute(tclName, name);
        }
    }

    public void resetSimSlotInfo()
    {
        simSlots.clear();
    }
    public void addSimSlotInfo(SimSlotInfo ssi)
    {
        simSlots.add(ssi);
    }
    /**
     * Returns the live list, so callers that add or remove slots change this object directly.
     */
    public ArrayList<SimSlotInfo> getSimSlotInfo()
    {
        return simSlots;
    }

    /**
     * One JSON string per slot, in list order; an empty slot list gives an empty result.
     */
    public ArrayList<String> getAllSimSlotInfoAsJson()
    {
        ArrayList<String> allJson = new ArrayList<>();
        for (int i = 0; i < simSlots.size(); i++)
        {
            SimSlotInfo ssi = simSlots.get(i);
            allJson.add(ssi.toJson());
        }
        return allJson;
    }
}
