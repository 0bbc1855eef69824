/*
 * Holds an OAuth client's settings: a token URL and an info URL, client credentials, and an
 * optional email domain. It converts them to and from flat string maps keyed under "vwop.": update
 * reads the map, getConfig writes the same seven keys back, and mapPrefix reports the prefix.
 * validate clears every field and succeeds when the feature is disabled; otherwise it returns the
 * message of the first failing check.
 */
package com.minobex.sp.comm.xml.system;

import com.minobex.sp.common.TclConfigNode;

import java.util.Arrays;
import java.util.Map;

public class OauthPasswordInfo extends TclConfigNode implements ConfigSupport
{
    public boolean enabled = false;
    public String tokenUrl = "";
    public String clientId = "";
    public String clientSecret = "";
    public String infoUrl = "";
    public boolean enableEmailDomain = false;
    public String emailDomain = "";

    public static final String OAUTH_PASSWORD_PREFIX = "vwop.";

    public OauthPasswordInfo(){}

    public OauthPasswordInfo(OauthPasswordInfo rhs)
    {
        copyFrom(rhs);
    }

    /**
     * Routes the interface comparison to the Object overload so both overloads give the same
     * answer.
     */
    @Override
    public boolean equals(final ConfigSupport o)
    {
        return equals((Object)o);
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }
        if ((o instanceof OauthPasswordInfo) == false)
        {
            return false;
        }

        final OauthPasswordInfo rhs = (OauthPasswordInfo) o;

        if (this.enabled != rhs.enabled)
        {
            return false;
        }

        if (this.enableEmailDomain != rhs.enableEmailDomain)
        {
            return false;
        }

        // Arrays.deepEquals compares the five strings pairwise and treats two nulls as equal, so a
        // null field does not throw here.
        if (!Arrays.deepEquals(new String[] { tokenUrl, clientId, clientSecret, infoUrl, emailDomain }, 
                               new String[] { rhs.tokenUrl, rhs.clientId, rhs.clientSecret, rhs.infoUrl, rhs.emailDomain}))
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean enabled()
    {
        return this.enabled;
    }

    @Override
    public String validate()
    {
        // A disabled configuration keeps no leftover credentials: every field is cleared and the
        // check always succeeds.
        if(!enabled) {
            tokenUrl = "";
            clientId = "";
            clientSecret = "";
            infoUrl = "";
            enableEmailDomain = false;
            emailDomain = "";
            return null;
        }

        String msg;

        // Checks run in a fixed order (token URL, client id, client secret, info URL, email
        // domain), and the first failure's text is returned.
        if ((msg = ConfigSupport.validateUrl(tokenUrl)) != null)
        {
            return msg;
        }

        if (clientId == null || "".equals(clientId))
        {
            return "Invalid Client ID";
        }

        if (clientSecret == null || "".equals(clientSecret))
        {
            return "Invalid Client Secret";
        }

        if ((msg = ConfigSupport.validateUrl(infoUrl)) != null)
        {
            return msg;
        }

        // The domain pattern is applied only when the email-domain option is on; otherwise any
        // value is accepted.
        if (this.enableEmailDomain == true && (emailDomain == null || !emailPattern.matcher(emailDomain).matches()))
        {
            return "Invalid Email Domain";
        }

        return null;
    }

    @Override
    public ConfigEntry[] getConfig()
    {
        // Booleans are written as "t" or "f", matching update, which treats only "t" as true, so a
        // getConfig then update round trip keeps both flags.
        return new ConfigEntry[]{
                new ConfigEntry(OAUTH_PASSWORD_PREFIX + "vwopen", enabled ? "t" : "f"),
                new ConfigEntry(OAUTH_PASSWORD_PREFIX + "vwoptkurl", tokenUrl),
                new ConfigEntry(OAUTH_PASSWORD_PREFIX + "vwopcid", clientId),
                new ConfigEntry(OAUTH_PASSWORD_PREFIX + "vwopcs", clientSecret),
                new ConfigEntry(OAUTH_PASSWORD_PREFIX + "vwopifurl", infoUrl),
                new ConfigEntry(OAUTH_PASSWORD_PREFIX + "emden", enableEmailDomain ? "t" : "f"),
                new ConfigEntry(OAUTH_PASSWORD_PREFIX + "emd", emailDomain),
        };
    }

    @Override
    public void update(Map<String, String> map)
    {
        enabled = "t".equals(map.get(OAUTH_PASSWORD_PREFIX + "vwopen"));
        tokenUrl = UserAuthSettingInfo.Of(map.get(OAUTH_PASSWORD_PREFIX + "vwoptkurl"), "");
        clientId = UserAuthSettingInfo.Of(map.get(OAUTH_PASSWORD_PREFIX + "vwopcid"), "");
        clientSecret = UserAuthSettingInfo.Of(map.get(OAUTH_PASSWORD_PREFIX + "vwopcs"), "");
        infoUrl = UserAuthSettingInfo.Of(map.get(OAUTH_PASSWORD_PREFIX + "vwopifurl"), "");
        enableEmailDomain = "t".equals(map.get(OAUTH_PASSWORD_PREFIX + "emden"));
        emailDomain = UserAuthSettingInfo.Of(map.get(OAUTH_PASSWORD_PREFIX + "emd"), "");

    }

    @Override
    public String mapPrefix()
    {
        return OAUTH_PASSWORD_PREFIX;
    }

    @Override
    public void copyFrom(final ConfigSupport o)
    {
        // The cast throws ClassCastException for any other ConfigSupport type; the string fields
        // are shared by reference rather than duplicated.
        final OauthPasswordInfo rhs = (OauthPasswordInfo) o;

        this.enabled = rhs.enabled;
        this.tokenUrl = rhs.tokenUrl;
        this.clientId = rhs.clientId;
        this.clientSecret = rhs.clientSecret;
        this.infoUrl = rhs.infoUrl;
        this.enableEmailDomain = rhs.enableEmailDomain;
        this.emailDomain = rhs.emailDomain;
    }

}
