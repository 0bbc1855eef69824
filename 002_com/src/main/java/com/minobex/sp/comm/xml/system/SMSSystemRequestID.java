/*
 * Integer codes for system requests, numbered 1 to 22 with no gaps or repeats, plus two sub-ids
 * for retrieve and save.
 */
package com.minobex.sp.comm.xml.system;

public final class SMSSystemRequestID 
{
	///////////////////// System Requests //////////////////////
	public static final int SYSINFO_REQUEST = 1;
    public static final int LOG_REQUEST = 2;
    public static final int NOTIFICATION_REQUEST = 3;
    public static final int CREATE_ACCOUNT_REQUEST = 4;
    public static final int MODIFY_ACCOUNT_REQUEST = 5;
    public static final int DELETE_ACCOUNT_REQUEST = 6;
    public static final int VIEW_ACCOUNT_REQUEST = 7;
    public static final int LIST_ACCOUNT_REQUEST = 8;
    public static final int CHANGE_PASSWORD_REQUEST = 9;
    public static final int SHUTDOWN_REQUEST = 10;
    public static final int SEARCH_LOG_REQUEST = 11;
    public static final int SEARCH_NEXT_LOG_REQUEST = 12;
    public static final int LIST_SEARCH_VERB_REQUEST = 13;
    public static final int CANCEL_SHUTDOWN_REQUEST = 14;
    public static final int UPDATE_OPTION_REQUEST = 15;
    public static final int SYSTEM_NOTIFICATION_REQUEST = 16;
    public static final int SERVER_OPTIONS_REQUEST = 17;    

    public static final int CREATE_USER_GROUP_REQUEST = 18;
    public static final int MODIFY_USER_GROUP_REQUEST = 19;
    public static final int DELETE_USER_GROUP_REQUEST = 20;
    
    public static final int KEYSTORE_REQUEST = 21;
    
	public static final int ADMIN_MSG_REQUEST = 22;
    
 	/**
 	 * The sub-ids reuse 1 and 2, the same numbers as SYSINFO_REQUEST and LOG_REQUEST, so they form
 	 * a separate code set, and a bare number does not tell which set it belongs to.
 	 */
 	public static final int SUB_ID_RETRIEVE = 1;
 	public static final int SUB_ID_SAVE = 2;        		
}
