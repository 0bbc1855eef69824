/*
 * Builds the list of ScriptMeasurement definitions that a data-traffic test case reports and
 * appends them to a collection the caller supplies. Each definition has an index, a label, a
 * report tab and the counter variable it reads. All three public AddMeasurements overloads lead
 * into addAllMeasurements. It reduces the licences and the data-mode protocol list to local flags,
 * then appends L3 totals plus whichever L4, L5-7, SSL, ULP/LPP, TWAMP, RTP, auth, ABR and trace
 * groups those flags select. Every group numbers its entries from meas.size() + 1, and the
 * percentage entries point back at earlier indices, so the order of adds inside a group matters.
 * The RTP voice and video builders are public and are also reached through AddM1RtpMeasurements
 * with an "M1" variable prefix.
 */
package com.minobex.sp.product.coast.testcase.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.TasInterface;

import java.util.Collection;

/**
 * Common source of the measurements and tabs used in the measurement display/reporting database
 * for data traffic flows
 */
public abstract class DtMeasurements
{
    /**
     * One attribute object shared by every SocketMeasurements.AddMeasurements call in this class,
     * for both the "traf" L4 tab and the "trafFb" Fireball L4 tab, so the two tabs always get the
     * same options. Because it is a single static instance, changing one of its fields changes the
     * socket entries of every caller.
     */
    private static final SocketMeasurements.Attr socketAttr = new SocketMeasurements.Attr();
    /**
     * Java runs this block during class initialisation, after socketAttr has been constructed and
     * before any static method of the class can execute. Both flags are therefore already true the
     * first time addAllMeasurements passes the object on.
     */
    static
    {
        socketAttr.includeAcks = true;
        socketAttr.includeMtcp = true;
    }

    /**
     * Entry point with no test-system interface and no data-mode flows. Traced through
     * addAllMeasurements: the licence check is skipped and the protocol loop never runs, so every
     * feature flag stays false. Only the IP-instance L3 entries and the four Ethernet totals are
     * appended, with no L4 or L5-7 tab.
     */
    public static final void AddMeasurements(Collection<ScriptMeasurement> meas)
    {
        addAllMeasurements(meas, null, false, null, false);
    }

    /**
     * Same path as the four-argument overload with ipInstFlag false. The licences read through tas
     * and the protocols in dmf decide which tabs appear.
     */
    public static final void AddMeasurements(Collection<ScriptMeasurement> meas, TasInterface tas, P_DMF dmf)
    {
        addAllMeasurements(meas, tas, false, dmf, false);
    }

    /**
     * isIpv6 is passed on as ipInstFlag, and that flag reaches only IpInstMeasurements. It has no
     * effect on which L4 or L5-7 groups are chosen.
     */
    public static final void AddMeasurements(Collection<ScriptMeasurement> meas, TasInterface tas, P_DMF dmf, boolean isIpv6)
    {
        addAllMeasurements(meas, tas, false, dmf, isIpv6);
    }

    /**
     * Adds all measurements that may exist.
     */
    private static final void addAllMeasurements(Collection<ScriptMeasurement> meas, TasInterface tas, boolean sendOnly, P_DMF dmf, boolean ipInstFlag)
    {
        // Works in two passes. First, licences and every data-mode protocol are reduced to local
        // booleans. Then groups are appended in a fixed order: Fireball or QUIC, L3, Ethernet, L4,
        // basic data, command generator, ULP, TWAMP, RTP, web auth, OAuth, OIDC, ABR, trace. These
        // two gates start open, so when tas is null, or its feat_export licence reads "SSE", any
        // protocol that selects a generator also enables it.
        boolean l47data = true;
        boolean l47cmd = true;

        // equalsIgnoreCase returns false for a null argument, so a missing feat_export licence
        // counts like any value other than "SSE", and the two gates below apply. Only "SSE", in
        // any letter case, keeps both gates open.
        if (tas != null && !"SSE".equalsIgnoreCase(tas.getLicense("feat_export")))
        {
            // Basic data needs data-mode flows: with tas present, feat_export not "SSE" and dmf
            // null, l47data becomes false. The command generator also needs a non-null
            // ts_command_gen licence. If that licence is missing, an "http" flow still sets the
            // http flag, but commandGen stays false, so no Advanced, Advanced HTTP or SSL entries
            // appear.
            l47data = dmf != null;
            l47cmd = l47data && null != tas.getLicense("ts_command_gen");
        }

        // The loop copies these values into basicData and commandGen instead of writing true, so a
        // protocol can only enable a generator the licences allow. Later pairs write the same
        // value again and change nothing.
        final boolean l47Data = l47data;
        final boolean l47Cmd = l47cmd;

        // Each flag below starts false and the loop only ever moves it to true, never back. The
        // order of pairs and repeated protocols therefore make no difference, except for the early
        // stop on an empty protocol. With a null dmf, a null list or an empty list, all flags stay
        // false.
        boolean rtpVoice = false;
        boolean rtpVideo = false;
        boolean webauth = false;
        boolean oauth = false;
        boolean oidc = false;
        boolean abr = false;
        boolean http = false;
        boolean https = false;
        boolean ftps = false;
        boolean ftpsImplicit = false;
        boolean ulp = false;
        boolean twamp = false;
        boolean trace = false;
        // Set only by "udp". It adds the estimated and percentile RTD/OWD entries inside the
        // basic-data group, and only when basicData is also on.
        boolean estimatedMessageRTD = false;
        // Set by "fb_quic" and "fb_abr". It decides whether addQuicMeasurements runs at all; the
        // branch taken at the Fireball test decides its variable prefix and tab.
        boolean fbQuicRequired = false;

        // Fireball specific
        boolean fbAppHttp = false;
        // fbAppHttp is set by "fb_http" and by "fb_https"; fbAppHttps only by "fb_https". Neither
        // protocol sets an L4 flag, so on its own it never opens the Fireball branch. It only
        // counts when some other protocol in the list needs L4.
        boolean fbAppHttps = false;
        boolean fbBasic = false; // Any Fireball: fb_tcp, fb_udp, fb_quic or fb_abr

        // Basic data, command generator and their L4 needs
        boolean basicData = false;
        // Both hold the licence gate value copied in by the loop, not a plain true. They can stay
        // false even when matching protocols are in the list, and then the basic-data or
        // command-generator entries, and the generic L4 tab they would bring, are left out.
        boolean commandGen = false;
        // l4Required and l4CommandRequired are read only by the Fireball branch test and by the
        // SSL test for fb_https, and each test accepts either one. The generic L4 tab is decided
        // from commandGen, basicData and the auth and ABR flags instead.
        boolean l4Required = false;
        boolean l4CommandRequired = false;

        // Check for use of Data Mode to decide on measurement tabs
        if (dmf != null && dmf.list != null)
        {
            // Protocols are compared with equals, so matching is exact and case-sensitive. A name
            // that matches nothing in the first chain falls through to the command-generator
            // branch at the end.
            for (P_DMF.Pair p : dmf.list)
            {
                // A null or zero-length protocol works as a wildcard: it enables both generators
                // as far as the licences allow and consults the RTP licences. It does not set
                // l4Required, and it sets none of the protocol-specific flags such as http or the
                // udp estimated-RTD flag.
                if (p.protocol == null || p.protocol.length() == 0)
                {
                    // An empty protocol enables both the basic and the command generator
                    basicData = l47Data;
                    commandGen = l47Cmd;
                    if (tas != null)
                    {
                        // These guards keep a true set by an earlier "rtpvoice" or "rtpvideo" pair
                        // from being cleared by a missing licence. When tas is null, the RTP flags
                        // stay as the earlier pairs left them.
                        if (!rtpVoice)
                        {
                            // Only the presence of a ts_data_rtpvoice licence matters here; its
                            // value is not inspected.
                            rtpVoice = null != tas.getLicense("ts_data_rtpvoice");
                        }
                        if (!rtpVideo)
                        {
                            rtpVideo = null != tas.getLicense("ts_data_rtpvideo");
                        }
                    }
                    // Ends the scan, so pairs after the wildcard are never examined. Example,
                    // protocols {"udp", "", "http"}: udp sets basicData, estimatedMessageRTD and
                    // l4Required; the wildcard sets commandGen; "http" is skipped. The
                    // command-generator block is added, but the Advanced HTTP entries are not.
                    break;
                }
                // Basic-data transports, including the three fb_ variants. Each one sets basicData
                // from the licence gate, and the inner chain then chooses the extra flags.
                if ("ping".equals(p.protocol) || "tcp".equals(p.protocol) || "udp".equals(p.protocol) || "sctp".equals(p.protocol) || "raw".equals(p.protocol) ||
                        "fb_tcp".equals(p.protocol) || "fb_udp".equals(p.protocol) || "fb_quic".equals(p.protocol))
                {
                    basicData = l47Data;
                    if ("udp".equals(p.protocol))
                    {
                        // Only "udp" turns on the estimated RTD/OWD entries. Like the other plain
                        // transports, it still needs l4Required.
                        estimatedMessageRTD = true;
                        l4Required = true;
                    }
                    else if ("fb_quic".equals(p.protocol))
                    {
                        // fb_quic is the only fb_ transport that also asks for QUIC entries. It
                        // sets no L4 flag, so when it is alone in the list its QUIC entries land
                        // on the regular Basic tab under the "traf" prefix.
                        fbQuicRequired = true;
                        fbBasic = true;
                    }
                    else if (p.protocol.startsWith("fb_"))
                    {
                        // Only fb_tcp and fb_udp reach this test, because fb_quic is matched
                        // first. They mark Fireball basic data but set no L4 flag.
                        fbBasic = true;
                    }
                    else
                    {
                        // The remaining plain transports: ping, tcp, sctp and raw. Their
                        // l4Required is what lets an fb_ protocol in the same list open the
                        // Fireball tabs.
                        l4Required = true;
                    }
                }
                else if ("webauth".equals(p.protocol))
                {
                    // Web auth, and likewise OAuth, OIDC and ABR below, leave both generators
                    // alone. They are named directly in the generic L4 tab condition, so they get
                    // socket entries even when licences keep both generators off.
                    webauth = true;
                    l4Required = true;
                }
                else if ("oauth".equals(p.protocol))
                {
                    oauth = true;
                    l4Required = true;
                }
                else if ("oidc".equals(p.protocol))
                {
                    oidc = true;
                    l4Required = true;
                }
                else if ("abr".equals(p.protocol))
                {
                    abr = true;
                    l4Required = true;
                }
                else if ("fb_abr".equals(p.protocol))
                {
                    // fb_abr combines the ABR tab with Fireball basic data and QUIC, but sets no
                    // L4 flag. Alone, it takes the non-Fireball branch and gets: the regular L4
                    // tab through abr, QUIC entries under "traf", the Basic group if licensed, and
                    // the ABR tab.
                    abr = true;
                    basicData = l47Data;
                    fbBasic = true;
                    fbQuicRequired = true;
                }
                else if ("tracert".equals(p.protocol))
                {
                    // Traceroute goes through the basic-data generator, so it brings the whole
                    // Basic group as well as its own TraceRoute entries.
                    trace = true;
                    basicData = l47Data;
                    l4Required = true;
                }
                else if ("rtpvoice".equals(p.protocol))
                {
                    // Unlike the wildcard, an explicit "rtpvoice" or "rtpvideo" enables RTP
                    // entries without checking the ts_data_rtp licences. Neither sets a generator
                    // flag, so no generic L4 tab comes with them unless another flag asks for it.
                    rtpVoice = true;
                    l4Required = true;
                }
                else if ("rtpvideo".equals(p.protocol))
                {
                    rtpVideo = true;
                    l4Required = true;
                }
                else if ("ulp".equals(p.protocol))
                {
                    // ULP needs neither generator. It brings only the ULP, LPP, LPPa and LPPe
                    // entries.
                    ulp = true;
                    l4Required = true;
                }
                else if ("twamp_lite".equals(p.protocol))
                {
                    // twamp_lite also sets basicData, so its TWAMP entries appear next to the full
                    // Basic group on the same "L5-7 Client|Basic" tab.
                    twamp = true;
                    basicData = l47Data;
                    l4Required = true;
                }
                else
                {
                    // All remaining protocols use the command generator
                    commandGen = l47Cmd;
                    // Each name in this chain is matched exactly. https also sets http, so the
                    // HTTP status entries appear for it too. Every branch here sets
                    // l4CommandRequired except fb_http and fb_https.
                    if ("https".equals(p.protocol))
                    {
                        https = true;
                        http = true;
                        l4CommandRequired = true;
                    }
                    else if ("ftps_implicit".equals(p.protocol))
                    {
                        // ftps and ftps_implicit do not set http. Apart from the command-generator
                        // entries, their only extra group is the SSL tab.
                        ftpsImplicit = true;
                        l4CommandRequired = true;
                    }
                    else if ("ftps".equals(p.protocol))
                    {
                        ftps = true;
                        l4CommandRequired = true;
                    }
                    else if ("http".equals(p.protocol) || "http2".equals(p.protocol))
                    {
                        http = true;
                        l4CommandRequired = true;
                    }
                    else if ("fb_http".equals(p.protocol))
                    {
                        // fb_http and fb_https still turn on commandGen through the licence gate,
                        // so they bring the regular Advanced group. Their Fireball-specific
                        // entries need an L4 protocol elsewhere in the list.
                        fbAppHttp = true;
                    }
                    else if ("fb_https".equals(p.protocol))
                    {
                        fbAppHttp = true;
                        fbAppHttps = true;
                    }
                    else
                    {
                        // Any name not matched above ends here. Example: "HTTP" in upper case sets
                        // commandGen and l4CommandRequired but not http, so it gets the Advanced
                        // group without the Advanced HTTP entries.
                        l4CommandRequired = true;
                    }
                }
            }
        }

        // The Fireball tabs need both an L4 flag and a Fireball flag. {"fb_tcp"} alone: fbBasic is
        // true but no L4 flag is set, so this first branch runs, with no QUIC and nothing
        // Fireball. {"tcp", "fb_tcp"}: both flags are set, so the else branch adds the Fireball L4
        // and basic entries. These groups come before L3, so they take the lowest new indices.
        if ((!l4CommandRequired && !l4Required) || (!fbAppHttp && !fbBasic))
        {
            // Without the Fireball branch, QUIC entries still appear, but under the "traf" prefix
            // on the regular Basic tab. They then read variables such as
            // trafBasicDataGenTotalSuccQuicConns instead of the trafFb ones.
            if (fbQuicRequired) addQuicMeasurements(meas, "traf", "L5-7 Client|Basic");
        }
        else
        {
            // The Fireball socket entries reuse the shared socketAttr with the "trafFb" prefix.
            // The generic L4 tab is still decided separately, further down.
            SocketMeasurements.AddMeasurements(meas, "trafFb", "Fireball L4 Client", socketAttr);
            if (fbBasic) addFireballBasicMeasurements(meas);
            // The Fireball Advanced entries come only from here; the non-Fireball branch never
            // adds them.
            if (fbAppHttp) addFireballCommandMeasurements(meas);
            // The same QUIC helper as in the first branch, now called with the trafFb prefix and
            // the Fireball Basic tab.
            if (fbQuicRequired) addQuicMeasurements(meas, "trafFb", "Fireball L5-7 Client|Basic");
        }

        // Added on every call, whatever the flags. Together with the Ethernet totals, it is all
        // the no-argument overload produces.
        IpInstMeasurements.AddMeasurements(meas, "traf", "L3 Client", ipInstFlag, true);
        // Recomputed from the collection because IpInstMeasurements and the Fireball helpers
        // number their own entries and return no index. The next entry must follow straight after
        // the last one they added.
        int attrIndex = meas.size() + 1;

        // Ethernet totals reported at the IP-Inst level
        meas.add(new ScriptMeasurement(attrIndex++, "Total Ethernet Bytes Sent", "L3 Client", "trafIpInstEthBytesSent"));
        // This rate reads the same byte counter as the entry above. It passes "8000" where the
        // per-second transaction rates in this class pass "1000", eight times as much, which
        // matches the label's change from bytes to bits.
        meas.add(new ScriptMeasurement(attrIndex++, "Total Ethernet Bits Sent/Sec", "L3 Client", "rate", "trafIpInstEthBytesSent", "", false, "8000"));

        // Receive-side pair built the same way as the send-side pair above.
        meas.add(new ScriptMeasurement(attrIndex++, "Total Ethernet Bytes Received", "L3 Client", "trafIpInstEthBytesRcvd"));
        // The last Ethernet entry does not advance attrIndex. That works only because attrIndex is
        // recomputed from meas.size() before the next numbered group.
        meas.add(new ScriptMeasurement(attrIndex, "Total Ethernet Bits Received/Sec", "L3 Client", "rate", "trafIpInstEthBytesRcvd", "", false, "8000"));

        // Generic L4 condition. twamp_lite and tracert qualify through basicData when licensed;
        // ULP, RTP voice or RTP video alone do not. The socket helper numbers its entries after
        // the Ethernet totals.
        if (commandGen || basicData || webauth || oauth || abr || oidc)
        {
            SocketMeasurements.AddMeasurements(meas, "traf", "L4 Client", socketAttr);
        }

        //
        // Measurement Section: L5-7
        //
        attrIndex = meas.size() + 1;
        // attrIndex was just recomputed because the socket helper may have added entries. From
        // here to the end of the ABR block, every add uses attrIndex++ apart from the helper
        // calls, which are followed by resets. attrIndex therefore stays equal to meas.size() + 1,
        // and the percentage entries can count back from it.
        final String baseTab = "L5-7 Client|";

        // Basic-data group on the Basic and DSCP sub-tabs. It is added whenever basicData passed
        // the licence gate, whichever protocol or wildcard set it.
        if (basicData)
        {
            meas.add(new ScriptMeasurement(attrIndex++, "Configured Per-MN Basic Data Transactions/Sec", baseTab + "Basic", "float", "trafBasicDataGenTransMnPerS", "", false, null));
            // The configured total rate; the percentage entry three entries further on uses its
            // index as the total.
            meas.add(new ScriptMeasurement(attrIndex++, "Configured Basic Data Transactions/Sec", baseTab + "Basic", "float", "trafBasicDataGenTransPerS", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Transaction Count", baseTab + "Basic", "trafBasicDataGenTotalTransactionCount"));
            // Derived per-second rate of the transaction counter above, which reads the same
            // variable a second time.
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Transactions/Sec", baseTab + "Basic", "rate", "trafBasicDataGenTotalTransactionCount", "", false, "1000"));
            // pct_ratio takes two entry indices, value first and total second, as the RTP helpers
            // name them. attrIndex++ is evaluated first, so the offsets see the incremented value.
            // If Configured Per-MN sits at 21, this entry is 25 and attrIndex becomes 26: 24
            // (Transactions/Sec) over 22 (Configured Transactions/Sec). Inserting or moving any of
            // the four entries above breaks these references.
            meas.add(new ScriptMeasurement(attrIndex++, "% of Configured Rate Attempted", baseTab + "Basic", "pct_ratio", "trafBasicDataGenTransPct", attrIndex - 2, attrIndex - 4));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Messages Sent", baseTab + "Basic", "trafBasicDataGenTotalMessagesSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Messages Received", baseTab + "Basic", "trafBasicDataGenTotalMessagesReceived"));
            // RTD message count. The round-trip entry that follows names this variable as its last
            // argument.
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Messages RTD Received", baseTab + "Basic", "int", "trafBasicDataGenRTDMessages", "", true, null));
            // The div_us form names the summed delay variable and, last, the count variable it is
            // paired with. The OWD, DNS, transaction-time and RTP averages in this class use the
            // same shape.
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message Round Trip Delay", baseTab + "Basic", "div_us", "trafBasicDataGenMessageRoundTripDelay", "", false, "trafBasicDataGenRTDMessages"));
            // Minimum entries use time_us_min and maximum entries time_us. The In-Interval pair
            // reads the PI variants of the same counters.
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message Minimum RTD", baseTab + "Basic", "time_us_min", "trafBasicDataGenMessageMinRTD", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message Maximum RTD", baseTab + "Basic", "time_us", "trafBasicDataGenMessageMaxRTD", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message Minimum RTD In-Interval", baseTab + "Basic", "time_us_min", "trafBasicDataGenMessageMinRTDPI", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message Maximum RTD In-Interval", baseTab + "Basic", "time_us", "trafBasicDataGenMessageMaxRTDPI", "", false, null));
            // OWD message count, named as the pair variable of the one-way delay entry that
            // follows.
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Messages OWD Received", baseTab + "Basic", "int", "trafBasicDataGenOWDMessages", "", true, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message One Way Trip Delay", baseTab + "Basic", "div_us", "trafBasicDataGenMessageOneWayDelay", "", false, "trafBasicDataGenOWDMessages"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Minimum One Way Delay", baseTab + "Basic", "time_us_min", "trafBasicDataGenMessageMinDelay", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Maximum One Way Delay", baseTab + "Basic", "time_us", "trafBasicDataGenMessageMaxDelay", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Minimum One Way Delay In-Interval", baseTab + "Basic", "time_us_min", "trafBasicDataGenMessageMinDelayPI", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Maximum One Way Delay In-Interval", baseTab + "Basic", "time_us", "trafBasicDataGenMessageMaxDelayPI", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Payload Bytes Sent", baseTab + "Basic", "trafBasicDataGenPayloadBytesSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Payload Bytes Received", baseTab + "Basic", "trafBasicDataGenPayloadBytesRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Messages Lost", baseTab + "Basic", "trafBasicDataGenMessagesLost"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Duplicate Messages", baseTab + "Basic", "trafBasicDataGenDuplicateMessages"));
            // DNS counters for the basic generator cover only the A and AAAA query types; the
            // command-generator block has many more record types.
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Type A Requests Sent", baseTab + "Basic", "trafBasicDataGenDnsTypeAReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Type A Responses Rcvd", baseTab + "Basic", "trafBasicDataGenDnsTypeARspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Type AAAA Requests Sent", baseTab + "Basic", "trafBasicDataGenDnsTypeAAAAReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Type AAAA Responses Rcvd", baseTab + "Basic", "trafBasicDataGenDnsTypeAAAARspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Request Timeouts", baseTab + "Basic", "trafBasicDataGenDnsRequestTimeout"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Request Failures", baseTab + "Basic", "trafBasicDataGenDnsRequestFailed"));
            // DNS request count, used as the pair variable for the DNS RTD entry that follows.
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Request Count", baseTab + "Basic", "int", "trafBasicDataGenDnsRequestCount", "", true, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Request Round Trip Delay", baseTab + "Basic", "div_us", "trafBasicDataGenDnsRoundTripDelay", "", false, "trafBasicDataGenDnsRequestCount"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Request Minimum RTD", baseTab + "Basic", "time_us_min", "trafBasicDataGenDnsMinRTD", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Request Maximum RTD", baseTab + "Basic", "time_us", "trafBasicDataGenDnsMaxRTD", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Format Error", baseTab + "Basic", "trafBasicDataGenDnsFormatError"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Server Failure", baseTab + "Basic", "trafBasicDataGenDnsServerFailure"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Non-Existent Domain", baseTab + "Basic", "trafBasicDataGenDnsNonExistDomain"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Not Implemented", baseTab + "Basic", "trafBasicDataGenDnsNotImplemented"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Query Refused", baseTab + "Basic", "trafBasicDataGenDnsQueryRefused"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Name Exists When It Should Not", baseTab + "Basic", "trafBasicDataGenDnsYXDomain"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS RR Set Exists When It Should Not", baseTab + "Basic", "trafBasicDataGenDnsYXRRSet"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS RR Set That Should Exist Does Not", baseTab + "Basic", "trafBasicDataGenDnsNXRRSet"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Server Not Authoritative for Zone", baseTab + "Basic", "trafBasicDataGenDnsNotAuth"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Name Not Contained in Zone", baseTab + "Basic", "trafBasicDataGenDnsNotZone"));
            // The four Failure 0B to 0E entries use the constructor form that takes the boolean
            // straight after the variable name, without the empty-string argument the other int
            // entries pass.
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Failure 0B", baseTab + "Basic", "int", "trafBasicDataGenDnsFailure0B", true, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Failure 0C", baseTab + "Basic", "int", "trafBasicDataGenDnsFailure0C", true, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Failure 0D", baseTab + "Basic", "int", "trafBasicDataGenDnsFailure0D", true, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Failure 0E", baseTab + "Basic", "int", "trafBasicDataGenDnsFailure0E", true, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Bad OPT Version", baseTab + "Basic", "trafBasicDataGenDnsBadVersion"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS TSIG Signature Failure", baseTab + "Basic", "trafBasicDataGenDnsBadSignature"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Key Not Recognized", baseTab + "Basic", "trafBasicDataGenDnsBadKey"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Signature Out of Time Window", baseTab + "Basic", "trafBasicDataGenDnsBadTime"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Bad TKEY Mode", baseTab + "Basic", "trafBasicDataGenDnsBadMode"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Duplicate Key Name", baseTab + "Basic", "trafBasicDataGenDnsBadName"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DNS Algorithm Not Supported", baseTab + "Basic", "trafBasicDataGenDnsBadAlgorithm"));
            // Application PDU counters close the Basic-tab part of this group before the DSCP
            // sub-tab.
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Application Triggered PDU Start", baseTab + "Basic", "trafBasicDataGenAppPduStarted"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Application Found Existing PDU", baseTab + "Basic", "trafBasicDataGenAppPduFound"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Application Unable to Find or Start PDU", baseTab + "Basic", "trafBasicDataGenAppPduNotStarted"));
            // From here the tab is baseTab + "DSCP". The command generator's DSCP entries land on
            // the same sub-tab, kept apart by their Command labels and trafCommandGen variables.
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP Best Effort", baseTab + "DSCP", "trafBasicDataGenDscpBestEffort"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP CS1", baseTab + "DSCP", "trafBasicDataGenDscpCS1"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP AF11", baseTab + "DSCP", "trafBasicDataGenDscpAF11"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP AF12", baseTab + "DSCP", "trafBasicDataGenDscpAF12"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP AF13", baseTab + "DSCP", "trafBasicDataGenDscpAF13"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP CS2", baseTab + "DSCP", "trafBasicDataGenDscpCS2"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP AF21", baseTab + "DSCP", "trafBasicDataGenDscpAF21"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP AF22", baseTab + "DSCP", "trafBasicDataGenDscpAF22"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP AF23", baseTab + "DSCP", "trafBasicDataGenDscpAF23"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP CS3", baseTab + "DSCP", "trafBasicDataGenDscpCS3"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP AF31", baseTab + "DSCP", "trafBasicDataGenDscpAF31"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP AF32", baseTab + "DSCP", "trafBasicDataGenDscpAF32"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP AF33", baseTab + "DSCP", "trafBasicDataGenDscpAF33"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP CS4", baseTab + "DSCP", "trafBasicDataGenDscpCS4"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP AF41", baseTab + "DSCP", "trafBasicDataGenDscpAF41"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP AF42", baseTab + "DSCP", "trafBasicDataGenDscpAF42"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP AF43", baseTab + "DSCP", "trafBasicDataGenDscpAF43"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP CS5", baseTab + "DSCP", "trafBasicDataGenDscpCS5"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP EF", baseTab + "DSCP", "trafBasicDataGenDscpEF"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP CS6", baseTab + "DSCP", "trafBasicDataGenDscpCS6"));
            meas.add(new ScriptMeasurement(attrIndex++, "Basic Data DSCP CS7", baseTab + "DSCP", "trafBasicDataGenDscpCS7"));
            // After the DSCP entries, the ping counters go back to the Basic tab. The tab is
            // chosen per entry, so interleaving tabs does not affect numbering. The
            // first-error-code entry uses max_float with factor "1".
            meas.add(new ScriptMeasurement(attrIndex++, "Ping First Error Code", baseTab + "Basic", "max_float", "trafBasicDataGenPingErrorCode", "", true, "1"));
            meas.add(new ScriptMeasurement(attrIndex++, "Pings Sent", baseTab + "Basic", "trafBasicDataGenPingSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Ping Replies Received", baseTab + "Basic", "trafBasicDataGenPingReplyReceived"));
            meas.add(new ScriptMeasurement(attrIndex++, "Pings Received", baseTab + "Basic", "trafBasicDataGenPingReceived"));

            // Only udp sets this flag. A list with ping or tcp but no udp gets none of these
            // entries, including the non-estimated percentile entries at the end of this block.
            if (estimatedMessageRTD)
            {
                // Estimated RTD count, used as the pair variable for the estimated average that
                // follows.
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message RTD Count", baseTab + "Basic", "trafBasicDataGenMsgEstCntRTD"));
                // The estimated RTD average is paired with the estimated count variable added just
                // above. The OWD part below repeats the same pattern: count, average, minimum,
                // maximum, confidence, percentiles, median, deviation.
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message RTD Average", baseTab + "Basic", "div_us", "trafBasicDataGenMsgEstRTD", "", false, "trafBasicDataGenMsgEstCntRTD"));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message RTD Minimum", baseTab + "Basic", "time_us_min", "trafBasicDataGenMsgEstMinRTD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message RTD Maximum", baseTab + "Basic", "time_us", "trafBasicDataGenMsgEstMaxRTD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message RTD 99% Confidence", baseTab + "Basic", "time_us", "trafBasicDataGenMsgEst99ConfRTD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message RTD 90th Percentile", baseTab + "Basic", "time_us", "trafBasicDataGenMsgEst90thPctlRTD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message RTD 98th Percentile", baseTab + "Basic", "time_us", "trafBasicDataGenMsgEst98thPctlRTD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message RTD Median", baseTab + "Basic", "time_us", "trafBasicDataGenMsgEstMedianRTD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message RTD Standard Deviation", baseTab + "Basic", "time_us", "trafBasicDataGenMsgEstStdDeviRTD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message OWD Count", baseTab + "Basic", "trafBasicDataGenMsgEstCntOWD"));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message OWD Average", baseTab + "Basic", "div_us", "trafBasicDataGenMsgEstOWD", "", false, "trafBasicDataGenMsgEstCntOWD"));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message OWD Minimum", baseTab + "Basic", "time_us_min", "trafBasicDataGenMsgEstMinOWD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message OWD Maximum", baseTab + "Basic", "time_us", "trafBasicDataGenMsgEstMaxOWD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message OWD 99% Confidence", baseTab + "Basic", "time_us", "trafBasicDataGenMsgEst99ConfOWD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message OWD 90th Percentile", baseTab + "Basic", "time_us", "trafBasicDataGenMsgEst90thPctlOWD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message OWD 98th Percentile", baseTab + "Basic", "time_us", "trafBasicDataGenMsgEst98thPctlOWD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message OWD Median", baseTab + "Basic", "time_us", "trafBasicDataGenMsgEstMedianOWD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Estimated Basic Data Message OWD Standard Deviation", baseTab + "Basic", "time_us", "trafBasicDataGenMsgEstStdDeviOWD", "", false, null));
                // These non-estimated percentile and deviation entries share the udp gate with the
                // estimated ones. A basic-data flow without udp does not get them.
                meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message RTD 99% Confidence", baseTab + "Basic", "time_us", "trafBasicDataGenMsg99ConfRTD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message RTD 90th Percentile", baseTab + "Basic", "time_us", "trafBasicDataGenMsg90thPctlRTD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message RTD 98th Percentile", baseTab + "Basic", "time_us", "trafBasicDataGenMsg98thPctlRTD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message RTD Median", baseTab + "Basic", "time_us", "trafBasicDataGenMsgMedianRTD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message RTD Standard Deviation", baseTab + "Basic", "time_us", "trafBasicDataGenMsgStdDeviRTD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message OWD 99% Confidence", baseTab + "Basic", "time_us", "trafBasicDataGenMsg99ConfOWD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message OWD 90th Percentile", baseTab + "Basic", "time_us", "trafBasicDataGenMsg90thPctlOWD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message OWD 98th Percentile", baseTab + "Basic", "time_us", "trafBasicDataGenMsg98thPctlOWD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message OWD Median", baseTab + "Basic", "time_us", "trafBasicDataGenMsgMedianOWD", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message OWD Standard Deviation", baseTab + "Basic", "time_us", "trafBasicDataGenMsgStdDeviOWD", "", false, null));
            }
        }

        // Command-generator group. attrIndex carries on from the basic block when that ran, or
        // from the recomputed value otherwise; either way it equals meas.size() + 1 here.
        if (commandGen)
        {
            // Configured per-MN and total mainflow rates, read as floats. The total is the
            // denominator of the percentage entry below.
            meas.add(new ScriptMeasurement(attrIndex++, "Configured Per-MN Mainflow Transactions/Sec", baseTab + "Advanced", "float", "trafCommandGenTransMnPerS", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Configured Mainflow Transactions/Sec", baseTab + "Advanced", "float", "trafCommandGenTransPerS", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Attempted Mainflow Transaction Count", baseTab + "Advanced", "trafCommandGenMainTransactionCount"));
            meas.add(new ScriptMeasurement(attrIndex++, "Attempted Mainflow Transactions/Sec", baseTab + "Advanced", "rate", "trafCommandGenMainTransactionCount", "", false, "1000"));
            // Same arithmetic as the Basic percentage. With Configured Per-MN at M, this entry is
            // M + 4, and it pairs M + 3 (Attempted Mainflow Transactions/Sec) with M + 1
            // (Configured Mainflow Transactions/Sec).
            meas.add(new ScriptMeasurement(attrIndex++, "% of Configured Rate Attempted", baseTab + "Advanced", "pct_ratio", "trafCommandGenTransPct", attrIndex - 2, attrIndex - 4));

            // This counter feeds both the rate entry next to it and, as its pair variable, Average
            // Transaction Time further down.
            meas.add(new ScriptMeasurement(attrIndex++, "Command Transaction Count", baseTab + "Advanced", "trafCommandGenTotalTransactionCount"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Transactions/Sec", baseTab + "Advanced", "rate", "trafCommandGenTotalTransactionCount", "", false, "1000"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Messages Sent", baseTab + "Advanced", "trafCommandGenTotalMessagesSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Messages Received", baseTab + "Advanced", "trafCommandGenTotalMessagesReceived"));
            // RTD command message count, used as the pair variable of the round-trip entry that
            // follows.
            meas.add(new ScriptMeasurement(attrIndex++, "RTD Command Message Count", baseTab + "Advanced", "trafCommandGenRTDMessages"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Message Round Trip Delay", baseTab + "Advanced", "div_us", "trafCommandGenMessageRoundTripDelay", "", false, "trafCommandGenRTDMessages"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Message Minimum RTD", baseTab + "Advanced", "time_us_min", "trafCommandGenMessageMinRTD", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Message Maximum RTD", baseTab + "Advanced", "time_us", "trafCommandGenMessageMaxRTD", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "One Way Command Messages Count", baseTab + "Advanced", "trafCommandGenOWDMessages"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Message One Way Trip Delay", baseTab + "Advanced", "div_us", "trafCommandGenMessageOneWayDelay", "", false, "trafCommandGenOWDMessages"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Message Minimum One Way Delay", baseTab + "Advanced", "time_us_min", "trafCommandGenMessageMinDelay", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Message Maximum One Way Delay", baseTab + "Advanced", "time_us", "trafCommandGenMessageMaxDelay", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Messages Lost", baseTab + "Advanced", "trafCommandGenMessagesLost"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Messages Invalid", baseTab + "Advanced", "trafCommandGenInvalidMessages"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Duplicate Messages", baseTab + "Advanced", "trafCommandGenDuplicateMessages"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Failed Transactions", baseTab + "Advanced", "trafCommandGenFailedTransactions"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Out Of Sequence Commands", baseTab + "Advanced", "trafCommandGenOutOfSequenceCommands"));
            // Average transaction time is paired with the total command transaction count, not
            // with the mainflow count.
            meas.add(new ScriptMeasurement(attrIndex++, "Average Transaction Time", baseTab + "Advanced", "div_us", "trafCommandGenTotalTransactionTime", "", false, "trafCommandGenTotalTransactionCount"));
            // The external packet and byte counters have no traf prefix, yet they are shown only
            // when the command generator is on.
            meas.add(new ScriptMeasurement(attrIndex++, "External Total Packets Sent", baseTab + "Advanced", "extTotalPacketsSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "External Total Packets Received", baseTab + "Advanced", "extTotalPacketsReceived"));
            meas.add(new ScriptMeasurement(attrIndex++, "External Total Bytes Received", baseTab + "Advanced", "extTotalBytesReceived"));
            meas.add(new ScriptMeasurement(attrIndex++, "External Total Bytes Sent", baseTab + "Advanced", "extTotalBytesSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "External Total Packets", baseTab + "Advanced", "extTotalPackets"));
            meas.add(new ScriptMeasurement(attrIndex++, "External Total Bytes", baseTab + "Advanced", "extTotalBytes"));
            meas.add(new ScriptMeasurement(attrIndex++, "External Total Invalid Packets", baseTab + "Advanced", "extInvalidPackets"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Encrypted Content Filled Messages Sent", baseTab + "Advanced", "trafCommandGenEncryptedFillsSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Signed Content Filled Messages Sent", baseTab + "Advanced", "trafCommandGenSignedFillsSent"));
            // Per-record-type DNS counters come in Sent and Rcvd pairs. The percentage entries
            // count back only from their own position, so types added here shift later indices
            // without breaking those references.
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type A Requests Sent", baseTab + "Advanced", "trafCommandGenDnsTypeAReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type A Responses Rcvd", baseTab + "Advanced", "trafCommandGenDnsTypeARspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type AAAA Requests Sent", baseTab + "Advanced", "trafCommandGenDnsTypeAAAAReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type AAAA Responses Rcvd", baseTab + "Advanced", "trafCommandGenDnsTypeAAAARspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type NS Requests Sent", baseTab + "Advanced", "trafCommandGenDnsTypeNSReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type NS Responses Rcvd", baseTab + "Advanced", "trafCommandGenDnsTypeNSRspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type CNAME Requests Sent", baseTab + "Advanced", "trafCommandGenDnsTypeCNAMEReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type CNAME Responses Rcvd", baseTab + "Advanced", "trafCommandGenDnsTypeCNAMERspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type SOA Requests Sent", baseTab + "Advanced", "trafCommandGenDnsTypeSOAReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type SOA Responses Rcvd", baseTab + "Advanced", "trafCommandGenDnsTypeSOARspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type PTR Requests Sent", baseTab + "Advanced", "trafCommandGenDnsTypePTRReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type PTR Responses Rcvd", baseTab + "Advanced", "trafCommandGenDnsTypePTRRspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type HINFO Requests Sent", baseTab + "Advanced", "trafCommandGenDnsTypeHINFOReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type HINFO Responses Rcvd", baseTab + "Advanced", "trafCommandGenDnsTypeHINFORspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type MINFO Requests Sent", baseTab + "Advanced", "trafCommandGenDnsTypeMINFOReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type MINFO Responses Rcvd", baseTab + "Advanced", "trafCommandGenDnsTypeMINFORspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type MX Requests Sent", baseTab + "Advanced", "trafCommandGenDnsTypeMXReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type MX Responses Rcvd", baseTab + "Advanced", "trafCommandGenDnsTypeMXRspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type NAPTR Requests Sent", baseTab + "Advanced", "trafCommandGenDnsTypeNAPTRReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type NAPTR Responses Rcvd", baseTab + "Advanced", "trafCommandGenDnsTypeNAPTRRspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type SRV Requests Sent", baseTab + "Advanced", "trafCommandGenDnsTypeSRVReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type SRV Responses Rcvd", baseTab + "Advanced", "trafCommandGenDnsTypeSRVRspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type TXT Requests Sent", baseTab + "Advanced", "trafCommandGenDnsTypeTXTReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Type TXT Responses Rcvd", baseTab + "Advanced", "trafCommandGenDnsTypeTXTRspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Request Timeouts", baseTab + "Advanced", "trafCommandGenDnsRequestTimeout"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Request Failures", baseTab + "Advanced", "trafCommandGenDnsRequestFailed"));
            // DNS request count, used as the pair variable for the DNS RTD entry that follows.
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Request Count", baseTab + "Advanced", "int", "trafCommandGenDnsRequestCount", "", true, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Request Round Trip Delay", baseTab + "Advanced", "div_us", "trafCommandGenDnsRoundTripDelay", "", false, "trafCommandGenDnsRequestCount"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Request Minimum RTD", baseTab + "Advanced", "time_us_min", "trafCommandGenDnsMinRTD", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Request Maximum RTD", baseTab + "Advanced", "time_us", "trafCommandGenDnsMaxRTD", "", false, null));
            // Total requests and total responses are the two entries whose indices the percentage
            // entry below reads.
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Total Requests", baseTab + "Advanced", "int", "trafCommandGenDnsReqSent", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Total Responses", baseTab + "Advanced", "int", "trafCommandGenDnsRspRcvd", "", false, null));
            // If Total Requests is K, this entry is K + 2 and attrIndex becomes K + 3. attrIndex -
            // 2 = K + 1 (Total Responses) is the value and attrIndex - 3 = K (Total Requests) the
            // total. The offsets are 2 and 3 because both inputs sit directly above, so nothing
            // may be inserted between them and this entry.
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Responded %", baseTab + "Advanced", "pct_ratio", "trafCommandGenDnsRspPct", attrIndex - 2, attrIndex - 3));
            // Response-code counters follow. No Error is counted only here, not in the Basic DNS
            // list.
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS No Error", baseTab + "Advanced", "trafCommandGenDnsNoError"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Format Error", baseTab + "Advanced", "trafCommandGenDnsFormatError"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Server Failure", baseTab + "Advanced", "trafCommandGenDnsServerFailure"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Non-Existent Domain", baseTab + "Advanced", "trafCommandGenDnsNonExistDomain"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Not Implemented", baseTab + "Advanced", "trafCommandGenDnsNotImplemented"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Query Refused", baseTab + "Advanced", "trafCommandGenDnsQueryRefused"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Name Exists When It Should Not", baseTab + "Advanced", "trafCommandGenDnsYXDomain"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS RR Set Exists When It Should Not", baseTab + "Advanced", "trafCommandGenDnsYXRRSet"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS RR Set That Should Exist Does Not", baseTab + "Advanced", "trafCommandGenDnsNXRRSet"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Server Not Authoritative for Zone", baseTab + "Advanced", "trafCommandGenDnsNotAuth"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Name Not Contained in Zone", baseTab + "Advanced", "trafCommandGenDnsNotZone"));
            // The same short constructor form as the Basic Failure 0B to 0E entries.
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Failure 0B", baseTab + "Advanced", "int", "trafCommandGenDnsFailure0B", true, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Failure 0C", baseTab + "Advanced", "int", "trafCommandGenDnsFailure0C", true, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Failure 0D", baseTab + "Advanced", "int", "trafCommandGenDnsFailure0D", true, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Failure 0E", baseTab + "Advanced", "int", "trafCommandGenDnsFailure0E", true, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Bad OPT Version", baseTab + "Advanced", "trafCommandGenDnsBadVersion"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS TSIG Signature Failure", baseTab + "Advanced", "trafCommandGenDnsBadSignature"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Key Not Recognized", baseTab + "Advanced", "trafCommandGenDnsBadKey"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Signature Out of Time Window", baseTab + "Advanced", "trafCommandGenDnsBadTime"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Bad TKEY Mode", baseTab + "Advanced", "trafCommandGenDnsBadMode"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Duplicate Key Name", baseTab + "Advanced", "trafCommandGenDnsBadName"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DNS Algorithm Not Supported", baseTab + "Advanced", "trafCommandGenDnsBadAlgorithm"));
            // Application PDU counters for the command generator, on the Advanced tab like the DNS
            // entries above.
            meas.add(new ScriptMeasurement(attrIndex++, "Command Application Triggered PDU Start", baseTab + "Advanced", "trafCommandGenAppPduStarted"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Application Found Existing PDU", baseTab + "Advanced", "trafCommandGenAppPduFound"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command Application Unable to Find or Start PDU", baseTab + "Advanced", "trafCommandGenAppPduNotStarted"));
            // These DSCP entries go to the same "L5-7 Client|DSCP" sub-tab as the basic
            // generator's, kept apart by the Command label and the trafCommandGen variables.
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP Best Effort", baseTab + "DSCP", "trafCommandGenDscpBestEffort"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP CS1", baseTab + "DSCP", "trafCommandGenDscpCS1"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP AF11", baseTab + "DSCP", "trafCommandGenDscpAF11"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP AF12", baseTab + "DSCP", "trafCommandGenDscpAF12"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP AF13", baseTab + "DSCP", "trafCommandGenDscpAF13"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP CS2", baseTab + "DSCP", "trafCommandGenDscpCS2"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP AF21", baseTab + "DSCP", "trafCommandGenDscpAF21"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP AF22", baseTab + "DSCP", "trafCommandGenDscpAF22"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP AF23", baseTab + "DSCP", "trafCommandGenDscpAF23"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP CS3", baseTab + "DSCP", "trafCommandGenDscpCS3"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP AF31", baseTab + "DSCP", "trafCommandGenDscpAF31"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP AF32", baseTab + "DSCP", "trafCommandGenDscpAF32"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP AF33", baseTab + "DSCP", "trafCommandGenDscpAF33"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP CS4", baseTab + "DSCP", "trafCommandGenDscpCS4"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP AF41", baseTab + "DSCP", "trafCommandGenDscpAF41"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP AF42", baseTab + "DSCP", "trafCommandGenDscpAF42"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP AF43", baseTab + "DSCP", "trafCommandGenDscpAF43"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP CS5", baseTab + "DSCP", "trafCommandGenDscpCS5"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP EF", baseTab + "DSCP", "trafCommandGenDscpEF"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP CS6", baseTab + "DSCP", "trafCommandGenDscpCS6"));
            meas.add(new ScriptMeasurement(attrIndex++, "Command DSCP CS7", baseTab + "DSCP", "trafCommandGenDscpCS7"));

            // HTTP entries need both commandGen and http. http is set by "http", "http2" and
            // "https"; the wildcard and fb_http do not set it.
            if (http)
            {
                // TTFB count, used as the pair variable for the time-to-first-byte average.
                // Minimum and maximum read their own variables.
                meas.add(new ScriptMeasurement(attrIndex++, "TTFB Count", baseTab + "Advanced HTTP", "int", "trafAdvHTTPTtfbCount", "", true, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Time to Receive First Byte", baseTab + "Advanced HTTP", "div_us", "trafAdvHTTPTotalTtfbTime", "", false, "trafAdvHTTPTtfbCount"));
                meas.add(new ScriptMeasurement(attrIndex++, "Minimum TTFB", baseTab + "Advanced HTTP", "time_us_min", "trafAdvHTTPMinTtfbTime", "", false, null));
                meas.add(new ScriptMeasurement(attrIndex++, "Maximum TTFB", baseTab + "Advanced HTTP", "time_us", "trafAdvHTTPMaxTtfbTime", "", false, null));
                // GET, POST and redirect each come as an attempts, successes and failures triple.
                meas.add(new ScriptMeasurement(attrIndex++, "GET Attempts", baseTab + "Advanced HTTP", "trafAdvHTTPGetAttempts"));
                meas.add(new ScriptMeasurement(attrIndex++, "GET Successes", baseTab + "Advanced HTTP", "trafAdvHTTPGetSuccesses"));
                meas.add(new ScriptMeasurement(attrIndex++, "GET Failures", baseTab + "Advanced HTTP", "trafAdvHTTPGetFailures"));

                meas.add(new ScriptMeasurement(attrIndex++, "POST Attempts", baseTab + "Advanced HTTP", "trafAdvHTTPPostAttempts"));
                meas.add(new ScriptMeasurement(attrIndex++, "POST Successes", baseTab + "Advanced HTTP", "trafAdvHTTPPostSuccesses"));
                meas.add(new ScriptMeasurement(attrIndex++, "POST Failures", baseTab + "Advanced HTTP", "trafAdvHTTPPostFailures"));

                meas.add(new ScriptMeasurement(attrIndex++, "HTTP Redirect Attempts", baseTab + "Advanced HTTP", "trafAdvHTTPRedirectAttempts"));
                meas.add(new ScriptMeasurement(attrIndex++, "HTTP Redirect Successes", baseTab + "Advanced HTTP", "trafAdvHTTPRedirectSuccesses"));
                meas.add(new ScriptMeasurement(attrIndex++, "HTTP Redirect Failures", baseTab + "Advanced HTTP", "trafAdvHTTPRedirectFailures"));

                // Status-code variable names contain the code, a colon and text, spaces included,
                // for example "trafAdvHTTP404:Not Found". They must match the counter names
                // character for character, so label text and variable text cannot be interchanged.
                meas.add(new ScriptMeasurement(attrIndex++, "Continue(100)", baseTab + "Advanced HTTP", "trafAdvHTTP100:Continue"));
                meas.add(new ScriptMeasurement(attrIndex++, "Switching Protocols(101)", baseTab + "Advanced HTTP", "trafAdvHTTP101:Switching Protocols"));
                meas.add(new ScriptMeasurement(attrIndex++, "Informational Errors(1XX)", baseTab + "Advanced HTTP", "trafAdvHTTP1XX:Informational Errors"));
                // The label text and the code embedded in the variable name are written separately
                // for each entry, so editing one does not change the other.
                meas.add(new ScriptMeasurement(attrIndex++, "OK(200)", baseTab + "Advanced HTTP", "trafAdvHTTP200:OK"));
                meas.add(new ScriptMeasurement(attrIndex++, "Created(202)", baseTab + "Advanced HTTP", "trafAdvHTTP201:Created"));
                meas.add(new ScriptMeasurement(attrIndex++, "No Content(204)", baseTab + "Advanced HTTP", "trafAdvHTTP204:No Content"));
                meas.add(new ScriptMeasurement(attrIndex++, "Error(2XX)", baseTab + "Advanced HTTP", "trafAdvHTTP2XX:Error"));
                meas.add(new ScriptMeasurement(attrIndex++, "Multiple Choices(300)", baseTab + "Advanced HTTP", "trafAdvHTTP300:Multiple Choices"));
                meas.add(new ScriptMeasurement(attrIndex++, "Moved Permanently(301)", baseTab + "Advanced HTTP", "trafAdvHTTP301:Moved Permanently"));
                meas.add(new ScriptMeasurement(attrIndex++, "Moved Temporarily(302)", baseTab + "Advanced HTTP", "trafAdvHTTP302:Moved temporarily"));
                meas.add(new ScriptMeasurement(attrIndex++, "See Other(303)", baseTab + "Advanced HTTP", "trafAdvHTTP303:SeeOther"));
                meas.add(new ScriptMeasurement(attrIndex++, "Not Modified(304)", baseTab + "Advanced HTTP", "trafAdvHTTP304:NotModified"));
                meas.add(new ScriptMeasurement(attrIndex++, "Use Proxy(305)", baseTab + "Advanced HTTP", "trafAdvHTTP305:UseProxy"));
                meas.add(new ScriptMeasurement(attrIndex++, "Temporary Redirect(307)", baseTab + "Advanced HTTP", "trafAdvHTTP307:Temporary Redirect"));
                meas.add(new ScriptMeasurement(attrIndex++, "Error(3XX)", baseTab + "Advanced HTTP", "trafAdvHTTP3XX:Error"));
                meas.add(new ScriptMeasurement(attrIndex++, "Bad Request(400)", baseTab + "Advanced HTTP", "trafAdvHTTP400:BadRequest"));
                meas.add(new ScriptMeasurement(attrIndex++, "Unauthorized(401)", baseTab + "Advanced HTTP", "trafAdvHTTP401:Unauthorized"));
                meas.add(new ScriptMeasurement(attrIndex++, "Payment Required(402)", baseTab + "Advanced HTTP", "trafAdvHTTP402:PaymentRequired"));
                meas.add(new ScriptMeasurement(attrIndex++, "Forbidden(403)", baseTab + "Advanced HTTP", "trafAdvHTTP403:Forbidden"));
                meas.add(new ScriptMeasurement(attrIndex++, "Not Found(404)", baseTab + "Advanced HTTP", "trafAdvHTTP404:Not Found"));
                meas.add(new ScriptMeasurement(attrIndex++, "Method Not Allowed(405)", baseTab + "Advanced HTTP", "trafAdvHTTP405:MethodNotAllowed"));
                meas.add(new ScriptMeasurement(attrIndex++, "Proxy Authentication Required(407)", baseTab + "Advanced HTTP", "trafAdvHTTP407:ProxyAuthenticationRequired"));
                meas.add(new ScriptMeasurement(attrIndex++, "Precondition Failed(412)", baseTab + "Advanced HTTP", "trafAdvHTTP412:PreconditionFailed"));
                meas.add(new ScriptMeasurement(attrIndex++, "Request Entity Too Large(413)", baseTab + "Advanced HTTP", "trafAdvHTTP413:RequestEntityTooLarge"));
                meas.add(new ScriptMeasurement(attrIndex++, "Request-URL Too Large(414)", baseTab + "Advanced HTTP", "trafAdvHTTP414:Request-URLTooLarge"));
                meas.add(new ScriptMeasurement(attrIndex++, "Other Client Errors(4XX)", baseTab + "Advanced HTTP", "trafAdvHTTP4XX:OtherClientErrors"));
                meas.add(new ScriptMeasurement(attrIndex++, "Internal Server Errors(500)", baseTab + "Advanced HTTP", "trafAdvHTTP500:InternalServerError"));
                meas.add(new ScriptMeasurement(attrIndex++, "Not Implemented(501)", baseTab + "Advanced HTTP", "trafAdvHTTP501:NotImplemented"));
                meas.add(new ScriptMeasurement(attrIndex++, "Service Unavailable(503)", baseTab + "Advanced HTTP", "trafAdvHTTP503:ServiceUnavailable"));
                meas.add(new ScriptMeasurement(attrIndex++, "Gateway Timeout(504)", baseTab + "Advanced HTTP", "trafAdvHTTP504:GatewayTimeout"));
                meas.add(new ScriptMeasurement(attrIndex++, "Version Not Supported(505)", baseTab + "Advanced HTTP", "trafAdvHTTP505:HTTPVersionNotSupported"));
                meas.add(new ScriptMeasurement(attrIndex++, "Other Server Errors(5XX)", baseTab + "Advanced HTTP", "trafAdvHTTP5XX:OtherServerErrors"));
                // Codes 600-999 share one counter, and the range is part of its variable name.
                meas.add(new ScriptMeasurement(attrIndex++, "Invalid Status Code(600-999)", baseTab + "Advanced HTTP", "trafAdvHTTPInvalidStatusCode(600-999)"));
                meas.add(new ScriptMeasurement(attrIndex++, "Incomplete Transaction", baseTab + "Advanced HTTP", "trafAdvHTTPIncompleteTransaction"));
                // File size and file byte totals close the Advanced HTTP sub-tab.
                meas.add(new ScriptMeasurement(attrIndex++, "HTTP File Size", baseTab + "Advanced HTTP", "trafAdvHTTPFileSize"));
                meas.add(new ScriptMeasurement(attrIndex++, "HTTP File Total Bytes Sent", baseTab + "Advanced HTTP", "trafAdvHTTPFileTotalBytesSent"));
                meas.add(new ScriptMeasurement(attrIndex++, "HTTP File Total Bytes Received", baseTab + "Advanced HTTP", "trafAdvHTTPFileTotalBytesRcvd"));
                meas.add(new ScriptMeasurement(attrIndex++, "HTTP File Total Bytes", baseTab + "Advanced HTTP", "trafAdvHTTPFileTotalBytes"));
            }

            // SSL entries also sit inside the commandGen block. Sources: https, ftps,
            // ftps_implicit, or fb_https together with any L4 flag. {"tcp", "fb_https"}: tcp gives
            // l4Required and fb_https gives fbAppHttps plus a licensed commandGen, so SSL appears.
            // {"fb_https"} alone has no L4 flag and gets none.
            if (https || ftps || ftpsImplicit || ((l4CommandRequired || l4Required) && fbAppHttps))
            {
                // Each handshake message type has a Sent and a Received counter on the SSL
                // sub-tab.
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Client Hellos Sent", baseTab + "SSL", "trafSslClientHelloSent"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Client Hellos Received", baseTab + "SSL", "trafSslClientHelloRcvd"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Server Hellos Sent", baseTab + "SSL", "trafSslServerHelloSent"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Server Hellos Received", baseTab + "SSL", "trafSslServerHelloRcvd"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Certificates Sent", baseTab + "SSL", "trafSslCertificateSent"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Certificates Received", baseTab + "SSL", "trafSslCertificateRcvd"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Server Key Exchanges Sent", baseTab + "SSL", "trafSslServerKeyExchangeSent"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Server Key Exchanges Received", baseTab + "SSL", "trafSslServerKeyExchangeRcvd"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Server Hello Dones Sent", baseTab + "SSL", "trafSslServerHelloDoneSent"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Server Hello Dones Received", baseTab + "SSL", "trafSslServerHelloDoneRcvd"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Client Key Exchanges Sent", baseTab + "SSL", "trafSslClientKeyExchangeSent"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Client Key Exchanges Received", baseTab + "SSL", "trafSslClientKeyExchangeRcvd"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Finisheds Sent", baseTab + "SSL", "trafSslFinishedSent"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Finisheds Received", baseTab + "SSL", "trafSslFinishedRcvd"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Change Cipher Specs Sent", baseTab + "SSL", "trafSslChangeCipherSpecSent"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Change Cipher Specs Received", baseTab + "SSL", "trafSslChangeCipherSpecRcvd"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Alerts Sent", baseTab + "SSL", "trafSslAlertSent"));
                meas.add(new ScriptMeasurement(attrIndex++, "SSL Alerts Received", baseTab + "SSL", "trafSslAlertRcvd"));
            }
        }

        // ULP group. Its tab names do not start with baseTab, and its variable prefixes are not
        // "traf". Numbering carries on from whichever L5-7 group came last, or from the recomputed
        // value.
        if (ulp)
        {
            // Every SUPL variable below is pfx plus a suffix, so changing pfx renames all of them
            // together.
            final String pfx = "UlpCln";
            final String sub = "ULP Client";
            // Session message counters come first, then DNS counters, UT timeouts and the end
            // status codes.
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL Starts Sent", sub, pfx + "SuplStartSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL Responses Received", sub, pfx + "SuplResponseReceived"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL Ends Sent", sub, pfx + "SuplEndSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL Ends Received", sub, pfx + "SuplEndReceived"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Success", sub, pfx + "SuplEndSuccess"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Failure", sub, pfx + "SuplEndFailure"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL POS Inits Sent", sub, pfx + "SuplPosInitSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL POS Received", sub, pfx + "SuplPosReceived"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL POS Sent", sub, pfx + "SuplPosSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "DNS Queries Sent", sub, pfx + "DnsQuerySent"));
            meas.add(new ScriptMeasurement(attrIndex++, "DNS Responses Received", sub, pfx + "DnsResponseReceived"));
            meas.add(new ScriptMeasurement(attrIndex++, "DNS Timeouts", sub, pfx + "DnsTimeout"));
            meas.add(new ScriptMeasurement(attrIndex++, "DNS Retries Exceeded", sub, pfx + "DnsRetriesExceeded"));
            // The three UT timeout counters share one naming pattern: pfx, then the timer name,
            // then Timeout.
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL UT1 Timeouts", sub, pfx + "Ut1Timeout"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL UT2 Timeouts", sub, pfx + "Ut2Timeout"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL UT3 Timeouts", sub, pfx + "Ut3Timeout"));
            // Each end status code has its own counter with the Sesc stem. The text after the dash
            // in each label gives the code name.
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - unspecified", sub, pfx + "SescUnspecified"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - systemFailure", sub, pfx + "SescSystemFailure"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - unexpectedMessage", sub, pfx + "SescUnexpectedMsg"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - protocolError", sub, pfx + "SescProtoErr"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - dataMissing", sub, pfx + "SescDataMiss"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - unexpectedDataValue", sub, pfx + "SescUnexpectedDataValue"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - posMethodFailure", sub, pfx + "SescPosMethodFailure"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - posMethodMismatch", sub, pfx + "SescPosMethodMismatch"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - posProtocolMismatch", sub, pfx + "SescPosProtoMismatch"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - targetSETnotReachable", sub, pfx + "SescTargetSetNotReachable"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - versionNotSupported", sub, pfx + "SescVersionNotSuppd"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - resourceShortage", sub, pfx + "SescResourceShortage"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - invalidSessionid", sub, pfx + "SescInvalidSessionid"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - nonProxyModeNotSupported", sub, pfx + "SescNonProxyModeNotSuppd"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - proxyModeNotSupported", sub, pfx + "SescProxyModeNotSuppd"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - positioningNotPermitted", sub, pfx + "SescPositioningNotPermitted"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - authNetFailure", sub, pfx + "SescAuthNetFailure"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - authSuplInitFailure", sub, pfx + "SescAuthSuplInitFailure"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - incompatibleProtectionLevel", sub, pfx + "SescIncompProtectionLevel"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - serviceNotSupported", sub, pfx + "SescSvcNotSuppd"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - insufficientInterval", sub, pfx + "SescInsufficientInterval"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - noSUPLCoverage", sub, pfx + "SescNoSuplCoverage"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - consentDeniedByUser", sub, pfx + "SescConsentDeniedByUser"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - consentGrantByUser", sub, pfx + "SescConsentGrantByUser"));
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL End Status Code - sessionStopped", sub, pfx + "SescSessionStopped"));
            // The last SUPL entry; the LPP entries that follow use a different tab and prefix.
            meas.add(new ScriptMeasurement(attrIndex++, "SUPL Init Received", sub, pfx + "SuplInitReceived"));

            //
            // LTE Positioning Protocol (LPP)
            //
            final String pfpLpp = "lppCln";
            // LPP entries use the "LPP Client" tab, and their variables are lppCln plus a suffix.
            final String subLpp = "LPP Client";
            meas.add(new ScriptMeasurement(attrIndex++, "Request Capabilities Received", subLpp, pfpLpp + "RequestCapRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Provide Capabilities Sent", subLpp, pfpLpp + "ProvideCapSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Unsolicited Provide Capabilities Sent", subLpp, pfpLpp + "UnsolProvideCapSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Request ADs Sent", subLpp, pfpLpp + "RequestADSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Provide ADs Received", subLpp, pfpLpp + "ProvideADRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Unsolicited Provide AD Received", subLpp, pfpLpp + "UnsolProvideADRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Request Location Information Received", subLpp, pfpLpp + "RequestLocInfoRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Provide Location Information Sent", subLpp, pfpLpp + "ProvideLocInfoSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Unsolicited Provide Location Information Sent", subLpp, pfpLpp + "UnsolProvideLocInfoSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Provide Capabilities Retransmissions Sent", subLpp, pfpLpp + "ProvideCapRetranSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Request AD Retransmissions Sent", subLpp, pfpLpp + "RequestADRetranSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Provide Location Information Retransmissions Sent", subLpp, pfpLpp + "ProvideLocInfoRetranSent"));
            // SS message counters come in Sent and Received pairs, followed by retransmission and
            // failure counters.
            meas.add(new ScriptMeasurement(attrIndex++, "SS Register Message Sent", subLpp, pfpLpp + "SsRegMsgSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Register Message Received", subLpp, pfpLpp + "SsRegMsgRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Facility Message Sent", subLpp, pfpLpp + "SsFacMsgSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Facility Message Received", subLpp, pfpLpp + "SsFacMsgRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Release Complete Message Sent", subLpp, pfpLpp + "SsRlsCmpltMsgSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Release Complete Message Received", subLpp, pfpLpp + "SsRlsCmpltMsgRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Message Retransmission Sent", subLpp, pfpLpp + "SsMsgRetranSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Message Sent Failures", subLpp, pfpLpp + "SsMsgSentFail"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Operation LCS-MOLR Sent", subLpp, pfpLpp + "SsOpLcsMolrSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Operation LCS-MOLR Received", subLpp, pfpLpp + "SsOpLcsMolrRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Operation Encode Failures", subLpp, pfpLpp + "SsOpEncodeFail"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Operation Encode Successes", subLpp, pfpLpp + "SsOpEncodeSuccess"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Operation Decode Failures", subLpp, pfpLpp + "SsOpDecodeFail"));
            meas.add(new ScriptMeasurement(attrIndex++, "SS Operation Decode Successes", subLpp, pfpLpp + "SsOpDecodeSuccess"));
            // TCAP counters, again in Sent and Received pairs for each response type, then encode
            // and decode results.
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Invoke Request Sent", subLpp, pfpLpp + "TcapInvokeReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Invoke Request Received", subLpp, pfpLpp + "TcapInvokeReqRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Result-Last Response Sent", subLpp, pfpLpp + "TcapRsltLastRspSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Result-Last Response Received", subLpp, pfpLpp + "TcapRsltLastRspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Result-None-Last Response Sent", subLpp, pfpLpp + "TcapRsltNoneLastRspSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Result-None-Last Response Received", subLpp, pfpLpp + "TcapRsltNoneLastRspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Error Response Sent", subLpp, pfpLpp + "TcapErrRspSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Error Response Received", subLpp, pfpLpp + "TcapErrRspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Reject Response Sent", subLpp, pfpLpp + "TcapRejRspSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Reject Response Received", subLpp, pfpLpp + "TcapRejRspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Encode Failures", subLpp, pfpLpp + "TcapEncodeFail"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Encode Successes", subLpp, pfpLpp + "TcapEncodeSuccess"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Decode Failures", subLpp, pfpLpp + "TcapDecodeFail"));
            meas.add(new ScriptMeasurement(attrIndex++, "TCAP Decode Successes", subLpp, pfpLpp + "TcapDecodeSuccess"));
            meas.add(new ScriptMeasurement(attrIndex++, "Error Retransmissions Sent", subLpp, pfpLpp + "ErrorRetranSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Abort Retransmissions Sent", subLpp, pfpLpp + "AbortRetranSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Acks Sent", subLpp, pfpLpp + "AckSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Acks Received", subLpp, pfpLpp + "AckRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Errors Sent", subLpp, pfpLpp + "ErrorSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Errors Received", subLpp, pfpLpp + "ErrorRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Aborts Sent", subLpp, pfpLpp + "AbortSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Aborts Received", subLpp, pfpLpp + "AbortRcvd"));

            //
            // LTE Positioning Protocol A (LPPa)
            //
            final String pfpLppa = "lppaCln";
            // LPPa entries have a tab of their own, separate from the LPP one.
            final String subLppa = "LPPa Client Session";
            meas.add(new ScriptMeasurement(attrIndex++, "Ecid Measurement Initiation Req Rcvd", subLppa, pfpLppa + "EcidMeasureInitReqRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Ecid Measurement Initiation Resp Sent", subLppa, pfpLppa + "EcidMeasureInitRespSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Ecid Measurement Initiation Fail Sent", subLppa, pfpLppa + "EcidMeasureInitFailSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Ecid Measurement Fail Indication Sent", subLppa, pfpLppa + "EcidMeasureFailIndSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Ecid Measurement Report Sent", subLppa, pfpLppa + "EcidMeasureReportSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "Ecid Measurement Termination Command Rcvd", subLppa, pfpLppa + "EcidMeasureTermCommRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "OTDOA Information Request Rcvd", subLppa, pfpLppa + "OtdoaInfoReqRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "OTDOA Information Response Sent", subLppa, pfpLppa + "OtdoaInfoRespSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "OTDOA Information Failure Sent", subLppa, pfpLppa + "OtdoaInfoFailSent"));

            //
            // LTE Positioning Protocol Extensions (LPPe)
            //
            final String pfpLppe = "lppeCln";
            // LPPe entries reuse the "LPP Client" tab text, so they appear on the LPP tab, kept
            // apart by their "LPPe" labels and lppeCln variables.
            final String subLppe = "LPP Client";
            meas.add(new ScriptMeasurement(attrIndex++, "LPPe Request Capabilities Received", subLppe, pfpLppe + "RequestCapRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "LPPe Provide Capabilities Sent", subLppe, pfpLppe + "ProvideCapSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "LPPe Request AD Sent", subLppe, pfpLppe + "RequestADSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "LPPe Provide AD Received", subLppe, pfpLppe + "ProvideADRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "LPPe Request Location Information Received", subLppe, pfpLppe + "RequestLocInfoRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "LPPe Provide Location Information Sent", subLppe, pfpLppe + "ProvideLocInfoSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "LPPe Client Encoding Error", subLppe, pfpLppe + "EncodingError"));
            meas.add(new ScriptMeasurement(attrIndex++, "LPPe Client Decoding Error", subLppe, pfpLppe + "DecodingError"));
        }

        // Only twamp_lite sets this flag. With basicData also licensed, the TWAMP entries follow
        // the Basic group on the same tab.
        if (twamp)
        {
            // The TWAMP helper reads its start index from the collection size and does not
            // advance attrIndex, so attrIndex is reset from the size after it.
            addTwampMeasurements(meas);
            attrIndex = meas.size() + 1;
        }

        // Voice entries use the "traf" prefix, so the extra median, deviation and percentile
        // latency entries are included. The tab is baseTab + "Voice".
        if (rtpVoice)
        {
            AddRtpVoiceMeasurements(meas, "traf", baseTab + "Voice");
            // Same reason as after TWAMP: the RTP helper numbers from meas.size() and returns
            // nothing. Without this, the web auth entries would reuse indices the helper already
            // took.
            attrIndex = meas.size() + 1;
        }

        if (rtpVideo)
        {
            // Video is appended after voice, each numbering from the size at its own start.
            AddRtpVideoMeasurements(meas, "traf", baseTab + "Video");
            attrIndex = meas.size() + 1;
        }

        // Web Auth, OAuth and OpenId Connect use top-level tab names without baseTab. Each has the
        // same seven entries: attempts, successes, failures, count, and average, minimum and
        // maximum time.
        if (webauth)
        {
            meas.add(new ScriptMeasurement(attrIndex++, "Web Auth Attempts", "Web Auth", "WebAuthAttempts"));
            meas.add(new ScriptMeasurement(attrIndex++, "Web Auth Successes", "Web Auth", "WebAuthSuccess"));
            meas.add(new ScriptMeasurement(attrIndex++, "Web Auth Failures", "Web Auth", "WebAuthFailure"));
            meas.add(new ScriptMeasurement(attrIndex++, "Web Auth Count", "Web Auth", "WebAuthTransCount"));
            // The average time is paired with the transaction count variable three entries up.
            meas.add(new ScriptMeasurement(attrIndex++, "Web Auth Average Transaction Time", "Web Auth", "div_us", "WebAuthTotalTransTime", "", false, "WebAuthTransCount"));
            meas.add(new ScriptMeasurement(attrIndex++, "Web Auth Minimum Transaction Time", "Web Auth", "time_us_min", "WebAuthMinTransTime", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Web Auth Maximum Transaction Time", "Web Auth", "time_us", "WebAuthMaxTransTime", "", false, null));
        }

        if (oauth)
        {
            // OAuth labels such as "Transaction Count" also appear under OIDC; the tab and
            // variable names keep them apart.
            meas.add(new ScriptMeasurement(attrIndex++, "Auth Attempts", "OAuth", "OAuthAttempts"));
            meas.add(new ScriptMeasurement(attrIndex++, "Auth Successes", "OAuth", "OAuthSuccess"));
            meas.add(new ScriptMeasurement(attrIndex++, "Auth Failures", "OAuth", "OAuthFailure"));
            meas.add(new ScriptMeasurement(attrIndex++, "Transaction Count", "OAuth", "OAuthTransCount"));
            // The average time is paired with OAuthTransCount.
            meas.add(new ScriptMeasurement(attrIndex++, "Average Transaction Time", "OAuth", "div_us", "OAuthTotalTransTime", "", false, "OAuthTransCount"));
            meas.add(new ScriptMeasurement(attrIndex++, "Minimum Transaction Time", "OAuth", "time_us_min", "OAuthMinTransTime", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Maximum Transaction Time", "OAuth", "time_us", "OAuthMaxTransTime", "", false, null));
        }

        if (oidc)
        {
            // OIDC entries mirror the OAuth ones, with Oidc-prefixed variables on the "OpenId
            // Connect" tab.
            meas.add(new ScriptMeasurement(attrIndex++, "OIDC Auth Attempts", "OpenId Connect", "OidcAuthAttempts"));
            meas.add(new ScriptMeasurement(attrIndex++, "OIDC Auth Successes", "OpenId Connect", "OidcAuthSuccess"));
            meas.add(new ScriptMeasurement(attrIndex++, "OIDC Auth Failures", "OpenId Connect", "OidcAuthFailure"));
            meas.add(new ScriptMeasurement(attrIndex++, "Transaction Count", "OpenId Connect", "OidcAuthTransCount"));
            meas.add(new ScriptMeasurement(attrIndex++, "Average Transaction Time", "OpenId Connect", "div_us", "OidcAuthTotalTransTime", "", false, "OidcAuthTransCount"));
            meas.add(new ScriptMeasurement(attrIndex++, "Minimum Transaction Time", "OpenId Connect", "time_us_min", "OidcAuthMinTransTime", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Maximum Transaction Time", "OpenId Connect", "time_us", "OidcAuthMaxTransTime", "", false, null));
        }

        // The ABR tab literal is the same text as baseTab + "ABR". Fireball ABR shares this group,
        // because fb_abr also sets abr.
        if (abr)
        {
            meas.add(new ScriptMeasurement(attrIndex++, "DNS Request", "L5-7 Client|ABR", "trafAbrDnsReq"));
            meas.add(new ScriptMeasurement(attrIndex++, "DNS Response", "L5-7 Client|ABR", "trafAbrDnsRes"));
            meas.add(new ScriptMeasurement(attrIndex++, "DNS Timeout", "L5-7 Client|ABR", "trafAbrDnsTmo"));
            meas.add(new ScriptMeasurement(attrIndex++, "DNS Retries Exceeded", "L5-7 Client|ABR", "trafAbrDnsRetriesExceeded"));
            meas.add(new ScriptMeasurement(attrIndex++, "HTTP GET Requests Sent", "L5-7 Client|ABR", "trafAbrHttpReqSent"));
            meas.add(new ScriptMeasurement(attrIndex++, "HTTP Responses Rcvd", "L5-7 Client|ABR", "trafAbrHttpRspRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Start Count", "L5-7 Client|ABR", "trafAbrStartCnt"));
            // Start time average is paired with the start count entry above.
            meas.add(new ScriptMeasurement(attrIndex++, "Average Start Time", "L5-7 Client|ABR", "div_us", "trafAbrStartTime", "", false, "trafAbrStartCnt"));
            meas.add(new ScriptMeasurement(attrIndex++, "Minimum Start Time", "L5-7 Client|ABR", "time_us_min", "trafAbrMinStartTime", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Maximum Start Time", "L5-7 Client|ABR", "time_us", "trafAbrMaxStartTime", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Total Segments Rcvd", "L5-7 Client|ABR", "trafAbrTotSegRcvd"));
            // Average resolution is an avg_float with scale 1.0 over total segments received. The
            // score and rebuffer averages below use 0.001, each with its own count variable. Their
            // minimum and maximum pass "1000", where resolution and bitrate pass "1".
            meas.add(new ScriptMeasurement(attrIndex++, "Average Video Resolution (pixels)", "L5-7 Client|ABR", "avg_float", "trafAbrVideoResolution", false, 1.0, "trafAbrTotSegRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Min Video Resolution (pixels)", "L5-7 Client|ABR", "min_float", "trafAbrMinVideoResolution", "", false, "1"));
            meas.add(new ScriptMeasurement(attrIndex++, "Max Video Resolution (pixels)", "L5-7 Client|ABR", "max_float", "trafAbrMaxVideoResolution", "", false, "1"));
            meas.add(new ScriptMeasurement(attrIndex++, "Low Quality Segments Rcvd", "L5-7 Client|ABR", "trafAbrLowSegRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Med Quality Segments Rcvd", "L5-7 Client|ABR", "trafAbrMedSegRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "High Quality Segments Rcvd", "L5-7 Client|ABR", "trafAbrHighSegRcvd"));
            meas.add(new ScriptMeasurement(attrIndex++, "Switch to Upper Quality Count", "L5-7 Client|ABR", "trafAbrSwitchUpCnt"));
            meas.add(new ScriptMeasurement(attrIndex++, "Switch to Lower Quality Count", "L5-7 Client|ABR", "trafAbrSwitchDownCnt"));
            meas.add(new ScriptMeasurement(attrIndex++, "Uninterrupted Video Playback", "L5-7 Client|ABR", "trafAbrUninterupptedVideoPlay"));
            meas.add(new ScriptMeasurement(attrIndex++, "Number of Buffer Interruptions", "L5-7 Client|ABR", "trafAbrBufferInterruption"));
            meas.add(new ScriptMeasurement(attrIndex++, "Late Segments", "L5-7 Client|ABR", "trafAbrLateSegCnt"));
            meas.add(new ScriptMeasurement(attrIndex++, "Average Late Segment Time", "L5-7 Client|ABR", "div_us", "trafAbrSegLateTime", "", false, "trafAbrLateSegCnt"));
            meas.add(new ScriptMeasurement(attrIndex++, "Minimum Late Segment Time", "L5-7 Client|ABR", "time_us_min", "trafAbrSegMinLateTime", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Maximum Late Segment Time", "L5-7 Client|ABR", "time_us", "trafAbrSegMaxLateTime", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "Transmission Score Count", "L5-7 Client|ABR", "trafAbrTransScoreCnt"));
            // Transmission score average, paired with the transmission score count just above.
            meas.add(new ScriptMeasurement(attrIndex++, "Average Transmission Score", "L5-7 Client|ABR", "avg_float", "trafAbrTransScore", false, 0.001, "trafAbrTransScoreCnt"));
            meas.add(new ScriptMeasurement(attrIndex++, "Min Transmission Score", "L5-7 Client|ABR", "min_float", "trafAbrMinTransScore", "", false, "1000"));
            meas.add(new ScriptMeasurement(attrIndex++, "Max Transmission Score", "L5-7 Client|ABR", "max_float", "trafAbrMaxTransScore", "", false, "1000"));
            meas.add(new ScriptMeasurement(attrIndex++, "Overall Score Count", "L5-7 Client|ABR", "trafAbrScoreCnt"));
            meas.add(new ScriptMeasurement(attrIndex++, "Average Overall Score", "L5-7 Client|ABR", "avg_float", "trafAbrScore", false, 0.001, "trafAbrScoreCnt"));
            meas.add(new ScriptMeasurement(attrIndex++, "Min Overall Score", "L5-7 Client|ABR", "min_float", "trafAbrMinScore", "", false, "1000"));
            meas.add(new ScriptMeasurement(attrIndex++, "Max Overall Score", "L5-7 Client|ABR", "max_float", "trafAbrMaxScore", "", false, "1000"));
            meas.add(new ScriptMeasurement(attrIndex++, "Abr Failure Count", "L5-7 Client|ABR", "trafAbrFailureCnt"));
            // Each remaining quality metric follows the same pattern: count, average, minimum,
            // maximum.
            meas.add(new ScriptMeasurement(attrIndex++, "Overall Rebuffer Ratio Count", "L5-7 Client|ABR", "trafAbrReBufferRatioCnt"));
            meas.add(new ScriptMeasurement(attrIndex++, "Average Rebuffer Ratio", "L5-7 Client|ABR", "avg_float", "trafAbrReBufferRatio", false, 0.001, "trafAbrReBufferRatioCnt"));
            meas.add(new ScriptMeasurement(attrIndex++, "Min Rebuffer Ratio", "L5-7 Client|ABR", "min_float", "trafAbrMinReBufferRatio", "", false, "1000"));
            meas.add(new ScriptMeasurement(attrIndex++, "Max Rebuffer Ratio", "L5-7 Client|ABR", "max_float", "trafAbrMaxReBufferRatio", "", false, "1000"));
            meas.add(new ScriptMeasurement(attrIndex++, "Overall Media Bitrate Count", "L5-7 Client|ABR", "trafAbrMediaBitrateCnt"));
            meas.add(new ScriptMeasurement(attrIndex++, "Average Media Bitrate (b/s)", "L5-7 Client|ABR", "avg_float", "trafAbrMediaBitrate", false, 1.0, "trafAbrMediaBitrateCnt"));
            meas.add(new ScriptMeasurement(attrIndex++, "Min Media Bitrate (b/s)", "L5-7 Client|ABR", "min_float", "trafAbrMinMediaBitrate", "", false, "1"));
            meas.add(new ScriptMeasurement(attrIndex++, "Max Media Bitrate (b/s)", "L5-7 Client|ABR", "max_float", "trafAbrMaxMediaBitrate", "", false, "1"));
        }

        // Only tracert sets this flag, and tracert also enables the Basic group.
        if (trace)
        {
            // Hop count is the pair variable for the average RTD entry below.
            meas.add(new ScriptMeasurement(attrIndex++, "Trace Route Success Counts", "L5-7 Client|TraceRoute", "trafTraceRouteSuccesses"));
            meas.add(new ScriptMeasurement(attrIndex++, "Trace Route Hops", "L5-7 Client|TraceRoute", "trafTraceRouteHops"));
            // The last entry in the method, so attrIndex is not advanced. An entry added after it
            // must use attrIndex++ here, or it would reuse this index.
            meas.add(new ScriptMeasurement(attrIndex, "Trace Route Average RTD", "L5-7 Client|TraceRoute", "div_us", "trafTraceRouteRtt", "", false, "trafTraceRouteHops"));
        }
    }


    /**
     * Scans the data-mode list for explicit "rtpvoice" and "rtpvideo" pairs and appends the RTP
     * groups with the "M1" prefix on the "M1 Voice" and "M1 Video" tabs. Unlike
     * addAllMeasurements, it reads no licence and ignores empty protocols. Because the prefix is
     * not "traf", the extra latency statistics are left out.
     */
    public static final void AddM1RtpMeasurements(Collection<ScriptMeasurement> meas, P_DMF dmf)
    {
        boolean voice = false;
        boolean video = false;
        // A null dmf or a null list appends nothing. The helpers are called after the loop, so
        // duplicate pairs still add each group only once.
        if (dmf != null && dmf.list != null)
        {
            for (P_DMF.Pair p : dmf.list)
            {
                // The protocol is the argument of equals, so a null protocol simply fails both
                // comparisons.
                if ("rtpvoice".equals(p.protocol))
                {
                    voice = true;
                }
                else if ("rtpvideo".equals(p.protocol))
                {
                    video = true;
                }
            }
            // Voice is appended before video, each numbering from the size at its own start.
            if (voice)
            {
                AddRtpVoiceMeasurements(meas, "M1", "M1 Voice");
            }
            if (video)
            {
                AddRtpVideoMeasurements(meas, "M1", "M1 Video");
            }
        }
    }

    /**
     * Utility method used for an RTP session
     * @param meas the measurements
     * @param varPrefix the prefix to use for the variables
     * @param tab the measurement section to use
     */
    public static void AddRtpVoiceMeasurements(Collection<ScriptMeasurement> meas, String varPrefix, String tab)
    {
        // Colour rule reused for both MOS failure counters. Before each use only name and varName
        // are changed; tab, CAUTION level, GT operator and expected value "0" stay as set here.
        // The same object is passed both times, so the second entry is built after those two
        // fields are overwritten.
        ScriptMeasurement.Attr greenWhenZero = new ScriptMeasurement.Attr();
        greenWhenZero.tab = tab;
        greenWhenZero.level = ScriptMeasurement.ColorLevel.CAUTION;
        greenWhenZero.operator = ScriptMeasurement.Op.GT;
        greenWhenZero.expectedValue = "0";
        // Numbering starts right after whatever meas already holds: with 120 entries, RTP Packets
        // Sent becomes 121.
        int attrIndex = meas.size() + 1;

        // L5-7 TX
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Sent", tab, varPrefix + "RtpVoiceTxPackets"));
        // Packet rates pass null as the factor, while the byte-based bit rates pass "8000", as the
        // Ethernet totals do.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Sent/Sec", tab, "rate", varPrefix + "RtpVoiceTxPackets", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Sent Packets Discarded", tab, varPrefix + "RtpVoiceTxPacketsDiscarded"));

        // L5-7 RX
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Received", tab, varPrefix + "RtpVoiceRxPackets"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Received/Sec", tab, "rate", varPrefix + "RtpVoiceRxPackets", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Received Packets Discarded", tab, varPrefix + "RtpVoiceRxPacketsDiscarded"));
        // Out-of-order packets close the receive counters, before the byte totals.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Received Out Of Order", tab, varPrefix + "RtpVoiceRxPacketsOutOfOrder"));

        // L5-7 Bytes
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Bytes Sent", tab, varPrefix + "RtpVoiceBytesSent"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Bits Sent/Sec", tab, "rate", varPrefix + "RtpVoiceBytesSent", "", false, "8000"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Bytes Received", tab, varPrefix + "RtpVoiceBytesRcvd"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Bits Received/Sec", tab, "rate", varPrefix + "RtpVoiceBytesRcvd", "", false, "8000"));

        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Late Arrival", tab, varPrefix + "RtpVoiceRxPacketsLateArrival"));

        // Loss
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Lost", tab, varPrefix + "RtpVoiceRxPacketsLost"));
        // The handover-loss counter is separate, and the loss percentage does not read it.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Lost Due to Inter-Tech Handover", tab, varPrefix + "RtpVoiceRxPacketsLostHandover"));

        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Expected", tab, varPrefix + "RtpVoiceRxPacketsExpected"));
        // Expected was just added at index E, and attrIndex is now E + 1, so totalIndex is E.
        // valueIndex = E - 2 is RTP Packets Lost, skipping the handover counter at E - 1. Example:
        // E = 140 gives lost at 138 over expected at 140.
        int totalIndex = attrIndex-1;
        int valueIndex = attrIndex-3;
        // Built from the two indices above. Moving the Lost, Handover or Expected entries changes
        // which entries it reads.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packet Loss %", tab, "pct_ratio", varPrefix + "RtpVoicePacketLossPct", valueIndex, totalIndex));
        // Loss time comes right after the loss percentage here; the video method places it after
        // the latency entries.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packet Loss Time", tab, "time_us", varPrefix + "RtpVoicePacketLossTime", "", false, null));

        // Gaps
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Short Gap Count", tab, varPrefix + "RtpVoiceRxShortGaps"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Middle Gap Count", tab, varPrefix + "RtpVoiceRxMiddleGaps"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Long Gap Count", tab, varPrefix + "RtpVoiceRxLongGaps"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Total Gap Count", tab, varPrefix + "RtpVoiceRxTotalGaps"));
        // The average gap is paired with the total gap count above, not with the short, middle or
        // long counts.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Average Gap Time", tab, "div_us", varPrefix + "RtpVoiceRxGap", "", false, varPrefix + "RtpVoiceRxTotalGaps"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Minimum Packet Gap", tab, "time_us_min", varPrefix + "RtpVoiceRxMinGap", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Maximum Packet Gap", tab, "time_us", varPrefix + "RtpVoiceRxMaxGap", "", false, null));

        // Jitter
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Total Jitter Events", tab, "int", varPrefix + "RtpVoiceJitterCount", "", true, null));
        // Average jitter is paired with the jitter event count just above.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Average Jitter", tab, "div_us", varPrefix + "RtpVoiceJitterTime", "", false, varPrefix + "RtpVoiceJitterCount"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Minimum Jitter", tab, "time_us_min", varPrefix + "RtpVoiceMinJitter", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Maximum Jitter", tab, "time_us", varPrefix + "RtpVoiceMaxJitter", "", false, null));

        // Latency
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Total Latency Events", tab, "int", varPrefix + "RtpVoiceLatencyCount", "", true, null));
        // Average latency is paired with the latency event count just above.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Average Latency", tab, "div_us", varPrefix + "RtpVoiceLatency", "", false, varPrefix + "RtpVoiceLatencyCount"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Minimum Latency", tab, "time_us_min", varPrefix + "RtpVoiceMinLatency", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Maximum Latency", tab, "time_us", varPrefix + "RtpVoiceMaxLatency", "", false, null));
        // With "M1" these five entries are skipped, so every later entry in this method gets an
        // index five lower than with "traf".
        if ("traf".equals(varPrefix))
        {
            // Latency statistics, only for the traffic prefix
            meas.add(new ScriptMeasurement(attrIndex++, "RTP Median Latency", tab, "time_us", varPrefix + "RtpVoiceMedianLatency", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "RTP Standard Deviation Latency", tab, "time_us", varPrefix + "RtpVoiceStdDevLatency", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "RTP 90th Percentile Latency", tab, "time_us", varPrefix + "RtpVoice90thLatency", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "RTP 98th Percentile Latency", tab, "time_us", varPrefix + "RtpVoice98thLatency", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "RTP 99 Confidence Latency", tab, "time_us", varPrefix + "RtpVoice99ConfLatency", "", false, null));
        }

        // RTCP Transmit, Receive, Bytes
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Packets Sent", tab, varPrefix + "RtpVoiceRtcpTxPkts"));
        // RTCP traffic counters come in Sent and Received pairs for packets and for bytes.
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Packets Received", tab, varPrefix + "RtpVoiceRtcpRxPkts"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Bytes Sent", tab, varPrefix + "RtpVoiceRtcpTxBytes"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Bytes Received", tab, varPrefix + "RtpVoiceRtcpRxBytes"));

        // RTCP Sender/Receiver Reports
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP SR Packets Sent", tab, varPrefix + "RtpVoiceRtcpSrTxPkts"));
        // Sender-report and receiver-report counters, each split into sent and received.
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP SR Packets Received", tab, varPrefix + "RtpVoiceRtcpSrRxPkts"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RR Packets Sent", tab, varPrefix + "RtpVoiceRtcpRrTxPkts"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RR Packets Received", tab, varPrefix + "RtpVoiceRtcpRrRxPkts"));

        // RTCP Extended Reports Transmit, Receive
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP XR Packets Sent", tab, varPrefix + "RtpVoiceRtcpXrTxPkts"));
        // Extended-report counters follow the same Sent and Received pattern.
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP XR Packets Received", tab, varPrefix + "RtpVoiceRtcpXrRxPkts"));

        // RTCP Received Packets But Discarded
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Received Packets Discarded", tab, varPrefix + "RtpVoiceRtcpPktsDiscarded"));

        // RTCP RTP Packets, Octets, Lost Transmit, Received
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTP Packets Sent", tab, varPrefix + "RtpVoiceRtcpRtpTxPkts"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTP Bytes Sent", tab, varPrefix + "RtpVoiceRtcpRtpTxBytes"));
        // Received RTP packets lost as reported over RTCP; it is separate from the RTP Packets
        // Lost counter used by the loss percentage.
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Received RTP Packets Lost", tab, varPrefix + "RtpVoiceRtcpRtpRxPktsLost"));

        // RTCP RTP Delay (RTD)
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTD Count", tab, "int", varPrefix + "RtpVoiceRtcpRtdCnt", "", true, null));
        // RTCP average RTD is paired with the RTCP RTD count just above.
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Average RTD", tab, "div_us", varPrefix + "RtpVoiceRtcpRtd", "", false, varPrefix + "RtpVoiceRtcpRtdCnt"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Minimum RTD", tab, "time_us_min", varPrefix + "RtpVoiceRtcpRtdMin", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Maximum RTD", tab, "time_us", varPrefix + "RtpVoiceRtcpRtdMax", "", false, null));

        // RTCP RTP Jitter
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTP Total Jitter Events", tab, "int", varPrefix + "RtpVoiceRtcpJitterCnt", "", true, null));
        // RTCP average jitter is paired with the RTCP jitter count just above.
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTP Average Jitter", tab, "div_us", varPrefix + "RtpVoiceRtcpJitter", "", false, varPrefix + "RtpVoiceRtcpJitterCnt"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTP Minimum Jitter", tab, "time_us_min", varPrefix + "RtpVoiceRtcpJitterMin", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTP Maximum Jitter", tab, "time_us", varPrefix + "RtpVoiceRtcpJitterMax", "", false, null));

        // RTP MOS-LQOn
        meas.add(new ScriptMeasurement(attrIndex++, "RTP MOS-LQOn Meas Count", tab, "int", varPrefix + "RtpVoiceMosLqonCnt", "", false, null));
        // The MOS-LQOn average uses scale 0.001 and is paired with the Meas Count variable, not
        // with the Successes counter.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP MOS-LQOn Average", tab, "avg_float", varPrefix + "RtpVoiceMosLqonValue", false, 0.001, varPrefix + "RtpVoiceMosLqonCnt"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP MOS-LQOn Minimum", tab, "min_float", varPrefix + "RtpVoiceMosLqonMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP MOS-LQOn Maximum", tab, "max_float", varPrefix + "RtpVoiceMosLqonMax", "", false, "1000"));
        // First use of the shared colour rule: it takes the LQOn failure label and variable.
        greenWhenZero.name = "RTP MOS-LQOn Failures";
        greenWhenZero.varName = varPrefix + "RtpVoiceMosLqonFailed";
        meas.add(new ScriptMeasurement(attrIndex++, greenWhenZero));
        // Successes is a plain counter without the colour rule.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP MOS-LQOn Successes", tab, varPrefix + "RtpVoiceMosLqonSuccess"));

        // RTP MOS-LQOsw
        meas.add(new ScriptMeasurement(attrIndex++, "RTP MOS-LQOsw Meas Count", tab, "int", varPrefix + "RtpVoiceMosLqoswCnt", "", false, null));
        // The MOS-LQOsw entries repeat the LQOn pattern, paired with the LQOsw Meas Count.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP MOS-LQOsw Average", tab, "avg_float", varPrefix + "RtpVoiceMosLqoswValue", false, 0.001, varPrefix + "RtpVoiceMosLqoswCnt"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP MOS-LQOsw Minimum", tab, "min_float", varPrefix + "RtpVoiceMosLqoswMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP MOS-LQOsw Maximum", tab, "max_float", varPrefix + "RtpVoiceMosLqoswMax", "", false, "1000"));
        // Second use of the same rule object: name and varName are overwritten before the entry is
        // built.
        greenWhenZero.name = "RTP MOS-LQOsw Failures";
        greenWhenZero.varName = varPrefix + "RtpVoiceMosLqoswFailed";
        meas.add(new ScriptMeasurement(attrIndex++, greenWhenZero));
        // The last MOS entry; the POLQA EC entry that follows ends the method without advancing
        // attrIndex.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP MOS-LQOsw Successes", tab, varPrefix + "RtpVoiceMosLqoswSuccess"));

        // RTP POLQA ECs Consumed
        meas.add(new ScriptMeasurement(attrIndex, "RTP POLQA ECs Consumed", tab, "float", varPrefix + "RtpVoiceEcs", "", false, "3600000"));
    }

    /**
     * Builds the RTP video group, numbered from meas.size() + 1, with PEVQ and VMAF quality
     * entries where the voice group has MOS entries. Compared with voice: no handover-loss
     * counter, and packet-loss time comes after latency. With "traf", the five extra latency
     * statistics are included, as for voice.
     */
    public static void AddRtpVideoMeasurements(Collection<ScriptMeasurement> meas, String varPrefix, String tab)
    {
        // Colour rule with ERROR level and NEQ operator against "0". Only the VMAF failure and
        // overloaded counters use it; the PEVQ Failures and Overloaded entries are plain int
        // entries.
        ScriptMeasurement.Attr redWhenNotZero = new ScriptMeasurement.Attr();
        redWhenNotZero.tab = tab;
        redWhenNotZero.level = ScriptMeasurement.ColorLevel.ERROR;
        redWhenNotZero.expectedValue = "0";
        redWhenNotZero.operator = ScriptMeasurement.Op.NEQ;
        // Same start as the voice method: the first entry is numbered one past the current size.
        int attrIndex = meas.size() + 1;

        // L5-7 TX
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Sent", tab, varPrefix + "RtpVideoTxPackets"));
        // The packet rate passes null as its factor, like the voice packet rates.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Sent/Sec", tab, "rate", varPrefix + "RtpVideoTxPackets", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Sent Packets Discarded", tab, varPrefix + "RtpVideoTxPacketsDiscarded"));

        // L5-7 RX
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Received", tab, varPrefix + "RtpVideoRxPackets"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Received/Sec", tab, "rate", varPrefix + "RtpVideoRxPackets", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Received Packets Discarded", tab, varPrefix + "RtpVideoRxPacketsDiscarded"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Received Out Of Order", tab, varPrefix + "RtpVideoRxPacketsOutOfOrder"));

        // L5-7 Bytes
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Bytes Sent", tab, varPrefix + "RtpVideoBytesSent"));
        // The byte-to-bit rate passes "8000", the same factor as the voice and Ethernet bit rates.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Bits Sent/Sec", tab, "rate", varPrefix + "RtpVideoBytesSent", "", false, "8000"));

        meas.add(new ScriptMeasurement(attrIndex++, "RTP Bytes Received", tab, varPrefix + "RtpVideoBytesRcvd"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Bits Received/Sec", tab, "rate", varPrefix + "RtpVideoBytesRcvd", "", false, "8000"));

        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Late Arrival", tab, varPrefix + "RtpVideoRxPacketsLateArrival"));

        // Loss
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Lost", tab, varPrefix + "RtpVideoRxPacketsLost"));

        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packets Expected", tab, varPrefix + "RtpVideoRxPacketsExpected"));
        // Expected was just added at X, and attrIndex is X + 1. valueIndex = X - 1 is RTP Packets
        // Lost and totalIndex = X is Expected. The offsets are 2 and 1, not 3 and 1 as for voice,
        // because video has no handover counter between the two.
        final int valueIndex = attrIndex-2;
        final int totalIndex = attrIndex-1;
        // Built from the two indices above; any entry inserted between Lost and Expected would
        // shift valueIndex.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packet Loss %", tab, "pct_ratio", varPrefix + "RtpVideoPacketLossPct", valueIndex, totalIndex));

        // Jitter
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Total Jitter Events", tab, "int", varPrefix + "RtpVideoJitterCount", "", true, null));
        // Average jitter is paired with the jitter event count just above.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Average Jitter", tab, "div_us", varPrefix + "RtpVideoJitterTime", "", false, varPrefix + "RtpVideoJitterCount"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Minimum Jitter", tab, "time_us_min", varPrefix + "RtpVideoMinJitter", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Maximum Jitter", tab, "time_us", varPrefix + "RtpVideoMaxJitter", "", false, null));

        // Latency
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Total Latency Events", tab, "int", varPrefix + "RtpVideoLatencyCount", "", true, null));
        // Average latency is paired with the latency event count just above.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Average Latency", tab, "div_us", varPrefix + "RtpVideoLatency", "", false, varPrefix + "RtpVideoLatencyCount"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Minimum Latency", tab, "time_us_min", varPrefix + "RtpVideoMinLatency", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Maximum Latency", tab, "time_us", varPrefix + "RtpVideoMaxLatency", "", false, null));
        // With "M1" these five entries are skipped, and every later index in this method drops by
        // five.
        if ("traf".equals(varPrefix))
        {
            // Latency statistics, only for the traffic prefix
            meas.add(new ScriptMeasurement(attrIndex++, "RTP Median Latency", tab, "time_us", varPrefix + "RtpVideoMedianLatency", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "RTP Standard Deviation Latency", tab, "time_us", varPrefix + "RtpVideoStdDevLatency", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "RTP 90th Percentile Latency", tab, "time_us", varPrefix + "RtpVideo90thLatency", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "RTP 98th Percentile Latency", tab, "time_us", varPrefix + "RtpVideo98thLatency", "", false, null));
            meas.add(new ScriptMeasurement(attrIndex++, "RTP 99 Confidence Latency", tab, "time_us", varPrefix + "RtpVideo99ConfLatency", "", false, null));
        }
        // Loss time comes after the latency statistics here, so its index differs from the voice
        // method's.
        meas.add(new ScriptMeasurement(attrIndex++, "RTP Packet Loss Time", tab, "time_us", varPrefix + "RtpVideoPacketLossTime", "", false, null));

        // RTCP Transmit, Receive, Bytes
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Packets Sent", tab, varPrefix + "RtpVideoRtcpTxPkts"));
        // The RTCP counters below mirror the voice method's, with RtpVideo variables.
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Packets Received", tab, varPrefix + "RtpVideoRtcpRxPkts"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Bytes Sent", tab, varPrefix + "RtpVideoRtcpTxBytes"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Bytes Received", tab, varPrefix + "RtpVideoRtcpRxBytes"));

        // RTCP Sender/Receiver Reports
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP SR Packets Sent", tab, varPrefix + "RtpVideoRtcpSrTxPkts"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP SR Packets Received", tab, varPrefix + "RtpVideoRtcpSrRxPkts"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RR Packets Sent", tab, varPrefix + "RtpVideoRtcpRrTxPkts"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RR Packets Received", tab, varPrefix + "RtpVideoRtcpRrRxPkts"));

        // RTCP Extended Reports Transmit, Receive
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP XR Packets Sent", tab, varPrefix + "RtpVideoRtcpXrTxPkts"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP XR Packets Received", tab, varPrefix + "RtpVideoRtcpXrRxPkts"));

        // RTCP Received Packets But Discarded
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Received Packets Discarded", tab, varPrefix + "RtpVideoRtcpPktsDiscarded"));

        // RTCP RTP Packets, Octets, Lost Transmit, Received
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTP Packets Sent", tab, varPrefix + "RtpVideoRtcpRtpTxPkts"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTP Bytes Sent", tab, varPrefix + "RtpVideoRtcpRtpTxBytes"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Received RTP Packets Lost", tab, varPrefix + "RtpVideoRtcpRtpRxPktsLost"));

        // RTCP RTP Delay (RTD)
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTD Count", tab, "int", varPrefix + "RtpVideoRtcpRtdCnt", "", true, null));
        // RTCP average RTD is paired with the RTCP RTD count just above.
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Average RTD", tab, "div_us", varPrefix + "RtpVideoRtcpRtd", "", false, varPrefix + "RtpVideoRtcpRtdCnt"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Minimum RTD", tab, "time_us_min", varPrefix + "RtpVideoRtcpRtdMin", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP Maximum RTD", tab, "time_us", varPrefix + "RtpVideoRtcpRtdMax", "", false, null));

        // RTCP RTP Jitter
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTP Total Jitter Events", tab, "int", varPrefix + "RtpVideoRtcpJitterCnt", "", true, null));
        // RTCP average jitter is paired with the RTCP jitter count just above.
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTP Average Jitter", tab, "div_us", varPrefix + "RtpVideoRtcpJitter", "", false, varPrefix + "RtpVideoRtcpJitterCnt"));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTP Minimum Jitter", tab, "time_us_min", varPrefix + "RtpVideoRtcpJitterMin", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "RTCP RTP Maximum Jitter", tab, "time_us", varPrefix + "RtpVideoRtcpJitterMax", "", false, null));

        // Key for MOS-PEVQ measurements that include its name
        final String prefix = "RTP MOS-PEVQ ";

        // PEVQ Successes is the pair variable for every PEVQ-based average below: MOS, duration,
        // decorrelation, PSNR, blockiness and jerkiness.
        meas.add(new ScriptMeasurement(attrIndex++, prefix + "Successes", tab, "int", varPrefix + "RtpVideoMosPevqSuccess", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, prefix + "Failures", tab, "int", varPrefix + "RtpVideoMosPevqFailed", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, prefix + "Overloaded", tab, "int", varPrefix + "RtpVideoMosPevqOverloaded", "", false, null));

        // Averages use scale 0.001, and the minimum and maximum entries pass "1000", the same
        // pattern as the voice MOS entries.
        meas.add(new ScriptMeasurement(attrIndex++, prefix + "Average", tab, "avg_float", varPrefix + "RtpVideoMosPevqValue", false, 0.001, varPrefix + "RtpVideoMosPevqSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, prefix + "Minimum", tab, "min_float", varPrefix + "RtpVideoMosPevqMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, prefix + "Maximum", tab, "max_float", varPrefix + "RtpVideoMosPevqMax", "", false, "1000"));

        final String sumPrefix = "RTP MOS-PEVQ Duration ";
        final String sumUnits = "(s)";

        // Duration labels are built as prefix + word + units, for example "RTP MOS-PEVQ Duration
        // Average (s)".
        meas.add(new ScriptMeasurement(attrIndex++, sumPrefix + "Average " + sumUnits, tab, "avg_float", varPrefix + "RtpVideoMosPevqTimeValue", false, 0.001, varPrefix + "RtpVideoMosPevqSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, sumPrefix + "Minimum " + sumUnits, tab, "min_float", varPrefix + "RtpVideoMosPevqTimeMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, sumPrefix + "Maximum " + sumUnits, tab, "max_float", varPrefix + "RtpVideoMosPevqTimeMax", "", false, "1000"));

        final String pevqPrefix = "RTP PEVQ ";

        // The decorrelation indicator follows the same average, minimum, maximum pattern over PEVQ
        // successes.
        meas.add(new ScriptMeasurement(attrIndex++, pevqPrefix + "Decorrelation Indicator Average", tab, "avg_float", varPrefix + "RtpVideoDecorrelationIndValue", false, 0.001, varPrefix + "RtpVideoMosPevqSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, pevqPrefix + "Decorrelation Indicator Minimum", tab, "min_float", varPrefix + "RtpVideoDecorrelationIndMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, pevqPrefix + "Decorrelation Indicator Maximum", tab, "max_float", varPrefix + "RtpVideoDecorrelationIndMax", "", false, "1000"));

        final String psnrPrefix = pevqPrefix + "PSNR-";
        final String psnrUnits = "(dB)";

        // PSNR labels are built from pevqPrefix, for example "RTP PEVQ PSNR-Y Average (dB)". Y, Cb
        // and Cr each have an average, a minimum and a maximum.
        meas.add(new ScriptMeasurement(attrIndex++, psnrPrefix + "Y Average " + psnrUnits, tab, "avg_float", varPrefix + "RtpVideoPsnrYValue", false, 0.001, varPrefix + "RtpVideoMosPevqSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, psnrPrefix + "Y Minimum " + psnrUnits, tab, "min_float", varPrefix + "RtpVideoPsnrYMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, psnrPrefix + "Y Maximum " + psnrUnits, tab, "max_float", varPrefix + "RtpVideoPsnrYMax", "", false, "1000"));

        meas.add(new ScriptMeasurement(attrIndex++, psnrPrefix + "Cb Average " + psnrUnits, tab, "avg_float", varPrefix + "RtpVideoPsnrCbValue", false, 0.001, varPrefix + "RtpVideoMosPevqSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, psnrPrefix + "Cb Minimum " + psnrUnits, tab, "min_float", varPrefix + "RtpVideoPsnrCbMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, psnrPrefix + "Cb Maximum " + psnrUnits, tab, "max_float", varPrefix + "RtpVideoPsnrCbMax", "", false, "1000"));

        meas.add(new ScriptMeasurement(attrIndex++, psnrPrefix + "Cr Average " + psnrUnits, tab, "avg_float", varPrefix + "RtpVideoPsnrCrValue", false, 0.001, varPrefix + "RtpVideoMosPevqSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, psnrPrefix + "Cr Minimum " + psnrUnits, tab, "min_float", varPrefix + "RtpVideoPsnrCrMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, psnrPrefix + "Cr Maximum " + psnrUnits, tab, "max_float", varPrefix + "RtpVideoPsnrCrMax", "", false, "1000"));

        // Blockiness, and jerkiness below, repeat the three-entry PEVQ pattern.
        meas.add(new ScriptMeasurement(attrIndex++, pevqPrefix + "Blockiness Average", tab, "avg_float", varPrefix + "RtpVideoBlockinessValue", false, 0.001, varPrefix + "RtpVideoMosPevqSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, pevqPrefix + "Blockiness Minimum", tab, "min_float", varPrefix + "RtpVideoBlockinessMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, pevqPrefix + "Blockiness Maximum", tab, "max_float", varPrefix + "RtpVideoBlockinessMax", "", false, "1000"));

        meas.add(new ScriptMeasurement(attrIndex++, pevqPrefix + "Jerkiness Average", tab, "avg_float", varPrefix + "RtpVideoJerkinessValue", false, 0.001, varPrefix + "RtpVideoMosPevqSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, pevqPrefix + "Jerkiness Minimum", tab, "min_float", varPrefix + "RtpVideoJerkinessMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, pevqPrefix + "Jerkiness Maximum", tab, "max_float", varPrefix + "RtpVideoJerkinessMax", "", false, "1000"));

        // RTP PEVQ ECs Consumed
        meas.add(new ScriptMeasurement(attrIndex++, "RTP PEVQ ECs Consumed", tab, "float", varPrefix + "RtpVideoEcs", "", false, "3600000"));

        // VMAF
        meas.add(new ScriptMeasurement(attrIndex++, "RTP VMAF-MOS Successes", tab, "int", varPrefix + "RtpVideoVmafMosSuccess", "", false, null));
        // Each use of redWhenNotZero overwrites name and varName first; the Overloaded entry is
        // built after the second overwrite.
        redWhenNotZero.name = "RTP VMAF-MOS Failures";
        redWhenNotZero.varName = varPrefix + "RtpVideoVmafMosFailed";
        meas.add(new ScriptMeasurement(attrIndex++, redWhenNotZero));
        redWhenNotZero.name = "RTP VMAF-MOS Overloaded";
        redWhenNotZero.varName = varPrefix + "RtpVideoVmafMosOverloaded";
        meas.add(new ScriptMeasurement(attrIndex++, redWhenNotZero));

        final String vmafMosPrefix = "RTP VMAF-MOS ";

        // VMAF averages are paired with the VMAF-MOS Successes variable, not the PEVQ one.
        meas.add(new ScriptMeasurement(attrIndex++, vmafMosPrefix + "Average", tab, "avg_float", varPrefix + "RtpVideoVmafMosValue", false, 0.001, varPrefix + "RtpVideoVmafMosSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, vmafMosPrefix + "Minimum", tab, "min_float", varPrefix + "RtpVideoVmafMosMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, vmafMosPrefix + "Maximum", tab, "max_float", varPrefix + "RtpVideoVmafMosMax", "", false, "1000"));

        final String vmafDurationPrefix = "RTP VMAF-MOS Duration ";
        final String vmafDurationUnits = "(s)";

        // Duration labels mirror the PEVQ ones: "RTP VMAF-MOS Duration Average (s)" and so on.
        meas.add(new ScriptMeasurement(attrIndex++, vmafDurationPrefix + "Average " + vmafDurationUnits, tab, "avg_float", varPrefix + "RtpVideoVmafMosTimeValue", false, 0.001, varPrefix + "RtpVideoVmafMosSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, vmafDurationPrefix + "Minimum " + vmafDurationUnits, tab, "min_float", varPrefix + "RtpVideoVmafMosTimeMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, vmafDurationPrefix + "Maximum " + vmafDurationUnits, tab, "max_float", varPrefix + "RtpVideoVmafMosTimeMax", "", false, "1000"));

        final String vmafPrefix = "RTP VMAF ";

        // VMAF PSNR labels come from vmafPrefix, for example "RTP VMAF PSNR-Cb Minimum (dB)",
        // which keeps them apart from the PEVQ PSNR entries on the same tab.
        final String vmafPsnrPrefix = vmafPrefix + "PSNR-";
        final String vmafPsnrUnits = "(dB)";

        meas.add(new ScriptMeasurement(attrIndex++, vmafPsnrPrefix + "Y Average " + vmafPsnrUnits, tab, "avg_float", varPrefix + "RtpVideoVmafPsnrYValue", false, 0.001, varPrefix + "RtpVideoVmafMosSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, vmafPsnrPrefix + "Y Minimum " + vmafPsnrUnits, tab, "min_float", varPrefix + "RtpVideoVmafPsnrYMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, vmafPsnrPrefix + "Y Maximum " + vmafPsnrUnits, tab, "max_float", varPrefix + "RtpVideoVmafPsnrYMax", "", false, "1000"));

        meas.add(new ScriptMeasurement(attrIndex++, vmafPsnrPrefix + "Cb Average " + vmafPsnrUnits, tab, "avg_float", varPrefix + "RtpVideoVmafPsnrCbValue", false, 0.001, varPrefix + "RtpVideoVmafMosSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, vmafPsnrPrefix + "Cb Minimum " + vmafPsnrUnits, tab, "min_float", varPrefix + "RtpVideoVmafPsnrCbMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, vmafPsnrPrefix + "Cb Maximum " + vmafPsnrUnits, tab, "max_float", varPrefix + "RtpVideoVmafPsnrCbMax", "", false, "1000"));

        meas.add(new ScriptMeasurement(attrIndex++, vmafPsnrPrefix + "Cr Average " + vmafPsnrUnits, tab, "avg_float", varPrefix + "RtpVideoVmafPsnrCrValue", false, 0.001, varPrefix + "RtpVideoVmafMosSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, vmafPsnrPrefix + "Cr Minimum " + vmafPsnrUnits, tab, "min_float", varPrefix + "RtpVideoVmafPsnrCrMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex++, vmafPsnrPrefix + "Cr Maximum " + vmafPsnrUnits, tab, "max_float", varPrefix + "RtpVideoVmafPsnrCrMax", "", false, "1000"));

        // SSIM closes the group. Its maximum is the last entry and does not advance attrIndex.
        meas.add(new ScriptMeasurement(attrIndex++, vmafPrefix + "SSIM Average", tab, "avg_float", varPrefix + "RtpVideoVmafSsimValue", false, 0.001, varPrefix + "RtpVideoVmafMosSuccess"));
        meas.add(new ScriptMeasurement(attrIndex++, vmafPrefix + "SSIM Minimum", tab, "min_float", varPrefix + "RtpVideoVmafSsimMin", "", false, "1000"));
        meas.add(new ScriptMeasurement(attrIndex, vmafPrefix + "SSIM Maximum", tab, "max_float", varPrefix + "RtpVideoVmafSsimMax", "", false, "1000"));
    }


    /**
     * Appends fifteen TWAMP entries on the Basic sub-tab with a hard-coded "traf" variable stem,
     * numbering from meas.size() + 1. It takes no index from the caller and returns none, so the
     * caller recomputes its counter afterwards.
     */
    private static void addTwampMeasurements(Collection<ScriptMeasurement> meas)
    {
        String tabName = "L5-7 Client|Basic";
        int attrIndex = meas.size() + 1;

        // Test result and packet counters come first, then the latency and jitter statistics.
        meas.add(new ScriptMeasurement(attrIndex++, "Successful TWAMP Tests", tabName, "trafTwampSuccessCount"));
        meas.add(new ScriptMeasurement(attrIndex++, "Failed TWAMP Tests", tabName, "trafTwampFailedCount"));
        meas.add(new ScriptMeasurement(attrIndex++, "TWAMP Packets Sent", tabName, "trafTwampPacketSent"));
        meas.add(new ScriptMeasurement(attrIndex++, "TWAMP Packets Received", tabName, "trafTwampPacketRcvd"));
        meas.add(new ScriptMeasurement(attrIndex++, "TWAMP Packets Loss", tabName, "trafTwampPacketLoss"));
        meas.add(new ScriptMeasurement(attrIndex++, "TWAMP Packets Out of Order", tabName, "trafTwampPacketOutOfOrder"));
        meas.add(new ScriptMeasurement(attrIndex++, "TWAMP Packets In Sequence", tabName, "trafTwampPacketInSeq"));
        meas.add(new ScriptMeasurement(attrIndex++, "TWAMP Latency Rtt Maximum", tabName, "time_us", "trafTwampLatencyRttMax", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "TWAMP Latency Rtt Minimum", tabName, "time_us", "trafTwampLatencyRttMin", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "TWAMP Latency Rtt Count", tabName, "trafTwampLatencyRttCount"));
        // Latency average is paired with the latency count entry just above.
        meas.add(new ScriptMeasurement(attrIndex++, "TWAMP Latency Rtt Average", tabName, "div_us", "trafTwampLatencyRttTotal", "", false, "trafTwampLatencyRttCount"));
        meas.add(new ScriptMeasurement(attrIndex++, "TWAMP Jitter Rtt Maximum", tabName, "time_us", "trafTwampJitterRttMax", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "TWAMP Jitter Rtt Minimum", tabName, "time_us", "trafTwampJitterRttMin", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "TWAMP Jitter Rtt Count", tabName, "trafTwampJitterRttCount"));
        // The jitter average is the last entry, paired with the jitter count, and does not advance
        // attrIndex.
        meas.add(new ScriptMeasurement(attrIndex, "TWAMP Jitter Rtt Average", tabName, "div_us", "trafTwampJitterRttTotal", "", false, "trafTwampJitterRttCount"));
    }

    /**
     * Appends Fireball basic-data entries on "Fireball L5-7 Client|Basic", mirroring the start of
     * the regular Basic group with trafFb variables but without its DNS, DSCP, ping or estimated
     * entries. It is called only from the Fireball branch, right after the Fireball socket
     * entries.
     */
    private static void addFireballBasicMeasurements(Collection<ScriptMeasurement> meas)
    {
        String tabName = "Fireball L5-7 Client|Basic";
        int attrIndex = meas.size() + 1;

        meas.add(new ScriptMeasurement(attrIndex++, "Configured Per-MN Basic Data Transactions/Sec", tabName, "float", "trafFbBasicDataGenTransMnPerS", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Configured Basic Data Transactions/Sec", tabName, "float", "trafFbBasicDataGenTransPerS", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Transaction Count", tabName, "trafFbBasicDataGenTotalTransactionCount"));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Transactions/Sec", tabName, "rate", "trafFbBasicDataGenTotalTransactionCount", "", false, "1000"));
        // Same offsets as the regular Basic percentage. With the first entry at F, this entry is F
        // + 4, and it pairs F + 3 (Transactions/Sec) with F + 1 (Configured Transactions/Sec).
        meas.add(new ScriptMeasurement(attrIndex++, "% of Configured Rate Attempted", tabName, "pct_ratio", "trafFbBasicDataGenTransPct", attrIndex - 2, attrIndex - 4));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Messages Sent", tabName, "trafFbBasicDataGenTotalMessagesSent"));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Messages Received", tabName, "trafFbBasicDataGenTotalMessagesReceived"));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Messages RTD Received", tabName, "int", "trafFbBasicDataGenRTDMessages", "", true, null));
        // RTD average is paired with the RTD message count just above; the OWD average below
        // follows the same pattern.
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message Round Trip Delay", tabName, "div_us", "trafFbBasicDataGenMessageRoundTripDelay", "", false, "trafFbBasicDataGenRTDMessages"));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message Minimum RTD", tabName, "time_us_min", "trafFbBasicDataGenMessageMinRTD", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message Maximum RTD", tabName, "time_us", "trafFbBasicDataGenMessageMaxRTD", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message Minimum RTD In-Interval", tabName, "time_us_min", "trafFbBasicDataGenMessageMinRTDPI", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message Maximum RTD In-Interval", tabName, "time_us", "trafFbBasicDataGenMessageMaxRTDPI", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Messages OWD Received", tabName, "int", "trafFbBasicDataGenOWDMessages", "", true, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Message One Way Trip Delay", tabName, "div_us", "trafFbBasicDataGenMessageOneWayDelay", "", false, "trafFbBasicDataGenOWDMessages"));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Minimum One Way Delay", tabName, "time_us_min", "trafFbBasicDataGenMessageMinDelay", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Maximum One Way Delay", tabName, "time_us", "trafFbBasicDataGenMessageMaxDelay", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Minimum One Way Delay In-Interval", tabName, "time_us_min", "trafFbBasicDataGenMessageMinDelayPI", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Maximum One Way Delay In-Interval", tabName, "time_us", "trafFbBasicDataGenMessageMaxDelayPI", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Payload Bytes Sent", tabName, "trafFbBasicDataGenPayloadBytesSent"));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Payload Bytes Received", tabName, "trafFbBasicDataGenPayloadBytesRcvd"));
        meas.add(new ScriptMeasurement(attrIndex++, "Basic Data Messages Lost", tabName, "trafFbBasicDataGenMessagesLost"));
        // The last entry, so attrIndex is not advanced.
        meas.add(new ScriptMeasurement(attrIndex, "Basic Data Duplicate Messages", tabName, "trafFbBasicDataGenDuplicateMessages"));
    }

    /**
     * Appends nine QUIC entries on tabName, with variable names built from varPrefix. The caller's
     * branch decides between "traf" with the regular Basic tab and "trafFb" with the Fireball
     * Basic tab.
     */
    private static void addQuicMeasurements(Collection<ScriptMeasurement> meas, String varPrefix, String tabName)
    {
        int attrIndex = meas.size() + 1;

        // Measurements for QUIC or Fireball QUIC applications
        meas.add(new ScriptMeasurement(attrIndex++, "Success QUIC Connections", tabName, varPrefix + "BasicDataGenTotalSuccQuicConns"));
        meas.add(new ScriptMeasurement(attrIndex++, "Failure QUIC Connections", tabName, varPrefix + "BasicDataGenTotalFailQuicConns"));
        meas.add(new ScriptMeasurement(attrIndex++, "Timedout QUIC Connections", tabName, varPrefix + "BasicDataGenTotalQuicConnTimeouts"));
        // Average connection time is paired with the successful connection count, not with all
        // connection attempts.
        meas.add(new ScriptMeasurement(attrIndex++, "Average QUIC Connection Time", tabName, "div_us", varPrefix + "BasicDataGenTotalQuicConnTime", "", false, varPrefix + "BasicDataGenTotalSuccQuicConns"));
        meas.add(new ScriptMeasurement(attrIndex++, "Release QUIC Connections", tabName, varPrefix + "BasicDataGenTotalRelQuicConns"));
        meas.add(new ScriptMeasurement(attrIndex++, "Success QUIC Transactions", tabName, varPrefix + "BasicDataGenTotalSuccQuicTrans"));
        meas.add(new ScriptMeasurement(attrIndex++, "Failure QUIC Transactions", tabName, varPrefix + "BasicDataGenTotalFailQuicTrans"));
        // RTD count, used as the pair variable for the RTD average that closes the method without
        // advancing attrIndex.
        meas.add(new ScriptMeasurement(attrIndex++, "QUIC RTD Count", tabName, varPrefix + "BasicDataGenTotalQuicRTDMessages"));
        meas.add(new ScriptMeasurement(attrIndex, "QUIC RTD Average", tabName, "div_us", varPrefix + "BasicDataGenQuicMessageRoundTripDelay", "", false, varPrefix + "BasicDataGenTotalQuicRTDMessages"));
    }

    /**
     * Appends the Fireball Advanced entries on "Fireball L5-7 Client|Advanced". They are added
     * only when fbAppHttp is set and the Fireball branch runs. Numbering starts from the
     * collection size.
     */
    private static void addFireballCommandMeasurements(Collection<ScriptMeasurement> meas)
    {
        String tabName = "Fireball L5-7 Client|Advanced";
        int attrIndex = meas.size() + 1;

        meas.add(new ScriptMeasurement(attrIndex++, "Configured Per-MN Mainflow Transactions/Sec", tabName, "float", "trafFbCommandGenTransMnPerS", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Configured Mainflow Transactions/Sec", tabName, "float", "trafFbCommandGenTransPerS", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Attempted Mainflow Transaction Count", tabName, "trafFbCommandGenMainTransactionCount"));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Transaction Count", tabName, "trafFbCommandGenTotalTransactionCount"));
        // With the first entry at G, this entry is G + 4. As the entries are ordered now,
        // attrIndex - 2 = G + 3 is Command Transaction Count and attrIndex - 4 = G + 1 is
        // Configured Mainflow Transactions/Sec; reordering the four entries above changes what it
        // reads.
        meas.add(new ScriptMeasurement(attrIndex++, "% of Configured Rate Attempted", tabName, "pct_ratio", "trafFbCommandGenTransPct", attrIndex - 2, attrIndex - 4));
        // Average transaction time is paired with the total command transaction count.
        meas.add(new ScriptMeasurement(attrIndex++, "Average Transaction Time", tabName, "div_us", "trafFbCommandGenTotalTransactionTime", "", false, "trafFbCommandGenTotalTransactionCount"));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Messages Received", tabName, "trafFbCommandGenTotalMessagesReceived"));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Messages Sent", tabName, "trafFbCommandGenTotalMessagesSent"));
        meas.add(new ScriptMeasurement(attrIndex++, "One Way Command Messages Count", tabName, "trafFbCommandGenOWDMessages"));
        // One-way delay average is paired with the one-way message count just above.
        meas.add(new ScriptMeasurement(attrIndex++, "Command Message One Way Trip Delay", tabName, "div_us", "trafFbCommandGenMessageOneWayDelay", "", false, "trafFbCommandGenOWDMessages"));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Message Minimum One Way Delay", tabName, "time_us_min", "trafFbCommandGenMessageMinDelay", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Message Maximum One Way Delay", tabName, "time_us", "trafFbCommandGenMessageMaxDelay", "", false, null));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Messages Lost", tabName, "trafFbCommandGenMessagesLost"));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Messages Invalid", tabName, "trafFbCommandGenInvalidMessages"));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Duplicate Messages", tabName, "trafFbCommandGenDuplicateMessages"));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Failed Transactions", tabName, "trafFbCommandGenFailedTransactions"));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Out of Sequence Commands", tabName, "trafFbCommandGenOutOfSequenceCommands"));
        // The RTD counters here all use the simple counter form, each reading its own variable.
        meas.add(new ScriptMeasurement(attrIndex++, "Command Total RTD Messages", tabName, "trafFbCommandGenRTDMessages"));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Message Round Trip Delay", tabName, "trafFbCommandGenMessageRoundTripDelay"));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Message Minimum RTD", tabName, "trafFbCommandGenMessageMinRTD"));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Message Maximum RTD", tabName, "trafFbCommandGenMessageMaxRTD"));
        meas.add(new ScriptMeasurement(attrIndex++, "Command Encrypted Content Filled Messages Sent", tabName, "trafFbCommandGenEncryptedFillsSent"));
        // The last entry, so attrIndex is not advanced.
        meas.add(new ScriptMeasurement(attrIndex, "Command Signed Content Filled Messages Sent", tabName, "trafFbCommandGenSignedFillsSent"));
    }
}
