package com.minobex.sp.comm.xml.system;

import com.minobex.sp.common.TclConfigNode;

import java.util.Map;
import java.util.Objects;

/** OKTA OIDC user authentication settings, stored as flat key/value entries under the "okta." prefix. */
public class OktaOidcInfo extends TclConfigNode implements ConfigSupport
{
    public static final String OKTA_PREFIX = "okta.";

    public boolean enabled = false;
    /** The OKTA organization's URL, e.g. https://company.okta.com */
    public String orgUrl = "";
    public String clientId = "";
    public String clientSecret = "";

    @Override
    public boolean enabled()
    {
        return enabled;
    }

    @Override
    public String validate()
    {
        if (!enabled)
        {
            return null;
        }
        String msg;
        if ((msg = ConfigSupport.validateUrl(orgUrl)) != null)
        {
            return msg;
        }
        if (clientId == null || clientId.isEmpty())
        {
            return "Invalid Client ID";
        }
        if (clientSecret == null || clientSecret.isEmpty())
        {
            return "Invalid Client Secret";
        }
        return null;
    }

    @Override
    public ConfigEntry[] getConfig()
    {
        return new ConfigEntry[] {
            new ConfigEntry(OKTA_PREFIX + "en", enabled ? "t" : "f"),
            new ConfigEntry(OKTA_PREFIX + "url", orgUrl),
            new ConfigEntry(OKTA_PREFIX + "cid", clientId),
            new ConfigEntry(OKTA_PREFIX + "cs", clientSecret)};
    }

    @Override
    public void update(Map<String, String> map)
    {
        enabled = "t".equals(map.get(OKTA_PREFIX + "en"));
        orgUrl = UserAuthSettingInfo.Of(map.get(OKTA_PREFIX + "url"), "");
        clientId = UserAuthSettingInfo.Of(map.get(OKTA_PREFIX + "cid"), "");
        clientSecret = UserAuthSettingInfo.Of(map.get(OKTA_PREFIX + "cs"), "");
    }

    @Override
    public String mapPrefix()
    {
        return OKTA_PREFIX;
    }

    @Override
    public void copyFrom(ConfigSupport o)
    {
        OktaOidcInfo rhs = (OktaOidcInfo) o;
        enabled = rhs.enabled;
        orgUrl = rhs.orgUrl;
        clientId = rhs.clientId;
        clientSecret = rhs.clientSecret;
    }

    @Override
    public boolean equals(ConfigSupport o)
    {
        return equals((Object) o);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof OktaOidcInfo && enabled == ((OktaOidcInfo) o).enabled && Objects.equals(orgUrl, ((OktaOidcInfo) o).orgUrl)
            && Objects.equals(clientId, ((OktaOidcInfo) o).clientId) && Objects.equals(clientSecret, ((OktaOidcInfo) o).clientSecret);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(enabled, orgUrl, clientId, clientSecret);
    }
}
