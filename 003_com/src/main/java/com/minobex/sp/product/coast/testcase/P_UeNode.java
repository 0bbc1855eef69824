/*
 * Identifies a UE by serial number plus an optional SIM name, both held as strings that default to
 * empty. Tcl callers read and write them through getAttribute and setAttribute after the attribute
 * name is lowercased. JSON callers use updateParam or updateVw2 with the keys sn and sim. equals
 * and hashCode both depend on the pair, so the same UE with a different SIM is a different node.
 * The class tag is fixed at "UeNode".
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
A UE Node object, identified by the serial number of the UE and an optionally selected SIM.
*/
public final class P_UeNode extends TclConfigNode
{
	public String sn;
	public String sim;
	
	/**
	 * Uses empty strings rather than null so that toString's length check and equals work on a
	 * fresh node.
	 */
	public P_UeNode() {
		super("UeNode");
		sn = "";
		sim = "";
	}
	
	public P_UeNode(String Sn_, String Sim_)
	{
		super("UeNode");
		sn = Sn_;
		sim = Sim_;
	}

	public String toString()
	{
		// Appends the SIM suffix only when sim is non-empty. For example, sn "123" with sim "A"
		// gives "UeNode: 123 SIM:A", and with sim "" gives just "UeNode: 123".
		return "UeNode: " + sn + ((sim.length() > 0) ? " SIM:" + sim : "");
	}
	
	public boolean equals(Object o_)
	{
		// Equals if SERIAL Numbers and SIMs are the same (case sensitive)
		
		if (o_ instanceof P_UeNode)
		{
			P_UeNode that = (P_UeNode)o_;
			return that.sn.equals(sn) && that.sim.equals(sim);
		}
		else return false;
	}

	public int hashCode()
	{
		// Hashes the same two fields that equals compares, keeping the two consistent for use in
		// hashed collections.
		return java.util.Objects.hash(sn, sim);
	}

	public TclObject getAllAttributes() throws TclException
	{
		TclUtil tu = new TclUtil();
		tu.add("Class", className);
		tu.add("SerialNum", sn);
		tu.add("Sim", sim);
		return tu.getList();
	}
	
	public TclObject getAttribute(ConfigAttribute attr) throws TclException
	{
		String aname = attr.name.toLowerCase();
		if (aname.startsWith("children")) throw TclUtil.NoChildrenMsg(className);
		// Both "serialnum" and "sn" read the serial number, each returning its own key name.
		// setAttribute below accepts only "serialnum" for writing.
		if (aname.equals("serialnum")) return TclUtil.CreatePair("SerialNum", sn);
		else if (aname.equals("sn")) return TclUtil.CreatePair("sn", sn);
		else if (aname.equals("sim")) return TclUtil.CreatePair("Sim", sim);
		else if (aname.equals("class")) return TclUtil.CreatePair("Class",className);
		else throw TclUtil.UnknownAttribute(className, aname);
	}
	
	public void setAttribute(ConfigAttribute attr, TclObject val) throws TclException
	{
		String aname = attr.name.toLowerCase();
		if (aname.startsWith("children")) throw TclUtil.NoChildrenMsg(className);
		// Writes use "serialnum" and "sim"; "sn" and "class" fall through to the unknown-writable
		// error.
		if (aname.equals("serialnum")) sn = val.toString();
		else if (aname.equals("sim")) sim = val.toString();
		else throw TclUtil.UnknownWritableAttribute(className, aname);
	}
	
	/**
	 * Update from JSon encoded params: class, sn, sim
	 * @param params
	 * @return Return value: null=OK, otherwise string containing error message
	 */
	public String updateParam(JSONObject params)
	{
		// Keys here use JSON names, where the serial number is "sn". The loop returns at the first
		// bad key, leaving any field set before it changed.
		for (final Object key : params.keySet()) {
			final String jsonName = (String)key;
			if (jsonName == null) return "NULL json name";
			final String jsonValue = JsonFormat.getValue(params, jsonName);
			if (jsonValue == null) return "NULL value for '" +jsonName+ "'"; 
			if (jsonName.equalsIgnoreCase("sn")) sn = jsonValue;
			else if (jsonName.equalsIgnoreCase("class")) {
				// Class is only checked, never written: "UENODE" passes, and any other value is an
				// error.
				if (!"uenode".equalsIgnoreCase(jsonValue)) return "class attribute cannot be changed";
			} else if (jsonName.equalsIgnoreCase("sim")) sim = jsonValue;
			else {
				return "Unknown writeable UeNode attribute '" +jsonName+ "'";
			}
		}
		return null;
	}
	public void asJson(StringBuilder sb) {
		JsonFormat.append(sb, "", "class", "UeNode");
		// Writes sim before sn, and both strings go through JsonFormat.quote.
		JsonFormat.append(sb, ",", "sim", JsonFormat.quote(sim));
		JsonFormat.append(sb, ",", "sn", JsonFormat.quote(sn));
	}
	
	public void asVwJson(StringBuilder sb) {
		JsonFormat.append(sb, "", "class", "UeNode");
		JsonFormat.append(sb, ",", "type", "object");
		sb.append(",\"defaultValue\":[{");
		
		JsonFormat.append(sb, "", "name", "sim");
		JsonFormat.append(sb, ",", "label", "Name of optionally selected SIM"); 
		JsonFormat.append(sb, ",", "value", JsonFormat.quote(sim));
		
		sb.append("},{");
		
		JsonFormat.append(sb, "", "name", "sn");
		JsonFormat.append(sb, ",", "label", "Serial Number of the UE");
		JsonFormat.append(sb, ",", "value", JsonFormat.quote(sn));

		sb.append("}]");
	}
	
	/**
	 * Field setters used by updateVw2, applied in table order.
	 */
	private final static JsonFormat.AttributeSpec[] attributeSpecs = {
		new JsonFormat.AttributeSpec<P_UeNode>("sn", JsonFormat.AttributeSpec.ValueType.STRING) {
			public void update(P_UeNode o, String value) {o.sn = value;}
		},
		new JsonFormat.AttributeSpec<P_UeNode>("sim", JsonFormat.AttributeSpec.ValueType.STRING) {
			public void update(P_UeNode o, String value) {o.sim = value;}
		}
	};
	
	public String updateVw2(JSONObject params) {
		for (final JsonFormat.AttributeSpec attr: attributeSpecs) {
			final String err = attr.update(this, params);
			if (err != null) return err;
		}
		return null;
	}
}
