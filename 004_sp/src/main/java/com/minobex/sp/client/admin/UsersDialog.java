/*
 * Modal dialog listing user accounts with their enabled flag, consecutive login failures and last
 * password change, plus controls for a login retry limit and for changing one user's password.
 * Each action calls UserCallbacks and usually reloadUsers right after, and loadUsers is the entry
 * point that refills the table and the retry controls. The savedRetries field has two jobs. While
 * empty it marks a load in progress, so setValueAt writes cells directly. Afterwards it holds the
 * retry text that updateApplyState compares against to detect unapplied changes. Refresh and close
 * both read the Apply button's enabled state to decide whether to ask for confirmation.
 */
package com.minobex.sp.client.admin;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import com.minobex.sp.ssh.AppException;
import com.minobex.sp.ssh.ComponentStyler;
import com.minobex.sp.ssh.Icons;
import com.minobex.sp.ssh.LongField;
import com.minobex.sp.ssh.MaskedTextField;
import com.minobex.sp.ssh.MessageUtils;
import com.minobex.sp.ssh.TableUtil;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.StripedCellRenderer;

final class UsersDialog extends JDialog implements ActionListener, ListSelectionListener
{
	/**
	 * Each HTML header spans two lines, which matches the 32 pixel header height set in loadUsers.
	 */
	private final static String[] columnHeaders = {
		"<html>User<br> </html>",
		"<html>Enabled<br></html>",
		"<html>Consecutive<br>Failures</html>",
		"<html>Last Consecutive<br>Failure</html>",
		"<html>From<br></html>",
		"<html>Last Password<br>Change</html>"};

	/**
	 * Operations the dialog hands off. The dialog argument identifies the caller, except that the
	 * table model passes null to setUserEnabled.
	 */
	abstract static class UserCallbacks
	{
		public abstract void reloadUsers(UsersDialog dialog);

		public abstract void setUserEnabled(String user, UsersDialog dialog);

		public abstract void applyRetries(int retries, UsersDialog dialog);

		public abstract void changePassword(String user, String newPassword, UsersDialog dialog);
	}

	final UserCallbacks callbacks;

	private final StripedCellRenderer cellRenderer = new StripedCellRenderer();

	private final DefaultTableModel userModel = new DefaultTableModel(columnHeaders, 0) {
		// Only the Enabled column can be edited, and only for a user who is currently disabled. An
		// enabled user cannot be unchecked here, but a disabled one can be re-enabled.
		@Override
		public boolean isCellEditable(int row, int column) {
			if (column != 1) return false;
			boolean enabled = (Boolean)TableUtil.getCellValue(this, row, column);
			TableUtil.getCellValue(this, row, 0);
			if (enabled) return false;
			return true;
		}

		// Column 1 is typed Boolean, matching the Boolean casts in isCellEditable and setValueAt.
		public Class getColumnClass(int columnIndex) {
			if (columnIndex == 1) {
				return Boolean.class;
			}
			return String.class;
		}

		@Override
		public Object getValueAt(int row, int col) {
			return super.getValueAt(row, col);
		}

		public void setValueAt(Object aValue, int row, int column)
		{
			// savedRetries is empty only while loadUsers is running, so loaded values skip the
			// enable logic below and are stored as given.
			if (savedRetries.length() > 0 && column == 1)
			{
				// Enabled
				Boolean existing = (Boolean)TableUtil.getCellValue(this, row, column);
				if (existing == aValue)
				{
					// no change
					return;
				}
				else
				{
					Boolean enabled = (Boolean)aValue;
					// Checking a disabled user does not store the new value. Instead it asks the
					// callbacks to enable the user and queues a reload, so the cell later shows
					// whatever reloadUsers supplies.
					if (enabled)
					{
						String user = (String)TableUtil.getCellValue(this, row, 0);
						callbacks.setUserEnabled(user, null);
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								callbacks.reloadUsers(UsersDialog.this);
							}
						});
					}
					else
					{
						// No effect to disable
						super.setValueAt(aValue, row, column);
					}
				}
			}
			else
			{
				// While loading, or any column other than Enabled
				super.setValueAt(aValue, row, column);
			}
		}

	};

	/**
	 * Lockout limit from the last load, where 0 means no limit. updateApplyState uses it to choose
	 * which rule applies.
	 */
	private int lockoutLimit = 0;
	/**
	 * Empty during loadUsers. Afterwards it holds the retry field text from load time, or "0" when
	 * no limit was set.
	 */
	String savedRetries = "";

	private final JPanel optionsPanel = new JPanel();

	private final JCheckBox limitCheckBox = new JCheckBox("Limit Login Attempts");
	private final LongField attemptsSpinner = new LongField(3, false);

	private JButton applyButton = new JButton("Apply");
	private JButton changePasswordButton = new JButton("Change Password");

	private final JPanel southPanel = new JPanel();
	private final JButton refreshButton = new JButton(Icons.recycleIcon);
	private final BorderLayout borderLayout = new BorderLayout();
	private final JButton closeButton = new JButton();
	private JScrollPane tableScroll = new JScrollPane();

	private JTable userTable = new JTable()
	{
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			return cellRenderer;
		}
	};

	static
	{
		String[] defaultUsers = {"vendor", "cfguser", "svcuser"};
	}

	public UsersDialog(JFrame frame, UserCallbacks aCallbacks)
	{
		super(frame);		
		callbacks = aCallbacks;
		try
		{
			ComponentStyler.compactButtons(refreshButton);
			refreshButton.setToolTipText("Refresh the users");
			refreshButton.addActionListener(this);

			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
			this.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e)
				{
					requestClose();
				}
			});
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		this.setLocationRelativeTo(frame);
		this.callbacks.reloadUsers(this);
		String key;
		if ((key = findDuplicateKey()) != null)
		{
			Dialogs.showWarning(this, key);
		}

		final UsersDialog dialog = this;
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public final void componentShown(ComponentEvent ce) {
				Container parent = dialog.getParent();
				dialog.setLocationRelativeTo(parent);
			}
		});
	}

	final void loadUsers(int aLockoutLimit, Object[][] users)
	{
		// Cleared first so that setValueAt calls made while filling rows are stored as they are.
		savedRetries = "";

		this.lockoutLimit = aLockoutLimit;

		userModel.setRowCount(users.length);
		for (int i = 0; i < users.length; ++i)
		{
			for (int column = 0; column < columnHeaders.length; ++column)
			{
				// Rows shorter than the header list leave their trailing cells unset.
				if (users[i].length > column)
				{
					userModel.setValueAt(users[i][column], i, column);
				}
			}
		}
		userModel.setDataVector(users, columnHeaders);

		limitCheckBox.setSelected(aLockoutLimit > 0);
		// With a limit of 3, for example, the box is ticked, the field shows 3 and savedRetries
		// becomes that text. With no limit the field shows 5 and is disabled, and savedRetries is
		// "0".
		if (aLockoutLimit > 0)
		{
			attemptsSpinner.setValue((long)aLockoutLimit);
			attemptsSpinner.setEnabled(true);
			savedRetries = attemptsSpinner.getText();
		}
		else
		{
			attemptsSpinner.setValue(5L);
			attemptsSpinner.setEnabled(false);
			savedRetries = "0";
		}
		// setDataVector rebuilds the table's columns, so header and width settings are applied
		// again after every load.
		userTable.getTableHeader().setReorderingAllowed(false);
		userTable.getColumnModel().getColumn(0).setMaxWidth(150);
		userTable.getColumnModel().getColumn(1).setMaxWidth(65);
		userTable.getColumnModel().getColumn(1).setPreferredWidth(55);
		userTable.getColumnModel().getColumn(2).setMaxWidth(105);
		userTable.getColumnModel().getColumn(2).setPreferredWidth(85);
		userTable.getTableHeader().setPreferredSize(new Dimension(userTable.getColumnModel().getTotalColumnWidth(), 32));
		userTable.getTableHeader().revalidate();


		this.updateApplyState();
	}
	
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == this.changePasswordButton)
		{
			// Ask for the new password and change it
			JPasswordField field = new JPasswordField();
			
			// The follow-up check returns null when isValidPassword accepts the password, and
			// otherwise returns the error text to show.
			Boolean confirmed = Dialogs.showDialogWithFollowUp(this, field, "Change password", () -> ChangePasswordDialog.isValidPassword(new String(field.getPassword())) ? null : "cfguser password must contain 8 to 16 characters, at least one each of upper\n" +
					"case, lower case, special character and digit, and should not contain \", \', or \\");
			if (confirmed)
			{
				String password = new String(field.getPassword());
				
				// Uses the selected row directly. The button is enabled only when exactly one row
				// is selected, as set in valueChanged.
				this.callbacks.changePassword((String)this.userTable.getValueAt(this.userTable.getSelectedRow(), 0), password, this);
				this.callbacks.reloadUsers(this);
			}
		}
		else if (event.getSource() == this.applyButton)
		{
			// With the limit ticked, the value must lie between 1 and 100. Out of range, an error
			// is shown and nothing is applied.
			if (this.limitCheckBox.isSelected())
			{
				// Check the range and the value
				final long minvalue = 1L; 
				final long maxvalue = 100L;
				try {
					this.attemptsSpinner.checkRange("Retries", minvalue, maxvalue).intValue();
				} catch (AppException ae) {
					Dialogs.showError(this, ae.getMessage());
					return;
				}
			}
			// 0 is sent when the box is unticked, which matches loadUsers treating a limit of 0 as
			// none. The result is then reread through reloadUsers.
			int retries = 0;
			if (this.limitCheckBox.isSelected())
			{
				retries = ((Long) this.attemptsSpinner.getValue()).intValue();
			}

			this.callbacks.applyRetries(retries, this);
			this.callbacks.reloadUsers(this);
		}
		else if (event.getSource() == this.refreshButton)
		{
			// Check if apply button is enabled
			if (this.applyButton.isEnabled())
			{
				Boolean confirmed = Dialogs.askYesNoIn(this, "Are you sure you want to refresh, you have changes?", "Confirmation");
				if (confirmed)
				{
					this.callbacks.reloadUsers(this);
				}
			}
			else
			{
				this.callbacks.reloadUsers(this);
			}
		}
		else if (event.getSource() == this.closeButton)
		{
			requestClose();
		}
		else if (event.getSource() == this.limitCheckBox)
		{
			this.attemptsSpinner.setEnabled(this.limitCheckBox.isSelected());
			updateApplyState();
		}
	}

	public void valueChanged(ListSelectionEvent event)
	{
		// Change Password needs exactly one selected row. The table allows single selection only.
		this.changePasswordButton.setEnabled(this.userTable.getSelectedRowCount() == 1);
	}

	private void jbInit() throws Exception
	{		
		optionsPanel.setPreferredSize(new Dimension(500, 35));
		// With a null layout, each control is placed inside the 500x35 panel by the setBounds
		// calls below.
		optionsPanel.setLayout(null);
		optionsPanel.add(limitCheckBox);
		optionsPanel.add(attemptsSpinner);
		optionsPanel.add(applyButton);
		optionsPanel.add(changePasswordButton);
		optionsPanel.add(refreshButton);
		ComponentStyler.styleCheckBox(limitCheckBox);
		ComponentStyler.styleTextField(attemptsSpinner);
		ComponentStyler.styleButton(applyButton);
		ComponentStyler.styleButton(changePasswordButton);

		limitCheckBox.setBounds(50,5,150,20);
		attemptsSpinner.setBounds(205,5,55,20);
		applyButton.setBounds(260,5,75,20);
		changePasswordButton.setBounds(350,5,150,20);
		refreshButton.setBounds(5,5,25,20);

		limitCheckBox.addActionListener(this);
		limitCheckBox.setToolTipText("Select to lock users when they fail to login after X attempts");
		attemptsSpinner.setEnabled(false);
		attemptsSpinner.setValue(5L);
		attemptsSpinner.setToolTipText(MessageUtils.rangeMessage("Login Attempts", "1", "100"));
		// Both caret moves and committed value changes re-check Apply, so its state follows the
		// text as the user types.
		attemptsSpinner.addCaretListener(new CaretListener() {
			@Override
			public final void caretUpdate(CaretEvent e) {
				updateApplyState();
			}
		});
		
		attemptsSpinner.addPropertyChangeListener("value", new PropertyChangeListener() {
			@Override
			public final void propertyChange(PropertyChangeEvent e) {
				updateApplyState();
			}
		});
		applyButton.setToolTipText("Apply the changes to login retries");
		applyButton.setEnabled(false);
		applyButton.addActionListener(this);

		changePasswordButton.setToolTipText("Change the password of single selected user");
		changePasswordButton.setEnabled(false);
		changePasswordButton.addActionListener(this);

		this.setModal(true);
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setResizable(true);
		this.setMinimumSize(new Dimension(450,100));
		this.setSize(650, 275);
		this.setTitle("Radius Users Management");
		this.getContentPane().setLayout(borderLayout);
		closeButton.setText("Close");
		closeButton.addActionListener(this);
		userTable.setCellEditor(new TableUtil.TextCellEditor(new MaskedTextField("[0-9a-zA-Z_-]")));

		userTable.setModel(userModel);

		userTable.getColumnModel().getColumn(0).setCellEditor(new TableUtil.TextCellEditor(new MaskedTextField("[0-9a-zA-Z_-]")));
		userTable.getColumnModel().getColumn(1).setCellEditor(new TableUtil.TextCellEditor(new MaskedTextField("[0-9a-zA-Z_.:-]")));

		this.getContentPane().add(southPanel, BorderLayout.SOUTH);
		southPanel.add(closeButton, null);
		tableScroll.getViewport().add(userTable);
		this.getContentPane().add(tableScroll, BorderLayout.CENTER);
		this.getContentPane().add(optionsPanel, BorderLayout.NORTH);

		userTable.getTableHeader().setReorderingAllowed(false);
		userTable.setDefaultRenderer(this.getClass(), null);
		userTable.getSelectionModel().addListSelectionListener(this);
		userTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	final void requestClose()
	{
		// Unapplied retry changes trigger a prompt, and answering No keeps the dialog open.
		if (this.applyButton.isEnabled())
		{
			Boolean confirmed = Dialogs.askYesNoIn(this, "Are you sure you want to cancel, you have changes?", "Confirmation");
			if (!confirmed)
			{
				return;
			}
		}

		// Close requested
		if (this.callbacks != null)
		{
			this.setVisible(false);
		}
	}

	final void updateApplyState()
	{
		// There are three cases. With no saved limit, Apply follows the check box. With a saved
		// limit and the box unticked, Apply is enabled so the limit can be cleared. With a saved
		// limit and the box ticked, Apply is enabled only when the text differs, for example saved
		// "3" and typed "4".
		if (lockoutLimit == 0)
		{
			// Can we set to non zero?
			this.applyButton.setEnabled(this.limitCheckBox.isSelected());
		} else if (!this.limitCheckBox.isSelected()) {
			this.applyButton.setEnabled(true);
		} else {
			this.applyButton.setEnabled(!this.savedRetries.equals(this.attemptsSpinner.getText()));
		}
	}

	/**
	 * Looks for a user listed more than once
	 * @return a message naming the first duplicate user, or null if there is none
	 */
	private String findDuplicateKey()
	{
		// The scan stops at the first row whose user is null or empty. put returns the earlier
		// value when a name repeats, so users "a", "b", "a" yield "Duplicate key: a".
		HashMap<Object, String> keys = new HashMap<Object, String>();
		for (int row = 0; row < this.userModel.getRowCount(); ++row) {
			// Add the key to the hashmap
			if (this.userModel.getValueAt(row, 0) == null || this.userModel.getValueAt(row, 0).toString().length() == 0) {
				break;
			}
			if (keys.put(this.userModel.getValueAt(row, 0), "") != null) {
				// Dup key
				return "Duplicate key: " + this.userModel.getValueAt(row, 0);
			}
		}
		return null;
	}
}
