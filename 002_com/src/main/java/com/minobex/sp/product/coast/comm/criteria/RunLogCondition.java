/*
 * Holds a message pattern, a level bit mask and a Comparison for one test case, named by ts and
 * tc. Comparison.evaluate tests a string against the pattern. setAttribute validates each key as
 * Tcl sets it, getAttribute and getAllAttributes read the fields back, and dumpTclConfig writes
 * them as one ls::config command. clone copies every field into a new instance.
 */
package com.minobex.sp.product.coast.comm.criteria;

import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class RunLogCondition extends Condition
{
	int ts;
    /**
     * The entries are ordered so that the one at index mask-1 names the levels set in mask. For
     * example, index 4 is info/error for 5 = 1|4, and index 6 is any for 7.
     */
    public static String[] LEVELS = new String[] {"info","warning","info/warning","error","info/error","warning/error","any"};
	int tc;
	String message;
	int levelMask;
	Comparison operator;
	
	public RunLogCondition()
	{
		super();
		message = "";
		// Bits 1, 2 and 4 stand for info, warning and error, as the is...Level methods read them;
		// 7 includes all three.
		levelMask = 1 | 2 | 4; // info, warning, error
		operator = Comparison.CONTAINS;
		tclName = "RunLogCondition";		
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String x) {
		this.message = x;
	}

	public int getLevelMask() {
		return levelMask;
	}
	
	
	/**
	 * 
	 * @return True if 'info' log levels should be matched, false if they should not be included in the matching
	 */
	public boolean isInfoLevel() {
		// Mask 5 (1|4) returns true here and in isErrorLevel, but false in isWarningLevel.
		return 0 != (1&levelMask);
	}
	
	/**
	 * 
	 * @return True if 'warning' log levels should be matched, false if they should not be included in the matching
	 */
	public boolean isWarningLevel() {
		return 0 != (2&levelMask);
	}

	/**
	 * 
	 * @return True if 'error' log levels should be matched, false if they should not be included in the matching
	 */
	public boolean isErrorLevel() {
		return 0 != (4&levelMask);
	}	
	
	public void setLevelMask(int x) {
		// Stores the mask unchecked; only setAttribute limits it to 1..7.
		this.levelMask = x;
	}

	public Comparison getOperator() {
		return operator;
	}

	public void setOperator(Comparison op) {
		this.operator = op;
	}

	@Override
	public boolean referencesTestCase(int ts_, int tc_) {
		return ts == ts_ && tc == tc_;
	}

	@Override
	public Condition clone() {
		// Copies every field into a fresh instance, the level mask included.
		RunLogCondition c = new RunLogCondition();
		c.description = this.description;
		c.message = message;
		c.levelMask = levelMask;
		c.operator = operator;
		c.tc = tc;
		c.ts = ts;
		return c;
	}


	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RunLogCondition) 
		{
			RunLogCondition c2 = (RunLogCondition) obj;
			// Equality uses the operator, message, ts and tc. A null message on the other object
			// returns false.
			if (c2.message == null) {
				// Should never get here
				return false;
			} else if (c2.operator == this.operator && c2.message.equals(this.message) && c2.ts == this.ts && c2.tc == this.tc) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public void dumpTclConfig(String varName, StringBuilder sb) 
	{
		// Emits one ls::config command holding Ts and Tc, Operator by constant name, LevelMask as
		// a number, and Message escaped by TclUtil and quoted.
		String pre = "\nls::config " + varName + " -";
		sb.append(pre + "Ts " + ts);
		sb.append(" -Tc " + tc);
		sb.append(" -Operator " + operator.name());
		sb.append(" -LevelMask " + levelMask);
		sb.append(" -Message \"" + TclUtil.EscapeForTcl(message) + "\"\n");
	}

	@Override
	public TclObject getAllAttributes() throws TclException
	{
		// Class and Description lead, then the remaining keys follow in alphabetical order.
		TclUtil util = new TclUtil();
		util.add("Class", tclName);
		util.add("Description", description);
		util.add("Operator", operator.name());
		util.add("LevelMask", levelMask);
		util.add("Message", message);
		util.add("Tc", tc);
		util.add("Ts", ts);
		return util.getList();
	}

	@Override
	public TclObject getAttribute(TclJavaObjectRef attr) throws TclException
	{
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
			
		else if(name.equals("message"))
			return TclUtil.CreatePair("Message",  message);
		
		else if(name.equals("levelmask"))
			return TclUtil.CreatePair("LevelMask", levelMask);
		
		else if(name.equals("operator"))
			return TclUtil.CreatePair("Operator", operator.name());
		
		throw TclUtil.UnknownAttribute(tclName, name);
	}

	@Override
	public void setAttribute(TclJavaObjectRef attr, TclObject value) throws TclException 
	{
		// Keys are lower-cased, so matching is case-insensitive, and class and description fall
		// through to UnknownAttribute. The message must be printable ASCII (space through tilde)
		// and may be empty because the pattern ends in *. levelmask is parsed as a long and held
		// to 1..7, which keeps at least one level bit set and keeps the int cast exact.
		String name = attr.name.toLowerCase();
		if(name.startsWith("children"))
			throw TclUtil.NoChildrenMsg(tclName);
		
		else if(name.equals("tc"))
			this.tc = TclUtil.ParseInt(value);
		
		else if(name.equals("ts"))
			this.ts = TclUtil.ParseInt(value);
			
		else if(name.equals("message"))
			this.message = TclUtil.CheckString("Message", value, "[\\x20-\\x7E]*", "Printable Ascii Characters");
		
		else if(name.equals("levelmask"))
			this.levelMask = (int) TclUtil.CheckRange("LevelMask", TclUtil.ParseLong(value), Long.valueOf(1), Long.valueOf(7));
		
		else if(name.equals("operator"))
			operator = TclUtil.CheckEnum(Comparison.class, value);
		
		else
			throw TclUtil.UnknownAttribute(tclName, name);
	}

	/**
	 * label is the display form that toString returns, while name() is what the Tcl dumps and
	 * ValueOf use.
	 */
	public static enum Comparison
	{
		STARTSWITH("StartsWith"),
		MATCHES("Matches"),
		CONTAINS("Contains"),
		ENDSWITH("EndsWith"),
		NOTMATCHES("!Matches");
		
		public final String label;
		
		private Comparison(String l) {label = l;}
		public String toString() {return label;}
		
		/**
		 * 
		 * @param current Current value
		 * @param pattern Pattern to match on
		 * @return True if the current value matches the given pattern
		 */
		public boolean evaluate(String current, String pattern)
		{
			// An empty pattern is a match for every constant, NOTMATCHES included. current is not
			// read in that case, so it may even be null.
			if (pattern.length() == 0) {
				// Always consider empty pattern to be a match
				return true;
			}
			
			// MATCHES and NOTMATCHES treat pattern as a regular expression matched against the
			// whole string. Pattern "err" on "error 5" fails MATCHES yet passes CONTAINS and
			// STARTSWITH, while "err.*" passes MATCHES.
			switch(this)
			{
			case STARTSWITH:
				return current.startsWith(pattern);
			case MATCHES:
				return current.matches(pattern);
			case CONTAINS:
				return current.contains(pattern);
			case ENDSWITH:
				return current.endsWith(pattern);
			case NOTMATCHES:
				return !current.matches(pattern);
			}
			
			// No constant reaches this line. Java requires it because a switch statement does not
			// count as exhaustive for return analysis.
			throw new IllegalArgumentException("Invalid Comparison");
		}
		
		public static Comparison ValueOf(String enumName) throws IllegalArgumentException
		{
			// Matches the constant name exactly and case-sensitively, such as NOTMATCHES and not
			// the label !Matches. A null name matches nothing and ends in the exception below
			// rather than a NullPointerException.
			for(int i=0; i<Comparison.values().length; i++)
			{
				if(Comparison.values()[i].name().equals(enumName))
				{
					return Comparison.values()[i];
				}
			}
			
			throw new IllegalArgumentException("Invalid Comparison: " + enumName);
		}
	}
}
