/*
 * Receives the server's reply to a repository-item query and hands it, with the progress dialog,
 * the response message to parse into and the repository item, to a QueryRepositoryTask run on the
 * Swing event thread.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemRspMessage;

import javax.swing.SwingUtilities;

final class QueryRepositoryCallback implements ResponseMessageInterface
{
	final ProgressDialog dialog;
	final OpenRepositoryItemRspMessage queryResponse;
	final RepositoryItemInfo repositoryItem;
	
	QueryRepositoryCallback(ProgressDialog dialog, OpenRepositoryItemRspMessage queryResponse, RepositoryItemInfo repositoryItem)
	{
		this.dialog = dialog;
		this.queryResponse = queryResponse;
		this.repositoryItem = repositoryItem;
	}
	
	public final void responseReceived(final ServerResponse response, int reqId)
	{
		// reqId is ignored; invokeLater makes all dialog and error work happen on the event
		// dispatch thread.
		SwingUtilities.invokeLater(new QueryRepositoryTask(this, response));
	}
}
