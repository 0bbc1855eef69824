package com.minobex.sp.client.framework;

import java.util.function.Consumer;

/** Shows the download progress text of HttpClientConnection in the client log's debug output. */
final class DownloadDebugLogger implements Consumer<CharSequence>
{
    DownloadDebugLogger(HttpClientConnection connection)
    {
    }

    @Override
    public void accept(CharSequence debugText)
    {
        ClientLog.debug(debugText.toString());
    }
}
