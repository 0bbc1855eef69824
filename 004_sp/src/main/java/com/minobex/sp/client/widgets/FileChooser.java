/*
 * A JFileChooser whose approveSelection closes the dialog only when an optional Validator agrees,
 * together with a factory that builds the chooser on a worker thread while a ProgressMonitor
 * counts up. defaultValidator reuses Dialogs.validateFile for the overwrite question and the file
 * name check. setCurrentDirectory catches IllegalArgumentException from the superclass, reports it
 * and falls back to the default directory. The factory pumps AWT events itself when it is called
 * on the event thread, so the progress timer keeps running while it waits.
 */
package com.minobex.sp.client.widgets;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

public final class FileChooser extends JFileChooser {

    /**
     * When this is null, every approval closes the dialog without any check.
     */
    private final FileChooser.Validator approver;

    /**
     * Confirms overwriting an existing file and rejects invalid file names.
     */
    public static final FileChooser.Validator defaultValidator = new FileChooser.Validator() {
        @Override
        public final boolean validate(JFileChooser chooser) {
            // The chooser itself is the parent, so the overwrite and invalid-name dialogs appear
            // over it.
            if (!Dialogs.validateFile(chooser, chooser.getSelectedFile()))
                return false;
            return true;
        }
    };

    static {
        /*
         * Displays an Error dialog if the user tries to
         * go into the selected directory if it doesn't exist.
         */
        new FileChooser.Validator() {
            @Override
            public final boolean validate(JFileChooser chooser) {
                File file = chooser.getSelectedFile();
                if (!chooser.isFileSelectionEnabled()) {
                    if (!file.isDirectory()) {
                        Dialogs.showError(chooser, "Directory not found");
                        return false;
                    }
                } else if (file.isDirectory()) {
                    chooser.setCurrentDirectory(chooser.getSelectedFile());
                    return false;
                } else if (!file.isFile()) {
                    Dialogs.showError(chooser, "File not found");
                    return false;
                }
                return true;
            }
        };

        new FileFilter() {
            @Override
            public final boolean accept(File f) {
                if (f.isDirectory())
                    return true;
                if (f.isFile() && f.getName().endsWith(".csv"))
                    return true;
                return false;
            }

            @Override
            public final String getDescription() {
                return "Comma Separated Values File (*.csv)";
            }
        };

        new FileFilter() {
            @Override
            public final boolean accept(File f) {
                if (f.isDirectory())
                    return true;
                if (f.isFile() && f.getName().endsWith(".html"))
                    return true;
                return false;
            }

            @Override
            public final String getDescription() {
                return "Web Page (*.html)";
            }
        };
    }

    public FileChooser() {
        approver = null;
    }

    public FileChooser(FileChooser.Validator v) {
        approver = v;
    }

    @Override
    public final void approveSelection() {
        // Returning without calling super leaves the chooser open, so the user can pick again
        // after a refusal.
        if (approver == null || approver.validate(this))
            super.approveSelection();
    }

    @Override
    public final void setCurrentDirectory(File dir) {
        try {
            super.setCurrentDirectory(dir);
        } catch (IllegalArgumentException __ignore) {
            Dialogs.showError(this, "You have selected a directory or file that is not supported by your Java/OS combination.\n" +
                    "A workaround is to set -Djava.util.Arrays.useLegacyMergeSort=true to JVM_OPTS or via OpenWebStart.\n" +
                    "Ask Support for help and/or avoid whatever directory you chose next time.\n\n" +
                    "For now you may have to restart your client to get this File Dialog to work again. You will not be\n" +
                    "able to select any other directory, even valid ones, this error dialog will appear each time you do.");
            // Passing null makes JFileChooser go back to the user's default directory.
            super.setCurrentDirectory(null);
            // Rebuilds the look-and-feel UI so that the view is redrawn for the directory that was
            // reset.
            super.updateUI();
        }
    }

    /**
     * Creates the chooser on a separate thread and shows a progress monitor while it loads.
     */
    public static FileChooser createChooser(Component parent) {
        return createChooserWithValidator(parent, null);
    }

    /**
     * Version of createChooser with an arg for the Validator of the created chooser.
     */
    public static FileChooser createChooserWithValidator(Component parent, final Validator validator) {
	    // The monitor on which the worker thread notifies a caller that waits off the event
	    // thread.
	    final Object lock = new Object();

        // A one-element array, because the anonymous classes can capture only effectively final
        // locals but still need to write and read the result.
        final FileChooser result[] = new FileChooser[1];

        // A progress range of 0 to 25 matches the 25 timer steps below; the long blank note
        // reserves space for the later "Still loading" text, since a null note would leave no note
        // line.
        final ProgressMonitor monitor = new ProgressMonitor(parent,
                "Loading File Chooser...",
                "                                                                           ",
                0, 25);
        // After 100 ms the monitor decides whether to pop up, and it pops up only if the task
        // looks likely to take more than 250 ms.
        monitor.setMillisToDecideToPopup(100);
        monitor.setMillisToPopup(250);
        // The worker publishes the chooser before it takes the lock, so a waiter that finds
        // result[0] null while holding the lock cannot miss the notify.
        Thread t = new Thread() {
            @Override
            public void run() {
                result[0] = new FileChooser(validator);
                synchronized(lock) {
                    lock.notify();
                }
            }
        };
        t.start();

        // Advances the progress monitor every half second while the chooser is loading
        final Timer updateTimer = new Timer(500, new ActionListener() {
            // One step every 500 ms: ticks 1 to 25 set the progress to 0 through 24, about 12.5 s
            // in total, and from tick 26 on only the note changes.
            private int progress = 0;

            @Override
            public void actionPerformed(ActionEvent abortE) {
                // The timer stops itself once the chooser exists, and it is stopped again after
                // the wait ends.
                if(result[0] != null) {
                    ((Timer) abortE.getSource()).stop();
                } else if(progress > 24) {
                    monitor.setNote("Still loading, could take over 1 minute");
                } else {
                    monitor.setProgress(progress++);
                }
            }
        });
        updateTimer.start();
        try {

        	// If presently in AWT thread, run event queue until either the chooser is created or it's time to go home...
        	final EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        	// On the event thread a blocking wait would also freeze the timer and the monitor,
        	// which run on this thread, so events are pumped here until the chooser exists.
        	if(EventQueue.isDispatchThread()) {
        		// The deadline is 120000 ms, two minutes, the same limit as the wait in the other
        		// branch.
        		long timesUp = System.currentTimeMillis() + 120000;
        		while(result[0] == null && System.currentTimeMillis() < timesUp) {
        			// getNextEvent blocks until an event arrives, so the loop notices the finished
        			// chooser or the deadline only on the next event, for example the timer tick
        			// every 500 ms.
        			final AWTEvent event = queue.getNextEvent();
        			// The dispatch follows the usual order of the event thread: active events run
        			// themselves, and component and menu events go to their source; events of any
        			// other source are dropped.
        			if (event instanceof ActiveEvent) {
        				((ActiveEvent)event).dispatch();
        			} else if (event.getSource() instanceof Component) {
        				((Component)event.getSource()).dispatchEvent(event);
        			} else if (event.getSource() instanceof MenuComponent) {
        				((MenuComponent)event.getSource()).dispatchEvent(event);
        			}
        		}
        	}
        	else {
        		synchronized(lock) {
        			// Checking under the lock skips the wait when the worker has already finished.
        			if (result[0] == null) {
        				// The wait is not repeated in a loop, so a spurious wakeup ends it early
        				// with result[0] still null.
        				lock.wait(120000);
        			}
        		}
        	}
        } catch (InterruptedException __ignore) {}
        updateTimer.stop();
        monitor.close();
        // Null when the chooser was not built within two minutes or the wait was interrupted.
        return result[0];
    }

    /**
     * Interface to push validation into the chooser.
     */
    public interface Validator {

        /**
         * Called when the user approves the dialog.
         * Returns true to allow the dialog to be closed.
         * Returns false to disallow dialog closing.
         */
        public boolean validate(JFileChooser chooser);

    }
}
