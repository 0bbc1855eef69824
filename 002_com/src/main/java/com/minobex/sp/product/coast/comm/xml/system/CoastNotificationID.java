/*
 * Numeric IDs for product notification messages. The constants run from 1 to 18 without gaps, so
 * each notification kind has its own number.
 */
package com.minobex.sp.product.coast.comm.xml.system;

public final class CoastNotificationID {

    //=== Notification message ID number
    public static final int PRODUCT_INFO_CHANGE = 1;
    public static final int PRODUCT_SUT_ADD = 2;
    public static final int PRODUCT_SUT_MODIFY = 3;
    public static final int PRODUCT_SUT_DELETE = 4;
    public static final int PRODUCT_STATUS = 5;
    public static final int PRODUCT_SCHEDULER = 6;
    public static final int PRODUCT_CUSTOM_LIBRARY_ADD_UPDATE = 7;
    public static final int PRODUCT_CUSTOM_LIBRARY_DELETE = 8;
    public static final int PRODUCT_TEST_SCHEDULER = 9;
    public static final int PRODUCT_TS_ASSIGN = 10;
    public static final int PRODUCT_TS_UPDATE = 11;
    public static final int DYNAMIC_FEATURES_CHANGED = 12;
    public static final int PRODUCT_SUB_LIBRARY_ADD_UPDATE = 13;
    public static final int PRODUCT_SUB_LIBRARY_DELETE = 14;
    /**
     * The SIM events use the same add, modify and delete pattern as the SUT events at 2 to 4.
     */
    public static final int PRODUCT_SIM_ADD = 15;
    public static final int PRODUCT_SIM_MODIFY = 16;
    public static final int PRODUCT_SIM_DELETE = 17;
    public static final int PRODUCT_DTA = 18;
}
