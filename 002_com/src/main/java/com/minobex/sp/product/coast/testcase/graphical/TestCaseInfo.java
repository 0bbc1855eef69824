package com.minobex.sp.product.coast.testcase.graphical;

import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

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
     * Reads only from the argument, not from this instance. Arrays and rii are shared, not copied,
     * so changing an element in one object shows in the other.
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
     * by identity, so only shared arrays such as those from copy count as equal. A null rii throws
     * NullPointerException.
     */
    public boolean equals(TestCaseInfo ti) {
        boolean t = false;
        if (testCaseName.equals(ti.testCaseName) &&
            (testCaseType == ti.testCaseType) &&
            licenseKey.equals(ti.licenseKey)  &&
            sutDevices.equals(ti.sutDevices)  &&
            nodeDevices.equals(ti.nodeDevices) &&
            mandatoryInterfaces.equals(ti.mandatoryInterfaces) &&
            optionalInterfaces.equals(ti.optionalInterfaces) &&
            controlPath.equals(ti.controlPath) &&
            dataPath.equals(ti.dataPath) &&
            interNetworkPath.equals(ti.interNetworkPath) &&
            externalNetworkNodes.equals(ti.externalNetworkNodes) &&
            externalNetworkSuts.equals(ti.externalNetworkSuts) &&
            rii.equals(ti.rii)) {
            t = true;
        }
        return t;
    }
}
