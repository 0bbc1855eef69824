/*
 * Holds the settings of one test session and converts them to and from XML. format writes a
 * DtaTest element whose attributes carry the scalar settings and the dtas list. It is followed by
 * a repository_item child built from common and a tcs child holding each test case's own format
 * output. parse reads such a DOM element back. Most attributes are left out when at their default,
 * and parse fills the same defaults back in. copyFrom and equals work over the same fields, except
 * that equals ignores common.
 */
package com.minobex.sp.product.coast.comm.xml.apps.dta;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class DtaTestSessionInfo {

    /**
     * Element and attribute names shared by format and parse; a name changed here no longer
     * matches XML written with the old one.
     */
    static final String E_INFO = "DtaTest";
    static final String A_ID = "id";
    static final String A_PARALLEL = "parallel";
    static final String A_LOG_LEVEL = "ll";
    static final String A_REPORT_LOGS = "rl";
    static final String A_EXPIRATION = "ex";
    static final String A_INTENT_OF_TEST = "iot";
    static final String A_TAGS = "tag";
    static final String A_DTAS = "dtas";

    static final String E_TCS = "tcs";
    static final String E_TC = "tc";
    
    static final String A_NAME = "n";
    static final String A_LIB = "l";
    
    static final String A_MDM_APPLY = "apply";

    /**
     * Choices for intentOfTest; the first entry pairs a default label with an empty value, which
     * is the field's default and which format leaves out of the XML.
     */
    public static final NVPair[] INTENT_OF_TESTS = {
        new NVPair("<use test default>", ""),                        
        new NVPair("Data", "Data"),
        new NVPair("INTERCARRIER", "INTERCARRIER"),
        new NVPair("Network-Latency", "Network-Latency"),
        new NVPair("SMS-MMS", "SMS-MMS"),
        new NVPair("SVD", "SVD")
    };
    
    /**
     * Compares every scalar setting and both lists element by element in order, but not common, so
     * two sessions that differ only in repository info are equal; intentOfTest and tags on this
     * object must be non-null.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DtaTestSessionInfo)) return false;
        final DtaTestSessionInfo other = (DtaTestSessionInfo) obj;
        return  (id == other.id)
                && (requestParallel == other.requestParallel)
                && (logLevel == other.logLevel) 
                && (reportLogs == other.reportLogs) 
                && (expirationMins == other.expirationMins)
                && (intentOfTest.equals(other.intentOfTest))
                && (tags.equals(other.tags))
                && (mdmApply == other.mdmApply)
                && other.testCases.equals(testCases) && other.dtas.equals(dtas);
    }
    
    /**
     * The two lists are cleared and refilled rather than replaced, so this object keeps its own
     * list instances while the DtaTcInfo entries are shared by reference; common is replaced with
     * a new RepositoryItemInfo built from other's.
     */
    public void copyFrom(DtaTestSessionInfo other) {
        common = new RepositoryItemInfo(other.common);
        testCases.clear();
        testCases.addAll(other.testCases);
        dtas.clear();
        dtas.addAll(other.dtas);
        logLevel = other.logLevel;
        reportLogs = other.reportLogs;
        expirationMins = other.expirationMins;
        requestParallel = other.requestParallel;
        id = other.id;
        intentOfTest = other.intentOfTest;
        tags = other.tags;
        mdmApply = other.mdmApply;
    }

    public RepositoryItemInfo getCommon() { return common; }

    /**
     * Updates the existing common object through its copyFrom instead of storing ci itself.
     */
    public void setCommon(RepositoryItemInfo ci) { common.copyFrom(ci); }

    private long     id;
    private boolean requestParallel;
    private int        logLevel      = 0;
    private boolean reportLogs     = false;
    /**
     * format omits the attribute when the value is 5, and parse falls back to 5 when it is absent.
     */
    private int        expirationMins = 5;
    private String intentOfTest = "";
    /**
     * Unlike intentOfTest, format writes tags whenever it is non-empty, so this default is written
     * out too.
     */
    private String tags = ",,,,,";
    private boolean mdmApply = false;

    private RepositoryItemInfo common;
    private final ArrayList<DtaTcInfo> testCases = new ArrayList<>();
    private final ArrayList<Integer> dtas = new ArrayList<>();

    public DtaTestSessionInfo() {
        common = new RepositoryItemInfo(13);
    }

    public long getId() { return id; }
    public void setId(long id) {this.id = id;}

    public boolean requestParallelTests() { return requestParallel; }
    public void setRequestParallelTests(boolean requestParallel) {this.requestParallel = requestParallel;}
    
    public int getLogLevel() {return logLevel;}
    public void setLogLevel(int level) { logLevel = level; }
    
    public boolean getReportLogs() {return reportLogs;}
    public void setReportLogs(boolean reportLogs) { this.reportLogs = reportLogs; }


    public boolean getMdmApply() {return mdmApply;}

    public void setMdmApply(boolean b) {this.mdmApply = b;}
    
    public int getExpiration() { return expirationMins; } 
    public void setExpiration(int mins) { this.expirationMins = mins; }
    public String getIntentOfTest() { return intentOfTest; } 
    public final void setIntentOfTest(String intentOfTest) { this.intentOfTest = intentOfTest; }
    public String getTags() { return tags; } 
    public final void setTags(String tags) { this.tags = tags; }

    /**
     * Both getters return the live internal lists, so callers can add or remove entries directly.
     */
    public java.util.List<DtaTcInfo> getTestCases() { return testCases; }
    public java.util.List<Integer> getDtas() { return dtas; }

    public String toString() {

        return common.toString();
    }

    public String format() {
        final StringBuilder sb = new StringBuilder();
        sb.append("<").append(E_INFO);
        XMLHandler.FormatAttribute(sb, A_PARALLEL, requestParallel);
        if (logLevel != 0) {            // Not default so include
            XMLHandler.FormatAttribute(sb, A_LOG_LEVEL, logLevel);
        }
        XMLHandler.FormatAttribute(sb, A_REPORT_LOGS, reportLogs);

        // An id of 0 or less is left out, and parse reads a missing id as 0, so a negative id
        // comes back as 0.
        if (id > 0) {
            XMLHandler.FormatAttribute(sb, A_ID, id);
        }
        
        if (expirationMins != 5) {
            XMLHandler.FormatAttribute(sb, A_EXPIRATION, expirationMins);
        }

        if (!intentOfTest.isEmpty()) {
            XMLHandler.FormatAttribute(sb, A_INTENT_OF_TEST, intentOfTest);
        }

        if (!tags.isEmpty()) {
            XMLHandler.FormatAttribute(sb, A_TAGS, tags);
        }

        XMLHandler.FormatAttribute(sb, A_MDM_APPLY, mdmApply);

        // Each entry is followed by one space, e.g. [3, 7] gives "3 7 " and an empty list gives
        // ""; the attribute is written even when empty.
        StringBuilder dtasStr = new StringBuilder();
        for (Integer di : dtas) {
            dtasStr.append(di).append(" ");
        }
        XMLHandler.FormatAttribute(sb, A_DTAS, dtasStr.toString());

        sb.append(" >\n");

        RepositoryItemInfoElement ei = new RepositoryItemInfoElement();
        ei.setRepositoryItemInfo(common);
        ei.formatElement(sb);

        XMLHandler.OpenElement(sb, E_TCS);
        for (DtaTcInfo tc : testCases) {
            sb.append(tc.format());
        }
        XMLHandler.CloseElement(sb, E_TCS);

        XMLHandler.CloseElement(sb, E_INFO);

        return sb.toString();
    }

    /**
     * Returns null on success or an error message; fields are overwritten in place, so on failure
     * they and the lists keep whatever was read before the error.
     */
    public String parse(Node node) {

        requestParallel = false;
        logLevel = 0;
        dtas.clear();
        testCases.clear();
        final NamedNodeMap attrs = node.getAttributes();

        try {
            id              = XMLHandler.GetLongAttribute(attrs, A_ID, 0L);
            requestParallel = XMLHandler.GetBooleanAttribute(attrs, A_PARALLEL, false);
            // The long value is cast to int, so values outside int range wrap.
            logLevel        = (int)XMLHandler.GetLongAttribute(attrs, A_LOG_LEVEL, 0L);
            reportLogs     = XMLHandler.GetBooleanAttribute(attrs, A_REPORT_LOGS, false);
            expirationMins = (int)XMLHandler.GetLongAttribute(attrs, A_EXPIRATION, 5L);
            intentOfTest = XMLHandler.GetStringAttribute(attrs, A_INTENT_OF_TEST, "");
            tags = XMLHandler.GetStringAttribute(attrs, A_TAGS, ",,,,,");
            mdmApply = XMLHandler.GetBooleanAttribute(attrs, A_MDM_APPLY, false);
            // Splitting "3 7 " on single spaces yields "3" and "7" plus empty pieces, which are
            // skipped along with the single "" from an absent attribute; a non-numeric piece
            // throws and is reported by the catch below.
            for (String s : XMLHandler.GetStringAttribute(attrs, A_DTAS, "").split(" ")) {
                if (s.length() > 0) {
                    dtas.add(Integer.parseInt(s));
                }
            }

        } catch (Exception ex) {
            return "Failed to parse attributes: " + ex.getMessage();
        }

        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {

            // Skips whitespace text and other non-element nodes between child elements.
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            if ("repository_item".equals(child.getNodeName())) {
                
                RepositoryItemInfoElement ei = new RepositoryItemInfoElement();

                if (!ei.parseElement(child)) {
                    return "Failed to parse common: " + ei.getErrorMessage();
                }

                setCommon(ei.getRepositoryItemInfo());
                
            } else if (E_TCS.equals(child.getNodeName())) {

                // Index 0 holds the DtaTc children and is checked for null before use; child
                // elements with names other than DtaTc or repository_item are ignored.
                final List[] lists = XMLHandler.FindNamedChildren(child,
                                                                  new String[]{
                                                                      "DtaTc",});

                if (lists[0] != null) {

                    for (Object node3 : lists[0]) {

                        final Node tc = (Node) node3;

                        final DtaTcInfo ti = new DtaTcInfo();

                        final String err = ti.parse(tc);

                        if (null == err) {

                            testCases.add(ti);

                        } else {

                            // The first test case that fails stops parsing; the ones parsed before
                            // it remain in testCases.
                            return "Failed to parse tc: " + err;
                        }
                    }
                }
            }
        }

        if (testCases == null) {
            return "Missing mandatory element testcases";
        }

        return null;
    }
}
