package com.minobex.sp.product.coast.testcase;

import java.util.Collection;
import java.util.Map;

import javax.swing.JPanel;

/**
 * The parameter view of a test case, shown in TestCaseMenu: either one panel (getJPanel) or, when
 * that is null, the diagram, graph and settings sections that are not null.
 */
public interface ViewInterface
{
    JPanel getJPanel();
    JPanel getDiagramPanel();
    JPanel getGraphPanel();
    JPanel getSettingsPanel();

    /** Shows the test case parameters (name -> value). */
    void updateDisplay(Map parameters);

    /** 0 = edit; other states are the view's own. */
    void setDisplayState(int state);

    /** The SUTs selected in the view, for the meta-data selector. */
    Collection<String> getSelectedSuts();
}
