package com.minobex.sp.client.framework;

import com.minobex.sp.client.widgets.ProgressControllerInterface;

import java.util.function.BiFunction;

/** Ends a failed upload: logs the reason and the transfer text, closes the progress, returns the failure. */
final class UploadFailureHandler implements BiFunction<String, String, ServerResponse>
{
    private final StringBuilder debugText;
    private final ProgressControllerInterface pci;

    UploadFailureHandler(HttpClientConnection connection, ProgressControllerInterface pci, StringBuilder debugText)
    {
        this.debugText = debugText;
        this.pci = pci;
    }

    @Override
    public ServerResponse apply(String reason, String detail)
    {
        return fail("upload", reason, detail, debugText, pci);
    }

    static ServerResponse fail(String what, String reason, String detail, StringBuilder debugText, ProgressControllerInterface pci)
    {
        ClientLog.log("HCC." + what + " failed: " + reason + (detail == null ? "" : "\n" + detail));
        ClientLog.debug(debugText.toString());
        HttpClientConnection.log.error("HCC." + what + " failed: " + reason);
        if (pci != null)
        {
            pci.done();
        }
        ServerResponse response = new ServerResponse(451, reason);
        response.setDetail(detail);
        return response;
    }
}
