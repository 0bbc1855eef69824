/*
 * Displays log rows from an OruLogsModel in a sortable, single-selection table beside a text pane
 * that shows the full line of the selected row. A toolbar controls the panel, and actionPerformed
 * routes each control's events. Its controls set how many logs the model keeps, show the current
 * row count, hold search text that every highlight renderer marks, and offer reset, clean,
 * fit-columns and auto-scroll. oruLogsUpdate appends a server response to the model. While it
 * runs, the updating flag tells the selection listener to ignore the selection changes this
 * causes, and the update then restores the selection and scroll position. runId, simIndex and
 * maxLogs are kept here so the query handler can read them when it builds requests.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.LogProfile;
import com.jalririx.ls.oran.simnovator.info.LogSetting;
import com.jalririx.ls.oran.simnovator.info.OruLogsResponse;
import com.minobex.sp.client.widgets.SearchLabel;
import com.minobex.sp.client.widgets.GapFlowLayout;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DefaultHighlighter;

public class OruLogsPanel extends JPanel implements ActionListener
{
    /**
     * Choices offered by the max-logs combo; buildLayout selects index 1, so a new panel starts
     * with a limit of 10000.
     */
    public final static Integer[] MAX_LOGS = { 1000, 10000, 20000, 50000 }; 
    public static final String CATEGORY = "UeLogs";
    /**
     * True only while oruLogsUpdate runs, so the selection listener skips events raised by adding
     * rows and the detail pane keeps its text.
     */
    private boolean updating = false;
    private int simIndex;
    private int runId;
    /**
     * Mirrors the combo's current value, is set only in actionPerformed, and is read through
     * getMaxLogs when logs are requested.
     */
    private int maxLogs;
	final OruLogsModel model;
	private ArrowCellRenderer arrowRenderer = new ArrowCellRenderer();
	protected final JTable table;
	private JScrollPane tableScroll;
	private JSplitPane splitPane;
	private JToolBar toolBar;
    protected final JTextPane logText;
	private JScrollPane logScroll;
	private final JCheckBox fitColumns, autoScroll;
	private JLabel maxLogsLabel;
    private JComboBox<Integer> maxLogsCombo;
	private JTextField countField;
	private final JTextField searchField;
	private JButton resetButton, cleanButton;
	/**
	 * Installed on the table in buildLayout; the clean action removes only rows that this sorter's
	 * row filter hides, and removes nothing when no filter is set.
	 */
	private TableRowSorter<OruLogsModel> rowSorter;
	
	public int getRunId()
	{
	    return runId;
	}
	
	public int getSimIndex()
	{
	    return simIndex;
	}
	
	public int getMaxLogs()
	{
	    return maxLogs;
	}

	public OruLogsPanel()
	{
	    new LogProfile();
	    model = new OruLogsModel();
	    table = new JTable(model);
	    tableScroll = new JScrollPane(table);
	    splitPane = new JSplitPane();
	    toolBar = new JToolBar(); 
	    logText = new JTextPane();
	    logScroll = new JScrollPane();
	    fitColumns = new JCheckBox("Fit Columns", true);
	    autoScroll = new JCheckBox("Auto Scroll", true);
	    new JButton("Level...", Icons.CONFIGURE_16);
	    maxLogsLabel = new JLabel("Max Logs");
	    maxLogsCombo = new JComboBox<>(MAX_LOGS);
	    countField = new JTextField();
	    searchField = new JTextField();
	    resetButton = new JButton("Reset");
	    cleanButton = new JButton("Clean");
	    rowSorter = new TableRowSorter<OruLogsModel>(model);
	    // Layout errors are printed rather than thrown, so construction still completes with
	    // whatever components were added before the failure.
	    try
	    {
	        buildLayout();
	    }
	    catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	public void reset()
	{
		// Empties the model, then shows the model's remaining row count in the count field.
		model.reset();
		countField.setText(String.valueOf(model.getRowCount()));
	}
	
	private void buildLayout()
	{
		setLayout(new BorderLayout(0, 0));
		
		add(toolBar, BorderLayout.NORTH);
		toolBar.setFloatable(false);
		toolBar.setLayout(new GapFlowLayout(FlowLayout.LEFT, 5, 1));
		toolBar.setSize(new Dimension(300, 1));

		searchField.setPreferredSize(new Dimension(250, 20));
		searchField.setBackground(Color.WHITE);
		searchField.setToolTipText("Find matching text in the logs");
		SearchLabel label = new SearchLabel("Search", searchField);
		label.setForeground(Color.LIGHT_GRAY);
		label.setAlpha(0.5f);
		label.setFontStyle(Font.BOLD | Font.ITALIC);
		label.setIcon(Icons.LOG_SEARCH_16);

		resetButton.setToolTipText("Reset the filter");
		cleanButton.setToolTipText("Delete all filtered logs from client memory, only keep what is shown");
		maxLogsLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        maxLogsLabel.setPreferredSize(new Dimension(70, 20));
		maxLogsCombo.setPreferredSize(new Dimension(70, 20));
		countField.setPreferredSize(new Dimension(70, 20));
		countField.setEditable(false);
		countField.setBackground(Color.white);
		StyleUtil.Apply(maxLogsLabel);
		StyleUtil.Apply(maxLogsCombo);
		StyleUtil.Apply(countField);
        StyleUtil.Apply(cleanButton);
		StyleUtil.Apply(searchField);
		StyleUtil.Apply(resetButton);
        
		toolBar.add(maxLogsLabel);
		toolBar.add(maxLogsCombo);
		toolBar.add(countField);
        toolBar.add(cleanButton);
		toolBar.add(Box.createHorizontalStrut(5));
		toolBar.add(searchField);
		toolBar.add(Box.createHorizontalStrut(5));
		toolBar.add(resetButton);
		toolBar.add(Box.createHorizontalStrut(10));
		toolBar.add(fitColumns);

		StyleUtil.Apply(fitColumns);
		fitColumns.addActionListener(this);
		fitColumns.setToolTipText("Uncheck to let columns expand with a horizontal scrollbar");

        toolBar.add(autoScroll);
        StyleUtil.Apply(autoScroll);
        autoScroll.setToolTipText("Uncheck to be able to scroll the logs without resetting to bottom each update");
		
		// The panel itself handles search, reset and clean actions; actionPerformed tells them
		// apart by the event source.
		searchField.addActionListener(this);
		resetButton.addActionListener(this);
		cleanButton.addActionListener(this);

        add(splitPane, BorderLayout.CENTER);

        splitPane.setOneTouchExpandable(true);
        // Gives 60 percent of any extra space to the table side when the split pane is resized.
        splitPane.setResizeWeight(.6);

        splitPane.setLeftComponent(tableScroll);
        splitPane.setRightComponent(logScroll);

		StyleUtil.Apply(tableScroll);
		StyleUtil.Apply(logText);
		StyleUtil.Apply(logScroll);
		
		logScroll.setViewportView(logText);
        tableScroll.setViewportView(table);
		
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {           

            @Override
            public void valueChanged(ListSelectionEvent e) 
           {
               // ignore selection changes caused by a log update
               if(updating)
                   return;
               String text = "";
               int row = table.getSelectedRow();
               if (row >= 0)
               {
                   // The sorter can reorder and filter rows, so the view index is mapped back to
                   // the model before indexing logLines; an empty selection (row -1) leaves the
                   // text empty and clears the pane.
                   row = table.convertRowIndexToModel(row);
                   text = model.logLines.get(row);
                   // Turns off drag autoscrolling once a row is picked; the search action turns it
                   // back on.
                   table.setAutoscrolls(false);
               }
               logText.setText(text);
           }

        });
		
		table.setRowSorter(rowSorter);
		table.setAutoscrolls(true);
        table.getTableHeader().setAutoscrolls(true);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.getTableHeader().setEnabled(true);
        table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Column 3 gets the arrow renderer and direction editor. Every other column gets its own
		// CellHighlightRenderer instance, so each column keeps its own highlighter and cached
		// colors.
		TableColumnModel tcm = table.getColumnModel();
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			TableColumn tc = tcm.getColumn(i);
            if (i == 3)
			{
				tc.setCellRenderer(arrowRenderer);
				tc.setCellEditor(new DirectionCellEditor());
                tc.setPreferredWidth(15);
			}
            else
            {
                tc.setCellRenderer(new CellHighlightRenderer());
            }
		}
		table.getTableHeader().setReorderingAllowed(false);
		tcm = table.getTableHeader().getColumnModel();
		tcm.getColumn(0).setMinWidth(90);
		tcm.getColumn(0).setMaxWidth(120);
		tcm.getColumn(0).setPreferredWidth(100);
        tcm.getColumn(1).setMaxWidth(60);
        tcm.getColumn(1).setPreferredWidth(50);
        tcm.getColumn(2).setMaxWidth(60);
        tcm.getColumn(2).setPreferredWidth(50);
        tcm.getColumn(3).setMaxWidth(80);
        tcm.getColumn(3).setPreferredWidth(70);
        tcm.getColumn(4).setMaxWidth(80);
        tcm.getColumn(4).setPreferredWidth(60);
        tcm.getColumn(5).setMaxWidth(400);
        tcm.getColumn(5).setPreferredWidth(170);
        tcm.getColumn(6).setMaxWidth(60);
        tcm.getColumn(6).setPreferredWidth(50);
        
        // The listener is added before setSelectedIndex(1) below, so selecting the second entry
        // fires actionPerformed, which pushes 10000 into the model and the maxLogs field.
        maxLogsCombo.addActionListener(this);
		maxLogsCombo.setToolTipText(Strings.InHtml("Set number of Log Messages to store in client before deleting oldest messages<br/>When setting to a lower value, all messages over the size will be deleted immediately"));
		countField.setToolTipText("Current number of Log Messages in client memory");
		countField.setText("0");
		maxLogsCombo.setSelectedIndex(1);
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == resetButton)
		{
			// Clears the search text so renderers stop highlighting; reset then empties the model
			// and leaves the count field showing the row count after the reset.
			searchField.setText("");
			model.fireTableDataChanged();
			countField.setText(String.valueOf(model.getRowCount()));
			reset();
		}
		else if (e.getSource() == searchField)
		{
			// Enter in the search field clears the selection, selects the last view row and
			// repaints, so every visible cell is rendered again against the new search text.
			table.getSelectionModel().clearSelection();
			table.setAutoscrolls(true);
			table.changeSelection(table.getRowCount()-1, 0, false, false);
			table.repaint();
		}
		else if (e.getSource() == fitColumns)
		{
			// Checked fits all columns into the viewport width; unchecked keeps column widths, and
			// the scroll pane shows a horizontal scrollbar when they overflow.
			if (fitColumns.isSelected())
			{
				table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				fitColumns.setToolTipText("Uncheck to let columns expand with a horizontal scrollbar");
				
			}
			else
			{
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				fitColumns.setToolTipText("Check to fit columns into viewable space");
			}
		}
        else if (e.getSource() == maxLogsCombo)
        {
            // Index is -1 when nothing is selected. A null item leaves the model limit unchanged,
            // but the count is still refreshed, since setMaxLogs may have trimmed rows.
            int index = maxLogsCombo.getSelectedIndex();
            if (index >= 0)
            {
                Integer value;
                if ((value = maxLogsCombo.getItemAt(index)) != null)
                {
                    model.setMaxLogs(value);
                    maxLogs = value.intValue();
                }
                countField.setText(String.valueOf(model.getRowCount()));
            }
        }
        else if (e.getSource() == cleanButton)
        {
            // Clean acts only while this panel's sorter is still the table's sorter; the count
            // field is refreshed whenever that holds, even with no filter.
            if (table.getRowSorter() == rowSorter)
            {
                if (rowSorter.getRowFilter() != null)
                {
                    // Walks model rows from last to first, so removing row i does not shift the
                    // indices still to be visited; a view index of -1 means the filter hides that
                    // row. Example: with five rows and rows 1 and 3 hidden, row 3 is removed
                    // first, then row 1, leaving three.
                    for (int i = model.getRowCount() - 1; i >= 0; i--)
                    {
                        int j = rowSorter.convertRowIndexToView(i);
                        if (j == -1)
                        {
                            model.removeRow(i);
                        }
                    }
                }
                
                countField.setText(String.valueOf(model.getRowCount()));
            }
        }
	}

    public void updateSimIndex(int simIndex)
    {
        this.simIndex = simIndex;
    }

    public void updateRunId(int runId)
    {
        this.runId = runId;
    }

    public void oruLogsUpdate(OruLogsResponse response)
    {
        try
        {
            // The visible range and the selection are read before addData, because adding rows
            // changes the model; the same selected view index is selected again afterwards.
            updating = true;
            JViewport vp = tableScroll.getViewport();
            final int firstVisible = table.rowAtPoint(new Point(0, vp.getViewPosition().y));
            final int lastVisible = table.rowAtPoint(new Point(0, vp.getViewPosition().y + vp.getHeight()));
            final int selectedRow = table.getSelectedRow();
            model.addData(response);
            if (selectedRow >= 0)
                table.addRowSelectionInterval(selectedRow, selectedRow);
            // Auto scroll brings the last row into view; otherwise the rows captured before the
            // update are used to keep the earlier position.
            if (autoScroll.isSelected())
            {
                table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, table.getColumnCount(), true));
            }
            else if (firstVisible >= 0 && lastVisible >= 0)
            {
                table.scrollRectToVisible(table.getCellRect(firstVisible, lastVisible, true));
            }
            countField.setText(String.valueOf(model.getRowCount()));
        }
        finally
        {
            // Cleared in finally so an exception in addData cannot leave the selection listener
            // muted for good.
            updating = false;
        }
    }

    /**
     * Renders each cell as a borderless JTextField, so its highlighter can mark every
     * case-insensitive match of the search text. It also shades odd rows and, for Long values in
     * column 3, shows level names and colors.
     */
    class CellHighlightRenderer extends JTextField implements TableCellRenderer
    {
        
        private Color background = null;
        private Color altBackground = null;
        private Font font = null;
        public int[] selectedRows;
        public DefaultHighlighter high = new DefaultHighlighter();
        public DefaultHighlighter.DefaultHighlightPainter highlight_painter =
                                new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
        
        public CellHighlightRenderer()
        {
            super();
            setBorder(BorderFactory.createEmptyBorder());
            setHighlighter(high);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Base colors and font are captured on the first render only. The alternate shade
            // subtracts 0.05 from each RGB component, floored at 0, so white (1,1,1) becomes about
            // (242,242,242).
            if (background == null)
            {
                background = getBackground();
                if (background.getGreen() == 255 && background.getBlue() == 255 && background.getRed() == 255)
                {
                    background = Color.white;
                }
                font = getFont();
                float[] vals = background.getRGBColorComponents(null);
                altBackground = new Color(Math.max(0f, vals[0] - 0.05f), Math.max(0f, vals[1] - 0.05f), Math.max(0f, vals[2] - 0.05f));
                if (font.isBold())
                {
                    new Font(font.getFontName(), Font.ITALIC, font.getSize());
                }
                else
                {
                    new Font(font.getFontName(), Font.BOLD, font.getSize());                    
                }
            }
            
            // alternate row shading for cells that are neither selected nor focused
            if (!isSelected && !hasFocus)
            {
                // Rows 0, 2 and 4 use the base background, and rows 1, 3 and 5 the darker one.
                if (row % 2 == 1)
                {
                    setBackground(altBackground); 
                }
                else
                {
                    setBackground(background);
                }
            }
                setFont(font);
            
            // A null value renders as empty text. The search loop below reads the rendered text.
            setText(value == null ? "" : value.toString());
            // Highlights left from the previous cell are removed, because one renderer instance
            // paints every cell in its column.
            high.removeAllHighlights();
            
            int i = 0;
            // Matching ignores case, and search text made only of whitespace highlights nothing.
            // Matches do not overlap: searching "ab" in "xabab" marks 1 to 3, then 3 to 5, as i
            // jumps past each match.
            String text = searchField.getText().toLowerCase();
            if (text.trim().length() > 0)
            {
                while ((i = getText().toLowerCase().indexOf(text, i)) >= 0)
                {
                    try
                    {
                        highlight_painter = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
                        high.addHighlight(i, i + text.length(), highlight_painter);
                        i += text.length();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            // Level 1 is drawn red and level 2 orange, over the row shading; the number then
            // indexes LOG_FILTER_LEVELS, and that name replaces the shown text.
            if (column == 3 && value != null && value instanceof Long)
            {
                Long lvl = (Long)value;
                if (lvl == 1)
                {
                    setBackground(Color.red);
                }
                else if (lvl == 2)
                {
                    setBackground(Color.orange);
                }
                setText(LogSetting.LOG_FILTER_LEVELS[lvl.intValue()]);
            }
            return this;
        }
    }
}
