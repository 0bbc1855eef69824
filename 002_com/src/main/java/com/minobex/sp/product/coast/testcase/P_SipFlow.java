/*
 * Models a SIP or ISUP call-flow definition and exposes it to Tcl scripts through the
 * TclAccessBase attribute protocol. A P_SipFlow holds a list of Msg objects for a message flow, or
 * a list of Step objects for a script. Each Step wraps an Action and its Role assignments. The
 * flow also holds Caller definitions and ten paste buffers, and toString and the Tcl setters treat
 * id zero as a script. Copy constructors and copyFrom methods deep-copy the nested objects, while
 * copyMessages and filterSuperFlow rebuild the categories and defaultIndex views, which must stay
 * in step with messages. Tcl reads go through getAllAttributes and getAttribute, and writes
 * through setAttribute, getChildHandle, create and deleteChild; validation helpers return an error
 * string or null.
 */
package com.minobex.sp.product.coast.testcase;

import com.jalririx.ls.tcautoincrement.AutoIncrementAttr;
import com.jalririx.ls.tcautoincrement.AutoIncrementInfo;
import com.jalririx.ls.tcautoincrement.AutoIncrementUtil;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.sip.SipMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A group of SIP Messages for a SIP testcase
 */
public final class P_SipFlow extends TclAccessBase
{

	/**
	 * INTERFACES is index-parallel with FILES and the IF_*_IDX constants: INTERFACES[IF_MW_IDX] is
	 * "Mw" and FILES[IF_MW_IDX] is "/VoLteMwSipDefaults.xml". Adding an interface therefore means
	 * appending to both arrays and adding the next index constant.
	 */
	public static final String[] INTERFACES = { "Gm", "I2", "Nc", "Mw", "ISC", "Mx", "Ml", "ISC-CS", "Generic", "Mm", "Nc-ISUP" };
	public static final int IF_GM_IDX = 0;
	public static final int IF_I2_IDX = 1;
	public static final int IF_NC_IDX = 2;
	public static final int IF_MW_IDX = 3;
	public static final int IF_ISC_IDX = 4;
	public static final int IF_MX_IDX = 5;
	public static final int IF_ML_IDX = 6;
	public static final int IF_ISC_CS_IDX = 7;
	public static final int IF_GEN_IDX = 8;
	public static final int IF_MM_IDX = 9;
	public static final int IF_NC_ISUP_IDX = 10;

	/**
	 * Resource paths, one per interface, in INTERFACES order; both arrays hold eleven entries and
	 * must keep the same length.
	 */
	public static final String[] FILES = {
			"/VoLteSipDefaults.xml",
			"/VoLteI2SipDefaults.xml",
			"/IsupSipTDefaults.xml",
			"/VoLteMwSipDefaults.xml",
			"/VoLteIscSipDefaults.xml",
			"/VoLteMxSipDefaults.xml",
			"/VoLteMlSipDefaults.xml",
			"/VoLteIscCsSipDefaults.xml",
			"/GenericSipDefaults.xml",
			"/VoLteMmSipDefaults.xml",
			"/IsupDefaults.xml"
		};
	
	/**
	 * These match the values Msg.protocol takes; Msg defaults to "sip", and Msg.toString switches
	 * its output on "isup".
	 */
	public static final String SIP = "sip";
	public static final String ISUP = "isup";
	/**
	 * MEDIA_ALL and MEDIA_NONE carry the -1 and 0 codes, which validateRtpVoiceDmfProperty
	 * requires to stand alone in a MEDIA_CHOICE list.
	 */
	public static final NVPair MEDIA_ALL = new NVPair("All", "-1");
	public static final NVPair MEDIA_NONE = new NVPair("None", "0");
	/**
	 * MSRP carries code 5, the top of the -1 to 5 range that the MEDIA_CHOICE check accepts; code
	 * 4 has no entry in this list.
	 */
	public static final NVPair[] MEDIA_CHOICES = new NVPair[]{MEDIA_ALL, MEDIA_NONE, new NVPair("DMF 1", "1"), new NVPair("DMF 2", "2"), new NVPair("DMF 3", "3"), new NVPair("MSRP", "5")};
	/**
	 * RTP_VOICE_CHOICES has five entries, and validateRtpVoiceDmfProperty uses that length as a
	 * bound. MEDIA_CHOICE codes 1 to 4 are checked against the number of configured DMFs, while
	 * code 5 is not.
	 */
	public static final NVPair[] RTP_VOICE_CHOICES = new NVPair[]{MEDIA_ALL, MEDIA_NONE, new NVPair("DMF 1", "1"), new NVPair("DMF 2", "2"), new NVPair("DMF 3", "3")};
	public static final int MAX_FILE_SERVERS = 10;
	/**
	 * Filled in the static block below, where slot i-1 holds "File Server i" with value i;
	 * FILE_SERVER_CHOICES[0] is therefore ("File Server 1", "1").
	 */
	public static final NVPair[] FILE_SERVER_CHOICES = new NVPair[MAX_FILE_SERVERS];
	public static final int MAX_HTTP_DMFS = 10;
	public static final NVPair[] HTTP_DMF_CHOICES = new NVPair[MAX_HTTP_DMFS];
	public static final int MAX_SOURCE_FILES = 10;
	/**
	 * Twice MAX_SOURCE_FILES long, because the first ten slots hold plain files and the second ten
	 * hold TDF entries.
	 */
	public static final NVPair[] SOURCE_FILE_CHOICES = new NVPair[MAX_SOURCE_FILES * 2];
	static
	{
		// Labels are 1-based while array slots are 0-based, hence the i - 1 in each loop.
		for (int i = 1; i <= MAX_FILE_SERVERS; i++)
			FILE_SERVER_CHOICES[i - 1] = new NVPair("File Server " + i, String.valueOf(i));
		for (int i = 1; i <= MAX_HTTP_DMFS; i++)
			HTTP_DMF_CHOICES[i - 1] = new NVPair("HTTP-DMF " + i, String.valueOf(i));
		// File values run from 1 to 10, and the TDF loop continues at MAX_SOURCE_FILES + i. TDF 3
		// therefore lands in slot 12 with value "13", and no value is shared between a file and a
		// TDF.
		for (int i = 1; i <= MAX_SOURCE_FILES; i++)
			SOURCE_FILE_CHOICES[i - 1] = new NVPair("File " + i, String.valueOf(i));
		// TDF entries follow the file entries
		for (int i = 1; i <= MAX_SOURCE_FILES; i++)
			SOURCE_FILE_CHOICES[MAX_SOURCE_FILES + i - 1] = new NVPair("TDF " + i, String.valueOf(MAX_SOURCE_FILES + i));
	}
	public static final int MAX_TMGI_INDEX = 5;
	public static final String[] TMGI_OPERATIONS = new String[] { "Allocation", "Deallocation" };
	public static final String[] MBMS_BEARER_OPERATIONS = new String[] { "Activate", "Deactivate", "Modify" };
	public static final String[] XML_BODY_TYPES = new String[] { "MBMS bearer announcement", "MBMS listening status report",
			"Location reporting configuration", "Location information report" };
	public static final String[] DEVICE_ID_TYPES = new String[] { "UUID", "IPv4", "IPv6", "MAC", "NAI", "SIPURI", "TELURI", "FQDN", "MSISDN", "IMSI", "IMEI", "MIN", "MDN" };
	public static final String LOCATION_ANY = "any";
	public static final String LOCATION_CIV = "civic";
	public static final String LOCATION_GEO = "geodetic";
	public static final String LOCATION_URI = "locationURI";

	public static final String[] LOCATION_TYPES = new String[] { LOCATION_ANY, LOCATION_CIV, LOCATION_GEO, LOCATION_URI };
	public static final String[] REFER_METHODS = new String[] { "INVITE", "REFER", "BYE" };
	public static final String[] GROUP_MGMT_TARGETS = new String[] { "Subject", "Icon", "Bulletin", "Role" };
	public static final String[] GROUP_MGMT_ACTIONS = new String[] { "Set", "Delete", "Move" };
	/**
	 * The STT/ASR label maps to the value "IVR", so for that entry the stored value differs from
	 * the displayed name.
	 */
	public static final NVPair VOICE_ANALYSIS_TYPES[] = new NVPair[] { new NVPair("None","None"), new NVPair("POLQA","POLQA"), new NVPair("STT/ASR","IVR"), new NVPair("TTS","TTS") };
	public static final NVPair[] DEST_NUM_PREF_CHOICES = { new NVPair("No Preference", "0"), new NVPair("Location Response Callback Number (MSISDN)", "1"),
					new NVPair("SIP P-Associated Identity (Pseudo-MSISDN)", "2"), new NVPair("SIP From Username", "3") };
	/**
	 * CALLER_CHOICES bounds Caller.type. A new Caller starts with the first entry, "S", and
	 * Caller.setAttribute rejects any value outside this array.
	 */
	public static final String[] CALLER_CHOICES = new String[] { "S", "E" };
	public static final NVPair[] CALL_LEG_FORK_CHOICES = { new NVPair("No-Fork", "1"), new NVPair("Handle-Fork-At-Source", "2") };

	public static final int SUPER_FLOW_ID = 999;

	public static final String ACTION_FILTER_MB2 = "MB2";
	public static final String ACTION_FILTER_LE = "LE";
	public static final String ACTION_FILTER_E2 = "E2";

	// Filters
	public static final String FILTER_REGISTRATION = "Reg";
	public static final String FILTER_AUTHENTICATION = "Auth";
	public static final String FILTER_CALL_SETUP = "Call";
	public static final String FILTER_DATA = "Data";
	public static final String FILTER_PROVISIONAL = "Prov";
	public static final String FILTER_RELIABLE_PROVISIONAL = "RelProv";
	public static final String FILTER_PROV180 = "Prov180Conn";
	public static final String FILTER_RELIABLE_PROV180 = "RelProv180Conn";
	public static final String FILTER_PROV183 = "Prov183Conn";
	public static final String FILTER_RELIABLE_PROV183 = "RelProv183Conn";
	public static final String FILTER_PROV183_MOD = "Prov183Mod";
	public static final String FILTER_RELIABLE_PROV183_MOD = "RelProv183Mod";
	public static final String FILTER_PRECONDITIONS = "Prec";
	public static final String FILTER_SUBSCRIPTION = "Sub";
	public static final String FILTER_SMS = "Sms";
	public static final String FILTER_OPTIONS = "Opt";
	public static final String FILTER_UPDATE = "Upd";
	public static final String FILTER_MID_ADD = "MidAdd";
	public static final String FILTER_MID_REM = "MidRem";
	public static final String FILTER_3RD_PARTY_REG = "3rdPartyReg";

	// Filters that only show when all filters of the list are present
	public static final String FILTER_CALL_AND_AUTH = "Call+Auth";
	public static final String FILTER_SUB_AND_AUTH = "Sub+Auth";
	public static final String FILTER_CALL_AND_DATA = "Call+Data";
	public static final String FILTER_CALL_AND_PROV = "Call+Prov";
	public static final String FILTER_CALL_AND_REL_PROV = "Call+RelProv";
	public static final String FILTER_CALL_AND_PROV180 = "Call+Prov180Conn";
	public static final String FILTER_CALL_AND_REL_PROV180 = "Call+RelProv180Conn";
	public static final String FILTER_CALL_AND_PROV183 = "Call+Prov183Conn";
	public static final String FILTER_CALL_AND_REL_PROV183 = "Call+RelProv183Conn";
	public static final String FILTER_CALL_AND_PREC = "Call+Prec";
	public static final String FILTER_OPT_AND_AUTH = "Opt+Auth";
	public static final String FILTER_SMS_AND_AUTH = "Sms+Auth";
	public static final String FILTER_UPD_AND_AUTH = "Upd+Auth";
	public static final String FILTER_DATA_AND_REL_PROV = "Data+RelProv";
	public static final String FILTER_MID_ADD_AND_REL_PROV = "MidAdd+RelProv";
	public static final String FILTER_MID_REM_AND_REL_PROV = "MidRem+RelProv";
	public static final String FILTER_MID_ADD_AND_PROV183 = "MidAdd+Prov183Mod";
	public static final String FILTER_MID_REM_AND_PROV183 = "MidRem+Prov183Mod";
	public static final String FILTER_MID_ADD_AND_REL_PROV183 = "MidAdd+RelProv183Mod";
	public static final String FILTER_MID_REM_AND_REL_PROV183 = "MidRem+RelProv183Mod";
	public static final String FILTER_REG_AND_3RD_PARTY_REG = "Reg+3rdPartyReg";

	/**
	 * COMPOUNDS[i] is the name that addCompoundFilters sets once every filter in COMPOUND_ANDS[i]
	 * is true, so the two arrays must keep the same length and order. Index 0, for example, pairs
	 * "Sub+Auth" with {Sub, Auth}.
	 */
	public static final String COMPOUNDS[] = new String[]{
		FILTER_SUB_AND_AUTH, FILTER_CALL_AND_AUTH, FILTER_CALL_AND_DATA, FILTER_CALL_AND_PROV, FILTER_CALL_AND_REL_PROV, FILTER_CALL_AND_PROV180, FILTER_CALL_AND_REL_PROV180,	FILTER_CALL_AND_PROV183, FILTER_CALL_AND_REL_PROV183, FILTER_CALL_AND_PREC,
		FILTER_OPT_AND_AUTH, FILTER_SMS_AND_AUTH, FILTER_UPD_AND_AUTH, FILTER_DATA_AND_REL_PROV, FILTER_MID_ADD_AND_REL_PROV, FILTER_MID_REM_AND_REL_PROV,
		FILTER_MID_ADD_AND_PROV183, FILTER_MID_REM_AND_PROV183, FILTER_MID_ADD_AND_REL_PROV183, FILTER_MID_REM_AND_REL_PROV183, FILTER_REG_AND_3RD_PARTY_REG
		};
	
	/**
	 * Each row lists filters that must all be Boolean.TRUE. Rows are checked independently, so one
	 * base filter such as Call can switch on several compounds in the same pass.
	 */
	public static final String COMPOUND_ANDS[][] = new String[][]{
			{ FILTER_SUBSCRIPTION, FILTER_AUTHENTICATION }, { FILTER_CALL_SETUP, FILTER_AUTHENTICATION }, { FILTER_CALL_SETUP, FILTER_DATA }, { FILTER_CALL_SETUP, FILTER_PROVISIONAL }, { FILTER_CALL_SETUP, FILTER_RELIABLE_PROVISIONAL },
			{ FILTER_CALL_SETUP, FILTER_PROV180 }, { FILTER_CALL_SETUP, FILTER_RELIABLE_PROV180 }, { FILTER_CALL_SETUP, FILTER_PROV183 }, { FILTER_CALL_SETUP, FILTER_RELIABLE_PROV183 }, { FILTER_CALL_SETUP, FILTER_PRECONDITIONS },
			{ FILTER_OPTIONS, FILTER_AUTHENTICATION }, { FILTER_SMS, FILTER_AUTHENTICATION }, { FILTER_UPDATE, FILTER_AUTHENTICATION }, { FILTER_DATA, FILTER_RELIABLE_PROVISIONAL }, { FILTER_MID_ADD, FILTER_RELIABLE_PROVISIONAL },
			 { FILTER_MID_REM, FILTER_RELIABLE_PROVISIONAL }, { FILTER_MID_ADD, FILTER_PROV183_MOD }, { FILTER_MID_REM, FILTER_PROV183_MOD }, { FILTER_MID_ADD, FILTER_RELIABLE_PROV183_MOD }, { FILTER_MID_REM, FILTER_RELIABLE_PROV183_MOD },
			 { FILTER_REGISTRATION, FILTER_3RD_PARTY_REG } };
	
	
	public static final String A = "A";
	public static final String B = "B";
	public static final String C = "C";
	public static final String D = "D";
	public static final String E = "E";
	public static final String F = "F";
	public static final String NET = "NET";
	public static final String ANY = "Any";
	/**
	 * CALLERS adds NET to the six assigned caller letters, and API_CALLERS adds Any on top of
	 * that. Role.setAttribute accepts any API_CALLERS entry as a non-numeric AssignedCaller.
	 */
	public static final String[] CALLERS = { A, B, C, D, E, F, NET };
	public static final String[] ASSIGNED_CALLERS = { A, B, C, D, E, F };
	public static final String[] API_CALLERS = { A, B, C, D, E, F, NET, ANY };
	/**
	 * Default caller spec rows: the first four rows hold four specs each, and the last two rows
	 * hold five and six.
	 */
	public static final String[][] DEFAULT_CALLERS = new String[][]{
			{ "#(N1)", "#(N2)", "#(N3)", "#(N4)" },
			{ "#(N1 0/2)", "#(N2 0/2)", "#(N3)", "#(N4)" },
			{ "#(N1 0/3)", "#(N2 0/3)", "#(N3 0/3)", "#(N4)" },
			{ "#(N1 0/4)", "#(N2 0/4)", "#(N3 0/4)", "#(N4 0/4)" },
			{ "#(N1 0/5)", "#(N2 0/5)", "#(N3 0/5)", "#(N4 0/5)", "#(N5 0/5)" },
			{ "#(N1 0/6)", "#(N2 0/6)", "#(N3 0/6)", "#(N4 0/6)", "#(N5 0/6)", "#(N6 0/6)" }};
	// Provisionals		
	public static final String[] SUPPORTS_PROVISIONAL = new String[]{
			"Call_Connect",	"Call_OnHold", "Call_OffHold", "Call_Refer", "Call_AddMedia",
			"Call_RemoveMedia", "Call_ForwardUnconditional", "Call_ForwardNoAnswer", "Call_Waiting",
			"Call_ForwardBusy",	"VMS_Connect", "VMS_CallBackWithINVITE", "Call_610", "Call_Attempt", "Call_Back", "Call_Redirect"
	};
	/**
	 * Action.supportsProvisionals matches action names by prefix against this list when the
	 * provisional has classId 8, and against SUPPORTS_PROVISIONAL otherwise. This list leaves out
	 * the hold, off-hold, VMS call-back, call-back and redirect entries.
	 */
	public static final String[] SUPPORTS_CLASS_ID_8_PROVISIONAL = new String[]{
			"Call_Connect",	"Call_Refer", "Call_AddMedia",
			"Call_RemoveMedia", "Call_ForwardUnconditional", "Call_ForwardNoAnswer", "Call_Waiting",
			"Call_ForwardBusy",	"VMS_Connect", "Call_610", "Call_Attempt"
	};
	

	/**
	 * Both attribute sets are built once in the static blocks below and shared by every instance,
	 * so changing a setting changes validation everywhere they are used.
	 */
	public static final AutoIncrementAttr BUFFER_INCR_ATTR;
	public static final AutoIncrementAttr CALLER_INCR_ATTR;
	static
	{
		BUFFER_INCR_ATTR = new AutoIncrementAttr();
		BUFFER_INCR_ATTR.multiplierLabel = "Subscribers";
		BUFFER_INCR_ATTR.isFormattedString = true;
		BUFFER_INCR_ATTR.allowInteger = true;
		BUFFER_INCR_ATTR.allowRandom = false;
		BUFFER_INCR_ATTR.integerAttr.minIncrement = 1;
	}
	static
	{
		// Caller.setAttribute validates a Spec against this set. It allows integer increments,
		// disallows none, repeats and hex, turns padding off, and sets both min and minIncrement
		// to 1.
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
	// SCRIPT MODES
	public static int MODE_NORMAL = 0;
	/**
	 * The mode values drive isNormal, isSupplementaryScript, isSupplementarySupported and isOdc.
	 * MODE_ODC_SUPPLEMENTARY counts as both supplementary-supported and ODC, and getAllAttributes
	 * reports Reset only for modes above MODE_SCRIPT.
	 */
	public static int MODE_SCRIPT = 1;
	public static int MODE_ODC_SCRIPT = 2;
	public static int MODE_ODC_SUPPLEMENTARY = 3;


	/**
	 * id also marks the kind of flow. toString lists messages when id is above zero and steps
	 * otherwise, and Name, Library and Reset are writable from Tcl only while id is zero.
	 */
	public int id;
	public String interfaceName = "Gm";
	public int mode;
	public int library = -1;
	public String name = "";
	public String notes = "";
	/**
	 * When useDefault is true, copyFrom forces userFieldsEn to false and setAttribute refuses to
	 * set UserFieldsEnabled to true.
	 */
	public boolean useDefault = true;

	public boolean reset = true;
	public ArrayList<String> roles = new ArrayList<String>();
	/**
	 * messages is final, and every method here only clears and refills it. categories and
	 * defaultIndex hold the same Msg objects, so both must be rebuilt whenever this list changes.
	 */
	public final ArrayList<Msg> messages = new ArrayList<Msg>();
	public ArrayList<Caller> callerObjs = new ArrayList<Caller>();
	/**
	 * Legacy array form of callerObjs, rebuilt by copyCallers as {name, spec, numCallGroups, type}
	 * rows. It is not kept in step with callerObjs automatically and has no numSubsPerGroup
	 * column.
	 */
	@Deprecated
	public ArrayList<String[]> callers = new ArrayList<String[]>(); // NB: Same as callerObjs
	public ArrayList<Step> steps = new ArrayList<Step>();
	/**
	 * Ten paste buffers, addressed from Tcl as PasteBuffer0 to PasteBuffer9. copyFrom copies into
	 * this array rather than replacing it, so its length stays ten.
	 */
	public String pasteBuffers[] = new String[]{ "user#(N0)", "", "", "", "", "", "", "", "", "" };
	public boolean userFieldsEn;

	/**
	 * Maps Msg.getKey() to every message in this flow with that key. A type of 3 with defaultId 12
	 * gives key 3012, and two messages with the same type and defaultId share one list.
	 */
	public Map<Integer, List<Msg>> defaultIndex = new HashMap<Integer, List<Msg>>();
	/**
	 * Groups messages by Msg.category in order of first appearance; filterSuperFlow rebuilds it
	 * with enabled messages only.
	 */
	public ArrayList<Category> categories = new ArrayList<Category>();
	/**
	 * Filled by copyFrom with the messages whose protoId is above zero, keyed by protoId. It stays
	 * null until copyFrom runs, and a later message with the same protoId replaces the earlier
	 * one.
	 */
	public HashMap<Integer, Msg> protoTypeIds = null;

	public P_SipFlow()
	{
		super("SipFlow");
	}
	/**
	 * Starts an empty flow with interfaceName set to f instead of the "Gm" default.
	 */
	public P_SipFlow(String f)
	{
		super("SipFlow");
		this.interfaceName = f;
	}
	/**
	 * Builds a message flow from copies of msgs, filling messages, categories and defaultIndex
	 * together in the same way as copyFrom. Callers, steps and paste buffers keep their defaults,
	 * and the clear calls act on freshly built collections.
	 */
	public P_SipFlow(int flowId, ArrayList<Msg> msgs)
	{
		super("SipFlow");
		this.id = flowId;
		this.messages.clear();
		this.categories.clear();
		this.defaultIndex.clear();
		for (Msg m : msgs)
		{
			// Each Msg is copied so that later edits to this flow do not reach the caller's list.
			// The copy, not the original, is what goes into categories and defaultIndex.
			Msg mc = new Msg(m);
			this.messages.add(mc);
			addToCategories(mc);
			List<Msg> lst = this.defaultIndex.get(m.getKey());
			if (lst == null)
			{
				lst = new ArrayList<Msg>();
				this.defaultIndex.put(m.getKey(), lst);
			}
			lst.add(mc);
		}
	}
	/**
	 * Turns a Script into a script flow with id zero, copying reset, the callers and the steps.
	 * The script's notes, supplementary and forOdcOnly flags are not carried over, and mode stays
	 * MODE_NORMAL.
	 */
	public P_SipFlow(Script f)
	{
		super("SipFlow");
		this.id = 0;
		this.reset = f.reset;
		for (Caller f1 : f.callerObjs)
			callerObjs.add(new Caller(f1));
		for (Step s : f.steps)
			steps.add(new Step(s));
	}
	public P_SipFlow(P_SipFlow f)
	{
		super("SipFlow");
		copyFrom(f);
	}


	/**
	 * Deep-copies f into this flow, replacing all messages, callers and steps. categories,
	 * defaultIndex and protoTypeIds are rebuilt from the copies, while roles is not touched.
	 */
	public void copyFrom(P_SipFlow f)
	{
		this.interfaceName = f.interfaceName;
		this.id = f.id;
		this.mode = f.mode;
		this.library = f.library;
		this.name = f.name;
		this.notes = f.notes;
		this.useDefault = f.useDefault;
		this.userFieldsEn = f.userFieldsEn;
		// A flow that uses default messages cannot have editable user fields, so the flag is
		// cleared even when f had it set.
		if(this.useDefault)
			this.userFieldsEn = false;
		this.reset = f.reset;
		// protoTypeIds gets a fresh map here, so any map obtained before this call no longer
		// reflects the flow.
		this.protoTypeIds = new HashMap<Integer, Msg>();
		this.messages.clear();
		this.categories.clear();
		this.defaultIndex.clear();
		for (Msg m : f.messages)
		{
			// The copy mc goes into every index, so messages, categories, defaultIndex and
			// protoTypeIds all share one object per message.
			Msg mc = new Msg(m); this.messages.add(mc);	addToCategories(mc);
			List<Msg> lst = this.defaultIndex.get(m.getKey());
			if (lst == null)
			{
				 lst = new ArrayList<Msg>();
				 this.defaultIndex.put(m.getKey(), lst);
			}
			lst.add(mc);
			// Only positive protoIds are indexed; zero means the message has no prototype id.
			if(m.protoId > 0)
				this.protoTypeIds.put(m.protoId, mc);
		}
		this.callerObjs.clear();
		for (Caller c : f.callerObjs)
			this.callerObjs.add(new Caller(c));
		this.steps.clear();
		for (Step s : f.steps)
			this.steps.add(new Step(s));
		// Copies this.pasteBuffers.length entries, which is ten, from f; f.pasteBuffers must be at
		// least that long.
		System.arraycopy(f.pasteBuffers, 0, this.pasteBuffers, 0, pasteBuffers.length);
	}

	/**
	 * Replaces the messages with copies of msgs and rebuilds categories and defaultIndex. Unlike
	 * copyFrom, it blanks the header and SDP text and fillers of any message that cannot edit them
	 * or uses the defaults, so only custom content is stored. protoTypeIds is left as it was.
	 */
	public void copyMessages(ArrayList<Msg> msgs)
	{
		messages.clear();
		this.categories.clear();
		this.defaultIndex.clear();
		for (Msg m : msgs)
		{
			Msg mc = new Msg(m);
			// Blanking defaulted sections matches Msg.equals, which compares header content only
			// when headers are allowed and not defaulted.
			if (mc.allowsHeaders == false || mc.useDefaultHeaders == true)
			{
				mc.header = "";
				mc.headerFillers.clear();
			}
			if (mc.allowsSdp == false || mc.useDefaultSdp == true)
			{
				mc.sdp = "";
				mc.sdpFillers.clear();
			}
			this.messages.add(mc); addToCategories(mc);
		
			List<Msg> lst = this.defaultIndex.get(m.getKey());
			if (lst == null)
			{
				 lst = new ArrayList<Msg>();
				 this.defaultIndex.put(m.getKey(), lst);
			}
			lst.add(mc);
		}
	}

	/**
	 * Applies named filter flags to a super flow. Compound filters are added to the map first;
	 * then each message is enabled when it has no enabler or its enabler maps to Boolean.TRUE.
	 * categories is rebuilt from enabled messages only, and the filters map passed in is modified
	 * by this call.
	 */
	public void filterSuperFlow(Map<String, Boolean> filters)
	{
		this.categories.clear();
		addCompoundFilters(filters);
		for (Msg m : messages)
		{
			// The identity test requires the stored value to be the Boolean.TRUE instance, which
			// autoboxing of true produces. A message with enabler "Call+Auth" is enabled only
			// after addCompoundFilters has found both Call and Auth true.
			m.enabled = (m.enabler.length() == 0) || (Boolean.TRUE == filters.get(m.enabler));
			if (m.enabled) addToCategories(m);
		}
	}
	/**
	 * For each row of COMPOUND_ANDS, puts COMPOUNDS[i] = true when every listed filter is
	 * Boolean.TRUE. With Call and Prov true it adds "Call+Prov", but adds "Call+Auth" only if Auth
	 * is also true. It never writes false, so compounds already true in the map stay true.
	 */
	void addCompoundFilters(Map<String, Boolean> filters)
	{
		for (int i = 0; i < COMPOUND_ANDS.length; i++)
		{
			boolean bTrue = true;
			for (String f : COMPOUND_ANDS[i])
			{
				if (filters.get(f) != Boolean.TRUE)
				{
					bTrue = false;
					break;
				}
			}
			if(bTrue) filters.put(COMPOUNDS[i], true);
		}
	}
	public boolean isNormal()
	{
		return mode == MODE_NORMAL;
	}
	public boolean isSupplementaryScript() { return mode == MODE_SCRIPT; }
	public boolean isSupplementarySupported() { return mode == MODE_SCRIPT  || mode == MODE_ODC_SUPPLEMENTARY; }
	public boolean isOdc() { return mode == MODE_ODC_SCRIPT  || mode == MODE_ODC_SUPPLEMENTARY; } 
	/**
	 * Returns numSubsPerGroup of the first caller named "B", which is 0 if that caller never had
	 * it set, or 1 when the flow has no caller B.
	 */
	public int getNumBSubs()
	{
		for (Caller c : callerObjs)
			if("B".equals(c.name))
				return c.numSubsPerGroup;
		return 1;
	}
	/**
	 * Checks each RTP_VOICE_DMF and MEDIA_CHOICE property on each step's action against the DMF
	 * types in dmfs, where dmfs[0] is DMF 1. A null dmfs skips all checks, and an empty array
	 * means no DMFs are configured. Returns the first error, naming the step as Action(n) counted
	 * from 1, or null.
	 */
	public String validateRtpVoiceDmfProperty(String[] dmfs)
	{
		if (dmfs == null) return null;
		for (int j = 0; j < steps.size(); j++)
		{
			// Each step's action must be non-null, and each property is a {name, value} pair.
			for (String[] ap : steps.get(j).action.properties)
			{
				String what = "Invalid Action(" + (j+1) + ") ";
				if ("RTP_VOICE_DMF".equals(ap[0]))
				{
					Long l = DataUtil.GetLong(ap[1]);
					// Values below -1 or non-numeric ones fail first. Then 0 passes once any DMF
					// exists, -1 needs at least one rtpvoice DMF, and a value n above 0 needs
					// dmfs[n-1] to be rtpvoice.
					if (l == null || l < -1)
						return what + "RTP_VOICE_DMF Property must be -1,0,1,2,3 for All,None,DMF1,DMF2,DMF3";
					else if(dmfs.length == 0)
						return what + "RTP_VOICE_DMF Property requires DMFs to be enabled/configured";
					else if(l == -1)
					{
						boolean f = false;
						for (String d : dmfs) if ("rtpvoice".equals(d)) { f = true; break; }
						if(!f)
							return what + "requires at least one rtpvoice DMF to be configured";
					}
					else if (l > 0)
					{
						// Example: value 2 with dmfs {"http", "rtpvoice"} gives dmfNum 1, which
						// points at "rtpvoice" and passes. Value 3 with the same array fails
						// because length 2 <= 2.
						int dmfNum = l.intValue() - 1; // NB: 1st dmf is 1, 2nd dmf is 2, etc. so take care to subtract one to index array
						if (dmfs.length <= dmfNum)
							return what + "RTP_VOICE_DMF Property DMF selection does not match a configured DMF";
						else if(!"rtpvoice".equals(dmfs[dmfNum]))
							return what + "RTP_VOICE_DMF DMF selection must point to a rtpvoice DMF";
					}
				}
				else if ("MEDIA_CHOICE".equals(ap[0]))
				{
					// MEDIA_CHOICE is a comma-separated list such as "1,2,5", and each entry must
					// parse as a short between -1 and 5.
					String[] ss = ap[1].split(",");
					if (ss.length == 0)
						return what + "MEDIA_CHOICE Property must be CSVs between -1 to 5, e.g. 1,2,5";
					boolean allMedia = false;
					boolean noMedia = false;
					for (int q = 0; q < ss.length; q++)
					{
						try
						{
							short s = Short.parseShort(ss[q]);
							if (s < -1 || s > 5)
							{
								return what + "MEDIA_CHOICE Property must be CSVs between -1 to 5, e.g. 1,2,5";
							}
							else if (s == 0)
							{
								noMedia = true;
							}
							else if (s == -1)
							{
								allMedia = true;
							}
							else if (s >= 1 && s < P_SipFlow.RTP_VOICE_CHOICES.length)
							{
								if(dmfs.length == 0)
									return what + "MEDIA_CHOICE Property DMF selection requires at least one DMF enabled/configured";
								else if (dmfs.length < s)
									return what + "MEDIA_CHOICE Property DMF selection does not match a configured DMF";
							}
						}
						catch (Exception ex)
						{
							// An empty entry, as in "1,,2", or any non-numeric text ends up here
							// through the parse exception.
							return what + "MEDIA_CHOICE Property must be CSVs between -1 to 5, e.g. 1,2,5";
						}
					}
					// -1 and 0 must be the only entry, so "0" passes but "0,1" fails. This test
					// runs after the loop, so a range error in any entry is reported first.
					if(ss.length > 1 && (allMedia || noMedia))
						return what + "MEDIA_CHOICE Property ALL/-1 or None/0 must be singular values, not CSV";
				}
			}
		}
		return null;
	}
	/**
	 * Formats fillers as " { id offset }" groups. Two fillers (5, 0) and (7, 12) give " { 5 0 } {
	 * 7 12 }", and an empty collection gives "".
	 */
	public static String GetFillsAsList(Collection<Filler> fills)
	{
		StringBuilder sb = new StringBuilder();
		for(Filler f : fills)
		{
			sb.append(" { ");
			sb.append(f.id).append(" ").append(f.offset);
			sb.append(" }");
		}
		return sb.toString();
	}
	/**
	 * Prints messages for flows with id above zero and steps otherwise, one per line after the id
	 * and notes header.
	 */
	public String toString()
	{
		String res = "SipFlow:  Id=" + id + "\n" + "NOTES: " + notes + "\n";
		if(id > 0)
		{
			for (int i = 0; i < messages.size(); i++)
			{
				Msg m = messages.get(i);
				res += m.toString() + "\n";
			}
		}
		else
		{
			for (int i = 0; i < steps.size(); i++)
			{
				Step s = steps.get(i);
				res += s.toString() + "\n";
			}
		}
		return res;
	}

	//-------------------------------------------------------------------------------------------

	@Override
	public TclObject getAllAttributes() throws TclException
	{
		// Returns every attribute plus a children pair listing callers, messages and steps in that
		// order, each numbered from zero within its own kind. Name appears only for id zero, and
		// Reset only for id zero with a mode above MODE_SCRIPT.
		TclUtil l = new TclUtil();
		l.add("Class", this.tclName);
		l.add("FlowId", id);
		l.add("Interface", interfaceName);
		if(this.id == 0) l.add("Name", name);
		l.add("Notes", notes);
		// All ten paste buffers are listed, including empty ones.
		for(int i = 0; i < pasteBuffers.length; i++)
			l.add("PasteBuffer"+i, pasteBuffers[i]);
		if(this.id == 0 && this.mode > MODE_SCRIPT)
			l.add("Reset", this.reset);
		l.add("UseDefault", this.useDefault);
		l.add("UserFieldsEnabled", this.userFieldsEn);
		TclUtil l2 = new TclUtil();
		
		for (int i = 0; i < callerObjs.size(); i++)
			l2.add("Caller" + i, callerObjs.get(i));
		for (int i = 0; i < messages.size(); i++)
			l2.add("Message" + i, messages.get(i));
		for (int i = 0; i < steps.size(); i++)
			l2.add("Step" + i, steps.get(i));
		l.add(TclUtil.CreatePair("children", l2.getList()));
		return l.getList();
	}

	/**
	 * Reads one attribute by case-insensitive name. A bare children request with a negative index
	 * lists everything; "children-message" and "children-step" go through TclUtil.GetChildren, and
	 * "children-caller" returns one caller or all of them. An unmatched pastebuffer name such as
	 * "pastebuffer12" falls through to the unknown-attribute error.
	 */
	public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
	{
		final String obj = objRef.name.toLowerCase();
		int idx = objRef.index;
		if (obj.equals("children") || obj.startsWith("children-"))
		{
			String child = TclUtil.ParseChild(obj);
			if (child.length() == 0)
			{
				// A non-negative index is accepted only together with a child type, so a bare
				// children request at an index throws.
				if (idx < 0)
				{
					TclUtil l2 = new TclUtil();
					for (int i = 0; i < callerObjs.size(); i++)
						l2.add("Caller" + i, callerObjs.get(i));
					for (int i = 0; i < messages.size(); i++)
						l2.add("Message" + i, messages.get(i));
					for (int i = 0; i < steps.size(); i++)
						l2.add("Step" + i, steps.get(i));
					return l2.getList();
				}
				throw TclUtil.NoChildAt(tclName, idx);
			}
			else if ("message".equals(child)) return TclUtil.GetChildren("Message", idx, messages);
			else if ("step".equals(child)) return TclUtil.GetChildren("Step", idx, steps);
			else if ("caller".equals(child))
			{
				if (idx < 0)
				{
					TclUtil l2 = new TclUtil();
					for (int i = 0; i < callerObjs.size(); i++)
						l2.add("Caller" + i, callerObjs.get(i));
					return l2.getList();
				}
				else if (idx < callerObjs.size())
					return TclUtil.CreatePair("Caller" + idx, callerObjs.get(idx));
				else
					throw TclUtil.NoChildAt("Caller", idx);
			}
			else throw TclUtil.UnknownChild(tclName, obj);
		}
		else if (obj.equals("class"))          return TclUtil.CreatePair("Class", tclName); 
		else if (obj.equals("interface"))      return TclUtil.CreatePair("Interface", interfaceName);
		else if (obj.equals("flowid"))         return TclUtil.CreatePair("FlowId", id);
		else if (obj.equals("notes"))          return TclUtil.CreatePair("Notes", notes);
		else if (obj.equals("name"))           return TclUtil.CreatePair("Name", name);		
		else if (obj.equals("library"))        return TclUtil.CreatePair("Library", this.library);
		else if (obj.equals("usedefault"))     return TclUtil.CreatePair("UseDefault", this.useDefault);
		else if (obj.equals("userfieldsenabled")) return TclUtil.CreatePair("UserFieldsEnabled", this.userFieldsEn);
		else if (obj.equals("reset"))          return TclUtil.CreatePair("Reset", this.reset);
		else if (obj.startsWith("pastebuffer"))
		{
			for(int i = 0; i < pasteBuffers.length; i++)
				if(obj.equals("pastebuffer"+i)) return TclUtil.CreatePair("PasteBuffer"+i, pasteBuffers[i]);
		}
		throw TclUtil.UnknownAttribute(tclName, obj);
	}

	/**
	 * Writes one attribute. Under "step", children writes accept only Step handles: a negative
	 * index, or one equal to the step count, appends, an index inside the list replaces that step,
	 * and any other index throws. For flows whose id is not zero, Name, Library and Reset end in
	 * the unwritable-attribute error.
	 */
	public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
	{
		final String obj = objRef.name.toLowerCase();
		if (obj.equals("children") || obj.startsWith("children-"))
		{
			int idx = objRef.index;
			String child = TclUtil.ParseChild(obj);
			// The resolved object itself is stored in steps, not a copy of it.
			final Object jObject = TclUtil.GetObject(value.toString());
			if ("step".equalsIgnoreCase(child))
			{
				if (jObject instanceof Step)
				{
					if(idx < 0 || idx == steps.size())
					{
						steps.add((Step) jObject);	
					}
					else if(idx < 0 || idx >= steps.size())
						throw TclUtil.GenericException("Step index is out of bounds");
					else
						steps.set(idx, (Step) jObject);
				}
				else throw TclUtil.GenericException("Value is not a Step handle");
			}
			else
				throw TclUtil.UnknownWritableAttribute(tclName, obj);
		}
		else  if (obj.equals("usedefault")) this.useDefault = TclUtil.ParseBoolean(value);
		else if(obj.equals("userfieldsenabled"))
		{
			boolean b = TclUtil.ParseBoolean(value);
			// Order matters here: UseDefault must be set to false before UserFieldsEnabled can be
			// set to true, otherwise this throws.
			if(b && this.useDefault) 
			{
				throw TclUtil.GenericException("Cannot set UserFieldsEnabled=true with UseDefault=true, messages not editable");
			}
			this.userFieldsEn = b;
		}
		else if (obj.equals("name") && id == 0)  this.name = value.toString();
		else if (obj.equals("library") && id == 0) this.library = TclUtil.ParseInt(value);
		else if (obj.equals("reset") && id == 0) this.reset = TclUtil.ParseBoolean(value);
		else if (obj.startsWith("pastebuffer"))
		{
			// Only pastebuffer0 to pastebuffer9 match; a name such as "pastebuffer10" throws after
			// the loop.
			for(int i = 0; i < pasteBuffers.length; i++)
			{
				if(obj.equals("pastebuffer"+i))
				{
					pasteBuffers[i] = value.toString(); 						
					return;
				}
			}
			throw TclUtil.UnknownWritableAttribute(tclName, obj);
		}
		else throw TclUtil.UnknownWritableAttribute(tclName, obj);
	}

	/**
	 * Resolves a child handle from the first reference in the list, and a zero or negative index
	 * selects the first child, so "message" with index -1 returns message 0. Message and step
	 * indexes past the end throw IndexOutOfBoundsException from the list, while caller indexes are
	 * checked and raise a Tcl error.
	 */
	@Override
	public TclAccess getChildHandle(List<TclJavaObjectRef> child) throws TclException
	{
		TclUtil.DisplayTrace(child);
		final TclJavaObjectRef last = child.get(0);
		String obj = last.name.toLowerCase();
		int idx = last.index;
		if(idx <= 0) idx = 0;
		if (obj.equals("message")) return messages.get(idx);
		else if (obj.equals("step")) return steps.get(idx);
		else if (obj.equals("caller"))
		{
			if(idx >=0 && idx < callerObjs.size()) return callerObjs.get(idx);
			throw TclUtil.NoChildAt("Caller", idx);
		}
		else throw TclUtil.UnknownChild(tclName, obj);
	}

	/**
	 * Compares id, useDefault, library, reset, userFieldsEn, messages, steps, callers, paste
	 * buffers, roles, name and mode; interfaceName and notes are not compared. Before comparing
	 * steps it writes useDefault values into every step and action of both flows, so calling
	 * equals modifies both arguments.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof P_SipFlow == false) return false;
		P_SipFlow f = (P_SipFlow) o;
		if (f.id != this.id || f.useDefault != this.useDefault || f.library != this.library || f.reset != this.reset)
			return false;
		if(f.userFieldsEn != this.userFieldsEn) 
			return false;
		// Msg.equals ignores header and SDP text in sections that use the defaults, so two flows
		// can compare equal while their stored text differs there.
		if (this.messages.equals(f.messages) == false)  return false;
		
		// After these loops, steps in f carry f.useDefault, steps here carry this.useDefault, and
		// all actions carry f.useDefault. Since the flow flags already matched above, the steps
		// can no longer differ on this flag alone.
		for (Step s : f.steps)
		{
			s.useDefault = f.useDefault;
			s.action.useDefault = f.useDefault;
		}
		for (Step s : this.steps)
		{
			s.useDefault = this.useDefault;
			s.action.useDefault = f.useDefault;
		}
		if (this.steps.equals(f.steps) == false)  return false;
		if (this.callerObjs.equals(f.callerObjs) == false)  return false;
		if (Arrays.equals(this.pasteBuffers, f.pasteBuffers) == false)  return false;
		if (this.roles.equals(f.roles) == false)  return false;
		if (this.name.equals(f.name) == false) return false;
		if(this.mode != f.mode) return false;
		return true;
	}

	/**
	 * Appends msg to the category whose name equals msg.category, creating that category at the
	 * end of the list on first use. The lookup is a linear scan, and a message with an empty
	 * category joins a category named "".
	 */
	void addToCategories(Msg msg)
	{
		Category t = null;
		for (Category c : this.categories)
		{
			if (c.name.equals(msg.category))
			{
				t = c;
				break;
			}
		}
		if (t == null)
		{
			t = new Category(msg.category);
			this.categories.add(t);
		}

		t.messages.add(msg);
	}
	/**
	 * Rebuilds the legacy callers list from callerObjs, four columns per caller, dropping
	 * numSubsPerGroup. The numeric column is stored as text, for example "3" for three call
	 * groups.
	 */
	public void copyCallers()
	{
		callers.clear();
		for (Caller c : callerObjs)
		{
			callers.add(new String[] { c.name, c.spec, String.valueOf(c.numCallGroups), c.type });
		}
	}

	/**
	 * True when both lists have the same size and each pair of arrays holds equal elements in the
	 * same order. Two separate arrays {"A", "1"} still match. Both lists must be non-null.
	 */
	public static boolean DeepEquals(ArrayList<String[]> a1, ArrayList<String[]> a2)
	{
		if (a1.size() != a2.size()) return false;
		for (int i = 0; i < a1.size(); i++)
		{
			if (Arrays.deepEquals(a1.get(i), a2.get(i)) == false) return false;
		}
		return true;
	}
	
	
	
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	
	public static class Category
	{
		/**
		 * A named group of messages built by addToCategories; messages holds the flow's own Msg
		 * objects, not copies.
		 */
		public final String name;
		public boolean enabled;
		public final ArrayList<Msg> messages = new ArrayList<Msg>();
		public Category(String n) { this.name = n; }
	}
	public static class ArrayTclAccess extends TclAccessBase
	{
		/**
		 * Exposes a String[] to Tcl as Value0 to ValueN. values is the array passed in, so writes
		 * through setAttribute change that array directly; this is how Action property handles
		 * update Action.properties.
		 */
		public final String[] values;
		
		public ArrayTclAccess(String name, String[] sa)
		{
			super(name);
			this.values = sa;
		}
		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil l = new TclUtil();
			for(int i = 0; i < values.length; i++)
				l.add("Value"+i, values[i]);
			return l.getList();
		}
	
		@Override
		public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoChildrenMsg(tclName);
			
			// Matching uses the lower-cased name exactly, so "Value1" and "value1" both reach
			// index 1, but "value01" does not.
			for(int i = 0; i < values.length; i++)
				if (obj.equals("value" + i)) return TclUtil.CreatePair("Value" + i, values[i]);

			throw TclUtil.UnknownAttribute(tclName, obj);
		}
		
		@Override
		public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoChildrenMsg(tclName);
			
			// The array length is fixed, so no value can be added, and a name past the last index
			// throws the unwritable-attribute error.
			for(int i = 0; i < values.length; i++)
			{
				if (obj.equals("value" + i)) 
				{
					values[i] = value.toString();
					return;
				}
			}
			throw TclUtil.UnknownWritableAttribute(tclName, obj);
		}
	}

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	
	public static class Script
	{
		/**
		 * A plain data holder for a script definition with callers and steps. It has no Tcl access
		 * of its own and becomes a flow through the P_SipFlow(Script) constructor.
		 */
		public int id;
		public String notes = "";
		public boolean supplementary;
		public boolean forOdcOnly;
		public boolean reset;
		
		public ArrayList<Caller> callerObjs = new ArrayList<Caller>();
		
		public ArrayList<Step> steps = new ArrayList<Step>();

		public Script()
		{
			// nothing to do
		}
		public Script(Script f)
		{
			copyFrom(f);
		}
		/**
		 * Deep-copies f, rebuilding callers and steps from copies. The lists are cleared first so
		 * that copyFrom can also overwrite an existing script.
		 */
		public void copyFrom(Script f)
		{
			this.id = f.id;
			this.notes = f.notes;
			this.supplementary = f.supplementary;
			this.forOdcOnly = f.forOdcOnly;
			this.reset = f.reset;
			this.callerObjs.clear();
			for (Caller c : f.callerObjs)
				this.callerObjs.add(new Caller(c));
			this.steps.clear();
			for (Step s : f.steps)
				this.steps.add(new Step(s));
		}
		/**
		 * Uses the first line of notes as the name, so "Basic call\nDetails" gives "Basic call".
		 * When notes has no newline, or starts with one, the whole notes string is returned.
		 */
		public String getName()
		{
			final int i = this.notes.indexOf("\n");
			return i > 0 ? this.notes.substring(0, i) : this.notes;
		}
	}
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	public static class Caller extends TclAccessBase
	{
		/**
		 * A caller definition exposed to Tcl as Caller. The positional names Value0 to Value3
		 * alias Name, Spec, NumCalls and Type, and numSubsPerGroup has no positional alias.
		 */
		public String name = "";
		public String spec = "";
		public int numCallGroups;
		public String type = CALLER_CHOICES[0];
		/**
		 * Read by P_SipFlow.getNumBSubs for caller B. Tcl can set it only on a caller named "B",
		 * within 1 to 100.
		 */
		public int numSubsPerGroup;

		public Caller()
		{
			super("Caller");
		}
		public Caller(String n, String s, int callGrps, String type, int subsPerGrp)
		{
			super("Caller");
			this.name = n;
			this.spec = s;
			this.numCallGroups = callGrps;
			this.type = type;
			this.numSubsPerGroup = subsPerGrp;
		}
		/**
		 * Builds a caller from the legacy array form, whose column layout copyFrom(String[])
		 * reads.
		 */
		public Caller(String[] a)
		{
			super("Caller");
			copyFrom(a);
		}
		public Caller(Caller c)
		{
			super("Caller");
			copyFrom(c);
		}

		/**
		 * All five fields must match, and name, spec and type must be non-null on both sides.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Caller == false) return false;
			Caller c = (Caller) o;
			if (c.name.equals(this.name) == false) return false;
			if (c.spec.equals(this.spec) == false) return false;
			if (c.numCallGroups != this.numCallGroups) return false;
			if (c.type.equals(this.type) == false) return false;
			if (c.numSubsPerGroup != this.numSubsPerGroup) return false;
			return true;
		}
		public void copyFrom(Caller c)
		{
			this.name = c.name;
			this.spec = c.spec;
			this.numCallGroups = c.numCallGroups;
			this.type = c.type;
			this.numSubsPerGroup = c.numSubsPerGroup;
		}
		/**
		 * Reads the columns name, spec, numCallGroups, type and numSubsPerGroup by position.
		 * Missing columns and empty numeric columns keep the current values, so a two-element
		 * array sets only name and spec. Non-numeric text in a numeric column throws
		 * NumberFormatException.
		 */
		public void copyFrom(String[] a)
		{
			if (a.length > 0) this.name = a[0];
			if (a.length > 1) this.spec = a[1];
			if (a.length > 2 && a[2].length() > 0) this.numCallGroups = Integer.parseInt(a[2]);
			if (a.length > 3) this.type = a[3];
			if (a.length > 4 && a[4].length() > 0) this.numSubsPerGroup = Integer.parseInt(a[4]);
		}

		/**
		 * Lists the named attributes and then the Value0 to Value3 aliases, so every value except
		 * NumSubsPerCaller appears twice in the list.
		 */
		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil tr = new TclUtil();
			tr.add("Name", name);
			tr.add("NumCalls", numCallGroups);
			tr.add("NumSubsPerCaller", numSubsPerGroup);
			tr.add("Spec", spec);
			tr.add("Type", type);
			tr.add("Value0", name);
			tr.add("Value1", spec);
			tr.add("Value2", numCallGroups);
			tr.add("Value3", type);
			return tr.getList();
		}
		@Override
		public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoChildrenMsg(tclName);
			else if (obj.equals("name") || obj.equals("value0")) return TclUtil.CreatePair("Name", this.name);
			else if (obj.equals("spec") || obj.equals("value1")) return TclUtil.CreatePair("Spec", this.spec);
			else if (obj.equals("numcalls") || obj.equals("value2")) return TclUtil.CreatePair("NumCalls", this.numCallGroups);
			else if (obj.equals("type") || obj.equals("value3")) return TclUtil.CreatePair("Type", this.type);
			else if (obj.equals("numsubspercaller")) return TclUtil.CreatePair("NumSubsPerCaller", this.numSubsPerGroup);
			else throw TclUtil.UnknownAttribute(tclName, obj);
		}
		/**
		 * Name is not writable. Spec must pass auto-increment validation against CALLER_INCR_ATTR,
		 * NumCalls must be 0 to 2000000, Type must be "S" or "E", and NumSubsPerCaller is accepted
		 * only for caller B, within 1 to 100.
		 */
		@Override
		public void setAttribute(TclJavaObjectRef objRef, TclObject v) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoCreateableChildren(tclName);
			else if (obj.equals("spec") || obj.equals("value1")) 
			{
				// The new value v is validated before it is stored.
				AutoIncrementInfo ai = new AutoIncrementInfo();
				ai.raw = v.toString();
				// ParseAndValidate returns null on success or error text, which is appended to the
				// thrown message; spec changes only after a null result.
				String err = AutoIncrementUtil.ParseAndValidate(CALLER_INCR_ATTR, ai);
				if (err != null)
					throw TclUtil.GenericException("Spec has invalid auto-increment syntax, " + err);
				this.spec = v.toString();
			}
			else if (obj.equals("numcalls") || obj.equals("value2")) this.numCallGroups = (int)TclUtil.CheckRange("NumCalls", TclUtil.ParseLong(v), 0L, 2000000L);
			else if (obj.equals("type") || obj.equals("value3")) this.type = TclUtil.CheckRange("Type", v.toString(), CALLER_CHOICES);
			else if (obj.equals("numsubspercaller"))
			{
				// Name cannot be changed from Tcl, so this test depends on how the caller was
				// built.
				if(!"B".equals(this.name))
					throw TclUtil.GenericException("NumSubsPerCaller can only be set for Caller B");
				this.numSubsPerGroup = (int) TclUtil.CheckRange("NumSubsPerCaller", TclUtil.ParseLong(v), 1L, 100L);
			}
			else throw TclUtil.UnknownWritableAttribute(tclName, obj);
		}
	}
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	
	public static class Msg extends TclAccessBase
	{
		/**
		 * One message of a flow or an action. protocol selects between the SIP content (header,
		 * sdp, their fillers and buffer copies) and the ISUP content (mandatory and optional
		 * parameters). allowsHeaders and allowsSdp fix whether a section can be edited at all, and
		 * useDefaultHeaders and useDefaultSdp whether stored text replaces the default.
		 */
		public String protocol = "sip";
		public int type = 0;
		public String typeStr = "";
		public String name = "";
		public String category = "";
		/**
		 * Filter name checked by filterSuperFlow; an empty enabler keeps the message enabled under
		 * any filter set.
		 */
		public String enabler = "";
		public boolean enabled;
		/**
		 * Combined with type in getKey to index messages in defaultIndex.
		 */
		public int defaultId;
		/**
		 * Positive values are indexed by P_SipFlow.copyFrom and taken into account by theSame; 0
		 * means unset.
		 */
		public int protoId;
		public int provisionalId = 0;
		public int sendDelay = -1; // -1: the message has no send delay
		/**
		 * Read by Action.canInsertProvisionalAt: a provisional may go at this message's index, or
		 * at the index after it once that index is 2 or more.
		 */
		public boolean provInsertable;
		public String from = "";
		public String to = "";
		public boolean allowsHeaders = true;
		public boolean useDefaultHeaders = true;
		public String header = "";
		public final ArrayList<Filler> headerFillers = new ArrayList<Filler>();
		public boolean allowsSdp = true;
		public boolean useDefaultSdp = true;
		public String sdp = "";
		public final ArrayList<Filler> sdpFillers = new ArrayList<Filler>();

		public final ArrayList<IsupParameter> mandatory = new ArrayList<IsupParameter>();
		public final ArrayList<IsupParameter> optional = new ArrayList<IsupParameter>();

		/**
		 * The copy constructor adds the same IdNamePair objects, so copies share their template
		 * entries.
		 */
		public final ArrayList<IdNamePair> bodyTemplates = new ArrayList<IdNamePair>();
		/**
		 * Header and body copies name fillers whose values go into paste buffers; validateBuffers
		 * checks them against the fillers actually used.
		 */
		public final ArrayList<FillerCopyToBuffer> headerCopies = new ArrayList<FillerCopyToBuffer>();
		public final ArrayList<FillerCopyToBuffer> bodyCopies = new ArrayList<FillerCopyToBuffer>();

		public Msg()
		{
			super("SipFlowMessage");
		}
		/**
		 * Builds a message from type, type string, from and to; every other field keeps its
		 * default.
		 */
		public Msg(int t, String ts, String f, String to)
		{
			super("SipFlowMessage");
			type = t;
			typeStr = ts;
			from = f;
			this.to = to;
		}
		/**
		 * Deep-copies fillers, ISUP parameters and buffer copies. enabled and provisionalId are
		 * not copied, so a copy starts disabled with provisionalId 0 until filterSuperFlow sets
		 * enabled.
		 */
		public Msg(Msg m)
		{
			super("SipFlowMessage");
			this.protocol = m.protocol;
			this.type = m.type;
			this.typeStr = m.typeStr;
			this.category = m.category;
			this.enabler = m.enabler;
			this.defaultId = m.defaultId;
			this.protoId = m.protoId;
			this.sendDelay = m.sendDelay;
			this.provInsertable = m.provInsertable;
			this.name = m.name;
			this.from = m.from;
			this.to = m.to;
			this.allowsHeaders = m.allowsHeaders;
			this.allowsSdp = m.allowsSdp;
			this.useDefaultHeaders = m.useDefaultHeaders;
			this.useDefaultSdp = m.useDefaultSdp;
			this.header = m.header;
			this.sdp = m.sdp;
			this.headerFillers.clear();
			for (Filler f : m.headerFillers)
				this.headerFillers.add(new Filler(f));
			for (Filler f : m.sdpFillers)
				this.sdpFillers.add(new Filler(f));
			this.mandatory.clear();
			for (IsupParameter p : m.mandatory)
				this.mandatory.add(new IsupParameter(p));
			this.optional.clear();
			for (IsupParameter p : m.optional)
				this.optional.add(new IsupParameter(p));
			this.bodyTemplates.clear();
			this.bodyTemplates.addAll(m.bodyTemplates);
			this.headerCopies.clear();
			for (FillerCopyToBuffer c : m.headerCopies)
				this.headerCopies.add(new FillerCopyToBuffer(c));
			this.bodyCopies.clear();
			for (FillerCopyToBuffer c : m.bodyCopies)
				this.bodyCopies.add(new FillerCopyToBuffer(c));
		}
		/**
		 * Matches on type, typeStr, from and to, ignoring content. For example, protoId 4 against
		 * 0 matches on those fields alone, while 4 against 7 never matches.
		 */
		public boolean theSame(Msg m)
		{
			// protoId only distinguishes messages when both sides have one set
			return (type == m.type && typeStr.equals(m.typeStr) && from.equals(m.from) && to.equals(m.to) && (protoId <= 0 || m.protoId == 0 || protoId == m.protoId));
		}
		/**
		 * Compares protocol, type, from, name, to and the four section flags first. Header text
		 * and fillers are compared only when headers are allowed and not defaulted, and SDP
		 * likewise. Since the flags already matched, testing them on m alone covers both sides.
		 * typeStr, category, enabler, defaultId and protoId are not compared.
		 */
		public boolean equals(Object o)
		{
			if (o instanceof Msg == false) return false;
				Msg m = (Msg) o;
			if (m.protocol.equals(protocol) == false) return false;
			if (m.type != this.type) return false;
			if (m.from.equals(this.from) == false) return false;
			if (m.name.equals(this.name) == false) return false;
			if (m.to.equals(this.to) == false) return false;
			if (m.allowsHeaders != this.allowsHeaders) return false;
			if (m.allowsSdp != this.allowsSdp) return false;
			if (m.useDefaultHeaders != this.useDefaultHeaders) return false;
			if (m.useDefaultSdp != this.useDefaultSdp) return false;
			if (m.allowsHeaders)
			{
				if (m.useDefaultHeaders == false)
				{
					if (m.header.equals(this.header) == false) return false;
					if (m.headerFillers.equals(this.headerFillers) == false) return false;
				}
			}
			if (m.allowsSdp)
			{
				if (m.useDefaultSdp == false)
				{
					if (m.sdp.equals(this.sdp) == false) return false;
					if (m.sdpFillers.equals(this.sdpFillers) == false) return false;
				}
			}
			if (m.bodyTemplates.equals(this.bodyTemplates) == false) return false;
			if (m.headerCopies.equals(this.headerCopies) == false) return false;			
			if (m.bodyCopies.equals(this.bodyCopies) == false) return false;
			if (m.mandatory.equals(this.mandatory) == false) return false;
			if (m.optional.equals(this.optional) == false) return false;
			return true;
		}
		public String toString()
		{
			String s = super.toString();
			s += ":MSG proto= " + this.protocol + " type=" + this.type + "/" + this.typeStr + "/" + this.name + " from=" + this.from + " to=" + to;
			if ("isup".equals(this.protocol))
				s += " mandatorys=" + this.mandatory.size() + " optionals=" + this.optional.size() + " msg-id=" + this.defaultId;
			else
				s += " hlen=" + header.length() + " #hfills=" + headerFillers.size() + " sdp_len=" + sdp.length() + " #sfills=" + sdpFillers.size() + " default-id=" + this.defaultId
						+ " proto-id=" + this.protoId;
			return s;
		}
		/**
		 * Computes type*1000 + defaultId, so type 7 with defaultId 25 gives 7025. Keys stay
		 * distinct only while defaultId stays within 0 to 999.
		 */
		public int getKey()
		{
			return (this.type * 1000) + this.defaultId;
		}
		/**
		 * This returns null when the message's copies to paste buffers are consistent, otherwise
		 * the first problem. Buffer ids are 1-based, 1 to 10, and a value outside that range is
		 * reported as a problem.
		 */
		public String validateBuffers(Collection<Filler> allFillers)
		{
			// buffs[k] records that Paste-Buffer-(k+1) already receives a copy, so each buffer
			// takes at most one copy per message across header and body.
			boolean[] buffs = new boolean[10];
			for(FillerCopyToBuffer f2p : headerCopies)
			{
				if(f2p.bufferId < 1 || f2p.bufferId > buffs.length)
					return "Copied header filler has an invalid Paste-Buffer-" + f2p.bufferId + ", must be 1 to " + buffs.length;
				if(buffs[f2p.bufferId-1])
					return "Message has multiple copies to the same Buffer, see copies to Paste-Buffer-" + f2p.bufferId;
				// A header copy must name a filler that appears both in allFillers and in this
				// header; body copies below are checked only against sdpFillers.
				if(hasFiller(allFillers, f2p.fillerId) == false)
					return "Copied header filler is not supported for copies, see copies to Paste-Buffer-" + f2p.bufferId;
				if(hasFiller(this.headerFillers, f2p.fillerId) == false)
					return "Copied header filler is not used in the message header, see copies to Paste-Buffer-" + f2p.bufferId;
				buffs[f2p.bufferId-1] = true;
			}
			for(FillerCopyToBuffer f2p : bodyCopies)
			{
				if(f2p.bufferId < 1 || f2p.bufferId > buffs.length)
					return "Copied body filler has an invalid Paste-Buffer-" + f2p.bufferId + ", must be 1 to " + buffs.length;
				if(buffs[f2p.bufferId-1])
					return "Message has multiple copies to the same buffer, see copies to Paste-Buffer-" + f2p.bufferId;
				if(hasFiller(sdpFillers, f2p.fillerId) == false)
					return "Copied body filler is not used in the message body, see copies to Paste-Buffer-" + f2p.bufferId;
				buffs[f2p.bufferId-1] = true;
			}
			// Header paste fillers are ids 202 to 211, so filler 205 gives z = 4. Pasting from
			// Paste-Buffer-4 while also copying into it in the same message is rejected.
			for(Filler f : headerFillers)
			{
				int z = f.id - 201;
				if(z < 1 || z > 10) continue; // okay if not a paste filler
				if(buffs[z-1]) return "Message has both a header paste and copy to Paste-Buffer-" + z;
			}
			for(Filler f : sdpFillers)
			{
				// Body paste fillers use ids 133 to 142, so filler 135 maps to Paste-Buffer-3.
				int z = f.id - 132;
				if(z < 1 || z > 10) continue; // okay if not a paste filler
				if(buffs[z-1]) return "Message has both a body paste and copy to Paste-Buffer-" + z;
			}
			return null;
		}
		/**
		 * Linear search by filler id only; offsets are ignored.
		 */
		public boolean hasFiller(Collection<Filler> fills, int i)
		{
			for(Filler f : fills)
				if(f.id == i) return true;
			return false;
		}
		//--------------------------------------------------------------------------------------
		// TclAccess
		//--------------------------------------------------------------------------------------
		@Override
		public TclObject getAllAttributes() throws TclException
		{
			// Category and Enabled are listed only for messages that belong to a category.
			// Children are grouped by kind (copies, fillers, then ISUP parameters), each numbered
			// from zero.
			TclUtil l = new TclUtil();
			l.add("AllowsEditingHeaders", this.allowsHeaders);
			l.add("AllowsEditingSdp", this.allowsSdp);
			l.add("DefaultId", this.defaultId);
			if(this.category.length() > 0)
			{
				l.add("Category", this.category);
				l.add("Enabled", this.enabled);
			}
			l.add("From", this.from);
			l.add("Headers", this.header);
			l.add("Name", this.name);
			l.add("Sdp", this.sdp);
			l.add("To", this.to);
			l.add("Type", this.type);
			l.add("TypeStr", this.typeStr);
			l.add("UseDefaultHeaders", this.useDefaultHeaders);
			l.add("UseDefaultSdp", this.useDefaultSdp);

			TclUtil children = new TclUtil();
			for (int i = 0; i < bodyCopies.size(); i++)
				children.add("BodyCopiedFiller" + i, bodyCopies.get(i));
			for (int i = 0; i < headerCopies.size(); i++)
				children.add("HeaderCopiedFiller" + i, headerCopies.get(i));				
			for (int i = 0; i < headerFillers.size(); i++)
				children.add("HeadersFiller" + i, headerFillers.get(i));
			for (int i = 0; i < mandatory.size(); i++)
				children.add("MandatoryParam" + i, mandatory.get(i));
			for (int i = 0; i < optional.size(); i++)
				children.add("OptionalParam" + i, optional.get(i));
			for (int i = 0; i < sdpFillers.size(); i++)
				children.add("SdpFiller" + i, sdpFillers.get(i));
			l.add(TclUtil.CreatePair("children", children.getList()));
			return l.getList();
		}
		@Override
		public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
		{
			// Child kinds are looked up through TclUtil.GetChildren with the requested index; a
			// bare children request works only with a negative index.
			final String obj = objRef.name.toLowerCase();
			int idx = objRef.index;
			if (obj.equals("children") || obj.startsWith("children-"))
			{
				String child = TclUtil.ParseChild(obj);
				if (child.length() == 0)
				{
					if (idx < 0)
					{
						TclUtil l = new TclUtil();
						for (int i = 0; i < bodyCopies.size(); i++)
							l.add("BodyCopiedFiller" + i, bodyCopies.get(i));
						for (int i = 0; i < headerCopies.size(); i++)
							l.add("HeaderCopiedFiller" + i, headerCopies.get(i));				
						for (int i = 0; i < headerFillers.size(); i++)
							l.add("HeadersFiller" + i, headerFillers.get(i));
						for (int i = 0; i < mandatory.size(); i++)
							l.add("MandatoryParam" + i, mandatory.get(i));
						for (int i = 0; i < optional.size(); i++)
							l.add("OptionalParam" + i, optional.get(i));
						for (int i = 0; i < sdpFillers.size(); i++)
							l.add("SdpFiller" + i, sdpFillers.get(i));
						return l.getList();
					}
					throw TclUtil.NoChildAt(tclName, idx);
				}
				else if ("bodycopiedfiller".equals(child)) return TclUtil.GetChildren("BodyCopiedFiller", idx, bodyCopies);
				else if ("headercopiedfiller".equals(child)) return TclUtil.GetChildren("HeaderCopiedFiller", idx, headerCopies);
				else if ("headersfiller".equals(child)) return TclUtil.GetChildren("HeadersFiller", idx, headerFillers);
				else if ("mandatoryparam".equals(child)) return TclUtil.GetChildren("MandatoryParam", idx, mandatory);
				else if ("optionalparam".equals(child)) return TclUtil.GetChildren("OptionalParam", idx, optional);
				else if ("sdpfiller".equals(child)) return TclUtil.GetChildren("SdpFiller", idx, sdpFillers);
				else throw TclUtil.UnknownChild(tclName, obj);
			}
			else if (obj.equals("allowseditingheaders")) return TclUtil.CreatePair("AllowsEditingHeaders", this.allowsHeaders);
			else if (obj.equals("allowseditingsdp")) return TclUtil.CreatePair("AllowsEditingSdp", this.allowsSdp);
			else if (obj.equals("defaultid")) return TclUtil.CreatePair("DefaultId", this.defaultId);
			else if (obj.equals("category")) return TclUtil.CreatePair("Category", this.category);
			else if (obj.equals("enabled")) return TclUtil.CreatePair("Enabled", this.enabled);
			else if (obj.equals("from")) return TclUtil.CreatePair("From", this.from);
			else if (obj.equals("headers")) return TclUtil.CreatePair("Headers", this.header);
			else if (obj.equals("name")) return TclUtil.CreatePair("Name", this.name);
			else if (obj.equals("sdp")) return TclUtil.CreatePair("Sdp", this.sdp);
			else if (obj.equals("to")) return TclUtil.CreatePair("To", this.to);
			else if (obj.equals("type")) return TclUtil.CreatePair("Type", this.type);
			else if (obj.equals("typestr")) return TclUtil.CreatePair("TypeStr", this.typeStr);
			else if (obj.equals("usedefaultheaders")) return TclUtil.CreatePair("UseDefaultHeaders", this.useDefaultHeaders);
			else if (obj.equals("usedefaultsdp")) return TclUtil.CreatePair("UseDefaultSdp", this.useDefaultSdp);
			else throw TclUtil.UnknownAttribute(tclName, obj);
		}

		@Override
		public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
		{
			// Only the header and SDP text and their use-default flags are writable, and only in a
			// section that allows editing. Setting Headers does not clear UseDefaultHeaders, so
			// stored text has no effect on equals or toTcl until that flag is false.
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoCreateableChildren(tclName);
			else if (obj.equals("usedefaultheaders"))
			{
				if(!this.allowsHeaders) throw TclUtil.GenericException("Not allowed to change the headers for this message");
				this.useDefaultHeaders = TclUtil.ParseBoolean(value);
			}
			else if (obj.equals("usedefaultsdp")) 
			{
				if(!this.allowsSdp) throw TclUtil.GenericException("Not allowed to change the sdp for this message");
				this.useDefaultSdp = TclUtil.ParseBoolean(value);
			}
			else if (obj.equals("headers"))
			{
				if(!this.allowsHeaders) throw TclUtil.GenericException("Not allowed to change the headers for this message");
				this.header = value.toString();
			}
			else if (obj.equals("sdp")) 
			{
				if(!this.allowsSdp) throw TclUtil.GenericException("Not allowed to change the sdp for this message");
				this.sdp = value.toString();
			}
			else throw TclUtil.UnknownWritableAttribute(tclName, obj);
		}

		@Override
		public TclAccess getChildHandle(List<TclJavaObjectRef> child) throws TclException
		{
			TclUtil.DisplayTrace(child);
			final TclJavaObjectRef last = child.get(0);
			String obj = last.name.toLowerCase();
			int idx = last.index;
			if(idx <= 0) idx = 0; // always pick the one under Message
			if (obj.equals("sdpfiller")) return TclUtil.GetChild("SdpFiller", idx, sdpFillers);
			else if (obj.equals("headersfiller")) return TclUtil.GetChild("HeadersFiller", idx, headerFillers);
			else if (obj.equals("mandatoryparam")) return TclUtil.GetChild("MandatoryParam", idx, mandatory);
			else if (obj.equals("optionalparam")) return TclUtil.GetChild("OptionalParam", idx, optional);
			else if (obj.equals("bodycopiedfiller")) return TclUtil.GetChild("BodyCopiedFiller", idx, bodyCopies);
			else if (obj.equals("headercopiedfiller")) return TclUtil.GetChild("HeaderCopiedFiller", idx, headerCopies);
			else throw TclUtil.UnknownChild(tclName, obj);
		}
		
		/**
		 * A negative index becomes -1 and clears the whole list; any other index deletes one item
		 * through TclUtil.DeleteListItem. ISUP parameters cannot be deleted.
		 */
		@Override
		public void deleteChild(TclJavaObjectRef objRef) throws TclException
		{
			int idx = objRef.index < 0 ? -1 : objRef.index;
			final String obj = objRef.name.toLowerCase();
			if ("headersfiller".equals(obj))
			{
				if(idx == -1) headerFillers.clear();
				else TclUtil.DeleteListItem(headerFillers, idx, "HeadersFiller");
			}		
			else if ("sdpfiller".equals(obj))
			{
				if(idx == -1) sdpFillers.clear();
				else TclUtil.DeleteListItem(sdpFillers, idx, "SdpFiller");
			}
			else if ("bodycopiedfiller".equals(obj))
			{
				if(idx == -1) bodyCopies.clear();
				else TclUtil.DeleteListItem(bodyCopies, idx, "BodyCopiedFiller");
			}
			else if ("headercopiedfiller".equals(obj))
			{
				if(idx == -1) headerCopies.clear();
				else TclUtil.DeleteListItem(headerCopies, idx, "HeaderCopiedFiller");
			}
			else if ("mandatoryparam".equals(obj) || "optionalparam".equals(obj)) throw TclUtil.UndeletableChild(tclName, obj);
			else throw TclUtil.UnknownChild(tclName, obj);
		}
		
		/**
		 * Appends a blank filler or copy to the matching list and returns it, so the caller can
		 * then set its ids. ISUP parameters cannot be created this way.
		 */
		@Override
		public TclAccess create(String tclname, TclObject... ignore) throws TclException
		{
			final String obj = tclname.toLowerCase();
			if (obj.equals("headersfiller"))
			{
				Filler f = new Filler();
				headerFillers.add(f);
				return f;
			}
			else if (obj.equals("sdpfiller"))
			{
				Filler f = new Filler();
				sdpFillers.add(f);
				return f;
			}
			else if (obj.equals("bodycopiedfiller"))
			{
				FillerCopyToBuffer f = new FillerCopyToBuffer();
				bodyCopies.add(f);
				return f;
			}
			else if (obj.equals("headercopiedfiller"))
			{
				FillerCopyToBuffer f = new FillerCopyToBuffer();
				headerCopies.add(f);
				return f;
			}
			else if("mandatoryparam".equals(obj) || "optionalparam".equals(obj))
				throw TclUtil.UncreateableChild(tclName, obj);
			else throw TclUtil.UnknownChild(tclName, obj);
		}
		/**
		 * Appends ls:: commands that rebuild this message's custom header and SDP under the handle
		 * ref. Nothing is written for a section that cannot be edited or uses the defaults. Each
		 * section turns off its default, sets the escaped text, deletes all fillers with index -1,
		 * then recreates fillers and copies in list order.
		 */
		public void toTcl(StringBuilder tcl, String ref)
		{
			if(this.allowsHeaders && this.useDefaultHeaders == false)
			{
				tcl.append("ls::config " +ref+ " -UseDefaultHeaders false\n");
				tcl.append("ls::config " +ref+ " -Headers \"" + XMLHandler.EscapeForTclOneLine(this.header) + "\"\n");
				// The delete must come before the creates, because each create appends a new
				// filler to whatever the message already holds.
				tcl.append("ls::delete HeadersFiller(-1) -under " + ref + "\n");
				for(Filler f : headerFillers)
				{
					tcl.append("set fill_ [ls::create HeadersFiller -under "+ref+"]\n");
					tcl.append("ls::config $fill_ -Id "+f.id+" -Offset "+f.offset+"\n");
				}
				for(FillerCopyToBuffer f2p : headerCopies)
				{
					tcl.append("set copy_ [ls::create HeaderCopiedFiller -under "+ref+"]\n");
					tcl.append("ls::config $copy_ -FillerId "+f2p.fillerId+" -BufferId "+f2p.bufferId+"\n");
				}
			}
			if(this.allowsSdp && this.useDefaultSdp == false)
			{
				tcl.append("ls::config " +ref+ " -UseDefaultSdp false\n");
				tcl.append("ls::config " +ref+ " -Sdp \"" + XMLHandler.EscapeForTclOneLine(this.sdp) + "\"\n");
				tcl.append("ls::delete SdpFiller(-1) -under " + ref + "\n");
				for(Filler f : sdpFillers)
				{
					tcl.append("set fill_ [ls::create SdpFiller -under "+ref+"]\n");
					tcl.append("ls::config $fill_ -Id "+f.id+" -Offset "+f.offset+"\n");
				}
				for(FillerCopyToBuffer f2p : bodyCopies)
				{
					tcl.append("set copy_ [ls::create BodyCopiedFiller -under "+ref+"]\n");
					tcl.append("ls::config $copy_ -FillerId "+f2p.fillerId+" -BufferId "+f2p.bufferId+"\n");
				}
			}
		}
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	public static class Role extends TclAccessBase
	{
		/**
		 * Assigns a caller to a named role in an action or step. assignedCaller holds either a
		 * caller name such as "A" or "NET", or a digit-only legacy parent party id, and
		 * getAllAttributes reports it as AssignedCaller or ParentPartyId accordingly.
		 */
		public String name = "";
		public String partyId = "";
		public String assignedCaller = "";
		public int subIndex = 0;  // 0 value means treat as simple caller
		/**
		 * Like subIndex, Tcl sets it within 0 to 100.
		 */
		public int endSubIndex = 0;

		public Role()
		{
			super("Role");
		}
		public Role(String name, String partyId, String caller)
		{
			super("Role");
			this.name = name;
			this.partyId = partyId;
			this.assignedCaller = caller;
		}
	
		public Role(String[] a)
		{
			super("Role");
			this.copyFrom(a);
		}
		public Role(Role r)
		{
			super("Role");
			this.copyFrom(r);
		}
	
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Role == false) return false;
				Role r = (Role) o;
	
			if (r.name.equals(this.name) == false) return false;
			if (r.partyId.equals(this.partyId) == false) return false;
			if (r.assignedCaller.equals(this.assignedCaller) == false) return false;
			if (r.subIndex != this.subIndex) return false;
			if (r.endSubIndex != this.endSubIndex) return false;
			return true;
		}
	
		public void copyFrom(Role r)
		{
			this.name = r.name;
			this.partyId = r.partyId;
			this.assignedCaller = r.assignedCaller;
			this.subIndex = r.subIndex;
			this.endSubIndex = r.endSubIndex;
		}
		/**
		 * Reads up to three columns: name, partyId and assignedCaller. Both sub indexes are always
		 * reset to 0, since the array form has no columns for them.
		 */
		public void copyFrom(String[] a)
		{
			if (a.length > 0) this.name = a[0];
			if (a.length > 1) this.partyId = a[1];
			if (a.length > 2) this.assignedCaller = a[2];
			this.subIndex = 0;
			this.endSubIndex = 0;
		}

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil l = new TclUtil();
			// For example, "12" is reported as ParentPartyId while "B" is reported as
			// AssignedCaller; Value2 always carries the raw string.
			boolean bLegacy = assignedCaller.matches("[0-9]*"); // backwards compatible parentPartyId/assignedCaller
			if (bLegacy == false)
				l.add("AssignedCaller", assignedCaller);
			l.add("EndingSubIndex", this.endSubIndex);
			l.add("Name", this.name);
			if (bLegacy)
				l.add("ParentPartyId", this.assignedCaller);
			l.add("PartyId", this.partyId);
			l.add("SubIndex", this.subIndex);
			l.add("Value0", this.name);
			l.add("Value1", this.partyId);
			l.add("Value2", this.assignedCaller);
			return l.getList();
		}
		@Override
		public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoChildrenMsg(tclName);
			else if (obj.equals("name") || obj.equals("value0")) return TclUtil.CreatePair("Name", this.name);
			else if (obj.equals("partyid") || obj.equals("value1")) return TclUtil.CreatePair("PartyId", this.partyId);
			else if (obj.equals("assignedcaller")) return TclUtil.CreatePair("AssignedCaller", this.assignedCaller);
			else if (obj.equals("value2")) return TclUtil.CreatePair("Value2", this.assignedCaller);
			else if (obj.equals("parentpartyid")) return TclUtil.CreatePair("ParentPartyId", this.assignedCaller);
			else if (obj.equals("subindex")) return TclUtil.CreatePair("SubIndex", this.subIndex);
			else if (obj.equals("endingsubindex")) return TclUtil.CreatePair("EndingSubIndex", this.endSubIndex);
			else throw TclUtil.UnknownAttribute(tclName, obj);
		}
		/**
		 * AssignedCaller, Value2 and ParentPartyId all write the same field. Digit-only text must
		 * be 1 to 256 and is stored as typed, for example "7", while other text must be one of
		 * API_CALLERS. Name and PartyId are read-only from Tcl.
		 */
		@Override
		public void setAttribute(TclJavaObjectRef objRef, TclObject v) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoCreateableChildren(tclName);
			else if (obj.equals("assignedcaller") || obj.equals("value2") || obj.equals("parentpartyid"))
			{
				String val =  v.toString();
				if(val.matches("[0-9]*")) // support legacy parentpartyids
				{
					TclUtil.CheckRange("ParentPartyId", TclUtil.ParseLong(v), 1L, 256L);
					this.assignedCaller = val;
				}
				else
				{
					this.assignedCaller = TclUtil.CheckRange("AssignedCaller", v.toString(), API_CALLERS);
				}
			}
			else if (obj.equals("subindex")) this.subIndex = (int)TclUtil.CheckRange("SubIndex", TclUtil.ParseLong(v), 0L, 100L);
			else if (obj.equals("endingsubindex")) this.endSubIndex = (int) TclUtil.CheckRange("EndingSubIndex", TclUtil.ParseLong(v), 0L, 100L);
			else throw TclUtil.UnknownWritableAttribute(tclName, obj);
		}
	}
	
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	
	public static class IsupParameter extends TclAccessBase
	{
		/**
		 * One ISUP parameter with its fields. theSame compares the definition (id, code, name,
		 * variable flag and field layouts), while equals also compares optionalEnabled and the
		 * field values. refreshFields uses the layout test to carry values across.
		 */
		public String name;
		public int id;
		public int code;
		public boolean variable;
		public boolean optionalEnabled;
		/**
		 * A fixed-size array: Tcl can edit field values but not add or remove fields.
		 */
		public IsupField[] fields = new IsupField[0];

		public IsupParameter()
		{
			super("IsupParameter");
		}
		public IsupParameter(IsupParameter p)
		{
			super("IsupParameter");
			this.name = p.name;
			this.id = p.id;
			this.code = p.code;
			this.variable = p.variable;
			this.optionalEnabled = p.optionalEnabled;
			this.fields = new IsupField[p.fields.length];
			for (int i = 0; i < this.fields.length; i++)
				this.fields[i] = new IsupField(p.fields[i]);
		}
		/**
		 * For each own field, takes the value of any field in newer that has the same layout and a
		 * non-empty value. When several match, the last one in newer wins, and fields with no
		 * match keep their value. An own 8-bit "int" field takes "1A" from a newer 8-bit "int"
		 * field.
		 */
		public void refreshFields(IsupField[] newer)
		{
			for (int i = 0; i < this.fields.length; i++)
			{
				for (IsupField f : newer)
				{
					if (this.fields[i].theSame(f) && f.value.length() > 0)
						this.fields[i].value = f.value;
				}
			}
		}
		public boolean theSame(IsupParameter p)
		{
			if (p.id != this.id || p.code != this.code || p.name.equals(this.name) == false || p.variable != this.variable || p.fields.length != this.fields.length)
				return false;
			for(int i = 0; i < this.fields.length; i++)
				if (this.fields[i].theSame(p.fields[i]) == false)
					return false;
			return true;
		}
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof IsupParameter == false) return false;
			IsupParameter p = (IsupParameter) o;
			return p.id == this.id && p.code == this.code && p.name.equals(this.name) && p.optionalEnabled == this.optionalEnabled &&  p.variable == this.variable  && Arrays.equals(p.fields, this.fields);
		}
		/**
		 * Prints the id, code and name, then each field and its choices on indented lines.
		 */
		@Override
		public String toString()
		{
			String s = "";
			if (optionalEnabled) s = " optionallyEnabled ";
			if (this.variable) s = " variable ";
			for (IsupField f : fields)
			{
				s += "\n  Field: name=" + f.name + " type=" + f.type + " v=" + f.value + " bits=" + f.bits;
				if (f.choices != null)
					for (int i = 0; i < f.choices.length; i++)
						s += "\n    Choice " + f.values[i] + "/" + f.choices[i];
			}
			return "ID=" + id + " CODE=" + code + " NAME=" + this.name + s;
		}
		//-------------------------------------------------------------------------------------------

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			// Fields appear as children Field0 to FieldN in array order.
			TclUtil l = new TclUtil();
			l.add("Code", code);
			l.add("Id", id);
			l.add("Name", name);
			l.add("OptionallyEnabled", optionalEnabled);
			l.add("VariablePart", variable);
			TclUtil children = new TclUtil();
			for (int i = 0; i < fields.length; i++)
				children.add("Field" + i, fields[i]);
			l.add(TclUtil.CreatePair("children", children.getList()));
			return l.getList();
		}
		@Override
		public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			int idx = objRef.index;
			if (obj.equals("children") || obj.startsWith("children-"))
			{
				String child = TclUtil.ParseChild(obj);
				if (child.length() == 0)
				{
					if (idx < 0)
					{
						TclUtil l = new TclUtil();
						for (int i = 0; i < fields.length; i++)
							l.add("Field" + i, fields[i]);
						return l.getList();
					}
					throw TclUtil.NoChildAt(tclName, idx);
				}
				else if ("field".equals(child)) return TclUtil.GetChildren("Field", idx, Arrays.asList(fields));
				else throw TclUtil.UnknownChild(tclName, obj);
			}
			else if (obj.equals("code")) return TclUtil.CreatePair("Code", this.code);
			else if (obj.equals("id")) return TclUtil.CreatePair("Id", this.id);
			else if (obj.equals("name")) return TclUtil.CreatePair("Name", this.name);
			else if (obj.equals("optionallyenabled")) return TclUtil.CreatePair("OptionallyEnabled", this.optionalEnabled);
			else if (obj.equals("variablepart")) return TclUtil.CreatePair("Variable", this.variable);				
			else throw TclUtil.UnknownAttribute(tclName, obj);
		}
		/**
		 * Only OptionallyEnabled is writable; field values are set through the Field children.
		 */
		@Override
		public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoCreateableChildren(tclName);
			else if (obj.equals("optionallyenabled")) this.optionalEnabled = TclUtil.ParseBoolean(value);
			else throw TclUtil.UnknownWritableAttribute(tclName, obj);
		}
		@Override
		public TclAccess getChildHandle(List<TclJavaObjectRef> child) throws TclException
		{
			TclUtil.DisplayTrace(child);
			final TclJavaObjectRef last = child.get(0);
			String obj = last.name.toLowerCase();
			int idx = last.index;
			if(idx <= 0) idx = 0; // always pick the one under SipFlowMessage/MandatoryParam
			if (obj.equals("field")) return TclUtil.GetChild("Field", idx, Arrays.asList(fields));
			else throw TclUtil.UnknownChild(tclName, obj);
		}

		/**
		 * Appends a command that sets OptionallyEnabled only when it is true, then each field's
		 * value, addressing field i as ref + "Field(i) ".
		 */
		public void toTcl(StringBuilder tcl, String ref)
		{
			if(this.optionalEnabled)
			{
				// A newline ends this command, so the first field's config line starts on its own
				// line of the output.
				tcl.append("ls::config " + ref + " -OptionallyEnabled " + this.optionalEnabled + "\n");
			}
			for(int i = 0; i < fields.length; i++)
			{
				fields[i].toTcl(tcl, ref + "Field("+i+") ");				
			}
		}
	}

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	
	public static class IsupField extends TclAccessBase
	{
		/**
		 * One field of an ISUP parameter. type selects how validate checks the value: "int" and
		 * "hex" values are hex digits bounded by bits, and other types are bounded by length.
		 * choices and values are parallel arrays of labels and codes.
		 */
		public String type = "";
		public String name = "";
		public int bits;
		public int minLength = -1;
		public int maxLength = -1;
		public String[] choices = new String[0];
		public int[] values = new int[0];
		public String value = "";

		public IsupField()
		{
			super("IsupField");
		}
		/**
		 * choices and values are assigned, not copied, so both fields share the same arrays, and
		 * changing an element through one shows in the other.
		 */
		public IsupField(IsupField f)
		{
			super("IsupField");
			this.type = f.type;
			this.name = f.name;
			this.bits = f.bits;
			this.minLength = f.minLength;
			this.maxLength = f.maxLength;
			this.choices = f.choices;
			this.values = f.values;
			this.value = f.value;
		}
		/**
		 * Compares layout only (bits, type, choices and values); name and value are ignored.
		 */
		public boolean theSame(IsupField f)
		{
			if (f.bits != this.bits || f.type.equals(this.type) == false)
				return false;
			return Arrays.equals(this.choices, f.choices) && Arrays.equals(this.values, f.values);
		}
		/**
		 * Compares bits, name, type and value; choices, values and the length limits are not
		 * compared.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof IsupField == false) return false;
			IsupField p = (IsupField) o;
			return p.bits == this.bits && p.name.equals(this.name) && p.type.equals(this.type) && p.value.equals(this.value);
		}
		/**
		 * Returns null when value passes, otherwise a message from Strings.LTE or Strings.GTE. For
		 * "int" and "hex", value is parsed as base 16 and compared with 2^bits: with bits 4, "F"
		 * is 15 and passes, "1F" is 31 and fails against 16. For other types, only a limit above
		 * zero is applied.
		 */
		public String validate()
		{
			if (this.value == null) return "Value is null";
			if ("int".equals(this.type) || "hex".equals(this.type))
			{
				// The cast caps the range at Integer.MAX_VALUE once bits reaches 31.
				final int range = (int) Math.pow(2, this.bits);
				try
				{
					int num = Integer.valueOf(this.value, 16);
					if (num <= range) return null;
					else return Strings.LTE("Value", String.valueOf(range));
				}
				catch (NumberFormatException nfe)
				{
					return Strings.LTE("Value", String.valueOf(range));
				}
			}
			else if (this.maxLength > 0 && this.value.length() > this.maxLength)
				return Strings.LTE("Value length", String.valueOf(this.maxLength));
			else if (this.minLength > 0 && this.value.length() < this.minLength)
				return Strings.GTE("Value length", String.valueOf(this.minLength));
			else return null;
		}
		//--------------------------------------------------------------------------------------

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil l = new TclUtil();
			l.add("Bits", this.bits);
			l.add("Type", this.type);
			// Length limits are listed only when set above zero, so the -1 defaults are not
			// reported.
			if(this.maxLength > 0)
				l.add("MaxLength", maxLength);
			if(this.minLength > 0)
				l.add("MinLength", minLength);
			l.add("Name", this.name);
			l.add("Value", this.value);
			return l.getList();
		}
		/**
		 * A bare children request with a negative index lists the choice labels as Choice0 to
		 * ChoiceN; any named child kind throws.
		 */
		@Override
		public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			int idx = objRef.index;
			if (obj.equals("children") || obj.startsWith("children-"))
			{
				String child = TclUtil.ParseChild(obj);
				if (child.length() == 0)
				{
					if (idx < 0)
					{
						TclUtil l = new TclUtil();
						for (int i = 0; i < choices.length; i++)
							l.add("Choice" + i, choices[i]);
						return l.getList();
					}
					throw TclUtil.NoChildAt(tclName, idx);
				}
				throw TclUtil.UnknownChild(tclName, obj);
			}
			else if (obj.equals("bits")) return TclUtil.CreatePair("Bits", this.bits);
			else if (obj.equals("type")) return TclUtil.CreatePair("Type", this.type);
			else if (obj.equals("minlength")) return TclUtil.CreatePair("MinLength", this.minLength);
			else if (obj.equals("maxlength")) return TclUtil.CreatePair("MaxLength", this.maxLength);
			else if (obj.equals("name")) return TclUtil.CreatePair("Name", this.name);
			else if (obj.equals("value")) return TclUtil.CreatePair("Value", this.value);
			else throw TclUtil.UnknownAttribute(tclName, obj);
		}
		@Override
		public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoCreateableChildren(tclName);
			else if (obj.equals("value")) this.value = value.toString();
			else throw TclUtil.UnknownWritableAttribute(tclName, obj);
		}

		/**
		 * Writes one ls::config line that sets Value, escaped by XMLHandler.EscapeForTclOneLine
		 * and wrapped in double quotes.
		 */
		public void toTcl(StringBuilder tcl, String ref)
		{
			tcl.append("ls::config " + ref + " -Value \"" + XMLHandler.EscapeForTclOneLine(value) + "\"\n");
		}
	}
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	
	public static class Filler extends TclAccessBase
	{
		/**
		 * A filler identified by id and placed at an offset in a header or SDP body; equals
		 * compares id and offset.
		 */
		public int id;
		public int offset;
		/**
		 * Neither copied by the copy constructor nor compared by equals, so every copy starts with
		 * true.
		 */
		public boolean supportsCopy = true;

		public Filler()
		{
			super("SipFlowFiller");
		}
		public Filler(int id, int o)
		{
			super("SipFlowFiller");
			this.id = id;
			this.offset = o;
		}
		public Filler(Filler f)
		{
			super("SipFlowFiller");
			this.id = f.id;
			this.offset = f.offset;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Filler == false) return false;
			Filler p = (Filler) o;
			return p.id == this.id && p.offset == this.offset;
		}

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil l = new TclUtil();
			l.add("Id", id);
			l.add("Offset", offset);
			return l.getList();
		}
		@Override
		public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoChildrenMsg(tclName);
			else if (obj.equals("id")) return TclUtil.CreatePair("Id", this.id);
			else if (obj.equals("offset")) return TclUtil.CreatePair("Offset", this.offset);
			else throw TclUtil.UnknownAttribute(tclName, obj);
		}
		/**
		 * Id and Offset are parsed as integers without range checks here; Msg.validateBuffers
		 * later reads the ids.
		 */
		@Override
		public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoChildrenMsg(tclName);
			else if (obj.equals("id")) this.id = TclUtil.ParseInt(value);
			else if (obj.equals("offset")) this.offset = TclUtil.ParseInt(value);
			else throw TclUtil.UnknownWritableAttribute(tclName, obj);
		}
	
	}

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	public static class Step extends TclAccessBase
	{
		/**
		 * A script step that pairs an Action with the roles assigned for this step. When the step
		 * is built from an Action, actionId mirrors action.id, and roleObjs is the step's own role
		 * list, which can differ from the action's.
		 */
		public int actionId;
		public boolean useDefault = false;
		public ArrayList<Role> roleObjs = new ArrayList<Role>();
		public Action action;

		public Step()
		{
			super("SipScriptStep");
		}
		/**
		 * Deep copy in which a null action stays null.
		 */
		public Step(Step s)
		{
			super("SipScriptStep");
			this.actionId = s.actionId;
			this.useDefault = s.useDefault;
			if (s.action != null)
				this.action = new Action(s.action);
			this.roleObjs.clear();
			for (Role r : s.roleObjs)
				roleObjs.add(new Role(r));
		}
		/**
		 * Wraps a copy of a and marks the step useDefault. Roles are copied from the copied
		 * action, so the step and its action do not share Role objects.
		 */
		public Step(Action a)
		{
			super("SipScriptStep");
			this.action = new Action(a);
			this.actionId = this.action.id;
			this.useDefault = true;
			this.roleObjs.clear();
			for (Role r : this.action.roleObjs)
				roleObjs.add(new Role(r));
		}

		@Override
		public String toString()
		{
			String res = "Step:  ActionId=" + actionId + "\n";
			for (Role r : roleObjs) res += " Role " + r.name + " " + r.partyId + " " + r.assignedCaller + " " + r.subIndex + " " + r.endSubIndex + "\n";
			if (action != null)
			{
				res += action.toString();
			}
			return res;
		}
		/**
		 * Compares useDefault, actionId, the roles and the action, with the action compared
		 * through Action.equals.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Step == false) return false;
			Step f = (Step) o;
			if (f.useDefault != this.useDefault || this.actionId != f.actionId) return false;
			if (f.roleObjs.equals(this.roleObjs) == false) return false;
			else if (f.action.equals(this.action) == false) return false;
			return true;
		}

		/**
		 * Fills baseCallers (at least three slots) by partyId and returns the remaining callers
		 * sorted. "1"/"51" fill the role-name slot, "-1" fills it only if empty, and "5" fills the
		 * parent slot; all three stay out of the list. "2"/"50" fill the role-id slot, "254" does
		 * so only when slot 1 is empty, and both are still listed.
		 */
		public ArrayList<String> getActionCallerIds(Role[] baseCallers)
		{
			ArrayList<String> listSorted = new ArrayList<String>();
			for (Role caller : this.roleObjs)
			{
				String callerId = caller.assignedCaller;
				String partyId = caller.partyId;
				
				if ("1".equals(partyId) || "51".equals(partyId))
				{
					baseCallers[Action.ROLE_NAME_IDX] = caller;
					continue;
				}
				else if ("2".equals(partyId) || "50".equals(partyId))
					baseCallers[Action.ROLE_ID_IDX] = caller;
				else if ("254".equals(partyId))
				{
					if(baseCallers[1] == null)
						baseCallers[Action.ROLE_ID_IDX] = caller;
				}
				else if ("-1".equals(partyId))
				{
					if(baseCallers[Action.ROLE_NAME_IDX] == null)
						baseCallers[Action.ROLE_NAME_IDX] = caller; // CM Script can overwrite
					continue;
				}
				else if ("5".equals(partyId))
				{
					baseCallers[Action.PARENT_ROLE_ID_IDX] = caller;
					continue;
				}
								
				// Flows are ordered by role name so sort according to role name, or at least try to sort.  We have no script sort order.
				int addLoc = -1;
				for (int j = 0; j < listSorted.size(); j++)
				{
					if (listSorted.get(j).charAt(0) > callerId.charAt(0))
					{
						addLoc = j;
						break;
					}
					// Duplicate
					else if (listSorted.get(j).charAt(0) == callerId.charAt(0))
					{
						addLoc = -2;
						break;
					}
				}
				if (addLoc == -1)
					listSorted.add(callerId);
				else if (addLoc >= 0)
					listSorted.add(addLoc, callerId);
			}
			return listSorted;
		}

		// Sets the two Party Ids for the flow message, Party An value at index 0 and Party Z value at index 1.
		public String[] getFromToPartyIds(Msg m)
		{
			// Starts from the message's own from and to, so names with no matching role stay as
			// they are. If several roles share a name, the last one wins.
			String[] fromOrTo = new String[] { m.from, m.to };
			for (Role c1 : this.roleObjs)
			{
				if (c1.name.equals(m.from)) 
					fromOrTo[0] = c1.assignedCaller;
				if (c1.name.equals(m.to))
					fromOrTo[1] = c1.assignedCaller;
			}
			return fromOrTo;
		}
		
		/**
		 * Returns the first role with that name, or a new placeholder Role whose three fields read
		 * "ERROR"; it never returns null.
		 */
		public Role findCallerByMsgRole(String role)
		{
			for (Role p : this.roleObjs)
			{
				if (p.name.equals(role))
					return p;
			}
			return new Role("ERROR", "ERROR", "ERROR");
		}
		public Role findCallerByPartyId(String pid)
		{
			for (Role p : this.roleObjs)
			{
				if (p.partyId.equals(pid))
					return p;
			}
			return new Role("ERROR", "ERROR", "ERROR");
		}
		/**
		 * "B-All" matches the first role assigned to B with subIndex 0 or less, and "B-3" the
		 * first B role with subIndex 3. Any other id needs an exact assignedCaller match. Returns
		 * null when nothing matches, including a "B-" id whose suffix is not a number.
		 */
		public Role findAssignmentByCaller(String pid)
		{
			for (Role r : this.roleObjs)
			{
				if (pid.startsWith("B-"))
				{
					if("B".equals(r.assignedCaller))
					{
						if(pid.endsWith("-All"))
						{
							if(r.subIndex <= 0)
								return r;
						}
						else
						{
							Long i = DataUtil.GetLong(pid.substring(2));
							if (i != null && i == r.subIndex)
								return r;
						}
					}
				}
				else if (r.assignedCaller.equals(pid)) 
				{
					return r;
				}
			}
			return null;
		}
		//-------------------------------------------------------------------------------------------

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			// Lists ActionId and UseDefault with children Action and Role0 to RoleN.
			TclUtil l = new TclUtil();
			l.add("ActionId", this.actionId);
			l.add("UseDefault", this.useDefault);
			TclUtil l2 = new TclUtil();
			l2.add("Action", this.action);
			for (int i = 0; i < roleObjs.size(); i++)
				l2.add("Role" + i, roleObjs.get(i));
			l.add(TclUtil.CreatePair("children", l2.getList()));
			return l.getList();
		}
		@Override
		public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			int idx = objRef.index;
			if (obj.equals("children") || obj.startsWith("children-"))
			{
				String child = TclUtil.ParseChild(obj);
				if (child.length() == 0)
				{
					if (idx < 0)
					{
						TclUtil l = new TclUtil();
						if (this.action != null)
							l.add("Action", this.action);
						for (int i = 0; i < roleObjs.size(); i++)
							l.add("Role" + i, roleObjs.get(i));
						return l.getList();
					}
					throw TclUtil.NoChildAt(tclName, idx);
				}
				else if ("action".equals(child)) 
				{
					// A missing action is returned as the string "null" rather than an error.
					if(this.action != null) return TclUtil.CreatePair("Action", this.action);
					return TclUtil.CreatePair("Action", "null");
				}
				else if ("role".equals(child))
				{
					if (idx < 0)
					{
						TclUtil l = new TclUtil();
						for (int i = 0; i < roleObjs.size(); i++)
							l.add("Role" + i, roleObjs.get(i));
						return l.getList();
					}
					else if (idx < roleObjs.size())
						return TclUtil.CreatePair("Role" + idx, roleObjs.get(idx));
					else
						throw TclUtil.NoChildAt("Role", idx);
				}
				else throw TclUtil.UnknownChild(tclName, obj);
			}
			else if (obj.equals("actionid")) return TclUtil.CreatePair("ActionId", this.actionId);
			else if (obj.equals("usedefault")) return TclUtil.CreatePair("UseDefault", this.useDefault);
			else throw TclUtil.UnknownAttribute(tclName, obj);
		}
		/**
		 * Only ActionId and UseDefault are writable; changing ActionId does not replace the action
		 * object.
		 */
		@Override
		public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoCreateableChildren(tclName);
			else if (obj.equals("actionid")) this.actionId = TclUtil.ParseInt(value);
			else if (obj.equals("usedefault")) this.useDefault = TclUtil.ParseBoolean(value);
			else throw TclUtil.UnknownWritableAttribute(tclName, obj);
		}
		@Override
		public TclAccess getChildHandle(List<TclJavaObjectRef> child) throws TclException
		{
			TclUtil.DisplayTrace(child);
			final TclJavaObjectRef last = child.get(0);
			String obj = last.name.toLowerCase();
			int idx = last.index;
			if(idx <= 0) idx = 0; // always pick the one under SipScript/Supplementary
			if (obj.equals("action")) return this.action;
			else if (obj.equals("role"))
			{
				if(idx >= 0 && idx < roleObjs.size())	return roleObjs.get(idx);
				throw TclUtil.NoChildAt("Role", idx);
			}
			else throw TclUtil.UnknownChild(tclName, obj);
		}
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	public static class Action extends TclAccessBase
	{
		/**
		 * An action template: its messages, roles, name/value properties and provisional actions
		 * to insert among the messages. Provisionals carry classId 3 or 8, and their
		 * insertionIndex is the message index they go at. These three statics are the slot numbers
		 * in the baseCallers array that Step.getActionCallerIds fills.
		 */
		public static int ROLE_NAME_IDX = 0;
		public static int ROLE_ID_IDX = 1;
		public static int PARENT_ROLE_ID_IDX = 2;

		public int id;
		public String name = "";
		public String notes = "";
		public int classId;
		public boolean supplementary;
		public boolean forOdcOnly;
		public boolean bAsList;
		public boolean bAsRange;

		/**
		 * insertionIndex defaults to -1, which canInsertProvisionalAt rejects until a real index
		 * is set.
		 */
		public boolean useDefault = false;
		public int insertionIndex = -1;
		public ArrayList<Role> roleObjs = new ArrayList<Role>();
		public final ArrayList<Msg> messages = new ArrayList<Msg>();
		/**
		 * Each entry is a {name, value} array. findProperty and validateRtpVoiceDmfProperty read
		 * index 0 as the name and index 1 as the value, and Tcl edits entries in place through
		 * ArrayTclAccess.
		 */
		public final ArrayList<String[]> properties = new ArrayList<String[]>();
		public final ArrayList<Action> provisionals = new ArrayList<Action>();

		/**
		 * No method of Action fills or copies this map.
		 */
		public HashMap<Integer, Msg> protoTypeIds = null;

		public Action()
		{
			super("SipScriptAction");
		}
		/**
		 * Deep copy that copies nested provisionals recursively and copies each property array one
		 * level; protoTypeIds is not copied.
		 */
		public Action(Action a)
		{
			super("SipScriptAction");
			this.id = a.id;
			this.name = a.name;
			this.notes = a.notes;
			this.classId = a.classId;
			this.useDefault = a.useDefault;
			this.insertionIndex = a.insertionIndex;
			this.supplementary = a.supplementary;
			this.forOdcOnly = a.forOdcOnly;
			this.bAsList = a.bAsList;
			this.bAsRange = a.bAsRange;
			this.roleObjs.clear();
			for (Role r : a.roleObjs)
				roleObjs.add(new Role(r));
			this.messages.clear();
			for (Msg m : a.messages) {
				messages.add(new Msg(m));
			}
			this.properties.clear();
			for (String[] ap : a.properties)
				properties.add(Arrays.copyOf(ap, ap.length));
			this.provisionals.clear();
			for(Action p : a.provisionals)
				provisionals.add(new Action(p));
		}
		/**
		 * Prints id, name, notes, roles and messages; provisionals and properties are not printed.
		 */
		public String toString()
		{
			String res = "Step:  ActionId=" + id + " Name: " + this.name + "\n";
			res += "Notes: " + this.notes + "\n";
			for (Role r : roleObjs)
				res += " Role " + r.name + " " + r.partyId + " " + r.assignedCaller + " " + r.subIndex + " " + r.endSubIndex + "\n";
			for (int i = 0; i < messages.size(); i++)
			{
				Msg m = messages.get(i);
				res += m.toString() + "\n";
			}
			return res;
		}
		/**
		 * Compares every field the copy constructor copies; properties go through DeepEquals,
		 * since arrays do not compare by value.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Action == false) return false;
			Action f = (Action) o;
			if (f.forOdcOnly != this.forOdcOnly) return false;
			if (f.supplementary != this.supplementary) return false;
			if (f.useDefault != this.useDefault || f.classId != this.classId || f.bAsList != this.bAsList) return false;
			if (f.name.equals(this.name) == false || f.id != this.id || f.insertionIndex != this.insertionIndex)  return false;
			if (f.notes.equals(this.notes) == false) return false;
			if (f.bAsRange != this.bAsRange) return false;
			if (f.messages.equals(this.messages) == false) return false;
			if (f.roleObjs.equals(this.roleObjs) == false) return false;
			if (P_SipFlow.DeepEquals(f.properties, this.properties) == false) return false;
			if (f.provisionals.equals(this.provisionals) == false) return false;
			return true;
		}
		/**
		 * Applies the same blanking rule as P_SipFlow.copyMessages, with no category or index
		 * upkeep, since actions keep neither.
		 */
		public void copyMessages(ArrayList<Msg> msgs)
		{
			messages.clear();
			for (Msg m : msgs)
			{
				Msg mc = new Msg(m);
				if (mc.allowsHeaders == false || mc.useDefaultHeaders == true)
				{
					mc.header = "";
					mc.headerFillers.clear();
				}
				if (mc.allowsSdp == false || mc.useDefaultSdp == true)
				{
					mc.sdp = "";
					mc.sdpFillers.clear();
				}
				this.messages.add(mc);
			}
		}
		
		/**
		 * classId 3 or 8 marks a provisional action, which validateProvisionals and the Tcl
		 * Provisional setter both require.
		 */
		public boolean isProvisional()
		{
			return classId == 3 || classId == 8;
		}
		/**
		 * Decides by prefix of this action's name. Class 8 provisionals are checked against
		 * SUPPORTS_CLASS_ID_8_PROVISIONAL, and any other act, including null, against
		 * SUPPORTS_PROVISIONAL. "Call_OnHold_2" accepts a class 3 provisional but not a class 8
		 * one, and an empty or null name accepts none.
		 */
		public boolean supportsProvisionals(Action act)
		{
			if (act != null && act.classId == 8)
			{
				if (this.name != null && this.name.length() > 0)
				{
					for (String s : SUPPORTS_CLASS_ID_8_PROVISIONAL)
					{
						if (name.startsWith(s))
							return true;
					}
				}
			}
			else if (this.name != null && this.name.length() > 0)
			{
				for (String s : SUPPORTS_PROVISIONAL)
				{
					if (name.startsWith(s)) return true;
				}
			}
			return false;
		}
		/**
		 * indexOf matches through Msg.equals, so a message equal to one in this action's own list
		 * returns this action before provisionals are searched; null means no match.
		 */
		public Action findActionForMessage(Msg m)
		{
			if (this.messages.indexOf(m) >= 0)
				return this;
			else
			{
				for (Action a : this.provisionals)
				{
					if (a.messages.indexOf(m) >= 0)
						return a;
				}
				return null;
			}
		}
		
		/**
		 * Walks messages in order and, after each, checks the provisionals whose insertionIndex
		 * equals that position. Returns the first error, prefixed with Msg(name) or
		 * Provisional(name). A provisional with insertionIndex 2 is checked right after message 2,
		 * and one whose index matches no position is not checked.
		 */
		public String validateBuffers(Collection<Filler> allFillers)
		{
			int idx = 0;
			for(Msg m : messages)
			{
				String err = m.validateBuffers(allFillers);
				if(err != null) return "Msg("+m.name+"): " + err;
				for(Action a : provisionals)
				{
					if(idx == a.insertionIndex)
					{
						for(Msg mm : a.messages)
						{
							err = mm.validateBuffers(allFillers);
							if(err != null) return "Provisional("+mm.name+"): " + err;
						}
					}
				}
				idx++;
			}
			return null;
		}
		/**
		 * For each provisional, in list order: this action must support it, it must have a
		 * provisional classId, and its insertionIndex must be a valid insertion point. The first
		 * failure is returned, otherwise null.
		 */
		public String validateProvisionals()
		{
			if(provisionals.size() == 0) return null;
			for(Action a : provisionals)
			{
				if(supportsProvisionals(a) == false)
					return "This action does not support provisional id="+a.id;
				if(a.isProvisional() == false)
					return "Provisional Action is not actually a Provisional";
				if(canInsertProvisionalAt(a.insertionIndex) == false)
					return "Cannot insert provisional at message index "+a.insertionIndex;
			}
			return null;
		}
		/**
		 * idx must lie inside messages. It passes when the message at idx is provInsertable, or
		 * the one before it for idx 2 and up. Otherwise it needs an INVITE or VMS INVITE at or
		 * before idx (ignoring a VMS INVITE to NET) and an INVITE 2xx or reject after idx. INVITE,
		 * 180, 200 with idx 1 passes.
		 */
		public boolean canInsertProvisionalAt(int idx)
		{
			if(idx < 0 || idx >= this.messages.size()) return false;
			if(this.messages.get(idx).provInsertable) return true;
			// The previous message is considered only from idx 2 on, so idx 1 never uses message
			// 0's provInsertable.
			if(idx > 1)
			{
				if(this.messages.get(idx-1).provInsertable) return true;
			}
			for(int i = idx; i >= 0; i--)
			{
				if(this.messages.get(i).type == SipMessage.Type.SIP_REQ_INVITE.ordinal() ||
				   this.messages.get(i).type == SipMessage.Type.SIP_REQ_VMS_INVITE.ordinal())
				{
					if(this.messages.get(i).type == SipMessage.Type.SIP_REQ_VMS_INVITE.ordinal() && "NET".equals(this.messages.get(i).to))
						continue;
					// The search for a final response starts after idx and does not depend on
					// which INVITE matched.
					for(int j = idx+1; j < this.messages.size(); j++)
					{
						if(this.messages.get(j).type == SipMessage.Type.SIP_RES_INVITE_2xx.ordinal() ||
						   this.messages.get(j).type == SipMessage.Type.SIP_RES_INVITE_Reject.ordinal())
							return true;
					}
				}
			}
			return false;
		}
		/**
		 * Returns the assignedCaller of the first role with that name, or null.
		 */
		public String findParentPartyId(String role)
		{
			for (Role r : roleObjs)
			{
				if (r.name.equals(role)) return r.assignedCaller;
			}
			return null;
		}
		
		/**
		 * Like findParentPartyId, but matches on partyId rather than on the role name.
		 */
		public String findParentRole(String msgSource)
		{
			for (Role r : roleObjs)
			{
				if(r.partyId.equals(msgSource))
					return r.assignedCaller; 
			}
			return null;
		}
		
		/**
		 * Assigns callerId to every role with the given partyId, not just the first, and always
		 * returns null.
		 */
		public String setParentParty(String msgSource, String callerId)
		{
			for (Role r : roleObjs)
			{
				if (r.partyId.equals(msgSource))
					r.assignedCaller = callerId;
			}
			return null;
		}
		/**
		 * Returns the value of the first property with that exact, case-sensitive name, or null;
		 * any later duplicate is never reached.
		 */
		public String findProperty(String name)
		{
			for(String[] ap : this.properties)
			{
				if(ap[0].equals(name))
					return ap[1];
			}
			return null;
		}
		//-------------------------------------------------------------------------------------------

		@Override
		public TclObject getAllAttributes() throws TclException
		{
			// Children are grouped by kind in the order messages, properties, provisionals, roles;
			// properties are added as their raw arrays here.
			TclUtil l = new TclUtil();
			l.add("BCallerAsList", this.bAsList);
			l.add("BCallerAsRange", this.bAsRange);
			l.add("ClassId", this.classId);
			l.add("ForOdcOnly", this.forOdcOnly);
			l.add("Id", this.id);
			l.add("InsertionIndex", this.insertionIndex);
			l.add("Name", this.name);
			l.add("Notes", this.notes);
			l.add("Supplementary", this.supplementary);
			TclUtil l2 = new TclUtil();
			for (int i = 0; i < messages.size(); i++)
				l2.add("Message" + i, messages.get(i));
			for (int i = 0; i < this.properties.size(); i++)
				l2.add("Property" + i, this.properties.get(i));
			for (int i = 0; i < this.provisionals.size(); i++)
				l2.add("Provisional" + i, this.provisionals.get(i));
			for (int i = 0; i < roleObjs.size(); i++)
				l2.add("Role" + i, roleObjs.get(i));
			l.add(TclUtil.CreatePair("children", l2.getList()));
			return l.getList();
		}
		/**
		 * Property children are wrapped in new ArrayTclAccess objects over the stored arrays, so
		 * handles obtained here edit the property in place.
		 */
		@Override
		public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			int idx = objRef.index;
			if (obj.equals("children") || obj.startsWith("children-"))
			{
				String child = TclUtil.ParseChild(obj);
				if (child.length() == 0)
				{
					if (idx < 0)
					{
						TclUtil l = new TclUtil();
						for (int i = 0; i < messages.size(); i++)
							l.add("Message" + i, messages.get(i));
						for (int i = 0; i < this.properties.size(); i++)
							l.add("Property" + i, new  ArrayTclAccess("Property", this.properties.get(i)));
						for (int i = 0; i < this.provisionals.size(); i++)
							l.add("Provisional" + i, this.provisionals.get(i));
						for (int i = 0; i < roleObjs.size(); i++)
							l.add("Role" + i, roleObjs.get(i));
						return l.getList();
					}
					throw TclUtil.NoChildAt(tclName, idx);
				}
				else if ("message".equals(child)) return TclUtil.GetChildren("Message", idx, messages);
				else if ("provisional".equals(child)) return TclUtil.GetChildren("Provisional", idx, provisionals);
				else if ("property".equals(child))
				{
					if (idx < 0)
					{
						TclUtil l = new TclUtil();
						for (int i = 0; i < this.properties.size(); i++)
							l.add("Property" + i, new  ArrayTclAccess("Property", this.properties.get(i)));
						return l.getList();
					}
					else if (idx < this.properties.size())
						return TclUtil.CreatePair("Property" + idx, new  ArrayTclAccess("Property", this.properties.get(idx)));
					else
						throw TclUtil.NoChildAt("Property", idx);					
				}
				else if ("role".equals(child))
				{
					if (idx < 0)
					{
						TclUtil l = new TclUtil();
						for (int i = 0; i < roleObjs.size(); i++)
							l.add("Role" + i, roleObjs.get(i));
						return l.getList();
					}
					else if (idx < roleObjs.size())
						return TclUtil.CreatePair("Role" + idx, roleObjs.get(idx));
					else
						throw TclUtil.NoChildAt("Role", idx);
				}
				else throw TclUtil.UnknownChild(tclName, obj);
			}
			else if (obj.equals("id")) return TclUtil.CreatePair("Id", this.id);
			else if (obj.equals("classid")) return TclUtil.CreatePair("ClassId", this.classId);
			else if (obj.equals("forodconly")) return TclUtil.CreatePair("ForOdcOnly", this.forOdcOnly);
			else if (obj.equals("bcalleraslist")) return TclUtil.CreatePair("BCallerAsList", this.bAsList);
			else if (obj.equals("bcallerasrange")) return TclUtil.CreatePair("BCallerAsRange", this.bAsRange);
			else if (obj.equals("insertionindex")) return TclUtil.CreatePair("InsertionIndex", this.insertionIndex);
			else if (obj.equals("name")) return TclUtil.CreatePair("Name", this.name);
			else if (obj.equals("notes")) return TclUtil.CreatePair("Notes", this.notes);
			else if (obj.equals("supplementary")) return TclUtil.CreatePair("Supplementary", this.supplementary);
			else if (obj.equals("usedefault")) return TclUtil.CreatePair("UseDefault", this.useDefault);
			else throw TclUtil.UnknownAttribute(tclName, obj);
		}
		/**
		 * Writable values are InsertionIndex and Provisional children. A Provisional may come as a
		 * Step handle, whose action is stored, or as an Action handle, and must be provisional
		 * either way. A negative index or the count appends, an index inside the list replaces,
		 * and others throw; the object is stored, not copied.
		 */
		@Override
		public void setAttribute(TclJavaObjectRef objRef, TclObject v) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
			{
				int idx = objRef.index;
				String child = TclUtil.ParseChild(obj);
				final Object jObject = TclUtil.GetObject(v.toString());
							
				if("provisional".equalsIgnoreCase(child))
				{
					if(jObject instanceof Step)
					{
						Step s = (Step)jObject;
						if(s.action != null && s.action.isProvisional())
						{
							if(idx < 0 || idx == provisionals.size())
							{
								provisionals.add(s.action);	
							}
							else if(idx < 0 || idx >= provisionals.size())
								throw TclUtil.GenericException("Provisional index is out of bounds");
							else
								provisionals.set(idx, s.action);
						}
						else
							throw TclUtil.GenericException("Action value is not a Provisional Action");
					}
					else if(jObject instanceof Action)
					{
						Action a = (Action)jObject;
						if(a != null && a.isProvisional())
						{
							if(idx < 0 || idx == provisionals.size())
							{
								provisionals.add(a);	
							}
							else if(idx < 0 || idx >= provisionals.size())
								throw TclUtil.GenericException("Provisional index is out of bounds");
							else
								provisionals.set(idx, a);
						}
						else
							throw TclUtil.GenericException("Action value is not a Provisional Action");
					}
					else
						throw TclUtil.GenericException("Value is not a Provisional Action handle");
				}
				else
					throw TclUtil.UnknownWritableAttribute(tclName, obj);
			}
			else if (obj.equals("insertionindex")) this.insertionIndex = TclUtil.ParseInt(v);
			else throw TclUtil.UnknownWritableAttribute(tclName, obj);
		}
		/**
		 * Follows the same first-child rule as the other handles. Message and provisional lookups
		 * go through TclUtil.GetChild, while property and role indexes are bounds-checked here.
		 */
		@Override
		public TclAccess getChildHandle(List<TclJavaObjectRef> child) throws TclException
		{
			TclUtil.DisplayTrace(child);
			final TclJavaObjectRef last = child.get(0);
			String obj = last.name.toLowerCase();
			int idx = last.index;
			if(idx <= 0) idx = 0; // always pick the one under Step, there never is a -under option
			if (obj.equals("message")) return TclUtil.GetChild("Message", idx, messages);
			else if (obj.equals("provisional")) return TclUtil.GetChild("Provisional", idx, provisionals);
			else if (obj.equals("property"))
			{
				if(idx >=0 && idx < properties.size()) return new  ArrayTclAccess("Property", this.properties.get(idx));
				throw TclUtil.NoChildAt("Property", idx);
			}
			else if (obj.equals("role"))
			{
				if(idx >=0 && idx < roleObjs.size()) return roleObjs.get(idx);
				throw TclUtil.NoChildAt("Role", idx);
			}
			else throw TclUtil.UnknownChild(tclName, obj);
		}
		/**
		 * Only Property can be created. A new {"", ""} pair is appended to properties and returned
		 * wrapped, so setting Value0 and Value1 on the handle fills in the name and value.
		 */
		@Override
		public TclAccess create(String tclname, TclObject... ignore) throws TclException
		{
			final String obj = tclname.toLowerCase();
			if (obj.equals("property"))
			{
				ArrayTclAccess t = new  ArrayTclAccess("Property", new String[]{ "", "" });
				properties.add(t.values);
				return t;
			}
			else throw TclUtil.UnknownChild(tclName, obj);
		}
	}

	
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	public static class FillerCopyToBuffer extends TclAccessBase
	{
		/**
		 * Copies filler fillerId into Paste-Buffer bufferId; Msg.validateBuffers requires bufferId
		 * from 1 to 10 and at most one copy per buffer in a message.
		 */
		public int fillerId;
		public int bufferId;

		public FillerCopyToBuffer()
		{
			super("SipFillerCopyToBuffer");
		}
		public FillerCopyToBuffer(int fillerId, int bufferId)
		{
			super("SipFillerCopyToBuffer");
			this.fillerId = fillerId;
			this.bufferId = bufferId;
		}
		public FillerCopyToBuffer(FillerCopyToBuffer f)
		{
			super("SipFillerCopyToBuffer");
			this.fillerId = f.fillerId;
			this.bufferId = f.bufferId;
		}
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof FillerCopyToBuffer == false) return false;
			FillerCopyToBuffer p = (FillerCopyToBuffer) o;
			return p.fillerId == this.fillerId && p.bufferId == this.bufferId;
		}
		//-------------------------------------------------------------------------------------------
		@Override
		public TclObject getAllAttributes() throws TclException
		{
			TclUtil l = new TclUtil();
			l.add("FillerId", fillerId);
			l.add("BufferId", bufferId);
			return l.getList();
		}
		@Override
		public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoChildrenMsg(tclName);
			else if (obj.equals("fillerid")) return TclUtil.CreatePair("FillerId", this.fillerId);
			else if (obj.equals("bufferid")) return TclUtil.CreatePair("BufferId", this.bufferId);
			else throw TclUtil.UnknownAttribute(tclName, obj);
		}
		/**
		 * Both ids are parsed without range checks; Msg.validateBuffers checks them later.
		 */
		@Override
		public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
		{
			final String obj = objRef.name.toLowerCase();
			if (obj.equals("children") || obj.startsWith("children-"))
				throw TclUtil.NoChildrenMsg(tclName);
			else if (obj.equals("fillerid")) this.fillerId = TclUtil.ParseInt(value);
			else if (obj.equals("bufferid")) this.bufferId = TclUtil.ParseInt(value);
			else throw TclUtil.UnknownWritableAttribute(tclName, obj);
		}
	}
}
