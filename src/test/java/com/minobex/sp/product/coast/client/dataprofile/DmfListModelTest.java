package com.minobex.sp.product.coast.client.dataprofile;

import static org.junit.Assert.assertEquals;

import com.minobex.sp.product.coast.testcase.DmfAssignmentsDiag;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.TasInterface;
import com.minobex.sp.product.coast.testcase.TasServices;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;

/** Refreshing the data profile model keeps each instance with its own rebuilt rows. */
public class DmfListModelTest
{
    @After
    public void noServices()
    {
        TasServicesFactory.SetService(null);
    }

    /** A TAS that knows no subflows and no traffic mix. */
    @SuppressWarnings("unchecked")
    private static <T> T none(Class<T> c)
    {
        return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, (proxy, method, args) -> null);
    }

    @Test
    public void anInstanceDroppedByTheRebuildKeepsItsOwnRows()
    {
        TasServicesFactory.SetService(none(TasServices.class));
        DmfListModel model = new DmfListModel(new DmfAssignmentsDiag.Attr());
        model.tasInterface = none(TasInterface.class);
        P_DMF.Pair web = new P_DMF.Pair(0, "web");
        model.load(new P_DMF.Pair[] {web}, new P_DMF.AData[] {new P_DMF.AData(web), new P_DMF.AData(web)}, model.tasInterface);
        model.instances.add(1, new P_DMF.AData(new P_DMF.Pair(0, "gone"))); // no rows, its mainflow not listed
        model.refresh();
        assertEquals("1 0 1", model.instances.get(0).rows.length + " " + model.instances.get(1).rows.length + " " + model.instances.get(2).rows.length);
    }

    @Test
    public void eachMainflowShowsTheStateOfItsOwnInstance()
    {
        TasServicesFactory.SetService(none(TasServices.class));
        DmfListModel model = new DmfListModel(new DmfAssignmentsDiag.Attr());
        model.tasInterface = none(TasInterface.class);
        P_DMF.Pair web = new P_DMF.Pair(0, "web");
        P_DMF.Pair ftp = new P_DMF.Pair(0, "ftp");
        P_DMF.AData paused = new P_DMF.AData(ftp);
        paused.startPaused = 1;
        model.load(new P_DMF.Pair[] {web, ftp}, new P_DMF.AData[] {paused, new P_DMF.AData(web)}, model.tasInterface);
        MainflowTable table = new MainflowTable(model, null);
        assertEquals("web Active, ftp Paused", table.getValueAt(0, 1) + " " + table.getValueAt(0, 3) + ", " + table.getValueAt(1, 1) + " " + table.getValueAt(1, 3));
    }
}
