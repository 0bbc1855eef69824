/*
 * Describes one SIM slot: its position, ICCID, IMSI, MCC, MNC, a rid number and a SUPI flag, all
 * held in public fields that other classes read directly. Constructors either take every value or
 * split MCC and MNC out of the IMSI by a length code. getAttribute and setAttribute expose the
 * fields to Tcl by lower-cased name, and toJson renders them as one JSON object string.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class SimSlotInfo extends TclAccessBase
{
    public String pos = "";
    public String iccid = "";
    public String imsi = "";
    public String mcc = "";
    public String mnc = "";
    public boolean hasSupi = false;
    /**
     * Defaults to 0 whenever a constructor is not given a value for it.
     */
    public int rid;

    /**
     * Copies all seven fields; a null argument fails with a NullPointerException on the first
     * field read.
     */
    public SimSlotInfo(SimSlotInfo ssi)
    {
        super("SimSlotInfo");
        pos = ssi.pos;
        iccid = ssi.iccid;
        imsi = ssi.imsi;
        mnc = ssi.mnc;
        mcc = ssi.mcc;
        rid = ssi.rid;
        hasSupi = ssi.hasSupi;
    }

    public SimSlotInfo(String p, String i, String im, String mcc, String mnc, boolean has_supi)
    {
        this(p, i, im, mcc, mnc, 0, has_supi);
    }

    /**
     * Takes every field directly; the shorter six-argument form passes 0 as the rid.
     */
    public SimSlotInfo(String p, String i, String im, String mcc, String mnc, int r, boolean has_supi)
    {
        super("SimSlotInfo");
        pos = p;
        iccid = i;
        imsi = im;
        this.mcc = mcc;
        this.mnc = mnc;
        rid = r;
        hasSupi = has_supi;
    }

    /**
     * The MCC is always the first three IMSI digits and the MNC follows it; with imsi
     * "310260123456789", "02" gives mcc "310" and mnc "26", and any other code gives mnc "260".
     */
    public SimSlotInfo(String p, String i, String im, String mccmncLen, boolean has_supi)
    {
        super("SimSlotInfo");
        pos = p;
        iccid = i;
        imsi = im;
        int mnc_len = "02".equals(mccmncLen) ? 5 : 6; // a two-digit MNC ends at index 5, otherwise at 6
        // The IMSI must have at least 5 characters for the "02" case and 6 otherwise, or substring
        // throws StringIndexOutOfBoundsException; a null IMSI throws NullPointerException.
        this.mnc = imsi.substring(3, mnc_len);
        mcc = imsi.substring(0, 3);
        rid = 0;
        hasSupi = has_supi;
    }

    public SimSlotInfo(String p, String i, String im, String mccmncLen)
    {
        this(p, i, im, mccmncLen, false);
    }


    // TCL API get/set

    public TclObject getAllAttributes() throws TclException
    {
        // Attributes are added in alphabetical order of their Tcl names.
        TclUtil tu = new TclUtil();

        tu.add("HasSupi", hasSupi);
        tu.add("Iccid", iccid);
        tu.add("Imsi", imsi);
        tu.add("Mcc", mcc);
        tu.add("Mnc", mnc);
        tu.add("Pos", pos);
        tu.add("Rid", rid);
        return tu.getList();
    }

    public TclObject getAttribute(final TclJavaObjectRef jor) throws TclException
    {
        // Lower-casing makes the match case-insensitive, so "HasSupi" reaches the hassupi branch.
        String name = jor.name.toLowerCase();
        if (name.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else if (name.equals("pos"))
        {
            return TclUtil.CreatePair("Pos", pos);
        }
        else if (name.equals("iccid"))
        {
            return TclUtil.CreatePair("Iccid", iccid);
        }
        else if (name.equals("imsi"))
        {
            return TclUtil.CreatePair("Imsi", imsi);
        }
        else if (name.equals("mnc"))
        {
            return TclUtil.CreatePair("Mnc", mnc);
        }
        else if (name.equals("mcc"))
        {
            return TclUtil.CreatePair("Mcc", mcc);
        }
        else if (name.equals("rid"))
        {
            return TclUtil.CreatePair("Rid", rid);
        }
        else if (name.equals("hassupi"))
        {
            return TclUtil.CreatePair("HasSupi", hasSupi);
        }
        else
        {
            throw TclUtil.UnknownAttribute(tclName, name);
        }
    }

    public void setAttribute(TclJavaObjectRef jor, TclObject val) throws TclException
    {
        // Any name starting with "children" is refused because a slot has no child objects; rid
        // and hasSupi go through TclUtil parsing, while the text fields are stored as given.
        String name = jor.name.toLowerCase();
        if (name.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else if (name.equals("pos"))
        {
            this.pos = val.toString();
        }
        else if (name.equals("iccid"))
        {
            this.iccid = val.toString();
        }
        else if (name.equals("imsi"))
        {
            this.imsi = val.toString();
        }
        else if (name.equals("mnc"))
        {
            this.mnc = val.toString();
        }
        else if (name.equals("mcc"))
        {
            this.mcc = val.toString();
        }
        else if (name.equals("rid"))
        {
            this.rid = TclUtil.ParseInt(val);
        }
        else if (name.equals("hassupi"))
        {
            this.hasSupi = TclUtil.ParseBoolean(val);
        }
        else
        {
            throw TclUtil.UnknownWritableAttribute(tclName, name);
        }
    }

    public String toJson()
    {
        // pos, hasSupi and rid are written without quotes and the other four fields inside quotes;
        // pos "1" with rid 7 yields text starting "{ \"pos\": 1" and ending "\"rid\": 7 }".
        return "{ \"pos\": " + pos +
                ", \"hasSupi\": " + hasSupi +
                ", \"iccid\": \"" + iccid + "\"" +
                ", \"imsi\": \"" + imsi + "\"" +
                ", \"mcc\": \"" + mcc + "\"" +
                ", \"mnc\": \"" + mnc + "\"" +
                ", \"rid\": " + rid + " }";

    }
}
