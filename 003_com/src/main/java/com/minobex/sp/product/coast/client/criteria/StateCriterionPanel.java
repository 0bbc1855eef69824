/*
 * Edits a TestStateOrStepCondition by choosing a state or step and an operator. The constructor
 * builds the state list in three parts: PRE_STATES, then entries for each row of context.steps,
 * then POST_STATES. jbInit4 lays the label and combo pairs out in a left-aligned flow.
 * loadCriterion selects the stored operator and state or step. buildCriterion validates the
 * choices, rejects COMPLETE states unless the criterion expires at the end of the test, then
 * updates the context and sets the new condition.
 */
package com.minobex.sp.product.coast.client.criteria;

import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.criteria.Condition;
import com.minobex.sp.product.coast.comm.criteria.Criterion;
import com.minobex.sp.product.coast.comm.criteria.TestStateOrStepCondition;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.TestStep;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

@SuppressWarnings("serial")
public final class StateCriterionPanel extends BaseEditPanel
{
	private final TestStateOrStepCondition criterion = new TestStateOrStepCondition();
	private final CriteriaContext context;
	
	private final JComboBox stateCombo = new JComboBox<String>();
	private final JLabel stateLabel = new JLabel();
	private final JLabel operatorLabel = new JLabel();
	private final JComboBox operatorCombo;

	@SuppressWarnings("LeakingThisInConstructor")
	public StateCriterionPanel(CriteriaContext xContext)
	{
		this.operatorCombo = new JComboBox(Condition.Op.values());
		context = xContext;
		for (int i = 0; i < TestStateOrStepCondition.PRE_STATES.length; i++)
		{
			stateCombo.addItem(TestStateOrStepCondition.PRE_STATES[i]);
		}
		// each step adds its number, preceded by optional delay and waiting entries
		for (int i = 0,j=1; i < context.steps.size(); i++,j++)
		{
			// Example: for row i = 2, so j = 3, suppose column 1 does not start with "L", column 5
			// is not "0", and column 1 equals ACTIONS[3]. The combo then gets 3_DELAY, 3_Waiting
			// and 3, in that order.
			Vector row = context.steps.get(i);
			
			if ((!row.get(1).toString().startsWith("L")) &&
					(!row.get(5).toString().equals("0")))
			{
				stateCombo.addItem(j+"_DELAY");				
			}
			// Unlike the toString checks above, this compares ACTIONS[3] with the raw cell object.
			if (TestStep.ACTIONS[3].equals(row.get(1))) {
				stateCombo.addItem(j+"_Waiting");	
			}
			// Step numbers are 1-based because j starts at 1 while i starts at 0.
			stateCombo.addItem(String.valueOf(j));
			
		}
		for (int i = 0; i < TestStateOrStepCondition.POST_STATES.length; i++)
		{
			stateCombo.addItem(TestStateOrStepCondition.POST_STATES[i]);
		}
		jbInit4();
	}


	private void jbInit4()
	{
		try
		{
			StyleUtil.Apply(stateLabel);
			StyleUtil.Apply(stateCombo);
			StyleUtil.Apply(operatorLabel);
			StyleUtil.Apply(operatorCombo);
	        FlowLayout l = new FlowLayout();
	        l.setAlignment(FlowLayout.LEFT);
			this.setLayout(l);
			// A height of 45 leaves room for a single flow row of label and combo pairs.
			this.setPreferredSize(new Dimension(475, 45));
			this.setBorder(new BevelBorder(BevelBorder.LOWERED));
			add(stateLabel);
			stateLabel.setText("Test State Or Step");
			add(stateCombo);
			add(operatorLabel);
			operatorLabel.setText("Operator");
			add(operatorCombo);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void loadCriterion(Criterion criterion)
	{
		if (criterion.getCondition() instanceof TestStateOrStepCondition)
		{
			TestStateOrStepCondition sCriterion = (TestStateOrStepCondition) criterion.getCondition();
			this.criterion.setOperator(sCriterion.getOperator());
			this.criterion.setStateOrStep(sCriterion.getStateOrStep());
			operatorCombo.setSelectedItem(sCriterion.getOperator());
			// The stored string must equal a combo entry to be selected. For example, a step
			// number beyond the current steps leaves the selection unchanged.
			stateCombo.setSelectedItem(sCriterion.getStateOrStep());
		}
	}

	// Returns error message
	@Override
	public final String buildCriterion(Criterion criterion)
	{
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
		// -2 means the criterion expires at the end of the test
		if (stateCombo.getSelectedItem().toString().startsWith("COMPLETE") && criterion.expireCriterion != -2)
		{
			// Unlike the two checks above, no widget is given focus here.
			return "This criterion will expire before reaching the expected state, use Expire = End of Test";
		}

		TestStateOrStepCondition newCriterion = new TestStateOrStepCondition();

		newCriterion.setOperator((Condition.Op)operatorCombo.getSelectedItem());
		newCriterion.setStateOrStep(stateCombo.getSelectedItem().toString());

		// The context is refreshed, then given the new condition, before the condition is attached
		// to the criterion.
		context.refresh();
		context.update(newCriterion);		
		criterion.setCondition(newCriterion);

		return null;
	}
}
