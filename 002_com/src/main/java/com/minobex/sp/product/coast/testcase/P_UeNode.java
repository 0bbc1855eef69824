/*
 * Holds a UE serial number and exposes it as the Tcl class UeNode. Tcl sees the field as
 * SerialNum, while updateParam, updateVw2, asJson and asVwJson use the key sn; both names reach
 * the same sn field. Updates return an error string or null, and the writers append to a
 * StringBuilder the caller owns.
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

public final class P_UeNode extends TclAccessBase
{
	public String sn;
	
	/**
	 * Single entry mapping the JSON key sn onto the sn field for updateVw2.
	 */
	private static final JsonUtil.JsonSetter[] JSON_SETTER =
	{
		new JsonUtil.JsonSetter<P_UeNode>("sn", JsonUtil.JsonSetter.Type.STRING) {
			@Override
			public void update(P_UeNode x, String v) {
				x.sn = v;
			}
		}	
	};

	public P_UeNode(String s)
	{
		super("UeNode");
		sn = s;
	}
	
	@Override
	public String toString()
	{
		return "UeNode: " + sn;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Equality uses sn alone and throws when the other object's sn is null; hashCode also
		// uses sn.
		if (o instanceof P_UeNode && ((P_UeNode)o).sn.equals(sn))
			return true;
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		// A null sn hashes to 0 instead of throwing.
		return sn == null ? 0 : sn.hashCode();
	}

	@Override
	public TclObject getAllAttributes() throws TclException 
	{
		TclUtil u = new TclUtil();
		u.add("Class", tclName);
		u.add("SerialNum", sn);
		return u.getList();
	}
	
	@Override
	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException 
	{
		// Names are lowercased, so SerialNum and SERIALNUM both match; the Tcl name is serialnum,
		// not the JSON key sn.
		String a = ref.name.toLowerCase();
		if (a.startsWith("children"))
			throw TclUtil.NoChildrenMsg(this.tclName);
		else if (a.equals("serialnum"))
			return TclUtil.CreatePair("SerialNum", sn);
		else if (a.equals("class"))
			return TclUtil.CreatePair("Class", tclName);
		else
			throw TclUtil.UnknownAttribute(this.tclName, a);
	}

	@Override
	public void setAttribute(TclJavaObjectRef ref, TclObject obj) throws TclException 
	{
		String a = ref.name.toLowerCase();
		if (a.startsWith("children"))
			throw TclUtil.NoChildrenMsg(this.tclName);
		else if (a.equals("serialnum"))
			sn = obj.toString();
		else
			throw TclUtil.UnknownWritableAttribute(this.tclName, a);
	}

	/**
	 * Accepts only the sn and class keys, and class must read uenode in any case. The first null
	 * key, null value or unknown key returns its message, and keys applied before it are kept. For
	 * example, {"sn":"123"} sets sn to 123 and returns null.
	 */
	public String updateParam(JSONObject jo) {
		for (@SuppressWarnings("unchecked") Iterator<String>  attrs = jo.keySet().iterator(); attrs.hasNext();) {
			String n = attrs.next();
			if (n == null)
				return "NULL json name";
			String v = JsonUtil.RetrieveJsonPathValue(jo, n);
			if (v == null)
				return "NULL value for '"+n+"'";
			if (n.equalsIgnoreCase("sn")) {
				sn = v;
			} else if (n.equalsIgnoreCase("class")) {
				if (!"uenode".equalsIgnoreCase(v))
					return "class attribute cannot be changed";
			} else
				return "Unknown writeable UeNode attribute '"+n+"'";
		}
		return null;
	}
	
	public void asJson(StringBuilder sb, String indent) {
		sb.append("\n");
		JsonUtil.Print(sb, indent, "class", "UeNode");
		sb.append(",\n");				
		JsonUtil.Print(sb, indent, "sn", JsonUtil.Escape(sn));
		sb.append("\n");		
	}
	
	public void asVwJson(StringBuilder sb, String indent) {
		// Adds class and type, then a defaultValue array with one entry for sn giving its label
		// and current value.
		JsonUtil.Print(sb, "           ", "class", "UeNode");
		sb.append(",\n");				
		JsonUtil.Print(sb, "           ", "type", "object");
		sb.append(",\n");				
		sb.append("           \"defaultValue\": [\n");
		sb.append("           {\n");
		JsonUtil.Print(sb, indent, "name", "sn");
		sb.append(",\n");				
		JsonUtil.Print(sb, indent, "label", "Serial Number of the UE");
		sb.append(",\n");				
		JsonUtil.Print(sb, indent, "value", JsonUtil.Escape(sn));
		sb.append("\n           }\n");
		sb.append("          ]\n");		
	}

	/**
	 * Returns the first setter error, or null once the sn setter accepts the input.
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
