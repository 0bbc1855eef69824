/*
 * Maps four operator security levels to fixed sets of capability bits and names the Coast
 * operations numbered 17 to 25. The static block fills one BitSet per level once, at class load.
 * getCapabilityForLevel hands out copies of these sets, and getLevelString and getStringLevel
 * convert between level numbers and display names. Instance lazily creates one object and
 * registers it with the base UserCapabilities through setInstance. Each level's set holds every
 * bit of the level numbered just above it.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.UserCapabilities;

import java.util.BitSet;

/**
 * This is the user's definition
 */
public class CoastUserCapabilities extends UserCapabilities {
    /**
     * These are bit positions in the level BitSets, starting above bits 0 to 11, which the static
     * block sets by number, so each value must stay unique.
     */
    public static final int OP_SUT_ADMIN = 17;
    public static final int OP_TS_ADMIN = 18;
    public static final int OP_TEST_SCRIPT_ADMIN = 19;
    public static final int OP_TEST_RUN = 20;
    public static final int OP_DELETE_BASIC_EXTENDED_TC = 21;
    public static final int OP_DELETE_USER_LIB = 22;
    public static final int OP_DISPLAY_SYSTEM_STATUS = 23;
    public static final int OP_DISPLAY_SCHEDULER = 24;
    public static final int OP_MODIFY_SCHEDULER = 25;
    // define the operator's security levels
    public static final int SUPERUSER = 0;
    public static final int SYSTEM_ADMIN = 1;
    public static final int TEST_ADMIN = 2;
    public static final int OPERATOR = 3;    // the standard operator
    /**
     * Lower numbers carry more capabilities, so OPERATOR is both the least privileged level and
     * the upper bound that getMaxLevel returns.
     */
    public static final int MAX_LEVEL = OPERATOR;
    private static final BitSet superUser = new BitSet(64);
    private static final BitSet sysAdmin = new BitSet(64);
    private static final BitSet testAdmin = new BitSet(64);
    private static final BitSet operator = new BitSet(64);
    private static CoastUserCapabilities CoastInstance = null;

    static {
        // base capabilities, then the Coast operations
        superUser.set(4);
        superUser.set(3);
        superUser.set(0);
        superUser.set(1);
        superUser.set(2);
        superUser.set(9);
        superUser.set(10);
        superUser.set(11);
        superUser.set(5);
        superUser.set(7);
        superUser.set(6);
        superUser.set(8);
        superUser.set(OP_SUT_ADMIN);
        superUser.set(OP_TS_ADMIN);
        superUser.set(OP_TEST_SCRIPT_ADMIN);
        superUser.set(OP_TEST_RUN);
        superUser.set(OP_DELETE_BASIC_EXTENDED_TC);
        superUser.set(OP_DELETE_USER_LIB);
        superUser.set(OP_DISPLAY_SYSTEM_STATUS);
        superUser.set(OP_DISPLAY_SCHEDULER);
        superUser.set(OP_MODIFY_SCHEDULER);

        // System administrators get the super-user set minus bits 4, 9 and 10 and
        // OP_DELETE_BASIC_EXTENDED_TC.
        sysAdmin.set(3);
        sysAdmin.set(0);
        sysAdmin.set(1);
        sysAdmin.set(2);
        sysAdmin.set(5);
        sysAdmin.set(7);
        sysAdmin.set(6);
        sysAdmin.set(8);
        sysAdmin.set(11);
        sysAdmin.set(OP_SUT_ADMIN);
        sysAdmin.set(OP_TS_ADMIN);
        sysAdmin.set(OP_TEST_SCRIPT_ADMIN);
        sysAdmin.set(OP_TEST_RUN);
        sysAdmin.set(OP_DELETE_USER_LIB);
        sysAdmin.set(OP_DISPLAY_SYSTEM_STATUS);
        sysAdmin.set(OP_DISPLAY_SCHEDULER);
        sysAdmin.set(OP_MODIFY_SCHEDULER);

        // Test administrators keep bits 0, 1, 3 and 8 and every Coast operation except
        // OP_TS_ADMIN, OP_DELETE_BASIC_EXTENDED_TC and OP_DELETE_USER_LIB.
        testAdmin.set(3);
        testAdmin.set(0);
        testAdmin.set(1);
        testAdmin.set(8);
        testAdmin.set(OP_TEST_SCRIPT_ADMIN);
        testAdmin.set(OP_TEST_RUN);
        testAdmin.set(OP_SUT_ADMIN);
        testAdmin.set(OP_DISPLAY_SYSTEM_STATUS);
        testAdmin.set(OP_DISPLAY_SCHEDULER);
        testAdmin.set(OP_MODIFY_SCHEDULER);

        // Operators get the smallest set: bits 0 and 3, running tests, and viewing status and the
        // scheduler, but not OP_MODIFY_SCHEDULER.
        operator.set(3);
        operator.set(0);
        operator.set(OP_TEST_RUN);
        operator.set(OP_DISPLAY_SYSTEM_STATUS);
        operator.set(OP_DISPLAY_SCHEDULER);
    }

    private int level = OPERATOR;


    private CoastUserCapabilities() {
    }

    public static UserCapabilities Instance() {
        if (null == CoastInstance) {
            final CoastUserCapabilities instance = new CoastUserCapabilities(); // create a temporary instance
            // The new object must come back from setInstance unchanged; any other result raises a
            // RuntimeException and leaves CoastInstance null.
            if (instance == UserCapabilities.setInstance(instance)) {
                CoastInstance = instance; // first time set so ok
            } else {
                throw new RuntimeException("UserCapabilities mismatched");
            }
        }
        return CoastInstance;
    }

    @Override
    public String getCapabilityString(final int capability) {
        // Base-class names take precedence. Only when the base returns null are four Coast
        // operations named here, so OP_DELETE_BASIC_EXTENDED_TC through OP_MODIFY_SCHEDULER and
        // unknown indices still yield null.
        String str = super.getCapabilityString(capability);
        if (null == str) {
            switch (capability) {
                case OP_SUT_ADMIN:
                    str = "System Under Test Admin";
                    break;
                case OP_TS_ADMIN:
                    str = "Test Server Admin";
                    break;
                case OP_TEST_SCRIPT_ADMIN:
                    str = "Test Script Admin";
                    break;
                case OP_TEST_RUN:
                    str = "Script Test Run";
                    break;
            }
        }
        return str;
    }

    public final int getMaxLevel() {
        return MAX_LEVEL;
    }

    public final String getLevelString(final int level) {
        String result = null;
        switch (level) {
            case SUPERUSER:
                result = "Super-User";
                break;
            case SYSTEM_ADMIN:
                result = "System Administrator";
                break;
            case TEST_ADMIN:
                result = "Test Administrator";
                break;
            case OPERATOR:
                result = "Test Operator";
                break;
        }
        return result;
    }


    /**
     * Inverse of getLevelString. The match is exact and case-sensitive, an unknown name gives -1,
     * and a null string throws NullPointerException from str.equals.
     */
    public final int getStringLevel(final String str) {
        int result = -1;
        if (str.equals("Test Operator")) {
            result = OPERATOR;
        } else if (str.equals("Test Administrator")) {
            result = TEST_ADMIN;
        } else if (str.equals("System Administrator")) {
            result = SYSTEM_ADMIN;
        } else if (str.equals("Super-User")) {
            result = SUPERUSER;
        }
        return result;
    }

    /**
     * Each call returns a fresh clone, so callers can change the result without altering the
     * shared static sets. Any other level, such as -1 from getStringLevel, falls back to a copy of
     * the operator set.
     */
    public final BitSet getCapabilityForLevel(final int level) {
        switch (level) {
            case SUPERUSER:
                return (BitSet) superUser.clone();
            case SYSTEM_ADMIN:
                return (BitSet) sysAdmin.clone();
            case TEST_ADMIN:
                return (BitSet) testAdmin.clone();
            case OPERATOR:
                return (BitSet) operator.clone();
        }
        return (BitSet) operator.clone();
    }
}
