package com.minobex.sp.product.coast.comm.xml.system;

import static org.junit.Assert.assertEquals;

import java.util.TreeSet;

import org.junit.Test;

/** A test case's sync points are the ids of the SyncPoint commands of its command sequence. */
public class ScriptInfoSyncPointsTest
{
    @Test
    public void syncPointsOfTheCommandSequence()
    {
        ScriptInfo tc = new ScriptInfo(1, "Tc", "", "d");
        tc.getP2Parameters().put("CommandSequence", "Delay 5\nSyncPoint a\n# SyncPoint x\nSyncPoint {b c}; SyncPoint a\nWait");
        assertEquals("[a, b c]", new TreeSet<>(tc.getSyncPoints()).toString());
    }
}
