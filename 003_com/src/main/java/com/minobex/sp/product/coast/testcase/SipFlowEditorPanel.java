package com.minobex.sp.product.coast.testcase;

import com.jalririx.ls.tcautoincrement.AutoIncrementAttr;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Test case pane of a SIP flow: hosts the flow editor the program supplies
 * (TasServices.createSipFlowEditor), or SipFlowEditorPanelStub when there is none. Also holds the
 * flow rules the editors share.
 */
@SuppressWarnings("serial")
public class SipFlowEditorPanel extends JPanel implements ModelWidgetInterface
{
    public static final String BASE_VN = "SipFlow";
    /** Numbered flows kept by the Nc (index 2) and Nc-ISUP (index 10) interfaces */
    public static final int MaxNcFlows = 10;
    public static final int MaxNcIsupFlows = 10;
    /** Subscribers a B caller group may hold; 0 turns the per-subscriber B assignment off */
    public static final Integer MAX_B_CALLERS = Integer.valueOf(1);
    /** DTMF auto-increment: incremented integers, one value per call group */
    public static final AutoIncrementAttr DTMF_AUTO_INCR_ATTR = new AutoIncrementAttr();
    static
    {
        DTMF_AUTO_INCR_ATTR.label = "DTMF Auto Increment";
        DTMF_AUTO_INCR_ATTR.allowInteger = true;
        DTMF_AUTO_INCR_ATTR.allowNone = false;
    }

    public static interface SipFlowEditor extends ModelWidgetInterface
    {
        JPanel getJPanel();
        void setDisplayState(int state);
        void setWidgetEnabled(boolean widget, boolean main);
        void setNumberOfSubscribers(int count);
        void setFileTransferringInfo(ArrayList<String> nodes, String[] infos);
        void setGeneratedFiles(ArrayList<String> files);
        void setMessageFlow(int flowId);
        void filterSuperFlow(Map<String, Boolean> filter);
        void filterActions(Map<String, Boolean> filter);
        void setOdcMode(boolean enabled);
        void setSupplementaryEnabled(boolean enabled);
        ArrayList<String> getScripts();
        void enableFields();
    }

    public static class Attr
    {
        public int interfaceIndex = 0;
        public String varPrefix = "";
        public String baseVarname = BASE_VN;

        public String getInterfaceName()
        {
            return interfaceIndex >= 0 && interfaceIndex < P_SipFlow.INTERFACES.length ? P_SipFlow.INTERFACES[interfaceIndex] : "Unknown";
        }
    }

    private final SipFlowEditor editor;

    public SipFlowEditorPanel(Attr attr)
    {
        SipFlowEditor ed = null;
        try
        {
            ed = TasServicesFactory.Instance().createSipFlowEditor(attr);
        }
        catch (Throwable t)
        {
            // no editor from the program: the plain one
        }
        editor = ed != null ? ed : new SipFlowEditorPanelStub(attr);
        setPreferredSize(new Dimension(755, 450));
        setLayout(new BorderLayout());
        add(editor.getJPanel(), BorderLayout.CENTER);
    }

    public final SipFlowEditor getEditor()
    {
        return editor;
    }

    public void set(Map map)
    {
        editor.set(map);
    }

    public String validate(Map map)
    {
        return editor.validate(map);
    }

    /**
     * Two roles of an action may hold the same caller only when they are one party (its
     * destination is also its conference party); otherwise err.
     */
    public static String CheckDestAndConference(int actionClassId, String otherPartyId, String partyId, String err)
    {
        return otherPartyId != null && otherPartyId.equals(partyId) ? null : err;
    }

    /**
     * DTMF auto-increment: comma-separated groups of 1-32 DTMF digits, each may end in a
     * #(N...) increment; grps[0] gets the number of groups.
     */
    public static String IsValidDtmfAutoIncrement(String text, int[] grps)
    {
        grps[0] = 0;
        if (text == null || text.trim().isEmpty()) return "Invalid DTMF Auto Increment, must not be empty";
        for (String g : text.split(",", -1))
        {
            if (!g.trim().matches("[*#0-9A-D]{0,32}(#\\([^()]*\\))?") || g.trim().isEmpty())
                return "Invalid DTMF Auto Increment group '" + g.trim() + "', must be DTMF digits with an optional #(...) increment";
            grps[0]++;
        }
        return null;
    }

    /** DTMF times: one duration in ms (1-65535) per auto-increment group, comma separated. */
    public static String IsValidDtmfTimes(String text, int groups)
    {
        String[] t = text.split(",", -1);
        if (t.length != groups) return "Invalid DTMF Times, need " + groups + " durations, one per DTMF group";
        for (String s : t)
        {
            if (!s.trim().matches("[0-9]{1,5}") || Integer.parseInt(s.trim()) < 1 || Integer.parseInt(s.trim()) > 65535)
                return "Invalid DTMF Time '" + s.trim() + "', must be 1-65535 ms";
        }
        return null;
    }

    /** Brings a saved flow up to the default flow of its id; what changed, or null. */
    public static String UpdateSipFlow(P_SipFlow flow, P_SipFlow dflt)
    {
        return dflt == null ? null : update(flow, dflt, false);
    }

    /** Brings a saved super flow (id 999) up to the default super flow; what changed, or null. */
    public static String UpdateSuperFlow(P_SipFlow flow, P_SipFlow dflt)
    {
        return dflt == null ? null : update(flow, dflt, true);
    }

    /**
     * The default's notes and roles are taken; its messages in its order, each one the saved
     * message that matches it (theSame) where there is one, else a copy of the default's.
     */
    private static String update(P_SipFlow flow, P_SipFlow dflt, boolean superFlow)
    {
        ArrayList<String> changes = new ArrayList<>();
        if (superFlow && flow.id != 999)
        {
            flow.id = 999;
            changes.add("ID");
        }
        if (!flow.notes.equals(dflt.notes))
        {
            flow.notes = dflt.notes;
            changes.add("Notes");
        }
        if (!flow.roles.equals(dflt.roles))
        {
            flow.roles = new ArrayList<>(dflt.roles);
            changes.add("Roles");
        }
        ArrayList<P_SipFlow.Msg> old = new ArrayList<>(flow.messages);
        flow.messages.clear();
        for (P_SipFlow.Msg d : dflt.messages)
        {
            P_SipFlow.Msg keep = null;
            for (P_SipFlow.Msg m : old)
            {
                if (m.theSame(d))
                {
                    keep = m;
                    break;
                }
            }
            if (keep == null)
            {
                keep = new P_SipFlow.Msg(d);
                changes.add("Message " + d.name + " added");
            }
            old.remove(keep);
            flow.messages.add(keep);
        }
        for (P_SipFlow.Msg m : old)
        {
            changes.add("Message " + m.name + " removed");
        }
        if (superFlow)
        {
            flow.categories = dflt.categories;
        }
        return changes.isEmpty() ? null : String.join(", ", changes);
    }
}
