package com.minobex.sp.product.coast.client.apps.dunodal;

import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;

/** Receives the updates the TAS pushes for a DU nodal test run (through NotificationHub). */
public interface DuNodalNotificationInterface
{
    void ueUpdate(StatsUeResponse response, int simIndex);

    /** The state of the run (StateCodes) and its status text. */
    void stateUpdate(String state, String status);

    /** The state of one Simnovator of the run, by its place in the test. */
    void simStateUpdate(int simIndex, String state, String status);

    void testLogUpdate(String logFunc, String msg);

    void handleThrowable(Throwable e);
}
