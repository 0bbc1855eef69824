package com.minobex.sp.product.coast.testcase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** "Add SIM(s)" dialog of SimClientPane: a pressed button (the pane's value) closes the dialog. */
final class AddSimDialogCloser implements PropertyChangeListener
{
    private final SimClientPane owner;
    private final JDialog dialog;
    private final JOptionPane pane;

    AddSimDialogCloser(SimClientPane owner, JDialog dialog, JOptionPane pane)
    {
        this.owner = owner;
        this.dialog = dialog;
        this.pane = pane;
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        if (dialog.isVisible() && e.getSource() == pane && JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName()))
        {
            dialog.setVisible(false);
        }
    }
}
