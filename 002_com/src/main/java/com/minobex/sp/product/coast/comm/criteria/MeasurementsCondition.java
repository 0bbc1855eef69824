/*
 * Extends the single-measurement condition with a second test case and measurement (ts2, tc2,
 * tab2, name2), so one condition relates two measurements under the inherited operator. Each
 * Tcl-facing method repeats the parent's pattern with the second set of keys added, and
 * referencesTestCase reports a hit on either test case. The inherited fields are reached directly
 * because both classes share a package.
 */
package com.minobex.sp.product.coast.comm.criteria;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class MeasurementsCondition extends MeasurementCondition
{
	int ts2;
	int tc2;
	String tab2;
	String name2;
		
	public MeasurementsCondition()
	{
		// super() fills the first set and the operator. The second strings start empty, and
		// tclName replaces the parent's so that Tcl sees a distinct class.
		super();
		tab2 = "";
		name2 = "";		
		tclName = "CompareMeasurementsCondition";
	}
	
	public int getTs2() {
		return ts2;
	}

	public void setTs2(int x) {
		this.ts2 = x;
	}
	
	public int getTc2() {
		return tc2;
	}

	public void setTc2(int tc) {
		this.tc2 = tc;
	}

	public String getTab2() {
		return tab2;
	}
	public void setTab2(String tab2) {
		this.tab2 = tab2;
	}
	public String getName2() {
		return name2;
	}
	public void setName2(String name2) {
		this.name2 = name2;
	}
	@Override
	public boolean referencesTestCase(int ts_, int tc_) {
		// True if either pair matches. With ts 1, tc 2, ts2 3, tc2 4, the pair (3, 4) gives true
		// but (1, 4) gives false, because ts and tc are tested as pairs.
		return (ts == ts_ && tc == tc_) || (ts2 == ts_ && tc2 == tc_);
	}

	@Override
	public Condition clone() {
		MeasurementsCondition c = new MeasurementsCondition();
		c.description = this.description;
		// super.ts and this.ts name the same inherited field. Both sets and the operator are
		// copied into the fresh instance.
		c.ts = super.ts;
		c.tc = super.tc;
		c.tab = super.tab;
		c.name = super.name;
		c.ts2 = this.ts2;
		c.tc2 = this.tc2;
		c.tab2 = this.tab2;
		c.name2 = this.name2;
		c.operator = this.operator;
		return c;
	}

	@Override
	public boolean equals(Object obj) 
	{
		// The other object must be a MeasurementsCondition. The operator and both test-case and
		// measurement sets must all match. The other's tab2 and name2 are null-checked inside the
		// condition, so a null there gives false instead of an exception.
		if (obj instanceof MeasurementsCondition) 
		{
			MeasurementsCondition c2 = (MeasurementsCondition) obj;
			if (c2.tab == null || c2.name == null) {
				// Should never get here
				return false;
			} else if (c2.operator == this.operator && c2.ts == this.ts && c2.tc == this.tc &&
					c2.tab.equals(this.tab) && c2.name.equals(this.name) &&
					c2.tab2 != null && c2.name2 != null && c2.ts2 == this.ts2 && c2.tc2 == this.tc2 &&
					c2.tab2.equals(this.tab2) && c2.name2.equals(this.name2)) {
				return true;
			}

		}

		return false;
	}
	
	@Override
	public void dumpTclConfig(String varName, StringBuilder sb) 
	{
		// Writes five ls::config commands: Ts, Tc and Tab; Name; Operator; Ts2, Tc2 and Tab2; and
		// Name2 ending in a newline. Strings are escaped for Tcl and quoted, while numbers and the
		// operator name stay bare.
		String pre = "\nls::config " + varName + " -";
		sb.append(pre + "Ts " + ts);
		sb.append(" -Tc " + tc);
		sb.append(" -Tab \"" + XMLHandler.EscapeForTcl(tab) + "\"");
		sb.append(pre + "Name \"" + XMLHandler.EscapeForTcl(name) + "\"");
		sb.append(pre + "Operator " + operator.name());
		sb.append(pre + "Ts2 " + ts2);
		sb.append(" -Tc2 " + tc2);
		sb.append(" -Tab2 \"" + XMLHandler.EscapeForTcl(tab2) + "\"");
		sb.append(pre + "Name2 \"" + XMLHandler.EscapeForTcl(name2) + "\"\n");
	}
	
	public TclObject getAllAttributes() throws TclException
	{
		// Pairs follow Class and Description in alphabetical key order, so the first and second
		// fields interleave, as in Name then Name2.
		TclUtil util = new TclUtil();
		util.add("Class", tclName);
		util.add("Description", description);
		util.add("Name", name);
		util.add("Name2", name2);
		util.add("Operator", operator.name());
		util.add("Tab", tab);
		util.add("Tab2", tab2);
		util.add("Tc", tc);
		util.add("Tc2", tc2);
		util.add("Ts", ts);
		util.add("Ts2", ts2);
		return util.getList();
	}

	public TclObject getAttribute(TclJavaObjectRef attr) throws TclException
	{
		// Keys are matched case-insensitively after lower-casing. The second-set keys are extra
		// branches, and value answers from the inherited field.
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
			
		else if(name.equals("name2"))
			return TclUtil.CreatePair("Name2", name2);

		else if(name.equals("tab2"))
			return TclUtil.CreatePair("Tab2", tab2);

		else if(name.equals("tc2"))
			return TclUtil.CreatePair("Tc2", tc2);

		else if(name.equals("ts2"))
			return TclUtil.CreatePair("Ts2", ts2);
			
		else if(name.equals("value"))
			return TclUtil.CreatePair("Value", value);
		
		else if(name.equals("operator"))
			return TclUtil.CreatePair("Operator", operator.name());
		
		throw TclUtil.UnknownAttribute(tclName, name);
	}

	public void setAttribute(TclJavaObjectRef attr, TclObject value) throws TclException 
	{
		// Uses the same dispatch as the parent with the tc2, ts2, tab2 and name2 keys added.
		// Integers go through ParseInt and the operator through CheckEnum, while strings are
		// stored as given. An unmatched key, including class and description, throws
		// UnknownAttribute.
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
		
		else if(name.equals("tc2"))
			tc2 = TclUtil.ParseInt(value);
		
		else if(name.equals("ts2"))
			ts2 = TclUtil.ParseInt(value);
			
		else if(name.equals("tab2"))
			tab2 = value.toString();
		
		else if(name.equals("name2"))
			this.name2 = value.toString();
		
		else if(name.equals("operator"))
			operator = TclUtil.CheckEnum(MeasurementCondition.Op.class, value);
		
		else
			throw TclUtil.UnknownAttribute(tclName, name);
	}
}
