/*
 * Background task that starts a test suite export through the handler's server client and shows
 * any error text it returns or exception it throws. Its finally block clears the hourglass and
 * ends progress directly on this thread, whether or not the export request succeeded.
 */
package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.common.BackgroundThread;
import com.minobex.sp.product.coast.comm.xml.system.TestSuiteExportRequest;

final class TestSuiteExporter extends BackgroundThread {
    private int itemCount;
    private TestSuiteExportRequest request;
    private String destination;
    private ExportActionHandler handler;
    
    TestSuiteExporter(ExportActionHandler handler, int itemCount, TestSuiteExportRequest request, String destination) {
        this.handler = handler;
        this.itemCount = itemCount;
        this.request = request;
        this.destination = destination;
    }

    public final void execute() {
        try {
            handler.progress.update("Exporting test suite");
            // A null result means the server accepted the export and a separate download thread
            // has started.
            String errorString = handler.filter.exportTestSuite(itemCount, request, destination, handler.frame, handler.progress);
            if (errorString != null) {
                handler.showError(errorString); 
                handler.progress.done();
            }
        } catch (Exception ex) {
            handler.showError(ex.toString()); 
        } finally {
            handler.frame.cleanUpHourGlass();
            handler.progress.done();
        }
    }
      
}
