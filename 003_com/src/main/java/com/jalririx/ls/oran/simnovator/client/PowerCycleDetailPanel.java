/*
 * Swing panel that edits one power-cycle profile: the subscriber range it applies to, loop mode,
 * fast or staggered attach, delays, power on and off times and execution count, and it derives a
 * read-only total test duration from them. populateFrom copies a PowerCycle into the widgets, user
 * edits reach actionPerformed and propertyChange, which grey out fields that do not apply and
 * recompute the total, and applyToCycle writes the widgets back into a PowerCycle and returns its
 * validation message. The suppressListeners flag is shared by these methods so that bulk widget
 * updates do not re-enter the recalculation. The range combo's items are rebuilt from
 * duNodalContext on every recalculation, so that rebuild has to happen before a stored range can
 * be selected by name.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.PowerCycle;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.util.DecimalMath;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class PowerCycleDetailPanel extends JPanel implements ActionListener, PropertyChangeListener {

    /**
     * Source of the subscriber profile count and per-profile UE counts used for the range list,
     * the total duration and the "Apply To All" group.
     */
    private DuNodalContext duNodalContext;
    /**
     * While true, updateEnabledState and propertyChange return at once, so combo rebuilds and bulk
     * loads in populateFrom do not trigger a recalculation for every widget touched.
     */
    private boolean suppressListeners = false;

    private final JPanel contentPanel = new JPanel();
    private final SSEJScrollPane scrollPane = new SSEJScrollPane();
    private final JLabel profileRangeLabel = new JLabel();
    /**
     * Index 0 is always "Apply To All" and index n selects subscriber profile n-1; propertyChange
     * replaces the initial items with this layout.
     */
    private final JComboBox profileRangeCombo = new JComboBox(PowerCycle.PROFILE_RANGE);
    private final JLabel loopProfileLabel = new JLabel();
    private final JComboBox<NVPair> loopProfileCombo = new JComboBox<>(PowerCycle.LOOP_PROFILE_NV);
    private final JLabel attachSpeedLabel = new JLabel();
    private final JComboBox<NVPair> attachTypeCombo = new JComboBox<>(PowerCycle.ATTACH_TYPE_NV);
    private final JLabel attachRateLabel = new JLabel();
    private final LongTextField attachRateField = new LongTextField(true);
    private final JLabel attachDelayLabel = new JLabel();
    private final LongTextField attachDelayField = new LongTextField();
    private final JLabel staggerTimeLabel = new JLabel();
    private final LongTextField staggerTimeField = new LongTextField(true);
    private final JLabel totalDurationLabel = new JLabel();
    /**
     * Read-only result field: propertyChange writes the computed total here, and applyToCycle
     * reads it back as the cycle's totalTestDuration.
     */
    private final LongTextField totalDurationField = new LongTextField();
    private final JLabel powerOnLabel = new JLabel();
    private final LongTextField powerOnField = new LongTextField();
    private final JLabel powerOffLabel = new JLabel();
    private final LongTextField powerOffField = new LongTextField(true);
    private final JLabel executionsLabel = new JLabel();
    private final LongTextField executionsField = new LongTextField(true);

    PowerCycleDetailPanel(final DuNodalContext duNodalContext, final int cycleIndex) {
        this.duNodalContext = duNodalContext;
        try {
            final PowerCycleDetailPanel dp = this;
            this.setLayout(new BorderLayout());
            // Null layout, so every widget below is placed by setBounds; the fixed preferred size
            // lets the enclosing scroll pane show scroll bars when the panel is smaller.
            dp.contentPanel.setLayout(null);
            dp.contentPanel.setPreferredSize(new Dimension(500, 350));


            StyleUtil.Apply(profileRangeLabel);
            profileRangeLabel.setText("Profile Range");
            profileRangeLabel.setBounds(30, 20, 140, 20);
            dp.contentPanel.add(profileRangeLabel);
            StyleUtil.Apply(profileRangeCombo);
            profileRangeCombo.setBounds(190, 20, 130, 20);
            dp.contentPanel.add(profileRangeCombo);
            profileRangeCombo.setToolTipText("Select the Range from Subscriber tab, for which the mentioned Power Cycle Profile will be applicable in order to create a Mixed Power Cycle Profile.");
            // Combo selections go through actionPerformed, which both refreshes enabled states and
            // recomputes the total.
            profileRangeCombo.addActionListener(this);

            StyleUtil.Apply(loopProfileLabel);
            loopProfileLabel.setText("Loop Profile");
            loopProfileLabel.setBounds(30, 45, 140, 20);
            dp.contentPanel.add(loopProfileLabel);
            StyleUtil.Apply(loopProfileCombo);
            loopProfileCombo.setBounds(190, 45, 130, 20);
            dp.contentPanel.add(loopProfileCombo);
            loopProfileCombo.setToolTipText("This allows the creation of an attach-detach scenario in a loop.");
            loopProfileCombo.addActionListener(this);

            StyleUtil.Apply(attachSpeedLabel);
            attachSpeedLabel.setText("Attach Speed");
            attachSpeedLabel.setBounds(30, 70, 140, 20);
            dp.contentPanel.add(attachSpeedLabel);
            StyleUtil.Apply(attachTypeCombo);
            attachTypeCombo.setBounds(190, 70, 130, 20);
            dp.contentPanel.add(attachTypeCombo);
            attachTypeCombo.setToolTipText("Either a fast attach rate of > 1 UE/s or slower at > 1 s/UE");
            attachTypeCombo.addActionListener(this);

            StyleUtil.Apply(attachDelayLabel);
            attachDelayLabel.setText("Attach Delay (s)");
            attachDelayLabel.setBounds(30, 95, 170, 20);
            dp.contentPanel.add(attachDelayLabel);
            StyleUtil.Apply(attachDelayField);
            attachDelayField.setBounds(190, 95, 130, 20);
            dp.contentPanel.add(attachDelayField);
            attachDelayField.setToolTipText("Specify a delay for the first iteration.");
            // Starting values keep the duration formula defined before populateFrom runs: a 0 s
            // delay, a rate and stagger of 1 (no division by zero) and one execution.
            attachDelayField.setValue(0L);

            StyleUtil.Apply(attachRateLabel);
            attachRateLabel.setText("Attach Rate (UEs/s)");
            attachRateLabel.setBounds(30, 120, 140, 20);
            dp.contentPanel.add(attachRateLabel);
            StyleUtil.Apply(attachRateField);
            attachRateField.setBounds(190, 120, 130, 20);
            dp.contentPanel.add(attachRateField);
            attachRateField.setToolTipText("For the fast attach, provide the rate UE/s i.e the number of UEs to attach per second");
            attachRateField.setValue(1L);

            StyleUtil.Apply(staggerTimeLabel);
            staggerTimeLabel.setText("Stagger Time (s/UE)");
            staggerTimeLabel.setBounds(30, 145, 150, 20);
            dp.contentPanel.add(staggerTimeLabel);
            StyleUtil.Apply(staggerTimeField);
            staggerTimeField.setBounds(190, 145, 130, 20);
            dp.contentPanel.add(staggerTimeField);
            staggerTimeField.setToolTipText("For slow attach rate, provide rate s/UE, i.e. the number of seconds between each UE attach.");
            staggerTimeField.setValue(1L);

            StyleUtil.Apply(powerOnLabel);
            powerOnLabel.setText("Power ON Duration (s)");
            powerOnLabel.setBounds(30, 170, 180, 20);
            dp.contentPanel.add(powerOnLabel);
            StyleUtil.Apply(powerOnField);
            powerOnField.setBounds(190, 170, 130, 20);
            dp.contentPanel.add(powerOnField);
            powerOnField.setToolTipText("Provide the time duration in seconds for which the UE will remain powered on");
            powerOnField.setValue(1L);

            StyleUtil.Apply(powerOffLabel);
            powerOffLabel.setText("Power OFF Duration (s)");
            powerOffLabel.setBounds(30, 195, 180, 20);
            dp.contentPanel.add(powerOffLabel);
            StyleUtil.Apply(powerOffField);
            powerOffField.setBounds(190, 195, 130, 20);
            dp.contentPanel.add(powerOffField);
            powerOffField.setToolTipText("Provide the time duration in seconds for which the UE will remain powered off");
            powerOffField.setValue(0L);

            StyleUtil.Apply(executionsLabel);
            executionsLabel.setText("Number of Executions");
            executionsLabel.setBounds(30, 220, 180, 20);
            dp.contentPanel.add(executionsLabel);
            StyleUtil.Apply(executionsField);
            executionsField.setBounds(190, 220, 130, 20);
            dp.contentPanel.add(executionsField);
            executionsField.setToolTipText("For a looping profile, must be >=2. e.g. 1 == No looping");
            executionsField.setValue(1L);

            StyleUtil.Apply(totalDurationLabel);
            totalDurationLabel.setText("Total Duration (s)");
            totalDurationLabel.setBounds(30, 245, 170, 20);
            dp.contentPanel.add(totalDurationLabel);
            StyleUtil.Apply(totalDurationField);
            totalDurationField.setBounds(190, 245, 130, 20);
            dp.contentPanel.add(totalDurationField);
            totalDurationField.setToolTipText("Total Duration (s).  Automatically calculated, 5s added for 1 UE tests");
            // The total is only ever computed, never typed, so it is left enabled but not editable
            // to stay readable.
            totalDurationField.setEditable(false);
            totalDurationField.setEnabled(true);

            dp.scrollPane.getViewport().add(dp.contentPanel);
            dp.add(this.scrollPane, BorderLayout.CENTER);

            // Watch for value changes
            attachDelayField.addPropertyChangeListener("value", this);
            // Any committed numeric edit reruns propertyChange and so refreshes the total
            // duration.
            attachRateField.addPropertyChangeListener("value", this);
            powerOnField.addPropertyChangeListener("value", this);
            powerOffField.addPropertyChangeListener("value", this);
            staggerTimeField.addPropertyChangeListener("value", this);
            profileRangeCombo.addPropertyChangeListener("value", this);
            loopProfileCombo.addPropertyChangeListener("value", this);
            attachTypeCombo.addPropertyChangeListener("value", this);
            executionsField.addPropertyChangeListener("value", this);
            // If switched to, need to adapt to any changes
            addHierarchyListener(hiEvt -> {
                // The profile count can change while this panel is hidden, so on becoming visible
                // the range list and total are rebuilt, deferred with invokeLater until the
                // hierarchy event has been handled.
                if (((hiEvt.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == HierarchyEvent.SHOWING_CHANGED) && this.isShowing())
                    SwingUtilities.invokeLater(() -> propertyChange(null));
            });

        } catch (final Exception ex) {
            // A failure during construction is printed and the panel is still returned, possibly
            // partly built.
            ex.printStackTrace();
        }
    }

    /**
     * Starts from the panel's own enabled flag via SSEJFrame.EnableComps and then disables the
     * fields that the current combo choices make irrelevant; a disabled panel keeps every field
     * disabled because each rule is ANDed with that flag.
     */
    final void updateEnabledState() {
        if (suppressListeners)
            return;
        final boolean enabled = isEnabled();
        SSEJFrame.EnableComps(this, enabled);
        // Power OFF applies to any loop profile other than index 0, while the execution count
        // applies only to index 1, matching the fields applyToCycle reads.
        final boolean showOff = loopProfileCombo.getSelectedIndex() != 0;
        powerOffLabel.setEnabled(showOff && enabled);
        powerOffField.setEnabled(showOff && enabled);
        final boolean showCount = loopProfileCombo.getSelectedIndex() == 1;
        executionsLabel.setEnabled(showCount && enabled);
        executionsField.setEnabled(showCount && enabled);

        // Attach type index 0 is the fast mode, which uses the UEs/s rate; the other mode uses the
        // seconds-per-UE stagger instead.
        final boolean fast = attachTypeCombo.getSelectedIndex() == 0;
        staggerTimeLabel.setEnabled(!fast && enabled);
        staggerTimeField.setEnabled(!fast && enabled);
        attachRateLabel.setEnabled(fast && enabled);
        attachRateField.setEnabled(fast && enabled);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        updateEnabledState();
        // Only the combos register this listener, so in practice every action also recomputes the
        // total duration.
        if (e.getSource() instanceof JComboBox)
            propertyChange(null);
    }

    /**
     * Writes the widget values into the cycle and returns the text from cycle.validate(), or the
     * message of any exception thrown on the way, so a caller gets an error string instead of an
     * exception; fields set before a failing step stay written to the cycle.
     */
    final String applyToCycle(final PowerCycle cycle) {
        try {
            final int max = duNodalContext.subs.numProfiles;
            // "Apply To All" replaces the group with every profile index 0..max-1, for example 0,
            // 1, 2 when three profiles exist; "Range#n" stores the single index n-1.
            if (profileRangeCombo.getSelectedIndex() == 0) {
                cycle.subscriberGroup.clear();
                cycle.subscriberGroup.addAll(IntStream.range(0, max).mapToObj(i -> (long) i).collect(Collectors.toList()));
            } else if (profileRangeCombo.getSelectedIndex() > 0) {
                cycle.subscriberGroup.clear();
                final long idx = profileRangeCombo.getSelectedIndex() - 1L;
                cycle.subscriberGroup.add(idx);
            } else {
                // otherwise check not larger than max
                if (cycle.subscriberGroup.size() < 0 || cycle.subscriberGroup.size() > max)
                    throw new ValidationException("Invalid Range#" + profileRangeCombo.getSelectedIndex());
            }

            // The combo indices address the same NVPair arrays the combos were built from, so the
            // stored values are the pair values, not the display text.
            cycle.loopProfile = PowerCycle.LOOP_PROFILE_NV[loopProfileCombo.getSelectedIndex()].value;
            cycle.attachType = PowerCycle.ATTACH_TYPE_NV[attachTypeCombo.getSelectedIndex()].value;
            cycle.attachDelay = attachDelayField.getGTEandLTE("Attach Delay (s)", 0L, LongTextField.MAX_UINT32);
            // The total is taken from the computed field, so it reflects the last propertyChange
            // run rather than being recomputed here.
            cycle.totalTestDuration = totalDurationField.getGTEandLTE("Total Duration (s)", 0L, LongTextField.MAX_UINT32);

            // Staggered attach pins the rate to 1 and stores the stagger time; fast attach clears
            // the stagger and requires a rate of at least 1.
            if ((attachTypeCombo.getSelectedIndex() == 1)) {
                cycle.attachRate = 1L;
                cycle.staggerTime = staggerTimeField.getGTEandLTE("Stagger Time (s)", 0L, LongTextField.MAX_UINT32);
            } else {
                cycle.staggerTime = null;
                cycle.attachRate = attachRateField.getGTEandLTE("Attach Rate (s)", 1L, LongTextField.MAX_UINT32);
            }

            cycle.powerTime.powerOnTime = powerOnField.getGTEandLTE("Power ON Duration (s)", 0L, LongTextField.MAX_UINT32);
            // Only loop profile index 1 stores a count and an off time; other profiles null both,
            // even though updateEnabledState enables the off field for them.
            if (loopProfileCombo.getSelectedIndex() == 1) {
                cycle.noOfPowerOnCycles = executionsField.getGTEandLTE("Number of Executions", 0L, LongTextField.MAX_UINT32);
                cycle.powerTime.powerOffTime = powerOffField.getGTEandLTE("Power OFF Duration (s)", 0L, LongTextField.MAX_UINT32);
            } else {
                cycle.noOfPowerOnCycles = null;
                cycle.powerTime.powerOffTime = null;
                // The 5 s single-UE padding is already in the total computed by propertyChange;
                // this branch only logs it.
                if (getMaxUes() == 1) {
                    ClientLog.log("PCDP.padded 1 UE total duration +5s");
                }
            }

            final String result = cycle.validate();
            return result;
        } catch (ValidationException ex) {
            return ex.getMessage();
        } catch (Exception ex) {
            ClientLog.log("PCDP.exception validating display " + ex);
            return ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
    }

    /**
     * A null cycle leaves the panel unchanged. The first propertyChange call rebuilds the range
     * items from the current profile count, so the "Range#n" text selected below exists in the
     * combo.
     */
    final void populateFrom(final PowerCycle cycle) {
        if (cycle != null) {
            propertyChange(null);
            // Listeners stay suppressed for the whole load, so the total field ends up showing the
            // stored totalTestDuration instead of a fresh computation.
            suppressListeners = true;
            // A group of several profiles maps to "Apply To All", and a single index i selects
            // "Range#(i+1)", for example index 2 selects "Range#3"; an empty group leaves the
            // current selection.
            if (cycle.subscriberGroup.size() > 1)
                profileRangeCombo.setSelectedIndex(0);
            else if (cycle.subscriberGroup.size() == 1)
                profileRangeCombo.setSelectedItem("Range#" + (cycle.subscriberGroup.get(0) + 1L));


            DecimalMath.selectNvValue(loopProfileCombo, PowerCycle.LOOP_PROFILE_NV, cycle.loopProfile);
            // Each setValueOrDefault call pairs the stored value with a fallback for the helper; a
            // "disable" loop still presets the executions field to 2 so switching to counting
            // starts from a looping value.
            if (cycle.loopProfile.equals("disable")) {
                executionsField.setValue(2L);
            } else if (cycle.loopProfile.equals("count")) {
                DecimalMath.setValueOrDefault(executionsField, new Long[]{cycle.noOfPowerOnCycles, 2L});
            }
            DecimalMath.setValueOrDefault(totalDurationField, new Long[]{cycle.totalTestDuration, 1L});

            DecimalMath.selectNvValue(attachTypeCombo, PowerCycle.ATTACH_TYPE_NV, cycle.attachType);
            DecimalMath.setValueOrDefault(attachRateField, new Long[]{cycle.attachRate, 1L});
            DecimalMath.setValueOrDefault(attachDelayField, new Long[]{cycle.attachDelay, 0L});
            // The stagger field is loaded only for the "staggered" attach type, so a fast cycle's
            // null stagger time leaves the field's current value.
            if (cycle.attachType.equals("staggered")) {
                DecimalMath.setValueOrDefault(staggerTimeField, new Long[]{cycle.staggerTime, 1L});
            }

            DecimalMath.setValueOrDefault(powerOnField, new Long[]{cycle.powerTime.powerOnTime, 1L});
            DecimalMath.setValueOrDefault(powerOffField, new Long[]{cycle.powerTime.powerOffTime, 0L});

            // Listeners are released before updateEnabledState, which would otherwise return early
            // and leave stale enabled states.
            suppressListeners = false;
            updateEnabledState();
        }
    }

    /**
     * For "Apply To All" returns the largest numUes over all subscriber profiles, for example 40
     * for profiles of 10, 40 and 25 UEs (0 with no profiles); otherwise the UE count of the
     * selected profile.
     */
    public long getMaxUes() {
        if (this.profileRangeCombo.getSelectedIndex() == 0) {
            long max = 0L;
            for (DuNodalContext.SubsDetail detail : duNodalContext.subs.subscribers) {
                if (max < detail.numUes)
                    max = detail.numUes;
            }
            return max;
        } else {
            int selectedIndex = this.profileRangeCombo.getSelectedIndex() - 1;
            return this.duNodalContext.subs.subscribers.get(selectedIndex).numUes;
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent e) {
        // Receives null from internal callers and real events from the watched fields alike; the
        // event itself is never read.
        if (suppressListeners)
            return;
        try {
            final long max = duNodalContext.subs.numProfiles;
            int currently = profileRangeCombo.getSelectedIndex();
            // Rebuilding the combo fires its own action events, which would recurse back here, so
            // the flag is held until the finally block restores it.
            suppressListeners = true;
            try {
                profileRangeCombo.removeAllItems();
                profileRangeCombo.addItem("Apply To All");
                for (int x = 0; x < max; x++)
                    profileRangeCombo.addItem("Range#" + (x + 1));
                // The previous selection is kept only if it still exists among the max+1 entries;
                // after the profile count shrinks the rebuilt combo's default selection stays
                // instead.
                if ((currently >= 0) && (currently < (max + 1)))
                    profileRangeCombo.setSelectedIndex(currently);
            } finally {
                suppressListeners = false;
            }



            final Long max_ues = getMaxUes();
            final Long attachDelay = attachDelayField.getLong();
            final Long staggerTime = staggerTimeField.getLong();
            final Long attachRate = attachRateField.getLong();
            final Long powerOnTime = powerOnField.getLong();
            final Long powerOffTime = powerOffField.getLong();
            final Long numberExecutions = executionsField.getLong();
            Long totalDuration = 0L;

            // Attach speed is in UEs per second: the fast rate directly, or 1/stagger in staggered
            // mode, for example a 2 s stagger gives 0.5 UE/s.
            Double attachSpeed = attachRate.doubleValue();
            if (attachTypeCombo.getSelectedIndex() == 1)
                attachSpeed = 1 / staggerTime.doubleValue();

            // Truncated to whole seconds before rounding
            final Long attachTime = Double.valueOf((max_ues - 1L) / attachSpeed).longValue();
            // Attach time covers the UEs after the first, truncated to whole seconds. For example
            // 101 UEs at 10 UEs/s take 100/10 = 10 s, and with 30 s power on this gives 40 s; with
            // a 2 s stagger the attach time would be 200 s.
            final Long attach_detach_time = powerOnTime + Math.round(attachTime) ;
            // Loop index 0 is a single run, and a 5 s delay gives 5 + 40 = 45 s; a one-UE run has
            // no attach time and gets 5 s added instead.
            if (loopProfileCombo.getSelectedIndex() == 0) {
                // once
                totalDuration = attachDelay + attach_detach_time;
                if (max_ues == 1)
                    totalDuration += 5L;
            } else {
                // loop
                final Long cycletime = attach_detach_time + powerOffTime;
                // Every execution repeats the full on and off cycle, for example 20 s off and 3
                // executions give 5 + (40 + 20) * 3 = 185 s.
                totalDuration = attachDelay + (cycletime * numberExecutions);
            }

            totalDurationField.setValue(totalDuration);
        } catch (final Exception ex) {
            // Any failure in the calculation is logged and the total field keeps its previous
            // value.
            ClientLog.log("PCDP.exception total duration calculation " + ex);
        }
    }
}
