/*
 * A collapsible panel header that listens for test-case events. It expands when a settings state
 * event with STATE_SHOW arrives, ignores focus events, and never collapses in response to an
 * event.
 */
package com.minobex.sp.product.coast.testcase.graphical;

import com.minobex.sp.client.widgets.CollapsablePanelHeader;
import com.minobex.sp.product.coast.testcase.graphical.TestCaseEventManager.TcEventListener;
import com.minobex.sp.product.coast.testcase.graphical.TestCaseEventManager.TestCaseEvent;

import javax.swing.JPanel;

public class TestCasePanelHeader extends CollapsablePanelHeader implements TcEventListener {

    private TestCaseEventManager eventManager = null;

    public TestCasePanelHeader(final String title, final JPanel panel) {
        super(title, panel);
    }

    @Override
    public void handleFocusEvent(TestCaseEvent event) {
    }

    @Override
    public void handleStateEvent(TestCaseEvent event) {
        if (event.getTarget() == TestCaseEvent.TARGET_SETTINGS) {
            if (event.getState() == TestCaseEvent.STATE_SHOW) {
                setExpanded();
            }
        }
    }

    @Override
    public void setEventManager (TestCaseEventManager eventManager) {
        this.eventManager = eventManager;
        this.eventManager.addPanelListener(this);
    } 
}
