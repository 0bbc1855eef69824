/*
 * Edits a RunLogCondition: a source, one or more log levels, a comparison and a match text. The
 * constructor refreshes the context and adds two fixed source entries ahead of the context's test
 * cases. jbInit then places right-aligned labels at x 10 and inputs at x 75 on a null layout, in
 * rows at y 10, 50 and 85. loadCriterion copies an existing RunLogCondition into the widgets.
 * buildCriterion validates the widgets, encodes the checked levels as a bit mask, and gives a new
 * RunLogCondition to both the context and the criterion.
 */
package com.minobex.sp.product.coast.client.criteria;

import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.criteria.Criterion;
import com.minobex.sp.product.coast.comm.criteria.RunLogCondition;
import com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public final class LevelCriterionPanel extends BaseEditPanel implements ActionListener
{
	/**
	 * Receives the operator, message, level mask, ts and tc copied by loadCriterion.
	 */
	private final RunLogCondition criterion = new RunLogCondition();
	private final CriteriaContext context;

	private final JLabel sourceLabel = new JLabel();
	private final JComboBox<TestCaseItem> sourceCombo = new JComboBox<TestCaseItem>();
	private final JPanel sourcePanel = new JPanel();
	private final JPanel sourceContainer = new JPanel();
	
	private final JComboBox<RunLogCondition.Comparison> operatorCombo = new JComboBox<RunLogCondition.Comparison>(RunLogCondition.Comparison.values());
	private final JLabel matchLabel = new JLabel();
	private final JLabel levelsLabel = new JLabel();
	private final JPanel levelsPanel = new JPanel();
	private final JPanel levelsCheckPanel = new JPanel();
	/**
	 * The field is built with the character class from space to tilde and the number 64, which
	 * agrees with the tooltip set in jbInit.
	 */
	private final JTextField matchText = new RegExTextField("[\\x20-\\x7E]", 64);
	private final JPanel matchPanel = new JPanel();
	private final JPanel operatorPanel = new JPanel();
	
	private final Component leftGlue = Box.createGlue();
	private final Component rightGlue = Box.createGlue();

	/**
	 * These boxes map to bits 1, 2 and 4 of the level mask, in that order.
	 */
	private JCheckBox informationalBox = new JCheckBox("Informational  ");
	private JCheckBox warningBox = new JCheckBox("Warning  ");
	private JCheckBox errorBox = new JCheckBox("Error");
	
	@SuppressWarnings("LeakingThisInConstructor")
	public LevelCriterionPanel(CriteriaContext xContext)
	{
		// save the context and build the combo box
		context = xContext;
		// The context is refreshed before testCases is read, so the combo reflects its current
		// list.
		context.refresh();
		// The fixed entries take indexes 0 and 1. A condition with ts and tc both -2 reloads as
		// ANY, and one with both -1 reloads as TAS.
		sourceCombo.addItem(new TestCaseItem("ANY", -2, -2));
		sourceCombo.addItem(new TestCaseItem("TAS", -1, -1));
		for (int i = 0; i < context.testCases.size(); i++)
		{
			sourceCombo.addItem(context.testCases.get(i));
		}
		// Any layout failure is only printed, which leaves the panel partly built.
		try
		{
			jbInit();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Throwable
	{
		StyleUtil.Apply(sourceCombo);
		StyleUtil.Apply(sourceLabel);
		sourceCombo.setMinimumSize(new Dimension(100, 25));
        sourceCombo.setMaximumSize(new Dimension(650, 27));
        sourceCombo.setMaximumRowCount(12);
        // The panel listens to its own source combo, but actionPerformed is empty.
        sourceCombo.addActionListener(this);

        StyleUtil.Apply(levelsLabel);
        this.add(levelsPanel);
		FlowLayout flowLayout2 = new FlowLayout();
		flowLayout2.setHgap(2);
		flowLayout2.setAlignment(FlowLayout.RIGHT);
		levelsPanel.setLayout(flowLayout2);
		// Each label sits in a 55-wide panel at x 10, right-aligned, and its input starts at x 75
		// on the same row.
		levelsPanel.setBounds(new Rectangle(10, 50, 55, 30));
		levelsPanel.add(levelsLabel);
		levelsLabel.setText("Levels");

		this.setPreferredSize(new Dimension(475, 160));
		// Once the layout is null, every child, including levelsPanel added above, is positioned
		// only by its setBounds.
		this.setLayout(null);
		this.setBorder(new BevelBorder(BevelBorder.LOWERED));
		this.add(sourcePanel);
		FlowLayout flowlayout = new FlowLayout();
		flowlayout.setHgap(2);
		flowlayout.setAlignment(FlowLayout.RIGHT);
		sourcePanel.setLayout(flowlayout);
		sourcePanel.setBounds(new Rectangle(10, 10, 55, 30));
		sourcePanel.add(sourceLabel);
		sourceLabel.setText("Source");
		this.add(sourceContainer);
        sourceContainer.setBorder(new EmptyBorder(2, 0, 2, 0));
        sourceContainer.setLayout(new BoxLayout(sourceContainer, BoxLayout.X_AXIS));
        sourceContainer.setBounds(new Rectangle(75, 10, 750, 30));
        sourceContainer.add(sourceCombo);
        sourceContainer.add(leftGlue);

		this.add(levelsCheckPanel);
		levelsCheckPanel.setBorder(new EmptyBorder(2, 0, 2, 0));
        levelsCheckPanel.setLayout(new BoxLayout(levelsCheckPanel, BoxLayout.X_AXIS));
        levelsCheckPanel.setBounds(new Rectangle(75, 50, 750, 30));
        levelsCheckPanel.add(informationalBox);
        levelsCheckPanel.add(warningBox);
        levelsCheckPanel.add(errorBox);
        levelsCheckPanel.add(rightGlue);
		StyleUtil.Apply(informationalBox);
		StyleUtil.Apply(warningBox);
		StyleUtil.Apply(errorBox);

		StyleUtil.Apply(matchLabel);
		this.add(matchPanel);
		FlowLayout flowlayout31 = new FlowLayout();
		flowlayout31.setHgap(2);
		flowlayout31.setAlignment(FlowLayout.RIGHT);
		matchPanel.setLayout(flowlayout31);
		matchPanel.setBounds(new Rectangle(10, 85, 55, 30));
		StyleUtil.Apply(matchLabel);
		matchPanel.add(matchLabel);
		matchLabel.setText("Match");
		
		StyleUtil.Apply(operatorCombo);
		this.add(operatorPanel);
		FlowLayout flowlayout3 = new FlowLayout();
		flowlayout3.setVgap(2);
		flowlayout3.setHgap(2);
		flowlayout3.setAlignment(FlowLayout.LEFT);
		operatorPanel.setLayout(flowlayout3);
		operatorPanel.setBounds(new Rectangle(75, 85, 400, 30));
		StyleUtil.Apply(operatorCombo);
		operatorPanel.add(operatorCombo);
		operatorPanel.add(matchText);
		// Twenty-five columns sets the text field's preferred width inside the 400-wide operator
		// row.
		matchText.setColumns(25);
		matchText.setToolTipText("Up to 64 printable ASCII characters, leave blank to match all");
	}

	@Override
	public final void loadCriterion(Criterion criterion)
	{
		if (criterion.getCondition() instanceof RunLogCondition)
		{
			RunLogCondition tcc = (RunLogCondition) criterion.getCondition();
			this.criterion.setOperator(tcc.getOperator());
			this.criterion.setMessage(tcc.getMessage());
			this.criterion.setLevelMask(tcc.getLevelMask());
			this.criterion.setTs(tcc.getTs());
			this.criterion.setTc(tcc.getTc());
			
			// The listener is detached while the selection is set in code, so setSelectedIndex
			// sends no action event to this panel. It is attached again after the loop.
			sourceCombo.removeActionListener(this);
			
			// Now loop through the combo and set it
			for(int index = 0; index < sourceCombo.getItemCount(); index++)
			{
				// An item matches when sourceId equals ts and instanceId equals tc. If none match,
				// the current selection stays.
				TestCaseItem item = sourceCombo.getItemAt(index);		
				if (item.sourceId == tcc.getTs() &&  item.instanceId == tcc.getTc())
				{
					sourceCombo.setSelectedIndex(index);
					break;
				}
			}
			sourceCombo.addActionListener(this);

			// level bits: 1 informational, 2 warning, 4 error
			informationalBox.setSelected((1 & tcc.getLevelMask()) != 0);
			warningBox.setSelected((2 & tcc.getLevelMask()) != 0);
			errorBox.setSelected((4 & tcc.getLevelMask()) != 0);
			
			operatorCombo.setSelectedItem(tcc.getOperator());
			// The stored message is shown as-is; buildCriterion trims it when it saves.
			matchText.setText(tcc.getMessage());
		}
	}

	// Returns error message
	@Override
	public final String buildCriterion(Criterion criterion)
	{
		// Get the selected combobox item
		TestCaseItem selected = (TestCaseItem)sourceCombo.getSelectedItem();
		// The checks run in this order: source, operator, then at least one level. The first
		// failure requests focus and returns its message, leaving the criterion unchanged.
		if (selected == null)
		{
			sourceCombo.requestFocus();
			return "Invalid view, there must be no test cases yet";
		}
		
		if (operatorCombo.getSelectedItem() == null)
		{
			operatorCombo.requestFocus();
			return "Invalid Operator";
		}
		
		RunLogCondition cc = new RunLogCondition();

		cc.setTc(selected.instanceId);
		cc.setTs(selected.sourceId);
		// The checked boxes are summed into a mask. For example, Warning and Error give 2 + 4 = 6,
		// and all three give 7. A mask of 0 is rejected below.
		int levels = 0;
		if (informationalBox.isSelected()) {
			levels += 1;
		}
		if (warningBox.isSelected()) {
			levels += 2;
		}
		if (errorBox.isSelected()) {
			levels += 4;
		}
		if (levels == 0) {
			informationalBox.requestFocus();
			return "At least one Level must be selected";
		}
		cc.setLevelMask(levels);

		// getItemAt on the selected index returns the typed Comparison without a cast; the
		// selection was already checked to be non-null.
		cc.setOperator(operatorCombo.getItemAt(operatorCombo.getSelectedIndex()));
		// Blank input is stored as an empty string, which the tooltip describes as matching all.
		cc.setMessage(matchText.getText().trim());

		// Here the context is only updated; it was last refreshed in the constructor.
		context.update(cc);
		criterion.setCondition(cc);
		return null;
	}

	/**
	 * Changing the source selection has no effect on the other widgets.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
	}
	
}
