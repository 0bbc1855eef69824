/*
 * Models one field of a custom message that Tcl scripts can edit and that is checked before use. A
 * field holds a name, a format code from FIELD_FORMATS, a value string and an increment flag. A
 * linked field takes those values from a master field and shows Tcl only Class, Name and IsLinked.
 * getAttribute and setAttribute store values with little checking, so validate tests the value
 * against its format through the static ValidateValue, which header fields also call.
 * dumpTclConfig writes the field back out as ls::config commands.
 */
package com.minobex.sp.product.coast.comm.me;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class MessageField extends TclAccessBase
{
    /**
     * Initial value of a new field; it passes every numeric range check in ValidateValue.
     */
    public static final String DEFAULT_VALUE = "0";
    public static final String VN_MESSAGE = "CustomMsg_";
    /**
     * Each NVPair pairs a display name with the code string stored in format; codes do not follow
     * list order, so compare by value, never by index.
     */
    public static final NVPair FMT_UINT8 = new NVPair("UINT8", "11");
    public static final NVPair FMT_UINT16 = new NVPair("UINT16", "7");
    public static final NVPair FMT_UINT32 = new NVPair("UINT32", "0");
    public static final NVPair FMT_ASCII = new NVPair("ASCII String", "1");
    public static final NVPair FMT_HEX = new NVPair("Hex String", "2");
    public static final NVPair FMT_IPV4 = new NVPair("IPv4 Address", "4");
    public static final NVPair FMT_IPV6 = new NVPair("IPv6 Address", "5");
    public static final NVPair FMT_BCD = new NVPair("BCD", "10");
    public static final NVPair FMT_BIT = new NVPair("Bit", "12");

    /**
     * Allowed formats in display order; index 0 (UINT8) supplies the default for new fields, and
     * setAttribute checks Format against this list.
     */
    public static final NVPair[] FIELD_FORMATS = new NVPair[] {FMT_UINT8,
        FMT_UINT16, FMT_UINT32, FMT_ASCII, FMT_HEX, FMT_BIT, FMT_IPV4, FMT_IPV6, FMT_BCD };
    public static final String VN = "Field_";
    public static final String VN_COUNT = "FieldCount";

    public String name = "";
    /**
     * When true, format, value and the increment flag belong to a master field and are hidden from
     * Tcl attributes and from the dump.
     */
    public boolean isLinked = false;
    public String format = MessageField.FIELD_FORMATS[0].value;
    public String value = MessageField.DEFAULT_VALUE;
    public boolean isIncremented = false;

    public MessageField () 
    { 
        super("Field"); 
    }

    public MessageField(String name, String format, String value, boolean isIncremented)
    {
        super("Field");
        this.name = name;
        this.format = format;
        this.value = value;
        this.isIncremented = isIncremented;
        this.isLinked = false;
    }

    /**
     * Builds a linked copy of a master: the four values are copied and isLinked is forced true, so
     * Tcl can then reach only the name-level attributes.
     */
    public MessageField(MessageField masterField)
    {
        super("Field");
        this.name = masterField.name;
        this.format = masterField.format;
        this.value = masterField.value;
        this.isIncremented = masterField.isIncremented;
        this.isLinked = true;
    }

    /**
     * A linked field on the left compares equal to any MessageField; otherwise name, format, value
     * and isIncremented must all match, and isLinked itself is not compared.
     */
    public boolean equals(Object obj)
    {
        if(obj instanceof MessageField)
        {
            final MessageField p2 = (MessageField)obj;
            if(this.isLinked)
            {
                return true;
            }
            else if(name.equals(p2.name) && format.equals(p2.format) && value.equals(p2.value) && isIncremented == p2.isIncremented)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes no argument and returns a new field holding this one's five values, keeping isLinked
     * as it is instead of forcing it true as the master-copy constructor does.
     */
    public MessageField copyFrom()
    {
        final MessageField m = new MessageField();
        m.format = this.format;
        m.isIncremented = this.isIncremented;
        m.isLinked = this.isLinked;
        m.name = this.name;
        m.value = this.value;
        return m;
    }

    /**
     * Returns null when valid, else the first error found. A null or empty name fails first. A
     * linked field needs only a master found in fields, and that search is skipped when fields is
     * null. An unlinked field has its value checked against its format, and then incrementing is
     * refused for ASCII.
     */
    public String validate(ArrayList<MessageField> fields) throws TclException
    {
        String errMsg = null;
        if(name == null || name.length() == 0)
        {
            return "Name is invalid";
        }
        if(isLinked && fields != null && MessageEditorInfo.FindMasterField(this, fields) == null)
            return "Unable to find MasterField for " + name;

        if(!isLinked)
        {
            errMsg =  ValidateValue(format, value);
            if (errMsg != null) return errMsg;
            if (isIncremented && FMT_ASCII.value.equals(format)) { return "ASCII Strings cannot be incremented"; }
        }
        
        return errMsg;
    }

    /**
     * Static check shared with header fields; returns null on success or an error message. ASCII
     * accepts anything, Hex accepts only hex digits (the empty string matches too), and IPv4 and
     * IPv6 are told apart only by whether the value contains a colon.
     */
    public static String ValidateValue(String format, String value)
    {
        if (FMT_ASCII.value.equals(format))
        {
            // Nothing to check, any string goes
        }
        else if (FMT_HEX.value.equals(format))
        {
            if (!value.matches("[a-f0-9A-F]*")) { return "Value is not a Hex String"; }
        }
        else if (FMT_IPV4.value.equals(format))
        {
            if (value.indexOf(":") > -1) { return "Value is not an IPv4 Address"; }
        }
        else if (FMT_IPV6.value.equals(format))
        {
            if (value.indexOf(":") < 0 ) { return "Value is not an IPv6 Address"; }
        }
        else
        {
            // Bit ("12") and any code not named above end here: a value that DataUtil.GetLong can
            // parse is enough, with no range check.
            Long i = DataUtil.GetLong(value);
            if (i == null) { return "Value is not a decimal value"; }
            if (FMT_UINT8.value.equals(format))
            {
                // Example: format "11" with value "256" parses to 256, exceeds 0xFF and returns
                // the 0 to 255 message, while "255" passes.
                if (i == null || i < 0 || i > 0xFF) { return "Value must be greater than or equal to 0 and less than or equal to 255"; }
            }
            else if (FMT_UINT16.value.equals(format))
            {
                if (i == null || i < 0 || i > 0xFFFF) { return "Value must be greater than or equal to 0 and less than or equal to 65535"; }
            }
            else if (FMT_UINT32.value.equals(format))
            {
                // The long literal keeps 0xFFFFFFFF from being the int -1, so values up to
                // 4294967295 pass and 4294967296 fails.
                if (i == null || i < 0 || i > 0xFFFFFFFFl) { return "Value must be greater than or equal to 0 and less than or equal to 4294967295"; }
            }
            else if (FMT_BCD.value.equals(format))
            {
                if (i == null || i < 0)
                {
                    return "Value must be greater than or equal to 0";
                }
            }
        }
        return null;
    }
    @Override
    public String toString()
    {
        if(name!= null && name.length()>0)
            return name;
        return "unnamed field";
    }

    @Override
    public TclObject getAllAttributes() throws TclException
    {

        // Linked fields list only Class, IsLinked and Name, which are the only attributes
        // getAttribute still answers for them.
        TclUtil gaa = new TclUtil();
        gaa.add("Class",tclName);
        if(!isLinked)
        {
            gaa.add("Format",format);
            gaa.add("IsIncremented",isIncremented);
        }
        gaa.add("IsLinked",isLinked);
        gaa.add("Name",name);
        if(!isLinked)
        {
            gaa.add("Value",value);
        }
        return gaa.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
    {
        // Lowercasing makes Tcl attribute names match case-insensitively, and any name starting
        // with children is refused. Class, Name and IsLinked are tested before isLinked, so they
        // stay readable on a linked field, while every later attribute then raises an error.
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
        else if(attr.equals("islinked"))
        {
            return TclUtil.CreatePair("IsLinked", isLinked);
        }
        else if(isLinked)
        {
            throw TclUtil.GenericException(attr  + " has no meaning when IsLinked");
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
        // Same order as getAttribute: Name and IsLinked stay writable on a linked field, so
        // setting IsLinked to false first unlocks the rest. Class has no write branch and ends in
        // the linked error or the unknown-writable error.
        final String attr = ref.name.toLowerCase();
        if(attr.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else if(attr.equals("name"))
        {
            this.name = value.toString();
        }
        else if(attr.equals("islinked"))
        {
            this.isLinked = TclUtil.ParseBoolean(value);
        }
        else if(isLinked)
        {
            throw TclUtil.GenericException(attr  + " has no meaning when IsLinked");
        }
        else if(attr.equals("format"))
        {
            // Format is checked against FIELD_FORMATS by CheckRange and its result is stored;
            // Value is stored unchecked until validate runs.
            this.format = TclUtil.CheckRange("Format",value.toString(), FIELD_FORMATS);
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
     * Appends one ls::config line per attribute, each starting with a newline; for example parent
     * "f1" and name "a" give ls::config f1 -Name "a". Name and value go through EscapeForTcl, the
     * format code is looked up in FIELD_FORMATS by GetNameForValue, and a linked field writes only
     * Name and IsLinked.
     */
    public void dumpTclConfig(String parentName, StringBuilder sb)
    {
        String cname = "\nls::config "+parentName;
        sb.append(cname+" -Name \"");
        sb.append(XMLHandler.EscapeForTcl(name)+"\"");
        sb.append(cname+" -IsLinked "+isLinked);
        if(!isLinked)
        {
            sb.append(cname+" -Format \"");
            sb.append(TclUtil.GetNameForValue("Format", format, FIELD_FORMATS)+"\"");
            sb.append(cname+" -Value \"");
            sb.append(XMLHandler.EscapeForTcl(value)+"\"");
            sb.append(cname+" -IsIncremented "+isIncremented);
        }
        sb.append("\n");
    }
}
