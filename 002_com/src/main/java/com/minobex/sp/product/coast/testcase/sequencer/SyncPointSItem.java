package com.minobex.sp.product.coast.testcase.sequencer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * "SyncPoint <id>": the sequence waits at this point until every test case sharing the id has
 * reached it.
 */
public class SyncPointSItem extends SequencerItem
{
    public static final String COMMAND = "SyncPoint";

    public SyncPointSItem()
    {
        this("");
    }

    public SyncPointSItem(String id)
    {
        super(Type.SyncPoint, new ArrayList<>(Arrays.asList(COMMAND, id)));
    }

    public String getId()
    {
        return words.get(1);
    }

    public void setId(String id)
    {
        words.set(1, id);
    }
}
