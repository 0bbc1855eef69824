/*
 * One step of a reference path; index -1 means no index, and prev links to the step before.
 */
package com.minobex.sp.common;

public class TclJavaObjectRef
{
	public String name;
	public int index = -1;
	public String key;
	public TclJavaObjectRef prev;
	public Object javaObject;
}
