package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaReqMessage;
import com.minobex.sp.product.coast.comm.vsa.VsaRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * The client's copy of the AVP/VSA database's vendors (PRODUCT 31) for the VSA and AVP editors of
 * one kind: valueType 0 for VSAs, 1 for AVPs (which carry M/P flags).
 */
final class AvpDatabase
{
    final int valueType;
    final ArrayList<TestDataFileRef> vendors = new ArrayList<TestDataFileRef>();
    /** The entries being edited with this database. */
    final ArrayList<VsaInfo> avps = new ArrayList<VsaInfo>();
    private final ArrayList<Runnable> updateListeners = new ArrayList<Runnable>();

    /** Starts reading the server's vendors; the update listeners run when they are in. */
    AvpDatabase(int valueType)
    {
        this.valueType = valueType;
        vendors.add(new TestDataFileRef(0, "IETF"));
        ServerConnection.getInstance().send(0, CoastRequestID.VSA_REQUEST, "PRODUCT", vendorsRequest(), (rsp, id) -> SwingUtilities.invokeLater(() -> {
            if (rsp != null && rsp.getCode() == 200 && merge(rsp.getBody())) fireUpdated();
        }), 10000L);
    }

    private static String vendorsRequest()
    {
        VsaReqMessage req = new VsaReqMessage();
        req.setSubRequest((short) 0);
        return req.formatMessage(true);
    }

    /** Adds the vendors of a vsa_rsp this list lacks; false when the reply can't be read. */
    private boolean merge(String body)
    {
        VsaRspMessage msg = new VsaRspMessage();
        if (!msg.parseMessage(body)) return false;
        for (Object o : msg.getIdNamePairs())
        {
            IdNamePair p = (IdNamePair) o;
            if (vendors.stream().noneMatch(v -> v.getId() == p.getId())) vendors.add(new TestDataFileRef(p));
        }
        return true;
    }

    boolean hasFlags()
    {
        return valueType == 1;
    }

    String getVendorName(int id)
    {
        for (TestDataFileRef v : vendors)
        {
            if (v.getId() == id) return v.getName();
        }
        return String.valueOf(id);
    }

    /** The listener runs (on the event thread) each time the vendors change. */
    void addUpdateListener(Component owner, Runnable listener)
    {
        updateListeners.add(listener);
    }

    /** Adds or renames a vendor in this list; the server keeps it with the first entry saved for it. */
    void putVendor(int id, String name)
    {
        for (TestDataFileRef v : vendors)
        {
            if (v.getId() == id)
            {
                v.setName(name);
                fireUpdated();
                return;
            }
        }
        vendors.add(new TestDataFileRef(id, name));
        fireUpdated();
    }

    void fireUpdated()
    {
        for (Runnable r : updateListeners) r.run();
    }

    /** Asks the server for its vendors (sub-request 0), merges them in, then runs done on the event thread. */
    void loadVendors(Component owner, Runnable done)
    {
        ServerResponse rsp = ServerConnection.getInstance().send(0, CoastRequestID.VSA_REQUEST, "PRODUCT", vendorsRequest(), 10000L);
        if (rsp == null || rsp.getCode() != 200)
        {
            Dialogs.ShowErrorDialog(owner, "Error reading the vendors: " + (rsp == null ? ServerConnection.getInstance().getLastError() : rsp.getMessage()));
        }
        else
        {
            merge(rsp.getBody());
        }
        SwingUtilities.invokeLater(done);
    }
}
