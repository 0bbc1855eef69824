/*
 * Models one editable protocol message: a message type picked from per-protocol code tables, a set
 * of override flags and numbers, an ordered list of header-field overrides, and an ordered body
 * that mixes fields and info elements. The static NVPair tables are selected by protocol id
 * through GetMessageTypes and GetMessageProcedure, and validate checks the chosen type and
 * procedure against them while it bounds the numbers and resets flags the protocol does not allow.
 * The Tcl-facing methods read, create, insert and delete the same state, and apply protoAttr
 * limits only when protoAttr is set. dumpTclConfig writes the state out as ls::config and
 * ls::create script lines and recurses into each child.
 */
package com.minobex.sp.product.coast.comm.me;

import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

@SuppressWarnings("serial")
public final class MessageDefinition extends TclAccessBase {

    /**
     * Fallback pair whose value "0" serves as the message type for unknown protocols and as the
     * procedure code; validate writes DEFAULT.value into msgProcedureType when a protocol has no
     * message procedure.
     */
    public static final NVPair DEFAULT = new NVPair("NOT SUPPORTED","0");
    /**
     * Returned by GetMessageTypes for any protocol id it does not match, so for such a protocol
     * only a standardType of "0" passes validate.
     */
    public static final NVPair[] DEFAULT_MSG_TYPES = {DEFAULT};
    /**
     * Returned by GetMessageProcedure for every protocol other than PMIPv6 and PFCP, so "0" is the
     * only procedure that validates there.
     */
    public static final NVPair[] DEFAULT_MSG_PROCEDURE = {DEFAULT};

    //========= GTPv2 Message Types ==============//	
    public static final NVPair GTP2_CREATE_SESS_REQ = new NVPair("Create Session Req", "32");
    public static final NVPair GTP2_CREATE_SESS_RSP = new NVPair("Create Session Rsp", "33");
    /**
     * The text of this entry and the next three names two messages for one code; validation and
     * lookup match only the value string, so the text is for display only.
     */
    public static final NVPair GTP2_MOD_BEAR_REQ_DEC = new NVPair("Delete Session Req (2009-03/V8.1.1+)/Modify Bearer Req (2008-12/V8.0.0)", "36");
    public static final NVPair GTP2_MOD_BEAR_REQ_MAR = new NVPair("Modify Bearer Req (2009-03/V8.1.1+)/Update User Plane Req (2008-12/V8.0.0)", "34");
    public static final NVPair GTP2_MOD_BEAR_RSP_DEC = new NVPair("Delete Session Rsp (2009-03/V8.1.1+)/Modify Bearer Rsp (2008-12/V8.0.0)", "37");
    public static final NVPair GTP2_MOD_BEAR_RSP_MAR = new NVPair("Modify Bearer Rsp (2009-03/V8.1.1+)/Update User Plane Rsp (2008-12/V8.0.0)", "35");
    public static final NVPair GTP2_DEL_SESS_REQ_DEC = new NVPair("Delete Session Req (2008-12/V8.0.0)", "38");
    public static final NVPair GTP2_DEL_SESS_RSP_DEC = new NVPair("Delete Session Rsp (2008-12/V8.0.0)", "39");
    public static final NVPair GTP2_MOD_BEAR_CMD = new NVPair("Modify Bearer Cmd", "64");
    public static final NVPair GTP2_DEL_BEAR_CMD = new NVPair("Delete Bearer Cmd", "66");
    public static final NVPair GTP2_BEAR_RES_CMD = new NVPair("Bearer Resource Cmd", "68");
    public static final NVPair GTP2_CREATE_BEAR_REQ = new NVPair("Create Bearer Req", "95");
    public static final NVPair GTP2_CREATE_BEAR_RSP = new NVPair("Create Bearer Rsp", "96");
    public static final NVPair GTP2_UPDATE_BEAR_REQ = new NVPair("Update Bearer Req", "97");
    public static final NVPair GTP2_UPDATE_BEAR_RSP = new NVPair("Update Bearer Rsp", "98");
    public static final NVPair GTP2_DEL_BEAR_REQ = new NVPair("Delete Bearer Req", "99");
    public static final NVPair GTP2_DEL_BEAR_RSP = new NVPair("Delete Bearer Rsp", "100");
    public static final NVPair GTP2_REL_BEAR_REQ = new NVPair("Release Access Bearers Req (2009-03/V8.1.1-Current Version Supported)", "170");
    public static final NVPair GTP2_REL_BEAR_RSP = new NVPair("Release Access Bearers Rsp (2009-03/V8.1.1-Current Version Supported)", "171");
    public static final NVPair GTP2_DL_DATA = new NVPair("Downlink Data Notif", "176");
    public static final NVPair GTP2_DL_DATA_ACK = new NVPair("Downlink Data Notif Ack", "177");
    /**
     * Carries the same text and value as GTP_ECHO_REQ below but is a separate object that appears
     * only in the GTPv2 table; the two tables never share entries.
     */
    public static final NVPair GTP2_ECHO_REQ = new NVPair("Echo Req", "1");
    public static final NVPair GTP2_ECHO_RSP = new NVPair("Echo Rsp", "2");

    /**
     * Table order is the order shown to callers; it is not sorted by code, because lookups search
     * by value and not by position.
     */
    public static final NVPair[] GTP2_MSG_TYPES = {GTP2_CREATE_SESS_REQ, GTP2_CREATE_SESS_RSP, GTP2_MOD_BEAR_REQ_DEC, GTP2_MOD_BEAR_REQ_MAR, GTP2_MOD_BEAR_RSP_DEC, GTP2_MOD_BEAR_RSP_MAR, GTP2_DEL_SESS_REQ_DEC, GTP2_DEL_SESS_RSP_DEC, GTP2_MOD_BEAR_CMD, GTP2_DEL_BEAR_CMD, GTP2_BEAR_RES_CMD,
        GTP2_CREATE_BEAR_REQ, GTP2_CREATE_BEAR_RSP, GTP2_UPDATE_BEAR_REQ, GTP2_UPDATE_BEAR_RSP, GTP2_DEL_BEAR_REQ, GTP2_DEL_BEAR_RSP, GTP2_REL_BEAR_REQ, GTP2_REL_BEAR_RSP, GTP2_DL_DATA, GTP2_DL_DATA_ACK, GTP2_ECHO_REQ, GTP2_ECHO_RSP};

    //========= GTP0 Message Types ==============//
    public static final NVPair GTP_ECHO_REQ = new NVPair("Echo Req", "1");
    public static final NVPair GTP_ECHO_RSP = new NVPair("Echo Rsp", "2");
    public static final NVPair GTP_VER_NOT_SUP = new NVPair("Version Not Supported", "3");
    public static final NVPair GTP_CREATE_PDP_REQ = new NVPair("Create PDP Context Req", "16");
    public static final NVPair GTP_CREATE_PDP_RSP = new NVPair("Create PDP Context Rsp", "17");
    public static final NVPair GTP_UPDATE_PDP_REQ = new NVPair("Update PDP Context Req", "18");
    public static final NVPair GTP_UPDATE_PDP_RSP = new NVPair("Update PDP Context Rsp", "19");
    public static final NVPair GTP_DEL_PDP_REQ = new NVPair("Delete PDP Context Req", "20");
    public static final NVPair GTP_DEL_PDP_RSP = new NVPair("Delete PDP Context Rsp", "21");
    public static final NVPair GTP_INIT_PDP_REQ = new NVPair("Initiate PDP Context Act Req", "22");
    public static final NVPair GTP_INIT_PDP_RSP = new NVPair("Initiate PDP Context Act Rsp", "23");
    public static final NVPair GTP_ERROR = new NVPair("Error Indication", "26");

    /**
     * GTP0 list: the echo, create, update and delete PDP context pairs, eight entries in total.
     */
    public static final NVPair[] GTP0_MSG_TYPES = {GTP_ECHO_REQ, GTP_ECHO_RSP, GTP_CREATE_PDP_REQ, GTP_CREATE_PDP_RSP, GTP_UPDATE_PDP_REQ, GTP_UPDATE_PDP_RSP, GTP_DEL_PDP_REQ, GTP_DEL_PDP_RSP};
    /**
     * Same as the GTP0 list plus the two Initiate PDP Context entries; the Version Not Supported
     * and Error Indication pairs above appear in neither list, so validate rejects their codes for
     * both protocols.
     */
    public static final NVPair[] GTP1_MSG_TYPES = {GTP_ECHO_REQ, GTP_ECHO_RSP, GTP_CREATE_PDP_REQ, GTP_CREATE_PDP_RSP, GTP_UPDATE_PDP_REQ, GTP_UPDATE_PDP_RSP, GTP_DEL_PDP_REQ, GTP_DEL_PDP_RSP, GTP_INIT_PDP_REQ, GTP_INIT_PDP_RSP};

    //========= S1AP Message Types ==============//
    public static final NVPair S1AP_ERAB_SETUP_RSP = new NVPair("E-RAB Setup Response", "5");
    public static final NVPair S1AP_ERAB_MODIFY_RSP = new NVPair("E-RAB Modify Response", "6");
    public static final NVPair S1AP_ERAB_RELEASE_RSP = new NVPair("E-RAB Release Response", "7");
    public static final NVPair S1AP_ERAB_RELEASE_IND = new NVPair("E-RAB Release Indication", "8");
    public static final NVPair S1AP_UE_CONTEXT_MOD_RSP = new NVPair("UE Context Modification Response", "21");
    public static final NVPair S1AP_UE_CONTEXT_REL_REQ = new NVPair("UE Context Release Request", "18");
    public static final NVPair S1AP_UE_CONTEXT_REL_COMPLETE = new NVPair("UE Context Release Complete", "23");
    public static final NVPair S1AP_UE_CAP_INFO = new NVPair("UE Capability Info Indication", "22");
    public static final NVPair S1AP_SETUP_REQ = new NVPair("S1 Setup Request", "17");
    public static final NVPair S1AP_INIT_UE = new NVPair("Initial UE Message", "12");
    public static final NVPair S1AP_INIT_CONTEXT_SETUP_RSP = new NVPair("Initial Context Setup Response", "9");
    public static final NVPair S1AP_UPLINK_NAS_TRANSPORT = new NVPair("Uplink NAS Transport", "13");
    /**
     * S1AP codes here overlap the S1AP MME codes further down (for example "0" and "1") but sit in
     * separate tables chosen by protocol id, so the overlap never collides.
     */
    public static final NVPair S1AP_HANDOVER_REQUIRED = new NVPair("Handover Required", "0");
    public static final NVPair S1AP_HANDOVER_REQ_ACK = new NVPair("Handover Request Acknowledgement", "1");
    public static final NVPair S1AP_HANDOVER_NOTIFY = new NVPair("Handover Notify", "2");
    public static final NVPair S1AP_PATH_SWITCH_MSG = new NVPair("Path Switch Request", "3");
    public static final NVPair S1AP_UPLINK_S1_CDMA_TUNNELING = new NVPair("Uplink S1 CDMA 2000 Tunneling", "20");
    public static final NVPair S1AP_UE_CTX_SUS_REQ = new NVPair("UE Context Suspend Request", "55");
    public static final NVPair S1AP_ENB_CONFIG_UPDATE = new NVPair("ENB Configuration Update", "29");

    /**
     * Table for the S1AP protocol id; it starts with the code "0" entry, and its order differs
     * from the declaration order above.
     */
    public static final NVPair[] S1AP_MSG_TYPES = {S1AP_HANDOVER_REQUIRED, S1AP_SETUP_REQ, S1AP_INIT_UE, S1AP_INIT_CONTEXT_SETUP_RSP, S1AP_UPLINK_NAS_TRANSPORT, S1AP_ERAB_SETUP_RSP, S1AP_ERAB_MODIFY_RSP, S1AP_ERAB_RELEASE_RSP, S1AP_ERAB_RELEASE_IND, S1AP_UE_CONTEXT_MOD_RSP,
        S1AP_UE_CONTEXT_REL_REQ, S1AP_UE_CONTEXT_REL_COMPLETE, S1AP_UE_CAP_INFO, S1AP_HANDOVER_REQ_ACK, S1AP_HANDOVER_NOTIFY, S1AP_PATH_SWITCH_MSG, S1AP_UPLINK_S1_CDMA_TUNNELING, S1AP_UE_CTX_SUS_REQ, S1AP_ENB_CONFIG_UPDATE};

    //========= CAPWAP Message Types ==============//
    public static final NVPair DISCOVERY_REQUEST = new NVPair("Discovery Request", "1");
    public static final NVPair DISCOVERY_RESPONSE = new NVPair("Discovery Response", "2");
    public static final NVPair JOIN_REQUEST = new NVPair("Join Request", "3");
    public static final NVPair JOIN_RESPONSE = new NVPair("Join Response", "4");
    public static final NVPair CONFIGURATION_STATUS_REQUEST = new NVPair("Configuration Status Request", "5");
    public static final NVPair CONFIGURATION_STATUS_RESPONSE = new NVPair("Configuration Status Response", "6");
    public static final NVPair CONFIGURATION_UPDATE_REQUEST = new NVPair("Configuration Update Request", "7");
    public static final NVPair CONFIGURATION_UPDATE_RESPONSE = new NVPair("Configuration Update Response", "8");
    public static final NVPair WTP_EVENT_REQUEST = new NVPair("WTP Event Request", "9");
    public static final NVPair WTP_EVENT_RESPONSE = new NVPair("WTP Event Response", "10");
    public static final NVPair CHANGE_STATE_EVENT_REQUEST = new NVPair("Change State Event Request", "11");
    public static final NVPair CHANGE_STATE_EVENT_RESPONSE = new NVPair("Change State Event Response", "12");
    public static final NVPair ECHO_REQUEST = new NVPair("Echo Request", "13");
    public static final NVPair ECHO_RESPONSE = new NVPair("Echo Response", "14");
    public static final NVPair IMAGE_DATA_REQUEST = new NVPair("Image Data Request", "15");
    public static final NVPair IMAGE_DATA_RESPONSE = new NVPair("Image Data Response", "16");
    public static final NVPair RESET_REQUEST = new NVPair("Reset Request", "17");
    public static final NVPair RESET_RESPONSE = new NVPair("Reset Response", "18");
    public static final NVPair PRIMARY_DISCOVERY_REQUEST = new NVPair("Primary Discovery Request", "19");
    public static final NVPair PRIMARY_DISCOVERY_RESPONSE = new NVPair("Primary Discovery Response", "20");
    public static final NVPair DATA_TRANSFER_REQUEST = new NVPair("Data Transfer Request", "21");
    public static final NVPair DATA_TRANSFER_RESPONSE = new NVPair("Data Transfer Response", "22");
    public static final NVPair CLEAR_CONFIGURATION_REQUEST = new NVPair("Clear Configuration Request", "23");
    public static final NVPair CLEAR_CONFIGURATION_RESPONSE = new NVPair("Clear Configuration Response", "24");
    public static final NVPair STATION_CONFIGURATION_REQUEST = new NVPair("Station Configuration Request", "25");
    public static final NVPair STATION_CONFIGURATION_RESPONSE = new NVPair("Station Configuration Response", "26");
    public static final NVPair WLAN_CONFIGURATION_RESPONSE = new NVPair("802.11 WLAN Configuration Response", "3398914");

    /**
     * Only these nine CAPWAP entries are offered; every other CAPWAP pair declared above is absent
     * from the table, so a standardType equal to one of their codes fails validate for CAPWAP.
     */
    public static final NVPair[] CAPWAP_MSG_TYPES = {DISCOVERY_REQUEST, JOIN_REQUEST, CONFIGURATION_STATUS_REQUEST, CONFIGURATION_UPDATE_RESPONSE, WTP_EVENT_REQUEST, CHANGE_STATE_EVENT_REQUEST, ECHO_REQUEST, STATION_CONFIGURATION_RESPONSE, WLAN_CONFIGURATION_RESPONSE};

    //========= PMIPv6 Message Types ==============//
    public static final NVPair PROXY_BINDING_UPDATE = new NVPair("Proxy Binding Update", "5");
    public static final NVPair BINDING_REVOCATION_ACK = new NVPair("Binding Revocation Acknowlegment", "16");

    /**
     * PMIPv6 message types; the procedure for either type is chosen from PMIV6_MSG_PROCEDURE
     * below.
     */
    public static final NVPair[] PMIV6_MSG_TYPES = {PROXY_BINDING_UPDATE, BINDING_REVOCATION_ACK};

    /**
     * Procedure code "0" covers all procedures and matches the default msgProcedureType, so a new
     * definition validates for PMIPv6 without setting a procedure.
     */
    public static final NVPair ALL_PROCEDURES = new NVPair("All Procedure", "0");
    public static final NVPair INITIAL_ATTACH = new NVPair("Initial Attach", "1");
    public static final NVPair REFRESH = new NVPair("Refresh", "2");
    public static final NVPair HANDOVER = new NVPair("Handover", "3");
    public static final NVPair DETACH= new NVPair("Detach", "4");

    /**
     * GetMessageProcedure returns this whole list for PMIPv6 whatever the message type is.
     */
    public static final NVPair[] PMIV6_MSG_PROCEDURE = {ALL_PROCEDURES, INITIAL_ATTACH, REFRESH, HANDOVER, DETACH};

    //========= PFCP Message Types ==============//
    public static final NVPair SX_HEARTBEAT_REQ = new NVPair("Heartbeat Request", "1");
    public static final NVPair SX_HEARTBEAT_RSP = new NVPair("Heartbeat Response", "2");
    public static final NVPair SX_ASSOC_SETUP_REQ = new NVPair("Association Setup Request", "5");
    public static final NVPair SX_ASSOC_SETUP_RSP = new NVPair("Association Setup Response", "6");
    public static final NVPair SX_ASSOC_UPDATE_REQ = new NVPair("Association Update Request", "7");
    public static final NVPair SX_ASSOC_UPDATE_RSP = new NVPair("Association Update Response", "8");
    public static final NVPair SX_ASSOC_REL_REQ = new NVPair("Association Release Request", "9");
    public static final NVPair SX_ASSOC_REL_RSP = new NVPair("Association Release Response", "10");
    public static final NVPair SX_VER_NOT_SUPP_RSP = new NVPair("Version Not Supported Response", "11");
    public static final NVPair SX_SESS_ESTAB_REQ = new NVPair("Session Establishment Request", "50");
    public static final NVPair SX_SESS_ESTAB_RSP = new NVPair("Session Establishment Response", "51");
    public static final NVPair SX_SESS_MOD_REQ = new NVPair("Session Modification Request", "52");
    public static final NVPair SX_SESS_MOD_RSP = new NVPair("Session Modification Response", "53");
    public static final NVPair SX_SESS_DEL_REQ = new NVPair("Session Deletion Request", "54");
    public static final NVPair SX_SESS_DEL_RSP = new NVPair("Session Deletion Response", "55");
    public static final NVPair SX_SESS_RPT_REQ = new NVPair("Session Report Request", "56");
    public static final NVPair SX_SESS_RPT_RSP = new NVPair("Session Report Response", "57");

    /**
     * PFCP table; GetMessageTypes also returns it for protocol id 90.
     */
    public static final NVPair[] PFCP_MSG_TYPES = {SX_HEARTBEAT_REQ, SX_HEARTBEAT_RSP, SX_ASSOC_SETUP_REQ, SX_ASSOC_SETUP_RSP, SX_ASSOC_UPDATE_REQ, SX_ASSOC_UPDATE_RSP, SX_ASSOC_REL_REQ, SX_ASSOC_REL_RSP, SX_VER_NOT_SUPP_RSP,
            SX_SESS_ESTAB_REQ, SX_SESS_ESTAB_RSP, SX_SESS_MOD_REQ, SX_SESS_MOD_RSP, SX_SESS_DEL_REQ, SX_SESS_DEL_RSP, SX_SESS_RPT_REQ, SX_SESS_RPT_RSP};

    //=========PFCP Session Modification Request Procedure Message Event Types ==============//
    public static final NVPair SX_EVENT_0 = new NVPair("All", "0");
    public static final NVPair SX_EVENT_1 = new NVPair("Default Modify Bearer Request Rcvd (SGW, PGW or Combined SGW/PGW)", "1");
    public static final NVPair SX_EVENT_2 = new NVPair("Before Sending Create Bearer Request (SGW, PGW or Combined SGW/PGW)", "2");
    public static final NVPair SX_EVENT_3 = new NVPair("Create Bearer Response Rcvd (SGW, PGW or Combined SGW/PGW)", "3");
    public static final NVPair SX_EVENT_4 = new NVPair("Delete Session Request Rcvd and before Forwarding to PGW (SGW only)", "4");
    public static final NVPair SX_EVENT_5 = new NVPair("Before Sending Delete Bearer Request (SGW, PGW or Combined SGW/PGW)", "5");
    public static final NVPair SX_EVENT_6 = new NVPair("Delete Bearer Response Rcvd (SGW, PGW or Combined SGW/PGW)", "6");
    public static final NVPair SX_EVENT_7 = new NVPair("Release Access Bearer Request Rcvd (SGW or Combined SGW/PGW)", "7");
    public static final NVPair SX_EVENT_8 = new NVPair("Update Bearer Response Rcvd (PGW or Combined SGW/PGW)", "8");

    /**
     * Offered only when the message type is Session Modification Request (value "52"); see
     * GetMessageProcedure.
     */
    public static final NVPair[] PFCP_SESS_MOD_REQ_PROCEDURE = {SX_EVENT_0, SX_EVENT_1, SX_EVENT_2, SX_EVENT_3, SX_EVENT_4, SX_EVENT_5, SX_EVENT_6, SX_EVENT_7, SX_EVENT_8};
    /**
     * Every other PFCP message type gets only the "All" event, so any procedure value except "0"
     * fails validate for them.
     */
    public static final NVPair[] PFCP_DEFAULT_PROCEDURE = {SX_EVENT_0};

    //========= 5G Session Management Message Types ==============//	
    public static final NVPair SM5G_PDU_SESS_ESTAB_REQ = new NVPair("PDU Session Establishment Request", "193");// 0xC1
    public static final NVPair SM5G_PDU_SESS_ESTAB_ACC = new NVPair("PDU Session Establishment Accept", "194");// 0xC2
    public static final NVPair SM5G_PDU_SESS_MOD_REQ = new NVPair("PDU Session Modification Request", "201");// 0xC9
    public static final NVPair SM5G_PDU_SESS_MOD_REJ = new NVPair("PDU Session Modification Reject", "202");// 0xCA
    public static final NVPair SM5G_PDU_SESS_MOD_CMD = new NVPair("PDU Session Modification Command", "203");// 0xCB
    public static final NVPair SM5G_PDU_SESS_MOD_CMPLT = new NVPair("PDU Session Modification Complete", "204");// 0xCC
    public static final NVPair SM5G_PDU_SESS_MOD_CMD_REJ = new NVPair("PDU Session Modification Command Reject", "205");// 0xCD
    public static final NVPair SM5G_PDU_SESS_REL_REQ = new NVPair("PDU Session Release Request", "209");// 0xD1
    public static final NVPair SM5G_PDU_SESS_REL_CMD = new NVPair("PDU Session Release Command", "211");// 0xD3
    public static final NVPair SM5G_PDU_SESS_REL_CMPLT = new NVPair("PDU Session Release Complete", "212");// 0xD4

    /**
     * 5G session management table; its codes overlap NAS MME codes such as "193" and "201", but
     * the two tables are selected by different protocol ids.
     */
    public static final NVPair[] SM_5G_MSG_TYPES = {SM5G_PDU_SESS_ESTAB_REQ, SM5G_PDU_SESS_ESTAB_ACC, SM5G_PDU_SESS_MOD_REQ, SM5G_PDU_SESS_MOD_REJ, SM5G_PDU_SESS_MOD_CMD, SM5G_PDU_SESS_MOD_CMPLT, SM5G_PDU_SESS_MOD_CMD_REJ, SM5G_PDU_SESS_REL_REQ, SM5G_PDU_SESS_REL_CMD,
        SM5G_PDU_SESS_REL_CMPLT};

    //========= 5G Mobility Management Message Types ==============//	
    public static final NVPair MM5G_REG_REQ = new NVPair("Registration Request", "65");// 0x41
    public static final NVPair MM5G_REG_ACC = new NVPair("Registration Accept", "66");// 0x42
    public static final NVPair MM5G_REG_CMPLT = new NVPair("Registration Complete", "67");// 0x43
    public static final NVPair MM5G_DEREG_REQ_ORIG = new NVPair("Deregistration Request (UE originating)", "69");// 0x45
    public static final NVPair MM5G_DEREG_ACC_ORIG = new NVPair("Deregistration Accept (UE originating)", "70");// 0x46
    public static final NVPair MM5G_DEREG_REQ_TERM = new NVPair("Deregistration Request (UE terminated)", "71");// 0x47
    public static final NVPair MM5G_DEREG_ACC_TERM = new NVPair("Deregistration Accept (UE terminated)", "72");// 0x48
    public static final NVPair MM5G_SVC_REQ = new NVPair("Service Request", "76");// 0x4C
    public static final NVPair MM5G_SVC_ACC = new NVPair("Service Accept", "78");// 0x4E
    public static final NVPair MM5G_AUTH_REQ = new NVPair("Authentication Request", "86");// 0x56
    public static final NVPair MM5G_AUTH_RSP = new NVPair("Authentication Response", "87");// 0x57
    public static final NVPair MM5G_AUTH_REJ = new NVPair("Authentication Reject", "88");// 0x58
    public static final NVPair MM5G_AUTH_FAIL = new NVPair("Authentication Failure", "89");// 0x59
    public static final NVPair MM5G_ID_REQ = new NVPair("Identity Request", "91");// 0x5B
    public static final NVPair MM5G_ID_RSP = new NVPair("Identity Response", "92");// 0x5C
    public static final NVPair MM5G_SEC_CMD = new NVPair("Security Mode Command", "93");// 0x5D
    public static final NVPair MM5G_SEC_CMPLT = new NVPair("Security Mode Complete", "94");// 0x5E
    public static final NVPair MM5G_SEC_REJ = new NVPair("Security Mode Reject", "95");// 0x5F
    public static final NVPair MM5G_UL_NAS_TRNSPRT = new NVPair("UL NAS Transport", "103");// 0x67
    public static final NVPair MM5G_DL_NAS_TRNSPRT = new NVPair("DL NAS Transport", "104");// 0x68

    /**
     * 5G mobility management table, listed in a different order from the declarations above.
     */
    public static final NVPair[] MM_5G_MSG_TYPES = {MM5G_REG_REQ, MM5G_REG_ACC, MM5G_REG_CMPLT, MM5G_DEREG_REQ_ORIG, MM5G_DEREG_ACC_ORIG, MM5G_DEREG_REQ_TERM, MM5G_DEREG_ACC_TERM, MM5G_AUTH_REQ, MM5G_AUTH_RSP, MM5G_AUTH_REJ,
        MM5G_AUTH_FAIL, MM5G_ID_REQ, MM5G_ID_RSP, MM5G_UL_NAS_TRNSPRT, MM5G_DL_NAS_TRNSPRT, MM5G_SVC_REQ, MM5G_SVC_ACC, MM5G_SEC_CMD, MM5G_SEC_CMPLT, MM5G_SEC_REJ};

    //========= NGAP Message Types ==============//
    public static final NVPair NGAP_1 = new NVPair("AMFConfigurationUpdate", "1");// 0x0001
    public static final NVPair NGAP_2 = new NVPair("AMFConfigurationUpdateAcknowledge", "2");// 0x0002
    public static final NVPair NGAP_3 = new NVPair("AMFConfigurationUpdateFailure", "3");// 0x0003
    public static final NVPair NGAP_1025 = new NVPair("DownlinkNASTransport", "1025");// 0x0401
    public static final NVPair NGAP_3585 = new NVPair("InitialContextSetupRequest", "3585");// 0x0E01
    public static final NVPair NGAP_3586 = new NVPair("InitialContextSetupResponse", "3586");// 0x0E02
    public static final NVPair NGAP_3587 = new NVPair("InitialContextSetupFailure", "3587");// 0x0E03
    public static final NVPair NGAP_3841 = new NVPair("InitialUEMessage", "3841");// 0x0F01
    public static final NVPair NGAP_5377 = new NVPair("NGSetupRequest", "5377");// 0x1501
    public static final NVPair NGAP_5378 = new NVPair("NGSetupResponse", "5378");// 0x1502
    public static final NVPair NGAP_5379 = new NVPair("NGSetupFailure", "5379");// 0x1503
    public static final NVPair NGAP_5633 = new NVPair("Paging", "5633");// 0x1601
    public static final NVPair NGAP_6145 = new NVPair("PDUSessionResourceModifyRequest", "6145");// 0x1801
    public static final NVPair NGAP_6146 = new NVPair("PDUSessionResourceModifyResponse", "6146");// 0x1802
    public static final NVPair NGAP_6913 = new NVPair("PDUSessionResourceSetupRequest", "6913");// 0x1B01
    public static final NVPair NGAP_6914 = new NVPair("PDUSessionResourceSetupResponse", "6914");// 0x1B02
    public static final NVPair NGAP_8449 = new NVPair("RANConfigurationUpdate", "8449");// 0x2101
    public static final NVPair NGAP_8450 = new NVPair("RANConfigurationUpdateAcknowledge", "8450");// 0x2102
    public static final NVPair NGAP_8451 = new NVPair("RANConfigurationUpdateFailure", "8451");// 0x2103
    public static final NVPair NGAP_9473 = new NVPair("UECapabilityInfoIndication", "9473");// 0x2501
    public static final NVPair NGAP_9985 = new NVPair("UEContextReleaseCommand", "9985");// 0x2701
    public static final NVPair NGAP_9986 = new NVPair("UEContextReleaseComplete", "9986");// 0x2702
    public static final NVPair NGAP_10241 = new NVPair("UEContextReleaseRequest", "10241");// 0x2801
    public static final NVPair NGAP_10497 = new NVPair("UERadioCapabilityCheckRequest", "10497");// 0x2901
    public static final NVPair NGAP_10498 = new NVPair("UERadioCapabilityCheckResponse", "10498");// 0x2902
    public static final NVPair NGAP_11009 = new NVPair("UplinkNASTransport", "11009");// 0x2B01

    /**
     * NGAP table with all twenty-six pairs declared above, in ascending value order.
     */
    public static final NVPair[] NGAP_MSG_TYPES = {NGAP_1, NGAP_2, NGAP_3, NGAP_1025, NGAP_3585, NGAP_3586, NGAP_3587, NGAP_3841, NGAP_5377, NGAP_5378, NGAP_5379, NGAP_5633, NGAP_6145, NGAP_6146, NGAP_6913, NGAP_6914, NGAP_8449, NGAP_8450, NGAP_8451,
        NGAP_9473, NGAP_9985, NGAP_9986, NGAP_10241, NGAP_10497, NGAP_10498, NGAP_11009};
    //========= NAS MME Message Types ==============//

    public static final NVPair NAS_MME_66 = new NVPair("Attach Accept", "66");
    public static final NVPair NAS_MME_68 = new NVPair("Attach Reject", "68");
    public static final NVPair NAS_MME_70 = new NVPair("Detach Accept", "70");
    public static final NVPair NAS_MME_73 = new NVPair("TAU Accept", "73");
    public static final NVPair NAS_MME_75 = new NVPair("TAU Reject", "75");
    public static final NVPair NAS_MME_78 = new NVPair("Service Reject", "78");
    public static final NVPair NAS_MME_79 = new NVPair("Service Accept", "79");
    public static final NVPair NAS_MME_80 = new NVPair("GUTI Reallocation Command", "80");
    public static final NVPair NAS_MME_82 = new NVPair("Authentication Request", "82");
    public static final NVPair NAS_MME_84 = new NVPair("Authentication Reject", "84");
    public static final NVPair NAS_MME_85 = new NVPair("Identity Request", "85");
    public static final NVPair NAS_MME_93 = new NVPair("Security Mode Command", "93");
    public static final NVPair NAS_MME_96 = new NVPair("EMM Status", "96");
    public static final NVPair NAS_MME_97 = new NVPair("EMM Infomation", "97");
    public static final NVPair NAS_MME_98 = new NVPair("Downlink NAS Transport", "98");
    public static final NVPair NAS_MME_100 = new NVPair("CS Service Notification", "100");
    public static final NVPair NAS_MME_105 = new NVPair("Downlink Generic NAS Transport", "105");
    public static final NVPair NAS_MME_193 = new NVPair("Activate Default Bearer Context Request", "193");
    public static final NVPair NAS_MME_197 = new NVPair("Activate Dedicated Bearer Context Request", "197");
    public static final NVPair NAS_MME_201 = new NVPair("Modify Bearer Context Request", "201");
    public static final NVPair NAS_MME_205 = new NVPair("Deactivate Bearer Context Request", "205");
    public static final NVPair NAS_MME_209 = new NVPair("PDN Connectivity Reject", "209");
    public static final NVPair NAS_MME_211 = new NVPair("PDN Disconnectivity Reject", "211");
    public static final NVPair NAS_MME_213 = new NVPair("Bearer Resource Allocation Reject", "213");
    public static final NVPair NAS_MME_215 = new NVPair("Bearer Resource Modification Reject", "215");
    public static final NVPair NAS_MME_217 = new NVPair("ESM Infomation Request", "217");
    public static final NVPair NAS_MME_219 = new NVPair("ESM Notification", "219");
    public static final NVPair NAS_MME_232 = new NVPair("ESM Status", "232");
    public static final NVPair NAS_MME_234 = new NVPair("ESM Remote UE Report Response", "234");
    public static final NVPair NAS_MME_235 = new NVPair("ESM Data Transport", "235");

    /**
     * NAS MME table; each constant suffix equals its value, for example NAS_MME_66 carries "66".
     */
    public static final NVPair[] NAS_MME_MSG_TYPES = {NAS_MME_66, NAS_MME_68, NAS_MME_70, NAS_MME_73, NAS_MME_75, NAS_MME_78, NAS_MME_79, NAS_MME_80, NAS_MME_82, NAS_MME_84, NAS_MME_85, NAS_MME_93, NAS_MME_96, NAS_MME_97, NAS_MME_98, NAS_MME_100,
        NAS_MME_105, NAS_MME_193, NAS_MME_197, NAS_MME_201, NAS_MME_205, NAS_MME_209, NAS_MME_211, NAS_MME_213, NAS_MME_215, NAS_MME_217, NAS_MME_219, NAS_MME_232, NAS_MME_234, NAS_MME_235};

    //========= S1AP MME Message Types ==============//
    public static final NVPair S1AP_MME_9 = new NVPair("Initial Context Setup Request", "9");
    public static final NVPair S1AP_MME_23 = new NVPair("UE Context Release Command", "23");
    public static final NVPair S1AP_MME_21 = new NVPair("UE Context Modification Request", "21");
    public static final NVPair S1AP_MME_0 = new NVPair("Handover Command", "0");
    public static final NVPair S1AP_MME_5 = new NVPair("E-RAB Setup Request", "5");
    public static final NVPair S1AP_MME_1 = new NVPair("Handover Request", "1");
    public static final NVPair S1AP_MME_6 = new NVPair("E-RAB Modify Request", "6");
    public static final NVPair S1AP_MME_7 = new NVPair("E-RAB Release Command", "7");
    public static final NVPair S1AP_MME_3 = new NVPair("Path Switch Request Acknowledge", "3");
    /**
     * Unlike most neighbours, the numeric part of this name and of S1AP_MME_017 and S1AP_MME_029
     * does not equal the value string; validation uses the value, so a maintainer must search by
     * value and not by name.
     */
    public static final NVPair S1AP_MME_03 = new NVPair("Path Switch Request Failure", "771");
    public static final NVPair S1AP_MME_4 = new NVPair("Handover Cancel Acknowledge", "4");
    public static final NVPair S1AP_MME_25 = new NVPair("MME Status Transfer", "25");
    public static final NVPair S1AP_MME_10 = new NVPair("Paging", "10");
    public static final NVPair S1AP_MME_11 = new NVPair("Downlink NAS Transport", "11");
    public static final NVPair S1AP_MME_14 = new NVPair("Reset", "14");
    public static final NVPair S1AP_MME_15 = new NVPair("Error Indication", "15");
    public static final NVPair S1AP_MME_17 = new NVPair("S1 Setup Response", "17");
    public static final NVPair S1AP_MME_017 = new NVPair("S1 Setup Failure", "785");
    public static final NVPair S1AP_MME_29 = new NVPair("eNB Configuration Update Acknowledge", "29");
    public static final NVPair S1AP_MME_029 = new NVPair("eNB Configuration Update Failure", "797");
    public static final NVPair S1AP_MME_30 = new NVPair("MME Configuration Update", "30");
    public static final NVPair S1AP_MME_34 = new NVPair("Overload Start", "34");
    public static final NVPair S1AP_MME_35 = new NVPair("Overload Stop", "35");
    public static final NVPair S1AP_MME_19 = new NVPair("Downlink S1 CDMA2000 Tunneling", "19");
    public static final NVPair S1AP_MME_27 = new NVPair("Trace Start", "27");
    public static final NVPair S1AP_MME_26 = new NVPair("Deactivate Trace", "26");
    public static final NVPair S1AP_MME_36 = new NVPair("Write-Replace Warning Request", "36");
    public static final NVPair S1AP_MME_43 = new NVPair("Kill Request", "43");
    public static final NVPair S1AP_MME_38 = new NVPair("MME Direct Information Transfer", "38");
    public static final NVPair S1AP_MME_44 = new NVPair("Downlink UE Associated LPPa Transport", "44");
    public static final NVPair S1AP_MME_46 = new NVPair("Downlink Non-UE Associated LPPa Transport", "46");

    /**
     * S1AP MME table, returned by GetMessageTypes for the S1AP MME protocol id.
     */
    public static final NVPair[] S1AP_MME_MSG_TYPES = {S1AP_MME_9, S1AP_MME_23, S1AP_MME_21, S1AP_MME_0, S1AP_MME_5, S1AP_MME_1, S1AP_MME_6, S1AP_MME_7, S1AP_MME_3, S1AP_MME_03, S1AP_MME_4, S1AP_MME_25, S1AP_MME_10, S1AP_MME_11, S1AP_MME_14, S1AP_MME_15,
        S1AP_MME_17, S1AP_MME_017, S1AP_MME_29, S1AP_MME_029, S1AP_MME_30, S1AP_MME_34, S1AP_MME_35, S1AP_MME_19, S1AP_MME_27, S1AP_MME_26, S1AP_MME_36, S1AP_MME_43, S1AP_MME_38, S1AP_MME_44, S1AP_MME_46};

    /**
     * Attribute-name strings exposed as public statics; all except VN_SWAP are non-final, so other
     * code can reassign them at run time.
     */
    public static String VN_COUNT = "Count";
    public static String VN_TYPE = "MsgType";
    public static String VN_CFG_TYPE = "MsgTypeConfig";
    public static String VN_REPLACE = "MsgReplace";
    public static String VN_DELAY = "MsgDelay";
    public static String VN_INSTANCE = "MsgInstance";
    public static String VN_PROCEDURE_TYPE = "MsgProcedureType";
    public static String VN_COUNTER_TYPE = "InstanceCounterType";
    public static String VN_PDU_INDEX = "PduGroupIndex";
    public static final String VN_SWAP = "StackSwap";

    /**
     * Value string of the selected message type, such as "32"; validate requires it to match the
     * value of an entry in GetMessageTypes(protoattr.id).
     */
    public String standardType = "";
    public boolean replaceMessage = false;
    /**
     * Whether configuredType replaces the standard type; validate clears this flag and zeroes
     * configuredType when the protocol does not allow type overrides.
     */
    public boolean overrideType = false;
    /**
     * Override type code; validate bounds it to 0 through protoattr.maxConfiguredType when
     * overrideType is on, and setAttribute checks the same range when the value is set.
     */
    public long configuredType = 0;
    /**
     * Message instance; validate accepts 0 through 255 only.
     */
    public int instance = 0;
    /**
     * Procedure code string; it starts as "0", the "all"/default value, and validate forces it
     * back to DEFAULT.value when the protocol has no message procedure.
     */
    public String msgProcedureType = "0";
    public int delayTime = 0;
    /**
     * Kept in step with headerFields: create and child insertion set it, deleteChild clears it
     * when the list empties, and validate sets it to match whether the list is empty.
     */
    public boolean overrideHeader = false;
    /**
     * PDU group index; validate checks 0 through 11 only when protoattr.showPduIndex is set.
     */
    public int pduIndex = 0;
    public boolean stackSwap = false;
    /**
     * Protocol limits used by the Tcl setters, create, getAllAttributes and dumpTclConfig; while
     * it is null every option is allowed, listed and written out.
     */
    public MessageEditorInfo.Attr protoAttr;

    /**
     * Ordered header-field overrides; list position i becomes the Tcl child name HeaderField<i>,
     * so an insertion renumbers every later field.
     */
    public ArrayList<MessageHeaderField> headerFields = new ArrayList<>();
    /**
     * Untyped list that holds MessageField and MessageInfoElement objects mixed together; position
     * i becomes BodyItem<i>, and the code assumes no other type is stored.
     */
    public ArrayList body = new ArrayList();

    /**
     * Shallow copy: scalar fields are copied, but headerFields and body become the very same list
     * objects as in msgDef, so adding or removing children through either definition shows up in
     * both; use copyFrom for an independent copy.
     */
    public MessageDefinition(MessageDefinition msgDef) {
        super("Message");
        this.standardType = msgDef.standardType;
        this.replaceMessage = msgDef.replaceMessage;
        this.overrideType = msgDef.overrideType;
        this.configuredType = msgDef.configuredType;
        this.instance = msgDef.instance;
        this.msgProcedureType = msgDef.msgProcedureType;
        this.pduIndex = msgDef.pduIndex;
        this.stackSwap = msgDef.stackSwap;
        this.delayTime = msgDef.delayTime;
        this.overrideHeader = msgDef.overrideHeader;
        this.headerFields = msgDef.headerFields;
        this.body = msgDef.body;
    }

    /**
     * Empty definition with default values; copyFrom builds on it and then fills in each field.
     */
    public MessageDefinition() {
        super("Message");
    }

    /**
     * Two definitions are equal when every scalar setting matches and both lists match element by
     * element in the same order; protoAttr and delayTime ordering aside, reordering a list makes
     * them unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MessageDefinition))
            return false;
        MessageDefinition o = (MessageDefinition)obj;
        // delayTime is compared here even though it is not one of the settings listed by
        // getAllAttributes or written by dumpTclConfig.
        if (!(this.standardType.equals(o.standardType) && this.overrideType == o.overrideType && this.replaceMessage == o.replaceMessage && this.configuredType == o.configuredType && this.instance == o.instance &&
                this.delayTime == o.delayTime && this.overrideHeader == o.overrideHeader && this.pduIndex == o.pduIndex && this.stackSwap == o.stackSwap && msgProcedureType.equals(o.msgProcedureType)))
            return false;
        if (this.headerFields.size() != o.headerFields.size())
            return false;
        for (int i=0; i < this.headerFields.size(); i++)
        {
            if (!this.headerFields.get(i).equals(o.headerFields.get(i)))
                return false;                    
        }
        if (this.body.size() != o.body.size())
            return false;
        for (int i=0; i < this.body.size(); i++)
        {
            // Items at the same position must be the same kind; a field paired with an info
            // element, or any item of another type, makes the definitions unequal.
            if (this.body.get(i) instanceof MessageInfoElement && o.body.get(i) instanceof MessageInfoElement)
            {
                if (!(((MessageInfoElement) this.body.get(i)).equals(o.body.get(i))))
                    return false;
            }
            else if (this.body.get(i) instanceof MessageField && o.body.get(i) instanceof MessageField)
            {
                if (!(((MessageField) this.body.get(i)).equals(o.body.get(i))))
                    return false;
            }
            else
            {
               return false;
            }
        }

        return true;
    }
    
    /**
     * Deep copy: each header field and body item is copied through its own copyFrom, so the result
     * shares no child objects with this one; protoAttr stays null in the copy.
     */
    public MessageDefinition copyFrom() 
    {
        MessageDefinition msgDef = new MessageDefinition();
        msgDef.configuredType = this.configuredType;
        msgDef.overrideType = this.overrideType;
        msgDef.instance = this.instance;
        msgDef.delayTime = this.delayTime;
        msgDef.overrideHeader = this.overrideHeader;
        msgDef.replaceMessage = this.replaceMessage;
        msgDef.standardType = this.standardType;
        msgDef.msgProcedureType = this.msgProcedureType;
        msgDef.pduIndex = this.pduIndex;
        msgDef.stackSwap = this.stackSwap;
        for (int i=0; i < this.headerFields.size(); i++)
        {
            msgDef.headerFields.add(this.headerFields.get(i).copyFrom());
        }
        for (int i=0; i < this.body.size(); i++)
        {
            // Body items that are neither a MessageField nor a MessageInfoElement are left out of
            // the copy, so indices can shift if such an item were present.
            if (this.body.get(i) instanceof MessageField)
            	msgDef.body.add(((MessageField)this.body.get(i)).copyFrom());
            else if (this.body.get(i) instanceof MessageInfoElement)
            	msgDef.body.add(((MessageInfoElement)this.body.get(i)).copyFrom());
        }        
        return msgDef; 
    }

    /**
     * Checks this definition against the protocol in protoattr and returns the first error message
     * found, or null when every check passes; besides checking, it resets procedure, override-type
     * and header flags the protocol does not support, so it changes state even when it succeeds.
     */
    public String validate(MessageEditorInfo.Attr protoattr, ArrayList<MessageField> globalBodyFields, ArrayList<MessageInfoElement> globalBodyInfoElements) throws TclException
    {
        String v = null;

        // A null result from the name lookup means standardType matches no value in the protocol's
        // table; for an unknown protocol the table is DEFAULT_MSG_TYPES, so only "0" passes.
        if (TclUtil.GetNameForValue("Type", standardType, GetMessageTypes(protoattr.id)) == null) return "Message Type is invalid";
        if (protoattr.hasMessageProcedure)
        {
            // The procedure table depends on standardType as well; for PFCP, type "52" admits
            // events "0" to "8", while any other type admits only "0".
            if (TclUtil.GetNameForValue("MsgProcedureType", msgProcedureType, GetMessageProcedure(protoattr.id, standardType)) == null) return "Message Procedure is invalid";
        }
        else
        {
            msgProcedureType = DEFAULT.value;
        }

        if (overrideType)
        {
            if (protoattr.allowsOverrideType)
            {
                // Example: with maxConfiguredType 255 a configuredType of 300 returns the range
                // message, while 0 and 255 pass.
                if (configuredType < 0 || configuredType > protoattr.maxConfiguredType) return Strings.GTEandLTE("ConfiguredType", "0", String.valueOf(protoattr.maxConfiguredType));
            }
            else
            {
                // Not an error: a protocol that forbids type overrides gets both settings quietly
                // reset, so a later dump omits them.
                overrideType = false;
                configuredType = 0;
            }
        }
        
        if (instance < 0 || instance > 255)  return Strings.GTEandLTE("Message Instance", "0", "255");
        
        if (protoattr.showPduIndex)
        {
            if (pduIndex < 0 || pduIndex > 11) return Strings.GTEandLTE("PDU Group Index", "0", "11");
        }

        if (protoattr.hasHeaderFields)
        {
            // The flag is brought into line with the list: an empty list turns it off, and a
            // non-empty one turns it on before each field is checked.
            if(overrideHeader && headerFields.isEmpty())
            {
                overrideHeader = false;
            }
            else if (!headerFields.isEmpty())
            {
                overrideHeader = true;
                HashSet<Object> headerTypes = new HashSet<>();
                for (int i = 0; i < headerFields.size(); i++)
                {
                    v = headerFields.get(i).validate(protoattr);
                    if (v != null) return "HeaderField" + i + ": " + v;
                    // HashSet.add returns false on a repeated type; for example, if HeaderField0
                    // and HeaderField2 share a type, the result names HeaderField2 as the
                    // duplicate.
                    if (!headerTypes.add(headerFields.get(i).type)) return "A Header Field can only be overridden once; HeaderField" + i + " is a duplicate";
                }
            }
        }
        else if (!headerFields.isEmpty())
        {
            return "Header fields not allowed with this protocol";
        }

        // Body items are checked in order and the first failure is returned with its index as a
        // BodyItem<i> prefix, matching the Tcl child names.
        for (int i = 0; i < body.size(); i++)
        {
            Object obj = body.get(i);
            if (obj instanceof MessageField)
            {
                if (!protoattr.hasTopLevelFieldsInBody) return "Fields are not permitted at top level of message for this protocol";
                v = ((MessageField) obj).validate(globalBodyFields);
                if (v != null) return "BodyItem" + i + ": " + v;
            }
            else if (obj instanceof MessageInfoElement)
            {
                if (!protoattr.hasTopLevelIesInBody) return "InfoElements are not permitted at top level of message for this protocol";
                MessageInfoElement ie = (MessageInfoElement) obj;

                // In replace mode each top-level info element must have the action "Add".
                if (replaceMessage && !ie.action.equals("Add")) return "BodyItem" + i + ": " + "Action must be Add if ReplaceMessage";

                // Top-level elements are forced to level 0 and given this definition's protoAttr
                // before they validate themselves against the shared global field and info-element
                // lists.
                ie.level = 0;
                ie.protoAttr = protoAttr;

                v = ie.validate(protoattr, globalBodyInfoElements, globalBodyFields);
                if (v != null) return "BodyItem" + i + ": " + v;
            }
        }
        // Every failure returned earlier, so v is null here unless an earlier check left it set to
        // a result that was already returned.
        return v;
    }

    /**
     * Maps a protocol id to its message-type table by comparing it with each MessageEditorInfo
     * protocol constant in turn; the first match wins, and an unmatched id gets DEFAULT_MSG_TYPES.
     */
    public static NVPair[] GetMessageTypes(int protocolId)
    {
        if (MessageEditorInfo.ME_PROTO_GTP2.getId() == protocolId)
        {
            return GTP2_MSG_TYPES;
        }
        else if (MessageEditorInfo.ME_PROTO_S1AP.getId() == protocolId)
        {
            return S1AP_MSG_TYPES;
        }
        else if (MessageEditorInfo.ME_PROTO_CAPWAP.getId() == protocolId)
        {
            return CAPWAP_MSG_TYPES;
        }
        else if (MessageEditorInfo.ME_PROTO_PMIPV6.getId() == protocolId)
        {
            return PMIV6_MSG_TYPES;
        }
        else if (MessageEditorInfo.ME_PROTO_GTP0.getId() == protocolId)
        {
            return GTP0_MSG_TYPES;
        }
        else if (MessageEditorInfo.ME_PROTO_GTP1.getId() == protocolId)
        {
            return GTP1_MSG_TYPES;
        }
        else if (MessageEditorInfo.ME_PROTO_PFCP.getId() == protocolId || 90 == protocolId)
        {
            // Reached for the PFCP protocol id and also for the literal id 90.
            return PFCP_MSG_TYPES;
        }
        else if (MessageEditorInfo.ME_PROTO_5G_SM.getId() == protocolId)
        {
            return SM_5G_MSG_TYPES;
        }
        else if (MessageEditorInfo.ME_PROTO_5G_MM.getId() == protocolId)
        {
            return MM_5G_MSG_TYPES;
        }
		else if (MessageEditorInfo.ME_PROTO_NGAP.getId() == protocolId)
		{
		    return NGAP_MSG_TYPES;
		}
		else if (MessageEditorInfo.ME_PROTO_NAS_MME.getId() == protocolId)
		{
		    return NAS_MME_MSG_TYPES;
		}		else if (MessageEditorInfo.ME_PROTO_S1AP_MME.getId() == protocolId)
		{
		    return S1AP_MME_MSG_TYPES;
		}		else
        {
            // Fallback for any other id, including protocols that have no message editor table.
            return DEFAULT_MSG_TYPES;
        }
    }

    /**
     * Chooses the procedure table for a protocol and message type; only PMIPv6 and PFCP have real
     * tables, and for PFCP the table depends on msgType.
     */
    public static NVPair[] GetMessageProcedure(int protocolId, String msgType)
    {
        if (MessageEditorInfo.ME_PROTO_PMIPV6.getId() == protocolId)
        {
            return PMIV6_MSG_PROCEDURE;
        }
        else if (MessageEditorInfo.ME_PROTO_PFCP.getId() == protocolId)
        {
            // Compares the value string, so msgType must be exactly "52" for the
            // session-modification events to be offered.
            if (SX_SESS_MOD_REQ.value.equals(msgType))
            {
                return PFCP_SESS_MOD_REQ_PROCEDURE;
            }
            else
            {
                return PFCP_DEFAULT_PROCEDURE;
            }
        }
        else
        {
            return DEFAULT_MSG_PROCEDURE;
        }
    }
    
    /**
     * Short form naming only the message type value, such as "msg type : 32".
     */
    @Override
    public String toString()
    {
        return ("msg type : " + this.standardType);
    }

    /**
     * Builds the full Tcl attribute list: each setting as a name/value pair, optional ones only
     * when protoAttr is null or the protocol enables them, then a "children" pair whose entries
     * name body items before header fields.
     */
    @Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil tu = new TclUtil();
        tu.add("ConfiguredType", configuredType);
        tu.add("Instance", instance);
        // This and the following protoAttr checks mirror the ones in dumpTclConfig, so listed
        // attributes and dumped options stay consistent.
        if (protoAttr == null || protoAttr.hasMessageProcedure)
            tu.add("MsgProcedureType", msgProcedureType);
        tu.add("OverrideHeader", overrideHeader);
        if (protoAttr == null || protoAttr.allowsOverrideType)
            tu.add("OverrideType", overrideType);
        if (protoAttr == null || protoAttr.showPduIndex)
            tu.add("PduIndex", pduIndex);
        tu.add("ReplaceMessage", replaceMessage);
        if (protoAttr == null || protoAttr.showStackSwapOption)
            tu.add("StackSwap", stackSwap);
        tu.add("Type", standardType);
        TclUtil subUtil = new TclUtil();
        for (int i = 0; i < body.size(); i++)
        {
            // getBodyItem throws if an item is neither a field nor an info element, so listing
            // fails in that case and does not skip the item.
            subUtil.add("BodyItem" + i, getBodyItem(i));
        }
        for (int i = 0; i < headerFields.size(); i++)
        {
            subUtil.add("HeaderField" + i, headerFields.get(i));
        }
        tu.add(TclUtil.CreatePair("children", subUtil.getList()));
        return tu.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef tclJavaObjectRef) throws TclException
    {
        // Attribute names match case-insensitively because the name is lowercased before
        // comparison.
        String name = tclJavaObjectRef.name.toLowerCase();
        int index = tclJavaObjectRef.index;
        if (name.equals("children") || name.startsWith("children-"))
        {
            String childType = TclUtil.ParseChild(name);
            // An empty child type means plain "children": it returns every body item and then
            // every header field, using the raw list objects rather than getBodyItem.
            if (childType.length() <= 0)
            {
                TclUtil util = new TclUtil();
                for (int i = 0; i < body.size(); i++)
                {
                    util.add("BodyItem" + i, body.get(i));
                }
                for (int i = 0; i < headerFields.size(); i++)
                {
                    util.add("HeaderField" + i, headerFields.get(i));
                }
                return util.getList();
            }
            // Prefix matching lets suffixed forms of the child type reach the same list; the
            // reference index is passed through to GetChildren unchanged.
            if (childType.startsWith("headerfield"))
            {
                return TclUtil.GetChildren("HeaderField", index, headerFields);
            }
            if (childType.startsWith("bodyitem"))
            {
                return TclUtil.GetChildren("BodyItem", index, body);
            }
        }
        else if (name.equals("class"))
        {
            return TclUtil.CreatePair("Class", tclName);
        }
        else if (name.equals("type"))
        {
            return TclUtil.CreatePair("StandardType", this.standardType);
        }
        else if (name.equals("replacemessage"))
        {
            return TclUtil.CreatePair("ReplaceMessage", this.replaceMessage);
        }
        else if (name.equals("overridetype"))
        {
            return TclUtil.CreatePair("OverrideType", this.overrideType);
        }
        else if (name.equals("configuredtype"))
        {
            return TclUtil.CreatePair("ConfiguredType", this.configuredType);
        }
        else if (name.equals("overrideheader"))
        {
            return TclUtil.CreatePair("OverrideHeader", this.overrideHeader);
        }
        else if (name.equals("instance"))
        {
            return TclUtil.CreatePair("Instance", this.instance);
        }
        else if (name.equals("msgproceduretype"))
        {
            return TclUtil.CreatePair("MsgProcedureType", this.msgProcedureType);
        }
        else if (name.equals("pduindex"))
        {
            return TclUtil.CreatePair("PduIndex", this.pduIndex);
        }
        else if (name.equals("stackswap"))
        {
            return TclUtil.CreatePair("StackSwap", this.stackSwap);
        }
        // Reached for unknown names, and also for a "children-" name whose child type is neither
        // header field nor body item.
        throw TclUtil.UnknownAttribute(tclName, name);
    }

    /**
     * Resolves only the first reference in the path to a direct child handle; deeper references
     * are not walked here.
     */
    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> tclJavaObjectRefs) throws TclException
    {
        TclUtil.DisplayTrace(tclJavaObjectRefs);
        TclJavaObjectRef tclJavaObjectRef0 = tclJavaObjectRefs.get(0);
        String name = tclJavaObjectRef0.name.toLowerCase();
        // A negative or zero index selects the first child, so HeaderField(-1) and HeaderField(0)
        // return the same handle.
        int index = (tclJavaObjectRef0.index <= 0) ? 0 : tclJavaObjectRef0.index;

        if (name.equals("headerfield"))
        {
            if (index < headerFields.size())
            {
                return headerFields.get(index);
            }
            else
            {
                throw TclUtil.NoChildAt("HeaderField", index);
            }

        }
        else if (name.equals("bodyitem"))
        {
            if (index < body.size())
            {
                return getBodyItem(index);
            }
            else
            {
                throw TclUtil.NoChildAt("BodyItem", index);
            }

        }
        throw TclUtil.UnknownChild(tclName, name);
    }

    /**
     * Sets one attribute from Tcl or, for names starting with "children", inserts a copy of the
     * referenced object into the matching list, after checking protoAttr when it is set.
     */
    @Override
    public void setAttribute(TclJavaObjectRef tclJavaObjectRef, TclObject value) throws TclException
    {
        String name = tclJavaObjectRef.name.toLowerCase();
        if (name.startsWith("children"))
        {
            String childType = TclUtil.ParseChild(name);
            int index = tclJavaObjectRef.index;
            // The value is resolved to a Java object, and its class decides which list receives
            // the copy; the caller's object is never stored itself.
            Object obj = TclUtil.GetObject(value.toString());

            if (obj instanceof MessageInfoElement)
            {
                if (protoAttr == null || protoAttr.hasTopLevelIesInBody)
                {
                    MessageInfoElement ie = ((MessageInfoElement) obj).copyFrom();
                    ie.protoAttr = protoAttr;
                    ie.level = 0;
                    // Index 0 or any index out of range appends; for example, with three body
                    // items, index 1 inserts before the old item 1, while 0 or 5 adds at the end.
                    if (index > 0  && index < body.size())
                    {
                        body.add(index, ie);
                    }
                    else
                    {
                        body.add(ie);
                    }
                }
                else
                {
                    throw TclUtil.GenericException("Top level IEs not allowed with this protocol");
                }
            }
            else if (obj instanceof MessageField)
            {
                if (protoAttr == null || protoAttr.hasTopLevelFieldsInBody)
                {
                    MessageField messageField = ((MessageField) obj).copyFrom();

                    if (index > 0 && index < body.size())
                    {
                        body.add(index, messageField);
                    }
                    else
                    {
                        body.add(messageField);
                    }
                }
                else
                {
                    throw TclUtil.GenericException("Top level fields not allowed with this protocol");
                }
            }
            else if (obj instanceof MessageHeaderField)
            {
                if (protoAttr == null || protoAttr.hasHeaderFields)
                {
                    // Inserting a header field always turns overrideHeader on, matching the rule
                    // in validate.
                    overrideHeader = true;
                    MessageHeaderField messageHeaderField = ((MessageHeaderField) obj).copyFrom();
                    if (index > 0 && index < headerFields.size())
                    {
                        headerFields.add(index, messageHeaderField);
                    }
                    else
                    {
                        headerFields.add(messageHeaderField);
                    }
                }
                else
                {
                    // On a protocol without header fields, the existing header fields are cleared
                    // before the exception is thrown, so the failed call still changes state.
                    overrideHeader = false;
                    headerFields.clear();
                    throw TclUtil.GenericException("Header fields not allowed with this protocol");
                }
            }
            else
            {
                throw TclUtil.UnknownChild("Message", childType);
            }
        }
        else if (name.equals("type"))
        {
            standardType = value.toString();
        }
        else if (name.equals("msgproceduretype"))
        {
            String proc = value.toString();
            // For a protocol with no procedures only "0" is accepted; any other value clears
            // msgProcedureType to an empty string and then throws.
            if (protoAttr != null && !protoAttr.hasMessageProcedure && !"0".equals(proc))
            {
                msgProcedureType = "";
                if (proc != null) throw TclUtil.GenericException("Message Procedure not valid with this protocol");
            }
            else
                msgProcedureType = proc;
        }
        else if (name.equals("replacemessage"))
        {
            replaceMessage = TclUtil.ParseBoolean(value);
        }
        else if (name.equals("overridetype"))
        {
            boolean val = TclUtil.ParseBoolean(value);
            // A protocol that forbids overrides always ends with overrideType false; only a true
            // value raises an error, so setting false is accepted silently.
            if (protoAttr != null && !protoAttr.allowsOverrideType)
            {
                overrideType = false;
                if (val) throw TclUtil.GenericException("OverrideType not valid with this protocol");
            }
            else
                overrideType = val;
        }
        else if (name.equals("configuredtype"))
        {
            if (protoAttr == null || protoAttr.allowsOverrideType)
            {
            	// Setting a configured type turns the override on before the range check, so a
            	// rejected value still leaves overrideType true while configuredType keeps its old
            	// value.
            	overrideType = true;
                long t = TclUtil.ParseLong(value);
                // With no protoAttr the configured type has no upper limit here.
                TclUtil.CheckRange("ConfiguredType", t, Long.valueOf(0L), protoAttr == null ? null : Long.valueOf(protoAttr.maxConfiguredType));
                configuredType = t;
            }
            else
            {
                overrideType = false;
                throw TclUtil.GenericException("ConfiguredType not valid with this protocol");
            }
        }
        else if (name.equals("overrideheader"))
        {
            overrideHeader = TclUtil.ParseBoolean(value);
        }
        else if (name.equals("instance"))
        {
            // Instance and PDU index are stored without range checks here; validate applies the
            // limits of 0 to 255 and 0 to 11 later.
            instance = TclUtil.ParseInt(value);
        }
        else if (name.equals("pduindex"))
        {
            pduIndex = TclUtil.ParseInt(value);
        }
        else if (name.equals("stackswap"))
        {
            stackSwap = TclUtil.ParseBoolean(value);
        }
        else
        {
            throw TclUtil.UnknownWritableAttribute(tclName, tclJavaObjectRef.name);
        }
    }

    /**
     * Removes one header field or body item by index, with a negative index treated as 0; clearing
     * the last header field also turns overrideHeader off.
     */
    @Override
    public void deleteChild(TclJavaObjectRef tclJavaObjectRef) throws TclException
    {
        int index = (tclJavaObjectRef.index <= 0) ? 0 : tclJavaObjectRef.index;
        String childType = tclJavaObjectRef.name.toLowerCase();
        if ("headerfield".equals(childType))
        {
            TclUtil.DeleteListItem(headerFields, index, "HeaderField");
            if (headerFields.isEmpty())
                overrideHeader = false;
        }
        else if ("bodyitem".equals(childType))
        {
            TclUtil.DeleteListItem(body, index, "BodyItem");
        }
        else
        {
            throw TclUtil.UndeletableChild(tclName, childType);
        }
    }

    /**
     * Creates an empty child of the named kind, appends it to the end of its list and returns it
     * for further configuration; kind names match case-insensitively and accept a "-bodyitem-"
     * prefixed form for body items.
     */
    @Override
    public TclAccess create(String s, TclObject... tclObjects) throws TclException
    {
        s = s.toLowerCase();
        if ("headerfield".equals(s))
        {
            if (protoAttr == null || protoAttr.hasHeaderFields)
            {
                // As with insertion through setAttribute, adding a header field turns
                // overrideHeader on.
                overrideHeader = true;
                MessageHeaderField messageHeaderField = new MessageHeaderField();
                headerFields.add(messageHeaderField);
                return messageHeaderField;
            }
            else
            {
                // A refused create still empties the header list and clears the flag before
                // throwing.
                overrideHeader = false;
                headerFields.clear();
                throw TclUtil.GenericException("Header fields not allowed with this protocol");
            }
        }
        else if ("field".equals(s) || "-bodyitem-field".equals(s))
        {
            if (protoAttr == null || protoAttr.hasTopLevelFieldsInBody)
            {
                MessageField messageField = new MessageField();
                body.add(messageField);
                return messageField;
            }
            else
            {
                throw TclUtil.GenericException("Top level fields not allowed with this protocol");
            }
        }
        else if ("infoelement".equals(s) || "-bodyitem-infoelement".equals(s))
        {
            if (protoAttr == null || protoAttr.hasTopLevelIesInBody)
            {
                MessageInfoElement messageInfoElement = new MessageInfoElement();
                // New info elements inherit this definition's protoAttr, whereas new fields
                // receive none here.
                messageInfoElement.protoAttr = protoAttr;
                body.add(messageInfoElement);
                return messageInfoElement;
            }
            else
            {
                throw TclUtil.GenericException("Top level IEs not allowed with this protocol");
            }
        }
        throw TclUtil.UnknownChild(tclName, s);
    }

    /**
     * Appends Tcl script lines that recreate this definition under msgPath: one ls::config line
     * per written setting, then an ls::create line per child followed by that child's own dump
     * under msgPath.HeaderField(i) or msgPath.BodyItem(i).
     */
    public void dumpTclConfig(String msgPath, StringBuilder sb)
    {
        String prefix = "\nls::config " + msgPath + " ";
        sb.append(prefix+"-Type "+standardType);
        sb.append(prefix+"-ReplaceMessage "+replaceMessage);
        if (protoAttr == null || protoAttr.allowsOverrideType)
        {
            sb.append(prefix+"-OverrideType "+overrideType);
            // ConfiguredType is written only while the override is on, so reading the script back
            // sets OverrideType before ConfiguredType, the same order setAttribute needs.
            if (overrideType)
                sb.append(prefix+"-ConfiguredType "+configuredType);
        }            
        sb.append(prefix+"-Instance "+instance);
        sb.append(prefix+"-OverrideHeader "+overrideHeader);
        if (protoAttr == null || protoAttr.hasMessageProcedure)
            sb.append(prefix+"-MsgProcedureType "+msgProcedureType);
        if (protoAttr == null || protoAttr.showPduIndex)
            sb.append(prefix+"-PduIndex "+pduIndex);
        if (protoAttr == null || protoAttr.showStackSwapOption)
            sb.append(prefix + " -StackSwap " + stackSwap);
        sb.append("\n");

        if (protoAttr == null || protoAttr.hasHeaderFields)
        {
            // Header fields are written only when the flag is on and the list is non-empty; a list
            // kept with the flag off is left out of the script.
            if (overrideHeader == true && headerFields.isEmpty() == false)
            {
                for(int i = 0; i<headerFields.size(); i++)
                {
                    // Each create line appends to the end of the list, so replaying the lines in
                    // order rebuilds the same indices used in the HeaderField(i) paths.
                    sb.append("\nset hdr_ [ls::create HeaderField -under "+msgPath+"]");
                    headerFields.get(i).dumpTclConfig(msgPath+".HeaderField(" + i +")", sb);
                    sb.append("\n");
                }
            }            
        }
        // Body items keep their positions: item 2 is created third and configured through
        // msgPath.BodyItem(2); items of other types are skipped without being written.
        if (body.isEmpty() == false)
        {
            for (int i = 0; i < body.size(); i++)
            {
                Object b = body.get(i);
                if (b instanceof MessageField)
                {
                    MessageField field = (MessageField) b;
                    sb.append("\nset field_ [ls::create Field -under "+msgPath+"]");
                    field.dumpTclConfig(msgPath+".BodyItem(" + i +")", sb);
                    sb.append("\n");
                }
                else if (b instanceof MessageInfoElement)
                {
                    MessageInfoElement ie = (MessageInfoElement) b;
                    sb.append("\nset ie_ [ls::create InfoElement -under "+msgPath+"]");
                    ie.dumpTclConfig(msgPath + ".BodyItem(" + i + ")", sb);
                    sb.append("\n");
                }
            }
        }
    }

    /**
     * Returns body item idx typed as a Tcl handle; an out-of-range index fails in ArrayList.get,
     * and an item of any other type causes an UnknownChild error naming BodyItem<idx>.
     */
    private TclAccess getBodyItem(int idx) throws TclException
    {
        Object opbj = body.get(idx);
        if (opbj instanceof MessageField)
        {
            return (MessageField) opbj;
        }
        if (opbj instanceof MessageInfoElement)
        {
            return (MessageInfoElement) opbj;
        }
        throw TclUtil.UnknownChild(tclName, "BodyItem" + idx);
    }
}
