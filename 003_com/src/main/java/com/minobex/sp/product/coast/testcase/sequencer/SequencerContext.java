package com.minobex.sp.product.coast.testcase.sequencer;

import com.minobex.sp.product.coast.testcase.TasInterface;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JDialog;

/**
 * What a command sequence editor (SequencerPanelFactory) works with, handed in by the test case:
 * its on-demand commands (odc) and traffic (dmf), null when it has none, its name, and the
 * running test (tas) while the sequence runs.
 */
public class SequencerContext
{
    /** The test case's on-demand commands: their dialogs, times and checks. */
    public interface Odc
    {
        void add(JDialog dialog, Component owner, OnDemandCommandSItem item, SequencerOdcUpdater updater);

        void edit(JDialog dialog, Component owner, OnDemandCommandSItem item, SequencerOdcUpdater updater);

        /** Fills in what the item shows (its estimated time). */
        void update(OnDemandCommandSItem item);

        /** null when the command is valid, else the error. */
        String validate(OnDemandCommandSItem item);
    }

    /** The test case's data message flows that the traffic commands start and stop. */
    public abstract static class Dmf
    {
        public double maxRate;
        public String[] dmfLabels = new String[0];

        public abstract void update(SequencerItem item);

        /** null when the traffic command is valid, else the error. */
        public abstract String validate(SequencerItem item);
    }

    public Odc odc;
    public Dmf dmf;
    public String testCase;
    public TasInterface tas;

    /**
     * The first error of the sequence with its 1-based row, null when it is valid: each command
     * the test case checks, and loops that neither nest nor end before they start or stay open.
     */
    public String validate(Collection<SequencerItem> items)
    {
        boolean loop = false;
        int row = 0;
        for (SequencerItem item : items)
        {
            row++;
            String error = null;
            if (item instanceof OnDemandCommandSItem && odc != null)
            {
                error = odc.validate((OnDemandCommandSItem) item);
            }
            else if ((item instanceof AllTrafficSItem || item instanceof TrafficSItem) && dmf != null)
            {
                error = dmf.validate(item);
            }
            else if (item.type == SequencerItem.Type.LoopStart)
            {
                error = loop ? "You cannot nest loops" : null;
                loop = true;
            }
            else if (item.type == SequencerItem.Type.LoopEnd)
            {
                error = loop ? null : "Loop ending before a loop start";
                loop = false;
            }
            if (error != null)
            {
                return item.getActionName() + "[" + row + "]: " + error;
            }
        }
        return loop ? "Loop start without loop end" : null;
    }
}
