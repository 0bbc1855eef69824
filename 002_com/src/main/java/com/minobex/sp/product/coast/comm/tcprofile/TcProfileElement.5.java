package com.minobex.sp.product.coast.comm.tcprofile;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class TcProfileElement
{
    TcProfileInfo info = new TcProfileInfo();

    private String errorMessage;

    private boolean parseCommandElement(Node lvl1_Node)
    {
        // Initializer list
        int clientEvents[] = {-1, -1, -1};
        int clientSignedFlag = 0;
        int serverEvents[] = {-1, -1, -1};
        int serverSignedFlag = 0;

        NamedNodeMap lvl1_Attribute_Map = lvl1_Node.getAttributes();
        Command cmd = new Command();
        int numAttr = lvl1_Attribute_Map.getLength();
        for (int i1 = 0; i1 < numAttr; i1++)
        {
            Node lvl2_Attribute_Node = lvl1_Attribute_Map.item(i1);
            String attributeName = lvl2_Attribute_Node.getNodeName();
            String attributeValue = lvl2_Attribute_Node.getNodeValue();
            if (attributeName.equals("cs"))
            {
                try
                {
                    cmd.clientSide = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("ss"))
            {
                try
                {
                    cmd.serverSide = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("ct"))
            {
                try
                {
                    cmd.client.type = Byte.parseByte(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be a byte");
                    return false;
                }

            }
            else if (attributeName.equals("st"))
            {
                try
                {
                    cmd.server.type = Byte.parseByte(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be a byte");
                    return false;
                }
            }
            else if (attributeName.equals("cwr"))
            {
                try
                {
                    cmd.client.waitForResponse = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("swr"))
            {
                try
                {
                    cmd.server.waitForResponse = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("cre"))
            {
                try
                {
                    cmd.client.enableRegularExpressions = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("sre"))
            {
                try
                {
                    cmd.server.enableRegularExpressions = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("crb"))
            {
                try
                {
                    cmd.client.checkResponseBytes = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("srb"))
            {
                try
                {
                    cmd.server.checkResponseBytes = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cpc"))
            {
                try
                {
                    cmd.client.checkPositionStart = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("spc"))
            {
                try
                {
                    cmd.server.checkPositionStart = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cdscp"))
            {
                try
                {
                    cmd.client.dscp = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("sdscp"))
            {
                try
                {
                    cmd.server.dscp = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cds"))
            {
                try
                {
                    cmd.client.fillerDataSize = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("sds"))
            {
                try
                {
                    cmd.server.fillerDataSize = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cdp"))
            {
                try
                {
                    cmd.client.fillerDataPosition = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("sdp"))
            {
                try
                {
                    cmd.server.fillerDataPosition = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cfl"))
            {
                try
                {
                    cmd.client.fillerFile.setId(Integer.parseInt(attributeValue));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("sfl"))
            {
                try
                {
                    cmd.server.fillerFile.setId(Integer.parseInt(attributeValue));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cfn"))
            {
                cmd.client.fillerFile.setName(attributeValue);
            }
            else if (attributeName.equals("sfn"))
            {
                cmd.server.fillerFile.setName(attributeValue);
            }
            else if (attributeName.equals("csd"))
            {
                try
                {
                    cmd.client.sendDelay = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("ssd"))
            {
                try
                {
                    cmd.server.sendDelay = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cih"))
            {
                try
                {
                    cmd.client.incPreFillDataAsHdr = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("sih"))
            {
                try
                {
                    cmd.server.incPreFillDataAsHdr = Boolean.valueOf(attributeValue).booleanValue();
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an boolean");
                    return false;
                }
            }
            else if (attributeName.equals("cene"))
            {
                // Number of certificate for component ssl certificate attributes
                try
                {
                    cmd.client.numCertEntries = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("ces"))
            {
                try
                {
                    clientEvents[1] = Integer.parseInt(attributeValue);
                    clientSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cee"))
            {
                try
                {
                    clientEvents[2] = Integer.parseInt(attributeValue);
                    clientSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("ceci"))
            {
                try
                {
                    clientEvents[0] = Integer.parseInt(attributeValue);
                    clientSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("ccfl"))
            {
                // Component SSL Certificate file id
                try
                {
                    cmd.client.certFile.setId(Integer.parseInt(attributeValue));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("cpfl"))
            {
                // Component SSL Private Key file id
                try
                {
                    cmd.client.privFile.setId(Integer.parseInt(attributeValue));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("ccfn"))
            {
                cmd.client.certFile.setName(attributeValue);
            }
            else if (attributeName.equals("cpfn"))
            {
                cmd.client.privFile.setName(attributeValue);
            }
            else if (attributeName.equals("sene"))
            {
                // Number of certificate for server's ssl certificate attributes
                try
                {
                    cmd.server.numCertEntries = Integer.parseInt(attributeValue);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("ses"))
            {
                try
                {
                    serverEvents[1] = Integer.parseInt(attributeValue);
                    serverSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("see"))
            {
                try
                {
                    serverEvents[2] = Integer.parseInt(attributeValue);
                    serverSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("seci"))
            {
                try
                {
                    serverEvents[0] = Integer.parseInt(attributeValue);
                    serverSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("scfl"))
            {
                // Server SSL cert id
                try
                {
                    cmd.server.certFile.setId(Integer.parseInt(attributeValue));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("spfl"))
            {
                // Server SSL priv key id
                try
                {
                    cmd.server.privFile.setId(Integer.parseInt(attributeValue));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + attributeName + " must be an integer");
                    return false;
                }
            }
            else if (attributeName.equals("scfn"))
            {
                cmd.server.certFile.setName(attributeValue);
            }
            else if (attributeName.equals("spfn"))
            {
                cmd.server.privFile.setName(attributeValue);
            }


        }
        Node lvl2_Element_Node = lvl1_Node.getFirstChild();
        while (lvl2_Element_Node != null)
        {
            if (lvl2_Element_Node.getNodeName().equals("cm"))
            {
                cmd.client.message = XMLHandler.GetElementText(lvl2_Element_Node);
            }
            else if (lvl2_Element_Node.getNodeName().equals("sm"))
            {
                cmd.server.message = XMLHandler.GetElementText(lvl2_Element_Node);
            }
            else if (lvl2_Element_Node.getNodeName().equals("ev"))
            {
                int waits[] = parseValueList(lvl2_Element_Node);
                if (waits == null)
                {
                    this.errorMessage = "Wait For Events has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                cmd.waits = waits;
            }
            else if (lvl2_Element_Node.getNodeName().equals("tg"))
            {
                int triggers[] = parseValueList(lvl2_Element_Node);
                if (triggers == null)
                {
                    this.errorMessage = "Trigger Subs has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                cmd.triggers = triggers;
            }
            else if (lvl2_Element_Node.getNodeName().equals("evds"))
            {
                if (!parseEventDatas(lvl2_Element_Node, cmd))
                {
                    this.errorMessage = "Event Data has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
            }
            else if (lvl2_Element_Node.getNodeName().equals("caf2"))
            {
                Object afArray[] = parseAutoFillList(lvl2_Element_Node);
                if (afArray == null)
                {
                    this.errorMessage = "Client Auto Fill has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                try
                {
                    Object[][] autoFills = new Object[afArray.length / 4][];
                    for (int i = 0; i < afArray.length; i += 4)
                    {
                        autoFills[i / 4] = new Object[4];
                        System.arraycopy(afArray, i, autoFills[i / 4], 0, 4);
                    }
                    cmd.client.autoFills = autoFills;
                }
                catch (Exception ex)
                {
                    this.errorMessage = "Client Auto Fill invalid " + ex;
                    return false;
                }
            }
            else if (lvl2_Element_Node.getNodeName().equals("saf2"))
            {
                Object afArray[] = parseAutoFillList(lvl2_Element_Node);
                if (afArray == null)
                {
                    this.errorMessage = "Server Auto Fill has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                try
                {
                    Object[][] autoFills = new Object[afArray.length / 4][];
                    for (int i = 0; i < afArray.length; i += 4)
                    {
                        autoFills[i / 4] = new Object[4];
                        System.arraycopy(afArray, i, autoFills[i / 4], 0, 4);
                    }
                    cmd.server.autoFills = autoFills;
                }
                catch (Exception ex)
                {
                    this.errorMessage = "Server Auto Fill invalid " + ex;
                    return false;
                }
            }
            // Older three-field auto fill format; the fourth field is left empty
            else if (lvl2_Element_Node.getNodeName().equals("caf"))
            {
                Object afArray[] = parseAutoList(lvl2_Element_Node);
                if (afArray == null)
                {
                    this.errorMessage = "Client Auto Fill has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                try
                {
                    Object[][] autoFills = new Object[afArray.length / 3][];
                    for (int i = 0; i < afArray.length; i += 3)
                    {
                        autoFills[i / 3] = new Object[4];
                        autoFills[i / 3][3] = "";
                        System.arraycopy(afArray, i, autoFills[i / 3], 0, 3);
                    }
                    cmd.client.autoFills = autoFills;
                }
                catch (Exception ex)
                {
                    this.errorMessage = "Client Auto Fill invalid " + ex;
                    return false;
                }
            }
            // Older three-field auto fill format; the fourth field is left empty
            else if (lvl2_Element_Node.getNodeName().equals("saf"))
            {
                Object afArray[] = parseAutoList(lvl2_Element_Node);
                if (afArray == null)
                {
                    this.errorMessage = "Server Auto Fill has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                try
                {
                    Object[][] autoFills = new Object[afArray.length / 3][];
                    for (int i = 0; i < afArray.length; i += 3)
                    {
                        autoFills[i / 3] = new Object[4];
                        autoFills[i / 3][3] = "";
                        System.arraycopy(afArray, i, autoFills[i / 3], 0, 3);
                    }
                    cmd.server.autoFills = autoFills;
                }
                catch (Exception ex)
                {
                    this.errorMessage = "Server Auto Fill invalid " + ex;
                    return false;
                }
            }
            else if (lvl2_Element_Node.getNodeName().equals("sdt"))
            {
                if (!parseDistTdfs(lvl2_Element_Node, cmd))
                {
                    this.errorMessage = "Server Dist TDFs invalid, " + this.errorMessage;
                    return false;
                }

            }
            lvl2_Element_Node = lvl2_Element_Node.getNextSibling();
        }

        try
        {
            // Process fields at the end
            if (clientSignedFlag != 0)
            {
                cmd.client.autoFills = signedContentUpgrade(cmd.client.autoFills, clientEvents);
            }
            if (serverSignedFlag != 0)
            {
                cmd.server.autoFills = signedContentUpgrade(cmd.server.autoFills, serverEvents);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            this.errorMessage = "Issue upgrading signed content fields";
            return false;
        }

        info.getCommands().add(cmd);
        return true;
    }

    private boolean parseConnectionsElement(Node lvl1_Node)
    {

        Node lvl2_Node = lvl1_Node.getFirstChild();
        while (lvl2_Node != null)
        {
            if (lvl2_Node.getNodeName().equals("socket"))
            {
                Connection5Tuple cMap = new Connection5Tuple();
                String errorMessage = cMap.parseXmlElement(lvl2_Node);
                if (errorMessage == null)
                {
                    cMap.index = info.liteConnections.size();
                    info.liteConnections.add(cMap);
                }
                else
                {
                    this.setErrorMessage(errorMessage);
                    return false;
                }
            }
            lvl2_Node = lvl2_Node.getNextSibling();
        }
        return true;
    }

    private boolean parseMessagesElement(Node lvl1_Node)
    {
        Node lvl2_Node = lvl1_Node.getFirstChild();
        while (lvl2_Node != null)
        {
            if (lvl2_Node.getNodeName().equals("m") ||
                    lvl2_Node.getNodeName().equals("message"))
            {
                if (!parseLiteMessageElement(lvl2_Node))
                {
                    return false;
                }
            }
            lvl2_Node = lvl2_Node.getNextSibling();
        }
        return true;
    }

    private boolean parseLiteMessageElement(Node lvl2_Node)
    {
        NamedNodeMap attributes = lvl2_Node.getAttributes();
        Message msg = new Message();
        final int numAttr = attributes.getLength();
        int mesgEvents[] = {-1, -1, -1};
        int mesgSignedFlag = 0;
        for (int i1 = 0; i1 < numAttr; i1++)
        {
            Node node = attributes.item(i1);
            String an = node.getNodeName();
            String av = node.getNodeValue();
            if (an.equals("c"))
            {
                try
                {
                    msg.connectionIndex = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("cts")) // Client to Server (or Server to Client)
            {
                if (av.equalsIgnoreCase("client"))
                    msg.sender = Message.CLIENT_TO_SERVER;
                else
                    msg.sender = Message.SERVER_TO_CLIENT;
            }
            else if (an.equals("crs")) // Check Start Position
            {
                try
                {
                    msg.checkPositionStart = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("dscp"))
            {
                try
                {
                    msg.dscp = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("crb")) // Check Response Bytes
            {
                try
                {
                    msg.checkResponseBytes = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("fp")) // Filler Position
            {
                try
                {
                    msg.fillerDataPosition = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("fs")) // Filler Size
            {
                try
                {
                    msg.fillerDataSize = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("fl")) // Filler File Link
            {
                try
                {
                    msg.fillerFile.setId(Integer.parseInt(av));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("fn")) // Filler File Name
            {
                msg.fillerFile.setName(av);
            }
            else if (an.equals("re"))
            {
                try
                {
                    msg.enableRegularExpressions = Boolean.valueOf(av).booleanValue();
                }
                catch (Exception ex)
                {
                    this.setErrorMessage("Attribute " + an + " must be an boolean");
                    return false;
                }
            }
            else if (an.equals("d"))
            {
                try
                {
                    msg.sendDelay = Integer.parseInt(av);
                }
                catch (Exception ex)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("ih"))
            {
                try
                {
                    msg.incPreFillDataAsHdr = Boolean.valueOf(av).booleanValue();
                }
                catch (Exception ex)
                {
                    this.setErrorMessage("Attribute " + an + " must be an boolean");
                    return false;
                }
            }
            else if (an.equals("ene")) // Number of certificate entries for ssl certificate attributes
            {
                try
                {
                    msg.numCertEntries = Integer.parseInt(av);
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("es"))
            {
                try
                {
                    mesgEvents[1] = Integer.parseInt(av);
                    mesgSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("ee"))
            {
                try
                {
                    mesgEvents[2] = Integer.parseInt(av);
                    mesgSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("eci"))
            {
                try
                {
                    mesgEvents[0] = Integer.parseInt(av);
                    mesgSignedFlag = 1;
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("cfl")) // Certificate File Id
            {
                try
                {
                    msg.certFile.setId(Integer.parseInt(av));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("pfl")) // Private Key File Id
            {
                try
                {
                    msg.privFile.setId(Integer.parseInt(av));
                }
                catch (Exception eX)
                {
                    this.setErrorMessage("Attribute " + an + " must be an integer");
                    return false;
                }
            }
            else if (an.equals("cfn")) // Certificate File Name
            {
                msg.certFile.setName(av);
            }
            else if (an.equals("pfn")) // Private Key File Name
            {
                msg.privFile.setName(av);
            }

        } // End for attributes

        msg.message = XMLHandler.GetElementText(lvl2_Node);

        // trim Whitespace
        if (msg.message != null)
        {
            msg.message = msg.message.trim();
        }
        else msg.message = "";

        // Check if we have any embedded elements
        lvl2_Node = lvl2_Node.getFirstChild();
        while (lvl2_Node != null)
        {
            if (lvl2_Node.getNodeName().equals("data"))
            {
                msg.message = XMLHandler.GetElementText(lvl2_Node);
            }
            else if (lvl2_Node.getNodeName().equals("afs"))
            {
                Object afArray[] = parseAutoFillList(lvl2_Node);
                if (afArray == null)
                {
                    this.errorMessage = "Auto Fill has " + this.errorMessage; // tag our tag name for better reporting to user
                    return false;
                }
                try
                {
                    Object[][] autoFills = new Object[afArray.length / 4][];
                    for (int i = 0; i < afArray.length; i += 4)
                    {
                        autoFills[i / 4] = new Object[4];
                        System.arraycopy(afArray, i, autoFills[i / 4], 0, 4);
                    }
                    msg.autoFills = autoFills;
                }
                catch (Exception ex)
                {
                    this.errorMessage = "Auto Fill invalid " + ex;
                    return false;
                }
            }
            lvl2_Node = lvl2_Node.getNextSibling();
        }

        if (mesgSignedFlag != 0)
        {
            msg.autoFills = signedContentUpgrade(msg.autoFills, mesgEvents);
        }

        info.liteMessages.add(msg);
        return true;
    }
}
