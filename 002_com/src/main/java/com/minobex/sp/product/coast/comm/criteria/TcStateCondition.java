/*
 * Holds a condition on the state of one test case, named by ts and tc, as a state name plus an
 * operator. Tcl reads it through getAttribute and getAllAttributes and writes it through
 * setAttribute, which accepts only names in STATES. dumpTclConfig turns it back into an ls::config
 * command. clone copies the four data fields and the description, and equals compares those four
 * fields.
 */
package com.minobex.sp.product.coast.comm.criteria;

import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class TcStateCondition extends Condition
{
	int ts;
	int tc;
	String state;
	Condition.Op operator;
	/**
	 * These are the names setAttribute accepts for state; setState stores any string without this
	 * check.
	 */
	public static String[] STATES = new String[]{"UNINITIALIZED", "INITIALIZING", "INITIALIZED", "STARTING", "STARTED", "RUNNING", "STOPPING", "STOPPED", "CLEANUP"}; 
	
	public TcStateCondition()
	{
		super();
		// The state starts as an empty string, which is not one of the STATES names.
		state = "";
		operator = Op.EQ;
		tclName = "TcStateCondition";
	}
	
	public int getTs() {
		return ts;
	}

	public void setTs(int x) {
		this.ts = x;
	}

	public int getTc() {
		return tc;
	}

	public void setTc(int x) {
		this.tc = x;
	}

	public String getState() {
		return state;
	}

	public void setState(String x) {
		this.state = x;
	}

	public Condition.Op getOperator() {
		return operator;
	}

	public void setOperator(Condition.Op op) {
		this.operator = op;
	}

	@Override
	public boolean referencesTestCase(int ts_, int tc_) {
		// True only for the exact pair: ts 2, tc 7 matches (2, 7) but not (7, 2).
		return ts == ts_ && tc == tc_;
	}

	@Override
	public Condition clone() {
		TcStateCondition pc = new TcStateCondition();
		pc.description = this.description;
		pc.state = this.state;
		pc.operator = this.operator;
		pc.tc = this.tc;
		pc.ts = this.ts;
		return pc;
	}


	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TcStateCondition) 
		{
			// The operator is compared by identity and the state by content. A null state on the
			// other object returns false.
			TcStateCondition c2 = (TcStateCondition) obj;
			if (c2.state == null) {
				// Should never get here
				return false;
			} else if (c2.operator == this.operator && c2.state.equals(this.state) && c2.ts == this.ts && c2.tc == this.tc) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public void dumpTclConfig(String varName, StringBuilder sb) 
	{
		// Writes one ls::config command with Ts and Tc as numbers, the operator by constant name,
		// and the state in quotes as stored, without passing it through EscapeForTcl.
		String pre = "\nls::config " + varName + " -";
		sb.append(pre + "Ts " + ts);
		sb.append(" -Tc " + tc);
		sb.append(" -Operator " + operator.name());
		sb.append(" -State \"" + state + "\"\n");
	}

	@Override
	public TclObject getAllAttributes() throws TclException
	{
		// Class and Description lead, then the remaining keys follow in alphabetical order.
		TclUtil util = new TclUtil();
        util.add("Class", tclName);
        util.add("Description", description);
		util.add("Operator", operator.name());
		util.add("State", state);
		util.add("Tc", tc);
		util.add("Ts", ts);
		return util.getList();
	}

	@Override
	public TclObject getAttribute(TclJavaObjectRef attr) throws TclException
	{
		// Lower-casing makes key lookups case-insensitive.
		String name = attr.name.toLowerCase();
		if(name.startsWith("children"))
			throw TclUtil.NoChildrenMsg(tclName);
		
		else if(name.equals("class"))
			return TclUtil.CreatePair("Class", tclName);
		
        else if(name.equals("description"))
            return TclUtil.CreatePair("Description", description);
                        
		else if(name.equals("tc"))
			return TclUtil.CreatePair("Tc", tc);
		
		else if(name.equals("ts"))
			return TclUtil.CreatePair("Ts", ts);
			
		else if(name.equals("state"))
			return TclUtil.CreatePair("State",state);
		
		else if(name.equals("operator"))
			return TclUtil.CreatePair("Operator", operator.name());
		
		throw TclUtil.UnknownAttribute(tclName, name);
	}

	@Override
	public void setAttribute(TclJavaObjectRef attr, TclObject value) throws TclException 
	{
		// state goes through CheckRange against STATES, so a name not listed there throws. Keys
		// that match nothing, including class and description, end in UnknownAttribute.
		String name = attr.name.toLowerCase();
		if(name.startsWith("children"))
			throw TclUtil.NoChildrenMsg(tclName);
		
		else if(name.equals("tc"))
			this.tc = TclUtil.ParseInt(value);
		
		else if(name.equals("ts"))
			this.ts = TclUtil.ParseInt(value);
			
		else if(name.equals("state"))
			this.state = TclUtil.CheckRange(name, value.toString(), STATES);
		
		else if(name.equals("operator"))
			operator = TclUtil.CheckEnum(Condition.Op.class, value);
		
		else
			throw TclUtil.UnknownAttribute(tclName, name);
	}

}
