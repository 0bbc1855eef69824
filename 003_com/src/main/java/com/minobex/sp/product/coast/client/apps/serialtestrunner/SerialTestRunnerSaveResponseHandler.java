package com.minobex.sp.product.coast.client.apps.serialtestrunner;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.product.coast.comm.xml.apps.str.SerialTestRunnerInfoElement;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Reply to the serial test runner's Save request (runscr 18): closes the progress dialog; 350 (the
 * name exists) asks to replace it and saves again with overwrite; 200 takes the saved item's
 * repository info (its uid) into the settings and clears the modified state.
 */
final class SerialTestRunnerSaveResponseHandler implements ResponseMessageInterface
{
    private final SerialTestRunner frame;
    private final ProgressDialog progress;
    private final SaveRepositoryItemRspMessage result;

    SerialTestRunnerSaveResponseHandler(SerialTestRunner frame, ProgressDialog progress, SaveRepositoryItemRspMessage result)
    {
        this.frame = frame;
        this.progress = progress;
        this.result = result;
    }

    @Override
    public void responseReceived(ServerResponse resp, int correlationId)
    {
        SwingUtilities.invokeLater(() -> {
            progress.close();
            if (resp.getCode() == SaveRepositoryItemRspMessage.EXISTS)
            {
                if (JOptionPane.showConfirmDialog(frame, "A Serial Test Runner of that name already exists. Replace it?", "Confirm",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    frame.saveSession(true);
                }
                return;
            }
            if (resp.getCode() != 200)
            {
                frame.showError(resp.getMessage());
                return;
            }
            SerialTestRunnerInfoElement saved = new SerialTestRunnerInfoElement();
            if (!result.parseMessage(resp.getData()) || !saved.parseElement(result.getEnclosedItem()))
            {
                frame.showError("Invalid Save Serial Test Runner response: " + saved.getErrorMessage());
                return;
            }
            frame.config.getCommon().copyFrom(saved.getSessionInfo().getCommon());
            frame.hasSource = true;
            frame.modified = false;
            frame.updateTitle();
            frame.updateControls();
        });
    }
}
