package com.minobex.sp.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The dialog of a TextAreaTableCellEditor: a text area holding the cell's text, OK stores it in
 * the cell, Cancel leaves the cell as it was.
 */
public class TextEditor extends JDialog
{
    public final JTextArea text;

    public TextEditor(JTable table, final TextAreaTableCellEditor editor, Object value)
    {
        super(SwingUtilities.getWindowAncestor(table));
        text = new JTextArea(value == null ? "" : String.valueOf(value), 10, 40);
        StyleUtil.Apply(text);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        StyleUtil.Apply(ok);
        StyleUtil.Apply(cancel);
        ok.addActionListener(editor);
        ok.addActionListener(e -> dispose());
        cancel.addActionListener(e -> editor.cancelCellEditing());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setMinimumSize(new Dimension(300, 200));
        pack();
    }
}
