package com.minobex.sp.client.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The QuickList window of an editor: the list's items, of which the user deletes some or, when
 * the list is selectable, picks some for the editor (Select or a double click).
 */
public final class QuickListDialog
{
    private QuickListDialog()
    {
    }

    /** What to show: the list, its title, over which window. */
    public static final class Options
    {
        public Component parent;
        public Window owner;
        public QuickListModel<?> model;
        public String title;
        public boolean selectable;
    }

    /** Gets the rows the user picked; returns true to keep the QuickList open. */
    public interface SelectHandler
    {
        boolean onSelect(int[] rows);
    }

    /** Shows the list (modal to the owner's window) until it is closed. */
    public static void show(final Options options, final SelectHandler handler)
    {
        final JDialog dialog = new JDialog(options.owner, options.title, Dialog.ModalityType.DOCUMENT_MODAL);
        final JTable table = new JTable(options.model);
        final JButton select = new JButton("Select");
        JButton delete = new JButton("Delete");
        JButton close = new JButton("Close");
        final Runnable pick = () ->
        {
            if (table.getSelectedRowCount() > 0 && !handler.onSelect(table.getSelectedRows()))
            {
                dialog.dispose();
            }
        };
        select.setVisible(options.selectable);
        select.addActionListener(e -> pick.run());
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && options.selectable)
                {
                    pick.run();
                }
            }
        });
        delete.addActionListener(e ->
        {
            int[] rows = table.getSelectedRows();
            for (int i = rows.length - 1; i >= 0; i--)
            {
                options.model.removeItem(rows[i]);
            }
        });
        close.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(select);
        buttons.add(delete);
        buttons.add(close);
        dialog.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(600, 300);
        dialog.setLocationRelativeTo(options.parent);
        dialog.setVisible(true);
    }
}
