package com.minobex.sp.product.coast.testcase.graphical;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Two test case descriptions built apart with the same contents. */
public class TestCaseInfoTest
{
    @Test
    public void sameContentsAreEqual()
    {
        TestCaseInfo a = new TestCaseInfo();
        TestCaseInfo b = new TestCaseInfo();
        a.testCaseName = b.testCaseName = "call";
        a.sutDevices = new int[] { 1, 2 };
        b.sutDevices = new int[] { 1, 2 };
        assertTrue(a.equals(b));
    }
}
