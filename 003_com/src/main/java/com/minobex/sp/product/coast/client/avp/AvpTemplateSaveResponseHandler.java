package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** The server's answer to saving an AVP template: 350 asks before overwriting it. */
final class AvpTemplateSaveResponseHandler implements ResponseMessageInterface
{
    private final AvpEditor editor;
    private final VsaInfo template;

    AvpTemplateSaveResponseHandler(AvpEditor editor, VsaInfo template)
    {
        this.editor = editor;
        this.template = template;
    }

    @Override
    public void responseReceived(ServerResponse response, int correlationId)
    {
        SwingUtilities.invokeLater(() -> {
            if (response != null && response.getCode() == 350)
            {
                if (JOptionPane.showConfirmDialog(editor, "AVP Template with the name '" + template.getName() + "' already exists, overwrite?",
                        "AVP Template Exists", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    editor.submitAvp(template, true);
                }
            }
            else if (response == null || response.getCode() != 200)
            {
                Dialogs.ShowErrorDialog(editor, response == null ? "Error saving template" : response.getMessage());
            }
        });
    }
}
