/*
 * Swing internal frame that edits which users may use which test servers, shown as two tabs:
 * "User" picks a user in userCombo and splits the servers into assigned and available, while "Test
 * Server" picks a server in serverCombo and splits the users the same way. Both tabs derive their
 * lists from one shared assignment list, passed in through setAssignments, together with the
 * selectedUser and selectedServer names that the combo listeners keep current. The assign and
 * unassign buttons only build TsUserAssignInfo (server, user) pairs and pass them to the
 * AssignmentActions callback; the frame's own lists change only when the caller next calls
 * setAssignments. After construction, callers fill the combos with loadServers and loadUsers and
 * then supply the data with setAssignments. Closing the frame runs the callback's refresh before
 * the frame is disposed.
 */
package com.minobex.sp.product.coast.client.assign;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.CoastChangeNotificationInterface;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.comm.xml.assign.TsUserAssignInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main window for Test Server assignments.
 */
public final class AssignmentFrame extends SSEJInternalFrame implements CoastChangeNotificationInterface
{
    /**
     * Replaced whole by setAssignments and only read here, by findAssignment; it starts empty, so
     * the first refresh in jbInit finds no assignments.
     */
    private ArrayList<TsUserAssignInfo> assignments = new ArrayList<TsUserAssignInfo>();
    /**
     * Static, so every frame shares it; the constructor passes the current value to loadIcon and
     * stores what comes back.
     */
    private static ImageIcon icon = null;

    /**
     * Receives the assign and unassign requests and the refresh on dispose; the constructor
     * rejects null, so it is always set.
     */
    private final AssignmentActions actions;
    /**
     * These four Vectors back the four JLists through setListData; refreshUserLists and
     * refreshServerLists clear and refill them on each call.
     */
    private final Vector availableUsers = new Vector();
    private final Vector assignedUsers = new Vector();
    private final Vector availableServers = new Vector();
    private final Vector assignedServers = new Vector();
    /**
     * Name of the server selected in serverCombo, or "" when the combo is empty; refreshUserLists
     * and the user buttons on the Test Server tab use it.
     */
    private String selectedServer;
    /**
     * Name of the user selected in userCombo, or "" when there are none; refreshServerLists and
     * the server buttons on the User tab use it.
     */
    private String selectedUser;
    /**
     * Decided once in the constructor, before jbInit reads it to hide the four assign and unassign
     * buttons; the lists are still shown read-only.
     */
    private boolean editable = false;
    private JPanel contentPane;
    private final BorderLayout contentLayout = new BorderLayout();
    private final JTabbedPane tabs = new JTabbedPane();
    private final JPanel userPanel = new JPanel();
    private final JPanel serverPanel = new JPanel();
    private final JLabel serverLabel = new JLabel();
    private final JComboBox serverCombo = new JComboBox();
    private final JLabel availableUsersLabel = new JLabel();
    private final JLabel assignedUsersLabel = new JLabel();
    private final JButton assignUserButton = new JButton();
    private final JButton unassignUserButton = new JButton();
    private final SSEJScrollPane availableUsersScroll = new SSEJScrollPane();
    private final JList availableUsersList = new JList();
    private final SSEJScrollPane assignedUsersScroll = new SSEJScrollPane();
    private final JList assignedUsersList = new JList();
    private final JPanel availableUsersPanel = new JPanel();
    private final BorderLayout availableUsersLayout = new BorderLayout();
    private final JPanel assignedUsersPanel = new JPanel();
    private final BorderLayout assignedUsersLayout = new BorderLayout();
    private final JLabel userLabel = new JLabel();
    private final JComboBox userCombo = new JComboBox();
    private final JLabel availableServersLabel = new JLabel();
    private final JLabel assignedServersLabel = new JLabel();
    private final JButton assignServerButton = new JButton();
    private final JButton unassignServerButton = new JButton();
    private final SSEJScrollPane availableServersScroll = new SSEJScrollPane();
    private final JList availableServersList = new JList();
    private final SSEJScrollPane assignedServersScroll = new SSEJScrollPane();
    private final JList assignedServersList = new JList();
    private final JPanel availableServersPanel = new JPanel();
    private final BorderLayout availableServersLayout = new BorderLayout();
    private final JPanel assignedServersPanel = new JPanel();
    private final BorderLayout assignedServersLayout = new BorderLayout();
    private final JLabel allUsersNoteLabel = new JLabel();
    private final JPanel buttonPanel = new JPanel();
    private final JButton closeButton = new JButton();
    private Component horizontalStrut;
    private Component verticalStrut;

    public AssignmentFrame(AssignmentActions actions)
    {
        // Fails early, because dispose and every button handler call into actions.
        if (actions == null) throw new NullPointerException("actions is null");
        this.actions = actions;
        // The cached config setting takes precedence; the application property is only a fallback
        // when the setting is missing.
        String level = ConfigInfoCache.getInstance().getSetting("ts_assignment_level");
        if (level == null)
        {
            level = AppContext.getProperty("ts_assignment_level");
        }
        // The permission checked depends on the configured assignment level
        int perId = 18;
        // The comparison ignores case, so "2" selects permission 19, while "1", any other text or
        // no setting at all keeps permission 18.
        if (level != null && level.equalsIgnoreCase("2"))
        {
            perId = 19;
        }
        // This must come before jbInit, which reads editable when it decides whether the buttons
        // are visible.
        editable = AppContext.getInstance().hasPermission(perId);

        // Any exception from the layout setup is only printed, so the frame is still created,
        // possibly with part of its setup left undone.
        try
        {
            jbInit();
            this.setTitle("Test Server Assignments");
            this.setName("TS Assignments");
            this.setHelpTopic("help/mng/ts/assignts.htm", MainMenu.getInstance());
            this.icon = loadIcon(this.icon, "/ts_16x16.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public final void dispose()
    {
        // Runs for the Close button, through its adapter, and for the deferred call in loadServers
        // when no servers exist.
        ClientLog.log("TSAssign.dispose");
        // The callback's refresh runs first, while the frame is still visible, and hiding and the
        // normal dispose follow.
        actions.refresh();
        setVisible(false);
        super.dispose(); // Allow normal dispose action
    }

    @Override
    public final void addElement(IdNamePair ts)
    {
        // Find insertion point within list based on name alphabetically...
        int i = 0, n = serverCombo.getItemCount();
        while (i < n)
        {
            String name = ((IdNamePair) serverCombo.getItemAt(i)).getName();
            // Empty names are never used as insertion points, so a blank entry cannot pull a new
            // server ahead of it.
            if (name.length() > 0 && ts.getName().compareToIgnoreCase(name) < 0)
            {
                // Insert the new test server in proper location
                serverCombo.insertItemAt(ts, i);
                return; // Done
            }
            i++;
        }
        // Inserting only happens when the combo already has items, so only this append path, which
        // also covers an empty combo, re-enables it.
        serverCombo.addItem(ts); // Append to end
        serverCombo.setEnabled(true);
    }

    @Override
    public final void deleteElement(IdNamePair tsb)
    {
        // Removes every entry whose name equals the given one exactly, case included, unlike
        // addElement, which ignores case when it orders.
        int i = 0;
        boolean wasCurrent = false;
        while (i < serverCombo.getItemCount())
        {
            String name = ((IdNamePair) serverCombo.getItemAt(i)).getName();
            if (name.length() > 0 && tsb.getName().equals(name))
            {
                // Test server matches an existing name, remove it...
                if (serverCombo.getSelectedIndex() == i)
                {
                    // If the removed entry was selected, selection moves to the first remaining
                    // item and selectedServer follows it; otherwise the selection is left alone.
                    wasCurrent = true;
                }
                serverCombo.removeItemAt(i);
                if (serverCombo.getItemCount() > 0)
                {
                    // If the removed server was the current one then select another...
                    if (wasCurrent)
                    {
                        serverCombo.setSelectedIndex(0);
                        selectedServer = ((IdNamePair) serverCombo.getSelectedItem()).getName();
                    }
                }
                else
                {
                    // No Test Servers left...
                    serverCombo.setEnabled(false);
                    // With no servers left, the combo is disabled and "" stands for "no server";
                    // the visible lists are not refreshed here.
                    selectedServer = "";
                }
            }
            i++;
        }
    }

    public final void updateServer(IdNamePair tsb)
    {
        // Matches by ID rather than name, because the name is what changed; the entry is renamed
        // in place and keeps its position, so it is not re-sorted.
        int i = 0, n = serverCombo.getItemCount();
        while (i < n)
        {
            IdNamePair ts = (IdNamePair) serverCombo.getItemAt(i);
            if (ts.getId() == tsb.getId())
            {
                ts.setName(tsb.getName()); // The ID does not change, so update the name
                if (serverCombo.getSelectedIndex() == i)
                {
                    // Assignments are matched by name, so the cached name must follow the rename
                    // whenever the renamed server is the selected one.
                    selectedServer = ts.getName();
                }
            }
            i++;
        }
    }

    public final void addUser(String user)
    {
        // Find insertion point within list based on name alphabetically...
        int i = 0, n = userCombo.getItemCount();
        // Same ordering rule as addElement: insert before the first non-empty user that sorts
        // after the new one, ignoring case, or append.
        while (i < n)
        {
            String name = (String) userCombo.getItemAt(i);
            if (name.length() > 0 && user.compareToIgnoreCase(name) < 0)
            {
                // Insert the new user in proper location
                userCombo.insertItemAt(user, i);
                return; // Done
            }
            i++;
        }
        // Only the append path can follow an empty combo, so only this path re-enables it.
        userCombo.addItem(user); // Append to end
        userCombo.setEnabled(true);
    }

    public final void removeUser(String user)
    {
        // Removes users by exact, case-sensitive match; if the selected user goes, the first
        // remaining user becomes selectedUser, and an empty combo leaves "" and a disabled combo.
        int i = 0;
        boolean wasCurrent = false;
        while (i < userCombo.getItemCount())
        {
            String name = (String) userCombo.getItemAt(i);
            if (name.length() > 0 && user.equals(name))
            {
                // User matches an existing name, remove it...
                if (userCombo.getSelectedIndex() == i)
                {
                    wasCurrent = true;
                }
                userCombo.removeItemAt(i);
                if (userCombo.getItemCount() > 0)
                {
                    // If the removed user was the current one then select another...
                    if (wasCurrent)
                    {
                        userCombo.setSelectedIndex(0);
                        selectedUser = (String) userCombo.getSelectedItem();
                    }
                }
                else
                {
                    // No Users left...
                    userCombo.setEnabled(false);
                    selectedUser = "";
                }
            }
            i++;
        }
    }

    public final void refreshServerLists()
    {
        // Becomes true if any server has no assignment at all, which decides whether the "*" note
        // label is shown.
        boolean unassignedSettingFound = false;
        int i, n = serverCombo.getItemCount();
        availableServersList.removeAll();
        assignedServersList.removeAll();
        availableServers.clear();
        assignedServers.clear();
        for (i = 0; i < n; i++)
        {
            String server = serverCombo.getItemAt(i).toString();
            // Check for match to the selected user
            if (findAssignment(server, selectedUser) != -1)
            {
                // Found assignment for current test server to selected user, list as assigned
                assignedServers.add(server);
            }
            // Check for assignments to any other user...
            else if (findAssignment(server, "") != -1)
            {
                availableServers.add(server);
            }
            else
            {
                // No assignments at all, so list as available and mark it as open to all users
                availableServers.add(server + " *");
                unassignedSettingFound = true;
            }
        }
        // userPanel has a null layout, so the note label needs explicit bounds.
        allUsersNoteLabel.setBounds(10, 260, 200, 16);
        allUsersNoteLabel.setVisible(unassignedSettingFound);
        availableServersList.setListData(availableServers);
        assignedServersList.setListData(assignedServers);
        // Check for needed button disabling
        if (assignedServers.isEmpty())
        {
            unassignServerButton.setEnabled(false);
        }
        else
        {
            unassignServerButton.setEnabled(true);
        }
        if (availableServers.isEmpty())
        {
            assignServerButton.setEnabled(false);
        }
        else
        {
            assignServerButton.setEnabled(true);
        }
    }

    public final void refreshUserLists()
    {
        int i, n = userCombo.getItemCount();
        availableUsersList.removeAll();
        assignedUsersList.removeAll();
        availableUsers.clear();
        assignedUsers.clear();
        // Every user in the combo lands in exactly one of the two lists, according to whether an
        // assignment to selectedServer exists.
        for (i = 0; i < n; i++)
        {
            String user = userCombo.getItemAt(i).toString();
            // Check for match to server
            if (findAssignment(selectedServer, user) != -1)
            {
                // Found assignment for selected test server to current user, list as assigned
                assignedUsers.add(user);
            }
            else
            {
                // No assignment for selected test server to user, list as available
                availableUsers.add(user);
            }
        }
        // With no assignment to this server, the assigned list shows a placeholder line; the
        // emptiness test runs before the line is added, so unassign stays disabled and the
        // placeholder cannot be sent as a user name.
        if (assignedUsers.isEmpty())
        {
            assignedUsers.add("All users have access");
            unassignUserButton.setEnabled(false);
        }
        else
        {
            unassignUserButton.setEnabled(true);
        }
        if (availableUsers.isEmpty())
        {
            assignUserButton.setEnabled(false);
        }
        else
        {
            assignUserButton.setEnabled(true);
        }
        availableUsersList.setListData(availableUsers);
        assignedUsersList.setListData(assignedUsers);
    }

    public final void setAssignments(ArrayList<TsUserAssignInfo> assignments)
    {
        // The list is stored as given, and both tabs are rebuilt from it; validate then re-lays
        // out the frame after the list contents changed.
        this.assignments = assignments;
        refreshUserLists();
        refreshServerLists();
        this.validate();
    }

    public final void loadServers()
    {
        serverCombo.removeAllItems();
        // Fills the combo in cache order, with no sorting; only addElement keeps alphabetical
        // order for later additions.
        for (int i = 0; i < ConfigInfoCache.getInstance().getIdNameCount(); i++)
        {
            serverCombo.addItem(ConfigInfoCache.getInstance().getIdName(i));
        }
        if (serverCombo.getItemCount() > 0)
        {
            serverCombo.setEnabled(true);
            // The first server starts selected, so selectedServer is valid before any list
            // refresh.
            serverCombo.setSelectedIndex(0);
            selectedServer = ((IdNamePair) serverCombo.getSelectedItem()).getName();
        }
        else
        {
            serverCombo.setEnabled(false);
            selectedServer = "";
            // The message and dispose are deferred to a later event-dispatch turn instead of
            // running inside the caller; dispose also triggers the callback's refresh.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    JOptionPane.showMessageDialog(AssignmentFrame.this, "There are no Test Servers defined.\nPlease add a Test Server and reopen.");
                    AssignmentFrame.this.dispose();
                }
            });
        }
    }

    /**
     * The list must not be null, since its size is read first; users are added in the order given.
     */
    public final void loadUsers(ArrayList<String> usrInfos)
    {
        int i, n;
        i = 0;
        n = usrInfos.size();
        userCombo.removeAllItems();
        while (i < n)
        {
            userCombo.addItem(usrInfos.get(i));
            i++;
        }
        if (userCombo.getItemCount() > 0)
        {
            userCombo.setEnabled(true);
            userCombo.setSelectedIndex(0);
            selectedUser = ((String) userCombo.getSelectedItem()).toString();
        }
        else
        {
            userCombo.setEnabled(false);
            selectedUser = "";
            // Unlike loadServers, this message is shown at once and the frame stays open with an
            // empty, disabled user combo.
            JOptionPane.showMessageDialog(this, "There are no Test Users defined.\nPlease add a User and reopen.");
        }
    }

    private int findAssignment(String server, String user)
    {
        // Returns the index of the first assignment whose device name equals server exactly and
        // whose user equals user, with "" acting as a wildcard for any user; it returns -1 when
        // nothing matches, including when the list is empty.
        int i, n;
        n = assignments.size();
        for (i = 0; i < n; ++i)
        {
            TsUserAssignInfo asgn = assignments.get(i);
            // Check for match to the given user, or to any user when the user is empty
            if (asgn.getDeviceName().equals(server) && (asgn.getUserName().equals(user) || "".equals(user)))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds one (selectedServer, user) pair per selected entry; selectedUser stays the user shown
     * in the user combo.
     */
    private void assignSelectedUsers()
    {
        // The frame's own assignment list is not touched here; the lists change only when the
        // caller passes new data through setAssignments.
        ArrayList<TsUserAssignInfo> assignments = new ArrayList<TsUserAssignInfo>();
        Object obj, entries[] = availableUsersList.getSelectedValuesList().toArray();
        for (Object entrie : entries)
        {
            obj = entrie;
            assignments.add(new TsUserAssignInfo(selectedServer, (String) obj));
        }
        // Only if something was selected...
        if (entries.length > 0)
        {
            actions.assign(assignments);
        }
    }

    private void unassignSelectedUsers()
    {
        ArrayList<TsUserAssignInfo> assignments = new ArrayList<TsUserAssignInfo>();
        // The placeholder line cannot be selected here in practice, since the unassign button is
        // disabled whenever it is shown.
        Object obj, entries[] = assignedUsersList.getSelectedValuesList().toArray();
        for (Object entrie : entries)
        {
            obj = entrie;
            assignments.add(new TsUserAssignInfo(selectedServer, (String) obj));
        }
        // Only if something was selected...
        if (entries.length > 0)
        {
            actions.unassign(assignments);
        }
    }

    /**
     * Assigns each selected server to selectedUser; selectedServer stays the server shown in the
     * server combo.
     */
    private void assignSelectedServers()
    {
        ArrayList<TsUserAssignInfo> assignments = new ArrayList<TsUserAssignInfo>();
        Object obj, entries[] = availableServersList.getSelectedValuesList().toArray();
        String name;
        int pos;
        for (Object entrie : entries)
        {
            obj = entrie;
            // Strip off any trailing " *" from the name
            name = (String) obj;
            // The name is cut at the first " *", so "TS2 *" becomes "TS2"; a server name that
            // itself contains " *" would also be cut there.
            if ((pos = name.indexOf(" *")) != -1)
            {
                name = name.substring(0, pos);
            }
            assignments.add(new TsUserAssignInfo(name, selectedUser));
        }
        // Only if something was selected...
        if (entries.length > 0)
        {
            actions.assign(assignments);
        }
    }

    private void unassignSelectedServers()
    {
        ArrayList<TsUserAssignInfo> assignments = new ArrayList<TsUserAssignInfo>();
        Object obj, entries[] = assignedServersList.getSelectedValuesList().toArray();
        for (Object entrie : entries)
        {
            obj = entrie;
            // Assigned entries never carry the " *" marker, so the names are used as they are.
            assignments.add(new TsUserAssignInfo((String) obj, selectedUser));
        }
        // Only if something was selected...
        if (entries.length > 0)
        {
            actions.unassign(assignments);
        }
    }

    /**
     * Implemented by the code that opens the frame: assign and unassign receive one (server, user)
     * pair per selected entry and are never called with an empty list, and refresh is called from
     * dispose.
     */
    interface AssignmentActions
    {
        void assign(ArrayList<TsUserAssignInfo> assignments);

        void unassign(ArrayList<TsUserAssignInfo> assignments);

        void refresh();
    }

    /**
     * Builds the fixed 525-pixel-wide layout; both tab panels use null layouts, so every child is
     * placed by its setBounds call.
     */
    private void jbInit() throws Exception
    {
        AssignmentFrame t = this;
        t.setClosable(true);
        t.setIconifiable(true);
        t.setNormalBounds(new Rectangle(5, 5, 525, 470));
        t.setResizable(false);
        t.setTitle("Test Server Assignments");
        t.setAlignmentX(Component.LEFT_ALIGNMENT);
        t.setMaximumSize(new Dimension(525, 470));
        t.setMinimumSize(new Dimension(525, 470));
        t.setPreferredSize(new Dimension(525, 470));
        t.setSize(new Dimension(525, 377));
        contentPane = (JPanel) t.getContentPane();
        contentPane.setLayout(contentLayout);
        availableUsersLabel.setBounds(new Rectangle(10, 30, 180, 20));
        availableUsersLabel.setFont(StyleUtil.BOLD_FONT);
        availableUsersLabel.setText("Available Users:       ");
        assignedUsersLabel.setBounds(new Rectangle(330, 30, 164, 20));
        assignedUsersLabel.setFont(StyleUtil.BOLD_FONT);
        assignedUsersLabel.setText("Assigned Users:       ");
        assignUserButton.setBounds(new Rectangle(230, 80, 50, 20));
        assignUserButton.setFont(StyleUtil.MAIN_FONT);
        assignUserButton.setIcon(new ImageIcon(this.getClass().getResource("/arro3e2.gif")));
        assignUserButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                assignSelectedUsers();
            }
        });
        unassignUserButton.setBounds(new Rectangle(230, 130, 50, 20));
        unassignUserButton.setFont(StyleUtil.MAIN_FONT);
        unassignUserButton.setIcon(new ImageIcon(this.getClass().getResource("/arro3e3.gif")));
        unassignUserButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                unassignSelectedUsers();
            }
        });
        // Without permission the buttons are hidden, not just disabled, so refreshUserLists may
        // still enable them without any visible effect.
        if (!editable)
        {
            assignUserButton.setVisible(false);
            unassignUserButton.setVisible(false);
        }
        availableServersLabel.setBounds(new Rectangle(10, 30, 180, 20));
        availableServersLabel.setFont(StyleUtil.BOLD_FONT);
        availableServersLabel.setText("Available Test Servers:       ");
        assignedServersLabel.setBounds(new Rectangle(330, 30, 164, 20));
        assignedServersLabel.setFont(StyleUtil.BOLD_FONT);
        assignedServersLabel.setText("Assigned Test Servers:       ");
        assignServerButton.setBounds(new Rectangle(230, 80, 50, 20));
        assignServerButton.setFont(StyleUtil.MAIN_FONT);
        assignServerButton.setIcon(new ImageIcon(this.getClass().getResource("/arro3e2.gif")));
        assignServerButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                assignSelectedServers();
            }
        });
        unassignServerButton.setBounds(new Rectangle(230, 130, 50, 20));
        unassignServerButton.setFont(StyleUtil.MAIN_FONT);
        unassignServerButton.setIcon(new ImageIcon(this.getClass().getResource("/arro3e3.gif")));
        unassignServerButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                unassignSelectedServers();
            }
        });
        if (!editable)
        {
            assignServerButton.setVisible(false);
            unassignServerButton.setVisible(false);
        }
        // userPanel (the "User" tab) lists servers for the chosen user, which is why the server
        // lists and buttons are added to it.
        userLabel.setBounds(new Rectangle(130, 5, 60, 20));
        userLabel.setText("User");
        userLabel.setFont(StyleUtil.BOLD_FONT);
        userCombo.setFont(StyleUtil.MAIN_FONT);
        userCombo.setBackground(Color.white);
        availableServersScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
        availableServersList.setAlignmentX(Component.LEFT_ALIGNMENT);
        availableServersList.setFont(StyleUtil.MAIN_FONT);
        assignedServersScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
        assignedServersList.setAlignmentX(Component.LEFT_ALIGNMENT);
        assignedServersList.setFont(StyleUtil.MAIN_FONT);
        allUsersNoteLabel.setFont(StyleUtil.MAIN_FONT);
        allUsersNoteLabel.setText("* Server available for all users");
        allUsersNoteLabel.setVisible(false);
        availableServersScroll.setViewportView(availableServersList);
        assignedServersScroll.setViewportView(assignedServersList);
        availableServersPanel.setBounds(new Rectangle(10, 55, 200, 200));
        availableServersPanel.setLayout(availableServersLayout);
        availableServersPanel.add(availableServersScroll, BorderLayout.CENTER);
        assignedServersPanel.setBounds(new Rectangle(300, 55, 200, 200));
        assignedServersPanel.setLayout(assignedServersLayout);
        assignedServersPanel.add(assignedServersScroll, BorderLayout.CENTER);
        userPanel.setLayout(null);
        userPanel.add(userLabel);
        userPanel.add(userCombo);
        userPanel.add(availableServersLabel);
        userPanel.add(assignedServersLabel);
        userPanel.add(assignServerButton);
        userPanel.add(unassignServerButton);
        userPanel.add(availableServersPanel);
        userPanel.add(assignedServersPanel);
        userPanel.add(allUsersNoteLabel);
        // "User" is added first and so has tab index 0; the change listener below depends on that
        // order.
        tabs.add("User", userPanel);
        tabs.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                int i = ((JTabbedPane) e.getSource()).getSelectedIndex();
                // Index 0 is the User tab and rebuilds the server lists, and any other index
                // rebuilds the user lists, so each tab is current when it is shown.
                if (i == 0)
                {
                    refreshServerLists();
                }
                else
                {
                    refreshUserLists();
                }
            }
        });
        serverLabel.setBounds(new Rectangle(110, 5, 80, 20));
        serverLabel.setText("Test Server");
        serverLabel.setFont(StyleUtil.BOLD_FONT);
        serverCombo.setFont(StyleUtil.MAIN_FONT);
        serverCombo.setBackground(Color.white);

        availableUsersScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
        availableUsersList.setAlignmentX(Component.LEFT_ALIGNMENT);
        availableUsersList.setFont(StyleUtil.MAIN_FONT);
        assignedUsersScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
        assignedUsersList.setAlignmentX(Component.LEFT_ALIGNMENT);
        assignedUsersList.setFont(StyleUtil.MAIN_FONT);
        availableUsersScroll.setViewportView(availableUsersList);
        assignedUsersScroll.setViewportView(assignedUsersList);
        availableUsersPanel.setBounds(new Rectangle(10, 55, 200, 200));
        availableUsersPanel.setLayout(availableUsersLayout);
        availableUsersPanel.add(availableUsersScroll, BorderLayout.CENTER);
        assignedUsersPanel.setBounds(new Rectangle(300, 55, 200, 200));
        assignedUsersPanel.setLayout(assignedUsersLayout);
        assignedUsersPanel.add(assignedUsersScroll, BorderLayout.CENTER);
        serverPanel.setLayout(null);
        serverPanel.add(serverLabel);
        serverPanel.add(serverCombo);
        serverPanel.add(availableUsersLabel);
        serverPanel.add(assignedUsersLabel);
        serverPanel.add(assignUserButton);
        serverPanel.add(unassignUserButton);
        serverPanel.add(availableUsersPanel);
        serverPanel.add(assignedUsersPanel);
        tabs.add("Test Server", serverPanel);
        // The fixed 210-pixel strut pushes the Close button toward the middle of the X-axis box
        // layout.
        horizontalStrut = Box.createHorizontalStrut(210);
        horizontalStrut.setPreferredSize(new Dimension(210, 0));
        horizontalStrut.setMinimumSize(new Dimension(210, 0));
        horizontalStrut.setMaximumSize(new Dimension(210, 32767));
        verticalStrut = Box.createVerticalStrut(10);
        closeButton.setFont(new java.awt.Font("Dialog", 1, 12));
        closeButton.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        closeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        closeButton.setMaximumSize(new Dimension(85, 25));
        closeButton.setMinimumSize(new Dimension(85, 25));
        closeButton.setPreferredSize(new Dimension(85, 25));
        closeButton.setText("Close");
        // Routes Close through dispose, so the callback's refresh runs.
        closeButton.addActionListener(new AssignmentFrame_closeButton_actionAdapter(this));
        buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        buttonPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        buttonPanel.setMaximumSize(new Dimension(525, 40));
        buttonPanel.setMinimumSize(new Dimension(525, 40));
        buttonPanel.setPreferredSize(new Dimension(525, 40));
        buttonPanel.setSize(new Dimension(525, 40));
        buttonPanel.setToolTipText("");
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(horizontalStrut, null);
        buttonPanel.add(closeButton, null);
        buttonPanel.add(verticalStrut);
        contentPane.add(tabs, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        // Local alias so the anonymous listeners below can reach the frame's private fields.
        AssignmentFrame self = this;
        serverCombo.setBounds(200, 5, 150, 20);
        serverCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int i = self.serverCombo.getSelectedIndex();
                // A negative index means nothing is selected, which can happen while the combo is
                // emptied; it is skipped so getSelectedItem is never cast when null.
                if (i >= 0)
                {
                    self.selectedServer = ((IdNamePair) (self.serverCombo.getSelectedItem())).getName();
                    self.refreshServerLists();
                    // Both tabs are rebuilt because a new server can change either set of lists.
                    self.refreshUserLists();
                }
            }
        });
        self.userCombo.setBounds(200, 5, 150, 20);
        self.userCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int i = self.userCombo.getSelectedIndex();
                if (i >= 0)
                {
                    self.selectedUser = (String) (self.userCombo.getSelectedItem());
                    self.refreshServerLists();
                    self.refreshUserLists();
                }
            }
        });
        // Builds the first, empty lists at construction; with no assignments and empty combos, the
        // assigned-users list shows only the placeholder and all buttons start disabled.
        self.refreshServerLists();
        self.refreshUserLists();
    }
}

/**
 * Forwards Close to the frame's dispose, which runs the callback's refresh before closing.
 */
class AssignmentFrame_closeButton_actionAdapter implements java.awt.event.ActionListener
{
    AssignmentFrame adaptee;

    AssignmentFrame_closeButton_actionAdapter(AssignmentFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.dispose();
    }
}
