package com.minobex.sp.product.coast.testcase.sequencer;

import com.minobex.sp.product.coast.testcase.TcCommandInfo;

/** "OnDemandCommand {command}": runs one of the test case's on-demand commands. */
public class OnDemandCommandSItem extends SequencerItem
{
    public TcCommandInfo odc;
    /** Estimated seconds the command takes (set by the test case, SequencerContext.Odc.update); -1 until known. */
    public int time = -1;
    private SequencerContext.Odc validator;

    public OnDemandCommandSItem()
    {
        this(new TcCommandInfo(""));
    }

    public OnDemandCommandSItem(TcCommandInfo odc)
    {
        super(Type.OnDemandCommand, "OnDemandCommand", "");
        this.odc = odc;
    }

    public void setValidator(SequencerContext.Odc validator)
    {
        this.validator = validator;
    }

    /** The command changed: its time is worked out again (SequencerTableModel.refresh). */
    public void markTimeInvalid()
    {
        time = -1;
    }

    /** Asks the test case for the time when it is not known (SequencerTableModel.refresh). */
    void updateTime()
    {
        if (time < 0 && validator != null)
        {
            validator.update(this);
        }
    }

    @Override
    public String getActionName()
    {
        return odc.getCommand().split(" ", 2)[0];
    }

    @Override
    public int getEstimatedDuration()
    {
        return Math.max(time, 0);
    }

    @Override
    public String toTclString()
    {
        setWord(1, odc.getCommand());
        return super.toTclString();
    }
}
