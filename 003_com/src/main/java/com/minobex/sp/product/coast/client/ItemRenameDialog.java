package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.awt.Component;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Asks for a repository item's new name and renames it on the TAS: the item is opened
 * (OPEN_REPO_ITEM), saved under the new name (SAVE_REPO_ITEM) and the old one deleted.
 */
final class ItemRenameDialog
{
    private ItemRenameDialog()
    {
    }

    /** The new name, or null when the user cancelled; existing are the names the library already holds. */
    static String showRenameDialog(Component parent, RepositoryItemInfo[] existing, RepositoryItemInfo item)
    {
        String name = item.getName();
        while ((name = (String) JOptionPane.showInputDialog(parent, "New Name:", "Rename " + item.getName(), JOptionPane.PLAIN_MESSAGE,
                null, null, name)) != null)
        {
            name = name.trim();
            String err = RepositoryItemInfo.IsValidName(name);
            for (RepositoryItemInfo other : existing)
            {
                if (err == null && other != item && other.getName().equalsIgnoreCase(name))
                {
                    err = "An item named " + other.getName() + " already exists";
                }
            }
            if (err == null && (err = rename(item, name)) == null)
            {
                return name;
            }
            ClientLog.log("RFC.rename " + err);
            Dialogs.ShowErrorDialog(parent, err);
        }
        return null;
    }

    /** Null when renamed, else the error. */
    private static String rename(RepositoryItemInfo item, String name)
    {
        RepositoryClient client = new RepositoryClient();
        Node[] content = new Node[1];
        ServerResponse resp = client.fetch(item, null, content);
        if (resp != null && resp.getCode() == 200)
        {
            Element e = (Element) content[0];
            Element info = "repository_item".equals(e.getTagName()) ? e : (Element) e.getElementsByTagName("repository_item").item(0);
            info.setAttribute("name", name);
            try
            {
                StringWriter xml = new StringWriter();
                Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                t.transform(new DOMSource(e), new StreamResult(xml));
                resp = client.save(xml.toString(), item.getType(), false, null);
            }
            catch (Exception ex)
            {
                return "Unable to rename " + item.getName() + ": " + ex.getMessage();
            }
            if (resp != null && resp.getCode() == 200)
            {
                resp = ServerResponse.validate(new RepositoryQuery().requestDelete(item, null));
            }
        }
        return resp != null && resp.getCode() == 200 ? null : resp == null || resp.getMessage() == null ? "Unable to process request" : resp.getMessage();
    }
}
