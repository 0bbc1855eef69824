/*
 * Fills a text pane with the property text of every setting selected in a list, or with a prompt
 * when nothing is selected, each time the list selection changes.
 */
package com.minobex.sp.client.admin;

import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SettingDetailsListener implements ListSelectionListener {
    private JList lst;
    private JTextPane txtDetails;

    SettingDetailsListener(SettingsDialog dialog, JList list, JTextPane pane) {
        this.lst = list;
        this.txtDetails = pane;
    }

    @Override
    public final void valueChanged(ListSelectionEvent event) {
        // getSelectedValue is null only when the selection is empty, so this test picks between
        // details and the prompt.
        if (this.lst.getSelectedValue() != null) {
            String details = "";
            for (Object name : this.lst.getSelectedValuesList()) {
                // Each selected name is looked up in the shared SettingsDialog.properties, with a
                // blank line after each entry; two picks give "A\n\nB\n\n".
                details = details + SettingsDialog.properties.getProperty(name.toString()) + "\n\n";
            }
            this.txtDetails.setText(details);
            // Moves the caret to the start so the pane opens at the first entry rather than the
            // end.
            this.txtDetails.setCaretPosition(0);
        } else {
            this.txtDetails.setText("<Select one or more settings on the left to see their details, and click OK to add them>");
        }
    }
}
