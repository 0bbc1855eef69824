package com.minobex.sp.client.admin;

import static org.junit.Assert.*;

import java.io.File;

import javax.swing.ProgressMonitor;

import org.junit.Test;

/** Logs, NTP, Results Dashboard, homepage, passwords and radius users, through TasRemoteAdmin. */
public class TasToolsTest extends StandIn {
    @Test
    public void debugLogs() throws Exception {
        assertTrue(tas.saveLogs());
        File zip = File.createTempFile("taslogs", ".zip");
        assertNull(tas.downloadFile("/usr/sms/taslogs.jar", zip.getPath(), null));
        assertTrue(zip.length() > 0);
    }

    @Test
    public void adminLog() throws Exception {
        assertTrue(tas.readAdminLog().contains("TAS stand-in installed"));
    }

    @Test
    public void tasOutput() throws Exception {
        tas.startTas();
        assertTrue(tas.readTasOutput().contains("TAS started version"));
    }

    @Test
    public void ntpStatusAndResync() throws Exception {
        assertTrue(tas.getNtpStatus().contains("stratum"));
        int mark = logMark();
        assertTrue(tas.resyncNtp());
        assertTrue(logSince(mark).contains("NTP resync"));
    }

    @Test
    public void resultsDashboard() throws Exception {
        assertTrue(tas.startDashboard());
        assertTrue(tas.checkDashboard(false));
        assertTrue(tas.restartDashboard());
        assertTrue(tas.stopDashboard());
        assertFalse(tas.checkDashboard(false));
    }

    @Test
    public void homepageMessage() throws Exception {
        File html = StandIn.local("welcome.html", "<b>Welcome</b>");
        assertNull(tas.uploadFile(html.getPath(), "/home/cfguser/welcome.html", new ProgressMonitor(null, "", "", 0, 101)));
        assertFalse(tas.installHtmlMessage("left-top", "welcome.html").contains("ERROR:"));
        assertTrue(tas.getHtmlMessageInfo().contains("left-top"));
        assertTrue(tas.installHtmlMessage("middle", "welcome.html").contains("ERROR:"));
        assertFalse(tas.removeHtmlMessage("left-top").contains("ERROR:"));
        assertFalse(tas.getHtmlMessageInfo().contains("left-top"));
    }

    @Test
    public void radiusUsers() throws Exception {
        assertTrue(tas.radiusManage("-q").contains("Login"));
        tas.radiusManage("-l 7");
        assertTrue(tas.radiusManage("-l").contains("failure_threshold = 7"));
        tas.radiusManage("-u sms");
        assertTrue(tas.getExitCode().contains("0"));
        assertTrue(tas.radiusManage("-q").contains("sms\ttrue"));
        assertFalse(tas.radiusManage("--chgpwd admin 'Xy-12345'").contains("ERROR:"));
    }
}
