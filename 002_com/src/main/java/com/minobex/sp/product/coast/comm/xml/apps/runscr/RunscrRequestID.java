/*
 * APP_NAME is the name string of the runscr application, and the int fields number its request
 * types from 1 to 22. The requests cover run ids and scripts, saving, opening, renaming and
 * running master sessions, session control, actions, manual redirect, the API server, reports, TC
 * commands, the dashboard, UE info and the serial test runner. Interface fields are implicitly
 * public, static and final, so implementing classes can use these names unqualified.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

public interface RunscrRequestID
{
    final static String APP_NAME = "runscr"; 
    final static int RUN_ID_REQUEST = 1;
    final static int RUN_SCRIPT_REQUEST = 2;
    final static int SAVE_MASTER_SESSIONS_REQUEST = 3;
    final static int OPEN_MASTER_SESSIONS_REQUEST = 4;    
    final static int RUN_SESSION_REQUEST = 5;
    final static int CONTROL_SESSION_REQUEST = 6;
    final static int QUERY_DISCONNECTED_TESTS_REQUEST = 7;
    final static int ACTION_REQUEST = 8;
    final static int MANUAL_REDIRECT_REQUEST = 9;
    final static int API_START_SERVER_REQUEST = 10;
    final static int GENERATE_PER_SESSION_REPORT_REQUEST = 11;
    final static int TAC_STATUS_REPORT_REQUEST = 12;
    final static int RENAME_MASTER_SESSION_REQUEST = 13;
    final static int SEND_TC_COMMAND_REQUEST = 14;
    final static int DASHBOARD_REQUEST = 15;
    final static int UE_INFO_SUBSCRIBE_REQUEST = 16;
    final static int UE_INFO_QUERY_REQUEST = 17; 
    final static int SAVE_SERIAL_TEST_RUNNER_REQUEST = 18;
    final static int OPEN_SERIAL_TEST_RUNNER_REQUEST = 19;    
    final static int RUN_SERIAL_TEST_RUNNER_REQUEST = 20;
    final static int ACTION_SERIAL_TEST_RUNNER_REQUEST = 21;
    final static int QUERY_DISCONNECTED_SERIAL_TESTS_REQUEST = 22;    
}
