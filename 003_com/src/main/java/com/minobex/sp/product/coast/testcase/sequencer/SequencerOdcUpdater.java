package com.minobex.sp.product.coast.testcase.sequencer;

import com.minobex.sp.product.coast.testcase.TcCommandInfo;

/** Receives the on-demand command a command dialog (SequencerContext.Odc add/edit) settled on. */
public interface SequencerOdcUpdater
{
    void update(TcCommandInfo odc);
}
