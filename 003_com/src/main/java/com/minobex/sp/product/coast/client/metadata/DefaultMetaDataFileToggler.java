package com.minobex.sp.product.coast.client.metadata;

import com.minobex.sp.common.RegExTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * The "Create Default User Meta Data File" box of MetaDataAdmin's add dialog: checked, the name is
 * the default file's and cannot be edited.
 */
final class DefaultMetaDataFileToggler implements ActionListener
{
    private final MetaDataAdmin admin;
    private final RegExTextField fileField;
    private final JCheckBox toggleDefault;

    DefaultMetaDataFileToggler(MetaDataAdmin admin, RegExTextField fileField, JCheckBox toggleDefault)
    {
        this.admin = admin;
        this.fileField = fileField;
        this.toggleDefault = toggleDefault;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        fileField.setText(toggleDefault.isSelected() ? "_user_meta_data_" : "");
        fileField.setEditable(!toggleDefault.isSelected());
    }
}
