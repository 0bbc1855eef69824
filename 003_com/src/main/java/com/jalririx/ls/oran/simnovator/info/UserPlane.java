/*
 * Holds the settings of one user-plane session as public fields: which kind of data runs (none,
 * iPerf, voice, FTP, ping or external), its timing and looping, addressing, voice-call and ping
 * parameters, with defaults filled in by the no-argument constructor. validate checks these fields
 * against the chosen data type and returns the first error message, or null. copyFrom and the copy
 * constructor duplicate another instance. writeJson and readJson stream the fields to and from
 * Gson, naming each one by a numeric id through FieldIdWriter and FieldIdReader, so a field's id
 * must be the same in both methods. The static arrays and pairs give the allowed choices, and
 * validate resolves dataType against DATA_TYPE_5G and pdnType against PDN_TYPES.
 */
package com.jalririx.ls.oran.simnovator.info;

import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.Objects;

/** The User Plane data object */
public class UserPlane
{
    public static final String[] SUB_RANGE = new String[]{"Apply To All", "Range#1"};
    public static final String[] DATA_LOOP = new String[]{"false", "true"};
    /**
     * The second argument of each pair is the text that validate matches against dataType, for
     * example "iperf" for TYPE_IPERF.
     */
    public static final NVPair TYPE_NO_DATA = new NVPair("No Data", "no_data");
    public static final NVPair TYPE_IPERF = new NVPair("iPerf", "iperf");
    public static final NVPair TYPE_VOLTE = new NVPair("VoLTE", "volte");
    public static final NVPair TYPE_VONR  = new NVPair("VoNR", "volte");    // VoNR and VoLTE share the same value
    public static final NVPair TYPE_FTP = new NVPair("FTP", "ftp");
    public static final NVPair TYPE_PING = new NVPair("Ping", "ping");
    public static final NVPair TYPE_EXTERNAL = new NVPair("External", "external");
    /**
     * The 4G list differs from the 5G list only in holding TYPE_VOLTE where the 5G list holds
     * TYPE_VONR.
     */
    public static final NVPair[] DATA_TYPE_4G = new NVPair[]{TYPE_NO_DATA, TYPE_IPERF, TYPE_VOLTE, TYPE_FTP, TYPE_PING, TYPE_EXTERNAL};
    /**
     * validate looks dataType up only in this array and compares the result to the TYPE_ constants
     * with ==, so the lookup must hand back these same instances. The only entry here whose value
     * is "volte" is TYPE_VONR.
     */
    public static final NVPair[] DATA_TYPE_5G = new NVPair[]{TYPE_NO_DATA, TYPE_IPERF, TYPE_VONR, TYPE_FTP, TYPE_PING, TYPE_EXTERNAL};
    public static final String[] DATA_DIRECTION = new String[]{"Both", "Uplink", "Downlink"};
    /**
     * pdnType must match the value of one of these pairs, "ipv4" or "ipv6", or validate returns
     * "Invalid pdnType".
     */
    public static final NVPair PDN_TYPE_V4 = new NVPair("v4", "ipv4");
    public static final NVPair PDN_TYPE_V6 = new NVPair("v6", "ipv6");
    public static final NVPair[] PDN_TYPES = new NVPair[]{PDN_TYPE_V4, PDN_TYPE_V6};
    public static final String[] CODEC = new String[]{"AMR-WB", "AMR"};
    public static final String[] AUTHENTICATION = new String[]{"HTTP Digest", "AKAv1-MD5"};
    public static final String[] PRECONDITION = new String[]{"on", "off"};
    /**
     * validate compares transportProtocol to this constant with String.equals, which is
     * case-sensitive. Only the exact text "TCP" turns on the advancedOptions rule, so the default
     * "udp" does not.
     */
    public static final String TRANS_TCP = "TCP";
    public static final String[] TRANSPORT_PROTOCOL = {"UDP", TRANS_TCP};
    
    /**
     * Starts as a one-element list holding 0. copyFrom gives each copy its own list, and the JSON
     * methods handle it with the LongList type token.
     */
    public ArrayList<Long> subscriberGroup;  // Array Of Number : subscriberGroup
    public String dataType;  // String : dataType
    public Long startDelay;  // Number : startDelay
    public Long sessionDuration;  // Number : sessionDuration
    /**
     * A primitive, so writeJson always writes it and a JSON null leaves it unchanged. When true,
     * validate also requires loopCount and interSessionGap to be in range.
     */
    public boolean dataLoop;  // Boolean : dataLoop
    public Long loopCount;  // Number : loopCount
    public Long interSessionGap;  // Number : interSessionGap
    public Long mtuSize;  // Number : mtuSize
    public String apnName;  // String : apnName
    public String pdnType;  // String : pdnType
    public String transportProtocol;  // String : transportProtocol
    public Long portRange;  // Number : portRange
    public String dataDirection;  // String : dataDirection
    /**
     * Must be null for no_data and external. It must be non-null and pass its own validate for
     * iperf, ftp and ping.
     */
    public UserPlaneBitrate bitrate;
    public Long payloadLength;  // Number : payloadLength
    public String serverIpAddress;  // String : serverIpAddress
    public String pcscfIpAddress;  // String : pcscfIpAddress
    public String realm;  // String : realm
    public Long callSetupDelay;  // Number : callSetupDelay
    public Long callDuration;  // Number : callDuration
    public String countryCode;  // String : countryCode
    public String telephoneNumber;  // String : telephoneNumber
    public String codec;  // String : codec
    public String authentication;  // String : authentication
    public String password;  // String : password
    public Long registrationExpiry;  // Number : registrationExpiry
    public String precondition;  // String : precondition
    public String AMF;
    public Long interval; // ping
    public Long packetSize;
    public Long numberOfPackets;
    /**
     * Needed only for iPerf over "TCP": validate then requires it to be non-null and at most 512
     * characters, and skips the mtuSize check.
     */
    public String advancedOptions;

    /**
     * Gives every field a default. With these values, validate gets past each of its own checks
     * (iperf, ipv4, "udp", every number in range), so the result for a new instance depends only
     * on bitrate.validate().
     */
    public UserPlane()
    {
        // The list must be mutable and non-null, because copyFrom passes it to the ArrayList copy
        // constructor, which throws NullPointerException on null.
        subscriberGroup = new ArrayList<>();
        subscriberGroup.add(0L);
        dataType = "iperf";
        startDelay = 5L;
        sessionDuration = 60L;
        dataLoop = false;
        loopCount = 5L;
        interSessionGap = 20L;
        mtuSize = 1400L;
        // Empty strings rather than null, so writeJson still writes these fields, since it skips
        // only nulls.
        apnName = "";   
        pdnType = "ipv4";
        // Lowercase, so it does not equal TRANS_TCP. A default iperf session therefore has its
        // mtuSize checked and needs no advancedOptions.
        transportProtocol = "udp";
        portRange = 5000L;
        dataDirection = "both";
        bitrate = new UserPlaneBitrate();
        // These lines write through bitrate.dl and bitrate.ul, so the UserPlaneBitrate constructor
        // must leave both non-null, or this constructor throws NullPointerException.
        bitrate.dl.value=1000L;
        bitrate.dl.unit="mbps";
        bitrate.ul.value=500L;
        bitrate.ul.unit="mbps";
        payloadLength = 1000L;
        serverIpAddress = "10.212.1.150";
        pcscfIpAddress = "10.212.1.150";
        realm = "undefined.mnc001.mcc001.3gppnetwork.org";
        callSetupDelay = 5L;
        callDuration = 20L;
        countryCode = "";
        telephoneNumber = "";
        codec = "AMR-WB";
        authentication = "HTTP Digest";
        password = "test123";
        registrationExpiry = 3600L;
        precondition = "on";
        AMF = "0x8101";
        interval = 1L;
        packetSize = 56L;
        numberOfPackets = 20L;
        // Left null, so switching only transportProtocol to "TCP" on a default instance makes
        // validate return "advancedOptions is required".
        advancedOptions = null;
    }

    /**
     * Nothing is defaulted here. Every field comes from c through copyFrom, so c must be non-null.
     */
    public UserPlane(UserPlane c)
    {
        copyFrom(c);
    }

    /**
     * Overwrites all 32 fields of this object with c's values. Strings and Longs are immutable, so
     * sharing their references is enough. bitrate and subscriberGroup get new objects instead, so
     * changes made later to one instance's list or bitrate object do not reach the other.
     * c.subscriberGroup must be non-null, because the ArrayList copy constructor throws
     * NullPointerException on null.
     */
    public void copyFrom(UserPlane c)
    {
        apnName = c.apnName;
        authentication = c.authentication;
        // A null bitrate is copied as null, because the copy constructor is only called on a
        // present value.
        if (c.bitrate != null)
        {
            bitrate = new UserPlaneBitrate(c.bitrate);
        }
        else
        {
            bitrate = null;
        }
        callDuration = c.callDuration;
        callSetupDelay = c.callSetupDelay;
        codec = c.codec;
        countryCode = c.countryCode;
        telephoneNumber = c.telephoneNumber;
        dataDirection = c.dataDirection;
        dataLoop = c.dataLoop;
        dataType = c.dataType;
        interSessionGap = c.interSessionGap;
        mtuSize = c.mtuSize;
        numberOfPackets = c.numberOfPackets;
        packetSize = c.packetSize;
        password = c.password;
        pcscfIpAddress = c.pcscfIpAddress;
        payloadLength = c.payloadLength;
        pdnType = c.pdnType;
        portRange = c.portRange;
        precondition = c.precondition;
        realm = c.realm;
        registrationExpiry = c.registrationExpiry;
        serverIpAddress = c.serverIpAddress;
        sessionDuration = c.sessionDuration;
        startDelay = c.startDelay;
        // The new list holds the same Long elements. Adding to or removing from either list
        // afterward leaves the other list unchanged.
        subscriberGroup = new ArrayList<>(c.subscriberGroup);
        transportProtocol = c.transportProtocol;
        loopCount = c.loopCount;
        interval = c.interval;
        AMF = c.AMF;
        advancedOptions = c.advancedOptions;
    }

    /**
     * Runs its checks in a fixed order and returns the message of the first one that fails, or
     * null when all pass, so a caller sees one error at a time. Trace for a default instance:
     * "iperf" is found, "ipv4" is found, payloadLength 1000 is in range, serverIpAddress is set,
     * startDelay 5 and sessionDuration 60 are in range, loop checks are skipped because dataLoop
     * is false, bitrate.validate() runs, "udp" leads to the mtuSize check (1400 is in range), and
     * the ping checks are skipped.
     */
    public String validate()
    {
        // An unknown or null dataType stops here, before any other field is looked at.
        final NVPair selTypeNv = NVPair.FindByValue(DATA_TYPE_5G, dataType);
        if (selTypeNv == null)
        {
            return "Invalid dataType";
        }
        // pdnType is checked for every type, including no_data, before the type-specific rules.
        if (NVPair.FindByValue(PDN_TYPES, pdnType) == null)
        {
            return "Invalid pdnType";
        }
        // no_data is the only type that returns early. Every field it lists must be null, and the
        // later range checks, including startDelay and sessionDuration, never run for it. A
        // default instance with dataType changed to "no_data" fails at once with the bitrate
        // message.
        if (TYPE_NO_DATA == selTypeNv)
        {
            if (bitrate != null)                return "bitrate must not be set for type=no_data";
            if (dataDirection != null)          return "dataDirection must not be set for type=no_data";
            if (mtuSize != null)                return "mtuSize must not be set for type=no_data";
            if (payloadLength != null)          return "payloadLength must not be set for type=no_data";
            if (serverIpAddress != null)        return "serverIpAddress must not be set for type=no_data";
            if (sessionDuration != null)        return "sessionDuration must not be set for type=no_data";
            if (startDelay != null)             return "startDelay must not be set for type=no_data";
            return null;
        }
        else if (TYPE_EXTERNAL == selTypeNv)
        {
            // Unlike no_data, external does not return here. It goes on to the payloadLength,
            // startDelay, sessionDuration, loop and mtuSize checks below.
            if (bitrate != null)                return "bitrate must not be set for type=external";
            if (dataDirection != null)          return "dataDirection must not be set for type=external";
            if (serverIpAddress != null)        return "serverIpAddress must not be set for type=external";
        }
        // 2147483647 is Integer.MAX_VALUE, so every range check of this form accepts 0 up to the
        // largest int value and rejects null.
        if (TYPE_FTP == selTypeNv || TYPE_PING == selTypeNv || TYPE_IPERF == selTypeNv)
        {
            if (payloadLength == null || payloadLength < 0 || payloadLength > 2147483647)
            {
                return Strings.GTEandLTE("payloadLength", "0", "2147483647");
            }	
        }
        else
        {
            // Reached for the voice types and external. Here payloadLength must be absent, and the
            // message shows the pair's value, so VoNR reports "type=volte".
            if (payloadLength != null)                 return "payloadLength must not be set for type=" + selTypeNv.value;
        }
        if (TYPE_VONR == selTypeNv)
        {
            // VoNR, the entry a dataType of "volte" resolves to, forbids serverIpAddress. iperf,
            // ping and ftp require it just below.
            if (serverIpAddress != null)            return "serverIpAddress must not be set for type=volte";
        }
        if (TYPE_IPERF == selTypeNv 
                || TYPE_PING == selTypeNv || TYPE_FTP == selTypeNv)
        {
            if (serverIpAddress == null)            return "serverIpAddress must be set";
        }
        // From here on, every remaining type, external and voice included, needs a startDelay and
        // a sessionDuration in range.
        if (startDelay == null || startDelay < 0 || startDelay > 2147483647)
        {
            return Strings.GTEandLTE("startDelay", "0", "2147483647");
        }
        if (sessionDuration == null || sessionDuration < 0 || sessionDuration > 2147483647)
        {
            return Strings.GTEandLTE("sessionDuration", "0", "2147483647");
        }
        // loopCount and interSessionGap are checked only when looping is on. With dataLoop false,
        // a null or negative loopCount passes.
        if (dataLoop)
        {
            if (loopCount == null || loopCount < 0 || loopCount > 2147483647)
            {
                return Strings.GTEandLTE("loopCount", "0", "2147483647");
            }
            if (interSessionGap == null || interSessionGap < 0 || interSessionGap > 2147483647)
            {
                return Strings.GTEandLTE("interSessionGap", "0", "2147483647");
            }
        }
        // bitrate is required for every type that reaches this point other than external and the
        // voice types.
        if (TYPE_EXTERNAL != selTypeNv && TYPE_VONR != selTypeNv && TYPE_VOLTE != selTypeNv)
        {
            if (bitrate == null)                    return "bitrate must be set";
            // The nested message gets a "bitrate." prefix, so a failure inside bitrate reads like
            // "bitrate.<its message>".
            String s = bitrate.validate();
            if (s != null)
            {
                return "bitrate." + s;
            }
        }
        // Both tests must hold. iPerf over "udp", or TCP with any other type, falls to the mtuSize
        // check instead.
        if (TYPE_IPERF == selTypeNv && TRANS_TCP.equals(transportProtocol))
        {
            if (advancedOptions == null)
            {
                return "advancedOptions is required";
            }
            if (advancedOptions.length() > 512)
            {
                return "advancedOptions must be 512 characters or less";
            }
        }
        else if (mtuSize == null || mtuSize < 0 || mtuSize > 2147483647)
        {
            // Reached whenever the iPerf-over-TCP branch does not apply, which includes the voice
            // and external types, so they still need a valid mtuSize.
            return Strings.GTEandLTE("mtuSize", "0", "2147483647");
        }
        // Only ping needs interval, packetSize and numberOfPackets. Other types ignore these
        // fields, even if they are null.
        if (TYPE_PING == selTypeNv)
        {
            if (interval == null || interval < 0 || interval > 2147483647)
            {
                return Strings.GTEandLTE("interval", "0", "65535");
            }
            if (packetSize == null || packetSize < 0 || packetSize > 2147483647)
            {
                return Strings.GTEandLTE("packetSize", "0", "2147483647");
            }
            if (numberOfPackets == null || numberOfPackets < 0 || numberOfPackets > 2147483647)
            {
                return Strings.GTEandLTE("numberOfPackets", "0", "2147483647");
            }
        }

        // null means no check failed. Callers treat a non-null return as the error text.
        return null;
    }

    /**
     * Two instances are equal when all 32 fields match. Objects.equals treats two nulls as equal,
     * bitrate is compared with UserPlaneBitrate's equals, and subscriberGroup is compared element
     * by element in order, as List.equals does. A null argument, or an object of another type,
     * gives false.
     */
    @Override
    public boolean equals(Object _obj)
    {
        if (_obj instanceof UserPlane)
        {
            final UserPlane c = (UserPlane) _obj;
            return Objects.equals(AMF, c.AMF) && Objects.equals(apnName, c.apnName) && Objects.equals(authentication, c.authentication) && Objects.equals(bitrate, c.bitrate) && Objects.equals(callDuration, c.callDuration) && Objects.equals(callSetupDelay, c.callSetupDelay) && Objects.equals(codec, c.codec) && Objects.equals(countryCode, c.countryCode) && Objects.equals(telephoneNumber, c.telephoneNumber) && Objects.equals(dataDirection, c.dataDirection) && Objects.equals(dataLoop, c.dataLoop) && Objects.equals(dataType, c.dataType) && Objects.equals(loopCount, c.loopCount) && Objects.equals(interSessionGap, c.interSessionGap) && Objects.equals(interval, c.interval) && Objects.equals(mtuSize, c.mtuSize) && Objects.equals(numberOfPackets, c.numberOfPackets) && Objects.equals(packetSize, c.packetSize) && Objects.equals(password, c.password) && Objects.equals(payloadLength, c.payloadLength) && Objects.equals(pcscfIpAddress, c.pcscfIpAddress) && Objects.equals(pdnType, c.pdnType) && Objects.equals(portRange, c.portRange) && Objects.equals(precondition, c.precondition) && Objects.equals(realm, c.realm) && Objects.equals(registrationExpiry, c.registrationExpiry) && Objects.equals(serverIpAddress, c.serverIpAddress) && Objects.equals(sessionDuration, c.sessionDuration) && Objects.equals(startDelay, c.startDelay) && Objects.equals(subscriberGroup, c.subscriberGroup) && Objects.equals(transportProtocol, c.transportProtocol) && Objects.equals(advancedOptions, c.advancedOptions);
        }
        return false;
    }

    @Override
    public String toString()
    {
        // Builds a brace-wrapped text of key and value pairs from the fields, with null fields
        // printed as "null". It uses no field ids and shares no code with writeJson.
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"AMF\":\"").append(AMF).append("\","); // String
        sb.append("\"apnName\":\"").append(apnName).append("\","); // String
        sb.append("\"authentication\":").append(authentication).append("\","); // String
        sb.append("\"bitrate\":").append(bitrate).append(","); // UserPlaneBitrate
        sb.append("\"callDuration\":").append(callDuration).append(","); // Number
        sb.append("\"callSetupDelay\":").append(callSetupDelay).append(","); // Number
        sb.append("\"codec\":\"").append(codec).append("\","); // String
        sb.append("\"countryCode\":").append(countryCode).append(","); // String
        sb.append("\"telephoneNumber\":").append(telephoneNumber).append(","); // String
        sb.append("\"dataDirection\":").append(dataDirection).append(","); // String
        sb.append("\"dataLoop\":").append(dataLoop).append(","); // Boolean
        sb.append("\"dataType\":").append(dataType).append(","); // String
        sb.append("\"interSessionGap\":").append(interSessionGap).append(","); // Number
        sb.append("\"mtusize\":").append(mtuSize).append(","); // Number
        sb.append("\"numberOfPackets\":").append(numberOfPackets).append(","); // Number
        sb.append("\"packet_size\":").append(packetSize).append(","); // Number
        sb.append("\"password\":").append(password).append(","); // String
        sb.append("\"pdnType\":").append(pdnType).append(","); // String
        sb.append("\"payloadLength\":").append(payloadLength).append(","); // Number
        sb.append("\"pcscfIpAddress\":").append(pcscfIpAddress).append(","); // String
        sb.append("\"portRange\":").append(portRange).append(","); // Number
        sb.append("\"precondition\":").append(precondition).append(","); // String
        sb.append("\"realm\":").append(realm).append(","); // String
        sb.append("\"registrationExpiry\":").append(registrationExpiry).append(","); // Number
        sb.append("\"serverIpAddress\":").append(serverIpAddress).append(","); // String
        sb.append("\"sessionDuration\":").append(sessionDuration).append(","); // Number
        sb.append("\"startDelay\":").append(startDelay).append(","); // Number
        sb.append("\"transportProtocol\":").append(transportProtocol).append(","); // String
        sb.append("\"authentication\":").append(authentication).append(","); // String
        sb.append("\"loopCount\":").append(loopCount).append(","); // Number
        sb.append("\"interval\":").append(interval).append(","); // Number
        sb.append("\"advancedOptions\":\"").append(advancedOptions).append("\""); // String
        sb.append('}');
        return sb.toString();
    }

    /**
     * Writes one JSON object, naming each field through w by the numeric id that readJson expects
     * for it. Null fields are left out rather than written as null, and dataLoop is always
     * written.
     */
    public final void writeJson(final com.google.gson.Gson gson, final com.google.gson.stream.JsonWriter writer, final FieldIdWriter w)
    {
        try
        {
            writer.beginObject();
            // A field that is null here is left out of the output. Reading the result back into a
            // new default instance therefore gives that field its constructor default, not null.
            // For example, a null advancedOptions stays null, but a null mtuSize comes back as
            // 1400.
            if (AMF != null)
            {
                w.writeFieldName(writer, 178);
                writer.value(AMF); // String
            }
            if (apnName != null)
            {
                w.writeFieldName(writer, 196);
                writer.value(apnName); // String
            }
            if (authentication != null)
            {
                w.writeFieldName(writer, 421);
                writer.value(authentication); // String
            }
            if (bitrate != null)
            {
                w.writeFieldName(writer, 281);
                // Nested and numeric values get their adapter from gson through TypeAdapterLookup,
                // so number and bitrate formatting follows the Gson configuration passed in.
                TypeAdapterLookup.lookup(gson, UserPlaneBitrate.class, bitrate).write(writer, bitrate); // UserPlaneBitrate
            }
            if (callDuration != null)
            {
                w.writeFieldName(writer, 361);
                TypeAdapterLookup.lookup(gson, Long.class, callDuration).write(writer, callDuration); // Number
            }
            if (callSetupDelay != null)
            {
                w.writeFieldName(writer, 327);
                TypeAdapterLookup.lookup(gson, Long.class, callSetupDelay).write(writer, callSetupDelay); // Number
            }
            if (codec != null)
            {
                w.writeFieldName(writer, 190);
                writer.value(codec); // String
            }
            if (countryCode != null)
            {
                w.writeFieldName(writer, 148);
                writer.value(countryCode); // String
            }
            if (telephoneNumber != null)
            {
                w.writeFieldName(writer, 145);
                writer.value(telephoneNumber); // String
            }
            if (dataDirection != null)
            {
                w.writeFieldName(writer, 215);
                writer.value(dataDirection); // String
            }
            // dataLoop is written unconditionally because a primitive boolean cannot be null.
            w.writeFieldName(writer, 426);
            writer.value(dataLoop); // Boolean
            if (dataType != null)
            {
                w.writeFieldName(writer, 76);
                writer.value(dataType); // String
            }
            if (loopCount != null)
            {
                w.writeFieldName(writer, 285);
                TypeAdapterLookup.lookup(gson, Long.class, loopCount).write(writer, loopCount); // Number
            }
            if (interSessionGap != null)
            {
                w.writeFieldName(writer, 244);
                TypeAdapterLookup.lookup(gson, Long.class, interSessionGap).write(writer, interSessionGap); // Number
            }
            if (mtuSize != null)
            {
                w.writeFieldName(writer, 263);
                TypeAdapterLookup.lookup(gson, Long.class, mtuSize).write(writer, mtuSize); // Number
            }
            if (numberOfPackets != null)
            {
                w.writeFieldName(writer, 71);
                TypeAdapterLookup.lookup(gson, Long.class, numberOfPackets).write(writer, numberOfPackets); // Number
            }
            if (packetSize != null)
            {
                w.writeFieldName(writer, 211);
                TypeAdapterLookup.lookup(gson, Long.class, packetSize).write(writer, packetSize); // Number
            }
            if (password != null)
            {
                w.writeFieldName(writer, 231);
                writer.value(password); // String
            }
            if (payloadLength != null)
            {
                w.writeFieldName(writer, 4);
                TypeAdapterLookup.lookup(gson, Long.class, payloadLength).write(writer, payloadLength); // Number
            }
            if (pcscfIpAddress != null)
            {
                w.writeFieldName(writer, 410);
                writer.value(pcscfIpAddress); // String
            }
            if (pdnType != null)
            {
                w.writeFieldName(writer, 311);
                writer.value(pdnType); // String
            }
            if (portRange != null)
            {
                w.writeFieldName(writer, 59);
                TypeAdapterLookup.lookup(gson, Long.class, portRange).write(writer, portRange); // Number
            }
            if (precondition != null)
            {
                w.writeFieldName(writer, 104);
                writer.value(precondition); // String
            }
            if (realm != null)
            {
                w.writeFieldName(writer, 113);
                writer.value(realm); // String
            }
            if (registrationExpiry != null)
            {
                w.writeFieldName(writer, 298);
                TypeAdapterLookup.lookup(gson, Long.class, registrationExpiry).write(writer, registrationExpiry); // Number
            }
            if (serverIpAddress != null)
            {
                w.writeFieldName(writer, 98);
                writer.value(serverIpAddress); // String
            }
            if (sessionDuration != null)
            {
                w.writeFieldName(writer, 188);
                TypeAdapterLookup.lookup(gson, Long.class, sessionDuration).write(writer, sessionDuration); // Number
            }
            if (startDelay != null)
            {
                w.writeFieldName(writer, 333);
                TypeAdapterLookup.lookup(gson, Long.class, startDelay).write(writer, startDelay); // Number
            }
            if (subscriberGroup != null)
            {
                w.writeFieldName(writer, 359);
                // A new LongList token carries the ArrayList<Long> generic type, which Long.class
                // alone could not express.
                TypeAdapterLookup.lookup(gson, new LongList(), subscriberGroup).write(writer, subscriberGroup); // Array of Number: subscriberGroup
            }
            if (transportProtocol != null)
            {
                w.writeFieldName(writer, 370);
                writer.value(transportProtocol); // String
            }
            if (interval != null)
            {
                w.writeFieldName(writer, 141);
                TypeAdapterLookup.lookup(gson, Long.class, interval).write(writer, interval); // Number
            }
            if (advancedOptions != null)
            {
                w.writeFieldName(writer, 411);
                writer.value(advancedOptions); // String
            }
            // Must match beginObject above, or the writer is left inside an open object for
            // whatever the caller writes next.
            writer.endObject();
        }
        catch (Throwable t)
        {
            // IOException from the JsonWriter and any other throwable propagate unchanged and
            // unwrapped, even though this method declares no checked exceptions.
            throw rethrow(t);
        }
    }

    /**
     * Reads one JSON object and assigns only the fields whose ids appear in it. Fields that are
     * absent keep their current values, so the result depends on whether this object was
     * default-constructed or already filled. The ids here must match those used by writeJson.
     */
    public final void readJson(final com.google.gson.Gson gson, final com.google.gson.stream.JsonReader reader, final FieldIdReader r)
    {
        try
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                // r turns the next property name into the numeric id used by the switch below.
                // That id decides which field, if any, receives the value.
                final int id = r.readFieldId(reader);
                // Checked before each case so that an explicit JSON null can be consumed and
                // stored as null. Otherwise the typed reads would fail on a null token.
                final boolean isNotNull = (reader.peek() != com.google.gson.stream.JsonToken.NULL);
                switch (id)
                {
                    case 178:
                    {
                        if (isNotNull)
                        {
                            // String fields also accept a JSON boolean, stored as "true" or
                            // "false". Other tokens go to nextString, which in Gson also returns
                            // numbers as their text and throws on objects and arrays.
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                AMF = reader.nextString();
                            }
                            else
                            {
                                AMF = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            // The null token has to be consumed with nextNull, or the next
                            // readFieldId call would find the reader still on this value.
                            reader.nextNull();
                            AMF = null;
                            break;
                        }
                    }
                    case 196:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                apnName = reader.nextString();
                            }
                            else
                            {
                                apnName = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            apnName = null;
                            break;
                        }
                    }
                    case 421:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                authentication = reader.nextString();
                            }
                            else
                            {
                                authentication = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            authentication = null;
                            break;
                        }
                    }
                    case 281:
                    {
                        if (isNotNull)
                        {
                            // The bitrate object is parsed by whatever adapter gson has for
                            // UserPlaneBitrate, which replaces any existing bitrate instance.
                            bitrate = gson.getAdapter(UserPlaneBitrate.class).read(reader); // UserPlaneBitrate
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            bitrate = null;
                            break;
                        }
                    }
                    case 361:
                    {
                        if (isNotNull)
                        {
                            callDuration = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            callDuration = null;
                            break;
                        }
                    }
                    case 327:
                    {
                        if (isNotNull)
                        {
                            callSetupDelay = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            callSetupDelay = null;
                            break;
                        }
                    }
                    case 190:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                codec = reader.nextString();
                            }
                            else
                            {
                                codec = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            codec = null;
                            break;
                        }
                    }
                    case 148:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                countryCode = reader.nextString();
                            }
                            else
                            {
                                countryCode = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            countryCode = null;
                            break;
                        }
                    }
                    case 145:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                telephoneNumber = reader.nextString();
                            }
                            else
                            {
                                telephoneNumber = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            telephoneNumber = null;
                            break;
                        }
                    }
                    case 215:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                dataDirection = reader.nextString();
                            }
                            else
                            {
                                dataDirection = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            dataDirection = null;
                            break;
                        }
                    }
                    case 426:
                    {
                        if (isNotNull)
                        {
                            // The Boolean from the adapter is unboxed into the primitive field.
                            dataLoop = gson.getAdapter(Boolean.class).read(reader); // Boolean
                        }
                        else
                        {
                            // For the primitive dataLoop, a JSON null is only consumed, and the
                            // field keeps its previous value instead of being cleared.
                            reader.nextNull();
                        }
                        break;
                    }
                    case 76:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                dataType = reader.nextString();
                            }
                            else
                            {
                                dataType = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            dataType = null;
                            break;
                        }
                    }
                    case 285:
                    {
                        if (isNotNull)
                        {
                            loopCount = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            loopCount = null;
                            break;
                        }
                    }
                    case 244:
                    {
                        if (isNotNull)
                        {
                            interSessionGap = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            interSessionGap = null;
                            break;
                        }
                    }
                    case 263:
                    {
                        if (isNotNull)
                        {
                            mtuSize = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            mtuSize = null;
                            break;
                        }
                    }
                    case 71:
                    {
                        if (isNotNull)
                        {
                            numberOfPackets = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            numberOfPackets = null;
                            break;
                        }
                    }
                    case 211:
                    {
                        if (isNotNull)
                        {
                            packetSize = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            packetSize = null;
                            break;
                        }
                    }
                    case 231:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                password = reader.nextString();
                            }
                            else
                            {
                                password = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            password = null;
                            break;
                        }
                    }
                    case 4:
                    {
                        if (isNotNull)
                        {
                            payloadLength = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            payloadLength = null;
                            break;
                        }
                    }
                    case 410:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                pcscfIpAddress = reader.nextString();
                            }
                            else
                            {
                                pcscfIpAddress = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            pcscfIpAddress = null;
                            break;
                        }
                    }
                    case 311:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                pdnType = reader.nextString();
                            }
                            else
                            {
                                pdnType = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            pdnType = null;
                            break;
                        }
                    }
                    case 59:
                    {
                        if (isNotNull)
                        {
                            portRange = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            portRange = null;
                            break;
                        }
                    }
                    case 104:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                precondition = reader.nextString();
                            }
                            else
                            {
                                precondition = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            precondition = null;
                            break;
                        }
                    }
                    case 113:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                realm = reader.nextString();
                            }
                            else
                            {
                                realm = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            realm = null;
                            break;
                        }
                    }
                    case 298:
                    {
                        if (isNotNull)
                        {
                            registrationExpiry = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            registrationExpiry = null;
                            break;
                        }
                    }
                    case 98:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                serverIpAddress = reader.nextString();
                            }
                            else
                            {
                                serverIpAddress = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            serverIpAddress = null;
                            break;
                        }
                    }
                    case 188:
                    {
                        if (isNotNull)
                        {
                            sessionDuration = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            sessionDuration = null;
                            break;
                        }
                    }
                    case 333:
                    {
                        if (isNotNull)
                        {
                            startDelay = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            startDelay = null;
                            break;
                        }
                    }
                    case 359:
                    {
                        if (isNotNull)
                        {
                            // A JSON array replaces the whole list. The LongList token makes Gson
                            // build ArrayList<Long> elements rather than its default number type.
                            subscriberGroup = gson.getAdapter(new LongList()).read(reader); // Array of Number: subscriberGroup
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            subscriberGroup = null;
                            break;
                        }
                    }
                    case 370:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                transportProtocol = reader.nextString();
                            }
                            else
                            {
                                transportProtocol = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            transportProtocol = null;
                            break;
                        }
                    }
                    case 141:
                    {
                        if (isNotNull)
                        {
                            interval = gson.getAdapter(Long.class).read(reader); // Number
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            interval = null;
                            break;
                        }
                    }
                    case 411:
                    {
                        if (isNotNull)
                        {
                            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN)
                            {
                                advancedOptions = reader.nextString();
                            }
                            else
                            {
                                advancedOptions = Boolean.toString(reader.nextBoolean());
                            }
                            break;
                        }
                        else
                        {
                            reader.nextNull();
                            advancedOptions = null;
                            break;
                        }
                    }
                    default:
                    {
                        // Unknown ids have their value, including any nested object or array,
                        // skipped whole, so extra properties in the input do not stop the read.
                        reader.skipValue();
                        break;
                    }
                }
            }
            // Consumes the closing brace, leaving the reader right after this object for the
            // caller's next read.
            reader.endObject();
        }
        catch (Throwable t)
        {
            // Same as in writeJson: reader exceptions escape unwrapped and undeclared.
            throw rethrow(t);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at runtime, so it never throws ClassCastException.
        // At the call sites T is inferred as RuntimeException, so no throws clause is needed
        // there. The RuntimeException return type lets callers write throw rethrow(t), which tells
        // the compiler that the catch block does not complete normally.
        throw (T) thrown;
    }

    // gson types of the generic fields read and written above
    static class LongList extends com.google.gson.reflect.TypeToken<ArrayList<Long>> {}
}
