package com.minobex.sp.product.coast.client.tsconfig;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.comm.tsconfig.TsConfigElement;
import com.minobex.sp.product.coast.comm.tsconfig.TsConfigFile;
import com.minobex.sp.product.coast.comm.tsconfig.TsConfigInfo;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * Opens the configuration editor (TsConfigFrame) of a test server from TS administration. Its
 * actions go to the TAS as TS configuration requests (PRODUCT 0x19) carrying a ts_cfg element: an
 * empty flag reads the TS's configuration, "confirm" applies the one sent, "resync", "backup" and
 * "restore" ask the TS to resync NTP, back up or restore its configuration.
 */
public final class TsConfigDialog implements TsConfigFrame.TsConfigActions
{
    private static final long TIMEOUT = 60000L;
    private final TsInfo tsInfo;
    private final TsConfigFrame frame;

    public TsConfigDialog(SSEJInternalFrame parent, TsInfo tsInfo)
    {
        this.tsInfo = tsInfo;
        frame = new TsConfigFrame(parent, this, tsInfo);
        MainMenu.getInstance().addInternalFrame(frame, parent);
        refresh();
    }

    /** Sends one request; returns the ts_cfg element of the answer, or null after showing the error. */
    private TsConfigElement send(String flag, String data)
    {
        TsConfigElement req = new TsConfigElement();
        req.setName(tsInfo.getName());
        req.setTsId(tsInfo.getId());
        req.setFlag(flag);
        req.setData(data);
        ServerConnection conn = ServerConnection.getInstance();
        ServerResponse rsp = conn.send(0, CoastRequestID.TS_CONFIGURATION_REQUEST, "PRODUCT",
                "<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n" + req.formatElement(), TIMEOUT);
        String error = rsp == null ? conn.getLastError() : rsp.getErrorMessage();
        TsConfigElement answer = new TsConfigElement();
        try
        {
            if (error == null && rsp.getBody() != null && rsp.getBody().length() > 0)
            {
                Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(rsp.getBody().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
                if (!answer.parseElement(root))
                {
                    error = answer.getErrorMessage();
                }
            }
        }
        catch (Exception e)
        {
            error = e.toString();
        }
        if (error != null)
        {
            ClientLog.log("TSC.error " + flag + ": " + error);
            Dialogs.showError(frame, "TS " + tsInfo.getName() + " configuration: " + error);
            return null;
        }
        return answer;
    }

    private void load(String text)
    {
        StringBuilder errors = new StringBuilder();
        TsConfigInfo config = TsConfigFile.FromFile(text, errors);
        if (errors.length() > 0)
        {
            ClientLog.log("TSC.parse: " + errors);
        }
        config.tsId = tsInfo.getId();
        frame.loadConfig(config, tsInfo.getName());
    }

    @Override
    public void refresh()
    {
        TsConfigElement rsp = send("", "");
        if (rsp != null)
        {
            load(rsp.getData());
        }
    }

    @Override
    public void apply()
    {
        TsConfigInfo config = new TsConfigInfo();
        String error = frame.applyToConfig(config);
        if (error != null)
        {
            Dialogs.showError(frame, error);
        }
        else if (send(TsConfigElement.APPLY_CONFIRM, TsConfigFile.ToFile(config)) != null)
        {
            refresh();
        }
    }

    /** Loads a configuration file saved on this computer into the editor; Apply sends it. */
    @Override
    public void open()
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        File file = chooser.getSelectedFile();
        try
        {
            load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            Dialogs.showError(frame, "Cannot read " + file + ": " + e);
        }
    }

    @Override
    public void close()
    {
        frame.dispose();
    }

    @Override
    public void resync()
    {
        send("resync", "");
    }

    @Override
    public void backup()
    {
        TsConfigElement rsp = send("backup", "");
        if (rsp != null)
        {
            frame.setBackupStatus(rsp.getData());
        }
    }

    @Override
    public void restore()
    {
        if (send("restore", "") != null)
        {
            refresh();
        }
    }
}
