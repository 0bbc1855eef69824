package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.AssignTestServerDialog;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.MeasurementsFrame;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.client.TestCaseManager;
import com.minobex.sp.product.coast.client.TestCaseMenu;
import com.minobex.sp.product.coast.client.TestCaseSystem;
import com.minobex.sp.product.coast.client.TsCommandSender;
import com.minobex.sp.product.coast.client.export.ExportServerClient;
import com.minobex.sp.product.coast.comm.chart.ChartSeries;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.CommandSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.GetRunIdReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.GetRunIdRspMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ReportInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunSessionRspMessage;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunscrRequestID;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.TestStep;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.testcase.LauncherInterface;
import com.minobex.sp.product.coast.testcase.ModelWidgetInterface;
import com.minobex.sp.product.coast.testcase.ViewInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The test session window: the session's duration and loops, its test servers and test cases, and
 * Run (runscr RUN_ID 1, then RUN_SESSION 5), Stop / Abort / Report (CONTROL_SESSION 6: types 1, 2, 11), Save
 * (SAVE_MASTER_SESSIONS 3), Save Reports (ReportManager) and Close. The Reports tab shows the measurements the TAS reports for
 * the run; the Steps and Pass/Fail Criteria tabs edit the session's automation steps and criteria
 * (RunScriptModel), which Save and Run take into the session. Opened through RunscrMenuInit.OpenMasterSessionMenu; a reconnect (reconnect info given)
 * opens in the CONNECTING state and then sends the connect command (5).
 */
public class MasterSessionMenu extends SSEJInternalFrame implements ActionListener
{
    public static final int TIMEOUT = 240000;
    /** Run states of runConfig. */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_CONNECTING = 9;

    final MasterSessionInfo config;
    final RunConfig runConfig = new RunConfig();
    final ReportCollector reportCollector = new ReportCollector();
    /** The session's test cases and automation steps as the Steps tab edits them. */
    final RunScriptModel model;
    private final PassFailCriteriaPanel criteriaPanel;
    /** Graphs of the run's reported measurements, shown in the Graph tab while it graphs any. */
    final GraphPanel graphPanel;

    private final DefaultTableModel testModel = new DefaultTableModel(new Object[] { "Test Server", "Test Case" }, 0)
    {
        @Override
        public boolean isCellEditable(int row, int column) { return false; }
    };
    private final JTabbedPane tabs = new JTabbedPane();
    private final JLabel stateLabel = new JLabel();
    private final JButton runButton = new JButton("Run");
    private final JButton stopButton = new JButton("Stop");
    private final JButton abortButton = new JButton("Abort");
    private final JButton reportButton = new JButton("Report");
    private final JButton saveReportsButton = new JButton("Save Reports");
    private final JButton saveButton = new JButton("Save");
    private final JButton closeButton = new JButton("Close");
    private final JButton addTestButton = new JButton("Add");
    private final JButton removeTestButton = new JButton("Remove");
    private final JTable testTable = new JTable(testModel);

    /** Builds the window from the session; the progress dialog is closed when done. */
    public MasterSessionMenu(ProgressDialog progress, MasterSessionInfo runInfo, RunSessionReqMessage reconnectInfo)
    {
        config = runInfo;
        try
        {
            if (reconnectInfo != null)
            {
                config.setRunId(reconnectInfo.getRunId());
                runConfig.state = STATE_CONNECTING;
            }
            model = new RunScriptModel(config);
            criteriaPanel = new PassFailCriteriaPanel(progress, this, model);
            graphPanel = new GraphPanel(this, new RequestHandler(config), reportCollector.series, model, this);
            jbInit();
            populateFields();
            setHelpTopic("help/start/test_session.htm", MainMenu.getInstance());
        }
        finally
        {
            progress.close();
        }
    }

    /** The run state of the window and the last session data the TAS sent for the run. */
    public static final class RunConfig
    {
        int state = STATE_IDLE;
        String sessionXml = "";

        public int getState() { return state; }
        public String getSessionXml() { return sessionXml; }
    }

    /** The measurements reported for the run, shown in the Reports tab. */
    public static final class ReportCollector
    {
        final DefaultTableModel model = new DefaultTableModel(new Object[] { "Measurement", "Tab", "Value", "Time" }, 0);
        /** The reported values by measurement, which the graphs take. */
        final ChartSeries series = new ChartSeries();
        /** The measurement id of each row. */
        final List<Integer> ids = new ArrayList<Integer>();

        /** Shows the measurements of the "reps" element in xml (none when it holds none). */
        public void load(String xml)
        {
            List<ReportInfoElement> reports = new ArrayList<ReportInfoElement>();
            Node root = xml == null || xml.isEmpty() ? null : XMLHandler.instance().parse(xml);
            if (root instanceof Element && !ReportInfoElement.E_DOC.equals(root.getNodeName()))
            {
                NodeList l = ((Element) root).getElementsByTagName(ReportInfoElement.E_DOC);
                root = l.getLength() > 0 ? l.item(0) : null;
            }
            ReportInfoElement.ParseElements(root, reports);
            model.setRowCount(0);
            ids.clear();
            for (ReportInfoElement r : reports)
            {
                series.report(r);
                for (ReportInfoElement.Item i : r.getItems())
                {
                    model.addRow(new Object[] { ChartSeries.name(i.id), i.subtotalTab, i.value, i.time });
                    ids.add(i.id);
                }
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if ("displayGraphTab".equals(e.getActionCommand()))
        {
            if (tabs.indexOfComponent(graphPanel) < 0)
            {
                tabs.addTab("Graph", graphPanel);
            }
            tabs.setSelectedComponent(graphPanel);
        }
        else if ("hideGraphTab".equals(e.getActionCommand()))
        {
            tabs.remove(graphPanel);
        }
        else if (e.getSource() == runButton)
        {
            ClientLog.log("MSM.Run " + getTitle());
            runSession();
        }
        else if (e.getSource() == stopButton)
        {
            ClientLog.log("MSM.Stop " + getTitle());
            sendRunCommand(CommandSessionReqMessage.TYPE_STOP);
        }
        else if (e.getSource() == abortButton)
        {
            ClientLog.log("MSM.Abort " + getTitle());
            sendRunCommand(CommandSessionReqMessage.TYPE_ABORT);
        }
        else if (e.getSource() == reportButton)
        {
            ClientLog.log("MSM.Report " + getTitle());
            sendRunCommand(CommandSessionReqMessage.TYPE_REPORT);
        }
        else if (e.getSource() == saveReportsButton)
        {
            ClientLog.log("MSM.SaveReports " + getTitle());
            ReportManager.saveReports(model, config, this);
        }
        else if (e.getSource() == saveButton)
        {
            ClientLog.log("MSM.Save " + getTitle());
            saveSession();
        }
        else if (e.getSource() == closeButton)
        {
            dispose();
        }
        else if (e.getSource() == addTestButton)
        {
            addTestCases();
        }
        else if (e.getSource() == removeTestButton)
        {
            removeTestCases(testTable.getSelectedRows());
        }
    }

    /** "Graph" for the measurement of a Reports row, null when it is graphed already or no graph is free. */
    final JMenuItem graphMenuItem(int row)
    {
        int id = reportCollector.ids.get(row);
        int subtab = reportCollector.series.subtabIndex((String) reportCollector.model.getValueAt(row, 1));
        return graphPanel.createMenuItem(id, subtab, true, false);
    }

    @Override
    public void dispose()
    {
        graphPanel.removeAllGraphs();
        graphPanel.stopRepaintThread();
        super.dispose();
    }

    /**
     * Opens the test case of a Test Cases row (double-click) in a TestCaseMenu with the view of its
     * test case jar (TestCaseManager) for the row's test server, in its edit state (0); Ok takes the
     * view's values into the test case (an error a pane finds keeps the window open). Null when the
     * jar does not load.
     */
    final TestCaseMenu editTestCase(int row)
    {
        int i = 0;
        for (ScenarioInfo si : config.getSessions())
        {
            for (ScriptInfo tc : si.getTestCases())
            {
                if (i++ == row)
                {
                    return editTestCase(si, tc);
                }
            }
        }
        return null;
    }

    private TestCaseMenu editTestCase(ScenarioInfo si, final ScriptInfo tc)
    {
        final LauncherInterface launcher = TestCaseManager.getInstance().loadTestCase(null, tc);
        if (launcher == null)
        {
            showError("Unable to load test case " + tc.getName());
            return null;
        }
        TsInfo[] ts = { new TsInfo() };
        new TsCommandSender().requestTsInfo(new IdNamePair(si.getTsId(), ""), false, null, ts);
        final TestCaseSystem system = new TestCaseSystem(ts[0], si.reservations);
        final ViewInterface view = launcher.create(system).getView();
        final JPanel panel = view.getJPanel() != null ? view.getJPanel() : new JPanel();
        if (view.getJPanel() == null)
        {
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            for (JPanel p : new JPanel[] { view.getDiagramPanel(), view.getGraphPanel(), view.getSettingsPanel() })
            {
                if (p != null)
                {
                    panel.add(p);
                }
            }
        }
        TestCaseMenu.ViewHandler handler = new TestCaseMenu.ViewHandler()
        {
            public JPanel getPanel() { return panel; }
            public ViewInterface getView2() { return view; }
            public Dimension getPanelSize()
            {
                Dimension d = panel.getPreferredSize();
                return new Dimension(Math.max(d.width + 20, 600), d.height + 160);
            }
            public void save(TestCaseMenu m)
            {
                update(m);
                cancel(m);
            }
            public void update(TestCaseMenu m)
            {
                Map parameters = new HashMap(tc.getP2Parameters());
                for (ModelWidgetInterface w : widgets(panel, new ArrayList<ModelWidgetInterface>()))
                {
                    String err = w.validate(parameters);
                    if (err != null)
                    {
                        // TestCaseMenu shows the exception: the user reads the pane's own message
                        throw new IllegalArgumentException(err)
                        {
                            @Override
                            public String toString() { return getMessage(); }
                        };
                    }
                }
                m.saveTo(tc);
                tc.setP2Parameters(parameters);
                populateFields();
            }
            public void cancel(TestCaseMenu m)
            {
                MasterSessionMenu.this.setClosable(true);
                m.dispose();
            }
            public void showMeasurements(TestCaseMenu m)
            {
                ArrayList measurements = launcher.getMeasurements(system, tc.getP2Parameters());
                if (measurements == null || measurements.isEmpty())
                {
                    Dialogs.ShowErrorDialog(m, "No Measurements Associated with this Test Case");
                    return;
                }
                MainMenu.getInstance().addInternalFrame(new MeasurementsFrame(new Vector<>(measurements)), m);
            }
        };
        TestCaseMenu menu = new TestCaseMenu(tc, system, handler, this, false);
        setClosable(false);
        MainMenu.getInstance().addInternalFrame(menu, this);
        view.updateDisplay(tc.getP2Parameters());
        view.setDisplayState(0);
        return menu;
    }

    /**
     * Adds the test cases the user picks from the TAS's test case repository (RepositoryItemDialog),
     * each on the test server the user assigns to it (AssignTestServerDialog), to the session and
     * to the Steps tab's model.
     */
    final void addTestCases()
    {
        RepositoryItemInfo[] items = RepositoryItemDialog.selectItems(MainMenu.getInstance(), "Add Existing Test Cases", RepositoryItemInfo.TYPE_TEST_CASE, true, null, null, null);
        if (items == null || items.length == 0)
        {
            return;
        }
        IdNamePair[] servers = AssignTestServerDialog.assignTestServers(this, new Vector(ConfigInfoCache.getInstance().getIdNames()), null, items);
        for (int i = 0; servers != null && i < items.length; i++)
        {
            ScriptInfo[] tc = { null };
            String err = new ExportServerClient().retrieveTestCase(items[i], tc);
            if (err != null)
            {
                showError(err);
                break;
            }
            ScenarioInfo si = null;
            for (ScenarioInfo s : config.getSessions())
            {
                si = s.getTsId() == servers[i].getId() ? s : si;
            }
            if (si == null)
            {
                si = new ScenarioInfo();
                si.setTsId(servers[i].getId());
                config.getSessions().add(si);
            }
            si.getTestCases().add(tc[0]);
            TsInfo ts = new TsInfo();
            ts.setId(servers[i].getId());
            ts.setName(servers[i].getName());
            model.addScript(true, new ScheduleEntry(tc[0]), ts);
        }
        populateFields();
    }

    /** Takes the test cases of the Test Cases rows out of the session and the Steps tab's model. */
    final void removeTestCases(int[] rows)
    {
        for (int r = rows.length - 1; r >= 0; r--)
        {
            int i = 0;
            for (int s = 0; s < config.getSessions().size(); s++)
            {
                ScenarioInfo si = config.getSessions().get(s);
                int n = si.getTestCases().size();
                if (rows[r] < i + n)
                {
                    si.getTestCases().remove(rows[r] - i);
                    model.removeScript((ScheduleEntry) model.getLoopGroups().get(s).get(rows[r] - i));
                    if (si.getTestCases().isEmpty())
                    {
                        config.getSessions().remove(s);
                    }
                    break;
                }
                i += n;
            }
        }
        populateFields();
    }

    /** The outermost test case panes (ModelWidgetInterface) in c, which take their own inner panes. */
    static List<ModelWidgetInterface> widgets(Component c, List<ModelWidgetInterface> found)
    {
        if (c instanceof ModelWidgetInterface)
        {
            found.add((ModelWidgetInterface) c);
        }
        else if (c instanceof Container)
        {
            for (Component child : ((Container) c).getComponents())
            {
                widgets(child, found);
            }
        }
        return found;
    }

    /** Takes the Steps tab's iterations, duration, auto-stop and abort time; false (error shown) when one is out of range. */
    final boolean updateConfig()
    {
        for (LongTextField f : new LongTextField[] { model.iterationsField, model.durationField, model.hoursField, model.minutesField, model.abortSecondsField })
        {
            try
            {
                f.commitEdit();
            }
            catch (ParseException pe)
            {
                // an entry that does not parse keeps the last value, which is checked below
            }
        }
        int loops = model.getIterations();
        int duration = model.getDurationSeconds();
        if (loops < 0 || duration < 0)
        {
            return false; // the model showed the error
        }
        try
        {
            config.setAbortSeconds(model.abortCheckBox.isSelected() ? model.abortSecondsField.getGTEandLTE("Abort After (s)", 0L, 9999999L).intValue() : 0);
        }
        catch (ValidationException ve)
        {
            showError(ve.getMessage());
            return false;
        }
        config.setLoops(loops);
        config.setDuration(duration);
        config.setAutoStop(model.autoStopCheckBox.isSelected());
        String err = model.getAutomationError();
        if (err != null)
        {
            showError(err);
            return false;
        }
        storeSteps();
        config.getCriteria().clear();
        config.getCriteria().addAll(model.resultsModel.getDataVector());
        config.setSnmpTrapType(((IdNamePair) model.serverCombo.getSelectedItem()).getId());
        config.setSnmpTrapSeverity(model.portCombo.getSelectedIndex());
        config.setSnmpTrapCategory(model.portRegexField.getText());
        err = config.validate();
        if (err != null)
        {
            showError(err);
            return false;
        }
        return true;
    }

    /** Takes the automation steps from the Steps tab into the session (the reverse of RunScriptModel.populateSteps). */
    final void storeSteps()
    {
        List<TestStep> steps = new ArrayList<TestStep>();
        TableUtil.GenericTableModel sm = model.getStepModel();
        for (int i = 0; i < sm.getRowCount(); i++)
        {
            Object item = sm.getValueAt(i, RunScriptModel.COL_ITEM);
            Object pred = sm.getValueAt(i, RunScriptModel.COL_PREDECESSOR);
            int action = java.util.Arrays.asList(TestStep.ACTIONS).indexOf(item);
            int ts = item instanceof ScheduleEntry ? model.indexOfScriptGroup((ScriptInfo) item) : action > 0 ? -1 - action : TestStep.INST_BLANK;
            int tc = item instanceof ScheduleEntry ? model.indexOfScriptInGroup((ScriptInfo) item) : ts;
            int pts = pred instanceof ScheduleEntry ? model.indexOfScriptGroup((ScriptInfo) pred) : TestStep.INST_BLANK;
            int ptc = pred instanceof ScheduleEntry ? model.indexOfScriptInGroup((ScriptInfo) pred) : TestStep.INST_BLANK;
            steps.add(new TestStep(ts, tc, pts, ptc, TableUtil.GetStringAt(sm, i, RunScriptModel.COL_PRED_STATE),
                TableUtil.GetStringAt(sm, i, RunScriptModel.COL_COMMAND), Integer.parseInt(TableUtil.GetStringAt(sm, i, 5))));
        }
        config.setSteps(steps);
    }

    /** Starts the session on the TAS under a run id the TAS hands out (RUN_ID 1). */
    final void runSession()
    {
        if (!updateConfig())
        {
            return;
        }
        ServerResponse sr = ServerConnection.getInstance().sendRequest(1, RunscrRequestID.RUN_ID_REQUEST, "runscr", new GetRunIdReqMessage().formatMessage(true), TIMEOUT);
        GetRunIdRspMessage id = new GetRunIdRspMessage();
        if (!checkResponse(sr, "Get Run Id"))
        {
            return;
        }
        if (!id.parseMessage(sr.getBody()))
        {
            showError("Error parsing get run id response message: " + id.getErrorMessage());
            return;
        }
        RunSessionReqMessage rq = new RunSessionReqMessage();
        rq.setRunId(id.getRunId());
        rq.setSessionInfo(config);
        sr = ServerConnection.getInstance().sendRequest(1, RunscrRequestID.RUN_SESSION_REQUEST, "runscr", rq.formatMessage(true), TIMEOUT);
        if (!checkResponse(sr, "Run Session"))
        {
            return;
        }
        RunSessionRspMessage rp = new RunSessionRspMessage();
        if (!rp.parseMessage(sr.getBody()))
        {
            showError("Error parsing run session response message: " + rp.getErrorMessage());
            return;
        }
        config.setRunId(rp.getRunId());
        runConfig.state = STATE_RUNNING;
        reportCollector.load(null);
        updateControls();
    }

    /**
     * Sends a control command (CommandSessionReqMessage.TYPE_*) for the run; false (error shown)
     * when the TAS refuses it. Connect and Report load the reported measurements, Stop and Abort
     * end the run.
     */
    public final boolean sendRunCommand(int type)
    {
        CommandSessionReqMessage rq = new CommandSessionReqMessage();
        rq.setRunId(config.getRunId());
        rq.setType(type);
        ServerResponse sr = ServerConnection.getInstance().sendRequest(1, RunscrRequestID.CONTROL_SESSION_REQUEST, "runscr", rq.formatMessage(true), TIMEOUT);
        if (sr != null && sr.getStatus() == 202)
        {
            // the run has ended on the TAS
            runConfig.state = STATE_IDLE;
        }
        if (!checkResponse(sr, "Control Session"))
        {
            updateControls();
            return false;
        }
        if (type == CommandSessionReqMessage.TYPE_CONNECT || type == CommandSessionReqMessage.TYPE_REPORT)
        {
            runConfig.sessionXml = sr.getBody() == null ? "" : sr.getBody();
            reportCollector.load(runConfig.sessionXml);
            if (type == CommandSessionReqMessage.TYPE_CONNECT)
            {
                runConfig.state = STATE_RUNNING;
            }
            tabs.setSelectedIndex(1);
        }
        else if (type == CommandSessionReqMessage.TYPE_STOP || type == CommandSessionReqMessage.TYPE_ABORT)
        {
            runConfig.state = STATE_IDLE;
        }
        updateControls();
        return true;
    }

    /** Saves the session as a repository item under a name the user picks. */
    final void saveSession()
    {
        if (!updateConfig())
        {
            return;
        }
        int currentRepoId = config.getCommon() != null && config.getCommon().getId() > 0 ? config.getCommon().getUid() : -1;
        RepositoryItemDialog2 dialog = new RepositoryItemDialog2(MainMenu.getInstance(), "Save Test Session", RepositoryItemInfo.TYPE_MASTER_SESSION, currentRepoId, config.getCommon());
        RepositoryItemInfo item = dialog.showModal(RepositoryItemInfo.TYPE_MASTER_SESSION);
        if (item == null)
        {
            return;
        }
        if (config.getCommon() == null)
        {
            config.createRepositoryInfo();
        }
        item.setId(config.getCommon().getId());
        config.getCommon().copyFrom(item);
        MasterSessionInfoElement ele = new MasterSessionInfoElement();
        ele.setSessionInfo(config);
        SaveRepositoryItemReqMessage rq = new SaveRepositoryItemReqMessage();
        rq.setEnclosedItem(ele.formatElement());
        rq.setType(RepositoryItemInfo.TYPE_MASTER_SESSION);
        ServerResponse sr = ServerConnection.getInstance().sendRequest(0, RunscrRequestID.SAVE_MASTER_SESSIONS_REQUEST, "runscr", rq.formatMessage(true), TIMEOUT);
        if (sr != null && sr.getStatus() == SaveRepositoryItemRspMessage.EXISTS
            && JOptionPane.showConfirmDialog(this, "Test Session " + item.getName() + " exists. Overwrite?", "Confirm", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            rq.setForced(true);
            sr = ServerConnection.getInstance().sendRequest(0, RunscrRequestID.SAVE_MASTER_SESSIONS_REQUEST, "runscr", rq.formatMessage(true), TIMEOUT);
        }
        if (checkResponse(sr, "Save Session"))
        {
            SaveRepositoryItemRspMessage rp = new SaveRepositoryItemRspMessage();
            if (rp.parseMessage(sr.getBody()) && rp.getEnclosedItem() != null)
            {
                MasterSessionInfoElement saved = new MasterSessionInfoElement();
                if (saved.parseElement(rp.getEnclosedItem()))
                {
                    config.getCommon().copyFrom(saved.getSessionInfo().getCommon());
                }
            }
            updateTitle();
        }
    }

    /** Warns when the TAS found errors in the session's data when it was loaded. */
    public final void showChangedDataWarning()
    {
        if (!config.getVwErrors().isEmpty())
        {
            Dialogs.ShowWarningDialog(this, "Test Session data changed:\n" + String.join("\n", config.getVwErrors()));
        }
    }

    /** Fits the window into the desktop of the main window. */
    public final void resizeToFit()
    {
        Dimension d = MainMenu.getInstance().getDesktop().getSize();
        setSize(Math.max(400, Math.min(850, d.width - 20)), Math.max(300, Math.min(600, d.height - 20)));
    }

    private boolean checkResponse(ServerResponse sr, String what)
    {
        if (sr == null)
        {
            showError("Error sending " + what + " request to the server: " + ServerConnection.getInstance().getLastError());
            return false;
        }
        if (sr.getStatus() != 200)
        {
            showError(sr.getMessage() != null ? sr.getMessage() : "Unable to Process Request");
            return false;
        }
        return true;
    }

    final void showError(String msg)
    {
        ClientLog.log("MSM.error " + msg);
        Dialogs.ShowErrorDialog(this, msg);
    }

    final void populateFields()
    {
        testModel.setRowCount(0);
        for (ScenarioInfo si : config.getSessions())
        {
            String ts = "TS " + si.getTsId();
            for (Object o : ConfigInfoCache.getInstance().getIdNames())
            {
                ts = ((IdNamePair) o).getId() == si.getTsId() ? ((IdNamePair) o).getName() : ts;
            }
            for (ScriptInfo tc : si.getTestCases())
            {
                testModel.addRow(new Object[] { ts, tc.getName() });
            }
        }
        updateTitle();
        updateControls();
    }

    final void updateTitle()
    {
        String name = "<New>";
        if (config.getCommon() != null)
        {
            name = ConfigInfoCache.getInstance().getLibrary(config.getCommon().getUid()) + "/" + config.getCommon().getName();
        }
        setTitle("Test Session - " + (config.getRunId() > 0 ? config.getRunId() + ": " : "") + name);
        setName(getTitle());
    }

    final void updateControls()
    {
        boolean running = runConfig.state != STATE_IDLE;
        stateLabel.setText(runConfig.state == STATE_CONNECTING ? "Connecting" : running ? "Running" : "Idle");
        runButton.setEnabled(!running);
        stopButton.setEnabled(running);
        abortButton.setEnabled(running);
        reportButton.setEnabled(running);
        addTestButton.setEnabled(!running);
        removeTestButton.setEnabled(!running);
        saveReportsButton.setEnabled(config.getRunId() > 0);
        updateTitle();
    }

    private void jbInit()
    {
        setLayout(new BorderLayout());
        setClosable(true);
        setResizable(true);
        setMaximizable(true);
        setIconifiable(true);
        setPreferredSize(new Dimension(700, 400));
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("State:"));
        top.add(stateLabel);
        add(top, BorderLayout.NORTH);
        testTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                int row = testTable.rowAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && row >= 0)
                {
                    editTestCase(row);
                }
            }
        });
        JPanel testPanel = new JPanel(new BorderLayout());
        testPanel.add(new JScrollPane(testTable), BorderLayout.CENTER);
        JPanel testButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JButton b : new JButton[] { addTestButton, removeTestButton })
        {
            b.addActionListener(this);
            testButtons.add(b);
        }
        testPanel.add(testButtons, BorderLayout.SOUTH);
        tabs.addTab("Test Cases", testPanel);
        final JTable reports = new JTable(reportCollector.model);
        reports.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                int row = reports.rowAtPoint(e.getPoint());
                if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 && row >= 0)
                {
                    JMenuItem graph = graphMenuItem(row);
                    if (graph != null)
                    {
                        JPopupMenu menu = new JPopupMenu();
                        menu.add(graph);
                        menu.show(reports, e.getX(), e.getY());
                    }
                }
            }
        });
        tabs.addTab("Reports", new JScrollPane(reports));
        tabs.addTab("Steps", new StepEditorPanel(model));
        tabs.addTab("Pass/Fail Criteria", criteriaPanel);
        add(tabs, BorderLayout.CENTER);
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        runButton.setIcon(Icons.RUN_16);
        stopButton.setIcon(Icons.STOP_16);
        abortButton.setIcon(Icons.ABORT_16);
        for (JButton b : new JButton[] { abortButton, stopButton, runButton, reportButton, saveReportsButton, saveButton, closeButton })
        {
            b.addActionListener(this);
            bottom.add(b);
        }
        add(bottom, BorderLayout.SOUTH);
        pack();
    }
}
