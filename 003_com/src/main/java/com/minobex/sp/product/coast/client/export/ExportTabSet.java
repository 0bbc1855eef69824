package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.product.ProductConstants;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.system.DmfProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The content of the Test Suite Export window: a tab per kind of item to export, the suite's name
 * and version, and the Export, Clear and Reload buttons. The tabs' actions go to the handler;
 * showing a tab loads its library items. Official suites (root test cases) are offered only when
 * the feat_export licence value is "SSE".
 */
final class ExportTabSet extends JPanel implements ExportListener
{
    private ExportActionHandler handler;
    private final JTabbedPane tabPane = new JTabbedPane();
    private final List<ExportMode> tabModes = new ArrayList<ExportMode>();

    final RowRemovalContext<MasterSessionInfo> testPanel = new RowRemovalContext<MasterSessionInfo>(ExportMode.Test, this, null);
    final RowRemovalContext<ScriptInfo> rootTcPanel = new RowRemovalContext<ScriptInfo>(ExportMode.RootTc, this, -3);
    final RowRemovalContext<ScriptInfo> tcPanel = new RowRemovalContext<ScriptInfo>(ExportMode.Tc, this, null);
    final RowRemovalContext<TcProfileInfo> dmfPanel = new RowRemovalContext<TcProfileInfo>(ExportMode.Dmf, this, null);
    final RowRemovalContext<DmfProfileInfo> dataProfilePanel = new RowRemovalContext<DmfProfileInfo>(ExportMode.DataProfile, this, null);
    final RowRemovalContext<Object> tdfPanel = new RowRemovalContext<Object>(ExportMode.Tdf, this, null);
    final RowRemovalContext<Object> msgEditorPanel = new RowRemovalContext<Object>(ExportMode.MsgEditor, this, null);
    final RowRemovalContext<Object> tcSequencerPanel = new RowRemovalContext<Object>(ExportMode.TcSequencer, this, null);
    final RowRemovalContext<Object> sipFlowPanel = new RowRemovalContext<Object>(ExportMode.SipFlow, this, null);
    final RowRemovalContext<Object> tcTemplatePanel = new RowRemovalContext<Object>(ExportMode.TcTemplate, this, null);
    final ExportPanel vsaPanel = new ExportPanel(ExportMode.Vsa, this);
    final ExportPanel avpPanel = new ExportPanel(ExportMode.Avp, this);
    final SutRemovalContext sutPanel = new SutRemovalContext(this);

    /** The tabs by the names the library loader knows them. */
    final RowRemovalContext<MasterSessionInfo> testSessions = testPanel;
    final RowRemovalContext<ScriptInfo> rootTestCases = rootTcPanel;
    final RowRemovalContext<ScriptInfo> testCases = tcPanel;
    final RowRemovalContext<TcProfileInfo> dmfs = dmfPanel;
    final RowRemovalContext<DmfProfileInfo> dataProfiles = dataProfilePanel;
    final RowRemovalContext<Object> tdfs = tdfPanel;
    final RowRemovalContext<Object> msgEditors = msgEditorPanel;
    final RowRemovalContext<Object> tcSequencers = tcSequencerPanel;
    final RowRemovalContext<Object> sipFlows = sipFlowPanel;
    final RowRemovalContext<Object> tcTemplates = tcTemplatePanel;
    final SutRemovalContext suts = sutPanel;

    /** The official suite options, shown only where official suites may be exported. */
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    final JCheckBox officialCheckBox = new JCheckBox("Official Test Suite");
    final JCheckBox confirmCheckBox = new JCheckBox("Confirm before export", true);
    final JComboBox<String> targetSelector = new JComboBox<String>(new String[] { "TAS " + ProductConstants.FILE_TAG });
    final JTextField suiteNameField = new JTextField(16);
    final JTextField versionField = new JTextField(6);

    ExportTabSet()
    {
        super(new BorderLayout());
        boolean official = "SSE".equals(AppContext.getProperty("feat_export"));
        addTab("Test Sessions", ExportMode.Test, testPanel);
        if (official)
        {
            addTab("Root Test Cases", ExportMode.RootTc, rootTcPanel);
        }
        addTab("Test Cases", ExportMode.Tc, tcPanel);
        addTab("DMFs", ExportMode.Dmf, dmfPanel);
        addTab("Data Profiles", ExportMode.DataProfile, dataProfilePanel);
        addTab("Test Data Files", ExportMode.Tdf, tdfPanel);
        addTab("Message Editors", ExportMode.MsgEditor, msgEditorPanel);
        addTab("TC Sequencers", ExportMode.TcSequencer, tcSequencerPanel);
        addTab("SIP Flows", ExportMode.SipFlow, sipFlowPanel);
        addTab("TC Templates", ExportMode.TcTemplate, tcTemplatePanel);
        addTab("VSA Templates", ExportMode.Vsa, vsaPanel);
        addTab("AVP Templates", ExportMode.Avp, avpPanel);
        addTab("SUTs", ExportMode.Sut, sutPanel);
        add(tabPane);

        JPanel suite = new JPanel(new FlowLayout(FlowLayout.LEFT));
        suite.add(new JLabel("Suite Name"));
        suiteNameField.setName("suiteName");
        suite.add(suiteNameField);
        suite.add(new JLabel("Version 24.3."));
        versionField.setName("version");
        suite.add(versionField);
        suite.add(new JLabel("Target"));
        suite.add(targetSelector);
        JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
        options.add(confirmCheckBox);
        panel.add(officialCheckBox);
        panel.setVisible(official);
        officialCheckBox.setVisible(official);
        options.add(panel);
        JButton export = new JButton("Export");
        export.addActionListener(e -> handler.doExport());
        JButton clear = new JButton("Clear");
        clear.addActionListener(e -> handler.clearExport());
        JButton reload = new JButton("Reload");
        reload.addActionListener(e -> {
            handler.resetLibraryPanels();
            handler.switchMode(currentMode());
        });
        options.add(export);
        options.add(clear);
        options.add(reload);
        JPanel bottom = new JPanel(new GridLayout(2, 1));
        bottom.add(suite);
        bottom.add(options);
        add(bottom, BorderLayout.SOUTH);
        tabPane.addChangeListener(e -> {
            if (handler != null)
            {
                handler.switchMode(currentMode());
            }
        });
    }

    private void addTab(String title, ExportMode mode, JPanel tab)
    {
        tabPane.addTab(title, tab);
        tabModes.add(mode);
    }

    private ExportMode currentMode()
    {
        return tabModes.get(tabPane.getSelectedIndex());
    }

    /** Sends the tabs' actions to the handler and loads what the window starts with. */
    void start(ExportActionHandler handler)
    {
        this.handler = handler;
        handler.progress.init("Loading", "Loading Export Items");
        handler.frame.setUpHourGlass();
        new ExportStartupLoader(handler).start();
        handler.switchMode(currentMode());
    }

    /** The tabs of repository items. */
    List<RowRemovalContext<?>> itemPanels()
    {
        return Arrays.asList(testPanel, rootTcPanel, tcPanel, dmfPanel, dataProfilePanel, tdfPanel, msgEditorPanel,
            tcSequencerPanel, sipFlowPanel, tcTemplatePanel);
    }

    @Override
    public void handleAction(ExportMode mode, ActionEvent ev)
    {
        handler.handleAction(mode, ev);
    }
}
