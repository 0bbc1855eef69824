package com.minobex.sp.product.coast.client.criteria;

import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.criteria.Condition;
import com.minobex.sp.product.coast.comm.criteria.Criterion;
import com.minobex.sp.product.coast.comm.criteria.TsCpuCondition;
import com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/** Edits a "TS CPU %" condition: a CPU figure of a test server (or one of its processes) against a value. */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
final class AlwaysConditionPanel extends BaseEditPanel
{
    private final CriteriaContext context;
    private final JComboBox tsCombo = new JComboBox();
    private final JComboBox processCombo = new JComboBox(TsCpuCondition.PROCESSES);
    private final JComboBox nameCombo = new JComboBox(TsCpuCondition.NAMES);
    private final JComboBox operatorCombo = new JComboBox(Condition.Op.values());
    private final JTextField valueField = new JTextField(6);
    private final JCheckBox intervalBox = new JCheckBox("Per Interval", true);

    AlwaysConditionPanel(CriteriaContext context)
    {
        this.context = context;
        context.refresh();
        for (TestCaseItem t : context.testCases)
        {
            if (t.sourceId >= tsCombo.getItemCount()) tsCombo.addItem("TS" + (t.sourceId + 1));
        }
        setLayout(new FlowLayout(FlowLayout.LEFT));
        setPreferredSize(new Dimension(475, 75));
        setBorder(new BevelBorder(BevelBorder.LOWERED));
        for (JComponent c : new JComponent[] { tsCombo, processCombo, nameCombo, operatorCombo, valueField, intervalBox })
        {
            StyleUtil.Apply(c);
            add(c);
        }
    }

    @Override
    public void loadCriterion(Criterion criterion)
    {
        if (criterion.getCondition() instanceof TsCpuCondition)
        {
            TsCpuCondition c = (TsCpuCondition) criterion.getCondition();
            if (c.getTs() < tsCombo.getItemCount()) tsCombo.setSelectedIndex(c.getTs());
            processCombo.setSelectedIndex(c.getProcess() + 1);
            nameCombo.setSelectedItem(c.getName());
            operatorCombo.setSelectedItem(c.getOperator());
            valueField.setText(c.getValue());
            intervalBox.setSelected(c.isPerInterval());
        }
    }

    @Override
    public String buildCriterion(Criterion criterion)
    {
        if (tsCombo.getSelectedIndex() < 0) return "Invalid Test Server, there must be no test cases yet";
        try
        {
            Double.parseDouble(valueField.getText().trim());
        }
        catch (NumberFormatException e)
        {
            valueField.requestFocus();
            return "Invalid Value";
        }
        TsCpuCondition c = new TsCpuCondition();
        c.setTs(tsCombo.getSelectedIndex());
        c.setProcess(processCombo.getSelectedIndex() - 1);
        c.setName((String) nameCombo.getSelectedItem());
        c.setOperator((Condition.Op) operatorCombo.getSelectedItem());
        c.setValue(valueField.getText().trim());
        c.setPerInterval(intervalBox.isSelected());
        context.update(c);
        criterion.setCondition(c);
        return null;
    }
}
