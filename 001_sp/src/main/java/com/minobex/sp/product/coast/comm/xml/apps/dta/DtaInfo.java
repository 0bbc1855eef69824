/*
 * Holds the state of one DTA client: identifiers, phone and app details, available tests,
 * scheduled and running tests, and recent results. It exposes that state three ways: to a table
 * through the FieldProvider column constants, to Tcl scripts through getAttribute, and as
 * JSON-style text through toJson. equals compares the identity and status fields, and deepEquals
 * also compares the test and result lists. The column constants take their values in declaration
 * order from the CurrentIndex counter, so that order must match VIEWED_FIELDS.
 */
package com.minobex.sp.product.coast.comm.xml.apps.dta;

import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

// All data coming from the DTA
public class DtaInfo extends TclAccessBase implements TableUtil.FieldProvider
{
    /**
     * Upper bound that addResults enforces on recentResults.
     */
    public static final int MAX_RECENT_RESULTS = 10;
    public static final String READY = "READY";
    public static final String RUNNING = "RUNNING"; // DTA is busy running a test
    public static final String IDLE = "IDLE"; // DTA is not running anything
    public static final String OFFLINE = "OFFLINE"; // DTA is offline

    // Fields used in JTable
    public static final String VIEWED_FIELDS[] = new String[]{"ID", "IMEI", "IMSI", "Phone Info", "Username", "DTA User", "State",  "MDM", "Last Update", "Application", "Available Tests", "Running Tests", "Firebase ID"};
    /**
     * Counter used only during class initialization to number the column constants below; after
     * initialization it equals 13, the length of VIEWED_FIELDS.
     */
    public static int CurrentIndex = 0;

    /**
     * Each constant takes the counter's current value and then increments it, giving ID_IDX 0
     * through FB_ID_IDX 12. These match positions in VIEWED_FIELDS, so inserting a constant shifts
     * every later index, and VIEWED_FIELDS must shift the same way.
     */
    public static final int ID_IDX = CurrentIndex++; // required fields will use these values for index
    public static final int IMEI_IDX = CurrentIndex++;
    public static final int IMSI_IDX = CurrentIndex++;
    public static final int INFO_IDX = CurrentIndex++;

    public static final int USER_IDX = CurrentIndex++;
    public static final int DTA_USER_IDX = CurrentIndex++;
    public static final int STATE_IDX = CurrentIndex++;
    public static final int MDM_IDX = CurrentIndex++;
    public static final int UPDATE_IDX = CurrentIndex++;
    public static final int APP_IDX = CurrentIndex++;
    public static final int TESTS_IDX = CurrentIndex++;
    public static final int RUNNING_IDX = CurrentIndex++;
    public static final int FB_ID_IDX = CurrentIndex++;// index in table
    public static final int MAX_SUMMARY_VIEW_IDX = 8;

    public int id;        // DTA instance
    public String clientId = "";
    public String fbId = "";     // Firebase ID
    public String uid = "";
    public String info = ""; // Phone info
    public String user = "";
    public String dtaUser = ""; // MTS user name
    public String operator = "";
    public String osName = "";
    public String osVersion = "";
    public String osBuild = "";
    public String model = "";
    public String appVersion = "";
    public String appBuild = "";
    public String nrSupported = "";
    public String mdn = "";
    public String imsi = "";
    /**
     * supportsMdm returns true only when this is exactly "YES".
     */
    public String mdm = "NO";

    public List<String> availableTests = new ArrayList<String>();

    public String application = "";
    public String state = OFFLINE;
    public String lastUpdate = "";
    public long lastUpdateTime;

    public List<DtaTestInfo> scheduledTests = new ArrayList<DtaTestInfo>();
    public List<DtaTestInfo> runningTests = new ArrayList<DtaTestInfo>();
    public List<String> recentResults = new ArrayList<String>();

    /**
     * Uses the field defaults and the superclass's no-argument constructor, while the other
     * constructors pass "UeMtsInfo".
     */
    public DtaInfo()
    {}

    public DtaInfo(DtaInfo old)
    {
        super("UeMtsInfo");
        id = old.id;
        clientId = old.clientId;
        info = old.info;
        application = old.application;
        // The list reference is shared, so changes made through either object show in both; the
        // three lists below are rebuilt instead.
        availableTests = old.availableTests;
        fbId = old.fbId;
        uid = old.uid;
        user = old.user;
        dtaUser = old.dtaUser;
        lastUpdate = old.lastUpdate;
        lastUpdateTime = old.lastUpdateTime;
        model = old.model;
        osName = old.osName;
        osVersion = old.osVersion;
        osBuild = old.osBuild;
        appVersion = old.appVersion;
        appBuild = old.appBuild;
        operator = old.operator;
        nrSupported = old.nrSupported;
        mdn = old.mdn;
        imsi = old.imsi;
        mdm = old.mdm;
        state = old.state;

        scheduledTests.clear();
        for(DtaTestInfo d : old.scheduledTests)
        {
            // New DtaTestInfo instances are built from each source entry, so the copy's scheduled
            // and running lists hold separate objects. Result strings are immutable and are added
            // as they are.
            scheduledTests.add(new DtaTestInfo(d));
        }
        runningTests.clear();
        for(DtaTestInfo d : old.runningTests)
        {
            runningTests.add(new DtaTestInfo(d));
        }
        recentResults.clear();
        for(String s : old.recentResults)
        {
            recentResults.add(s);
        }
    }

    public DtaInfo(int id, String clientId, String fbInstanceId, String uid, String user, String dtaUser, String application, List<String> availableTests, String state, String lastUpdate)
    {
        super("UeMtsInfo");

        this.id = id;
        this.clientId = clientId;
        this.fbId = fbInstanceId;
        this.uid = uid;
        this.user = user;
        this.dtaUser = dtaUser;
        this.application = application;
        // Stored by reference, not copied.
        this.availableTests = availableTests;
        this.state = state;
        this.lastUpdate = lastUpdate;
    }

    // Splits clientId on '-'; a single part gets "0000" as its first element
    public String[] getIdImei()
    {
	    String[] id = new String[2];
	    
	    // "1234-5678" gives ["1234","5678"], "5678" gives ["0000","5678"], and "a-b-c" keeps only
	    // "a" and "b". A clientId made only of dashes splits to an empty array, which leaves both
	    // entries null.
	    String[] key = clientId.split("-");
	    if (key.length > 1)
	    {
	        id[0] = key[0];
	        id[1] = key[1];
	    }
	    else if (key.length == 1)
	    {
		    id[0] = "0000";
		    id[1] = key[0];
	    }
	    return id;
    }

    public boolean supportsMdm()
    {
        if ("YES".equals(mdm))
        {
            return true;
        }
        return false;
    }

    /**
     * Appends the new result and drops the oldest from the front. With 10 stored, adding an
     * eleventh removes the entry at index 0.
     */
    public void addResults(String results)
    {
        recentResults.add(results);
        while (recentResults.size() > MAX_RECENT_RESULTS)
        {
            recentResults.remove(0);
        }
    }

    @Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil tutil = new TclUtil();
        tutil.add("FbId", fbId);
        tutil.add("Id", id);
        tutil.add("ClientId", clientId);
        return tutil.getList();
    }


    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
    {
        // Lookup is case-insensitive. The name imei returns clientId under the key ClientId, and
        // id uses the key "ID", while getAllAttributes uses "Id".
        String attrName = ref.name.toLowerCase();
        if (attrName.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        if (attrName.equals("imei"))
        {
            return TclUtil.CreatePair("ClientId", clientId);
        }
        if (attrName.equals("fbid"))
        {
            return TclUtil.CreatePair("FbId", fbId);
        }
        if (attrName.equals("id"))
        {
            return TclUtil.CreatePair("ID", id);
        }
        throw TclUtil.UnknownAttribute(tclName, attrName);
    }


    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException
    {
        // No attribute is writable, so every name ends in an exception.
        String attrName = ref.name.toLowerCase();
        if (attrName.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        throw TclUtil.UnknownWritableAttribute(tclName, attrName);
    }

    public String toJson()
    {
        // Built by concatenation: clientId goes under the key imei, fbId under iccid, and id is
        // written as a quoted string.
        return "{ \"imei\": \""+clientId+"\", \"iccid\": \""+fbId+"\", \"id\": \""+id+"\", \"user\": \""+user+"\", \"mts_user\": \""+dtaUser+"\", \"app\": \""+application+"\" }";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return " \"imei\": "+clientId+", \"iccid\": \""+fbId+"\", \"id\": \""+id+"\", \"user\": \""+user+"\", \"mts_user\": \""+dtaUser+"\", \"app\": "+application +
                " \"scheduled\": \""+scheduledTests.size()+
                " \"active\": \""+runningTests.size();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares id, clientId, fbId, user, dtaUser, application, state, availableTests and
        // lastUpdate. lastUpdateTime, info, the OS and app details and the test lists are left
        // out, and a null in any compared field of this object throws.
        if (obj instanceof DtaInfo)
        {// check for self-comparison
            if (obj == this) return true;
            DtaInfo other = (DtaInfo)obj;
            if (other.id == id && other.clientId.equals(clientId) && other.fbId.equals(fbId)&& other.user.equals(user) && other.dtaUser.equals(dtaUser)
                    && other.application.equals(application) && other.state.equals(state) && other.availableTests.equals(availableTests)
                    && other.lastUpdate.equals(lastUpdate) && other.dtaUser.equals(dtaUser))
            {
                return true;
            }
            return false; // Don't include time in equals, so easily compare static data
        }
        return false;
    }

    public boolean deepEquals(DtaInfo obj)
    {
        // Adds the scheduled, running and recent-result lists, compared element by element with
        // each element's equals. A null argument makes equals return false before the lists are
        // read.
        if(this.equals(obj) && scheduledTests.equals(obj.scheduledTests) && runningTests.equals(obj.runningTests) && recentResults.equals(obj.recentResults))
            return true;
        return false;
    }


    public String [] getFields()
    {
        return VIEWED_FIELDS;
    }

    public String getFieldName(int index)
    {
        // An out-of-range index returns null through the caught exception.
        try { return VIEWED_FIELDS[index]; } catch (Exception e) { return null;}
    }

    public int getFieldIndex(String name)
    {
        for (int i = 0; i < VIEWED_FIELDS.length; i++)
        {
            // The match is exact and case-sensitive; -1 means the name is not a column.
            if (VIEWED_FIELDS[i].equals(name)) return i;
        }
        return -1;
    }

    public Object getValue(int col)
    {
        // The IMEI column shows the second part of getIdImei, and the available and running test
        // columns return the lists themselves; an unmatched column gives null.
        if(col == ID_IDX) return id;
        if(col == IMEI_IDX) return getIdImei()[1];
        if(col == FB_ID_IDX) return fbId;
        if(col == USER_IDX) return user;
        if(col == DTA_USER_IDX) return dtaUser;
        if(col == STATE_IDX) return state;
        if(col == APP_IDX) return application;
        if(col == TESTS_IDX) return availableTests;
        if(col == UPDATE_IDX) return lastUpdate;
        if(col == RUNNING_IDX) return runningTests;
        if(col == INFO_IDX) return info;
        if(col == IMSI_IDX) return imsi;
        if(col == MDM_IDX) return mdm;
        return null;
    }

    public void setValue(int col, Object value)
    {
    }
}
