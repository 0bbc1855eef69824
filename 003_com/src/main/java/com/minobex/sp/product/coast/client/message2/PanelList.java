package com.minobex.sp.product.coast.client.message2;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** A column of editor panels (fields and information elements) in tree order. */
@SuppressWarnings("serial")
public final class PanelList extends JPanel
{
    public PanelList()
    {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    }

    public void clearPanels()
    {
        removeAll();
        refreshLayout();
    }

    public void clear()
    {
        clearPanels();
    }

    public void addPanel(JPanel p)
    {
        p.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(p);
        refreshLayout();
    }

    public void appendPanel(JPanel p)
    {
        addPanel(p);
    }

    public void append(JPanel p)
    {
        addPanel(p);
    }

    public void addPanelAt(int index, JPanel p)
    {
        p.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(p, Math.min(Math.max(index, 0), getComponentCount()));
        refreshLayout();
    }

    public void insert(int index, JPanel p)
    {
        addPanelAt(index, p);
    }

    public void removePanel(int index, JPanel p)
    {
        remove(p);
        refreshLayout();
    }

    public void removeAt(int index, JPanel p)
    {
        removePanel(index, p);
    }

    public void refreshLayout()
    {
        revalidate();
        repaint();
    }
}
