/*
 * Builds the dialog's FileChooser on a separate thread, then queues a ChooserSetupTask on the
 * Swing event thread to configure it and continue the pending download request.
 */
package com.minobex.sp.client.admin;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.minobex.sp.client.widgets.FileChooser;

final class ChooserLoader extends Thread {
	final Timer timer;
	final ActionEvent event;
	final CleanupDialog dialog;
	ChooserLoader(CleanupDialog dialog, Timer timer, ActionEvent event) {
		super();
		this.dialog = dialog;
		this.timer = timer;
		this.event = event;
	}
	
	@Override
	public final void run() {
		dialog.fileChooser = new FileChooser();
		SwingUtilities.invokeLater(new ChooserSetupTask(this));
	}
}
