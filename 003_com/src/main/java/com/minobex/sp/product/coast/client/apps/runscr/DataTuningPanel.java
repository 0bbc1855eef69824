/*
 * Builds a Swing panel that sets two percentage values, kept under fixed keys in each script's
 * dynamic-variable map, for every script whose data-tuning config reports a positive maxUes, and
 * pushes changes to a running session. The constructor filters the scripts, lays out one row of
 * two sliders and an Apply button per script above a measurement chart, then seeds the chart with
 * the model's favorite measurements. Slider changes reach stateChanged, which enables the matching
 * Apply button. Apply clicks go through actionPerformed, then applyDynamicVar, then
 * sendDynamicVarUpdate, which writes the value locally and sends a manual redirect. A sync
 * checkbox switches between one shared slider pair and the per-row controls.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.TestCaseSystem;
import com.minobex.sp.product.coast.comm.measurement.MeasurementKey;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JWindow;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Data tuning panel: sliders for the UE and DMF rate percentages of each
 * tunable test case, with a measurement graph below.
 */
public final class DataTuningPanel extends JPanel implements ActionListener, ChangeListener
{

    /**
     * Map keys read by buildLayout to seed the sliders and written by sendDynamicVarUpdate; the UE
     * sliders map to the sessions key and the DMF sliders to the throughput key.
     */
    private static String sessionsPctKey = "_SessionsPct_";
    private static String dataThroughputPctKey = "_DataThroughputPct_";

    private RunScriptModel testCaseModel;

    
    /**
     * Holds only the tunable scripts; index i matches ueSliders[i], dmfSliders[i], applyButtons[i]
     * and the i-th row on screen.
     */
    private ArrayList<ScriptInfo> scripts;
    private final TestCaseSystem.TestSessionActionInterface sessionActions;
    
    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel rowsPanel = new JPanel();
    private final JScrollPane scrollPane = new SSEJScrollPane();
    private final JCheckBox syncAllCheck = new JCheckBox("Sync All Test Cases");
    private final JLabel ueLabel = new JLabel("UE %");
    /**
     * Shared UE slider, 0 to 100 with ticks every 25, starting at 0; buildLayout disables it until
     * sync is turned on.
     */
    private final JSlider ueSlider = createSlider(100, 25, 0);
    private final JLabel dmfLabel = new JLabel("DMF Rate %"); 
    /**
     * Shared DMF slider, 0 to 250 with ticks every 50, starting at 100.
     */
    private final JSlider dmfSlider = createSlider(250, 50, 100);
    private final JButton applyAllButton = new JButton("Apply");
    private final JButton addToGraphButton = new JButton("Add to Graph");
    /**
     * These three arrays are sized from scripts in the constructor and filled by buildLayout, so
     * scripts must not change length afterwards.
     */
    private final JSlider[] ueSliders;
    private final JSlider[] dmfSliders;
    private final JButton[] applyButtons;
    
    private final GraphPanel chart;
    
    public DataTuningPanel(RunScriptModel testCaseModel,
    		TestCaseSystem.TestSessionActionInterface managerTestCaseSystem,
    		GraphPanel chart)
    {
        this.testCaseModel = testCaseModel;
        this.sessionActions = managerTestCaseSystem;
        
        // Must run before the arrays below are sized, because their length is the size of this
        // filtered list.
        scripts = collectTunableScripts();
        
        this.chart = chart;
        
        ueSliders = new JSlider[scripts.size()];
        dmfSliders = new JSlider[scripts.size()];
        applyButtons = new JButton[scripts.size()];

        // Any exception from layout or from adding measurements is printed and logged, then
        // swallowed, so the panel can end up only partly built.
        try
        {
            buildLayout();
            
            for (MeasurementKey key : testCaseModel.favoriteServers)
            {
            	chart.addMeasurement(key);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            AppLogger.getInstance().error("Exception occurred in DataLoadingTab: " + ex.toString());
        }
    }
        
    private ArrayList<ScriptInfo> collectTunableScripts()
    {
    	ArrayList<ScriptInfo> ret = new ArrayList<ScriptInfo>();
    	
        for (ScriptInfo script : testCaseModel.getScripts())
        {
        	ScriptInfo script2 = script;
        	
            // The check below reads maxUes from the same config object right after this call, so
            // the launcher's call decides whether the script gets a row.
            script2.getLauncher().getDataTuningInfo(script2.getP2Parameters(), script2.getDataTuningConfig());
            
            // Scripts with maxUes of zero or less get no row and can't be tuned here.
            if (script2.getDataTuningConfig().maxUes > 0)
            {
            	ret.add(script2);
            }
        }
        return ret;    	
    }

    private void buildLayout()
    {
        setLayout(new BorderLayout(0, 0));
        add(splitPane, BorderLayout.CENTER);

        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(200);
        splitPane.setResizeWeight(0.5);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setViewportView(rowsPanel);
        splitPane.setLeftComponent(scrollPane);
        splitPane.setRightComponent(chart);

        // With a null layout every child is placed by setBounds, so the preferred size set in the
        // loop is what tells the scroll pane how tall the content is.
        rowsPanel.setLayout(null);
        StyleUtil.Apply(rowsPanel);

        StyleUtil.Apply(syncAllCheck);
        rowsPanel.add(syncAllCheck);
        syncAllCheck.setBounds(5, 5, 160, 25);
        syncAllCheck.setSelected(false);
        syncAllCheck.addActionListener(this);
        
        StyleUtil.Apply(addToGraphButton);
        rowsPanel.add(addToGraphButton);
        addToGraphButton.setBounds(720, 5, 90, 25);
        addToGraphButton.addActionListener(this);
        addToGraphButton.setToolTipText("Add a measurement to Graph");
        
        StyleUtil.Apply(ueLabel);
        rowsPanel.add(ueLabel);
        ueLabel.setBounds(435, 35, 50, 25);

        StyleUtil.Apply(ueSlider);
        rowsPanel.add(ueSlider);
        ueSlider.setBounds(360, 60, 160, 55);
        ueSlider.setPaintLabels(true);
        Font f = new Font("Serif", Font.ITALIC, 10);
        ueSlider.setFont(f);
        ueSlider.setEnabled(false);
        ueSlider.addChangeListener(this);

        StyleUtil.Apply(dmfLabel);
        rowsPanel.add(dmfLabel);
        dmfLabel.setBounds(595, 35, 80, 25);

        StyleUtil.Apply(dmfSlider);
        rowsPanel.add(dmfSlider);
        dmfSlider.setBounds(540, 60, 160, 55);
        dmfSlider.setPaintLabels(true);
        dmfSlider.setFont(f);
        dmfSlider.setMajorTickSpacing(50);
        dmfSlider.setEnabled(false);
        dmfSlider.addChangeListener(this);

        StyleUtil.Apply(applyAllButton);
        rowsPanel.add(applyAllButton);
        applyAllButton.setBounds(720, 60, 50, 25);
        applyAllButton.setEnabled(false);
        applyAllButton.addActionListener(this);

        // If all are the same then
        // We will set the sync sliders to the value of the first
        // otherwise they keep their defaults
        boolean showSliders = true;
        boolean hasVars = false;
        int sampleSessPct = 0;
        int sampleDataPct = 0;
        
        // The first script's values are the reference for the sync check; a missing map or key
        // leaves the reference at 0. A non-numeric value throws NumberFormatException, which the
        // constructor catches.
        if (scripts.size() > 0 && null != scripts.get(0).getDynamicVars())
        {
            HashMap<String, String> vars = scripts.get(0).getDynamicVars();
            if (null != vars.get(sessionsPctKey))
            {
            	sampleSessPct = Integer.valueOf(vars.get(sessionsPctKey));
            }
            if (null != vars.get(dataThroughputPctKey))
            {
            	sampleDataPct = Integer.valueOf(vars.get(dataThroughputPctKey));
            }
        }
        
        for (int i = 0; i < scripts.size(); i++)
        {
            ScriptInfo script = scripts.get(i);
            
            JLabel label;
            StyleUtil.Apply(label = new JLabel(script.toString()));
            // Rows are 35 pixels apart starting at y=120, so row 2 sits at y=190, below the shared
            // controls at y=60.
            label.setBounds(5, 120 + (i * 35), 345, 25);
            rowsPanel.add(label);
            label.setToolTipText(script.toString());
            
            // Per-row sliders stay enabled, matching the checkbox starting unselected; the
            // listener is added before setValue below, so seeding a changed value already fires
            // stateChanged.
            ueSliders[i] = createSlider(100, 25, 0);
            StyleUtil.Apply(ueSliders[i]);
            ueSliders[i].setBounds(360, 120 + (i * 35), 160, 35);
            rowsPanel.add(ueSliders[i]);
            ueSliders[i].addChangeListener(this);

            dmfSliders[i] = createSlider(250, 50, 100);
            StyleUtil.Apply(dmfSliders[i]);
            dmfSliders[i].setBounds(540, 120 + (i * 35), 160, 35);
            dmfSliders[i].setMajorTickSpacing(50);
            rowsPanel.add(dmfSliders[i]);
            dmfSliders[i].addChangeListener(this);

            applyButtons[i] = new JButton("Apply");
            StyleUtil.Apply(applyButtons[i]);  
            applyButtons[i].setBounds(720, 120 + (i * 35), 50, 25);
            rowsPanel.add(applyButtons[i]);  
            applyButtons[i].addActionListener(this);

            HashMap<String, String> sVars = script.getDynamicVars();
            
            if (sVars != null && sVars.size() > 0)
            {
                hasVars = true;
                if (null != sVars.get(sessionsPctKey))
                {
                	int updateVal = 0;
                	// Any row whose value differs from the first script's clears showSliders. For
                	// example, if the first script has 50 and another has 40, the shared UE slider
                	// keeps its default of 0.
                	if (((updateVal = Integer.valueOf(sVars.get(sessionsPctKey))) != sampleSessPct))
                		showSliders = false;
                		
                    ueSliders[i].setValue(updateVal);
                }
                if (null != sVars.get(dataThroughputPctKey))
                {
                	int updateVal = 0;
                	if (((updateVal = Integer.valueOf(sVars.get(dataThroughputPctKey))) != sampleDataPct))
                		showSliders = false;

                	dmfSliders[i].setValue(updateVal);
                }
            }
            
            // This is overwritten on every pass, so the last row decides the height: with 3 rows
            // it is 150 + 2*35 = 220. With no scripts it is never set.
            rowsPanel.setPreferredSize(new Dimension(800, 150+(i * 35))); 
        }
        
        // The shared sliders are seeded only if at least one script had variables and every value
        // matched the first script's.
        if (showSliders && hasVars)
        {
            ueSlider.setValue(sampleSessPct);
            dmfSlider.setValue(sampleDataPct);
        }

        rowsPanel.revalidate();
    }

    
    

    @Override
    public final void stateChanged(ChangeEvent e)
    {
        // Enable Apply buttons once a slider settles
        Object s = e.getSource();
        // getValueIsAdjusting is false once a drag ends or after a programmatic setValue, so Apply
        // enables only for settled values. A shared slider enables only the shared Apply, and a
        // row slider enables only its own button.
        if (s == ueSlider || s == dmfSlider)
        {
            JSlider js = ((JSlider) s);
            if (!js.getValueIsAdjusting())
                applyAllButton.setEnabled(true);
        }
        else for (int i = 0; i < applyButtons.length; ++i)
        {
            if (s == ueSliders[i] || s == dmfSliders[i])
            {
                JSlider js = ((JSlider) s);
                if (!js.getValueIsAdjusting())
                    applyButtons[i].setEnabled(true);
            }
        }
    }

    
    @Override
    public final void actionPerformed(ActionEvent ae)
    {
        Object s = ae.getSource();
        // Toggling sync enables one set of controls and disables the other. Slider values are not
        // copied between the two sets.
        if (s == syncAllCheck)
        {
            if (syncAllCheck.isSelected())
            {
                // Sync on: enable shared controls, disable per-test-case ones
                ueSlider.setEnabled(true);
                dmfSlider.setEnabled(true);
                applyAllButton.setEnabled(true);
                for (int i = 0; i < scripts.size(); ++i)
                {
                    ueSliders[i].setEnabled(false);
                    dmfSliders[i].setEnabled(false);
                    applyButtons[i].setEnabled(false);
                }
            }
            else
            {
                // Sync off: disable shared controls, enable per-test-case ones
                ueSlider.setEnabled(false);
                dmfSlider.setEnabled(false);
                applyAllButton.setEnabled(false);
                for (int i = 0; i < scripts.size(); ++i)
                {
                    ueSliders[i].setEnabled(true);
                    dmfSliders[i].setEnabled(true);
                    applyButtons[i].setEnabled(true);
                }

            }
            return;
        }
        if (s == addToGraphButton)
        {
        	// Add chart
        	MeasurementKey k = AddMeasurementPanel.showDialog(null, testCaseModel);
        	
        	chart.addMeasurement(k);
        	return;
        }

        // ApplyAll has been Clicked
        if (s == applyAllButton)
        {
            //Iterate scripts
            int Cpct = ueSlider.getValue();
            int Dpct = dmfSlider.getValue();

            for (int i = 0; i < scripts.size(); ++i)
            {
                // The cast requires each script from the model to be a ScheduleEntry; any other
                // ScriptInfo throws ClassCastException here.
                ScheduleEntry psi = (ScheduleEntry) scripts.get(i);
                
                applyDynamicVar(psi, dataThroughputPctKey, String.valueOf(Dpct), dmfSlider);
                applyDynamicVar(psi, sessionsPctKey, String.valueOf(Cpct), ueSlider);
            }
            // Stays disabled until a shared slider settles again.
            applyAllButton.setEnabled(false);
            return;
        }

        // Apply<n> Clicked
        for (int i = 0; i < applyButtons.length; ++i)
        {
            if (s == applyButtons[i])
            {
                // Only the row whose button fired is sent; the method returns after it, so the
                // other rows are untouched.
                int Cpct = ueSliders[i].getValue();
                int Dpct = dmfSliders[i].getValue();
                ScheduleEntry psi = (ScheduleEntry) scripts.get(i);
                
                applyDynamicVar(psi, dataThroughputPctKey, String.valueOf(Dpct), dmfSliders[i]);
                applyDynamicVar(psi, sessionsPctKey, String.valueOf(Cpct), ueSliders[i]);
                
                applyButtons[i].setEnabled(false);
                return;
            }
        }
    }
    
    
    
    /**
     * Returns quietly on success. On a false result or an exception it shows an error dialog and
     * moves the slider back to the value stored in the script's map, if there is one.
     */
    private final void applyDynamicVar(final ScheduleEntry psi, final String varName, final String value, JSlider slider)
    {
        try
        {
            // A negative index is only logged; it is still passed on to the send.
            int testCaseIndex = testCaseModel.indexOfScriptRow(psi);

            if (testCaseIndex < 0)
            {
                ClientLog.log("DTT.apply TC Not found: " + psi);
            }

            boolean ok = sendDynamicVarUpdate(psi, varName, value, testCaseIndex);

            if (ok)
               return;
        } 
        catch (Exception ex)
        {
            ClientLog.log("DTT.apply: " + AppLogger.describe(ex));            
        }
        
        // reset slider if error
        Dialogs.ShowErrorDialog(null, "Invalid value: " + value + " for " + varName);
        
        HashMap<String, String> vars = psi.getDynamicVars();
        if (vars != null)
        {
        	String curVal = vars.get(varName);
        	if (curVal != null)
        	{
	            // This setValue fires stateChanged, which re-enables the Apply button for this
	            // slider.
	            slider.setValue(Integer.valueOf(curVal));
        	}
        }
    }
    
    
    private final boolean sendDynamicVarUpdate(final ScheduleEntry psi, final String varName, final String value, final int testCaseIndex)
    {
        // Nothing is stored unless a session interface exists and reports running; false makes the
        // caller show the error and reset the slider.
        if (sessionActions != null && sessionActions.isRunning())
        {
        	if (psi.getDynamicVars() == null)
        	{
        		psi.setDynamicVars(new HashMap<String, String>());
        	}
        	
        	HashMap<String, String> vars = psi.getDynamicVars();
        	// The value is written to the local map before the redirect is sent, so it stays
        	// stored even if the send throws.
        	vars.put(varName, value);
            ClientLog.log("DTT.apply " + psi + ":" + varName + "=" + value + " @" + testCaseIndex);
            
            // clear P2 parameters while sending the redirect, then restore them
            Map tmp = psi.getP2Parameters();
            psi.setP2Parameters(new HashMap<String, String>());
            
            try
            {
                sessionActions.sendManualRedirectMessage(testCaseIndex);
            }
            finally
            {
                psi.setP2Parameters(tmp);
            }
            
            // This compares object identity, so it detects the map being replaced during the send,
            // not a change to its contents.
            if (vars != psi.getDynamicVars())
            {
            	ClientLog.log("DTT.set did not work, local data corrupted");
            	return false;
            }
            
            return true;
        }

        ClientLog.log("DTT.set Test not running or not supporting update");

        return false;
    }


    /**
     * Create a horizontal slider for data tuning.
     * 
     * @param maxValue
     *            maximum value for the slider
     * @param majorTick
     *            major tick spacing
     * @param startingValue
     *            starting value for the slider
     * @return the new slider
     */
    private JSlider createSlider(int maxValue, int majorTick, int startingValue)
    {
        // JSlider's constructor calls updateUI, so the first tip handler is installed during
        // construction. On that first call the remove methods get null, which AWT ignores. Because
        // toolTipHandler has no initializer, it is not reset to null after the super constructor.
        // Later look-and-feel changes swap the handler instead of stacking a second one.
        JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, maxValue, startingValue)
        {
            private SliderTipHandler toolTipHandler;

            @Override
            public final void updateUI()
            {
                removeMouseMotionListener(toolTipHandler);
                removeMouseListener(toolTipHandler);
                removeMouseWheelListener(toolTipHandler);
                super.updateUI();
                toolTipHandler = new SliderTipHandler();
                addMouseMotionListener(toolTipHandler);
                addMouseListener(toolTipHandler);
                addMouseWheelListener(toolTipHandler);
            }
        };
        slider.setMajorTickSpacing(majorTick);
        // With minor spacing 1 a tick is drawn for every integer value, such as 251 positions on a
        // DMF slider.
        slider.setMinorTickSpacing(1);
        slider.setPaintTicks(true);
        return slider;
    }

    
    /** Shows the slider's current value in a small window above the pointer. */
    final class SliderTipHandler extends MouseAdapter
    {
        /**
         * Each slider gets its own handler, and so its own tip window.
         */
        private final JWindow tipWindow = new JWindow();
        private final JLabel tipLabel = new JLabel("", SwingConstants.CENTER);
        private final Dimension tipSize = new Dimension(60, 20);
        /**
         * Starts at -1 so the first press always sets the text and position, since slider values
         * are never below 0.
         */
        private int lastValue = -1;

        public SliderTipHandler()
        {
            tipWindow.add(tipLabel);
            tipWindow.setSize(tipSize);
        }

        private void updateTip(MouseEvent e)
        {
            final JSlider dtSlider = (JSlider) e.getComponent();
            final int val = dtSlider.getValue();
            
            // The window moves only when the value changes, so dragging within one value leaves it
            // in place.
            if (lastValue != val)
            {
                tipLabel.setText(String.valueOf(dtSlider.getValue()));

                Point p = e.getPoint();
                // Setting y to the negative tip height puts the window just above the slider's top
                // edge, and the translate centres it on the pointer by shifting left half the
                // width, 30 pixels.
                p.y = -tipSize.height;
                SwingUtilities.convertPointToScreen(p, e.getComponent());
                p.translate(-tipSize.width / 2, 0);
                tipWindow.setLocation(p);
            }
            lastValue = val;
        }

        @Override
        public final void mouseDragged(MouseEvent e)
        {
            tipWindow.setVisible(true);
            updateTip(e);
        }

        @Override
        public final void mouseReleased(MouseEvent e)
        {
            // Only release hides the tip; a press or drag shows it and updates it.
            tipWindow.setVisible(false);
        }

        @Override
        public final void mousePressed(MouseEvent e)
        {
            tipWindow.setVisible(true);
            updateTip(e);
        }
    }
}
