/*
 * Converts a group of UEs (a DtaSystemInfo), together with a request action code and an on/off
 * flag, to and from a <uetest> XML element. formatElement writes the group attributes and then
 * calls FormatDta once per UE. FormatDta nests the UE's running and scheduled tests, each written
 * by FormatDtaTest. parseElement works in the opposite direction: it reads the root attributes
 * into ueTestInfo, action and on, then turns each <ue> child and its tests back into DtaInfo and
 * DtaTestInfo objects. Parse failures return false or null and leave the reason in errorMessage,
 * which getErrorMessage reads afterwards.
 */
package com.minobex.sp.product.coast.comm.xml.apps.dta;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.testcase.DataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XML formatter/parser for list of selected UE's
 */
public final class DtaInfoElement
{
    /**
     * Request codes carried in the action attribute. They run from 0 to 27 without gaps, and the
     * action field starts at -1, which matches none of them.
     */
    public static final int MODIFY_REQUEST = 0;
    public static final int RUN_TEST_REQUEST = 1;
    public static final int RETRIEVE_INFO_REQUEST = 2;
    public static final int REGISTER_FOR_UPDATES = 3;
    public static final int DEREGISTER_FOR_UPDATES = 4;
    public static final int LOGS_REQUEST = 5;
    public static final int RECYCLE_REQUEST = 6;
    public static final int TEST_STOP_REQUEST = 7;
    public static final int TEST_ABORT_REQUEST = 8;
    public static final int CANCEL_ALL_REQUEST = 9;
    public static final int REBOOT_REQUEST = 10;
    public static final int HIDE_REQUEST = 11;
    public static final int UNINSTALL_REQUEST = 12;
    public static final int UPDATE_APP_REQUEST = 13;
    public static final int LOCK_TASK_REQUEST = 14;
    public static final int REMOVE_DEV_OWNER_REQUEST = 15;
    public static final int WIPE_DATA_REQUEST = 16;
    public static final int SUSPEND_APP_REQUEST = 17;
    public static final int BLOCK_UNINSTALL_REQUEST = 18;
    public static final int WHITELIST_REQUEST = 19;
    public static final int CLEAR_DATA_REQUEST = 20;
    public static final int RESTART_APP_REQUEST = 21;
    public static final int GRANT_PERMISSION_REQUEST = 22;
    public static final int LOCATION_REQUEST = 23;
    public static final int ALWAYS_ON_REQUEST = 24;
    public static final int WIFI_REQUEST = 25;
    public static final int GET_PACKAGES_REQUEST = 26;
    public static final int GET_PERMISSIONS_REQUEST = 27;

    /**
     * The same element name serves as the root of the whole document and as each test entry inside
     * the <act> and <sch> lists.
     */
    public static final String E_UE_TEST = "uetest";
    private static final String A_NAME = "name";
    private static final String A_ID = "id";
    private static final String A_IP = "ip";
    private static final String A_PORT = "port";
    private static final String A_MAX_PARALLEL_TESTS = "mpt";
    private static final String A_SAVE_LEVEL = "save_level";
    /**
     * Shared by three levels: the group's last refresh time, each UE's lastUpdate and each test's
     * lastUpdate.
     */
    private static final String A_LAST_REFRESHED = "lr";
    private static final String A_ACTION = "action";
    // A single UE; its available tests are listed in the "t" attribute
    private static final String E_UE = "ue";
    /**
     * Written from the UE's clientId and read back into the imei value passed to the DtaInfo
     * constructor.
     */
    private static final String A_IMEI = "i";
    private static final String A_FBID = "fbid";
    /**
     * On a <ue> this is a free string. On a test entry it is parsed as an integer ueId, and a
     * non-numeric value fails that entry.
     */
    private static final String A_UID = "uid";
    /**
     * Optional on test entries; when it is absent the parsed runId stays null.
     */
    private static final String A_RID = "rid";
    private static final String A_USER = "u";
    private static final String A_DTA_USER = "m_u";
    private static final String A_STATE = "s";
    private static final String A_APP = "a";
    /**
     * Space-separated list of test names, built by hand in FormatDta rather than through
     * XMLHandler.
     */
    private static final String A_TESTS = "t";
    private static final String A_MDN = "dn";
    private static final String A_IMSI = "si";
    // A list of <uetest> elements that are running
    private static final String E_ACTIVE = "act";
    // A list of <uetest> elements that are scheduled for running
    private static final String E_SCHEDULED = "sch";
    /**
     * When a <ue> has no such attribute, parsing stores "NO".
     */
    private static final String A_MDM = "mdm";
    // The on/off choice of a switch request (WIFI, LOCK_TASK and LOCATION); written only when on
    private static final String A_ON = "on";

    /**
     * Never null, because the setter rejects null. Parsing fills this object in place and appends
     * UEs to it, so reusing one instance adds to what is already there.
     */
    private DtaSystemInfo ueTestInfo = new DtaSystemInfo();
    /**
     * Stays -1 after parsing unless an action attribute is present.
     */
    private int action = -1;
    private boolean on;
    /**
     * Set by the most recent failing step and never cleared, so it can hold a stale message after
     * a later successful parse.
     */
    private String errorMessage;


    /////////////////////////////////////////////////////////////////////////////
    //  get method
    /////////////////////////////////////////////////////////////////////////////
    public DtaSystemInfo getUeTestInfo()
    {
        return ueTestInfo;
    }

    public void setUeTestInfo(DtaSystemInfo ueTinfo)
    {
        // Rejecting null here lets formatElement and the parse methods dereference ueTestInfo
        // without any checks.
        if(null == ueTinfo)
            throw new NullPointerException ("info is null");
        ueTestInfo = ueTinfo;
    }

    public int getAction()
    {
        return action;
    }

    public void setAction(int a)
    {
        action = a;
    }

    public boolean isOn()
    {
        return on;
    }

    public void setOn(boolean on)
    {
        this.on = on;
    }


    /////////////////////////////////////////////////////////////////////////////
    //  format methods
    /////////////////////////////////////////////////////////////////////////////
    public String formatElement()
    {
        // Group id and address pass through encodeXMLString. Port, parallel test count, save
        // level, refresh time, action and on are handed to FormatAttribute unencoded.
        StringBuilder builder = new StringBuilder();

        builder.append("<");
        builder.append(E_UE_TEST);
        builder.append(" ");
        XMLHandler.FormatAttribute(builder, A_NAME, XMLHandler.encodeXMLString(ueTestInfo.getGroupId()));
        String firebaseAddress = ueTestInfo.getFirebaseAddress();
        XMLHandler.FormatAttribute(builder, A_IP, XMLHandler.encodeXMLString(firebaseAddress));
        XMLHandler.FormatAttribute(builder, A_PORT, ueTestInfo.getPort());
        XMLHandler.FormatAttribute(builder, A_MAX_PARALLEL_TESTS, ueTestInfo.getMaxParallelTests());
        XMLHandler.FormatAttribute(builder, A_SAVE_LEVEL, ueTestInfo.getSaveLevel());
        XMLHandler.FormatAttribute(builder, A_LAST_REFRESHED, ueTestInfo.getLastRefreshed());
        XMLHandler.FormatAttribute(builder, A_ACTION, action);
        XMLHandler.FormatAttribute(builder, A_ON, on);
        // Closes the root start tag so the <ue> children can follow, and CloseElement below ends
        // the element.
        builder.append(" >\n");

        for (DtaInfo dta : ueTestInfo.getUes())
        {
            FormatDta(builder, dta);
        }

        XMLHandler.CloseElement(builder, E_UE_TEST);

        return builder.toString();
    }

    /**
     * Writes one <ue> element with its attributes. It ends the element with " />" when the UE has
     * no tests, and otherwise nests the <act> and <sch> lists.
     */
    public static void FormatDta(StringBuilder builder,DtaInfo dta)
    {
        XMLHandler.StartElement(builder, E_UE);
        XMLHandler.FormatAttribute(builder, A_ID, dta.id);
        XMLHandler.FormatAttribute(builder, A_IMEI, dta.clientId);
        XMLHandler.FormatAttribute(builder, A_FBID, dta.fbId);
        XMLHandler.FormatAttribute(builder, A_UID, dta.uid);
        XMLHandler.FormatAttribute(builder, A_USER, dta.user);
        XMLHandler.FormatAttribute(builder, A_DTA_USER, dta.dtaUser);
        // mdn and imsi are written only when non-empty, and both must be non-null here. The parser
        // defaults them to "", so a UE without them round-trips as empty strings.
        if (dta.mdn.length() > 0)
        {
            XMLHandler.FormatAttribute(builder, A_MDN, dta.mdn);
        }
        if (dta.imsi.length() > 0)
        {
            XMLHandler.FormatAttribute(builder, A_IMSI, dta.imsi);
        }



        // Packs three fields into one value with two spaces before "v". For example, application
        // "app", appVersion "2.1" and appBuild "45" give "app  v2.1 (45)". The parser hands this
        // combined string to the DtaInfo constructor as a single value.
        XMLHandler.FormatAttribute(builder, A_APP, dta.application + "  v" + dta.appVersion + " (" + dta.appBuild + ")");
        // A non-empty info is written as the name. Otherwise a summary is built, e.g. operator
        // "Op", model "M1", osName "Android", osVersion "14", osBuild "B1" with NR supported gives
        // "Op / M1 / Android v14 (B1) - 5G NR". The parser stores name back into info, so after a
        // round trip info holds the summary.
        if (dta.info != null && dta.info.length() != 0)
        {
            XMLHandler.FormatAttribute(builder, A_NAME, XMLHandler.EncodeXMLString(dta.info));
        }
        else
        {
            String extra = dta.operator + " / " + dta.model + " / " + dta.osName + " v" + dta.osVersion;
            if (dta.osBuild != null && dta.osBuild.length() > 0)
                extra += " (" + dta.osBuild + ")";
            if (DataUtil.IsTrue(dta.nrSupported))
                extra += " - 5G NR";
            XMLHandler.FormatAttribute(builder, A_NAME, XMLHandler.EncodeXMLString(extra));
        }
        // Each test name is followed by a space and is not encoded: tests ["a","b"] give t="a b ",
        // and an empty list gives t="". Names containing spaces or quotes would not survive
        // parsing.
        builder.append(' ').append(A_TESTS).append("=\"");
        for (String str : dta.availableTests)
        {
            builder.append(str + " ");
        }
        builder.append("\" ");
        XMLHandler.FormatAttribute(builder, A_STATE, dta.state);
        XMLHandler.FormatAttribute(builder, A_MDM, dta.mdm);
        XMLHandler.FormatAttribute(builder, A_LAST_REFRESHED, dta.lastUpdate);

        // The element is self-closing only when both lists are empty. Otherwise <act> and <sch>
        // are both written, even if one of them has no entries.
        if (dta.runningTests.isEmpty() && dta.scheduledTests.isEmpty())
        {
            builder.append(" />\n");
        }
        else
        {
            builder.append(" >\n");

            XMLHandler.OpenElement(builder, E_ACTIVE);
            for (DtaTestInfo t : dta.runningTests)
                FormatDtaTest(builder, t);
            XMLHandler.CloseElement(builder, E_ACTIVE);

            XMLHandler.OpenElement(builder, E_SCHEDULED);
            for (DtaTestInfo t : dta.scheduledTests)
                FormatDtaTest(builder, t);
            XMLHandler.CloseElement(builder, E_SCHEDULED);

            XMLHandler.CloseElement(builder, E_UE);
        }
    }

    /**
     * Test entries reuse the <uetest> name. Here name carries the test type and uid carries the
     * numeric ueId, which parseDtaTestElement reads back in the same roles.
     */
    public static void FormatDtaTest(StringBuilder builder, DtaTestInfo t)
    {
        XMLHandler.StartElement(builder, E_UE_TEST);
        XMLHandler.FormatAttribute(builder, A_ID, t.id);
        XMLHandler.FormatAttribute(builder, A_USER, t.user);
        XMLHandler.FormatAttribute(builder, A_DTA_USER, t.dtaUser);
        XMLHandler.FormatAttribute(builder, A_NAME, t.type);
        XMLHandler.FormatAttribute(builder, A_UID, t.ueId);
        XMLHandler.FormatAttribute(builder, A_RID, t.runId);
        XMLHandler.FormatAttribute(builder, A_STATE, t.state);
        XMLHandler.FormatAttribute(builder, A_LAST_REFRESHED, t.lastUpdate);

        builder.append(" />\n");
    }


    /////////////////////////////////////////////////////////////////////////////
    //  parse methods
    /////////////////////////////////////////////////////////////////////////////
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Returns true when the whole tree parsed. On false, getErrorMessage explains why, and
     * ueTestInfo may already hold the values parsed before the failure.
     */
    public boolean parseElement(Node tsElement)
    {

        //  Validate the elements characteristics
        if(tsElement == null)
        {
            setErrorMessage("null TS Element node");
            return false;
        }


        //  Parse the <uetest> element
        if(tsElement.getNodeName().equals(E_UE_TEST))
        {
            return parseUeListElement(tsElement);
        }
        else
        {
            setErrorMessage("Do not recognize element: " + tsElement.getNodeName());
            return false;
        }
    }

    /**
     * Attributes are matched by name in any order, and unknown names are ignored. The first
     * non-numeric numeric attribute stops parsing with false, keeping whatever was already stored.
     */
    private boolean parseUeListElement(Node n)
    {
        NamedNodeMap attributes = n.getAttributes();
        Node aNode;
        String name;
        String value;

        int len = attributes.getLength();
        for(int i = 0; i < len; i++)
        {
            aNode = attributes.item(i);
            name = aNode.getNodeName();
            value = aNode.getNodeValue();

            if(name.equals(A_NAME))
            {
                ueTestInfo.setGroupId(value);
            }
            else if (name.equals(A_SAVE_LEVEL))
            {
                try
                {
                    ueTestInfo.setSaveLevel(Integer.parseInt(value));
                } catch (NumberFormatException e)
                {
                    setErrorMessage("Attribute " + name + " has non-numeric value " + value);
                    return false;
                }
            }
            else if (name.equals(A_LAST_REFRESHED))
            {
                try
                {
                    ueTestInfo.setLastRefreshed(Long.parseLong(value));
                } catch (NumberFormatException e)
                {
                    setErrorMessage("Attribute " + name + " has non-numeric value " + value);
                    return false;
                }
            }
            else if (name.equals(A_IP))
            {
                ueTestInfo.setIp(value);
            }
            else if (name.equals(A_PORT))
            {
                try
                {
                    ueTestInfo.setPort(Integer.parseInt(value));
                } catch (NumberFormatException ex)
                {
                    setErrorMessage("Attribute " + name + " has non-numeric value " + value);
                    return false;
                }
            }
            else if(name.equals(A_MAX_PARALLEL_TESTS))
            {
                try
                {
                    ueTestInfo.setMaxParallelTests(Integer.parseInt(value));
                }
                catch(NumberFormatException e)
                {
                    setErrorMessage("Attribute " + name + " has non-numeric value " + value);
                    return false;
                }
            }
            else if (name.equals(A_ON))
            {
                // Only the exact value "t" switches on. Any other value switches off, and an
                // absent attribute keeps the current value.
                on = "t".equals(value);
            }
            else if (name.equals(A_ACTION))
            {
                try
                {
                    action = Integer.parseInt(value);
                } catch (NumberFormatException e)
                {
                    setErrorMessage("Attribute " + name + " has non-numeric value " + value);
                    return false;
                }
            }
        }

        //  Verify if all mandatory information is present.
        if (ueTestInfo.getGroupId() == null || ueTestInfo.getFirebaseAddress() == null)
        {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }

        //  Retrieve all the <ue> child elements
        List[] elements = XMLHandler.FindNamedChildren(n, new String[]{E_UE});
        //Always will be at index = 0
        if (elements[0] != null)
        {
            Node aEle;
            for (Iterator e = elements[0].iterator(); e.hasNext();)
            {
                aEle = (Node) e.next();
                DtaInfo ele = parseDtaInfoElement(aEle);
                // One malformed <ue> fails the whole parse, but UEs added before it remain in
                // ueTestInfo.
                if (ele == null)
                    return false;

                ueTestInfo.addUe(ele);
            }
        }

        return true;
    }

    private DtaInfo parseDtaInfoElement(Node n)
    {
        // Attributes that default to null are mandatory. Those defaulting to "" or "NO" are
        // optional, and state may stay null.
        String imei = null, fbUid = null, appInfo = null, state = null;
        String lastUpdate = "", mdn = "", imsi = "";
        String mdm = "NO";
        String uid = null, user = null, dtaUser = null;
        String name = "";
        String tsAvailable = null;

        //Let's read attributes from the node N first
        NamedNodeMap attributes = n.getAttributes();
        Node aNode;
        String aName;
        String aValue;

        // -1 marks a missing id, so an explicit id="-1" is also reported as missing.
        int tsIdValue = -1;

        int len = attributes.getLength();
        for (int i = 0; i < len; i++)
        {
            aNode = attributes.item(i);
            aName = aNode.getNodeName();
            aValue = aNode.getNodeValue();

            if (aName.equals(A_IMEI))
            {
                imei = aValue;
            }
            else if (aName.equals(A_FBID))
            {
                fbUid = aValue;
            }
            else if (aName.equals(A_UID))
            {
                uid = aValue;
            }
            else if (aName.equals(A_ID))
            {
                try
                {
                    tsIdValue = Integer.parseInt(aValue);
                } catch (NumberFormatException e)
                {
                    setErrorMessage("Attribute " + aName + " has non-numeric value " + aValue);
                    return null;
                }
            }
            else if (aName.equals(A_USER))
            {
                user = aValue;
            }
            else if (aName.equals(A_DTA_USER))
            {
                dtaUser = aValue;
            }

            else if (aName.equals(A_LAST_REFRESHED))
            {
                lastUpdate = aValue;
            }
            else if (aName.equals(A_STATE))
            {
                state = aValue;
            }
            else if (aName.equals(A_APP))
            {
                appInfo = aValue;
            }
            else if (aName.equals(A_NAME))
            {
                name = aValue;
            }
            else if (aName.equals(A_TESTS))
            {
                tsAvailable = aValue;
            }
            else if (aName.equals(A_MDN))
            {
                mdn = aValue;
            }
            else if (aName.equals(A_IMSI))
            {
                imsi = aValue;
            }
            else if (aName.equals(A_MDM))
            {
                mdm = aValue;
            }
        }

        //Verify if all mandatory information is present. Just few information
        if (tsIdValue == -1 || imei == null || fbUid == null || uid == null ||
                appInfo == null || tsAvailable == null || user == null || dtaUser == null)
        {
            setErrorMessage("One or more mandatory fields are missing");
            return null;
        }

        List<String> tests = new ArrayList<>();

        // split on a single space drops trailing empty strings: "a b " gives [a, b], but "" gives
        // one empty name and doubled spaces give empty names between. Arrays.asList returns a
        // fixed-size list, so tests cannot later be added to or removed from it.
        String[] str  = tsAvailable.split(" ");
        if(str != null && str.length > 0)
        {
            tests = Arrays.asList(str);
        }

        DtaInfo uic = new DtaInfo(tsIdValue, imei,fbUid,uid,user,dtaUser, appInfo, tests, state, lastUpdate);
        uic.info = name;
        uic.mdn = mdn;
        uic.imsi = imsi;
        uic.mdm = mdm;

        //Read children for possible subelements
        List[] elements = XMLHandler.FindNamedChildren(n, new String[]{E_ACTIVE, E_SCHEDULED});
        //Running tests are at index 0, scheduled tests at index 1
        if (elements[0] != null)
        {
            Node aEle;
            for (Iterator e = elements[0].iterator(); e.hasNext();)
            {
                aEle = (Node) e.next();
                List[] uiEls = XMLHandler.FindNamedChildren(aEle, new String[]{E_UE_TEST});
                if (uiEls[0] != null)
                {
                    Node bEle;
                    for (Iterator f = uiEls[0].iterator(); f.hasNext();)
                    {
                        bEle = (Node) f.next();
                        DtaTestInfo ele = parseDtaTestElement(bEle);
                        // A bad test entry is skipped rather than failing the UE. Its message is
                        // still left in errorMessage even when the overall parse returns true.
                        if (ele == null)
                            continue;

                        uic.runningTests.add(ele);
                    }
                }
            }
        }

        if (elements[1] != null)
        {
            Node aEle;
            for (Iterator e = elements[1].iterator(); e.hasNext();)
            {
                aEle = (Node) e.next();
                List[] uiEls = XMLHandler.FindNamedChildren(aEle, new String[]{E_UE_TEST});
                if (uiEls[0] != null)
                {
                    Node bEle;
                    for (Iterator f = uiEls[0].iterator(); f.hasNext();)
                    {
                        bEle = (Node) f.next();
                        DtaTestInfo ele = parseDtaTestElement(bEle);
                        if (ele == null)
                            continue;

                        uic.scheduledTests.add(ele);
                    }
                }
            }
        }

        return uic;
    }

    /**
     * Builds one DtaTestInfo from a test entry, returning null with an error message when it is
     * invalid. uid must be numeric, and -1 again stands for missing.
     */
    private DtaTestInfo parseDtaTestElement(Node n)
    {
        String id = null, state = null, type = null, runId = null;
        String user = null, dtaUser = null;
        int imiId = -1;
        String lastUpdate = "";

        //Let's read attributes from the node N first
        NamedNodeMap attributes = n.getAttributes();
        Node aNode;
        String aName;
        String aValue;

        int len = attributes.getLength();
        for (int i = 0; i < len; i++)
        {
            aNode = attributes.item(i);
            aName = aNode.getNodeName();
            aValue = aNode.getNodeValue();

            if (aName.equals(A_UID))
            {
                try
                {
                    imiId = Integer.parseInt(aValue);
                } catch (NumberFormatException e)
                {
                    setErrorMessage("Attribute " + aName + " has non-numeric value " + aValue);
                    return null;
                }
            }
            else if (aName.equals(A_ID))
            {
                id = aValue;
            }
            else if (aName.equals(A_RID))
            {
                runId = aValue;
            }
            else if (aName.equals(A_USER))
            {
                user = aValue;
            }
            else if (aName.equals(A_DTA_USER))
            {
                dtaUser = aValue;
            }
            else if (aName.equals(A_LAST_REFRESHED))
            {
                lastUpdate = aValue;
            }
            else if (aName.equals(A_STATE))
            {
                state = aValue;
            }
            else if (aName.equals(A_NAME))
            {
                type = aValue;
            }
        }

        // runId and lastUpdate are optional, and lastUpdate defaults to "".
        if (id == null ||  imiId == -1 || type == null || state == null || user == null || dtaUser == null)
        {
            setErrorMessage("One or more mandatory fields are missing");
            return null;
        }

        DtaTestInfo uic = new DtaTestInfo(id, imiId, type, user, dtaUser, state, lastUpdate);
        uic.runId = runId;

        return uic;
    }


    /////////////////////////////////////////////////////////////////////////////
    //  set methods
    /////////////////////////////////////////////////////////////////////////////
    public void setErrorMessage(String err)
    {
        errorMessage = err;
    }
}
