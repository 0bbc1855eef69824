package com.minobex.sp.client.framework;

import java.util.function.Consumer;

/** Shows the upload progress text of HttpClientConnection in the client log's debug output. */
final class FClosure5 implements Consumer<CharSequence>
{
    FClosure5(HttpClientConnection connection)
    {
    }

    @Override
    public void accept(CharSequence debugText)
    {
        ClientLog.debug(debugText.toString());
    }
}
