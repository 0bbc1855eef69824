package com.minobex.sp.product.coast.client.export;

/**
 * Final progress step, run on the EDT.
 */
final class JClosure6x1 implements Runnable {
    private JClosure6 owner;

    JClosure6x1(JClosure6 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.handler.progress.update(99, "Done");
    }
}
