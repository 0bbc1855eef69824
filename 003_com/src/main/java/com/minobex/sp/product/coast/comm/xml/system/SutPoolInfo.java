/*
 * Holds one SUT pool: an id, a name, a save level, a type, a list of SUT id/name pairs and a list
 * of metadata pairs, and exposes them to Tcl scripts through the TclAccessBase attribute methods.
 * Names and types set from Tcl through setAttribute are checked with ValidateName and
 * ValidateType, while validate re-checks a whole pool and returns the first error message or null.
 * equals and hashCode cover id, type, name, metadata and SUTs but not saveLevel, so two pools that
 * differ only in save level are equal. The save level is read as seconds since the epoch when it
 * is shown to Tcl as LastSavedDate.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class SutPoolInfo extends TclAccessBase
{
	public static final int MAX_SUT_POOLS=32;
	/**
	 * validate rejects pools with more SUTs than this, but its messages spell out 24 as literal
	 * text, so changing this value means updating those strings too.
	 */
	public static final int MAX_SUTS_IN_POOLS=24;
	private int id;
	private String name;
	private int saveLevel;
	private String type;
	/**
	 * Final so that copyFrom and setSuts refill this same list; a list obtained from getSuts stays
	 * live and sees later changes.
	 */
	private final List<IdNamePair> suts=new ArrayList<>();
	/**
	 * Unlike suts, setMetaData replaces this reference, so the list may be shared with the caller.
	 */
	private List<NVPair> metaData;
	
	public SutPoolInfo()
	{
		super("SutPoolInfo");
		id=0;
		name="";
		saveLevel=0;
		type="";	
		metaData=new ArrayList<>();
	}
	/**
	 * metaData must exist before copyFrom runs, because copyFrom clears and refills it rather than
	 * assigning it.
	 */
	public SutPoolInfo(SutPoolInfo i)
	{
		metaData=new ArrayList<>();
		copyFrom(i);
	}
	/**
	 * lastSaved becomes saveLevel, in the seconds-since-epoch form that LastSavedDate uses; name
	 * is stored as given, without setName's blank handling.
	 */
	public SutPoolInfo(int id,String name, int lastSaved, String type)
	{
		super("SutPoolInfo");
		this.id=id;
		this.name=name;
		this.saveLevel=lastSaved;
		this.type=type;	
		metaData=new ArrayList<>();
	}
	public final int getId()
	{
		return id;
	}
	public final String getName()
	{
		return name;
	}
	public final int getSaveLevel()
	{
		return saveLevel;
	}
	public final String getType()
	{
		return type;
	}
	public final List<NVPair> getMetaData()
	{
		return metaData;
	}
	public final List<IdNamePair> getSuts()
	{
		return(suts);
	}
	/**
	 * Joins only the SUT ids, with commas and no spaces: ids 3 and 7 give "3,7", and an empty list
	 * gives an empty string.
	 */
	public final String getSutsCsv()
	{
		String s="";
		for(IdNamePair x:suts)
		{
			if(s.length()>0)
			{
				s+=",";
			}
			s+=x.getId();
		}
		return(s);
	}
	public final void setId(int i)
	{
		id=i;
	}
	/**
	 * Rejects null; an empty or all-whitespace name such as "   " is replaced by a fixed
	 * placeholder. Other names are stored without a ValidateName check.
	 */
	public final void setName(String name)
	{
		if(name==null) throw new NullPointerException("name is null");
		if(name.trim().length()==0)
		{
			this.name="missing-empty_string";
			return;
		}
		this.name=name; 
	}
	public final void setSaveLevel(int i)
	{
		saveLevel=i;
	}
	public final void setType(String i)
	{
		type=i;
	}
	/**
	 * Keeps the given list itself, not a copy, so later edits through either reference, including
	 * the clear in copyFrom, show in both.
	 */
	public final void setMetaData(List<NVPair> pairs)
	{
		if(pairs==null) throw new NullPointerException("meta_data is null");
		metaData=pairs;
	}
	/**
	 * Copies the entries into the owned list, so later changes to sids do not affect the pool.
	 */
	public final void setSuts(List<IdNamePair> sids)
	{
		if(sids==null) throw new NullPointerException("_suts is null");
		suts.clear();
		suts.addAll(sids);
	}
	public final String toString()
	{
		return(getName());
	}

	public final void copyFrom(SutPoolInfo i)
	{
		name=i.name;
		id=i.id;
		saveLevel=i.saveLevel;
		type=i.type;
		
		metaData.clear();
		metaData.addAll(i.metaData);

		suts.clear();
		suts.addAll(i.suts);
	}

	/**
	 * saveLevel is left out here and in hashCode, which hashes the same five fields, so pools that
	 * are equal also hash alike.
	 */
	@SuppressWarnings("SimplifiableIfStatement")
	public final boolean equals(Object o)
	{
		if(!(o instanceof SutPoolInfo)) return(false); 
		SutPoolInfo p=(SutPoolInfo)o;
		
		if(p.id!=id) return(false);
		if(!p.type.equals(type)) return(false); 
		if(!p.name.equals(name)) return(false); 
		if(!p.metaData.equals(metaData)) return(false); 
		if(!p.suts.equals(suts)) return(false); 
		return(true);
	}

	public final int hashCode()
	{
		return(Objects.hash(id, type, name, metaData, suts));
	}

	public final String validate()
	{
		return(validate(false));
	}

	/**
	 * Checks name, then type, then an empty SUT list, then the 24-SUT limit, and returns the first
	 * failure's message, short or multi-line, or null when all pass; a valid name and type with 25
	 * SUTs gives the exceeds-maximum message.
	 */
	@SuppressWarnings("all")
	public final String validate(boolean short_message)
	{
		if(!SutPoolInfo.ValidateName(getName())) 
		{
			if(short_message) return("Invalid SUT Pool Name exceeds maximum 64 characters");
			return("Invalid SUT Pool Name\nASCII only with no leading or trailing spaces\nMaximum length 64 characters");
		}
		if(!SutPoolInfo.ValidateType(getType())) 
		{
			if(short_message) return("Invalid SUT Pool Type exceeds maximum 30 characters");
			return("Invalid SUT Pool Type\nASCII only with no leading or trailing spaces\nMaximum length 30 characters");
		}
		if(getSuts().size()==0)
		{
			if(short_message) return("Invalid SUT Pool no SUTs specified");
			return("Invalid SUT Pool\nMust specify at least 1 SUT");
		}
		if(getSuts().size() > MAX_SUTS_IN_POOLS)
		{
			if(short_message) return("Invalid SUT Pool SUTs exceeds maximum 24");
			return("Invalid SUT Pool\nExceeds maximum of 24 SUTs");
		}
		return(null);
	}
	public static boolean ValidateName(String name)
	{
		return(TsInfo.validateName(name));
	}
	public static boolean ValidateType(String type)
	{
		// Rejects types over 30 characters, with leading or trailing whitespace, or with any
		// character outside printable ASCII 0x20 to 0x7E. "abc" passes, " abc" fails the trim
		// check, and an empty string passes. A null type throws.
		int l=type.length();
		if(l>30) return(false);
		if(type.length()!=type.trim().length()) return(false);
		return(type.matches("[\\x20-\\x7E]*"));
	}

	public final boolean containsSut(int sutId) {
		for(IdNamePair sut : suts) {
			if(sut.getId() == sutId) return(true);
		}
		return(false);
	}

	// TCL Object Support Methods
	public final TclObject getAllAttributes() throws TclException 
	{
		TclUtil t=new TclUtil();
		t.add("Id",id);
		// saveLevel is taken as seconds and scaled to milliseconds for Date, and 1000L keeps the
		// product in long so it cannot overflow int. A value of 60 gives one minute after the
		// epoch, formatted by Date.toString in the default time zone.
		t.add("LastSavedDate", new Date(1000L * saveLevel).toString());
		t.add("Name",name);
		t.add("Type",type);
		
		TclUtil children=new TclUtil();
		// Each SUT is listed under a positional key, Sut0, Sut1 and so on, and the list is nested
		// inside a children pair.
		for(int i=0;i<suts.size();i++) 
		{
			children.add("Sut"+i, suts.get(i));
		}
		t.add(TclUtil.CreatePair("children", children.getList()));
		return(t.getList());
	}
	public final TclObject getAttribute(TclJavaObjectRef attr) throws TclException 
	{
		String attrName=attr.name.toLowerCase();
		// The name is lowercased first, so matching ignores case. An empty parsed child name
		// returns every SUT in the same Sut0, Sut1 form that getAllAttributes uses.
		if(attrName.equals("children")||attrName.startsWith("children-"))
		{
			int index=attr.index;
			String name=TclUtil.ParseChild(attrName);
			
			if(name.length()==0)
			{
				TclUtil t=new TclUtil();
				for(int i=0;i<suts.size();i++) t.add("Sut"+i, suts.get(i));
				return(t.getList());
			}
			
			// Only the child name "sut" is accepted; it is resolved through GetChildren with the
			// reference's index, and any other child name throws.
			if(name.equals("sut"))
			{	
				return(TclUtil.GetChildren("Sut",index,suts));
			}
			throw TclUtil.UnknownChild(tclName, name);
		}
		if(attrName.equals("name"))
		{
			return(TclUtil.CreatePair("Name", name));
		}
		if(attrName.equals("id"))
		{
			return(TclUtil.CreatePair("Id",id));  
		}
		if(attrName.equals("lastsaveddate"))
		{
			return(TclUtil.CreatePair("LastSavedDate",new Date(1000L * saveLevel).toString()));  
		}
		if(attrName.equals("type"))
		{
			return(TclUtil.CreatePair("Type", type));
		}
		throw TclUtil.UnknownAttribute(tclName,attrName);  
	}
	@SuppressWarnings("all")
	public final void setAttribute(TclJavaObjectRef attr, TclObject v) throws TclException 
	{
		String attrName=attr.name.toLowerCase();
		// Only name, id and type can be written; lastsaveddate and any other name fall through to
		// the unknown-writable error.
		if(attrName.startsWith("children"))
		{
			throw TclUtil.NoChildrenMsg(tclName);
		}
		if(attrName.equals("name"))
		{
			// A name that fails ValidateName leaves the current name unchanged and throws. Unlike
			// setName, this path applies no blank-name placeholder.
			if(SutPoolInfo.ValidateName(v.toString()))
			{
				name=v.toString();
				return;
			}
			throw TclUtil.GenericException("SUT Pool name must be under 64 characters");
		}
		if(attrName.equals("id"))
		{
			// The Tcl value is converted by TclUtil.ParseInt, and no range check is applied to the
			// id.
			id=TclUtil.ParseInt(v);
			return;
		}
		if(attrName.equals("type"))
		{
			if(ValidateType(v.toString()))
			{
				type=v.toString();
				return;
			}
			throw TclUtil.GenericException("SUT Pool type must be under 30 characters");
		}
		throw TclUtil.UnknownWritableAttribute(tclName, attrName);
	}
}
