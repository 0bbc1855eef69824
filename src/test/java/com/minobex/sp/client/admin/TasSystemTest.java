package com.minobex.sp.client.admin;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ProgressMonitor;

import org.junit.Test;

import com.minobex.sp.listing.RemoteFile;

/** The System menu's jobs, through TasRemoteAdmin against the SSH stand-in. */
public class TasSystemTest extends StandIn {
    private final ProgressMonitor pm = new ProgressMonitor(null, "Uploading File...", "", 0, 101);

    private void upload(File f, String remote) {
        assertNull(tas.uploadFile(f.getPath(), remote, pm));
    }

    private static List<String> names(List<RemoteFile> files) {
        return files.stream().map(RemoteFile::getName).collect(Collectors.toList());
    }

    /** Uploads a licence for the TAS id given, as the licence dialog's Browse does */
    void uploadLicense(String name, String id, int maxTs) throws Exception {
        upload(local(name, "# TAS licence\n# TAS ID: " + id + "\n# Expires: never\n"
                + "INSERT INTO sysinfo_tbl VALUES ('max_ts','" + maxTs + "');\n"), "/usr/sms/data/licenses/" + name);
    }

    String tasId() {
        return tas.getLicenseKey().replace("TAS ID:", "").trim();
    }

    @Test
    public void restore() throws Exception {
        tas.forceStopTas();
        assertTrue(tas.createBackup(true));
        String name = out.toString().replaceAll("(?s).*Copy saved on [^:\n]*: ([^\n]*).*", "$1").trim();
        assertTrue(names(tas.listBackupFiles()).contains(name));
        sh("echo changed=yes >> /usr/sms/data/settings.pro");
        assertTrue(tas.restoreBackup(name));
        assertFalse(sh("cat /usr/sms/data/settings.pro").contains("changed=yes"));

        sh("echo no backup > /usr/sms/data/backups/bad.bck");
        assertFalse(tas.restoreBackup("bad.bck"));
        assertTrue(out.toString().contains("Invalid Backup File"));
        sh("rm -f /usr/sms/data/backups/bad.bck");
    }

    @Test
    public void upgradeJarThenUpg() throws Exception {
        upload(local("jalririx.jar", "TAS files"), "/usr/sms/data/upgrades/jalririx.jar");
        assertTrue(names(tas.listFiles(TasRemoteAdmin.installFileType)).contains("jalririx.jar"));
        assertTrue(tas.runUpgrade("jalririx.jar").contains("Upgrade of files is complete"));
        assertFalse(tas.checkLastUpgrade());
        upload(local("jalririx.upg", "full upgrade"), "/usr/sms/data/upgrades/jalririx.upg");
        assertNotNull(tas.runUpgrade("jalririx.upg"));
        assertTrue(tas.checkLastUpgrade());
    }

    @Test
    public void licenseInstallTakesOnlyUploadedKeysOfThisTas() throws Exception {
        uploadLicense("site.sql", tasId(), 5);
        assertFalse(tas.checkMaxTsLimit("site.sql"));
        assertTrue(tas.installLicense("site.sql"));

        uploadLicense("small.sql", tasId(), 1);
        assertTrue(tas.checkMaxTsLimit("small.sql"));
        uploadLicense("other.sql", "0THER0TAS0ID", 5);
        assertFalse(tas.installLicense("other.sql"));
        assertFalse(tas.installLicense("never-uploaded.sql"));
        assertEquals("site.sql", tas.getLastLicenseFile());
    }

    @Test
    public void showLicenseInfo() throws Exception {
        uploadLicense("info.sql", tasId(), 5);
        assertTrue(tas.installLicense("info.sql"));
        assertTrue(tas.getLicenseKey().contains("TAS ID"));
        assertTrue(tas.readLicense(tas.getLastLicenseFile(), true).contains("Expires: never"));
    }

    @Test
    public void sslCertificateInstallAndRestore() throws Exception {
        upload(local("primary.crt", "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n"), "/home/cfguser/primary.crt");
        upload(local("private.key", "-----BEGIN PRIVATE KEY-----\nMIIE\n-----END PRIVATE KEY-----\n"), "/home/cfguser/private.key");
        assertTrue(tas.installCertificate("/home/cfguser/primary.crt", "/home/cfguser/private.key"));
        assertTrue(sh("cat /usr/sms/data/ssl/server.crt").contains("BEGIN CERTIFICATE"));
        assertTrue(tas.restoreCertificate());
        assertFalse(sh("ls /usr/sms/data/ssl").contains("server.crt"));
    }
}
