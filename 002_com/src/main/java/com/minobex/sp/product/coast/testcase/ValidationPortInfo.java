package com.minobex.sp.product.coast.testcase;

/**
 * A port that a test case plug-in asks to have checked before a run (LauncherInterface
 * getValidatePortInfo); its content is the plug-in's own.
 */
public class ValidationPortInfo
{
}
