package com.minobex.sp.product.coast.client.tcprofile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** Picks the DSCP value (0-63) of a message's packets, by class name or by number. */
public final class DscpDialog extends JDialog
{
    private static final String[] NAMES = { "CS0 (Default)", "CS1", "AF11", "AF12", "AF13", "CS2", "AF21", "AF22", "AF23", "CS3", "AF31", "AF32",
        "AF33", "CS4", "AF41", "AF42", "AF43", "CS5", "EF", "CS6", "CS7" };
    private static final int[] VALUES = { 0, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 46, 48, 56 };

    private final JList<String> classList = new JList<String>(NAMES);
    private final JSpinner valueSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 63, 1));
    private boolean accepted;

    public DscpDialog(JFrame owner)
    {
        super(owner, "Select DSCP", true);
        JPanel center = new JPanel(new BorderLayout(5, 5));
        center.add(new JScrollPane(classList), BorderLayout.CENTER);
        JPanel value = new JPanel(new GridLayout(1, 2, 5, 5));
        value.add(new JLabel("DSCP Value"));
        value.add(valueSpinner);
        center.add(value, BorderLayout.SOUTH);
        classList.addListSelectionListener(e -> {
            if (classList.getSelectedIndex() >= 0)
            {
                valueSpinner.setValue(VALUES[classList.getSelectedIndex()]);
            }
        });
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            accepted = true;
            setVisible(false);
        });
        cancel.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    public void setDscp(int dscp)
    {
        valueSpinner.setValue(dscp);
        classList.clearSelection();
        for (int i = 0; i < VALUES.length; i++)
        {
            if (VALUES[i] == dscp)
            {
                classList.setSelectedIndex(i);
            }
        }
    }

    public int getDscp()
    {
        return (Integer) valueSpinner.getValue();
    }

    /** Whether the dialog was closed with OK. */
    public boolean isAccepted()
    {
        return accepted;
    }
}
