package com.minobex.sp.product.coast.client.apps.dunodal;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.SaveResult;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Reply to DuNodalTestPanel's save (runscr 23): the test is saved, or (350) one of that name
 * exists and the user is asked whether to overwrite it.
 */
final class DuNodalSaveResponseHandler implements ResponseMessageInterface
{
    private final DuNodalTestPanel panel;
    private final ProgressDialog dlg;
    private final SaveResult res;

    DuNodalSaveResponseHandler(DuNodalTestPanel panel, ProgressDialog dlg, SaveResult res)
    {
        this.panel = panel;
        this.dlg = dlg;
        this.res = res;
    }

    @Override
    public void responseReceived(final ServerResponse resp, int correlationId)
    {
        SwingUtilities.invokeLater(() ->
        {
            dlg.close();
            if (resp != null && resp.getCode() == SaveRepositoryItemRspMessage.EXISTS)
            {
                if (JOptionPane.showConfirmDialog(panel, "A DU Nodal Test with this name already exists, overwrite?", "DU Nodal Test Exists",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    panel.saveToTas(true);
                }
            }
            else if (resp == null || resp.getCode() != 200)
            {
                panel.showResponseError(resp);
            }
            else if (!res.parse(resp.getBody()))
            {
                panel.showResponseError(new ServerResponse(500, res.getErrorMessage()));
            }
            else
            {
                panel.testLogUpdate("info", "DU Nodal Test saved");
                panel.refreshSelection();
            }
        });
    }
}
