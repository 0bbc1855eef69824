/*
 * Runs a Swing internal frame that lists user accounts from the server and lets a privileged user
 * view, add, edit and delete them. loadUsers fills the full list `users`, and filterUsers copies
 * the matching entries into the shown list model. Selecting one entry sends a view request, stores
 * the reply in savedUser, copies it into editedUser and shows it with populateForm. The Edit
 * button turns into Save for the edit and add modes. While a save is pending the Cancel button is
 * enabled, and add mode also disables the user list. A save runs validateInput and
 * buildPrivilegeSet, then sends an update or add request, and setViewMode returns the form to
 * read-only. A static field holds the open frame so other code can find it.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.RadioButtonPanel;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.AccountInfo;
import com.minobex.sp.comm.xml.system.AccountListEntry;
import com.minobex.sp.comm.xml.system.AddAccountRequest;
import com.minobex.sp.comm.xml.system.BitFlags;
import com.minobex.sp.comm.xml.system.DeleteAccountRequest;
import com.minobex.sp.comm.xml.system.ListAccountsResponse;
import com.minobex.sp.comm.xml.system.Request;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.comm.xml.system.UpdateAccountRequest;
import com.minobex.sp.comm.xml.system.ViewAccountRequest;
import com.minobex.sp.comm.xml.system.ViewAccountResponse;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.ConfigInfoCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Admin panel for defining users
 */
public final class UserAdminFrame extends SSEJInternalFrame implements ActionListener, KeyListener, ListSelectionListener
{
	final private static int sessionTimeout = 15000;
	
	/**
	 * Shared by every frame. loadIcon receives the current value, which is null the first time,
	 * and its result is stored back here.
	 */
	private static ImageIcon userIcon = null;

	/**
	 * Index of the list row whose details the form shows. While a save is pending, valueChanged
	 * selects this row again to undo any selection change. It is -1 until a single row has been
	 * handled.
	 */
	private int selectedRow = -1;

	final ServerConnection session;

	/**
	 * Working copy of the shown user. It is copied from savedUser on selection and on Cancel, and
	 * saveUser writes the form values into it before sending. In add mode its name comes from the
	 * name dialog, and saveNewUser reads that name.
	 */
	private final UserRecord editedUser = new UserRecord();

	/**
	 * Values last loaded from the server or last saved. Cancel restores the form from it and
	 * dispose compares the form against it. Its name appears in the title. Add mode sets the name
	 * to "".
	 */
	private final UserRecord savedUser = new UserRecord();

	/**
	 * True when the logged-on user holds privilege 6. It decides whether adding and deleting are
	 * allowed, whether the text fields are enabled, and whether editing can be enabled.
	 */
	private boolean canManage = false;

	// privilege level of the logged on user (10 or 11)
	private int accessLevel = 10;

	// this is the privilege level of the selected user
	private int userPrivilege = 0;

	// it is the logged on user's own account
	private boolean ownAccount = false;

	// the user's password expires after this many days
	private int daysUntilExpiry = 0;

	/**
	 * Set when valueChanged has undone a selection change during editing. The warning dialog
	 * appears only when this is already set, and it is cleared at the end of a normal selection
	 * change.
	 */
	private boolean suppressSelection = false;

	/**
	 * Unfiltered entries from the last successful loadUsers. filterUsers builds the shown model
	 * from this list, and the report sizes its rows from it.
	 */
	final List<TestDataFileRef> users = new ArrayList<>();    // list of users, list of ids

	private final JSplitPane splitPane = new JSplitPane();

	private final JPanel listPanel = new JPanel();

	private final JPanel detailPanel = new JPanel();

	/**
     * This is set to the frame when it is open, otherwise null
     */
	private static UserAdminFrame instance = null;

	private Border emptyBorder;

	private final JButton reportButton = new JButton();

	private final JButton cancelButton = new JButton();

	private final JLabel nameLabel = new JLabel();

	private final JTextField nameField = new JTextField();

	private final JButton editButton = new JButton();

	private final JPasswordField confirmPasswordField = new JPasswordField();

	private final JLabel confirmLabel = new JLabel();

	private final JPasswordField passwordField = new JPasswordField();

	private final JLabel passwordLabel = new JLabel();

	private final JTextField contactField = new JTextField();

	private final JLabel contactLabel = new JLabel();

	private final JScrollPane listScroll = new JScrollPane();

	private final JPanel listButtonPanel = new JPanel();

	private final JButton addButton = new JButton();

	private final JButton deleteButton = new JButton();

	private final JList<TestDataFileRef> userList = new JList<>();

	/**
	 * Filter box that, while empty, paints a light gray hint text over itself.
	 */
	private final JTextField filterField = new JTextField()
	{
		@Override
		public final void paint(Graphics g)
		{
			// The normal painting runs first so the hint is drawn on top of the empty field.
			super.paint(g);
			if (getText().length() == 0)
			{
				// The caller's colour is saved and put back below, so later painting with the same
				// Graphics is not gray.
				final Color oldColor = g.getColor();
				g.setColor(Color.LIGHT_GRAY);
				// Baseline is half the field height plus half of (font height - 5). For example,
				// height 20 and font height 15 give 10 + 5 = 15.
				g.drawString("Filter by Name", 5, ((getHeight() / 2) + (g.getFontMetrics().getHeight() - 5) / 2));
				g.setColor(oldColor);
			}
		}
	};

	private final JPanel bottomPanel = new JPanel();

	private final JButton helpButton = new JButton();

	private final JButton closeButton = new JButton();

	private final Component leftGlue = Box.createHorizontalGlue();

	private final Component rightGlue = Box.createHorizontalGlue();

	private final JPanel generalPanel = new JPanel();

	/**
	 * Filtered view shown by userList. Selection indices refer to this model and not to `users`.
	 */
	private final DefaultListModel<TestDataFileRef> listModel = new DefaultListModel<>();

	private final JTabbedPane tabs = new JTabbedPane();

	private final JPanel footerPanel = new JPanel();

	private final JPanel metaHolder = new JPanel();

	private final JScrollPane metaScroll = new JScrollPane();

	private final JPanel metaPanel = new JPanel();

	private final JTextPane metaHint = new JTextPane();

	private final JToolBar metaToolbar = new JToolBar();

	private final JTextArea metaArea = new JTextArea();

	private final JButton addRowButton = new JButton();

	private final JButton removeRowButton = new JButton();

	private final JButton cutButton = new JButton();

	private final JButton copyButton = new JButton();

	private final JButton pasteButton = new JButton();

	private final JButton moveUpButton = new JButton();

	private final JButton moveDownButton = new JButton();

	private JCheckBox enabledCheck = new JCheckBox();

	private JLabel neverLabel = new JLabel();

	private JLabel privilegeLabel = new JLabel();

	private JCheckBox neverExpiresCheck = new JCheckBox();

	private JLabel lastLoginLabel = new JLabel();

	private JLabel expiresAfterLabel = new JLabel();

	private JTextField expireDaysField = new JTextField();

	private JLabel daysLabel = new JLabel();

	/**
	 * Holds one JRadioButton per privilege level, each named with its level name. Other methods
	 * map a button back to its level through that name.
	 */
	private RadioButtonPanel privilegeGroupPanel = new RadioButtonPanel();

	private final JCheckBox localAuthCheck = new JCheckBox("Always Locally Authenticated");

	/**
	 * The user list is loaded before the selection listener is attached. Any exception is printed
	 * and swallowed, which can leave the frame partly built.
	 */
	UserAdminFrame()
	{
		session = ServerConnection.getInstance();
		try
		{
			// getInstance returns null until construction gets past building the components and
			// checking privileges.
			instance = null;
			initComponents();
			canManage = AppContext.getInstance().hasPrivilege(6);
			// The logged-on user counts as level 10 when they hold privilege 10, and as 11
			// otherwise.
			if (AppContext.getInstance().hasPrivilege(10))
			{
				accessLevel = 10;
			}
			else
			{
				accessLevel = 11;
			}

			instance = this;

			loadUsers();
			userList.addListSelectionListener(this);
			// Only level 10 gets multiple selection, which the delete branch uses to remove
			// several users at once.
			if (accessLevel == 10)
			{
				userList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			}

			// Enabling is separate from editability. setViewMode and the edit branch only toggle
			// whether these fields are editable.
			nameField.setEnabled(canManage);
			contactField.setEnabled(canManage);
			passwordField.setEnabled(canManage);
			confirmPasswordField.setEnabled(canManage);

			cancelButton.setEnabled(false);
			editButton.setEnabled(false);
			// setViewMode builds a title from savedUser.name, which is still null here.
			// clearFields then replaces it with the plain title.
			setViewMode();
			clearFields();
			setHelpTopic("help/mng/users/useracctover.htm", MainMenu.getInstance());
			setName("User Admin");
			setResizable(true);
			userIcon = loadIcon(userIcon, "/usericon_16x16.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the open frame, or null before construction finishes and after dispose.
	 */
	public static UserAdminFrame getInstance()
	{
		return instance;
	}

	/**
	 * Dispatches on the event source. The Edit button also serves as Save: an enabled Cancel
	 * button means a save is pending, and an enabled user list separates editing an existing user
	 * from adding a new one.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		final Object s = e.getSource();
		if (closeButton == s)
		{
			// dispose may ask about unsaved changes and can keep the frame open.
			ClientLog.log("UA.close");
            dispose();
        }
		else if (cancelButton == s)
		{
			ClientLog.log("UA.canceled edit");
			// In add mode the selection was cleared, so there is nothing to restore and the fields
			// are emptied instead.
			if (userList.getSelectedIndex() >= 0)
			{
				editedUser.copyFrom(savedUser);
				populateForm(editedUser);
			}
			else
			{
				clearFields();
			}
			setViewMode();
		}
		else if (filterField == s)
		{
			filterUsers();
		}
		else if (editButton == s)
		{
			// Save path: saveUser handles an existing user and saveNewUser handles add mode, where
			// the list is disabled.
			if (cancelButton.isEnabled())
			{
				if (userList.isEnabled())
				{
					saveUser();
				}
				else
				{
					saveNewUser();
				}
			}
			else
			{
				// The account with id 342 and users at privilege level 10 get fewer editable
				// controls below.
				final boolean isSysAdmin = (editedUser.id == 342);
				final boolean isPrivilege10 = (editedUser.privilege == 10);

				nameLabel.setEnabled(true);
				passwordLabel.setEnabled(true);
				confirmLabel.setEnabled(true);
				contactLabel.setEnabled(true);
				addButton.setEnabled(false);
				deleteButton.setEnabled(false);
				filterField.setEditable(false);
				editButton.setText("Save");
				editButton.setIcon(Icons.SAVE_ICON_16);
				cancelButton.setEnabled(true);

				editButton.setToolTipText("Save the user's changes");
				cancelButton.setToolTipText("Cancel edit mode, discard changes");

				nameField.setEditable(true);
				contactField.setEditable(true);
				passwordField.setEditable(true);
				confirmPasswordField.setEditable(true);

				addRowButton.setEnabled(canManage);
				removeRowButton.setEnabled(canManage);
				enabledCheck.setEnabled(canManage && !isSysAdmin);
				// The local-authentication box stays off for the account with id 342 and for users
				// at privilege level 10.
				localAuthCheck.setEnabled(canManage && !isSysAdmin && !isPrivilege10);

				neverExpiresCheck.setEnabled(canManage && !isSysAdmin);
				// The expiry controls follow the never-expires box. With "never" checked, the days
				// field stays disabled.
				expiresAfterLabel.setEnabled(canManage && !neverExpiresCheck.isSelected());
				expireDaysField.setEnabled(expiresAfterLabel.isEnabled());
				expireDaysField.setEnabled(expiresAfterLabel.isEnabled());
				daysLabel.setEnabled(expiresAfterLabel.isEnabled());
				// The radio buttons are unlocked only for a manager who is not editing account 342
				// or their own account. setFormEnabled then filters each level further.
				setFormEnabled(canManage && (editedUser.id != 342) && !ownAccount);

				neverLabel.setEnabled(canManage);
				lastLoginLabel.setEnabled(canManage);

				setTitle("User Account Administration - " + savedUser.name + " <EDITING>");
			}
		}
		else if (deleteButton == s)
		{
			ClientLog.log("UA.delete");
			// getSelectedValuesList gives an empty list when nothing is selected, so the size
			// check covers that case.
			List<TestDataFileRef> delList = userList.getSelectedValuesList();

			if (delList == null || delList.size() <= 0)
			{
				showError("A user is not selected", false, userList);
				return;
			}
			else
			{
				Boolean rc = Dialogs.ShowYesNo("Delete these user(s) and all of their associated data. \nContinue?", "Delete User(s)");
				// Only an explicit yes continues. Any other result, including null, leaves every
				// user in place.
				if (Boolean.TRUE.equals(rc))
				{
					// Each deletion is a separate request. The first failure returns, so the
					// remaining selected users are not deleted.
					for (TestDataFileRef aDelList : delList)
					{
						ClientLog.log("UA.deleting " + aDelList.getId() + ":" + aDelList.getName());

						final DeleteAccountRequest req = new DeleteAccountRequest();
						req.setId(aDelList.getId());
						req.setUserName(aDelList.getName());

						ServerResponse resp;
						// A null response means the request never completed. session.getLastError
						// supplies the reason.
						if ((resp = sendRequest(6, req, sessionTimeout)) == null)
						{
							showError("Error sending delete user request to the server: " + session.getLastError(), false, null);
							return;
						}
						else if (resp.getStatus() != 200)
						{
							ServerResponse response = resp;
							if (response == null || response.getMessage() == null)
							{
								ClientLog.log("UA.error: Unable to process request");
								Dialogs.ShowErrorDialog(getParent(), "Unable to Process Request");
							}
							else
							{
								ClientLog.log("UA.error: " + response.getMessage());
								Dialogs.ShowErrorDialog(getParent(), response.getMessage());
							}

							return;
						}
						else
						{
							// Removes the default button so Enter no longer triggers it after the
							// form is cleared.
							getRootPane().setDefaultButton(null);
							setViewMode();
							clearFields();

							ClientLog.log("UA.delete OK");

							// Reloads after each deletion. The loop still walks the list captured
							// before the reload.
							loadUsers();
						}
					}
				}
			}
		}
		else if (addButton == s)
		{
			ClientLog.log("UA.add");

			// The new record starts from the current form, so contact and the check boxes carry
			// over from the user shown before.
			UserRecord user = new UserRecord();
			fillRecordFromForm(user);

			if (userList.getSelectedIndex() >= 0)
			{
				user.name = savedUser.name;
			}
			else
			{
				user.name = "";
			}
			// Clearing the selection fires valueChanged, which clears the text fields and disables
			// Edit and Delete.
			userList.clearSelection();

			// Ask for the new user's name
			JPanel editPanel = new JPanel();
			// A null layout, so the label and the field are placed with explicit bounds.
			editPanel.setLayout(null);
			JLabel userNameLabel;
			// The user name field is restricted by the character pattern passed here.
			RegExTextField userNameField = new RegExTextField("[a-zA-Z0-9.]", 20);
			StyleUtil.Apply(userNameField);
			userNameField.setText(user.name);
			StyleUtil.Apply((userNameLabel = new JLabel("User Name")));
			userNameLabel.setBounds(5, 0, 185, 20);
			userNameField.setBounds(5, 20, 185, 20);
			editPanel.add(userNameLabel);
			editPanel.add(userNameField);
			editPanel.setPreferredSize(new Dimension(150, 60));
			// Focus is requested later, because the field is not yet shown in a dialog at this
			// point.
			SwingUtilities.invokeLater(new NewUserNameFocuser(this, userNameField));
			Boolean rc = Dialogs.ShowOkCancelInput(this, editPanel, "Add New User", new NewUserNameValidator(this, userNameField));

			// Null or false means the dialog was cancelled or refused by the validator.
			if (rc != null && rc)
			{
				// Id 0 marks an account not yet on the server. The full name is a placeholder
				// built from the user name, for example "jdoe" gives "jdoe's Full Name".
				user.id = 0;
				user.name = userNameField.getText();
				user.fullName = user.name + "'s Full Name";

				// editedUser carries the typed name to saveNewUser, which reads its name from
				// there.
				editedUser.copyFrom(user);

				populateForm(user);
				nameLabel.setEnabled(true);
				passwordLabel.setEnabled(true);
				confirmLabel.setEnabled(true);
				contactLabel.setEnabled(true);
				addButton.setEnabled(false);
				deleteButton.setEnabled(false);
				filterField.setEditable(false);
				editButton.setText("Save");
				editButton.setIcon(Icons.SAVE_ICON_16);
				editButton.setEnabled(canManage);
				cancelButton.setEnabled(true);

				editButton.setToolTipText("Save the new user");
				cancelButton.setToolTipText("Cancel add mode, discard new user");

				nameField.setEditable(true);
				contactField.setEditable(true);
				passwordField.setEditable(true);
				confirmPasswordField.setEditable(true);

				addRowButton.setEnabled(true);
				removeRowButton.setEnabled(true);
				metaArea.setEditable(true);

				// A disabled user list is the add-mode marker. The edit branch, dispose,
				// validateInput (which then always checks the password) and saveNewUser all test
				// it.
				userList.setEnabled(false);
				neverExpiresCheck.setEnabled(true);
				neverExpiresCheck.setSelected(true);

				expiresAfterLabel.setEnabled(false);
				expireDaysField.setEnabled(false);
				daysLabel.setEnabled(false);

				// select the last privilege level
				int i = privilegeGroupPanel.getComponentCount() - 1;
				JRadioButton rb = (JRadioButton) privilegeGroupPanel.getComponent(i);
				rb.setSelected(true);

				setFormEnabled(true);
				enabledCheck.setEnabled(true);
				enabledCheck.setSelected(true);
				localAuthCheck.setEnabled(true);
				// An empty saved name keeps the add-mode title, the dispose comparison and a later
				// view-mode title from showing the previous user.
				savedUser.name = "";
				setTitle("User Account Administration - " + editedUser.name + " <ADDING>");
			}
			else
			{
				ClientLog.log("UA.canceled");
			}
		}
		else if (helpButton == s)
		{
			ClientLog.log("UA.Help");
			try
			{
				// ActionMap.get returns null when "openHelp" is not bound. The resulting exception
				// is caught and logged.
				getRootPane().getActionMap().get("openHelp").actionPerformed(e);
			}
			catch (Exception e1)
			{
                ClientLog.log("UA.Help failed to load: " + e1);
			}
		}
		else if (reportButton == s)
		{
			try
			{
				ProgressDialog.ProgressDialogOptions options = new ProgressDialog.ProgressDialogOptions(false, false);
				ProgressDialog prog = new ProgressDialog(this, "Loading User Informatoin", "Initializing", options);
				prog.init("Loading User Informatin", "Retrieving User Information");

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
				String[] headers = new String[] { "#", "Enabled", "User", "Full Name", "Last Login (yyyy-MM-dd_HH.mm.s)", "Expires", "Level", "ID" };
				// Row array sized to the full user list. UsersReportThread receives it together
				// with the progress dialog, the date format and the headers.
				Object[][] rows = new Object[users.size()][];
				// The hourglass is set before the thread starts. If setup fails here, the catch
				// block clears it.
				setUpHourGlass();
				new UsersReportThread(this, rows, prog, sdf, headers).start();
			}
			catch (Exception ex)
			{
				showError("Unable to generate report", false, null);
				ClientLog.log("UA.error: " + AppLogger.getStackTrace(ex));
				cleanUpHourGlass();
			}
		}
		else if (addRowButton == s || removeRowButton == s)
		{

		}
		else if (neverExpiresCheck == s)
		{
			// Unchecking "never expires" enables the days field and its labels. Checking it
			// disables them again.
			expiresAfterLabel.setEnabled(!neverExpiresCheck.isSelected());
			expireDaysField.setEnabled(!neverExpiresCheck.isSelected());
			daysLabel.setEnabled(!neverExpiresCheck.isSelected());
		}
		else if ((e.getSource() instanceof JRadioButton))
		{
			hasChanges();
		}
	}

	@Override
	public final void dispose()
	{
		// Stays true unless the user chooses to save and that save fails.
		boolean exitNow = true;
		final UserRecord user = new UserRecord();
		String name = editedUser.name;
		fillRecordFromForm(user);
		// In add mode savedUser.name is "", so the name typed in the dialog is used instead.
		if (!userList.isEnabled()) user.name = name;
		// The save prompt is shown only while the Cancel button is enabled.
		if (cancelButton.isEnabled())
		{
			if (!user.equals(savedUser))
			{
				Boolean rc = Dialogs.ShowYesNoCancel(this, "You have unsaved changes, would you like to save before exiting?", "Unsaved Changes");
				// Null means the user cancelled, so the frame stays open.
				if (rc == null)
				{
					return;
				}
				else if (rc == Boolean.TRUE)
				{
					// A failed save returns false and keeps the frame open. Answering no closes
					// without saving.
					if (userList.isEnabled()) exitNow = saveUser(); else exitNow = saveNewUser();
				}
			}
		}

		if (exitNow == true)
		{
			setVisible(false);
			setVisible(false);
			// Cleared so getInstance reports the frame as closed.
			instance = null;
			super.dispose();
		}
	}

	private void initComponents() throws Exception
	{
		// Border for the detail panel.
		this.emptyBorder = BorderFactory.createEmptyBorder(10, 5, 0, 0);
		BorderFactory.createEmptyBorder(5, 5, 0, 5);
		BorderFactory.createEmptyBorder(5, 5, 0, 5);
		BorderFactory.createEmptyBorder(5, 5, 0, 5);

		this.detailPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.detailPanel.setLayout(new BorderLayout());
		this.detailPanel.setBorder(this.emptyBorder);
		this.detailPanel.setMinimumSize(new Dimension(430, 305));
		this.detailPanel.setPreferredSize(new Dimension(430, 305));
		this.detailPanel.setToolTipText("");

		this.setClosable(true);
		BorderLayout layout = new BorderLayout();
		layout.setVgap(2);
		getContentPane().setLayout(layout);

		// The split pane puts the user list on the left and the details on the right.
		getContentPane().add(this.splitPane);
		this.splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		this.splitPane.setLeftComponent(this.listPanel);
		this.splitPane.setRightComponent(this.detailPanel);
		this.detailPanel.add(this.tabs, BorderLayout.CENTER);
		this.metaHolder.setLayout(new BorderLayout());
		this.metaHolder.add(this.metaScroll, BorderLayout.CENTER);
		this.metaHolder.add(this.metaPanel, BorderLayout.NORTH);
		this.metaPanel.setLayout(new BorderLayout());
		this.metaPanel.add(this.metaToolbar, BorderLayout.SOUTH);
		this.metaPanel.add(this.metaHint, BorderLayout.NORTH);
		this.metaHint.setText("Click F5 in test case fields to select Meta Data");
		this.metaHint.setEnabled(true);
		this.metaHint.setEditable(false);
		this.metaHint.setBackground(this.metaToolbar.getBackground());

		// Left-aligned flow layout with tight gaps for the small toolbar buttons.
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(2);
		flowLayout.setHgap(1);
		flowLayout.setAlignment(FlowLayout.LEFT);
		this.metaToolbar.setLayout(flowLayout);
		this.metaToolbar.setFloatable(false);
		this.metaToolbar.add(this.addRowButton);
		this.addRowButton.setIcon(Icons.NEW_ICON_16);
		this.addRowButton.setPreferredSize(new Dimension(25, 20));
		this.metaToolbar.add(this.removeRowButton);
		this.removeRowButton.setIcon(Icons.REMOVE_ICON_16);
		this.removeRowButton.setPreferredSize(new Dimension(25, 20));
		// Every toolbar button reports to this frame's actionPerformed.
		this.addRowButton.addActionListener(this);
		this.removeRowButton.addActionListener(this);

		this.metaToolbar.add(new JLabel(" "));
		this.metaToolbar.add(this.cutButton);
		this.cutButton.setIcon(Icons.CUT_ICON_16);
		this.cutButton.setPreferredSize(new Dimension(25, 20));
		this.metaToolbar.add(this.copyButton);
		this.copyButton.setIcon(Icons.COPY_ICON_16);
		this.copyButton.setPreferredSize(new Dimension(25, 20));
		this.metaToolbar.add(this.pasteButton);
		this.pasteButton.setIcon(Icons.PASTE_ICON_16);
		this.pasteButton.setPreferredSize(new Dimension(25, 20));
		this.metaToolbar.add(new JLabel(" "));
		this.metaToolbar.add(this.moveUpButton);
		this.moveUpButton.setIcon(Icons.UP_ICON_16);
		this.moveUpButton.setPreferredSize(new Dimension(25, 20));
		this.metaToolbar.add(this.moveDownButton);
		this.moveDownButton.setIcon(Icons.DOWN_ICON_16);
		this.moveDownButton.setPreferredSize(new Dimension(25, 20));
		this.cutButton.addActionListener(this);
		this.copyButton.addActionListener(this);
		this.pasteButton.addActionListener(this);
		this.moveUpButton.addActionListener(this);
		this.moveDownButton.addActionListener(this);

		StyleUtil.Apply(this.addRowButton);
		StyleUtil.Apply(this.removeRowButton);
		StyleUtil.Apply(this.cutButton);
		StyleUtil.Apply(this.copyButton);
		StyleUtil.Apply(this.pasteButton);
		StyleUtil.Apply(this.moveUpButton);
		StyleUtil.Apply(this.moveDownButton);

		this.addRowButton.setMnemonic('A');
		this.cutButton.setMnemonic('u');
		this.copyButton.setMnemonic('C');
		this.pasteButton.setMnemonic('P');
		this.moveUpButton.setMnemonic('U');
		this.moveDownButton.setMnemonic('n');
		this.editButton.setMnemonic('E');
		this.removeRowButton.setMnemonic('D');

		this.addRowButton.setToolTipText("Add a new row");
		this.cutButton.setToolTipText("Cut the selected rows to clipboard");
		this.copyButton.setToolTipText("Copy the selected rows to clipboard");
		this.pasteButton.setToolTipText("Paste the clipboard meta data");
		this.removeRowButton.setToolTipText("Delete the selected rows");
		this.moveUpButton.setToolTipText("Move the selected rows up");
		this.moveDownButton.setToolTipText("Move the selected rows down");

		// one radio button per privilege level 0..3
		for (int i = 0; ; i++)
		{
			BitFlags.getInstance();
			if (i > 3)
			{
				break;
			}
			JRadioButton rb = new JRadioButton();
			String levelStr = BitFlags.getInstance().getLevelName(i);
			rb.setName(levelStr);
			rb.setFont(StyleUtil.BOLD_FONT);
			rb.setText(levelStr);
			// Clicks reach the JRadioButton branch of actionPerformed.
			rb.addActionListener(this);
			privilegeGroupPanel.add(rb, levelStr);
		}

		this.tabs.addTab("General", null, this.generalPanel, null);
		// The General tab uses absolute positioning, so each control added to it gets its own
		// bounds.
		this.generalPanel.setLayout(null);
		this.generalPanel.setPreferredSize(new Dimension(550, 200));
		this.nameLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		this.nameLabel.setBounds(10, 10, 120, 20);
		this.generalPanel.add(this.nameLabel);
		this.nameLabel.setText("Name");
		this.nameField.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.nameField.setBounds(130, 10, 200, 20);
		this.generalPanel.add(this.nameField);
		StyleUtil.Apply(this.nameField);

		this.enabledCheck.setText("User Enabled");
		this.enabledCheck.setMargin(new Insets(0, 0, 0, 0));
		this.enabledCheck.setFont(new Font("Dialog", Font.BOLD, 12));
		this.enabledCheck.setEnabled(false);
		this.enabledCheck.setBounds(338, 11, 120, 18);
		this.generalPanel.add(enabledCheck);

		StyleUtil.Apply(this.localAuthCheck);
		this.localAuthCheck.setFont(new Font("Dialog", Font.BOLD, 12));
		this.localAuthCheck.setEnabled(false);
		this.localAuthCheck.setBounds(200, 192, 258, 18);
		this.localAuthCheck.setToolTipText("Enables the user to ignore LDAP/TACACS and always be locally authenticated");
		this.generalPanel.add(localAuthCheck);

		this.contactLabel.setText("Email/Phone");
		this.contactLabel.setBounds(10, 36, 120, 20);
		this.generalPanel.add(this.contactLabel);
		this.contactLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		this.contactField.setPreferredSize(new Dimension(300, 25));
		this.contactField.setBounds(130, 36, 200, 20);
		this.generalPanel.add(this.contactField);
		this.contactField.setFont(new Font("Dialog", Font.PLAIN, 12));
		StyleUtil.Apply(this.contactField);
		this.passwordLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		this.passwordLabel.setBounds(10, 62, 120, 20);
		this.generalPanel.add(this.passwordLabel);
		this.passwordLabel.setText("Password");
		this.passwordField.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.passwordField.setBounds(130, 62, 200, 20);
		this.generalPanel.add(this.passwordField);
		StyleUtil.Apply(this.passwordField);
		this.confirmLabel.setText("Confirm");
		this.confirmLabel.setBounds(10, 89, 120, 20);
		this.generalPanel.add(this.confirmLabel);
		StyleUtil.Apply(this.confirmPasswordField);

		this.confirmLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		this.confirmPasswordField.setPreferredSize(new Dimension(140, 25));
		this.confirmPasswordField.setBounds(130, 89, 200, 20);
		this.generalPanel.add(this.confirmPasswordField);
		this.confirmPasswordField.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.detailPanel.add(this.footerPanel, BorderLayout.SOUTH);
		FlowLayout footerFlowLayout = new FlowLayout();
		footerFlowLayout.setVgap(1);
		footerFlowLayout.setHgap(1);
		this.footerPanel.setLayout(footerFlowLayout);
		this.editButton.setEnabled(false);
		this.footerPanel.add(this.editButton);
		this.editButton.setText("Edit");
		this.editButton.setIcon(Icons.EDIT_ICON_16);
		this.editButton.addActionListener(this);
		this.footerPanel.add(this.cancelButton);
		this.cancelButton.setText("Cancel");
		this.cancelButton.addActionListener(this);

		this.listPanel.setLayout(new BorderLayout());
		this.listPanel.add(this.listScroll);
		this.listScroll.setViewportView(this.userList);
		this.userList.setModel(this.listModel);
		// Single selection is the default. The constructor switches to multiple selection for
		// access level 10 after this runs.
		this.userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.listPanel.add(this.listButtonPanel, BorderLayout.SOUTH);
		FlowLayout listButtonLayout = new FlowLayout();
		listButtonLayout.setVgap(1);
		listButtonLayout.setHgap(1);
		this.listButtonPanel.setLayout(listButtonLayout);
		this.listButtonPanel.add(this.addButton);
		this.addButton.setIcon(Icons.NEW_ICON_16);
		this.addButton.addActionListener(this);
		this.listButtonPanel.add(this.deleteButton);
		this.deleteButton.setIcon(Icons.REMOVE_ICON_16);
		this.deleteButton.addActionListener(this);
		this.deleteButton.setEnabled(false);
		this.listButtonPanel.add(this.reportButton);
		this.reportButton.setToolTipText("Show table with all users' information");
		this.reportButton.setIcon(Icons.RESULTS_TABLE_16);
		this.reportButton.addActionListener(this);
		this.listPanel.add(this.filterField, BorderLayout.NORTH);
		this.filterField.setToolTipText("Filter SUTs by matching Name or IP Address or Type");
		// Filtering runs on each key release through keyReleased.
		this.filterField.addKeyListener(this);
		this.setIconifiable(true);
		this.setMaximizable(true);
		this.setTitle("User Account Administration");
		this.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Initial size. The minimum and preferred sizes below bound later resizing and packing.
		this.setSize(new Dimension(949, 499));
		this.setMinimumSize(new Dimension(475, 360));
		this.setPreferredSize(new Dimension(655, 450));

		getContentPane().add(this.bottomPanel, BorderLayout.SOUTH);

		this.bottomPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.bottomPanel.setLayout(new BoxLayout(this.bottomPanel, BoxLayout.X_AXIS));

		this.bottomPanel.add(this.helpButton);
		this.helpButton.setText("Help");
		this.helpButton.setIcon(Icons.HELP_ICON_16);
		this.helpButton.addActionListener(this);
		this.bottomPanel.add(this.leftGlue);
		this.bottomPanel.add(this.closeButton);
		this.closeButton.setText("Close");
		this.closeButton.addActionListener(this);
		this.bottomPanel.add(this.rightGlue);

		this.nameField.setBackground(Color.white);
		this.contactField.setBackground(Color.white);
		this.passwordField.setBackground(Color.white);
		this.confirmPasswordField.setBackground(Color.white);

		nameField.setToolTipText("The user's full name");
		contactField.setToolTipText("The user's contact information");
		passwordField.setToolTipText("The user's password");
		confirmPasswordField.setToolTipText("Confirmation of the password");

		this.neverExpiresCheck.setText("Password Never Expires");
		// Starts checked, matching the form state of an account that never expires.
		this.neverExpiresCheck.setSelected(true);
		this.neverExpiresCheck.setMargin(new Insets(0, 0, 0, 0));
		this.neverExpiresCheck.setFont(new Font("Dialog", Font.BOLD, 12));
		this.neverExpiresCheck.setEnabled(false);
		this.neverExpiresCheck.setBounds(10, 116, 185, 20);
		this.neverExpiresCheck.addActionListener(this);
		this.generalPanel.add(this.neverExpiresCheck);

		this.expiresAfterLabel.setText("Password Expires After");
		this.expiresAfterLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		this.expiresAfterLabel.setEnabled(false);
		this.expiresAfterLabel.setBounds(205, 116, 160, 20);
		this.generalPanel.add(this.expiresAfterLabel);

		this.expireDaysField.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.expireDaysField.setEnabled(false);
		this.expireDaysField.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.expireDaysField.setBounds(370, 116, 55, 20);
		StyleUtil.Apply(this.expireDaysField);
		this.generalPanel.add(this.expireDaysField);

		this.daysLabel.setText("  Days");
		this.daysLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		this.daysLabel.setEnabled(false);
		this.daysLabel.setBounds(430, 116, 55, 20);
		this.generalPanel.add(this.daysLabel);

		this.privilegeLabel.setText("Privilege Level");
		this.privilegeLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		this.privilegeLabel.setEnabled(false);
		this.privilegeLabel.setBounds(10, 141, 120, 20);
		this.generalPanel.add(this.privilegeLabel);

		this.lastLoginLabel.setText("Last Login Time:");
		this.lastLoginLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		this.lastLoginLabel.setEnabled(false);
		this.lastLoginLabel.setBounds(205, 141, 120, 20);
		this.generalPanel.add(this.lastLoginLabel);

		// Absolute bounds within the General tab. Inside, the buttons are stacked vertically by
		// the BoxLayout set below.
		this.privilegeGroupPanel.setBounds(10, 166, 179, 129);
		this.generalPanel.add(this.privilegeGroupPanel);
		this.privilegeGroupPanel.setLayout(new BoxLayout(this.privilegeGroupPanel, BoxLayout.Y_AXIS));

		this.neverLabel.setText("Never");
		this.neverLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		this.neverLabel.setEnabled(false);
		this.neverLabel.setBounds(215, 166, 200, 20);
		this.generalPanel.add(this.neverLabel);
		this.addButton.setToolTipText("Add a user to the system");
		this.deleteButton.setToolTipText("Delete user(s) from the system");
	}

	// switches the form to read-only viewing mode
	private void setViewMode()
	{
		this.nameLabel.setEnabled(false);
		this.passwordLabel.setEnabled(false);
		this.confirmLabel.setEnabled(false);
		this.contactLabel.setEnabled(false);
		this.addButton.setEnabled(canManage);
		// Delete needs a manager and a selected row, and Edit also requires that Delete is
		// enabled.
		this.deleteButton.setEnabled(canManage && userList.getSelectedIndex() >= 0);
		this.editButton.setEnabled(deleteButton.isEnabled() && canEditUser());
		this.filterField.setEditable(true);
		this.editButton.setText("Edit");
		this.editButton.setIcon(Icons.EDIT_ICON_16);
		this.cancelButton.setEnabled(false);

		this.editButton.setToolTipText("Edit the user");
		this.cancelButton.setToolTipText("Cancel edit mode");

		this.nameField.setEditable(false);
		this.contactField.setEditable(false);
		this.passwordField.setEditable(false);
		this.confirmPasswordField.setEditable(false);

		this.addRowButton.setEnabled(false);
		this.removeRowButton.setEnabled(false);
		this.cutButton.setEnabled(false);
		this.copyButton.setEnabled(false);
		this.pasteButton.setEnabled(false);
		this.moveUpButton.setEnabled(false);
		this.moveDownButton.setEnabled(false);

		this.metaArea.setEditable(false);

		this.neverExpiresCheck.setEnabled(false);
		this.localAuthCheck.setEnabled(false);
		this.enabledCheck.setEnabled(false);
		this.expiresAfterLabel.setEnabled(false);
		this.expireDaysField.setEnabled(false);
		this.daysLabel.setEnabled(false);

		this.expireDaysField.setEnabled(false);

		// Disables every privilege radio button and the privilege label.
		setFormEnabled(false);

		this.neverLabel.setEnabled(false);
		this.lastLoginLabel.setEnabled(false);

		// Re-enabling the list ends add mode.
		this.userList.setEnabled(true);

		// The title shows the name of the last loaded or saved user.
		setTitle("User Account Administration - " + savedUser.name + " <VIEWING>");
	}

	// clears the text fields and the title
	private void clearFields()
	{
		// Only the text and password fields are cleared. The check boxes and radio buttons keep
		// their state.
		nameField.setText("");
		contactField.setText("");
		passwordField.setText("");
		confirmPasswordField.setText("");

		setTitle("User Account Administration");
	}

	/**
	 * Case-insensitive search of the shown model, comparing each entry's toString(). Empty entries
	 * never match, and a null name gives -1. For example, "JDoe" matches an entry "jdoe".
	 */
	private int findUserIndex(String userName)
	{
		if (userName == null) return -1;
		for (int i = 0, uc = this.listModel.size(); i < uc; i += 1)
		{
			TestDataFileRef user = this.listModel.get(i);
			if (user.toString().length() > 0 && userName.equalsIgnoreCase(user.toString()))
			{
				return i;
			}
		}
		return -1;
	}


	/**
	 * Requires add mode: the list disabled and no row selected. Otherwise it returns false without
	 * sending anything. It returns true only when the server answers with status 201.
	 */
	private boolean saveNewUser()
	{
		if (userList.isEnabled() || userList.getSelectedIndex() >= 0)
		{
			ClientLog.log("UA.saveNewUser invalid state");
			return false;
		}

		// The name comes from the add dialog by way of editedUser, not from a form field.
		final String User = editedUser.name;
		ClientLog.log("UA.saveNewUser " + User);

		final boolean enabled = this.enabledCheck.isSelected();
		// Leading and trailing spaces are trimmed before the password is sent.
		final String PassWord = new String(this.passwordField.getPassword()).trim();
		final boolean expireUser = !this.neverExpiresCheck.isSelected();

		// validateInput also stores the trimmed full name, the contact and the expiry days into
		// editedUser, which the request below reads.
		if (!validateInput(User))
		{
			return false;
		}
		final boolean localAuth = this.localAuthCheck.isSelected();

		final BitSet privBits = new BitSet();
		final int level = buildPrivilegeSet(privBits);

		ClientLog.log(String.format("UA.Add User:%s FullName%s", User, editedUser.fullName));

		final AccountInfo newUser = new AccountInfo();
		newUser.setUserName(User);
		newUser.setFullName(editedUser.fullName);
		newUser.setContact(editedUser.contact);
		newUser.setPassword(PassWord);
		newUser.setPrivileges(privBits);
		newUser.setPrivilegeLevel(level);
		newUser.setEnabled(enabled);
		newUser.setLocalAuth(localAuth);
		if (expireUser)
		{
			// Expiry time is now plus the days converted to milliseconds. The long factors keep
			// the product from overflowing, for example 30 days adds 2,592,000,000 ms.
			newUser.setExpireTime(new java.util.Date().getTime() + editedUser.expireDays * 24L * 3600L * 1000L);
			newUser.setExpireDays(editedUser.expireDays);
		}
		else
		{
			newUser.setExpireTime(0L);
			newUser.setExpireDays(0);
		}
		final AddAccountRequest AddReq = new AddAccountRequest();
		AddReq.setAccount(newUser);

		ServerResponse resp;
		// Sent directly with a 15000 ms wait. Success here is status 201, not 200.
		if ((resp = session.send(0, 4, null, AddReq.toXml(true), 15000L)) == null)
		{
			Dialogs.ShowErrorDialog(this, "Error sending create account request to the server: " + session.getLastError());
			return false;
		}
		else if (resp.getStatus() != 201)
		{
			Dialogs.ShowErrorDialog(this, resp.getMessage());
			return false;
		}
		else
		{
			setViewMode();
			// The filter is cleared before reloading so the new user is in the model and
			// findUserIndex can find it.
			filterField.setText("");
			loadUsers();
			int newIndex = findUserIndex(User);
			if (newIndex >= 0)
			{
				// Selecting the new row fires valueChanged, which loads and shows the account from
				// the server.
				userList.setSelectedIndex(newIndex);
			}
			return true;
		}
	}

	/**
	 * Requires exactly one selected row. Returns true only after the server answers with status
	 * 200.
	 */
	private boolean saveUser()
	{
		TestDataFileRef user = userList.getSelectedValue();

		if (user == null || userList.getSelectedIndices().length > 1)
		{
			ClientLog.log("UA.saveUser invalid state");
			return false;
		}

		final String User = user.getName();
		ClientLog.log("UA.saveUser " + User);

		// Id and name come from the selected entry. The remaining values come from the form.
		editedUser.id = user.getId();
		editedUser.name = User;
		editedUser.enabled = enabledCheck.isSelected();
		editedUser.fullName = nameField.getText().trim();
		editedUser.contact = contactField.getText().trim();
		editedUser.localAuth = localAuthCheck.isSelected();

		String PassWord = new String(passwordField.getPassword()).trim();
		String ConfirmPass = new String(confirmPasswordField.getPassword()).trim();
		final boolean expireUser = !neverExpiresCheck.isSelected();

		if (!validateInput(User))
		{
			return false;
		}

		final BitSet privBits = new BitSet();
		// Stores the selected level and fills privBits with the bits to send.
		editedUser.privilege = buildPrivilegeSet(privBits);

		ClientLog.log(String.format("UA.saveUser Id:%d User:%s FullName%s", user.getId(), editedUser.name, editedUser.fullName));

		final AccountInfo newUser = new AccountInfo();
		newUser.setId(editedUser.id);
		newUser.setUserName(editedUser.name);
		newUser.setFullName(editedUser.fullName);
		newUser.setContact(editedUser.contact);
		newUser.setPrivileges(privBits);
		newUser.setPrivilegeLevel(editedUser.privilege);
		newUser.setEnabled(editedUser.enabled);
		newUser.setLocalAuth(editedUser.localAuth);
		if (expireUser)
		{
			// The expiry is recomputed from the current time, so each save restarts the countdown.
			// For example, a field value of 10 means ten days from the moment of saving.
			newUser.setExpireTime(new java.util.Date().getTime() + editedUser.expireDays * 24L * 3600L * 1000L);
			newUser.setExpireDays(editedUser.expireDays);
			editedUser.expireTime = newUser.getExpireTime();
		}
		else
		{
			editedUser.expireDays = 0;
			editedUser.expireTime = 0;
			newUser.setExpireTime(0L);
			newUser.setExpireDays(0);
		}

		// The password is sent only when one was typed.
		if (PassWord.length() > 0)
		{
			newUser.setPassword(PassWord);
		}

		UpdateAccountRequest UpdateReq = new UpdateAccountRequest();
		UpdateReq.setAccount(newUser);
		ServerResponse resp;
		if ((resp = sendRequest(5, UpdateReq, sessionTimeout)) == null)
		{
			Dialogs.ShowErrorDialog(this, "Error sending modify account request: " + session.getLastError());
			return false;
		}
		else if (resp.getStatus() != 200)
		{
			Dialogs.ShowErrorDialog(this, resp.getMessage());
			return false;
		}
		else
		{
			// The saved copy now matches what was sent, so Cancel and dispose compare against the
			// new values.
			savedUser.copyFrom(editedUser);
			this.editButton.setEnabled(false);
			Dialogs.ShowInfoDialog(this, "User \"" + editedUser.name + "\" successfully modified.", "Confirmation");
			ClientLog.log("UA.save OK");
			// Redraws the form and recomputes the days left from the new expiry time.
			populateForm(editedUser);
			setViewMode();
			return true;
		}
	}

	/**
	 * Checks the form in this order: expiry days, user name, full name, contact, password. The
	 * first failure shows an error, moves focus and returns false. It also writes the trimmed full
	 * name, contact and expiry days into editedUser, and both save methods rely on that.
	 */
	private boolean validateInput(String userName)
	{
		enabledCheck.isSelected();
		editedUser.fullName = nameField.getText().trim();
		editedUser.contact = contactField.getText().trim();

		String newPassword = new String(passwordField.getPassword()).trim();
		String confirmPassword = new String(confirmPasswordField.getPassword()).trim();
		final boolean expireUser = !neverExpiresCheck.isSelected();

		// validate Expiration Days
		int expireDays = 0;
		if (expireUser)
		{
			try
			{
				// Blank or non-numeric text throws, and zero or negatives are rejected. For
				// example, "abc", "" and "0" all fail. When the password never expires, the days
				// stay 0.
				expireDays = Integer.parseInt(expireDaysField.getText());
				if (expireDays <= 0)
				{
					showError("Invalid expiration time, must be a positive integer value.", false, expireDaysField);
					return false;
				}
			}
			catch (NumberFormatException xcp)
			{
				showError("Invalid expiration time, must be a positive integer value.", false, expireDaysField);
				return false;
			}
		}
		editedUser.expireDays = expireDays;

		String error;
		if ((error = Strings.ValidateUserNameAllowSpecial(userName)) != null && error.length() > 0)
		{
			showError(error, false, null);
			return false;
		}

		// Full name is checked with the bounds 0 and 30.
		if ((error = Strings.ValidateTextField("full name", editedUser.fullName, 0, 30, true, false, false, false)) != null && error.length() > 0)
		{
			showError(error, false, nameField);
			return false;
		}

		// Contact is checked with the bounds 0 and 128.
		if ((error = Strings.ValidateTextField("contact information", editedUser.contact, 0, 128, true, false, false, false)) != null && error.length() > 0)
		{
			showError(error, false, contactField);
			return false;
		}

		// Add mode always needs a password. An edit checks one only when the password field is not
		// empty.
		if (!userList.isEnabled() || newPassword.length() > 0)
		{
			// The passwords are compared after trimming both.
			if (!newPassword.equals(confirmPassword))
			{
				showError("Passwords do not match", false, confirmPasswordField);
				return false;
			}

			if ((error = Strings.ValidatePassword(newPassword)) != null && error.length() > 0)
			{
				showError(error, false, passwordField);
				return false;
			}
		}
		return true;
	}

	/**
	 * Rebuilds the shown model from `users`, keeping names that contain the filter text in any
	 * letter case. For example, the filter "Ad" keeps "admin" and "radmin". An empty filter keeps
	 * every user.
	 */
	private void filterUsers()
	{
		int count = this.users.size();
		String filter = filterField.getText().toLowerCase();
		Object selObj = userList.getSelectedValue();
		// Clearing the model drops the selection, which fires valueChanged.
		this.listModel.clear();
		for (int i = 0; i < count; i += 1)
		{
			TestDataFileRef user = this.users.get((i));
			if (filter == null || filter.length() == 0 || user.getName().toLowerCase().contains(filter))
			{
				this.listModel.addElement(user);
			}
		}
		if (selObj != null)
		{
			// Selects the previous entry again if it survived the filter. That fires valueChanged
			// again, which re-requests the user's details.
			userList.setSelectedValue(selObj, true);
		}
	}

	// whether the logged on user may edit the selected user
	private boolean canEditUser()
	{
		// Checked in order: own account, logged-on level 10, then the selected user's level. For
		// example, a level 11 viewer cannot edit a selected user at level 10 or 11.
		if (ownAccount)
		{
			return true;
		}
		else if (this.accessLevel == 10)
		{
			return true;
		}
		else if (this.userPrivilege == 11 || this.userPrivilege == 10)
		{
			return false;
		}

		return true;
	}

	// selectText is not used
	private void showError(String errorText, boolean selectText, JComponent focusComponent)
	{
		ClientLog.log("UA.error " + errorText);
		Dialogs.ShowErrorDialog(this, errorText);
		if (focusComponent != null)
		{
			// A JPasswordField is a JTextField too, so password fields also get focus and have
			// their text selected.
			if (focusComponent instanceof JTextField)
			{
				focusComponent.requestFocus();
				JTextField textField = (JTextField) focusComponent;
				textField.select(0, textField.getText().length());
			}
			else if (focusComponent instanceof JComboBox)
			{
				// Combo boxes only get their editor text selected, without a focus request.
				JComboBox<?> combo = (JComboBox<?>) focusComponent;
				combo.getEditor().selectAll();
			}
		}
	}

	// copies the form's values and the saved user's name into the passed UserRecord
	private void fillRecordFromForm(UserRecord user)
	{
		// The name comes from savedUser and the text is not trimmed. Id, privilege, expiry and
		// last login are left as they were in the passed record.
		user.name = savedUser.name;
		user.enabled = enabledCheck.isSelected();
		user.fullName = nameField.getText();
		user.contact = contactField.getText();
		user.localAuth = localAuthCheck.isSelected();
	}

	/**
	 * The privilege label follows the flag. Each radio button is enabled only when the flag is
	 * true, its level's bits lack bit 10, and either the logged-on user is level 10 or the bits
	 * lack bit 11. For example, at access level 11 a level whose bits include bit 11 stays
	 * disabled.
	 */
	private void setFormEnabled(boolean enabled)
	{
		if (!enabled)
		{
			privilegeLabel.setEnabled(false);
		}
		else
		{
			privilegeLabel.setEnabled(true);
		}
		for (int i = 0; i < privilegeGroupPanel.getComponentCount(); i++)
		{
			if (privilegeGroupPanel.getComponent(i) instanceof JRadioButton)
			{
				JRadioButton rb = (JRadioButton) privilegeGroupPanel.getComponent(i);
				int level = BitFlags.getInstance().getLevel(rb.getName());
				BitSet privilegeBits = BitFlags.getInstance().getPrivilegeBits(level);
				if (enabled == true && (!BitFlags.isSet(privilegeBits, 10) && (accessLevel == 10 || !BitFlags.isSet(privilegeBits, 11))))
				{
					rb.setEnabled(true);
				}
				else
				{
					rb.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Copies a record into the form and clears both password fields. It also sets daysUntilExpiry,
	 * which hasChanges compares against.
	 */
	private void populateForm(UserRecord user)
	{
		nameField.setText(user.fullName);
		contactField.setText(user.contact);
		passwordField.setText("");
		confirmPasswordField.setText("");

		// Reset first, so a user at privilege 10, who skips the block below, shows "never
		// expires".
		this.neverExpiresCheck.setSelected(true);

		if (userPrivilege != 10)
		{
			// Zero expiry days means the password never expires.
			if (user.expireDays == 0)
			{
				if (canEditUser()) { this.neverExpiresCheck.setEnabled(true); }
				this.neverExpiresCheck.setSelected(true);
				this.expiresAfterLabel.setEnabled(false);
				this.expireDaysField.setText("");
				expireDaysField.setEnabled(false);
				daysLabel.setEnabled(false);
			}
			else
			{
				this.neverExpiresCheck.setSelected(false);
				if (canEditUser())
				{
					this.neverExpiresCheck.setEnabled(true);
					this.expiresAfterLabel.setEnabled(true);
					expireDaysField.setEnabled(true);
					daysLabel.setEnabled(true);
				}
				// Days left are rounded up from the time remaining, and a past expiry counts as 0.
				// For example, 1.5 days (129,600,000 ms) gives 1 whole day plus a remainder, so 2.
				long msTillExp = user.expireTime - new java.util.Date().getTime();
				if (msTillExp <= 0)
				{
					msTillExp = 0;
				}
				Integer days = (int) (msTillExp / (1000 * 24L * 3600L));
				if (msTillExp % (1000 * 24L * 3600L) > 0L)
				{
					days += 1;
				}
				daysUntilExpiry = days.intValue();
				// The field shows the days left, not the configured period, and a save sends this
				// value as the new period.
				expireDaysField.setText(days.toString());
			}
		}

		if (user.lastLogin == 0)
		{
			neverLabel.setText("Never");
		}
		else
		{
			// A last login of 0 shows "Never". Otherwise the millisecond value is shown in Date's
			// default text form.
			neverLabel.setText("" + new java.util.Date(user.lastLogin));
		}

		String lev = BitFlags.getInstance().getLevelName(user.privilege);

		// The radio button whose name equals the level name is selected. If no name matches, no
		// button is changed.
		if (lev != null)
		{
			for (int i = 0; i < privilegeGroupPanel.getComponentCount(); i++)
			{
				if (lev.equals(privilegeGroupPanel.getComponent(i).getName()))
				{
					((JRadioButton) privilegeGroupPanel.getComponent(i)).setSelected(true);
					break;
				}
			}
		}
		this.enabledCheck.setSelected(user.enabled);
		this.localAuthCheck.setSelected(user.localAuth);
	}

	/**
	 * Compares the form with savedUser and returns true at the first difference found. Any typed
	 * password counts as a change. An unparsable days field counts as 0, so with five days left a
	 * field reading "5" is no change.
	 */
	private boolean hasChanges()
	{
		boolean changes;

		String fullNameText = this.nameField.getText();
		String contactText = this.contactField.getText();
		final boolean expireUser = !neverExpiresCheck.isSelected();
		int expireDays = 0;
		if (expireUser)
		{
			try
			{
				expireDays = Integer.parseInt(expireDaysField.getText());
			}
			catch (NumberFormatException xcp)
			{
				expireDays = 0;
			}
		}

		final BitSet privBits = new BitSet();
		int level = buildPrivilegeSet(privBits);

		// compare values
		changes = true;
		if (!fullNameText.equals(savedUser.fullName))
		{
			changes = true;        // full name changed
		}
		else if (!contactText.equals(savedUser.contact))
		{
			changes = true;        // contact changed
		}
		else if (localAuthCheck.isSelected() != savedUser.localAuth)
		{
			changes = true;        // local authentication changed
		}
		else if (passwordField.getPassword().length != 0 || confirmPasswordField.getPassword().length != 0 || expireDays != daysUntilExpiry || level != savedUser.privilege || enabledCheck.isSelected() != savedUser.enabled)
		{
			changes = true;        // something else changed
		}
		else
		{
			changes = false;    // no changes
		}
		return changes;
	}

	// Adds the bits of level 3 and of the selected privilege radio button to the passed BitSet
	// and returns the selected level (3 if none is selected).
	private int buildPrivilegeSet(BitSet bits)
	{
		final boolean allowUserBitOnly = true;
		BitFlags.getInstance();
		int privLevel = 3;
		int i;
		bits.or(BitFlags.getInstance().getPrivilegeBits(3));
		for (i = 0; i < privilegeGroupPanel.getComponentCount(); i++)
		{
			if (privilegeGroupPanel.getComponent(i) instanceof JRadioButton)
			{
				JRadioButton rb = (JRadioButton) privilegeGroupPanel.getComponent(i);
				if (rb.isSelected())
				{
					privLevel = BitFlags.getInstance().getLevel(rb.getName());
					bits.or(BitFlags.getInstance().getPrivilegeBits(privLevel));
					if (allowUserBitOnly)
					{
						break;
					}
				}
			}
		}

		return privLevel;
	}

	/**
	 * Serialises the request to XML and sends it to the given component with a 15000 ms wait.
	 * Callers treat a null result as a failed send and report session.getLastError().
	 */
	final ServerResponse sendRequest(int toComponent, Request req, int sessionTo)
	{
		ServerResponse response = session.send(0, toComponent, null, req.toXml(true), 15000L);
		return response;
	}

	/**
	 * Asks component 8 for the account list with no body and a 10000 ms wait. If the send, the
	 * status or the parsing fails, an error is shown and the previous list is kept.
	 */
	private void loadUsers()
	{
		ServerResponse resp;

		if ((resp = session.send(0, 8, null, null, 10000L)) == null)
		{
			Dialogs.ShowErrorDialog(this, "Error sending list account response to client: " + session.getLastError());
		}
		else if (resp.getStatus() != 200)
		{
			final ServerResponse response = resp;
			// The error dialog is queued onto a later event-dispatch pass. The response is copied
			// into a final variable so the anonymous Runnable can use it.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public final void run()
				{
					Dialogs.ShowErrorDialog(UserAdminFrame.this, response.getMessage());
				}
			});
		}
		else
		{
			ListAccountsResponse resp_info = new ListAccountsResponse();
			if (!resp_info.parse(resp.getBody()))
			{
				Dialogs.ShowErrorDialog(this, resp_info.getError());
			}
			else
			{
				int count = resp_info.getCount();
				boolean warnNeeded = false;
				Set<String> set = null;
				// Unless the "case_sensitive_usernames" setting is "ON" in any letter case, names
				// are also gathered in lower case to spot duplicates.
				if (!"ON".equalsIgnoreCase(ConfigInfoCache.getInstance().getValue("case_sensitive_usernames")))
				{
					set = new HashSet<>();
				}
				users.clear();
				for (int i = 0; i < count; i++)
				{
					AccountListEntry user = resp_info.getEntry(i);
					users.add(new TestDataFileRef(user.getId(), user.getUserName()));
					// HashSet.add returns false for a name already present, for example "Admin"
					// after "admin", which sets the warning.
					if (set != null && !set.add(user.getUserName().toLowerCase()))
					{
						warnNeeded = true;
					}
				}
				// The list is refreshed before the warning, so the duplicates are visible while
				// the dialog and help page appear.
				filterUsers();
				if (warnNeeded)
				{
					Dialogs.ShowErrorDialog(this, "There are multiple users with the same case-insensitive username.  Click OK to view the help");
					MainMenu.openWebPage("help/mng/users/useracctover.htm");
				}
			}
		}
	}

	/**
	 * Reacts to selection changes. A single row loads that user from the server, several rows
	 * allow only bulk delete, and no row clears the form. While a save is pending the old row is
	 * selected again instead.
	 */
	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		ServerResponse resp;

		// Intermediate events while the selection is still being adjusted are ignored.
		if (e.getValueIsAdjusting())
		{
			return;
		}

		filterField.validate();

		if (this.cancelButton.isEnabled())
		{
			if (suppressSelection && selectedRow != userList.getSelectedIndex())
			{
				Dialogs.ShowWarningDialog(detailPanel, "Finish editing the current user before switching");
			}
			suppressSelection = true;
			// Selecting the old row fires this method again. The index then matches selectedRow,
			// so no second warning appears.
			userList.setSelectedIndex(selectedRow);    // revert selection
			return;
		}

		int[] indexes = userList.getSelectedIndices();
		int index = userList.getSelectedIndex();

		if (indexes.length == 1 && index != -1)
		{
			TestDataFileRef tuser = userList.getSelectedValue();
			String name;
			// Entries with empty names are not requested.
			if (tuser != null && userList.getSelectedIndices().length <= 1 && (name = tuser.getName()).length() != 0)
			{
				String errStr = Strings.ValidateUserNameAllowSpecial(name);
				if (errStr != null && errStr.length() > 0)
				{
					Dialogs.ShowErrorDialog(this, errStr);
				}
				else
				{
					ViewAccountRequest req = new ViewAccountRequest();
					req.userName = name;
					// A status other than 200 leaves the form as it was, without a message.
					if ((resp = sendRequest(7, req, sessionTimeout)) == null)
					{
						Dialogs.ShowErrorDialog(this, "Error sending view account request: " + session.getLastError());
					}
					else if (resp.getStatus() == 200)
					{
						ViewAccountResponse resp_info = new ViewAccountResponse();
						if (!resp_info.parse(resp.getBody()))
						{
							Dialogs.ShowErrorDialog(this, resp_info.getError());
						}
						else
						{
							savedUser.id = resp_info.getAccount().getId();
							savedUser.name = resp_info.getAccount().getUserName();
							savedUser.fullName = resp_info.getAccount().getFullName();
							savedUser.contact = resp_info.getAccount().getContact();
							savedUser.enabled = resp_info.getAccount().isEnabled();
							savedUser.expireDays = resp_info.getAccount().getExpireDays();
							savedUser.expireTime = resp_info.getAccount().getExpireTime();
							savedUser.lastLogin = resp_info.getAccount().getLastLogin();
							savedUser.privilege = resp_info.getAccount().getPrivilegeLevel();
							savedUser.localAuth = resp_info.getAccount().isLocalAuth();

							editedUser.copyFrom(savedUser);
							BitSet privBits = resp_info.getAccount().getPrivileges();

							// Bit 10 is checked first, so a user holding both bits counts as level
							// 10.
							if (BitFlags.isSet(privBits, 10))
							{
								userPrivilege = 10;
							}
							else if (BitFlags.isSet(privBits, 11))
							{
								userPrivilege = 11;
							}
							else
							{
								userPrivilege = 0;
							}

							// Case-sensitive comparison with the logged-on user's name.
							ownAccount = AppContext.getInstance().getUserName().equals(savedUser.name);
							populateForm(editedUser);
							setViewMode();
						}
					}
				}
			}
			// Stored even when loading failed, so edit mode still returns to this row.
			selectedRow = index;
			// Set after setViewMode has run, overriding its values: Delete now follows Edit.
			editButton.setEnabled(canManage && canEditUser());
			deleteButton.setEnabled(editButton.isEnabled());
		}
		else if (indexes.length > 1)
		{
			clearFields();
			this.editButton.setEnabled(false);
			// Bulk delete is allowed only for managers at access level 10.
			this.deleteButton.setEnabled(canManage && accessLevel == 10);
		}
		else if (index == -1)
		{
			clearFields();
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}

		suppressSelection = false;
	}

	@Override
	public final void keyPressed(KeyEvent keyEvent)
	{

	}

	// re-apply the filter on every key release
	@Override
	public final void keyReleased(KeyEvent keyEvent)
	{
		filterUsers();
	}

	@Override
	public final void keyTyped(KeyEvent keyEvent)
	{

	}

	/**
	 * Plain holder for one account's values. The enclosing frame reads and writes its private
	 * fields directly.
	 */
	final class UserRecord
	{
		/**
		 * 0 for an account not yet saved on the server.
		 */
		private int id;
		private java.lang.String name = null;
		private boolean enabled = false;
		private java.lang.String fullName = null;
		private java.lang.String contact = null;
		private int privilege = 0;
		/**
		 * 0 means the password never expires. expireTime is an absolute epoch time in
		 * milliseconds, and a lastLogin of 0 means the user has never logged in.
		 */
		private int expireDays = 0;
		private long expireTime = 0;
		private long lastLogin = 0;
		private boolean localAuth = false;

		public UserRecord()
		{
		}

		/**
		 * Copies all ten fields. It is used to take snapshots between savedUser and editedUser so
		 * Cancel can restore the form.
		 */
		public final void copyFrom(UserRecord other)
		{
			this.id = other.id;
			this.name = other.name;
			this.fullName = other.fullName;
			this.contact = other.contact;
			this.enabled = other.enabled;
			this.expireDays = other.expireDays;
			this.expireTime = other.expireTime;
			this.lastLogin = other.lastLogin;
			this.privilege = other.privilege;
			this.localAuth = other.localAuth;
		}
	}
}
