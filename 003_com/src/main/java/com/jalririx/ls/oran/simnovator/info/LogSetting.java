package com.jalririx.ls.oran.simnovator.info;

import java.util.Arrays;
import java.util.Objects;

/** The log level of each protocol layer in a custom log profile, and what the logs show and keep. */
public class LogSetting
{
    /** Level names, lowest first; a level's number is its index. */
    public static final String[] LOG_LEVELS = { "error", "warn", "info", "debug" };
    /** Names shown in the logs tables for each level number. */
    public static final String[] LOG_FILTER_LEVELS = { "Error", "Warning", "Info", "Debug" };

    public String sip = "info";
    public String ip = "info";
    public String nas = "info";
    public String rrc = "info";
    public String pdcp = "info";
    public String rlc = "info";
    public String mac = "info";
    public String phy = "info";
    public Boolean displaySecurityKeys = false;
    public Boolean displayEncyptedPayload = false;
    public Boolean savePhySignals = false;

    public LogSetting()
    {
    }

    public LogSetting(LogSetting o)
    {
        sip = o.sip;
        ip = o.ip;
        nas = o.nas;
        rrc = o.rrc;
        pdcp = o.pdcp;
        rlc = o.rlc;
        mac = o.mac;
        phy = o.phy;
        displaySecurityKeys = o.displaySecurityKeys;
        displayEncyptedPayload = o.displayEncyptedPayload;
        savePhySignals = o.savePhySignals;
    }

    /** The number of a level name, -1 for none (logs disabled). */
    public static int GetLogLevelAsInt(String level)
    {
        return Arrays.asList(LOG_LEVELS).indexOf(level);
    }

    /** The level number set for a layer (sip, ip, nas, rrc, pdcp, rlc, mac, phy, any case), -1 for another layer. */
    public int getLogLevelForLayer(String layer)
    {
        String[] names = { "sip", "ip", "nas", "rrc", "pdcp", "rlc", "mac", "phy" };
        String[] levels = { sip, ip, nas, rrc, pdcp, rlc, mac, phy };
        int i = Arrays.asList(names).indexOf(layer == null ? "" : layer.toLowerCase());
        return i < 0 ? -1 : GetLogLevelAsInt(levels[i]);
    }

    public String validate()
    {
        String[] names = { "sip", "ip", "nas", "rrc", "pdcp", "rlc", "mac", "phy" };
        String[] levels = { sip, ip, nas, rrc, pdcp, rlc, mac, phy };
        for (int i = 0; i < names.length; i++)
        {
            if (GetLogLevelAsInt(levels[i]) < 0)
            {
                return com.minobex.sp.common.Strings.OneOf("setting." + names[i], LOG_LEVELS);
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof LogSetting))
        {
            return false;
        }
        LogSetting s = (LogSetting) o;
        return Objects.equals(sip, s.sip) && Objects.equals(ip, s.ip) && Objects.equals(nas, s.nas) && Objects.equals(rrc, s.rrc)
                && Objects.equals(pdcp, s.pdcp) && Objects.equals(rlc, s.rlc) && Objects.equals(mac, s.mac) && Objects.equals(phy, s.phy)
                && Objects.equals(displaySecurityKeys, s.displaySecurityKeys) && Objects.equals(displayEncyptedPayload, s.displayEncyptedPayload)
                && Objects.equals(savePhySignals, s.savePhySignals);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(sip, ip, nas, rrc, pdcp, rlc, mac, phy);
    }
}
