import static org.junit.Assert.*;

import com.minobex.sp.product.coast.comm.tcprofile.TcProfileElement;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptsElement;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SuiteReader on a .ste that TestSuiteBuilder built: both run in child JVMs (they call System.exit). */
public class SuiteReaderTest
{
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static File ste;

    static int run(File dir, String... args) throws Exception
    {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-Duser.home=" + dir, "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "out.log")).start();
        p.getOutputStream().close(); // answers the "Press Return" pause
        return p.waitFor();
    }

    static void write(File base, String name, String text) throws Exception
    {
        File f = new File(base, name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    static String dmf(String name, int library)
    {
        TcProfileInfo p = new TcProfileInfo();
        p.getCommon().setName(name);
        p.getCommon().setUid(library);
        return new TcProfileElement().formatElement(p);
    }

    static ScriptInfo tc(String name)
    {
        ScriptInfo tc = new ScriptInfo(1, name, name + ".tcl", "a test case");
        tc.getP2Parameters().put("Duration", "60");
        return tc;
    }

    static String session(String name)
    {
        MasterSessionInfo s = new MasterSessionInfo();
        s.createRepositoryInfo();
        s.getCommon().setName(name);
        ScenarioInfo ts = new ScenarioInfo();
        ts.getTestCases().add(tc("Tc" + name));
        s.getSessions().add(ts);
        MasterSessionInfoElement e = new MasterSessionInfoElement();
        e.setSessionInfo(s);
        return e.formatElement();
    }

    @BeforeClass
    public static void buildSuite() throws Exception
    {
        File base = tmp.newFolder("base");
        new File(base, "tcl").mkdir();
        write(base, "dmf/Dmf1.xml", dmf("Dmf1", -3));
        write(base, "sessiondmf/Dmf2.xml", dmf("Dmf2", -510));
        write(base, "savedTc/Tc1.xml", new ScriptsElement().formatScript(tc("Tc1")));
        write(base, "session/S1.xml", session("S1"));
        write(base, "session/S2.xml", session("S2"));
        write(base, "tdf/data.csv", "a,b\n1,2\n");
        assertEquals(0, run(base, "com.minobex.sp.product.coast.tools.TestSuiteBuilder", "-version=24.3.0.1", base.getPath()));
        ste = new File(base, "COAST.24.3.0.1.ste");
    }

    @Test
    public void exportsTheSuite() throws Exception
    {
        File out = tmp.newFolder("out");
        assertEquals(0, run(out, "SuiteReader", ste.getPath(), "-x"));
        for (String f : new String[] { "derivedTCs.tcl", "derivedTCs.xml", "savedTCs/Tc1.xml", "dmfs/Dmf1.xml",
            "dmfs/Dmf1.tcl", "dmfs/Dmf2.xml", "sessions/S1.xml", "sessions/S2.tcl", "S1.tcl", "S2.xml",
            "tdfs/data.csv", "Roots.xml", "Sessions.xml", "SavedTCs.xml" })
        {
            assertTrue(f, new File(out, f).isFile());
        }
        assertEquals("a,b\n1,2\n", Files.readString(new File(out, "tdfs/data.csv").toPath()));
        assertTrue(Files.readString(new File(out, "S1.tcl").toPath()).contains("Duration=60"));
    }

    @Test
    public void rehomesIntoTheTargetLibrary() throws Exception
    {
        File out = tmp.newFolder("lib");
        assertEquals(0, run(out, "SuiteReader", ste.getPath(), "-520"));
        assertTrue(new File(out, "dmfs/Dmf1.xml").isFile());
        assertTrue(Files.readString(new File(out, "sessiondmfs/Dmf2.xml").toPath()).contains("uid=\"-520\""));
        assertTrue(Files.readString(new File(out, "sessions/S1.xml").toPath()).contains("uid=\"-520\""));
        assertTrue(new File(out, "tdfs-520/data.csv").isFile());
        assertFalse(new File(out, "sessions/S1.tcl").exists());
    }

    @Test
    public void refusesBadArguments() throws Exception
    {
        File out = tmp.newFolder("bad");
        assertEquals(3, run(out, "SuiteReader", ste.getPath(), "x"));
        assertEquals(3, run(out, "SuiteReader", ste.getPath(), "-lib"));
        assertEquals(2, run(out, "SuiteReader", new File(out, "none.ste").getPath(), "-x"));
    }
}
