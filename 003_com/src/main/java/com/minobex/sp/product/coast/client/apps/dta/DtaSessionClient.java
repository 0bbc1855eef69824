package com.minobex.sp.product.coast.client.apps.dta;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaSystemInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaTestSessionInfo;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;

import java.util.List;

/**
 * The client of the TAS's DTA service (PRODUCT request DTA_REQUEST). A DtaTest element starts a
 * test session when it has no id (answered "OK:&lt;id&gt;") and stops the running session of
 * its id (answered "OK"); a uetest element (DtaInfoElement) carries an administration action,
 * its on/off choice and the DTAs it applies to.
 */
public final class DtaSessionClient
{
    private static final long TIMEOUT = 15000L;

    public ServerResponse startSession(DtaTestSessionInfo session)
    {
        return send(session.format());
    }

    /** session holds only the id of the running session. */
    public ServerResponse stopSession(DtaTestSessionInfo session)
    {
        return send(session.format());
    }

    public ServerResponse sendAction(int action, boolean on, List<DtaInfo> dtas)
    {
        DtaSystemInfo info = new DtaSystemInfo();
        for (DtaInfo dta : dtas)
        {
            info.addUe(dta);
        }
        DtaInfoElement element = new DtaInfoElement();
        element.setUeTestInfo(info);
        element.setAction(action);
        element.setOn(on);
        return send(element.formatElement());
    }

    private static ServerResponse send(String xml)
    {
        return ServerResponse.validate(ServerConnection.getInstance().send(0, CoastRequestID.DTA_REQUEST, "PRODUCT", xml, TIMEOUT));
    }
}
