package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.comm.xml.system.SimInfo;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * vSIM Admin: the SIM arrays of the TAS (ConfigInfoCache), kept current by the SIM changes the TAS
 * pushes (ConfigChangeDispatcher). getInstance is null while no window is open.
 */
public final class SimAdminFrame extends SSEJInternalFrame
{
    private static SimAdminFrame instance;
    private final DefaultListModel<SimInfo> model = new DefaultListModel<SimInfo>();

    public SimAdminFrame()
    {
        super("vSIM Admin");
        for (SimInfo sim : ConfigInfoCache.getInstance().getSims())
        {
            model.addElement(sim);
        }
        getContentPane().add(new JScrollPane(new JList<SimInfo>(model)));
        setSize(320, 400);
        instance = this;
    }

    public static SimAdminFrame getInstance()
    {
        return instance;
    }

    public void addElement(SimInfo sim)
    {
        deleteElement(sim);
        model.addElement(sim);
    }

    public void modifyElement(SimInfo sim)
    {
        addElement(sim);
    }

    public void deleteElement(SimInfo sim)
    {
        for (int i = model.size() - 1; i >= 0; i--)
        {
            if (model.get(i).getId() == sim.getId())
            {
                model.remove(i);
            }
        }
    }

    @Override
    public void dispose()
    {
        instance = null;
        super.dispose();
    }
}
