package com.minobex.sp.product.coast.testcase;

import java.util.List;
import java.util.function.Supplier;

/**
 * A port that a test case plug-in asks to have checked before a run (LauncherInterface
 * getValidatePortInfo); its content is the plug-in's own: the Ethernet port and the protocols
 * validated on it.
 */
public class ValidationPortInfo
{
    public final Supplier<String> ethPort;
    public final Supplier<List<String>> ieProtocols;

    public ValidationPortInfo(Supplier<String> ethPort, Supplier<List<String>> ieProtocols)
    {
        this.ethPort = ethPort;
        this.ieProtocols = ieProtocols;
    }
}
