/*
 * Holds a DMF profile, made of repository item info plus a P_DMF parameter set, and converts it to
 * and from a <d_profile> XML element. format writes the repository item and then a <dmf> element:
 * a ';'-separated flow list, optional protocol and port attributes, and nested es/e/rws/rw
 * elements for each AData and its rows. parse goes the other way, from the root element down
 * through parseProfile, parseDMF, parseDmfElements, parseDmfElement and parseDmfRows. Each of
 * these returns null on success or an error string. updateDMFsLibrary rewrites library numbers and
 * names inside the held P_DMF in place.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.testcase.P_DMF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class DmfProfileInfo
{
    /**
     * Only a root with this name is accepted by parse(Node); any other name gives an error naming
     * both.
     */
    public static final String E_TOP = "d_profile";
    
    private static final String E_DMF = "dmf";
    /**
     * v holds ';'-terminated library:name lists, on the dmf element for the flow list and on each
     * e element for its subflows.
     */
    private static final String A_VALUE = "v";
    
    private static final String E_ELEMENTS = "es";
    private static final String E_ELEMENT = "e";
    
    private static final String E_ROWS = "rws";
    private static final String E_ROW = "rw";
    private static final String A_MAINFLOW = "m";
    
    private static final String A_NODE = "n";
    private static final String A_CONTEXT = "c";
    private static final String A_TRANSPORT = "tr";
    /**
     * This has the same text as A_PROTOCOL. It is read only on rw elements, while A_PROTOCOL is
     * read only on the dmf element, so the two never appear on the same element.
     */
    private static final String A_PORT = "p";
    private static final String A_ROLE = "r";
    private static final String A_RATING_GROUP = "rg";
    private static final String A_SERVICE_ID = "si";
    private static final String A_PROTOCOL = "p";
    private static final String A_PORT_CHECK = "pc";
    private static final String A_CLIENT_PORT_ONLY = "cpo";
    private static final String A_RATE = "rt";
    private static final String A_MIX = "mx";
    private static final String A_START_PAUSED = "sp";
    
    /**
     * The field is final, so setCommon, copyFrom and parseProfile copy into this instance, and a
     * reference obtained from getCommon stays current.
     */
    private final RepositoryItemInfo common = new RepositoryItemInfo(5);
    /**
     * Starts with an empty flow list.
     */
    private P_DMF info = new P_DMF(new P_DMF.Pair[0]);
    
    public DmfProfileInfo ()
    {
    }
    
    /**
    *  Constructor for the given DMF parameters
    */
    public DmfProfileInfo(P_DMF s)
    {
        // The given object itself is kept, so changes made through either reference, including by
        // updateDMFsLibrary, are seen by both.
        info = s;
    }

    //--------------------------------------------------------------------------------------------------
    // Get the parameters
    //--------------------------------------------------------------------------------------------------
    public P_DMF getP_DMF() { return info; }

    //--------------------------------------------------------------------------------------------------
    // Copy another DmfProfileInfo instance into this one.
    // -- The parameters are copied by reference.
    //--------------------------------------------------------------------------------------------------
    public void copyFrom(DmfProfileInfo i)
    {
        common.copyFrom(i.common);
        info = i.info;
    }
    
    //--------------------------------------------------------------------------------------------------
    // Get/set the common information (name, description, etc);
    //--------------------------------------------------------------------------------------------------
    public RepositoryItemInfo getCommon() { return common; }
    /**
     * Because the field is final, the value goes through common.copyFrom instead of replacing the
     * field.
     */
    public void setCommon(RepositoryItemInfo value) { common.copyFrom(value); }

    //--------------------------------------------------------------------------------------------------
    // Update all flow references to the specified library
    //--------------------------------------------------------------------------------------------------
    public void updateDMFsLibrary(int lib, HashMap<String, String> replacementsMap)
    {
        // Works on info in place, so any other DmfProfileInfo sharing this P_DMF through copyFrom
        // or the constructor sees the same changes.
        P_DMF dmf = info;

        for (int j = 0; j < dmf.list.length; j++)
        {
            // With -3, every entry, SSE or not, becomes library -3 and keeps its name and
            // protocol. With any other lib, only entries that LibraryInfo.IsSSE rejects move to
            // lib and are renamed. Example: lib 7, map {a→b}, entry 3:a:SCTP with IsSSE(3) false
            // gives 7:b:SCTP.
            if (lib == -3)
            {
                dmf.list[j] = new P_DMF.Pair(lib, dmf.list[j].name, dmf.list[j].protocol);
            }
            else if (LibraryInfo.IsSSE(dmf.list[j].library) == false)
            {   // Only update non-sse entries
                final String nname = replacementsMap.get(dmf.list[j].name);
                // A name with no key in replacementsMap is kept as it is.
                final String replacementName = nname != null? nname : dmf.list[j].name;
                dmf.list[j] = new P_DMF.Pair(lib, replacementName, dmf.list[j].protocol);
            }
        }

        if (dmf.aData != null)
        {
            for (int j = 0; j < dmf.aData.length; j++)
            {
                // The rebuilt mainflow is held in a local; it gets back into the array only
                // through the new AData created below.
                P_DMF.Pair mainflow = dmf.aData[j].mainflow;
                P_DMF.Row[] rows = dmf.aData[j].rows;

                if (mainflow != null)
                {
                    if (lib == -3)
                    {
                        mainflow = new P_DMF.Pair(lib, mainflow.name, mainflow.protocol);
                    }
                    else if (LibraryInfo.IsSSE(mainflow.library) == false)
                    {   // Only update non-sse mainflows
                        final String nname2 = replacementsMap.get(mainflow.name);
                        final String name2 = nname2 != null ? nname2 : mainflow.name;
                        mainflow = new P_DMF.Pair(lib, name2, mainflow.protocol);
                    }
                }
                
                // Unlike mainflow, subflow entries are replaced inside the existing array, and
                // that array is then passed to the new AData.
                P_DMF.Pair[] subflows = dmf.aData[j].subflows;

                if (subflows != null)
                {
                    for (int pi = 0; pi < subflows.length; pi++)
                    {
                        if (lib == -3)
                        {
                            subflows[pi] = new P_DMF.Pair(lib, subflows[pi].name, subflows[pi].protocol);
                        }
                        else if (LibraryInfo.IsSSE(subflows[pi].library) == false)
                        {   // Only update non-sse subflows
                            final String nname3 = replacementsMap.get(subflows[pi].name);
                            final String name3 = nname3 != null ? nname3 : subflows[pi].name;
                            subflows[pi] = new P_DMF.Pair(lib, name3, subflows[pi].protocol);
                        }
                    }
                }
                
                // The old AData is kept so its mix settings can be carried over, because the
                // constructor takes only mainflow, subflows and rows.
                final P_DMF.AData od = dmf.aData[j];
                dmf.aData[j] = new P_DMF.AData (mainflow, subflows, rows);
                if (od != null)
                {
                    // Copy physical mix parameters
                    dmf.aData[j].mixType = od.mixType;
                    dmf.aData[j].rate    = od.rate;
                    dmf.aData[j].startPaused = od.startPaused;
                }
            }
        }
    }
    
    /**
     * Format a DMF profile element
     */
    public String format()
    {
        // The output is <d_profile>, then the repository item, then <dmf>. parseProfile accepts
        // these two children in either order.
        final StringBuilder e = new StringBuilder();
        e.append("<" + E_TOP + ">\n");
        
        // Add the repository item info
        RepositoryItemInfoElement riie = new RepositoryItemInfoElement();
        riie.setRepositoryItemInfo(common);
         riie.formatElement(e);
        
        // Add the DMF
        format (e);
        e.append("</" + E_TOP + ">\n");

        // Return final element
        return e.toString();
    }
    
    /**
     * Writes the dmf element in the form that parseDMF reads back; the comment below shows its
     * shape.
     */
    private void format(StringBuilder sb)
    {
        /**
         * <dmf v="12:lte_sse_diameter_abc;13:lte_sse_diameter_abc;" >
         *   <es>
         *     <e m="4:lte_sse_s1ap_intra_enb_ho" v="..." >
         *       <rws>
         *         <rw />
         *       </rws>
         *     </e>
         *   </es>
         * </dmf>
         */
        sb.append ("<" + E_DMF + " ");

        // Each list entry becomes library:name, plus :protocol when the protocol is set, ending
        // with ';'. Example: (4, x, no protocol) and (5, y, SCTP) give v="4:x;5:y:SCTP;".
        final StringBuilder sb1 = new StringBuilder();
        for (int i = 0; i < info.list.length; i++)
        {
            sb1.append(info.list[i].library + ":" + info.list[i].name);
            if (info.list[i].protocol != null)
            {
                sb1.append(":" + info.list[i].protocol);
            }
            sb1.append(";");
        }
        sb.append(A_VALUE + "=\"" + XMLHandler.encodeXMLString(sb1.toString()));
        sb.append ("\" ");
        
        // protocolFilter is joined with commas, so {SCTP, TCP} gives p="SCTP,TCP", which parseDMF
        // splits back on ','.
        if (info.protocolFilter != null)
        {
            // Format the protocol filter attribute
            sb1.setLength(0);
            for (String proto : info.protocolFilter)
            {
                if (sb1.length() > 0)
                {
                    sb1.append(",");
                }
                sb1.append(proto);
            }
            XMLHandler.FormatAttribute(sb, A_PROTOCOL, XMLHandler.encodeXMLString(sb1.toString()));
        }

        // Format the contextPeriod & checkPorts
        if (info.checkPorts)
        {
            // pc carries contextPeriod and is written only when checkPorts is set. On parse, the
            // presence of pc alone sets checkPorts again, and when pc is absent the period goes
            // back to 1.
            XMLHandler.FormatAttribute(sb, A_PORT_CHECK, info.contextPeriod);
            // parseDMF reads only whether cpo is present; it does not look at the text written
            // here.
            XMLHandler.FormatAttribute(sb, A_CLIENT_PORT_ONLY, info.clientPortOnly);
        }
        
        sb.append(" >\n");
        sb.append("  <" + E_ELEMENTS + ">\n");
        final P_DMF.AData[] aData = info.aData;
        
        for (int ai = 0; ai < aData.length; ai++)
        {
            sb.append("   <" + E_ELEMENT + " ");

            P_DMF.AData data = aData[ai];
            
            // The mainflow is written as library:name with no protocol, which matches
            // parseDmfElement splitting it at the first ':'.
            XMLHandler.FormatAttribute(sb, A_MAINFLOW, data.mainflow.library + ":" + data.mainflow.name);
            // Rate, mix and start paused are omitted at their defaults (0, empty and 0), which the
            // parser restores when the attributes are absent.
            if (data.rate > 0.0)
            {
                XMLHandler.FormatAttribute(sb, A_RATE, String.valueOf(data.rate));
            }
            if (data.mixType.length() > 0)
            {
                XMLHandler.FormatAttribute(sb, A_MIX, data.mixType);
            }
            if (data.startPaused > 0)
            {
                XMLHandler.FormatAttribute(sb, A_START_PAUSED, data.startPaused);
            }
            
            // Subflows are written as library:name; with no protocol, for example "4:a;4:b;".
            StringBuilder sb2 = new StringBuilder();
            for (int k = 0; k < aData[ai].subflows.length; k++)
            {
                sb2.append(aData[ai].subflows[k].library + ":" + aData[ai].subflows[k].name + ";");
            }
            sb.append(A_VALUE + "=\"" + XMLHandler.encodeXMLString(sb2.toString()) + "\" >\n");

            sb.append("    <" + E_ROWS + ">\n");

            P_DMF.Row[] rows = aData[ai].rows;

            for (int ri = 0; ri < rows.length; ri++)
            {
                sb.append("     <" + E_ROW + " ");
                // n and c are always written, even when they are 0. The parser also uses 0 when
                // they are absent.
                sb.append(A_NODE + "=\"" + rows[ri].node  + "\" ");
                sb.append(A_CONTEXT + "=\""   + rows[ri].context + "\" ");
                if (rows[ri].transport != "Any")
                {
                    XMLHandler.FormatAttribute(sb, A_TRANSPORT, rows[ri].transport);
                }
                // p is written only for overriding rows, because on parse its presence is what
                // sets overridePort.
                if (rows[ri].overridePort)
                {
                    XMLHandler.FormatAttribute(sb, A_PORT, rows[ri].clientPort);
                }
                // Role, rating group and service id are left out at 0, which is the value
                // parseDmfRows uses when they are absent.
                if (rows[ri].role != 0)
                {
                    XMLHandler.FormatAttribute(sb, A_ROLE, rows[ri].role);
                }
                if (rows[ri].ratingGroup != 0)
                {
                    XMLHandler.FormatAttribute(sb, A_RATING_GROUP, rows[ri].ratingGroup);
                }
                if (rows[ri].serviceId != 0)
                {
                    XMLHandler.FormatAttribute(sb, A_SERVICE_ID, rows[ri].serviceId);
                }
                sb.append(" />\n");
            }   // for ri
            
            XMLHandler.CloseElement(sb, E_ROWS);   // </rws>
            
            XMLHandler.CloseElement(sb, E_ELEMENT);    // </e>
        }   // for ai

        XMLHandler.CloseElement(sb, E_ELEMENTS);    // </es>
        XMLHandler.CloseElement(sb, E_DMF);   // </dmf>
    }

    //--------------------------------------------------------------------------------------------------
    // Parse the Repository XML match element
    //--------------------------------------------------------------------------------------------------
    /** Parses the profile from its XML text; null on success, otherwise the error. */
    public String parse(String xml)
    {
        // Parser exceptions, and the NumberFormatExceptions that the pc, rt and sp parsing below
        // can throw, come back from here as an error string instead of an exception.
        try
        {
            // XMLHandler's builder already leaves external entities and DTDs unresolved.
            return parse(XMLHandler.instance().getDocBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement());
        }
        catch (Exception e)
        {
            return "Invalid data profile: " + e.getMessage();
        }
    }

    public String parse(Node node)
    {
        String err = null;
        // A wrong root name returns an error before anything is read, which leaves both common and
        // info unchanged.
        if (node == null)
        {
            return "null Parameters Element node";
        }
        if (node.getNodeName().equals(E_TOP))
        {
            err = parseProfile(node);
        }
        else
        {
            err = "Invalid element: " + node.getNodeName() + " Expected: " + E_TOP;
        }
        return err;
    }


    //--------------------------------------------------------------------------------------------------
    // Parse the Profile element
    //
    // <d_profile><repository_item><dmf>...</dmf></d_profile>
    //--------------------------------------------------------------------------------------------------
    private String parseProfile(Node node)
    {
        String err = null;

        // A non-element node, for example a text node passed in directly, is rejected before its
        // children are read.
        if (Node.ELEMENT_NODE != node.getNodeType())
        {
            return "Do not recognize element: " + node;
        }

        /*
         * <d_profile><repository_item>...</repository_item><dmf>...</dmf></d_profile>
         */
        node = node.getFirstChild();
        // Children are handled in document order, and the first error stops the walk. A
        // repository_item that was already copied into common stays even if a later dmf fails.
        // Unknown elements are ignored, and when there is no dmf, info keeps its old value.
        while (node != null)
        {
            if (Node.ELEMENT_NODE == node.getNodeType())
            {
                String nodename = node.getNodeName();

                if (nodename.equals(E_DMF))
                {   // parse the DMF element
                    // If several dmf children are present, the last one parsed successfully wins,
                    // because each one replaces info.
                    err = parseDMF(node);
                }
                else if (nodename.equals("repository_item"))
                {
                    // Parse the common parameter information
                    RepositoryItemInfoElement riie = new RepositoryItemInfoElement();

                    if (riie.parseElement(node))
                    {
                        // The parsed info is copied into the final common field instead of
                        // replacing it.
                        common.copyFrom(riie.getRepositoryItemInfo());
                    }
                    else
                    {
                        err = "Common->" + riie.getErrorMessage();
                    }
                }
            }

            if (err != null)
            {
                return err;
            }
            node = node.getNextSibling();
        }   // while node

        return null;
    }

    //--------------------------------------------------------------------------------------------------
    // Parse the DMF
    //--------------------------------------------------------------------------------------------------
    private String parseDMF(Node node)
    {
        /**
         * DMF attributes: (v)alues: "<library1>:<name1>:<protocol1>;<library2>:<name2>:<protocol2>;...
         *                            (p)rotocols: "SCTP,..."
         *                           (pc)ontext period: "n"
         *                        (cpo)client port only
         *
         * <pre>
         * Example xml:
         * <dmf v="4:lte_sse_diameter_abc;4:lte_sse_other;" p="SCTP" pc="2" cpo="true/false" >
         *   <es>
         *     <e m="4:lte_sse_diameter_abc" v="4:lte_sse_diameter_abc;" >
         *       <rws>
         *         <rw n="5" c="1" />
         *         <rw n="61" c="2" />
         *       </rws>
         *     </e>
         *   </es>
         * </dmf>
         * </pre>
         */
        int i = 0;

        String[] fparts;    // parts of mainflow

        NamedNodeMap attrs     = node.getAttributes();
        String vparts = "";
        // Additional attributes
        String protocol = null;
        boolean portCheck = false;
        boolean clientPortOnly = false;
        // 1 is the period used when pc is absent.
        short   contextPeriod = 1;

        for (i = 0; i < attrs.getLength(); ++i)
        {
            Node attr = attrs.item(i);
            String k = attr.getNodeName();
            String v = attr.getNodeValue();

            if (k.equals(A_VALUE))
            {
                // Get the dmf pairs
                vparts = v;
            }
            else if (k.equals(A_PROTOCOL))
            {
                protocol = v;
            }
            else if (k.equals(A_PORT_CHECK))
            {
                portCheck = true;
                // Short.parseShort throws on text that is not a number or is out of range, such as
                // "40000". This method does not catch it.
                contextPeriod = Short.parseShort(v);
            }
            else if (k.equals(A_CLIENT_PORT_ONLY))
            {
                // The presence of cpo alone sets the flag; its text is never read.
                clientPortOnly = true;
            }
        }

        // Tokenize the values attribute
        StringTokenizer st = new StringTokenizer(vparts, ";", false);

        // Parse the names with optional protocols all values
        P_DMF.Pair[] pairs = new P_DMF.Pair[st.countTokens()];

        // StringTokenizer skips empty tokens, so "4:a;;5:b;" counts 2, and pairs gets exactly one
        // slot for each token it returns.
        for (i = 0; st.hasMoreTokens(); )
        {
            fparts = st.nextToken().split(":");
            int k = -5;
            int j = 0;
            // With one part, the whole token is the name and the library stays -5. With two or
            // more parts, the first is the library, and j moves past it before parseInt runs, so a
            // non-numeric prefix still leaves the next part as the name. Examples: "4:diam:SCTP"
            // gives (4, diam, SCTP), "x:diam" gives (-5, diam) and "diam" gives (-5, diam).
            if (fparts.length > 1)
            {
                try
                {
                    k = Integer.parseInt(fparts[j++]);
                }
                catch (Exception ex)
                {
                    k = -5;
                }
            }
            final String n = fparts[j++];
            // A third part is taken as the protocol; any parts after it are dropped.
            if (fparts.length > j)
            {   // Include the protocol
                pairs[i++] = new P_DMF.Pair(k, n, fparts[j]);
            }
            else
            {   // No protocol
                pairs[i++] = new P_DMF.Pair(k, n);
            }
        }
        // This stays empty when the dmf element has no es child.
        P_DMF.AData[] aData = new P_DMF.AData[0];

        // Parse the element data
        node = node.getFirstChild();
        while (node != null)
        {
            // Go through each element
            if ((node.getNodeType() == Node.ELEMENT_NODE) && E_ELEMENTS.equals(node.getNodeName()))
            {   // Got an elements data element
                ArrayList<P_DMF.AData> dmfss = new ArrayList<P_DMF.AData>();
                String err = parseDmfElements(node, dmfss);

                if (err != null)
                {
                    return err;
                }

                aData = dmfss.toArray(new P_DMF.AData[0]);
                // Only the first es child is read.
                break;
            }

            // Not an element node, go to next
            node = node.getNextSibling();
        }   // while node

        // info is replaced only here, after everything has parsed, so an error return above keeps
        // the previous parameters.
        P_DMF parms = new P_DMF(pairs, aData);
        // Add protocol filter
        if (protocol != null)
        {
            // split keeps empty strings between commas, so "SCTP,,TCP" gives three entries with an
            // empty one in the middle.
            parms.protocolFilter = protocol.split(",");
        }
        parms.checkPorts = portCheck;
        parms.clientPortOnly  = clientPortOnly;
        parms.contextPeriod   = contextPeriod;

        // Finally assign to the member
        info = parms;
        return null;
    }

    //--------------------------------------------------------------------------------------------------
    // Parse the Dmf Element data
    //--------------------------------------------------------------------------------------------------
    private String parseDmfElements(Node node, ArrayList<P_DMF.AData> dmfss)
    {
        node = node.getFirstChild();
        Node enode;

        while (node != null)
        {
            // Go through each e node
            enode = node;
            // The next sibling is fetched before the checks so that each continue still moves
            // forward.
            node = node.getNextSibling();

            if (enode.getNodeType() != Node.ELEMENT_NODE)
            {   // Skip text nodes and attribute nodes
                continue;
            }

            String nname = enode.getNodeName();

            // Elements other than e are skipped without notice. An error in any e stops the whole
            // list, leaving dmfss partly filled and unused.
            if (E_ELEMENT.equals(nname))
            {   // Got a e element
                String err = parseDmfElement(enode, dmfss);

                if (err != null)
                {
                    return err;
                }

                continue;
            }
        }   // while node

        return null;
    }

    //--------------------------------------------------------------------------------------------------
    // Parse a Dmf Element data
    //--------------------------------------------------------------------------------------------------
    private String parseDmfElement(Node node, ArrayList<P_DMF.AData> dmfss)
    {
        /**
         * <pre>
         * Element node "e"
         * e attributes (m)ainflow: "<library>:<name>"
         *              (v)alues: "<library1>:<name1>;<library2>:<name2>;...
         *              (rt) rate, (mx) mix type, (sp) start paused
         * </pre>
         */
        int j;
        NamedNodeMap attrs     = node.getAttributes();
        String vparts = "";
        String mainflow = null;
        String mixType = "";
        float rate  = 0.0f;
        int startPaused = 0;

        // Unknown attributes are ignored. rt and sp are parsed with Float.parseFloat and
        // Integer.parseInt and no catch, so bad text throws out of the parse.
        for (j = 0; j < attrs.getLength(); ++j)
        {
            Node attr = attrs.item(j);
            String k = attr.getNodeName();
            String v = attr.getNodeValue();

            if (k.equals(A_VALUE))
            {   // Get the subflow pairs
                vparts = v;
                continue;
            }
            if (k.equals(A_MAINFLOW))
            {   // Get the mainflow
                mainflow = v;
                continue;
            }
            if (k.equals(A_RATE))
            {
                rate = Float.parseFloat(v);
            }
            if (k.equals(A_MIX))
            {
                mixType = v;
            }
            if (k.equals(A_START_PAUSED))
            {
                startPaused = Integer.parseInt(v);
            }
        }   // for j

        // Only the mainflow is required; v, rt, mx and sp have defaults.
        if (mainflow == null)
        {
            return "Required attribute 'mainflow' not found";
        }

        int mainflowLibrary = -5;
        // The split is at the first ':' only. Without a colon, j is -1, substring(0) keeps the
        // whole text and the library stays -5. "4:lte" gives (4, lte), "x:lte" gives (-5, lte) and
        // "4:a:b" gives (4, a:b).
        j = mainflow.indexOf(':');

        if (j != -1)
        {   // Extract the library
            try
            {
                mainflowLibrary = Integer.parseInt(mainflow.substring(0, j));
            }
            catch (Exception ex)
            {
                mainflowLibrary = -5;
            }
        }

        // No protocol is set on the mainflow, because format never writes one for it.
        P_DMF.Pair mfpair = new P_DMF.Pair(mainflowLibrary, mainflow.substring(j + 1));
        // Tokenize the values attribute
        StringTokenizer st = new StringTokenizer(vparts, ";", false);
        // Parse the subflow names
        P_DMF.Pair[] pairs = new P_DMF.Pair[st.countTokens()];

        for (j = 0; st.hasMoreTokens(); )
        {
            String nn = st.nextToken();
            int subflowLibrary = -5;
            // Subflows follow the same first-colon rule as the mainflow: kk of -1 keeps the whole
            // token as the name, and a prefix that is not a number gives library -5.
            int kk = nn.indexOf(":");

            if (kk != -1)
            {   // Extract library
                try
                {
                    subflowLibrary = Integer.parseInt(nn.substring(0, kk));
                }
                catch (Exception ex)
                {
                    subflowLibrary = -5;
                }
            }

            pairs[j++] = new P_DMF.Pair(subflowLibrary, nn.substring(kk + 1));
        }

        // This stays empty when the e element has no rws child.
        P_DMF.Row rows[] = new P_DMF.Row[0];

        node = node.getFirstChild();

        while (node != null)
        {
            // Go through each element
            if ((node.getNodeType() == Node.ELEMENT_NODE) && E_ROWS.equals(node.getNodeName()))
            {   // Got a rows element
                ArrayList<P_DMF.Row> rps = new ArrayList<P_DMF.Row>();
                String err = parseDmfRows(node, rps);

                if (err != null)
                {
                    return err;
                }

                rows = rps.toArray(new P_DMF.Row[0]);
                // Only the first rws child is read.
                break;
            }

            // Not an element node, go to next
            node = node.getNextSibling();
        }   // while node

        // Rate, mix type and start paused are set after construction because the constructor does
        // not take them.
        dmfss.add(new P_DMF.AData(mfpair, pairs, rows));
        dmfss.get(dmfss.size() - 1).rate = rate;
        dmfss.get(dmfss.size() - 1).mixType = mixType;
        dmfss.get(dmfss.size() - 1).startPaused = startPaused;

        return null;
    }

    //--------------------------------------------------------------------------------------------------
    // Parse a Dmf rows data
    //--------------------------------------------------------------------------------------------------
    private String parseDmfRows(Node node, ArrayList<P_DMF.Row> rps)
    {
        /**
         * <pre>
         * <rw n="5" />
         * </pre>
         */
        String err = null;

        Node rrnode = node.getFirstChild();

        while (rrnode != null)
        {
            // Go through each element
            if (rrnode.getNodeType() == Node.ELEMENT_NODE)
            {
                if (E_ROW.equals(rrnode.getNodeName()))
                {
                    // "rw" element found, all of its attributes are optional
                    NamedNodeMap attrs = rrnode.getAttributes();
                    // These defaults are used both when an attribute is absent and when its value
                    // fails to parse. For example, n="abc" or n="70000" leaves node 0.
                    short   node1          = 0;
                    short   context        = 0;
                    String  transport      = "Any";
                    boolean overridePort   = false;
                    int     clientPort     = 0;
                    int     role           = 0;
                    long    ratingGroup    = 0;
                    long    serviceId      = 0;
                    Node attr;
                    attr = attrs.getNamedItem("n");
                    if (attr != null)
                    {
                        try
                        {
                            node1 = Short.parseShort(attr.getNodeValue());
                        }
                        catch (Exception ex)
                        {
                            // Ignore errors for now
                        }
                    }
                    attr = attrs.getNamedItem("c");
                    if (attr != null)
                    {
                        try
                        {
                            context = Short.parseShort(attr.getNodeValue());
                        }
                        catch (Exception ex)
                        {
                            // Ignore errors for now
                        }
                    }
                    attr = attrs.getNamedItem("tr");
                    if (attr != null)
                    {
                        try
                        {
                            transport = attr.getNodeValue();
                        }
                        catch (Exception ex)
                        {
                            // Ignore errors for now
                        }
                    }
                    attr = attrs.getNamedItem("p");
                    if (attr != null)
                    {
                        // overridePort is set before the value is parsed, so p="abc" still marks
                        // the row as overriding, with client port 0.
                        overridePort = true;
                        try
                        {
                            clientPort = Integer.parseInt(attr.getNodeValue());
                        }
                        catch (Exception ex)
                        {
                            // Ignore errors for now
                        }
                    }
                    attr = attrs.getNamedItem("r");
                    if (attr != null)
                    {
                        try
                        {
                            role = Integer.parseInt(attr.getNodeValue());
                        }
                        catch (Exception ex)
                        {
                            // Ignore errors for now
                        }
                    }
                    attr = attrs.getNamedItem("rg");
                    if (attr != null)
                    {
                        try
                        {
                            ratingGroup = Long.parseLong(attr.getNodeValue());
                        }
                        catch (Exception ex)
                        {
                            // Ignore errors for now
                        }
                    }
                    attr = attrs.getNamedItem("si");
                    if (attr != null)
                    {
                        try
                        {
                            serviceId = Long.parseLong(attr.getNodeValue());
                        }
                        catch (Exception ex)
                        {
                            // Ignore errors for now
                        }
                    }
                    rps.add(new P_DMF.Row(node1, context, transport, overridePort, clientPort,
                            role, ratingGroup, serviceId));
                }
            }

            // Go to the next row item element
            rrnode = rrnode.getNextSibling();
        }

        // err is never assigned, so this always returns null, and rows with bad values are kept
        // with their defaults.
        return err;
    }
}
