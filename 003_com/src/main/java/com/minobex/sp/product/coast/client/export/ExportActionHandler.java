/*
 * Routes the actions emitted by the export panels to per-tab handlers, and builds a test-suite
 * export request from the panels' export tables. Simple moves run on the calling thread: they
 * shift repository items, vendor templates or SUTs between a panel's library table and its export
 * table, then refresh both tables. Library reloads, dependency evaluation, root loading and the
 * file write run on separate loader, evaluator and exporter threads. Each of these first sets the
 * frame's hourglass and initialises the shared progress controller. doExport validates the input,
 * gathers every export table, optionally confirms, asks for a file and only then starts the
 * exporter. showWarnings and confirmContinue use SwingUtilities.invokeAndWait, so they block their
 * caller and must not be called on the event thread itself.
 */
package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.client.widgets.ProgressControllerInterface;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SteFileFilter;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.ProductConstants;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.TestSuiteExportRequest;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;

/**
 * This class processes the ExportListener actions emitted by the export panels.
 * 
 * The actions are performed directly (removing table rows) or via async threads 
 * such as gathering children for a parent row or processing the export file.
 *
 */
final class ExportActionHandler implements ExportListener
{
	/**
	 * Owns the hourglass and is the parent of every dialog shown here, including those raised for
	 * the worker threads.
	 */
	final SSEJInternalFrame frame;
	/**
	 * Initialised with a title just before each background thread starts, so that thread reports
	 * into a freshly set up progress display.
	 */
	final ProgressControllerInterface progress;
	/**
	 * Holds every panel; the data profile, TC sequencer, SIP flow and TC template panels may be
	 * null and are checked before most uses.
	 */
	final ExportTabSet tabs;
	/**
	 * Runs the server queries for templates and test data files synchronously; a non-null return
	 * is an error message, and on one the target panel is left unchanged.
	 */
	final ExportServerClient filter = new ExportServerClient();
	
	ExportActionHandler(SSEJInternalFrame frame, ExportTabSet tabs, ProgressControllerInterface progress)
	{
		this.frame = frame;
		this.tabs = tabs;
		this.progress = progress;
	}
	
	
	/**
	 * Handles the actions emitted by the panels.
	 * Event IDs: 15 = library changed, 16 = vendor changed, 5 = move to export, 10 = remove from export
	 */
	@Override
	public void handleAction(ExportMode mode, ActionEvent ev)
	{
		// Dispatch is by mode first and then by event ID; an ID a mode does not handle (for
		// example 16 in Test mode) falls through and does nothing.
		if (mode == ExportMode.Test)
		{
			// applyLibrary points every library tab at the new library first, so switchMode
			// reloads the current mode's items against the same library the other tabs now use.
			if (ev.getID() == 15)
			{
				ClientLog.log("TSEC.chgTestLibrary");
				// Apply the new library to all tabs and then reload the items
				applyLibrary(tabs.testPanel.getLibraryUid());
				switchMode(ExportMode.Test);
			}
			else if (ev.getID() == 5)
			{
				ClientLog.log("TSEC.moveTestsToExport");
				final ExportSelection sel = new ExportSelection();
				RepositoryItemInfo[] tests = tabs.testPanel.libraryTable.getSelectedItems(); // Get the rows to be exported
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < tests.length; i++)
				{
					// Names starting with an underscore are skipped with one warning dialog each,
					// while the others still go into the selection; if every selected test is
					// skipped, evaluation still runs with no tests.
					if (tests[i].getName().startsWith("_"))
					{
						ClientLog.log("Protected test is not allowed to export");
						Dialogs.ShowWarningDialog(this.frame,tests[i].getName()+" is a protected test, not allowed to export");
					}
					else
					{
					   sb.append(tests[i].getName() + "\n");
					   sel.tests.add(tests[i]);
				   }
				}
				ClientLog.log(sb.toString());
                // Evaluation happens on an ExportEvaluator thread, so the export table is not
                // updated by the time this returns.
                evaluateForExport(sel);
			}
			else if (ev.getID() == 10)
			{
				ClientLog.log("TSEC.removeTestsFromExport");
				removeSelectedItems(tabs.testPanel);
			}
		}
		else if (mode == ExportMode.Tc)
		{
			if (ev.getID() == 15)
			{
				ClientLog.log("TSEC.chgTcLibrary");
				// Apply the new library to all tabs and then reload the items
				applyLibrary(tabs.tcPanel.getLibraryUid());
				switchMode(ExportMode.Tc);
			}
			else if (ev.getID() == 5)
			{
				ClientLog.log("TSEC.moveTcsToExport");
				// Test cases, like tests, DMFs and data profiles, go through background evaluation
				// rather than being moved directly.
				exportTestCases();
			}
			else if (ev.getID() == 10)
			{
				ClientLog.log("TSEC.removeTcsFromExport");
				removeSelectedItems(tabs.tcPanel);
			}
		}
		else if (mode == ExportMode.Dmf)
		{
			if (ev.getID() == 15)
			{
				ClientLog.log("TSEC.chgDmfLibrary");
				// Apply the new library to all tabs and then reload the items
				applyLibrary(tabs.dmfPanel.getLibraryUid());
				switchMode(ExportMode.Dmf);
			}
			else if (ev.getID() == 5)
			{
				ClientLog.log("TSEC.moveDmfsToExport");
				exportDmfs();
			}
			else if (ev.getID() == 10)
			{
				ClientLog.log("TSEC.removeDmfsFromExport");
				removeSelectedItems(tabs.dmfPanel);
			}
		}
		else if (mode == ExportMode.MsgEditor)
		{
			if (ev.getID() == 15)
			{
				ClientLog.log("TSEC.chgMsgEditorLibrary");
				// Apply the new library to all tabs and then reload the items
				applyLibrary(tabs.msgEditorPanel.getLibraryUid());
				switchMode(ExportMode.MsgEditor);
			}
			else if (ev.getID() == 5)
			{
				ClientLog.log("TSEC.moveMsgEditorsToExport");
				// Message editors, TC sequencers, SIP flows, TDFs and TC templates skip evaluation
				// and move straight into the export table through relinkItems.
				relinkItems(tabs.msgEditorPanel);
			}
			else if (ev.getID() == 10)
			{
				ClientLog.log("TSEC.removeMsgEditorsFromExport");
				removeSelectedItems(tabs.msgEditorPanel);
			}
		}
		else if (mode == ExportMode.TcSequencer)
		{
			if (ev.getID() == 15)
			{
				ClientLog.log("TSEC.chgTcSequencerLibrary");
				// Apply the new library to all tabs and then reload the items
				applyLibrary(tabs.tcSequencerPanel.getLibraryUid());
				switchMode(ExportMode.TcSequencer);
			}
			else if (ev.getID() == 5)
			{
				ClientLog.log("TSEC.moveTcSequencersToExport");
				relinkItems(tabs.tcSequencerPanel);
			}
			else if (ev.getID() == 10)
			{
				ClientLog.log("TSEC.removeTcSequencersFromExport");
				removeSelectedItems(tabs.tcSequencerPanel);
			}
		}
		else if (mode == ExportMode.SipFlow)
		{
			if (ev.getID() == 15)
			{
				ClientLog.log("TSEC.chgsipFlowLibrary");
				// Apply the new library to all tabs and then reload the items
				applyLibrary(tabs.sipFlowPanel.getLibraryUid());
				switchMode(ExportMode.SipFlow);
			}
			else if (ev.getID() == 5)
			{
				ClientLog.log("TSEC.moveSipFlowsToExport");
				relinkItems(tabs.sipFlowPanel);
			}
			else if (ev.getID() == 10)
			{
				ClientLog.log("TSEC.removeSipFlowsFromExport");
				removeSelectedItems(tabs.sipFlowPanel);
			}
		}
		else if (mode == ExportMode.DataProfile)
		{
			if (ev.getID() == 15)
			{
				ClientLog.log("TSEC.chgDataProfileLibrary");
				// Apply the new library to all tabs and then reload the items
				applyLibrary(tabs.dataProfilePanel.getLibraryUid());
				switchMode(ExportMode.DataProfile);
			}
			else if (ev.getID() == 5)
			{
				ClientLog.log("TSEC.moveDataProfilesToExport");
				exportDataProfiles();
			}
			else if (ev.getID() == 10)
			{
				ClientLog.log("TSEC.removeDataProfilesFromExport");
				removeSelectedItems(tabs.dataProfilePanel);
			}
		}
		else if (mode == ExportMode.RootTc)
		{
			// No filter for the root tests
			if (ev.getID() == 5)
			{
				ClientLog.log("TSEC.moveRootsToExport");
				tabs.rootTcPanel.getLibraryUid();
				// Root test cases have no library-change branch here; only the export and remove
				// actions are handled.
				final RepositoryItemInfo[] rootItems = tabs.rootTcPanel.libraryTable.getSelectedItems();

				// These three lists are handed empty to RootTestCaseLoader, which runs on its own
				// thread after the hourglass and progress display are set up.
				final List<RepositoryItemInfo> itemsToExport = new ArrayList<>();
				final List<RepositoryItemInfo> filteredItems = new ArrayList<>();
				final List<String> warnings = new ArrayList<>();

				frame.setUpHourGlass();
				progress.init("Evaluating Items for Export", "Evaluating Items for Export");
				new RootTestCaseLoader(this, "RootExporting", rootItems, filteredItems, itemsToExport, warnings).start();
			}
			else if (ev.getID() == 10)
			{
				ClientLog.log("TSEC.removeRootsFromExport");
				removeSelectedItems(tabs.rootTcPanel);
			}
		}
		else if (mode == ExportMode.Avp)
		{
			// The AVP vendor change is handled on the calling thread; if the query fails the panel
			// keeps its previous templates and no error is shown.
			if (ev.getID() == 16)
			{
				final int vendorId = tabs.avpPanel.getVendorId();
				final List<VsaInfo> avpTemplates = new ArrayList<>();
				// The query fills avpTemplates in place, and the return value only signals success
				// (null) or an error message.
				final String errMsg = filter.queryAvpTemplates(vendorId, avpTemplates);
				if (errMsg == null)
				{
					tabs.avpPanel.setVendorTemplates(avpTemplates);
				}
			}
			else if (ev.getID() == 5)
			{
				exportTemplates(tabs.avpPanel);
			}
			else if (ev.getID() == 10)
			{
				removeSelectedTemplates(tabs.avpPanel);
			}
		}
		else if (mode == ExportMode.Vsa)
		{
			// Same flow as the AVP vendor change but against the VSA template query; only this
			// branch logs the change.
			if (ev.getID() == 16)
			{
				ClientLog.log("TSEC.chgVsaVendor");
				final int vendorId = tabs.vsaPanel.getVendorId();
				final List<VsaInfo> vsaTemplates = new ArrayList<>();
				final String errMsg = filter.queryVsaTemplates(vendorId, vsaTemplates);
				if (errMsg == null)
				{
					tabs.vsaPanel.setVendorTemplates(vsaTemplates);
				}
			}
			else if (ev.getID() == 5)
			{
				ClientLog.log("TSEC.moveVsaToExport");
				exportTemplates(tabs.vsaPanel);
			}
			else if (ev.getID() == 10)
			{
				ClientLog.log("TSEC.removeVsaFromExport");
				removeSelectedTemplates(tabs.vsaPanel);
			}
		}
		else if (mode == ExportMode.Tdf)
		{
			// Unlike the other library changes, this neither calls applyLibrary nor starts a
			// loader thread; the panel's library value is passed as the TDF type to a synchronous
			// query.
			if (ev.getID() == 15)
			{
				ClientLog.log("TSEC.chgTdfLibrary");
				final int tdfType = tabs.tdfPanel.getLibraryUid();
				final List<RepositoryItemInfo> tdfs = new ArrayList<>();
				final String errMsg = filter.queryTestDataFiles(tdfType, tdfs);
				if (errMsg == null)
				{
					tabs.tdfPanel.setLibraryItems(tdfs);
				}
			}
			else if (ev.getID() == 5)
			{
				ClientLog.log("TSEC.moveTdfsToExport");
				relinkItems(tabs.tdfPanel);
			}
			else if (ev.getID() == 10)
			{
				ClientLog.log("TSEC.removeTdfsFromExport");
				removeSelectedItems(tabs.tdfPanel);
			}
		}
		else if (mode == ExportMode.TcTemplate)
		{
			if (ev.getID() == 15)
			{
				ClientLog.log("TSEC.chgTcTemplateLibrary");
				applyLibrary(tabs.tcTemplatePanel.getLibraryUid());
				switchMode(ExportMode.TcTemplate);
			}
			else if (ev.getID() == 5)
			{
				ClientLog.log("TSEC.moveTcTemplatesToExport");
				relinkItems(tabs.tcTemplatePanel);
			}
			else if (ev.getID() == 10)
			{
				ClientLog.log("TSEC.removeTcTemplatesFromExport");
				removeSelectedItems(tabs.tcTemplatePanel);
			}
		}
		else if (mode == ExportMode.Sut)
		{
			// SUTs are reloaded from the local ConfigInfoCache rather than from the server.
			if (ev.getID() == 15)
			{
				ClientLog.log("TSEC.chgSutsLibrary");
				loadSuts();
			}
			else if (ev.getID() == 5)
			{
				ClientLog.log("TSEC.moveSutsToExport");
				exportSuts(tabs.sutPanel);
			}
			else if (ev.getID() == 10)
			{
				ClientLog.log("TSEC.removeSutsFromExport");
				removeSelectedSuts(tabs.sutPanel);
			}
		}
		else
		{
			// A mode with no branch is only logged; no dialog is shown.
			ClientLog.log("TSEC.unknown tab: "+mode);
		}
	}

	/**
	 * Applies the selected library to all library tabs
	 *
	 * @param uid - the library to apply
	 */
	private void applyLibrary(int uid)
	{
		// The test, TC, DMF, TDF and message editor panels are always updated; the optional panels
		// only when present, and the root, VSA, AVP and SUT panels never.
		tabs.testPanel.setLibrary(uid);
		tabs.tcPanel.setLibrary(uid);
		tabs.dmfPanel.setLibrary(uid);
		if (tabs.dataProfilePanel != null) tabs.dataProfilePanel.setLibrary(uid);
		tabs.tdfPanel.setLibrary(uid);
		tabs.msgEditorPanel.setLibrary(uid);
		if (tabs.tcSequencerPanel != null) tabs.tcSequencerPanel.setLibrary(uid);
		if (tabs.sipFlowPanel != null) tabs.sipFlowPanel.setLibrary(uid);
		if (tabs.tcTemplatePanel != null) tabs.tcTemplatePanel.setLibrary(uid);
	}
	
	
	/**
	 * Removes the selected items from the export table, returning those of the current library to the library table
	 * @param tc The panel containing the export and library tables
	 */
	private static void removeSelectedItems(RowRemovalContext tc)
	{
		// Selected rows are processed from last to first so that removing a row does not shift the
		// ones still to be removed. With rows {1,3}, row 3 goes first and then row 1; going
		// forward, removing 1 would move the old row 3 to index 2.
		final int uid = tc.getLibraryUid();
		final int[] rows = tc.exportTable.getSelectedRows();
		StringBuilder sb = new StringBuilder();
		for (int i = rows.length - 1; i >= 0; i--)
		{
			RepositoryItemInfo ii = tc.exportTable.model.getItem(rows[i]);
			// Only items whose UID equals the panel's current library UID go back into the library
			// table; the others are simply dropped from the export table. Only the returned items
			// appear in the log.
			if (uid == ii.getUid())
			{
				sb.append(ii.getName() + "\n");
				// Return the item to our lib as well
				tc.libraryTable.model.addItem(ii);
			}
			tc.exportTable.model.removeRow(rows[i]);
		}
		ClientLog.log("Removing:\n"+sb.toString());
		// Both tables are refreshed once after the loop instead of after each row.
		tc.libraryTable.refresh();
		tc.exportTable.refresh();
	}

	/**
	 * Removes ALL items from the export table, returning those of the current library to the library table
	 * @param tc The panel containing the export and library tables
	 */
	private static void removeAllItems(RowRemovalContext tc)
	{
		// Same return rule as removeSelectedItems, applied to every export row, walked from the
		// last index so the indices stay valid during removal.
		final int uid = tc.getLibraryUid();
		final int rowCount = tc.exportTable.getRowCount();
		for (int i = rowCount - 1; i >= 0; i--)
		{
			RepositoryItemInfo ii = tc.exportTable.model.getItem(i);
			if (uid == ii.getUid())
			{
				// Return the item to our lib as well
				tc.libraryTable.model.addItem(ii);
			}
			tc.exportTable.model.removeRow(i);
		}
		tc.libraryTable.refresh();
		tc.exportTable.refresh();
	}

	
	
	/**
	 * Evaluates the selected TCs for export
	 */
	private void exportTestCases()
	{
		// Unlike the test path, test case names are not screened for a leading underscore.
		final ExportSelection sel = new ExportSelection();
		RepositoryItemInfo[] tcs = tabs.tcPanel.libraryTable.getSelectedItems();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tcs.length; i++)
		{
			sb.append(tcs[i].getName() + "\n");
			sel.testCases.add(tcs[i]);
		}
		ClientLog.log(sb.toString());
        evaluateForExport(sel);
	}


	
	/**
	 * Evaluates the selected DMFs for export
	 */
	private void exportDmfs()
	{
		final ExportSelection sel = new ExportSelection();
		tabs.dmfPanel.getLibraryUid();
		RepositoryItemInfo[] dmfs = tabs.dmfPanel.libraryTable.getSelectedItems();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dmfs.length; i++)
		{
			sb.append(dmfs[i].getName() + "\n");
			sel.dmfs.add(dmfs[i]);
		}
		ClientLog.log(sb.toString());
        evaluateForExport(sel);
	}




	/**
	 * Evaluates the selected data profiles for export
	 */
	private void exportDataProfiles()
	{
		// Without a data profile panel this action does nothing at all.
		if (tabs.dataProfilePanel != null)
		{
			final ExportSelection sel = new ExportSelection();
			tabs.dataProfilePanel.getLibraryUid();
			RepositoryItemInfo[] dmfs = tabs.dataProfilePanel.libraryTable.getSelectedItems();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < dmfs.length; i++)
			{
				sb.append(dmfs[i].getName() + "\n");
				sel.dataProfiles.add(dmfs[i]);
			}
			ClientLog.log(sb.toString());
            evaluateForExport(sel);
		}
	}




	/**
	 * Appends the selected library items to the export table, then recomputes the full set of
	 * export items from this library and excludes them from the library table. As a result, an
	 * item never shows in both tables for the current library.
	 */
	private static void relinkItems(RowRemovalContext tc)
	{
		final int uid = tc.getLibraryUid();
		final RepositoryItemInfo[] msgEditors = tc.libraryTable.getSelectedItems();
		// Move selected items to the export table
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < msgEditors.length; i++)
		{
			sb.append(msgEditors[i].getName() + "\n");
			tc.exportTable.model.addItem(msgEditors[i]);
		}
		ClientLog.log(sb.toString());
		// The exclusion uses the whole export set for this library, not just the new selection, so
		// items added earlier also stay hidden.
		Set<RepositoryItemInfo> children = tc.exportTable.model.getItemsForLibrary(uid);
		tc.libraryTable.model.excludeItems(uid, children);
		tc.libraryTable.refresh();
		tc.exportTable.refresh();
	}

	
	/**
	 * Template counterpart of relinkItems, keyed by the panel's vendor ID instead of a library
	 * UID; templates already exported for that vendor are excluded from the library table.
	 */
	private static void exportTemplates(ExportPanel tc)
	{
		final int uid = tc.getVendorId();
		final VsaInfo[] avpTemplates = tc.libraryTable.getSelectedItems();
		// Move selected templates to the export table
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < avpTemplates.length; i++)
		{
			sb.append(avpTemplates[i].getDisplayName() + "\n");
			tc.exportTable.model.addTemplate(avpTemplates[i]);
		}
		ClientLog.log(sb.toString());
		Set<VsaInfo> children = tc.exportTable.model.getTemplatesForVendor(uid);
		tc.libraryTable.model.excludeTemplates(children);
		tc.libraryTable.refresh();
		tc.exportTable.refresh();
	}
	
	
	/**
	 * Walks the selected rows backwards for stable indices; only templates whose vendorId matches
	 * the panel's current vendor return to the library table, and only those are logged.
	 */
	private static void removeSelectedTemplates(ExportPanel tc)
	{
		final int uid = tc.getVendorId();
		final int[] avpRows = tc.exportTable.getSelectedRows();
		StringBuilder sb = new StringBuilder();
		for (int i = avpRows.length - 1; i >= 0; i--)
		{
			VsaInfo ii = tc.exportTable.model.getTemplate(avpRows[i]);
			if (uid == ii.vendorId)
			{
				sb.append(ii.getDisplayName() + "\n");
				// Return the template to our lib as well
				tc.libraryTable.model.addTemplate(ii);
			}
			tc.exportTable.model.removeRow(avpRows[i]);
		}
		ClientLog.log("Removing:\n"+sb.toString());
		tc.libraryTable.refresh();
		tc.exportTable.refresh();
	}
	
	
	/**
	 * Empties the whole template export table, returning only the current vendor's templates to
	 * the library table.
	 */
	private static void removeAllTemplates(ExportPanel tc)
	{
		final int uid = tc.getVendorId();
		final int rowCount = tc.exportTable.getRowCount();
		for (int i = rowCount - 1; i >= 0; i--)
		{
			VsaInfo ii = tc.exportTable.model.getTemplate(i);
			if (uid == ii.vendorId)
			{
				// Return the template to our lib as well
				tc.libraryTable.model.addTemplate(ii);
			}
			tc.exportTable.model.removeRow(i);
		}
		tc.libraryTable.refresh();
		tc.exportTable.refresh();
	}


	/**
	 * Gathers a list of the summary of all the SUTs the system knows about and shows them in the Export UI table
	 */
	final void loadSuts()
	{
		// The SUT count is read from the cache on every loop pass, and each SUT is fetched by
		// index, so the list follows the cache order.
		List<SutInfo> sils = new ArrayList<>();
		for (int sutnum = 0; sutnum < ConfigInfoCache.getInstance().getSutCount(); sutnum++)
		{
			sils.add(ConfigInfoCache.getInstance().getSut(sutnum));
		}
		tabs.sutPanel.setSuts(sils);
	}

	
	/**
	 * SUTs have no library or vendor key, so the whole export set is excluded from the library
	 * table after the selection is added.
	 */
	private static void exportSuts(SutRemovalContext tc)
	{
		final SutInfo[] suts = tc.libraryTable.getSelectedItems();
		// Move selected SUTs to the export table
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < suts.length; i++)
		{
			sb.append(suts[i].getName() + "\n");
			tc.exportTable.model.addSut(suts[i]);
		}
		ClientLog.log(sb.toString());
		Set<SutInfo> children = tc.exportTable.model.getSutSet();
		tc.libraryTable.model.excludeSuts(children);
		tc.libraryTable.refresh();
		tc.exportTable.refresh();
	}
	
	
	/**
	 * Every removed SUT goes back to the library table unconditionally, since there is no library
	 * or vendor to match against.
	 */
	private static void removeSelectedSuts(SutRemovalContext tc)
	{
		final int[] suts = tc.exportTable.getSelectedRows();
		StringBuilder sb = new StringBuilder();
		for (int i = suts.length - 1; i >= 0; i--)
		{
			SutInfo ii = tc.exportTable.model.getSut(suts[i]);
			sb.append(ii.getName() + "\n");
			// Return the SUT to our lib as well
			tc.libraryTable.model.addSut(ii);
			tc.exportTable.model.removeRow(suts[i]);
		}
		ClientLog.log("Removing:\n"+sb.toString());
		tc.libraryTable.refresh();
		tc.exportTable.refresh();
	}
	
	
	/**
	 * Clears every SUT row from the last index down, returning each one to the library table.
	 */
	private static void removeAllSuts(SutRemovalContext tc)
	{
		final int rowCount = tc.exportTable.getRowCount();
		for (int i = rowCount - 1; i >= 0; i--)
		{
			SutInfo ii = tc.exportTable.model.getSut(i);
			// Return the SUT to our lib as well
			tc.libraryTable.model.addSut(ii);
			tc.exportTable.model.removeRow(i);
		}
		tc.libraryTable.refresh();
		tc.exportTable.refresh();
	}


	/**
	 * Resets the library panels and refreshes their tables
	 */
	final void resetLibraryPanels()
	{
		// Only five panels are reset here; the optional panels and the template, root and SUT
		// panels are left as they are.
		tabs.testPanel.reset();
		tabs.testPanel.libraryTable.refresh();
		tabs.testPanel.exportTable.refresh();
		tabs.tcPanel.reset();
		tabs.tcPanel.libraryTable.refresh();
		tabs.tcPanel.exportTable.refresh();
		tabs.dmfPanel.reset();
		tabs.dmfPanel.libraryTable.refresh();
		tabs.dmfPanel.exportTable.refresh();
		tabs.msgEditorPanel.reset();
		tabs.msgEditorPanel.libraryTable.refresh();
		tabs.msgEditorPanel.exportTable.refresh();

		tabs.tdfPanel.reset();
		tabs.tdfPanel.libraryTable.refresh();
		tabs.tdfPanel.exportTable.refresh();
	}

	/**
	 * Takes the items already to be exported out of the library tables, so none is listed in both;
	 * a table changes (and loses its selection) only when it held such an item
	 */
	final void clearLibraries()
	{
		// Each item panel is pruned against its own current library UID, so an item exported from
		// another library stays listed.
		for (RowRemovalContext<?> tc : tabs.itemPanels())
		{
			final int uid = tc.getLibraryUid();
			tc.libraryTable.model.excludeItems(uid, tc.exportTable.model.getItemsForLibrary(uid));
		}
		// SUTs are pruned against the whole export set, since they carry no library key.
		tabs.sutPanel.libraryTable.model.excludeSuts(tabs.sutPanel.exportTable.model.getSutSet());
	}

	/**
	 * Removes all items from the export tables and resets the panels
	 */
	final void clearExport()
	{		
		final List<RepositoryItemInfo> sessions = new ArrayList<>();
		final List<RepositoryItemInfo> tcmds = new ArrayList<>();

		// Each panel's export rows are emptied before the panel is reset, so matching items are
		// handed back to the library model first.
		removeAllItems(tabs.testPanel);
		tabs.testPanel.reset();
		tabs.testPanel.libraryTable.refresh();

		removeAllItems(tabs.tcPanel);
		tabs.tcPanel.reset();
		tabs.tcPanel.libraryTable.refresh();

		removeAllItems(tabs.rootTcPanel);
		tabs.rootTcPanel.reset();
		tabs.rootTcPanel.libraryTable.refresh();

		removeAllItems(tabs.dmfPanel);
		tabs.dmfPanel.reset();
		tabs.dmfPanel.libraryTable.refresh();
		
		removeAllItems(tabs.msgEditorPanel);
		tabs.msgEditorPanel.reset();
		tabs.msgEditorPanel.libraryTable.refresh();
			
		removeAllItems(tabs.tdfPanel);
		tabs.tdfPanel.reset();
		tabs.tdfPanel.libraryTable.refresh();

		removeAllTemplates(tabs.vsaPanel);
		tabs.vsaPanel.reset();
		tabs.vsaPanel.libraryTable.refresh();

		removeAllTemplates(tabs.avpPanel);
		tabs.avpPanel.reset();
		tabs.avpPanel.libraryTable.refresh();
		
		removeAllSuts(tabs.sutPanel);
		// The SUT panel is brought up to date with update() rather than reset().
		tabs.sutPanel.update();
		tabs.sutPanel.libraryTable.refresh();
	}




	/**
	 * Gathers the selected items, asks for confirmation and a file name and then starts the export thread
	 */
	final void doExport()
	{

		// Must be Suite name filled in
		if (tabs.suiteNameField.getText().length() == 0)
		{
			showError("Suite Name must be filled out");
			tabs.suiteNameField.requestFocus();
			return;
		}

		// Gather the checked sessions
		final List<MasterSessionInfo> sessions = tabs.testPanel.exportTable.model.details;

		// Gather the roots
		final Vector<ScriptInfo> roots = new Vector<>();
		// Root test cases are included only when the official box is both visible and selected.
		// The signing warning is shown here, before confirmation, so it appears even if the user
		// later cancels.
		if (tabs.officialCheckBox.isVisible() && tabs.officialCheckBox.isSelected())
		{		
			roots.addAll(tabs.rootTcPanel.exportTable.model.details);
			Dialogs.ShowWarningDialog(this.frame, Strings.InHtml("Official Test Suites must be signed before they can be imported.<br/>Be sure to properly sign the Test Suite before attempting an import into a TAS"));
		}

		// Gather the checked tests
		final List<ScriptInfo> tests = tabs.tcPanel.exportTable.model.details;
		
		// Gather the DMF references
		final List<RepositoryItemInfo> dmfs = tabs.dmfPanel.exportTable.model.items;
		// Each reference pairs the item's UID with its name; the request carries only these pairs
		// for DMFs.
		final Vector<IdNamePair> dmfRefs = new Vector<>();
		for (int i = 0; i < dmfs.size(); i++)
		{
			dmfRefs.add(new IdNamePair(dmfs.get(i).getUid(), dmfs.get(i).getName()));
		}
		
		// Gather the data profile references
		final List<IdNamePair> tpRefs = new ArrayList<>();
		// A missing optional panel leaves its reference list empty, which adds zero to the total
		// below.
		if (tabs.dataProfilePanel != null)
		{
			final List<RepositoryItemInfo> tps = tabs.dataProfilePanel.exportTable.model.items;
			for (int i = 0; i < tps.size(); i++)
			{
				tpRefs.add(new IdNamePair(tps.get(i).getUid(), tps.get(i).getName()));
			}
		}
		
		// Gather the TDF references
		final List<RepositoryItemInfo> tdfs = tabs.tdfPanel.exportTable.model.items;
		final List<IdNamePair> tdfRefs = new ArrayList<>();
		for (int i = 0; i < tdfs.size(); i++)
		{
			tdfRefs.add(new IdNamePair(tdfs.get(i).getUid(), tdfs.get(i).getName()));
		}
		
		// Gather the MsgEditor references
		final List<RepositoryItemInfo> msgEds = tabs.msgEditorPanel.exportTable.model.items;
		final List<IdNamePair> msgEdRefs = new ArrayList<>();	
		for (int i = 0; i < msgEds.size(); i++)
		{
			msgEdRefs.add(new IdNamePair(msgEds.get(i).getUid(), msgEds.get(i).getName()));
		}
		
		// Gather the TcSequencer references
		final List<IdNamePair> sequencerRefs = new ArrayList<>();
		if (tabs.tcSequencerPanel != null)
		{
			final List<RepositoryItemInfo> sequencers = tabs.tcSequencerPanel.exportTable.model.items;
			for (int i = 0; i < sequencers.size(); i++)
			{
				sequencerRefs.add(new IdNamePair(sequencers.get(i).getUid(), sequencers.get(i).getName()));
			}
		}

		// Gather the SipFlow references
		final List<IdNamePair> sipFlowRefs = new ArrayList<>();
		if (tabs.sipFlowPanel != null)
		{
			final List<RepositoryItemInfo> sipFlows = tabs.sipFlowPanel.exportTable.model.items;
			for (int i = 0; i < sipFlows.size(); i++)
			{
				sipFlowRefs.add(new IdNamePair(sipFlows.get(i).getUid(), sipFlows.get(i).getName()));
			}
		}

		// Gather the TcTemplate references
		final List<IdNamePair> tcTemplateRefs = new ArrayList<>();
		if (tabs.tcTemplatePanel != null)
		{
			final List<RepositoryItemInfo> tcTemplates = tabs.tcTemplatePanel.exportTable.model.items;
			for (int i = 0; i < tcTemplates.size(); i++)
			{
				tcTemplateRefs.add(new IdNamePair(tcTemplates.get(i).getUid(), tcTemplates.get(i).getName()));
			}
		}
		
		// Create a list of ALL the VSA and AVP templates to export
		final List<VsaInfo> vsaTemplates = tabs.vsaPanel.exportTable.model.templates;
		final List<VsaInfo> avpTemplates = tabs.avpPanel.exportTable.model.templates;
		// There could be duplicates, so keep one vendor entry per vendor number
		final Map<Integer, IdNamePair> avpVdrs = new HashMap<>();
		for (int i = 0; i < vsaTemplates.size(); i++)
		{
			VsaInfo avp = vsaTemplates.get(i);
			// Templates with vendor ID 0 add no vendor entry.
			if (avp.vendorId != 0)
			{
				avpVdrs.put(avp.vendorId, new IdNamePair(avp.vendorId, tabs.vsaPanel.libraryTable.model.getVendorName(avp.vendorId)));
			}
		}
		for (int i = 0; i < avpTemplates.size(); i++)
		{
			VsaInfo avp = avpTemplates.get(i);
			if (avp.vendorId != 0)
			{
				avpVdrs.put(avp.vendorId, new IdNamePair(avp.vendorId, tabs.avpPanel.libraryTable.model.getVendorName(avp.vendorId)));
			}
		}
		
		// Gather the SUT configuration 
		final List<SutInfo> suts = tabs.sutPanel.exportTable.model.suts;
		
		// Count everything selected for export
		final int objTotal = sessions.size() + roots.size() + tests.size() + 
							 dmfRefs.size() + tpRefs.size() + tdfRefs.size() + 
							 msgEdRefs.size() + sequencerRefs.size() + sipFlowRefs.size() + tcTemplateRefs.size() + 
				 			 vsaTemplates.size() + avpTemplates.size() + suts.size();
		if (objTotal == 0)
		{
			showError("Nothing selected for export");
			return;
		}

		
		// Confirmation
		if (tabs.confirmCheckBox.isSelected())
		{
			StringBuilder sb = new StringBuilder();
			// itemCount estimates the dialog's line count: 2 per section heading plus 1 per
			// non-null name. For example, 3 test cases and 1 DMF give 2+3+2+1 = 8, so the height
			// is 150 + 8*20 = 310.
			int itemCount=0;
			if (sessions.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>Test Sessions:</h3>");
				for (int i = 0; i < sessions.size(); i++)
				{
					MasterSessionInfo tmp = sessions.get(i);
					if (tmp != null)
					{
						sb.append(tmp.getCommon().getName());
						sb.append("<br>");
						itemCount++;
					}
				}
			}
				
			// Repeats the official condition, though roots is already empty when that condition is
			// false.
			if (tabs.officialCheckBox.isVisible() && tabs.officialCheckBox.isSelected() && roots.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>Root Test Cases:</h3>");
				for (int i = 0; i < roots.size(); i++)
				{
					ScriptInfo tmp = roots.get(i);
					if (tmp != null)
					{
						sb.append(tmp.getName());
						sb.append("<br>");
						itemCount++;
					}
				}
			}
					
			if (tests.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>Test Cases:</h3>");
				for (int i = 0; i < tests.size(); i++)
				{
					ScriptInfo tmp = tests.get(i);
					if (tmp != null)
					{
						sb.append(tmp.getName());
						sb.append("<br>");
						itemCount++;
					}					
				}
			}
			if (dmfRefs.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>DMFs:</h3>");
				for (IdNamePair tmp : dmfRefs)
				{
					if (tmp != null)
					{
						sb.append(tmp.getName());
						sb.append("<br>");
						itemCount++;
					}					
				}
			}

			if (tdfRefs.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>TDFs:</h3>");
				for (IdNamePair tmp : tdfRefs)
				{
					if (tmp != null)
					{
						sb.append(tmp.getName());
						sb.append("<br>");
						itemCount++;
					}					
				}
			}

			if (tpRefs.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>Data Profiles:</h3>");
				for (IdNamePair tmp : tpRefs)
				{						
					if (tmp != null)
					{
						sb.append(tmp.getName());
						sb.append("<br>");
						itemCount++;
					}					
				}
			}

			if (msgEdRefs.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>Message Editors:</h3>");
				for (IdNamePair tmp : msgEdRefs)
				{					
					if (tmp != null)
					{
						sb.append(tmp.getName());
						sb.append("<br>");
						itemCount++;
					}					
				}
			}

			if (sequencerRefs.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>TC Sequencers:</h3>");
				for (IdNamePair tmp : sequencerRefs)
				{					
					if (tmp != null)
					{
						sb.append(tmp.getName());
						sb.append("<br>");
						itemCount++;
					}					
				}
			}

			if (sipFlowRefs.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>SIP Flows:</h3>");
				for (IdNamePair tmp : sipFlowRefs)
				{					
					if (tmp != null)
					{
						sb.append(tmp.getName());
						sb.append("<br>");
						itemCount++;
					}					
				}
			}

			if (tcTemplateRefs.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>TC Templates:</h3>");
				for (IdNamePair tmp : tcTemplateRefs)
				{					
					if (tmp != null)
					{
						sb.append(tmp.getName());
						sb.append("<br>");
						itemCount++;
					}					
				}
			}
			
			if (vsaTemplates.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>VSA Templates:</h3>");
				for (int i = 0; i < vsaTemplates.size(); i++)
				{
					VsaInfo tmp = vsaTemplates.get(i);
					if (tmp != null)
					{
						sb.append(tmp.getDisplayName());
						sb.append("<br>");
						itemCount++;
					}					
				}
			}

			if (avpTemplates.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>AVP Templates:</h3>");
				for (int i = 0; i < avpTemplates.size(); i++)
				{
					VsaInfo tmp = avpTemplates.get(i);
					if (tmp != null)
					{
						sb.append(tmp.getDisplayName());
						sb.append("<br>");
						itemCount++;
					}					
				}
			}	
			
			// Vendor entries are listed for the user even though they were not part of the total
			// that decided whether there was anything to export.
			if (avpVdrs.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>VSA/AVP Vendors:</h3>");
				for (IdNamePair tmp : avpVdrs.values())
				{					
					if (tmp != null)
					{
						sb.append(tmp.getName());
						sb.append("<br>");
						itemCount++;
					}					
				}
			}

			if (suts.size() > 0)
			{	
				itemCount+=2;
				sb.append("<h3>SUTs:</h3>");
				for (int i = 0; i < suts.size(); i++)
				{
					SutInfo tmp = suts.get(i);
					if (tmp != null)
					{
						sb.append(tmp.getName());
						sb.append("<br>");
						itemCount++;
					}					
				}
			}


			final String html = sb.toString();
			final int rows = itemCount;

			JScrollPane sp = new JScrollPane();
			HTMLDocument doc = new HTMLDocument();
			JTextPane tp = new JTextPane(doc);
			tp.setContentType("text/html");
			// The prompt is added to the gathered sections, and the whole body is rendered as HTML
			// in a read-only pane.
			String body = "<html><body>" + html +"<br><b>Do you want to export these?</b></body></html>";
			tp.setText(body);
			tp.setEditable(false);
			sp.setViewportView(tp);
			JOptionPane jop = new JOptionPane(sp, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION);
			JDialog jd = jop.createDialog(this.frame, "Export Items Confirmation");
			jd.setResizable(true);
			// The height grows by 20 per estimated line and is capped at 600; for example, 30
			// lines would give 750 and so 600. The width stays at 400.
			int height = 150 + rows * 20;
			if (height > 600)
			{
				height = 600;
			}
			jd.setSize(400, height);
			jd.setLocationRelativeTo(this.frame);
			// The dialog is modal, so this call returns only once the user answers or closes it.
			jd.setVisible(true);
			// Only an explicit Yes continues; No, or closing the dialog (which leaves a null or
			// non-Yes value), abandons the export with nothing changed.
			if (!(jop.getValue() != null && jop.getValue().equals(JOptionPane.YES_OPTION)))
			{
				return;
			}
		}

		// The object count is passed to the exporter with the request.
		final int total = objTotal;
		final TestSuiteExportRequest suite = new TestSuiteExportRequest();
		// The sessions, test cases and VSA templates are wrapped in new Vectors as the request's
		// lists.
		suite.setTestCases(new Vector<>(tests));
		suite.setRootTestCases(roots);
		suite.setTestSessions(new Vector<>(sessions));
		suite.setDmfs(dmfRefs);
		suite.setMsgEditors(msgEdRefs);
		suite.setTcSequencers(sequencerRefs);
		suite.setSipFlows(sipFlowRefs);
		suite.setTcTemplates(tcTemplateRefs);
		suite.setDataProfiles(tpRefs);
		suite.setTemplates(new Vector<>(vsaTemplates));
		// AVP templates are appended to the same vector as the VSA templates, so the request holds
		// one combined template list.
		suite.getTemplates().addAll(avpTemplates);
		suite.setTdfs(tdfRefs);
		suite.setVendors(new Vector<>(avpVdrs.values()));
		suite.setSuts(suts);
		suite.setOfficial(tabs.officialCheckBox.isVisible() && tabs.officialCheckBox.isSelected());
		suite.setTargetIndex(tabs.targetSelector.getSelectedIndex());
		suite.setName(tabs.suiteNameField.getText());
		// The request's version is the version field behind a fixed prefix, while the default file
		// name below uses the field text alone.
		suite.setVersion("24.3." + tabs.versionField.getText());
		SSEJFileChooser.DefaultApprover dfa = new SSEJFileChooser.DefaultApprover("ste");
		SSEJFileChooser fc = FileChooserFactory.create(this.frame, "SEM", dfa);
		SteFileFilter suiteFilter = new SteFileFilter("ste");
		// Turning off the accept-all filter and resetting the list leaves the suite filter as the
		// only choice.
		fc.setAcceptAllFileFilterUsed(false);
		fc.resetChoosableFileFilters();
		fc.setFileFilter(suiteFilter);
		// The default name is suite name, file tag and version joined by dots, plus the extension;
		// for suite "Core" and version "7" it reads Core, then the tag, then 7, with ".ste" at the
		// end.
		String defaultName = tabs.suiteNameField.getText() + "." + ProductConstants.FILE_TAG + "." + tabs.versionField.getText();
		defaultName = defaultName + ".ste";
		fc.setSelectedFile(new File(defaultName));

		
		// Only an approved save starts the exporter thread, with the absolute path; any other
		// outcome clears the hourglass and exports nothing.
		if (SSEJFileChooser.APPROVE_OPTION == fc.showSaveDialog(this.frame))
		{
			final String fileName = fc.getSelectedFile().getAbsolutePath();
			
			// Progress and hourglass are set up before the thread starts so the exporter can
			// report into them from the outset.
			progress.init("Exporting Test Suite", "Exporting Test Suite");
			frame.setUpHourGlass();

			new TestSuiteExporter(this, total, suite, fileName).start();
		}
		else
		{
			this.frame.cleanUpHourGlass();
		}
	}

	
	
	/**
	 * Reloads the library items for the given mode in a background thread
	 * @param mode The target mode
	 */
	final void switchMode(final ExportMode mode)
	{
		// The hourglass and progress display are set before ExportLibraryLoader starts, and the
		// call returns at once while the reload runs.
		ClientLog.log("TSEC.switching to "+mode);
		frame.setUpHourGlass();
		progress.init("Updating", "Updating Library Items");
		new ExportLibraryLoader(this, mode).start();
	}
	
	
	/**
	 * Evaluates the selection for export in a background thread
	 */
	private void evaluateForExport(final ExportSelection sel)
	{
		// Shared entry point for the evaluated paths (tests, test cases, DMFs, data profiles); the
		// evaluator thread receives the selection as built.
		frame.setUpHourGlass();
		progress.init("Evaluating Items for Export", "Evaluating Items for Export");
		new ExportEvaluator(this, sel).start();
	}
	
	
	final void applyImport(final ExportSelection sel)
	{
		// Replaces the contents of six export tables from the selection; TDFs and message editors
		// carry no detail list, so null is passed for them.
		tabs.testPanel.exportTable.model.setItems(sel.tests, sel.testDetails);
		tabs.tcPanel.exportTable.model.setItems(sel.testCases, sel.testCaseDetails);
		tabs.dmfPanel.exportTable.model.setItems(sel.dmfs, sel.dmfDetails);
		tabs.tdfPanel.exportTable.model.setItems(sel.tdfs, null);
		tabs.msgEditorPanel.exportTable.model.setItems(sel.msgEditors, null);
		tabs.dataProfilePanel.exportTable.model.setItems(sel.dataProfiles, sel.dataProfileDetails);				
		//  Add our SUTs to the table model
		SutTableModel em = tabs.sutPanel.exportTable.model;
		// SUTs are appended to the current export list rather than replacing it, and longestName
		// is raised to the longest name seen.
		List<SutInfo> sils = sel.suts;
		for (int i = 0; i < sils.size(); i++)
		{
			SutInfo si = sils.get(i);
			em.suts.add(si);
			if (em.longestName.length() < si.getName().length())
			{
				em.longestName = si.getName();
			}
		}
		// The list was edited directly, bypassing model notifications, so a full data-changed
		// event is fired before the panel updates.
		em.fireTableDataChanged();
		tabs.sutPanel.update();
	}
	
	
	/**
	 * Compares the supplied name/uid to the names in the list of selected items
	 * @param donors The items to search
	 * @param uid The UID of the name to check
	 * @param name The name of the item to check
	 * @return Zero for an exact match, 1 for name does not match, and -1 for name matches but uid does not
	 */
	static int compareItem(List<RepositoryItemInfo> donors, int uid, String name)
	{
		// The first entry with a matching name decides the result, and later entries with that
		// name are never examined. With donors [("A", UID 3)], asking for "A" with UID 4 gives -1,
		// "A" with UID 3 gives 0, and "B" gives 1; an empty list gives 1.
		RepositoryItemInfo ii;
		for (int i = 0; i < donors.size(); i++)
		{
			ii = donors.get(i);
			if (ii.getName().equals(name))
			{
				if (ii.getUid() == uid)
				{
					return 0;
				}
				else
				{
					return -1;
				}
			}
		}
		return 1;
	}
	
	
	/**
	 * Compares the supplied name to the names in the list of selected SUTs
	 * @param nlist The list of named suts to search
	 * @param name The name of the item to check
	 * @return Zero for an exact match, 1 for name does not match
	 */
	private static int findSutIndex(List<SutInfo> nlist, String name)
	{
		// The result is a match flag, not a position: 0 on the first name match, otherwise 1,
		// which is also the result for an empty list.
		SutInfo si;
		for (int i = 0; i < nlist.size(); i++)
		{
			si = nlist.get(i);
			if (si.getName().equals(name))
			{
				return 0;
			}
		}
		return 1;
	}


	final void showWarnings(final List<String> warnings)
	{
		try
		{
			// invokeAndWait runs the dialog on the event thread and blocks the calling worker
			// until it has been built and dismissed.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					StringBuilder sb = new StringBuilder();
					JScrollPane sp = new JScrollPane();
					JTextArea tp = new JTextArea();
					sp.setViewportView(tp);
					JOptionPane jop = new JOptionPane(sp);
					// rows starts at 5 and adds one per warning, and the height is 25 per row
					// capped at 500. With 3 warnings it is 8*25 = 200; with 16 it would be 525 and
					// so becomes 500.
					int rows = 5;
					for (int i = 0; i < warnings.size(); i++)
					{
						sb.append(warnings.get(i));
						sb.append("\n");
						rows++;
					}
					ClientLog.log("TSEC.warnings:\n"+sb.toString());
					tp.setText(sb.toString());
					tp.setEditable(false);
					// The dialog is modal, so setVisible below returns only after the user closes
					// it.
					JDialog jd = jop.createDialog(frame, "Export Items Warnings/Errors");
					jd.setResizable(true);
					int height = rows * 25;
					if (height > 500)
					{
						height = 500;
					}
					jd.setSize(400, height);
					jd.setLocationRelativeTo(frame);
					jd.setVisible(true);
				}
			});
		}
		catch (InterruptedException e)
		{
			// An interruption or a failure in the dialog code is only printed; the caller carries
			// on as if the warnings had been shown.
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}


	private boolean confirmContinue(final String whatAreWe)
	{
		// The one-element array lets the anonymous Runnable report back a result, since it can
		// only capture effectively final locals.
		final boolean[] rc = new boolean[1];
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					// Anything but Yes (No, closing the dialog, or an exception) leaves rc[0]
					// false, so the caller treats it as a refusal.
					if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(frame, whatAreWe + "\nDo you want to continue?", "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
					{
						rc[0] = true;
					}
				}
			});
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return rc[0];
	}


	final void showError(String msg)
	{
		// Unlike showWarnings, this shows the dialog on the caller's own thread without switching
		// to the event thread.
		Dialogs.ShowErrorDialog(frame, msg);
	}
}
