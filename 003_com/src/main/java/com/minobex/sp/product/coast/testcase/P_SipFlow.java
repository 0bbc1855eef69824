package com.minobex.sp.product.coast.testcase;

import com.jalririx.ls.tcautoincrement.AutoIncrementAttr;
import com.jalririx.ls.tcautoincrement.AutoIncrementInfo;
import com.jalririx.ls.tcautoincrement.AutoIncrementUtil;
import com.minobex.sp.comm.xml.system.DmfKey;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.product.coast.comm.sip.SipMethods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * SIP Flow, configurable through the Tcl API: messages, script steps, callers and paste buffers.
 */
public final class P_SipFlow extends TclConfigNode
{
	/**
	 * The IF_*_IDX constants below are positions in this array, e.g. IF_ISC_CS_IDX 7 selects
	 * "ISC-CS" and IF_GM2_IDX 11 selects "Gm2"; interfaceName starts at entry 0.
	 */
	public static final String INTERFACES[] = { "Gm", "I2", "Nc", "Mw", "ISC", "Mx", "Ml", "ISC-CS", "Generic", "Mm", "Nc-ISUP", "Gm2" };
	public static final int    IF_GM_IDX = 0;
	public static final int    IF_I2_IDX = 1;
	public static final int    IF_NC_IDX = 2;
	public static final int    IF_MW_IDX = 3;
	public static final int    IF_ISC_IDX= 4;
	public static final int    IF_MX_IDX = 5;
	public static final int    IF_ML_IDX = 6;
	public static final int    IF_ISC_CS_IDX = 7;
	public static final int    IF_GEN_IDX = 8;
	public static final int    IF_MM_IDX = 9;
	public static final int    IF_NC_ISUP_IDX = 10;
	public static final int    IF_GM2_IDX = 11;

	/**
	 * Twelve resource paths whose positions line up with the twelve INTERFACES entries, e.g.
	 * position 10 (IF_NC_ISUP_IDX) pairs "Nc-ISUP" with "/IsupDefaults.xml"; inserting into one
	 * array without the other shifts every later pairing.
	 */
	public static final String FILES[] = { "/VoLteSipDefaults.xml",
											"/VoLteI2SipDefaults.xml",
											"/IsupSipTDefaults.xml",
											"/VoLteMwSipDefaults.xml",
											"/VoLteIscSipDefaults.xml",
											"/VoLteMxSipDefaults.xml",
											"/VoLteMlSipDefaults.xml",
											"/VoLteIscCsSipDefaults.xml",
											"/GenericSipDefaults.xml",
											"/VoLteMmSipDefaults.xml",
											"/IsupDefaults.xml",
											"/VoLteGm2SipDefaults.xml",
									};

	/**
	 * Protocol tags; Msg.protocol defaults to "sip", and Msg.toString switches to ISUP output when
	 * the tag is "isup".
	 */
	public static final String SIP  = "sip";
	public static final String ISUP = "isup";

	/**
	 * Label/value pairs whose numeric values are the ones validateRtpVoiceDmfProperty checks: -1
	 * means all, 0 means none and 1 to 3 pick a DMF by position; MEDIA_CHOICES adds value 5.
	 */
	public static final NVPair MEDIA_ALL  = new NVPair("All", "-1");
	public static final NVPair MEDIA_NONE = new NVPair("None", "0");
	public static final NVPair[] MEDIA_CHOICES = { MEDIA_ALL, MEDIA_NONE, new NVPair("DMF 1","1"), new NVPair("DMF 2","2"), new NVPair("DMF 3","3"), new NVPair("MSRP","5") };
	/**
	 * Besides listing choices, the length of this array (5) bounds which MEDIA_CHOICE numbers are
	 * checked against the configured DMF count, so values 1 to 4 are checked and 5 is not.
	 */
	public static final NVPair[] RTP_VOICE_CHOICES = { MEDIA_ALL, MEDIA_NONE, new NVPair("DMF 1","1"), new NVPair("DMF 2","2"), new NVPair("DMF 3","3") };

	public static final int MAX_FILE_SERVERS = 10;
	public static final NVPair[] FILE_SERVER_CHOICES = new NVPair[MAX_FILE_SERVERS];
	static
	{
		// Turns 1-based labels into 0-based slots, e.g. i=3 fills slot 2 with label "File Server
		// 3" and value "3".
		for (int i=1; i <= MAX_FILE_SERVERS; i++)
		{
			FILE_SERVER_CHOICES[i-1] = new NVPair("File Server "+i, String.valueOf(i));
		}
	}

	public static final int MAX_HTTP_DMFS = 10;
	public static final NVPair[] HTTP_DMF_CHOICES = new NVPair[MAX_HTTP_DMFS];
	static
	{
		// Same 1-based to 0-based fill as the file server table: i=1 gives slot 0 "HTTP-DMF 1"
		// with value "1".
		for (int i=1; i <= MAX_HTTP_DMFS; i++)
		{
			HTTP_DMF_CHOICES[i-1] = new NVPair("HTTP-DMF "+i, String.valueOf(i));
		}
	}

	public static final int MAX_SOURCE_FILES = 10;
	public static final NVPair[] SOURCE_FILE_CHOICES = new NVPair[MAX_SOURCE_FILES*2];
	/**
	 * The first half holds files and the second half TDFs, with TDF values offset by
	 * MAX_SOURCE_FILES so the two ranges never overlap.
	 */
	static
	{
		// files first, then the TDFs
		for (int i=1; i <= MAX_SOURCE_FILES; i++)
		{
			SOURCE_FILE_CHOICES[i-1] = new NVPair("File "+i, String.valueOf(i));
			// For i=1 this writes "File 1"/"1" at slot 0 and "TDF 1"/"11" at slot 10; for i=10 it
			// writes "File 10"/"10" at slot 9 and "TDF 10"/"20" at slot 19.
			SOURCE_FILE_CHOICES[i-1+MAX_SOURCE_FILES] = new NVPair("TDF "+i, String.valueOf(i+MAX_SOURCE_FILES));
		}
	}

	public static final int MAX_TMGI_INDEX = 5;
	public static final String[] TMGI_OPERATIONS     = new String[] { "Allocation", "Deallocation"   };
	public static final String[] MBMS_BEARER_OPERATIONS = new String[] { "Activate", "Deactivate", "Modify" };
	public static final String[]   XML_BODY_TYPES    = new String[] {  "MBMS bearer announcement", "MBMS listening status report", "Location reporting configuration", "Location information report" };
	public static final String[] DEVICE_ID_TYPES = new String[] { "UUID", "IPv4", "IPv6", "MAC", "NAI", "SIPURI", "TELURI", "FQDN", "MSISDN", "IMSI", "IMEI", "MIN", "MDN" };
	public static final String LOCATION_ANY = "any";
	public static final String LOCATION_CIV = "civic";
	public static final String LOCATION_GEO = "geodetic";
	public static final String LOCATION_URI = "locationURI";
	/**
	 * Holds the four location string constants above in the order any, civic, geodetic,
	 * locationURI.
	 */
	public static final String LOCATION_TYPES[] = { LOCATION_ANY, LOCATION_CIV, LOCATION_GEO, LOCATION_URI };
	public static final String REFER_METHODS[]  = new String[] { "INVITE", "REFER", "BYE" };
	public static final String GROUP_MGMT_TARGETS[]      = new String[] { "Subject", "Icon", "Bulletin", "Role" };
	public static final String GROUP_MGMT_ACTIONS[]      = new String[] { "Set", "Delete", "Move" };

	/**
	 * Label and value differ only for the third entry, where the shown "STT/ASR" maps to the
	 * stored value "IVR".
	 */
	public static final NVPair VOICE_ANALYSIS_TYPES[]      = new NVPair[] { new NVPair("None","None"), new NVPair("POLQA","POLQA"), new NVPair("STT/ASR","IVR"), new NVPair("TTS","TTS") };
	public static final int MAX_IVR_PROMPT_LEN = 256;
	public static final int MAX_TEXT_DATA_LEN  = 256;

	/**
	 * The values run "0" to "3" in list order, so a stored value picks its label by position.
	 */
	public static final NVPair DEST_NUM_PREF_CHOICES[]       = new NVPair[] { new NVPair ("No Preference","0"), new NVPair("Location Response Callback Number (MSISDN)", "1"),new NVPair("SIP P-Associated Identity (Pseudo-MSISDN)","2"), new NVPair("SIP From Username","3") };
	public static final NVPair CALL_LEG_FORK_CHOICES[]       = new NVPair[] { new NVPair ("No-Fork","1"), new NVPair("Handle-Fork-At-Source", "2") };


	/**
	 * The allowed Caller.type values; Caller.setAttribute rejects anything else and a new Caller
	 * starts with "S".
	 */
	public static final String CALLER_CHOICES[] = { "S","E" };

	public static final int SUPER_FLOW_ID = 999;
	public static final String ACTION_FILTER_MB2  = "MB2";
	public static final String ACTION_FILTER_LE   = "LE";
	public static final String ACTION_FILTER_E2   = "E2";
	public static final String FILTER_REGISTRATION = "Reg";
	public static final String FILTER_AUTHENTICATION = "Auth";
	public static final String FILTER_CALL_SETUP   = "Call";
	public static final String FILTER_DATA         = "Data";
	public static final String FILTER_PROVISIONAL  = "Prov";
	public static final String FILTER_RELIABLE_PROVISIONAL = "RelProv";
	public static final String FILTER_PROV180      = "Prov180Conn";
	public static final String FILTER_RELIABLE_PROV180 = "RelProv180Conn";
	public static final String FILTER_PROV183      = "Prov183Conn";
	public static final String FILTER_RELIABLE_PROV183 = "RelProv183Conn";
	public static final String FILTER_PROV183_MOD  = "Prov183Mod";
	public static final String FILTER_RELIABLE_PROV183_MOD = "RelProv183Mod";
	public static final String FILTER_PRECONDITIONS = "Prec";
	public static final String FILTER_SUBSCRIPTION  = "Sub";
	public static final String FILTER_SMS           = "Sms";
	public static final String FILTER_OPTIONS       = "Opt";
	public static final String FILTER_UPDATE        = "Upd";
	public static final String FILTER_MID_ADD       = "MidAdd";
	public static final String FILTER_MID_REM       = "MidRem";
	public static final String FILTER_3RD_PARTY_REG = "3rdPartyReg";

	public static final String FILTER_CALL_AND_AUTH     = "Call+Auth";
	public static final String FILTER_SUB_AND_AUTH      = "Sub+Auth";
	public static final String FILTER_CALL_AND_DATA     = "Call+Data";
	public static final String FILTER_CALL_AND_PROV     = "Call+Prov";
	public static final String FILTER_CALL_AND_REL_PROV = "Call+RelProv";
	public static final String FILTER_CALL_AND_PROV180  = "Call+Prov180Conn";
	public static final String FILTER_CALL_AND_REL_PROV180 = "Call+RelProv180Conn";
	public static final String FILTER_CALL_AND_PROV183  = "Call+Prov183Conn";
	public static final String FILTER_CALL_AND_REL_PROV183 = "Call+RelProv183Conn";
	public static final String FILTER_CALL_AND_PREC     = "Call+Prec";
	public static final String FILTER_OPT_AND_AUTH      = "Opt+Auth";
	public static final String FILTER_SMS_AND_AUTH      = "Sms+Auth";
	public static final String FILTER_UPD_AND_AUTH      = "Upd+Auth";

	public static final String FILTER_DATA_AND_REL_PROV = "Data+RelProv";
	public static final String FILTER_MID_ADD_AND_REL_PROV = "MidAdd+RelProv";
	public static final String FILTER_MID_REM_AND_REL_PROV = "MidRem+RelProv";
	public static final String FILTER_MID_ADD_AND_PROV183 = "MidAdd+Prov183Mod";
	public static final String FILTER_MID_REM_AND_PROV183 = "MidRem+Prov183Mod";
	public static final String FILTER_MID_ADD_AND_REL_PROV183 = "MidAdd+RelProv183Mod";
	public static final String FILTER_MID_REM_AND_REL_PROV183 = "MidRem+RelProv183Mod";

	public static final String FILTER_REG_AND_3RD_PARTY_REG = "Reg+3rdPartyReg";

	// A compound filter is enabled when all filters of the matching COMPOUND_ANDS entry are enabled
	public static final String COMPOUNDS[] = { FILTER_SUB_AND_AUTH, FILTER_CALL_AND_AUTH, FILTER_CALL_AND_DATA,
			                                   FILTER_CALL_AND_PROV, FILTER_CALL_AND_REL_PROV, FILTER_CALL_AND_PROV180, FILTER_CALL_AND_REL_PROV180, FILTER_CALL_AND_PROV183, FILTER_CALL_AND_REL_PROV183, FILTER_CALL_AND_PREC, FILTER_OPT_AND_AUTH, FILTER_SMS_AND_AUTH, FILTER_UPD_AND_AUTH,
			                                   FILTER_DATA_AND_REL_PROV, FILTER_MID_ADD_AND_REL_PROV,
			                                   FILTER_MID_REM_AND_REL_PROV,
			                                   FILTER_MID_ADD_AND_PROV183, FILTER_MID_REM_AND_PROV183,
			                                   FILTER_MID_ADD_AND_REL_PROV183, FILTER_MID_REM_AND_REL_PROV183,
			                                   FILTER_REG_AND_3RD_PARTY_REG
	                                         };
	/**
	 * Row i lists the basic filters that must all be on for COMPOUNDS[i] to be set by
	 * filterSuperFlow, e.g. row 1 {Call, Auth} enables "Call+Auth"; both arrays hold 21 entries
	 * and must be edited at the same position together.
	 */
	public static final String COMPOUND_ANDS[][] = { { FILTER_SUBSCRIPTION, FILTER_AUTHENTICATION },
		                                             { FILTER_CALL_SETUP, FILTER_AUTHENTICATION },
		                                             { FILTER_CALL_SETUP, FILTER_DATA }, { FILTER_CALL_SETUP, FILTER_PROVISIONAL },
		                                             { FILTER_CALL_SETUP, FILTER_RELIABLE_PROVISIONAL }, { FILTER_CALL_SETUP, FILTER_PROV180 }, { FILTER_CALL_SETUP, FILTER_RELIABLE_PROV180 }, { FILTER_CALL_SETUP, FILTER_PROV183 }, { FILTER_CALL_SETUP, FILTER_RELIABLE_PROV183 }, { FILTER_CALL_SETUP, FILTER_PRECONDITIONS }, { FILTER_OPTIONS, FILTER_AUTHENTICATION }, { FILTER_SMS, FILTER_AUTHENTICATION }, { FILTER_UPDATE, FILTER_AUTHENTICATION },

		                                             { FILTER_DATA, FILTER_RELIABLE_PROVISIONAL }, { FILTER_MID_ADD, FILTER_RELIABLE_PROVISIONAL },
		                                             { FILTER_MID_REM, FILTER_RELIABLE_PROVISIONAL },
		                                             { FILTER_MID_ADD, FILTER_PROV183_MOD }, { FILTER_MID_REM, FILTER_PROV183_MOD },
		                                             { FILTER_MID_ADD, FILTER_RELIABLE_PROV183_MOD }, { FILTER_MID_REM, FILTER_RELIABLE_PROV183_MOD },
		                                             { FILTER_REGISTRATION, FILTER_3RD_PARTY_REG }
	                                                 };


	/**
	 * Caller letters; CALLERS adds NET to the six letters, and API_CALLERS further adds "Any",
	 * which makes it the set Role.setAttribute accepts for a non-numeric assigned caller.
	 */
	public static final String A = "A";
	public static final String B = "B";
	public static final String C = "C";
	public static final String D = "D";
	public static final String E = "E";
	public static final String F = "F";
	public static final String NET = "NET";
	public static final String ANY = "Any";
	public static final String CALLERS[] = { A, B, C, D, E, F, NET };
	public static final String ASSIGNED_CALLERS[] = { A, B, C, D, E, F };
	public static final String API_CALLERS[] = { A, B, C, D, E, F, NET, ANY };

	/**
	 * Row k holds the default caller specs labelled for k callers: rows 1 to 4 keep four entries
	 * and row 5 and row 6 grow to five and six, matching their labels.
	 */
	public static final String[][] DEFAULT_CALLERS =
	{
		/*1*/new String[] { "#(N1)", "#(N2)", "#(N3)", "#(N4)" },
	    /*2*/new String[] { "#(N1 0/2)", "#(N2 0/2)", "#(N3)", "#(N4)" },
	    /*3*/new String[] { "#(N1 0/3)", "#(N2 0/3)", "#(N3 0/3)", "#(N4)" },
	    /*4*/new String[] { "#(N1 0/4)", "#(N2 0/4)", "#(N3 0/4)", "#(N4 0/4)" },
	    /*5*/new String[] { "#(N1 0/5)", "#(N2 0/5)", "#(N3 0/5)", "#(N4 0/5)", "#(N5 0/5)" },
	    /*6*/new String[] { "#(N1 0/6)", "#(N2 0/6)", "#(N3 0/6)", "#(N4 0/6)", "#(N5 0/6)", "#(N6 0/6)" }
	};

	/**
	 * Action-name prefixes matched with startsWith by Action.supportsProvisionals, so
	 * "Call_Connect" also accepts names such as "Call_Connect_Video"; the class-8 list below is
	 * the set used when the parent action has classId 8.
	 */
	public static final String SUPPORTS_PROVISIONAL[] = { "Call_Connect", "Call_OnHold", "Call_OffHold", "Call_Refer", "Call_AddMedia", "Call_RemoveMedia", "Call_ForwardUnconditional",
		                                                  "Call_ForwardNoAnswer", "Call_Waiting", "Call_ForwardBusy", "VMS_Connect", "VMS_CallBackWithINVITE", "Call_610", "Call_Attempt",
		                                                  "Call_Back", "Call_Redirect" };

	public static final String SUPPORTS_CLASS_ID_8_PROVISIONAL[] = { "Call_Connect", "Call_Refer", "Call_AddMedia", "Call_RemoveMedia", "Call_ForwardUnconditional",
			                                                         "Call_ForwardNoAnswer", "Call_Waiting", "Call_ForwardBusy", "VMS_Connect", "Call_610", "Call_Attempt" };

	/**
	 * Must be one of INTERFACES to line up with FILES; it is copied by copyFrom but not compared
	 * in equals.
	 */
	public String interfaceName = INTERFACES[IF_GM_IDX];
	/**
	 * An id of 0 is the case the Script constructor produces: Name, Library and Reset are writable
	 * only then, getAllAttributes reports Name only then, and toString prints steps instead of
	 * messages.
	 */
	public int id;
	/**
	 * Holds one of the MODE_* values; isNormal, isOdc and the supplementary checks read it.
	 */
	public int mode;
	public int library = -1;
	public String name = "";
	public String notes = "";
	/**
	 * When true the messages are not editable, which is why userFieldsEn is forced false in
	 * copyFrom and refused in setAttribute while this is set.
	 */
	public boolean useDefault = true;
	public boolean reset = true;
	public ArrayList<String> roles = new ArrayList<String>();
	/**
	 * Final so the list object never changes; copy and load paths clear and refill it, and
	 * categories and defaultIndex must be rebuilt in the same pass to keep pointing at the same
	 * Msg objects.
	 */
	public final ArrayList<Msg> messages  = new ArrayList<Msg>();

	public ArrayList<Caller> callerObjs = new ArrayList<Caller>();
	public ArrayList<Step> steps = new ArrayList<Step>();

	/**
	 * Ten slots addressed through the Tcl keys PasteBuffer0 to PasteBuffer9; slot 0 starts with a
	 * preset spec and the rest empty, and copyFrom copies all ten in place.
	 */
	public String[] pasteBuffers =
	{
		"user#(N0)",       // [0]
		"", "", "", "", "", "", "", "", ""
	};

	public boolean userFieldsEn;

	/**
	 * Groups messages by Msg.getKey so duplicates with the same key stay together in insertion
	 * order; it holds the same Msg objects as messages.
	 */
	public Map<Integer, List<Msg>> defaultIndex = new HashMap<Integer, List<Msg>>();

	/**
	 * Rebuilt by every copy path and by filterSuperFlow, which keeps only enabled messages in it.
	 */
	public ArrayList<Category> categories =  new ArrayList<Category>();
	/**
	 * Stays null until copyFrom, which maps each positive protoId to its copied message; the other
	 * constructors leave it null.
	 */
	public HashMap<Integer, Msg> protoTypeIds = null;

	/**
	 * Auto-increment settings for paste buffer text: formatted strings with integer increments of
	 * at least 1 and no random values.
	 */
	public static final AutoIncrementAttr BUFFER_INCR_ATTR;
	static
	{
		BUFFER_INCR_ATTR = new AutoIncrementAttr();
		BUFFER_INCR_ATTR.multiplierLabel = "Subscribers";
		BUFFER_INCR_ATTR.isFormattedString = true;
		BUFFER_INCR_ATTR.allowInteger = true;
		BUFFER_INCR_ATTR.allowRandom = false;
		BUFFER_INCR_ATTR.integerAttr.minIncrement = 1;
	}

	/**
	 * Used by Caller.setAttribute to validate a Spec: integer increments only, starting at 1 with
	 * a step of at least 1, no padding, hex or repeats, and a value that cannot be omitted.
	 */
	public static final AutoIncrementAttr CALLER_INCR_ATTR;
	static
	{
		CALLER_INCR_ATTR = new AutoIncrementAttr();
		CALLER_INCR_ATTR.allowInteger = true;
		CALLER_INCR_ATTR.allowNone = false;
		CALLER_INCR_ATTR.allowRepeats = false;
		CALLER_INCR_ATTR.integerAttr.includePadding = false;
		CALLER_INCR_ATTR.integerAttr.allowHex = false;
		CALLER_INCR_ATTR.integerAttr.maxRepeats = 0;
		CALLER_INCR_ATTR.integerAttr.min = 1;
		CALLER_INCR_ATTR.integerAttr.minIncrement = 1;
	}

	/**
	 * Mode codes for the mode field; isSupplementarySupported accepts 1 and 3, isOdc accepts 2 and
	 * 3, and getAllAttributes reports Reset only for codes above MODE_SCRIPT.
	 */
	public static int MODE_NORMAL = 0;
	public static int MODE_SCRIPT = 1;
	public static int MODE_ODC_SCRIPT = 2;
	public static int MODE_ODC_SUPPLEMENTARY = 3;

	public P_SipFlow()
	{
		super("SipFlow");
	}

	public P_SipFlow(String theIf)
	{
		super("SipFlow");
		interfaceName = theIf;
	}

	/**
	 * Builds a flow from a message list: each message is copied once and the same copy goes into
	 * messages, its category and its defaultIndex bucket; protoTypeIds stays null here.
	 */
	public P_SipFlow(int natIdx, ArrayList<Msg> theMessages)
	{
		super("SipFlow");
		id = natIdx;
		messages.clear();
		categories.clear();
		defaultIndex.clear();
		for (Msg msg : theMessages)
		{
			Msg newMsg = new Msg(msg);
			messages.add(newMsg);
			addToCategory(newMsg);

			List<Msg> list = defaultIndex.get(msg.getKey());
			if (list == null)
			{
				list = new ArrayList<Msg>();
				defaultIndex.put(msg.getKey(), list);
			}
			list.add(newMsg);
		}
	}

	/**
	 * Takes only reset, callers and steps from the script, each copied, and leaves id 0 so the
	 * flow acts as a script flow; the script's notes, supplementary and forOdcOnly flags are not
	 * carried over.
	 */
	public P_SipFlow(Script script)
	{
		super("SipFlow");
		id = 0;
		reset = script.reset;
		for (Caller c : script.callerObjs)
		{
			callerObjs.add(new Caller(c));
		}
		for (Step step : script.steps)
		{
			steps.add(new Step(step));
		}
	}

	public P_SipFlow(P_SipFlow o)
	{
		super("SipFlow");
		copyFrom(o);
	}

	/**
	 * Replaces every field with a copy from o, rebuilding the three message views from fresh Msg
	 * copies so neither flow sees the other's later edits; roles is not copied.
	 */
	public final void copyFrom(P_SipFlow o)
	{
		interfaceName = o.interfaceName;
		id = o.id;
		mode = o.mode;
		library = o.library;
		name = o.name;
		notes = o.notes;
		useDefault = o.useDefault;
		userFieldsEn = o.userFieldsEn;
		// Keeps the rule also enforced in setAttribute: user fields cannot be on while defaults
		// are used, even if o held that combination.
		if (useDefault) userFieldsEn = false;
		reset = o.reset;

		// A fresh map on every copy; messages with protoId of 0 or below are left out, and a
		// repeated protoId maps to the last message carrying it.
		protoTypeIds = new HashMap<Integer, Msg>();

		messages.clear();
		categories.clear();
		defaultIndex.clear();
		for (Msg msg : o.messages)
		{
			Msg newMsg = new Msg(msg);
			messages.add(newMsg);
			addToCategory(newMsg);

			List<Msg> list = defaultIndex.get(msg.getKey());
			if (list == null)
			{
				list = new ArrayList<Msg>();
				defaultIndex.put(msg.getKey(), list);
			}
			list.add(newMsg);

			if (msg.protoId > 0) protoTypeIds.put(msg.protoId, newMsg);
		}

		callerObjs.clear();
		for (Caller c : o.callerObjs)
		{
			callerObjs.add(new Caller(c));
		}

		steps.clear();
		for (Step step : o.steps)
		{
			steps.add(new Step(step));
		}

		// Copies into the existing ten-slot array rather than sharing o's array; strings
		// themselves are immutable so sharing them is harmless.
		System.arraycopy(o.pasteBuffers, 0, pasteBuffers, 0, pasteBuffers.length);
	}

	/**
	 * Like the list constructor, but blanks the header or SDP of each copy that cannot be edited
	 * or still uses defaults, so only user-edited text and fillers are kept; the source messages
	 * are not changed.
	 */
	public final void copyMessages(ArrayList<Msg> theMessages)
	{
		messages.clear();
		categories.clear();
		defaultIndex.clear();
		for (Msg msg : theMessages)
		{
			Msg newMsg = new Msg(msg);

			// E.g. a copy with allowsHeaders true and useDefaultHeaders true loses its header and
			// header fillers, while one with useDefaultHeaders false keeps both.
			if (newMsg.allowsHeaders == false || newMsg.useDefaultHeaders == true)
			{
				newMsg.header = "";
				newMsg.headerFillers.clear();
			}

			if (newMsg.allowsSdp == false || newMsg.useDefaultSdp == true)
			{
				newMsg.sdp = "";
				newMsg.sdpFillers.clear();
			}

			messages.add(newMsg);
			addToCategory(newMsg);

			List<Msg> list = defaultIndex.get(msg.getKey());
			if (list == null)
			{
				list = new ArrayList<Msg>();
				defaultIndex.put(msg.getKey(), list);
			}
			list.add(newMsg);
		}
	}

	// Adds the enabled compound filters to the map, then enables the messages whose filter is on
	public final void filterSuperFlow(Map<String, Boolean> flows)
	{
		// Categories are rebuilt from scratch so that only messages enabled by this filter map
		// appear in them; messages and defaultIndex are left as they are.
		categories.clear();

		// First pass derives compound filters, e.g. flows {Call=true, Prov=true} gains
		// "Call+Prov"=true; a compound needs every part present and TRUE, and compounds are only
		// written, never removed.
		for (int i=0; i < COMPOUND_ANDS.length; i++)
		{
			boolean ok = true;
			for (String s : COMPOUND_ANDS[i])
			{
				if (flows.get(s) == Boolean.TRUE) continue;
				ok = false;
				break;
			}
			if (ok)
			{
				flows.put(COMPOUNDS[i], Boolean.TRUE);
			}
		}

		for (Msg msg : messages)
		{
			// An empty enabler means the message is always enabled; otherwise its enabler name,
			// which may be one of the compound names just added, must map to TRUE.
			msg.enabled = (msg.enabler.length() == 0 || Boolean.TRUE == flows.get(msg.enabler));

			if (msg.enabled)
			{
				addToCategory(msg);
			}
		}
	}

	public final boolean isNormal()
	{
		if (mode == MODE_NORMAL) return true;
		return false;
	}

	public final boolean isSupplementaryScript()
	{
		if (mode == MODE_SCRIPT) return true;
		return false;
	}

	public final boolean isSupplementarySupported()
	{
		if (mode == MODE_SCRIPT || mode == MODE_ODC_SUPPLEMENTARY) return true;
		return false;
	}

	public final boolean isOdc()
	{
		if (mode == MODE_ODC_SCRIPT || mode == MODE_ODC_SUPPLEMENTARY) return true;
		return false;
	}

	/**
	 * Reads the subscriber count of the first caller named B, or 1 when there is none; a B caller
	 * whose count was never set gives 0, which getActionCount also treats as a single action.
	 */
	public final int getNumBSubs()
	{
		for (Caller c : callerObjs)
		{
			if (B.equals(c.name))
			{
				return c.numSubsPerGroup;
			}
		}
		return 1;
	}

	/** If there is no B with a range, implied action count is 1 */
	public final int getNumTsActions()
	{
		// E.g. with B at 4 subscribers and three steps of which one has a B role without
		// sub-indices, the total is 4+1+1 = 6.
		int n = getNumBSubs();
		int sum = 0;
		for (Step step : steps)
		{
			sum += step.action.getActionCount(n);
		}
		return sum;
	}

	public final boolean missingPrototypeIds()
	{
		// True when any message lacks a positive prototype id; an empty message list gives false.
		return messages.stream().anyMatch(msg -> { if (msg.protoId <= 0) return true; return false; });
	}

	/**
	 * Checks the RTP_VOICE_DMF and MEDIA_CHOICE properties of every step's action against the list
	 * of configured DMF types, returning the first error prefixed with the 1-based step number, or
	 * null; a null list skips all checks.
	 */
	public final String validateRtpVoiceDmfProperty(String[] configuredDmfs)
	{
		if (configuredDmfs == null) return null;
		for (int i=0; i < steps.size(); i++)
		{
			Step step = steps.get(i);
			for (String[] v : step.action.properties)
			{
				String prefix = "Invalid Action("+(i+1)+") ";
				if ("RTP_VOICE_DMF".equals(v[0]))
				{
					// A value that DataUtil cannot turn into a number comes back as null and is
					// rejected together with anything below -1.
					Long n = DataUtil.GetLong(v[1]);
					if (n == null || n < -1)
					{
						return prefix+"RTP_VOICE_DMF Property must be -1,0,1,2,3 for All,None,DMF1,DMF2,DMF3";
					}
					// Any value of -1 or above, including 0, needs at least one configured DMF.
					if (configuredDmfs.length == 0)
					{
						return prefix+"RTP_VOICE_DMF Property requires DMFs to be enabled/configured";
					}
					// -1 ("All") needs some "rtpvoice" entry anywhere in the list, e.g.
					// {"x","rtpvoice"} passes.
					if (n == -1)
					{
						boolean found = false;
						for (String dmfType : configuredDmfs)
						{
							if ("rtpvoice".equals(dmfType))
							{
								found = true;
								break;
							}
						}
						if (found == false)
						{
							return prefix+"requires at least one rtpvoice DMF to be configured";
						}
					}
					else if (n > 0)
					{
						// A selection is 1-based: value 2 checks configuredDmfs[1], so with
						// {"rtpvoice","x"} it fails the type check, and with one entry it fails
						// the count check.
						int idx = n.intValue()-1;
						if (configuredDmfs.length <= idx)
						{
							return prefix+"RTP_VOICE_DMF Property DMF selection does not match a configured DMF";
						}
						if ("rtpvoice".equals(configuredDmfs[idx]) == false)
						{
							return prefix+"RTP_VOICE_DMF DMF selection must point to a rtpvoice DMF";
						}
					}
				}
				else if ("MEDIA_CHOICE".equals(v[0]))
				{
					// Split drops trailing empty strings, so "," yields no parts and reaches the
					// empty check, while "" yields one empty part that fails parsing below.
					String[] split = v[1].split(",");
					if (split.length == 0)
					{
						return prefix+"MEDIA_CHOICE Property must be CSVs between -1 to 5, e.g. 1,2,5";
					}
					boolean seenAll = false, seenNone = false;
					for (int k=0; k < split.length; k++)
					{
						try
						{
							short n = Short.parseShort(split[k]);
							if (n < -1 || n > 5)
							{
								return prefix+"MEDIA_CHOICE Property must be CSVs between -1 to 5, e.g. 1,2,5";
							}
							if (n == 0)
							{
								seenNone = true;
							}
							else if (n == -1)
							{
								seenAll = true;
							}
							else if (n > 0 && n < RTP_VOICE_CHOICES.length)
							{
								if (configuredDmfs.length == 0)
								{
									return prefix+"MEDIA_CHOICE Property DMF selection requires at least one DMF enabled/configured";
								}
								if (configuredDmfs.length < n)
								{
									return prefix+"MEDIA_CHOICE Property DMF selection does not match a configured DMF";
								}
							}
						}
						catch (Exception e)
						{
							return prefix+"MEDIA_CHOICE Property must be CSVs between -1 to 5, e.g. 1,2,5";
						}
					}
					// "-1" or "0" must stand alone: "1,2,5" passes but "-1,1" or "0,2" fails here.
					if (split.length > 1 && (seenAll || seenNone))
					{
						return prefix+"MEDIA_CHOICE Property ALL/-1 or None/0 must be singular values, not CSV";
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds a Tcl-style list of id/offset pairs, e.g. fillers (5,10) and (7,0) give " { 5 10 } {
	 * 7 0 }"; an empty collection gives "".
	 */
	public static String GetFillsAsList(Collection<Filler> fillers)
	{
		StringBuilder sb = new StringBuilder();
		for (Filler filler : fillers)
		{
			sb.append(" { ");
			sb.append(filler.id);
			sb.append(" ");
			sb.append(filler.offset);
			sb.append(" }");
		}
		return sb.toString();
	}

	@Override
	public final String toString()
	{
		String str = "SipFlow:  Id="+id+"\n"+"NOTES: "+notes+"\n";
		if (id > 0)
		{
			for (int i=0; i < messages.size(); i++) str += messages.get(i).toString()+"\n";
		}
		else
		{
			for (int i=0; i < steps.size(); i++) str += steps.get(i).toString()+"\n";
		}
		return str;
	}

	@Override
	public final TclObject getAllAttributes() throws TclException
	{
		TclUtil util = new TclUtil();
		util.add("Class",       nodeType);
		util.add("FlowId",      id);
		util.add("Interface",   interfaceName);
		if (id == 0) util.add("Name", name);
		util.add("Notes",       notes);
		for (int i=0; i < pasteBuffers.length; i++) util.add("PasteBuffer"+i, pasteBuffers[i]);

		// Reset appears only for a script flow (id 0) in an ODC mode, i.e. mode codes 2 and 3.
		if (id == 0 && mode > MODE_SCRIPT) util.add("Reset",  reset);

		util.add("UseDefault",  useDefault);
		util.add("UserFieldsEnabled", userFieldsEn);

		TclUtil utilChildren = new TclUtil();
		for (int i=0; i < callerObjs.size(); i++)
		{
			utilChildren.add("Caller"+i,  callerObjs.get(i));
		}

		for (int i=0; i < messages.size(); i++)
		{
			utilChildren.add("Message"+i,  messages.get(i));
		}
		for (int i=0; i < steps.size(); i++)
		{
			utilChildren.add("Step"+i,  steps.get(i));
		}
		util.add(TclUtil.CreatePair("children", utilChildren.getList()));

		return util.getList();
	}

	@Override
	public final TclObject getAttribute(ConfigAttribute ca) throws TclException
	{
		// Dispatches on the lower-cased attribute name; a bare "children" with a negative index
		// lists everything, and any non-negative index on that bare key is an error.
		String key = ca.name.toLowerCase();
		int i = ca.index;
		String childName;

		if (key.equals("children") || key.startsWith("children-"))
		{
		    if ((childName = TclUtil.ParseChild(key)).length() == 0)
		    {
		    	if (i < 0)
		        {
		    		TclUtil temp = new TclUtil();
		    		for (int i1=0; i1 < callerObjs.size(); i1++)
				    {
				        temp.add("Caller"+i1,  callerObjs.get(i1));
				    }

				    for (int i1=0; i1 < messages.size(); i1++)
				    {
				    	temp.add("Message"+i1,  messages.get(i1));
				    }

				    for (int i1=0; i1 < steps.size(); i1++)
				    {
				    	temp.add("Step"+i1,  steps.get(i1));
				    }
				    return temp.getList();
		        }
		        throw TclUtil.NoChildAt(nodeType, i);
		    }
		    else if ("message".equals(childName))
			{
				// "children-message" returns by list position, while "children-messagebyid" below
				// addresses messages by prototype id.
				return TclUtil.GetChildren("Message", i, messages);
			}
		    else if ("messagebyid".equals(childName))
			{
		    	if (i < 0)
		        {
		    		// The full listing is ordered by prototype id and keyed Message<protoId>, so
		    		// two messages with the same id yield the same key.
		    		List<Msg> tList = sortedByProtoId(messages);
		    		TclUtil temp = new TclUtil();
					for (int i1=0; i1 < tList.size(); i1++)
					{
						if (!(tList.get(i1) instanceof TclAccess))
						{
							throw TclUtil.GenericException("Invalid Message Object");
						}
						temp.add("Message"+(tList.get(i1)).getProtoId(),  tList.get(i1));
					}
					return temp.getList();
		        }

				// With a non-negative index the index is a prototype id, matched against the first
				// message carrying it.
				Msg msg = findByProtoId(messages, i);
				if (msg == null)
				{
					throw TclUtil.GenericException("No Message with ID="+i);
				}
				return TclUtil.CreatePair("Message"+i, msg);
			}
		    else if ("step".equals(childName))
			{
		        return TclUtil.GetChildren("Step", i, steps);
			}
			else if (childName.equals("caller"))
			{
				if (i < 0)
		        {
					TclUtil temp = new TclUtil();
					for (int i1=0; i1 < callerObjs.size(); i1++)
					{
						temp.add("Caller"+i1,  callerObjs.get(i1));
					}
					return temp.getList();
		        }
				// A negative index was handled above, so only the upper bound needs checking.
				if (i >= callerObjs.size()) throw TclUtil.NoChildAt("Caller", i);
				return TclUtil.CreatePair("Caller"+i, callerObjs.get(i));
			}
		    else
		    {
		    	throw TclUtil.UnknownChild(nodeType, key);
		    }
		}
		else if (key.equals("class"))
		{
			return TclUtil.CreatePair("Class", nodeType);
		}
		else if (key.equals("interface"))
		{
			return TclUtil.CreatePair("Interface", interfaceName);
		}
		else if (key.equals("flowid"))
		{
			return TclUtil.CreatePair("FlowId", id);
		}
		else if (key.equals("notes"))
		{
			return TclUtil.CreatePair("Notes", notes);
		}
		else if (key.equals("name"))
		{
			return TclUtil.CreatePair("Name", name);
		}
		else if (key.equals("library"))
		{
			return TclUtil.CreatePair("Library", library);
		}
		else if (key.equals("usedefault"))
		{
			return TclUtil.CreatePair("UseDefault", useDefault);
		}
		else if (key.equals("userfieldsenabled"))
		{
			return TclUtil.CreatePair("UserFieldsEnabled", userFieldsEn);
		}
		else if (key.equals("reset"))
		{
			return TclUtil.CreatePair("Reset", reset);
		}
		else if (key.startsWith("pastebuffer"))
		{
			// Accepts exact keys "pastebuffer0" to "pastebuffer9"; "pastebuffer10" or
			// "pastebufferx" falls through to the unknown-attribute error.
			for (int i1=0; i1 < pasteBuffers.length; i1++)
			{
				if (key.equals("pastebuffer"+i1)) return TclUtil.CreatePair("PasteBuffer"+i1, pasteBuffers[i1]);
			}
			throw TclUtil.UnknownAttribute(nodeType, key);
		}
		else
		{
			throw TclUtil.UnknownAttribute(nodeType, key);
		}
	}

	@Override
	public final void setAttribute(ConfigAttribute ca, TclObject value) throws TclException
	{
		// Only step children, UseDefault, UserFieldsEnabled, the paste buffers and, for a script
		// flow, Name, Library and Reset are writable; anything else, including those three on a
		// flow with a non-zero id, ends in the unknown-writable error.
		String key = ca.name.toLowerCase();
		int i = ca.index;
		if (key.equals("children") || key.startsWith("children-"))
		{
			String childName = TclUtil.ParseChild(key);
			// The value is a handle string resolved to an existing object, which is stored as-is
			// rather than copied, so later edits through that handle change this flow's step.
			Object child = TclUtil.GetObject(value.toString());

			if ("step".equalsIgnoreCase(childName))
			{
				if (child instanceof Step)
				{
					// A negative index or one equal to the size appends, an index inside the list
					// replaces, and anything larger is refused, e.g. with 3 steps index 3 appends
					// and index 5 fails.
					if (i < 0 || i == steps.size())
					{
						steps.add((Step)child);
					}
					else if (i >= 0 && i < steps.size())
					{
						steps.set(i, (Step)child);
					}
					else
					{
						throw TclUtil.GenericException("Step index is out of bounds");
					}
				}
				else
				{
					throw TclUtil.GenericException("Value is not a Step handle");
				}
			}
			else
			{
				throw TclUtil.UnknownWritableAttribute(nodeType, key);
			}
		}
		else if (key.equals("usedefault"))
		{
			useDefault = TclUtil.ParseBoolean(value);
		}
		else if (key.equals("userfieldsenabled"))
		{
			boolean b = TclUtil.ParseBoolean(value);
			// The check uses the current useDefault, so UseDefault must be set false before
			// UserFieldsEnabled can be set true.
			if (b && useDefault) throw TclUtil.GenericException("Cannot set UserFieldsEnabled=true with UseDefault=true, messages not editable");
			userFieldsEn = b;
		}
		else if (key.equals("name") && id == 0)
		{
			name = value.toString();
		}
		else if (key.equals("library") && id == 0)
		{
			library = TclUtil.ParseInt(value);
		}
		else if (key.equals("reset") && id == 0)
		{
			reset = TclUtil.ParseBoolean(value);
		}
		else if (key.startsWith("pastebuffer"))
		{
			for (int i1=0; i1 < pasteBuffers.length; i1++)
			{
				if (key.equals("pastebuffer"+i1)) { pasteBuffers[i1] = value.toString(); return; }
			}
			throw TclUtil.UnknownWritableAttribute(nodeType, key);
		}
		else
		{
			 throw TclUtil.UnknownWritableAttribute(nodeType, key);
		}
	}

	@Override
	public final TclAccess getChildHandle(List<ConfigAttribute> list) throws TclException
	{
		TclUtil.DisplayTrace(list);
		ConfigAttribute child = list.get(0);
		String childName = child.name.toLowerCase();
		// Negative and zero indexes both select position 0, so index -1 returns the first child
		// rather than an error.
		final int i = child.index <= 0 ? 0 : child.index;

		if (childName.equals("message"))
		{
			return TclUtil.GetChild("Message", i, messages);
		}
		else if (childName.equals("messagebyid"))
		{
			// Here the index is a prototype id, and the clamp above means a negative id is looked
			// up as 0.
			Msg msg = findByProtoId(messages, i);
			if (msg == null) throw TclUtil.GenericException("No Message with ID="+i);
			return msg;
		}
		else if (childName.equals("step"))
		{
			// Unlike the other branches there is no bounds check, so an index past the end throws
			// Java's IndexOutOfBoundsException instead of a Tcl error.
			return steps.get(i);
		}
		else if (childName.equals("caller"))
		{
			if (i < 0 || i >= callerObjs.size()) throw TclUtil.NoChildAt("Caller", i);
			return callerObjs.get(i);
		}
		else
		{
			throw TclUtil.UnknownChild(nodeType, childName);
		}
	}

	@Override
	public final boolean equals(Object o)
	{
		// Compares the fields listed here only; interfaceName and notes are not part of equality.
		if (!(o instanceof P_SipFlow)) return false;
		P_SipFlow sf = (P_SipFlow)o;
		if (sf.id != id)         return false;
		if (sf.useDefault != useDefault) return false;
		if (sf.library != library) return false;
		if (sf.reset != reset)   return false;
		if (sf.userFieldsEn != userFieldsEn) return false;
		if (messages.equals(sf.messages) == false) return false;
		// Before comparing steps, this writes the useDefault flags of both flows into their steps
		// and actions, so equals changes the state of both objects.
		for (Step s : sf.steps)
		{
			s.useDefault = sf.useDefault;
			s.action.useDefault = sf.useDefault; // patch up fields we want to ignore in the compares
		}
		for (Step s : steps)
		{
			s.useDefault = useDefault;      // patch up fields we want to ignore in the compares
			s.action.useDefault = sf.useDefault;
		}
		if (steps.equals(sf.steps) == false) return false;
		if (callerObjs.equals(sf.callerObjs) == false) return false;
		if (Arrays.equals(pasteBuffers, sf.pasteBuffers) == false) return false;
		if (roles.equals(sf.roles) == false) return false;
		if (name.equals(sf.name) == false) return false;
		if (mode != sf.mode) return false;
		return true;
	}

	/**
	 * Finds the category by exact name with a linear scan, creating it on first use, so categories
	 * keep the order in which names first appear.
	 */
	private void addToCategory(Msg msg)
	{
		Category code = null;
		for (Category cat : categories)
		{
			if (cat.name.equals(msg.category))
			{
				code = cat;
				break;
			}
		}
		if (code == null)
		{
			code = new Category(msg.category);
			categories.add(code);
		}
		code.messages.add(msg);
	}

	/**
	 * Lists of equal size compare pairwise with Arrays.deepEquals, so {"A","1"} equals a distinct
	 * {"A","1"} array; order matters.
	 */
	public static boolean DeepEquals(ArrayList<String[]> list1, ArrayList<String[]> list2)
	{
		if (list1.size() != list2.size()) return false;
		for (int i=0; i < list1.size(); i++)
		{
			if (!Arrays.deepEquals(list1.get(i), list2.get(i))) return false;
		}
		return true;
	}

	static List<Msg> sortedByProtoId(List<Msg> list)
	{
		// Sorts a copy, leaving the caller's list unchanged; Collections.sort is stable, so equal
		// ids keep their list order.
		ArrayList<Msg> sorted = new ArrayList<Msg>(list);
		Collections.sort(sorted, Comparator.comparingInt(Msg::getProtoId));
		return sorted;
	}

	static Msg findByProtoId(List<Msg> list, int protoId)
	{
		// Returns the first message with that id, or null when there is none.
		for (Msg msg : list)
		{
			if (msg.getProtoId() == protoId) return msg;
		}
		return null;
	}

	/**
	 * Groups messages under one category name; enabled is not set by any code shown here.
	 */
	public static class Category
	{
		public final String name;
		public final ArrayList<Msg> messages =  new ArrayList<Msg>();
		public boolean enabled;
		public Category(String name)
		{
			super();
			this.name = name;
		}
	}

	/**
	 * One SIP or ISUP message template: routing (from/to), editable header and SDP text with
	 * filler positions, ISUP parameters, body templates and copy-to-paste-buffer entries.
	 */
	public static class Msg extends TclConfigNode
	{
		public String protocol = "sip";
		public int type = 0;
		public String typeStr = "";
		public String name = "";
		public String category = "";
		/**
		 * Names the filter that must be on for filterSuperFlow to enable this message; empty means
		 * always enabled.
		 */
		public String enabler = "";
		public boolean enabled;
		public int defaultId;
		/**
		 * Prototype id; -1 and 0 count as missing for missingPrototypeIds and copyFrom skips them
		 * when indexing, and theSame treats a non-positive id as a wildcard.
		 */
		public int protoId = -1;
		public int provisionalId = 0;
		public boolean provInsertable;
		public String from = "";
		public String to = "";
		public boolean allowsHeaders = true;
		public boolean useDefaultHeaders = true;
		public String header = "";
		public final ArrayList<Filler> headerFillers=new ArrayList<Filler>();
		public boolean allowsSdp = true;
		public boolean useDefaultSdp = true;
		public String sdp = "";
		/**
		 * -1 marks a message whose send delay cannot be set; setAttribute refuses a change in that
		 * state and getAllAttributes and toTcl leave it out.
		 */
		public int sendDelay = -1;
		public final ArrayList<Filler> sdpFillers = new ArrayList<Filler>();

		// for isup only
		public final ArrayList<IsupParameter>  mandatory = new ArrayList<IsupParameter>();
		public final ArrayList<IsupParameter>  optional  = new ArrayList<IsupParameter>();

		public final ArrayList<DmfKey> bodyTemplates = new ArrayList<DmfKey>();
		public final ArrayList<FillerCopyToBuffer> headerCopies = new ArrayList<FillerCopyToBuffer>();
		public final ArrayList<FillerCopyToBuffer> bodyCopies = new ArrayList<FillerCopyToBuffer>();

		public Msg()
		{
			super("SipFlowMessage");
		}

		public Msg(int id, String name, String from, String to)
		{
			super("SipFlowMessage");
			this.type = id;
			this.typeStr = name;
			this.from = from;
			this.to = to;
		}

		/**
		 * Copies the fields and makes new Filler, IsupParameter and copy entries, so list edits do
		 * not reach the source; enabled and provisionalId are not copied.
		 */
		public Msg(Msg msg)
		{
			super("SipFlowMessage");
			protocol = msg.protocol;
			type = msg.type;
			typeStr = msg.typeStr;
			category = msg.category;
			enabler = msg.enabler;
			defaultId = msg.defaultId;
			protoId = msg.protoId;
			provInsertable = msg.provInsertable;
			name = msg.name;
			from = msg.from;
			to = msg.to;
			allowsHeaders = msg.allowsHeaders;
			allowsSdp = msg.allowsSdp;
			useDefaultHeaders = msg.useDefaultHeaders;
			useDefaultSdp = msg.useDefaultSdp;
			header = msg.header;
			sdp = msg.sdp;
			sendDelay = msg.sendDelay;

			headerFillers.clear();
			for (Filler filler : msg.headerFillers) headerFillers.add(new Filler(filler));
			// No clear is needed here because the final list of a new object starts empty.
			for (Filler filler : msg.sdpFillers)    sdpFillers.add   (new Filler(filler));  //sdp

			mandatory.clear();
			for (IsupParameter p : msg.mandatory) mandatory.add(new IsupParameter(p));

			optional.clear();
			for (IsupParameter p : msg.optional) optional.add(new IsupParameter(p));

			bodyTemplates.clear();
			// Body templates are shared by reference; the copy entries, fillers and ISUP
			// parameters are copied.
			bodyTemplates.addAll(msg.bodyTemplates);

			headerCopies.clear();
			for (FillerCopyToBuffer c : msg.headerCopies) headerCopies.add(new FillerCopyToBuffer(c));

			bodyCopies.clear();
			for (FillerCopyToBuffer c : msg.bodyCopies) bodyCopies.add(new FillerCopyToBuffer(c));
		}

		/**
		 * Matches type, type string and endpoints; the prototype ids then only need to agree when
		 * both are set.
		 */
		public boolean theSame(Msg m)
		{
			if (type != m.type) return false;
			if (!typeStr.equals(m.typeStr)) return false;
			if (!from.equals(m.from)) return false;
			if (!to.equals(m.to)) return false;
			// E.g. protoIds 4 and 4 match, 4 and 0 match, -1 and 7 match, but 4 and 7 do not.
			if (protoId <= 0 || m.protoId == 0 || protoId == m.protoId) return true;
			return false;
		}

		@Override
		public boolean equals(Object obj)                  // do not check default fillers...
		{
			if (!(obj instanceof Msg)) return false;
			Msg m = (Msg)obj;
			if (!m.protocol.equals(protocol))  return false;
			if (m.type != type)                return false;
			if (!m.from.equals(from))          return false;
			if (!m.name.equals(name))		   return false;
			if (!m.to.equals(to))              return false;
			if (m.defaultId != defaultId)      return false;

			if (m.protoId != protoId)          return false;
			if (m.allowsHeaders != allowsHeaders) return false;
			if (m.allowsSdp != allowsSdp)         return false;
			if (m.useDefaultHeaders != useDefaultHeaders) return false;
			if (m.useDefaultSdp != useDefaultSdp) return false;
			if (m.sendDelay != sendDelay)         return false;

			// Header text and fillers count only when they are editable and customised; the flags
			// were already found equal above, so testing m's flags covers both sides.
			if (m.allowsHeaders == true && m.useDefaultHeaders == false)
			{
				if (m.header.equals(header) == false) return false;
				if (m.headerFillers.equals(headerFillers) == false) return false;
			}
			if (m.allowsSdp == true && m.useDefaultSdp == false)
			{
				if (m.sdp.equals(sdp) == false) return false;
		        if (m.sdpFillers.equals(sdpFillers) == false) return false;
			}

			// Body templates compare with DmfKey.equals, and the ISUP parameters with
			// IsupParameter.equals, which includes field values.
			if (m.bodyTemplates.equals(bodyTemplates) == false) return false;
			if (m.headerCopies.equals(headerCopies) == false) return false;
			if (m.bodyCopies.equals(bodyCopies) == false) return false;

			if (m.mandatory.equals(mandatory) == false) return false;
			if (m.optional.equals(optional) == false)   return false;
            return true;
		}

		@Override
		public String toString()
		{
			// ISUP messages show parameter counts and the message id; all others show header and
			// SDP lengths, filler counts and both ids.
			String str = super.toString()+":MSG proto= "+protocol+" type="+type + "/" + typeStr + "/" + name+" from="+from+" to="+to;
			if ("isup".equals(protocol))
			{
			    str += " mandatorys="+mandatory.size()+" optionals="+optional.size()+" msg-id="+defaultId;
			}
			else
			{
				str += " hlen="+header.length()+" #hfills="+headerFillers.size()+" sdp_len="+sdp.length()+" #sfills="+sdpFillers.size()+" default-id="+defaultId+" proto-id="+protoId;
			}

			return str;
		}

		int getProtoId() { return protoId; }

		/**
		 * Packs type and default id into one key, e.g. type 3 with defaultId 12 gives 3012;
		 * defaultIndex groups messages by it.
		 */
		public int getKey() 
		{ 
			return type*1000+defaultId; 
		}

		/**
		 * Checks the copy-to-buffer entries of this message: each buffer id must be 1 to 10 and
		 * used once across header and body copies, the copied filler must exist, and no buffer may
		 * be both pasted from and copied to; returns the first problem or null.
		 */
		public String validateBuffers(Collection<Filler> allSdpFillers)
		{
			// One flag per paste buffer, indexed by bufferId-1, so a bufferId outside 1..10 is
			// reported as an error.
			boolean[] pasteBuffers = new boolean[10];

			for (FillerCopyToBuffer cpy : headerCopies)
			{
				if (cpy.bufferId < 1 || cpy.bufferId > pasteBuffers.length) return "Copied header filler has an invalid Paste-Buffer-"+cpy.bufferId+", must be 1 to "+pasteBuffers.length;
				if (pasteBuffers[cpy.bufferId-1]) return "Message has multiple copies to the same Buffer, see copies to Paste-Buffer-"+cpy.bufferId;

				// A header copy's filler id must also appear in the collection passed in, which
				// the caller supplies as the allowed set.
				if (hasFiller(allSdpFillers, cpy.fillerId) == false) return "Copied header filler for Paste-Buffer-"+cpy.bufferId+" is not supported for copies";

				if (hasFiller(headerFillers, cpy.fillerId) == false) return "Copied header filler for Paste-Buffer-"+cpy.bufferId+" is not defined/used in the message, nothing to copy from";

				// The flag is set only after all checks pass, so a later copy to the same buffer
				// is what reports the duplicate.
				pasteBuffers[cpy.bufferId-1] = true;
			}

			for (FillerCopyToBuffer cpy : bodyCopies)
			{
				if (cpy.bufferId < 1 || cpy.bufferId > pasteBuffers.length) return "Copied body filler has an invalid Paste-Buffer-"+cpy.bufferId+", must be 1 to "+pasteBuffers.length;
				if (pasteBuffers[cpy.bufferId-1]) return "Message has multiple copies to the same buffer, see copies to Paste-Buffer-"+cpy.bufferId;

				if (hasFiller(sdpFillers, cpy.fillerId) == false) return "Copied body filler is not used in the message body, see copies to Paste-Buffer-"+cpy.bufferId;

				pasteBuffers[cpy.bufferId-1] = true;
			}

			// A message may not both paste from and copy to the same buffer

			for (Filler p : headerFillers)
			{
				// Header filler ids 202 to 211 read as pastes from buffers 1 to 10, e.g. id 203
				// gives r=2, which conflicts with any copy to buffer 2.
				int r = p.id-201;
				if (r > 0 && r <= MAX_SOURCE_FILES)
				{
					if (pasteBuffers[r-1]) return "Message has both a header paste and copy to Paste-Buffer-"+r;
				}
			}

			for (Filler p : sdpFillers)
			{
				// Body filler ids 133 to 142 map to buffers 1 to 10 in the same way, e.g. id 133
				// gives r=1.
				int r = p.id-132;
				if (r > 0 && r <= MAX_SOURCE_FILES)
				{
					if (pasteBuffers[r-1]) return "Message has both a body paste and copy to Paste-Buffer-"+r;
				}
			}
			
			return null;
		}

		public String validateDelay()
		{
			// -1 passes, so an unset delay is valid; otherwise 0 to 65535 is allowed, e.g. 70000
			// fails.
			if (sendDelay < -1 || sendDelay > 0xFFFF)
			{
				return Strings.GTEandLTE("SendDelay", "0", "65535");
			}
			return null;
		}

		public boolean hasFiller(Collection<Filler> fillers, int id)
		{
			for (Filler f : fillers)
			{
				if (f.id == id)
				{
					return true;
				}
			}
			return false;
		}

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil util = new TclUtil();
			util.add("AllowsEditingHeaders",  allowsHeaders);
			util.add("AllowsEditingSdp",      allowsSdp);
			util.add("DefaultId",             defaultId);
			
			// Category and Enabled are reported only for messages that belong to a named category.
			if (category.length() > 0)
			{
			    util.add("Category",              category);
			    util.add("Enabled",               enabled);
			}
			util.add("From",                  from);
			util.add("Headers",               header);
			util.add("Id",                    protoId);
			util.add("Name",                  name);
			if (sendDelay >= 0)
			{
				util.add("SendDelay", sendDelay);
			}
			util.add("Sdp",                   sdp);
			util.add("To",                    to);
			util.add("Type",                  type);
			util.add("TypeStr",               typeStr);
			util.add("UseDefaultHeaders",     useDefaultHeaders);
			util.add("UseDefaultSdp",         useDefaultSdp);

			TclUtil utilChildren = new TclUtil();
			for (int i=0; i < bodyCopies.size(); i++)           utilChildren.add("BodyCopiedFiller"+i,    bodyCopies.get(i));
			for (int i=0; i < headerCopies.size(); i++)         utilChildren.add("HeaderCopiedFiller"+i,  headerCopies.get(i));
			for (int i=0; i < headerFillers.size(); i++)		utilChildren.add("HeadersFiller"+i,       headerFillers.get(i));
			for (int i=0; i < mandatory.size(); i++) 		    utilChildren.add("MandatoryParam"+i,      mandatory.get(i));
			for (int i = 0; i < optional.size(); i++)			utilChildren.add("OptionalParam"+i,       optional.get(i));
			for (int i=0; i < sdpFillers.size(); i++)           utilChildren.add("SdpFiller"+i,           sdpFillers.get(i));
			 
			util.add(TclUtil.CreatePair("children", utilChildren.getList()));
			return util.getList();
		}

		@Override
		public TclObject getAttribute(ConfigAttribute ca) throws TclException
		{
			String key = ca.name.toLowerCase();
			int i = ca.index;
			String childName;

			// Same children convention as the flow: the bare key with a negative index lists every
			// child kind, and each named kind goes through TclUtil.GetChildren.
			if (key.equals("children") || key.startsWith("children-"))
			{
				if ((childName = TclUtil.ParseChild(key)).length() == 0)
				{
					if (i < 0)
					{
						TclUtil temp = new TclUtil();
						for (int i1=0; i1 < bodyCopies.size(); i1++) temp.add("BodyCopiedFiller"+i1, bodyCopies.get(i1));
						for (int i1=0; i1 < headerCopies.size(); i1++) temp.add("HeaderCopiedFiller"+i1, headerCopies.get(i1));
						for (int i1=0; i1 < headerFillers.size(); i1++) temp.add("HeadersFiller"+i1, headerFillers.get(i1));
						for (int i1=0; i1 < mandatory.size(); i1++) temp.add("MandatoryParam"+i1, mandatory.get(i1));
						for (int i1=0; i1 < optional.size(); i1++) temp.add("OptionalParam"+i1, optional.get(i1));
						for (int i1=0; i1 < sdpFillers.size(); i1++) temp.add("SdpFiller"+i1, sdpFillers.get(i1));
						return temp.getList();
					}
					throw TclUtil.NoChildAt(nodeType, i);
				}
				else if ("bodycopiedfiller".equals(childName))
				{
					return TclUtil.GetChildren("BodyCopiedFiller", i, bodyCopies);
				}
				else if ("headercopiedfiller".equals(childName))
				{
					return TclUtil.GetChildren("HeaderCopiedFiller", i, headerCopies);
				}
				else if ("headersfiller".equals(childName))
				{
					return TclUtil.GetChildren("HeadersFiller", i, headerFillers);
				}
				else if ("mandatoryparam".equals(childName))
				{
					return TclUtil.GetChildren("MandatoryParam", i, mandatory);
				}
				else if ("optionalparam".equals(childName))
				{
					return TclUtil.GetChildren("OptionalParam", i, optional);
				}
				else if ("sdpfiller".equals(childName))
				{
					return TclUtil.GetChildren("SdpFiller", i, sdpFillers);
				}
				throw TclUtil.UnknownChild(nodeType, key);
			}
			else if (key.equals("allowseditingheaders"))
			{
				return TclUtil.CreatePair("AllowsEditingHeaders", allowsHeaders);
			}
			else if (key.equals("allowseditingsdp"))
			{
				return TclUtil.CreatePair("AllowsEditingSdp", allowsSdp);
			}
			else if (key.equals("defaultid"))
			{
				return TclUtil.CreatePair("DefaultId", defaultId);
			}
			else if (key.equals("category"))
			{
				return TclUtil.CreatePair("Category", category);
			}
			else if (key.equals("enabled"))
			{
				return TclUtil.CreatePair("Enabled", enabled);
			}
			else if (key.equals("from"))
			{
				return TclUtil.CreatePair("From", from);
			}
			else if (key.equals("headers"))
			{
				return TclUtil.CreatePair("Headers", header);
			}
			else if (key.equals("id"))
			{
				return TclUtil.CreatePair("Id", protoId);
			}
			else if (key.equals("name"))
			{
				return TclUtil.CreatePair("Name", name);
			}
			else if (key.equals("sdp"))
			{
				return TclUtil.CreatePair("Sdp", sdp);
			}
			else if (key.equals("to"))
			{
				return TclUtil.CreatePair("To", to);
			}
			else if (key.equals("type"))
			{
				return TclUtil.CreatePair("Type", type);
			}
			else if (key.equals("typestr"))
			{
				return TclUtil.CreatePair("TypeStr", typeStr);
			}
			else if (key.equals("usedefaultheaders"))
			{
				return TclUtil.CreatePair("UseDefaultHeaders",  useDefaultHeaders);
			}
			else if (key.equals("usedefaultsdp"))
			{
				return TclUtil.CreatePair("UseDefaultSdp",  useDefaultSdp);
			}
			else if (key.equals("senddelay"))
		    {
				return TclUtil.CreatePair("SendDelay", sendDelay);
		    }
			throw TclUtil.UnknownAttribute(nodeType, key);
		}

		@Override
		public void setAttribute(ConfigAttribute ca, TclObject value) throws TclException
		{
			String key = ca.name.toLowerCase();
			if (key.equals("children") || key.startsWith("children-"))
			{
				// Children cannot be set through attributes here; fillers and copies are added
				// through create and removed through deleteChild.
				throw TclUtil.NoCreateableChildren(nodeType);
			}
			else if (key.equals("usedefaultheaders"))
			{
				// Messages with allowsHeaders false reject all header edits, including switching
				// off defaults.
				if (!allowsHeaders) throw TclUtil.GenericException("Not allowed to change the headers for this message");
				useDefaultHeaders = TclUtil.ParseBoolean(value);
			}
			else if (key.equals("usedefaultsdp"))
			{
				if (!allowsSdp) throw TclUtil.GenericException("Not allowed to change the sdp for this message");
				useDefaultSdp  = TclUtil.ParseBoolean(value);
			}
			else if (key.equals("headers"))
			{
				if (!allowsHeaders) throw TclUtil.GenericException("Not allowed to change the headers for this message");
				header = value.toString();
			}
			else if (key.equals("sdp"))
			{
				if (!allowsSdp) throw TclUtil.GenericException("Not allowed to change the sdp for this message");
				sdp  = value.toString();
			}
			else if (key.equals("senddelay"))
		    {
				// The -1 check uses the current value, so a message that starts at -1 can never
				// get a delay; otherwise the new value must be 0 to 65535.
				if (sendDelay < 0) throw TclUtil.GenericException("Not allowed to change the SendDelay for this message");
				sendDelay = (int)TclUtil.CheckRange("SendDelay", TclUtil.ParseInt(value), 0L, 0xFFFFL);
		    }
		    else
		    {
		    	throw TclUtil.UnknownWritableAttribute(nodeType, key);
		    }
		}

		@Override
		public TclAccess getChildHandle(List<ConfigAttribute> list) throws TclException
		{
			TclUtil.DisplayTrace(list);
			ConfigAttribute child = list.get(0);
			String childName = child.name.toLowerCase();
			// Negative and zero indexes both address the first child.
			int index = child.index <= 0 ? 0 : child.index;

			if (childName.equals("sdpfiller"))
			{
				return TclUtil.GetChild("SdpFiller", index, sdpFillers);
			}
			else if (childName.equals("headersfiller"))
			{
				return TclUtil.GetChild("HeadersFiller", index, headerFillers);
			}
			else if (childName.equals("mandatoryparam"))
			{
				return TclUtil.GetChild("MandatoryParam", index, mandatory);
			}
			else if (childName.equals("optionalparam"))
			{
				return TclUtil.GetChild("OptionalParam", index, optional);
			}
			else if (childName.equals("bodycopiedfiller"))
			{
				return TclUtil.GetChild("BodyCopiedFiller", index, bodyCopies);
			}
			else if (childName.equals("headercopiedfiller"))
			{
				return TclUtil.GetChild("HeaderCopiedFiller", index, headerCopies);
			}
			else
			{
				throw TclUtil.UnknownChild(nodeType, childName);
			}
		}

		@Override
		public void deleteChild(ConfigAttribute ca) throws TclException
		{
			// A negative index is normalised to -1, which clears the whole list; any other index
			// removes a single entry.
			int i = ca.index < 0 ? -1 : ca.index;
			String key = ca.name.toLowerCase();

			if ("headersfiller".equals(key))
			{
				if (i == -1) headerFillers.clear();
				else TclUtil.DeleteListItem(headerFillers, i, "HeadersFiller");
			}
			else if ("sdpfiller".equals(key))
			{
				if (i == -1) sdpFillers.clear();
				else TclUtil.DeleteListItem(sdpFillers, i, "SdpFiller");
			}
			else if ("bodycopiedfiller".equals(key))
			{
				if (i == -1) bodyCopies.clear();
				else TclUtil.DeleteListItem(bodyCopies, i, "BodyCopiedFiller");
			}
			else if ("headercopiedfiller".equals(key))
			{
				if (i == -1) headerCopies.clear();
				else TclUtil.DeleteListItem(headerCopies, i, "HeaderCopiedFiller");
			}
			else if ("mandatoryparam".equals(key) || "optionalparam".equals(key))
		    {
				// ISUP parameters come from the message definition, so they can be neither created
				// nor deleted.
				throw TclUtil.UndeletableChild(nodeType, key);
		    }
			else
			{
				throw TclUtil.UnknownChild(nodeType, key);
			}
		}

		@Override
		public TclAccess create(String childType, TclObject... args) throws TclException
		{
			String key = childType.toLowerCase();
			// New fillers and copies start with zero ids and offsets and are appended to the end
			// of their list.
			if (key.equals("headersfiller"))
			{
				Filler p = new Filler();
				headerFillers.add(p);
				return p;
			}
			else if (key.equals("sdpfiller"))
			{
				Filler p = new Filler();
				sdpFillers.add(p);
				return p;
			}
			else if (key.equals("bodycopiedfiller"))
			{
				FillerCopyToBuffer p = new FillerCopyToBuffer();
				bodyCopies.add(p);
				return p;
			}
			else if (key.equals("headercopiedfiller"))
			{
				FillerCopyToBuffer p = new FillerCopyToBuffer();
				headerCopies.add(p);
				return p;
			}
			else if ("mandatoryparam".equals(key) || "optionalparam".equals(key))
		    {
				throw TclUtil.UncreateableChild(nodeType, key);
		    }
			else
			{
				throw TclUtil.UnknownChild(nodeType, key);
			}
		}

		/**
		 * Writes Tcl commands that recreate this message's customisations under the given handle
		 * prefix; nothing is written for header or SDP while they still use defaults or are not
		 * editable.
		 */
		public void toTcl(StringBuilder sb, String prefix)
		{
			if (allowsHeaders && useDefaultHeaders == false)
			{
				sb.append("ls::config "+prefix+" -UseDefaultHeaders false\n");
				sb.append("ls::config "+prefix+" -Headers \""+XMLHandler.EscapeForTclOneLine(header)+"\"\n");

				// The -1 index matches deleteChild's clear-all case, so the default fillers are
				// removed before the saved ones are recreated in order.
				sb.append("ls::delete HeadersFiller(-1) -under "+prefix+"\n");

				for (Filler filler : headerFillers)
				{
					sb.append("set fill_ [ls::create HeadersFiller -under "+prefix+"]\n");
					sb.append("ls::config $fill_ -Id "+filler.id+" -Offset "+filler.offset+"\n");
				}

				for (FillerCopyToBuffer cpy : headerCopies)
				{
					sb.append("set copy_ [ls::create HeaderCopiedFiller -under "+prefix+"]\n");
					sb.append("ls::config $copy_ -FillerId "+cpy.fillerId+" -BufferId "+cpy.bufferId+"\n");
				}

			}

			if (allowsSdp && useDefaultSdp == false)
			{
				sb.append("ls::config "+prefix+" -UseDefaultSdp false\n");
				sb.append("ls::config "+prefix+" -Sdp \""+XMLHandler.EscapeForTclOneLine(sdp)+"\"\n");

				sb.append("ls::delete SdpFiller(-1) -under "+prefix+"\n");

				for (Filler filler : sdpFillers)
				{
					sb.append("set fill_ [ls::create SdpFiller -under "+prefix+"]\n");
					sb.append("ls::config $fill_ -Id "+filler.id+" -Offset "+filler.offset+"\n");
				}

				for (FillerCopyToBuffer cpy : bodyCopies)
				{
					sb.append("set copy_ [ls::create BodyCopiedFiller -under "+prefix+"]\n");
					sb.append("ls::config $copy_ -FillerId "+cpy.fillerId+" -BufferId "+cpy.bufferId+"\n");
				}	
			}

			// Delay is written only when set, matching getAllAttributes.
			if (sendDelay >= 0)
			{
				sb.append("ls::config "+prefix+" -SendDelay "+sendDelay+"\n");
			}
		}
	}

	/**
	 * Marks a filler by id at an offset within header or SDP text.
	 */
	public static class Filler extends TclConfigNode
	{
		public int id;
		public int offset;
		public boolean supportsCopy = true;

		public Filler()
		{
			super("SipFlowFiller");
		}

		public Filler(int id, int offset)
		{
			super("SipFlowFiller");
			this.id = id;
			this.offset = offset;
		}

		/**
		 * Copies id and offset only, so a copy gets the default supportsCopy value of true.
		 */
		public Filler(Filler o)
		{
			super("SipFlowFiller");
			id = o.id;
			offset = o.offset;
		}

		/**
		 * Equality uses id and offset only, ignoring supportsCopy.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Filler)) return false;
			Filler p = (Filler)obj;
			if (p.id != id)             return false;
			if (p.offset != offset)     return false;
            return true;
		}

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil util = new TclUtil();
			util.add("Id", id);
			util.add("Offset", offset);
			return util.getList();
		}

		@Override
		public TclObject getAttribute(ConfigAttribute ca) throws TclException
		{
			String key = ca.name.toLowerCase();

			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoChildrenMsg(nodeType);
			}
			else if (key.equals("id"))
			{
				return TclUtil.CreatePair("Id", id);
			}
			else if (key.equals("offset"))
			{
				return TclUtil.CreatePair("Offset", offset);
			}
			throw TclUtil.UnknownAttribute(nodeType, key);
		}

		@Override
		public void setAttribute(ConfigAttribute ca, TclObject value) throws TclException
		{
			String key = ca.name.toLowerCase();

			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoChildrenMsg(nodeType);
			}
			else if (key.equals("id"))
			{
				id   = TclUtil.ParseInt(value);
			}
			else if (key.equals("offset"))
			{
				offset = TclUtil.ParseInt(value);
			}
			else
			{
				throw TclUtil.UnknownWritableAttribute(nodeType, key);
			}
		}
	}
	
	/**
	 * Pairs a filler id in a message with the paste buffer, numbered 1 to 10, that the filler's
	 * value is copied into.
	 */
	public static class FillerCopyToBuffer extends TclConfigNode
	{
		public int fillerId;
		public int bufferId;

		public FillerCopyToBuffer()
		{
			super("SipFillerCopyToBuffer");
		}

		public FillerCopyToBuffer(int id, int buffer)
		{
			super("SipFillerCopyToBuffer");
			fillerId = id;
			bufferId = buffer;
		}

		public FillerCopyToBuffer(FillerCopyToBuffer o)
		{
			super("SipFillerCopyToBuffer");
			fillerId = o.fillerId;
			bufferId = o.bufferId;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof FillerCopyToBuffer)) return false;
			FillerCopyToBuffer p = (FillerCopyToBuffer)obj;
			if (p.fillerId != fillerId) return false;
			if (p.bufferId != bufferId)  return false;
            return true;
		}

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil util = new TclUtil();
			util.add("FillerId", fillerId);
			util.add("BufferId", bufferId);
			return util.getList();
		}

		@Override
		public TclObject getAttribute(ConfigAttribute ca) throws TclException
		{
			String key = ca.name.toLowerCase();

			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoChildrenMsg(nodeType);
			}
			else if (key.equals("fillerid"))
			{
				return TclUtil.CreatePair("FillerId", fillerId);
			}
			else if (key.equals("bufferid"))
			{
				return TclUtil.CreatePair("BufferId", bufferId);
			}
			throw TclUtil.UnknownAttribute(nodeType, key);
		}

		@Override
		public void setAttribute(ConfigAttribute ca, TclObject value) throws TclException
		{
			String key = ca.name.toLowerCase();

			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoChildrenMsg(nodeType);
			}
			else if (key.equals("fillerid"))
			{
				fillerId   = TclUtil.ParseInt(value);
			}
			else if (key.equals("bufferid"))
			{
				bufferId = TclUtil.ParseInt(value);
			}
			else
			{
				throw TclUtil.UnknownWritableAttribute(nodeType, key);
			}
		}
	}
	
	/**
	 * One script action: its roles, message list, name/value properties and provisional
	 * sub-actions that insert messages at a position in this action's message list.
	 */
	public static class Action extends TclConfigNode
	{
		/**
		 * Named positions for role data held as arrays; they are not used by the code shown.
		 */
		public static int ROLE_NAME_IDX = 0;
		public static int ROLE_ID_IDX   = 1;
		public static int PARENT_ROLE_ID_IDX   = 2;

		public int id;
		public String name = "";
		public String notes  = "";
		public int classId;
		public boolean supplementary;
		public boolean forOdcOnly;
		public boolean bAsList;
		public boolean bAsRange;
		public boolean useDefault = false;
		/**
		 * Index in the parent action's message list where this provisional's messages go; -1 means
		 * unset and fails canInsertProvisionalAt.
		 */
		public int insertionIndex = -1;

		public ArrayList<Role> roleObjs = new ArrayList<Role>();
		public final ArrayList<Msg> messages = new ArrayList<Msg>();
		public final ArrayList<String[]> properties = new ArrayList<String[]>();
		public final ArrayList<Action> provisionals = new ArrayList<Action>();

		/**
		 * Never filled by the code shown here, so it stays null.
		 */
		public HashMap<Integer, Msg> protoTypeIds = null;

		public Action()
		{
			super("SipScriptAction");
		}

		/**
		 * Copies roles, messages, properties and provisionals into new objects, so the copy can be
		 * changed without touching o; protoTypeIds is not copied.
		 */
		public Action(Action o)
		{
			super("SipScriptAction");
			id = o.id;
			name = o.name;
			notes = o.notes;
			classId = o.classId;
			useDefault = o.useDefault;
			insertionIndex = o.insertionIndex;
			supplementary = o.supplementary;
			forOdcOnly = o.forOdcOnly;
			bAsList = o.bAsList;
			bAsRange = o.bAsRange;

			roleObjs.clear();
			for (Role role : o.roleObjs)
			{
				roleObjs.add(new Role(role));
			}

			messages.clear();
			for (Msg msg : o.messages)
			{
				messages.add(new Msg(msg));
			}

			properties.clear();
			for (String[] p : o.properties)
			{
				// Each property array is copied, so editing a copy's property values does not
				// change the source.
				properties.add(Arrays.copyOf(p, p.length)); 
			}

			provisionals.clear();
			for (Action a : o.provisionals)
			{
				provisionals.add(new Action(a));
			}
		}

		@Override
		public String toString()
		{
			String str = "Step:  ActionId="+id+" Name: "+name+"\n";
			str += "Notes: "+notes+"\n";
			for (Role role : roleObjs)
			{
				str += " Role "+role.name+" "+role.partyId+" "+role.assignedCaller+" "+role.subIndex+" "+role.endSubIndex+"\n";
			}
			for (int i=0; i < messages.size(); i++) str += messages.get(i).toString()+"\n";
			return str;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Action)) return false;
			Action o = (Action)obj;
			if (o.forOdcOnly != forOdcOnly) return false;
			if (o.supplementary != supplementary) return false;
			if (o.useDefault != useDefault) return false;
			if (o.classId != classId) return false;
			if (o.bAsList != bAsList) return false;
			if (!o.name.equals(name)) return false;
			if (o.id != id) return false;
			if (o.insertionIndex != insertionIndex) return false;
			if (!o.notes.equals(notes)) return false;
			if (o.bAsRange != bAsRange) return false;

			if (o.messages.equals(messages) == false) return false;
			if (!o.roleObjs.equals(roleObjs)) return false;
			// Properties compare by content through DeepEquals, so order and values must both
			// match.
			if (!P_SipFlow.DeepEquals(o.properties, properties)) return false;
			if (o.provisionals.equals(provisionals) == false) return false;
			return true;
		}

		/**
		 * Same blanking rule as the flow's copyMessages: header or SDP text and fillers are
		 * dropped from copies where they are not editable or still default.
		 */
		public void copyMessages(ArrayList<Msg> theMessages)
		{
			messages.clear();
			for (Msg msg : theMessages)
			{
				Msg newMsg = new Msg(msg);

				if (newMsg.allowsHeaders == false || newMsg.useDefaultHeaders == true)
				{
					newMsg.header = "";
					newMsg.headerFillers.clear();
				}

				if (newMsg.allowsSdp == false || newMsg.useDefaultSdp == true)
				{
					newMsg.sdp = "";
					newMsg.sdpFillers.clear();
				}

				messages.add(newMsg);
			}
		}

		/**
		 * Provisional actions are the ones with classId 3 or 8.
		 */
		public boolean isProvisional() { return classId == 3 || classId == 8; }

		/**
		 * Returns numBs when a role assigns caller B with no sub-index range, else 1, e.g. numBs 4
		 * with a B role at sub-index 0 and end 0 gives 4, while a B role at sub-index 2 gives 1.
		 */
		public int getActionCount(int numBs)
		{
			if (numBs <= 1) return 1;
			boolean seenB = false;
			for (Role role : roleObjs)
			{
				// The flag is recomputed for each role and returns on the first match, so one
				// qualifying role is enough.
				seenB = B.equals(role.assignedCaller) && role.subIndex <= 0 && role.endSubIndex <= 0;
				if (seenB) return numBs;
			}
			return 1;
		}

		/**
		 * Tests this action's name against the general prefix list, or against the class-8 list
		 * when the given action has classId 8; an empty or null name never qualifies.
		 */
		public boolean supportsProvisionals(Action parent)
		{
			if (parent == null || parent.classId != 8)
			{
				if (name == null || name.length() == 0) return false;
				for (String s : SUPPORTS_PROVISIONAL)
				{
					if (name.startsWith(s)) return true;
				}
			}

			else if (name != null && name.length() > 0)
			{
				for (String s : SUPPORTS_CLASS_ID_8_PROVISIONAL)
				{
					if (name.startsWith(s)) return true;
				}
			}
			return false;
		}

		public Action findActionForMessage(Msg msg)
		{
			// indexOf relies on Msg.equals, so a message equal to one in the list is found even
			// when it is a different object; this action's own list is searched before its
			// provisionals.
			if (messages.indexOf(msg) >= 0) return this;
			for (Action a :  provisionals)
			{
				if (a.messages.indexOf(msg) >= 0) return a;
			}
			return null;
		}

		/**
		 * Validates each message, then after message n the messages of every provisional whose
		 * insertionIndex is n, matching where they will be inserted; provisionals with an index
		 * outside the list are not checked here.
		 */
		public String validateBuffers(Collection<Filler> fillers)
		{
			int n = 0;
			for (Msg msg : messages)
			{
				String err = msg.validateBuffers(fillers);
				if (err != null)
				{
					return "Msg("+msg.name+"): "+err;
				}

				for (Action action : provisionals)
				{
					if (n == action.insertionIndex)
					{
						for (Msg inmsg : action.messages)
						{
							if ((err = inmsg.validateBuffers(fillers)) != null)
							{
								return "Provisional("+inmsg.name+"): "+err;
							}
						}
					}
				}
				n++;
			}
			return null;
		}

		/**
		 * Reports the first provisional that is refused by supportsProvisionals, is not itself a
		 * provisional class, or has an insertion point that canInsertProvisionalAt rejects.
		 */
		public String validateProvisionals()
		{
			if (provisionals.size() == 0) return null;
			for (Action a : provisionals)
			{
				if (supportsProvisionals(a) == false)
				{
					return "This action does not support provisional id="+a.id;
				}
				if (a.isProvisional() == false)
				{
					return "Provisional Action is not actually a Provisional";
				}
				if (canInsertProvisionalAt(a.insertionIndex) == false)
				{
					return "Cannot insert provisional at message index "+a.insertionIndex;
				}
			}
			return null;
		}

		// Find an INVITE at or before the index that is answered after it
		public boolean canInsertProvisionalAt(int index)
		{
			// An insertion point is allowed when the message there, or for index 2 and above the
			// message before it, is marked insertable, or when an INVITE at or before it is
			// answered later.
			if (index < 0 || index >= messages.size()) return false;
			if (messages.get(index).provInsertable) return true;
			if (index > 1 && messages.get(index-1).provInsertable) return true;

			// Walks back from index to the nearest INVITE, skipping voicemail INVITEs sent to NET,
			// e.g. messages [INVITE, ACK, 200] with index 1 find the INVITE at 0 and then the 2xx
			// at 2.
			for (int i=index; i >=0; i--)
			{
				if (messages.get(i).type != SipMethods.MsgType.SIP_REQ_INVITE.ordinal() && messages.get(i).type != SipMethods.MsgType.SIP_REQ_VMS_INVITE.ordinal()) continue;
				if (messages.get(i).type == SipMethods.MsgType.SIP_REQ_VMS_INVITE.ordinal() && NET.equals(messages.get(i).to)) continue;

				// a final INVITE response must follow the insertion index
				for (int j=index+1; j < messages.size(); j++)
				{
					if (messages.get(j).type == SipMethods.MsgType.SIP_RES_INVITE_2xx.ordinal() || messages.get(j).type == SipMethods.MsgType.SIP_RES_INVITE_Reject.ordinal())
					{
						return true;
					}
				}
				// Only the nearest qualifying INVITE is considered; if no final response follows
				// the index the search stops with false.
				break;
			}
			return false;
		}

		/**
		 * Returns the assigned caller of the first role with that name, or null.
		 */
		public String findParentPartyId(String parentRoleName)
    	{
    		for (Role r : roleObjs)
    		{
    			if (r.name.equals(parentRoleName))
    			{
    				return r.assignedCaller;
    			}
    		}
    		return null;
    	}
    	
    	/**
    	 * Despite the name this returns the assigned caller of the first role with that party id,
    	 * or null.
    	 */
    	public String findParentRole(String parentPartyid)
    	{
    		for (Role r : roleObjs)
    		{
    			if (r.partyId.equals(parentPartyid))
    			{
    				return r.assignedCaller;
    			}
    		}
    		return null;
    	}
    	
    	/**
    	 * Reassigns every role with the given party id, not just the first; the return value is
    	 * null in every case.
    	 */
    	public String setParentParty(String parentPartyid, String callerOrParty)
    	{
    		for (Role r : roleObjs)
    		{
    			if (r.partyId.equals(parentPartyid))
    			{
    				r.assignedCaller = callerOrParty;
    			}
    		}
    		return null;
    	}

    	/**
    	 * Properties are [name, value] pairs; the first pair with a matching name wins, and null
    	 * means not found.
    	 */
    	public String findProperty(String name)
    	{
    		for (String[] prop : properties)
    		{
    			if (prop[0].equals(name)) return prop[1];
    		}
    		return null;
    	}
    	
    	public boolean missingPrototypeIds()
		{
			return messages.stream().anyMatch(msg -> { if (msg.protoId <= 0) return true; return false; });
		}

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil util = new TclUtil();
			util.add("BCallerAsList",    bAsList);
			util.add("BCallerAsRange",   bAsRange);
			util.add("ClassId",          classId);
			util.add("ForOdcOnly",       forOdcOnly);
			util.add("Id",               id);
			util.add("InsertionIndex",   insertionIndex);
			util.add("Name",             name);
			util.add("Notes",            notes);
			util.add("Supplementary",    supplementary);
			TclUtil utilChildren = new TclUtil();
			for (int i=0; i < messages.size(); i++)    utilChildren.add("Message"+i,    messages.get(i));
			for (int i=0; i < properties.size(); i++)  utilChildren.add("Property"+i,   properties.get(i));
			for (int i=0; i < provisionals.size(); i++)  utilChildren.add("Provisional"+i,  provisionals.get(i));
			for (int i=0; i < roleObjs.size(); i++)    utilChildren.add("Role"+i,       roleObjs.get(i));
			util.add(TclUtil.CreatePair("children", utilChildren.getList()));
			return util.getList();
		}

		@Override
		public TclObject getAttribute(ConfigAttribute ca) throws TclException
		{
			String key = ca.name.toLowerCase();
			int i = ca.index;
			if (key.equals("children") || key.startsWith("children-"))
			{
				String childName;
				if ((childName = TclUtil.ParseChild(key)).length() == 0)
				{
					if (i < 0)
					{
						TclUtil temp = new TclUtil();
						for (int i1=0; i1 < messages.size(); i1++)
						{
							temp.add("Message"+i1,  messages.get(i1));
						}
						for (int i1=0; i1 < properties.size(); i1++)
						{
							// The wrapper shares the property array, so Value0 and Value1 written
							// through it change the stored property directly.
							temp.add("Property"+i1, new ArrayTclAccess("Property", properties.get(i1)));
						}
						for (int i1=0; i1 < provisionals.size(); i1++)
						{
							temp.add("Provisional"+i1,  provisionals.get(i1));
						}
						for (int i1=0; i1 < roleObjs.size(); i1++)
						{
							temp.add("Role"+i1,  roleObjs.get(i1));
						}
						return temp.getList();
					}
					throw TclUtil.NoChildAt(nodeType, i);
				}
				else if ("message".equals(childName))
				{
					return TclUtil.GetChildren("Message", i, messages);
				}
				else if ("messagebyid".equals(childName))
				{
					if (i < 0)
					{
						List<Msg> tList = sortedByProtoId(messages);
						TclUtil temp = new TclUtil();
						for (int i1=0; i1 < tList.size(); i1++)
						{
							if (!(tList.get(i1) instanceof TclAccess))
							{
								throw TclUtil.GenericException("Invalid Message Object");
							}
							temp.add("Message"+(tList.get(i1)).getProtoId(),  tList.get(i1));
						}
						return temp.getList();
					}

					Msg m = findByProtoId(messages, i);
					if (m == null)
					{
						throw TclUtil.GenericException("No Message with ID="+i);
					}
					return TclUtil.CreatePair("Message"+i, m);
				}
				else if ("provisional".equals(childName))
				{
					return TclUtil.GetChildren("Provisional", i , provisionals);
				}
				else if ("property".equals(childName))
				{
					if (i < 0)
					{
						TclUtil temp = new TclUtil();
						for (int i1=0; i1 < properties.size(); i1++)
						{
							temp.add("Property"+i1, new ArrayTclAccess("Property", properties.get(i1)));
						}
						return temp.getList();
					}
					if (i >= properties.size()) throw TclUtil.NoChildAt("Property", i);
					return TclUtil.CreatePair("Property"+i, new ArrayTclAccess("Property", properties.get(i)));
				}
				else if ("role".equals(childName))
				{
					if (i < 0)
					{
						TclUtil temp = new TclUtil();
						for (int i1=0; i1 < roleObjs.size(); i1++)
						{
							temp.add("Role"+i1,  roleObjs.get(i1));
						}
						return temp.getList();
					}
					if (i >= roleObjs.size()) throw TclUtil.NoChildAt("Role", i);
					return TclUtil.CreatePair("Role"+i, roleObjs.get(i));
				}
				else
				{
					throw TclUtil.UnknownChild(nodeType, key);
				}
			}
			else if (key.equals("id"))
			{
				return TclUtil.CreatePair("Id", id);
			}
			else if (key.equals("classid"))
			{
				return TclUtil.CreatePair("ClassId", classId);
			}
			else if (key.equals("forodconly"))
			{
				return TclUtil.CreatePair("ForOdcOnly",  forOdcOnly);
			}
			else if (key.equals("bcalleraslist"))
			{
				return TclUtil.CreatePair("BCallerAsList",  bAsList);
			}
			else if (key.equals("bcallerasrange"))
			{
				return TclUtil.CreatePair("BCallerAsRange",  bAsRange);
			}
			else if (key.equals("insertionindex"))
			{
				return TclUtil.CreatePair("InsertionIndex",  insertionIndex);
			}
			else if (key.equals("name"))
			{
				return TclUtil.CreatePair("Name", name);
			}
			else if (key.equals("notes"))
			{
				return TclUtil.CreatePair("Notes", notes);
			}
			else if (key.equals("supplementary"))
			{
		    	return TclUtil.CreatePair("Supplementary", supplementary);
			}
			else if (key.equals("usedefault"))
			{
				return TclUtil.CreatePair("UseDefault", useDefault);
			}
			else
			{
				throw TclUtil.UnknownAttribute(nodeType, key);
			}
		}

		@Override
		public void setAttribute(ConfigAttribute ca, TclObject value) throws TclException
		{
			String key = ca.name.toLowerCase();
			int i = ca.index;

			if (key.equals("children") || key.startsWith("children-"))
			{
				String childName = TclUtil.ParseChild(key);
				Object child = TclUtil.GetObject(value.toString());

				if ("provisional".equalsIgnoreCase(childName))
				{
					// A Step handle contributes its Action; either way the action must be
					// provisional and is stored by reference, with the same append-or-replace
					// index rules as flow steps.
					if (child instanceof Step)
					{
						Step step = (Step)child;
						if (step.action == null || step.action.isProvisional() == false)
						{
							throw TclUtil.GenericException("Action value is not a Provisional Action");
						}
						if (i < 0 || i == provisionals.size())
						{
							provisionals.add(step.action);
						}
						else if (i >= 0 && i < provisionals.size())
						{
							provisionals.set(i, step.action);
						}
						else
						{
							throw TclUtil.GenericException("Provisional index is out of bounds");
						}

					}
					else if (child instanceof Action)
					{
						Action action = (Action)child;
						if (action == null || action.isProvisional() == false)
						{
							throw TclUtil.GenericException("Action value is not a Provisional Action");
						}
						if (i < 0 || i == provisionals.size())
						{
							provisionals.add(action);
						}
						else if (i >= 0 && i < provisionals.size())
						{
							provisionals.set(i, action);
						}
						else
						{
							throw TclUtil.GenericException("Provisional index is out of bounds");
						}
					}
					else
					{
						throw TclUtil.GenericException("Value is not a Provisional Action handle");
					}
				}
				else
				{
					throw TclUtil.UnknownWritableAttribute(nodeType, key);
				}
			}
			else if (key.equals("insertionindex"))
			{
				insertionIndex = TclUtil.ParseInt(value);
			}
			else
			{
				throw TclUtil.UnknownWritableAttribute(nodeType, key);
			}
		}

		@Override
		public TclAccess getChildHandle(List<ConfigAttribute> list) throws TclException
		{
			TclUtil.DisplayTrace(list);
			ConfigAttribute child = list.get(0);
			String childName = child.name.toLowerCase();
			// Negative and zero indexes both select the first child.
			final int i = child.index <= 0 ? 0 : child.index;

			if (childName.equals("message"))
			{
				return TclUtil.GetChild("Message", i, messages);
			}
			else if (childName.equals("messagebyid"))
			{
				Msg msg = findByProtoId(messages, i);
				if (msg == null) throw TclUtil.GenericException("No Message with ID="+i);
				return msg;
			}
			else if (childName.equals("provisional"))
			{
				return TclUtil.GetChild("Provisional", i, provisionals);
			}
			else if (childName.equals("property"))
			{
				// The Property handle wraps the stored array, so edits through it reach this
				// action.
				if (i < 0 || i >= properties.size()) throw TclUtil.NoChildAt("Property", i);
				return new ArrayTclAccess("Property", properties.get(i));
			}
			else if (childName.equals("role"))
			{
				if (i < 0 || i >= roleObjs.size()) throw TclUtil.NoChildAt("Role", i);
				return roleObjs.get(i);
			}
			else
			{
				throw TclUtil.UnknownChild(nodeType, childName);
			}
		}

		@Override
		public TclAccess create(String childType, TclObject... args) throws TclException
		{
			String key = childType.toLowerCase();
			if (key.equals("property"))
			{
				// Each new property starts as an empty [name, value] pair; the handle and the
				// stored list share the same array, so configuring the handle fills the property.
				ArrayTclAccess access = new ArrayTclAccess("Property", new String[] { "", "" });
				properties.add(access.values);
				return access;
			}
			throw TclUtil.UnknownChild(nodeType, key);
		}
	}

	/**
	 * A plain data holder for a stored script, outside the Tcl node tree; the flow's Script
	 * constructor reads its callers, steps and reset flag.
	 */
	public static class Script
	{
		public int id;
		public boolean supplementary;
		public boolean forOdcOnly;
		public boolean reset;
		public String notes = "";
		public ArrayList<Caller> callerObjs = new ArrayList<Caller>();
		public ArrayList<Step> steps = new ArrayList<Step>();

		public Script()
		{
		}

		public Script(Script o)
		{
			copyFrom(o);
		}

		public void copyFrom(Script o)
		{
			id = o.id;
			notes = o.notes;
			supplementary = o.supplementary;
			forOdcOnly = o.forOdcOnly;
			reset = o.reset;

			callerObjs.clear();
			for (Caller c : o.callerObjs)
			{
				callerObjs.add(new Caller(c));
			}

			steps.clear();
			for (Step step : o.steps)
			{
				steps.add(new Step(step));
			}
		}

		// the first line of the notes
		public String getName()
		{
			int idx = notes.indexOf("\n");
			// E.g. notes "Basic call\nsecond line" give "Basic call"; notes with no newline, or
			// one at position 0, are returned whole.
			if (idx > 0) return notes.substring(0, idx);
			return notes;
		}
	}
	
	/**
	 * One step of a script: the action it runs, kept as the action's id and a copy of the action,
	 * plus the role assignments made for this step.
	 */
	public static class Step extends TclConfigNode
	{
		public int actionId;
		public boolean useDefault = false;
		public ArrayList<Role> roleObjs = new ArrayList<Role>();
		public Action action;

		public Step()
		{
			super("SipScriptStep");
		}

		public Step(Step o)
		{
			super("SipScriptStep");
			actionId = o.actionId;
			useDefault = o.useDefault;
			if (o.action != null)
			{
				action = new Action(o.action);
			}
			roleObjs.clear();
			for(Role role : o.roleObjs)
			{
				roleObjs.add(new Role(role));
			}
		}

		/**
		 * Wraps a copy of the action with the action's own roles, marked as using defaults.
		 */
		public Step(Action o)
		{
			super("SipScriptStep");
			action = new Action(o);
			actionId = action.id;
			useDefault = true;
			roleObjs.clear();
			for(Role role : action.roleObjs)
			{
				roleObjs.add(new Role(role));
			}
		}

		@Override
		public String toString()
		{
			String str = "Step:  ActionId="+actionId+"\n";
			for (Role role : roleObjs)
			{
				str += " Role "+role.name+" "+role.partyId+" "+role.assignedCaller+" "+role.subIndex+" "+role.endSubIndex+"\n";
			}
			if (action != null) str += action.toString();
			return str;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Step)) return false;
			Step o = (Step)obj;
			if (o.useDefault != useDefault) return false;
			if (o.actionId != actionId) return false;
			if (!o.roleObjs.equals(roleObjs)) return false;
			// The action must be non-null on the other step for this comparison.
			if (!o.action.equals(action)) return false;
			return true;
		}

		/**
		 * Sorts roles by party id: calling-party roles fill oRoles[0], called-party roles
		 * oRoles[1] and party 5 oRoles[2], so oRoles needs at least three slots; the returned list
		 * holds the remaining roles' callers, sorted and deduplicated by first character.
		 */
		public ArrayList<String> getActionCallerIds(Role[] oRoles)
		{
			int pos = -1;
			ArrayList<String> callerIds = new ArrayList<String>();
			for (Role role : roleObjs)
			{
				{
					String partyId = role.assignedCaller;

					String partyIdStr = role.partyId;
					// Calling party and -1 roles are not added to the list; called-party and 254
					// roles are stored and then also added to the list below.
					if ("1".equals(partyIdStr) || "51".equals(partyIdStr))       // Calling Party
					{
						oRoles[0] = role;
						continue;
					}
					else if ("2".equals(partyIdStr) || "50".equals(partyIdStr))  // Called Party
					{
						oRoles[1] = role;
					}
					else if ("254".equals(partyIdStr))
					{
						// A 254 role fills the called slot only when no called-party role got
						// there first, and a -1 role does the same for the calling slot.
						if (oRoles[1] == null) { oRoles[1] = role; }
					}
					else if ("-1".equals(partyIdStr))
					{
						if (oRoles[0] == null) { oRoles[0] = role; }
						continue;
					}
					else if ("5".equals(partyIdStr))
					{
						oRoles[2] = role;
						continue;
					}
					// keep the caller ids sorted and unique
					pos = -1;
					for (int i=0; i < callerIds.size(); i++)
					{
						// Inserts before the first caller with a larger first letter and skips one
						// already present, e.g. assigned callers C, B, C yield [B, C].
						if (callerIds.get(i).charAt(0) > partyId.charAt(0))
						{
							pos = i;
							break;
						}
						else if (callerIds.get(i).charAt(0) == partyId.charAt(0))
						{
							pos = -2;
							break;
						}
					}
					if (pos == -1)
					{
						callerIds.add(partyId);
					}
					else if (pos >= 0)
					{
						callerIds.add(pos, partyId);
					}
				}
			}
			return callerIds;
		}

		/**
		 * Starts with the message's own from and to, replacing each with a role's assigned caller
		 * when a role has that name, e.g. from "A-party" becomes the caller assigned to role
		 * "A-party".
		 */
		public String[] getFromToPartyIds(Msg msg)
		{
			String[] partyIds = new String[2];
			partyIds[0] = msg.from;
			partyIds[1] = msg.to;
			for (Role role : roleObjs)
			{
				if(role.name.equals(msg.from)) partyIds[0] = role.assignedCaller;
				if(role.name.equals(msg.to)) partyIds[1] = role.assignedCaller;
			}
			return partyIds;
		}

		/**
		 * Looks up by role name; a miss returns a new Role whose fields are all "ERROR" rather
		 * than null.
		 */
		public Role findCallerByMsgRole(String partyIdStr)
		{
			for (Role role : roleObjs)
			{
				if (role.name.equals(partyIdStr))
				{
					return role;
				}
			}
			return new Role("ERROR", "ERROR", "ERROR");

		}

		public Role findCallerByPartyId(String partyIdStr)
		{
			for (Role role : roleObjs)
			{
				if (role.partyId.equals(partyIdStr))
				{
					return role;
				}
			}
			return new Role("ERROR", "ERROR", "ERROR");
		}

		/**
		 * "B-All" matches a B role with no sub-index, "B-2" a B role at sub-index 2; any other
		 * caller value must equal the assigned caller exactly, and null means no match.
		 */
		public Role findAssignmentByCaller(String caller)              // B-All or B-1
		{
			for (Role role : roleObjs)
			{
				if (caller.startsWith("B-"))
				{
					if (B.equals(role.assignedCaller))
					{
						if (caller.endsWith("-All"))
						{
							if (role.subIndex <= 0) return role;
						}
						else
						{
							// The text after "B-" must read as a number; when DataUtil gives null,
							// no B role matches.
							Long n = DataUtil.GetLong(caller.substring(2));
							if (n != null && n == role.subIndex) return role;
						}
					}
					continue;
				}
				if (role.assignedCaller.equals(caller)) return role;
			}
			return null;
		}

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil util = new TclUtil();
			util.add("ActionId",  actionId);
			util.add("UseDefault", useDefault);
			TclUtil utilChildren = new TclUtil();
			utilChildren.add("Action", action);

			for (int i=0; i < roleObjs.size(); i++)
			{
				utilChildren.add("Role"+i,  roleObjs.get(i));
			}
			util.add(TclUtil.CreatePair("children", utilChildren.getList()));
			return util.getList();
		}

		@Override
		public TclObject getAttribute(ConfigAttribute ca) throws TclException
		{
			String key = ca.name.toLowerCase();
			int i = ca.index;
			String childName;

			if (key.equals("children") || key.startsWith("children-"))
			{
				if ((childName = TclUtil.ParseChild(key)).length() == 0)
				{
					if (i < 0)
					{
						TclUtil temp = new TclUtil();
						if (action != null) temp.add("Action", action);
						for (int i1=0; i1 < roleObjs.size(); i1++)
						{
							temp.add("Role"+i1,  roleObjs.get(i1));
						}
						return temp.getList();
					}
					throw TclUtil.NoChildAt(nodeType, i);
				}
				else if ("action".equals(childName))
				{
					// A missing action is reported as the string "null" instead of an error.
					return action != null ? TclUtil.CreatePair("Action", action) : TclUtil.CreatePair("Action", "null");
				}
				else if ("role".equals(childName))
				{
					if (i < 0)
					{
						TclUtil temp = new TclUtil();
						for (int i1=0; i1 < roleObjs.size(); i1++)
						{
							temp.add("Role"+i1,  roleObjs.get(i1));
						}
						return temp.getList();
					}
					if (i >= roleObjs.size()) throw TclUtil.NoChildAt("Role", i);
					return TclUtil.CreatePair("Role"+i, roleObjs.get(i));
				}
				else
				{
					throw TclUtil.UnknownChild(nodeType, key);
				}
			}
			else if (key.equals("actionid"))
			{
				return TclUtil.CreatePair("ActionId", actionId);
			}
			else if (key.equals("usedefault"))
			{
				return TclUtil.CreatePair("UseDefault", useDefault);
			}
			else
			{
				throw TclUtil.UnknownAttribute(nodeType, key);
			}
		}

		@Override
		public void setAttribute(ConfigAttribute ca, TclObject value) throws TclException
		{
			String key = ca.name.toLowerCase();
			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoCreateableChildren(nodeType);
			}
			else if (key.equals("actionid"))
			{
				actionId = TclUtil.ParseInt(value);
			}
			else if (key.equals("usedefault"))
			{
				useDefault = TclUtil.ParseBoolean(value);
			}
			else
			{
				throw TclUtil.UnknownWritableAttribute(nodeType, key);
			}
		}

		@Override
		public TclAccess getChildHandle(List<ConfigAttribute> list) throws TclException
		{
			TclUtil.DisplayTrace(list);
			ConfigAttribute child = list.get(0);
			String childName = child.name.toLowerCase();
			int i = child.index <= 0 ? 0 : child.index;

			if (childName.equals("action"))
			{
				// Returns the action object itself, so edits through this handle change the step.
				return action;
			}
			else if (childName.equals("role"))
			{
				if (i < 0 || i >= roleObjs.size()) throw TclUtil.NoChildAt("Role", i);
				return roleObjs.get(i);
			}
			else
			{
				throw TclUtil.UnknownChild(nodeType, childName);
			}
		}
	}

	/**
	 * A caller definition: name (a caller letter), auto-increment spec, number of call groups,
	 * type and, for B only, subscribers per group.
	 */
	public static class Caller extends TclConfigNode
	{
		public String name = "";
		public String spec = "";
		public int numCallGroups;
		public String type = CALLER_CHOICES[0];
		/**
		 * Only settable through Tcl for caller B (1 to 100); getNumBSubs reads it, and a B caller
		 * that never had it set holds 0.
		 */
		public int numSubsPerGroup;

		public Caller()
		{
			super("Caller");
		}

		public Caller(String name, String spec, int numCallGroups, String type, int numSubsPerGroup)
		{
			super("Caller");
			this.name = name;
			this.spec = spec;
			this.numCallGroups = numCallGroups;
			this.type = type;
			this.numSubsPerGroup = numSubsPerGroup;
		}

		public Caller(String[] s)
		{
			super("Caller");
			copyFrom(s);
		}

		public Caller(Caller o)
		{
			super("Caller");
			copyFrom(o);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Caller)) return false;
			Caller o = (Caller)obj;
			if (!o.name.equals(name)) return false;
			if (!o.spec.equals(spec)) return false;
			if (o.numCallGroups != numCallGroups) return false;
			if (!o.type.equals(type)) return false;
			if (o.numSubsPerGroup != numSubsPerGroup) return false;
			return true;
		}

		public void copyFrom(Caller o)
		{
			name = o.name;
			spec = o.spec;
			numCallGroups = o.numCallGroups;
			type = o.type;
			numSubsPerGroup = o.numSubsPerGroup;
		}

		/**
		 * Fills fields by position from a row of strings, skipping empty numeric entries, e.g.
		 * {"B","#(N2)","","S","3"} leaves numCallGroups unchanged and sets 3 subscribers;
		 * non-numeric text makes Integer.parseInt throw.
		 */
		public void copyFrom(String[] s)
		{
			if (s.length > 0) name = s[0];
			if (s.length > 1) spec = s[1];
			if (s.length > 2 && s[2].length() > 0) numCallGroups = Integer.parseInt(s[2]);
			if (s.length > 3) type = s[3];
			if (s.length > 4 && s[4].length() > 0) numSubsPerGroup = Integer.parseInt(s[4]);
		}

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil util = new TclUtil();
			util.add("Name",             name);
			util.add("NumCalls",         numCallGroups);
			util.add("NumSubsPerCaller", numSubsPerGroup);
			util.add("Spec",             spec);
			util.add("Type",             type);
			// Value0 to Value3 repeat name, spec, call count and type under positional keys, and
			// getAttribute accepts both spellings.
			util.add("Value0",           name);
			util.add("Value1",           spec);
			util.add("Value2",           numCallGroups);
			util.add("Value3",           type);
			return util.getList();
		}

		@Override
		public TclObject getAttribute(ConfigAttribute ca) throws TclException
		{
			String key = ca.name.toLowerCase();

			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoChildrenMsg(nodeType);
			}
			else if (key.equals("name") || key.equals("value0"))
			{
				return TclUtil.CreatePair("Name", name);
			}
			else if (key.equals("spec") || key.equals("value1"))
			{
				return TclUtil.CreatePair("Spec", spec);
			}
			else if (key.equals("numcalls") || key.equals("value2"))
			{
				return TclUtil.CreatePair("NumCalls", numCallGroups);
			}
			else if (key.equals("type") || key.equals("value3"))
			{
				return TclUtil.CreatePair("Type", type);
			}
			else if (key.equals("numsubspercaller"))
			{
				return TclUtil.CreatePair("NumSubsPerCaller", numSubsPerGroup);
			}
			else
			{
				throw TclUtil.UnknownAttribute(nodeType, key);
			}
		}

		@Override
		public void setAttribute(ConfigAttribute ca, TclObject value) throws TclException
		{
			String key = ca.name.toLowerCase();
			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoCreateableChildren(nodeType);
			}
			else if (key.equals("spec") || key.equals("value1"))
			{
				AutoIncrementInfo info = new AutoIncrementInfo();
				info.raw = value.toString();
				// The spec is stored only after it parses under CALLER_INCR_ATTR, so a failed set
				// leaves the old spec in place.
				String err = AutoIncrementUtil.ParseAndValidate(CALLER_INCR_ATTR, info);
				if (err != null) throw TclUtil.GenericException("Spec has invalid auto-increment syntax, "+err);
				spec = value.toString();
			}
			else if (key.equals("numcalls") || key.equals("value2"))
			{
				// Call groups are limited to 0 to 2000000.
				numCallGroups = (int)TclUtil.CheckRange("NumCalls", TclUtil.ParseLong(value), 0L, 2000000L);
			}
			else if (key.equals("type") || key.equals("value3"))
			{
				type = TclUtil.CheckRange("Type", value.toString(), CALLER_CHOICES);
			}
			else if (key.equals("numsubspercaller"))
			{
				if (!B.equals(name)) throw TclUtil.GenericException("NumSubsPerCaller can only be set for Caller B");
				numSubsPerGroup = (int)TclUtil.CheckRange("NumSubsPerCaller", TclUtil.ParseLong(value), 1L, 100L);
			}
			else
			{
				throw TclUtil.UnknownWritableAttribute(nodeType, key);
			}
		}
	}

	/**
	 * Binds a role name and party id to an assigned caller, which is either a caller letter or a
	 * numeric parent party id, with an optional B sub-index range.
	 */
	public static class Role extends TclConfigNode
	{
		public String name = "";
	    public String partyId = "";
	    public String assignedCaller = "";
	    public int subIndex = 0;
	    public int endSubIndex = 0;

	    public Role()
	    {
	    	super("Role");
	    }

	    public Role(String n, String p, String c)
	    {
	    	super("Role");
	    	name = n;
	    	partyId = p;
	    	assignedCaller = c;
	    }

	    public Role(String[] s)
	    {
	    	super("Role");
	    	copyFrom(s);
	    }

	    public Role(Role o)
	    {
	    	super("Role");
	    	copyFrom(o);
	    }

	    @Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Role)) return false;
			Role o = (Role)obj;
			if (!o.name.equals(name)) return false;
			if (!o.partyId.equals(partyId)) return false;
			if (!o.assignedCaller.equals(assignedCaller)) return false;
			if (o.subIndex != subIndex) return false;
			if (o.endSubIndex != endSubIndex) return false;
		    return true;
		}

	    public void copyFrom(Role o)
	    {
	    	name = o.name;
	    	partyId = o.partyId;
	    	assignedCaller = o.assignedCaller;
	    	subIndex = o.subIndex;
	    	endSubIndex = o.endSubIndex;
	    }

	    /**
	     * Positional copy of name, party id and caller; sub-indices are reset to 0 because rows do
	     * not carry them.
	     */
	    public void copyFrom(String[] s)
	    {
	    	if (s.length > 0) name = s[0];
	    	if (s.length > 1) partyId = s[1];
	    	if (s.length > 2) assignedCaller = s[2];
	    	subIndex = endSubIndex = 0;
	    }

	    @Override
	    public TclObject getAllAttributes() throws TclException
		{
			TclUtil util = new TclUtil();
			// An empty assignedCaller also matches this pattern, so it is reported as
			// ParentPartyId.
			boolean isNum = assignedCaller.matches("[0-9]*");    // a parent party id rather than a caller
			if (!isNum) util.add("AssignedCaller",  assignedCaller);
			util.add("EndingSubIndex",  endSubIndex);
			util.add("Name",            name);
			if (isNum) util.add("ParentPartyId",  assignedCaller);
			util.add("PartyId", partyId);
			util.add("SubIndex", subIndex);
			util.add("Value0", name);
			util.add("Value1", partyId);
			util.add("Value2", assignedCaller);
			return util.getList();
		}

		 @Override
		public TclObject getAttribute(ConfigAttribute ca) throws TclException
		{
			String key = ca.name.toLowerCase();

			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoChildrenMsg(nodeType);
			}
			else if (key.equals("name") || key.equals("value0"))
			{
				return TclUtil.CreatePair("Name", name);
			}
			else if (key.equals("partyid") || key.equals("value1"))
			{
				return TclUtil.CreatePair("PartyId", partyId);
			}
			else if (key.equals("assignedcaller"))
			{
				return TclUtil.CreatePair("AssignedCaller", assignedCaller);
			}
			else if (key.equals("value2"))
			{
				return TclUtil.CreatePair("Value2", assignedCaller);
			}
			else if (key.equals("parentpartyid"))
			{
				return TclUtil.CreatePair("ParentPartyId", assignedCaller);
			}
			else if (key.equals("subindex"))
			{
				return TclUtil.CreatePair("SubIndex", subIndex);
			}
			else if (key.equals("endingsubindex"))
			{
				return TclUtil.CreatePair("EndingSubIndex", endSubIndex);
			}
			else
			{
				throw TclUtil.UnknownAttribute(nodeType, key);
			}
		}

		 @Override
		public void setAttribute(ConfigAttribute ca, TclObject value) throws TclException
		{
			String key = ca.name.toLowerCase();
			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoCreateableChildren(nodeType);
			}
			else if (key.equals("assignedcaller") || key.equals("value2") || key.equals("parentpartyid"))
			{
				String s =value.toString();
				if (s.matches("[0-9]*"))        // a parent party id
				{
					// A numeric value must be 1 to 256 and is stored as the original text, e.g.
					// "12"; "300" fails.
					TclUtil.CheckRange("ParentPartyId", TclUtil.ParseLong(value), 1L, 256L);
					assignedCaller = s;
				}
				else
				{
					// Non-numeric values must be one of API_CALLERS, e.g. "B" or "Any".
					assignedCaller = TclUtil.CheckRange("AssignedCaller",value.toString() , API_CALLERS);
				}
			}
			else if (key.equals("subindex"))
			{
				// Sub-index and ending sub-index each accept 0 to 100; 0 means no sub-index, which
				// getActionCount and findAssignmentByCaller treat as all of B.
				subIndex   = (int)TclUtil.CheckRange("SubIndex", TclUtil.ParseLong(value), 0L, 100L);
			}
			else if (key.equals("endingsubindex"))
			{
				endSubIndex = (int)TclUtil.CheckRange("EndingSubIndex", TclUtil.ParseLong(value), 0L, 100L);
			}
			else
			{
				throw TclUtil.UnknownWritableAttribute(nodeType, key);
			}
		}
	}

	/**
	 * Exposes a String array as Value0, Value1 and so on; the array is held by reference and never
	 * resized, so writes change the array shared with its owner.
	 */
	public static class ArrayTclAccess extends TclConfigNode
	{
		public final String[] values;
		public ArrayTclAccess(String nodeType, String[] values)
		{
			super(nodeType);
			this.values = values;
		}

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil util = new TclUtil();
			for (int i=0; i < values.length; i++) 
		    {
		    	util.add("Value"+i,  values[i]);
		    }
			return util.getList();
		}

		@Override
		public TclObject getAttribute(ConfigAttribute ca) throws TclException
		{
			String key = ca.name.toLowerCase();

			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoChildrenMsg(nodeType);
			}

			for (int i=0; i < values.length; i++)
			{
				if (key.equals("value"+i))
				{
					return TclUtil.CreatePair("Value"+i, values[i]);
				}
			}
			throw TclUtil.UnknownAttribute(nodeType, key);
		}

		@Override
		public void setAttribute(ConfigAttribute ca, TclObject value) throws TclException
		{
			String key = ca.name.toLowerCase();

			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoChildrenMsg(nodeType);
			}

			for (int i=0; i < values.length; i++)
			{
				if (key.equals("value"+i))
				{
					values[i] = value.toString();
					return;
				}
			}
			throw TclUtil.UnknownWritableAttribute(nodeType, key);
		}
	}

	/**
	 * One ISUP parameter with its ordered fields; name, id, code and the variable flag come from
	 * its definition, and only OptionallyEnabled is writable.
	 */
	public static class IsupParameter extends TclConfigNode
	{
		public String name;
		public int id;
		public int code;
		public boolean variable;
		public boolean optionalEnabled;
		public IsupField[] fields = new IsupField[0];

		public IsupParameter()
		{
			super("IsupParameter");
		}

		public IsupParameter(IsupParameter o)
		{
			super("IsupParameter");
			name = o.name;
			id = o.id;
			code = o.code;
			variable = o.variable;
			optionalEnabled = o.optionalEnabled;

			// Fields are copied one by one, but each copy shares its choices and values arrays
			// with the source.
			fields = new IsupField[o.fields.length];
			for (int i=0; i < fields.length; i++) { fields[i] = new IsupField(o.fields[i]); }
		}

		/**
		 * For each own field, takes the value of any field in p with the same shape when that
		 * value is non-empty; if several match, the last one in p wins, e.g. a field with a
		 * matching shape and value "1A" replaces the current value.
		 */
		public void refreshFields(IsupField[] p)
		{
			for (int i=0; i < fields.length; i++)
			{
				for (IsupField f : p)
				{
					if (fields[i].theSame(f))
					{
						if (f.value.length() > 0) fields[i].value = f.value;
					}
				}
			}
		}

		/**
		 * Matches structure only: definition fields and field shapes in order, ignoring
		 * optionalEnabled and the field values.
		 */
		public boolean theSame(IsupParameter n)
		{
			if (n.id != id)             return false;
			if (n.code != code)         return false;
			if (!n.name.equals(name))   return false;
			if (n.variable != variable) return false;
            if (n.fields.length != fields.length) return false;
            for (int i1=0; i1 < fields.length; i1++)
            {
                if (!fields[i1].theSame(n.fields[i1])) return false;
            }
            return true;
		}

		/**
		 * Unlike theSame this includes optionalEnabled and compares fields with IsupField.equals,
		 * so differing field values make parameters unequal.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof IsupParameter)) return false;
			IsupParameter p = (IsupParameter)obj;
			if (p.id != id)                  return false;
			if (p.code != code)              return false;
			if (!p.name.equals(name))        return false;
			if (p.optionalEnabled != optionalEnabled) return false;
			if (p.variable != variable)      return false;
            if (!Arrays.equals(p.fields, fields)) return false;
            return true;
		}

		@Override
		public String toString()
		{
			String out = "";
			// Each flag assignment replaces the previous text, so a parameter with both flags
			// shows only " variable ".
			if (optionalEnabled) out = " optionallyEnabled ";
			if (variable) out = " variable ";
			for (IsupField f : fields)
			{
				out += "\n  Field: name="+f.name+" type="+f.type+" v="+f.value+" bits="+f.bits;
				if (f.choices != null)
				{
					for (int j=0; j < f.choices.length; j++)
					{
						out += "\n    Choice "+f.values[j]+"/"+f.choices[j];
					}
				}
			}
			return "ID="+id+" CODE="+code+" NAME="+name+out;
		}

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil util = new TclUtil();
			util.add("Code", code);
			util.add("Id", id);
			util.add("Name", name);
			util.add("OptionallyEnabled", optionalEnabled);
			util.add("VariablePart", variable);

			TclUtil utilChildren = new TclUtil();
			for (int i=0; i < fields.length; i++) utilChildren.add("Field"+i,  fields[i]);
			util.add(TclUtil.CreatePair("children", utilChildren.getList()));
			return util.getList();
		}

		 @Override
		public TclObject getAttribute(ConfigAttribute ca) throws TclException
		{
			String key = ca.name.toLowerCase();
			int i = ca.index;

			if (key.equals("children") || key.startsWith("children-"))
			{
				String childName;
				if ((childName = TclUtil.ParseChild(key)).length() == 0)
				{
					if (i < 0)
					{
						TclUtil temp = new TclUtil();
						for (int i1=0; i1 < fields.length; i1++) temp.add("Field"+i1, fields[i1]);
						return temp.getList();
					}
					throw TclUtil.NoChildAt(nodeType, i);
				}
				else if ("field".equals(childName))
				{
					return TclUtil.GetChildren("Field", i, Arrays.asList(fields));
				}
				else
				{
					throw TclUtil.UnknownChild(nodeType, key);
				}
			}
			else if (key.equals("code"))
			{
				return TclUtil.CreatePair("Code", code);
			}
			else if (key.equals("id"))
			{
				return TclUtil.CreatePair("Id", id);
			}
			else if (key.equals("name"))
			{
				return TclUtil.CreatePair("Name", name);
			}
			else if (key.equals("optionallyenabled"))
			{
				return TclUtil.CreatePair("OptionallyEnabled", optionalEnabled);
			}
			else if (key.equals("variablepart"))
			{
				return TclUtil.CreatePair("Variable", variable);
			}
			else
			{
				throw TclUtil.UnknownAttribute(nodeType, key);
			}
		}

		 @Override
		public void setAttribute(ConfigAttribute ca, TclObject value) throws TclException
		{
			String key = ca.name.toLowerCase();
			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoCreateableChildren(nodeType);
			}
			else if (key.equals("optionallyenabled"))
			{
				optionalEnabled  = TclUtil.ParseBoolean(value);
			}
			else
			{
				throw TclUtil.UnknownWritableAttribute(nodeType, key);
			}
		}

		@Override
		public TclAccess getChildHandle(List<ConfigAttribute> list) throws TclException
		{
			TclUtil.DisplayTrace(list);
			ConfigAttribute child = list.get(0);
			String childName = child.name.toLowerCase();
			int index = child.index <= 0 ? 0 : child.index;

			if (childName.equals("field"))
			{
				return TclUtil.GetChild("Field", index, Arrays.asList(fields));
			}
			else
			{
				throw TclUtil.UnknownChild(nodeType, childName);
			}
		}

		/**
		 * Emits OptionallyEnabled only when true, then one Value line per field addressed as
		 * "<prefix>Field(i) ".
		 */
		public void toTcl(StringBuilder sb, String prefix)
		{
			if(optionalEnabled)
			{
				sb.append("ls::config "+prefix+" -OptionallyEnabled "+optionalEnabled+"\n");
			}
			for (int i=0; i < fields.length; i++)
			{
				IsupField field = fields[i];
				field.toTcl(sb, prefix+"Field("+i+") ");
			}
		}
	}

	/**
	 * One bit field of an ISUP parameter; choices and values are parallel arrays of labels and
	 * codes, and value is the configured text.
	 */
	public static class IsupField extends TclConfigNode
	{
		public String type = "";
		public String name = "";
		public int bits;
		public int minLength = -1;
		public int maxLength = -1;
		public String[] choices = new String[0];
		public int[] values = new int[0];         // parallel with choices
		public String value = "";

		public IsupField()
		{
			super("IsupField");
		}

		/**
		 * The choices and values arrays are shared with o rather than copied.
		 */
		public IsupField(IsupField o)
		{
			super("IsupField");
			type = o.type;
			name = o.name;
			bits = o.bits;
			minLength = o.minLength;
			maxLength = o.maxLength;
			choices = o.choices;
			values = o.values;
			value = o.value;
		}

		/**
		 * Matches by shape (bits, type, choices, values), ignoring name and value; refreshFields
		 * uses it to find the field to copy from.
		 */
		public boolean theSame(IsupField n)
		{
			if (n.bits != bits) return false;
			if (!n.type.equals(type)) return false;
			if (!Arrays.equals(choices, n.choices)) return false;
			if (!Arrays.equals(values, n.values))  return false;
            return true;
		}

		@Override
		public boolean equals(Object obj)
		{
		    if (!(obj instanceof IsupField)) return false;
		    IsupField o = (IsupField)obj;
		    if (o.bits != bits) return false;
		    if (!o.name.equals(name)) return false;
		    if (!o.type.equals(type)) return false;
		    if (!o.value.equals(value))  return false;
			return true;
		}

		/**
		 * For "int" and "hex" the value is read as hex and checked against 2^bits; other types are
		 * checked against the length limits only when those are positive.
		 */
		public String validate()
		{
			if (value == null) return "Value is null";
			if ("int".equals(type) || "hex".equals(type))          // the value is parsed as hex
			{
				// E.g. bits 8 gives max 256: "FF" (255) passes, "101" (257) fails, and non-hex
				// text such as "zz" fails with the same message.
				int max = (int)Math.pow(2, bits);
				try
				{
					int i = Integer.valueOf(value,16);
					if (i > max)  return Strings.LTE("Value", String.valueOf(max));
				}
				catch (NumberFormatException e)
				{
					return Strings.LTE("Value", String.valueOf(max));
				}
				return null;
			}
			// E.g. maxLength 4 rejects "12345", and minLength 2 rejects "1"; a limit of -1 or 0
			// disables that check.
			if (maxLength > 0 && value.length() > maxLength) return Strings.LTE("Value length", String.valueOf(maxLength));
			if (minLength > 0 && value.length() < minLength) return Strings.GTE("Value length", String.valueOf(minLength));
			return null;
		}

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil util = new TclUtil();
		    util.add("Bits",       bits);
		    util.add("Type",       type);
		    if (maxLength > 0) util.add("MaxLength", maxLength);
		    if (minLength > 0) util.add("MinLength", minLength);
		    util.add("Name",       name);
		    util.add("Value",      value);
			return util.getList();
		}

		@Override
		public TclObject getAttribute(ConfigAttribute ca) throws TclException
		{
			String key = ca.name.toLowerCase();
			int i = ca.index;

			if (key.equals("children") || key.startsWith("children-"))
			{
				String childName;
				if ((childName = TclUtil.ParseChild(key)).length() == 0)
				{
					if (i < 0)
					{
						TclUtil temp = new TclUtil();
						for (int i1=0; i1 < choices.length; i1++)
						{
							temp.add("Choice"+i1,  choices[i1]);
						}
						return temp.getList();
					}
					throw TclUtil.NoChildAt(nodeType, i);
				}
				else
				{
					throw TclUtil.UnknownChild(nodeType, key);
				}
			}
			else if (key.equals("bits"))
			{
				return TclUtil.CreatePair("Bits", bits);
			}
			else if (key.equals("type"))
			{
				return TclUtil.CreatePair("Type", type);
			}
			else if (key.equals("minlength"))
			{
				return TclUtil.CreatePair("MinLength", minLength);
			}
			else if (key.equals("maxlength"))
			{
				return TclUtil.CreatePair("MaxLength", maxLength);
			}
			else if (key.equals("name"))
			{
				return TclUtil.CreatePair("Name", name);
			}
			else if (key.equals("value"))
			{
				return TclUtil.CreatePair("Value", value);
			}
			else
			{
				throw TclUtil.UnknownAttribute(nodeType, key);
			}
		}

		@Override
		public void setAttribute(ConfigAttribute ca, TclObject value) throws TclException
	    {
			String key = ca.name.toLowerCase();
			if (key.equals("children") || key.startsWith("children-"))
			{
				throw TclUtil.NoCreateableChildren(nodeType);
			}
			else if (key.equals("value"))
			{
				this.value = value.toString();
			}
			else
			{
				throw TclUtil.UnknownWritableAttribute(nodeType, key);
			}
	    }

		public void toTcl(StringBuilder sb, String prefix)
		{
			// The value is escaped for a single-line quoted Tcl argument before being written.
			sb.append("ls::config "+prefix+" -Value \""+XMLHandler.EscapeForTclOneLine(this.value)+"\"\n");
		}
	}
}
