package com.minobex.sp.client.admin;

import javax.swing.JList;
import com.minobex.sp.client.widgets.Dialogs.TextSupplier;

final class SettingSelectionCheck implements TextSupplier {
    private JList lst;

    SettingSelectionCheck(SettingsDialog dialog, JList list) {
        this.lst = list;
    }

    // Returns an error message when nothing is selected, null otherwise
    @Override
    public final String getMessage() {
        // A non-null result is the error text to show; null means any selection passes.
        return this.lst.getSelectedValue() != null ? null : "Must select a field";
    }
}
