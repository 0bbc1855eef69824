/*
 * Stores up to MAX_TAGS name/value tag pairs in fixed slots, with an empty name marking an unused
 * slot. The slots are created once by initTags and are only mutated after that, never replaced.
 * The same slots can be validated, written to and read from a single "vwtags" XML element, and
 * read or set from Tcl under one-based names such as Tag1Name. applyTestSession fills the unused
 * slots from another instance, and GetTagNamesFor gives the suggested names for one slot position.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.testcase.NVPair;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class VwTagsInfo extends TclAccessBase
{
    public static final String E_DOC = "vwtags";
    public static final int MAX_TAGS = 20;
    public static final int MAX_CHARACTERS = 32;
    public static final String NAME_CHARS_REGEX = "[a-zA-Z0-9_]";
    /**
     * With MAX_CHARACTERS at 32 this builds "[a-zA-Z0-9_]{0,32}", so an empty name matches. The
     * ban on a leading digit is enforced separately in ValidateTag.
     */
    public static final String NAME_VALIDATION_REGEX = NAME_CHARS_REGEX + "{0," + MAX_CHARACTERS + "}";
    public static final String VALUE_CHARS_REGEX = "[a-zA-Z0-9.;'\\-~`!@#$%^+|&(){}\\[\\] _]";
    public static final String VALUE_VALIDATION_REGEX = VALUE_CHARS_REGEX + "{0," + MAX_CHARACTERS + "}";
 
    public static final String[] DEFAULT_TAG_NAMES =
        {"Analytics_Module", "CORRELATION_KEY", "DEST_NAME", "E2E_SEGM_INST", "E2E_SEGM_PERSONA",
                "NET_SLICE_PERSONA", "NET_SLICE_SEGM_INST", "NET_SLICE_TYPE", "Network_Type",
                "PING_RECORD_IDX", "ST", "SUT_NAME", "VOLTE_Type"};
    public static final String[] TAG1_NAMES = {"Region"};
    public static final String[] TAG2_NAMES = {"LCC"};
    public static final String[] TAG3_NAMES = {"Network_Type"};
    public static final String[] TAG4_NAMES = {"Option"};
    public static final String[] TAG5_NAMES = {"Type"};
    /**
     * Only the first five positions get suggestion lists. The other fifteen stay null, and
     * GetTagNamesFor maps them to an empty array.
     */
    public static final String[][] TAG_NAMES = new String[MAX_TAGS][];
    static
    {
        TAG_NAMES[0] = TAG1_NAMES;
        TAG_NAMES[1] = TAG2_NAMES;
        TAG_NAMES[2] = TAG3_NAMES;
        TAG_NAMES[3] = TAG4_NAMES;
        TAG_NAMES[4] = TAG5_NAMES;
    }
	
    /**
     * Every slot holds a non-null NVPair after construction, and the methods below rely on that
     * instead of checking for null.
     */
    public final NVPair[] tags  = new NVPair[MAX_TAGS];
    public String quickListName = "";
	
	public VwTagsInfo()
	{
		super("VwTagsInfo");
        this.initTags();
	}
	
	public VwTagsInfo(VwTagsInfo src)
	{
		super("VwTagsInfo");
        this.initTags();
        this.copyFrom(src);
	}
	
    /**
     * Assumes src has the same MAX_TAGS slots. The pairs themselves are not shared; only their
     * strings are copied across.
     */
    public void copyFrom(VwTagsInfo src)
    {
        for (int i=0; i<this.tags.length; i++)
        {
            this.tags[i].name = src.tags[i].name;
            this.tags[i].value = src.tags[i].value;
        }
    }
    
    /**
     * A slot with a name keeps both its name and its value. A slot with an empty name takes the
     * pair at the same index in global, even if that pair is also empty.
     */
    public void applyTestSession(VwTagsInfo global)
    {
        for (int i=0; i<this.tags.length; i++)
        {
            if (this.tags[i].name.length() == 0)
            {
                this.tags[i].name = global.tags[i].name;
                this.tags[i].value = global.tags[i].value;
            }
        }
    }

	/** Compare two VwTagsInfo objects */
	@Override
    public boolean equals(Object obj)
	{
        if (obj instanceof VwTagsInfo)
        {
            VwTagsInfo o = ((VwTagsInfo) obj);
            for (int i=0; i<this.tags.length; i++)
            {
                if (!this.tags[i].equals(o.tags[i]))
                {
                    return false;
                }
            }
            return true;
        }
        else
        {
            return false;
        }
	}
	
	/**
	 * Stops at the first bad slot. For the slot at array index 2, the message says TAG[2] when
	 * zeroIndexed is true and TAG[3] when it is false.
	 */
	public String validate(boolean zeroIndexed)
	{
        for (int i = 0; i < this.tags.length; i++)
        {
            String errMsg = ValidateTag(this.tags[i]);
            if (errMsg != null)
            {
                return "Invalid TAG[" + (zeroIndexed ? i : i+1) + "], " + errMsg;
            }
        }
        return null;
	}
    
    private void initTags()
    {
        for (int i = 0; i < this.tags.length; i++)
        {
            this.tags[i] = new NVPair("", "");
        }
    }
	
	public void formatTo(final StringBuilder xml)
	{
        boolean bHasValues = false;
        for (NVPair tag : this.tags)
        {
            if (tag.name.length() > 0)
            {
                bHasValues = true;
                break;
            }
        }
        // When every name is empty, nothing is written, not even an empty vwtags element.
        // parseFrom treats that absence as all tags empty.
        if (bHasValues == false)
        {
            return;
        }
        
	    XMLHandler.StartElement(xml, E_DOC);
        for (int i=0; i<this.tags.length; i++)
        {
            if (this.tags[i].name.length() > 0)
            {
                // XML attribute indexes start at 0 (n0/v0), unlike the Tcl names, which start at
                // Tag1. Only the value goes through encodeXMLString.
                XMLHandler.FormatAttribute(xml, "n"+ i, this.tags[i].name);
                XMLHandler.FormatAttribute(xml, "v"+ i, XMLHandler.encodeXMLString(this.tags[i].value));
            }
        }
	    xml.append(" />");
	}
	
	public boolean parseFrom(final Node node)
	{
        // All slots are cleared first, so a null node, a non-element node or an element with
        // another name all leave the tags empty and still return true.
        for (NVPair tag : this.tags)
        {
            tag.name = "";
            tag.value = "";
        }
	    
	    if (node == null)
	    {
	        return true;
	    }
	    
        if ((node.getNodeType() == Node.ELEMENT_NODE) && node.getNodeName().equals(E_DOC))
        {
            NamedNodeMap elements = node.getAttributes();
            try
            {
                for (int i=0; i<this.tags.length; i++)
                {
                    this.tags[i].name = XMLHandler.GetStringAttribute(elements, "n" + i, "");
                    this.tags[i].value = XMLHandler.GetStringAttribute(elements, "v" + i, "");
                }
            }
            catch (ValidationException e)
            {
                // A failure can leave the slots before the failing index already filled from the
                // XML.
                return false;
            }
        }
        return true;
	}
	
    @Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil util = new TclUtil();
        for (int i=0; i<this.tags.length; i++)
        {
            // Every slot is listed, empty ones included, with a one-based index. Values are
            // escaped for Tcl, while names are passed as they are.
            util.add("Tag" + (i + 1) + "Name",  this.tags[i].name);
            util.add("Tag" + (i + 1) + "Value", TclUtil.EscapeForTcl(this.tags[i].value));
        }
        return util.getList();
    }
	
    @Override
    public TclObject getAttribute(final TclJavaObjectRef objRef) throws TclException
    {
        final String attrName = objRef.name.toLowerCase();
        if (attrName.equals("children") || attrName.startsWith("children-"))
        {
        	return TclString.newInstance(""); 
        }
        // The loop maps the lowercased name back to a slot. For example, "tag3value" resolves to
        // tags[2].
        for (int i=0; i<this.tags.length; i++)
        {
            if (attrName.equals("tag" + (i+1) + "name"))
            {
                return TclUtil.CreatePair("Tag" + (i+1) + "Name", this.tags[i].name);
            }
            else if (attrName.equals("tag" + (i+1) + "value"))
            {
                return TclUtil.CreatePair("Tag" + (i+1) + "Value", TclUtil.EscapeForTcl(this.tags[i].value));
            }
        }
        throw TclUtil.UnknownAttribute(tclName, attrName);
    }    
    
    @Override
    public void setAttribute(final TclJavaObjectRef objRef, final TclObject tclValue) throws TclException
    {
        final String attrName = objRef.name.toLowerCase();
        for (int i=0; i<this.tags.length; i++)
        {
            if (attrName.equals("tag" + (i+1) + "name"))
            {
                // The value is checked against the pattern before it is stored, so a rejected
                // value leaves the slot unchanged.
                TclUtil.CheckString(attrName, tclValue, NAME_VALIDATION_REGEX, "TAG Names must be letters, numbers, underscores, not starting with number");
                this.tags[i].name = tclValue.toString();
                return;
            }
            else if (attrName.equals("tag" + (i+1) + "value"))
            {
                TclUtil.CheckString(attrName, tclValue, VALUE_VALIDATION_REGEX, "TAG Values must be up to " + VwTagsInfo.MAX_CHARACTERS + " characters " + VwTagsInfo.VALUE_CHARS_REGEX);
                this.tags[i].value = tclValue.toString();
                return;
            }
        }
        throw TclUtil.UnknownAttribute(tclName, attrName);
    }
	
	public static String ValidateTag(final NVPair tag)
	{
        // Validate the tag name
        if (tag.name == null || tag.name.matches(VwTagsInfo.NAME_VALIDATION_REGEX) == false)
        {
            return "Invalid name, must be 0 to " + VwTagsInfo.MAX_CHARACTERS + " letters, numbers, _, and not start with a number";
        }
        // The substring call is guarded by the length check because an empty name is valid and has
        // no first character.
        if (tag.name.length() > 0)
        {
            if (tag.name.substring(0, 1).matches("[0-9]"))
            {
                return "Invalid name, must be 0 to " + VwTagsInfo.MAX_CHARACTERS + " letters, numbers, _, and not start with a number";
            }
        }
        
        // Validate the tag value
        if (tag.value == null || tag.value.matches(VwTagsInfo.VALUE_VALIDATION_REGEX) == false)
        {
            return "Invalid value, must be 0 to " + VwTagsInfo.MAX_CHARACTERS + " of allowed characters: " + VwTagsInfo.VALUE_CHARS_REGEX;
        }
        
        // A value needs a name, but a name with an empty value is allowed.
        if (tag.value.length() > 0 && tag.name.length() == 0)
        {
            return "Invalid tag, must have a name if value is not empty";
        }
        
        return null;
	}
	
	/**
	 * Both an out-of-range n (for example 20 or -1) and an in-range position with no list (for
	 * example 7) return an empty array, so callers never get null.
	 */
	public static String[] GetTagNamesFor(final int n)
    {
        if (n < 0 || n >= TAG_NAMES.length)
        {
            return new String[0];
        }
        String[] names = TAG_NAMES[n];
        if (names == null)
        {
            names = new String[0];
        }
        return names;
    }
}
