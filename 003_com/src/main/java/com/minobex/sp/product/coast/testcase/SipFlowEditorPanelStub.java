/*
 * Shows one SIP message flow as a list of messages beside a tabbed viewer for each message's
 * header and SDP text, and moves flows in and out of a data map whose keys start with attr's
 * prefix. set loads flows from the map and brings the single flow back in line with the default
 * flow from TasServicesFactory. setMessageFlow switches the shown flow and caches the one it
 * leaves. validate writes flows back in one of four shapes, chosen by interface index, ODC mode
 * and the supplementary flag. List selection drives the inner DefaultMessageEditor through
 * setMessage, and fillPane renders text with red fill markers and blue line-break markers.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * This class is used to set and retrieve SIP Flows
 */
public class SipFlowEditorPanelStub extends JPanel implements ModelWidgetInterface, SipFlowEditorPanel.SipFlowEditor, ActionListener, ListSelectionListener {
    
    /**
     * Zero is the state in which validate writes data, provided the widget is also enabled.
     */
    private int displayState = 0;
    private boolean odcMode;
    private boolean supplementaryEnabled;

    /**
     * plainStyle gets no attributes, so base text keeps the pane's default look; in fillPane, blue
     * marks line-break tokens and red marks fill tokens.
     */
    static final SimpleAttributeSet plainStyle = new SimpleAttributeSet();
    static final MutableAttributeSet blueStyle = new SimpleAttributeSet();
    static final SimpleAttributeSet redStyle = new SimpleAttributeSet();
    private static SimpleAttributeSet orangeStyle = new SimpleAttributeSet();

    static {
        StyleConstants.setForeground(blueStyle, Color.blue);
        StyleConstants.setBold(blueStyle, true);

        StyleConstants.setForeground(redStyle, Color.red);
        StyleConstants.setBold(redStyle, true);
        
        StyleConstants.setForeground(orangeStyle, Color.orange);
        StyleConstants.setBold(orangeStyle, true);
    }

    /**
     * Appended to attr.varPrefix to form the key of the single flow, and with "Cnt" or a number
     * for the ODC entries.
     */
    public static final String BASE_VN = "SipFlow";

    /**
     * Numbered flows for interface indexes 2 and 10, filled by set in order 1..n, so entry i-1
     * holds flow i.
     */
    private final ArrayList<P_SipFlow> flows = new ArrayList<P_SipFlow>();

    /**
     * Fixed at construction; supplies the interface index, key prefix, base variable name and
     * interface name used throughout.
     */
    private final SipFlowEditorPanel.Attr attr;
    
    /**
     * Flows already shown, keyed by flow id; setMessageFlow stores the flow it leaves here, so
     * returning to that id shows the edited instance instead of a fresh default.
     */
    private final Map<Integer, P_SipFlow> flowCache = new HashMap<Integer,P_SipFlow>();
    private final ArrayList<String> activeRoles = new ArrayList<String>();
    private final DefaultListModel listModel = new DefaultListModel();

    private TasInterface tasInterface = null;
    private final P_SipFlow tempFlow = new P_SipFlow();

    /**
     * Flow shown in the list and editor; null until set or setMessageFlow finds one, and validate
     * may replace or stamp it.
     */
    private P_SipFlow currentFlow = null;

    /**
     * Message last handed to the editor by valueChanged, compared by identity so reselecting the
     * same message does not reset the editor.
     */
    private P_SipFlow.Msg selectedMsg = null;
    /**
     * Read by validate; false makes validate leave the map unchanged.
     */
    private boolean widgetEnabled = false;
    private final JLabel notesLabel = new JLabel();
    private JSplitPane splitPane = new JSplitPane();
    private JScrollPane listScroll = new JScrollPane();
    private JList messageList = new JList(listModel);
    private JPanel topPanel = new JPanel();

    public SipFlowEditorPanelStub() {
        this(new SipFlowEditorPanel.Attr());
    }
    
    public SipFlowEditorPanelStub(SipFlowEditorPanel.Attr attr) {
        this.attr = attr;
        this.tempFlow.interfaceName = this.attr.getInterfaceName();
        try {
            // A failure while building the layout is printed and swallowed, so the panel can end
            // up partly built. Field initializers, including messageEditor declared below, have
            // already run by this point.
            jbInit();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Right-hand viewer; its setMessage is the path by which setMessageFlow, enableFields and
     * valueChanged hand it a flow and message.
     */
    private DefaultMessageEditor messageEditor = new DefaultMessageEditor();

    private void jbInit() throws Exception 
    {
        // The first w and h give the panel's preferred size of 755 by 450.
        int x = 0, y = 0, w = 755, h = 450;

        this.setPreferredSize(new Dimension(w, h));
        this.setLayout(new BorderLayout(0, 0));

        topPanel.setPreferredSize(new Dimension(10, 35));
        this.add(topPanel, BorderLayout.NORTH);
        topPanel.setLayout(new FlowLayout());

        StyleUtil.Apply(notesLabel);
        x=244; y=5; w = 25; h = 20;
        notesLabel.setBounds(x, y, w, h);

        topPanel.add(notesLabel);
        
        // Extra width on resize is split evenly between the sides, while the starting divider is
        // placed at 30 percent of the width.
        splitPane.setResizeWeight(0.5D);
        splitPane.setDividerSize(5);
        this.add(splitPane);
        
        splitPane.setLeftComponent(listScroll);
        listScroll.setViewportView(messageList);
        
        // Selecting a row calls valueChanged, and single selection keeps one message in the editor
        // at a time.
        messageList.addListSelectionListener(this);
        messageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        splitPane.setRightComponent(messageEditor);
        
        splitPane.setDividerLocation(0.30D);
    }

    public JPanel getJPanel() {
        return this;
    }

    /** The field view state */
    public void setDisplayState(int state) { 
        this.displayState = state; 
    }

    /** Set fields from data maps.  Data contents could be anything.
     * @param data Maps of data
     */
    public void set(Map data) {
        // flows is rebuilt on every call, so flows from an earlier map do not linger.
        flows.clear();
        // Interfaces 2 and 10 carry a fixed number of numbered flows: MaxNcFlows for 2,
        // MaxNcIsupFlows for 10. Position i is read from varPrefix + baseVarname + i, e.g. i = 3
        // reads the key ending in "3"; a position that yields null takes the default flow for that
        // position, so flows ends with n entries.
        if (attr.interfaceIndex == 2 || attr.interfaceIndex == 10) {
            int n = attr.interfaceIndex == 2 ? SipFlowEditorPanel.MaxNcFlows : SipFlowEditorPanel.MaxNcIsupFlows;
            for (int i = 1; i <= n; ++i) {
                currentFlow= DataUtil.GetP_SipFlow(data.get(attr.varPrefix + attr.baseVarname + i));
                
                if (currentFlow == null) {
                    currentFlow = TasServicesFactory.Instance().getDefaultSipFlow(attr.interfaceIndex, i);
                } 
                flows.add(currentFlow);
            }            
        }

        // The single flow is read afterwards and overwrites the currentFlow left by the loop; when
        // the lookup yields null, currentFlow stays null and the method ends.
        currentFlow = DataUtil.GetP_SipFlow(data.get(attr.varPrefix + BASE_VN));
        if (currentFlow == null) {
            return;
        }

        // The interface name is set on the stored flow before the new P_SipFlow is built from it.
        currentFlow.interfaceName = this.attr.getInterfaceName();

        currentFlow = new P_SipFlow(currentFlow);

        // The default flow with the same id is the reference: notes and roles are made equal to
        // it, and messages are replaced when they no longer match it. Without a default, the flow
        // is kept as loaded.
        P_SipFlow origFlow = TasServicesFactory.Instance().getDefaultSipFlow(
                attr.interfaceIndex, currentFlow.id);
        
        if (origFlow == null) {
            System.out.println("Unable to find default SIP Flow");
            return;
        }

        if (currentFlow.notes.equals(origFlow.notes) == false) {
            currentFlow.notes = origFlow.notes;
            System.out.println("Notes Updated!");
        }
        
        if (currentFlow.roles.equals(origFlow.roles) == false) {
            currentFlow.roles.clear();
            currentFlow.roles.addAll(origFlow.roles);
            System.out.println("Roles Updated!");
        }

        // A different message count rules out pairwise comparison, so the whole list is taken from
        // the default and the method ends.
        if (currentFlow.messages.size() != origFlow.messages.size()) {
            currentFlow.messages.clear();
            currentFlow.messages.addAll(origFlow.messages);
            System.out.println("Messages Updated1!");
            return;
        }
        
        // Messages are compared position by position; the first pair that theSame rejects stops
        // the scan and triggers full replacement below. Example: with three messages and a
        // mismatch at index 1, message 0 first has its header and SDP refreshed, then the whole
        // list is replaced anyway.
        boolean update = false;
        for (int i = 0; i < currentFlow.messages.size(); ++i) {
            P_SipFlow.Msg m1 = currentFlow.messages.get(i);
            P_SipFlow.Msg m2 = origFlow.messages.get(i);
            if (m1.theSame(m2) == false) {
                update = true;
                break;
            }
            // For matching messages, the use-default flags set through the editor's checkboxes
            // decide whether header and SDP text and their fillers are refreshed from the default;
            // unchecked parts keep the stored content.
            if (m1.useDefaultHeaders) {
                m1.header = m2.header;
                m1.headerFillers.clear();
                m1.headerFillers.addAll(m2.headerFillers);
            }
            if (m1.useDefaultSdp) {
                m1.sdp = m2.sdp;
                m1.sdpFillers.clear();
                m1.sdpFillers.addAll(m2.sdpFillers);
            }
        }
        
        if (update) {
            currentFlow.messages.clear();
            currentFlow.messages.addAll(origFlow.messages);
            System.out.println("Messages Updated2!");
            return;
        }
    }

    /** Set the TAS Interface */
    public void setTasInterface(TasInterface iface) {
        tasInterface = iface;
    }

    /** Let the user modify the value in the widget. */
    public void setWidgetEnabled(boolean enabled) {
        // enableFields reloads the editor from the current list selection.
        widgetEnabled = enabled;
        enableFields();
    }

    /** Let the user modify the value in the widget. The first flag is not used.
     * @param allowModification User can modify data contents
     */
    public void setWidgetEnabled(boolean flag, boolean allowModification) {
        // Behaves like the one-argument form; only the second flag is stored.
        widgetEnabled = allowModification;
        enableFields();
    }

    /**
     * Returns 0 when no flow is shown.
     */
    public int getCurrentMessageFlowId() {
        if (currentFlow != null) {
            return currentFlow.id;
        }
        return 0;
    }

    /**
     * The label is cleared first, so a failed lookup leaves no stale notes text.
     */
    public void setMessageFlow(int flowId) {        
        notesLabel.setText("");
        // Lookup order: the cached flow for the id, then the service default for a positive id,
        // then, for id 1 only, the default with id 999, in which case flowId becomes 999. An id of
        // zero or below with no cache entry ends quietly; a positive id not found prints a
        // message. Both leave currentFlow unchanged.
        P_SipFlow sipFlow = flowCache.get(flowId);
        
        if (sipFlow == null && flowId > 0) {
            sipFlow = TasServicesFactory.Instance().getDefaultSipFlow(attr.interfaceIndex, flowId);            
        }
        
        if (sipFlow == null && flowId == 1) {
            sipFlow = TasServicesFactory.Instance().getDefaultSipFlow(attr.interfaceIndex, 999);
            if (sipFlow != null) {
                flowId = 999;
            }
        }
        
        if (sipFlow == null) {
            if (flowId > 0) {
                System.out.println("Unable to find default SIP Flow");
            }
            return;
        }
        
        // The flow being left is cached under its own id before the switch, so edits made in the
        // editor survive switching away and back.
        if (currentFlow != null) {
            flowCache.put(currentFlow.id, currentFlow);
        }
        currentFlow = sipFlow;
        
        this.setToolTipText(currentFlow.notes);
        // The label shows the notes up to the first newline when that newline lies past index 0,
        // otherwise the whole notes if under 50 characters, otherwise the first 50. Example: "Call
        // setup\nretry" shows "Call setup"; a 70-character single line shows its first 50. The
        // full notes go to the tooltips.
        if (currentFlow.notes.length() > 0) {
            if (currentFlow.notes.indexOf("\n") > 0) {
                notesLabel.setText(currentFlow.notes.substring(0, currentFlow.notes.indexOf("\n")));
            }
            else if (currentFlow.notes.length() < 50) {
                notesLabel.setText(currentFlow.notes);
            }
            else {
                notesLabel.setText(currentFlow.notes.substring(0,50));
            }
        }
        
        // The editor's message is checked before it is cleared; an error is only printed and does
        // not stop the switch.
        String err = messageEditor.validateMessage();
        if (err != null) {
            System.out.println("ERROR: " + err);
        }
        
        messageEditor.setMessage(currentFlow, -1, null);
        
        listModel.clear();
        
        // One row per message in order, so row j matches currentFlow.messages index j, which
        // valueChanged, enableFields and setActiveRoles rely on. A non-empty name labels the row,
        // otherwise the type string.
        for (P_SipFlow.Msg msg : currentFlow.messages) {
            if (msg.name.length() > 0) {
                listModel.addElement(msg.name + " From-" + msg.from + " To-" + msg.to);
            }
            else {
                listModel.addElement(msg.typeStr + " From-" + msg.from + " To-" + msg.to);
            }
        }
        messageList.setToolTipText(currentFlow.notes);
    }

    public void filterSuperFlow(Map<String, Boolean> actionsMap) {
    }
    public void filterActions(Map<String, Boolean> actionsMap) {
    }
    /**
     * Read by validate, where ODC mode is tested before the supplementary-only case.
     */
    public void setOdcMode(boolean odcMode) {
        this.odcMode = odcMode;
    }

    public void setSupplementaryEnabled(boolean supplementaryEnabled) {
        this.supplementaryEnabled = supplementaryEnabled;
    }

    public void setNumberOfSubscribers(int count) {
    }
    public void setFileTransferringInfo(ArrayList<String> testFiles, String[] extraFields) {
    }
    public void setGeneratedFiles(ArrayList<String> testFiles) {
    }

    /**
     * Returns a new list of three fixed names on each call.
     */
    public ArrayList<String> getScripts() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("Script1");
        list.add("Script2");
        list.add("Script3");
        return list;
    }

    /**
     * Roles are copied and sorted, then each list row gets a leading "*" when its message should
     * be shown and loses it otherwise. Rows are matched to currentFlow.messages by index, so
     * currentFlow must be set and the list built from it.
     */
    public void setActiveRoles(ArrayList<String> roles) {
        activeRoles.clear();
        activeRoles.addAll(roles);
        Collections.sort(activeRoles);
        
        for (int j = 0; j < listModel.getSize(); ++j) {
            String item = (String) listModel.get(j);
            P_SipFlow.Msg msg = currentFlow.messages.get(j);

            // A message is marked when its sender is an active role, or when its sender is "Any"
            // in any letter case and role A or B is active. Example: active roles [B] mark
            // messages from B and from Any, but not one from C. An empty role list unmarks every
            // row.
            boolean shouldShow = false;
            if (activeRoles.size() > 0) {
                String from = msg.from;
                if (activeRoles.contains(from)) {
                    shouldShow = true;
                }
                else if ("Any".equalsIgnoreCase(from)) {
                    if (activeRoles.contains("A") || activeRoles.contains("B")) {
                        shouldShow = true;
                    }
                }
            }

            // A row is rewritten only when its star state changes, and a rewritten row is labeled
            // with the type string rather than the name.
            if (shouldShow) {
                if (item.startsWith("*") == false) {
                    listModel.setElementAt("*" + msg.typeStr + " From-" + msg.from + " To-" + msg.to, j);
                }
            }
            else {
                if (item.startsWith("*")) {
                    listModel.setElementAt(msg.typeStr + " From-" + msg.from + " To-" + msg.to, j);
                }
            }
        }            
    }

    /** Enable or disable fields based on data and modifiable state */
    public void enableFields() {
        // Any exception here, such as a null currentFlow or a selection beyond the message list,
        // is swallowed, and the editor is cleared below instead.
        try {
            if (messageList.getSelectedIndex() >= 0) {
                P_SipFlow.Msg msg = currentFlow.messages.get(messageList.getSelectedIndex());
                if (msg != null) {
                    messageEditor.setMessage(currentFlow, messageList.getSelectedIndex(), msg);
                    return;
                }
            }
        }
        catch (Exception e) {
            // ignore
        }
        messageEditor.setMessage(currentFlow, -1, null);
    }

    /** Validate the field[s] */
    public String validate(Map mapToCollectDataInto) {
        
        // Returns null on success or an error text; the disabled or non-zero display state writes
        // nothing and succeeds.
        if (widgetEnabled == false || displayState != 0) {
            // Leave current value alone
            
        } 
        else if (attr.interfaceIndex == 2 || attr.interfaceIndex == 10) {
            // Writes the count under baseVarname + "Cnt" and flows 1..n; positions beyond what set
            // loaded come from the service defaults. currentFlow is left pointing at the last flow
            // written.
            int n = attr.interfaceIndex == 2 ? SipFlowEditorPanel.MaxNcFlows : SipFlowEditorPanel.MaxNcIsupFlows;
            mapToCollectDataInto.put(attr.varPrefix + attr.baseVarname + "Cnt", String.valueOf(n));

            for (int i = 1; i <= n; ++i) {
                if (flows.size() < i)  {
                    currentFlow = TasServicesFactory.Instance().getDefaultSipFlow(attr.interfaceIndex, i);
                }
                else {
                    currentFlow = flows.get(i-1);
                }
                mapToCollectDataInto.put(attr.varPrefix + attr.baseVarname + i, currentFlow);
            }
        }
        else if (!odcMode && !supplementaryEnabled) {
            // Falls back to default flow 999, then 1, before giving up. The chosen flow is stamped
            // in place as a normal-mode flow with library 0 and name "MyScript" and stored under
            // the single-flow key, so the shown flow changes too.
            if (currentFlow == null) {
                currentFlow = TasServicesFactory.Instance().getDefaultSipFlow(attr.interfaceIndex, 999);
            }
            if (currentFlow == null) {
                currentFlow = TasServicesFactory.Instance().getDefaultSipFlow(attr.interfaceIndex, 1);
            }
            if (currentFlow == null) {
                return "SIP Flow is not set";
            }
            
            String err = messageEditor.validateMessage();
            if (err != null) {
                return err;
            }
            
            currentFlow.library = 0;
            currentFlow.name = "MyScript";
            currentFlow.useDefault = true;
            currentFlow.mode = P_SipFlow.MODE_NORMAL;
            mapToCollectDataInto.put(attr.varPrefix + BASE_VN, currentFlow);
        }
        else if (odcMode){
            // ODC mode checks the editor, then writes a count of 3 and three new flows with id 0
            // under BASE_VN + 1..3; currentFlow is not written.
            String err = messageEditor.validateMessage();
            if (err != null) {
                return err;
            }
            
            // ODC Script
            mapToCollectDataInto.put(attr.varPrefix + BASE_VN + "Cnt", "3");
            for (int i = 1; i <= 3; ++i) {
                P_SipFlow f = new P_SipFlow(attr.getInterfaceName());
                f.id = 0;
                f.mode = supplementaryEnabled ? P_SipFlow.MODE_ODC_SUPPLEMENTARY : P_SipFlow.MODE_ODC_SCRIPT;                
                f.mode = P_SipFlow.MODE_ODC_SCRIPT;
                mapToCollectDataInto.put(attr.varPrefix + BASE_VN + i, f);                
            }
        } else {
            // Supplementary mode without ODC requires a shown flow, with no default fallback, and
            // stores it in script mode with id 0.
            if (currentFlow == null) {
                return "SIP Flow is not set";
            }
            
            String err = messageEditor.validateMessage();
            if (err != null) {
                return err;
            }
            
            currentFlow.id = 0;
            currentFlow.mode = P_SipFlow.MODE_SCRIPT;
            currentFlow.library = 0;
            currentFlow.name = "MyScript";
            currentFlow.useDefault = true;
            mapToCollectDataInto.put(attr.varPrefix + BASE_VN, currentFlow);                
        }
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        if (tasInterface != null) {
            Object source = e.getSource();            
        }
        enableFields();
    }

    public void valueChanged(ListSelectionEvent event) {
        // A missing flow or a selection outside the message list clears the editor only if a
        // message was shown, so repeated empty selections do nothing.
        if (currentFlow == null || messageList.getSelectedIndex() < 0 || messageList.getSelectedIndex() >= currentFlow.messages.size()) {
            if (selectedMsg != null) {
                String err = messageEditor.validateMessage();
                if (err != null) {
                    System.out.println("ERROR: " + err);
                }
                messageEditor.setMessage(currentFlow, -1, null);
                selectedMsg = null;
            }
            return;
        }
            
        P_SipFlow.Msg msg = currentFlow.messages.get(messageList.getSelectedIndex());
        if (msg != null) {
            // The same message is still selected, so the editor keeps its state.
            if (selectedMsg == msg) {
                return;
            }

            // The outgoing message's check result is only printed; it never blocks moving to
            // another message.
            String err = messageEditor.validateMessage();
            if (err != null) {
                System.out.println("ERROR: " + err);
            }

            messageEditor.setMessage(currentFlow, messageList.getSelectedIndex(), msg);
            selectedMsg = msg;
        }
        else {
            if (selectedMsg != null) {
                String err = messageEditor.validateMessage();
                if (err != null) {
                    System.out.println("ERROR: " + err);
                }

                messageEditor.setMessage(currentFlow, -1, null);
                selectedMsg = null;
            }
        }
    }

    /************************************** STATIC CUSTOM ACCESS METHODS ***************************************************/

    @Deprecated
    public static boolean Validate(Map data, TasInterface tasIfc, StringBuffer sb, String prefix, SipFlowEditorPanel.Attr attr, int defaultSipFlowIndex) {
        // Returns true when an error was recorded. The stored flow is read from varPrefix +
        // baseVarname; when absent, the default for defaultSipFlowIndex is written under varPrefix
        // + BASE_VN with a note appended to sb, or an error text is appended when that default is
        // missing. An existing flow gives false with nothing appended.
        boolean hasError = false;
        P_SipFlow flow = DataUtil.GetP_SipFlow(data.get(attr.varPrefix + attr.baseVarname));
        if (flow == null) {
            flow = TasServicesFactory.Instance().getDefaultSipFlow(attr.interfaceIndex, defaultSipFlowIndex);
            if (flow != null) {
                data.put(attr.varPrefix + BASE_VN, flow);
                sb.append(prefix + "SIP Flow [" + attr.varPrefix + BASE_VN + "] set to default value");
            }
            else {
                sb.append(prefix + "SIP Flow [" + attr.varPrefix + BASE_VN + "] is invalid, default flow "+defaultSipFlowIndex+" not found");
                hasError = true;
            }
        }            
        return hasError;
    }

    /**
     * Adds one pair, labeled with the single-flow key, only when that flow exists and has notes.
     */
    public static void GenerateReport(Map data, ArrayList<NVPair> pairList, SipFlowEditorPanel.Attr attr) {
        P_SipFlow pf = DataUtil.GetP_SipFlow(data.get(attr.varPrefix + BASE_VN));
        if (pf != null) {
            if (pf.notes != null) {
                pairList.add(new NVPair("SIP Flow [" + attr.varPrefix + BASE_VN + "]", pf.notes));
            }                
        }
    }
        
    /**
     * Returns the message in flow that theSame matches to msg, checking the given index first and
     * then scanning from the start for the first match, or null if none matches. index must be
     * valid for flow.messages, since get throws otherwise.
     */
    private static com.minobex.sp.product.coast.testcase.P_SipFlow.Msg findMessage(com.minobex.sp.product.coast.testcase.P_SipFlow.Msg msg, int index, P_SipFlow flow) {
        com.minobex.sp.product.coast.testcase.P_SipFlow.Msg tmp = flow.messages.get(index);
        if (tmp.theSame(msg)) {
            return tmp;
        }
        for (com.minobex.sp.product.coast.testcase.P_SipFlow.Msg m : flow.messages) {
            if (m.theSame(msg)) {
                System.out.println("Found the hard way?");
                return m;
            }
        }
        return null;
    }

    /**
     * Read-only header and SDP viewer for one message; the user can only toggle the use-default
     * flags and load default header or SDP text into the message.
     */
    private class DefaultMessageEditor extends JPanel implements ActionListener 
    {
        /**
         * Set together by setMessage; message is null and msgIndex is -1 when nothing is shown.
         */
        private P_SipFlow flow;
        private int msgIndex;
        private P_SipFlow.Msg message;
        
        private SipFlowEditorPanelStub owner = SipFlowEditorPanelStub.this;
        
        private JTabbedPane tabs = new JTabbedPane(SwingConstants.TOP);
        
        private JScrollPane headerScroll = new JScrollPane();
        private JScrollPane sdpScroll = new JScrollPane();
        
        private JTextPane headerPane = new JTextPane();
        private JTextPane sdpPane = new JTextPane();
        
        private JPanel headerOptions = new JPanel();
        private JPanel sdpOptions = new JPanel();
        
        private JPanel headerPanel = new JPanel();
        private JPanel sdpPanel = new JPanel();
        
        private JCheckBox useDefaultHeaders = new JCheckBox("Use Default");
        private JCheckBox useDefaultSdp = new JCheckBox("Use Default");
        
        private JButton loadHeaderButton = new JButton("Load Default");
        private JButton loadSdpButton = new JButton("Load Default");

        public DefaultMessageEditor() {
            super();
            try {
                jbInit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void jbInit() throws Exception 
        {
            this.setPreferredSize(new Dimension(255, 450));
            this.setLayout(new BorderLayout());
            
            // Panes are display-only; fillPane adds marker tokens that are not part of the stored
            // text.
            headerPane.setEditable(false);
            sdpPane.setEditable(false);
            
            this.add(tabs, BorderLayout.CENTER);
            
            headerPanel.setLayout(new BorderLayout());
            sdpPanel.setLayout(new BorderLayout());
            
            headerPanel.add(headerOptions, BorderLayout.NORTH);
            headerPanel.add(headerScroll, BorderLayout.CENTER);
            
            sdpPanel.add(sdpOptions, BorderLayout.NORTH);
            sdpPanel.add(sdpScroll, BorderLayout.CENTER);
            
            headerOptions.add(useDefaultHeaders);
            sdpOptions.add(useDefaultSdp);
            
            StyleUtil.Apply(useDefaultHeaders);
            StyleUtil.Apply(useDefaultSdp);
            
            useDefaultHeaders.addActionListener(this);
            useDefaultSdp.addActionListener(this);
            
            headerOptions.add(loadHeaderButton);
            sdpOptions.add(loadSdpButton);
            
            StyleUtil.Apply(loadHeaderButton);
            StyleUtil.Apply(loadSdpButton);
            
            loadHeaderButton.addActionListener(this);
            loadSdpButton.addActionListener(this);
            
            tabs.addTab("Header", null, headerPanel, null);
            headerScroll.setViewportView(headerPane);
            
            tabs.addTab("SDP", null, sdpPanel, null);
            sdpScroll.setViewportView(sdpPane);            
        }

        /**
         * Load buttons fetch the default flow with the shown flow's id and copy header or SDP text
         * and fillers from the matching default message into the edited one. A missing default
         * flow shows a dialog; a missing matching message changes nothing. Checkboxes write their
         * state into the message and disable the matching load button while checked, because set
         * refreshes checked parts from the default.
         */
        public void actionPerformed(ActionEvent event) {
            
            Object src = event.getSource();

            if (loadHeaderButton == src) {
                if (message != null) {
                    P_SipFlow origFlow = TasServicesFactory.Instance().getDefaultSipFlow(owner.attr.interfaceIndex, flow.id);
                    if (origFlow != null) {
                        P_SipFlow.Msg origMsg = findMessage(message, msgIndex, origFlow);
                        if (origMsg != null) {
                            message.header = origMsg.header;
                            message.headerFillers.clear();
                            message.headerFillers.addAll(origMsg.headerFillers);
                        }
                    }
                    else {
                        JOptionPane.showMessageDialog(this, "Unable to find default SIP Flow");
                    }
                }
            }
            else if (loadSdpButton == src) {
                if (message != null) {
                    P_SipFlow origFlow = TasServicesFactory.Instance().getDefaultSipFlow(owner.attr.interfaceIndex, flow.id);
                    if (origFlow != null) {
                        P_SipFlow.Msg origMsg = findMessage(message, msgIndex, origFlow);
                        if (origMsg != null) {
                            message.sdp = origMsg.sdp;
                            message.sdpFillers.clear();
                            message.sdpFillers.addAll(origMsg.sdpFillers);                            
                        }
                    }
                    else {
                        JOptionPane.showMessageDialog(this, "Unable to find default SIP Flow");
                    }
                }
            }
            else if (useDefaultHeaders == src) {
                loadHeaderButton.setEnabled(!useDefaultHeaders.isSelected());
                if (message != null) {
                    message.useDefaultHeaders = useDefaultHeaders.isSelected();
                }
            }
            else if (useDefaultSdp == src) {
                loadSdpButton.setEnabled(!useDefaultSdp.isSelected());
                if (message != null) {
                    message.useDefaultSdp = useDefaultSdp.isSelected();
                }
            }
        }

        /**
         * A null message or negative index clears both panes and disables all four controls.
         * Otherwise the checkboxes show the message's flags, the load buttons are enabled for
         * unchecked parts, and both panes are rendered through fillPane.
         */
        public void setMessage(P_SipFlow flow, int msgIndex, P_SipFlow.Msg message) {
            this.flow = flow;
            this.msgIndex = msgIndex;
            this.message = message;
            if (message == null || msgIndex < 0) {
                headerPane.setText("");
                sdpPane.setText("");
                loadHeaderButton.setEnabled(false);
                loadSdpButton.setEnabled(false);
                useDefaultHeaders.setEnabled(false);
                useDefaultSdp.setEnabled(false);
            }
            else {
                P_SipFlow.Msg m = message;
                // The boxes show the message's use-default flags, and the load buttons are
                // enabled from those states.
                useDefaultSdp.setSelected(m.useDefaultSdp);
                useDefaultHeaders.setSelected(m.useDefaultHeaders);
                loadHeaderButton.setEnabled(!useDefaultHeaders.isSelected());
                loadSdpButton.setEnabled(!useDefaultSdp.isSelected());
                useDefaultHeaders.setEnabled(true);
                useDefaultSdp.setEnabled(true);
                fillPane(headerPane, m.header, m.headerFillers);
                fillPane(sdpPane, m.sdp, m.sdpFillers);
            }
        }
        
        /**
         * Returns null, which every caller reads as no error.
         */
        public String validateMessage() {
            return null;
        }
        
        /**
         * Rebuilds the pane: plain text first, then a red "{FILL id=N}" token for each filler,
         * then a blue "{LF}" or "{CR}" in front of each newline or carriage return.
         */
        private static void fillPane(JTextPane tp, String text, ArrayList<P_SipFlow.Filler> fillers) {
            
            Document doc = tp.getDocument();
            int offset = 0;
     
            try {
                doc.remove(0, doc.getLength());
                doc.insertString(0, text, plainStyle);
            } catch (BadLocationException ble) {
                ble.printStackTrace();
            }

            for (P_SipFlow.Filler fill : fillers) {
                // Filler offsets refer to the original text, so offset adds the length of every
                // token already inserted. Example: text "abcd" with fillers at 1 (id 7) and 3 (id
                // 8): the first token goes at 1 and is 11 characters long, so the second goes at 3
                // + 11 = 14, right after "c". Positions past the end are clamped so the token is
                // appended.
                int xlen = 0, pos = offset + fill.offset;
                if (pos > doc.getLength()) {
                    pos = doc.getLength();
                }
                try {
                    doc.insertString(pos, "{FILL id="+fill.id+"}", redStyle);
                    xlen = ("{FILL id="+fill.id+"}").length();
                } catch (BadLocationException ble) {
                    ble.printStackTrace();
                }
                // If an insert fails, xlen stays 0 and later fillers are not shifted for it.
                offset += xlen;
            }
            
            // Walks backward so each marker, inserted in front of its character, only shifts text
            // already checked. Example: "a\nb" becomes "a{LF}\nb", and the newline itself stays.
            for (int i = doc.getLength() - 1; i >= 0; --i) {
                try {
                    if (doc.getText(i, 1).equals("\n")) {
                        doc.insertString(i, "{LF}", blueStyle);
                    }
                    else if (doc.getText(i, 1).equals("\r")) {
                        doc.insertString(i, "{CR}", blueStyle);
                    }
                } catch (BadLocationException ble) {
                    ble.printStackTrace();
                }
            }
            
            // The caret moves to the start, so the pane shows the top of the new text.
            tp.setCaretPosition(0);
        }
    }
}
