/*
 * Shows packet statistics for one selected gNB as a split view, with a read-only table of the
 * latest values on the left and a time-series chart on the right. initLayout builds six fixed
 * series in the same order as the six table rows. Table row i, column 1 is painted with the colour
 * of series i, and hovering on the chart passes the entity under the mouse to
 * ChartStyler.updateTableFromEntity along with the table model. statsUpdate adds one point per
 * series for each sample that has packet data for the gNB and writes the last such sample into the
 * table. reset swaps in empty series at the same six indices and restores the initial table.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.StatsGlobal;
import com.jalririx.ls.oran.simnovator.info.StatsGlobalCell;
import com.jalririx.ls.oran.simnovator.info.StatsGlobalResponse;
import com.minobex.sp.client.widgets.ChartStyler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class StatsPacketsPanel extends JPanel 
{		
	// Layout components
	private final JLabel 				currentValuesLabel 	= new JLabel("Current Values", JLabel.CENTER);
	private final JPanel 				tablePanel 			= new JPanel();
	private final JPanel 				chartContainer 		= new JPanel();
    private JTable 						table;
    private DefaultTableModel 			tableModel;
    private String[] 					columnNames 		= {"", ""};
    /**
     * Row order must match the order the series are added to the dataset, since the cell renderer
     * colours row i with the paint of series i.
     */
    private Object[][] 					rowData 			= {
					        				{"DL rx",	"0"},
					        				{"UL tx",	"0"},
					        				{"DL retx",	"0"},
					        				{"UL retx",	"0"},
					        				{"DL errors",	"0"},
                                            {"BLER (%)",	"0"}
					    				};
	// Chart components
	private TimeSeriesCollection 		dataset 			= new TimeSeriesCollection();
	private DateAxis 					dateAxis 			= new DateAxis();
	private NumberAxis 					valueAxis 			= new NumberAxis();
	/**
	 * Reassigned by reset; every writer goes through these fields, so they must always point at
	 * the series currently in the dataset.
	 */
	private TimeSeries 					dlRxSeries, ulTxSeries, dlRetxSeries, ulRetxSeries, dlErrSeries, blerSeries;
	
	/**
	 * Constructor
	 */
	public StatsPacketsPanel() 
	{		
		try
		{
			// A failure while building the layout is printed and the panel is left partly built
			// rather than failing construction.
			initLayout();
		}
        catch(Exception e)
        {
            e.printStackTrace();
        }
	}
	
	// ............................... Layout ............................... 
	private void initLayout() throws Exception
	{
        this.setPreferredSize(new Dimension(880, 800));
        this.setBorder(null);
		this.setLayout(new BorderLayout());
		
		// Split pane with the table panel on the left and the chart on the right.
        JSplitPane plotsPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tablePanel, chartContainer);
        this.add(plotsPane, BorderLayout.CENTER);
        // Gives the table 200 pixels; the one-touch arrows let the user collapse either side.
        plotsPane.setDividerLocation(200);
        plotsPane.setOneTouchExpandable(true);      
				
		// ----------- Table ------------
		tableModel = new DefaultTableModel(rowData, columnNames)
	            {
	         		@Override 
					public boolean isCellEditable(int row, int column) 
					{
	    				// Makes every cell read-only, so the table only changes through
	    				// statsUpdate and reset.
	    				return false;
					}
	            };
		table = new JTable(tableModel);
		// The header is hidden because both column names are empty strings.
		table.getTableHeader().setVisible(false);
		table.getTableHeader().setReorderingAllowed(false);
		TableColumnModel columnModel = table.getTableHeader().getColumnModel();
		columnModel.getColumn(0).setMinWidth(20);
	    columnModel.getColumn(1).setMinWidth(20);       
        JScrollPane scrollPane = new JScrollPane(table);
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(scrollPane, BorderLayout.CENTER);
        tablePanel.setBorder(null);
        tablePanel.add(currentValuesLabel, BorderLayout.NORTH);
        
		// ----------- Chart ------------
        dlRxSeries 	 		= new TimeSeries("DL rx", 	 "Time", "DL rx");
        ulTxSeries 			= new TimeSeries("UL tx", "Time", "UL tx");
        dlRetxSeries 		= new TimeSeries("DL retx", 	 "Time", "DL retx");
        ulRetxSeries 		= new TimeSeries("UL retx", "Time", "UL retx");
		dlErrSeries 		= new TimeSeries("DL errors", 	 "Time", "DL errors");
		blerSeries 	 		= new TimeSeries("BLER (%)", 	 "Time", "BLER (%)");
		// Add order fixes the series indices 0 to 5 that the table colours, tooltips and legend
		// all rely on.
		dataset.addSeries(dlRxSeries);
		dataset.addSeries(ulTxSeries);
		dataset.addSeries(dlRetxSeries);
		dataset.addSeries(ulRetxSeries);
		dataset.addSeries(dlErrSeries);
		dataset.addSeries(blerSeries);
		
		XYLineAndShapeRenderer 	renderer 		= new XYLineAndShapeRenderer(true, true);
		XYPlot 					plot 			= new XYPlot(dataset, dateAxis, valueAxis, renderer);
		JFreeChart 				chart 			= new JFreeChart("", new Font("SansSerif", Font.BOLD, 16), plot, true);
		ChartStyler.style(chart);
		ChartStyler.style(dateAxis);
		ChartStyler.style((ValueAxis) valueAxis);
		ChartStyler.style(plot);
		ChartStyler.style(valueAxis);
		ChartStyler.style(renderer);
		
	    ChartPanel chartPanel = new ChartPanel(chart);
		// Enable tooltips
        chartPanel.setDisplayToolTips(true);
		
        chartContainer.setLayout(new BorderLayout());
        chartContainer.add(chartPanel, BorderLayout.CENTER);
        chartContainer.setBorder(null);
		
        // Add custom legend 
        LegendTitle 		myLegend 		= chart.getLegend();
        myLegend.setPosition(RectangleEdge.BOTTOM); 
        XYPlot 				mySeries 		= chart.getXYPlot();
        LegendItemCollection myLegendItems = mySeries.getLegendItems();
        // The six series exist by now, so the fixed legend holds their six items. Those items stay
        // fixed while reset replaces the series objects under the same keys.
        mySeries.setFixedLegendItems(myLegendItems);

        chartPanel.addChartMouseListener(new ChartMouseListener()
		{
		    public void chartMouseClicked(ChartMouseEvent event)
		    {
		        ChartEntity entity = event.getEntity();
		        if (event.getEntity() instanceof LegendItemEntity)
		        {
		        	//Get the legend	
		            LegendItemEntity legentity = (LegendItemEntity) entity;
		            
		            XYDataset data = (XYDataset) legentity.getDataset();
		            Comparable key = legentity.getSeriesKey();
		            // The series index from the key is the index used by the renderer's per-series
		            // visibility flag.
		            int series = data.indexOf(key);
		            
		            //Get the renderer for the series
		            XYPlot plot2 = (XYPlot) event.getChart().getPlot();
		            XYItemRenderer renderer2 = plot2.getRenderer();
		            boolean current = renderer2.isSeriesVisible(series);
		            //Here we toggle boolean
		            renderer2.setSeriesVisible(series, !current, true);
		        }
		    }

		    public void chartMouseMoved(ChartMouseEvent event) 
		    { 
		    	ChartEntity entity = event.getEntity();
		    	// On every mouse move, the entity under the cursor, possibly none, is handed to
		    	// ChartStyler together with the table model.
		    	ChartStyler.updateTableFromEntity(entity, tableModel);
		    }
		});     
    
        
        // Read the series colours used by the renderer
        Color color = (Color) renderer.getSeriesPaint(dataset.indexOf("DL rx"));
		// Paints are read once here, by series index. reset re-adds the series in the same order,
		// so these colours still match rows 0 to 5 afterwards.
		Color color1 = (Color) renderer.getSeriesPaint(dataset.indexOf("UL tx"));
		Color color2 = (Color) renderer.getSeriesPaint(dataset.indexOf("DL retx"));
		Color color3 = (Color) renderer.getSeriesPaint(dataset.indexOf("UL retx"));
		Color color4 = (Color) renderer.getSeriesPaint(dataset.indexOf("DL errors"));
		Color color5 = (Color) renderer.getSeriesPaint(dataset.indexOf("BLER (%)"));
			       
        //Now finally set the colour and the foreground
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
        {
        	
        	@Override
        	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
        	{

       		  Component component  = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
       		  
       		  // Only the value column is coloured; the label column and any row beyond 5 keep the
       		  // table's own colours.
       		  if (column == 1)//Set column 1
       		  {
     	              if (row == 0) 
     	              {
     	            	  component.setBackground(color);
     	            	  component.setForeground(Color.WHITE);
     	              }
     	              else if(row == 1)
     	              {
     	            	  component.setBackground(color1);
     	            	  component.setForeground(Color.WHITE);
     	              }
     	              else if(row == 2)
		            {
					  component.setBackground(color2);
					  component.setForeground(Color.WHITE);
		            }
		            else if(row == 3)
		            {
					  component.setBackground(color3);
					  component.setForeground(Color.BLACK);
		            }
		            else if(row == 4)
		            {
					  component.setBackground(color4);
					  component.setForeground(Color.BLACK);
		            }
		            else if(row == 5)
		            {
					  component.setBackground(color5);
					  component.setForeground(Color.BLACK);
		            }
     	              else
     	              {
    	            	  // Covers rows beyond the six fixed ones, which a reset or setDataVector
    	            	  // with other data could introduce.
    	            	  component.setBackground(table.getBackground());
    	            	  component.setForeground(table.getForeground());
     	              }    		         
    		  }
    		  else
    		  {
            	  component.setBackground(table.getBackground());
            	  component.setForeground(table.getForeground());
    		  }
    		  return component; 
    		}});    
        
        // Enable tooltips
        XYItemRenderer renderer2 = ((XYPlot) chart.getPlot()).getRenderer();
        // The generator is bound to each of the six series indices; renderer settings are per
        // index, so they survive reset.
        for(int i=0; i<dataset.getSeriesCount(); i++)
        {
        	renderer2.setSeriesToolTipGenerator(i, new StandardXYToolTipGenerator("{0}: ({1}, {2})", DateFormat.getTimeInstance(), NumberFormat.getNumberInstance())); 
        }		

	}
	
	// ........................... Public Functions ...........................
	public void reset()
	{
		// Removes the current six series so their points are dropped; the new empty series go back
		// in the same order to keep indices 0 to 5.
		dataset.removeSeries(dlRxSeries);
		dataset.removeSeries(ulTxSeries);
		dataset.removeSeries(dlRetxSeries);
		dataset.removeSeries(ulRetxSeries);
		dataset.removeSeries(dlErrSeries);
		dataset.removeSeries(blerSeries);
        dlRxSeries 	 		= new TimeSeries("DL rx", 	 "Time", "DL rx");
        ulTxSeries 			= new TimeSeries("UL tx", "Time", "UL tx");
        dlRetxSeries 		= new TimeSeries("DL retx", 	 "Time", "DL retx");
        ulRetxSeries 		= new TimeSeries("UL retx", "Time", "UL retx");
		dlErrSeries 		= new TimeSeries("DL errors", 	 "Time", "DL errors");
		blerSeries 	 		= new TimeSeries("BLER (%)", 	 "Time", "BLER");
		dataset.addSeries(dlRxSeries);
		dataset.addSeries(ulTxSeries);
		dataset.addSeries(dlRetxSeries);
		dataset.addSeries(ulRetxSeries);
		dataset.addSeries(dlErrSeries);
		dataset.addSeries(blerSeries);
		// Reloads the table from rowData and columnNames, putting the labels and initial "0"
		// values back.
		tableModel.setDataVector(rowData, columnNames);
	}
	
	
	/**
	 * For each sample in update.stats, takes the cell keyed by the gNB number as a string, so
	 * targetGnb 2 looks up "2". Samples without that cell or without packet data are skipped.
	 */
	public void statsUpdate(StatsGlobalResponse update, int targetGnb)
	{		
		if(update != null)
		{
			for(int i=0; i<update.stats.size(); i++)
			{
				StatsGlobal statsGlobal = update.stats.get(i);
				Long timestamp = statsGlobal.timeStamp;
				StatsGlobalCell statsGlobalCell = statsGlobal.cells.get(String.valueOf(targetGnb));
				if(statsGlobalCell != null && statsGlobalCell.packets != null)
				{
					// All six series share this x value, so each sample adds one aligned point per
					// series, replacing any earlier point at the same millisecond.
					Millisecond xval = new Millisecond(new Date(timestamp)); 
					dlRxSeries.addOrUpdate(xval, statsGlobalCell.packets.dl_rx_count);
					ulTxSeries.addOrUpdate(xval, statsGlobalCell.packets.ul_tx_count);
					dlRetxSeries.addOrUpdate(xval, statsGlobalCell.packets.dl_retx_count);
					ulRetxSeries.addOrUpdate(xval, statsGlobalCell.packets.ul_retx_count);
					dlErrSeries.addOrUpdate(xval, statsGlobalCell.packets.dl_err_count);
					
					Double blerVal = 0.0;
					// BLER is plotted as 0 when no downlink packets were received or
					// retransmitted, avoiding a division by zero.
					if(statsGlobalCell.packets.dl_rx_count + statsGlobalCell.packets.dl_retx_count != 0)
					{
						// BLER is errors over received plus retransmitted packets, as a
						// percentage. For example, 3 errors with 250 received and 50 retransmitted
						// gives 3 / 300 = 0.01, shown as 1.00.
						double bler = (double) statsGlobalCell.packets.dl_err_count / (statsGlobalCell.packets.dl_rx_count + statsGlobalCell.packets.dl_retx_count);
						// Round to two decimals; Locale.ROOT keeps the decimal point parseable
						blerVal = Double.parseDouble(String.format(Locale.ROOT, "%.2f", bler * 100.0));
					}
					blerSeries.addOrUpdate(xval, blerVal);
					
					// Update table with most recent value
					tableModel.setValueAt(statsGlobalCell.packets.dl_rx_count, 0, 1);
					tableModel.setValueAt(statsGlobalCell.packets.ul_tx_count, 1, 1);
					tableModel.setValueAt(statsGlobalCell.packets.dl_retx_count, 2, 1);
					tableModel.setValueAt(statsGlobalCell.packets.ul_retx_count, 3, 1);
					tableModel.setValueAt(statsGlobalCell.packets.dl_err_count, 4, 1);
					tableModel.setValueAt(blerVal, 5, 1);
				}
			}
		}
	}
	
	/**
	 * Sets the same maximum age on all six current series. These are Millisecond series, so the
	 * age is in milliseconds, and points older than the newest by more than that are dropped.
	 * Series created later by reset do not get this setting.
	 */
	final void setMaxItemAge(long maxItems)
	{
		dlRxSeries.setMaximumItemAge(maxItems);
		ulTxSeries.setMaximumItemAge(maxItems);
		dlRetxSeries.setMaximumItemAge(maxItems);
		ulRetxSeries.setMaximumItemAge(maxItems);
		dlErrSeries.setMaximumItemAge(maxItems);
		blerSeries.setMaximumItemAge(maxItems);
	}
}
