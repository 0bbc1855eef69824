package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/** =============================================================================
 *<p>RTP Video parameters for a Call Profile</p>
 ========================================================================== */
public class RtpVideoInfo implements TclAccess
{
	/** Direction - Transmit */
	public static final int DIRECTION_TX = 1;

	/** Direction - Receive */
	public static final int DIRECTION_RX = 2;

	/** Tx/Rx Direction - Both */
	public static final int DIRECTION_BOTH = 3;

    public final static String H265 = "H.265";
    public final static String H264 = "H.264";
    public final static String H263 = "H.263";
    public final static String VP8 = "VP8";

    public final static String[] CODECS = new String[] { H265, H264, H263, VP8 };
    /**
     * Row i holds the sub-types of CODECS[i]; validateInfo and GetSubtypesFromCodec look them up
     * by that shared index, so reordering one array without the other pairs a codec with another
     * codec's sub-types.
     */
    public final static String[][] SUBTYPES  = new String[][] { {"H265"}, {"H264"}, {"H263-2000"}, { "VP8"} }; // MUST parallel CODECS order
    /**
     * Used only in the validation message, so it has to list the same names as CODECS.
     */
    public final static String CODECS_CSV = H265 + ", " + H264 + ", " + H263 + ", " + VP8;

	/** The Codec Id of this RTP Video: Default is H.264 */
	public String codec = H264;
	/** The Sub-type Id of this RTP Video: Default is the sub-type of the first codec */
	public String subtype = SUBTYPES[0][0];
	/** Jitter buffer size in ms: Default is 200ms  */
	public int jitterSize = 200; // ms
	/** Maximum network delay in ms: Default is 1500ms */
	public int maxNetworkDelay = 1500;
	/** The payload type of the RTP Video: Default 96 */
	public int payloadType = 96;
	/**  Flow Direction: Default is 3 [TX and RX] */
	public int direction = DIRECTION_BOTH; // DIRECTION_TX or DIRECTION_RX or DIRECTION_BOTH
	/** Flow Direction of Terminating Side: Default is 3 [TX and RX] */
	public int directionTerminating = DIRECTION_BOTH;
	/**
	 * When direction is DIRECTION_BOTH and this is true, only the Tx size, interval and TDF are
	 * validated and written to Tcl; the Rx values are skipped.
	 */
	public boolean sameInBothDirections = true; // Rx & Tx have same values

	/** Transmission RTP packet payload Size: Default is 1024*/
	public int txSize = 1024;
	/** Receive RTP packet payload Size: Default is 1024*/
	public int rxSize = 1024;
	/** Transmission RTP packet Interval in milliseconds: Default is 20 */
	public int txInterval = 20;
	/** Receive RTP packet Interval in milliseconds: Default is 20 */
	public int rxInterval = 20;

    /** RTP call hold time */
    public int callHoldTime = 20; // seconds
    /** RTP call pending time */
    public int callPendingTime = 10; // seconds

	/** Transmission TDF File */
	public IdNamePair txTdf = new IdNamePair(-1, "");
	/** Receive TDF File */
	public IdNamePair rxTdf = new IdNamePair(-1, "");

    /** Constructor */
    public RtpVideoInfo() {
    }
	
	/** copy constructor 
	 * @param other Other RtpVideoInfo object to copy from
	 */
	RtpVideoInfo(RtpVideoInfo other) {
        // Package-private; the TDF pairs are rebuilt through new IdNamePair rather than shared
        // with the source.
        copyFrom(other);
	}
	
	/** Tests for equality with another object. The Other Object must have the same values to be "equal".
	 * @param other Other RtpVideoInfo object to compare with
	 * @return True If the other object has the same values; False other wise  */
    @Override
	public boolean equals(Object other) {
		if(other instanceof RtpVideoInfo) {
			RtpVideoInfo r = (RtpVideoInfo)other;
			// codec and subtype are dereferenced, so this throws if either is null on this object.
			return this.codec.equals(r.codec) &&
				this.payloadType == r.payloadType && this.jitterSize == r.jitterSize &&
				this.maxNetworkDelay == r.maxNetworkDelay && 
				this.subtype.equals(r.subtype) &&
				this.direction == r.direction && 
				this.directionTerminating == r.directionTerminating && 
				this.sameInBothDirections == r.sameInBothDirections && 
				this.txSize == r.txSize && 
				this.rxSize == r.rxSize && 
				this.callHoldTime == r.callHoldTime &&
                this.callPendingTime == r.callPendingTime &&
				this.txInterval == r.txInterval && 
				this.rxInterval == r.rxInterval &&
				(this.rxTdf == r.rxTdf || (this.rxTdf.getId() == r.rxTdf.getId() && this.rxTdf.getName().equals(r.rxTdf.getName())))&&
				(this.txTdf == r.txTdf || (this.txTdf.getId() == r.txTdf.getId() && this.txTdf.getName().equals(r.txTdf.getName()))); 
		} else return false; 
	}
	
	/** Copies all of the "member values" of the <code>other</code> video object into the current object.
	 * @param other The other video object to copy in */
	void copyFrom(RtpVideoInfo other) {     
		// Every field compared in equals is copied here, so a copy always equals its source; a new
		// field must be added to both.
		this.codec = other.codec;
		this.subtype = other.subtype;
		this.jitterSize = other.jitterSize;
		this.maxNetworkDelay = other.maxNetworkDelay;
		this.payloadType = other.payloadType;
		this.direction = other.direction;
		this.directionTerminating = other.directionTerminating;
		this.sameInBothDirections = other.sameInBothDirections;
		this.txSize = other.txSize;
		this.rxSize = other.rxSize;
    	this.callHoldTime = other.callHoldTime;
    	this.callPendingTime = other.callPendingTime;
    	this.txInterval = other.txInterval;
		this.rxInterval = other.rxInterval;
		// A null TDF stays null, which validateInfo then rejects for whichever side it checks.
		if (other.txTdf != null)
            this.txTdf = new IdNamePair(other.txTdf);
		else this.txTdf = null;
		if (other.rxTdf != null)
            this.rxTdf = new IdNamePair(other.rxTdf);
		else this.rxTdf = null;
	}
	
	/** Checks if the video info has valid values
	 * @return Null String if valid; otherwise an error message */
	public String validateInfo() {
		// The lower bound tested is 0 while the message says 1, so a direction of 0 passes this
		// check.
		if(direction < 0 || direction > RtpVideoInfo.DIRECTION_BOTH)
			return Strings.GTEandLTE("RTP Video Originating Direction", "1", "3");
		
		if(directionTerminating < 0 || directionTerminating > RtpVideoInfo.DIRECTION_BOTH)
			return Strings.GTEandLTE("RTP Video Terminating Direction", "1", "3");

		// Rx values are only checked separately when both directions run and they are allowed to
		// differ from Tx.
		boolean bothDirections = direction == RtpVideoInfo.DIRECTION_BOTH && !sameInBothDirections;

		// This 0 floor is superseded by the stricter 80 floor checked below.
		if(jitterSize < 0 || jitterSize > 65535)
			return Strings.GTEandLTE("RTP Video Jitter Buffer Size (ms)", "0", "65535");

		if(maxNetworkDelay < 0 || maxNetworkDelay > 65535)
			return Strings.GTEandLTE("RTP Video Max Network Delay (ms)", "80", "65535");
		
		// Effective rule: jitter 80..65535 and delay at least jitter + 80. Example: jitter 200
		// requires delay >= 280, so the default 1500 passes; jitter 60 is rejected here even
		// though the earlier check allowed it.
		if(jitterSize >= 80 && jitterSize <= 65535) {
			if(maxNetworkDelay < (jitterSize + 80) || maxNetworkDelay > 65535) { // Minimum Network delay = jitBufSize + 80
				return Strings.GTEandLTE("RTP Video Max Network Delay", "(Jitter Buffer Size + 80ms)", "65535");
			}
		} else return Strings.GTEandLTE("RTP Video Jitter Buffer Size", "80", "65535");

       if (callHoldTime < 0 || callHoldTime > 65535)
            return Strings.GTEandLTE("RTP Video Call Hold Time (s)", "0", "65535");

        if (callPendingTime < 0 || callPendingTime > 65535)
            return Strings.GTEandLTE("RTP Video Call Pending Time (s)", "0", "65535");

		// Side effect: on a match, subtype is overwritten with the first sub-type listed for the
		// codec, so a sub-type set earlier is lost whenever validation runs.
		boolean codecFound = false;
		for (int i=0; i<CODECS.length; i++) {
			if (CODECS[i].equals(codec)) {
				subtype = SUBTYPES[i][0];
				if (!SUBTYPES[i][0].equals(subtype)) {
				}
				codecFound = true; 
				break;
			}
		}
		// An unknown or null codec fails here, and subtype is left unchanged.
		if (!codecFound)
		    return "RTP Video Codec must be one of: " + CODECS_CSV;

		// 96..127 is the dynamic RTP payload type range.
		if (payloadType < 96 || payloadType > 127)
			return Strings.GTEandLTE("RTP Video Payload Type", "96", "127");
		
		// Rx checks run for Rx-only, or for both directions with separate Rx values.
		if(direction == RtpVideoInfo.DIRECTION_RX || bothDirections) {
			if(rxInterval < 1 || rxInterval > 65535) return Strings.GTEandLTE("RTP Video Rx Interval", "1", "65535");
			if(rxSize < 100 || rxSize > 1024) return Strings.GTEandLTE("RTP Video Rx Size", "100", "1024");
			// A TDF with an empty name counts as unset, whatever its id.
			if(rxTdf == null || rxTdf.getName().length() == 0) return "RTP Video Rx TDF invalid";
		}
		
		// Tx checks run for Tx and for both directions, including a direction of 0 accepted above.
		if(direction != RtpVideoInfo.DIRECTION_RX) {
			if(txInterval < 1 || txInterval > 65535) return Strings.GTEandLTE("RTP Video Tx Interval", "1", "65535");
			// Sizes are capped at 1024 here, while setAttribute accepts up to 1470, so a value set
			// through Tcl can still fail validation.
			if(txSize < 100 || txSize > 1024) return Strings.GTEandLTE("RTP Video Tx Size", "100", "1024");
			if(txTdf == null || txTdf.getName().length() == 0) return "RTP Video Tx TDF invalid";
		}
		
		// null means valid; callers treat any non-null return as the error text.
		return null;	// Must be OK
	}

	/** Creates a list of Tcl commands to replicate the Rtp Video Call Profile info
	 * @param pre "Tab" character(s) to add before each Tcl command
	 * @param sb StringBuilder to receive the commands
	 */
	public void dumpTclConfig(String pre, StringBuilder sb) {
		sb.append("\n\n### RTP Media Information\n");

        // Each option is prefixed by pre with no separating space or newline, so pre must supply
        // the separator.
        sb.append(pre + "-Direction " + direction + "  -DirectionTerminating " +  directionTerminating);
	    if (direction == RtpVideoInfo.DIRECTION_BOTH)
            sb.append(pre + "-SameInBothDirections " +  sameInBothDirections);
		// Emits only the TDF options for the side that is actually used, mirroring the branches in
		// validateInfo; intervals and subtype are not written.
		if(direction == RtpVideoInfo.DIRECTION_RX) {
		    sb.append(pre + "  -RxSize " + rxSize);
            // Throws if the selected side's TDF is null.
            sb.append(pre + "-RxTdfLibrary " +  rxTdf.getId() + "  -RxTdfName \"" + rxTdf.getName() + "\"");
		} else { // TX or BOTH
            sb.append(pre + "  -TxSize " + txSize);
            sb.append(pre + "-TxTdfLibrary " +  txTdf.getId() +
                             "  -TxTdfName \"" + txTdf.getName() + "\"");
			if(direction == RtpVideoInfo.DIRECTION_BOTH && !sameInBothDirections) {
                sb.append(pre + "  -RxSize " + rxSize);
                sb.append(pre + "-RxTdfLibrary " +  rxTdf.getId() + "  -RxTdfName \"" + rxTdf.getName() + "\"");
			}
		}
		sb.append(pre + "-JitterBufferSize " + jitterSize + " -MaxNetworkDelay " + maxNetworkDelay);
		sb.append(pre + "-Codec " + codec + " -PayloadType " + payloadType);
        sb.append(pre + "-CallHoldTime " + callHoldTime + " -CallPendingTime " + callPendingTime);
		sb.append("\n");
	}

     /*---------------------------------------------------------------------------------
	  * Tcl Access 
	  --------------------------------------------------------------------------------*/
		
	/** Returns all of the Video attributes as a Tcl list object
	 * @return TclList Object containing all of the Video attributes */
    @Override
	public TclObject getAllAttributes() throws TclException {
		// Attributes are added in alphabetical order; subtype and the intervals are not included.
		TclUtil am = new TclUtil();
		am.add("CallHoldTime", callHoldTime);
		am.add("CallPendingTime", callPendingTime);
		am.add("Codec", codec);
		am.add("Direction", direction);
		am.add("DirectionTerminating", directionTerminating);
		am.add("JitterBufferSize", jitterSize);
		am.add("MaxNetworkDelay", maxNetworkDelay);
		am.add("PayloadType", payloadType);
		am.add("RxSize", rxSize);
		// Both TDF pairs are dereferenced unconditionally, so a null TDF after copyFrom makes this
		// throw.
		am.add("RxTdfLibrary", rxTdf.getId());
		am.add("RxTdfName", rxTdf.getName());
		am.add("SameInBothDirections", sameInBothDirections);
		am.add("TxSize", txSize);
		am.add("TxTdfLibrary", txTdf.getId());
		am.add("TxTdfName", txTdf.getName());
		return am.getList();
	}

	/** Returns Video Profile attribute values
	 * @param attribute Reference object containing the name of the attribute to return
	 * @return TclObject Containing the request attribute name and its value; as a Tcl list
	 * @throws TclException If the attribute name is not known */
    @Override
	public TclObject getAttribute(TclJavaObjectRef attribute) throws TclException {
		// Names are matched case-insensitively because they are lowercased before comparison.
		String child = attribute.name.toLowerCase();

		if(child.equals("children") || child.startsWith("children-"))
			throw TclUtil.NoChildrenMsg("RtpVideoInfo");
		else if(child.equals("direction"))
			return TclUtil.CreatePair("Direction", direction);
		else if(child.equals("directionterminating"))
			return TclUtil.CreatePair("DirectionTerminating", directionTerminating);
		else if(child.equals("payloadtype"))
			return TclUtil.CreatePair("PayloadType", payloadType);
		else if(child.equals("sameinbothdirections"))
			return TclUtil.CreatePair("SameInBothDirections", sameInBothDirections);
		else if(child.equals("codec"))
			return TclUtil.CreatePair("Codec", codec);
		else if(child.equals("subtype"))
            return TclUtil.CreatePair("Subtype", subtype);
		else if(child.equals("maxnetworkdelay"))
			return TclUtil.CreatePair("MaxNetworkDelay", maxNetworkDelay);
		else if(child.equals("jitterbuffersize"))
			return TclUtil.CreatePair("JitterBufferSize", jitterSize);
		else if(child.equals("rxsize"))
			return TclUtil.CreatePair("RxSize", rxSize);
		else if(child.equals("rxtdflibrary"))
			return TclUtil.CreatePair("RxTdfLibrary", rxTdf.getId());
		else if(child.equals("rxtdfname"))
			return TclUtil.CreatePair("RxTdfName", rxTdf.getName());
		else if(child.equals("txsize"))
			return TclUtil.CreatePair("TxSize", txSize);
		else if(child.equals("callholdtime"))
			return TclUtil.CreatePair("CallHoldTime", callHoldTime);
		else if(child.equals("callpendingtime"))
			return TclUtil.CreatePair("CallPendingTime", callPendingTime);
		else if(child.equals("txtdflibrary"))
			return TclUtil.CreatePair("TxTdfLibrary", txTdf.getId());
		else if(child.equals("txtdfname"))
			return TclUtil.CreatePair("TxTdfName", txTdf.getName());
		else
			throw TclUtil.UnknownAttribute("RtpVideoInfo", child);
	}

	/** Returns the accessible object specified by its path
	 * @param path The list of names that make up the path to the object as strings
	 * @return Never returns normally
	 * @throws TclException always, as this does not have any children */
    @Override
	public TclAccess getChildHandle(List<TclJavaObjectRef> path) throws TclException {
		// Traces the path before throwing so the failing request still shows up in the log.
		TclUtil.DisplayTrace(path);
		throw TclUtil.NoChildrenMsg("RtpVideoInfo");
	}

	/** Sets any of the attributes in the given Accessible Object
	 * @param attribute Reference object containing the name of the attribute to set
	 * @param value Tcl Object containing the new value of the attribute being set
	 * @throws TclException If the attribute name is not known */
    @Override
	public void setAttribute(TclJavaObjectRef attribute, TclObject value) throws TclException {
		String child = attribute.name.toLowerCase();

        // Each numeric branch parses and range-checks before assigning, so a rejected value leaves
        // the field unchanged.
        int i1;
		if(child.equals("children") || child.startsWith("children-"))
			throw TclUtil.NoChildrenMsg("RtpVideoInfo");
		else if(child.equals("direction")) {
			i1 = TclUtil.ParseInt(value);
			// Unlike validateInfo, this rejects 0.
			TclUtil.CheckRange("Direction", i1, 1L, 3L);
			direction = i1;
		} else if(child.equals("directionterminating")) {
			i1 = TclUtil.ParseInt(value);
			TclUtil.CheckRange("DirectionTerminating", i1, 1L, 3L);
			directionTerminating = i1;
		} else if(child.equals("payloadtype")) {
			i1 = TclUtil.ParseInt(value);
			TclUtil.CheckRange("PayloadType", i1, 96L, 127L);
			payloadType = i1;
		} else if(child.equals("sameinbothdirections")) {
			sameInBothDirections = TclUtil.ParseBoolean(value);
		} else if(child.equals("codec")) {
			// Only names in CODECS are accepted; subtype is not updated to match the new codec.
			codec = TclUtil.CheckRange("Codec", value.toString(), CODECS);
		} else if(child.equals("subtype")) {
            TclUtil.Log(TclUtil.LOG_INFO, "Subtype is deprecated");
            // The allowed sub-types come from the current codec, so set the codec first; an
            // unknown codec gives an empty list.
            subtype = TclUtil.CheckRange("Subtype", value.toString(), GetSubtypesFromCodec(codec));
		} else if(child.equals("jitterbuffersize")) {
			i1 = TclUtil.ParseInt(value);
			// 0 passes here, but validateInfo later requires at least 80.
			TclUtil.CheckRange("JitterBufferSize", i1, 0L, 65535L);
			jitterSize = i1;
		} else if(child.equals("maxnetworkdelay")) {
			i1 = TclUtil.ParseInt(value);
			TclUtil.CheckRange("MaxNetworkDelay", i1, 0L, 65535L);
			maxNetworkDelay = i1;
		} else if(child.equals("rxsize")) {
			i1 = TclUtil.ParseInt(value);
			// The upper bound is 1470 here, but validateInfo allows at most 1024.
			TclUtil.CheckRange("RxSize", i1, 100L, 1470L);
			rxSize = i1;
		} else if(child.equals("rxtdflibrary")) {
			// Mutates the shared IdNamePair in place with no range check; this throws if the TDF
			// is null.
			rxTdf.setId(TclUtil.ParseInt(value));
		} else if(child.equals("rxtdfname")) {
			rxTdf.setName(value.toString());
		} else if(child.equals("txsize")) {
			i1 = TclUtil.ParseInt(value);
			TclUtil.CheckRange("TxSize", i1, 100L, 1470L);
			txSize = i1;
		} else if(child.equals("callholdtime")) {
			i1 = TclUtil.ParseInt(value);
			TclUtil.CheckRange("CallHoldTime", i1, 0L, 65535L);
			callHoldTime = i1;
		} else if(child.equals("callpendingtime")) {
			i1 = TclUtil.ParseInt(value);
			TclUtil.CheckRange("CallPendingTime", i1, 0L, 65535L);
			callPendingTime = i1;
		} else if(child.equals("txtdflibrary")) {
			txTdf.setId(TclUtil.ParseInt(value));
		} else if(child.equals("txtdfname")) {
			txTdf.setName(value.toString());
		} else 
			throw TclUtil.UnknownAttribute("RtpVideoInfo", child);
	}

	/** Deletes the given child; but this object does not have any children
	 * @param attribute Reference object containing the name of the object to delete
	 * @throws TclException as this does not have any children */
    @Override
	public void deleteChild(TclJavaObjectRef attribute) throws TclException {
		throw TclUtil.NoChildrenMsg("RtpVideoInfo");
	}

	/** Creates a new child accessible object; but this object does not have any children 
	 * @param name Name of the object to create 
	 * @param args Any arguments to pass to the new object
	 * @throws TclException as this does not have any children */
    @Override
	public TclAccess create(String name, TclObject... args) throws TclException {
		throw TclUtil.NoChildrenMsg("RtpVideoInfo");
	}

	/*---------------------------------------------------------------------------------
	  * Static Methods 
	  --------------------------------------------------------------------------------*/

    /**
     * Find the row that start's with the specified codec and return it
     * @param codec The codec ID for the sub-types
     * @return The list of sub-types for the codec
     */
    public static String[] GetSubtypesFromCodec(String codec) {
        // An unmatched or null codec returns an empty array rather than null.
        String[] stList = new String[] { };
        for (int i=0; i<CODECS.length; i++) {
            if (CODECS[i].equals(codec)) {
                // Returns the shared row itself, so a caller that modifies it changes SUBTYPES.
                stList = SUBTYPES[i];
                break;
            }
        }
        return stList;
    }


}
