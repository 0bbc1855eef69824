/*
 * Holds one set of ULP positioning settings and exposes them to a Tcl scripting layer through
 * TclAccessBase. The settings cover subscriber and serving-cell identity, cell measurements,
 * quality of position, timers, positioning-technology flags, the ESLP address and
 * network-initiated start, plus a list of at most eight NeighborCell children as kept by create
 * and processNeighborCells. Tcl reads go through getAllAttributes and getAttribute, and writes go
 * through setAttribute, which matches names case-insensitively and range-checks most numeric and
 * string values as they arrive. validateInfo checks the whole state afterwards and returns the
 * first error message, or null. dumpTclConfig writes the state back out as Tcl script text, while
 * copyFrom and equals give a deep copy and a field-by-field comparison.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class UlpInfo extends TclAccessBase
{
	/**
	 * Version indexes are kept as the strings "0" and "1" in ulpVersion, and validateInfo rejects
	 * any other value; IsUlpVersion3 compares against "1".
	 */
	public static final String IDX_ULP_VERSION_2_0_0 = "0";
	public static final String IDX_ULP_VERSION_3_0_0 = "1";

	/**
	 * Lists the first 17 entries of POS_METHODS in the same order, which are the names left once
	 * the four entries of POS_METHOS_V3 are taken away.
	 */
	public static final String [] POS_METHOD_V2 = new String [] 
			 { "ecid",  "otdoa", "agps_set_based", "agps_set_assisted", "agps_set_assisted_pref", "agps_set_based_pref", "autonomous_gps", "aflt", 
				"eotd", "no_position", "historical_data_retrieval", 
				 "agnss_set_based", "agnss_set_assisted", "agnss_set_assisted_pref", "agnss_set_based_pref", "autonomous_gnss",  
				"session_info_query" };			
	
		/**
		 * validateInfo rejects any of these four names as srvPosMethod while ulpVersion is "0", so
		 * they can only be used with version index "1".
		 */
		public static final String [] POS_METHOS_V3 = new String [] { "generic_set_assisted", "generic_set_based", "gss", "other" };
		
		/**
		 * This is the full list that setAttribute matches srvposmethod against and that
		 * validateInfo requires srvPosMethod to be in, so a new method name must be added here to
		 * be accepted.
		 */
		public static final String [] POS_METHODS = new String [] 
				 { "ecid",  "otdoa", "agps_set_based", "agps_set_assisted", "agps_set_assisted_pref", "agps_set_based_pref", "autonomous_gps", "aflt", 
					"eotd", "no_position", "historical_data_retrieval", 
					 "agnss_set_based", "agnss_set_assisted", "agnss_set_assisted_pref", "agnss_set_based_pref", "autonomous_gnss",  
					"session_info_query", "generic_set_assisted", "generic_set_based", "gss", "other" };

		//---------------- Start: UlpInfo Parameters
	public String imsi = "440000000010102";
	/**
	 * setAttribute and validateInfo require exactly 3 decimal digits for mcc, and 2 or 3 for mnc.
	 */
	public String  mcc = "000";
	public String  mnc = "00";
	public int cellId = 0;
	public int physCellId = 0;
	public String  tac = "00000";
	/**
	 * The measurement fields start at -1, the lowest value setAttribute and validateInfo allow;
	 * RSRP accepts -1 to 97, RSRQ -1 to 34 and ta -1 to 1282.
	 */
	public int rsrpResult = -1;
	public int rsrqResult = -1;
	public int ta = -1;
	/**
	 * Cells are owned by this object: setAttribute and copyFrom store copies rather than the
	 * caller's instances, and list order decides child indexes, equality and dump order.
	 */
	public ArrayList<NeighborCell> neighborCells = new ArrayList<NeighborCell>();
	/**
	 * The four qop values are range-checked by validateInfo only while qopEn is true, and
	 * dumpTclConfig writes them only in that case.
	 */
	public boolean qopEn = false;
	public int qopHorAcc = 0;
	public int qopVerAcc = -1;
	public int qopMaxLocAge = -1;
	public int qopDelay = -1;
	/**
	 * setAttribute and validateInfo keep each of the three ut timers within 0 to 255.
	 */
	public int ut1Time = 11;
	public int ut2Time = 11;
	public int ut3Time = 10;
	public int posPeriod = 0;
	public boolean clnCfgFileEn = false;
	/**
	 * The default pair has id -1 and an empty name; once clnCfgFileEn is true, validateInfo
	 * reports an error until a non-empty name is set.
	 */
	public IdNamePair clnCfgFile = new IdNamePair(-1, "");
	/**
	 * POS_METHODS[1] is "otdoa", so a fresh object starts with that server positioning method.
	 */
	public String srvPosMethod = POS_METHODS[1];
	public boolean srvCfgFileEn = false;
	public IdNamePair srvCfgFile = new IdNamePair(-1, "");
	/**
	 * The seven technology flags are ints that setAttribute stores without a range check;
	 * validateInfo then accepts only 0 or 1 for each.
	 */
	public int setAssistedAGps = 1;
	public int setBasedAGps = 0;
	public int autoGps = 0;
	public int aflt = 0;
	public int ecid = 1;
	public int eotd = 0;
	public int otdoa = 1;
	//---------------- End: UlpInfo Parameters

	//---------------- UlpInfo: Versions

	public String ulpVersion = IDX_ULP_VERSION_2_0_0;
	/**
	 * Only when initByNet is true does validateInfo check startTime (0 to 65535) and startRate
	 * (0.001 to 1000), and only then does dumpTclConfig write them.
	 */
	public boolean initByNet = false;
	public int startTime = 5;
	/**
	 * startRate is filled from TclUtil.ParseFloat and widened into this double, and equals
	 * compares it with exact equality.
	 */
	public double startRate = 1.0;
	public boolean eslpAddrEn = false;
	/**
	 * eslpAddrType 0 makes validateInfo require an eslpAddr length of 1 to 255 characters, while 1
	 * makes it require an address accepted by IpAddressUtil; other type values pass without an
	 * address check.
	 */
	public int eslpAddrType = 0;
	public String eslpAddr = "e-slp.lte.911.ulp.example";
	public int st1Time = 10;
	public int st2Time = 10;
	/**
	 * When startSetIpAddrEn is true, validateInfo requires startSetIpAddr to be an address
	 * accepted by IpAddressUtil.IsValidAddress.
	 */
	public boolean startSetIpAddrEn = false;
	public String startSetIpAddr = "";
	
	/**
	 * The string passed to the base constructor is the Tcl type name for this object.
	 */
	public UlpInfo() {
		super("UlpInfo");
	}
	
	/**
	 * Builds a separate deep copy through copyFrom, so changing the new object's file pairs or
	 * neighbor cells does not touch ulpInfo.
	 */
	public UlpInfo(UlpInfo ulpInfo)
	{
		super("UlpInfo");
		copyFrom(ulpInfo);
	}
	
	/**
	 * Static test on the version index string; p must not be null, since its field is read
	 * directly.
	 */
	public static final boolean IsUlpVersion3(UlpInfo p )
	{
		return IDX_ULP_VERSION_3_0_0.equals(p.ulpVersion);
	}
	
	/**
	 * Copies every field; file pairs get fresh IdNamePair objects and each NeighborCell is added
	 * to this list as a new copy.
	 */
	public void copyFrom(UlpInfo p)
	{
		imsi = p.imsi;
		mcc = p.mcc;
		mnc = p.mnc;
		cellId = p.cellId;
		physCellId = p.physCellId;
		tac = p.tac;
		rsrpResult = p.rsrpResult;
		rsrqResult = p.rsrqResult;
		ta = p.ta;
		// The list is cleared first so that copying into an object that already has cells replaces
		// them instead of appending to them.
		neighborCells.clear();
		for (NeighborCell nc1 : p.neighborCells) {
			// Each cell is duplicated with NeighborCell.copyFrom; Java binds the new cell to the
			// enclosing instance of nc1, and NeighborCell reads no outer fields, so the copy
			// behaves the same.
			neighborCells.add(nc1.copyFrom());
		}
		qopEn = p.qopEn;
		qopHorAcc = p.qopHorAcc;
		qopVerAcc = p.qopVerAcc;
		qopMaxLocAge = p.qopMaxLocAge;
		qopDelay = p.qopDelay;
		ut1Time = p.ut1Time;
		ut2Time = p.ut2Time;
		ut3Time = p.ut3Time;
		posPeriod = p.posPeriod;
		clnCfgFileEn = p.clnCfgFileEn;
		// A new IdNamePair is built because setAttribute changes the pair in place through setId
		// and setName, and a shared pair would also change the source object.
		clnCfgFile = new IdNamePair(p.clnCfgFile);
		srvPosMethod = p.srvPosMethod;
		srvCfgFileEn = p.srvCfgFileEn;
		srvCfgFile = new IdNamePair(p.srvCfgFile);
		setAssistedAGps = p.setAssistedAGps;
		setBasedAGps = p.setBasedAGps;
		autoGps = p.autoGps;
		aflt = p.aflt;
		ecid = p.ecid;
		eotd = p.eotd;
		otdoa = p.otdoa;
		ulpVersion = p.ulpVersion;
		initByNet = p.initByNet;
		startTime = p.startTime;
		startRate = p.startRate;
		eslpAddrEn = p.eslpAddrEn;
		eslpAddrType = p.eslpAddrType;
		eslpAddr = p.eslpAddr;
		st1Time = p.st1Time;
		st2Time = p.st2Time;
		startSetIpAddrEn = p.startSetIpAddrEn;
		startSetIpAddr = p.startSetIpAddr;
	}
	
	/**
	 * Any exception thrown during the comparison, such as from a null field, is printed and
	 * reported as not equal rather than passed on.
	 */
	@Override
	public final boolean equals(Object o)
	{
		try
		{
			if (!(o instanceof UlpInfo)) return false;
			UlpInfo p = (UlpInfo) o;
			return _equals(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Strings are compared first, then ints, then enable flags, then file pairs by id and name,
	 * then neighbor cells by position, technology flags and version fields; the first mismatch
	 * returns false. Cells are compared in list order, so the same cells in a different order
	 * count as unequal.
	 */
	public boolean _equals(UlpInfo p)
	{
		if (p.imsi.equals(imsi) && p.mcc.equals(mcc) && p.mnc.equals(mnc) 
				&& p.tac.equals(tac) && p.srvPosMethod.equals(srvPosMethod))
		{
			if (p.cellId == cellId && p.physCellId == physCellId
				&& p.rsrpResult == rsrpResult && p.rsrqResult == rsrqResult 
				&& p.ta == ta && p.qopHorAcc == qopHorAcc && p.qopVerAcc == qopVerAcc
				&& p.qopMaxLocAge == qopMaxLocAge && p.qopDelay == qopDelay
				&& p.ut1Time == ut1Time && p.ut2Time == ut2Time && p.ut3Time==ut3Time
				&& p.posPeriod == posPeriod)
			{
				if (p.qopEn == qopEn
					&& p.clnCfgFileEn == clnCfgFileEn && p.srvCfgFileEn == srvCfgFileEn)
				{

					if (p.clnCfgFile.getId() == clnCfgFile.getId() 
							&& p.clnCfgFile.getName().equals(clnCfgFile.getName()))
					{
						if (p.srvCfgFile.getId() == srvCfgFile.getId() 
								&& p.srvCfgFile.getName().equals(srvCfgFile.getName()))
						{
							if (p.neighborCells.size() != neighborCells.size()) return false;
							for (int idx=0; idx<neighborCells.size(); idx++)
							{
								if (!neighborCells.get(idx).equals(p.neighborCells.get(idx))) return false;
							}
							// Positioning technology flags
							int []pf1 = new int[] {p.setAssistedAGps, p.setBasedAGps, p.autoGps, p.aflt, p.ecid, p.eotd, p.otdoa};
							int []pf2 = new int[] {setAssistedAGps, setBasedAGps, autoGps, aflt, ecid, eotd, otdoa};
							if (!Arrays.equals(pf1,pf2))
								return false;
				
							if (!ulpVersion.equals(p.ulpVersion)) return false;
							if( initByNet != p.initByNet)	 return false;
							if( startTime != p.startTime)	 return false;
							if( startRate != p.startRate)	 return false;
							if( eslpAddrEn != p.eslpAddrEn)	 return false;
							if( eslpAddrType != p.eslpAddrType)	 return false;
							if( ! eslpAddr.equals( p.eslpAddr))	 return false;
							if( st1Time != p.st1Time)	 return false;
							if( st2Time != p.st2Time)	 return false;
							if( startSetIpAddrEn != p.startSetIpAddrEn)	 return false;
							if( ! startSetIpAddr.equals( p.startSetIpAddr))	 return false;
							
							return true;
						}
					}
				}
			}
		}

		return false;
	}
	
	//------------ Start: TclAccess Interface --------------------------------------------------

	@Override
	public TclObject getAllAttributes() throws TclException
	{
		// Builds one flat name/value list holding every attribute. NumNeighborCell comes from the
		// list size and is not a stored field, so with three cells it reads 3.
		TclUtil allAttrs = new TclUtil();
		allAttrs.add("CellId", cellId);
		allAttrs.add("ClnCfgFileEn", clnCfgFileEn);
		allAttrs.add("ClnCfgFileLibrary", clnCfgFile.getId());
		allAttrs.add("ClnCfgFileName", clnCfgFile.getName());
		allAttrs.add("Imsi", imsi);
		allAttrs.add("Mcc", mcc);
		allAttrs.add("Mnc", mnc);
		allAttrs.add("NumNeighborCell", neighborCells.size());
		allAttrs.add("PhysCellId", physCellId);
		allAttrs.add("PosPeriod", posPeriod);
		allAttrs.add("RsrpResult", rsrpResult);
		allAttrs.add("RsrqResult", rsrqResult);
		allAttrs.add("SrvCfgFileEn", srvCfgFileEn);
		allAttrs.add("SrvCfgFileLibrary", srvCfgFile.getId());
		allAttrs.add("SrvCfgFileName", srvCfgFile.getName());
		allAttrs.add("SrvPosMethod", srvPosMethod);
		allAttrs.add("Ta", ta);
		allAttrs.add("Tac", tac);
		allAttrs.add("QopDelay", qopDelay);
		allAttrs.add("QopEn", qopEn);
		allAttrs.add("QopHorAcc", qopHorAcc);
		allAttrs.add("QopMaxLocAge", qopMaxLocAge);
		allAttrs.add("QopVerAcc", qopVerAcc);
		allAttrs.add("Ut1Time", ut1Time);
		allAttrs.add("Ut2Time", ut2Time);
		allAttrs.add("Ut3Time", ut3Time);
		
		allAttrs.add("UlpEslpAddrEn",eslpAddrEn);
		allAttrs.add("UlpEslpAddr",eslpAddr);
		allAttrs.add("UlpEslpAddrType",eslpAddrType);
		allAttrs.add("UlpInitByNtwkEn",initByNet);
		allAttrs.add("UlpPosTechSetAssistedAGps",setAssistedAGps);
		allAttrs.add("UlpPosTechSetBasedAGps",setBasedAGps);
		allAttrs.add("UlpPosTechAutoGps", autoGps);
		allAttrs.add("UlpPosTechAflt", aflt);
		allAttrs.add("UlpPosTechEcid", ecid);
		allAttrs.add("UlpPosTechEotd", eotd);
		allAttrs.add("UlpPosTechOtdoa", otdoa);
		allAttrs.add("UlpStartTime", startTime);
		allAttrs.add("UlpStartRate", startRate);
		allAttrs.add("UlpSt1Time", st1Time);
		allAttrs.add("UlpSt2Time", st2Time);
		allAttrs.add("UlpVersion", ulpVersion);		
		allAttrs.add("UlpSetIpAddrEn", startSetIpAddrEn);
		allAttrs.add("UlpSetIpAddr", startSetIpAddr);
		
		//--- Add Children
		TclUtil neighborCellList = new TclUtil();
		// Children are keyed by list position, e.g. NeighborCell0 and NeighborCell1 for two cells,
		// and this is the same naming getAttribute uses for "children".
		for (int i=0; i<neighborCells.size(); i++) {
			neighborCellList.add("NeighborCell" + i, neighborCells.get(i));
		}
		// The children are nested as a single "children" pair that holds its own list, rather than
		// being added to the top-level list one by one.
		allAttrs.add(TclUtil.CreatePair("children", neighborCellList.getList()));
		
		return allAttrs.getList();
	}

	@Override
	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
	{
		// Lowercase attribute names so lookups are case insensitive
		final String attributeName = ref.name.toLowerCase(); 
		
		// Each branch returns a name/value pair using the attribute's mixed-case Tcl name,
		// whatever case the caller used; unmatched names end in the UnknownAttribute exception at
		// the bottom.
		if      (attributeName.equals("imsi"))
			return TclUtil.CreatePair("Imsi", imsi);
		else if (attributeName.equals("mcc"))
			return TclUtil.CreatePair("Mcc", mcc);
		else if (attributeName.equals("mnc"))
			return TclUtil.CreatePair("Mnc", mnc);
		else if (attributeName.equals("cellid"))
			return TclUtil.CreatePair("CellId", cellId);
		else if (attributeName.equals("physcellid"))
			return TclUtil.CreatePair("PhysCellId", physCellId);
		else if (attributeName.equals("tac"))
			return TclUtil.CreatePair("Tac", tac);
		else if (attributeName.equals("rsrpresult"))
			return TclUtil.CreatePair("RsrpResult", rsrpResult);
		else if (attributeName.equals("rsrqresult"))
			return TclUtil.CreatePair("RsrqResult", rsrqResult);
		else if (attributeName.equals("ta"))
			return TclUtil.CreatePair("Ta", ta);
		else if (attributeName.equals("numneighborcell"))
			return TclUtil.CreatePair("NumNeighborCell", neighborCells.size());
		else if (attributeName.equals("qopen"))
			return TclUtil.CreatePair("QopEn", qopEn);
		else if (attributeName.equals("qophoracc"))
			return TclUtil.CreatePair("QopHorAcc", qopHorAcc);
		else if (attributeName.equals("qopveracc"))
			return TclUtil.CreatePair("QopVerAcc", qopVerAcc);
		else if (attributeName.equals("qopmaxlocage"))
			return TclUtil.CreatePair("QopMaxLocAge", qopMaxLocAge);
		else if (attributeName.equals("qopdelay"))
			return TclUtil.CreatePair("QopDelay", qopDelay);
		else if (attributeName.equals("ut1time"))
			return TclUtil.CreatePair("Ut1Time", ut1Time);
		else if (attributeName.equals("ut2time"))
			return TclUtil.CreatePair("Ut2Time", ut2Time);
		else if (attributeName.equals("ut3time"))
			return TclUtil.CreatePair("Ut3Time", ut3Time);
		else if (attributeName.equals("posperiod"))
			return TclUtil.CreatePair("PosPeriod", posPeriod);
		else if (attributeName.equals("clncfgfileen"))
			return TclUtil.CreatePair("ClnCfgFileEn", clnCfgFileEn);
		else if (attributeName.equals("clncfgfilelibrary"))
			return TclUtil.CreatePair("ClnCfgFileLibrary", clnCfgFile.getId());
		else if (attributeName.equals("clncfgfilename"))
			return TclUtil.CreatePair("ClnCfgFileName", clnCfgFile.getName());
		else if (attributeName.equals("srvposmethod"))
			return TclUtil.CreatePair("SrvPosMethod", srvPosMethod);
		else if (attributeName.equals("srvcfgfileen"))
			return TclUtil.CreatePair("SrvCfgFileEn", srvCfgFileEn);
		else if (attributeName.equals("srvcfgfilelibrary"))
			return TclUtil.CreatePair("SrvCfgFileLibrary", srvCfgFile.getId());
		else if (attributeName.equals("srvcfgfilename"))
			return TclUtil.CreatePair("SrvCfgFileName", srvCfgFile.getName());
		else if (attributeName.equals("ulppostechsetassistedagps"))
			return TclUtil.CreatePair("UlpPosTechSetAssistedAGps", setAssistedAGps);
		else if (attributeName.equals("ulppostechsetbasedagps"))
			return TclUtil.CreatePair("UlpPosTechSetBasedAGps", setBasedAGps);
		else if (attributeName.equals("ulppostechautogps"))
			return TclUtil.CreatePair("UlpPosTechAutoGps", autoGps);
		else if (attributeName.equals("ulppostechaflt"))
			return TclUtil.CreatePair("UlpPosTechAflt", aflt);
		else if (attributeName.equals("ulppostechecid"))
			return TclUtil.CreatePair("UlpPosTechEcid", ecid);
		else if (attributeName.equals("ulppostecheotd"))
			return TclUtil.CreatePair("UlpPosTechEotd", eotd);
		else if (attributeName.equals("ulppostechotdoa"))
			return TclUtil.CreatePair("UlpPosTechOtdoa", otdoa);

		// UlpInfo Additional Parameters
		else if (attributeName.equals("ulpeslpaddren"))
			return TclUtil.CreatePair("UlpEslpAddrEn", eslpAddrEn);
		else if (attributeName.equals("ulpeslpaddr"))
			return TclUtil.CreatePair("UlpEslpAddr", eslpAddr);
		else if (attributeName.equals("ulpeslpaddrtype"))
			return TclUtil.CreatePair("UlpEslpAddrType", eslpAddrType);
		else if (attributeName.equals("ulpinitbyntwken"))
			return TclUtil.CreatePair("UlpInitByNtwkEn", initByNet);
		else if (attributeName.equals("ulpstarttime"))
			return TclUtil.CreatePair("UlpStartTime", startTime);
		else if (attributeName.equals("ulpstartrate"))
			return TclUtil.CreatePair("UlpStartRate", startRate);
		else if (attributeName.equals("ulpst1time"))
			return TclUtil.CreatePair("UlpSt1Time", st1Time);
		else if (attributeName.equals("ulpst2time"))
			return TclUtil.CreatePair("UlpSt2Time", st2Time);
		else if (attributeName.equals("ulpversion"))
			return TclUtil.CreatePair("UlpVersion", ulpVersion);
		else if (attributeName.equals("ulpsetipaddren"))
			return TclUtil.CreatePair("UlpSetIpAddrEn", startSetIpAddrEn);
		else if (attributeName.equals("ulpsetipaddr"))
			return TclUtil.CreatePair("UlpSetIpAddr", startSetIpAddr);
		
		// Get Children
		else if (attributeName.equals("children") || attributeName.startsWith("children-"))
		{
			// NeighborCell0-(i)
			int index = ref.index;
			// When ParseChild yields a non-empty child reference, only names starting with
			// "neighborcell" are served, using ref.index; an empty reference falls through to the
			// full child list built below.
			String childRef = TclUtil.ParseChild(attributeName);

			if (childRef.length() > 0)
			{
				if      (childRef.startsWith("neighborcell"))
					return TclUtil.GetChildren("NeighborCell", index, neighborCells);
				else
					throw TclUtil.UnknownChild(tclName, childRef);
			}
			else
			{
				// Builds the same NeighborCell0..n-1 list as getAllAttributes, but without
				// wrapping it in a "children" pair.
				TclUtil childList = new TclUtil();
				for (int i=0; i<neighborCells.size(); i++) {
					childList.add("NeighborCell" + i, neighborCells.get(i));
				}
				return childList.getList();
			}
		}

		// Unknown Attribute
		else
			throw TclUtil.UnknownAttribute("UlpInfo", attributeName);
	}

	@Override
	public void setAttribute(TclJavaObjectRef ref, TclObject newValue) throws TclException
	{		
		// Lowercase attribute names so lookups are case insensitive
		final String attributeName = ref.name.toLowerCase(); 
		
		// Adds a neighbor cell given as a Tcl object reference: the string value is resolved with
		// TclUtil.GetObject and must be a NeighborCell, otherwise UnknownChild is thrown.
		if (attributeName.equals("children") || attributeName.equals("children-autofill"))
		{
			String childName = TclUtil.ParseChild(attributeName);
			int index = ref.index;
			Object child = TclUtil.GetObject(newValue.toString());
			if (child instanceof NeighborCell) {
				// Stores a copy, so later changes to the caller's cell do not reach this list.
				NeighborCell nc = ((NeighborCell)child).copyFrom();
				// Only an index from 1 to size-1 inserts at that position; index 0, a negative
				// index or one past the end appends. For example, with four cells, index 2 inserts
				// at 2 while index 0 appends as the fifth cell.
				if (index > 0 && index < neighborCells.size())
					neighborCells.add(index, nc);
				else
					neighborCells.add(nc);
			} else {
				throw TclUtil.UnknownChild("UlpInfo", childName);
			}
		}
		else if (attributeName.equals("imsi")) {
			// CheckString tests the value against the pattern and returns the string to store; the
			// last argument is the wording shown when it does not match.
			imsi = TclUtil.CheckString("Imsi", newValue, "[0-9]{15}", "15 decimal digits");
		}
		else if (attributeName.equals("mcc")) {
			mcc = TclUtil.CheckString("MCC", newValue, "[0-9]{3}", "3 decimal digits");
		}
		else if (attributeName.equals("mnc")) {
			mnc = TclUtil.CheckString("Mnc", newValue, "[0-9]{2,3}", "2 or 3 decimal digits");
		}
		else if (attributeName.equals("cellid"))
		{
			int cellIdVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("CellId", cellIdVal, 0L, 268435455L);
			cellId = cellIdVal;
		}
		else if (attributeName.equals("physcellid"))
		{
			int val = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("PhysCellId", val, 0L, 268435455L);
			physCellId = val;
		}
		else if (attributeName.equals("tac")) {
			// The pattern alone allows "99999", so the value is also parsed and range-checked;
			// "70000" passes the pattern but fails the 0 to 65535 check. The stored value stays a
			// string, so leading zeros as in "00042" are kept.
			String tacStr = TclUtil.CheckString("Tac", newValue, "[0-9]{5}", "5 decimal digits");
			int tacVal = Integer.parseInt(tacStr);
			TclUtil.CheckRange("Tac", tacVal, 0L, 65535L);
			tac = tacStr;
		}
		else if (attributeName.equals("rsrpresult")) {
			int rsrpVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("RsrpResult", rsrpVal, -1L, 97L);
			rsrpResult = rsrpVal;
		}
		else if (attributeName.equals("rsrqresult")) {
			int rsrqVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("RsrqResult", rsrqVal, -1L, 34L);
			rsrqResult = rsrqVal;
		}
		else if (attributeName.equals("ta")) {
			int taVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("Ta", taVal, -1L, 1282L);
			ta = taVal;
		}
		else if (attributeName.equals("numneighborcell")) {
			// The range is checked here first, so processNeighborCells gets a valid count; any
			// exception it throws is printed and not passed back to the Tcl caller.
			int numVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("NumNeighborCell", numVal, 0L, 8L);
			try {
				processNeighborCells(numVal);
			} catch (Exception e) {
				e.printStackTrace();
			} 

		}
		else if (attributeName.equals("qopen"))
			qopEn = TclUtil.ParseBoolean(newValue);
		else if (attributeName.equals("qophoracc"))
		{
			int intVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("QopHorAcc", intVal, 0L, 127L);
			qopHorAcc = intVal;
		}
		else if (attributeName.equals("qopveracc"))
		{
			int intVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("QopVerAcc", intVal, -1L, 127L);
			qopVerAcc = intVal;
		}
		else if (attributeName.equals("qopmaxlocage"))
		{
			int intVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("QopMaxLocAge", intVal, -1L, 65535L);
			qopMaxLocAge = intVal;
		}
		else if (attributeName.equals("qopdelay"))
		{
			int intVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("QopDelay", intVal, -1L, 7L);
			qopDelay = intVal;
		}
		else if (attributeName.equals("ut1time"))
		{
			int intVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("Ut1Time", intVal, 0L, 255L);
			ut1Time = intVal;
		}
		else if (attributeName.equals("ut2time"))
		{
			int intVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("Ut2Time", intVal, 0L, 255L);
			ut2Time = intVal;
		}
		else if (attributeName.equals("ut3time"))
		{
			int intVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("Ut3Time", intVal, 0L, 255L);
			ut3Time = intVal;
		}
		else if (attributeName.equals("posperiod"))
		{
			int posPeriodVal = TclUtil.ParseInt(newValue);
			TclUtil.CheckRange("PosPeriod", posPeriodVal, 0L, 86400L);
			posPeriod = posPeriodVal;
		}
		else if (attributeName.equals("clncfgfileen"))
			clnCfgFileEn = TclUtil.ParseBoolean(newValue);
		else if (attributeName.equals("clncfgfilelibrary"))
			clnCfgFile.setId(TclUtil.ParseInt(newValue));
		else if (attributeName.equals("clncfgfilename"))
			clnCfgFile.setName(newValue.toString());
		else if (attributeName.equals("srvposmethod")) {
			 String posMethod =  newValue.toString();
			 // CheckRange checks the text against POS_METHODS, and the value it returns, not the
			 // raw input, is what gets stored.
			 String foundMatch = TclUtil.CheckRange("SrvPosMethod", posMethod, POS_METHODS);
			 
			 // Server Positioning Method
			 srvPosMethod = foundMatch;
		}
		else if (attributeName.equals("srvcfgfileen"))
			srvCfgFileEn = TclUtil.ParseBoolean(newValue);
		else if (attributeName.equals("srvcfgfilelibrary"))
			srvCfgFile.setId(TclUtil.ParseInt(newValue));
		else if (attributeName.equals("srvcfgfilename"))
			srvCfgFile.setName(newValue.toString());
		else if (attributeName.equals("ulppostechsetassistedagps"))
			setAssistedAGps = TclUtil.ParseInt(newValue);
		else if (attributeName.equals("ulppostechsetbasedagps"))
			setBasedAGps = TclUtil.ParseInt(newValue);
		else if (attributeName.equals("ulppostechautogps"))
			autoGps = TclUtil.ParseInt(newValue);
		else if (attributeName.equals("ulppostechaflt"))
			aflt = TclUtil.ParseInt(newValue);
		else if (attributeName.equals("ulppostechecid"))
			ecid = TclUtil.ParseInt(newValue);
		else if (attributeName.equals("ulppostecheotd"))
			eotd = TclUtil.ParseInt(newValue);
		else if (attributeName.equals("ulppostechotdoa"))
			otdoa = TclUtil.ParseInt(newValue);

		// UlpInfo Additional Parameters
		else if (attributeName.equals("ulpeslpaddren"))	eslpAddrEn =   TclUtil.ParseBoolean(newValue);
		else if (attributeName.equals("ulpeslpaddr"))		eslpAddr =    	newValue.toString();
		else if (attributeName.equals("ulpeslpaddrtype"))eslpAddrType =  	TclUtil.ParseInt(newValue);
		else if (attributeName.equals("ulpinitbyntwken"))initByNet =   TclUtil.ParseBoolean(newValue);
		else if (attributeName.equals("ulpstarttime"))	startTime =  		TclUtil.ParseInt(newValue);
		else if (attributeName.equals("ulpstartrate"))	startRate =   		TclUtil.ParseFloat(newValue);
		else if (attributeName.equals("ulpst1time"))	st1Time =  			TclUtil.ParseInt(newValue);
		else if (attributeName.equals("ulpst2time"))	st2Time =  			TclUtil.ParseInt(newValue);
		else if (attributeName.equals("ulpversion"))	ulpVersion = 		newValue.toString();		
		else if (attributeName.equals("ulpsetipaddren"))startSetIpAddrEn =   TclUtil.ParseBoolean(newValue);
		else if (attributeName.equals("ulpsetipaddr"))	startSetIpAddr =    newValue.toString();
		else
			throw TclUtil.UnknownAttribute("UlpInfo", attributeName);		
	}

	/**
	 * Grows or shrinks the neighbor cell list to the requested count.
	 * @param num number of neighbor cells, 0 to 8
	 * @throws Exception if num is out of range
	 */
	public void processNeighborCells(int num) throws Exception {
		// Setting a count keeps the existing cells at the lower indexes and changes only the tail
		// of the list.
		if( num < 0 || num > 8)
			throw new Exception("num is out of bounds");
		//--- Get Rid of Extra
		while( num < neighborCells.size() ) {
			// Trimming from the end: with five cells and num 3, indexes 4 and then 3 are removed.
			neighborCells.remove(neighborCells.size() -1);
		}
		// Add additional
		while( num > neighborCells.size() ) {
			// New cells take NeighborCell defaults (physCellId 1, RSRP and RSRQ -1); with three
			// cells and num 6, three such cells are appended.
			neighborCells.add(new NeighborCell());
		}
	}
	
	/**
	 * Checks run in a fixed order and the first failure returns its message, so a caller sees one
	 * problem at a time; null means every check passed.
	 */
	public final String validateInfo()
	{
		 // Validate Ulp Version 
		 if ( !(ulpVersion.equals(IDX_ULP_VERSION_2_0_0) || ulpVersion.equals(IDX_ULP_VERSION_3_0_0)) ) {
			 return "ULP Version can only be 0 or 1";
		 }
		 
		 //IMSI
		 if (!imsi.matches("[0-9]{15}")) {
			 return "ULP IMSI must be exact 15 decimal digits";
		 }
		 
		 //MCC
		 if (!mcc.matches("[0-9]{3}")) {
			 return "ULP MCC must be exact 3 decimal digits";
		 }
		 
		 //MNC
		 if (!mnc.matches("[0-9]{2,3}")) {
			 return "ULP MNC must be 2 or 3 decimal digits";
		 }
		 
		 //CELL ID
		 if (0 > cellId || 268435455 < cellId) {
			 return Strings.GTEandLTE("ULP Cell Id", "0", "268435455");
		 }
		 
		 //Physical Cell Id
		 if (0 > physCellId || 503 < physCellId) {
			 return Strings.GTEandLTE("ULP Phys Cell Id", "0", "503");
		 }
		 
		 // TAC
		 if (!tac.matches("[0-9]{5}")) {
			 return "ULP TAC Must be exact 5 decimal digits";
			 
		 }
		 
		 // The pattern check just above guarantees five digits, so this parse gets a value from 0
		 // to 99999 and cannot throw.
		 int tac_int = Integer.parseInt(tac);
		 if (0 > tac_int || 65535 < tac_int) {
			 return Strings.GTEandLTE("ULP TAC", "0", "65535");
		 }
		 
		 //RSRP Result
		 if (-1 > rsrpResult || 97 < rsrpResult) {
			 return Strings.GTEandLTE("ULP RSRP Result", "-1", "97");
		 }

		 //RSRQ Result
		 if ((-1 > rsrqResult || 34 < rsrqResult)) {
			 return Strings.GTEandLTE("ULP RSRQ Result", "-1", "34");
		 }
		 
		 //Timing Advance
		 if (-1 > ta || 1282 < ta) {
			 return Strings.GTEandLTE("ULP Timing Advance", "-1", "1282");
		 }
		 
		 //Check Neighbor Cells
		 if (0 > neighborCells.size() || 8 < neighborCells.size()) {
			 return Strings.GTEandLTE("Number of Neighbor Cells", "0", "8");
		 }
		 else {
			 // Each cell is checked field by field, and the message names the cell's list index,
			 // e.g. "Neighbor Cell No.2 RSRP Result".
			 for (int idx = 0; idx < neighborCells.size(); idx++) {
				 if (0 > neighborCells.get(idx).physCellId || 503 < neighborCells.get(idx).physCellId) {
					 return Strings.GTEandLTE("Neighbor Cell No." + idx + " Physical Cell Id", "0", "503");
				 }
				 if (-1 > neighborCells.get(idx).rsrpResult|| 97 <neighborCells.get(idx).rsrpResult) {
					 return Strings.GTEandLTE("Neighbor Cell No." + idx + " RSRP Result", "-1", "97");
				 }
				 if (-1 > neighborCells.get(idx).rsrqResult || 34 < neighborCells.get(idx).rsrqResult) {
					 return Strings.GTEandLTE("Neighbor Cell No." + idx + " RSRQ Result", "-1", "34");
				 }
			 }
		 }
		 
		 //QopEn
		 if (qopEn) {
			 // These checks run only while qopEn is true, so out-of-range qop values are left
			 // alone while QoP is disabled.
			 if ((0 > qopHorAcc || 127 < qopHorAcc)) {
				 return Strings.GTEandLTE("ULP Horizontal Accuracy", "0", "127");
			 }
			 if (-1 > qopVerAcc || 127 < qopVerAcc) {
				 return Strings.GTEandLTE("ULP Vertical Accuracy", "-1", "127");
			 }
			 if ((-1 > qopMaxLocAge || 65535 < qopMaxLocAge)) {
				 return Strings.GTEandLTE("ULP Maximum Location Age", "0", "65535");
			 }
			 if ((-1 > qopDelay || 7 < qopDelay)) {
				 return Strings.GTEandLTE("ULP Delay", "-1", "7");
			 }
		}
		 
		 //Ut Time
		 if (0 > ut1Time || 255 < ut1Time) {
			 return Strings.GTEandLTE("ULP UT1 Time", "0", "255");
		 }
		 if (0 > ut2Time || 255 < ut2Time) {
			 return Strings.GTEandLTE("ULP UT2 Time", "0", "255");
		 }
		 if (0 > ut3Time || 255 < ut3Time) {
			 return Strings.GTEandLTE("ULP UT3 Time", "0", "255");
		 }
		 
		 //Pos Period
		 if (0 > posPeriod || 86400 < posPeriod) {
			 return Strings.GTEandLTE("ULP Pos Period", "0", "86400");
		 }

		 //Cln Cfg File
		 if (clnCfgFileEn && (clnCfgFile == null || clnCfgFile.getName().length() == 0)) {
			 return "ULP Client Configure TDF is not set";
		 }
		 
		 // This version check comes before the membership check below, so a version-3 method under
		 // version "0" gets the version message instead of "invalid".
		 if( ulpVersion.equals(IDX_ULP_VERSION_2_0_0)) {

			 // Check if Version 3 Pos Method is used; Don't allow it in server ULP Version 2.0.0
			 for (String s : POS_METHOS_V3) {
				if (s.equals(srvPosMethod))
					return "Current Selected Position Method can only be used when ULP Version is 1 (3.0.0)";				 
			 }
		}
		 
		 // The loop does not stop at the first match; any match sets the flag, and an empty or
		 // unknown name leaves it false.
		 boolean validPositionMethod = false;
		 for (String s : POS_METHODS) {
			if (s.equals(srvPosMethod))
				validPositionMethod = true;				 
		 }
		 if (!validPositionMethod)
			 return "Positioning Method is invalid";
		 
		 //Srv Cfg File
		 if (srvCfgFileEn && (srvCfgFile == null || srvCfgFile.getName().length() == 0)) {
			 return "ULP Server Configure TDF is not set";
		 }
		 
		 //UlpPosTechSetAssistedAGps
		 if(!(setAssistedAGps == 0 || setAssistedAGps == 1))
		 {
			 return "SET-assisted A-GPS Must be either 1 or 0";
		 }
	
		 //UlpPosTechSetBasedAGps
		 if(!(setBasedAGps == 0 || setBasedAGps == 1))
		 {
			 return "SET-based A-GPS Must be either 1 or 0";
		 }

		 //UlpPosTechAutoGps
		 if(!(autoGps == 0 || autoGps == 1))
		 {
			 return "Autonomous GPS Must be either 1 or 0";
		 }		
		 
		 //UlpPosTechAflt
		 if(!(aflt == 0 || aflt == 1))
		 {
			 return "AFLT Must be either 1 or 0";
		 }		
		 
		 //UlpPosTechEcid
		 if(!(ecid == 0 || ecid == 1))
		 {
			 return "E-CID Must be either 1 or 0";
		 }		
		 //UlpPosTechEotd
		 if(!(eotd == 0 || eotd == 1))
		 {
			 return "E-OTD Must be either 1 or 0";
		 }
		 
		 //UlpPosTechOtdoa
		 if( !(otdoa == 0 || otdoa == 1))
		 {
			 return "OTDOA Must be either 1 or 0";
		 }

		 //ESLP Address Type 0: FQDN
		 if (eslpAddrEn) {
			 // Type 0 checks length only: the address must be 1 to 255 characters, and its content
			 // is not examined.
			 if(eslpAddrType == 0) {
				 if( eslpAddr.length() > 255 ||
				 	eslpAddr.length() < 1 	)
				 return "ESLP Address Type is not valid FQDN";
			 }
		 }
		 
		 //ESLP Address Type 1: IP
		 if (eslpAddrEn) {
			 if(eslpAddrType == 1) {
				 if( eslpAddr == null )
					 return "ESLP Address Type is not valid IP";
				 // IsValidAddress returns null for an accepted address or an error text, which is
				 // appended to this message.
				 String error = IpAddressUtil.IsValidAddress(eslpAddr, true);
				 if( null != error)
					 return "ESLP Address Type is not valid IP, " + error;
			 }
		 }
		 
		 if(initByNet)
		 {
			 if(0 > startTime || 65535 < startTime)
			 {
				 return Strings.GTEandLTE("Start Time", "0", "65535");
			 }
			 
			 // startRate is a double, so a value such as 0.0005 falls below the 0.001 lower limit
			 // and is rejected.
			 if(0.001 > startRate || 1000 < startRate)
			 {
				 return Strings.GTEandLTE("Start Rate", "0.001", "1000");
			 }
		 }
		 
		if(startSetIpAddrEn) {
			 if( startSetIpAddr == null )
				 return "Starting SET IP Address is invalid";
			 String error = IpAddressUtil.IsValidAddress(startSetIpAddr, true);
			 if( null != error)
				 return "Starting SET IP Address is invalid, " + error;
		}
		 return null;
	}

	/**
	 * Only "neighborcell", in any case, can be created; the new cell is appended with default
	 * values and returned, and a ninth cell is refused.
	 */
	@Override
	public TclAccess create( String name, TclObject... args) throws TclException  
	{
		name = name.toLowerCase();

		if( name.equals("neighborcell") ) {
			if(neighborCells.size() >= 8) 
			{
				throw TclUtil.GenericException("Max NeighborCell reached");
			}
		NeighborCell neighborCell = new NeighborCell();
		neighborCells.add(neighborCell);
			return neighborCell;
		}
		else
			throw TclUtil.UnknownChild("UlpInfo", name);
	}

	@Override
	public void deleteChild( TclJavaObjectRef ref) throws TclException
	{
		int idx = ref.index;
		// A zero or negative index is treated as 0, so such a request targets the first cell.
		if( ref.index <= 0 ) 
			idx = 0;
		String name = ref.name.toLowerCase();
		if( "neighborcell".equals(name) )
		{
			// Removing a cell shifts the later cells down, which changes the NeighborCellN names
			// that getAllAttributes and getAttribute report for them.
			TclUtil.DeleteListItem(neighborCells, idx, "NeighborCell");
		}
		else
			throw TclUtil.UndeletableChild(tclName, name);
	}

	/**
	 * Only the first reference in refs is used; as in deleteChild, an index of zero or below
	 * becomes 0.
	 */
	@Override
	public TclAccess getChildHandle( List<TclJavaObjectRef> refs) throws TclException
	{
		TclUtil.DisplayTrace(refs);
		TclJavaObjectRef ref = refs.get(0);
		String name = ref.name.toLowerCase();
		int idx = ref.index;
		if( ref.index <= 0 ) 
			idx = 0;
		if( "neighborcell".equals(name) )
		{
			return TclUtil.GetChild("NeighborCell", idx, neighborCells);
		}
		else
			throw TclUtil.UnknownChild(tclName, name);
	}

	//------------ End: TclAccess Interface --------------------------------------------------
	
	//------------ Start: TCL Config Dump Interface ---------------------------------------
	
	public void dumpTclConfig(String refName, StringBuilder sb) 
	{
		// Appends text to sb instead of returning it. refName is placed directly before each
		// "-Name value" fragment with no line break, so refName itself must carry any line start
		// and command prefix, as NeighborCell.dumpTclConfig builds for itself.
		sb.append("\n\n### ULP Information\n");

		sb.append(refName + "-Imsi " + imsi);		
		sb.append(refName + "-Mcc " + mcc);
		sb.append(refName + "-Mnc " + mnc);
		sb.append(refName + "-CellId " + cellId);
		sb.append(refName + "-PhysCellId " + physCellId);
		sb.append(refName + "-Tac " + tac);
		sb.append(refName + "-RsrpResult " + rsrpResult);
		sb.append(refName + "-RsrqResult " + rsrqResult);
		sb.append(refName + "-Ta " + ta);

		sb.append(refName + "-UlpPosTechSetAssistedAGps " + setAssistedAGps);
		sb.append(refName + "-UlpPosTechSetBasedAGps " + setBasedAGps);
		sb.append(refName + "-UlpPosTechAutoGps " + autoGps);
		sb.append(refName + "-UlpPosTechAflt " + aflt);
		sb.append(refName + "-UlpPosTechEcid " + ecid);
		sb.append(refName + "-UlpPosTechEotd " + eotd);
		sb.append(refName + "-UlpPosTechOtdoa " + otdoa);
		
		// Values that depend on an enable flag are written only when that flag is true, so a
		// disabled feature dumps just its flag.
		sb.append(refName + "-UlpSetIpAddrEn " + startSetIpAddrEn );
		if( startSetIpAddrEn)
			sb.append(refName + "-UlpSetIpAddr " + startSetIpAddr);

		sb.append(refName + "-UlpEslpAddrEn " + eslpAddrEn );
		if( eslpAddrEn) {
			sb.append(refName + "-UlpEslpAddr " + eslpAddr);
			sb.append(refName + "-UlpEslpAddrType " + eslpAddrType);
		}

		sb.append(refName + "-UlpInitByNtwkEn " + initByNet );
		if( initByNet ) {
			sb.append(refName + "-UlpStartTime " + startTime);
			sb.append(refName + "-UlpStartRate " + startRate);
			sb.append(refName + "-UlpSetIpAddrEn " + startSetIpAddrEn );
			if( startSetIpAddrEn )
				sb.append(refName + "-UlpSetIpAddr " + startSetIpAddr);
		}
		
		sb.append(refName + "-UlpSt1Time " + st1Time);
		sb.append(refName + "-UlpSt2Time " + st2Time);
		sb.append(refName + "-UlpVersion " + ulpVersion);
		
		sb.append(refName + "-QopEn " + qopEn);
		if (qopEn) {
			sb.append(refName + "-QopHorAcc " + qopHorAcc);
			sb.append(refName + "-QopVerAcc " + qopVerAcc);
			sb.append(refName + "-QopMaxLocAge " + qopMaxLocAge);
			sb.append(refName + "-QopDelay " + qopDelay);
		}
		sb.append(refName + "-Ut1Time " + ut1Time);
		sb.append(refName + "-Ut2Time " + ut2Time);
		sb.append(refName + "-Ut3Time " + ut3Time);
		
		sb.append(refName + "-PosPeriod " + posPeriod);
		sb.append(refName + "-ClnCfgFileEn " + clnCfgFileEn);
		if (clnCfgFileEn) {
			sb.append(refName + "-ClnCfgFileLibrary " + clnCfgFile.getId());
			sb.append(refName + "-ClnCfgFileName \"" + TclUtil.EscapeForTcl(clnCfgFile.getName()) + "\"");
		}
		sb.append(refName + "-SrvPosMethod " + srvPosMethod);
		sb.append(refName + "-SrvCfgFileEn " + srvCfgFileEn);
		if (srvCfgFileEn) {
			sb.append(refName + "-SrvCfgFileLibrary " + srvCfgFile.getId());
			sb.append(refName + "-SrvCfgFileName \"" + TclUtil.EscapeForTcl(srvCfgFile.getName()) + "\"");
		}

		// The count is taken from the list size, and the cells themselves are dumped afterwards,
		// each through its own child reference.
		sb.append(refName + "-NumNeighborCell " + neighborCells.size());
		sb.append("\n");
		
		if (!neighborCells.isEmpty()) 
		{
			sb.append("\n### NeighborCells\n");
			for (int i=0; i<neighborCells.size(); i++) 
			{
				sb.append("\n### NeighborCell_" + i);
				NeighborCell ng = neighborCells.get(i);
				// The child path is fixed to $dmf_.UlpInfo and does not use refName; the index i
				// is the cell's list position.
				String neighborCellObj = "[ls::get $dmf_.UlpInfo -children-NeighborCell-(" + i + ")]";
				sb.append("\nset neighborcell_ " + neighborCellObj);
				// The Tcl variable set just above becomes the parentRef that each cell writes its
				// own ls::config lines against.
				ng.dumpTclConfig("$neighborcell_", sb);
			}
		}
	}
	
	//------------ End: TCL Config Dump Interface ------------------------------------------
	
	public class NeighborCell extends TclAccessBase
	{
		/**
		 * physCellId starts at 1, while the RSRP and RSRQ values start at -1, the lowest value
		 * each range allows.
		 */
		public int physCellId = 1;
		public int rsrpResult = -1;
		public int rsrqResult = -1;
		
		public NeighborCell()
		{
			super("NeighborCell");
		}
		
		/**
		 * Despite its name, this returns a new cell holding this cell's three values and leaves
		 * this cell unchanged; UlpInfo uses it whenever a cell is duplicated.
		 */
		public NeighborCell copyFrom()
		{
			NeighborCell nc = new NeighborCell();
			nc.physCellId = physCellId;
			nc.rsrpResult = rsrpResult;
			nc.rsrqResult = rsrqResult;
			return nc;
		}
		
		//------------ Start: TclAccess Interface ------------
		
		@Override
		public TclObject getAllAttributes() throws TclException
		{
			// Returns the three values as a flat name/value list, with no children entry.
			TclUtil allAttrs = new TclUtil();
			allAttrs.add("PhysCellId", physCellId);
			allAttrs.add("RsrpResult", rsrpResult);
			allAttrs.add("RsrqResult", rsrqResult);
			return allAttrs.getList();
		}

		@Override
		public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
		{
			// Names are matched case-insensitively, and any name beginning with "children" is
			// refused because a cell has no children.
			String attrName = ref.name.toLowerCase();
			
			if (attrName.startsWith("children"))
				throw TclUtil.NoChildrenMsg(tclName);
			
			if (attrName.equals("physcellid"))
				return TclUtil.CreatePair("PhysCellId", physCellId);
			else if (attrName.equals("rsrpresult"))
				return TclUtil.CreatePair("RsrpResult", rsrpResult);
			else if (attrName.equals("rsrqresult"))
				return TclUtil.CreatePair("RsrqResult", rsrqResult);
			else
				throw TclUtil.UnknownAttribute(tclName, attrName);
		}

		@Override
		public void setAttribute(TclJavaObjectRef ref, TclObject newValue) throws TclException
		{
			String attrName = ref.name.toLowerCase();
			
			if (attrName.startsWith("children"))
				throw TclUtil.NoChildrenMsg(tclName);
			
			// Each value is range-checked before it is stored, so a failed check leaves the old
			// value in place: physCellId 0 to 503, RSRP -1 to 97, RSRQ -1 to 34.
			if (attrName.equals("physcellid")) 
			{
				int val = TclUtil.ParseInt(newValue);
				TclUtil.CheckRange("PhysCellId", val, 0L, 503L);
				physCellId = val;
			}
			else if (attrName.equals("rsrpresult")) 
			{
				int val = TclUtil.ParseInt(newValue);
				TclUtil.CheckRange("RsrpResult", val, -1L, 97L);
				rsrpResult = val;
			}
			else if (attrName.equals("rsrqresult")) 
			{
				int val = TclUtil.ParseInt(newValue);
				TclUtil.CheckRange("RsrqResult", val, -1L, 34L);
				rsrqResult = val;
			}
			else
				throw TclUtil.UnknownAttribute(tclName, attrName);
		}
		
		//------------ Start: Equals() ---------------------------
		
		@Override
		public final boolean equals(Object o)
		{
			// Any exception raised during the comparison is printed and treated as not equal,
			// matching UlpInfo.equals.
			try
			{
				if (!(o instanceof NeighborCell)) return false;
				NeighborCell other = (NeighborCell) o;
				return _equals(other);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return false;
			}
		}
		
		/**
		 * Two cells are equal when all three ints match; UlpInfo._equals relies on this to compare
		 * neighbor lists position by position.
		 */
		private boolean _equals(NeighborCell other) 
		{
			if (physCellId == other.physCellId &&
				rsrpResult == other.rsrpResult &&
				rsrqResult == other.rsrqResult) {
				return true;
			}
			else
				return false;
		}
		
		//------------ End: Equals() ---------------------------
		
		//------------ End: TclAccess Interface ------------

		//------------ Start: TCL Config Dump Interface -------------
		
		public void dumpTclConfig(String parentRef, StringBuilder sb)
		{
			// Each line starts with a newline and "ls::config parentRef", so every value is
			// written as a separate configuration command for that reference.
			final String tab = "\nls::config " + parentRef + " ";
			sb.append(tab + "-PhysCellId " + physCellId);
			sb.append(tab + "-RsrpResult " + rsrpResult);
			sb.append(tab + "-RsrqResult " + rsrqResult);
			sb.append("\n");
		}
		
		//------------ End: TCL Config Dump Interface -------------
	}
}
