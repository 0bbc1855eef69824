/*
 * Holds the settings of one system under test and serves them to the Tcl configuration tree as a
 * leaf node. The settings are identity, data and management addresses, SSH port and login, a
 * private user group number, a type string and a list of name/value metadata. The plain setters
 * reject null for most strings. setAttribute parses Tcl values and range-checks the SSH port and
 * group as they arrive. validate() runs the full set of checks and returns the first error text or
 * null, and its static helpers, ValidateIpAddress among them, are also used by SimInfo.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.IpCheckWidget;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A class containing user defined attributes for an SUT (System Under Test).
 */
public final class SutInfo extends TclConfigNode {

    /**
     * The GENERIC type for SUT can be anything.
     */
    public static final String TYPE_GENERIC = "GENERIC";

    /**
     * The identifier of this sut.
     */
    private int id;

    /**
     * The name associated with this sut.
     */
    private String name;

    /**
     * The password for this sut
     */
    private String password;

    /**
     * The data port ip address for this sut
     */
    private String ip;

    /**
     * The save time for this sut
     */
    private int saveLevel;

    /**
     * The management port ip address for this sut used for SSH
     */
    private String mgmtIp;

    /**
     * The management SSH port for this sut
     */
    private int sshPort;

    /**
     * A string name defining what type this SUT is
     */
    private String type;

    /**
     * The SSH login user name
     */
    private String username;

    /**
     * The data IP address for the SUT
     */
    private String dataIp;
    
    /**
     * The Private User Group
     */
    private int privateUserGroup;

    /**
     * A list of key value pairs of meta data associated with this SUT
     */
    private List<NVPair> metaData;

    /**
     * Because empty addresses fail ValidateIpAddress, validate() cannot return null until ip and
     * mgmtIp are set.
     */
    public SutInfo() {
        super("SutInfo");
        this.id = 0;
        this.name = "";
        this.password = "";
        this.ip = "";
        this.saveLevel = 0;
        this.privateUserGroup = 0;
        this.mgmtIp = "";
        this.sshPort = 22;
        this.username = "";
        this.dataIp = "";
        this.type = TYPE_GENERIC;
        this.metaData = new ArrayList<NVPair>();
    }

    public SutInfo(final SutInfo SutInfo) {
        // The list must exist before copyFrom runs, because copyFrom clears and refills it instead
        // of assigning a new one. Without this line copyFrom would throw NullPointerException.
        metaData = new ArrayList<NVPair>();
        copyFrom(SutInfo);
    }

    /**
     * The arguments are stored without the null checks that the setters apply, and metaData starts
     * empty.
     */
    public SutInfo(final int id, final String name, final String ip, final String password, final int saveLevel,
                   final String mgmtIp, final int sshPort, final String type,
                   final String username, final String dataIp, final int privateUserGroup) {
        super("SutInfo");
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.password = password;
        this.saveLevel = saveLevel;
        this.privateUserGroup = privateUserGroup;
        this.mgmtIp = mgmtIp;
        this.sshPort = sshPort;
        this.type = type;
        this.username = username;
        this.dataIp = dataIp;
        this.metaData = new ArrayList<NVPair>();
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getPassword() {
        return password;
    }

    public final String getIp() {
        return ip;
    }

    public final int getSaveLevel() {
        return saveLevel;
    }

    public final String getMgmtIp() {
        return mgmtIp;
    }

    public final int getSshPort() {
        return sshPort;
    }

    public final String getType() {
        return type;
    }

    public final String getUsername() {
        return username;
    }

    public final String getDataIp() {
        return dataIp;
    }

    public final int getPrivateUserGroup() {
        return privateUserGroup;
    }

    /**
     * Returns the live list, so changes made by the caller affect equals and any later copyFrom
     * taken from this object.
     */
    public final List<NVPair> getMetaData() {
        return metaData;
    }

    public final void setId(final int id) {
        this.id = id;
    }

    public final void setName(final String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        // A null name throws. A blank name such as "   " is replaced by the placeholder
        // "missing-empty_string". Any other name is kept untrimmed.
        if (name.trim().length() == 0) {
            this.name = "missing-empty_string";
        } else {
            this.name = name;
        }
    }

    public final void setIp(final String ip) {
        if (ip == null) {
            throw new NullPointerException("ip is null");
        }
        this.ip = ip;
    }

    public final void setPassword(final String password) {
        if (password == null) {
            throw new NullPointerException("password is null");
        }
        this.password = password;
    }

    public final void setSaveLevel(final int level) {
        saveLevel = level;
    }

    /**
     * mgmtIp is stored without a null check, and setType below does the same.
     */
    public final void setMgmtIp(final String mgmtIp) {
        this.mgmtIp = mgmtIp;
    }

    public final void setSshPort(final int port) {
        this.sshPort = port;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    public final void setUsername(final String username) {
        if (username == null) {
            throw new NullPointerException("username is null");
        }
        this.username = username;
    }

    public final void setDataIp(final String dataIp) {
        if (dataIp == null) {
            throw new NullPointerException("data ip is null");
        }
        this.dataIp = dataIp;
    }

    public final void setPrivateUserGroup(final int privateUserGroup) {
        this.privateUserGroup = privateUserGroup;
    }

    public final void setMetaData(final List<NVPair> metaData) {
        if (metaData == null) {
            throw new NullPointerException("meta_data is null");
        }
        // Keeps the caller's list object itself rather than a copy.
        this.metaData = metaData;
    }

    @Override
    public final String toString() {
        return getName();
    }

    public final void copyFrom(final SutInfo SutInfo) {
        name = SutInfo.name;
        id = SutInfo.id;
        ip = SutInfo.ip;
        dataIp = SutInfo.dataIp;
        password = SutInfo.password;
        username = SutInfo.username;
        mgmtIp = SutInfo.mgmtIp;
        sshPort = SutInfo.sshPort;
        saveLevel = SutInfo.saveLevel;
        privateUserGroup = SutInfo.privateUserGroup;
        type = SutInfo.type;
        // Clearing and refilling keeps this object's own list instance. addAll copies references,
        // so the NVPair objects themselves are shared with the source.
        metaData.clear();
        metaData.addAll(SutInfo.metaData);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj instanceof SutInfo) {
            final SutInfo sutInfo = (SutInfo) obj;

            // dataIp and saveLevel take no part in equality. metaData must match element by
            // element in order.
            if (sutInfo.id != id ||
                    !sutInfo.ip.equals(ip) ||
                    !sutInfo.type.equals(type) ||
                    !sutInfo.mgmtIp.equals(mgmtIp) ||
                    !sutInfo.username.equals(username) ||
                    !sutInfo.password.equals(password) ||
                    !sutInfo.name.equals(name) ||
                    sutInfo.privateUserGroup != privateUserGroup ||
                    !sutInfo.metaData.equals(metaData) ||
                    sutInfo.sshPort != sshPort) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure. For example, with a valid name
     * and ip, sshPort 0 returns the SSH port message even if the username is also too long.
     * dataIp, type and metaData are not checked.
     */
    public final String validate() {

        if (!ValidateName(getName())) {
            return "Invalid SUT Name\nASCII only with no leading or trailing spaces\nMaximum length 64 characters";
        } else if (!ValidateIpAddress(getIp())) {
            return "Invalid SUT IP Address";
        } else if (!ValidateIpAddress(getMgmtIp())) {
            return "Invalid SUT Management IP Address";
        } else if (sshPort <= 0 || sshPort > 65535) {
            return "Invalid SUT Management SSH Port";
        } else if (!ValidateUserName(getUsername())) {
            return "Invalid SUT Username - Maximum length is 30 characters";
        } else if (!ValidatePassword(getPassword())) {
            return "Invalid SUT Password - Maximum length is 16 characters";
        } else if (privateUserGroup < 0 || privateUserGroup > 128) {
            return "Invalid Private User Group (ID), 0-128";
        }
        return null;
    }

    public static boolean ValidateName(String name) {
        return TsInfo.validateName(name);
    }

    public static boolean ValidatePassword(String password) {
        // Length limits are inclusive: exactly 16 characters passes and 17 fails. ValidateUserName
        // works the same way with 30.
        if (password.length() > 16) {
            return false;
        }
        return true;
    }

    public static boolean ValidateUserName(String username) {
        if (username.length() > 30) {
            return false;
        }
        return true;
    }

    public static boolean ValidateIpAddress(String ip) {
        // The empty string is rejected here because InetAddress.getByName("") would succeed by
        // returning the loopback address.
        if (ip.length() == 0) {
            return false;
        }
        // A trailing slash mask is checked and stripped before resolving the address
        boolean ok = true;
        try {
            // Note this will not validate a range, i.e. 1.1.1.1 to 1.1.1.9
            int i = ip.lastIndexOf('/');
            final String address = i > 4 ? ip.substring(0, i) : ip;
            // The mask limit is 32 when IsIPv4Address reports true, otherwise 128. A mask of 33 on
            // an IPv4 address, or a non-numeric mask, ends up in the catch and the method returns
            // false.
            int bitMax = IpCheckWidget.IsIPv4Address(address) ? 32 : 128;
            if (i > 4) {
                short s = Short.parseShort(ip.substring(i + 1));
                if (s < 0 || s > bitMax) {
                    throw new Exception("Invalid Slash Mask");
                }
            }
            // The returned address is discarded. The call only shows that the text is a literal
            // address or a host name that resolves, and a host name may cause a DNS lookup.
            InetAddress.getByName(address);
        } catch (Exception ex) {
            ok = false;
        }
        return ok;
    }

    @Override
    public final TclObject getAllAttributes() throws TclException {
        TclUtil list = new TclUtil();
        list.add("Id", id);
        list.add("Ip", ip);
        // Uses the same seconds-to-milliseconds conversion as SimInfo. type, dataIp and metaData
        // are not among the listed attributes.
        list.add("LastSavedDate", (new Date(((long) saveLevel) * 1000)).toString());
        list.add("ManagementIp", mgmtIp);
        list.add("Name", name);
        list.add("Password", password);
        list.add("PrivateUserGroup", privateUserGroup);
        list.add("SshPort", sshPort);
        list.add("Username", username);
        return list.getList();
    }

    @Override
    public final TclObject getAttribute(final ConfigAttribute attr) throws TclException {
        String lowerName = attr.name.toLowerCase();
        if (lowerName.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(nodeName);
        }
        if (lowerName.equals("name")) {
            return TclUtil.CreatePair("Name", name);
        } else if (lowerName.equals("id")) {
            return TclUtil.CreatePair("Id", id);
        } else if (lowerName.equals("managementip")) {
            return TclUtil.CreatePair("ManagementIp", mgmtIp);
        } else if (lowerName.equals("sshport")) {
            return TclUtil.CreatePair("SshPort", sshPort);
        } else if (lowerName.equals("ip")) {
            return TclUtil.CreatePair("Ip", ip);
        } else if (lowerName.equals("lastsaveddate")) {
            return TclUtil.CreatePair("LastSavedDate", (new Date(((long) saveLevel) * 1000)).toString());
        } else if (lowerName.equals("password")) {
            return TclUtil.CreatePair("Password", password);
        } else if (lowerName.equals("privateusergroup")) {
            return TclUtil.CreatePair("PrivateUserGroup", privateUserGroup);
        } else if (lowerName.equals("username")) {
            return TclUtil.CreatePair("Username", username);
        }
        throw TclUtil.UnknownAttribute(nodeName, lowerName);
    }

    @Override
    public final void setAttribute(final ConfigAttribute attr, final TclObject tclObject) throws TclException {
        String lowerName = attr.name.toLowerCase();
        if (lowerName.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(nodeName);
        }
        if (lowerName.equals("name")) {
            if (ValidateName(tclObject.toString())) {
                name = tclObject.toString();
            } else {
                throw TclUtil.GenericException("SUT name must be under 64 characters");
            }
        } else if (lowerName.equals("id")) {
            id = TclUtil.ParseInt(tclObject);
        } else if (lowerName.equals("managementip")) {
            mgmtIp = tclObject.toString();
        } else if (lowerName.equals("sshport")) {
            // sshPort is assigned only after CheckRange returns, so a value rejected there leaves
            // the old port in place. The group below is handled the same way.
            int p = TclUtil.ParseInt(tclObject);
            TclUtil.CheckRange("SshPort", p, 1L, 65535L);
            sshPort = p;
        } else if (lowerName.equals("ip")) {
            // ip, managementip, username and password are stored as given here, and their checks
            // run in validate().
            ip = tclObject.toString();
        } else if (lowerName.equals("username")) {
            username = tclObject.toString();
        } else if (lowerName.equals("password")) {
            password = tclObject.toString();
        } else if (lowerName.equals("privateusergroup")) {
            int upg_id = TclUtil.ParseInt(tclObject);
            TclUtil.CheckRange("PrivateUserGroup", upg_id, 0L, 128L);
            privateUserGroup = upg_id;
        } else {
            throw TclUtil.UnknownWritableAttribute(nodeName, lowerName);
        }
    }
}
