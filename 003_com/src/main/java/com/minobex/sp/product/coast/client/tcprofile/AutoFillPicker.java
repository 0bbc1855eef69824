package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.tcprofile.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Picks an auto-fill type from the message editor's choices (paste buffers under their DMF
 * names): as the editor of a table's type cell, or as a dialog (pick).
 */
public final class AutoFillPicker extends TableUtil.JPanelEditor<ActionChoice>
{
    private final AutoFillEditor.ModelInterface model;
    private final JList<ActionChoice> list = new JList<ActionChoice>();

    public AutoFillPicker(AutoFillEditor.ModelInterface model)
    {
        this.model = model;
        setLayout(new BorderLayout());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(320, 300));
        add(scroll, BorderLayout.CENTER);
    }

    @Override
    public void updateDisplay(ActionChoice info)
    {
        origInfo = info;
        ActionChoice[] choices = model.getTypesWrappers();
        list.setListData(choices);
        for (int i = 0; i < choices.length; i++)
        {
            if (info != null && choices[i].type == info.type)
            {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
            }
        }
    }

    @Override
    public String validateDisplay()
    {
        return list.getSelectedValue() == null ? "Select an Auto-Fill type" : null;
    }

    @Override
    public ActionChoice getInfo()
    {
        return list.getSelectedValue();
    }

    /** Asks for a type, the given one (or none) selected first; null when cancelled. */
    public static Message.AutoFillType pick(Component parent, AutoFillEditor.ModelInterface model, Message.AutoFillType selected)
    {
        AutoFillPicker picker = new AutoFillPicker(model);
        picker.updateDisplay(selected == null ? null : new ActionChoice(selected, ""));
        int r = JOptionPane.showConfirmDialog(parent, picker, "Select Auto-Fill Type", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        ActionChoice choice = picker.getInfo();
        return r == JOptionPane.OK_OPTION && choice != null ? choice.type : null;
    }
}
