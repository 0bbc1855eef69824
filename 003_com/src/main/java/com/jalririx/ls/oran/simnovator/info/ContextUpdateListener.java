package com.jalririx.ls.oran.simnovator.info;

/** A panel told by the DU nodal context that a shared value (such as the cell or subscriber count) changed. */
public interface ContextUpdateListener
{
    void contextUpdated();
}
