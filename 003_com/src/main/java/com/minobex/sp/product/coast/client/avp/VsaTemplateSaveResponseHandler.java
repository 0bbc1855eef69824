package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** The server's answer to saving a template: 350 asks before overwriting it. */
final class VsaTemplateSaveResponseHandler implements ResponseMessageInterface
{
    private final VsaEditFrame editor;
    private final VsaInfo template;

    VsaTemplateSaveResponseHandler(VsaEditFrame editor, VsaInfo template)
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
                if (JOptionPane.showConfirmDialog(editor, editor.kindLabel + " Template with the name '" + template.getName() + "' already exists, overwrite?",
                        editor.kindLabel + " Template Exists", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    editor.saveToServer(template, true);
                }
            }
            else if (response == null || response.getCode() != 200)
            {
                JOptionPane.showMessageDialog(editor, response == null ? "Error saving template" : response.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
