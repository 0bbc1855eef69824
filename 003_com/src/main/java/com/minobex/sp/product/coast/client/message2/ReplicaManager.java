package com.minobex.sp.product.coast.client.message2;

import com.minobex.sp.product.coast.comm.me.MessageDefinition;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfo;
import com.minobex.sp.product.coast.comm.me.MessageField;
import com.minobex.sp.product.coast.comm.me.MessageHeaderField;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The message editor tree's menu: adds messages, header fields, fields and IEs (new, or linked to
 * a master field or master IE), and deletes nodes; deleting a master deletes its replicas.
 */
public final class ReplicaManager
{
    // The protocol of the editor, which bounds the IEs and messages
    public final MessageEditorInfo.Attr manager;
    private final JTree tree;
    private final MessageTreeModel model;
    private final boolean writable;
    private final JPopupMenu popup = new JPopupMenu();
    private final JMenuItem addMessage = new JMenuItem(new Act("Add Message", 0));
    private final JMenuItem addHeaderField = new JMenuItem(new Act("Add Header Field", 1));
    private final JMenuItem addField = new JMenuItem(new Act("Add Field", 2));
    private final JMenuItem addIe = new JMenuItem(new Act("Add IE", 3));
    private final JMenu linkField = new JMenu("Add Linked Field");
    private final JMenu linkIe = new JMenu("Add Linked IE");
    private final JMenuItem delete = new JMenuItem(new Act("Delete", 4));
    private DefaultMutableTreeNode target;

    public ReplicaManager(JTree tree, MessageEditorInfo.Attr protocol, boolean writable)
    {
        this.tree = tree;
        this.model = (MessageTreeModel) tree.getModel();
        this.manager = protocol;
        this.writable = writable;
        model.setReplicaManager(this);
        popup.add(addMessage);
        popup.add(addHeaderField);
        popup.add(addField);
        popup.add(addIe);
        popup.add(linkField);
        popup.add(linkIe);
        popup.addSeparator();
        popup.add(delete);
    }

    public JPopupMenu getPopupMenu()
    {
        return writable ? popup : null;
    }

    /** Shows the items that fit the node. */
    public void updatePopupMenu(DefaultMutableTreeNode node)
    {
        target = node;
        TreeNode parent = node.getParent();
        boolean inMessages = node == model.getMessageRoot() || node instanceof MessageStep;
        boolean holdsBody = node instanceof IeNode || MessageTreeModel.isIeNode(node);
        addMessage.setVisible(inMessages);
        addHeaderField.setVisible(MessageTreeModel.isMessageNode(node));
        addField.setVisible(holdsBody || node == model.getFieldRoot());
        addIe.setVisible(holdsBody || node == model.getIeRoot());
        refreshList();
        linkField.setVisible(holdsBody && linkField.getItemCount() > 0);
        linkIe.setVisible(holdsBody && linkIe.getItemCount() > 0);
        delete.setVisible(node instanceof ElementNode && parent != null && !(node instanceof ElementNode2 && ((ElementNode2) node).isReplica() && parent instanceof IeNode && ((IeNode) parent).isReplica()));
    }

    /** Rebuilds the lists of master fields and master IEs that can be linked. */
    public void refreshList()
    {
        linkField.removeAll();
        linkIe.removeAll();
        for (int i = 0; i < model.getFieldRoot().getChildCount(); i++)
        {
            final ElementNode2 m = (ElementNode2) model.getFieldRoot().getChildAt(i);
            linkField.add(new JMenuItem(new AbstractAction(m.name)
            {
                public void actionPerformed(ActionEvent e)
                {
                    add(m.getNewReplica());
                }
            }));
        }
        for (int i = 0; i < model.getIeRoot().getChildCount(); i++)
        {
            final IeNode m = (IeNode) model.getIeRoot().getChildAt(i);
            linkIe.add(new JMenuItem(new AbstractAction(m.ieName)
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (!(target instanceof IeNode) || !m.containsNode(target))
                    {
                        add(m.getNewReplica());
                    }
                }
            }));
        }
    }

    /** Rebuilds every master's replicas from it. */
    public void relinkAll()
    {
        for (int i = 0; i < model.getIeRoot().getChildCount(); i++)
        {
            ((IeNode) model.getIeRoot().getChildAt(i)).updateDepth();
        }
        refreshList();
    }

    public void refreshAll()
    {
        for (int i = 0; i < model.getFieldRoot().getChildCount(); i++)
        {
            ((ElementNode2) model.getFieldRoot().getChildAt(i)).refreshReplicas(true);
        }
        for (int i = 0; i < model.getIeRoot().getChildCount(); i++)
        {
            ((IeNode) model.getIeRoot().getChildAt(i)).refreshReplicas(true);
        }
    }

    public void expandNode(DefaultMutableTreeNode node)
    {
        tree.expandPath(new TreePath(node.getPath()));
    }

    public void selectNode(TreeNode node)
    {
        TreePath path = new TreePath(((DefaultMutableTreeNode) node).getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    /** Takes a replica out of the tree, with the replicas of what it holds. */
    public void removeReplica(ElementNode replica)
    {
        if (replica instanceof MasterValuesInterface)
        {
            ((MasterValuesInterface) replica).deleteReplicas();
        }
        if (replica.getParent() != null)
        {
            model.removeNodeFromParent(replica);
        }
    }

    private void add(ElementNode child)
    {
        DefaultMutableTreeNode parent = target instanceof MessageStep ? ((MessageStep) target).getBodyNode() : target;
        if (child instanceof IeNode)
        {
            ((IeNode) child).depth = parent instanceof IeNode ? ((IeNode) parent).depth + 1 : 0;
            ((IeNode) child).updateDepth();
        }
        model.insertNodeInto(child, parent, parent.getChildCount());
        expandNode(parent);
        selectNode(child);
    }

    private void delete(DefaultMutableTreeNode node)
    {
        if (node instanceof MasterValuesInterface)
        {
            MasterValuesInterface mv = (MasterValuesInterface) node;
            mv.deleteReplicas();
            if (mv.isReplica())
            {
                mv.getMaster().releaseReplica(mv);
            }
        }
        TreeNode parent = node.getParent();
        model.removeNodeFromParent((MutableTreeNode) node);
        if (parent instanceof ElementNode)
        {
            ((ElementNode) parent).applyEdit();
        }
        refreshList();
    }

    private final class Act extends AbstractAction
    {
        private final int kind;

        Act(String name, int kind)
        {
            super(name);
            this.kind = kind;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (target == null)
            {
                return;
            }
            switch (kind)
            {
                case 0:
                {
                    MessageDefinition def = new MessageDefinition();
                    def.standardType = MessageDefinition.GetMessageTypes(manager.id)[0].value;
                    MessageStep step = new MessageStep(def, model, writable, manager);
                    model.insertNodeInto(step, model.getMessageRoot(), model.getMessageRoot().getChildCount());
                    selectNode(step);
                    break;
                }
                case 1:
                {
                    MessageHeaderField hf = new MessageHeaderField();
                    hf.name = MessageHeaderField.GetHeaderFieldTypes(manager.id)[0].name;
                    add(new ElementNode2(hf, MessageHeaderField.GetHeaderFieldTypes(manager.id), writable, model));
                    break;
                }
                case 2:
                    add(new ElementNode2(new MessageField(), writable, model));
                    if (target == model.getFieldRoot())
                    {
                        refreshList();
                    }
                    break;
                case 3:
                    add(new IeNode("IE", model, writable, manager));
                    refreshList();
                    break;
                default:
                    delete(target);
            }
        }
    }
}
