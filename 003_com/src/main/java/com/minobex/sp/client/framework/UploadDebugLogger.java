package com.minobex.sp.client.framework;

import java.util.function.Consumer;

/** Shows the upload progress text of HttpClientConnection in the client log's debug output. */
final class UploadDebugLogger implements Consumer<CharSequence>
{
    UploadDebugLogger(HttpClientConnection connection)
    {
    }

    @Override
    public void accept(CharSequence debugText)
    {
        ClientLog.debug(debugText.toString());
    }
}
