/*
 * Holds the description of one test case in public fields: name, type, license key, arrays of
 * device and interface numbers, path arrays and a repository item. copy makes a shallow duplicate,
 * and equals(TestCaseInfo) compares field by field, with arrays compared by content. Array fields
 * start as empty arrays rather than null.
 */
package com.minobex.sp.product.coast.testcase.graphical;

import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.Arrays;
import java.util.Objects;

public class TestCaseInfo {
    public static final int TEST_POINT = 0;
    public static final int NODE_POINT = 1;

    public String testCaseName = "";
    public int testCaseType = -1;

    public String licenseKey = "";

    public int [] sutDevices = new int [0];
    public int [] nodeDevices = new int [0];

    public int [] mandatoryInterfaces = new int [0];
    public int [] optionalInterfaces = new int [0];

    public int [] controlPath = new int [0];
    public int [] dataPath = new int [0];
    public int [] interNetworkPath = new int [0];
    public int [] externalNetworkNodes = new int [0];
    public int [] externalNetworkSuts = new int [0];

    public RepositoryItemInfo rii = null;

    public TestCaseInfo () { }

    /**
     * Returns a new object filled from ti and ignores this instance's own fields. The arrays and
     * rii are shared, not duplicated: writing an element of one object's sutDevices changes the
     * other's, but assigning a new array to a field does not. A null ti throws
     * NullPointerException.
     */
    public TestCaseInfo copy(TestCaseInfo ti) {
        TestCaseInfo t = new TestCaseInfo();
        t.testCaseName = ti.testCaseName;
        t.testCaseType = ti.testCaseType;                
        t.licenseKey = ti.licenseKey;
        t.sutDevices = ti.sutDevices;
        t.nodeDevices = ti.nodeDevices;
        t.mandatoryInterfaces = ti.mandatoryInterfaces;
        t.optionalInterfaces = ti.optionalInterfaces;
        t.controlPath = ti.controlPath;
        t.dataPath = ti.dataPath;
        t.interNetworkPath = ti.interNetworkPath;
        t.externalNetworkNodes = ti.externalNetworkNodes;
        t.externalNetworkSuts = ti.externalNetworkSuts;
        t.rii = ti.rii;
        return t;
    }

    /**
     * This overloads rather than overrides Object.equals, so collections ignore it. Arrays compare
     * by content; rii compares by identity, and two null rii are equal.
     */
    public boolean equals(TestCaseInfo ti) {
        // testCaseName and licenseKey are dereferenced on this side, so they must be non-null
        // here, while ti's may be null; a null array matches only another null array.
        boolean t = false;
        if (testCaseName.equals(ti.testCaseName) &&
            (testCaseType == ti.testCaseType) &&
            licenseKey.equals(ti.licenseKey)  &&
            Arrays.equals(sutDevices, ti.sutDevices)  &&
            Arrays.equals(nodeDevices, ti.nodeDevices) &&
            Arrays.equals(mandatoryInterfaces, ti.mandatoryInterfaces) &&
            Arrays.equals(optionalInterfaces, ti.optionalInterfaces) &&
            Arrays.equals(controlPath, ti.controlPath) &&
            Arrays.equals(dataPath, ti.dataPath) &&
            Arrays.equals(interNetworkPath, ti.interNetworkPath) &&
            Arrays.equals(externalNetworkNodes, ti.externalNetworkNodes) &&
            Arrays.equals(externalNetworkSuts, ti.externalNetworkSuts) &&
            Objects.equals(rii, ti.rii)) {
            t = true;
        }
        return t;
    }
}
