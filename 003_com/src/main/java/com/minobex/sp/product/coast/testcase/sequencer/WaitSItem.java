package com.minobex.sp.product.coast.testcase.sequencer;

/** "Wait": waits until the test is stopped; the graceful stop sequence may not hold one. */
public class WaitSItem extends SequencerItem
{
    public WaitSItem()
    {
        super(Type.Wait, "Wait");
    }
}
