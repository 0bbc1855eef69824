package com.minobex.sp.product.coast.server.apps.runscr;

import com.minobex.sp.product.coast.comm.meas.TASMeasurementIndexer;

import java.util.HashMap;
import java.util.Map;

/**
 * ECS (POLQA / PEVQ) licence book-keeping of the TAS, one instance per measurement type. The
 * remaining ECs are only what the installed licence grants (setRemainingEcs, called with the
 * licence's figure); until then none remain, so nothing is granted. Each reported ECS time is
 * taken off the remaining ECs; when they run out the reporting run is locked.
 */
public final class EcsLicenseManager implements TASMeasurementIndexer.EcsLicenseChecker
{
    private static final EcsLicenseManager POLQA = new EcsLicenseManager(true);
    private static final EcsLicenseManager PEVQ = new EcsLicenseManager(false);

    private final boolean polqa;
    private float remainingEcs = 0;
    /** Last cumulative ECS time per run/ts/tc/key, so only the increase is consumed. */
    private final Map<String, Float> lastValues = new HashMap<>();

    private EcsLicenseManager(boolean polqa)
    {
        this.polqa = polqa;
    }

    public static TASMeasurementIndexer.EcsLicenseChecker PolqaInstance()
    {
        return POLQA;
    }

    public static TASMeasurementIndexer.EcsLicenseChecker PevqInstance()
    {
        return PEVQ;
    }

    /** Sets the ECs that the installed licence leaves for this type. */
    public synchronized void setRemainingEcs(float ecs)
    {
        remainingEcs = ecs;
    }

    @Override
    public synchronized boolean hasEcsRemaining()
    {
        return remainingEcs > 0;
    }

    /**
     * val is the cumulative ECS time of that key in the run; its increase is consumed.
     * @return null, or a message once the licence is used up (the run is then locked)
     */
    @Override
    public synchronized String updateTimeConsumed(TASMeasurementIndexer tasMeas, int run, int ts, int tc, String name, String val)
    {
        float total = Float.parseFloat(val);
        Float last = lastValues.put(run + "/" + ts + "/" + tc + "/" + name, total);
        remainingEcs -= Math.max(0, total - (last == null ? 0 : last));
        if (remainingEcs > 0)
        {
            return null;
        }
        remainingEcs = 0;
        if (polqa)
        {
            tasMeas.lockPolqa();
        }
        else
        {
            tasMeas.lockPevq();
        }
        return (polqa ? "POLQA" : "PEVQ") + " ECS licence used up, run " + run;
    }
}
