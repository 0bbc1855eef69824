/*
 * Opens and saves DRA message flow templates in the repository, with a raw Map held in
 * DraMsgFlowInfo.msgFlow as the payload. Opening selects an item, fetches its XML, and parses it
 * into that map. Saving copies the caller's map, sets the keywords, lets the user edit the item
 * info, clears the version, and stores it, asking once whether to overwrite if the name is taken.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.product.coast.client.RepositoryClient;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.comm.xml.system.DraMsgFlowInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;

import java.awt.Component;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Node;

public final class DraMsgFlowTemplateStore
{
	/** Open a DRA Message Flow Template */
	public final Map openDraMsgFlow(Component parent)
	{
		final String title = "DMFS.";
		ClientLog.log(title + "Open DRA Message Flow Template");
		DraMsgFlowInfo msgFlowItem = new DraMsgFlowInfo();
		var item = RepositoryItemDialog.selectItem(MainMenu.getMainMenu(), "Select DRA Message Flow Template", 9, true, null);
		if (item == null)
			return null; // User cancelled
		ClientLog.log(title + "Opening " + item.getName());

		// fetch writes the XML into this one-element array, and nodeOut[0] is used only after the
		// reply passes the check below.
		Node[] nodeOut = new Node[1];
		var client = new RepositoryClient();
		var resp = client.fetch(item, null, nodeOut);
		if (resp.getCode() == 200 && "OK".equals(resp.getStatusText()))
		{
			// A non-null return from parse is the error text; null means msgFlow now holds the
			// parsed entries.
			String ret = msgFlowItem.parse(nodeOut[0]);
			if (ret != null)
			{
				showError("Failed to parse profile: " + ret);
			}
			else
			{
				// The map returned is the parser's own msgFlow field.
				return msgFlowItem.msgFlow;
			}
		}
		else
		{
			showError(resp.getStatusText());
		}
		return null;
	}


	/** Save a DRA Message Flow Template */
	public final void saveDraMsgFlow(Map msgFlow, Vector<String> keywords, Component parent)
	{
		final String title = "DMFS.";
		ClientLog.log(title + "Save DRA Message Flow Template");
		DraMsgFlowInfo flowItem = new DraMsgFlowInfo();
		// putAll copies the caller's entries into the new info's map; the caller's Map object
		// itself is not kept.
		flowItem.msgFlow.putAll(msgFlow);
		RepositoryItemInfo item = flowItem.getCommon();
		// The keywords go onto the item info before it is handed to the save dialog.
		item.setKeywords(keywords);
		int itemType = item.getType();
		int partition = AppContext.getCurrentUser().getUserLibraryId();
		RepositoryItemDialog2 dialog = new RepositoryItemDialog2(MainMenu.getMainMenu(), "Save DRA Message Flow Template", itemType, partition, item);
		dialog.setLocationRelativeTo(MainMenu.getMainMenu());
		item = dialog.showModal(itemType);
		if (item == null)
		{
			return; // user cancelled
		}
		// The version is cleared before the edited item info replaces the common info.
		item.setVersion("");
		flowItem.setCommon(item);
		storeMsgFlow(flowItem, false, parent);
	}


	private void storeMsgFlow(DraMsgFlowInfo msgFlow, boolean overwrite, Component parent)
	{
		final String title = "DMFS.";
		ClientLog.log(title + "Saving As " + msgFlow.getCommon().getName());

		var client = new RepositoryClient();
		// The item is saved as a DRA message flow type, and overwrite stays false until the user
		// agrees to replace it.
		var resp = client.save(msgFlow.format(), RepositoryItemInfo.TYPE_DRA_MSG_FLOW, overwrite, null);

		// An EXISTS reply means the name is taken; the user may retry once with overwrite on, and any
		// other non-200 code is reported.
		if (!overwrite && resp.getCode() == SaveRepositoryItemRspMessage.EXISTS)
		{
			Boolean result = Dialogs.ShowYesNo(parent, "A DRA Message Flow Template with this name already exists, overwrite?", "DRA Message Flow Template Exists");
			if (result == Boolean.TRUE)
			{
				ClientLog.log(title + "Overwriting");
				storeMsgFlow(msgFlow, true, parent);
			}
		}
		else if (resp.getCode() != 200)
		{
			showError(resp.getMessage());
		}
	}


	private static void showError(String errMsg)
	{
		// Logs with the DMFS. prefix, then shows the error over the main menu window.
		ClientLog.log("DMFS.Error: " + errMsg);
		Dialogs.ShowErrorDialog(MainMenu.getMainMenu(), errMsg);
	}
}
