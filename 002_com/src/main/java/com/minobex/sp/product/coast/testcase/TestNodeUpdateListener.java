package com.minobex.sp.product.coast.testcase;

import java.util.EventListener;

/** Told when the phy, node count or state of a test node changes. */
public interface TestNodeUpdateListener extends EventListener
{
    void updateOccurred(TestNodeUpdateEvent e);
}
