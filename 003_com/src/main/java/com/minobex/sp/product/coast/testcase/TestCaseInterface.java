package com.minobex.sp.product.coast.testcase;

/** One instance of a test case plug-in, made by LauncherInterface.create. */
public interface TestCaseInterface
{
    ViewInterface getView();
}
