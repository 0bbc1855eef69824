package com.jalririx.ls.oran.simnovator.info;

/** A view of the UEs of a running DU nodal test: fed each UE statistics answer, told when the run completes or restarts. */
public interface UeUpdateListener
{
    void update(StatsUeResponse stats);

    void complete();

    void reset();
}
