package com.minobex.sp.product.coast.client;

/** An ATM interface of a test server as a test case sees it; TestCaseSystem.getAtms has none to give. */
public final class AtmHolder
{
    private AtmHolder()
    {
    }
}
