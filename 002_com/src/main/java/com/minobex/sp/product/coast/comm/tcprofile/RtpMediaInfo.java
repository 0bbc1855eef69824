/*
 * Holds RTP media settings for transmit, receive or both, and exposes them to a Tcl layer through
 * TclAccess. Scripts read one attribute with getAttribute or all of them with getAllAttributes,
 * and write through setAttribute, which lower-cases the name and range-checks numbers before
 * storing. dumpTclConfig writes the same values as -Name value options, choosing the interval,
 * size and TDF fields from direction. The object has no children, so the child operations throw.
 * copyFrom, used by the copy constructor, puts new TDF pair objects in place, and equals compares
 * every field.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import static com.minobex.sp.common.TclUtil.*;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class RtpMediaInfo implements TclAccess {

	/**
	 * Direction codes: 1 is transmit, 2 is receive, 3 is both. setAttribute accepts only 1 to 3,
	 * and dumpTclConfig tests the literal values 2 and 3.
	 */
	public static final int DIRECTION_TX   = 1;
	public static final int DIRECTION_RX   = 2;
	public static final int DIRECTION_BOTH = 3;

	public int version = 0;
	public int payloadType = 0;
	/**
	 * A fresh object is receive-only, so its dump lists only the Rx interval, size and TDF.
	 */
	public int direction = DIRECTION_RX;
	public boolean sameInBothDirections = true;	
	public int txSize = 1024;
	public int rxSize = 1024;
	public int txInterval = 20;
	public int rxInterval = 20;  
	/**
	 * TDF pairs start with id -1 and an empty name. Tcl reads and writes dereference them and
	 * change them in place, so they must be non-null.
	 */
	public IdNamePair txTdf = new IdNamePair(-1, "");
	public IdNamePair rxTdf = new IdNamePair(-1, "");

	//-----------------------------------------------------------------------------------------
	// Constructor
	//-----------------------------------------------------------------------------------------
	
	public RtpMediaInfo() {		
	}

	/**
	 * Package-private copy constructor; all copying happens in copyFrom.
	 */
	RtpMediaInfo(RtpMediaInfo other) {		
		copyFrom(other);
	}	
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof RtpMediaInfo) {
			RtpMediaInfo o = (RtpMediaInfo) other;
			
			// Each TDF pair matches if it is the same object, or if its id and name are equal.
			return (version == o.version &&
			        payloadType == o.payloadType &&
					direction == o.direction &&
					sameInBothDirections == o.sameInBothDirections &&
					txSize == o.txSize &&
					rxSize == o.rxSize &&
					txInterval == o.txInterval &&
					rxInterval == o.rxInterval &&
					((rxTdf == o.rxTdf) || (rxTdf.getId() == o.rxTdf.getId() && rxTdf.getName().equals(o.rxTdf.getName()))) &&
					((txTdf == o.txTdf) || (txTdf.getId() == o.txTdf.getId() && txTdf.getName().equals(o.txTdf.getName()))) 
					);
		}			
		return false;
    }		
	
	void copyFrom(RtpMediaInfo other) {

		version = other.version;
		payloadType = other.payloadType;
		direction = other.direction;
		sameInBothDirections = other.sameInBothDirections;
		txSize = other.txSize;
		rxSize = other.rxSize;
		txInterval = other.txInterval;
		rxInterval = other.rxInterval;

		// Building new pairs means later setId or setName calls on this object change other pair
		// objects than the source's.
		if (other.txTdf != null) { txTdf = new IdNamePair(other.txTdf); } else { txTdf = null; }
		if (other.rxTdf != null) { rxTdf = new IdNamePair(other.rxTdf); } else { rxTdf = null; }
	}
		
	//-----------------------------------------------------------------------------------------
	// TCL Handling for child RTP
	//-----------------------------------------------------------------------------------------
					
	public void dumpTclConfig(String indent, StringBuilder sb) {

	sb.append( "\n\n" + "### RTP Media Information" + "\n");

	String q = "\"" ; // double quote char around the TDF name
	String s = new String("") ;

	indent += s;

	sb.append( indent + "-Direction" + " " + direction);

	sb.append( indent + "-PayloadType" + " " + payloadType);

	// Only direction 3 (both) has a meaning for SameInBothDirections, so the flag is written only
	// then.
	if (direction == 3) {
		sb.append( indent + "-SameInBothDirections" + " " + sameInBothDirections);
	}

	// Example: direction 2 writes Rx fields only, and direction 1 writes Tx only. Direction 3
	// writes Tx only while sameInBothDirections is true, and Tx then Rx while it is false.
	if (direction == 2) {
		sb.append( indent + "-RxInterval" + " " + rxInterval + "  " + "-RxSize" + " " + rxSize);
		// The TDF name is escaped with EscapeForTcl and put in double quotes, while the library id
		// is written bare.
		sb.append( indent + "-RxTdfLibrary" + " " + rxTdf.getId() + "  " + "-RxTdfName" + " " + q + XMLHandler.EscapeForTcl(rxTdf.getName()) + q);
	} else {
		sb.append( indent + "-TxInterval" + " " + txInterval + "  " + "-TxSize" + " " + txSize );
		sb.append( indent + "-TxTdfLibrary" + " " + txTdf.getId() + "  " + "-TxTdfName" + " " + q + XMLHandler.EscapeForTcl(txTdf.getName()) + q);

		if (direction == 3 && !sameInBothDirections) {
		  sb.append( indent + "-RxInterval" + " " + rxInterval + "  " + "-RxSize" + " " + rxSize);
		  sb.append( indent + "-RxTdfLibrary" + " " + rxTdf.getId() + "  " + "-RxTdfName" + " " + q + XMLHandler.EscapeForTcl(rxTdf.getName()) + q);
		}
}

	// Version is written last for every direction.
	sb.append( indent + "-Version" + " " + version);

	sb.append( "\n");

}

	@Override
	public TclObject getAllAttributes() throws TclException {
		
		// Every attribute is added whatever the direction, in alphabetical order of its Tcl name.
		TclUtil t = new TclUtil();
		
		t.add("Direction", direction);  
		t.add("PayloadType", payloadType);  
		t.add("RxInterval", rxInterval);  
		t.add("RxSize", rxSize);  
		t.add("RxTdfLibrary", rxTdf.getId());  
		t.add("RxTdfName", rxTdf.getName());  
		t.add("SameInBothDirections", sameInBothDirections);  
		t.add("TxInterval", txInterval);  
		t.add("TxSize", txSize);  
		t.add("TxTdfLibrary", txTdf.getId());  
		t.add("TxTdfName", txTdf.getName());  
		t.add("Version", version);

		return t.getList();
	}
	
	@Override
	public TclObject getAttribute(TclJavaObjectRef objdef) throws TclException {
	
	// Names are matched case-insensitively, and the returned pair uses the mixed-case Tcl name.
	String name = objdef.name.toLowerCase();
	
	// Both "children" and names with the "children-" prefix are refused with the no-children
	// error, not the unknown-attribute one.
	if (name.equals("children") || name.startsWith("children-")) {
		throw NoChildrenMsg("RtpMediaInfo");
	}

	else if (name.equals("direction")) {
		return CreatePair("Direction", direction);
	}
	
	else if (name.equals("payloadtype")) {
		return CreatePair("PayloadType", payloadType);
	}
	
	else if (name.equals("sameinbothdirections")) {
		return CreatePair("SameInBothDirections", sameInBothDirections);
	}
	
	else if (name.equals("version")) {
		return CreatePair("Version", version);
	}
	
	
	else if (name.equals("rxinterval")) {
		return CreatePair("RxInterval", rxInterval);
	}
	
	else if (name.equals("rxsize")) {
		return CreatePair("RxSize", rxSize);
	}
	
	else if (name.equals("rxtdflibrary")) {
		return CreatePair("RxTdfLibrary", rxTdf.getId());
	}
	
	else if (name.equals("rxtdfname")) {
		return CreatePair("RxTdfName", rxTdf.getName());
	}
	
	
	else if (name.equals("txinterval")) {
		return CreatePair("TxInterval", txInterval);
	}
	
	else if (name.equals("txsize")) {
		return CreatePair("TxSize", txSize);
	}
	
	else if (name.equals("txtdflibrary")) {
		return CreatePair("TxTdfLibrary", txTdf.getId());
	}
	
	else if (name.equals("txtdfname")) {
		return CreatePair("TxTdfName", txTdf.getName());
	}
	
	// Reached only when no branch above matched the name.
	throw UnknownAttribute("RtpMediaInfo", name);
	}

	@Override
	public TclAccess getChildHandle(List<TclJavaObjectRef> objdef) throws TclException {
	// Traces the requested path before refusing it.
	DisplayTrace(objdef);
	throw NoChildrenMsg("RtpMediaInfo");
	}
	
	@Override
	public void setAttribute(TclJavaObjectRef objdef, TclObject tclval) throws TclException {
	
	int val;
	// Lower-casing lets scripts pass attribute names in any case.
	String name = objdef.name.toLowerCase();
	
	if (name.equals("children") || name.startsWith("children-")) {
		throw NoChildrenMsg("RtpMediaInfo");
	}

	else if (name.equals("direction")) {
		val = ParseInt(tclval);
		// Each field is assigned only after CheckRange for its bounds: direction 1 to 3, payload
		// type 0 to 255, version 0 to 2.
		CheckRange("Direction", val, 1L, 3L);
		direction = val;
	}
	
	else if (name.equals("payloadtype")) {
		val = ParseInt(tclval);
		CheckRange("PayloadType", val, 0L, 255L);
		payloadType = val;
	}
	
	else if (name.equals("sameinbothdirections")) {
		sameInBothDirections = ParseBoolean(tclval);
	}
	
	else if (name.equals("version")) {
		val = ParseInt(tclval);
		CheckRange("Version", val, 0L, 2L);
		version = val;
	}
	
	
	else if (name.equals("rxinterval")) {
		val = ParseInt(tclval);
		// Intervals accept 1 to 65535, which includes the default of 20.
		CheckRange("RxInterval", val, 1L, 65535L);
		rxInterval = val;
	}
	
	else if (name.equals("rxsize")) {
		val = ParseInt(tclval);
		// Sizes accept 100 to 1024, so the default of 1024 is the largest value allowed.
		CheckRange("RxSize", val, 100L, 1024L);
		rxSize = val;
	}
	
	else if (name.equals("rxtdflibrary")) {
		// The TDF library id has no range check and is written into the existing rxTdf pair.
		rxTdf.setId(ParseInt(tclval));
	}
	
	else if (name.equals("rxtdfname")) {
		// The name is stored as the string form of the Tcl value, with no escaping, which is added
		// only by dumpTclConfig.
		rxTdf.setName(tclval.toString());
	}
	

	else if (name.equals("txinterval")) {
		val = ParseInt(tclval);
		CheckRange("TxInterval", val, 1L, 65535L);
		txInterval = val;
	}
	
	else if (name.equals("txsize")) {
		val = ParseInt(tclval);
		CheckRange("TxSize", val, 100L, 1024L);
		txSize = val;
	}
	
	else if (name.equals("txtdflibrary")) {
		// Same unchecked in-place update as for rxTdf.
		txTdf.setId(ParseInt(tclval));
	}
	
	else if (name.equals("txtdfname")) {
		txTdf.setName(tclval.toString());
	}
	
	else {
	// Any name not matched above is refused as unknown.
	throw UnknownAttribute("RtpMediaInfo", name);
	}
	
	return;
	}

	@Override
	public void deleteChild(TclJavaObjectRef objdef) throws TclException {
	// Deletion is refused because this object holds no children.
	throw NoChildrenMsg("RtpMediaInfo");
	}
	
	@Override
	public TclAccess create(String type, TclObject... params) throws TclException {
	// Creation is refused for any type and parameters, since there is nothing to attach a child
	// to.
	throw NoChildrenMsg("RtpMediaInfo");
	}
}
