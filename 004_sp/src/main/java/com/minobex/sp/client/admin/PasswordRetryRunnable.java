/*
 * Reopens the change-password dialog for the same account on the event thread after a failed
 * change.
 */
package com.minobex.sp.client.admin;

final class PasswordRetryRunnable implements Runnable {
    private PasswordChangeThread owner;
    
    PasswordRetryRunnable(PasswordChangeThread owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        owner.listener.console.showChangePassword(owner.listener.account);
    }
}
