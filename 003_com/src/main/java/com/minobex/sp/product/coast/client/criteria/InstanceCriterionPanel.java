/*
 * Lets the user pick a test case instance, a state and an operator, and turns that choice into a
 * TcStateCondition on a Criterion. The constructor fills the state combo from
 * TcStateCondition.STATES and the instance combo from the context's testCases, then jbInit2 places
 * the widgets. loadCriterion copies an existing TcStateCondition into the widgets. buildCriterion
 * validates the three selections, then builds a new condition, passes it to the context and
 * attaches it to the given criterion. It returns null on success or an error message.
 */
package com.minobex.sp.product.coast.client.criteria;

import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.criteria.Condition;
import com.minobex.sp.product.coast.comm.criteria.Criterion;
import com.minobex.sp.product.coast.comm.criteria.TcStateCondition;
import com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

@SuppressWarnings("serial")
public final class InstanceCriterionPanel extends BaseEditPanel
{
	/**
	 * Receives the operator and state copied by loadCriterion.
	 */
	private final TcStateCondition criterion = new TcStateCondition();
	private final CriteriaContext context;
	
	private final JPanel fieldsPanel = new JPanel();
	private final JComboBox stateCombo = new JComboBox<String>();
	private final JLabel stateLabel = new JLabel();
	private final JLabel operatorLabel = new JLabel();
	private final JComboBox operatorCombo;

	private final JComboBox instanceCombo = new JComboBox();
	private final JPanel instancePanel = new JPanel();
	private final JLabel instanceLabel = new JLabel();
	private final Component strut;
	private final Component glue;
	
	@SuppressWarnings("LeakingThisInConstructor")
	public InstanceCriterionPanel(CriteriaContext xContext)
	{
		this.operatorCombo = new JComboBox(Condition.Op.values());
		this.strut = Box.createHorizontalStrut(5);
		this.glue = Box.createGlue();
		context = xContext;
		// States are added in array order, so combo index i holds STATES[i].
		for (int i = 0; i < TcStateCondition.STATES.length; i++)
		{
			stateCombo.addItem(TcStateCondition.STATES[i]);
		}
		// The TestCaseItem objects themselves are the combo items, so loadCriterion and
		// buildCriterion can cast the selection back. The list is read only here, so later changes
		// to context.testCases do not appear.
		for (int i = 0; i < context.testCases.size(); i++)
		{
			TestCaseItem xtci = context.testCases.get(i);
			instanceCombo.addItem(xtci);
		}
		jbInit2();
	}


	private void jbInit2()
	{
		try
		{
			this.setMaximumSize(new Dimension(750, 80));
			// With a null layout, the two rows are placed only by setBounds. The instance row sits
			// at y 7 with height 25 and the fields row at y 37 with height 29, which fits the
			// 80-pixel preferred height.
			this.setLayout(null);
			this.setPreferredSize(new Dimension(475, 80));
			this.setBorder(new BevelBorder(BevelBorder.LOWERED));
			add(instancePanel);
			instancePanel.setBounds(new Rectangle(7, 7, 750, 25));
			instancePanel.setLayout(new BoxLayout(instancePanel, BoxLayout.X_AXIS));
			instancePanel.add(instanceLabel);
			instanceLabel.setText("Test Case Instance");
			instancePanel.add(strut);
			instancePanel.add(instanceCombo);
			this.add(fieldsPanel);
			fieldsPanel.setBounds(new Rectangle(7, 37, 378, 29));
			FlowLayout flowLayout1 = new FlowLayout();
			flowLayout1.setVgap(2);
			flowLayout1.setAlignment(FlowLayout.LEFT);
			fieldsPanel.setLayout(flowLayout1);
			StyleUtil.Apply(stateLabel);
			fieldsPanel.add(stateLabel);
			stateLabel.setText("Test Case State");
			StyleUtil.Apply(stateCombo);
			fieldsPanel.add(stateCombo);
			StyleUtil.Apply(operatorLabel);
			fieldsPanel.add(operatorLabel);
			operatorLabel.setText("Operator");
			StyleUtil.Apply(operatorCombo);
			fieldsPanel.add(operatorCombo);
			
			StyleUtil.Apply(instanceLabel);
			StyleUtil.Apply(instanceCombo);
			// The minimum and maximum sizes limit how far BoxLayout stretches the combo inside the
			// 750-wide row. The glue added last takes any leftover width, so the label, strut and
			// combo stay left-aligned.
			instanceCombo.setMaximumRowCount(12);
			instanceCombo.setMinimumSize(new Dimension(100, 25));
			instanceCombo.setMaximumSize(new Dimension(650, 27));
			instancePanel.add(glue);
		}
		catch (Throwable e)
		{
			// Any failure while building the layout is only printed, which leaves the panel partly
			// built.
			e.printStackTrace();
		}
	}

	@Override
	public final void loadCriterion(Criterion criterion)
	{
		// Conditions of any other type are ignored, and the widgets keep their current values.
		if (criterion.getCondition() instanceof TcStateCondition)
		{
			TcStateCondition iCriterion = (TcStateCondition) criterion.getCondition();
			this.criterion.setOperator(iCriterion.getOperator());
			this.criterion.setState(iCriterion.getState());
			// On these non-editable combos, a value that is not in the list leaves the current
			// selection as it is.
			operatorCombo.setSelectedItem(iCriterion.getOperator());
			stateCombo.setSelectedItem(iCriterion.getState());
			// An entry matches only when sourceId equals ts and instanceId equals tc. The first
			// match wins, and if nothing matches the previous selection stays.
			for (int i = 0; i < instanceCombo.getItemCount(); i++)
			{
				TestCaseItem tci = (TestCaseItem) instanceCombo.getItemAt(i);
				if (tci.sourceId == iCriterion.getTs() && tci.instanceId == iCriterion.getTc())
				{
					instanceCombo.setSelectedIndex(i);
					break;
				}
			}
		}
	}

	// Returns error message
	@Override
	public final String buildCriterion(Criterion criterion)
	{
		// The checks run in this order: operator, state, then instance. The first empty one gets
		// focus and its message is returned, and the criterion is left unchanged. The instance
		// combo is empty when the context had no test cases.
		if (operatorCombo.getSelectedItem() == null)
		{
			operatorCombo.requestFocus();
			return "Invalid Operator";
		}
		if (stateCombo.getSelectedItem() == null)
		{
			stateCombo.requestFocus();
			return "Invalid State or Step";
		}
		if (instanceCombo.getSelectedItem() == null)
		{
			instanceCombo.requestFocus();
			return "Invalid Test Case Instance";
		}

		TcStateCondition newCriterion = new TcStateCondition();

		newCriterion.setOperator((Condition.Op)operatorCombo.getSelectedItem());
		newCriterion.setState(stateCombo.getSelectedItem().toString());
		TestCaseItem tci = (TestCaseItem) instanceCombo.getSelectedItem();
		newCriterion.setTs(tci.sourceId);
		newCriterion.setTc(tci.instanceId);
		
		// The context is refreshed and updated before the new condition is attached to the
		// criterion.
		context.refresh();
		context.update(newCriterion);		
		criterion.setCondition(newCriterion);

		return null;
	}
}
