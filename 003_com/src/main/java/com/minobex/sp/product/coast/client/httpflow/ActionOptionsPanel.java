/*
 * Builds a modal editor for the options of one HTTP flow step and writes the edits back into that
 * step when the user confirms. The static edit method builds the panel and shows it in an
 * OK/Cancel dialog, with the panel itself as the dialog's validator. On OK it copies the control
 * values into step.action.properties or the step's role assignments. The constructor lays out
 * header, media and assignment sections. buildControls then builds either a wait-time field
 * (classId 4) or one caller combo per role, and it decides whether the media chooser is visible.
 * That visibility later decides whether edit writes a MEDIA_CHOICE property.
 */
package com.minobex.sp.product.coast.client.httpflow;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.http.DefaultHttpFlowStore;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public final class ActionOptionsPanel extends JPanel implements Dialogs.Validator, ActionListener
{
    /**
     * Shared by every instance; after each confirmed edit it takes the panel's current size, so
     * the next dialog opens at that size.
     */
    private static Dimension DIALOG_SIZE = new Dimension(300, 235);

    /**
     * Store for the given step mode; here it is used only to turn a role's party id into the label
     * text.
     */
    private final DefaultHttpFlowStore commAction;
    private final P_HttpFlow.Step step;
    /**
     * Copied from the step's action. Value 4 selects the wait layout and any other value selects
     * the role layout, and the same test is repeated in validateInputs and edit.
     */
    private final int classId;
    /**
     * Parallel arrays indexed by row. In the role layout they are sized to all roles, but AS and
     * ANY roles get no row, so trailing entries stay null and the loops over roleBoxes skip nulls.
     */
    private JComboBox[] roleBoxes;
    private LongTextField[] valueFields;
    private JLabel[] roleLabels;
    private JPanel[] roleRows;

    /**
     * Built with a null layout, so children are placed by setBounds and the preferred size must be
     * set by hand from the row count.
     */
    private final  JPanel assignmentPanel = new JPanel(null);
    private final  JPanel mediaPanel  = new JPanel(null);
    private final  JLabel mediaLabel  = new JLabel("Media ");
    /**
     * Items are NVPair entries; edit casts the selection back to NVPair to store its value.
     */
    private final  JComboBox mediaChoice  = new JComboBox<>(P_HttpFlow.MEDIA_CHOICES);

    private JPanel contentPanel = new JPanel();
    private JPanel headerPanel = new JPanel();

    /**
     * Handle Action Assignments
     *
     * @param step The message to edit
     */
    @SuppressWarnings("deprecation")
    private ActionOptionsPanel(P_HttpFlow.Step step, int step_mode)
    {
        this.commAction = DefaultHttpFlowStore.Instance(step_mode);
        this.step = step;
        classId = this.step.action.classId;
        headerPanel.add(new JLabel("Action Name: " + this.step.action.name, JLabel.LEFT));
        headerPanel.add(new JLabel("Description:  " + this.step.action.notes, JLabel.LEFT));

        try
        {
            ActionOptionsPanel panel = this;

            // BEGIN all panels, master panel to embed other panels
            panel.setLayout(new BorderLayout());
            panel.add(panel.contentPanel, BorderLayout.NORTH);
            panel.contentPanel.setLayout(new BoxLayout(panel.contentPanel, BoxLayout.Y_AXIS));
            panel.contentPanel.add(panel.headerPanel);
            panel.contentPanel.add(panel.mediaPanel);
            panel.contentPanel.add(panel.assignmentPanel);

            // The header's default FlowLayout is tuned and then replaced by a vertical BoxLayout,
            // so the name and description labels stack one per line.
            FlowLayout layout = (FlowLayout) panel.headerPanel.getLayout();
            layout.setAlignment(FlowLayout.LEFT);
            layout.setVgap(2);
            layout.setHgap(2);
            panel.headerPanel.setLayout(new BoxLayout(panel.headerPanel, BoxLayout.Y_AXIS));
            panel.headerPanel.setPreferredSize(new Dimension(150, 55));
            // Media Panel

            panel.mediaPanel.add(panel.mediaLabel);
            panel.mediaPanel.add(panel.mediaChoice);
            StyleUtil.Apply(panel.mediaChoice);
            // Absolute coordinates are needed because mediaPanel has no layout manager.
            panel.mediaChoice.setBounds(145, 5, 85, 20);
            panel.mediaLabel.setBounds(45, 5, 70, 20);
            panel.mediaPanel.setPreferredSize(new Dimension(250, 25));

            // Runs after the media controls are added, because buildControls sets their visibility
            // and preselects the stored media choice.
            buildControls();

            @SuppressWarnings("serial")
            AbstractAction helpAction = new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    com.minobex.sp.client.gui.MainMenu.getInstance().loadWebPage("help/params/ims/sip_control.htm#SIP_Action_Editor", "_blank");
                }
            };
            // F1 and Ctrl+F1 anywhere in the focused window open the help page.
            this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
            this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
            this.getActionMap().put("openHelp", helpAction);
        }
        catch (Exception err)
        {
            // Any failure while building, such as a non-numeric TIME_MS value, is printed and
            // swallowed, which leaves a partly built panel.
            err.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
    }

    @Override
    public String validateInputs()
    {
        if (classId == 4)
        {
            try
            {
                valueFields[0].commitEdit();
                valueFields[0].getGTEandLTE("Wait Time (ms)", 0L, LongTextField.MAX_UINT32);
            }
            catch (Exception err)
            {
                return err.getMessage();
            }
        }
        else
        {
            Set<Integer> positions = new HashSet<>();
            for (JComboBox box: roleBoxes)
            {
                if (box != null)
                {
                    if (box.getSelectedIndex() < 0 || !positions.add(box.getSelectedIndex()))
                    {
                        return "Invalid assignments, cannot assign same Caller to multiple Roles";
                    }
                }
            }
        }
        return null;
    }

    /**
     * For a wait step an action id below 3 shows an error dialog but construction continues. The
     * media chooser starts hidden. It is shown only for non-classId-3 actions whose name starts
     * with "Call_" and lacks "_Disconnect", or whose classId is 2.
     */
    private void buildControls()
    {
        switch (classId)
        {
            case 4:
            {
                if (step.action.id < 3)
                    Dialogs.ShowErrorDialog(this, "Unexpected Action ID, expected ID>3 for wait, got " + step.action.id);
                buildWaitControls();
                break;
            }
            default:
            {
                buildRoleAssignments();
                break;
            }
        }
        mediaPanel.setVisible(false);
        // classId 3 never shows media, even when its name matches the "Call_" rule.
        if (classId == 3) return;
        if ((step.action.name.startsWith("Call_") && !step.action.name.contains("_Disconnect")) || step.action.classId == 2)
        {
            mediaPanel.setVisible(true);
            // A stored MEDIA_CHOICE value preselects the matching entry, and a value with no match
            // keeps the default selection.
            for (String[] s : step.action.properties)
            {
                if ("MEDIA_CHOICE".equals(s[0]))
                {
                    for (int i = 0; i < P_HttpFlow.MEDIA_CHOICES.length; i++)
                    {
                        if (s[1].equals(P_HttpFlow.MEDIA_CHOICES[i].value)) { mediaChoice.setSelectedIndex(i); break; }
                    }
                }
            }
        }
    }

    /**
     * Builds one row holding only the wait-time label and field. A single-item "UE" caller combo
     * is still created because edit reads roleBoxes[0]. The field is preloaded from TIME_MS, and
     * if several TIME_MS entries exist the last one wins.
     */
    private void buildWaitControls()
    {
        valueFields = new LongTextField[1];
        roleBoxes = new JComboBox[1];
        roleLabels = new JLabel[2];
        roleRows = new JPanel[1];

        roleRows[0] = new JPanel();
        roleBoxes[0] = new JComboBox<>();
        roleBoxes[0].addItem("UE");
        roleBoxes[0].setSelectedIndex(0);

        valueFields[0] = new LongTextField();
        for (String [] p: step.action.properties)
        {
            if ("TIME_MS".equals(p[0]))
            {
                valueFields[0].setValue(Long.valueOf(p[1]));
            }
        }
        roleLabels[0] = new JLabel("Caller");
        roleLabels[1] = new JLabel("Wait Time (ms)");
        valueFields[0].setPreferredSize(new Dimension(105, 20));
        roleBoxes[0].setPreferredSize(new Dimension(105, 20));
        roleLabels[0].setPreferredSize(new Dimension(105, 20));
        roleLabels[1].setPreferredSize(new Dimension(105, 20));
        StyleUtil.Apply(roleBoxes[0]);
        roleRows[0].add(roleLabels[1]);
        roleRows[0].add(valueFields[0]);
        StyleUtil.Apply(valueFields[0]);
        roleRows[0].setBounds(0, 30, 250, 65);
        assignmentPanel.add(roleRows[0]);
        assignmentPanel.setPreferredSize(new Dimension(250, 90));
    }

    /**
     * Creates rows only for roles whose label is neither AS nor ANY, ignoring case, packed from
     * index 0 at 25-pixel steps. For example, roles UE1, AS, UE2 give rows 0 and 1 and a panel
     * height of 10 + 2 * 25 = 60.
     */
    private void buildRoleAssignments()
    {
        roleBoxes = new JComboBox[step.roles.size()];
        roleLabels = new JLabel[roleBoxes.length];
        roleRows = new JPanel[roleBoxes.length];
        for (String[] r: step.roles)
        {
            String role = P_HttpFlow.Action.GetRoleLabel(r);
            if (!"AS".equalsIgnoreCase(role) && !"ANY".equalsIgnoreCase(role))
            {
            }
        }
        int i = 0;
        for (String[] r: step.roles)
        {
            String role = P_HttpFlow.Action.GetRoleLabel(r);
            if ("AS".equalsIgnoreCase(role) || "ANY".equalsIgnoreCase(role)) continue;
            roleRows[i] = new JPanel();
            roleBoxes[i] = new JComboBox<>(P_HttpFlow.ASSIGNED_CALLERS);
            StyleUtil.Apply(roleBoxes[i]);
            roleBoxes[i].setSelectedItem(role);
            // The label shows the store's role name for the role's party id, while the combo
            // chooses the caller.
            roleLabels[i] = new JLabel(commAction.getRoleFromPartyId(P_HttpFlow.Action.GetPartyId(r)));
            roleBoxes[i].setPreferredSize(new Dimension(55, 20));
            roleLabels[i].setPreferredSize(new Dimension(155, 20));
            roleRows[i].add(roleLabels[i]);
            roleRows[i].add(roleBoxes[i]);
            roleRows[i].setBounds(0, i * 25, 250, 25);
            assignmentPanel.add(roleRows[i]);
            // Overrides the role-label preselection with the currently assigned caller. If that
            // caller is not in ASSIGNED_CALLERS, a non-editable combo keeps the earlier selection.
            roleBoxes[i].setSelectedItem(P_HttpFlow.Step.GetAssignedCaller(r));
            ++i;
        }
        assignmentPanel.setPreferredSize(new Dimension(250, 10 + i * 25));
    }

    /**
     * Returns true when the user confirms, or immediately when classId is 1 or lower, because such
     * actions get no dialog. Returns false when the dialog result is false or null.
     */
    public static boolean edit(Component c, P_HttpFlow flow, P_HttpFlow.Step step, int step_mode)
    {
        if (step.action.classId > 1) // Signaling actions have no options
        {
            ActionOptionsPanel panel = new ActionOptionsPanel(step, step_mode);
            panel.setPreferredSize(DIALOG_SIZE);
            panel.setSize(DIALOG_SIZE);
            Boolean ok = Dialogs.ShowOkCancelInput(c, panel, "Edit Action Options", panel);

            if (ok != null && ok == true)
            {
                ActionOptionsPanel result = panel;
                switch (panel.classId)
                {
                    case 4: // Wait, have waitFor fields
                    {
                        ActionOptionsPanel p = result;
                        // Clearing first means a confirmed wait step keeps only what is written
                        // below: TIME_MS, and CALLER when that branch applies.
                        p.step.action.properties.clear();
                        String[] time = null;
                        String[] caller = null;
                        for (String [] prop: p.step.action.properties)
                        {
                            if ("TIME_MS".equals(prop[0]))
                            {
                                time = prop;
                                break;
                            }
                        }
                        if (time == null)
                        {
                            time = new String[2];
                            p.step.action.properties.add(time);
                        }
                        time[0] = "TIME_MS";
                        // Stores the field's raw text rather than a parsed number; validateInputs
                        // has already range-checked it.
                        time[1] = p.valueFields[0].getText();
                        if (p.roleBoxes[0].getSelectedIndex() > 0)
                        {
                            if (caller == null) caller = new String[2];
                            p.step.action.properties.add(caller);
                            caller[0] = "CALLER";
                            caller[1] = p.roleBoxes[0].getSelectedItem().toString();
                        }
                        break;
                    }
                    default: // Messages, set the assignments
                    {
                        ActionOptionsPanel p = result;
                        // Callers are collected in row order and handed out one per non-AS,
                        // non-ANY role, in the same order.
                        List<String> callers = new ArrayList<String>();
                        // Collects callers from the non-null combos in row order, which is the
                        // same order buildRoleAssignments used.
                        for (JComboBox box: p.roleBoxes)
                        {
                            if (box != null)
                            {
                                callers.add((String)box.getSelectedItem());
                            }
                        }
                        // Walks the roles with the same AS/ANY skip as buildRoleAssignments, so
                        // the nth eligible role receives the nth row's caller. For UE1, AS, UE2,
                        // the row 0 caller goes to UE1 and the row 1 caller goes to UE2.
                        for (String[] r: p.step.roles)
                        {
                            String role = P_HttpFlow.Action.GetRoleLabel(r);
                            if ("AS".equalsIgnoreCase(role) || "ANY".equalsIgnoreCase(role)) continue;
                            // If the callers run out, a message is printed and the remaining roles
                            // keep their old assignment.
                            if (callers.isEmpty())
                            {
                                System.out.println("Invalid assignements");
                                break;
                            }
                            P_HttpFlow.Step.SetAssignedCaller(callers.remove(0), r);
                        }
                        // Written only when the chooser was shown. An existing MEDIA_CHOICE entry
                        // is updated in place; otherwise a new one is appended.
                        if (p.mediaPanel.isVisible())
                        {
                            String [] param = null;
                            for (String[] s : p.step.action.properties)
                            {
                                if ("MEDIA_CHOICE".equals(s[0]))
                                {
                                    param = s;
                                    break;
                                }
                            }
                            if (param == null)
                            {
                                param = new String[2];
                                p.step.action.properties.add(param);
                            }
                            param[0] = "MEDIA_CHOICE";
                            NVPair choice = (NVPair)p.mediaChoice.getSelectedItem();
                            param[1] = choice.value;
                        }
                        break;
                    }
                }
                DIALOG_SIZE = panel.getSize();  // Save the new optimal size
                return true;
            }
            //else user hit cancel
        }
        else
        {
            // Ignore, not an action we currently support options for, retain defaults
            return true;
        }
        return false;
    }
}
