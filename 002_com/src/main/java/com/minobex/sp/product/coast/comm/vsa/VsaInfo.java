/*
 * Holds one configured VSA or AVP entry (vendor id, code, format, value, action flags, criteria
 * settings and a 128-flag message selection), together with the static catalogues of node-type
 * ids, message types, formats, operators and limits that the entry is checked against. Tcl code
 * reads and writes an entry through getAttribute, setAttribute and getAllAttributes, which map
 * attribute names onto the fields, and dumpTclConfig and PrintTcl turn entries back into Tcl text.
 * validate checks one entry and CheckGroups checks a whole list before use. Message.matches, with
 * AttrSpec as its fallback, decides which message types a node-type id offers, and
 * GetMessagesForType picks the VSA or AVP list for that id. The message selection is stored as
 * booleans and converted to and from 32-bit masks by the getBools and setBools methods.
 */
package com.minobex.sp.product.coast.comm.vsa;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.LongHexTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.testcase.P_VSA;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Mutable description of one VSA or AVP entry; it inherits tclName, which names the object in Tcl
 * errors and in the Class attribute. A new instance starts as an empty VSA: version 0, format 0,
 * empty name, type name and value, no instance filter and no message selected. The copy
 * constructor instead takes every field that copyFrom copies. The static catalogue arrays below
 * hold Message objects whose flags and selected field can change, and every user of those arrays
 * shares them.
 */
public final class VsaInfo extends P_VSA.VsaAvp
{
    // Fields
	String name;
	/**
	 * Library code, set through setLibrary as a short such as LIB_BASIC (-3) or LIB_GLOBAL (0).
	 * copyFrom copies it, but equals, validate, dumpTclConfig and PrintTcl never read it, so two
	 * entries that differ only here compare equal.
	 */
	int library;
	
	// for both
	boolean[] appliesToArr = new boolean[NUMBER_MASKS * NUMBER_BITS_PER_MASK]; // must be divisible by 32 bits corresponding with MsgBitField* below
    /**
     * Compared with VER_VSA and VER_AVP, and setAttribute only ever stores one of those two. It
     * decides which format table applies, which flags are written out, and which code range
     * validate uses.
     */
    public int version; // 0=VSA, 1=AVP
	public int vendorId;
	public int type;
	public String typeName;
	/**
	 * Format id, read against the FMT_* constants for a VSA and against the AVP_* constants for an
	 * AVP. The two numberings differ: 6 is FMT_OLD_STRING for a VSA but AVP_UINT64 for an AVP, and
	 * 9 is FMT_STRING for a VSA but AVP_USE_PRECONFIGURED for an AVP.
	 */
	public byte format;
	/**
	 * Kept as text for every format; validateVsaFormat and validateAvpFormat parse it according to
	 * format. The length checks in validate call value.length(), so it must not be null when an
	 * entry is validated.
	 */
	public String value;
	/**
	 * Together, autoIncrement, override and remove make up the action. setAttribute keeps override
	 * and remove mutually exclusive. getAction reports override first and reports remove only for
	 * an AVP.
	 */
	public boolean autoIncrement;
	public boolean override;
	public boolean remove;
	
	// AVP only
	public boolean mFlag;
	/**
	 * Used only for AVPs: PrintTcl turns mFlag and pFlag into option bits 0x40 and 0x20,
	 * dumpTclConfig writes each one only when it is true, and getMPFlag shows them as M and P.
	 */
	public boolean pFlag;

	// VSA only
	public int hashType;
	
	// for both
	public String instanceFilter;
	/**
	 * Variable number from 0 to NUM_VARIABLES, range-checked by setAttribute; VARIABLES[variable]
	 * is its label, and 0 is shown as NO. The instanceFilter field above holds raw text, with null
	 * meaning no filter, and setAttribute stores it only after ParseInstanceFilter accepts it.
	 */
	public int variable;
		
	/**
	 * When true the entry is a criterion: PrintTcl writes it in the operator-first layout,
	 * validate applies the operator and criteria-format rules, and GetMessagesForType can return
	 * the criteria message list for it.
	 */
	public boolean isCriteria;
	/**
	 * OPER_* id from 0 to OPER_MAX. setAttribute range-checks it, and validate repeats the range
	 * check before testing whether the operator suits the format.
	 */
	public int criteriaOperator;
	
	// Members
	public static final int AUTO_INC_BIT	= 0x1;
	public static final int OVERRIDE_BIT	= 0x2;
	public static final int REMOVE_BIT		= 0x4;
    /**
     * appliesToArr is sized from these two constants. The packing methods assume 32 flags per mask
     * and produce mask values from 0 to 4294967295.
     */
    static final int NUMBER_MASKS            = 4;
    static final int NUMBER_BITS_PER_MASK    = 32;
 

	
	// WiMAX VendorId
	public static final int WIMAX_VENDOR_ID = 24757;
	
	// Library
	public static final short LIB_BASIC = -3;	
	public static final short LIB_GLOBAL = 0;
	public static final String LIB_BASIC_STR = "Basic";
	public static final String LIB_GLOBAL_STR = "Global";
	
	// VSA or an AVP
	public static final short VER_VSA = 0;
	public static final short VER_AVP = 1;

    // VSA and AVP ids of the test node types

    public static final int                         VSA_B                            = 1;
    public static final int                         VSA_C                            = 2;
    public static final int                         VSA_S                            = 3;
    public static final int                         AVP_B                            = 4;
    public static final int                         AVP_C                            = 5;
    public static final int                         AVP_S                            = 6;
    public static final int                         PCRF_B                           = 7;
    public static final int                         PCRF_C                           = 8;
    public static final int                         PCRF_S                           = 9;
    public static final int                         AAA_VSA_CLIENT                   = 100;
    public static final int                         AAA_VSA_SERVER                   = 102;
    public static final int                         AAA_AVP_CLIENT                   = 101;
    public static final int                         AAA_AVP_SERVER                   = 103;
    public static final int                         DCCA_AVP_CLIENT                  = 201;
    public static final int                         DCCA_AVP_SERVER                  = 203;
    public static final int                         PCRF_VSA_CLIENT                  = 300;
    public static final int                         PCRF_VSA_SERVER                  = 302;
    public static final int                         PCRF_AVP_CLIENT                  = 301;
    public static final int                         PCRF_AVP_SERVER                  = 303;
    public static final int                         MSCC_AVP_CLIENT                  = 401;
    public static final int                         MSCC_AVP_SERVER                  = 403;

    public static final int                         HSS_AVP_CLIENT                   = 501;
    public static final int                         HSS_AVP_SERVER                   = 503;

    public static final int                         HSS_SH_AVP_CLIENT                 = 505;
    public static final int                         HSS_SH_AVP_SERVER                 = 507;

    public static final int                         GX_AVP_SERVER                    = 603;

    public static final int                         SWX_AVP_CLIENT                   = 701;
    public static final int                         SWX_AVP_SERVER                   = 703;
    public static final int                         SWX_AVP_BOTH                     = 705;

    public static final int                         OFCS_AVP_SERVER                  = 803;

    public static final int                         S13_AVP_CLIENT                   = 901;
    public static final int                         S13_AVP_SERVER                   = 903;
    public static final int                         S13_AVP_BOTH                     = 905;

    public static final int                         DRA_SERVER                       = 1001;

    public static final int                         SY_AVP_CLIENT                    = 1101;
    public static final int                         SY_AVP_SERVER                    = 1103;
    public static final int                         PCRF_AVP_S_SY_AVP_C              = 1105;
    public static final int                         SD_AVP_CLIENT                    = 1107;
    public static final int                         SD_AVP_SERVER                    = 1109;

    public static final int 						S6T_AVP_CLIENT					 = 1111;
    public static final int 						S6T_AVP_SERVER					 = 1113;
    public static final int 						S6T_AVP_BOTH					 = 1115;

    public static final int                         T6A_AVP_CLIENT					 = 1121;
    public static final int                         T6A_AVP_SERVER					 = 1123;

    public static final int                         T6B_AVP_CLIENT					 = 1125;
    public static final int                         T6B_AVP_SERVER					 = 1127;

    public static final int                         SGD_AVP_CLIENT					 = 1129;
    public static final int                         SGD_AVP_SERVER					 = 1131;
	public static final int                         PCRF_AVP_C_SY_S_SD_C             = 1135;

	public static final int 						CX_I_AVP_CLIENT					 = 1201;
    public static final int 						CX_I_AVP_SERVER					 = 1203;
    public static final int 						CX_S_AVP_CLIENT					 = 1205;
    public static final int 						CX_S_AVP_SERVER					 = 1207;
	public static final int 						CX_AVP_SERVER					 = 1301;
    public static final int 						CX_AVP_CLIENT					 = 1303;

	public static final int 						SLG_AVP_CLIENT					= 1401;
    public static final int 						SLG_AVP_SERVER					= 1403;
    public static final int 						SLH_AVP_CLIENT					= 1405;
    public static final int 						SLH_AVP_SERVER					= 1407;

	public static final int							GENERIC_AVP_CLIENT				 = 1501;
	public static final int							GENERIC_AVP_SERVER				 = 1503;

	public static final int							ZH_AVP_CLIENT					= 1601;
	public static final int							ZH_AVP_SERVER					= 1603;

	public static final int							MB2_AVP_CLIENT					= 1701;
	public static final int							MB2_AVP_SERVER					= 1703;

	/**
	 * The flags are positional: client, server, aaa, dcca, pcrf and mscc, followed by hss, gx and
	 * s13 in the nine-argument form. For example, SPEC_AAA_PCRF_C marks a client message for both
	 * the aaa and pcrf groups. Each spec is immutable and is shared by every Message that names
	 * it.
	 */
	private static final AttrSpec SPEC_ALL_NO_PCRF = new AttrSpec(true, true, true, true, false, true, false, false, true);
	private static final AttrSpec SPEC_AAA_C = new AttrSpec(true, false, true, false, false, false);
	private static final AttrSpec SPEC_AAA_S = new AttrSpec(false, true, true, false, false, false);
	private static final AttrSpec SPEC_PCRF_C = new AttrSpec(true, false, false, false, true, false);
	private static final AttrSpec SPEC_PCRF_S = new AttrSpec(false, true, false, false, true, false);
	private static final AttrSpec SPEC_AAA_PCRF_C = new AttrSpec(true, false, true, false, true, false);
	private static final AttrSpec SPEC_AAA_PCRF_S = new AttrSpec(false, true, true, false, true, false);
	private static final AttrSpec SPEC_AAA_DCCA_PCRF_C = new AttrSpec(true, false, true, true, true, false);
		
	/**
	 * Hash ids for a VSA. HASH_TYPES holds their labels at the same index, and setAttribute
	 * accepts 0 to HASH_MAX (2).
	 */
	public static final short HASH_NONE = 0;
	public static final short HASH_MD5 = 1;
	public static final short HASH_SMD5 = 2;
	public static final short HASH_MAX = HASH_SMD5;
	public static final String[] HASH_TYPES = { "None", "MD5", "SMD5"};

    /**
     * Upper bound for variable. VARIABLES has NUM_VARIABLES + 1 slots because slot 0 holds the
     * label for no variable.
     */
    public static final int NUM_VARIABLES = 10;
	public static final String[] VARIABLES = new String[NUM_VARIABLES + 1];
    static {
        // Index 0 gets NO, and indices 1 to 10 become Variable 1 to Variable 10.
        VARIABLES[0] = "NO";
        for (int i = 1; i <= NUM_VARIABLES; i++)
        {
            VARIABLES[i] = "Variable " + i;
        }
    }
	/**
	 * VSA message ids. The VSAS array below lists them in id order from 0 to 16, so VSAS[id] is
	 * the message with that id, and a new id has to be appended at its matching position. Each
	 * VSAS entry gets a fixed AttrSpec, and the static block never sets its per-message flags.
	 */
	public static final int VSA_ACCESS_REQ           = 0;
	public static final int VSA_ACC_START            = 1;
	public static final int VSA_ACC_STOP             = 2;
	public static final int VSA_ACC_INTERIM          = 3;
	public static final int VSA_ACCESS_ACCEPT        = 4;
	public static final int VSA_ACC_RSP              = 5;
	public static final int VSA_ACCESS_REQ2          = 6;
	public static final int VSA_FINAL_STOP           = 7;
	public static final int VSA_COA_AUTH_REQ         = 8;
	public static final int VSA_COA_ACCT_START       = 9;
	public static final int VSA_COA_ACCT_STOP        = 10;
	public static final int VSA_ACCESS_CHALLENGE     = 11;
	public static final int VSA_ACCESS_REJ           = 12;
	public static final int VSA_UPDATE_ACCESS_REQ	 = 13;
	public static final int VSA_ACCESS_ACCEPT_HA     = 14;
	public static final int VSA_REAUTH_ACCESS_REQ    = 15;
    public static final int VSA_DISCONNECT_REQ       = 16;

	
	// VSA Message types
	public static final Message VSAS[] = {
	    new Message(VSA_ACCESS_REQ, "Access Request", SPEC_AAA_PCRF_C),
		new Message(VSA_ACC_START, "Account Start", SPEC_AAA_C),
		new Message(VSA_ACC_STOP, "Account Stop", SPEC_AAA_C),
		new Message(VSA_ACC_INTERIM, "Account Interim", SPEC_AAA_C),
		new Message(VSA_ACCESS_ACCEPT, "Access Accept", SPEC_AAA_PCRF_S),
		new Message(VSA_ACC_RSP, "Account Response", SPEC_AAA_S),
		new Message(VSA_ACCESS_REQ2, "Access Request Node 2", SPEC_AAA_C),
		new Message(VSA_FINAL_STOP, "Account Final Stop", SPEC_AAA_C),
		new Message(VSA_COA_AUTH_REQ, "COA-Auth Request", SPEC_AAA_PCRF_S),
		new Message(VSA_COA_ACCT_START, "COA-Account Start Request", SPEC_AAA_S),
		new Message(VSA_COA_ACCT_STOP, "COA-Account Stop Request", SPEC_AAA_S),
		new Message(VSA_ACCESS_CHALLENGE, "Access Challenge", SPEC_AAA_S),
		new Message(VSA_ACCESS_REJ, "Access Reject", SPEC_AAA_PCRF_S),
        new Message(VSA_UPDATE_ACCESS_REQ, "Update Access Request", VsaInfo.SPEC_PCRF_C),
        new Message(VSA_ACCESS_ACCEPT_HA, "Access Accept to HA", SPEC_AAA_S),
        new Message(VSA_REAUTH_ACCESS_REQ, "Re-Auth Access Request", SPEC_AAA_C),
        new Message(VSA_DISCONNECT_REQ, "Disconnect Request", SPEC_AAA_S)
	};
	
	/**
	 * Criteria message ids, which also equal their positions in VSA_CRITERIAS. Those entries use
	 * the opposite side from the sending list: Access Request is a client message in VSAS but a
	 * server criterion here, and Access Accept is the reverse.
	 */
	public static final int VSA_CRIT_ACCESS_REQ           = 0;
	public static final int VSA_CRIT_ACC_START            = 1;
	public static final int VSA_CRIT_ACC_STOP             = 2;
	public static final int VSA_CRIT_ACC_INTERIM          = 3;
	public static final int VSA_CRIT_ACCESS_ACCEPT        = 4;
	public static final int VSA_CRIT_ACC_RSP              = 5;
	public static final int VSA_CRIT_COA_REQ	          = 6;
	public static final int VSA_CRIT_ACCESS_CHALLENGE     = 7;
	public static final int VSA_CRIT_ACCESS_REJ           = 8;
    public static final int VSA_CRIT_DISCONNECT_REQ       = 9;
	    	
	public static final Message[] VSA_CRITERIAS = {
		new Message(VSA_CRIT_ACCESS_REQ, "Access Request", SPEC_AAA_PCRF_S),
		new Message(VSA_CRIT_ACC_START, "Account Start", SPEC_AAA_PCRF_S),
		new Message(VSA_CRIT_ACC_STOP, "Account Stop", SPEC_AAA_PCRF_S),
		new Message(VSA_CRIT_ACC_INTERIM, "Account Interim", SPEC_AAA_PCRF_S),
		new Message(VSA_CRIT_ACCESS_ACCEPT, "Access Accept",SPEC_AAA_PCRF_C),
		new Message(VSA_CRIT_ACC_RSP, "Account Response", SPEC_AAA_PCRF_C),
		new Message(VSA_CRIT_COA_REQ, "COA Request", SPEC_AAA_PCRF_C),
		new Message(VSA_CRIT_ACCESS_CHALLENGE, "Access Challenge", SPEC_AAA_PCRF_C),
		new Message(VSA_CRIT_ACCESS_REJ, "Access Reject", SPEC_AAA_PCRF_C),
        new Message(VSA_CRIT_DISCONNECT_REQ, "Disconnect Request", SPEC_AAA_PCRF_C)
	};

	// AVP Message types

    public static final int AVP_AA_REQUEST                         = 0;
    /**
     * AVP message ids. Ids 17, 19 and 24 have no entry in AVPS, and the entries there are not in
     * strict id order (30 comes before 29). Code must therefore find an AVP message by its id
     * field, never by its array index.
     */
    public static final int AVP_AA_ANSWER                          = 1;
    public static final int AVP_ACCOUNT_START                      = 2;
    public static final int AVP_ACCOUNT_STOP                       = 3;
    public static final int AVP_ACCOUNT_INTERIM                    = 4;
    public static final int AVP_ACCOUNT_ANSWER                     = 5;
    public static final int AVP_RE_AUTHENTICATION_REQUEST          = 6;
    public static final int AVP_RE_AUTHENTICATION_ANSWER           = 7;
    public static final int AVP_SESSION_TERMINATE_REQUEST          = 8;
    public static final int AVP_SESSION_TERMINATE_ANSWER           = 9;
    public static final int AVP_ABORT_SESSION_REQUEST              = 10;
    public static final int AVP_ABORT_SESSION_ANSWER               = 11;
    public static final int AVP_CAPABILITIES_EXHANGE_REQUEST       = 12;
    public static final int AVP_CAPABILITIES_EXHANGE_ANSWER        = 13;
    public static final int AVP_CREDIT_CONTROL_INITIAL             = 14;
    public static final int AVP_CREDIT_CONTROL_UPDATE              = 15;
    public static final int AVP_CREDIT_CONTROL_TERMINATE           = 16;
    public static final int AVP_CREDIT_CONTROL_ANSWER_OLD          = 17; // deleted
    public static final int AVP_DIAMETER_EAP_REQUEST               = 18;
    public static final int AVP_DIAMETER_EAP_ANSWER_OLD            = 19; // deleted
    public static final int AVP_ACCOUNT_EVENT                      = 20;
    public static final int AVP_DIAMETER_EAP_MULTI_ANSWER          = 21;
    public static final int AVP_DIAMETER_EAP_SUCCESS_ANSWER        = 22;
    public static final int AVP_DIAMETER_HA_IPV4_ANSWER            = 23;
    public static final int AVP_DIAMTER_HA_IPV4_REQUEST_RESERVED   = 24; // reserved
    public static final int AVP_REAUTH_DE_REQUEST                  = 25;
    public static final int AVP_REAUTH_AA_REQUEST                  = 26;
    public static final int AVP_CC_TRIGGER_UPDATE                  = 27;
    public static final int AVP_CC_REAUTH_UPDATE                   = 28;
    public static final int AVP_CCA_FINAL_MSCC                     = 29;
    public static final int AVP_CC_ONE_EVENT                       = 30;
    public static final int AVP_CCA_FAILURE                        = 31;

    public static final int AVP_LOC_UPDATE_REQ  = 32;
    public static final int AVP_LOC_UPDATE_ANS  = 33;
    public static final int AVP_CANCEL_LOC_REQ  = 34;
    public static final int AVP_CANCEL_LOC_ANS  = 35;
    public static final int AVP_AUTH_INFO_REQ  = 36;
    public static final int AVP_AUTH_INFO_ANS  = 37;
    public static final int AVP_INS_SUBSCRIBER_REQ  = 38;
    public static final int AVP_INS_SUBSCRIBER_ANS  = 39;
    public static final int AVP_DEL_SUBSCRIBER_REQ  = 40;
    public static final int AVP_DEL_SUBSCRIBER_ANS  = 41;
    public static final int AVP_PURGE_UE_REQ  = 42;
    public static final int AVP_PURGE_UE_ANS  = 43;
    public static final int AVP_RESET_REQ  = 44;
    public static final int AVP_RESET_ANS  = 45;
    public static final int AVP_NOTIFY_REQ  = 46;
    public static final int AVP_NOTIFY_RSP  = 47;

    public static final int AVP_MULTIMEDIA_AUTH_REQ = 48;
    public static final int AVP_MULTIMEDIA_AUTH_ANS = 49;
    public static final int AVP_PUSH_PROFILE_REQ = 50;
    public static final int AVP_PUSH_PROFILE_ANS = 51;
    public static final int AVP_SERVER_ASSIGN_REQ = 52;
    public static final int AVP_SERVER_ASSIGN_ANS = 53;
    public static final int AVP_REG_TERM_REQ = 54;
    public static final int AVP_REG_TERM_ANS = 55;

    public static final int AVP_CCA_INITIAL = 56;
    public static final int AVP_CCA_UPDATE = 57;
    public static final int AVP_CCA_TERMINATE = 58;

    public static final int AVP_ME_ID_CHECK_REQ = 59;
    public static final int AVP_ME_ID_CHECK_ANS = 60;
    public static final int AVP_DIAMETER_SLR = 61;
    public static final int AVP_DIAMETER_SLA = 62;
    public static final int AVP_DIAMETER_SNR = 63;
    public static final int AVP_DIAMETER_SNA = 64;
    public static final int AVP_USR_DATA_REQ = 65;
    public static final int AVP_USR_DATA_ANS = 66;
    public static final int AVP_PROFILE_UP_REQ = 67;
    public static final int AVP_PROFILE_UP_ANS = 68;
    public static final int AVP_SUB_NOTIFY_REQ = 69;
    public static final int AVP_SUB_NOTIFY_ANS = 70;
    public static final int AVP_PUSH_NOTIFY_REQ = 71;
    public static final int AVP_PUSH_NOTIFY_ANS = 72;

    public static final int AVP_TDF_SESS_REQ = 73;
    public static final int AVP_TDF_SESS_ANS = 74;

    public static final int AVP_USER_AUTH_REQ = 75;
    public static final int AVP_USER_AUTH_ANS = 76;
    public static final int AVP_LOC_INFO_REQ = 77;
    public static final int AVP_LOC_INFO_ANS = 78;

    public static final int AVP_PROVIDE_LOC_REQ = 79;
    public static final int AVP_PROVIDE_LOC_ANS = 80;
    public static final int AVP_LOC_REPORT_REQ = 81;
    public static final int AVP_LOC_REPORT_ANS = 82;
    public static final int AVP_ROUTING_INFO_REQ = 83;
    public static final int AVP_ROUTING_INFO_ANS = 84;
    public static final int AVP_CONFIG_INFO_REQ = 85;
    public static final int AVP_CONFIG_INFO_ANS = 86;
    public static final int AVP_REPORTING_INFO_REQ = 87;
    public static final int AVP_REPORTING_INFO_ANS = 88;
    public static final int AVP_NIDD_INFO_REQ = 89;
    public static final int AVP_NIDD_INFO_ANS = 90;
    public static final int AVP_MO_DATA_REQ = 91;
    public static final int AVP_MO_DATA_ANS = 92;
    public static final int AVP_MT_DATA_REQ = 93;
    public static final int AVP_MT_DATA_ANS = 94;
    public static final int AVP_CONN_MGMT_REQ = 95;
    public static final int AVP_CONN_MGMT_ANS = 96;

    public static final int AVP_MT_FWD_SMS_REQ = 97;
    public static final int AVP_MO_FWD_SMS_ANS = 98;
    public static final int AVP_MO_FWD_SMS_REQ = 99;
    public static final int AVP_MT_FWD_SMS_ANS = 100;

	public static final int AVP_GAR_ALLOC = 101;
	public static final int AVP_GAA_ALLOC = 102;
	public static final int AVP_MB2_GNR = 103;
	public static final int AVP_MB2_GNA = 104;

	public static final int AVP_GAR_DEALLOC = 105;
	public static final int AVP_GAR_BEARER_ACT = 106;
	public static final int AVP_GAR_BEARER_DEACT = 107;
	public static final int AVP_GAA_DEALLOC = 108;
	public static final int AVP_GAA_BEARER_ACT = 109;
	public static final int AVP_GAA_BEARER_DEACT = 110;

    /**
     * Every AVPS entry uses the two-argument Message constructor, so its spec has all flags false
     * and matches nothing except DRA_SERVER. Node-type membership for these messages comes from
     * the per-message flags that the static block below sets.
     */
    public static final Message[] AVPS = {
		new Message(AVP_AA_REQUEST, "AA Request"),
		new Message(AVP_AA_ANSWER, "AA Answer"),
        new Message(AVP_ACCOUNT_START, "Account Start"),
        new Message(AVP_ACCOUNT_STOP, "Account Stop"),
        new Message(AVP_ACCOUNT_INTERIM, "Account Interim"),
        new Message(AVP_ACCOUNT_ANSWER, "Account Answer"),
        new Message(AVP_RE_AUTHENTICATION_REQUEST, "Re-Authentication Request"),
        new Message(AVP_RE_AUTHENTICATION_ANSWER, "Re-Authentication Answer"),
        new Message(AVP_SESSION_TERMINATE_REQUEST, "Session Terminate Request"),
        new Message(AVP_SESSION_TERMINATE_ANSWER, "Session Terminate Answer"),
        new Message(AVP_ABORT_SESSION_REQUEST, "Abort Session Request"),
        new Message(AVP_ABORT_SESSION_ANSWER, "Abort Session Answer"),
        new Message(AVP_CAPABILITIES_EXHANGE_REQUEST, "Capabilities Exchange Request"),
        new Message(AVP_CAPABILITIES_EXHANGE_ANSWER, "Capabilities Exchange Answer"),
        new Message(AVP_CREDIT_CONTROL_INITIAL, "CCR Initial (or MSCC in)"),
        new Message(AVP_CREDIT_CONTROL_UPDATE, "CCR Update (or MSCC in)"),
        new Message(AVP_CREDIT_CONTROL_TERMINATE, "CCR Terminate"),
        new Message(AVP_DIAMETER_EAP_REQUEST, "Diameter EAP Request"),        
        new Message(AVP_ACCOUNT_EVENT, "Account Event"),
        new Message(AVP_DIAMETER_EAP_MULTI_ANSWER, "Diameter EAP Multiround Answer"),
        new Message(AVP_DIAMETER_EAP_SUCCESS_ANSWER, "Diameter EAP Success Answer"),
        new Message(AVP_DIAMETER_HA_IPV4_ANSWER, "HA IPv4 Answer"),
        new Message(AVP_REAUTH_DE_REQUEST, "Re-Authentication EAP Request"),
        new Message(AVP_REAUTH_AA_REQUEST, "Re-Authentication AA Request"),
        new Message(AVP_CC_TRIGGER_UPDATE, "MSCC Trigger Update in CCR"),
        new Message(AVP_CC_REAUTH_UPDATE, "MSCC Re-Authentication Update in CCR"),
        new Message(AVP_CC_ONE_EVENT, "CC One Time Event"),
        new Message(AVP_CCA_FINAL_MSCC, "MSCC Final in CCA"),
        new Message(AVP_CCA_FAILURE, "CCA Failure (or MSCC in)"),
        new Message(AVP_LOC_UPDATE_REQ, "Update Location Request"),
        new Message(AVP_LOC_UPDATE_ANS, "Update Location Answer"),
        new Message(AVP_CANCEL_LOC_REQ, "Cancel Location Request"),
        new Message(AVP_CANCEL_LOC_ANS, "Cancel Location Answer"),
        new Message(AVP_AUTH_INFO_REQ, "Authentication Info Request"),
        new Message(AVP_AUTH_INFO_ANS, "Authentication Info Answer"),
        new Message(AVP_INS_SUBSCRIBER_REQ, "Insert Subscriber Request"),
        new Message(AVP_INS_SUBSCRIBER_ANS, "Insert Subscriber Answer"),
        new Message(AVP_DEL_SUBSCRIBER_REQ, "Delete Subscriber Request"),
        new Message(AVP_DEL_SUBSCRIBER_ANS, "Delete Subscriber Answer"),
        new Message(AVP_PURGE_UE_REQ, "Purge UE Request"),
        new Message(AVP_PURGE_UE_ANS, "Purge UE Answer"),
        new Message(AVP_RESET_REQ, "Reset Request"),
        new Message(AVP_RESET_ANS, "Reset Answer"),
        new Message(AVP_NOTIFY_REQ, "Notify Request"),
        new Message(AVP_NOTIFY_RSP, "Notify Answer"),

        new Message(AVP_MULTIMEDIA_AUTH_REQ, "Multimedia Auth Request"),
        new Message(AVP_MULTIMEDIA_AUTH_ANS, "Multimedia Auth Answer"),
        new Message(AVP_PUSH_PROFILE_REQ, "Push Profile Request"),
        new Message(AVP_PUSH_PROFILE_ANS, "Push Profile Answer"),
        new Message(AVP_SERVER_ASSIGN_REQ, "Server Assignment Request"),
        new Message(AVP_SERVER_ASSIGN_ANS, "Server Assignment Answer"),
        new Message(AVP_REG_TERM_REQ, "Registration Termination Request"),
        new Message(AVP_REG_TERM_ANS, "Registration Termination Answer"),
        new Message(AVP_CCA_INITIAL, "CCA Initial Success (or MSCC In)"),
        new Message(AVP_CCA_UPDATE, "CCA Update Success (or MSCC In)"),
        new Message(AVP_CCA_TERMINATE, "CCA Terminate Success (or MSCC In)"),
        new Message(AVP_ME_ID_CHECK_REQ, "ME Identity Check Request"),
        new Message(AVP_ME_ID_CHECK_ANS, "ME Identity Check Answer"),

        new Message(AVP_DIAMETER_SLR, "Spending Limit Request"),
        new Message(AVP_DIAMETER_SLA, "Spending Limit Answer"),
        new Message(AVP_DIAMETER_SNR, "Spending Status Notification Request"),
        new Message(AVP_DIAMETER_SNA, "Spending Status Notification Answer"),
        new Message(AVP_USR_DATA_REQ, "User Data Request"),
        new Message(AVP_USR_DATA_ANS, "User Data Answer"),
        new Message(AVP_PROFILE_UP_REQ, "Profile Update Request"),
        new Message(AVP_PROFILE_UP_ANS, "Profile Update Answer"),
        new Message(AVP_SUB_NOTIFY_REQ, "Subscribe Notifications Request"),
        new Message(AVP_SUB_NOTIFY_ANS, "Subscribe Notifications Answer"),
        new Message(AVP_PUSH_NOTIFY_REQ, "Push Notification Request"),
        new Message(AVP_PUSH_NOTIFY_ANS, "Push Notification Answer"),
        new Message(AVP_TDF_SESS_REQ, "TDF Session Request"),
        new Message(AVP_TDF_SESS_ANS, "TDF Session Answer"),
        new Message(AVP_USER_AUTH_REQ, "User Authorization Request"),
        new Message(AVP_USER_AUTH_ANS, "User Authorization Answer"),
        new Message(AVP_LOC_INFO_REQ, "Location Information Request"),
        new Message(AVP_LOC_INFO_ANS, "Location Information Answer"),
        new Message(AVP_PROVIDE_LOC_REQ, "Provide Location Request"),
        new Message(AVP_PROVIDE_LOC_ANS, "Provide Location Answer"),
        new Message(AVP_LOC_REPORT_REQ, "Location Report Request"),
        new Message(AVP_LOC_REPORT_ANS, "Location Report Answer"),
        new Message(AVP_ROUTING_INFO_REQ, "Routing Information Request"),
        new Message(AVP_ROUTING_INFO_ANS, "Routing Information Answer"),
        new Message(AVP_CONFIG_INFO_REQ, "Configuration Information Request"),
        new Message(AVP_CONFIG_INFO_ANS, "Configuration Information Answer"),
        new Message(AVP_REPORTING_INFO_REQ, "Reporting Information Request"),
        new Message(AVP_REPORTING_INFO_ANS, "Reporting Information Answer" ),
        new Message(AVP_NIDD_INFO_REQ, "NIDD Information Request"),
        new Message(AVP_NIDD_INFO_ANS, "NIDD Information Answer"),
        new Message(AVP_MO_DATA_REQ, "MO Data Request"),
        new Message(AVP_MO_DATA_ANS, "MO Data Answer"),
        new Message(AVP_MT_DATA_REQ, "MT Data Request"),
        new Message(AVP_MT_DATA_ANS, "MT Data Answer"),
        new Message(AVP_CONN_MGMT_REQ, "Connection Management Request"),
        new Message(AVP_CONN_MGMT_ANS, "Connection Management Answer"),
        new Message(AVP_MT_FWD_SMS_REQ, "MT Forward SMS Request"),
        new Message(AVP_MO_FWD_SMS_ANS, "MO Forward SMS Answer"),
        new Message(AVP_MO_FWD_SMS_REQ, "MO Forward SMS Request"),
        new Message(AVP_MT_FWD_SMS_ANS, "MT Forward SMS Answer"),

        new Message(AVP_GAR_ALLOC, "GCS-Action Request Allocation"),
        new Message(AVP_GAA_ALLOC, "GCS-Action Answer Allocation"),
        new Message(AVP_MB2_GNR, "GCS-Notification Request"),
        new Message(AVP_MB2_GNA, "GCS-Notification Answer"),
        new Message(AVP_GAR_DEALLOC, "GCS-Action Request Deallocation"),
        new Message(AVP_GAR_BEARER_ACT, "GCS-Action Request Bearer Activation"),
        new Message(AVP_GAR_BEARER_DEACT, "GCS-Action Request Bearer Deactivation"),
        new Message(AVP_GAA_DEALLOC, "GCS-Action Answer Deallocation"),
        new Message(AVP_GAA_BEARER_ACT, "GCS-Action Answer Bearer Activation"),
        new Message(AVP_GAA_BEARER_DEACT, "GCS-Action Answer Bearer Deactivation")

	};

    /**
     * Marks each AVP message with the interfaces it belongs to and the side that sends it. Flags
     * are only set to true here, apart from dra_server. A flag set twice has the same effect as
     * setting it once, so the order of the groups does not matter. client and server are shared by
     * all of a message's interfaces: AVP_REPORTING_INFO_REQ is a client message for S6t, T6a and
     * T6b alike.
     */
    static
    {
        // Temporary index from id to message over AVPS. The map is dropped after the block, but
        // the changes land on the shared Message objects inside AVPS. Every id passed to get below
        // must be present in AVPS; otherwise get returns null and class initialisation fails with
        // a NullPointerException.
        Map<Integer, Message> msgMap = new HashMap<>();
        for (Message m : AVPS)
        {
            msgMap.put(m.id, m);
        }

        // AAA Node 1 (client)

        msgMap.get(AVP_AA_REQUEST).client = true;
        // AVP_AA_REQUEST gets aaa here and pcrf further down, so Message.matches accepts it for
        // both AAA_AVP_CLIENT and PCRF_AVP_CLIENT.
        msgMap.get(AVP_AA_REQUEST).aaa = true;

        msgMap.get(AVP_ACCOUNT_START).client = true;
        msgMap.get(AVP_ACCOUNT_START).aaa = true;

        msgMap.get(AVP_ACCOUNT_STOP).client = true;
        msgMap.get(AVP_ACCOUNT_STOP).aaa = true;

        msgMap.get(AVP_ACCOUNT_INTERIM).client = true;
        msgMap.get(AVP_ACCOUNT_INTERIM).aaa = true;

        msgMap.get(AVP_RE_AUTHENTICATION_ANSWER).client = true;
        msgMap.get(AVP_RE_AUTHENTICATION_ANSWER).aaa = true;

        msgMap.get(AVP_SESSION_TERMINATE_REQUEST).client = true;
        msgMap.get(AVP_SESSION_TERMINATE_REQUEST).aaa = true;

        msgMap.get(AVP_ABORT_SESSION_ANSWER).client = true;
        msgMap.get(AVP_ABORT_SESSION_ANSWER).aaa = true;

        msgMap.get(AVP_DIAMETER_EAP_REQUEST).client = true;
        msgMap.get(AVP_DIAMETER_EAP_REQUEST).aaa = true;

        msgMap.get(AVP_ACCOUNT_EVENT).client = true;
        msgMap.get(AVP_ACCOUNT_EVENT).aaa = true;

        msgMap.get(AVP_REAUTH_DE_REQUEST).client = true;
        msgMap.get(AVP_REAUTH_DE_REQUEST).aaa = true;

        msgMap.get(AVP_REAUTH_AA_REQUEST).client = true;
        msgMap.get(AVP_REAUTH_AA_REQUEST).aaa = true;

        // AAA Node 2 (Server)

        msgMap.get(AVP_AA_ANSWER).server = true;
        msgMap.get(AVP_AA_ANSWER).aaa = true;

        msgMap.get(AVP_ACCOUNT_ANSWER).server = true;
        msgMap.get(AVP_ACCOUNT_ANSWER).aaa = true;

        msgMap.get(AVP_RE_AUTHENTICATION_REQUEST).server = true;
        msgMap.get(AVP_RE_AUTHENTICATION_REQUEST).aaa = true;

        msgMap.get(AVP_SESSION_TERMINATE_ANSWER).server = true;
        msgMap.get(AVP_SESSION_TERMINATE_ANSWER).aaa = true;

        msgMap.get(AVP_ABORT_SESSION_REQUEST).server = true;
        msgMap.get(AVP_ABORT_SESSION_REQUEST).aaa = true;

        msgMap.get(AVP_RE_AUTHENTICATION_REQUEST).server = true;
        msgMap.get(AVP_RE_AUTHENTICATION_REQUEST).aaa = true;

        msgMap.get(AVP_DIAMETER_EAP_MULTI_ANSWER).server = true;
        msgMap.get(AVP_DIAMETER_EAP_MULTI_ANSWER).aaa = true;

        msgMap.get(AVP_DIAMETER_EAP_SUCCESS_ANSWER).server = true;
        msgMap.get(AVP_DIAMETER_EAP_SUCCESS_ANSWER).aaa = true;

        msgMap.get(AVP_DIAMETER_HA_IPV4_ANSWER).server = true;
        msgMap.get(AVP_DIAMETER_HA_IPV4_ANSWER).aaa = true;

        // PCRF Client
        msgMap.get(AVP_AA_REQUEST).client = true;
        msgMap.get(AVP_AA_REQUEST).pcrf = true;

        msgMap.get(AVP_RE_AUTHENTICATION_ANSWER).client = true;
        msgMap.get(AVP_RE_AUTHENTICATION_ANSWER).pcrf = true;

        msgMap.get(AVP_SESSION_TERMINATE_REQUEST).client = true;
        msgMap.get(AVP_SESSION_TERMINATE_REQUEST).pcrf = true;

        msgMap.get(AVP_ABORT_SESSION_ANSWER).client = true;
        msgMap.get(AVP_ABORT_SESSION_ANSWER).pcrf = true;

        msgMap.get(AVP_CREDIT_CONTROL_INITIAL).client = true;
        msgMap.get(AVP_CREDIT_CONTROL_INITIAL).pcrf = true;

        msgMap.get(AVP_CREDIT_CONTROL_UPDATE).client = true;
        msgMap.get(AVP_CREDIT_CONTROL_UPDATE).pcrf = true;

        msgMap.get(AVP_CREDIT_CONTROL_TERMINATE).client = true;
        msgMap.get(AVP_CREDIT_CONTROL_TERMINATE).pcrf = true;

        // PCRF Server

        msgMap.get(AVP_AA_ANSWER).server = true;
        msgMap.get(AVP_AA_ANSWER).pcrf = true;

        msgMap.get(AVP_RE_AUTHENTICATION_REQUEST).server = true;
        msgMap.get(AVP_RE_AUTHENTICATION_REQUEST).pcrf = true;

        msgMap.get(AVP_SESSION_TERMINATE_ANSWER).server = true;
        msgMap.get(AVP_SESSION_TERMINATE_ANSWER).pcrf = true;

        msgMap.get(AVP_ABORT_SESSION_REQUEST).server = true;
        msgMap.get(AVP_ABORT_SESSION_REQUEST).pcrf = true;

        msgMap.get(AVP_CCA_FAILURE).server = true;
        msgMap.get(AVP_CCA_FAILURE).pcrf = true;

        msgMap.get(AVP_CCA_INITIAL).server = true;
        msgMap.get(AVP_CCA_INITIAL).pcrf = true;

        msgMap.get(AVP_CCA_UPDATE).server = true;
        msgMap.get(AVP_CCA_UPDATE).pcrf = true;

        msgMap.get(AVP_CCA_TERMINATE).server = true;
        msgMap.get(AVP_CCA_TERMINATE).pcrf = true;

        // DCCA Client

        msgMap.get(AVP_RE_AUTHENTICATION_ANSWER).client = true;
        msgMap.get(AVP_RE_AUTHENTICATION_ANSWER).dcca = true;

        msgMap.get(AVP_ABORT_SESSION_ANSWER).client = true;
        msgMap.get(AVP_ABORT_SESSION_ANSWER).dcca = true;

        msgMap.get(AVP_CREDIT_CONTROL_INITIAL).client = true;
        msgMap.get(AVP_CREDIT_CONTROL_INITIAL).dcca = true;

        msgMap.get(AVP_CREDIT_CONTROL_UPDATE).client = true;
        msgMap.get(AVP_CREDIT_CONTROL_UPDATE).dcca = true;

        msgMap.get(AVP_CREDIT_CONTROL_TERMINATE).client = true;
        msgMap.get(AVP_CREDIT_CONTROL_TERMINATE).dcca = true;

        msgMap.get(AVP_CC_ONE_EVENT).client = true;
        msgMap.get(AVP_CC_ONE_EVENT).dcca = true;

        // DCCA Server

        msgMap.get(AVP_RE_AUTHENTICATION_REQUEST).server = true;
        msgMap.get(AVP_RE_AUTHENTICATION_REQUEST).dcca = true;

        msgMap.get(AVP_ABORT_SESSION_REQUEST).server = true;
        msgMap.get(AVP_ABORT_SESSION_REQUEST).dcca = true;

        msgMap.get(AVP_CCA_FAILURE).server = true;
        msgMap.get(AVP_CCA_FAILURE).dcca = true;

        msgMap.get(AVP_CCA_INITIAL).server = true;
        msgMap.get(AVP_CCA_INITIAL).dcca = true;

        msgMap.get(AVP_CCA_UPDATE).server = true;
        msgMap.get(AVP_CCA_UPDATE).dcca = true;

        msgMap.get(AVP_CCA_TERMINATE).server = true;
        msgMap.get(AVP_CCA_TERMINATE).dcca = true;

        msgMap.get(AVP_CC_ONE_EVENT).server = true;
        msgMap.get(AVP_CC_ONE_EVENT).dcca = true;

        // MSCC (Client)

        msgMap.get(AVP_CREDIT_CONTROL_INITIAL).client = true;
        msgMap.get(AVP_CREDIT_CONTROL_INITIAL).mscc = true;

        msgMap.get(AVP_CREDIT_CONTROL_UPDATE).client = true;
        msgMap.get(AVP_CREDIT_CONTROL_UPDATE).mscc = true;
        
        msgMap.get(AVP_CC_TRIGGER_UPDATE).client = true;
        msgMap.get(AVP_CC_TRIGGER_UPDATE).mscc = true;

        msgMap.get(AVP_CC_REAUTH_UPDATE).client = true;
        msgMap.get(AVP_CC_REAUTH_UPDATE).mscc = true;        

        // MSCC (Server)

        msgMap.get(AVP_CCA_FINAL_MSCC).server = true;
        msgMap.get(AVP_CCA_FINAL_MSCC).mscc = true;

        msgMap.get(AVP_CCA_FAILURE).server = true;
        msgMap.get(AVP_CCA_FAILURE).mscc = true;

        msgMap.get(AVP_CCA_INITIAL).server = true;
        msgMap.get(AVP_CCA_INITIAL).mscc = true;

        msgMap.get(AVP_CCA_UPDATE).server = true;
        msgMap.get(AVP_CCA_UPDATE).mscc = true;

        msgMap.get(AVP_CCA_TERMINATE).server = true;
        msgMap.get(AVP_CCA_TERMINATE).mscc = true;

        // HSS Client

        msgMap.get(AVP_CANCEL_LOC_ANS).client = true;
        msgMap.get(AVP_CANCEL_LOC_ANS).hss = true;

        msgMap.get(AVP_AUTH_INFO_REQ).client = true;
        msgMap.get(AVP_AUTH_INFO_REQ).hss = true;

        msgMap.get(AVP_LOC_UPDATE_REQ).client = true;
        msgMap.get(AVP_LOC_UPDATE_REQ).hss = true;

        msgMap.get(AVP_INS_SUBSCRIBER_ANS).client = true;
        msgMap.get(AVP_INS_SUBSCRIBER_ANS).hss = true;

        msgMap.get(AVP_DEL_SUBSCRIBER_ANS).client = true;
        msgMap.get(AVP_DEL_SUBSCRIBER_ANS).hss = true;

        msgMap.get(AVP_PURGE_UE_REQ).client = true;
        msgMap.get(AVP_PURGE_UE_REQ).hss = true;

        msgMap.get(AVP_RESET_ANS).client = true;
        msgMap.get(AVP_RESET_ANS).hss = true;

        msgMap.get(AVP_NOTIFY_REQ).client = true;
        msgMap.get(AVP_NOTIFY_REQ).hss = true;

        // HSS Server

        msgMap.get(AVP_LOC_UPDATE_ANS).server = true;
        msgMap.get(AVP_LOC_UPDATE_ANS).hss = true;

        msgMap.get(AVP_CANCEL_LOC_REQ).server = true;
        msgMap.get(AVP_CANCEL_LOC_REQ).hss = true;

        msgMap.get(AVP_AUTH_INFO_ANS).server = true;
        msgMap.get(AVP_AUTH_INFO_ANS).hss = true;

        msgMap.get(AVP_INS_SUBSCRIBER_REQ).server = true;
        msgMap.get(AVP_INS_SUBSCRIBER_REQ).hss = true;

        msgMap.get(AVP_DEL_SUBSCRIBER_REQ).server = true;
        msgMap.get(AVP_DEL_SUBSCRIBER_REQ).hss = true;

        msgMap.get(AVP_PURGE_UE_ANS).server = true;
        msgMap.get(AVP_PURGE_UE_ANS).hss = true;

        msgMap.get(AVP_RESET_REQ).server = true;
        msgMap.get(AVP_RESET_REQ).hss = true;

        msgMap.get(AVP_NOTIFY_RSP).server = true;
        msgMap.get(AVP_NOTIFY_RSP).hss = true;

        // Gx (Server)

        msgMap.get(AVP_RE_AUTHENTICATION_REQUEST).server = true;
        msgMap.get(AVP_RE_AUTHENTICATION_REQUEST).gx = true;

        msgMap.get(AVP_CCA_INITIAL).server = true;
        msgMap.get(AVP_CCA_INITIAL).gx = true;

        msgMap.get(AVP_CCA_UPDATE).server = true;
        msgMap.get(AVP_CCA_UPDATE).gx = true;

        msgMap.get(AVP_CCA_TERMINATE).server = true;
        msgMap.get(AVP_CCA_TERMINATE).gx = true;

        // SWx
        // Client

        msgMap.get(AVP_MULTIMEDIA_AUTH_REQ).swx = true;
        // SWx sets the interface flags and the side flags in separate runs. Both are needed,
        // because matches tests swx && client or swx && server.
        msgMap.get(AVP_PUSH_PROFILE_ANS).swx = true;
        msgMap.get(AVP_SERVER_ASSIGN_REQ).swx = true;
        msgMap.get(AVP_REG_TERM_ANS).swx = true;

        msgMap.get(AVP_MULTIMEDIA_AUTH_REQ).client = true;
        msgMap.get(AVP_PUSH_PROFILE_ANS).client = true;
        msgMap.get(AVP_SERVER_ASSIGN_REQ).client = true;
        msgMap.get(AVP_REG_TERM_ANS).client = true;

        // Server
        msgMap.get(AVP_MULTIMEDIA_AUTH_ANS).swx = true;
        msgMap.get(AVP_PUSH_PROFILE_REQ).swx = true;
        msgMap.get(AVP_SERVER_ASSIGN_ANS).swx = true;
        msgMap.get(AVP_REG_TERM_REQ).swx = true;

        msgMap.get(AVP_MULTIMEDIA_AUTH_ANS).server = true;
        msgMap.get(AVP_PUSH_PROFILE_REQ).server = true;        
        msgMap.get(AVP_SERVER_ASSIGN_ANS).server = true;        
        msgMap.get(AVP_REG_TERM_REQ).server = true;

        // S13
        // Client

        msgMap.get(AVP_ME_ID_CHECK_REQ).client = true;
        msgMap.get(AVP_ME_ID_CHECK_REQ).s13 = true;

        // Server
        msgMap.get(AVP_ME_ID_CHECK_ANS).server = true;
        msgMap.get(AVP_ME_ID_CHECK_ANS).s13 = true;

        // DRA
        msgMap.get(AVP_REAUTH_AA_REQUEST).dra_server = false;
        msgMap.get(AVP_REAUTH_DE_REQUEST).dra_server = false;
        msgMap.get(AVP_CC_TRIGGER_UPDATE).dra_server = false;
        msgMap.get(AVP_CC_REAUTH_UPDATE).dra_server = false;
		msgMap.get(AVP_CCA_FINAL_MSCC).dra_server = false;

		// Sy
        // Client

        msgMap.get(AVP_DIAMETER_SLR).client = true;
        msgMap.get(AVP_DIAMETER_SLR).sy = true;
        
        msgMap.get(AVP_DIAMETER_SNA).client = true;
        msgMap.get(AVP_DIAMETER_SNA).sy = true;
        
        msgMap.get(AVP_SESSION_TERMINATE_REQUEST).client = true;
        msgMap.get(AVP_SESSION_TERMINATE_REQUEST).sy = true;

        // Server
        msgMap.get(AVP_DIAMETER_SLA).server = true;
        msgMap.get(AVP_DIAMETER_SLA).sy = true;
        
        msgMap.get(AVP_DIAMETER_SNR).server = true;
        msgMap.get(AVP_DIAMETER_SNR).sy = true;
        
        msgMap.get(AVP_SESSION_TERMINATE_ANSWER).server = true;
        msgMap.get(AVP_SESSION_TERMINATE_ANSWER).sy = true;        

        // Sh
        // Server
        msgMap.get(AVP_USR_DATA_ANS).server = true;
        msgMap.get(AVP_USR_DATA_ANS).sh = true;

        msgMap.get(AVP_PROFILE_UP_ANS).server = true;
        msgMap.get(AVP_PROFILE_UP_ANS).sh = true;

        msgMap.get(AVP_SUB_NOTIFY_ANS).server = true;
        msgMap.get(AVP_SUB_NOTIFY_ANS).sh = true;

        msgMap.get(AVP_PUSH_NOTIFY_REQ).server = true;
        msgMap.get(AVP_PUSH_NOTIFY_REQ).sh = true;

		// Client
        msgMap.get(AVP_USR_DATA_REQ).client = true;
        msgMap.get(AVP_USR_DATA_REQ).sh = true;

        msgMap.get(AVP_PROFILE_UP_REQ).client = true;
        msgMap.get(AVP_PROFILE_UP_REQ).sh = true;

        msgMap.get(AVP_SUB_NOTIFY_REQ).client = true;
        msgMap.get(AVP_SUB_NOTIFY_REQ).sh = true;

        msgMap.get(AVP_PUSH_NOTIFY_ANS).client = true;
        msgMap.get(AVP_PUSH_NOTIFY_ANS).sh = true;

		// Sd Interface
		// Server
		msgMap.get(AVP_TDF_SESS_REQ).server = true;
		msgMap.get(AVP_TDF_SESS_REQ).sd = true;
		// Client
		msgMap.get(AVP_TDF_SESS_ANS).client = true;
		msgMap.get(AVP_TDF_SESS_ANS).sd = true;

		// New aaa Sd messages
		msgMap.get(AVP_RE_AUTHENTICATION_ANSWER).client = true;
        msgMap.get(AVP_RE_AUTHENTICATION_ANSWER).sd = true;
        msgMap.get(AVP_CREDIT_CONTROL_UPDATE).client = true;
        msgMap.get(AVP_CREDIT_CONTROL_UPDATE).sd = true;
		msgMap.get(AVP_CREDIT_CONTROL_TERMINATE).client = true;
        msgMap.get(AVP_CREDIT_CONTROL_TERMINATE).sd = true;

		// Cx Interface
		// Client - CSCF
		msgMap.get(AVP_USER_AUTH_REQ).client = true;
		msgMap.get(AVP_USER_AUTH_REQ).cxi = true;
		msgMap.get(AVP_LOC_INFO_REQ).client = true;
		msgMap.get(AVP_LOC_INFO_REQ).cxi = true;
		msgMap.get(AVP_SERVER_ASSIGN_REQ).client = true;
		// Server Assignment Request already carries swx and now also gets cxs. It therefore
		// matches the SWx client, Cx-S client and combined Cx client ids.
		msgMap.get(AVP_SERVER_ASSIGN_REQ).cxs = true;
		msgMap.get(AVP_REG_TERM_ANS).client = true;
		msgMap.get(AVP_REG_TERM_ANS).cxs = true;
		msgMap.get(AVP_MULTIMEDIA_AUTH_REQ).client = true;
		msgMap.get(AVP_MULTIMEDIA_AUTH_REQ).cxs = true;
		msgMap.get(AVP_PUSH_PROFILE_ANS).client = true;
		msgMap.get(AVP_PUSH_PROFILE_ANS).cxs = true;
		// Server - HSS
		msgMap.get(AVP_USER_AUTH_ANS).server = true;
		msgMap.get(AVP_USER_AUTH_ANS).cxi = true;
		msgMap.get(AVP_LOC_INFO_ANS).server = true;
		msgMap.get(AVP_LOC_INFO_ANS).cxi = true;
		msgMap.get(AVP_SERVER_ASSIGN_ANS).server = true;
		msgMap.get(AVP_SERVER_ASSIGN_ANS).cxs = true;
		msgMap.get(AVP_MULTIMEDIA_AUTH_ANS).server = true;
		msgMap.get(AVP_MULTIMEDIA_AUTH_ANS).cxs = true;
		msgMap.get(AVP_REG_TERM_REQ).server = true;
		msgMap.get(AVP_REG_TERM_REQ).cxs = true;
		msgMap.get(AVP_PUSH_PROFILE_REQ).server = true;
		msgMap.get(AVP_PUSH_PROFILE_REQ).cxs = true;

		// Lcs Interface
		// Server - GMLC
		msgMap.get(AVP_PROVIDE_LOC_REQ).server = true;
		msgMap.get(AVP_PROVIDE_LOC_REQ).slg = true;
		// Client - HSS / MME
		msgMap.get(AVP_PROVIDE_LOC_ANS).client = true;
		msgMap.get(AVP_PROVIDE_LOC_ANS).slg = true;
		msgMap.get(AVP_LOC_REPORT_REQ).client = true;
		msgMap.get(AVP_LOC_REPORT_REQ).slg = true;
		// Server - GMLC
		msgMap.get(AVP_LOC_REPORT_ANS).server = true;
		msgMap.get(AVP_LOC_REPORT_ANS).slg = true;

		// SLh Interface
		// Server - GMLC
		msgMap.get(AVP_ROUTING_INFO_REQ).server = true;
		msgMap.get(AVP_ROUTING_INFO_REQ).slh = true;
		// Client - HSS
		msgMap.get(AVP_ROUTING_INFO_ANS).client = true;
		msgMap.get(AVP_ROUTING_INFO_ANS).slh = true;

		// S6t Interface
		// Server - SCS
		msgMap.get(AVP_CONFIG_INFO_REQ).server = true;
		msgMap.get(AVP_CONFIG_INFO_REQ).s6t = true;
		msgMap.get(AVP_NIDD_INFO_REQ).server = true;
		msgMap.get(AVP_NIDD_INFO_REQ).s6t = true;
		// Client - HSS / MME
		msgMap.get(AVP_CONFIG_INFO_ANS).client = true;
		msgMap.get(AVP_CONFIG_INFO_ANS).s6t = true;
		msgMap.get(AVP_REPORTING_INFO_REQ).client = true;
		msgMap.get(AVP_REPORTING_INFO_REQ).s6t = true;
		// Server - SCS
		msgMap.get(AVP_REPORTING_INFO_ANS).server = true;
		msgMap.get(AVP_REPORTING_INFO_ANS).s6t = true;
		// Client -  HSS / MME
		msgMap.get(AVP_NIDD_INFO_ANS).client = true;
		msgMap.get(AVP_NIDD_INFO_ANS).s6t = true;

		// T6a Interface
		// Server - MTC-IWF
		msgMap.get(AVP_CONFIG_INFO_REQ).server = true;
		msgMap.get(AVP_CONFIG_INFO_REQ).t6a = true;
		msgMap.get(AVP_MO_DATA_ANS).server = true;
		msgMap.get(AVP_MO_DATA_ANS).t6a = true;
		msgMap.get(AVP_MT_DATA_REQ).server = true;
		msgMap.get(AVP_MT_DATA_REQ).t6a = true;
		// The connection management pair is marked both client and server, so it matches both
		// T6A_AVP_CLIENT and T6A_AVP_SERVER.
		msgMap.get(AVP_CONN_MGMT_ANS).client = true;
		msgMap.get(AVP_CONN_MGMT_ANS).server = true;
		msgMap.get(AVP_CONN_MGMT_ANS).t6a = true;
		// Client - SCS
		msgMap.get(AVP_CONFIG_INFO_ANS).client = true;
		msgMap.get(AVP_CONFIG_INFO_ANS).t6a = true;
		msgMap.get(AVP_REPORTING_INFO_REQ).client = true;
		msgMap.get(AVP_REPORTING_INFO_REQ).t6a = true;
		msgMap.get(AVP_MO_DATA_REQ).client = true;
		msgMap.get(AVP_MO_DATA_REQ).t6a = true;
		msgMap.get(AVP_MT_DATA_ANS).client = true;
		msgMap.get(AVP_MT_DATA_ANS).t6a = true;
		msgMap.get(AVP_CONN_MGMT_REQ).client = true;
		msgMap.get(AVP_CONN_MGMT_REQ).server = true;
		msgMap.get(AVP_CONN_MGMT_REQ).t6a = true;
		// Server
		msgMap.get(AVP_REPORTING_INFO_ANS).server = true;
		msgMap.get(AVP_REPORTING_INFO_ANS).t6a = true;

		// T6b Interface
		// Server - MTC-IWF
		msgMap.get(AVP_CONFIG_INFO_REQ).server = true;
		msgMap.get(AVP_CONFIG_INFO_REQ).t6b = true;
		// Client - SCS
		msgMap.get(AVP_CONFIG_INFO_ANS).client = true;
		msgMap.get(AVP_CONFIG_INFO_ANS).t6b = true;
		// Server - MTC-IWF
		msgMap.get(AVP_REPORTING_INFO_ANS).server = true;
		msgMap.get(AVP_REPORTING_INFO_ANS).t6b = true;
		// Client -  SCS
		msgMap.get(AVP_REPORTING_INFO_REQ).client = true;
		msgMap.get(AVP_REPORTING_INFO_REQ).t6b = true;

		// SGd Interface
		// Server - SMS-GMSC/IWMSC/SMS-Router
		msgMap.get(AVP_MT_FWD_SMS_ANS).server = true;
		msgMap.get(AVP_MT_FWD_SMS_ANS).sgd = true;
		msgMap.get(AVP_MO_FWD_SMS_REQ).server = true;
		msgMap.get(AVP_MO_FWD_SMS_REQ).sgd = true;
		// Client -  MME / SGSN / MSC
		msgMap.get(AVP_MT_FWD_SMS_REQ).client = true;
		msgMap.get(AVP_MT_FWD_SMS_REQ).sgd = true;
		msgMap.get(AVP_MO_FWD_SMS_ANS).client = true;
		msgMap.get(AVP_MO_FWD_SMS_ANS).sgd = true;

		// Zh Interface
		// Client - BSF
		msgMap.get(AVP_MULTIMEDIA_AUTH_REQ).client = true;
		// The Multimedia Auth pair now carries swx, cxs and zh: the request is on the client side
		// for all three and the answer on the server side.
		msgMap.get(AVP_MULTIMEDIA_AUTH_REQ).zh = true;
		// Server - HSS
		msgMap.get(AVP_MULTIMEDIA_AUTH_ANS).server = true;
		msgMap.get(AVP_MULTIMEDIA_AUTH_ANS).zh = true;


		// MB2 Interface
		// Server - BM-SC  (MBMS messages)
		msgMap.get(AVP_GAA_ALLOC).server = true;
		msgMap.get(AVP_GAA_ALLOC).mb2 = true;
		msgMap.get(AVP_MB2_GNR).server = true;
		msgMap.get(AVP_MB2_GNR).mb2 = true;
		// Client - MME/SGSN (MBMS message)
		msgMap.get(AVP_GAR_ALLOC).client = true;
		msgMap.get(AVP_GAR_ALLOC).mb2 = true;
		msgMap.get(AVP_MB2_GNA).client = true;
		msgMap.get(AVP_MB2_GNA).mb2 = true;
		msgMap.get(AVP_GAR_DEALLOC).client = true;
		msgMap.get(AVP_GAR_DEALLOC).mb2 = true;
		msgMap.get(AVP_GAR_BEARER_ACT).client = true;
		msgMap.get(AVP_GAR_BEARER_ACT).mb2 = true;
		msgMap.get(AVP_GAR_BEARER_DEACT).client = true;
		msgMap.get(AVP_GAR_BEARER_DEACT).mb2 = true;
		// Server
		msgMap.get(AVP_GAA_DEALLOC).server = true;
		msgMap.get(AVP_GAA_DEALLOC).mb2 = true;
		msgMap.get(AVP_GAA_BEARER_ACT).server = true;
		msgMap.get(AVP_GAA_BEARER_ACT).mb2 = true;
		msgMap.get(AVP_GAA_BEARER_DEACT).server = true;
		msgMap.get(AVP_GAA_BEARER_DEACT).mb2 = true;
    }

	/**
	 * VSA format ids. VSA_FORMATS is not indexed by these ids: slot 6 holds STRING (id 9) and
	 * FMT_OLD_STRING has no slot. Looking up an entry by id therefore goes through FindVsaFormat.
	 */
	public static final byte FMT_UINT32 = 0;
	public static final byte FMT_TEXT = 1;
	public static final byte FMT_HEX_STRING = 2;
	public static final byte FMT_SSE_USERNAME = 3;
	public static final byte FMT_IPV4 = 4;
	public static final byte FMT_IPV6 = 5;
	public static final byte FMT_OLD_STRING = 6;
	public static final byte FMT_UINT16 = 7;
    public static final byte FMT_USE_PRECONFIGURED = 8;
    public static final byte FMT_STRING = 9;
    public static final byte FMT_MAC_ADDRESS = 10;

	public static final IdNamePair[] VSA_FORMATS 			= {
		new IdNamePair(FMT_UINT32, 				"UINT32"), 
		new IdNamePair(FMT_TEXT, 				"TEXT"), 
		new IdNamePair(FMT_HEX_STRING, 			"HEX_STRING"), 
		new IdNamePair(FMT_SSE_USERNAME, 		"SSE_USERNAME"), 
		new IdNamePair(FMT_IPV4, 				"IPV4"),
		new IdNamePair(FMT_IPV6, 				"IPV6"),
		new IdNamePair(FMT_STRING, 				"STRING"),
		new IdNamePair(FMT_UINT16, 				"UINT16"),
		new IdNamePair(FMT_USE_PRECONFIGURED, 	"USE_PRECONFIGURED"),
		new IdNamePair(FMT_MAC_ADDRESS, 		"MAC_ADDRESS")
	};
	
	/**
	 * The criteria formats leave out SSE_USERNAME and USE_PRECONFIGURED, which are the two formats
	 * validate rejects for a criterion.
	 */
	public static final IdNamePair[] VSA_CRITERIA_FORMATS 	= {
		new IdNamePair(FMT_UINT32, 				"UINT32"), 
		new IdNamePair(FMT_TEXT, 				"TEXT"), 
		new IdNamePair(FMT_HEX_STRING, 			"HEX_STRING"), 
		new IdNamePair(FMT_IPV4, 				"IPV4"),
		new IdNamePair(FMT_IPV6, 				"IPV6"),
		new IdNamePair(FMT_STRING, 				"STRING"),
		new IdNamePair(FMT_UINT16, 				"UINT16"),
		new IdNamePair(FMT_MAC_ADDRESS, 		"MAC_ADDRESS")
	};
	
	/**
	 * AVP format ids. AVP_FORMATS lists them in id order, so AVP_FORMATS[AVP_x] is always the
	 * entry for AVP_x; FindAvpFormat and the error texts rely on this.
	 */
	public static final byte AVP_UINT32 = 0;
	public static final byte AVP_TEXT = 1;
	public static final byte AVP_HEX_STRING = 2;
	public static final byte AVP_SSE_USERNAME = 3;
	public static final byte AVP_IPV4 = 4;
	public static final byte AVP_IPV6 = 5;
	public static final byte AVP_UINT64 = 6;
	public static final byte AVP_GROUPED = 7;
	public static final byte AVP_GROUPED_END = 8;
    public static final byte AVP_USE_PRECONFIGURED = 9;
    public static final byte AVP_MAC_ADDRESS = 10;

	
	public static final IdNamePair[] AVP_FORMATS 			= {
		new IdNamePair(AVP_UINT32, 			"UINT32"), 
		new IdNamePair(AVP_TEXT, 			"TEXT"), 
		new IdNamePair(AVP_HEX_STRING, 		"HEX_STRING"), 
		new IdNamePair(AVP_SSE_USERNAME, 	"SSE_USERNAME"), 
		new IdNamePair(AVP_IPV4, 			"IPV4"),
		new IdNamePair(AVP_IPV6, 			"IPV6"),
		new IdNamePair(AVP_UINT64, 			"UINT64"),
		new IdNamePair(AVP_GROUPED, 		"GROUPED"),
		new IdNamePair(AVP_GROUPED_END, 	"GROUPED_END"),		
        new IdNamePair(AVP_USE_PRECONFIGURED, "USE_PRECONFIGURED"),
        new IdNamePair(AVP_MAC_ADDRESS, 	"MAC_ADDRESS")
	};
	
	/**
	 * The AVP criteria formats omit SSE_USERNAME, USE_PRECONFIGURED and the two grouping markers.
	 */
	public static final IdNamePair[] AVP_CRITERIA_FORMATS 	= {
		new IdNamePair(AVP_UINT32, "UINT32"), 
		new IdNamePair(AVP_TEXT, "TEXT"), 
		new IdNamePair(AVP_HEX_STRING, "HEX_STRING"), 
		new IdNamePair(AVP_IPV4, "IPV4"),
		new IdNamePair(AVP_IPV6, "IPV6"),
		new IdNamePair(AVP_UINT64, "UINT64"),
		new IdNamePair(AVP_MAC_ADDRESS, 	"MAC_ADDRESS")
	};
	
	// Operators
	public static final int OPER_NOT_PRESENT 	= 0;
	/**
	 * Criteria operators. OPER_NOT_PRESENT (0) appears in neither operator list.
	 * GetOperatorDisplay shows it as N, and validate requires an empty value with it. The ordering
	 * operators are allowed only for numeric formats; see validate.
	 */
	public static final int OPER_EQUAL 			= 1;
	public static final int OPER_UNEQUAL 		= 2;
	public static final int OPER_GREATER 		= 3;
	public static final int OPER_LESSER 		= 4;
	public static final int OPER_EQUAL_GREATER 	= 5;
	public static final int OPER_EQUAL_LESSER	= 6;
	public static final int OPER_MAX 			= OPER_EQUAL_LESSER;

	public static final IdNamePair[] INT_OPERATORS     = {
		new IdNamePair(OPER_EQUAL, 			"=="), 
		new IdNamePair(OPER_UNEQUAL, 		"!="), 
		new IdNamePair(OPER_GREATER,		">"), 
		new IdNamePair(OPER_LESSER, 		"<"),
		new IdNamePair(OPER_EQUAL_GREATER, 	">="),
		new IdNamePair(OPER_EQUAL_LESSER, 	"<=")
	};
	
	/**
	 * Only the equality tests, which are the operators validate allows for non-numeric formats.
	 */
	public static final IdNamePair[] STR_OPERATORS     = {
		new IdNamePair(OPER_EQUAL, 			"=="), 
		new IdNamePair(OPER_UNEQUAL, 		"!="), 
	};
	
	// Instance Filter -- example: 1,3-5,7-
	public static final String[] FILTER_PATTERNS  = { "[0-9]*", "[0-9]*[\\-]", "[0-9]*[\\-][0-9]*"};
	
	// Limits
	public static final short MAX_TYPE 		 	  = 255;
	/**
	 * 64*1024*1024 - 1 = 67108863, the largest AVP code that validate accepts.
	 */
	public static final long MAX_AVP_TYPE 		  = 64L*1024*1024L - 1L;
	public static final short MAX_TYPENAME_CHARS  = 32;
	public static final short MAX_TEMPLATE_NAME_CHARS  = 64;
	public static final short MAX_VENDOR_NAME_CHARS  = 30;
    /**
     * Value length limits that validate chooses between: 1500 for an AVP hex string, 253 when
     * vendorId is 0, and 247 otherwise.
     */
    public static final short MAX_VALUE_CHARS_HEX   = 1500;
	public static final short MAX_VALUE_CHARS_VID_0     = 253;
	public static final short MAX_VALUE_CHARS     = 247;
	/**
	 * 2^32 - 1 = 4294967295. A double holds this value exactly, so the cast loses nothing.
	 * MAX_UINT16 is 65535 and MAX_VENDOR_ID is 16777215, computed the same way.
	 */
	public static final long  MAX_UINT32          = (long)Math.pow(2, Integer.SIZE) - 1;
	public static final long  MAX_UINT16          = (long)Math.pow(2, Short.SIZE) - 1;
	public static final int   MAX_VENDOR_ID       = (int)Math.pow(2, 24) - 1;
		
	/**
	 * Leaves version, format, the action flags and hashType at their zero defaults. A fresh entry
	 * is therefore a VSA with UINT32 format, no hash and action append. appliesToArr is already
	 * allocated, all false, by its field initializer.
	 */
	public VsaInfo()
	{
	    name = "";
		vendorId = 0;
		type = 0;
		typeName = "";
		library = 0;
		value = "";
		instanceFilter = null;
		variable = 0;
		isCriteria = false;
		criteriaOperator = 0;
	}

	/**
	 * The field initializer allocates appliesToArr before this body runs, so copyFrom can copy
	 * into it. The new entry shares no flag array with other.
	 */
	public VsaInfo(VsaInfo other) {
		copyFrom(other);
	}

    /**
     * Fixed, immutable set of interface and side flags attached to a Message. Message.matches
     * falls back to it for any id that its own switch does not handle.
     */
    public static class AttrSpec {
        /**
         * Used only by the single-argument constructor; null, or any value other than SWx, yields
         * a spec with every flag false.
         */
        enum Type {SWx}

        public final boolean client;
        public final boolean server;
        public final boolean aaa;
        public final boolean dcca;
        public final boolean pcrf;
        public final boolean mscc;
        public final boolean hss;
        public final boolean gx;
        public final boolean swx;
        public final boolean s13;

        /**
         * Six-flag form: hss, gx, swx and s13 are always false.
         */
        AttrSpec(boolean client, boolean server, boolean aaa, boolean dcca, boolean pcrf, boolean mscc) {
            this.client = client;
            this.server = server;
            this.aaa = aaa;
            this.dcca = dcca;
            this.pcrf = pcrf;
            this.mscc = mscc;
            this.hss = false;
            this.gx = false;
            this.swx = false;
            this.s13 = false;
        }

        /**
         * Nine-flag form; swx still cannot be set through this constructor.
         */
        AttrSpec(boolean client, boolean server, boolean aaa, boolean dcca, boolean pcrf, boolean mscc, boolean hss,
                 boolean gx, boolean s13) {
            this.client = client;
            this.server = server;
            this.aaa = aaa;
            this.dcca = dcca;
            this.pcrf = pcrf;
            this.mscc = mscc;
            this.hss = hss;
            this.gx = gx;
            this.swx = false;
            this.s13 = s13;
        }

        /**
         * Every flag except swx is false, and swx is true only for Type.SWx. Message(int, String)
         * passes null here and so gets an all-false spec.
         */
        AttrSpec(Type type) {
            if (type == Type.SWx) {
                this.swx = true;
            } else {
                this.swx = false;
            }
            client = false;
            server = false;
            aaa = false;
            dcca = false;
            pcrf = false;
            mscc = false;
            hss = false;
            gx = false;
            s13 = false;
        }

        /**
         * Maps a node-type id to the flag test it needs. B ids accept either side, C ids need
         * client, and S ids need server; ids 1 to 6 accept any of aaa, dcca or mscc. DRA_SERVER
         * accepts every spec, and an unknown id accepts none. Example: SPEC_AAA_C with VSA_C gives
         * client && aaa, which is true; with VSA_S server is false, so the result is false.
         */
        boolean matches(int vsaAvpId) {
            switch (vsaAvpId) {
                case VSA_B:
                case AVP_B:
                    return (client || server) && (aaa || dcca || mscc);
                case VSA_C:
                case AVP_C:
                    return client && (aaa || dcca || mscc);
                case VSA_S:
                case AVP_S:
                    return server && (aaa || dcca || mscc);
                case PCRF_B:
                    return (client || server) && pcrf;
                case PCRF_C:
                    return client && pcrf;
                case PCRF_S:
                    return server && pcrf;
                case AAA_VSA_SERVER:
                case OFCS_AVP_SERVER:
                    return server && aaa;
                case AAA_AVP_SERVER:
                    return swx || (server && aaa);
                case AAA_VSA_CLIENT:
                case AAA_AVP_CLIENT:
                    return client && aaa;
                case DCCA_AVP_CLIENT:
                    return client && dcca;
                case DCCA_AVP_SERVER:
                    return server && dcca;
                case PCRF_VSA_CLIENT:
                case PCRF_AVP_CLIENT:
                    return client && pcrf;
                case PCRF_VSA_SERVER:
                case PCRF_AVP_SERVER:
                    return server && pcrf;
                case MSCC_AVP_CLIENT:
                    return client && mscc;
                case MSCC_AVP_SERVER:
                    return server && mscc;
                case HSS_AVP_CLIENT:
                    return client && hss;
                case HSS_AVP_SERVER:
                    return server && hss;
                case GX_AVP_SERVER:
                    return server && gx;
                case SWX_AVP_CLIENT:
                    return swx && client;
                case SWX_AVP_SERVER:
                    return swx && server;
                case SWX_AVP_BOTH:
                    return swx;
                case S13_AVP_CLIENT:
                    return client && s13;
                case S13_AVP_SERVER:
                    return server && s13;
                case S13_AVP_BOTH:
                    return s13;
                case DRA_SERVER:
                    return true;
                default:
                    return false;
            }
        }
    }


    /**
     * A selectable message type. id, label and spec are fixed. The package-private interface flags
     * and the public selected field can change, and for the static catalogue arrays every user of
     * the array shares them.
     */
    public static class Message {
		public final int id;
		public final String label;
		public final AttrSpec spec;
		boolean client;
        boolean server;
		boolean aaa;
		boolean dcca;
		boolean pcrf;
		boolean mscc;
		boolean hss;
		boolean gx;
		boolean swx;
		boolean s13;
        boolean dra_server = true;
		boolean sy;
		boolean sh = false;
        boolean sd = false;
        boolean cxi = false;
        boolean cxs = false;
		boolean slg = false;
		boolean slh = false;
		boolean s6t = false;
		boolean t6a = false;
		boolean t6b = false;
		boolean sgd = false;
		boolean zh = false;
		boolean mb2 = false;
		boolean gen = false;

		public boolean selected = false;
	
	    Message(int id, String label, AttrSpec spec) {
			this.id = id;
			this.label = label;
			this.spec = spec;
		}
	    /**
	     * Used for AVPS entries. Their spec is all false, so their membership has to come from the
	     * flags set in the static block.
	     */
	    Message(int id, String label) {
			this.id = id;
			this.label = label;
			this.spec = new AttrSpec((AttrSpec.Type)null);
		}
		/**
		 * Field-by-field copy. spec is shared because AttrSpec is immutable, while every mutable
		 * flag is duplicated, so the copy can be changed without touching the catalogue entry.
		 */
		public Message(Message other)
		{
			this.id = other.id;
			this.label = other.label;
			this.spec = other.spec;
			this.selected = other.selected;
			this.client = other.client;
			this.server = other.server;
			this.aaa = other.aaa;
			this.dcca = other.dcca;
			this.pcrf = other.pcrf;
			this.mscc = other.mscc;
			this.hss = other.hss;
			this.gx = other.gx;
			this.swx = other.swx;
			this.s13 = other.s13;
			this.dra_server = other.dra_server;
			this.sy = other.sy;
			this.sh = other.sh;
			this.sd = other.sd;
			this.cxi = other.cxi;
			this.cxs = other.cxs;
			this.slg = other.slg;
			this.slh = other.slh;
			this.s6t = other.s6t;
			this.t6a = other.t6a;
			this.t6b = other.t6b;
			this.sgd = other.sgd;
			this.zh = other.zh;
			this.mb2 = other.mb2;
			this.gen = other.gen;
		}
		/**
		 * Decides whether this message is offered for a node-type id. Other AVP-side ids test the
		 * per-message side and interface flags. Ids absent from the switch, such as VSA_B,
		 * AAA_VSA_CLIENT or PCRF_VSA_SERVER, fall through to the fixed spec.
		 */
		public boolean matches(int vsaAvpId) {
			// Capabilities Exchange applies to every type except MSCC and Gx
			if (id == AVP_CAPABILITIES_EXHANGE_ANSWER || id == AVP_CAPABILITIES_EXHANGE_REQUEST)
				return (vsaAvpId != MSCC_AVP_SERVER && vsaAvpId != MSCC_AVP_CLIENT && vsaAvpId != GX_AVP_SERVER);
			switch (vsaAvpId) {
			// The combined ids 4 to 6 accept either side and any of the aaa, dcca or mscc groups.
			// Example: AVP_CC_ONE_EVENT is marked client and server with dcca, so AVP_B, AVP_C and
			// AVP_S all accept it.
			case AVP_B:
				return (client || server) && (aaa || dcca || mscc);
			case AVP_C:
				return client && (aaa || dcca || mscc);
			case AVP_S:
				return server && (aaa || dcca || mscc);
			case PCRF_B:
				return (client || server) && pcrf;
			case PCRF_C:
				return client && pcrf;
			case PCRF_S:
				return server && pcrf;
			case OFCS_AVP_SERVER:
				return server && aaa;
			case AAA_AVP_SERVER:
				return (swx || (server && aaa));
			case AAA_AVP_CLIENT:
				return client && aaa;				
			case DCCA_AVP_CLIENT:
				return client && dcca;
			case DCCA_AVP_SERVER:
				return server && dcca;
			case PCRF_AVP_CLIENT:
				return client && pcrf;
			case PCRF_AVP_SERVER:
				return server && pcrf;
			case MSCC_AVP_CLIENT:
				return client && mscc;
			case MSCC_AVP_SERVER:
				return server && mscc;
			case HSS_AVP_CLIENT:
				return client && hss;
			case HSS_AVP_SERVER:
				return server && hss;
			case HSS_SH_AVP_CLIENT:
				return client && sh;
			case HSS_SH_AVP_SERVER:
				return server && sh;
			case GX_AVP_SERVER:
				return server && gx;
			case SWX_AVP_CLIENT:
				return (swx && client);
			case SWX_AVP_SERVER:
				return (swx && server);
			case SWX_AVP_BOTH:
				return swx;
			case S13_AVP_CLIENT:
				return (client && s13);
			case S13_AVP_SERVER:
				return (server && s13);
			case S13_AVP_BOTH:
				return (s13);
			// Every message is offered on a DRA server, whatever its flags.
			case DRA_SERVER:
				return true;
			case SY_AVP_CLIENT:
				return (client && sy);
			case SY_AVP_SERVER:
				return (server && sy);
			case SD_AVP_CLIENT:
				return (client && sd);
			case SD_AVP_SERVER:
				return (server && sd);
			// Mixed node that is a PCRF server, an Sy client and an Sd server. Example:
			// AVP_DIAMETER_SLR matches through client && sy, and AVP_CCA_INITIAL matches through
			// server && pcrf.
			case PCRF_AVP_S_SY_AVP_C:
				return (server && pcrf) || (client && sy) || (server && sd);
            // Mirror image of the previous case: PCRF client, Sy server and Sd client.
            // AVP_DIAMETER_SLA matches through server && sy.
            case PCRF_AVP_C_SY_S_SD_C:
                return (client && pcrf) || (server && sy) || (client && sd);
			case S6T_AVP_CLIENT:
				return (client && s6t);
			case S6T_AVP_SERVER:
				return (server && s6t);
			case S6T_AVP_BOTH:
				return (s6t);
			case T6A_AVP_CLIENT:
				return (client && t6a);
			case T6A_AVP_SERVER:
				return (server && t6a);
			case T6B_AVP_CLIENT:
				return (client && t6b);
			case T6B_AVP_SERVER:
				return (server && t6b);
			case SGD_AVP_CLIENT:
		        return (client && sgd);
            case SGD_AVP_SERVER:
                return (server && sgd);
			// The combined Cx ids accept messages of either Cx sub-interface on the given side.
			case CX_AVP_CLIENT:
				return (client && (cxs || cxi));
			case CX_I_AVP_CLIENT:
				return (client && cxi);
			case CX_I_AVP_SERVER:
				return (server && cxi);
			case CX_S_AVP_CLIENT:
				return (client && cxs);
			case CX_S_AVP_SERVER:
				return (server && cxs);
			case CX_AVP_SERVER:
				return (server && (cxs || cxi));
			case SLG_AVP_CLIENT:
				return (client && slg);
			case SLG_AVP_SERVER:
				return (server && slg);
			case SLH_AVP_CLIENT:
				return (client && slh);
			case SLH_AVP_SERVER:
				return (server && slh);
			case GENERIC_AVP_CLIENT:
				return (client && gen);
			case GENERIC_AVP_SERVER:
				return (server && gen);
			case ZH_AVP_CLIENT:
				return (client && zh);
			case ZH_AVP_SERVER:
				return (server && zh);
			case MB2_AVP_CLIENT:
				return (client && mb2);
			case MB2_AVP_SERVER:
				return (server && mb2);
			// Ids not listed above, including every VSA node id, use the spec. Example: VSAS
			// Account Start (SPEC_AAA_C) with AAA_VSA_CLIENT evaluates client && aaa, which is
			// true.
			default:
				return spec.matches(vsaAvpId);
			}
		}
		
		@Override
		public String toString()
		{
			return label;
		}
	}
		
    /**
     * Copies every per-entry field listed here, but not inherited state such as tclName. The
     * strings are shared, which is harmless because Java strings are immutable. appliesToArr is
     * copied element by element into this entry's own array.
     */
    public void copyFrom(VsaInfo other) {    	
		name = other.name;
		vendorId = other.vendorId;
		type = other.type;
		typeName = other.typeName;
		library = other.library;

		autoIncrement = other.autoIncrement;
		override = other.override;
		remove = other.remove;
		value = other.value;
		format = other.format;

		version = other.version;
		// Copies other's 128 flags in place. Both arrays have the same fixed length, so the length
		// argument never overruns.
		System.arraycopy(other.appliesToArr, 0, appliesToArr, 0, other.appliesToArr.length);
		
		mFlag = other.mFlag;
		pFlag = other.pFlag;
		
		hashType = other.hashType;
		
		instanceFilter = other.instanceFilter;
		variable = other.variable;
		
		isCriteria = other.isCriteria;
		criteriaOperator = other.criteriaOperator;
	}

	/**
	 * Appends this entry as Tcl option text, for example -Type "AVP" -VendorId "5" -Name "x" -Code
	 * "263" -Format "1" -Action append. The optional parts appear only when they apply:
	 * AutoIncrement when true, MFlag and PFlag for an AVP when true, HashType for a VSA, the
	 * criteria pair, a non-empty value, non-zero masks and a filter that is set.
	 */
	public void dumpTclConfig(StringBuilder sb)
	{		
		sb.append( "  -Type \""			).append( getVersionString()	).append( "\"");
		sb.append(" -VendorId \""		).append( getVendorId()		).append( "\"");
		sb.append(" -Name \""			).append( getTypeName()		).append( "\"");
		sb.append(" -Code \""			).append( getType()			).append( "\"");											
		// The closing quote for the Format value is written later, at the start of the
		// AutoIncrement or Action append. Those two appends must therefore stay directly after
		// this one and keep their leading quote.
		sb.append(" -Format \""  		).append( getFormat()		);
		
		if (isAutoIncrement()) {
			sb.append("\" -AutoIncrement \"" ).append(isAutoIncrement());    
		}
		
		// Closes the quote left open after Format or AutoIncrement, then writes the action word
		// without quotes.
		sb.append("\" -Action ").append(getAction());
		
		if (version == VER_AVP) {
			if (isMFlag()) {
				sb.append(" -MFlag ").append(isMFlag());
			}
			if (isPFlag()) {
				sb.append(" -PFlag ").append(isPFlag());
			}
		}
		
		if (version == VER_VSA) {
			sb.append(" -HashType \"").append(getHashType()).append("\"");
		}

		if (isCriteria)
		{
			sb.append(" -IsCriteria " + isCriteria);
			sb.append(" -CriteriaOperator \"").append(getOperator()).append("\"");
		}
		
		if (value != null && value.length() > 0)
		{
			sb.append( " -Value \"" 	).append( XMLHandler.EscapeForTcl(value) ).append( "\"");
		}
		
		// Masks with value 0 are skipped. Mask 0 is written as -MsgBitField and mask i as
		// -MsgBitField(i+1), the same names setAttribute reads back. Example: if only entry 33 is
		// set, mask 1 is 2 and the output is -MsgBitField2 2.
		for (int i = 0; i < NUMBER_MASKS; i++)
		{
			long val = getBoolsAsLong(i);
			if (val > 0)
			{
				if (i == 0)
					sb.append(" -MsgBitField ");
				else
					sb.append(" -MsgBitField" + (i+1) + " ");
				
				sb.append(val);
			}
		}
		
		if (instanceFilter != null)
		{
			sb.append(" -InstanceFilter \"").append(instanceFilter).append("\"");
		}
	}

	/**
	 * Writes a list of entries as Tcl variable lines. First comes a count line; then each entry
	 * gets one data line, and each non-criteria entry also gets the extra-mask, optional filter
	 * and variable lines. The variable number of each non-criteria entry is added to varSet. The
	 * method always returns null.
	 */
	public static String PrintTcl(PrintWriter pw, String varName, ArrayList<VsaInfo> vsas, HashSet<Integer> varSet)
	{
		final int size = vsas.size();
		final String vn = "  variable " + varName + "_";
		// The first line is the count, for example   variable x_cnt 2 for varName x and two
		// entries.
		pw.println("  variable " + varName + "_cnt " + vsas.size());
		
		for (int i = 0; i < size; i++) {
			final VsaInfo vsa = vsas.get(i);
			final long[] boolsAsLongArray = vsa.getBoolsAsLongArray();
			
			// Criterias
			if (vsa.isCriteria) {
				
				// Criterion layout: operator/vendor/code/mask0, then masks 1 to 3 for an AVP
				// (nothing extra for a VSA), then the format, then the hash type for a VSA only,
				// then the escaped value. Example for an AVP: 1/5/263/4/0/0/0/1/abc. After this
				// line the entry skips all remaining lines.
				pw.print(vn + i + "  \"" + vsa.getOperator() + "/" );
				pw.print(vsa.vendorId + "/" + vsa.type + "/" + boolsAsLongArray[0]);
				if (vsa.getVersion() == VER_AVP) {
					for (int j = 1; j < boolsAsLongArray.length; j++) {
						pw.print("/" + boolsAsLongArray[j]);
					}
					pw.print("/" + vsa.getFormat() + "/");
				} else {
					pw.print("/" + vsa.getFormat() + "/" + vsa.hashType + "/");
				}
				pw.println(XMLHandler.EscapeForTcl(vsa.value) + "\" ");
				continue;
			}	
				
   			// Regular layout: vendor/code/mask0/format/flags/options/value, where options is the
   			// AVP option byte or, for a VSA, the hash type.
   			pw.print(vn + i + "  \"" + vsa.vendorId + "/");
   			pw.print(vsa.type + "/" + boolsAsLongArray[0] + "/" + vsa.getFormat());
   			// Example: an AVP with autoIncrement and remove set gives 1 | 4 = 5, and a VSA with
   			// override set gives 2.
   			int flags = 0;
   			
			if (vsa.autoIncrement) {
				flags |= VsaInfo.AUTO_INC_BIT;
			}
			// remove counts only for an AVP, and override is considered only when that test fails,
			// so REMOVE_BIT and OVERRIDE_BIT are never both set.
			if (vsa.version == VER_AVP && vsa.remove) {	
				flags |= VsaInfo.REMOVE_BIT;
			} else if (vsa.override) {
				flags |= VsaInfo.OVERRIDE_BIT;
			}
			pw.print("/" + flags + "/");			
			
			if (vsa.getVersion() == VER_AVP) 
			{
				// Option byte for an AVP: 0x80 when vendorId is non-zero, 0x40 for the M flag and
				// 0x20 for the P flag. Example: vendor 5 with only M set gives 128 + 64 = 192.
				int AvpOpts = 0;
				if (vsa.getVendorId() != 0)					
					AvpOpts |= 0x80;
				if (vsa.isMFlag()) {				
					AvpOpts |= 0x40;
				}
				if (vsa.isPFlag()) {				
					AvpOpts |= 0x20;
				}				
				pw.print(AvpOpts + "/" );
			}
			else
			{
				pw.print(vsa.hashType + "/");
			}
			pw.println(XMLHandler.EscapeForTcl(vsa.value) + "\" ");

			
			// getBoolsAsLongArray always returns NUMBER_MASKS values. This MaskExt line, holding
			// masks 1 to 3 joined by slashes, is therefore written for every non-criteria entry,
			// for example x_MaskExt0 0/0/0.
			if (boolsAsLongArray.length > 1) {
				pw.print(vn + "MaskExt" + i + " ");
				pw.print(boolsAsLongArray[1]);
				for (int j = 2; j < boolsAsLongArray.length; j++) {
					pw.print("/");
					pw.print(boolsAsLongArray[j]);
				}
				pw.println();			
			}
			
			// Print instance filter
			if (vsa.instanceFilter != null)
			{
				// Filter line, for example x_InstanceFilter0 "2,4-6", written only when a filter
				// is set.
				pw.print(vn);
				pw.print("InstanceFilter");
				pw.print(i + " \"");
				pw.println(vsa.instanceFilter  + "\"");
			}
			
			// Print variable
			pw.println(vn + "Var" + i + " " + vsa.variable);
			// Collects the variable number of every non-criteria entry, 0 included, so the caller
			// can see which variables the list uses.
			varSet.add(vsa.variable);
		}
		return null;
	}
	
	/**
	 * Packs the four masks into ints. Bit 31 becomes the int's sign bit, so a mask with entry 31
	 * set comes out negative; if only entry 31 is set, the result is -2147483648.
	 * getBoolsAsLongArray gives the same bits as non-negative longs.
	 */
	public int[] getBoolsAsIntArray2() {
		int[] iarr = new int[NUMBER_MASKS];
		int index = 0;
		for (int i = 0; i < iarr.length; i++) {
			// j runs 1, 2, 4 up to 2^31, which is exactly 32 entries per mask. index keeps
			// counting across masks, so mask i covers entries 32i to 32i+31.
			for (long j = 1; j < (1L << NUMBER_BITS_PER_MASK);) {
				if (appliesToArr[index++]) {
					iarr[i] |= j;
				}
				j = j << 1;
			}
		}
		return  iarr;
	}

	/**
	 * Same packing as getBoolsAsIntArray2, but each mask is a long from 0 to 4294967295. Example:
	 * entries 0, 2 and 33 set give {5, 2, 0, 0}.
	 */
	public long[] getBoolsAsLongArray() {
		long[] larr = new long[NUMBER_MASKS];
		int index = 0;
		for (int i = 0; i < larr.length; i++) {
			for (long j = 1; j < (1L << NUMBER_BITS_PER_MASK);) {
				if (appliesToArr[index++]) {
					larr[i] |= j;
				}
				j = j << 1;
			}
		}
		return  larr;
	}

	/**
	 * Packs mask 0 only and gives the same result as getBoolsAsLong(0); entries 32 and up are not
	 * read.
	 */
	public long getBoolsAsLong() {
		long retval = 0;
		int index = 0;
		for (long i = 1; i < (1L << NUMBER_BITS_PER_MASK);) {
			if (appliesToArr[index++]) {
				retval |= i;
			}
			i = i << 1;
		}
		return retval;
	}

	/**
	 * Packs mask i from entries 32i to 32i+31. i must be 0 to 3, or the array index runs past the
	 * end. Example: i = 1 with entries 32 and 34 set gives 5.
	 */
	public long getBoolsAsLong(int i) {
		long retval = 0;
		int index = i * NUMBER_BITS_PER_MASK;
		for (long j = 1; j < (1L << NUMBER_BITS_PER_MASK);) {
			if (appliesToArr[index++]) {
				retval |= j;
			}
			j = j << 1;
		}
		return retval;
	}
	
	/**
	 * Linear scan over all 128 entries. CheckGroups uses it to reject an AVP that has no message
	 * selected.
	 */
	public boolean appliesToAtLeastOneMessage() {
		for (int i = 0; i < appliesToArr.length; i++) {
			if (appliesToArr[i]) {
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Unpacks bits 0 to 31 of the value into mask index. i = i + i doubles i just like a shift, so
	 * this behaves the same as setBoolsFromLong(int, long). Higher bits are ignored and the other
	 * masks are left untouched.
	 */
	public void setBoolsFromInt2(int index, long boolOfAllBools)
	{
		int ioffset = index * NUMBER_BITS_PER_MASK;
		for (long i = 1; i < (1L << NUMBER_BITS_PER_MASK);i=i+i) {
			appliesToArr[ioffset++] = ((boolOfAllBools & i) != 0);
		}
	}
	
	/**
	 * Unpacks up to NUMBER_MASKS ints in order. Extra array elements are ignored, and masks beyond
	 * the end of a short array keep their current flags. A negative int sets entry 31 of its mask,
	 * because the sign-extended value has bit 31 set.
	 */
	public void setBoolsFromIntArray2(int[] boolOfAllBools) {
		int index = 0;
		for (int i = 0; i < boolOfAllBools.length && i < NUMBER_MASKS; i++) {
			for (long j = 1; j < (1L << NUMBER_BITS_PER_MASK); j = j << 1) {
				appliesToArr[index++] = ((boolOfAllBools[i] & j) != 0);
			}
		}
	}
	
	/**
	 * Spreads one long over the array from entry 0: entries 0 to 63 take bits 0 to 63. After bit
	 * 63 the shift leaves i at 0, so entries 64 to 127 are always cleared. Example: 0x100000001L
	 * sets entries 0 and 32 and clears everything else.
	 */
	public void setBoolsFromLong(long boolOfAllBools) {
		long i = 1;
		for (int index = 0; index < appliesToArr.length; index++) {
			appliesToArr[index] = ((boolOfAllBools & i) != 0);
			i = i << 1;
		}
	}
	
	/**
	 * Reads element index of the array, not element 0, and writes its bits 0 to 31 into mask
	 * index. The array must therefore have more than index elements.
	 */
	public void setBoolsFromLongArray(int index, long[] boolOfAllBools) {
		int ioffset = index * NUMBER_BITS_PER_MASK;
		for (long i = 1; i < (1L << NUMBER_BITS_PER_MASK);) {
			appliesToArr[ioffset++] = ((boolOfAllBools[index] & i) != 0);
			i = i << 1;
		}
	}
	
	/**
	 * Rewrites only mask index, which is entries 32*index to 32*index+31, from bits 0 to 31 of the
	 * value; setAttribute uses it for every MsgBitField attribute. Example: index 2 with value 6
	 * sets entries 65 and 66 and clears the rest of that mask.
	 */
	public void setBoolsFromLong(int index, long boolOfAllBools)
	{
		int ioffset = index * NUMBER_BITS_PER_MASK;
		for (long i = 1; i < (1L << NUMBER_BITS_PER_MASK);) {
			appliesToArr[ioffset++] = ((boolOfAllBools & i) != 0);
			i = i << 1;
		}
	}
	
	// Overrides
	public boolean equals(Object o) {
		// Compares the settings that are written out for the entry, but not name, library or
		// instanceFilter. If the other entry's value or typeName is null, the result is false even
		// when this entry's field is null too.
		if (this == o)
			return true;
		
		if (o instanceof VsaInfo)
		{
			VsaInfo oo = (VsaInfo)o;
			if (oo.mFlag == this.mFlag && 
				oo.pFlag == this.pFlag &&			
				oo.autoIncrement == this.autoIncrement && 
				oo.override == this.override &&	
				oo.format == this.format &&
				oo.hashType == this.hashType &&
				oo.type  == this.type &&
				oo.vendorId == this.vendorId &&
				oo.version == this.version &&
				oo.value != null &&
				oo.value.equals(this.value) &&
				oo.typeName != null &&
				oo.typeName.equals(this.typeName) &&				
				Arrays.equals(oo.appliesToArr, this.appliesToArr) && 
				oo.variable == this.variable && 
				oo.remove == this.remove && 
				oo.isCriteria == this.isCriteria && 
				oo.criteriaOperator == this.criteriaOperator)
			{
				return true;
			}		
		}
		return false;
	}	
	   
    /**
     * Returns the display name when one is set, otherwise the inherited string. name must not be
     * null.
     */
    public String toString()
    {
    	if (name.length() > 0)
    		return name;    		
    	return super.toString();
    }    

    // Accessor methods
    public int getVersion()
    {
    	return version;
    }
    
    public String getVersionString()
    {
       	if (version == VER_AVP)
    		return "AVP";
    	return "VSA";
    }
    
    public void setVersion(int version)
    {
    	this.version = version;
    }
    
    public int getLibrary()
    {
    	return library;
    }
    
    public void setLibrary(short library)
    {
    	this.library = library;
    }
    
    public String getName()
    {
    	return name;
    }
    
    public void setName(String name)
    {
    	this.name = name;
    }

    /** The name with its vendor and type code, e.g. "Session-Id (0/263)". */
    public String getDisplayName()
    {
    	return name + " (" + vendorId + "/" + type + ")";
    }
    
    public int getType()
    {
    	return type;
    }
    
    public void setType(int type)
    {
    	this.type = type;
    }
    
    public String getTypeName()
    {
    	return typeName;
    }
    
    public void setTypeName(String typeName)
    {
    	this.typeName = typeName;
    }

    
    // Bit fields    
    public boolean isAutoIncrement()
    {
    	return autoIncrement;
    }
    
    public void setAutoIncrement(boolean autoIncrement)
    {
    	this.autoIncrement = autoIncrement;
    }
    
    public boolean isOverride()
    {
    	return override;
    }
    
    public void setOverride(boolean override)
    {
    	this.override = override;
    }
    
    public boolean isRemove()
    {
    	return remove;
    }
    
    public void setRemove(boolean remove)
    {
    	this.remove = remove;
    }
    
    /**
     * Precedence is override first, then remove (AVP only), otherwise append. Example: a VSA with
     * remove true and override false reports append, and an AVP with both flags true reports
     * override.
     */
    public String getAction()
    {
    	if (override)
    		return "override";
    	if (version == VsaInfo.VER_AVP && remove)
    		return "remove";
    	return "append";
    }
    
    public byte getFormat()
    {
    	return format;
    }
    
    public void setFormat(byte format)
    {
    	this.format = format;
    }
    

    public String getValue()
    {
    	return value;
    }
    
    public void setValue(String value)
    {
    	this.value = value;
    }

    public int getVendorId()
    {
    	return vendorId;
    }
    
    public void setVendorId(int vendorId)
    {
    	this.vendorId = vendorId;
    }
	    
    public void setMFlag(boolean mFlag)
    {
    	this.mFlag = mFlag;
    }
    
    public boolean isMFlag()
    {
    	return mFlag;
    }
    
    public void setPFlag(boolean pFlag)
    {
    	this.pFlag = pFlag;
    }
    
    public boolean isPFlag()
    {
    	return pFlag;
    }
    
    /**
     * Summary of the AVP flags as MP, M or P. It is empty for a VSA, and also when neither flag is
     * set.
     */
    public String getMPFlag()
    {
    	if (version == VER_AVP) {
	    	if (isMFlag() && isPFlag())			
				return "MP";
			else if (isMFlag())
				return "M";
			else if (isPFlag())
				return "P";
    	}
    	return "";    	
    }

    // VSA
    
    public void setHashType(short hashType)
    {
    	this.hashType = hashType;
    }
    
    public int getHashType()
    {
    	return hashType;
    }
    
    public void setInstanceFilter(String instanceFilter)
    {
    	this.instanceFilter = instanceFilter;
    }
    
    public String getInstanceFilter()
    {
    	return instanceFilter;
    }
    
    public void setVariable(int variable)
    {
    	this.variable = variable;
    }
    
    public int getVariable()
    {
    	return variable;
    }

    // Criteria
    public void setCriteria(boolean isCriteria)
    {
    	this.isCriteria = isCriteria;
    }
    
    public void setOperator(int criteriaOperator)
    {
    	this.criteriaOperator = criteriaOperator;
    }
    
    public int getOperator()
    {
    	return criteriaOperator;
    }

	/**
	 * Builds the full attribute list for Tcl. MsgBitField, MsgBitField2 and MsgBitField3 are
	 * always present, and MsgBitField4 only when it is non-zero. CriteriaOperator and IsCriteria
	 * appear only for a criterion, HashType only for a VSA, InstanceFilter only when set, and
	 * Variable only when it is above 0.
	 */
	@Override
	public TclObject getAllAttributes() throws TclException
	{
		final TclUtil t = new TclUtil();
		
		t.add("Action",					getAction());
		t.add("AutoIncrement",			isAutoIncrement());
		t.add("Class",					tclName);
		t.add("Code",					type);		
		if (isCriteria)
		{
			t.add("CriteriaOperator",	getOperator());
		}
		t.add("Format",					getFormat());
		if (version == VER_VSA)
		{
			t.add("HashType",			getHashType());
		}
		if (instanceFilter != null)
		{
			t.add("InstanceFilter",		instanceFilter);
		}
		if (isCriteria)
		{
			t.add("IsCriteria",			isCriteria);
		}		
		t.add("MFlag",					isMFlag());
		t.add("MsgBitField",			getBoolsAsLong());
		t.add("MsgBitField2",			getBoolsAsLong(1));
		t.add("MsgBitField3",			getBoolsAsLong(2));
		
		if (getBoolsAsLong(3) > 0)
			t.add("MsgBitField4",			getBoolsAsLong(3));
		
		t.add("Name",					getTypeName());		
		t.add("PFlag",					isPFlag());
		t.add("Type",					getVersionString());
		t.add("Value",					getValue());
		if (getVariable() > 0)
		{
			t.add("Variable",				getVariable());
		}
		t.add("VendorId", 				getVendorId());
		return t.getList();
	}		
	
	/**
	 * Returns one attribute as a name/value pair for Tcl. The name is lower-cased first, so
	 * lookups are case-insensitive. An unrecognised name ends in an unknown-attribute
	 * TclException.
	 */
	@Override
	public TclObject getAttribute(TclJavaObjectRef TclObj) throws TclException {
		String key = TclObj.name.toLowerCase();			
		if (key.startsWith("children"))
			throw TclUtil.NoChildrenMsg(tclName);
		if (key.equals("value"))
			return TclUtil.CreatePair("Value", getValue());
		if (key.equals("type"))
			return TclUtil.CreatePair("Type", getVersionString());	
		if (key.equals("name"))
			return TclUtil.CreatePair("Name", getTypeName());		
		if (key.equals("vendorid"))
			return TclUtil.CreatePair("VendorId", getVendorId());
		if (key.equals("code"))
			return TclUtil.CreatePair("Code", getType());
		if (key.equals("format"))
			return TclUtil.CreatePair("Format", getFormat());
		if (key.equals("autoincrement"))
			return TclUtil.CreatePair("AutoIncrement", isAutoIncrement());
		if (key.equals("action"))
			return TclUtil.CreatePair("Action", getAction());
		if (key.equals("override")) {
			TclUtil.Log(TclUtil.LOG_IMPORTANT, "Override attribute is deprecated, use Action");
			return TclUtil.CreatePair("Override", isOverride());
		}
		if (key.equals("remove")) {
			TclUtil.Log(TclUtil.LOG_IMPORTANT, "Remove attribute is deprecated, use Action");			
			return TclUtil.CreatePair("Remove", isRemove());
		}

		if (key.equals("mflag"))
			return TclUtil.CreatePair("MFlag", isMFlag());
		if (key.equals("pflag"))
			return TclUtil.CreatePair("PFlag", isPFlag());
		if (key.equals("hashtype"))
			return TclUtil.CreatePair("HashType", getHashType());
		if (key.equals("instancefilter"))
		{
			if (instanceFilter != null)
			{
				return TclUtil.CreatePair("InstanceFilter", instanceFilter);
			}
			// A filter that is not set reads back as an empty string instead of failing.
			return TclUtil.CreatePair("InstanceFilter", "");
		}		
		if (key.equals("msgbitfield")) {
			return TclUtil.CreatePair("MsgBitField", getBoolsAsLong());
		}
		
		// Mask extentions, MsgBitField[2-NUMBER_MASKS]
		if (key.startsWith("msgbitfield") && key.length() > 11)
		{			
			// The suffix after msgbitfield (11 characters) must be 2 to NUMBER_MASKS, and it reads
			// mask suffix - 1, so msgbitfield3 reads mask 2. A non-numeric suffix, or one out of
			// range, is reported as an unknown attribute.
			try
			{				
				short messageNum = Short.parseShort(key.substring(11));
				
				if (messageNum < 2 || messageNum > NUMBER_MASKS)
				{
					throw TclUtil.UnknownWritableAttribute(tclName, TclObj.name);
				}
				return TclUtil.CreatePair("MsgBitField" +  messageNum, getBoolsAsLong(messageNum - 1));
			}
			catch (NumberFormatException e)
			{
				throw TclUtil.UnknownWritableAttribute(tclName, TclObj.name);
			}
		}
			
		
		// Message Indicators
		if (key.startsWith("message")) {
			try {
				// messageN reads appliesToArr[N] directly; for example, message33 is bit 1 of mask
				// 1. Any failure, whether a bad number or an index outside 0 to 127, becomes an
				// unknown-attribute error.
				int messageNum = Integer.parseInt(key.substring(7));
				return TclUtil.CreatePair("Message" + messageNum, getMessageInd(messageNum));
			} catch (Exception e)
			{
				throw TclUtil.UnknownAttribute(tclName, key);
			}
		}
		if (key.equals("variable"))
			return TclUtil.CreatePair("Variable", getVariable());		
		if (key.equals("class")) 
			return TclUtil.CreatePair("Class", tclName);		
		if (key.equals("iscriteria")) 
			return TclUtil.CreatePair("IsCriteria", isCriteria);			
		if (key.equals("criteriaoperator"))
			return TclUtil.CreatePair("CriteriaOperator", getOperator());
		throw TclUtil.UnknownAttribute(tclName, key);
	}
		
	/**
	 * Applies one Tcl attribute to the entry. Names are lower-cased first. Type, Action and the
	 * booleans are parsed from text, and numeric settings are range-checked. An unknown or
	 * read-only name raises an unknown-writable-attribute error. Each failing check throws before
	 * the field it guards is changed.
	 */
	@Override
	public void setAttribute(TclJavaObjectRef TclObj, TclObject val) throws TclException {
			String key = TclObj.name.toLowerCase();				
			if (key.startsWith("children"))
				throw TclUtil.NoChildrenMsg(tclName);
			
			if (key.equals("value"))			
				setValue(val.toString());
			
			else if (key.equals("type"))
			{
				// The comparison is case-insensitive, so avp, AVP and Avp all set VER_AVP.
				// Changing the type leaves remove and the other flags as they are.
				final String s = val.toString().toLowerCase();
				if ("avp".equals(s))
				{
					setVersion(VER_AVP);
				}
				else if ("vsa".equals(s))
				{
					setVersion(VER_VSA);
				}
				else
				{
					throw TclUtil.GenericException("Invalid VSA Type, use either AVP or VSA");
				}
			}
			else if (key.equals("name"))
			{
				setTypeName(val.toString());
			}
			else if (key.equals("vendorid"))
			{
				setVendorId(TclUtil.ParseInt(val));				
			}			
			else if (key.equals("code"))
				setType(TclUtil.ParseInt(val));				
			else if (key.equals("format"))				
				setFormat((byte)TclUtil.ParseInt(val));
			else if (key.equals("autoincrement"))
				setAutoIncrement(TclUtil.ParseBoolean(val));								
			else if (key.equals("override")) {
				TclUtil.Log(TclUtil.LOG_IMPORTANT, "Override attribute is deprecated, use Action");
				setOverride(TclUtil.ParseBoolean(val));
				// Keeps the two deprecated flags exclusive: turning override on clears remove, and
				// turning remove on (below) clears override.
				if (override)
					remove = false;
			}
			else if (key.equals("remove")) {
				TclUtil.Log(TclUtil.LOG_IMPORTANT, "Remove attribute is deprecated, use Action");				
				setRemove(TclUtil.ParseBoolean(val));
				if (remove)
					override = false;
			}			
			else if (key.equals("action")) {				
				// remove is refused for a VSA, so a VSA's action can only be append or override.
				// Each accepted word sets both flags; append, for example, clears both override
				// and remove.
				if (val.toString().equalsIgnoreCase("remove"))
				{
					if (version != VsaInfo.VER_AVP)
					{
						throw TclUtil.GenericException("Invalid Action, must be append or override for VSAs");
					}
					remove = true;
					override = false;
				}
				else if (val.toString().equalsIgnoreCase("override"))
				{
					override = true;
					remove = false;
				}
				else if (val.toString().equalsIgnoreCase("append"))
				{
					override = false;
					remove = false;
				}
				else
				{
					throw TclUtil.GenericException("Invalid Action, must be append, override, or remove");
 				}
			}
			else if (key.equals("mflag"))
				setMFlag(TclUtil.ParseBoolean(val));
			else if (key.equals("pflag"))
				setPFlag(TclUtil.ParseBoolean(val));
			else if (key.equals("hashtype"))
			{
				short hashType = (short)TclUtil.ParseInt(val);
				// Accepts 0 to HASH_MAX, which covers None, MD5 and SMD5.
				TclUtil.CheckRange("HashType", hashType, 0L, (long)HASH_MAX);

				setHashType(hashType);
			}			
			else if (key.equals("instancefilter"))
			{
				try
				{
					// The filter is parsed only to validate it: the parsed ranges are discarded
					// and the raw text is stored. An empty string fails with the message not
					// filled out.
					ParseInstanceFilter(val.toString());
				}
				catch (ValidationException e)
				{
					throw TclUtil.GenericException("Invalid InstanceFilter " + e.getMessage());
				}
				setInstanceFilter(val.toString());
			}
			// For tcl, we use longs and must handle all 32 bits coming as negatives as 4294967296
			else if (key.equals("msgbitfield"))
			{
				// A negative string is parsed as an int and OR'd with 0x80000000 to restore bit
				// 31. Only mask 0 is rewritten.
				if (val.toString().startsWith("-"))
				{
					setBoolsFromLong(0, TclUtil.ParseInt(val) | 0x80000000L);
				}
				else
				{
					// A non-negative value is parsed as a long. setBoolsFromLong keeps only its
					// bits 0 to 31, so 4294967295 sets all of mask 0.
					setBoolsFromLong(0, TclUtil.ParseLong(val));
				}
			}
			// Mask extentions, MsgBitField[2-NUMBER_MASKS]
			else if (key.startsWith("msgbitfield") && key.length() > 11)
			{
				try
				{
					// Same suffix rule as in getAttribute: 2 to NUMBER_MASKS, mapped to mask
					// messageNum - 1. Only bits 0 to 31 of the value are used.
					short messageNum = Short.parseShort(key.substring(11));
					if (messageNum < 2 || messageNum > NUMBER_MASKS)
					{
						throw TclUtil.UnknownWritableAttribute(tclName, TclObj.name);
					}
					setBoolsFromLong(messageNum - 1, TclUtil.ParseLong(val));
				}
				catch (NumberFormatException e)
				{
					throw TclUtil.UnknownWritableAttribute(tclName, TclObj.name);
				}
			}
			else if (key.startsWith("message")) {
				try {
					// messageN sets one flag. An index outside 0 to 127 raises
					// ArrayIndexOutOfBoundsException, which is reported as an unknown attribute.
					int ind = Integer.parseInt(key.substring(7));
					setMessageInd(ind, TclUtil.ParseBoolean(val));
				} catch (NumberFormatException e)
				{
					throw TclUtil.UnknownAttribute(tclName, key);
				} catch (ArrayIndexOutOfBoundsException e)
				{
					throw TclUtil.UnknownAttribute(tclName, key);
				}
			}
			else if (key.equals("variable")) {
				int var = TclUtil.ParseInt(val);
				// Only 0 to NUM_VARIABLES (10) is allowed, matching the VARIABLES labels.
				TclUtil.CheckRange("Variable", var, 0L, (long)NUM_VARIABLES);
				setVariable(var);
			}													
			else if (key.equals("iscriteria"))
				setCriteria(TclUtil.ParseBoolean(val));
			else if (key.equals("criteriaoperator"))
			{
				// The allowed range is OPER_NOT_PRESENT to OPER_MAX, that is 0 to 6. Whether the
				// operator suits the format is left to validate.
				short op = (short)TclUtil.ParseInt(val);
				TclUtil.CheckRange("CriteriaOperator", op, 0L, (long)OPER_MAX);
				setOperator(op);
			}			
			else
				throw TclUtil.UnknownWritableAttribute(tclName, TclObj.name);
	}
	
	/**
	 * ind must be 0 to 127. Callers outside this class receive the raw
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean getMessageInd(int ind) {
		return appliesToArr[ind];            
	}
	
	public void setMessageInd(int ind, boolean appliesTo) {
		appliesToArr[ind] = appliesTo;
	}

	/**
	 * Checks a whole list of entries and returns an error text or null. A null or empty list, or
	 * one whose first entry is a VSA, is not checked. Otherwise each AVP must select a message
	 * unless the test is generic, GROUPED and GROUPED_END markers must nest, and every entry
	 * inside a group must use the same mask 0 as the outermost GROUPED. Positions in the messages
	 * are 1-based.
	 */
	public static String CheckGroups(P_VSA t)
	{
		int level = 0, start = 0;
		long mask = 0;
		ArrayList<?> infos = t.vsas; 
				
		if (infos == null || infos.size() == 0)
		{
			return null;
		}
		
		// Only the first entry's version is checked, so the list is treated as either all VSA or
		// all AVP.
		if (((VsaInfo) infos.get(0)).version != VER_AVP) // VSA
		{
			return null;
		}
		
		String err = null;
		for (int i = 0; i < infos.size(); i++)
		{
			VsaInfo vsa = (VsaInfo) infos.get(i);
			// Returns at once with a 1-based position; for the third entry the message ends in #3.
			if (t.isGeneric == false && vsa.appliesToAtLeastOneMessage() == false)
			{
				return "Each AVP must apply to at least one message type, see #" + ++i;
			}
			
			long m = vsa.getBoolsAsLong();
			
			// Only the outermost GROUPED sets the reference mask, and nested groups are compared
			// against it too. start records the most recently opened group.
			if (vsa.getFormat() == VsaInfo.AVP_GROUPED)
			{
				if (level == 0)
				{
					mask = m;
				}
				level++;
				start = i;
			}
			// The GROUPED and GROUPED_END entries are themselves inside the check, because level
			// is raised before it and lowered after it. Example: masks 3, 3, 3 for GROUPED,
			// UINT32, GROUPED_END pass; a middle mask of 1 records an error for #2.
			if (level > 0	) // Inside group
			{
				if (m != mask)
				{
					// Recorded rather than returned: scanning continues, so a structural error
					// found later still takes precedence, and the last mismatch seen is the one
					// reported.
					err = "One or more grouped AVPs do not have matching message selections, see #" + (1 + i);
				}
			}
			if (vsa.getFormat() == VsaInfo.AVP_GROUPED_END)
			{
				level--;
			}
			// A GROUPED_END with no open group. start is still 0 when no group has been opened
			// yet, or when the last group began at #1; in that case the message omits the
			// last-group position.
			if (level < 0)
			{
				if (start == 0)
				{
					return "A " + AVP_FORMATS[AVP_GROUPED_END] + " AVP without an opening " + AVP_FORMATS[AVP_GROUPED] + " AVP occurred at #" + (++i); 
				}
				else
				{
					return "A " + AVP_FORMATS[AVP_GROUPED_END] + " AVP without an opening " + AVP_FORMATS[AVP_GROUPED] + " AVP occurred at #" + (++i) + ", the last group started @" + (1 + start);	
				}
			}					
		}
		// An unclosed group is reported in place of any stored mask mismatch.
		if (level != 0)
		{					
			return "An " + AVP_FORMATS[AVP_GROUPED] + " AVP does not have a closing " + AVP_FORMATS[AVP_GROUPED_END] + " AVP, last group started @ #" + (1 + start);
		}
		
		return err;
	}
	
	/**
	 * Checks one entry and returns the first error text, or null when it is valid. The order is:
	 * format, criteria operator rules, criteria format and empty-value rules, vendor id range,
	 * value length, type or code range, and finally type name length. value and typeName must be
	 * non-null.
	 */
	public String validate()
	{
		boolean haveOp = false, hv = false, hash = false;
		
		// Check
		if (version == VsaInfo.VER_VSA)
		{
			// A criterion with OPER_NOT_PRESENT skips the format check, because its value must be
			// empty anyway; that rule is checked further down.
			if (criteriaOperator != OPER_NOT_PRESENT || this.isCriteria == false) {
				String s = validateVsaFormat();
				if (s != null)
					return s;				
			}
			
			// Equality operators work with any format, while the ordering operators need UINT32 or
			// UINT16 and no hash. Example: a UINT32 criterion with MD5 hashing and > fails with
			// the operator-for-format error.
			if (this.isCriteria && criteriaOperator != OPER_NOT_PRESENT )
			{
				// Formats
				hv = this.format == VsaInfo.FMT_UINT32 || this.format == VsaInfo.FMT_UINT16;			
				// Hash Type
				hash = this.hashType == VsaInfo.HASH_NONE;
				// Operators
				haveOp = (criteriaOperator == OPER_EQUAL || criteriaOperator == OPER_UNEQUAL);
				
				// Check Operator OUT of RANGE
				if (criteriaOperator < OPER_NOT_PRESENT || criteriaOperator > OPER_MAX)
				{
					return "Invalid VSA operator (" + criteriaOperator + ") valid range " + OPER_NOT_PRESENT + "-" + OPER_MAX;
				}		
				else if (haveOp == false && (hv == false || hash == false))
				{
					return "Invalid VSA operator for specified VSA format";
				}
			}
		}
		else // AVP
		{
			if (criteriaOperator != OPER_NOT_PRESENT || this.isCriteria== false) {
				
				String s = validateAvpFormat();
				if (s != null)
					return s;	
				
			}
			
			if (this.isCriteria && this.criteriaOperator != OPER_NOT_PRESENT )
			{
				// For an AVP the ordering operators need UINT64 or UINT32, and there is no hash
				// condition.
				hv = this.format == VsaInfo.AVP_UINT64 || this.format == VsaInfo.AVP_UINT32;
				haveOp = (criteriaOperator == OPER_EQUAL || criteriaOperator == OPER_UNEQUAL);
				
				// Check Operator Out of Range
				if (criteriaOperator < OPER_NOT_PRESENT || criteriaOperator > OPER_MAX)
				{
					return "Invalid AVP operator (" + criteriaOperator + ") valid range " + OPER_NOT_PRESENT + "-" + OPER_MAX;
				}		
				else if (haveOp == false && hv == false)
				{
					return "Invalid AVP operator for specified VSA format";
				}
			}
		}
		
		// SSE_USERNAME and USE_PRECONFIGURED are rejected for a criterion under either version,
		// but their ids differ: 3 and 8 for a VSA, 3 and 9 for an AVP.
		if (isCriteria)
		{
			if (version == VsaInfo.VER_VSA)
			{
				
				if (this.format == FMT_SSE_USERNAME || this.format == FMT_USE_PRECONFIGURED)
				{
					return "Invalid format for VSA Criteria, cannot be SSE_USERNAME or USE_PRECONFIGURED";
				}				
			}
			else if (this.format == AVP_USE_PRECONFIGURED || this.format == AVP_SSE_USERNAME)
			{
				return "Invalid format for AVP Criteria, cannot be SSE_USERNAME or USE_PRECONFIGURED";
			}	
		
			// OPER_NOT_PRESENT requires an empty value, so any value text is rejected with it.
			if (criteriaOperator == OPER_NOT_PRESENT && this.value.isEmpty() == false) {				
				return "Invalid non empty value for Criteria with Match Criteria Not Present";
			}
		}
		
		// VendorId				
		if (vendorId < 0 || vendorId > MAX_VENDOR_ID)
		{
			// The vendor id must be 0 to 16777215.
			return Strings.GTEandLTE("vendor ID","0",String.valueOf(MAX_VENDOR_ID));
		}
		
		// Value
		if (version == VsaInfo.VER_AVP &&  format == FMT_HEX_STRING)
		{
			// FMT_HEX_STRING and AVP_HEX_STRING share the id 2, so this branch covers an AVP hex
			// string, which may be up to 1500 characters long.
			if (value.length() > MAX_VALUE_CHARS_HEX)
			{
				return "The value must be between 0 and " + MAX_VALUE_CHARS_HEX + " characters in length";
			}
		}
		else
		{
			// Every other case is limited by vendor: 253 characters with vendor 0, and 247
			// otherwise. Example: a 250-character TEXT value passes with vendor 0 and fails with
			// vendor 5.
			if (vendorId == 0)
			{
				if (value.length() > MAX_VALUE_CHARS_VID_0)
				{
					return "The value must be between 0 and " + MAX_VALUE_CHARS_VID_0 + " characters in length";
				}
			}
			else 
			{
				if (value.length() > MAX_VALUE_CHARS)
				{
					return "The value must be between 0 and " + MAX_VALUE_CHARS + " characters in length";
				}
			}			
		}
		
		// Type
		if (version == VER_VSA)
		{
			// A VSA type must be 0 to 255, and an AVP code 0 to 67108863.
			if (type > MAX_TYPE || type < 0)
			{
				return "The type must be between 0 and " + MAX_TYPE;
			}
		}
		else
		{
			if (type > MAX_AVP_TYPE ||  type < 0)
			{
				return "The code must be between 0 and " + MAX_AVP_TYPE;
			}
		}
		
		// Typename
		if (typeName.length() > MAX_TYPENAME_CHARS)
		{
			return "The name must be between 0 and " + MAX_TYPENAME_CHARS + " characters in length";
		}
		
		return null;
	}
	
	/**
	 * Checks value against the VSA format and returns an error text or null. Formats without a
	 * case, including FMT_OLD_STRING (6), are reported as Invalid VSA format.
	 */
	private String validateVsaFormat()
	{
		final String err = "For " + VSA_FORMATS[0] + " format, " +
				"the value must be an unsigned 32-bit integer (0 - " + VsaInfo.MAX_UINT32 + ")";
		
		switch (this.format)
		{
		case VsaInfo.FMT_UINT16:
		{
			try
			{
				// Parsing as a long lets values above 65535 reach the explicit range test. A parse
				// failure and an out-of-range number both land in the catch and give the 16-bit
				// message; for example, 70000 parses but exceeds 65535.
				long v = Long.parseLong(value);
				if (v < 0 || v > MAX_UINT16)
				{
					throw new NumberFormatException();
				}
			}
			catch (NumberFormatException e)
			{
				return "For " + VSA_FORMATS[7] + " format, " +
						"the value must be an unsigned 16-bit integer (0 - " + VsaInfo.MAX_UINT16 + ")";
			}
		}
		break;
		case VsaInfo.FMT_UINT32:
		{
			try
			{
				long v = Long.parseLong(value);
				if (v < 0 || v > MAX_UINT32)
				{
					throw new NumberFormatException();
				}
			}
			catch (NumberFormatException e)
			{
				return err;
			}
		}
		break;
		case VsaInfo.FMT_MAC_ADDRESS:
		{
			// Six pairs of hex digits with a colon or hyphen between them. The separators may be
			// mixed, so 00:1a-2B:3c:4D:5e passes, but single-digit groups do not.
			if (this.value.matches("([0-9a-fA-F][0-9a-fA-F][:-]){5}([0-9a-fA-F][0-9a-fA-F])") == false) {
				return "For " + VSA_FORMATS[9] + " formats, " +
						"the value must be a MAC Address";
			}
		}
		break;
		case VsaInfo.FMT_IPV4:
		{
			// A non-null result from IpAddressUtil is treated as the reason for failure and
			// appended to the message.
			final String ipErr = IpAddressUtil.IsValidAddress(this.value, true, true);
			if (ipErr != null) {
				return "For " + VSA_FORMATS[4] + " formats, " +
						"the value must be an IPv4 Address, " + ipErr;
			}
		}
		break;
		case VsaInfo.FMT_IPV6:
		{
			final String ipErr = IpAddressUtil.IsValidAddress(this.value, false, true);
			if (ipErr != null) {
				return "For " + VSA_FORMATS[5] + " formats, " +
						"the value must be an IPv6 Address, " + ipErr;
			}
		}
		break;
		case VsaInfo.FMT_TEXT:
		case VsaInfo.FMT_SSE_USERNAME:
		case VsaInfo.FMT_USE_PRECONFIGURED:
		// The free-text formats are not checked here, although validate still limits their length.
		case VsaInfo.FMT_STRING:
			
			// No need to check string as it has no limitations
			
			break;
		case VsaInfo.FMT_HEX_STRING:
			// Check chars
			if (!this.value.matches("[a-fA-F0-9]*"))
			{
				// Any count of hex digits passes this check, including none.
				return "For " + VSA_FORMATS[2] + " formats, " +
						"the value can only contain hex characters";
			}
			break;
		default:
			return "Invalid VSA format";
		}
		return null;
	}
	
	/**
	 * AVP counterpart of validateVsaFormat, using the AVP_* ids. UINT64 is delegated to
	 * LongHexTextField, and the grouping markers, like the text formats, accept any value.
	 */
	private String validateAvpFormat()
	{
		final String err = "For " + AVP_FORMATS[AVP_UINT32] + " format, " +
				"the value must be an unsigned 32-bit integer (0 - " + VsaInfo.MAX_UINT32 + ")";
		
		switch (this.format)
		{
		case VsaInfo.AVP_UINT32:
		{
			try
			{
				long v = Long.parseLong(value);
				if (v < 0 || v > MAX_UINT32)
				{
					throw new NumberFormatException();
				}
			}
			catch (NumberFormatException e)
			{
				return err;
			}
		}
		break;
		case VsaInfo.AVP_UINT64:
		{			
			if (LongHexTextField.IsValidUINT64(value) == false)
			{
				return "For " + AVP_FORMATS[AVP_UINT64] + " format, " +
						"the value must be an unsigned 64-bit integer (0 - 18,446,744,073,709,551,615)";
			}
		}
		break;
		case VsaInfo.AVP_MAC_ADDRESS:
		{
			if (this.value.matches("([0-9a-fA-F][0-9a-fA-F][:-]){5}([0-9a-fA-F][0-9a-fA-F])") == false) {
				return "For " + AVP_FORMATS[AVP_MAC_ADDRESS] + " formats, " +
						"the value must be a MAC Address";
			}
		}
		break;
		case VsaInfo.AVP_IPV4:
		{
			final String ipErr = IpAddressUtil.IsValidAddress(this.value, true, true);
			if (ipErr != null) {
				return "For " + AVP_FORMATS[AVP_IPV4] + " formats, " +
						"the value must be an IPv4 Address, " + ipErr;
			}
		}
		break;
		case VsaInfo.AVP_IPV6:
		{
			final String ipErr = IpAddressUtil.IsValidAddress(this.value, false, true);
			if (ipErr != null) {
				return "For " + AVP_FORMATS[AVP_IPV6] + " formats, " +
						"the value must be an IPv6 Address, " + ipErr;
			}
		}
		break;
		case VsaInfo.AVP_TEXT:
		case VsaInfo.AVP_SSE_USERNAME:
		case VsaInfo.AVP_GROUPED:
		case VsaInfo.AVP_GROUPED_END:
		case VsaInfo.AVP_USE_PRECONFIGURED:
			
			// No need to check string as it has no limitations
			
			break;
		case VsaInfo.AVP_HEX_STRING:
			// Check chars
			if (!this.value.matches("[a-fA-F0-9]*"))
			{
				return "For " + AVP_FORMATS[AVP_HEX_STRING] + " formats, " +
						"the value can only contain hex characters";
			}
			break;
		default:
			return "Invalid AVP format";
		}
		return null;	
	}
	
	/**
	 * Turns a node-type name or number into an id. Numeric text is returned as parsed. Otherwise,
	 * nine lower-case names from vsa to pcrf_s map to ids 1 to 9; matching is case-sensitive and
	 * any other text gives 0. Example: "avp_s" gives AVP_S (6), and "301" gives 301.
	 */
	static public int GetType(String type) {
		
		if (type == null) {
			throw new NullPointerException("VSA/AVP type is null");
		}

		int retval = 0;
		try {
			retval = Integer.parseInt(type);
		} catch (Exception e) {
			if (type.equals("vsa"))
				retval = VSA_B;
			if (type.equals("vsa_c"))
				retval = VSA_C;
			if (type.equals("vsa_s"))
				retval = VSA_S;
			if (type.equals("avp"))
				retval = AVP_B;
			if (type.equals("avp_c"))
				retval = AVP_C;
			if (type.equals("avp_s"))
				retval = AVP_S;
			if (type.equals("pcrf"))
				retval = PCRF_B;
			if (type.equals("pcrf_c"))
				retval = PCRF_C;
			if (type.equals("pcrf_s"))
				retval = PCRF_S;
		}
		return retval;
	}
	
    /**
     * True exactly when the id gets the VSAS array. The test compares identity, so it relies on
     * GetMessagesForType returning the shared array itself.
     */
    static public boolean IsRadiusType(int type) {
    	return GetMessagesForType(type) == VSAS;
    }

    static public Message[] GetMessagesForType(int type)
    {
            return GetMessagesForType(type, false);
    }

    /**
     * Below 100, the VSA and PCRF ids 1 to 3 and 7 to 9 get the VSA lists, and everything else (4
     * to 6 and unknown ids) gets AVPS. From 100 on, parity decides: 302 gets VSAS or
     * VSA_CRITERIAS, and 303 gets AVPS. For AVP nodes the criteria flag changes nothing.
     */
    static public Message[] GetMessagesForType(int type, boolean isCriteria) {

		if (type < 100) {
			switch (type) {
			case VSA_B:
			case VSA_C:
			case VSA_S:
			case PCRF_B:
			case PCRF_C:
			case PCRF_S:
				return isCriteria ? VSA_CRITERIAS : VSAS;
			default:
				return AVPS;
			}
		}
		return (type % 2 == 0) ? (isCriteria ? VSA_CRITERIAS : VSAS) : AVPS;
    }
    
    /**
     * Maps a VSA format id to its VSA_FORMATS entry by explicit cases, because the array is not in
     * id order. FMT_OLD_STRING and FMT_STRING share the STRING entry, and unknown ids get UINT32.
     */
    static public IdNamePair FindVsaFormat(int number)
    {
    	switch (number) {
		case FMT_UINT32: 					return VSA_FORMATS[0];
		case FMT_TEXT: 						return VSA_FORMATS[1];
		case FMT_HEX_STRING: 				return VSA_FORMATS[2];
		case FMT_SSE_USERNAME: 				return VSA_FORMATS[3];
		case FMT_IPV4: 						return VSA_FORMATS[4];
		case FMT_IPV6: 						return VSA_FORMATS[5];
		case FMT_OLD_STRING:
		case FMT_STRING: 					return VSA_FORMATS[6];
		case FMT_UINT16: 					return VSA_FORMATS[7];
		case FMT_USE_PRECONFIGURED: 		return VSA_FORMATS[8];
		case FMT_MAC_ADDRESS: 				return VSA_FORMATS[9];
		}
    	
    	return VSA_FORMATS[0]; // Just return UINT32 if default
    }
    
    /**
     * AVP_FORMATS is in id order, so each case indexes the array by its own id; unknown ids get
     * UINT32.
     */
    static public IdNamePair FindAvpFormat(int number)
    {
    	switch (number) {
		case AVP_UINT32: 					return AVP_FORMATS[AVP_UINT32];
		case AVP_TEXT: 						return AVP_FORMATS[AVP_TEXT];
		case AVP_HEX_STRING: 				return AVP_FORMATS[AVP_HEX_STRING];
		case AVP_SSE_USERNAME: 				return AVP_FORMATS[AVP_SSE_USERNAME];
		case AVP_IPV4: 						return AVP_FORMATS[AVP_IPV4];
		case AVP_IPV6: 						return AVP_FORMATS[AVP_IPV6];
		case AVP_UINT64: 					return AVP_FORMATS[AVP_UINT64];
		case AVP_GROUPED: 					return AVP_FORMATS[AVP_GROUPED];
		case AVP_GROUPED_END: 				return AVP_FORMATS[AVP_GROUPED_END];
        case AVP_USE_PRECONFIGURED:         return AVP_FORMATS[AVP_USE_PRECONFIGURED];
		case AVP_MAC_ADDRESS: 				return AVP_FORMATS[AVP_MAC_ADDRESS];
		}
    	
    	return AVP_FORMATS[AVP_UINT32]; // Just return UINT32 if default
    }
	
	/**
	 * An unknown operator gives an empty string, and OPER_NOT_PRESENT shows as N.
	 */
	static public String GetOperatorDisplay(int operator)
	{
		String str = "";
		switch (operator)
		{
		case OPER_EQUAL: 			str = "=="; break;
		case OPER_UNEQUAL:			str = "!="; break;
		case OPER_EQUAL_GREATER:	str = ">="; break;
		case OPER_EQUAL_LESSER:		str = "<="; break;
		case OPER_GREATER:			str = ">"; break;
		case OPER_LESSER:			str = "<"; break;
		case OPER_NOT_PRESENT:      str = "N"; break;
		}		
		return str;
	}
	
	// Get [][] of all of the ranges
    static public int[][] ParseInstanceFilter(String instanceFilter) throws ValidationException {    	    	    	    	
    	// Parses a filter such as 2,4-6,9- into inclusive [start, end] pairs, throwing
    	// ValidationException on the first problem. Numbers must strictly increase across the
    	// whole filter, so 0, 5,3 and 3-3 are all rejected. Only the last piece may be open-ended.
    	// Example: 2,4-6,9- gives {2,2}, {4,6}, {9,Integer.MAX_VALUE}.
    	int number;
    	
		if (instanceFilter == null || instanceFilter.length() == 0) {
			throw new ValidationException("not filled out");
		}		
		
		int lastNumber = 0;
		int arrayIndex = 0;
		// String.split drops trailing empty pieces, so 1,2, parses like 1,2 and the result array
		// has one slot per kept piece.
		String[] instances = instanceFilter.split(",");		
		int[][] filter = new int[instances.length][];
		boolean foundNOnly = false;
		
		for (String instance : instances) {
			
			// Set by an earlier piece of the form n-, so any later piece is an error; for example,
			// 7-,9 is rejected.
			if (foundNOnly) {
				throw new ValidationException("only the last instance/range can be in the form n-");
			}
			
			if (instance.endsWith("-")) {
				foundNOnly = true;
			}
			
			boolean foundMatch = false;
			for (String pattern: FILTER_PATTERNS) {				
				// The first matching pattern wins, tried in the order single number, n- and m-n.
				// An empty piece, as in ,1, still matches the first pattern and then fails as not
				// a number.
				if (instance.matches(pattern)) {
										
					foundMatch = true;
					// For 9-, split drops the trailing empty text and gives just {9}; for 4-6 it
					// gives {4, 6}.
					String[] range = instance.split("-");
					int[] filterRange = new int[2];
					
					if (range.length > 2) {
						throw new ValidationException(instance + " is not a valid range (m-n)");
					}						
					
					for (int i =0; i < range.length; i++) {
						try {							
							number = Integer.parseInt(range[i]);							
							// lastNumber carries across pieces and across the two bounds of a
							// range, so each number must exceed everything before it.
							if (number <= lastNumber) {
								throw new ValidationException(range[i] + " is not greater than the previous");
							}							
							filterRange[i] = number;
							lastNumber = number;
						}
						catch (NumberFormatException e) 
						{
							throw new ValidationException(range[i] + " is not a number");		
						}
					}
					
					// An end of 0 means only one number was given: n- becomes n to
					// Integer.MAX_VALUE, and a plain n becomes n to n. A real end can never be 0,
					// because every number must exceed the previous one.
					if (filterRange[1] == 0) {
						filterRange[1] = instance.endsWith("-") ? Integer.MAX_VALUE : filterRange[0];
					}
					
					filter[arrayIndex++] = filterRange;
					break;
				}			
			}						
			
			if (foundMatch == false) {
				throw new ValidationException(instance + " is not a valid pattern");
			}	
		}
		
		return filter;		
	}
    
    /**
     * Checks an instance against the ranges from ParseInstanceFilter, with both bounds inclusive.
     * Example with {2,2}, {4,6}, {9,MAX}: 5 and 10 match, while 3 and 7 do not.
     */
    static public boolean IncludesInstance(int[][] filterRanges, int instance) {
    	for (int[] range : filterRanges) {
    		// Matches only when start <= instance and end >= instance.
    		if (range[0] <= instance && range[1] >= instance) {
    			return true;
    		}
    	}
    	return false;
    }
    
}
