package com.minobex.sp.product.coast.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileElement;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.server.TestSuiteCmdInfosElement;
import com.minobex.sp.product.coast.server.TestSuiteReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** TestSuiteBuilder, started as the README says, writes a suite that 001's TestSuiteReader reads back. */
public class TestSuiteBuilderTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int run(File home, String... args) throws Exception
    {
        String[] cmd = new String[args.length + 4];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = TestSuiteBuilder.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(home, "out.txt"));
        pb.environment().put("HOME", home.getPath());
        return pb.start().waitFor();
    }

    private static void write(File f, String text) throws Exception
    {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    @Test
    public void buildsSuiteThatReaderReads() throws Exception
    {
        File base = tmp.newFolder("base");
        for (String tc : new String[] { "Alpha", "Beta" })
        {
            write(new File(base, "tcl/" + tc + ".xml"), "<ssecoast_script ver=\"1.0\" classname=\"" + tc + "\">\n<name>" + tc
                + "</name>\n<description>TC " + tc + "</description>\n<tcl_files><tcl_file>" + tc + ".tcl</tcl_file></tcl_files>\n</ssecoast_script>\n");
            write(new File(base, "tcl/" + tc + ".tcl"), "puts " + tc + "\n");
            try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(base, "tcl/" + tc + ".jar"))))
            {
                jar.putNextEntry(new ZipEntry("a.txt"));
                jar.write(1);
            }
        }
        TcProfileInfo dmf = new TcProfileInfo();
        dmf.getCommon().setName("Dmf1");
        write(new File(base, "dmf/Dmf1.xml"), new XmlHelper().formatDmf(dmf));
        MasterSessionInfo session = new MasterSessionInfo();
        session.createRepositoryInfo();
        session.getCommon().setName("Session1");
        MasterSessionInfoElement sessionElement = new MasterSessionInfoElement();
        sessionElement.setSessionInfo(session);
        write(new File(base, "session/Session1.xml"), sessionElement.formatElement());
        write(new File(base, "tdf/data.csv"), "a,b\n");
        write(new File(base, "tdf/tdf-510/lib.csv"), "c\n");
        write(new File(base, "vsa/AvpVendors.xml"), new XmlHelper().formatVsaVendors(new Vector<>(Arrays.asList(new IdNamePair(9, "Vendor9")))));
        write(new File(base, "command/PreCommands.xml"), TestSuiteCmdInfosElement.Format(new ArrayList<>(Arrays.asList("mkdir -p /tmp/a&b"))));

        assertEquals(0, run(tmp.getRoot(), "-suite_name=S", "-version=22.1.3", base.getPath()));

        TestSuiteReader reader = new TestSuiteReader(new File(base, "S.22.1.3.ste").getPath());
        try
        {
            assertFalse(reader.isCustomerSuite());
            assertEquals("S", reader.getSuiteName());
            assertEquals("22.1.3", reader.getSuiteVersion());
            assertTrue(reader.getRootTestCasesXML().contains("Alpha"));
            assertTrue(reader.getRootTestCasesXML().contains("Beta"));
            assertTrue(new String(reader.getTclFileData("Beta.tcl")).contains("source $COAST_HOME/tcl/Beta.tcl"));
            assertEquals("Dmf1", new TcProfileElement().parseProfile(XMLHandler.instance().parse(reader.getDmfFile("Dmf1"))).getCommon().getName());
            assertTrue(reader.getSessionTestCasesXML().contains("Session1"));
            assertTrue(reader.getVsaVendorsXML().contains("Vendor9"));
            TestSuiteCmdInfosElement cmds = new TestSuiteCmdInfosElement();
            assertTrue(cmds.parse(new String(reader.getTclFileData("PreCommands.xml"))));
            assertEquals("[mkdir -p /tmp/a&b]", cmds.getCmds().toString());
            assertEquals("[data.csv]", reader.listUnencryptedTdfs().toString());
            assertArrayEquals("a,b\n".getBytes(), reader.getTestDataFileStream("data.csv").readAllBytes());
            IdNamePair lib = reader.listUnencryptedLibraryTdfs().get(0);
            assertEquals(-510, lib.getId());
            assertArrayEquals("c\n".getBytes(), reader.getLibraryTdfStream(lib).readAllBytes());
        }
        finally
        {
            reader.complete();
        }
    }

    @Test
    public void plainDataFileNamedLibIsNoLibraryFile() throws Exception
    {
        File ste = tmp.newFile("S.ste");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(ste)))
        {
            for (String name : new String[] { "o/tdf/library.csv", "o/tdf/lib-510/lib.csv" })
            {
                jar.putNextEntry(new ZipEntry(name));
                jar.write(1);
            }
        }
        TestSuiteReader reader = new TestSuiteReader(ste.getPath());
        try
        {
            assertEquals("[library.csv]", reader.listUnencryptedTdfs().toString());
            assertEquals(1, reader.listUnencryptedLibraryTdfs().size());
        }
        finally
        {
            reader.complete();
        }
    }

    @Test
    public void baseDirectoryWithoutTclExits() throws Exception
    {
        File base = tmp.newFolder("empty");
        assertEquals(255, run(tmp.getRoot(), base.getPath()));
        assertEquals(0, base.list().length);
    }
}
