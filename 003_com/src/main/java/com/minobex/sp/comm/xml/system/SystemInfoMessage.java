package com.minobex.sp.comm.xml.system;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The body of the login reply: the user and their permissions, the server's versions, the system
 * menus the user may open, the licence and settings properties, the licence time left, and the
 * messages to show after login.
 * <pre>
 * &lt;system_info user= server_version= build_version= menu_context= license_hours= license_message=
 *     admin_message= password_aging= password_expiry= default_password="t" permissions="17,19"
 *     service_classes="0,1"&gt;
 *   &lt;menu name=/&gt;... &lt;property name= value=/&gt;... &lt;feature name= value=/&gt;...
 *   &lt;account name= id=/&gt;...
 * &lt;/system_info&gt;</pre>
 */
public final class SystemInfoMessage extends SMSRspMessage
{
    private String userName = "";
    private String serverVersion = "";
    private String buildVersion = "";
    private String menuContext = "";
    private int licenseHoursLeft = -1;
    private String licenseMessage = "";
    private String adminMessage = "";
    private int passwordAging;
    private long passwordExpiryTime;
    private boolean usingDefaultSmsPassword;
    private final List<Integer> permissions = new ArrayList<Integer>();
    private final List<Integer> serviceClasses = new ArrayList<Integer>();
    private final List<NameValuePair> accounts = new ArrayList<NameValuePair>();
    private final List<NameValuePair> menus = new ArrayList<NameValuePair>();
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    private final List<NameValue> features = new ArrayList<NameValue>();
    private final List<UserGroupInfo> userGroups = new ArrayList<UserGroupInfo>();

    public boolean parse(String xml)
    {
        return parseMessage(xml);
    }

    public String getError() { return getErrorMessage(); }
    public String getUserName() { return userName; }
    public String getServerVersion() { return serverVersion; }
    public String getBuildVersion() { return buildVersion; }
    public String getMenuContext() { return menuContext; }
    public int getMenuCount() { return menus.size(); }
    public NameValuePair getMenu(int i) { return menus.get(i); }
    public int getLicenseHoursLeft() { return licenseHoursLeft; }
    public String getLicenseMessage() { return licenseMessage; }
    public String getAdminMessage() { return adminMessage; }
    public int getPasswordAging() { return passwordAging; }
    public long getPasswordExpiryTime() { return passwordExpiryTime; }
    public boolean isUsingDefaultSmsPassword() { return usingDefaultSmsPassword; }
    public boolean hasPermission(int id) { return permissions.contains(id); }
    public boolean hasServiceClass(int id) { return serviceClasses.contains(id); }
    /** The user accounts of the TAS: name and id. */
    public List<NameValuePair> getAccounts() { return accounts; }
    public List<UserGroupInfo> getUserGroups() { return userGroups; }
    public String getProperty(String name) { return properties.get(name); }
    public Map<String, String> getProperties() { return properties; }
    public NameValue[] getFeatures() { return features.toArray(new NameValue[0]); }

    public void setUserName(String s) { userName = s; }
    public void setServerVersion(String s) { serverVersion = s; }
    public void setBuildVersion(String s) { buildVersion = s; }
    public void setMenuContext(String s) { menuContext = s; }
    public void addMenu(String name) { menus.add(new NameValuePair(name, null)); }
    public void setLicenseHoursLeft(int h) { licenseHoursLeft = h; }
    public void setLicenseMessage(String s) { licenseMessage = s; }
    public void setAdminMessage(String s) { adminMessage = s; }
    public void setPasswordAging(int days) { passwordAging = days; }
    public void setPasswordExpiryTime(long t) { passwordExpiryTime = t; }
    public void setUsingDefaultSmsPassword(boolean b) { usingDefaultSmsPassword = b; }
    public void addPermission(int id) { permissions.add(id); }
    public void addServiceClass(int id) { serviceClasses.add(id); }
    public void addAccount(String name, int id) { accounts.add(new NameValuePair(name, String.valueOf(id))); }
    public void setProperty(String name, String value) { properties.put(name, value); }
    public void addFeature(String name, String value) { features.add(new NameValue(name, value)); }

    public String toXml(boolean formatDocument)
    {
        return formatMessage(formatDocument);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<system_info");
        attr(sb, "user", userName);
        attr(sb, "server_version", serverVersion);
        attr(sb, "build_version", buildVersion);
        attr(sb, "menu_context", menuContext);
        attr(sb, "license_hours", String.valueOf(licenseHoursLeft));
        attr(sb, "license_message", licenseMessage);
        attr(sb, "admin_message", adminMessage);
        attr(sb, "password_aging", String.valueOf(passwordAging));
        attr(sb, "password_expiry", String.valueOf(passwordExpiryTime));
        if (usingDefaultSmsPassword)
        {
            attr(sb, "default_password", "t");
        }
        attr(sb, "permissions", join(permissions));
        attr(sb, "service_classes", join(serviceClasses));
        sb.append(">");
        for (NameValuePair m : menus)
        {
            attr(sb.append("<menu"), "name", m.getName()).append("/>");
        }
        for (Map.Entry<String, String> p : properties.entrySet())
        {
            attr(attr(sb.append("<property"), "name", p.getKey()), "value", p.getValue()).append("/>");
        }
        for (NameValuePair f : features)
        {
            attr(attr(sb.append("<feature"), "name", f.getName()), "value", f.getValue()).append("/>");
        }
        for (NameValuePair a : accounts)
        {
            attr(attr(sb.append("<account"), "name", a.getName()), "id", a.getValue()).append("/>");
        }
        for (UserGroupInfo g : userGroups)
        {
            sb.append(g.toXml());
        }
        return sb.append("</system_info>").toString();
    }

    @Override
    public boolean parseMessage(String xml)
    {
        try
        {
            Element root = (Element) getFirstRootElement(xml);
            if (!"system_info".equals(root.getTagName()))
            {
                setErrorMessage("Not a system_info message: " + root.getTagName());
                return false;
            }
            userName = root.getAttribute("user");
            serverVersion = root.getAttribute("server_version");
            buildVersion = root.getAttribute("build_version");
            menuContext = root.getAttribute("menu_context");
            licenseHoursLeft = Integer.parseInt(root.getAttribute("license_hours"));
            licenseMessage = root.getAttribute("license_message");
            adminMessage = root.getAttribute("admin_message");
            passwordAging = Integer.parseInt(root.getAttribute("password_aging"));
            passwordExpiryTime = Long.parseLong(root.getAttribute("password_expiry"));
            usingDefaultSmsPassword = "t".equals(root.getAttribute("default_password"));
            split(root.getAttribute("permissions"), permissions);
            split(root.getAttribute("service_classes"), serviceClasses);
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element)
                {
                    Element e = (Element) n;
                    if ("menu".equals(e.getTagName()))
                    {
                        addMenu(e.getAttribute("name"));
                    }
                    else if ("property".equals(e.getTagName()))
                    {
                        properties.put(e.getAttribute("name"), e.getAttribute("value"));
                    }
                    else if ("feature".equals(e.getTagName()))
                    {
                        addFeature(e.getAttribute("name"), e.getAttribute("value"));
                    }
                    else if ("account".equals(e.getTagName()))
                    {
                        accounts.add(new NameValuePair(e.getAttribute("name"), e.getAttribute("id")));
                    }
                    else if ("user_group".equals(e.getTagName()))
                    {
                        UserGroupInfo g = new UserGroupInfo();
                        g.parse(e);
                        userGroups.add(g);
                    }
                }
            }
            return true;
        }
        catch (RuntimeException e)
        {
            setErrorMessage(String.valueOf(e.getMessage()));
            return false;
        }
    }

    static String join(List<Integer> l)
    {
        StringBuilder sb = new StringBuilder();
        for (Integer i : l)
        {
            sb.append(sb.length() == 0 ? "" : ",").append(i);
        }
        return sb.toString();
    }

    static void split(String s, List<Integer> into)
    {
        for (String p : s.split(","))
        {
            if (!p.isEmpty())
            {
                into.add(Integer.valueOf(p));
            }
        }
    }

    static StringBuilder attr(StringBuilder sb, String name, String value)
    {
        if (value == null)
        {
            return sb;
        }
        return sb.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;")).append('"');
    }
}
