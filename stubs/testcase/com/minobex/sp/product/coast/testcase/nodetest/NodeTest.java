/*
 * Stand-in for a test case plug-in (the jars the TAS keeps at repo/type3/uid-3/<type>.jar are not
 * part of this tree): a test case with one test node parameter, "Node", shown and checked by the
 * client's own TestNodePane on the test server's interfaces.
 */
package com.minobex.sp.product.coast.testcase.nodetest;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;
import com.minobex.sp.product.coast.testcase.LauncherInterface;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.TasInterface;
import com.minobex.sp.product.coast.testcase.TestCaseInterface;
import com.minobex.sp.product.coast.testcase.TestNodePane;
import com.minobex.sp.product.coast.testcase.ValidationPortInfo;
import com.minobex.sp.product.coast.testcase.ViewInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public final class NodeTest implements LauncherInterface
{
    public static final String NODE = "Node";

    public TestCaseInterface create(TasInterface tas)
    {
        final TestNodePane node = new TestNodePane();
        node.setVarName(NODE);
        node.setName(NODE);
        node.setWidgetInfo(tas.getPhys(), 100, tas);
        final ViewInterface view = new ViewInterface()
        {
            public JPanel getJPanel() { return node; }
            public JPanel getDiagramPanel() { return null; }
            public JPanel getGraphPanel() { return null; }
            public JPanel getSettingsPanel() { return null; }
            public void updateDisplay(Map parameters) { node.set(parameters); }
            public void setDisplayState(int state) { node.setWidgetEnabled(state == 0, true); }
            public Collection<String> getSelectedSuts() { return new ArrayList<>(); }
        };
        return () -> view;
    }

    public String test()
    {
        return null;
    }

    public ArrayList<ScriptMeasurement> getMeasurements()
    {
        return new ArrayList<>();
    }

    public ArrayList<ScriptMeasurement> getMeasurements(TasInterface tas, Map parameters)
    {
        return null;
    }

    public HashMap<String, ArrayList<NVPair>> getReports(Map parameters)
    {
        return new HashMap<>();
    }

    public String getValidatePortInfo(Map<String, Object> parameters, List<ValidationPortInfo> ports)
    {
        return null;
    }
}
