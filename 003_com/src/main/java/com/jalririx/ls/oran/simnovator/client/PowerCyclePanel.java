/*
 * Lets the user configure a power-cycle test in one of three modes (Capacity, Session Loading,
 * Custom), stores the choice in a PowerCycleConfigData, and shows an estimated attached-UE chart.
 * The radio buttons switch a CardLayout and call actionPerformed, which recalculates through
 * propertyChange. propertyChange derives the read-only total duration from the numeric fields and
 * the first subscriber's UE count, then calls drawChart. loadConfig pushes a stored config into
 * the widgets, and validateInput pulls the widgets back into it, returning an error string or
 * null. In Custom mode each profile is edited in a PowerCycleDetailPanel tab, and the combo box
 * sets how many tabs are shown.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.PowerCycle;
import com.jalririx.ls.oran.simnovator.info.PowerCycleConfig;
import com.jalririx.ls.oran.simnovator.info.PowerCycleConfigData;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.util.DecimalMath;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberTickUnitSource;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Serves as the ActionListener for the three mode buttons and the profile-count combo, and as the
 * PropertyChangeListener for the numeric fields' "value" property.
 */
@SuppressWarnings("serial")
public class PowerCyclePanel extends JPanel implements ActionListener, PropertyChangeListener
{
    /**
     * Holds MAX_PROFILES detail panels built once in buildLayout; element i is profile i, and the
     * tabs show only a leading run of them, so hidden panels keep their contents.
     */
    private final ArrayList<PowerCycleDetailPanel> profiles = new ArrayList<>();
    private final JTabbedPane profileTabs           = new JTabbedPane();
    private final JLabel profileCountLabel          = new JLabel();
    /**
     * Selected index is the profile count minus one, so index 2 means three profiles and -1 means
     * no selection.
     */
    private final JComboBox profileCount            = new JComboBox<>(PowerCycleConfig.NUM_PROFILES);
    
    /**
     * Cards are keyed "Capacity", "Session Loading" and "Custom"; the button listeners and
     * loadConfig show them by these exact strings.
     */
    private final JPanel cardPanel                  = new JPanel();
    private final JPanel capacityPanel              = new JPanel();
    private final JPanel sessionLoadingPanel        = new JPanel();
    private final JPanel customPanel                = new JPanel();
    private final JPanel profileCountPanel          = new JPanel();

    private final JPanel modePanel                  = new JPanel();
    private final JRadioButton capacityButton       = new JRadioButton();
    private final JRadioButton sessionLoadingButton = new JRadioButton();
    private final JRadioButton customButton         = new JRadioButton();
    private final ButtonGroup modeGroup             = new ButtonGroup();

    private final JLabel capacityActivationLabel    = new JLabel();
    private final DoubleTextField capacityActivationRate = new DoubleTextField();
    private final JLabel capacityDurationLabel      = new JLabel();
    private final LongTextField capacityDuration    = new LongTextField();
    private final JLabel capacityTotalDurationLabel = new JLabel();
    private final LongTextField capacityTotalDuration    = new LongTextField();

    private final JLabel loadActivationLabel        = new JLabel();
    private final DoubleTextField loadActivationRate     = new DoubleTextField();
    private final JLabel loadExecutionsLabel        = new JLabel();
    private final LongTextField loadExecutions            = new LongTextField();
    private final JLabel loadHoldTimeLabel          = new JLabel();
    private final LongTextField loadHoldTime              = new LongTextField();
    private final JLabel loadPendingTimeLabel       = new JLabel();
    private final LongTextField loadPendingTime           = new LongTextField();
    private final JLabel loadTotalDurationLabel     = new JLabel();
    private final LongTextField loadTotalDuration         = new LongTextField();

    /**
     * Child 0 is cardPanel and any child after it is the chart, which is why every removal loop
     * removes index 1 until one child is left.
     */
    private final JPanel chartPanel                 = new JPanel(new BorderLayout());

    /**
     * Read on every calculation and validation for the first subscriber's UE count and the
     * subscriber profile count.
     */
    private final DuNodalContext nodalContext;

    @SuppressWarnings("unused")
    PowerCyclePanel(DuNodalContext dnc)
    {
        // scroll pane instance is created but not kept
        new SSEJScrollPane();
        // Must be assigned before buildLayout, which passes it to every PowerCycleDetailPanel it
        // creates.
        nodalContext = dnc;
        
        try
        {
            buildLayout();
            // A committed edit in any of these fields recomputes the total duration and redraws
            // the chart through propertyChange.
            this.capacityActivationRate.addPropertyChangeListener("value", this);
            this.capacityDuration.addPropertyChangeListener("value", this);
            this.loadActivationRate.addPropertyChangeListener("value", this);
            this.loadHoldTime.addPropertyChangeListener("value", this);
            this.loadPendingTime.addPropertyChangeListener("value", this);
            this.loadExecutions.addPropertyChangeListener("value", this);
            this.capacityButton.addPropertyChangeListener("value", this);
            this.sessionLoadingButton.addPropertyChangeListener("value", this);
            this.customButton.addPropertyChangeListener("value", this);
            this.profileCount.addActionListener( (e) -> {
                int x = profileCount.getSelectedIndex();
            });
            addHierarchyListener( (e) -> {
                // when this panel becomes visible, recalculate the totals and the chart
                long HIER_MASK = HierarchyEvent.SHOWING_CHANGED;
                // Reacts only when the SHOWING_CHANGED bit is set and the panel is now showing, so
                // hiding the panel does not trigger a recalculation.
                if ((e.getChangeFlags() & HIER_MASK) == HIER_MASK && isShowing())
                {
                    // Deferred so layout finishes first; the null event is acceptable because
                    // propertyChange never reads its argument.
                    SwingUtilities.invokeLater( () -> propertyChange(null));
                }
            });
        } 
        catch (Exception ex) 
        {
            // A failure while building is printed and the panel is left as far as it got.
            ex.printStackTrace();
        }
    }

    private void buildLayout() throws Exception
    {
        this.setPreferredSize(new java.awt.Dimension(880, 800));
        this.setLayout(new java.awt.BorderLayout());
        
        StyleUtil.Apply(capacityButton);
        capacityButton.setText("Capacity");
        // Each mode button has two listeners: this lambda swaps the card and refreshes enabling,
        // and the panel's actionPerformed also recalculates totals for the new mode.
        capacityButton.addActionListener((e) -> {
            CardLayout cl = (CardLayout)(cardPanel.getLayout());
            cl.show(cardPanel, "Capacity");
            refreshState();
        });
        capacityButton.addActionListener(this);
        
        StyleUtil.Apply(sessionLoadingButton);
        sessionLoadingButton.setText("Session Loading");
        sessionLoadingButton.addActionListener((e) -> {
            CardLayout cl = (CardLayout)(cardPanel.getLayout());
            cl.show(cardPanel, "Session Loading");
            refreshState();
        });
        sessionLoadingButton.addActionListener(this);
        
        StyleUtil.Apply(customButton);
        customButton.setText("Custom");
        customButton.addActionListener((e) -> {
            CardLayout cl = (CardLayout)(cardPanel.getLayout());
            cl.show(cardPanel, "Custom");
            refreshState();
        });
        customButton.addActionListener(this);
        
        modePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        modePanel.setBorder(new EmptyBorder(5, 0, 0, 5));
        modePanel.add(capacityButton);
        modePanel.add(Box.createRigidArea(new Dimension(10, 0)));
        modePanel.add(sessionLoadingButton);
        modePanel.add(Box.createRigidArea(new Dimension(10, 0)));
        modePanel.add(customButton);
        // The group keeps at most one mode selected; none is selected until loadConfig or the user
        // picks one, and until then propertyChange computes nothing.
        modeGroup.add(capacityButton);
        modeGroup.add(sessionLoadingButton);
        modeGroup.add(customButton);

        // Absolute positioning: labels sit at x=20 and fields at x=180, with rows 25 px apart.
        capacityPanel.setLayout(null);
        capacityPanel.setPreferredSize(new Dimension(500, 350));
        
        StyleUtil.Apply(capacityActivationLabel);
        capacityActivationLabel.setText("Activation Rate (UEs/s)");
        capacityActivationLabel.setBounds(20,20,170,20);
        capacityPanel.add(capacityActivationLabel);
        StyleUtil.Apply(capacityActivationRate);
        capacityActivationRate.setBounds(180,20,170,20);
        capacityPanel.add(capacityActivationRate);
        capacityActivationRate.setToolTipText("Set up sessions at connect rate");
        
        StyleUtil.Apply(capacityDurationLabel);
        capacityDurationLabel.setText("Test Duration (s)");
        capacityDurationLabel.setBounds(20,45,170,20);
        capacityPanel.add(capacityDurationLabel);
        StyleUtil.Apply(capacityDuration);
        capacityDuration.setBounds(180,45,170,20);
        capacityPanel.add(capacityDuration);
        capacityDuration.setToolTipText("Duration that each UE should be attached to the network");
        
        StyleUtil.Apply(capacityTotalDurationLabel);
        capacityTotalDurationLabel.setText("Total Duration (s)");
        capacityTotalDurationLabel.setBounds(20,70,170,20);
        capacityPanel.add(capacityTotalDurationLabel);
        StyleUtil.Apply(capacityTotalDuration);
        capacityTotalDuration.setBounds(180,70,170,20);
        capacityPanel.add(capacityTotalDuration);
        // Output only: propertyChange writes it, and validateInput reads it back as the stored
        // total duration.
        capacityTotalDuration.setToolTipText("Total Duration (s).  Automatically calculated, 5s added for 1 UE tests");
        capacityTotalDuration.setEditable(false);
        capacityTotalDuration.setEnabled(true);
        
        sessionLoadingPanel.setLayout(null);
        sessionLoadingPanel.setPreferredSize(new Dimension(500, 350));
        
        StyleUtil.Apply(loadActivationLabel);
        loadActivationLabel.setText("Activation Rate (UEs/s)");
        loadActivationLabel.setBounds(20,20,170,20);
        sessionLoadingPanel.add(loadActivationLabel);
        StyleUtil.Apply(loadActivationRate);
        loadActivationRate.setBounds(180,20,170,20);
        sessionLoadingPanel.add(loadActivationRate);
        loadActivationRate.setToolTipText("Set up sessions at connect rate");

        StyleUtil.Apply(loadExecutionsLabel);
        loadExecutionsLabel.setText("Total Executions");
        loadExecutionsLabel.setBounds(20,45,170,20);
        sessionLoadingPanel.add(loadExecutionsLabel);
        StyleUtil.Apply(loadExecutions);
        loadExecutions.setBounds(180,45,170,20);
        sessionLoadingPanel.add(loadExecutions);
        loadExecutions.setToolTipText("Number of Executions");

        StyleUtil.Apply(loadHoldTimeLabel);
        loadHoldTimeLabel.setText("Hold Time (s)");
        loadHoldTimeLabel.setBounds(20,70,170,20);
        sessionLoadingPanel.add(loadHoldTimeLabel);
        StyleUtil.Apply(loadHoldTime);
        loadHoldTime.setBounds(180,70,170,20);
        sessionLoadingPanel.add(loadHoldTime);
        loadHoldTime.setToolTipText("How long UE is left ON");

        StyleUtil.Apply(loadPendingTimeLabel);
        loadPendingTimeLabel.setText("Pending Time (s)");
        loadPendingTimeLabel.setBounds(20,95,170,20);
        sessionLoadingPanel.add(loadPendingTimeLabel);
        StyleUtil.Apply(loadPendingTime);
        loadPendingTime.setBounds(180,95,170,20);
        sessionLoadingPanel.add(loadPendingTime);
        loadPendingTime.setToolTipText("How long UE is left OFF before next loop");
        
        StyleUtil.Apply(loadTotalDurationLabel);
        loadTotalDurationLabel.setText("Total Duration (s)");
        loadTotalDurationLabel.setBounds(20,120,170,20);
        sessionLoadingPanel.add(loadTotalDurationLabel);
        StyleUtil.Apply(loadTotalDuration);
        loadTotalDuration.setBounds(180,120,170,20);
        sessionLoadingPanel.add(loadTotalDuration);
        loadTotalDuration.setToolTipText("Total Duration (s).  Automatically calculated, 5s added for 1 UE tests");
        loadTotalDuration.setEditable(false);
        loadTotalDuration.setEnabled(true);

        //build arrays of profilePanel panels and their tabs
        for (int i=0;i<PowerCycleConfig.MAX_PROFILES;i++) 
        { 
            // All panels are created up front, so changing the profile count only adds or removes
            // tabs and never discards what was entered.
            profiles.add( new PowerCycleDetailPanel(nodalContext, i)); 
        }
        // Only the first profile is tabbed at start; actionPerformed and loadConfig rebuild the
        // list later.
        profileTabs.add("Profile#1", profiles.get(0));
        
        customPanel.setLayout(new java.awt.BorderLayout());
        profileCountPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 1, 5));
        StyleUtil.Apply(profileCountLabel);
        profileCountLabel.setText("Number of Profiles ");
        profileCountPanel.add(profileCountLabel);
        StyleUtil.Apply(profileCount);
        profileCount.setPreferredSize(new Dimension(50, 20));
        profileCountPanel.add(profileCount);
        profileCount.setToolTipText("Set the number of profiles");
        profileCount.addActionListener(this);
        profileCount.setSelectedIndex(0);
        profileCountPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        customPanel.add(profileCountPanel, BorderLayout.NORTH);
        customPanel.add(profileTabs, BorderLayout.CENTER);
        
        cardPanel.setLayout(new CardLayout());
        cardPanel.add(capacityPanel, "Capacity");
        cardPanel.add(sessionLoadingPanel, "Session Loading");
        cardPanel.add(customPanel, "Custom");
        
        // The cards sit WEST so a chart added later can take CENTER.
        chartPanel.add(cardPanel, BorderLayout.WEST);
        this.add(modePanel, BorderLayout.NORTH);
        this.add(chartPanel, BorderLayout.CENTER);
    }
    
    final void refreshState()
    {
        // Sets every child to this panel's enabled state first; each detail panel then reapplies
        // its own rules, which may disable some fields again, so this order matters.
        SSEJFrame.EnableComps(this, this.isEnabled());

        for (int i=0; i<PowerCycleConfig.MAX_PROFILES;i++) { profiles.get(i).updateEnabledState(); }
        
        // in custom mode, remove everything beyond the base controls (i.e. the chart)
        if (customButton.isSelected())        
        {
            while (chartPanel.getComponentCount() > 1)
            {
                chartPanel.remove(1);
                chartPanel.validate();
                chartPanel.repaint();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    // implement ActionListener
    //
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        refreshState();
        // Captured before the tabs are rebuilt so the same tab can be reselected afterwards.
        int prevTab = profileTabs.getSelectedIndex();

        // if switching modes, issue a calculation
        if (e.getSource() instanceof JRadioButton)
        {
           // A radio source means the mode changed, so totals and the chart are recomputed for the
           // newly selected mode.
           propertyChange(null); 
        }

        // seems strange but it might happen if we toggle from session loading to capacity.
        if (customButton.isSelected() && profileCount.getSelectedIndex()==-1)
        {
            profileCount.setSelectedIndex(0);
        }

        // rebuild tab list
        if (e.getSource()==profileCount)
        {
            profileTabs.removeAll();
            // Shows the first selectedIndex+1 panels, capped at MAX_PROFILES; for example, index 2
            // yields tabs Profile#1 to Profile#3.
            for (int i = 0; i < profileCount.getSelectedIndex()+1 && i < PowerCycleConfig.MAX_PROFILES; i++)
            {
                profileTabs.add("Profile#" + (i + 1), profiles.get(i));
                profiles.get(i).updateEnabledState();
            }
            // if prev tab still viable, reselect it.
            if (prevTab < profileTabs.getTabCount() && prevTab >=0)
            {
                profileTabs.setSelectedIndex(prevTab);
            }
        }
    }


    /**
     * Validate the state of this display
     * @return Will return null if valid, else an error message.
     */
    final String validateInput(PowerCycleConfigData pwc)
    {
        try
        {
            PowerCycleConfig pcc = pwc.powerCycleConfig;
            int idx;
            if (capacityButton.isSelected())
            {
                pcc.testActivity = "Capacity";

                /* do rounding in case tenths digits get added to a double */
                pcc.activationRate = (Math.round(capacityActivationRate.getGTEandLTE("Activation Rate (UEs/s)", 1e-05, LongTextField.MAX_UINT32) * 100000.0)/100000.0);
                String rateError = PowerCycleConfig.checkReciprocalRate(pcc.activationRate);
                if (rateError != null)
                {
                    // The reciprocal-rate check's message is returned unchanged, and no later
                    // fields are read.
                    return rateError;
                }

                pcc.testDuration = capacityDuration.getGTEandLTE("Test duration (s)", 0L, LongTextField.MAX_UINT32);
                // Taken from the computed field, so it holds whatever propertyChange last wrote.
                pcc.totalDuration = capacityTotalDuration.getGTEandLTE("Total Duration (s)", 0L, LongTextField.MAX_UINT32);

                // Capacity requires exactly one subscriber profile; any other count stops
                // validation here.
                if (nodalContext.subs.numProfiles > 1)
                    return "Error: The Capacity test must have only One Subscriber";

                // Capacity and Session Loading store no per-profile cycles, so any profiles left
                // from Custom mode are dropped.
                pcc.profiles.clear();
                // The +5 s pad for a single UE is added in propertyChange; here it is only logged.
                if (nodalContext.subs.subscribers.get(0).numUes == 1)
                {
                    ClientLog.log("PCP.padded 1 UE total duration +5s");
                }
                return null;
            }
            
            if (sessionLoadingButton.isSelected())
            {
                pcc.testActivity = "Session Loading";

                /* do rounding in case tenths digits get added to a double */
                pcc.activationRate = (Math.round(loadActivationRate.getGTEandLTE("Activation Rate (UEs/s)", 1e-05, LongTextField.MAX_UINT32) * 100000.0)/100000.0);
                String rateError = PowerCycleConfig.checkReciprocalRate(pcc.activationRate);
                if (rateError != null)
                {
                    return rateError;
                }

                pcc.totalExecutions = loadExecutions.getGTEandLTE("Total Executions", 0L, LongTextField.MAX_UINT32);
                pcc.holdTime = loadHoldTime.getGTEandLTE("Hold Time (s)", 0L, LongTextField.MAX_UINT32);
                pcc.pendingTime = loadPendingTime.getGTEandLTE("Pending Time (s)", 0L, LongTextField.MAX_UINT32);
                pcc.totalDuration = loadTotalDuration.getGTEandLTE("Total Duration (s)", 0L, LongTextField.MAX_UINT32);

                if (nodalContext.subs.numProfiles > 1)
                    return "Error: The Session Loading test must have only One Subscriber";

                pcc.profiles.clear();
                return null;
            }

            if (customButton.isSelected())
            {
                pcc.testActivity = "Custom";
                // Profile count from the combo: selected index plus one.
                int numShown = profileCount.getSelectedIndex()+1;
                for (idx = 0; idx < numShown; idx++)
                {
                    // handle profiles added and removed
                    if (numShown > pwc.powerCycleConfig.profiles.size())
                        pwc.powerCycleConfig.profiles.add(new PowerCycle()); 
                    while (numShown < pwc.powerCycleConfig.profiles.size())
                        pwc.powerCycleConfig.profiles.remove(numShown);
                        
                    PowerCycle cycle = pwc.powerCycleConfig.profiles.get(idx);
                    // Each visible panel writes into its cycle; on an error the faulty profile's
                    // tab is selected so the user sees it.
                    String s = profiles.get(idx).applyToCycle(cycle);
                    if (s != null) 
                    {
                        profileTabs.setSelectedIndex(idx);
                        return s;
                    }
                }
                
                // Checks the whole config against the subscriber profile count after every profile
                // has been applied.
                String s = pwc.powerCycleConfig.validate(nodalContext.subs.numProfiles);
                if (s != null) 
                {
                    return s;
                }

                return null;
            }
        }
        catch(ValidationException ex)
        {
            // A validation failure returns its message as the error string.
            return ex.getMessage();
        }
        catch(Exception ex)
        {
            ClientLog.log("PCP.exception validating display " + ex);
            ex.printStackTrace();
            // Other failures are logged, and their message is returned, or toString when the
            // message is null, so the caller always receives a non-null error.
            return ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        return null;
    }

    final void loadConfig(PowerCycleConfigData pccd)
    {
        // A null config leaves every widget untouched.
        if (pccd!=null)
        {   
            if ("Capacity".equals(pccd.powerCycleConfig.testActivity))
            {
                capacityButton.setSelected(true);
                CardLayout cl = (CardLayout)(cardPanel.getLayout());
                cl.show(cardPanel, "Capacity");
            }
            else if ("Session Loading".equals(pccd.powerCycleConfig.testActivity))
            {
                sessionLoadingButton.setSelected(true);
                CardLayout cl = (CardLayout)(cardPanel.getLayout());
                cl.show(cardPanel, "Session Loading");
            }
            else  // covers null and custom
            {
                customButton.setSelected(true);
                CardLayout cl = (CardLayout)(cardPanel.getLayout());
                cl.show(cardPanel, "Custom");
            }

            // Both activation-rate fields load the same activationRate, and both total-duration
            // fields load the same totalDuration, since the config stores one value of each for
            // both modes.
            DecimalMath.setValueOrDefault(capacityActivationRate, new Double[] {pccd.powerCycleConfig.activationRate, 1.0});
            DecimalMath.setValueOrDefault(capacityDuration, new Long[] {pccd.powerCycleConfig.testDuration, 30L});

            DecimalMath.setValueOrDefault(loadActivationRate, new Double[] {pccd.powerCycleConfig.activationRate, 1.0});
            DecimalMath.setValueOrDefault(loadExecutions, new Long[] {pccd.powerCycleConfig.totalExecutions, 10L});
            DecimalMath.setValueOrDefault(loadHoldTime, new Long[] {pccd.powerCycleConfig.holdTime, 30L});
            DecimalMath.setValueOrDefault(loadPendingTime, new Long[] {pccd.powerCycleConfig.pendingTime, 30L});

            DecimalMath.setValueOrDefault(capacityTotalDuration, new Long[] {pccd.powerCycleConfig.totalDuration, 30L});
            DecimalMath.setValueOrDefault(loadTotalDuration, new Long[] {pccd.powerCycleConfig.totalDuration, 30L});

            // An empty profile list sets index -1; the tabs are cleared and rebuilt below in any
            // case.
            profileCount.setSelectedIndex(pccd.powerCycleConfig.profiles.size()-1);
            profileTabs.removeAll();

            // One shared default cycle fills panels beyond the stored list, so they do not keep
            // values from an earlier config.
            PowerCycle fillEntry = new PowerCycle();
            for (int i=0; i<PowerCycleConfig.MAX_PROFILES; i++) 
            {
                PowerCycle pc = fillEntry;
                if (i < pccd.powerCycleConfig.profiles.size())
                {
                    pc = pccd.powerCycleConfig.profiles.get(i); 
                    profileTabs.add("Profile#" + (i + 1), profiles.get(i));
                }
                else if (pccd.powerCycleConfig.profiles.isEmpty() || pccd.powerCycleConfig.profiles.size() == 0)
                {
                    pccd.powerCycleConfig.profiles.add(pc);
                    profileTabs.add("Profile#" + (i + 1), profiles.get(i));
                }
                
                
                // Every panel is populated, whether or not it is tabbed.
                profiles.get(i).populateFrom(pc);
            }
            // Only re-applies enabling; totals are recomputed later by a mode action or when the
            // panel is shown.
            refreshState();
        }
    }

    ///////////////////////////////////////////////////////////////////
    // implement PropertyChangeListener
    //
    @Override
    public void propertyChange(PropertyChangeEvent evt) 
    {
        try
      {
        // Only the first subscriber's UE count drives the totals and the chart.
        long numUEs = nodalContext.subs.subscribers.get(0).numUes;

        Long totalDuration = 0L;  // for Capacity
        Double activationRate = capacityActivationRate.getDouble();
        Double loadActivationRate = this.loadActivationRate.getDouble();
        Long capacityDur = capacityDuration.getLong();
        Long holdTime = loadHoldTime.getLong();
        Long pendingTime = loadPendingTime.getLong();
        Long totalEx = loadExecutions.getLong();
        Long loadTotalDur = 0L;  // for Session Loading
        
        // capacity
        if (capacityButton.isSelected())
        {
            double interval = activationRate;
            // Time to bring up the UEs after the first; for example, 11 UEs at 2 UEs/s gives 5 s.
            double ramp = (numUEs-1) / activationRate;

            // With 11 UEs, rate 2 and duration 30, the total is 5 + 30 = 35; a single UE has zero
            // ramp, and the +5 gives 35 for a duration of 30.
            totalDuration = totalDuration + Math.round(ramp) + capacityDur;
            if (numUEs == 1)
                totalDuration += 5;
            
            capacityTotalDuration.setValue(totalDuration);
            try {
                // Capacity is drawn as one loop with no off time.
                drawChart((int)numUEs, 0, (float)interval, capacityDur.intValue(), 0, 1);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                ClientLog.log("PCP.chartException: " + ex + " args: " + String.format(String.join(",", Collections.nCopies(6, "%s")), numUEs, 0L, interval, holdTime, pendingTime, totalEx));
            }
        }

        //session loading
        else if (sessionLoadingButton.isSelected()) 
        {
            double interval = loadActivationRate;
            double ramp = (numUEs-1) / loadActivationRate;

            // One execution is hold + round(ramp) + pending, multiplied by the executions; for
            // example, 11 UEs at rate 2, hold 30, pending 30 and 10 executions gives (30+5+30)*10
            // = 650.
            loadTotalDur = loadTotalDur + holdTime + Math.round(ramp) + pendingTime;
            loadTotalDur = loadTotalDur * totalEx;
            
            loadTotalDuration.setValue(loadTotalDur);            
            try {
                // The int conversions truncate, and each execution is drawn as one loop.
                drawChart((int)numUEs, 0, (float)interval, holdTime.intValue(), pendingTime.intValue(), totalEx.intValue());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                ClientLog.log("PCP.chartException: " + ex + " args: " + String.format(String.join(",", Collections.nCopies(6, "%s")), numUEs, totalDuration, interval, holdTime, pendingTime, totalEx));
            }
        }
      } catch (Exception e)
      {
          ClientLog.log("PCP.exception total duration calculation " + e);
      }
    }

    /**
     * Simulates each second of every loop, counting attached UEs as they ramp up and then down,
     * and records only the points where the trend changes, so the area chart draws straight
     * segments between corners.
     */
    private void drawChart(int UEs, int initialDelay, float interval, int onTime, int offTime, int loops)
    {
        // Only when all five conditions hold together is any existing chart removed and nothing
        // drawn.
        if (UEs <= 0 && interval <= 0.001 && onTime < 0 && offTime < 0 && loops <=0 )
        {
            if (chartPanel.getComponentCount() > 1)
            {
                chartPanel.remove(1);
            }
            return;
        }

        // how long it takes to bring up the series before the drop-off begins
        int rampTime = (int) ((UEs - 1) / interval);

        //length of one test cycle
        int totalTime = rampTime + onTime + offTime;  
        int sessionTime = 0;
        int totalSession = 0;

        XYSeries series = new XYSeries("");

        // With initialDelay 0, as both callers pass, this loop adds no points.
        for (; sessionTime < initialDelay; sessionTime++)
        {
            if (sessionTime == 0 || sessionTime == initialDelay) series.add(sessionTime, 0);
        }
        // Counters reset per loop, so each cycle ramps from zero, while sessionTime keeps
        // advancing across loops.
        for (int loop = 0; loop < loops; loop++) //main cycle
        {
            int lastUps = 0;
            int lastDowns = 0;
            int currUEs = 0;
            int[] lastVal = null;
            int lastSignal = -1;
            // Stops at one week (604800 s), which bounds the series size; the title reports when
            // this limit is reached.
            for (int tt = 0; tt < totalTime && sessionTime < 60 * 60 * 24 * 7; tt++, sessionTime++)
            {
                int signal = -1; // -1=neutral, 0=up, 1=mixed or holding, 2=down; assume neutral until proven otherwise
                
                //ONE direction up
                if (lastUps < UEs)  
                {
                    signal = 0;
                    int left = UEs - lastUps;
                    // fewer UEs left than one interval: add only the remainder
                    if ( left < interval) 
                    { 
                        currUEs += left; 
                        lastUps += left; 
                    }
                    //normal situation
                    else 
                    {
                        // The step truncates, so a rate of 2.5 adds 2 per second here; a rate
                        // below 1 adds one UE every 1/rate seconds.
                        int step = stepAt(tt, interval);
                        lastUps += step;
                        currUEs += step;
                    }
                }

                //and OTHER direction down
                
                if (tt >= onTime + initialDelay)  
                {
                    if (lastDowns < UEs)
                    {
                        //we are both up and down at the same time
                        if (signal == 0) 
                        { 
                            signal = 1; 
                        }
                        else
                        {
                            signal = 2;
                        }

                        int left = UEs - lastDowns;
                        if ( left < interval) 
                        { 
                            currUEs -= left; 
                            lastDowns += left; 
                        }
                        else 
                        {
                            int step = stepAt(tt - onTime - initialDelay, interval);
                            lastDowns += step;
                            currUEs -= step;
                        }
                    }
                }
                else 
                { 
                    // Before drop-off with the ramp finished, the UEs are holding; after
                    // everything has dropped, the signal stays -1.
                    if (signal == -1) 
                    { 
                        signal = 1; 
                    }
                }

                if (lastVal == null)
                { 
                    // The first second of a loop seeds lastVal, so the first signal change records
                    // that second's value.
                    lastVal = new int [] { sessionTime, currUEs }; 
                }

                if (signal != lastSignal)
                { 
                    // On a trend change the previous second's value is plotted, so a flat or
                    // steady run keeps only its end points.
                    series.add(lastVal[0], lastVal[1]); 
                }
                lastSignal = signal;
                lastVal = new int[] { sessionTime, currUEs };
            }
            if (lastVal != null) 
            {
                // Closes each loop with its final second.
                series.add(lastVal[0], lastVal[1]);
            }
               
        }

        String title = "Estimated Profile";
        if (sessionTime >= 60 * 60 * 24 * 7)
        {
            title += " limited to 1 week";
        }
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);
        // Turns off the dataset's automatic interval width.
        dataset.setAutoWidth(false);
        JFreeChart chart = ChartFactory.createXYAreaChart(title, "Time (s)", "Attached UEs", dataset);
        chart.removeLegend();
        // The axis ends at the last simulated second, since sessionTime is one past it.
        chart.getXYPlot().getDomainAxis().setRange(0, sessionTime-1); // stop at the last moment with tt-1
        // Integer tick units, since the range axis counts whole UEs.
        chart.getXYPlot().getRangeAxis().setStandardTickUnits(new NumberTickUnitSource(true));

        // plot it, clearing first if needed
        ChartPanel panel = new ChartPanel(chart);
        // Removes any previous chart so only one chart sits next to cardPanel.
        while (chartPanel.getComponentCount() > 1)
        {
            chartPanel.remove(1);
        }
        chartPanel.add(panel, BorderLayout.CENTER);
        chartPanel.validate();
    }

    /**
     * UEs added or removed in second t of a ramp at the given rate (UEs/s).
     */
    private static int stepAt(int t, float interval)
    {
        // At rates of 1 or more, the fraction is dropped. Below 1, ceiling differences spread the
        // UEs out: at 0.25, t=0 gives 1 and t=1 to 3 give 0, and t=4 gives 1 again.
        if (interval >= 1)
        {
            return (int) interval;
        }
        return (int) Math.ceil((t + 1) * interval) - (int) Math.ceil(t * interval);
    }
}
