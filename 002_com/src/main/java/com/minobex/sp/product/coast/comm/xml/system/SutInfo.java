/*
 * Holds one SUT record: numeric id, name, IP, management IP, data IP, type, login name and
 * password, SSH port, save level, private user group and a list of metadata pairs. The no-argument
 * constructor fills in defaults, and callers then fill the fields through setters, copyFrom, the
 * XML reader or the Tcl setAttribute override. validate and the static validators check values
 * before use. copyFrom and equals work field by field. The Tcl accessor overrides expose a fixed
 * subset of fields under fixed attribute names, looked up case-insensitively, with the save level
 * shown as a date.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class SutInfo extends TclAccessBase
{
    public static final String TYPE_GENERIC = "GENERIC";
    private int id;
    private String name;
    private String ip;
    private String password;
    /**
     * Read as seconds since the epoch when reported as LastSavedDate; for example, 86400 becomes
     * one day after the epoch.
     */
    private int saveLevel;
    private String mgmtIp;
    private String type;                  // Type of SUT "GENERIC"
    private String username;
    private String dataIp;
    private int sshPort;                  // SSH port of the management address
    /**
     * The valid range is 0 to 128, which validate and the Tcl setter enforce; the XML writer
     * leaves this attribute out when it is 0.
     */
    private int privUserGroup;
    /**
     * Never null: every constructor creates a list, and setMetaData rejects null.
     */
    private List<NVPair> metaData;

    /**
     * Strings start empty rather than null, which equals and the validators depend on, since they
     * call methods on these fields directly.
     */
    public SutInfo()
    {
        super("SutInfo");

        id = 0;
        name = "";
        password = "";
        ip = "";
        this.saveLevel = 0;
        privUserGroup = 0;
        this.mgmtIp = "";
        username = "";
        this.dataIp = "";
        this.sshPort = 22;
        this.type = TYPE_GENERIC;

        metaData = new ArrayList<NVPair>();
    }

    /**
     * metaData must exist before copyFrom runs, because copyFrom clears it and then refills it.
     */
    public SutInfo(SutInfo info)
    {
        metaData = new ArrayList<NVPair>();
        this.copyFrom(info);
    }

    /**
     * Stores the arguments as given, without the null checks the setters apply; the SSH port is
     * fixed at 22 and the metadata starts empty.
     */
    public SutInfo(int id, String name, String ip, String password, int saveLevel,
                   String mgmt_ip, String type, String uname, String data_ip, int priv_user_group)
    {
        super("SutInfo");

        this.id = id;
        this.name = name;
        this.ip = ip;
        this.password = password;
        this.saveLevel = saveLevel;
        privUserGroup = priv_user_group;
        this.mgmtIp = mgmt_ip;
        this.type = type;
        this.username = uname;
        this.dataIp = data_ip;
        this.sshPort = 22;

        metaData = new ArrayList<NVPair>();
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getPassword()
    {
        return password;
    }

    public String getIp()
    {
        return ip;
    }

    public int getSaveLevel()
    {
        return saveLevel;
    }

    public String getMgmtIp()
    {
        return mgmtIp;
    }

    public String getType()
    {
        return type;
    }

    public String getUsername()
    {
        return username;
    }

    public String getDataIp()
    {
        return dataIp;
    }

    public int getPrivateUserGroup()
    {
        return privUserGroup;
    }

    /**
     * Returns the live list, so changes the caller makes alter this record.
     */
    public List<NVPair> getMetaData()
    {
        return metaData;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        // Rejecting null keeps name usable by equals, validate and the Tcl accessors, which call
        // methods on it.
        if (null == name) throw new NullPointerException("name is null");
        this.name = name;
    }

    public void setIp(String ip)
    {
        if (null == ip) throw new NullPointerException("ip is null");
        this.ip = ip;
    }

    public void setPassword(String password)
    {
        if (null == password) throw new NullPointerException("password is null");
        this.password = password;
    }

    public void setSaveLevel(int saveLevel)
    {
        this.saveLevel = saveLevel;
    }

    public void setMgmtIp(String mgmtIp)
    {
        // Unlike the name, IP, password, username and data IP setters, this setter accepts null.
        this.mgmtIp = mgmtIp;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUsername(String username)
    {
        if (null == username) throw new NullPointerException("username is null");
        this.username = username;
    }

    public int getSshPort()
    {
        return sshPort;
    }

    public void setSshPort(int sshPort)
    {
        this.sshPort = sshPort;
    }

    public void setDataIp(String dataIp)
    {
        if (null == dataIp) throw new NullPointerException("data ip is null");
        this.dataIp = dataIp;
    }

    public void setPrivateUserGroup(int privUserGroup)
    {
        this.privUserGroup = privUserGroup;
    }

    public void setMetaData(List<NVPair> meta_data)
    {
        if (meta_data == null) throw new NullPointerException("meta_data is null");
        // Keeps the caller's list itself rather than a copy.
        this.metaData = meta_data;
    }

    @Override
    public String toString()
    {
        return this.getName();
    }

    /**
     * Copies every field from ss, which must not be null; metadata entries go into this record's
     * own list, so the two records share NVPair elements but not the list.
     */
    public void copyFrom(SutInfo ss)
    {
        this.name = ss.name;
        this.id = ss.id;
        this.ip = ss.ip;
        this.dataIp = ss.dataIp;
        this.sshPort = ss.sshPort;
        this.password = ss.password;
        this.username = ss.username;
        this.mgmtIp = ss.mgmtIp;
        this.saveLevel = ss.saveLevel;
        this.privUserGroup = ss.privUserGroup;
        this.type = ss.type;
        this.metaData.clear();
        this.metaData.addAll(ss.metaData);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof SutInfo)
        {
            SutInfo ss = (SutInfo)o;
            // dataIp and saveLevel are not compared, so two records that differ only in those
            // fields are equal.
            return ss.id == this.id &&
                    ss.ip.equals(this.ip) &&
                    ss.type.equals(this.type) &&
                    ss.mgmtIp.equals(this.mgmtIp) &&
                    ss.username.equals(this.username) &&
                    ss.password.equals(this.password) &&
                    ss.sshPort == this.sshPort &&
                    ss.name.equals(this.name) &&
                    ss.privUserGroup == this.privUserGroup &&
                    ss.metaData.equals(this.metaData);
        }
        else
            return false;
    }

    /**
     * Checks the fields in a fixed order and returns the message for the first failure, or null
     * when all checks pass; data IP, type and SSH port are not checked. Example: an otherwise
     * valid record with privUserGroup 200 returns the private user group message.
     */
    public String validate()
    {
        String errorInfo = null;

        if (!ValidateName(getName()))
            errorInfo = "Invalid SUT Name\nASCII only with no leading or trailing spaces\nMaximum length 64 characters";

        else if (!ValidateIpAddress(getIp()))
            errorInfo = "Invalid SUT IP Address";

        else if (!ValidateIpAddress(getMgmtIp()))
            errorInfo = "Invalid SUT Management IP Address";

        else if (!ValidateUserName(getUsername()))
            errorInfo = "Invalid SUT Username - Maximum length is 30 characters";

        else if (!ValidatePassword(getPassword()))
            errorInfo = "Invalid SUT Password - Maximum length is 16 characters";

        else if (privUserGroup < 0 || privUserGroup > 128)
            errorInfo = "Invalid Private User Group (ID), 0-128";

        return errorInfo;
    }

    public static boolean ValidateName(String value)
    {
        return TsInfo.validateName(value);
    }

    public static boolean ValidatePassword(String value)
    {
        // Counts Java chars; a null value throws NullPointerException.
        return (value.length() <= 16);
    }

    public static boolean ValidateUserName(String value)
    {
        return (value.length() <= 30);
    }

    public static boolean ValidateIpAddress(String address)
    {
        boolean is_ok = false;
        if (address.length() != 0)
        {
            try
            {
                int i = address.lastIndexOf('/');
                // A slash at index 4 or lower is not treated as a mask separator, so the whole
                // string goes to getByName.
                if (i > 4)
                {
                    String sbits = address.substring(i + 1);
                    // A prefix that is not a number throws NumberFormatException here, which the
                    // catch below turns into false.
                    short bits = Short.parseShort(sbits);
                    address = address.substring(0, i);
                    // The limit is 32 bits for IPv4 addresses and 128 otherwise; for example,
                    // "fe80::1/129" fails.
                    final int MAX_BITS = (IpAddressUtil.IsIPv4Address(address)) ? 32 : 128;
                    if (bits < 0 || bits > MAX_BITS) throw new Exception("Invalid Slash Mask");
                }

                InetAddress.getByName(address);

                is_ok = true;
            } catch(Exception e) { }
        }
        return is_ok;
    }

    // Attributes

    @Override
    public TclObject getAllAttributes() throws TclException
    {
        // Builds the full Tcl name/value list in this fixed order; type, data IP and SSH port are
        // not included.
        TclUtil tcl_info = new TclUtil();

        tcl_info.add("Id",      id);
        tcl_info.add("Ip",      ip);
        tcl_info.add("ManagementIp", mgmtIp);
        tcl_info.add("Name",    name);
        tcl_info.add("Password", password);
        tcl_info.add("PrivateUserGroup", privUserGroup);
        // Multiplying by 1000L widens to long first, so the seconds-to-milliseconds step does not
        // overflow int; Date.toString uses the JVM's default time zone.
        tcl_info.add("LastSavedDate", new Date(saveLevel*1000L).toString());
        tcl_info.add("Username",  username);

        return tcl_info.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef refObject) throws TclException
    {
        // Lower-casing makes lookups case-insensitive, so "ManagementIP" matches managementip;
        // this local name hides the field, which is why the name branch uses this.name.
        String name = refObject.name.toLowerCase();

        if (name.startsWith("children"))
            throw TclUtil.NoChildrenMsg(tclName);
        else if (name.equals("name"))
            return TclUtil.CreatePair("Name", this.name);
        else if (name.equals("id"))
            return TclUtil.CreatePair("Id", id);
        else if (name.equals("managementip"))
            return TclUtil.CreatePair("ManagementIp", mgmtIp);
        else if (name.equals("ip"))
            return TclUtil.CreatePair("Ip", ip);
        else if (name.equals("lastsaveddate"))
            return TclUtil.CreatePair("LastSavedDate", new Date(saveLevel*1000L).toString());
        else if (name.equals("password"))
            return TclUtil.CreatePair("Password", password);
        else if (name.equals("privateusergroup"))
            return TclUtil.CreatePair("PrivateUserGroup", privUserGroup);
        else if (name.equals("username"))
            return TclUtil.CreatePair("Username", username);

        // Reached only when no branch matched.
        throw TclUtil.UnknownAttribute(tclName, name);
    }

    @Override
    public void setAttribute(TclJavaObjectRef refObject, TclObject value) throws TclException
    {
        // LastSavedDate can be read but not written, so setting it falls through to the unknown
        // writable attribute error.
        String name = refObject.name.toLowerCase();

        if (name.startsWith("children"))
            throw TclUtil.NoChildrenMsg(tclName);

        else if (name.equals("name"))
        {
            // The check runs before the assignment, so a rejected value leaves the old name in
            // place.
            if (!ValidateName(value.toString()))
                throw TclUtil.GenericException("SUT name must be under 64 characters");
            this.name = value.toString();
        }
        else if (name.equals("id"))
            id = TclUtil.ParseInt(value);
        else if (name.equals("managementip"))
            mgmtIp = value.toString();
        else if (name.equals("ip"))
            ip = value.toString();
        else if (name.equals("username"))
            username = value.toString();
        else if (name.equals("password"))
            password = value.toString();
        else if (name.equals("privateusergroup"))
        {
            // The value is parsed and range-checked against 0 to 128 before it is assigned to the
            // field.
            int p = TclUtil.ParseInt(value);
            TclUtil.CheckRange("PrivateUserGroup", p, 0L, 128L);
            privUserGroup = p;
        }
        else
            throw TclUtil.UnknownWritableAttribute(tclName, name);
    }

}
