package com.minobex.sp.product.coast.client.export;

/**
 * Cleanup runnable. The order is hourglass, progress, then libraries, the same as the inline
 * cleanup in the other loaders.
 */
final class JClosure6x2 implements Runnable {
    private JClosure6 owner;

    JClosure6x2(JClosure6 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.handler.frame.cleanUpHourGlass();
        owner.handler.progress.done();
        owner.handler.clearLibraries();
    }
}
