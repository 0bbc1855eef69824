/*
 * Modal dialog for managing HTML message files: a table lists the files held remotely, Browse
 * uploads a local file, Delete removes the selected ones, and three position panels either install
 * the one selected file at a position or remove what is installed there. Every user action becomes
 * a call on the HomepageListener, which does the work and pushes state back through setFiles,
 * setEnabledKeys and setBusy. Button enablement is recomputed in updateButtons from the table
 * selection and the set of occupied position keys, and the busy flag suppresses that recomputation
 * while an operation runs. The key strings "left-top", "left-bottom" and "right-top" must match
 * across actionPerformed, updateButtons and the string passed to setEnabledKeys.
 */
package com.minobex.sp.client.admin;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import com.minobex.sp.listing.RemoteFile;
import com.minobex.sp.ssh.ComponentStyler;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FileChooser;
import com.minobex.sp.client.widgets.SortableTable;

public final class HomepageDialog extends UploadDialogBase implements ActionListener {

	private final JPanel topLeftPanel = new JPanel();
	private final JButton topLeftInstall = new JButton("Install");
	private final JButton topLeftRemove = new JButton("Remove");

	private final JPanel bottomLeftPanel = new JPanel();
	private final JButton bottomLeftInstall = new JButton("Install");
	private final JButton bottomLeftRemove = new JButton("Remove");
	
	private final JPanel topRightPanel = new JPanel();
	private final JButton topRightInstall = new JButton("Install");
	private final JButton topRightRemove = new JButton("Remove");
	
	private final JPanel unsupportedPanel = new JPanel();
	private final JPanel positionPanel = new JPanel();
	
	private final HomepageListener listener;
	private JFileChooser fileChooser = null;
	/**
	 * True until the first Browse adds the HTML file filters to the chooser; later Browse clicks
	 * reuse those filters instead of adding them again.
	 */
	private boolean filterNotSet = true; 

	private final JPanel filesPanel = new JPanel();
	private final JScrollPane filesScrollPane = new JScrollPane();
	private final SortableTable fileTable = new SortableTable();
	private final JButton browseButton = new JButton();
	private final JButton deleteButton = new JButton();
	
	private final JPanel buttonPanel = new JPanel();
	private final JButton closeButton = new JButton("Close");
	
	/**
	 * Install and remove buttons in matching position order, so setBusy can switch each group on
	 * or off in one loop.
	 */
	private final JButton[] installButtons = {this.bottomLeftInstall, this.topRightInstall, this.topLeftInstall};
	private final JButton[] removeButtons = {this.bottomLeftRemove, this.topRightRemove, this.topLeftRemove};
	
	/**
	 * Position keys that currently have a file installed. A Remove button is enabled only when its
	 * key is in this set, and setEnabledKeys replaces the whole set.
	 */
	private Set<String> enabledKeys = new HashSet<String>();
	
	/**
	 * While true, updateButtons returns early, so table selection changes cannot re-enable buttons
	 * that setBusy(true) turned off.
	 */
	private boolean busy = false;
	
	public HomepageDialog(JFrame frame, HomepageListener listener) {
		super(frame);
		this.listener = listener;
		// Exceptions from layout setup are printed and construction carries on, which can leave a
		// partly built dialog.
		try {jbInit();} catch(Exception e) {e.printStackTrace();}
		
		final HomepageDialog dialog = this;
		
		// Any change to the file table selection re-evaluates which Install and Delete buttons
		// apply.
		this.fileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public final void valueChanged(ListSelectionEvent e) {
				dialog.updateButtons();
			}
		});
		this.updateButtons();
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public final void componentShown(ComponentEvent ce) {
				dialog.getParent();
			}
		});
		
		Container parent = this.getParent();
		Dimension size = parent.getSize();
		this.setLocationRelativeTo(parent);
		// Overrides the placement from setLocationRelativeTo: the top-left corner goes 150 pixels
		// left and 100 pixels up from the parent's centre. For example, a parent at (100,100)
		// sized 800x600 puts the dialog at (350,300).
		this.setLocation(parent.getX() + size.width / 2 - 150, parent.getY() + size.height / 2 - 100);
	}

	private void jbInit() throws Exception {
		final HomepageDialog dialog = this;
		this.setTitle("Manage Homepage");
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		// The window's close control calls requestClose only while Close is enabled, and
		// setBusy(true) disables Close.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public final void windowClosing(WindowEvent e) {
				if (dialog.closeButton.isEnabled()) {
					dialog.requestClose();
				}
			}
		});

		// Hard coded size
		Container pane = this.getContentPane();
		// The content pane is pinned at 500x450, and the window is set somewhat larger at 550x500.
		Dimension dim = new Dimension(500, 450);
		pane.setPreferredSize(dim);
		pane.setMinimumSize(dim);
		pane.setMaximumSize(dim);
		this.setSize(new Dimension(550, 500));
		pane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		// Position panel
		positionPanel.getLayout();
		filesPanel.getLayout();
		
		// Files panel
		pane.add(filesPanel);
		filesPanel.setPreferredSize(new Dimension(500, 215));
		filesPanel.setBorder(ComponentStyler.createTitledBorder("Html files on TAS"));
		
		// File table
		filesPanel.add(filesScrollPane);
		filesScrollPane.setPreferredSize(new Dimension(490, 150));
		filesScrollPane.setViewportView(fileTable);
		
		// Browse button
		filesPanel.add(browseButton);
		browseButton.setMnemonic(KeyEvent.VK_B);
		browseButton.setToolTipText("Browse to upload a Landslide upgrade file (Insert)");
		browseButton.setText("Browse");
		browseButton.addActionListener(this);
		
		// Delete button
		filesPanel.add(deleteButton);
		deleteButton.setText("Delete");
		deleteButton.setMnemonic(KeyEvent.VK_D);
		deleteButton.setToolTipText("Delete the selected files (Delete))");
		deleteButton.addActionListener(this);
		
		// Add the panel with all the buttons now
		pane.add(positionPanel);
		positionPanel.setPreferredSize(new Dimension(500, 170));
		positionPanel.setBorder(ComponentStyler.createTitledBorder("Home Page Position"));
		
		// Setup the top left panel
		positionPanel.add(topLeftPanel);
		topLeftPanel.setPreferredSize(new Dimension(230, 65));
		topLeftPanel.setBorder(ComponentStyler.createTitledBorder("Top Left"));
		topLeftPanel.add(topLeftInstall);
		topLeftPanel.add(topLeftRemove);
		topLeftInstall.addActionListener(this);
		topLeftInstall.setToolTipText("Install Selected Html Message File");
		topLeftRemove.addActionListener(this);
		topLeftRemove.setToolTipText("Remove Html Message File");
		
		// Setup the top right panel
		positionPanel.add(topRightPanel);
		topRightPanel.setPreferredSize(new Dimension(230, 65));
		topRightPanel.setBorder(ComponentStyler.createTitledBorder("TOP Right"));
		topRightPanel.add(topRightInstall);
		topRightPanel.add(topRightRemove);
		topRightInstall.addActionListener(this);
		topRightInstall.setToolTipText("Install Selected Html Message File");
		topRightRemove.addActionListener(this);
		topRightRemove.setToolTipText("Remove Html Message File");
		
		// Setup the bottom left panel
		positionPanel.add(bottomLeftPanel);
		bottomLeftPanel.setPreferredSize(new Dimension(230, 65));
		bottomLeftPanel.setBorder(ComponentStyler.createTitledBorder("Bottom Left"));
		bottomLeftPanel.add(bottomLeftInstall);
		bottomLeftPanel.add(bottomLeftRemove);
		bottomLeftInstall.addActionListener(this);
		bottomLeftInstall.setToolTipText("Install Selected Html Message File");
		bottomLeftRemove.addActionListener(this);
		bottomLeftRemove.setToolTipText("Remove Html Message File");
		
		positionPanel.add(unsupportedPanel);
		unsupportedPanel.setPreferredSize(new Dimension(230, 65));
		unsupportedPanel.setBorder(ComponentStyler.createTitledBorder("Not Supported"));
		unsupportedPanel.setEnabled(false);
				
		// Button panel 
		pane.add(buttonPanel);
		buttonPanel.setPreferredSize(new Dimension(pane.getPreferredSize().width, 35));
		buttonPanel.add(closeButton);
		closeButton.setText("Close");
		closeButton.setMnemonic(KeyEvent.VK_C);
		closeButton.addActionListener(this);
	}
	
	private void updateButtons() {
		if (this.busy) {
			return;
		}
		// Install needs exactly one selected file, because actionPerformed installs only the first
		// selected name. Delete accepts one or more files. Remove state comes from enabledKeys,
		// not from the selection.
		int count = this.fileTable.getSelectedNames().length;
		this.bottomLeftInstall.setEnabled(count == 1);
		this.topRightInstall.setEnabled(count == 1);
		this.topLeftInstall.setEnabled(count == 1);
		this.deleteButton.setEnabled(count > 0);
		this.topLeftRemove.setEnabled(this.enabledKeys.contains("left-top"));
		this.bottomLeftRemove.setEnabled(this.enabledKeys.contains("left-bottom"));
		this.topRightRemove.setEnabled(this.enabledKeys.contains("right-top"));
	}
	
	/**
	 * Callbacks from this dialog to the UI
	 */
	interface HomepageListener {
		void uploadFile(HomepageDialog dialog, String selectedFilePath);
		void deleteFiles(HomepageDialog dialog, String [] fileNames);
		void installFile(HomepageDialog dialog, String key, String fileName);
		void removeFile(HomepageDialog dialog, String key);
		/**
		 * The default implementation just hides the dialog. requestClose closes through this
		 * method, so an implementation can replace what closing does.
		 */
		default void hideDialog(HomepageDialog dialog) {
			dialog.setVisible(false);
		}
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		Object source;
		
		// Dispatch compares the event source by identity with each button, and each position
		// button maps to its fixed key string.
		if ((source = ae.getSource()) == this.bottomLeftInstall)
		{
			listener.installFile(this, "left-bottom", this.fileTable.getFirstSelectedName());
			return;
		}
		else if ((source = ae.getSource()) == this.topRightInstall)
		{
			listener.installFile(this, "right-top", this.fileTable.getFirstSelectedName());
			return;
		}
		else if ((source = ae.getSource()) == this.topLeftInstall)
		{
			listener.installFile(this, "left-top", this.fileTable.getFirstSelectedName());
			return;
		}
		else if ((source = ae.getSource()) == this.bottomLeftRemove)
		{
			listener.removeFile(this, "left-bottom");
			return;
		}
		else if ((source = ae.getSource()) == this.topRightRemove)
		{
			listener.removeFile(this, "right-top");
			return;
		}
		else if ((source = ae.getSource()) == this.topLeftRemove)
		{
			listener.removeFile(this, "left-top");
			return;
		}
		else if ((source = ae.getSource()) == this.closeButton)
		{
			requestClose();
			return;
		}
		else if ((source = ae.getSource()) == this.browseButton)
		{
			// Open the file chooser
			if (fileChooser == null) {
				// The chooser is created on the first Browse and kept for later ones.
				fileChooser = FileChooser.createChooser(this);
			}
			// Nothing is shown while this dialog itself is not visible.
			if (!this.isVisible())
			{
				return;
			}
			if (this.filterNotSet)
			{
				fileChooser.setDialogTitle("Load local HTML message File");
				fileChooser.setAcceptAllFileFilterUsed(false);
				fileChooser.setApproveButtonText("Load");
				fileChooser.setApproveButtonToolTipText("Load the selected Html Message File to the TAS");
				TasRemoteAdmin.FileType fileType = TasRemoteAdmin.htmlMessageFileType;
				for (int index = 0; index < fileType.getCount(); ++index) {
					final int gothIndex = index;
					fileChooser.addChoosableFileFilter(new FileFilter() {
						@Override
						public boolean accept(File f)
						{
							if (f.isDirectory()) {
								return true;
							}
							// Drops the glob's first character and uses the rest as a name suffix,
							// so a glob such as "*.html" accepts names ending in ".html".
							// Directories always pass so the user can navigate into them.
							if (f.isFile() && f.getName().endsWith(fileType.getGlob(gothIndex).substring(1))) {
								return true;
							}
							return false;
						}
						@Override
						public String getDescription() {
							return fileType.getDescription(gothIndex);
						}
						
					});
				}
				filterNotSet = false;
			}
			if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(this))
			{
				File selectedFile = fileChooser.getSelectedFile();
				// Only letters, digits, dot, underscore and dash are allowed. For example, "home
				// page(1).html" fails because of the space and the parentheses.
				if (!selectedFile.getName().matches("[.a-zA-Z0-9_-]*"))
				{
					// Invalid filename
					Boolean result;
					// Any answer other than TRUE, including null, cancels the upload.
					if ((result = Dialogs.askYesNo("Html Message file names must only contain letters, numbers, dashes and underscores.\nDo you want to rename the file with underscores for invalid characters?",
								"Invalid Html Message Filename")) != Boolean.TRUE)
					{
						return;
					}
					else
					{
						// Rename the local file
						File renamedFile = new File(selectedFile.getParent(), selectedFile.getName().replaceAll("[^.a-zA-Z0-9_-]", "_"));
						if (selectedFile.renameTo(renamedFile))
						{
							selectedFile = renamedFile;
						}
					}
				}
				if (this.listener != null) {
					this.listener.uploadFile(this, selectedFile.getAbsolutePath());
				}
			}
			return;
		}
		else if ((source = ae.getSource()) == this.deleteButton)
		{
			String[] toDelete = fileTable.getSelectedNames();
			
			// With nothing selected no question is asked. Deletion is requested only after an
			// explicit Yes.
			if (toDelete.length > 0)
			{
				int result = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete these html files?", "Confirmation", JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.YES_OPTION)
				{
					if (this.listener != null) {
						this.listener.deleteFiles(this, toDelete);
					}
				}
			}
			return;
		}
	}
	
	@Override
	public final void setBusy(boolean busy) {
		// Going busy disables every control that can start an action, with install and remove
		// handled through the two arrays.
		if (busy) {
			this.closeButton.setEnabled(false);
			this.fileTable.setEnabled(false);
			this.browseButton.setEnabled(false);
			for (JButton b : this.installButtons)
			{
				b.setEnabled(false);
			}
			for (JButton b : this.removeButtons)
			{
				b.setEnabled(false);
			}
			this.busy = true;
		} else {
			// The flag is cleared before updateButtons runs, because updateButtons would otherwise
			// return early. Install buttons are switched on first and then narrowed by
			// updateButtons to match the selection count.
			this.busy = false;
			for (JButton b : this.installButtons)
			{
				b.setEnabled(true);
			}
			this.closeButton.setEnabled(true);
			this.fileTable.setEnabled(true);
			this.browseButton.setEnabled(true);
			this.updateButtons();
		}
	}

	/**
	 * Sets the files that are to be listed by the dialog
	 * @param files Files to list
	 */
	@Override
	final void setFiles(List<RemoteFile> files) {
		this.fileTable.setEntries(files);
	}

	final void requestClose()
	{
		if (this.listener != null)
		{
			this.listener.hideDialog(this);
		}
	}

	final void setEnabledKeys(String usedPositionsKeys)
	{
		// The keys are separated by single spaces. For example, "left-top right-top" enables
		// Remove for those two positions and disables it for bottom left. An empty string gives a
		// set holding only "", which matches no key.
		usedPositionsKeys = usedPositionsKeys.trim();
		this.enabledKeys = new HashSet<String>(Arrays.asList(usedPositionsKeys.split(" ")));
		this.updateButtons();
	}
}
