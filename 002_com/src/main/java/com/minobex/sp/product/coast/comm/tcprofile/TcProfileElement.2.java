package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.XMLHandler;

public final class TcProfileElement
{
    TcProfileInfo info = new TcProfileInfo();

    private void formatCommandElement(StringBuilder xml, Command c)
    {
        // Model data
        xml.append("\t\t<" + "cmd" + " " +
                "cs=\"" + c.clientSide + "\" " +
                ("ss") + "=\"" + c.serverSide + "\" " +
                ("ct") + "=\"" + c.client.type + "\" " +
                ("st") + "=\"" + c.server.type + "\" " +
                ("cwr") + "=\"" + c.client.waitForResponse + "\" " +
                ("swr") + "=\"" + c.server.waitForResponse + "\" " +
                ("crb") + "=\"" + c.client.checkResponseBytes + "\" " +
                ("srb") + "=\"" + c.server.checkResponseBytes + "\" " +
                ("cpc") + "=\"" + c.client.checkPositionStart + "\" " +
                ("spc") + "=\"" + c.server.checkPositionStart + "\" " +
                ("cds") + "=\"" + c.client.fillerDataSize + "\" " +
                ("sds") + "=\"" + c.server.fillerDataSize + "\" " +
                ("cdp") + "=\"" + c.client.fillerDataPosition + "\" " +
                ("sdp") + "=\"" + c.server.fillerDataPosition + "\" ");

        if (c.client.dscp > 0)
        {
            XMLHandler.FormatAttribute(xml, "cdscp", c.client.dscp);
        }

        if (c.server.dscp > 0)
        {
            XMLHandler.FormatAttribute(xml, "sdscp", c.server.dscp);
        }

        if (c.client.enableRegularExpressions)
        {
            XMLHandler.FormatAttribute(xml, "cre", String.valueOf(c.client.enableRegularExpressions));
        }

        if (c.server.enableRegularExpressions)
        {
            XMLHandler.FormatAttribute(xml, "sre", String.valueOf(c.server.enableRegularExpressions));
        }

        // if fillerDataSize==0 && fillerFile.length()==0  then don't write the filler file info.
        if (c.client.fillerDataSize < 1 && c.client.numCertEntries == 0 && c.client.fillerFile.getName().length() > 0)
        {
            xml.append(("cfl") + "=\"" + c.client.fillerFile.getId() + "\" " +
                    ("cfn") + "=\"" + XMLHandler.encodeXMLString(c.client.fillerFile.getName()) + "\" ");

        }
        else if (c.client.numCertEntries > 0)
        {
            XMLHandler.FormatAttribute(xml, "cene", c.client.numCertEntries);
            XMLHandler.FormatAttribute(xml, "ccfl", c.client.certFile.getId());
            XMLHandler.FormatAttribute(xml, "ccfn", XMLHandler.encodeXMLString(c.client.certFile.getName()));
            XMLHandler.FormatAttribute(xml, "cpfl", c.client.privFile.getId());
            XMLHandler.FormatAttribute(xml, "cpfn", XMLHandler.encodeXMLString(c.client.privFile.getName()));
        }

        // For server side
        if (c.server.fillerDataSize < 1 && c.server.numCertEntries == 0 && c.server.fillerFile.getName().length() > 0)
        {
            xml.append(("sfl") + "=\"" + c.server.fillerFile.getId() + "\" " +
                    ("sfn") + "=\"" + XMLHandler.encodeXMLString(c.server.fillerFile.getName()) + "\" ");

        }
        else if (c.server.numCertEntries > 0)
        {
            XMLHandler.FormatAttribute(xml, "sene", c.server.numCertEntries);
            XMLHandler.FormatAttribute(xml, "scfl", c.server.certFile.getId());
            XMLHandler.FormatAttribute(xml, "scfn", XMLHandler.encodeXMLString(c.server.certFile.getName()));
            XMLHandler.FormatAttribute(xml, "spfl", c.server.privFile.getId());
            XMLHandler.FormatAttribute(xml, "spfn", XMLHandler.encodeXMLString(c.server.privFile.getName()));
        }

        xml.append(("csd") + "=\"" + c.client.sendDelay + "\" " +
                ("ssd") + "=\"" + c.server.sendDelay + "\" " +
                ("cih") + "=\"" + c.client.incPreFillDataAsHdr + "\" " +
                ("sih") + "=\"" + c.server.incPreFillDataAsHdr + "\" " +
                ">\n" +

                "\t" + "\t" + '<' + ("cm") + '>' + XMLHandler.encodeXMLString(c.client.message) + "</" + ("cm") + '>' + '\n' +
                "\t" + "\t" + '<' + ("sm") + '>' + XMLHandler.encodeXMLString(c.server.message) + "</" + ("sm") + '>' + '\n');


        // If trigger elements were loaded from config then write them here
        if (c.triggers != null && c.triggers.length > 0)
        {
            xml.append("\t\t<" + "tg ");
            formatValueList(c.triggers, xml);
            xml.append(" />\n");
        }

        // If event wait elements were loaded from config then write them here
        if (c.waits != null && c.waits.length > 0)
        {
            xml.append("\t\t<" + "ev ");
            formatValueList(c.waits, xml);
            xml.append(" />\n");
        }

        if (c.evtDataInfo != null && c.evtDataInfo.length > 0)
        {
            XMLHandler.OpenElement(xml, "evds");

            for (int i = 0; i < c.triggers.length / 3; i++)
            {
                if (c.evtDataInfo[i] == null)
                {
                    continue;
                }
                formatEventData(c.evtDataInfo[i], i, xml);
            }

            XMLHandler.CloseElement(xml, "evds");
        }

        if (c.client.autoFills != null && c.client.autoFills.length > 0)
        {
            xml.append("\t\t<" + "caf2" + " ");
            for (int af = 0; af < c.client.autoFills.length; af++)
            {
                for (int i = 0; i < c.client.autoFills[af].length; i++)
                {
                    Object value = c.client.autoFills[af][i];
                    xml.append(" v" + (af * 4 + i) + "=\"");
                    if (value instanceof String)
                    {
                        xml.append(XMLHandler.encodeXMLString(value.toString()) + "\" ");
                    }
                    else
                    {
                        xml.append(value + "\" ");
                    }
                }
            }
            xml.append(" />\n");
        }

        if (c.server.autoFills != null && c.server.autoFills.length > 0)
        {
            xml.append("\t\t<" + "saf2" + " ");
            for (int af = 0; af < c.server.autoFills.length; af++)
            {
                for (int i = 0; i < c.server.autoFills[af].length; i++)
                {
                    Object value = c.server.autoFills[af][i];
                    xml.append(" v" + (af * 4 + i) + "=\"");
                    if (value instanceof String)
                    {
                        xml.append(XMLHandler.encodeXMLString(value.toString()) + "\" ");
                    }
                    else
                    {
                        xml.append(value + "\" ");
                    }
                }
            }
            xml.append(" />\n");
        }

        if (c.server.distTdfs.size() >= 2)
        {
            Message m = c.server;
            XMLHandler.OpenElement(xml, "sdt");
            for (int i = 0; i < c.server.distTdfs.size(); i++)
            {
                XMLHandler.StartElement(xml, "t");
                XMLHandler.FormatAttribute(xml, "l", m.distTdfs.get(i).getId());
                XMLHandler.FormatAttribute(xml, "n", XMLHandler.EncodeXMLString(m.distTdfs.get(i).getName()));
                XMLHandler.FormatAttribute(xml, "p", m.distPcts.get(i).intValue());
                xml.append(" />");
            }
            XMLHandler.CloseElement(xml, "sdt");
        }

        // </"cmd"> element is closed
        xml.append("\t\t</" + ("cmd") + ">\n");
    }

    private void formatConnectionsElements(StringBuilder xml)
    {
        xml.append("\t<" + ("sockets") + ">\n");
        for (Connection5Tuple cnxn : info.liteConnections)
        {
            cnxn.formatXmlElement(xml);
        }

        xml.append("\t</" + ("sockets") + ">\n");
    }

    private void formatMessagesElement(StringBuilder xml)
    {
        xml.append("\t<" + ("messages") + ">\n");

        for (int i = 0; i < info.liteMessages.size(); i++)
        {
            formatMessageElement(xml, info.liteMessages.get(i));
        }
        xml.append("\t</" + ("messages") + ">\n");
    }

    private void formatMessageElement(StringBuilder xml, Message msg)
    {
        xml.append("\t<" + ("m") + " ");
        XMLHandler.FormatAttribute(xml, "cts", msg.sender);
        XMLHandler.FormatAttribute(xml, "c", msg.connectionIndex);
        XMLHandler.FormatAttribute(xml, "crs", msg.checkPositionStart);
        XMLHandler.FormatAttribute(xml, "crb", msg.checkResponseBytes);
        XMLHandler.FormatAttribute(xml, "d", msg.sendDelay);
        XMLHandler.FormatAttribute(xml, "dscp", msg.dscp);

        XMLHandler.FormatAttribute(xml, "fl", msg.fillerFile.getId());
        XMLHandler.FormatAttribute(xml, "fn", msg.fillerFile.getName());
        XMLHandler.FormatAttribute(xml, "fs", msg.fillerDataSize);
        XMLHandler.FormatAttribute(xml, "fp", msg.fillerDataPosition);

        if (msg.numCertEntries > 0)
        {
            XMLHandler.FormatAttribute(xml, "ene", msg.numCertEntries);
            XMLHandler.FormatAttribute(xml, "cfl", msg.certFile.getId());
            XMLHandler.FormatAttribute(xml, "cfn", msg.certFile.getName());
            XMLHandler.FormatAttribute(xml, "pfl", msg.privFile.getId());
            XMLHandler.FormatAttribute(xml, "pfn", msg.privFile.getName());
        }

        xml.append(">");

        xml.append('<').append("data").append(">");
        xml.append(msg.message);
        XMLHandler.CloseElement(xml, "data");

        if (msg.autoFills != null && msg.autoFills.length > 0)
        {
            xml.append("<" + "afs" + " ");
            for (int af = 0; af < msg.autoFills.length; af++)
            {
                for (int i = 0; i < msg.autoFills[af].length; i++)
                {
                    Object value = msg.autoFills[af][i];
                    xml.append(" v" + (af * 4 + i) + "=\"");
                    if (value instanceof String)
                    {
                        xml.append(XMLHandler.encodeXMLString(value.toString()) + "\" ");
                    }
                    else
                    {
                        xml.append(value + "\" ");
                    }
                }
            }
            xml.append(" />\n");
        }

        // </"m"> element is closed
        xml.append("\t</" + ("m") + ">\n" + XMLHandler.encodeXMLString(""));
    }

    private void formatProtocolElement(StringBuilder xml, TlsInfo ti)
    {
        // Model data
        xml.append("\t\t<" + ("tls") + " ");
        if (ti.serverName.length() > 0)
        {
            XMLHandler.FormatAttribute(xml, "srvnm", ti.serverName);
        }
        XMLHandler.FormatAttribute(xml, "adc", ti.autoDwnlCert);
        XMLHandler.FormatAttribute(xml, "sslv3", ti.sslv3);
        XMLHandler.FormatAttribute(xml, "tlsv1", ti.tlsv1);
        XMLHandler.FormatAttribute(xml, "tlsv1_1", ti.tlsv1_1);
        XMLHandler.FormatAttribute(xml, "tlsv1_2", ti.tlsv1_2);
        XMLHandler.FormatAttribute(xml, "tlsv1_3", ti.tlsv1_3);
        XMLHandler.FormatAttribute(xml, "pseu", ti.pseudoEncrypt);
        for (int i = 0; i < ti.ciphers.length; i++)
        {
            XMLHandler.FormatAttribute(xml, "c_" + i, ti.ciphers[i]);
        }
        XMLHandler.FormatAttribute(xml, "psk", ti.pskCiphersEn);
        if (ti.pskCiphersEn)
        {
            XMLHandler.FormatAttribute(xml, "pskk", ti.preSharedKey);
            XMLHandler.FormatAttribute(xml, "pski", ti.pskId);
            if (ti.pskIdHintEn)
            {
                XMLHandler.FormatAttribute(xml, "pskh", ti.pskIdHint);
            }
        }
        else
        {
            XMLHandler.FormatAttribute(xml, "xkl", ti.x509Tdf.getId());
            XMLHandler.FormatAttribute(xml, "xln", XMLHandler.encodeXMLString(ti.x509Tdf.getName()));
            XMLHandler.FormatAttribute(xml, "pkl", ti.privateKeyTdf.getId());
            XMLHandler.FormatAttribute(xml, "pkn", XMLHandler.encodeXMLString(ti.privateKeyTdf.getName()));
        }
        if (ti.connRate > 0)
        {
            XMLHandler.FormatAttribute(xml, "tcr", ti.connRate);
        }
        XMLHandler.FormatAttribute(xml, "tlsaa", ti.afterAllEst);
        xml.append(" />\n");
    }

    private void formatProtocolElement(StringBuilder xml, TracerouteInfo ti)
    {

        XMLHandler.StartElement(xml, "traceroute");
        XMLHandler.FormatAttribute(xml, ti.maxTtl.abbr, ti.maxTtl.get().intValue());
        XMLHandler.FormatAttribute(xml, ti.waitTime.abbr, ti.waitTime.get().intValue());
        XMLHandler.FormatAttribute(xml, ti.nQueries.abbr, ti.nQueries.get().intValue());
        XMLHandler.FormatAttribute(xml, ti.protocal.abbr, ti.protocal.get());

        if (("UDP").equals(ti.protocal.get()))// only for UDP 
        {
            XMLHandler.FormatAttribute(xml, ti.destPort.abbr, ti.destPort.get().intValue());
        }

        xml.append(" />\n");

    }

    private void formatProtocolElement(StringBuilder xml, UlpInfo ti)
    {
        XMLHandler.StartElement(xml, "ulp");
        XMLHandler.FormatAttribute(xml, "ui", ti.imsi);
        XMLHandler.FormatAttribute(xml, "umcc", ti.mcc);
        XMLHandler.FormatAttribute(xml, "umnc", ti.mnc);
        XMLHandler.FormatAttribute(xml, "ucid", ti.cellId);
        XMLHandler.FormatAttribute(xml, "upci", ti.physCellId);
        XMLHandler.FormatAttribute(xml, "utc", ti.tac);
        XMLHandler.FormatAttribute(xml, "urpr", ti.rsrpResult);
        XMLHandler.FormatAttribute(xml, "urqr", ti.rsrqResult);
        XMLHandler.FormatAttribute(xml, "uta", ti.ta);
        XMLHandler.FormatAttribute(xml, "unnc", ti.neighborCells.size());
        for (int i = 0; i < ti.neighborCells.size(); i++)
        {
            XMLHandler.FormatAttribute(xml, "uncpci_" + i, ti.neighborCells.get(i).physCellId);
            XMLHandler.FormatAttribute(xml, "unrpr_" + i, ti.neighborCells.get(i).rsrpResult);
            XMLHandler.FormatAttribute(xml, "unrqr_" + i, ti.neighborCells.get(i).rsrqResult);
        }

        XMLHandler.FormatAttribute(xml, "uptsaagps", ti.setAssistedAGps);
        XMLHandler.FormatAttribute(xml, "uptsbagps", ti.setBasedAGps);
        XMLHandler.FormatAttribute(xml, "uptechagps", ti.autoGps);
        XMLHandler.FormatAttribute(xml, "uptaflt", ti.aflt);
        XMLHandler.FormatAttribute(xml, "uptecid", ti.ecid);
        XMLHandler.FormatAttribute(xml, "upteotd", ti.eotd);
        XMLHandler.FormatAttribute(xml, "uptotdoa", ti.otdoa);

        XMLHandler.FormatAttribute(xml, "uqe", ti.qopEn);
        if (ti.qopEn)
        {
            XMLHandler.FormatAttribute(xml, "uqha", ti.qopHorAcc);
            XMLHandler.FormatAttribute(xml, "uqva", ti.qopVerAcc);
            XMLHandler.FormatAttribute(xml, "uqmla", ti.qopMaxLocAge);
            XMLHandler.FormatAttribute(xml, "uqd", ti.qopDelay);
        }

        XMLHandler.FormatAttribute(xml, "u1t", ti.ut1Time);
        XMLHandler.FormatAttribute(xml, "u2t", ti.ut2Time);
        XMLHandler.FormatAttribute(xml, "u3t", ti.ut3Time);

        XMLHandler.FormatAttribute(xml, "uposp", ti.posPeriod);

        XMLHandler.FormatAttribute(xml, "uccfe", ti.clnCfgFileEn);
        if (ti.clnCfgFileEn)
        {
            XMLHandler.FormatAttribute(xml, "uccfl", ti.clnCfgFile.getId());
            XMLHandler.FormatAttribute(xml, "uccfn", ti.clnCfgFile.getName());
        }

        XMLHandler.FormatAttribute(xml, "uspm", ti.srvPosMethod);

        XMLHandler.FormatAttribute(xml, "uscfe", ti.srvCfgFileEn);
        if (ti.srvCfgFileEn)
        {
            XMLHandler.FormatAttribute(xml, "uscfl", ti.srvCfgFile.getId());
            XMLHandler.FormatAttribute(xml, "uscfn", ti.srvCfgFile.getName());
        }
        XMLHandler.FormatAttribute(xml, "uvers", ti.ulpVersion);

        XMLHandler.FormatAttribute(xml, "uiinet", ti.initByNet);
        if (ti.initByNet)
        {
            XMLHandler.FormatAttribute(xml, "usttme", ti.startTime);
            XMLHandler.FormatAttribute(xml, "usrtrte", ti.startRate + "");
            XMLHandler.FormatAttribute(xml, "uesipe", ti.startSetIpAddrEn);
            if (ti.startSetIpAddrEn)
            {
                XMLHandler.FormatAttribute(xml, "uesipipaaaa", ti.startSetIpAddr);
            }
        }
        XMLHandler.FormatAttribute(xml, "ueaddren", ti.eslpAddrEn);
        if (ti.eslpAddrEn)
        {
            XMLHandler.FormatAttribute(xml, "ueaddrtp", ti.eslpAddrType);
            XMLHandler.FormatAttribute(xml, "ueaddr", ti.eslpAddr);
        }
        XMLHandler.FormatAttribute(xml, "uest1", ti.st1Time);
        XMLHandler.FormatAttribute(xml, "uest2", ti.st2Time);
        xml.append(" />\n");
    }

    private void formatProtocolElement(StringBuilder xml, LppeInfo ti)
    {
        XMLHandler.StartElement(xml, "lppe");

        XMLHandler.FormatAttribute(xml, "lppece", ti.lppeClnEn);
        if (ti.lppeClnEn)
        {
            XMLHandler.FormatAttribute(xml, "lppecnfn", ti.lppClnLppeNodeCfgFile.getName());
            XMLHandler.FormatAttribute(xml, "lppecnfi", ti.lppClnLppeNodeCfgFile.getId());
            XMLHandler.FormatAttribute(xml, "lppecsfi", ti.lppClnLppeSessionCfgFile.getId());
            XMLHandler.FormatAttribute(xml, "lppecsfn", ti.lppClnLppeSessionCfgFile.getName());
        }

        XMLHandler.FormatAttribute(xml, "lppese", ti.lppeSrvEn);
        if (ti.lppeSrvEn)
        {
            XMLHandler.FormatAttribute(xml, "lppesnfn", ti.lppSrvLppeNodeCfgFile.getName());
            XMLHandler.FormatAttribute(xml, "lppesnfi", ti.lppSrvLppeNodeCfgFile.getId());
            XMLHandler.FormatAttribute(xml, "lppessfi", ti.lppSrvLppeSessionCfgFile.getId());
            XMLHandler.FormatAttribute(xml, "lppessfn", ti.lppSrvLppeSessionCfgFile.getName());
        }

        xml.append(" />\n");
    }
}
