package com.minobex.sp.product.coast.client.sipflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Editing a SIP script's steps in the step diagram (the former SipFlowPanel.2). */
public class StepEditorPanelTest
{
    private static P_SipFlow.Step step(String name)
    {
        P_SipFlow.Action a = new P_SipFlow.Action();
        a.name = name;
        a.classId = 1;
        a.roleObjs.add(new P_SipFlow.Role("Caller", "1", "A"));
        a.roleObjs.add(new P_SipFlow.Role("Callee", "2", "B"));
        return new P_SipFlow.Step(a);
    }

    /** The panel's own button (read directly: its toolbar cannot be built while the icon images are missing). */
    private static JButton button(StepEditorPanel p, String name) throws Exception
    {
        Field f = StepEditorPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return (JButton) f.get(p);
    }

    @Test
    public void showsAStepOnACallerNoOtherStepUses() throws Exception
    {
        P_SipFlow.Action a = new P_SipFlow.Action();
        a.name = "Pause";
        a.classId = 4; // drawn on its CALLER property, not on roles
        a.properties.add(new String[] {"CALLER", "B"});
        P_SipFlow flow = new P_SipFlow("Gm");
        flow.callerObjs.add(new P_SipFlow.Caller("A", "#(N1)", 1000, "S", 0));
        flow.steps.add(new P_SipFlow.Step(a));
        StepEditorPanel panel = new StepEditorPanel(0);
        panel.setFlow(flow);
        assertEquals(3, panel.messageList.getModel().getSize());
    }

    @Test
    public void movesAndRemovesStepsBelowAnOpenedStep() throws Exception
    {
        P_SipFlow flow = new P_SipFlow("Gm");
        flow.callerObjs.add(new P_SipFlow.Caller("A", "#(N1)", 1000, "S", 0));
        flow.callerObjs.add(new P_SipFlow.Caller("B", "#(N2)", 1000, "S", 1));
        flow.steps.add(step("INVITE"));
        flow.steps.get(0).action.messages.add(new P_SipFlow.Msg());
        flow.steps.get(0).action.messages.add(new P_SipFlow.Msg());
        flow.steps.add(step("BYE"));
        flow.steps.add(step("CANCEL"));
        StepEditorPanel panel = new StepEditorPanel(0);
        panel.setFlow(flow);
        ((StepEditorPanel.StepRow) panel.messageList.getModel().getElementAt(1)).expanded = true; // its two messages shown
        panel.rebuildRowList();
        panel.messageList.setSelectedIndex(5); // CANCEL
        panel.actionPerformed(new ActionEvent(button(panel, "moveUpButton"), 0, ""));
        assertEquals("CANCEL", flow.steps.get(1).action.name);
        assertEquals(1, panel.selectedStepIndex());

        panel.actionPerformed(new ActionEvent(button(panel, "removeButton"), 0, ""));
        assertEquals(2, flow.steps.size());
        assertSame(flow.steps.get(1), ((StepEditorPanel.StepRow) panel.messageList.getSelectedValue()).step); // BYE, now after the removed one
    }

    @Test
    public void aToneActionWithoutASecondToneIsAccepted() throws Exception
    {
        P_SipFlow flow = new P_SipFlow("Gm");
        flow.callerObjs.add(new P_SipFlow.Caller("A", "#(N1)", 1000, "S", 0));
        flow.callerObjs.add(new P_SipFlow.Caller("B", "#(N2)", 1000, "S", 1));
        P_SipFlow.Step tone = step("TONE");
        tone.action.properties.add(new String[] {"TONE1_HZ", "1000"});
        Boolean[] ok = {null};
        SwingUtilities.invokeLater(() -> ok[0] = ActionOptionsPanel.showEditDialog(null, flow, tone, 0));
        ToolWindows.click(ToolWindows.dialog("Edit Action Options"), "OK");
        ToolWindows.waitFor(() -> ok[0] != null);
        assertTrue(ok[0]);
    }

    @Test
    public void aNetworkRoleWithoutARowKeepsItsCallerAndTheOthersKeepTheirs() throws Exception
    {
        P_SipFlow flow = new P_SipFlow("Gm");
        flow.callerObjs.add(new P_SipFlow.Caller("A", "#(N1)", 1000, "S", 0));
        flow.callerObjs.add(new P_SipFlow.Caller("B", "#(N2)", 1000, "S", 1));
        P_SipFlow.Step invite = step("INVITE");
        invite.roleObjs.add(1, new P_SipFlow.Role("Proxy", "254", "NET")); // party 254: no row
        Boolean[] ok = {null};
        SwingUtilities.invokeLater(() -> ok[0] = ActionOptionsPanel.showEditDialog(null, flow, invite, 0));
        ToolWindows.click(ToolWindows.dialog("Edit Action Options"), "OK");
        ToolWindows.waitFor(() -> ok[0] != null);
        assertTrue(ok[0]);
        assertEquals("A NET B", invite.roleObjs.get(0).assignedCaller + " " + invite.roleObjs.get(1).assignedCaller + " " + invite.roleObjs.get(2).assignedCaller);
    }

    @Test
    public void movesTheSelectedStepDownAndNotPastTheEnd() throws Exception
    {
        P_SipFlow flow = new P_SipFlow("Gm");
        flow.callerObjs.add(new P_SipFlow.Caller("A", "#(N1)", 1000, "S", 0));
        flow.callerObjs.add(new P_SipFlow.Caller("B", "#(N2)", 1000, "S", 1));
        flow.steps.add(step("INVITE"));
        flow.steps.add(step("BYE"));
        StepEditorPanel panel = new StepEditorPanel(0);
        panel.setFlow(flow);
        assertEquals(4, panel.messageList.getModel().getSize()); // rulers and two steps

        panel.messageList.setSelectedIndex(1);
        panel.updateEnabledState();
        JButton down = button(panel, "moveDownButton");
        panel.actionPerformed(new ActionEvent(down, 0, ""));
        assertEquals("BYE", flow.steps.get(0).action.name);
        assertEquals(1, panel.selectedStepIndex());

        panel.updateEnabledState(); // the last step cannot go further down
        assertFalse(down.isEnabled());
        panel.actionPerformed(new ActionEvent(down, 0, ""));
        assertEquals("INVITE", flow.steps.get(1).action.name);
    }

    /** A header copy made through Tcl keeps buffer id 0 until it is set: the step's buffer check names it. */
    @Test
    public void aCopyToBufferZeroIsReported()
    {
        P_SipFlow.Step s = step("INVITE");
        P_SipFlow.Msg m = new P_SipFlow.Msg(1, "INVITE", "Caller", "Callee");
        m.headerCopies.add(new P_SipFlow.FillerCopyToBuffer());
        s.action.messages.add(m);
        assertEquals("Msg(): Copied header filler has an invalid Paste-Buffer-0, must be 1 to 10", s.action.validateBuffers(new ArrayList<P_SipFlow.Filler>()));
    }
}
