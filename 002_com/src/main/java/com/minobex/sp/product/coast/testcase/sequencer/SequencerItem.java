package com.minobex.sp.product.coast.testcase.sequencer;

import java.util.List;

/**
 * One command of a test case's command sequence (the "CommandSequence" parameter): a Tcl
 * command line whose first word names the command.
 */
public class SequencerItem
{
    public enum Type { SyncPoint, Command }

    public final Type type;
    /** The words of the command line, the command name first. */
    protected final List<String> words;

    protected SequencerItem(Type type, List<String> words)
    {
        this.type = type;
        this.words = words;
    }
}
