package com.minobex.sp.comm.xml.system;

import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclConfigNode;

import java.util.Map;
import java.util.Objects;

/** TACACS+ user authentication settings, stored as flat key/value entries under the "tacacs." prefix. */
public class TacacsPlusConfigInfo extends TclConfigNode implements ConfigSupport
{
    public static final String TACACS_PREFIX = "tacacs.";
    public static final int DFLT_PORT = 49;

    public boolean enabled = false;
    public String server = "";
    public int port = DFLT_PORT;
    public String secret = "";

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
        if (server == null || !server.matches(SnmpConfigInfo.REGEX_FQDN) && null != IpAddressUtil.Validate(server, false))
        {
            return "TACACS+ Server must be valid IP Address or Hostname";
        }
        if (port < 1 || port > 65535)
        {
            return Strings.GTEandLTE("TACACS+ Port", "1", "65535");
        }
        if (secret == null || secret.isEmpty())
        {
            return "TACACS+ Shared Secret is required";
        }
        return null;
    }

    @Override
    public ConfigEntry[] getConfig()
    {
        return new ConfigEntry[] {
            new ConfigEntry(TACACS_PREFIX + "en", enabled ? "t" : "f"),
            new ConfigEntry(TACACS_PREFIX + "server", server),
            new ConfigEntry(TACACS_PREFIX + "port", String.valueOf(port)),
            new ConfigEntry(TACACS_PREFIX + "secret", secret)};
    }

    @Override
    public void update(Map<String, String> map)
    {
        enabled = "t".equals(map.get(TACACS_PREFIX + "en"));
        server = UserAuthSettingInfo.Of(map.get(TACACS_PREFIX + "server"), "");
        try
        {
            port = Integer.parseInt(map.get(TACACS_PREFIX + "port"));
        }
        catch (NumberFormatException e)
        {
            port = DFLT_PORT;
        }
        secret = UserAuthSettingInfo.Of(map.get(TACACS_PREFIX + "secret"), "");
    }

    @Override
    public String mapPrefix()
    {
        return TACACS_PREFIX;
    }

    @Override
    public void copyFrom(ConfigSupport o)
    {
        TacacsPlusConfigInfo rhs = (TacacsPlusConfigInfo) o;
        enabled = rhs.enabled;
        server = rhs.server;
        port = rhs.port;
        secret = rhs.secret;
    }

    @Override
    public boolean equals(ConfigSupport o)
    {
        return equals((Object) o);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof TacacsPlusConfigInfo && enabled == ((TacacsPlusConfigInfo) o).enabled && port == ((TacacsPlusConfigInfo) o).port
            && Objects.equals(server, ((TacacsPlusConfigInfo) o).server) && Objects.equals(secret, ((TacacsPlusConfigInfo) o).secret);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(enabled, server, port, secret);
    }
}
