package com.minobex.sp.comm.xml.system;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How the TAS authenticates users: LDAP or one of the AuthType methods (at most one enabled),
 * whether a login creates the account, and the mapping of the provider's groups to privilege
 * levels; stored as flat key/value entries.
 */
public final class UserAuthSettingInfo
{
    public static final String USER_AUTH_PREFIX = "userauth.";

    public enum AuthType { TACACS_PLUS, OKTA_OIDC, JALRIRIX_OAUTH, OIDC }

    public final LdapConfigInfo ldap = new LdapConfigInfo();
    private final Map<AuthType, ConfigSupport> configs = new EnumMap<AuthType, ConfigSupport>(AuthType.class);
    public boolean userAuthUserCreate = false;
    public boolean enablePrivMapping = false;
    public String mappingForSystemAdmin = "";
    public String mappingForTestAdmin = "";
    public String mappingForTestOperator = "";
    /** The user info's property that holds the user's groups. */
    public String userGroupField = "";

    public UserAuthSettingInfo()
    {
        configs.put(AuthType.TACACS_PLUS, new TacacsPlusConfigInfo());
        configs.put(AuthType.OKTA_OIDC, new OktaOidcInfo());
        configs.put(AuthType.JALRIRIX_OAUTH, new OauthPasswordInfo());
        configs.put(AuthType.OIDC, new OidcInfo());
    }

    public ConfigSupport getConfig(AuthType type)
    {
        return configs.get(type);
    }

    /** The value, or the default when there is none. */
    public static String Of(String value, String defaultValue)
    {
        return value != null ? value : defaultValue;
    }

    public static String GetEnabledFlag(boolean enabled)
    {
        return enabled ? "t" : "f";
    }

    /** Null when the group names that map to the level are given, else the error to show. */
    public static String ValidatePrivMappingField(String value, String level)
    {
        return value == null || value.trim().isEmpty() ? level + " mapping is required" : null;
    }

    public NameValue[] getConfig()
    {
        List<NameValue> all = new ArrayList<NameValue>();
        all.add(new ConfigEntry(USER_AUTH_PREFIX + "create", GetEnabledFlag(userAuthUserCreate)));
        all.add(new ConfigEntry(USER_AUTH_PREFIX + "privMapping", GetEnabledFlag(enablePrivMapping)));
        all.add(new ConfigEntry(USER_AUTH_PREFIX + "sysAdmin", mappingForSystemAdmin));
        all.add(new ConfigEntry(USER_AUTH_PREFIX + "testAdmin", mappingForTestAdmin));
        all.add(new ConfigEntry(USER_AUTH_PREFIX + "testOperator", mappingForTestOperator));
        all.add(new ConfigEntry(USER_AUTH_PREFIX + "groupField", userGroupField));
        all.addAll(List.of(ldap.getConfig()));
        for (ConfigSupport c : configs.values())
        {
            all.addAll(List.of(c.getConfig()));
        }
        return all.toArray(new NameValue[0]);
    }

    public void update(NameValue[] entries)
    {
        Map<String, String> map = new HashMap<String, String>();
        for (NameValue e : entries)
        {
            map.put(e.getKey(), e.getValue());
        }
        userAuthUserCreate = "t".equals(map.get(USER_AUTH_PREFIX + "create"));
        enablePrivMapping = "t".equals(map.get(USER_AUTH_PREFIX + "privMapping"));
        mappingForSystemAdmin = Of(map.get(USER_AUTH_PREFIX + "sysAdmin"), "");
        mappingForTestAdmin = Of(map.get(USER_AUTH_PREFIX + "testAdmin"), "");
        mappingForTestOperator = Of(map.get(USER_AUTH_PREFIX + "testOperator"), "");
        userGroupField = Of(map.get(USER_AUTH_PREFIX + "groupField"), "");
        ldap.update(entries);
        for (ConfigSupport c : configs.values())
        {
            c.update(map);
        }
    }
}
