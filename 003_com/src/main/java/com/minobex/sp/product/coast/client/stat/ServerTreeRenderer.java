package com.minobex.sp.product.coast.client.stat;

import com.minobex.sp.product.coast.comm.xml.stat.TsStatusInfo;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/** Shows a test server node of the status trees as its name and status. */
class ServerTreeRenderer extends DefaultTreeCellRenderer
{
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object o = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (o instanceof TsStatusInfo)
        {
            setText(((TsStatusInfo) o).getName() + " - " + ((TsStatusInfo) o).getStatus());
        }
        return this;
    }
}
