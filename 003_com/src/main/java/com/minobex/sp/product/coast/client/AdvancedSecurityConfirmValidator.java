package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.Dialogs;

import javax.swing.JTextField;

/** TsUpgradeFrame's Advanced Security confirmation: OK is taken only once YES is typed. */
final class AdvancedSecurityConfirmValidator implements Dialogs.Validator
{
    private final TsUpgradeFrame frame;
    private final JTextField field;

    AdvancedSecurityConfirmValidator(TsUpgradeFrame frame, JTextField field)
    {
        this.frame = frame;
        this.field = field;
    }

    @Override
    public String validateInputs()
    {
        return "yes".equalsIgnoreCase(field.getText().trim()) ? null : "Type YES to confirm, or Cancel";
    }
}
