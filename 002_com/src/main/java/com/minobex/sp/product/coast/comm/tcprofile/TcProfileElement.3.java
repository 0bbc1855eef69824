package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.XMLHandler;
import java.util.Collection;
import java.util.List;
import org.w3c.dom.Node;

/**
 * Builds XML fragments for the various protocol and DNS settings of a traffic
 * class profile and parses a list or single profile node.
 */
public final class TcProfileElement
{
    private void formatProtocolElement(StringBuilder sb, LppInfo proto)
    {
        XMLHandler.StartElement(sb, "lpp");
        XMLHandler.FormatAttribute(sb, "cfne", proto.clnOriginHostCfgFileEn);
        if (proto.clnOriginHostCfgFileEn)
        {
            XMLHandler.FormatAttribute(sb, "cfl", proto.clnOriginHostCfgFile.getId());
            XMLHandler.FormatAttribute(sb, "cfn", proto.clnOriginHostCfgFile.getName());
        }
        XMLHandler.FormatAttribute(sb, "sfe", proto.srvOriginHostCfgFileEn);
        if (proto.srvOriginHostCfgFileEn)
        {
            XMLHandler.FormatAttribute(sb, "sfl", proto.srvOriginHostCfgFile.getId());
            XMLHandler.FormatAttribute(sb, "sfn", proto.srvOriginHostCfgFile.getName());
        }
        XMLHandler.FormatAttribute(sb, "loces", proto.locationEstimate);
        if (proto.locationEstimate == 1)
        {
            XMLHandler.FormatAttribute(sb, "coort", proto.coordinateType);
            XMLHandler.FormatAttribute(sb, "latide", proto.latitudeSign);
            XMLHandler.FormatAttribute(sb, "latituded", proto.latitudeDegree);
            XMLHandler.FormatAttribute(sb, "longtituded", proto.longitudeDegree);
            XMLHandler.FormatAttribute(sb, "altitud", proto.altitudeDirection);
            XMLHandler.FormatAttribute(sb, "alt", proto.altitude);

            XMLHandler.FormatAttribute(sb, "inneus", proto.innerRadius);
            XMLHandler.FormatAttribute(sb, "unrtinty", proto.uncertainty);
            XMLHandler.FormatAttribute(sb, "semimaj", proto.uncertaintySemiMajor);
            XMLHandler.FormatAttribute(sb, "semimin", proto.uncertaintySemiMinor);

            XMLHandler.FormatAttribute(sb, "unali", proto.uncertaintyAltitude);
            XMLHandler.FormatAttribute(sb, "unalra", proto.uncertaintyRadius);
            XMLHandler.FormatAttribute(sb, "orimax", proto.orientationMajorAxis);
            XMLHandler.FormatAttribute(sb, "ofsa", proto.offsetAngle);
            XMLHandler.FormatAttribute(sb, "incan", proto.includedAngle);

            XMLHandler.FormatAttribute(sb, "con", proto.confidence);
            XMLHandler.FormatAttribute(sb, "lnnpo", proto.polgonCount);
            if (proto.coordinateType == 4 && proto.polgonCount > 0)
            {
                for (int x = 0; x < proto.polgonCount; x++)
                {
                    LppInfo.PolyPoint p = proto.polyPoints[x];
                    XMLHandler.FormatAttribute(sb, "llps_" + (x + 1), p.latitudeSign);
                    XMLHandler.FormatAttribute(sb, "llpatid_" + (x + 1), p.latitudeDegree);
                    XMLHandler.FormatAttribute(sb, "llpongd_" + (x + 1), p.longtitudeDegree);
                }
            }
        }
        XMLHandler.FormatAttribute(sb, "lcvest", proto.velocityEstimate);
        if (proto.velocityEstimate == 1)
        {
            XMLHandler.FormatAttribute(sb, "lcvt", proto.velType);
            XMLHandler.FormatAttribute(sb, "lcvb", proto.bearing);
            XMLHandler.FormatAttribute(sb, "lcvszs", proto.horizontalSpeed);
            XMLHandler.FormatAttribute(sb, "lcvevd", proto.verticalDirection);
            XMLHandler.FormatAttribute(sb, "lcvecs", proto.verticalSpeed);
            XMLHandler.FormatAttribute(sb, "lctcfdsf", proto.UncertaintySpeed);
            XMLHandler.FormatAttribute(sb, "lpcasdas", proto.horizontalUncertaintySpeed);
            XMLHandler.FormatAttribute(sb, "lppzxc", proto.verticalUncertaintySpeed);
        }
        XMLHandler.FormatAttribute(sb, "lpplce", proto.locationError);
        if (proto.locationError == 1)
        {
            XMLHandler.FormatAttribute(sb, "lppflcs", proto.failureCause);
        }
        XMLHandler.FormatAttribute(sb, "clnprovidecappayloaden", proto.clnProvideCapPayloadEn);
        XMLHandler.FormatAttribute(sb, "clnreqpayloaden", proto.clnReqAdPayloadEn);
        XMLHandler.FormatAttribute(sb, "clnlocinfoen", proto.clnProvideLocInfoPayloadEn);
        XMLHandler.FormatAttribute(sb, "srvprovidecappayloaden", proto.srvProvideCapPayloadEn);
        XMLHandler.FormatAttribute(sb, "srvreqpayloaden", proto.srvReqAdPayloadEn);
        XMLHandler.FormatAttribute(sb, "srvlocinfoen", proto.srvProvideLocInfoPayloadEn);
        if (proto.clnProvideCapPayloadEn)
        {
            XMLHandler.FormatAttribute(sb, "clnprovidecappayload", proto.clnProvideCapPayload);
        }
        if (proto.clnReqAdPayloadEn)
        {
            XMLHandler.FormatAttribute(sb, "clnreqpayload", proto.clnReqAdPayload);
        }
        if (proto.clnProvideLocInfoPayloadEn)
        {
            XMLHandler.FormatAttribute(sb, "clnlocinfo", proto.clnProvideLocInfoPayload);
        }
        if (proto.srvProvideCapPayloadEn)
        {
            XMLHandler.FormatAttribute(sb, "srvprovidecappayload", proto.srvProvideCapPayload);
        }
        if (proto.srvReqAdPayloadEn)
        {
            XMLHandler.FormatAttribute(sb, "srvreqpayload", proto.srvReqAdPayload);
        }
        if (proto.srvProvideLocInfoPayloadEn)
        {
            XMLHandler.FormatAttribute(sb, "srvlocinfo", proto.srvProvideLocInfoPayload);
        }
        sb.append(" />\n");
    }

    private void formatProtocolElement(StringBuilder sb, RtpMediaInfo proto)
    {
        XMLHandler.StartElement(sb, "rtpmedia");
        XMLHandler.FormatAttribute(sb, "v", proto.version);
        XMLHandler.FormatAttribute(sb, "p", proto.payloadType);
        XMLHandler.FormatAttribute(sb, "d", proto.direction);

        XMLHandler.FormatAttribute(sb, "s", proto.sameInBothDirections);

        if (proto.direction != 2 && proto.txTdf != null)
        {
            XMLHandler.FormatAttribute(sb, "ts", proto.txSize);
            XMLHandler.FormatAttribute(sb, "ti", proto.txInterval);
            XMLHandler.FormatAttribute(sb, "tml", proto.txTdf.getId());
            XMLHandler.FormatAttribute(sb, "tmn", proto.txTdf.getName());
        }
        if (proto.direction != 1 && proto.rxTdf != null)
        {
            XMLHandler.FormatAttribute(sb, "rs", proto.rxSize);
            XMLHandler.FormatAttribute(sb, "ri", proto.rxInterval);
            XMLHandler.FormatAttribute(sb, "rml", proto.rxTdf.getId());
            XMLHandler.FormatAttribute(sb, "rmn", proto.rxTdf.getName());
        }

        sb.append(" />\n");
    }

    private void formatProtocolElement(StringBuilder sb, RtpVideoInfo proto)
    {
        XMLHandler.StartElement(sb, "rtpvideo");
        XMLHandler.FormatAttribute(sb, "c", proto.codec);
        XMLHandler.FormatAttribute(sb, "p", proto.payloadType);
        XMLHandler.FormatAttribute(sb, "d", proto.direction);
        XMLHandler.FormatAttribute(sb, "td", proto.directionTerminating);
        XMLHandler.FormatAttribute(sb, "s", proto.sameInBothDirections);
        XMLHandler.FormatAttribute(sb, "md", proto.maxNetworkDelay);
        XMLHandler.FormatAttribute(sb, "j", proto.jitterSize);

        XMLHandler.FormatAttribute(sb, "cht", proto.callHoldTime);
        XMLHandler.FormatAttribute(sb, "cpt", proto.callPendingTime);

        if (proto.direction != 2 && proto.txTdf != null)
        {
            XMLHandler.FormatAttribute(sb, "ts", proto.txSize);
            XMLHandler.FormatAttribute(sb, "tml", proto.txTdf.getId());
            XMLHandler.FormatAttribute(sb, "tmn", proto.txTdf.getName());
        }
        if (proto.direction != 1 && proto.rxTdf != null)
        {
            XMLHandler.FormatAttribute(sb, "rs", proto.rxSize);
            XMLHandler.FormatAttribute(sb, "rml", proto.rxTdf.getId());
            XMLHandler.FormatAttribute(sb, "rmn", proto.rxTdf.getName());
        }
        sb.append(" />\n");
    }

    private void formatProtocolElement(StringBuilder sb, RtpVoiceInfo proto)
    {
        XMLHandler.StartElement(sb, "rtpvoice");
        XMLHandler.FormatAttribute(sb, "m", proto.mode);
        XMLHandler.FormatAttribute(sb, "tm", proto.modeTerm);
        XMLHandler.FormatAttribute(sb, "j", proto.jitterBufferSize);
        XMLHandler.FormatAttribute(sb, "md", proto.maxNetworkDelay);
        XMLHandler.FormatAttribute(sb, "c", proto.codec);
        XMLHandler.FormatAttribute(sb, "sc", XMLHandler.encodeXMLString(proto.mediaSubtype));
        XMLHandler.FormatAttribute(sb, "spp", proto.samplesPerRtpPacket);
        XMLHandler.FormatAttribute(sb, "r", proto.codecBitRate);
        XMLHandler.FormatAttribute(sb, "ff", proto.frameFormat);
        XMLHandler.FormatAttribute(sb, "p", proto.payloadType);

        if ("EVRC-B".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "pf", proto.payloadFormat);
            XMLHandler.FormatAttribute(sb, "mr", proto.maxBitRate);
            XMLHandler.FormatAttribute(sb, "mi", proto.maxInterleave);
        }
        else if ("EVS".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "pf", proto.payloadFormat);
            XMLHandler.FormatAttribute(sb, "mr", proto.maxBitRate);
            XMLHandler.FormatAttribute(sb, "bw", proto.bandwidth);
            XMLHandler.FormatAttribute(sb, "vad", proto.vadDtxEn);
        }
        else if ("G.711-ALaw".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "fi", proto.sampleInterval);
        }
        else if ("G.711-muLaw".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "fi", proto.sampleInterval);
        }
        else if ("G.722".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "fi", proto.sampleInterval);
        }
        else if ("G.729AB".equals(proto.codec) || "G.729B".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "vad", proto.vadDtxEn);
            XMLHandler.FormatAttribute(sb, "fi", proto.sampleInterval);
        }
        else if ("OPUS".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "bw", proto.bandwidth);
            XMLHandler.FormatAttribute(sb, "fi", proto.sampleInterval);
        }
        else if ("iLBC".equals(proto.codec))
        {
            XMLHandler.FormatAttribute(sb, "fi", proto.sampleInterval);
            XMLHandler.FormatAttribute(sb, "bw", proto.bandwidth);
        }

        XMLHandler.FormatAttribute(sb, "cht", proto.callHoldTime);
        XMLHandler.FormatAttribute(sb, "cpt", proto.callPendingTime);

        XMLHandler.FormatAttribute(sb, "rml", proto.tdf.getId());
        XMLHandler.FormatAttribute(sb, "rmn", proto.tdf.getName());

        if (proto.pktGapEn)
        {
            XMLHandler.FormatAttribute(sb, "pge", proto.pktGapEn);
            XMLHandler.FormatAttribute(sb, "pgs", proto.pktGapShort);
            XMLHandler.FormatAttribute(sb, "pgm", proto.pktGapMiddle);
            XMLHandler.FormatAttribute(sb, "pgl", proto.pktGapLong);
        }

        sb.append(" />\n");
    }

    private void formatValueList(int[] v, StringBuilder sb) {
        for (int x = 0; x < v.length; x++)
        {
            sb.append(" v" + x + "=\"" + v[x] + "\" ");
        }
    }

    private void formatProtocolElement(StringBuilder sb, AbrMediaInfo proto)
    {
        XMLHandler.StartElement(sb, "abrmedia");
        XMLHandler.FormatAttribute(sb, "crf", proto.remoteFile);
        XMLHandler.FormatAttribute(sb, "cdq", proto.dwnloadQuality);
        XMLHandler.FormatAttribute(sb, "cmc", proto.clientManifestCompressed);
        XMLHandler.FormatAttribute(sb, "sen", proto.configServer);
        if (proto.configServer)
        {
            if (proto.lowQualTdf != null)
            {
                XMLHandler.FormatAttribute(sb, "sltl", proto.lowQualTdf.getId());
                XMLHandler.FormatAttribute(sb, "sltn", proto.lowQualTdf.getName());
            }
            if (proto.medQualTdf != null)
            {
                XMLHandler.FormatAttribute(sb, "smtl", proto.medQualTdf.getId());
                XMLHandler.FormatAttribute(sb, "smtn", proto.medQualTdf.getName());
            }
            if (proto.hiQualTdf != null)
            {
                XMLHandler.FormatAttribute(sb, "shtl", proto.hiQualTdf.getId());
                XMLHandler.FormatAttribute(sb, "shtn", proto.hiQualTdf.getName());
            }

            XMLHandler.FormatAttribute(sb, "ssl", proto.segLen);
            XMLHandler.FormatAttribute(sb, "sst", proto.segType);
            XMLHandler.FormatAttribute(sb, "smt", proto.manifestType);
            XMLHandler.FormatAttribute(sb, "scm", proto.svrCompressManifest);
            XMLHandler.FormatAttribute(sb, "smbr", proto.dwnlinkMbr);
            XMLHandler.FormatAttribute(sb, "sdi", proto.shape);
            if (!"Fixed".equals(proto.shape))
            {
                XMLHandler.FormatAttribute(sb, "sde", proto.dev);
            }
        }
        sb.append(" />\n");
    }

    private void formatProtocolElement(StringBuilder sb, QuicInfo proto)
    {
        XMLHandler.StartElement(sb, "quic");
        XMLHandler.FormatAttribute(sb, "xkl", proto.x509Tdf.getId());
        XMLHandler.FormatAttribute(sb, "xln", XMLHandler.encodeXMLString(proto.x509Tdf.getName()));
        XMLHandler.FormatAttribute(sb, "pkl", proto.privateKeyTdf.getId());
        XMLHandler.FormatAttribute(sb, "pkn", XMLHandler.encodeXMLString(proto.privateKeyTdf.getName()));
        XMLHandler.FormatAttribute(sb, "url", proto.url);
        XMLHandler.FormatAttribute(sb, "req", proto.requestSize);
        XMLHandler.FormatAttribute(sb, "rsp", proto.responseSize);
        XMLHandler.FormatAttribute(sb, "qv", proto.version);
        XMLHandler.FormatAttribute(sb, "qcpruse", proto.clientPortReuseTime);
        if (proto.hasVersion50())
        {
            XMLHandler.FormatAttribute(sb, "qspc", proto.streamsPerConn);
            XMLHandler.FormatAttribute(sb, "qps", proto.pktSize);
        }
        else
        {
            XMLHandler.FormatAttribute(sb, "pe", proto.pseudoEncrypt);
            XMLHandler.FormatAttribute(sb, "qcr", proto.clientRetries);
            if (proto.clientRetries > 0)
            {
                XMLHandler.FormatAttribute(sb, "qcrt", proto.clientRetryTimeout);
            }
        }
        sb.append(" />\n");
    }

    private void formatProtocolElement(StringBuilder sb, DnsInfo proto)
    {
        XMLHandler.StartElement(sb, "pdns");
        XMLHandler.FormatAttribute(sb, "dnsautoinc", proto.autoIncr);
        XMLHandler.FormatAttribute(sb, "nen", proto.natEnable);
        if (proto.natEnable)
        {
            XMLHandler.FormatAttribute(sb, "nr", proto.natRatio);
            XMLHandler.FormatAttribute(sb, "nip", XMLHandler.encodeXMLString(proto.natIpAddr));
            XMLHandler.FormatAttribute(sb, "nsp", proto.natPort);
            XMLHandler.FormatAttribute(sb, "npcs", proto.natPortChunkSize);
        }
        sb.append(" >\n");
        for (int x = 0; x < proto.queries.size(); x++)
        {
            XMLHandler.StartElement(sb, "dnsquery");
            DnsInfo.QueryInfo query = proto.queries.get(x);
            XMLHandler.FormatAttribute(sb, "qt", XMLHandler.encodeXMLString(query.typeName));
            XMLHandler.FormatAttribute(sb, "qc", XMLHandler.encodeXMLString(query.className));
            XMLHandler.FormatAttribute(sb, "qn", XMLHandler.encodeXMLString(query.name));
            sb.append(" />\n");
        }
        XMLHandler.CloseElement(sb, "pdns");
    }

    private void formatEventData(EventDataInfo proto, int tagIndex, StringBuilder sb)
    {
        sb.append("<").append("evd").append(" ");
        XMLHandler.FormatAttribute(sb, "d", XMLHandler.encodeXMLString(proto.description));
        XMLHandler.FormatAttribute(sb, "ti", tagIndex);

        List args = proto.getEventArgs();

        sb.append(">\n");

        for (int x = 0; x < args.size(); x++)
        {
            EventDataInfo.EventArgument arg = (EventDataInfo.EventArgument) args.get(x);
            sb.append("<").append("args").append(" ");
            XMLHandler.FormatAttribute(sb, "n", XMLHandler.encodeXMLString(arg.name));
            XMLHandler.FormatAttribute(sb, "t", arg.type);
            XMLHandler.FormatAttribute(sb, "p", XMLHandler.encodeXMLString(arg.pattern));
            sb.append("/>\n");
        }

        XMLHandler.CloseElement(sb, "evd");
    }

    private void formatDnsElement(StringBuilder sb)
    {
        XMLHandler.OpenElement(sb, "dns");
        for (int x = 0; x < 10; x++)
        {
            sb.append("<entry ");
            if (!info.httpDnsHostnames[x].isEmpty())
            {
                XMLHandler.FormatAttribute(sb, "h", XMLHandler.encodeXMLString(info.httpDnsHostnames[x]));
            }
            if (!info.httpDnsIPs[x].isEmpty())
            {
                XMLHandler.FormatAttribute(sb, "i", XMLHandler.encodeXMLString(info.httpDnsIPs[x]));
            }
            sb.append("/>");
        }
        XMLHandler.CloseElement(sb, "dns");
    }

    TcProfileInfo info = new TcProfileInfo();

    /**
     * This method is used to parse a list of traffic class profile elements.
     *
     * @param node This should be the <tc_prfs> element.
     *
     * @param result This parameter will receive parsed TcProfileInfo elements.
     *
     * @return true if successful, false if an error occurred.
     */
    public boolean parseList(Node node, Collection result)
    {
        if (node == null)
        {
            setErrorMessage("null DMF Element node");
            return false;
        }

        if (node.getNodeName().equals("tc_prfs"))
        {
            node = node.getFirstChild();
            while (node != null)
            {
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (!parseElement(node))
                    {
                        return false;
                    }
                    result.add(info);
                }
                node = node.getNextSibling();
            }
        }
        else
        {
            setErrorMessage("Do not recognize element: " + node.getNodeName());
            return false;
        }
        return true;
    }

    /**
     * This method is used to parse a traffic class profile element.
     *
     * @param node This should be the <tc_prf> element.
     *
     * @return true if the profile was parsed, false on parse failure.
     */
    public boolean parseElement(Node node)
    {
        if (node == null)
        {
            setErrorMessage("null DMF Element node");
            return false;
        }

        if (node.getNodeName().equals("tc_prf"))
        {
            info = new TcProfileInfo();
            info.loopStartsBefore = -5;
            return parseProfileElement(node);
        }
        else
        {
            setErrorMessage("Do not recognize element: " + node.getNodeName());
            return false;
        }

    }

    public TcProfileInfo parseProfile(Node node)
    {
        if (parseElement(node))
        {
            return info;
        }
        else
        {
            return null;
        }
    }
}
