/*
 * Describes a sim client by array name and slot, plus optional VTA details, and exposes it as the
 * Tcl class SimClient. Tcl reads and writes go through getAttribute and setAttribute, flat JSON
 * goes through updateParam, and form-style JSON goes through updateVw2. updateVw2 runs the
 * VW_JSON_SETTER table and then syncs slot into vtaDetails. asJson and asVwJson append text to a
 * caller-owned StringBuilder. Every path shares arrayName and slot; within this class only the VW
 * setters and updateVw2 write vtaDetails.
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

public class P_SimClient extends TclAccessBase
{
	/**
	 * Exposed as Name to Tcl and as name in updateParam, but as arrayName in the setter tables and
	 * in asVwJson.
	 */
	public String arrayName;
	public String slot;
	// VTA specific:
	public String[] vtaDetails;
	
	public String getArrayName()
	{
		return arrayName;
	}
	public void setArrayName(String name)
	{
		this.arrayName = name;
	}
	public String getSlot()
	{
		return slot;
	}
	public void setSlot(String slot)
	{
		this.slot = slot;
	}
	
	public P_SimClient(String n, String s)
	{
		super("SimClient");
		arrayName = n;
		slot = s;
	}
	
	/**
	 * Two clients are equal only when arrayName and slot both match; a null field on the other
	 * object throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof P_SimClient)
		{
			P_SimClient pe = (P_SimClient)o;
			if (pe.arrayName.equals(this.arrayName) && pe.slot.equals(this.slot))
				return true;
		}
		return false;
	}

	@Override
	public TclObject getAllAttributes() throws TclException 
	{
		TclUtil u = new TclUtil();
		// Class comes from the inherited tclName rather than a literal.
		u.add("Class", tclName);
		u.add("Name", arrayName);
		u.add("Slot", slot);
		return u.getList();
	}
	
	@Override
	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException 
	{
		// Lowercasing makes matching case-insensitive: Name maps to arrayName, Slot maps to slot,
		// and any name starting with children throws.
		String a = ref.name.toLowerCase();
		if (a.startsWith("children"))
			throw TclUtil.NoChildrenMsg(this.tclName);
		else if (a.equals("class"))
			return TclUtil.CreatePair("Class", this.tclName);
		else if (a.equals("name"))
			return TclUtil.CreatePair("Name", arrayName);
		else if (a.equals("slot"))
			return TclUtil.CreatePair("Slot", slot);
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
		{
			arrayName = obj.toString();
		}
		else if (a.equals("slot"))
		{
			slot = obj.toString();
		}
		else
			throw TclUtil.UnknownWritableAttribute(this.tclName, a);
	}

	@Override
	public String toString()
	{
		return "SimClient: " + arrayName + " " + slot;
	}

	/**
	 * Keys are applied one at a time. The first null key, null value, unknown key, or class other
	 * than simclient in any case returns a message, and earlier keys stay applied. For example,
	 * {"name":"A1","slot":"3"} sets arrayName to A1 and slot to 3, then returns null.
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
				arrayName = v;
			} else if (n.equalsIgnoreCase("slot")) {
				slot = v;
			} else if (n.equalsIgnoreCase("class")) {
				if (!"simclient".equalsIgnoreCase(v))
					return "class attribute cannot be changed";
			} else
				return "Unknown writeable SimClient attribute '"+n+"'";
		}
		return null;
	}
	
	/**
	 * Writes member lines only: class, then name taken from arrayName, then slot, with each value
	 * escaped.
	 */
	public void asJson(StringBuilder sb, String indent) {
		sb.append("\n");
		JsonUtil.Print(sb, indent, "class", "SimClient");
		sb.append(",\n");				
		JsonUtil.Print(sb, indent, "name", JsonUtil.Escape(arrayName));
		sb.append(",\n");				
		JsonUtil.Print(sb, indent, "slot", JsonUtil.Escape(slot));
		sb.append("\n");				
	}

	/**
	 * Adds class and type, then a defaultValue array of two entries, one for arrayName and one for
	 * slot, each with a name, a label and the current value.
	 */
	public void asVwJson(StringBuilder sb, String indent) {
		JsonUtil.Print(sb, "           ", "class", "SimClient");
		sb.append(",\n");				
		JsonUtil.Print(sb, "           ", "type", "object");
		sb.append(",\n");				
		sb.append("           \"defaultValue\": [\n");
		sb.append("           {\n");
		JsonUtil.Print(sb, indent, "name", "arrayName");
		sb.append(",\n");				
		JsonUtil.Print(sb, indent, "label", "Sim Client Name");
		sb.append(",\n");				
		JsonUtil.Print(sb, indent, "value", JsonUtil.Escape(arrayName));
		sb.append("\n           },\n");
		sb.append("           {\n");
		JsonUtil.Print(sb, indent, "name", "slot");
		sb.append(",\n");				
		JsonUtil.Print(sb, indent, "label", "The slot");
		sb.append(",\n");				
		JsonUtil.Print(sb, indent, "value", JsonUtil.Escape(slot));
		sb.append("\n           }\n");
		sb.append("          ]\n");
	}

	/**
	 * Uses VW_JSON_SETTER, so besides slot and arrayName it accepts the VTA keys ip, port, imsi,
	 * mnc and iccid; the first setter error stops the run and is returned.
	 */
	public String updateVw2(JSONObject _jo) {
		for (JsonUtil.JsonSetter js : VW_JSON_SETTER) {
			String err = js.update(this, _jo);
			if (err != null)
				return err;
		}
		// When details exist, slot is copied into index 2; slot is already
		// final here because the setters ran first.
		if (vtaDetails != null) {
			vtaDetails[2] = slot;
		}
		return null;		
	}

	/**
	 * Two-entry table mapping the JSON keys slot and arrayName onto the matching fields.
	 */
	private static final JsonUtil.JsonSetter[] JSON_SETTER =
			 new JsonUtil.JsonSetter[]{
				new JsonUtil.JsonSetter<P_SimClient>("slot", JsonUtil.JsonSetter.Type.STRING) {
					@Override
					public void update(P_SimClient x, String v) {
						x.slot = v;
					}
				},
				new JsonUtil.JsonSetter<P_SimClient>("arrayName", JsonUtil.JsonSetter.Type.STRING) {
					@Override
					public void update(P_SimClient x, String v) {
						x.arrayName = v;
					}
				},
			};			 				

	/**
	 * Fills vtaDetails as 0 ip, 1 port, 3 imsi, 4 mnc and 5 iccid; index 2 is left for slot, which
	 * updateVw2 copies in.
	 */
	private static final JsonUtil.JsonSetter[] VW_JSON_SETTER =
			 new JsonUtil.JsonSetter[]{
				new JsonUtil.JsonSetter<P_SimClient>("slot", JsonUtil.JsonSetter.Type.STRING) {
					@Override
					public void update(P_SimClient x, String v) {
						x.slot = v;
					}
				},
				new JsonUtil.JsonSetter<P_SimClient>("arrayName", JsonUtil.JsonSetter.Type.STRING) {
					@Override
					public void update(P_SimClient x, String v) {
						x.arrayName = v;
					}
				},
				// VTA
				new JsonUtil.JsonSetter<P_SimClient>("ip", JsonUtil.JsonSetter.Type.STRING) {
					@Override
					public void update(P_SimClient x, String v) {
						// Each VTA setter allocates the six-element array if it is still null, so
						// whichever VTA setter runs first creates it and later ones reuse it.
						if (x.vtaDetails == null)
							x.vtaDetails = new String[6];
						x.vtaDetails[0] = v;
					}
				},
				new JsonUtil.JsonSetter<P_SimClient>("port", JsonUtil.JsonSetter.Type.STRING) {
					@Override
					public void update(P_SimClient x, String v) {
						if (x.vtaDetails == null)
							x.vtaDetails = new String[6];
						x.vtaDetails[1] = v;
					}
				},
				new JsonUtil.JsonSetter<P_SimClient>("imsi", JsonUtil.JsonSetter.Type.STRING) {
					@Override
					public void update(P_SimClient x, String v) {
						if (x.vtaDetails == null)
							x.vtaDetails = new String[6];
						x.vtaDetails[3] = v;
					}
				},
				new JsonUtil.JsonSetter<P_SimClient>("mnc", JsonUtil.JsonSetter.Type.STRING) {
					@Override
					public void update(P_SimClient x, String v) {
						x.arrayName = v;
						if (x.vtaDetails == null)
							x.vtaDetails = new String[6];
						x.vtaDetails[4] = v;
					}
				},
				new JsonUtil.JsonSetter<P_SimClient>("iccid", JsonUtil.JsonSetter.Type.STRING) {
					@Override
					public void update(P_SimClient x, String v) {
						x.arrayName = v;
						if (x.vtaDetails == null)
							x.vtaDetails = new String[6];
						x.vtaDetails[5] = v;
					}
				},				
			};

}
