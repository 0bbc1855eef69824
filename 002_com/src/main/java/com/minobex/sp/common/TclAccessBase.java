/*
 * Default TclAccess in which every operation fails with a TclException built by TclUtil around
 * tclName, except getAllAttributes, which returns an empty Tcl list. Subclasses override only what
 * they support and fall back here for the rest.
 */
package com.minobex.sp.common;

import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;

public abstract class TclAccessBase implements TclAccess
{
	protected String tclName;
	
	protected TclAccessBase(String tclName)
	{
		this.tclName = tclName;
	}
	
	protected TclAccessBase()
	{
		// This placeholder shows in error messages until setTclName replaces it.
		this.tclName = "TclName";
	}
	
	public void setTclName(String tclName)
	{
		this.tclName = tclName;
	}
	
	public TclObject getAllAttributes() throws TclException
	{
		return TclList.newInstance();
	}

	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
	{
		String attributeName = ref.name.toLowerCase();
		// The name is lowercased first, so "Children" or "CHILDREN-x" report that there are no
		// children rather than an unknown attribute.
		if (attributeName.equals("children") || attributeName.startsWith("children-")) 
		{
			throw TclUtil.NoChildrenMsg(tclName);
		} 
		else 
		{
			throw TclUtil.UnknownAttribute(tclName, attributeName);
		}
	}
	
	public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException
	{
		String attributeName = ref.name.toLowerCase();
		throw TclUtil.UnknownWritableAttribute(tclName, attributeName);
	}	
	
	public void deleteChild(TclJavaObjectRef ref) throws TclException
	{
		String childname = ref.name.toLowerCase();
		throw TclUtil.UndeletableChild(tclName, childname);
	}
	
	public TclAccess getChildHandle(List<TclJavaObjectRef> path) throws TclException 
	{
		// The requested path is traced before the error is thrown.
		TclUtil.DisplayTrace(path);
		throw TclUtil.NoChildrenMsg(tclName);
	}
	
	public TclAccess create(String childTypeName, TclObject ... params) throws TclException
	{
		throw TclUtil.NoCreateableChildren(tclName);
	}
}
