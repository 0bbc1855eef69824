/*
 * Plots a variable set of message counters as time series, one line per counter key, with a
 * clickable legend on the left. statsMsgsUpdate walks each sample map, creates a TimeSeries the
 * first time a key carries a positive value, and adds the point. It then calls updateLegend, which
 * appends a matching legend item to the plot's fixed legend collection. The fixed legend, the
 * dataset and seriesByKey must stay in the same order, because the click handler uses one series
 * index for both the renderer and the legend. reset empties all three together.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.StatsMessagesResponse;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.client.widgets.ChartStyler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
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

public class StatsMsgsPanel extends JPanel
{
	/**
	 * Series index in this collection is the order of first addition; the renderer's shapes,
	 * paints and tooltips and the legend items are all looked up by that index.
	 */
	private final TimeSeriesCollection 	dataset = new TimeSeriesCollection();
	/**
	 * Finds the existing series for a counter key, so a key seen again extends its series rather
	 * than adding a second one.
	 */
	private final HashMap<String, TimeSeries> seriesByKey = new HashMap<String, TimeSeries>();
	private final DateAxis 				dateAxis = new DateAxis();
	private final NumberAxis 			valueAxis = new NumberAxis();
	private final XYItemRenderer 		renderer = new XYLineAndShapeRenderer(true, true);
	private final XYPlot 				plot = new XYPlot(dataset, dateAxis, valueAxis, renderer);
    private final JFreeChart 			chart = new JFreeChart("", new Font("SansSerif", Font.BOLD, 16), plot, true);
    private final ChartPanel 			chartPanel = new ChartPanel(chart);
    
	/**
	 * Constructor
	 */
	public StatsMsgsPanel() 
	{
		SSEJScrollPane advancedOptions = new SSEJScrollPane();
		try
		{
	        this.setPreferredSize(new Dimension(880, 800));
	        this.setBorder(null);
			this.setLayout(new BorderLayout());
	        this.add(chartPanel, BorderLayout.CENTER);
	        // Set up theme
	        ChartStyler.style(chart);
			ChartStyler.style(dateAxis);
			ChartStyler.style((ValueAxis) valueAxis);
			ChartStyler.style(plot);
			ChartStyler.style(valueAxis);
	        
    		// Enable tooltips
            chartPanel.setDisplayToolTips(true);
            		
            initShapes();
            
            // Add custom legend 
            LegendTitle myLegend = chart.getLegend();
            myLegend.setPosition(RectangleEdge.LEFT); 
            myLegend.setItemFont(new Font("", Font.BOLD, 10));
            XYPlot mySeries = chart.getXYPlot();
            // With no series added yet, this captures the plot's current, empty legend list as the
            // fixed legend. From then on, getLegendItems returns that same collection, so
            // updateLegend can append to it directly.
            LegendItemCollection myLegendItems = mySeries.getLegendItems();
            mySeries.setFixedLegendItems(myLegendItems);
            
            // Respond to mouse clicks in the legend section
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
			            // Converts the clicked legend's series key to the dataset index that the
			            // renderer uses for per-series visibility.
			            int series = data.indexOf(key);
			            
			            //Get the renderer for the series
			            XYPlot plot2 = (XYPlot) event.getChart().getPlot();
			            XYItemRenderer renderer2 = plot2.getRenderer();
			            boolean current = renderer2.isSeriesVisible(series);
			            //Here we toggle boolean
			            renderer2.setSeriesVisible(series, !current, true);
			            
			            //Update the legend
			            LegendItemCollection myLegendItems = plot2.getLegendItems();
			            // Takes the legend item at the series index; this only matches because
			            // updateLegend appends items in the same order that series are added to
			            // the dataset.
			            LegendItem thisLegend = myLegendItems.get(series);
			            thisLegend.setShapeVisible(renderer2.isSeriesVisible(series));
			        }
			    }

			    public void chartMouseMoved(ChartMouseEvent event) 
			    { 
			    }
			});         
		}
        catch(Exception e)
        {
            e.printStackTrace();
        }        
	}
	
	// ............................... Layout ............................... 	
	private void initShapes()
	{
        // Four marker shapes: a 4x4 circle, a 6x6 square, a triangle and a 4x4 square, each
        // centred on the data point.
        Shape[] shapes = {new Ellipse2D.Double(-2,-2,4,4), new Rectangle2D.Double(-3,-3,6,6), new Polygon(new int[]{-3,0,3},new int[]{3,-3,3},3), new Rectangle2D.Double(-2,-2,4,4)};
        ChartStyler.style(renderer);
		// Assigns shapes to series indices 0 to 49 in a cycle, so series 5 gets shapes[1], the 6x6
		// square; series from index 50 up keep the renderer's default shape.
		for(int i=0; i<50;i++)
		{
        	renderer.setSeriesShape(i, shapes[i % 4]);
		}
	}
	
	// ........................... Public Functions ...........................
	public void reset()
	{
		// Clears the dataset and the key map together so that a key seen after reset creates a new
		// series at a fresh index.
		dataset.removeAllSeries();
		seriesByKey.clear();
		XYPlot mySeries = chart.getXYPlot();
		mySeries.setFixedLegendItems(null);
		// Starts the legend from a new empty fixed collection, which updateLegend then refills as
		// series reappear.
		mySeries.setFixedLegendItems(new LegendItemCollection());
	}
	
	
	public void statsMsgsUpdate(StatsMessagesResponse update)
	{		
		// A null update or one with an empty data list leaves the chart unchanged.
		if(update != null && update.data.size() > 0)
		{
			for(Map<String, Long> pair : update.data)
			{
				// Every sample map is read for its timeStamp entry, which gives the x value for
				// all other entries in the same map.
				long timestamp = pair.get("timeStamp");
				for(Map.Entry<String, Long> item : pair.entrySet()) 
				{
					String key = item.getKey();
					long value = item.getValue();
					// Zero or negative counts are skipped, so a key gets no series and no legend
					// entry until it first reports a positive value.
					if(!key.equals("timeStamp") && value > 0)
					{
						// Create a series for a new key, otherwise update the existing one.
						TimeSeries thisSeries = seriesByKey.get(key);
						Millisecond xval = new Millisecond(new Date(timestamp));
						if(thisSeries == null)
						{
							thisSeries = new TimeSeries(key, "Time", key);
							// Important - the index of this series is the order it was added.
							dataset.addSeries(thisSeries); 
							seriesByKey.put(key, thisSeries);
						}
						// A second value at the same millisecond replaces the earlier point rather
						// than adding a duplicate.
						thisSeries.addOrUpdate(xval, value);
						updateLegend(key);
						
						// Enable tooltips
		            	renderer.setSeriesToolTipGenerator(dataset.indexOf(thisSeries), new StandardXYToolTipGenerator("{0}: ({1}, {2})", DateFormat.getTimeInstance(), NumberFormat.getNumberInstance())); 
					}
                }
			}
		}
	}
	
	/**
	 * Adds a legend item for a key whose series already exists in seriesByKey and the dataset,
	 * unless an item with that label is already in the fixed legend.
	 */
	public void updateLegend(String key)
	{
		// Does this item already exist in the legend?
		boolean exists = false;
        XYPlot mySeries = chart.getXYPlot();
        LegendItemCollection myLegendItems = mySeries.getLegendItems();
        int numLegendItems = myLegendItems.getItemCount();
        // Linear search by label, run on every added point; it is what keeps repeated keys from
        // adding duplicate legend entries.
        for(int i=0; i<numLegendItems; i++)
        {
        	LegendItem item = myLegendItems.get(i);
        	if(item.getLabel().equals(key))
        	{
        		exists = true;
        		break;
        	}
        }
        
        if(!exists)
        {
        	LegendItem legend = new LegendItem(key);
        	TimeSeries thisSeries = seriesByKey.get(key);
        	int seriesIndex = dataset.indexOf(thisSeries);
        	legend.setDataset(dataset);
        	legend.setDescription(key);
        	legend.setSeriesIndex(seriesIndex);
        	legend.setSeriesKey(key);
        	legend.setLineVisible(true);
        	// Set colour of legend item based on what the renderer had set for the plot series
        	Paint linepaint = chart.getXYPlot().getRenderer().getSeriesPaint(seriesIndex);
        	// The renderer may return no explicit paint for this index, so the legend falls back
        	// to black for both line and fill.
        	if(linepaint != null)
        	{
            	legend.setLinePaint(linepaint);
            	legend.setFillPaint(linepaint);
        	}
        	else
        	{
        		legend.setLinePaint(Color.BLACK);
            	legend.setFillPaint(Color.BLACK);
        	}
        	Shape shape = chart.getXYPlot().getRenderer().getSeriesShape(seriesIndex);
        	// Shapes are set only for indices below 50 by initShapes; without one, the legend item
        	// keeps its default shape.
        	if(shape != null)
        	{
        		legend.setShape(shape);
        	}

        	// Appends to the plot's fixed legend collection, so the position of the new item
        	// equals the series index assigned above.
        	myLegendItems.add(legend);
        }
	}
}
