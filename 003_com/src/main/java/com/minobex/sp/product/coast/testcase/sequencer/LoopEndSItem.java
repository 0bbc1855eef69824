package com.minobex.sp.product.coast.testcase.sequencer;

import java.util.List;

/** "LoopEnd count": runs the commands since LoopStart count times in all. */
public class LoopEndSItem extends SequencerItem
{
    public LoopEndSItem()
    {
        super(Type.LoopEnd, "LoopEnd", "1");
    }

    LoopEndSItem(List<String> words)
    {
        super(Type.LoopEnd, words);
    }

    public int getLoopCount()
    {
        return (int) number(1);
    }

    public void setLoopCount(int count)
    {
        setWord(1, count);
    }
}
