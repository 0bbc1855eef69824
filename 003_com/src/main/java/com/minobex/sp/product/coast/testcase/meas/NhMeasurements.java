/*
 * Builds the list of script measurement rows for a test server host. Each row pairs a running
 * 1-based number with a display name, a tab such as "L5-7 Server|Voice" and a counter variable;
 * derived rows also carry a kind string and extra arguments. Three public overloads feed one core
 * method. It first turns the TAS licenses and the protocols of a P_DMF list into want flags, then
 * appends row groups in a fixed order: Fireball and QUIC, forward node, L3 server, L4 socket,
 * basic data, commands with SSL, ULP and LPP, TWAMP, RTP voice, RTP video, ABR and trace route.
 * Rows are only appended to the caller's collection, and numbering is recomputed from its size
 * after helpers that number their own rows.
 */
package com.minobex.sp.product.coast.testcase.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.TasInterface;

import java.util.Collection;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated directly and is
 * used through its static methods. The collection passed to each method may already hold rows;
 * every method here appends to it and numbers new rows on from its current size.
 */
public abstract class NhMeasurements
{
    /**
     * Socket attribute set shared by both SocketMeasurements calls in the core method, the one for
     * the host L4 server and the one for the Fireball L4 server. The static block below turns on
     * includeAcks and includeMtcp once, when the class is loaded, so both calls pass the same
     * configured object.
     */
    private static final SocketMeasurements.Attr socketAttr = new SocketMeasurements.Attr();
    static{ socketAttr.includeAcks = socketAttr.includeMtcp = true; }

    /**
     * Old-style entry point that passes no TAS and no DMF, with the old-style flag set and the
     * forward node flag fixed to true. The core method therefore enables the basic data, command,
     * voice, video and ABR groups unconditionally. With tas null no license check runs, and with
     * dmf null the protocol scan is skipped, so no SSL, ULP, TWAMP, trace route, Fireball or QUIC
     * rows are added.
     */
    public static final void AddMeasurements(Collection<ScriptMeasurement> measurements )
    {
        addMeasurementsCore(measurements, true, null, true, null);
    }

    /**
     * Same as the one-argument form, except that the caller decides whether the forward node rows
     * are added. Old style still applies, so every main group is listed whatever protocols the
     * profile really uses, and the protocol-only groups are never listed.
     */
    @Deprecated
    public static final void AddMeasurements(Collection<ScriptMeasurement> measurements, boolean bProfileHasFwdNode)
    {
        addMeasurementsCore(measurements, bProfileHasFwdNode, null, true, null);
    }

    /**
     * Profile-driven form with old style off, so every group starts disabled and is enabled only
     * by protocols found in dmf.list, within the limits set by the licenses read from tas. A null
     * tas skips the license check. A null dmf, or a dmf with a null list, leaves every protocol
     * flag false, so only the L3 server rows and, when requested, the forward node rows are added.
     */
    public static final void AddMeasurements(Collection<ScriptMeasurement> measurements, boolean bProfileHasFwdNode, TasInterface tas, P_DMF dmf)
    {
        addMeasurementsCore(measurements, bProfileHasFwdNode, tas, false, dmf);
    }

    /**
     * Core builder behind all three overloads, run in two phases. First it derives want flags from
     * useOldStyle, the TAS licenses and the DMF protocol list. Then it appends row groups in a
     * fixed order. Order matters because a row's number is its position in the collection, and the
     * RTP loss rows refer to earlier rows by number. tas and dmf may be null. measurements must
     * not be null, since its size is read at once.
     */
    private static final void addMeasurementsCore(Collection<ScriptMeasurement> measurements, boolean bProfileHasFwdNode, TasInterface tas, boolean useOldStyle, P_DMF dmf)
    {
        int idx = measurements.size() + 1;

        // Setup common attributes
        ScriptMeasurement.Attr alertAttributes = new ScriptMeasurement.Attr();
        // Alert template used only by the VMAF-MOS failure and overload rows of the video group,
        // with error level, operator NEQ and expected value "0". Its tab, name and varName are
        // left unset here and are filled in just before each use, so it is not used before the
        // video group.
        alertAttributes.level = ScriptMeasurement.ColorLevel.ERROR;
        alertAttributes.expectedValue = "0";
        alertAttributes.operator = ScriptMeasurement.Op.NEQ;

        // Caution template used only by the MOS-LQOn and MOS-LQOsw failure rows of the voice
        // group, with operator GT against "0". The same object serves both rows and only some
        // fields change between them, so a field set for the first row, such as tab, is still in
        // place for the second.
        ScriptMeasurement.Attr warningAttributes = new ScriptMeasurement.Attr();
        warningAttributes.level = ScriptMeasurement.ColorLevel.CAUTION;
        warningAttributes.operator = ScriptMeasurement.Op.GT;
        warningAttributes.expectedValue = "0";

        //------------------------------------------------------------------------

        // Old style always displays everything
        boolean wantBasicData = useOldStyle;
        boolean wantCommands = useOldStyle;
        boolean wantVoice = useOldStyle;
        boolean wantVideo = useOldStyle;
        // ABR belongs to the old-style set as well, so old-style callers also get the L4 server
        // socket rows, whose condition includes wantAbr besides basic data and commands.
        boolean wantAbr = useOldStyle;

        // Without the export feature, basic data needs a DMF and commands also need the command generator license
        boolean basicDataAllowed = true;
        // Both default to true, and they stay true whenever tas is null or the export license
        // reads SSE in any letter case. They matter only when the DMF scan below runs.
        boolean commandsAllowed = true;
        // The literal is the receiver of equalsIgnoreCase, so a null returned by getLicense counts
        // as not "SSE" and the restriction applies. Example: tas present, feat_export unset and
        // dmf null make both basic data and commands disallowed. With feat_export set to "sse",
        // both stay allowed whatever the command generator license says.
        if (tas != null && !"SSE".equalsIgnoreCase(tas.getLicense("feat_export")))
        {
            basicDataAllowed = dmf != null;
            // Commands also need basic data to be allowed, so the command generator license has no
            // effect without a DMF. Example: with dmf present and ts_command_gen returning null,
            // basic data is allowed and commands are not, so an https profile gets neither command
            // nor SSL rows.
            commandsAllowed = basicDataAllowed && tas.getLicense("ts_command_gen") != null;
        }

        // Flags that only the DMF scan can set. Old-style calls leave them all false, so they
        // never get SSL, ULP, TWAMP, UDP estimate or trace route rows.
        boolean wantSSL = false, wantULP = false, wantTwamp = false, wantUDP = false, wantFtpsImplicit = false, wantTraceRoute = false;

        // wantL4 and wantL57 mark plain protocols at layer 4 and at layers 5 to 7; the wantFb
        // flags mark Fireball ones. After the scan, the two sides are tested together to decide
        // whether any Fireball rows are added and where the QUIC rows go.
        boolean wantL4 = false, wantL57 = false, wantFbHttp = false, wantFbL4 = false, wantFbQuic = false, wantFbHttps = false, wantFBFtps = false;

        // Either the DMF or its list may be null, and either case skips the scan and keeps the
        // flags as set above.
        if (dmf != null && dmf.list != null)
        {
            // Every assignment in the loop stores true or one of the fixed allowed values, so a
            // later pair never clears what an earlier one set and the flags end up as the union
            // over the scanned pairs. Example, with both allowed: udp then https sets basic data,
            // UDP, L4, commands, SSL and L5-7.
            for (P_DMF.Pair p: dmf.list)
            {
                // A null or empty protocol asks for both basic data and commands, within the
                // license limits, and the break ends the scan, so pairs after it are never looked
                // at. Example: [tcp, empty, rtpvoice] sets L4 and basic data from tcp, then
                // commands from the empty entry, and the voice rows are never enabled.
                if (p.protocol == null || p.protocol.length() == 0)
                {
                    wantBasicData = basicDataAllowed;
                    wantCommands = commandsAllowed;
                    break;
                }
                // Fireball protocols carry the fb_ prefix. In the transport group below, this flag
                // only tells fb_tcp and fb_udp apart from the plain protocols, since fb_quic is
                // matched by name before it is read.
                boolean isFireBall = p.protocol.startsWith("fb_");


                // Transport protocols, plain and Fireball alike, all turn on the basic data rows,
                // and the inner branches then choose the layer 4 side. Example: fb_tcp sets only
                // wantFbL4, tcp sets wantL4, and udp sets wantL4 and also asks for the UDP
                // estimate rows inside basic data.
                if (p.protocol.equals("ping") || p.protocol.equals("tcp") || p.protocol.equals("udp") || p.protocol.equals("sctp") || p.protocol.equals("raw") || p.protocol.equals("fb_tcp") || p.protocol.equals("fb_udp") || p.protocol.equals("fb_quic"))
                {
                    wantBasicData = basicDataAllowed;
                    if (p.protocol.equals("udp"))
                    {
                        wantUDP = true;
                        wantL4 = true;
                    }
                    else if (p.protocol.equals("fb_quic"))
                    {
                        // fb_quic counts as Fireball L4 and also asks for QUIC rows. Whether those
                        // rows use the Fireball tab or the plain basic tab is decided after the
                        // loop, depending on whether a plain protocol is present too.
                        wantFbL4 = true;
                        wantFbQuic = true;
                    }
                    else if (isFireBall)
                    {
                        wantFbL4 = true;
                    }
                    else
                    {
                        // ping, tcp, sctp and raw end up here and set only plain L4.
                        wantL4 = true;
                    }
                }
                else if (p.protocol.equals("rtpvideo"))
                {
                    // Video and voice turn on only their RTP group and plain L4, not basic data.
                    // Without another protocol, the L4 server socket rows are not added for them,
                    // since that condition tests basic data, commands and ABR only.
                    wantVideo = true;
                    wantL4 = true;
                }
                else if (p.protocol.equals("rtpvoice"))
                {
                    wantVoice = true;
                    wantL4 = true;
                }
                else if(p.protocol.equals("abr")){
                    // abr sets wantAbr, which alone is enough for both the L4 server socket rows
                    // and the ABR group.
                    wantAbr = true;
                    wantL4 = true;
                }
                else if(p.protocol.equals("fb_abr")) {
                    // fb_abr asks for basic data, Fireball L4, ABR and QUIC together but sets no
                    // plain L4 flag. On its own it fails the first Fireball test after the loop,
                    // so its QUIC rows go to the plain basic tab with the host prefix.
                    wantBasicData = basicDataAllowed;
                    wantFbL4 = true;
                    wantAbr = true;
                    wantFbQuic = true;
                }
                else if (p.protocol.equals("ulp"))
                {
                    // ulp enables the ULP, LPP and LPPa rows and plain L4 but not basic data or
                    // commands, so on its own it gets no L4 server socket rows.
                    wantULP = true;
                    wantL4 = true;
                }
                else if (p.protocol.equals("tracert"))
                {
                    // tracert also asks for basic data, so the delay, DSCP and ping rows of the
                    // basic group, and the L4 server socket rows, are listed along with the trace
                    // route rows.
                    wantTraceRoute = true;
                    wantBasicData = basicDataAllowed;
                    wantL4 = true;
                }
                else if(p.protocol.equals("twamp_lite")){
                	// twamp_lite likewise enables the basic data group next to its own TWAMP rows,
                	// so the socket rows come with it as well.
                	wantBasicData = basicDataAllowed;
                	wantL4 = true;
                	wantTwamp = true;
                }
                else
                {
                    // Every protocol not matched above is treated as an application protocol and
                    // asks for command rows, whatever its name. Only https, ftps_implicit, ftps
                    // and fb_https lead to the SSL rows; fb_http and fb_https skip the wantL57
                    // flag, and every other name falls through to it.
                    wantCommands = commandsAllowed;
                    if (p.protocol.equals("https"))
                        wantSSL = true;
                    else if (p.protocol.equals("ftps_implicit"))
                        wantFtpsImplicit = true;
                    else if (p.protocol.equals("ftps"))
                    	wantFBFtps = true;
                    else if (p.protocol.equals("fb_http"))
                    {
                    	// fb_http and fb_https jump past wantL57 with continue, so they count only
                    	// on the Fireball side of the test after the loop. wantCommands is already
                    	// set above, though, so the host command rows still appear for them.
                    	wantFbHttp = true;
                    	continue;
                    }
                    else if (p.protocol.equals("fb_https"))
                    {
                    	wantFbHttp = true;
                    	// fb_https also asks for the SSL rows, which sit inside the host command
                    	// group and so depend on commands being allowed.
                    	wantFbHttps = true;
                    	continue;
                    }

                    // Reached by https, ftps_implicit, ftps and every unmatched protocol name.
                    wantL57 = true;
                }
            }
        }

        // Fireball rows are added only when the profile mixes a plain protocol (L4 or L5-7) with a
        // Fireball one. Example: [tcp, fb_udp] adds the Fireball socket and basic rows, while
        // [fb_udp] alone or [fb_http] alone adds none. When only Fireball QUIC is wanted without a
        // plain protocol, for example [fb_quic], the else branch puts the QUIC rows on the plain
        // basic tab with the host prefix.
        if ((wantL57 || wantL4) && (wantFbHttp || wantFbL4))
        {
            // The Fireball socket rows use the hostFb prefix and the shared socketAttr. Each
            // helper called here numbers its own rows from the collection size, so any combination
            // of them keeps the numbering consecutive.
            SocketMeasurements.AddMeasurements(measurements, "hostFb", "Fireball L4 Server", socketAttr);
            if (wantFbL4)
                addFireballBasicMeasurements(measurements);
            if (wantFbHttp)
                addFireballCommandMeasurements(measurements);
            // In the mixed case, the QUIC rows take the hostFb prefix and the Fireball basic tab,
            // giving variables such as hostFbBasicDataGenTotalSuccQuicConns.
            if (wantFbQuic)
            	addQuicMeasurements(measurements, "hostFb", "Fireball L5-7 Server|Basic");
        }
        else if (wantFbQuic)
        	addQuicMeasurements(measurements, "host", "L5-7 Server|Basic");

        //------------------------------------------------------------------------

        if (bProfileHasFwdNode)
            NodeMeasurements.AddMeasurements(measurements, "fwd", "Forward Node");

        // The condition is the constant true, so this block runs on every call and L3 server rows
        // appear for every profile, even when the DMF is null.
        if (true)
        {
            final String tabName = "L3 Server";
            // The IP instance helper may add rows, so the running number is recomputed from the
            // collection size right after it. This is also why no renumbering is done after the
            // forward node helper above.
            IpInstMeasurements.AddMeasurements(measurements, "host", tabName, false, true);
            idx = measurements.size() + 1;
            measurements.add(new ScriptMeasurement(idx++, "Total Ethernet Bytes Sent", tabName, "hostIpInstEthBytesSent"));
            // Bit-rate rows pass the kind "rate" and a byte counter. Every bits-per-second row
            // built from a byte counter in this class passes the same trailing value "8000", while
            // the packets-per-second rows pass null.
            measurements.add(new ScriptMeasurement(idx++, "Total Ethernet Bits Sent/Sec", tabName, "rate", "hostIpInstEthBytesSent", "", false, "8000"));
            measurements.add(new ScriptMeasurement(idx++, "Total Ethernet Bytes Received", tabName, "hostIpInstEthBytesRcvd"));
            // The last row of the block takes idx without incrementing, since idx is not read
            // again before it is recomputed after the socket helper below.
            measurements.add(new ScriptMeasurement(idx, "Total Ethernet Bits Received/Sec", tabName, "rate", "hostIpInstEthBytesRcvd", "", false, "8000"));
        }

        // The L4 server socket rows are added when basic data, commands or ABR is wanted. Voice,
        // video and ULP on their own do not add them, while tracert and twamp_lite do, through
        // basic data.
        if (wantBasicData || wantCommands || wantAbr)
            SocketMeasurements.AddMeasurements(measurements, "host", "L4 Server", socketAttr);

        //------------------------------------------------------------------------

        idx = measurements.size() + 1;

        // Basic data rows, listed when basic data is wanted and allowed. Delay rows follow one
        // pattern: an int count flagged true, an average of kind div_us whose last argument names
        // that count's variable, then min rows with time_us_min and max rows with time_us.
        if (wantBasicData)
        {
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Transaction Count", "L5-7 Server|Basic", "hostBasicDataGenTotalTransactionCount"));
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Messages Received", "L5-7 Server|Basic", "hostBasicDataGenTotalMessagesReceived"));
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Messages Sent", "L5-7 Server|Basic", "hostBasicDataGenTotalMessagesSent"));

            // The RTD average row names hostBasicDataGenRTDMessages, the variable of the count row
            // just above it, so renaming either counter means changing both rows.
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Messages RTD Received", "L5-7 Server|Basic", "int", "hostBasicDataGenRTDMessages", "", true, null));
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Message Round Trip Delay", "L5-7 Server|Basic", "div_us", "hostBasicDataGenMessageRoundTripDelay", "", false, "hostBasicDataGenRTDMessages"));
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Message Minimum RTD", "L5-7 Server|Basic", "time_us_min", "hostBasicDataGenMessageMinRTD", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Message Maximum RTD", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMessageMaxRTD", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data Message Minimum RTD In-Interval", "L5-7 Server|Basic", "time_us_min", "hostBasicDataGenMessageMinRTDPI", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data Message Maximum RTD In-Interval", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMessageMaxRTDPI", "", false, null));

            // One-way delay follows the same pattern as the RTD rows, with the average naming the
            // OWD count variable and separate whole-run and In-Interval min and max rows.
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Messages OWD Received", "L5-7 Server|Basic", "int", "hostBasicDataGenOWDMessages", "", true, null));
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Message One Way Trip Delay", "L5-7 Server|Basic", "div_us", "hostBasicDataGenMessageOneWayDelay", "", false, "hostBasicDataGenOWDMessages"));
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Minimum One Way Delay", "L5-7 Server|Basic", "time_us_min", "hostBasicDataGenMessageMinDelay", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Maximum One Way Delay", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMessageMaxDelay", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data Minimum One Way Delay In-Interval", "L5-7 Server|Basic", "time_us_min", "hostBasicDataGenMessageMinDelayPI", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data Maximum One Way Delay In-Interval", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMessageMaxDelayPI", "", false, null));

            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Payload Bytes Sent", "L5-7 Server|Basic", "hostBasicDataGenPayloadBytesSent"));
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Payload Bytes Received", "L5-7 Server|Basic", "hostBasicDataGenPayloadBytesRcvd"));
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Messages Lost", "L5-7 Server|Basic", "hostBasicDataGenMessagesLost"));
            measurements.add(new ScriptMeasurement(idx++, "Host Basic Data Duplicate Messages", "L5-7 Server|Basic", "hostBasicDataGenDuplicateMessages"));

            // The basic data DSCP rows go to a separate DSCP tab, one row per class from Best
            // Effort through CS7, 21 in all. The command group later adds its own 21 rows under
            // the same tab string.
            final String tabbasicDscpName = "L5-7 Server|DSCP";
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP Best Effort", tabbasicDscpName, "hostBasicDataGenDscpBestEffort"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP CS1", tabbasicDscpName, "hostBasicDataGenDscpCS1"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP AF11", tabbasicDscpName, "hostBasicDataGenDscpAF11"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP AF12", tabbasicDscpName, "hostBasicDataGenDscpAF12"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP AF13", tabbasicDscpName, "hostBasicDataGenDscpAF13"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP CS2", tabbasicDscpName, "hostBasicDataGenDscpCS2"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP AF21", tabbasicDscpName, "hostBasicDataGenDscpAF21"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP AF22", tabbasicDscpName, "hostBasicDataGenDscpAF22"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP AF23", tabbasicDscpName, "hostBasicDataGenDscpAF23"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP CS3", tabbasicDscpName, "hostBasicDataGenDscpCS3"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP AF31", tabbasicDscpName, "hostBasicDataGenDscpAF31"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP AF32", tabbasicDscpName, "hostBasicDataGenDscpAF32"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP AF33", tabbasicDscpName, "hostBasicDataGenDscpAF33"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP CS4", tabbasicDscpName, "hostBasicDataGenDscpCS4"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP AF41", tabbasicDscpName, "hostBasicDataGenDscpAF41"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP AF42", tabbasicDscpName, "hostBasicDataGenDscpAF42"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP AF43", tabbasicDscpName, "hostBasicDataGenDscpAF43"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP CS5", tabbasicDscpName, "hostBasicDataGenDscpCS5"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP EF", tabbasicDscpName, "hostBasicDataGenDscpEF"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP CS6", tabbasicDscpName, "hostBasicDataGenDscpCS6"));
            measurements.add(new ScriptMeasurement(idx++, "Basic Data DSCP CS7", tabbasicDscpName, "hostBasicDataGenDscpCS7"));
            // The ping rows sit inside the basic data group, so every profile with basic data
            // lists them, not only ping. The first error code row uses the max_float kind with
            // trailing "1", while the MOS min and max rows elsewhere pass "1000".
            measurements.add(new ScriptMeasurement(idx++, "Ping First Error Code", "L5-7 Server|Basic", "max_float" ,"hostBasicDataGenPingErrorCode", "", true, "1"));
            measurements.add(new ScriptMeasurement(idx++, "Pings Sent", "L5-7 Server|Basic", "hostBasicDataGenPingSent"));
            measurements.add(new ScriptMeasurement(idx++, "Ping Replies Received", "L5-7 Server|Basic", "hostBasicDataGenPingReplyReceived"));
            measurements.add(new ScriptMeasurement(idx++, "Pings Received", "L5-7 Server|Basic", "hostBasicDataGenPingReceived"));


            // The UDP estimate and percentile rows are added only when udp itself is in the
            // profile, and only inside the basic data block. If the license rules disallow basic
            // data, they are skipped even for udp.
            if (wantUDP)
            {
                idx = measurements.size() + 1;
                // The estimated RTD and OWD averages name their Est count variables as their last
                // argument, just as the measured averages do. The confidence, percentile, median
                // and deviation rows that follow pass null and name no count.
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message RTD Count", "L5-7 Server|Basic", "hostBasicDataGenMsgEstCntRTD"));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message RTD Average", "L5-7 Server|Basic", "div_us", "hostBasicDataGenMsgEstRTD", "", false, "hostBasicDataGenMsgEstCntRTD"));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message RTD Minimum", "L5-7 Server|Basic", "time_us_min", "hostBasicDataGenMsgEstMinRTD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message RTD Maximum", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgEstMaxRTD", "", false, null));

                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message RTD 99% Confidence", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgEst99ConfRTD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message RTD 90th Percentile", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgEst90thPctlRTD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message RTD 98th Percentile", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgEst98thPctlRTD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message RTD Median", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgEstMedianRTD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message RTD Standard Deviation", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgEstStdDeviRTD", "", false, null));

                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message OWD Count", "L5-7 Server|Basic", "hostBasicDataGenMsgEstCntOWD"));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message OWD Average", "L5-7 Server|Basic", "div_us", "hostBasicDataGenMsgEstOWD", "", false, "hostBasicDataGenMsgEstCntOWD"));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message OWD Minimum", "L5-7 Server|Basic", "time_us_min", "hostBasicDataGenMsgEstMinOWD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message OWD Maximum", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgEstMaxOWD", "", false, null));

                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message OWD 99% Confidence", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgEst99ConfOWD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message OWD 90th Percentile", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgEst90thPctlOWD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message OWD 98th Percentile", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgEst98thPctlOWD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message OWD Median", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgEstMedianOWD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Estimated Basic Data Message OWD Standard Deviation", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgEstStdDeviOWD", "", false, null));

                // The measured percentile, median and deviation rows follow the estimated ones and
                // also exist only for udp. The measured RTD and OWD averages shared by all basic
                // data protocols are in the block above.
                measurements.add(new ScriptMeasurement(idx++, "Basic Data Message RTD 99% Confidence", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsg99ConfRTD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Basic Data Message RTD 90th Percentile", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsg90thPctlRTD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Basic Data Message RTD 98th Percentile", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsg98thPctlRTD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Basic Data Message RTD Median", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgMedianRTD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Basic Data Message RTD Standard Deviation", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgStdDeviRTD", "", false, null));

                measurements.add(new ScriptMeasurement(idx++, "Basic Data Message OWD 99% Confidence", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsg99ConfOWD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Basic Data Message OWD 90th Percentile", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsg90thPctlOWD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Basic Data Message OWD 98th Percentile", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsg98thPctlOWD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Basic Data Message OWD Median", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgMedianOWD", "", false, null));
                measurements.add(new ScriptMeasurement(idx++, "Basic Data Message OWD Standard Deviation", "L5-7 Server|Basic", "time_us", "hostBasicDataGenMsgStdDeviOWD", "", false, null));
            }
        }

        //------------------------------------------------------------------------

        if (wantCommands)
        {
            // Command rows, listed when commands are wanted and allowed. Numbering continues from
            // the basic data rows when there are any, and otherwise from the value computed after
            // the socket helper.
            measurements.add(new ScriptMeasurement(idx++, "Host Attempted Mainflow Transaction Count", "L5-7 Server|Advanced", "hostCommandGenMainTransactionCount"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Transaction Count", "L5-7 Server|Advanced", "hostCommandGenTotalTransactionCount"));
            // Average Transaction Time names the total transaction count as its last argument. The
            // RTD rows further down, by contrast, are plain counters with no derived kind.
            measurements.add(new ScriptMeasurement(idx++, "Average Transaction Time", "L5-7 Server|Advanced", "div_us", "hostCommandGenTotalTransactionTime", "", false, "hostCommandGenTotalTransactionCount"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Messages Received", "L5-7 Server|Advanced", "hostCommandGenTotalMessagesReceived"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Messages Sent", "L5-7 Server|Advanced", "hostCommandGenTotalMessagesSent"));

            measurements.add(new ScriptMeasurement(idx++, "Host One Way Command Messages Count", "L5-7 Server|Advanced", "hostCommandGenOWDMessages"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Message One Way Trip Delay", "L5-7 Server|Advanced", "div_us", "hostCommandGenMessageOneWayDelay", "", false, "hostCommandGenOWDMessages"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Message Minimum One Way Delay", "L5-7 Server|Advanced", "time_us_min", "hostCommandGenMessageMinDelay", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Message Maximum One Way Delay", "L5-7 Server|Advanced", "time_us", "hostCommandGenMessageMaxDelay", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Messages Lost", "L5-7 Server|Advanced", "hostCommandGenMessagesLost"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Messages Invalid", "L5-7 Server|Advanced", "hostCommandGenInvalidMessages"));

            measurements.add(new ScriptMeasurement(idx++, "Host Command Duplicate Messages", "L5-7 Server|Advanced", "hostCommandGenDuplicateMessages"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Failed Transactions", "L5-7 Server|Advanced", "hostCommandGenFailedTransactions"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Out of Sequence Commands", "L5-7 Server|Advanced", "hostCommandGenOutOfSequenceCommands"));

            measurements.add(new ScriptMeasurement(idx++, "Host Command Total RTD Messages", "L5-7 Server|Advanced", "hostCommandGenRTDMessages"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Message Round Trip Delay", "L5-7 Server|Advanced", "hostCommandGenMessageRoundTripDelay"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Message Minimum RTD", "L5-7 Server|Advanced", "hostCommandGenMessageMinRTD"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Message Maximum RTD", "L5-7 Server|Advanced", "hostCommandGenMessageMaxRTD"));

            // The ipNode rows carry no host command prefix in their variable names, yet they are
            // listed only as part of the command group.
            measurements.add(new ScriptMeasurement(idx++, "Host Sent Packets", "L5-7 Server|Advanced", "ipNodePacketsSent"));
            measurements.add(new ScriptMeasurement(idx++, "Host Received Packets", "L5-7 Server|Advanced", "ipNodePacketsReceived"));
            measurements.add(new ScriptMeasurement(idx++, "Host Sent Bytes", "L5-7 Server|Advanced", "ipNodeBytesSent"));
            measurements.add(new ScriptMeasurement(idx++, "Host Received Bytes", "L5-7 Server|Advanced", "ipNodeBytesReceived"));
            measurements.add(new ScriptMeasurement(idx++, "Host Packets", "L5-7 Server|Advanced", "ipNodePackets"));
            measurements.add(new ScriptMeasurement(idx++, "Host Bytes", "L5-7 Server|Advanced", "ipNodeBytes"));
            measurements.add(new ScriptMeasurement(idx++, "Host Invalid Packets Received", "L5-7 Server|Advanced", "ipNodeInvalidRx"));
            // Host Packets/Sec passes null as trailing value while Host Bits/Sec passes "8000".
            // Both are rates over the ipNode totals listed just above.
            measurements.add(new ScriptMeasurement(idx++, "Host Packets/Sec", "L5-7 Server|Advanced", "rate", "ipNodePackets", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "Host Bits/Sec", "L5-7 Server|Advanced", "rate", "ipNodeBytes", "", false, "8000"));
            measurements.add(new ScriptMeasurement(idx++, "Host Sent Packets Discarded", "L5-7 Server|Advanced", "ipNodeSentDiscard"));
            measurements.add(new ScriptMeasurement(idx++, "Host Received Packets Discarded", "L5-7 Server|Advanced", "ipNodeReceiveDiscard"));
            measurements.add(new ScriptMeasurement(idx++, "Host Packets Discarded", "L5-7 Server|Advanced", "ipNodeDiscard"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Encrypted Content Filled Messages Sent", "L5-7 Server|Advanced", "hostCommandGenEncryptedFillsSent"));
            measurements.add(new ScriptMeasurement(idx++, "Host Command Signed Content Filled Messages Sent", "L5-7 Server|Advanced", "hostCommandGenSignedFillsSent"));

            // Same tab string as the basic data DSCP rows, so when both groups are wanted the two
            // sets of 21 rows share that tab and are told apart by their Basic Data or Command
            // labels.
            final String tabCommandDscpName = "L5-7 Server|DSCP";
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP Best Effort", tabCommandDscpName, "hostCommandGenDscpBestEffort"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP CS1", tabCommandDscpName, "hostCommandGenDscpCS1"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP AF11", tabCommandDscpName, "hostCommandGenDscpAF11"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP AF12", tabCommandDscpName, "hostCommandGenDscpAF12"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP AF13", tabCommandDscpName, "hostCommandGenDscpAF13"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP CS2", tabCommandDscpName, "hostCommandGenDscpCS2"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP AF21", tabCommandDscpName, "hostCommandGenDscpAF21"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP AF22", tabCommandDscpName, "hostCommandGenDscpAF22"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP AF23", tabCommandDscpName, "hostCommandGenDscpAF23"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP CS3", tabCommandDscpName, "hostCommandGenDscpCS3"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP AF31", tabCommandDscpName, "hostCommandGenDscpAF31"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP AF32", tabCommandDscpName, "hostCommandGenDscpAF32"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP AF33", tabCommandDscpName, "hostCommandGenDscpAF33"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP CS4", tabCommandDscpName, "hostCommandGenDscpCS4"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP AF41", tabCommandDscpName, "hostCommandGenDscpAF41"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP AF42", tabCommandDscpName, "hostCommandGenDscpAF42"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP AF43", tabCommandDscpName, "hostCommandGenDscpAF43"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP CS5", tabCommandDscpName, "hostCommandGenDscpCS5"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP EF", tabCommandDscpName, "hostCommandGenDscpEF"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP CS6", tabCommandDscpName, "hostCommandGenDscpCS6"));
            measurements.add(new ScriptMeasurement(idx++, "Command DSCP CS7", tabCommandDscpName, "hostCommandGenDscpCS7"));

            // The SSL rows are nested inside the command block, so they need commands to be wanted
            // and allowed. Example: with feat_export not SSE and no ts_command_gen license, an
            // https profile gets neither command nor SSL rows. Because ftps sets wantFBFtps, plain
            // ftps also leads here.
            if (wantSSL || wantFbHttps || wantFBFtps || wantFtpsImplicit)
            {
                String sslTab = "L5-7 Server|SSL";
                // Eighteen rows, a sent and received pair for each of nine handshake and record
                // counters, all on one SSL tab held in the local sslTab.
                measurements.add(new ScriptMeasurement(idx++, "SSL Client Hello Sent", sslTab, "hostSslClientHelloSent"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Client Hello Received", sslTab, "hostSslClientHelloRcvd"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Server Hello Sent", sslTab, "hostSslServerHelloSent"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Server Hello Received", sslTab, "hostSslServerHelloRcvd"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Certificate Sent", sslTab, "hostSslCertificateSent"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Certificate Received", sslTab, "hostSslCertificateRcvd"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Server Key Exchange Sent", sslTab, "hostSslServerKeyExchangeSent"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Server Key Exchange Received", sslTab, "hostSslServerKeyExchangeRcvd"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Server Hello Done Sent", sslTab, "hostSslServerHelloDoneSent"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Server Hello Done Received", sslTab, "hostSslServerHelloDoneRcvd"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Client Key Exchange Sent", sslTab, "hostSslClientKeyExchangeSent"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Client Key Exchange Received", sslTab, "hostSslClientKeyExchangeRcvd"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Finished Sent", sslTab, "hostSslFinishedSent"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Finished Received", sslTab, "hostSslFinishedRcvd"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Change Cipher Spec Sent", sslTab, "hostSslChangeCipherSpecSent"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Change Cipher Spec Received", sslTab, "hostSslChangeCipherSpecRcvd"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Alert Sent", sslTab, "hostSslAlertSent"));
                measurements.add(new ScriptMeasurement(idx++, "SSL Alert Rcvd", sslTab, "hostSslAlertRcvd"));
            }
        }

		// The ULP rows depend neither on basic data nor on commands, so ulp always gets them
		// regardless of licenses. Old-style calls never do, since old style leaves wantULP false.
		// Numbering continues from whichever group came before.
		if (wantULP)
		{
			// The SUPL counters use variable names starting with UlpSrv, unlike the host-prefixed
			// names used by most other groups.
			measurements.add(new ScriptMeasurement(idx++, "SUPL Starts Received", "ULP Server", "UlpSrvSuplStartReceived"));
			measurements.add(new ScriptMeasurement(idx++, "SUPL Responses Sent", "ULP Server", "UlpSrvSuplResponseSent"));
			measurements.add(new ScriptMeasurement(idx++, "SUPL Ends Received", "ULP Server", "UlpSrvSuplEndReceived"));
			measurements.add(new ScriptMeasurement(idx++, "SUPL Ends Sent", "ULP Server", "UlpSrvSuplEndSent"));
			measurements.add(new ScriptMeasurement(idx++, "SUPL POS Inits Received", "ULP Server", "UlpSrvSuplPosInitReceived"));
			measurements.add(new ScriptMeasurement(idx++, "SUPL POS Received", "ULP Server", "UlpSrvSuplPosReceived"));
			measurements.add(new ScriptMeasurement(idx++, "SUPL POS Sent", "ULP Server", "UlpSrvSuplPosSent"));
			measurements.add(new ScriptMeasurement(idx++, "SUPL Inits Sent", "ULP Server", "UlpSrvSuplInitSent"));
			measurements.add(new ScriptMeasurement(idx++, "SUPL ST1 Timeouts", "ULP Server", "UlpSrvSt1Timeout"));
			measurements.add(new ScriptMeasurement(idx++, "SUPL ST2 Timeouts", "ULP Server", "UlpSrvSt2Timeout"));

			// The LPP, LPPa and LPPe variable names are built by joining a prefix constant and a
			// suffix. For example, "lppSrv" + "AckSent" gives lppSrvAckSent, so a typo in a prefix
			// constant changes every row that uses it.
			final String lppSrvVarNamePfx = "lppSrv";
			measurements.add(new ScriptMeasurement(idx++, "Request Capabilities Sent", "LPP Server", lppSrvVarNamePfx + "RequestCapSent"));
			measurements.add(new ScriptMeasurement(idx++, "Provide Capabilities Received", "LPP Server", lppSrvVarNamePfx + "ProvideCapRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "Unsolicited Provide Capabilities Received", "LPP Server", lppSrvVarNamePfx + "UnsolProvideCapRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "Request ADs Received", "LPP Server", lppSrvVarNamePfx + "RequestADRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "Provide ADs Sent", "LPP Server", lppSrvVarNamePfx + "ProvideADSent"));
			measurements.add(new ScriptMeasurement(idx++, "Unsolicited Provide AD Sent", "LPP Server", lppSrvVarNamePfx + "UnsolProvideADSent"));
			measurements.add(new ScriptMeasurement(idx++, "Request Location Information Sent", "LPP Server", lppSrvVarNamePfx + "RequestLocInfoSent"));
			measurements.add(new ScriptMeasurement(idx++, "Provide Location Information Received", "LPP Server", lppSrvVarNamePfx + "ProvideLocInfoRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "Unsolicited Provide Location Information Received", "LPP Server", lppSrvVarNamePfx + "UnsolProvideLocInfoRcvd"));

			measurements.add(new ScriptMeasurement(idx++, "Request Capabilities Retransmissions Sent", "LPP Server", lppSrvVarNamePfx + "RequestCapRetranSent"));
			measurements.add(new ScriptMeasurement(idx++, "Provide ADs Retransmissions Sent", "LPP Server", lppSrvVarNamePfx + "ProvideADRetranSent"));
			measurements.add(new ScriptMeasurement(idx++, "Request Location Information Retransmissions Sent", "LPP Server", lppSrvVarNamePfx + "RequestLocInfoRetranSent"));
			measurements.add(new ScriptMeasurement(idx++, "Error Retransmissions Sent", "LPP Server", lppSrvVarNamePfx + "ErrorRetranSent"));
			measurements.add(new ScriptMeasurement(idx++, "Abort Retransmissions Sent", "LPP Server", lppSrvVarNamePfx + "AbortRetranSent"));

			measurements.add(new ScriptMeasurement(idx++, "Acks Sent", "LPP Server", lppSrvVarNamePfx + "AckSent"));
			measurements.add(new ScriptMeasurement(idx++, "Acks Received", "LPP Server", lppSrvVarNamePfx + "AckRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "Errors Sent", "LPP Server", lppSrvVarNamePfx + "ErrorSent"));
			measurements.add(new ScriptMeasurement(idx++, "Errors Received", "LPP Server", lppSrvVarNamePfx + "ErrorRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "Aborts Sent", "LPP Server", lppSrvVarNamePfx + "AbortSent"));
			measurements.add(new ScriptMeasurement(idx++, "Aborts Received", "LPP Server", lppSrvVarNamePfx + "AbortRcvd"));

			final String lppaSrvVarNamePfx = "lppaSrv";
			// The LPPa rows go to their own session tab. The LPPe rows after them return to the
			// LPP Server tab and carry an LPPe label prefix to tell them apart from the plain LPP
			// rows there.
			final String lppaSrvSesTab = "LPPa Server Session";
			measurements.add(new ScriptMeasurement(idx++, "Ecid Measurement Initiation Req Sent", lppaSrvSesTab, lppaSrvVarNamePfx + "EcidMeasureInitReqSent"));
			measurements.add(new ScriptMeasurement(idx++, "Ecid Measurement Initiation Resp Rcvd", lppaSrvSesTab, lppaSrvVarNamePfx + "EcidMeasureInitRespRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "Ecid Measurement Initiation Fail Rcvd", lppaSrvSesTab, lppaSrvVarNamePfx + "EcidMeasureInitFailRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "Ecid Measurement Fail Indication Rcvd", lppaSrvSesTab, lppaSrvVarNamePfx + "EcidMeasureFailIndRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "Ecid Measurement Report Rcvd", lppaSrvSesTab, lppaSrvVarNamePfx + "EcidMeasureReportRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "Ecid Measurement Termination Command Sent", lppaSrvSesTab, lppaSrvVarNamePfx + "EcidMeasureTermCommSent"));

			measurements.add(new ScriptMeasurement(idx++, "OTDOA Information Request Sent", lppaSrvSesTab, lppaSrvVarNamePfx + "OtdoaInfoReqSent"));
			measurements.add(new ScriptMeasurement(idx++, "OTDOA Information Response Rcvd", lppaSrvSesTab, lppaSrvVarNamePfx + "OtdoaInfoRespRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "OTDOA Information Failure Rcvd", lppaSrvSesTab, lppaSrvVarNamePfx + "OtdoaInfoFailRcvd"));
			final String lppeSrvVarNamePfx = "lppeSrv";

			measurements.add(new ScriptMeasurement(idx++, "LPPe Request Capabilities Sent", "LPP Server", lppeSrvVarNamePfx + "ReqCapSent"));
			measurements.add(new ScriptMeasurement(idx++, "LPPe Provide Capabilities Received", "LPP Server", lppeSrvVarNamePfx + "ProvideCapRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "LPPe Request AD Received", "LPP Server", lppeSrvVarNamePfx + "RequestADRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "LPPe Provide AD Sent", "LPP Server", lppeSrvVarNamePfx + "ProvideADSent"));
			measurements.add(new ScriptMeasurement(idx++, "LPPe Request Location Information Sent", "LPP Server", lppeSrvVarNamePfx + "RequestLocInfoSent"));
			measurements.add(new ScriptMeasurement(idx++, "LPPe Provide Location Information Received", "LPP Server", lppeSrvVarNamePfx + "ProvideLocInfoRcvd"));
			measurements.add(new ScriptMeasurement(idx++, "LPPe Server Encoding Error", "LPP Server", lppeSrvVarNamePfx + "EncodingError"));
			measurements.add(new ScriptMeasurement(idx++, "LPPe Server Decoding Error", "LPP Server", lppeSrvVarNamePfx + "DecodingError"));
		}

		// twamp_lite also enables basic data, so the TWAMP rows always come after the basic data
		// rows, and after any command and ULP rows the profile asks for.
		if(wantTwamp){

			// The TWAMP helper numbers its rows from the collection size on its own and does not
			// advance idx, so idx is reset from the size after it.
			addTwampMeasurements(measurements);
			idx = measurements.size() + 1;

		}

        //------------------------------------------------------------------------

        final String OutOfOrderName = "RTP Packets Received Out Of Order",
                LatePacketsName = "RTP Packets Late Arrival", PacketsLostName = "RTP Packets Lost", PacketsLostHandoverName = "RTP Packets Lost Due to Inter-Tech Handover",
                PacketEstimatesName = "RTP Packets Expected";

        //------------------------------------------------------------------------

        if (wantVoice)		
        {
        	
            // Voice rows continue the running number from whichever group came last. The shared
            // label constants defined above are used again in the video group, so both tabs show
            // identical names for those counters.
            measurements.add(new ScriptMeasurement(idx++, "RTP Packets Sent", "L5-7 Server|Voice", "hostRtpVoiceTxPackets"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Packets Sent/Sec", "L5-7 Server|Voice", "rate", "hostRtpVoiceTxPackets", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Sent Packets Discarded", "L5-7 Server|Voice", "hostRtpVoiceTxPacketsDiscarded"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Packets Received", "L5-7 Server|Voice", "hostRtpVoiceRxPackets"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Packets Received/Sec", "L5-7 Server|Voice", "rate", "hostRtpVoiceRxPackets", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Received Packets Discarded", "L5-7 Server|Voice", "hostRtpVoiceRxPacketsDiscarded"));
            measurements.add(new ScriptMeasurement(idx++, OutOfOrderName, "L5-7 Server|Voice", "hostRtpVoiceRxPacketsOutOfOrder"));

            measurements.add(new ScriptMeasurement(idx++, "RTP Bytes Sent", "L5-7 Server|Voice", "hostRtpVoiceBytesSent"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Bits Sent/Sec", "L5-7 Server|Voice", "rate", "hostRtpVoiceBytesSent", "", false, "8000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Bytes Received", "L5-7 Server|Voice", "hostRtpVoiceBytesRcvd"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Bits Received/Sec", "L5-7 Server|Voice", "rate", "hostRtpVoiceBytesRcvd", "", false, "8000"));

            measurements.add(new ScriptMeasurement(idx++, LatePacketsName, "L5-7 Server|Voice", "hostRtpVoiceRxPacketsLateArrival"));
            measurements.add(new ScriptMeasurement(idx++, PacketsLostName, "L5-7 Server|Voice", "hostRtpVoiceRxPacketsLost"));
            measurements.add(new ScriptMeasurement(idx++, PacketsLostHandoverName, "L5-7 Server|Voice", "hostRtpVoiceRxPacketsLostHandover"));
            // This expected row must stay directly above the loss % row that follows. Java
            // evaluates that call's arguments left to right, so its own idx++ runs first and idx -
            // 2 then points at this row.
            measurements.add(new ScriptMeasurement(idx++, PacketEstimatesName, "L5-7 Server|Voice", "hostRtpVoiceRxPacketsExpected"));
            // The two number arguments are the numbers of the lost and expected measurements,
            // added three places and one place earlier. If this row is number 40, they refer to 37 and 39. Inserting or
            // removing rows above it changes which measurements they point to.
            measurements.add(new ScriptMeasurement(idx++, "RTP Packet Loss %", "L5-7 Server|Voice", "pct_ratio", "hostRtpVoicePacketLossPct", idx - 4, idx - 2));
            // In the voice group, Loss Time comes right after the loss percentage; the video group
            // lists it after the latency rows instead.
            measurements.add(new ScriptMeasurement(idx++, "RTP Packet Loss Time", "L5-7 Server|Voice", "time_us", "hostRtpVoicePacketLossTime", "", false, null));

            // Gap rows give three size classes and a total. The average gap row names the total
            // gap count variable as its last argument, and the min and max rows follow.
            measurements.add(new ScriptMeasurement(idx++, "RTP Short Gap Count", "L5-7 Server|Voice", "hostRtpVoiceRxShortGaps"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Middle Gap Count", "L5-7 Server|Voice", "hostRtpVoiceRxMiddleGaps"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Long Gap Count", "L5-7 Server|Voice", "hostRtpVoiceRxLongGaps"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Total Gap Count", "L5-7 Server|Voice", "hostRtpVoiceRxTotalGaps"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Average Gap Time", "L5-7 Server|Voice", "div_us", "hostRtpVoiceRxGap", "", false, "hostRtpVoiceRxTotalGaps"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Minimum Packet Gap", "L5-7 Server|Voice", "time_us_min", "hostRtpVoiceRxMinGap", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Maximum Packet Gap", "L5-7 Server|Voice", "time_us", "hostRtpVoiceRxMaxGap", "", false, null));

            // Each jitter, latency, RTCP RTD and RTCP jitter set opens with an int count flagged
            // true, followed by an average naming that count, the same pattern used for the basic
            // data delay rows.
            measurements.add(new ScriptMeasurement(idx++, "RTP Total Jitter Events", "L5-7 Server|Voice", "int", "hostRtpVoiceJitterCount", "", true, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Average Jitter", "L5-7 Server|Voice", "div_us", "hostRtpVoiceJitterTime", "", false, "hostRtpVoiceJitterCount"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Minimum Jitter", "L5-7 Server|Voice", "time_us_min", "hostRtpVoiceMinJitter", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Maximum Jitter", "L5-7 Server|Voice", "time_us", "hostRtpVoiceMaxJitter", "", false, null));

            measurements.add(new ScriptMeasurement(idx++, "RTP Total Latency Events", "L5-7 Server|Voice", "int", "hostRtpVoiceLatencyCount", "", true, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Average Latency", "L5-7 Server|Voice", "div_us", "hostRtpVoiceLatency", "", false, "hostRtpVoiceLatencyCount"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Minimum Latency", "L5-7 Server|Voice", "time_us_min", "hostRtpVoiceMinLatency", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Maximum Latency", "L5-7 Server|Voice", "time_us", "hostRtpVoiceMaxLatency", "", false, null));

            // The RTCP counters are listed by report type, SR, RR and XR, each sent and received,
            // followed by discarded packets and the RTP-side counts.
            measurements.add(new ScriptMeasurement(idx++, "RTCP Packets Sent", "L5-7 Server|Voice", "hostRtpVoiceRtcpTxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Packets Received", "L5-7 Server|Voice", "hostRtpVoiceRtcpRxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Bytes Sent", "L5-7 Server|Voice", "hostRtpVoiceRtcpTxBytes"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Bytes Received", "L5-7 Server|Voice", "hostRtpVoiceRtcpRxBytes"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP SR Packets Sent", "L5-7 Server|Voice", "hostRtpVoiceRtcpSrTxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP SR Packets Received", "L5-7 Server|Voice", "hostRtpVoiceRtcpSrRxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RR Packets Sent", "L5-7 Server|Voice", "hostRtpVoiceRtcpRrTxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RR Packets Received", "L5-7 Server|Voice", "hostRtpVoiceRtcpRrRxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP XR Packets Sent", "L5-7 Server|Voice", "hostRtpVoiceRtcpXrTxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP XR Packets Received", "L5-7 Server|Voice", "hostRtpVoiceRtcpXrRxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Received Packets Discarded", "L5-7 Server|Voice", "hostRtpVoiceRtcpPktsDiscarded"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RTP Packets Sent", "L5-7 Server|Voice", "hostRtpVoiceRtcpRtpTxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RTP Bytes Sent", "L5-7 Server|Voice", "hostRtpVoiceRtcpRtpTxBytes"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Received RTP Packets Lost", "L5-7 Server|Voice", "hostRtpVoiceRtcpRtpRxPktsLost"));
            
            measurements.add(new ScriptMeasurement(idx++, "RTCP RTD Count", "L5-7 Server|Voice", "int", "hostRtpVoiceRtcpRtdCnt", "", true, null));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Average RTD", "L5-7 Server|Voice", "div_us", "hostRtpVoiceRtcpRtd", "", false, "hostRtpVoiceRtcpRtdCnt"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Minimum RTD", "L5-7 Server|Voice", "time_us_min", "hostRtpVoiceRtcpRtdMin", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Maximum RTD", "L5-7 Server|Voice", "time_us", "hostRtpVoiceRtcpRtdMax", "", false, null));

            measurements.add(new ScriptMeasurement(idx++, "RTCP RTP Total Jitter Events", "L5-7 Server|Voice", "int", "hostRtpVoiceRtcpJitterCnt", "", true, null));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RTP Average Jitter", "L5-7 Server|Voice", "div_us", "hostRtpVoiceRtcpJitter", "", false, "hostRtpVoiceRtcpJitterCnt"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RTP Minimum Jitter", "L5-7 Server|Voice", "time_us_min", "hostRtpVoiceRtcpJitterMin", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RTP Maximum Jitter", "L5-7 Server|Voice", "time_us", "hostRtpVoiceRtcpJitterMax", "", false, null));



            // In the MOS-LQOn set, the count row is an int flagged false, unlike the jitter and
            // latency counts flagged true. The average uses another constructor, taking false,
            // 0.001 and the count variable, while the min and max rows pass "1000".
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-LQOn Meas Count", "L5-7 Server|Voice", "int", "hostRtpVoiceMosLqonCnt", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-LQOn Average", "L5-7 Server|Voice", "avg_float", "hostRtpVoiceMosLqonValue", false, 0.001, "hostRtpVoiceMosLqonCnt"));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-LQOn Minimum", "L5-7 Server|Voice", "min_float", "hostRtpVoiceMosLqonMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-LQOn Maximum", "L5-7 Server|Voice", "max_float", "hostRtpVoiceMosLqonMax", "", false, "1000"));
            // The tab is set here for the first warning row and stays in place for the MOS-LQOsw
            // row, which changes only name and varName. If the two blocks are split up or
            // reordered, the tab has to be set again.
            warningAttributes.tab = "L5-7 Server|Voice";
            warningAttributes.name = "RTP MOS-LQOn Failures";
            warningAttributes.varName ="hostRtpVoiceMosLqonFailed";
            // This row takes its name, tab, variable, level, operator and expected value from the
            // warning template instead of a kind string.
            measurements.add(new ScriptMeasurement(idx++, warningAttributes));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-LQOn Successes", "L5-7 Server|Voice", "hostRtpVoiceMosLqonSuccess"));
            
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-LQOsw Meas Count", "L5-7 Server|Voice", "int", "hostRtpVoiceMosLqoswCnt", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-LQOsw Average", "L5-7 Server|Voice", "avg_float", "hostRtpVoiceMosLqoswValue", false, 0.001, "hostRtpVoiceMosLqoswCnt"));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-LQOsw Minimum", "L5-7 Server|Voice", "min_float", "hostRtpVoiceMosLqoswMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-LQOsw Maximum", "L5-7 Server|Voice", "max_float", "hostRtpVoiceMosLqoswMax", "", false, "1000"));
            warningAttributes.name = "RTP MOS-LQOsw Failures";
            warningAttributes.varName ="hostRtpVoiceMosLqoswFailed";
            measurements.add(new ScriptMeasurement(idx++, warningAttributes));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-LQOsw Successes", "L5-7 Server|Voice", "hostRtpVoiceMosLqoswSuccess"));
            
            // The POLQA ECs row uses the float kind with trailing "3600000"; the video group ends
            // its PEVQ rows with a matching row.
            measurements.add(new ScriptMeasurement(idx++, "RTP POLQA ECs Consumed", "L5-7 Server|Voice", "float", "hostRtpVoiceEcs", "", false, "3600000"));            
        }
        
        

        //------------------------------------------------------------------------

        if (wantVideo)
        {
            // The video rows start like the voice rows but have no handover-loss row and no gap
            // rows. This is why the video loss % row looks two rows back for the lost count, where
            // voice looks three back.
            measurements.add(new ScriptMeasurement(idx++, "RTP Packets Sent", "L5-7 Server|Video", "hostRtpVideoTxPackets"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Packets Sent/Sec", "L5-7 Server|Video", "rate", "hostRtpVideoTxPackets", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Sent Packets Discarded", "L5-7 Server|Video", "hostRtpVideoTxPacketsDiscarded"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Packets Received", "L5-7 Server|Video", "hostRtpVideoRxPackets"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Packets Received/Sec", "L5-7 Server|Video", "rate", "hostRtpVideoRxPackets", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Received Packets Discarded", "L5-7 Server|Video", "hostRtpVideoRxPacketsDiscarded"));
            measurements.add(new ScriptMeasurement(idx++, OutOfOrderName, "L5-7 Server|Video", "hostRtpVideoRxPacketsOutOfOrder"));

            measurements.add(new ScriptMeasurement(idx++, "RTP Bytes Sent", "L5-7 Server|Video", "hostRtpVideoBytesSent"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Bits Sent/Sec", "L5-7 Server|Video", "rate", "hostRtpVideoBytesSent", "", false, "8000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Bytes Received", "L5-7 Server|Video", "hostRtpVideoBytesRcvd"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Bits Received/Sec", "L5-7 Server|Video", "rate", "hostRtpVideoBytesRcvd", "", false, "8000"));

            measurements.add(new ScriptMeasurement(idx++, LatePacketsName, "L5-7 Server|Video", "hostRtpVideoRxPacketsLateArrival"));
            measurements.add(new ScriptMeasurement(idx++, PacketsLostName, "L5-7 Server|Video", "hostRtpVideoRxPacketsLost"));
            // This expected row must stay directly above the loss % row, because that row's idx
            // has already been advanced by its own idx++ when idx - 2 is computed.
            measurements.add(new ScriptMeasurement(idx++, PacketEstimatesName, "L5-7 Server|Video", "hostRtpVideoRxPacketsExpected"));
            // Like the voice loss row, this passes the numbers of the lost and expected rows,
            // here two places and one place earlier. For example, if this row is number 60, they are 58 and 59. Insert rows
            // above it with care.
            measurements.add(new ScriptMeasurement(idx++, "RTP Packet Loss %", "L5-7 Server|Video", "pct_ratio", "hostRtpVideoPacketLossPct", idx - 3, idx - 2));

            measurements.add(new ScriptMeasurement(idx++, "RTP Total Jitter Events", "L5-7 Server|Video", "int", "hostRtpVideoJitterCount", "", true, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Average Jitter", "L5-7 Server|Video", "div_us", "hostRtpVideoJitterTime", "", false, "hostRtpVideoJitterCount"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Minimum Jitter", "L5-7 Server|Video", "time_us_min", "hostRtpVideoMinJitter", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Maximum Jitter", "L5-7 Server|Video", "time_us", "hostRtpVideoMaxJitter", "", false, null));

            measurements.add(new ScriptMeasurement(idx++, "RTP Total Latency Events", "L5-7 Server|Video", "int", "hostRtpVideoLatencyCount", "", true, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Average Latency", "L5-7 Server|Video", "div_us", "hostRtpVideoLatency", "", false, "hostRtpVideoLatencyCount"));
            measurements.add(new ScriptMeasurement(idx++, "RTP Minimum Latency", "L5-7 Server|Video", "time_us_min", "hostRtpVideoMinLatency", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP Maximum Latency", "L5-7 Server|Video", "time_us", "hostRtpVideoMaxLatency", "", false, null));

            measurements.add(new ScriptMeasurement(idx++, "RTP Packet Loss Time", "L5-7 Server|Video", "time_us", "hostRtpVideoPacketLossTime", "", false, null));

            measurements.add(new ScriptMeasurement(idx++, "RTCP Packets Sent", "L5-7 Server|Video", "hostRtpVideoRtcpTxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Packets Received", "L5-7 Server|Video", "hostRtpVideoRtcpRxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Bytes Sent", "L5-7 Server|Video", "hostRtpVideoRtcpTxBytes"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Bytes Received", "L5-7 Server|Video", "hostRtpVideoRtcpRxBytes"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP SR Packets Sent", "L5-7 Server|Video", "hostRtpVideoRtcpSrTxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP SR Packets Received", "L5-7 Server|Video", "hostRtpVideoRtcpSrRxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RR Packets Sent", "L5-7 Server|Video", "hostRtpVideoRtcpRrTxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RR Packets Received", "L5-7 Server|Video", "hostRtpVideoRtcpRrRxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP XR Packets Sent", "L5-7 Server|Video", "hostRtpVideoRtcpXrTxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP XR Packets Received", "L5-7 Server|Video", "hostRtpVideoRtcpXrRxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Received Packets Discarded", "L5-7 Server|Video", "hostRtpVideoRtcpPktsDiscarded"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RTP Packets Sent", "L5-7 Server|Video", "hostRtpVideoRtcpRtpTxPkts"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RTP Bytes Sent", "L5-7 Server|Video", "hostRtpVideoRtcpRtpTxBytes"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Received RTP Packets Lost", "L5-7 Server|Video", "hostRtpVideoRtcpRtpRxPktsLost"));
            
            measurements.add(new ScriptMeasurement(idx++, "RTCP RTD Count", "L5-7 Server|Video", "int", "hostRtpVideoRtcpRtdCnt", "", true, null));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Average RTD", "L5-7 Server|Video", "div_us", "hostRtpVideoRtcpRtd", "", false, "hostRtpVideoRtcpRtdCnt"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Minimum RTD", "L5-7 Server|Video", "time_us_min", "hostRtpVideoRtcpRtdMin", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTCP Maximum RTD", "L5-7 Server|Video", "time_us", "hostRtpVideoRtcpRtdMax", "", false, null));

            measurements.add(new ScriptMeasurement(idx++, "RTCP RTP Total Jitter Events", "L5-7 Server|Video", "int", "hostRtpVideoRtcpJitterCnt", "", true, null));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RTP Average Jitter", "L5-7 Server|Video", "div_us", "hostRtpVideoRtcpJitter", "", false, "hostRtpVideoRtcpJitterCnt"));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RTP Minimum Jitter", "L5-7 Server|Video", "time_us_min", "hostRtpVideoRtcpJitterMin", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTCP RTP Maximum Jitter", "L5-7 Server|Video", "time_us", "hostRtpVideoRtcpJitterMax", "", false, null));

            // The PEVQ success, failure and overload counts are ints flagged false. Every PEVQ
            // average row below names hostRtpVideoMosPevqSuccess as its last argument, so they all
            // share that one count variable.
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-PEVQ Successes", "L5-7 Server|Video", "int", "hostRtpVideoMosPevqSuccess", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-PEVQ Failures", "L5-7 Server|Video", "int", "hostRtpVideoMosPevqFailed", "", false, null));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-PEVQ Overloaded", "L5-7 Server|Video", "int", "hostRtpVideoMosPevqOverloaded", "", false, null));

            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-PEVQ Average", "L5-7 Server|Video", "avg_float", "hostRtpVideoMosPevqValue", false, 0.001, "hostRtpVideoMosPevqSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-PEVQ Minimum", "L5-7 Server|Video", "min_float", "hostRtpVideoMosPevqMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-PEVQ Maximum", "L5-7 Server|Video", "max_float", "hostRtpVideoMosPevqMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-PEVQ Duration Average (s)", "L5-7 Server|Video", "avg_float", "hostRtpVideoMosPevqTimeValue", false, 0.001, "hostRtpVideoMosPevqSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-PEVQ Duration Minimum (s)", "L5-7 Server|Video", "min_float", "hostRtpVideoMosPevqTimeMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP MOS-PEVQ Duration Maximum (s)", "L5-7 Server|Video", "max_float", "hostRtpVideoMosPevqTimeMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ Decorrelation Indicator Average", "L5-7 Server|Video", "avg_float", "hostRtpVideoDecorrelationIndValue", false, 0.001, "hostRtpVideoMosPevqSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ Decorrelation Indicator Minimum", "L5-7 Server|Video", "min_float", "hostRtpVideoDecorrelationIndMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ Decorrelation Indicator Maximum", "L5-7 Server|Video", "max_float", "hostRtpVideoDecorrelationIndMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ PSNR-Y Average (dB)", "L5-7 Server|Video", "avg_float", "hostRtpVideoPsnrYValue", false, 0.001, "hostRtpVideoMosPevqSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ PSNR-Y Minimum (dB)", "L5-7 Server|Video", "min_float", "hostRtpVideoPsnrYMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ PSNR-Y Maximum (dB)", "L5-7 Server|Video", "max_float", "hostRtpVideoPsnrYMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ PSNR-Cb Average (dB)", "L5-7 Server|Video", "avg_float", "hostRtpVideoPsnrCbValue", false, 0.001, "hostRtpVideoMosPevqSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ PSNR-Cb Minimum (dB)", "L5-7 Server|Video", "min_float", "hostRtpVideoPsnrCbMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ PSNR-Cb Maximum (dB)", "L5-7 Server|Video", "max_float", "hostRtpVideoPsnrCbMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ PSNR-Cr Average (dB)", "L5-7 Server|Video", "avg_float", "hostRtpVideoPsnrCrValue", false, 0.001, "hostRtpVideoMosPevqSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ PSNR-Cr Minimum (dB)", "L5-7 Server|Video", "min_float", "hostRtpVideoPsnrCrMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ PSNR-Cr Maximum (dB)", "L5-7 Server|Video", "max_float", "hostRtpVideoPsnrCrMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ Blockiness Average", "L5-7 Server|Video", "avg_float", "hostRtpVideoBlockinessValue", false, 0.001, "hostRtpVideoMosPevqSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ Blockiness Minimum", "L5-7 Server|Video", "min_float", "hostRtpVideoBlockinessMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ Blockiness Maximum", "L5-7 Server|Video", "max_float", "hostRtpVideoBlockinessMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ Jerkiness Average", "L5-7 Server|Video", "avg_float", "hostRtpVideoJerkinessValue", false, 0.001, "hostRtpVideoMosPevqSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ Jerkiness Minimum", "L5-7 Server|Video", "min_float", "hostRtpVideoJerkinessMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ Jerkiness Maximum", "L5-7 Server|Video", "max_float", "hostRtpVideoJerkinessMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP PEVQ ECs Consumed", "L5-7 Server|Video", "float", "hostRtpVideoEcs", "", false, "3600000"));

            // The VMAF block follows the PEVQ layout, but its failure and overload rows are built
            // from the alert template, while the PEVQ ones are plain int rows.
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF-MOS Successes", "L5-7 Server|Video", "int", "hostRtpVideoVmafMosSuccess", "", false, null));
            
            // The tab is set once for both alert rows; the overload row changes only name and
            // varName, so the same ordering care as for the voice warning rows applies here.
            alertAttributes.tab = "L5-7 Server|Video";
            alertAttributes.name = "RTP VMAF-MOS Failures";
            alertAttributes.varName ="hostRtpVideoVmafMosFailed";
            measurements.add(new ScriptMeasurement(idx++, alertAttributes));
            
            alertAttributes.name = "RTP VMAF-MOS Overloaded";
            alertAttributes.varName ="hostRtpVideoVmafMosOverloaded";
            measurements.add(new ScriptMeasurement(idx++, alertAttributes));
            

            // Every VMAF average names hostRtpVideoVmafMosSuccess as its count variable, and the
            // min and max rows pass "1000", just like the PEVQ ones.
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF-MOS Average", "L5-7 Server|Video", "avg_float", "hostRtpVideoVmafMosValue", false, 0.001, "hostRtpVideoVmafMosSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF-MOS Minimum", "L5-7 Server|Video", "min_float", "hostRtpVideoVmafMosMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF-MOS Maximum", "L5-7 Server|Video", "max_float", "hostRtpVideoVmafMosMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF-MOS Duration Average (s)", "L5-7 Server|Video", "avg_float", "hostRtpVideoVmafMosTimeValue", false, 0.001, "hostRtpVideoVmafMosSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF-MOS Duration Minimum (s)", "L5-7 Server|Video", "min_float", "hostRtpVideoVmafMosTimeMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF-MOS Duration Maximum (s)", "L5-7 Server|Video", "max_float", "hostRtpVideoVmafMosTimeMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF PSNR-Y Average (dB)", "L5-7 Server|Video", "avg_float", "hostRtpVideoVmafPsnrYValue", false, 0.001, "hostRtpVideoVmafMosSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF PSNR-Y Minimum (dB)", "L5-7 Server|Video", "min_float", "hostRtpVideoVmafPsnrYMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF PSNR-Y Maximum (dB)", "L5-7 Server|Video", "max_float", "hostRtpVideoVmafPsnrYMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF PSNR-Cb Average (dB)", "L5-7 Server|Video", "avg_float", "hostRtpVideoVmafPsnrCbValue", false, 0.001, "hostRtpVideoVmafMosSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF PSNR-Cb Minimum (dB)", "L5-7 Server|Video", "min_float", "hostRtpVideoVmafPsnrCbMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF PSNR-Cb Maximum (dB)", "L5-7 Server|Video", "max_float", "hostRtpVideoVmafPsnrCbMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF PSNR-Cr Average (dB)", "L5-7 Server|Video", "avg_float", "hostRtpVideoVmafPsnrCrValue", false, 0.001, "hostRtpVideoVmafMosSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF PSNR-Cr Minimum (dB)", "L5-7 Server|Video", "min_float", "hostRtpVideoVmafPsnrCrMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF PSNR-Cr Maximum (dB)", "L5-7 Server|Video", "max_float", "hostRtpVideoVmafPsnrCrMax", "", false, "1000"));

            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF SSIM Average", "L5-7 Server|Video", "avg_float", "hostRtpVideoVmafSsimValue", false, 0.001, "hostRtpVideoVmafMosSuccess"));
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF SSIM Minimum", "L5-7 Server|Video", "min_float", "hostRtpVideoVmafSsimMin", "", false, "1000"));
            measurements.add(new ScriptMeasurement(idx++, "RTP VMAF SSIM Maximum", "L5-7 Server|Video", "max_float", "hostRtpVideoVmafSsimMax", "", false, "1000"));

        }
        
        // ABR
        if(wantAbr){
        	
        	// ABR rows are listed for abr, for fb_abr and for every old-style call. They are plain
        	// counters on their own tab.
        	measurements.add(new ScriptMeasurement(idx++, "HTTP GET Requests Rcvd", "L5-7 Server|ABR", "hostAbrHttpReqRcvd"));
        	measurements.add(new ScriptMeasurement(idx++, "HTTP Responses Sent", "L5-7 Server|ABR", "hostAbrHttpRspSent"));
        	measurements.add(new ScriptMeasurement(idx++, "Total Segments Sent", "L5-7 Server|ABR", "hostAbrTotSegSent"));
        	measurements.add(new ScriptMeasurement(idx++, "Low Quality Segments Sent", "L5-7 Server|ABR", "hostAbrLowSegSent"));
        	measurements.add(new ScriptMeasurement(idx++, "Medium Quality Segments Sent", "L5-7 Server|ABR", "hostAbrMedSegSent"));
        	measurements.add(new ScriptMeasurement(idx++, "High Quality Segments Sent", "L5-7 Server|ABR", "hostAbrHighSegSent"));        	
        	
        }
        
        // Traceroute
        if (wantTraceRoute)
        {     
            // Trace route rows are added only for tracert. The average RTD names the hop count
            // variable, and its row takes idx without incrementing because it is the last row the
            // method can add.
            measurements.add(new ScriptMeasurement(idx++, "Trace Route Success Counts", "L5-7 Server|TraceRoute", "hostTraceRouteSuccesses"));
            measurements.add(new ScriptMeasurement(idx++, "Trace Route Hops", "L5-7 Server|TraceRoute", "hostTraceRouteHops"));
            measurements.add(new ScriptMeasurement(idx, "Trace Route Average RTD", "L5-7 Server|TraceRoute", "div_us", "hostTraceRouteRtt", "", false,"hostTraceRouteHops"));
        }
    }

	/**
	 * Appends 15 TWAMP rows on the L5-7 basic tab, numbered on from the current collection size
	 * with a counter local to this method.
	 */
	private static void addTwampMeasurements(Collection<ScriptMeasurement> measurements) {
		int idx = measurements.size() + 1; 
		        
        measurements.add(new ScriptMeasurement(idx++, "Successful TWAMP Tests", "L5-7 Server|Basic", "hostTwampSuccessCount"));
        measurements.add(new ScriptMeasurement(idx++, "Failed TWAMP Tests", "L5-7 Server|Basic", "hostTwampFailedCount"));
        measurements.add(new ScriptMeasurement(idx++, "TWAMP Packets Sent", "L5-7 Server|Basic", "hostTwampPacketSent"));
        measurements.add(new ScriptMeasurement(idx++, "TWAMP Packets Received", "L5-7 Server|Basic", "hostTwampPacketRcvd"));
        measurements.add(new ScriptMeasurement(idx++, "TWAMP Packets Loss", "L5-7 Server|Basic", "hostTwampPacketLoss"));
        measurements.add(new ScriptMeasurement(idx++, "TWAMP Packets Out of Order", "L5-7 Server|Basic", "hostTwampPacketOutOfOrder"));
        measurements.add(new ScriptMeasurement(idx++, "TWAMP Packets In Sequence", "L5-7 Server|Basic", "hostTwampPacketInSeq"));
        measurements.add(new ScriptMeasurement(idx++, "TWAMP Latency Rtt Maximum", "L5-7 Server|Basic", "time_us", "hostTwampLatencyRttMax", "", false, null));
        measurements.add(new ScriptMeasurement(idx++, "TWAMP Latency Rtt Minimum", "L5-7 Server|Basic", "time_us", "hostTwampLatencyRttMin", "", false, null));
        // Each average row names the count row just above it as its last argument:
        // hostTwampLatencyRttCount for latency and hostTwampJitterRttCount for jitter.
        measurements.add(new ScriptMeasurement(idx++, "TWAMP Latency Rtt Count", "L5-7 Server|Basic", "hostTwampLatencyRttCount"));
        measurements.add(new ScriptMeasurement(idx++, "TWAMP Latency Rtt Average", "L5-7 Server|Basic", "div_us", "hostTwampLatencyRttTotal", "", false, "hostTwampLatencyRttCount"));
        measurements.add(new ScriptMeasurement(idx++, "TWAMP Jitter Rtt Maximum", "L5-7 Server|Basic", "time_us", "hostTwampJitterRttMax", "", false, null));
        measurements.add(new ScriptMeasurement(idx++, "TWAMP Jitter Rtt Minimum", "L5-7 Server|Basic", "time_us", "hostTwampJitterRttMin", "", false, null));
        measurements.add(new ScriptMeasurement(idx++, "TWAMP Jitter Rtt Count", "L5-7 Server|Basic", "hostTwampJitterRttCount"));
        // The final row uses idx without incrementing, since the local counter is dropped on
        // return.
        measurements.add(new ScriptMeasurement(idx, "TWAMP Jitter Rtt Average", "L5-7 Server|Basic", "div_us", "hostTwampJitterRttTotal", "", false, "hostTwampJitterRttCount"));
	}

    // ------------------------------------------------------------------------
    //      Fireball Measurements
    // ------------------------------------------------------------------------

    private static void addFireballBasicMeasurements(Collection<ScriptMeasurement> measurements)
    {
        // The Fireball basic rows mirror the host basic data delay and payload rows, with the
        // hostFb prefix on every variable and a Fireball tab, plus a transactions-per-second row.
        // They have no DSCP, ping or UDP estimate rows. Called only from the mixed Fireball block
        // when wantFbL4 is set.
        String tabName = "Fireball L5-7 Server|Basic";
        int idx = measurements.size() + 1;
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Transaction Count", tabName, "hostFbBasicDataGenTotalTransactionCount"));
        // The transactions rate row passes "1000" as trailing value, unlike the "8000" passed by
        // the byte-based bit-rate rows.
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Transactions/Sec", tabName, "rate", "hostFbBasicDataGenTotalTransactionCount", "", false, "1000" ));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Messages Sent", tabName, "hostFbBasicDataGenTotalMessagesSent"));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Messages Received", tabName, "hostFbBasicDataGenTotalMessagesReceived"));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Messages RTD Received", tabName, "int", "hostFbBasicDataGenRTDMessages", "", true, null));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Message Round Trip Delay", tabName, "div_us", "hostFbBasicDataGenMessageRoundTripDelay", "", false, "hostFbBasicDataGenRTDMessages"));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Message Minimum RTD", tabName, "time_us_min", "hostFbBasicDataGenMessageMinRTD", "", false, null));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Message Maximum RTD", tabName, "time_us", "hostFbBasicDataGenMessageMaxRTD", "", false, null));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Message Minimum RTD In-Interval", tabName, "time_us_min", "hostFbBasicDataGenMessageMinRTDPI", "", false, null));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Message Maximum RTD In-Interval", tabName, "time_us", "hostFbBasicDataGenMessageMaxRTDPI", "", false, null));

        measurements.add(new ScriptMeasurement(idx++, "Basic Data Messages OWD Received", tabName, "int", "hostFbBasicDataGenOWDMessages", "", true, null));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Message One Way Trip Delay", tabName, "div_us", "hostFbBasicDataGenMessageOneWayDelay", "", false, "hostFbBasicDataGenOWDMessages"));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Minimum One Way Delay", tabName, "time_us_min", "hostFbBasicDataGenMessageMinDelay", "", false, null));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Maximum One Way Delay", tabName, "time_us", "hostFbBasicDataGenMessageMaxDelay", "", false, null));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Minimum One Way Delay In-Interval", tabName, "time_us_min", "hostFbBasicDataGenMessageMinDelayPI", "", false, null));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Maximum One Way Delay In-Interval", tabName, "time_us", "hostFbBasicDataGenMessageMaxDelayPI", "", false, null));

        measurements.add(new ScriptMeasurement(idx++, "Basic Data Payload Bytes Sent", tabName, "hostFbBasicDataGenPayloadBytesSent"));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Payload Bytes Received", tabName, "hostFbBasicDataGenPayloadBytesRcvd"));
        measurements.add(new ScriptMeasurement(idx++, "Basic Data Messages Lost", tabName, "hostFbBasicDataGenMessagesLost"));
        // The last row takes idx without incrementing; the counter is local to this method.
        measurements.add(new ScriptMeasurement(idx, "Basic Data Duplicate Messages", tabName, "hostFbBasicDataGenDuplicateMessages"));

    }
    /**
     * Appends nine QUIC rows to the given tab, building each variable name by putting prefix in
     * front of it. Example: prefix "host" gives hostBasicDataGenTotalSuccQuicConns and "hostFb"
     * gives hostFbBasicDataGenTotalSuccQuicConns. Called from the mixed Fireball block with
     * hostFb, or from its else branch with host.
     */
    private static void addQuicMeasurements(Collection<ScriptMeasurement> measurements, String prefix, String tab)
    {
        int idx = measurements.size() + 1;
        //Quic
        measurements.add(new ScriptMeasurement(idx++, "Host Success QUIC Connections", tab, prefix + "BasicDataGenTotalSuccQuicConns"));
        measurements.add(new ScriptMeasurement(idx++, "Host Failure QUIC Connections", tab, prefix + "BasicDataGenTotalFailQuicConns"));
        measurements.add(new ScriptMeasurement(idx++, "Host Timedout QUIC Connections", tab, prefix + "BasicDataGenTotalQuicConnTimeouts"));
        // The average connection time names the successful connection count as its last argument,
        // so it is tied to the success row two rows above.
        measurements.add(new ScriptMeasurement(idx++, "Host Average QUIC Connection Time", tab, "div_us", prefix + "BasicDataGenTotalQuicConnTime", "", false, prefix + "BasicDataGenTotalSuccQuicConns"));
        measurements.add(new ScriptMeasurement(idx++, "Host Release QUIC Connections", tab, prefix + "BasicDataGenTotalRelQuicConns"));
        measurements.add(new ScriptMeasurement(idx++, "Host Success QUIC Transactions", tab, prefix + "BasicDataGenTotalSuccQuicTrans"));
        measurements.add(new ScriptMeasurement(idx++, "Host Failure QUIC Transactions", tab, prefix + "BasicDataGenTotalFailQuicTrans"));
        measurements.add(new ScriptMeasurement(idx++, "Host QUIC RTD Count", tab, prefix + "BasicDataGenTotalQuicRTDMessages"));
        // The RTD average names the QUIC RTD count from the row above. As the last row, it does
        // not advance the local idx.
        measurements.add(new ScriptMeasurement(idx, "Host QUIC RTD Average", tab, "div_us", prefix + "BasicDataGenQuicMessageRoundTripDelay", "", false, prefix + "BasicDataGenTotalQuicRTDMessages"));
        
    }
    /**
     * The Fireball command rows mirror the opening rows of the host command group under the
     * hostFbCommandGen prefix, without the ipNode, DSCP or SSL rows. Called from the mixed
     * Fireball block only when wantFbHttp is set, that is for fb_http or fb_https.
     */
    private static void addFireballCommandMeasurements(Collection<ScriptMeasurement> measurements)
    {
        String tabName = "Fireball L5-7 Server|Advanced";
        int idx = measurements.size() + 1;
        measurements.add(new ScriptMeasurement(idx++, "Host Attempted Mainflow Transaction Count", tabName, "hostFbCommandGenMainTransactionCount"));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Transaction Count", tabName, "hostFbCommandGenTotalTransactionCount"));
        // Average Transaction Time names the Fireball total transaction count as its last
        // argument, matching the host command row.
        measurements.add(new ScriptMeasurement(idx++, "Average Transaction Time", tabName, "div_us", "hostFbCommandGenTotalTransactionTime", "", false, "hostFbCommandGenTotalTransactionCount"));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Messages Received", tabName, "hostFbCommandGenTotalMessagesReceived"));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Messages Sent", tabName, "hostFbCommandGenTotalMessagesSent"));

        measurements.add(new ScriptMeasurement(idx++, "Host One Way Command Messages Count", tabName, "hostFbCommandGenOWDMessages"));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Message One Way Trip Delay", tabName, "div_us", "hostFbCommandGenMessageOneWayDelay", "", false, "hostFbCommandGenOWDMessages"));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Message Minimum One Way Delay", tabName, "time_us_min", "hostFbCommandGenMessageMinDelay", "", false, null));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Message Maximum One Way Delay", tabName, "time_us", "hostFbCommandGenMessageMaxDelay", "", false, null));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Messages Lost", tabName, "hostFbCommandGenMessagesLost"));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Messages Invalid", tabName, "hostFbCommandGenInvalidMessages"));

        measurements.add(new ScriptMeasurement(idx++, "Host Command Duplicate Messages", tabName, "hostFbCommandGenDuplicateMessages"));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Failed Transactions", tabName, "hostFbCommandGenFailedTransactions"));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Out of Sequence Commands", tabName, "hostFbCommandGenOutOfSequenceCommands"));

        measurements.add(new ScriptMeasurement(idx++, "Host Command Total RTD Messages", tabName, "hostFbCommandGenRTDMessages"));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Message Round Trip Delay", tabName, "hostFbCommandGenMessageRoundTripDelay"));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Message Minimum RTD", tabName, "hostFbCommandGenMessageMinRTD"));
        measurements.add(new ScriptMeasurement(idx++, "Host Command Message Maximum RTD", tabName, "hostFbCommandGenMessageMaxRTD"));

        measurements.add(new ScriptMeasurement(idx++, "Host Command Encrypted Content Filled Messages Sent", "L5-7 Server|Advanced", "hostFbCommandGenEncryptedFillsSent"));
        measurements.add(new ScriptMeasurement(idx, "Host Command Signed Content Filled Messages Sent", "L5-7 Server|Advanced", "hostFbCommandGenSignedFillsSent"));
    }
}
