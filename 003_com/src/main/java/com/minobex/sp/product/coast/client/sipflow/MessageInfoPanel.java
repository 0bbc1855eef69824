package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_SipFlow;
import com.minobex.sp.product.coast.testcase.SipFlowEditorPanel;

import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Callers dialog of a SIP flow (StepEditorPanel): one row a caller with its subscriber or
 * endpoint spec and type, the B caller's subscribers per group, and the number of call groups.
 * The step editor reads the fields back when the dialog is confirmed.
 */
final class MessageInfoPanel extends JPanel implements Dialogs.Validator
{
    static final NVPair[] TYPES = { new NVPair("Subscriber", P_SipFlow.CALLER_CHOICES[0]), new NVPair("Endpoint", P_SipFlow.CALLER_CHOICES[1]) };

    final P_SipFlow flow;
    final int totalSubs;
    final JPanel[] callerRows;
    final JTextField[] specFields;
    final JComboBox[] typeCombos;
    final LongTextField[] subsPerGroupFields;
    final LongTextField callGroupsField = new LongTextField(7, false);
    int origSubsPerGroup = 1;

    MessageInfoPanel(int totalSubs, P_SipFlow flow)
    {
        this.flow = flow;
        this.totalSubs = totalSubs;
        int n = flow.callerObjs.size();
        callerRows = new JPanel[n];
        specFields = new JTextField[n];
        typeCombos = new JComboBox[n];
        subsPerGroupFields = new LongTextField[n];
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel groups = new JPanel(new FlowLayout(FlowLayout.LEADING));
        groups.add(new JLabel("Call Groups (1-" + totalSubs + "):"));
        callGroupsField.setValue((long) (n > 0 ? flow.callerObjs.get(0).numCallGroups : 1));
        groups.add(callGroupsField);
        add(groups);
        for (int i = 0; i < n; i++)
        {
            P_SipFlow.Caller c = flow.callerObjs.get(i);
            callerRows[i] = new JPanel(new FlowLayout(FlowLayout.LEADING));
            callerRows[i].add(new JLabel("Caller " + c.name));
            typeCombos[i] = new JComboBox(TYPES);
            typeCombos[i].setSelectedIndex(Math.max(0, NVPair.FindIndexByValue(TYPES, c.type)));
            callerRows[i].add(typeCombos[i]);
            specFields[i] = new JTextField(c.spec, 15);
            callerRows[i].add(specFields[i]);
            if ("B".equals(c.name) && SipFlowEditorPanel.MAX_B_CALLERS.intValue() > 0)
            {
                origSubsPerGroup = c.numSubsPerGroup;
                subsPerGroupFields[i] = new LongTextField(4, false);
                subsPerGroupFields[i].setValue((long) c.numSubsPerGroup);
                callerRows[i].add(new JLabel("Subs/Group:"));
                callerRows[i].add(subsPerGroupFields[i]);
            }
            add(callerRows[i]);
        }
        StyleUtil.Apply(this);
    }

    public String validateInputs()
    {
        Long groups = callGroupsField.getLong();
        if (groups == null || groups < 1 || groups > Math.max(1, totalSubs))
        {
            return "Call Groups must be 1-" + Math.max(1, totalSubs);
        }
        for (int i = 0; i < specFields.length; i++)
        {
            if (specFields[i].getText().trim().isEmpty())
            {
                return "Caller " + flow.callerObjs.get(i).name + ": the Subscriber/Endpoint spec is empty";
            }
            Long subs = subsPerGroupFields[i] == null ? Long.valueOf(1) : subsPerGroupFields[i].getLong();
            if (subs == null || subs < 1)
            {
                return "Caller " + flow.callerObjs.get(i).name + ": Subs/Group must be 1 or more";
            }
        }
        return null;
    }
}
