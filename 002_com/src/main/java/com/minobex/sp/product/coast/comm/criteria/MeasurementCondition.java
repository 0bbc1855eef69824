/*
 * Stores a condition keyed by the test-case numbers ts and tc plus the tab and name strings,
 * together with a value string and an operator. Tcl code reads and writes it through getAttribute,
 * setAttribute and getAllAttributes, and dumpTclConfig turns it back into ls::config commands.
 * clone and equals copy and compare it, and validate reports whether the value suits the operator.
 * Strings start empty and the operator starts as EQ, so a new instance has no null fields.
 */
package com.minobex.sp.product.coast.comm.criteria;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class MeasurementCondition extends Condition
{
	int ts;
	int tc;
	String tab;
	String name;
	String value;
	MeasurementCondition.Op operator;
	
	/**
	 * tclName is the class name that the Class attribute reports to Tcl.
	 */
	public MeasurementCondition()
	{
		super();
		tab = "";
		name = "";
		value = "";
		operator = Op.EQ;
		tclName = "MeasurementCondition";
	}
	
	/** Null when the condition can be checked, else why not: an ordering needs a number. */
	public String validate() {
		// EQ and NEQ need no number, so any value passes. Every other operator needs value to
		// parse as a double: "2.5" returns null and "abc" returns the message. A null value would
		// make parseDouble throw NullPointerException, which is not caught here.
		if (operator == Op.EQ || operator == Op.NEQ) return null;
		try {
			Double.parseDouble(value);
			return null;
		} catch (NumberFormatException e) {
			return "The value must be a number for " + operator;
		}
	}

	public int getTs() {
		return ts;
	}

	public void setTs(int ts) {
		this.ts = ts;
	}

	public int getTc() {
		return tc;
	}

	public void setTc(int tc) {
		this.tc = tc;
	}

	public String getTab() {
		return tab;
	}
	public void setTab(String tab) {
		this.tab = tab;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public MeasurementCondition.Op getOperator() {
		return operator;
	}
	public void setOperator(MeasurementCondition.Op operator) {
		this.operator = operator;
	}

	@Override
	public boolean referencesTestCase(int ts_, int tc_) {
		// True only when both numbers match: ts 1, tc 3 matches (1, 3) but not (1, 4).
		return ts == ts_ && tc == tc_;
	}

	@Override
	public Condition clone() {
		// Copies every field into a fresh instance; the strings are shared as references because
		// Java strings are immutable.
		MeasurementCondition c = new MeasurementCondition();
		c.description = this.description;
		c.ts = this.ts;
		c.tc = this.tc;
		c.tab = this.tab;
		c.name = this.name;
		c.operator = this.operator;
		c.value = this.value;
		return c;
	}

	@Override
	public boolean equals(Object obj) {
		// Description plays no part in equality, and the enum operator is compared by identity. A
		// null in the other object's strings returns false before any equals() is called on it; a
		// null in this object's strings just fails the comparison.
		if (obj instanceof MeasurementCondition) {
			MeasurementCondition c2 = (MeasurementCondition) obj;
			if (c2.tab == null || c2.name == null || c2.value == null) {
				// Should never get here
				return false;
			} else if (c2.operator == this.operator && c2.ts == this.ts && c2.tc == this.tc &&
					c2.tab.equals(this.tab) && c2.name.equals(this.name) && 
					c2.value.equals(this.value)) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public void dumpTclConfig(String varName, StringBuilder sb) 
	{
		// Writes three ls::config commands, each on a new line: Operator and Value, then Ts, Tc
		// and Tab, then Name with a trailing newline. Strings are escaped for Tcl and quoted,
		// while numbers and the operator name stay bare, so ts 2, tc 5 gives -Ts 2 -Tc 5.
		String pre = "\nls::config " + varName + " -";
		sb.append(pre + "Operator " + operator.name());
		sb.append(" -Value \"" + XMLHandler.EscapeForTcl(value) + "\"");
		sb.append(pre + "Ts " + ts);
		sb.append(" -Tc " + tc);
		sb.append(" -Tab \"" + XMLHandler.EscapeForTcl(tab) + "\"");
		sb.append(pre + "Name \"" + XMLHandler.EscapeForTcl(name) + "\"\n");
	}
	
	public TclObject getAllAttributes() throws TclException
	{
		// Builds a flat key/value list with Class and Description first and the rest in
		// alphabetical key order.
		TclUtil util = new TclUtil();
		util.add("Class", tclName);
		util.add("Description", description);
		util.add("Name", name);
		util.add("Operator", operator.name());
		util.add("Tab", tab);
		util.add("Tc", tc);
		util.add("Ts", ts);
		util.add("Value", value);
		return util.getList();
	}

	public TclObject getAttribute(TclJavaObjectRef attr) throws TclException
	{
		// Lower-casing makes lookups case-insensitive, so "TAB" and "Tab" both reach tab. The
		// local name hides the field, hence this.name below.
		String name = attr.name.toLowerCase();
		if(name.startsWith("children"))
			throw TclUtil.NoChildrenMsg(tclName);
		
		else if(name.equals("class"))
			return TclUtil.CreatePair("Class", tclName);
		
		else if(name.equals("description"))
			return TclUtil.CreatePair("Description", description);
		
		else if(name.equals("name"))
			return TclUtil.CreatePair("Name", this.name);
						
		else if(name.equals("tab"))
			return TclUtil.CreatePair("Tab", tab);
		
		else if(name.equals("tc"))
			return TclUtil.CreatePair("Tc", tc);
		
		else if(name.equals("ts"))
			return TclUtil.CreatePair("Ts", ts);
			
		else if(name.equals("value"))
			return TclUtil.CreatePair("Value", value);
		
		else if(name.equals("operator"))
			return TclUtil.CreatePair("Operator", operator.name());
		
		throw TclUtil.UnknownAttribute(tclName, name);
	}

	public void setAttribute(TclJavaObjectRef attr, TclObject value) throws TclException 
	{
		// A key beginning with children is refused. Class and description cannot be set here and
		// fall through to UnknownAttribute. The parameter value hides the field, hence this.value.
		String name = attr.name.toLowerCase();
		if(name.startsWith("children"))
			throw TclUtil.NoChildrenMsg(tclName);
		
		else if(name.equals("tc"))
			tc = TclUtil.ParseInt(value);
		
		else if(name.equals("ts"))
			ts = TclUtil.ParseInt(value);
			
		else if(name.equals("tab"))
			tab = value.toString();
		
		else if(name.equals("name"))
			this.name = value.toString();
		
		else if(name.equals("value"))
			this.value = value.toString();
		
		else if(name.equals("operator"))
			operator = TclUtil.CheckEnum(MeasurementCondition.Op.class, value);
		
		else
			throw TclUtil.UnknownAttribute(tclName, name);
	}

}
