/*
 * Provides a Swing internal frame that edits, saves and runs a DU nodal test session made of one
 * or more simnovator configurations. The left list holds one "n/name" label per configuration,
 * index-aligned with testConfigs and with the statsByUe keys; one shared set of editors (gui,
 * coreDataPanel, channelPanel) shows whichever entry is selected. Changing the selection validates
 * and stores the entry being left (applyTestConfig), then refreshSelection loads the new one. Run,
 * Save, Export and the unsaved-changes check all build a DuNodalRequest through fillRequest. After
 * a run starts, the server's start response supplies the run id, and notification callbacks then
 * update the state, test log and statistics panels.
 */
package com.minobex.sp.product.coast.client.apps.dunodal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalririx.ls.oran.simnovator.client.DuNodalGui;
import com.jalririx.ls.oran.simnovator.client.LogsPanel;
import com.jalririx.ls.oran.simnovator.client.OranFileChoosers;
import com.jalririx.ls.oran.simnovator.client.OruCellStatsQueryHandler;
import com.jalririx.ls.oran.simnovator.client.OruLogsPanel;
import com.jalririx.ls.oran.simnovator.client.OruLogsQueryHandler;
import com.jalririx.ls.oran.simnovator.client.OruStatsPanel;
import com.jalririx.ls.oran.simnovator.client.QueryManager;
import com.jalririx.ls.oran.simnovator.client.StatsUeSimPanel;
import com.jalririx.ls.oran.simnovator.client.UeLogsQueryHandler;
import com.jalririx.ls.oran.simnovator.client.UePanel;
import com.jalririx.ls.oran.simnovator.info.CellConfig;
import com.jalririx.ls.oran.simnovator.info.LogProfile;
import com.jalririx.ls.oran.simnovator.info.MobilityConfig;
import com.jalririx.ls.oran.simnovator.info.PowerCycleConfig;
import com.jalririx.ls.oran.simnovator.info.Settings;
import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;
import com.jalririx.ls.oran.simnovator.info.SubsConfig;
import com.jalririx.ls.oran.simnovator.info.UserPlaneConfig;
import com.jalririx.ls.oran.vertex.gui.VertexPanel;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.GapFlowLayout;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJComboBox;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TimeStamps;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.ControlRequest;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.DuNodalRequest;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.RunMessage;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.StartResponse;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorInfo;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.StateCodes;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SystemCapabilities;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.TestSessionConfig;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.TestSimnovatorConfig;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRequest;
import com.minobex.sp.product.coast.comm.xml.system.SaveResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class DuNodalTestPanel extends SSEJInternalFrame implements DuNodalNotificationInterface, ActionListener
{
  /**
   * Close-dialog choices, in order; dispose maps the first to YES_OPTION (disconnect), the second
   * to NO_OPTION (abort) and anything else to cancel.
   */
  private static final Object[] closeOptions = { "Disconnect and Close", "Abort and Close", "Cancel" };

  /**
   * Numeric code of the STARTED_UES state; stateUpdate reports the test as started to the query
   * manager once an incoming state's code reaches this value.
   */
  private static final int startedStateCode = StateCodes.getCode("STARTED_UES");

  /**
   * Static, so every panel shares it; the constructor passes the current value back into loadIcon.
   */
  private static ImageIcon icon = null;

  private SystemCapabilities capabilities = new SystemCapabilities();

  /**
   * Stays -1 until a start response or reconnect supplies a run id; updateControls and the control
   * requests only act on a positive value, while updateTitle shows the id whenever it is not -1.
   */
  private int runId = -1;
  /**
   * The saved session; its info decides isSaved, and hasUnsavedChanges compares it with a freshly
   * built request.
   */
  TestSessionConfig session;
  private SimnovatorInfo currentSimnovator;
  /**
   * Last state string from stateUpdate, empty before the first update; dispose treats a non-empty
   * state not starting with COMPLETE as a running test.
   */
  private String testState = "";

  /**
   * True only when the session has repository info (set in refreshSelection); Run, Stop and Abort
   * stay disabled while it is false.
   */
  private boolean isSaved = false;
  private boolean pendingLoad = false;
  /**
   * Set by the first successful abort request; while set, Stop is disabled, and a second abort
   * finishes the test locally through onTestComplete.
   */
  private boolean aborting = false;
  /**
   * Type of the chosen simnovator, passed to DuNodalGui; simnovatorLabel holds the display name
   * used in list labels, or "<Select>" when the id is not in the cache.
   */
  private String simnovatorName = "";
  private String simnovatorLabel = "<Select>";

  /**
   * Latest UE statistics per list index, written by ueUpdate; add and remove keep the keys aligned
   * with list positions so showUeStats finds the right entry.
   */
  private final Map<Integer, StatsUeResponse> statsByUe = new HashMap<>();
  /**
   * One configuration per list entry, in the same order as listModel; every add, remove and import
   * changes both together so the indexes stay in step.
   */
  private final ArrayList<TestSimnovatorConfig> testConfigs = new ArrayList<>();

  /**
   * Routes data queries to the handlers registered for tab paths, and is told about tab changes,
   * simnovator changes and test start and completion.
   */
  private final QueryManager queryManager = new QueryManager();

  private final JMenuBar menuBar = new JMenuBar();
  private final JMenu settingsMenu = new JMenu();
  private final JCheckBoxMenuItem keepTempFilesItem = new JCheckBoxMenuItem();
  private final JCheckBoxMenuItem diagnosticsItem = new JCheckBoxMenuItem();

  /**
   * The first item, with id 0, is the "<Select Simnovator>" placeholder; applyTestConfig refuses
   * id 0.
   */
  private final SSEJComboBox<TestDataFileRef> simnovatorCombo = new SSEJComboBox<>();
  private final JPanel buttonPanel = new JPanel();
  private final JButton abortButton = new JButton("Abort");
  private final JButton runButton = new JButton("Run");
  private final JButton stopButton = new JButton("Stop");
  private final JButton closeButton = new JButton("Close");
  private final JButton saveButton = new JButton("Save");
  private final JButton importButton = new JButton(Icons.IMPORT_16);
  private final JButton exportButton = new JButton(Icons.EXPORT_16);
  private final JButton addButton = new JButton(Icons.NEW_ICON_16);
  private final JButton removeButton = new JButton(Icons.REMOVE_ICON_16);
  private final JPanel listPanel = new JPanel();
  private final JPanel mainPanel = new JPanel();

  private JTabbedPane topTabs = new JTabbedPane();
  private JTabbedPane ueTabs = new JTabbedPane();
  private JTabbedPane oruTabs = new JTabbedPane();
  private JPanel testLogPanel = new JPanel();

  private DuNodalGui gui;

  private LogsPanel logsPanel;
  private OruLogsPanel oruLogsPanel;
  private UePanel uePanel;
  private StatsUeSimPanel ueStatsPanel;
  private OruStatsPanel oruStatsPanel;
  private CoreDataPanel coreDataPanel;

  /**
   * Labels have the form "n/name" with n counted from 1; the text after the first slash is matched
   * against combo item names in refreshSelection and fillRequest.
   */
  private final DefaultListModel<String> listModel = new DefaultListModel<>();
  private final JList<String> simnovatorList = new JList<>(listModel);
  private final JScrollPane listScroll = new JScrollPane(simnovatorList);
  private final JPanel listButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final JSplitPane splitPane = new JSplitPane();

  private VertexPanel channelPanel;

  private final JTextArea logArea = new JTextArea();
  private final SSEJScrollPane logScroll = new SSEJScrollPane();
  private final JToolBar logToolBar = new JToolBar();
  
  private final JLabel zipThresholdLabel = new JLabel("ZIP Threshold (MiB)");
  /**
   * Threshold in MiB; fillRequest checks it lies between 0 and 500 before storing it in the
   * session.
   */
  private final LongTextField zipThresholdField = new LongTextField(3, false);

  public DuNodalTestPanel(ProgressDialog progdlg, TestSessionConfig session)
  {
    // Any setup failure is printed and rethrown unchecked, so the caller never receives a
    // half-built panel.
    try
    {
      this.setLayout(new BorderLayout());
      this.setPreferredSize(new Dimension(800, 500));
      this.setMinimumSize(new Dimension(200, 400));
      this.setSize(this.getPreferredSize());
      this.setClosable(true);
      this.setResizable(true);
      // Multiple selection lets Remove delete several entries at once; updateControls enables the
      // editors only when exactly one entry is selected.
      simnovatorList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      TestSimnovatorConfig tscfg;
      // The shared editors are created only in this branch, seeded from the first configuration;
      // the loop below then adds every non-null entry to the list.
      if (session.simnovators.size() > 0 && session.simnovators.get(0) != null)
      {
        if ((tscfg = session.simnovators.get(0)) != null)
        {
          // When the id is not found in the cache, the type stays empty and the label stays
          // "<Select>".
          currentSimnovator = ConfigInfoCache.getInstance().getSimnovatorById(tscfg.simnovatorId);
          if (null != currentSimnovator)
          {
            simnovatorName = currentSimnovator.getType();
            simnovatorLabel = currentSimnovator.getName();
          }
          gui = new DuNodalGui(
              tscfg.cellConfigData, tscfg.subsConfigData, tscfg.userPlaneConfigData, tscfg.powerCycleConfigData,
              tscfg.mobilityConfigData, tscfg.logProfile, tscfg.settingsData,
              tscfg.simnovatorId, simnovatorName);
          channelPanel = new VertexPanel(tscfg.channelConfig);
          coreDataPanel = new CoreDataPanel();
          // The label number is the position in the session list plus one, so entry 0 with a
          // simnovator named S becomes "1/S".
          for (int i = 0; i < session.simnovators.size(); i++)
          {
            TestSimnovatorConfig test;
            if ((test = session.simnovators.get(i)) != null)
            {
              testConfigs.add(test);
              currentSimnovator = ConfigInfoCache.getInstance().getSimnovatorById(test.simnovatorId);
              simnovatorLabel = currentSimnovator != null ? currentSimnovator.getName() : "<Select>";
              listModel.addElement((i+1) + "/" + simnovatorLabel);
            }
          }
        }
      }
      // Selected before the listener is attached, so this selection fires no listener;
      // refreshSelection near the end of the constructor loads it into the editors.
      simnovatorList.setSelectedIndex(0);
      listButtonPanel.add(addButton);
      addButton.addActionListener(this);
      listButtonPanel.add(removeButton);
      removeButton.addActionListener(this);
      simnovatorList.addListSelectionListener(new ListSelectionListener()
      {
        // Label of the entry currently being edited; each switch validates the entry with this
        // label before moving to the new one.
        private String previousSelection = listModel.firstElement();

        @Override
        public final void valueChanged(ListSelectionEvent e)
        {
          // Intermediate events while the user drags a selection are ignored; only the settled
          // selection is handled.
          if (e.getValueIsAdjusting() == false)
          {
            try
            {
              // Controls are refreshed first, so editor enablement follows the new selection count
              // even if validation fails below.
              updateControls();
              int index = simnovatorList.getSelectedIndex();
              if (index != -1 && index < listModel.size())
              {
                String sel = listModel.getElementAt(simnovatorList.getSelectedIndex());
                // If the remembered label is no longer in the model, for example after removal or
                // relabelling, the new entry is loaded without validating anything and
                // previousSelection is left as it is.
                if (!listModel.contains(previousSelection))
                {
                  refreshSelection();
                  queryManager.simnovatorChange();
                }
                else if (sel != null && !sel.equals(previousSelection))
                {
                  // The entry being left is found by its label through indexOf, so when two labels
                  // are equal the first match is used.
                  int prevIndex = listModel.indexOf(previousSelection);
                  // On success applyTestConfig also calls refreshSelection, which loads the newly
                  // selected entry into the editors and sets the combo from its label.
                  String res = applyTestConfig(prevIndex);
                  if (res == null)
                  {
                    previousSelection = sel;
                    queryManager.simnovatorChange();
                  }
                  else
                  {
                    // On failure applyTestConfig has already put the list selection back on the
                    // previous index, so the user stays on the invalid entry.
                    showError(res);
                    return;
                  }
                }
              }  
            }
            catch (Exception ex)
            {
              showError(ex.getMessage());
            }
          }
        }
      });

      listPanel.setLayout(new BorderLayout());
      listPanel.add(listScroll, BorderLayout.CENTER);
      listPanel.add(listButtonPanel, BorderLayout.SOUTH);
      mainPanel.setLayout(new BorderLayout());
      // Placeholder with id 0, which means no simnovator is chosen.
      simnovatorCombo.addItem(new TestDataFileRef(0, "<Select Simnovator>"));
      ConfigInfoCache cc = ConfigInfoCache.getInstance();
      for (SimnovatorInfo simInfo : cc.getSimnovators())
      {
        // A simnovator is listed when its type matches a licensed capability; with both UE and RU
        // capabilities, every simnovator is listed whatever its type.
        if ((SystemCapabilities.hasUeSim() && "UESim".equals(simInfo.getType())) 
            || (SystemCapabilities.hasRuSim() && "RUSim".equals(simInfo.getType()))
            || (SystemCapabilities.hasRuSim() && SystemCapabilities.hasUeSim()))
        {
          simnovatorCombo.addItem(new TestDataFileRef(simInfo.getId(), simInfo.getName()));
        }
      }
      // Switching the combo only updates the editor's simnovator id and type; the list label and
      // the stored configuration change only when applyTestConfig runs.
      simnovatorCombo.addActionListener(new ActionListener()
      {
        @Override
        public final void actionPerformed(ActionEvent evt)
        {
          String selection;
          if ((selection = simnovatorList.getSelectedValue()) != null)
          {
            SimnovatorInfo sim;
            int simId = ((TestDataFileRef) simnovatorCombo.getSelectedItem()).getId();
            if ((sim = ConfigInfoCache.getInstance().getSimnovatorById(simId)) != null)
            {
              simnovatorName = sim.getType();
            }
            gui.updateSimnovatorInfo(simId, simnovatorName);
          }
          updateControls();
        }
      });
      icon = loadIcon(icon, "/du-nodal-16.png");

      logsPanel = new LogsPanel(gui);
      oruLogsPanel = new OruLogsPanel();
      uePanel = new UePanel();
      // Both stats panels take the editor's context; showUeStats later refreshes their tabs from
      // the same context.
      ueStatsPanel = new StatsUeSimPanel(gui.context);
      oruStatsPanel = new OruStatsPanel(gui.context);

      // updateControls enables tabs by fixed index, so positions depend on the optional tabs added
      // here: with channel emulation and RU capability the order is 0 UE Emulation, 1 Channel, 2
      // CU/Core, 3 UE SIM, 4 O-RU SIM, 5 Test-Logs.
      topTabs.add("UE Emulation", gui);
      if (SystemCapabilities.hasUeSim() && SystemCapabilities.hasChannelEmulation())
      {
        topTabs.add("Channel Emulation", channelPanel);
      }
      topTabs.add("CU/Core/External-Data", coreDataPanel);
      topTabs.add("UE SIM", ueTabs);
      ueTabs.add("UEs", uePanel);
      ueTabs.add("Stats", ueStatsPanel);
      ueTabs.add("Logs", logsPanel);
      if (SystemCapabilities.hasRuSim())
      {
        topTabs.add("O-RU SIM", oruTabs);
        oruTabs.add("Stats and KPIs", oruStatsPanel);
        oruTabs.add("Error Logs", oruLogsPanel);
      }
      topTabs.add("Test-Logs", testLogPanel);
      mainPanel.add(topTabs, BorderLayout.CENTER);
      // Stored before refreshSelection runs below, which reads the session's info to set isSaved
      // and the title.
      this.session = session;

      testLogPanel.setLayout(new BorderLayout());
      testLogPanel.add(logScroll, BorderLayout.CENTER);
      logScroll.getViewport().add(logArea);
      logArea.setEditable(false);
      logArea.setBackground(Color.WHITE);
      testLogPanel.add(logToolBar, BorderLayout.NORTH);
      logToolBar.setFloatable(false);
      // Left-aligned flow with a 10-pixel horizontal gap and a 1-pixel vertical gap between the
      // toolbar items.
      logToolBar.setLayout(new GapFlowLayout(FlowLayout.LEFT, 10, 1));
      logToolBar.add(zipThresholdLabel);
      logToolBar.add(zipThresholdField);
      
      zipThresholdLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      zipThresholdLabel.setPreferredSize(new Dimension(150, 20));
      
      zipThresholdField.setPreferredSize(new Dimension(55, 20));
      zipThresholdField.setToolTipText("Set the threshold in MiB that will trigger the log.txt file to be saved as a log.zip file");
      
      zipThresholdLabel.setToolTipText(zipThresholdField.getToolTipText());
      

      buttonPanel.setPreferredSize(new Dimension(650, 30));
      mainPanel.add(buttonPanel, BorderLayout.SOUTH);
      // Run, Stop and Abort start disabled; updateControls enables them once the session is saved
      // and the run state allows it.
      abortButton.setEnabled(false);
      abortButton.setIcon(Icons.ABORT_16);
      abortButton.addActionListener(this);
      stopButton.setEnabled(false);
      stopButton.setIcon(Icons.STOP_16);
      stopButton.addActionListener(this);
      runButton.setEnabled(false);
      runButton.setIcon(Icons.RUN_16);
      runButton.addActionListener(this);
      
      saveButton.addActionListener(this);
      closeButton.addActionListener(this);
      importButton.addActionListener(this);
      exportButton.addActionListener(this);
      exportButton.setToolTipText("Export to a json file");
      importButton.setToolTipText("Import from a json file");
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(abortButton);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(stopButton);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(runButton);
      buttonPanel.add(Box.createGlue());
      buttonPanel.add(importButton);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(exportButton);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(saveButton);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(closeButton);
      buttonPanel.add(Box.createHorizontalStrut(5));
      
      // Shows the threshold stored in the session; fillRequest validates the field and writes it
      // back on each save or run.
      zipThresholdField.setValue(session.getZipThreshold());
      
      // Loads the selected first entry into the editors and sets isSaved, the title and the
      // control states.
      refreshSelection();

      diagnosticsItem.setSelected(session.isRetrieveDiagnostics());
      keepTempFilesItem.setSelected(session.isKeepTempFiles());
      setHelpTopic("help/tcase/oran/du_nodal_testing.htm", MainMenu.getInstance());
      settingsMenu.setText("Settings");
      settingsMenu.setMnemonic(KeyEvent.VK_E);
      menuBar.add(settingsMenu);
      settingsMenu.add(keepTempFilesItem);
      settingsMenu.add(diagnosticsItem);
      keepTempFilesItem.setText("Do not delete temp files");
      diagnosticsItem.setText("Retrieve Simnovator Diagnostics Report");
      keepTempFilesItem.setToolTipText("Do not delete the temporary files created on the TAS (troublshooting)");
      diagnosticsItem.setToolTipText("Retrieve the Simnovator Diagnostics Report after the test completes (troubleshooting)");

      menuBar.add(new JLabel("     Simnovator:  "));
      menuBar.add(simnovatorCombo);
      menuBar.add(Box.createGlue());
      simnovatorCombo.setToolTipText("Set the Simnovator to run on");
      StyleUtil.Apply(simnovatorCombo);
      mainPanel.add(menuBar, BorderLayout.NORTH);

      splitPane.setLeftComponent(listPanel);
      splitPane.setRightComponent(mainPanel);
      // The list gets 115 pixels; one-touch expansion lets the user collapse it.
      splitPane.setDividerLocation(115);
      splitPane.setOneTouchExpandable(true);
      add(splitPane, BorderLayout.CENTER);

      // The keys are "top tab title|sub-tab title" and must match the titles added above for the
      // query manager to find the handler.
      queryManager.registerPanel("UE SIM|Logs", new UeLogsQueryHandler(logsPanel, queryManager));
      queryManager.registerPanel("O-RU SIM|Error Logs", new OruLogsQueryHandler(oruLogsPanel, queryManager));
      queryManager.registerPanel("O-RU SIM|Stats and KPIs",
          new OruCellStatsQueryHandler(oruStatsPanel, queryManager));
      // Tab changes at both levels tell the query manager which registered panel is visible.
      topTabs.addChangeListener(queryManager.new TopLevelChanges(topTabs));
      ueTabs.addChangeListener(queryManager.new MidLevelChanges("UE SIM", ueTabs));
      oruTabs.addChangeListener(queryManager.new MidLevelChanges("O-RU SIM", oruTabs));
      ueStatsPanel.registerQueryManager(queryManager);
      oruStatsPanel.registerQueryManager(queryManager);
      // Started only after every handler and listener is registered.
      queryManager.start();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    finally
    {
      // The progress dialog is closed on every path, including a failed setup, whose exception is
      // then passed on to the caller.
      progdlg.close();
    }
  }
  
  /**
   * Validates the configuration of the simnovator at the given list index and stores it with the
   * simnovator selected in the combo box
   * @param currentSelectedIndex the list index of the simnovator
   * @return the error message, returns null if no error
   */
  public final String applyTestConfig(int currentSelectedIndex)
  {
    try
    {
      /* Saving test data for current selected simnovator */
      int testIndex = -1;
      int simnovatorId;
      // Id 0 is the combo placeholder; the list selection is put back on the entry being edited so
      // the user can correct it.
      if ((simnovatorId = simnovatorCombo.getItemAt(simnovatorCombo.getSelectedIndex()).getId()) == 0)
      {
        String msg = "Please select a valid simnovator.";
        simnovatorList.setSelectedIndex(currentSelectedIndex);
        return msg;
      }
      currentSimnovator = ConfigInfoCache.getInstance().getSimnovatorById(simnovatorId);
      // A non-null simnovator error stops validation and becomes the result, though the duplicate
      // check below can still replace it.
      String res = currentSimnovator.getError();
      // testIndex is assigned inside the condition; validation runs only with no simnovator error
      // and an index within testConfigs.
      if (res == null && (testIndex = currentSelectedIndex) != -1 && testIndex < testConfigs.size())
      {
        TestSimnovatorConfig testConfig = testConfigs.get(testIndex);
        // The checks run in order (editor data, core data, channel fields) and each later check
        // runs only while the result is still null, so the first message wins.
        res = gui.validate(testConfig.cellConfigData, testConfig.subsConfigData, testConfig.userPlaneConfigData,
            testConfig.powerCycleConfigData, testConfig.mobilityConfigData, testConfig.logProfile,
            testConfig.settingsData);
        if (res == null)
        {
          res = coreDataPanel.validateConfig(testConfig);
        }
        if (res == null)
        {
          res = channelPanel.validateFields(testConfig);
        }
        if (res == null)
        {
          // A new configuration copies the validated parts and takes the combo's current id; this
          // is the only point where a combo change reaches the stored configuration.
          TestSimnovatorConfig ntsc = new TestSimnovatorConfig();
          ntsc.simnovatorId = simnovatorCombo.getItemAt(simnovatorCombo.getSelectedIndex()).getId();
          ntsc.setCellConfigData(testConfig.cellConfigData);
          ntsc.setSubsConfigData(testConfig.subsConfigData);
          ntsc.setUserPlaneConfigData(testConfig.userPlaneConfigData);
          ntsc.setPowerCycleConfigData(testConfig.powerCycleConfigData);
          ntsc.setMobilityConfigData(testConfig.mobilityConfigData);
          ntsc.setLogProfile(testConfig.logProfile);
          ntsc.setSettingsData(testConfig.settingsData);
          ntsc.coreTestInfo.copyFrom(testConfig.coreTestInfo);
          ntsc.coreTestDelay = testConfig.coreTestDelay;
          ntsc.coreTestEnabled = testConfig.coreTestEnabled;
          ntsc.dataTestInfo.copyFrom(testConfig.dataTestInfo);
          ntsc.dataTestDelay = testConfig.dataTestDelay;
          ntsc.setChannelConfig(testConfig.channelConfig);
          // The copy is validated again and replaces the old entry only on success, so a failure
          // leaves the previous configuration in place.
          res = ntsc.validate();
          if (res == null)
          {
            testConfigs.set(testIndex, ntsc);
            currentSimnovator = ConfigInfoCache.getInstance().getSimnovatorById(
                simnovatorCombo.getItemAt(simnovatorCombo.getSelectedIndex()).getId());
            simnovatorLabel = currentSimnovator != null ? currentSimnovator.getName() : "<Select>";
            // Label rebuilt from the position: index 1 with a simnovator named X becomes "2/X".
            String simLabel = (1 + testIndex) + "/" + simnovatorLabel;
            listModel.set(testIndex, simLabel);
          }
        }
        else
        {
          // On a validation failure the selection returns to the entry being edited.
          simnovatorList.setSelectedIndex(currentSelectedIndex);
        }
        if (res == null)
        {
          // refreshSelection loads whichever entry is now selected, which is the new target when
          // called from the list listener.
          refreshSelection();
        }
      }
      else
      {
        simnovatorList.setSelectedIndex(currentSelectedIndex);
      }
      // Runs over every configuration even after an earlier error, so a duplicate message replaces
      // any other result; ids 5, 7, 5 stop at the third entry.
      Set<Integer> uniqueSimIds = new HashSet<>();
      for (TestSimnovatorConfig elem : testConfigs)
      {
        int currentSimId = elem.simnovatorId;
        if (uniqueSimIds.contains(currentSimId)) 
        {
          String msg = "Duplicate Simnovator. Please select a different one.";
          simnovatorList.setSelectedIndex(currentSelectedIndex);
          return msg;
        } 
        else 
        {
          uniqueSimIds.add(currentSimId);
        }
      }
      return res;
    }
    catch (ValidationException ex)
    {
      return ex.getMessage();
    }
    catch (IndexOutOfBoundsException ex)
    {
      return ex.getMessage();
    }
  }

  public final void updateControls()
  {
    // The panel itself is disabled while a run request is outstanding, which disables every
    // control below.
    boolean enabled = isEnabled();
    // A test counts as running only with a positive run id and a state that StateCodes considers
    // running.
    boolean running = runId > 0 && StateCodes.isRunning(testState);
    // A compare result of zero or more, meaning the state is at or past ABORTING (or STOPPING) in
    // StateCodes' order, disables Abort (or Stop).
    boolean stateAborting = 0 <= StateCodes.compare(testState, "ABORTING");
    boolean stateStopping = 0 <= StateCodes.compare(testState, "STOPPING");

    saveButton.setEnabled(enabled);
    importButton.setEnabled(enabled);
    exportButton.setEnabled(enabled);
    
    // Run needs a saved session and no running test; Abort and Stop also need a running test.
    runButton.setEnabled(enabled == true && isSaved && running == false);
    abortButton.setEnabled(enabled && isSaved && running && stateAborting == false);
    stopButton.setEnabled(enabled && isSaved && aborting == false && running && stateStopping == false);

    // The editors accept input only with exactly one entry selected, but Remove works with any
    // selection.
    boolean oneSelected = simnovatorList.getSelectedValue() != null && simnovatorList.getSelectedIndices().length == 1;
    boolean selectedAny = simnovatorList.getSelectedValue() != null;
    gui.setEnabled(oneSelected && enabled && running == false);
    gui.enableFields();
    coreDataPanel.setEnabled(oneSelected && enabled && running == false);
    coreDataPanel.enableFields();
    currentSimnovator = ConfigInfoCache.getInstance().getSimnovatorById(simnovatorCombo.getItemAt(simnovatorCombo.getSelectedIndex()).getId());
    // Both flags stay true when the simnovator or its type is unknown, leaving the channel panel
    // enabled.
    boolean isUeSim = true;
    boolean isRuSim = true;

    if (null != currentSimnovator) {
      String simType = currentSimnovator.getType();
      if (null != simType) {
        isUeSim = SystemCapabilities.hasUeSim() && "UESim".equals(simType);
        isRuSim = SystemCapabilities.hasRuSim() && "RUSim".equals(simType);
      }
    }

    channelPanel.setEnabled(oneSelected && enabled && running == false && isUeSim);
    channelPanel.enableFields();
    simnovatorCombo.setEnabled(oneSelected && enabled && running == false);
    // Add stops at the licensed maximum; Remove keeps at least one entry.
    addButton.setEnabled(listModel.size() < SystemCapabilities.getMaxSimnovators() && enabled && running == false);
    removeButton.setEnabled(selectedAny && listModel.size() > 1 && enabled && running == false);
    // Taken when the selected simnovator is a UE simulator and UE capability is present, whether
    // or not RU capability is too.
    if ((SystemCapabilities.hasUeSim() && SystemCapabilities.hasRuSim()) && isUeSim || (SystemCapabilities.hasUeSim() && !SystemCapabilities.hasRuSim()) && isUeSim)
    {
      topTabs.setEnabledAt(3, true);
      if (SystemCapabilities.hasChannelEmulation()) {
        // isUeSim is true here, so index 4 is disabled; with channel emulation and RU capability
        // that index is the O-RU SIM tab, and it is left if it was showing.
        topTabs.setEnabledAt(4, !(isUeSim));
      }
      if (simnovatorList.getSelectedIndex() >= 0 && topTabs.getSelectedIndex() == 4) {
        topTabs.setSelectedIndex(0);
      }
    }
    else if ((SystemCapabilities.hasUeSim() && SystemCapabilities.hasRuSim()) && isRuSim)
    {
      topTabs.setEnabledAt(3, true);
      if (SystemCapabilities.hasChannelEmulation()) {
        topTabs.setEnabledAt(4, true);
      }
    }
    else if (!(SystemCapabilities.hasUeSim()) && SystemCapabilities.hasRuSim() && isRuSim)
    {
      topTabs.setEnabledAt(2, true);
      topTabs.setEnabledAt(3, true);
    }
  }

  @Override
  public void actionPerformed(final ActionEvent evt)
  {
    // Handlers that return skip the shared updateControls at the end; import, export and add fall
    // through to it.
    Object src = evt.getSource();
    if (src == abortButton)
    {
      abortTest();
      return;
    }
    else if (src == stopButton)
    {
      ClientLog.log("DNM.Stop " + getTitle());
      if (runId > 0)
      {
        // 1: stop
        String err = sendControlRequest(1);
        if (err != null)
        {
          showError("Error sending Stop DU Nodal Test request to the server: " + err);
        }
        else
        {
          stopButton.setEnabled(false);
          testLogUpdate("info", "Stop command was successful, wait for updates");
        }
      }
      else
      {
        showError("DU Nodal Test is not currently active");
      }
      return;
    }
    else if (src == runButton)
    {
      // Previous log views are cleared before validation, even if the request is then rejected.
      logsPanel.reset();
      oruLogsPanel.reset();
      ClientLog.log("DNM.Run " + getTitle());
      DuNodalRequest req = new DuNodalRequest();
      if (fillRequest(req, true))
      {
        // Any previous run is disconnected and unregistered so its notifications stop before the
        // new run is requested.
        disconnect();
        RunMessage sreq = new RunMessage();
        sreq.setSession(req.getSession());
        // The panel stays disabled until handleStartResponse re-enables it, or until a send
        // failure or exception below does.
        setEnabled(false);
        updateControls();
        try 
        {
          String requestStr = sreq.toXml(true);
          DuNodalRunResponseHandler handler = new DuNodalRunResponseHandler(this);
          ServerConnection sc = ServerConnection.getInstance();
          // send returns -1 when the request cannot be sent, and the connection's last error
          // explains why.
          String errStr = sc.send(1, 25, "runscr", requestStr, handler, 30000L) == -1 ? sc.getLastError() : null;
  
          if (errStr != null)
          {
            showError("Error sending Run DU Nodal Test request to the server: " + errStr);
            setEnabled(true);
            updateControls();
          }
        } 
        catch (Throwable e)
        {
          // Any throwable re-enables the panel without showing a message.
          setEnabled(true);
          updateControls();
        }
      }
      return;
    }
    else if (src == saveButton)
    {
      ClientLog.log("DNM.Save " + getTitle());
      int uid = -1;
      // A library uid is passed to the save dialog only for a session already stored with a
      // positive id; otherwise -1.
      if ((null != session.getInfo()) && (session.getInfo().getId() > 0))
      {
        uid = session.getInfo().getUid();
      }
      DuNodalRequest req = new DuNodalRequest();
      if (fillRequest(req, true))
      {
        RepositoryItemDialog2 id2 = new RepositoryItemDialog2(MainMenu.getInstance(), "Save DU Nodal Test",
          15, uid, session.getInfo());
        // The dialog opens 75 pixels right of and 50 pixels below the panel's top-left corner.
        Point loc = new Point(this.getLocationOnScreen());
        loc.x += 75;
        loc.y += 50;
        id2.setLocation(loc);
        RepositoryItemInfo rii = id2.showModal(15);
        if (rii != null)
        {
          if (session.getInfo() == null) {
            // A session that was never saved gets a fresh info object to receive the dialog's
            // values.
            session.createInfo();
          }
          // The session's own id overwrites the dialog's, so a resave targets the same repository
          // item; saveToTas(false) then sends it without the overwrite flag.
          rii.setId(session.getInfo().getId());
          session.getInfo().copyFrom(rii);
          saveToTas(false);
        }
      }
      return;
    }
    else if (src == importButton)
    {
      // A failed or cancelled import returns; a successful one falls through to updateControls.
      if (!importFromFile())
        return;
    }
    else if (src == exportButton)
    {
      DuNodalRequest req = new DuNodalRequest();
      if (fillRequest(req, true) == false)
        return;
      // The exported JSON comes from the validated request, so unsaved editor changes are
      // included.
      OranFileChoosers.SaveFile(this, req.getSession().toJson());
    }
    else if (src == closeButton)
    {
      ClientLog.log("DNM.Close " + getTitle());
      // dispose may ask the user and can cancel the close.
      this.dispose();
      return;
    }
    else if (src == addButton)
    {
      // The same limit updateControls uses to disable Add.
      if (listModel.size() >= SystemCapabilities.getMaxSimnovators())
        return;
      // The new entry's index equals the current size, e.g. the fourth entry added to three gets
      // index 3 and label "4/...".
      int portNum = listModel.size();
      TestSimnovatorConfig ntsc = new TestSimnovatorConfig();
      // The editor built here is not kept; only the new configuration's data objects are used
      // afterwards.
      new DuNodalGui(ntsc.cellConfigData, ntsc.subsConfigData, ntsc.userPlaneConfigData, ntsc.powerCycleConfigData,
          ntsc.mobilityConfigData, ntsc.logProfile, ntsc.settingsData, ntsc.simnovatorId, simnovatorName);
      ntsc.powerCycleConfigData.powerCycleConfig.testActivity = "Capacity";
      testConfigs.add(ntsc);
      // The label uses the combo's currently selected item rather than a cache lookup by id.
      String simLabel = (1 + portNum) + "/" + simnovatorCombo.getSelectedItem();
      listModel.addElement(simLabel);
      // Placeholder statistics so the new index has an entry in statsByUe.
      statsByUe.put(portNum, new StatsUeResponse());
    }
    else if (src == removeButton)
    {
      int[] indexes = simnovatorList.getSelectedIndices();
      // Removal runs from the highest index down so lower indexes stay valid; selecting 1 and 3
      // removes 3 first, then 1.
      Arrays.sort(indexes);
      int currentIndex = 0;
      for (int i = indexes.length - 1; i >= 0; i--)
      {
        currentIndex = indexes[i];
        if (currentIndex >= testConfigs.size())
          continue;
        listModel.remove(currentIndex);
        testConfigs.remove(currentIndex);
        statsByUe.remove(currentIndex);
        // Later entries move down one place, so their labels are renumbered and their stats
        // re-keyed; removing index 1 of four relabels indexes 1 and 2 and moves stats from keys 2
        // and 3 to 1 and 2.
        for (int j = currentIndex; j < testConfigs.size(); j++)
        {
          int simId = testConfigs.get(j).simnovatorId;
          currentSimnovator = ConfigInfoCache.getInstance().getSimnovatorById(simId);
          String simName = currentSimnovator != null ? currentSimnovator.getName() : "<Select>";
          String simLabel = (j + 1) + "/" + simName;
          listModel.set(j, simLabel);
          StatsUeResponse statsUeRes = statsByUe.remove(j + 1);
          statsByUe.put(j, statsUeRes);
        }
      }
      // currentIndex ends as the lowest removed index; the entry just before it is selected, or
      // the first entry when index 0 was removed.
      if (currentIndex > 0)
      {
        simnovatorList.setSelectedIndex(currentIndex - 1);
      }
      else if (currentIndex == 0 && listModel.size() > 0)
      {
        simnovatorList.setSelectedIndex(0);
      }
      updateControls();
      return;
    }
    updateControls();
  }

  private void abortTest()
  {
    ClientLog.log("DNM.Abort " + getTitle());
    if (runId > 0)
    {
      // 2: abort
      String err = sendControlRequest(2);
      if (err != null)
      {
        showError("Error sending Abort DU Nodal Test request to the server: " + err);
      }
      else
      {
        if (aborting == false)
        {
          aborting = true;
          updateControls();
        }
        else
        {
          onTestComplete("DU Nodal Test Aborted.", null);
        }
      }
    }
    else
    {
      showError("DU Nodal Test is not currently active");
    }
  }

  /**
   * Progress options that offer neither cancel nor close, so the save dialog stays up until the
   * response handler closes it.
   */
  final class NonCancellableProgress extends ProgressDialog.ProgressDialogOptions
  {
    @Override
    protected final boolean canCancel()
    {
      return false;
    }

    @Override
    protected final boolean canClose()
    {
      return false;
    }
  }

  /**
   * Sends the validated session to the server for storage; withConfirm becomes the request's
   * overwrite flag, and the response handler receives the dialog and the result object.
   */
  final void saveToTas(boolean withConfirm)
  {
    DuNodalRequest req = new DuNodalRequest();
    if (fillRequest(req, true) == false)
      return;

    SaveRequest sreq = new SaveRequest();
    SaveResult res = new SaveResult();
    sreq.setXml(req.getXml());
    sreq.setOverwrite(withConfirm);

    final ProgressDialog dlg = new ProgressDialog(MainMenu.getInstance(), "Title",
        "Saving DU Nodal Test", new NonCancellableProgress());
    // The dialog is initialised on the event thread, while the request is sent immediately from
    // the calling thread.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public final void run()
      {
        dlg.init("Saving DU Nodal Test Status", "");
        dlg.update("Sending Data to TAS");
      }
    });

    DuNodalSaveResponseHandler handler = new DuNodalSaveResponseHandler(this, dlg, res);
    if (ServerConnection.getInstance().send(0, 23, "runscr", sreq.toXml(true), handler, 30000L) == -1)
    {
      // On a send failure the dialog is closed on the event thread and the connection's last error
      // is shown.
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public final void run()
        {
          dlg.close();
        }
      });
      showError("Error sending Save DU Nodal Test request to the server: " + ServerConnection.getInstance().getLastError());
    }
  }

  /**
   * Falls back to a generic message when the response or its message is null.
   */
  public final void showResponseError(ServerResponse resp)
  {
    if (resp != null && resp.getMessage() != null)
      showError(resp.getMessage());
    else
      showError("Unable to Process Request");
  }

  final void handleStartResponse(ServerResponse resp)
  {
    StartResponse response = new StartResponse();

    // Codes 100 and 350 cause no action; 200 starts the run, and any other code shows the server's
    // message and re-enables the panel.
    if (resp.getCode() != 100 && resp.getCode() != 350)
    {
      if (resp.getCode() == 200)
      {
        // A reply that does not parse shows the parser's message and re-enables the panel, leaving
        // runId unchanged.
        if (response.parse(resp.getData()) == false)
        {
          showError(response.getErrorMessage());
          setEnabled(true);
          updateControls();
          return;
        }
        // The run id is passed to every stats and log panel and registered with the notification
        // hub before control request 3 (start) is sent.
        runId = response.getRunId();
        ueStatsPanel.updateRunId(runId);
        oruStatsPanel.updateRunId(runId);
        logsPanel.updateRunId(runId);
        oruLogsPanel.updateRunId(runId);
        setEnabled(true);
        updateControls();
        NotificationHub.getInstance().register(runId, this);
        logsPanel.reset();
        oruLogsPanel.reset();
        // Results from any earlier run are cleared before the new run starts reporting.
        statsByUe.clear();
        uePanel.reset();
        ueStatsPanel.reset();
        oruStatsPanel.reset();
        logArea.setText("");
        ClientLog.log("DNM.Start " + this.getTitle());
        if (runId > 0)
        {
          // 3: start
          String err = sendControlRequest(3);
          if (err != null)
          {
            showError("Error sending Start DU Nodal Test request to the server: " + err);
          }
          else
          {
            // Registered as a pending test only after the start request was sent; onTestComplete
            // and dispose unregister it.
            MainMenu.getMainMenu().registerPendingTest((Object) this);
          }
        }
        else
        {
          showError("DU Nodal Test is not currently active");
        }
        return;
      }
      if (resp != null && resp.getMessage() != null)
      {
        ClientLog.log("DNM Error response: " + resp.getMessage());
        showError(resp.getMessage());
      }
      else
      {
        ClientLog.log("DNM unable to process request");
        showError("Unable to Process Request");
      }
      setEnabled(true);
      updateControls();
    }
  }

  /**
   * Sends a control request for the current run: 1 stop, 2 abort, 3 start, 4 reconnect, 5
   * disconnect; it returns the connection error text, or null once the request is sent.
   */
  private String sendControlRequest(int requestType)
  {
    ControlRequest cr = new ControlRequest();
    cr.setRunId(runId);
    cr.setRequestType(requestType);
    DuNodalControlResponseHandler handler = new DuNodalControlResponseHandler(this, requestType);
    ServerConnection sc = ServerConnection.getInstance();
    if (sc.send(0, 26, "runscr", cr.toXml(true), handler, 10000L) == -1)
    {
      ClientLog.log("DNM.sendError: " + requestType + ":" + sc.getLastError());
      return sc.getLastError();
    }
    return null;
  }

  final void handleStatusResponse(ServerResponse resp)
  {
    // Only code 202 is reported; a message containing "is no longer running" also resets runId to
    // -1, which disables Stop and Abort.
    if (resp.getCode() != 200 && resp.getCode() == 202)
    {
      if (resp.getMessage().contains("is no longer running"))
      {
        runId = -1;
      }
      showError(resp.getMessage());
    }
    updateControls();
  }

  /**
   * Builds the session into req after validating the current entry, the labels and the zip
   * threshold; toFile controls whether validation errors are shown, and returns false on any
   * failure.
   */
  private boolean fillRequest(DuNodalRequest req, boolean toFile)
  {
    TestSessionConfig tsinfo = req.getSession();
    String msg = null;
    try
    {
      /* Saving test data for current selected simnovator */
      String selection;
      // The entry being edited is validated and stored first, so the request includes its latest
      // values.
      if ((selection = simnovatorList.getSelectedValue()) != null)
      {
        msg = applyTestConfig(listModel.indexOf(selection));
      }
      if (msg == null)
      {
        // Each label's name must match a combo item name exactly; "2/<Select>" matches nothing
        // because the placeholder reads "<Select Simnovator>", and the last failing entry sets the
        // selection and the message.
        for (int i = 0; i < listModel.getSize(); ++i)
        {
          String value = listModel.getElementAt(i);
          String previousVal = value.substring(value.indexOf('/') + 1);
          boolean isInvalid = true;
          // Check if previousValue is valid
          for (int j = 0; j < simnovatorCombo.getItemCount(); j++)
          {
            String nextVal = simnovatorCombo.getItemAt(j).getName();
            if (previousVal.equals(nextVal))
            {
              isInvalid = false;
              break;
            }
          }
          // If previousVal is invalid, select it and set the error
          if (isInvalid)
          {
            simnovatorList.setSelectedIndex(i);
            msg = value + " Invalid Simnovator Selection";
          }
        }
      }
      if (msg == null)
      {
        /* Adding simnovator to test data */
        tsinfo.simnovators = new ArrayList<>(this.testConfigs);
        /* Additional fields in test session config */
        tsinfo.setSimnovators(tsinfo.simnovators);
      }
      // Both flags are copied into the request even when validation has failed.
      tsinfo.setKeepTempFiles(keepTempFilesItem.isSelected());
      tsinfo.setRetrieveDiagnostics(diagnosticsItem.isSelected());
      try
      {
        if (msg == null)
        {
          // Checked only after every other check passed; a value outside 0 to 500 throws and ends
          // with false.
          zipThresholdField.getGTEandLTE("Zip Threshold (MiB)", 0l, 500l);
        }
      }
      catch (ValidationException ex)
      {
        if (toFile)
        {
          showError(ex.getMessage());
        }
        return false;
      } 
      catch (IndexOutOfBoundsException ex)
      {
        if (toFile)
        {
          showError(ex.getMessage());
        }
        return false;
      }

      if (msg != null)
      {
        if (toFile)
        {
          showError(msg);
        }
        return false;
      }
      // Fresh info copied from the session's info when present, so the request carries the saved
      // name and library.
      tsinfo.createInfo();
      tsinfo.setZipThreshold(zipThresholdField.getLong().intValue());
      if (session.getInfo() != null)
        tsinfo.getInfo().copyFrom(session.getInfo());
    }
    catch (Exception e)
    {
      // Any other exception is shown even when toFile is false.
      showError(e.getMessage());
      return false;
    }
    return true;
  }

  private void showError(String msg)
  {
    ClientLog.log("DNM.error " + msg);
    Dialogs.ShowErrorDialog(this, msg);
  }

  /**
   * Reports a change when validation fails, or when the session differs from a freshly built
   * request and their XML differs on some line; lines are compared only up to the shorter listing.
   */
  private boolean hasUnsavedChanges()
  {
    DuNodalRequest req = new DuNodalRequest();
    if (fillRequest(req, false) == false)
    {
      ClientLog.log("DNM.hasChanged failed validation");
      return true;
    }
    boolean hasChanged = !session.equals(req.getSession());
    if (hasChanged)
    {
      hasChanged = false;
      String[] oldData = req.getXml().split("\n");
      req.setSession(session);
      String[] newData = req.getXml().split("\n");
      for (int i = 0; i < oldData.length && i < newData.length; i++)
      {
        if (!newData[i].equals(oldData[i]))
        {
          ClientLog.log("DNM.hasChanged DIFFERENCE:\n" + newData[i] + "\nvs\n"
              + oldData[i]);
          hasChanged = true;
          break;
        }
      }
    }
    if (hasChanged)
    {
      return true;
    }
    return false;
  }

  public final void reconnect()
  {
    // Takes the run id stored in the session, passes it to the panels and registers for
    // notifications before control request 4 (reconnect) is sent.
    runId = session.getRunId();
    ueStatsPanel.updateRunId(runId);
    oruStatsPanel.updateRunId(runId);
    logsPanel.updateRunId(runId);
    oruLogsPanel.updateRunId(runId);
    NotificationHub.getInstance().register(runId, this);
    updateControls();
    // 4: reconnect
    String err = sendControlRequest(4);
    if (err != null)
    {
      showError("Error sending reconnecting request to the server: " + err);
    }
    // Reloads the selected entry and refreshes the title and controls with the new run id.
    refreshSelection();
  }

  private void disconnect()
  {
    // Does nothing without a positive run id; otherwise it unregisters from notifications before
    // sending control request 5.
    if (runId > 0)
    {
      NotificationHub.getInstance().unregister(runId);
      // 5: disconnect
      String err = sendControlRequest(5);
      if (err != null)
      {
        showError("Error sending disconnecting request to the server: " + err);
      }
    }
  }

  @Override
  public void dispose()
  {
    try 
    {
      // A running test needs a positive run id and a non-empty state that does not start with
      // COMPLETE.
      boolean running = runId > 0 && testState.length() > 0 && (testState.startsWith("COMPLETE") == false);
      boolean exiting = !MainMenu.getInstance().isLoggingOut();
      // While logging out or with no running test, the only question is about unsaved changes;
      // declining keeps the panel open.
      if (exiting == false || running == false)
      {
        if (hasUnsavedChanges())
        {
          if (JOptionPane.showConfirmDialog(this,
              "There may be unsaved changes to the test session.\nAre you sure you want to close without saving?",
              "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
          {
            return;
          }
        }
      }
      else
      {
        String msg = "You are in the middle of a test";
        if (hasUnsavedChanges())
        {
          msg += " and may have unsaved changes\nin your test session";
        }
        msg += ". Please choose.";
        // During a running test the user chooses to disconnect, abort or cancel; cancelling
        // returns without closing.
        int opt = JOptionPane.showOptionDialog(this, msg, "Close options",
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, closeOptions, closeOptions[0]);

        switch (opt)
        {
          case JOptionPane.YES_OPTION: // Disconnect
            NotificationHub.getInstance().unregister(runId);
            sendControlRequest(5);
            break;
          // Abort sends request 2 first, then the panel unregisters and disconnects.
          case JOptionPane.NO_OPTION: // Abort
            abortTest();
            NotificationHub.getInstance().unregister(runId);
            sendControlRequest(5);
            break;
          default: // Cancel
            return;
        }
      }
      disconnect();
      // Leaves the main menu's pending-test list whichever branch above was taken.
      MainMenu.getMainMenu().unregisterPendingTest((Object) this);
    }
    catch (Throwable th)
    {
      System.out.println("Couldn't analyze DU Nodal");
      th.printStackTrace();
    }

    // The frame is disposed in its own try block, so a failure there is printed too and does not
    // stop the garbage-collection requests below.
    try 
    {
      super.dispose();
    }
    catch (Throwable th)
    {
      System.out.println("Couldn't dispose DU Nodal");
      th.printStackTrace();
    }

    // Requests finalization and garbage collection now and once more on the event thread after
    // pending events.
    System.runFinalization();
    System.gc();
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public final void run()
      {
        System.gc();
      }
    });
  }

  final void refreshSelection()
  {
    // Any repository info counts as saved; Run needs this.
    if (null != session.getInfo())
    {
      isSaved = true;
    }
    else
    {
      isSaved = false;
    }
    pendingLoad = false;
    int index = simnovatorList.getSelectedIndex();
    if (index != -1 && index < listModel.size())
    {
      String selection = simnovatorList.getSelectedValue();
      if (selection != null)
      {
        // The combo is set to the item whose name matches the text after the first slash; with no
        // match the combo keeps its current item.
        String simName = selection.substring(selection.indexOf('/') + 1);
        /* Updating simnovator selection */
        for (int i = 0; i < simnovatorCombo.getItemCount(); i++)
        {
          TestDataFileRef item = simnovatorCombo.getItemAt(i);
          if (item.getName().equals(simName))
          {
            simnovatorCombo.setSelectedIndex(i);
            break;
          }
        }
      }
      // testConfigs shares the list's indexes, so the selected row's configuration is loaded into
      // all three editors.
      TestSimnovatorConfig tscfg = testConfigs.get(index);
      gui.updateDisplay(tscfg.cellConfigData, tscfg.subsConfigData, tscfg.userPlaneConfigData,
          tscfg.powerCycleConfigData, tscfg.mobilityConfigData, tscfg.logProfile, tscfg.settingsData);
      coreDataPanel.updateDisplay(tscfg);
      channelPanel.updateDisplay(tscfg.channelConfig);
      showUeStats(index);
      // A finished run also marks the UE panel complete when the user switches entries.
      if ("COMPLETE".equals(testState) || "COMPLETE_ERROR".equals(testState))
      {
        uePanel.complete();
      }
    }
    updateTitle();
    updateControls();
  }

  /**
   * With library Lib, name T, run 12 and state RUNNING the title is "DU Nodal Test - 12:
   * Lib/T<RUNNING>"; an unsaved session shows "<New>", and an unknown library shows "NOT_FOUND".
   */
  private void updateTitle()
  {
    String title = "<New>";

    if (null != session.getInfo())
    {
      LibraryInfo library = ConfigInfoCache.getInstance().getLibrary(session.getInfo().getUid());
      String libraryName = "NOT_FOUND";
      if (library != null)
      {
        libraryName = library.toString();
      }
      title = libraryName + "/" + session.getInfo().getName();
    }
    if (runId != -1)
    {
      setName(runId + ": " + title + " (DU Nodal Test)");
      setTitle("DU Nodal Test - " + runId + ": " + title + "<" + testState + ">");
    }
    else
    {
      setName(title + " (DU Nodal Test)");
      setTitle("DU Nodal Test - " + title);
    }
  }

  /**
   * The prefix and status are only logged; the panel leaves the pending-test list, clears the
   * abort flag and refreshes.
   */
  private final void onTestComplete(String prefix, String status)
  {
    ClientLog.log("DNM Complete: " + prefix + " - " + status);
    MainMenu.getMainMenu().unregisterPendingTest((Object) this);
    aborting = false;
    updateTitle();
    updateControls();
    uePanel.complete();
  }

  @Override
  public void ueUpdate(StatsUeResponse response, int simIndex)
  {
    // Statistics are stored for every simulator index but shown only when that index is selected;
    // showUeStats shows the stored copy later.
    statsByUe.put(simIndex, response);
    int selectedIndex = simnovatorList.getSelectedIndex();
    if (selectedIndex == simIndex)
    {
      uePanel.update(response);
      ueStatsPanel.ueIdUpdate(response);
    }
  }

  private void showUeStats(int index)
  {
    // The panels are reset first so an index without stored statistics shows empty views, not the
    // previous entry's.
    StatsUeResponse response = statsByUe.get(index);
    uePanel.reset();
    ueStatsPanel.reset();
    if (response != null)
    {
      uePanel.update(response);
      ueStatsPanel.ueIdUpdate(response);
    }
    // Every stats and log panel is pointed at the new index so later queries fetch that
    // simulator's data.
    ueStatsPanel.updateSimIndex(index);
    ueStatsPanel.updateTabs(gui.context);
    logsPanel.updateSimIndex(index);
    oruStatsPanel.updateSimIndex(index);
    oruStatsPanel.updateTabs(gui.context);
    oruLogsPanel.updateSimIndex(index);
  }

  @Override
  public void stateUpdate(String state, String status)
  {
    // Each state is appended to the test log as "timestamp:state:STATE:status".
    testState = state;

    SimnovatorInfo sim = ConfigInfoCache.getInstance().getSimnovatorById(
        simnovatorCombo.getItemAt(simnovatorCombo.getSelectedIndex()).getId());
    currentSimnovator = sim;
    updateTitle();
    updateControls();
    String dt = TimeStamps.getTimestamp(false);
    String msg = dt + ":state:" + state + ":" + status;
    logArea.append(msg + "\n");
    // Both completion states end the test; the error state also shows the status text in a dialog.
    if ("COMPLETE".equals(testState))
    {
      onTestComplete("Completed", state);
      queryManager.testCompleted();
    }
    else if ("COMPLETE_ERROR".equals(testState))
    {
      onTestComplete("Completed", state);
      Dialogs.ShowErrorDialog(DuNodalTestPanel.this, status);
      queryManager.testCompleted();
    }
    else if (StateCodes.getCode(state) >= startedStateCode)
    {
      queryManager.testStarted(runId);
    }
  }

  @Override
  public void simStateUpdate(int simIndex, String state, String status)
  {
    // Any prefix up to the first colon is stripped, so "sim1: RUNNING" becomes "RUNNING"; a colon
    // as the last character leaves the state unchanged.
    int idx = state.indexOf(':');
    if (idx != -1 && idx < state.length() - 1)
    {
      state = state.substring(idx + 1).trim();
    }

    SimnovatorInfo sim = ConfigInfoCache.getInstance().getSimnovatorById(
        simnovatorCombo.getItemAt(simnovatorCombo.getSelectedIndex()).getId());
    currentSimnovator = sim;
    updateTitle();
    updateControls();
    String dt = TimeStamps.getTimestamp(false);
    String msg = dt + ":sim_state:" + state + ":" + status;
    logArea.append(msg + "\n");
  }

  @Override
  public void testLogUpdate(String logFunc, String msg)
  {
    String dt = TimeStamps.getTimestamp(false);
    // Log lines take the form "timestamp:function:message".
    String text = dt + ":" + logFunc + ":" + msg;
    logArea.append(text + "\n");
  }

  @Override
  public void handleThrowable(Throwable e)
  {
    e.printStackTrace();
  }
  
  /**
   * Parses the string returned by the chooser as JSON; a "simnovators" key marks the multi-entry
   * format, and any other input is treated as the single-simnovator format and converted.
   */
  private boolean importFromFile() {
    String path = OranFileChoosers.OpenFile(this);
    if (path != null) {
      try {
        Gson gson = new Gson();
        JsonObject root = gson.fromJson(path, JsonObject.class);
        boolean multipleSimnovators = root.has("simnovators");
        if (multipleSimnovators) {
          return loadFromJson(root);
        }
        // Convert the single-simnovator format to a one-entry simnovator array
        JsonObject converted = root;
        JsonObject newRoot = new JsonObject();
        JsonArray simnovatorsArray = new JsonArray();
        JsonObject element = new JsonObject();
        JsonObject simnovatorJson = converted.getAsJsonObject("simnovator");
        element.add("simnovatorId", converted.get("simnovatorId"));
        element.add("cellConfig", simnovatorJson.get("cellConfig"));
        element.add("subsConfig", simnovatorJson.get("subsConfig"));
        element.add("userPlaneConfig", simnovatorJson.get("userPlaneConfig"));
        element.add("powerCycleConfig", simnovatorJson.get("powerCycleConfig"));
        if (simnovatorJson.has("mobilityConfig")) {
          element.add("mobilityConfig", simnovatorJson.get("mobilityConfig"));
        }
        if (simnovatorJson.has("customLogProfile")) {
          element.add("customLogProfile", simnovatorJson.get("customLogProfile"));
        }
        element.add("settings", simnovatorJson.get("settings"));
        if (converted.has("coreTest")) {
          element.add("coreTest", converted.getAsJsonObject("coreTest"));
        }
        if (converted.has("dataTest")) {
          element.add("dataTest", converted.getAsJsonObject("dataTest"));
        }
        simnovatorsArray.add(element);
        newRoot.add("simnovators", simnovatorsArray);
        return loadFromJson(newRoot);
      } catch (Exception ex) {
        ex.printStackTrace();
        Dialogs.ShowErrorDialog(null, "Invalid Simnovus Configurations");
      }
    }
    return false;
  }
  
  /**
   * Replaces every entry and the session's repository info with the JSON content; the new entries
   * are built aside, so an exception leaves the list and testConfigs untouched.
   */
  private boolean loadFromJson(JsonObject root) {
    TestSessionConfig tsinfo = new TestSessionConfig(false);
    try {
      Gson gson = new Gson();
      JsonArray simnovators = root.getAsJsonArray("simnovators");
      // Build the new entries aside; the existing ones are replaced only once all are read
      ArrayList<TestSimnovatorConfig> loaded = new ArrayList<>();
      ArrayList<String> labels = new ArrayList<>();
      for (int i = 0; i < simnovators.size(); i++) {
        JsonObject elem = simnovators.get(i).getAsJsonObject();
        // A missing simnovatorId makes get return null and this call throw, which ends the import
        // with the error dialog.
        int simnovatorId = elem.get("simnovatorId").getAsInt();
        CellConfig cc = gson.fromJson(elem.get("cellConfig"), CellConfig.class);
        SubsConfig sc = gson.fromJson(elem.get("subsConfig"), SubsConfig.class);
        UserPlaneConfig uc = gson.fromJson(elem.get("userPlaneConfig"), UserPlaneConfig.class);
        PowerCycleConfig pc = gson.fromJson(elem.get("powerCycleConfig"), PowerCycleConfig.class);
        MobilityConfig mc = null;
        if (elem.has("mobilityConfig")) {
          mc = gson.fromJson(elem.get("mobilityConfig"), MobilityConfig.class);
        }
        LogProfile lp = null;
        if (elem.has("customLogProfile")) {
          lp = gson.fromJson(elem.get("customLogProfile"), LogProfile.class);
        }
        Settings st = gson.fromJson(elem.get("settings"), Settings.class);

        TestSimnovatorConfig ntsc = new TestSimnovatorConfig();
        ntsc.simnovatorId = simnovatorId;
        // Values are copied into the data objects of a new configuration, keeping the objects the
        // editors expect.
        ntsc.cellConfigData.cellConfig.copyFrom(cc);
        ntsc.subsConfigData.subsConfig.copyFrom(sc);
        ntsc.userPlaneConfigData.userPlaneConfig.copyFrom(uc);
        ntsc.powerCycleConfigData.powerCycleConfig.copyFrom(pc);
        if (elem.has("mobilityConfig")) {
          ntsc.mobilityConfigData.mobilityConfig.copyFrom(mc);
        }
        if (elem.has("customLogProfile")) {
          ntsc.setLogProfile(lp);
        }
        ntsc.settingsData.settings.copyFrom(st);
        // Apply core/data tests if present
        if (elem.has("coreTest")) {
          JsonObject ct = elem.getAsJsonObject("coreTest");
          // Delay + repository info
          if (ct != null && ct.has("delay")) {
            // The delay is read only when present; the other repository fields fall back to empty
            // values in applyRepositoryFields.
            ntsc.coreTestDelay = ct.getAsJsonPrimitive("delay").getAsInt();
          }
          applyRepositoryFields(ntsc.coreTestInfo, ct);
        }
        if (elem.has("dataTest")) {
          JsonObject dt = elem.getAsJsonObject("dataTest");
          if (dt != null && dt.has("delay")) {
            ntsc.dataTestDelay = dt.getAsJsonPrimitive("delay").getAsInt();
          }
          applyRepositoryFields(ntsc.dataTestInfo, dt);
        }

        loaded.add(ntsc);
        currentSimnovator = ConfigInfoCache.getInstance().getSimnovatorById(simnovatorId);
        simnovatorLabel = currentSimnovator != null ? currentSimnovator.getName() : "<Select>";
        labels.add((i + 1) + "/" + simnovatorLabel);
      }
      // Top-level repository info
      tsinfo.createInfo();
      applyRepositoryFields(tsinfo.getInfo(), root);
      testConfigs.clear();
      listModel.clear();
      testConfigs.addAll(loaded);
      for (String label : labels) {
        listModel.addElement(label);
      }
      session.createInfo();
      // The session now has info, so the refreshSelection call below sets isSaved and enables Run.
      session.getInfo().copyFrom(tsinfo.getInfo());
      updateTitle();
      // The first entry is selected and loaded into the editors.
      simnovatorList.setSelectedIndex(0);
      refreshSelection();
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
      Dialogs.ShowErrorDialog(null, "Invalid Simnovus Configurations");
    }
    return false;
  }

  /**
   * Each field takes the JSON value when present or resets to empty or 0, so values from a
   * previous load never remain.
   */
  private static void applyRepositoryFields(RepositoryItemInfo target, JsonObject json) {
    if (json.has("description")) {
      target.setDescription(json.get("description").getAsString());
    } else {
      target.setDescription("");
    }
    if (json.has("keywords")) {
      String kw = json.get("keywords").getAsString();
      // Split on single spaces, so "a b" gives two keywords while "a  b" gives three, the middle
      // one empty.
      String[] words = kw.split(" ");
      target.setKeywords(new Vector<>(Arrays.asList(words)));
    } else {
      target.getKeywords().clear();
    }
    if (json.has("library")) {
      int uid = json.get("library").getAsInt();
      target.setUid(uid);
    } else {
      target.setUid(0);
    }
    if (json.has("name")) {
      target.setName(json.get("name").getAsString());
    } else {
      target.setName("");
    }
  }

}
