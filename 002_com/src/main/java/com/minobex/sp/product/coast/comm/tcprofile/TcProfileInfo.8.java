package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Exposes a test-case profile to Tcl by name: getAttribute maps a lower-cased attribute name to a
 * name/value pair, or to a list of pairs for child objects.
 */
public final class TcProfileInfo implements TclAccess
{
    RepositoryItemInfo repoInfo = new RepositoryItemInfo(4);

    int clientPort;
    boolean clientPortRange;
    int minClientPort;
    int maxClientPort;
    int serverPort;
    String initiatingSide;
    String disconnectSide;
    String dataProtocol;
    String underlyingProtocol;
    int protoId;
    boolean persistentConnection;
    String transDistribution;
    short intervalDeviation;
    float transRate;
    int totalTransactions;
    int retries;
    int ackTime;
    int fragSize;
    final ArrayList<Command> commands = new ArrayList<>();
    final ArrayList<IdNamePair> subProfiles = new ArrayList<>();
    TlsInfo tlsInfo = new TlsInfo();
    UlpInfo ulpInfo = new UlpInfo();
    TracerouteInfo tracerouteInfo = new TracerouteInfo();
    LppInfo lppInfo = new LppInfo();
    LppeInfo lppeInfo = new LppeInfo();
    String sizeDistribution;
    short sizeDeviation;
    int sizeInt;
    short typeOfService;
    short timeToLive;
    float hostDataExpansion;
    boolean force3way;
    boolean mptcp;
    int fixedRetryTime;
    boolean stopOnError;
    int windowSize;
    short loopStartsBefore;
    short loopEndsAfter;
    final String[] pasteBuffers;
    boolean incSyn;
    boolean incSub;
    boolean genPerTrans;
    IdNamePair testDataFile;
    boolean incAka;
    boolean incHttp;
    String akaVersion;
    String algorithm;
    String secretKey;
    String opVar;
    boolean useAkaForIpSec;
    String digestUri;
    String cnonce;
    String nonceCount;
    String fixedRand;
    boolean connectOnly;
    int windowScaling;
    boolean disableFinAckWait;
    String disconnectType = "";
    boolean slowStart;
    int mss;
    String vtagMask = "";
    String vtagValue = "";

    boolean startPaused;
    boolean startOnEvent;
    long ppid;
    boolean push;
    boolean waitForSubflows;
    public int targetHost;
    public List<Connection5Tuple> liteConnections = new ArrayList<>();
    public List<Message> liteMessages = new ArrayList<>();

    boolean httpRedirectEn;
    boolean httpRewordUrl;
    int ackEveryNumPackets = 0;
    RtpMediaInfo rtpMediaInfo = new RtpMediaInfo();
    RtpVoiceInfo rtpVoiceInfo = new RtpVoiceInfo();
    RtpVideoInfo rtpVideoInfo = new RtpVideoInfo();
    AbrMediaInfo abrMediaInfo = new AbrMediaInfo();
    DnsInfo dnsInfo = new DnsInfo();
    QuicInfo quicInfo = new QuicInfo();

    //
    // dns profile properties
    //
    String dnsIpv4;
    String dnsIpv6;
    String dnsHost;
    boolean dnsEachTransaction;
    boolean dnsInPco;
    boolean dnsIpv6AddrSynthesis;
    boolean dnsAsyncMode;

    int minTcpHeaderSize = 20;
    int ipHeaderSize = 0;
    int numTxCtlPkts = 0;
    int numRxCtlPkts = 0;
    int burstCount = 1;
    boolean sampPktEn = false;
    int sampPktRate = 10;
    int estClockSkew = 1;
    boolean innerHeaderChecksumValidation = false;
    boolean separateTgtRate = false;
    float tgtTransRate;
    boolean clientIgnoresACK3WayHandshake = false;





    @Override
    public TclObject getAttribute(TclJavaObjectRef a_objectRef) throws TclException
    {
        // Matching is case-insensitive because the name is lower-cased before every comparison, so
        // each branch below must compare against an all-lowercase literal.
        String obj = a_objectRef.name.toLowerCase();
        //
        // Get Children gets some or all
        //
        if (obj.equals("children") || obj.startsWith("children-"))
        {
            // A negative index asks for every child of the named kind; zero or more asks for the
            // single child at that position.
            final int index = a_objectRef.index;  // < 0 means all, >= 0 means get at index
            final String c = TclUtil.ParseChild(obj);
            // An empty child kind means "children" was asked for with no suffix, so every child
            // the profile has is listed in one flat list.
            if (c.length() == 0)
            {
                TclUtil tclUtil = new TclUtil();
                // Commands, HTTP DNS entries and subflows are listed only for non-lite profiles,
                // while connection tuples and messages are listed only for lite ones; paste
                // buffers are listed in both cases.
                if(!"lite".equals(dataProtocol))
                {
                    for (int n = 0; n < commands.size(); n++)
                    {
                        tclUtil.add("Command" + n, commands.get(n));
                    }

                    // HTTP DNS entries are listed only when the protocol is http and redirect is
                    // enabled, and there are always exactly ten, numbered 0 to 9.
                    if ("http".equals(dataProtocol) && httpRedirectEn)
                    for (int n = 0; n < 10; n++)
                        {
                        tclUtil.add("HttpDnsEntry" + n, new HttpDnsTclAccess(n));
                    }
                }

                if("lite".equals(dataProtocol))
                {
                    for (int n = 0; n < liteConnections.size(); n++)
                    {
                        tclUtil.add("Connection5Tuple" + n, liteConnections.get(n));
                    }
                    for (int n = 0; n < liteMessages.size(); n++)
                    {
                        tclUtil.add("Message" + n, liteMessages.get(n));
                    }
                }

                // Ten paste buffers are always listed here, whatever the length of pasteBuffers.
                for (int n = 0; n < 10; n++)
                {
                    tclUtil.add("PasteBuffer" + n, new PasteBufferTclAccess(n));
                }

                if(!"lite".equals(dataProtocol))
                {
                    for (int n = 0; n < subProfiles.size(); n++)
                    {
                        IdNamePair subFlow = subProfiles.get(n);
                        // The Tcl type and library tag are set on the shared pair each time it is
                        // handed out, so the stored subflow entry itself is changed.
                        subFlow.setTclInfo("Subflow", "Library");
                        tclUtil.add("Subflow" + n, subFlow);
                    }
                }
                return tclUtil.getList();
            }
            //
            // Pastebuffer
            //
            else if (c.equals("pastebuffer"))
            {
                // With a negative index this branch walks the length of pasteBuffers, but the
                // indexed path below accepts 0 to 9 regardless of that length.
                if (index < 0)
                {
                    TclUtil tclUtil = new TclUtil();
                    for (int n = 0; n < pasteBuffers.length; n++)
                    {
                        tclUtil.add("PasteBuffer" + n, new PasteBufferTclAccess(n));
                    }
                    return tclUtil.getList();
                }
                else if (index < 10)
                {
                    return TclUtil.CreatePair("PasteBuffer" + index, new PasteBufferTclAccess(index));
                }
                else
                {
                    throw TclUtil.GenericException("No PasteBuffer at index " + index);
                }
            }
            //
            // HttpDNSentry
            //
            else if (c.equals("httpdnsentry") && "http".equals(dataProtocol) && httpRedirectEn)
            {
                if (index < 0)
                {
                    TclUtil tclUtil = new TclUtil();
                    for (int n = 0; n < 10; n++)
                    {
                        tclUtil.add("HttpDnsEntry" + n, new HttpDnsTclAccess(n));
                    }
                    return tclUtil.getList();
                }
                else if (index < 10)
                {
                    return TclUtil.CreatePair("HttpDnsEntry" + index, new HttpDnsTclAccess(index));
                }
                else
                {
                    throw TclUtil.GenericException("No HttpDnsEntry at index " + index);
                }
            }
            //
            // Subflow
            //
            else if (c.equals("subflow"))
            {
                if (index < 0)
                {
                    TclUtil tclUtil = new TclUtil();
                    for (int n = 0; n < subProfiles.size(); n++)
                    {
                        IdNamePair subFlow = subProfiles.get(n);
                        subFlow.setTclInfo("Subflow", "Library");
                        tclUtil.add("Subflow" + n, subFlow);
                    }
                    return tclUtil.getList();
                }
                else if (index < subProfiles.size())
                {
                    IdNamePair subFlow = subProfiles.get(index);
                    subFlow.setTclInfo("Subflow", "Library");
                    return TclUtil.CreatePair("Subflow" + index, subFlow);
                }
                else
                {
                    throw TclUtil.GenericException("No Subflow at index " + index);
                }
            }

            //
            // Lite objects
            //
            else if(c.equals("connection5tuple"))
            {
                // Lite connections, lite messages and commands use the shared child lookup, so
                // index handling for them follows TclUtil.GetChildren rather than the explicit
                // checks used above.
                return TclUtil.GetChildren("Connection5Tuple", index, liteConnections);
            }
            else if(c.equals("message"))
            {
                return TclUtil.GetChildren("Message", index, liteMessages);
            }

            //
            // Command
            //
            else if (c.equals("command"))
            {
                return TclUtil.GetChildren("Command", index, commands);
            }

            //
            // TlsInfo
            //
            else if (c.equals("tlsinfo"))
            {
                return TclUtil.CreatePair("TlsInfo", this.tlsInfo);
            }

            //
            // RtpFileInfo
            //
            else if (c.equals("rtpfileinfo"))
            {
                return TclUtil.CreatePair("RtpFileInfo", this.rtpMediaInfo);
            }

            //
            // RtpVideoInfo
            //
            else if (c.equals("rtpvideoinfo"))
            {
                return TclUtil.CreatePair("RtpVideoInfo", this.rtpVideoInfo);
            }

            //
            // RtpVoiceInfo
            //
            else if (c.equals(("rtpvoiceinfo")))
            {
                return TclUtil.CreatePair("RtpVoiceInfo", this.rtpVoiceInfo);
            }

            //
            // AbrMediaInfo
            //
            else if (c.equals("abrmediainfo"))
            {
                return TclUtil.CreatePair("AbrMediaInfo", this.abrMediaInfo);
            }
            //
            // QuicInfo
            //
            else if (c.equals("quicinfo"))
            {
                return TclUtil.CreatePair("QuicInfo", this.quicInfo);
            }
            //
            // DnsInfo
            //
            else if (c.equals("dnsinfo"))
            {
                return TclUtil.CreatePair("DnsInfo", this.dnsInfo);
            }

            //
            // UlpInfo
            //
            else if(c.equals("ulpinfo"))
            {
                return TclUtil.CreatePair("UlpInfo", this.ulpInfo);
            }

            //
            // LppInfo
            //
            else if(c.equals("lppinfo"))
            {
                return TclUtil.CreatePair("LppInfo", this.lppInfo);
            }

            //
            // LppeInfo
            //
            else if(c.equals("lppeinfo"))
            {
                return TclUtil.CreatePair("LppeInfo", this.lppeInfo);
            }

            //
            // TracerouteInfo
            //
            else if(c.equals("tracerouteinfo"))
            {
                return TclUtil.CreatePair("TracerouteInfo", this.tracerouteInfo);
            }
        }

        // A "children" request whose child kind matches none of the branches above also falls
        // through to here and ends in the unknown-attribute error.
        if (obj.equals("name"))
        {
            return TclUtil.CreatePair("Name", repoInfo.getName());
        }
        else if (obj.equals("library"))
        {
            // The Library attribute reports the repository uid.
            return TclUtil.CreatePair("Library", repoInfo.getUid());
        }
        else if (obj.equals("description"))
        {
            return TclUtil.CreatePair("Description", repoInfo.getDescription());
        }
        else if (obj.equals("keywords"))
        {
            return TclUtil.CreatePair("Keywords", repoInfo.getKeywordsAsString());
        }
        else if (obj.equals("lastsaveddate"))
        {
            // The last saved date is built from the repository save level and returned as the
            // date's toString text.
            return TclUtil.CreatePair("LastSavedDate", repoInfo.getSaveLevelAsDate().toString());
        }
        else if (obj.equals("clientport"))
        {
            return TclUtil.CreatePair("ClientPort", clientPort);
        }
        else if (obj.equals("clnignoreackin3wayhsen"))
        {
            return TclUtil.CreatePair("ClnIgnoreAckIn3WayHsEn", clientIgnoresACK3WayHandshake);
        }
        else if (obj.equals("isclientportrange"))
        {
            return TclUtil.CreatePair("IsClientPortRange", clientPortRange);
        }
        else if (obj.equals("minclientport"))
        {
            return TclUtil.CreatePair("MinClientPort", minClientPort);
        }
        else if (obj.equals("maxclientport"))
        {
            return TclUtil.CreatePair("MaxClientPort", maxClientPort);
        }
        else if (obj.equals("serverport"))
        {
            return TclUtil.CreatePair("ServerPort", serverPort);
        }
        else if (obj.equals("innerheaderchecksumvalidation"))
        {
            return TclUtil.CreatePair("InnerHeaderChecksumValidation", innerHeaderChecksumValidation);
        }
        else if (obj.equals("initiatingside"))
        {
            return TclUtil.CreatePair("InitiatingSide", initiatingSide);
        }
        else if (obj.equals("disconnectside"))
        {
            return TclUtil.CreatePair("DisconnectSide", disconnectSide);
        }
        else if (obj.equals("dataprotocol"))
        {
            return TclUtil.CreatePair("DataProtocol", dataProtocol);
        }
        else if (obj.equals("underlyingprotocol"))
        {
            return TclUtil.CreatePair("UnderlyingProtocol", underlyingProtocol);
        }
        else if (obj.equals("protocolid"))
        {
            return TclUtil.CreatePair("ProtocolId", protoId);
        }
        else if (obj.equals("persistentconnection"))
        {
            return TclUtil.CreatePair("PersistentConnection", persistentConnection);
        }
        else if (obj.equals("transactionrate"))
        {
            return TclUtil.CreatePair("TransactionRate", transRate);
        }
        else if (obj.equals("totaltransactions"))
        {
            return TclUtil.CreatePair("TotalTransactions", totalTransactions);
        }
        else if (obj.equals("retries"))
        {
            return TclUtil.CreatePair("Retries", retries);
        }
        else if (obj.equals("dataresponsetime"))
        {
            // DataResponseTime is read from ackTime.
            return TclUtil.CreatePair("DataResponseTime", ackTime);
        }
        else if (obj.equals("maxpacketstoforceack"))
        {
            // MaxPacketsToForceAck is read from ackEveryNumPackets, which starts at 0.
            return TclUtil.CreatePair("MaxPacketsToForceAck", ackEveryNumPackets);
        }
        else if (obj.equals("packetsize"))
        {
            // PacketSize comes from sizeInt, while SegmentSize comes from fragSize; the two are
            // separate fields.
            return TclUtil.CreatePair("PacketSize", sizeInt);
        }
        else if (obj.equals("segmentsize"))
        {

            return TclUtil.CreatePair("SegmentSize", fragSize);
        }
        else if (obj.equals("sizedistribution"))
        {
            return TclUtil.CreatePair("SizeDistribution", sizeDistribution);
        }
        else if (obj.equals("sizedeviation"))
        {
            return TclUtil.CreatePair("SizeDeviation", sizeDeviation);
        }
        else if (obj.equals("intervaldistribution"))
        {
            return TclUtil.CreatePair("IntervalDistribution", transDistribution);
        }
        else if (obj.equals("intervaldeviation"))
        {
            return TclUtil.CreatePair("IntervalDeviation", intervalDeviation);
        }
        else if (obj.equals("typeofservice"))
        {
            return TclUtil.CreatePair("TypeOfService", typeOfService);
        }
        else if (obj.equals("timetolive"))
        {
            return TclUtil.CreatePair("TimeToLive", timeToLive);
        }
        else if (obj.equals("hostdataexpansionratio"))
        {
            return TclUtil.CreatePair("HostDataExpansionRatio", hostDataExpansion);
        }
        else if (obj.equals("force3way"))
        {
            return TclUtil.CreatePair("Force3Way", force3way);
        }
        else if (obj.equals("multipathtcp"))
        {
            return TclUtil.CreatePair("MultipathTcp", mptcp);
        }
        else if (obj.equals("fixedretrytime"))
        {
            return TclUtil.CreatePair("FixedRetryTime", fixedRetryTime);
        }
        else if (obj.equals("maxsegmentsize"))
        {
            return TclUtil.CreatePair("MaxSegmentSize", mss);
        }
        else if (obj.equals("windowsize"))
        {
            return TclUtil.CreatePair("WindowSize", windowSize);
        }
        else if (obj.equals("windowscaling"))
        {
            return TclUtil.CreatePair("WindowScaling", windowScaling);
        }
        else if (obj.equals("disablefinackwait"))
        {
            return TclUtil.CreatePair("DisableFinAckWait", disableFinAckWait);
        }
        else if (obj.equals("disconnecttype"))
        {
            return TclUtil.CreatePair("DisconnectType", disconnectType);
        }
        else if (obj.equals("slowstart"))
        {
            return TclUtil.CreatePair("SlowStart", slowStart);
        }
        else if (obj.equals("startonevent"))
        {
            return TclUtil.CreatePair("StartOnEvent", startOnEvent);
        }
        else if (obj.equals("startpaused"))
        {
            return TclUtil.CreatePair("StartPaused", startPaused);
        }
        else if (obj.equals("ipheadersize"))
        {
            return TclUtil.CreatePair("IpHeaderSize", ipHeaderSize);
        }
        else if (obj.equals("numtxctlpkts"))
        {
            return TclUtil.CreatePair("NumTxCtlPkts", numTxCtlPkts);
        }
        else if (obj.equals("numrxctlpkts"))
        {
            return TclUtil.CreatePair("NumRxCtlPkts", numRxCtlPkts);
        }
        else if (obj.equals("connectonly"))
        {
            return TclUtil.CreatePair("ConnectOnly", connectOnly);
        }
        else if (obj.equals("vtagmask"))
        {
            return TclUtil.CreatePair("VTagMask", vtagMask);
        }
        else if (obj.equals("vtagvalue"))
        {
            return TclUtil.CreatePair("VTagValue", vtagValue);
        }
        else if (obj.equals("billingincludesyn"))
        {
            return TclUtil.CreatePair("BillingIncludeSyn", incSyn);
        }
        else if (obj.equals("billingincludesubflow"))
        {
            return TclUtil.CreatePair("BillingIncludeSubflow", incSub);
        }
        else if (obj.equals("billingrecordpertransaction"))
        {
            return TclUtil.CreatePair("BillingRecordPerTransaction", genPerTrans);
        }
        else if (obj.equals("includeimsaka"))
        {
            return TclUtil.CreatePair("IncludeImsAka", incAka);
        } else if (obj.equals("includehttpdigest"))
        {
            return TclUtil.CreatePair("IncludeHttpDigest", incHttp);
        }
        else if (obj.equals("akaversion"))
        {
            return TclUtil.CreatePair("AkaVersion", akaVersion);
        }
        else if (obj.equals("algorithm"))
        {
            return TclUtil.CreatePair("Algorithm", algorithm);
        }
        else if (obj.equals("secretkey"))
        {
            return TclUtil.CreatePair("SecretKey", secretKey);
        }
        else if (obj.equals("opvar"))
        {
            return TclUtil.CreatePair("OpVar", opVar);
        }
        else if (obj.equals("useakaforipsec"))
        {
            return TclUtil.CreatePair("UseAkaForIpSec", useAkaForIpSec);
        }
        else if (obj.equals("digesturi"))
        {
            return TclUtil.CreatePair("DigestUri", digestUri);
        }
        else if (obj.equals("dnsasyncmode"))
        {
            return TclUtil.CreatePair("DnsAsyncMode", dnsAsyncMode);
        }
        else if (obj.equals("dnsdomainname"))
        {
            // DnsDomainName is read from dnsHost.
            return TclUtil.CreatePair("DnsDomainName", dnsHost);
        }
        else if (obj.equals("dnsinpco"))
        {
            return TclUtil.CreatePair("DnsInPco", dnsInPco);
        }
        else if (obj.equals("dnsupdateeachtransaction"))
        {
            return TclUtil.CreatePair("DnsUpdateEachTransaction", dnsEachTransaction);
        }
        else if (obj.equals("dnsipv6addrsynthesis"))
        {
            return TclUtil.CreatePair("DnsIpv6AddrSynthesis", dnsIpv6AddrSynthesis);
        }
        else if (obj.equals("dnsserveripv6address"))
        {
            return TclUtil.CreatePair("DnsServerIpv6Address", dnsIpv6);
        }
        else if (obj.equals("dnsserveripv4address"))
        {
            return TclUtil.CreatePair("DnsServerIpv4Address", dnsIpv4);
        }
        else if (obj.equals("cnonce"))
        {
            return TclUtil.CreatePair("CNonce", cnonce);
        }
        else if (obj.equals("noncecount"))
        {
            return TclUtil.CreatePair("NonceCount", nonceCount);
        }
        else if (obj.equals("fixedrandornonce"))
        {
            return TclUtil.CreatePair("FixedRandOrNonce", fixedRand);
        }
        else if (obj.equals("initializationtdflibrary"))
        {
            // With no test data file set, the library is reported as "-1" and the name as an empty
            // string, so scripts can read both attributes without an error.
            if (testDataFile != null)
            {
                return TclUtil.CreatePair("InitializationTdfLibrary", testDataFile.getId());
            }
            return TclUtil.CreatePair("InitializationTdfLibrary", "-1");
        }
        else if (obj.equals("initializationtdfname"))
        {
            if (testDataFile != null)
            {
                return TclUtil.CreatePair("InitializationTdfName", testDataFile.getName());
            }
            return TclUtil.CreatePair("InitializationTdfName", "");
        }
        else if (obj.equals("stoponerror"))
        {
            return TclUtil.CreatePair("StopOnError", stopOnError);
        }
        else if (obj.equals("transactionstartsbefore"))
        {
            // The Tcl names TransactionStartsBefore and TransactionEndsAfter map to
            // loopStartsBefore and loopEndsAfter.
            return TclUtil.CreatePair("TransactionStartsBefore", loopStartsBefore);
        }
        else if (obj.equals("transactionendsafter"))
        {
            return TclUtil.CreatePair("TransactionEndsAfter", loopEndsAfter);
        }
        else if (obj.equals("sctppayloadprotocolid"))
        {
            // The SCTP payload protocol id is held as a long.
            return TclUtil.CreatePair("SctpPayloadProtocolId", ppid);
        }
        else if (obj.equals("tcppush"))
        {
            return TclUtil.CreatePair("TcpPush", push);
        }
        else if (obj.equals("waitforsubflows"))
        {
            return TclUtil.CreatePair("WaitForSubflows", waitForSubflows);
        }
        else if (obj.equals("targethost"))
        {
            return TclUtil.CreatePair("TargetHost", targetHost);
        }
        else if (obj.equals("httpredirectenabled"))
        {
            return TclUtil.CreatePair("HttpRedirectEnabled", httpRedirectEn);
        }
        else if (obj.equals("httprewordurlenabled"))
        {
            return TclUtil.CreatePair("HttpRewordUrlEnabled", httpRewordUrl);
        }
        else if (obj.equals("mintcpheadersize"))
        {
            return TclUtil.CreatePair("MinTcpHeaderSize", minTcpHeaderSize);
        }
        else if (obj.equals("burstcount"))
        {
            return TclUtil.CreatePair("BurstCount", burstCount);
        }
        else if (DataUtil.IsFeatureEnable("vw_owd_est_kpis") && obj.equals("samplepkten"))
        {
            return TclUtil.CreatePair("SamplePktEn", sampPktEn);
        }
        else if (DataUtil.IsFeatureEnable("vw_owd_est_kpis") && obj.equals("samplepktrate"))
        {
            return TclUtil.CreatePair("SamplePktRate", sampPktRate);
        }
        else if (DataUtil.IsFeatureEnable("vw_owd_est_kpis") && obj.equals("estclockskew"))
        {
            return TclUtil.CreatePair("EstClockSkew", estClockSkew);
        }
        else if (obj.equals("separatetgtrate"))
        {
            return TclUtil.CreatePair("SeparateTgtRate", separateTgtRate);
        }

        else if (obj.equals("tgttransactionrate"))
        {
            return TclUtil.CreatePair("TgtTransactionRate", tgtTransRate);
        }

        // Every name not matched above, including a children request for an unknown kind, ends
        // here with an error that labels the object as "Dmf".
        throw TclUtil.UnknownAttribute("Dmf", obj);
    }

}
