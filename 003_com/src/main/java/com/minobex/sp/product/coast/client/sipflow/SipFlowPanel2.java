/*
 * Edits the SIP flow setting of one interface in one of three shapes: a regular numbered flow (id
 * 999 is handled as a super flow), a list of up to 10 ODC scripts, or a single supplementary
 * script. set(Map) loads the state from an argument map and picks a layout. setMessageFlow,
 * setOdcMode, setSupplementaryEnabled and filterSuperFlow switch between layouts that rearrange
 * the same editorHolder, mainSplit and outerSplit. List selections reach the shared
 * SipMessageEditor through valueChanged and refreshSelectedMsg, and its commitEdits is called
 * before it is pointed at another message. validate(Map) writes the edited flow or scripts back
 * into the map, and the toolbar opens and saves templates through RepositoryClient.
 */
package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.RepositoryClient;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.client.sipflow.StepEditorPanel.MessageRow;
import com.minobex.sp.product.coast.comm.sip.DefaultSipFlowStore;
import com.minobex.sp.product.coast.comm.sip.SipFlowInfo;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.ModelWidgetInterface;
import com.minobex.sp.product.coast.testcase.P_SipFlow;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Action;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Msg;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Script;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Step;
import com.minobex.sp.product.coast.testcase.SipFlowEditorPanel;
import com.minobex.sp.product.coast.testcase.SipFlowEditorPanel.Attr;
import com.minobex.sp.product.coast.testcase.SipFlowEditorPanel.SipFlowEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Node;

/**
 * Acts as listener for its own buttons, check boxes, list selections, property changes and drops
 * onto the step message list. actionPerformed dispatches by event source, and nearly every path
 * ends in enableFields, which recomputes which controls are usable for the current mode.
 */
public final class SipFlowPanel2 extends JPanel implements ModelWidgetInterface, SipFlowEditor, DropTargetListener, ActionListener, PropertyChangeListener, ListSelectionListener {
    /**
     * Supplies the interface index used to pick DefaultSipFlowStore and the sub-panels, the
     * interface name stamped onto every flow, and varPrefix, which forms the map keys
     * varPrefix+"SipFlow", varPrefix+"SipFlowCnt" and varPrefix+"SipFlow"+i.
     */
    private final Attr attr;
    
    /**
     * validate only checks and writes arguments while this is 0; with any other value it returns
     * null and leaves the map untouched.
     */
    private int displayState;
    /**
     * Static, so one value is shared by every panel instance: the size of the last undocked
     * dialog, reused for the next one. While it is still null, the first undock sizes the dialog
     * to the main menu window.
     */
    private static Dimension lastDialogSize = null;
    private static boolean dialogSizeSet = false;
    /**
     * Location of the outerSplit divider between the script list and the editors. It is saved
     * before layouts or undocking change outerSplit, and restored afterwards; it starts at 80.
     */
    private int leftDividerPos = 80;
    
    /**
     * Limits the "Unable to find default" message dialogs to one per panel instance, while the
     * matching log line is still written each time.
     */
    private boolean defaultWarned = false;

    /**
     * Widget-level enable flag, combined with the Swing enabled state in enableFields; the message
     * editor is only editable when both are true.
     */
    private boolean widgetEnabled = true;
    
    /**
     * A positive value selects a regular flow, with 999 meaning the super flow shown in
     * superFlowPanel. Zero or less means one of the script modes, chosen by odcMode and
     * supplementaryMode.
     */
    private int currentFlowId = 0; // ID of flow to affect/edit
    private boolean odcMode;
    private boolean supplementaryMode;
    private int libraryId = -1;
    private String flowName = "";
    
    /**
     * Last filter given to filterSuperFlow in regular mode. updateFlow passes it back in, so
     * reloading a super flow keeps the same filtering.
     */
    private Map<String, Boolean> superFilters = new HashMap<>();
    
    /**
     * scriptList is built on this very list object, so the code clears and adds to it in place
     * instead of assigning a new list, then fires the table model so the table redraws.
     */
    private final ArrayList<P_SipFlow> scripts = new ArrayList<>(); // ODC scripts
    /**
     * Points at the entry of scripts selected in the table, or is null when no row is selected.
     * selectScript compares it by reference with list entries to tell whether the selection
     * changed.
     */
    private P_SipFlow odcScript = new P_SipFlow(); // used when in ODC mode
    private P_SipFlow scriptFlow = new P_SipFlow(); // non-ODC script
    private P_SipFlow currentFlow = null; // used when in regular mode
    /**
     * Message currently shown in the message editor. It is compared by reference so that
     * re-selecting the same row neither commits edits again nor re-shows the message.
     */
    private P_SipFlow.Msg lastMsg = null;
    /**
     * Set by setFileTransferringInfo and passed to validateRtpVoiceDmfProperty when scripts are
     * validated.
     */
    private String[] transferFiles = null;

    /**
     * Keyed by flow id. It keeps the edited copy of a regular or super flow when another flow is
     * chosen, so returning to that id restores the edits instead of reloading the default from
     * DefaultSipFlowStore.
     */
    private final Map<Integer, P_SipFlow> flowCache = new HashMap<>();

    private final JPanel editorHolder = new JPanel();
    private final JToolBar toolBar = new JToolBar();
    private final JButton openButton = new JButton();
    private final JButton saveButton = new JButton();
    /**
     * Read-only field showing "library/name" of the last template. When empty and not in ODC mode
     * it paints a light gray hint, with its baseline 5 pixels above the bottom edge, after the
     * normal painting.
     */
    private final JTextField nameField = new JTextField() {
        @Override
		public final void paint(Graphics g) {
            super.paint(g);
            if (getText().length() == 0 && !odcMode) {
                Color orig = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.drawString("Last Saved/Opened SIP Flow Template (none)", 2, getHeight() - 5);
                g.setColor(orig);
            }
        }
    };
    private final JButton undockButton = new JButton();
    private JSplitPane mainSplit = new JSplitPane();
    private JTabbedPane tabs = new JTabbedPane();
    
    private SipFlowScriptPanel builtInsPanel;
    private SipFlowActionPanel actionsPanel;
    private SipMessageEditor messagePanel;
    private SipFlowPanel3 flowPanel = new SipFlowPanel3(0);
    private StepEditorPanel stepPanel; // ODC action/message selector
    private SipFlowPanel3 superFlowPanel;

    private JSplitPane outerSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private ScriptsPanel scriptList;
    
    /**
     * Builds the panel with a default Attr, which then supplies the interface index, name and key
     * prefix.
     */
    public SipFlowPanel2() {
        this(new Attr());
    }
    
    /**
     * Order matters: both script holders get the interface name first, and scriptList is given the
     * same scripts list that set and openTemplate later change. odcScript is added, so the list
     * starts with one entry. The sub-panels are all built for attr.interfaceIndex before jbInit
     * wires listeners to them. Any Throwable from jbInit is printed and construction still
     * completes.
     */
    public SipFlowPanel2(Attr attr) {
        this.attr = attr;
        this.odcScript.interfaceName = this.attr.getInterfaceName();
        this.scriptFlow.interfaceName = this.odcScript.interfaceName;
        this.scriptList = new ScriptsPanel(this.scripts, this);
        this.messagePanel = new SipMessageEditor(attr.interfaceIndex);
        this.builtInsPanel = new SipFlowScriptPanel(attr.interfaceIndex);
        this.actionsPanel = new SipFlowActionPanel(attr.interfaceIndex);
        this.stepPanel = new StepEditorPanel(attr.interfaceIndex);
        this.superFlowPanel = new SipFlowPanel3(attr.interfaceIndex);        
        // The DropTarget attaches itself to stepPanel.messageList, so drops on that list reach
        // drop() without a reference being kept here.
        new DropTarget(stepPanel.messageList, this);
        scripts.add(odcScript);
        try {
            jbInit();
        }
        catch(Throwable e)  {
            e.printStackTrace();
        }
    }

    private static final Insets toolBarInsets = new Insets(1, 1, 1, 1);
    private static Dimension buttonSize = new Dimension(25, 20);
    private static Insets noInsets = new Insets(0, 0, 0, 0);
    
    /**
     * Builds the regular-flow layout: editorHolder, with the toolbar at the top and flowPanel in
     * the centre, sits on the left of mainSplit, and the tabs sit on the right. Other layouts
     * later swap the centre of editorHolder and may wrap mainSplit in outerSplit. Open, save and
     * undock all report to actionPerformed.
     */
    private void jbInit() throws Exception {
        this.setPreferredSize(new Dimension(755, 450));
        this.setLayout(new BorderLayout(0, 0));
        editorHolder.setLayout(new BorderLayout());
        editorHolder.add(flowPanel, BorderLayout.CENTER);
        editorHolder.add(toolBar, BorderLayout.NORTH);
        toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
        toolBar.setFloatable(false);
        StyleUtil.Apply(openButton);
        toolBar.add(openButton);
        openButton.setIcon(Icons.OPEN_ICON_16);
        openButton.setMnemonic('O');
        openButton.addActionListener(this);
        StyleUtil.Apply(saveButton);
        toolBar.add(saveButton);
        saveButton.setIcon(Icons.SAVE_ICON_16);
        saveButton.setMnemonic('S');
        saveButton.addActionListener(this);
        toolBar.addSeparator();
        toolBar.add(nameField);
        toolBar.add(Box.createGlue());
        StyleUtil.Apply(undockButton);
        toolBar.add(undockButton);
        undockButton.setIcon(Icons.UNDOCK_16);
        undockButton.setMnemonic('D');
        undockButton.addActionListener(this);
        nameField.setEditable(false);
        undockButton.setPreferredSize(buttonSize);
        undockButton.setMargin(noInsets);
        openButton.setPreferredSize(buttonSize);
        openButton.setMargin(noInsets);
        saveButton.setPreferredSize(buttonSize);
        saveButton.setMargin(noInsets);
        toolBar.setMargin(toolBarInsets);
        openButton.setToolTipText(Strings.InBoldHtml("Open an existing SIP Flow Template (Alt-O)"));
        saveButton.setToolTipText(Strings.InBoldHtml("Save selected SIP Flow as a Template (Alt-S)"));
        nameField.setToolTipText(Strings.InBoldHtml("Displays the last opened/saved SIP Flow Template"));
        undockButton.setToolTipText(Strings.InBoldHtml("Pop out the SIP Flow into a resizable dialog"));
        
        mainSplit.setResizeWeight(0.5);
        mainSplit.setDividerSize(5);
        this.add(mainSplit);
        mainSplit.setLeftComponent(editorHolder);
        editorHolder.setMinimumSize(new Dimension(100, 100));
        
        flowPanel.rowList.addListSelectionListener(this);
        stepPanel.messageList.addListSelectionListener(this);
        superFlowPanel.rowList.addListSelectionListener(this);

        mainSplit.setRightComponent(tabs);
        // The order of these tabs fixes the indexes used elsewhere with setEnabledAt and
        // setSelectedIndex: 0 Message, 1 Actions, 2 Built-ins.
        tabs.addTab("Message", messagePanel);
        tabs.addTab("Actions", actionsPanel);
        tabs.addTab("Built-ins", builtInsPanel);
                
        mainSplit.setDividerLocation(0.5);
        // The proportional call above depends on the split already having a size; this pixel call
        // then sets the divider to 400 regardless.
        mainSplit.setDividerLocation(400);

        // All three "use default" check boxes report here, so that ticking one makes the message
        // editor read-only and unticking it makes it editable again.
        flowPanel.useDefaultBox.addActionListener(this);
        stepPanel.useDefaultBox.addActionListener(this);
        superFlowPanel.useDefaultBox.addActionListener(this);
        
        // Both panels call back into actionPerformed with their own buttons as the event source,
        // which is how actionsPanel.addButton and builtInsPanel.setButton are recognised there.
        actionsPanel.actionListener = this; // actionEvents from addButton
        builtInsPanel.listener = this;  // actionEvents from setButton
        
        AbstractAction act = new AbstractAction() {
            public final void actionPerformed(ActionEvent e) {
                MainMenu.getInstance().loadWebPage("help/params/ims/sip_control.htm", "_blank");
            }
        };
        // F1 or Ctrl+F1, while focus is anywhere inside mainSplit, opens the SIP control help page
        // through MainMenu.
        mainSplit.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "openHelp");
        mainSplit.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
        mainSplit.getActionMap().put("openHelp", act);
    }
    
    @Override
    public final void setDisplayState(int state) {
        displayState = state;
    }
    
    @Override
    public final void set(Map args) {
        final String ifType = DataUtil.GetString(args.get("TestType"));
        
        // For the "IMS-NODE" test type, unsupported scripts are removed from the built-ins panel,
        // and built-ins with ids 30 and 31 are skipped in the loop below.
        if ("IMS-NODE".equals(ifType)) builtInsPanel.removeUnsupportedScripts();
        
        scripts.clear(); // remove old, add new ODC scripts
        // Populate known built-ins (for this interface)
        final ArrayList<Script> allBuiltIns;
        // Each non-supplementary built-in becomes a fresh P_SipFlow with id 0, ODC script mode,
        // the default flag on and this interface's name. The step panel rebuilds its callers for
        // it before it joins the list.
        for(Script sbi : (allBuiltIns = DefaultSipFlowStore.Instance(this.attr.interfaceIndex).getScripts())) {
            if (sbi.supplementary) continue;
            if ("IMS-NODE".equals(ifType) && (sbi.id == 30 || sbi.id == 31)) continue;
            final P_SipFlow script = new P_SipFlow(sbi);
            script.interfaceName = attr.getInterfaceName(); // overwrite
            script.id = 0;
            script.mode = P_SipFlow.MODE_ODC_SCRIPT;
            script.notes = sbi.notes;
            script.name = sbi.getName();
            script.useDefault = true;
            stepPanel.rebuildCallers(script);
            scripts.add(script);
        }

        P_SipFlow flow;
        if ((flow = DataUtil.GetP_SipFlow(args.get(attr.varPrefix + "SipFlow"))) != null) {
            flow.interfaceName = attr.getInterfaceName(); // overwrite
            new P_SipFlow(flow);
            // A normal flow with a positive id becomes the regular flow being edited. updateFlow
            // then copies it and merges it with the store's default for that id, showing it in
            // flowPanel or, for 999, in superFlowPanel.
            if (flow.isNormal() && flow.id > 0) {
                // Standard SipFlow
                currentFlowId = flow.id;
                currentFlow = new P_SipFlow(flow);
                updateFlow(); // merge with default SIP Flow
            }
            else if (flow.isOdc()) {
                currentFlowId = 0;
                odcScript = new P_SipFlow(flow);
                scripts.clear(); // the stored script replaces the built-ins, as a valid count does below
                scripts.add(odcScript);
                scriptList.model.fireTableDataChanged();
                messagePanel.showMessage(odcScript, -1, null);
                refreshEditors();
                layoutOdcScripts();
            }
            else if (flow.isSupplementaryScript() || (flow.id == 0 && true)) {
                currentFlowId = 0;
                scriptFlow = new P_SipFlow(flow);
                messagePanel.showMessage(scriptFlow, -1, null);
                refreshEditors();
                layoutSupplementary();
            }
            else {
                // unknown
            }
            // The name field shows "library/name" only when the name is non-empty and the library
            // id resolves in ConfigInfoCache. Otherwise it is left empty, and the gray hint paints
            // instead.
            libraryId = flow.library;
            flowName = flow.name;
            final LibraryInfo li = ConfigInfoCache.getInstance().getLibrary(libraryId);
            nameField.setText((flowName.length() > 0 && li != null) ? (li.toString() + "/" + flowName) : "");

            enableFields();
            return;
        }

        // null, empty, invalid, negative, or 0 reverts back to ODC MODE
        currentFlowId = 0;
        
        // Example: an absent count, 0 or 11 falls back to 1 and keeps the built-ins, so a valid
        // SipFlow1 is appended after them. A count of 3 clears the list and reads SipFlow1 to
        // SipFlow3, and absent keys are skipped.
        Long _scnt = DataUtil.GetLong(args.get(attr.varPrefix + "SipFlowCnt"));
        if (_scnt == null || _scnt < 1 || _scnt > 10) {
            _scnt = 1L;
        }
        else if (_scnt > 0) scripts.clear(); // only remove previous items if count is valid
        for(int i = 1; i <= _scnt && i <= 10; ++i) {
            if ((flow = DataUtil.GetP_SipFlow(args.get(attr.varPrefix + "SipFlow" + i))) != null) {
                // Flows that are not ODC are logged but still added, so validate later restamps
                // their mode along with the rest.
                if (flow.isOdc()) {
                    scripts.add(new P_SipFlow(flow));
                }
                else {
                    ClientLog.log("SFEPI.INVALID SIP SCRIPT TYPE"); 
                    scripts.add(new P_SipFlow(flow));
                }
            }
        }
        scriptList.model.fireTableDataChanged();
        layoutOdcScripts();
        refreshEditors();
        enableFields();
    }
    
    /**
     * Reports 0 whenever no regular flow object is loaded, even if currentFlowId holds a positive
     * value.
     */
    public final int getCurrentMessageFlowId() {
        return currentFlow != null ? currentFlowId : 0;
    }
    
    /**
     * Copies a built-in script's steps, notes, name and flags into the script being edited.
     * Regular-flow mode and a null script are rejected with an error dialog. In ODC mode the
     * selected odcScript is changed in place, so its entry in scripts stays the same object and
     * only that table row is refreshed. Otherwise scriptFlow is overwritten and its layout is
     * redone.
     */
    private void addBuiltin(Script script) {
        if (currentFlowId > 0) {
            showError("Must be using Supplemental Services to add a Builtin Flow", this);
        }
        else if (script == null) {
            showError("Builtin Flow not selected", this);
        }
        else if (odcMode) {
            // Finishes any cell edit in the script table before the selected script's fields are
            // replaced.
            scriptList.completeEdits();
            odcScript.id = currentFlowId;
            odcScript.mode = supplementaryMode ? P_SipFlow.MODE_ODC_SUPPLEMENTARY : P_SipFlow.MODE_ODC_SCRIPT;
            odcScript.steps.clear();
            odcScript.steps.addAll(script.steps);
            odcScript.notes = script.notes;
            odcScript.name = script.getName();
            odcScript.useDefault = true;
            odcScript.reset = script.reset;
            stepPanel.setFlow(odcScript);
            scriptList.model.fireTableRowsUpdated(scripts.indexOf(odcScript), scripts.indexOf(odcScript));
            // The divider is saved first because layoutOdcScripts re-adds outerSplit and sets its
            // divider back to leftDividerPos.
            leftDividerPos = outerSplit.getDividerLocation();
            layoutOdcScripts();
            repaint();
        }
        else {
            scriptFlow.id = 0;
            scriptFlow.mode = P_SipFlow.MODE_SCRIPT;
            scriptFlow.steps.clear();
            scriptFlow.steps.addAll(script.steps);
            scriptFlow.notes = script.notes;
            scriptFlow.name = script.getName();
            scriptFlow.useDefault = true;
            // In supplementary mode the reset flag is always set, unlike the ODC branch, which
            // copies it from the built-in.
            scriptFlow.reset = true;
            layoutSupplementary();
            repaint();
        }
    }
    
    /**
     * Recomputes the step panel's callers before rebuilding its rows, so the rows are built from
     * current caller data.
     */
    private void refreshEditors() {
        stepPanel.refreshCallers();
        stepPanel.rebuildRowList();
    }

    @Override
    public final void setNumberOfSubscribers(int count) {
        stepPanel.totalSubs = count;
    }
    
    @Override
    public final void setFileTransferringInfo(ArrayList<String> nodes, String[] infos) {
        this.transferFiles = infos;
    }
    
    @Override
    public final void setGeneratedFiles(ArrayList<String> files) {
    }
    
    @Override
    public final void setMessageFlow(int flowIdnum) {
        P_SipFlow flow;
        if (flowIdnum > 0) {
            // Regular Flows
        	if (currentFlow != null && currentFlow.id != currentFlowId) {
        		ClientLog.log("SFEPI.BAD REGULAR FLOW ID? " + currentFlowId + " != " + flowIdnum + " I/F=" + attr.getInterfaceName());
        		currentFlow.id = currentFlowId;
        	}
            // A reload only happens when the id changes or nothing is loaded; asking again for the
            // current id just re-shows the flow.
            if (currentFlowId != flowIdnum || currentFlow == null) {
                // True only when a regular flow was being edited before, so the outgoing flow is
                // cached only in that case. A flow left over from a script mode is not stored.
                final boolean changed = currentFlowId > 0;
                currentFlowId = flowIdnum;
                flow = flowCache.get(flowIdnum);
                if (flow == null) {
                    flow = DefaultSipFlowStore.Instance(attr.interfaceIndex).getDefaultSipFlow(flowIdnum);
                    ClientLog.log("SFEPI.ReLoaded: flow_id=" + flowIdnum + ": " + (flow == null ? flow : flow.id) + " I/F=" + attr.getInterfaceName());
                    final String stack = "stack: " + AppLogger.stackTrace(new Throwable());
                }
                
                // Super flows may not be found with this call, so see if there is a DEFAULT super flow to use 
                if (flow == null && (flowIdnum == 1 || flowIdnum == 999)) {
                    if ((flow = DefaultSipFlowStore.Instance(attr.interfaceIndex).getDefaultSipFlow(999)) != null) {
                    	flowIdnum = 999; // Super Default FLow
                    }
                }
                if (flow == null) {
                    flow = new P_SipFlow();
                    ClientLog.log("SFEPI.setFlow unable to find default SIP Flow" + flowIdnum);
                    if (!defaultWarned) JOptionPane.showMessageDialog(this, "Unable to find default SIP Flow, will provide blank flow");
                    defaultWarned = true;
                }
                // The flow object, whether cached, default or blank, is stamped with the id,
                // because later caching and enableFields read currentFlow.id.
                flow.id = flowIdnum;
                
                if (currentFlow != null) {
                    // Commit edits of the previous flow
                    String err;
                    if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.setFlow ERROR: " + err);
                    
                    if (changed) {
                        // Only cache if already editing/tracking a regular flow
                        flowCache.put(currentFlow.id, currentFlow);
                    }
                }
                currentFlow = flow;
            }
            if (currentFlow != null) {
                messagePanel.showMessage(currentFlow, -1, null);
                layoutFlow();
                // A synthetic event from flowPanel's check box runs the check-box branch of
                // actionPerformed, which sets the editor's edit state, and then enableFields.
                actionPerformed(new ActionEvent(flowPanel.useDefaultBox, 0, "update"));
            }
        }
        else if (odcMode) {
            // ODC SCRIPT
            stepPanel.updateEnabledState();
            if (flowIdnum > 0) ClientLog.log("SFEPI.BAD ODC ID? " + currentFlowId + " != " + flowIdnum + " I/F=" + attr.getInterfaceName());
            // True when leaving a regular flow. The regular flow's edits are then committed and
            // cached under its id, so choosing that id again restores them.
            final boolean newODC = currentFlowId > 0;
            currentFlowId = flowIdnum;
            // With odcMode true this equals supplementaryMode; it decides whether supplementary
            // actions and built-ins are listed.
            final boolean allowed = !odcMode || supplementaryMode;
            actionsPanel.setShowSupplementary(allowed);
            actionsPanel.setShowOdcOnly(odcMode);
            builtInsPanel.setShowSupplementary(allowed);
            builtInsPanel.setShowOdcOnly(odcMode);
            String err;
            if (newODC) {
                if (currentFlow != null) {
                    if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.setFlow ERROR: " + err);
                    flowCache.put(currentFlow.id, currentFlow);
                }
            }
            else {
                if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.setFlow ERROR: " + err);
            }
            messagePanel.showMessage(odcScript, -1, null);
            layoutOdcScripts();
            actionPerformed(new ActionEvent(stepPanel.useDefaultBox, 0, "update"));
            enableFields();
        }
        else if (supplementaryMode) {
            // Supplementary script
            stepPanel.updateEnabledState();
            if (flowIdnum > 0) ClientLog.log("SFEPI.BAD SCRIPT ID? " + currentFlowId + " != " + flowIdnum + " I/F=" + attr.getInterfaceName());
            final boolean newODC = currentFlowId > 0;
            currentFlowId = flowIdnum;
            final boolean allowed = !odcMode || supplementaryMode;
            actionsPanel.setShowSupplementary(allowed);
            actionsPanel.setShowOdcOnly(odcMode);
            builtInsPanel.setShowSupplementary(allowed);
            builtInsPanel.setShowOdcOnly(odcMode);
            String err;
            if (newODC) {
                if (currentFlow != null) {
                    if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.setFlow ERROR: " + err);
                    flowCache.put(currentFlow.id, currentFlow);
                }
            }
            else {
                if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.setFlow ERROR: " + err);
            }
            messagePanel.showMessage(scriptFlow, -1, null);
            layoutSupplementary();
            actionPerformed(new ActionEvent(stepPanel.useDefaultBox, 0, "update"));
            enableFields();
        }
        else {
            // Regular Flow mode, and invalid?
            ClientLog.log("SFEPI.WRONG MESSAGE TYPE");
        }
        // Actions and built-ins only apply to scripts, so these two tabs are disabled while any
        // positive flow id is active.
        tabs.setEnabledAt(1, currentFlowId <= 0);
        tabs.setEnabledAt(2, currentFlowId <= 0);
    }
    
    @Override
    public final void filterSuperFlow(Map<String, Boolean> filter) {
        if (supplementaryMode || odcMode) {
            final boolean allowed = attr.interfaceIndex == 0 && filter.get("Prec") != null;
            actionsPanel.setShowRestricted(allowed);
            return;
        }
        String err;
        if (currentFlow != null && (err = messagePanel.commitEdits()) != null) {
            ClientLog.log("SFEPI.setFlow ERROR: " + err);
        }
        // The super flow is fetched only when not already on 999. When neither the cache nor the
        // store has one, a warning is shown once and currentFlow is left as it was.
        if (currentFlowId != 999 || currentFlow == null) {
            currentFlowId = 999;
            P_SipFlow flow;
            if ((flow = flowCache.get(999)) == null) flow = DefaultSipFlowStore.Instance(attr.interfaceIndex).getSuperFlow();
            if (flow == null) {
                ClientLog.log("SFEPI.setFlow unable to find default Super Flow SIP Flow");
                if (!defaultWarned) JOptionPane.showMessageDialog(this, "Unable to find default Super Flow SIP Flow");
                defaultWarned = true;
            }
            else {
                flow.id = 999;
                currentFlow = flow;
            }
        }
        
        if (currentFlow != null) {
            currentFlow.id = currentFlowId;
            messagePanel.showMessage(currentFlow, -1, null);
            layoutFlow();
            actionPerformed(new ActionEvent(superFlowPanel.useDefaultBox, 0, "update"));
        }
        
        if (currentFlow == null) return;
        // The filter is applied to the flow object itself, after it has been shown once.
        // superFlowPanel.setFlow is called again at the end so the panel shows the filtered flow.
        currentFlow.filterSuperFlow(filter);
        openButton.setToolTipText(Strings.InBoldHtml("Open an existing SIP Flow Template (Alt-O)"));
        saveButton.setToolTipText(Strings.InBoldHtml("Save selected SIP Flow as a Template (Alt-S)"));
        nameField.setToolTipText(Strings.InBoldHtml("Displays the last opened/saved SIP Flow Template"));
        undockButton.setToolTipText(Strings.InBoldHtml("Pop out the SIP Flow into a resizable dialog"));
        // The divider is read before mainSplit is removed and written back after it is re-added,
        // so the split chosen by the user survives the layout switch.
        final int loc = mainSplit.getDividerLocation();
        this.remove(mainSplit);
        this.remove(outerSplit);
        superFlowPanel.useDefaultBox.setSelected(currentFlow.useDefault);
        editorHolder.remove(stepPanel);
        editorHolder.remove(flowPanel);
        editorHolder.remove(outerSplit);
        editorHolder.add(superFlowPanel, BorderLayout.CENTER);
        superFlowPanel.setFlow(currentFlow);
        this.add(mainSplit);
        mainSplit.setDividerLocation(loc);
        tabs.setEnabledAt(0, true);
        tabs.setEnabledAt(1, false);
        tabs.setEnabledAt(2, false);
        this.invalidate();
        // A null event is accepted because valueChanged reads its argument only in its error log.
        // The call syncs the message editor with the current list selection.
        valueChanged(null);
        superFlowPanel.setFlow(currentFlow);
        this.superFilters = filter;
    }
    
    @Override
    public final void filterActions(Map<String, Boolean> filter) {
        actionsPanel.setFilters(filter);
    }
    
    @Override
    public final void setOdcMode(boolean enabled) {
        if (odcMode != enabled) {
            odcMode = enabled;
            final boolean allowed = !odcMode || supplementaryMode;
            actionsPanel.setShowSupplementary(allowed);
            actionsPanel.setShowOdcOnly(odcMode);
            builtInsPanel.setShowSupplementary(allowed);
            builtInsPanel.setShowOdcOnly(odcMode);
            if (enabled) {
                layoutOdcScripts();
            }
            else if (supplementaryMode) {
                layoutSupplementary();
            }
        }
    }
    
    @Override
    public final void setSupplementaryEnabled(boolean enabled) {
        if (supplementaryMode != enabled) {
            supplementaryMode = enabled;
            for(P_SipFlow script : scripts) {
                script.mode = supplementaryMode ? P_SipFlow.MODE_ODC_SUPPLEMENTARY : P_SipFlow.MODE_ODC_SCRIPT;
            }
            final boolean allowed = !odcMode || supplementaryMode;
            actionsPanel.setShowSupplementary(allowed);
            actionsPanel.setShowOdcOnly(odcMode);
            builtInsPanel.setShowSupplementary(allowed);
            builtInsPanel.setShowOdcOnly(odcMode);
            if (enabled && !odcMode) {
                layoutSupplementary();
            }
        }
    }
    
    // ODC Scripts (for Supplementary Scripts, use layoutSupplementary())
    private void layoutOdcScripts() {
        openButton.setToolTipText(Strings.InBoldHtml("Open an existing SIP Script Template (Alt-O)"));
        saveButton.setToolTipText(Strings.InBoldHtml("Save selected SIP Script as a Template (Alt-S)"));
        nameField.setToolTipText(Strings.InBoldHtml("Displays the last SIP Script name (And last saved template library/name)"));
        undockButton.setToolTipText(Strings.InBoldHtml("Pop out the selected SIP Script into a resizable dialog"));
        for(P_SipFlow script : scripts) {
        	script.mode = supplementaryMode ? P_SipFlow.MODE_ODC_SUPPLEMENTARY : P_SipFlow.MODE_ODC_SCRIPT;
        }
        final int loc = mainSplit.getDividerLocation();
        this.remove(mainSplit);
        this.remove(outerSplit);
        editorHolder.remove(flowPanel);
        editorHolder.remove(superFlowPanel);
        editorHolder.remove(stepPanel);
        editorHolder.add(stepPanel, BorderLayout.CENTER);
        outerSplit.setRightComponent(mainSplit);
        outerSplit.setLeftComponent(scriptList);
        // odcScript is replaced by a fresh flow that is not in scripts, so selectFromTable always
        // treats the selected row as a new selection and loads it. With no row selected, the
        // deselect path runs, commits and validates, and then odcScript becomes null.
        odcScript = new P_SipFlow(attr.getInterfaceName());
        selectFromTable();
        this.add(outerSplit);
        outerSplit.setDividerLocation(leftDividerPos);
        mainSplit.setDividerLocation(loc);
        this.invalidate();
        valueChanged(null);
    }
    
    /**
     * Shows scriptFlow alone in stepPanel, without the script table. The check boxes are taken
     * from the script, and the name field is refreshed from the panel-wide library and name.
     */
    private void layoutSupplementary() {
        openButton.setToolTipText(Strings.InBoldHtml("Open an existing SIP Supplementary Script Template (Alt-O)"));
        saveButton.setToolTipText(Strings.InBoldHtml("Save selected SIP Supplementary Script as a Template (Alt-S)"));
        nameField.setToolTipText(Strings.InBoldHtml("Displays the last opened/saved SIP Supplementary Script Template"));
        undockButton.setToolTipText(Strings.InBoldHtml("Pop out the SIP Supplementary Script into a resizable dialog"));
        scriptFlow.mode = P_SipFlow.MODE_SCRIPT;
        final int loc = mainSplit.getDividerLocation();
        this.remove(mainSplit);
        this.remove(outerSplit);
        editorHolder.remove(flowPanel);
        editorHolder.remove(superFlowPanel);
        editorHolder.remove(stepPanel);
        editorHolder.add(stepPanel, BorderLayout.CENTER);
        stepPanel.setFlow(scriptFlow);
        stepPanel.useDefaultBox.setSelected(scriptFlow.useDefault);
        stepPanel.userFieldsBox.setSelected(scriptFlow.userFieldsEn);
        this.add(mainSplit);
        mainSplit.setDividerLocation(loc);
        this.invalidate();
        final LibraryInfo li = ConfigInfoCache.getInstance().getLibrary(libraryId);
        nameField.setText((flowName.length() > 0 && li != null) ? (li.toString() + "/" + flowName) : "");
        valueChanged(null);
    }
    
    // Regular SIP Flow
    private void layoutFlow() {
        openButton.setToolTipText(Strings.InBoldHtml("Open an existing SIP Flow Template (Alt-O)"));
        saveButton.setToolTipText(Strings.InBoldHtml("Save selected SIP Flow as a Template (Alt-S)"));
        nameField.setToolTipText(Strings.InBoldHtml("Displays the last opened/saved SIP Flow Template"));
        undockButton.setToolTipText(Strings.InBoldHtml("Pop out the SIP Flow into a resizable dialog"));
        final int loc = mainSplit.getDividerLocation();
        this.remove(mainSplit);
        this.remove(outerSplit);
        flowPanel.useDefaultBox.setSelected(currentFlow.useDefault);
        editorHolder.remove(stepPanel);
        editorHolder.remove(superFlowPanel);
        editorHolder.remove(outerSplit);
        editorHolder.add(flowPanel, BorderLayout.CENTER);
        flowPanel.setFlow(currentFlow);
        this.add(mainSplit);
        mainSplit.setDividerLocation(loc);
        this.invalidate();
        valueChanged(null);
    }
    
    /**
     * Returns null on success, or the commit or validation error that kept the selection from
     * changing.
     */
    private String selectFromTable() {
        final int idx = scriptList.table.getSelectedRow();
        return selectScript(idx);
    }
    
    /**
     * Switches odcScript to row idx, or to none when idx is negative. Before the switch, the
     * message editor and step panel must both validate; if either fails, the error is returned and
     * the current script stays selected. Re-selecting the current script only refreshes the name
     * field and returns before refreshSelectedMsg. For a selected script the name field falls back
     * to the bare script name when no library resolves, for example "myScript" instead of
     * "lib/myScript".
     */
    private String selectScript(int idx) {
        if (idx < 0) {
            if (odcScript == null) return null;
            String err;
            if ((err = messagePanel.commitEdits()) != null) return err;
            if ((err = stepPanel.getValidationError()) != null) return err;
            odcScript = null;
            stepPanel.setFlow(new P_SipFlow(attr.getInterfaceName()));
            stepPanel.useDefaultBox.setSelected(true);
            stepPanel.userFieldsBox.setSelected(false);
            stepPanel.setEnabled(false);
            stepPanel.updateEnabledState();
            nameField.setText("");
        }
        else {
            final P_SipFlow newODC = scripts.get(idx);
            if (newODC == odcScript) {
                final LibraryInfo li = ConfigInfoCache.getInstance().getLibrary(odcScript.library);
                nameField.setText((odcScript.name.length() > 0 && li != null) ? (li.toString() + "/" + odcScript.name) : odcScript.name);
                return null;
            }
            if (newODC == null) return "Invalid selection";
            String err;
            if ((err = messagePanel.commitEdits()) != null) return err;
            if ((err = stepPanel.getValidationError()) != null) return err;
            odcScript = newODC;
            stepPanel.setFlow(odcScript);
            stepPanel.useDefaultBox.setSelected(odcScript.useDefault);
            stepPanel.userFieldsBox.setSelected(odcScript.userFieldsEn);
            stepPanel.setEnabled(true);
            stepPanel.updateEnabledState();
            final LibraryInfo li = ConfigInfoCache.getInstance().getLibrary(odcScript.library);
            nameField.setText((odcScript.name.length() > 0 && li != null) ? (li.toString() + "/" + odcScript.name) : odcScript.name);
        }
        refreshSelectedMsg();
        return null;
    }
    
    /**
     * Returns the script names in table order, one per entry, including empty names.
     */
    public final ArrayList<String> getScripts() {
        final ArrayList<String> out = new ArrayList<String>();
        for(P_SipFlow script : scripts) {
            out.add(script.name);
        }
        return out;
    }
    
    @Override
    public final void enableFields() {
        SSEJFrame.EnableComps(this, isEnabled() && widgetEnabled);
        // Taken when a positive flow id is active and the loaded flow, if any, also carries a
        // positive id.
        if (currentFlowId > 0 && (currentFlow == null || currentFlow.id > 0)) {
            if (currentFlowId == 999) {
            	superFlowPanel.setEnabled(isEnabled());
            	superFlowPanel.updateEnabledState();
                // A ticked "use default" box means the flow's defaults are used as they are, so
                // the message editor is made read-only.
                if (superFlowPanel.useDefaultBox.isSelected()) {
                    messagePanel.setEditState(false, false);
                }
                else {
                    messagePanel.setEditState(widgetEnabled, isEnabled());
                }
                
            	// Only the super-flow lookup is guarded: an exception from the index lookup is
            	// logged and the code falls through to show no message.
            	try {
            		int idx;
            		Msg msg;
            		if ((idx = superFlowPanel.selectedMessageIndex()) >= 0 && (msg = currentFlow.messages.get(idx)) != null) {
                        messagePanel.showMessage(currentFlow, idx, msg);
                		tabs.setSelectedIndex(0);
                        return;
            		}
            	}
            	catch(Exception ex) {
            		ClientLog.log("SFEPI.selectflow issue: " + ex);
            		ex.printStackTrace();
            	}
            }
            else {
            	flowPanel.setEnabled(isEnabled());
            	flowPanel.updateEnabledState();
                if (flowPanel.useDefaultBox.isSelected()) {
                    messagePanel.setEditState(false, false);
                }
                else {
                    messagePanel.setEditState(widgetEnabled, isEnabled());
                }
                
            	int idx;
            	Msg msg;
            	if ((idx = flowPanel.selectedMessageIndex()) >= 0 && (msg = currentFlow.messages.get(idx)) != null) {
                    messagePanel.showMessage(currentFlow, idx, msg);
            		tabs.setSelectedIndex(0);
                    return;
            	}
            }
            messagePanel.showMessage(currentFlow, -1, null);
            tabs.setEnabledAt(0, true);
        }
        else if (odcMode && odcScript == null) {
            flowPanel.setEnabled(false);
        	flowPanel.updateEnabledState();
            messagePanel.setEditState(false, false);
            SSEJFrame.EnableComps(toolBar, false);
            tabs.setSelectedIndex(0);
            tabs.setEnabledAt(0, false); // no message tab for empty
            tabs.setEnabledAt(1, false); // no actions for empty
            tabs.setEnabledAt(2, false); // no builtins for empty
            stepPanel.setEnabled(false);
            stepPanel.updateEnabledState();
            scriptList.setEnabled(widgetEnabled && isEnabled());
            scriptList.updateButtonStates();
        }
        else {
            flowPanel.setEnabled(false);
        	flowPanel.updateEnabledState();
            if (stepPanel.useDefaultBox.isSelected()) {
                messagePanel.setEditState(false, false);
            }
            else {
                messagePanel.setEditState(widgetEnabled, isEnabled());
            }
            
            // ODC and Supplementary Scripts
            final P_SipFlow currentScript = odcMode ? odcScript : scriptFlow;
            final MessageRow sms;
            if ((sms = stepPanel.selectedMessageRow()) != null) {
                final int idx = stepPanel.selectedStepIndex();
                messagePanel.showMessage(currentScript, idx, sms.msg);
        		tabs.setSelectedIndex(0);
            }
            else {
                messagePanel.showMessage(currentScript, -1, null);
            }
            tabs.setEnabledAt(0, true);
            tabs.setEnabledAt(1, true);
            tabs.setEnabledAt(2, true);
            stepPanel.setEnabled(true);
            stepPanel.updateEnabledState();
            SSEJFrame.EnableComps(toolBar, widgetEnabled && isEnabled());
            openButton.setEnabled(widgetEnabled && isEnabled());
            saveButton.setEnabled(widgetEnabled && isEnabled());
            scriptList.setEnabled(widgetEnabled && isEnabled());
            scriptList.updateButtonStates();
        }
        // The split panes are re-enabled last because the EnableComps call at the top may have
        // disabled them, and the dividers should stay movable in every state.
        mainSplit.setEnabled(true); // always
        outerSplit.setEnabled(true); // always
    }
    
    @Override
    public final String validate(Map args) {
        if (isEnabled() && displayState == 0) {
            final P_SipFlow commitScript;
            if (!odcMode && !supplementaryMode) {
                if (currentFlow == null) return "SIP Flow is not set";
                String err;
                if ((err = messagePanel.commitEdits()) != null) return err;
                // Commit attributes
                currentFlow.interfaceName = attr.getInterfaceName();
            	currentFlow.library = libraryId;
            	currentFlow.name = flowName;
                if (currentFlowId == 999) {
                    currentFlow.useDefault = superFlowPanel.useDefaultBox.isSelected();
                    currentFlow.userFieldsEn = superFlowPanel.userFieldsBox.isSelected();
                }
                else {
                    currentFlow.useDefault = flowPanel.useDefaultBox.isSelected();
                    currentFlow.userFieldsEn = flowPanel.userFieldsBox.isSelected();
                }
                currentFlow.mode = P_SipFlow.MODE_NORMAL;
                args.put(attr.varPrefix + "SipFlow", currentFlow);
                return null;
            }
            else if (odcMode) {
                String err;
                if ((err = messagePanel.commitEdits()) != null) return err;
                // Example: 11 scripts, or an empty table, return the GTEandLTE message for the
                // range 1 to 10 before anything is written to args.
                if (scripts.size() <= 0 || scripts.size() > 10) {
                    return Strings.GTEandLTE("Number of SIP Scripts", "1", "10");
                }
                int i = 1;
                // The count is written before the per-script checks, so an error on a later script
                // leaves the count and the earlier scripts already in args.
                args.put(attr.varPrefix + "SipFlowCnt", String.valueOf(scripts.size()));
                // The result of this commit is checked, as in the other branches.
                if (odcScript != null && (err = stepPanel.getValidationError()) != null) return err;
                // Keys are 1-based: with 3 scripts they are SipFlow1, SipFlow2 and SipFlow3. An
                // error on the second reads "SIP Script[2] 'name' ..." so the number matches the
                // table row. Each script needs 1 to 128 steps, and with supplementary off no step
                // may use a supplementary action.
                for(i = 1; i <= scripts.size(); ++i) {
                    final P_SipFlow script = scripts.get(i - 1);
                    script.interfaceName = attr.getInterfaceName(); 
                    script.id = 0;
                    script.mode = supplementaryMode ? P_SipFlow.MODE_ODC_SUPPLEMENTARY : P_SipFlow.MODE_ODC_SCRIPT;
                    if (script.steps.size() == 0) {
                        return "SIP Script[" + i + "] '" + script.name + "' is invalid, no actions/steps defined";
                    }
                    if (script.steps.size() > 128) {
                        return "SIP Script[" + i + "] '" + script.name + "' is invalid, no more than 128 actions/steps are allowed";
                    }
                    if (!supplementaryMode) {
                        for(Object item : script.steps) {
                            final Step step = (Step) item;
                            if (step.action.supplementary) {
                                return "SIP Script[" + i + "] '" + script.name + "' requires Supplementary Service to be enabled";
                            }
                        }
                    }
                    String x;
                    if ((x = script.validateRtpVoiceDmfProperty(transferFiles)) != null) {
                        return "SIP Script[" + i + "] '" + script.name + "' " + x;
                    }
                    args.put(attr.varPrefix + "SipFlow" + i, script);
                }
                return null;
            }
            else {
                // The supplementary script takes the panel-wide library and name and must have at
                // least one step. An unnamed script is reported as "unnamed" in the error.
                if (this.scriptFlow == null) return "SIP Script is not set";
                String err;
                if ((err = messagePanel.commitEdits()) != null) return err;
                if ((err = stepPanel.getValidationError()) != null) return err;
                // Commit attributes
                scriptFlow.interfaceName = attr.getInterfaceName();
                scriptFlow.id = 0;
                scriptFlow.mode = P_SipFlow.MODE_SCRIPT;
            	scriptFlow.library = libraryId;
            	scriptFlow.name = flowName;
                scriptFlow.mode = P_SipFlow.MODE_SCRIPT;
                if (scriptFlow.steps.size() == 0) {
                    return "SIP Script[" + (scriptFlow.name.length() > 0 ? scriptFlow.name : "unnamed") + "] is invalid, no steps defined";
                }
                String x;
                if ((x = scriptFlow.validateRtpVoiceDmfProperty(transferFiles)) != null) {
                	return x;
                }
                args.put(attr.varPrefix + "SipFlow", scriptFlow);
                return null;
            }
        }
        else {
            return null;
        }
    }

    @Override
    public final JPanel getJPanel() {
        return this;
    }
    
    @Override 
    public final void setWidgetEnabled(boolean widget, boolean main) {
        setEnabled(main);
        widgetEnabled = widget;
        stepPanel.editable = widgetEnabled;
    }
    
    @Override // ActionListener 
    public final void actionPerformed(ActionEvent e) {
        final Object src = e.getSource();
        if (openButton == src) {
            openTemplate(false);
        }
        else if (saveButton == src) {
            ClientLog.log("SFEPI.Save SIP Flow/Script Template");
            String err = null;
            // Validation runs into a throwaway map only to block saving invalid edits. It also
            // copies the panel's library, name and check boxes onto the flow objects as a side
            // effect.
            if ((err = messagePanel.commitEdits()) != null || (err = validate(new HashMap())) != null) {
                showError(err, this);
            }
            else {
                // The flow id saved as meta1 is the regular flow id, or 0 for any script, and
                // meta2 is the interface name. Example: regular flow 5 gives meta1 "5".
                // openTemplate's filters match templates by these same two values.
                int flowId = currentFlowId;
                final SipFlowInfo ft;
                final String name;
                final int uid;
                if (currentFlowId > 0) {
                    ft = new SipFlowInfo(currentFlow);
                    name = currentFlow.name;
                    uid = currentFlow.library;
                }
                else if (odcMode) {
                    if (odcScript == null) {
                    	ClientLog.log("SFEPI.Save SIP ODC Script Template, no selection");
                        enableFields();
                        return;
                    }
                    flowId = 0;
                    ft = new SipFlowInfo(odcScript);
                    name = odcScript.name;
                    uid = odcScript.library;
                }
                else {
                    flowId = 0;
                    ft = new SipFlowInfo(scriptFlow);
                    name = scriptFlow.name;
                    uid = scriptFlow.library;
                }
                final RepositoryItemInfo ri = ft.getCommon();
                ri.setName(name);
                ri.setUid(uid);
                final int type = ri.getType();
                // Save selected repo item
                ri.setMeta1(String.valueOf(flowId));
                ri.setMeta2(attr.getInterfaceName());
                final int libId = libraryId;
                // Example: with interface name X and id 0 the dialog title reads "Save SIP X
                // Script ID=... Template"; 999 gives " Super Flow".
                String stype = " Flow";
                if (flowId == 0) {
                	stype = " Script";
                }
                else if (flowId == 999) {
                	stype = " Super Flow";
                }
                String title = attr.getInterfaceName() + stype;
                final RepositoryItemDialog2 rid = new RepositoryItemDialog2(MainMenu.getMainMenu(), "Save SIP " + title + " ID=" + currentFlowId + " Template", type, libId, ri);
                rid.setLocationRelativeTo(MainMenu.getMainMenu());
                final RepositoryItemInfo sri;
                // A null result means the dialog was cancelled and nothing is saved. Otherwise the
                // version is cleared and the meta fields are stamped again on the returned item
                // before it becomes the flow's common info.
                if ((sri = rid.showModal(type)) != null) {
                    sri.setVersion("");
                    sri.setMeta1(String.valueOf(flowId));
                    sri.setMeta2(attr.getInterfaceName());
                    ft.setCommon(sri);
                    saveTemplate(ft, false);
                    // The library and name are updated regardless of how the save went, since
                    // saveTemplate reports failures only through a dialog.
                    libraryId = sri.getUid();
                    flowName = sri.getName();
                    final LibraryInfo li = ConfigInfoCache.getInstance().getLibrary(libraryId);
                    nameField.setText((flowName.length() > 0 && li != null) ? (li.toString() + "/" + flowName) : "");
                }
            }
        }
        else if (undockButton == src) {
        	// Undocks mainSplit into a modal dialog and re-docks it when the dialog closes. In ODC
        	// mode mainSplit sits inside outerSplit, and adding it to the dialog's content pane
        	// moves it out of its current parent. setVisible blocks until the dialog closes, so
        	// everything after it runs on re-docking.
        	ClientLog.log("SFEPI.ShowingAsDialog");
            if (!odcMode) remove(mainSplit);
            this.add(new JLabel("EDITING IN DIALOG"));
            undockButton.setVisible(false);
            openButton.setVisible(false);
            saveButton.setVisible(false);
            // While undocked the message editor does not use the main menu as owner for its own
            // windows; the flag is restored after docking.
            messagePanel.useMainMenuOwner = false;
        	leftDividerPos = outerSplit.getDividerLocation();
            String title = "SIP Flow Editor";
            if (supplementaryMode || odcMode) {
            	title = "SIP Script Editor";
            }
            final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(this), title);
            dialog.getContentPane().add(mainSplit, BorderLayout.CENTER);
            JPanel bp = new JPanel();
            dialog.getContentPane().add(bp, BorderLayout.SOUTH);
            JButton btn = new JButton("Close");
            bp.add(btn);
            btn.addActionListener(new SipFlowDialogCloser(this, dialog));
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            dialog.setModal(true);
            dialog.setResizable(true);
            dialog.pack();
            // The first undock takes the main menu window's size; later ones reuse the size the
            // previous dialog had when it closed.
            if (lastDialogSize == null) {
                dialog.setSize(MainMenu.getInstance().getSize());
            }
            else {
                dialog.setSize(lastDialogSize);
            }
            dialog.setLocationRelativeTo(MainMenu.getMainMenu());
            dialog.setVisible(true);
            dialog.dispose();
        	ClientLog.log("SFEPI.Docking");
        	lastDialogSize = dialog.getSize();
            // In every mode the whole panel is cleared. This also removes the
            // "EDITING IN DIALOG" label added above.
            this.removeAll();
            // In ODC mode mainSplit goes back into outerSplit beside the script list; otherwise it
            // goes directly into this panel.
            if (odcMode) {
                outerSplit.setRightComponent(mainSplit);
                this.add(outerSplit);
            }
            else {
                this.add(mainSplit);
            }
            undockButton.setVisible(true);
            openButton.setVisible(true);
            saveButton.setVisible(true);
            messagePanel.useMainMenuOwner = true;
            outerSplit.setDividerLocation(leftDividerPos);
            this.validate();
        }
        else if (flowPanel.useDefaultBox == src) {
            if (flowPanel.useDefaultBox.isSelected()) {
                messagePanel.setEditState(false, false);
            }
            else {
                messagePanel.setEditState(widgetEnabled, isEnabled());
            }
        }
        else if (stepPanel.useDefaultBox == src) {
            if (stepPanel.useDefaultBox.isSelected()) {
                messagePanel.setEditState(false, false);
            }
            else {
                messagePanel.setEditState(widgetEnabled, isEnabled());
            }
        }
        else if (superFlowPanel.useDefaultBox == src) {
            if (superFlowPanel.useDefaultBox.isSelected()) {
                messagePanel.setEditState(false, false);
            }
            else {
                messagePanel.setEditState(widgetEnabled, isEnabled());
            }
        }
        else if (actionsPanel.addButton == src) {
            // Provisional actions are inserted into the selected message of the selected step, but
            // only if that step's action accepts this provisional type at the selected insert
            // point; refusals are only logged. Other actions are appended as a new step while the
            // script has fewer than 128, so the 128th is still allowed and the 129th is refused.
            ClientLog.log("SFEPI.addActions");
        	Action type = actionsPanel.getSelectedAction();
            if (currentFlowId > 0) {
                showError("Must be using Supplemental Services to add any Actions", this);
            }
            else if (type.isProvisional()) { // ODC or Supplementary
                P_SipFlow curScript = scriptFlow;
                if (odcMode) curScript = odcScript;
                final Step msgStep = curScript.steps.get(stepPanel.selectedStepIndex());
                if (msgStep.action.supportsProvisionals(type)) {
                    final int msgIdx = stepPanel.selectedInsertIndex();
                    if (msgStep.action.canInsertProvisionalAt(msgIdx)) {
                        final MessageRow sms = stepPanel.selectedMessageRow();
                        ClientLog.log("SFEPI.Inserting in " + sms.row.step.action.name + " MSG(" + msgIdx + ") overall: " + sms.index);
                        stepPanel.addProvisional(type);
                    }
                    else {
                        ClientLog.log("SFEPI.Not Provisional insertable msg point");
                    }
                }
                else {
                    ClientLog.log("SFEPI.Not Provisional insertable Action");
                }
            }
            else if (stepPanel.flow.steps.size() < 128) {
                final Step step = new Step(type);
                stepPanel.addStep(step);
            }
            else {
                showError("Max Actions reached, can only have 128 Actions per Script", this);
            }
        }
        else if (builtInsPanel.setButton == src) {
            ClientLog.log("SFEPI.setFlow");
            Script bi = builtInsPanel.getSelectedScript();
            this.addBuiltin(bi);
        }
        else if (scriptList == src && odcMode) {
            if ("OPEN_SCRIPT".equals(e.getActionCommand()) && odcMode) {
                openTemplate(true);
            }
            else if ("SCRIPT_SELECTED".equals(e.getActionCommand())) {
                selectFromTable();
            }
            else {
                selectFromTable(); // ensure stepPanel is synced
            }
        }
        enableFields();
    }

    @Override // ListSelectionListener
	public final void valueChanged(ListSelectionEvent e) {
    	int log = 0;
        try {
            // ODC scripts, Super Flows and regular flows; otherwise editing a supplementary script
        	if ((odcMode || !supplementaryMode) && scriptFlow != messagePanel.currentFlow) {
            	if (odcMode || odcScript == messagePanel.currentFlow) {
            		log = 1;
                    refreshSelectedMsg();
            	}
            	else if (currentFlowId == 999) {
            		log = 2;
            		int midx = superFlowPanel.selectedMessageIndex();
                    // A selection index that is out of range, or no flow at all, clears the editor
                    // once, only if a message was being shown.
                    if (currentFlow == null || midx < 0 || midx >= currentFlow.messages.size()) {
                    	if (lastMsg != null) {
                            String err;
                            if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                            messagePanel.showMessage(currentFlow, -1, null);
                            lastMsg = null;
                    	}
                    	return;
                    }
                    final Msg msg;
                    if ((msg = currentFlow.messages.get(midx)) != null) {
                        if (lastMsg != msg) {
                            String err;
                            if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                            messagePanel.showMessage(currentFlow, midx, msg);
                    		tabs.setSelectedIndex(0);
                            lastMsg = msg;
                    	}
                    }
                    else {
                    	if (lastMsg != null) {
                            String err;
                            if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                            messagePanel.showMessage(currentFlow, -1, null);
                            lastMsg = null;
                    	}
                    }
            	}
            	else {
            		log = 3;
                    final int midx = flowPanel.selectedMessageIndex();
                    if (currentFlow == null || midx < 0 || midx >= currentFlow.messages.size()) {
                    	if (lastMsg != null) {
                            String err;
                            if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                            messagePanel.showMessage(currentFlow, -1, null);
                            lastMsg = null;
                    	}
                    	return;
                    }
                    final Msg msg;
                    if ((msg = currentFlow.messages.get(midx)) != null) {
                        if (lastMsg != msg) {
                            String err;
                            if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                            messagePanel.showMessage(currentFlow, midx, msg);
                    		tabs.setSelectedIndex(0);
                            lastMsg = msg;
                    	}
                    }
                    else {
                    	if (lastMsg != null) {
                            String err;
                            if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                            messagePanel.showMessage(currentFlow, -1, null);
                            lastMsg = null;
                    	}
                    }
            	}
            }
            else {
            	log = 0;
            	// Actually Editing SIP Script
                stepPanel.updateEnabledState();
            	// The step index picks the step, and the selected row gives the message. A
            	// provisional row carries its own message, while another row indexes the action's
            	// messages by insert index. The actions panel is offered the step's action only
            	// when that action accepts the row's provisional type at that point.
            	int sidx = stepPanel.selectedStepIndex();
                if (scriptFlow == null || sidx < 0 || sidx >= scriptFlow.steps.size()) {
                	if (lastMsg != null) {
                        String err;
                        if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                        messagePanel.showMessage(scriptFlow, -1, null);
                        lastMsg = null;

                	    actionsPanel.setCurrentAction((Action)null);
                	}
                	return;
                }
                final Step step = scriptFlow.steps.get(sidx);
                final MessageRow sms = stepPanel.selectedMessageRow();
                if (step != null && sms != null) {
                    if (sms.isProvisional()) {
                    	Msg msg = null;
                        if ((msg = sms.msg) == null) {
                        	if (lastMsg != null) {
                                String err;
                                if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                                messagePanel.showMessage(scriptFlow, -1, null);
                                lastMsg = null;

                        	    actionsPanel.setCurrentAction((Action)null);
                        	}
                            return;
                        }
                    	if (lastMsg == msg) return;
                        String err;
                        if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                        messagePanel.showMessage(scriptFlow, sidx, msg);
                		tabs.setSelectedIndex(0);
                        lastMsg = msg;

                        if (step.action.supportsProvisionals(sms.action) && step.action.canInsertProvisionalAt(sms.insertIndex())) {
                            actionsPanel.setCurrentAction(step.action);
                    	}
                    	else {
                            actionsPanel.setCurrentAction((Action)null);
                    	}
                    }
                    else {
                    	int midx = sms.insertIndex();
                        final Msg msg;
                        msg = step.action.messages.get(midx);
                        if (msg == null) {
                        	if (lastMsg != null) {
                                String err;
                                if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                                messagePanel.showMessage(scriptFlow, -1, null);
                                lastMsg = null;
                                actionsPanel.setCurrentAction((Action)null);
                        	}
                        	return;
                        }
                    	if (lastMsg == msg) return;
                        String err;
                        if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                        messagePanel.showMessage(scriptFlow, sidx, msg);
                		tabs.setSelectedIndex(0);
                        lastMsg = msg;
                        
                        if (step.action.supportsProvisionals(sms.action) && step.action.canInsertProvisionalAt(sms.insertIndex())) {
                            actionsPanel.setCurrentAction(step.action);
                        }
                        else {
                        	actionsPanel.setCurrentAction((Action)null);
                        }
                    }
                }
                else {
                	if (lastMsg != null) {
                        String err;
                        if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                        messagePanel.showMessage(scriptFlow, -1, null);
                        lastMsg = null;
                	}
                }
            }
        }
        catch(Exception ex) {
            ClientLog.log("SFEPI.valueChanged " + log + " : " + e);
            ex.printStackTrace();
        }
	}
    
    @Override // PropertyChangeListener
    public final void propertyChange(PropertyChangeEvent evt) {
        if ("SipFlow".equals(evt.getPropertyName()) && evt.getNewValue() != null) {
            try {
                currentFlow = (P_SipFlow)evt.getNewValue();
            }
            catch(Exception ex) {
            	ex.printStackTrace();
            }
        }
        enableFields();
    }

    @Override // DropTargetListener
    public final void dragEnter(DropTargetDragEvent dtde) {
        // Body empty
    }

    @Override // DropTargetListener
    public final void dragOver(DropTargetDragEvent dtde) {
        // Body empty
    }

    @Override // DropTargetListener
    public final void dropActionChanged(DropTargetDragEvent dtde) {
        // Body empty
    }

    @Override // DropTargetListener
    public final void dragExit(DropTargetEvent dte) {
        // Body empty
    }

    @Override // DropTargetListener
    public final void drop(DropTargetDropEvent dtde) {
        try {
            final Point pt = dtde.getLocation();
            final int recvIdx = stepPanel.messageList.locationToIndex(pt);
            final Transferable tr = dtde.getTransferable();
            for(DataFlavor flavor : tr.getTransferDataFlavors()) {
                if (flavor.equals(SipFlowActionPanel.actionFlavor)) {
                    try {
                        Action a = (Action)tr.getTransferData(SipFlowActionPanel.actionFlavor);
                        if (recvIdx >= 0) stepPanel.messageList.setSelectedIndex(recvIdx);
                        if (a.isProvisional()) {
                        	// Insert at selected msg
                            P_SipFlow curScript = scriptFlow;
                            if (odcMode) curScript = odcScript;
                            final Step msgStep = curScript.steps.get(stepPanel.selectedStepIndex());
                            if (msgStep.action.supportsProvisionals(a)) {
                                final int msgIdx = stepPanel.selectedInsertIndex();
                                if (msgStep.action.canInsertProvisionalAt(msgIdx)) {
                                    final MessageRow sms = stepPanel.selectedMessageRow();
                                    ClientLog.log("SFEPI.dnd: Inserting in " + sms.row.step.action.name + " MSG(" + msgIdx + ") overall: " + sms.index);
                                    stepPanel.addProvisional(a);
                                }
                                else {
                                    showError("Target location does not support Provisionals", this);
                                }
                            }
                            else {
                                showError("Target action does not support provisionals", this);
                            }
                        }
                        else { // non provisional
                            // Insert new step
                            stepPanel.addStep(new Step(a));
                        }
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else if (flavor.equals(SipFlowScriptPanel.scriptFlavor)) {
                	try {
                		final Script bi = (Script)tr.getTransferData(SipFlowScriptPanel.scriptFlavor);
                		addBuiltin(bi);
                	}
                	catch(Exception ex2) {
                		ex2.printStackTrace();
                	}
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            dtde.dropComplete(true);
        }
    }

    /**
     * The same selection logic as the script branch of valueChanged, applied to odcScript. With no
     * script selected, or an out-of-range step index, the editor is cleared once, only if it was
     * showing a message.
     */
    private void refreshSelectedMsg() {
        stepPanel.updateEnabledState();
        final int sidx = stepPanel.selectedStepIndex();
        if (odcScript == null || sidx < 0 || sidx >= odcScript.steps.size()) {
        	if (lastMsg != null) {
                String err;
                if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                messagePanel.showMessage(odcScript, -1, null);
                lastMsg = null;
                actionsPanel.setCurrentAction((Action)null);
        	}
        	return;
        }
        final Step step = odcScript.steps.get(sidx);
        final MessageRow sms = stepPanel.selectedMessageRow();
        if (step != null && sms != null) {
            if (sms.isProvisional()) {
            	Msg msg = null;
                if ((msg = sms.msg) == null) {
                	if (lastMsg != null) {
                        String err;
                        if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                        messagePanel.showMessage(odcScript, -1, null);
                        lastMsg = null;

                	    actionsPanel.setCurrentAction((Action)null);
                	}
                    return;
                }
            	if (lastMsg == msg) return;
                String err;
                if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                messagePanel.showMessage(odcScript, sidx, msg);
        		tabs.setSelectedIndex(0);
                lastMsg = msg;

                if (step.action.supportsProvisionals(sms.action) && step.action.canInsertProvisionalAt(sms.insertIndex())) {
                    actionsPanel.setCurrentAction(step.action);
            	}
            	else {
                    actionsPanel.setCurrentAction((Action)null);
            	}
            }
            else {
            	int midx = sms.insertIndex();
                final Msg msg;
                msg = step.action.messages.get(midx);
                if (msg == null) {
                	if (lastMsg != null) {
                        String err;
                        if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                        messagePanel.showMessage(odcScript, -1, null);
                        lastMsg = null;
                        actionsPanel.setCurrentAction((Action)null);
                	}
                	return;
                }
            	if (lastMsg == msg) return;
                String err;
                if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                messagePanel.showMessage(odcScript, sidx, msg);
        		tabs.setSelectedIndex(0);
                lastMsg = msg;
                
                if (step.action.supportsProvisionals(sms.action) && step.action.canInsertProvisionalAt(sms.insertIndex())) {
                    actionsPanel.setCurrentAction(step.action);
                }
                else {
                	actionsPanel.setCurrentAction((Action)null);
                }
            }
        }
        else {
        	if (lastMsg != null) {
                String err;
                if ((err = messagePanel.commitEdits()) != null) ClientLog.log("SFEPI.valueChanged msg validation ERROR: " + err);
                messagePanel.showMessage(odcScript, -1, null);
                lastMsg = null;
        	}
        }    	
	}
    
    /**
     * Lets the user pick a repository template matching the current flow id and interface, fetches
     * it, parses it, then applies it. Regular flows go through updateFlow. A supplementary script
     * replaces scriptFlow. In ODC mode the template either replaces the selected script in place
     * or, when isOdcAppend is true, is appended as a new script.
     */
    private void openTemplate(boolean isOdcAppend) {
        ClientLog.log("SFEPI.Open SIP Flow Template");
        int flowId = currentFlowId;
        if (currentFlowId <= 0) flowId = 0;
        final SipFlowInfo ft = new SipFlowInfo(new P_SipFlow(flowId, new ArrayList<>()));
        ft.flow.interfaceName = attr.getInterfaceName();
        final String flowIdText = String.valueOf(flowId);
        final String interfaceName = attr.getInterfaceName();
        final boolean isFirstInterface = interfaceName.equals(P_SipFlow.INTERFACES[0]);
        final RepositoryItemDialog.ItemFilter filter;
        if (flowId == 999) {
            filter = new RepositoryItemDialog.ItemFilter() {
                @Override
                public final boolean accept(RepositoryItemInfo item) {
                	// A template matches when meta2 is this interface's name. On the first
                	// interface in P_SipFlow.INTERFACES, a template with no meta2 matches as well.
                	if (!interfaceName.equals(item.getMeta2())) {
                		if (!isFirstInterface || item.getMeta2() != null) {
                            return false;
                    	}
                	}
                    try {
                    	// For the super flow, any meta1 that parses to a positive short is
                    	// accepted: "7" and "999" pass, while "0" and "-3" are refused. A meta1
                    	// that does not parse is compared as text with "999".
                    	short flowId = Short.parseShort(item.getMeta1());
                        if (flowId > 0) return true;
                        return false;
                    }
                    catch(Exception ex) {
                        return flowIdText.equalsIgnoreCase(item.getMeta1());
                    }
                }
            };
        }
        else {
            filter = new RepositoryItemDialog.ItemFilter() {
                @Override
                public final boolean accept(RepositoryItemInfo item) {
                	if (!interfaceName.equals(item.getMeta2())) {
                		if (!isFirstInterface || item.getMeta2() != null) {
                            return false;
                    	}
                	}
                    // Other ids need meta1 to equal the id as text, case-insensitively: scripts
                    // need "0", and regular flow 5 needs "5".
                    return flowIdText.equalsIgnoreCase(item.getMeta1());
                }
            };
        }
        String stype = " Flow";
        if (flowId == 0) {
        	stype = " Script";
        }
        else if (flowId == 999) {
        	stype = " Super Flow (or other)";
        }
        String title = ft.flow.interfaceName + stype;
        // The dialog starts in the last-used library only when a template name is known; otherwise
        // no library is preselected.
        final Integer libId = flowName.length() > 0 ? libraryId : null;
        final RepositoryItemInfo ri;
        if ((ri = RepositoryItemDialog.selectItemAtIndex(MainMenu.getMainMenu(), "Select SIP " + title + " ID=" + flowId + " Template", 8, libId, true, filter)) != null) {
            ClientLog.log("SFEPI.Opening " + ri.getName());
            final Node[] nd = new Node[1];
            final RepositoryClient rc = new RepositoryClient();
            final ServerResponse rsp;
            // Success requires code 200 and the status text "OK"; any other reply shows its status
            // text as an error.
            if ((rsp = rc.fetch(ri, null, nd)).getCode() == 200 && "OK".equals(rsp.getStatusText())) {
                String err;
                if ((err = ft.parse(nd[0])) == null) {
                	if (ft.flow != null) {
                		ft.flow.interfaceName = attr.getInterfaceName(); // overwrite
                        if (flowId == 0) {
                            if (odcMode) {
                                // The appended script keeps the template's name and library, and
                                // odcScript and the panel-wide library and name stay unchanged
                                // because this path returns early.
                                if (isOdcAppend) {
                                    // Append item as a new ODC script, leaving odcScript unchanged
                                    ft.flow.name = ri.getName();
                                    ft.flow.library = ri.getUid();
                                    scripts.add(ft.flow);
                                    scriptList.model.fireTableRowsInserted(scripts.size() - 1, scripts.size() - 1);
                                    return;
                                }
                                else {
                                    // Paste as edited ODC script, keeping the same reference (odcScript)
                                    odcScript.copyFrom(ft.flow);
                                    odcScript.name = ri.getName();
                                    odcScript.library = ri.getUid();
                                    stepPanel.setFlow(odcScript);
                                    scriptList.model.fireTableCellUpdated(scripts.indexOf(odcScript), scripts.indexOf(odcScript));
                                    selectFromTable();
                                    refreshEditors();
                                    return;
                                }
                            }
                            else {
                                scriptFlow = ft.flow;
                                stepPanel.setFlow(scriptFlow);
                                refreshEditors();
                            }
                        }
                        else {
                            // Regular SIP Flow, only handles 1 at a time
                            currentFlow = ft.flow;
                            updateFlow();
                        }
                        libraryId = ri.getUid();
                        flowName = ri.getName();
                        final LibraryInfo li = ConfigInfoCache.getInstance().getLibrary(libraryId);
                        nameField.setText((flowName.length() > 0 && li != null) ? (li.toString() + "/" + flowName) : "");
                	}
                }
                else {
                    showError("Failed to parse sequence: " + err, this);
                }
            }
            else {
                showError(rsp.getStatusText(), this);
            }
        }
    }
    
    /**
     * Stamps the interface name, swaps currentFlow for a copy, and merges that copy with the
     * store's default for its id, or with the super flow for 999. Any changes the merge reports
     * are logged. For 999 it then reapplies the stored super-flow filters, which also redoes the
     * layout. For other ids the copy is shown directly in flowPanel and the message editor.
     */
    private void updateFlow() {
        this.currentFlow.interfaceName = attr.getInterfaceName();
        this.currentFlow = new P_SipFlow(currentFlow);
        P_SipFlow reset;
        if (currentFlowId == 999) {
            reset = DefaultSipFlowStore.Instance(attr.interfaceIndex).getSuperFlow(); 
            if (reset == null) {
                ClientLog.log("SFEPI.updateFlow Unable to find default SIP Flow");
            }
            else {
                final String changed;
                if ((changed = SipFlowEditorPanel.UpdateSuperFlow(this.currentFlow, reset)) != null) {
                    ClientLog.log("SFEPI.updateFlow changed: " + changed);
                }
            }
            filterSuperFlow(superFilters);
            superFlowPanel.useDefaultBox.setSelected(currentFlow.useDefault);
            superFlowPanel.userFieldsBox.setSelected(currentFlow.userFieldsEn);
        }
        else {
            reset = DefaultSipFlowStore.Instance(attr.interfaceIndex).getDefaultSipFlow(currentFlow.id);
            if (reset == null) {
                ClientLog.log("SFEPI.updateFlow Unable to find default SIP Flow");
            }
            else {
                final String changed;
                if ((changed = SipFlowEditorPanel.UpdateSipFlow(this.currentFlow, reset)) != null) {
                    ClientLog.log("SFEPI.updateFlow changed: " + changed);
                }
            }
            this.messagePanel.showMessage(currentFlow, -1, null);
            this.flowPanel.setFlow(currentFlow);
            flowPanel.useDefaultBox.setSelected(currentFlow.useDefault);
            flowPanel.userFieldsBox.setSelected(currentFlow.userFieldsEn);
        }
    }

    /**
     * A first attempt without overwrite that returns EXISTS asks the user, then retries once
     * with overwrite=true. The retry cannot ask again, because any non-200 result on it only shows
     * an error.
     */
    private void saveTemplate(SipFlowInfo ft, boolean overwrite) {
        ClientLog.log("SFEPI.Saving As " + ft.getCommon().getName());
        final RepositoryClient rc = new RepositoryClient();
        final ServerResponse rsa = rc.save(ft.format(), RepositoryItemInfo.TYPE_SIPFLOW, overwrite, null);
        // Example: a first save that returns EXISTS skips this block and asks the user. A first
        // save failing with any other non-200 code shows its message and stops.
        if (overwrite || rsa.getCode() != SaveRepositoryItemRspMessage.EXISTS) {
            if (rsa.getCode() != 200) {
                showError(rsa.getMessage(), this);
            }
        }
        else {
            Boolean answer = Dialogs.ShowYesNo(this, "A SIP Flow with this name already exists, overwrite?", "SIP FLow Exists");
            if (answer == Boolean.TRUE) {
            	ClientLog.log("SFEPI.Overwriting");
                saveTemplate(ft, true);
            }
        }
    }
    
    /**
     * Logs the message and shows it in an error dialog over comp.
     */
    private static void showError(String message, Component comp) {
    	ClientLog.log("SFEPI.Error: " + message);
        Dialogs.ShowErrorDialog(comp, message);
    }
}
