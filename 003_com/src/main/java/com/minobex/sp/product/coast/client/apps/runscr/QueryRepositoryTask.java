/*
 * Acts on one repository query reply on the Swing event thread, reading the dialog, response
 * message and item through its owner callback. A null response or a non-200 code closes the dialog
 * and shows an error. A 200 reply is parsed into the owner's message and, if that succeeds, routed
 * by the item's type to a RunscrMenuInit handler.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;

final class QueryRepositoryTask implements Runnable
{
	private QueryRepositoryCallback owner;
	private ServerResponse response;
	
	QueryRepositoryTask(QueryRepositoryCallback owner, ServerResponse response)
	{
		this.owner = owner;
		this.response = response;
	}
	public final void run()
	{
		if (response == null)
		{
			owner.dialog.close();
			RunscrMenuInit.DisplayError("Error sending Query Repository request to the server: " + ServerConnection.getInstance().getLastError());
			return;
		}
		else if (response != null && response.getCode() == 200)
		{
			// If parsing fails, the message's own error text is shown after the dialog closes.
			if (!owner.queryResponse.parseMessage(response.getData()))
			{
				owner.dialog.close();
				RunscrMenuInit.DisplayError(owner.queryResponse.getErrorMessage());
				return;
			}
			else
			{
				// Handle the response by repository item type
				switch (owner.repositoryItem.getType())
				{
					// The handlers receive the dialog still open, so they are left to close it.
					case 0:
						RunscrMenuInit.HandleResponse(owner.dialog, owner.queryResponse);
						break;

					case 14:
						RunscrMenuInit.HandleSerialTestRunnerResponse(owner.dialog, owner.queryResponse);
						break;

					case 15:
						RunscrMenuInit.HandleSimBoxResponse(owner.dialog, owner.queryResponse);
						break;
				}
			}
		}
		else
		{
			owner.dialog.close();
			RunscrMenuInit.ProcessFailure(response);
		}
	}
}
