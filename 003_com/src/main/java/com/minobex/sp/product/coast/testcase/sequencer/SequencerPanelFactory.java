package com.minobex.sp.product.coast.testcase.sequencer;

/**
 * Creates the command sequence editor for a test case: Launcher is the one the program set at
 * login (the client's, see ProductLoginAction), null when there is none.
 */
public abstract class SequencerPanelFactory
{
    public static SequencerPanelFactory Launcher;

    public abstract SequencerPanel create(SequencerContext context);
}
