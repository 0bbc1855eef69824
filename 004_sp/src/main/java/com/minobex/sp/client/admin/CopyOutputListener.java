/*
 * Copies the whole console text, reached through the upgrade review's owning thread, to the system
 * clipboard when the review dialog's Copy Output button is pressed. No clipboard owner is given.
 */
package com.minobex.sp.client.admin;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyOutputListener implements ActionListener {
    private UpgradeReviewRunnable owner;

    CopyOutputListener(UpgradeReviewRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        StringSelection cbText = new StringSelection(owner.owner.console.gui.getConsoleText());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(cbText,null);                
    }   
}
