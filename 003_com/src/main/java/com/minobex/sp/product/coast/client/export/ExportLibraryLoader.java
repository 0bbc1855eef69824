/*
 * Background task that fills one library tab of the export handler with repository items from the
 * server. The mode given at construction picks the tab. Every query uses the id currently selected
 * in the test sessions tab, whatever the mode, and appends to a fresh list that is then handed to
 * the tab. A tab that is already loaded is left alone, and the optional tabs are skipped when the
 * handler has none. Whatever happens, a cleanup step is posted to the Swing event thread to clear
 * the hourglass, end progress and clear the handler's libraries.
 */
package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.common.BackgroundThread;
import com.minobex.sp.product.coast.client.export.ExportListener.ExportMode;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

final class ExportLibraryLoader extends BackgroundThread {
    /**
     * Fixed for the life of this loader, so one loader fills at most one tab.
     */
    private ExportMode mode;
    final ExportActionHandler handler;

    ExportLibraryLoader(ExportActionHandler handler, ExportMode mode) {
        this.handler = handler;
        this.mode = mode;
    }

    public final void execute() {
        try {
            // Read once from the test sessions tab and used as the parent id for every mode,
            // including test cases, data flows and the rest.
            int selectionId = handler.tabs.testSessions.getSelectedId();
            switch (mode) {
                case Test:
                    // Returning here skips the log line after the switch, but the finally block
                    // still posts the cleanup, so reopening a loaded tab costs no server call.
                    if (handler.tabs.testSessions.isLoaded()) {
                        return;
                    }
                    List<RepositoryItemInfo> testSessions = new ArrayList<RepositoryItemInfo>();
                    // The returned error text is dropped in this and the next four modes; on
                    // failure the tab simply gets whatever the list holds, possibly nothing.
                    handler.filter.queryLibraryItems(selectionId, RepositoryItemInfo.TYPE_MASTER_SESSION, testSessions);
                    handler.tabs.testSessions.setItems(testSessions);
                    break;
                case Tc:
                    if (handler.tabs.testCases.isLoaded()) {
                        return;
                    }
                    List<RepositoryItemInfo> testCases = new ArrayList<RepositoryItemInfo>();
                    handler.filter.queryLibraryItems(selectionId, RepositoryItemInfo.TYPE_TEST_CASE, testCases);
                    handler.tabs.testCases.setItems(testCases);                             
                    break;
                case Dmf:
                    if (handler.tabs.dmfs.isLoaded()) {
                        return;
                    }
                    List<RepositoryItemInfo> dmfs = new ArrayList<RepositoryItemInfo>();
                    handler.filter.queryLibraryItems(selectionId, RepositoryItemInfo.TYPE_DATA_FLOW, dmfs);
                    handler.tabs.dmfs.setItems(dmfs);
                    break;
                case Tdf:
                    if (handler.tabs.tdfs.isLoaded()) {
                        return;
                    }
                    List<RepositoryItemInfo> tdfs = new ArrayList<RepositoryItemInfo>();
                    // Test data files use their own query, which rewrites each item's id, uid and
                    // version before adding it to the list.
                    handler.filter.queryTestDataFiles(selectionId, tdfs);
                    handler.tabs.tdfs.setItems(tdfs);
                    break;
                case MsgEditor:
                    if (handler.tabs.msgEditors.isLoaded()) {
                        return;
                    }
                    List<RepositoryItemInfo> msgEditors = new ArrayList<RepositoryItemInfo>();
                    handler.filter.queryLibraryItems(selectionId, RepositoryItemInfo.TYPE_MSG_EDITOR, msgEditors);
                    handler.tabs.msgEditors.setItems(msgEditors);
                    break;
                case TcSequencer:
                    // This tab may be absent; break rather than return here, so the log line after
                    // the switch still runs.
                    if (handler.tabs.tcSequencers == null) {
                        break;
                    }
                    if (handler.tabs.tcSequencers.isLoaded()) {
                        return;
                    }
                    List<RepositoryItemInfo> tcSequencers = new ArrayList<RepositoryItemInfo>();
                    // Unlike the first five modes, a query error here is shown to the user, yet
                    // the tab is still filled with whatever items arrived.
                    String err = handler.filter.queryLibraryItems(selectionId, RepositoryItemInfo.TYPE_TC_SEQUENCE, tcSequencers);
                    if (err != null) {
                        handler.showError(err);
                    }
                    handler.tabs.tcSequencers.setItems(tcSequencers);
                    break;                    
                case SipFlow:
                    if (handler.tabs.sipFlows == null) {
                        break;
                    }
                    if (handler.tabs.sipFlows.isLoaded()) {
                        return;
                    }
                    List<RepositoryItemInfo> sipFlows = new ArrayList<RepositoryItemInfo>();
                    err = handler.filter.queryLibraryItems(selectionId, RepositoryItemInfo.TYPE_SIPFLOW, sipFlows);
                    if (err != null) {
                        handler.showError(err);
                    }
                    handler.tabs.sipFlows.setItems(sipFlows);
                    break;
                case DataProfile:
                    if (handler.tabs.dataProfiles == null) {
                        break;
                    }
                    if (handler.tabs.dataProfiles.isLoaded()) {
                        return;
                    }
                    List<RepositoryItemInfo> dataProfiles = new ArrayList<RepositoryItemInfo>();
                    err = handler.filter.queryLibraryItems(selectionId, RepositoryItemInfo.TYPE_DATA_PROFILE, dataProfiles);
                    if (err != null) {
                        handler.showError(err);
                    }
                    handler.tabs.dataProfiles.setItems(dataProfiles);
                    break;
                case TcTemplate:
                    if (handler.tabs.tcTemplates == null) {
                        break;
                    }
                    if (handler.tabs.tcTemplates.isLoaded()) {
                        return;
                    }
                    List<RepositoryItemInfo> tcTemplates = new ArrayList<RepositoryItemInfo>();
                    err = handler.filter.queryLibraryItems(selectionId, RepositoryItemInfo.TYPE_TC_TEMPLATE, tcTemplates);
                    if (err != null) {
                        handler.showError(err);
                    }
                    handler.tabs.tcTemplates.setItems(tcTemplates);
                    break;
                case Sut:
                    // No list is built for SUTs; the handler's own loadSuts does the fetching, and
                    // only when that tab exists.
                    if (handler.tabs.suts != null) {
                        handler.loadSuts();
                    }
                    break;
                default:
                    break;
            }
            // Reached only when the switch ends by break, not by an early return or an exception.
            ClientLog.log("TSEC.loaded");
        } catch (Throwable ex) {
            // failures are dropped; the display is reset below either way
        } finally {
            // Swing components are touched only on the event thread, so the cleanup is posted
            // there; it is posted after a return, a normal end or a caught failure alike.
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
