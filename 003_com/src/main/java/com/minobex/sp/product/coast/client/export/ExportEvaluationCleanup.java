/*
 * Runnable that ends a busy phase for the owning evaluator's handler: it clears the frame
 * hourglass, closes progress and clears the handler's libraries.
 */
package com.minobex.sp.product.coast.client.export;

final class ExportEvaluationCleanup implements Runnable {
    private ExportEvaluator owner;

    ExportEvaluationCleanup(ExportEvaluator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.handler.frame.cleanUpHourGlass();
        owner.handler.progress.done();
        owner.handler.clearLibraries();
    }
}
