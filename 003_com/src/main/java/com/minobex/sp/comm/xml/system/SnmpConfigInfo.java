/*
 * Holds one set of SNMP trap settings as public fields with defaults, and moves them between those
 * fields and flat string key/value config entries in which flags are "t" or "f". Incoming
 * NameValue entries are filtered, with the "snmp." prefix stripped, into a map, and update(Map)
 * then reassigns every field from it, falling back to defaults for absent or non-numeric values.
 * getConfig writes the fields back, either all 34 as an array sized by the static key set or a
 * version-dependent subset into a map. validate returns the first error message, or null when
 * every check passes.
 */
package com.minobex.sp.comm.xml.system;

import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclConfigNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The SnmpConfigInfo class contains SNMP configuration parameters and settings.
 */
public final class SnmpConfigInfo extends TclConfigNode
{
    /**
     * Whole name at most 253 characters with 1 to 127 dot-separated labels after the first; labels
     * use letters, digits and underscore, and cannot start or end with a hyphen.
     * Any label may contain hyphens between its first and last characters.
     */
    public static final String REGEX_FQDN = "^(?=.{1,253}$)" + // Total length max 253
                                            "[a-zA-Z0-9_]" + // First character of the label must not be a hyphen
                                            "(?:(?:[a-zA-Z0-9_]|-)*[a-zA-Z0-9_])?" + // Sequence of allowed characters includes '-'
                                            "(?:" + // Non-capturing group:
                                            "\\." + // Label separator
                                            "[a-zA-Z0-9_]" + // First character of the label must not be a hyphen
                                            "(?:(?:[a-zA-Z0-9_]|-)*[a-zA-Z0-9_])?" + // Sequence of allowed characters includes '-'
                                            ")" +
                                            "{1,127}" + // Match 1 up to 127 labels
                                            "$";

    /**
     * Used by the field initializers and by update when a receiver address key is absent; the
     * loopback text also passes validate, since its dotted digits already match REGEX_FQDN.
     */
    public static final String DFLT_ADDRESS = "127.0.0.1";
    /**
     * Default port for both receivers, used as the initial field value and as update's fallback
     * when the port key is absent or not an integer.
     */
    public static final int DFLT_PORT = 162;

    // values for list io
    public static final String ENABLED = "t";
    /**
     * update treats any flag value other than exactly "t" as disabled, including "f", "T", "true"
     * or an absent key, while booleanToFlag only ever writes "t" or "f".
     */
    public static final String DISABLED = "f";

    /**
     * update(NameValue[]) strips this prefix and keeps the entry without checking validKeys.
     */
    public static final String SNMP_PREFIX = "snmp.";

    /**
     * These key strings are shared by update, both getConfig methods and validKeys; changing one
     * renames the stored setting, so values saved under the old name fall back to defaults on the
     * next update.
     */
    public static final String TRAPS_ENABLED = "trapsEn";
    public static final String TRAPS_RETRAN_PERIOD = "trapsRetransPer";
    public static final String SEC_RECEIVER_ENABLED = "trapsSecondaryEn";
    public static final String TRAP_RECEIVER = "trapReceiver";
    public static final String TRAP_SEC_RECEIVER = "trapSecReceiver";
    public static final String TRAP_RECEIVER_PORT = "trapReceiverPort";
    public static final String TRAP_SEC_RECEIVER_PORT = "trapSecReceiverPort";
    public static final String TAS_STARTED_ENABLED = "startedEn";
    public static final String TAS_STOPPING_ENABLED = "stoppingEn";
    public static final String LIC_SRV_ENABLED = "licSrvEn";
    public static final String TAS_HD_ENABLED = "hdEn";
    /**
     * This key carries the tsStateEnabled flag in update and in both getConfig methods.
     */
    public static final String TS_NOT_READY_ENABLED = "tsNotReadyEn";
    public static final String UE_STATE_ENABLED = "ueStateEn";
    public static final String TS_HD_ENABLED = "tsHdEn";
    public static final String SIM_SERVER_ENABLED = "simServerEnabled";
    public static final String EXP_LIC_ENABLED = "licExpEnabled";
    /**
     * These three feed expLicMinorThreshold, expLicMajorThreshold and expLicCriticalThreshold
     * respectively: caution maps to minor, warning to major and error to critical.
     */
    public static final String EXP_LIC_CAUTION_DAYS = "lic.exp.caution.days";
    public static final String EXP_LIC_WARNING_DAYS = "lic.exp.warning.days";
    public static final String EXP_LIC_ERROR_DAYS = "lic.exp.error.days";

    public static final String HD_WARNING_PCT = "hd.warning.pct";
    public static final String HD_ERROR_PCT = "hd.error.pct";
    public static final String TS_READY_LEVEL = "ts.ready.lvl";
    public static final String TS_NOT_READY_LEVEL = "ts.notready.lvl";
    public static final String TS_HD_ERROR_THRESHOLD = "ts.hd.error";
    public static final String TS_HD_WARNING_THRESHOLD = "ts.hd.warning";

    /**
     * Carries the snmpVersion text, which validate accepts only as exactly "v2" or "v3".
     */
    public static final String TRAPS_VERSION = "trapsVer";
    public static final String SEC_USER_NAME = "secUserName";
    public static final String AUTH_PROTOCOL = "authProto";
    public static final String AUTH_PASSWORD = "authPwd";
    public static final String PRIV_PROTOCOL = "privProto";
    public static final String PRIV_PASSWORD = "privPwd";
    public static final String COMMUNITY_STR = "community";
    public static final String CONTEXT_NAME = "contextName";
    public static final String CONTEXT_ENGINE = "contextEngineId";

    // Keys accepted without prefix when parsing config entries; its size is the number of supported config items
    private static HashSet<String> validKeys = new HashSet<String>();
    /**
     * Set once by the static block; getConfig() sizes its array from it and fills indexes 0 to 33,
     * so the set must hold exactly those 34 distinct keys: an extra key leaves a null slot at the
     * end of the array, and a missing one makes getConfig throw ArrayIndexOutOfBoundsException.
     */
    private static int keyCount = 0;
    static
    {
        // An unprefixed NameValue key reaches update only if it is listed here; every key must be
        // a distinct string, or the set size, and with it keyCount, drops below the number of
        // entries getConfig writes.
        validKeys.add(TRAPS_ENABLED);
        validKeys.add(TRAPS_RETRAN_PERIOD);
        validKeys.add(LIC_SRV_ENABLED);
        validKeys.add(EXP_LIC_ENABLED);
        validKeys.add(EXP_LIC_CAUTION_DAYS);
        validKeys.add(EXP_LIC_WARNING_DAYS);
        validKeys.add(EXP_LIC_ERROR_DAYS);
        validKeys.add(UE_STATE_ENABLED);
        validKeys.add(SIM_SERVER_ENABLED);
        validKeys.add(TAS_STOPPING_ENABLED);
        validKeys.add(TAS_STARTED_ENABLED);
        validKeys.add(TAS_HD_ENABLED);
        validKeys.add(TS_NOT_READY_ENABLED);
        validKeys.add(TS_HD_ENABLED);
        validKeys.add(TS_HD_ERROR_THRESHOLD);
        validKeys.add(TS_HD_WARNING_THRESHOLD);
        validKeys.add(TRAP_RECEIVER);
        validKeys.add(TRAP_RECEIVER_PORT);
        validKeys.add(SEC_RECEIVER_ENABLED);
        validKeys.add(TRAP_SEC_RECEIVER);
        validKeys.add(TRAP_SEC_RECEIVER_PORT);
        validKeys.add(HD_WARNING_PCT);
        validKeys.add(HD_ERROR_PCT);
        validKeys.add(TS_READY_LEVEL);
        validKeys.add(TS_NOT_READY_LEVEL);    
        validKeys.add(TRAPS_VERSION);

        validKeys.add(SEC_USER_NAME);
        validKeys.add(AUTH_PROTOCOL);
        validKeys.add(AUTH_PASSWORD);
        validKeys.add(PRIV_PROTOCOL);
        validKeys.add(PRIV_PASSWORD);
        validKeys.add(COMMUNITY_STR);
        validKeys.add(CONTEXT_NAME);
        validKeys.add(CONTEXT_ENGINE);
        // Read after all the adds so that it counts the final set; the 34 distinct keys above give
        // 34.
        keyCount = validKeys.size();
    }

    /**
     * SNMP Trap Receivers
     */
    public boolean trapsEnabled = true;
    /**
     * validate allows 0 to 65535, and update falls back to 0 when the key is absent or not an
     * integer.
     */
    public int trapRetransPeriodMin = 0;
    public String trapReceiverAddress = DFLT_ADDRESS;
    public int trapReceiverPort = DFLT_PORT;

    /**
     * validate checks the secondary receiver fields only while this flag is true; they are still
     * copied, compared and written out either way.
     */
    public boolean secondReceiverEnabled = false;
    public String trapSecondReceiverAddress = DFLT_ADDRESS;
    public int trapSecondReceiverPort = DFLT_PORT;

    public boolean licServerStatus = true;
    public boolean tasStoppingEnabled = true;
    public boolean tasStartedEnabled = true;
    public boolean hardDriveLevelEnabled = true;
    /**
     * validate requires both percentages in 0..100 with the error level strictly above the warning
     * level; the defaults 75 and 90 pass, while 90 and 90 fail.
     */
    public int hardDriveWarningPct = 75;
    public int hardDriveErrorPct = 90;
    public boolean tsStateEnabled = true;
    /**
     * validate requires both levels in 0..2 and different from each other, so 0 and 2 pass, but 1
     * and 1 fail.
     */
    public int tsReadyLevel = 0;    // Cleared
    public int tsNotReadyLevel = 2; // Error
    public boolean tsHardDriveLevelEnabled = false;
    /**
     * validate requires the error threshold in 2..100, the warning threshold in 3..100, and the
     * error value strictly below the warning value; the defaults 2 and 3 meet all three at their
     * lowest allowed values.
     */
    public int tsHardDriveWarningThreshold = 3;
    public int tsHardDriveErrorThreshold = 2;
    public boolean ueStateEnabled = true;
    public boolean simServerEnabled = false;

    public boolean expLicEnabled = false;
    /**
     * validate requires each value in 0..99 with minor above major above critical; 30, 7 and 1
     * pass, while raising the major value to 30 fails against the minor one.
     */
    public int expLicMinorThreshold = 30;
    public int expLicMajorThreshold = 7;
    public int expLicCriticalThreshold = 1;

    /**
     * SNMPv2 and 3 common
     */
    public String snmpVersion = "v2";

    /**
     * For SNMPv2
     */
    public String community = "ls_community";

    /**
     * For SNMPv3
     */
    public String contextName = "landslide";
    /**
     * Starts empty, so a config switched to v3 fails validate until an engine ID is set;
     * securityUserName likewise starts empty and is also required for v3.
     */
    public String contextEngineId = "";

    public String securityUserName = "";

    /**
     * validate accepts 0 to 2, and any nonzero value needs an authPassword of at least 8
     * characters; privacyProtocol and privacyPassword follow the same rule.
     */
    public int authProtocol = 0;
    public String authPassword = "";

    public int privacyProtocol = 0;
    public String privacyPassword = "";

    /**
     * Default constructor
     */
    public SnmpConfigInfo()
    {
    }

    /**
     * Copy constructor
     * All fields copied
     * @param c SnmpConfigInfo object to be copied into this object
     */
    public SnmpConfigInfo(SnmpConfigInfo c)
    {
        // Delegates to copyFrom, so every field initializer is overwritten with the source's
        // value; a null argument throws NullPointerException on the first field read.
        copyFrom(c);
    }

    /**
     * Copy all fields from the specified SnmpConfigInfo object into this one
     * @param c SnmpConfigInfo object to be copied into this object
     */
    public final void copyFrom(SnmpConfigInfo c)
    {
        // Trap Receiver
        trapsEnabled = c.trapsEnabled;
        trapRetransPeriodMin = c.trapRetransPeriodMin;
        trapReceiverAddress = c.trapReceiverAddress;
        trapReceiverPort = c.trapReceiverPort;
        tasStoppingEnabled = c.tasStoppingEnabled;
        tasStartedEnabled = c.tasStartedEnabled;
        licServerStatus = c.licServerStatus;
        expLicEnabled = c.expLicEnabled;
        expLicMinorThreshold = c.expLicMinorThreshold;
        expLicMajorThreshold = c.expLicMajorThreshold;
        expLicCriticalThreshold = c.expLicCriticalThreshold;
        simServerEnabled = c.simServerEnabled;
        ueStateEnabled = c.ueStateEnabled;

        // HD Error Level
        hardDriveLevelEnabled = c.hardDriveLevelEnabled;
        hardDriveWarningPct = c.hardDriveWarningPct;
        hardDriveErrorPct = c.hardDriveErrorPct;

        // Test Server consequence items
        tsStateEnabled = c.tsStateEnabled;
        tsReadyLevel = c.tsReadyLevel;
        tsNotReadyLevel = c.tsNotReadyLevel;
        tsHardDriveLevelEnabled = c.tsHardDriveLevelEnabled;
        tsHardDriveErrorThreshold = c.tsHardDriveErrorThreshold;
        tsHardDriveWarningThreshold = c.tsHardDriveWarningThreshold;

        // SNMP version
        snmpVersion = c.snmpVersion;

        // SNMPv3
        securityUserName = c.securityUserName;
        authProtocol = c.authProtocol;
        authPassword = c.authPassword;
        privacyProtocol = c.privacyProtocol;
        privacyPassword = c.privacyPassword;

        // SNMPv2
        community = c.community;
        // SNMPv3 context
        contextName = c.contextName;
        contextEngineId = c.contextEngineId;

        // The secondary receiver settings are copied last; together with the lines above, all 34
        // instance fields are assigned, the same fields that equals compares, so a copy compares
        // equal to its source.
        secondReceiverEnabled = c.secondReceiverEnabled;
        trapSecondReceiverAddress = c.trapSecondReceiverAddress;
        trapSecondReceiverPort = c.trapSecondReceiverPort;
    }

    /**
     * Compares every instance field, ints and booleans with == and strings with equals; a null or
     * non-SnmpConfigInfo argument falls through to false.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (obj instanceof SnmpConfigInfo)
        {
            SnmpConfigInfo v = (SnmpConfigInfo) obj;

            // Trap Receiver
            if (trapsEnabled == v.trapsEnabled
                    && trapRetransPeriodMin == v.trapRetransPeriodMin
                    && trapReceiverAddress.equals(v.trapReceiverAddress)
                    && trapReceiverPort == v.trapReceiverPort
                    && secondReceiverEnabled == v.secondReceiverEnabled
                    && trapSecondReceiverAddress.equals(v.trapSecondReceiverAddress)
                    && trapSecondReceiverPort == v.trapSecondReceiverPort

                    // TAS State
                    && tasStoppingEnabled == v.tasStoppingEnabled
                    && tasStartedEnabled == v.tasStartedEnabled

                    && licServerStatus == v.licServerStatus

                    // Licensing
                    && expLicEnabled == v.expLicEnabled
                    && expLicMinorThreshold == v.expLicMinorThreshold
                    && expLicMajorThreshold == v.expLicMajorThreshold
                    && expLicCriticalThreshold == v.expLicCriticalThreshold

                    && simServerEnabled == v.simServerEnabled
                    && ueStateEnabled == v.ueStateEnabled

                    // HD Error Level
                    && hardDriveLevelEnabled == v.hardDriveLevelEnabled
                    && hardDriveWarningPct == v.hardDriveWarningPct
                    && hardDriveErrorPct == v.hardDriveErrorPct

                    // Test Server consequence items
                    && tsStateEnabled == v.tsStateEnabled
                    && tsReadyLevel == v.tsReadyLevel
                    && tsNotReadyLevel == v.tsNotReadyLevel
                    && tsHardDriveLevelEnabled == v.tsHardDriveLevelEnabled
                    && tsHardDriveErrorThreshold == v.tsHardDriveErrorThreshold
                    && tsHardDriveWarningThreshold == v.tsHardDriveWarningThreshold

                    // SNMP Version
                    && snmpVersion.equals(v.snmpVersion)

                    // SNMPv2
                    && community.equals(v.community)

                    // SNMPv3
                    && contextName.equals(v.contextName)
                    && contextEngineId.equals(v.contextEngineId)
                    && securityUserName.equals(v.securityUserName)
                    && authProtocol == v.authProtocol
                    && authPassword.equals(v.authPassword)
                    && privacyProtocol == v.privacyProtocol
                    && privacyPassword.equals(v.privacyPassword)
                    )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the entries from getConfig() as key=value, one per line inside braces, so the output
     * includes both password values and the community whatever snmpVersion is.
     */
    @Override
    public final String toString()
    {
        StringBuilder buff = new StringBuilder();
        buff.append("SnmpConfigInfo {\n");
        for (ConfigEntry entry : getConfig())
            buff.append(entry.getKey() + "=" + entry.getValue() + "\n");
        buff.append("}\n");
        return buff.toString();
    }

    /**
     * Returns null when the settings pass, otherwise the message of the first failing check; the
     * receiver checks run first, and the range and SNMP checks run only when those found nothing,
     * so at most one message comes back.
     */
    public final String validate()
    {
        String errorStr = null;

        // The null test must come first, because isValidAddressOrFqdn calls matches on its
        // argument directly.
        if (trapReceiverAddress == null || !isValidAddressOrFqdn(trapReceiverAddress))
            errorStr = "Trap Receiver Address must be valid IP Address or FQDN";
        else if(trapReceiverPort < 0 || trapReceiverPort > 65535)   
            errorStr = Strings.GTEandLTE("Trap Receiver Port", "0", "65535"); 
        else if (this.secondReceiverEnabled)
        {
            // The port range and the comparison with the primary address run only after the
            // secondary address itself passed; equality is exact string comparison.
            if(this.trapSecondReceiverAddress == null || !isValidAddressOrFqdn(this.trapSecondReceiverAddress))
                errorStr = "Secondary Trap Receiver Address must be valid IP Address or FQDN";
            else if(trapSecondReceiverAddress.equals(trapReceiverAddress))
                errorStr = "Secondary Trap Receiver Address must be different than Primary Trap Receiver Address";
            else if(trapSecondReceiverPort < 0 || trapSecondReceiverPort > 65535)
                errorStr = Strings.GTEandLTE("Secondary Trap Receiver Port", "0", "65535"); 
        }
        // This second chain runs whenever the receiver checks found nothing, whether or not the
        // secondary receiver is enabled.
        if (null == errorStr)
        {
            // Each else-if stops at the first failure, so the order of these checks decides which
            // message is shown when several values are bad.
            if(trapRetransPeriodMin < 0 || trapRetransPeriodMin > 65535)
                errorStr = Strings.GTEandLTE("Retransmission Period", "0", "65535");

            else if (hardDriveWarningPct < 0 || hardDriveWarningPct > 100)
                errorStr = Strings.GTEandLTE("Hard Drive Warning Level Percentage", "0", "100");

            else if (hardDriveErrorPct < 0 || hardDriveErrorPct > 100)
                errorStr = Strings.GTEandLTE("Hard Drive Error Level Percentage", "0", "100");

            else if (hardDriveErrorPct <= hardDriveWarningPct)
                errorStr = Strings.GTE("Hard Drive Error Level", "Hard Drive Warning Level");

            else if (tsReadyLevel < 0 || tsReadyLevel > 2)
                errorStr = Strings.GTEandLTE("Test Server goes READY Level", "0/cleared", "2/error");

            else if (tsNotReadyLevel < 0 || tsNotReadyLevel > 2)
                errorStr = Strings.GTEandLTE("Test Server goes NOT_READY Level", "0/cleared", "2/error");

            else if (tsNotReadyLevel == tsReadyLevel)
                    errorStr = "Test Server goes READY Level must not equal Test Server goes NOT_READY Level";

            else if (tsHardDriveErrorThreshold < 2 || tsHardDriveErrorThreshold > 100)
                errorStr = Strings.GTEandLTE("Test Server Hard Drive Error Threshold (GB)", "2", "100");

            else if (tsHardDriveWarningThreshold < 3 || tsHardDriveWarningThreshold > 100)
                errorStr = Strings.GTEandLTE("Test Server Hard Drive Warning Threshold (GB)", "3", "100");

            else if (tsHardDriveErrorThreshold >= tsHardDriveWarningThreshold)
                errorStr = Strings.GT("Test Server Hard Drive Warning Level", "Test Server Hard Drive Error Level");

            // Expiration License Thresholds: ERROR < WARNING < CAUTION, each within 0..99

            else if (expLicMinorThreshold < 0 || expLicMinorThreshold > 99)
                errorStr = Strings.GTEandLTE("Expiring License Caution Threshold (Days)", "1", "99");

            else if (expLicMajorThreshold < 0 || expLicMajorThreshold > 99)
                errorStr = Strings.GTEandLTE("Expiring License Warning Threshold (Days)", "1", "99");

            else if (expLicCriticalThreshold < 0 || expLicCriticalThreshold > 99)
                errorStr = Strings.GTEandLTE("Expiring License Error Threshold (Days)", "1", "99");

            else if (expLicMajorThreshold >= expLicMinorThreshold)
                errorStr = Strings.GT("Expiring License Caution Days", "Expiring License Warning Days");

            else if (expLicCriticalThreshold >= expLicMajorThreshold)
                errorStr = Strings.GT("Expiring License Warning Days", "Expiring License Error Days");

            // SNMP version
            else if (!"v2".equals(snmpVersion) && !"v3".equals(snmpVersion))
                errorStr = "SNMP version must be v2 or v3";

            else if (isSnmpVersionV3())
            {
                // Checked in order: context name, engine ID, user name, then each protocol with
                // its password; a protocol of 0 skips its password check, so an empty password is
                // accepted together with protocol 0.
                if (contextName == null || contextName.isEmpty())
                    errorStr = "Context Name is required for SNMPv3";

                else if (contextEngineId == null || contextEngineId.isEmpty())
                    errorStr = "Context Engine ID is required for SNMPv3";

                else if (securityUserName == null || securityUserName.isEmpty())
                    errorStr = "User Name is required for SNMPv3";

                else if (authProtocol < 0 || authProtocol > 2)
                    errorStr = Strings.GTEandLTE("Authentication Protocol", "0/None", "2/SHA");

                else if (authProtocol != 0 && (authPassword == null || authPassword.length() < 8))
                    errorStr = "Authentication Password must be at least 8 characters for SNMPv3";

                else if (privacyProtocol < 0 || privacyProtocol > 2)
                    errorStr = Strings.GTEandLTE("Privacy Protocol", "0/None", "2/AES128");

                else if (privacyProtocol != 0 && (privacyPassword == null || privacyPassword.length() < 8))
                    errorStr = "Privacy Password must be at least 8 characters for SNMPv3";
            }
            else
            {
                // Reached only for exactly "v2", since any other version text has already failed
                // the check above.
                if (community == null || community.isEmpty())
                    errorStr = "Community is required for SNMPv2";
            }
        }
        return errorStr;
    }

    // map must have unmodified key names
    public final void update(Map<String, String> m)
    {
        // Every field is reassigned, so a key missing from the map resets its setting rather than
        // keeping the current value: text settings take fixed defaults, numbers fall back through
        // parseIntOrDefault, and flags become false.
        String s;
        s = m.get(TRAP_RECEIVER);
        trapReceiverAddress = (s != null) ? s : DFLT_ADDRESS;
        trapReceiverPort = parseIntOrDefault(m.get(TRAP_RECEIVER_PORT), DFLT_PORT);
        // ENABLED.equals tolerates a null lookup, so an absent flag reads as false even where the
        // field initializer is true.
        secondReceiverEnabled = ENABLED.equals(m.get(SEC_RECEIVER_ENABLED));
        s = m.get(TRAP_SEC_RECEIVER);
        trapSecondReceiverAddress = (s != null) ? s : DFLT_ADDRESS;
        trapSecondReceiverPort = parseIntOrDefault(m.get(TRAP_SEC_RECEIVER_PORT), DFLT_PORT);
        trapsEnabled = ENABLED.equals(m.get(TRAPS_ENABLED));
        trapRetransPeriodMin = parseIntOrDefault(m.get(TRAPS_RETRAN_PERIOD), 0);
        licServerStatus = ENABLED.equals(m.get(LIC_SRV_ENABLED));

        expLicEnabled = ENABLED.equals(m.get(EXP_LIC_ENABLED));
        expLicMinorThreshold = parseIntOrDefault(m.get(EXP_LIC_CAUTION_DAYS), 30);
        expLicMajorThreshold = parseIntOrDefault(m.get(EXP_LIC_WARNING_DAYS), 7);
        expLicCriticalThreshold = parseIntOrDefault(m.get(EXP_LIC_ERROR_DAYS), 1);

        ueStateEnabled = ENABLED.equals(m.get(UE_STATE_ENABLED));
        simServerEnabled = ENABLED.equals(m.get(SIM_SERVER_ENABLED));
        tasStoppingEnabled = ENABLED.equals(m.get(TAS_STOPPING_ENABLED));
        tasStartedEnabled = ENABLED.equals(m.get(TAS_STARTED_ENABLED));
        hardDriveLevelEnabled = ENABLED.equals(m.get(TAS_HD_ENABLED));
        tsStateEnabled = ENABLED.equals(m.get(TS_NOT_READY_ENABLED));
        tsHardDriveLevelEnabled = ENABLED.equals(m.get(TS_HD_ENABLED));
        hardDriveWarningPct = parseIntOrDefault(m.get(HD_WARNING_PCT), 75);
        hardDriveErrorPct = parseIntOrDefault(m.get(HD_ERROR_PCT), 90);
        tsReadyLevel = parseIntOrDefault(m.get(TS_READY_LEVEL), 0);
        // Falls back to 1 when the key is absent or not an integer.
        tsNotReadyLevel = parseIntOrDefault(m.get(TS_NOT_READY_LEVEL), 1);
        tsHardDriveErrorThreshold = parseIntOrDefault(m.get(TS_HD_ERROR_THRESHOLD), 2);
        tsHardDriveWarningThreshold = parseIntOrDefault(m.get(TS_HD_WARNING_THRESHOLD), 3);


        s = m.get(TRAPS_VERSION);
        // Stored exactly as given, with no case change, so a value such as "V3" is kept and later
        // rejected by validate.
        snmpVersion = (s != null) ? s : "v2";

        s = m.get(SEC_USER_NAME);
        securityUserName = (s != null) ? s : "";

        // 0 (none) to 2 (SHA)
        authProtocol = parseIntOrDefault(m.get(AUTH_PROTOCOL), 0);
        s = m.get(AUTH_PASSWORD);
        // An absent key yields the literal "AuthPassword" rather than the empty string used for
        // the user name; the privacy password below does the same with "PrivPassword".
        authPassword = (s != null) ? s : "AuthPassword";

        // 0 (none) to 2 (AES128)
        privacyProtocol = parseIntOrDefault(m.get(PRIV_PROTOCOL), 0);
        s = m.get(PRIV_PASSWORD);
        privacyPassword = (s != null) ? s : "PrivPassword";

        s = m.get(COMMUNITY_STR);
        community = (s != null) ? s : "ls_community";

        s = m.get(CONTEXT_NAME);
        contextName = (s != null) ? s : "landslide";

        s = m.get(CONTEXT_ENGINE);
        contextEngineId = (s != null) ? s : "";
    }

    /**
     * Builds a map from the array and hands it to update(Map), so the full reset described there
     * applies: any setting without an entry in the array returns to its default. A null array
     * throws NullPointerException in the loop.
     */
    public final void update(NameValue[] l)
    {
        Map<String, String> m = new HashMap<String, String>();
        for (NameValue e : l)
        {
            // startsWith confirms the literal prefix, so replaceFirst, although its regex dot
            // matches any character, removes exactly the leading "snmp."; for example
            // "snmp.trapsEn" becomes "trapsEn". Stripped keys that update(Map) never reads are
            // ignored, and for a repeated key the later entry wins, since HashMap.put replaces.
            if (e.getKey().startsWith(SNMP_PREFIX))
                m.put(e.getKey().replaceFirst(SNMP_PREFIX, ""), e.getValue());
            else if (validKeys.contains(e.getKey()))
                m.put(e.getKey(), e.getValue());
        }
        // Runs even for an empty array, which resets every setting to its default and turns all
        // flags off.
        update(m);
    }

    // Puts the settings into the map under their key names; SNMPv3 settings or the community, depending on version
    public final void getConfig(Map<String, String> l)
    {
        // Entries already in the map are overwritten but never removed, so a reused map that once
        // held v3 keys keeps them after a switch to v2. Any version other than "v3", including
        // invalid text, takes the community branch.
        l.put(TRAPS_ENABLED, booleanToFlag(trapsEnabled));
        l.put(TRAPS_RETRAN_PERIOD, String.valueOf(trapRetransPeriodMin));
        l.put(SIM_SERVER_ENABLED, booleanToFlag(simServerEnabled));
        l.put(UE_STATE_ENABLED, booleanToFlag(ueStateEnabled));
        l.put(LIC_SRV_ENABLED, booleanToFlag(licServerStatus));
        l.put(EXP_LIC_ENABLED, booleanToFlag(expLicEnabled));
        l.put(EXP_LIC_CAUTION_DAYS, String.valueOf(expLicMinorThreshold));
        l.put(EXP_LIC_WARNING_DAYS, String.valueOf(expLicMajorThreshold));
        l.put(EXP_LIC_ERROR_DAYS, String.valueOf(expLicCriticalThreshold));
        l.put(TAS_STOPPING_ENABLED, booleanToFlag(tasStoppingEnabled));
        l.put(TAS_STARTED_ENABLED, booleanToFlag(tasStartedEnabled));
        l.put(TAS_HD_ENABLED, booleanToFlag(hardDriveLevelEnabled));
        l.put(TS_NOT_READY_ENABLED, booleanToFlag(tsStateEnabled));
        l.put(TS_HD_ENABLED, booleanToFlag(tsHardDriveLevelEnabled));
        l.put(TRAP_RECEIVER, trapReceiverAddress);
        l.put(TRAP_RECEIVER_PORT, String.valueOf(trapReceiverPort));
        l.put(SEC_RECEIVER_ENABLED, booleanToFlag(secondReceiverEnabled));
        l.put(TRAP_SEC_RECEIVER, trapSecondReceiverAddress);
        l.put(TRAP_SEC_RECEIVER_PORT, String.valueOf(trapSecondReceiverPort));
        l.put(HD_WARNING_PCT, String.valueOf(hardDriveWarningPct));
        l.put(HD_ERROR_PCT, String.valueOf(hardDriveErrorPct));
        l.put(TS_READY_LEVEL, String.valueOf(tsReadyLevel));
        l.put(TS_NOT_READY_LEVEL, String.valueOf(tsNotReadyLevel));
        l.put(TS_HD_ERROR_THRESHOLD, String.valueOf(tsHardDriveErrorThreshold));
        l.put(TS_HD_WARNING_THRESHOLD, String.valueOf(tsHardDriveWarningThreshold));

        l.put(TRAPS_VERSION, snmpVersion);

        if (isSnmpVersionV3())
        {
            l.put(CONTEXT_NAME, contextName);
            l.put(CONTEXT_ENGINE, contextEngineId);

            l.put(SEC_USER_NAME, securityUserName);

            l.put(AUTH_PROTOCOL, String.valueOf(authProtocol));
            l.put(AUTH_PASSWORD, authPassword);

            l.put(PRIV_PROTOCOL, String.valueOf(privacyProtocol));
            l.put(PRIV_PASSWORD, privacyPassword);
        }
        else
        {
            l.put(COMMUNITY_STR, community);
        }
    }

    /**
     * Unlike the map form, this writes all 34 settings whatever the version, so the community and
     * the SNMPv3 credentials both appear; the index order differs from the map form, for example
     * TS_HD_ENABLED sits at 22.
     */
    public final ConfigEntry[] getConfig()
    {
        // keyCount is the validKeys size, 34, so each entry below needs its own index from 0 to 33
        // with no gaps.
        ConfigEntry[] c = new ConfigEntry[keyCount];
        c[0] = new ConfigEntry(TRAPS_ENABLED, booleanToFlag(trapsEnabled));
        c[1] = new ConfigEntry(TRAPS_RETRAN_PERIOD, String.valueOf(trapRetransPeriodMin));
        c[2] = new ConfigEntry(SIM_SERVER_ENABLED, booleanToFlag(simServerEnabled));
        c[3] = new ConfigEntry(UE_STATE_ENABLED, booleanToFlag(ueStateEnabled));
        c[4] = new ConfigEntry(LIC_SRV_ENABLED, booleanToFlag(licServerStatus));
        c[5] = new ConfigEntry(EXP_LIC_ENABLED, booleanToFlag(expLicEnabled));
        c[6] = new ConfigEntry(EXP_LIC_CAUTION_DAYS, String.valueOf(expLicMinorThreshold));
        c[7] = new ConfigEntry(EXP_LIC_WARNING_DAYS, String.valueOf(expLicMajorThreshold));
        c[8] = new ConfigEntry(EXP_LIC_ERROR_DAYS, String.valueOf(expLicCriticalThreshold));
        c[9] = new ConfigEntry(TAS_STOPPING_ENABLED, booleanToFlag(tasStoppingEnabled));
        c[10] = new ConfigEntry(TAS_STARTED_ENABLED, booleanToFlag(tasStartedEnabled));
        c[11] = new ConfigEntry(TAS_HD_ENABLED, booleanToFlag(hardDriveLevelEnabled));
        c[12] = new ConfigEntry(TS_NOT_READY_ENABLED, booleanToFlag(tsStateEnabled));
        c[13] = new ConfigEntry(TRAP_RECEIVER, trapReceiverAddress);
        c[14] = new ConfigEntry(TRAP_RECEIVER_PORT, String.valueOf(trapReceiverPort));
        c[15] = new ConfigEntry(SEC_RECEIVER_ENABLED, booleanToFlag(secondReceiverEnabled));
        c[16] = new ConfigEntry(TRAP_SEC_RECEIVER, trapSecondReceiverAddress);
        c[17] = new ConfigEntry(TRAP_SEC_RECEIVER_PORT, String.valueOf(trapSecondReceiverPort));
        c[18] = new ConfigEntry(HD_WARNING_PCT, String.valueOf(hardDriveWarningPct));
        c[19] = new ConfigEntry(HD_ERROR_PCT, String.valueOf(hardDriveErrorPct));
        c[20] = new ConfigEntry(TS_READY_LEVEL, String.valueOf(tsReadyLevel));
        c[21] = new ConfigEntry(TS_NOT_READY_LEVEL, String.valueOf(tsNotReadyLevel));
        c[22] = new ConfigEntry(TS_HD_ENABLED, booleanToFlag(tsHardDriveLevelEnabled));
        c[23] = new ConfigEntry(TS_HD_ERROR_THRESHOLD, String.valueOf(tsHardDriveErrorThreshold));
        c[24] = new ConfigEntry(TS_HD_WARNING_THRESHOLD, String.valueOf(tsHardDriveWarningThreshold));

        // Indexes 25 to 33 hold the version and credential settings that the map form writes only
        // for the matching version.
        c[25] = new ConfigEntry(TRAPS_VERSION, snmpVersion);
        c[26] = new ConfigEntry(SEC_USER_NAME, securityUserName);
        c[27] = new ConfigEntry(AUTH_PROTOCOL, String.valueOf(authProtocol));
        c[28] = new ConfigEntry(AUTH_PASSWORD, authPassword);
        c[29] = new ConfigEntry(PRIV_PROTOCOL, String.valueOf(privacyProtocol));
        c[30] = new ConfigEntry(PRIV_PASSWORD, privacyPassword);
        c[31] = new ConfigEntry(COMMUNITY_STR, community);
        c[32] = new ConfigEntry(CONTEXT_NAME, contextName);
        c[33] = new ConfigEntry(CONTEXT_ENGINE, contextEngineId);
        return c;
    }

    public final boolean isSnmpVersionV2()
    {
        // Exact, case-sensitive match; calling equals on the constant returns false instead of
        // throwing when snmpVersion is null.
        return "v2".equals(snmpVersion);
    }

    /**
     * validate and getConfig branch on this method alone, so any version other than "v3" is
     * treated as the v2 case there.
     */
    public final boolean isSnmpVersionV3()
    {
        return "v3".equals(snmpVersion);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric, padded or
     * out-of-range text, so a missing key, "abc", " 5" or "99999999999" all yield the default;
     * range checks are left to validate.
     */
    private static int parseIntOrDefault(String s, int defaultValue)
    {
        try
        {
            return Integer.parseInt(s);
        }
        catch (final NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Produces the "t"/"f" form that update reads back, so a flag written by getConfig survives a
     * later update unchanged.
     */
    private static String booleanToFlag(boolean b)
    {
        if (b)
            return ENABLED;
        else
            return DISABLED;
    }

    private static boolean isValidAddressOrFqdn(String addressOrFqdn)
    {
        if (addressOrFqdn.matches(REGEX_FQDN))
            return true;
        else
            return null == IpAddressUtil.IsValidAddress(addressOrFqdn, false);
    }
}
