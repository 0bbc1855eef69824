package com.minobex.sp.client.widgets;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/** The prompt of a search field: shown inside the field while it is empty, faded, and gone once text is typed. */
public class SearchLabel extends JLabel implements DocumentListener
{
    private final JTextComponent field;

    public SearchLabel(String text, JTextComponent field)
    {
        super(text);
        this.field = field;
        field.setLayout(new BorderLayout());
        field.add(this);
        field.getDocument().addDocumentListener(this);
        update();
    }

    /** Fades the prompt: alpha 0 (invisible) to 1. */
    public void setLabelAlpha(float alpha)
    {
        Color c = getForeground();
        setForeground(new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(alpha * 255)));
    }

    public void setAlpha(float alpha)
    {
        setLabelAlpha(alpha);
    }

    /** Font style of the prompt (Font.PLAIN, BOLD, ITALIC or BOLD|ITALIC). */
    public void setFontStyle(int style)
    {
        setFont(getFont().deriveFont(style));
    }

    /** Where the prompt sits in the field: a SwingConstants horizontal position, or EAST/WEST for its right/left end. */
    public void setLabelPosition(int position)
    {
        setHorizontalAlignment(position == SwingConstants.EAST ? SwingConstants.RIGHT : position == SwingConstants.WEST ? SwingConstants.LEFT : position);
    }

    private void update()
    {
        setVisible(field.getDocument().getLength() == 0);
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        update();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        update();
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
    }
}
