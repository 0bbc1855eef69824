package com.minobex.sp.product.coast.client;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.client.apps.runscr.DmfProfileTemplateStore;
import com.minobex.sp.product.coast.client.dataprofile.DataProfilePanel;
import com.minobex.sp.product.coast.client.httpflow.HttpFlowPanel;
import com.minobex.sp.product.coast.client.sipflow.SipFlowPanel2;
import com.minobex.sp.product.coast.comm.http.DefaultHttpFlowStore;
import com.minobex.sp.product.coast.comm.sip.DefaultSipFlowStore;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.MixInfo;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.SimInfo;
import com.minobex.sp.product.coast.testcase.DmfPane;
import com.minobex.sp.product.coast.testcase.HttpFlowEditorPanel;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;
import com.minobex.sp.product.coast.testcase.P_SipFlow;
import com.minobex.sp.product.coast.testcase.SipFlowEditorPanel;
import com.minobex.sp.product.coast.testcase.TasServices;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * The client's TasServices (set at login): the test case panes get the client's SIP and HTTP flow
 * editors, the default flows of the flow stores, the cached SIM arrays and the DMF profile
 * templates of the repository.
 */
public final class ClientTasServices implements TasServices
{
    public HttpFlowEditorPanel.HttpFlowEditor createHttpFlowMessageEditor(HttpFlowEditorPanel.Attr attr)
    {
        return new HttpFlowPanel(attr);
    }

    public SipFlowEditorPanel.SipFlowEditor createSipFlowEditor(SipFlowEditorPanel.Attr attr)
    {
        return new SipFlowPanel2(attr);
    }

    public P_HttpFlow getDefaultHttpSuperFlow(int interfaceIndex)
    {
        return DefaultHttpFlowStore.Instance(interfaceIndex).getSuperFlow();
    }

    public P_HttpFlow.Action getDefaultHttpScriptAction(int interfaceIndex, int actionId)
    {
        return DefaultHttpFlowStore.Instance(interfaceIndex).findAction(actionId);
    }

    public P_SipFlow getDefaultSipFlow(int interfaceIndex, int flowId)
    {
        DefaultSipFlowStore store = DefaultSipFlowStore.Instance(interfaceIndex);
        return flowId == DefaultSipFlowStore.SUPER_FLOW_ID ? store.getSuperFlow() : store.getDefaultSipFlow(flowId);
    }

    public SimInfo getSim(String arrayName)
    {
        for (SimInfo s : getSims())
        {
            if (s.getName().equals(arrayName)) return s;
        }
        return null;
    }

    public ArrayList<SimInfo> getSims()
    {
        return new ArrayList<>(ConfigInfoCache.getInstance().getSims());
    }

    public P_DMF openDmfProfile(Component parent)
    {
        return new DmfProfileTemplateStore().openDataProfile(parent);
    }

    public void saveDmfProfile(P_DMF dmfSet, Component parent)
    {
        new DmfProfileTemplateStore().saveDataProfile(dmfSet, parent);
    }

    public DmfPane.ProfileEditor createDataProfileEditor()
    {
        DataProfilePanel editor = new DataProfilePanel();
        editor.setName("Data Profile"); // the editor's errors start with it
        return editor;
    }

    /** The traffic mix of each referenced DMF (IdNamePair: library, name), read from the DMF: its protocol, rates and, from a lite DMF's messages, the packets and bytes of a transaction. */
    public List getDmfTrafficMixInfo(List dmfRefs)
    {
        List<MixInfo> list = new ArrayList<>();
        for (Object o : dmfRefs)
        {
            IdNamePair ref = (IdNamePair) o;
            TcProfileInfo flow = TestCaseSystem.retrieveDmf(new P_DMF.Pair(ref.getId(), ref.getName()));
            MixInfo m = new MixInfo();
            if (flow == null)
            {
                m.errors = "Cannot open DMF " + ref.getName() + "\n";
            }
            else
            {
                m.protocol = flow.getDataProtocol();
                m.rate = flow.getTransRate();
                m.maxRate = flow.getMaxTransRate();
                m.transactions = flow.getTotalTransactions();
                for (Message msg : flow.liteMessages) // a transaction sends each message once
                {
                    int bytes = msg.getSendSize();
                    if (Message.CLIENT_TO_SERVER.equals(msg.sender))
                    {
                        m.txPackets++;
                        m.txBytes += bytes;
                    }
                    else
                    {
                        m.rxPackets++;
                        m.rxBytes += bytes;
                    }
                }
            }
            list.add(m);
        }
        return list;
    }
}
