package com.minobex.sp.product.coast.comm.xml.system;

/**
 * <p/>
 * Request identifiers that extend the base server request messages.
 */
public final class CoastRequestID {

    /**
     * Retrieve Coast information request message.
     */
    public static final int COAST_INFO_REQUEST = 0x0000000001;
    /**
     * Query Test Script request message.
     */
    public static final int QUERY_SCRIPT_REQUEST = 0x0000000002;
    /**
     * Import Test Script request message.
     */
    public static final int IMPORT_SCRIPT_REQUEST = 0x0000000003;
    /**
     * Remove Test Script request message.
     */
    public static final int REMOVE_SCRIPT_REQUEST = 0x0000000004;
    /*
     * Add SUT request message.
     */
    public static final int ADD_SUT_REQUEST = 0x0000000005;
    /**
     * Retrieve SUT request message.
     */
    public static final int RETRIEVE_SUT_REQUEST = 0x0000000006;
    /**
     * Modify SUT request message.
     */
    public static final int MODIFY_SUT_REQUEST = 0x0000000007;
    /**
     * Delete SUT request message.
     */
    public static final int DELETE_SUT_REQUEST = 0x0000000008;
    /**
     * Add Test Suite request message.
     */
    public static final int ADD_TS_REQUEST = 0x0000000009;
    /**
     * Retrieve Test Suite request message.
     */
    public static final int RETRIEVE_TS_REQUEST = 0x000000000A;
    /*
     * Modify Test Suite request message.
     */
    public static final int MODIFY_TS_REQUEST = 0x000000000B;
    /**
     * Delete Test Suite request message.
     */
    public static final int DELETE_TS_REQUEST = 0x000000000C;
    /**
     * Open Test Case request message.
     */
    public static final int OPEN_TEST_CASE_REQUEST = 0x000000000D;
    /**
     * Query repository request message.
     */
    public static final int QUERY_REPOSITORY_REQUEST = 0x000000000E;
    /**
     * Delete repository request message.
     */
    public static final int DELETE_REPOSITORY_REQUEST = 0x000000000F;
    /**
     * Reset Test Server request message.
     */
    public static final int RESET_TS_REQUEST = 0x0000000010;
    /**
     * Save a Test Case's properties
     */
    public static final int SAVE_TEST_CASE_REQUEST = 0x0000000011;
    /**
     * Export a Test Suite
     */
    public static final int EXPORT_TEST_SUITE_REQUEST = 0x0000000012;
    /**
     * List installed or upgraded Test Server Test Suites
     */
    public static final int LIST_TS_UPGRADES_REQUEST = 0x0000000013;
    /**
     * Upgrade the Test Server's Test Suites
     */
    public static final int UPGRADE_TS_REQUEST = 0x0000000014;
    /**
     * Delete upgraded Test Server's Test Suite
     */
    public static final int DELETE_TS_UPGRADE_REQUEST = 0x0000000015;
    /**
     * Import a Test Suite
     */
    public static final int IMPORT_TEST_SUITE_REQUEST = 0x0000000016;
    /**
     * Retrieve the status
     */
    public static final int RETRIEVE_STATUS_REQUEST = 0x0000000017;
    /**
     * Terminate from the status
     */
    public static final int TERMINATE_STATUS_REQUEST = 0x0000000018;
    /**
     * The TS Configuration Commands
     */
    public static final short TS_CONFIGURATION_REQUEST = 0x0019;
    /**
     * The Save DMF commands
     */
    public static final short SAVE_DMF_REQUEST = 0x001a;
    /**
     * The Open Dmf commands
     */
    public static final short OPEN_DMF_REQUEST = 0x001b;
    /**
     * Retrieve the schedule
     */
    public static final int RETRIEVE_SCHEDULE_REQUEST = 0x001c;
    /**
     * Modify the schedule
     */
    public static final int MODIFY_SCHEDULE_REQUEST = 0x001d;
    /**
     * Terminate the schedule
     */
    public static final int TERMINATE_SCHEDULE_REQUEST = 0x001e;
    /**
     * VSA vendor and template requests
     */
    public static final int VSA_REQUEST = 0x001f;
    /**
     * time trace request
     */
    public static final int NTP_TRACE_REQUEST = 0x0020;
    /**
     * sub-requests for editing the custom library
     */
    public static final int CUSTOM_LIBRARY_REQUEST = 0x0021;
    /**
     * test file requests
     */
    public static final int LIST_TEST_FILES = 0x0022;
    /**
     * Removes one test file; shares the 0x0022 test file request group with LIST_TEST_FILES.
     */
    public static final int DELETE_TEST_FILE = 0x0023;
    /**
     * Test-level schedule requests, kept apart from the 0x001c to 0x001e schedule requests so the
     * two sets of codes never overlap.
     */
    public static final int TEST_RETRIEVE_SCHEDULE_REQUEST = 0x0024;
    public static final int TEST_MODIFY_SCHEDULE_REQUEST = 0x0025;
    public static final int TEST_TERMINATE_SCHEDULE_REQUEST = 0x0026;
    /**
     * Test Server assignment request
     */
    public static final int TS_ASSIGN_REQUEST = 0x0027;
    /**
     * Run/Stop/List Packet Capture request
     */
    public static final int PORT_CAPTURE_REQUEST = 0x0028;
    /**
     * threat request
     */
    public static final int THREAT_REQUEST = 0x002a;
    /**
     * avalanche editing requests
     */
    public static final int AVALANCHE_FILE_REQUEST = 0x002b;
    /**
     * List TS License Files
     */
    public static final int LIST_TS_LIC_FILES = 0x002c;
    /**
     * delete TS license file
     */
    public static final int DELETE_TS_LIC_FILE = 0x002d;
    /**
     * install the TS license file
     */
    public static final int INSTALL_TS_LICENSE = 0x002e;
    /**
     * Save/Open Message Editor
     */
    public static final short SAVE_MSG_EDITOR_REQUEST = 0x002f;
    /**
     * Opens a message editor; pairs with SAVE_MSG_EDITOR_REQUEST and is declared short like it.
     */
    public static final short OPEN_MSG_EDITOR_REQUEST = 0x0030;
    /**
     * schedule import
     */
    public static final int TEST_SCHEDULE_IMPORT_REQUEST = 0x0031;
    /**
     * copy/move library item
     */
    public static final int COPY_MOVE_LIBRARY_ITEM_REQUEST = 0x0032;
    /**
     * list test suite files
     */
    public static final int LIST_TEST_SUITE_FILES_REQUEST = 0x0033;
    /**
     * delete test suite
     */
    public static final int DELETE_TEST_SUITE_REQUEST = 0x0034;
    /**
     * size a tdf request
     */
    public static final int SIZE_TDF_REQUEST = 0x0036;
    /**
     * Traffic Mix DMF request
     */
    public static final int TRAFFIC_MIX_DMF_REQUEST = 0x0037;
    /**
     * metadata requests
     */
    public static final int GET_META_DATA = 0x0038;
    /**
     * Metadata codes skip 0x003a, so the next free code is not simply the last one plus one.
     */
    public static final int SAVE_META_DATA = 0x0039;
    public static final int DELETE_META_DATA = 0x003b;
    public static final int LIST_META_DATA = 0x003c;

    /**
     * Repository item requests
     */
    public static final short SAVE_REPO_ITEM_REQUEST = 0x003d;
    /**
     * Opens a repository item; declared short like the save code above it.
     */
    public static final short OPEN_REPO_ITEM_REQUEST = 0x003e;

    /**
     * Sub-Library request
     */
    public static final int SUB_LIBRARY_REQUEST = 0x003f;
    /**
     * clear a tss warnings
     */
    public static final int CLEAR_TS_WARNINGS = 0x0040;


    /**
     * WLAN Scan Request
     */
    public static final int WLAN_SCAN_REQUEST = 0x0041;

    /**
     * From here on the top level codes have no comments; each new request takes the next unused
     * value after the highest one, which is 0x004d here.
     */
    public static final int SIM_ARRAY_REQUEST = 0x0042;

    public static final int UE_ADB_SCAN_REQUEST = 0x0043;
    public static final int UE_UPGRADE_REQUEST = 0x0044;
    public static final int LIST_UE_UPGRADES_REQUEST = 0x0045;
    public static final int DELETE_UE_UPGRADE_REQUEST = 0x0046;

    public static final int RENAME_TS_REQUEST = 0x0047;

    public static final int WWAN_UPGRADE_REQUEST = 0x0048;

    public static final int ABORT_TS_TESTS_REQUEST = 0x0049;

    public static final int DTA_REQUEST = 0x004a;

    public static final int UE_SETUP_REQUEST = 0x004b;

    public static final int VW2_REQUEST = 0x004c;

    /**
     * Written as 0x4d rather than 0x004d, but it holds the same value and continues the sequence.
     */
    public static final int SMS_IMPORT_SCHEDULE_ALL_SUB_REQUEST = 0x4d;

    /**
     * ********************************* OTHER DEFINES ********************************************
     */
    public static final int COPY_MOVE_LIST_SUB_REQUEST = 0x0000;
    /**
     * Copy/move sub-request codes, sent inside COPY_MOVE_LIBRARY_ITEM_REQUEST; they reuse small
     * values, so they only mean something with that parent request.
     */
    public static final int COPY_MOVE_COPY_SUB_REQUEST = 0x0001;
    public static final int COPY_MOVE_MOVE_SUB_REQUEST = 0x0002;

    /**
     * Sits far above the main sequence at 0x63 (99), so new top level codes climbing from 0x004d
     * stay clear of it until they reach it.
     */
    public static final int IMPORT_LOCK_REQUEST = 0x63;

    /**
     * Import sub-request steps; value 3 is not used, so 4 and 5 are not positions in a list.
     */
    public static final int IMPORT_START_SUB_REQUEST = 0;
    public static final int IMPORT_DISPLAY_SUB_REQUEST = 1;
    public static final int IMPORT_PROCESS_SUB_REQUEST = 2;
    public static final int IMPORT_CANCEL_SUB_REQUEST = 4;
    public static final int IMPORT_REDISPLAY_SUB_REQUEST = 5;


    /**
     * retrieve the filename of the currently open configuration
     */
    public static final short TS_CFG_GET_CURRENT = 0x01;
    /**
     * retrieve a list of the saved configurations by name
     */
    public static final short TS_CFG_GET_LIST = 0x02;
    /**
     * retrieve a specified configuration
     */
    public static final short TS_CFG_GET_FILE = 0x03;
    /**
     * apply a specified configuration
     */
    public static final short TS_CFG_APPLY = 0x04;
    /**
     * delete a specified configuration
     */
    public static final short TS_CFG_DELETE_FILE = 0x05;
    /**
     * change a password
     */
    public static final short TS_CFG_CHG_PWD = 0x06;
    /**
     * first configuration request
     */
    public static final short TS_CFG_FIRST_REQUEST = 0x07;
    /**
     * resync the TS configuration
     */
    public static final short TS_CFG_RESYNC = 0x08;
    /**
     * backup the TS
     */
    public static final short TS_CFG_BACKUP = 0x09;
    /**
     * restore the TS
     */
    public static final short TS_CFG_RESTORE = 0x0A;
    /**
     * VSA sub-requests
     */
    public static final short VSA_VENDOR_QUERY = 0x0000;
    /**
     * VSA sub-requests for VSA_REQUEST; vendor codes take 0 to 3 and template codes follow from 4,
     * so these values are unique within that request.
     */
    public static final short VSA_VENDOR_ADD = 0x0001;
    public static final short VSA_VENDOR_MODIFY = 0x0002;
    public static final short VSA_VENDOR_DELETE = 0x0003;
    /**
     * qualified VSA template requests
     */

    public static final short VSA_TEMPLATE_SAVE = 0x0004;
    /**
     * Template save, query and delete continue the VSA numbering at 4 to 6.
     */
    public static final short VSA_TEMPLATE_QUERY = 0x0005;
    public static final short VSA_TEMPLATE_DELETE = 0x0006;
    /**
     * qualified AVP template requests
     */

    public static final short AVP_TEMPLATE_QUERY = 0x0007;
    /**
     * qualified All template requests
     */

    public static final short ALL_TEMPLATE_QUERY = 0x0008;
    /**
     * Sub-request codes for CUSTOM_LIBRARY_REQUEST; 0 to 2 repeat the values of other groups and
     * only apply under their parent code.
     */
    public static final short CUSTOM_LIBRARY_CREATE = 0x0000;
    public static final short CUSTOM_LIBRARY_MODIFY = 0x0001;
    public static final short CUSTOM_LIBRARY_DELETE = 0x0002;
    /**
     * Sub-request codes for TS_ASSIGN_REQUEST.
     */
    public static final int OPEN_TS_ASSIGN_REQUEST = 0x0000;
    public static final int RETRIEVE_TS_ASSIGN_REQUEST = 0x0001;
    public static final int ADD_TS_ASSIGN_REQUEST = 0x0002;
    public static final int DELETE_TS_ASSIGN_REQUEST = 0x0003;
    public static final int TERMINATE_TS_ASSIGN_REQUEST = 0x0004;
    /**
     * Sub-request codes for PORT_CAPTURE_REQUEST: start/stop for two capture kinds and a file
     * listing.
     */
    public static final int ETH_START = 0x0000;
    public static final int ETH_STOP = 0x0001;
    public static final int LIST_FILES = 0x0002;
    public static final int ATM_START = 0x0003;
    public static final int ATM_STOP = 0x0004;
    /**
     * Sub-request codes for SUB_LIBRARY_REQUEST.
     */
    public static final short SUB_LIBRARY_CREATE = 0x0000;
    public static final short SUB_LIBRARY_MODIFY = 0x0001;
    public static final short SUB_LIBRARY_DELETE = 0x0002;
    /**
     * Sub-request codes for SIM_ARRAY_REQUEST; retrieve adds a fourth value, 3.
     */
    public static final short SUB_SIM_CREATE = 0x0000;
    public static final short SUB_SIM_MODIFY = 0x0001;
    public static final short SUB_SIM_DELETE = 0x0002;
    public static final short SUB_SIM_RETRIEVE = 0x003;
}
