/*
 * Represents one information element (IE) as a node in a Swing message tree and keeps it in sync
 * with its editor panel, its nested fields and nested IEs. The first constructor builds the whole
 * subtree from a MessageInfoElement, and exportElement writes it back, validating each level after
 * applyEdit has pulled in the editor's values. An IE can act as a master whose replicas copy its
 * values and rebuild their children as replicas of the master's children, through getMasterValues
 * and refreshReplicas. A per-node refreshing flag and a static list of masters being expanded,
 * shared by all instances, stop endless recursion when links form a cycle.
 */
package com.minobex.sp.product.coast.client.message2;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfo;
import com.minobex.sp.product.coast.comm.me.MessageField;
import com.minobex.sp.product.coast.comm.me.MessageInfoElement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public final class IeNode extends ElementNode implements MasterValuesInterface, EditorCallback
{
    /**
     * When set, exportElement skips this IE's range checks and leaves out its nested IEs, and
     * relinkNested looks up its master again by ieName, clearing the flag if no master is found.
     */
    public boolean linked = false;  // flag if this IE is linked to a master
    /**
     * Copied from element.level on load. updateDepth, relinkNested and getMasterValues reset it to
     * parent depth + 1, and it is compared against limits.maxIeLevel. A value above 0 also makes
     * getEditor clear fields and applyEdit refresh the parent's replicas.
     */
    public int depth = 0;

    // Read values
    public int type = 0;
    public String action = "Add";
    public boolean lengthCalculated = false;
    /**
     * Starts at the CALC_LENGTH marker, which exportElement accepts as the lowest valid length
     * when lengthCalculated is set.
     */
    public Long length = (long) MessageInfoElement.CALC_LENGTH;
    public boolean hasDefaultInstance = false;
    public int defaultInstance = 0;
    public boolean hasConfiguredInstance = false;
    public int configuredInstance = 0;
    public String ieName = "0"; // ie name
    /**
     * Read from and written back to the element's occurrence field.
     */
    public int sizeBits = 0;
    public boolean mandatory = false;
    public int position = 0;
    public int choice = 0;
    public Long format = MessageInfoElement.DEFAULT_IE_FORMAT;
    /**
     * Shared unchanged with every child and replica; supplies maxIeLevel, maxIeType and the isNas,
     * is5gNas and isNgap flags that select which checks exportElement runs.
     */
    private final MessageEditorInfo.Attr limits;
    private final boolean editable;

    /**
     * Set when an IeNode child is loaded or copied from a master, and copied along with the
     * master's other values; nothing here clears it.
     */
    public boolean hasIeChildren = false;

    /**
     * treeModel, editable and limits must be assigned before loadChildren, because it inserts
     * through treeModel and passes editable and limits on to every nested node.
     */
    public IeNode(MessageInfoElement element, MessageTreeModel model, boolean isEditable, MessageEditorInfo.Attr limits)
    {
        this.limits = limits;
        this.treeModel = model;
        this.editable = isEditable;

        // Read values
        linked = element.isLinked;
        depth = element.level;
        type = element.type;
        action = element.action;
        lengthCalculated = element.incLength;
        length = element.length;
        hasDefaultInstance = element.incInstance;
        defaultInstance = element.defaultInstance;
        hasConfiguredInstance = element.overrideInstance;
        configuredInstance = element.configInstance;
        ieName = element.name;
        sizeBits = element.occurrence;
        mandatory = element.presenceMandatory;
        position = element.position;
        format = element.format;
        choice = element.choice;

        loadChildren(element.contents);
    }

    /**
     * Creates an empty IE with only a name; mandatory defaults to true just for NGAP attribute
     * sets, and there are no children.
     */
    public IeNode(final String ieName, MessageTreeModel model, boolean isEditable, MessageEditorInfo.Attr limits)
    {
        this.limits = limits;
        this.treeModel = model;
        this.editable = isEditable;

        this.ieName = ieName;
        // Read values
        lengthCalculated = false;
        mandatory = limits.isNgap;
    }

    /**
     * Used only through getNewReplica, which registers the new node with its master after this
     * returns. getMasterValues(true) copies the values and rebuilds the child subtree as replicas,
     * so constructing one replica can recursively construct many.
     */
    private IeNode(IeNode master)
    {
        linked = true;
        this.master = master;
        limits = this.master.limits;
        treeModel = this.master.treeModel;
        editable = this.master.editable;
        editor = null;
        getMasterValues(true);
    }

    @Override
    public final boolean isReplica()
    {
        return (master != null);
    }

    @Override
    public final boolean isMaster()
    {
        // Counts as a master only if something replicates it and it is not nested inside another
        // IE; a replicated nested IE therefore is not a master.
        return ((!replicas.isEmpty()) && (!(parent instanceof IeNode)));
    }

    /**
     * Returns true when node is this IE, one of its replicas, an IeNode that lists this IE as a
     * replica, or matches the same test in any nested IeNode. ElementNode2 children are not
     * searched, so a field node matches only by identity.
     */
    public final boolean containsNode(final DefaultMutableTreeNode node)
    {
        if ((node == this) || (hasReplica(node)))
        {
            return true;
        }
        // Check if a reverse relation exits
        if ((node instanceof IeNode) && ((IeNode)node).hasReplica(this))
        {
            return true;
        }
        // Check the children
        Object child;
        for (Enumeration enumeration = this.children(); enumeration.hasMoreElements(); )
        {
            if ((child = enumeration.nextElement()) instanceof IeNode)
            {
                if (child == this)
                {
                    return true;
                }
                else
                {
                    //noinspection RedundantIfStatement
                    if (((IeNode)child).containsNode(node))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares by identity, not equals.
     */
    private boolean hasReplica(final DefaultMutableTreeNode node)
    {
        for (IeNode ieNode : replicas)
        {
            if (ieNode == node)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public final ElementNode getNewReplica()
    {
        // Callers in getMasterValues always pass the original master here, not a replica, so every
        // replica points straight at one master rather than forming chains.
        final IeNode replica = new IeNode(this);
        addReplica(replica);
        return replica;
    }

    // Returns a list of replica
    @Override
    public final ArrayList getReplicaList()
    {
        // Returns the live list, so a caller that changes it changes this master's replica set.
        return replicas;
    }

    @Override
    public final void setMaster(final MasterValuesInterface masterValues)
    {
        // Ignores anything that is not an IeNode. Registers this node with the new master, then
        // pulls that master's values and rebuilds the children.
        if (masterValues instanceof IeNode)
        {
            this.master = ((IeNode)masterValues);
            this.master.addReplica(this);
            getMasterValues(true);
        }
    }

    @Override
    public final void addReplica(final MasterValuesInterface masterValues)
    {
        // The contains check keeps repeated setMaster or getNewReplica calls from registering the
        // same replica twice.
        if ((masterValues instanceof IeNode) && (!replicas.contains(masterValues)))
        {
            replicas.add(((IeNode)masterValues));
        }
    }

    @Override
    public final void releaseReplica(final MasterValuesInterface masterValues)
    {
        if (masterValues instanceof IeNode)
        {
            this.replicas.remove(masterValues);
        }
    }

    @Override
    public final void getMasterValues(boolean recursive)
    {
        // Does nothing, editor reload included, unless this node is a replica.
        if (this.master != null)
        {
            // Read values
            hasIeChildren = master.hasIeChildren;
            type = master.type;
            action = master.action;
            lengthCalculated = master.lengthCalculated;
            length = master.length;
            hasDefaultInstance = master.hasDefaultInstance;
            defaultInstance = master.defaultInstance;
            hasConfiguredInstance = master.hasConfiguredInstance;
            configuredInstance = master.configuredInstance;
            ieName = master.ieName;
            sizeBits = master.sizeBits;
            mandatory = master.mandatory;
            position = master.position;
            format = master.format;
            choice = master.choice;

            if (recursive)
            {
                IeNode source = this.master, dest = this;
                ElementNode2 newChild;
                // Reaching a node that is already rebuilding means links form a cycle. The rebuild
                // is skipped and only logged, but the editor below is still reloaded.
                if (dest.refreshing)
                {
                    ClientLog.log("ME.ccn duplicate master encountered " + dest.ieName + " : " + dest.toString());
                    // Do a recursive loop failsafe
                }
                else
                {
                    dest.refreshing = true;    // Don't allow a refresh while already refreshing
                    // delete all nested channels
                    for (int i = dest.getChildCount() - 1; i >= 0; i--)
                    {
                        if ((dest.getChildAt(i) instanceof MasterValuesInterface) && (((MasterValuesInterface)dest.getChildAt(i)).isReplica()))
                        {
                            MasterValuesInterface replica = (MasterValuesInterface)dest.getChildAt(i);
                            replica.getMaster().releaseReplica(replica);
                        }
                        dest.treeModel.removeNodeFromParent((MutableTreeNode)dest.getChildAt(i));
                    }
                    // Copy nested channels from master to replica
                    for (int i = 0; i < source.getChildCount(); i++)
                    {
                        TreeNode node = source.getChildAt(i);
                        if (node instanceof ElementNode2)
                        {
                            ElementNode2 master = ((ElementNode2)node);
                            if (master.isReplica())
                            {
                                newChild = (ElementNode2)master.master.getNewReplica();
                            }
                            else
                            {
                                newChild = (ElementNode2)master.getNewReplica();
                            }
                            dest.treeModel.insertNodeInto(newChild, dest, dest.getChildCount());
                        }
                        else if (node instanceof IeNode)
                        {
                            // Set before the nested-master and depth checks, so it stays true even
                            // if the child is then skipped or dropped.
                            dest.hasIeChildren = true;
                            IeNode m = ((IeNode)node);
                            IeNode newInputNode;
                            if (m.linked)
                            {
                                // nestedMasters holds the masters currently being expanded
                                // anywhere in this call chain. If expanding master B reaches
                                // another child linked to B, that child is skipped instead of
                                // recursing forever. Because continue skips the removal further
                                // down, B's entry is removed only by the call that added it.
                                if (nestedMasters.contains(m.master))
                                {
                                    // Can't nest this
                                    ClientLog.log("ME.ccn found nested master " + m.ieName + " in " + dest.toString());
                                    continue;
                                }
                                else
                                {
                                    nestedMasters.add(m.master);
                                }
                            }
                            if (m.isReplica())
                            {
                                newInputNode = (IeNode)(m.master.getNewReplica());
                            }
                            else
                            {
                                newInputNode = (IeNode)(m.getNewReplica());
                            }
                            if (m.linked)
                            {
                                nestedMasters.remove(m.master);
                            }
                            else
                            {
                                // The replica constructor always sets linked to true, so a copy of
                                // an unlinked child is reset to false here. It keeps its master
                                // and is still refreshed from it, but it exports as an unlinked
                                // IE.
                                newInputNode.linked = false;
                            }
                            newInputNode.depth = dest.depth + 1;
                            // ...add new child
                            if (newInputNode.depth <= newInputNode.limits.maxIeLevel){
                                dest.treeModel.insertNodeInto(newInputNode, dest, dest.getChildCount());
                            }
                            else
                            {
                                newInputNode.master.releaseReplica(newInputNode);
                            }
                        }
                    }
                    dest.refreshing = false;
                }
            }
            // Reloads the panel so it shows the values just copied from the master.
            if (editor != null)
            {
                editor.loadElement(this);
            }
        }
    }

    @Override
    public final void deleteReplicas()
    {
        if (!replicas.isEmpty())
        {
            // Each replica is handed to the model's ReplicaManager, then the list is emptied, so
            // this node stops tracking all of them.
            final ReplicaManager replicaManager = treeModel.getReplicaManager();
            for (IeNode replica : replicas)
            {
                replicaManager.removeReplica(replica);
            }
            replicas.clear();
        }
    }

    @Override
    public final MasterValuesInterface getMaster()
    {
        return this.master;
    }

    @Override
    public final void refreshReplicas(boolean recusive)
    {
        // The guard returns at once when a refresh of this master is already running further up
        // the stack, which cuts off cycles where a replica's parent leads back here.
        if (refreshing)
        {
            ClientLog.log("ME.rr duplicate master encountered " + ieName + " : " + toString());
            return;   // Do a recursive loop failsafe
        }
        refreshing = true;
        for (int i = 0; i < replicas.size(); i++)
        {
            IeNode node = replicas.get(i);
            node.getMasterValues(recusive);
            treeModel.nodeChanged(node);
            // A replica nested in another IE changes that parent's content, so the parent's own
            // replicas are refreshed too, and changes spread upward.
            if (node.getParent() instanceof MasterValuesInterface)
            {
                MasterValuesInterface mv = (MasterValuesInterface)node.getParent();
                mv.refreshReplicas(recusive);
            }
        }
        refreshing = false;
    }

    /**
     * Relinks each linked field child to the field-root entry with the same name, and the last
     * match wins because the loop does not stop. Every field-root child is cast to ElementNode2.
     * Nothing changes when this IE has no children or the field root is empty.
     */
    public final void relinkFields()
    {
        if (isLeaf())
        {
            return;
        }

        if (treeModel.getFieldRoot().isLeaf())
        {
            return;
        }

        for (int i = 0; i < getChildCount(); i++)
        {
            if (getChildAt(i) instanceof ElementNode2)
            {
                ElementNode2 child = ((ElementNode2)getChildAt(i));
                if (child.linked)
                {
                    for (int j = 0; j < treeModel.getFieldRoot().getChildCount(); j++)
                    {
                        ElementNode2 node = (ElementNode2)treeModel.getFieldRoot().getChildAt(j);
                        if (child.name.equals(node.name))
                        {
                            child.setMaster(node);
                        }
                    }
                    // Clears the link when no master was set, for example because the field it
                    // named no longer exists.
                    if (child.master == null)
                    {
                        child.linked = false;    // Master was just deleted... remove linked flag
                    }
                }
            }
        }
    }

    /**
     * Only IeNode children are renumbered, recursively; fields carry no depth.
     */
    public final void updateDepth()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            if (getChildAt(i) instanceof IeNode)
            {
                IeNode child = ((IeNode)getChildAt(i));
                child.depth = depth + 1;
                child.updateDepth();
            }
        }
    }

    /**
     * Renumbers nested IEs and reattaches each linked one to the input-tree IE with the same name,
     * then repeats this for its fields and its own nested IEs. If the input root is empty, it
     * returns before renumbering anything.
     */
    public final void relinkNested()
    {
        if (isLeaf())
        {
            return;
        }

        if (treeModel.getInputRoot().isLeaf())
        {
            return;
        }

        for (int i = 0; i < getChildCount(); i++)
        {
            if (getChildAt(i) instanceof IeNode)
            {
                IeNode child = ((IeNode)getChildAt(i));
                child.depth = depth + 1;
                if (child.linked)
                {
                    IeNode node;
                    if ((node = findInputTreeNode(child.ieName, treeModel.getInputRoot())) != null)
                    {
                        child.setMaster(node);
                    }
                    else
                    {
                        child.linked = false;   // Master was just deleted... remove linked flag
                    }
                }
                // Iterate through the fields
                child.relinkFields();
                // Iterate through any nested channels
                child.relinkNested();
            }
        }
    }

    /**
     * MessageField entries become ElementNode2 nodes and MessageInfoElement entries become
     * IeNodes, whose constructor loads their own contents in turn. Any other object is skipped.
     * Nodes are appended through the model so tree listeners see each insert in order.
     */
    private void loadChildren(final ArrayList children)
    {
        Object element;
        for (Object val : children)
        {
            element = val;
            if (element instanceof MessageField)
            {
                ElementNode2 node = new ElementNode2((MessageField)element, editable, treeModel);
                treeModel.insertNodeInto(node, this, this.getChildCount());
            }
            else if (element instanceof MessageInfoElement)
            {
                hasIeChildren = true;
                IeNode node = new IeNode((MessageInfoElement)element, treeModel, editable, limits);
                treeModel.insertNodeInto(node, this, this.getChildCount());
            }
        }
    }

    @Override
    public final void propagateRefresh(boolean flag)
    {
        // Only changes the editor's highlight; nothing is passed on to children or replicas.
        if (editor != null)
        {
            editor.setHighlighted(flag);
        }
    }

    /**
     * Builds the panel once and caches it. A nested IE (depth above 0) has its fields cleared
     * before the node's values are loaded.
     */
    protected final InformationElementPanel getEditor()
    {
        if (editor == null)
        {
            editor = new InformationElementPanel(limits, this, editable);
            if (this.depth > 0)
            {
                editor.clearFields();
            }
            editor.loadElement(this);
        }
        return editor;
    }

    @Override
    public final boolean getAllowsChildren()
    {
        return true;
    }

    // Saves the edits into the given element and validates it; returns an error message or null
    public final String exportElement(MessageInfoElement elementConstants)
    {
        String err = null;

        // Must run first so values still held in the editor reach this node before they are
        // copied. It also refreshes replicas as a side effect.
        applyEdit();

        // Every field is written before validation, so the target is filled even when an error is
        // returned. If a child fails, contents may hold only the children exported before it.
        elementConstants.protoAttr = limits;

        // Read values
        elementConstants.isLinked = linked;
        elementConstants.level = depth;
        elementConstants.type = type;
        elementConstants.action = action;
        elementConstants.incLength = lengthCalculated;
        elementConstants.length = length;
        elementConstants.incInstance = hasDefaultInstance;
        elementConstants.defaultInstance = defaultInstance;
        elementConstants.overrideInstance = hasConfiguredInstance;
        elementConstants.configInstance = configuredInstance;
        elementConstants.name = ieName;
        elementConstants.occurrence = sizeBits;
        elementConstants.presenceMandatory = mandatory;
        elementConstants.position = position;
        elementConstants.format = format;
        elementConstants.choice = choice;

        // Runs first and also applies to linked IEs; only the first failing check sets err.
        if (this.depth > limits.maxIeLevel)
        {
            err = elementConstants.name + ", too many levels deep";
        }
        else if (elementConstants.name == null || ieName.length() == 0)
        {
            err = "IE Name is missing";
        }
        else
        {
            // Don't validate linked fields
            if (!elementConstants.isLinked)
            {
                if ((elementConstants.type < 0) || (elementConstants.type > limits.maxIeType))
                {
                    err = elementConstants.name + ", Type must be greater than or equal to 0 and less than or equal to " + limits.maxIeType;
                }
                else if (elementConstants.incInstance && ((elementConstants.defaultInstance < 0) || (elementConstants.defaultInstance > 255)))
                {
                    err = elementConstants.name + ", Default Instance must be greater than or equal to 0 and less than or equal to 255";
                }
                else if (elementConstants.incLength && (elementConstants.length == null || elementConstants.length < MessageInfoElement.CALC_LENGTH || elementConstants.length > 65535L))
                {
                    err = elementConstants.name + ", Length must either be calculated or set to 0-65535";
                }
                else if (elementConstants.incInstance && elementConstants.overrideInstance && ((elementConstants.configInstance < 0) || (elementConstants.configInstance > 255)))
                {
                    err = elementConstants.name + ", Configured Instance must be greater than or equal to 0 and less than or equal to 255";
                }
                else if ((limits.is5gNas) || (limits.isNas))
                {
                    if (elementConstants.presenceMandatory)
                    {
                        if (limits.isNas)
                        {
                            if (elementConstants.position < 4 || elementConstants.position > 255)
                            {
                                err = Strings.GTEandLTE("Position", "4", "255");
                            }
                        }
                        else
                        {
                            if (elementConstants.position < 5 || elementConstants.position > 255)
                            {
                                err = Strings.GTEandLTE("Position", "5", "255");
                            }
                        }
                        // Checked only when the position passed. A mandatory IE must also have
                        // action "Override", type 0 and a format within the MessageInfoElement
                        // bounds.
                        if (err == null)
                        {
                            if (!"Override".equals(elementConstants.action))
                            {
                                err = "Action must be Override when Presence is Mandatory";
                            }
                            else if (elementConstants.type != 0)
                            {
                                err = "Type must be 0 when Presence is Mandatory";
                            }
                            else if (elementConstants.format < MessageInfoElement.MIN_IE_FORMAT || format > MessageInfoElement.MAX_IE_FORMAT)
                            {
                                err = Strings.GTEandLTE("Format", String.valueOf(MessageInfoElement.MIN_IE_FORMAT), String.valueOf(MessageInfoElement.MAX_IE_FORMAT));
                            }
                        }
                    }
                }
                // Runs after the checks above, only if none failed, whether or not the IE is
                // mandatory.
                if (limits.isNgap && err == null)
                {
                    if (elementConstants.position < 0 || elementConstants.position > 65535)
                    {
                        err = Strings.GTEandLTE("Position", "0", "65535");
                    }
                    else if (elementConstants.choice < 0 || elementConstants.choice > 255)
                    {
                        err = Strings.GTEandLTE("Choice", "0", "255");
                    }
                }
            }
            // Buid Nested Elements
            if (err == null)
            {
                // Each child is exported into a fresh object and its error gets this IE's name in
                // front. A field error two levels down therefore reads "outer, inner, <field
                // error>", and the loop stops at the first failure.
                TreeNode child;
                for (int j = 0; j < getChildCount(); j++)
                {
                    child = getChildAt(j);
                    if (child instanceof ElementNode2)
                    {
                        MessageField ap = new MessageField();
                        if ((err = ((ElementNode2)child).exportField(ap)) != null)
                        {
                            err = elementConstants.name + ", " + err;
                            break;
                        }
                        elementConstants.contents.add(ap);
                    }
                    else if (child instanceof IeNode)
                    {
                        MessageInfoElement ec = new MessageInfoElement();
                        if ((err = ((IeNode)child).exportElement(ec)) != null)
                        {
                            err = elementConstants.name + ", " + err;
                            break;
                        }
                        // A linked IE still validates its nested IEs but writes none of them; its
                        // fields are always written.
                        if (!elementConstants.isLinked)
                        {
                            elementConstants.contents.add(ec);
                        }
                    }
                }
            }
        }
        return err;
    }

    /**
     * Strictly greater: when the deepest nested IE is at exactly maximumLevel, the result is
     * false.
     */
    public final boolean exceedsDepth(int maximumLevel)
    {
        int max = maxDepth();
        if (max > maximumLevel)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // check to see what level has the highest level of nested elements
    private int maxDepth()
    {
        int maxLevel = this.depth;
        int checkLevel;

        for (int i = 0; i < this.getChildCount(); i++)
        {
            if (getChildAt(i) instanceof IeNode)
            {
                IeNode child = ((IeNode)getChildAt(i));
                checkLevel = child.maxDepth();
                if (checkLevel > maxLevel)
                {
                    maxLevel = checkLevel;
                }
            }
        }
        return maxLevel;
    }

    @Override
    public final String toString()
    {
        if (ieName != null && ieName.length() > 0)
        {
            // Swing renders the html form, so replicas show in italics; a null or empty name shows
            // as "IE".
            if (master != null)
            {
                return "<html><i>" + ieName + "</i></html>";
            }
            else
            {
                return ieName;
            }
        }
        return "IE";
    }

    /**
     * Clears this node's link, removes it from its master's replica list and tells the model to
     * redraw it. It then detaches each child for which the model's findMaster returns null,
     * repeating down the tree, and finally resets the editor's linked state.
     */
    private void detachFromMaster()
    {
        linked = false;
        if (master != null)
        {
            master.releaseReplica(this);
            master = null;
        }
        treeModel.nodeChanged(this);
        if (!this.isLeaf())
        {
            Object child_obj;
            IeNode child;
            ElementNode2 gchild;
            for (Enumeration e = this.children(); e.hasMoreElements(); )
            {
                child_obj = e.nextElement();
                if (child_obj instanceof ElementNode2)
                {
                    gchild = (ElementNode2)child_obj;
                    if (treeModel.findMaster(gchild) == null)
                    {
                        gchild.detachFromMaster();
                    }
                }
                else if (child_obj instanceof IeNode)
                {
                    child = (IeNode)child_obj;
                    if (treeModel.findMaster(child) == null)
                    {
                        child.detachFromMaster();
                    }
                }
            }
        }
        if (editor != null)
        {
            editor.clearLinked(false);
        }
    }

    @Override
    public final void applyEdit()
    {
        String name;
        ReplicaManager rm;
        // The old name is kept before the editor saves, so a rename can be detected afterwards.
        name = ieName;
        if (editor != null)
        {
            editor.saveElement(this);
            treeModel.nodeChanged(this);
            // When the user has cleared the editor's linked option on a linked IE, the node is
            // detached from its master.
            if (linked && !editor.isLinked())
            {
                detachFromMaster();
            }
        }
        // Refresh the list if the name changed
        if ((!name.equals(ieName)) && treeModel.getInputRoot() == parent)
        {
            rm = treeModel.getReplicaManager();
            if (rm != null)
            {
                rm.refreshList();
            }
        }
        // Pushes the new values to replicas without rebuilding their children. For a nested IE,
        // the parent's replicas are refreshed as well so copies of the enclosing IE pick up the
        // change.
        refreshReplicas(false);
        if (depth > 0)
        {
            if (this.parent instanceof MasterValuesInterface)
            {
                MasterValuesInterface intf = (MasterValuesInterface)this.parent;
                intf.refreshReplicas(false);
            }
        }
    }

    @Override
    public final void notifyInserted(final int index, final ElementNode child)
    {
        // These child notifications are dropped until an editor exists.
        if (editor != null)
        {
            editor.addHeaderPanelAt(index, child.getPanel());
        }
    }

    @Override
    public final void notifyChildChanged(final ElementNode child)
    {
        if (editor != null)
        {
            // Appends the changed child's panel at the end, whatever the child's position in the
            // tree.
            editor.appendChild(child.getPanel());
        }
    }

    @Override
    public final void notifyRemoved(final int index, final ElementNode child)
    {
        if (editor != null)
        {
            editor.removeChild(index, child.getPanel());
        }
    }

    @Override
    protected final InformationElementPanel getPanel()
    {
        // Builds the editor on first use, like getEditor.
        return getEditor();
    }

    /**
     * Null until getEditor first runs; every other use checks for null.
     */
    private InformationElementPanel editor = null;

    /**
     * Guards both the child rebuild in getMasterValues and refreshReplicas on this node against
     * re-entry.
     */
    private boolean refreshing = false;
    /**
     * Static, so it is shared by every IeNode in the process and covers nested expansion in any
     * tree.
     */
    private static final List<IeNode> nestedMasters = new ArrayList<>();

    // Masters IeNode
    public IeNode master = null;
    // Replicas of this IeNode
    private final ArrayList<IeNode> replicas = new ArrayList<>();
    // Tree Model 
    private final MessageTreeModel treeModel;
}
