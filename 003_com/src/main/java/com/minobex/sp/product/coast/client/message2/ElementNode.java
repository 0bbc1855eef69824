package com.minobex.sp.product.coast.client.message2;

import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of the message editor tree that has its own editor panel: a field or an information
 * element.
 */
public abstract class ElementNode extends DefaultMutableTreeNode implements EditorCallback
{
    public abstract boolean isReplica();

    public abstract boolean isMaster();

    public abstract ElementNode getNewReplica();

    public abstract ArrayList getReplicaList();

    public abstract void propagateRefresh(boolean flag);

    protected abstract JPanel getPanel();

    public void notifyInserted(int index, ElementNode child)
    {
    }

    public void notifyChildChanged(ElementNode child)
    {
    }

    public void notifyRemoved(int index, ElementNode child)
    {
    }

    /** The master IE of that name under the IE root, or null. */
    protected static IeNode findInputTreeNode(String ieName, TreeNode root)
    {
        for (int i = 0; i < root.getChildCount(); i++)
        {
            if (root.getChildAt(i) instanceof IeNode && ((IeNode) root.getChildAt(i)).ieName.equals(ieName))
            {
                return (IeNode) root.getChildAt(i);
            }
        }
        return null;
    }

    public final void setHighlighted(boolean highlighted)
    {
        propagateRefresh(highlighted);
    }
}
