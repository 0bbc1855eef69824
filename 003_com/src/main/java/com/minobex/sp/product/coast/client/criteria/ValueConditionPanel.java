package com.minobex.sp.product.coast.client.criteria;

import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.criteria.Condition;
import com.minobex.sp.product.coast.comm.criteria.Criterion;
import com.minobex.sp.product.coast.comm.criteria.MeasurementsCondition;
import com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/** Edits a "Compare Two Measurements" condition: a measurement of a test case against another one. */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
final class ValueConditionPanel extends BaseEditPanel
{
    private final CriteriaContext context;
    private final JComboBox[] views = { new JComboBox(), new JComboBox() };
    private final JComboBox[] tabs = { new JComboBox(), new JComboBox() };
    private final JComboBox[] measurements = { new JComboBox(), new JComboBox() };
    private final JComboBox operatorCombo = new JComboBox(Condition.Op.values());

    ValueConditionPanel(CriteriaContext context)
    {
        this.context = context;
        context.refresh();
        setLayout(new GridLayout(3, 1));
        setPreferredSize(new Dimension(475, 110));
        setBorder(new BevelBorder(BevelBorder.LOWERED));
        for (int i = 0; i < 2; i++)
        {
            final int side = i;
            for (TestCaseItem t : context.testCases) views[i].addItem(t);
            views[i].addActionListener(e -> refreshTabs(side));
            tabs[i].addActionListener(e -> refreshMeasurements(side));
            JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 2));
            row.add(new JLabel(i == 0 ? "Measurement" : "Compared To"));
            row.add(views[i]);
            row.add(tabs[i]);
            row.add(measurements[i]);
            StyleUtil.Apply(views[i]);
            StyleUtil.Apply(tabs[i]);
            StyleUtil.Apply(measurements[i]);
            add(row);
            if (i == 0)
            {
                JPanel op = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 2));
                op.add(new JLabel("Operator"));
                StyleUtil.Apply(operatorCombo);
                op.add(operatorCombo);
                add(op);
            }
            refreshTabs(i);
        }
    }

    private void refreshTabs(int i)
    {
        TestCaseItem t = (TestCaseItem) views[i].getSelectedItem();
        tabs[i].removeAllItems();
        if (t != null) for (String tab : context.getTabs(t.sourceId, t.instanceId)) tabs[i].addItem(tab);
        refreshMeasurements(i);
    }

    private void refreshMeasurements(int i)
    {
        TestCaseItem t = (TestCaseItem) views[i].getSelectedItem();
        measurements[i].removeAllItems();
        if (t != null && tabs[i].getSelectedItem() != null)
            for (String m : context.getMeasurements(t.sourceId, t.instanceId, (String) tabs[i].getSelectedItem())) measurements[i].addItem(m);
    }

    private void select(int i, int ts, int tc, String tab, String name)
    {
        for (int k = 0; k < views[i].getItemCount(); k++)
        {
            TestCaseItem t = (TestCaseItem) views[i].getItemAt(k);
            if (t.sourceId == ts && t.instanceId == tc) views[i].setSelectedIndex(k);
        }
        tabs[i].setSelectedItem(tab);
        measurements[i].setSelectedItem(name);
    }

    @Override
    public void loadCriterion(Criterion criterion)
    {
        if (criterion.getCondition() instanceof MeasurementsCondition)
        {
            MeasurementsCondition m = (MeasurementsCondition) criterion.getCondition();
            select(0, m.getTs(), m.getTc(), m.getTab(), m.getName());
            select(1, m.getTs2(), m.getTc2(), m.getTab2(), m.getName2());
            operatorCombo.setSelectedItem(m.getOperator());
        }
    }

    @Override
    public String buildCriterion(Criterion criterion)
    {
        for (int i = 0; i < 2; i++)
        {
            if (views[i].getSelectedItem() == null) return "Invalid view, there must be no test cases yet";
            if (measurements[i].getSelectedItem() == null)
            {
                measurements[i].requestFocus();
                return "Invalid Measurement";
            }
        }
        MeasurementsCondition m = new MeasurementsCondition();
        TestCaseItem t = (TestCaseItem) views[0].getSelectedItem();
        TestCaseItem t2 = (TestCaseItem) views[1].getSelectedItem();
        m.setTs(t.sourceId);
        m.setTc(t.instanceId);
        m.setTab((String) tabs[0].getSelectedItem());
        m.setName((String) measurements[0].getSelectedItem());
        m.setTs2(t2.sourceId);
        m.setTc2(t2.instanceId);
        m.setTab2((String) tabs[1].getSelectedItem());
        m.setName2((String) measurements[1].getSelectedItem());
        m.setOperator((Condition.Op) operatorCombo.getSelectedItem());
        context.update(m);
        criterion.setCondition(m);
        return null;
    }
}
