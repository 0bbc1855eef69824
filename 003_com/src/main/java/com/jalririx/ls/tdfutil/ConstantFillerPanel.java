/*
 * Column-filler panel that fills every requested row with the same text typed into its single
 * field. execute builds the result from the field's current text. When the row count is out of
 * range, it returns a two-element array of "<INVALID>" and a reason. updateDisplay copies the text
 * from another panel of this type, and "value" changes in the field are reported to this panel as
 * a property-change listener.
 */
package com.jalririx.ls.tdfutil;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public final class ConstantFillerPanel extends BaseColumnFillerPanel
{
    private final JLabel constantLabel = new JLabel();
    private final JFormattedTextField constantField = new RegExTextField();

    // ---------------------------------------------------------------------------------------------------

    // Create a new panel
    public ConstantFillerPanel(BaseColumnFillerPanel.Owner owner)
    {
        // Layout errors are printed rather than thrown, so construction still finishes, possibly
        // with a partial layout.
        super(owner);
        try
        {
            buildLayout();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------------------

    @Override
    public final void updateDisplay(BaseColumnFillerPanel cfcp)
    {
        // The cast requires another ConstantFillerPanel; any other filler type throws
        // ClassCastException.
        ConstantFillerPanel cnfp = (ConstantFillerPanel) cfcp;

        this.constantField.setText(cnfp.constantField.getText());
    }

    // ---------------------------------------------------------------------------------------------------

    private final void buildLayout() throws Exception
    {
        // With no layout manager, components appear only where their absolute bounds below place
        // them.
        this.setLayout(null);
        this.setPreferredSize(new Dimension(240, 120));

        // Constant Label
        this.add(this.constantLabel);
        this.constantLabel.setText("Constant");
        this.constantLabel.setBounds(10, 35, 85, 20);

        // Constant
        this.add(this.constantField);
        this.constantField.setBounds(100, 35, 200, 20);
        // Only the "value" property is watched, so the panel is notified when the field's value
        // changes, not on each keystroke.
        this.constantField.addPropertyChangeListener("value", this);
        this.constantField.setToolTipText(Strings.InBoldHtml
                ("Constant String to fill column with (NOTE: If you use the <br>same value for all rows, you don't need the field in the TDF)"));

        // Style 
        for (Component c: this.getComponents())
        {
            if (c instanceof JComponent)
            {
                StyleUtil.Apply((JComponent) c);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------

    @Override
    public final String[] execute(int rowCount)
    {
        String c = this.constantField.getText();

        // The upper limit is checked before positivity: a rowCount above
        // ColumnFillWizardPanel.maxRowCount reports "Too many rows", and 0 or a negative count
        // reports "Invalid row selection".
        if (rowCount > ColumnFillWizardPanel.maxRowCount)
        {
            return new String[] {"<INVALID>", "Too many rows"};
        }
        if (rowCount <= 0)
        {
            return new String[] {"<INVALID>", "Invalid row selection"};
        }

        try
        {
            // Every slot gets the same String; rowCount 3 with text "X" yields {"X", "X", "X"},
            // and an empty field yields empty strings.
            String[] vals = new String[rowCount];
            Arrays.fill(vals, c);
            return vals;
        }
        catch (IllegalArgumentException ia)
        {
            ClientLog.log("CFP.execute, Invalid filler: " + ia.getMessage());
            return new String[] {"<INVALID>", ia.getMessage()};
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return new String[] {"<INVALID>", ex.getMessage()};
        }
    }

    // ---------------------------------------------------------------------------------------------------
} // End Class
