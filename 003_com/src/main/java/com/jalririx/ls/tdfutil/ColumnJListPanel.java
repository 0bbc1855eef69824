package com.jalririx.ls.tdfutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ColumnJListPanel extends JPanel
{
    /**
     * Builds a panel with a live name filter above the list; the list model must be a
     * DefaultListModel of strings and its contents become the full set to filter.
     */
    public static JPanel FilterListPanel(List<String> items, JList<String> listForItems, BiPredicate<String, String> filter)
    {
        DefaultListModel model = (DefaultListModel)listForItems.getModel();
        List<String> list = new ArrayList<String>();
        for (int nIndex = 0; nIndex < model.size(); nIndex++)
        {
            list.add((String)model.elementAt(nIndex));
        }
        final List<String> allItems = list;
        // Names in both the given items and the list are drawn bold; this set is fixed when the
        // panel is built.
        listForItems.setCellRenderer(new TdfRowRenderer(commonItems(items, allItems)));
        listForItems.setToolTipText("Bold indicates a TDF field that has already been added to the CSV");
        final JTextField fieldFilter = new JTextField()
        {
            @Override
            public void paint(Graphics graphics)
            {
                super.paint(graphics);
                // Placeholder text is painted only while the field is empty.
                if (getText().length() == 0)
                {
                    Color oldColor = graphics.getColor();
                    graphics.setColor(Color.LIGHT_GRAY);
                    graphics.drawString("Filter by name", 7, getHeight() - 5);
                    graphics.setColor(oldColor);
                }
            }
        };
        // The list tooltip goes to the field; the second line sets the list to that same text.
        fieldFilter.setToolTipText(listForItems.getToolTipText());
        listForItems.setToolTipText(fieldFilter.getToolTipText());
        fieldFilter.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent event) { applyFilter(); }

            @Override
            public void removeUpdate(DocumentEvent event) { applyFilter(); }

            @Override
            public void changedUpdate(DocumentEvent event) { applyFilter(); }

            // Rebuilds the model from the full set on every keystroke, keeping names the predicate
            // accepts for the current text.
            private void applyFilter()
            {
                model.clear();
                String text = fieldFilter.getText();
                for (String name: allItems)
                {
                    if (filter.test(name, text))
                    {
                        model.addElement(name);
                    }
                }
            }
        });
        model.clear();
        // Starts out showing every item, in the original order.
        model.addAll(allItems);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(fieldFilter, BorderLayout.NORTH);
        panel.add(new JScrollPane(listForItems));
        return panel;
    }

    /**
     * Names in both lists, without duplicates, in the order of tdfNames.
     */
    private static List<String> commonItems(List<String> tdfNames, List<String> csvNames)
    {
        List<String> common = new ArrayList<String>();
        for (String name: tdfNames)
        {
            if (csvNames.contains(name) && !common.contains(name))
                common.add(name);
        }
        return common;
    }

    static class TdfRowRenderer extends DefaultListCellRenderer
    {
        private List<String> boldNames = new ArrayList<String>();

        TdfRowRenderer(List<String> boldNames)
        {
            this.boldNames = boldNames;
        }

        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // The font is set both ways because the renderer component is reused for every cell.
            if (boldNames.contains(value))
            {
                setFont(getFont().deriveFont(Font.BOLD));
            }
            else
            {
                setFont(getFont().deriveFont(Font.PLAIN));
            }
            return this;
        }
    }

    /** Case-insensitive check whether the name contains the filter text. */
    public static boolean Filter(String name, String text)
    {
        return name.toLowerCase().contains(text.toLowerCase());
    }
}
