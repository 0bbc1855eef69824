package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.SutInfo;

/**
 * One row of the SUT list of SutAdminFrame; shows the SUT's name.
 */
final class SutListEntry
{
    final SutInfo sut;

    SutListEntry(SutInfo sut)
    {
        this.sut = sut;
    }

    @Override
    public String toString()
    {
        return sut.getName();
    }
}
