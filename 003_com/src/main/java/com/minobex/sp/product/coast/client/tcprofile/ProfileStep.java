package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.tcprofile.Command;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * A sequence row that sends or waits for an event: the side it applies to (mode), the source or
 * target (external, the main flow, then the DMF's sub-flows) and the event type. Its values are
 * stored in the command as [mode, source index, event id] triples, the first two sources as -2, -1.
 */
public abstract class ProfileStep extends ProfileItem
{
    protected static final String[] modeItems = { "Both", "Client", "Server" };

    protected final JPanel indicator = new JPanel();
    protected final JLabel nameLabel = new JLabel();
    protected final JComboBox modeCombo = new JComboBox(modeItems);
    protected final JLabel sourceLabel = new JLabel();
    protected final DefaultComboBoxModel sourceModel = new DefaultComboBoxModel();
    protected final JComboBox sourceCombo = new JComboBox();
    protected final JComboBox<IdNamePair> typeCombo = new JComboBox<IdNamePair>(Command.EVENTS);

    protected ProfileStep(ProfileContext context, String itemName)
    {
        super(context, itemName);
        sourceModel.addElement(Command.TRG_EXTERNAL);
        sourceModel.addElement(Command.TRG_MAINFLOW);
        sourceCombo.setModel(sourceModel);
        nameLabel.setText(itemName);
        indicator.setBorder(BorderFactory.createRaisedBevelBorder());
        indicator.setPreferredSize(new Dimension(25, 30));
        indicator.setMaximumSize(new Dimension(25, 30));
        setBorder(BorderFactory.createLineBorder(Color.black, 1));
        setMaximumSize(new Dimension(5555, 30));
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(indicator);
        add(nameLabel);
        add(modeCombo);
        add(sourceLabel);
        add(sourceCombo);
        add(typeCombo);
    }

    /** Checks the step against the started sub-flows; adds its values to outParams; the error or null. */
    public abstract String validate(ArrayList sources, ArrayList transactions, ArrayList outParams);

    /** Adds the step's triple to outParams. */
    public abstract void addParams(TcProfileInfo stream, ArrayList inParams, ArrayList outParams);

    /** Shows the triple at p of the command's values. */
    public abstract void loadParams(TcProfileInfo stream, Command parms, int p);

    /** Selects the source stored at params[p + 1]. */
    protected final void loadSource(TcProfileInfo stream, int[] params, int p)
    {
        int index = params[p + 1] + 2;
        if (index >= 0 && index < sourceModel.getSize())
        {
            sourceCombo.setSelectedIndex(index);
        }
    }

    /** Selects the event type of that id; none when no type has it. */
    protected final void selectTypeById(int id)
    {
        for (int i = 0; i < typeCombo.getItemCount(); i++)
        {
            if (typeCombo.getItemAt(i).getId() == id)
            {
                typeCombo.setSelectedIndex(i);
                return;
            }
        }
        typeCombo.setSelectedIndex(-1);
    }

    @Override
    public void setHighlighted(boolean highlight)
    {
        indicator.setBorder(highlight ? BorderFactory.createLoweredBevelBorder() : BorderFactory.createRaisedBevelBorder());
        indicator.setBackground(highlight ? new JList().getSelectionBackground() : new JPanel().getBackground());
    }

    @Override
    void setLabelEnabled(boolean b)
    {
        nameLabel.setEnabled(b);
    }
}
