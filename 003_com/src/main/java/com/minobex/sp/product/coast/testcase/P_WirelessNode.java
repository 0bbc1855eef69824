/*
 * Holds a wireless node's name and a supported-technology string for access from Tcl and JSON. It
 * extends TclAccessBase, takes TclJavaObjectRef attributes, reports its class through tclName, and
 * formats JSON with JsonUtil using a caller-supplied indent. The name can be changed from Tcl,
 * updateParam or updateVw2. supportedTechnology is returned by the Tcl readers, but no setter here
 * writes it and asJson omits it. Updates stop at the first invalid attribute and return its
 * message, with null meaning success.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.JsonUtil;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import org.json.simple.JSONObject;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/** 
A Wireless Node object. Its name is its only writable attribute; the supported technology is read-only.
*/
public final class P_WirelessNode extends TclAccessBase
{
	public static final String TECH_UNKNOWN = "NOT_SET";
	public static final String TECH_LTE = "LTE";
	public static final String TECH_5G = "NR5G";
	/**
	 * Holds two entries, TECH_UNKNOWN and TECH_LTE.
	 */
	public static final String[] SUPPORTED_TECHNOLOGIES = {TECH_UNKNOWN, TECH_LTE};
	
	public String name;
	/**
	 * Starts as "N/A". The field is public and no method of this class assigns it, so the Tcl
	 * readers report whatever was set on it directly.
	 */
	public String supportedTechnology = "N/A";
	
	public P_WirelessNode(String name_)
	{
		super("WirelessNode");
		name = name_;
	}
	
	public String toString()
	{
		return "WirelessNode: " + name;
	}
	
	public boolean equals(Object o_)
	{
		// Equals if names are the same (case sensitive)
		
		if (o_ instanceof P_WirelessNode) {
			P_WirelessNode that = (P_WirelessNode)o_;
			return that.name.equals(name);
		} else return false;
	}

	public TclObject getAllAttributes() throws TclException
	{
		TclUtil tu = new TclUtil();
		tu.add("Class", tclName);
		tu.add("Name", name);
		tu.add("SupportedTechnology", supportedTechnology);
		return tu.getList();
	}
	
	public TclObject getAttribute(TclJavaObjectRef attr) throws TclException
	{
		String aname = attr.name.toLowerCase();
		// Lowercasing makes lookup case-insensitive, so "SupportedTechnology" and
		// "supportedtechnology" both match. Any name beginning with "children" is refused since
		// the node has none.
		if (aname.startsWith("children")) throw TclUtil.NoChildrenMsg(tclName);
		if (aname.equals("name")) return TclUtil.CreatePair("Name", name);
		else if (aname.equals("supportedtechnology")) return TclUtil.CreatePair(
				"SupportedTechnology", supportedTechnology);
		else if (aname.equals("class")) return TclUtil.CreatePair("Class",tclName);
		else throw TclUtil.UnknownAttribute(tclName, aname);
	}
	
	public void setAttribute(TclJavaObjectRef attr, TclObject val) throws TclException
	{
		String aname = attr.name.toLowerCase();
		if (aname.startsWith("children")) throw TclUtil.NoChildrenMsg(tclName);
		// Only the name is writable; setting supportedtechnology or class raises the
		// unknown-writable error.
		if (aname.equals("name")) name = val.toString();
		else throw TclUtil.UnknownWritableAttribute(tclName, aname);
	}
	
	/**
	 * Update from JSon encoded params: class and name only
	 * @param params
	 * @return Return value: null=OK, otherwise string containing error message
	 */
	public String updateParam(JSONObject params)
	{
		// Fetches each key's value with JsonUtil.RetrieveJsonPathValue. The loop returns at the
		// first bad key, leaving a name set by an earlier key changed.
		for (final Object key : params.keySet()) {
			final String jsonName = (String)key;
			if (jsonName == null) return "NULL json name";
			final String jsonValue = JsonUtil.RetrieveJsonPathValue(params, jsonName);
			if (jsonValue == null) return "NULL value for '" +jsonName+ "'"; 
			if (jsonName.equalsIgnoreCase("name")) name = jsonValue;
			else if (jsonName.equalsIgnoreCase("class")) {
				// Class can only be echoed back: any case of "wirelessnode" passes, and anything
				// else is an error.
				if (!"wirelessnode".equalsIgnoreCase(jsonValue)) return "class attribute cannot be changed";
			} else {
				return "Unknown writeable WirelessNode attribute '" +jsonName+ "'";
			}
		}
		return null;
	}
	public void asJson(StringBuilder sb, String indent) {
		// Surrounds the two members, joined by ",\n", with leading and trailing newlines; the
		// caller adds the braces.
		sb.append("\n");
		JsonUtil.Print(sb, indent, "class", "WirelessNode");
		sb.append(",\n");
		JsonUtil.Print(sb, indent, "name", JsonUtil.Escape(name));
		sb.append("\n");
	}
	
	public void asVwJson(StringBuilder sb, String indent) {
		JsonUtil.Print(sb, indent, "class", "WirelessNode");
		sb.append(",\n");
		JsonUtil.Print(sb, indent, "type", "object");
		// Opens a one-element defaultValue array on its own indented line; the object is closed by
		// the "}]" below.
		sb.append(",\n" + indent + "\"defaultValue\": [{\n");
		
		JsonUtil.Print(sb, indent, "name", "name");
		sb.append(",\n");
		JsonUtil.Print(sb, indent, "label", "The WirelessNode Name");
		sb.append(",\n");
		JsonUtil.Print(sb, indent, "value", JsonUtil.Escape(name));

		sb.append("\n" + indent + "}]\n");
	}
	
	/**
	 * Setter table for updateVw2; the name is its only entry.
	 */
	private final static JsonUtil.JsonSetter[] attributeSpecs = {
		new JsonUtil.JsonSetter<P_WirelessNode>("name", JsonUtil.JsonSetter.Type.STRING) {
			public void update(P_WirelessNode o, String value) {o.name = value;}
		}
	};
	
	public String updateVw2(JSONObject params) {
		// Applies each setter in order and returns the first error message, or null when all
		// succeed.
		for (final JsonUtil.JsonSetter attr: attributeSpecs) {
			final String err = attr.update(this, params);
			if (err != null) return err;
		}
		return null;
	}
}
