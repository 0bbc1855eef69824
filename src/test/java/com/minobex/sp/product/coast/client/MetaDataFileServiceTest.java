package com.minobex.sp.product.coast.client;

import static org.junit.Assert.assertEquals;

import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tasstub.TasStandIn;

/** Meta-data files of a library through MetaDataFileService, against the TAS stand-in. */
public class MetaDataFileServiceTest
{
    private static TasStandIn tas;

    @BeforeClass
    public static void login() throws Exception
    {
        tas = AdminStandIn.start(null);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        tas.stop();
    }

    @Test
    public void saveListLoadDeleteAndRefuseAnEmptyName()
    {
        MetaDataFileService service = new MetaDataFileService();
        List<NVPair> pairs = List.of(new NVPair("site", "lab 1"), new NVPair("owner", "qa"));
        assertEquals(200, service.saveFile(3, "md1", pairs, null).getCode());
        assertEquals(200, service.saveFile(3, "md2", List.of(new NVPair("a", "b")), null).getCode());
        assertEquals(400, service.saveFile(3, "", pairs, null).getCode());
        List<String> names = new ArrayList<>();
        assertEquals(200, service.listFiles(3, names, null).getCode());
        assertEquals(List.of("md1", "md2"), names);
        List<NVPair> loaded = new ArrayList<>();
        assertEquals(200, service.loadFile(3, "md1", loaded, null).getCode());
        assertEquals(2, loaded.size());
        assertEquals("owner=qa", loaded.get(1).name + "=" + loaded.get(1).value);
        assertEquals(200, service.deleteFile(3, "md1", null).getCode());
        assertEquals(404, service.loadFile(3, "md1", loaded, null).getCode());
    }
}
