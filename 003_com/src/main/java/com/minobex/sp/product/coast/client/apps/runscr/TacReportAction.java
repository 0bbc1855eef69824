/*
 * Generates a TAC report into a zip file the user picks. It starts a TACExportThread behind a
 * cancellable progress dialog, then watches the thread from the event queue until it ends.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientSession;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/** Generates a TAC Report into a zip file chosen by the user **/
public final class TacReportAction implements ActionListener 
{
    /**
     * A new MasterSessionInfo with repository info and uid 0 is built for the export. The report
     * is written from the current test session file. If the save chooser returns null, the action
     * logs a cancel and stops before any thread or dialog is created.
     */
    public final void actionPerformed(ActionEvent evt) {
        ClientLog.log("GTRG.GenerateTacReport");
        MasterSessionInfo session = new MasterSessionInfo();
        session.createRepositoryInfo();
        session.getCommon().setUid(0);
    	final File tsFile = ClientSession.getInstance().getTestSessionFile();
        final File outFile = FileSelector.chooseSaveFile("zip", MainMenu.getMainComponent());
        if (outFile == null) {
            ClientLog.log("GTRG.canceled");
            return;
        }
        
    	// The observer tells events apart by their source. An event from a TACExportThread
    	// registers that thread, and any other event, such as the dialog's cancel, cancels the
    	// registered thread. The setup event below must therefore arrive before the user can
    	// cancel.
    	ActionListener taskObserver = new java.awt.event.ActionListener() {
    		private TACExportThread exportThread = null;
    		
    		public final void actionPerformed(java.awt.event.ActionEvent evt) {
    			if (evt.getSource() instanceof TACExportThread) {
    				exportThread = (TACExportThread) evt.getSource();
    				return;
    			}
    			ClientLog.log("GTRG.canceled");
    			exportThread.cancel();
    		}
    	};
    	
    	ArrayList<File> cookies = new ArrayList<File>();
    	// Cancelling is allowed and is routed to the observer, while closing the dialog is not
    	// allowed.
    	ProgressDialog.ProgressDialogOptions pdo = new ProgressDialog.ProgressDialogOptions()
		{
			@Override
			public final boolean canCancel() { return true; }

			@Override
			public final boolean onCancel() {
				taskObserver.actionPerformed(new java.awt.event.ActionEvent(this, 0, "cancel"));
				return false;
			}

			@Override
			public final boolean canClose() { return false; }
		};
    	
        ProgressDialog pd = new ProgressDialog(MainMenu.getFrame(), "TAC Report", "Generating TAC Report", pdo);
        if (outFile != null) {
        	TACExportThread taskThread = new TACExportThread(session, null, null, tsFile, outFile, "", cookies, pd);
        	// The thread is registered with the observer before the dialog is initialised and the
        	// thread is started, so a cancel cannot find exportThread still null.
        	taskObserver.actionPerformed(new java.awt.event.ActionEvent(taskThread, 1, "setup"));
            pd.setLocationRelativeTo(MainMenu.getMainComponent());
            pd.init("Generate TAC Report", "");
            taskThread.start();
            ClientLog.log("GTRG.started");
            // The watcher runs on the event queue instead of joining the thread, so the UI keeps
            // repainting the progress dialog while the export runs.
            SwingUtilities.invokeLater(new TacReportWatcher(taskThread));
        }
    }

    /** Polls the export thread on the event queue until it ends, then reports the result **/
    static final class TacReportWatcher implements Runnable 
    {
        private TACExportThread thread; 
        
        TacReportWatcher(TACExportThread taskThread) {
            thread = taskThread;
        }

        /**
         * While the thread is alive the watcher queues itself again and returns, which makes it
         * poll once per pass of the event queue. An exception during the check is logged, and the
         * watcher then goes on to report the result.
         */
        public final void run() {
            try {
                if (thread.isAlive()) {
                    SwingUtilities.invokeLater(this);
                    return;
                }
            }
            catch (Exception e) {
                ClientLog.log("GTRG.exception: " + e);
                com.minobex.sp.common.AppLogger.getInstance().error("GTRG: " + AppLogger.getStackTrace(e));
            }
            String err;
            if ((err = thread.getError()) != null) {
                ClientLog.log("GTRG.completed w/error: " + err);
                Dialogs.ShowErrorDialog(MainMenu.getMainComponent(), err);
            } else {
                ClientLog.log("GTRG.completed");
                Dialogs.ShowInfoDialog(MainMenu.getMainComponent(), "TAC Report Generated", "Complete");
            }
        }
    }
}
