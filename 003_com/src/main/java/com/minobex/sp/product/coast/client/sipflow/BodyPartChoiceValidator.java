package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.client.widgets.Dialogs;

import java.awt.Component;

import javax.swing.JList;

/** Checks SipMessageEditor's body part choice when OK is pressed: one body part must be selected. */
final class BodyPartChoiceValidator implements Dialogs.Validator
{
    private final Component owner;
    private final JList list;

    BodyPartChoiceValidator(Component owner, JList list)
    {
        this.owner = owner;
        this.list = list;
    }

    public String validateInputs()
    {
        return list.getSelectedIndex() < 0 ? "Select a body part" : null;
    }
}
