package com.minobex.sp.product.coast.client.apps.serialtestrunner;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;

import javax.swing.SwingUtilities;

/** Reply to the serial test runner's Run request (runscr 20): hands it to the frame on the event thread. */
final class SerialTestRunnerRunResponseHandler implements ResponseMessageInterface
{
    private final SerialTestRunner frame;

    SerialTestRunnerRunResponseHandler(SerialTestRunner frame)
    {
        this.frame = frame;
    }

    @Override
    public void responseReceived(ServerResponse response, int correlationId)
    {
        SwingUtilities.invokeLater(() -> frame.onRunStarted(response));
    }
}
