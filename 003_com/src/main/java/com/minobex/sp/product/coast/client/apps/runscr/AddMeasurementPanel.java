/*
 * Shows an OK/Cancel dialog where the user picks a view, a tab and a measurement from the run
 * script's results, and returns the choice as a MeasurementKey. showDialog builds the panel. The
 * constructor loads a CriteriaContext from the model, fills the view combo and places the controls
 * with absolute bounds. Choosing a view rebuilds the tab list and then the measurement list, while
 * choosing a tab rebuilds only the measurement list; each rebuild keeps the earlier choice where
 * it still exists. The dialog's validator calls collectSelection, which either returns an error
 * text and focuses the combo at fault or copies the choice into the key.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.criteria.CriteriaContext;
import com.minobex.sp.product.coast.comm.measurement.MeasurementKey;
import com.minobex.sp.product.coast.comm.flowrepository.TestCaseItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
 * The panel is the single listener for all three combos, so actionPerformed tells them apart by
 * event source.
 */
public final class AddMeasurementPanel extends JPanel implements ActionListener
{
	/**
	 * Run script model whose results data, loop groups, servers and step data seed the criteria
	 * context.
	 */
	private final RunScriptModel owner;
	/**
	 * Criteria context built once per panel; it supplies the view list and, for each view and tab,
	 * the tab and measurement names.
	 */
	private final CriteriaContext measurements;

	/**
	 * Returns the filled key only when the dialog result is the Boolean.TRUE instance, compared by
	 * identity, and null otherwise. The key is filled by collectSelection through the validator,
	 * which returns null to accept the input or an error message.
	 */
	public static final MeasurementKey showDialog(Component parent, RunScriptModel model)
	{
		final MeasurementKey selection = new MeasurementKey();
		final AddMeasurementPanel panel = new AddMeasurementPanel(model);
		if (Boolean.TRUE == Dialogs.ShowOkCancelInput(parent, panel, "Select Measurement to add", new Dialogs.Validator()
		{
			@Override
			public final String validateInputs()
			{
				return panel.collectSelection(selection);
			}
		}))
		{
			return selection;
		}
		return null;
	}
	
	private final JLabel tabLabel = new JLabel();
    private final JComboBox tabCombo = new JComboBox();
    private final JPanel categoryPanel = new JPanel();
    private final JPanel intervalPanel = new JPanel();
	private final JPanel viewPanel = new JPanel();
	private final JLabel viewLabel = new JLabel();
	private final JComboBox viewCombo = new JComboBox();
	private final JPanel measurementPanel = new JPanel();
	private final JLabel measurementLabel = new JLabel();
	private final JComboBox measurementCombo = new JComboBox();
	private final JPanel intervalCheckPanel = new JPanel();
	private final JPanel categoryWrapper = new JPanel();
	private final JPanel viewWrapper = new JPanel();
	private final JPanel measurementWrapper = new JPanel();
	private final Component categoryGlue = Box.createGlue();
	private final Component viewGlue = Box.createGlue();
	private final Component measurementGlue = Box.createGlue();
	private final JLabel intervalLabel = new JLabel();
	private final JPanel subtotalPanel = new JPanel();
	private final JTextField subtotalField = new JTextField();
    private final JPanel subtotalLabelPanel = new JPanel();
    private final JLabel subtotalLabel = new JLabel();
	
	/**
	 * Its state becomes the key's per-interval flag in collectSelection.
	 */
	private final JCheckBox intervalCheck = new JCheckBox();

	
	private AddMeasurementPanel(RunScriptModel parent)
	{
		owner = parent;
		measurements = new CriteriaContext(owner.resultsModel.getDataVector(), owner.getLoopGroups(), owner.getServers(), owner.getStepDataVector());
		// The context is loaded before its views are read into the combo below.
		measurements.load();
		
		// Pull view names into the view combo box, after an empty entry
		viewCombo.addItem(new TestCaseItem());
		for (int i = 0; i < measurements.views.size(); ++i)
		{
			viewCombo.addItem(measurements.views.get(i));
		}

		try
		{
			StyleUtil.Apply(measurementCombo);
			StyleUtil.Apply(tabCombo);
			StyleUtil.Apply(viewCombo);
			StyleUtil.Apply(measurementLabel);
			StyleUtil.Apply(viewLabel);
			StyleUtil.Apply(intervalLabel);
			StyleUtil.Apply(subtotalLabel);

			// The minimum and maximum sizes bound how far the X-axis BoxLayout wrappers below may
			// shrink or stretch each combo, and the glue after each combo takes the remaining
			// width.
			viewCombo.setMinimumSize(new Dimension(100, 25));
			viewCombo.setMaximumSize(new Dimension(650, 27));
			tabCombo.setMinimumSize(new Dimension(200, 25));
			tabCombo.setMaximumSize(new Dimension(650, 27));
			measurementCombo.setMinimumSize(new Dimension(200, 25));
			measurementCombo.setMaximumSize(new Dimension(650, 27));

			viewCombo.setMaximumRowCount(12);
			tabCombo.setMaximumRowCount(12);
			measurementCombo.setMaximumRowCount(12);
			// Listeners are attached only after the view items were added, so filling the view
			// combo does not trigger refreshTabs; the explicit refreshTabs call at the end does
			// the first fill.
			viewCombo.addActionListener(this);
			tabCombo.addActionListener(this);
			measurementCombo.addActionListener(this);


			this.setPreferredSize(new Dimension(475, 220));
			// With no layout manager, every child is placed by setBounds in rows: view at y 10,
			// tab at 46, measurement at about 82, per-interval at 118 and subtotal tab at 159.
			// Right-aligned labels sit at x 10 and the inputs start at x 110.
			this.setLayout(null);
			this.setBorder(new BevelBorder(BevelBorder.LOWERED));
			this.add(this.intervalPanel, null);
	    	FlowLayout intervalPanel1 = new FlowLayout();
	    	intervalPanel1.setHgap(2);
	    	intervalPanel1.setAlignment(FlowLayout.RIGHT);
			this.intervalPanel.setLayout(intervalPanel1);
			this.intervalPanel.setBounds(10, 118, 94, 30);
			this.intervalPanel.add(intervalLabel, null);
			intervalLabel.setText("Per-Interval");
			
			this.add(this.categoryPanel, null);
			this.categoryPanel.setBounds(10, 46, 94, 30);
	    	FlowLayout categoryPanelFlowLayout = new FlowLayout();
	    	categoryPanelFlowLayout.setHgap(2);
	    	categoryPanelFlowLayout.setAlignment(FlowLayout.RIGHT);
			this.categoryPanel.setLayout(categoryPanelFlowLayout);
            StyleUtil.Apply(tabLabel);
			this.categoryPanel.add(this.tabLabel, null);
			tabLabel.setText("Tab");
			
			this.add(this.viewPanel, null);
			
	    	FlowLayout viewPanelFlowLayout = new FlowLayout();
	    	viewPanelFlowLayout.setHgap(2);
	    	viewPanelFlowLayout.setAlignment(FlowLayout.RIGHT);
	    	this.viewPanel.setLayout(viewPanelFlowLayout);
	    	this.viewPanel.setBounds(10, 10, 94, 30);
	    	this.viewPanel.add(viewLabel, null);
	    	viewLabel.setText("View");

			
			this.add(this.measurementPanel, null);
	    	FlowLayout measurementPanel1 = new FlowLayout();
	    	measurementPanel1.setHgap(2);
	    	measurementPanel1.setAlignment(FlowLayout.RIGHT);
			this.measurementPanel.setLayout(measurementPanel1);
			this.measurementPanel.setBounds(10, 82, 94, 30);
			this.measurementPanel.add(measurementLabel, null);
			measurementLabel.setText("Measurement");
			
			this.add(this.intervalCheckPanel, null);
	    	FlowLayout intervalCheckPanelFlowLayout = new FlowLayout();
	    	intervalCheckPanelFlowLayout.setVgap(2);
	    	intervalCheckPanelFlowLayout.setHgap(2);
	    	intervalCheckPanelFlowLayout.setAlignment(FlowLayout.LEFT);
			this.intervalCheckPanel.setLayout(intervalCheckPanelFlowLayout);
			this.intervalCheckPanel.setBounds(110, 118, 330, 30);
			this.intervalCheckPanel.add(this.intervalCheck, null);
			
			this.add(this.categoryWrapper, null);
			this.categoryWrapper.setBorder(new EmptyBorder(2, 0, 2, 0));
	    	BoxLayout categoryWrapperBoxLayout = new BoxLayout(this.categoryWrapper, BoxLayout.X_AXIS);
			this.categoryWrapper.setLayout(categoryWrapperBoxLayout);
	    	this.categoryWrapper.setBounds(110, 46, 750, 30);
			this.categoryWrapper.add(tabCombo, null);
			this.categoryWrapper.add(categoryGlue, null);

			this.add(this.viewWrapper, null);
			this.viewWrapper.setBorder(new EmptyBorder(2, 0, 2, 0));
	    	BoxLayout viewWrapperBoxLayout = new BoxLayout(this.viewWrapper, BoxLayout.X_AXIS);
			this.viewWrapper.setLayout(viewWrapperBoxLayout);
	    	this.viewWrapper.setBounds(110, 10, 750, 30);
			this.viewWrapper.add(this.viewCombo, null);
			this.viewWrapper.add(this.viewGlue, null);

			this.add(this.measurementWrapper, null);
			this.measurementWrapper.setBorder(new EmptyBorder(2, 0, 2, 0));
	    	BoxLayout measurementWrapperBoxLayout = new BoxLayout(this.measurementWrapper, BoxLayout.X_AXIS);
			this.measurementWrapper.setLayout(measurementWrapperBoxLayout);
	    	this.measurementWrapper.setBounds(110, 83, 750, 30);
			this.measurementWrapper.add(this.measurementCombo, null);
			this.measurementWrapper.add(this.measurementGlue, null);
			
			this.add(this.subtotalPanel, null);
	    	FlowLayout subtotalPanelFlowLayout = new FlowLayout();
	    	subtotalPanelFlowLayout.setVgap(2);
	    	subtotalPanelFlowLayout.setHgap(2);
	    	subtotalPanelFlowLayout.setAlignment(FlowLayout.LEFT);
			this.subtotalPanel.setLayout(subtotalPanelFlowLayout);
			this.subtotalPanel.setBounds(110, 159, 330, 30);
			this.subtotalPanel.add(this.subtotalField, null);
			this.subtotalField.setColumns(9);
			this.subtotalField.setToolTipText("Enter (expected) subtotal tab name");
			
			this.add(this.subtotalLabelPanel, null);
	    	FlowLayout subtotalLabelPanelFlowLayout = new FlowLayout();
	    	subtotalLabelPanelFlowLayout.setHgap(2);
	    	subtotalLabelPanelFlowLayout.setAlignment(FlowLayout.RIGHT);
			this.subtotalLabelPanel.setLayout(subtotalLabelPanelFlowLayout);
			this.subtotalLabelPanel.setBounds(10, 159, 94, 30);
			this.subtotalLabelPanel.add(subtotalLabel, null);
			subtotalLabel.setText("Subtotal Tab");
			
			// Fills the tabs and measurements for the view selected at this point, which is the
			// empty item added first.
			refreshTabs();
		}
		catch(Throwable t)
		{
			// Any failure while building the panel is only printed, so showDialog still goes on to
			// show the panel as far as it was built.
			t.printStackTrace();
		}

	}
	
	/**
	 * Checks view, tab and measurement in that order and stops at the first missing one, focusing
	 * its combo and returning a message. On success it sets every field of the key and returns
	 * null.
	 */
	public final String collectSelection(MeasurementKey k)
	{
		TestCaseItem view = (TestCaseItem) viewCombo.getSelectedItem();
	    if (view == null) 
	    {
	    	viewCombo.requestFocus();
	        return "Invalid view selection, there must be no test cases yet";
	    }
		if (tabCombo.getSelectedItem() == null)
		{
			tabCombo.requestFocus();
			return "Invalid tab selection";
		}
		if (measurementCombo.getSelectedItem() == null)
		{
			measurementCombo.requestFocus();
			return "Invalid measurement selection";
		}
		
		String tabName = tabCombo.getSelectedItem().toString();
		// A tab named ALL in any letter case is stored as an empty tab name.
		if ("ALL".equals(tabName.toUpperCase()))
		{
			tabName = "";
		}
		String measurement = measurementCombo.getSelectedItem().toString();
		k.setViewId(view.id);
		k.setViewName(view.name);
		k.setTab(tabName);
		k.setMeasurement(measurement);
		k.setPerInterval(intervalCheck.isSelected()); 
		// An empty subtotal field is stored as an empty string, so the key's subtotal tab is
		// always set.
		if (subtotalField.getText().length() > 0)
		{
			k.setSubtotalTab(subtotalField.getText());
		}
		else
		{
			k.setSubtotalTab("");
		}
		return null; // no error, selection taken
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == viewCombo)
		{
			// Changing view, refresh tabs (and measurements)
            refreshTabs();
		}
		else if (e.getSource() == tabCombo)
		{
			// changing tab, refresh measurements only
			refreshMeasurements();
		}
	}
	

	/**
	 * Rebuilds the tab list for the selected view, dropping any ALL entry, and restores the
	 * previous tab if the new list still holds it. For example, previous tab Detail with new tabs
	 * ALL, Summary, Detail gives the items Summary and Detail with index 1 selected. If the old
	 * tab is gone, the combo keeps the first item, which it selected when that item was added.
	 */
	private final void refreshTabs()
	{
		ArrayList<String> categorys = null;
		
	    TestCaseItem view = (TestCaseItem) viewCombo.getSelectedItem();
		String tab = (String) tabCombo.getSelectedItem();
		// The listener is detached during the rebuild so that removing and adding items do not
		// fire refreshMeasurements once per change. The method is called once below instead, and
		// only then is the listener reattached.
		tabCombo.removeActionListener(this);
		tabCombo.removeAllItems();

		categorys = measurements.getTabs(view.id, view.name);
		int toSelect = -1;
		for (int c = 0; c < categorys.size(); ++c)
		{
			if (!"ALL".equalsIgnoreCase(categorys.get(c)))
			{
				tabCombo.addItem(categorys.get(c));
				if (categorys.get(c).equals(tab))
				{
					// The index comes from the combo's item count, not from c, because skipped ALL
					// entries make the two differ.
					toSelect = tabCombo.getItemCount() - 1;
				}
			}
		}
		if (toSelect >= 0)
		{
			tabCombo.setSelectedIndex(toSelect);
		}
	
		refreshMeasurements();
        tabCombo.addActionListener(this);
	}
	
	/**
	 * Rebuilds the measurement list for the selected view and tab, using the same detach, refill
	 * and reselect pattern as refreshTabs. For example, the names Elapsed Time, Latency, Test
	 * Iteration with the earlier choice Latency yield the single item Latency at index 0,
	 * selected.
	 */
	private final void refreshMeasurements()
	{
		// Remember the selected view, tab and measurement
		ArrayList<String> measurements2 = null;
        TestCaseItem view = (TestCaseItem) viewCombo.getSelectedItem();
		String category = (String) tabCombo.getSelectedItem();
		String measurement = (String) measurementCombo.getSelectedItem();
		// The list is fetched for the tab just chosen before the old items are cleared; category
		// is null when the tab combo holds no items.
		measurements2 = measurements.getMeasurements(view.id, view.name, category);
		measurementCombo.removeActionListener(this);
		measurementCombo.removeAllItems();
		int toSelect = -1;
		for (int m = 0; m < measurements2.size(); ++m)
		{
			// skip the elapsed time and test iteration columns
			if (!"Elapsed Time".equals(measurements2.get(m)) && !"Test Iteration".equals(measurements2.get(m)))
			{
				measurementCombo.addItem(measurements2.get(m));
				if (measurements2.get(m).equals(measurement))
				{
					toSelect = measurementCombo.getItemCount() - 1;
				}
			}
		}
		if (toSelect >= 0)
		{
			measurementCombo.setSelectedIndex(toSelect);
		}
		// Reattached only after the selection is restored, so restoring it fires no event to this
		// panel.
		measurementCombo.addActionListener(this);
	}
}
