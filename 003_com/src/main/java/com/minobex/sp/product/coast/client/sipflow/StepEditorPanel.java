/*
 * Shows a SIP flow as a sequence diagram inside a JList and edits it through toolbar buttons. Each
 * step becomes a StepRow drawn as arrows between vertical lifelines, one lifeline per caller name
 * in use, and an expanded step adds one MessageRow per message, with provisional messages placed
 * among them. Edits in actionPerformed, addStep and addProvisional change flow.steps or
 * flow.callerObjs and then call setFlow, or refreshCallers and rebuildRowList. These calls rebuild
 * rowList, the lifelines and rowModel in that order. Lifeline x positions live in shared
 * one-element arrays that each row re-lays out lazily in paint when the width changes, so arrows
 * follow without being rebuilt. getValidationError and checkCallers check role assignments and
 * caller index overlaps before the flow is used.
 */
package com.minobex.sp.product.coast.client.sipflow;

import com.jalririx.ls.tcautoincrement.AutoIncrementAttr;
import com.jalririx.ls.tcautoincrement.AutoIncrementInfo;
import com.jalririx.ls.tcautoincrement.AutoIncrementUtil;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.sip.DefaultSipFlowStore;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_SipFlow;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Action;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Caller;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Msg;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Role;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Step;
import com.minobex.sp.product.coast.testcase.SipFlowEditorPanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Main panel implementation -- view of list of actions in a sip flow
 */
public final class StepEditorPanel extends JPanel implements ActionListener {
    /**
     * Fixed left-to-right order of the lifelines; rebuildCallers keeps only the names in use but
     * never reorders them, so A always sits leftmost and NET second.
     */
    private static String[] defaultNames = new String[] {"A", "NET", "B", "C", "D", "E", "F"};
    /**
     * Dash pattern of 9 units on, 9 off, used for the arrows of provisional messages.
     */
    static final Stroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{9}, 0);
    static final Font smallFont = StyleUtil.SMALL_FONT;
    static final Color blueColor = Color.blue;
    static final Color netColor = Color.orange;
    static final Color endpointColor = Color.lightGray;
    static final Color arrowColor = Color.black;
    static final Color textColor = Color.black;
    static final Color highlightColor = Color.yellow;
    /**
     * Protocol id passed to the edit dialogs and to DefaultSipFlowStore.Instance when looking up
     * supported fillers and paste buffers.
     */
    private int protocol;
    /**
     * Parallel to lifelines: roleNames[i] is the name of lifelines[i]; rebuildRowList uses its
     * first and last entries for class 4 steps with no specific CALLER.
     */
    private String[] roleNames = defaultNames;
    /**
     * Rebuilt as new Column objects by rebuildCallers; positioned by layoutLifelines on the next
     * paint after lastWidth is cleared.
     */
    Column[] lifelines = new Column[0];
    /**
     * Left and right x limits of the lifeline area, also used as the edges of the selection
     * highlight in StepRow and MessageRow paint.
     */
    int leftMargin = 0;
    int rightMargin = 0;
    /**
     * Width the lifelines were last laid out for; zero forces a re-layout on the next paint of any
     * row or ruler.
     */
    int lastWidth = 0;
    P_SipFlow flow;
    /**
     * Total subscribers available in the test case; bounds caller group counts and index ranges in
     * checkCallers and the default group split in rebuildCallers.
     */
    int totalSubs = 1000;
    /**
     * Gates the move, edit and remove buttons in updateEnabledState and is passed to the paste
     * buffer dialog.
     */
    boolean editable = true;
    private ClickHandler clickHandler = new ClickHandler();
    /**
     * Cache of Caller objects by name that outlives the clearing of flow.callerObjs in
     * rebuildCallers, so callers still in use keep their settings.
     */
    private HashMap<String, Caller> callerByName = new HashMap<String, P_SipFlow.Caller>();
    final HashMap<String, Column> lifelineByName = new HashMap<String, Column>();
    /**
     * Entry 0 is a null placeholder that lines up with the top ruler; entry j holds the StepRow
     * for flow.steps index j - 1.
     */
    private final ArrayList<StepRow> rowList = new ArrayList<StepRow>();
    /**
     * Raised while rowModel is cleared so the selection listener ignores the events the clear
     * fires.
     */
    private boolean rebuilding = false;
    private final ComboBoxModel comboModel = new DefaultComboBoxModel();
    /**
     * List contents: topRuler first, then each StepRow followed by its MessageRows when expanded,
     * and bottomRuler last; the first and last entries never count as a selected step.
     */
    private final DefaultListModel rowModel = new DefaultListModel();
    private final TopHeader topRuler = new TopHeader();
    private final BottomHeader bottomRuler = new BottomHeader();
    private final JPanel footerPanel = new JPanel();
    /**
     * Toolbar whose height depends on whether its FlowLayout fits on one line: 50 px when narrower
     * than the preferred width so buttons can wrap, 25 px otherwise. Example: preferred width 600
     * and actual width 400 gives 50.
     */
    private final JToolBar toolBar = new JToolBar() {
        @Override
        public final void setSize(int width, int height) {
            if (width < super.getPreferredSize().width) {
                super.setSize(width, 50);
            } else {
                super.setSize(width, 25);
            }
        }
    
        @Override
        public final void setSize(Dimension dimension) {
            // Also checks the current width, so a toolbar that is already too narrow keeps 50 px
            // even while a wide enough size is being applied.
            if (dimension.width < super.getPreferredSize().width || getWidth() < super.getPreferredSize().width) {
                super.setSize(new Dimension(dimension.width, 50));
            } else {
                super.setSize(dimension);
            }
        }
    
        @Override
        public final Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            // The preferred height follows the same rule, so BorderLayout reserves room for a
            // second row of buttons when the toolbar wraps.
            if (getWidth() < d.width) {
                return new Dimension(d.width, 50);
            }
            d.height = 25;
            return d;
        }
    };

    private final JLabel statusLabel = new JLabel();
    private final JScrollPane scrollPane = new JScrollPane();
    /**
     * Holds rulers, StepRows and MessageRows together; CellRenderer returns each element itself as
     * the painted component.
     */
    final JList messageList = new JList(rowModel);
    private JButton pasteBufferButton = new JButton("Paste Buffers");
    final JCheckBox useDefaultBox = new JCheckBox("Use Default");
    private JButton callersButton = new JButton("Callers");
    private JButton previewButton = new JButton();
    private JButton removeButton = new JButton();
    private JButton moveUpButton = new JButton();
    private JButton moveDownButton = new JButton();
    final JButton editButton = new JButton();
    final JCheckBox userFieldsBox = new JCheckBox("User Fields");

    // unused color computations
    static {
        Color.cyan.brighter();
        Color.gray.brighter().brighter();
    }
    
    /**
     * Any failure while building the components is printed and the panel is still constructed.
     */
    public StepEditorPanel(int protocol) {
        new JComboBox(comboModel);
        this.protocol = protocol;
        try {
            jbInit();
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the layout: toolbar north, scrollable diagram list center, footer south; every button
     * reports to actionPerformed.
     */
    private void jbInit() {
        setLayout(new BorderLayout());
        this.add(footerPanel, BorderLayout.SOUTH);
        this.add(toolBar, BorderLayout.NORTH);
        this.add(scrollPane, BorderLayout.CENTER);
        scrollPane.getViewport().add(messageList);
        StyleUtil.Apply(callersButton);
        callersButton.setPreferredSize(new Dimension(70,20));
        callersButton.setToolTipText(Strings.InBoldHtml("Associate Callers with Subscribers/Endpoints in test case"));
        StyleUtil.ApplyIconBtn(new JButton[]{previewButton});
        previewButton.setIcon(Icons.RESULTS_TABLE_16);
        previewButton.setToolTipText(Strings.InBoldHtml("View preview of Caller Groups, Caller-to-Subscriber/Endpoint-index assignments"));
        toolBar.setLayout(new FlowLayout(FlowLayout.LEADING, 1, 2));
        toolBar.setFloatable(false);
        toolBar.add(callersButton);
        callersButton.addActionListener(this);
        toolBar.add(previewButton);
        previewButton.addActionListener(this);
        toolBar.add(Box.createHorizontalStrut(5));
        StyleUtil.ApplyIconBtn(new JButton[]{removeButton, moveUpButton, moveDownButton, editButton});
        moveUpButton.setIcon(Icons.UP_ICON_16);
        moveUpButton.setToolTipText(Strings.InBoldHtml("Move selected Action up"));
        toolBar.add(moveUpButton);
        moveUpButton.addActionListener(this);
        moveDownButton.setIcon(Icons.DOWN_ICON_16);
        moveDownButton.setToolTipText(Strings.InBoldHtml("Move selected Action down"));
        toolBar.add(moveDownButton);
        moveDownButton.addActionListener(this);
        toolBar.add(Box.createHorizontalStrut(5));
        editButton.setIcon(Icons.EDIT_ICON_16);
        editButton.setToolTipText(Strings.InBoldHtml("Edit selected Action"));
        toolBar.add(editButton);
        editButton.addActionListener(this);
        removeButton.setIcon(Icons.REMOVE_ICON_16);
        removeButton.setToolTipText(Strings.InBoldHtml("Delete/Remove selected Action"));
        toolBar.add(removeButton);
        removeButton.addActionListener(this);
        toolBar.add(Box.createHorizontalGlue());
        StyleUtil.Apply(pasteBufferButton);
        pasteBufferButton.setPreferredSize(new Dimension(95, 20));
        pasteBufferButton.setToolTipText(Strings.InBoldHtml("Edit SIP script buffers used in SIP action message headers and SDP bodies"));
        toolBar.add(pasteBufferButton);
        pasteBufferButton.addActionListener(this);
        toolBar.add(Box.createHorizontalStrut(5));
        StyleUtil.Apply(useDefaultBox);
        useDefaultBox.setOpaque(false);
        useDefaultBox.setToolTipText(Strings.InBoldHtml("Toggle to enable/disable overriding any messages in the flow"));
        toolBar.add(useDefaultBox);
        StyleUtil.Apply(userFieldsBox);
        userFieldsBox.setOpaque(false);
        userFieldsBox.setToolTipText(Strings.InBoldHtml("Toggle to enable/disable user defined message header/body fields.<br/>"
                + "If left unchecked any field (name:value or name=value) not using<br/>"
                + "a Filler will only be included if the next built-in Field/Filler.<br/>"
                + "See the Online Help for more details, click F1."));
        toolBar.add(userFieldsBox);
        toolBar.add(statusLabel);
        StyleUtil.Apply(statusLabel);
        statusLabel.setFont(StyleUtil.SMALL_FONT);
        // Single selection keeps one highlighted row, which selectedStepIndex and
        // selectedMessageRow rely on.
        messageList.setCellRenderer(new CellRenderer());
        messageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // ClickHandler toggles step expansion when the small box at the left of a step row is
        // clicked.
        messageList.addMouseListener(clickHandler);
        messageList.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Double-click opens the edit dialog only right of x = 30, clear of the expand
                // toggle at x <= 20, and only while the edit button is enabled.
                if (e.getButton() == e.BUTTON1 && e.getClickCount() == 2 && e.getPoint().x > 30 && editButton.isEnabled()) {
                    editButton.doClick();
                }
            }
        });
        
        // Resets the selection and hover flags on every row, then marks the newly selected row; a
        // selected message row also marks its parent step as hovered.
        messageList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (rebuilding) {
                    return;
                }
                for (StepRow row : rowList) {
                    // rowList entry 0 is the null placeholder.
                    if (row != null) {
                        row.selected = false;
                        row.hovered = false;
                        for (MessageRow m : row.messageRows) {
                            m.selected = false;
                        }
                    }
                }
                Object obj = messageList.getSelectedValue();
                if (obj instanceof StepRow) {
                    StepRow row = (StepRow) obj;
                    row.selected = true;
                    row.hovered = true;
                    for (MessageRow m : row.messageRows) {
                        // Message rows are invalidated as well so they repaint with the parent's
                        // new hover state.
                        m.invalidate();
                    }
                    row.invalidate();
                } else if (obj instanceof MessageRow) {
                    MessageRow m = (MessageRow) obj;
                    m.selected = true;
                    m.row.hovered = true;
                    m.invalidate();
                }
                messageList.repaint();
            }
        });
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        // Opens the caller dialog; on OK copies each dialog row back into flow.callerObjs by
        // position, so dialog row i must match caller i.
        if (evt.getSource() == callersButton) {
            String warning;
                warning = null;
                MessageInfoPanel callerPanel = new MessageInfoPanel(totalSubs, flow);
                Boolean b = Dialogs.ShowOkCancelInput(callersButton, callerPanel, "Configure Callers", callerPanel);
                if (Boolean.TRUE.equals(b)) {
                    MessageInfoPanel mip = callerPanel;
                    
                    callerLoop:
                    for (int i = 0; i < mip.callerRows.length; i++) {
                        Caller Caller = mip.flow.callerObjs.get(i);
                        Caller.spec = mip.specFields[i].getText();
                        // One call-group count from a single field is applied to every caller.
                        Caller.numCallGroups = mip.callGroupsField.getLong().intValue();
                        Caller.type = ((NVPair) mip.typeCombos[i].getSelectedItem()).value;
                        // Every caller is reset to one sub per group; only B can receive a larger
                        // value below.
                        Caller.numSubsPerGroup = 1;

                        if ("B".equals(Caller.name)) {
                            if (mip.subsPerGroupFields[i] != null && SipFlowEditorPanel.MAX_B_CALLERS.intValue() > 0) {
                                Caller.numSubsPerGroup = mip.subsPerGroupFields[i].getLong().intValue();
                                // A changed B sub count is reconciled with the steps: reducing it
                                // to 1 moves every role assigned to B onto sub 1, while any other
                                // reduction only warns when some role still points past the new
                                // count.
                                if (mip.origSubsPerGroup != Caller.numSubsPerGroup) {
                                    if (Caller.numSubsPerGroup == 1) {
                                        boolean noticeShown = false;
                                        for (final Iterator<Step> it = mip.flow.steps.iterator(); it.hasNext();) {
                                            Step step = it.next();
                                            for (final Iterator<Role> it1 = step.roleObjs.iterator(); it1.hasNext();) {
                                                Role rc = it1.next();
                                                if ("B".equals(rc.assignedCaller)) {
                                                    // noticeShown is set only when some role actually
                                                    // changed, so no warning appears if all B roles were
                                                    // already on sub 1.
                                                    if (rc.subIndex != 1) {
                                                        rc.subIndex = 1;
                                                        noticeShown = true;
                                                    }
                                                }
                                            }
                                        }
                                        if (noticeShown) {
                                            warning = "B-Caller # of Subs reduced to 1, every Action using Caller B was updated to use Sub 1, adjust as necessary";
                                            // Moves on to the next caller, so callers after B in
                                            // the dialog are still saved on this pass.
                                            continue callerLoop;
                                        }
                                    }
                                    else if (Caller.numSubsPerGroup < mip.origSubsPerGroup) {
                                        // find any B reference above the new sub count then raise warning
                                        for (Step step : mip.flow.steps) {
                                            for (Role r : step.roleObjs) {
                                                if ("B".equals(r.assignedCaller)) {
                                                    if (r.subIndex > Caller.numSubsPerGroup) {
                                                        warning = "B-Caller # of Subs reduced, be sure to adjust Action Assignments as necessary";
                                                        continue callerLoop;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Callers may have changed, so lifelines and arrows are rebuilt before any
                    // warning dialog is shown.
                    refreshCallers();
                    rebuildRowList();
 
                    if (warning != null) {
                        Dialogs.ShowWarningDialog(messageList, warning);
                    }
                }
                // Runs whether the dialog was accepted or cancelled, so overlaps in the current
                // caller setup are always reported after the dialog closes.
                try {
                    String err = checkCallers(false);
                    if (err != null) {
                        ClientLog.log("SFSCP.warning " + err);
                        Dialogs.ShowWarningDialog(StepEditorPanel.this, err);
                    } 
                } catch (Exception e) {
                    ClientLog.log("SFSCP.error " + AppLogger.stackTraceOf(e));
                    Dialogs.ShowErrorDialog(StepEditorPanel.this, "Callers are invalid, cannot be checked for overlaps");
                }
            
        } else if (evt.getSource() == previewButton) {            
            try {
                // Preview mode shows the assignment table itself; its returned message is not used
                // here.
                checkCallers(true);
            } catch (Exception e) {
                ClientLog.log("SFSCP.error " + AppLogger.stackTraceOf(e));
                Dialogs.ShowErrorDialog(StepEditorPanel.this, "Callers are invalid, cannot be previewed");
            }            
        } else if (evt.getSource() == removeButton) {
            // Removes either the whole provisional action behind the selected provisional message,
            // or the whole selected step; plain messages of a step are never removed alone.
            int row = selectedStepIndex();
            if (row >= 0) {
                MessageRow m = selectedMessageRow();
                if (m != null && m.isProvisional()) {
                    ClientLog.log("SFSCP.delete Provisional: " + m.action.name);
                    flow.steps.get(row).action.provisionals.remove(m.action);
                    setFlow(flow);
                    // After the rebuild, selects the row after the removed one, or falls back to
                    // the second-to-last model entry, the last row before the bottom ruler.
                    if (rowModel.size() - 3 > row) messageList.setSelectedIndex(row + 1);
                    else if (rowModel.size() > 2) messageList.setSelectedIndex(rowModel.size() - 2);
                } else {
                    ClientLog.log("SFSCP.delete Action: " + flow.steps.get(row).action.name);
                    flow.steps.remove(row);
                    setFlow(flow);
                    // rowList.get(row + 1) is the StepRow of the step that moved into the removed
                    // position, because rowList is offset by the placeholder.
                    if (rowList.size() - 1 > row + 1) messageList.setSelectedIndex(rowModel.indexOf(rowList.get(row + 1)));
                    else if (rowModel.size() > 2) messageList.setSelectedIndex(rowModel.size() - 2);
                }
            }
            
        } else if (evt.getSource() == moveUpButton) {
            int row = selectedStepIndex();
            MessageRow m = selectedMessageRow();
            // Only whole steps move; after the rebuild, the moved step sits at steps index row -
            // 1, which is rowList index row.
            if (m == null && canMoveUp(row)) {
                TableUtil.MoveUp(row, flow.steps);
                setFlow(flow);
                messageList.setSelectedIndex(rowModel.indexOf(rowList.get(row)));
            } else if (m != null) {
                m.isProvisional();
            }
            
        } else if (evt.getSource() == moveDownButton) {
            int row = selectedStepIndex();
            MessageRow m = selectedMessageRow();
            if (m == null && canMoveDown(row)) {
                TableUtil.MoveDown(row, flow.steps);
                setFlow(flow);
                // The step moved down to steps index row + 1, which is rowList index row + 2.
                messageList.setSelectedIndex(rowModel.indexOf(rowList.get(row + 2)));
            } else if (m != null) {
                m.isProvisional();
            }
            
        } else if (evt.getSource() == editButton) {
            int row = selectedStepIndex();
            // The dialog returns true when accepted; the step was edited in place, so only callers
            // and rows are rebuilt.
            if (row >= 0 && ActionOptionsPanel.showEditDialog(this, flow, flow.steps.get(row), protocol)) {
                refreshCallers();
                rebuildRowList();
            }
        }

        // Checked separately from the chain above; opens the paste buffer editor with the flow's
        // buffers and the current editable flag.
        if (evt.getSource() == pasteBufferButton) {
            SipPasteBufferDiag.Edit(this, flow, flow.pasteBuffers, DefaultSipFlowStore.Instance(protocol), this.editable);
        }
    }
    
    /**
     * Writes the two checkboxes into the flow, then validates step count, role assignments,
     * buffers and properties in that order. Returns the first error message, or null, and selects
     * the offending step in the list.
     */
    final String getValidationError() {
        String err = null;
        if (flow != null) {
            flow.useDefault = useDefaultBox.isSelected();
            // userFieldsEn keeps its previous value while the default messages are in use.
            if (flow.useDefault == false) {
                flow.userFieldsEn = userFieldsBox.isSelected();
            }
            // A placeholder Caller stands in when B callers are disabled or absent, so maxB then
            // comes from the Caller defaults.
            Caller rcB = new Caller();
            if (SipFlowEditorPanel.MAX_B_CALLERS.intValue() > 0) {
                for (Caller rc : flow.callerObjs) {
                    if ("B".equals(rc.name)) {
                        rcB = rc;
                        break;
                    }
                }
            }
            final int maxB = rcB.numSubsPerGroup;
            // More than 128 steps is rejected before any per-step check runs.
            if (flow.steps.size() > 128) {
                err = "SIP Script is invalid, too many actions/steps defined (max=128)";
            } else {
                // check for duplicates and invalid ranges
                for (final Step step : flow.steps) {
                    // Per step: hmRoles maps caller name to partyId for non-B roles, rcAllSubs
                    // holds the partyId of a role assigned to all B subs, and rcOneSub[k] holds
                    // the partyId that claimed B sub k + 1.
                    final HashMap<String, String> hmRoles = new HashMap<String, String>();
                    String rcAllSubs = null;
                    String rcOneSub[] = null;
                    for (Role role : step.roleObjs) {
                        // NET, Any and ALL roles are not real caller assignments and are skipped.
                        if (!"NET".equalsIgnoreCase(role.name) && !"Any".equalsIgnoreCase(role.name) && !"ALL".equalsIgnoreCase(role.name)) {
                            final String callerPartyId = role.partyId;
                            String assignedCaller = role.assignedCaller;
                            
                            // B-Subscribers are checked individually, as a range or as All
                            if (maxB > 1 && "B".equals(assignedCaller) && step.action.classId != 4) {
                                // A non-list action with a non-zero index claims individual subs;
                                // list actions and index 0 mean all B subs.
                                if (!step.action.bAsList && role.subIndex != 0) {
                                    if (rcOneSub == null) {
                                        rcOneSub = new String[maxB];
                                    }
                                    // Example: with maxB 4, index 5 or 0 fails here before
                                    // anything is claimed.
                                    if (role.subIndex <= 0 || role.subIndex > maxB) {
                                        selectStep(step);
                                        err = "Must select a B-Caller Subscriber Index 1 to " + maxB + " (Max Subs for B-List)";
                                        break;
                                    }
                               
                                    // subIndex is already within 1 to maxB here, so this branch is
                                    // taken exactly when no earlier role on the step claimed all B
                                    // subs.
                                    if (role.subIndex <= 0 || rcAllSubs == null) {
                                        // A range claims every index from start to end. Example:
                                        // 2-5 with 4 subs claims 2, 3 and 4, then stops at 5 with
                                        // the out-of-range error.
                                        if (step.action.bAsRange) {
                                            final int C = role.subIndex;
                                            final int C2 = role.endSubIndex;
                                            if (role.subIndex > role.endSubIndex) {
                                                selectStep(step);
                                                err = "Invalid range, should be start-end (e.g. 2-5), min index is 1, start <= end, end < B-Caller Subs";
                                                break;
                                            } else {
                                                for (int SEL = C; SEL <= C2; ++SEL) {
                                                    if (rcOneSub == null) {
                                                        rcOneSub = new String[rcB.numSubsPerGroup];
                                                    }
                                                    if (SEL > 0 && SEL <= rcB.numSubsPerGroup) {
                                                        if (rcOneSub[SEL - 1] == null) {
                                                            rcOneSub[SEL - 1] = callerPartyId;    
                                                        } else {
                                                            String possibleErr;
                                                            // A second claim on the same sub is allowed only if
                                                            // CheckDestAndConference accepts it for this action
                                                            // class, and its message becomes the error
                                                            // otherwise.
                                                            possibleErr = SipFlowEditorPanel.CheckDestAndConference(step.action.classId, rcOneSub[SEL - 1], callerPartyId, "Invalid assignments, cannot assign same Caller (or B-Subscriber/All) to multiple Roles");
                                                            if (possibleErr != null) {
                                                                selectStep(step);
                                                                err = possibleErr;
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        selectStep(step);
                                                        err = "Must select a B-Caller Subscriber Index 1 to " + rcB.numSubsPerGroup + " (Max Subs for B-List)";
                                                        break;
                                                    }
                                                }
                                                if (err != null) {
                                                    break;
                                                }
                                            }
                                        }
                                        else  {
                                            // Single index: the first claim records the partyId; a
                                            // repeat claim on the same index is checked for this
                                            // action class.
                                            if (rcOneSub == null || rcOneSub[role.subIndex - 1] == null) {
                                                rcOneSub[role.subIndex - 1] = callerPartyId;
                                            } else {
                                                String possibleErr;
                                                possibleErr = SipFlowEditorPanel.CheckDestAndConference(step.action.classId, rcOneSub[role.subIndex - 1], callerPartyId, "Invalid assignments, cannot assign same Caller (or B-Subscriber) to multiple Roles");
                                                if (possibleErr != null) {
                                                    selectStep(step);
                                                    err = possibleErr;
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        selectStep(step);
                                        err = "Invalid assignments, cannot assign All and Individual B-Subscribers to multiple Roles";
                                        break;
                                    }
                                } else {
                                    // A role taking all B subs conflicts with any individual claim
                                    // made earlier on the step; a second all-subs role is again
                                    // checked per action class.
                                    if (rcAllSubs == null) {
                                        if (rcOneSub != null) {
                                            selectStep(step);
                                            err = "Invalid assignments, cannot assign All and Individual B-Subscribers to multiple Roles";
                                            break;
                                        }
                                        rcAllSubs = callerPartyId;
                                    } else {
                                        String possibleErr;
                                        possibleErr = SipFlowEditorPanel.CheckDestAndConference(step.action.classId, rcAllSubs, callerPartyId, "Invalid assignments, cannot assign All B-Subscribers to multiple Roles");
                                        if (possibleErr != null) {
                                            selectStep(step);
                                            err = possibleErr;
                                            break;
                                        }
                                    }
                                    // Stores index 0 for all-subs roles so labelFor shows them as
                                    // All.
                                    role.subIndex = 0;
                                }
                            } else {
                                final String p = hmRoles.put(assignedCaller, callerPartyId); // role can have same Caller more than once
                                if (p != null) {
                                    // Same caller on two roles is allowed only when
                                    // CheckDestAndConference returns null for this action class.
                                    final String err1 = SipFlowEditorPanel.CheckDestAndConference(step.action.classId, p, callerPartyId, "Invalid assignments, cannot assign same caller to multiple Roles");
                                    if (err1 != null) {
                                        selectStep(step);
                                        err = err1;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (err != null) {
                        break;
                    }
                }
           
                // Second pass, reached only when the role checks pass: each action's buffers and
                // properties are checked, with a 1-based action number in the messages.
                if (err == null) {
                    final DefaultSipFlowStore flowStore =  DefaultSipFlowStore.Instance(protocol);
                    ArrayList<P_SipFlow.Filler> bufs = flowStore.getCopySupportedHeaderFillers();
                    int action = 0;
                    for (Step step : flow.steps) {
                        action++;
                        err = step.action.validateBuffers(bufs);
                        if (err != null) {
                            selectStep(step);
                            err = "Action(" + action +") " + step.action.name + ":" + err;
                            break;
                        }
                        else for (String[] p : step.action.properties) {
                            // Empty property slots are skipped.
                            if (p == null || p[0] == null) continue;
                            String key = p[0];
                            String val = p[1];
                            if (key != null && val != null) {
                                // TIME_MS and EXPIRES must parse as a number from 0 to MAX_UINT32;
                                // a non-numeric value is overwritten with "1000" and still
                                // reported as an error.
                                if (key.equals("TIME_MS") || key.equals("EXPIRES")) {
                                    Long d = DataUtil.GetLong(val);
                                    if (d == null) {
                                        err = "Action " + step.action.name + ": Invalid property " + key + " defaulted to 1000";
                                        p[1] = "1000";
                                        break;
                                    } 
                                    else if (d < 0 || d > LongTextField.MAX_UINT32) {
                                        err = "Action(" + action +") " + step.action.name + ": Invalid property " + key + Strings.GTEandLTE(key, "0", String.valueOf(LongTextField.MAX_UINT32));
                                        break;
                                    }
                                }
                                else if (key.equals("ALL_SYNC") && !Strings.Contains(DataUtil.T_F, val)) {
                                    err = "Action(" + action +") " + step.action.name + ": Invalid property " + key + " should be one of " + (String.join(",", DataUtil.T_F));
                                    break;
                                }
                            } else {
                                // Reached when the key is present but the value is null.
                                err = "Action(" + action +") " + step.action.name + ": Invalid property " + key + " = " + val;
                                break;
                            }
                        }
                        if (err != null) {
                            break;
                        }
                    }
                }
            }
        }
        return err;
    }
    
    /**
     * Rebuilds rowList with a new StepRow per step, carrying over expanded, selected and hovered
     * flags from the old row for the same Step object, then rebuilds callers and list rows.
     */
    final void setFlow(P_SipFlow flow) {
        this.flow = flow;
        final ArrayList<StepRow> old = new ArrayList<StepRow>();
        if (rowList.size() > 0) {
            // Drops the null placeholder so the old-row list holds only real StepRows.
            rowList.remove(0);
        }
        old.addAll(rowList);
        rebuilding = true;
        rowModel.clear();
        rebuilding = false;
        rowList.clear();
        // Restores the placeholder at index 0 before the new rows are added.
        rowList.add(null); // dummy row
        for (Step step : flow.steps) {
            StepRow row = new StepRow(step);
            for (StepRow row2 : old) {
                // Steps are matched by identity, so a step that was moved keeps its expanded
                // state.
                if (row2.step == step) {
                    row.expanded = row2.expanded;
                    row.selected = row2.selected;
                    row.hovered = row2.hovered;
                }
            }
            rowList.add(row);
        }
        statusLabel.setText("");
        this.setToolTipText(this.flow.notes);
        refreshCallers();
        rebuildRowList();
    }
    
    /**
     * Inserts the step only if its dialog is accepted: at the front when the top ruler is
     * selected, after the selected step, or at the end when nothing is selected. It then selects
     * the new row.
     */
    final void addStep(Step step) {
        // pop dialog options for this action
        if (ActionOptionsPanel.showEditDialog(this, flow, step, protocol)) {
            if (messageList.getSelectedIndex() == 0) {
                flow.steps.add(0, step);
            } else {
                int row = selectedStepIndex();
                if (row < 0) {
                    flow.steps.add(step);
                } else {
                    flow.steps.add(row + 1, step);
                }
            }
            setFlow(flow);
            // List index of a step row: 1 for the top ruler, plus 1 per earlier step, plus its
            // message count when expanded. Example: step 1 expanded with 3 messages puts step 2 at
            // 1 + 3 + 1 = 5.
            int i = 1;
            for (int j = 1; j < rowList.size(); j++) {
                StepRow row = rowList.get(j);
                if (row.step == step) {
                    messageList.setSelectedIndex(i);
                    break;
                }
                if (row.expanded) {
                    i += row.messageRows.length;
                }
                i++;
            }
        }
    }
    
    /**
     * Adds a provisional action to the selected step when that step's action supports it and the
     * dialog is accepted. The position comes from the selected message row, or -1 for a step row,
     * and the action is added only when canInsertProvisionalAt accepts that position.
     */
    final void addProvisional(Action action) {
        int row = selectedStepIndex();
        if (row >= 0 && flow.steps.get(row).action.supportsProvisionals(action)) {
            Step step = flow.steps.get(row);
            if (ActionOptionsPanel.showProvisionalDialog(this, flow, step, action, protocol)) {
                int index = selectedInsertIndex();
                
                if (step.action.canInsertProvisionalAt(index)) {
                    action.insertionIndex = index;
                    step.action.provisionals.add(action);
                }
                // The flow is rebuilt even when the position was refused, and the parent step is
                // then selected.
                setFlow(flow);
                int i = 1;
                for (int j = 1; j < rowList.size(); j++) {
                    StepRow row2 = rowList.get(j);
                    if (row2.step == step) {
                        messageList.setSelectedIndex(i);
                        break;
                    }
                    if (row2.expanded) {
                        i += row2.messageRows.length;
                    }
                    i++;
                }
            }
        }
    }
    
    final void refreshCallers() {
        if (flow != null) {
            rebuildCallers(flow);
        }
    }
    
    /**
     * Collects the caller names used by steps, always with A and NET, and makes one lifeline per
     * name in defaultNames order. It then rebuilds flow.callerObjs from the cache, adding defaults
     * for callers it does not know.
     */
    final void rebuildCallers(P_SipFlow flow) {
        // Original caller count, compared at the end to detect a change.
        final int CallersOrig = flow.callerObjs.size();
        int newCallers = 0;
        HashMap<String, String> hmCallers = new HashMap<String, String>();
        hmCallers.put("A", "A");
        hmCallers.put("NET", "NET");
        if (flow != null && flow.steps.size() > 0) {
            for (Caller Caller : flow.callerObjs) {
                callerByName.put(Caller.name, Caller);
            }
            for (Step step: flow.steps) {
                // Class 4 steps are skipped; their caller comes from the CALLER property read in
                // rebuildRowList.
                if (step.action.classId != 4) {
                    for (Role role : step.roleObjs) {
                        String Caller = role.assignedCaller;
                        hmCallers.put(Caller, Caller);
                    }
                }
            }
        }
        // Two passes over defaultNames: the first sizes the arrays, the second fills them in the
        // same order.
        int count = 0;
        for (String Caller : defaultNames) {
            if (hmCallers.containsKey(Caller)) {
                count++;
            }
        }
        roleNames = new String[count];
        lifelines = new Column[count];
        lifelineByName.clear();
        count = 0;
        for (String Caller : defaultNames) {
            if (hmCallers.containsKey(Caller)) {
                lifelines[count] = new Column();
                lifelines[count].name = Caller;
                // Provisional positions count * 5 only; layoutLifelines sets real positions on the
                // next paint.
                lifelines[count].layout(count * 5);
                lifelineByName.put(Caller, lifelines[count]);
                roleNames[count++] = Caller;
                // Counts every non-NET lifeline, not only callers new to this flow.
                if (!"NET".equalsIgnoreCase(Caller)) {
                    newCallers++;
                }
            }
        }
        // With no steps, callerObjs is left as it was and only the A and NET lifelines exist.
        if (flow != null && flow.steps.size() > 0) {
            // rebuild the flow's caller list, adding defaults for new callers
            flow.callerObjs.clear();
            for (String Caller : roleNames) {
                if (!"NET".equalsIgnoreCase(Caller)) {
                    Caller RC = callerByName.get(Caller);
                    if (RC != null) {
                        flow.callerObjs.add(RC);
                    } else {
                        final boolean callerB = "B".equals(Caller);
                        // Default spec for a caller without settings: "#(N1)" when there is
                        // exactly one non-NET lifeline, else row newCallers - 1 of
                        // DEFAULT_CALLERS. Only names listed in ASSIGNED_CALLERS get a new Caller
                        // that way.
                        if (newCallers != 1) {
                            for (int i = 0; i < P_SipFlow.ASSIGNED_CALLERS.length; i++) {
                                if (P_SipFlow.ASSIGNED_CALLERS[i].equalsIgnoreCase(Caller)) {
                                    flow.callerObjs.add(new Caller(Caller, P_SipFlow.DEFAULT_CALLERS[newCallers - 1][0], 1000, "S", (callerB ? 1 : 0)));
                                    break;
                                }
                            }
                        } else {
                            flow.callerObjs.add(new Caller(Caller, "#(N1)", 1000, "S", (callerB ? 1 : 0)));
                        }
                    }
                }
            }
            // Only when the caller count changed, the panel is visible and the user agrees: every
            // caller gets the default spec for that count and an even share of call groups.
            if (flow.callerObjs.size() != CallersOrig && isVisible() && Dialogs.ShowYesNo(this, "The number of Callers has changed, do you want to reset to the\ndefault auto-incremented Subscriber Assignments for the new callers?", "Override")) {
                int bSubs = 1;
                for (int i = 0; i < flow.callerObjs.size(); i++) {
                    if ("B".equals(flow.callerObjs.get(i).name)) {
                        bSubs = flow.callerObjs.get(i).numSubsPerGroup;
                        break;
                    }
                }
                for (int i = 0; i < flow.callerObjs.size(); i++) {
                    // Row size - 1 of DEFAULT_CALLERS holds the specs for that many callers, one
                    // per position.
                    flow.callerObjs.get(i).spec = P_SipFlow.DEFAULT_CALLERS[flow.callerObjs.size() - 1][i];
                    // Example: 1000 total subs and 3 callers gives 333 groups each; with 4 or
                    // fewer total subs the split uses 4 instead.
                    if (totalSubs > 4) {
                        flow.callerObjs.get(i).numCallGroups = totalSubs / flow.callerObjs.size();
                    } else {
                        flow.callerObjs.get(i).numCallGroups = 4 / flow.callerObjs.size();
                    }
                    flow.callerObjs.get(i).type = "S";
                    if ("B".equals(flow.callerObjs.get(i).name)) {
                        flow.callerObjs.get(i).numSubsPerGroup = bSubs; // reset every Caller except B
                    }
                }
            }
        }  
    }
    
    /**
     * Refills rowModel from rowList: computes each row's roles and arrows, adds message rows for
     * expanded steps, and restores the selection from the rows' selected flags.
     */
    final void rebuildRowList() {
        // Lifelines may be new Column objects, so the next paint must lay them out again.
        lastWidth = 0;
        int select = -1;
        rebuilding = true;
        rowModel.clear();
        rebuilding = false;
        rowModel.addElement(topRuler);
        for (int i = 1; i < rowList.size(); i++) {
            StepRow row = rowList.get(i);
            // Class 4 steps name their caller in the CALLER property. None or ALL spans the first
            // to the last lifeline; a named caller gives a from and to on the same lifeline.
            if (row.step.action.classId == 4) {
                String roleName = row.step.action.findProperty("CALLER");
                
                if (roleName == null || "ALL".equals(roleName)) {
                    row.fromRole = new Role(roleNames[0], roleNames[0], roleNames[0]);
                    String rn = roleNames[roleNames.length - 1];
                    row.toRole = new Role(rn, rn, rn);
                }
                else {
                    row.fromRole = new Role(roleName, roleName, roleName);
                    row.toRole = new Role(roleName, roleName, roleName);                    
                }
            } else {
                Role[] roles = new Role[3];
                // getActionCallerIds fills roles with from, to and third and returns the
                // participant names; a null slot keeps the row's previous role.
                row.participants = row.step.getActionCallerIds(roles);
                row.fromRole = roles[0] != null ? roles[0] : row.fromRole;
                row.toRole = roles[1] != null ? roles[1] : row.toRole;
                row.thirdRole = roles[2];
            }
            row.index = i;
            row.buildArrows();
            if (row.selected) {
                // Size before the add is the index this row will get.
                select = rowModel.getSize();
            }
            rowModel.addElement(row);
            if (row.expanded) {
                for (MessageRow m : row.messageRows) {
                    // Provisional messages resolve their ends through the parent party id; regular
                    // messages resolve through the message's role name.
                    if (m.isProvisional()) {
                        final String cid1 = m.action.findParentPartyId(m.msg.from);
                        m.fromRole = row.step.findCallerByPartyId(cid1);
                        final String cid2 = m.action.findParentPartyId(m.msg.to);
                        m.toRole = row.step.findCallerByPartyId(cid2);
                    } else {
                        m.fromRole = row.step.findCallerByMsgRole(m.msg.from);
                        m.toRole = row.step.findCallerByMsgRole(m.msg.to);
                    }
                    m.buildArrows();
                    if (m.selected) {
                        select = rowModel.getSize();
                    }
                    rowModel.addElement(m);
                }
            } else {
                // A selected message hidden by collapsing passes its selection to the parent step,
                // which was the last element added.
                for (MessageRow m : row.messageRows) {
                    if (m.selected) {
                        row.selected = true;
                        m.selected = false;
                        row.hovered = true;
                        select = rowModel.getSize() - 1;
                    }
                }
            }
        }
        rowModel.addElement(bottomRuler);
        // With no row flagged, the list selection is cleared.
        if (select == -1) {
            messageList.clearSelection();
        } else {
            messageList.setSelectedIndex(select);
        }
        messageList.validate();
    }
    
    /**
     * Enables components by panel state, then narrows the buttons by selection: moves only for
     * whole steps, remove only for steps or provisional messages, user fields only when default
     * messages are off.
     */
    final void updateEnabledState() {
        boolean enabled = isEnabled();
        if (enabled) {            
            SSEJFrame.EnableComps(this, true);
            int row = selectedStepIndex();
            final MessageRow mr = selectedMessageRow();
            moveUpButton.setEnabled(editable && mr == null && canMoveUp(row));
            moveDownButton.setEnabled(editable && mr == null && canMoveDown(row));
            editButton.setEnabled(editable && row >= 0);
            // mr.action is non-null only for provisional messages, so a step's own messages cannot
            // be removed.
            removeButton.setEnabled(editable && editButton.isEnabled() && (mr == null || mr.action != null));
            messageList.setBackground(Color.WHITE);
            scrollPane.setBackground(Color.WHITE);
            
            userFieldsBox.setEnabled(useDefaultBox.isEnabled() && !useDefaultBox.isSelected());
            if (useDefaultBox.isSelected()) {
                // Using the default messages forces user fields off.
                userFieldsBox.setSelected(false);
            }

            // Provisional messages cannot be moved; the tooltips say so while one is selected.
            if (mr == null || !mr.isProvisional()) {
                moveUpButton.setToolTipText(Strings.InBoldHtml("Move selected Action up"));
                moveDownButton.setToolTipText(Strings.InBoldHtml("Move selected Action down"));
            } else {
                moveUpButton.setToolTipText(Strings.InBoldHtml("Provisional actions can be reordered by deleting them and adding them in correct order"));
                moveDownButton.setToolTipText(Strings.InBoldHtml("Provisional actions can be reordered by deleting them and adding them in correct order."));
            }
        } else {
            SSEJFrame.EnableComps(this, false);
            messageList.setBackground(Color.LIGHT_GRAY);
            scrollPane.setBackground(Color.LIGHT_GRAY);
            messageList.clearSelection();
        }
    }
    
    /**
     * True for any step but the first; -1 gives false.
     */
    private static boolean canMoveUp(int row) {
        boolean moveUpEnabled = false;
        if (row > 0) {
            moveUpEnabled = true;
        }
        return moveUpEnabled;
    }
    
    /**
     * True for any step but the last; -1 gives false.
     */
    private boolean canMoveDown(int row) {
        boolean moveDownEnabled = false;
        if (row >= 0 && row < flow.steps.size() - 1) {
            moveDownEnabled = true;
        }
        return moveDownEnabled;
    }
    
    /**
     * Selects a step's row using the same index count as addStep: 1 for the ruler, plus each
     * earlier step and its shown message rows.
     */
    private void selectStep(Step step) {
        int k = 1;
        for (int j = 1; j < rowList.size(); j++) {
            StepRow row = rowList.get(j);
            if (row.step == step) {
                messageList.setSelectedIndex(k);
                break;
            }
            if (row.expanded) {
                k += row.messageRows.length;
            }
            k++;
        }
    }

    /**
     * Maps the list selection to a flow.steps index: -1 for the rulers or no selection; a message
     * row returns its parent step's index.
     */
    final int selectedStepIndex() {
        int i = messageList.getSelectedIndex();
        if (i <= 0 || i >= rowModel.getSize() - 1) {
            return -1;
        }
        try {
            Object obj = rowModel.get(i);
            if (obj instanceof StepRow) {
                return rowList.indexOf(obj) - 1;
            } else if (obj instanceof MessageRow) {
                MessageRow m = (MessageRow) obj;
                int row = rowList.indexOf(m.row) - 1;
                return row;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Insert position for a new provisional: the selected message row's insertIndex, or -1 when no
     * message row is selected.
     */
    final int selectedInsertIndex() {
        int index = -1;
        MessageRow m = selectedMessageRow();
        if (m != null) {
            index = m.insertIndex();
        }
        return index;
    }
    
    /**
     * The selected MessageRow, or null when a step, a ruler or nothing is selected.
     */
    final MessageRow selectedMessageRow() {
        int i = messageList.getSelectedIndex();
        if (i <= 0 || i >= rowModel.getSize() - 1) {
            return null;
        }
        Object obj = rowModel.get(i);
        if (obj instanceof StepRow) {
            return null;
        } else if (obj instanceof MessageRow) {
            return (MessageRow) obj;
        }
        return null;
    }
    
    /**
     * Leaves 10% margins on each side and spaces lifelines evenly. Example: width 500 gives
     * margins 50 and 450, and three lifelines land at 50, 250 and 450. A and NET always exist, so
     * there are at least two lifelines to divide by.
     */
    private void layoutLifelines(int width) {
        int margin = (int) (width * 0.10f);
        leftMargin = margin;
        rightMargin = width - margin;
        int extent = rightMargin - leftMargin;
        int x = leftMargin;
        int inc = extent / (lifelines.length - 1);
        for (Column c : lifelines) {
            c.layout(x);
            x += inc;
        }
    }
    
    /**
     * Expands each caller's auto-increment spec into per-group indexes, works out how many caller
     * groups fit, and finds the first group that reuses a subscriber or endpoint index. In preview
     * mode it shows the table; otherwise it returns an overlap or zero-group error, or a spec
     * error, or null.
     */
    private String checkCallers(boolean preview) {
        String err = null;
        final AutoIncrementAttr attr = new AutoIncrementAttr();
        // Specs expand as integers starting at 1.
        attr.allowInteger = true;
        attr.integerAttr.maxRepeats = 0;
        attr.integerAttr.min = 1;
        final AutoIncrementInfo info = new AutoIncrementInfo();
        final ArrayList<Object> colNamesSub = new ArrayList<Object>();
        final ArrayList<Object> colNamesEP = new ArrayList<Object>();
        final ArrayList<String[]> colDataSub = new ArrayList<String[]>();
        final ArrayList<String[]> colDataEP = new ArrayList<String[]>();
        
        colNamesSub.add("Caller Group #");
        int numCallGroups = totalSubs;
        int bSubs = -1;
        int CallersSubs = 0;
        int CallersEP = 0;
        final ArrayList<Caller> callerObjs = flow.callerObjs;
        
        // Counts subscriber-type and endpoint-type callers, with B counting once per sub. Example:
        // A as subscriber plus B as subscriber with 3 subs gives 1 + (3 - 1) + 1 = 4.
        for (int c = 0; c < callerObjs.size(); c++) {
            Caller Caller = callerObjs.get(c);
            if ("B".equals(Caller.name) && SipFlowEditorPanel.MAX_B_CALLERS.intValue() > 0) {
                bSubs = c;
                boolean isSubs = Caller.type.equals(P_SipFlow.CALLER_CHOICES[0]);
                if (isSubs) {
                    CallersSubs += (Caller.numSubsPerGroup - 1);
                }
                else {
                    CallersEP += (Caller.numSubsPerGroup - 1);
                }
            }
            if (Caller.type.equals(P_SipFlow.CALLER_CHOICES[0])) {
                ++CallersSubs;
            } else {
                ++CallersEP;
            }
        }
        
        // Groups are limited by how many times the subscriber callers fit in the total. Example:
        // 1000 / 4 = 250. Endpoint callers limit the same way when that is smaller.
        if (CallersSubs > 0) {
            numCallGroups = totalSubs / CallersSubs;
        }
        String how = ", limited by Total Subs in test by Subscriber Callers";
        if (CallersEP > 0 && totalSubs / CallersEP < numCallGroups) {
            numCallGroups = totalSubs / CallersEP;
            how = ", limited by Total Subs in test by Endpoint Callers";
        }
        
        for (int c = 0; c < callerObjs.size(); c++) {
            ArrayList<String[]> colDataBucket = null;
            ArrayList<Object> colName = null;
            final Caller Caller = callerObjs.get(c);
            
            if (Caller.type.equals(P_SipFlow.CALLER_CHOICES[0])) {
                colDataBucket = colDataSub;
                colName = colNamesSub;
            } else if (Caller.type.equals(P_SipFlow.CALLER_CHOICES[1])) {
                colDataBucket = colDataEP;
                colName = colNamesEP;                
            }
            // Each caller expands into its own numCallGroups entries, and the smallest count
            // across callers also limits the group total.
            final String[] groups = new String[Caller.numCallGroups];
            if (groups.length < numCallGroups) {
                numCallGroups = groups.length;
                how = ", limited by Max # of Caller Groups: " + Caller.numCallGroups;
            }

            info.raw = Caller.spec;
            // ValidateAndFill writes one value per group into groups; only the first caller's
            // error is kept.
            final String fillErr = AutoIncrementUtil.ValidateAndFill(attr, info, groups);
            if (err == null) {
                err = fillErr;
            }
            if (fillErr == null) {
                // A B caller with several subs shows each group as a range of sub indexes.
                // Example: group value 5 with 3 subs becomes 5-7.
                if (bSubs == c && Caller.numSubsPerGroup > 0) {
                    // the B caller shows each group's range of subscriber indexes
                    int raw = Caller.numSubsPerGroup;
                    if (raw > 1) {
                        for (int i = 0; i < groups.length; i++) {
                            int subIdx = Integer.parseInt(groups[i]);
                            groups[i] = subIdx + "-" + (subIdx + raw - 1);
                        }
                    }
                }
                
                colDataBucket.add(groups);
                String name = Caller.name;
                if (bSubs == c) {
                    name = "B-Subs";
                }
                // Column names say whether the caller fills subscriber or endpoint indexes.
                if (colNamesSub == colName) {
                    colName.add(name + " / Subscriber");
                } else {
                    colName.add(name + " / Endpoint");
                }
            }
        }
        // Final columns: group number, the subscriber callers, then the endpoint callers.
        colNamesSub.addAll(colNamesEP);
        int limitIndex = -1;
        String indexName = "Subscribers";
        final HashSet<Integer> SUBS = new HashSet<Integer>();
        final HashSet<Integer> EPS = new HashSet<Integer>();
        final Vector<Vector<String>> vec = new Vector<Vector<String>>();
        // One table row per group: group number, then each subscriber caller's value, then each
        // endpoint caller's value. Every index in a range is added to SUBS or EPS, and the first
        // repeat records its group as limitIndex.
        for (int g = 0; g < numCallGroups; ++g) {
            final Vector<String> one = new Vector<String>();
            one.add(String.valueOf(vec.size() + 1));

            caller_loop:
                for (int e = 0; e < colDataSub.size(); ++e) { // through each Caller
                    if (colDataSub.get(e).length > g) {
                        int eiTopRange = -1;
                        String raw = colDataSub.get(e)[g];
                        if (raw.contains("-")) {
                            final String[] range = raw.split("-");
                            eiTopRange = Integer.parseInt(range[1]);
                            raw = range[0];
                        }
                        final int ei = Integer.parseInt(raw);
                        if (eiTopRange == -1) {
                            eiTopRange = ei;
                        }
                        // An index beyond the test's total subs cuts the group count at this group
                        // and stops the subscriber columns.
                        if (ei <= totalSubs) {
                            one.add(colDataSub.get(e)[g]); 
                            for (int t = ei; t <= eiTopRange; ++t) {
                                if (t > totalSubs) {
                                    one.add("");
                                    numCallGroups = g;
                                    // get(e + 1) because column 0 is the group number.
                                    how = " limited by index > TC Subs in Caller " + colNamesSub.get(e+1);
                                    break caller_loop;
                                }
                                if (limitIndex == -1) {
                                    // SUBS and EPS are separate sets, so a subscriber index and an
                                    // endpoint index with the same value do not count as an
                                    // overlap.
                                    if (!SUBS.add(t)) {
                                        limitIndex = g;
                                    }
                                }
                            }
                        } else {
                            one.add("");
                            numCallGroups = g;
                            how = ", limited by Subscriber Callers";
                            break caller_loop;
                        }
                    } else {
                        one.add("");
                    }
                }

            caller_loop_ep:
                for (int e = 0; e < colDataEP.size(); ++e) { // through each Caller
                    if (colDataEP.get(e).length > g) {
                        int eiTopRange = -1;
                        String raw = colDataEP.get(e)[g];
                        if (raw.contains("-")) {
                            final String[] range = raw.split("-");
                            eiTopRange = Integer.parseInt(range[1]);
                            raw = range[0];
                        }
                       final int ei = Integer.parseInt(raw);
                        if (eiTopRange == -1) {
                            eiTopRange = ei;
                        }
                        if (ei <= totalSubs) {
                            one.add(colDataEP.get(e)[g]); 
                            for (int t = ei; t <= eiTopRange; ++t) {
                                if (t > totalSubs) {
                                    one.add("");
                                    numCallGroups = g;
                                    how = " Endpoints limited by index > TC Subs in Caller " + colNamesEP.get(e);
                                    break caller_loop_ep;
                                }
                                if (limitIndex == -1) {
                                    if (!EPS.add(t)) {
                                        limitIndex = g;
                                        indexName = "Endpoints";
                                    }
                                }
                            }
                        } else {
                            one.add("");
                            numCallGroups = g;
                            how = ", limited by the Endpoint Callers";
                        }
                    } else {
                        one.add("");
                    }
                }

            // A group that lowered numCallGroups to its own number is not added, so only complete
            // groups appear.
            if (numCallGroups > g) {
                vec.add(one);
            }
        }

        // An overlap found only in a dropped group is ignored.
        if (limitIndex >= vec.size()) {
            limitIndex = -1;
        }

        if (preview) {
            final Vector<Object> colNames = new Vector<Object>(colNamesSub);
            final DefaultTableModel model = new DefaultTableModel(vec, colNames);
            final JScrollPane sp = new JScrollPane();
            final JTable jt = new JTable(model) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };
            sp.getViewport().add(jt);
            // Narrow group-number column.
            jt.getColumnModel().getColumn(0).setMaxWidth(75);

            if (limitIndex >= 0) {
                // Selects and scrolls to the first group with an overlap.
                jt.setRowSelectionInterval(limitIndex, limitIndex);
                jt.scrollRectToVisible(jt.getCellRect(limitIndex, 0, true));
            }

            final JPanel pa = new JPanel(new BorderLayout());
            pa.add(new JLabel("# of Caller Groups: " + numCallGroups + how), BorderLayout.NORTH);
            pa.add(sp, BorderLayout.CENTER);

            Dialogs.ShowInfoDialog(previewButton, pa, "Caller-to-" + indexName + "-Index Assignments Preview" + (limitIndex >= 0 ? " (Overlaps Occurred)" : ""));
        } else if (limitIndex >= 0) {
            err = "Overlaps occurred in " + indexName + " assignments, see Caller Groups Preview";
        } else if (numCallGroups == 0) {
            err = "Configuration results in 0 Caller Groups";
        }
        
        return err;
    }
    
    /**
     * Returns the row object itself as the painted component, syncing its selection and hover
     * flags with the list's selection.
     */
    final class CellRenderer implements ListCellRenderer {
        @Override
        public final Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected, boolean cellHasFocus) {
            if (obj instanceof StepRow) {
                StepRow row = (StepRow) obj;
                row.selected = isSelected;
                row.hovered = isSelected;
                row.validate();
                return row;
            } else if (obj instanceof MessageRow) {
                MessageRow m = (MessageRow) obj;
                m.selected = isSelected;
                if (isSelected) {
                    m.row.hovered = true;
                }
                m.validate();
                return m;
            } else {
                return (Component) obj;
            }
        }
    }
    
    /**
     * 40 px ruler above the rows: lifeline names at y = 20 and lifeline stubs from y = 25 down.
     */
    final class TopHeader extends JComponent {
        
        @Override
        public final Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            return new Dimension(d.width, getHeight());
        }
        
        @Override
        public final int getHeight() {
            return 40;
        }
        
        @Override
        public final void paint(Graphics g) {
            // Any row or ruler that paints at a new width lays out the shared lifelines first, so
            // arrows drawn afterward use current positions.
            if (getWidth() != lastWidth) {
                layoutLifelines(getWidth());
                lastWidth = getWidth();
            }
            Graphics2D g2 = (Graphics2D) g;
            for (Column lifeline : lifelines) {
                g2.setColor(textColor);
                // Shifts each name left by its character count as a rough centering on the
                // lifeline.
                g2.drawString(lifeline.name, lifeline.xMid[0] - lifeline.name.length(), 20);
            }
            g2.setColor(blueColor);
            for (Column lifeline : lifelines) {
                if ("NET".equalsIgnoreCase(lifeline.name)) {
                    g2.setColor(netColor);
                } else {
                    g2.setColor(endpointColor);
                }
                g2.fillRect(lifeline.xMid[0], 25, 5, getHeight() - 25);
            }
        }
    }
    
    /**
     * 40 px ruler below the rows: lifeline stubs from the top for 15 px and names at y = 30.
     */
    final class BottomHeader extends JComponent {
        
        @Override
        public final Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            return new Dimension(d.width, getHeight());
        }
        
        @Override
        public final int getHeight() {
            return 40;
        }
        
        @Override
        public final void paint(Graphics g) {
            if (getWidth() != lastWidth) {
                layoutLifelines(getWidth());
                lastWidth = getWidth();
            }
            Graphics2D g2 = (Graphics2D) g;
            for (Column lifeline : lifelines) {
                g2.setColor(textColor);
                g2.drawString(lifeline.name, lifeline.xMid[0] - lifeline.name.length(), 30);
            }
            g2.setColor(blueColor);
            for (Column lifeline : lifelines) {
                if ("NET".equalsIgnoreCase(lifeline.name)) {
                    g2.setColor(netColor);
                } else {
                    g2.setColor(endpointColor);
                }
                g2.fillRect(lifeline.xMid[0], 0, 5, getHeight() - 25);
            }
        }
    }
    
    /**
     * One diagram row per step; it owns the MessageRows shown when it is expanded and the arrows
     * drawn for the step itself.
     */
    final class StepRow extends JComponent {
        final Step step;
        private int rowHeight;
        /**
         * True when B has more than one sub, which makes labelFor show sub indexes.
         */
        private boolean multiBSubs;
        int index;
        boolean selected;
        boolean hovered;
        boolean expanded;
        Role fromRole = new Role("A", "A", "");
        Role toRole = new Role("B", "B", "");
        Role thirdRole = new Role("C", "C", "");
        ArrayList<String> participants = new ArrayList<String>(); // participants Callers (for multi-destination actions)
        private ArrayList<Arrow> arrows = new ArrayList<Arrow>();
        /**
         * The step's own messages with each provisional action's messages placed after the message
         * it targets.
         */
        final MessageRow[] messageRows;
        
        /**
         * Row count is the step's messages plus all provisional messages. Each provisional is
         * placed after the message whose index equals its insertionIndex, in list order, and a
         * later provisional with a lower index is pulled up to the current position. Example:
         * messages M0, M1, M2 and a one-message provisional at 1 give M0, M1, P, M2.
         */
        StepRow(Step step) {
            this.step = step;
            int numRows = this.step.action.messages.size();
            for (Action s : this.step.action.provisionals) {
                if (!s.isProvisional() || s.insertionIndex < 0) {
                    // Provisionals that are not provisional or have no position are only logged
                    // here.
                    ClientLog.log("SFSCP.warning BAD PROVISIONAL ACTION: " + s.name + " in " + this.step.action.name);
                }
                numRows += s.messages.size();
            }
            messageRows = new MessageRow[numRows];
            rowHeight = 25;
            int provisionalActionIndex = 0;
            int provisionalInsertIndex = -1;
            int actualMsgIndex = 0;
            if (this.step.action.provisionals.size() > 0) {
                provisionalInsertIndex = this.step.action.provisionals.get(provisionalActionIndex).insertionIndex;
            }
            for (int i = 0; i < numRows; i++) {
                messageRows[i] = new MessageRow(actualMsgIndex, this, this.step.action.messages.get(actualMsgIndex));
                if (provisionalInsertIndex == actualMsgIndex) {
                    while (provisionalInsertIndex == actualMsgIndex) {
                        Action pa = this.step.action.provisionals.get(provisionalActionIndex++);
                        for (int j = 0; j < pa.messages.size(); j++) {
                            // Provisional rows take the 1-based position of their provisional
                            // action as index, and i advances past them.
                            messageRows[++i] = new MessageRow(provisionalActionIndex, this, pa.messages.get(j), pa);
                        }
                        provisionalInsertIndex = -1;
                        if (this.step.action.provisionals.size() > provisionalActionIndex && provisionalActionIndex >= 0) {
                            provisionalInsertIndex = this.step.action.provisionals.get(provisionalActionIndex).insertionIndex;
                            if (provisionalInsertIndex < actualMsgIndex) {
                                provisionalInsertIndex = actualMsgIndex;
                            }
                        }
                    }
                }
                ++actualMsgIndex;
            }
            multiBSubs = (StepEditorPanel.this.flow.getNumBSubs() > 1);
        }
    
        /**
         * Builds the step row's arrows according to action class and name, using the lifelines
         * currently in lifelineByName.
         */
        final void buildArrows() {
            multiBSubs = (StepEditorPanel.this.flow.getNumBSubs() > 1);
            arrows.clear();
            // Classes 4, 2 and 7 draw a pair of arrows both ways between from and to; to falls
            // back to the first participant with a lifeline.
            if (step.action.classId == 4 || step.action.classId == 2 || step.action.classId == 7) {
                final Column lifeline1 = lifelineByName.get(fromRole.assignedCaller);
                Column lifeline2 = lifelineByName.get(toRole.assignedCaller);
                if (lifeline2 == null && participants.size() > 0) {
                    int idx = 0;
                    while (lifeline2 == null && idx < participants.size()) {
                        lifeline2 = lifelineByName.get(participants.get(idx++));
                    }
                }
                if (lifeline1 != null && lifeline2 != null) {
                    connect(lifeline1, lifeline2, true);
                }
            } else if (step.action.name.startsWith("Call_Refer")) {
                // find A/B/and Third
                int n = 0;
                Column[] cols = new Column[3];
                for (Column c : lifelines) {
                    if (c.name.equals(fromRole.assignedCaller) || c.name.equals(toRole.assignedCaller) || c.name.equals(thirdRole.assignedCaller)) {
                        cols[n++] = c;
                        if (n == 3) {
                            break;
                        }
                    }
                }
                connect(cols[0], cols[1], true);
                if (cols[2] != null) {
                    connect(cols[1], cols[2], false);
                }
            } else if (step.action.classId == 6 && step.action.roleObjs.size() == 1) {
                Column from = lifelineByName.get(fromRole.assignedCaller);
                Column to = lifelineByName.get(toRole.assignedCaller);
                if (to == null && this.participants.size() > 0) {
                    int idx = 0;
                    while (to == null && idx < participants.size()) {
                        to = lifelineByName.get(participants.get(idx++));
                    }
                }
                if (from == null) {
                    from = lifelineByName.get("NET");
                }
                
                final Arrow arrow = new Arrow();
                connect(arrow, from, to);
                arrow.label = step.action.name;
                arrows.add(arrow);
            } else {
                // Default: with several participants, one arrow per participant from the from
                // lifeline, named only on the first, skipping NET to NET. Otherwise Any fans out
                // to every non-NET lifeline, or a single arrow joins from and to.
                final Column lifeline1FROM = lifelineByName.get(fromRole.assignedCaller);
                final Column lifeline2TO = lifelineByName.get(toRole.assignedCaller);
                if (participants.size() > 1) {
                    boolean first = true;
                    for (String id : participants) {
                        Column last = lifelineByName.get(id);
                        for (Column lifeline : lifelines) {
                            if (lifeline == lifeline1FROM) {
                                if ("NET".equalsIgnoreCase(lifeline.name) && "NET".equalsIgnoreCase(last.name)) {
                                    continue;
                                }
                                Arrow arrow = new Arrow();
                                connect(arrow, lifeline, last);
                                arrow.label = "";
                                if (first) {
                                    arrow.label = step.action.name;
                                    first = false;
                                }
                                arrows.add(arrow);
                            }
                        }
                    }
                } else {
                    if ("Any".equalsIgnoreCase(fromRole.assignedCaller)) {
                        if (lifeline2TO != null) { // from Any
                            for (Column lifeline : lifelines) {
                                if (lifeline == lifeline1FROM) {
                                    continue;
                                }
                                if ("NET".equalsIgnoreCase(lifeline.name)) {
                                    continue;
                                }
                                Arrow arrow = new Arrow();
                                connect(arrow, lifeline, lifeline2TO);
                                arrow.label = step.action.name;
                                arrows.add(arrow);
                            }
                        }
                    } else if ("Any".equalsIgnoreCase(toRole.assignedCaller)) {
                        if (lifeline1FROM != null) { // to Any
                            for (Column lifeline : lifelines) {
                                if (lifeline == lifeline1FROM) {
                                    continue;
                                }
                                if ("NET".equalsIgnoreCase(lifeline.name)) {
                                    continue;
                                }
                                Arrow arrow = new Arrow();
                                connect(arrow, lifeline1FROM, lifeline);
                                arrow.label = step.action.name;
                                arrows.add(arrow);
                            }
                        }
                    } else if (lifeline1FROM != null && lifeline2TO != null) {
                        final Arrow arrow = new Arrow();
                        connect(arrow, lifeline1FROM, lifeline2TO);
                        arrow.label = step.action.name;
                        // Call_Notify arrows are drawn in the opposite direction.
                        if (step.action.name.startsWith("Call_Notify")) {
                            final int[] tmp = arrow.fromX;
                            arrow.fromX = arrow.toX;
                            arrow.toX = tmp;
                        }
                        arrows.add(arrow);
                    }
                }
            }
        }
        
        /**
         * Attaches the arrow to the lifelines' shared coordinate arrays, so later re-layouts move
         * it too. A left-to-right arrow runs from the source's right edge to the target's middle;
         * a leftward one runs from the source's middle to the target's right edge.
         */
        private void connect(Arrow arrow, Column lifeline1, Column lifeline2) {
            if (lifeline1.xLeft[0] > lifeline2.xLeft[0]) {
                arrow.toX = lifeline2.xRight;
                arrow.fromX = lifeline1.xMid;
            } else {
                arrow.toX = lifeline2.xMid;
                arrow.fromX = lifeline1.xRight;
            }
        }
        
        /**
         * Adds two arrows, there and back, using the same attachment rule; with boldLabel only the
         * left-to-right one carries the action name.
         */
        private void connect(Column lifeline1, Column lifeline2, boolean boldLabel) {
            Arrow arrow = new Arrow();
            arrow.label = "";
            if (boldLabel) {
                if (lifeline1.xLeft[0] <= lifeline2.xLeft[0]) {
                    arrow.label = step.action.name;
                }
            }
            if (lifeline1.xLeft[0] > lifeline2.xLeft[0]) {
                arrow.toX = lifeline2.xRight;
                arrow.fromX = lifeline1.xMid;
            } else {
                arrow.toX = lifeline2.xMid;
                arrow.fromX = lifeline1.xRight;
            }
            arrows.add(arrow);
            arrow = new Arrow();
            arrow.label = "";
            if (boldLabel) {
                if (lifeline1.xLeft[0] > lifeline2.xLeft[0]) {
                    arrow.label = step.action.name;
                }
            }
            if (lifeline1.xLeft[0] > lifeline2.xLeft[0]) {
                arrow.fromX = lifeline2.xRight;
                arrow.toX = lifeline1.xMid;
            } else {
                arrow.fromX = lifeline2.xMid;
                arrow.toX = lifeline1.xRight;
            }
            arrows.add(arrow);
        }
        
        /**
         * Label beside a B end: empty with a single B sub; All for list actions or index 0;
         * start-end for ranges; else the index. Example: range 2 to 4 gives "2-4".
         */
        final String labelFor(Role Caller) {
            if (!multiBSubs) {
                return ""; // single Sub
            }
            if (step.action.bAsList) {
                return "All";
            }
            if (step.action.bAsRange) {
                if (Caller.subIndex == 0) {
                    return "All";
                }
                return Caller.subIndex + "-" + Caller.endSubIndex;
            }
            if (Caller.subIndex == 0) {
                return "All";
            }
            return String.valueOf(Caller.subIndex);
        }
        
        @Override
        public final Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            return new Dimension(d.width, getHeight());
        }
        
        @Override
        public final int getHeight() {
            int h = 40;
            return h;
        }
        
        /**
         * Paints the highlight when selected, lifeline segments, the step arrows at y = 25, a
         * minus or plus toggle at x 16 to 24 when the step has messages, and the step number.
         */
        @Override
        public final void paint(Graphics g) {
            if (getWidth() != lastWidth) {
                layoutLifelines(getWidth());
                lastWidth = getWidth();
            }
            Graphics2D g2 = (Graphics2D) g;
            if (selected) {
                g2.setColor(highlightColor);
                g2.fill3DRect(leftMargin - 20, 0, rightMargin - leftMargin + 40, getHeight(), true);
            }
            g2.setColor(blueColor);
            for (Column lifeline : lifelines) {
                if ("NET".equalsIgnoreCase(lifeline.name)) {
                    g2.setColor(netColor);
                } else {
                    g2.setColor(endpointColor);
                }
                lifeline.draw(g2, 0, getHeight());
            }
            for (Arrow arrow : arrows) {
                arrow.draw(g2, 25);
            }
            if (messageRows.length > 0) {
                g2.drawLine(16, 23, 24, 23);
                if (!expanded) {
                    g2.drawLine(20, 19, 20, 27);
                }
            }
            // draw step index number
            g2.drawString(String.valueOf(index), 5, 27);
        }
    }
    
    /**
     * One diagram row per message of an expanded step, either the step's own message or a
     * provisional's message when action is set.
     */
    final class MessageRow extends JComponent {
        final StepRow row;
        final Action action; // parent action if this is a provisional message
        final Msg msg;
        private int arrowY;
        int index; // message or provisional index within the parent step
        boolean selected;
        Role fromRole = new Role();
        Role toRole = new Role();
        private ArrayList<Arrow> arrows = new ArrayList<Arrow>();
               
        MessageRow(int index, StepRow row, Msg msg) {
            this.index = index;
            this.row = row;
            this.msg = msg;
            this.action = null;
            // getHeight is fixed at 40, so arrows sit at y = 40 / 2 + 5 = 25, matching the step
            // rows.
            arrowY = getHeight() / 2 + 5;
        }
        
        MessageRow(int index, StepRow row, Msg msg, Action provisional) {
            this.index = index;
            this.row = row;
            this.msg = msg;
            this.action = provisional;
            arrowY = getHeight() / 2 + 5;
        }
        
        final boolean isProvisional() {
            if (action == null) {
                return false;
            } else {
                return true;
            }
        }
        
        /**
         * Where a new provisional goes when this row is selected: the message's own index, or its
         * provisional action's insertion index, so the new one joins the same position.
         */
        final int insertIndex() {
            if (action == null) {
                return index;
            }
            return action.insertionIndex;
        }
        
        /**
         * Message arrows are single-line and dashed for provisional messages. Any fans out as in
         * StepRow, and ends on the B lifeline get a sub label on the outer side.
         */
        final void buildArrows() {
            arrows.clear();
            Column lifeline1 = lifelineByName.get(fromRole.assignedCaller);
            Column lifeline2 = lifelineByName.get(toRole.assignedCaller);
            if ("Any".equalsIgnoreCase(fromRole.assignedCaller)) {
                if (lifeline2 != null) {
                    for (Column lifeline : lifelines) {
                        if (lifeline == lifeline1) {
                            continue;
                        }
                        if ("NET".equalsIgnoreCase(lifeline.name)) {
                            continue;
                        }
                        Arrow arrow = new Arrow();
                        if (lifeline.xLeft[0] > lifeline2.xLeft[0]) {
                            arrow.toX = lifeline2.xRight;
                            arrow.fromX = lifeline.xMid;
                        } else {
                            arrow.toX = lifeline2.xMid;
                            arrow.fromX = lifeline.xRight;
                        }
                        arrow.label = msg.name;
                        arrow.solid = false;
                        arrow.dashed = action != null;
                        arrows.add(arrow);
                    }
                    return;
                }
            } else if ("Any".equalsIgnoreCase(toRole.assignedCaller)) {
                if (lifeline1 != null) {
                    for (Column lifeline : lifelines) {
                        if (lifeline == lifeline1) {
                            continue;
                        }
                        if ("NET".equalsIgnoreCase(lifeline.name)) {
                            continue;
                        }
                        Arrow arrow = new Arrow();
                        if (lifeline1.xLeft[0] > lifeline.xLeft[0]) {
                            arrow.toX = lifeline.xRight;
                            arrow.fromX = lifeline1.xMid;
                        } else {
                            arrow.toX = lifeline.xMid;
                            arrow.fromX = lifeline1.xRight;
                        }
                        arrow.label = msg.name;
                        arrow.solid = false;
                        arrow.dashed = action != null;
                        arrows.add(arrow);
                    }
                    return;
                }
            } else if (lifeline1 != null && lifeline2 != null) {
                final Arrow arrow = new Arrow();
                if (lifeline1.xLeft[0] > lifeline2.xLeft[0]) {
                    arrow.toX = lifeline2.xRight;
                    arrow.fromX = lifeline1.xMid;
                    // The B label is aligned away from the arrow so it does not overlap the line.
                    if ("B".equals(lifeline2.name)) {
                        arrow.rightLabel = row.labelFor(toRole);
                        arrow.rightAligned = true;
                    }
                    if ("B".equals(lifeline1.name)) {
                        arrow.leftLabel = row.labelFor(fromRole);
                        arrow.leftAligned = false;
                    }
                } else {
                    arrow.toX = lifeline2.xMid;
                    arrow.fromX = lifeline1.xRight;
                    if ("B".equals(lifeline2.name)) {
                        arrow.rightLabel = row.labelFor(toRole);
                        arrow.rightAligned = false;
                    }
                    if ("B".equals(lifeline1.name)) {
                        arrow.leftLabel = row.labelFor(fromRole);
                        arrow.leftAligned = true;
                    }
                }
                arrow.label = msg.name;
                arrow.solid = false;
                arrow.dashed = action != null;
                arrows.add(arrow);
            }        
        }
        
        @Override
        public final Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            return new Dimension(d.width, getHeight());
        }
        
        @Override
        public final int getHeight() {
            return 40;
        }
        
        @Override
        public final void paint(Graphics g) {
            if (getWidth() != lastWidth) {
                layoutLifelines(getWidth());
                lastWidth = getWidth();
            }
            Graphics2D g2 = (Graphics2D) g;
            if (selected) {
                g2.setColor(highlightColor);
                g2.fill3DRect(leftMargin - 20, 0, rightMargin - leftMargin + 40, getHeight(), true);
            }
            g2.setColor(blueColor);
            for (Column c : lifelines) {
                if ("NET".equalsIgnoreCase(c.name)) {
                    g2.setColor(netColor);
                } else {
                    g2.setColor(endpointColor);
                }
                c.draw(g2, 0, getHeight());                
            }          
            for (Arrow arrow : arrows) {
                arrow.draw(g2, arrowY);
            }
        }
    }
            
    /**
     * Lifeline position kept in one-element arrays so every Arrow that shares them moves when
     * layout writes new values.
     */
    final class Column {
        String name = "";
        int[] xLeft = new int[] {0};
        int[] xMid = new int[] {2};
        int[] xRight = new int[] {4};
        private int[] xFar = new int[] {xRight[0] + 4};
        
        /**
         * Example: x = 100 gives left 96, middle 98, right 102, far 104.
         */
        final void layout(int x) {
            xLeft[0] = x - 4;
            xMid[0] = x - 2;
            xRight[0] = x + 2;
            xFar[0] = x + 4;
        }
        
        /**
         * Fills a 5 px wide bar starting at xMid from the top of the row to bottomY.
         */
        final void draw(Graphics2D g2, int topY, int bottomY) {
            g2.fillRect(xMid[0], 0, 5, bottomY);
        }
    }    
    
    /**
     * Arrow between two shared coordinate arrays with a name label and optional side labels; solid
     * adds extra thickness, dashed selects the dash stroke.
     */
    final class Arrow {
        String label;
        String leftLabel;
        boolean leftAligned;
        String rightLabel;
        boolean rightAligned;
        int[] fromX;
        int[] toX;
        boolean solid = true;
        boolean dashed = false;
        
        final void draw(Graphics2D g2, int y) {
            g2.setColor(textColor);
            g2.setFont(smallFont);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            FontMetrics fm = g2.getFontMetrics(smallFont);
            int w = fm.stringWidth(label);
            // Ends less than 5 px apart count as a return message to the same lifeline, drawn with
            // an arc and the label on its left.
            boolean returnMsg = Math.abs(fromX[0] - toX[0]) < 5;
            if (fromX[0] < toX[0]) {
                // Rightward labels start just past the source; leftward ones end just before it.
                g2.drawString(label, fromX[0] + 2, y - 8);
            } else if (fromX[0] != toX[0] && returnMsg) {
                g2.drawArc(fromX[0] - 12, y - 1, 25, 10, -245, 315);
                g2.drawString(label, fromX[0] - w - 20, y + 2);
            } else {
                g2.drawString(label, fromX[0] - w - 2, y - 8);
            }
            drawLine(g2, fromX[0], y, toX[0], y);
            g2.setColor(textColor);
            if (leftLabel != null) {
                g2.setFont(StyleUtil.DEVICE_FONT);
                fm = g2.getFontMetrics(StyleUtil.DEVICE_FONT);
                w = fm.stringWidth(leftLabel);
                int posX = fromX[0] + 10;
                if (leftAligned) {
                    posX = fromX[0] - 10 - w;
                }
                g2.drawString(leftLabel, posX, y - 8);
            }
            if (rightLabel != null) {
                g2.setFont(StyleUtil.DEVICE_FONT);
                fm = g2.getFontMetrics(StyleUtil.DEVICE_FONT);
                w = fm.stringWidth(rightLabel);
                int posX = toX[0] + 10;
                if (rightAligned) {
                    posX = toX[0] - 10 - w;
                }
                g2.drawString(rightLabel, posX, y - 8);
            }
        }
    
        /**
         * Translates to the start and rotates by the line's angle, so the shaft is drawn along +x
         * for its length with a 7 px triangular head at the end. Solid arrows add two shorter
         * parallel lines one pixel above and below.
         */
        private void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
            Graphics2D g2 = (Graphics2D) g.create();
            double dx = x2 - x1, dy = y2 - y1;
            boolean returnMsg = Math.abs(dx) < 5;
            if (returnMsg) {
                // Short return lines are nudged right by 2 px.
                x1 = x1 + 2;
            }
            double angle = Math.atan2(dy, dx);
            int len = (int) Math.sqrt(dx * dx + dy * dy);
            AffineTransform at = AffineTransform.getTranslateInstance(x1, y1);
            at.concatenate(AffineTransform.getRotateInstance(angle));
            g2.transform(at);
            g2.setColor(arrowColor);
            final Stroke savedStroke = g2.getStroke();
            if (this.dashed) {
                g2.setStroke(dashedStroke);
                Stroke s = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{9}, 0);
                g2.setStroke(s);
            }
            g2.drawLine(0, 0, len, 0);
            if (solid) {
                g2.drawLine(0,  -1, len - 2, -1);
                g2.drawLine(0,   1, len - 2, 1);
            }
            // The stroke is restored before the head is filled, so the head is never dashed.
            g2.setStroke(savedStroke);
            if (returnMsg) {
                g2.fillPolygon(new int[]{len, len - 7, len - 7, len}, new int[]{0, -7, 7, 0}, 4);
            } else {
                g2.fillPolygon(new int[]{len, len - 7, len - 7, len}, new int[]{0, -7, 7, 0}, 4);
            }
        }
    }
    
    /**
     * Toggles a step's expansion when the press lands in the toggle area (x <= 20, y >= 12) of a
     * step row, then rebuilds the list.
     */
    final class ClickHandler extends MouseAdapter {
        
        @Override
        public final void mousePressed(MouseEvent evt) {
            int index = messageList.locationToIndex(evt.getPoint());
            // Index 0 is the top ruler, so only rows after it are checked.
            if (index > 0 && rowModel.get(index) instanceof StepRow) {
                final StepRow row = (StepRow) rowModel.get(index);
                if (evt.getX() <= 20 && evt.getY() >= 12) {
                    row.expanded = !row.expanded;
                    rebuildRowList();
                    // Consumed so the same press is marked as handled.
                    evt.consume();
                }
            }
        }
    }
}
