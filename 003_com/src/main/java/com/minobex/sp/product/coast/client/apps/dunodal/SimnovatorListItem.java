package com.minobex.sp.product.coast.client.apps.dunodal;

import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorInfo;

/** A row of the Simnovator admin list: the simnovator, shown by its name. */
final class SimnovatorListItem
{
    final SimnovatorInfo simnovator;

    SimnovatorListItem(SimnovatorInfo simnovator)
    {
        this.simnovator = simnovator;
    }

    @Override
    public String toString()
    {
        return simnovator.getName();
    }
}
