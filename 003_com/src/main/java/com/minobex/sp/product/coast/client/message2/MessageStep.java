package com.minobex.sp.product.coast.client.message2;

import com.minobex.sp.product.coast.comm.me.MessageDefinition;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfo;
import com.minobex.sp.product.coast.comm.me.MessageField;
import com.minobex.sp.product.coast.comm.me.MessageHeaderField;
import com.minobex.sp.product.coast.comm.me.MessageInfoElement;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree node for one message of the message editor: its type, instance and options are edited in a
 * MessageEditPanel; its header fields and its body (fields and IEs) are the children of its Header
 * and Body nodes.
 */
@SuppressWarnings("serial")
public final class MessageStep extends ElementNode
{
    public String typeName = "";
    public String typeValue = "";
    public String subTypeValue = "0";
    public boolean replaceBody = false;
    public boolean overrideType = false;
    public Long overrideTypeValue = 0L;
    public int occurrence = 0;
    public int pduIndex = 0;
    public boolean stackSwap = false;
    public boolean hasHeaders = false;
    private final int delayTime;
    private final MessageEditorInfo.Attr attr;
    private final MessageTreeModel treeModel;
    private final boolean writable;
    private final DefaultMutableTreeNode headerNode = new DefaultMutableTreeNode("Header", true);
    private final DefaultMutableTreeNode bodyNode = new DefaultMutableTreeNode("Body", true);
    private MessageEditPanel editPanel = null;

    public MessageStep(MessageDefinition def, MessageTreeModel model, boolean writable, MessageEditorInfo.Attr attr)
    {
        this.attr = attr;
        this.treeModel = model;
        this.writable = writable;
        typeValue = def.standardType;
        typeName = MessageEditorFrame.findNameByValue(MessageDefinition.GetMessageTypes(attr.id), typeValue);
        subTypeValue = def.msgProcedureType;
        replaceBody = def.replaceMessage;
        overrideType = def.overrideType;
        overrideTypeValue = def.configuredType;
        occurrence = def.instance;
        pduIndex = def.pduIndex;
        stackSwap = def.stackSwap;
        hasHeaders = def.overrideHeader;
        delayTime = def.delayTime;
        if (attr.hasHeaderFields)
        {
            add(headerNode);
            for (MessageHeaderField hf : def.headerFields)
            {
                headerNode.add(new ElementNode2(hf, MessageHeaderField.GetHeaderFieldTypes(attr.id), writable, model));
            }
        }
        add(bodyNode);
        for (Object item : def.body)
        {
            if (item instanceof MessageInfoElement)
            {
                bodyNode.add(new IeNode((MessageInfoElement) item, model, writable, attr));
            }
            else if (item instanceof MessageField)
            {
                bodyNode.add(new ElementNode2((MessageField) item, writable, model));
            }
        }
    }

    public DefaultMutableTreeNode getHeaderNode()
    {
        return headerNode;
    }

    public DefaultMutableTreeNode getBodyNode()
    {
        return bodyNode;
    }

    public MessageEditorInfo.Attr getAttr()
    {
        return attr;
    }

    public MessageEditPanel getEditPanel()
    {
        if (editPanel == null)
        {
            editPanel = new MessageEditPanel(attr, this, !writable);
            editPanel.loadFrom(this);
        }
        return editPanel;
    }

    /** Points the linked body fields at the master fields of the same name. */
    public void relinkFields()
    {
        for (int i = 0; i < bodyNode.getChildCount(); i++)
        {
            if (bodyNode.getChildAt(i) instanceof ElementNode2)
            {
                ElementNode2 child = (ElementNode2) bodyNode.getChildAt(i);
                if (child.linked)
                {
                    ElementNode m = treeModel.findMaster(child);
                    if (m != null)
                    {
                        child.setMaster((ElementNode2) m);
                    }
                    else
                    {
                        child.linked = false;
                    }
                }
            }
        }
    }

    /** Points the linked body IEs at the master IEs of the same name, then relinks inside them. */
    public void relinkNested()
    {
        for (int i = 0; i < bodyNode.getChildCount(); i++)
        {
            if (bodyNode.getChildAt(i) instanceof IeNode)
            {
                IeNode child = (IeNode) bodyNode.getChildAt(i);
                child.depth = 0;
                if (child.linked)
                {
                    IeNode node = findInputTreeNode(child.ieName, treeModel.getInputRoot());
                    if (node != null)
                    {
                        child.setMaster(node);
                    }
                    else
                    {
                        child.linked = false;
                    }
                }
                child.relinkFields();
                child.relinkNested();
            }
        }
    }

    /** Saves the edits into the message definition; an error message, or null. */
    public String saveTo(MessageDefinition def)
    {
        applyEdit();
        def.protoAttr = attr;
        def.standardType = typeValue;
        def.msgProcedureType = attr.hasMessageProcedure ? subTypeValue : "0";
        def.replaceMessage = replaceBody;
        def.overrideType = overrideType;
        def.configuredType = overrideType && overrideTypeValue != null ? overrideTypeValue : 0L;
        def.instance = occurrence;
        def.pduIndex = pduIndex;
        def.stackSwap = stackSwap;
        def.delayTime = delayTime;
        def.overrideHeader = hasHeaders;
        String err = null;
        for (int i = 0; err == null && i < headerNode.getChildCount(); i++)
        {
            MessageHeaderField hf = new MessageHeaderField();
            err = ((ElementNode2) headerNode.getChildAt(i)).exportHeader(hf);
            def.headerFields.add(hf);
        }
        for (int i = 0; err == null && i < bodyNode.getChildCount(); i++)
        {
            TreeNode child = bodyNode.getChildAt(i);
            if (child instanceof IeNode)
            {
                MessageInfoElement ie = new MessageInfoElement();
                err = ((IeNode) child).exportElement(ie);
                def.body.add(ie);
            }
            else if (child instanceof ElementNode2)
            {
                MessageField f = new MessageField();
                err = ((ElementNode2) child).exportField(f);
                def.body.add(f);
            }
        }
        return err == null ? null : typeName + ", " + err;
    }

    @Override
    public void applyEdit()
    {
        if (editPanel != null)
        {
            editPanel.saveTo(this);
            treeModel.nodeChanged(this);
        }
    }

    void notifyInserted(TreeNode parent, int index, ElementNode child)
    {
        if (editPanel != null)
        {
            if (parent == headerNode)
            {
                editPanel.addHeaderPanel(index, child.getPanel());
            }
            else
            {
                editPanel.addBodyPanel(index, child.getPanel());
            }
        }
    }

    void notifyRemoved(TreeNode parent, int index, ElementNode child)
    {
        if (editPanel != null)
        {
            if (parent == headerNode)
            {
                editPanel.removeHeaderPanelAt(index, child.getPanel());
            }
            else
            {
                editPanel.removeBodyPanelAt(index, child.getPanel());
            }
        }
    }

    @Override
    public boolean isReplica()
    {
        return false;
    }

    @Override
    public boolean isMaster()
    {
        return false;
    }

    @Override
    public ElementNode getNewReplica()
    {
        return null;
    }

    @Override
    public ArrayList getReplicaList()
    {
        return new ArrayList();
    }

    @Override
    public void propagateRefresh(boolean flag)
    {
    }

    @Override
    protected MessageEditPanel getPanel()
    {
        return getEditPanel();
    }

    @Override
    public String toString()
    {
        return typeName;
    }
}
