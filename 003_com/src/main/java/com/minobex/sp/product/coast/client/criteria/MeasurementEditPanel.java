/*
 * A Swing panel for editing one measurement condition: the user picks a view, then a tab within
 * that view, then a measurement within that tab, plus an operator and a value. The three combos
 * cascade through actionPerformed, so a view change rebuilds the tabs, which rebuilds the
 * measurements, which refreshes the status text, and each list is filled from the shared
 * CriteriaContext. loadCriterion copies an existing condition into the widgets, and buildCriterion
 * checks the widgets and writes a new condition back. While a combo is being refilled its listener
 * is detached, so the cascade runs once per change rather than once per item added.
 */
package com.minobex.sp.product.coast.client.criteria;

import com.minobex.sp.common.StyleUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
 * Edit panel for building or updating a measurement expression
 * <br/><br/>This panel contain 3 combo boxes: View, Tab, Measurement, 1 drop-down for operator
 * and 1 text field at the right for the value
 * 
 */
public final class MeasurementEditPanel extends BaseEditPanel implements ActionListener
{
	/**
	 * Holds a copy of the fields of the last condition passed to loadCriterion; buildCriterion
	 * creates a separate condition from the widgets rather than reading this one.
	 */
	private final com.minobex.sp.product.coast.comm.criteria.MeasurementCondition measurement = new com.minobex.sp.product.coast.comm.criteria.MeasurementCondition();
	
	/**
	 * Supplies the view list, tabs, measurements and status info, and receives each condition that
	 * buildCriterion accepts.
	 */
	private final CriteriaContext lookup;

    private final JLabel tabLabel = new JLabel();
    private final JComboBox tabCombo = new JComboBox<String>();
    private final JLabel operatorLabel = new JLabel();
    /**
     * Pre-filled with every operator constant, so an operator is selected from the start.
     */
    private final JComboBox operatorCombo = new JComboBox<com.minobex.sp.product.coast.comm.criteria.Condition.Op>(com.minobex.sp.product.coast.comm.criteria.Condition.Op.values());
    private final JPanel tabPanel = new JPanel();
    private final JPanel operatorPanel = new JPanel();
    private final JPanel viewPanel = new JPanel(); 
    private final JLabel viewLabel = new JLabel();
    /**
     * Holds TestCaseItem entries matched and read by their sourceId and instanceId.
     */
    private final JComboBox viewCombo = new JComboBox<com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem>();
    private final JPanel measurementPanel = new JPanel();
    private final JLabel valueLabel = new JLabel();
    private final JTextField valueField = new JTextField();
    private final JLabel statusLabel = new JLabel();
    private final JLabel measurementLabel = new JLabel();
    private final JComboBox measurementCombo = new JComboBox<String>();
    private final JPanel valuePanel = new JPanel();
    private final JPanel tabComboPanel = new JPanel();
    private final JPanel viewComboPanel = new JPanel();
    private final JPanel measurementComboPanel = new JPanel();
    /**
     * Each glue follows its combo in an X-axis box and takes up the leftover width, so the combo
     * stays at the left within its maximum size.
     */
    private final Component tabGlue = Box.createGlue();
    private final Component viewGlue = Box.createGlue();
    private final Component measurementGlue = Box.createGlue();

    
    
	public MeasurementEditPanel(CriteriaContext lookup)
	{
		this.lookup = lookup;
		// Refreshed before lookup.views is read so the combo lists the context's current views.
		lookup.refresh();

		// A default TestCaseItem goes in first, so the combo has at least one entry and a selected
		// item even when the context has no views; refreshTabs reads that selection during jbInit.
		viewCombo.addItem(new com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem());
		for (int i=0; i < lookup.views.size(); i++)
		    viewCombo.addItem(lookup.views.get(i));

		// Any failure while building the layout is printed and swallowed, so construction still
		// returns a panel.
		try
		{
			jbInit();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void loadCriterion(final com.minobex.sp.product.coast.comm.criteria.Criterion c)
	{
		// Conditions of any other type are ignored and the widgets keep their current contents.
		if (c.getCondition() instanceof com.minobex.sp.product.coast.comm.criteria.MeasurementCondition)
		{
			final com.minobex.sp.product.coast.comm.criteria.MeasurementCondition mc = (com.minobex.sp.product.coast.comm.criteria.MeasurementCondition) c.getCondition();
			measurement.setOperator(mc.getOperator());
			measurement.setValue(mc.getValue());
			measurement.setTab(mc.getTab());
			measurement.setName(mc.getName());
			measurement.setTc(mc.getTc());
			measurement.setTs(mc.getTs());
			
			// Detached so that selecting the matching view does not run refreshTabs from inside
			// the loop; refreshTabs is called once after the listener is re-attached. If no item
			// matches both ids, the current view stays selected.
			viewCombo.removeActionListener(this);
			for (int i=0; i < viewCombo.getItemCount(); i++)
			{
			    // Find a view combo box item that matches this criteria's View
				final com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem vcbi = (com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem) viewCombo.getItemAt(i);
				if (vcbi.sourceId == mc.getTs() && vcbi.instanceId == mc.getTc())
				{
					viewCombo.setSelectedIndex(i);
					break;
				}
			}
			viewCombo.addActionListener(this);
			
			// The tab and measurement listeners are attached again when this returns, and
			// setSelectedItem fires an action event, so selecting the loaded tab rebuilds the
			// measurement list for that tab before the loaded measurement is selected.
			refreshTabs();
			// Calling refreshTabs will call refreshMeasurements so no need to call it separately
			tabCombo.setSelectedItem(mc.getTab());
			measurementCombo.setSelectedItem(mc.getName());
			operatorCombo.setSelectedItem(mc.getOperator());
			valueField.setText(mc.getValue());
			// Called directly because no listener reacts to the operator or value widgets.
			refreshStatus();
		}
	}

	/**
	 * Returns an error message, or null on success. The checks run in order for view, operator,
	 * tab, measurement and value, and the first widget that fails gets the focus; for example, a
	 * value of "   " trims to length 0 and gives "Invalid Value".
	 */
	@Override
	public final String buildCriterion(final com.minobex.sp.product.coast.comm.criteria.Criterion c)
	{
		final String result;
		final com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem view = (com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem) viewCombo.getSelectedItem();

		if (view == null)
		{
		    viewCombo.requestFocus();
			return "Invalid view, there must be no test cases yet";
		}
		if (operatorCombo.getSelectedItem() == null)
		{
			operatorCombo.requestFocus();
			return "Invalid Operator";
		}
		if (tabCombo.getSelectedItem() == null)
		{
			tabCombo.requestFocus();
			return "Invalid Tab";
		}
		if (measurementCombo.getSelectedItem() == null)
		{
			measurementCombo.requestFocus();
			return "Invalid Measurement";
		}
        if (valueField.getText().trim().length() == 0)
        {
        	valueField.requestFocus();
        	return "Invalid Value";
        }

		// Build a new measurement criterion from the current widget values
        final com.minobex.sp.product.coast.comm.criteria.MeasurementCondition newMc = new com.minobex.sp.product.coast.comm.criteria.MeasurementCondition();
        // The value is stored trimmed, so " 42 " is saved as "42".
        newMc.setValue(valueField.getText().trim());
        newMc.setOperator((com.minobex.sp.product.coast.comm.criteria.Condition.Op) operatorCombo.getSelectedItem());
        newMc.setName(measurementCombo.getSelectedItem().toString());
        newMc.setTab(tabCombo.getSelectedItem().toString());
        newMc.setTc(view.instanceId);    // There must be a selected item
        newMc.setTs(view.sourceId);
		// A message from validate ends the method before the context or the caller's criterion
		// changes, so a failed build leaves both as they were.
		if ((result = newMc.validate()) != null)
		{
			return result;
		}

		// The context is updated first, then the criterion is given the new condition.
		lookup.update(newMc);
		c.setCondition(newMc);

		// Return null to indicate that the apply to caller's criteria is successful
		return null;
	}

	/**
	 * Each combo's change runs the next step of the cascade: view to tabs, tab to measurements,
	 * measurement to status.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == viewCombo)
			refreshTabs();
		else if (e.getSource() == tabCombo)
			refreshMeasurements();
		else if (e.getSource() == measurementCombo)
			refreshStatus();
	}
	
	/**
	 * Rebuilds the tab list for the selected view and keeps the previous tab if it is still
	 * present; for example, "B" selected before and a new list [A, B] selects index 1. Otherwise
	 * the combo keeps its default choice, the first tab added. The local variable shadows the
	 * viewCombo field and needs a selected view. The listener stays off while items are removed
	 * and added, and refreshMeasurements runs once at the end.
	 */
	private final void refreshTabs()
	{
        final com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem viewCombo = (com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem) this.viewCombo.getSelectedItem();
        final String selected    = (String) tabCombo.getSelectedItem();
        
        tabCombo.removeActionListener(this);
        tabCombo.removeAllItems();

		final ArrayList<String> newTabs = lookup.getTabs(viewCombo.sourceId, viewCombo.instanceId);
		int selectedIndex = -1;
        for (int i=0; i < newTabs.size(); i++)
        {
            tabCombo.addItem(newTabs.get(i));
            if (newTabs.get(i).equals(selected))
            	selectedIndex = i;
        }
        if (selectedIndex >= 0)
        	tabCombo.setSelectedIndex(selectedIndex);		
        refreshMeasurements();
        tabCombo.addActionListener(this);
	}
	
	/**
	 * Same rebuild for measurements, keyed by view ids and the selected tab; the tab is passed on
	 * even when it is null because the view has no tabs.
	 */
	private final void refreshMeasurements()
	{
		final com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem view = (com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem) viewCombo.getSelectedItem();
		final String tab = (String) tabCombo.getSelectedItem();
		final String selected = (String) measurementCombo.getSelectedItem();
		
		final ArrayList<String> newMeasurements = lookup.getMeasurements(view.sourceId, view.instanceId, tab);

		measurementCombo.removeActionListener(this);
        measurementCombo.removeAllItems();
        int selectedIndex = -1;
        for (int i=0; i < newMeasurements.size(); i++)
        {
            measurementCombo.addItem(newMeasurements.get(i));
            if (newMeasurements.get(i).equals(selected))
            	selectedIndex = i;
        }
        if (selectedIndex >= 0)
        	measurementCombo.setSelectedIndex(selectedIndex);
        refreshStatus();
        measurementCombo.addActionListener(this);
	}

	/**
	 * Non-empty info is shown with a leading space in parentheses, e.g. "ms" becomes " (ms)". If
	 * the tab or measurement is null, the label keeps its previous text.
	 */
	private final void refreshStatus()
	{
        final String tab = (String) tabCombo.getSelectedItem();
        final String measurement = (String) measurementCombo.getSelectedItem();
        if (tab != null && measurement != null)
        {
        	String s = lookup.getMeasurementInfo(tab, measurement);
        	if (s.length() > 0)
        		statusLabel.setText(" ("+s+")");
        	else
        		statusLabel.setText("");
        }		
	}
	
    /**
     * Lays out four rows at fixed positions: right-aligned label panels 94 wide at x=10, and
     * widgets from x=110, at y of about 10, 46, 82 and 118. The listeners are attached before the
     * final refreshTabs, which detaches its own combos' listeners while it fills the lists for the
     * initial view.
     */
    private void jbInit() throws Exception
    {
    	StyleUtil.Apply(measurementCombo);
    	StyleUtil.Apply(operatorCombo);
    	StyleUtil.Apply(tabCombo);
    	StyleUtil.Apply(viewCombo);
    	
        StyleUtil.Apply(measurementLabel);
        StyleUtil.Apply(valueLabel);
        StyleUtil.Apply(viewLabel);
        StyleUtil.Apply(operatorLabel);
        StyleUtil.Apply(statusLabel);
        viewCombo.setMinimumSize(new Dimension(100, 25));
        viewCombo.setMaximumSize(new Dimension(650, 27));
        tabCombo.setMinimumSize(new Dimension(200, 25));
        tabCombo.setMaximumSize(new Dimension(650, 27));
        measurementCombo.setMinimumSize(new Dimension(200, 25));
        measurementCombo.setMaximumSize(new Dimension(650, 27));
        viewCombo.setMaximumRowCount(12);
        tabCombo.setMaximumRowCount(12);
        measurementCombo.setMaximumRowCount(12);
        viewCombo.addActionListener(this);
        tabCombo.addActionListener(this);
        measurementCombo.addActionListener(this);

        this.add(operatorPanel);
        final FlowLayout flow1 = new FlowLayout();
        flow1.setHgap(2);
        flow1.setAlignment(FlowLayout.RIGHT);
        operatorPanel.setLayout(flow1);
        operatorPanel.setBounds(10, 118, 94, 30);
        StyleUtil.Apply(operatorLabel);
        operatorPanel.add(operatorLabel);
        operatorLabel.setText("Operator");
        this.setPreferredSize(new Dimension(475, 160));
        // With no layout manager, each child panel is placed only by its setBounds call.
        this.setLayout(null);
        this.setBorder(new BevelBorder(BevelBorder.LOWERED));
        this.add(tabPanel);
        tabPanel.setBounds(10, 46, 94, 30);
        final FlowLayout flowLayout1 = new FlowLayout();
        flowLayout1.setHgap(2);
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        tabPanel.setLayout(flowLayout1);
        StyleUtil.Apply(tabLabel);
        tabPanel.add(tabLabel);
        tabLabel.setText("Tab");
        this.add(viewPanel);
        final FlowLayout flow2 = new FlowLayout();
        flow2.setHgap(2);
        flow2.setAlignment(FlowLayout.RIGHT);
        viewPanel.setLayout(flow2);
        viewPanel.setBounds(10, 10, 94, 30);
        viewPanel.add(viewLabel);
        viewLabel.setText("View");
        this.add(measurementPanel);
        final FlowLayout flow = new FlowLayout();
        flow.setHgap(2);
        flow.setAlignment(FlowLayout.RIGHT);
        measurementPanel.setLayout(flow);
        measurementPanel.setBounds(10, 82, 94, 30);
        measurementPanel.add(measurementLabel);
        measurementLabel.setText("Measurement");
        this.add(valuePanel);
        final FlowLayout layout = new FlowLayout();
        layout.setVgap(2);
        layout.setHgap(2);
        layout.setAlignment(FlowLayout.LEFT);
        valuePanel.setLayout(layout);
        // The operator combo, value label, value field and status label share this one
        // left-aligned flow row.
        valuePanel.setBounds(110, 118, 350, 30);
        StyleUtil.Apply(operatorCombo);
		valuePanel.add(operatorCombo);
        valuePanel.add(valueLabel);
        valueLabel.setText("       Value ");
        valuePanel.add(valueField);
        valueField.setColumns(20);
        valuePanel.add(statusLabel);
        this.add(tabComboPanel);
        tabComboPanel.setBorder( new EmptyBorder(2, 0, 2, 0) );
        tabComboPanel.setLayout(new BoxLayout(tabComboPanel, BoxLayout.X_AXIS));
        tabComboPanel.setBounds(110, 46, 750, 30);
        StyleUtil.Apply(tabCombo);
        tabComboPanel.add(tabCombo);
        tabComboPanel.add(tabGlue);
        this.add(viewComboPanel);
        viewComboPanel.setBorder( new EmptyBorder(2, 0, 2, 0) );
        viewComboPanel.setLayout(new BoxLayout(viewComboPanel, BoxLayout.X_AXIS));
        viewComboPanel.setBounds(110, 10, 750, 30);
        viewComboPanel.add(viewCombo);
        viewComboPanel.add(viewGlue);
        this.add(measurementComboPanel);
        measurementComboPanel.setBorder( new EmptyBorder(2, 0, 2, 0) );
        measurementComboPanel.setLayout(new BoxLayout(measurementComboPanel, BoxLayout.X_AXIS));
        measurementComboPanel.setBounds(110, 83, 750, 30);
        measurementComboPanel.add(measurementCombo);
        measurementComboPanel.add(measurementGlue);
        refreshTabs();
    }
}
