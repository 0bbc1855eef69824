package com.minobex.sp.comm.xml.system;

import com.minobex.sp.common.Encryption;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A user account as the account requests carry it: &lt;account id= name= full_name= contact=
 * password= privileges="6,11" level= enabled="t" local_auth="t" expire_time= expire_days=
 * last_login=/&gt;. The password travels encrypted, as at login, and only when one is set.
 */
public final class AccountInfo
{
    private int id;
    private String userName = "";
    private String fullName = "";
    private String contact = "";
    private String password;
    private BitSet privileges = new BitSet();
    private int privilegeLevel = 3;
    private boolean enabled;
    private boolean localAuth;
    private long expireTime;
    private int expireDays;
    private long lastLogin;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUserName() { return userName; }
    public void setUserName(String s) { userName = s; }
    public String getFullName() { return fullName; }
    public void setFullName(String s) { fullName = s; }
    public String getContact() { return contact; }
    public void setContact(String s) { contact = s; }
    public String getPassword() { return password; }
    public void setPassword(String s) { password = s; }
    public BitSet getPrivileges() { return privileges; }
    public void setPrivileges(BitSet b) { privileges = b; }
    public int getPrivilegeLevel() { return privilegeLevel; }
    public void setPrivilegeLevel(int l) { privilegeLevel = l; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean b) { enabled = b; }
    public boolean isLocalAuth() { return localAuth; }
    public void setLocalAuth(boolean b) { localAuth = b; }
    public long getExpireTime() { return expireTime; }
    public void setExpireTime(long t) { expireTime = t; }
    public int getExpireDays() { return expireDays; }
    public void setExpireDays(int d) { expireDays = d; }
    public long getLastLogin() { return lastLogin; }
    public void setLastLogin(long t) { lastLogin = t; }

    public String toXml()
    {
        List<Integer> bits = new ArrayList<Integer>();
        privileges.stream().forEach(bits::add);
        StringBuilder sb = new StringBuilder("<account");
        SystemInfoMessage.attr(sb, "id", String.valueOf(id));
        SystemInfoMessage.attr(sb, "name", userName);
        SystemInfoMessage.attr(sb, "full_name", fullName);
        SystemInfoMessage.attr(sb, "contact", contact);
        SystemInfoMessage.attr(sb, "password", password == null ? null : Encryption.Instance().encrypt(password));
        SystemInfoMessage.attr(sb, "privileges", SystemInfoMessage.join(bits));
        SystemInfoMessage.attr(sb, "level", String.valueOf(privilegeLevel));
        SystemInfoMessage.attr(sb, "enabled", enabled ? "t" : null);
        SystemInfoMessage.attr(sb, "local_auth", localAuth ? "t" : null);
        SystemInfoMessage.attr(sb, "expire_time", String.valueOf(expireTime));
        SystemInfoMessage.attr(sb, "expire_days", String.valueOf(expireDays));
        return SystemInfoMessage.attr(sb, "last_login", String.valueOf(lastLogin)).append("/>").toString();
    }

    /** Reads the account from its element, or from the first &lt;account/&gt; inside it. */
    public boolean parse(Element e)
    {
        if (!"account".equals(e.getTagName()))
        {
            e = (Element) e.getElementsByTagName("account").item(0);
        }
        if (e == null)
        {
            return false;
        }
        id = Integer.parseInt(e.getAttribute("id"));
        userName = e.getAttribute("name");
        fullName = e.getAttribute("full_name");
        contact = e.getAttribute("contact");
        password = e.hasAttribute("password") ? Encryption.Instance().decrypt(e.getAttribute("password")) : null;
        List<Integer> bits = new ArrayList<Integer>();
        SystemInfoMessage.split(e.getAttribute("privileges"), bits);
        privileges = new BitSet();
        bits.forEach(privileges::set);
        privilegeLevel = Integer.parseInt(e.getAttribute("level"));
        enabled = "t".equals(e.getAttribute("enabled"));
        localAuth = "t".equals(e.getAttribute("local_auth"));
        expireTime = Long.parseLong(e.getAttribute("expire_time"));
        expireDays = Integer.parseInt(e.getAttribute("expire_days"));
        lastLogin = Long.parseLong(e.getAttribute("last_login"));
        return true;
    }
}
