/*
 * A profile list row that marks where a transaction starts or ends. It builds a 30-pixel-high row
 * made of an indicator square, a grey labelled panel, a tail panel and glue, and it shows
 * highlighting through the indicator's border and background. In adjustStack it records its
 * position in the command list on the TcProfileInfo: a start marker sets where the loop starts and
 * an end marker sets where it ends. The kind of marker is taken from the item name passed to
 * ProfileItem.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;

import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

/**
 * Container item used to track transaction start / end events
 */
public final class TransactionMarker extends ProfileItem
{
    private final JPanel content = new JPanel();
    private Border border;
    private Component strut;
    private final JPanel labelRow = new JPanel();
    private final JLabel label = new JLabel();
    private final JPanel tailPanel = new JPanel();
    private final JPanel indicator = new JPanel();
    private Component glue;

    /**
     * Builds a start marker with no profile context.
     */
    @Deprecated
    public TransactionMarker()
    {
        this(null, true);
    }

    public TransactionMarker(ProfileContext ctx, boolean isStart)
    {
        // The item name is one of two fixed strings, and adjustStack later tests it to tell a
        // start marker from an end marker.
        super(ctx, (isStart ? "Transaction Start" : "Transaction End"));

        try
        {
            buildUi();
            if (isStart)
            {
                label.setText("Transaction Start");
            }
            else
            {
                label.setText("Transaction End");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public TransactionMarker(ProfileContext profileContext, TransactionMarker orig)
    {
        // Keeps the original's item name and label text but builds a fresh UI under the new
        // context.
        super(profileContext, orig.itemName);
        try
        {
            buildUi();
            label.setText(orig.label.getText());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Lays the row out horizontally as indicator, content panel (holding the label row), tail
     * panel and glue; minimum, preferred and maximum heights are all 30 pixels.
     */
    private void buildUi() throws Exception
    {
        border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 1), BorderFactory.createEmptyBorder(1, 1, 1, 1));
        strut = Box.createHorizontalStrut(4);
        glue = Box.createGlue();

        this.setBorder(border);
        this.setMaximumSize(new Dimension(5555, 30));
        this.setMinimumSize(new Dimension(519, 30));
        this.setPreferredSize(new Dimension(519, 30));
        content.setAlignmentX(Component.LEFT_ALIGNMENT);
        content.setBorder(BorderFactory.createEtchedBorder());
        content.setMaximumSize(new Dimension(519, 30));
        content.setMinimumSize(new Dimension(519, 30));
        content.setPreferredSize(new Dimension(519, 30));
        content.setBackground(new Color(127, 127, 127));
        labelRow.setPreferredSize(new Dimension(299, 21));
        labelRow.setMinimumSize(new Dimension(299, 21));
        labelRow.setOpaque(false);
        labelRow.setMaximumSize(new Dimension(32767, 21));
        label.setMaximumSize(new Dimension(125, 21));
        label.setMinimumSize(new Dimension(115, 21));
        label.setPreferredSize(new Dimension(125, 21));
        // The constructors overwrite this text once buildUi returns.
        label.setText("Transaction Start");
        tailPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        tailPanel.setMaximumSize(new Dimension(555, 555));
        tailPanel.setMinimumSize(new Dimension(25, 0));
        tailPanel.setPreferredSize(new Dimension(25, 0));
        indicator.setBorder(BorderFactory.createRaisedBevelBorder());
        indicator.setMaximumSize(new Dimension(25, 30));
        indicator.setMinimumSize(new Dimension(25, 30));
        indicator.setPreferredSize(new Dimension(25, 30));

        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        labelRow.setLayout(new BoxLayout(labelRow, BoxLayout.X_AXIS));
        labelRow.add(strut);
        labelRow.add(label);
        content.add(labelRow);

        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(indicator);
        this.add(content);
        this.add(tailPanel);
        tailPanel.setLayout(new BoxLayout(tailPanel, BoxLayout.X_AXIS));
        this.add(glue);

    }


    @Override
    public final void setHighlighted(boolean highlight)
    {
        if (highlight)
        {
            indicator.setBorder(BorderFactory.createLoweredBevelBorder());
            // Colours come from new JList and JPanel instances, so the highlight uses the look and
            // feel's list-selection and panel colours.
            indicator.setBackground(new JList().getSelectionBackground());
        }
        else
        {
            indicator.setBackground(new JPanel().getBackground());
            indicator.setBorder(BorderFactory.createRaisedBevelBorder());
        }
    }

    @Override
    final void setLabelEnabled(boolean b)
    {
        label.setEnabled(b);
    }

    @Override
    public final void adjustStack(TcProfileInfo v, ArrayList messages, ArrayList predecessorEntries)
    {
        // sz is the number of commands already in v, passed through a short cast.
        int sz = (short)v.getCommands().size();

        // A start marker records sz as the point the loop starts before; with 3 commands in v this
        // calls setLoopStartsBefore(3). An end marker records sz - 1, the index of the last
        // command so far, which is 2 in the same case. When v has no commands, neither value is
        // set.
        if (itemName == "Transaction Start")
        {
            if (sz > 0)
            {
                v.setLoopStartsBefore((short)sz);
            }
        }
        else
        {
            if (sz> 0)
            {
                v.setLoopEndsAfter((short)(sz -1));
            }
        }
    }
}
