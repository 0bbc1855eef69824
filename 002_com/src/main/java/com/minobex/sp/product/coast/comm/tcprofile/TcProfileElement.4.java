package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;
import java.util.Arrays;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class TcProfileElement 
{
    TcProfileInfo info = new TcProfileInfo();

    private final RepositoryItemInfoElement repoElement = new RepositoryItemInfoElement();

    private boolean parseProfileElement(Node xmlElement) {
        // Clear these here in case the profile does not have them
        info.disconnectSide = "Client";
        info.testDataFile = null;
        info.incAka = false;
        info.useAkaForIpSec = false;
        info.fixedRand = "";

        Arrays.fill(info.getPasteSizes(), 0);
        info.sampPktEn = false;


        NamedNodeMap attrMap = xmlElement.getAttributes();
        Node node = attrMap.getNamedItem("dp");
        if (node != null)
            info.dataProtocol = node.getNodeValue();

        int attrLength = attrMap.getLength();
        for (int i = 0; i < attrLength; i++) {
            node = attrMap.item(i);
            String name = node.getNodeName();
            String value = node.getNodeValue();
            try {
                if (name.equals("lsb")) {
                    info.loopStartsBefore = Short.parseShort(value);
                } else if (name.equals("lea")) {
                    info.loopEndsAfter = Short.parseShort(value);
                } else if (name.equals("cp")) {
                    info.clientPort = Integer.parseInt(value);
                } else if (name.equals("lcp")) {
                    info.clientPortRange = true;
                    info.minClientPort = Integer.parseInt(value);
                } else if (name.equals("ucp")) {
                    info.clientPortRange = true;
                    info.maxClientPort = Integer.parseInt(value);
                } else if (name.equals("sp")) {
                    info.serverPort = Integer.parseInt(value);
                } else if (name.equals("is")) {
                    info.initiatingSide = value;
                } else if (name.equals("ds")) {
                    info.disconnectSide = value;
                } else if (name.equals("up")) {
                    info.underlyingProtocol = value;
                } else if (name.equals("pi")) {
                    info.protoId = Integer.parseInt(value);
                } else if (name.equals("p")) {
                    // Fireball always uses a non-persistent connection
                    if (info.isFireball()) {
                        info.persistentConnection = false;
                    } else {
                        info.persistentConnection = Boolean.valueOf(value);
                    }
                } else if (name.equals("persist")) {    // keep-alive
                    info.persistentConnection = Boolean.valueOf(value);
                } else if (name.equals("td")) {
                    info.transDistribution = value;
                } else if (name.equals("sd")) {
                    info.intervalDeviation = Short.parseShort(value);
                } else if (name.equals("tr")) {
                    info.transRate = Float.parseFloat(value);
                } else if (name.equals("sg")) {
                    info.scenarioGroup = Integer.parseInt(value);
                } else if (name.equals("tt")) {
                    info.totalTransactions = Integer.parseInt(value);
                } else if (name.equals("r")) {
                    info.retries = Integer.parseInt(value);
                } else if (name.equals("a")) {
                    info.ackTime = Integer.parseInt(value);
                } else if (name.equals("f")) {
                    info.fragSize = Integer.parseInt(value);
                } else if (name.equals("se")) {
                    info.stopOnError = Boolean.valueOf(value);
                } else if (name.equals("paused")) {
                    info.startPaused = true;
                } else if (name.equals("hs")) {
                    info.ipHeaderSize = Integer.parseInt(value);
                } else if (name.equals("txctlpkt")) {
                    info.numTxCtlPkts = Integer.parseInt(value);
                } else if (name.equals("rxctlpkt")) {
                    info.numRxCtlPkts = Integer.parseInt(value);
                } else if (name.equals("bc")) {
                    info.burstCount = Integer.parseInt(value);
                } else if (name.equals("spr")) {
                    info.sampPktRate = Integer.parseInt(value);
                    info.sampPktEn = true;
                } else if (name.equals("cs")) {		// clockskew
                    info.estClockSkew = Integer.parseInt(value);
                } else if (name.equals("sevt")) {
                    info.startOnEvent = true;
                } else if (name.equals("clnignoreaiwhe")) {
                    info.clientIgnoresACK3WayHandshake = Boolean.valueOf(value);
                } else if (name.equals("w")) {
                    info.windowSize = Integer.parseInt(value);
                } else if (name.equals("f3w")) {
                    if (value.startsWith("t")) {
                        info.force3way = true;
                    } else {
                        info.force3way = false;
                    }
                } else if (name.equals("mptcp")) {
                    if (value.startsWith("t")) {
                        info.mptcp = true;
                    } else {
                        info.mptcp = false;
                    }
                } else if (name.equals("frt")) {
                    info.fixedRetryTime = Integer.parseInt(value);
                } else if (name.equals("fa")) {
                    info.ackEveryNumPackets = Integer.parseInt(value);
                } else if (name.equals("tp")) {
                    info.minTcpHeaderSize = Integer.parseInt(value);
                } else if (name.equals("subr")) {
                    info.subRun = Short.parseShort(value);
                } else if (name.equals("subs")) {
                    info.subStop = Short.parseShort(value);
                } else if (name.equals("szd")) {
                    info.sizeDistribution = value;
                } else if (name.equals("szs")) {
                    info.sizeDeviation = Short.parseShort(value);
                } else if (name.equals("ts")) {
                    info.typeOfService = Short.parseShort(value);
                } else if (name.equals("tl")) {
                    info.timeToLive = Short.parseShort(value);
                } else if (name.equals("hd")) {
                    info.hostDataExpansion = Float.parseFloat(value);
                } else if (name.equals("ihc")) {
                    info.innerHeaderChecksumValidation = true;
                } else if (name.equals("sz")) {
                    info.sizeInt = Integer.parseInt(value);
                } else if (name.equals("isy") && "0".equals(value)) {
                    info.incSyn = false;    //  exclude syn    parameters
                } else if (name.equals("isb") && "0".equals(value)) {
                    info.incSub = false;    //  exclude sub    parameters
                } else if (name.equals("gpt")) {
                    info.genPerTrans = true;
                } else if (name.equals("s0")) {
                    info.pasteSizes[0] = Short.parseShort(value);
                } else if (name.equals("s1")) {
                    info.pasteSizes[1] = Short.parseShort(value);
                } else if (name.equals("s2")) {
                    info.pasteSizes[2] = Short.parseShort(value);
                } else if (name.equals("s3")) {
                    info.pasteSizes[3] = Short.parseShort(value);
                } else if (name.equals("s4")) {
                    info.pasteSizes[4] = Short.parseShort(value);
                } else if (name.equals("s5")) {
                    info.pasteSizes[5] = Short.parseShort(value);
                } else if (name.equals("s6")) {
                    info.pasteSizes[6] = Short.parseShort(value);
                } else if (name.equals("s7")) {
                    info.pasteSizes[7] = Short.parseShort(value);
                } else if (name.equals("s8")) {
                    info.pasteSizes[8] = Short.parseShort(value);
                } else if (name.equals("s9")) {
                    info.pasteSizes[9] = Short.parseShort(value);
                } else if (name.equals("b0")) {
                    info.pasteBuffers[0] = value;
                } else if (name.equals("b1")) {
                    info.pasteBuffers[1] = value;
                } else if (name.equals("b2")) {
                    info.pasteBuffers[2] = value;
                } else if (name.equals("b3")) {
                    info.pasteBuffers[3] = value;
                } else if (name.equals("b4")) {
                    info.pasteBuffers[4] = value;
                } else if (name.equals("b5")) {
                    info.pasteBuffers[5] = value;
                } else if (name.equals("b6")) {
                    info.pasteBuffers[6] = value;
                } else if (name.equals("b7")) {
                    info.pasteBuffers[7] = value;
                } else if (name.equals("b8")) {
                    info.pasteBuffers[8] = value;
                } else if (name.equals("b9")) {
                    info.pasteBuffers[9] = value;
                } else if (name.equals("n0")) {
                    info.names[0] = value;
                } else if (name.equals("n1")) {
                    info.names[1] = value;
                } else if (name.equals("n2")) {
                    info.names[2] = value;
                } else if (name.equals("n3")) {
                    info.names[3] = value;
                } else if (name.equals("n4")) {
                    info.names[4] = value;
                } else if (name.equals("n5")) {
                    info.names[5] = value;
                } else if (name.equals("n6")) {
                    info.names[6] = value;
                } else if (name.equals("n7")) {
                    info.names[7] = value;
                } else if (name.equals("n8")) {
                    info.names[8] = value;
                } else if (name.equals("n9")) {
                    info.names[9] = value;
                } else if (name.equals("dfi")) {
                    if (info.testDataFile == null)
                        info.testDataFile = new IdNamePair(0, "");
                    info.testDataFile.setId(Integer.parseInt(value));
                } else if (name.equals("dfn")) {
                    if (info.testDataFile == null)
                        info.testDataFile = new IdNamePair(0, "");
                    info.testDataFile.setName(value);
                } else if (name.equals("aka")) {
                    info.incAka = true;
                } else if (name.equals("http")) {
                    info.incHttp = true;
                } else if (name.equals("aka_ver")) {
                    info.akaVersion = value;
                } else if (name.equals("alg")) {
                    info.algorithm = value;
                } else if (name.equals("sk")) {
                    info.secretKey = value;
                } else if (name.equals("opv")) {
                    info.opVar = value;
                } else if (name.equals("uaka")) {
                    info.useAkaForIpSec = true;
                } else if (name.equals("du")) {
                    info.digestUri = value;
                } else if (name.equals("cn")) {
                    info.cnonce = value;
                } else if (name.equals("noc")) {
                    info.nonceCount = value;
                } else if (name.equals("fr")) {
                    info.fixedRand = value;
                } else if (name.equals("conn_only")) {
                    info.connectOnly = true;
                } else if (name.equals("win_scaling")) {
                    info.windowScaling = 0;    // stays 0 if value is not an integer
                    try {
                        info.windowScaling = Integer.parseInt(value);
                    } catch (Exception e) {
                    }
                } else if (name.equals("dfaw")) {
                    info.disableFinAckWait = true;
                } else if (name.equals("disc")) {
                    info.disconnectType = value;
                } else if (name.equals("slow_start")) {
                    info.slowStart = true;
                } else if (name.equals("mss")) {
                    info.mss = Integer.parseInt(value);
                } else if (name.equals("dns6")) {
                    info.dnsIpv6 = value;
                } else if (name.equals("hn")) {
                    info.dnsHost = value;
                } else if (name.equals("dns4")) {
                    info.dnsIpv4 = value;
                } else if (name.equals("dpt")) {
                    info.dnsEachTransaction = true;
                } else if (name.equals("dias")) {
                    info.dnsIpv6AddrSynthesis = true;
                } else if (name.equals("das")) {
                    info.dnsAsyncMode = true;
                } else if (name.equals("dpco")) {
                    info.dnsInPco = true;
                } else if (name.equals("vtm")) {
                    info.vtagMask = value;
                } else if (name.equals("vtv")) {
                    info.vtagValue = value;
                } else if (name.equals("ppid")) {
                    info.ppid = Long.parseLong(value);
                } else if (name.equals("push")) {
                    if (value.startsWith("t")) {
                        info.push = true;
                    } else {
                        info.push = false;
                    }
                } else if (name.equals("wfsf")) {
                    if (value.startsWith("t")) {
                        info.waitForSubflows = true;
                    } else {
                        info.waitForSubflows = false;
                    }
                } else if (name.equals("th")) {
                    info.targetHost = Integer.parseInt(value);
                } else if (name.equals("hrd")) {
                    info.httpRedirectEn = true;
                } else if (name.equals("ru")) {
                    info.httpRewordUrl = true;
                } else if (name.equals("str")) {
                    info.separateTgtRate = true;
                } else if (name.equals("ttr")) {
                    info.tgtTransRate = Float.parseFloat(value);
                }
            } catch (Exception e) {
                setErrorMessage("Attribute " + name + " must be an integer/float");
                return false;
            }
        } // end foreach attr

        for (Node child = xmlElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            String nm = child.getNodeName();

            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (nm.equals("repository_item")) {
                    if (repoElement.parseElement(child) == false) {
                        setErrorMessage(repoElement.getErrorMessage());
                        return (false);
                    }
                    info.getCommon().copyFrom(repoElement.getRepositoryItemInfo());
                } else if (nm.equals("tls")) {
                    if (parseTlsElement(child) == false)
                        return (false);
                } else if (nm.equals("ulp")) {
                    if (parseUlpElement(child) == false)
                        return (false);
                } else if (nm.equals("lpp")) {
                    if (parseLppElement(child) == false)
                        return (false);
                } else if (nm.equals("lppe")) {
                    if (parseLppeElement(child) == false)
                        return (false);
                } else if (nm.equals("traceroute")) {
                    if (parseTracerouteElement(child) == false)
                        return (false);
                } else if (nm.equals("rtpmedia")) {
                    if (parseRtpMediaElement(child) == false)
                        return (false);
                } else if (nm.equals("rtpvoice")) {
                    if (parseRtpVoiceElement(child) == false)
                        return (false);
                } else if (nm.equals("rtpvideo")) {
                    if (parseRtpVideoElement(child) == false)
                        return (false);
                } else if (nm.equals("abrmedia")) {
                    if (parseAbrMediaElement(child) == false)
                        return (false);
                } else if (nm.equals("quic")) {
                    if (parseQuicElement(child) == false) {
                        return (false);
                    }
                } else if (nm.equals("pdns")) {
                    if (parseProtocolDnsElement(child) == false)
                        return (false);
                } else if (nm.equals("dns")) {
                    if (parseDnsElement(child) == false)
                        return (false);
                } else if (nm.equals("cmds")) {
                    if (parseCommandsElement(child) == false)
                        return (false);
                } else if (nm.equals("sps")) {
                    if (parseSubFlowElements(child) == false)
                        return (false);
                } else if (nm.equals("sockets")) {
                    if (parseConnectionsElement(child) == false) {
                        return false;
                    }
                } else if (nm.equals("messages")) {
                    if (parseMessagesElement(child) == false) {
                        return false;
                    }
                }
            }
        } // end for children


        // Replace the sub-run and sub-stop settings with triggers and waits on the commands
        if (!info.isBasicData() && !"lite".equals(info.dataProtocol)) {
            if (info.subRun >= 0 && info.commands.size() > info.subRun) {
                // a sub-run of 0 is treated as 1
                if (info.subRun == 0) {
                    info.subRun = 1;
                }
                short subRunIndex = info.subRun;
                Command command = info.commands.get(info.subRun - 1);
                if (command.triggers.length == 0) {
                    int[] triggers = new int[info.subProfiles.size() * 3];
                    for (int i = 0; i < info.subProfiles.size(); i++) {
                        triggers[i * 3] = 0;        // command index
                        triggers[i * 3 + 1] = i;    // instance flow index
                        triggers[i * 3 + 2] = 1;    // run event
                    }
                    command.triggers = triggers;
                    info.setSubRun((short) -1);        // replaced by this trigger
                }

                Command subFlowCommand = info.commands.get(subRunIndex);
                if (subFlowCommand.waits.length == 0) {
                    int[] waits = new int[info.subProfiles.size() * 3];
                    for (int i = 0; i < info.subProfiles.size(); i++) {
                        waits[i * 3] = 0;        // command index
                        waits[i * 3 + 1] = i;    // instance flow index
                        waits[i * 3 + 2] = Command.EVT_TRANS_COMPLETE.getId();        // transaction complete event
                    }
                    subFlowCommand.waits = waits;    // wait for all sub-flows
                }
            }

            // if subStop specified, and it is a positive #, append a trigger for each sub-flow
            if (info.subStop >= 0 && info.commands.size() > info.subStop) {
                // a sub-stop of 0 is treated as 1
                if (info.subStop == 0) {
                    info.subStop = 1;
                }
                Command command = info.commands.get(info.subStop - 1);
                int numTriggers = info.subProfiles.size() * 3;
                int newSize = command.triggers.length + numTriggers;
                int[] triggers = new int[newSize];
                System.arraycopy(command.triggers, 0, triggers, 0, command.triggers.length);

                for (int i = command.triggers.length; i < newSize; i += 3) {
                    triggers[i] = 0;        // command index
                    triggers[i + 1] = (i - command.triggers.length) / 3;    // instance flow index
                    triggers[i + 2] = 2;    // stop event
                }
                command.triggers = triggers;
                info.setSubStop((short) -1);        // replaced by this trigger
            }

            if (info.getDisconnectSide().length() == 0)
                info.setDisconnectSide(info.getInitiatingSide());
        }
        return (true);
    }

    private boolean parseCommandsElement(Node xmlElement) {
        for (Node child = xmlElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            String nm = child.getNodeName();
            if (nm.equals("cmd")) {
                if (parseCommandElement(child) == false)
                    return (false);
            }
        }
        return (true);
    }
}
