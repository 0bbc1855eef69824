/*
 * Configures the shared directory browser for certificate and key files in one fixed remote
 * directory on the test server. It hands the base class that directory and two filters built over
 * it, and supplies the login prompt text and dialog title. On close it shows a recycle reminder if
 * the base class recorded an upload.
 */
package com.minobex.sp.product.coast.client.tsconfig;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.comm.ssh.TsConfigLookup;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class CertFilesDialog extends TsDirBrowser {

    /**
     * Static, so every dialog instance and both filters below share the same remote directory
     * object.
     */
    private static TsConfigLookup.RsaDir rsaDir = new TsConfigLookup.RsaDir("/home/cfguser/rsa");

    /**
     * Parallel to certFilterDescriptions: the pattern at index i goes with the description at
     * index i, and the final "*" entry pairs with the "any file" text.
     */
    private static final String[] certFilePatterns = new String[] {"*.pem", "*.der", "*.cer", "*"};
    private static final String[] certFilterDescriptions = new String[] {"Privacy-Enhanced Electronic Mail (*.pem)", 
        "Distinguished Encoding Rules for ASN.1 (*.der)", "Certificate File (*.cer)", "Any OpenSSL Supported File (*.*)"};

    private static TsConfigLookup.CertFilter certFileFilter = new TsConfigLookup.CertFilter(certFilePatterns, certFilterDescriptions, rsaDir);
    private static TsConfigLookup.CertFilter allFilesFilter = new TsConfigLookup.CertFilter("*", "OpenSSL Supported File (*.*)", rsaDir);

    public CertFilesDialog(JFrame parent, SSEJInternalFrame frame, TsInfo tsInfo, String tsText) {
        // The two filters are passed to the base constructor in this order, all-files first and
        // certificate patterns second, so swapping them changes which role each plays there.
        super(parent, frame, tsInfo, tsText, rsaDir, allFilesFilter, certFileFilter);
        view.setTitle("Manage Certificate Files on TS " + tsInfo.getName() + "@" + tsText);
        view.titleLabel.setText("Available Certificate/Key Files");
    }

    @Override
    protected final String getTitle() {
        // Returned as HTML so the br tags become line breaks when Swing renders the text.
        return "<html>In order to manage the certificate and key files, the client<br>must have open network connectivity to the test server for<br>accessing ssh services<br><br>Also, if you add or remove any files, you need to recycle<br>the test server for the changes to take effect on the TAS<br><br></html>";
    }

    @Override
    protected final String getDialogTitle() {
        return "Login to Manage Certificate Files";
    }

    @Override
    public final void onClose(TsConfigFrame2 view) {
        ClientLog.log("IpSMC.close");
        // uploaded is inherited state, not set in this class.
        if (uploaded) {
            JOptionPane.showMessageDialog(view, "You must recycle the TS for any changes to take affect", "Reminder", JOptionPane.INFORMATION_MESSAGE);
        }
        // The message dialog is modal, so the window closes only after the reminder is dismissed,
        // or at once when nothing was uploaded.
        closeWindow();
    }
}
