package com.minobex.sp.product.coast.client.stat;

import com.minobex.sp.product.coast.comm.xml.stat.UserStatusInfo;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/** Shows a user node of the users tree by the user name alone (its clients are its children). */
final class UserTreeRenderer extends DefaultTreeCellRenderer
{
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object o = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (o instanceof UserStatusInfo)
        {
            setText(((UserStatusInfo) o).getUserName());
        }
        return this;
    }
}
