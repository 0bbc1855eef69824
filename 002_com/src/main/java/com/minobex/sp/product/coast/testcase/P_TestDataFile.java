/*
 * Identifies a test data file by an integer library number and a filename, and exposes it as the
 * Tcl class Tdf. Tcl access reads and writes library and name. updateParam and updateVw2 apply
 * JSON, parsing library as an integer. asJson and asVwJson append JSON text to a caller's
 * StringBuilder. equals and hashCode both use library and filename, so equal objects hash alike.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.JsonUtil;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.Iterator;

import org.json.simple.JSONObject;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class P_TestDataFile extends TclAccessBase
{
	public int library;
	public String filename;
	
	/**
	 * Maps the JSON key library as an INT and the key name onto filename; the INT setter overrides
	 * update(x, int) instead of the String form.
	 */
	private static final JsonUtil.JsonSetter[] JSON_SETTER =
	{
		new JsonUtil.JsonSetter<P_TestDataFile>("library", JsonUtil.JsonSetter.Type.INT) {
			@Override
			public void update(P_TestDataFile x, int v) {
				x.library = v;
			}
		},
		new JsonUtil.JsonSetter<P_TestDataFile>("name", JsonUtil.JsonSetter.Type.STRING) {
			@Override
			public void update(P_TestDataFile x, String v) {
				x.filename = v;
			}
		}	
	};
	
	public P_TestDataFile(int l, String n)
	{
		super("Tdf");
		library = l;
		filename = n;
	}
	
	@Override
	public String toString()
	{
		// For library 3 and filename data.csv this gives 3:data.csv.
		return library + ":" + filename;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof P_TestDataFile)
		{
			P_TestDataFile t = (P_TestDataFile)o;
			// A null filename on this side throws NullPointerException.
			if (t.library == this.library && t.filename.equals(this.filename))
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		// Combines both equality fields: library 1 with filename "a" gives 31 * 1 + 97 = 128, and
		// a null filename adds 0.
		return 31 * library + (filename == null ? 0 : filename.hashCode());
	}
	
	@Override
	public TclObject getAllAttributes() throws TclException 
	{
		TclUtil u = new TclUtil();
		u.add("Class", "Tdf");
		u.add("Library", library);
		u.add("Name", filename);
		return u.getList();
	}
	
	@Override
	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException 
	{
		// Names are matched after lowercasing: library comes back as an int pair, name comes from
		// filename, and any name starting with children throws.
		String a = ref.name.toLowerCase();
		if (a.startsWith("children"))
			throw TclUtil.NoChildrenMsg(this.tclName);
		else if (a.equals("library"))
			return TclUtil.CreatePair("Library", library);
		else if (a.equals("name"))
			return TclUtil.CreatePair("Name", filename);
		else if (a.equals("class"))
			return TclUtil.CreatePair("Class", "Tdf");
		else
			throw TclUtil.UnknownAttribute(this.tclName, a);
	}

	@Override
	public void setAttribute(TclJavaObjectRef ref, TclObject obj) throws TclException 
	{
		String a = ref.name.toLowerCase();
		if (a.startsWith("children"))
			throw TclUtil.NoChildrenMsg(this.tclName);
		else if (a.equals("library"))
		{
			library = TclUtil.ParseInt(obj);
		}
		else if (a.equals("name"))
		{
			filename = obj.toString();
		}
		else
			throw TclUtil.UnknownWritableAttribute(this.tclName, a);
	}
	
	/**
	 * Applies keys in iteration order and returns the first error. Library text goes through
	 * Integer.parseInt, so "12" stores 12, while "x" returns Invalid Tdf.library value with
	 * earlier keys already applied. A class other than tdf, in any case, is refused.
	 */
	public String updateParam(JSONObject jo) {
		for (@SuppressWarnings("unchecked") Iterator<String>  attrs = jo.keySet().iterator(); attrs.hasNext();) {
			String n = attrs.next();
			if (n == null)
				return "NULL json name";
			String v = JsonUtil.RetrieveJsonPathValue(jo, n);
			if (v == null)
				return "NULL value for '"+n+"'";
			if (n.equalsIgnoreCase("name")) {
				filename = v;
			} else if (n.equalsIgnoreCase("library")) {
				try {
					library = Integer.parseInt(v);
				} catch (NumberFormatException ex) {
					return "Invalid Tdf.library value";
				}
			} else if (n.equalsIgnoreCase("class")) {
				if (!"tdf".equalsIgnoreCase(v))
					return "class attribute cannot be changed";
			} else
				return "Unknown writeable Tdf attribute '"+n+"'";
		}
		return null;
	}
	
	public void asJson(StringBuilder sb, String indent) {
		sb.append("\n");
		JsonUtil.Print(sb, indent, "class", "Tdf");
		sb.append(",\n");				
		// library is printed as a number, and name as an escaped string.
		JsonUtil.Print(sb, indent, "library", library);
		sb.append(",\n");				
		JsonUtil.Print(sb, indent, "name", JsonUtil.Escape(filename));
		sb.append("\n");		
	}

	/**
	 * Adds class and type, then a defaultValue array with one entry for library and one for name,
	 * each with its label and current value.
	 */
	public void asVwJson(StringBuilder sb, String indent) {
		JsonUtil.Print(sb, indent, "class", "Tdf");
		sb.append(",\n");				
		JsonUtil.Print(sb, indent, "type", "object");
		sb.append(",\n"+indent);				
		sb.append("\"defaultValue\": [\n");
		sb.append(indent+"   {\n");
		JsonUtil.Print(sb, indent+"  ", "name", "library");	
		sb.append(",\n");
		JsonUtil.Print(sb, indent+"  ", "label", "TDF Library");
		sb.append(",\n");
		JsonUtil.Print(sb, indent+"  ", "value", library);
		sb.append("\n             },");
		sb.append("\n             {\n");
		JsonUtil.Print(sb, indent+"  ", "name", "name");	
		sb.append(",\n");
		JsonUtil.Print(sb, indent+"  ", "label", "TDF Name");
		sb.append(",\n");
		JsonUtil.Print(sb, indent+"  ", "value", JsonUtil.Escape(filename));
		sb.append("\n             }\n");
		sb.append(indent+"]");		
	}

	/**
	 * Runs the setters in table order, library then name, and returns the first error.
	 */
	public String updateVw2(JSONObject _jo) {
		for (JsonUtil.JsonSetter js : JSON_SETTER) {
			String err = js.update(this, _jo);
			if (err != null)
				return err;
		}
		return null;
	}
	
}
