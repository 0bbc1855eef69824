package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ClientListenerHub;
import com.minobex.sp.client.framework.ProductClientInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.comm.xml.system.ListAccountsResponse;
import com.minobex.sp.comm.xml.system.LCheckInterface;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.comm.xml.system.ServerNotification;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;
import com.minobex.sp.comm.xml.system.UserGroupInfo;
import com.minobex.sp.comm.xml.system.UserGroupNotification;
import com.minobex.sp.product.ProductConstants;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

/**
 * The logged-in session as the TAS described it in the login reply (SystemInfoMessage): the
 * user and their permissions, the server versions, the licence and settings properties, the
 * server's time zone, and the product part of the client. A new instance starts each login.
 */
public final class AppContext
{
    private static final String[] LEVEL_NAMES = {"Fatal        ", "Error        ", "Warning      ", "Informational"};
    private static AppContext current = new AppContext();
    /** The TAS's user groups: from the login reply, then kept by the notifications 28 created, 29 modified, 30 deleted. */
    public static final List<UserGroupInfo> userGroups = new CopyOnWriteArrayList<UserGroupInfo>();

    static
    {
        ClientListenerHub.getInstance().register(AppContext::userGroupChanged);
    }

    private SystemInfoMessage systemInfo = new SystemInfoMessage();
    private TimeZone timeZone = TimeZone.getDefault();
    private ProductClientInterface productInterface;

    /** The logged-in user. */
    public static final class User
    {
        private final SystemInfoMessage info;

        User(SystemInfoMessage info)
        {
            this.info = info;
        }

        public String getName() { return info.getUserName(); }
        public String getUserName() { return info.getUserName(); }
        public String getUsername() { return info.getUserName(); }

        /** Whether the user's logs include the service class (0 operations, 1 system administration, 2 system). */
        public boolean hasServiceClass(int id) { return info.hasServiceClass(id); }

        /** Whether the user holds the permission (17 SUT pools/Simnovators/Vertexes, 19 script import/export, 23 status/scheduler, 24 scheduler/TS assignment, ...). */
        public boolean hasPermission(int id) { return info.hasPermission(id); }
        public boolean hasPrivilege(int id) { return info.hasPermission(id); }

        public boolean isSet(int id) { return info.hasPermission(id); }
        public boolean isEnabled(int id) { return info.hasPermission(id); }
        public boolean hasRight(int id) { return info.hasPermission(id); }

        /** The top library of the user's library group: the library of the user's private group. */
        public int getTopLibraryId() { return getGroupId(); }

        /** The user's own (private) group: its id is the user's account id, its name the user's. */
        public int getGroupId()
        {
            Integer id = getUserAccounts().getUserId(info.getUserName());
            return id == null ? 0 : id.intValue();
        }

        public String getGroupName() { return info.getUserName(); }

        /** The user's own library: the one of the user's private group. */
        public int getLibraryId() { return getGroupId(); }
        public int getUserLibraryId() { return getGroupId(); }
        public boolean isInGroup(int id) { return info.hasPermission(id); }

        public BitSet getBits() { return getFlags(); }

        /** The permissions as bits. */
        public BitSet getFlags()
        {
            BitSet bits = new BitSet();
            for (int i = 0; i < 64; i++)
            {
                bits.set(i, info.hasPermission(i));
            }
            return bits;
        }
    }

    public AppContext()
    {
        current = this;
    }

    public static AppContext getInstance() { return current; }

    public static void setSystemInfo(SystemInfoMessage info)
    {
        current.systemInfo = info;
        userGroups.clear();
        userGroups.addAll(info.getUserGroups());
    }

    public static UserGroupInfo getUserGroup(int id)
    {
        for (UserGroupInfo g : userGroups)
        {
            if (g.getId() == id) return g;
        }
        return null;
    }

    private static void userGroupChanged(ServerNotification n)
    {
        UserGroupNotification ugn = new UserGroupNotification();
        if (n.getType() < 28 || n.getType() > 30 || !(n.getContent() instanceof Element) || !ugn.parse((Element) n.getContent()))
        {
            return;
        }
        UserGroupInfo g = ugn.getInfo();
        userGroups.removeIf(x -> x.getId() == g.getId());
        if (n.getType() != 30)
        {
            userGroups.add(g);
        }
        SwingUtilities.invokeLater(() -> {
            UserGroupAdminFrame frame = UserGroupAdminFrame.getInstance();
            if (frame != null && n.getType() == 30) frame.removeGroup(g);
            else if (frame != null) frame.upsertGroup(g);
        });
    }
    public static void setTimeZone(TimeZone tz) { current.timeZone = tz; }
    public static TimeZone getTimeZone() { return current.timeZone; }
    public static void setProductInterface(ProductClientInterface pc) { current.productInterface = pc; }
    public static ProductClientInterface getProductInterface() { return current.productInterface; }

    /** A licence or settings property of the TAS, null when it is not set. */
    public static String getProperty(String key) { return current.systemInfo.getProperty(key); }
    public static String getSetting(String key) { return getProperty(key); }
    public static String getOption(String key) { return getProperty(key); }
    public static String getValue(String key) { return getProperty(key); }
    /** A licence value of one TS licence level: the key under that level's prefix (prefix_key). */
    public static String getPrefixedValue(int prefix, String key) { return getProperty(prefix + "_" + key); }
    /** The TAS address this client logged in to, in brackets, for showing beside a TS's view of the TAS. */
    public static String getTasDescription()
    {
        com.minobex.sp.client.framework.ClientSession cs = com.minobex.sp.client.framework.ClientSession.getInstance();
        return cs == null ? "" : "(" + cs.getServerAddress() + ")";
    }
    /** Whether the TAS runs with Advanced Security (setting advanced_security ON). */
    public static boolean isAdvancedSecurityOn() { return "ON".equalsIgnoreCase(getProperty("advanced_security")); }

    /** The licence and settings properties, read as the licence checks read them. */
    public static LCheckInterface getLicense()
    {
        return new LCheckInterface()
        {
            @Override
            public String readValue(String key)
            {
                return getProperty(key);
            }

            @Override
            public int readNumericValue(String key)
            {
                try
                {
                    return Integer.parseInt(getProperty(key).trim());
                }
                catch (RuntimeException e)
                {
                    return -1;
                }
            }
        };
    }

    public static LCheckInterface getSettings() { return getLicense(); }

    public static User getCurrentUser() { return new User(current.systemInfo); }
    public static User getUserSession() { return getCurrentUser(); }
    public static IdNameRegistry getUserAccounts() { return new IdNameRegistry(current.systemInfo.getAccounts()); }

    /** The accounts the TAS holds now (system request 8, list accounts), kept for the other lookups; the last known ones when the TAS does not answer. */
    public static IdNameRegistry getUserList()
    {
        ServerResponse resp = ServerConnection.getInstance() == null ? null : ServerConnection.getInstance().send(0, 8, null, null, 10000L);
        ListAccountsResponse list = new ListAccountsResponse();
        if (resp != null && resp.getStatus() == 200 && list.parse(resp.getBody()))
        {
            List<NameValuePair> accounts = new ArrayList<NameValuePair>();
            for (int i = 0; i < list.getCount(); i++)
            {
                accounts.add(new NameValuePair(list.getEntry(i).getUserName(), String.valueOf(list.getEntry(i).getId())));
            }
            current.systemInfo.getAccounts().clear();
            current.systemInfo.getAccounts().addAll(accounts);
        }
        return getUserAccounts();
    }

    public static User getPrivileges() { return getCurrentUser(); }
    public static User getSiteProfile() { return getCurrentUser(); }
    public static User getLogin() { return getCurrentUser(); }
    public static User getUserSegments() { return getCurrentUser(); }
    /** The users' private groups (libraries), by id and name. */
    public static IdNameRegistry getUserGroups() { return getUserAccounts(); }
    public static IdNameRegistry getIdNameRegistry() { return getUserAccounts(); }

    /** Whether the logged-in user is a member of the user group. */
    public static boolean isInUserGroup(int groupId)
    {
        UserGroupInfo g = getUserGroup(groupId);
        return g != null && g.getUsers().contains(getUserSegments().getGroupId());
    }

    /** The TAS's configuration settings (the login reply's properties). */
    public static NameValue[] getConfigSettings()
    {
        List<NameValue> settings = new ArrayList<NameValue>();
        current.systemInfo.getProperties().forEach((k, v) -> settings.add(new NameValue(k, v)));
        return settings.toArray(new NameValue[0]);
    }

    /** The test-server feature keys the TAS reported. */
    public static NameValue[] getFeatures() { return current.systemInfo.getFeatures(); }

    /** Whether there is a feature list to show. */
    public static boolean hasFeatures() { return getFeatures().length > 0; }

    public static String getClientVersion() { return ProductConstants.Instance().getFullVersion(); }

    /** The login session: this context. */
    public static AppContext getSession() { return current; }

    /** The user's folder under the TAS results directory (results.cgi?user lists it). */
    public String getResultsFolder() { return systemInfo.getUserName(); }
    public static String getServerVersion() { return current.systemInfo.getServerVersion(); }
    public static String getServerBuildVersion() { return current.systemInfo.getBuildVersion(); }

    public String getUserName() { return systemInfo.getUserName(); }
    public String getUserId() { return systemInfo.getUserName(); }
    public String getUserName(Integer userId) { return getIdNameRegistry().getUserName(userId); }
    public boolean hasPermission(int id) { return systemInfo.hasPermission(id); }
    public boolean hasPrivilege(int id) { return systemInfo.hasPermission(id); }

    /** How the log lines of this user begin (LogFormatter puts the user first). */
    public String getUserPrefix() { return systemInfo.getUserName() + " "; }

    /** The name of a log level (0 fatal .. 3 informational). */
    public String getLogLevelName(int level)
    {
        return level >= 0 && level < LEVEL_NAMES.length ? LEVEL_NAMES[level] : String.valueOf(level);
    }
}
