package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.TestFileDiag;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One test data file setting of a profile panel laid out by absolute bounds: its label, the file
 * chosen (library and name) and the button that picks it, checked against the row's Attr.
 */
final class TestDataFileRow
{
    private final TestDataFilePane.Attr attr;
    private final JLabel label;
    private final JTextField fileField = new JTextField();
    private final JButton selectButton = new JButton("...");
    private IdNamePair value = new IdNamePair(-1, "");

    TestDataFileRow(String text, TestDataFilePane.Attr attr)
    {
        this.attr = attr;
        label = new JLabel(text);
        fileField.setEditable(false);
        StyleUtil.Apply(label);
        StyleUtil.Apply(fileField);
        StyleUtil.Apply(selectButton);
        selectButton.setToolTipText("Select the test data file");
    }

    /** Places the row at (x, y) of a null-layout panel; returns the y of the next row. */
    int layoutIn(int x, int y, JPanel panel, ActionListener listener)
    {
        label.setBounds(x, y, 180, 20);
        fileField.setBounds(x + 185, y, 250, 20);
        selectButton.setBounds(x + 440, y, 30, 20);
        selectButton.addActionListener(listener);
        return y + 25;
    }

    void attachTo(JPanel panel)
    {
        panel.add(label);
        panel.add(fileField);
        panel.add(selectButton);
    }

    boolean isSource(Object source)
    {
        return source == selectButton;
    }

    /** Lets the user pick the file, through the hosting editor when there is one. */
    void handleAction(ProfileContext owner)
    {
        IdNamePair chosen;
        if (owner != null)
        {
            chosen = owner.selectTestDataFile(value);
        }
        else
        {
            TestFileDiag.Selection selection = new TestFileDiag.Selection();
            selection.file = value;
            TestFileDiag.ShowDialog(selection, selectButton);
            chosen = selection.file;
        }
        if (chosen != null && chosen.getName().length() > 0)
        {
            load(chosen, owner);
        }
    }

    void setActive(boolean active)
    {
        label.setEnabled(active);
        fileField.setEnabled(active);
        selectButton.setEnabled(active);
    }

    void load(IdNamePair file, ProfileContext owner)
    {
        value = file == null ? new IdNamePair(-1, "") : file;
        fileField.setText(owner != null && value.getName().length() > 0 ? owner.getDisplayName(value) : value.getName());
    }

    /** Why the file can't be used, null when it can. */
    String validate()
    {
        if (value.getId() < 0 || value.getName().length() == 0)
        {
            return label.getText() + " must be selected";
        }
        if (!attr.notCsv && !value.getName().toLowerCase().endsWith(".csv"))
        {
            return label.getText() + " must be a CSV file (*.csv)";
        }
        return null;
    }

    IdNamePair getValue()
    {
        return value;
    }
}
