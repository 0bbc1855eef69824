/*
 * Background task that gathers what the export screen needs at start: root test cases when the
 * panel is visible, VSA/AVP vendors, vendor 0 VSA and AVP templates, and SUTs. The server calls
 * run on this thread and move progress from 10 to 90. Two runnables posted to the Swing event
 * thread then hand the lists to the tabs; they run in posting order and finish at 99. Query errors
 * are not checked, so a failed query just leaves its list empty or partial. The finally block
 * posts the cleanup last, so it runs after any updates already posted.
 */
package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.common.BackgroundThread;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

final class ExportStartupLoader extends BackgroundThread {
    final ExportActionHandler handler;

    ExportStartupLoader(ExportActionHandler handler) {
        this.handler = handler;
    }

    public final void execute() {
        try {
            // Created even when the panel is hidden, so the event-thread runnable can capture it;
            // in that case it stays empty.
            final List<RepositoryItemInfo> rootTests = new ArrayList<RepositoryItemInfo>();
            if (handler.tabs.panel.isVisible()) {
                handler.progress.update(10, "Loading Root Test Cases");
                // Parent id -3 with the test case type asks for root-level test cases.
                handler.filter.queryLibraryItems(-3, RepositoryItemInfo.TYPE_TEST_CASE, rootTests);
            }
            handler.progress.update(60, "Loading VSA/AVP Vendors");
            final List<IdNamePair> vendors = new ArrayList<IdNamePair>();
            handler.filter.queryVsaVendors(vendors);
            handler.progress.update(75, "Loading VSA Templates");
            final List<VsaInfo> vsaTemplates = new ArrayList<VsaInfo>();
            handler.filter.queryVsaTemplates(0, vsaTemplates);
            handler.progress.update(85, "Loading AVP Templates");
            final List<VsaInfo> avpTemplates = new ArrayList<VsaInfo>();
            handler.filter.queryAvpTemplates(0, avpTemplates);
            handler.progress.update(88, "Loading SUTs");
            handler.loadSuts();
            handler.progress.update(90, "Refreshing Display");
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Visibility is checked again on the event thread, so rows are set only if the
                    // panel is still visible at that point.
                    if (handler.tabs.panel.isVisible()) {                  
                        handler.tabs.rootTestCases.setItems(rootTests);
                    }
                    handler.progress.update(95);
                }
            });                        
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Both panels receive the same vendor list instance.
                    handler.tabs.vsaPanel.setVendors(vendors);
                    handler.tabs.avpPanel.setVendors(vendors);
                    handler.tabs.vsaPanel.setVendorTemplates(vsaTemplates);
                    handler.tabs.avpPanel.setVendorTemplates(avpTemplates);
                    handler.progress.update(99, "Done");
                }
            });
            
        } finally {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    handler.frame.cleanUpHourGlass();
                    handler.progress.done();
                    handler.clearLibraries();
                }
            });
        }
    }
}
