/*
 * Opens a CSV file in a table editor hosted either in an internal frame, when the given component
 * sits inside one, or otherwise in a modal dialog. The constructor wires the table panel, toolbar
 * and column fill wizard together, builds the controls, then parses the file so its first row
 * becomes the column headings and the rest become rows. Save and Save As write the model back to
 * the same file as unquoted comma-separated lines and then notify the caller's listener with
 * "tdf_saved" or "tdf_saved_as"; Close notifies "tdf_closed". The fill wizard can be docked into
 * the right side of a split pane or undocked to a popup, with its settings copied to or from a
 * shared wizard panel on each switch.
 */
package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.IoUtil;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Editor for a TDF CSV file, offering the Column Fill Wizard and the Column Editor
 * in addition to plain table editing.
 */
public final class EmbeddedCsvEditor implements ActionListener
{
	/**
	 * Exactly one of internalFrame and dialog is non-null, chosen in the constructor by whether
	 * the caller is inside an internal frame.
	 */
	private final SSEJInternalFrame internalFrame;
	private final JDialog dialog;
	private final CsvTableToolbarPanel toolbarPanel = new CsvTableToolbarPanel();
	private final CsvTablePanel tablePanel;
	private final JPanel buttonPanel = new JPanel();
	private final JButton saveButton = new JButton();
	private final JButton saveAsButton = new JButton();
	private final JButton closeButton = new JButton();
	private final JPanel progressPanel = new JPanel();
	private final JProgressBar progressBar = new JProgressBar();
	private final ActionListener listener;
	private final File file;
	private final JSplitPane splitPane = new JSplitPane();
	private final JPanel wizardHolder = new JPanel();
	private final JButton undockButton = new JButton();
	private final JPanel wizardHeader = new JPanel();
	/**
	 * Starts with a single placeholder column; openFile replaces the names with the file's
	 * headings.
	 */
	private final ColumnFillWizardPanel fillWizardPanel = new ColumnFillWizardPanel(new String[]{"COL1"}, 0);
	/**
	 * Divider position as a fraction of the split pane width; 0.0 means the wizard has not yet
	 * been undocked.
	 */
	private double dividerRatio;

	/**
	 * 100 MiB, that is 104,857,600 bytes, checked against the written file after each save.
	 */
	public static final int MAX_FILE_LENGTH = 100 * 1024 * 1024;
	/**
	 * True only when openFile succeeded and nothing in the constructor's setup threw.
	 */
	private boolean valid;

	/**
	 * Construct and open the editor.
	 * @param resrcEditor existing GUI context
	 * @param csvFile to open
	 * @param showSaveAsButton whether to display the Save button
	 * @param al notified with action command "tdf_saved", "tdf_saved_as" or "tdf_closed"
	 */
	public EmbeddedCsvEditor(Component resrcEditor, File csvFile, boolean showSaveAsButton, TdfCsvAttr tdfAttr, ActionListener al)
	{
		this.listener = al;
		this.file = csvFile;

		// The table panel is read-only when either of the two permission checks passes.
		boolean readOnly = AppContext.getInstance().hasPermission(10) || AppContext.getInstance().hasPermission(11);
		tablePanel = new CsvTablePanel(toolbarPanel, null, null, readOnly);
		String title = "TDF-CSV Editor ";
		try
		{
			// The wizard is bound and setContext runs before openFile, because openFile calls the
			// toolbar's enableButtons, which needs its table panel.
			fillWizardPanel.bindTable(tablePanel.tableModel, tablePanel.table);
			tablePanel.table.getSelectionModel().addListSelectionListener(fillWizardPanel);
			toolbarPanel.setContext(tablePanel, fillWizardPanel, tdfAttr, this);
			// jbInit disables the save buttons, so it must run before openFile, which enables them
			// on success.
			jbInit();
			valid = openFile();
			if (tdfAttr != null)
			{
				tablePanel.tdfName = tdfAttr.name;
				if (tdfAttr.name != null && tdfAttr.name.length() > 0)
					title += "for " + tdfAttr.name + " by " + tdfAttr.multiplierLabel;
				tablePanel.tdfColumnNames = tdfAttr.getColumnNames();
			}
			// Runs after openFile, so the panel ends up holding the file name rather than the
			// absolute path openFile set.
			tablePanel.setFilePath(file.getName());
			saveButton.setVisible(showSaveAsButton);
		}
		catch(RuntimeException e)
		{
			// A setup failure is reported and logged, and the window is still built below so show
			// and dispose keep working.
			Dialogs.ShowErrorDialog(tablePanel, "Unable to display received CSV file");
			ClientLog.log("ESE.exception " + e);
			AppLogger.getInstance().error(AppLogger.stackTraceOf(e));
			valid = false;
		}
		// Being inside an internal frame chooses the frame host; otherwise a dialog is owned by
		// the caller's window and sized to the main frame.
		SSEJInternalFrame mainit = SSEJInternalFrame.GetSSEJInternalFrame(resrcEditor);
		if (mainit != null)
		{
			this.dialog = null;
			this.internalFrame = new SSEJInternalFrame(mainit);
			this.internalFrame.setSize(new Dimension(750, 400));
			this.internalFrame.setResizable(true);
			this.internalFrame.setLayout(new BorderLayout());
			this.internalFrame.getContentPane().add(toolbarPanel, BorderLayout.NORTH);
			this.internalFrame.getContentPane().add(splitPane, BorderLayout.CENTER);
			this.internalFrame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			this.internalFrame.setTitle(title + "- " + file.getName());
			this.internalFrame.getOwner().setUpHourGlass();
			this.internalFrame.setHelpTopic("help/tdf-csv-editor/about_tdf_csv_editor.htm", MainMenu.getMainFrame());
		}
		else
		{
			this.internalFrame = null;
			Window owner = SwingUtilities.getWindowAncestor(resrcEditor);
			dialog = new JDialog(owner);
			dialog.setLayout(new BorderLayout());
			dialog.getContentPane().add(toolbarPanel, BorderLayout.NORTH);
			dialog.getContentPane().add(splitPane, BorderLayout.CENTER);
			dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			dialog.setTitle(title + "- " + csvFile.getName());
			dialog.setResizable(true);
			dialog.setSize(MainMenu.getMainFrame().getSize());
			dialog.setLocationRelativeTo(MainMenu.getMainFrame());
			AbstractAction helpAction = new AbstractAction()
			{
    			@Override
    			public void actionPerformed(ActionEvent e)
    			{
    				MainMenu.getInstance().loadWebPage("help/tdf-csv-editor/about_tdf_csv_editor.htm", "_blank");
    			}
			};
			// Both F1 and Ctrl+F1 map to the same help action through the root pane, so they work
			// wherever focus sits in the dialog.
			dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
			dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
			dialog.getRootPane().getActionMap().put("openHelp", helpAction);
		}
	}

	/**
	 * Display the non-modal or modal table editor dialog
	 */
	public final void show()
	{
		// The internal frame is added to the main window and this returns immediately; the dialog
		// path blocks instead.
		if (internalFrame != null)
		{
			MainMenu.getInstance().addInternalFrame(internalFrame, null);
		}
		else
		{
			// A modal setVisible blocks until the dialog is closed, after which the dialog is
			// disposed.
			dialog.setModal(true);
			dialog.setVisible(true);
			dialog.dispose();
		}
	}

	/**
	 * Release all resources associated with the editor window.
	 */
	public final void dispose()
	{
		// The wizard is cleaned up first, then whichever host window exists is disposed.
		fillWizardPanel.cleanup();
		if (internalFrame != null)
		{
			internalFrame.getOwner().cleanUpHourGlass();
			internalFrame.dispose();
		}
		else
		{
			dialog.dispose();
		}
	}

	public final void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		if (o == closeButton)
		{
			if (internalFrame != null)
			{
				internalFrame.getOwner().cleanUpHourGlass();
				internalFrame.dispose();
			}
			else
				dialog.dispose();
			// The listener is told only after the window has been disposed.
			listener.actionPerformed(new ActionEvent(this, 0, "tdf_closed"));
		}
		else if (e.getActionCommand().equals("dockfiller"))
		{
			setWizardDocked(true);
		}
		else if (o == undockButton)
		{
			setWizardDocked(false);
		}
		else if (o == saveButton)
		{
			// Commits any cell still being edited so the typed value is part of what is validated
			// and saved.
			TableUtil.CompleteEdits(tablePanel.table);
			StringBuffer warnings = new StringBuffer();
			// A true result blocks the save with the collected text as an error; otherwise any
			// warnings are shown and the save goes ahead.
			if (tablePanel.validateEncrypted(warnings))
			{
				Dialogs.ShowErrorDialog(tablePanel, warnings.toString());
				return;
			}
			if (warnings.length() > 0)
				Dialogs.ShowWarningDialog(tablePanel, warnings.toString());
			ClientLog.log("ECE.save");
			// Both buttons write back to the file this editor opened; a missing or non-regular
			// file stops the save.
			if (file == null || !file.exists() || !file.isFile())
				Dialogs.ShowErrorDialog(tablePanel, "Nothing to save");
			else
				saveFile(false);
		}
		else if (o == saveAsButton)
		{
			TableUtil.CompleteEdits(tablePanel.table);
			StringBuffer warnings = new StringBuffer();
			if (tablePanel.validateEncrypted(warnings))
			{
				Dialogs.ShowErrorDialog(tablePanel, warnings.toString());
				return;
			}
			if (warnings.length() > 0)
				Dialogs.ShowWarningDialog(tablePanel, warnings.toString());
			ClientLog.log("ECE.saveAs");
			if (file == null || !file.exists() || !file.isFile())
				Dialogs.ShowErrorDialog(tablePanel, "Nothing to save");
			else
				saveFile(true);
		}
	}

	public final boolean isValidCsv()
	{
		return valid;
	}

	private void setWizardDocked(boolean docked)
	{
		if (docked)
		{
			// Docking only acts when the right side is empty, so a repeat dock request changes
			// nothing.
			if (splitPane.getRightComponent() == null)
			{
				splitPane.setRightComponent(wizardHolder);
				splitPane.setOneTouchExpandable(true);
				splitPane.validate();
				// The first dock splits at half the width; later docks restore the ratio saved at
				// the last undock.
				if (dividerRatio == 0.0)
					splitPane.setDividerLocation(.5);
				else
					splitPane.setDividerLocation(dividerRatio);
				toolbarPanel.fillWizardButton.setVisible(false);
				// The docked panel takes its settings from the shared panel, the reverse of the
				// copy done on undock.
				fillWizardPanel.copySettingsFrom(ColumnFillWizardPanel.sharedPanel);
			}
		}
		else
		{
			toolbarPanel.fillWizardButton.setVisible(true);
			ColumnFillWizardPanel.sharedPanel.copySettingsFrom(fillWizardPanel);
			if (splitPane.getRightComponent() == wizardHolder)
			{
				// Saves the divider as a fraction: a divider at 600 in an 800-wide pane stores
				// 0.75.
				dividerRatio = (float) splitPane.getDividerLocation() / splitPane.getWidth();
				splitPane.setRightComponent(null);
				splitPane.setOneTouchExpandable(false);
				splitPane.validate();
				ClientLog.log("ECE.CFWD.Undocked");
				// Clicking the now-visible toolbar button runs the toolbar's fill wizard branch,
				// which opens the wizard as a popup dialog.
				toolbarPanel.fillWizardButton.doClick();
			}
		}
	}

	private void jbInit()
	{
		wizardHolder.setLayout(new BorderLayout());
		wizardHolder.add(fillWizardPanel, BorderLayout.CENTER);
		wizardHolder.add(wizardHeader, BorderLayout.NORTH);
		wizardHeader.setLayout(new BoxLayout(wizardHeader, BoxLayout.X_AXIS));
		wizardHeader.add(new JLabel("  Column Fill Wizard"));
		wizardHeader.add(Box.createGlue());
		wizardHeader.add(undockButton);
		StyleUtil.Apply(undockButton);
		undockButton.setMargin(new Insets(0, 0, 0, 0));
		undockButton.setText("Undock");
		undockButton.setIcon(Icons.UNDOCK_16);
		undockButton.setToolTipText("Make the Column Fill Wizard a popup dialog");
		undockButton.addActionListener(this);
		buttonPanel.add(saveButton);
		saveButton.setText("Save");
		saveButton.addActionListener(this);
		saveButton.setToolTipText("Save the table to its currently associated TDF");
		// Both save buttons stay disabled until openFile succeeds.
		saveButton.setEnabled(false);
		buttonPanel.add(saveAsButton);
		saveAsButton.setText("Save As");
		saveAsButton.addActionListener(this);
		saveAsButton.setToolTipText("Save the table to a newly named TDF");
		saveAsButton.setEnabled(false);
		buttonPanel.add(new JSeparator());
		buttonPanel.add(closeButton);
		closeButton.setText("Close");
		closeButton.setToolTipText("Close this editor window without saving TDF");
		closeButton.addActionListener(this);
		progressPanel.add(progressBar, BorderLayout.CENTER);
		progressBar.setPreferredSize(new Dimension(180, 16));
		progressBar.setMinimumSize(new Dimension(20, 16));
		progressBar.setMaximumSize(new Dimension(300, 16));
		splitPane.setLeftComponent(tablePanel);
		// The wizard starts undocked, so the table fills the split pane.
		splitPane.setRightComponent(null);
		splitPane.setDividerLocation(.5);
		// Three quarters of any extra width on resize goes to the table side.
		splitPane.setResizeWeight(.75);
		splitPane.setOneTouchExpandable(true);
	}

	/**
	 * Open the selected file.
	 * @return true if successful
	 */
	private boolean openFile()
	{
		ClientLog.log("ECE.opening " + file.getAbsolutePath());
		System.gc();
		// A missing or non-regular file marks the editor invalid and reports it without parsing.
		if (file == null || !file.exists() || !file.isFile())
		{
			valid = false;
			Dialogs.ShowErrorDialog(tablePanel, "No file to open: " + file);
			ClientLog.log("ECE.no file");
			return false;
		}
		try
		{
			boolean showError = true;
			CsvFileParser p = new CsvFileParser(file, showError, Dialogs.getShowYesNoFunction());
			String errors = p.parseFile();
			p.close();
			// Parser errors are rethrown so the catch below logs them and shows them to the user.
			if(errors != null)
				throw new RuntimeException(errors);

			// The model is cleared first; when the file has no rows or an empty first row it stays
			// empty.
			tablePanel.tableModel.clear();
			if(p.data.length > 0 && p.data[0].length > 0)
			{
				tablePanel.tableModel.setColumnNames(Arrays.asList(p.data[0])); // first row s/b column headings
				fillWizardPanel.setColumnNames(p.data[0], -1);
				// Arrays.asList is fixed-size and would reject remove, so the rows are copied into
				// an ArrayList first; a 3-line file gives one heading row and 2 data rows.
				ArrayList<String[]> rows = new ArrayList<String[]>(Arrays.asList(p.data));
				rows.remove(0); // remove the heading row
				tablePanel.tableModel.setRows(rows); // 2D array of row/col info
			}
			// Refreshes the toolbar for the new rows and columns, including the tilde-column
			// checkbox state.
			tablePanel.toolbarPanel.enableButtons();
			tablePanel.setFilePath(file.getAbsolutePath());

			saveButton.setEnabled(true);
			saveAsButton.setEnabled(true);
			ClientLog.log("ECE.OPENED");
			return true;
		}
		catch (Exception e)
		{
			ClientLog.log("ECE.exception " + e);
			AppLogger.getInstance().error(AppLogger.stackTraceOf(e));
			Dialogs.ShowErrorDialog(tablePanel, "Unable to open CSV File: " + e.getMessage());
		}
		return false;
	}

	private void saveFile(boolean saveAs)
	{
		boolean success = false;
		ClientLog.log("ECE.save " + file.getAbsolutePath());
		// A non-null message from the model's format check aborts the save before the file is
		// touched.
		final String msg = tablePanel.tableModel.validateFormat();
		if (msg != null)
		{
			Dialogs.ShowErrorDialog(tablePanel, msg);
			return;
		}
		FileWriter f = null;
		try
		{
			// FileWriter truncates the existing file and encodes with the platform default
			// charset.
			f = new FileWriter(file);

			boolean first;
			first = false;
			// The flag turns true after the first field, so a comma precedes every field but the
			// first: A, B, C gives "A,B,C" and then a newline.
			for(String col : tablePanel.tableModel.columnNames)
			{
				if(first) f.append(',');
				first = true;
				// A null cell is written as an empty field (validateFormat above refuses a null
				// heading); values are written without quoting, so validateFormat also refuses any
				// holding a comma, quote or line break.
				if(col != null)
					f.append(col);
			}
			f.append('\n');
			f.flush();
			
			first = false;
			for(String row[] : tablePanel.tableModel.rows)
			{
				// Reset for each row so no row starts with a comma.
				first = false;
				for(String cell : row)
				{
					if(first) f.append(',');
					first = true;
					if(cell != null)
						f.append(cell);
				}
				f.append('\n');
			}
			f.flush();

			ClientLog.log("ECE.SAVED");
			success = true;
		}
		catch (Exception e)
		{
			ClientLog.log("ECE.exception " + e);
			Dialogs.ShowErrorDialog(tablePanel, "Failed to save, " + e);
		}
		finally
		{
			// The writer is closed whether or not writing succeeded, before the file length is
			// read.
			IoUtil.closeQuietly(f);
		}
		// The length is read after the file has been written; when over the limit, the error is
		// shown and the listener is not notified.
		if (file.length() > MAX_FILE_LENGTH)
		{
			Dialogs.ShowErrorDialog(tablePanel, "TDF is too large (" + file.length() + "bytes), must be less than " + MAX_FILE_LENGTH + " bytes\nReduce the number of rows or columns, remove columns that have same value in each row");
			return;
		}
		// A write failure leaves success false, so no listener event is sent.
		if (success)
		{
			if (saveAs)
				listener.actionPerformed(new ActionEvent(this, 0, "tdf_saved_as"));
			else
				listener.actionPerformed(new ActionEvent(this, 0, "tdf_saved"));
		}
	}
}
