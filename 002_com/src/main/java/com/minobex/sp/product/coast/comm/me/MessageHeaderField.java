/*
 * Models one field of a protocol message header that Tcl scripts can edit and that is checked
 * before use. The per-protocol NVPair tables list the header fields each protocol offers.
 * GetHeaderFieldTypes picks a table by numeric header id, and validate uses that table to turn the
 * field's name into the code kept in type. Values use MessageField's format codes and its static
 * ValidateValue, so both field kinds follow the same value rules. dumpTclConfig writes the
 * settable attributes back as ls::config commands and leaves type out, because validate derives it
 * from the name.
 */
package com.minobex.sp.product.coast.comm.me;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class MessageHeaderField extends TclAccessBase
{
    public static final String VN = "HeaderField_";
    public static final String VN_COUNT = "HeaderFieldCount";

    /**
     * Each table pairs a display name with a code; codes restart at "0" in every protocol, so a
     * type code has meaning only together with the header id that chose its table.
     */
    public static final NVPair PROTO_VERSION = new NVPair("Version", "0");
    public static final NVPair P_FLAG = new NVPair("Piggyback Flag", "1");
    public static final NVPair TEID_FLAG = new NVPair("TEID Flag", "2");
    public static final NVPair TEID = new NVPair("TEID", "3");
    public static final NVPair SEQ_NUM = new NVPair("Seq Number", "4");

    /**
     * Five entries with codes 0 to 4, returned for header id 31.
     */
    public static final NVPair[] GTP2_HDR_FIELDS = new NVPair[] { PROTO_VERSION,  P_FLAG,  TEID_FLAG,  TEID,  SEQ_NUM};

    // GTP0
    public static final NVPair GTP0_VERSION = new NVPair("Version", "0");
    public static final NVPair GTP0_PROTO = new NVPair("Protocol Type", "1");
    public static final NVPair GTP0_SNDCP_INC = new NVPair("Is SNDCP N-PDU Included", "2");
    public static final NVPair GTP0_SEQ_NUMBER = new NVPair("Seq Number", "3");
    public static final NVPair GTP0_FLOW_LABEL = new NVPair("Flow Label", "4");
    public static final NVPair GTP0_SNDCP_NUM = new NVPair("SNDCP N-PDU LLC Number", "5");
    public static final NVPair GTP0_TID = new NVPair("TID", "6");

    /**
     * Seven entries with codes 0 to 6, returned for header id 80.
     */
    public static final NVPair [] GTP0_HDR_FIELDS = new NVPair[] { GTP0_VERSION,  GTP0_PROTO,  GTP0_SNDCP_INC,  GTP0_SEQ_NUMBER,  GTP0_FLOW_LABEL,  GTP0_SNDCP_NUM, GTP0_TID};

    // GTP1
    public static final NVPair GTP1_VERSION = new NVPair("Version", "0");
    public static final NVPair GTP1_PROTO = new NVPair("Protocol Type", "1");
    public static final NVPair GTP1_EXT_HDR_P = new NVPair("Is Next Ext Hdr Present", "2");
    public static final NVPair GTP1_SEQ_NUM_P = new NVPair("Is Seq Number Present", "3");
    public static final NVPair GTP1_N_PDU_P = new NVPair("Is N-PDU Number Present", "4");
    public static final NVPair GTP1_TEID = new NVPair("TEID", "5");
    public static final NVPair GTP1_SEQ_NUM = new NVPair("Seq Number", "6");
    public static final NVPair GTP1_N_PDU = new NVPair("N-PDU Number", "7");
    public static final NVPair GTP1_EXT_HDR = new NVPair("Next Ext Hdr", "8");

    /**
     * Nine entries with codes 0 to 8, returned for header id 81.
     */
    public static final NVPair [] GTP1_HDR_FIELDS = new NVPair[] {GTP1_VERSION,  GTP1_PROTO,  GTP1_EXT_HDR_P, GTP1_SEQ_NUM_P,
        GTP1_N_PDU_P, GTP1_TEID, GTP1_SEQ_NUM, GTP1_N_PDU, GTP1_EXT_HDR};

    // CAPWAP
    public static final NVPair CAPWAP_PREAMBLE_VERSION = new NVPair("Preamble Version" , "0");
    public static final NVPair CAPWAP_PREAMBLE_TYPE = new NVPair("Preamble Type" , "1");
    public static final NVPair CAPWAP_HLEN = new NVPair("HLEN" , "2");
    public static final NVPair CAPWAP_RID = new NVPair("RID" , "3");
    public static final NVPair CAPWAP_WBID = new NVPair("WBID", "4");
    public static final NVPair CAPWAP_T_FLAG = new NVPair("T Flag" , "5");
    public static final NVPair CAPWAP_F_FLAG = new NVPair("F Flag" , "6");
    public static final NVPair CAPWAP_L_FLAG = new NVPair("L Flag" , "7");
    public static final NVPair CAPWAP_W_FLAG = new NVPair("W Flag" , "8");
    public static final NVPair CAPWAP_M_FLAG = new NVPair("M Flag" , "9");
    public static final NVPair CAPWAP_K_FLAG = new NVPair("K Flag" , "10");
    public static final NVPair CAPWAP_FLAGS = new NVPair("Flags" , "11");
    public static final NVPair CAPWAP_FRAGMENT_ID = new NVPair("Fragment ID" , "12");
    public static final NVPair CAPWAP_FRAGMENT_OFFSET = new NVPair("Fragment Offset" , "13");
    public static final NVPair CAPWAP_RADIO_MAC_ADDR_LEN = new NVPair("Radio MAC Len" , "14");
    public static final NVPair CAPWAP_RADIO_MAC_ADDR = new NVPair("Radio MAC" , "15");
    public static final NVPair CAPWAP_WIRELESS_SPECIFIC_INFO_LEN = new NVPair("Wireless Info Len" , "16");
    public static final NVPair CAPWAP_WIRELESS_SPECIFIC_INFO = new NVPair("Wireless Info" , "17");
    public static final NVPair CNTRL_MSG_SEQ_NUM = new NVPair("Cntrl Msg Seq" , "18");
    public static final NVPair CNTRL_MSG_ELEMENT_LEN = new NVPair("Cntrl Msg Len" , "19");
    public static final NVPair CNTRL_MSG_FLAGS = new NVPair("Cntrl Msg Flags" , "20");

    /**
     * Twenty-one entries with codes 0 to 20 in list order, returned for header id 61.
     */
    public static final NVPair [] CAPWAP_HDR_FIELDS = new NVPair[] {CAPWAP_PREAMBLE_VERSION, CAPWAP_PREAMBLE_TYPE, CAPWAP_HLEN, CAPWAP_RID,
        CAPWAP_WBID, CAPWAP_T_FLAG, CAPWAP_F_FLAG, CAPWAP_L_FLAG, CAPWAP_W_FLAG,
        CAPWAP_M_FLAG, CAPWAP_K_FLAG, CAPWAP_FLAGS, CAPWAP_FRAGMENT_ID, CAPWAP_FRAGMENT_OFFSET,
        CAPWAP_RADIO_MAC_ADDR_LEN, CAPWAP_RADIO_MAC_ADDR, CAPWAP_WIRELESS_SPECIFIC_INFO_LEN,
        CAPWAP_WIRELESS_SPECIFIC_INFO, CNTRL_MSG_SEQ_NUM, CNTRL_MSG_ELEMENT_LEN, CNTRL_MSG_FLAGS};

    // PMIPV6
    public static final NVPair SEQUENCE = new NVPair("Sequence", "0");
    public static final NVPair LIFE_TIME = new NVPair("Lifetime", "1");
    public static final NVPair PBU_FLAGS = new NVPair("PBU Flags", "2");
    public static final NVPair BRA_TYPE = new NVPair("BRA Type", "3");
    public static final NVPair BRA_STATUS = new NVPair("BRA Status", "4");
    public static final NVPair BRA_FLAGS = new NVPair("BRA Flags", "5");

    /**
     * Six entries with codes 0 to 5, returned for header id 44.
     */
    public static final NVPair [] PMIPV6_HDR_FIELDS = new NVPair[] {SEQUENCE, LIFE_TIME, PBU_FLAGS, BRA_TYPE, BRA_STATUS, BRA_FLAGS};

    // PFCP HEADERS
    public static final NVPair PFCP_VERSION = new NVPair("Version", "0");
    public static final NVPair PFCP_MP_FLAG = new NVPair("MP Flag", "1");
    public static final NVPair PFCP_SEID_FLAG = new NVPair("SEID Flag", "2");
    public static final NVPair PFCP_SEID = new NVPair("SEID", "3");
    public static final NVPair PFCP_SEQ = new NVPair("Seq Number", "4");

    /**
     * Five entries with codes 0 to 4, returned for header ids 84 and 90.
     */
    public static final NVPair [] PFCP_HDR_FIELDS = new NVPair[] {PFCP_VERSION, PFCP_MP_FLAG, PFCP_SEID_FLAG,
        PFCP_SEID, PFCP_SEQ};
    /**
     * Returned for any header id not mapped in GetHeaderFieldTypes, so such headers offer no named
     * fields.
     */
    public static final NVPair[] NO_HEADER_FIELDS = new NVPair[]{};

    /**
     * Defaults name the first field of the id 31 table, Version, with code "0"; format defaults to
     * UINT8 as in MessageField.
     */
    public String name = PROTO_VERSION.name;
    /**
     * Code of the named field inside its protocol table; validate rewrites it from name, and
     * setAttribute has no branch that sets it.
     */
    public String type = PROTO_VERSION.value;
    public String format = MessageField.FIELD_FORMATS[0].value;
    public String value = "0";
    public boolean isIncremented = false;

    public MessageHeaderField ()
    {
        super("HeaderField");
    }

    public MessageHeaderField(String name, String type, String format, String value, boolean isIncremented)
    {
        super("HeaderField");
        this.name = name;
        this.type = type;
        this.format = format;
        this.value = value;
        this.isIncremented = isIncremented;
    }
    /**
     * All five values must match, type included.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof MessageHeaderField)
        {
            final MessageHeaderField p2 = (MessageHeaderField)obj;
            return (p2 != null && name.equals(p2.name) && type.equals(p2.type) && format.equals(p2.format) && value.equals(p2.value) && isIncremented == p2.isIncremented);
        }
        return false;
    }

    /**
     * Returns a new header field holding this one's five values.
     */
    public MessageHeaderField copyFrom()
    {
        final MessageHeaderField m = new MessageHeaderField();
        m.format = this.format;
        m.isIncremented = this.isIncremented;
        m.name = this.name;
        m.type = this.type;
        m.value = this.value;
        return m;
    }

    /**
     * Passes name and the table for header.id to CheckRange and stores the resulting code in type,
     * so a rename reaches type only when validate runs. The value is then checked with
     * MessageField.ValidateValue, and ASCII values may not be incremented. The result is null when
     * valid, else the first error message.
     */
    public String validate(MessageEditorInfo.Attr header) throws TclException
    {
        String errMsg = null;
        NVPair[] NvList = GetHeaderFieldTypes(header.id);
        
        this.type = TclUtil.CheckRange("Name", this.name, NvList);
        errMsg =  MessageField.ValidateValue(format, value);
        if (errMsg != null) return errMsg;
        if (isIncremented && MessageField.FMT_ASCII.value.equals(format)) { return "ASCII Strings cannot be incremented"; }

        return errMsg;
    }
    @Override
    public String toString()
    {
        if(name!= null && name.length()>0)
            return name;
        return "Unnamed Field";
    }

    // Maps a protocol header id to the header fields it supports
    public static NVPair[] GetHeaderFieldTypes(int headerId)
    {
        // Ids are compared one at a time; 84 and 90 share one table, so GetHeaderFieldTypes(90)
        // returns PFCP_HDR_FIELDS with its five entries.
        if(31 == headerId)
        {
            return GTP2_HDR_FIELDS;
        }
        else if(61 == headerId)
        {
            return CAPWAP_HDR_FIELDS;
        }
        else if(44 == headerId)
        {
            return PMIPV6_HDR_FIELDS;

        }
        else if(80 == headerId)
        {
            return GTP0_HDR_FIELDS;

        }
        else if(81 == headerId)
        {
            return GTP1_HDR_FIELDS;

        }
        else if(84 == headerId || 90 == headerId)
        {
            return PFCP_HDR_FIELDS;
        }
        // Any other id, negative ones included, gets the empty list.
        return NO_HEADER_FIELDS;
    }


    @Override
    public TclObject getAllAttributes() throws TclException
    {
        // Lists the five stored values; Type is reported even though Tcl cannot set it.
        TclUtil gaa = new TclUtil();
        gaa.add("Format",format);
        gaa.add("IsIncremented",isIncremented);
        gaa.add("Name",name);
        gaa.add("Type",type);
        gaa.add("Value",value);
        return gaa.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
    {
        // Names are lowercased for case-insensitive matching, and anything starting with children
        // is refused. There is no linked state here, so every attribute listed below is always
        // readable.
        final String attr = ref.name.toLowerCase();
        if(attr.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else if(attr.equals("class"))
        {
            return TclUtil.CreatePair("Class", tclName);
        }
        else if(attr.equals("name"))
        {
            return TclUtil.CreatePair("Name", name);
        }
        else if(attr.equals("type"))
        {
            return TclUtil.CreatePair("Type", type);
        }
        else if(attr.equals("format"))
        {
            return TclUtil.CreatePair("Format", format);
        }
        else if(attr.equals("value"))
        {
            return TclUtil.CreatePair("Value", value);
        }
        else if(attr.equals("isincremented"))
        {
            return TclUtil.CreatePair("IsIncremented", isIncremented);
        }
        else
        {
            throw TclUtil.UnknownAttribute(tclName,attr);
        }
    }

    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException
    {
        // Type and Class have no write branch and raise the unknown-writable error. Format goes
        // through CheckRange against MessageField.FIELD_FORMATS, while Name and Value are stored
        // unchecked until validate.
        final String attr = ref.name.toLowerCase();
        if(attr.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else if(attr.equals("name"))
        {
            this.name = value.toString();
        }
        else if(attr.equals("format"))
        {
            this.format = TclUtil.CheckRange("Format",value.toString(), MessageField.FIELD_FORMATS);
        }
        else if(attr.equals("value"))
        {
            this.value = value.toString();
        }
        else if(attr.equals("isincremented"))
        {
            this.isIncremented = TclUtil.ParseBoolean(value);
        }
        else
        {
            throw TclUtil.UnknownWritableAttribute(tclName,ref.name);
        }
    }
    /**
     * Writes Name, Format, Value and IsIncremented as ls::config lines under parentName, each
     * after a newline. Name and value are escaped with EscapeForTcl, and the format code is looked
     * up in MessageField.FIELD_FORMATS. Type is not written, because validate derives it from
     * Name.
     */
    public void dumpTclConfig(String parentName, StringBuilder sb)
    {
        String cname = "\nls::config "+parentName;
        sb.append(cname+" -Name \"");
        sb.append(XMLHandler.EscapeForTcl(name)+"\"");
        sb.append(cname+" -Format \"");
        sb.append(TclUtil.GetNameForValue("Format", format, MessageField.FIELD_FORMATS)+"\"");
        sb.append(cname+" -Value \"");
        sb.append(XMLHandler.EscapeForTcl(value)+"\"");
        sb.append(cname+" -IsIncremented "+isIncremented);
        sb.append("\n");
    }
}
