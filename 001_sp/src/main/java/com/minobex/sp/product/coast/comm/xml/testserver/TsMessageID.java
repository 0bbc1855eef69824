/*
 * Gives each test-server message kind an int id and a text name, and maps ids to names through
 * GetType. The ids form two blocks: 0 through 50, where most kinds come as a request and a
 * response, and 100 through 109 for kinds with no paired reply. The name constants are separate
 * from the ids, and only GetType's switch ties an id to its name. Adding a message kind therefore
 * takes a new id, a new name and a new case. Ids with no case come back as an "ID-" label instead
 * of a name.
 */
package com.minobex.sp.product.coast.comm.xml.testserver;

/**
 * Message IDs and names used by the test server.
 */
public class TsMessageID 
{
	// @formatter:off
	
	public static final int INVALID_TAS_RSP           = 0;
	/**
	 * From here through 50 each request takes an odd id and its response the next even one, e.g.
	 * REGISTER 1 with REGISTER_RSP 2 and UE_SETUP_REQ 47 with UE_SETUP_RSP 48, so within this
	 * block a response id is its request id plus one.
	 */
	public static final int REGISTER                  = 1;
	public static final int REGISTER_RSP              = 2;
	public static final int UNREGISTER                = 3;
	public static final int UNREGISTER_RSP            = 4;
	public static final int START_TEST                = 5;
	public static final int START_TEST_RSP            = 6;
	public static final int CMD_TEST                  = 7;
	public static final int CMD_TEST_RSP              = 8;
	public static final int ACTION_REQ                = 9;
	public static final int ACTION_RSP                = 10;
	public static final int UPGRADE_REQ               = 11;
	public static final int UPGRADE_RSP               = 12;
	public static final int MANUAL_REDIRECT           = 13;
	public static final int MANUAL_REDIRECT_RSP       = 14;
	public static final int PORT_CAPTURE              = 15;
	public static final int PORT_CAPTURE_RSP          = 16;
	public static final int REFRESH_THREATS           = 17;
	public static final int REFRESH_THREATS_RSP       = 18;
	public static final int REBOOT                    = 19;
	public static final int REBOOT_RSP                = 20;
	public static final int SHUTDOWN                  = 21;
	public static final int SHUTDOWN_RSP              = 22;
	public static final int STATUS                    = 23;
	public static final int STATUS_RSP                = 24;
	public static final int ON_DEMAND                 = 25;
	public static final int ON_DEMAND_RSP             = 26;
	public static final int WLAN_SCAN_REQ             = 27;
	public static final int WLAN_SCAN_RSP             = 28;
	public static final int INFO_SUB_REQ              = 29;
	public static final int INFO_SUB_RSP              = 30;
	public static final int HB_REQ                    = 31;
	public static final int HB_RSP                    = 32;
    public static final int INFO_GEN_REQ              = 33;
    public static final int INFO_GEN_RSP              = 34;
    public static final int QCOM_PARSE_REQ            = 35;
    public static final int QCOM_PARSE_RSP            = 36;
    public static final int UE_SCAN_REQ               = 37;
    public static final int UE_SCAN_RSP               = 38;
    public static final int UE_UPGRADE_REQ            = 39;
    public static final int UE_UPGRADE_RSP            = 40;
    public static final int WWAN_UPGRADE_REQ          = 41;
    public static final int WWAN_UPGRADE_RSP          = 42;
    public static final int GET_REMOTE_RESULTS_REQ	  = 43;
    public static final int GET_REMOTE_RESULTS_RSP	  = 44;
    public static final int COMPLETE_REMOTE_TEST_REQ  = 45;
    public static final int COMPLETE_REMOTE_TEST_RSP  = 46;
    public static final int UE_SETUP_REQ			  = 47;
    public static final int UE_SETUP_RSP			  = 48;
    public static final int INFO_QUERY_REQ            = 49;
    /**
     * The next free pair after this one is 51 and 52; every value must stay distinct, since
     * GetType uses them as case labels and a repeated label would not compile.
     */
    public static final int INFO_QUERY_RSP            = 50;


	
	/**
	 * This block starts at 100, so no id lies between 51 and 99 and new request/response pairs can
	 * grow upward without meeting these values.
	 */
	public static final int STATUS_NOTIFICATION       = 100;
	public static final int NOTIFICATION              = 101;
	public static final int MEASUREMENT               = 102;
	public static final int CPU_PCT                   = 103;
	public static final int TBD                       = 104;
	public static final int ON_DEMAND_UPDATE          = 105;
	public static final int WLAN_RESULT               = 106;
	public static final int INFO_NOTIFICATION		  = 107;
	public static final int INFO_QUERY_REPLY		  = 108;

	/**
	 * QCOM_PARSE_COMPLETE has no case in GetType, so GetType(109) returns "ID-109" rather than a
	 * name.
	 */
	public static final int QCOM_PARSE_COMPLETE       = 109;
	
	/**
	 * Names are listed in a different order from the ids and are matched to them only through
	 * GetType; a name constant with no matching case is never returned by it, because the fallback
	 * always begins with "ID-".
	 */
	public static final String	INVALID_TAS_RSP_STR	        = "ts_invalid_tas_rsp";
	public static final String	REGISTER_STR		        = "ts_register";
	public static final String	REGISTER_RSP_STR	        = "ts_register_rsp";
	public static final String	UNREGISTER_STR		        = "ts_unregister";
	public static final String	UNREGISTER_RSP_STR	        = "ts_unregister_rsp";
	public static final String	STATUS_STR		            = "ts_status";
	public static final String	STATUS_RSP_STR		            = "ts_status_rsp";
	public static final String	START_TEST_STR		        = "ts_start_test";
	public static final String	START_TEST_RSP_STR	        = "ts_start_test_rsp";
	public static final String	CMD_TEST_STR		        = "ts_cmd_test";
	public static final String	CMD_TEST_RSP_STR	        = "ts_cmd_test_rsp";
	public static final String	ACTION_REQ_STR		        = "ts_action_request";
	public static final String	ACTION_RSP_STR		        = "ts_action_response";
	/**
	 * These two names lack the "ts_" prefix that every other name here carries.
	 */
	public static final String	UPGRADE_REQ_STR		        = "upgrade";
	public static final String	UPGRADE_RSP_STR             = "upgrade_response";
	public static final String	MANUAL_REDIRECT_STR         = "ts_manual_redirect";
	public static final String	MANUAL_REDIRECT_RSP_STR     = "ts_manual_redirect_rsp";
	
	/**
	 * This name has the same text as STATUS_STR, so GetType(STATUS_NOTIFICATION) yields
	 * "ts_status" and the text alone cannot tell id 100 apart from id 23.
	 */
	public static final String	STATUS_NOTIFICATION_STR     = "ts_status";
	public static final String	NOTIFICATION_STR            = "ts_notification";
	public static final String	MEASUREMENT_STR             = "ts_measurement";
	public static final String	CPU_PCT_STR                 = "ts_cpu_pct";
	public static final String	TBD_STR                     = "ts_old_frankenstein_query_result";
	public static final String	PORT_CAPTURE_STR            = "ts_port_capture";
	public static final String	PORT_CAPTURE_RSP_STR        = "ts_port_capture_rsp";
	public static final String	REFRESH_THREATS_STR         = "ts_refresh_threats";
	public static final String	REFRESH_THREATS_RSP_STR     = "ts_refresh_threats_rsp";
	public static final String	ON_DEMAND_STR               = "ts_on_demand";
	public static final String	ON_DEMAND_RSP_STR           = "ts_on_demand_rsp";
	public static final String	REBOOT_STR                  = "ts_reboot";
	public static final String	REBOOT_RSP_STR              = "ts_reboot_rsp";
	/**
	 * The WLAN scan names drop the REQ part of their ids: WLAN_SCAN_REQ maps to WLAN_STR and
	 * WLAN_SCAN_RSP to WLAN_RSP_STR.
	 */
	public static final String	WLAN_STR			        = "ts_wlan_scan";
	public static final String	WLAN_RSP_STR		        = "ts_wlan_scan_rsp";
	public static final String	WLAN_RESULT_STR             = "ts_wlan_scan_result";
	public static final String	INFO_SUB_STR                = "ts_info_subscription_req";
	public static final String	INFO_SUB_RSP_STR            = "ts_info_subscription_rsp";
	public static final String	INFO_NOTIFICATION_STR       = "ts_info_update";
	public static final String	INFO_QUERY_STR              = "ts_info_query_req";
	public static final String	INFO_QUERY_RSP_STR          = "ts_info_query_rsp";
    public static final String	INFO_QUERY_REPLY_STR        = "ts_info_query_update";
    public static final String	INFO_GEN_STR                = "ts_info_gen_req";
    public static final String	INFO_GEN_RSP_STR            = "ts_info_gen_rsp";
    public static final String	QCOM_PARSE_REQ_STR          = "ts_qcom_parse_req";
    public static final String	QCOM_PARSE_RSP_STR          = "ts_qcom_parse_rsp";
    public static final String	UE_SCAN_REQ_STR	            = "ts_ue_scan_req";
    public static final String	UE_SCAN_RSP_STR             = "ts_ue_scan_rsp";
    public static final String	UE_UPGRADE_REQ_STR          = "ts_ue_upgrade_req";
    public static final String	UE_UPGRADE_RSP_STR          = "ts_ue_upgrade_rsp";
    public static final String	WWAN_UPGRADE_REQ_STR        = "ts_wwan_upgrade_req";
    public static final String	WWAN_UPGRADE_RSP_STR        = "ts_wwan_upgrade_rsp";
    public static final String	GET_REMOTE_RESULTS_REQ_STR  = "ts_get_remote_results_req";
	public static final String  GET_REMOTE_RESULTS_RSP_STR  = "ts_get_remote_results_rsp";
	public static final String  COMPLETE_REMOTE_TEST_REQ_STR = "ts_complete_remote_test_req";
	public static final String  COMPLETE_REMOTE_TEST_RSP_STR = "ts_complete_remote_test_rsp";
	public static final String  UE_SETUP_REQ_STR			 = "ts_ue_setup_req";
	public static final String  UE_SETUP_RSP_STR			 = "ts_ue_setup_rsp";
	public static final String	HB_REQ_STR                   = "ts_heartbeat";
	public static final String	HB_RSP_STR                   = "ts_heartbeat_rsp";

	// Returns the message name for an ID, or "ID-<id>" for IDs without a name here.
	public static String GetType(int mId)
	{
		// The switch takes the raw int, so any value, including negatives and numbers outside both
		// blocks, is accepted; the order of the cases has no effect on the result.
		switch (mId)
		{
			case START_TEST:
				return START_TEST_STR;
			case REGISTER:
				return REGISTER_STR;
			case REGISTER_RSP:
				return REGISTER_RSP_STR;
			case UNREGISTER:
				return UNREGISTER_STR;
			case UNREGISTER_RSP:
				return UNREGISTER_RSP_STR;
			case HB_REQ:
				return HB_REQ_STR;
			case HB_RSP:
				return HB_RSP_STR;
			case START_TEST_RSP:
				return START_TEST_RSP_STR;
			case CMD_TEST:
				return CMD_TEST_STR;
			case CMD_TEST_RSP:
				return CMD_TEST_RSP_STR;
			case UPGRADE_REQ:
				return UPGRADE_REQ_STR;
			case UPGRADE_RSP:
				return UPGRADE_RSP_STR;
			// Notification ids are mixed in among the request ids; STATUS (23) and STATUS_RSP (24)
			// have no case here, so only 100 yields "ts_status" and GetType(23) gives "ID-23".
			case STATUS_NOTIFICATION:
				return STATUS_NOTIFICATION_STR;
			case INVALID_TAS_RSP:
				return INVALID_TAS_RSP_STR;
			case MANUAL_REDIRECT:
				return MANUAL_REDIRECT_STR;
			case MANUAL_REDIRECT_RSP:
				return  MANUAL_REDIRECT_RSP_STR;
			case NOTIFICATION:
				return NOTIFICATION_STR;
			case TBD:
				return TBD_STR;
			case PORT_CAPTURE:
				return PORT_CAPTURE_STR;
			case PORT_CAPTURE_RSP:
				return PORT_CAPTURE_RSP_STR;
			case REFRESH_THREATS:
                return REFRESH_THREATS_STR;
            case REFRESH_THREATS_RSP:
				return REFRESH_THREATS_RSP_STR;
			case CPU_PCT:
				return CPU_PCT_STR;
			case ON_DEMAND:
				return ON_DEMAND_STR;
			case ON_DEMAND_RSP:
				return ON_DEMAND_RSP_STR;
			case REBOOT:
				return REBOOT_STR;
			case REBOOT_RSP:
				return REBOOT_RSP_STR;
			case MEASUREMENT:
				return MEASUREMENT_STR;
			// The scan request and response come from the first block, while the scan result below
			// is the separate id 106 with its own name.
			case WLAN_SCAN_REQ:
				return WLAN_STR;
			case WLAN_SCAN_RSP:
				return WLAN_RSP_STR;
			case WLAN_RESULT:
				return WLAN_RESULT_STR;
			case INFO_SUB_REQ:
				return INFO_SUB_STR;
			case INFO_SUB_RSP:
				return INFO_SUB_RSP_STR;
			case INFO_NOTIFICATION:
				return INFO_NOTIFICATION_STR;
            case INFO_GEN_REQ:
                return INFO_GEN_STR;
            case INFO_GEN_RSP:
                return INFO_GEN_RSP_STR;
            case QCOM_PARSE_REQ:
                return QCOM_PARSE_REQ_STR;
            case QCOM_PARSE_RSP:
                return QCOM_PARSE_RSP_STR;
            case UE_SCAN_REQ:
                return UE_SCAN_REQ_STR;
            case UE_SCAN_RSP:
                return UE_SCAN_RSP_STR;
            case UE_UPGRADE_REQ:
                return UE_UPGRADE_REQ_STR;
            case UE_UPGRADE_RSP:
                return UE_UPGRADE_RSP_STR;
            case WWAN_UPGRADE_REQ:
				return WWAN_UPGRADE_REQ_STR;
			case WWAN_UPGRADE_RSP:
				return WWAN_UPGRADE_RSP_STR;
			case GET_REMOTE_RESULTS_REQ:
				return GET_REMOTE_RESULTS_REQ_STR;
			case GET_REMOTE_RESULTS_RSP:
				return GET_REMOTE_RESULTS_RSP_STR;
			case COMPLETE_REMOTE_TEST_REQ:
				return COMPLETE_REMOTE_TEST_REQ_STR;
			case COMPLETE_REMOTE_TEST_RSP:
				return COMPLETE_REMOTE_TEST_RSP_STR;
			case UE_SETUP_REQ:
				return UE_SETUP_REQ_STR;
			case UE_SETUP_RSP:
				return UE_SETUP_RSP_STR;
            case INFO_QUERY_REQ:
                return INFO_QUERY_STR;
            case INFO_QUERY_RSP:
                return INFO_QUERY_RSP_STR;
            // INFO_QUERY_REPLY is 108, in the second block, though its name shares the query
            // prefix of the pair 49 and 50 above it.
            case INFO_QUERY_REPLY: 
            	return INFO_QUERY_REPLY_STR;
			// Fallback for any id without a case, for example ACTION_REQ 9 gives "ID-9" and -1
			// gives "ID--1"; the result is never null.
			default:
				return "ID-"+mId;
		}
	}
}
