package com.minobex.sp.product.coast.testcase;

import java.util.EventListener;

/** Told when a SUT of the test case changes. */
public interface SutUpdateListener extends EventListener
{
    void updateOccurred(SutUpdateEvent e);
}
