package com.minobex.sp.product.coast.testcase.sequencer;

import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * One command of a test case's command sequence (the "CommandSequence" parameter): a Tcl
 * command line whose first word names the command (the choice the editors offer, e.g. "Delay").
 */
public class SequencerItem
{
    public enum Type { SyncPoint, Command, OnDemandCommand, StartAllTraffic, StopAllTraffic, StartDmf, StopDmf, Delay, LoopStart, LoopEnd, Wait, ControlAttero }

    public final Type type;
    /** The words of the command line, the command name first. */
    protected final List<String> words;
    /** This item and the ones after it run when the test is stopped gracefully. */
    public boolean firstItemInStopSequence;

    protected SequencerItem(Type type, List<String> words)
    {
        this.type = type;
        this.words = words;
    }

    protected SequencerItem(Type type, String... words)
    {
        this(type, new ArrayList<>(List.of(words)));
    }

    /** The word at index i, "" when the line is shorter. */
    protected final String word(int i)
    {
        return i < words.size() ? words.get(i) : "";
    }

    protected final void setWord(int i, Object value)
    {
        while (words.size() <= i) words.add("");
        words.set(i, String.valueOf(value));
    }

    protected final double number(int i)
    {
        try
        {
            return Double.parseDouble(word(i));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public String getActionName()
    {
        return word(0);
    }

    public String getDescription()
    {
        return String.join(" ", words);
    }

    /** Seconds the command takes before the next one starts (0 when it does not wait). */
    public int getEstimatedDuration()
    {
        return 0;
    }

    /** The traffic rate the command sets (flows/s), 0 when it sets none. */
    public double getActionRate()
    {
        return 0;
    }

    public boolean isFirstItemInStopSequence()
    {
        return firstItemInStopSequence;
    }

    public void setAsFirstItemInStopSequence(boolean first)
    {
        firstItemInStopSequence = first;
    }

    /** The command line as a Tcl list. */
    public String toTclString()
    {
        TclObject list = TclList.newInstance();
        try
        {
            for (String w : words)
            {
                TclList.append(null, list, TclString.newInstance(w));
            }
        }
        catch (tcl.lang.TclException e)
        {
            throw new IllegalStateException(e);
        }
        return list.toString();
    }

    /** The sequence as the parser reads it: one command a line. */
    public static String ToTcl(List<SequencerItem> items)
    {
        StringBuilder sb = new StringBuilder();
        for (SequencerItem item : items)
        {
            sb.append(item.toTclString()).append('\n');
        }
        return sb.toString();
    }

    /** The commands an editor offers: on-demand commands and traffic only when the test case has them. */
    public static List<String> CreateChoiceList(SequencerContext context)
    {
        List<String> choices = new ArrayList<>();
        if (context.odc != null)
        {
            choices.add("OnDemandCommand");
        }
        if (context.dmf != null)
        {
            choices.addAll(List.of("StartAllTraffic", "StopAllTraffic", "StartDMF", "StopDMF"));
        }
        choices.addAll(List.of("Delay", "LoopStart", "LoopEnd", "Wait", "SyncPoint", "ControlAttero"));
        return choices;
    }
}
