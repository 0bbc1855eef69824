/*
 * Describes one traffic-mix entry (protocol, byte and packet counts, rates and flags) and converts
 * lists of them to and from a compact XML form whose names are the short constants below.
 * FormatList wraps each entry's format output in a list element. ParseList walks a list element
 * and fills a new MixInfo per child through parseElement, which records failures in errorMessage.
 * ulRate, dlRate, currentRate, timeLimit, condition and the two directional protocols are copied
 * by copyFrom but never written or read as XML.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ValidationException;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * TC Profile MixInfo
 */
public final class MixInfo
{
    /**
     * format and parseElement must use the same constant for each field, since these short names
     * are the only link between writing and reading.
     */
    public static final String E_LIST = "M_Is";
    public static final String E_INFO = "M_I";
    public static final String A_PROTO = "p";
    public static final String A_TX = "c";
    public static final String A_RX = "s";
    public static final String A_TX_PKTS = "tp";
    public static final String A_RX_PKTS = "rp";
    public static final String A_RATE = "r";
    public static final String A_START_PAUSED = "sp";
    public static final String A_MAX_RATE = "x";
    public static final String A_TRANSACTIONS = "t";
    public static final String A_NUM_BASIC = "b";
    public static final String A_HAS_DNS = "d";
    public static final String E_ERRORS = "E";
    
    public String protocol = "";  // http,
    public int txBytes; // tcpCltBytesTx
    public int rxBytes; // tcpCltBytesRx
    public int txPackets; // tcpCltPktsTx
    public int rxPackets; // tcpCltPktsRx
    public float rate; // rate (right side)
    /**
     * format leaves out exactly this value and parseElement falls back to it, so the default
     * survives a round trip unwritten.
     */
    public float maxRate = 1000; // default maximum rate
    public int transactions; // rate as transactions on left side
    public boolean startPaused;
    public int numBasicSubflows;
    public boolean hasDns;
    public String errors = "";
    public float ulRate, dlRate, currentRate; // the uplink/downlink rates and the rate running now
    public int timeLimit;
    public String condition = "", ulProtocol = "", dlProtocol = "";

    /**
     * Set only by parseElement; copyFrom does not copy it.
     */
    private String errorMessage;

    public MixInfo()
    {
    }

    public MixInfo(MixInfo rhs)
    {
        copyFrom(rhs);
    }

    public final String getErrorMessage()
    {
        return errorMessage;
    }

    public final void setErrorMessage(String msg)
    {
        errorMessage = msg;
    }

    public void copyFrom(MixInfo rhs)
    {
        protocol = rhs.protocol; // http,
        txBytes = rhs.txBytes; // tcpCltBytesTx
        rxBytes = rhs.rxBytes; // tcpCltBytesRx
        txPackets = rhs.txPackets; // tcpCltPktsTx
        rxPackets = rhs.rxPackets; // tcpCltPktsRx
        rate = rhs.rate; // rate (right side)
        transactions = rhs.transactions;
        startPaused = rhs.startPaused;
        maxRate = rhs.maxRate;
        numBasicSubflows = rhs.numBasicSubflows;
        hasDns = rhs.hasDns;
        errors = rhs.errors;
        ulRate = rhs.ulRate;
        dlRate = rhs.dlRate;
        currentRate = rhs.currentRate;
        timeLimit = rhs.timeLimit;
        condition = rhs.condition;
        ulProtocol = rhs.ulProtocol;
        dlProtocol = rhs.dlProtocol;
    }

    //
    // Static list methods
    //

    public static final void FormatList(StringBuilder w, Collection<MixInfo> list)
    {
        // Entries go out in the collection's iteration order; the list element is opened and
        // closed even for an empty collection.
        XMLHandler.OpenElement(w, E_LIST);
        for (MixInfo mixInfo : list)
        {
            mixInfo.format(w);
        }
        XMLHandler.CloseElement(w, E_LIST);
    }

    public final void format(StringBuilder w)
    {
        w.append("<" + E_INFO + " ");
        XMLHandler.FormatAttribute(w, A_PROTO, protocol);
        // Counts of zero or below are left out because parseElement defaults a missing one to 0;
        // txBytes -5, for example, is not written and reads back as 0.
        if (txBytes > 0) XMLHandler.FormatAttribute(w, A_TX, txBytes);
        if (rxBytes > 0) XMLHandler.FormatAttribute(w, A_RX, rxBytes);
        if (txPackets > 0) XMLHandler.FormatAttribute(w, A_TX_PKTS, txPackets);
        if (rxPackets > 0) XMLHandler.FormatAttribute(w, A_RX_PKTS, rxPackets);
        // rate, start-paused and the DNS flag are always written; maxRate only when it differs
        // from 1000.
        XMLHandler.FormatAttribute(w, A_RATE, String.valueOf(rate));
        if (maxRate != 1000) XMLHandler.FormatAttribute(w, A_MAX_RATE, String.valueOf(maxRate));
        if (transactions > 0) XMLHandler.FormatAttribute(w, A_TRANSACTIONS, transactions);
        XMLHandler.FormatAttribute(w, A_START_PAUSED, startPaused);
        if (numBasicSubflows > 0) XMLHandler.FormatAttribute(w, A_NUM_BASIC, numBasicSubflows);
        XMLHandler.FormatAttribute(w, A_HAS_DNS, hasDns);

        // With error text the element gets a child holding the XML-encoded text and an explicit
        // close; otherwise it closes itself.
        if (errors != null && errors.length() > 0)
        {
            w.append(">\n");
            XMLHandler.FormatElement(w, E_ERRORS, XMLHandler.encodeXMLString(errors));
            XMLHandler.CloseElement(w, E_INFO);
        }
        else
        {
            w.append("/>\n");
        }
    }

    public static final boolean ParseList(Node elem, List<MixInfo> list)
    {
        // False for a null node or one not named as the list element; non-element nodes and other
        // child elements are skipped.
        if (elem == null)
            return false;

        if (!elem.getNodeName().equals(E_LIST))
            return false;

        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String element = child.getNodeName();

            try
            {
                if (!element.equals(E_INFO))
                {
                    continue;
                }

                MixInfo mixInfo = new MixInfo();
                // A child that fails parseElement ends the walk with false, but entries already
                // added stay in the caller's list; an exception instead is printed, only that
                // child is dropped and the walk goes on.
                if (mixInfo.parseElement(child))
                {
                    list.add(mixInfo);
                }
                else
                {
                    return false;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return true;
    }

    private final boolean parseElement(Node elem)
    {
        // Resetting first means an early false return leaves defaults rather than values from
        // earlier use of this instance.
        protocol = "";
        txBytes = 0;
        rxBytes = 0;

        txPackets = 0;
        rxPackets = 0;

        rate = 0;
        startPaused = false;
        transactions = 0;
        numBasicSubflows = 0;
        hasDns = false;
        errors = "";

        if (elem == null)
        {
            setErrorMessage("null MixInfo Element node");
        }

        if (!elem.getNodeName().equals(E_INFO))
        {
            setErrorMessage("Do not recognize element: " + elem.getNodeName());
            return false;
        }

        // Parse the Attributes first

        NamedNodeMap attrs = elem.getAttributes();

        try
        {
            protocol = XMLHandler.GetStringAttribute(attrs, A_PROTO, "");
            // Counts are read as long and narrowed to int, keeping only the low 32 bits of larger
            // values; rates are read as double and narrowed to float.
            txBytes = (int) XMLHandler.GetLongAttribute(attrs, A_TX, 0);
            rxBytes = (int) XMLHandler.GetLongAttribute(attrs, A_RX, 0);
            txPackets = (int) XMLHandler.GetLongAttribute(attrs, A_TX_PKTS, 0);
            rxPackets = (int) XMLHandler.GetLongAttribute(attrs, A_RX_PKTS, 0);
            rate = (float) XMLHandler.GetDoubleAttribute(attrs, A_RATE, 0);
            maxRate = (float) XMLHandler.GetDoubleAttribute(attrs, A_MAX_RATE, 1000);
            transactions = (int) XMLHandler.GetLongAttribute(attrs, A_TRANSACTIONS, 0);
            startPaused = XMLHandler.GetBooleanAttribute(attrs, A_START_PAUSED, false);
            numBasicSubflows = (int) XMLHandler.GetLongAttribute(attrs, A_NUM_BASIC, 0);
            hasDns = XMLHandler.GetBooleanAttribute(attrs, A_HAS_DNS, false);
        }
        catch (ValidationException ex)
        {
            // A ValidationException from any attribute read stops parsing with its message; fields
            // read before it keep their parsed values.
            setErrorMessage(ex.getMessage());
            return false;
        }

        // Now parse the children...

        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String element = child.getNodeName();

            try
            {
                // Only the errors child is read; if several appear the last one wins.
                if (element.equals(E_ERRORS))
                {
                    errors = XMLHandler.GetMessageText(child);
                }
            }
            catch (Exception ex)
            {
                // A failing child is logged and recorded but the result stays true, so errors may
                // remain empty.
                setErrorMessage("Error parsing Element=" + element);
                System.err.println(getErrorMessage());
                ex.printStackTrace();
            }
        }
        return true;
    }
}
