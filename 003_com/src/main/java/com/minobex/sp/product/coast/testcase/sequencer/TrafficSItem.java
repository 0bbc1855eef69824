package com.minobex.sp.product.coast.testcase.sequencer;

import java.util.List;

/** "StartDMF index rate" (flows/s) or "StopDMF index": starts or stops one data message flow of the test case. */
public class TrafficSItem extends SequencerItem
{
    private SequencerContext.Dmf validator;

    public TrafficSItem(boolean start)
    {
        super(start ? Type.StartDmf : Type.StopDmf, start ? "StartDMF" : "StopDMF", "0");
        if (start)
        {
            setWord(2, 1);
        }
    }

    TrafficSItem(List<String> words)
    {
        super("StartDMF".equals(words.get(0)) ? Type.StartDmf : Type.StopDmf, words);
    }

    public void setValidator(SequencerContext.Dmf validator)
    {
        this.validator = validator;
    }

    /** The flows the test case has, 0 without a validator. */
    public int getNumberOfDmfs()
    {
        return validator == null ? 0 : validator.dmfLabels.length;
    }

    public int getDmfIndex()
    {
        return (int) number(1);
    }

    public void setDmfIndex(int index)
    {
        setWord(1, index);
    }

    public double getRate()
    {
        return number(2);
    }

    public void setRate(double rate)
    {
        setWord(2, (long) rate == rate ? String.valueOf((long) rate) : String.valueOf(rate));
    }

    @Override
    public double getActionRate()
    {
        return type == Type.StartDmf ? getRate() : 0;
    }
}
