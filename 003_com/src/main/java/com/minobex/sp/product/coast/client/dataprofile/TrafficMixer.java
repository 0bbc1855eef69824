/*
 * Builds a Swing panel for retuning the per-instance transaction rates in a DmfListModel and for
 * showing the resulting Tx and Rx throughput, packet rates and mix-type shares in tables, charts
 * and pipe gauges. Every edit path ends in a setter that rewrites InstanceInfo.rate and edited,
 * calls pushUndo, then calls DmfTableModel.recalc, which recomputes all derived figures and
 * rebuilds the mix tables, charts and gauges. updateEditState picks the Mode that the step buttons
 * apply, and numSessions scales per-MN figures up to test-case totals. Saving runs validateRates,
 * then saveRates copies each subflow into its group's list.
 */
package com.minobex.sp.product.coast.client.dataprofile;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ChartPanel;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.DialogUtil;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.HttpResult;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.product.coast.client.DmfController;
import com.minobex.sp.product.coast.comm.tcprofile.MixInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_DMF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

/**
 * The panel implements all three listener interfaces itself. stateChanged, valueChanged and
 * actionPerformed each tell their sources apart by comparing the event source with the fields
 * below, so any new control registered with this needs its own branch in the matching handler.
 */
@SuppressWarnings("serial")
public final class TrafficMixer extends JPanel implements ActionListener, ChangeListener, ListSelectionListener
{
	/*
	 * The Traffic Mixer is used with Data Profiles to manage rates individually by a DMF Instance
	 */
	public static final List<String> specialProtocols = List.of("rtpfile", "rtpvoice", "rtpvideo", "abr", "dns", "ulp", "fb_udp", "fb_tcp", "fb_http", "https", "fb_quic", "tracert");
	// Toolbar
	private final JPanel northPanel = new JPanel();
	/**
	 * Filled left to right: any caller-supplied tool components, then glue, the adjust label, the
	 * four step buttons and the max-rate label, then more glue and the sessions, data, explain,
	 * reset and undo buttons.
	 */
	private final JToolBar adjustToolBar = new JToolBar();
	private final JLabel adjustLabel = new JLabel();
	private final JLabel maxRateLabel = new JLabel();
	/**
	 * recalc shows this in red whenever some instance rate exceeds its maxRate. updateEditState
	 * reads its visibility to disable the increase buttons on totals and whole-mix throughput
	 * cells.
	 */
	private final JLabel warningLabel = new JLabel();
	private final JButton increase1Button = new JButton();
	private final JButton increase10Button = new JButton();
	private final JButton decrease1Button = new JButton();
	private final JButton decrease10Button = new JButton();
	/**
	 * Index 0 fits all eighteen columns into the view. Index 1 freezes the first three in
	 * rowHeaderTable and lets the rest scroll. actionPerformed swaps the column models on each
	 * change.
	 */
	private final JComboBox viewCombo;
	/**
	 * Index 0 shows every column, index 1 hides the byte and average-packet columns, and index 2
	 * hides the packet and average-packet columns. actionPerformed restores anything already
	 * hidden before it applies the new choice.
	 */
	private final JComboBox mixCombo;
	/**
	 * Holds the columns removed by the mix display choice. They are pushed highest model index
	 * first, so popping returns them lowest first and each can be moved straight back to its model
	 * position.
	 */
	private final Stack<TableColumn> hiddenColumns = new Stack<TableColumn>();
	private final JButton explainButton = new JButton();
	private final JButton resetButton = new JButton();
	// Tables
	private final JSplitPane mainSplit = new JSplitPane();
	private final JPanel tablesPanel = new JPanel();
	private final BorderLayout tablesLayout = new BorderLayout();
	private final JTabbedPane tabs = new JTabbedPane();
		// DMF Table
		private final JPanel instancesPanel = new JPanel();
		private final JScrollPane dmfScroll = new JScrollPane();
	        /**
	         * Uses dmfModel as its model and, from the constructor on, shares its selection model
	         * with dmfTable, so a row picked in either table is selected in both.
	         */
	        private final JTable rowHeaderTable;
	        private final JTable dmfTable;
	        private final JViewport rowHeaderViewport = new JViewport();
	        /**
	         * The instance table model. It also holds the computed Total and group rows that the
	         * setters compare their targets against.
	         */
	        private DmfTableModel dmfModel;
	        private final JToolBar instancesToolBar = new JToolBar();
	        /**
	         * Keeps only the three frozen columns and is used by rowHeaderTable in scroll mode.
	         */
	        private final TableColumnModel leftColumnModel;
	        /**
	         * The scrolling counterpart of leftColumnModel: it skips the frozen three columns and
	         * keeps the rest.
	         */
	        private final TableColumnModel hiddenColumnModel;
	        /**
	         * Static, so widths saved on switching to fit mode are shared by every mixer.
	         * setCellEditors reapplies them the next time any mixer enters scroll mode.
	         */
	        private static int[] savedColumnWidths;
	    /*
	     * Indexes into columnHeaders. When columns scroll, the leftColumns are frozen in a separate
	     * row header table; the other arrays are the columns hidden by the display modes.
	     */
	    private static final int[] leftColumns = {0, 1, 2};
	    /**
	     * Model indexes of the Tx and Rx packets-per-transaction and packets-per-second columns,
	     * which the Show Bytes choice hides.
	     */
	    private static final int[] ppColumns = {5, 6, 11, 12};
	    /**
	     * Model indexes of the Tx and Rx bytes-per-transaction and throughput columns. The Show
	     * Packets loop walks these together with avgPacketColumns.
	     */
	    private static final int[] byteColumns = {7, 8, 13, 14};
	    private static final int[] avgPacketColumns = {9, 15}; // hidden together with packet or byte columns
	/**
	 * Model column order. Every hard-coded column number in isCellEditable, getValueAt,
	 * setValueAt, updateEditState, setColumnWidths and setCellEditors assumes this order, so
	 * inserting a header means renumbering all of them.
	 */
	private static final String[] columnHeaders = {"<html><center>Inst<br>#</center></html>", "<html><center>DMF<br>Library/Name</center></html>", "<html><center>DMF<br>Protocol</center></html>", "<html><center>User-Defined<br>Mix-Type</center></html>",
			"<html><center>Rate<br>(trans/s)</center></html>", "<html><center>Tx PPT<br>(p/trans)</center></html>", "<html><center>Tx PPS<br>(p/s)</center></html>", "<html><center>Tx<br>(B/trans)</center></html>", "<html><center>Tx Throughput<br>(kbps)</center></html>", "<html><center>Tx Avg Packet<br>(B/p)</center></html>", "<html><center>Tx<br>%</center></html>",
			"<html><center>Rx PPT<br>(p/trans)</center></html>", "<html><center>Rx PPS<br>(p/s)</center></html>", "<html><center>Rx<br>(B/trans)</center></html>", "<html><center>Rx Throughput<br>(kbps)</center></html>", "<html><center>Rx Avg Packet<br>(B/p)</center></html>", "<html><center>Rx<br>%</center></html>",
			"<html><center>Ratio<br>Tx/Rx</center></html>"};
	private static final String[] columnModes = { "Fit Columns", "Scroll Columns"};
	private static final String[] displayModes = { "Show Packets & Bytes ", "Show Packets", "Show Bytes"};
	private final JPanel totalPanel = new JPanel();
	private final JLabel totalLabel = new JLabel();
		// Mix summary tables
		private MixSummaryModel txMixModel;
		private MixSummaryModel rxMixModel;
		private final JTable txMixTable;
		private final JTable rxMixTable;
		private final JScrollPane txMixScroll = new JScrollPane();
		private final JScrollPane rxMixScroll = new JScrollPane();
		/**
		 * Five headers. MixSummaryModel.getColumnCount drops the last one, the test-case column,
		 * when there is at most one subscriber.
		 */
		private final static String[] mixHeaders = {"<html><center>Mix-Type</center></html>", "<html><center>Percentage (%)</center></html>", "<html><center>Per-MN PPS (p/s)</center></html>", "<html><center>Per-MN Throughput (kbps)</center></html>", "<html><center>Test Case Throughput (Mbs)</center></html>"};

	// Bottom Panel
	private final JPanel bottomPanel = new JPanel();
	private final JSplitPane bottomSplit = new JSplitPane();
	private final JPanel txChartPanel = new JPanel();
	private final JPanel rxChartPanel = new JPanel();
	private final JScrollPane summaryScroll = new JScrollPane();
		private final JPanel summaryPanel = new JPanel();
		private final GridLayout summaryLayout = new GridLayout(1, 2);
			private final JPanel pipePanel = new JPanel();
			private final JPanel pipeControlPanel = new JPanel();
			private final JComboBox pipeSizeCombo;
			private final JPanel sliderPanel = new JPanel();
			/**
			 * Both gauges run from 0 to 100 and show used throughput as a percent of the selected
			 * pipe. updateTxMix and updateRxMix set their values and turn them red above 100.
			 */
			private final JProgressBar txGauge = new FillGauge();
			private final JProgressBar rxGauge = new FillGauge();
			/**
			 * Dragging only relabels the slider. On release, stateChanged converts the position
			 * into a per-MN throughput target. updateTxMix later moves the slider back to the real
			 * percentage while it is disabled, so that move is ignored.
			 */
			private final JSlider txSlider = new JSlider(JSlider.VERTICAL, 0, 100, 0);
			private final JSlider rxSlider = new JSlider(JSlider.VERTICAL, 0, 100, 0);
			private final JLabel txSliderLabel = new JLabel();
			private final JLabel rxSliderLabel = new JLabel();
		private final JLabel rxHeaderLabel = new JLabel();
		private final JLabel txHeaderLabel = new JLabel();
	// Throughput Pipe Sizes
	private static final NVPair pipeSizes[] = {new NVPair("1G", 1017118L), new NVPair( "10G", 10171187L ), new NVPair("25G", 25427968L), new NVPair("40G", 40684748L), new NVPair("100G", 101711872L)}; // in kbps
	private final JLabel pipeSizeLabel = new JLabel();
    /**
     * Set when the hosting frame is disposed. After that, recalc returns at once, so no late event
     * repaints a closed panel.
     */
    private boolean closed = false;
    /**
     * Shared data for the whole mixer: instance rows, group boundaries, rate limits, and the
     * session and data scale values.
     */
    private final DmfListModel model;
	/**
	 * Cleared while the mix tables are rebuilt, so the selection events those rebuilds fire do not
	 * run updateEditState against half-built tables.
	 */
	private boolean listening;
	/**
	 * Snapshot of each instance's rate and mix type, taken in the constructor. hasUnsavedChanges
	 * compares against it by index.
	 */
	private ArrayList<InstanceInfo> savedRows;
	/**
	 * May be null, as openInFrame passes. When present, indexes 0, 1, 2 and 4 are enabled from the
	 * selection state, so the array must hold at least five components.
	 */
	private final Component[] toolComponents;
	// Undo
	private boolean canUndo = false;
	private final JButton undoButton = new JButton();
		private final JPanel selectorPanel = new JPanel();
		private final JPanel selectorInnerPanel = new JPanel();
		/**
		 * Shows the selected cell's percentage in the chart colour of its mix. It is paired with
		 * selectorSlider, which sets that percentage directly.
		 */
		private final JProgressBar selectorGauge = new FillGauge();
			private final JSlider selectorSlider = new JSlider(JSlider.VERTICAL, 0, 100, 0);
		private final JLabel selectorLabel = new JLabel();
	// ToolBar Buttons to modify the session and data percentages for DMFs
		protected final JButton setSessionsButton = new JButton("Set UE %");
		/**
		 * Also shown only when the mixer is not editable. It scales every instance rate from its
		 * base rate by the entered percentage.
		 */
		protected final JButton setDataButton = new JButton("Set %");

	/**
	 * The number of MNs that per-MN figures are multiplied by to give totals. It starts at
	 * numSubscribers, or at 1 when that is not above 1, and recalc overwrites it with
	 * rows[0].sessions on every run.
	 */
	private long numSessions;
	// Fit columns to the view or scroll them
	private boolean fitColumns = true;
	/**
	 * Built once in the constructor from the model's bounds, so a later change to those bounds
	 * does not show up in the text.
	 */
	private String unadjustableMessage;
	private final Color okColor = Color.green;
	/**
	 * Default colour for the selector gauge when the selected mix has no chart colour.
	 */
	private final Color selectionColor = UIManager.getColor("Table.selectionBackground");
	/**
	 * When false, the table models refuse edits, the sliders and step buttons are hidden, and the
	 * sessions and data buttons are shown. setEditable2 switches all of these together.
	 */
	private boolean editable;

	/**
	 * Says which quantity the step buttons change. updateEditState sets it from the selected tab,
	 * row and column, and adjustSelected and adjustSelectedPct consume it.
	 */
	enum Mode { TxThr, RxThr, DmfRate, DmfTxPct, DmfRxPct, DmfTxThr, DmfRxThr, MixTxPct, MixRxPct, MixTxThr, MixRxThr}
	private Mode mode;

	/**
	 * Starts at the 1G entry's value. actionPerformed and refreshAll keep it equal to the combo
	 * selection.
	 */
	private long pipeKbps = 1017118;

	/**
	 * Maps each chart legend label to its colour index and is refilled each time updateTxMix
	 * rebuilds the chart. updateEditState uses it to colour the selector gauge.
	 */
	private final Map<String, Integer> txMixColors = new HashMap<String, Integer>();
	private final Map<String, Integer> rxMixColors = new HashMap<String, Integer>();

	/**
	 * Three parallel stacks that are pushed and popped together. Each entry lists the non-total
	 * instances in instanceInfos order, which undo relies on to write values back by position.
	 */
	private final Stack<ArrayList<Float>> undoRates = new Stack<ArrayList<Float>>();
	private final Stack<ArrayList<String>> undoMixNames = new Stack<ArrayList<String>>();
	private final Stack<ArrayList<Boolean>> undoEdited = new Stack<ArrayList<Boolean>>();

	/**
	 * Six fraction digits for rates and percentages; throughputField uses three digits for packet
	 * rates and throughputs.
	 */
	private final DoubleTextField rateField = new DoubleTextField(DoubleTextField.SIX_FRACTION_DIGITS);
	private final DoubleTextField throughputField = new DoubleTextField(DoubleTextField.THREE_FRACTION_DIGITS);

	/**
	 * Copies the starting rates, sets numSessions, builds the three table models and two column
	 * models, lays out the panel and runs one recalc. Any exception is printed and swallowed,
	 * leaving whatever had been built so far.
	 */
	TrafficMixer(DmfListModel model, Component[] toolComponents)
	{
		AppLogger.getInstance();
		// ColumnTable selects all text when an editor opens, so typing replaces a cell's value
		// instead of appending to it.
		rowHeaderTable = new ColumnTable();
        dmfTable = new ColumnTable();
        txMixTable = new ColumnTable();
        rxMixTable = new ColumnTable();
        viewCombo = new JComboBox<>(columnModes);
    	mixCombo = new JComboBox<>(displayModes);
        pipeSizeCombo = new JComboBox<>(pipeSizes);
		this.toolComponents = toolComponents;
		this.model = model;
		this.savedRows = new ArrayList<InstanceInfo>();

		// Only rate and mixType are copied, because hasUnsavedChanges compares just those two
		// fields.
		for (InstanceInfo info : model.instanceInfos)
		{
			InstanceInfo copy = new InstanceInfo();
			copy.rate = info.rate;
			copy.mixType = info.mixType;
			savedRows.add(copy);
		}

		// Zero or one subscriber gives one session, so the divisions by numSessions elsewhere
		// start with a non-zero divisor.
		if (this.model.attr.numSubscribers > 1)
		{
			numSessions = this.model.attr.numSubscribers;
		}
		else
		{
			numSessions = 1;
		}
		unadjustableMessage = "Unable to adjust below " +  this.model.minIndex + "% or above " + this.model.minRate + "%, edit DMF transaction rates directly";

		editable = true;
		// Created after numSessions is set, because the DmfTableModel constructor copies
		// numSessions into rows[0] when no ids are selected.
		dmfModel = new DmfTableModel();

        txMixModel = new MixSummaryModel(true);
        rxMixModel = new MixSummaryModel(false);

        this.model.tableModels.add(dmfModel);
        this.model.tableModels.add(txMixModel);
        this.model.tableModels.add(rxMixModel);

        // Accepts only the first three columns offered, which createDefaultColumnsFromModel adds
        // in model order. Each is capped at its preferred width so the frozen block cannot widen.
        leftColumnModel = new DefaultTableColumnModel()
        {
        	// Never reset, so once the first three columns are in, every later addColumn on this
        	// model is ignored.
        	private int pendingHidden = leftColumns.length;

			@Override
			public final void addColumn(TableColumn aColumn)
			{
				if (pendingHidden > 0)
				{
					// Fix the width of the frozen columns to their preferred width
					aColumn.setMaxWidth(aColumn.getPreferredWidth());
					super.addColumn(aColumn);
					--pendingHidden;
				}
			}
        };

        // Skips the first three columns the first time columns are created and keeps everything
        // after them. Once its counter reaches zero it keeps all columns, which showCompactColumns
        // then trims.
        hiddenColumnModel = new DefaultTableColumnModel() {
        	private int pendingHidden = leftColumns.length;

			@Override
			public final void addColumn(TableColumn aColumn)
			{
				if (pendingHidden > 0)
				{
					--pendingHidden;
					return;
				}
				super.addColumn(aColumn);
			}
        };
		try {
			// Inserting each component at index 0, from last to first, leaves them in their
			// original order at the start of the toolbar.
			if (this.toolComponents != null)
			{
				// Use ToolBar's for user actions
				for (int i = this.toolComponents.length - 1; i >= 0; --i)
				{
					adjustToolBar.add(this.toolComponents[i], null, 0);
				}
			}

          	this.setFont(StyleUtil.MAIN_FONT);
			this.setLayout(new BorderLayout());
			this.add(northPanel, BorderLayout.NORTH);

				northPanel.setLayout(new BorderLayout());
				northPanel.add(adjustToolBar, BorderLayout.SOUTH);
				northPanel.add(warningLabel, BorderLayout.NORTH);

					adjustToolBar.setLayout(new BoxLayout(adjustToolBar, BoxLayout.X_AXIS));
					adjustToolBar.setRollover(true);
					adjustToolBar.setFloatable(false);
					adjustToolBar.add(Box.createGlue());
					adjustToolBar.add(adjustLabel);
					adjustToolBar.add(decrease10Button);
					adjustToolBar.add(decrease1Button);
					adjustToolBar.add(increase1Button);
					adjustToolBar.add(increase10Button);
					adjustToolBar.add(maxRateLabel);

					decrease10Button.setIcon(Icons.DOWN_ICON_16);
					decrease1Button.setText("-1%");
					increase10Button.setIcon(Icons.UP_ICON_16);
					increase1Button.setText("+1%");
					resetButton.setIcon(Icons.RECYCLE_16);
					explainButton.setText("*");
					undoButton.setIcon(Icons.UNDO_16);

					decrease10Button.setToolTipText(Strings.InBoldHtml("Decrease selected cell value by 10%"));
					decrease1Button.setToolTipText(Strings.InBoldHtml("Decrease selected cell value by 1%"));
					increase10Button.setToolTipText(Strings.InBoldHtml("Increase selected cell value by 10%"));
					increase1Button.setToolTipText(Strings.InBoldHtml("Increase selected cell value by 1%"));
					resetButton.setToolTipText(Strings.InBoldHtml("Reset selected DMF(s) to default transaction rate, disabling overridden rate in mixer"));
					undoButton.setToolTipText(Strings.InBoldHtml("Undo last change"));
					explainButton.setToolTipText(Strings.InBoldHtml("Explain DMFs starting with '*')"));
					setSessionsButton.setToolTipText(Strings.InBoldHtml("Set Sessions Percentage"));
					setDataButton.setToolTipText(Strings.InBoldHtml("Set Data Rate Percentage"));

					setDataButton.setPreferredSize(new Dimension(55, 20));
					StyleUtil.Apply(setDataButton);
					setSessionsButton.setPreferredSize(new Dimension(65, 20));
					StyleUtil.Apply(setSessionsButton);
					// Gives the seven icon and short-text buttons the shared icon-button style;
					// the two one-percent buttons are then widened to fit their text.
					StyleUtil.ApplyIconBtn(new JButton[]{explainButton, undoButton, resetButton, increase1Button, increase10Button, decrease1Button, decrease10Button});
					increase1Button.setPreferredSize(new Dimension(45, 20));
					decrease1Button.setPreferredSize(new Dimension(45, 20));

					// valueChanged and setEditable2 enable these once an instance row is selected
					// or an instance is marked with an asterisk.
					resetButton.setEnabled(false);
					explainButton.setEnabled(false);

					decrease10Button.addActionListener(this);
					decrease1Button.addActionListener(this);
					increase10Button.addActionListener(this);
					increase1Button.addActionListener(this);
					resetButton.addActionListener(this);
					undoButton.addActionListener(this);
					explainButton.addActionListener(this);
					setDataButton.addActionListener(this);
					setSessionsButton.addActionListener(this);
					// Stays disabled until pushUndo or undo find enough history.
					undoButton.setEnabled(false);

	            	adjustToolBar.add(Box.createGlue());
	            	adjustToolBar.add(setSessionsButton);
	            	adjustToolBar.add(setDataButton);
	            	adjustToolBar.add(explainButton);
	            	adjustToolBar.add(resetButton);
	            	adjustToolBar.add(undoButton);

			    warningLabel.setForeground(Color.RED);
			    warningLabel.setFont(StyleUtil.BOLD_FONT);
				warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
				warningLabel.setVisible(false);

			// Tab switches land in the final branch of stateChanged, which reruns setEditable2 and
			// so runs recalc and updateEditState for the new tab.
			tabs.addChangeListener(this);

			txMixScroll.setViewportView(txMixTable);
			rxMixScroll.setViewportView(rxMixTable);
			add(mainSplit, BorderLayout.CENTER);
				mainSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
				mainSplit.setLeftComponent(tablesPanel);
					tablesPanel.setLayout(tablesLayout);
					tablesPanel.add(tabs, BorderLayout.CENTER);
					tablesPanel.add(selectorPanel, BorderLayout.EAST);
					tabs.addTab("Instances", instancesPanel);
						instancesPanel.setLayout(new BorderLayout());
						instancesPanel.add(instancesToolBar, BorderLayout.NORTH);
							instancesToolBar.setLayout(new FlowLayout(FlowLayout.LEFT));
							instancesToolBar.setRollover(true);
							instancesToolBar.setFloatable(false);
							instancesToolBar.add(viewCombo);
							instancesToolBar.add(mixCombo);
							viewCombo.addActionListener(this);
							viewCombo.setPreferredSize(new Dimension(140, 25));
							mixCombo.addActionListener(this);
							mixCombo.setPreferredSize(new Dimension(170, 25));
						tabs.addTab("Tx by Mix-Type", txMixScroll);
						tabs.addTab("Rx by Mix-Type", rxMixScroll);

				// The column model is set before the columns are created, so only the three frozen
				// columns are built for the row header.
				rowHeaderTable.setModel(dmfModel);
				rowHeaderTable.setColumnModel(leftColumnModel);
				rowHeaderTable.createDefaultColumnsFromModel();
                rowHeaderTable.setEnabled(true);
                rowHeaderTable.getTableHeader().setResizingAllowed(false);
                rowHeaderTable.getTableHeader().setReorderingAllowed(false);
				rowHeaderTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                // The three-argument renderers colour whole rows of the row header. The instance
                // table uses the two-argument form, which highlights by column.
                rowHeaderTable.setDefaultRenderer(String.class, new RateCellRenderer(2, true, true));
                rowHeaderTable.setDefaultRenderer(Long.class, new RateCellRenderer(2, true, true));

				dmfTable.setModel(dmfModel);
				dmfTable.getTableHeader().setReorderingAllowed(false);
				dmfTable.getTableHeader().setResizingAllowed(true);
                dmfTable.setEnabled(true);
                dmfTable.setDefaultRenderer(String.class, new RateCellRenderer(2, true));
                dmfTable.setDefaultRenderer(Long.class, new RateCellRenderer(2, true));
	            dmfTable.setDefaultRenderer(Double.class, new RateCellRenderer(2, true));
				dmfTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		        // Sharing the row header's selection model keeps both halves of a row selected in
		        // scroll mode. The listener is added afterwards so that it sits on the shared
		        // model.
		        dmfTable.setSelectionModel(rowHeaderTable.getSelectionModel());
				dmfTable.getSelectionModel().addListSelectionListener(this);
				// Column selection is watched too, so moving between cells of one row still
				// updates the adjust mode.
				dmfTable.getColumnModel().getSelectionModel().addListSelectionListener(this);

				rowHeaderViewport.setBackground(Color.WHITE);
				dmfScroll.setViewportView(dmfTable);
				dmfScroll.getViewport().setBackground(Color.WHITE);
		        instancesPanel.add(dmfScroll, BorderLayout.CENTER);

		        txMixTable.setModel(txMixModel);
		        txMixTable.getTableHeader().setReorderingAllowed(false);
		        txMixTable.getTableHeader().setResizingAllowed(true);
                txMixTable.setEnabled(true);
		        txMixTable.setDefaultRenderer(String.class, new RateCellRenderer(1));
		        txMixTable.setDefaultRenderer(Long.class, new RateCellRenderer(1));
		        txMixTable.setDefaultRenderer(Double.class, new RateCellRenderer(1));
		        // Both mix tables edit Double cells through the three-digit throughput field, the
		        // percentage column included.
		        txMixTable.setDefaultEditor(Double.class, new TableUtil.FormattedTextCellEditor(throughputField));
		        txMixTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		        txMixTable.getSelectionModel().addListSelectionListener(this);
				txMixTable.getColumnModel().getSelectionModel().addListSelectionListener(this);

		        rxMixTable.setModel(rxMixModel);
		        rxMixTable.getTableHeader().setReorderingAllowed(false);
		        rxMixTable.getTableHeader().setResizingAllowed(true);
                rxMixTable.setEnabled(true);
		        rxMixTable.setDefaultRenderer(String.class, new RateCellRenderer(1));
		        rxMixTable.setDefaultRenderer(Long.class, new RateCellRenderer(1));
		        rxMixTable.setDefaultRenderer(Double.class, new RateCellRenderer(1));
		        rxMixTable.setDefaultEditor(Double.class, new TableUtil.FormattedTextCellEditor(throughputField));
		        rxMixTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				rxMixTable.getSelectionModel().addListSelectionListener(this);
				rxMixTable.getColumnModel().getSelectionModel().addListSelectionListener(this);

				bottomPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
				bottomPanel.setLayout(new BorderLayout());
				mainSplit.setRightComponent(bottomPanel);
				// Gives half of any extra height to the tables area and half to the bottom
				// summary.
				mainSplit.setResizeWeight(.5);
				mainSplit.setDividerLocation(350);
				bottomPanel.setPreferredSize(new Dimension(550, 75));
				summaryPanel.setLayout(summaryLayout);
				summaryPanel.setMaximumSize(new Dimension(555, 120));
				summaryPanel.setMinimumSize(new Dimension(0, 120));
				summaryPanel.setPreferredSize(new Dimension(0, 0));
				bottomPanel.add(summaryScroll);
				summaryScroll.setViewportView(summaryPanel);
					txChartPanel.setLayout(new BorderLayout());
					rxChartPanel.setLayout(new BorderLayout());
					summaryPanel.add(txChartPanel);
					summaryPanel.add(rxChartPanel);
					summaryPanel.add(pipePanel);
					rxHeaderLabel.setPreferredSize(new Dimension(200,25));
					txHeaderLabel.setPreferredSize(new Dimension(200,25));
					rxHeaderLabel.setText("             Rx Mix");
					txHeaderLabel.setText("             Tx Mix");
				pipePanel.setLayout(new BorderLayout());
					pipePanel.add(sliderPanel, BorderLayout.CENTER);
					pipePanel.add(pipeControlPanel, BorderLayout.NORTH);
					pipeControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
					sliderPanel.setBackground(Color.WHITE);
	                // Null layout: the gauges, sliders and labels below are placed by absolute
	                // bounds.
	                sliderPanel.setLayout(null);
	                txGauge.setStringPainted(false);
	                sliderPanel.add(txGauge);
	                rxGauge.setStringPainted(false);
	                sliderPanel.add(rxGauge);
	                txSliderLabel.setBounds(30, 4, 130, 20);
	                rxSliderLabel.setBounds(30, 121, 130, 20);
	                txSlider.setBounds(0, 30, 30, 150);
	                txSlider.setExtent(1);
	                txSlider.setMajorTickSpacing(25);
	                txSlider.setOpaque(false);
	                txSlider.setPaintTicks(true);
	                txSlider.setPaintTrack(true);
	                txSlider.setFocusable(false);
					txSlider.addChangeListener(this);
	                sliderPanel.add(txSlider);
	                rxSlider.setBounds(90, 30, 60, 150);
	                rxSlider.setExtent(1);
	                rxSlider.setMajorTickSpacing(25);
	                rxSlider.setOpaque(false);
	                rxSlider.setFocusable(false);
	                rxSlider.setPaintTicks(true);
	                rxSlider.setPaintTrack(true);
					rxSlider.addChangeListener(this);
	                sliderPanel.add(rxSlider);
	                txGauge.setBounds(30, 30, 40, 145);
	                rxGauge.setBounds(150, 30, 40, 145);
	                txSliderLabel.setBounds(30, 4, 100, 20);
	                rxSliderLabel.setBounds(120, 4, 130, 20);
					sliderPanel.add(txSliderLabel);
					txSliderLabel.setText("Tx");
					sliderPanel.add(rxSliderLabel);
					rxSliderLabel.setText("Rx");
					pipeControlPanel.add(pipeSizeLabel);
					pipeSizeLabel.setText("Pipe Size");
					pipeSizeLabel.setPreferredSize(new Dimension(90, 25));
					pipeControlPanel.add(pipeSizeCombo);
	                pipeSizeCombo.setPreferredSize(new Dimension(65, 20));
					pipeSizeCombo.addActionListener(this);
				// A fixed-width strip to the right of the tabs that holds the selector slider and
				// gauge.
				selectorPanel.setPreferredSize(new Dimension(75, 400));
				selectorPanel.setLayout(new BorderLayout());
				selectorPanel.setBackground(Color.WHITE);
					selectorPanel.add(selectorInnerPanel, BorderLayout.CENTER);
						selectorInnerPanel.add(selectorLabel);
	                    selectorInnerPanel.setBackground(Color.WHITE);
	                    selectorInnerPanel.setLayout(null);
	                    selectorInnerPanel.setPreferredSize(new Dimension(75, 1000));
	                    selectorGauge.setStringPainted(false);
	                    selectorGauge.setForeground(selectionColor);
	                    selectorInnerPanel.add(selectorGauge);
	                    selectorSlider.setBounds(0, 35, 30, 180);
	                    selectorSlider.setExtent(1);
	                    selectorSlider.setMajorTickSpacing(25);
	                    selectorSlider.setOpaque(false);
	                    selectorSlider.setPaintTicks(true);
	                    selectorSlider.setPaintTrack(true);
	                    selectorSlider.setFocusable(false);
	                    selectorSlider.addChangeListener(this);
	                    selectorInnerPanel.add(selectorSlider);
	                    selectorGauge.setBounds(30, 35, 30, 175);
	                    selectorLabel.setBounds(20, 10, 80, 20);
	                    selectorLabel.setOpaque(true);
	                    selectorLabel.setBackground(Color.WHITE);
	                    selectorLabel.setText("");
			bottomSplit.setResizeWeight(.5);
			totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.X_AXIS));
			bottomPanel.add(totalPanel, BorderLayout.NORTH);
			totalPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			totalPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
			totalPanel.setMaximumSize(new Dimension(5550, 21));
				totalLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
				totalLabel.setText("  Total Estimated Throughput for all Instances : ");
				totalPanel.add(totalLabel, null);
			// Kept hidden, although updateTxMix and updateRxMix still rewrite its label on every
			// recalc.
			totalPanel.setVisible(false);

            /*
             * Recalculate the values
             */
			dmfModel.recalc();
            // Column widths and editors are applied after the first recalc. setColumnWidths reads
            // view columns by fixed index, so the full column set must already exist.
            setColumnWidths();
			// This is JPanel.setEnabled. setEditable2, which shows and hides the editing controls,
			// is a separate call.
			setEnabled(editable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Wraps a new mixer, with no extra tool components, in an internal frame sized and placed like
     * parent, and adds Save and Cancel buttons. The parent cannot be closed and shows an hourglass
     * until the mixer frame goes away through Save, Cancel or its own close.
     */
    public static SSEJInternalFrame openInFrame(final SSEJInternalFrame parent, final DmfListModel model)
    {
		final TrafficMixer tp = new TrafficMixer(model, null);
		final JPanel buttons = new JPanel();
		final JButton saveButton = new JButton("Save");
		final JButton doneButton = new JButton("Cancel");
		final SSEJInternalFrame smf;
		buttons.add(saveButton);
		buttons.add(doneButton);
		smf = new SSEJInternalFrame(parent)
		{
			@Override
			public final void defaultClose()
			{
				int r;

				// Pending cell edits are committed first, so the typed values count in
				// hasUnsavedChanges.
				TableUtil.CompleteEdits(tp.dmfTable);
				TableUtil.CompleteEdits(tp.txMixTable);
				TableUtil.CompleteEdits(tp.rxMixTable);

				// Only differences in rate or mix type from the construction snapshot trigger the
				// confirmation. Any answer other than Yes leaves the frame open.
				if (tp.hasUnsavedChanges())	{
					r = JOptionPane.showConfirmDialog(tp, "There may be unsaved changes to the Traffic Mixer.\nAre you sure you want to close without saving?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if ( r != JOptionPane.YES_OPTION ) {
						return;
					}
				}

				// The parent is restored before disposal, so it is usable again as soon as the
				// mixer frame is gone.
				parent.setClosable(true);
				parent.cleanUpHourGlass();
				// Marks the mixer closed, so recalc ignores any event that arrives after disposal.
				tp.closed = true;
				dispose();
				ClientLog.log("TMP.Closed");
			}
		};
		// Swing itself does nothing on a close request. The frame closes only when dispose is
		// called, as in defaultClose and the two buttons.
		smf.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		smf.setFrameIcon(Icons.XREF_16);
		smf.setClosable(true);
		smf.setTitle("Traffic Mixer - " + parent.getTitle());
		smf.getContentPane().setLayout(new BorderLayout());
		smf.getContentPane().add(tp, BorderLayout.CENTER);
		smf.getContentPane().add(buttons, BorderLayout.SOUTH);
		smf.setResizable(true);
		smf.setSize(parent.getSize());
		DialogUtil.setupRootPane(smf.getRootPane());
		smf.setHelpTopic("help/start/howto/testdef/cross-refrence.htm", MainMenu.getInstance());
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				String error;

				// A null result from saveRates means the rates passed validation and were copied
				// to the subflow lists. Otherwise the frame stays open and the error text is
				// shown.
				if ((error = tp.saveRates()) == null)
				{
					parent.setClosable(true);
					parent.cleanUpHourGlass();
					tp.closed = true;
		    		smf.dispose();
		    		ClientLog.log("TMP.Saved");
				}
				else
				{
		        	Dialogs.ShowErrorDialog(tp, error);
				}
			}
		});
		doneButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				int r;

				// Same commit-then-confirm sequence as defaultClose.
				TableUtil.CompleteEdits(tp.dmfTable);
				TableUtil.CompleteEdits(tp.txMixTable);
				TableUtil.CompleteEdits(tp.rxMixTable);

				if (tp.hasUnsavedChanges())	{
					r = JOptionPane.showConfirmDialog(tp, "There may be unsaved changes to the Traffic Mixer.\nAre you sure you want to close without saving?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if ( r != JOptionPane.YES_OPTION )
						return;
				}
				parent.setClosable(true);
				parent.cleanUpHourGlass();
				tp.closed = true;
	    		smf.dispose();
	    		ClientLog.log("TMP.Canceled");
			}
		});

		// Opening a frame
		parent.setClosable(false);
		parent.setUpHourGlass();
		MainMenu.getMainMenu().addInternalFrame(smf, parent);
		try {
			smf.setBounds(parent.getBounds());
			// setMaximum can refuse by throwing. The catch logs the refusal and the frame stays at
			// the parent's bounds.
			if (parent.isMaximum())
				smf.setMaximum(true);
		} catch (Exception e) {
			ClientLog.log("TMP.exception " + e);
			e.printStackTrace();
		}
		return smf;
    }

	/**
	 * Routes slider and tab changes. For the Tx and Rx sliders only a released knob acts, and its
	 * percent of the selected pipe becomes a per-MN throughput target.
	 */
	@Override
	public final void stateChanged(ChangeEvent ce)
	{
		if (ce.getSource() == rxSlider)
		{
			// A disabled slider means the value is being set from code, so nothing is applied.
			if (rxSlider.isEnabled()) {
				int s = rxSlider.getValue();
				if (rxSlider.getValueIsAdjusting())
				{
					rxSliderLabel.setText("Rx " + s + "%");
				}
				else
				{
					int i = pipeSizeCombo.getSelectedIndex();
					long p = DataUtil.GetLong(pipeSizes[i].value);
					rxGauge.setToolTipText(Strings.InBoldHtml(pipeSizeCombo.getSelectedItem() + " Pipe<br/>" + p + " kbps"));
			    	// The per-MN target is the slider percent times the pipe kbps, divided by
			    	// sessions. With the knob at 50, the 1G pipe and 100 sessions: 50 * 1017118 /
			    	// 100.0 / 100 = 5085.59 kbps.
			    	if ( !setRxTotal(s * p / 100.0 / numSessions, 0, true)) {
			    		ClientLog.log("DTMD.rxSliderTo " + s + " failed");
			    		// On failure the knob is put back to the gauge's real percentage later on
			    		// the event thread. The slider is disabled during that move so the move is
			    		// not treated as a new request.
			    		rxSlider.setEnabled(false);
			    		SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								rxSlider.setEnabled(false);
								rxSlider.setValue(rxGauge.getValue());
								rxSliderLabel.setText("Rx " + rxGauge.getValue() + "%");
								rxSlider.setEnabled(editable);
							}
			    		});
			    	}
		    	}
			}
		}
		else if (ce.getSource() == txSlider)
		{
			if (txSlider.isEnabled()) {
				int s = txSlider.getValue();
				if (txSlider.getValueIsAdjusting())
				{
					txSliderLabel.setText("Tx " + s + "%");
				}
				else
				{
					int i = pipeSizeCombo.getSelectedIndex();
					long p = DataUtil.GetLong(pipeSizes[i].value);
					txGauge.setToolTipText(Strings.InBoldHtml(pipeSizeCombo.getSelectedItem() + " Pipe<br/>" + p + " kbps"));
					int val = txGauge.getValue();
			    	if ( !setTxTotal(s * p / 100.0 / numSessions, 0, true)) {
			    		ClientLog.log("DTMD.txSliderTo " + s + " failed" + val);
			    		txSlider.setEnabled(false);
			    		SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								txSlider.setEnabled(false);// prevent recursion
								int i = txGauge.getValue();
								txSlider.setValue(i);
								txSliderLabel.setText("Tx " + txGauge.getValue() + "%");
								txSlider.setEnabled(editable);
							}
			    		});
			    	}
				}
			}
		}
		else if (ce.getSource() == selectorSlider)
		{
			// The selector slider sets an absolute percentage for the selected instance or mix,
			// not a step.
			if (selectorSlider.isEnabled())
			{
				final int level = selectorSlider.getValue();

				if ( !selectorSlider.getValueIsAdjusting())
				{
					// Disabled at release, so further changes are ignored until the deferred
					// adjustment has run.
					selectorSlider.setEnabled(false);

					SwingUtilities.invokeLater(
					new Runnable()
					{
						@Override
						public void run()
						{
							// The level is the new percentage itself. A refused value snaps the
							// knob back to the gauge while the slider is disabled, so the snap is
							// not applied again.
							if ( !adjustSelectedPct((float) level))
							{
								selectorSlider.setEnabled(false);
								selectorSlider.setValue(selectorGauge.getValue());
								selectorSlider.setEnabled(editable);
					    		ClientLog.log("DTMD.selectorSliderTo " + level + " failed");
					    	}
							else
							{
								selectorSlider.setValue(level);
								selectorSlider.setEnabled(editable);
							}
							// Rereads the selected cell so the gauge and label show the value
							// recalc produced.
							updateEditState();
						}
					});
				}
			}
		}
		else
		{
			// Any other source is the tab pane. Reapplying editability also recalculates and
			// refreshes the edit state for the new tab.
			setEditable2(editable);
		}
	}

	/**
	 * Runs on row or column selection in any of the three tables.
	 */
	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		// Skipped while the mix tables are being rebuilt.
		if (listening)
			updateEditState();
		boolean mainSelected = tabs.getSelectedIndex() == 0;
		// Rows 0 and 1 are the Total and AVG rows, so only rows above 1 are instance rows that
		// reset can act on.
		boolean rowSelected = dmfTable.getSelectedRow() > 1;
		resetButton.setEnabled(editable && mainSelected && rowSelected);
		// recalc sets dmfModel.changed when any instance is marked inaccurate, which is what the
		// explain dialog lists.
		explainButton.setEnabled(editable && dmfModel.changed);
		if (toolComponents != null)
		{
		    toolComponents[0].setEnabled(editable && mainSelected);
		    toolComponents[1].setEnabled(editable && mainSelected);
		    toolComponents[2].setEnabled(editable && mainSelected && rowSelected);
		    toolComponents[4].setEnabled(editable && mainSelected && rowSelected);
		}
	}

	/**
	 * Handles every button and combo. The step buttons pass signed fractions whose meaning depends
	 * on the mode. Rates and throughputs are multiplied, so +0.10 turns 10 trans/s into 11.
	 * Percentage modes add f * 100 points, so +0.01 turns 20% into 21%.
	 */
	@Override
	public final void actionPerformed(ActionEvent evt)
	{
		Object source;

		if ((source = evt.getSource()) == decrease10Button)
		{
			adjustSelected(-0.10F);
		}
		else if ( source == decrease1Button)
		{
			adjustSelected(-0.01F);
		}
		else if ( source == increase1Button)
		{
			adjustSelected(0.01F);
		}
		else if ( source == increase10Button)
		{
			adjustSelected(0.10F);
		}
		else if ( source == viewCombo)
		{
			// Back to fit mode. The widths of the fifteen scrolling columns are saved only when
			// the current model holds exactly that many, which is the case when coming from scroll
			// mode.
			if (0 == viewCombo.getSelectedIndex())
			{
				fitColumns = true;
				// Save user defined column widths
				savedColumnWidths = new int[columnHeaders.length - leftColumns.length];
				if (dmfTable.getColumnModel().getColumnCount() == savedColumnWidths.length)
					for (int i = 0; i < savedColumnWidths.length; ++i)
						savedColumnWidths[i] = dmfTable.getColumnModel().getColumn(i).getWidth();
				// The listeners come off first, so swapping column models fires no selection
				// events into updateEditState.
				dmfTable.getColumnModel().getSelectionModel().removeListSelectionListener(this);
				hiddenColumnModel.getSelectionModel().removeListSelectionListener(this);
				dmfScroll.remove(rowHeaderViewport);
				dmfScroll.remove(dmfTable);
				// A fresh plain model is needed because hiddenColumnModel would drop or trim
				// columns. createDefaultColumnsFromModel then builds all eighteen.
				dmfTable.setColumnModel(new DefaultTableColumnModel()); // Allow creation of a new column model
				dmfTable.createDefaultColumnsFromModel();
				dmfTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
				dmfScroll.setViewportView(dmfTable);
				// Fit mode never scrolls sideways; AUTO_RESIZE_SUBSEQUENT_COLUMNS shares the width
				// among the columns.
				dmfScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				setColumnWidths();
				dmfTable.getColumnModel().getSelectionModel().addListSelectionListener(this);
			}
			else if (1 == viewCombo.getSelectedIndex())
			{
				fitColumns = false;
				// showCompactColumns sets up the frozen row header. setCellEditors then reapplies
				// the saved widths and puts the editors on the shifted view positions.
				showCompactColumns();
				setCellEditors();
			}
		}
		else if (source == mixCombo)
		{
			TableColumn col;
			// In scroll mode dmfTable's view lacks the three frozen columns, so model index minus
			// three is the view position.
			int idx = fitColumns? 0 : leftColumns.length;

			if (0 == mixCombo.getSelectedIndex())
			{
				// Popped columns come back lowest model index first. Each is appended and then
				// moved to its model position, which is correct because all lower columns are
				// already in place.
				while (!hiddenColumns.isEmpty())
				{
					col = hiddenColumns.pop();
					dmfTable.addColumn(col);
					dmfTable.moveColumn(dmfTable.getColumnCount() - 1, col.getModelIndex() - idx);
				}
			}
			else if (1 == mixCombo.getSelectedIndex())
			{
				while (!hiddenColumns.isEmpty())
				{
					col = hiddenColumns.pop();
					dmfTable.addColumn(col);
					dmfTable.moveColumn(dmfTable.getColumnCount() - 1, col.getModelIndex() - idx);
				}

				// Walks byteColumns from the end. At each step it removes whichever is higher: the
				// current byte column or the next unremoved average-packet column. Traced for Show
				// Packets, it removes model columns 15, 13, 9 and 7, so the throughput columns 8
				// and 14 stay visible.
				int apcIdx = avgPacketColumns.length - 1;
				for (int i = byteColumns.length - 1; i >= 0; --i)
				{
					int columnIndex;

					if (apcIdx >= 0 && avgPacketColumns[apcIdx] > byteColumns[i])
					{
						--apcIdx;
						columnIndex = avgPacketColumns[apcIdx + 1];
						columnIndex -= idx;
					}
					else
					{
						columnIndex = byteColumns[i];
						columnIndex -= idx;
					}

					// Removing from the highest index down leaves the view positions of the lower
					// columns unchanged. Header reordering is disabled, so view order matches
					// model order.
					col = dmfTable.getColumnModel().getColumn(columnIndex);
					dmfTable.removeColumn(col);
					hiddenColumns.push(col);
				}
			}
			else if (2 == mixCombo.getSelectedIndex())
			{
				while (!hiddenColumns.isEmpty())
				{
					col = hiddenColumns.pop();
					dmfTable.addColumn(col);
					dmfTable.moveColumn(dmfTable.getColumnCount() - 1, col.getModelIndex() - idx);
				}

				// The same walk over ppColumns. Traced for Show Bytes, it removes model columns
				// 15, 11, 9 and 5, leaving the packets-per-second columns 6 and 12 visible.
				int apcIdx = avgPacketColumns.length - 1;
				for (int i = ppColumns.length - 1; i >= 0; --i)
				{
					int columnIndex;

					if (apcIdx >= 0 && avgPacketColumns[apcIdx] > ppColumns[i])
					{
						--apcIdx;
						columnIndex = avgPacketColumns[apcIdx + 1];
						columnIndex -= idx;
					}
					else
					{
						columnIndex = ppColumns[i];
						columnIndex -= idx;
					}

					col = dmfTable.getColumnModel().getColumn(columnIndex);
					dmfTable.removeColumn(col);
					hiddenColumns.push(col);
				}
			}
		}
		else if (source == resetButton)
		{
			int[] rows;

			// Selection is single-row, and the button is enabled only for rows above 1, so row - 2
			// indexes an instance.
			if ((rows = dmfTable.getSelectedRows()).length > 0)
			{
				boolean modified = false;

				for (int row : rows)
				{
					InstanceInfo instance;

					// Resets only ordinary instances that were edited here or whose rate differs
					// from the stored subflow rate. Totals rows are left alone.
					if (!(instance = model.instanceInfos.get(row - 2)).perMnTotals
						&& !instance.testCaseTotals
						&& instance != null
						&& (instance.edited
						|| instance.subflow.rate != instance.rate))
					{
						instance.rate = instance.defaultRate;
						instance.edited = false;
						modified = true;
					}
				}

				// Undo history and recalc happen only when something actually changed.
				if (modified)
				{
					pushUndo();
					dmfModel.recalc();
				}
			}
		}
		else if (source == pipeSizeCombo)
		{
			// Changing the pipe changes only the gauge scale, so recalc reruns to recompute the
			// percentages.
			int i = pipeSizeCombo.getSelectedIndex();
			pipeKbps = DataUtil.GetLong(pipeSizes[i].value);
			rxGauge.setToolTipText(Strings.InBoldHtml(pipeSizeCombo.getSelectedItem() + " Pipe<br/>" + pipeKbps + " kbps"));
			txGauge.setToolTipText(Strings.InBoldHtml(pipeSizeCombo.getSelectedItem() + " Pipe<br/>" + pipeKbps + " kbps"));
			dmfModel.recalc();
		}
		else if (source == undoButton)
		{
			undo();
		}
		else if (source == explainButton)
		{
			showStarHelp();
		}
		else if (evt.getSource() == setSessionsButton)
		{
			// Available only when the model has a tasInterface, which is cast to
			// DmfController.DynamicVarInterface for sending.
			if (model.tasInterface != null)
			{
				ClientLog.log("DTMD.setSessionPct");
				final LongTextField field;

				StyleUtil.Apply(field = new LongTextField(3, false));
				field.setPreferredSize(new Dimension(75, 20));
				field.setToolTipText("Set the percentage of configured sessions to apply");
				// The dialog starts at the model's current scale shown as a whole percent, so 0.75
				// shows as 75.
				field.setValue((long)(model.scale * 100.0F));
				field.setToolTipText("0 to 100");
				JLabel label = new JLabel("Sessions % to apply: ");
				JPanel panel = new JPanel();
				panel.add(label);
				panel.add(field);
				Dialogs.Validator validator = new Dialogs.Validator() {
					@Override
					public String validateInputs() {
						String sendErrorMessage = "Command failed, check run log";
						try {
							field.commitEdit();
							// Any exception here, such as one from the range check, returns its
							// message as the dialog error.
							Long p = field.getGTEandLTE("Percentage", 0L, 100L);
                            if( !((DmfController.DynamicVarInterface)model.tasInterface).setDynamicVar("_SessionsPct_", String.valueOf(p)))
                            {
                                ClientLog.log("DTMD.error Sending Sessions Pct: " + p);
                                return sendErrorMessage;
                            }

                            ClientLog.log("DTMD.ApplyingSessionsPct: " + p);
                            // Model state changes only after the send succeeds. numSessions is
                            // truncated, so 200 subscribers at 25% gives 50 sessions.
                            model.scale = p.longValue() / 100.0F;
							numSessions = (int)(model.attr.numSubscribers * p / 100.0F);
							// rows[0].sessions is updated too, because recalc copies it back into
							// numSessions.
							dmfModel.rows[0].sessions = numSessions;
							dmfModel.recalc();
                            return null;

						} catch (Exception e) {
							return e.getMessage();
						}
					}
				};
				Dialogs.ShowOkCancelInput(setSessionsButton, panel, "Set Sessions %", validator);
			}
		}
		else if (evt.getSource() == setDataButton)
		{
			if (model.tasInterface != null)
			{
				ClientLog.log("DTMD.setDataPct");
				final LongTextField field;

				StyleUtil.Apply(field = new LongTextField(3, false));
				field.setPreferredSize(new Dimension(75, 20));
				field.setToolTipText("Set the percentage of configured transaction rate to apply");
				// model.timeout holds the current data percentage here, and the upper bound comes
				// from model.minRate.
				field.setValue(model.timeout);
				field.setToolTipText("0 to " + model.minRate);
				JLabel label = new JLabel("Transaction rate % to apply: ");
				JPanel panel = new JPanel();
				panel.add(label);
				panel.add(field);
				Dialogs.Validator validator = new Dialogs.Validator() {
					@Override
					public String validateInputs() {
						String sendErrorMessage = "Command failed, check run log";
						try {
							field.commitEdit();
							Long p = field.getGTEandLTE("Percentage", 0L, model.minRate);
							DmfController.DynamicVarInterface trafficSimulator = (DmfController.DynamicVarInterface)model.tasInterface;
                            if (!trafficSimulator.setDynamicVar("_DataThroughputPct_", String.valueOf(p)))
                            {
                                ClientLog.log("DTMD.error Sending Data Pct: " + p);

                                return sendErrorMessage;
                            }

                            ClientLog.log("DTMD.ApplyingDataPct: " + p);
                            model.timeout = p;
							// A baseRate below zero marks an instance whose base has not been
							// captured yet, so the first application records the current rate.
							// Each rate then becomes base times the percentage, capped at maxRate:
							// base 10 at 50% gives 5, and base 10 at 300% gives 30 unless maxRate
							// is lower.
							for (InstanceInfo inst : model.instanceInfos)
							{
								if (inst.baseRate < 0.0F)
									inst.baseRate = inst.rate;
								float d = inst.baseRate * (model.timeout / 100.0F);
								inst.rate = d > inst.maxRate ? inst.maxRate : d;
								model.fireDataChanged();
							}

                            dmfModel.recalc();
                            return null;
						} catch (Exception e) {
							return e.getMessage();
						}
					}
				};
				Dialogs.ShowOkCancelInput(setDataButton, panel, "Set Data Profile Rate %", validator);
			}
		}
	}

	/**
	 * Returns the index of the first boundary in selectedIndexes that row is below, or 0 when
	 * there is none. With boundaries [3, 7], rows 0 to 2 give 0, rows 3 to 6 give 1, and rows from
	 * 7 on give 0.
	 */
	private int groupIndexOf(int row)
	{
		for (int i = 0; i < model.selectedIndexes.size(); ++i)
		{
			if (row < model.selectedIndexes.get(i))
				return i;
		}
		return 0;
	}

	/**
	 * Subtracts the two totals rows from row. In group 0 it returns the row itself when it is
	 * under the first boundary; in a later group it returns the offset past the previous boundary.
	 * With boundaries [3, 7], row 8 in group 1 gives 6 - 3 = 3.
	 */
	private int rowInGroup(int row, int groupIndex)
	{
		row -= 2;
		if (groupIndex == 0 && row < model.selectedIndexes.get(groupIndex))
			return row;
		else if (groupIndex > 0)
			return row - model.selectedIndexes.get(groupIndex - 1);

		return 0;
	}

	/**
	 * Compares each instance with the snapshot at the same index. Float rates use exact
	 * comparison, and mix types go through Objects.equals, so a null on both sides counts as
	 * equal.
	 */
	private boolean hasUnsavedChanges()
	{
		InstanceInfo current;
		InstanceInfo saved;

		for (int i = 0; i < model.instanceInfos.size(); ++i)
		{
			current = model.instanceInfos.get(i);
			saved = savedRows.get(i);
			if (current.rate != saved.rate || !Objects.equals(current.mixType, saved.mixType))
				return true;
		}
		return false;
	}

	/**
	 * validateRates first writes each instance's rate and mix type into its subflow. This method
	 * then stores each ordinary instance's subflow into the aData array of its group's subflow
	 * list, restarting the slot counter at 0 whenever the group index changes. Any exception, such
	 * as a slot past the array end, is logged and returned as the error.
	 */
	private String saveRates()
	{
		String error;

		if ((error = validateRates()) != null)
			return error;
		try {
            // Store each instance's subflow into its group's subflow list
			int i = 0;
			int groupIndex;
			InstanceInfo inst;
			int gindex = 0;

			for (int mnIndex = 0; mnIndex < model.instanceInfos.size(); ++mnIndex)
			{
				groupIndex = groupIndexOf(mnIndex);
				if (gindex != groupIndex) {
					gindex = groupIndex;
					i = 0;
				}

				if (!(inst = model.instanceInfos.get(mnIndex)).perMnTotals
					&& !inst.testCaseTotals)
					model.subflowLists.get(groupIndex).aData[i++] = inst.subflow;
			}

			return null;
		} catch ( Exception e) {
			ClientLog.log("DTMD.save: " + e.getMessage());
			return e.getMessage();
		}
	}

	/**
	 * Call the validate method on each row in all tables
	 * @return the first error found or null if none
	 */
	final String validateRates()
	{
		InstanceInfo inst;
		int mainflowIndex;

		// Pending edits are committed first so the typed values are checked.
		TableUtil.CompleteEdits(dmfTable);
		TableUtil.CompleteEdits(rxMixTable);
		TableUtil.CompleteEdits(txMixTable);

		// Check for rates less than 0 and greater than max rate
        for (int i = 0; i < model.instanceInfos.size(); ++i)
        {
			// Only rows changed in the mixer are range-checked. Totals rows, unedited instances
			// and instances still at their stored subflow rate are skipped.
			if ((inst = model.instanceInfos.get(i)).perMnTotals
				|| inst.testCaseTotals
				|| !inst.edited
				|| inst.rate == inst.subflow.rate)
			{
				continue;
			}

			// On the first out-of-range rate, the Instances tab is shown and that instance's row
			// and rate column are selected before the error text is returned. Nothing is written
			// in that case.
			if (inst.rate > inst.maxRate)
			{
	        	tabs.setSelectedComponent(instancesPanel);
	        	TableUtil.UpdateSelectedRows(new int[] { i + 2 }, dmfTable.getSelectionModel());
	        	dmfTable.setColumnSelectionInterval(4, 4);// transaction rate column
	        	dmfTable.requestFocus();
	        	return Strings.LTE("Transaction Rate for DMF " + inst.dmf.toString(), String.valueOf(inst.maxRate));
			} else if (inst.rate < 0.0) {
				tabs.setSelectedComponent(instancesPanel);
				TableUtil.UpdateSelectedRows(new int[] { i + 2 }, dmfTable.getSelectionModel());
				dmfTable.setColumnSelectionInterval(4, 4); // transaction rate column
				dmfTable.requestFocus();
				return Strings.GTE("Transaction Rate for DMF " + inst.dmf.toString(), "0");
			}
        }

		// Update each instance
        for (int i = 0; i < model.instanceInfos.size(); ++i)
        {
			// The second pass writes every ordinary instance's mix type and rate into its subflow.
			if ((inst = model.instanceInfos.get(i)).perMnTotals
				|| inst.testCaseTotals)
			{
				continue;
			}
        	else
        	{
        		mainflowIndex = model.mainflows.indexOf(inst.dmf);
        		ArrayList<MixInfo> mixInfoList = model.trafficMixInfos;
                // With groups, the DMF's position and its mix infos come from that group's own
                // lists instead of the model-wide ones.
                if (model.selectedIndexes.size() > 0)
                {
     				int gind = groupIndexOf(i); // group index into mixes
    		        mainflowIndex = model.mainflowLists.get(gind).indexOf(inst.dmf);
    		        mixInfoList = model.trafficMixInfoLists.get(gind);
                }

	        	// Save mix name setting
                if (!inst.subflow.mainflow.protocol.equals(inst.mixType))
                {
                	// A mix type equal to the protocol is stored as an empty string, the same
                	// default that setValueAt restores from.
                	inst.subflow.mixType = inst.mixType;
                }
                else
                {
                	inst.subflow.mixType = "";
                }

	        	// The rate is stored only when it was edited and differs from the mix info rate
	        	// for this DMF; otherwise 0.0 is stored.
	        	if (inst.edited
	        			&& (inst.rate != mixInfoList.get(mainflowIndex).rate))
	            {
	        		inst.subflow.rate = inst.rate;
	        		if (inst.rate > inst.maxRate) {
	        			ClientLog.log("DTMD.validateInfo: ");
	        		}
	            }
	        	else
	        	{
	        		inst.subflow.rate = 0.0F;
	        	}
        	}
        }

        return null;
	}

	/**
	 * Applies editability to all controls, then recalculates, resplits the panes and refreshes the
	 * button states. The tables stay enabled in both modes because isCellEditable checks editable
	 * instead.
	 */
	final void setEditable2(boolean editable)
	{
		this.editable = editable;
		tabs.setEnabled(true); // allow user to view what can't be edited
		dmfTable.setEnabled(true);
		rxMixTable.setEnabled(true);
		txMixTable.setEnabled(true);
		dmfTable.getTableHeader().setEnabled(true);
		rxMixTable.getTableHeader().setEnabled(true);
		txMixTable.getTableHeader().setEnabled(true);
		txGauge.setEnabled(editable);
		rxGauge.setEnabled(editable);
		rxSlider.setEnabled(editable);
		txSlider.setEnabled(editable);
		selectorSlider.setEnabled(editable);
    	// Slider settings
        rxSlider.setVisible(editable);
        txSlider.setVisible(editable);
        selectorSlider.setVisible(editable);
        // The sessions button needs both a non-editable mixer and session control enabled in the
        // model attributes.
        setSessionsButton.setVisible(!editable && model.attr.sessionControlEn);
        setDataButton.setVisible(!editable);
        // Tool Bar
        adjustLabel.setVisible(editable);
        decrease1Button.setVisible(editable);
        decrease10Button.setVisible(editable);
        increase1Button.setVisible(editable);
        increase10Button.setVisible(editable);
        // Graphs
        dmfModel.recalc();
        // Overall split
        mainSplit.setDividerLocation(getPreferredSize().height / 2 - 30 );
        bottomSplit.setDividerLocation(getPreferredSize().width / 2);
        // Undo
		undoButton.setEnabled(editable && (canUndo ? undoRates.size() > 1 : undoRates.size() > 2));
		// reset button
		boolean mainSelected = tabs.getSelectedIndex() == 0;
		boolean rowSelected = dmfTable.getSelectedRow() > 1;
		resetButton.setEnabled(editable && mainSelected && rowSelected);
		explainButton.setEnabled(editable && dmfModel.changed);
		if (toolComponents != null)
		{
		    toolComponents[0].setEnabled(editable && mainSelected);
		    toolComponents[1].setEnabled(editable && mainSelected);
		    toolComponents[2].setEnabled(editable && mainSelected && rowSelected);
		    toolComponents[4].setEnabled(editable && mainSelected && rowSelected);
		}
		// updateEditState runs last, so the step buttons reflect the new editable value.
		updateEditState();
	}

	/**
	 * Rereads the session counts, chooses a pipe large enough for the current throughput,
	 * recalculates and seeds the undo history. The step buttons stay off until a cell is chosen.
	 */
	public final void refreshAll()
	{
		if (model.attr.numSubscribers > 1)
		{
			numSessions = model.attr.numSubscribers;
			dmfModel.rows[0].sessions = numSessions;
		}
		else
		{
			numSessions = 1;
		}

		// With selected ids, the session count is the sum of group sessions that the DmfTableModel
		// constructor put in rows[0].
		if (model.selectedIds.size() > 0)
		{
			numSessions = dmfModel.rows[0].sessions;
		}

		// Pick the smallest pipe that holds the larger of the Tx and Rx totals
		double total = numSessions * Math.max(dmfModel.rows[0].txThroughput, dmfModel.rows[0].rxThroughput);
		// Each threshold is the next smaller pipe, so the chosen pipe is the first one larger than
		// the total. Example: 1000 sessions at 15000 kbps gives 15000000, which is above 10171187,
		// so index 2, the 25G pipe, is chosen. At or below the 1G figure the combo keeps its
		// current selection.
		if (total > 40684748)
			pipeSizeCombo.setSelectedIndex(4);
		else if (total > 25427968)
			pipeSizeCombo.setSelectedIndex(3);
		else if (total > 10171187)
			pipeSizeCombo.setSelectedIndex(2);
		else if (total > 1017118)
			pipeSizeCombo.setSelectedIndex(1);
		// The combo's action listener also recalculates when the index changes. Here pipeKbps is
		// set directly so the recalc below sees the chosen pipe either way.
		pipeKbps = DataUtil.GetLong(pipeSizes[pipeSizeCombo.getSelectedIndex()].value);
		dmfModel.recalc();
		// selector panel
		updateEditState();
		// Initial undo status
		pushUndo();
		// Disables all step buttons until a cell selection makes one adjustable.
		setAdjustEnabled(false, false);
	}

	/**
	 * The header of column 1 depends on model.enabled, so this copies the model's current name
	 * into the view column at position 1 and repaints the header.
	 */
	final void updateHeaders()
	{
		TableColumn col;
		col = dmfTable.getColumnModel().getColumn(1);
		col.setHeaderValue(dmfTable.getModel().getColumnName(1));
		dmfTable.getTableHeader().repaint();
	}

	/**
	 * Returns the position of the selected instance's DMF in model.mainflows, or -1 with a log
	 * line when no instance row is selected.
	 */
	public final int getSelectedMainflowIndex()
	{
		int row = dmfTable.getSelectedRow() - 2;

		if (row >= 0
			&& row < model.instanceInfos.size())
		{
			P_DMF.Pair pair = model.instanceInfos.get(row).dmf;
			return model.mainflows.indexOf(pair);
		}
		ClientLog.log("DTMD.getMainflowIndex BAD index : " + row);
		return -1;
	}

	/**
	 * Protocols in specialProtocols are left out of every rate calculation, mix grouping and
	 * adjustment. A null protocol counts as an ordinary one.
	 */
	private static boolean isNoMixProtocol(String protocol)
	{
		if (protocol != null && specialProtocols.contains(protocol))
			return true;

		return false;
	}

	/**
	 * Applies only with more than one group: rows 2 and 3, and rows boundary + 2 and boundary + 3
	 * for each boundary, count as header rows. With boundaries [3, 7] these are rows 2, 3, 5, 6, 9
	 * and 10.
	 */
	private boolean isGroupHeaderRow(int row)
	{
		if (model.selectedIndexes.size() > 1)
		{
			if (row == 2 || row == 3)
				return true;

		    for (int i : model.selectedIndexes)
		    {
		    	if (row == i + 2 || row == i + 3)
					return true;
		    }
		}
		return false;
	}

	/**
	 * The same search as groupIndexOf, used by the table model and by setValueAt with instance
	 * indexes.
	 */
	private int groupIndexForRow(int row)
	{
		for (int i = 0; i < model.selectedIndexes.size(); ++i)
		{
			if (row < model.selectedIndexes.get(i))
				return i;
		}
		return 0;
	}

	/**
	 * Rebuilds the Tx mix table and chart from recalc's map and moves the Tx gauge and slider.
	 * Each map value's first() is a mix's throughput and its second() the mix's packet rate. So
	 * the arrays named txMixTotal and rxMixTotal hold Tx throughput and Tx PPS here.
	 */
	private void updateTxMix(Map<String, HttpResult<Double, Double>> map, double total)
	{
		listening = false; // ignore selection while updating the table
		String[] mixNames;
		double[] txMixTotal;
		double[] rxMixTotal;
		Iterator<Map.Entry<String, HttpResult<Double, Double>>> iter;
		Map.Entry<String, HttpResult<Double, Double>> entry;
		int rowCount;
		// The selected cell is saved before the table is cleared and restored afterwards if it
		// still exists.
		int what[] = getSelection(txMixTable);
		mixNames = new String[map.size()];
		txMixTotal = new double[map.size()];
		rxMixTotal = new double[map.size()];
		iter = map.entrySet().iterator();
		rowCount = 0;
		InstanceInfo inst;
		txMixModel.clear();
		// Rows follow the map's iteration order, and dmfsByMix, percents and throughputs are
		// filled in that same order. So mix row r always maps to index r - 1 in all three.
		while (iter.hasNext())
		{
			entry = iter.next();
			mixNames[rowCount] = entry.getKey();
			txMixTotal[rowCount] = entry.getValue().first();
			rxMixTotal[rowCount] = entry.getValue().second();
			ArrayList<InstanceInfo> an = new ArrayList<InstanceInfo>();
			for (int i = 0; i < model.instanceInfos.size(); ++i)
			{
				// Each mix row lists the ordinary instances with exactly that mix type, which the
				// mix setters later rescale.
				if (!(inst = model.instanceInfos.get(i)).perMnTotals
						&& !inst.testCaseTotals
						&& !isNoMixProtocol(inst.protocol)
						&& inst.mixType.equals(mixNames[rowCount]))
				{
					an.add(inst);
				}
			}

			txMixModel.addMix(mixNames[rowCount], txMixTotal[rowCount], an, rxMixTotal[rowCount]);
			++rowCount;
		}
		txMixModel.fireTableDataChanged();
		restoreSelection(txMixTable, what);
		// The chart receives its own copy of the totals.
		double[] txMixTotal2 = new double[txMixTotal.length];
		for (int i = 0; i < txMixTotal.length; ++i)
			txMixTotal2[i] = txMixTotal[i];
		ChartPanel cp = new ChartPanel(90, mixNames, txMixTotal2);
		String[] legendNames = cp.getLabels();
		// Legend labels are mapped to their positions so updateEditState can colour the selector
		// gauge with the mix's chart colour.
		for (int i = 0; i < legendNames.length; ++i)
			txMixColors.put(legendNames[i], i);

		txChartPanel.removeAll();
		txChartPanel.add(txHeaderLabel, BorderLayout.NORTH);
		txChartPanel.add(cp, BorderLayout.CENTER);
		txChartPanel.validate();
		txChartPanel.repaint();
		// Update the slider/gauge
		totalLabel.setText("  Total Estimated Throughput for all Instances : " + total); // kbps
		// The gauge percent is the per-MN total times sessions against the pipe, truncated. For
		// example, 5000 kbps per MN with 100 sessions on the 1G pipe gives 5000 * 100.0 * 100 /
		// 1017118 = 49.
		int p = (int)(total * 100.0 * numSessions / pipeKbps);

		txGauge.setValue(p);
		// The slider is disabled during setValue so stateChanged ignores the programmatic move. It
		// is re-enabled only if the mixer is editable.
		txSlider.setEnabled(false);
		txSlider.setValue(p);
		txSlider.setEnabled(editable);
		txSliderLabel.setText("Tx " + p + "%");
		String pct1 = DoubleTextField.THREE_FRACTION_DIGITS.format(total * numSessions);
		String pct2 = DoubleTextField.THREE_FRACTION_DIGITS.format(pipeKbps - total * numSessions);
		txSlider.setToolTipText(Strings.InBoldHtml(pipeKbps + " kbps Total<br/>" + pct1 + " kbps Used<br/>" + pct2 + " kbps Remaining"));
		txSliderLabel.setToolTipText(txSlider.getToolTipText());
		txGauge.setToolTipText(txSlider.getToolTipText());
		// Above 100 percent the throughput does not fit the pipe, so the gauge turns red.
		if (p > 100)
		{
			txGauge.setForeground(Color.red);
		}
		else
		{
			txGauge.setForeground(okColor);
		}
		txGauge.validate();
		txGauge.repaint();
		// Selection events are handled again once the table is consistent.
		listening = true;
	}

	/**
	 * Mirrors updateTxMix for the Rx side with rxMixModel. The map passed in is recalc's rxMap, so
	 * the array named txMixTotal holds Rx throughput, which is what the Rx chart draws.
	 */
	private void updateRxMix(Map<String, HttpResult<Double, Double>> map, double total)
	{
		listening = false; // ignore selection while updating the table
		String[] mixNames;
		double[] txMixTotal;
		double[] rxMixTotal;
		Iterator<Map.Entry<String, HttpResult<Double, Double>>> iter;
		Map.Entry<String, HttpResult<Double, Double>> entry;
		int rowCount;
		int what[] = getSelection(rxMixTable);
		mixNames = new String[map.size()];
		txMixTotal = new double[map.size()];
		rxMixTotal = new double[map.size()];
		iter = map.entrySet().iterator();
		rowCount = 0;
		InstanceInfo inst;
		rxMixModel.clear();
		while (iter.hasNext())
		{
			entry = iter.next();
			mixNames[rowCount] = entry.getKey();
			txMixTotal[rowCount] = entry.getValue().first();
			rxMixTotal[rowCount] = entry.getValue().second();
			ArrayList<InstanceInfo> an = new ArrayList<InstanceInfo>();
			for (int i = 0; i < model.instanceInfos.size(); ++i)
			{
				if (!(inst = model.instanceInfos.get(i)).perMnTotals
						&& !inst.testCaseTotals
						&& !isNoMixProtocol(inst.protocol)
						&& inst.mixType.equals(mixNames[rowCount]))
				{
					an.add(inst);
				}
			}

			rxMixModel.addMix(mixNames[rowCount], txMixTotal[rowCount], an, rxMixTotal[rowCount]);
			++rowCount;
		}
		rxMixModel.fireTableDataChanged();
		restoreSelection(rxMixTable, what);
		double[] rxMixTotal2 = new double[txMixTotal.length];
		for (int i = 0; i < txMixTotal.length; ++i)
			rxMixTotal2[i] = txMixTotal[i];
		ChartPanel rxPanel = new ChartPanel(90, mixNames, rxMixTotal2);
		String[] legendNames = rxPanel.getLabels();
		for (int i = 0; i < legendNames.length; ++i)
			rxMixColors.put(legendNames[i], i);

		rxChartPanel.removeAll();
		rxChartPanel.add(rxHeaderLabel, BorderLayout.NORTH);
		rxChartPanel.add(rxPanel, BorderLayout.CENTER);
		rxChartPanel.validate();
		rxChartPanel.repaint();
		// Update the slider/gauge
		bottomSplit.setDividerLocation(0.5);
		totalLabel.setText("  Total Estimated Throughput for all Instances : " + total); // kbps
		int p = (int)(total * 100.0 * numSessions / pipeKbps);
		rxGauge.setValue(p);
		rxSlider.setEnabled(false);
		rxSlider.setValue(p);
		rxSlider.setEnabled(editable);
		rxSliderLabel.setText("Rx " + p + "%");
		String pct1 = DoubleTextField.THREE_FRACTION_DIGITS.format(total * numSessions);
		String pct2 = DoubleTextField.THREE_FRACTION_DIGITS.format(pipeKbps - total * numSessions);
		rxSlider.setToolTipText(Strings.InBoldHtml(pipeKbps + " kbps Total<br/>" + pct1 + " kbps Used<br/>" + pct2 + " kbps Remaining"));
		rxSliderLabel.setToolTipText(rxSlider.getToolTipText());
		rxGauge.setToolTipText(rxSlider.getToolTipText());
		if (p > 100)
		{
			rxGauge.setForeground(Color.red);
		}
		else
		{
			rxGauge.setForeground(okColor);
		}
		rxGauge.validate();
		rxGauge.repaint();
		listening = true;
	}

	private boolean adjustTotalTx(float f)
	{
		// The total is adjusted whichever row is selected, the Total row included.
		double d = dmfModel.rows[0].txThroughput;
		// The change is rounded to whole kbps before being added. For d = 1234.5 and f = 0.10,
		// round(123.45) = 123, so the target is 1357.5.
		return setTxTotal(Math.round(d * f) + d, 0, true);
	}

	/**
	 * Moves the Tx throughput of the overall row, or of one group row when all is false, to d. The
	 * change is spread over the eligible instances by their current Tx share. All new rates are
	 * computed and checked first, and they are applied only if every one is in range and at least
	 * one exceeds model.minAllowedRate.
	 */
	final boolean setTxTotal(double d, int groupIndex, boolean all)
	{
		boolean goodRates = false;
		double dd;
		double ddd;
		int selectedGroup = groupIndex;
		// Group rows follow the overall row in dmfModel.rows, hence the offset of one.
		if (!all)
			selectedGroup += 1;

		// Changes smaller than model.minAllowedRate are refused as too small to matter.
		if (Math.abs(dd = d - dmfModel.rows[selectedGroup].txThroughput) < model.minAllowedRate)
		{
			return false;// not enough difference
		}

		ArrayList<Float> newRates = new ArrayList<Float>();
		float fff;
		InstanceInfo inst;

		for (int i = 0; i < model.instanceInfos.size(); ++i)
		{
			if (!(inst = model.instanceInfos.get(i)).perMnTotals
				&& !inst.testCaseTotals
				&& (all || groupIndex == groupIndexOf(i))
				&& !isNoMixProtocol(inst.protocol)
				&& inst.hasTx())
			{
				// Each instance takes its Tx percent of the change, then converts back to a rate
				// with kbps * 1024 / (bytes * 8). With txPct 25 and a 400 kbps change, an instance
				// at 300 kbps goes to 400 kbps, and at 1000 bytes per transaction its rate becomes
				// 400 * 1024 / 8000 = 51.2.
				ddd = inst.txPct * dd / 100.0;
				fff = (float)( (inst.txThroughput + ddd) * 1024.0 / (inst.txBytes << 3) );
			    if (fff > model.minAllowedRate)
					goodRates = true;
				// A rate outside the range from model.maxRate to model.maxAllowedRate aborts the
				// whole change with an error dialog before anything is written.
				if ((fff < model.maxRate)
					|| (fff > model.maxAllowedRate))
				{
					ClientLog.log("DTMD.setTx( " + d + ") invalid rate " + fff + " for " + inst.dmf);
					Dialogs.ShowErrorDialog(this, "setTx( " + d + ") invalid rate " + fff + " for " + inst.dmf);
					return false;
				}

				newRates.add(fff);
			}
		}

		if (goodRates)
		{
			// The second loop uses the same filter in the same order, so taking from the front of
			// newRates hands each instance its own rate.
			for (int i = 0; i < model.instanceInfos.size(); ++i)
			{
				if (!(inst = model.instanceInfos.get(i)).perMnTotals
						&& !inst.testCaseTotals
						&& (all || groupIndex == groupIndexOf(i))
						&& !isNoMixProtocol(inst.protocol)
						&& inst.hasTx())
				{
					inst.rate = newRates.remove(0);
					inst.edited = true;
				}
			}

			// The snapshot records the new state; undo pops it and returns to the one before.
			pushUndo();
        	dmfModel.recalc();
			return true;
		}

		ClientLog.log("DTMD.setTx( " + d + ") not one large enough rate");
		return false;// no rates large enough to adjust
	}

	private boolean adjustTotalRx(float f)
	{
		// The total is adjusted whichever row is selected, the Total row included.
		double d = dmfModel.rows[0].rxThroughput;
		return setRxTotal(Math.round(d * f) + d, 0, true);
	}

	/**
	 * The Rx counterpart of setTxTotal. It shares the change by rxPct among instances that have Rx
	 * traffic.
	 */
	final boolean setRxTotal(double d, int groupIndex, boolean all)
	{
		boolean goodRates = false;
		double dd;
		double ddd;
		int selectedGroup = groupIndex;
		if (!all)
			selectedGroup += 1;

		if (Math.abs(dd = d - dmfModel.rows[selectedGroup].rxThroughput) < model.minAllowedRate)
		{
			return false;// not enough difference
		}

		ArrayList<Float> newRates = new ArrayList<Float>();
		float fff;
		InstanceInfo inst;

		for (int i = 0; i < model.instanceInfos.size(); ++i)
		{
			if (!(inst = model.instanceInfos.get(i)).perMnTotals
					&& !inst.testCaseTotals
					&& (all || groupIndex == groupIndexOf(i))
					&& !isNoMixProtocol(inst.protocol)
					&& inst.hasRx())
			{
				// The same conversion with Rx bytes: 200 kbps at 500 bytes per transaction is 200
				// * 1024 / 4000 = 51.2 trans/s.
				ddd = inst.rxPct * dd / 100.0;
				fff = (float)( (inst.rxThroughput + ddd) * 1024.0 / (inst.rxBytes << 3) );
				if (fff > model.minAllowedRate)
					goodRates = true;
				if ((fff < model.maxRate)
					|| (fff > model.maxAllowedRate))
				{
					ClientLog.log("DTMD.setRx( " + d + ") invalid rate " + fff + " for " + inst.dmf);
					Dialogs.ShowErrorDialog(this, "setRx( " + d + ") invalid rate " + fff + " for " + inst.dmf);
					return false;
				}

				newRates.add(fff);
			}
		}

		if (goodRates)
		{
			for (int i = 0; i < model.instanceInfos.size(); ++i)
			{
				if (!(inst = model.instanceInfos.get(i)).perMnTotals
						&& !inst.testCaseTotals
						&& (all || groupIndex == groupIndexOf(i))
						&& !isNoMixProtocol(inst.protocol)
						&& inst.hasRx())
				{
					inst.rate = newRates.remove(0);
					inst.edited = true;
				}
			}

			pushUndo();
        	dmfModel.recalc();
			return true;
		}

		ClientLog.log("DTMD.setRx( " + d + ") not one large enough rate");
		return false;// no rates large enough to adjust
	}

	/**
	 * The packet-rate form of setTxTotal. The change in Tx PPS is shared by txPpsPct, and each new
	 * rate is packets per second divided by packets per transaction. Unlike the throughput form,
	 * there is no hasTx filter.
	 */
	final boolean setTxPps2(double d, int groupIndex, boolean all)
	{
		boolean goodRates = false;
		double d2;
		float ddd;
		float fff;
		int selectedGroup = groupIndex;
		if (!all)
			selectedGroup += 1;

		if (Math.abs(d2 = d - dmfModel.rows[selectedGroup].txPps) < model.minAllowedRate)
		{
			return false;// not enough difference
		}
		float dd = (float) d2;

		ArrayList<Float> newRates = new ArrayList<Float>();
		InstanceInfo inst;

		for (int i = 0; i < model.instanceInfos.size(); ++i)
		{
			if (!(inst = model.instanceInfos.get(i)).perMnTotals
				&& !inst.testCaseTotals
				&& (all || groupIndex == groupIndexOf(i))
				&& !isNoMixProtocol(inst.protocol))
			{
				// Example: txPpsPct 50 and a change of 200 give +100, so an instance at 300 pps
				// with 4 packets per transaction gets 400 / 4 = 100 trans/s.
				ddd = inst.txPpsPct * dd / 100.0F;
				fff = (float)( (inst.txPps + ddd) / inst.txPpt);
			    if (fff > model.minAllowedRate)
				{
					goodRates = true;
				}

			    if (fff < model.maxRate || fff > model.maxAllowedRate)
				{
					ClientLog.log("DTMD.setTxPps( " + d + ") invalid rate " + fff + " for " + inst.dmf);
					Dialogs.ShowErrorDialog(this, "setTxPps( " + d + ") invalid rate " + fff + " for " + inst.dmf);
					return false;
				}

				newRates.add(Float.valueOf(fff));
			}
		}

		if (goodRates)
		{
			for (int i = 0; i < model.instanceInfos.size(); ++i)
			{
				if (!(inst = model.instanceInfos.get(i)).perMnTotals
						&& !inst.testCaseTotals
						&& (all || groupIndex == groupIndexOf(i))
						&& !isNoMixProtocol(inst.protocol))
				{
					inst.rate = newRates.remove(0);
					inst.edited = true;
				}
			}

			pushUndo();
        	dmfModel.recalc();
			return true;
		}

		ClientLog.log("DTMD.setTxPps( " + d + ") not one large enough rate");
		return false;// no rates large enough to adjust
	}

	/**
	 * The Rx counterpart of setTxPps2, using rxPpsPct and rxPpt.
	 */
	final boolean setRxPps2(double d, int groupIndex, boolean all)
	{
		boolean goodRates = false;
		double d2;
		float ddd;
		float fff;
		int selectedGroup = groupIndex;
		if (!all)
			selectedGroup += 1;

		if (Math.abs(d2 = d - dmfModel.rows[selectedGroup].rxPps) < model.minAllowedRate)
		{
			return false;// not enough difference
		}
		float dd = (float) d2;

		ArrayList<Float> newRates = new ArrayList<Float>();
		InstanceInfo inst;

		for (int i = 0; i < model.instanceInfos.size(); ++i)
		{
			if (!(inst = model.instanceInfos.get(i)).perMnTotals
					&& !inst.testCaseTotals
					&& (all || groupIndex == groupIndexOf(i))
					&& !isNoMixProtocol(inst.protocol))
			{
				ddd = inst.rxPpsPct * dd / 100.0F;
				fff = (float)( (inst.rxPps + ddd) / inst.rxPpt);
				if (fff > model.minAllowedRate)
					goodRates = true;

			    if (fff < model.maxRate || fff > model.maxAllowedRate)
				{
					ClientLog.log("DTMD.setRxPps( " + d + ") invalid rate " + fff + " for " + inst.dmf);
					Dialogs.ShowErrorDialog(this, "setRxPps( " + d + ") invalid rate " + fff + " for " + inst.dmf);
					return false;
				}

				newRates.add(Float.valueOf(fff));
			}
		}

		if (goodRates)
		{
			for (int i = 0; i < model.instanceInfos.size(); ++i)
			{
				if (!(inst = model.instanceInfos.get(i)).perMnTotals
						&& !inst.testCaseTotals
						&& (all || groupIndex == groupIndexOf(i))
						&& !isNoMixProtocol(inst.protocol))
				{
					inst.rate = newRates.remove(0);
					inst.edited = true;
				}
			}

			pushUndo();
        	dmfModel.recalc();
			return true;
		}

		ClientLog.log("DTMD.setRxPps( " + d + ") not one large enough rate");
		return false;// no rates large enough to adjust
	}

	/**
	 * Multiplies the selected instance's rate by 1 + f with no range check; validateRates catches
	 * out-of-range results on save. No-mix protocols report success without changing anything.
	 */
	private boolean adjustDmfRate(float f)
	{
		int selectedRow;

		if ((selectedRow = dmfTable.getSelectedRow()) >= 2)
		{
			InstanceInfo inst = model.instanceInfos.get(selectedRow - 2);

			if (isNoMixProtocol(inst.protocol))
				return true;

			float r = inst.rate;
			r += r * f;
			model.instanceInfos.get(selectedRow - 2).rate = r;
			model.instanceInfos.get(selectedRow - 2).edited = true;
			pushUndo();
        	dmfModel.recalc();
			return true;
		}
		return false;
	}

	/**
	 * Adds f as percentage points to the selected instance's Tx share and hands the target to
	 * setDmfTxPct. Header rows are refused, and results outside model.minIndex to model.minRate
	 * are rejected with a message.
	 */
	private boolean adjustDmfTxPct(float f)
	{
		int selectedRow;

		if (isGroupHeaderRow(selectedRow = dmfTable.getSelectedRow()))
			return false;

		if (selectedRow >= 2)
		{
			float ref;
			InstanceInfo inst = model.instanceInfos.get(selectedRow - 2);

			if (isNoMixProtocol(inst.protocol))
				return true;

			float l = inst.txPct;
			ref = l + f * 100.0F;
			if (ref < model.minIndex || ref > model.minRate)
			{
				ClientLog.log("DTMD.adjustDmfTxPct( " + f + ")" + inst.dmf.toString() + unadjustableMessage);
				JOptionPane.showMessageDialog(this, unadjustableMessage);
				return false;
			}

			return setDmfTxPct(inst, ref);
		}

		return false;
	}

	/**
	 * Gives h1 f percent of the overall Tx throughput and spreads the rest over the other
	 * instances by their current Tx shares, keeping the total fixed. Worked through: a 1000 kbps
	 * total with f 40 gives h1 400 kbps, which at 500 bytes is 400 * 1024 / 4000 = 102.4 trans/s.
	 * An instance holding 30 of the others' 60 points gets half of 600 kbps, which at 1000 bytes
	 * is 38.4 trans/s.
	 */
	final boolean setDmfTxPct(InstanceInfo h1, float f)
	{
		double d1;
		float f1 = (float)( (d1 = (dmfModel.rows[0].txThroughput * f / 100.0)) * 1024.0 / (h1.txBytes << 3) );
		// A target of 1 kbps or less, or a rate above model.maxAllowedRate, is refused before
		// anything else is computed.
		boolean axiom = d1 <= 1.0;
		if (axiom || f1 > model.maxAllowedRate)
		{
			ClientLog.log("DTMD.setDmfTxPct( " + h1.dmf.toString() + ", " + f + ") results in invalid rate " + f1);
			JOptionPane.showMessageDialog(this, "New % would result in invalid DMF transaction rate");
			return false;
		}

		// The remaining throughput is kept as kbps * 1024, so dividing by bytes * 8 below yields a
		// rate directly.
		double d2 = (dmfModel.rows[0].txThroughput - d1) * 1024.0;
		float r1 = 0.0F;

		InstanceInfo h2;

		for (int i = 0; i < model.instanceInfos.size(); ++i)
		{
			// r1 is the sum of the other instances' Tx shares, the denominator for each one's
			// portion of the remainder.
			if (!isNoMixProtocol((h2 = model.instanceInfos.get(i)).protocol)
				&& h2 != h1
				&& h2.rate > 0.0F)
			{
				r1 += h2.txPct;
			}
		}

		axiom = false;
		ArrayList<Float> ratesList = new ArrayList<Float>();

		for (int i = 0; i < model.instanceInfos.size(); ++i)
		{
			if (!isNoMixProtocol((h2 = model.instanceInfos.get(i)).protocol)
				&& h2 != h1
				&& h2.txPct > 0.0F)
			{
				float ff;

				if ((ff = (float)(d2 * (h2.txPct / r1) / (h2.txBytes << 3))) > model.minAllowedRate)
					axiom = true;

				if ((ff < model.maxRate) || (ff > model.maxAllowedRate))
				{
					ClientLog.log("DTMD.setDmfTxPct( " + h1.dmf.toString() + ", " + f + ") invalid rate " + ff + " for " + h2.dmf.toString());
					return false;
				}
				ratesList.add(ff);
			}
		}

		// Nothing is written unless every other rate was in range and at least one exceeded
		// model.minAllowedRate.
		if (axiom)
		{
			h1.rate = f1;
			h1.edited = true;

			for (int i = 0; i < model.instanceInfos.size(); ++i)
			{
				if (!isNoMixProtocol((h2 = model.instanceInfos.get(i)).protocol)
						&& h2 != h1
						&& h2.txPct > 0.0F)
				{
					h2.rate = ratesList.remove(0);
					h2.edited = true;
				}
			}
		}
		else
		{
			ClientLog.log("DTMD.setDmfTxPct( " + h1.dmf.toString() + ", " + f + ") not one large enough rate");
			return false;
		}

		pushUndo();
    	dmfModel.recalc();
		return true;
	}

	private boolean adjustDmfRxPct(float f)
	{
		int selectedRow;

		if (isGroupHeaderRow(selectedRow = dmfTable.getSelectedRow()))
			return false;

		if (selectedRow >= 2)
		{
			float ref;
			InstanceInfo inst = model.instanceInfos.get(selectedRow - 2);

			if (isNoMixProtocol(inst.protocol))
				return true;

			float o = inst.rxPct;
			ref = o + f * 100.0F;
			if (ref < model.minIndex || ref > model.minRate)
			{
				ClientLog.log("DTMD.adjustDmfRxPct( " + f + ")" + inst.dmf.toString() + unadjustableMessage);
				JOptionPane.showMessageDialog(this, unadjustableMessage);
				return false;
			}
			return setDmfRxPct(inst, ref);
		}

		return false;
	}

	/**
	 * The Rx counterpart of setDmfTxPct. It also refuses when h1 is already at the computed rate,
	 * and it shows a message for each refusal.
	 */
	final boolean setDmfRxPct(InstanceInfo h1, float f)
	{
		float f1_1;
		float f1_2 = (f1_1 = (float)(dmfModel.rows[0].rxThroughput * f / 100.0)) * 1024.0F / (h1.rxBytes << 3);
		boolean axiom = f1_1 <= 1.0F;
		if (axiom || f1_2 > model.maxAllowedRate)
		{
			ClientLog.log("DTMD.setDmfRxPct( " + h1.dmf.toString() + ", " + f + ") results in invalid rate " + f1_2);
			JOptionPane.showMessageDialog(this, "New % would result in invalid DMF transaction rate");
			return false;
		}

		float f2;
		double d1 = (dmfModel.rows[0].rxThroughput - f1_1) * 1024.0;
		float r1 = 0.0F;
		InstanceInfo h2;

		for (int i = 0; i < model.instanceInfos.size(); ++i)
		{
			if (!isNoMixProtocol((h2 = model.instanceInfos.get(i)).protocol)
					&& h2 != h1
					&& h2.rate > 0.0F)
			{
				r1 += h2.rxPct;
			}
		}

		axiom = false;
		ArrayList<Float> ratesList = new ArrayList<Float>();
		for (int i = 0; i < model.instanceInfos.size(); ++i)
		{
			if ((h2 = model.instanceInfos.get(i)) != h1
						&& h2.rxPct > 0.0F
						&& !isNoMixProtocol(h2.protocol))
			{
				if ((f2 = (float)(d1 * (h2.rxPct / r1) / (h2.rxBytes << 3))) > model.minAllowedRate)
					axiom = true;

				if ((f2 < model.maxRate) || (f2 > model.maxAllowedRate))
				{
					ClientLog.log("DTMD.setDmfRxPct( " + h1.dmf.toString() + ", " + f + ") invalid rate " + f2 + " for " + h2.dmf.toString());
					Dialogs.ShowErrorDialog(this, "DTMD.setDmfRxPct( " + h1.dmf.toString() + ", " + f + ") invalid rate " + f2 + " for " + h2.dmf.toString());
					return false;
				}

				ratesList.add(f2);
			}
		}

		if ((h1.rate != f1_2) && axiom)
		{
			h1.rate = f1_2;
			h1.edited = true;

			for (int i = 0; i < model.instanceInfos.size(); ++i)
			{
				if (!isNoMixProtocol((h2 = model.instanceInfos.get(i)).protocol)
						&& h2 != h1
						&& h2.rxPct > 0.0F)
				{
					h2.rate = ratesList.remove(0);
					h2.edited = true;
				}
			}
		}
		else
		{
			ClientLog.log("DTMD.setDmfRxPct( " + h1.dmf.toString() + ", " + f + ") not one large enough rate");
			Dialogs.ShowErrorDialog(this, "DTMD.setDmfRxPct( " + h1.dmf.toString() + ", " + f + ") not one large enough rate");
			return false;
		}

		pushUndo();
    	dmfModel.recalc();
		return true;
	}

	/**
	 * Sets h1's rate from a target Tx packet rate: rate = pps / packets per transaction, so 120
	 * pps at 4 per transaction is 30 trans/s. Out-of-range rates are refused with a message. An
	 * unchanged rate returns false without an undo entry.
	 */
	final boolean setDmfTxPps(InstanceInfo h1, float f)
	{
		float f1;
		if ((f1 = f / h1.txPpt) <= model.minAllowedRate || f1 > model.maxAllowedRate)
		{
			ClientLog.log("DTMD.setDmfTxPps( " + h1.dmf.toString() + ", " + f + ") results in invalid rate " + f1);
			JOptionPane.showMessageDialog(this, "New % would result in invalid DMF transaction rate");
			return false;
		}

		if (h1.rate != f1)
		{
			h1.rate = f1;
			h1.edited = true;
		}
		else
		{
			return false;
		}

		pushUndo();
    	dmfModel.recalc();
		return true;
	}

	/**
	 * The Rx counterpart of setDmfTxPps, using rxPpt.
	 */
	final boolean setDmfRxPps(InstanceInfo h1, float f)
	{
		float f1;
		if ((f1 = f / h1.rxPpt) <= model.minAllowedRate || f1 > model.maxAllowedRate)
		{
			ClientLog.log("DTMD.setDmfRxPps( " + h1.dmf.toString() + ", " + f + ") results in invalid rate " + f1);
			JOptionPane.showMessageDialog(this, "New % would result in invalid DMF transaction rate");
			return false;
		}

		if (h1.rate != f1)
		{
			h1.rate = f1;
			h1.edited = true;
		}
		else
		{
			return false;
		}

		pushUndo();
        dmfModel.recalc();
		return true;
	}

	/**
	 * Scales the selected instance's Tx throughput by 1 + f and passes the target to setDmfTxThr.
	 * A negative target is refused.
	 */
	private boolean adjustDmfTxThr(float f)
	{
		int selectedRow;

		if (isGroupHeaderRow(selectedRow = dmfTable.getSelectedRow()))
			return false;

		if (selectedRow >= 2)
		{
			double ref;
			InstanceInfo inst = model.instanceInfos.get(selectedRow - 2);

			if (isNoMixProtocol(inst.protocol))
				return true;

			double k = inst.txThroughput;
			ref = k + k * f;
			if (ref < 0.0)
			{
				ClientLog.log("DTMD.adjustDmfTxThr( " + f + ") results in negative throughput");
				JOptionPane.showMessageDialog(this, "Adjustment results in negative throughput, edit DMF transaction rates directly");
				return false;
			}

			return setDmfTxThr(inst, ref);
		}

		return false;
	}

	/**
	 * Converts a Tx throughput target to a rate with kbps * 1024 / (bytes * 8), so 200 kbps at 800
	 * bytes gives 32 trans/s. The rate must be above model.minAllowedRate and at most
	 * model.maxAllowedRate, and an unchanged rate adds no undo entry.
	 */
	final boolean setDmfTxThr(InstanceInfo h1, double d)
	{
		float f1;
		if ((f1 = (float)(d * 1024.0 / (h1.txBytes << 3))) <= model.minAllowedRate || f1 > model.maxAllowedRate)
		{
			ClientLog.log("DTMD.setDmfTxThr( " + h1.dmf.toString() + ", " + d + ") results in invalid rate " + f1);
			JOptionPane.showMessageDialog(this, "New % would result in invalid DMF transaction rate");
			return false;
		}

		if (h1.rate != f1)
		{
			h1.rate = f1;
			h1.edited = true;
		}
		else
		{
			return false;
		}

		pushUndo();
    	dmfModel.recalc();
		return false;
	}

	/**
	 * The Rx counterpart of adjustDmfTxThr.
	 */
	private boolean adjustDmfRxThr(float f)
	{
		int selectedRow;

		if (isGroupHeaderRow(selectedRow = dmfTable.getSelectedRow()))
			return false;

		if (selectedRow >= 2)
		{
			double ref;
			InstanceInfo inst = model.instanceInfos.get(selectedRow - 2);

			if (isNoMixProtocol(inst.protocol))
				return true;

			double k = inst.rxThroughput;
			ref = k + k * f;
			if (ref < 0.0)
			{
				ClientLog.log("DTMD.adjustDmfRxThr( " + f + ") results in negative throughput");
				JOptionPane.showMessageDialog(this, "Adjustment results in negative throughput, edit DMF transaction rates directly");
				return false;
			}
			return setDmfRxThr(inst, ref);
		}

		return false;
	}

	/**
	 * The Rx counterpart of setDmfTxThr, using rxBytes.
	 */
	final boolean setDmfRxThr(InstanceInfo h1, double d)
	{
		float f1;
		if ((f1 = (float)(d * 1024.0 / (h1.rxBytes << 3))) <= model.minAllowedRate || f1 > model.maxAllowedRate)
		{
			ClientLog.log("DTMD.setDmfRxThr( " + h1.dmf.toString() + ", " + d + ") results in invalid rate " + f1);
			JOptionPane.showMessageDialog(this, "New % would result in invalid DMF transaction rate");
			return false;
		}

		if (h1.rate != f1)
		{
			h1.rate = f1;
			h1.edited = true;
		}
		else
		{
			return false;
		}

		pushUndo();
    	dmfModel.recalc();
		return true;
	}

	/**
	 * Row 0 of the mix table is Total, so row r is mix r - 1. f is added as percentage points to
	 * that mix's share, and the result is bounds-checked before setMixTxPct does the work.
	 */
	private boolean adjustMixTxPct(float f)
	{
		int selectedRow;
		Double mixThp;
		Double ref;

		if (isGroupHeaderRow(selectedRow = txMixTable.getSelectedRow()))
			return false;

		if (selectedRow > 0)
		{
			mixThp = txMixModel.percents.get(selectedRow - 1);
			if ((ref = mixThp + f * 100.0F) < model.minIndex || ref > model.minRate)
			{
				ClientLog.log("DTMD.adjustMixTxPct( " + f + ") " + unadjustableMessage);
				JOptionPane.showMessageDialog(this, unadjustableMessage);
				return false;
			}

			return setMixTxPct(selectedRow - 1, ref.floatValue());
		}
		return false;
	}

	/**
	 * Gives one mix f percent of the overall Tx throughput and shares the remainder among the
	 * other mixes by their current percents; inside each mix, throughputShares splits the amount.
	 * Example: with a 1000 kbps total, setting mix A to 60 gives A 600 kbps and leaves 400. Other
	 * mixes at 30 and 10 percent get 300 and 100. An instance carrying half of the 300 kbps mix's
	 * throughput at 1000 bytes runs 150 * 1024 / 8000 = 19.2 trans/s.
	 */
	final boolean setMixTxPct(int mixIndex, float f)
	{
		if (f < model.minIndex || f > model.minRate)
		{
			ClientLog.log("DTMD.setMixTxPct( " + mixIndex + ",) " + unadjustableMessage);
			JOptionPane.showMessageDialog(this, unadjustableMessage);
			return false;
		}

		boolean axiom = false;
		double d1 = dmfModel.rows[0].txThroughput * f / 100.0;
		double d2 = dmfModel.rows[0].txThroughput - d1;
		float[][] _fs = throughputShares(txMixModel.dmfsByMix.get(mixIndex));
		InstanceInfo inst;

		// Check the rates of the selected mix
		for (int i = 0; i < _fs[0].length; ++i)
		{
			if ((inst = txMixModel.dmfsByMix.get(mixIndex).get(i)).txPct > 0.0F)
			{
				float f1_1;
				if ((f1_1 = (float)(d1 * _fs[0][i] / 100.0 * 1024.0 / (inst.txBytes << 3))) > model.minAllowedRate)
					axiom = true;

				// Here each instance's own maxRate also caps the new rate, on top of the
				// model-wide range.
				if ((f1_1 < model.maxRate) || (f1_1 > model.maxAllowedRate) || (f1_1 > inst.maxRate))
				{
					ClientLog.log("DTMD.setMixTxPct( " + mixIndex + "," + f + ") for DMF " + inst.dmf + ", " + unadjustableMessage);
					JOptionPane.showMessageDialog(this, inst.dmf + ", " + unadjustableMessage);
					return false;
				}
			}
		}

		// f1 is the sum of the other mixes' positive percents, used to normalise their shares of
		// the remainder.
		float f1 = 0.0F;
		for (int i = 0; i < txMixModel.dmfsByMix.size(); ++i)
		{
			if (i != mixIndex
				&& txMixModel.percents.get(i).doubleValue() > 0.0)
			{
				f1 += txMixModel.percents.get(i).floatValue();
			}
		}

		// Check the rates of the other mixes sharing the remaining throughput
		float[] _fs1 = new float[txMixModel.dmfsByMix.size()];
		for (int i = 0; i < txMixModel.dmfsByMix.size(); ++i)
		{
			if (i != mixIndex
				&& txMixModel.percents.get(i).doubleValue() > 0.0)
			{
				_fs1[i] = txMixModel.percents.get(i).floatValue() / f1;
				double d3 = d2 * _fs1[i];
				float[][] _fs2 = throughputShares(txMixModel.dmfsByMix.get(i));

				for (int j = 0; j < _fs2[0].length; ++j)
				{
					if ((inst = txMixModel.dmfsByMix.get(i).get(j)).txPct > 0.0F)
					{
						float f2;
						if ((f2 = (float)(d3 * _fs2[0][j] / 100.0 * 1024.0 / (inst.txBytes << 3))) > model.minAllowedRate)
							axiom = true;

						if ((f2 < model.maxRate) || (f2 > model.maxAllowedRate) || (f2 > inst.maxRate))
						{
							ClientLog.log("DTMD.setMixTxPct( " + mixIndex + "," + f + ") for DMF " + inst.dmf + ", " + unadjustableMessage);
							JOptionPane.showMessageDialog(this, inst.dmf + ", " + unadjustableMessage);
							return false;
						}
					}
				}
			}
		}

		// The write phase repeats the same calculations, so only rates that passed both checks
		// above are applied.
		if (axiom)
		{
			_fs = throughputShares(txMixModel.dmfsByMix.get(mixIndex));
			for (int j = 0; j < _fs[0].length; ++j)
			{
				if ((inst = txMixModel.dmfsByMix.get(mixIndex).get(j)).txPct > 0.0F)
				{
					inst.rate = (float)(d1 * _fs[0][j] / 100.0 * 1024.0 / (inst.txBytes << 3));
					inst.edited = true;
				}
			}
			for (int o = 0; o < txMixModel.dmfsByMix.size(); ++o)
			{
				if (o != mixIndex
					&& txMixModel.percents.get(o).doubleValue() > 0.0)
				{
					_fs1[o] = txMixModel.percents.get(o).floatValue() / f1;
					float f2 = (float)(d2 * _fs1[o]);
					float[][] _fs3 = throughputShares(txMixModel.dmfsByMix.get(o));

					for (int j = 0; j < _fs3[0].length; ++j)
					{
						if ((inst = txMixModel.dmfsByMix.get(o).get(j)).txPct > 0.0F)
						{
							inst.rate = f2 * _fs3[0][j] / 100.0F * 1024.0F / (inst.txBytes << 3);
							inst.edited = true;
						}
					}
				}
			}

			pushUndo();
	    	dmfModel.recalc();
			return true;
		}

		return false;
	}

	private boolean adjustMixRxPct(float f)
	{
		int selectedRow;
		Double mixRxPpt;
		Double ref;

		if (isGroupHeaderRow(selectedRow = rxMixTable.getSelectedRow()))
			return false;

		if (selectedRow > 0)
		{
			mixRxPpt = rxMixModel.percents.get(selectedRow - 1);
			if ((ref = mixRxPpt + f * 100.0F) < model.minIndex || ref > model.minRate)
			{
				ClientLog.log("DTMD.adjustMixRxPct( " + f + ") " + unadjustableMessage);
				JOptionPane.showMessageDialog(this, unadjustableMessage);
				return false;
			}
			return setMixRxPct(selectedRow - 1, ref.floatValue());
		}

		return false;
	}

	/**
	 * The Rx counterpart of setMixTxPct, using row [1] of the shares.
	 */
	final boolean setMixRxPct(int mixIndex, float f)
	{
		if (f < model.minIndex || f > model.minRate)
		{
			ClientLog.log("DTMD.setMixRxPct( " + mixIndex + "," + f + ") " + unadjustableMessage);
			JOptionPane.showMessageDialog(this, unadjustableMessage);
			return false;
		}

		boolean axiom = false;
		double d1 = dmfModel.rows[0].rxThroughput * f / 100.0;
		double d2 = dmfModel.rows[0].rxThroughput - d1;
		float[][] _fs = throughputShares(rxMixModel.dmfsByMix.get(mixIndex));
		InstanceInfo inst;

		// Check the rates of the selected mix
		for (int i = 0; i < _fs[1].length; ++i)
		{
			if ((inst = rxMixModel.dmfsByMix.get(mixIndex).get(i)).rxPct > 0.0F)
			{
				float f1_1;
				if ((f1_1 = (float)(d1 * _fs[1][i] / 100.0 * 1024.0 / (inst.rxBytes << 3))) > model.minAllowedRate)
					axiom = true;

				if ((f1_1 < model.maxRate) || (f1_1 > model.maxAllowedRate) || (f1_1 > inst.maxRate))
				{
					ClientLog.log("DTMD.setMixRxPct( " + mixIndex + "," + f + ") for DMF " + inst.dmf + ", " + unadjustableMessage);
					JOptionPane.showMessageDialog(this, inst.dmf + ", " + unadjustableMessage);
					return false;
				}
			}
		}

		float f1 = 0.0F;
		for (int i = 0; i < rxMixModel.dmfsByMix.size(); ++i)
		{
			if ((i != mixIndex)
					&& rxMixModel.percents.get(i).doubleValue() > 0.0)
			{
				f1 += rxMixModel.percents.get(i).floatValue();
			}
		}

		// Check the rates of the other mixes sharing the remaining throughput
		float[] _fs1 = new float[rxMixModel.dmfsByMix.size()];
		for (int i = 0; i < rxMixModel.dmfsByMix.size(); ++i)
		{
			if (i != mixIndex
					&& rxMixModel.percents.get(i).doubleValue() > 0.0)
			{
				_fs1[i] = rxMixModel.percents.get(i).floatValue() / f1;
				double d3 = d2 * _fs1[i];
				float[][] _fs2 = throughputShares(rxMixModel.dmfsByMix.get(i));

				for (int j = 0; j < _fs2[1].length; ++j)
				{
					if ((inst = rxMixModel.dmfsByMix.get(i).get(j)).rxPct > 0.0F)
					{
						float f2;
						if ((f2 = (float)(d3 * _fs2[1][j] / 100.0 * 1024.0 / (inst.rxBytes << 3))) > model.minAllowedRate)
							axiom = true;

						if ((f2 < model.maxRate) || (f2 > model.maxAllowedRate) || (f2 > inst.maxRate))
						{
							ClientLog.log("DTMD.setMixRxPct( " + mixIndex + "," + f + ") for DMF " + inst.dmf + ", " + unadjustableMessage);
							JOptionPane.showMessageDialog(this, inst.dmf + ", " + unadjustableMessage);
							return false;
						}
					}
				}
			}
		}

		if (axiom)
		{
			_fs = throughputShares(rxMixModel.dmfsByMix.get(mixIndex));
			for (int j = 0; j < _fs[1].length; ++j)
			{
				if ((inst = rxMixModel.dmfsByMix.get(mixIndex).get(j)).rxPct > 0.0F)
				{
					inst.rate = (float)(d1 * _fs[1][j] / 100.0 * 1024.0 / (inst.rxBytes << 3));
					inst.edited = true;
				}
			}
			for (int i = 0; i < rxMixModel.dmfsByMix.size(); ++i)
			{
				if (i != mixIndex
						&& rxMixModel.percents.get(i).doubleValue() > 0.0)
				{
					_fs1[i] = rxMixModel.percents.get(i).floatValue() / f1;
					double d3 = d2 * _fs1[i];
					float[][] _fs3 = throughputShares(rxMixModel.dmfsByMix.get(i));

					for (int j = 0; j < _fs3[1].length; ++j)
					{
						if ((inst = rxMixModel.dmfsByMix.get(i).get(j)).rxPct > 0.0F)
						{
							inst.rate = (float)(d3 * _fs3[1][j] / 100.0 * 1024.0 / (inst.rxBytes << 3));
							inst.edited = true;
						}
					}
				}
			}

			pushUndo();
	    	dmfModel.recalc();
			return true;
		}

		return false;
	}

	/**
	 * Scales the selected mix's per-MN Tx throughput by 1 + f and sets it through setMixTxThr. A
	 * negative result is refused.
	 */
	private boolean adjustMixTxThr(float f)
	{
		int selectedRow;
		Double d1;
		Double ddd;

		if (isGroupHeaderRow(selectedRow = txMixTable.getSelectedRow()))
			return false;

		if (selectedRow > 0)
		{
			d1 = txMixModel.throughputs.get(selectedRow - 1);
			if ((ddd = d1 + d1 * f) < 0.0)
			{
				ClientLog.log("DTMD.adjustMixTxThr( " + f + ") results in negative throughput");
				JOptionPane.showMessageDialog(this, "Adjustment results in negative throughput, edit DMF transaction rates directly");
				return false;
			}
			setMixTxThr(selectedRow - 1, (double) ddd.floatValue());

			return true;
		}
		return false;
	}

	/**
	 * Sets one mix's Tx throughput to d1 kbps by giving each instance its current share; no range
	 * checks are done here. Example: a mix target of 800 kbps and an instance with a 25 percent
	 * share at 2000 bytes give 200 * 1024 / 16000 = 12.8 trans/s.
	 */
	final boolean setMixTxThr(int mixIndex, double d1)
	{
		float[][] _fs = throughputShares(txMixModel.dmfsByMix.get(mixIndex));
		InstanceInfo inst;

		for (int j = 0; j < _fs[0].length; ++j)
		{
			if ((inst = txMixModel.dmfsByMix.get(mixIndex).get(j)).txPct > 0.0F)
			{
				inst.rate = (float)(d1 * _fs[0][j] / 100.0 * 1024.0 / (inst.txBytes << 3));
				inst.edited = true;
			}
		}

		pushUndo();
    	dmfModel.recalc();
		return true;
	}

	private boolean adjustMixRxThr(float f)
	{
		int selectedRow;
		Double d1;
		Double ddd;

		if (isGroupHeaderRow(selectedRow = rxMixTable.getSelectedRow()))
			return false;

		if (selectedRow > 0)
		{
			d1 = rxMixModel.throughputs.get(selectedRow - 1);
			if ((ddd = d1 + d1 * f) < 0.0)
			{
				ClientLog.log("DTMD.adjustMixRxThr( " + f + ") results in negative throughput");
				JOptionPane.showMessageDialog(this, "Adjustment results in negative throughput, edit DMF transaction rates directly");
				return false;
			}
			return setMixRxThr(selectedRow - 1, (double) ddd.floatValue());
		}
		return false;
	}

	/**
	 * The Rx counterpart of setMixTxThr.
	 */
	final boolean setMixRxThr(int mixIndex, double d1)
	{
		float[][] _fs = throughputShares(rxMixModel.dmfsByMix.get(mixIndex));
		InstanceInfo inst;

		for (int j = 0; j < _fs[1].length; ++j)
		{
			if ((inst = rxMixModel.dmfsByMix.get(mixIndex).get(j)).rxPct > 0.0F)
			{
				inst.rate = (float)(d1 * _fs[1][j] / 100.0 * 1024.0 / (inst.rxBytes << 3));
				inst.edited = true;
			}
		}

		pushUndo();
    	dmfModel.recalc();
		return true;
	}

	/**
	 * The packet-rate form: each instance gets its share of d1 pps from ppsShares, divided by its
	 * packets per transaction.
	 */
	final boolean setMixTxPps(int mixIndex, double d1)
	{
		float[][] _fs = ppsShares(txMixModel.dmfsByMix.get(mixIndex));
		InstanceInfo inst;

		for (int j = 0; j < _fs[0].length; ++j)
		{
			if ((inst = txMixModel.dmfsByMix.get(mixIndex).get(j)).txPpsPct > 0.0F)
			{
				inst.rate = (float)(d1 * _fs[0][j] / 100.0 / inst.txPpt);
				inst.edited = true;
			}
		}

		pushUndo();
    	dmfModel.recalc();
		return true;
	}

	final boolean setMixRxPps(int mixIndex, double d1)
	{
		float[][] _fs = ppsShares(rxMixModel.dmfsByMix.get(mixIndex));
		InstanceInfo inst;

		for (int j = 0; j < _fs[1].length; ++j)
		{
			if ((inst = rxMixModel.dmfsByMix.get(mixIndex).get(j)).rxPpsPct > 0.0F)
			{
				inst.rate = (float)(d1 * _fs[1][j] / 100.0 / inst.rxPpt);
				inst.edited = true;
			}
		}

		pushUndo();
    	dmfModel.recalc();
		return true;
	}

	/**
	 * Returns two rows of percentages aligned with the list. Row [0] holds each instance's share
	 * of the list's total Tx throughput, and row [1] its share of Rx throughput. Totals rows and
	 * no-mix protocols stay at 0 and are excluded from the sums. Example: 300 and 100 kbps give 75
	 * and 25.
	 */
	private float[][] throughputShares(ArrayList<InstanceInfo> ah)
	{
		float[][] _fs = new float[2][ah.size()];
		double d1 = 0.0;
		double d2 = 0.0;
		InstanceInfo inst;

		for (InstanceInfo h1 : ah)
		{
			if (!(inst = h1).perMnTotals
				&& !inst.testCaseTotals
				&& !isNoMixProtocol(inst.protocol))
			{
				d1 += inst.txThroughput;
				d2 += inst.rxThroughput;
			}
		}

		for (int i = 0; i < ah.size(); ++i)
		{
			if (!(inst = ah.get(i)).perMnTotals
				&& !inst.testCaseTotals
				&& !isNoMixProtocol(inst.protocol))
			{
				_fs[0][i] = (float)(inst.txThroughput * 100.0 / d1);
				_fs[1][i] = (float)(inst.rxThroughput * 100.0 / d2);
			}
		}

		return _fs;
	}

	/**
	 * The same as throughputShares, but weighted by packets per second.
	 */
	private float[][] ppsShares(ArrayList<InstanceInfo> ah)
	{
		float[][] _fs = new float[2][ah.size()];
		float f2 = 0.0F;
		float f3 = 0.0F;
		InstanceInfo inst;

		for (InstanceInfo h1 : ah)
		{
			if (!(inst = h1).perMnTotals
				&& !inst.testCaseTotals
				&& !isNoMixProtocol(inst.protocol))
			{
				f2 = (float)(f2 + inst.txPps);
				f3 = (float)(f3 + inst.rxPps);
			}
		}

		for (int i = 0; i < ah.size(); ++i)
		{
			if (!(inst = ah.get(i)).perMnTotals
				&& !inst.testCaseTotals
				&& !isNoMixProtocol(inst.protocol))
			{
				_fs[0][i] = (float)(inst.txPps * 100.0 / f2);
				_fs[1][i] = (float)(inst.rxPps * 100.0 / f3);
			}
		}

		return _fs;
	}

	/**
	 * Returns the selected row and column as a two-element array for restoreSelection.
	 */
	static int[] getSelection(JTable table)
	{
		int[] what = new int[2];

		what[0] = table.getSelectedRow();
		what[1] = table.getSelectedColumn();
		return what;
	}

	/**
	 * Each index is restored only while still inside the table, since a rebuild can change the row
	 * count, and then the table gets focus.
	 */
	static void restoreSelection(JTable table, int[] s)
	{
		if ((s != null)
			&& (s.length > 1))
		{
			if ((s[0] >= 0)
				&& (s[0] < table.getRowCount()))
			{
				table.setRowSelectionInterval(s[0], s[0]);
			}
			if ((s[1] >= 0)
				&& (s[1] < table.getColumnCount()))
			{
				table.setColumnSelectionInterval(s[1], s[1]);
			}
			table.requestFocus();
		}
	}

	/**
	 * Dispatches a step to the adjuster for the current mode; each adjuster reads its own table's
	 * selection. The results are not passed back to the caller.
	 */
	private void adjustSelected(float f)
	{
		switch (mode)
		{
			case RxThr:
				adjustTotalRx(f);
				return;
			case TxThr:
				adjustTotalTx(f);
				return;
			case DmfRate:
				adjustDmfRate(f);
				return;
			case DmfTxPct:
				adjustDmfTxPct(f);
				return;
			case DmfRxPct:
				adjustDmfRxPct(f);
				return;
			case DmfTxThr:
				adjustDmfTxThr(f);
				return;
			case DmfRxThr:
				adjustDmfRxThr(f);
				return;
			case MixTxPct:
				adjustMixTxPct(f);
				return;
			case MixRxPct:
				adjustMixRxPct(f);
				return;
			case MixTxThr:
				adjustMixTxThr(f);
				return;
			case MixRxThr:
				adjustMixRxThr(f);
				break;
			default:
				break;
		}
	}

	/**
	 * Used by the selector slider, where f is the new absolute percentage for the selected
	 * instance or mix. Modes other than the four percentage modes return false.
	 */
	final boolean adjustSelectedPct(float f)
	{
		int selectedRow;

		switch (mode)
		{
			case DmfTxPct:
				if ((selectedRow = dmfTable.getSelectedRow()) >= 2)
					return setDmfTxPct(model.instanceInfos.get(selectedRow - 2), f);
				break;
			case DmfRxPct:
				if ((selectedRow = dmfTable.getSelectedRow()) >= 2)
					return setDmfRxPct(model.instanceInfos.get(selectedRow - 2), f);
				break;
			case MixTxPct:
				if ((selectedRow = txMixTable.getSelectedRow()) > 0)
					return setMixTxPct(selectedRow - 1, f);
				break;
			case MixRxPct:
				if ((selectedRow = rxMixTable.getSelectedRow()) > 0)
					return setMixRxPct(selectedRow - 1, f);
				break;
			default:
				break;
		}

		return false;
	}

	/**
	 * Works out, from the current tab and selected cell, whether the step buttons apply and which
	 * Mode they use, then shows the selector slider for percentage cells. adjustable enables the
	 * buttons at all, and axiom additionally allows increases.
	 */
	final void updateEditState()
	{
		maxRateLabel.setText("");
		boolean adjustable;
		boolean axiom;
		Integer i = null;
		Color color = selectionColor;
		String msg = null;
		Double val = null;

		// Open edits are committed so that the selection and values read below are current.
		TableUtil.CompleteEdits(dmfTable);
		TableUtil.CompleteEdits(rxMixTable);
		TableUtil.CompleteEdits(txMixTable);
		adjustable = true;
		axiom = true;
		int selectedIndex = tabs.getSelectedIndex();
		// The three frozen columns are missing from dmfTable's view in scroll mode, so fixed view
		// indexes are shifted by this amount.
		int adjustment = (fitColumns? 0 : leftColumns.length);
		if (selectedIndex == 0)
		{
			int r;
			int column;

			r = dmfTable.getSelectedRow();
			column = dmfTable.getSelectedColumn();
			// Converted to a model index, so the column numbers below match columnHeaders in both
			// view modes.
			column = dmfTable.convertColumnIndexToModel(column);
			if ( (r < 0)
					|| !dmfModel.isCellEditable(r, column))
			{
				adjustLabel.setText("Select editable cell to adjust");
				adjustable = false;
			}
			else
			{
				axiom = !warningLabel.isVisible(); // Increasing is not allowed while a DMF is over provisioned
    			String name;
    			if (fitColumns)
    	    		name = TableUtil.GetStringAt(dmfTable, r, 0);
    			else
    	    		name = TableUtil.GetStringAt(rowHeaderTable, r, 0);
    			// The Total and AVG rows have the labels "Total" and "AVG" in column 0, so
    			// this check tells them apart from instance rows.
    			if (name.matches("[A-Z]*") || "Total".equals(name)) // Totals rows
    			{
                    // On totals rows only the throughput cells have a step mode, and both keep the
                    // mix.
                    switch (column)
                    {
                        case 8:
                        	adjustLabel.setText("Adjust Total Tx Throughput (Maintain Mix)");
                        	mode = Mode.TxThr;
                        	break;

                        case 14:
                        	adjustLabel.setText("Adjust Total Rx Throughput (Maintain Mix)");
 							mode = Mode.RxThr;
 							break;

                        default:
                        	adjustLabel.setText("Select editable cell to adjust");
                        	adjustable = false;
	    	            	break;
                    }
    			}
    			else
    			{
    				// Increases are allowed only while the instance rate is below its max. The
    				// rate is read from the view at column 4, shifted for scroll mode.
    				axiom = (Double) TableUtil.GetValueAt(dmfTable, r, 4 - adjustment) < dmfModel.getMaxRate(r);// for disabling if too high
                     switch (column)
                     {
                        case 4:
                            adjustLabel.setText("Adjust DMF's Transaction Rate (Changes Throughput and Mix)");
                            mode = Mode.DmfRate;
							maxRateLabel.setText("( Max Rate == " + dmfModel.getMaxRate(r) + ")");
							break;
						case 10:
                            adjustLabel.setText("Adjust DMF's Tx Mix % (Maintain Throughput)");
                            mode = Mode.DmfTxPct;
                        	// The percentage modes also set val and msg, which turn on the
                        	// selector slider below.
                        	val = (Double) TableUtil.GetValueAt(dmfModel, r, 10);
                        	msg = "Tx ";
                        	// The colour index comes from the instance's mix type as named in the
                        	// chart legend.
                        	i = txMixColors.get(dmfModel.getGroupName(r));
    						break;
                        case 16:
                            adjustLabel.setText("Adjust DMF's Rx Mix % (Maintain Throughput)");
                            mode = Mode.DmfRxPct;
                            val = (Double) TableUtil.GetValueAt(dmfModel, r, 16);
                            msg = "Rx ";
                            i = rxMixColors.get(dmfModel.getGroupName(r));
                            break;
                         case 8:
                            adjustLabel.setText("Adjust DMF's Tx Throughput (Changes Throughput and Mix)");
                            mode = Mode.DmfTxThr;
    						break;
                        case 14:
                            adjustLabel.setText("Adjust DMF's Rx Throughput (Changes Throughput and Mix)");
                            mode = Mode.DmfRxThr;
                            break;
	                    default:
	                    	adjustLabel.setText("Select editable cell to adjust");
	                    	adjustable = false;
		            		break;
                    }
    			}
			}
		}
		else if (selectedIndex == 1)
		{
			int r;
			int column;
			r = txMixTable.getSelectedRow();
			column = txMixTable.getSelectedColumn();
			if (( r < 0)
				|| !txMixModel.isCellEditable(r, column))
			{
				adjustLabel.setText("Select editable cell to adjust");
				adjustable = false;
			}
			else
			{
				// In the mix tables the first column names the row, with Total for the summary
				// row.
				String name = TableUtil.GetStringAt(txMixTable, r, 0);
				if ("Total".equals(name))
				{
					axiom = !warningLabel.isVisible(); // Increasing is not allowed while a DMF is over provisioned
					switch (column)
					{
						case 3:
						case 4:
							adjustLabel.setText("Adjust Total Tx Throughput (Maintain Mix)");
							mode = Mode.TxThr;
							break;
						default:
							adjustLabel.setText("Select editable cell to adjust");
							adjustable = false;
							break;
					}
				}
				else
				{
					axiom = !hasTxAtMax(name);// for disabling if too high
					adjustable = hasTxTraffic(name);// Enabled if this mix has some throughput > 0
    				switch (column)
    				{
                        case 1:
                        	adjustLabel.setText("Adjust " + name + " Tx Mix % (Maintain Total Throughput)");
                        	mode = Mode.MixTxPct;
                        	val = (Double) TableUtil.GetValueAt(txMixTable, r, 1);
                        	msg = "Mix ";
                        	i = txMixColors.get(TableUtil.GetStringAt(txMixTable, r, 0));
    						break;

                        case 3:
                        case 4:
                        	axiom = !warningLabel.isVisible();
							adjustLabel.setText("Adjust " + name +" Tx Throughput (Changes Throughput and Mix)");
                        	mode = Mode.MixTxThr;
 							break;

                        default:
                        	adjustLabel.setText("Select editable cell to adjust");
                        	adjustable = false;
	    	            	break;
    				}
				}
			}
		}
		else if (selectedIndex == 2)
		{
			int r;
			int column;
			r = rxMixTable.getSelectedRow();
			column = rxMixTable.getSelectedColumn();
			if (( r < 0)
				|| !rxMixModel.isCellEditable(r, column))
			{
				adjustLabel.setText("Select editable cell to adjust");
				adjustable = false;
			}
			else
			{
				String name = TableUtil.GetStringAt(rxMixTable, r, 0);
				if ("Total".equals(name))
				{
					switch (column)
					{
						case 3:
						case 4:
							adjustLabel.setText("Adjust Total Rx Throughput (Maintain Mix)");
							mode = Mode.RxThr;
							break;
						default:
							adjustLabel.setText("Select editable cell to adjust");
							adjustable = false;
							break;
					}
				}
				else
				{
					axiom = !hasRxAtMax(name);// for disabling if too high
					adjustable = hasRxTraffic(name);// Enabled if this mix has some throughput > 0
    				switch (column)
    				{
                        case 1:
                        	adjustLabel.setText("Adjust " + name + " Rx Mix % (Maintain Total Throughput)");
                        	mode = Mode.MixRxPct;
                        	val = (Double) TableUtil.GetValueAt(rxMixTable, r, 1);
                        	msg = "Mix ";
                        	i = rxMixColors.get(TableUtil.GetStringAt(rxMixTable, r, 0));
    						break;

                        case 3:
                        case 4:
							adjustLabel.setText("Adjust " + name + " Rx Throughput (Changes Throughput and Mix)");
                        	mode = Mode.MixRxThr;
 							break;

                        default:
                        	adjustLabel.setText("Select editable cell to adjust");
                        	adjustable = false;
	    	            	break;
    				}
				}
			}
		}
		else
		{
			adjustLabel.setText("Select editable cell to adjust");
			adjustable = false;
		}

		setAdjustEnabled(adjustable, axiom);
		// Selection Slider
		if (msg != null && val != null)
		{
			// A colour index beyond the palette, or a mix missing from the legend map, falls back
			// to the table selection colour.
			if (i != null && i.intValue() < ChartPanel.COLORS.length)
			{
				color = ChartPanel.COLORS[i.intValue()];
			}
			// The slider is disabled while its value is set, so stateChanged ignores the move.
			selectorSlider.setEnabled(false);

			// Rounded to a whole percent for the gauge and label, so 37.6 shows as 38%.
			int m = (int)Math.round(val.doubleValue());
			selectorGauge.setValue(m);
			selectorGauge.setForeground(color);
			selectorSlider.setValue(m);
			selectorLabel.setText(msg + " " + m + "%");
			SSEJFrame.EnableComps(selectorPanel, true);
		}
		else
		{
			selectorSlider.setEnabled(false);
			selectorGauge.setValue(0);
			selectorSlider.setValue(0);
			selectorLabel.setText("");
			SSEJFrame.EnableComps(selectorPanel, false);
		}
		// These two buttons follow the opposite rule to the step buttons: they are enabled only
		// when the mixer is not editable.
		setSessionsButton.setEnabled(!editable && model.attr.sessionControlEn);
		setDataButton.setEnabled(!editable);
		mixCombo.setEnabled(true);
		viewCombo.setEnabled(true);
		pipeSizeCombo.setEnabled(true);
	}

	 /**
	  * True when some instance with this mix type is at or above its max rate and still carries Tx
	  * throughput. It reads the view with the scroll-mode shift and stops scanning at the first
	  * group header row.
	  */
	 private boolean hasTxAtMax(String mixName)
	 {
			Double pct;
			Double thp;
			int adjustment = fitColumns ? 0 : leftColumns.length;

			for (int i = 2; i < dmfModel.getRowCount(); ++i)
    		{
				if (isGroupHeaderRow(i))
					return false;
    			if (mixName.equals(TableUtil.GetStringAt(dmfTable, i, 3 - adjustment)))
				{
					pct = (Double)(TableUtil.GetValueAt(dmfTable, i, 4 - adjustment));
					if (pct >= dmfModel.getMaxRate(i))
					{
						thp = (Double)(TableUtil.GetValueAt(dmfTable, i, 8 - adjustment));
						if (thp > 0.0)
						{
							return true;
						}
					}
				}
			}
			return false;
	 }

	 /**
	  * The Rx counterpart of hasTxAtMax, reading the Rx throughput column.
	  */
	 private boolean hasRxAtMax(String mixName)
	 {
			Double pct;
			Double thp;
			int adjustment = fitColumns ? 0 : leftColumns.length;

			for (int i = 2; i < dmfModel.getRowCount(); ++i)
    		{
				if (isGroupHeaderRow(i))
					return false;
    			if (mixName.equals(TableUtil.GetStringAt(dmfTable, i, 3 - adjustment)))
				{
					pct = (Double)(TableUtil.GetValueAt(dmfTable, i, 4 - adjustment));
					if (pct >= dmfModel.getMaxRate(i))
					{
						thp = (Double)(TableUtil.GetValueAt(dmfTable, i, 14 - adjustment));
						if (thp > 0.0)
						{
							return true;
						}
					}
				}
			}
			return false;
	 }

	 /**
	  * True when some instance of this mix carries Tx throughput, which is what makes the mix
	  * scalable. Scanning stops at the first group header row.
	  */
	 private boolean hasTxTraffic(String mixName)
	 {
			Double thp;
			int adjustment = fitColumns ? 0 : leftColumns.length;

			for (int i = 2; i < dmfModel.getRowCount(); ++i)
    		{
				if (isGroupHeaderRow(i))
					return false;
    			if (mixName.equals(TableUtil.GetStringAt(dmfTable, i, 3 - adjustment)))
				{
					thp = (Double)(TableUtil.GetValueAt(dmfTable, i, 8 - adjustment));
					if (thp > 0.0)
					{
						return true;
					}
				}
			}
			return false;
	 }

	 /**
	  * The Rx counterpart of hasTxTraffic.
	  */
	 private boolean hasRxTraffic(String mixName)
	 {
			Double thp;
			int adjustment = fitColumns ? 0 : leftColumns.length;

			for (int i = 2; i < dmfModel.getRowCount(); ++i)
    		{
				if (isGroupHeaderRow(i))
					return false;
    			if (mixName.equals(TableUtil.GetStringAt(dmfTable, i, 3 - adjustment)))
				{
					thp = (Double)(TableUtil.GetValueAt(dmfTable, i, 14 - adjustment));
					if (thp > 0.0)
					{
						return true;
					}
				}
			}
			return false;
	 }

    /**
     * Decreases need an adjustable cell and an editable mixer. Increases also need axiom, which is
     * false when a rate is already at its limit.
     */
    private void setAdjustEnabled(boolean adjustable, boolean axiom)
	{
		decrease1Button.setEnabled(adjustable && editable);
		decrease10Button.setEnabled(adjustable && editable);
		increase1Button.setEnabled(adjustable && axiom && editable);
		increase10Button.setEnabled(adjustable && axiom && editable);
	}

	/**
	 * Records the current rates, mix names and edit flags for undo when they changed.
	 */
    private void pushUndo()
    {
		// Snapshots only ordinary instances, in instanceInfos order, so undo can write them back
		// by position.
		ArrayList<Float> rates = new ArrayList<Float>();
		ArrayList<String> mixNames = new ArrayList<String>();
		ArrayList<Boolean> edited = new ArrayList<Boolean>();
		InstanceInfo inst;

		for (InstanceInfo h1 : model.instanceInfos)
		{
			if (!(inst = h1).perMnTotals
				&& !inst.testCaseTotals)
			{
				rates.add(inst.rate);
				mixNames.add(inst.mixType);
				edited.add(inst.edited);
			}
		}

		// While fewer than two snapshots are held, every call pushes. After that, a snapshot is
		// pushed only when rates or mix names differ from the top; the edited flags alone never
		// cause a push.
		if (undoRates.size() < 2 || !rates.equals(undoRates.peek())
			|| undoMixNames.size() < 2 || !mixNames.equals(undoMixNames.peek()))
		{
			undoRates.push(rates);
			undoMixNames.push(mixNames);
			undoEdited.push(edited);
			undoButton.setEnabled(editable && undoRates.size() > 1);
			canUndo = true;
		}
    }

    private void undo()
    {
    	ArrayList<String> mix;
    	ArrayList<Boolean> edit;
    	ArrayList<Float> rat;
    	int rowCount = 0;
    	InstanceInfo inst;

    	// The top entry is the current state, so it is discarded and the one below is restored.
    	// With one entry left, that entry is restored as is and canUndo is cleared.
    	if (undoRates.size() > 0)
    	{
    		if (undoRates.size() > 1)
    		{
    			undoMixNames.pop();
    			undoRates.pop();
    			undoEdited.pop();
    		}
    		else
    		{
    			canUndo = false;
    		}

    		mix = undoMixNames.peek();
    		edit = undoEdited.peek();
    		rat = undoRates.peek();

    		for (InstanceInfo h1 : model.instanceInfos)
    		{
    			if (!(inst = h1).perMnTotals
    				&& !inst.testCaseTotals)
    			{
    				// rowCount walks the snapshot in the same order pushUndo built it.
    				inst.rate = rat.get(rowCount);
    				inst.edited = edit.get(rowCount);
    				inst.mixType = mix.get(rowCount++);
    			}
    		}

    		dmfModel.recalc();
			// Cleared so that re-entering a value that was just undone is not taken for a repeat
			// and ignored.
			dmfModel.lastValue = null;
    		updateEditState();
    	}

    	// Example: after two pushes and one undo, one entry remains and canUndo is still true, so
    	// 1 > 1 fails and the button turns off.
    	undoButton.setEnabled(editable && (canUndo ? undoRates.size() > 1 : undoRates.size() > 2));
    }

    // Clears the undo history
    final void resetUndo()
    {
		// The fresh snapshot pushed below becomes the only rate baseline, and setting canUndo to
		// false keeps the button off until another change is pushed.
		undoRates.clear();
		dmfModel.recalc();
		dmfModel.lastValue = null;
		updateEditState();
		pushUndo();
		canUndo = false;
		undoButton.setEnabled(false);
    }

	/**
	 * Lists the reasons an asterisk can appear, followed by the inaccurateReason of each instance
	 * flagged inaccurate, in a read-only scrolling text area.
	 */
	private void showStarHelp()
	{
		StringBuilder sb = new StringBuilder();
	    // Explain the '*' marker and list the affected DMFs
		sb.append("The * before a DMF name indicates the DMF is unable to ");
		sb.append("be accurately or correctly shown in the Traffic Mixer.\n\nThe reasons include:\n");
		sb.append("  1. RTP File DMF\n  2. Subflow DMF with unlimited transactions\n  3. Invalid DMF\n\n");
		if (dmfModel.changed)
		{
			InstanceInfo inst;

			for (InstanceInfo h1 : model.instanceInfos)
			{
				if (!(inst = h1).perMnTotals
					&& !inst.testCaseTotals
					&& inst.inaccurate)
				{
					sb.append(inst.inaccurateReason);
					sb.append("\n");
				}
			}
		}
		JScrollPane scroller = new JScrollPane();
		JTextArea area = new JTextArea(sb.toString());
		area.setEditable(false);
		scroller.setViewportView(area);
		scroller.setPreferredSize(new Dimension(getWidth(), 200));
		Dialogs.ShowInfoDialog(dmfTable, scroller, "DMF's with *");
	}

	/**
	 * Switches dmfTable to scroll mode. dmfTable takes hiddenColumnModel for the scrolling
	 * columns, and rowHeaderTable is installed as the scroll pane's row header, with its header in
	 * the upper-left corner.
	 */
	private void showCompactColumns()
	{
		dmfTable.getColumnModel().getSelectionModel().removeListSelectionListener(this);
		hiddenColumnModel.getSelectionModel().removeListSelectionListener(this);
		dmfTable.setColumnModel(hiddenColumnModel);
		// createDefaultColumnsFromModel removes the existing columns and re-adds all of them. On
		// the first call, hiddenColumnModel skips the three frozen ones.
		dmfTable.createDefaultColumnsFromModel();

		// On later calls hiddenColumnModel keeps all eighteen, so leading columns are removed
		// until fifteen remain.
		while (dmfTable.getColumnModel().getColumnCount() > columnHeaders.length - leftColumns.length)
			dmfTable.getColumnModel().removeColumn(dmfTable.getColumnModel().getColumn(0));

		dmfTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The frozen instance-number and protocol columns are capped at 75 pixels, and the name
		// column is fitted to its widest cell.
		rowHeaderTable.getColumnModel().getColumn(0).setMaxWidth(75);
		fitColumnWidth(rowHeaderTable, 1); // DMF Library/Name
		rowHeaderTable.getColumnModel().getColumn(2).setMaxWidth(75);

		rowHeaderViewport.setView(rowHeaderTable);
		rowHeaderViewport.setPreferredSize(rowHeaderTable.getMaximumSize());
		dmfScroll.setViewportView(dmfTable);
		dmfScroll.setRowHeader(rowHeaderViewport);
		dmfScroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowHeaderTable.getTableHeader());
		dmfScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		setColumnWidths();
		hiddenColumnModel.getSelectionModel().addListSelectionListener(this);
	}

	// Limits the DMF name column (column 1) to the width of its widest cell
	static void fitColumnWidth(JTable table, int column)
	{
	    // Measures the header and every cell of view column 1 with their renderers and caps that
	    // column at the widest plus the intercell spacing. A rendered name 180 pixels wide with 1
	    // pixel of spacing gives a max of 181.
	    JTableHeader header = table.getTableHeader();
	    TableColumn col = table.getColumnModel().getColumn(1);
	    int mIdx = header.getColumnModel().getColumnIndex(col.getIdentifier());
	    int maxWidth = (int) table.getTableHeader().getDefaultRenderer()
	    		.getTableCellRendererComponent(table, col.getIdentifier(), false, false, -1, mIdx)
	    		.getPreferredSize().getWidth();

	    for (int r = 0; r < table.getRowCount(); r++)
	    {
	        TableCellRenderer renderer = table.getCellRenderer(r, mIdx);
	        int cellWidth = (int) renderer.getTableCellRendererComponent(table, table.getValueAt(r, mIdx), false, false, r, mIdx)
	        		.getPreferredSize().getWidth();
	        maxWidth = maxWidth > cellWidth ? maxWidth : cellWidth;
	    }

		header.setResizingColumn(col);
		col.setMaxWidth(maxWidth + table.getIntercellSpacing().width);
	}

	/**
	 * Used after entering scroll mode. It reapplies the widths saved in fit mode by view position,
	 * then sets editors on the view columns shifted by the three frozen ones.
	 */
	private void setCellEditors()
	{
		TableColumn col;

		if (savedColumnWidths != null && savedColumnWidths.length > 0)
		{
			for (int i = 0; i < savedColumnWidths.length; ++i)
				dmfTable.getColumnModel().getColumn(i).setPreferredWidth(savedColumnWidths[i]);
		}
		// In scroll mode, view column 0 is the mix-type column.
		col = dmfTable.getColumnModel().getColumn(0);
		col.setPreferredWidth(85);
		col.setMaxWidth(95);
		int adjustment = leftColumns.length;
		col = dmfTable.getColumnModel().getColumn(4 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(rateField));
		col = dmfTable.getColumnModel().getColumn(6 - adjustment);
	    col.setCellEditor(new TableUtil.FormattedTextCellEditor(throughputField));// Tx PPS
		col = dmfTable.getColumnModel().getColumn(8 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(throughputField));// Tx Throughput
		col = dmfTable.getColumnModel().getColumn(9 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(throughputField));// Tx average packet
		col = dmfTable.getColumnModel().getColumn(10 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(rateField));// Tx %
	    col = dmfTable.getColumnModel().getColumn(12 - adjustment);
	    col.setCellEditor(new TableUtil.FormattedTextCellEditor(throughputField));// Rx PPS
	    col = dmfTable.getColumnModel().getColumn(14 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(throughputField));// Rx Throughput
		col = dmfTable.getColumnModel().getColumn(15 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(throughputField));// Rx average packet
		col = dmfTable.getColumnModel().getColumn(16 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(rateField));// Rx %
	}

	/**
	 * Sets editors and width limits on view columns, shifting by three in scroll mode. The two
	 * frozen columns handled first exist in dmfTable's view only in fit mode.
	 */
	private void setColumnWidths()
	{
		TableColumn col;
		// The only editable String cells are mix types, and they are edited through a field
		// limited to the characters in this pattern.
		RegExTextField rf = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]");
		dmfTable.setDefaultEditor(String.class, new TableUtil.FormattedTextCellEditor(rf));
		int adjustment = fitColumns ? 0 : leftColumns.length;
		if (fitColumns)
		{
			col = dmfTable.getColumnModel().getColumn(0);
			col.setPreferredWidth(85);
			col.setMaxWidth(115);

			col = dmfTable.getColumnModel().getColumn(2 - adjustment);
			col.setPreferredWidth(55);
			col.setMaxWidth(75);
		}

        col = dmfTable.getColumnModel().getColumn(3 - adjustment);
		col.setPreferredWidth(55);
		col.setMaxWidth(75);

		col = dmfTable.getColumnModel().getColumn(4 - adjustment);
	    col.setCellEditor(new TableUtil.FormattedTextCellEditor(rateField));
		col.setPreferredWidth(55);
		col.setMaxWidth(95);

		col = dmfTable.getColumnModel().getColumn(5 - adjustment);
		col.setPreferredWidth(75);
		col.setMaxWidth(95);

		col = dmfTable.getColumnModel().getColumn(6 - adjustment);
	    col.setCellEditor(new TableUtil.FormattedTextCellEditor(throughputField));
		col.setPreferredWidth(75);
		col.setMaxWidth(105);

		col = dmfTable.getColumnModel().getColumn(7 - adjustment);
		col.setPreferredWidth(75);
		col.setMaxWidth(105);

		col = dmfTable.getColumnModel().getColumn(8 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(throughputField));
		col.setPreferredWidth(90);
		col.setMaxWidth(120);

		col = dmfTable.getColumnModel().getColumn(9 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(throughputField));// Tx average packet
		col.setPreferredWidth(90);
		col.setMaxWidth(95);

		col = dmfTable.getColumnModel().getColumn(10 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(rateField));
		col.setPreferredWidth(60);
		col.setMaxWidth(75);

        col = dmfTable.getColumnModel().getColumn(11 - adjustment);
		col.setPreferredWidth(90);
		col.setMaxWidth(95);

        col = dmfTable.getColumnModel().getColumn(12 - adjustment);
	    col.setCellEditor(new TableUtil.FormattedTextCellEditor(throughputField));
		col.setPreferredWidth(75);
		col.setMaxWidth(105);

		col = dmfTable.getColumnModel().getColumn(13 - adjustment);
		col.setPreferredWidth(75);
		col.setMaxWidth(105);

		col = dmfTable.getColumnModel().getColumn(14 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(throughputField));
		col.setPreferredWidth(90);
		col.setMaxWidth(120);

		col = dmfTable.getColumnModel().getColumn(15 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(throughputField));// Rx average packet
		col.setPreferredWidth(90);
		col.setMaxWidth(95);

		col = dmfTable.getColumnModel().getColumn(16 - adjustment);
		col.setCellEditor(new TableUtil.FormattedTextCellEditor(rateField));
		col.setPreferredWidth(60);
		col.setMaxWidth(65);

		col = dmfTable.getColumnModel().getColumn(17 - adjustment);
		col.setPreferredWidth(60);
		col.setMaxWidth(65);
	}

    /**
     * Table model for the Instances tab: row 0 is Total, row 1 is AVG, then there is one row per
     * instanceInfos entry, with columns as in columnHeaders. It also computes every derived figure
     * in recalc and forwards edits to the outer setters.
     */
    final class DmfTableModel extends AbstractTableModel
    {
       final InstanceInfo[] rows; // Calculated totals: [0] overall, then one per group
        Object lastValue; // for checking duplicate setValue calls
       private int lastRow;
       private int lastColumn;
       boolean changed; // true when any instance is marked with '*'
       private TrafficMixer owner;

        /**
         * Session counts per row come from model.selectedIds. rows[0] gets their sum, and with
         * more than one group rows[i + 1] gets the i-th id. Ids [100, 50] over two groups give
         * 150, 100 and 50. Without ids only rows[0] is created, holding numSessions.
         */
        public DmfTableModel()
        {
        	owner = TrafficMixer.this;
            rows = new InstanceInfo[owner.model.selectedIndexes.size() + 1];
        	lastRow = 0;
        	lastColumn = 0;
        	long averages[] = new long[owner.model.selectedIndexes.size() + 1];

            for (int i = 0; i < owner.model.selectedIds.size(); ++i)
            {
            	averages[0] += owner.model.selectedIds.get(i).longValue();
            	if (owner.model.selectedIndexes.size() > 1)
            	{
            		averages[i + 1] = owner.model.selectedIds.get(i).longValue();
            	}
            }

            if (owner.model.selectedIds.size() == 0)
            {
            	rows[0] = new InstanceInfo();
            	rows[0].sessions = owner.numSessions;
            	return;
            }

            for (int i = 0; i < rows.length; ++i)
            {
            	rows[i] = new InstanceInfo();
            	rows[i].sessions = averages[i];
            }
        }

        /**
         * Recomputes everything shown from the instance rates, in this order: per-instance figures
         * and sums, percentages and mix maps, the total rows, then the mix tables, charts, gauges
         * and warning. Does nothing once the frame is closed.
         */
        public final void recalc()
        {
			if (owner.closed)
				return;

			changed = false;
			String lastMixName = null;
			InstanceInfo inst;
			int sel[] = getSelection(owner.dmfTable);
			Map<String, HttpResult<Double, Double>> txMap = new HashMap<String, HttpResult<Double, Double>>();
			Map<String, HttpResult<Double, Double>> rxMap = new HashMap<String, HttpResult<Double, Double>>();
			// Each array holds the overall sum at [0] and group g's sum at [g + 1]. Going by the
			// code, txAPS sums packets per second, txPPS sums packets per transaction and txPPT
			// sums bytes per transaction.
			float rate[] = new float[owner.model.selectedIndexes.size() + 1];
			double txThp[] = new double[owner.model.selectedIndexes.size() + 1];
			double rxThp[] = new double[owner.model.selectedIndexes.size() + 1];
			double txAPS[] = new double[owner.model.selectedIndexes.size() + 1];
			double rxAPS[] = new double[owner.model.selectedIndexes.size() + 1];
			long txPPS[] = new long[owner.model.selectedIndexes.size() + 1];
			long rxPPS[] = new long[owner.model.selectedIndexes.size() + 1];
			int txPPT[] = new int[owner.model.selectedIndexes.size() + 1];
			int rxPPT[] = new int[owner.model.selectedIndexes.size() + 1];
			boolean axiom = false;
			// Group sums and session weighting are used only with more than one group.
			if (owner.model.selectedIndexes.size() > 1)
				axiom = true;
            /*
             * First calculate per-instance values and the overall and per-group sums
             */
        	for (int i = 0; i < owner.model.instanceInfos.size(); ++i)
        	{
        		if ((inst = owner.model.instanceInfos.get(i)).perMnTotals
        			|| inst.testCaseTotals
        			|| isNoMixProtocol(inst.protocol))
				{
					continue;
				}

        		inst.txThroughput = inst.rate * inst.txBytes * 8.0F / 1024.0F;// trans/sec * bytes/trans = kbps
        		// two digits after the decimal point
                inst.txThroughput = (double)Math.round(inst.txThroughput * 100.0) / 100.0;
        		// Example: 10 trans/s at 1500 bytes is 10 * 1500 * 8 / 1024 = 117.1875, stored as
        		// 117.19 after rounding to two decimals.
        		txThp[0] += inst.txThroughput;

        		// Packets per second are rounded to whole packets, so 10 trans/s at 4 packets each
        		// gives 40.
        		inst.txPps = Math.round(inst.rate * inst.txPpt);
        		txAPS[0] += inst.txPps;
        		txPPS[0] += inst.txPpt;
        		txPPT[0] += inst.txBytes;
        		inst.txAvgPacket = inst.txBytes / inst.txPpt;

        		inst.rxThroughput = inst.rate * inst.rxBytes * 8.0F / 1024.0F;// trans/sec * bytes/trans = kbps
        		// two digits after the decimal point
                inst.rxThroughput = (double)Math.round(inst.rxThroughput * 100.0) / 100.0;
        		rxThp[0] += inst.rxThroughput;
        		inst.rxPps = Math.round(inst.rate * inst.rxPpt);
        		rxAPS[0] += inst.rxPps;
        		rxPPS[0] += inst.rxPpt;
        		rxPPT[0] += inst.rxBytes;
        		inst.rxAvgPacket = inst.rxBytes / inst.rxPpt;

                rate[0] += inst.rate;
                // The group index comes from comparing the instance index with the group
                // boundaries.
                int mix = owner.groupIndexForRow(i);
        		if (axiom)
        		{
        			txThp[mix + 1] += inst.txThroughput;
        			txAPS[mix + 1] += inst.txPps;
        			txPPS[mix + 1] += inst.txPpt;
        			txPPT[mix + 1] += inst.txBytes;

        			rxThp[mix + 1] += inst.rxThroughput;
        			rxAPS[mix + 1] += inst.rxPps;
        			rxPPS[mix + 1] += inst.rxPpt;
        			rxPPT[mix + 1] += inst.rxBytes;

        			rate[mix + 1] += inst.rate;
        		}

        		// Remembers the first instance over its maxRate, which turns on the warning label
        		// after the pass.
        		if (lastMixName == null
    			        && inst.rate > inst.maxRate)
                {
                    lastMixName = inst.dmf.toString();
                }
        	}

        	for (InstanceInfo h1 : owner.model.instanceInfos)
        	{
        		if (!(inst = h1).perMnTotals
        			&& !inst.testCaseTotals
        			&& !isNoMixProtocol(inst.protocol))
        		{
            		// Percent with two decimals: 117.19 of a 468.76 total gives round(2500.0) /
            		// 100 = 25.0.
            		inst.txPct = Math.round(inst.txThroughput * 10000.0 / txThp[0]) / 100.0F;
            		inst.rxPct = Math.round(inst.rxThroughput * 10000.0 / rxThp[0]) / 100.0F;
                	inst.txPpsPct = Math.round(inst.txPps * 10000.0 / txAPS[0]) / 100.0F;
                	inst.rxPpsPct = Math.round(inst.rxPps * 10000.0 / rxAPS[0]) / 100.0F;

            		HttpResult<Double, Double> tm = null;
            		HttpResult<Double, Double> tm2 = null;

            		// The mix maps accumulate throughput and packet rate per mix type, with
            		// HttpResult serving as a pair.
            		if ((tm = txMap.get(inst.mixType)) == null)
            		{
  						tm2 = new HttpResult<Double, Double>(inst.txThroughput, inst.txPps);
            		}
            		else
            		{
            			tm2 = new HttpResult<Double, Double>(inst.txThroughput + tm.first(), inst.txPps + tm.second());
            		}

            		txMap.put(inst.mixType, tm2);

            		if ((tm = rxMap.get(inst.mixType)) == null)
            		{
  						tm2 = new HttpResult<Double, Double>(inst.rxThroughput, inst.rxPps);
            		}
            		else
            		{
            			tm2 = new HttpResult<Double, Double>(inst.rxThroughput + tm.first(), inst.rxPps + tm.second());
            		}

            		rxMap.put(inst.mixType, tm2);

            		// The Tx share of combined traffic as a whole percent, so 300 Tx and 100 Rx
            		// kbps give 75/25.
            		long amt = Math.round(inst.txThroughput * 100.0 / (inst.txThroughput + inst.rxThroughput));
            		inst.ratio = amt + "/" + (100L - amt);

            		// An inaccurate instance enables the explain button and gets an asterisk in
            		// its name.
            		if (inst.inaccurate)
            		{
            			changed = true;
            		}
                }
        	}

        	if (axiom)
        	{
        		// rows[0] is rebuilt each time so the weighted sums start from zero.
        		rows[0] = new InstanceInfo();

        		for (int i = 1; i < rows.length; ++i)
        		{
        			// overall totals are weighted by each group's sessions
          			rows[0].sessions += rows[i].sessions;
        			// Example: a 100-session group at 50 kbps and a 50-session group at 20 kbps
        			// give rows[0] 150 sessions and 6000 kbps. The AVG row shows that as 6000 /
        			// 150 = 40.
        			rows[0].txThroughput += txThp[i] * rows[i].sessions;
        			rows[0].rxThroughput += rxThp[i] * rows[i].sessions;
        			rows[0].rate += rate[i] * rows[i].sessions;
        			rows[0].txPps += txAPS[i] * rows[i].sessions;
        			rows[0].rxPps += rxAPS[i] * rows[i].sessions;
        			rows[0].txPpt += (float) (txPPS[i] * rows[i].sessions);
        			rows[0].rxPpt += (float) (rxPPS[i] * rows[i].sessions);
        			rows[0].txBytes += txPPT[i] * rows[i].sessions;
        			rows[0].rxBytes += rxPPT[i] * rows[i].sessions;

        			rows[i].txThroughput = txThp[i];
                	rows[i].rxThroughput = rxThp[i];
                	double sum;
                	// An empty group gives 0/100 instead of dividing by zero.
                	long amt = (sum = rows[i].txThroughput + rows[i].rxThroughput) <= 0.0 ? 0L : Math.round(rows[i].txThroughput * 100.0 / sum);
                    rows[i].ratio = amt + "/" + (100L - amt);
        			rows[i].rate = rate[i];
        			rows[i].txPps = txAPS[i];
        			rows[i].rxPps = rxAPS[i];
        			rows[i].txPpt = txPPS[i];
        			rows[i].rxPpt = rxPPS[i];
        			rows[i].txBytes = txPPT[i];
        			rows[i].rxBytes = rxPPT[i];

        			if (txAPS[i] > 0.0)
        			{
           				// Average packet size in bytes is kbps * 1024 / (pps * 8); groups without
           				// packets get 0.
           				rows[i].txAvgPacket = (float)(txThp[i] * 1024.0 / (txAPS[i] * 8.0));
        			}
        			else
        			{
        				rows[i].txAvgPacket = 0.0F;
        			}

        			if (rxAPS[i] > 0.0)
        			{
                        rows[i].rxAvgPacket = (float)(rxThp[i] * 1024.0 / (rxAPS[i] * 8.0));
        			}
        			else
        			{
        				rows[i].rxAvgPacket = 0.0F;
        			}
        		}

    			double sum;
    			long amt = (sum = rows[0].txThroughput + rows[0].rxThroughput) <= 0.0 ? 0L : Math.round(rows[0].txThroughput * 100.0 / sum);
    			rows[0].ratio = amt + "/" + (100L - amt);
    			// The overall average packet size comes from the weighted totals, using the same
    			// formula.
    			rows[0].txAvgPacket += (float)(rows[0].txThroughput * 1024.0 / (rows[0].txPps * 8.0));
    			rows[0].rxAvgPacket += (float)(rows[0].rxThroughput * 1024.0 / (rows[0].rxPps * 8.0));
        	}
        	else
        	{
    			// With a single group, rows[0] holds the per-MN sums directly, and getValueAt
    			// multiplies by sessions for the Total row.
    			rows[0].txThroughput = txThp[0];
            	rows[0].rxThroughput = rxThp[0];
            	double sum;
            	long amt = (sum = rows[0].txThroughput + rows[0].rxThroughput) <= 0.0 ? 0L : Math.round(rows[0].txThroughput * 100.0 / sum);
                rows[0].ratio = amt + "/" + (100L - amt);
    			rows[0].rate = rate[0];
    			rows[0].txPps = txAPS[0];
    			rows[0].rxPps = rxAPS[0];
    			rows[0].txPpt = txPPS[0];
    			rows[0].rxPpt = rxPPS[0];
    			rows[0].txBytes = txPPT[0];
    			rows[0].rxBytes = rxPPT[0];

       			if (txAPS[0] > 0.0)
    			{
       				// Example: 117.19 kbps at 40 pps is 117.19 * 1024 / 320, about 375 bytes per
       				// packet.
       				rows[0].txAvgPacket = (float) (txThp[0] * 1024.0 / (txAPS[0] * 8.0));
    			}
    			else
    			{
    				rows[0].txAvgPacket = 0.0F;
    			}

    			if (rxAPS[0] > 0.0)
    			{
                    rows[0].rxAvgPacket = (float)(rxThp[0] * 1024.0 / (rxAPS[0] * 8.0));
    			}
    			else
    			{
    				rows[0].rxAvgPacket = 0.0F;
    			}
        	}

    		// numSessions is refreshed before the mix updates because their gauges and test-case
    		// columns multiply by it.
    		owner.numSessions = owner.dmfModel.rows[0].sessions;
    		owner.updateTxMix(txMap, txThp[0]);
    		owner.updateRxMix(rxMap, rxThp[0]);

    		fireTableDataChanged();
			// Restores the selection saved at the start, which fireTableDataChanged clears.
			restoreSelection(owner.dmfTable, sel);
    		if (lastMixName != null)
    		{
    		    owner.warningLabel.setText("WARNING: One or more DMFs are over provisioned!!  See Instances tab");
                owner.warningLabel.setVisible(true);
    		}
    		else
    		{
                owner.warningLabel.setVisible(false);
    		}

    		// In scroll mode the name column is refitted because names can change width, for
    		// example when an asterisk appears.
    		if (!owner.fitColumns)
    		{
    			fitColumnWidth(owner.rowHeaderTable, 1);
       			owner.rowHeaderViewport.setView(owner.rowHeaderTable);
    			owner.rowHeaderViewport.setPreferredSize(owner.rowHeaderTable.getMaximumSize());
    		}

    		owner.txChartPanel.validate();
    		owner.txChartPanel.repaint();
    		owner.rxChartPanel.validate();
    		owner.rxChartPanel.repaint();
    		owner.txGauge.validate();
    		owner.txGauge.repaint();
    		owner.rxGauge.validate();
    		owner.rxGauge.repaint();
    	}

        /**
         * Returns the mix type of an instance row, used to find its chart colour. Header, totals
         * and out-of-range rows give an empty string.
         */
        final String getGroupName(int row)
        {
        	if (owner.isGroupHeaderRow(row))
        		return "";
        	else if (row >= 2 && row - 2 < owner.model.instanceInfos.size())
        	{
        		return owner.model.instanceInfos.get(row - 2).mixType;
        	}

        	return "";
        }

        /**
         * Returns the instance's max rate for instance rows, and 1000 for header rows and anything
         * outside the instance range.
         */
        final float getMaxRate(int row)
        {
        	if (owner.isGroupHeaderRow(row))
        		return 1000F;
        	else if (row >= 2 && row - 2 < owner.model.instanceInfos.size())
        	{
        		return owner.model.instanceInfos.get(row - 2).maxRate;
        	}

        	return 1000F;
        }

		/**
		 * An instance row's rate is editable when the instance has Tx or Rx bytes, is not
		 * inaccurate and does not use a special protocol.
		 */
		private boolean canEditRow(int r)
		{
			InstanceInfo inst;

			if (r >= 2 && r - 2 < owner.model.instanceInfos.size())
			{
        		inst = owner.model.instanceInfos.get(r - 2);
        		if (((inst.txBytes > 0 || inst.rxBytes > 0) && !inst.inaccurate)
					&& (inst.protocol != null ? !specialProtocols.contains(inst.protocol) : true))
				{
        			return true;
				}
			}
			return false;
		}

        @Override
        public final int getColumnCount()
        {
            return columnHeaders.length;
        }

        @Override
        public final String getColumnName(int iDX)
        {
        	// With the model disabled, the header drops Library from the name column;
        	// updateHeaders pushes this text to the view.
        	if (!owner.model.enabled && iDX == 1)
        		return "<html><center>DMF<br>Name</center></html>";
            return columnHeaders[iDX];
        }

        /**
         * Rows 0 and 1 and group header rows allow only the Tx and Rx throughput and PPS cells.
         * Other instance rows allow the Rx cells when Rx bytes are positive, the Tx cells when Tx
         * bytes are, the rate when canEditRow allows it, and the mix type always.
         */
        @Override
        public final boolean isCellEditable(int r, int column)
        {
        	if (!owner.editable)
        		return false;

        	if (r - 2 >= 0)
        	{
                if (owner.isGroupHeaderRow(r))
                {
	           		if (column == 8
        					|| column == 14
            				|| column == 6
            				|| column == 12)
	           		{
	           			return true;
	           		}
    			}
    			else if (column == 14
       					|| column == 16
        				|| column == 12)
        		{
        			// Reads the Rx bytes cell. No-mix instances return 0 there, which makes their
        			// Rx cells read-only.
        			if (0L < Long.valueOf(getValueAt(r, 13).toString()))
        			{
                		if (canEditRow(r))
                        	return true;
        			}
            		return false;
        		}
        		else if (column == 8
       					|| column == 10
        				|| column == 6)
        		{
        			if (0L < Long.valueOf(getValueAt(r, 7).toString()))
        			{
                		if (canEditRow(r))
                        	return true;
        			}
            		return false;
        		}
        		else if (column == 4)
        		{
            		if (canEditRow(r))
                    	return true;
        		}
        		else if (column == 3) // mix name
        		{
        			return true;
        		}
        	}
        	else
        	{
            		if (column == 8
            				|| column == 14
            				|| column == 6
            				|| column == 12)
            		{
            			return true;
            		}
        	}

        	return false;
        }

        /**
         * Row 0 is Total, row 1 is AVG and the rest are instances. Totals-type instances draw
         * their figures from the computed group rows.
         */
        @Override
        public final Object getValueAt(int r, int column)
        {
			int mix = 0;
			InstanceInfo inst;
			boolean axiom = false;
			// With several groups, rows[0] holds session-weighted totals, so AVG divides by
			// sessions and Total shows them as they are. With one group it holds per-MN figures,
			// so AVG shows them directly and Total multiplies by sessions; 40 kbps per MN with 100
			// sessions shows 4000 in Total.
			if (owner.model.selectedIndexes.size() > 1)
				axiom = true;

            // row 0=Total, 1=Average, 2.. each instance
        	if (r - 2 == -1)
        	{
                switch (column) {
                    case 0:
                        return "AVG";
                    case 1:
                        return "Average MN Totals";
                    case 2:
                    case 3:
                    case 5:
                    case 7:
                    case 10:
                    case 11:
                    case 13:
                    case 16:
                        return "";
                    case 4:
                    	if (axiom)
                    	{
                            return (double)(rows[0].rate / rows[0].sessions);
                    	}
                        return (double)rows[0].rate;
                    case 6:
                    	if (axiom)
                    	{
                    		return (rows[0].txPps / rows[0].sessions);
                    	}
                        return rows[0].txPps;
                    case 8:
                    	if (axiom)
                    	{
                    		return (rows[0].txThroughput / rows[0].sessions);
                    	}
                        return rows[0].txThroughput;
                    case 9:
                    	return (double)rows[0].txAvgPacket;
                    case 12:
                    	if (axiom)
                    	{
                    		return rows[0].rxPps / rows[0].sessions;
                    	}
                        return rows[0].rxPps;
                    case 14:
                    	if (axiom)
                    	{
                    		return rows[0].rxThroughput / rows[0].sessions;
                    	}
                        return rows[0].rxThroughput;
                    case 15:
                        return (double)rows[0].rxAvgPacket;
                    case 17:
                        return rows[0].ratio;
                    default:
                        break;
                }
        	}
        	else if (r - 2 == -2)
        	{
                 switch (column) {
                     case 0:
                         return "Total";
                     case 1:
                         return "Totals for all " + rows[0].sessions + " MNs";
                     case 2:
                     case 3:
                     case 5:
                     case 7:
                     case 10:
                     case 11:
                     case 13:
                     case 16:
                         return "";
                     case 4:
                    	if (axiom)
                     	{
                             return (double)rows[0].rate;
                     	}
                         return (double)(rows[0].rate * rows[0].sessions);
                     case 6:
                     	if (axiom)
                     	{
                     		return rows[0].txPps;
                     	}
                         return (rows[0].txPps * rows[0].sessions);
                     case 8:
                    	if (axiom)
                     	{
                     		return rows[0].txThroughput;
                     	}
                         return (rows[0].txThroughput * rows[0].sessions);
                     case 9:
                     	return (double)rows[0].txAvgPacket;
                     case 12:
                     	if (axiom)
                     	{
                     		return rows[0].rxPps;
                     	}
                         return rows[0].rxPps * rows[0].sessions;
                     case 14:
                     	if (axiom)
                     	{
                     		return rows[0].rxThroughput;
                     	}
                         return rows[0].rxThroughput * rows[0].sessions;
                     case 15:
                         return (double)rows[0].rxAvgPacket;
                     case 17:
                         return rows[0].ratio;
                     default:
                         break;
         		}
        	}
        	else if (r >= 2 && r - 2 < owner.model.instanceInfos.size())
        	{
        		r -= 2;
        		// rows[mix + 1] is this instance's group row.
        		mix = owner.groupIndexForRow(r);

        		if ((inst = owner.model.instanceInfos.get(r)).testCaseTotals)
        		{
	                switch (column)
	                {
	                    case 0:
	                        return inst.label;
	                    case 1:
	                        return "Test Case Totals for all " + rows[mix+1].sessions + " MNs";
	                    case 2:
	                    case 3:
	                    case 5:
	                    case 7:
	                    case 10:
	                    case 11:
	                    case 13:
	                    case 16:
	                        return "";
	                    case 4:
	                         return (double)(rows[mix+1].rate * rows[mix+1].sessions);
	                    case 6:
	                     		return (rows[mix+1].txPps * rows[mix+1].sessions);
	                    case 8:
	                     		return (rows[mix+1].sessions * rows[mix+1].txThroughput);
	                    case 9:
	                     	return (double)rows[mix+1].txAvgPacket;
	                    case 12:
                     		return rows[mix+1].rxPps * rows[mix+1].sessions;
	                    case 14:
                     		return (rows[mix+1].sessions * rows[mix+1].rxThroughput);
	                    case 15:
	                         return (double)rows[mix+1].rxAvgPacket;
	                    case 17:
	                         return (rows[mix+1].ratio);
	                    default:
	                        break;
	                }
        		}
        		else if (inst.perMnTotals)
        		{
	                switch (column)
	                {
	                    case 0:
	                        return inst.label;
	                    case 1:
	                        return "Per-MN Totals";
	                    case 2:
	                    case 3:
	                    case 5:
	                    case 7:
	                    case 10:
	                    case 11:
	                    case 13:
	                    case 16:
	                        return "";
	                    case 4:
	                         return (double)(rows[mix+1].rate);
	                    case 6:
	                     		return rows[mix+1].txPps;
	                    case 8:
	                     		return rows[mix+1].txThroughput;
	                    case 9:
	                     	return (double)rows[mix+1].txAvgPacket;
	                    case 12:
                     		return rows[mix+1].rxPps;
	                    case 14:
                     		return rows[mix+1].rxThroughput;
	                    case 15:
	                         	return (double)rows[mix+1].rxAvgPacket;
	                    case 17:
	                         return rows[mix+1].ratio;
	                    default:
	                        break;
	                }
        		}
        		else
        		{
            		// No-mix protocols show zeros, which also keeps their Tx and Rx cells
            		// read-only.
            		boolean noMix = isNoMixProtocol(inst.protocol);

	                switch (column)
	                {
	                    case 0:
	                    	// The label is group-rowInGroup-subflow index when there are groups,
	                    	// or instance index-mainflow index when there are none.
	                    	if (owner.model.selectedIndexes.size() > 0)
	                    	{
	                    		int indx = owner.groupIndexOf(r);
	                    		return indx + "-" + owner.rowInGroup(r, indx) + "-" + owner.model.getSubflowPairs(indx).indexOf(inst.subflow.mainflow);
	                    	}
	                        return String.valueOf(r) + "-" + owner.model.mainflows.indexOf(inst.subflow.mainflow);
	                    case 1:
	                    {
	                    	String name = inst.dmf.name;

	                    	if (owner.model.enabled)
	                    	{
	                    		name = inst.dmf.toString();
	                    	}
	                    	// An asterisk marks instances with issues or inaccurate figures,
	                    	// matching the list in the explain dialog.
	                    	if (inst.issueCount <= 0 && !inst.inaccurate)
	                    		return name;
	                        return "*" + name;
	                    }
	                    case 2:
	                        return inst.protocol;
	                    case 3:
                            return inst.mixType;
	                    case 4:
	                    	if (noMix)
	                    		return 0.0F;
	                        return (double)inst.rate;
	                    case 5:
	                    	if (noMix)
	                    		return 0.0F;
	                        return (double)inst.txPpt;
	                    case 6:
	                    	if (noMix)
	                    		return 0.0F;
	                        return inst.txPps;
	                    case 7:
	                    	if (noMix)
	                    		return 0;
	                        return inst.txBytes;
	                    case 8:
	                    	if (noMix)
	                    		return 0.0F;
	                        return inst.txThroughput;
	                    case 9:
	                    	if (noMix)
	                    		return 0.0F;
	                    	return (double)inst.txAvgPacket;
	                    case 10:
	                    	if (noMix)
	                    		return 0.0F;
	                        return (double)inst.txPct;
	                    case 11:
	                    	if (noMix)
	                    		return 0.0F;
	                        return (double)inst.rxPpt;
	                    case 12:
	                    	if (noMix)
	                    		return 0.0F;
	                    	return inst.rxPps;
	                    case 13:
	                    	if (noMix)
	                    		return 0;
	                        return inst.rxBytes;
	                    case 14:
	                    	if (noMix)
	                    		return 0.0F;
	                        return inst.rxThroughput;
	                    case 15:
	                    	if (noMix)
	                    		return 0.0F;
	                        return (double)inst.rxAvgPacket;
	                    case 16:
	                    	if (noMix)
	                    		return 0.0F;
	                        return (double)inst.rxPct;
	                    case 17:
	                    	if (noMix)
	                    		return "0/0";
	                        return inst.ratio;
	                    default:
	                        break;
	                }
        		}
        	}

        	return "";
        }

        /**
         * Turns an edit into a call on the matching outer setter, which validates, writes rates,
         * pushes undo and recalculates. This model writes values itself only for the rate and
         * mix-type columns.
         */
        @Override
        public final void setValueAt(Object o, int r, int c)
        {
        	if (owner.editable
        		&& lastValue != null
        		&& lastValue.equals(o)
        		&& lastRow == r
        		&& lastColumn == c)
        	{
        		// ignore a repeated set of the same value
        		return;
        	}

        	lastColumn = c;
        	lastRow = r;
        	lastValue = o;
        	double val = 0;
        	// Every column except the mix name must parse as a number, and Double.parseDouble
        	// throws on anything else.
        	if (c != 3) // Don't try to parse mix name
        	{
        		val = Double.parseDouble(o.toString());
        	}
        	InstanceInfo inst;
        	int g;

        	if (r - 2 == -2) // Totals row
        	{
	            // Example: 8000 kbps typed into Total with 100 sessions asks setTxTotal for 80
	            // kbps per MN.
	            if (c == 8) // Tx throughput
	            {
	            	owner.setTxTotal(val / rows[0].sessions, 0, true);// convert to per MN value
	            }
	            else if (c == 14) // Rx throughput
 	            {
	            	owner.setRxTotal(val / rows[0].sessions, 0, true);// convert to per MN value
	            }
	            else if (c == 6) // Tx PPS
 	            {
	            	owner.setTxPps2(val / rows[0].sessions, 0, true);// convert to per MN value
	            }
	            else if (c == 12) // Rx PPS
 	            {
	            	owner.setRxPps2(val / rows[0].sessions, 0, true);// convert to per MN value
	            }

        		return;
        	}
        	else if (r - 2 == -1) // Average row
        	{
	            if (c == 8) // Tx throughput
	            {
	            	owner.setTxTotal(val, 0, true);
	            }
	            else if (c == 14) // Rx throughput
 	            {
	            	owner.setRxTotal(val, 0, true);
	            }
	            else if (c == 6) // Tx PPS
 	            {
	            	owner.setTxPps2(val, 0, true);
	            }
	            else if (c == 12) // Rx PPS
 	            {
	            	owner.setRxPps2(val, 0, true);
	            }
        		return;
        	}
        	else if (r - 2 >= 0
        			 && (r - 2 < owner.model.instanceInfos.size()))
        	{
        		inst = owner.model.instanceInfos.get(r - 2);
    			// g is the instance's group, used to pick the group row and its sessions.
    			g = owner.groupIndexForRow(r - 2);

	          	// Per-MN rows target their own group row, so all is false.
	          	if (inst.perMnTotals)
        		{
            		if (c == 8) // Tx throughput
		            {
		            	owner.setTxTotal(val, g, false);// per MN value
		            }
		            else if (c == 14) // Rx throughput
	 	            {
		            	owner.setRxTotal(val, g, false);// per MN value
		            }
		            else if (c == 6) // Tx PPS
	 	            {
		            	owner.setTxPps2(val, g, false);
		            }
		            else if (c == 12) // Rx PPS
	 	            {
		            	owner.setRxPps2(val, g, false);
		            }
        		}
        		else if (inst.testCaseTotals) // Group totals row
        		{
        	    	if (c == 8) // Tx throughput
            		{
        	    		owner.setTxTotal(val / rows[g + 1].sessions, g, false);// per MN value
            		}
        	    	else if (c == 14) // Rx throughput
            		{
        	    		owner.setRxTotal(val / rows[g + 1].sessions, g, false);// per MN value
            		}
                    else if (c == 6) // Tx PPS
 	           		{
                    	owner.setTxPps2(val / rows[g + 1].sessions, g, false);
         	   		}
                    else if (c == 12) // Rx PPS
            		{
 	            		owner.setRxPps2(val / rows[g + 1].sessions, g, false);
            		}
        		}
        		else // DMF Row
        		{
        			if (c == 4) // Transaction rate
        			{
        				float f;

        				// Only a real change is applied, so re-entering the same rate adds no undo
        				// entry.
        				if ((f = (float)val) != inst.rate)
        				{
        					inst.rate = f;
        					inst.edited = true;
                			owner.pushUndo();
                        	recalc();
        				}
            			return;
        			}
        			else if (c == 3) // Mix name
        			{
        				if (inst.mixType.equals(o.toString()))
        					return;
        				inst.mixType = o.toString();
        				if (inst.mixType.length() == 0)
        				{
                			// change back to default mix name
                			inst.mixType = inst.subflow.mainflow.protocol;
                		}
	        			boolean axiom = false;
	                    // Apply the mix name to every instance of the same DMF
	        			String mtm = inst.mixType;

	        			// The loop compares against mtm, which inst already holds. So axiom
	        			// becomes true only when another instance of the same DMF is changed, and
	        			// only then are an undo snapshot and recalc taken.
	        			for (InstanceInfo other : owner.model.instanceInfos)
	        			{
	        				if (other.dmf != null
	        					&& other.dmf.equals(inst.dmf)
	        					&& other.mixType != null
	        					&& !other.mixType.equals(mtm))
	        				{
	            				other.mixType = mtm;
	            				axiom = true;
	        				}
	        			}

                   		if (axiom)
        				{
    	        			owner.pushUndo();
    	        			recalc();
        				}
	        			return;
        			}
        			else if (c == 10
        					|| c == 16)
        			{
        				// Percentages are parsed as floats and passed on only when they differ
        				// from the current share.
        				float p = Float.parseFloat(o.toString());
        				if (c == 10)
        				{
        					if (inst.txPct != p)
        					{
        						owner.setDmfTxPct(inst, p);
        					}
        				}
        				else if (inst.rxPct != p)
        				{
        					owner.setDmfRxPct(inst, p);
        				}

                        return;
        			}
        			else if (c == 8) // Tx throughput
        			{
        				owner.setDmfTxThr(inst, val);
            			return;
        			}
        			else if (c == 14) // Rx throughput
        			{
        				owner.setDmfRxThr(inst, val);
            			return;
        			}
        			else if (c == 6) // Tx PPS
        			{
        				owner.setDmfTxPps(inst, (float)val);
            			return;
        			}
        			else if (c == 12) // Rx PPS
        			{
        				owner.setDmfRxPps(inst, (float)val);
            			return;
        			}
        		}
        	}
        }

        /**
         * The class decides which renderer and editor a column gets: Double for numeric columns,
         * Long for the byte counts, String otherwise. No-mix rows return Float zeros in Double
         * columns and Integer zeros in the byte columns, and RateCellRenderer formats the Floats
         * separately.
         */
        @Override
        public final Class<?> getColumnClass(int c)
        {
        	if (c == 4 || c == 5 || c == 9 || c == 10 || c == 11 || c == 15 || c == 16
                  || c == 8 || c == 14 || c == 6 || c == 12)
        	{
                return Double.class;
    		}
            else if (c == 7 || c == 13)
            {
    			return Long.class;
            }
            else
            {
    			return String.class;
            }
        }

        @Override
        public final int getRowCount()
        {
 			return owner.model.instanceInfos.size() + 2; // Total, AVG, then each instance row
        }
    }

    /**
     * Model for one mix summary tab, Tx or Rx depending on the flag. Row 0 is Total, then there is
     * one row per mix in the order updateTxMix or updateRxMix added them. The outer setters read
     * percents, throughputs and dmfsByMix with index row - 1.
     */
    final class MixSummaryModel extends AbstractTableModel
    {
    	private boolean tx;
    	private ArrayList<String> mixNames = new ArrayList<String>();
    	final ArrayList<Double> percents = new ArrayList<Double>();
    	final ArrayList<Double> throughputs = new ArrayList<Double>();
    	private ArrayList<Double> rates = new ArrayList<Double>();
    	final ArrayList<ArrayList<InstanceInfo>> dmfsByMix = new ArrayList<ArrayList<InstanceInfo>>();

    	/**
    	 * The totals reuse txThroughput and txPps for both directions.
    	 */
    	private InstanceInfo totals = new InstanceInfo();
 		private Object lastValue; // for checking duplicate setValue calls
 		private int lastRow = 0;
 		private int lastColumn = 0;
    	private TrafficMixer owner;

    	public MixSummaryModel(boolean tx)
    	{
    		owner = TrafficMixer.this;
			this.tx = tx;
		}

        public final void clear()
        {
        	mixNames.clear();
        	percents.clear();
        	throughputs.clear();
        	rates.clear();
        	dmfsByMix.clear();
        }

        /**
         * Recomputes each mix's percent of the summed throughput, plus the totals. It runs after
         * every addMix, so the percents are final once the last mix is added. Mixes of 300 and 100
         * kbps give 75 and 25.
         */
        private void recomputeTotals()
        {
            double d = 0.00;
            int i = 0;

            for (i = 0; i < throughputs.size(); ++i)
            {
                d += throughputs.get(i).doubleValue();
            }

            percents.clear();

            for (i = 0; i < throughputs.size(); ++i)
            {
                percents.add(Double.valueOf(throughputs.get(i).doubleValue() * 100.0 / d));
            }
            totals.txThroughput = d;
            d = 0.00;

            for (i = 0; i < rates.size(); ++i)
            {
                d += rates.get(i).doubleValue();
            }
            totals.txPps = d;

            this.fireTableDataChanged();
        }

    	/**
    	 * Appends one mix row. The four lists grow in step, so an index means the same mix in each
    	 * of them.
    	 */
    	public final void addMix(String name, Double throughput, ArrayList<InstanceInfo> dmfs, Double rate)
    	{
            mixNames.add(name);
            throughputs.add(throughput);
            dmfsByMix.add(dmfs);
            rates.add(rate);

            recomputeTotals();

            this.fireTableDataChanged();
        }

        /**
         * The test-case column is shown only with more than one subscriber.
         */
        @Override
        public final int getColumnCount()
        {
        	if (owner.model.attr.numSubscribers > 1)
        	{
        		return mixHeaders.length;
        	}
       		return mixHeaders.length - 1;
        }

        @Override
        public final String getColumnName(int columnIndex)
        {
            return mixHeaders[columnIndex];
        }

        /**
         * Editable cells are the numeric ones above zero outside the name column. Total's empty
         * percent cell is a String, so it stays read-only.
         */
        @Override
        public final boolean isCellEditable(int rowIndex, int columnIndex)
        {
        	if (!owner.editable)
        		return false;

        	if (columnIndex > 0)
        	{
        		Object e = getValueAt(rowIndex, columnIndex);
        		if (e instanceof Double)
        		{
        			return 0.0 < (Double) getValueAt(rowIndex, columnIndex);
        		}
        		else if (e instanceof Long)
        		{
        			return 0L < (Long) getValueAt(rowIndex, columnIndex);
        		}
        		return false;
        	}
        	else if (columnIndex > 0 && rowIndex > 0)
        	{
        		return true;
        	}

        	return false;
        }

        /**
         * The Total row shows the summed packet rate and throughput, with the test-case column
         * scaled by numSessions.
         */
        @Override
        public final Object getValueAt(int rowIndex, int columnIndex)
        {
            if (rowIndex == 0)
            {
    	        switch(columnIndex)
    	        {
                    case 0:
                        return "Total";
                    case 1:
                        return "";
                    case 2:
                        return totals.txPps;
                    case 3:
                        return totals.txThroughput;
                    case 4:
                    	return totals.txThroughput * owner.numSessions;
                    default:
                        break;
    	        }
            }
            else if (rowIndex > 0 && (rowIndex - 1) < mixNames.size())
            {
    	        switch(columnIndex)
    	        {
                    case 0:
                        return mixNames.get(rowIndex - 1);
                    case 1:
                        return percents.get(rowIndex - 1);
                    case 2:
                        return rates.get(rowIndex - 1);
                    case 3:
                        return throughputs.get(rowIndex - 1).doubleValue();
                    case 4:
                    	return owner.numSessions * throughputs.get(rowIndex - 1).doubleValue();
                    default:
                        break;
    	       }
            }

            return "";
       	}

        /**
         * Routes edits the same way as DmfTableModel.setValueAt. Total-row edits move the whole
         * direction, and mix-row edits move the one mix. The test-case column is divided by
         * numSessions to get a per-MN value.
         */
        @Override
        public final void setValueAt(Object o, int r, int c)
        {
        	if (owner.editable
        		&& lastValue != null
        		&& lastValue.equals(o)
        		&& lastRow == r
        		&& lastColumn == c)
        	{
        		// ignore a repeated set of the same value
        		return;
        	}

        	lastColumn = c;
        	lastRow = r;
        	lastValue = o;
        	double val = Double.parseDouble(o.toString());

        	if (r == 0)
        	{
		        if (c == 3)
		        {
		        	if (tx)
		        	{
		        		owner.setTxTotal(val, 0, true);
		        	}
		        	else
		        	{
		        		owner.setRxTotal(val, 0, true);
		        	}

		        	return;
		        }
		        else if (c == 2)
		        {
		        	if (tx)
		        	{
		        		owner.setTxPps2(val, 0, true);
		        	}
		        	else
		        	{
		        		owner.setRxPps2(val, 0, true);
		        	}
		        }
		        else if (c == 4)
		        {
		        	if (tx)
		        	{
		        		owner.setTxTotal(val / owner.numSessions, 0, true);
		        	}
		        	else
		        	{
		        		owner.setRxTotal(val / owner.numSessions, 0, true);
		        	}
		        	return;
		        }
        	}

        	// step back a row because of the total row
        	--r;
        	if (r >= 0 && r < mixNames.size())
        	{
		        if (c == 1)
		        {
		        	float f = (float)val;
		        	if (tx)
		        	{
		        		owner.setMixTxPct(r, f);
		        	}
		        	else
		        	{
		        		owner.setMixRxPct(r, f);
		        	}
		        }
		        else if (c == 3)
		        {
		        	if (tx)
		        	{
		                owner.setMixTxThr(r, val);
		        	}
		        	else
		        	{
		                owner.setMixRxThr(r, val);
		        	}
		        }
		        else if (c == 2)
		        {
		        	if (tx)
		        	{
		                owner.setMixTxPps(r, val);
		        	}
		        	else
		        	{
		                owner.setMixRxPps(r, val);
		        	}
		        }
		        else if (c == 4)
		        {
		        	// Example: 10000 typed with 100 sessions sets the mix to 100 per MN.
		        	double d = val / owner.numSessions;
		        	if (tx)
		        	{
		                owner.setMixTxThr(r, d);
		        	}
		        	else
		        	{
		                owner.setMixRxThr(r, d);
		        	}
		        }
            }
        }

        /**
         * Columns 1 to 3 are Double, while the name and test-case columns are typed as String.
         */
        @Override
        public final Class<?> getColumnClass(int c)
        {
            if (c == 1 || c == 2 || c == 3 || c == 2)
            {
            	return Double.class;
            }
            return String.class;
        }

        @Override
        public final int getRowCount()
        {
        	// Total row, then one row per mix
   			return mixNames.size() + 1;
        }
    }

    /**
     * Formats numbers and colours cells for all three tables. Doubles are rounded to three
     * decimals, or to one above 100. Values above a million are formatted with three fraction
     * digits and view column 4 with six, and Floats use six digits. Which constructor built the
     * renderer decides the highlighting.
     */
    final class RateCellRenderer extends StyledCellRenderer
    {
    	private Font baseFont = UIManager.getFont("Table.font");
    	private Font boldFont = new Font(baseFont.getName(), Font.ITALIC, baseFont.getSize());
    	private Font italicFont = new Font(baseFont.getName(), Font.ITALIC | Font.BOLD, baseFont.getSize());
        private Color lightRowColor = Color.LIGHT_GRAY;
        private Color darkRowColor = Color.LIGHT_GRAY.darker();
        private Color whiteColor = Color.WHITE;
        private Color textColor = UIManager.getColor("Table.foreground");
        private boolean highlightRows;
        private int groupCount;
        private boolean mixMode;
 	    private TrafficMixer owner;

    	/**
    	 * Used by the mix tables: one leading row and no column-based highlighting.
    	 */
    	RateCellRenderer(int groupsWithUniqueHighlight)
    	{
    		super();
    		owner = TrafficMixer.this;
    		groupCount = 1;
    		highlightRows = false;
    		mixMode = false;
    	}

    	/**
    	 * Used by dmfTable: two leading rows, Total and AVG, with column-based highlighting.
    	 */
    	RateCellRenderer(int groupsWithUniqueHighlight, boolean highlightRows)
    	{
    		super();
    		owner = TrafficMixer.this;
    		groupCount = 2;
    		this.highlightRows = true;
    		mixMode = false;
    	}

    	/**
    	 * Used by rowHeaderTable: like the two-argument form, but it colours whole rows.
    	 */
    	RateCellRenderer(int groupsWithUniqueHighlight, boolean highlightRows, boolean mixMode)
    	{
    		super();
    		owner = TrafficMixer.this;
    		groupCount = 2;
    		this.highlightRows = true;
    		this.mixMode = true;
    	}

        @Override
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
        	Component c;

			if (!hasFocus)
			{
	        	if (value instanceof Double)
	        	{
	            	// Example: 2.34567 becomes 2.346, and 123.4567 becomes 123.5 because it is
	            	// above 100.
	            	Double col3 = Math.round(((Double) value).doubleValue() * 1000.0) / 1000.0;
	                if (col3 > 100.00)
	                {
	                    col3 = Math.round(((Double) value).doubleValue() * 10.0) / 10.0;
	                }
                    if (col3 > 1000000)
              		{
	                    value = DoubleTextField.THREE_FRACTION_DIGITS.format(col3);
              		}
              		else if (column == 4)
              		{
  	                    value = DoubleTextField.SIX_FRACTION_DIGITS.format(value);
                  	}
              		else
              		{
  	                    value = col3;
              		}
	        	}
				else if (value instanceof Float)
				{
            		Float Fl = (Float) value * 1000.0F / 1000.0F;
                    value = DoubleTextField.SIX_FRACTION_DIGITS.format(Fl);
				}
			}
            else
            {
	        	if ( value instanceof Double)
	        	{
	            	Double col3 = Math.round(((Double) value).doubleValue() * 1000.0) / 1000.0;
                    if (col3 > 100.00)
                    {
                        col3 = Math.round(((Double) value).doubleValue() * 10.0) / 10.0;
                    }
                    if (col3 > 1000000)
                    {
                        value = DoubleTextField.THREE_FRACTION_DIGITS.format(col3);
                    }
                    else if (column == 4)
                    {
                        value = DoubleTextField.SIX_FRACTION_DIGITS.format(value);
                	}
                	else
                	{
	                    value = col3;
                	}
	        	}
            	else if (value instanceof Float)
	        	{
            		value = DoubleTextField.SIX_FRACTION_DIGITS.format(value);
	        	}
            }

        	c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			c.setForeground(textColor);
			c.setFont(baseFont);
			if (highlightRows)
			{
		 	   int offset = owner.fitColumns ? 0 : leftColumns.length;

		 	   // The Total and AVG rows get light grey, with the frozen columns, or every cell in
		 	   // mix mode, in dark grey.
		 	   if (row < groupCount && !isSelected)
				{
		                c.setBackground(lightRowColor);
		                if (mixMode)
				            c.setBackground(darkRowColor);
		                else if (column < 3 - offset)
		                    c.setBackground(darkRowColor);
				}
		 	   	else if (!mixMode && row >= groupCount && column == 4 - offset)
		 	   	{
		    	  	   // The rate cell is italic when edited and in range, italic on group header
		    	  	   // rows, and cyan on red when out of range. Values that fail to parse keep
		    	  	   // the default look.
		    	  	   try
		    	       {
	                	   float r = Float.parseFloat(value.toString());
	                       if (!(r < 0.0F) && !(r > ((DmfTableModel)table.getModel()).getMaxRate(row)))
	                       {
	                    	   // row - groupCount indexes the instance behind the row.
	                    	   if (owner.model.instanceInfos.get(row - groupCount).edited)// modified
	                    		   c.setFont(italicFont);
	                       }
	                       else if (owner.isGroupHeaderRow(row))
	                       {
	                           c.setFont(italicFont);
	                       }
	                       else
	                       {
	                           c.setBackground(Color.RED);
	                           c.setForeground(Color.CYAN);
	                       }
		    	       } catch (Exception e) { }
		 	   	}
		 	   	else if (!isSelected)
		 	   	{
					// Instance rows alternate light and dark grey, and header rows are restored to
					// white.
					Color color = (row - groupCount) % 2 == 0 ? lightRowColor : darkRowColor;
			        if (mixMode)
	                    c.setBackground(color);
			        else if (column < 3 - offset)
		                c.setBackground(color);
					if (owner.isGroupHeaderRow(row)) // restore group name highlighting
						c.setBackground(whiteColor);
		 	   	}

				// A focused editable cell turns green unless it is flagged red.
				if (hasFocus && table.isCellEditable(row, column) && c.getBackground() != Color.RED)
				{
					c.setBackground(Color.GREEN);
				}

				if (mixMode || column < 3 - offset || column == 7 - offset || column == 13 - offset || column == 17 - offset)
				{
					c.setFont(boldFont);
				}
	 	    }
	 	    else
	 	    {
				// The mix tables colour only the name column, alternating by row.
				if (row < groupCount && !isSelected)
				{
					c.setBackground(lightRowColor);
                    if (column == 0)
                	   c.setBackground(darkRowColor);
				}
				else if (!isSelected) // highlight alternate rows
				{
					Color color = (row - groupCount) % 2 == 0 ? lightRowColor : darkRowColor;
                    if (column == 0)
					   c.setBackground(color);
				}

				if (hasFocus && table.isCellEditable(row, column) && c.getBackground() != Color.RED)
				{
					c.setBackground(Color.GREEN);
				}

				c.setFont(baseFont);

                if (column == 0)
                    c.setFont(boldFont);
	 	    }

	        return c;
        }
    }

    final class ColumnTable extends JTable
    {
    	@Override
    	public final Component prepareEditor(TableCellEditor editor, int row, int column)
    	{
     	   Component c = super.prepareEditor(editor, row, column);
     	   if (c instanceof JTextComponent) {
     			((JTextComponent) c).selectAll();
     	   }
     	   return c;
     	}
    }

	/**
	 * A vertical 0 to 100 bar that paints a grey background and then its own rounded fill from the
	 * bottom. Height 145 at value 40 gives h = 145 - 58 = 87, so the fill is 58 pixels high and
	 * starts at y 87.
	 */
	static final class FillGauge extends JProgressBar
    {
		 FillGauge()
		 {
			 super(JProgressBar.VERTICAL, 0, 100);
		 }

		 @Override
		 public final void paint(Graphics g)
		 {
			 super.paint(g);
			 Graphics2D gg = (Graphics2D)g;
			 int value = getValue();
			 int wh = getHeight();
			 int h = wh - (int)(value / 100.0 * wh);
			 int w = getWidth();
			 int hh = wh - h;

			 gg.setColor(Color.gray.brighter());
			 gg.fillRect(1, 1, getWidth() - 1, getHeight() - 1);
			 gg.setColor(getForeground());
			 gg.fillRoundRect(0, h, w, hh, 10, 5); // partial rectangle
		 }
    }
}
