/*
 * Runnable that sets the owning evaluator's handler progress to 99 with the text Done and leaves
 * the progress display open.
 */
package com.minobex.sp.product.coast.client.export;

final class ExportEvaluationFinisher implements Runnable {
    private ExportEvaluator owner;

    ExportEvaluationFinisher(ExportEvaluator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.handler.progress.update(99, "Done");
    }
}
