package com.minobex.sp.client.widgets;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** A duration in hours and minutes. */
public class DurationPicker extends JPanel
{
    private final JSpinner hours = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
    private final JSpinner minutes = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));

    public DurationPicker()
    {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        add(hours);
        add(new JLabel("h"));
        add(minutes);
        add(new JLabel("min"));
    }

    public int getMinutes()
    {
        return (Integer) hours.getValue() * 60 + (Integer) minutes.getValue();
    }

    public void setMinutes(int total)
    {
        hours.setValue(Math.max(0, total) / 60);
        minutes.setValue(Math.max(0, total) % 60);
    }
}
