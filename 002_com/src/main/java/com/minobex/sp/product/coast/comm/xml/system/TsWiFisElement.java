/*
 * Converts between a list of TsWiFiInfo and a "wifis" XML element holding one "wifi" entry per
 * radio, written and read with short attribute names. formatElement walks the list and writes each
 * radio's getters through XMLHandler. parseElement replaces the list, walks the element's children
 * and hands each wifi entry to parseAttributes, which builds a TsWiFiInfo with its nine-argument
 * constructor. Parsing stops at the first problem, returns false and leaves the reason in
 * errorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Class to maintain a WiFis List and to parse the wifis XML element in a response */
public final class TsWiFisElement {
    public static final String E_START = "wifis";
    public static final String E_WIFI = "wifi";
    /**
     * The writer and the parser both use these names, so changing one changes the format for both
     * sides.
     */
    private static final String A_NAME = "n";
    private static final String A_CARD = "p";
    private static final String A_RADIO_INDEX = "ri";
	private static final String A_WIFI_VERSION = "t";
	private static final String A_DRIVER = "d";
    private static final String A_MIMO = "m";
    private static final String A_CAPTURING = "pc";
    private static final String A_RESERVED = "r";
    private static final String A_RUNIDS = "rids";

    /** The list of WiFi Informations */
    private List<TsWiFiInfo> wifis = new ArrayList<TsWiFiInfo>();

    /** The last error message when parsing */
    private String errorMessage;


    /** Set the WiFis with the passed list */
    public void setWiFis(List<TsWiFiInfo> list) { wifis = list; }

    /** Return the current WiFis list (could be empty) */
    public final List<TsWiFiInfo> getWiFis() { return wifis; }

    /** Format this element (and sub-elements) into a string (for a response) */
    public final String formatElement() { return formatElement(new StringBuilder()); }
    
    /** Format this element (and sub-elements) into the passed string builder (for a response) */
    public final String formatElement(StringBuilder s) {
        // Appends to the passed builder and returns its full contents, including any text it held
        // before the call.
        XMLHandler.OpenElement(s, E_START);
        for (TsWiFiInfo wifi : wifis) {
            XMLHandler.StartElement(s, E_WIFI);
            XMLHandler.FormatAttribute(s, A_NAME, wifi.getName());
            XMLHandler.FormatAttribute(s, A_CARD, wifi.getPsylockeIndex());
            XMLHandler.FormatAttribute(s, A_RADIO_INDEX, wifi.getRadioIndex());
            XMLHandler.FormatAttribute(s, A_WIFI_VERSION, wifi.get80211Version());
            XMLHandler.FormatAttribute(s, A_DRIVER, wifi.getCardVersion());
            // The mimo attribute is left out when it is "N/A"; the parser falls back to "N/A" when
            // the attribute is absent, so that value survives a round trip.
            if (!TsWiFiInfo.MIMO_MODES[0].equals(wifi.getMimo())) XMLHandler.FormatAttribute(s, A_MIMO, wifi.getMimo());
            XMLHandler.FormatAttribute(s, A_CAPTURING, wifi.isCapturing());
            XMLHandler.FormatAttribute(s, A_RESERVED, wifi.isReserved());

            // The rids attribute is written only when at least one run id exists.
            final String testids = wifi.getTestsString();
            if (testids.length() > 0) {
                XMLHandler.FormatAttribute(s, A_RUNIDS, testids);
            }

            // Closes each wifi entry as an empty element, since it carries only attributes.
            s.append(" />\n");
        }

        XMLHandler.CloseElement(s, E_START);
        return s.toString();
    }

    /** Return the last error message */
    public final String getErrorMessage() { return errorMessage; }

    /** Parse the passed in node; if a wifis element, parse this and any subelements */
    public final boolean parseElement(Node node) {
        // The list is replaced up front, so after a failure it holds only the entries parsed
        // before the failing child; with three children and the second invalid, it holds just the
        // first.
        wifis = new ArrayList<TsWiFiInfo>();
        if (node == null)  {
            setErrorMessage("null START Element node");
            return false;
        }
        // Make sure this is the wifis element
        if (!node.getNodeName().equals(E_START))
        {
        	setErrorMessage("Do not recognize element: " + node.getNodeName());
            return false;
        }
        // Parse each child node which should be wifi node
        for (Node nd = node.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
            // Text, whitespace and comment nodes between entries are skipped.
            if (nd.getNodeType() != Node.ELEMENT_NODE) continue;

            // Any element with another name stops parsing.
            if (!nd.getNodeName().equals(E_WIFI)) {
                setErrorMessage("Not a Phy Element node");
                return false;
            }
            
            if (!parseAttributes(nd)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the attributes in map order into locals, then adds one TsWiFiInfo to wifis only if the
     * mandatory fields are present.
     */
    private final boolean parseAttributes(Node node) {
        NamedNodeMap attrs = node.getAttributes();
        int len = attrs.getLength();

        String name = null;
        // -1 marks an absent card, so a p attribute of "-1" is also treated as missing.
        short psylockeCard = -1;
        short radioIndex = -1;
        String version80211 = null;
        String driverVersion = null;
        String mimo = TsWiFiInfo.MIMO_MODES[0];
        boolean isCapturing = false;
        boolean isReserved = false;
        String testsString = null;

        for (int i = 0; i < len; i++) {
            Node aNode = attrs.item(i);

            String name2 = aNode.getNodeName();
            String value = aNode.getNodeValue();

            if (name2.equals(A_NAME)) {
                name = value;
            } else if (name2.equals(A_CARD)) {
                try {
                    // Values that are not numeric or do not fit a short (-32768 to 32767) fail the
                    // whole parse; the message shows the name as null if n has not been read yet.
                    psylockeCard = Short.parseShort(value);
                } catch (Exception ex) {
                    setErrorMessage("Phy '" + name + "' has an invalid card: " + value);
                    return false;
                }
            } else if (name2.equals(A_RADIO_INDEX)) {
                try {
                    radioIndex = Short.parseShort(value);
                } catch (Exception ex) {
                    setErrorMessage("Phy '" + name + "' has an invalid radio index: " + value);
                    return false;
                }
            } else if (name2.equals(A_WIFI_VERSION)) {
                version80211 = value;
            } else if (name2.equals(A_DRIVER)) {
                driverVersion = value;
            } else if (name2.equals(A_MIMO)) {
            	mimo = value;
            } else if (name2.equals(A_CAPTURING)) {
                // Only the presence of pc or r is checked; the attribute value is not read.
                isCapturing = true;
            } else if (name2.equals(A_RESERVED)) {
                isReserved = true;
            } else if (name2.equals(A_RUNIDS)) {
                testsString = value;
            }
        }
        // n and p are the only mandatory attributes; an absent ri is passed as -1 and absent
        // versions as null.
        if (null == name || -1 == psylockeCard)
        {
        	setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        wifis.add(new TsWiFiInfo(name, psylockeCard, radioIndex, version80211, driverVersion, mimo, isCapturing, isReserved, testsString));
        return true;
    }

    /**
     * errorMessage is written only on failure, so a successful parse leaves an earlier message in
     * place.
     */
    private final void setErrorMessage(String msg) { errorMessage = msg; }
}
