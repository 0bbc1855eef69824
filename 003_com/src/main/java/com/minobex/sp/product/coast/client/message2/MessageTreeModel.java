package com.minobex.sp.product.coast.client.message2;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The message editor's tree: under a hidden root the messages, the master IEs (when the protocol
 * has them) and the master fields. Inserts and removals are told to the node whose editor shows
 * the children.
 */
@SuppressWarnings("serial")
public final class MessageTreeModel extends DefaultTreeModel
{
    private final DefaultMutableTreeNode rootNode;
    private final DefaultMutableTreeNode messageRoot = new DefaultMutableTreeNode("Messages", true);
    private final DefaultMutableTreeNode ieRoot = new DefaultMutableTreeNode("Master IEs", true);
    private final DefaultMutableTreeNode fieldRoot = new DefaultMutableTreeNode("Master Fields", true);
    private ReplicaManager replicaManager;

    public MessageTreeModel(DefaultMutableTreeNode root, boolean hasIes)
    {
        super(root);
        this.rootNode = root;
        root.add(messageRoot);
        if (hasIes)
        {
            root.add(ieRoot);
        }
        root.add(fieldRoot);
    }

    public DefaultMutableTreeNode getRootNode()
    {
        return rootNode;
    }

    public DefaultMutableTreeNode getMessageRoot()
    {
        return messageRoot;
    }

    public DefaultMutableTreeNode getIeRoot()
    {
        return ieRoot;
    }

    public DefaultMutableTreeNode getInputRoot()
    {
        return ieRoot;
    }

    public DefaultMutableTreeNode getMasterFieldRoot()
    {
        return fieldRoot;
    }

    public DefaultMutableTreeNode getFieldRoot()
    {
        return fieldRoot;
    }

    public ReplicaManager getReplicaManager()
    {
        return replicaManager;
    }

    void setReplicaManager(ReplicaManager replicaManager)
    {
        this.replicaManager = replicaManager;
    }

    /** The body node of a message step. */
    public static boolean isIeNode(TreeNode node)
    {
        return node != null && node.getParent() instanceof MessageStep && ((MessageStep) node.getParent()).getBodyNode() == node;
    }

    /** The header node of a message step. */
    public static boolean isMessageNode(TreeNode node)
    {
        return node != null && node.getParent() instanceof MessageStep && ((MessageStep) node.getParent()).getHeaderNode() == node;
    }

    /** The master field or master IE of that name for a linked node, or null. */
    public ElementNode findMaster(ElementNode node)
    {
        DefaultMutableTreeNode masters = node instanceof IeNode ? ieRoot : fieldRoot;
        String name = node instanceof IeNode ? ((IeNode) node).ieName : ((ElementNode2) node).name;
        for (int i = 0; i < masters.getChildCount(); i++)
        {
            ElementNode m = (ElementNode) masters.getChildAt(i);
            if (m != node && name.equals(m instanceof IeNode ? ((IeNode) m).ieName : ((ElementNode2) m).name))
            {
                return m;
            }
        }
        return null;
    }

    @Override
    public void insertNodeInto(MutableTreeNode child, MutableTreeNode parent, int index)
    {
        super.insertNodeInto(child, parent, index);
        if (child instanceof ElementNode)
        {
            if (parent instanceof ElementNode)
            {
                ((ElementNode) parent).notifyInserted(index, (ElementNode) child);
            }
            else if (parent.getParent() instanceof MessageStep)
            {
                ((MessageStep) parent.getParent()).notifyInserted(parent, index, (ElementNode) child);
            }
        }
    }

    @Override
    public void removeNodeFromParent(MutableTreeNode node)
    {
        TreeNode parent = node.getParent();
        int index = parent == null ? -1 : parent.getIndex(node);
        super.removeNodeFromParent(node);
        if (node instanceof ElementNode)
        {
            if (parent instanceof ElementNode)
            {
                ((ElementNode) parent).notifyRemoved(index, (ElementNode) node);
            }
            else if (parent != null && parent.getParent() instanceof MessageStep)
            {
                ((MessageStep) parent.getParent()).notifyRemoved(parent, index, (ElementNode) node);
            }
        }
    }
}
