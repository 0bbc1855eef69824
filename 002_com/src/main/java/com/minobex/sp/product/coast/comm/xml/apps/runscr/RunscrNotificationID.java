/*
 * Gives each kind of runscr notification its own distinct int from 1 to 17. The kinds are run and
 * report updates, action requests, test case progress and state, overall state and progress, logs,
 * errors, warnings, criterion status, results, port capture status, events, and UE info updates,
 * queries and criteria.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

public final class RunscrNotificationID
{
    public static final int RUN_UPDATE = 1;
    public static final int RUN_REPORT_UPDATE = 2;
    public static final int RUN_ACTION_REQUEST = 3;
    public static final int RUN_TC_PROGRESS = 4;
    public static final int RUN_LOG = 5;
    public static final int RUN_ERROR = 6;
    public static final int RUN_TC_STATE = 7;
    public static final int RUN_OVERALL_STATE = 8;
    public static final int RUN_OVERALL_PROGRESS = 9;
    public static final int RUN_WARNING = 10;
    public static final int RUN_CRITERION_STATUS = 11;
    public static final int RUN_VW_RESULT = 12;
    public static final int RUN_PORT_CAPTURE_STATUS = 13;
    public static final int RUN_EVENT = 14;
    public static final int RUN_UE_INFO_UPDATE = 15;
    public static final int RUN_UE_INFO_QUERY = 16;    
    public static final int RUN_UE_INFO_CRITERIA = 17;

}
