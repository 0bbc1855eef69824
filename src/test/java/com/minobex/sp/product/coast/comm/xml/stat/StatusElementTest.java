package com.minobex.sp.product.coast.comm.xml.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/** The status the TAS sends the System Status window, formatted and read back. */
public class StatusElementTest
{
    @Test
    public void memoryAndDiskKeepTheirType() throws Exception
    {
        StatusElement status = new StatusElement();
        status.setTasMemoryStatusInfo(new MemoryStatusInfo(MemoryStatusInfo.TAS_MEMORY, 4096, 1024));
        status.setDiskMemoryStatusInfo(new MemoryStatusInfo(MemoryStatusInfo.TAS_DISK, 900, 300));
        String xml = status.formatElement();

        StatusElement read = new StatusElement();
        assertTrue(read.parseElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement()));
        assertEquals(MemoryStatusInfo.TAS_MEMORY + " 4096", read.getTasMemoryStatusInfo().getType() + " " + read.getTasMemoryStatusInfo().getTotalMemory());
        assertEquals(MemoryStatusInfo.TAS_DISK + " 300", read.getDiskMemoryStatusInfo().getType() + " " + read.getDiskMemoryStatusInfo().getUsedMemory());
    }
}
