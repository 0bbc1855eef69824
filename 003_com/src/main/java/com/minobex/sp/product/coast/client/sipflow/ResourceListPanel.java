package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * An editable list of strings (an action's resource list in ActionOptionsPanel): a field and Add
 * puts an entry in, Remove takes the selected ones out. Entries are made of the allowed
 * characters; they are stored comma separated, so a comma is refused.
 */
final class ResourceListPanel extends JPanel implements ActionListener
{
    private final String label;
    private final String allowedChar;
    private final DefaultListModel<String> model = new DefaultListModel<>();
    private final JList<String> list = new JList<>(model);
    private final JTextField field = new JTextField();
    private final JButton addButton = new JButton("Add");
    private final JButton removeButton = new JButton("Remove");

    ResourceListPanel(String label, String allowedChar, int visibleRows)
    {
        super(new BorderLayout(2, 2));
        this.label = label;
        this.allowedChar = allowedChar;
        list.setVisibleRowCount(visibleRows);
        JPanel entry = new JPanel(new BorderLayout(2, 2));
        entry.add(field, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(addButton);
        buttons.add(removeButton);
        entry.add(buttons, BorderLayout.EAST);
        add(entry, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        StyleUtil.Apply(addButton);
        StyleUtil.Apply(removeButton);
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == addButton && field.getText().trim().length() > 0)
        {
            model.addElement(field.getText().trim());
            field.setText("");
        }
        else if (e.getSource() == removeButton)
        {
            for (String s : list.getSelectedValuesList())
            {
                model.removeElement(s);
            }
        }
    }

    /** Null when every entry is valid, else what is wrong. */
    String validateResources()
    {
        if (model.isEmpty())
        {
            return "at least one " + label + " is needed";
        }
        for (int i = 0; i < model.size(); i++)
        {
            String r = model.get(i);
            if (r.contains(",") || !r.matches("(" + allowedChar + ")+"))
            {
                return label + " " + (i + 1) + " '" + r + "' has characters that are not allowed";
            }
        }
        return null;
    }

    String[] getResources()
    {
        String[] r = new String[model.size()];
        model.copyInto(r);
        return r;
    }

    void setResources(String[] values)
    {
        model.clear();
        for (String v : values)
        {
            model.addElement(v);
        }
    }
}
