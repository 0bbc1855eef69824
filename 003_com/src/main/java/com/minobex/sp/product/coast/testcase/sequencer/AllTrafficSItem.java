package com.minobex.sp.product.coast.testcase.sequencer;

import java.util.List;

/** "StartAllTraffic rate" (flows/s) or "StopAllTraffic": resumes or pauses all of the test case's traffic. */
public class AllTrafficSItem extends SequencerItem
{
    private SequencerContext.Dmf validator;

    public AllTrafficSItem(boolean start)
    {
        super(start ? Type.StartAllTraffic : Type.StopAllTraffic, start ? "StartAllTraffic" : "StopAllTraffic");
        if (start)
        {
            setWord(1, 1);
        }
    }

    AllTrafficSItem(List<String> words)
    {
        super(Type.StartAllTraffic, words);
    }

    public void setValidator(SequencerContext.Dmf validator)
    {
        this.validator = validator;
    }

    public double getRate()
    {
        return number(1);
    }

    public void setRate(double rate)
    {
        setWord(1, (long) rate == rate ? String.valueOf((long) rate) : String.valueOf(rate));
    }

    @Override
    public double getActionRate()
    {
        return type == Type.StartAllTraffic ? getRate() : 0;
    }
}
