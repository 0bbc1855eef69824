package com.minobex.sp.product.coast.testcase.sequencer;

import java.util.ArrayList;
import java.util.List;

/** "ControlAttero arguments...": a command for the Attero attenuator of the test (AtteroDiag edits it). */
public class AtteroSItem extends SequencerItem
{
    public AtteroSItem()
    {
        super(Type.ControlAttero, "ControlAttero");
    }

    AtteroSItem(List<String> words)
    {
        super(Type.ControlAttero, words);
    }

    /** The words after the command name. */
    public List<String> getArguments()
    {
        return new ArrayList<>(words.subList(1, words.size()));
    }

    public void setArguments(List<String> arguments)
    {
        words.subList(1, words.size()).clear();
        words.addAll(arguments);
    }

    public void copy(AtteroSItem other)
    {
        setArguments(other.getArguments());
    }
}
