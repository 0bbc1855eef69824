/*
 * Turns a traffic profile (TcProfileInfo) into a Tcl script of `variable` definitions written to
 * one DMF file. Each referenced test data file is passed to TasInterface.addTDF, and the returned
 * name is written behind a Tcl test-root path. A public ToFile opens the file, writes the main
 * flow through the private ToFile, and checks paste-buffer sizes and the sub-flow count that
 * auto-fills need. It then writes each sub flow inside its own `namespace eval subN` block and
 * records that sub flow's port and protocol details in a SubFlowInfo. Profiles with the "lite"
 * data protocol are first converted into an array whose element 0 is the main flow and whose later
 * elements are its sub flows. The private ToFile writes common settings, at most one protocol
 * section, and the src_cmd and dst_cmd entry lists, after a pass that moves trigger and wait
 * events between neighbouring commands; errors come back as strings, with null meaning success.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.SPLogger;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only static members are used, and the private constructor blocks instances. Every output line is
 * built by joining one of the prefix constants below with a value and LS, so each constant's exact
 * spacing and quoting is copied into the file as is.
 */
public abstract class TcProfileFile
{
	// Static stuff for output
	private final static String DMF_NAME = "   variable DmfName \"";
	/**
	 * Each prefix starts one `variable` line indented by three spaces and ends with a space; the
	 * writer appends the value and LS, so CLIENT_PORT with clientPort 5000 gives `   variable
	 * srcPort 5000`. Prefixes that end in an escaped quote, such as DMF_NAME, open a quoted value,
	 * and the writer appends the closing quote.
	 */
	private final static String CLIENT_PORT = "   variable srcPort ";
	private final static String CLIENT_PORT_RANGE = "   variable ClientPortRange ";
	private final static String MIN_CLIENT_PORT = "   variable MinClientPort ";
	private final static String MAX_CLIENT_PORT = "   variable MaxClientPort ";

	private final static String SERVER_PORT = "   variable destPort ";
	private final static String INIT_SIDE = "   variable sideInitiated ";
	private final static String DISC_SIDE = "   variable sideDisconnect ";
	private final static String DATA_PROTO = "   variable dataType ";
	private final static String UNDER_PROTO = "   variable underlyingType ";
	private final static String PROTO_ID = "   variable underlyingProtoId ";
	private final static String PERSIST = "   variable persistentConnection ";

	private final static String TRANS_DIST = "   variable TrafficIntervalShape ";
	private final static String INTERVAL_DEV = "   variable TrafficIntervalDeviation ";
	private final static String TRANS_RATE = "   variable TrafficRate ";
	private final static String TOTAL_TRANS = "   variable loopCount ";
	private final static String RETRIES = "   variable reqRetryCount ";
	private final static String ACK_TIME = "   variable responseAckTime ";
	private final static String FRAG_SZ = "   variable fragmentSize ";
	private final static String STOP_ON_ERROR = "   variable StopOnError ";
	private final static String START_ON_EVENT = "   variable StartOnEvent ";
	private final static String START_PAUSED = "   variable StartPaused ";
	private final static String TCP_WINDOW_SIZE = "   variable TrafficWindowSize ";
	private final static String BURST_COUNT = "   variable BurstCount ";
	private final static String SAMP_PKT_EN = "   variable SampPktEn ";
	private final static String SAMP_PKT_RATE = "   variable SampPktRate ";
	private final static String EST_CLOCK_SKEW = "   variable EstClockSkew ";
	private final static String TGT_RATE = "   variable TgtTrafficRate ";
	private final static String TGT_RATE_EN = "   variable TgtTrafficRateEn ";
	private final static String CLN_IGNORE_ACK_IN_3_WAY_HS_EN = "   variable ClnIgnoreAckIn3WayHsEn ";
	private final static String INC_SYN = "   variable BillingIncludeSyn ";
	private final static String INC_SUB = "   variable BillingIncludeSub ";
	private final static String GEN_PER_TRANS = "   variable BillingGeneratePerTransaction ";
	private final static String DATA_FILE_LABEL = "   variable BufferCfgFileLabel ";
	private final static String DATA_FILE = "   variable BufferCfgFile \"";
	private final static String TRANS_SIZE_DIST = "   variable PacketSizeShape ";
	private final static String SIZE_DEV = "   variable PacketSizeDeviation ";
	private final static String TOS = "   variable typeOfService ";
	private final static String TTL = "   variable timeToLive ";
	private final static String HDE = "   variable hostDataExpansion ";
	private final static String INNER_CHKSUM_VALIDATION = "   variable innerChecksumValidation ";
	private final static String F3WAY = "   variable force3WayHandshake ";
	private final static String MP_TCP = "   variable multipathTcp ";
	private final static String CONNECT_ONLY = "   variable connectOnly ";
	private final static String SCALING_FACTOR = "   variable scalingFactor ";
	private final static String DISABLE_FIN_ACK_WAIT = "   variable disableFinAckWait ";
	private final static String DISC_TYPE = "   variable disconnectType ";
	private final static String SLOW_START = "   variable slowStart ";
	private final static String MSS = "   variable mss ";
	private final static String DNS_IP4 = "   variable dnsServerIpv4Address ";
	private final static String DNS_IP6 = "   variable dnsServerIpv6Address ";
	private final static String DNS_HOST = "   variable dnsDomain ";
	private final static String DNS_TRANS = "   variable dnsEachTrans ";
	private final static String DNS_IP6_SYNTHESIS = "   variable dnsIpv6AddrSynthesis ";
	private final static String DNS_ASYNC = "   variable dnsAsyncMode ";
	private final static String VTAG_MASK = "   variable SctpVTagMask ";
	private final static String VTAG_VALUE = "   variable SctpVTagValue ";
	private final static String PPID = "   variable SctpPayloadProtocolId ";
	private final static String PUSH = "   variable TcpPush ";
	private final static String WAIT_FOR_SUBFLOWS = "   variable WaitForSubflows ";
	private final static String FIXED_RETRY_TIME = "   variable fixedRetryTime ";
	private final static String BUFFERS = "   variable PasteBuffersInit ";
	private final static String SIZES = "   variable PasteBufferSizes ";
	/**
	 * Unlike the other prefixes, PAUSED is a complete line with its value fixed to false; it is
	 * appended as is and followed only by LS.
	 */
	private final static String PAUSED = "   variable Paused false";
	private final static String HTTP_REDIRECT = "   variable RedirectEn ";
	private final static String DNS_HOSTNAMES = "   variable DnsNames ";
	private final static String DNS_IPS = "   variable DnsIps ";
	private final static String HTTP_REWORD = "   variable RewordUrl ";
	private final static String TCP_FORCED_ACK = "   variable PacketToForceAck ";
	private final static String TCP_HEADER_PAD = "   variable TcpHeaderPad ";
	private final static String INCLUDE_AKA = "   variable IncAka ";
	private final static String INCLUDE_HTTP = "   variable IncHttp ";
	private final static String AKA_VERSION = "   variable AkaVersion ";
	private final static String ALGORITHM = "   variable AkaAlgorithm ";
	private final static String SECRET_KEY = "   variable AkaSecretKey ";
	private final static String OP_VAR = "   variable AkaOpVar ";
	private final static String USE_AKA_FOR_IPSEC = "   variable UseAkaForIpSec ";
	private final static String DIGEST_URI = "   variable AkaDigestUri \"";
	private final static String CNONCE = "   variable AkaCnonce \"";
	private final static String NONCE_COUNT = "   variable AkaNonceCount ";
	private final static String FIXED_RAND = "   variable AkaFixedRand \"";

	private final static String TLS_VERSIONS = "   variable TlsSslVersions ";
	private final static String TLS_CIPHERS = "   variable TlsCiphers ";
	private final static String TLS_PSEUDO = "   variable TlsPseudoEncryptionEn ";
	private final static String TLS_X509_TDF_LABEL = "   variable TlsX509CertTdfLabel \"";
	private final static String TLS_X509_TDF = "   variable TlsX509CertTestDataFile ";
	private final static String TLS_PRIVKEY_TDF_LABEL = "   variable TlsPrivateKeyTdfLabel \"";
	private final static String TLS_PRIVKEY_TDF = "   variable TlsPrivateKeyTestDataFile ";
	private final static String TLS_SERVER_NAME = "   variable TlsServerName ";
	private final static String TLS_PSK_CIPHER_EN = "   variable TlsPskCiphersEn ";
	private final static String TLS_PSK_KEY = "   variable TlsPreSharedKey ";
	private final static String TLS_PSK_ID = "   variable TlsPskIdentity ";
	private final static String TLS_PSK_HINT_EN = "   variable TlsPskIdHintEn ";
	private final static String TLS_PSK_HINT = "   variable TlsPskIdHint ";
	private final static String TLS_DWNL_CERT = "   variable TlsAutoDownloadCert ";
	private final static String TLS_CONN_RATE = "   variable TlsConnRate ";
	private final static String TLS_AFTER_ALL_EST = "   variable TlsAfterAllEst ";

	private final static String RTPM_VERSION = "   variable RtpVersion ";
	private final static String RTPM_PAYLOAD_TYPE = "   variable RtpPayloadType ";
	private final static String RTPM_DIRECTION = "   variable RtpDirection ";
	private final static String RTPM_TERMINATING_DIRECTION = "   variable RtpTerminatingDirection ";
	private final static String RTPM_SAME_FLOWS = "   variable RtpSameInBoth ";

	private final static String RTPM_TX_SIZE = "   variable RtpTxSize ";
	private final static String RTPM_RX_SIZE = "   variable RtpRxSize ";
	private final static String RTPM_TX_INTERVAL = "   variable RtpTxInterval ";
	private final static String RTPM_RX_INTERVAL = "   variable RtpRxInterval ";
	private final static String RTPM_CALL_HOLD = "   variable RtpCallHoldTime ";
	private final static String RTPM_CALL_PENDING = "   variable RtpCallPendingTime ";

	private final static String RTPM_TX_LABEL = "   variable RtpTxMediaTdfLabel \"";
	private final static String RTPM_TX_TDF = "   variable RtpTxMediaTdf \"";
	private final static String RTPM_RX_LABEL = "   variable RtpRxMediaTdfLabel \"";
	private final static String RTPM_RX_TDF = "   variable RtpRxMediaTdf \"";

	private final static String ULP_IMSI = "   variable UlpImsi ";
	private final static String ULP_MCC = "   variable UlpMcc ";
	private final static String ULP_MNC = "   variable UlpMnc ";
	private final static String ULP_CELL_ID = "   variable UlpCellId ";
	private final static String ULP_PHYS_CELL_ID = "   variable UlpPhysCellId ";
	private final static String ULP_TAC = "   variable UlpTac ";
	private final static String ULP_RSRP_RESULT = "   variable UlpRsrpResult ";
	private final static String ULP_RSRQ_RESULT = "   variable UlpRsrqResult ";
	private final static String ULP_TA = "   variable UlpTa ";

	private final static String ULP_NUM_NEIGHBOR_CELL = "   variable UlpNumNeighborCell ";
	/**
	 * These neighbour-cell prefixes end in an underscore; the ULP writer appends the zero-based
	 * cell index, a space and the value, giving names such as UlpNeighborPhysCellId_0.
	 */
	private final static String ULP_NEIGHBOR_PHY_CELL_ID = "   variable UlpNeighborPhysCellId_";
	private final static String ULP_NEIGHBOR_RSRP_RESULT = "   variable UlpNeighborRsrpResult_";
	private final static String ULP_NEIGHBOR_RSRQ_RESULT = "   variable UlpNeighborRsrqResult_";

	private final static String ULP_QOP_EN = "   variable UlpQopEn ";
	private final static String ULP_QOP_HOR_ACC = "   variable UlpQopHorAcc ";
	private final static String ULP_QOP_VER_ACC = "   variable UlpQopVerAcc ";
	private final static String ULP_QOP_MAX_LOC_AGE = "   variable UlpQopMaxLocAge ";
    private final static String ULP_QOP_DELAY = "   variable UlpQopDelay ";

    private final static String ULP_UT1_TIME = "   variable UlpUt1Time ";
	private final static String ULP_UT2_TIME = "   variable UlpUt2Time ";
	private final static String ULP_UT3_TIME = "   variable UlpUt3Time ";
	private final static String ULP_POS_PERIOD = "   variable UlpPosPeriod ";

	private final static String ULP_CLN_CFG_FILE_EN = "   variable UlpClnCfgFileEn ";
	private final static String ULP_CLN_CFG_FILE = "   variable UlpClnCfgFile \"";

	private final static String ULP_SRV_CFG_FILE_EN = "   variable UlpSrvCfgFileEn ";
	private final static String ULP_SRV_CFG_FILE = "   variable UlpSrvCfgFile \"";
	private final static String ULP_SRV_POS_MET = "   variable UlpSrvPosMethod ";

	private final static String ULP_SET_ASSISTED_AGPS = "   variable UlpPosTechSetAssistedAGps ";
	private final static String ULP_SET_BASED_AGPS = "   variable UlpPosTechSetBasedAGps ";
	private final static String ULP_AUTO_GPS = "   variable UlpPosTechAutoGps ";
	private final static String ULP_AFLT = "   variable UlpPosTechAflt ";
	private final static String ULP_ECID = "   variable UlpPosTechEcid ";
	private final static String ULP_EOTD = "   variable UlpPosTechEotd ";
	private final static String ULP_OTDOA = "   variable UlpPosTechOtdoa ";
	
	private final static String LPP_CLN_FILE_EN = "   variable LppClnOriginHostCfgFileEn ";
	private final static String LPP_CLN_FILE = "   variable LppClnOriginHostCfgFile \"";

	private final static String LPP_SRV_FILE_EN = "   variable LppSrvOriginHostCfgFileEn ";
	private final static String LPP_SRV_FILE = "   variable LppSrvOriginHostCfgFile \"";
    
    /**
     * The prefixes from here through the LPPE file names have no leading indentation, so their
     * lines start directly with `variable`; the LPPE file prefixes also open a quoted value.
     */
    private final static String ULP_VER = "variable UlpVersion ";
    private final static String ULP_INIT_NET = "variable UlpInitByNtwkEn ";
    private final static String ULP_START_TIME = "variable UlpStartTime ";
    private final static String ULP_START_RATE = "variable UlpStartRate ";
    private final static String ULP_ESLP_ADDR_EN = "variable UlpEslpAddrEn ";
    private final static String ULP_ESLP_ADDR_TYPE = "variable UlpEslpAddrType ";
    private final static String ULP_ESLP_ADDR = "variable UlpEslpAddr ";
    private final static String ULP_SET_IP_ADDR_EN = "variable UlpSetIpAddrEn ";
    private final static String ULP_SET_IP_ADDR = "variable UlpSetIpAddr ";

    private final static String ULP_ST1_TIME = "variable UlpSt1Time ";
    private final static String ULP_ST2_TIME = "variable UlpSt2Time ";
    
    private final static String LPPE_CLIENT_EN = "variable LppClnLppeEn ";
    private final static String LPPE_SRV_EN = "variable LppSrvLppeEn ";
    private final static String LPPE_CLINET_NODE_TEST_DATA_FILE = "variable LppClnLppeNodeCfgFile \"";
    private final static String LPPE_CLINET_SESSION_TEST_DATA_FILE = "variable LppClnLppeSessionCfgFile \"";
    private final static String LPPE_SRV_NODE_TEST_DATA_FILE = "variable LppSrvLppeNodeCfgFile \"";
    private final static String LPPE_SRV_SESSION_TEST_DATA_FILE = "variable LppSrvLppeSessionCfgFile \"";
    

    // LPP 
	private final static String LPP_LOCATION_ESTIMATE = "   variable LppClnLocEstimate ";
	private final static String LPP_COORDINATE_TYPE = "   variable LppClnLocEstCoordinateType ";
	private final static String LPP_LATITUDE_SIGN = "   variable LppClnLocEstLatitudeSign ";
	private final static String LPP_LATITUDE_DEGREE = "   variable LppClnLocEstLatitudeDegree ";
	private final static String LPP_LONGITUDE_DEGREE = "   variable LppClnLocEstLongitudeDegree ";
	private final static String LPP_ALTITUDE_DIRECTION = "   variable LppClnLocEstAltitudeDirection ";
	private final static String LPP_ALTITUDE = "   variable LppClnLocEstAltitude ";
	private final static String LPP_INNERRADIUS = "   variable LppClnLocEstInnerRadius ";
	private final static String LPP_UNCERTAINTY = "   variable LppClnLocEstUncertainty ";
	private final static String LPP_UNCERTAINTY_SEMIMAJOR = "   variable LppClnLocEstUncertaintySemiMajor ";
	private final static String LPP_UNCERTAINTY_SEMIMINOR = "   variable LppClnLocEstUncertaintySemiMinor ";
	private final static String LPP_UNCERTAINTY_ALTITUDE = "   variable LppClnLocEstUncertaintyAltitude ";
	private final static String LPP_UNCERTAINTY_RADIUS = "   variable LppClnLocEstUncertaintyRadius ";
	private final static String LPP_ORIENTATION_MAJORAXIS = "   variable LppClnLocEstOrientationMajorAxis ";
	private final static String LPP_OFFSET_ANGLE = "   variable LppClnLocEstOffsetAngle ";
	private final static String LPP_INCLUDED_ANGLE = "   variable LppClnLocEstIncludedAngle ";
	private final static String LPP_CONFIDENCE = "   variable LppClnLocEstConfidence ";
	
	// POLYGON
	private final static String LPP_POLYGON = "   variable LppClnLocEstPolygonPointNum ";
	private final static String LPP_POLY_LATITUDESIGN = "   variable LppClnLocEstPolygonLatitudeSign_";
	private final static String LPP_POLY_LATITUDEDEGREE = "   variable LppClnLocEstLatitudeDegree_";
	private final static String LPP_POLY_LONGITUDEDEGREE = "   variable LppClnLocEstLongitudeDegree_";
	
	// VELOCITY
	private final static String LPP_CLN_VELOCITY_ESTIMATE = "   variable LppClnVelocityEstimate ";
	private final static String LPP_CLN_VEL_ES_TTYPE = "   variable LppClnVelEstType ";
	private final static String LPP_CLN_VEL_EST_BEARING = "   variable LppClnVelEstBearing ";
	private final static String LPP_CLN_VEL_EST_HORIZONTAL_SPEED = "   variable LppClnVelEstHorizontalSpeed ";
	private final static String LPP_CLN_VEL_EST_VERTICAL_DIRECTION = "   variable LppClnVelEstVerticalDirection ";
	private final static String LPP_CLN_VEL_EST_VERTICAL_SPEED = "   variable LppClnVelEstVerticalSpeed ";
	private final static String LPP_CLN_VEL_EST_UNCERTAINTY_SPEED = "   variable LppClnVelEstUncertaintySpeed ";
	private final static String LPP_CLN_VEL_EST_HORIZONTAL_UNCERTAINTY_SPEED = "   variable LppClnVelEstHorizontalUncertaintySpeed ";
	private final static String LPP_CLN_VEL_EST_VERTICAL_UNCERTAINTY_SPEED = "   variable LppClnVelEstVerticalUncertaintySpeed ";

	// ERROR 
	private final static String LPP_LOCATION_ERR = "   variable LppClnLocError ";
	private final static String LPP_FAILURE_CAUSE = "   variable LppClnLocErrorFailureCause ";
	
	// LPP PAYLOAD CAP/AD/LOCINFO
	private final static String LPP_CLN_PROVIDE_CAP_PAYLOAD_EN = "   variable LppClnProvideCapPayloadEn ";
	private final static String LPP_CLN_REQAD_PAYLOAD_EN = "   variable LppClnReqAdPayloadEn ";
	/**
	 * The server flags map to differently named Tcl variables: srvProvideCapPayloadEn is written
	 * as LppSrvReqCapPayloadEn, srvReqAdPayloadEn as LppSrvProvideAdPayloadEn and
	 * srvProvideLocInfoPayloadEn as LppSrvReqLocInfoPayloadEn. The payload value prefixes below
	 * follow the same mapping.
	 */
	private final static String LPP_SRV_PROVIDE_CAP_PAYLOAD_EN = "   variable LppSrvReqCapPayloadEn ";
	private final static String LPP_SRV_REQAD_PAYLOAD_EN = "   variable LppSrvProvideAdPayloadEn ";
	private final static String LPP_SRV_PROVIDE_LOC_INFO_PAYLOAD_EN = "   variable LppSrvReqLocInfoPayloadEn ";
	private final static String LPP_CLN_PROVIDE_LOC_INFO_PAYLOAD_EN = "   variable LppClnProvideLocInfoPayloadEn ";
	
	private final static String LPP_CLN_PROVIDE_CAP_PAYLOAD = "   variable LppClnProvideCapPayload ";
	private final static String LPP_CLN_REQAD_PAYLOAD = "   variable LppClnReqAdPayload ";
	private final static String LPP_CLN_PROVIDE_LOC_INFO_PAYLOAD = "   variable LppClnProvideLocInfoPayload ";
	private final static String LPP_SRV_PROVIDE_CAP_PAYLOAD = "   variable LppSrvReqCapPayload ";
	private final static String LPP_SRV_REQAD_PAYLOAD = "   variable LppSrvProvideAdPayload ";
	private final static String LPP_SRV_PROVIDE_LOC_INFO_PAYLOAD = "   variable LppSrvReqLocInfoPayload ";
	 
	private final static String RTPV_MODE = "   variable RtpVoiceMode ";
	private final static String RTPV_TERMINATOR_MODE = "   variable RtpVoiceTerminatorMode ";
	private final static String RTPV_JITTER = "   variable RtpVoiceJitterBufferSize ";
	private final static String RTPV_MAX_DELAY = "   variable RtpVoiceMaxNetworkDelay ";

	private final static String RTPV_CODEC = "   variable RtpVoiceCodec ";
	private final static String RTPV_MEDIA_SUBTYPE = "   variable RtpVoiceCodecSdpName ";
	private final static String RTPV_BITRATE = "   variable RtpVoiceCodecBitRate ";
	private final static String RTPV_SAMPLES_PP = "   variable RtpVoiceSamplesPerRtpPacket ";
	private final static String RTPV_FRAME_FORMAT = "   variable RtpVoiceFrameFormat ";
	private final static String RTPV_FRAME_INTERVAL = "   variable RtpVoiceFrameInterval ";
	private final static String RTPV_PAYLOAD_TYPE = "   variable RtpVoicePayloadType ";
	private final static String RTPV_PAYLOAD_FORMAT = "   variable RtpVoicePacketPayloadFormat ";
	private final static String RTPV_MAX_RATE = "   variable RtpVoiceMaxRate ";
	private final static String RTPV_MAX_INTERLEAVE = "   variable RtpVoiceMaxInterleave ";
	private final static String RTPV_AUDIO_BANDWIDTH = "   variable RtpVoiceAudioBandwidth ";
	private final static String RTPV_VAD_CTX = "   variable RtpVoiceVadCtxEn ";
	private final static String RTPV_TDF_LABEL = "   variable RtpTxMediaTdfLabel \"";
	private final static String RTPV_TDF = "   variable RtpTxMediaTdf \"";

	private final static String RTPV_PKT_GAP_EN = "   variable RtpVoicePacketGapEn ";
	private final static String RTPV_PKT_GAP_SH = "   variable RtpVoicePacketGapSmall ";
	private final static String RTPV_PKT_GAP_MED = "   variable RtpVoicePacketGapMiddle ";
	private final static String RTPV_PKT_GAP_LG = "   variable RtpVoicePacketGapLarge ";

	private final static String RTPVID_CODEC = "   variable RtpCodec ";
	private final static String RTPVID_SUBTYPE = "   variable RtpSubtype ";
	private final static String RTPVID_JITTER = "   variable RtpJitterBufferSize ";
	private final static String RTPVID_MAX_DELAY = "   variable RtpMaxNetworkDelay ";

	private final static String ABRM_CLN_RMT_FILE = "   variable AbrRmtUrl ";
	private final static String ABRM_CLN_VID_QUAL = "   variable AbrVideoQuality ";
	private final static String ABRM_CLN_MAN_COMP = "   variable AbrClnManifestCompEn ";

	private final static String ABRM_SVR_EN = "   variable AbrServerEn ";
	private final static String ABRM_SVR_COMP_MAN = "   variable AbrSvrCompManifestEn ";
	
	private final static String ABRM_SVR_LO_TDF = "   variable AbrMediaFileLow \"";
	private final static String ABRM_SVR_LO_TDF_LABEL = "   variable AbrMediaLabelLow \"";
	private final static String ABRM_SVR_MED_TDF = "   variable AbrMediaFileMed \"";
	private final static String ABRM_SVR_MED_TDF_LABEL = "   variable AbrMediaLabelMed \"";
	private final static String ABRM_SVR_HI_TDF = "   variable AbrMediaFileHigh \"";
	private final static String ABRM_SVR_HI_TDF_LABEL = "   variable AbrMediaLabelHigh \"";

	private final static String ABRM_SVR_SEG_LEN = "   variable AbrSegLen ";
	private final static String ABRM_SVR_SEG_TYPE = "   variable AbrSegType ";
	private final static String ABRM_SVR_MANIFEST_TYPE = "   variable AbrManifestType ";
	private final static String ABRM_SVR_DWNLK_MBR = "   variable AbrMaxBitrate ";
	private final static String ABRM_SVR_DWNLK_DIST = "   variable AbrShape ";
	private final static String ABRM_SVR_DWNLK_DEV = "   variable AbrDeviation ";
	
	private final static String DNS_AUTO_INCR = "   variable DnsAutoInc ";
	private final static String DNS_QUERY_CNT = "   variable DnsQueryCnt ";
	/**
	 * DNS_QUERY has no trailing space, so the query index joins the name directly, as in `
	 * variable DnsQuery0 { ... }`.
	 */
	private final static String DNS_QUERY = "   variable DnsQuery";
	private final static String DNS_NAT_EN = "   variable DnsNatEn ";
	private final static String DNS_NAT_RATIO = "   variable DnsNatRatio ";
	private final static String DNS_NAT_IP_ADDR = "   variable DnsNatStartingIpAddr ";
	private final static String DNS_NAT_PORT = "   variable DnsNatStartingPort ";
	private final static String DNS_NAT_CHUNK_SIZE = "   variable DnsNatPortChunkSize ";

	private final static String QUIC_PSEUDO_E = "   variable QuicPseudoEncryptionEn ";
	private final static String QUIC_X509_TDF_LABEL = "   variable QuicX509CertTdfLabel \"";
	private final static String QUIC_X509_TDF = "   variable QuicX509CertTestDataFile ";
	private final static String QUIC_PRIVKEY_TDF_LABEL = "   variable QuicPrivateKeyTdfLabel \"";
	private final static String QUIC_PRIVKEY_TDF = "   variable QuicPrivateKeyTestDataFile ";

	private final static String QUIC_URL = "   variable QuicUrl \"";
	private final static String QUIC_REQUEST_SIZE = "   variable QuicRequestSize ";
	private final static String QUIC_RESPONSE_SIZE = "   variable QuicResponseSize ";
	private final static String QUIC_VERSION = "   variable QuicVersion \"";
	private final static String QUIC_CLT_RETRIES = "   variable QuicClientRetries ";
	private final static String QUIC_CLT_RETRY_TIMEOUT = "   variable QuicClientRetryTimeout ";
	private final static String QUIC_STREAMS_PER_CONN = "   variable QuicStreamsPerConn ";

	private final static String QUIC_PKT_SIZE = "   variable QuicPacketSize ";
	private final static String QUIC_CLIENT_PORT_REUSE_TIMES = "   variable ClientPortReuseTimes ";

	// Per-command variable name parts
	private final static String CMD_VAR = "   variable ";
	private final static String MSG_TYPE = "_msgEntryType ";
	private final static String WAIT_FOR_RSP = "_waitForResponse ";
	private final static String CHK_RSP = "_checkResponseSize ";
	private final static String CHK_SRT = "_checkResponseStart ";
	private final static String DSCP = "_dscp ";
	private final static String EN_REG_EX = "_regexEn ";
	private final static String FILLER_SZ = "_fillerDataSize ";
	private final static String FILLER_FILE = "_fillerDataFile \"";
	private final static String FILLER_POS = "_fillerDataPosition ";
	private final static String SIGNED_CONTENT_CERT_FILE = "_certFile \"";
	private final static String SIGNED_CONTENT_PRIV_FILE = "_privKeyFile \"";
	private final static String SIGNED_CONTENT_NUM_ENTRIES = "_numEntries ";
	private final static String SIGNED_CONTENT_EN = "_signedContentEn ";
	private final static String SIGNED_FILE_FORMAT = "_fileFormat ";
	private final static String NUM_DIST_TDFS = "_numDistTdfs ";
	private final static String DIST_TDF = "_distTdf";
	private final static String DIST_TDF_PCT = "_distTdfPct";
	private final static String MSG = "_commandString ";
	private final static String LOOP_START = "_loopStart ";
	private final static String LOOP_END = "_loopEnd ";
	/**
	 * SC and DC hold the "src_cmd" and "dst_cmd" name starts; entries in the two lists differ only
	 * in this part and in the index after it.
	 */
	private final static String SC = "src_cmd";
	private final static String DC = "dst_cmd";
	private final static String SD = "_delay ";
	private final static String INC_AS_HDR = "_incPreFillDataAsHdr ";
	private final static String TRIGGERS = "_triggers { ";
	private final static String WAITS = "_waits { ";
	private final static String AUTO_FILLS = "_autoFills { ";
	/**
	 * pad adds two spaces in front of CMD_VAR's three, so most command lines are indented by five
	 * spaces.
	 */
	private final static String pad = "  ";

	// Utilities
	private static final String LS = System.getProperty("line.separator");

	// Prevent creation
	private TcProfileFile() { }
	
	/**
	 * Writes with the paste-buffer size check on; the overload below gives the result and error
	 * rules.
	 */
	public static final String ToFile(TcProfileInfo tcpi, TasInterface ti, SubFlowInfo sfi, String testRootDir, String dmfName, File outDir)
	{
		return ToFile(tcpi, ti, sfi, testRootDir, dmfName, outDir, true);
	}
	
	/**
	 * Returns null when the DMF and all its sub flows were written, otherwise an error text. The
	 * file named dmfName in outputDir is created or truncated before any check runs, so after an
	 * error it keeps whatever was written up to that point. When doPasteBufferChecks is false,
	 * only the main flow's paste-buffer check is skipped; sub flows are still checked.
	 */
	public static final String ToFile(TcProfileInfo tcpi, TasInterface ti, SubFlowInfo sfi, String testRootDir, String dmfName, File outputDir,
			boolean doPasteBufferChecks)
	{
		// A "lite" profile is expanded by LiteToAdvancedConverter. A non-null convert() result is
		// returned as the error without creating a file; otherwise the converted array goes to the
		// array overload, which receives the same doPasteBufferChecks value.
		if("lite".equals(tcpi.dataProtocol))
		{
			LiteToAdvancedConverter ltac = new LiteToAdvancedConverter(tcpi);
			String error = ltac.convert();
			if(error != null) return error;
			return ToFile(ltac.getConvertedDmfs(), ti, sfi, testRootDir, dmfName, outputDir, doPasteBufferChecks);
		}

		PrintWriter output = null;
		try
		{
			// PrintWriter(File) creates or truncates the file. If the file cannot be opened, the
			// exception is caught below and its message returned, and output stays null so the
			// finally block closes nothing.
			output = new PrintWriter(new File(outputDir, dmfName));

			// usesPasteBuffer has one flag per paste buffer and is set by WriteAutoFillArray.
			// minAutoFillSubFlowCount is a one-element array so the writers can lower the value in
			// place; it starts at 0.
			boolean[] usesPasteBuffer = new boolean[tcpi.pasteSizes.length];
			int[] minAutoFillSubFlowCount = new int[1];
			String error = ToFile(tcpi, output, ti, testRootDir, dmfName, outputDir, usesPasteBuffer, minAutoFillSubFlowCount);
			if(error == null && doPasteBufferChecks)
			{
				// All buffers are checked without stopping, so when several used buffers have a
				// size of 0 or less the message names the highest one. Buffer numbers are shown
				// one-based: index 2 gives paste buffer #3.
				for(int i = 0; i < usesPasteBuffer.length; ++i)
				{
					if(usesPasteBuffer[i] && tcpi.pasteSizes[i] <= 0)
					{
						error = "The DMF uses paste buffer #" + (i + 1) + " but the buffer size is set to 0 in the " + "Configuration Dialog";
					}
				}
			}
			if(error == null)
			{
				// The stored value is the lowest bufferIndex among the auto-fills written, and a
				// negative value stands for a needed sub-flow count. A minimum of -3 with two sub
				// profiles gives "requires at least 3 sub flows"; a value of 0 or more never
				// triggers this error.
				if(-minAutoFillSubFlowCount[0] > tcpi.getSubProfiles().size())
				{
					error = "The DMF requires at least "+(-minAutoFillSubFlowCount[0])+" sub flows for auto-fill field(s)";
				}
				minAutoFillSubFlowCount[0] = 0;
			}
			
			if(error == null)
			{
				// Together with the reset just above, this clears the main flow's results, so each
				// sub flow is checked only against the auto-fills it writes itself.
				Arrays.fill(usesPasteBuffer,false);
				
				ArrayList<IdNamePair> subProfs = tcpi.getSubProfiles();
				int idx = 0;
				int fullCount = subProfs.size();
				// sfi.num is set to the full sub profile count before any sub flow is retrieved,
				// so it holds that count even when a later sub flow fails.
				sfi.num = fullCount;
				output.append("  # START OF SUB FLOWS" + LS);
				output.append("     variable num_subFlows " + fullCount + LS + LS);
				
				for(IdNamePair subIdName: subProfs)
				{
					// Sub flows are looked up by id and name through ti. A missing sub flow, or
					// one with sub profiles of its own, ends the loop with an error before
					// anything for it is written.
					TcProfileInfo subInfo = ti.retrieve(subIdName);

					if(subInfo == null)
					{
						error = "Sub flow '" + subIdName.getName() + "' not found";
						break;
					}
					else if(subInfo.getSubProfiles().size() > 0)
					{
						error = "Sub flow '" + subIdName.getName() + "' has nested sub flow(s)";
						break;
					}

					// Each sub flow's variables go into a Tcl namespace named by its zero-based
					// position (sub0, sub1, ...). idx advances only after a sub flow is fully
					// written and the loop stops on any error, so idx always matches the loop
					// position.
					output.append("  namespace eval sub" + (idx) + " {" + LS);
					output.flush();

					// sub flows are written with StartPaused false; the original value is restored afterwards
					boolean oldPaused = subInfo.startPaused;
					subInfo.startPaused = false;
					
					error = ToFile(subInfo, output, ti, testRootDir, dmfName, outputDir, usesPasteBuffer, minAutoFillSubFlowCount);

					// The flag is restored before the error test, so a sub flow that returns an
					// error also keeps its own setting.
					subInfo.startPaused = oldPaused;

					if(error != null)
					{
						break;
					}

					// The namespace is closed only after a successful write; an error breaks out
					// first, and the block stays open in the file.
					output.append("  }" + LS);

					for(int i = 0; i < usesPasteBuffer.length; i++)
					{
						// A used buffer fails here only if neither the main flow nor the sub flow
						// sets its size above 0: main size 0 with sub size 100 passes, while both
						// at 0 fails. This check runs regardless of doPasteBufferChecks.
						if(usesPasteBuffer[i] && tcpi.pasteSizes[i] <= 0 && subInfo.pasteSizes[i] <= 0)
						{
							error = "Sub flow '" + subIdName.getName() + "' uses paste buffer #" + (i + 1) + " but the buffer size is 0 even in the main DMF";
							break;
						}
					}
					if(error != null)
					{
						break;
					}
					
					// Buffer flags and, just below, the auto-fill minimum are cleared after each
					// sub flow, so the next one starts from scratch.
					Arrays.fill(usesPasteBuffer,false);

					// A sub flow's auto-fill requirement is measured against the main flow's total
					// sub-flow count; an auto-fill needing 4 sub flows fails when there are 3.
					if(-minAutoFillSubFlowCount[0] > fullCount)
					{
						error = "Sub flow '"+subIdName.getName()+"' requires at least "+(-minAutoFillSubFlowCount[0])+" sub flows in the mainflow, for auto-fill field";
						break;
					}
					minAutoFillSubFlowCount[0] = 0;

					// keep counts
					if("ping".equals(subInfo.getDataProtocol())) sfi.hasPing++;
					if("raw".equals(subInfo.getDataProtocol()) || "raw".equals(subInfo.getUnderlyingProtocol())) sfi.hasRaw++;

					// feed back port info to parent
					String uniqueProtocolName = subInfo.getPortUniqueProtocol();

					// Sub flows whose getPortUniqueProtocol() is null add nothing here. Each of
					// the others appends one element to each of the six lists, so the lists stay
					// the same length and index k refers to the same sub flow in all of them.
					if(uniqueProtocolName != null)
					{
						sfi.serverPorts.add(subInfo.getServerPort());
						sfi.clientPorts.add(subInfo.getClientPort());
						sfi.protocols.add(uniqueProtocolName);
						sfi.serverInitiated.add("Server".equals(subInfo.initiatingSide));
						sfi.firstMessages.add(subInfo.getFirstClientMessage());
						sfi.typeOfServices.add(subInfo.getTypeOfService());
					}
						
					++idx;
				}
			}
			output.flush();
			return error;
		}
		catch(Exception e)
		{
			// Any exception thrown while writing, including file errors and index errors from
			// short arrays, is logged with its stack trace, and its message is returned as the
			// error string.
			SPLogger.Instance().logPS("TcProfileFile: "+SPLogger.convertStackTrace(e));
			return e.getMessage();
		}
		finally
		{
			// The writer is closed on every path, including returned errors and exceptions.
			if(output != null)
			{
				output.close();
			}
		}
	}

	/**
	 * Array form used for converted "lite" profiles: tcpi[0] is the main flow and tcpi[i+1] is sub
	 * flow i, so the array needs at least getSubflows().length + 1 elements. The checks, output
	 * layout and SubFlowInfo updates follow the single-profile overload.
	 */
	public static final String ToFile(TcProfileInfo[] tcpi, TasInterface ti, SubFlowInfo sfi, String testRootDir, String dmfName, File outputDir,
			boolean doPasteBufferChecks)
	{
		PrintWriter output = null;
		try
		{
			output = new PrintWriter(new File(outputDir, dmfName));

			// The buffer flags are sized from the main flow's pasteSizes and reused for every sub
			// flow.
			boolean[] usesPasteBuffer = new boolean[tcpi[0].pasteSizes.length];
			int[] minAutoFillSubFlowCount = new int[1];
			String error = ToFile(tcpi[0], output, ti, testRootDir, dmfName, outputDir, usesPasteBuffer, minAutoFillSubFlowCount);
			if(error == null && doPasteBufferChecks)
			{
				for(int i = 0; i < usesPasteBuffer.length; ++i)
				{
					if(usesPasteBuffer[i] && tcpi[0].pasteSizes[i] <= 0)
					{
						error = "The DMF uses paste buffer #" + (i + 1) + " but the buffer size is set to 0 in the " + "Configuration Dialog";
					}
				}
			}
			if(error == null)
			{
				// Here the auto-fill requirement is compared with getSubProfiles().size(), while
				// the number of sub flows written below comes from getSubflows().length.
				if(-minAutoFillSubFlowCount[0] > tcpi[0].getSubProfiles().size())
				{
					error = "The DMF requires at least "+(-minAutoFillSubFlowCount[0])+" sub flows for auto-fill field(s)";
				}
				minAutoFillSubFlowCount[0] = 0;
			}
			
			if(error == null)
			{
				Arrays.fill(usesPasteBuffer,false);
				
				// fullCount sets the num_subFlows value and the loop length, and is also the limit
				// each sub flow's auto-fill requirement is checked against.
				int fullCount = tcpi[0].getSubflows().length;
				sfi.num = fullCount;
				output.append("  # START OF SUB FLOWS" + LS);
				output.append("     variable num_subFlows " + fullCount + LS + LS);
				
				for(int i = 0; i< fullCount; i++)
				{
					// Sub flows are taken by position from the array rather than through
					// ti.retrieve. A null element is reported by its one-based position, so the
					// first sub flow appears as '1'.
					TcProfileInfo subInfo = tcpi[i+1];
					if(subInfo == null)
					{
						error = "Sub flow '" + (i+1) + "' not found";
						break;
					}
					// The sub flow's display name for later error messages comes from its common
					// information.
					String name = subInfo.getCommon().getName();

					if(subInfo.getSubProfiles().size() > 0)
					{
						error = "Sub flow '" + name + "' has nested sub flow(s)";
						break;
					}

					// The namespace suffix is the zero-based loop index, matching the subN naming
					// of the single-profile overload.
					output.append("  namespace eval sub" + (i) + " {" + LS);
					output.flush();

					// sub flows are written with StartPaused false; the original value is restored afterwards
					boolean oldPaused = subInfo.startPaused;
					subInfo.startPaused = false;
					
					error = ToFile(subInfo, output, ti, testRootDir, dmfName, outputDir, usesPasteBuffer, minAutoFillSubFlowCount);

					subInfo.startPaused = oldPaused;

					if(error != null)
					{
						break;
					}

					output.append("  }" + LS);

					for(int k = 0; k < usesPasteBuffer.length; k++)
					{
						// Same rule as in the other overload: an error only if both the main flow
						// and this sub flow have a size of 0 or less for a used buffer.
						if(usesPasteBuffer[k] && tcpi[0].pasteSizes[k] <= 0 && subInfo.pasteSizes[k] <= 0)
						{
							error = "Sub flow '" + name + "' uses paste buffer #" + (k + 1) + " but the buffer size is 0 even in the main DMF";
							break;
						}
					}
					if(error != null)
					{
						break;
					}

					Arrays.fill(usesPasteBuffer,false);
					
					if(-minAutoFillSubFlowCount[0] > fullCount)
					{
						error = "Sub flow '"+name+"' requires at least "+(-minAutoFillSubFlowCount[0])+" sub flows in the mainflow, for auto-fill field";
						break;
					}
					minAutoFillSubFlowCount[0] = 0;

					// keep counts
					if("ping".equals(subInfo.getDataProtocol())) sfi.hasPing++;
					if("raw".equals(subInfo.getDataProtocol()) || "raw".equals(subInfo.getUnderlyingProtocol())) sfi.hasRaw++;

					// feed back port info to parent
					String uniqueProtocolName = subInfo.getPortUniqueProtocol();

					if(uniqueProtocolName != null)
					{
						sfi.serverPorts.add(subInfo.getServerPort());
						sfi.clientPorts.add(subInfo.getClientPort());
						sfi.protocols.add(uniqueProtocolName);
						sfi.serverInitiated.add("Server".equals(subInfo.initiatingSide));
						sfi.firstMessages.add(subInfo.getFirstClientMessage());
						sfi.typeOfServices.add(subInfo.getTypeOfService());
					}
						
				}
			}
			output.flush();
			return error;
		}
		catch(Exception e)
		{
			SPLogger.Instance().logPS("TcProfileFile: "+SPLogger.convertStackTrace(e));
			return e.getMessage();
		}
		finally
		{
			if(output != null)
			{
				output.close();
			}
		}
	}
	
	/**
	 * Writes one file-path line. With a pair, the name returned by ti.addTDF is appended to
	 * testRootDir and closed with a quote. With null only the quote is written, so a prefix ending
	 * in an opening quote yields an empty quoted value such as `variable LppClnLppeNodeCfgFile
	 * ""`. testRootDir must already be in the "$::...::testRootDir/" form built by the private
	 * ToFile.
	 */
	private static void TdfToFile(IdNamePair pair, String cmdStr, String testRootDir, TasInterface ti, PrintWriter p)
	{
		if (pair != null)
		{
			String name = ti.addTDF(pair);
			p.append(cmdStr + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
		}
		else p.append(cmdStr + "\"" + LS);		
	}
			
	/**
	 * Writes one flow's variables into output and returns null; failures surface as exceptions,
	 * which the public callers catch. usesPasteBuffer and minAutoFillSubFlowCount are updated by
	 * WriteAutoFillArray and read by the caller afterwards. As a side effect, each command's
	 * filtered_events array is rebuilt.
	 */
	private static String ToFile(TcProfileInfo tcpi, PrintWriter output, TasInterface ti, String testRootDir, String dmfName, File outputDir,
			boolean[] usesPasteBuffer, int[] minAutoFillSubFlowCount)
	{
		String name;
		// The parameter is replaced by a Tcl reference to the testRootDir variable of the
		// namespace it names: "abc" becomes "$::abc::testRootDir/". Every test data file path
		// below is this prefix plus the name from ti.addTDF.
		testRootDir = "$::" + testRootDir + "::testRootDir/";

		// write out common values
		output.append("#Common Information for DMF '" + tcpi.getCommon().getName() + "'" + LS);
		// Commas in the profile name become semicolons before Tcl escaping, so "a,b" is written as
		// "a;b".
		output.append(DMF_NAME + XMLHandler.EscapeForTcl(tcpi.getCommon().getName().replaceAll(",", ";")) + "\"" + LS);
		output.append(CLIENT_PORT + tcpi.clientPort + LS);
		output.append(CLIENT_PORT_RANGE + tcpi.clientPortRange + LS);
		output.append(CLN_IGNORE_ACK_IN_3_WAY_HS_EN + tcpi.clientIgnoresACK3WayHandshake + LS);
		output.append(MIN_CLIENT_PORT + tcpi.minClientPort + LS);
		output.append(MAX_CLIENT_PORT + tcpi.maxClientPort + LS);
		output.append(SERVER_PORT + tcpi.serverPort + LS);
		output.append(INIT_SIDE + tcpi.initiatingSide + LS);
		output.append(DISC_SIDE + tcpi.disconnectSide + LS);
		// replaceAll removes every "fb_" in the protocol name for this line only, so "fb_quic" is
		// written as quic. The protocol branches below still test the unchanged field.
		output.append(DATA_PROTO + tcpi.dataProtocol.replaceAll("fb_", "") + LS);
		output.append(UNDER_PROTO + tcpi.underlyingProtocol + LS);
		output.append(PROTO_ID + tcpi.protoId + LS);
		// persistentConnection is written as 1 or 0, while many other booleans below go out as
		// true or false through string concatenation.
		output.append(PERSIST + (tcpi.persistentConnection ? 1 : 0) + LS);
		output.append(BURST_COUNT + tcpi.burstCount + LS);
		output.append(SAMP_PKT_EN + tcpi.sampPktEn + LS);
		output.append(SAMP_PKT_RATE + tcpi.sampPktRate + LS);
		output.append(EST_CLOCK_SKEW + tcpi.estClockSkew + LS);
		output.append(TRANS_DIST + tcpi.transDistribution + LS);
		output.append(INTERVAL_DEV + tcpi.intervalDeviation + LS);
		// The rate and sizeInt go out as a two-element Tcl list, e.g. `{ 10 2 }`.
		output.append(TRANS_RATE + "{ " + tcpi.transRate + " " + tcpi.sizeInt + " }" + LS);	

		// The enable flag is written in both branches. When no separate target rate is set,
		// TgtTrafficRate repeats the normal rate, so the variable is always defined.
		if(tcpi.separateTgtRate)
		{
			output.append(TGT_RATE_EN + tcpi.separateTgtRate + LS);
			output.append(TGT_RATE + "{ "+tcpi.tgtTransRate+" "+tcpi.sizeInt+" }" + LS);
		}
		else
		{
			output.append(TGT_RATE_EN + tcpi.separateTgtRate + LS);
			output.append(TGT_RATE + "{ " + tcpi.transRate + " " + tcpi.sizeInt + " }" + LS);
		}
		
		// Exactly ten paste sizes and ten buffers are written as quoted Tcl lists, so pasteSizes
		// and pasteBuffers need at least ten entries. With fewer, an index exception is thrown,
		// which the public caller reports as the error.
		output.append(SIZES + "{ \"" + tcpi.pasteSizes[0]);
		output.append("\" \"" + tcpi.pasteSizes[1]);
		output.append("\" \"" + tcpi.pasteSizes[2]);
		output.append("\" \"" + tcpi.pasteSizes[3]);
		output.append("\" \"" + tcpi.pasteSizes[4]);
		output.append("\" \"" + tcpi.pasteSizes[5]);
		output.append("\" \"" + tcpi.pasteSizes[6]);
		output.append("\" \"" + tcpi.pasteSizes[7]);
		output.append("\" \"" + tcpi.pasteSizes[8]);
		output.append("\" \"" + tcpi.pasteSizes[9] + "\" }" + LS);
		// Buffer contents are passed through XMLHandler.EscapeForTcl before quoting; the sizes are
		// written unescaped.
		output.append(BUFFERS + "{ \"" + XMLHandler.EscapeForTcl(tcpi.pasteBuffers[0]));
		output.append("\" \"" + XMLHandler.EscapeForTcl(tcpi.pasteBuffers[1]));
		output.append("\" \"" + XMLHandler.EscapeForTcl(tcpi.pasteBuffers[2]));
		output.append("\" \"" + XMLHandler.EscapeForTcl(tcpi.pasteBuffers[3]));
		output.append("\" \"" + XMLHandler.EscapeForTcl(tcpi.pasteBuffers[4]));
		output.append("\" \"" + XMLHandler.EscapeForTcl(tcpi.pasteBuffers[5]));
		output.append("\" \"" + XMLHandler.EscapeForTcl(tcpi.pasteBuffers[6]));
		output.append("\" \"" + XMLHandler.EscapeForTcl(tcpi.pasteBuffers[7]));
		output.append("\" \"" + XMLHandler.EscapeForTcl(tcpi.pasteBuffers[8]));
		output.append("\" \"" + XMLHandler.EscapeForTcl(tcpi.pasteBuffers[9]) + "\" }" + LS);
		
		output.flush();
		
		output.append(INCLUDE_AKA + (tcpi.incAka ? 1 : 0) + LS);
		output.append(INCLUDE_HTTP + (tcpi.incHttp ? 1 : 0) + LS);
		// With incAka the full AKA set is written. With only incHttp, a subset without version, OP
		// variable and IPsec flag is written. With neither, only the two 0/1 flags above appear.
		if(tcpi.incAka)
		{
			output.append(AKA_VERSION + XMLHandler.EscapeForTcl(tcpi.akaVersion) + LS);
			output.append(ALGORITHM + XMLHandler.EscapeForTcl(tcpi.algorithm) + LS);
			output.append(SECRET_KEY + XMLHandler.EscapeForTcl(tcpi.secretKey) + LS);
			output.append(OP_VAR + XMLHandler.EscapeForTcl(tcpi.opVar) + LS);
			output.append(USE_AKA_FOR_IPSEC + (tcpi.useAkaForIpSec ? 1 : 0) + LS);

			output.append(DIGEST_URI + XMLHandler.EscapeForTcl(tcpi.digestUri) + "\"" + LS);
			output.append(CNONCE + XMLHandler.EscapeForTcl(tcpi.cnonce) + "\"" + LS);
			output.append(NONCE_COUNT + tcpi.nonceCount + LS);
			output.append(FIXED_RAND + tcpi.fixedRand + "\"" + LS);
		}
		else if(tcpi.incHttp)
		{
			output.append(ALGORITHM + XMLHandler.EscapeForTcl(tcpi.algorithm) + LS);
			output.append(SECRET_KEY + XMLHandler.EscapeForTcl(tcpi.secretKey) + LS);
			output.append(DIGEST_URI + XMLHandler.EscapeForTcl(tcpi.digestUri) + "\"" + LS);
			output.append(CNONCE + XMLHandler.EscapeForTcl(tcpi.cnonce) + "\"" + LS);
			output.append(NONCE_COUNT + tcpi.nonceCount + LS);
			output.append(FIXED_RAND + tcpi.fixedRand + "\"" + LS);
		}
		output.flush();

		// The TLS block is written only when hasTls() is true. The connection rate and
		// after-all-established settings are added only for the https data protocol.
		if(tcpi.hasTls())
		{
			if("https".equals(tcpi.dataProtocol))
			{
				output.append(TLS_CONN_RATE + tcpi.tlsInfo.connRate + LS);
				output.append(TLS_AFTER_ALL_EST + tcpi.tlsInfo.afterAllEst + LS);
			}
			
			// Each enabled version sets one bit, starting at bit 1, with bit 0 left clear: sslv3
			// gives 2, tlsv1 4, tlsv1_1 8, tlsv1_2 16 and tlsv1_3 32. So tlsv1_2 plus tlsv1_3
			// writes 48.
			int tlsVers = 0;
			if(tcpi.tlsInfo.sslv3) tlsVers |= (1 << 1);
			if(tcpi.tlsInfo.tlsv1) tlsVers |= (1 << 2);
			if(tcpi.tlsInfo.tlsv1_1) tlsVers |= (1 << 3);
			if(tcpi.tlsInfo.tlsv1_2) tlsVers |= (1 << 4);
			if(tcpi.tlsInfo.tlsv1_3) tlsVers |= (1 << 5);
			output.append(TLS_VERSIONS + tlsVers + LS);

			// Cipher i adds 2 to the power i, so the flags form a bit mask: [true, false, true]
			// gives 1 + 4 = 5. Math.pow returns a double, and the compound += narrows the sum back
			// to long.
			long ciphers = 0;
			for(int i = 0; i < tcpi.tlsInfo.ciphers.length; ++i)
			{
				if(tcpi.tlsInfo.ciphers[i])
				{
					ciphers += Math.pow(2,i);
				}
			}
			output.append(TLS_CIPHERS + ciphers + LS);
			output.append(TLS_PSEUDO + tcpi.tlsInfo.pseudoEncrypt + LS);
			output.append(TLS_PSK_CIPHER_EN + tcpi.tlsInfo.pskCiphersEn + LS);
			// Exactly one of three key sources is written. PSK settings are used when PSK ciphers
			// are on. Otherwise the certificate and private key test data files are used, unless
			// auto download is on. Otherwise the auto-download flag is written, and in that branch
			// it is always true.
			if(tcpi.tlsInfo.pskCiphersEn)
			{
				output.append(TLS_PSK_KEY + "\"" + XMLHandler.EscapeForTcl(tcpi.tlsInfo.preSharedKey) + "\"" + LS);
				output.append(TLS_PSK_ID + "\"" + XMLHandler.EscapeForTcl(tcpi.tlsInfo.pskId) + "\"" + LS);
				output.append(TLS_PSK_HINT_EN + tcpi.tlsInfo.pskIdHintEn + LS);
				
				if(tcpi.tlsInfo.pskIdHintEn)
				{
					output.append(TLS_PSK_HINT + "\"" + XMLHandler.EscapeForTcl(tcpi.tlsInfo.pskIdHint) + "\"" + LS);
				}
			}
			else if(!tcpi.tlsInfo.autoDwnlCert)
			{
				// Both files are handed to ti.addTDF. The label line carries the test data file's
				// display name and the path line carries the returned name under testRootDir.
				name = ti.addTDF(tcpi.tlsInfo.x509Tdf);
				output.append(TLS_X509_TDF_LABEL + XMLHandler.EscapeForTcl(tcpi.tlsInfo.x509Tdf.getName()) + "\"" + LS);
				output.append(TLS_X509_TDF + "\"" + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
				name = ti.addTDF(tcpi.tlsInfo.privateKeyTdf);
				output.append(TLS_PRIVKEY_TDF_LABEL + XMLHandler.EscapeForTcl(tcpi.tlsInfo.privateKeyTdf.getName()) + "\"" + LS);
				output.append(TLS_PRIVKEY_TDF + "\"" + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
			}
			else
			{
				output.append(TLS_DWNL_CERT + tcpi.tlsInfo.autoDwnlCert + LS);
			}
			output.append(TLS_SERVER_NAME + "\"" + XMLHandler.EscapeForTcl(tcpi.tlsInfo.serverName) + "\"" + LS);
		}
		
		// Without a test data file, only an empty quoted BufferCfgFile is written and there is no
		// label line.
		if(tcpi.testDataFile != null)
		{
			name = ti.addTDF(tcpi.testDataFile);
			output.append(DATA_FILE_LABEL + XMLHandler.EscapeForTcl(tcpi.testDataFile.getName()) + "\"" + LS);
			output.append(DATA_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
		}
		else
		{
			output.append(DATA_FILE + "\"\"" + LS);
		}
		output.append(TOTAL_TRANS + tcpi.totalTransactions + LS);
		output.append(RETRIES + tcpi.retries + LS);
		output.append(ACK_TIME + tcpi.ackTime + LS);
		output.append(FRAG_SZ + tcpi.fragSize + LS);
		output.append(TRANS_SIZE_DIST + tcpi.sizeDistribution + LS);
		output.append(SIZE_DEV + tcpi.sizeDeviation + LS);
		output.append(TOS + tcpi.typeOfService + LS);
		output.append(TTL + tcpi.timeToLive + LS);
		output.append(INNER_CHKSUM_VALIDATION + tcpi.innerHeaderChecksumValidation + LS);
		output.append(F3WAY + tcpi.force3way + LS);
		output.append(MP_TCP + tcpi.mptcp + LS);
		output.append(FIXED_RETRY_TIME + tcpi.fixedRetryTime + LS);
		output.append(TCP_FORCED_ACK + tcpi.ackEveryNumPackets + LS);
		output.append(TCP_HEADER_PAD + tcpi.minTcpHeaderSize + LS);
		output.append(STOP_ON_ERROR + tcpi.stopOnError + LS);
		output.append(START_ON_EVENT + tcpi.startOnEvent + LS);
		output.append(START_PAUSED + tcpi.startPaused + LS);
		output.append(TCP_WINDOW_SIZE + tcpi.windowSize + LS);
		output.append(INC_SYN + (tcpi.incSyn ? 1 : 0) + LS);
		output.append(INC_SUB + (tcpi.incSub ? 1 : 0) + LS);
		output.append(GEN_PER_TRANS + (tcpi.genPerTrans ? 1 : 0) + LS);
		
		if(tcpi.isFbBasicData())
		{
			// Host data expansion keeps three decimals for FB basic data and none otherwise, so
			// 1.5 is written as 1.500 or as 2, since String.format rounds half up.
			output.append(HDE + String.format("%.3f",tcpi.hostDataExpansion) + LS);
		}
		else
		{
			output.append(HDE + String.format("%.0f",tcpi.hostDataExpansion) + LS);
		}

		output.append(CONNECT_ONLY + tcpi.connectOnly + LS);
		// Window scaling maps a negative value to 0 and zero to 16, and keeps positive values: -1
		// gives 0, 0 gives 16, 7 gives 7.
		if(tcpi.windowScaling < 0)
		{
			output.append(SCALING_FACTOR + 0 + LS); 
		}
		else if(tcpi.windowScaling == 0)
		{
			output.append(SCALING_FACTOR + 16 + LS); 
		}
		else
		{
			output.append(SCALING_FACTOR + tcpi.windowScaling + LS); 			
		}
		output.append(DISABLE_FIN_ACK_WAIT + tcpi.disableFinAckWait + LS);
		output.append(DISC_TYPE + tcpi.disconnectType + LS);
		output.append(SLOW_START + tcpi.slowStart + LS);
		output.append(VTAG_MASK + tcpi.vtagMask + LS);
		output.append(VTAG_VALUE + tcpi.vtagValue + LS);
		output.append(MSS + tcpi.mss + LS);
		output.append(DNS_IP4 + "\"" + tcpi.dnsIpv4 + "\"" + LS);
		output.append(DNS_IP6 + "\"" + tcpi.dnsIpv6 + "\"" + LS);
		output.append(DNS_HOST + "\"" + XMLHandler.EscapeForTcl(tcpi.dnsHost) + "\"" + LS);
		output.append(DNS_TRANS + tcpi.dnsEachTransaction + LS);
		output.append(DNS_IP6_SYNTHESIS + tcpi.dnsIpv6AddrSynthesis + LS);
		output.append(DNS_ASYNC + tcpi.dnsAsyncMode + LS);
		// PAUSED is written with its fixed false value for every flow; the startPaused setting
		// goes out separately as StartPaused.
		output.append(PAUSED + LS);
		output.append(PPID + tcpi.ppid + LS);
		output.append(PUSH + tcpi.push + LS);
		// The extra LS leaves a blank line before the protocol section.
		output.append(WAIT_FOR_SUBFLOWS + tcpi.waitForSubflows + LS + LS);
		output.flush();

		// /////////////////////////////////////////
		// write out HTTP redirect information
		// /////////////////////////////////////////
		if("webauth".equals(tcpi.dataProtocol) || ("http".equals(tcpi.dataProtocol) && tcpi.httpRedirectEn))
		{
			// At most one protocol section follows, chosen by the data protocol. webauth always
			// gets this redirect section, plain http gets it only when httpRedirectEn is set, and
			// protocols matching no branch get no section at all.
			output.append(HTTP_REDIRECT +"true"+ LS);
			output.append(HTTP_REWORD + "\"" + XMLHandler.EscapeForTcl(String.valueOf(tcpi.httpRewordUrl)) + "\"" + LS);
			output.append(DNS_HOSTNAMES + "{ ");

			// Exactly ten host names and ten IPs are written, each escaped and quoted, so both
			// arrays need at least ten entries.
			for(int i = 0; i < 10; i++)
			{
				output.append("\"" + XMLHandler.EscapeForTcl(tcpi.httpDnsHostnames[i]) + "\" ");
			}

			output.append(" }" + LS);
			output.append(DNS_IPS + "{ ");

			for(int i = 0; i < 10; i++)
			{
				output.append("\"" + XMLHandler.EscapeForTcl(tcpi.httpDnsIPs[i]) + "\" ");
			}

			output.append(" }" + LS + LS);
		}
		else if("rtpfile".equals(tcpi.dataProtocol))
		{
			output.append("  # RTP FILE" + LS);
			// The RTP file direction value decides the blocks. 2 writes only the receive block, 3
			// writes both unless sameInBothDirections is set, and any other value writes only the
			// transmit block. With no test data file, the path is an empty quoted string and no
			// label line appears.
			output.append(RTPM_VERSION + tcpi.rtpMediaInfo.version + LS);
			output.append(RTPM_PAYLOAD_TYPE + tcpi.rtpMediaInfo.payloadType + LS);
			output.append(RTPM_DIRECTION + tcpi.rtpMediaInfo.direction + LS);
			output.append(RTPM_SAME_FLOWS + tcpi.rtpMediaInfo.sameInBothDirections + LS);

			if(tcpi.rtpMediaInfo.direction != 2)
			{
				output.append(RTPM_TX_SIZE + tcpi.rtpMediaInfo.txSize + LS);
				output.append(RTPM_TX_INTERVAL + tcpi.rtpMediaInfo.txInterval + LS);
				
				if(tcpi.rtpMediaInfo.txTdf != null)
				{
					name = ti.addTDF(tcpi.rtpMediaInfo.txTdf);
					output.append(RTPM_TX_LABEL + XMLHandler.EscapeForTcl(tcpi.rtpMediaInfo.txTdf.getName()) + "\"" + LS);
					output.append(RTPM_TX_TDF + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
				}
				else
				{
					output.append(RTPM_TX_TDF + "\"\"" + LS);
				}
			}

			// For direction 3 with sameInBothDirections true, the receive settings are not
			// written; only the flag written above carries that choice.
			if(tcpi.rtpMediaInfo.direction == 2
					|| (tcpi.rtpMediaInfo.direction == 3 && !tcpi.rtpMediaInfo.sameInBothDirections))
			{
				output.append(RTPM_RX_SIZE + tcpi.rtpMediaInfo.rxSize + LS);
				output.append(RTPM_RX_INTERVAL + tcpi.rtpMediaInfo.rxInterval + LS);
				
				if(tcpi.rtpMediaInfo.rxTdf != null)
				{
					name = ti.addTDF(tcpi.rtpMediaInfo.rxTdf);
					output.append(RTPM_RX_LABEL + XMLHandler.EscapeForTcl(tcpi.rtpMediaInfo.rxTdf.getName()) + "\"" + LS);
					output.append(RTPM_RX_TDF + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
				}
				else
				{
					output.append(RTPM_RX_TDF + "\"\"" + LS);
				}
			}
		}
		
		// /////////////////////////////////////////
		// write out RTPM VIDEO information
		// /////////////////////////////////////////
		else if("rtpvideo".equals(tcpi.dataProtocol))
		{
			output.append("  # RTP VIDEO" + LS);
			// Video follows the same direction rules as the RTP file section but has no intervals.
			// Codec, jitter, delay, payload type and call timing are always written afterwards.
			output.append(RTPM_DIRECTION + tcpi.rtpVideoInfo.direction + LS);
			output.append(RTPM_TERMINATING_DIRECTION + tcpi.rtpVideoInfo.directionTerminating + LS);
			output.append(RTPM_SAME_FLOWS + tcpi.rtpVideoInfo.sameInBothDirections + LS);

			if(tcpi.rtpVideoInfo.direction != 2)
			{
				output.append(RTPM_TX_SIZE + tcpi.rtpVideoInfo.txSize + LS);
				
				if(tcpi.rtpVideoInfo.txTdf != null)
				{
					name = ti.addTDF(tcpi.rtpVideoInfo.txTdf);
					output.append(RTPM_TX_LABEL + XMLHandler.EscapeForTcl(tcpi.rtpVideoInfo.txTdf.getName()) + "\"" + LS);
					output.append(RTPM_TX_TDF + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
				}
				else
				{
					output.append(RTPM_TX_TDF + "\"\"" + LS);
				}
			}

			if(tcpi.rtpVideoInfo.direction == 2
					|| (tcpi.rtpVideoInfo.direction == 3 && !tcpi.rtpVideoInfo.sameInBothDirections))
			{
				output.append(RTPM_RX_SIZE + tcpi.rtpVideoInfo.rxSize + LS);
				
				if(tcpi.rtpVideoInfo.rxTdf != null)
				{
					name = ti.addTDF(tcpi.rtpVideoInfo.rxTdf);
					output.append(RTPM_RX_LABEL + XMLHandler.EscapeForTcl(tcpi.rtpVideoInfo.rxTdf.getName()) + "\"" + LS);
					output.append(RTPM_RX_TDF + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
				}
				else
				{
					output.append(RTPM_RX_TDF + "\"\"" + LS);
				}
			}

			output.append(RTPVID_CODEC + tcpi.rtpVideoInfo.codec + LS);
			output.append(RTPVID_SUBTYPE + tcpi.rtpVideoInfo.subtype + LS);
			output.append(RTPVID_JITTER + tcpi.rtpVideoInfo.jitterSize + LS);
			output.append(RTPVID_MAX_DELAY + tcpi.rtpVideoInfo.maxNetworkDelay + LS);
			output.append(RTPM_PAYLOAD_TYPE + tcpi.rtpVideoInfo.payloadType + LS);

			output.append(RTPM_CALL_HOLD + tcpi.rtpVideoInfo.callHoldTime + LS);
			output.append(RTPM_CALL_PENDING + tcpi.rtpVideoInfo.callPendingTime + LS);
		}
		
		// /////////////////////////////////////////
		// write out RTPM VOICE information
		// /////////////////////////////////////////
		else if("rtpvoice".equals(tcpi.dataProtocol))
		{
			output.append("  # RTP VOICE" + LS);
			output.append(RTPV_MODE + tcpi.rtpVoiceInfo.mode + LS);
			output.append(RTPV_TERMINATOR_MODE + tcpi.rtpVoiceInfo.modeTerm + LS);

			output.append(RTPV_JITTER + tcpi.rtpVoiceInfo.jitterBufferSize + LS);
			output.append(RTPV_MAX_DELAY + tcpi.rtpVoiceInfo.maxNetworkDelay + LS);
			output.append(RTPV_CODEC + tcpi.rtpVoiceInfo.codec + LS);
			output.append(RTPV_MEDIA_SUBTYPE + "\"" + XMLHandler.EscapeForTcl(tcpi.rtpVoiceInfo.mediaSubtype) + "\"" + LS);
			output.append(RTPV_SAMPLES_PP + tcpi.rtpVoiceInfo.samplesPerRtpPacket + LS);

			// When the codec has a spec with a frame interval table, the interval is written as
			// that spec's display string for sampleInterval. Otherwise the raw sampleInterval
			// value is written.
			RtpCodecSpec spec = RtpCodecSpec.FindSpec(tcpi.rtpVoiceInfo.codec);
			
			if(spec != null && spec.getFrameIntervals() != null)
			{
				String frameInterval = spec.getFrameIntervalDisplay(tcpi.rtpVoiceInfo.sampleInterval);
				output.append(RTPV_FRAME_INTERVAL + frameInterval + LS);
			}
			else
			{
				output.append(RTPV_FRAME_INTERVAL + tcpi.rtpVoiceInfo.sampleInterval + LS);
			}
			
			output.append(RTPV_BITRATE + tcpi.rtpVoiceInfo.codecBitRate + LS);
			output.append(RTPV_FRAME_FORMAT + tcpi.rtpVoiceInfo.frameFormat + LS);
			output.append(RTPV_PAYLOAD_TYPE + tcpi.rtpVoiceInfo.payloadType + LS);

			output.append(RTPV_PAYLOAD_FORMAT + tcpi.rtpVoiceInfo.payloadFormat + LS);
			output.append(RTPV_MAX_RATE + tcpi.rtpVoiceInfo.maxBitRate + LS);
			output.append(RTPV_AUDIO_BANDWIDTH + tcpi.rtpVoiceInfo.bandwidth + LS);
			output.append(RTPV_VAD_CTX + tcpi.rtpVoiceInfo.vadDtxEn + LS);
			output.append(RTPV_MAX_INTERLEAVE + tcpi.rtpVoiceInfo.maxInterleave + LS);

			output.append(RTPM_CALL_HOLD + tcpi.rtpVoiceInfo.callHoldTime + LS);
			output.append(RTPM_CALL_PENDING + tcpi.rtpVoiceInfo.callPendingTime + LS);

			output.append(RTPV_PKT_GAP_EN + tcpi.rtpVoiceInfo.pktGapEn + LS);
			output.append(RTPV_PKT_GAP_SH + tcpi.rtpVoiceInfo.pktGapShort + LS);
			output.append(RTPV_PKT_GAP_MED + tcpi.rtpVoiceInfo.pktGapMiddle + LS);
			output.append(RTPV_PKT_GAP_LG + tcpi.rtpVoiceInfo.pktGapLong + LS);
			
			if(tcpi.rtpVoiceInfo.tdf != null)
			{
				name = ti.addTDF(tcpi.rtpVoiceInfo.tdf);
				output.append(RTPV_TDF_LABEL + XMLHandler.EscapeForTcl(tcpi.rtpVoiceInfo.tdf.getName()) + "\"" + LS);
				output.append(RTPV_TDF + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
			}
			else
			{
				output.append(RTPV_TDF + "\"\"" + LS);
			}
		}
		
		// /////////////////////////////////////////
		// write out TRACEROUTE information
		// /////////////////////////////////////////
		else if("tracert".equals(tcpi.dataProtocol))
		{
			TracerouteInfo tracertInfo = tcpi.tracerouteInfo;
			output.append("  # TRACEROUTE" + LS);
			// Each traceroute field renders its own line through preview(LS), so the variable
			// names and formats are defined by those fields.
			output.append(tracertInfo.maxTtl.preview(LS));
			output.append(tracertInfo.waitTime.preview(LS));
			output.append(tracertInfo.nQueries.preview(LS));
			output.append(tracertInfo.protocal.preview(LS));
			
			// The destination port line is included only when the protocol field's value is
			// exactly "UDP".
			if("UDP".equals(tracertInfo.protocal.get()))
				output.append(tracertInfo.destPort.preview(LS));
		}
		
		// ///////////////////////////////
		// write out ULP information
		// ///////////////////////////////
		else if("ulp".equals(tcpi.dataProtocol))
		{
			output.append("  # ULP" + LS);

			output.append(ULP_IMSI + tcpi.ulpInfo.imsi + LS);
			output.append(ULP_MCC + tcpi.ulpInfo.mcc + LS);
			output.append(ULP_MNC + tcpi.ulpInfo.mnc + LS);
			output.append(ULP_CELL_ID + tcpi.ulpInfo.cellId + LS);
			output.append(ULP_PHYS_CELL_ID + tcpi.ulpInfo.physCellId + LS);
			output.append(ULP_TAC + tcpi.ulpInfo.tac + LS);
			output.append(ULP_RSRP_RESULT + tcpi.ulpInfo.rsrpResult + LS);
			output.append(ULP_RSRQ_RESULT + tcpi.ulpInfo.rsrqResult + LS);
			output.append(ULP_TA + tcpi.ulpInfo.ta + LS);
			
			// The neighbour count is followed by three lines per cell, indexed from 0. For two
			// cells the indices are 0 and 1, e.g. UlpNeighborRsrpResult_1 for the second cell.
			output.append(ULP_NUM_NEIGHBOR_CELL + tcpi.ulpInfo.neighborCells.size() + LS);
			for(int i = 0; i < tcpi.ulpInfo.neighborCells.size(); i++)
			{
				output.append(ULP_NEIGHBOR_PHY_CELL_ID + i + " " + tcpi.ulpInfo.neighborCells.get(i).physCellId + LS);
				output.append(ULP_NEIGHBOR_RSRP_RESULT + i + " " + tcpi.ulpInfo.neighborCells.get(i).rsrpResult + LS);
				output.append(ULP_NEIGHBOR_RSRQ_RESULT + i + " " + tcpi.ulpInfo.neighborCells.get(i).rsrqResult + LS);
			}
			output.append(ULP_QOP_EN + tcpi.ulpInfo.qopEn + LS);
			// QoP accuracy, age and delay are written only when qopEn is true; the flag itself is
			// always written.
			if(tcpi.ulpInfo.qopEn)
			{
				output.append(ULP_QOP_HOR_ACC + tcpi.ulpInfo.qopHorAcc + LS);
				output.append(ULP_QOP_VER_ACC + tcpi.ulpInfo.qopVerAcc + LS);
				output.append(ULP_QOP_MAX_LOC_AGE + tcpi.ulpInfo.qopMaxLocAge + LS);
                output.append(ULP_QOP_DELAY + tcpi.ulpInfo.qopDelay + LS);
            }
			output.append(ULP_UT1_TIME + tcpi.ulpInfo.ut1Time + LS);
			output.append(ULP_UT2_TIME + tcpi.ulpInfo.ut2Time + LS);
			output.append(ULP_UT3_TIME + tcpi.ulpInfo.ut3Time + LS);
			output.append(ULP_POS_PERIOD + tcpi.ulpInfo.posPeriod + LS);
			output.append(ULP_SET_ASSISTED_AGPS + tcpi.ulpInfo.setAssistedAGps + LS);
			output.append(ULP_SET_BASED_AGPS + tcpi.ulpInfo.setBasedAGps + LS);

			output.append(ULP_AUTO_GPS + tcpi.ulpInfo.autoGps + LS);
			output.append(ULP_AFLT + tcpi.ulpInfo.aflt + LS);
			output.append(ULP_ECID + tcpi.ulpInfo.ecid + LS);
			output.append(ULP_EOTD + tcpi.ulpInfo.eotd + LS);
			output.append(ULP_OTDOA + tcpi.ulpInfo.otdoa + LS);

			output.append(ULP_CLN_CFG_FILE_EN + tcpi.ulpInfo.clnCfgFileEn + LS);
			// The config file path is written only when its enable flag is true, and as an empty
			// quoted string if no file is set. The server config file below follows the same rule.
			if(tcpi.ulpInfo.clnCfgFileEn)
			{
				if(tcpi.ulpInfo.clnCfgFile != null)
				{
					name = ti.addTDF(tcpi.ulpInfo.clnCfgFile);
					output.append(ULP_CLN_CFG_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
				}
				else
				{
					output.append(ULP_CLN_CFG_FILE + "\"\"" + LS);
				}
			}

			output.append(ULP_SRV_POS_MET + tcpi.ulpInfo.srvPosMethod + LS);

			output.append(ULP_SRV_CFG_FILE_EN + tcpi.ulpInfo.srvCfgFileEn + LS);
			if(tcpi.ulpInfo.srvCfgFileEn)
			{
				if(tcpi.ulpInfo.srvCfgFile != null)
				{
					name = ti.addTDF(tcpi.ulpInfo.srvCfgFile);
					output.append(ULP_SRV_CFG_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
				}
				else
				{
					output.append(ULP_SRV_CFG_FILE + "\"\"" + LS);
				}
			}
            
            // These ULP lines use the unindented prefixes. Start time, rate and SET IP settings
            // appear only when initByNet is true, and the IP address only when its own flag is
            // also set.
            output.append(ULP_VER + tcpi.ulpInfo.ulpVersion + LS);
            output.append(ULP_INIT_NET + tcpi.ulpInfo.initByNet + LS);
            if(tcpi.ulpInfo.initByNet) 
            {
                output.append(ULP_START_TIME + tcpi.ulpInfo.startTime + LS);
                output.append(ULP_START_RATE + tcpi.ulpInfo.startRate + LS);
                
                output.append(ULP_SET_IP_ADDR_EN + tcpi.ulpInfo.startSetIpAddrEn + LS);
                if(tcpi.ulpInfo.startSetIpAddrEn)
                {
                    output.append(ULP_SET_IP_ADDR + tcpi.ulpInfo.startSetIpAddr + LS);
                }
            }
        
            output.append(ULP_ESLP_ADDR_EN + tcpi.ulpInfo.eslpAddrEn + LS);
            if(tcpi.ulpInfo.eslpAddrEn) 
            {
                output.append(ULP_ESLP_ADDR_TYPE + tcpi.ulpInfo.eslpAddrType + LS);
                output.append(ULP_ESLP_ADDR + tcpi.ulpInfo.eslpAddr + LS);
            }
            
            output.append(ULP_ST1_TIME + tcpi.ulpInfo.st1Time + LS);
            output.append(ULP_ST2_TIME + tcpi.ulpInfo.st2Time + LS);
            
			// ///////////////////////////////
			// write out LPP information
			// ///////////////////////////////
            
			output.append(LPP_CLN_FILE_EN + tcpi.lppInfo.clnOriginHostCfgFileEn + LS);
			// The LPP settings are part of the ULP section and are written only for the ulp
			// protocol. The origin host config files follow the enable-then-path rule of the ULP
			// config files.
			if(tcpi.lppInfo.clnOriginHostCfgFileEn)
			{
				if(tcpi.lppInfo.clnOriginHostCfgFile != null)
				{
					name = ti.addTDF(tcpi.lppInfo.clnOriginHostCfgFile);
					output.append(LPP_CLN_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
				}
				else
				{
					output.append(LPP_CLN_FILE + "\"\"" + LS);
				}
			}
			
			output.append(LPP_SRV_FILE_EN + tcpi.lppInfo.srvOriginHostCfgFileEn + LS);
			if(tcpi.lppInfo.srvOriginHostCfgFileEn)
			{
				if(tcpi.lppInfo.srvOriginHostCfgFile != null)
				{
					name = ti.addTDF(tcpi.lppInfo.srvOriginHostCfgFile);
					output.append(LPP_SRV_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
				}
				else
				{
					output.append(LPP_SRV_FILE + "\"\"" + LS);
				}
			}

			output.append(LPP_LOCATION_ESTIMATE +  tcpi.lppInfo.locationEstimate + LS);
			// Location estimate details appear only when locationEstimate is 1; any other value
			// writes just the estimate value.
			if(tcpi.lppInfo.locationEstimate == 1)
			{
				output.append(LPP_COORDINATE_TYPE +  tcpi.lppInfo.coordinateType + LS);
				output.append(LPP_LATITUDE_SIGN +  tcpi.lppInfo.latitudeSign + LS);
				output.append(LPP_LATITUDE_DEGREE +  tcpi.lppInfo.latitudeDegree + LS);
				output.append(LPP_LONGITUDE_DEGREE +  tcpi.lppInfo.longitudeDegree + LS);
				output.append(LPP_ALTITUDE_DIRECTION +  tcpi.lppInfo.altitudeDirection + LS);
				output.append(LPP_ALTITUDE +  tcpi.lppInfo.altitude + LS);
				output.append(LPP_INNERRADIUS +  tcpi.lppInfo.innerRadius + LS);
				output.append(LPP_UNCERTAINTY +  tcpi.lppInfo.uncertainty + LS);
				output.append(LPP_UNCERTAINTY_SEMIMAJOR +  tcpi.lppInfo.uncertaintySemiMajor + LS);
				output.append(LPP_UNCERTAINTY_SEMIMINOR +  tcpi.lppInfo.uncertaintySemiMinor + LS);
				output.append(LPP_UNCERTAINTY_ALTITUDE +  tcpi.lppInfo.uncertaintyAltitude + LS);
				output.append(LPP_UNCERTAINTY_RADIUS +  tcpi.lppInfo.uncertaintyRadius + LS);
				output.append(LPP_ORIENTATION_MAJORAXIS +  tcpi.lppInfo.orientationMajorAxis + LS);
				output.append(LPP_OFFSET_ANGLE +  tcpi.lppInfo.offsetAngle + LS);
				output.append(LPP_INCLUDED_ANGLE +  tcpi.lppInfo.includedAngle + LS);
				output.append(LPP_CONFIDENCE +  tcpi.lppInfo.confidence + LS);
				
				// Coordinate type 4 adds a point count and three lines per point, numbered from 1,
				// so polyPoints must hold at least polgonCount entries.
				if(tcpi.lppInfo.coordinateType == 4) 
				{
					output.append(LPP_POLYGON +  tcpi.lppInfo.polgonCount + LS);
					for(int i = 0; i < tcpi.lppInfo.polgonCount; i++)
					{
						output.append(LPP_POLY_LATITUDESIGN + (i+1) +" " + tcpi.lppInfo.polyPoints[i].latitudeSign + LS);
						output.append(LPP_POLY_LATITUDEDEGREE + (i+1) +" " + tcpi.lppInfo.polyPoints[i].latitudeDegree + LS);
						output.append(LPP_POLY_LONGITUDEDEGREE + (i+1) +" " + tcpi.lppInfo.polyPoints[i].longtitudeDegree + LS);
					}
				}
			} 
			
			// Velocity estimate and error values are written unconditionally within the ULP
			// section.
			output.append(LPP_CLN_VELOCITY_ESTIMATE +  tcpi.lppInfo.velocityEstimate + LS);
			output.append(LPP_CLN_VEL_ES_TTYPE +  tcpi.lppInfo.velType + LS);
			output.append(LPP_CLN_VEL_EST_BEARING +  tcpi.lppInfo.bearing + LS);
            output.append(LPP_CLN_VEL_EST_HORIZONTAL_SPEED +  tcpi.lppInfo.horizontalSpeed + LS);
            output.append(LPP_CLN_VEL_EST_VERTICAL_DIRECTION +  tcpi.lppInfo.verticalDirection + LS);
            output.append(LPP_CLN_VEL_EST_VERTICAL_SPEED +  tcpi.lppInfo.verticalSpeed + LS);
            output.append(LPP_CLN_VEL_EST_UNCERTAINTY_SPEED +  tcpi.lppInfo.UncertaintySpeed + LS);
            output.append(LPP_CLN_VEL_EST_HORIZONTAL_UNCERTAINTY_SPEED +  tcpi.lppInfo.horizontalUncertaintySpeed + LS);
            output.append(LPP_CLN_VEL_EST_VERTICAL_UNCERTAINTY_SPEED +  tcpi.lppInfo.verticalUncertaintySpeed + LS);
            
			output.append(LPP_LOCATION_ERR +  tcpi.lppInfo.locationError + LS);
			output.append(LPP_FAILURE_CAUSE +  tcpi.lppInfo.failureCause + LS);
			// Each payload value follows its enable flag and appears only when that flag is true.
			output.append(LPP_CLN_PROVIDE_CAP_PAYLOAD_EN +  tcpi.lppInfo.clnProvideCapPayloadEn + LS);
			if(tcpi.lppInfo.clnProvideCapPayloadEn)
			{
				output.append(LPP_CLN_PROVIDE_CAP_PAYLOAD +  tcpi.lppInfo.clnProvideCapPayload + LS);
			}
			output.append(LPP_CLN_REQAD_PAYLOAD_EN +  tcpi.lppInfo.clnReqAdPayloadEn + LS);
			if(tcpi.lppInfo.clnReqAdPayloadEn)
			{
				output.append(LPP_CLN_REQAD_PAYLOAD + tcpi.lppInfo.clnReqAdPayload + LS);
			}

			output.append(LPP_CLN_PROVIDE_LOC_INFO_PAYLOAD_EN +  tcpi.lppInfo.clnProvideLocInfoPayloadEn + LS);
			if(tcpi.lppInfo.clnProvideLocInfoPayloadEn)
			{
				output.append(LPP_CLN_PROVIDE_LOC_INFO_PAYLOAD + tcpi.lppInfo.clnProvideLocInfoPayload + LS);
			}

			output.append(LPP_SRV_PROVIDE_CAP_PAYLOAD_EN +  tcpi.lppInfo.srvProvideCapPayloadEn + LS);
			if(tcpi.lppInfo.srvProvideCapPayloadEn)
			{
				output.append(LPP_SRV_PROVIDE_CAP_PAYLOAD +  tcpi.lppInfo.srvProvideCapPayload + LS);
			}
			
			output.append(LPP_SRV_REQAD_PAYLOAD_EN +  tcpi.lppInfo.srvReqAdPayloadEn + LS);
			if(tcpi.lppInfo.srvReqAdPayloadEn)
			{
				output.append(LPP_SRV_REQAD_PAYLOAD + tcpi.lppInfo.srvReqAdPayload + LS);
			}

			output.append(LPP_SRV_PROVIDE_LOC_INFO_PAYLOAD_EN +  tcpi.lppInfo.srvProvideLocInfoPayloadEn + LS);
			if(tcpi.lppInfo.srvProvideLocInfoPayloadEn)
			{
				output.append(LPP_SRV_PROVIDE_LOC_INFO_PAYLOAD + tcpi.lppInfo.srvProvideLocInfoPayload + LS);
			}
            
            // LPPE
            if(UlpInfo.IsUlpVersion3(tcpi.ulpInfo))
            {
                // LPPE settings are written only when UlpInfo.IsUlpVersion3 accepts the ULP info.
                // Each enabled side writes its node and session config paths through TdfToFile,
                // which writes an empty quoted path when a file is unset.
                output.append(LPPE_CLIENT_EN + tcpi.lppeInfo.lppeClnEn + LS);
                if(tcpi.lppeInfo.lppeClnEn)
                {
                    TdfToFile(tcpi.lppeInfo.lppClnLppeNodeCfgFile, LPPE_CLINET_NODE_TEST_DATA_FILE, testRootDir, ti, output);
                    TdfToFile(tcpi.lppeInfo.lppClnLppeSessionCfgFile, LPPE_CLINET_SESSION_TEST_DATA_FILE, testRootDir, ti, output);
                }
                
                output.append(LPPE_SRV_EN + tcpi.lppeInfo.lppeSrvEn + LS);
                if(tcpi.lppeInfo.lppeSrvEn)
                {
                    TdfToFile(tcpi.lppeInfo.lppSrvLppeNodeCfgFile, LPPE_SRV_NODE_TEST_DATA_FILE, testRootDir, ti, output);
                    TdfToFile(tcpi.lppeInfo.lppSrvLppeSessionCfgFile, LPPE_SRV_SESSION_TEST_DATA_FILE, testRootDir, ti, output);
                }
            }
		}
		
		// ///////////////////////////////
		// write out ABR information
		// ///////////////////////////////
		else if("abr".equals(tcpi.dataProtocol))
		{
			output.append("  # ABR FILE" + LS);

			// The client settings are always written. The three quality test data files are
			// written only when configServer is true, and each falls back to an empty quoted path
			// with no label.
			output.append(ABRM_CLN_RMT_FILE + tcpi.abrMediaInfo.remoteFile + LS);
			output.append(ABRM_CLN_VID_QUAL + tcpi.abrMediaInfo.dwnloadQuality + LS);
			output.append(ABRM_CLN_MAN_COMP + tcpi.abrMediaInfo.clientManifestCompressed + LS);

			output.append(ABRM_SVR_EN + tcpi.abrMediaInfo.configServer + LS);

			if(tcpi.abrMediaInfo.configServer)
			{
				if(tcpi.abrMediaInfo.lowQualTdf != null)
				{
					name = ti.addTDF(tcpi.abrMediaInfo.lowQualTdf);
					output.append(ABRM_SVR_LO_TDF_LABEL + XMLHandler.EscapeForTcl(tcpi.abrMediaInfo.lowQualTdf.getName()) + "\"" + LS);
					output.append(ABRM_SVR_LO_TDF + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
				}
				else
				{
					output.append(ABRM_SVR_LO_TDF + "\"\"" + LS);
				}
				
				if(tcpi.abrMediaInfo.medQualTdf != null)
				{
					name = ti.addTDF(tcpi.abrMediaInfo.medQualTdf);
					output.append(ABRM_SVR_MED_TDF_LABEL + XMLHandler.EscapeForTcl(tcpi.abrMediaInfo.medQualTdf.getName()) + "\"" + LS);
					output.append(ABRM_SVR_MED_TDF + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
				}
				else
				{
					output.append(ABRM_SVR_MED_TDF + "\"\"" + LS);
				}
				
				if(tcpi.abrMediaInfo.hiQualTdf != null)
				{
					name = ti.addTDF(tcpi.abrMediaInfo.hiQualTdf);
					output.append(ABRM_SVR_HI_TDF_LABEL + XMLHandler.EscapeForTcl(tcpi.abrMediaInfo.hiQualTdf.getName()) + "\"" + LS);
					output.append(ABRM_SVR_HI_TDF + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
				}
				else
				{
					output.append(ABRM_SVR_HI_TDF + "\"\"" + LS);
				}
			}

			output.append(ABRM_SVR_SEG_LEN + tcpi.abrMediaInfo.segLen + LS);
			output.append(ABRM_SVR_SEG_TYPE + tcpi.abrMediaInfo.segType + LS);
			output.append(ABRM_SVR_MANIFEST_TYPE + tcpi.abrMediaInfo.manifestType + LS);
			output.append(ABRM_SVR_COMP_MAN + tcpi.abrMediaInfo.svrCompressManifest + LS);
			output.append(ABRM_SVR_DWNLK_MBR + tcpi.abrMediaInfo.dwnlinkMbr + LS);
			output.append(ABRM_SVR_DWNLK_DIST + tcpi.abrMediaInfo.shape + LS);

			// The deviation is skipped only for the exact shape "Fixed"; any other shape,
			// including null, writes it.
			if(!"Fixed".equals(tcpi.abrMediaInfo.shape))
			{
				output.append(ABRM_SVR_DWNLK_DEV + tcpi.abrMediaInfo.dev + LS);
			}
		}
		
		// ///////////////////////////////
		// write out DNS information
		// ///////////////////////////////
		else if("dns".equals(tcpi.dataProtocol))
		{
			output.append("  # DNS" + LS);
			
			output.append(DNS_AUTO_INCR + tcpi.dnsInfo.autoIncr + LS);
			// Each query becomes a quoted three-element Tcl list of type value, class value and
			// escaped name, numbered from 0. With two queries the file has DnsQueryCnt 2,
			// DnsQuery0 and DnsQuery1.
			int n = tcpi.dnsInfo.queries.size();
			output.append(DNS_QUERY_CNT + n + LS);
			for(int i = 0; i < n; i++)
			{
				DnsInfo.QueryInfo q = tcpi.dnsInfo.queries.get(i);
				output.append(DNS_QUERY + (i) + " { \"" + q.getTypeIntVal() + "\" \"" + q.getClassIntVal() + "\" \"" + XMLHandler.EscapeForTcl(q.name) + "\" }" + LS);
			}

			output.append(DNS_NAT_EN + tcpi.dnsInfo.natEnable + LS);
			// NAT ratio, start address, port and chunk size are written only when natEnable is
			// true.
			if(tcpi.dnsInfo.natEnable)
			{
				output.append(DNS_NAT_RATIO + tcpi.dnsInfo.natRatio + LS);
				output.append(DNS_NAT_IP_ADDR + "\"" + tcpi.dnsInfo.natIpAddr + "\"" + LS);
				output.append(DNS_NAT_PORT + tcpi.dnsInfo.natPort + LS);
				output.append(DNS_NAT_CHUNK_SIZE + tcpi.dnsInfo.natPortChunkSize + LS);
			}
		}
		
		// ///////////////////////////////
		// write out QUIC information
		// ///////////////////////////////
		else if("fb_quic".equals(tcpi.dataProtocol))
		{
			output.append("  # QUIC" + LS);
			// Both the certificate and private key test data files are always written for fb_quic,
			// so quicInfo.x509Tdf and privateKeyTdf must be set; a null one throws when getName()
			// is called.
			name = ti.addTDF(tcpi.quicInfo.x509Tdf);
			output.append(QUIC_X509_TDF_LABEL + XMLHandler.EscapeForTcl(tcpi.quicInfo.x509Tdf.getName()) + "\"" + LS);
			output.append(QUIC_X509_TDF + "\"" + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
			
			name = ti.addTDF(tcpi.quicInfo.privateKeyTdf);
			output.append(QUIC_PRIVKEY_TDF_LABEL + XMLHandler.EscapeForTcl(tcpi.quicInfo.privateKeyTdf.getName()) + "\"" + LS);
			output.append(QUIC_PRIVKEY_TDF + "\"" + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
			
			output.append(QUIC_PSEUDO_E + tcpi.quicInfo.pseudoEncrypt + LS);
			output.append(QUIC_URL + XMLHandler.EscapeForTcl(tcpi.quicInfo.url) + "\"" + LS);
			output.append(QUIC_REQUEST_SIZE + tcpi.quicInfo.requestSize + LS);
			output.append(QUIC_RESPONSE_SIZE + tcpi.quicInfo.responseSize + LS);
			output.append(QUIC_VERSION + tcpi.quicInfo.version + "\"" + LS);
			output.append(QUIC_CLT_RETRIES + tcpi.quicInfo.clientRetries + LS);
			output.append(QUIC_CLT_RETRY_TIMEOUT + tcpi.quicInfo.clientRetryTimeout + LS);
			output.append(QUIC_STREAMS_PER_CONN + tcpi.quicInfo.streamsPerConn + LS);
			output.append(QUIC_PKT_SIZE + tcpi.quicInfo.pktSize + LS);
			output.append(QUIC_CLIENT_PORT_REUSE_TIMES + tcpi.quicInfo.clientPortReuseTime + LS);
		}

		// build the filtered trigger/wait event lists of every command

		int srcLoopEnd = -1;
		// srcLoopEnd and dstLoopEnd are the entry indexes in the src and dst lists where loopEnd
		// is set, and -1 means not found yet. srcCount and dstCount become the entry totals, two
		// for each command on each side it has.
		int dstLoopEnd = -1;
		int srcCount = 0;
		int dstCount = 0;
		
		Command lastClientCmd = null;
		Command lastServerCmd = null;
		
		// A loopEndsAfter of -1 means the loop ends after the last command.
		int maybeFindLast = tcpi.loopEndsAfter;
		if(maybeFindLast == -1) maybeFindLast = tcpi.commands.size()-1;
		
		for(int i = 0; i < tcpi.commands.size(); i++)
		{
			Command c = tcpi.commands.get(i);
			// filtered_events is rebuilt on every call as four empty arrays. Events are stored as
			// triples of ints, and the filter helpers keep or drop whole triples.
			c.filtered_events = new int[4][0];
		
			// filtered_events: [0] client triggers, [1] client waits, [2] server triggers, [3] server waits

			// client waits, prefixed by those of the last server command when it was server-only
			if(lastServerCmd != lastClientCmd && lastServerCmd != null && !lastServerCmd.clientSide && lastServerCmd.filtered_events[1].length > 0)
			{
				// A server-only previous command has no src entry to hold its client waits, so
				// they are carried forward and placed before this command's own client waits. If
				// this command is also server-only, it becomes the new last server command and
				// carries the combined list further.
				int[] filteredClientMessage = GetFilteredClientArray(c.waits);
				int oldTypesCount = lastServerCmd.filtered_events[1].length;
				int[] destA = new int[filteredClientMessage.length+oldTypesCount];
				System.arraycopy(lastServerCmd.filtered_events[1], 0,        destA, 0, oldTypesCount);
				System.arraycopy(filteredClientMessage,            0, destA, oldTypesCount, filteredClientMessage.length);
				c.filtered_events[1] = destA;
			}
			else
			{
				// Otherwise only this command's own client-side waits are kept.
				c.filtered_events[1] = GetFilteredClientArray(c.waits);
			}

			// server triggers of a command without server side are appended to the last server command
			if(!c.serverSide && lastServerCmd != null && c.triggers.length > 0)
			{
				// Triggers of a command with no server side are appended to the most recent server
				// command's server triggers, so they are written in that command's dst trigger
				// list, and c keeps an empty list. With no earlier server command they stay on c,
				// whose dst entries are not written because it has no server side.
				int[] filteredClientMessage = GetFilteredServerArray(c.triggers);
				int oldTypesCount = lastServerCmd.filtered_events[2].length;
				int[] destA = new int[oldTypesCount+filteredClientMessage.length];
				System.arraycopy(lastServerCmd.filtered_events[2], 0,        destA, 0, oldTypesCount);
				System.arraycopy(filteredClientMessage,            0, destA, oldTypesCount, filteredClientMessage.length);
				lastServerCmd.filtered_events[2] = destA;
			}
			else
			{
				c.filtered_events[2] = GetFilteredServerArray(c.triggers);
			}
			
			// server waits, prefixed by those of the last client command when it was client-only
			if(lastClientCmd != lastServerCmd && lastClientCmd != null && !lastClientCmd.serverSide && lastClientCmd.filtered_events[3].length > 0)
			{
				// Mirror of the client-wait rule: a client-only previous command's server waits
				// are placed before this command's own server waits.
				int[] filteredClientMessage = GetFilteredServerArray(c.waits);
				int oldTypesCount = lastClientCmd.filtered_events[3].length;
				int[] destA = new int[filteredClientMessage.length+oldTypesCount];
				System.arraycopy(lastClientCmd.filtered_events[3], 0,        destA, 0, oldTypesCount);
				System.arraycopy(filteredClientMessage,            0, destA, oldTypesCount, filteredClientMessage.length);
				c.filtered_events[3] = destA;
			}
			else
			{
				c.filtered_events[3] = GetFilteredServerArray(c.waits);
			}

			// client triggers of a command without client side are appended to the last client command
			if(!c.clientSide && lastClientCmd != null && c.triggers.length > 0)
			{
				// Mirror of the server-trigger rule: triggers of a command without a client side
				// are appended to the most recent client command's client triggers.
				int[] filteredClientMessage = GetFilteredClientArray(c.triggers);
				int oldTypesCount = lastClientCmd.filtered_events[0].length;
				int[] destA = new int[oldTypesCount+filteredClientMessage.length];
				System.arraycopy(lastClientCmd.filtered_events[0], 0,        destA, 0, oldTypesCount);
				System.arraycopy(filteredClientMessage,            0, destA, oldTypesCount, filteredClientMessage.length);
				lastClientCmd.filtered_events[0] = destA;
			}
			else
			{
				c.filtered_events[0] = GetFilteredClientArray(c.triggers);
			}
			
			// each command writes two entries per side (client and server message)
			if(c.serverSide)
			{
				dstCount += 2;
				// The last-command references are updated only after the filtering above, so while
				// c is processed they still point at earlier commands.
				lastServerCmd = c;
			}
			if(c.clientSide)
			{
				srcCount += 2;
				lastClientCmd = c;
			}

			if(i == maybeFindLast)
			{
				// At the loop-end command, each end index is the last entry counted so far on that
				// side, which is the server-message entry of the latest command on that side.
				// Three client-side commands with loopEndsAfter -1 give srcCount 6 and srcLoopEnd
				// 5.
				srcLoopEnd = srcCount - 1;
				dstLoopEnd = dstCount - 1;
			}
		}
		
		// If the loop-end command was never reached, or nothing had been counted on a side when it
		// was, the end falls back to the first entry of that side's last command; srcCount 6 gives
		// 4.
		if(srcLoopEnd == -1) srcLoopEnd = srcCount-2;
		if(dstLoopEnd == -1) dstLoopEnd = dstCount-2;
		
		output.append("  # Lists of commands " + LS);
		output.append("   variable src_numCommands " + srcCount + LS);

		// srcIdx numbers src entries from 0 and commandEntry numbers client-side commands, so a
		// command's two entries share one entryNumber. The second client-side command yields
		// src_cmd2 and src_cmd3, both with entry number 1.
		int srcIdx = 0;
		int commandEntry = 0;
		// These flags make WriteLoopStart and WriteLoopEnd write 1 at most once per list.
		boolean startedLoop = false;
		boolean stoppedLoop = false;
		for(int i = 0; i < tcpi.commands.size(); i++)
		{
			Command c = tcpi.commands.get(i);
			
			if(c.clientSide)
			{
				// A message of type 0 writes only entry number, side, type and wait flag. Any
				// other type also writes the filler, signed-content, response-check, DSCP, delay,
				// message text, regex and auto-fill settings.
				if(c.client.type == 0)
				{
					output.append(pad + CMD_VAR + SC + srcIdx + "_entryNumber " + (commandEntry) + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + "_msgSide " + 0 + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + MSG_TYPE + c.client.type + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + WAIT_FOR_RSP + (c.client.waitForResponse ? 1 : 0) + LS);
				}
				else
				{
					output.append(pad + CMD_VAR + SC + srcIdx + "_entryNumber " + (commandEntry) + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + "_msgSide " + 0 + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + MSG_TYPE + c.client.type + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + WAIT_FOR_RSP + (c.client.waitForResponse ? 1 : 0) + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + FILLER_POS + c.client.fillerDataPosition + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + FILLER_SZ + c.client.getTsFillerDataSize() + LS);

					// The filler file is used only when fillerDataSize is below 1, there are no
					// certificate entries and the filler file has a non-empty name. Otherwise,
					// certificate entries, when present, write the signed-content settings; if
					// neither applies, no file line is written.
					if(c.client.fillerDataSize < 1 && c.client.numCertEntries == 0 && c.client.fillerFile.getName().length() > 0)
					{
						name = ti.addTDF(c.client.fillerFile);
						output.append(pad + CMD_VAR + SC + srcIdx + FILLER_FILE +testRootDir + XMLHandler.EscapeForTcl(name)+"\""+LS);
					}
					else if(c.client.numCertEntries > 0)
					{
						output.append(pad + CMD_VAR + SC + srcIdx + SIGNED_CONTENT_EN + "true" + LS);
						output.append(pad + CMD_VAR + SC + srcIdx + SIGNED_FILE_FORMAT + c.client.fileFormat + LS);

						name = ti.addTDF(c.client.certFile);
						output.append(pad + CMD_VAR + SC + srcIdx + SIGNED_CONTENT_CERT_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);

						name = ti.addTDF(c.client.privFile);
						output.append(pad + CMD_VAR + SC + srcIdx + SIGNED_CONTENT_PRIV_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);

						output.append(pad + CMD_VAR + SC + srcIdx + SIGNED_CONTENT_NUM_ENTRIES + c.client.numCertEntries + LS);
					}
					
					output.append(pad + CMD_VAR + SC + srcIdx + CHK_RSP + c.client.checkResponseBytes + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + CHK_SRT + c.client.checkPositionStart + LS);

					output.append(pad + CMD_VAR + SC + srcIdx + DSCP + c.client.dscp + LS);
					
					output.append(pad + CMD_VAR + SC + srcIdx + SD + c.client.sendDelay + LS);

					output.append(pad + CMD_VAR + SC + srcIdx + INC_AS_HDR + c.client.incPreFillDataAsHdr + LS);

					output.append(pad + CMD_VAR + SC + srcIdx + MSG + '"' + XMLHandler.EscapeForTcl(c.client.message) + '"' + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + EN_REG_EX +  c.client.enableRegularExpressions + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + AUTO_FILLS);
					// WriteAutoFillArray writes the elements and the closing brace of the
					// _autoFills list opened just above, and records buffer use and the auto-fill
					// minimum.
					WriteAutoFillArray(c.client, output,usesPasteBuffer,minAutoFillSubFlowCount);
				}

				output.flush();
				
				// The client-message entry carries the loop start: WriteLoopStart writes 1 for the
				// first client-side command whose index is at least loopStartsBefore. The loop end
				// of this entry is always 0, because passing true makes WriteLoopEnd write 0.
				output.append(pad + CMD_VAR + SC + srcIdx);
				startedLoop = WriteLoopStart(startedLoop, tcpi.loopStartsBefore, i, output);
				
				output.append(pad + CMD_VAR + SC + srcIdx);
				WriteLoopEnd(true, 0, 0, output);

				// Client waits (filtered_events[1]) go on the first entry. WriteArray adds no
				// event data for waits and closes the list.
				output.append(pad + CMD_VAR+SC+srcIdx+"_waits { ");
				WriteArray(c.filtered_events[1], output, null);

				++srcIdx;
				
				// The second entry of the pair describes the command's server message (_msgSide 1)
				// within the src list.
				if(c.server.type == 0)
				{
					output.append(pad + CMD_VAR + SC + srcIdx + "_entryNumber " + (commandEntry) + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + "_msgSide " + 1 + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + MSG_TYPE + c.server.type + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + WAIT_FOR_RSP + (c.server.waitForResponse ? 1 : 0) + LS);
				}
				else
				{
					output.append(pad + CMD_VAR + SC + srcIdx + "_entryNumber " + (commandEntry) + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + "_msgSide " + 1 + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + MSG_TYPE + c.server.type + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + WAIT_FOR_RSP + (c.server.waitForResponse ? 1 : 0) + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + FILLER_POS + c.server.fillerDataPosition + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + FILLER_SZ + c.server.getTsFillerDataSize() + LS);

					// Filler file or random stuff
					if(c.server.fillerDataSize < 1 && c.server.numCertEntries == 0 && c.server.fillerFile.getName().length() > 0)
					{
						name = ti.addTDF(c.server.fillerFile);
						output.append(pad + CMD_VAR + SC + srcIdx + FILLER_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
					}
					else if(c.server.distTdfs.size() > 1)
					{
						// Server messages may instead carry several distribution test data files.
						// These are written only when more than one is configured and the filler
						// file rule above does not apply. Each file k gets a path and the
						// percentage at the same index in distPcts, so distPcts needs as many
						// entries.
						output.append(pad + CMD_VAR + SC + srcIdx + NUM_DIST_TDFS + c.server.distTdfs.size() + LS);
						
						for(int k = 0; k < c.server.distTdfs.size(); ++k)
						{
							name = ti.addTDF(c.server.distTdfs.get(k));
							output.append(pad + CMD_VAR + SC + srcIdx + DIST_TDF + k + " \"" +testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
							output.append(pad + CMD_VAR + SC + srcIdx + DIST_TDF_PCT + k + " " + c.server.distPcts.get(k) + LS);
						}
					}
					else if(c.server.numCertEntries > 0)
					{
						output.append(pad + CMD_VAR + SC + srcIdx + SIGNED_CONTENT_EN + " true " + LS);
						output.append(pad + CMD_VAR + SC + srcIdx + SIGNED_FILE_FORMAT + c.server.fileFormat + LS);

						name = ti.addTDF(c.server.certFile);
						output.append(pad + CMD_VAR + SC + srcIdx + SIGNED_CONTENT_CERT_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);

						name = ti.addTDF(c.server.privFile);
						output.append(pad + CMD_VAR + SC + srcIdx + SIGNED_CONTENT_PRIV_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);

						output.append(pad + CMD_VAR + SC + srcIdx + SIGNED_CONTENT_NUM_ENTRIES + c.server.numCertEntries + LS);
					}
					
					output.append(pad + CMD_VAR + SC + srcIdx + CHK_RSP + c.server.checkResponseBytes + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + CHK_SRT + c.server.checkPositionStart + LS);

					output.append(CMD_VAR + SC + srcIdx + DSCP + c.server.dscp + LS + pad);
					output.append(pad + CMD_VAR + SC + srcIdx + SD + c.server.sendDelay);
					output.append(LS + pad + CMD_VAR + SC + srcIdx + INC_AS_HDR);
					output.append(c.server.incPreFillDataAsHdr + LS + pad + CMD_VAR);
					output.append(SC + srcIdx + MSG + '"' + XMLHandler.EscapeForTcl(c.server.message) + '"' + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + EN_REG_EX + c.server.enableRegularExpressions + LS);
					output.append(pad + CMD_VAR + SC + srcIdx + AUTO_FILLS);
					WriteAutoFillArray(c.server, output,usesPasteBuffer,minAutoFillSubFlowCount);

					output.flush();

				}
				
				// The server-message entry never starts the loop. It ends the loop when its entry
				// index first reaches srcLoopEnd; this test uses the entry index, not the command
				// index.
				output.append(pad + CMD_VAR + SC + srcIdx);
				WriteLoopStart(true, 0, 0, output);
				
				output.append(pad + CMD_VAR + SC + srcIdx);
				stoppedLoop = WriteLoopEnd(stoppedLoop, srcLoopEnd, srcIdx, output);
				
				// Client triggers (filtered_events[0]) go on the second entry, together with the
				// command's event data descriptions.
				output.append(pad + CMD_VAR+SC+srcIdx+"_triggers { ");
				WriteArray(c.filtered_events[0], output, c.evtDataInfo);

				++srcIdx;
				++commandEntry;
			}
			
			// A blank line follows each command, including commands that have no entry on this
			// side.
			output.append(LS);
		}

		// The dst list mirrors the src list for server-side commands. srcIdx and commandEntry are
		// reused as its counters, and the loop flags are reset.
		output.append("   variable dst_numCommands " + dstCount + LS);
		
		startedLoop = false;
		stoppedLoop = false;
		srcIdx = 0;
		commandEntry = 0;
		
		output.flush();
		
		for(int i = 0; i < tcpi.commands.size(); i++)
		{
			Command c = tcpi.commands.get(i);

			if(c.serverSide)
			{
				// Here too the first entry of a pair holds the client message and the second the
				// server message, with the same type-0 shortcut.
				if(c.client.type == 0)
				{
					output.append(pad + CMD_VAR + DC + srcIdx + "_entryNumber " + (commandEntry) + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + "_msgSide " + 0 + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + MSG_TYPE + c.client.type + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + WAIT_FOR_RSP + (c.client.waitForResponse ? 1 : 0) + LS);
				}
				else
				{
					output.append(pad + CMD_VAR + DC + srcIdx + "_entryNumber " + (commandEntry) + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + "_msgSide " + 0 + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + MSG_TYPE + c.client.type + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + WAIT_FOR_RSP + (c.client.waitForResponse ? 1 : 0) + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + FILLER_POS + c.client.fillerDataPosition + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + FILLER_SZ + c.client.getTsFillerDataSize() + LS);

					if(c.client.fillerDataSize < 1 && c.client.numCertEntries == 0 && c.client.fillerFile.getName().length() > 0)
					{
						name = ti.addTDF(c.client.fillerFile);
						output.append(pad + CMD_VAR + DC + srcIdx + FILLER_FILE +testRootDir + XMLHandler.EscapeForTcl(name)+"\""+LS);
					}
					else if(c.client.numCertEntries > 0)
					{
						output.append(pad + CMD_VAR + DC + srcIdx + SIGNED_CONTENT_EN + " true " + LS);
						output.append(pad + CMD_VAR + DC + srcIdx + SIGNED_FILE_FORMAT + c.client.fileFormat + LS);

						name = ti.addTDF(c.client.certFile);
						output.append(pad + CMD_VAR + DC + srcIdx + SIGNED_CONTENT_CERT_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);

						name = ti.addTDF(c.client.privFile);
						output.append(pad + CMD_VAR + DC + srcIdx + SIGNED_CONTENT_PRIV_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);

						output.append(pad + CMD_VAR + DC + srcIdx + SIGNED_CONTENT_NUM_ENTRIES + c.client.numCertEntries + LS);
					}
					
					output.append(pad + CMD_VAR + DC + srcIdx + CHK_RSP + c.client.checkResponseBytes + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + CHK_SRT + c.client.checkPositionStart + LS);

					output.append(CMD_VAR + DC + srcIdx + DSCP + c.client.dscp + LS + pad);
					output.append(pad + CMD_VAR + DC + srcIdx + SD + c.client.sendDelay);
					output.append(LS + pad + CMD_VAR + DC + srcIdx + INC_AS_HDR);
					output.append(c.client.incPreFillDataAsHdr + LS + pad + CMD_VAR);
					output.append(DC + srcIdx + MSG + '"' + XMLHandler.EscapeForTcl(c.client.message) + '"' + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + EN_REG_EX +  c.client.enableRegularExpressions + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + AUTO_FILLS);
					WriteAutoFillArray(c.client, output,usesPasteBuffer,minAutoFillSubFlowCount);
				}
				
				output.append(pad + CMD_VAR + DC + srcIdx);
				// As in the src list, the loop start is tested against the command index.
				startedLoop = WriteLoopStart(startedLoop, tcpi.loopStartsBefore, i, output);
				
				output.append(pad + CMD_VAR + DC + srcIdx);
				WriteLoopEnd(true, 0, 0, output);

				output.append(pad + CMD_VAR+DC+srcIdx+"_waits { ");
				// Server waits (filtered_events[3]) go on the first dst entry, and server triggers
				// (filtered_events[2]) on the second.
				WriteArray(c.filtered_events[3], output, null);

				++srcIdx;
				output.flush();
				
				if(c.server.type == 0)
				{
					output.append(pad + CMD_VAR + DC + srcIdx + "_entryNumber " + (commandEntry) + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + "_msgSide " + 1 + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + MSG_TYPE + c.server.type + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + WAIT_FOR_RSP + (c.server.waitForResponse ? 1 : 0) + LS);
				}
				else
				{
					output.append(pad + CMD_VAR + DC + srcIdx + "_entryNumber " + (commandEntry) + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + "_msgSide " + 1 + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + MSG_TYPE + c.server.type + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + WAIT_FOR_RSP + (c.server.waitForResponse ? 1 : 0) + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + FILLER_POS + c.server.fillerDataPosition + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + FILLER_SZ + c.server.getTsFillerDataSize() + LS);

					if(c.server.fillerDataSize < 1 && c.server.numCertEntries == 0 && c.server.fillerFile.getName().length() > 0)
					{
						name = ti.addTDF(c.server.fillerFile);
						output.append(pad + CMD_VAR + DC + srcIdx + FILLER_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
					}
					else if(c.server.distTdfs.size() > 1)
					{
						output.append(pad + CMD_VAR + DC + srcIdx + NUM_DIST_TDFS + c.server.distTdfs.size() + LS);
						
						for(int k = 0; k < c.server.distTdfs.size(); ++k)
						{
							name = ti.addTDF(c.server.distTdfs.get(k));
							output.append(pad + CMD_VAR + DC + srcIdx + DIST_TDF + k + " \"" + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);
							output.append(pad + CMD_VAR + DC + srcIdx + DIST_TDF_PCT + k + " " + c.server.distPcts.get(k) + LS);
						}
					}
					else if(c.server.numCertEntries > 0)
					{
						output.append(pad + CMD_VAR + DC + srcIdx + SIGNED_CONTENT_EN + " true " + LS);
						output.append(pad + CMD_VAR + DC + srcIdx + SIGNED_FILE_FORMAT + c.server.fileFormat + LS);

						name = ti.addTDF(c.server.certFile);
						output.append(pad + CMD_VAR + DC + srcIdx + SIGNED_CONTENT_CERT_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);

						name = ti.addTDF(c.server.privFile);
						output.append(pad + CMD_VAR + DC + srcIdx + SIGNED_CONTENT_PRIV_FILE + testRootDir + XMLHandler.EscapeForTcl(name) + "\"" + LS);

						output.append(pad + CMD_VAR + DC + srcIdx + SIGNED_CONTENT_NUM_ENTRIES + c.server.numCertEntries + LS);
					}
					output.append(pad + CMD_VAR + DC + srcIdx + CHK_SRT + c.server.checkPositionStart + LS);

					output.append(CMD_VAR + DC + srcIdx + DSCP + c.server.dscp + LS + pad);
					
					output.append(pad + CMD_VAR + DC + srcIdx + CHK_RSP + c.server.checkResponseBytes + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + SD + c.server.sendDelay);
					output.append(LS + pad + CMD_VAR + DC + srcIdx + INC_AS_HDR);
					output.append(c.server.incPreFillDataAsHdr + LS + pad + CMD_VAR);
					output.append(DC + srcIdx + MSG + '"' + XMLHandler.EscapeForTcl(c.server.message) + '"' + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + EN_REG_EX + c.server.enableRegularExpressions + LS);
					output.append(pad + CMD_VAR + DC + srcIdx + AUTO_FILLS);
					WriteAutoFillArray(c.server, output,usesPasteBuffer,minAutoFillSubFlowCount);
				}

				output.append(pad + CMD_VAR + DC + srcIdx);
				WriteLoopStart(true, 0, 0, output);
				
				output.append(pad + CMD_VAR + DC + srcIdx);
				// The dst loop end is tested against dstLoopEnd using the dst entry index.
				stoppedLoop = WriteLoopEnd(stoppedLoop, dstLoopEnd, srcIdx, output);
				
				output.append(pad + CMD_VAR+DC+srcIdx+"_triggers { ");
				WriteArray(c.filtered_events[2], output, c.evtDataInfo);

				++srcIdx;
				output.flush();
				++commandEntry;
			}
			
			output.append(LS);
		}
		
		// Reaching the end always means success; the public callers turn exceptions into error
		// strings.
		return null;
	}

	/**
	 * Returns the new started state and writes one loopStart line: 1 only on the first call where
	 * the loop has not started and loopStartsBefore <= i, and 0 otherwise. Passing true forces 0.
	 * With loopStartsBefore 1 and commands 0, 1, 2, it writes 0, 1, 0.
	 */
	private static boolean WriteLoopStart(boolean startedLoop, int loopStartsBefore, int i, PrintWriter output)
	{
		if (startedLoop)
		{
			output.append(LOOP_START + " 0" + LS);
			return true;
		}
		else if (loopStartsBefore <= i)
		{
			output.append(LOOP_START + " 1" + LS);
			return true;
		}
		output.append(LOOP_START + " 0" + LS);
		return false;
	}

	/**
	 * Same pattern for loopEnd: writes 1 on the first call where loopEndsAfter <= i, and 0
	 * afterwards or when stoppedLoop is true. With loopEndsAfter 5 and second entries 1, 3, 5, 7,
	 * it writes 0, 0, 1, 0.
	 */
	private static boolean WriteLoopEnd(boolean stoppedLoop, int loopEndsAfter, int i, PrintWriter output)
	{
		if (stoppedLoop)
		{
			output.append(LOOP_END + " 0" + LS);
			return true;
		}
		else if (loopEndsAfter <= i)
		{
			output.append(LOOP_END + " 1" + LS);
			return true;
		}
		output.append(LOOP_END + " 0" + LS);
		return false;
	}
	
	/**
	 * Writes the body of a list opened by the caller, then closes it. arG holds triples, and each
	 * becomes a Tcl list of its second and third values; the first value is used only for
	 * filtering. With evtDataInfos, each triple also gets the event data at its position (i/3), or
	 * {} when there are fewer infos than triples. [0,5,7, 2,8,9] without infos writes { 5 7 } and
	 * { 8 9 } before the closing brace.
	 */
	private static void WriteArray(int[] arG, PrintWriter p, EventDataInfo[] evtDataInfos)
	{
		for(int i = 0; i < arG.length; i += 3)
		{
			if(i > 0)
			{
				p.append(" ");
			}
			
			p.append(" { " + arG[i + 1] + " " + arG[i + 2] + " ");
			
			if(evtDataInfos != null)
			{
				if(evtDataInfos.length > i/3)
				{
					WriteEventData(arG, p, evtDataInfos[i/3]);
				}
				else
				{
					p.append("{}");
				}
			}
			p.append(" } ");
		}

		p.append(" } "+ LS);
	}
	
	/**
	 * Writes {} for a missing info. Otherwise it writes a list holding the quoted description,
	 * followed by one { "name" type "pattern" } list per argument.
	 */
	private static void WriteEventData(int[] eventsArray, PrintWriter p, EventDataInfo evtDataInfo)
	{	
		if(evtDataInfo == null)
		{
			p.append("{}");
			return;
		}
		
		p.append(" { "); 
		p.append(" { \""); 
		p.append(XMLHandler.EscapeForTcl(evtDataInfo.description));
		p.append("\" }");
		
		List<EventDataInfo.EventArgument> args = evtDataInfo.eventArgs;

		for(int i = 0; i < args.size(); i ++)
		{
			p.append(" { \"");
			p.append(XMLHandler.EscapeForTcl(args.get(i).name)); 
			p.append("\" " + args.get(i).type + " \"");
			
			// An empty pattern is written as the word null inside quotes.
			if(args.get(i).pattern.length() > 0)
			{
				p.append(XMLHandler.EscapeForTcl(args.get(i).pattern));				
			}
			else
			{
				p.append("null");
			}
			
			p.append("\" } ");			
		}
		
		p.append(" } ");
	}
	
	/**
	 * Writes each auto-fill row as { v0 v1 v2 "v3" } and closes the list the caller opened; each
	 * row needs at least four elements, with a String in [3]. The row's first value is looked up
	 * as an AutoFillType to record buffer use: a positive bufferIndex n marks buffer n-1, and a
	 * negative one can lower minBufferIndex[0].
	 */
	private static void WriteAutoFillArray(Message c, PrintWriter output, boolean[] usesBuffer, int[] minBufferIndex)
	{
		// auto fill list
		Object[][] autoFills = c.autoFills;

		for(int i = 0; i < autoFills.length; i++)
		{
			if(i > 0)
			{
				output.append(" ");
			}
			
			output.append(" { "+autoFills[i][0]+" "+autoFills[i][1]+" "+autoFills[i][2]+" "+"\""+XMLHandler.EscapeForTcl(((String) autoFills[i][3]))+"\"" + " } ");
			
			try
			{
				// The row is already written before this lookup. A row whose first element is not
				// an Integer, or whose lookup fails, still appears in the output; the exception is
				// ignored and only the bookkeeping is skipped.
				Message.AutoFillType t = Message.AutoFillType.FindByTclValue((Integer) autoFills[i][0]);
				
				if(t != null)
				{
					if(t.bufferIndex > 0)
					{
						usesBuffer[t.bufferIndex - 1] = true;
					}
					
					// minBufferIndex starts at 0 in the caller, so only negative buffer indexes
					// change it, and it keeps the most negative one: -2 then -4 leaves -4.
					if(t.bufferIndex < minBufferIndex[0])
					{
						minBufferIndex[0] = t.bufferIndex;
					}
				}
			}
			catch(Exception e)
			{
			}
		}
		output.append(" } "+ LS);
	}
	
	/**
	 * Keeps, in order, the whole triples whose first value is below 2; the array length must be a
	 * multiple of 3. [0,a,b, 1,c,d, 2,e,f, 3,g,h] gives [0,a,b, 1,c,d].
	 */
	private static int[] GetFilteredClientArray(int[] allCmdArray)
	{
		int clientCount = 0;
		
		for(int i = 0; i < allCmdArray.length; i+=3)
		{
			if(allCmdArray[i] < 2) clientCount+=3;
		}
		
		int[] clientCmdArray = new int[clientCount];

		int dindex = 0;
		for(int i = 0; i < allCmdArray.length; i+=3)
		{
			if(allCmdArray[i] < 2)
			{
				clientCmdArray[dindex++] = allCmdArray[i];
				clientCmdArray[dindex++] = allCmdArray[i+1];
				clientCmdArray[dindex++] = allCmdArray[i+2];
			}
		}
		
		return clientCmdArray;
	}
	
	/**
	 * Keeps the whole triples whose first value is even, so a first value of 0 appears in both the
	 * client and the server result. The same example gives [0,a,b, 2,e,f].
	 */
	private static int[] GetFilteredServerArray(int[] allCmdArray)
	{
		int serverCount = 0;
		
		for(int i = 0; i < allCmdArray.length; i+=3)
		{
			if(allCmdArray[i]%2 == 0) serverCount+=3;
		}
		
		int[] serverCmdArray = new int[serverCount];

		int dindex = 0;
		for(int i = 0; i < allCmdArray.length; i+=3)
		{
			if(allCmdArray[i]%2 == 0)
			{
				serverCmdArray[dindex++] = allCmdArray[i];
				serverCmdArray[dindex++] = allCmdArray[i+1];
				serverCmdArray[dindex++] = allCmdArray[i+2];
			}
		}

		return serverCmdArray;
	}

	/**
	 * Services the writer needs from its caller. retrieve looks up sub profiles, and
	 * addTDF(IdNamePair) returns the name that is written after testRootDir for a test data file.
	 */
	public interface TasInterface
	{
		/**
		 * Returning null for an unknown sub flow makes the single-profile ToFile fail with a "not
		 * found" error.
		 */
		TcProfileInfo retrieve(IdNamePair subIdName);
		String addTDF(IdNamePair ipPair);
		String addFile(String filePath);
		String addFile(String filePath, String parentDir);
		String addTDF(IdNamePair ipPair, String cmdName);
	}

	///////////////////////////////
	// Sub flow summary information
	///////////////////////////////
	public static class SubFlowInfo
	{
		/**
		 * num is the sub-flow count written as num_subFlows; it is set before any sub flow is
		 * checked.
		 */
		public int num;
		/**
		 * hasPing and hasRaw are running counts, each increased once per qualifying sub flow.
		 */
		public short hasPing;
		public short hasRaw;
		/**
		 * The six lists are parallel: one element each is appended per sub flow with a port-unique
		 * protocol, in sub-flow order, so equal indexes describe the same sub flow. The writer
		 * only appends, so a SubFlowInfo reused across calls keeps growing.
		 */
		public List<Integer> clientPorts = new ArrayList<Integer>();
		public List<Integer> serverPorts = new ArrayList<Integer>();
		public List<String> protocols = new ArrayList<String>();
		public List<Boolean> serverInitiated = new ArrayList<Boolean>();
		public List<String> firstMessages = new ArrayList<String>();
		public List<Short> typeOfServices = new ArrayList<Short>();
	}
}
