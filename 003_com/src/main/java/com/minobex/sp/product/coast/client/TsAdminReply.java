package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;

import javax.swing.SwingUtilities;

/**
 * Reply to a test server request of TsAdminFrame: on the event thread the hourglass is cleared,
 * then a 200 reply goes to done and any other one is shown as an error.
 */
abstract class TsAdminReply implements ResponseMessageInterface
{
    final TsAdminFrame frame;
    private final String what;

    TsAdminReply(TsAdminFrame frame, String what)
    {
        this.frame = frame;
        this.what = what;
    }

    @Override
    public final void responseReceived(final ServerResponse response, int correlationId)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                frame.cleanUpHourGlass();
                ClientLog.log("TSA." + what + " reply: " + response);
                if (response != null && response.getStatusCode() == 200)
                {
                    done(response);
                }
                else
                {
                    frame.showRequestError(response);
                }
            }
        });
    }

    void done(ServerResponse response)
    {
    }
}
