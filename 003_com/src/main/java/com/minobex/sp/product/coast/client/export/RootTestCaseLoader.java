/*
 * Background task that opens each selected test case from the server, one request at a time, and
 * records the results in three lists owned by the caller. Successes go to loadedItems and
 * loadedScripts at matching positions. A failure adds a message to errors and that case is
 * skipped. After the loop, a RootTestCaseAdder built with this loader is posted to the Swing event
 * thread, followed by a cleanup that ends progress and clears the hourglass.
 */
package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.common.BackgroundThread;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.util.List;

import javax.swing.SwingUtilities;

final class RootTestCaseLoader extends BackgroundThread {
    private RepositoryItemInfo[] selected;
    final List loadedItems;
    final List loadedScripts;
    final List errors;
    final ExportActionHandler handler;

    RootTestCaseLoader(ExportActionHandler handler, String name, RepositoryItemInfo[] selected, List loadedItems, List loadedScripts, List errors) {
        super(name);
        this.handler = handler;
        this.selected = selected;
        this.loadedItems = loadedItems;
        this.loadedScripts = loadedScripts;
        this.errors = errors;
    }

    public final void execute() {
        try {
            int count = selected.length;
            int progress = 0;
            // Each case advances progress by an equal share of 100 split over count + 1 steps, so
            // the loop stops short of 100: three cases give 25 each, showing 25, 50 and 75. With
            // no selection the loop does not run, and only the adder and the cleanup are posted.
            int percentPerTc = (int) (100.0 / (count + 1));
            StringBuilder loaded = new StringBuilder();
            for (int i = 0; i < count; i++) {
                progress += percentPerTc;
                handler.progress.update(progress, "Loading Test Cases");
                ScriptInfo script[] = new ScriptInfo[1];
                String err = handler.filter.retrieveTestCase(selected[i], script);
                if (err == null) {
                    // Names of the cases that opened are gathered one per line and logged together
                    // after the loop.
                    loaded.append(selected[i].getName() + "\n");
                    loadedItems.add(selected[i]);
                    loadedScripts.add(script[0]);
                } else {
                    errors.add("Failed to open test case '" + selected[i].getName() + "', skipping, error=" + err);
                }
            }
            ClientLog.log(loaded.toString());
            // Posted before the finally runnable, so the adder runs on the event thread ahead of
            // the cleanup; if the loop throws, only the cleanup is posted.
            SwingUtilities.invokeLater(new RootTestCaseAdder(this));
        } finally {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    handler.progress.done();
                    handler.frame.cleanUpHourGlass();
                }
            });
        }
    }
}
