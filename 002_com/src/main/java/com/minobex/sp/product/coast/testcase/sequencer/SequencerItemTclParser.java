package com.minobex.sp.product.coast.testcase.sequencer;

import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Reads a command sequence: one Tcl command a line; blank lines and "#" comments are skipped.
 * A line that is no valid Tcl list throws IllegalArgumentException.
 */
public class SequencerItemTclParser
{
    private final String tcl;

    public SequencerItemTclParser(String tcl)
    {
        this.tcl = tcl;
    }

    /** The items of the sequence in order. */
    public List<SequencerItem> parse()
    {
        List<SequencerItem> items = new ArrayList<>();
        for (String line : commands(tcl))
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            List<String> words = new ArrayList<>();
            try
            {
                for (TclObject w : TclList.getElements(null, TclString.newInstance(line)))
                {
                    words.add(w.toString());
                }
            }
            catch (TclException e)
            {
                throw new IllegalArgumentException("Invalid command: " + line, e);
            }
            items.add(item(words));
        }
        return items;
    }

    /** Splits the text at line breaks and at semicolons outside braces, quotes and comments. */
    private static List<String> commands(String text)
    {
        List<String> out = new ArrayList<>();
        for (String line : text.split("\\r?\\n"))
        {
            int depth = 0, start = 0;
            boolean quoted = false;
            for (int i = 0; i < line.length() && !line.substring(start).trim().startsWith("#"); i++)
            {
                char c = line.charAt(i);
                if (c == '\\') { i++; continue; }
                if (c == '"' && depth == 0) quoted = !quoted;
                else if (c == '{' && !quoted) depth++;
                else if (c == '}' && !quoted && depth > 0) depth--;
                else if (c == ';' && depth == 0 && !quoted) { out.add(line.substring(start, i)); start = i + 1; }
            }
            out.add(line.substring(start));
        }
        return out;
    }

    private static SequencerItem item(List<String> words)
    {
        String w1 = words.size() > 1 ? words.get(1) : "";
        switch (words.get(0))
        {
        case SyncPointSItem.COMMAND: return words.size() == 2 ? new SyncPointSItem(w1) : new SequencerItem(SequencerItem.Type.Command, words);
        case "OnDemandCommand": return new OnDemandCommandSItem(new com.minobex.sp.product.coast.testcase.TcCommandInfo(w1));
        case "StartAllTraffic": return new AllTrafficSItem(words);
        case "StopAllTraffic": return new AllTrafficSItem(false);
        case "StartDMF": case "StopDMF": return new TrafficSItem(words);
        case "Delay": return new DelaySItem(words);
        case "LoopStart": return new LoopStartSItem();
        case "LoopEnd": return new LoopEndSItem(words);
        case "Wait": return new WaitSItem();
        case "ControlAttero": return new AtteroSItem(words);
        default: return new SequencerItem(SequencerItem.Type.Command, words);
        }
    }
}
