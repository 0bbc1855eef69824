/*
 * Runnable that sets a split pane's divider to about a third of its size when run.
 */
package com.minobex.sp.client.admin;

import javax.swing.JSplitPane;

final class DividerLocationSetter implements Runnable {
    private JSplitPane splitPane;

    DividerLocationSetter(SettingsDialog dialog, JSplitPane pane) {
        this.splitPane = pane;
    }

    @Override
    public final void run() {
        // The double form sets a proportion of the pane's size rather than a pixel position.
        this.splitPane.setDividerLocation(0.333);
    }
}
