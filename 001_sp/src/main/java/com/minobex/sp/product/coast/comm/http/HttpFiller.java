/*
 * An HTTP filler entry with an id, a name and a type, or with an offset (-1 when unset) and blank
 * name and type, convertible to an IdNamePair.
 */
package com.minobex.sp.product.coast.comm.http;

import com.minobex.sp.comm.xml.system.IdNamePair;

public class HttpFiller
{
	public final  String name;
	public final  String type;
	int id;
	int offset = -1;
	
	HttpFiller(int id, String name, String type)
	{
		this.id = id;
		this.name = name;
		this.type = type;
	}
	
	HttpFiller(int id, int offset)
	{
		this.id = id;
		this.offset = offset;
		this.name = ""; 
		this.type = "";
	}
	
	public IdNamePair asIdNamePair()
	{
		return new IdNamePair(id, name);
	}
}
