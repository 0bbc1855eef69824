package com.minobex.sp.product.coast.client;

import static org.junit.Assert.assertEquals;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.ServerNotification;
import com.minobex.sp.product.coast.comm.xml.system.CreateSutReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.DeleteSutReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.ModifySutReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutInformationElement;
import com.minobex.sp.product.coast.comm.xml.system.SutPoolInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutPoolParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tasstub.TasStandIn;

/** SUTs and SUT pools with the requests SutAdminFrame and SutPoolService send, against the TAS stand-in. */
public class SutAdministrationTest
{
    private static TasStandIn tas;
    private static ServerConnection sc;
    private static final List<String> changes = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void login() throws Exception
    {
        tas = AdminStandIn.start((ServerNotification n) -> {
            SutInformationElement sut = new SutInformationElement();
            SutPoolParser pool = new SutPoolParser();
            if (n.getType() <= 4 && sut.parseElement(n.getContent()))
                changes.add(n.getType() + " " + sut.getSutInfo().getName() + ":" + sut.getSutInfo().getSshPort());
            else if (n.getType() >= 25 && pool.parse(n.getContent()))
                changes.add(n.getType() + " " + pool.getInfo().getName() + pool.getInfo().getSuts());
        });
        sc = AdminStandIn.connection;
    }

    @AfterClass
    public static void stop() throws Exception
    {
        tas.stop();
    }

    private static int add(String name)
    {
        SutInfo sut = new SutInfo();
        sut.setName(name);
        sut.setIp("10.0.0.1");
        sut.setMgmtIp("10.0.0.1");
        sut.setSshPort(2222);
        CreateSutReqMessage req = new CreateSutReqMessage();
        req.setSutInfo(sut);
        return sc.send(0, 5, "PRODUCT", req.formatMessage(true), 15000L).getStatusCode();
    }

    @Test
    public void addModifyDeleteSutsAndPoolsAndRefuseAnEmptyName() throws Exception
    {
        assertEquals(200, add("sut1"));
        assertEquals(200, add("sut2"));
        assertEquals(400, add(""));
        SutInfo changed = new SutInfo();
        changed.setId(2);
        changed.setName("sut2");
        changed.setIp("10.0.0.2");
        changed.setMgmtIp("10.0.0.2");
        changed.setSshPort(22);
        ModifySutReqMessage modify = new ModifySutReqMessage();
        modify.setSutInfo(changed);
        assertEquals(200, sc.send(0, 7, "PRODUCT", modify.formatMessage(true), 15000L).getStatusCode());
        DeleteSutReqMessage delete = new DeleteSutReqMessage();
        delete.setIdNamePair(new IdNamePair(1, "sut1"));
        assertEquals(200, sc.send(0, 8, "PRODUCT", delete.formatMessage(true), 15000L).getStatusCode());

        SutPoolService pools = new SutPoolService();
        SutPoolInfo pool = new SutPoolInfo();
        pool.setName("pool1");
        pool.getSuts().add(new IdNamePair(2, "sut2"));
        assertEquals(200, pools.createPool(pool, null).getStatusCode());
        assertEquals(409, pools.createPool(pool, null).getStatusCode());
        pool.setId(1);
        assertEquals(200, pools.deletePool(pool, null).getStatusCode());
        for (int i = 0; i < 50 && changes.size() < 6; i++) Thread.sleep(100);
        assertEquals(List.of("2 sut1:2222", "2 sut2:2222", "3 sut2:22", "4 sut1:2222", "25 pool1[sut2]", "27 pool1[sut2]"), changes);
    }
}
