/*
 * Converts report interval requests to and from a small XML form; each request has a run id,
 * interval settings and a list of measurement items. FormatElements wraps the output of each
 * element's formatElement in a reps root, and formatElement writes the rep attributes followed by
 * one m child per Item through format. ParseElements walks the rep children of a reps node and
 * builds a fresh instance for each one through parseElement. That method clears the item list,
 * reads attributes with parseItemAttributes, then reads the m children with parseItemChildNodes.
 * Parse failures return false and leave a message in errorMessage of the instance being parsed.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ReportInfoElement {
    public static final int NOT_INTERVAL = 0; // No interval operation
    public static final int IS_KEEPER = 1;    // Interval is kept
    public static final int NOT_KEEPER = -1;  // Interval is not kept
    /**
     * Parsing uses -1 as the "not seen" marker, so an explicit rid of -1 in the XML is rejected as
     * a missing mandatory field.
     */
    private int runId;
    private long halveIntervalsTo;      // Split interval period; takes precedence over keeper when non-zero
    private long setIntervalTo;         // Interval period change; takes precedence over forInterval when non-zero
    private int keeper;  // 1 makes it a keeper interval, -1 makes it non-keeper, 0 is ignored
    private int forInterval;            // Number of intervals to create
    private int currentNumIntervals;    // The current number of intervals
    /**
     * Shared by formatting and parsing: parseMainElement clears it and parseItemElement appends to
     * it, so a successful parse replaces any items added earlier.
     */
    private ArrayList<Item> items = new ArrayList<Item>();
    private String errorMessage;

    //------------------------------------------------------------------------------------------

    // Call getItems().add(...) to add an item
    public final ArrayList<Item> getItems() {
        return items;
    }

    public final void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public final int getRunId() {
        return runId;
    }

    public final void setRunId(int runId) {
        this.runId = runId;
    }

    public final long getHalveIntervalsToPeriod() {
        return halveIntervalsTo;
    }

    /**
     * Returns the tri-state keeper value rather than a boolean: IS_KEEPER, NOT_KEEPER, or
     * NOT_INTERVAL when unset. After parsing, it holds whatever integer the ai attribute carried.
     */
    public final int isKeeper() {
        return keeper;
    }

    public final long getSetIntervalTo() {
        return setIntervalTo;
    }

    public final void setSetIntervalTo(long setIntervalTo) {
        this.setIntervalTo = setIntervalTo;
    }

    /**
     * Maps the flag to IS_KEEPER or NOT_KEEPER; NOT_INTERVAL is restored only by
     * parseItemAttributes.
     */
    public final void setKeeper(boolean keep) {
        if (keep) {
            this.keeper = IS_KEEPER;
        } else {
            this.keeper = NOT_KEEPER;
        }
    }

    public final void setHalveIntervalsToPeriod(long halveIntervalsTo) {
        this.halveIntervalsTo = halveIntervalsTo;
    }

    public final void setForInterval(int forInterval) {
        this.forInterval = forInterval;
    }

    public final int getForInterval() {
        return forInterval;
    }

    public final void setCurrentNumIntervals(int numIntervals) {
        this.currentNumIntervals = numIntervals;
    }

    public final int getCurrentNumIntervals() {
        return currentNumIntervals;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * One measurement row. vwId is neither written by format nor read back, so parsed items carry
     * null there.
     */
    public static final class Item {
        public final int id;
        public final String vwId;
        public final String subtotalTab;
        public final String value;
        public final String time;
        public final String startTime;
        public final String startValue;

        public Item(int id, String vwId, String subtotal, String value, String time, String startTime, String startValue) {
            this.id = id;
            this.vwId = vwId;
            this.subtotalTab = subtotal;
            this.value = value;
            this.time = time;
            this.startTime = startTime;
            this.startValue = startValue;
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // XML
    // ----------------------------------------------------------------------------------------------------------------

    public static final String E_DOC = "reps";
    public static final String E_ITEM = "rep";
    private static final String A_RID = "rid";
    private static final String A_SET_INTERVAL = "si";
    private static final String A_HALVE_INTERVALS = "hi";
    private static final String A_ADD_INTERVAL = "ai";
    private static final String A_FOR_INTERVAL = "fi";
    private static final String A_CURRENT_INTERVALS = "ci";

    private static final String E_MEAS = "m";
    private static final String A_MID = "i";
    private static final String A_MSUB = "p";
    private static final String A_MVALUE = "n";
    private static final String A_MTIME = "t";
    private static final String A_MSTART = "s";
    private static final String A_MSTART_VALUE = "v";

    //------------------------------------------------------------------------------------------

    public static final String FormatElements(List<ReportInfoElement> elements) {
        // An empty list still yields the opening and closing reps tags and nothing between them.
        StringBuilder b = new StringBuilder();
        b.append("<" + E_DOC + ">\n");
        for (ReportInfoElement e : elements) {
            b.append(e.formatElement());
        }
        b.append("</" + E_DOC + ">\n");
        return b.toString();
    }

    public final String formatElement() {
        // Initial capacity is only an estimate of about 32 characters per item plus the start tag,
        // e.g. 3 items give 128; the builder grows if needed.
        StringBuilder b = new StringBuilder(items.size() * 32 + 32);
        b.append("<" + E_ITEM);
        XMLHandler.FormatAttribute(b, A_RID, getRunId());
        // Halving wins over keeper: halveIntervalsTo 500 with keeper 1 writes only hi="500", and
        // ai is written only when halving is 0 and keeper is non-zero.
        if (0 != halveIntervalsTo) {
            XMLHandler.FormatAttribute(b, A_HALVE_INTERVALS, halveIntervalsTo);
        } else if (NOT_INTERVAL != keeper) {
            XMLHandler.FormatAttribute(b, A_ADD_INTERVAL, keeper);
        }
        // Same precedence for the period: setIntervalTo 0 with forInterval 3 writes fi="3", while
        // any non-zero setIntervalTo suppresses fi.
        if (0 != setIntervalTo) {
            XMLHandler.FormatAttribute(b, A_SET_INTERVAL, setIntervalTo);
        } else if (NOT_INTERVAL != forInterval) {
            XMLHandler.FormatAttribute(b, A_FOR_INTERVAL, forInterval);
        }
        // Only positive counts are written, so zero or negative counts leave ci out.
        if (currentNumIntervals > 0) {
            XMLHandler.FormatAttribute(b, A_CURRENT_INTERVALS, currentNumIntervals);
        }
        // The start tag is always closed by a separate end tag, even when there are no items.
        b.append(" >\n");

        for (int i = 0, size = items.size(); i < size; i++) {
            format(b, items.get(i));
        }
        b.append("</" + E_ITEM + ">\n");
        return b.toString();
    }

    //------------------------------------------------------------------------------------------

    public static final boolean ParseElements(Node doc, List<ReportInfoElement> items) {
        // A null or non-reps node returns false without recording any message, since no element
        // instance exists yet.
        if (null == doc) {
            return false;
        }
        if (doc.getNodeName().equals(E_DOC)) {
            for (Node inode = doc.getFirstChild(); inode != null; inode = inode.getNextSibling()) {
                // Non-element children such as whitespace text are skipped, and elements with
                // other names are ignored rather than rejected.
                if (Node.ELEMENT_NODE == inode.getNodeType()) {
                    if (inode.getNodeName().equals(E_ITEM)) {
                        ReportInfoElement e = new ReportInfoElement();
                        // The first failing rep stops the walk; elements already added stay in the
                        // list, and the failing element's message remains on its own instance.
                        if (!e.parseElement(inode)) {
                            return false;
                        }
                        items.add(e);
                    }
                }
            }

            return true;
        }
        return false;
    }

    //------------------------------------------------------------------------------------------

    public final boolean parseElement(Node e) {
        if (null == e) {
            setErrorMessage("null Element node");
            return false;
        }

        final boolean ret;
        if (e.getNodeName().equals(E_ITEM)) {
            ret = parseMainElement(e);
        } else {
            setErrorMessage("Do not recognize element: " + e.getNodeName());
            ret = false;
        }

        return ret;
    }

    //------------------------------------------------------------------------------------------

    private final boolean parseMainElement(Node e) {
        // Cleared first so that parsing into a reused instance does not append to old items.
        items.clear();
        // The && short-circuit means child measurements are read only after all attributes have
        // been accepted.
        return parseItemAttributes(e) && parseItemChildNodes(e);
    }

    //------------------------------------------------------------------------------------------

    private final boolean parseItemAttributes(Node e) {
        final NamedNodeMap attributes = e.getAttributes();
        boolean ok = true;
        // Every optional field is reset before the loop so values from an earlier parse do not
        // leak into this one.
        runId = -1; // mandatory
        halveIntervalsTo = 0;
        setIntervalTo = 0;
        keeper = NOT_INTERVAL;
        forInterval = NOT_INTERVAL;
        // The loop stops at the first bad attribute; attribute order in the XML does not matter.
        for (int i = 0, size = attributes.getLength(); i < size; i++) {
            final Node attr = attributes.item(i);
            final String name = attr.getNodeName();
            final String value = attr.getNodeValue();
            if (name.equals(A_RID)) {
                try {
                    runId = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    ok = false;
                    setErrorMessage("Attribute " + A_RID + " has non-numeric value " + value);
                    break;
                }
            } else if (name.equals(A_ADD_INTERVAL)) {
                try {
                    // Any integer is stored, not just IS_KEEPER or NOT_KEEPER.
                    keeper = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    ok = false;
                    setErrorMessage("Attribute " + A_ADD_INTERVAL + " has non-numeric value " + value);
                    break;
                }
            } else if (name.equals(A_HALVE_INTERVALS)) {
                try {
                    halveIntervalsTo = Long.parseLong(value);
                } catch (NumberFormatException ex) {
                    ok = false;
                    setErrorMessage("Attribute " + A_HALVE_INTERVALS + " has non-numeric value " + value);
                    break;
                }
            } else if (name.equals(A_SET_INTERVAL)) {
                try {
                    setIntervalTo = Long.parseLong(value);
                } catch (NumberFormatException ex) {
                    ok = false;
                    setErrorMessage("Attribute " + A_SET_INTERVAL + " has non-numeric value " + value);
                    break;
                }
            } else if (name.equals(A_FOR_INTERVAL)) {
                try {
                    // fi and ci are read as shorts, so fi="40000" exceeds the short range, throws,
                    // and fails the parse even though the field is an int.
                    forInterval = Short.parseShort(value);
                } catch (NumberFormatException ex) {
                    ok = false;
                    setErrorMessage("Attribute " + A_FOR_INTERVAL + " has non-numeric value " + value);
                    break;
                }
            } else if (name.equals(A_CURRENT_INTERVALS)) {
                try {
                    currentNumIntervals = Short.parseShort(value);
                } catch (NumberFormatException ex) {
                    ok = false;
                    setErrorMessage("Attribute " + A_CURRENT_INTERVALS + " has non-numeric value " + value);
                    break;
                }
            } else {
                // Unknown attribute names fail the whole element instead of being ignored.
                ok = false;
                setErrorMessage("Attribute " + name + " is not recognized");
                break;
            }
        }

        if (ok) {
            if (-1 == runId) {
                ok = false;
                setErrorMessage("One or more mandatory fields are missing");
            }
        }

        return ok;
    }

    //------------------------------------------------------------------------------------------

    private final void format(StringBuilder b, Item item) {
        // Each measurement is written on its own tab-indented line as a self-closing m element.
        b.append("\t<" + E_MEAS);
        XMLHandler.FormatAttribute(b, A_MID, item.id);
        // The subtotal attribute is omitted when null or empty.
        if ((null != item.subtotalTab) && (item.subtotalTab.length() > 0)) {
            XMLHandler.FormatAttribute(b, A_MSUB, item.subtotalTab);
        }
        // Only the value is XML-encoded here; the other strings are passed to FormatAttribute as
        // they are.
        XMLHandler.FormatAttribute(b, A_MVALUE, XMLHandler.EncodeXMLString(item.value));
        // Start time and start value are written only alongside a non-empty time, though parsing
        // reads all three as independent optional attributes.
        if ((item.time != null) && (item.time.length() > 0)) {
            XMLHandler.FormatAttribute(b, A_MTIME, item.time);
            XMLHandler.FormatAttribute(b, A_MSTART, item.startTime);
            XMLHandler.FormatAttribute(b, A_MSTART_VALUE, item.startValue);
        }
        b.append("/>\n");
    }

    //------------------------------------------------------------------------------------------

    // Only measurement elements are parsed; other child elements are skipped
    private final boolean parseItemChildNodes(Node e) {
        boolean ok = true;
        for (Node inode = e.getFirstChild(); inode != null; inode = inode.getNextSibling()) {
            if (Node.ELEMENT_NODE == inode.getNodeType() && inode.getNodeName().equals(E_MEAS)) {
                if (!parseItemElement(inode)) {
                    ok = false;
                    // Replaces the specific message set by parseItemElement with a fixed one.
                    setErrorMessage("Invalid IDNP");
                    break;
                }
            }
        }
        return ok;
    }

    //------------------------------------------------------------------------------------------

    private final boolean parseItemElement(Node e) {
        // -1 marks the id as absent, so i="-1" counts as missing.
        int id = -1;
        String subtotal = null;
        String value = null;
        String time = null;
        String startTime = null;
        String startValue = null;

        NamedNodeMap attributes = e.getAttributes();
        boolean ok = true;
        for (int i = 0, size = attributes.getLength(); i < size; i++) {
            final Node attr = attributes.item(i);
            final String name = attr.getNodeName();
            final String str = attr.getNodeValue();
            // The value is kept exactly as the DOM returns it; format encodes it again when
            // writing.
            if (name.equals(A_MVALUE)) {
                value = str;
            } else if (name.equals(A_MSUB)) {
                subtotal = str;
            } else if (name.equals(A_MID)) {
                try {
                    id = Integer.parseInt(str);
                } catch (NumberFormatException ex) {
                    ok = false;
                    setErrorMessage("Attribute " + A_MID + " has non-numeric value " + str);
                }
            } else if (name.equals(A_MTIME)) {
                time = str;
            } else if (name.equals(A_MSTART)) {
                startTime = str;
            } else if (name.equals(A_MSTART_VALUE)) {
                startValue = str;
            } else {
                ok = false;
                setErrorMessage("Attribute " + name + " is not recognized");
                break;
            }

            if (!ok) {
                break;
            }
        }
        if (ok) {
            // The id and the value are mandatory, e.g. <m i="4"/> fails because n is missing,
            // while p, t, s and v are optional.
            if ((null == value) || (-1 == id)) {
                ok = false;
                setErrorMessage("One or more mandatory fields are missing");
            }
        }

        if (ok) {
            // The item is appended only when every check passed, so a failing m adds nothing.
            items.add(new Item(id, null, subtotal, value, time, startTime, startValue));
        }

        return ok;
    }

}
