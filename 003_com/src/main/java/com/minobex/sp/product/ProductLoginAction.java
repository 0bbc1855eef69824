/*
 * Logs the client in to a test server product and shapes the client UI for it. The class supplies
 * product identity strings, builds the info request sent at login, and loads the server's info
 * response into client caches and license state. It then fills the Tests and Tools menus and the
 * toolbar, using license values, user permissions and settings. The DU nodal checks in
 * buildSystemMenu read SystemCapabilities, which handleProductInfoRspMessage initialises, so the
 * response must be handled before the menus are built. After the menus are built, a one-time
 * window listener asks the server for disconnected test sessions unless the user's preference
 * turns that off.
 */
package com.minobex.sp.product;

import com.minobex.sp.client.framework.ProductClientInterface;
import com.minobex.sp.client.framework.ClientPrefKeys;
import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.gui.MenuFrameOpener;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.MenuWrapperInterface;
import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.common.Icons;
import com.minobex.sp.product.coast.client.CustomLibraryAdminInit;
import com.minobex.sp.product.coast.client.ResultsAdminInit;
import com.minobex.sp.product.coast.client.ScriptAdminInit;
import com.minobex.sp.product.coast.client.SimArrayAdminInit;
import com.minobex.sp.product.coast.client.SubLibraryAdminInit;
import com.minobex.sp.product.coast.client.SystemUnderTestAdminInit;
import com.minobex.sp.product.coast.client.SystemUnderTestPoolAdminInit;
import com.minobex.sp.product.coast.client.TestFileInit;
import com.minobex.sp.product.coast.client.TestServerAdminInit;
import com.minobex.sp.product.coast.client.TestSuiteImportInit;
import com.minobex.sp.product.coast.client.ConfigChangeDispatcher;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.ClientTasServices;
import com.minobex.sp.product.coast.client.TestCaseManager;
import com.minobex.sp.product.coast.client.apps.dta.DtaAdminInit;
import com.minobex.sp.product.coast.client.apps.dunodal.SimnovatorAdminInit;
import com.minobex.sp.product.coast.client.apps.dunodal.VertexAdminInit;
import com.minobex.sp.product.coast.client.apps.runscr.RunscrMenuInit;
import com.minobex.sp.product.coast.client.apps.runscr.CommandSequencePanel;
import com.minobex.sp.product.coast.client.assign.TsAssignInit;
import com.minobex.sp.product.coast.client.export.TestSuiteExportInit;
import com.minobex.sp.product.coast.client.metadata.MetaDataMenuInit;
import com.minobex.sp.product.coast.client.sched.SchedulerInit;
import com.minobex.sp.product.coast.client.sched.TestSchedulerInit;
import com.minobex.sp.product.coast.client.stat.StatusInit;
import com.minobex.sp.product.coast.client.tcprofile.MessageEditorFrame;
import com.minobex.sp.product.coast.client.TacReportMenuItem;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.QueryDisconnectedTestsReqMessage;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SystemCapabilities;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.CoastInfoReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastInfoRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseTables;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerContext;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerPanel;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerPanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * This class is loaded by the SSE client application to login to the SSE server and configure the SSE Client UI
 * per the specific SSE product this client code is for - in this case, a CoAST test server
 */
public final class ProductLoginAction implements ProductClientInterface
{
    /**
     * Chooses two things: whether TestCaseManager setup is deferred to the event dispatch thread,
     * and whether the sequencer panel factory is installed. It is set once in a constructor and
     * never changed.
     */
    private boolean uiEnabled;

    /**
     * The default constructor enables the UI unless the JVM runs headless, so a headless process
     * takes the synchronous, UI-free path without being told.
     */
    public ProductLoginAction()
    {
        this.uiEnabled = !GraphicsEnvironment.isHeadless();
    }

    /**
     * Lets the caller force the UI path on or off regardless of the graphics environment, for
     * example false for a headless client run on a desktop machine.
     */
    public ProductLoginAction(boolean uiEnabled)
    {
        this.uiEnabled = uiEnabled;
    }

    /**
     * Each identity getter below delegates to the ProductConstants singleton, so the values stay
     * consistent with whatever that shared instance holds.
     */
    @Override
    public final String getProductPackageName()
    {
        return ProductConstants.Instance().getName();
    }

    @Override
    public final String getProductVersion()
    {
        return ProductConstants.Instance().getFullVersion();
    }

    @Override
    public final String getServerName()
    {
        return ProductConstants.Instance().getServerName();
    }

    @Override
    public final String getServerVersion()
    {
        return ProductConstants.Instance().getServerVersion();
    }

    @Override
    public final NameValuePair[] getComponentVersions()
    {
        return ProductConstants.Instance().getComponentVersions();
    }

    @Override
    public final String getProductInfoReqMessage(String... params)
    {
        // With no params this builds a plain request. A first param is the startup code and
        // accepts the agreement; any params after the first are ignored.
        CoastInfoReqMessage request = new CoastInfoReqMessage();
        // A zero-length varargs array skips the block, so calling with no arguments yields a
        // request with neither a startup code nor agreement acceptance.
        if (params.length > 0)
        {
            request.setStartupCode(params[0]);
            request.setAcceptAgreement(true);
        }
        return request.formatMessage(true);
    }

    @Override
    public final boolean handleProductInfoRspMessage(ServerResponse productInfoRspMsg) 
    {
        // The order below matters. The services factory and client state are reset and set up
        // before the server response is parsed into them. The license is initialised before
        // loadTsSettings() and SystemCapabilities.init() use it.
        TsLicenseTables.clear();

        // Installs the client-side services implementation into the static factory before anything
        // below can look it up. Because the factory is static, a second login replaces the first
        // one's service.
        TasServicesFactory.SetService(new ClientTasServices());

        CoastInfoRspMessage serverInfo = new CoastInfoRspMessage();
        // Called only for its side effect. The returned instance is not kept here.
        ConfigChangeDispatcher.getInstance();
        // The body must be parsed before any serverInfo getter is read. Otherwise the lists copied
        // into clientSetup below would not hold the server's data.
        serverInfo.parseMessage(productInfoRspMsg.getBody());            // Process the server info response message
        ConfigInfoCache clientSetup = new ConfigInfoCache();
        clientSetup.setSuts(serverInfo.getSutList());
        clientSetup.setIdNames(serverInfo.getTsList());
        // The raw casts hand the parsed lists to the setters without generic checks, so a wrong
        // element type would surface only where the cache's entries are later used.
        clientSetup.setSims((List) serverInfo.getSimList());
        // Two extra server-info lists are applied only when DU nodal is licensed. The same check gates
        // the Simnovator/Vertex menu entries and the DU Nodal toolbar buttons.
        SystemCapabilities.init(AppContext.getLicense());
        if (SystemCapabilities.isDuNodalLicensed())
        {
            clientSetup.setSimnovators(serverInfo.getSimnovators());
            clientSetup.setVertices(serverInfo.getVertices());
        }

        // toArray with a zero-length typed array lets the collection allocate a correctly sized
        // RepositoryItemInfo array, including an empty array when the server sent no items.
        clientSetup.setRepositoryItems((RepositoryItemInfo[]) serverInfo.getRepoItems().toArray(new RepositoryItemInfo[0]));
        clientSetup.setLibraries((Collection) serverInfo.getCustomLibs());
        clientSetup.setSubLibraries((Collection) serverInfo.getSubLibraries());
        clientSetup.setSettings((List) serverInfo.getNameValuePairs());
        clientSetup.setSutPools((List) serverInfo.getSutPools());
        // Set up the license
        TsLicenseInfo.Init(AppContext.getLicense());
        // The feature gates of the test case model (DataUtil.IsFeatureEnable) read the licensed features
        com.minobex.sp.product.coast.testcase.DataUtil.SetFeatures(AppContext.getFeatures());
        // Runs after TsLicenseInfo.Init and DataUtil.SetFeatures, so loading the settings can see
        // the license and feature state.
        clientSetup.loadTsSettings();

        // With the UI enabled, TestCaseManager.initialize is queued to the event dispatch thread
        // and runs only after this method returns. Without a UI it runs at once on the calling
        // thread, before the libraries are initialised below.
        if (uiEnabled)
        {
            // Run this initialization on the event dispatching thread
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    TestCaseManager.initialize();
                }
            });
            // Reads the feature flags only on the UI path. A headless client never touches the
            // message editor frame.
            MessageEditorFrame.readFeatureFlags(AppContext.getFeatures());
            // Replaces the static launcher so that every sequencer panel created afterwards is a
            // CommandSequencePanel built around the given context. Headless clients leave the
            // launcher as it was.
            SequencerPanelFactory.Launcher = new SequencerPanelFactory()
            {
                @Override
                public SequencerPanel create(SequencerContext seqContext)
                {
                    return new CommandSequencePanel(seqContext);
                }
            };
        }
        else
        {
            TestCaseManager.initialize();
        }

        // Library initialisation comes last and uses the same license object as the earlier steps.
        LibraryInfo.InitLibraries(AppContext.getLicense());
        
        // Reports success unconditionally. A failure in any step above surfaces only as an
        // exception, not as a false return.
        return true;
    }

    @Override
    public final boolean buildSystemMenu(JMenu testsMenu, JMenu toolsMenu, JToolBar toolBar) 
    {
        // Populates the given menus and toolbar with the product specific entries

        AppContext.getCurrentUser().hasPermission(17);
        // Entries appear in the Tests menu in the order of these calls. Those passed true are
        // always enabled, and the rest depend on the permission checks.
        addMenuItem(testsMenu, new SystemUnderTestAdminInit(), true);
        addMenuItem(testsMenu, new SystemUnderTestPoolAdminInit(), true);
        if (SystemCapabilities.isDuNodalLicensed())
        {
            addMenuItem(testsMenu, new SimnovatorAdminInit(), true);
            addMenuItem(testsMenu, new VertexAdminInit(), true);
        }
        addMenuItem(testsMenu, new TestServerAdminInit(), true);
        int tsSimCln = AppContext.getLicense().readNumericValue("ts_sim_cln_sess");     // Sim client sessions
        int tsSimCln5g = AppContext.getLicense().readNumericValue("ts_sim_cln_5g_sess");
        String feat_export = AppContext.getProperty("feat_export");
        // The array entry appears if either session count is positive or the export feature has
        // the matched value. For example, a 4G count of 0 with a 5G count of 2 still shows it,
        // while 0 and 0 with another export value hides it.
        if ("SSE".equals(feat_export) || tsSimCln > 0 || tsSimCln5g > 0) 
        {
            addMenuItem(testsMenu, new SimArrayAdminInit(), true);
        }

        // One permission check gates script import, suite export, suite import and custom library
        // administration. Those entries are added but disabled when it fails.
        boolean haveSciptImportLicensePermission = AppContext.getCurrentUser().hasPermission(19);
        int dtaMaxTests = AppContext.getLicense().readNumericValue("dta_max_tests");
        boolean mtsAppOn = "ON".equals(ConfigInfoCache.getInstance().getSetting("mts_app"));
        // A value of 0 or more passes, as does exactly -2. With -1 or -3 the entry appears only
        // when the export feature matches and the mts_app setting is exactly "ON". isDtaLicensed
        // repeats this test.
        if (dtaMaxTests >= 0 || dtaMaxTests == -2 || ("SSE".equals(feat_export) && mtsAppOn)) 
        {
            addMenuItem(testsMenu, new DtaAdminInit(), true);
        }

        // The null check guards equals; this does the same as the null-safe form used in the
        // conditions above.
        if (feat_export != null && feat_export.equals("SSE"))
        {
            addMenuItem(testsMenu, new ScriptAdminInit(), haveSciptImportLicensePermission);
        }
        addMenuItem(testsMenu, new TestSuiteExportInit(), haveSciptImportLicensePermission);
        addMenuItem(testsMenu, new TestSuiteImportInit(), haveSciptImportLicensePermission);
        addMenuItem(testsMenu, new TestFileInit(), true);
        addMenuItem(testsMenu, new CustomLibraryAdminInit(), haveSciptImportLicensePermission);
        addMenuItem(testsMenu, new SubLibraryAdminInit(), true);
        addMenuItem(testsMenu, new ResultsAdminInit(), true);


        // Runs between the Tests and Tools menu construction, after all Tests entries are in
        // place.
        ProductClientSettings.getInstance().setProductClient();

        // Build the Tools menu
        boolean haveControlLicensePermission = AppContext.getCurrentUser().hasPermission(23);
        // The Status entry and the toolbar status button further down use the same permission
        // number. The button is omitted rather than disabled when the check fails.
        addMenuItem(toolsMenu, new StatusInit(), haveControlLicensePermission);

        // The user name is captured when the menu is built and passed into the action, so the
        // action receives this login's name rather than reading it again on click.
        String resultsMenuUser = AppContext.getCurrentUser().getName();
        JMenuItem resultsItem = new JMenuItem();
        resultsItem.setText("Test Results");
        resultsItem.setMnemonic(KeyEvent.VK_R);
        // The accelerator and the mnemonic both use R, so Alt+R opens results whether or not the
        // Tools menu is open.
        resultsItem.setAccelerator(KeyStroke.getKeyStroke("alt R"));
        resultsItem.setIcon(new ImageIcon(getClass().getResource("/resultsicon_16x16.png")));
        resultsItem.addActionListener(new ResultsMenuAction(this, resultsMenuUser));
        toolsMenu.add(resultsItem);

        // Uses the same permission value computed for the Status entry, since the flag is not
        // reassigned until the Test Server Manager check below.
        addMenuItem(toolsMenu, new TestSchedulerInit(), haveControlLicensePermission);

        addMenuItem(toolsMenu, new MetaDataMenuInit(), true);

        // The feature value from the client setup takes precedence. AppContext.getProperty("test_server_manager") is
        // consulted only when that returns null, not when it returns "OFF".
        String TsFeatLicense = ConfigInfoCache.getInstance().getSetting("test_server_manager");
        if (TsFeatLicense == null)
        {
            TsFeatLicense = AppContext.getProperty("test_server_manager");
        }

        // With the Test Server Manager on, the scheduler takes the place of the TS assign tool
        if (TsFeatLicense != null && TsFeatLicense.equalsIgnoreCase("ON"))
        {
            // Both branches check the same permission and differ only in which entry they add.
            haveControlLicensePermission = AppContext.getCurrentUser().hasPermission(24);
            addMenuItem(toolsMenu, new SchedulerInit(), haveControlLicensePermission);
        }
        else
        {
            haveControlLicensePermission = AppContext.getCurrentUser().hasPermission(24);
            addMenuItem(toolsMenu, new TsAssignInit(), haveControlLicensePermission);
        }

        // Added directly rather than through addMenuItem, so it gets no permission gating or
        // wrapper-supplied name, icon or accelerator.
        toolsMenu.add(new TacReportMenuItem());

        // The Runscr menu is registered with the main menu as a separate product menu, not placed
        // under Tests or Tools.
        MainMenu.getInstance().addProductMenu(new RunscrMenuInit());

        // The feature list item is added only when AppContext.hasFeatures() holds. It shows every key from AppContext.getFeatures() in a
        // read-only, sortable, filterable table.
        if (AppContext.hasFeatures())
        {
            // Dialog listing the test server feature keys, with a name filter
            JMenuItem featureListItem = new JMenuItem(new AbstractAction() {
                // The dialog and its data are rebuilt on every click from the current AppContext
                // features, so later changes to the features show up the next time it is opened.
                @Override
                public void actionPerformed(ActionEvent actionEvent)
                {
                    // Arrays.sort reorders the array returned by AppContext.getFeatures() in place. If that array is
                    // shared, its caller sees the sorted order too.
                    final NameValuePair[] features = AppContext.getFeatures();
                    Arrays.sort(features, new Comparator<NameValuePair>() {
                        @Override
                        public int compare(NameValuePair first, NameValuePair second)
                        {
                            // String.compareTo is case-sensitive, so upper-case names sort before
                            // lower-case ones: "Zeta" comes before "alpha".
                            return first.getName().compareTo(second.getName());
                        }
                    });
                    // One row per feature, column 0 the name and column 1 the value, in the sorted
                    // order.
                    final Object[][] rows = new Object[features.length][2];
                    JScrollPane scrollPane = new JScrollPane();
                    scrollPane.setPreferredSize(new Dimension(400, 500));
                    for (int i = 0; i < features.length; i++)
                    {
                        rows[i][0] = features[i].getName();
                        rows[i][1] = features[i].getValue();
                    }
                    Object[] columnNames = {"Name", "Value"};
                    final DefaultTableModel model = new DefaultTableModel(rows, columnNames);
                    final com.minobex.sp.client.widgets.StripedCellRenderer renderer = new com.minobex.sp.client.widgets.StripedCellRenderer();
                    // Every cell is read-only and drawn by one shared renderer instance, whatever
                    // its row or column.
                    JTable table = new JTable(model) {
                        @Override
                        public boolean isCellEditable(int row, int column)
                        {
                            return false;
                        }

                        @Override
                        public TableCellRenderer getCellRenderer(int row, int column)
                        {
                            return renderer;
                        }
                    };
                    // Column 1 holds the value, so only the value column's preferred width is
                    // narrowed. The name column takes the remaining space.
                    table.getColumnModel().getColumn(1).setPreferredWidth(80);
                    scrollPane.getViewport().add(table);

                    final JTextField filterField = new JTextField(20);
                    final JButton filterButton = new JButton("Filter");
                    filterButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent filterEvent)
                        {
                            // The match is a case-sensitive substring test on the name. Empty text
                            // matches every feature, so filtering with an empty field restores the
                            // full list.
                            String text = filterField.getText();
                            Vector matches = new Vector<>();
                            for (int i = 0; i < features.length; i++)
                            {
                                if (features[i].getName().contains(text))
                                {
                                    Vector row = new Vector<>();
                                    row.add(rows[i][0] = features[i].getName());
                                    row.add(rows[i][1] = features[i].getValue());
                                    matches.add(row);
                                }
                            }
                            // The model's data vector is emptied and refilled in place, then a
                            // full data-change event makes the table and its row sorter reload.
                            // Without the event the table would keep its old rows.
                            model.getDataVector().clear();
                            model.getDataVector().addAll(matches);
                            model.fireTableDataChanged();
                        }
                    });

                    JPanel panel = new JPanel(new BorderLayout());
                    JPanel filterPanel = new JPanel();
                    panel.add(filterPanel, BorderLayout.NORTH);
                    panel.add(scrollPane, BorderLayout.CENTER);
                    filterPanel.add(new JLabel("Filter by"));
                    filterPanel.add(filterField);
                    filterPanel.add(filterButton);
                    // The auto-created row sorter lets users sort by clicking a column header. It
                    // does not filter, since the Filter button rebuilds the model's rows instead.
                    table.setAutoCreateRowSorter(true);
                    filterField.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyPressed(KeyEvent keyEvent)
                        {
                            // Enter in the filter field runs the same path as pressing the button.
                            // Consuming the event stops other listeners from also handling the
                            // key.
                            if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                            {
                                filterButton.doClick();
                                keyEvent.consume();
                            }
                        }
                    });

                    ImageIcon icon = new ImageIcon(getClass().getResource("/jalririx32.gif"));
                    // A plain message pane with the default option gives the dialog a single OK
                    // button under the filter panel and table.
                    JOptionPane optionPane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, icon);
                    JDialog dialog = optionPane.createDialog("Test Server Feature List");
                    dialog.setIconImage(MainMenu.getInstance().getIconImage());
                    // Modal, so setVisible blocks until the user closes the dialog, and dispose
                    // then releases its resources.
                    dialog.setModal(true);
                    dialog.pack();
                    dialog.setLocationRelativeTo(MainMenu.getInstance());
                    dialog.setResizable(true);
                    dialog.setVisible(true);
                    optionPane.getValue();
                    dialog.dispose();
                }
            });
            // "Name" and "ShortDescription" are the Action.NAME and Action.SHORT_DESCRIPTION keys,
            // so these calls set the menu item's text and tooltip.
            featureListItem.getAction().putValue("Name", "Test Server Feature List");
            featureListItem.getAction().putValue("ShortDescription", "View TS Feature Keys");
            toolsMenu.add(featureListItem);
        }

        // Build the toolbar
        MainMenu m = MainMenu.getInstance();
        // addToolBarSeparator() is called on the main menu before any toolbar buttons are added.
        m.addToolBarSeparator();
        // One small font is shared by every toolbar button built below. Each button has empty
        // text, so the icon is what users see.
        Font f = new Font("Dialog", Font.PLAIN, 9);

        JButton built_new_itm = new JButton();
        built_new_itm.setName("New Session");
        built_new_itm.setToolTipText("New Test Session (Ctrl-N)");
        built_new_itm.setText("");
        built_new_itm.setFont(f);
        built_new_itm.setVisible(true);
        built_new_itm.setHorizontalTextPosition(SwingConstants.CENTER);
        built_new_itm.setVerticalTextPosition(SwingConstants.BOTTOM);
        built_new_itm.setIcon(new ImageIcon(getClass().getResource("/newtestsession.png")));
        built_new_itm.setMargin(new Insets(0, 5, 0, 5));
        // The new-session and open-session buttons are always added, with no license or permission
        // check.
        built_new_itm.addActionListener(new NewTestSessionAction(this));
        toolBar.add(built_new_itm);

        JButton built_open_itm = new JButton();
        built_open_itm.setName("Open Session");
        built_open_itm.setToolTipText("Open Test Session (Ctrl-O)");
        built_open_itm.setText("");
        built_open_itm.setFont(f);
        built_open_itm.setVisible(true);
        built_open_itm.setHorizontalTextPosition(SwingConstants.CENTER);
        built_open_itm.setVerticalTextPosition(SwingConstants.BOTTOM);
        built_open_itm.setIcon(new ImageIcon(getClass().getResource("/opensession.png")));
        built_open_itm.setMargin(new Insets(0, 5, 0, 5));
        built_open_itm.addActionListener(new OpenTestSessionAction(this));
        toolBar.add(built_open_itm);

        // The two DU nodal buttons use the same license gate as the DU nodal entries in the Tests
        // menu, so the menu and toolbar agree.
        if (SystemCapabilities.isDuNodalLicensed())
        {
            JButton built_new_du_nodal_itm = new JButton();
            built_new_du_nodal_itm.setName("New DU Nodal");
            built_new_du_nodal_itm.setToolTipText("New DU Nodal Test");
            built_new_du_nodal_itm.setText("");
            built_new_du_nodal_itm.setFont(f);
            built_new_du_nodal_itm.setVisible(true);
            built_new_du_nodal_itm.setHorizontalTextPosition(SwingConstants.CENTER);
            built_new_du_nodal_itm.setVerticalTextPosition(SwingConstants.BOTTOM);
            built_new_du_nodal_itm.setIcon(new ImageIcon(getClass().getResource("/du-nodal-new-24.png")));
            built_new_du_nodal_itm.setMargin(new Insets(0, 5, 0, 5));
            built_new_du_nodal_itm.addActionListener(new NewDuNodalTestAction(this));
            toolBar.add(built_new_du_nodal_itm);

            JButton built_open_du_nodal_itm = new JButton();
            built_open_du_nodal_itm.setName("Open DU Nodal");
            built_open_du_nodal_itm.setToolTipText("Open DU Nodal Test");
            built_open_du_nodal_itm.setText("");
            built_open_du_nodal_itm.setFont(f);
            built_open_du_nodal_itm.setVisible(true);
            built_open_du_nodal_itm.setHorizontalTextPosition(SwingConstants.CENTER);
            built_open_du_nodal_itm.setVerticalTextPosition(SwingConstants.BOTTOM);
            built_open_du_nodal_itm.setIcon(new ImageIcon(getClass().getResource("/du-nodal-open-24.png")));
            built_open_du_nodal_itm.setMargin(new Insets(0, 5, 0, 5));
            built_open_du_nodal_itm.addActionListener(new OpenDuNodalTestAction(this));
            toolBar.add(built_open_du_nodal_itm);
        }

        // Separates the session buttons from the administration buttons that follow.
        toolBar.add(new JToolBar.Separator());

        // As with the Tools menu results item, the user name is fixed when the toolbar is built
        // and handed to the action.
        final String resultsUser = AppContext.getCurrentUser().getName();
        JButton built_rsl_itm = new JButton();
        built_rsl_itm.setName("Test Results");
        built_rsl_itm.setToolTipText("View Test Results (Alt-R)");
        built_rsl_itm.setMnemonic(KeyEvent.VK_R);
        built_rsl_itm.setText("");
        built_rsl_itm.setFont(f);
        built_rsl_itm.setVisible(true);
        built_rsl_itm.setHorizontalTextPosition(SwingConstants.CENTER);
        built_rsl_itm.setVerticalTextPosition(SwingConstants.BOTTOM);
        built_rsl_itm.setIcon(new ImageIcon(getClass().getResource("/report_icon.png")));
        built_rsl_itm.setMargin(new Insets(0, 5, 0, 5));
        built_rsl_itm.addActionListener(new ResultsButtonAction(this, resultsUser));
        toolBar.add(built_rsl_itm);

        // The button is left out entirely, not disabled, when the permission is missing.
        if (AppContext.getCurrentUser().hasPermission(23))
        {
            JButton built_status_itm = new JButton();
            built_status_itm.setName("System Status");
            built_status_itm.setToolTipText("System Status (Alt-Y)");
            built_status_itm.setMnemonic(KeyEvent.VK_Y);
            built_status_itm.setText("");
            built_status_itm.setFont(f);
            built_status_itm.setVisible(true);
            built_status_itm.setHorizontalTextPosition(SwingConstants.CENTER);
            built_status_itm.setVerticalTextPosition(SwingConstants.BOTTOM);
            built_status_itm.setIcon(new ImageIcon(getClass().getResource("/status.png")));
            built_status_itm.setMargin(new Insets(0, 5, 0, 5));
            built_status_itm.addActionListener(new MenuFrameOpener(new StatusInit()));
            toolBar.add(built_status_itm);
        }

        // The TS and SUT admin buttons are always added, even though the matching menu entries go
        // through addMenuItem.
        JButton sysTss = new JButton();
        sysTss.setName("TSs");
        sysTss.setToolTipText("TS Admin (Ctrl-T)");
        sysTss.setText("");
        sysTss.setFont(f);
        sysTss.setVisible(true);
        sysTss.setHorizontalTextPosition(SwingConstants.CENTER);
        sysTss.setVerticalTextPosition(SwingConstants.BOTTOM);
        sysTss.setIcon(new ImageIcon(getClass().getResource("/ts_icon.png")));
        sysTss.setMargin(new Insets(0, 5, 0, 5));
        sysTss.addActionListener(new MenuFrameOpener(new TestServerAdminInit()));
        toolBar.add(sysTss);

        JButton sysSuts = new JButton();
        sysSuts.setName("SUTs");
        sysSuts.setToolTipText("SUT Admin (Ctrl-S)");
        sysSuts.setText("");
        sysSuts.setFont(f);
        sysSuts.setVisible(true);
        sysSuts.setHorizontalTextPosition(SwingConstants.CENTER);
        sysSuts.setVerticalTextPosition(SwingConstants.BOTTOM);
        sysSuts.setIcon(new ImageIcon(getClass().getResource("/sut_24x24.png")));
        sysSuts.setMargin(new Insets(0, 5, 0, 5));
        sysSuts.addActionListener(new MenuFrameOpener(new SystemUnderTestAdminInit()));
        toolBar.add(sysSuts);

        // The Simnovator button needs DU nodal plus the UE or RU simulator. The Vertex button
        // additionally needs vertex association, so it never appears without the Simnovator button.
        if (SystemCapabilities.isDuNodalLicensed() && (SystemCapabilities.hasUeSim() || SystemCapabilities.hasRuSim()))
        {
            JButton sysDtas = new JButton();
            sysDtas.setName("Simnovators");
            sysDtas.setToolTipText("Simnovator Admin (Ctrl-N)");
            sysDtas.setText("");
            sysDtas.setFont(f);
            sysDtas.setVisible(true);
            sysDtas.setHorizontalTextPosition(SwingConstants.CENTER);
            sysDtas.setVerticalTextPosition(SwingConstants.BOTTOM);
            sysDtas.setIcon(new ImageIcon(getClass().getResource("/simnovator_24x24.png")));
            sysDtas.setMargin(new Insets(0, 5, 0, 5));
            sysDtas.addActionListener(new MenuFrameOpener(new SimnovatorAdminInit()));
            toolBar.add(sysDtas);

            // Nested inside the outer check, so vertex support alone never adds this button.
            if (SystemCapabilities.isVertexAssociationSupported())
            {
                JButton sysVertexes = new JButton();
                sysVertexes.setName("Vertexes");
                sysVertexes.setToolTipText("Vertex Admin (Ctrl-V)");
                sysVertexes.setText("");
                sysVertexes.setFont(f);
                sysVertexes.setVisible(true);
                sysVertexes.setHorizontalTextPosition(SwingConstants.CENTER);
                sysVertexes.setVerticalTextPosition(SwingConstants.BOTTOM);
                sysVertexes.setIcon(new ImageIcon(getClass().getResource("/vertex_24x24.png")));
                sysVertexes.setMargin(new Insets(0, 5, 0, 5));
                sysVertexes.addActionListener(new MenuFrameOpener(new VertexAdminInit()));
                toolBar.add(sysVertexes);
            }
        }

        // The license values and the export property are read again with the same keys as in the
        // Tests menu, so the vSIM button follows the same rule as the array admin entry.
        tsSimCln = AppContext.getLicense().readNumericValue("ts_sim_cln_sess");     // Sim client sessions
        tsSimCln5g = AppContext.getLicense().readNumericValue("ts_sim_cln_5g_sess");
        feat_export = AppContext.getProperty("feat_export");

        if ("SSE".equals(feat_export) || tsSimCln > 0 || tsSimCln5g > 0) 
        {
            JButton sysVsims = new JButton();
            sysVsims.setName("vSIMs");
            sysVsims.setToolTipText("vSIM Admin (Ctrl-I)");
            sysVsims.setText("");
            sysVsims.setFont(f);
            sysVsims.setVisible(true);
            sysVsims.setHorizontalTextPosition(SwingConstants.CENTER);
            sysVsims.setVerticalTextPosition(SwingConstants.BOTTOM);
            sysVsims.setIcon(new ImageIcon(getClass().getResource("/vsim_24x24.png")));
            sysVsims.setMargin(new Insets(0, 5, 0, 5));
            sysVsims.addActionListener(new MenuFrameOpener(new SimArrayAdminInit()));

            toolBar.add(sysVsims);
        }

        dtaMaxTests = AppContext.getLicense().readNumericValue("dta_max_tests");
        mtsAppOn = "ON".equals(ConfigInfoCache.getInstance().getSetting("mts_app"));
        // Same test as the DTA menu entry and isDtaLicensed. For example, with dta_max_tests at -2
        // the button shows regardless of the mts_app setting.
        if (dtaMaxTests >= 0 || dtaMaxTests == -2 || ("SSE".equals(feat_export) && mtsAppOn)) 
        {
            JButton sysDtas = new JButton();
            sysDtas.setName("DTAs");
            sysDtas.setToolTipText("DTAs (Alt-D)");
            sysDtas.setMnemonic(KeyEvent.VK_D);
            sysDtas.setText("");
            sysDtas.setFont(f);
            sysDtas.setVisible(true);
            sysDtas.setHorizontalTextPosition(SwingConstants.CENTER);
            sysDtas.setVerticalTextPosition(SwingConstants.BOTTOM);
            // Uses a shared icon constant rather than loading a resource, unlike the other
            // buttons.
            sysDtas.setIcon(Icons.UE_ICON_24);
            sysDtas.setMargin(new Insets(0, 5, 0, 5));
            sysDtas.addActionListener(new MenuFrameOpener(new DtaAdminInit()));

            toolBar.add(sysDtas);
        }


        toolBar.add(new JToolBar.Separator());
        // The glue takes the toolbar's leftover space, pushing the Help button to the far end.
        toolBar.add(Box.createGlue());

        JButton built_help_itm = new JButton();
        built_help_itm.setName("Help");
        built_help_itm.setToolTipText("Help (F1)");
        built_help_itm.setText("");
        built_help_itm.setFont(f);
        built_help_itm.setVisible(true);
        built_help_itm.setHorizontalTextPosition(SwingConstants.CENTER);
        built_help_itm.setVerticalTextPosition(SwingConstants.BOTTOM);
        built_help_itm.setIcon(new ImageIcon(getClass().getResource("/help_24x24.png")));
        built_help_itm.setMargin(new Insets(0, 5, 0, 5));
        built_help_itm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                // Opens a relative help page through the main menu helper. The button carries no
                // permission or license check.
                MainMenu.openWebPage("help/");
            }
        });
        toolBar.add(built_help_itm);

        // Do we need disconnected test check?
        String always = ClientPreferences.getInstance().get(ClientPrefKeys.SKIP_DISCONNECTED_TESTS.getKey());
        // The check runs when the preference is missing or exactly "false". Because equals is
        // case-sensitive, a stored "False" or "true" both skip it.
        boolean check = ((always == null) || always.equals("false"));

        // If the "Not check disconnected test" option is set then skip the check
        if (check) 
        {
            // The listener is attached to the main window, so the query waits until that window is
            // first activated rather than running while the menus are still being built.
            MainMenu.getInstance().addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowActivated(WindowEvent e) 
                    {
                        // Remove the window listener so that this happens only once
                        e.getWindow().removeWindowListener(this);

                        // Deferring to a later event lets the activation finish first. The request
                        // itself then runs on the event dispatch thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() 
                            {
                                // Ask for a list of disconnected tests
                                QueryDisconnectedTestsReqMessage tmReq = new QueryDisconnectedTestsReqMessage();
                                tmReq.setShortResponse(true);

                                // A null response means the send failed or timed out. The reason
                                // is read back from ServerConnection.getInstance().getLastError() for the error dialog.
                                final ServerResponse resp = ServerConnection.getInstance().sendRequest(1, 7, "runscr", tmReq.formatMessage(true), 30000L);

                                // If the dialog closed while waiting, just quit
                                if (MainMenu.getInstance().isLoggingOut()) 
                                {
                                    return;
                                }

                                // A null response shows the connection's last error, and the user
                                // gets no offer to reconnect.
                                if (resp == null) 
                                {
                                    JOptionPane.showMessageDialog(MainMenu.getInstance(),"Error sending Query Disconnected Tests request to the server: " + ServerConnection.getInstance().getLastError(), "Error!", JOptionPane.ERROR_MESSAGE);
                                } 
                                else 
                                {
                                    // Only status 200 is checked further. Any other status shows
                                    // the response text as an error.
                                    if (resp.getStatus() == 200) 
                                    {
                                        // A body of exactly "OK" means nothing is shown. Any other
                                        // text on a 200 response is treated as disconnected
                                        // sessions being present.
                                        if (!resp.getText().equals("OK")) 
                                        {
                                            // Offer to list the disconnected sessions
                                            int result = JOptionPane.showConfirmDialog(MainMenu.getInstance(), "User " + AppContext.getCurrentUser().getName() + " has disconnected session(s)\nDo you want to list the sessions to reconnect to?", "Disconnected Session(s) Found", JOptionPane.YES_NO_OPTION);
                                            // The running test dialog opens only on Yes. No, or
                                            // closing the prompt, leaves things as they are.
                                            if (JOptionPane.YES_OPTION == result) 
                                            {
                                                RunscrMenuInit.OpenRunningTestDialog();
                                            }
                                        }
                                    } 
                                    else 
                                    {
                                        JOptionPane.showMessageDialog(MainMenu.getInstance(),"Error receiving query disconnected test response message: " + resp.getText(), "Error!", JOptionPane.ERROR_MESSAGE);
                                    }
                                }
                            }
                        });
                    }
                });
        }

        // Returns true whatever the menus and toolbar ended up containing.
        return true;
    }

    /** The licence test of the DTA menu entry and toolbar button above (kept in step with them): DTA sessions may be scheduled. */
    public static boolean isDtaLicensed()
    {
        // The values are read again on every call, so the result follows the current license, the
        // mts_app setting and the feat_export property.
        int dtaMaxTests = AppContext.getLicense().readNumericValue("dta_max_tests");
        boolean mtsAppOn = "ON".equals(ConfigInfoCache.getInstance().getSetting("mts_app"));
        // Example: a limit of 5 returns true, -2 returns true, and -1 returns true only when
        // feat_export matches and mts_app is exactly "ON".
        return dtaMaxTests >= 0 || dtaMaxTests == -2 || ("SSE".equals(AppContext.getProperty("feat_export")) && mtsAppOn);
    }

    /**
     * Helper method to add an actionlistener to a menu item and disable it if not licensed
     *
     * @param menu         The menu to add the menu item to
     * @param menuWrapper  The entry being added to the menu
     * @param itemLicensed Whether the item is licensed
     */
    private static void addMenuItem(JMenu menu, MenuWrapperInterface menuWrapper, boolean itemLicensed) 
    {
        // Every entry gets a fresh item, so adding the same wrapper type twice yields two
        // independent menu items.
        JMenuItem mi = new JMenuItem();
        // The prefix plus the wrapper's item name gives each item a component name that can be
        // used to look it up.
        mi.setName("SysMenuItem_" + menuWrapper.getMenuItemName());
        mi.setText(menuWrapper.getMenuText());
        // The opener is attached even when the item is disabled. A disabled Swing menu item fires
        // no action, so the frame cannot be opened from it.
        mi.addActionListener(new MenuFrameOpener(menuWrapper));
        // A disabled entry stays visible in the menu, unlike the toolbar buttons, which are left
        // out when their gate fails.
        mi.setEnabled(itemLicensed);

        if (menuWrapper.getIcon() != null)
        {
            mi.setIcon(menuWrapper.getIcon());
        }
        // -1 means the wrapper has no mnemonic, so any other value is applied as the key.
        if (menuWrapper.getMnemonic() != -1) 
        {
            mi.setMnemonic(menuWrapper.getMnemonic());
        }
        // A null accelerator leaves the item without a keyboard shortcut.
        if (menuWrapper.getAccelerator() != null) 
        {
            mi.setAccelerator(menuWrapper.getAccelerator());
        }

        menu.add(mi);
    }
}
