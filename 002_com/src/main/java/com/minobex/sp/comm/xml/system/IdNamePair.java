/*
 * Holds an integer id and a name and exposes them to Tcl scripts as two attributes through
 * TclAccessBase. The id attribute's label defaults to "Id" and can be renamed with setTclInfo, and
 * all three attribute methods read that label. Static helpers search arrays of pairs by id, by
 * name or by identity.
 */
package com.minobex.sp.comm.xml.system;

import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class IdNamePair extends TclAccessBase 
{
	private int id;
	private String name;
	private String idLabel = "Id";

	public IdNamePair(int id, String name) 
	{		
		super("");
		this.id = id;
		this.name = name;
	}
	public IdNamePair(String name, int id) 
	{		
		super("");
		this.id = id;
		this.name = name;
	}
	/**
	 * Copies id and name only; idLabel stays "Id" whatever the source's label is.
	 */
	public IdNamePair(IdNamePair in_value) 
	{
		this.id = in_value.id;
		this.name = in_value.name;
	}
	
	public String getName()
	{
		return name;
	}

	public int getId()
	{
		return id; 
	}

	public void setId(int in_value)
	{
		id = in_value;    	    
	}

	public void setName(String in_value)
	{
		name = in_value;    	    
	}
	
	/**
	 * cmDes becomes the Tcl name used in error messages; idName replaces the id label for later
	 * attribute access.
	 */
	public void setTclInfo(String cmDes, String idName)
    {
    	idLabel = idName;
    	setTclName(cmDes);
    }

    @Override
    public TclObject getAllAttributes() throws TclException
    {
    	TclUtil tclInfo = new TclUtil();
    	tclInfo.add(idLabel, id);
    	tclInfo.add("Name", name);
    	return tclInfo.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef r) throws TclException
    {
    	String path = r.name.toLowerCase();

    	// A pair has no children, so any children path gets that error rather than the unknown
    	// attribute error.
    	if (path.equals("children") || path.startsWith("children-"))
    	{
    		throw TclUtil.NoChildrenMsg(tclName);
    	}
    	else if(path.equalsIgnoreCase(idLabel))
    	{
    		// Matching ignores case, so with the default label "id", "Id" and "ID" all reach this
    		// branch.
    		return TclUtil.CreatePair(idLabel, id);
    	}
    	else if(path.equals("name"))
    	{
    		return TclUtil.CreatePair("Name", name);
    	}

    	throw TclUtil.UnknownAttribute(tclName, path);
    }
    
    @Override
    public void setAttribute(TclJavaObjectRef r, TclObject value) throws TclException
    {
        String attr = r.name.toLowerCase();
        if ("name"  .equals(attr) ) { name = value.toString(); }
        else if (idLabel.equalsIgnoreCase(attr))  { id      = TclUtil.ParseInt(value); }
        else                         { throw TclUtil.UnknownAttribute(tclName, attr);    }
    }
    
    public String toString()
    {
    	return getName();
    }    
    
	public static final IdNamePair FindByValue(IdNamePair[] list, int id)
	{
		for (IdNamePair in : list) 
		{
			if(in.id == id) return in;
		}
		return null;
	}
	
	public static final IdNamePair FindByName(IdNamePair[] list, String name)
	{
		for (IdNamePair in : list) 
		{
			if(in.name.equals(name)) return in;
		}
		return null;
	}
	
	/**
	 * The name match wins, so with pairs (7,"x") and (2,"7") the string "7" returns the second
	 * pair; a non-numeric string with no name match yields null.
	 */
	public static final IdNamePair FindByNameOrValue(IdNamePair[] list, String s)
	{
		IdNamePair res = FindByName(list, s);
		if(res == null)
		{
			try
			{
				res = FindByValue(list, Integer.parseInt(s));
			}
			catch(NumberFormatException e)
			{				
			}			
		}
		return res;
	}	
	
	/**
	 * Compares references, so an equal copy made with the copy constructor gives -1.
	 */
	public static final int FindIndex(IdNamePair[] list, IdNamePair p)
	{
		int i = 0;
		for (IdNamePair in : list) 
		{
			if(in == p) return i;
			i++;
		}
		return -1;
	}	
	
	public final boolean equalTo(IdNamePair in)
	{
		if (getId() != in.getId()) return false;
		if (!getName().equals(in.getName())) return false;
		return true;
	}	
}
