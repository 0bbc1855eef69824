/*
 * Stand-in for a test case plug-in (the jars the TAS keeps at repo/type3/uid-3/<type>.jar are not
 * part of this tree): a test case with one test node parameter, "Node", shown and checked by the
 * client's own TestNodePane on the test server's interfaces, and in further tabs one parameter of
 * each other kind the client's panes offer a plug-in: a data profile (DmfPane), VSAs (VsaPane), a
 * SIP flow, an HTTP flow, a test data file (TestDataFilePane) and a message editor (opened
 * through TasInterface.openMessageEditor).
 */
package com.minobex.sp.product.coast.testcase.nodetest;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;
import com.minobex.sp.product.coast.testcase.DmfPane;
import com.minobex.sp.product.coast.testcase.HttpFlowEditorPanel;
import com.minobex.sp.product.coast.testcase.LauncherInterface;
import com.minobex.sp.product.coast.testcase.ModelWidgetInterface;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_MessageEditor;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.P_VSA;
import com.minobex.sp.product.coast.testcase.SipFlowEditorPanel;
import com.minobex.sp.product.coast.testcase.TasInterface;
import com.minobex.sp.product.coast.testcase.TestCaseInterface;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;
import com.minobex.sp.product.coast.testcase.TestNodePane;
import com.minobex.sp.product.coast.testcase.ValidationPortInfo;
import com.minobex.sp.product.coast.testcase.ViewInterface;
import com.minobex.sp.product.coast.testcase.VsaPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public final class NodeTest implements LauncherInterface
{
    public static final String NODE = "Node";
    public static final String DMFS = "Dmfs", VSAS = "Vsas", TEST_DATA = "TestData", MESSAGES = "Messages";

    public TestCaseInterface create(TasInterface tas)
    {
        final TestNodePane node = new TestNodePane();
        node.setVarName(NODE);
        node.setName(NODE);
        node.setWidgetInfo(tas.getPhys(), 100, tas);
        final DmfPane dmfs = new DmfPane(DMFS);
        dmfs.setName("Data Profile");
        dmfs.setVarName(DMFS);
        dmfs.setSystemInterface(tas);
        final SipFlowEditorPanel sip = new SipFlowEditorPanel(new SipFlowEditorPanel.Attr()); // the Gm interface
        HttpFlowEditorPanel.Attr http = new HttpFlowEditorPanel.Attr();
        http.interfaceIndex = 6; // WebRTC, the super flow interface
        final HttpFlowEditorPanel httpFlow = new HttpFlowEditorPanel(http);
        final Params params = new Params(tas);
        final JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Node", node);
        tabs.addTab("Data Profile", dmfs);
        tabs.addTab("SIP Flow", sip);
        tabs.addTab("HTTP Flow", httpFlow);
        tabs.addTab("Parameters", params);
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(tabs);
        final ViewInterface view = new ViewInterface()
        {
            public JPanel getJPanel() { return panel; }
            public JPanel getDiagramPanel() { return null; }
            public JPanel getGraphPanel() { return null; }
            public JPanel getSettingsPanel() { return null; }
            public void updateDisplay(Map parameters)
            {
                for (int i = 0; i < tabs.getTabCount(); i++) ((ModelWidgetInterface) tabs.getComponentAt(i)).set(parameters);
                if (parameters.get(SipFlowEditorPanel.BASE_VN) == null)
                {
                    sip.getEditor().setMessageFlow(1); // a new test case makes the basic call
                }
            }
            public void setDisplayState(int state) { node.setWidgetEnabled(state == 0, true); httpFlow.setWidgetEnabled(state == 0, true); }
            public Collection<String> getSelectedSuts() { return new ArrayList<>(); }
        };
        return () -> view;
    }

    /** VSAs, a test data file and a message editor, the panes that keep no parameter map themselves */
    static final class Params extends JPanel implements ModelWidgetInterface
    {
        final VsaPane vsas;
        final TestDataFilePane testData;
        final JLabel messages = new JLabel();
        P_MessageEditor messageEditor;

        Params(final TasInterface tas)
        {
            super(new BorderLayout());
            VsaPane.Attr vsa = new VsaPane.Attr();
            vsa.type = "vsa_c";
            vsas = new VsaPane(vsa);
            TestDataFilePane.Attr tdf = new TestDataFilePane.Attr();
            tdf.canBeText = true;
            testData = new TestDataFilePane(tdf);
            final JButton edit = new JButton("Open...");
            edit.addActionListener(e -> tas.openMessageEditor(messageEditor, true, edit, ev -> {
                messageEditor = (P_MessageEditor) ev.getNewValue();
                messages.setText(messageEditor.name);
            }, P_MessageEditor.ME_GTP2, String.valueOf(P_MessageEditor.ME_GTP2), false));
            JPanel me = new JPanel(new BorderLayout(5, 0));
            me.add(messages);
            me.add(edit, BorderLayout.EAST);
            JPanel rows = new JPanel(new GridLayout(0, 1, 5, 5));
            rows.add(row("VSAs", vsas));
            rows.add(row("Test Data File", testData));
            rows.add(row("Message Editor", me));
            add(rows, BorderLayout.NORTH);
        }

        private static JPanel row(String label, JPanel pane)
        {
            JPanel row = new JPanel(new BorderLayout(5, 0));
            JLabel l = new JLabel(label);
            l.setPreferredSize(new Dimension(110, 20));
            row.add(l, BorderLayout.WEST);
            row.add(pane);
            return row;
        }

        public void set(Map map)
        {
            vsas.set(map.get(VSAS) instanceof P_VSA ? (P_VSA) map.get(VSAS) : new P_VSA(new ArrayList()));
            testData.set((P_TestDataFile) map.get(TEST_DATA));
            messageEditor = (P_MessageEditor) map.get(MESSAGES);
            messages.setText(messageEditor == null ? "(none)" : messageEditor.name);
        }

        public String validate(Map map)
        {
            map.put(VSAS, vsas.get());
            P_TestDataFile tdf = testData.validateInfo(); // a library and a CSV file, else none
            if (tdf != null) map.put(TEST_DATA, tdf);
            if (messageEditor != null) map.put(MESSAGES, messageEditor);
            return null;
        }
    }

    public String test()
    {
        return null;
    }

    public ArrayList<ScriptMeasurement> getMeasurements()
    {
        return new ArrayList<>();
    }

    public ArrayList<ScriptMeasurement> getMeasurements(TasInterface tas, Map parameters)
    {
        return null;
    }

    public HashMap<String, ArrayList<NVPair>> getReports(Map parameters)
    {
        return new HashMap<>();
    }

    public String getValidatePortInfo(Map<String, Object> parameters, List<ValidationPortInfo> ports)
    {
        return null;
    }
}
