package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.ProductClientSettings;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRequest;
import com.minobex.sp.product.coast.comm.xml.system.SaveResult;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TestCaseParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public final class RepositoryItemDialog2 extends JDialog implements ActionListener
{
	private final String baseTitle;
	private final int itemType;
	private final int previousLibraryId;
	
	private RepositoryItemInfo result = null;
	
	private final RepositoryQuery queryService = new RepositoryQuery();
	
	
	public RepositoryItemDialog2(Window parent, String title, int itemType, int previousLibraryId, RepositoryItemInfo resource)
	{
		this(parent, title, itemType, previousLibraryId, previousLibraryId, resource);
		
	}
	
	public RepositoryItemDialog2(Window parent, String title, int itemType, int previousLibraryId, int firstToShow, RepositoryItemInfo resource)
	{
		super(parent, title);

		// Item types 6 and 12 share the test case column. Each other known type chooses the table
		// mode and heading of its second column. Unknown types use the default table.
		if (itemType == 6 || itemType == 12)
		{
			resourceList = new LibraryTable(defaultColumnWidths, LibraryTable.MODE_TEXT, "Test Case");
		}
		else
		{
			switch (itemType)
			{
				case 2:
					resourceList = new LibraryTable(defaultColumnWidths, LibraryTable.MODE_TEXT, "Protocol"); 
					break;
				case 4:
					resourceList = new LibraryTable(defaultColumnWidths, LibraryTable.MODE_TEXT, "Protocol");
					break;
				case 8:
					resourceList = new LibraryTable(defaultColumnWidths, LibraryTable.MODE_FLOW, "I/F - Flow ID");
					break;
				case 10:
					resourceList = new LibraryTable(defaultColumnWidths, LibraryTable.MODE_ODC, "TC-ODC-Operation");
					break;
				case 11:
					resourceList = new LibraryTable(defaultColumnWidths, LibraryTable.MODE_TEXT, "Type");
					break;
				case 16:
					resourceList = new LibraryTable(defaultColumnWidths, LibraryTable.MODE_FLOW, "I/F - Flow ID");
					break;
				default:
					resourceList = new LibraryTable(defaultColumnWidths);
					break;
			}
		}

		
		this.baseTitle = title;
		this.itemType = itemType;
		this.previousLibraryId = previousLibraryId;
		Collection<LibraryInfo> libraries = ConfigInfoCache.getInstance().getLibraries(false, true);
		librarySelector = new LibrarySelector(itemType, libraries, this);
		
		try
		{
			jbInit();
			
			if (resource == null)
			{
				resource = new RepositoryItemInfo(itemType);
			}
			
			AppContext.User user = AppContext.getCurrentUser();
			LibraryInfo myLibrary = new LibraryInfo(user.getUserLibraryId(), user.getUserName(), null);
			
			// SSE libraries are replaced by the user's own library
			if (LibraryInfo.IsSSE(firstToShow))
			{
				firstToShow = user.getUserLibraryId();
			}
			
			// An empty name means a new item. It opens the library last used for this item type,
			// or the user's own library when that one is not in the list.
			if (resource.getName().length() == 0)
			{
				boolean notFound = true;
				
				// New Resource, show the same library the user saved to last time for this resource type
				String lastLibrary = ProductClientSettings.getInstance().restoreProperLibrary(itemType, null);
				
				for (LibraryInfo library : libraries)
				{
					if (library.toString().equals(lastLibrary))
					{
						librarySelector.selectLibrary(lastLibrary);
						notFound = false;
						break;
					}
				}
				if (notFound)
				{
					// If the last library used is not visisble, show user repository by default instead.
					librarySelector.selectLibrary(myLibrary.toString());
				}
			}
			else
			{
				// Existing item: select the library it came from (or the user's own library),
				// and disable the copy option when that library was found.
				boolean notFound = true;
				String fromLibrary = null;
				// Stops at the item's own library if found. Otherwise it falls back to the user's
				// library if that one was seen in the list. The copy controls are disabled only
				// when the item's own library was found.
				for (LibraryInfo library : libraries)
				{
					if (library.getId() == previousLibraryId)
					{
						fromLibrary = library.toString();
						notFound = false;
						break;
					}
					else if (library.getId() == myLibrary.getId())
					{
						fromLibrary = myLibrary.toString();
					}
				}
				if (fromLibrary != null)
				{
					librarySelector.selectLibrary(fromLibrary);
				}
				if (!notFound)
				{
					copyCombo.setEnabled(false);
					copyLabel.setEnabled(false);
				}
			}
			resourceList.selectByName(resource.getName());
			// With firstToShow of -3 or -2 the name and description fields are left empty, so the
			// user must type a new name.
			if (firstToShow != -3 && firstToShow != -2)
			{
				nameField.setText(resource.getName());
				descriptionField.setText(resource.getDescription());
			}
			// Each keyword is added with a leading space and the text is trimmed each time. For
			// example ["a","b"] becomes " a" and then "a b".
			for (int i = 0; i < resource.getKeywords().size(); i++)
			{
				keywordsField.setText(keywordsField.getText().trim() + " " + resource.getKeywords().get(i));
			}
			// The listener is added after the first selectByName, so the preselection does not
			// overwrite the fields that were just filled.
			resourceList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					RepositoryItemInfo item = resourceList.getSelectedItem();
					if (item != null)
					{
						setName(item.getName());
						setDescription(item.getDescription());
						setKeywords(item.getKeywords());
					}
				}
			});
			// Loads the items of the chosen library and sets the title. This must run after jbInit
			// and after the library is selected.
			updateControls();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Show this modal dialog and return the user's input, including target library.
	 */
	public RepositoryItemInfo showModal(int flags)
	{
		//
		// Setup any last minute variables
		//
		keepLinkButton.setVisible(flags == 3);
		keepCopyButton.setVisible(flags == 3);
		copyLabel.setVisible(false);
		copyCombo.setVisible(false);
		//
		// Display
		//
		if (lastSize == null)
		{
			this.setSize(new Dimension(775, 350));
		}
		else
		{
			this.setSize(lastSize);
			this.splitPane.setDividerLocation(lastDividerLocation);
		}
		// The library the constructor chose (the item's own, or the user's) stays; the last one
		// used is shown only when it chose none.
		if (librarySelector.getSelectedIndex() < 0)
		{
			librarySelector.setSelectedIndex(lastSelectedIndex);
		}
		// Blocks until the dialog is hidden, either by Save (setVisible(false)) or by Cancel
		// (dispose).
		setVisible(true);
		// ---blocking....
		lastSize = getSize();
		lastDividerLocation = splitPane.getDividerLocation();
		lastSelectedIndex = librarySelector.getSelectedIndex();
		dispose();
		return result;
	}
	
	/*
	 * Return true if the "Link" (as opposed to "Copy") button is selected (applies to SaveAs only) 
	 */
	public boolean isKeepLinkSelected()
	{
		return keepLinkButton.isSelected();
	}
	
	/*
	 * Return the selected copy option, or 0 if the option is hidden or nothing is selected
	 */
	public int getCopyOption()
	{
		if (copyCombo.isVisible() && copyCombo.getSelectedItem() != null)
		{
			return ((IdNamePair)copyCombo.getSelectedItem()).getId();
		}
		else
		{
			return 0;
		}
	}
	
	private boolean validateInput()
	{
		String name = nameField.getText();
		String msg = RepositoryItemInfo.IsValidName(name);
		if (msg != null)
		{
			nameField.requestFocus();
			showError(msg);
			return false;
		}

		msg = RepositoryItemInfo.IsValidDescription(descriptionField.getText());
		if (msg != null)
		{
			descriptionField.requestFocus();
			showError(msg);
			return false;
		}

		// StringTokenizer splits on whitespace, so repeated spaces never produce empty keywords.
		// Keyword validity itself is left to IsValidKeywords.
		Vector<String> keywords = new Vector<String>();
		StringTokenizer st = new StringTokenizer(keywordsField.getText());
		while (st.hasMoreTokens())
		{
			keywords.add(st.nextToken().trim());
		}

		msg = RepositoryItemInfo.IsValidKeywords(keywords);
		if (msg != null)
		{
			keywordsField.requestFocus();
			showError(msg);
			return false;
		}

		//
		// Validation passed
		//
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == librarySelector)
		{
			updateControls();
		}
		else if (ae.getSource() == saveButton)
		{
			LibraryInfo targetLibrary = librarySelector.getSelectedLibrary();
			if (targetLibrary == null)
			{
				librarySelector.requestFocus();
				showError("Library not selected");
				return;
			}
			//
			// Build up the result
			//
			result = new RepositoryItemInfo(itemType);
			result.setDescription(descriptionField.getText());
			result.setName(nameField.getText());
			result.setUid(targetLibrary.getId());
			
			Vector<String> keywords = new Vector<String>();
			StringTokenizer st = new StringTokenizer(keywordsField.getText());
			while (st.hasMoreTokens())
			{
				keywords.add(st.nextToken().trim());
			}
			result.setKeywords(keywords);

			if (!validateInput())
			{
				result = null;
				return;
			}
			
			ClientLog.log("SRI.'" + getTitle() + "' library=" + targetLibrary.getId() + ":" + targetLibrary.getName() + " name=" + nameField.getText());
			if (copyCombo.isVisible() && copyCombo.isEnabled())
			{
				ClientLog.log("   copy=" + copyCombo.getSelectedItem() + " prev-lib=" + previousLibraryId);
			}
			// Hiding the dialog, not disposing it here, lets showModal read size and divider state
			// before it calls dispose itself.
			setVisible(false);
		}
		else if (ae.getSource() == cancelButton)
		{
			result = null;
			ClientLog.log("SRI.cancelled");
			dispose();
		}
	}

	
	//
	// Controls Interface
	//
	
	@Override
	public void setName(String s)
	{
		// Skipped while the user is typing the name. Otherwise the list selection, which follows
		// the name filter, would overwrite the text being entered.
		if (!nameField.hasFocus())
		{
			nameField.setText(s);
		}
	}
	
	public void setDescription(String s)
	{
		descriptionField.setText(s);
	}
	
	public void setKeywords(Vector<String> keywords)
	{
		// Each keyword gets a trailing space, so ["a","b"] gives "a b ". The validation tokenizer
		// ignores that space.
		StringBuilder sb = new StringBuilder(keywords.size()*5);
		for (int i = 0; i < keywords.size(); i++)
		{
			sb.append(keywords.get(i).trim() + " ");
		}
		keywordsField.setText(sb.toString());
	}


	
	/**
	 * Check and resolve all linked scripts. A modal dialog is displayed to allow the user to resolve any linked conflicts.
	 * Any test cases identified as linked and that the user does not have permission to save, will be converted to copies.
	 * @param ui Parent UI
	 * @param libDirtyScripts List of scripts to check and maybe resolve
	 * @return 1 if linked Test Cases are to be saved, 2 if cancelled, else 0
	 */
	public static int checkLinkedScripts(JComponent ui, ArrayList<ScriptInfo> libDirtyScripts)
	{
		boolean needToUnlink = false;
		for (ScriptInfo sc : libDirtyScripts)
		{
			// Unlinking happens before the user is asked anything. If any linked script is not
			// writable, this method returns 0 without showing the save/unlink choice for the other
			// scripts.
			if (sc.isLinked() && !RepositoryItemDialog2.canWriteScript(sc))
			{
				// The user does not have permissions to linked resource to save this file, so the linked resource must be unlinked.
				// notify user and change the action to conversion to copy before saving this test plan.
				sc.setLinked(false);
				needToUnlink = true;
			}
		}
		if (needToUnlink)
		{
			// Tell the user that the linked test cases they may not save were converted to copies.
			Dialogs.ShowWarningDialog(ui, "You do not have permission to save this linked test case.\nIt will be unlinked (converted to a copy)");
			return 0;
		}
		
		Object[] options = {"Save linked test cases", "Unlink/Copy test cases", "Cancel"};
		int n = JOptionPane.showOptionDialog(ui,
				"Do you want to save the linked test case or make a copy in this test session?\nWarning:  If you choose save, all other test sessions that link the test \ncase will also reflect this change.",
				"Save or Unlink?", JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[2]);
		//
		//  Save or Copy all linked test cases. Unlinked scripts will just be saved as normal.
		//
		if (n == JOptionPane.YES_OPTION)
		{
			// YES returns 1 only when at least one script is still linked. With nothing linked
			// there is nothing to save to the library, so it returns 0.
			for (ScriptInfo s : libDirtyScripts)
			{
				if (s.isLinked())
				{
					return 1;
				}
			}
			return 0;
		}
		else if (n == JOptionPane.NO_OPTION)
		{
			//
			//  Unlink/Copy all linked scripts
			//
			for (ScriptInfo s : libDirtyScripts)
			{
				s.setLinked(false);
			}
			return 0;
		}
		else
		{
			return 2;
		}
	}

	/**
	 * Save all linked test cases to the library. Linked test cases the user does not have permission
	 * to save are unlinked (converted to copies) instead.
	 * 
	 * @param ui Parent UI
	 * @param libDirtyScripts List of scripts to save
	 * @return true if at least one linked test case was saved to the library
	 */
	public static boolean saveLinkedScripts(JComponent ui, ArrayList<ScriptInfo> libDirtyScripts)
	{
		boolean saved = false;
		boolean needToUnlink = false;
		for (ScriptInfo sc : libDirtyScripts)
		{
			if (sc.isLinked() && !RepositoryItemDialog2.canWriteScript(sc))
			{
				// The user does not have permissions to linked resource to save this file, so the linked resource must be unlinked.
				// notify user and change the action to conversion to copy before saving this test plan.
				sc.setLinked(false);
				needToUnlink = true;
			}
		}
		// Like checkLinkedScripts, a single unwritable linked script ends the call here, so no
		// linked script is saved on this call.
		if (needToUnlink)
		{
			// Tell the user will cannot update the linked resource because they do not have permission to do so.
			Dialogs.ShowWarningDialog(ui, "You do not have permission to save this linked test case.\nIt will be unlinked (converted to a copy)");
			return false;
		}
		for (ScriptInfo sc : libDirtyScripts)
		{
			// saveTestCase replaces the script's fields with the server copy, so the linked flag
			// is set again afterwards to keep it linked.
			if (sc.isLinked() && RepositoryItemDialog2.saveTestCase(ui, sc, true))
			{
				sc.setLinked(true);
				saved = true;
			}
		}
		return saved;
	}
	
	
	/**
	 * Resolve linked script for locally changed scripts prior to saving test session. Displaying modal popup dialogs to prompt the user if they really wish
	 * to update linked resource, or to make this test case a copy, and unlink it from the centrl library prior to the save operation.
	 * 
	 * @param ui UI parent
	 * @param sc Script to resolve
	 * @return 1 if the linked test case was saved, 2 if canceled, 0 if it was unlinked
	 */
	public static int resolveLinkedScript(JComponent ui, ScriptInfo sc)
	{
		if (RepositoryItemDialog2.canWriteScript(sc))
		{
			Object[] options = {"Save linked test case", "Unlink/Copy test case", "Cancel"};
			int n = JOptionPane.showOptionDialog(ui,
					"Do you want to save the linked test case or make a copy in this test session?\nWarning:  If you choose save, all other test sessions that link the test \ncase will also reflect this change.",
					"Save or Unlink?", JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					options,
					options[2]);
			if (n == JOptionPane.YES_OPTION)
			{
				// 
				// User chose to continue with save in central repository.
				// 
				if (saveTestCase(ui, sc, true))
				{
					sc.setLinked(true);
					return 1;
				}
				else
				{
					// Save failed, convert to a copy
					sc.setLinked(false);
					return 0;
				}
			}
			else if (n == JOptionPane.NO_OPTION)
			{
				//
				//  Unlink All linked files
				//
				sc.setLinked(false);
				return 0;
			}
			//
			// Cancel saving
			//
			return 2; // canceled
		}
		else
		{
			// User cannot update the central repository for this Linked Resource, convert and continue
			Dialogs.ShowWarningDialog(ui, "You do not have permission to save this linked test case.\nIt will be unlinked (converted to a copy)");
			sc.setLinked(false);
			return 0;
		}
	}
	
	
	/*
	 * Saves the script to the database.  Error Dialog is displayed on error.
	 */
	public static boolean saveTestCase(JComponent dialog, ScriptInfo script, boolean askOverwrite)
	{
		// Loops only while the server answers 350 (name already exists) and the user agrees to
		// overwrite. The next pass resends the request with overwrite set. Every other outcome
		// returns from inside the loop.
		while (true)
		{
			TestCaseParser parser = new TestCaseParser();
			SaveRequest req = new SaveRequest();
			SaveResult res = new SaveResult();

			req.setScript(parser.toXml(script));
			req.setOverwrite(askOverwrite);

			ServerConnection conn = ServerConnection.getInstance();
			ServerResponse resp = conn.send(1, CoastRequestID.SAVE_TEST_CASE_REQUEST, "PRODUCT", req.build(true), 60000L);

			if (resp == null)
			{
				showErrorOn(dialog, "Error sending Save Test Case request to the server: " + conn.getLastError());
				return false;
			}
			// 350 is accepted here so that the existing-item case reaches the overwrite prompt
			// below. Any other status than 200 or 350 is reported and the save fails.
			if (resp.getStatus() != 200 && resp.getStatus() != 350)
			{
				showErrorOn(dialog, resp.getMessage());
				return false;
			}
			if (!res.parse(resp.getPayload()))
			{
				showErrorOn(dialog, res.getErrorMessage());
				return false;
			}
			TestCaseParser selectedResource = new TestCaseParser();
			ScriptInfo selectedScript = selectedResource.fromXml(res.getXml());
			if (selectedScript == null)
			{
				showErrorOn(dialog, res.getErrorMessage());
				return false;
			}
			// The payload is parsed and checked before the 350 branch, so a malformed reply is
			// reported as an error, not shown as an overwrite question.
			if (resp.getStatus() == 350)
			{
				// selected resource is already in the repository
				if (JOptionPane.showConfirmDialog(dialog, "A Test Case with this name already exists, overwrite?\nWarning:  If you choose save, all other test sessions that link the test \ncase will also reflect this change.", "Test Case Exists", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				{
					return false;
				}
				else
				{
					// loop around to overwrite
					askOverwrite = true;
				}
			}
			else
			{
				// Only a plain success copies the server's version back into the caller's script,
				// so the script reflects what was stored.
				script.copyFrom(selectedScript);
				return true;
			}
		}
	}

	
	/**
	 * DisplayError Dialog if sent from dialog UI, else send to parent.
	 * 
	 * @param msg Error Message to display
	 */
	private void showError(String msg)
	{
		ClientLog.log("SRIM.DisplayError: " + msg);
		// Before the dialog is shown, errors go to its owner window so they are still visible.
		if (this.isVisible())
		{
			Dialogs.ShowErrorDialog(this, msg);
		}
		else
		{
			Dialogs.ShowErrorDialog(this.getOwner(), msg);
		}
	}

	/**
	 * Log the error and display an error dialog on the given component.
	 * 
	 * @param msg Error Message to display
	 */
	private static void showErrorOn(JComponent ui, String msg)
	{
		ClientLog.log("SRIM.DisplayError: " + msg);
		Dialogs.ShowErrorDialog(ui, msg);
	}
	

	/**
	 * Check if the user has permission to save the given repository test case.
	 * @param script Test case to check
	 * @return true if the user has permission to save this repository test case
	 */
	private static boolean canWriteScript(ScriptInfo script)
	{
		AppContext.User user = AppContext.getCurrentUser();
		Map<?, LibraryInfo> libraries = ConfigInfoCache.getInstance().getLibrariesByName();
		boolean hasGlobalTestCasePriv = user.hasPermission(19);
		// Negative repository ids are handled apart from user and shared ids. Ids -1 to -4 always
		// fail. Lower ids are writable only if a matching cached library is globally writable or
		// the user holds permission 19.
		if (script.getRepository() < 0)
		{
			// Built-in libraries have negative ids; those above -5 are never writable.
			if (script.getRepository() > -5)
			{
				return false;
			}
			else
			{
				for (LibraryInfo l : libraries.values())
				{
					if (l.getId() == script.getRepository())
					{
						return l.isGlobalWritable() || hasGlobalTestCasePriv;
					}
				}
			}
		}
		else if (script.getRepository() == user.getUserLibraryId())
		{
			return true;
		}
		else if (script.getRepository() == 0 && hasGlobalTestCasePriv)
		{
			return true;
		}
		else if (script.getRepository() > 0 && user.hasPermission(11))
		{
			return true;
		}
		return false;
	}
	
	//
	// Private members
	//
	
	private static final IdNamePair[] copyOptions = {new IdNamePair(1, "Copy And Overwrite Existing"), new IdNamePair(2, "Copy But Do Not Overwrite"), new IdNamePair(0, "Do Not Copy"),};
	
	private static int lastSelectedIndex = 0;
	private static int lastDividerLocation = 0;
	private static Dimension lastSize = null;
	private static int[] defaultColumnWidths = { 1, 1 };

	private ButtonGroup copyGroup = new ButtonGroup();
	private JSplitPane splitPane = new JSplitPane();
	private LibrarySelector librarySelector;
	private JPanel rightPanel = new JPanel(new BorderLayout());

	private JPanel contentPanel;
	private BorderLayout contentLayout = new BorderLayout();
	private JPanel nameRow = new JPanel();
	private JLabel nameLabel = new JLabel();
	/**
	 * The name is limited to 64 characters from this set. The description allows printable ASCII
	 * up to 1024 characters. Keywords have no length limit here.
	 */
	private RegExTextField nameField = new RegExTextField("[a-zA-Z0-9_\\-+=@#%^\\[\\],.~ ]", 64);
	private Component nameGap;
	private JPanel descriptionRow = new JPanel();
	private JLabel descriptionLabel = new JLabel();
	private RegExTextField descriptionField = new RegExTextField("[\\x20-\\x7E]", 1024);
	private JPanel keywordsRow = new JPanel();
	private JLabel keywordsLabel = new JLabel();
	private RegExTextField keywordsField = new RegExTextField("[a-zA-Z0-9_\\-' ]");
	private JPanel buttonRow = new JPanel();
	private Component buttonGlue;
	private JButton saveButton = new JButton();
	private Component saveGap;
	private JButton cancelButton = new JButton();
	private Component keywordsGap;
	private JRadioButton keepCopyButton = new JRadioButton();
	private JRadioButton keepLinkButton = new JRadioButton();
	private Component keepLinkGap = Box.createHorizontalStrut(8);
	private JPanel rightCenterPanel = new JPanel();
	private JScrollPane resourceScroll = new JScrollPane();
	private BorderLayout resourceLayout = new BorderLayout();
	private JPanel resourcePanel = new JPanel();
	LibraryTable resourceList;
	private Component resourceGap1 = Box.createHorizontalStrut(8);
	private final Component keywordsSpacer = Box.createHorizontalStrut(8);
	private final Component descriptionSpacer = Box.createHorizontalStrut(8);
	private Component resourceTopGap = Box.createVerticalStrut(8);
	private JLabel copyLabel = new JLabel();
	private JComboBox copyCombo = new JComboBox(copyOptions);

	private void jbInit() throws Exception
	{
        // These create new struts and replace the ones set at the field declarations. Only these
        // new instances are added to the layout.
        resourceTopGap = Box.createVerticalStrut(8);
        keepLinkGap = Box.createHorizontalStrut(21);
        nameGap = Box.createVerticalStrut(8);
        buttonGlue = Box.createGlue();
        saveGap = Box.createHorizontalStrut(8);
        keywordsGap = Box.createVerticalStrut(8);
		// Document-modal blocks input only to the owner's window tree, and it makes
		// setVisible(true) in showModal block.
		this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		this.setResizable(true);
		contentPanel = (JPanel) getContentPane();
		contentPanel.setLayout(contentLayout);
		StyleUtil.Apply(nameField);
		StyleUtil.Apply(descriptionField);
		StyleUtil.Apply(keywordsField);
		nameRow.setLayout(new BoxLayout(nameRow, BoxLayout.X_AXIS));
		nameLabel.setFont(StyleUtil.BOLD_FONT);
		nameLabel.setText("Name");
		nameField.setToolTipText("Name is up to 64 characters, must start with letter or number");
		nameField.setAlignmentX(Component.LEFT_ALIGNMENT);
		nameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
		nameField.setPreferredSize(new Dimension(214, 20));
		nameField.addCaretListener(new javax.swing.event.CaretListener() {
			@Override
			public final void caretUpdate(CaretEvent e)
			{
				// Filtering only while the name field has focus keeps programmatic setText calls
				// from filtering the list.
				if (nameField.hasFocus())
				{
					resourceList.filterByName(nameField.getText(), true);
				}
			}
		});
		nameRow.setAlignmentX(Component.LEFT_ALIGNMENT);
		descriptionRow.setLayout(new BoxLayout(descriptionRow, BoxLayout.X_AXIS));
		descriptionLabel.setFont(StyleUtil.BOLD_FONT);
		descriptionLabel.setText("Description");
		descriptionField.setAlignmentX(Component.LEFT_ALIGNMENT);
		descriptionField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
		descriptionField.setPreferredSize(new Dimension(214, 20));
		descriptionField.setToolTipText("Description is up to 1024 characters");
		descriptionRow.setAlignmentX(Component.LEFT_ALIGNMENT);
		keywordsRow.setLayout(new BoxLayout(keywordsRow, BoxLayout.X_AXIS));
		keywordsLabel.setFont(StyleUtil.BOLD_FONT);
		keywordsLabel.setText("Keywords");
		keywordsLabel.setFont(StyleUtil.BOLD_FONT);
		keywordsField.setAlignmentX(Component.LEFT_ALIGNMENT);
		keywordsField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
		keywordsField.setPreferredSize(new Dimension(214, 20));
		keywordsField.setToolTipText("Keywords are letters, numbers and underscores only, separated by spaces");
		keywordsRow.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
		buttonRow.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		saveButton.setFont(StyleUtil.BOLD_FONT);
		saveButton.setMaximumSize(new java.awt.Dimension(85, 25));
		saveButton.setMinimumSize(new java.awt.Dimension(85, 25));
		saveButton.setPreferredSize(new java.awt.Dimension(85, 25));
		saveButton.setText("Save");
		saveButton.addActionListener(this);
		cancelButton.setFont(StyleUtil.BOLD_FONT);
		cancelButton.setMaximumSize(new java.awt.Dimension(85, 25));
		cancelButton.setMinimumSize(new java.awt.Dimension(85, 25));
		cancelButton.setPreferredSize(new java.awt.Dimension(85, 25));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(this);
		keepCopyButton.setSelected(true);
		keepCopyButton.setText("Keep Copy");
		keepLinkButton.setText("Keep Link");
		rightCenterPanel.setLayout(resourceLayout);
		resourceScroll.getViewport().setBackground(Color.white);
		this.getContentPane().add(splitPane, java.awt.BorderLayout.CENTER);
		splitPane.setLeftComponent(librarySelector);

		splitPane.setResizeWeight(0.33);
		splitPane.setDividerLocation(200);
		splitPane.setDividerSize(5);
		splitPane.setRightComponent(rightPanel);
		resourcePanel.setLayout(new BoxLayout(resourcePanel, BoxLayout.Y_AXIS));
		copyLabel.setFont(StyleUtil.BOLD_FONT);
		copyLabel.setText("Associated Resource Files ");
		StyleUtil.Apply(copyCombo);
		resourcePanel.add(resourceTopGap);
		resourcePanel.add(nameRow, null);
		resourcePanel.add(nameGap, null);
		resourcePanel.add(descriptionRow, null);
		keywordsRow.add(keywordsLabel, null);
		keywordsRow.add(keywordsSpacer);
		keywordsRow.add(keywordsField, null);

		resourcePanel.add(keywordsGap, null);
		resourcePanel.add(keywordsRow, null);
		rightPanel.add(buttonRow, java.awt.BorderLayout.SOUTH);
		buttonRow.add(copyLabel);
        buttonRow.add(copyCombo);
		buttonRow.add(buttonGlue, null);
		buttonRow.add(keepLinkButton);
		buttonRow.add(keepCopyButton);
		buttonRow.add(keepLinkGap);
		// Add the "Save" button
		buttonRow.add(saveButton, null);
		buttonRow.add(saveGap, null);
		buttonRow.add(cancelButton, null);
		descriptionRow.add(descriptionLabel, null);
		descriptionRow.add(descriptionSpacer);
		descriptionRow.add(descriptionField, null);
		nameRow.add(nameLabel, null);
		nameRow.add(resourceGap1);
		nameRow.add(nameField, null);
		this.setSize(new java.awt.Dimension(600, 350));
		this.getRootPane().setDefaultButton(saveButton);
		copyGroup.add(keepLinkButton);
		copyGroup.add(keepCopyButton);
		rightPanel.add(rightCenterPanel, java.awt.BorderLayout.CENTER);
		rightCenterPanel.add(resourceScroll, java.awt.BorderLayout.CENTER);
		resourceScroll.getViewport().add(resourceList);
		rightCenterPanel.add(resourcePanel, java.awt.BorderLayout.SOUTH);
	}

	private void updateControls()
	{
		int libId = librarySelector.getSelectedLibraryId();
		// -1 means no library is selected. Save is then disabled and the list is emptied.
		if (libId != -1)
		{
			loadLibraryItems(libId);
			// The copy combo is always disabled once a library is selected. The label follows the
			// combo's state.
			copyCombo.setEnabled(false);
			copyLabel.setEnabled(copyCombo.isEnabled()); 
			saveButton.setEnabled(true);
		}
		else
		{
			this.setTitle(baseTitle + " in ?");
			resourceList.setItems(new Vector<RepositoryItemInfo>());
			copyCombo.setEnabled(false);
			copyLabel.setEnabled(false);
			saveButton.setEnabled(false);
		}
		// Always move the selection the to one with the same name.
		resourceList.selectByName(nameField.getText());
	}

	private void loadLibraryItems(int libId)
	{
		if (libId == -1)
		{
			return;
		}
		ServerResponse resp = queryService.query(libId, itemType, null);
		Collection items = RepositoryQuery.parseItems(resp); 
		// A null result means the query or the parse failed. The title shows "?" and the previous
		// list stays in place.
		if (items == null)
		{
			setTitle(baseTitle + " in ?");
			showQueryError(resp);
			return;
		}
		setTitle(baseTitle + " in " + librarySelector.getSelectedLibrary());
		Vector<RepositoryItemInfo> itemsList = new Vector<RepositoryItemInfo>(items);
		resourceList.setItems(itemsList);
	}
	
	private void showQueryError(ServerResponse resp)
	{
		if (resp != null && resp.getMessage() != null)
		{
			Dialogs.ShowWarningDialog(this.getParent(), resp.getMessage());
		}
		else
		{
			Dialogs.ShowErrorDialog(this.getParent(), "Unable to Query Existing Items");
		}
	}
}
