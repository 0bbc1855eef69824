/*
 * Represents a SUT pool in the configuration tree by a single name string. Tcl callers reach it
 * through getAttribute and setAttribute, and JSON callers through updateParam or updateVw2. Tcl
 * attribute names are lowercased before matching, while equals compares names case-sensitively.
 * asJson and asVwJson append members without braces to the caller's StringBuilder, so the caller
 * supplies the enclosing object. The class tag "SutPool" is fixed: readers report it, and JSON
 * updates accept it only unchanged.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.JsonFormat;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;

import org.json.simple.JSONObject;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/** 
A SUT Pool object. Its only attribute is the name of the pool.
*/
public final class P_SutPool extends TclConfigNode
{
	public String name;
	
	/**
	 * Starts with an empty name rather than null, so toString and equals work on a fresh instance.
	 */
	public P_SutPool() {this("");}
	
	public P_SutPool(String Name)
	{
		super("SutPool");
		name = Name;
	}
	
	/**
	 * Copies only the name; the base is still built with the fixed class name "SutPool".
	 */
	public P_SutPool(P_SutPool Copy)
	{
		super("SutPool");
		copy(Copy);
	}
	
	public String toString()
	{
		return "SUT Pool: " + name;
	}
	
	public boolean equals(Object o_)
	{
		// Equals if NAMES are the same (case sensitive)
		
		if (o_ instanceof P_SutPool)
		{
			P_SutPool that = (P_SutPool)o_;
			return that.name.equals(name);
		}
		else return false;
	}

	public void copy(P_SutPool obj)
	{
		name = obj.name;
	}
	
	public TclObject getAllAttributes() throws TclException
	{
		TclUtil tu = new TclUtil();
		tu.add("Class", "SutPool");
		tu.add("Name", name);
		return tu.getList();
	}
	
	public TclObject getAttribute(ConfigAttribute attr) throws TclException
	{
		// Lowercasing makes lookup case-insensitive, so "NAME" and "Name" both read the name. Any
		// attribute beginning with "children" is refused because a pool has no children.
		String aname = attr.name.toLowerCase();
		if (aname.startsWith("children")) throw TclUtil.NoChildrenMsg(className);
		if (aname.equals("name"))  return TclUtil.CreatePair("Name", name);
		else if (aname.equals("class")) return TclUtil.CreatePair("Class","SutPool");
		else throw TclUtil.UnknownAttribute(className, aname);
	}
	
	public void setAttribute(ConfigAttribute attr, TclObject val) throws TclException
	{
		String aname = attr.name.toLowerCase();
		if (aname.startsWith("children")) throw TclUtil.NoChildrenMsg(className);
		// Only the name is writable; setting "class" falls through to the unknown-writable error.
		if (aname.equals("name")) name = val.toString();
		else throw TclUtil.UnknownWritableAttribute(className, aname);
	}
	
	/**
	 * Update from JSon encoded params: class and name only
	 * @param params
	 * @return Return value: null=OK, otherwise string containing error message
	 */
	public String updateParam(JSONObject params)
	{
		// Returns at the first bad key, so a name set by a key visited earlier stays changed. For
		// example, {"name":"p1","class":"SutPool"} sets name to p1 and returns null.
		for (final Object key : params.keySet()) {
			final String jsonName = (String)key;
			if (jsonName == null) return "NULL json name";
			final String jsonValue = JsonFormat.getValue(params, jsonName);
			if (jsonValue == null) return "NULL value for '" +jsonName+ "'"; 
			if (jsonName.equalsIgnoreCase("name")) name = jsonValue;
			else if (jsonName.equalsIgnoreCase("class")) {
				// Class is only validated, never applied: any case of "sutpool" passes, and any
				// other value is an error.
				if (!"sutpool".equalsIgnoreCase(jsonValue)) return "class attribute cannot be changed";
			} else {
				return "Unknown writeable SUT Pool attribute '" +jsonName+ "'";
			}
		}
		return null;
	}
	public void asJson(StringBuilder sb) {
		JsonFormat.append(sb, "", "class", "SutPool");
		JsonFormat.append(sb, ",", "name", JsonFormat.quote(name));
	}
	
	public void asVwJson(StringBuilder sb) {
		JsonFormat.append(sb, "", "class", "SutPool");
		JsonFormat.append(sb, ",", "type", "object");
		// Wraps the value as a one-element array of name/label/value objects, which the "}]" below
		// closes.
		sb.append(",\"defaultValue\":[{");
		
		JsonFormat.append(sb, "", "name", "name");
		JsonFormat.append(sb, ",", "label", "SUT Pool Name"); 
		JsonFormat.append(sb, ",", "value", JsonFormat.quote(name));
		
		sb.append("}]");
	}
	
	private final static JsonFormat.AttributeSpec[] attributeSpecs = {
		new JsonFormat.AttributeSpec<P_SutPool>("name", JsonFormat.AttributeSpec.ValueType.STRING) {
			public void update(P_SutPool o, String value) {o.name = value;}
		}
	};
	
	public String updateVw2(JSONObject params) {
		// Runs each spec against params in table order and returns the first error message; null
		// means every spec succeeded.
		for (final JsonFormat.AttributeSpec attr: attributeSpecs) {
			final String err = attr.update(this, params);
			if (err != null) return err;
		}
		return null;
	}
}
