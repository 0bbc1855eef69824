package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.product.coast.comm.xml.system.SimInfo;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * What the test case widgets ask of the program that hosts them: the flow editors, the default
 * SIP and HTTP flows, the SIM arrays and the DMF profiles. Set through TasServicesFactory.
 */
public interface TasServices
{
    HttpFlowEditorPanel.HttpFlowEditor createHttpFlowMessageEditor(HttpFlowEditorPanel.Attr attr);

    SipFlowEditorPanel.SipFlowEditor createSipFlowEditor(SipFlowEditorPanel.Attr attr);

    P_HttpFlow getDefaultHttpSuperFlow(int interfaceIndex);

    /** The default action of a script of the interface, or null. */
    P_HttpFlow.Action getDefaultHttpScriptAction(int interfaceIndex, int actionId);

    /** The default SIP flow with this id (999 = the super flow), or null. */
    P_SipFlow getDefaultSipFlow(int interfaceIndex, int flowId);

    SimInfo getSim(String arrayName);

    ArrayList<SimInfo> getSims();

    /** Lets the user pick a saved DMF profile; null when none is picked. */
    P_DMF openDmfProfile(Component parent);

    void saveDmfProfile(P_DMF dmfSet, Component parent);

    /** The traffic mix of each referenced DMF. */
    List getDmfTrafficMixInfo(List dmfRefs);

    /** The editor of a DMF pane's list; null keeps the pane's own list. */
    default DmfPane.ProfileEditor createDataProfileEditor()
    {
        return null;
    }
}
