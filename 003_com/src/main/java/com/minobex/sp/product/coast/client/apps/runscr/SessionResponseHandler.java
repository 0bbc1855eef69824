/*
 * Receives the server's reply to a test session query and moves the rest of the work onto the
 * Swing event thread. It does this by queueing an LClosure2x1 built from this handler and the
 * reply, and that task can reach the loader, dialog and response object stored here.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.product.coast.comm.xml.system.TestCaseQueryResponse;

import javax.swing.SwingUtilities;

final class SessionResponseHandler implements ResponseMessageInterface 
{
    final ProgressDialog dialog;
    final TestCaseQueryResponse response;
    final TestSessionLoader loader;
    
    SessionResponseHandler(TestSessionLoader loaderIn, ProgressDialog dialogIn, TestCaseQueryResponse responseIn) {
        loader = loaderIn;
        dialog = dialogIn;
        response = responseIn;
    }

    public final void responseReceived(final ServerResponse resp, int subMsgType)
    {
        SwingUtilities.invokeLater(new LClosure2x1(this, resp));
    }
}
