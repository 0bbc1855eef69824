package com.minobex.sp.product;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

public class ProductConstantsTest
{
    /** Runs ProductConstants in its own JVM, as its main exits */
    private static Process run(String arg) throws Exception
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ProductConstants.class.getName(), arg)
                .redirectErrorStream(true).start();
    }

    @Test
    public void tasPrintsServerVersionAndMajorExits24() throws Exception
    {
        Properties build = new Properties();
        build.load(getClass().getResourceAsStream("BuildVersion.txt"));
        Process p = run("tas");
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(255, p.waitFor());
        assertEquals("24.3.0." + build.getProperty("BuildVersion"), out);
        assertEquals(24, run("major").waitFor());
    }
}
