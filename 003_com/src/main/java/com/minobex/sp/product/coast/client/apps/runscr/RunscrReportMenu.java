/*
 * Builds the report panel: a toolbar, a view selector and a set of tabs, filled with measurements
 * from the controller's chart series for either the summary or one server/loop view. reloadViews
 * rebuilds the view list and calls switchView. switchView fetches five measurement lists into m
 * and hands them to reloadMeasurements, which runs populateGroup and addMeasurementToTab over each
 * list and creates tabs as needed. The overrides map, bitsScaleByMeasurement and displayMode are
 * shared state: populating reads them, and the right-click menu writes them and then rebuilds the
 * tabs. Toolbar actions, the spinner and the combo all lead either into switchView or into the
 * controller's interval navigation.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.CheckListRenderer;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.DialogUtil;
import com.minobex.sp.client.widgets.GapFlowLayout;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.client.TestCaseManager;
import com.minobex.sp.product.coast.comm.stats.ChartSeries;
import com.minobex.sp.product.coast.comm.stats.MeasurementEntry;
import com.minobex.sp.product.coast.comm.stats.MeasurementKey;
import com.minobex.sp.product.coast.comm.xml.report.table.MeasurementValue;
import com.minobex.sp.product.coast.comm.xml.report.table.ReportTypes;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.testcase.LauncherInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.RowFilter;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is also the context-menu provider passed to each ReportTab it creates, and the one
 * ActionListener for its own toolbar controls, which it tells apart by event source.
 */
@SuppressWarnings("serial")
public final class RunscrReportMenu extends JPanel implements ReportFeatures.ContextMenuProvider, ActionListener
{
	/**
	 * Supplies the chart series, graphs, favorites tabs and pass/fail panel; the constructor
	 * registers this panel on it before the UI is built.
	 */
	private final ReportController controller;
    private final RunScriptModel session;
	/**
	 * Receives navigation commands such as "displayReportTab" and "displayCustomTab" so the
	 * hosting UI can bring that tab forward.
	 */
	private final ActionListener navListener;
	
	/**
	 * The view whose measurements are loaded. It is compared by identity with the combo selection,
	 * and set back to null to make switchView reload even when the selection has not changed.
	 */
	private ViewChoice currentView = null;
	
	/**
	 * One list per group: m[0] holds chart-series group 0 and m[1] to m[4] hold groups 3 to 6 (see
	 * switchView). All are null until a view is loaded, and findMeasurementById searches only
	 * m[0].
	 */
	private final List<MeasurementEntry>[] m = new List[5];
	
	private final JToolBar toolBar = new JToolBar();
	/**
	 * Keyed by measurement id; the presence of a key, not its value, flips that measurement away
	 * from what displayMode would otherwise show (per-interval versus cumulative).
	 */
	private final HashMap overrides = new HashMap();
	enum DisplayMode { DEFAULT, CUMULATIVE, PER_INTERVAL }
	/**
	 * Global display choice; under DEFAULT each measurement's rate flag decides, and rate
	 * measurements then show per-interval values.
	 */
	private RunscrReportMenu.DisplayMode displayMode = DisplayMode.DEFAULT;
	/**
	 * Shared first combo entry. Its -1 group and index are never read, because summary loading is
	 * chosen by identity with this object.
	 */
	private static final ViewChoice summaryView = new ViewChoice("Summary", -1, -1);
	
	/**
	 * Indexed by graph number in buildContextMenu; each array holds five labels.
	 */
	public static final String[] graphMenuLabelsLong = new String[] {
		"Add to Graph 1", 
		"Add to Graph 2", 
		"Add to Graph 3 (Tab 3 Top)", 
		"Add to Graph 4 (Tab 3 Middle)", 
		"Add to Graph 5 (Tab 3 Bottom)"};
	public static final String[] graphMenuLabelsShort = new String[] {
		"Add to Graph 1", 
		"Add to Graph 2", 
		"Add to Graph 3", 
		"Add to Graph 4", 
		"Add to Graph 5"};
	
	/**
	 * Keeps a row only when the measurement in its first cell reports a non-zero value. Any
	 * failure while reading the row keeps it visible rather than hiding it.
	 */
	private final RowFilter<TableUtil.GenericTableModel, Integer> hideZerosFilter = new RowFilter<TableUtil.GenericTableModel, Integer>() 
	{
		@SuppressWarnings("unchecked")
		public final boolean include(RowFilter.Entry<? extends TableUtil.GenericTableModel, ? extends Integer> entry) 
		{
			try
			{
				// The entry identifier is the model row index, so this takes the row vector
				// straight from the model's data.
				Vector data = (Vector)entry.getModel().getDataVector().get(entry.getIdentifier());
				MeasurementValue val = (MeasurementValue)data.get(0);
				return val.getSource().isNonZero();
			}
			catch (Exception e) 
			{
				return true;
			}
		}
	};
	
	/**
	 * Maps a measurement id to a unit scale: 1 for KBits, 2 for MBits, 3 for GBits. No entry means
	 * plain bits, and populateGroup then passes 0.
	 */
	private final HashMap bitsScaleByMeasurement = new HashMap();
    
    private final BorderLayout borderLayout = new BorderLayout();
    private final JTabbedPane tabs = new JTabbedPane();
    private Component leftGlue;
    private Component wideStrut;
    private Component narrowStrut;
    private Component rightGlue;
    private final JLabel goToLabel = new JLabel();
    private final JLabel intervalCountLabel = new JLabel();
    private final JButton goButton = new JButton();
    private final JLabel ofLabel = new JLabel();
    private final JButton nextButton = new JButton();
    private final JButton lastButton = new JButton();
    private final LongTextField intervalField = new LongTextField(5, false);
    private final JLabel currentIntervalLabel = new JLabel();
    private final JLabel intervalLabel = new JLabel();
    private final JButton firstButton = new JButton();
    private final JButton prevButton = new JButton();
    private final JPanel northPanel = new JPanel();
    private final FlowLayout toolBarLayout = new GapFlowLayout(FlowLayout.LEFT, 1, 1);
    private final Border groupBorder = BorderFactory.createEmptyBorder(2, 0, 0, 0);
    private final JCheckBox filterCheck = new JCheckBox();
    private final JButton filtersButton = new JButton();
    private final JButton optionsButton = new JButton();
    private final JCheckBox dmfNamesCheck = new JCheckBox("DMF Names");
    /**
     * Takes the place of the DMF checkbox while that box is hidden, so the controls after it keep
     * their position.
     */
    private final Component dmfSpacer = Box.createHorizontalStrut(115);
    private final JCheckBox hideZerosCheck = new JCheckBox("Hide Zeros");
    private final JCheckBox highlightCheck = new JCheckBox("Highlight");

	/**
	 * The view spinner and its label stay hidden until reloadViews has views to show, and the
	 * combo starts with only the summary entry.
	 */
	public RunscrReportMenu(ReportController ctrl, ActionListener navListener)
	{
		session = ctrl.session;
		this.controller = ctrl;
		this.navListener = navListener;
		this.controller.setReportMenu(this);
		
		try {
			jbInit();
			intervalSpinner.setVisible(false);
			reportViewLabel.setVisible(false);
			viewCombo.removeAllItems();
			viewCombo.addItem(summaryView);
			// DMF names are offered only when a report option selects the matching view (see
			// isDmfEnabled); the spacer always takes the opposite visibility.
			dmfNamesCheck.setVisible(isDmfEnabled());
			dmfSpacer.setVisible(!dmfNamesCheck.isVisible());
			highlightCheck.setVisible(ReportFeatures.highlightAvailable);
			highlightCheck.setSelected(session.getConfig().isHighlightEnabled());
		}
		catch (Exception e) {
			e.printStackTrace();
			AppLogger.getInstance().error("Exception occurred in RunscrReportMenu: " + e.toString());
		}
	}
	
	/**
	 * Sets or clears the hide-zeros filter on every existing tab; tabs created later receive the
	 * filter in addMeasurementToTab.
	 */
	private void applyHideZerosFilter()
	{
		for (int t = 0; t < tabs.getTabCount(); ++t)
		{
			ReportTab tab = (ReportTab)tabs.getComponentAt(t);
			if (!hideZerosCheck.isSelected())
			{
				tab.setRowFilter(null);
			}
			else
			{
				tab.setRowFilter(hideZerosFilter);
			}
		}
	}

	/**
	 * Clears all view state: loaded lists, current view, overrides, display mode and tabs. It then
	 * rebuilds the combo as the summary followed by one "server/loop" entry per loop of each loop
	 * group, and loads the selected view.
	 */
	final void reloadViews()
	{
		this.controller.chartSeries.setFilteringEnabled(filterCheck.isSelected());
		
		for (int i = 0; i < m.length; i++)
		{
			m[i] = null;
		}
		currentView = null;
		overrides.clear();
		displayMode = DisplayMode.DEFAULT;
		tabs.removeAll();
		viewCombo.removeAllItems();
		viewCombo.addItem(summaryView);
		try
		{
			ArrayList<TestDataFileRef> servers = session.getServers();
			ArrayList<ArrayList<String>> loopGroups = session.getLoopGroups();
			
			for (int s = 0; s < loopGroups.size(); ++s)
			{
				ArrayList<String> list = loopGroups.get(s);

				// A loop group without a matching server entry is labelled "??". A server whose
				// name is null adds none of its loops.
				String serverName = "??";
				try { serverName = servers.get(s).getName(); } catch (Exception e) {}
				if (serverName != null)
				{
					// Each ViewChoice keeps the server position s and the loop position l, so
					// switchView can ask the series for that view.
					for (int l = 0; l < list.size(); ++l)
					{
						String loopName = list.get(l);
						String viewName = serverName + "/" + loopName;
						viewCombo.addItem(new ViewChoice(viewName, s, l));
					}
				}
			}
			
			// The spinner value is the negated combo index, so the range runs from -count (one
			// step past the last entry) to 1 (one step before the first). The spinner listener
			// turns those two out-of-range ends into wrap-around; with 3 entries the range is
			// -3..1.
			spinnerModel.setMaximum(1);
			spinnerModel.setMinimum(-viewCombo.getItemCount());
			reportViewLabel.setVisible(true);
			intervalSpinner.setVisible(true);
			// The combo becomes the spinner's editor, so the arrows step through the views while
			// the combo shows the choice.
			intervalSpinner.setEditor(viewCombo);
			intervalSpinner.setBackground(Color.white);
			intervalSpinner.setToolTipText("Scroll Through Each View");
			intervalSpinner.addChangeListener(spinnerListener);
			viewCombo.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					// switchView writes the spinner value, so the spinner listener is detached
					// meanwhile; otherwise it would fire and set the combo index again.
					intervalSpinner.removeChangeListener(spinnerListener);
					switchView();
					intervalSpinner.addChangeListener(spinnerListener);
				}
				
			});
			
			switchView();
			dmfNamesCheck.setVisible(isDmfEnabled());
			dmfSpacer.setVisible(!dmfNamesCheck.isVisible());
		}
		catch (Exception e) {
			e.printStackTrace();
			AppLogger.getInstance().error("Exception occurred in RunscrReportMenu: " + e.toString());
		}
	}

	/**
	 * Enables navigation from the series position. The go-to field and button are enabled once
	 * there are at least 5 intervals; next/last while the current interval is below the count;
	 * first/previous from interval 5 on. For interval 3 of 10, next and last are enabled but first
	 * and previous are not. Without a series every control is disabled and both labels show 0.
	 */
	final void updateNavigation()
	{
		ChartSeries ser = controller.chartSeries;
		if (ser != null)
		{
			int i = ser.getCurrentInterval(); 
			int n = ser.getIntervalCount();
			if (n >= 5)
			{
				intervalField.setEnabled(true);
				goButton.setEnabled(true);
			}
			nextButton.setEnabled(i < n);
			lastButton.setEnabled(i < n);
			prevButton.setEnabled(i >= 5);
			firstButton.setEnabled(i >= 5);
			currentIntervalLabel.setText("  " + i);
			intervalCountLabel.setText(" " + n);
			dmfNamesCheck.setVisible(isDmfEnabled());
			dmfSpacer.setVisible(!dmfNamesCheck.isVisible());
		}
		else
		{
			dmfNamesCheck.setVisible(false);
			dmfSpacer.setVisible(!dmfNamesCheck.isVisible());
			intervalField.setEnabled(false);
			goButton.setEnabled(false);
			nextButton.setEnabled(false);
			lastButton.setEnabled(false);
			prevButton.setEnabled(false);
			firstButton.setEnabled(false);
			currentIntervalLabel.setText("   0");
			intervalCountLabel.setText("  0");
		}
	}
	
	/**
	 * Rebuilds tab contents from the lists already in m, without fetching them again. Groups 1 to
	 * 4 are populated while holding the series' monitor and group 0 comes last; then every tab is
	 * refreshed and revalidated.
	 */
	final void reloadMeasurements()
	{
		ChartSeries ser = controller.chartSeries;
		for (int g = 1; g < m.length; ++g)
		{
			synchronized (ser)
			{
				this.populateGroup(g);
			}
		}
		this.populateGroup(0);
		for (int t = 0; t < tabs.getTabCount(); ++t)
		{
			final ReportTab tab = (ReportTab)tabs.getComponentAt(t);
			tab.refresh();
			tab.validate();
		}
		this.validate();
	}
	
	/**
	 * For each entry of group g, sets per-interval or cumulative display and the bits scale,
	 * builds the cell values for its row, and places them through addMeasurementToTab. currentView
	 * and m[g] must already be set, as switchView does before calling reloadMeasurements.
	 */
	final void populateGroup(int g)
	{
		ChartSeries ser = controller.chartSeries;
		// Global columns already seen during this refresh, so tabs created later get them too
		ArrayList<MeasurementValue> dynamicColumns = new ArrayList<MeasurementValue>();
		
		// A session selected index of 1 is passed down as latestInterval; the same test also gates
		// the pass/fail menu items.
		final boolean latestInterval = session.getSelectedIndex() == 1;
        ser.setUseDmfNames(this.dmfNamesCheck.isSelected());
        // Column names of the current view; their count decides how many extra cells each tabbed
        // measurement gets.
        final String[] columns = ser.getColumnNames(currentView.group, currentView.index);
		int n = m[g].size();
		for (int i = 0; i < n; ++i)
		{
			MeasurementEntry me = m[g].get(i);
			final int id = me.definition.getId();
			// An override flips the mode's choice. PER_INTERVAL shows per-interval unless
			// overridden, CUMULATIVE shows cumulative unless overridden, and DEFAULT follows the
			// rate flag unless overridden. isPerIntervalShown gives the same answer for the menu.
			if (displayMode == DisplayMode.PER_INTERVAL)
			{
				if (null == overrides.get(id))
				{
					me.setPerInterval(true);
				}
				else
				{
					me.setPerInterval(false);
				}
			}
			else if (displayMode == DisplayMode.CUMULATIVE)
			{
				if (null != overrides.get(id))
				{
					me.setPerInterval(true);
				}
				else
				{
					me.setPerInterval(false);
				}
			}
			else
			{
				if (null != overrides.get(id))
				{
					me.setPerInterval(!me.definition.rateType);
				}
				else
				{
					me.setPerInterval(me.definition.rateType);
				}
			}
			// When no scale is stored the entry is reset to plain bits (0), so removing the map
			// entry undoes an earlier choice.
			Integer bitsScale = (Integer)bitsScaleByMeasurement.get(id);
			if (bitsScale != null)
			{
				me.setBitsScale(bitsScale);
			}
			else
			{
				me.setBitsScale(0);
			}
			final String measureName = me.getName();
            final MeasurementValue col = new MeasurementValue(measureName, me);
			final MeasurementValue[] value;
            // Measurements without a tab name, and views without columns, get only the overall
            // cell; otherwise there is one extra cell per column index. Three columns give four
            // values: the overall one, then cells indexed 0, 1 and 2.
            if (me.tabName.length() == 0 || columns.length == 0)
            {
            	value = new MeasurementValue[] { col };
            }
            else
            {
                value = new MeasurementValue[1+columns.length];
                value[0] = col;
                for (int v = 0; v < columns.length; ++v)
                {
                    value[v+1] = new MeasurementValue(measureName, me, v);
                }
            }
            
            addMeasurementToTab(g, value, me, columns, dynamicColumns, latestInterval);
		}

		// Icons and highlights are updated only while the highlight box is both selected and
		// shown.
		if (highlightCheck.isSelected() && highlightCheck.isVisible())
		{
			updateTabIcons();
		}
	}
	
	/**
	 * Places one measurement's values in one of three ways. A plain value whose named tab exists
	 * goes straight into that tab. A value with dynamic columns and no tab name becomes a global
	 * column on every tab and is remembered for later tabs. Anything else is added as a column
	 * measurement: its tab is created first if it has dynamic columns, and a plain value whose tab
	 * is missing is dropped.
	 */
	private final void addMeasurementToTab(int group, MeasurementValue[] value, MeasurementEntry me, String[] columns, ArrayList<MeasurementValue> dynamicColumns, boolean latestInterval)
	{
		ChartSeries ser = controller.chartSeries;
		// Check if there is any dynamic column information
		boolean simpleNumber = true;
		for (MeasurementValue col : value)
		{
			if (col.getDynamicColumn() != null)
			{
				simpleNumber = false;
				break;
			}
		}
		
		if (simpleNumber && me.tabName.length() > 0 && tabs.indexOfTab(me.tabName) != -1)
		{
			try {
				ReportTab tab = (ReportTab)tabs.getComponentAt(tabs.indexOfTab(me.tabName));
				tab.addMeasurement(me.category, value, group, latestInterval);
			}
			catch (ClassCastException ex)
			{
				ClientLog.log("RRM.refresh Invalid Measurement Subtab: " + me.tabName + ":" + me.category);
			}
		}
		else if (!simpleNumber && me.tabName.length() == 0)
		{
			// Only value[0] becomes a global column; when there are extra values this is reported
			// on standard error and they are ignored.
			if (value.length > 1)
				System.err.println("Invalid Global Measurement: " + value[0].getName() + ":" + value.length);
			// Append Global Columns to every tab
			dynamicColumns.add(value[0]);
			for (int t = 0; t < tabs.getTabCount(); ++t)
			{
				((ReportTab)tabs.getComponentAt(t)).appendGlobalColumn(value[0], group, latestInterval);
			}
		}
		else
		{
			if (tabs.indexOfTab(me.tabName) == -1)
			{
				if (simpleNumber)
				{
					return;
				}
				
				// Asks the host to show the report tabs before a new tab is added.
				navListener.actionPerformed(new ActionEvent(RunscrReportMenu.this, 0, "displayReportTab"));
				
				// Finds the first existing tab whose series order is greater than the new tab's;
				// setting tabCount to i also ends the loop, because i then passes the bound. With
				// existing orders 1, 4, 7 and a new order of 5, the loop stops at i = 2 and the
				// tab goes between 4 and 7. If no order is greater, tabCount stays equal to the
				// tab count and the tab is appended.
				int insertAt = ser.getTabOrder(me.tabName);
				int tabCount = tabs.getTabCount();
				for (int i = 0; i < tabCount; i++)
				{
					String title = tabs.getTitleAt(i);
					int sort = ser.getTabOrder(title);
					if (insertAt < sort)
					{
						tabCount = i;
					}
				}
				
				RowFilter filter = null;
				if (hideZerosCheck.isSelected())
				{
					filter = hideZerosFilter;
				}
				// A new tab takes the current hide-zeros filter and every global column met
				// earlier in this pass, so its columns line up with the older tabs.
				final ReportTab newTab = new ReportTab(me.category, controller.reportContext, this, filter);
                newTab.setName(me.tabName);
				for (MeasurementValue dyn : dynamicColumns)
				{
					newTab.addGlobalColumn(dyn, group, latestInterval);
				}
				if (tabCount >= tabs.getTabCount())	
				{
					tabs.add(me.tabName, newTab);
				}
				else
				{
					tabs.add(newTab, me.tabName, tabCount);
				}
			}
			ReportTab tab = (ReportTab)tabs.getComponentAt(tabs.indexOfTab(me.tabName));
			tab.addColumnMeasurement(me.category, value, group, columns, dynamicColumns, latestInterval);
		}
	}
	
	/**
	 * Sets each tab's status icon from its severity and refreshes its highlights. A failure on one
	 * tab is printed and the loop moves on to the next.
	 */
	private void updateTabIcons()
	{
		for (int t = 0; t < tabs.getTabCount(); ++t)
		{
			ReportTab tab = (ReportTab)tabs.getComponentAt(t);
			try {
				int severity = tab.getSeverity();
				Icon icon = ReportIcons.statusIcon(severity);
				tabs.setIconAt(t, icon);
				tab.updateHighlights();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Syncs the spinner to the combo. Then, only when the selection differs from the loaded view
	 * and a series exists, it saves the selected tab's title, scroll, header offset and selected
	 * cell, drops all tabs, loads the five lists for the new view and rebuilds. If the new view
	 * still has a tab with that title, that tab is reselected and its position restored.
	 */
	final void switchView()
	{
		spinnerModel.setValue( - viewCombo.getSelectedIndex() );
		
		ViewChoice sel = (ViewChoice)viewCombo.getSelectedItem();
		if (sel != null && currentView != sel && controller.chartSeries != null)
		{
			ChartSeries ser = controller.chartSeries;
			String lastTab = null;
    		int lastScroll = 0;
    		int lastHeadFrsRate = 0;
    		int x = -1;
    		int y = 0;
    		if (tabs.getSelectedComponent() != null)
    		{
        		ReportTab lastSel = (ReportTab)tabs.getSelectedComponent();
        		lastScroll = lastSel.getScrollBar().getValue();
        		lastHeadFrsRate = lastSel.getHeaderOffset();
            	x = lastSel.getSelectionRow();
            	y = lastSel.getSelectionColumn();
        		lastTab = tabs.getTitleAt(tabs.getSelectedIndex());
    		}
			
			tabs.removeAll();
			currentView = sel;
			ClientLog.log("RRM.switchView " + currentView);
			
			// m[0] comes from series group 0 and m[1] to m[4] from groups 3 to 6 (i + 2). The last
			// argument asks for per-interval values only in PER_INTERVAL mode.
			if (currentView == summaryView)
				m[0] = ser.getSummaryMeasurements(0, displayMode == DisplayMode.PER_INTERVAL);
			else
				m[0] = ser.getViewMeasurements(currentView.group, currentView.index, 0, displayMode == DisplayMode.PER_INTERVAL);
			
			for (int i = 1; i < m.length; i++)
			{
				if (currentView == summaryView)
					m[i] = ser.getSummaryMeasurements(i+2, displayMode == DisplayMode.PER_INTERVAL);
				else
					m[i] = ser.getViewMeasurements(currentView.group, currentView.index, i+2, displayMode == DisplayMode.PER_INTERVAL);
			}
			
			reloadMeasurements();

			int index;
			// index is assigned inside the condition and read only when lastTab is set and still
			// present.
			if (lastTab != null && (index = tabs.indexOfTab(lastTab)) != -1)
			{
				tabs.setSelectedIndex(index);
    			final ReportTab tab = (ReportTab)tabs.getSelectedComponent();
				tab.restoreView(x, y, lastHeadFrsRate, lastScroll);
			}
		}
	}
	
	/**
	 * Clearing currentView makes switchView treat the current selection as new, so the view is
	 * fully reloaded.
	 */
	private final void reloadCurrentView()
	{
		currentView = null;
		switchView();
	}
	
	/**
	 * Refreshes and revalidates every tab without repopulating any of them.
	 */
	final void revalidateTabs()
	{
		for (int t = 0; t < tabs.getTabCount(); ++t)
		{
			final ReportTab tab = (ReportTab)tabs.getComponentAt(t);
			tab.refresh();
			tab.validate();
		}
	}
	
	//--------- UI Listeners-------------------------------------------------------
    @SuppressWarnings("serial")
    private final ChangeListener spinnerListener = new ChangeListener()
	{
		// Turns the spinner value back into a combo index (index = -value) and wraps at the ends:
		// below -(count - 1) it jumps to the summary at 0, above 0 it jumps to the last entry at 1
		// - count. With 3 entries, -3 becomes 0 and 1 becomes -2, which is index 2. Setting the
		// value fires this listener again with an in-range value, which then selects the combo
		// index.
		public final void stateChanged(ChangeEvent e)
		{
			int selected = spinnerModel.getNumber().intValue();
			int selectedIndex = -selected;
			if (selectedIndex >= viewCombo.getItemCount())
			{
				intervalSpinner.setValue(0);
			}
			else if (selected > 0)
			{
				intervalSpinner.setValue(1 - viewCombo.getItemCount());
			}
			else
			{
				viewCombo.setSelectedIndex(selectedIndex);
			}
		}
		
	};

    /**
     * Dispatches on the event source; after any action, the hide-zeros and highlight boxes are
     * made mutually exclusive.
     */
    public final void actionPerformed(ActionEvent event)
    {
    	Object source = event.getSource();
    	if (source == optionsButton)
        {
    		// DMF visibility depends on the report options, so it is checked again after the
    		// options dialog.
    		ReportOptionsDialog.show(session.getConfig().getReportOptions(), session, this);
    		dmfNamesCheck.setVisible(isDmfEnabled());
    		dmfSpacer.setVisible(!dmfNamesCheck.isVisible());
        }
        else if (source == filtersButton)
        {
        	// Load the test definitions for these scripts so we can filter on a per-test basis
        	RunscrReportMenu self = RunscrReportMenu.this;
        	
        	// Scripts with a class name but no launcher get one loaded; when loading returns null,
        	// the launcher stays unset.
        	ArrayList<ScriptInfo> scripts = session.getScripts();
        	
            for (ScriptInfo si : scripts)
        	{
				if (si.getLauncher() == null && si.getClassName() != null)
				{
					LauncherInterface test = TestCaseManager.getInstance().loadTestCase(null, si);
					if (test != null)
					{
						si.setLauncher(test);
					}
				}
        	}
            
        	try
    		{
                // The dialog is built from a JOptionPane by hand so it can be made resizable and
                // placed relative to this panel.
                ReportFilterPanel panel = new ReportFilterPanel(session.getScripts(), session.getPortMap());
                JOptionPane op = new JOptionPane();
                op.setOptionType(JOptionPane.OK_CANCEL_OPTION);
                op.setOptions(new Object[] {"Ok", "Cancel"});
                op.setInitialValue("Ok");
                op.setMessage(panel);
                op.setMinimumSize(new Dimension(150, 75));
                JDialog dialog = op.createDialog(self, "View/Edit Report Filters");
                dialog.setResizable(true);
                dialog.setLocationRelativeTo(self);
                DialogUtil.installKeyBindings(dialog.getRootPane());
                boolean optionsChanged = false;
                
                boolean first = true;
        		// The loop body runs once and always ends at the break.
        		while (true)
	        	{
	        		if (first)
	        		{
        				first = false;
		        		dialog.setVisible(true);
		                // Identity comparison matches because the chosen option is the same "Ok"
		                // literal passed to setOptions. Cancelling or closing the dialog leaves
		                // the filters unchanged.
		                if (null != op.getValue() && op.getValue() == "Ok")
		                {
		                	Map fromUser = panel.getFilters();
		                	// The session is marked modified only when the returned filters
		                	// differ. The map from getPortMap is then cleared and refilled rather
		                	// than replaced.
		                	if (!fromUser.equals(session.getPortMap()))
		                	{
			                	session.setModified(true);
			                	session.getPortMap().clear();
			                	session.getPortMap().putAll(fromUser);
			                	optionsChanged = true;
		                	}
		                }
	        		}
	                
	                // A reload is needed only when the filters changed and there are tabs to
	                // rebuild.
	                if (optionsChanged && self.tabs.getTabCount() > 0)
	                {
	                	self.reloadCurrentView();
	                }
	                break;
	        	}
    		}
    		catch (Throwable ex) 
    		{
    			Dialogs.ShowErrorDialog(this, "Unable to view the report filtering\nThe Java Console should contain information useful to support");
    			AppLogger.getInstance().error(AppLogger.formatException(new Exception(ex)));
    			System.err.println("Error opening test cases for report filtering: " + ex);
    			ex.printStackTrace();
    		}
        }
    	else if (source == filterCheck)
    	{
    		boolean selected = filterCheck.isSelected();
    		if (controller.chartSeries != null)
    		{
    			// The series may be absent; the view is reloaded either way.
    			controller.chartSeries.setFilteringEnabled(selected);
    		}
    		reloadCurrentView();
        }
    	else if (source == intervalField || source == goButton)
    	{
    		try
    		{
                // commitEdit throws on text it cannot parse, which ends in the same error dialog
                // as any other failure of the jump.
                intervalField.commitEdit();
    	    	controller.goToInterval(intervalField.getLong().intValue());
    		}
    		catch (Exception parsex)
    		{
    			Dialogs.ShowErrorDialog(this, "Invalid interval entered");
    		}
    	}
        else if (source == firstButton)
        {
            controller.showFirstIntervals();
        }
        else if (source == lastButton)
        {
            controller.showLastIntervals();
        }
        else if (source == nextButton)
        {
        	controller.showNextIntervals();
        }
        else if (source == prevButton)
        {
        	controller.showPreviousIntervals();
        }
        else if (source == dmfNamesCheck)
        {
        	reloadCurrentView();
        }
        else if (source == highlightCheck)
        {
        	// Highlight takes effect through a full reload; the choice is then saved in the
        	// session config.
        	reloadCurrentView();
        	session.getConfig().setHighlightEnabled(highlightCheck.isSelected());
        }
        else if (source == hideZerosCheck)
        {
        	// Hiding zeros only changes each tab's row filter and needs no reload.
        	applyHideZerosFilter();
        }

        // Runs after every action. A selected hide-zeros box clears and disables highlight; then a
        // highlight box that is still selected disables hide-zeros.
        if (hideZerosCheck.isSelected())
        {
        	highlightCheck.setSelected(false);
        	highlightCheck.setEnabled(false);
        }
        else
        {
        	highlightCheck.setEnabled(true);
        }

        if (highlightCheck.isSelected())
        {
        	hideZerosCheck.setSelected(false);
        	hideZerosCheck.setEnabled(false);
        }
        else
        {
        	hideZerosCheck.setEnabled(true);
        }
    }
	//---------End UI Listeners-------------------------------------------------------
    
	@Override
	public final boolean buildContextMenu(final int row, int column, JPopupMenu menu)
	{
		// Builds the right-click menu for a report cell. The row argument is used as a measurement
		// id and looked up in m[0]. It returns false without building anything when nothing is
		// loaded, the row is negative or no entry matches.
		if (null == m[0] || controller.chartSeries == null)
		{
			return false;
		}
		if (row < 0) 
		{
			return false;
		}
		
		ChartSeries ser = controller.chartSeries;
		final ReportTab tab = (ReportTab)tabs.getSelectedComponent();
		final JScrollBar scroll = tab.getScrollBar();
		// The selected tab's title, scroll position, header offset and selected cell are captured
		// now so the listener can restore the view after it rebuilds the tabs.
		final int lastScroll = scroll.getValue();
    	final int lastHeadFrsRate = tab.getHeaderOffset();
    	final int x = tab.getSelectionRow();
    	final int y = tab.getSelectionColumn();
		final String tabTitle = tabs.getTitleAt(tabs.getSelectedIndex());
		final JMenuItem csvCumulativeMenu = new JRadioButtonMenuItem("Cumulative");
		final JMenuItem csvPerIntervalMenu = new JRadioButtonMenuItem("Per-Interval");
		final JMenuItem resetMenu = new JMenuItem("Reset To Default");
		final JMenuItem allCumulativeMenu = new JMenuItem("All Cumulative");
		final JMenuItem allPerIntervalMenu = new JMenuItem("All Per-Interval");

		final JMenuItem bitsScaleBitsMenu = new JRadioButtonMenuItem("Display Bits/Sec");
		final JMenuItem bitsScaleKBitsMenu = new JRadioButtonMenuItem("Display KBits/Sec");
		final JMenuItem bitsScaleMBitsMenu = new JRadioButtonMenuItem("Display MBits/Sec");
		final JMenuItem bitsScaleGBitsMenu = new JRadioButtonMenuItem("Display GBits/Sec");
		
		final MeasurementEntry entry = findMeasurementById(row);
		if (entry == null)
			return false;
		boolean perIntervalChecked = isPerIntervalShown(entry);
		ActionListener csvListener = new ActionListener()
		{
			// One listener serves every item. It updates overrides, displayMode or
			// bitsScaleByMeasurement, then rebuilds the tabs from the already loaded lists and
			// reselects the same tab.
			public final void actionPerformed(ActionEvent actionevt)
			{
				if (actionevt.getSource() == csvCumulativeMenu)
				{
					// Each branch leaves the entry cumulative. In PER_INTERVAL mode, or for a rate
					// measurement under DEFAULT, this needs an override; otherwise cumulative is
					// already the default and the override is removed.
					if (displayMode == DisplayMode.PER_INTERVAL)
					{
						overrides.put(row, new Object());		// add override entry = set override to true
					}
					else if (displayMode == DisplayMode.CUMULATIVE)
					{
						overrides.remove(row);							// remove override entry = set override to false
					}
					else if (entry.definition.rateType)
					{
						overrides.put(row, new Object());
					}
					else
					{
						overrides.remove(row);
					}
				}
				else if (actionevt.getSource() == csvPerIntervalMenu)
				{
					// Mirror of the cumulative case: the override is kept only where per-interval
					// is not the mode's default.
					if (displayMode == DisplayMode.PER_INTERVAL)
					{
						overrides.remove(row);
					}
					else if (displayMode == DisplayMode.CUMULATIVE)
					{
						overrides.put(row, new Object());		// add override entry = set override to true
					}
					else if (entry.definition.rateType)
					{
						overrides.remove(row);
					}
					else
					{
						overrides.put(row, new Object());
					}
				}
				else if (actionevt.getSource() == allPerIntervalMenu)
				{
					// Each global choice clears every per-measurement override.
					overrides.clear();
					displayMode = DisplayMode.PER_INTERVAL;
				}
				else if (actionevt.getSource() == allCumulativeMenu)
				{
					overrides.clear();
					displayMode = DisplayMode.CUMULATIVE;
				}
				else if (actionevt.getSource() == resetMenu)
				{
					overrides.clear();
					displayMode = DisplayMode.DEFAULT;
				}
				else if (actionevt.getSource() == bitsScaleBitsMenu)
				{
					// Removing the entry returns the measurement to plain bits (scale 0).
					bitsScaleByMeasurement.remove(row);
				}
				else if (actionevt.getSource() == bitsScaleKBitsMenu)
				{
					bitsScaleByMeasurement.put(row, 1);
				}
				else if (actionevt.getSource() == bitsScaleMBitsMenu)
				{
					bitsScaleByMeasurement.put(row, 2);
				}
				else if (actionevt.getSource() == bitsScaleGBitsMenu)
				{
					bitsScaleByMeasurement.put(row, 3);
				}
				// Uses reloadMeasurements rather than switchView, so m keeps its lists and only
				// the display settings change.
				tabs.removeAll();
				reloadMeasurements();
				
				if (tabs.indexOfTab(tabTitle) != -1)
				{
					tabs.setSelectedIndex(tabs.indexOfTab(tabTitle));
					final ReportTab t = (ReportTab)tabs.getSelectedComponent();
					t.getScrollBar().setValue(lastScroll);
					t.getScrollBar().setValue(lastScroll);
					// restoreView is skipped when the captured header offset is -1.
					if (lastHeadFrsRate != -1)
						t.restoreView(x, y, lastHeadFrsRate, lastScroll);
				}
			}//end actionPerformed
		};//end ActionListener
		
		ButtonGroup csvGroup = new ButtonGroup();
		csvGroup.add(csvCumulativeMenu);
		menu.add(csvCumulativeMenu);
		csvGroup.add(csvPerIntervalMenu);
		menu.add(csvPerIntervalMenu);
		
		menu.add(new JSeparator());
		
		// Only the radio item that is not selected gets the listener, so picking the current mode
		// again does nothing.
		if (perIntervalChecked)
		{
			csvPerIntervalMenu.setSelected(true);
			csvCumulativeMenu.addActionListener(csvListener);
		}
		else
		{
			csvCumulativeMenu.setSelected(true);
			csvPerIntervalMenu.addActionListener(csvListener);
		}

		// Offer a bits/second scale if the measurement is a bit rate
		String name = entry.getName();
		// Names containing both "Bits" and "/Sec" qualify. The item for the stored scale is
		// preselected and, as above, gets no listener.
		if (name.contains("Bits") && name.contains("/Sec"))
		{
			Integer scale = (Integer)bitsScaleByMeasurement.get(row);
			ButtonGroup bitsScaleGroup = new ButtonGroup();
			bitsScaleGroup.add(bitsScaleBitsMenu);
			menu.add(bitsScaleBitsMenu);
			bitsScaleGroup.add(bitsScaleKBitsMenu);
			menu.add(bitsScaleKBitsMenu);
			bitsScaleGroup.add(bitsScaleMBitsMenu);
			menu.add(bitsScaleMBitsMenu);
			bitsScaleGroup.add(bitsScaleGBitsMenu);
			menu.add(bitsScaleGBitsMenu);
			menu.add(new JSeparator());
			if (scale == null)
			{
				bitsScaleBitsMenu.setSelected(true);
				bitsScaleKBitsMenu.addActionListener(csvListener);
				bitsScaleMBitsMenu.addActionListener(csvListener);
				bitsScaleGBitsMenu.addActionListener(csvListener);
			}
			else if (scale == 1)
			{
				bitsScaleKBitsMenu.setSelected(true);
				bitsScaleBitsMenu.addActionListener(csvListener);
				bitsScaleMBitsMenu.addActionListener(csvListener);
				bitsScaleGBitsMenu.addActionListener(csvListener);
			}
			else if (scale == 2)
			{
				bitsScaleMBitsMenu.setSelected(true);
				bitsScaleBitsMenu.addActionListener(csvListener);
				bitsScaleKBitsMenu.addActionListener(csvListener);
				bitsScaleGBitsMenu.addActionListener(csvListener);
			}
			else if (scale == 3)
			{
				bitsScaleGBitsMenu.setSelected(true);
				bitsScaleBitsMenu.addActionListener(csvListener);
				bitsScaleKBitsMenu.addActionListener(csvListener);
				bitsScaleMBitsMenu.addActionListener(csvListener);
			}
		}

		menu.add(resetMenu);
		resetMenu.addActionListener(csvListener);
		menu.add(allCumulativeMenu);
		allCumulativeMenu.addActionListener(csvListener);
		menu.add(allPerIntervalMenu);
		allPerIntervalMenu.addActionListener(csvListener);
		
		menu.add(new JSeparator());

		// Key for the clicked measurement. Outside the summary it is narrowed to the current
		// server and loop; it is also narrowed to the clicked column when the series names one,
		// and to the mode shown now.
		MeasurementKey key = entry.createKey();
		if (currentView != summaryView)
		{
			key.setServerIndex(currentView.group);
			key.setLoopIndex(currentView.index);
		}
		// Try to determine what column we clicked on
		String columnName = ser.getColumnName(column);
		if (columnName != null)
		{
			key.setColumnName(columnName);
		}
		key.setPerInterval(perIntervalChecked);
		
		// Adds one item per criteria group of the session; the label arrays hold five entries, so
		// this expects at most five groups. A graph that returns no item still gets a disabled
		// entry, so every graph number appears.
		for (int i = 0; i < this.session.csvCriteriaGroups.length; ++i )
		{
			JMenuItem csv = this.controller.getGraph(i).createAddMenuItem(row, column, currentView == summaryView, entry.getChartKey());
			if (csv != null)
			{
				if (controller.settings.useShortGraphLabels())
				{
					csv.setText(graphMenuLabelsShort[i]);
				}
				else
				{
					csv.setText(graphMenuLabelsLong[i]);
				}
				menu.add(csv);
			}
			else
			{
				JMenuItem graph = new JMenuItem(graphMenuLabelsLong[i]);
				if (controller.settings.useShortGraphLabels())
				{
					graph = new JMenuItem(graphMenuLabelsShort[i]);
				}
				graph.setEnabled(false);
				menu.add(graph);
			}
		}

		// Add measurement menu options to the favorites list for a given object
		addFavoritesMenuItems(key, menu, controller.getFavoritesTab(), columnName);
		// Add measurement menu options to the favorites 2 list for a given object
		addFavoritesMenuItems(key, menu, controller.getFavorites2Tab(), columnName);
		
		// Options to add the current measurement to the pass/fail criteria
		boolean PerServer = key.getTabName().startsWith("TS CPU") && key.getName().matches(".*[/][0-9].*");
		// Per-server CPU rows are those on a "TS CPU" tab whose name has a slash followed by a
		// digit, such as "Load/2". They get no pass/fail items, and neither do Pass-Fail tabs or a
		// missing pass/fail panel. Both items are enabled only when the session's selected index
		// is 1.
		if (!key.getTabName().startsWith("Pass-Fail")
			&& controller.getPassFailPanel() != null
			&& !PerServer)
		{
			JMenuItem passFailMenu = new JMenuItem("Add to Pass/Fail Criteria");
			passFailMenu.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					controller.getPassFailPanel().addCriteria(key);
				}
			});
			menu.add(new JSeparator());
			passFailMenu.setEnabled(controller.session.getSelectedIndex() == 1);
			menu.add(passFailMenu);
			
			JMenuItem selectMeasurementsMenu = new JMenuItem("Select Measurements to add to Pass/Fail Criteria");
			selectMeasurementsMenu.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					addSelectedToPassFail(columnName);
				}
			});
			selectMeasurementsMenu.setEnabled(controller.session.getSelectedIndex() == 1);
			menu.add(selectMeasurementsMenu);
		}
		
		return true;
	}
	
	/**
	 * Lets the user tick measurements of the current tab and adds one pass/fail criterion per
	 * tick. Each key is built like the context-menu key and all share the clicked cell's column
	 * name; ids missing from m[0] are skipped.
	 */
	private void addSelectedToPassFail(String columnName)
	{
		ArrayList<MeasurementValue> measurements = selectMeasurements("Pass/Fail Criteria");
		if (measurements.size() > 0)
		{
			for (MeasurementValue measurement : measurements)
			{
				final MeasurementEntry measurementEntry = findMeasurementById(measurement.getId());
				if (measurementEntry == null)
				{
					continue;
				}
				else
				{
					MeasurementKey key = measurementEntry.createKey();
					
					if (currentView != summaryView)
					{
						key.setServerIndex(currentView.group);
						key.setLoopIndex(currentView.index);
					}
	
					if (columnName != null)
					{
						key.setColumnName(columnName);
					}
					
					key.setPerInterval(isPerIntervalShown(measurementEntry));
					controller.getPassFailPanel().addCriteria(key);
				}
			}
		}
	}
	
	/**
	 * Adds the favorites items for one custom tab; nothing is added for Pass-Fail or "TS CPU" tabs
	 * or when the tab is null. The two single-measurement items are disabled when the key is
	 * already in the tab; the multi-select item is always enabled.
	 */
	private void addFavoritesMenuItems(final MeasurementKey key, JPopupMenu menu, final CustomReportTab custom, final String columnName)
	{
		boolean applicable = !key.getTabName().startsWith("Pass-Fail")
		        && !key.getTabName().startsWith("TS CPU");
		if (applicable && custom != null)
		{
			boolean favorable = !custom.contains(key);
			menu.add(new JSeparator());
			String name = "Add to Favorites (Switch to Favorites)";
			// custom.secondary chooses the "2" labels here and the "displayCustomTab2" navigation
			// command below.
			if (custom.secondary) { name = "Add to Favorites 2 (Switch to Favorites 2)"; }
			final JMenuItem favoritesMenu = new JMenuItem(name);
			if (favorable)
			{
				favoritesMenu.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						String tabName = "displayCustomTab";
		        		if (custom.secondary) { tabName = "displayCustomTab2"; }
						// Navigation is requested before the key is added.
						navListener.actionPerformed(new ActionEvent(RunscrReportMenu.this, 0, tabName));
						
						if (custom != null) { custom.add(key); }
					}
				});
			}
			favoritesMenu.setEnabled(favorable);
			menu.add(favoritesMenu);
			name = "Add to Favorites (Stay here)";
			if (custom.secondary) { name = "Add to Favorites 2 (Stay here)"; }
			final JMenuItem favoritesMenuAndSwitch = new JMenuItem(name);
			if (favorable)
			{
				favoritesMenuAndSwitch.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						if (custom != null)
						{
							custom.add(key);
						}
					}
				});
			}
			favoritesMenuAndSwitch.setEnabled(favorable);
			menu.add(favoritesMenuAndSwitch);
			
			name = "Select Measurements to add to Favorites";
			if (custom.secondary) { name = "Select Measurements to add to Favorites 2"; }
			final JMenuItem selectMeasurementsMenu = new JMenuItem(name);
			selectMeasurementsMenu.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (custom != null)
					{
						String title = "Favorites";
						if (custom.secondary)
						{
							title += " 2";
						}
						ArrayList<MeasurementValue> measurements = selectMeasurements(title);
						if (measurements.size() > 0)
						{
							boolean showTab = false;
							
							for (MeasurementValue measurement : measurements)
							{
								MeasurementEntry measurementEntry = findMeasurementById(measurement.getId());
								if (measurementEntry == null)
								{
									continue;
								}
								else
								{
									MeasurementKey key = measurementEntry.createKey();
									
									if (currentView != summaryView)
									{
										key.setServerIndex(currentView.group);
										key.setLoopIndex(currentView.index);
									}

									if (columnName != null)
									{
										key.setColumnName(columnName);
									}
									
									key.setPerInterval(isPerIntervalShown(measurementEntry));
									
									// The host is told to switch to the favorites tab only when at
									// least one add returned a positive result.
									if (0 < custom.add(key)) { showTab = true; }
								}
							}
							
							if (showTab)
							{
								String tabName = "displayCustomTab";
								if (custom.secondary)
								{
									tabName = "displayCustomTab2";
								}
								navListener.actionPerformed(new ActionEvent(RunscrReportMenu.this, 0, tabName));
							}
						}
					}
				}
			});
			selectMeasurementsMenu.setEnabled(true);
			menu.add(selectMeasurementsMenu);
		}//endif add favorites
	}
	
	// Display a dialog to let the user choose multiple measurements of the current tab
	final ArrayList<MeasurementValue> selectMeasurements(String destination)
	{
		// Returns an empty list when no tab is selected or the dialog is cancelled; otherwise it
		// returns the ticked values in tab order.
		ClientLog.log("RRM.SelectMeasurements for " + destination);
		ArrayList<MeasurementValue> measurements = new ArrayList<MeasurementValue>();
		final ReportTab tab = (ReportTab)tabs.getSelectedComponent();
		if (tab == null)
			return measurements;
		String tabTitle = tabs.getTitleAt(tabs.getSelectedIndex());
		ArrayList<MeasurementValue> temp = tab.getMeasurementValues();
		final DefaultListModel model = new DefaultListModel();
		// Rows with a negative id and per-server CPU rows are removed from temp as they are
		// skipped. This keeps temp and the list model index-aligned, so a ticked position i maps
		// to temp.get(i).
		for (Iterator<MeasurementValue> iter = temp.iterator(); iter.hasNext(); )
		{
			MeasurementValue value = iter.next();
			boolean PerServer = tabTitle.startsWith("TS CPU") && value.getName().matches(".*[/][0-9].*");
			if (value.getId() < 0 || PerServer)
			{
				iter.remove();
			}
			else
			{
				model.addElement(new CheckListRenderer.CheckItem(value.getName()));
			}
		}
		
		final JList checkList = new JList(model);
		checkList.setCellRenderer(new CheckListRenderer());
		checkList.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e) 
			{
				// Each click toggles the item under the pointer and repaints only that cell.
				int index = checkList.locationToIndex(e.getPoint());
				CheckListRenderer.CheckedItem item = (CheckListRenderer.CheckedItem) model.elementAt(index);
				item.setChecked(!item.isChecked());
				checkList.repaint(checkList.getCellBounds(index, index));
			}
		});
		
		JScrollPane scroller = new JScrollPane();
		scroller.getViewport().add(checkList);
		scroller.setPreferredSize(new Dimension(350, 400));

		if (Dialogs.ShowOkCancelInput(this, scroller, "Select Measurements to add to " + destination, null))
		{
			for (int i = 0; i < model.size(); ++i)
			{
				CheckListRenderer.CheckedItem item = (CheckListRenderer.CheckedItem) model.elementAt(i);
				if (item.isChecked())
				{
					measurements.add(temp.get(i));
				}
			}

			ClientLog.log("RRM.SelectMeasurements OK ");
		}
		else
		{
			ClientLog.log("RRM.SelectMeasurements Cancelled");
		}

		return measurements;
	}

	/**
	 * Searches group 0 only, in list order. m[0] must already be loaded, which buildContextMenu
	 * checks before calling; returns null when no entry has the id.
	 */
	final MeasurementEntry findMeasurementById(int id)
	{
		for (int i = 0, n = m[0].size(); i < n; ++i)
		{
			MeasurementEntry me = m[0].get(i);
			if (me.definition.getId() == id)
				return me;
		}
		return null;
	}
	
	/**
	 * Same rule as populateGroup, for menus built between rebuilds. With an override, the result
	 * is per-interval in CUMULATIVE mode or for non-rate entries under DEFAULT. Without one, it is
	 * per-interval in PER_INTERVAL mode or for rate entries under DEFAULT.
	 */
	final boolean isPerIntervalShown(MeasurementEntry entry)
	{
		if (null != overrides.get(entry.definition.getId()))
		{
			if (displayMode == DisplayMode.CUMULATIVE)
			{
				return true;
			}
			else if (displayMode == DisplayMode.DEFAULT && !entry.definition.rateType)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			if (displayMode == DisplayMode.PER_INTERVAL)
			{
				return true;
			}
			else if (displayMode == DisplayMode.DEFAULT && entry.definition.rateType)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
    
	/**
	 * True when either the primary or the secondary report option equals the third VIEW_OPTIONS
	 * entry.
	 */
	private boolean isDmfEnabled()
	{
		return (ReportTypes.VIEW_OPTIONS[2].equals(session.getConfig().getReportOptions().primaryOption)
				|| ReportTypes.VIEW_OPTIONS[2].equals(session.getConfig().getReportOptions().secondaryOption));
	}

	//-------- jbInit and Gui Bindings ----------------------------------------------------
    private final SpinnerNumberModel spinnerModel = new SpinnerNumberModel();
	/**
	 * Uses spinnerModel; reloadViews replaces its editor with the view combo. Field initializers
	 * run before the constructor body, so these fields are ready even though they are declared
	 * after the methods that use them.
	 */
	private final JSpinner intervalSpinner = new JSpinner(spinnerModel);
    private final JPanel filterRowPanel = new JPanel();
    private final JComboBox viewCombo = new JComboBox();
    private final JLabel reportViewLabel = new JLabel();
    
    private Component endGap;
    
    /**
     * Lays out the panel. The north area holds a toolbar (options, DMF names or its spacer,
     * filters, filter toggle, hide zeros, highlight, interval navigation and go-to field) above a
     * row with the report-view label and spinner; the tabs fill the center. Every button and
     * checkbox sends its actions to this panel's actionPerformed.
     */
    private void jbInit() throws Exception
    {            
		leftGlue = Box.createGlue();
		wideStrut = Box.createHorizontalStrut(11);
		narrowStrut = Box.createHorizontalStrut(3);
		rightGlue = Box.createGlue();
		endGap = Box.createHorizontalStrut(5);
		borderLayout.setHgap(5);
		borderLayout.setVgap(5);
		this.setLayout(borderLayout);
		// Navigation controls start disabled; updateNavigation enables them once a series is
		// present.
		intervalField.setEnabled(false);
		intervalField.setPreferredSize(new Dimension(50, 21));
		intervalField.addActionListener(this);
		dmfNamesCheck.setPreferredSize(new Dimension(115, 21));
		dmfNamesCheck.addActionListener(this);
		goToLabel.setText("Go to interval ");
		intervalCountLabel.setText("   0 ");
	    goButton.setEnabled(false);
	    goButton.setText("Go");
	    goButton.addActionListener(this);
	    hideZerosCheck.addActionListener(this);
	    hideZerosCheck.setPreferredSize(new Dimension(100, 20));
	    highlightCheck.addActionListener(this);
	    highlightCheck.setPreferredSize(new Dimension(100, 20));
		ofLabel.setText(" of ");
		nextButton.addActionListener(this);
		nextButton.setEnabled(false);
		nextButton.setIcon(Icons.RIGHT_ICON_16);
		lastButton.addActionListener(this);
		lastButton.setEnabled(false);
		lastButton.setIcon(Icons.RIGHT_END_ICON_16);
		currentIntervalLabel.setText("  0");
		intervalLabel.setText(" Interval ");
		prevButton.addActionListener(this);
		prevButton.setEnabled(false);
		prevButton.setIcon(Icons.LEFT_ICON_16);
		firstButton.addActionListener(this);
		firstButton.setEnabled(false);
		firstButton.setIcon(Icons.LEFT_END_ICON_16);
		StyleUtil.Apply(optionsButton);
		StyleUtil.Apply(filtersButton);
		StyleUtil.Apply(filterCheck);
		StyleUtil.Apply(currentIntervalLabel);
		StyleUtil.Apply(intervalCountLabel);
		StyleUtil.Apply(goButton);
		StyleUtil.Apply(filtersButton);
		StyleUtil.Apply(intervalLabel);
		StyleUtil.Apply(goToLabel);
		StyleUtil.Apply(ofLabel);
		StyleUtil.Apply(reportViewLabel);
		StyleUtil.Apply(dmfNamesCheck);
		StyleUtil.Apply(hideZerosCheck);
		StyleUtil.Apply(highlightCheck);
				
		firstButton.setToolTipText("Display first intervals");
		prevButton.setToolTipText("Display older intervals");
		nextButton.setToolTipText("Display newer intervals");
		lastButton.setToolTipText("Display most recent intervals");
		goButton.setToolTipText("Goto specific interval");
		intervalField.setToolTipText("Enter specific interval to display");
		dmfNamesCheck.setToolTipText(Strings.InHtml("Enable replacement of the DMF_N subtotal tabs with DMF names (first 12 characters), <br/>this may require the TC-Instance View and the choice is not saved with test"));
		optionsButton.setToolTipText("View/edit the test session reporting options");
		filtersButton.setToolTipText("View/edit the test session measurements filter");
		filterCheck.setToolTipText("Enable/disable the measurement filtering");
		hideZerosCheck.setToolTipText(Strings.InHtml("When the test is running, hide measurements that have not been reported as a non-zero value yet<br/>Mutually exclusive with Highlight feature"));
		hideZerosCheck.setOpaque(false);
		highlightCheck.setToolTipText(Strings.InHtml("Indicate common measurement issues with color highlights and tab icons<br/>Mutually exclusive with Hide Zeros feature"));
		highlightCheck.setOpaque(false);
		
		
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
		reportViewLabel.setMaximumSize(new Dimension(400, 17));
		reportViewLabel.setText("Report View:  ");
		
		toolBar.setLayout(toolBarLayout);
		toolBar.setSize(new Dimension(300, 1));
		toolBar.setFloatable(false);
		toolBar.setAlignmentX(Component.LEFT_ALIGNMENT);
		toolBar.setAlignmentY(Component.TOP_ALIGNMENT);
		
		filterRowPanel.setBorder(groupBorder);
		viewCombo.setPreferredSize(new Dimension(31, 21));
		filtersButton.setText("Filters...");
		filtersButton.addActionListener(this);
		filtersButton.setMargin(new Insets(1, 5, 1, 5));
		optionsButton.setText("Options...");
		optionsButton.addActionListener(this);
		optionsButton.setMargin(new Insets(1, 5, 1, 5));
		
		filterCheck.addActionListener(this);
		filterCheck.setText("Enable Filtering");
		filterCheck.setOpaque(false);
		filterCheck.setMargin(new Insets(1, 5, 1, 20));
		toolBar.add(optionsButton);
		toolBar.add(dmfNamesCheck, null);
		toolBar.add(dmfSpacer, null);
		toolBar.add(filtersButton);
		toolBar.add(filterCheck);
		
		northPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		northPanel.setBorder(BorderFactory.createEmptyBorder(5,10,5,10));
		this.setAlignmentX(Component.LEFT_ALIGNMENT);
		filterRowPanel.setLayout(new BoxLayout(filterRowPanel, BoxLayout.X_AXIS));
		viewCombo.setBackground(Color.white);
		viewCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		filterRowPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		filterRowPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
		this.add(tabs, BorderLayout.CENTER);
		toolBar.add(hideZerosCheck, null);
		toolBar.add(highlightCheck, null);
		toolBar.add(rightGlue, null);
		toolBar.add(firstButton, null);
		toolBar.add(prevButton, null);
		toolBar.add(intervalLabel, null);
		toolBar.add(currentIntervalLabel, null);
		toolBar.add(ofLabel, null);
		toolBar.add(intervalCountLabel, null);
		toolBar.add(narrowStrut, null);
		toolBar.add(nextButton, null);
		toolBar.add(lastButton, null);
		toolBar.add(wideStrut, null);
		toolBar.add(goToLabel, null);
		toolBar.add(intervalField, null);
		toolBar.add(goButton, null);		
		toolBar.add(leftGlue, null);
		
		this.add(northPanel, BorderLayout.NORTH);
		northPanel.add(toolBar, null);
		northPanel.add(filterRowPanel, null);
		filterRowPanel.add(reportViewLabel);
		filterRowPanel.add(intervalSpinner, null);		
		filterRowPanel.add(endGap, null);
		this.setSize(new Dimension(995, 409));
    }
    //-------- End jbInit and Gui Bindings ----------------------------------------------------
	
    
    // ---------------------------------------------------------------------------------------
	// Nested Class ViewChoice 
	// ---------------------------------------------------------------------------------------
	static final class ViewChoice
	{
		/**
		 * One view-combo entry: group is the server position and index the loop position in the
		 * session's loop groups, both -1 for the summary.
		 */
		private String label;
		final int group;
		final int index;
		ViewChoice(String label, int group, int index)
		{
			this.label = label;
			this.group = group;
			this.index = index;
		}
		
		/**
		 * The combo shows this label as the entry's text.
		 */
		@Override
		public final String toString()
		{
			return label;
		}
	}
}
