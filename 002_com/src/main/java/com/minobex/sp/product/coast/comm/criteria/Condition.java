/*
 * Base condition that carries a free-text description, with copy and equality based only on that
 * description, and exposes it to Tcl as a Description attribute through TclAccessBase. Subclasses
 * override clone, equals and dumpTclConfig. The nested Op enum turns a comparison result into a
 * boolean for the six relational operators.
 */
package com.minobex.sp.product.coast.comm.criteria;

import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class Condition extends TclAccessBase implements Cloneable
{
	   
		public static enum Op 
		{
			GT(">"), LT("<"), EQ("=="), NEQ("!="), GTE(">="), LTE("<=");

			public final String label;
	
			private Op(String label)
			{
				this.label = label;
			}
	
			@Override
			public String toString()
			{
				return label;
			}
			
			/**
			 * Takes the sign of a compareTo-style result, so cmp of -3 gives true for LT, LTE and
			 * NEQ and false for the rest; only the sign matters, not the size.
			 */
			public boolean evaluate(int cmp)
			{
				switch(this)
				{
					case GT:
					{
						return cmp > 0;
					}
					case GTE:
					{
						return cmp >= 0;
					}
					case LT:
					{
						return cmp < 0;
					}
					case LTE:
					{
						return cmp <= 0;
					}
					case EQ:
					{
						return cmp == 0;
					}
					case NEQ:
					{	
						return cmp != 0;
					}
					default:
					{
						throw new IllegalArgumentException("Invalid Operator");
					}
				}
			}
			
			/**
			 * Matches the constant name, such as "GTE", not the label ">="; the match is
			 * case-sensitive and throws IllegalArgumentException when nothing matches.
			 */
			public static Op ValueOf(String value)
			{
	
				Op n[];
				n = Op.values();
	
				for (int i = 0; i < n.length; i++)
				{
					if (n[i].name().equals(value))
					{
						return n[i];
					}
				}
	
				throw new IllegalArgumentException("Invalid Op: " + value);
			}
		}

	protected Condition()
	{
		super("Condition");
	}
	
	/**
	 * Returns the inherited tclName; Criterion uses it as the type name in the ls::create line it
	 * writes for its condition.
	 */
	String getTclName()
	{
		return tclName;
	}
	
	protected String description = "-undefined-";
	
	public void setDescription(String text)
	{	
		description = text;
	}
	
	public String getDescription()
	{
		return description;
	}

	public boolean referencesTestCase(int from, int to)
	{
		return false;
	}

	/**
	 * Builds a plain Condition, so a subclass that does not override clone would copy into the
	 * base type and lose its own fields.
	 */
	@Override
	public Condition clone()
	{
		Condition c;
		c = new Condition();
		c.description = description ;
		return c;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Only descriptions are compared, and instanceof accepts subclasses, so a base condition
		// can equal a subclass instance that has the same description.
		if(obj instanceof Condition)
		{
			if(((Condition)obj).description.equals(description))
				return true;
		}
		return false;
	}

	public void dumpTclConfig(String parent, StringBuilder stb)
	{
		stb.append("### BaseCondition, Meant to be overridden");
	}

//////////////////////////////////// tcl stuff ///////////////////////////////////////////////
	
	@Override
	public TclObject getAllAttributes() throws TclException
	{
		TclUtil stb;
		
		stb = new TclUtil();
		stb.add("Description", description);
		return stb.getList();
	}


	@Override
	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
	{
		String attr;
		attr = ref.name.toLowerCase();
		
		// The name is lower-cased first, so matching is case-insensitive; any name starting with
		// "children" is rejected because a base condition has no children.
		if(attr.startsWith("children"))
			throw TclUtil.NoChildrenMsg(tclName);
		else if(attr.equals("description"))
		{
			return TclUtil.CreatePair("Description", description);
		}
    	throw TclUtil.UnknownAttribute(tclName, attr);
	}
}
