/*
 * Checks the change-password dialog's input and, when it passes, closes the dialog and starts
 * PasswordChangeThread for the account given at construction. Three DialogResult fields carry the
 * password strings here, and each must be at least four characters long. Only the cfguser account
 * must also pass the dialog's password rules.
 */
package com.minobex.sp.client.admin;

import com.minobex.sp.client.widgets.Dialogs;

final class PasswordChangeHandler extends ChangePasswordDialog.ChangePasswordListener {
    final String account;
    final TasConsole console;
    
    PasswordChangeHandler(TasConsole console, String account) {
        this.console = console;
        this.account = account;
    }

    @Override
    public final void onSubmit(ChangePasswordDialog gui) {
        // Validate the raw passwords
        DialogResult result = gui.getResult();
        if (result.fileFlags == null || result.fileFlags.length() < 4
                || result.filePath == null || result.filePath.length() < 4
                || result.backupType == null || result.backupType.length() < 4) {
            Dialogs.showError(gui, "Invalid passwords");
            return;
        }
        
        // Validate the password against the rules
        if (account.equals("cfguser") && ChangePasswordDialog.isValidPassword(result.filePath) == false) {
            Dialogs.showError(gui, "cfguser password must contain 8 to 16 characters, at least one each of upper\ncase, lower case, special character and digit, and should not contain \", ', or \\");
            return;        
        }

        // Now, we're really ready to go...
        gui.dispose();
        // The dialog is disposed before the busy check, so a refused change throws away the
        // entered values, and nothing on this path reopens the dialog.
        if (console.isBusy()) {
            console.gui.addToLog("Unable to change password, another operation is in progress");
            return;
        }

        console.gui.addToLog("Changing " + account + " password...");
        console.currentTask = new PasswordChangeThread(this, result);            
        console.currentTask.start();
    }    
}
