/*
 * Keeps the name of a system under test and exposes it as the Tcl class Sut. Tcl reads and writes,
 * flat JSON updates, setter-table updates and two JSON writers all share the one public name
 * field. Updates return an error string or null, and the writers append to a StringBuilder the
 * caller owns.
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

public final class P_SUT extends TclAccessBase
{
	public String name;
	
	/**
	 * Table walked by updateVw2; its one entry writes the JSON key name into the name field.
	 */
	private static final JsonUtil.JsonSetter[] JSON_SETTER =
	{
		new JsonUtil.JsonSetter<P_SUT>("name", JsonUtil.JsonSetter.Type.STRING) {
			@Override
			public void update(P_SUT x, String v) {
				x.name = v;
			}
		}	
	};

	public P_SUT(String n)
	{
		super("Sut");
		name = n;
	}
	
	@Override
	public String toString()
	{
		return "SUT: " + name;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof P_SUT && ((P_SUT)o).name.equals(name))
			return true;
		else
			return false;
	}

	@Override
	public TclObject getAllAttributes() throws TclException 
	{
		TclUtil u = new TclUtil();
		u.add("Class", "Sut");
		u.add("Name", name);
		return u.getList();
	}

	@Override
	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException 
	{
		// Names are lowercased first, so Name and NAME both match; any name starting with
		// children, such as childrenList, throws because a Sut has no children.
		String a = ref.name.toLowerCase();
		if (a.startsWith("children"))
			throw TclUtil.NoChildrenMsg(this.tclName);
		else if (a.equals("name"))
			return TclUtil.CreatePair("Name", name);
		else if (a.equals("class"))
			return TclUtil.CreatePair("Class", "Sut");
		else
			throw TclUtil.UnknownAttribute(this.tclName, a);
	}


	@Override
	public void setAttribute(TclJavaObjectRef ref, TclObject obj) throws TclException 
	{
		String a = ref.name.toLowerCase();
		if (a.startsWith("children"))
			throw TclUtil.NoChildrenMsg(this.tclName);
		else if (a.equals("name"))
			name = obj.toString();
		else
			throw TclUtil.UnknownWritableAttribute(this.tclName, a);
		
	}
	
	/**
	 * Keys are applied in map order, and the first bad one returns its message while keys handled
	 * before it stay applied. An empty object changes nothing and returns null, as does full
	 * success. For example, {"class":"SUT","name":"x"} sets name to x, while a class of Tdf
	 * returns the class error.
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
				name = v;
			} else if (n.equalsIgnoreCase("class")) {
				if (!"sut".equalsIgnoreCase(v))
					return "class attribute cannot be changed";
			} else
				return "Unknown writeable Sut attribute '"+n+"'";
		}
		return null;
	}
	
	/**
	 * Writes only the class and name member lines, with no enclosing braces.
	 */
	public void asJson(StringBuilder sb, String indent) {
		sb.append("\n");
		JsonUtil.Print(sb, indent, "class", "Sut");
		sb.append(",\n");
		JsonUtil.Print(sb, indent, "name", JsonUtil.Escape(name));
		sb.append("\n");		
	}

	/**
	 * Adds a type of object and a defaultValue array holding one entry whose value is the current
	 * name.
	 */
	public void asVwJson(StringBuilder sb, String indent) {
		JsonUtil.Print(sb, indent, "class", "Sut");
		sb.append(",\n");				
		JsonUtil.Print(sb, indent, "type", "object");
		sb.append(",\n"+indent);				
		sb.append("\"defaultValue\": [\n");
		sb.append(indent+"   {\n");
			JsonUtil.Print(sb, indent+"      ", "name", "name");	
			sb.append(",\n");
			JsonUtil.Print(sb, indent+"      ", "label", "SUT Name");
			sb.append(",\n");
			JsonUtil.Print(sb, indent+"      ", "value", JsonUtil.Escape(name));
			sb.append("\n"+indent+"  }\n");
		sb.append(indent+"]");	
	}

	/**
	 * Returns the first setter error unchanged; null means every setter accepted the input.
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
