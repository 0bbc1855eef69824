package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Parsers that read XML attributes of the TLS, traceroute, ULP, LPP, LPPe and
 * RTP media elements into the profile info.
 */
public final class TcProfileElement {

    TcProfileInfo info = new TcProfileInfo();

    private boolean parseTlsElement(Node nd) {
        NamedNodeMap attrs = nd.getAttributes();
        TlsInfo tls = new TlsInfo();
        Node n;
        String s;
        boolean sslv2 = false;
        int i, p, nAttrs = attrs.getLength();

        try {
            s = XMLHandler.GetStringAttribute(attrs, "srvnm", "");
            tls.serverName = s;

            tls.autoDwnlCert = XMLHandler.GetBooleanAttribute(attrs, "adc", Boolean.FALSE);

            sslv2 = XMLHandler.GetBooleanAttribute(attrs, "sslv2", Boolean.FALSE);
            tls.sslv3 = XMLHandler.GetBooleanAttribute(attrs, "sslv3", Boolean.FALSE);
            tls.tlsv1 = XMLHandler.GetBooleanAttribute(attrs, "tlsv1", Boolean.FALSE);
            tls.tlsv1_1 = XMLHandler.GetBooleanAttribute(attrs, "tlsv1_1", Boolean.FALSE);
            tls.tlsv1_2 = XMLHandler.GetBooleanAttribute(attrs, "tlsv1_2", Boolean.FALSE);
            tls.tlsv1_3 = XMLHandler.GetBooleanAttribute(attrs, "tlsv1_3", Boolean.FALSE);

            tls.pseudoEncrypt = XMLHandler.GetBooleanAttribute(attrs, "pseu", Boolean.FALSE);
            tls.afterAllEst = XMLHandler.GetBooleanAttribute(attrs, "tlsaa", Boolean.FALSE);
            tls.connRate = (int) XMLHandler.GetLongAttribute(attrs, "tcr", 0L);

            tls.pskCiphersEn = XMLHandler.GetBooleanAttribute(attrs, "psk", Boolean.FALSE);
            if (tls.pskCiphersEn) {
                tls.preSharedKey = XMLHandler.GetStringAttribute(attrs, "pskk", "");
                tls.pskId = XMLHandler.GetStringAttribute(attrs, "pski", "");
                tls.pskIdHint = XMLHandler.GetStringAttribute(attrs, "pskh", "");
                tls.pskIdHintEn = tls.pskIdHint.length() > 0;
            } else {
                s = XMLHandler.GetStringAttribute(attrs, "xln", "");
                p = (int) XMLHandler.GetLongAttribute(attrs, "xkl", new Long(0x7fffffff));
                if (p != 0x7fffffff) {
                    tls.x509Tdf = new IdNamePair(p, s);
                }

                s = XMLHandler.GetStringAttribute(attrs, "pkn", "");
                p = (int) XMLHandler.GetLongAttribute(attrs, "pkl", new Long(0x7fffffff));
                if (p != 0x7fffffff) {
                    tls.privateKeyTdf = new IdNamePair(p, s);
                }
            }

            for (i = 0; i < nAttrs; i++) {
                n = attrs.item(i);
                s = n.getNodeName();
                n.getNodeValue();

                if (s.startsWith("c_")) {
                    p = Integer.parseInt(s.substring("c_".length()));
                    tls.ciphers[p] = true;
                }
            }

            if (sslv2 && !tls.sslv3 && !tls.tlsv1 && !tls.tlsv1_1 && !tls.tlsv1_2 && !tls.tlsv1_3) {
                setErrorMessage("SSLv2 no longer supported");
                return false;
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }

        info.tlsInfo = tls;

        return true;
    }

    private boolean parseTracerouteElement(Node nd) {
        NamedNodeMap attrs = nd.getAttributes();
        String s;
        int p;
        TracerouteInfo ti = info.tracerouteInfo;

        try {
            p = (int) XMLHandler.GetLongAttribute(attrs, ti.maxTtl.abbr, 30L);
            ti.maxTtl.set(p);

            p = (int) XMLHandler.GetLongAttribute(attrs, ti.waitTime.abbr, 5L);
            ti.waitTime.set(p);

            p = (int) XMLHandler.GetLongAttribute(attrs, ti.nQueries.abbr, 3L);
            ti.nQueries.set(p);

            s = XMLHandler.GetStringAttribute(attrs, ti.protocal.abbr, "ICMP");
            ti.protocal.set(s);

            if ("UDP".equals(s)) {
                p = (int) XMLHandler.GetLongAttribute(attrs, ti.destPort.abbr, 3L);
                ti.destPort.set(p);
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }

    private boolean parseUlpElement(Node nd) {
        NamedNodeMap attrs = nd.getAttributes();
        int ncount;
        UlpInfo ui = info.ulpInfo;

        try {
            ui.imsi = XMLHandler.GetStringAttribute(attrs, "ui", "440000000010102");
            ui.mcc = XMLHandler.GetStringAttribute(attrs, "umcc", "000");
            ui.mnc = XMLHandler.GetStringAttribute(attrs, "umnc", "00");
            ui.cellId = (int) XMLHandler.GetLongAttribute(attrs, "ucid", 0L);
            ui.physCellId = (int) XMLHandler.GetLongAttribute(attrs, "upci", 0L);
            ui.tac = XMLHandler.GetStringAttribute(attrs, "utc", "00000");
            ui.rsrpResult = (int) XMLHandler.GetLongAttribute(attrs, "urpr", -1L);
            ui.rsrqResult = (int) XMLHandler.GetLongAttribute(attrs, "urqr", -1L);

            ui.ta = (int) XMLHandler.GetLongAttribute(attrs, "uta", -1L);
            ui.setAssistedAGps = (int) XMLHandler.GetLongAttribute(attrs, "uptsaagps", 1L);
            ui.setBasedAGps = (int) XMLHandler.GetLongAttribute(attrs, "uptsbagps", 0L);
            ui.autoGps = (int) XMLHandler.GetLongAttribute(attrs, "uptechagps", 0L);
            ui.aflt = (int) XMLHandler.GetLongAttribute(attrs, "uptaflt", 0L);
            ui.ecid = (int) XMLHandler.GetLongAttribute(attrs, "uptecid", 1L);
            ui.eotd = (int) XMLHandler.GetLongAttribute(attrs, "upteotd", 0L);
            ui.otdoa = (int) XMLHandler.GetLongAttribute(attrs, "uptotdoa", 1L);

            ncount = (int) XMLHandler.GetLongAttribute(attrs, "unnc", 0L);
            ui.processNeighborCells(ncount);

            for (int i = 0; i < ui.neighborCells.size(); i++) {
                ui.neighborCells.get(i).physCellId = (int) XMLHandler.GetLongAttribute(attrs, "uncpci_" + i, 1L);
                ui.neighborCells.get(i).rsrpResult = (int) XMLHandler.GetLongAttribute(attrs, "unrpr_" + i, -1L);
                ui.neighborCells.get(i).rsrqResult = (int) XMLHandler.GetLongAttribute(attrs, "unrqr_" + i, -1L);
            }
            ui.qopEn = XMLHandler.GetBooleanAttribute(attrs, "uqe", false);
            if (ui.qopEn) {
                ui.qopHorAcc = (int) XMLHandler.GetLongAttribute(attrs, "uqha", 0L);
                ui.qopVerAcc = (int) XMLHandler.GetLongAttribute(attrs, "uqva", -1L);
                ui.qopMaxLocAge = (int) XMLHandler.GetLongAttribute(attrs, "uqmla", -1L);
                ui.qopDelay = (int) XMLHandler.GetLongAttribute(attrs, "uqd", -1L);
            }

            ui.ut1Time = (int) XMLHandler.GetLongAttribute(attrs, "u1t", 11L);
            ui.ut2Time = (int) XMLHandler.GetLongAttribute(attrs, "u2t", 11L);
            ui.ut3Time = (int) XMLHandler.GetLongAttribute(attrs, "u3t", 10L);
            ui.posPeriod = (int) XMLHandler.GetLongAttribute(attrs, "uposp", 0L);

            ui.clnCfgFileEn = XMLHandler.GetBooleanAttribute(attrs, "uccfe", false);
            if (ui.clnCfgFileEn) {
                ui.clnCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "uccfl", -1L));
                ui.clnCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "uccfn", ""));
            }

            ui.srvPosMethod = XMLHandler.GetStringAttribute(attrs, "uspm", UlpInfo.POS_METHODS[0]);
            ui.srvCfgFileEn = XMLHandler.GetBooleanAttribute(attrs, "uscfe", false);
            if (ui.srvCfgFileEn) {
                ui.srvCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "uscfl", -1L));
                ui.srvCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "uscfn", ""));
            }

            ui.ulpVersion = XMLHandler.GetStringAttribute(attrs, "uvers", "0");

            ui.initByNet = XMLHandler.GetBooleanAttribute(attrs, "uiinet", false);
            if (ui.initByNet) {
                ui.startTime = (int) XMLHandler.GetLongAttribute(attrs, "usttme", 5L);
                ui.startRate = XMLHandler.GetDoubleAttribute(attrs, "usrtrte", 1.0);
                ui.startSetIpAddrEn = XMLHandler.GetBooleanAttribute(attrs, "uesipe", false);
                if (ui.startSetIpAddrEn) {
                    ui.startSetIpAddr = XMLHandler.GetStringAttribute(attrs, "uesipipaaaa", "");
                }
            }

            ui.eslpAddrEn = XMLHandler.GetBooleanAttribute(attrs, "ueaddren", false);
            if (ui.eslpAddrEn) {
                ui.eslpAddrType = (int) XMLHandler.GetLongAttribute(attrs, "ueaddrtp", 0L);
                ui.eslpAddr = XMLHandler.GetStringAttribute(attrs, "ueaddr", "e-slp.lte.911.example");
            }

            ui.st1Time = (int) XMLHandler.GetLongAttribute(attrs, "uest1", 10L);
            ui.st2Time = (int) XMLHandler.GetLongAttribute(attrs, "uest2", 10L);
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }

    private boolean parseLppeElement(Node nd) {
        NamedNodeMap attrs = nd.getAttributes();
        LppeInfo li = info.lppeInfo;

        try {
            li.lppeClnEn = XMLHandler.GetBooleanAttribute(attrs, "lppece", false);
            if (li.lppeClnEn) {
                li.lppClnLppeNodeCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "lppecnfi", -1L));
                li.lppClnLppeNodeCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "lppecnfn", ""));

                li.lppClnLppeSessionCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "lppecsfi", -1L));
                li.lppClnLppeSessionCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "lppecsfn", ""));
            }

            li.lppeSrvEn = XMLHandler.GetBooleanAttribute(attrs, "lppese", false);
            if (li.lppeSrvEn) {
                li.lppSrvLppeNodeCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "lppesnfi", -1L));
                li.lppSrvLppeNodeCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "lppesnfn", ""));

                li.lppSrvLppeSessionCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "lppessfi", -1L));
                li.lppSrvLppeSessionCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "lppessfn", ""));
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }

    private boolean parseLppElement(Node nd) {
        NamedNodeMap attrs = nd.getAttributes();
        LppInfo lppInfo = info.lppInfo;

        try {
            lppInfo.clnOriginHostCfgFileEn = XMLHandler.GetBooleanAttribute(attrs, "cfne", false);
            if (lppInfo.clnOriginHostCfgFileEn) {
                lppInfo.clnOriginHostCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "cfl", -1L));
                lppInfo.clnOriginHostCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "cfn", ""));
            }

            lppInfo.srvOriginHostCfgFileEn = XMLHandler.GetBooleanAttribute(attrs, "sfe", false);
            if (lppInfo.srvOriginHostCfgFileEn) {
                lppInfo.srvOriginHostCfgFile.setId((int) XMLHandler.GetLongAttribute(attrs, "sfl", -1L));
                lppInfo.srvOriginHostCfgFile.setName(XMLHandler.GetStringAttribute(attrs, "sfn", ""));
            }

            //location info
            lppInfo.locationEstimate = (int) XMLHandler.GetLongAttribute(attrs, "loces", 0L);
            lppInfo.coordinateType = (int) XMLHandler.GetLongAttribute(attrs, "coort", 1L);
            lppInfo.latitudeSign = (int) XMLHandler.GetLongAttribute(attrs, "latide", 0L);
            lppInfo.latitudeDegree = (int) XMLHandler.GetLongAttribute(attrs, "latituded", 0L);
            lppInfo.longitudeDegree = (int) XMLHandler.GetLongAttribute(attrs, "longtituded", 0L);
            lppInfo.altitudeDirection = (int) XMLHandler.GetLongAttribute(attrs, "altitud", 0L);
            lppInfo.altitude = (int) XMLHandler.GetLongAttribute(attrs, "alt", 0L);
            lppInfo.innerRadius = (int) XMLHandler.GetLongAttribute(attrs, "inneus", 0L);
            lppInfo.uncertainty = (int) XMLHandler.GetLongAttribute(attrs, "unrtinty", 0L);
            lppInfo.uncertaintySemiMajor = (int) XMLHandler.GetLongAttribute(attrs, "semimaj", 0L);
            lppInfo.uncertaintySemiMinor = (int) XMLHandler.GetLongAttribute(attrs, "semimin", 0L);
            lppInfo.uncertaintyAltitude = (int) XMLHandler.GetLongAttribute(attrs, "unali", 0L);
            lppInfo.uncertaintyRadius = (int) XMLHandler.GetLongAttribute(attrs, "unalra", 0L);
            lppInfo.orientationMajorAxis = (int) XMLHandler.GetLongAttribute(attrs, "orimax", 0L);
            lppInfo.offsetAngle = (int) XMLHandler.GetLongAttribute(attrs, "ofsa", 0L);
            lppInfo.includedAngle = (int) XMLHandler.GetLongAttribute(attrs, "incan", 0L);
            lppInfo.confidence = (int) XMLHandler.GetLongAttribute(attrs, "con", 0L);

            lppInfo.polgonCount = (int) XMLHandler.GetLongAttribute(attrs, "lnnpo", 3L);
            if (lppInfo.coordinateType == 4) {
                for (int i = 0; i < lppInfo.polgonCount; i++) {
                    int s = (int) XMLHandler.GetLongAttribute(attrs, "llps_" + (i + 1), 0L);
                    int a = (int) XMLHandler.GetLongAttribute(attrs, "llpatid_" + (i + 1), 0L);
                    int o = (int) XMLHandler.GetLongAttribute(attrs, "llpongd_" + (i + 1), 0L);
                    lppInfo.polyPoints[i] = new LppInfo.PolyPoint(s, a, o);
                }
            }

            //velocity info
            lppInfo.velocityEstimate = (int) XMLHandler.GetLongAttribute(attrs, "lcvest", 0L);
            lppInfo.velType = (int) XMLHandler.GetLongAttribute(attrs, "lcvt", 1L);
            lppInfo.bearing = (int) XMLHandler.GetLongAttribute(attrs, "lcvb", 0L);
            lppInfo.horizontalSpeed = (int) XMLHandler.GetLongAttribute(attrs, "lcvszs", 0L);
            lppInfo.verticalDirection = (int) XMLHandler.GetLongAttribute(attrs, "lcvevd", 0L);
            lppInfo.verticalSpeed = (int) XMLHandler.GetLongAttribute(attrs, "lcvecs", 0L);
            lppInfo.UncertaintySpeed = (int) XMLHandler.GetLongAttribute(attrs, "lctcfdsf", 0L);
            lppInfo.horizontalUncertaintySpeed = (int) XMLHandler.GetLongAttribute(attrs, "lpcasdas", 0L);
            lppInfo.verticalUncertaintySpeed = (int) XMLHandler.GetLongAttribute(attrs, "lppzxc", 0L);

            lppInfo.locationError = (int) XMLHandler.GetLongAttribute(attrs, "lpplce", 0L);
            lppInfo.failureCause = (int) XMLHandler.GetLongAttribute(attrs, "lppflcs", 0L);

            lppInfo.clnProvideCapPayloadEn = XMLHandler.GetBooleanAttribute(attrs, "clnprovidecappayloaden", Boolean.FALSE);
            lppInfo.clnReqAdPayloadEn = XMLHandler.GetBooleanAttribute(attrs, "clnreqpayloaden", Boolean.FALSE);
            lppInfo.clnProvideLocInfoPayloadEn = XMLHandler.GetBooleanAttribute(attrs, "clnlocinfoen", Boolean.FALSE);

            lppInfo.srvProvideCapPayloadEn = XMLHandler.GetBooleanAttribute(attrs, "srvprovidecappayloaden", Boolean.FALSE);
            lppInfo.srvReqAdPayloadEn = XMLHandler.GetBooleanAttribute(attrs, "srvreqpayloaden", Boolean.FALSE);
            lppInfo.srvProvideLocInfoPayloadEn = XMLHandler.GetBooleanAttribute(attrs, "srvlocinfoen", Boolean.FALSE);

            if (lppInfo.clnProvideCapPayloadEn) {
                lppInfo.clnProvideCapPayload = XMLHandler.GetStringAttribute(attrs, "clnprovidecappayload", "");
            }

            if (lppInfo.clnReqAdPayloadEn) {
                lppInfo.clnReqAdPayload = XMLHandler.GetStringAttribute(attrs, "clnreqpayload", "");
            }

            if (lppInfo.clnProvideLocInfoPayloadEn) {
                lppInfo.clnProvideLocInfoPayload = XMLHandler.GetStringAttribute(attrs, "clnlocinfo", "");
            }

            if (lppInfo.srvProvideCapPayloadEn) {
                lppInfo.srvProvideCapPayload = XMLHandler.GetStringAttribute(attrs, "srvprovidecappayload", "");
            }

            if (lppInfo.srvReqAdPayloadEn) {
                lppInfo.srvReqAdPayload = XMLHandler.GetStringAttribute(attrs, "srvreqpayload", "");
            }

            if (lppInfo.srvProvideLocInfoPayloadEn) {
                lppInfo.srvProvideLocInfoPayload = XMLHandler.GetStringAttribute(attrs, "srvlocinfo", "");
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }

    private boolean parseRtpMediaElement(Node nd) {
        NamedNodeMap attrs = nd.getAttributes();
        RtpMediaInfo rtpi = info.rtpMediaInfo;
        String s;
        int p;

        try {
            rtpi.version = (int) XMLHandler.GetLongAttribute(attrs, "v", 0L);
            rtpi.payloadType = (int) XMLHandler.GetLongAttribute(attrs, "p", 0L);
            rtpi.direction = (int) XMLHandler.GetLongAttribute(attrs, "d", 0L);
            rtpi.sameInBothDirections = XMLHandler.GetBooleanAttribute(attrs, "s", Boolean.FALSE);

            if (rtpi.direction != 2) { //not rx only
                rtpi.txSize = (int) XMLHandler.GetLongAttribute(attrs, "ts", 1024L);
                rtpi.txInterval = (int) XMLHandler.GetLongAttribute(attrs, "ti", 20L);

                s = XMLHandler.GetStringAttribute(attrs, "tmn", "");
                p = (int) XMLHandler.GetLongAttribute(attrs, "tml", new Long(0x7fffffff));
                if (p != 0x7fffffff) {
                    rtpi.txTdf = new IdNamePair(p, s);
                }
            }

            if (rtpi.direction != 1) { //not tx only
                rtpi.rxSize = (int) XMLHandler.GetLongAttribute(attrs, "rs", 1024L);
                rtpi.rxInterval = (int) XMLHandler.GetLongAttribute(attrs, "ri", 20L);

                s = XMLHandler.GetStringAttribute(attrs, "rmn", "");
                p = (int) XMLHandler.GetLongAttribute(attrs, "rml", new Long(0x7fffffff));
                if (p != 0x7fffffff) {
                    rtpi.rxTdf = new IdNamePair(p, s);
                }
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            return false;
        }

        return true;
    }

}
