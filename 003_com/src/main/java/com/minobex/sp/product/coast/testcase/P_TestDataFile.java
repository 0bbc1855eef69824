/*
 * Represents a reference to a file in a test data file library as a library number plus a file
 * name. Tcl sees the attributes Library, Name and Class, and JSON sees library, name and class.
 * equals and hashCode both use the pair, so two references to the same file in the same library
 * match as map keys. Tcl lookups lowercase the attribute name first. JSON updates go through
 * updateParam or the attributeSpecs table in updateVw2, and the class tag "Tdf" may only be echoed
 * back unchanged.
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
The Test Data File object refers to a file in a TDF library by library number and file name.
*/
public final class P_TestDataFile extends TclConfigNode
{
	public int library;
	public String filename;
	
	public P_TestDataFile(int library_, String name_)
	{
		super("Tdf");
		library = library_;
		filename = name_;
	}
	
	
	public String toString()
	{
		return library + ":" + filename;
	}
	
	public boolean equals(Object o_)
	{
		// Equals if library and file name are the same (case sensitive)
		
		if (o_ instanceof P_TestDataFile)
		{
			P_TestDataFile that = (P_TestDataFile)o_;
			return that.library == library && that.filename.equals(filename);
		}
		else return false;
	}

	/**
	 * Combines the same two fields that equals compares, in int arithmetic that may wrap. For
	 * example, library 2 with a null filename gives 31*2+0 = 62.
	 */
	public int hashCode()
	{
		return 31 * library + (filename == null ? 0 : filename.hashCode());
	}

	public TclObject getAllAttributes() throws TclException
	{
		TclUtil tu = new TclUtil();
		tu.add("Class", "Tdf");
		tu.add("Library", library);
		tu.add("Name", filename);
		return tu.getList();
	}
	
	public TclObject getAttribute(ConfigAttribute attr) throws TclException
	{
		String aname = attr.name.toLowerCase();
		// Any name starting with "children" is refused because a file reference holds no children;
		// other names are matched after lowercasing.
		if (aname.startsWith("children")) throw TclUtil.NoChildrenMsg(className);
		if (aname.equals("library")) return TclUtil.CreatePair("Library", library);
		else if (aname.equals("name"))  return TclUtil.CreatePair("Name", filename);
		else if (aname.equals("class")) return TclUtil.CreatePair("Class","Tdf");
		else throw TclUtil.UnknownAttribute(className, aname);
	}
	
	public void setAttribute(ConfigAttribute attr, TclObject val) throws TclException
	{
		String aname = attr.name.toLowerCase();
		if (aname.startsWith("children")) throw TclUtil.NoChildrenMsg(className);
		// library is parsed from the Tcl value by TclUtil.ParseInt, while name keeps the value's
		// string form as given.
		if (aname.equals("library")) library = TclUtil.ParseInt(val);
		else if (aname.equals("name")) filename = val.toString();
		else throw TclUtil.UnknownWritableAttribute(className, aname);
	}
	
	/**
	 * Update from JSon encoded params: class, library and name only
	 * @param params
	 * @return Return value: null=OK, otherwise string containing error message
	 */
	public String updateParam(JSONObject params)
	{
		// Stops at the first bad key, leaving any field set by a key visited before it changed;
		// keySet iteration order decides which keys those are.
		for (final Object key : params.keySet()) {
			final String jsonName = (String)key;
			if (jsonName == null) return "NULL json name";
			final String jsonValue = JsonFormat.getValue(params, jsonName);
			if (jsonValue == null) return "NULL value for '" +jsonName+ "'"; 
			if (jsonName.equalsIgnoreCase("name")) filename = jsonValue;
			else if (jsonName.equalsIgnoreCase("library")) {
				// A value of "7" sets library to 7. A value of "x" or "" makes Integer.parseInt
				// throw, which is reported as an error and leaves library unchanged.
				try {this.library = Integer.parseInt(jsonValue); }
				catch (NumberFormatException e) { return "Invalid Tdf.library value"; }
			}
			else if (jsonName.equalsIgnoreCase("class")) {
				if (!"tdf".equalsIgnoreCase(jsonValue)) return "class attribute cannot be changed";
			} else {
				return "Unknown writeable Tdf attribute '" +jsonName+ "'";
			}
		}
		return null;
	}
	public void asJson(StringBuilder sb) {
		JsonFormat.append(sb, "", "class", "Tdf");
		// library is written as an unquoted number, while name goes through JsonFormat.quote.
		JsonFormat.append(sb, ",", "library", library);
		JsonFormat.append(sb, ",", "name", JsonFormat.quote(filename));
	}
	
	public void asVwJson(StringBuilder sb) {
		JsonFormat.append(sb, "", "class", "Tdf");
		JsonFormat.append(sb, ",", "type", "object");
		sb.append(",\"defaultValue\":[{");
		
		JsonFormat.append(sb, "", "name", "library");
		JsonFormat.append(sb, ",", "label", "TDF Library"); 
		JsonFormat.append(sb, ",", "value", library);
		
		// Closes the library entry and opens the name entry, giving a two-element defaultValue
		// array.
		sb.append("},{");
		
		JsonFormat.append(sb, "", "name", "name");
		JsonFormat.append(sb, ",", "label", "TDF Name");
		JsonFormat.append(sb, ",", "value", JsonFormat.quote(filename));

		sb.append("}]");
	}
	
	/**
	 * Holds one spec per writable field; "library" is declared INT, so its update receives an int
	 * rather than a string.
	 */
	private final static JsonFormat.AttributeSpec[] attributeSpecs = {
		new JsonFormat.AttributeSpec<P_TestDataFile>("library", JsonFormat.AttributeSpec.ValueType.INT) {
			public void update(P_TestDataFile o, int value) {o.library = value;}
		},
		new JsonFormat.AttributeSpec<P_TestDataFile>("name", JsonFormat.AttributeSpec.ValueType.STRING) {
			public void update(P_TestDataFile o, String value) {o.filename = value;}
		}
	};
	
	public String updateVw2(JSONObject params) {
		// Applies the specs in table order and returns the first error message, or null when all
		// succeed.
		for (final JsonFormat.AttributeSpec attr: attributeSpecs) {
			final String err = attr.update(this, params);
			if (err != null) return err;
		}
		return null;
	}
}
