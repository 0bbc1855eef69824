package com.minobex.sp.product.coast.testcase.sequencer;

/** "LoopStart": where the loop that LoopEnd closes begins. */
public class LoopStartSItem extends SequencerItem
{
    public LoopStartSItem()
    {
        super(Type.LoopStart, "LoopStart");
    }
}
