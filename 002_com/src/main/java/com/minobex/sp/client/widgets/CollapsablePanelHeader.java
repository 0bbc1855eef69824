package com.minobex.sp.client.widgets;

import com.minobex.sp.common.StyleUtil;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A title bar above a panel: clicking it shows or hides the panel.
 */
public class CollapsablePanelHeader extends JPanel
{
    private static final String EXPANDED = "\u25BC ", COLLAPSED = "\u25B6 ";

    private final String title;
    private final JPanel panel;
    private final JLabel label = new JLabel();

    public CollapsablePanelHeader(String title, JPanel panel)
    {
        super(new FlowLayout(FlowLayout.LEFT));
        this.title = title;
        this.panel = panel;
        StyleUtil.Apply(label);
        add(label);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (isExpanded()) setCollapsed(); else setExpanded();
            }
        });
        setExpanded();
    }

    public boolean isExpanded()
    {
        return panel.isVisible();
    }

    public void setExpanded()
    {
        showPanel(true);
    }

    public void setCollapsed()
    {
        showPanel(false);
    }

    private void showPanel(boolean expanded)
    {
        panel.setVisible(expanded);
        label.setText((expanded ? EXPANDED : COLLAPSED) + title);
        revalidate();
    }
}
