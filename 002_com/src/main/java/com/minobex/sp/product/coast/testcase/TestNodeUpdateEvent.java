package com.minobex.sp.product.coast.testcase;

import java.util.EventObject;

/**
 * The test node of parameter varName changed: its phy, its value (e.g. the MAC address) and node
 * count, in the diagram keyed diagramKey; enabled tells whether its parent is enabled.
 */
public class TestNodeUpdateEvent extends EventObject
{
    public final String varName;
    public final String phyName;
    public final String value;
    public final int nodeCount;
    public final int diagramKey;
    public final boolean enabled;

    public TestNodeUpdateEvent(String varName, String phyName, String value, int nodeCount, int diagramKey, boolean enabled)
    {
        super(varName);
        this.varName = varName;
        this.phyName = phyName;
        this.value = value;
        this.nodeCount = nodeCount;
        this.diagramKey = diagramKey;
        this.enabled = enabled;
    }
}
