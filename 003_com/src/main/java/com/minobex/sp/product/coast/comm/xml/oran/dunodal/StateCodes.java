package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import java.util.Arrays;
import java.util.List;

/** The states of a DU nodal test run, in the order a run goes through them; a state's code is its place. */
public final class StateCodes
{
    public static final List<String> STATES = Arrays.asList("INITIALIZING", "CONNECTING", "CONFIGURING", "STARTING", "STARTED_CELLS",
            "STARTED_UES", "RUNNING", "STOPPING", "ABORTING", "COMPLETE", "COMPLETE_ABORTED", "COMPLETE_ERROR");

    private StateCodes()
    {
    }

    /** The code of a state, -1 for an unknown one. */
    public static int getCode(String state)
    {
        return STATES.indexOf(state);
    }

    /** Whether a run in this state is still going (known and not complete). */
    public static boolean isRunning(String state)
    {
        return getCode(state) >= 0 && getCode(state) < getCode("COMPLETE");
    }

    /** Negative when a comes before b, 0 when equal, positive after. */
    public static int compare(String a, String b)
    {
        return getCode(a) - getCode(b);
    }
}
