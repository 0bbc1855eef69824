package com.minobex.sp.product.coast.testcase.sequencer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/** Asks for the arguments of a ControlAttero command (the Attero attenuator's command words). */
public final class AtteroDiag
{
    /** Receives a new command. */
    public interface SequencerUpdater
    {
        void update(AtteroSItem item);
    }

    private AtteroDiag()
    {
    }

    /**
     * Shows the item's arguments (none for a new command) for editing; returns the edited command,
     * also handed to the updater when there is one, or null when cancelled or not a Tcl list.
     */
    public static AtteroSItem ShowDialog(Component owner, String title, AtteroSItem item, SequencerUpdater updater)
    {
        String current = item == null ? "" : item.toTclString().substring(Math.min(item.toTclString().length(), "ControlAttero".length())).trim();
        String text = (String) JOptionPane.showInputDialog(owner, "Attero command arguments", title, JOptionPane.PLAIN_MESSAGE, null, null, current);
        if (text == null)
        {
            return null;
        }
        List<String> args = new ArrayList<>();
        try
        {
            for (TclObject w : TclList.getElements(null, TclString.newInstance(text)))
            {
                args.add(w.toString());
            }
        }
        catch (TclException e)
        {
            JOptionPane.showMessageDialog(owner, "Invalid arguments: " + text, title, JOptionPane.ERROR_MESSAGE);
            return null;
        }
        AtteroSItem edited = new AtteroSItem();
        edited.setArguments(args);
        if (updater != null)
        {
            updater.update(edited);
        }
        return edited;
    }
}
