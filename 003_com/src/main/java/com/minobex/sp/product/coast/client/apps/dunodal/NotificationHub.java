package com.minobex.sp.product.coast.client.apps.dunodal;

import com.google.gson.Gson;
import com.jalririx.ls.oran.simnovator.info.StatsUeResponse;
import com.minobex.sp.client.framework.ClientListenerHub;
import com.minobex.sp.comm.xml.system.ServerNotification;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunNotificationElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

/**
 * Hands the DU nodal run updates the TAS pushes (notification 28, a run_update element) to the
 * test panel registered for the run: kind (c) 0 a state, of the run or, with a Simnovator index
 * (ts), of that Simnovator, status (s) the state and value (v) its text; 1 a test log line,
 * status the log function; 2 UE statistics, value their JSON. The panel is called on the event
 * thread.
 */
public final class NotificationHub
{
    public static final int DU_NODAL_RUN_UPDATE = 28;
    private static final NotificationHub instance = new NotificationHub();
    private final Map<Integer, DuNodalNotificationInterface> panels = new ConcurrentHashMap<>();

    private NotificationHub()
    {
        ClientListenerHub.getInstance().register(this::process);
    }

    public static NotificationHub getInstance()
    {
        return instance;
    }

    public void register(int runId, DuNodalNotificationInterface panel)
    {
        panels.put(runId, panel);
    }

    public void unregister(int runId)
    {
        panels.remove(runId);
    }

    private void process(ServerNotification n)
    {
        RunNotificationElement update = new RunNotificationElement();
        DuNodalNotificationInterface panel;
        if (n.getType() != DU_NODAL_RUN_UPDATE || !update.parseElement(n.getContent()) || (panel = panels.get(update.getRunId())) == null)
        {
            return;
        }
        SwingUtilities.invokeLater(() ->
        {
            try
            {
                if (update.getCID() == 1)
                {
                    panel.testLogUpdate(update.getStatus(), update.getValue());
                }
                else if (update.getCID() == 2)
                {
                    panel.ueUpdate(new Gson().fromJson(update.getValue(), StatsUeResponse.class), update.getTsIndex());
                }
                else if (update.getTsIndex() < 0)
                {
                    panel.stateUpdate(update.getStatus(), update.getValue());
                }
                else
                {
                    panel.simStateUpdate(update.getTsIndex(), update.getStatus(), update.getValue());
                }
            }
            catch (Throwable e)
            {
                panel.handleThrowable(e);
            }
        });
    }
}
