/*
 * Describes one slot of a SIM array: position, ICCID, IMSI, MCC, MNC, an rid number and a hasSupi
 * flag. These are public fields that SimInfo reads directly for lookups and maps. As a leaf in the
 * Tcl configuration tree it exposes the same fields through getAllAttributes, getAttribute and
 * setAttribute, and it rejects any children request. toJson renders the slot as a single flat JSON
 * object string.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class SimSlotInfo extends TclConfigNode {

    public String pos = "";
    public String iccid = "";
    public String imsi = "";
    public String mcc = "";
    public String mnc = "";
    public boolean hasSupi = false;
    public int rid = 0;     

    /**
     * Field-by-field copy. Every field is a String or a primitive, so nothing mutable is shared
     * with the source.
     */
    public SimSlotInfo(final SimSlotInfo simSlotInfo) {
        super("SimSlotInfo");
        pos = simSlotInfo.pos;
        iccid = simSlotInfo.iccid;
        imsi = simSlotInfo.imsi;
        mnc = simSlotInfo.mnc;
        mcc = simSlotInfo.mcc;
        rid = simSlotInfo.rid;
        hasSupi = simSlotInfo.hasSupi;
    }

    public SimSlotInfo(String position, String ICCID, String IMSI, String MCC, String MNC, boolean configureSupi) {
        // rid defaults to 0 when the caller does not give one.
        this(position, ICCID, IMSI, MCC, MNC, 0, configureSupi);

    }

    public SimSlotInfo(String position, String ICCID, String IMSI, String MCC, String MNC, int rid, boolean hasSupi) {
        super("SimSlotInfo");
        pos = position;
        iccid = ICCID;
        imsi = IMSI;
        mcc = MCC;
        mnc = MNC;
        this.rid = rid;
        this.hasSupi = hasSupi;
    }

    public SimSlotInfo(String position, String ICCID, String IMSI, String mnc_length, boolean configureSupi) {
        super("SimSlotInfo");
        pos = position;
        iccid = ICCID;
        imsi = IMSI;
        // mcc is always the first three IMSI characters, and mnc follows it. An mnc_length of "02"
        // gives len 5 and a two-digit MNC; any other value, including null, gives len 6 and three
        // digits. For example, IMSI 310260123456789 yields mcc 310 and mnc 26 or 260. The IMSI
        // must have at least len characters, or substring throws.
        Integer len = 3 + ("02".equals(mnc_length) ? 2 : 3);
        mnc = imsi.substring(3,len);
        mcc = imsi.substring(0,3);      
        rid = 0;
        hasSupi = configureSupi;
    }


    public SimSlotInfo(String position, String ICCId, String IMSI, String mnc_length) {
        // Without a flag, hasSupi starts as false.
        this(position, ICCId, IMSI, mnc_length, false);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof SimSlotInfo) {
            final SimSlotInfo simSlotInfo = (SimSlotInfo)obj;
            // rid is not compared, so two slots that differ only in rid count as equal.
            if (simSlotInfo.pos.equals(pos) &&
                    simSlotInfo.iccid.equals(iccid) &&
                    simSlotInfo.imsi.equals(imsi) &&
                    simSlotInfo.mnc.equals(mnc) &&
                    simSlotInfo.mcc.equals(mcc) &&
                    simSlotInfo.hasSupi == hasSupi) {
                return true;
            }
        }
        return false;
    }

    /**
     * get all attributes
     * @return List of all attributes
     * @throws TclException Tcl Exception
     */
    @Override
    public TclObject getAllAttributes() throws TclException {
        TclUtil list = new TclUtil();
        list.add("HasSupi", hasSupi);
        list.add("Iccid", iccid);
        list.add("Imsi", imsi);
        list.add("Mcc", mcc);
        list.add("Mnc", mnc);
        list.add("Pos", pos);
        list.add("Rid", rid);
        return list.getList();
    }

    /**
     * get one attribute
     * @param attr Attribute
     * @return List of one attribute
     * @throws TclException Tcl Exception
     */
    @Override
    public TclObject getAttribute(final ConfigAttribute attr) throws TclException {
        String lowerName = attr.name.toLowerCase();
        // A slot has no child nodes, so any key beginning with "children" is refused.
        if (lowerName.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(nodeName);
        }
        if (lowerName.equals("pos")) {
            return TclUtil.CreatePair("Pos", pos);
        }
        else if (lowerName.equals("iccid")) {
            return TclUtil.CreatePair("Iccid", iccid);
        }
        else if (lowerName.equals("imsi")) {
            return TclUtil.CreatePair("Imsi", imsi);
        }
        else if (lowerName.equals("mnc")) {
            return TclUtil.CreatePair("Mnc", mnc);
        }
        else if (lowerName.equals("mcc")) {
            return TclUtil.CreatePair("Mcc", mcc);
        }
        else if (lowerName.equals("rid")) {
            return TclUtil.CreatePair("Rid", rid);
        }
        else if (lowerName.equals("hassupi")) {
            return TclUtil.CreatePair("HasSupi", hasSupi);
        }
        throw TclUtil.UnknownAttribute(nodeName, lowerName);
    }

    @Override
    public void setAttribute(final ConfigAttribute attr, final TclObject tcl_value)
            throws TclException {
        String lowerName = attr.name.toLowerCase();
        if (lowerName.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(nodeName);
        }
        if (lowerName.equals("pos")) {
            pos = tcl_value.toString();
        }
        else if (lowerName.equals("iccid")) {
            iccid = tcl_value.toString();
        }
        else if (lowerName.equals("imsi")) {
            imsi = tcl_value.toString();
        }
        else if (lowerName.equals("mnc")) {
            mnc = tcl_value.toString();
        }
        else if (lowerName.equals("mcc")) {
            mcc = tcl_value.toString();
        }
        else if (lowerName.equals("rid")) {
            // rid and hasSupi are parsed through TclUtil, while the string fields take the value's
            // text as is. A new imsi does not re-derive mcc or mnc.
            rid = TclUtil.ParseInt(tcl_value);
        }
        else if (lowerName.equals("hassupi")) {
            hasSupi = TclUtil.ParseBoolean(tcl_value);
        }
        else {
            throw TclUtil.UnknownWritableAttribute(nodeName, lowerName);
        }
    }
    public String toJson() {
        // pos, hasSupi and rid are written without quotes, while iccid, imsi, mcc and mnc are
        // wrapped in double quotes.
        return "{ \"pos\": "+pos+", " + 
                "\"hasSupi\": "+hasSupi+", " + 
                "\"iccid\": \""+iccid+"\", " + 
                "\"imsi\": \""+imsi+"\", " + 
                "\"mcc\": \""+mcc+"\", " + 
                "\"mnc\": \""+mnc+"\", " + 
                "\"rid\": "+rid+" }";
    }
}
