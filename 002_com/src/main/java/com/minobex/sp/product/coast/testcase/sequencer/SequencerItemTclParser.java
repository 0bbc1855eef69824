package com.minobex.sp.product.coast.testcase.sequencer;

import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Reads a command sequence: one Tcl command a line; blank lines and "#" comments are skipped.
 */
public class SequencerItemTclParser
{
    private final String tcl;

    public SequencerItemTclParser(String tcl)
    {
        this.tcl = tcl;
    }

    /** The items of the sequence in order; TclException when a line is no valid Tcl list. */
    public List<SequencerItem> parse() throws TclException
    {
        List<SequencerItem> items = new ArrayList<>();
        for (String line : tcl.split("\\r?\\n|;"))
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            List<String> words = new ArrayList<>();
            for (TclObject w : TclList.getElements(null, TclString.newInstance(line)))
            {
                words.add(w.toString());
            }
            if (SyncPointSItem.COMMAND.equals(words.get(0)) && words.size() == 2)
            {
                items.add(new SyncPointSItem(words.get(1)));
            }
            else
            {
                items.add(new SequencerItem(SequencerItem.Type.Command, words));
            }
        }
        return items;
    }
}
