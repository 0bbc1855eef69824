package com.minobex.sp.product.coast.testcase.sequencer;

import java.util.List;

/** "Delay seconds": waits before the next command. */
public class DelaySItem extends SequencerItem
{
    public DelaySItem()
    {
        super(Type.Delay, "Delay", "1");
    }

    DelaySItem(List<String> words)
    {
        super(Type.Delay, words);
    }

    public int getDelay()
    {
        return (int) number(1);
    }

    public void setDelay(int seconds)
    {
        setWord(1, seconds);
    }

    @Override
    public int getEstimatedDuration()
    {
        return getDelay();
    }
}
