package com.minobex.sp.product.coast.testcase.sequencer;

import java.util.Map;

import javax.swing.JPanel;

/**
 * The command sequence editor of a test case (its "CommandSequence" parameter), created through
 * SequencerPanelFactory.Launcher: set reads the parameter, validate writes it back (null when valid,
 * else the error), update takes a new context, and a display state other than 0 makes it read-only.
 */
public abstract class SequencerPanel extends JPanel
{
    public abstract void setDisplayState(int state);

    public abstract void update(SequencerContext context);

    public abstract void set(Map map);

    public abstract String validate(Map map);
}
