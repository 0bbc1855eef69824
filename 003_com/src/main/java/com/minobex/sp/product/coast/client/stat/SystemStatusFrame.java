/*
 * Shows the server's live status in a tabbed internal window: memory and disk bars, test and SUT
 * counts, licensing, and three trees of users, test servers and test sessions. The constructor
 * builds the layout, registers with ConfigChangeDispatcher under id 5 and sends a synchronous
 * retrieve-status request. Each notification is parsed into a StatusElement, and the Swing event
 * thread then updates the three trees, the registry of SUT names, the counts and the bars in a
 * fixed order. The trees stay sorted through linear find helpers that return a NodeMatch holding
 * either the node found or the index to insert at. dispose undoes the registration, sends a
 * terminate-status request, clears the static instance and remembers the selected tab for the next
 * open.
 */
package com.minobex.sp.product.coast.client.stat;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.product.coast.client.ConfigChangeDispatcher;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.comm.xml.stat.UsageStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.LicenseServerStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.LicenseFeature;
import com.minobex.sp.product.coast.comm.xml.stat.EcsStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.MemoryStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.StatusElement;
import com.minobex.sp.product.coast.comm.xml.stat.RetrieveStatusReqMessage;
import com.minobex.sp.product.coast.comm.xml.stat.TsStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.RunStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.UserStatusInfo;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;

/**
 * At most one frame is reachable through getInstance; the constructor sets instance and dispose
 * clears it, so a frame closed and reopened is a new object that rebuilds every tree from the next
 * notifications.
 */
public final class SystemStatusFrame extends SSEJInternalFrame implements ClientWindowInterface
{
  /**
   * Static, so it is shared by all frames; the constructor passes the current value to loadIcon
   * and stores what comes back.
   */
  private static ImageIcon statusIcon = null;
  /**
   * Set only after jbInit returns and cleared in dispose, so getInstance returns null while no
   * frame is open or when jbInit threw.
   */
  private static SystemStatusFrame instance = null;

  // 0-system, 1-licensing, 2-users, 3-test servers, 4-test sessions
  private static int savedTabIndex = 0;

  private final MemoryListener memoryListenerInstance = new MemoryListener();

  /**
   * Receives client memory figures in KB from the main menu and writes them into clientMemoryBar;
   * it reaches the frame through the captured outer instance.
   */
  final class MemoryListener implements MainMenu.MemoryListenerInterface
  {
    private SystemStatusFrame frame = SystemStatusFrame.this;

    @Override
    public void changed(int totalKb, int usedKb)
    {
      // Updates are dropped while the frame is hidden, so the bar only changes while it is on
      // screen.
      if (!frame.isVisible())
        return;

      String max, used;

      // Thresholds here are decimal, 1000 KB per M and 1,000,000 KB per G, with integer division
      // truncating; each later check overwrites the earlier text. Example: totalKb 2,500,000
      // passes both checks, so max becomes "2G"; usedKb 750 stays "750K".
      int mb = 1000;
      int gb = 1000000;
      max = (totalKb) + "K";
      if (totalKb >= mb)
        max = (totalKb / mb) + "M";
      if (totalKb >= gb)
        max = (totalKb / gb) + "G";

      used = usedKb + "K";
      if (usedKb >= mb)
        used = (usedKb / mb) + "M";
      if (usedKb >= gb)
        used = (usedKb / gb) + "G";

      // The maximum is set first because JProgressBar clamps a value to its current maximum;
      // setting the value first could cut it to an older, smaller limit.
      frame.clientMemoryBar.setMaximum(totalKb);
      frame.clientMemoryBar.setValue(usedKb);
      String text = used + " of " + max + " used";
      frame.clientMemoryBar.setString(text);

      // Float division gives the used fraction: 920,000 of 1,000,000 is .92, so the bar turns red.
      // With totalKb zero the quotient is NaN or infinite, neither of which is below .90, so the
      // bar is also red.
      float pct = usedKb / (float)totalKb;
      if (pct < .90)
        frame.clientMemoryBar.setForeground(new Color(153, 153, 204));
      else
        frame.clientMemoryBar.setForeground(Color.RED);
    }
  }

  private final BorderLayout frameLayout = new BorderLayout();
  private final JPanel outerPanel = new JPanel();
  private final BorderLayout outerLayout = new BorderLayout();

  private final JPanel clientStatPanel = new JPanel();
  private final BorderLayout clientStatLayout = new BorderLayout();

  private final JPanel ecPanel = new JPanel();
  private final JLabel runningTestsLabel = new JLabel();
  private final JTextField runningTestsField = new JTextField();
  private final JLabel activeServersLabel = new JLabel();
  private final JTextField activeServersField = new JTextField();
  private final JLabel activeSutsLabel = new JLabel();
  private final JTextField activeSutsField = new JTextField();
  private final JLabel remainingEcsLabel = new JLabel();
  private final JLabel polqaLabel = new JLabel();
  private final JTextField polqaField = new JTextField();
  private final JLabel pevqLabel = new JLabel();
  private final JTextField pevqField = new JTextField();

  private final JPanel tabPanel = new JPanel();
  private final BorderLayout tabLayout = new BorderLayout();
  private final JTabbedPane tabbedPane = new JTabbedPane();
  private final JScrollPane systemScroll = new JScrollPane();
  private final JScrollPane usersScroll = new JScrollPane();
  private final JScrollPane testServersScroll = new JScrollPane();
  private final JScrollPane testSessionsScroll = new JScrollPane();
  private final JScrollPane licensingScroll = new JScrollPane();

  private final JPanel systemPanel = new JPanel();

  private final JPanel buttonPanel = new JPanel();
  private Component leftGlue;
  private final JButton closeButton = new JButton();
  private Component rightGlue;

  /**
   * Servers tree: root children are TsStatusInfo nodes kept sorted by name; each holds
   * RunStatusInfo session nodes, and each session holds a UserStatusInfo child followed by SUT
   * name strings.
   */
  private final DefaultMutableTreeNode serversRoot = new DefaultMutableTreeNode("Test Servers");
  private final DefaultTreeModel serversModel = new DefaultTreeModel(serversRoot);
  private final JTree serversTree = new JTree(serversModel);
  private final ServerTreeRenderer serverRenderer = new ServerTreeRenderer();

  /**
   * Sessions tree: root children are RunStatusInfo nodes; each holds placeholder TsStatusInfo
   * nodes for its servers, then SUT name strings, then one UserStatusInfo child.
   */
  private final DefaultMutableTreeNode sessionsRoot = new DefaultMutableTreeNode("Test Sessions");
  private final DefaultTreeModel sessionsModel = new DefaultTreeModel(sessionsRoot);
  private final JTree sessionsTree = new JTree(sessionsModel);
  private final SessionTreeRenderer sessionRenderer = new SessionTreeRenderer();

  /**
   * Users tree: root children are UserStatusInfo nodes sorted by user name, each holding RunEntry
   * client nodes, which in turn hold RunStatusInfo runs.
   */
  private final DefaultMutableTreeNode usersRoot = new DefaultMutableTreeNode("Users");
  private final DefaultTreeModel usersModel = new DefaultTreeModel(usersRoot);
  private final JTree usersTree = new JTree(usersModel);
  private final UserTreeRenderer userRenderer = new UserTreeRenderer();

  /**
   * Counts how many running sessions use each SUT name; its size feeds the Active SUTs field.
   */
  private final ClientRegistry clientRegistry = new ClientRegistry();

  /**
   * Fed only by MemoryListener; the TAS memory and disk bars below are fed by setBarUsage from
   * notifications.
   */
  private final JProgressBar clientMemoryBar = new JProgressBar();
  private final JLabel memoryLabel = new JLabel();
  private final JProgressBar tasMemoryBar = new JProgressBar();
  private final JLabel diskLabel = new JLabel();
  private final JProgressBar diskBar = new JProgressBar();

  private final LicenseStatusPanel licensingPanel = new LicenseStatusPanel();
  /**
   * Limits come first from config settings in the constructor, then from every notification; its
   * rslHigh value is read when building the disk warning.
   */
  private final MemoryGraphPanel memoryGraph = new MemoryGraphPanel();

  /**
   * Red text under the disk bar; handleNotificationMessage sets or clears it whenever the disk
   * total is positive.
   */
  private final JLabel diskWarningLabel = new JLabel();

  /**
   * Construct the frame
   */
  public SystemStatusFrame()
  {
    // Any exception during setup is printed and swallowed, leaving a frame that may be only partly
    // built.
    try
    {
      // Cleared before jbInit so that a failure there leaves getInstance returning null and not a
      // previous frame.
      instance = null;
      jbInit();
      instance = this;
      ClientLog.log("SS.opened");
      // Id 5 is the key that dispose removes, so both places must use the same number.
      ConfigChangeDispatcher.getInstance().addHandler(5, this);

      // expandRow(0) opens each root so its children show as soon as any are inserted.
      serversTree.expandRow(0);
      serversTree.setCellRenderer(serverRenderer);

      sessionsTree.expandRow(0);
      sessionsTree.setCellRenderer(sessionRenderer);

      usersTree.expandRow(0);
      usersTree.setCellRenderer(userRenderer);

      // Scroll panes get their views here, after jbInit has already placed them in the tabs.
      systemScroll.setViewportView(systemPanel);
      licensingScroll.setViewportView(licensingPanel);
      usersScroll.setViewportView(usersTree);
      testServersScroll.setViewportView(serversTree);
      testSessionsScroll.setViewportView(sessionsTree);
      tabbedPane.setSelectedIndex(0);
      // getConfigInt yields 0 for a missing or non-numeric setting, so the graph starts with zero
      // limits until a notification brings real ones; the status request that follows blocks for
      // up to 15 seconds.
      int memMax = getConfigInt("_ _RSL_MAX_ _");
      int memMin = getConfigInt("_ _RSL_MIN_ _");
      memoryGraph.setRslLimits(memMax, memMin);

      // Request the current status from the server
      sendRequestStatusNotification();

      // The licensing tab is only shown when the MAC setting starts with "ls"
      String mac = AppContext.getProperty("MAC");
      if (mac == null || !mac.startsWith("ls"))
      {
        // Removing this tab moves Users, Test Servers and Test Sessions down one index, so a saved
        // index means a different tab depending on the MAC setting.
        tabbedPane.remove(licensingScroll);
      }

      setHelpTopic("help/start/sysstat/sysstatover.htm", MainMenu.getInstance());

      statusIcon = loadIcon(statusIcon, "/status_16x16.png");
      // Restores the tab that was selected when the previous frame was disposed.
      tabbedPane.setSelectedIndex(savedTabIndex);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Returns the open frame, or null when none is open.
   */
  public static SystemStatusFrame getInstance()
  {
    return instance;
  }

  /**
   * The System tab uses a null layout, so every component there needs explicit bounds; rows sit at
   * y 10 (bars), 50 (counts) and 90 (EC fields), and the memory graph fills the right side from x
   * 580.
   */
  private void jbInit()
  {
    getContentPane().setLayout(frameLayout);
    // Layout and Size
    setClosable(true);
    setIconifiable(true);
    setMaximizable(true);
    setTitle("System Status");
    setResizable(true);
    setMaximumSize(new Dimension(883647, 2147483647));
    // The window cannot shrink below 700 by 400 and opens at 875 by 550.
    setMinimumSize(new Dimension(700, 400));
    setSize(new Dimension(875, 550));

    // System tab
    systemPanel.setLayout(null);

    memoryLabel.setText("TAS Memory");
    memoryLabel.setBounds(10, 10, 75, 20);
    memoryLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    systemPanel.add(memoryLabel);

    tasMemoryBar.setBounds(100, 10, 175, 20);
    systemPanel.add(tasMemoryBar);

    diskLabel.setText("TAS Disk");
    diskLabel.setBounds(300, 10, 75, 20);
    diskLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    systemPanel.add(diskLabel);

    diskBar.setBounds(375, 10, 205, 20);
    systemPanel.add(diskBar);

    // Placed at y 28, just under the disk bar that spans y 10 to 30, with the same left edge as
    // the disk label.
    diskWarningLabel.setBounds(300, 28, 400, 20);
    diskWarningLabel.setForeground(Color.RED);
    systemPanel.add(diskWarningLabel);


    memoryGraph.setBounds(580, 10, 270, 250);
    systemPanel.add(memoryGraph);


    runningTestsLabel.setText("Running Tests #");
    runningTestsLabel.setBounds(10, 50, 120, 20);
    runningTestsLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    systemPanel.add(runningTestsLabel);

    runningTestsField.setAlignmentX(Component.LEFT_ALIGNMENT);
    runningTestsField.setFont(new Font("Dialog", Font.PLAIN, 12));
    runningTestsField.setEditable(false);
    runningTestsField.setBorder(BorderFactory.createLineBorder(Color.black));
    runningTestsField.setBackground(Color.white);
    runningTestsField.setHorizontalAlignment(SwingConstants.CENTER);
    runningTestsField.setBounds(110, 50, 60, 20);
    systemPanel.add(runningTestsField);

    activeServersLabel.setText("Active Test Servers # ");
    activeServersLabel.setBounds(200, 50, 130, 20);
    activeServersLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    systemPanel.add(activeServersLabel);

    activeServersField.setAlignmentX(Component.LEFT_ALIGNMENT);
    activeServersField.setFont(new Font("Dialog", Font.PLAIN, 12));
    activeServersField.setEditable(false);
    activeServersField.setBorder(BorderFactory.createLineBorder(Color.black));
    activeServersField.setBackground(Color.white);
    activeServersField.setHorizontalAlignment(SwingConstants.CENTER);
    activeServersField.setBounds(335, 50, 60, 20);
    systemPanel.add(activeServersField);

    activeSutsLabel.setText("Active SUTs # ");
    activeSutsLabel.setBounds(430, 50, 100, 20);
    activeSutsLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    systemPanel.add(activeSutsLabel);

    activeSutsField.setAlignmentX(Component.LEFT_ALIGNMENT);
    activeSutsField.setFont(new Font("Dialog", Font.PLAIN, 12));
    activeSutsField.setEditable(false);
    activeSutsField.setBorder(BorderFactory.createLineBorder(Color.black));
    activeSutsField.setBackground(Color.white);
    activeSutsField.setHorizontalAlignment(SwingConstants.CENTER);
    activeSutsField.setBounds(520, 50, 60, 20);
    systemPanel.add(activeSutsField);

    remainingEcsLabel.setText("Remaining ECs");
    remainingEcsLabel.setBounds(10, 90, 120, 20);
    remainingEcsLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    systemPanel.add(remainingEcsLabel);

    polqaLabel.setText("POLQA");
    polqaLabel.setBounds(130, 90, 50, 20);
    polqaLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    systemPanel.add(polqaLabel);

    polqaField.setAlignmentX(Component.LEFT_ALIGNMENT);
    polqaField.setFont(new Font("Dialog", Font.PLAIN, 12));
    polqaField.setEditable(false);
    polqaField.setBorder(BorderFactory.createLineBorder(Color.black));
    polqaField.setBackground(Color.white);
    polqaField.setHorizontalAlignment(SwingConstants.CENTER);
    polqaField.setBounds(180, 90, 60, 20);
    systemPanel.add(polqaField);

    pevqLabel.setText("PEVQ");
    pevqLabel.setBounds(270, 90, 50, 20);
    pevqLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    systemPanel.add(pevqLabel);

    pevqField.setAlignmentX(Component.LEFT_ALIGNMENT);
    pevqField.setFont(new Font("Dialog", Font.PLAIN, 12));
    pevqField.setEditable(false);
    pevqField.setBorder(BorderFactory.createLineBorder(Color.black));
    pevqField.setBackground(Color.white);
    pevqField.setHorizontalAlignment(SwingConstants.CENTER);
    pevqField.setBounds(310, 90, 60, 20);
    systemPanel.add(pevqField);

    tabPanel.setLayout(tabLayout);
    usersScroll.getViewport().setBackground(Color.white);

    // The order of addTab sets the indices that savedTabIndex refers to; Licensing may be removed
    // again in the constructor.
    tabbedPane.addTab("System", systemScroll);
    tabbedPane.addTab("Licensing", licensingScroll);
    tabbedPane.addTab("Users", usersScroll);
    tabbedPane.addTab("Test Servers", testServersScroll);
    tabbedPane.addTab("Test Sessions", testSessionsScroll);
    tabPanel.add(tabbedPane, BorderLayout.CENTER);

    // Close Button
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // Glue on both sides of a fixed 90 by 25 button keeps it centred in the horizontal box.
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    leftGlue = Box.createGlue();
    closeButton.setFont(new Font("Dialog", Font.BOLD, 12));
    closeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    closeButton.setMaximumSize(new Dimension(90, 25));
    closeButton.setMinimumSize(new Dimension(90, 25));
    closeButton.setPreferredSize(new Dimension(90, 25));
    closeButton.setText("Close");
    closeButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent actionEvent)
      {
        // Calls this frame's overridden dispose, so closing by button runs the same teardown as
        // any other dispose call.
        dispose();
      }
    });
    rightGlue = Box.createGlue();
    buttonPanel.add(leftGlue, null);
    buttonPanel.add(closeButton, null);
    buttonPanel.add(rightGlue, null);

    // Setup the outer panel
    outerPanel.setLayout(outerLayout);
    outerPanel.add(tabPanel, BorderLayout.CENTER);
    outerPanel.add(buttonPanel, BorderLayout.SOUTH);

    // Add to frame
    getContentPane().add(outerPanel, BorderLayout.CENTER);
  }

  /**
   * Dispose of the frame. On disposal, unregister the frame as a status listener
   */
  @Override
  public final void dispose()
  {
    // Removes the handler registered under id 5 in the constructor, before the terminate request
    // is sent.
    ConfigChangeDispatcher.getInstance().removeHandler(5);

    RequestBuilder rb = new RequestBuilder();
    // Sends the terminate status request with a 500 ms timeout when the frame closes; the retrieve
    // status request, sent on open, asks for the status.
    ServerConnection.getInstance().sendRequest(0, CoastRequestID.TERMINATE_STATUS_REQUEST, "PRODUCT", rb.toXml(true), 500L);
    // Hiding first also makes updateResourceBars, updateLicensing and updateLicenseInfo return
    // early for any update still queued.
    setVisible(false);
    instance = null;
    // Kept in a static field so the next frame opens on the same tab.
    savedTabIndex = tabbedPane.getSelectedIndex();

    ClientLog.log("SS.disposed");
    super.dispose();
  }

  /**
   * Parsing runs on the calling thread; all tree and widget changes are posted to the Swing event
   * thread with invokeLater. If parseElement returns false the notification is dropped.
   */
  @Override
  public final void handleNotificationMessage(int type, String subType, Node node)
  {
    try {
      // Final so the anonymous Runnable can capture the parsed element.
      final StatusElement n = new StatusElement();
      if (n.parseElement(node))
      {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            try {
              // Servers must exist in the servers tree before their sessions can be attached, so
              // updateTrees runs before updateSessions.
              updateTrees(n.getTsStatusInfo(), n.getRunStatusInfo());
              updateUsers(n.getUserStatusInfo());
              updateSessions(n.getRunStatusInfo());
              updatePolqa(n.getPolqaStatusInfo());
              updatePevq(n.getPevqStatusInfo());
              // Counts run after the trees and the SUT registry change, because they are read
              // straight from those structures.
              updateCounts();
              updateResourceBars(n.getTasMemoryStatusInfo(), n.getDiskMemoryStatusInfo());
              updateLicensing(n.getLicenseServerStatusInfo(), n.getLicenseFeatures());
              updateLicenseInfo(n.getUsageStatusInfo());
              memoryGraph.setRslLimits(n.getRslMax(), n.getRslMin());  // MB

              int rsl_high_mb = 1024;
              MemoryStatusInfo hdd = n.getDiskMemoryStatusInfo();

              // With a disk total of zero or less the warning label keeps its previous text.
              if (hdd.getTotalMemory() > 0)
              {
                // Worked example: disk total 100,000 MiB and rslHigh 80,000 give sysMb 20,000;
                // used 99,000 and rslMax 80,000 give appsMb 19,000, so rem is 1,000, which is
                // below 1024 and yields the 1 GiB warning. A rem of 30 gives the out-of-space
                // message.
                int sysMb = hdd.getTotalMemory() - memoryGraph.rslHigh;
                int appsMb = hdd.getUsedMemory() - n.getRslMax();
                int rem = sysMb - appsMb;
                // Later checks overwrite earlier ones, so sysMb at or below zero takes precedence,
                // and an empty string clears an old warning.
                String msg = "";
                if (rem < rsl_high_mb)
                  msg = "Less than 1 GiB left for system files";
                if (rem < 50)
                  msg = "Out of space for system files, cleanup with TAS Manager Console";
                if (sysMb <= 0)
                  msg = "rsl_high is set higher than disk size ";
                diskWarningLabel.setText(msg);
                diskWarningLabel.setToolTipText("Space available for system files = <Total Disk space> - <rsl_high> = " + sysMb + "MiB");
              }
            } catch (Exception e) {
              // An exception skips every update after the failing call for this notification only.
              e.printStackTrace();
            }
          }
        });

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * For each server, a known node with an empty status is removed and one with any status is
   * replaced in place, keeping its expansion. An unknown server is inserted at its sorted position
   * whatever its status, and then all sessions are attached.
   */
  private void updateTrees(HashMap<Integer, TsStatusInfo> servers, HashMap<Integer, RunStatusInfo> sessions)
  {
    // Update all of the servers
    final SystemStatusFrame frame = this;
    // HashMap order is unspecified, but the insert index is recomputed for each server, so the
    // sorted order holds regardless of iteration order.
    for (TsStatusInfo server : servers.values())
    {
      NodeMatch match = findServerNode(frame.serversRoot, server.getName());
      if (match.node != null)
      {
        if (server.getStatus().length() == 0) // server no longer running?
        {
          // Remove server node from the tree
          removeNodeKeepExpanded(match.node, frame.serversRoot, frame.serversModel, frame.serversTree);
        }
        else
        {
          // Just update this servers node
          replaceUserObject(match.node, server, frame.serversModel, frame.serversTree);
        }
      }
      else
      {
        // Add this server with no sessions yet
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(server);
        // match.insertIndex is the number of server children whose names sort before this one,
        // which keeps the children ordered by name.
        frame.serversModel.insertNodeInto(node, frame.serversRoot, match.insertIndex);
        frame.serversModel.reload(node);
      }
    }
    // Update all of the sessions on the Server tree.
    updateServerTree(sessions);
  }

  /**
   * Attaches each session to every named server already in the tree; names with no server node are
   * skipped. A session with no server names is only acted on when its state is empty, and then it
   * is removed from every server.
   */
  private void updateServerTree(HashMap<Integer, RunStatusInfo> sessions)
  {
    // Now check each session
    for (RunStatusInfo session : sessions.values())
    {
      // Update this sessions status on all test servers running it
      ArrayList<String> servers = session.getTsNames();
      ArrayList<String> suts = session.getSutNames();
      // A null or empty server list means the session is not yet assigned, so it falls through to
      // the removal branch.
      if (servers != null && servers.size() > 0) // test servers assigned and running yet?
      {
        // Find the server
        for (int i = 0; i < servers.size(); ++i)
        {
          NodeMatch match = findServerNode(serversRoot, servers.get(i));
          if (match.node != null) // server found?
          {
            // Find the session on the server
            NodeMatch sessionMatch = findSessionNode(match.node, session.getId());
            if (sessionMatch.node != null) // session found?
            {
              if (session.getState().length() == 0)  // session no longer running on this test server?
              {
                // Remove the session from the tree
                removeNodeKeepExpanded(sessionMatch.node, match.node, serversModel, serversTree);
              }
              else
              {
                // Just update this session
                replaceUserObject(sessionMatch.node, session, serversModel, serversTree);
              }
            }
            else
            {
              // Add the session
              DefaultMutableTreeNode session_node = new DefaultMutableTreeNode(session);
              // New sessions are appended after the existing ones rather than sorted; the user
              // child goes first and the SUT names follow.
              serversModel.insertNodeInto(session_node, match.node, match.node.getChildCount());

              // Id 0 and "LOGGED IN" are fixed values; setServerSessionStatus later finds this
              // child by user name and renames its client.
              UserStatusInfo user = new UserStatusInfo(0, session.getClient(), session.getUser(), "LOGGED IN");

              DefaultMutableTreeNode user_node = new DefaultMutableTreeNode(user);
              serversModel.insertNodeInto(user_node, session_node, session_node.getChildCount());

              if (suts != null) // have any sut info?
              {
                // Add the SUTs
                for (int j = 0; j < suts.size(); ++j)
                {
                  DefaultMutableTreeNode sut_node = new DefaultMutableTreeNode(suts.get(j));
                  serversModel.insertNodeInto(sut_node, session_node, session_node.getChildCount());
                }
              }
              // Refresh
              serversModel.reload(match.node);
            }
          }
        }
      }
      else
      {
        // The session is not running anymore, so remove the sessions from all servers
        if (session.getState().length() == 0)
        {
          // Scans every server because the session carries no server names that would narrow the
          // search.
          refreshRunsOnServer(serversRoot, session.getId());
        }
      }
    }
    // Ensure the root is expanded
    if (serversRoot.getChildCount() > 0)
    {
      serversTree.expandRow(0);
    }
  }

  /**
   * Removes the session with run id rid from every server child of node.
   */
  private void refreshRunsOnServer(DefaultMutableTreeNode node, int rid)
  {
    // Needed because getNextNode on a childless node would return a node elsewhere in the tree.
    if (node.getChildCount() == 0)
    {
      return;
    }
    // Iterate over the servers to see if the session is running on it
    DefaultMutableTreeNode node2 = node.getNextNode();
    // node2 starts at the first child, since getNextNode in preorder returns a node's first child
    // when it has one; getNextSibling then walks the rest of that level, so deeper nodes are never
    // visited.
    while (node2 != null)
    {
      if (node2.getUserObject() instanceof TsStatusInfo)
      {
        NodeMatch sessionMatch = findSessionNode(node2, rid);
        if (sessionMatch.node != null)
        {
          // Remove the session node from the server node
          removeNodeKeepExpanded(sessionMatch.node, node2, serversModel, serversTree);
        }
      }
      node2 = node2.getNextSibling();
    }
  }

  /**
   * remove(0) takes the entry under key 0 out of the caller's map; a missing key changes nothing.
   * The field shows the float as text, for example "12.5".
   */
  private void updatePolqa(HashMap<Integer, EcsStatusInfo> measures)
  {
    final EcsStatusInfo pm = measures.remove(0);
    if (pm != null)
    {
      polqaField.setText(String.valueOf(pm.getTotalEcsConsumed()));
      // A value of exactly -32768 hides the POLQA label and field; nothing in this class makes
      // them visible again.
      if (pm.getTotalEcsConsumed() == -32768.0f)
      {
        polqaLabel.setVisible(false);
        polqaField.setVisible(false);
        ecPanel.setVisible(false);
      }
    }
  }

  /**
   * Same handling as updatePolqa, for the PEVQ entry under key 0.
   */
  private void updatePevq(HashMap<Integer, EcsStatusInfo> measures)
  {
    final EcsStatusInfo pm = measures.remove(0);
    if(pm != null)
    {
      pevqField.setText(String.valueOf(pm.getTotalEcsConsumed()));
      if (pm.getTotalEcsConsumed() == -32768.0f)
      {
        pevqLabel.setVisible(false);
        pevqField.setVisible(false);
        ecPanel.setVisible(false);
      }
    }
  }

  /**
   * Known session with a state: replaced and its run updated in the Users tree. Known with an
   * empty state: removed from both trees and its SUTs unregistered. Unknown with a state: added
   * with its children and SUTs registered. Unknown with an empty state: ignored.
   */
  private void updateSessions(HashMap<Integer, RunStatusInfo> sessions)
  {
    for (RunStatusInfo session : sessions.values())
    {
      // For an id not found, insertIndex equals the number of session children, so a new run is
      // appended at the end.
      NodeMatch sessionMatch = findSessionNode(sessionsRoot, session.getId());
      if (sessionMatch.node != null)
      {
        if (session.getState().length() != 0)
        {
          // Replace the session
          replaceUserObject(sessionMatch.node, session, sessionsModel, sessionsTree);
          // Now update the run on the user tree
          updateRunInUsersTree(session);
        }
        else
        {
          // The stored object is the last update that had a state, since replaceUserObject keeps
          // it current; its SUT names are the ones whose counts are released below.
          final RunStatusInfo oldsession = (RunStatusInfo)sessionMatch.node.getUserObject();
          // Remove the session
          removeNodeKeepExpanded(sessionMatch.node, sessionsRoot, sessionsModel, sessionsTree);
          // Now remove the session from the user tree
          if (oldsession != null)
          {
            removeSessionFromUsers(oldsession);
            // A session end was detected, so unregister the SUTs running it
            ArrayList<String> suts = oldsession.getSutNames();
            if (suts != null)
            {
              for (int j = 0; j < suts.size(); ++j)
              {
                clientRegistry.unregister(suts.get(j));
              }
            }
          }
          else
          {
            // Used only when the node held no object; the incoming session then supplies the
            // client and SUT names.
            removeSessionFromUsers(session);
            // A session end was detected, so unregister the SUTs running it
            ArrayList<String> suts = session.getSutNames();
            if (suts != null)
            {
              for (int j = 0; j < suts.size(); ++j)
              {
                clientRegistry.unregister(suts.get(j));
              }
            }
          }
        }
      }
      else
      {
        // Add the run
        if (session.getState().length() > 0)
        {
          // Children are added in order: placeholder servers, SUT names, then the user, which
          // setSessionStatus later finds by name.
          final DefaultMutableTreeNode node = new DefaultMutableTreeNode(session);
          sessionsModel.insertNodeInto(node, sessionsRoot, sessionMatch.insertIndex);

          ArrayList<String> servers = session.getTsNames();
          if (servers != null)
          {
            for (int j = 0, max = servers.size(); j < max; ++j)
            {
              // Placeholders carry only a name, id 0 and status "RUNNING"; they are not linked to
              // nodes in the servers tree.
              final TsStatusInfo si = new TsStatusInfo();
              si.setId(0);
              si.setName(servers.get(j));
              si.setStatus("RUNNING");
              final DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(si);
              sessionsModel.insertNodeInto(node2, node, node.getChildCount());
            }
          }
          ArrayList<String> suts = session.getSutNames();
          if (suts != null)
          {
            for (int j = 0; j < suts.size(); ++j)
            {
              final DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(suts.get(j));
              sessionsModel.insertNodeInto(node2, node, node.getChildCount());
              // Each register here is balanced by one unregister when the session ends, so a SUT
              // shared by two sessions stays counted until both end.
              clientRegistry.register(suts.get(j));
            }
          }

          final UserStatusInfo user = new UserStatusInfo(0, session.getClient(), session.getUser(), "LOGGED IN");
          final DefaultMutableTreeNode unode = new DefaultMutableTreeNode(user);
          sessionsModel.insertNodeInto(unode, node, node.getChildCount());
          sessionsModel.reload(node);
          // Now process the user info and add the run to the user tree
          updateUsersTree(session);
        }
      }
    }
    // Ensure the root is expanded
    if (sessionsRoot.getChildCount() > 0)
    {
      sessionsTree.expandRow(0);
    }
  }

  /**
   * Known user and client with "LOGGED OUT": the client node is removed, then the user if it has
   * no clients left. Known user, new client with "LOGGED IN": a RunEntry is appended. Unknown user
   * with "LOGGED IN": the user is inserted in sorted order with one client. Any other status is
   * ignored.
   */
  private void updateUsers(HashMap<Integer, UserStatusInfo> users)
  {
    // Process each user status
    for (UserStatusInfo user : users.values())
    {
      NodeMatch userMatch = findUserNode(usersRoot, user.getUserName());
      if (userMatch.node != null)
      {
        // Matches the client by both name and id, so two clients with the same name but different
        // ids are separate nodes.
        NodeMatch clientMatch = findClientNode(userMatch.node, user.getClientName(), user.getClientId());
        if (clientMatch.node != null)
        {
          // Status strings are compared exactly; a status differing only in case matches neither
          // branch.
          if (user.getStatus().equals("LOGGED OUT"))
          {
            // Remove the run from the tree
            removeNodeKeepExpanded(clientMatch.node, userMatch.node, usersModel, usersTree);
            if (userMatch.node.getChildCount() == 0)
            {
              removeNodeKeepExpanded(userMatch.node, usersRoot, usersModel, usersTree);
            }
          }
        }
        else
        {
          if (user.getStatus().equals("LOGGED IN"))
          {
            final RunEntry entry = new RunEntry(user.getClientId(), user.getClientName());
            final DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry);
            usersModel.insertNodeInto(node, userMatch.node, userMatch.node.getChildCount());
            usersModel.reload(userMatch.node);
          }
        }
      }
      else // user not found?
      {
        if (user.getStatus().equals("LOGGED IN"))
        {
          // Add the user with the client as its only child
          final DefaultMutableTreeNode node = new DefaultMutableTreeNode(new
              UserStatusInfo(user.getClientId(), user.getClientName(), user.getUserName(), user.getStatus()));
          // insertIndex counts users whose names sort before this one, keeping the root's children
          // in name order.
          usersModel.insertNodeInto(node, usersRoot, userMatch.insertIndex);
          final DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(new RunEntry(user.getClientId(), user.getClientName()));
          usersModel.insertNodeInto(node2, node, 0);
          usersModel.reload(node2);
          // Ensure the root is expanded
          if (usersRoot.getChildCount() > 0)
          {
            usersTree.expandRow(0);
          }
        }
      }
    }
  }

  /*
   * Removes an ended run from the User tree, together with its
   * [DISCONNECTED SESSION] client node once that node is empty.
   */
  private void removeSessionFromUsers(RunStatusInfo run)
  {
    // Each level is looked up in turn and the method returns quietly if the user, client or run is
    // absent.
    NodeMatch userMatch = findUserNode(usersRoot, run.getUser());
    if (userMatch.node == null)
    {
      return;
    }
    NodeMatch clientMatch = findClientNode(userMatch.node, run.getClient(), run.getClientId());
    if (clientMatch.node == null)
    {
      return;
    }
    NodeMatch sessionMatch = findSessionNode(clientMatch.node, run.getId());
    if (sessionMatch.node == null)
    {
      return;
    }
    // Remove the run
    removeNodeKeepExpanded(sessionMatch.node, clientMatch.node, usersModel, usersTree);
    // Only the disconnected node is pruned when empty; ordinary client nodes are removed by
    // updateUsers when a client logs out.
    if (run.getClient().equals("[DISCONNECTED SESSION]") && clientMatch.node.getChildCount() == 0)
    {
      removeNodeKeepExpanded(clientMatch.node, userMatch.node, usersModel, usersTree);
    }
  }

  /*
   * Adds a new run to the User tree, creating the user and client
   * nodes when they are not there yet.
   */
  private void updateUsersTree(RunStatusInfo run)
  {
    // Only the literal text "null" is rejected; a null reference passes this check.
    if (run.getClient() != null && run.getClient().equals("null"))
    {
      ClientLog.log("Ignoring test status, client info is null, RID: "+run.getId());
      return;
    }
    NodeMatch userMatch = findUserNode(usersRoot, run.getUser());
    NodeMatch clientMatch;
    // For a new user the client node is built here, so clientMatch is constructed by hand instead
    // of found.
    if (userMatch.node == null)
    // This is a new user
    {
      // Add the user with the client as its only child
      final DefaultMutableTreeNode node = new DefaultMutableTreeNode(new
          UserStatusInfo(run.getClientId(), run.getClient(), run.getUser(), "LOGGED IN"));
      usersModel.insertNodeInto(node, usersRoot, userMatch.insertIndex);
      final DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(new RunEntry(run.getClientId(), run.getClient()));
      clientMatch = new NodeMatch();
      clientMatch.node = node2;
      usersModel.insertNodeInto(node2, node, 0);
      usersModel.reload(node);
    }
    else // Have the user, but not the client?
    {
      // An existing user without this client gets a new RunEntry appended at the end of its
      // children.
      clientMatch = findClientNode(userMatch.node, run.getClient(), run.getClientId());
      if (clientMatch.node == null)
      {
        final DefaultMutableTreeNode node = new DefaultMutableTreeNode(new RunEntry(run.getClientId(), run.getClient()));
        clientMatch.node = node;
        usersModel.insertNodeInto(node, userMatch.node, userMatch.node.getChildCount());
        usersModel.reload(userMatch.node);
      }
    }
    // Add the run
    final DefaultMutableTreeNode node = new DefaultMutableTreeNode(run);
    // The run itself is always appended last under its client node.
    usersModel.insertNodeInto(node, clientMatch.node, clientMatch.node.getChildCount());
    usersModel.reload(clientMatch.node);
  }

  /*
   * Updates a run that is already known on the User tree. A run whose client
   * is [DISCONNECTED SESSION] is moved under that client node, any other run
   * that is not yet under its client is reconnected to it.
   */
  private void updateRunInUsersTree(RunStatusInfo run)
  {
    NodeMatch userMatch = findUserNode(usersRoot, run.getUser());
    if (userMatch.node == null)
    {
      ClientLog.log("SS.modifyRun There was no User for the Run\n" + run);
      return;
    }
    if (run.getClient().equals("[DISCONNECTED SESSION]"))
    {
      // Id -1 is enough here, because findClientNode accepts a node labelled [DISCONNECTED
      // SESSION] whatever the id.
      NodeMatch clientMatch = findClientNode(userMatch.node, run.getClient(), -1);
      if (clientMatch.node != null)
      {
        NodeMatch sessionMatch = findSessionNode(clientMatch.node, run.getId());
        if (sessionMatch.node != null)
        {
          replaceUserObject(sessionMatch.node, run, usersModel, usersTree);
          return;
        }
      }
      // The run is not yet under the disconnected node, so it is moved there from whichever client
      // holds it.
      markSessionDisconnected(run, userMatch.node, clientMatch);
      return;
    }
    // From here the client is a real one, matched by name and id.
    NodeMatch clientMatch = findClientNode(userMatch.node, run.getClient(), run.getClientId());
    if (clientMatch.node == null)
    {
      ClientLog.log("SS.modifyRun There was no Client for the Run\n" + run);
      return;
    }
    NodeMatch sessionMatch = findSessionNode(clientMatch.node, run.getId());
    if (sessionMatch.node != null)
    {
      replaceUserObject(sessionMatch.node, run, usersModel, usersTree);
      return;
    }
    // The client exists but does not hold the run, so the run is taken back from the disconnected
    // node.
    reconnectSession(run, userMatch.node, clientMatch);
  }

  /*
   * Moves a run from the [DISCONNECTED SESSION] node of the user back to
   * the client node in match.
   */
  private void reconnectSession(RunStatusInfo run, DefaultMutableTreeNode uNode, NodeMatch match)
  {
    DefaultMutableTreeNode runNode = null;
    // Searches only the direct children of the disconnected node; the loop ends once runNode is
    // set.
    NodeMatch dm = findClientNode(uNode, "[DISCONNECTED SESSION]", -1);
    if (dm.node != null && dm.node.getChildCount() > 0)
    {
      DefaultMutableTreeNode node = dm.node.getNextNode();
      while (node != null && runNode == null)
      {
        if (node.getUserObject() instanceof RunStatusInfo
            && ((RunStatusInfo)node.getUserObject()).getId() == run.getId())
        {
          runNode = node;
          removeNodeKeepExpanded(node, dm.node, usersModel, usersTree);
          if (dm.node.getChildCount() == 0)
          {
            removeNodeKeepExpanded(dm.node, uNode, usersModel, usersTree);
          }
        }
        node = node.getNextSibling();
      }
    }
    if (match.node == null)
    {
      ClientLog.log("SS.runReconnect Could not find User Node to reconnect test to, RID: " + run.getId());
      return;
    }
    // If the run was not found a new node is made from the incoming data; otherwise the old node
    // is kept and only its client name is updated.
    if (runNode == null)
    {
      runNode = new DefaultMutableTreeNode(run);
      ClientLog.log("SS.runReconnect Could not find Run on User Tree (DISCONNECTED SESSION) to Reconnect, RID: "
          + run.getId());
    }
    else
    {
      ((RunStatusInfo)runNode.getUserObject()).setClient(run.getClient());
    }
    // Appended under the client node passed in by the caller.
    usersModel.insertNodeInto(runNode, match.node, match.node.getChildCount());
    usersModel.reload(match.node);
    // uNode sits at the first level of the Users tree, so its object is a UserStatusInfo; the same
    // client name is then copied into the servers and sessions trees.
    String user = ((UserStatusInfo)uNode.getUserObject()).getUserName();
    setServerSessionStatus(run, user, run.getClient());
    setSessionStatus(run, user, run.getClient());
  }

  /**
   * Moves a run from whichever client node holds it to the user's [DISCONNECTED SESSION] node,
   * creating that node if needed, and renames the run's client in all three trees.
   */
  private void markSessionDisconnected(RunStatusInfo run, DefaultMutableTreeNode uNode, NodeMatch match)
  {
    DefaultMutableTreeNode oldUserNode = null;
    // runNode walks the user's client nodes; the inner loop walks the children of each, and both
    // stop once the run is found and detached.
    DefaultMutableTreeNode runNode = uNode.getNextNode();
    while (oldUserNode == null && runNode != null)
    {
      DefaultMutableTreeNode sessionNode = runNode.getNextNode();
      while (oldUserNode == null && sessionNode != null)
      {
        if (sessionNode.getUserObject() instanceof RunStatusInfo)
        {
          RunStatusInfo ri = (RunStatusInfo)sessionNode.getUserObject();
          if (ri.getId() == run.getId())
          {
            oldUserNode = sessionNode;
            removeNodeKeepExpanded(oldUserNode, runNode, usersModel, usersTree);
          }
        }
        sessionNode = sessionNode.getNextSibling();
      }
      runNode = runNode.getNextSibling();
    }
    // A new disconnected node has id -1 and is stored in match.node, so the caller's NodeMatch
    // sees the created node too.
    if (match.node == null)
    {
      final DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(new RunEntry(-1, "[DISCONNECTED SESSION]"));
      match.node = node2;
      usersModel.insertNodeInto(node2, uNode, uNode.getChildCount());
      usersModel.reload(uNode);
    }
    // When the run is not in the tree, the incoming object's client is changed and that object is
    // inserted.
    if (oldUserNode == null)
    {
      run.setClient("[DISCONNECTED SESSION]");
      oldUserNode = new DefaultMutableTreeNode(run);
      ClientLog.log("SS.runDisconnect Could not find Run on User Tree to Disconnect, RID: "+run.getId());
    }
    else
    {
      ((RunStatusInfo)oldUserNode.getUserObject()).setClient("[DISCONNECTED SESSION]");
    }
    usersModel.insertNodeInto(oldUserNode, match.node, match.node.getChildCount());
    usersModel.reload(match.node);
    String user = ((UserStatusInfo)uNode.getUserObject()).getUserName();
    setServerSessionStatus(run, user, "[DISCONNECTED SESSION]");
    setSessionStatus(run, user, "[DISCONNECTED SESSION]");
  }

  /**
   * Renames the client of the user child under this run on every server whose status starts with
   * "RUNNING".
   */
  private void setServerSessionStatus(RunStatusInfo run, String user, String nodeValue)
  {
    if (serversRoot.getChildCount() > 0) //test servers found yet?
    {
      // Iterate over the servers to see if the run is running on it
      DefaultMutableTreeNode node = serversRoot.getNextNode();
      while (node != null)
      {
        if (node.getUserObject() instanceof TsStatusInfo)
        {
          // Is the server running?
          TsStatusInfo si = (TsStatusInfo)node.getUserObject();
          if (si.getStatus().startsWith("RUNNING"))
          {
            NodeMatch sessionMatch = findSessionNode(node, run.getId());
            if (sessionMatch.node != null) //test server/session found?
            {
              NodeMatch userMatch = findUserNode(sessionMatch.node, user);
              // This assumes every session under a server has a user child for this user name, as
              // updateServerTree adds. A missing one would fail on userMatch.node.
              UserStatusInfo ui = (UserStatusInfo)userMatch.node.getUserObject();
              // Changes the UserStatusInfo object already in the tree, then reloads the session
              // node so the new name is displayed.
              ui.setClientName(nodeValue);
              serversModel.reload(sessionMatch.node);
            }
          }
        }
        node = node.getNextSibling();
      }
    }
  }

  /**
   * Same rename as setServerSessionStatus, applied in the sessions tree; it stops after the first
   * session with a matching id.
   */
  private void setSessionStatus(RunStatusInfo run, String user, String nodeValue)
  {
    boolean found = false;
    if (sessionsRoot.getChildCount() > 0)
    {
      DefaultMutableTreeNode node = sessionsRoot.getNextNode();
      while (!found && node != null)
      {
        if (node.getUserObject() instanceof RunStatusInfo)
        {
          RunStatusInfo ri = (RunStatusInfo)node.getUserObject();
          if (ri.getId() == run.getId())
          {
            found = true;
            // findUserNode skips the TsStatusInfo and String children of a session node and checks
            // only its UserStatusInfo child.
            NodeMatch userMatch = findUserNode(node, user);
            UserStatusInfo ui = (UserStatusInfo)userMatch.node.getUserObject();
            ui.setClientName(nodeValue);
            sessionsModel.reload(node);
          }
        }
        node = node.getNextSibling();
      }
    }
  }

  /**
   * Counts from the top level of each tree: sessions whose state does not start with "COMPLETE",
   * and servers whose status starts with "RUNNING". The SUT count is the number of distinct
   * registered names, so two sessions sharing one SUT count as 1.
   */
  private void updateCounts()
  {
    // Update the running test count
    int count = 0;
    // Example: three session nodes, one with a state starting with "COMPLETE", give a running
    // count of 2.
    DefaultMutableTreeNode node = sessionsRoot.getNextNode();
    while (node != null)
    {
      if (node.getUserObject() instanceof RunStatusInfo)
      {
        RunStatusInfo session = (RunStatusInfo)node.getUserObject();
        if (!session.getState().startsWith("COMPLETE"))
        {
          ++count;
        }
      }
      node = node.getNextSibling();
    }
    runningTestsField.setText(Integer.toString(count));

    // Update the active servers count
    count = 0;
    node = serversRoot.getNextNode();
    while (node != null)
    {
      if (node.getUserObject() instanceof TsStatusInfo)
      {
        TsStatusInfo si = (TsStatusInfo)node.getUserObject();
        if (si.getStatus().startsWith("RUNNING"))
        {
          ++count;
        }
      }
      node = node.getNextSibling();
    }
    activeServersField.setText(Integer.toString(count));

    // Update the active SUTs count
    activeSutsField.setText(Integer.toString(clientRegistry.size()));
  }

  /**
   * Binary units: 1024 MiB make one GiB, shown with at most two decimals in the default locale's
   * format. Example: 1536 of 8192 becomes "1.5GiB of 8GiB used" (in an English locale), while the
   * tooltip keeps the raw MiB figures.
   */
  private static void setBarUsage(JProgressBar bar, String id, int totalMb, int usedMb)
  {
    String max, used;

    used = usedMb + "MiB";
    if (usedMb >= 1024)
    {
      double usedGb = usedMb / 1024.0;
      NumberFormat format = NumberFormat.getNumberInstance();
      format.setMaximumFractionDigits(2);
      used = format.format(usedGb) + "GiB";
    }

    max = totalMb + "MiB";
    if (totalMb >= 1024)
    {
      double maxGb = totalMb / 1024.0;
      NumberFormat format = NumberFormat.getNumberInstance();
      format.setMaximumFractionDigits(2);
      max = format.format(maxGb) + "GiB";
    }
    // Maximum before value, for the same clamping reason as in MemoryListener.
    bar.setMaximum(totalMb);
    bar.setValue(usedMb);
    String text = used + " of " + max + " used";
    bar.setString(text);
    bar.setStringPainted(true);
    bar.setToolTipText(id + " Usage " + usedMb + "MiB of " + totalMb + "MiB used");

    // The bar turns red at 90 percent or more: 7373 of 8192 MiB is .9000, which is not below .90,
    // so it is red.
    float pct = usedMb / (float)totalMb;
    if (pct < .90)
      bar.setForeground(new Color(153, 153, 204));
    else
      bar.setForeground(Color.RED);
  }

  // Update the memory and disk usage bars
  private void updateResourceBars(MemoryStatusInfo res, MemoryStatusInfo disk)
  {
    // Hidden frames skip the update, and a null or default reading leaves the bar as it was.
    if (!isVisible())
    {
      return;
    }
    if (res != null && !res.isDefault())
    {
      // Update memory usage bar
      int totalMb = res.getTotalMemory();
      int usedMb = res.getUsedMemory();
      setBarUsage(tasMemoryBar, "Memory", totalMb, usedMb);
    }
    if (disk != null && !disk.isDefault())
    {
      int totalMb = disk.getTotalMemory();
      int usedMb = disk.getUsedMemory();
      setBarUsage(diskBar, "Hard Drive", totalMb, usedMb);
    }
  }

  /* Update licensing information. */
  final void updateLicensing(LicenseServerStatusInfo ls, HashMap<Integer, LicenseFeature> licenses)
  {
    // Both conditions must hold; otherwise the licensing panel keeps what it showed before.
    if (ls != null)
    {
      if (isVisible())
      {
        licensingPanel.showLicenseStatus(ls, licenses);
      }
    }
  }

  /* Update licensing information. */
  final void updateLicenseInfo(UsageStatusInfo li)
  {
    // Same conditions as updateLicensing, for the usage summary.
    if (li != null)
    {
      if (isVisible())
      {
        licensingPanel.showCatchAllUsage(li);
      }
    }
  }

  // Finds the server child with the given name, or the index to insert it at
  private static NodeMatch findServerNode(DefaultMutableTreeNode node, String name)
  {
    // Returns the child whose server name equals name, or the number of server children with
    // smaller names as the insert index. Example: children "alpha" and "gamma" searched for "beta"
    // give index 1.
    NodeMatch match = new NodeMatch(null, 0);
    // Guards getNextNode, which on a childless node would leave this node's subtree.
    if (node.getChildCount() == 0)
    {
      return match;
    }
    DefaultMutableTreeNode node2 = node.getNextNode();
    while (node2 != null)
    {
      if (node2.getUserObject() instanceof TsStatusInfo)
      {
        TsStatusInfo si = (TsStatusInfo)node2.getUserObject();
        // String.compareTo is case-sensitive, so ordering follows character codes and not
        // alphabetical order ignoring case.
        int cmp = si.getName().compareTo(name);
        if (cmp == 0)
        {
          match.node = node2;
          return match;
        }
        if (cmp < 0)
        {
          ++match.insertIndex;
        }
      }
      node2 = node2.getNextSibling();
    }
    return match;
  }

  // Finds the session child with the given run id
  private static NodeMatch findSessionNode(DefaultMutableTreeNode node, int rid)
  {
    // Run ids are not sorted, so insertIndex counts every session child before the match; on a
    // miss it equals the number of session children.
    NodeMatch match = new NodeMatch(null, 0);
    if (node.getChildCount() == 0)
    {
      return match;
    }
    DefaultMutableTreeNode node2 = node.getNextNode();
    while (node2 != null)
    {
      if (node2.getUserObject() instanceof RunStatusInfo)
      {
        RunStatusInfo ri = (RunStatusInfo)node2.getUserObject();
        if (ri.getId() == rid)
        {
          match.node = node2;
          return match;
        }
        // Children of other types, such as user or SUT nodes, are not counted.
        ++match.insertIndex;
      }
      node2 = node2.getNextSibling();
    }
    return match;
  }

  // Finds the user child with the given name, or the index to insert it at
  private static NodeMatch findUserNode(DefaultMutableTreeNode node, String user)
  {
    // Same search as findServerNode, keyed on the user name; it is also used under session nodes,
    // where a single user child exists.
    NodeMatch match = new NodeMatch(null, 0);
    if (node.getChildCount() == 0)
    {
      return match;
    }
    DefaultMutableTreeNode node2 = node.getNextNode();
    while (node2 != null)
    {
      if (node2.getUserObject() instanceof UserStatusInfo)
      {
        UserStatusInfo ui = (UserStatusInfo)node2.getUserObject();
        // Non-user children are skipped, so the index counts only users that sort before this
        // name.
        int cmp = ui.getUserName().compareTo(user);
        if (cmp == 0)
        {
          match.node = node2;
          return match;
        }
        if (cmp < 0)
        {
          ++match.insertIndex;
        }
      }
      node2 = node2.getNextSibling();
    }
    return match;
  }

  // Finds the client child with the given name and id; a [DISCONNECTED SESSION] entry matches any id
  private static NodeMatch findClientNode(DefaultMutableTreeNode node, String client, int id)
  {
    // Searches RunEntry children for a client; the result has node set on a match, otherwise
    // insertIndex counts the entries passed.
    NodeMatch match = new NodeMatch(null, 0);
    if (node.getChildCount() == 0)
    {
      return match;
    }
    DefaultMutableTreeNode node2 = node.getNextNode();
    while (node2 != null)
    {
      if (node2.getUserObject() instanceof RunEntry)
      {
        RunEntry entry = (RunEntry)node2.getUserObject();
        String key = id + "@" + client;
        int cmp = entry.label.compareTo(key);
        // A label starting with client or with key is a candidate, and it is returned when its id
        // equals id or when it is [DISCONNECTED SESSION]. Example: label "hostA" with id 7 matches
        // client "hostA" with id 7; with id 3 it is counted and the search moves on.
        if (!entry.label.startsWith(key) && !entry.label.startsWith(client))
        {
          if (cmp < 0)
          {
            ++match.insertIndex;
          }
        }
        else
        {
          // Lets the lookup for "[DISCONNECTED SESSION]" with id -1 succeed whatever id is stored
          // on that node.
          if (entry.label.equals("[DISCONNECTED SESSION]") || entry.id == id)
          {
            match.node = node2;
            return match;
          }
          ++match.insertIndex;
        }
      }
      node2 = node2.getNextSibling();
    }
    return match;
  }

  // A helper class to return found indexes or the index to
  // insert a new item at
  static final class NodeMatch
  {
    /**
     * A null node means not found; callers then read insertIndex, and some store a newly created
     * node back into node.
     */
    DefaultMutableTreeNode node;
    int insertIndex;

    NodeMatch(DefaultMutableTreeNode n, int i)
    {
      node = n;
      insertIndex = 0;
    }

    NodeMatch()
    {
      node = null;
      insertIndex = 0;
    }
  }

  /**
   * Tree entry for one client of a user, holding the client id and the label shown in the tree.
   */
  static final class RunEntry
  {
    /**
     * -1 for the [DISCONNECTED SESSION] entry, which findClientNode matches by label instead.
     */
    int id;
    String label; // client name or [DISCONNECTED SESSION]

    RunEntry(int rid, String name)
    {
      id = rid;
      label = name;
    }

    @Override
    public String toString()
    {
      return label;
    }
  }

  /**
   * One SUT name with the number of running sessions that use it; the count starts at 1 on first
   * registration.
   */
  static final class CountedName
  {
    String name;
    int refCount;

    CountedName(String n)
    {
      name = n;
      refCount = 1;
    }
  }

  /*
   * Keeps track of the SUTs used by running tests, with a reference
   * count for each name.
   */
  static final class ClientRegistry
  {
    /**
     * Linear list of names; registration and lookup scan it from the start.
     */
    private final ArrayList<CountedName> entries = new ArrayList<>();

    private ClientRegistry()
    {
    }

    /**
     * Raises the count for a known name; otherwise, after a full scan, i equals the size, so
     * add(i, cn) appends the new entry.
     */
    void register(String name)
    {
      int i;
      boolean found = false;
      for (i = 0; i < entries.size(); ++i)
      {
        CountedName cn = entries.get(i);
        if (cn.name.equals(name))
        {
          ++cn.refCount;
          found = true;
          break;
        }
      }
      if (!found)
      {
        CountedName cn = new CountedName(name);
        entries.add(i, cn);
      }
    }

    /**
     * Lowers the count and drops the entry at zero; a name not in the list is ignored.
     */
    void unregister(String name)
    {
      for (int i = 0; i < entries.size(); ++i)
      {
        CountedName cn = entries.get(i);
        if (cn.name.equals(name))
        {
          --cn.refCount;
          if (cn.refCount == 0)
          {
            entries.remove(i);
          }
          break;
        }
      }
    }

    /**
     * Number of distinct SUT names currently in use.
     */
    int size()
    {
      return entries.size();
    }

  }

  /**
   * Sends the retrieve-status request and waits for the reply; true only for status code 200.
   */
  private boolean sendRequestStatusNotification()
  {
    RetrieveStatusReqMessage statusReq = new RetrieveStatusReqMessage();
    // Blocks the calling thread, the constructor, for up to 15000 ms.
    ServerResponse r = ServerConnection.getInstance().sendRequest(0, CoastRequestID.RETRIEVE_STATUS_REQUEST,
            "PRODUCT", statusReq.formatMessage(true), 15000L);
    // A null response means the request could not be sent, so the dialog shows the connection's
    // error detail.
    if (r == null)
    {
      ClientLog.log("SS.error System Status cannot be sent");
      Dialogs.ShowErrorDialog(this, "Error sending retrieve status request to the server: " +
              ServerConnection.getInstance().getErrorDetail());
      return false;
    }
    else
    {
      // Any code other than 200 is logged with the server's message and shown to the user as a
      // generic error.
      if (r.getStatusCode() != 200)
      {
        ClientLog.log("SS.error System Status cannot be retrieved: " + r.getMessage());
        Dialogs.ShowErrorDialog(this, "System Status cannot be retrieved at this time");
      }
      if (r.getStatusCode() != 200)
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Any failure, including a missing setting that makes parseInt throw NumberFormatException,
   * yields 0.
   */
  private static int getConfigInt(String name)
  {
    try
    {
      return Integer.parseInt(ConfigInfoCache.getInstance().getSetting(name));
    }
    catch (Exception ex)
    {
      return 0;
    }
  }


  /**
   * Removes node from parent while keeping the expansion of the node that follows it in preorder:
   * its first child if it has one, otherwise the next node in the tree.
   */
  private static void removeNodeKeepExpanded(DefaultMutableTreeNode node,
      DefaultMutableTreeNode parent, DefaultTreeModel model, JTree tree)
  {
    // Remember whether the node following this one was expanded
    DefaultMutableTreeNode selectedNode = node.getNextNode();
    TreePath selectedPath = null;
    boolean expanded = false;
    // Expansion must be read before the removal, because reload(parent) rebuilds the parent's
    // subtree and collapses whatever was open below it.
    if (selectedNode != null)
    {
      TreeNode[] oldPath = selectedNode.getPath();
      selectedPath = new TreePath(oldPath);
      expanded = tree.isExpanded(selectedPath);
    }
    // Remove the node
    node.removeFromParent();
    // Refresh, and return if there is nothing to expand again
    model.reload(parent);
    // Nothing to restore if no node followed or it was collapsed.
    if (selectedNode == null || !expanded)
    {
      return;
    }
    // Expand the following node again
    tree.expandPath(selectedPath);
  }

  /**
   * Swaps the object shown by node and reloads it, then expands it again if it was expanded
   * before.
   */
  private static void replaceUserObject(DefaultMutableTreeNode node,
      Object userObj, DefaultTreeModel model, JTree tree)
  {
    TreeNode[] oldPath = node.getPath();
    TreePath selectedPath = new TreePath(oldPath);
    // Read first because reload(node) collapses the node's subtree.
    boolean expanded = tree.isExpanded(selectedPath);
    // Replace the node in the model and refresh the tree
    node.setUserObject(userObj);
    // Reloading only this node redraws it and its children without disturbing the rest of the
    // tree.
    model.reload(node);
    if (!expanded)
    {
      return;
    }
    // Expand
    tree.expandPath(selectedPath);
  }
}
