/*
 * Lets the user pick a data profile template in the repository and turn it into a P_DMF, or name a
 * P_DMF in a save dialog and store it back. Opening runs the selection dialog, then
 * RepositoryClient.fetch, then DmfProfileInfo.parse, then getP_DMF. Saving wraps the P_DMF in a
 * DmfProfileInfo, edits its item info in RepositoryItemDialog2, and passes it to storeProfile,
 * which may ask once to overwrite. Failures are logged and shown through showError, and end with a
 * null result or nothing saved.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.product.coast.client.RepositoryClient;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.comm.xml.system.DmfProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;
import com.minobex.sp.product.coast.testcase.P_DMF;

import java.awt.Component;

import org.w3c.dom.Node;

public final class DmfProfileTemplateStore
{

	/** Open a DMF Profile Template */
	public final P_DMF openDataProfile(Component parent)
	{
        final String title = "DPS.";
        ClientLog.log(title + "Open Data Profile Template");

        final DmfProfileInfo profile = new DmfProfileInfo();
		var item = RepositoryItemDialog.selectItem(MainMenu.getMainMenu(), "Select Data Profile Template", 5, true, null);
		if (item == null)
			return null; // User cancelled
		ClientLog.log(title + "Opening " + item.getName());

		// fetch returns the XML through this one-element array, and nodeOut[0] is read only after
		// a successful reply.
		Node[] nodeOut = new Node[1];
		var client = new RepositoryClient();
		var resp = client.fetch(item, null, nodeOut);
		// A reply needs both code 200 and the exact status text "OK"; anything else shows the
		// status text and ends with a null result.
		if (resp.getCode() == 200 && "OK".equals(resp.getStatusText()))
		{
			// parse returns null on success and an error description otherwise, so a non-null ret
			// means the template could not be read.
			String ret = profile.parse(nodeOut[0]);
			if (ret != null)
			{
				showError("Failed to parse profile: " + ret);
			}
			else
			{
				return profile.getP_DMF();
			}
		}
		else
		{
			showError(resp.getStatusText());
		}
		return null;
	}


	/** Save a DMF Profile Template */
	public final void saveDataProfile(P_DMF profileId, Component parent)
    {

		final String title = "DPS.";
		ClientLog.log(title + "Save Data Profile Template");
		DmfProfileInfo profile = new DmfProfileInfo(profileId);
		RepositoryItemInfo item = profile.getCommon();
		int itemType = item.getType();
		// The current user's library id is passed to the dialog as the partition.
		int partition = AppContext.getCurrentUser().getUserLibraryId();
		RepositoryItemDialog2 dialog = new RepositoryItemDialog2(MainMenu.getMainMenu(), "Save Data Profile Template", itemType, partition, item);
		dialog.setLocationRelativeTo(MainMenu.getMainMenu());
		// showModal returns the edited item info, or null when the dialog is cancelled.
		item = dialog.showModal(itemType);
		if (item == null)
		{
			return; // user cancelled
		}
		// The version is reset to an empty string before the item info goes back into the profile.
		item.setVersion("");
		profile.setCommon(item);
		storeProfile(profile, false, parent);
	}


	private void storeProfile(DmfProfileInfo dataProfile, boolean overwrite, Component parent)
	{
		final String title = "DPS.";
		ClientLog.log(title + "Saving As " + dataProfile.getCommon().getName());

		var client = new RepositoryClient();
		// The first attempt always passes overwrite as false, so an existing name is reported
		// rather than replaced.
		var resp = client.save(dataProfile.format(), RepositoryItemInfo.TYPE_DATA_PROFILE, overwrite, null);

		// EXISTS means the name is already taken; after a Yes the store is retried once with
		// overwrite on, so it cannot loop.
		if (!overwrite && resp.getCode() == SaveRepositoryItemRspMessage.EXISTS)
		{
			Boolean result = Dialogs.ShowYesNo(parent, "A Data Profile Template with this name already exists, overwrite?", "Data Profile Template Exists");
			if (result == Boolean.TRUE)
			{
				ClientLog.log(title + "Overwriting");
				storeProfile(dataProfile, true, parent);
			}
		}
		else if (resp.getCode() != 200)
		{
			// Codes other than 200 show the server message; a No at the overwrite prompt saves
			// nothing and shows no error.
			showError(resp.getMessage());
		}
	}


	private static void showError(String errMsg)
	{
        // The error dialog is placed over the main menu, not over the caller's parent component.
        ClientLog.log("DPS.Error: " + errMsg);
        Dialogs.ShowErrorDialog(MainMenu.getMainMenu(), errMsg);
	}
}
