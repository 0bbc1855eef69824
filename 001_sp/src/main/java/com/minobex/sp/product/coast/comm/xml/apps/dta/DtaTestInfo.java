/*
 * Describes one test run on a DTA UE: identifiers, type, user names, state text, times, its
 * DtaTcInfo and its tags. It feeds table columns through TableUtil.FieldProvider, where
 * VIEWED_FIELDS, the *_IDX constants and the getValue switch must stay aligned. It also offers a
 * read-only Tcl view of the type through TclAccessBase. toJson and toString build JSON text from
 * the same string fields.
 */
package com.minobex.sp.product.coast.comm.xml.apps.dta;

import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.xml.system.VwTagsInfo;

import tcl.lang.TclException;
import tcl.lang.TclObject;

import java.util.Objects;

/**
 * Represents tests on an SP table.
 */
public class DtaTestInfo extends TclAccessBase implements TableUtil.FieldProvider
{
    /**
     * Column order here must match the *_IDX constants below, since getValue maps each index to a
     * field.
     */
    public static final String[] VIEWED_FIELDS = {"RID", "Type", "Username", "DTA User", "State", "Last Update"};
    public static final int RID_IDX   = 0;
    public static final int TYPE_IDX  = 1;
    public static final int USER_IDX  = 2;
    public static final int DTA_USER_IDX = 3;
    public static final int STATE_IDX = 4;
    public static final int UPDATE_IDX = 5;

    public static final String SENT     = "Sent-to-DTA";
    public static final String QUEUED     = "Queued";
    public static final String RUNNING    = "Running";
    public static final String STOPPING   = "Stopping";
    public static final String STOPPED    = "Stopped";
    public static final String COMPLETE   = "Complete";

    /**
     * _Current must be declared before the state codes, because static initializers run in textual
     * order; the codes come out as SENT 0 through COMPLETE 5, so reordering the lines changes
     * their values.
     */
    private static int _Current = 0;

    public static final int SENT_STATE     = _Current++;
    public static final int QUEUED_STATE     = _Current++;
    public static final int RUNNING_STATE    = _Current++;
    public static final int STOPPING_STATE   = _Current++;
    public static final int STOPPED_STATE    = _Current++;
    public static final int COMPLETE_STATE   = _Current++;

    public String  id;                          // ID
    public String  runId         = "";            // Run-ID
    public int     ueId          = 0;            // UE_ID
    public String  type          = "";          // Type of test
    public String  user          = "";          // User running this test
    public String  dtaUser       = "";       // DTA username for this test
    public String  locations;
    public String  state         = "";          // Current state
    public int     stateValue    = 0;
    public String  lastUpdate    = "";      // Time of last update
    public String  startTime;                   // Time of test start
    public String  endTime;                     // Time of test finish
    public String  filePrefix;
    public DtaTcInfo     tc;
    public boolean foundInStatus;               // Was this test found in the received status?
    public int     missedStatusCounter;
    public String  defaultIntentOfTest;         // Default Intent Of Test for Test
    public VwTagsInfo vwTags = new VwTagsInfo(); // Vw tags for this Test


    public DtaTestInfo()
    {
    }

    /**
     * stateValue, filePrefix, tc, foundInStatus and missedStatusCounter are not carried over and
     * keep their initial values.
     */
    public DtaTestInfo(DtaTestInfo other) {
        super("DtaTestInfo");
        id                      = other.id;
        runId                   = other.runId;
        ueId                    = other.ueId;
        type                    = other.type;
        user                    = other.user;
        dtaUser                 = other.dtaUser;
        locations               = other.locations;
        lastUpdate              = other.lastUpdate;
        state                   = other.state;
        startTime               = other.startTime;
        endTime                 = other.endTime;
        defaultIntentOfTest     = other.defaultIntentOfTest;
        // Tags go into this object's own VwTagsInfo, so the two tests do not share one tags
        // object.
        this.vwTags.copyFrom(other.vwTags);
    }

    /**
     * ueId is set from its argument.
     */
    public DtaTestInfo(String id, int ueId, String type, String user, String dtaUser, String state, String lastUpdate)
    {
        super("UeMtsTestInfo");
        this.id         = id;
        this.ueId       = ueId;
        this.type       = type;
        this.user       = user;
        this.dtaUser   = dtaUser;
        this.state      = state;
        this.lastUpdate = lastUpdate;
    }

    @Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil tu = new TclUtil();
        tu.add("Imei", type);
        return tu.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef attr) throws TclException
    {
        String name = attr.name.toLowerCase();

        if (name.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else if (name.equals("type"))
        {
            return TclUtil.CreatePair("Type", type);
        }
        else
        {
            throw TclUtil.UnknownAttribute(tclName, name);
        }
    }

    @Override
    public void setAttribute(TclJavaObjectRef attr, TclObject value) throws TclException
    {
        String name = attr.name.toLowerCase();

        if (name.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else
        {
            throw TclUtil.UnknownWritableAttribute(tclName, name);
        }
    }

    public String toJson() {
        // id is written without quotes and the other fields with quotes: id "42", type "ping",
        // user "a", dtaUser "b" give { "id": 42, "type": "ping", "user": "a", "dta_user": "b" }.
        return "{ \"id\": " + id +  ", \"type\": \"" + type + "\", \"user\": \"" + user + "\", " +
                "\"dta_user\": \"" + dtaUser + "\" }";
    }


    @Override
    public String toString()
    {
        // Produces name/value pairs without surrounding braces and, unlike toJson, includes the
        // run id and quotes id.
        return  " \"id\": \"" + id + "\", \"rid\": \"" + runId + "\", \"type\": \"" + type + "\", \"user\": \"" + user + "\", " +
                "\"dta_user\": \"" + dtaUser + "\" ";

    }

    @Override
    public boolean equals(Object other)
    {
        if( this == other)
            return true;

        if( other instanceof DtaTestInfo)
        {
            DtaTestInfo o = (DtaTestInfo)other;
            // id and defaultIntentOfTest may be null; a null among the other fields throws
            // NullPointerException. runId and tc do not take part in equality, and hashCode is not
            // overridden.
            return  Objects.equals(o.id, id) && o.type.equals(type) && o.user.equals(user) &&
                    o.dtaUser.equals(dtaUser) && o.state.equals(state) && o.lastUpdate.equals(lastUpdate) &&
                    ueId == o.ueId && Objects.equals(o.defaultIntentOfTest, defaultIntentOfTest)
                    && o.vwTags.equals(vwTags);
        }
        else
        {
            return false;
        }
    }



    // Methods for TableUtil FieldProvider
    //
    @Override
    public String[] getFields() {
        return VIEWED_FIELDS;
    }
    @Override
    public String getFieldName(int index) {
        // An index outside 0 to 5, such as -1 or 6, raises ArrayIndexOutOfBoundsException, which
        // is caught and turned into null.
        try {
            return VIEWED_FIELDS[index];
        } catch (Exception e) {
            return null;
        }
    }
    @Override
    public int getFieldIndex(String name) {
        // Matching is exact and case-sensitive: "RID" gives 0, "rid" gives -1.
        for (int i = 0; i < VIEWED_FIELDS.length; ++i) {
            if (VIEWED_FIELDS[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
    @Override
    public Object getValue(int index) {
        // Column 0, shown as "RID", returns runId; any index without a column returns null.
        switch (index) {
            case RID_IDX:   return runId;
            case TYPE_IDX:  return type;
            case USER_IDX:  return user;
            case DTA_USER_IDX: return dtaUser;
            case STATE_IDX: return state;
            case UPDATE_IDX: return lastUpdate;
            default : return null;
        }
    }
    @Override
    public void setValue(int index, Object value) {
    }
}
