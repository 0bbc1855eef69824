/*
 * Shows a modal dialog for copying or moving a set of repository items into another library chosen
 * from a combo box, with options to overwrite existing items and include dependents. The
 * constructor decides from the user's groups and the source library whether Move is offered. It
 * then calls loadLibraries, which must build the combo before jbInit lays out the window;
 * configureTable runs later on the event thread. Option changes, Copy and Move all go through
 * actionPerformed to sendRequest, which posts the listed items and shows a busy glass pane.
 * responseReceived hides that pane and replaces the table rows with the item list the server
 * returns, and showDialog blocks until the dialog closes.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.BusyGlassPane;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.comm.xml.system.ImportResponse;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemListXml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public final class CopyMoveDialog extends JDialog implements ResponseMessageInterface, ActionListener
{
	/**
	 * Sentinel first combo entry. Its id of -1 is what actionPerformed tests to keep Copy and Move
	 * disabled and to skip server requests until a real library is chosen.
	 */
	private static LibraryInfo PLACEHOLDER_LIBRARY = new LibraryInfo(-1, "< Select Target Library >", null);
	/**
	 * Type and source library uid come from the first item only. They are reused for the parameter
	 * entry of every request and for the move-permission checks.
	 */
	private final int itemType;
	/**
	 * Set as soon as a Move request is sent, not when the server confirms it. showDialog returns
	 * this value after the dialog closes.
	 */
	private boolean moved = false;
	private final int sourceUid;
	private final RepositoryItemTableModel tableModel = new RepositoryItemTableModel();

	private final BusyGlassPane busyGlassPane;
	private final JPanel northPanel = new JPanel();
	private final BorderLayout northLayout = new BorderLayout();
	private final JPanel centerPanel = new JPanel();
	private final BorderLayout centerLayout = new BorderLayout();
	private final JPanel libraryPanel = new JPanel();
	private final JLabel targetLabel = new JLabel();
	/**
	 * Stays null until loadLibraries runs, so jbInit, configureTable and getSelectedLibrary all
	 * depend on the constructor calling loadLibraries first.
	 */
	private LibraryComboBox libraryCombo = null;
	private final JPanel buttonPanel = new JPanel();
	private final JButton cancelButton = new JButton();
	private final JButton moveButton = new JButton();
	private Component horizontalSpacer;
	private final SSEJScrollPane tableScrollPane = new SSEJScrollPane();
	private final JPanel southPanel = new JPanel();
	private Component topSpacer;
	private Component bottomSpacer;
	private final JButton copyButton = new JButton();
	private Component buttonSpacer;
	private final JTable itemTable = new JTable(tableModel);
	private final JPanel optionsPanel = new JPanel();
	private final JCheckBox overwriteCheck = new JCheckBox();
	private final JCheckBox includeDependentsCheck = new JCheckBox();

	private CopyMoveDialog(Window parent, RepositoryItemInfo[] itemsToCopy)
	{
		super(parent, "Copy or Move Items", Dialog.ModalityType.DOCUMENT_MODAL);
		
		// Only the first element is checked. An empty array or a null first item is rejected
		// because that item seeds itemType and sourceUid.
		if (itemsToCopy.length==0 || itemsToCopy[0]==null)
		{
			throw new NullPointerException("Invalid listing");
		}
		this.itemType = itemsToCopy[0].getType();  
		this.sourceUid = itemsToCopy[0].getUid();
		
		busyGlassPane = new BusyGlassPane(getContentPane());

		
		// Only allow moves from non-SSE libraries
		
		boolean allowMove = LibraryInfo.IsSSE(sourceUid) == false;

		// The first matching group decides. Group 10 always may move; group 11 only outside SSE
		// libraries. Group 19 may move when the user's library is the source's top library, the
		// source uid is 0 or the source is a custom library. Anyone else needs the same top
		// library, or a custom library whose cached entry is globally writable.
		boolean moveEnabled = false;
		AppContext.User userInfo = AppContext.getCurrentUser();
		if (userInfo.isInGroup(10))
		{
			moveEnabled = true;
		}
		else if (userInfo.isInGroup(11))
		{
			moveEnabled = LibraryInfo.IsSSE(sourceUid) == false;
		}
		else if (userInfo.isInGroup(19))
		{
			if (userInfo.getLibraryId() == LibraryInfo.GetTopLibraryId(sourceUid) ||
				sourceUid == 0 || LibraryInfo.IsCustomLibrary(sourceUid))
			{
				moveEnabled = true;
			}
		}
		else
		{
			if (userInfo.getLibraryId() == LibraryInfo.GetTopLibraryId(sourceUid))
			{
                moveEnabled = true;
			}
            else if (LibraryInfo.IsCustomLibrary(sourceUid))
            {
                // Moving out of another custom library requires that library to be globally writable
                for (LibraryInfo custLib : ConfigInfoCache.getInstance().getLibrariesByName().values())
                {
                    // Stops at the first cached library whose id matches the source's top library,
                    // whether or not it is writable.
                    if (custLib.getId() == LibraryInfo.GetTopLibraryId(sourceUid))
                    {
                        if (custLib.isGlobalWritable())
                            moveEnabled = true;
                        break;
                    }
                }
            }
		}
		
		// Both conditions must hold, so an SSE source hides Move even for a group-10 user.
		moveButton.setVisible(moveEnabled && allowMove);

		// Order matters: loadLibraries creates libraryCombo, which jbInit dereferences. An
		// exception from either is only printed, and the dialog is left partly built.
		try
		{
			loadLibraries();
			jbInit(itemsToCopy);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit(RepositoryItemInfo[] itemsToCopy) throws Exception
	{
		horizontalSpacer = Box.createHorizontalStrut(5);
		topSpacer = Box.createVerticalStrut(6);
		bottomSpacer = Box.createVerticalStrut(8);
		Component leftSpacer = Box.createHorizontalGlue();  
		getContentPane().setLayout(new BorderLayout());
		// The busy pane covers the content while a request is outstanding. windowClosing checks
		// its visibility, so the close button is ignored until the response arrives.
		setGlassPane(busyGlassPane);
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public final void windowClosing(WindowEvent e) {
				if (!busyGlassPane.isVisible())
				{
					ClientLog.log("CopyMove.cancelled via X");
					dispose();
				}
			}
		});
		
		northPanel.setLayout(northLayout);
		northPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		northPanel.setMaximumSize(new Dimension(32767, 27));
		northPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		centerPanel.setLayout(centerLayout);
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		targetLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
		targetLabel.setText("Target Library:  ");
		cancelButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
		cancelButton.setMaximumSize(new Dimension(85, 25));
		cancelButton.setMinimumSize(new Dimension(85, 25));
		cancelButton.setPreferredSize(new Dimension(85, 25));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(this);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonSpacer = Box.createHorizontalStrut(5);
		buttonPanel.add(buttonSpacer, null);
		moveButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
		moveButton.setMaximumSize(new Dimension(85, 25));
		moveButton.setMinimumSize(new Dimension(85, 25));
		moveButton.setPreferredSize(new Dimension(85, 25));
		moveButton.setText("Move");
		moveButton.setToolTipText("Move listed item(s)");
		moveButton.addActionListener(this);
		southPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		southPanel.setMaximumSize(new Dimension(32767, 50));
		southPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		libraryPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		libraryCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		StyleUtil.Apply(libraryCombo);
		StyleUtil.Apply(targetLabel);
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
		copyButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
		copyButton.setMaximumSize(new Dimension(85, 25));
		copyButton.setMinimumSize(new Dimension(85, 25));
		copyButton.setPreferredSize(new Dimension(85, 25));
		copyButton.setText("Copy");
		copyButton.setToolTipText("Copy listed item(s)");
		copyButton.addActionListener(this);
		tableScrollPane.getViewport().setBackground(Color.white);

		getContentPane().add(northPanel, BorderLayout.NORTH);
		northPanel.add(libraryPanel, BorderLayout.NORTH);
		libraryPanel.setLayout(new BoxLayout(libraryPanel, BoxLayout.X_AXIS));
		libraryPanel.add(targetLabel, null);
		libraryPanel.add(libraryCombo, null);

		northPanel.add(optionsPanel, BorderLayout.SOUTH);
		FlowLayout flowLayout1 = new FlowLayout();
		flowLayout1.setVgap(6);
		flowLayout1.setHgap(2);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		optionsPanel.setLayout(flowLayout1);
		optionsPanel.add(overwriteCheck, null);
		overwriteCheck.setText("Overwrite Existing Items");
		StyleUtil.Apply(overwriteCheck);
		overwriteCheck.setMargin(new Insets(0, 5, 0, 0));
		overwriteCheck.addActionListener(this);
		optionsPanel.add(includeDependentsCheck, null);
		includeDependentsCheck.setText("Include Dependent Items (Highlighted)");
		StyleUtil.Apply(includeDependentsCheck);
		includeDependentsCheck.addActionListener(this);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		buttonPanel.add(copyButton, null);
		buttonPanel.add(moveButton, null);
		buttonPanel.add(horizontalSpacer, null);
		buttonPanel.add(cancelButton, null);
		centerPanel.add(tableScrollPane, BorderLayout.CENTER);
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
		southPanel.add(topSpacer, null);
		southPanel.add(bottomSpacer, null);
		southPanel.add(buttonPanel, null);
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		// Both buttons start disabled because the combo starts on the placeholder; actionPerformed
		// enables them once a real library is picked. configureTable later switches the table to
		// multiple-interval selection.
		itemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyButton.setEnabled(false);
		moveButton.setEnabled(false);
		tableScrollPane.setViewportView(itemTable);
		// Cancel is the default button, so Enter closes the dialog rather than starting a copy or
		// move.
		getRootPane().setDefaultButton(cancelButton);

		// Each row is a new RepositoryItemInfo built from the passed item, with its description
		// set to empty. setDescription acts on the new object, not on the caller's array entry.
		List<RepositoryItemInfo> listing = new ArrayList<RepositoryItemInfo>(); 
		for (int i=0; i<itemsToCopy.length; ++i)
		{
			RepositoryItemInfo item = new RepositoryItemInfo(itemsToCopy[i]);
			item.setDescription("");
			listing.add(item);
		}
		tableModel.setItems(listing);

		// Pressing Delete anywhere in the window clicks Copy, but only while Copy is enabled:
		// after a target library is chosen and before any copy or move has been sent.
		final javax.swing.AbstractAction deleteAction = new javax.swing.AbstractAction() 
		{
			public final void actionPerformed(ActionEvent e)
			{
				if (copyButton.isEnabled())
				{
					copyButton.doClick();
				}
			}
		};

		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		getRootPane().getActionMap().put("delete", deleteAction);
	}
	
	
	/**
	 * Meant to run once, from showDialog on the event thread, since each call adds another
	 * listener and renderer. Sizing columns 0, 1 and 3 requires the model to have at least four
	 * columns.
	 */
	private void configureTable()
	{
		itemTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		itemTable.getTableHeader().setReorderingAllowed(false);
		itemTable.getColumnModel().getColumn(0).setMaxWidth(150);
		itemTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		itemTable.getColumnModel().getColumn(0).setWidth(100);
		itemTable.getColumnModel().getColumn(1).setPreferredWidth(80);
		itemTable.getColumnModel().getColumn(1).setWidth(80);
		itemTable.getColumnModel().getColumn(3).setPreferredWidth(80);
		itemTable.getColumnModel().getColumn(3).setWidth(80);
		itemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Any reported selection change is cleared at once, so rows never stay selected
				// and the table works as a plain listing.
				if (e.getFirstIndex() >= 0)
				{
					itemTable.clearSelection();
				}
			}
			
		});
		
		// The listener is attached here, after loadLibraries has already selected index 0, so that
		// initial selection sends no request.
		libraryCombo.addActionListener(this);

		// Renderer that highlights the dependent items when they are included
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer(){
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				final Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// Rows that the model does not report as requested items are shaded only while the
				// checkbox is both selected and enabled. The highlight therefore disappears once
				// Copy or Move disables the checkbox.
				if(includeDependentsCheck.isSelected() && !tableModel.isRequestedItem(row) && includeDependentsCheck.isEnabled())
				{
					Font font = comp.getFont();
					comp.setFont(new Font(font.getFontName(), Font.ITALIC, font.getSize()));
					comp.setForeground(Color.DARK_GRAY);				
					comp.setBackground(Color.cyan);
				}
				else
				{
					// Every other cell is forced to black on white, including selected cells,
					// overriding the colours the superclass call just applied. Without this, the
					// renderer's reused component would keep the cyan colours from a shaded row.
					comp.setForeground(Color.BLACK);
					comp.setBackground(Color.white);
				}
				return comp;
			}
		};
		
		// Set the renderer on the table
		itemTable.setDefaultRenderer(Object.class, renderer);
	}
	
	
	/**
	 * Shows the dialog modally over the bounds of the given dialog.
	 * 
	 * @param parent
	 *            The dialog whose owner and bounds are used
	 * @param itemsToCopy
	 *            The items to copy or move
	 * @return true if a move was requested
	 */
	public static boolean showDialog(Dialog parent, RepositoryItemInfo[] itemsToCopy)
	{
		// The new dialog is owned by the parent's owner rather than the parent, and it takes the
		// parent's bounds so it appears over it at the same size.
		final CopyMoveDialog copyMoveDialog = new CopyMoveDialog(parent.getOwner(), itemsToCopy);
		copyMoveDialog.setBounds(parent.getBounds());

		// Table setup and focus are deferred to the event thread. setVisible below blocks for this
		// modal dialog, so nothing after it can configure the window while it is shown.
		SwingUtilities.invokeLater(new Runnable()
		{
			 public final void run()
			{
				try
				{
					copyMoveDialog.configureTable();
					copyMoveDialog.requestFocusInWindow();
					copyMoveDialog.itemTable.requestFocus();
					// Toggle "always on top" to bring the dialog to the front
					copyMoveDialog.setAlwaysOnTop(true);
					copyMoveDialog.setAlwaysOnTop(false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		ClientLog.log("CopyMove.opened with " + itemsToCopy.length + " " + itemsToCopy[0].getTypeAsString() + " items");

		// Blocks until the dialog is disposed by Cancel/Close or the close button; only then is
		// moved read.
		copyMoveDialog.setVisible(true);

		copyMoveDialog.getSize();
		
		copyMoveDialog.dispose();

		// True once a Move request was sent, even if the server later reported an error.
		return copyMoveDialog.moved;
	}

	/**
	 * The visible glass pane blocks input and shows a wait cursor. sendRequest calls this before
	 * sending, and hideBusy runs when the response arrives or sending fails.
	 */
	private void showBusy()
	{
		busyGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		busyGlassPane.setVisible(true);
	}

	public final void hideBusy()
	{
		busyGlassPane.setVisible(false);
		busyGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public final void actionPerformed(ActionEvent ae)
	{
		// Changing the library or either option re-sends a listing request (operation 0), and the
		// returned list replaces the table rows. Nothing is sent while the placeholder is
		// selected.
		if (ae.getSource() == overwriteCheck || ae.getSource() == includeDependentsCheck || ae.getSource() == libraryCombo)
		{

			LibraryInfo selectedLibrary = getSelectedLibrary();

			if (ae.getSource() == libraryCombo)
			{
				ClientLog.log("CopyMove.switchLibrary to " + selectedLibrary);
			}
			else if (ae.getSource() == overwriteCheck)
			{
				ClientLog.log("CopyMove.overwrite set to " + overwriteCheck.isSelected());
			}
			else if (ae.getSource() == includeDependentsCheck)
			{
				ClientLog.log("CopyMove.incDependencies set to " + includeDependentsCheck.isSelected());
			}

			if (selectedLibrary.getId() != -1)
			{
				ClientLog.log("CopyMove.refreshListing");
				// The dependency flag is either 0 or 555; sendRequest copies it into both the id
				// and the save level of the parameter entry.
				int incAutoAddSave = 0;
				if (includeDependentsCheck.isSelected())
				{
					incAutoAddSave = 555;
				}
				sendRequest(0, selectedLibrary.getId(), overwriteCheck.isSelected(), incAutoAddSave);
			}
			
			// Example: switching back to the placeholder (id -1) sends nothing and disables both
			// buttons again.
			copyButton.setEnabled(selectedLibrary.getId() != -1);
			moveButton.setEnabled(selectedLibrary.getId() != -1);
		}
		else if (ae.getSource() == cancelButton)
		{
			ClientLog.log("CopyMove.cancelled");
			dispose();
		}
		else if (ae.getSource() == copyButton)
		{
			LibraryInfo selectedLibrary = getSelectedLibrary();
			
			if (selectedLibrary.getId() != -1)
			{
				ClientLog.log("CopyMove.copy to " + selectedLibrary);
				int incAutoAddSave = 0;
				if (includeDependentsCheck.isSelected())
				{
					incAutoAddSave = 555;
				}
				// After a copy is sent, every control is locked and Cancel becomes Close. One
				// dialog therefore sends at most one copy or move.
				sendRequest(1, selectedLibrary.getId(), overwriteCheck.isSelected(), incAutoAddSave);
				libraryCombo.setEnabled(false);
				copyButton.setEnabled(false);
				moveButton.setEnabled(false);
				includeDependentsCheck.setEnabled(false);
				overwriteCheck.setEnabled(false);
				cancelButton.setText("Close");
			}
		}
		else if (ae.getSource() == moveButton)
		{
			LibraryInfo selectedLibrary = getSelectedLibrary();
			if (selectedLibrary.getId() != -1)
			{
				ClientLog.log("CopyMove.move to " + selectedLibrary);
				int incAutoAddSave = 0;
				if (includeDependentsCheck.isSelected())
				{
					incAutoAddSave = 555;
				}
				sendRequest(2, selectedLibrary.getId(), overwriteCheck.isSelected(), incAutoAddSave);
				libraryCombo.setEnabled(false);
				copyButton.setEnabled(false);
				moveButton.setEnabled(false);
				includeDependentsCheck.setEnabled(false);
				overwriteCheck.setEnabled(false);
				cancelButton.setText("Close");
				// Recorded here, when the request is sent, so showDialog reports a move even if
				// the server later rejects it.
				moved = true;
			}
		}
	}

	public final void responseReceived(final ServerResponse response, int cookie)
	{
		// Work is reposted with invokeLater, so the busy pane, error dialogs and table model are
		// touched only on the event thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public final void run()
			{
				hideBusy();
				RepositoryItemListXml parser = new RepositoryItemListXml();
				List<RepositoryItemInfo> items = new ArrayList<RepositoryItemInfo>();
				ImportResponse listResponse = new ImportResponse();
				// A null response shows the connection's last error, and a non-200 status goes to
				// reportFailure. A 200 response whose outer or inner content fails to parse shows
				// that parser's error and leaves the table unchanged.
				if (response == null)
				{
					Dialogs.ShowErrorDialog(CopyMoveDialog.this, "Error sending Copy/Move request to the server: " + ServerConnection.getInstance().getLastError() );
				}
				else if (response.getStatus() == HttpURLConnection.HTTP_OK)
				{
					if (!listResponse.parse(response.getContent()))
					{
						ClientLog.log("CopyMove parse error: " + listResponse.getError());
						Dialogs.ShowErrorDialog(CopyMoveDialog.this, listResponse.getError());
					}
					else
					{
						// The payload is unwrapped twice: ImportResponse first, then its content
						// is parsed as an item list.
						if (!parser.parse(listResponse.getContent(), items))
						{
							ClientLog.log("CopyMove parse error: " + parser.getError());
							Dialogs.ShowErrorDialog(CopyMoveDialog.this, parser.getError() );
						}
						else
						{
							tableModel.setItems(items);
							ClientLog.log("CopyMove OK");
						}
					}
				}
				else
				{
					reportFailure(response);
				}
			}
		});
	}

	/**
	 * Operation 0 is sent on option changes, 1 by Copy and 2 by Move. The body is one parameter
	 * entry followed by every current table row.
	 */
	private void sendRequest(int reqType, int destLibraryId, boolean replaceExisting, int dependencyFlag)
	{
		RequestBuilder rb = new RequestBuilder();
		StringBuilder request = new StringBuilder();
		RepositoryItemListXml parser = new RepositoryItemListXml();
		List<RepositoryItemInfo> itemList = new ArrayList<RepositoryItemInfo>(); 
		
		// The first entry carries the request parameters
		RepositoryItemInfo param = new RepositoryItemInfo(itemType);

		rb.setOperation(reqType);

		// The parameter entry reuses item fields. Its name holds "true" or "false" for overwrite,
		// its uid the destination library id, and both its id and save level the dependency flag.
		param.setName(String.valueOf(replaceExisting));
		param.setUid(destLibraryId);
		param.setId(dependencyFlag);
		param.setSaveLevel(dependencyFlag);
		
		itemList.add(param);
		// Rows come from the current table model. After a listing refresh that returned
		// dependents, those dependents are sent along with the requested items.
		itemList.addAll(Arrays.asList(tableModel.getItems()));

		parser.write(request, itemList);

		rb.setBody(request.toString());

		showBusy();

		int cookie = ServerConnection.getInstance().send(0, CoastRequestID.COPY_MOVE_LIBRARY_ITEM_REQUEST, "PRODUCT", rb.build(true), this, 300000L);
		// A cookie of -1 means nothing was sent and no callback will follow. The busy pane must be
		// hidden here, or the dialog would stay blocked and could not be closed. A status-451
		// response built here carries the message to reportFailure.
		if (cookie == -1)
		{
			hideBusy();
			reportFailure(new ServerResponse(451, "Error sending request, see Real-Time Logs"));
		}
	}

	private void reportFailure(ServerResponse response)
	{
		// Falls back to a generic message when the response or its message is null.
		if (response == null || response.getMessage() == null)
		{
			Dialogs.ShowErrorDialog(this, "Unable to process request");
			ClientLog.log("CopyMove error: Unable to process request");
		}
		else
		{
			Dialogs.ShowErrorDialog(this, response.getMessage());
			ClientLog.log("CopyMove error: " + response.getMessage());
		}
	}

	/**
	 * Builds libraryCombo, which must exist before jbInit runs. The first library whose id equals
	 * the source uid is removed. The placeholder is then inserted at index 0 and selected.
	 */
	private void loadLibraries()
	{
		List<LibraryInfo> visibleLibs = ConfigInfoCache.getInstance().getLibraries(false, true);
		
		// Remove the current library from the list, as the target can't be the same!
		for (Iterator<LibraryInfo> iter = visibleLibs.iterator(); iter.hasNext(); )
		{
			LibraryInfo lib = iter.next();
			if (lib.getId() == sourceUid)
			{
				iter.remove();
				break;
			}
		}
		
		visibleLibs.add(0, PLACEHOLDER_LIBRARY);

		libraryCombo = new LibraryComboBox(visibleLibs);
		libraryCombo.setSelectedIndex(0);
	}

	private final LibraryInfo getSelectedLibrary()
	{
		// Callers compare the returned entry's id with -1 to detect the placeholder before sending
		// anything.
		return (LibraryInfo) libraryCombo.getSelectedItem();
	}
}
