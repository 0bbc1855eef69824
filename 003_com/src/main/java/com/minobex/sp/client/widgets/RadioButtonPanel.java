package com.minobex.sp.client.widgets;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/** A panel whose buttons form one group: selecting one deselects the others. */
public class RadioButtonPanel extends JPanel
{
    private final ButtonGroup group = new ButtonGroup();

    @Override
    protected void addImpl(Component comp, Object constraints, int index)
    {
        if (comp instanceof AbstractButton)
        {
            group.add((AbstractButton) comp);
        }
        super.addImpl(comp, constraints, index);
    }
}
