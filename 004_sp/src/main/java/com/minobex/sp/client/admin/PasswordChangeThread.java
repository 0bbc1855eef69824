/*
 * Runs the password change for the handler's account away from the event thread, picking the
 * manager call by account name. The known names are cfguser, MySql root and MySql tas. Any other
 * name leaves ok false and is handled as a failure. A failure logs, shows an error and reopens the
 * change-password dialog through PasswordRetryRunnable.
 */
package com.minobex.sp.client.admin;

import javax.swing.SwingUtilities;

final class PasswordChangeThread extends Thread {
    private DialogResult result;
    final PasswordChangeHandler listener;

    PasswordChangeThread(PasswordChangeHandler owner, DialogResult result) {
        this.listener = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        boolean ok = false;
        if (listener.account.equals("cfguser")) {
            // cfguser passes all three fields, while the MySQL accounts pass only the first two.
            ok = listener.console.manager.changeCfguserPassword(result.fileFlags, result.filePath, result.backupType);
        }
        else if (listener.account.equals("MySql root")) {
            ok = listener.console.manager.changeMysqlRootPassword(result.fileFlags, result.filePath);
        }
        else if (listener.account.equals("MySql tas")) {
            ok = listener.console.manager.changeMysqlTasPassword(result.fileFlags, result.filePath);
        }
        if (!ok) {
            SwingUtilities.invokeLater(listener.console.new LogMessage("Change password failed"));
            try {
                // If waiting on the error dialog fails, the same error is queued without waiting.
                SwingUtilities.invokeAndWait(listener.console.new ErrorMessage("Password change failed\nSee console for reason"));
            } catch (Exception ex) {
                SwingUtilities.invokeLater(listener.console.new ErrorMessage("Password change failed\nSee console for reason"));
            }
            
            // Reopen dialog
            SwingUtilities.invokeLater(new PasswordRetryRunnable(this));            
            return;
        }
        SwingUtilities.invokeLater(listener.console.new LogMessage("Password changed"));
    }    
}
