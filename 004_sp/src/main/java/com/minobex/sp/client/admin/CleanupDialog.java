/*
 * Modal dialog that lists remote files in five tabbed tables and preselects the stale ones for
 * deletion or download. The age and keep-count combos drive selectOldFiles. It selects rows older
 * than the chosen cutoff in every table, then deselects the newest of them until each table keeps
 * its minimum. The Cleanup button hands the dialog to CleanupHandler.onCleanup. Download goes
 * through chooseDownloadDirectory, which creates the file chooser lazily via ChooserLoader and
 * ChooserSetupTask, then asks for a directory and calls onDownload; confirmDelete summarizes the
 * selections in a yes/no prompt, and setBusy locks the controls.
 */
package com.minobex.sp.client.admin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import com.minobex.sp.listing.RemoteFile;
import com.minobex.sp.ssh.ComponentStyler;
import com.minobex.sp.client.widgets.SortableTable;

final class CleanupDialog extends javax.swing.JDialog implements ActionListener {
	/**
	 * Stays null until ChooserLoader's thread assigns it; chooseDownloadDirectory uses null to
	 * decide whether it must start loading first.
	 */
	JFileChooser fileChooser = null;
	private final CleanupHandler callback;
	private final JPanel contentPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();
	private final JPanel agePanel = new JPanel();
	private final JLabel keepLabel = new JLabel();
	private final BorderLayout contentLayout = new BorderLayout();
	private final JPanel filesPanel = new JPanel();
	private Component leftGlue;
	private final JButton cancelButton = new JButton();
	private Component buttonStrut;
	private Component rightGlue;
	private Component ageGlue;
	private TitledBorder border;
	private Component endGlue;
	private final JButton cleanupButton = new JButton();
	/**
	 * selectOldFiles, setBusy and confirmDelete handle all five tables the same way, and
	 * selectStaleRows casts every entry of each to RemoteFile.
	 */
	final SortableTable upgradesTable = new SortableTable();
	final SortableTable backupsTable = new SortableTable();
	final SortableTable licensesTable = new SortableTable();
	final SortableTable tsUpgradesTable = new SortableTable();
	final SortableTable suitesTable = new SortableTable();
	private final JPanel northPanel = new JPanel();
	private final BorderLayout northLayout = new BorderLayout();
	private Component southGlue;
	private Component eastGlue;
	private final JScrollPane upgradesScroll = new JScrollPane();
	private final JScrollPane backupsScroll = new JScrollPane();
	private final JScrollPane licensesScroll = new JScrollPane();
	private final JScrollPane tsUpgradesScroll = new JScrollPane();
	private final JScrollPane suitesScroll = new JScrollPane();
	private final JTabbedPane tabs = new JTabbedPane();
	/**
	 * Minimum number of files to keep per table; index 2, the value 5, is selected at
	 * construction.
	 */
	private final static Integer[] KEEP_OPTIONS = new Integer[]{3,4,5,6,7,8,9,10};
	private final JComboBox keepCombo = new JComboBox(KEEP_OPTIONS);
	private final JLabel filesLabel = new JLabel();
	/**
	 * Age cutoffs in months, which selectOldFiles maps to day counts; index 2, 12 months, is the
	 * default.
	 */
	private final static Integer[] AGE_OPTIONS = new Integer[]{3,6,12,18,24};
	private final JComboBox ageCombo = new JComboBox(AGE_OPTIONS);
	private final JLabel ageLabel = new JLabel();
	/**
	 * Package-visible so ChooserSetupTask can restore its text and stop the indeterminate
	 * animation once loading ends.
	 */
	final JProgressBar progressBar = new JProgressBar();
	private final JButton downloadButton = new JButton();
	private final Component buttonGap = Box.createHorizontalStrut(8);

	/**
	 * Receives the dialog's two actions: onCleanup when Cleanup is pressed, and onDownload with
	 * the absolute path of the chosen directory.
	 */
	abstract static class CleanupHandler {
		public abstract void onCleanup(CleanupDialog dialog);
		public abstract void onDownload(CleanupDialog dialog, String downloadDir);
	}


	/**
	 * Lays out the progress bar and age/keep row on top, the five tabbed tables in the centre and
	 * the buttons at the bottom. An exception during layout is only printed, and centering and the
	 * callback are still set afterwards.
	 */
	public CleanupDialog(JFrame frame, CleanupHandler callback) {
		super(frame);
		try {
			CleanupDialog dialog = this;
			buttonStrut = Box.createHorizontalStrut(8);
			Box.createHorizontalStrut(4);
			rightGlue = Box.createGlue();
			border = new TitledBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5), "");
			endGlue = Box.createGlue();
			southGlue = Box.createGlue();
			eastGlue = Box.createGlue();
			agePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			agePanel.setAlignmentY(Component.TOP_ALIGNMENT);
			agePanel.setBorder(border);
			agePanel.setMinimumSize(new Dimension(550, 30));
			agePanel.setPreferredSize(new Dimension(550, 30));
			agePanel.setLayout(new BoxLayout(agePanel, BoxLayout.X_AXIS));
			ageGlue = Box.createGlue();
			agePanel.add(ageGlue, null);
			agePanel.add(ageLabel);
			ageLabel.setText("Delete files older than ");
			agePanel.add(ageCombo);
			ageCombo.setMaximumSize(new Dimension(40, 30));
			keepLabel.setText(" months, but always keep at least ");
			agePanel.add(keepLabel, null);
			agePanel.add(keepCombo);
			keepCombo.setMaximumSize(new Dimension(40, 30));
			agePanel.add(filesLabel);
			filesLabel.setText(" files");
			// Closing the window is routed through actionPerformed as if Cancel were pressed, so
			// it hides the dialog rather than disposing it, and it does so only when a callback is
			// set.
			this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			this.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					dialog.actionPerformed(new ActionEvent(dialog.cancelButton, 0, "closing"));
				}
			});
			// Because the dialog is modal, showing it blocks the caller until it is hidden.
			this.setModal(true);
			this.setResizable(true);
			this.setTitle("Cleanup Administration Files on the TAS");
			this.getContentPane().setLayout(contentLayout);
			contentPanel.setMaximumSize(new Dimension(655, 555));
			contentPanel.setLayout(new BorderLayout());
			contentPanel.setMinimumSize(new Dimension(262, 120));
			contentPanel.setPreferredSize(new Dimension(392, 150));
			filesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			filesPanel.setBorder(border);
			filesPanel.setMinimumSize(new Dimension(250, 25));
			filesPanel.setPreferredSize(new Dimension(250, 25));
			filesPanel.setLayout(northLayout);
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
			cancelButton.setText("Cancel");
			cancelButton.setMnemonic(KeyEvent.VK_C);
			cancelButton.addActionListener(this);
			leftGlue = Box.createGlue();
			buttonPanel.add(leftGlue, null);
			buttonPanel.add(downloadButton);
			downloadButton.setToolTipText("Download all selected files");
			downloadButton.setMnemonic(KeyEvent.VK_D);
			downloadButton.setText("Download");
			downloadButton.addActionListener(this);
			buttonPanel.add(buttonGap);
			cleanupButton.setText("Cleanup");
			cleanupButton.setMnemonic(KeyEvent.VK_U);
			cleanupButton.setToolTipText("Delete all selected files");
			cleanupButton.addActionListener(this);
			agePanel.add(endGlue, null);
			contentPanel.add(filesPanel);
			this.getContentPane().add(contentPanel, "Center");
			this.getContentPane().add(buttonPanel, "South");
			buttonPanel.add(buttonStrut, null);
			buttonPanel.add(cleanupButton, null);
			buttonPanel.add(buttonStrut, null);
			buttonPanel.add(cancelButton, null);
			buttonPanel.add(rightGlue, null);
			this.getContentPane().add(northPanel, "North");
			northPanel.setLayout(new BorderLayout());
			northPanel.add(agePanel, "South");
			filesPanel.add(southGlue, "South");
			filesPanel.add(eastGlue, "East");
			filesPanel.add(tabs, "Center");
			tabs.addTab("TAS Upgrades", upgradesScroll);
			upgradesScroll.setViewportView(upgradesTable);
			tabs.addTab("TAS Backups", backupsScroll);
			backupsScroll.setViewportView(backupsTable);
			tabs.addTab("TAS Licenses", licensesScroll);
			licensesScroll.setViewportView(licensesTable);
			tabs.addTab("TS Upgrades", tsUpgradesScroll);
			tsUpgradesScroll.setViewportView(tsUpgradesTable);
			tabs.addTab("Test Suites", suitesScroll);
			suitesScroll.setViewportView(suitesTable);
			this.setPreferredSize(new Dimension(550, 350));
			ComponentStyler.styleComboBox(keepCombo);
			ComponentStyler.styleComboBox(ageCombo);
			ComponentStyler.styleLabel(keepLabel);
			ComponentStyler.styleLabel(ageLabel);
			ComponentStyler.styleLabel(filesLabel);
			// The defaults are set before the listeners are added, so construction itself selects
			// no rows.
			keepCombo.setSelectedIndex(2);
			// A combo change fires an item event for both the deselected and the newly selected
			// item, so selectOldFiles runs twice, and both runs produce the same selection.
			keepCombo.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					selectOldFiles();
				}
			});
			ageCombo.setSelectedIndex(2);
			ageCombo.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					selectOldFiles();
				}
			});
			northPanel.add(progressBar, "North");
			progressBar.setString("Selected/Highlighted Items On All Tabs Will Be Deleted (or Downloaded)");
			progressBar.setStringPainted(true);
			// Enter activates Cancel rather than Cleanup, so a stray keypress hides the dialog
			// instead of triggering the cleanup callback.
			this.getRootPane().setDefaultButton(cancelButton);
		}
		catch (Exception ex) {
			Exception e = ex;
			e.printStackTrace();
		}
		centerOn(frame);
		// Re-centres on the parent every time the dialog is shown, not just at construction.
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				centerOn(CleanupDialog.this.getParent());
			}});
		this.callback = callback;
	}
	
	private void centerOn(Container topWindow) {
		Dimension parentSize = topWindow.getSize();
		this.setLocationRelativeTo(topWindow);
	}

	// Disables the action buttons, tables and combos while busy
	public final void setBusy(boolean busy) {
		cleanupButton.setEnabled(!busy);
		downloadButton.setEnabled(!busy);
		upgradesTable.setEnabled(!busy);
		backupsTable.setEnabled(!busy);
		licensesTable.setEnabled(!busy);
		tsUpgradesTable.setEnabled(!busy);
		suitesTable.setEnabled(!busy);
		keepCombo.setEnabled(!busy);
		ageCombo.setEnabled(!busy);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (this.callback != null) {
			if (e.getSource() == cancelButton) {
				setVisible(false);
			} else if (e.getSource() == cleanupButton) {
				this.callback.onCleanup(this);
			} else if (e.getSource() == downloadButton) {
				chooseDownloadDirectory(e);					
			}
		}
	}
	/**
	 * The cutoff is the current time minus the chosen months counted as whole days; for example,
	 * 12 months subtracts 365 × 86,400,000 = 31,536,000,000 ms. An age not listed in the switch
	 * leaves the cutoff at the current time.
	 */
	final void selectOldFiles() {
		int min = (Integer) keepCombo.getSelectedItem();
		int age = (Integer) ageCombo.getSelectedItem();
		long oldestFileAllowed = new Date().getTime();
		switch (age) {
		case 3: oldestFileAllowed -= 90L * 24L * 60L * 60000L; break;
		case 6: oldestFileAllowed -= 182L * 24L * 60L * 60000L; break;
		case 12: oldestFileAllowed -= 365L * 24L * 60L * 60000L; break;
		case 18: oldestFileAllowed -= 547L * 24L * 60L * 60000L; break;
		case 24: oldestFileAllowed -= 730L * 24L * 60L * 60000L; break;
		}
		selectStaleRows(upgradesTable, min, oldestFileAllowed);
		selectStaleRows(backupsTable, min, oldestFileAllowed);
		selectStaleRows(licensesTable, min, oldestFileAllowed);
		selectStaleRows(tsUpgradesTable, min, oldestFileAllowed);
		selectStaleRows(suitesTable, min, oldestFileAllowed);
	}

	/**
	 * Replaces the table's selection: rows modified before the cutoff are selected and the others
	 * are counted as kept. If fewer than minToKeep are kept, the newest stale rows are deselected.
	 * Example: with minToKeep 5, 2 recent rows and 6 stale rows give toKeep 3. The 3 newest stale
	 * rows are released, 3 stay selected and 5 remain unselected. Row indexes are positions in
	 * getEntries.
	 */
	private static void selectStaleRows(SortableTable table, int minToKeep, long oldestFileAllowed) {
		table.getSelectionModel().clearSelection();
		int keep = 0;
		// keyed by negated time so the newest stale files come first
		Map<Long, List<Integer>> near = new TreeMap<Long, List<Integer>>();
		List<?> entries = table.getEntries();

		for (int i = 0; i < entries.size(); i++) {
			RemoteFile entry = (RemoteFile) entries.get(i);
			if (entry.getModified() < oldestFileAllowed) {
				// A negated key makes the TreeMap iterate newest-first. Two stale files with the
				// same timestamp share a key, so their row indexes are kept together in one list.
				List<Integer> same = near.get(-entry.getModified());
				if (same == null) {
					same = new ArrayList<Integer>();
					near.put(-entry.getModified(), same);
				}
				same.add(i);
				table.getSelectionModel().addSelectionInterval(i, i);
			} else {
				keep++;
			}
		}

		// deselect the newest stale files until the minimum is kept
		int toKeep = minToKeep - keep;
		if (toKeep > 0) {
			List<Integer> newestFirst = new ArrayList<Integer>();
			// Rows with equal timestamps are released in ascending row order, because each list
			// was filled in loop order.
			for (List<Integer> same : near.values()) {
				newestFirst.addAll(same);
			}
			Iterator<Integer> iterator = newestFirst.iterator();
			for (; iterator.hasNext() && toKeep > 0; toKeep--) {
				int index = iterator.next();
				table.getSelectionModel().removeSelectionInterval(index, index);
			}
		}
	}

	/**
	 * Returns true only when the user answers Yes. Each table with a selection gets a count line,
	 * marked ** when its unselected rows would be fewer than the keep value. For example, 4 rows
	 * with 2 selected and a keep value of 5 leaves 2 < 5. Any mark adds the footnote. With nothing
	 * selected anywhere, the prompt still appears but lists no files.
	 */
	final boolean confirmDelete() {
		int toKeep = (Integer) keepCombo.getSelectedItem();
		int nUpgrades = upgradesTable.getSelectedRowCount();
		int nBackups = backupsTable.getSelectedRowCount();
		int nLicenses = licensesTable.getSelectedRowCount();
		int nTsUpgrades = tsUpgradesTable.getSelectedRowCount();
		int nSuites = suitesTable.getSelectedRowCount();
		String msg = "Are you sure you want to delete,\n";
		if (nUpgrades > 0) {
			msg += "\n" + String.valueOf(nUpgrades) + " upgrade files";
			if (toKeep > countKeptRows(upgradesTable)) msg += "**";
		}
		if (nBackups > 0) {
			msg += "\n" + String.valueOf(nBackups) + " backup files";
			if (toKeep > countKeptRows(backupsTable)) msg += "**";
		}
		if (nLicenses > 0) {
			msg += "\n" + String.valueOf(nLicenses) + " license files";
			if (toKeep > countKeptRows(licensesTable)) msg += "**";
		}
		if (nTsUpgrades > 0) {
			msg += "\n" + String.valueOf(nTsUpgrades) + " TS upgrade files";
			if (toKeep > countKeptRows(tsUpgradesTable)) msg += "**";
		}
		if (nSuites > 0) {
			msg += "\n" + String.valueOf(nSuites) + " test suite files";
			if (toKeep > countKeptRows(suitesTable)) msg += "**";
		}
		msg += "\n";
		if (msg.indexOf("**") >= 0) {
			msg += "\n**Deleting these files will leave fewer than the minimum.\n";
		}
		// No and closing the dialog both return false.
		if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, msg, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
			return false;
		}
		return true;
	}

	/**
	 * Unselected rows, that is, the files left if the selection is deleted.
	 */
	private static int countKeptRows(SortableTable table) {
		return table.getRowCount() - table.getSelectedRowCount();
	}

	/**
	 * A first call with no chooser starts ChooserLoader and a progress timer, then returns.
	 * ChooserSetupTask later calls back with the same event, and that second pass shows the
	 * dialog. A null event therefore only preloads the chooser, and nothing is shown if this
	 * dialog was hidden in the meantime.
	 */
	final void chooseDownloadDirectory(final ActionEvent evt) {
		if (fileChooser == null) {
			progressBar.setString("Loading File Chooser");
			progressBar.setIndeterminate(true);
			// Fires every 500 ms. On the 26th tick, about 13 seconds in, it switches to the
			// still-loading text and stops itself; ChooserSetupTask stops it earlier if loading
			// finishes first.
			Timer timer = new Timer(500, new ActionListener() {
				private int ticks = 0;
				@Override
				public final void actionPerformed(ActionEvent e) {
					if (ticks++ > 24) {
						progressBar.setString("Still Loading File Chooser...");
						progressBar.setIndeterminate(true);
						((Timer)e.getSource()).stop();
					}
				}
			});
			ChooserLoader fileLoader;
			(fileLoader = new ChooserLoader(this, timer, evt)).start();
			timer.start();
			return;
		}
		if (evt == null) {
			return;
		}
		if (!this.isVisible()) {
			return;
		}
		// Blocks until the user approves or cancels, and only approval reaches onDownload.
		int result = fileChooser.showSaveDialog(CleanupDialog.this);
		if (JFileChooser.APPROVE_OPTION == result) {
			String dir = fileChooser.getSelectedFile().getAbsolutePath();
			System.out.println("Picked: " + dir);
			this.callback.onDownload(this, dir);
		}
	}
}
