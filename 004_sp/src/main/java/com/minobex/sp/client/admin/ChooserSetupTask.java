/*
 * Runs on the Swing event thread after ChooserLoader has created the chooser: it sets the chooser
 * up for picking one directory, stops the loading timer, restores the progress bar text and
 * replays the original download request.
 */
package com.minobex.sp.client.admin;

import java.awt.event.KeyEvent;

import javax.swing.JFileChooser;

final class ChooserSetupTask implements Runnable {
	private ChooserLoader loader;
	ChooserSetupTask(ChooserLoader chooserLoader) {
		loader = chooserLoader;
	}
	@Override
	public final void run() {
		loader.dialog.fileChooser.setDialogTitle("Select directory to download files to");
		loader.dialog.fileChooser.setAcceptAllFileFilterUsed(false);
		loader.dialog.fileChooser.setApproveButtonText("Select");
		loader.dialog.fileChooser.setApproveButtonMnemonic(KeyEvent.VK_S);
		loader.dialog.fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		loader.timer.stop();
		loader.dialog.progressBar.setString("Selected/Highlighted Items On All Tabs Will Be Deleted (or Downloaded)");
		loader.dialog.progressBar.setIndeterminate(false);
		// The chooser is now set, so this second pass through chooseDownloadDirectory shows the
		// directory dialog.
		loader.dialog.chooseDownloadDirectory(loader.event);
	}
}
