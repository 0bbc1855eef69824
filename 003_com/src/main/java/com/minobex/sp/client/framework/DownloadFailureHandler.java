package com.minobex.sp.client.framework;

import com.minobex.sp.client.widgets.ProgressControllerInterface;

import java.util.function.BiFunction;

/** Ends a failed download: logs the reason and the transfer text, closes the progress, returns the failure. */
final class DownloadFailureHandler implements BiFunction<String, String, ServerResponse>
{
    private final StringBuilder debugText;
    private final ProgressControllerInterface pci;

    DownloadFailureHandler(HttpClientConnection connection, StringBuilder debugText, ProgressControllerInterface pci)
    {
        this.debugText = debugText;
        this.pci = pci;
    }

    @Override
    public ServerResponse apply(String reason, String detail)
    {
        return UploadFailureHandler.fail("download", reason, detail, debugText, pci);
    }
}
