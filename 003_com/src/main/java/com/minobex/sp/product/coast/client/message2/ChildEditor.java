package com.minobex.sp.product.coast.client.message2;

import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The editor row of one field (a master field, a field of an IE or message body, or a header
 * field): linked, name, format, value and incremented. A linked field shows its master's values
 * and only its Linked box may be cleared.
 */
@SuppressWarnings("serial")
public final class ChildEditor extends JPanel implements ActionListener
{
    private final ElementNode2 node;
    private final boolean editable;
    private boolean enabled = true;
    final JCheckBox linkedCheck = new JCheckBox("Linked");
    final JTextField nameField = new JTextField(12);
    final JComboBox nameCombo;
    final JComboBox formatCombo = new JComboBox();
    final JTextField valueField = new JTextField(16);
    final JCheckBox incrementedCheck = new JCheckBox("Incremented");
    private final FieldChangeListener nameListener = new FieldChangeListener(nameField, this);
    private final FieldChangeListener valueListener = new FieldChangeListener(valueField, this);

    public ChildEditor(ElementNode2 node, NVPair[] headerNames, boolean editable)
    {
        super(new FlowLayout(FlowLayout.LEFT, 5, 2));
        this.node = node;
        this.editable = editable;
        setBorder(BorderFactory.createEtchedBorder());
        nameCombo = headerNames == null ? null : new JComboBox(headerNames);
        for (NVPair f : com.minobex.sp.product.coast.comm.me.MessageField.FIELD_FORMATS)
        {
            formatCombo.addItem(f);
        }
        if (nameCombo == null)
        {
            add(linkedCheck);
            add(new JLabel("Name"));
            add(nameField);
        }
        else
        {
            add(new JLabel("Name"));
            add(nameCombo);
        }
        add(new JLabel("Format"));
        add(formatCombo);
        add(new JLabel("Value"));
        add(valueField);
        add(incrementedCheck);
        StyleUtil.ApplyAll(this);
        load();
    }

    /** Shows the node's values; the listeners are off meanwhile. */
    public void load()
    {
        removeListeners();
        linkedCheck.setSelected(node.linked);
        nameField.setText(node.name);
        if (nameCombo != null)
        {
            nameCombo.setSelectedIndex(Math.max(0, indexOf(nameCombo, node.name, true)));
        }
        formatCombo.setSelectedIndex(Math.max(0, indexOf(formatCombo, node.format, false)));
        valueField.setText(node.value);
        incrementedCheck.setSelected(node.incremented);
        addListeners();
        updateEnabledState();
    }

    /** Writes the controls into the node. */
    public void save()
    {
        node.linked = linkedCheck.isSelected();
        node.name = nameCombo != null ? ((NVPair) nameCombo.getSelectedItem()).name : nameField.getText();
        node.format = ((NVPair) formatCombo.getSelectedItem()).value;
        node.value = valueField.getText();
        node.incremented = incrementedCheck.isSelected();
    }

    public boolean isLinked()
    {
        return linkedCheck.isSelected();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void updateEnabledState()
    {
        boolean ns = editable && enabled;
        MessageEditorFrame.setEnabledRecursive(this, ns && !linkedCheck.isSelected());
        // The Linked box can be cleared, never set.
        linkedCheck.setEnabled(ns && linkedCheck.isSelected());
    }

    public void refresh()
    {
        updateEnabledState();
    }

    public void setHighlighted(boolean highlighted)
    {
        setBorder(highlighted ? BorderFactory.createLineBorder(java.awt.Color.black, 2) : BorderFactory.createEtchedBorder());
        if (highlighted && getParent() instanceof JPanel)
        {
            ((JPanel) getParent()).scrollRectToVisible(getBounds());
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        node.applyEdit();
        updateEnabledState();
    }

    private static int indexOf(JComboBox combo, String key, boolean byName)
    {
        for (int i = 0; i < combo.getItemCount(); i++)
        {
            NVPair p = (NVPair) combo.getItemAt(i);
            if ((byName ? p.name : p.value).equals(key))
            {
                return i;
            }
        }
        return -1;
    }

    private void removeListeners()
    {
        linkedCheck.removeActionListener(this);
        formatCombo.removeActionListener(this);
        incrementedCheck.removeActionListener(this);
        if (nameCombo != null)
        {
            nameCombo.removeActionListener(this);
        }
        nameField.getDocument().removeDocumentListener(nameListener);
        valueField.getDocument().removeDocumentListener(valueListener);
    }

    private void addListeners()
    {
        linkedCheck.addActionListener(this);
        formatCombo.addActionListener(this);
        incrementedCheck.addActionListener(this);
        if (nameCombo != null)
        {
            nameCombo.addActionListener(this);
        }
        nameField.getDocument().addDocumentListener(nameListener);
        valueField.getDocument().addDocumentListener(valueListener);
    }
}
