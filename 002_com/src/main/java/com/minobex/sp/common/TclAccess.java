/*
 * Lets a Tcl script read, write and delete attributes of a Java-side object, descend to a child
 * object along a path of references, and create children of a named type.
 */
package com.minobex.sp.common;

import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public interface TclAccess 
{
	TclObject getAllAttributes() throws TclException;
	TclObject getAttribute(TclJavaObjectRef attribute) throws TclException;	
	void setAttribute(TclJavaObjectRef attribute, TclObject value) throws TclException;		
	void deleteChild(TclJavaObjectRef ref) throws TclException;
	
	TclAccess getChildHandle(List<TclJavaObjectRef> path) throws TclException;
	TclAccess create(String childTypeName, TclObject ... params) throws TclException;
}
