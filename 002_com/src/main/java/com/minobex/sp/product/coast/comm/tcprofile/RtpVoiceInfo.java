/*
 * Holds the RTP voice settings of one call actor as public fields with working defaults, and
 * exposes them to a Tcl layer through TclAccess. Scripts read values with getAttribute or
 * getAllAttributes and change them with setAttribute, which parses and range-checks each value
 * against the RtpCodecSpec found for the current codec, so Codec must be set before
 * codec-dependent attributes such as CodecSdpName, CodecBitRate, PayloadType, SampleInterval,
 * SamplesPerRtpPacket and AudioBandwidth. validateInfo then checks the whole set, including rules
 * that span fields, and returns the first error text or null. dumpTclConfig writes the same
 * settings as Tcl option text, and copyFrom duplicates another instance.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

// RTP info for a call actor
public class RtpVoiceInfo implements TclAccess {
	
	/**
	 * Must lie in MODE_TX..MODE_PTT (1..4); setAttribute and validateInfo both enforce this, and
	 * the same holds for modeTerm.
	 */
	public int mode = 3;                            // IP RTP Originator Mode
	public int modeTerm = 3;                        // IP RTP Terminator Mode
	public boolean sameInBothDirections = true;		// Same in both Direction
	/**
	 * Allowed range is 20..65535; validateInfo also requires maxNetworkDelay to be at least
	 * jitterBufferSize + 20, which the defaults 200 and 1500 meet.
	 */
	public int jitterBufferSize = 200;             	// IP RTP Jitter Buffer Size	
	public int maxNetworkDelay = 1500;             	// IP RTP Maximum Network Delay

	/**
	 * Key passed to RtpCodecSpec.FindSpec; the spec found decides which bit rates, intervals,
	 * payload types and codec-specific options are accepted and emitted.
	 */
	public String codec = "AMR";					// IP RTP Codec as defined in codec spec
	public String mediaSubtype = "AMR";				// Codec SDP media name
	/**
	 * When the codec spec lists frameIntervals this holds the id of one entry, and getters
	 * translate it to the entry's display name; otherwise it is a plain number checked against the
	 * spec's min and max.
	 */
	public int sampleInterval = 20;					// IP RTP Sample Interval as defined in codec spec ms
	public String bandwidth = "";					// IP RTP Bandwidth requested by caller
	/**
	 * Kept as text and compared as text against the spec's rate lists, so "8" and "8.0" are
	 * different values; getCodecBitRate is the numeric view.
	 */
	public String codecBitRate = RtpCodecSpec.AMR_BITRATES[0];	// IP RTP Codec Bit Rate as defined in codec spec
	public int samplesPerRtpPacket = 1;				// IP RTP Samples per RTP Packet
	public int frameFormat = 1;						// IP RTP Frame Format
	public int payloadType = 98;					// IP RTP Payload Type	
	/**
	 * validateInfo overwrites this with 1 when the codec spec defines no payload formats.
	 */
	public int payloadFormat = 1;					// Payload format
	public int maxInterleave = 5;					// Maximum Interleave
	/**
	 * Read only for EVRC-B and EVS; for those it is the upper rate while codecBitRate acts as the
	 * lower rate.
	 */
	public String maxBitRate = RtpCodecSpec.EVRC_B_BITRATES[3].value; // EVS Max Rate or EVRC-B Max bitrate

	public boolean vadDtxEn = false;				// VAD/DTX enabled
	public int callHoldTime = 20;					// Call hold time in seconds on termination
	public int callPendingTime = 10;				// Call pending time in seconds on origination (if used)
	/**
	 * validateInfo rejects a null pair or an empty name; setAttribute edits this pair in place
	 * rather than replacing it.
	 */
	public IdNamePair tdf = new IdNamePair(-1, ""); // TDF Name
	public boolean pktGapEn = false;                  // Packet Gap enabled
	/**
	 * When pktGapEn is true, validateInfo requires 0 < short < middle < long <= 65535; the
	 * defaults 300, 500 and 1000 meet that.
	 */
	public int pktGapShort = 300;                  // Packet Gap short value
	public int pktGapMiddle = 500;                  // Packet Gap middle value
	public int pktGapLong = 1000;                  // Packet Gap long value
	
	/**
	 * These values bound mode and modeTerm in validateInfo; setAttribute uses the same 1..4 range
	 * as literals.
	 */
	public static final int MODE_TX = 1;
	public static final int MODE_RX = 2;
	public static final int MODE_BOTH = 3;
	public static final int MODE_PTT = 4;
	
	/**
	 * Its length bounds frameFormat to 0..1 in validateInfo; FrameFormat is only output for AMR
	 * and AMR-WB.
	 */
	public static final String FRAME_FORMATS[] = { 
		"Bandwidth-Efficient (IF1)", 
		"Octet-Aligned (IF2)" 
	};
	
	/**
	 * Leaves every field at its initializer, giving an AMR setup with the defaults above.
	 */
	public RtpVoiceInfo() 
	{
	}
	
	/**
	 * Package-private copy constructor; all state comes from copyFrom.
	 */
	RtpVoiceInfo(RtpVoiceInfo other)
	{
		copyFrom(other);
	}

	/**
	 * Strips a "VBR/" prefix before parsing, so "VBR/12.2" and "12.2" both give 12.2; any other
	 * non-numeric text makes Float.parseFloat throw NumberFormatException.
	 */
	public float getCodecBitRate()
	{
		if (codecBitRate.startsWith("VBR/")) {
			return Float.parseFloat(codecBitRate.substring(4));	// Variable bit rate values carry a "VBR/" prefix
		}
		return Float.parseFloat(codecBitRate);
	}

	/**
	 * Compares every field that copyFrom copies; two tdf pairs match when they are the same object
	 * or have equal id and name.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof RtpVoiceInfo)
		{
			RtpVoiceInfo x = (RtpVoiceInfo)obj;
			return ( jitterBufferSize == x.jitterBufferSize &&
					maxNetworkDelay == x.maxNetworkDelay &&
					mode == x.mode &&
					modeTerm == x.modeTerm &&
					sameInBothDirections == x.sameInBothDirections &&
					sampleInterval == x.sampleInterval &&
					payloadType == x.payloadType &&
					samplesPerRtpPacket == x.samplesPerRtpPacket &&
					codecBitRate.equals(x.codecBitRate) &&
					codec.equals(x.codec) &&
					mediaSubtype.equals(x.mediaSubtype) &&
					frameFormat == x.frameFormat &&
					maxBitRate.equals(x.maxBitRate) &&
					payloadFormat == x.payloadFormat &&
					maxInterleave == x.maxInterleave &&
					bandwidth.equals(x.bandwidth) &&
					callHoldTime == x.callHoldTime &&
					callPendingTime == x.callPendingTime &&
					vadDtxEn == x.vadDtxEn &&
					pktGapEn == x.pktGapEn &&
					pktGapShort == x.pktGapShort &&
					pktGapMiddle == x.pktGapMiddle &&
					pktGapLong == x.pktGapLong &&
					(tdf == x.tdf  ||
					 (tdf.getId() == x.tdf.getId() && tdf.getName().equals(x.tdf.getName())))
					);
		}
		return false;
	}

	/**
	 * Copies field by field; String fields can be assigned directly because strings are immutable.
	 */
	void copyFrom(RtpVoiceInfo obj)
	{
		this.jitterBufferSize = obj.jitterBufferSize;
		this.maxNetworkDelay = obj.maxNetworkDelay; 
		this.mode = obj.mode; 
		this.modeTerm = obj.modeTerm; 
		this.codec = obj.codec;
		this.mediaSubtype = obj.mediaSubtype;
		this.sameInBothDirections = obj.sameInBothDirections;
		this.sampleInterval = obj.sampleInterval; 
		this.payloadType = obj.payloadType; 
		this.samplesPerRtpPacket = obj.samplesPerRtpPacket; 
		this.bandwidth = obj.bandwidth;
		this.codecBitRate = obj.codecBitRate;
		this.maxBitRate = obj.maxBitRate;
		this.payloadFormat = obj.payloadFormat;
		this.maxInterleave = obj.maxInterleave;
		this.vadDtxEn = obj.vadDtxEn;
		this.frameFormat = obj.frameFormat;
		this.callHoldTime = obj.callHoldTime;
		this.callPendingTime = obj.callPendingTime;
		this.pktGapEn = obj.pktGapEn;
		this.pktGapShort = obj.pktGapShort;
		this.pktGapMiddle = obj.pktGapMiddle;
		this.pktGapLong = obj.pktGapLong;

		// A new IdNamePair is built so that later tdflibrary or tdfname edits on one instance,
		// which mutate the pair in place, do not reach the other; a null tdf stays null.
		if (obj.tdf != null)
			this.tdf = new IdNamePair(obj.tdf);
		else
			this.tdf = null;
	}

	/**
	 * Appends one block of Tcl options, each group prefixed by indent; which codec-specific
	 * options appear depends on the spec found for codec, compared by reference with the
	 * RtpCodecSpec constants.
	 */
	public void dumpTclConfig(final String indent, StringBuilder es) 
	{	
		RtpCodecSpec voiceSpec = RtpCodecSpec.FindSpec(codec);
		es.append("\n\n### RTP Voice Information\n");
		StringBuilder se = new StringBuilder();
		es.append(indent + "-Mode " + mode + "  -ModeTerm " + modeTerm);
		es.append(indent + "-JitterBufferSize " + jitterBufferSize + "  -MaxNetworkDelay " + maxNetworkDelay);
		es.append(indent + "-Codec " + codec + "  -CodecSdpName \"" + TclUtil.EscapeForTcl(mediaSubtype) + "\"");
		es.append(indent + "-SamplesPerRtpPacket " + samplesPerRtpPacket + "  -PayloadType " + payloadType);
		
		// Codecs with a fixed interval list print the display name, which is also the form
		// setAttribute accepts for SampleInterval.
		if (voiceSpec != null && voiceSpec.frameIntervals != null)
			es.append(indent + "-SampleInterval " + voiceSpec.getFrameIntervalDisplay(sampleInterval));
		else
			es.append(indent + "-SampleInterval " + sampleInterval);
		
		// Codecs whose spec lists no bit rates get no CodecBitRate option.
		if (voiceSpec != null && voiceSpec.getBitRates().length > 0)
			es.append(indent + "-CodecBitRate " + codecBitRate);
		
		if (RtpCodecSpec.EVRC_B_SPEC == voiceSpec) {
			// For the third EVRC-B media subtype MaxBitRate is left out, matching validateInfo,
			// which checks that subtype against EVRC_B1_BITRATES instead of a min/max pair.
			if (!RtpCodecSpec.EVRC_B_SPEC.mediaSubtypes[2].equals(mediaSubtype))
				es.append(indent + "-MaxBitRate " + maxBitRate);
			es.append(indent + "-PacketPayloadFormat " + payloadFormat);
			// MaxInterleave is only written for payload format 0, the same condition under which
			// validateInfo checks it.
			if (payloadFormat == 0) {
				es.append(" -MaxInterleave " + maxInterleave);
			}
		} else if (RtpCodecSpec.EVS_SPEC == voiceSpec) {
			es.append(indent + "-AudioBandwidth " + bandwidth + "  -MaxBitRate " + maxBitRate);
			es.append(indent + "-PacketPayloadFormat " + payloadFormat + " -VadDtxEnabled " + vadDtxEn);
		} else if (RtpCodecSpec.G729AB_SPEC == voiceSpec || RtpCodecSpec.G729B_SPEC == voiceSpec) {
			es.append(indent + "-VadDtxEnabled " + vadDtxEn);
		} else if (RtpCodecSpec.OPUS_SPEC == voiceSpec || RtpCodecSpec.ILBC_SPEC == voiceSpec) {
			es.append(indent + "-AudioBandwidth " + bandwidth);
		} else if (RtpCodecSpec.AMR_SPEC == voiceSpec || RtpCodecSpec.AMR_WB_SPEC == voiceSpec) {
			es.append(indent + "-FrameFormat " + frameFormat);
		}
		es.append(indent + "-CallHoldTime " + callHoldTime + " -CallPendingTime " + callPendingTime);
		
		// tdf is dereferenced here, so this needs a non-null pair.
		es.append(indent + "-TdfLibrary " + tdf.getId() + "  -TdfName \"" + tdf.getName() + "\"");
		es.append(indent + "-PacketGapEnabled " + pktGapEn);
		// Gap thresholds are only written when gaps are enabled, as getAllAttributes does.
		if (pktGapEn) {
			es.append(indent + "-PacketGapLong " + pktGapLong + " -PacketGapMiddle " + pktGapMiddle + " -PacketGapShort " + pktGapShort);
		}
		
		es.append("\n");
	}
	
	// Validate the information in memory
	// Returns an error message or null if valid
	public final String validateInfo() 
	{
		// Checks run in a fixed order and the first failure returns, so the message always names
		// the earliest bad field.
		if (mode < MODE_TX || mode > MODE_PTT)
			return Strings.GTEandLTE("RTP Voice Originator Mode", "1", "4");
		
		if (modeTerm < MODE_TX || modeTerm > MODE_PTT)
			return Strings.GTEandLTE("RTP Voice Terminator Mode", "1", "4");

		if (jitterBufferSize < 20 || jitterBufferSize > 65535)
			return Strings.GTEandLTE("RTP Voice Jitter Buffer Size", "20", "65535");

		// Example: with jitterBufferSize 200, maxNetworkDelay must be between 220 and 65535.
		if (maxNetworkDelay < jitterBufferSize + 20 || maxNetworkDelay > 65535)
			return Strings.GTEandLTE("RTP Voice Max Network Delay", "(Jitter Buffer Size + 20ms)", "65535");

		// Every later check depends on the codec spec, so an unknown codec stops validation here.
		RtpCodecSpec vs = RtpCodecSpec.FindSpec(codec);
		if (vs == null)
			return "RTP Voice Codec Invalid";

		try {
			// CheckRange reports failure by throwing TclException, whose message becomes the
			// returned error.
			TclUtil.CheckRange("RTP Voice Media Subtype", mediaSubtype, vs.getMediaSubtypes());
		} catch (TclException e) {
			return e.getMessage();
		}
	
		// With a fixed list the stored interval must equal one entry's id exactly; without one,
		// the spec's min and max bound it.
		if (vs.frameIntervals != null) {
			boolean validInterval = false;
			for (IdNamePair interval : vs.frameIntervals) {
				if (interval.getId() == sampleInterval) {
					validInterval = true;
					break;
				}
			}
			if (!validInterval)
				return "RTP Voice Frame Interval invalid";
		} 
		else 
		{
			// No list of allowed samples
			if (sampleInterval < vs.minFrameInterval || sampleInterval > vs.maxFrameInterval)
				return Strings.GTEandLTE("RTP Voice Frame Interval", String.valueOf(vs.minFrameInterval), String.valueOf(vs.maxFrameInterval));
		}

		if (payloadType < vs.minPayloadType || payloadType > vs.maxPayloadType)
			return Strings.GTEandLTE("RTP Voice Payload Type", String.valueOf(vs.minPayloadType), String.valueOf(vs.maxPayloadType)); 
		
		// Starts at 1 so that codecs without payload formats end with payloadFormat forced to 1
		// below; this assignment means validation can change the object.
		int payloadFormatValue = 1;
		if (vs.getPayloadFormats().length > 0) {
			payloadFormatValue = -1;
			for (IdNamePair val : vs.getPayloadFormats()) {
				if (payloadFormat == val.getId()) {
					payloadFormatValue = payloadFormat;
				}
			}
			if (payloadFormatValue < 0) 
				return "RTP Voice Packet Payload Format Invalid";
		}
		payloadFormat = payloadFormatValue;

		// EVS with payload format 2 allows exactly one frame per RTP packet.
		if (vs == RtpCodecSpec.EVS_SPEC && payloadFormatValue == 2 && samplesPerRtpPacket != 1)
			return Strings.GTEandLTE("RTP Voice Frames per RTP Packet", "1", String.valueOf(vs.maxFramesPerPacket));
		
		if (samplesPerRtpPacket < vs.minFramesPerPacket || samplesPerRtpPacket > vs.maxFramesPerPacket)
			return Strings.GTEandLTE("RTP Voice Frames per RTP Packet", String.valueOf(vs.minFramesPerPacket), String.valueOf(vs.maxFramesPerPacket));

		// Name prefixes catch every G.711 and G.729 variant, each of which has a single allowed
		// rate string.
		if (vs.name.startsWith("G.711")) {
			if (!"64".equals(codecBitRate))
				return "RTP Voice G.711 Codec Bitrate must be 64";
		} else if (vs.name.startsWith("G.729")) {
			if (!"8.0".equals(codecBitRate))
				return "RTP Voice G.729 Codec Bitrate must be 8.0";
		} else if (vs == RtpCodecSpec.EVRC_B_SPEC) {
			// Except for the third subtype, codecBitRate is the minimum and maxBitRate the
			// maximum, both looked up in EVRC_B_BITRATES; the table's order defines the ranking,
			// e.g. min at index 1 and max at index 3 pass, while min at 3 and max at 1 fail.
			if (!mediaSubtype.equals(vs.mediaSubtypes[2])) {
				int minBitRateIndex = -1;
				int maxBitRateIndex = -1;
				// Stops as soon as both indexes are found; each takes the first matching position.
				for (int i=0; i<RtpCodecSpec.EVRC_B_BITRATES.length; i++) {
					if (minBitRateIndex < 0 && RtpCodecSpec.EVRC_B_BITRATES[i].value.equals(codecBitRate))
						minBitRateIndex = i;
					if (maxBitRateIndex < 0 && RtpCodecSpec.EVRC_B_BITRATES[i].value.equals(maxBitRate)) {
						maxBitRateIndex = i;
					}
					if (minBitRateIndex >= 0 && maxBitRateIndex >= 0)
						break;
				}
				if (minBitRateIndex < 0)
					return "RTP Voice Codec Min Bitrate is invalid"; 
				if (maxBitRateIndex < 0)
					return "RTP Voice Codec Max Bitrate is invalid";
				if (minBitRateIndex > maxBitRateIndex) 
					return "RTP Voice Codec Min Bitrate must be <= RTP Voice Max Bitrate";
				
			} else {
				try {
					TclUtil.CheckRangeByValue("RTP Voice Codec Bitrate", codecBitRate, RtpCodecSpec.EVRC_B1_BITRATES);
				} catch (TclException e) {
					return e.getMessage();
				}
			}
			// The interleave bound is only applied when payload format 0 is in use.
			if (payloadFormatValue == 0 && (maxInterleave < 0 || maxInterleave > 7))
				return Strings.GTEandLTE("RTP Voice Max Interleave", "0", "1");
		} else if (vs == RtpCodecSpec.EVS_SPEC) {
			// Finds the band whose value equals bandwidth, then requires both rates to be in that
			// band's list with the minimum not after the maximum.
			for (int i=0; i < RtpCodecSpec.EVS_BANDWIDTHS.length;i++) {
				if (RtpCodecSpec.EVS_BANDWIDTHS[i].value.equals(bandwidth))	{ // locate the corresponding min and max from the same band
					try {
						int minBitRateIndex = TclUtil.CheckRangeAsInt("RTP Voice Codec Min Bitrate", codecBitRate, RtpCodecSpec.EVS_BAND_BITRATES[i]);
						int maxBitRateIndex = TclUtil.CheckRangeAsInt("RTP Voice Codec Max Bitrate", maxBitRate, RtpCodecSpec.EVS_BAND_BITRATES[i]);
						if (minBitRateIndex > maxBitRateIndex) 
							return "RTP Voice Codec Min Bitrate must be <= RTP Voice Max Bitrate";
					} catch (TclException e) {
						return e.getMessage();
					}	
					break;
				}
			}			
		} else {
			// Remaining codecs need an exact text match with one of the spec's bit rates.
			boolean bitrateOk = false;
			for (String br : vs.bitrates) {
				if (codecBitRate.equals(br)) {
					bitrateOk = true;
					break;
				}
			}
			if (!bitrateOk)
				return "RTP Voice Codec Bitrate Invalid";
		}
		
		// Checked for every codec, although only AMR and AMR-WB output the frame format.
		if (frameFormat < 0 || frameFormat >= FRAME_FORMATS.length) {
			return Strings.GTEandLTE("RTP Voice Frame Format", "0", "1");
		}
		
		// iLBC ties interval to rate: 20 needs bitrates[1] and 30 needs bitrates[0]; other
		// intervals add no rule here.
		if (vs == RtpCodecSpec.ILBC_SPEC) {
			// each frame interval requires its matching bitrate
			if (sampleInterval == 20 && !codecBitRate.equals(vs.bitrates[1]))
				return "Frame Interval " + sampleInterval + " must use Rate " + vs.bitrates[1];
			if (sampleInterval == 30 && !codecBitRate.equals(vs.bitrates[0]))
				return "Frame Interval " + sampleInterval + " must use Rate " + vs.bitrates[0];
		}
		
		// Both timers are whole seconds in 0..65535.
		if (callHoldTime < 0 || callHoldTime > 65535)
			return Strings.GTEandLTE("RTP Voice Call Hold Time (s)", "0", "65535");
		
		if (callPendingTime < 0 || callPendingTime > 65535)
			return Strings.GTEandLTE("RTP Voice Call Pending Time (s)", "0", "65535");
		
		// The TDF id is not checked; a non-empty name is what counts as set.
		if (tdf == null || tdf.getName().length() == 0)
			return "RTP Voice TDF invalid";
	
		// Example: short 300, middle 500, long 1000 pass; short 500 with middle 500 fails the
		// first test.
		if (pktGapEn) {
			if (pktGapShort <= 0 || pktGapShort >= pktGapMiddle)
				return "RTP Short Packet Gap (ms) must be greater than 0 and less than Middle Gap";
			if (pktGapMiddle <= pktGapShort || pktGapMiddle >= pktGapLong)
				return "RTP Middle Packet Gap (ms) must be greater than Short Gap and less than Long Gap";
			if (pktGapLong <= pktGapMiddle || pktGapLong > 65535)
				return "RTP Long Packet Gap (ms) must be greater than Middle Gap and less than 65535";
		}
		
		// Null means every check passed.
		return null;
	}
	
	// ===================================================
	// TclAccess member functions
	// ===================================================

	@Override
	public TclObject getAllAttributes() throws TclException 
	{
		// Builds one name/value list of the current settings; codec-specific entries appear only
		// for the codecs that use them, picked by comparing the found spec with the constants.
		TclUtil a = new TclUtil();
		RtpCodecSpec vs = RtpCodecSpec.FindSpec(codec);

		// Audio bandwidth is listed only for EVS, Opus and iLBC.
		if (vs == RtpCodecSpec.EVS_SPEC || vs == RtpCodecSpec.OPUS_SPEC || vs == RtpCodecSpec.ILBC_SPEC)
			a.add("AudioBandwidth",  bandwidth);
		
		a.add("CallHoldTime",  callHoldTime);
		a.add("CallPendingTime",  callPendingTime);
		a.add("Codec",  codec);
		a.add("CodecBitRate",  codecBitRate);
		a.add("CodecSdpName",  mediaSubtype);
		
		// Frame format is listed only for AMR and AMR-WB.
		if (vs == RtpCodecSpec.AMR_SPEC || vs == RtpCodecSpec.AMR_WB_SPEC) {
			a.add("FrameFormat",  frameFormat);
		}
		
		a.add("JitterBufferSize",  jitterBufferSize);
		
		// EVRC-B and EVS carry a max bit rate; interleave is EVRC-B only.
		if (RtpCodecSpec.EVRC_B_SPEC == vs || RtpCodecSpec.EVS_SPEC == vs) {
			a.add("MaxBitRate",  maxBitRate);
			
		}
		if (RtpCodecSpec.EVRC_B_SPEC == vs) {
			a.add("MaxInterleave",  maxInterleave);
		}

		a.add("MaxNetworkDelay",  maxNetworkDelay);
		a.add("Mode",  mode);
		a.add("ModeTerm",  modeTerm);
		a.add("PacketGapEnabled",  pktGapEn);
		// Gap thresholds are listed only when gaps are enabled.
		if (pktGapEn) {
			a.add("PacketGapLong",  pktGapLong);
			a.add("PacketGapMiddle",  pktGapMiddle);
			a.add("PacketGapShort",  pktGapShort);
		}
		if (RtpCodecSpec.EVRC_B_SPEC == vs || RtpCodecSpec.EVS_SPEC == vs) {
			a.add("PacketPayloadFormat", payloadFormat);
		}
		
		a.add("PayloadType",  payloadType);
		a.add("SamplesPerRtpPacket",  samplesPerRtpPacket);
		
		// Shows the interval's display name when the codec has a fixed list, the same form
		// setAttribute accepts.
		if (vs != null && vs.frameIntervals != null)
			a.add("SampleInterval",  vs.getFrameIntervalDisplay(sampleInterval));
		else
			a.add("SampleInterval",  sampleInterval);
		
		// tdf is dereferenced, so this needs a non-null pair.
		a.add("TdfLibrary",  tdf.getId());
		a.add("TdfName",  tdf.getName());
		
		// The null check keeps an unset codec from throwing here.
		if (codec != null && codec.startsWith("G.711")) {
			a.add("VadDtxEnabled",  vadDtxEn);
		}
			
        // Returns the accumulated list as one TclObject.
        return a.getList();
	}
	
	/**
	 * Lower-cases the requested name so lookup ignores case, and returns a pair of the canonical
	 * attribute name and its current value; this object has no children, so child queries throw.
	 */
	@Override
	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException 
	{
		// For convenience, converts to lower case
		String attrName = ref.name.toLowerCase();
		
		// Check for standard attributes
		if (attrName.equals("children"))
			throw TclUtil.NoChildrenMsg("RtpVoiceInfo");		
		else if (attrName.startsWith("children-"))
			throw TclUtil.NoChildrenMsg("RtpVoiceInfo");
	  
		// Each branch returns at once; the order only matters where two branches test the same
		// name, in which case the first one wins.
		if (attrName.equals("mode")) 
			return TclUtil.CreatePair("Mode", mode);
		else if (attrName.equals("modeterm")) 
			return TclUtil.CreatePair("ModeTerm", modeTerm);
		else if (attrName.equals("frameformat")) 
			return TclUtil.CreatePair("FrameFormat",  frameFormat);
		else if (attrName.equals("maxnetworkdelay")) 
			return TclUtil.CreatePair("MaxNetworkDelay", maxNetworkDelay);
		else if (attrName.equals("codec")) 
			return TclUtil.CreatePair("Codec", codec);
		else if (attrName.equals("codecsdpname")) 
			return TclUtil.CreatePair("CodecSdpName", mediaSubtype);
		else if (attrName.equals("payloadtype")) 
			return TclUtil.CreatePair("PayloadType", payloadType);
		else if (attrName.equals("packetpayloadformat")) 
			return TclUtil.CreatePair("PacketPayloadFormt", payloadFormat);
		else if (attrName.equals("maxbitrate")) 
			return TclUtil.CreatePair("MaxBitRate", maxBitRate);
		else if (attrName.equals("maxinterleave")) 
			return TclUtil.CreatePair("MaxInterleave", maxInterleave);
		else if (attrName.equals("jitterbuffersize")) 
			return TclUtil.CreatePair("JitterBufferSize", jitterBufferSize);
		else if (attrName.equals("codecbitrate")) 
			return TclUtil.CreatePair("CodecBitRate", codecBitRate);
		else if (attrName.equals("payloadtype")) 
			return TclUtil.CreatePair("PayloadType", payloadType);
		else if (attrName.equals("tdflibrary")) 
			return TclUtil.CreatePair("TdfLibrary", tdf.getId());
		else if (attrName.equals("tdfname")) 
			return TclUtil.CreatePair("TdfName", tdf.getName());
		else if (attrName.equals("samplesperrtppacket")) 
			return TclUtil.CreatePair("SamplesPerRtpPacket", samplesPerRtpPacket);
		else if (attrName.equals("sampleinterval")) 
		{
			// Maps the stored interval id back to its display name, as getAllAttributes does.
			RtpCodecSpec vs = RtpCodecSpec.FindSpec(codec);
			if (vs != null && vs.frameIntervals != null)
				return TclUtil.CreatePair("SampleInterval", vs.getFrameIntervalDisplay(sampleInterval));
			else
				return TclUtil.CreatePair("SampleInterval", sampleInterval);
		}
		else if (attrName.equals("audiobandwidth")) 
			return TclUtil.CreatePair("AudioBandwidth",  bandwidth);
		else if (attrName.equals("vaddtxenabled")) 
			return TclUtil.CreatePair("VadDtxEnabled", vadDtxEn);
		else if (attrName.equals("callholdtime")) 
			return TclUtil.CreatePair("CallHoldTime", callHoldTime);
		else if (attrName.equals("callpendingtime")) 
			return TclUtil.CreatePair("CallPendingTime", callPendingTime);
		else if (attrName.equals("packetgapenabled")) 
			return TclUtil.CreatePair("PacketGapEnabled", pktGapEn);
		else if (attrName.equals("packetgaplong")) 
			return TclUtil.CreatePair("PacketGapLong", pktGapLong);
		else if (attrName.equals("packetgapmiddle")) 
			return TclUtil.CreatePair("PacketGapMiddle", pktGapMiddle);
		else if (attrName.equals("packetgapshort")) 
			return TclUtil.CreatePair("PacketGapShort", pktGapShort);
			
		// Reached only when no name matched.
		throw TclUtil.UnknownAttribute("RtpVoiceInfo", attrName);		
	}

	
	/**
	 * Logs the requested path, then refuses, since there are no children to return.
	 */
	@Override
	public TclAccess getChildHandle(List<TclJavaObjectRef> childList) throws TclException 
	{
		TclUtil.DisplayTrace(childList);
		throw TclUtil.NoChildrenMsg("RtpVoiceInfo");
	}
	
	/**
	 * Each branch parses and range-checks the value before assigning it, so a rejected value
	 * throws TclException and leaves the field as it was.
	 */
	@Override
	public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException
	{
		String attrName = ref.name.toLowerCase();
		if (attrName.equals("children"))
			throw TclUtil.NoChildrenMsg("RtpVoiceInfo");

		if (attrName.startsWith("children-"))
			throw TclUtil.NoChildrenMsg("RtpVoiceInfo");
			
		if (attrName.equals("mode")) {
			int m = TclUtil.ParseInt(value);
			// Applies the same 1..4 range that validateInfo uses through MODE_TX and MODE_PTT.
			TclUtil.CheckRange("Mode", m, 1L, 4L);
			this.mode = m;
		} else if (attrName.equals("modeterm")) {
			int m = TclUtil.ParseInt(value);
			TclUtil.CheckRange("ModeTerm", m, 1L, 4L);
			this.modeTerm = m;			
		} else if (attrName.equals("maxnetworkdelay")) {
			int d = TclUtil.ParseInt(value);
			// Only bounds the value on its own; the rule tying it to jitterBufferSize is left to
			// validateInfo.
			TclUtil.CheckRange("MaxNetworkDelay", d, 20L, 65535L);
			this.maxNetworkDelay = d;
		} else if (attrName.equals("frameformat")) {
			int m = TclUtil.ParseInt(value);
			TclUtil.CheckRange("FrameFormat", m, 0L, 1L);
			this.frameFormat = m;
		} else if (attrName.equals("codec")) {
			// CheckRange returns the accepted name, which is stored; the media subtype is then
			// reset to the new codec's default so that the old codec's subtype does not remain,
			// while other codec-dependent fields stay as they were.
			this.codec = TclUtil.CheckRange("Codec", value.toString(), RtpCodecSpec.CODEC_NAMES);
			RtpCodecSpec vs = RtpCodecSpec.FindSpec(codec);
			if (vs != null)
				this.mediaSubtype = vs.getDefaultMediaSubtype();
		} else if (attrName.equals("codecsdpname")) {
			RtpCodecSpec vs = RtpCodecSpec.FindSpec(codec);
			if (vs == null)
				throw TclUtil.GenericException("Valid Codec must be set before changing " + attrName);
			// Only subtypes listed by the current codec's spec are accepted.
			TclUtil.CheckRange("CodecSdpName", value.toString(), vs.getMediaSubtypes());
			this.mediaSubtype = value.toString();
		} else if (attrName.equals("jitterbuffersize")) {
			int b = TclUtil.ParseInt(value);
			TclUtil.CheckRange("Jitter Buffer Size", b, 20L, 65535L);
			this.jitterBufferSize = b;
		} else if (attrName.equals("codecbitrate")) {
			RtpCodecSpec vs = RtpCodecSpec.FindSpec(codec);
			if (vs == null)
				throw TclUtil.GenericException("Valid Codec must be set before changing CodecBitRate");
			// G.711 codecs accept only "64" after trimming, and the normalized text is stored.
			if (codec.startsWith("G.711")) { // G.711s
				if (!"64".equals(value.toString().trim()))
					throw TclUtil.GenericException("CodecBitRate must be 64 for G.711 codecs");
				this.codecBitRate = "64";
			} else {
				String rates[] = vs.getBitRates();	
				// The stored value is whatever CheckRange returns for a listed rate.
				this.codecBitRate = TclUtil.CheckRange("CodecBitRate", value.toString(), rates);
			}
		} else if (attrName.equals("payloadtype")) {
			RtpCodecSpec vs = RtpCodecSpec.FindSpec(codec);
			if (vs == null)
				throw TclUtil.GenericException("Valid Codec must be set before changing " + attrName);
			int pt = TclUtil.ParseInt(value);
			// Bounds come from the current codec's spec.
			TclUtil.CheckRange("PayloadType", pt, new Long(vs.getMinPayloadType()), new Long(vs.getMaxPayloadType()));
			this.payloadType = pt;
		} else if (attrName.equals("maxbitrate")) {
			this.maxBitRate = value.toString();	// not validated here
		} else if (attrName.equals("packetpayloadformat")) {
			int pf = TclUtil.ParseInt(value);
			// Only a broad bound is applied here; validateInfo checks the value against the spec's
			// payload format list.
			TclUtil.CheckRange("PacketPayloadFormat", pf, 0L, 100L);
			this.payloadFormat = pf;
		} else if (attrName.equals("maxinterleave")) {
			int mi = TclUtil.ParseInt(value);
			TclUtil.CheckRange("MaxInterleave", mi, 0L, 100L);
			this.maxInterleave = mi;
		} else if (attrName.equals("sampleinterval")) {
			RtpCodecSpec vs = RtpCodecSpec.FindSpec(codec);
			if (vs == null)
				throw TclUtil.GenericException("Valid Codec must be set before changing " + attrName);
			
			IdNamePair frameIntervals[] = vs.getFrameIntervals();
			if (frameIntervals != null)
			{
				// the codec defines a fixed list of intervals, matched by display name
				int sp = -1;
				String val = value.toString();
				// Collects the names visited for the error text; a failed search has visited every
				// entry.
				StringBuilder ar = new StringBuilder();
				for (IdNamePair s : frameIntervals) {
					ar.append(s.getName() + " ");
					if (s.getName().equals(val)) {
						sp = s.getId();
						break;
					}
				}
				if (sp == -1)
					throw TclUtil.GenericException("SampleInterval must be one of " + ar.toString());
				this.sampleInterval = sp;
			} else {
				int sp = TclUtil.ParseInt(value);
				TclUtil.CheckRange("SampleInterval", sp, new Long(vs.getMinFrameInterval()), new Long(vs.getMaxFrameInterval()));
				this.sampleInterval = sp;
			}
		} else if (attrName.equals("tdflibrary")) {
			// Changes the existing pair in place; copyFrom gives each copy its own pair, so copies
			// are unaffected.
			tdf.setId(TclUtil.ParseInt(value));
		} else if (attrName.equals("tdfname")) {
			tdf.setName(value.toString());
		} else if (attrName.equals("samplesperrtppacket")) {
			RtpCodecSpec vs = RtpCodecSpec.FindSpec(codec);
			if (vs == null)
				throw TclUtil.GenericException("Valid Codec must be set before changing " + attrName);
			int sp = TclUtil.ParseInt(value);
			// The lower bound is fixed at 1 here; validateInfo also enforces the spec's own
			// minimum.
			TclUtil.CheckRange("SamplesPerRtpPacket", sp, 1L, new Long(vs.getMaxFramesPerPacket()));
			this.samplesPerRtpPacket = sp;
					
		} else if (attrName.equals("audiobandwidth")) {
			RtpCodecSpec vs = RtpCodecSpec.FindSpec(codec);
			if (vs == null)
				throw TclUtil.GenericException("Valid Codec must be set before changing " + attrName);			
			// The bandwidth must be one of the values the current codec's spec lists.
			TclUtil.CheckRangeByValue("AudioBandwidth", value.toString(), vs.getBandwidths());
			this.bandwidth = value.toString();	
		} else if (attrName.equals("vaddtxenabled")) {
			// Parsed with TclUtil.ParseBoolean, as is PacketGapEnabled.
			this.vadDtxEn = TclUtil.ParseBoolean(value);			
		} else if (attrName.equals("callholdtime")) {
			int h = TclUtil.ParseInt(value);
			TclUtil.CheckRange("CallHoldTime", h, 0L, 65535L);
			this.callHoldTime = h;
		} else if (attrName.equals("callpendingtime")) {
			int h = TclUtil.ParseInt(value);
			TclUtil.CheckRange("CallPendingTime", h, 0L, 65535L);
			this.callPendingTime = h;
		} else if (attrName.equals("packetgapenabled")) {
			this.pktGapEn = TclUtil.ParseBoolean(value);
		} else if (attrName.equals("packetgaplong")) {
			// Each gap threshold is bounded alone, so they can be set in any order; their ordering
			// is only checked in validateInfo.
			int h = TclUtil.ParseInt(value);
			TclUtil.CheckRange("PacketGapLong", h, 0L, 65535L);
			this.pktGapLong = h;
		} else if (attrName.equals("packetgapmiddle")) {
			int h = TclUtil.ParseInt(value);
			TclUtil.CheckRange("PacketGapMiddle", h, 0L, 65535L);
			this.pktGapMiddle = h;
		} else if (attrName.equals("packetgapshort")) {
			int h = TclUtil.ParseInt(value);
			TclUtil.CheckRange("PacketGapShort", h, 0L, 65535L);
			this.pktGapShort = h;
		} else {
			throw TclUtil.UnknownAttribute("RtpVoiceInfo", attrName);		
		}
			
        // Every accepted branch ends here after its single assignment.
        return;
	}


	/**
	 * There are no children, so deleting one always throws.
	 */
	@Override
	public void deleteChild(TclJavaObjectRef assocRef)
			throws TclException 
	{
		throw TclUtil.NoChildrenMsg("RtpVoiceInfo");
	}
	
	/**
	 * There are no children, so creating one always throws.
	 */
	@Override
	public TclAccess create(String assocRef, TclObject... attrs) throws TclException 
	{
		throw TclUtil.NoChildrenMsg("RtpVoiceInfo");
	}
}
