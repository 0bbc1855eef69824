package com.minobex.sp.product.coast.client.message2;

import com.minobex.sp.product.coast.comm.me.MessageField;
import com.minobex.sp.product.coast.comm.me.MessageHeaderField;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;

import javax.swing.tree.TreeNode;

import tcl.lang.TclException;

/**
 * Tree node for one field: a master field, a field of an IE or of a message body (which may be a
 * replica linked to a master field of the same name), or a message header field.
 */
@SuppressWarnings("serial")
public final class ElementNode2 extends ElementNode implements MasterValuesInterface
{
    public boolean linked = false;
    public String name = "";
    public String format = MessageField.FIELD_FORMATS[0].value;
    public String value = MessageField.DEFAULT_VALUE;
    public boolean incremented = false;
    // The master field of a linked field
    public ElementNode2 master = null;
    private final ArrayList<ElementNode2> replicas = new ArrayList<>();
    private final boolean editable;
    private final MessageTreeModel treeModel;
    // The header field names of the protocol, for a header field; null for other fields
    private final NVPair[] headerNames;
    private ChildEditor editor = null;

    public ElementNode2(MessageField field, boolean editable, MessageTreeModel model)
    {
        this.editable = editable;
        this.treeModel = model;
        this.headerNames = null;
        linked = field.isLinked;
        name = field.name;
        format = field.format;
        value = field.value;
        incremented = field.isIncremented;
    }

    public ElementNode2(MessageHeaderField field, NVPair[] headerNames, boolean editable, MessageTreeModel model)
    {
        this.editable = editable;
        this.treeModel = model;
        this.headerNames = headerNames;
        name = field.name;
        format = field.format;
        value = field.value;
        incremented = field.isIncremented;
    }

    private ElementNode2(ElementNode2 master)
    {
        this.master = master;
        this.editable = master.editable;
        this.treeModel = master.treeModel;
        this.headerNames = null;
        linked = true;
        getMasterValues(false);
    }

    public boolean isHeaderField()
    {
        return headerNames != null;
    }

    @Override
    public boolean isReplica()
    {
        return master != null;
    }

    @Override
    public boolean isMaster()
    {
        return !replicas.isEmpty();
    }

    @Override
    public ElementNode getNewReplica()
    {
        ElementNode2 replica = new ElementNode2(this);
        addReplica(replica);
        return replica;
    }

    @Override
    public ArrayList getReplicaList()
    {
        return replicas;
    }

    public MasterValuesInterface getMaster()
    {
        return master;
    }

    public void setMaster(MasterValuesInterface masterValues)
    {
        if (masterValues instanceof ElementNode2)
        {
            master = (ElementNode2) masterValues;
            master.addReplica(this);
            getMasterValues(false);
        }
    }

    public void addReplica(MasterValuesInterface replica)
    {
        if (replica instanceof ElementNode2 && !replicas.contains(replica))
        {
            replicas.add((ElementNode2) replica);
        }
    }

    public void releaseReplica(MasterValuesInterface replica)
    {
        replicas.remove(replica);
    }

    public void getMasterValues(boolean recursive)
    {
        if (master != null)
        {
            name = master.name;
            format = master.format;
            value = master.value;
            incremented = master.incremented;
            if (editor != null)
            {
                editor.load();
            }
        }
    }

    public void refreshReplicas(boolean recursive)
    {
        for (ElementNode2 replica : replicas)
        {
            replica.getMasterValues(recursive);
            treeModel.nodeChanged(replica);
        }
    }

    public void deleteReplicas()
    {
        ReplicaManager rm = treeModel.getReplicaManager();
        for (ElementNode2 replica : new ArrayList<>(replicas))
        {
            if (rm != null)
            {
                rm.removeReplica(replica);
            }
        }
        replicas.clear();
    }

    /** Unlinks the field from its master; it keeps the values it shows. */
    public void detachFromMaster()
    {
        linked = false;
        if (master != null)
        {
            master.releaseReplica(this);
            master = null;
        }
        treeModel.nodeChanged(this);
    }

    @Override
    public void applyEdit()
    {
        if (editor != null)
        {
            String oldName = name;
            editor.save();
            if (master != null && !linked)
            {
                detachFromMaster();
            }
            treeModel.nodeChanged(this);
            if (!oldName.equals(name) && getParent() == treeModel.getFieldRoot() && treeModel.getReplicaManager() != null)
            {
                treeModel.getReplicaManager().refreshList();
            }
            refreshReplicas(false);
            TreeNode parent = getParent();
            if (parent instanceof MasterValuesInterface)
            {
                ((MasterValuesInterface) parent).refreshReplicas(false);
            }
        }
    }

    /** Saves the edits into the field and validates it; an error message, or null. */
    public String exportField(MessageField field)
    {
        applyEdit();
        field.isLinked = linked;
        field.name = name;
        field.format = format;
        field.value = value;
        field.isIncremented = incremented;
        try
        {
            String err = field.validate(null);
            return err == null ? null : (name.length() > 0 ? name + ", " : "Field, ") + err;
        }
        catch (TclException e)
        {
            return e.getMessage();
        }
    }

    /** Saves the edits into the header field; an error message, or null. */
    public String exportHeader(MessageHeaderField field)
    {
        applyEdit();
        field.name = name;
        field.format = format;
        field.value = value;
        field.isIncremented = incremented;
        String err = MessageField.ValidateValue(format, value);
        return err == null ? null : name + ", " + err;
    }

    @Override
    public void propagateRefresh(boolean flag)
    {
        if (editor != null)
        {
            editor.setHighlighted(flag);
        }
    }

    @Override
    protected ChildEditor getPanel()
    {
        if (editor == null)
        {
            editor = new ChildEditor(this, headerNames, editable);
        }
        return editor;
    }

    @Override
    public boolean getAllowsChildren()
    {
        return false;
    }

    @Override
    public String toString()
    {
        String text = name != null && name.length() > 0 ? name : "Field";
        return master != null ? "<html><i>" + text + "</i></html>" : text;
    }
}
