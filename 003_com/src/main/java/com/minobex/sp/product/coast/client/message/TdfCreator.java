package com.minobex.sp.product.coast.client.message;

import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.product.coast.client.RepositoryClient;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;

import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * Saves message data as a Test Data File in the repository, under the library and name the user
 * picks; the message then uses it as filler data.
 */
final class TdfCreator
{
	private TdfCreator()
	{
	}

	/** True when saved; tdf then holds the file's library and name. */
	static boolean createTdf(byte[] data, Window owner, IdNamePair tdf, int depth)
	{
		RepositoryItemInfo info = new RepositoryItemDialog2(owner, "Save Test Data File", RepositoryItemInfo.TYPE_TDF, 0,
				new RepositoryItemInfo(RepositoryItemInfo.TYPE_TDF)).showModal(0);
		if (info == null)
			return false;
		RepositoryItemInfoElement element = new RepositoryItemInfoElement();
		element.setRepositoryItemInfo(info);
		String xml = "<tdf>" + element.formatElement() + "<data>" + Hexadecimal.Encode(data) + "</data></tdf>";
		ServerResponse r = new RepositoryClient().save(xml, RepositoryItemInfo.TYPE_TDF, false, null);
		if (r == null || r.getCode() != 200)
		{
			JOptionPane.showMessageDialog(owner, "The Test Data File was not saved: " + (r == null ? "no reply" : r.getMessage()), "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		tdf.setId(info.getUid());
		tdf.setName(info.getName());
		return true;
	}
}
