package com.minobex.sp.product.coast.comm.xml.system;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A DRA message flow copied into another keeps its own repository name. */
public class DraMsgFlowInfoTest
{
    @Test
    public void renamingACopyLeavesTheOriginal()
    {
        DraMsgFlowInfo first = new DraMsgFlowInfo();
        first.getCommon().setName("flow1");
        DraMsgFlowInfo copy = new DraMsgFlowInfo();
        copy.copyFrom(first);
        RepositoryItemInfo renamed = new RepositoryItemInfo(9);
        renamed.setName("flow2");
        copy.setCommon(renamed);
        assertEquals("flow1 flow2", first.getCommon().getName() + " " + copy.getCommon().getName());
    }
}
