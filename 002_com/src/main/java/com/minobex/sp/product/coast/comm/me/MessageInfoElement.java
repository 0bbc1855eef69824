/*
 * Models one message information element as a tree node: scalar attributes plus an ordered
 * contents list that holds MessageField and nested MessageInfoElement children. Tcl scripts read
 * and change it through the TclAccessBase hooks (getAttribute, setAttribute, getAllAttributes,
 * create, deleteChild, getChildHandle). dumpTclConfig writes it back out as ls::config and
 * ls::create commands. validate walks the tree recursively against a MessageEditorInfo.Attr
 * prototype. The nesting depth kept in level is set by the parent whenever a child is created,
 * assigned, fetched or validated, and all fields must stay ahead of all nested IEs in contents.
 */
package com.minobex.sp.product.coast.comm.me;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class MessageInfoElement extends TclAccessBase
{
    // Constants
    public static int CALC_LENGTH = -1;
    /**
     * Upper bound for Instance and ConfigInstance in both validate and setAttribute, giving the
     * range 0..255.
     */
    public final static int MAX_INSTANCE = 255;
    /**
     * Upper bound for Length; the lower bound is CALC_LENGTH, so the accepted range is -1..65535,
     * and -1 is also the value length starts with.
     */
    public final static int MAX_LENGTH = 65535;
    public final static String ACTION_ADD = "Add";
    public final static String ACTION_OVERRIDE = "Override";
    public final static String ACTION_REMOVE = "Remove";
    /**
     * The only action strings validate accepts, checked through TclUtil.CheckRange;
     * getAllAttributes and dumpTclConfig compare against ACTION_OVERRIDE to decide whether
     * Occurrence is reported.
     */
    public final static String[] IE_ACTIONS = new String[]
            {ACTION_ADD, ACTION_OVERRIDE, ACTION_REMOVE};

    // NAS IE formats
    public final static Long MIN_IE_FORMAT = 1L;
    public final static Long MAX_IE_FORMAT = 8L;
    public final static Long DEFAULT_IE_FORMAT = 6L;
    /**
     * Pairs each format label with its numeric code in order from 1 to 8, the same span
     * MIN_IE_FORMAT..MAX_IE_FORMAT enforces for the format field.
     */
    public final static NVPair[] IE_FORMATS = new NVPair[]{
            new NVPair("T", MIN_IE_FORMAT),             // 1
            new NVPair("V_1/2", 2L),             // 2
            new NVPair("V", 3L),                 // 3
            new NVPair("TV", 4L),                // 4
            new NVPair("LV", 5L),                // 5
            new NVPair("TLV", DEFAULT_IE_FORMAT),    // 6
            new NVPair("LV-E", 7L),              // 7
            new NVPair("TLV-E", MAX_IE_FORMAT),    // 8
    };

    /**
     * Variable names for TCL communication
     */
    public final static String VN_IE = "Ie_";
    public final static String VN_IE_COUNT = "IeCount";
    public final static String VN_SUB_IE = "SubIe_";
    public final static String VN_SUB_IE_COUNT = "SubIeCount";
    public final static String VN_TYPE = "Type";
    public final static String VN_ACTION = "Action";
    public final static String VN_INSTANCE = "Instance";
    public final static String VN_LENGTH = "Length";
    public final static String VN_OCCUR = "Occurrence";
    public final static String VN_PRESENCE = "Presence";
    public final static String VN_POSITION = "Position";
    public final static String VN_FORMAT = "Format";
    public final static String VN_CHOICE = "Choice";

    // Class Data
    public boolean isLinked = false;
    /**
     * Nesting depth, 0 for a top-level IE; parents overwrite it with their own level plus one, and
     * it is compared against 2 (no prototype) or protoAttr.maxIeLevel before an IE may hold
     * another IE.
     */
    public int level = 0;

    // Attributes
    public int type = 0;
    public String action = ACTION_ADD;
    public boolean incInstance = false;
    public boolean incLength = false;
    /**
     * Boxed so equals compares it with Long.equals; validate and setAttribute allow -1..65535.
     */
    public Long length = (long)CALC_LENGTH;
    /**
     * Only honoured for the Override action; validate rejects it for Add, and Remove skips the
     * check entirely.
     */
    public boolean overrideInstance = false;
    public int defaultInstance = 0;
    public int configInstance = 0;
    /**
     * Only range-checked and reported for a top-level element (level 0) whose action is Override,
     * when the prototype has occurrences.
     */
    public int occurrence = 0;
    public String name = "";
    public boolean presenceMandatory = false;
    /**
     * Range depends on the prototype: 4..255 for NAS, 5..255 for 5G NAS when presence is
     * mandatory, 0..65535 for NGAP.
     */
    public int position = 0;
    public Long format = DEFAULT_IE_FORMAT;
    /**
     * Range 0..255; reported and dumped for NGAP prototypes or when there is no prototype.
     */
    public int choice = 0;

    /**
     * Raw list mixing MessageField and MessageInfoElement in display order; every operation here
     * keeps fields before IEs, and any other item type makes validate fail with Unknown
     * ContentItem.
     */
    public ArrayList contents = new ArrayList();

    // Prototype Attributes
    public MessageEditorInfo.Attr protoAttr;

    /**
     * Creates a new InfoElement with default attributes.
     */
    public MessageInfoElement()
    {
        super("InfoElement");
    }

    /**
     * Copy contructor, does NOT do a deep copy, but links the attributes.
     * @param srcMessageInfoElement the source object to create this object from
     */
    public MessageInfoElement(MessageInfoElement srcMessageInfoElement)
    {
        super("InfoElement");
        name = srcMessageInfoElement.name;
        type = srcMessageInfoElement.type;
        action = srcMessageInfoElement.action;
        incInstance = srcMessageInfoElement.incInstance;
        incLength = srcMessageInfoElement.incLength;
        length = srcMessageInfoElement.length;
        overrideInstance = srcMessageInfoElement.overrideInstance;
        defaultInstance = srcMessageInfoElement.defaultInstance;
        configInstance = srcMessageInfoElement.configInstance;
        occurrence = srcMessageInfoElement.occurrence;
        // The same list object is assigned, so children added or removed through either element
        // show up in both.
        contents = srcMessageInfoElement.contents;
        presenceMandatory = srcMessageInfoElement.presenceMandatory;
        position = srcMessageInfoElement.position;
        format = srcMessageInfoElement.format;
        choice = srcMessageInfoElement.choice;
        // The copy is linked, while level and protoAttr keep their defaults of 0 and null; equals
        // called on it then returns true for any MessageInfoElement.
        isLinked = true;
    }

    /**
     * Returns true if all attributes are the same as the input object's, including all attributes of any children.
     * A linked InfoElement will return always return true.
     * @param obj the object to compare this object to
     * @return true if all attributes are the same as the input object's, including all attributes of any children
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof MessageInfoElement)
        {
            MessageInfoElement ie = (MessageInfoElement) obj;

            // A linked receiver matches any MessageInfoElement without comparing anything; an
            // unlinked receiver compared with a linked argument fails on the isLinked test below.
            if (isLinked) return true;
            else if (!name.equals(ie.name) ||
                     type != ie.type ||
                     isLinked != ie.isLinked ||
                     level != ie.level ||
                     !action.equals(ie.action) ||
                     incInstance != ie.incInstance ||
                     incLength != ie.incLength ||
                     !length.equals(ie.length) ||
                     overrideInstance != ie.overrideInstance ||
                     defaultInstance != ie.defaultInstance ||
                     configInstance != ie.configInstance ||
                     occurrence != ie.occurrence ||
                     presenceMandatory != ie.presenceMandatory ||
                     position != ie.position ||
                     choice != ie.choice ||
                     !format.equals(ie.format))
            {
                // Reached as soon as one scalar attribute differs; level is among them, so two
                // identical subtrees held at different depths are unequal, and name, action,
                // length and format must be non-null on this side.
                return false;
            }

            // Sizes are compared first so the index loop below cannot run past the end of
            // ie.contents.
            if (contents.size() != ie.contents.size()) return false;

            // Compare all Fields and InfoElements
            for (int i = 0; i < contents.size(); i++)
            {
                // Children are compared pairwise by position and both must be the same kind at
                // each index, so [Field, IE] never equals [IE, Field].
                if (contents.get(i) instanceof MessageInfoElement && ie.contents.get(i) instanceof MessageInfoElement)
                {
                    if (!((MessageInfoElement)(contents.get(i))).equals(ie.contents.get(i))) return false;
                }
                else if (contents.get(i) instanceof MessageField && ie.contents.get(i) instanceof MessageField)
                {
                    if (!((MessageField)(contents.get(i))).equals(ie.contents.get(i))) return false;
                }
                else
                {
                    // Mismatched kinds at an index, or an item of any other type, makes the whole
                    // comparison false.
                    return false;
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns a non-linked copy of this object.
     * @return a non-linked copy of this object
     */
    public MessageInfoElement copyFrom()
    {
        // Unlike the copy constructor this builds a fresh contents list and copies every child
        // recursively; isLinked and level are copied as they are, while protoAttr is left null.
        MessageInfoElement ie = new MessageInfoElement();
        ie.action = this.action;
        ie.configInstance = this.configInstance;
        ie.defaultInstance = this.defaultInstance;
        ie.incInstance = this.incInstance;
        ie.incLength = this.incLength;
        ie.isLinked = this.isLinked;
        ie.level = this.level;
        ie.length = this.length;
        ie.name = this.name;
        ie.overrideInstance = this.overrideInstance;
        ie.type = this.type;
        ie.occurrence = this.occurrence;
        ie.presenceMandatory = this.presenceMandatory;
        ie.position = this.position;
        ie.format = this.format;
        ie.choice = this.choice;
        // Recursive copy for all Fields and InfoElements
        for (int i=0; i<this.contents.size(); i++)
        {
            // Items that are neither a MessageField nor a MessageInfoElement are dropped from the
            // copy.
            if (this.contents.get(i) instanceof MessageField)
            {
                ie.contents.add(((MessageField)(this.contents.get(i))).copyFrom());
            }
            else if (this.contents.get(i) instanceof MessageInfoElement)
            {
                ie.contents.add(((MessageInfoElement)(this.contents.get(i))).copyFrom());
            }
        }
        return ie;
    }


    /**
     * Validates this InfoElement's attributes and allowable place in the InfoElement structure.
     *
     * @param attr the prototype attributes
     * @param protoIe the list of prototype InfoElements (to verify linked IEs)
     * @param protoFields the list of protocol fields (to verify linked Fields)
     * @return an error message of the first attribute that is out of range, or null if valid
     */
    public String validate(MessageEditorInfo.Attr attr, ArrayList<MessageInfoElement> protoIe, ArrayList<MessageField> protoFields) throws TclException
    {
        // err is only set from a child's validate call and any non-null value is returned at once,
        // so the method returns null exactly when everything passed.
        String err = null;
        // Index of the first nested IE and of the last field, used after the loop to check
        // ordering; -1 means none seen.
        int firstIeIndex = -1;
        int lastFieldIndex = -1;

        // Checked before the linked test, so a linked element also needs a non-empty name.
        if (name == null || name.length() == 0) return "Name is invalid";

        // Independent of IsLinked
        if (isLinked)
        {
            // Verify it is found
            if (protoIe != null && MessageEditorInfo.FindMasterIe(this, protoIe) == null) return "Unable to find MasterIE for " + name;
        }
        else
        {
            // For an unlinked element the checks run in this order and the first failing one's
            // message is returned; for example type 300 with attr.maxIeType 255 returns the
            // Strings.GTEandLTE text for Type between 0 and 255.
            if (type < 0 || type > attr.maxIeType) return Strings.GTEandLTE("Type", "0", String.valueOf(attr.maxIeType));
            // A bad action is reported through CheckRange and the declared TclException, not
            // through the returned message like the checks around it.
            TclUtil.CheckRange("Action", action, IE_ACTIONS);
            if (attr.hasInstance)
            {
                // validate changes the object here: a prototype that requires an instance switches
                // incInstance on, and it stays on even if a later check fails.
                if (attr.instanceMandatory) incInstance = true;
                // The instance value is only range-checked when it is included, so an out-of-range
                // defaultInstance with incInstance false passes.
                if (incInstance && (defaultInstance < 0 || defaultInstance > MAX_INSTANCE)) return Strings.GTEandLTE("Instance", "0", String.valueOf(MAX_INSTANCE));
            }
            // Remove skips the instance override and length checks.
            if (!ACTION_REMOVE.equals(action))
            {
                if (overrideInstance)
                {
                    // Remove was excluded above and Add is rejected here, so only Override reaches
                    // the configInstance range check.
                    if (ACTION_ADD.equals(action)) return "Instance can only be overridden when action is " + ACTION_OVERRIDE;
                    else if (configInstance < 0 || configInstance > MAX_INSTANCE) return Strings.GTEandLTE("ConfigInstance", "0", String.valueOf(MAX_INSTANCE));
                }
                if (attr.hasFieldLength)
                {
                    // Same write-back as for the instance: a prototype that requires a length
                    // forces incLength to true.
                    if (attr.lengthMandatory) incLength = true;
                    // -1 passes as the lowest value; -2 or 70000 fail with the message for
                    // -1..65535.
                    if (incLength && (length < CALC_LENGTH || length > MAX_LENGTH)) return Strings.GTEandLTE("Length", "-1", String.valueOf(MAX_LENGTH));
                }
            }

            // Matches the condition getAllAttributes and dumpTclConfig use before they report
            // Occurrence.
            if (attr.hasOccurrence && level == 0 && ACTION_OVERRIDE.equals(action))
            {
                if (occurrence < 0 || occurrence > attr.maxOccurrence) return Strings.GTEandLTE("Occurrence", "0", String.valueOf(attr.maxOccurrence));
            }
            if (attr.is5gNas || attr.isNas)
            {
                if (presenceMandatory)
                {
                    // A NAS element must have position 4 to 255, any other (5G NAS) 5 to 255.
                    if (attr.isNas)
                    {
                        // When both isNas and is5gNas are set the isNas branch wins; for example
                        // position 4 passes for NAS but would fail under the 5G NAS range 5..255.
                        if (position < 4 || position > 255) return Strings.GTEandLTE("Position", "4", "255");
                    }
                    else
                    {
                        if (position < 5 || position > 255) return Strings.GTEandLTE("Position", "5", "255");
                    }
                    // A mandatory-presence element must also be an Override with type 0; these run
                    // after the position check, so a bad position is reported first.
                    if (!ACTION_OVERRIDE.equals(action)) return "Action must be " + ACTION_OVERRIDE + " when Presence is Mandatory";
                    if (type != 0) return "Type must be 0 when Presence is Mandatory";
                }
                // Format is checked for every NAS or 5G NAS element whether or not presence is
                // mandatory, unboxing the Long against 1..8.
                if (format < MIN_IE_FORMAT || format > MAX_IE_FORMAT) return Strings.GTEandLTE("Format", String.valueOf(MIN_IE_FORMAT), String.valueOf(MAX_IE_FORMAT));
            }
            if (attr.isNgap)
            {
                // These NGAP checks are independent of the NAS block, so a prototype with several
                // flags set must satisfy every block that applies.
                if (position < 0 || position > 65535) return Strings.GTEandLTE("Position", "0", "65535");
                if (choice < 0 || choice > 255) return Strings.GTEandLTE("Choice", "0", "255");
            }

            // Validate Content
            for (int i = 0; i < contents.size(); i++)
            {
                Object content = contents.get(i);
                if (content instanceof MessageField)
                {
                    // Overwritten on each field, so after the loop it holds the index of the last
                    // field.
                    lastFieldIndex = i;
                    err = ((MessageField) content).validate(protoFields);
                    if (err != null) return "ContentItem" + i + ": " + err;
                }
                else if (content instanceof MessageInfoElement)
                {
                    // With no prototype an IE at level 2 or deeper may not contain IEs, allowing
                    // levels 0, 1 and 2; otherwise the limit is protoAttr.maxIeLevel.
                    if (protoAttr == null)
                    {
                        if (level >= 2)
                        {
                            return "ContentItem" + i + ": Cannot nest IEs more than 2 levels";
                        }
                    }
                    else if (level >= protoAttr.maxIeLevel)
                    {
                        return "ContentItem" + i + ": Cannot nest IEs more than " + protoAttr.maxIeLevel + " levels for this protocol";
                    }

                    // Only the first IE is recorded; later IEs leave it unchanged.
                    if (firstIeIndex < 0) firstIeIndex = i;

                    ((MessageInfoElement) content).level = level+1;
                    // The child's level was set just before this call so its own depth check sees
                    // the right value; nested errors gain one prefix per level, e.g. ContentItem2:
                    // ContentItem0: Name is invalid.
                    err = ((MessageInfoElement) content).validate(attr, protoIe, protoFields);
                    if (err != null) return "ContentItem" + i + ": " + err;
                }
                else
                {
                    return "Unknown ContentItem";
                }
            }

            // All fields must be first if IEs
            if (firstIeIndex != -1 && lastFieldIndex > firstIeIndex)
            {
                // For example [Field, IE, Field] gives firstIeIndex 1 and lastFieldIndex 2, so the
                // check fails.
                return "All fields must be positioned before the first IE";
            }
        }
        return err;
    }

    /**
     * @return the InfoElement name, or 'Unnamed IE' if none
     */
    @Override
    public String toString()
    {
        // A null name and an empty name both give the fallback label.
        return ((name == null || name.length() <= 0) ? "Unnamed IE" : name);
    }

    /**
     * Sets the prototype attributes for this IE along with all child IEs.
     *
     * @param newAttr the prototype attributes
     */
    public void setProtoAttr(MessageEditorInfo.Attr newAttr)
    {
        protoAttr = newAttr;
        for (int i=0; i<contents.size(); i++)
        {
            // Fields are skipped; every nested IE at any depth gets the same prototype object.
            if (!(contents.get(i) instanceof MessageField) && contents.get(i) instanceof MessageInfoElement)
            {
                ((MessageInfoElement)contents.get(i)).setProtoAttr(newAttr);
            }
        }
    }

    /**
     * Builds the full attribute list in a fixed order; a linked element reports only Class,
     * IsLinked, Name and Type, and no children.
     */
    @Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil attrs = new TclUtil();

        if (!isLinked)
        {
            attrs.add("Action", action);
            // Choice is listed only when there is no prototype or the prototype is NGAP.
            if (protoAttr == null || protoAttr.isNgap) attrs.add("Choice", choice);
        }
        attrs.add("Class", tclName);
        if (!isLinked)
        {
            if (incInstance)
            {
                // ConfigInstance is listed only when incInstance and overrideInstance are both
                // true.
                if (overrideInstance) attrs.add("ConfigInstance", configInstance);
            }
            if (protoAttr == null || protoAttr.is5gNas || protoAttr.isNas) attrs.add("Format", format);
            attrs.add("IncInstance", incInstance);
            attrs.add("IncLength", incLength);
            if (incInstance) attrs.add("Instance", defaultInstance);
        }
        attrs.add("IsLinked", isLinked);
        if (!isLinked)
        {
            // Unboxed so the list gets a plain long value.
            if (incLength) attrs.add("Length", length.longValue());
        }
        attrs.add("Name", name);
        if (!isLinked)
        {
            if (incInstance) attrs.add("OverrideInstance", overrideInstance);
            // Uses the same rule as validate for Occurrence, but with no prototype it is always
            // listed.
            if (protoAttr == null ||
                (protoAttr.hasOccurrence && level == 0 && ACTION_OVERRIDE.equals(action))) attrs.add("Occurrence", occurrence);
            // With no prototype or a NAS kind, Position appears only when presence is mandatory;
            // an NGAP prototype that is not NAS lists both values unconditionally.
            if (protoAttr == null || protoAttr.is5gNas || protoAttr.isNas)
            {
                attrs.add("PresenceMandatory", presenceMandatory);
                if (presenceMandatory) attrs.add("Position", position);
            }
            else if (protoAttr == null || protoAttr.isNgap)
            {
                attrs.add("PresenceMandatory", presenceMandatory);
                attrs.add("Position", position);
            }
        }
        attrs.add("Type", type);

        if (!isLinked)
        {
            // List of Contentitem names
            TclUtil content = new TclUtil();
            for (int i = 0; i < contents.size(); i++)
            {
                // Each child object goes in under ContentItem plus its index, e.g. ContentItem0
                // and ContentItem1, and the whole set is wrapped in a children pair.
                content.add("ContentItem" + i, contents.get(i));
            }
            attrs.add(TclUtil.CreatePair("children", content.getList()));
        }

        return attrs.getList();
    }

    /**
     * Names are matched case-insensitively; Name, Type and IsLinked are always writable, but once
     * isLinked is true any other name throws, so IsLinked must be set after the other attributes.
     */
    @Override
    public void setAttribute(TclJavaObjectRef attr, TclObject value) throws TclException
    {
        String attrName = attr.name.toLowerCase();

        if (attrName.equals("name"))
        {
            name = value.toString();
        }
        else if (attrName.equals("type"))
        {
            type = TclUtil.ParseInt(value);
        }
        else if (attrName.equals("islinked"))
        {
            isLinked = TclUtil.ParseBoolean(value);
        }
        else if (isLinked)
        {
            throw TclUtil.GenericException(attrName + " has no meaning when IsLinked");
        }
        else if (attrName.equals("action"))
        {
            action = value.toString();
        }
        else if (attrName.equals("incinstance"))
        {
            incInstance = TclUtil.ParseBoolean(value);
        }
        else if (attrName.equals("instance"))
        {
            // incInstance is set before the range check, so it stays true even when the value is
            // rejected and defaultInstance keeps its old value.
            incInstance = true;      // if setting the instance than includeinstance must be true
            int i = TclUtil.ParseInt(value);
            TclUtil.CheckRange("Instance", (long) i, new Long(0), new Long(MAX_INSTANCE));
            defaultInstance = i;
        }
        else if (attrName.equals("overrideinstance"))
        {
            overrideInstance = TclUtil.ParseBoolean(value);
        }
        else if (attrName.equals("configinstance"))
        {
            // As with Instance, overrideInstance is switched on before the range check runs.
            overrideInstance = true;  // if setting the instance than override instance must be true
            int i = TclUtil.ParseInt(value);
            TclUtil.CheckRange("ConfigInstance", (long) i, new Long(0), new Long(MAX_INSTANCE));
            configInstance = i;
        }
        else if (attrName.equals("inclength"))
        {
            incLength = TclUtil.ParseBoolean(value);
        }
        else if (attrName.equals("length"))
        {
            // The value is parsed once for the -1..65535 check and again for the assignment, and
            // is boxed into length as a Long.
            incLength = true;      // if setting the length than includeLength must be true
            TclUtil.CheckRange("Length", (long) TclUtil.ParseInt(value), new Long(CALC_LENGTH), new Long(MAX_LENGTH));
            length = new Long(TclUtil.ParseInt(value));
        }
        else if (attrName.equals("occurrence"))
        {
            int i = TclUtil.ParseInt(value);
            // With no protoAttr the occurrence has no upper limit here.
            TclUtil.CheckRange("Occurrence", (long) i, new Long(0), new Long(protoAttr == null ? Integer.MAX_VALUE : protoAttr.maxOccurrence));
            occurrence = i;
        }
        else if (attrName.equals("presencemandatory"))
        {
            presenceMandatory = TclUtil.ParseBoolean(value);
        }
        else if (attrName.equals("position"))
        {
            int i = TclUtil.ParseInt(value);
            // 5G NAS is tested before NAS, the reverse of validate, so with both flags set the
            // range is 5..255; with no prototype or another kind it is 0..65535.
            if (protoAttr != null && protoAttr.is5gNas) TclUtil.CheckRange("Position", (long) i, new Long(5), new Long(255));
            else if (protoAttr != null && protoAttr.isNas) TclUtil.CheckRange("Position", (long) i, new Long(4), new Long(255));
            else TclUtil.CheckRange("Position", (long) i, new Long(0), new Long(65535));
            position = i;
        }
        else if (attrName.equals("format"))
        {
            // Same 1..8 range validate uses; the parsed int is boxed into format.
            TclUtil.CheckRange("Format", (long) TclUtil.ParseInt(value), new Long(MIN_IE_FORMAT), new Long(MAX_IE_FORMAT));
            format = new Long(TclUtil.ParseInt(value));
        }
        else if (attrName.equals("choice"))
        {
            int i = TclUtil.ParseInt(value);
            TclUtil.CheckRange("Choice", (long) i, new Long(0), new Long(255));
            choice = i;
        }
        else if (attrName.startsWith("children"))
        {
            // The value string is resolved to an existing object with TclUtil.GetObject; the
            // insertion point comes from attr.index, and an index outside 0..size-1 appends.
            String contentItem = TclUtil.ParseChild(attrName);
            int contentItemIndex = attr.index;
            Object encObj = TclUtil.GetObject(value.toString());
            if (encObj instanceof MessageInfoElement)
            {
                if (protoAttr == null)
                {
                    if (this.level >= 2)
                    {
                        throw TclUtil.GenericException("Cannot nest IEs more than 2 levels");
                    }
                }
                else if (this.level >= protoAttr.maxIeLevel)
                {
                    throw TclUtil.GenericException("Cannot nest IEs more than " + protoAttr.maxIeLevel + " levels for this protocol");
                }
                // The assigned IE is copied with copyFrom, so later changes to the source object
                // do not reach this tree; the copy takes this element's prototype and its level
                // plus one.
                MessageInfoElement ie = ((MessageInfoElement)encObj).copyFrom();
                ie.level = this.level+1;
                ie.protoAttr = protoAttr;

                // The copy is refused if contains finds it, or a linked IE with the same name, in
                // either direction; a hierarchy deeper than 10 levels also counts as a match.
                if (ie == this || ie.contains(this, 0) || this.contains(ie, 0))
                {
                    throw TclUtil.GenericException("InfoElement already exists in heirarchy, endless loop");
                }
                if (contentItemIndex < 0 || contentItemIndex >= contents.size()) contents.add(ie);
                else
                {
                    // An IE may not be inserted where a field currently sits, since it would land
                    // ahead of it; with [F, F, IE], index 1 fails and index 2 gives [F, F, newIE,
                    // IE].
                    if (contents.size() > contentItemIndex && contents.get(contentItemIndex) instanceof MessageField)
                    {
                        throw TclUtil.GenericException("Cannot add InfoElement before any Fields");
                    }
                    contents.add(contentItemIndex, ie);
                }
            }
            else if (encObj instanceof MessageField)
            {
                MessageField field = ((MessageField)encObj).copyFrom();
                if (contentItemIndex < 0 || contentItemIndex >= contents.size()) contents.add(field);
                else
                {
                    // A field may not be inserted right after an IE; with [F, IE, IE], index 2
                    // fails because item 1 is an IE, while index 1 gives [F, newF, IE, IE].
                    if (contentItemIndex > 0 && contents.size() >= contentItemIndex && contents.get(contentItemIndex-1) instanceof MessageInfoElement)
                    {
                        throw TclUtil.GenericException("Cannot add Field after any InfoElements");
                    }
                    contents.add(contentItemIndex, field);
                }
            }
            else
            {
                throw TclUtil.UnknownChild("InfoElement", contentItem);
            }
        }
        else
        {
            // Reached only for unlinked elements with an unrecognised name.
            throw TclUtil.UnknownWritableAttribute(tclName, attr.name);
        }
    }

    /**
     * Reads one attribute by lowercase name; for a linked element only Class, Name, Type and
     * IsLinked resolve, and any other name falls through to the UnknownAttribute exception at the
     * end.
     */
    @Override
    public TclObject getAttribute(TclJavaObjectRef attr) throws TclException
    {
        String attrName = attr.name.toLowerCase();
        int attrIndex = attr.index;

        if (attrName.equals("class"))
        {
            return TclUtil.CreatePair("Class", tclName);
        }
        else if (attrName.equals("name"))
        {
            return TclUtil.CreatePair("Name", name);
        }
        else if (attrName.equals("type"))
        {
            return TclUtil.CreatePair("Type", type);
        }
        else if (attrName.equals("islinked"))
        {
            return TclUtil.CreatePair("IsLinked", isLinked);
        }
        else if (!isLinked)
        {
            if (attrName.equals("action"))
            {
                return TclUtil.CreatePair("Action", action);
            }
            else if (attrName.equals("incinstance"))
            {
                return TclUtil.CreatePair("IncInstance", incInstance);
            }
            else if (attrName.equals("instance"))
            {
                return TclUtil.CreatePair("Instance", defaultInstance);
            }
            else if (attrName.equals("overrideinstance"))
            {
                return TclUtil.CreatePair("OverrideInstance", overrideInstance);
            }
            else if (attrName.equals("configinstance"))
            {
                return TclUtil.CreatePair("ConfigInstance", configInstance);
            }
            else if (attrName.equals("inclength"))
            {
                return TclUtil.CreatePair("IncLength", incLength);
            }
            else if (attrName.equals("length"))
            {
                // Unlike getAllAttributes, this returns Length, Instance and ConfigInstance even
                // when their include flags are off.
                return TclUtil.CreatePair("Length", length.longValue());
            }
            else if (attrName.equals("occurrence"))
            {
                return TclUtil.CreatePair("Occurrence", occurrence);
            }
            else if (attrName.equals("presencemandatory"))
            {
                return TclUtil.CreatePair("PresenceMandatory", presenceMandatory);
            }
            else if (attrName.equals("position"))
            {
                return TclUtil.CreatePair("Position", position);
            }
            else if (attrName.equals("format"))
            {
                return TclUtil.CreatePair("Format", format);
            }
            else if (attrName.equals("choice"))
            {
                return TclUtil.CreatePair("Choice", choice);
            }
            else if (attrName.equals("children") || attrName.startsWith("children-"))
            {
                // A bare children name returns the whole ContentItem list; a children- name with a
                // child part returns the single item at attr.index, e.g. index 3 with two items
                // throws NoChildAt.
                String contentitem = TclUtil.ParseChild(attrName);

                if (!contentitem.isEmpty())    // child being queried
                {
                    // getChild also refreshes a nested IE's level before it is returned.
                    if (attrIndex < contents.size()) return TclUtil.CreatePair("ContentItem" + attrIndex, getChild(attrIndex));
                    else throw TclUtil.NoChildAt("ContentItem", attrIndex);
                }
                else    // parent being queried, return list of names
                {
                    TclUtil content = new TclUtil();
                    for (int i=0; i<contents.size(); i++)
                    {
                        content.add("ContentItem"+i, getChild(i));
                    }
                    return content.getList();
                }
            }
        }
        throw TclUtil.UnknownAttribute(tclName, attrName);
    }

    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> elist) throws TclException
    {
        TclUtil.DisplayTrace(elist);

        // Get and verify the component index
        TclJavaObjectRef element = elist.get(0);
        // Zero and negative indexes both map to 0, so ContentItem(-1) resolves to the first item;
        // only the first entry of elist is read.
        int index = (element.index <= 0 ? 0 : element.index);

        String e = element.name.toLowerCase();

        // If we are querying a child
        if (e.equals("contentitem"))
        {
            if (index < contents.size())
            {
                return getChild(index);
            }
            else
            {
                throw TclUtil.NoChildAt("ContentItem", index);
            }
        }
        throw TclUtil.UnknownChild(tclName, e);
    }

    @Override
    public void deleteChild(TclJavaObjectRef child) throws TclException
    {
        // Applies the same index clamping as getChildHandle before TclUtil.DeleteListItem removes
        // the entry.
        int index = (child.index <= 0 ? 0 : child.index);
        String type = child.name.toLowerCase();

        if ("contentitem".equals(type))
        {
            TclUtil.DeleteListItem(contents, index, "ContentItem");
        }
        else
        {
            throw TclUtil.UndeletableChild(tclName, type);
        }
    }

    @Override
    public TclAccess create(String childClass, TclObject... pairs) throws TclException
    {
        TclAccess rv;
        childClass = childClass.toLowerCase();

        // Accepts both the bare class name and the -contentitem- prefixed form, in any letter
        // case.
        if ("infoelement".equals(childClass) || "-contentitem-infoelement".equals(childClass))
        {
            // Same nesting limit as validate and setAttribute, checked against this element's
            // level before the child exists.
            if (protoAttr == null)
            {
                if (level >= 2)
                {
                    throw TclUtil.GenericException("Cannot nest IEs more than 2 levels");
                }
            }
            else if (level >= protoAttr.maxIeLevel)
            {
                throw TclUtil.GenericException("Cannot nest IEs more than " + protoAttr.maxIeLevel + " levels for this protocol");
            }
            MessageInfoElement ie = new MessageInfoElement();
            ie.protoAttr = protoAttr;
            ie.level = level+1;
            // New IEs always go to the end, which keeps every field ahead of every IE.
            contents.add(ie);
            rv = ie;
        }
        else if ("field".equals(childClass) || "-contentitem-field".equals(childClass))
        {
            MessageField f = new MessageField();
            // Add into the first available spot, before any IEs
            int i = 0;
            while (i < contents.size() && !(contents.get(i) instanceof MessageInfoElement)) i++;
            contents.add(i, f);
            rv = f;
        }
        else
        {
            throw TclUtil.UnknownChild(tclName, childClass);
        }

        return rv;
    }

    /**
     * Dumps this object to the TCL configuration file.
     * @param parent the full TCL container string
     * @param sb the configuration string builder
     */
    public void dumpTclConfig(String parent, StringBuilder sb)
    {
        final String CONFIG_CLASS = "InfoElement";

        // Each setting becomes its own ls::config <parent> -Attr value line; Name is escaped for
        // Tcl and quoted, and Action is quoted.
        String c = "\nls::config " + parent;
        sb.append(c + " -Name \"");
        sb.append(XMLHandler.EscapeForTcl(name) + "\"");
        sb.append(c + " -IsLinked " + isLinked);
        // A linked element writes only Name and IsLinked, and its contents are not dumped.
        if (!isLinked)
        {
            sb.append(c + " -Type " + type);
            sb.append(c + " -Action \"");
            sb.append(action + "\"");
            if (protoAttr == null || protoAttr.hasInstance)
            {
                // This writes incInstance back to the object; with no prototype it is forced to
                // true, so Instance and OverrideInstance are always written.
                if (protoAttr == null || protoAttr.instanceMandatory) incInstance = true;
                sb.append(c + " -IncInstance " + incInstance);
                if (incInstance)
                {
                    sb.append(c + " -Instance " + defaultInstance);
                    sb.append(c + " -OverrideInstance " + overrideInstance);
                    if (overrideInstance)
                    {
                        sb.append(c + " -ConfigInstance " + configInstance);
                    }
                }
            }
            if (protoAttr == null || protoAttr.hasFieldLength)
            {
                // Same write-back for incLength: no prototype or a mandatory length forces it on,
                // so Length is written.
                if (protoAttr == null || protoAttr.lengthMandatory) incLength = true;
                sb.append(c + " -IncLength " + incLength);
                if (incLength)
                {
                    sb.append(c + " -Length " + length);
                }
            }
            if (protoAttr == null || (protoAttr.hasOccurrence && level == 0 && ACTION_OVERRIDE.equals(action)))
            {
                sb.append(c + " -Occurrence " + occurrence);
            }
            if (protoAttr == null || protoAttr.is5gNas || protoAttr.isNas)
            {
                sb.append(c + " -PresenceMandatory " + presenceMandatory);
                if (presenceMandatory)
                {
                    sb.append(c + " -Position " + position);
                }
                sb.append(c + " -Format " + format);
            }
            // With no prototype both this block and the NAS block above run, so PresenceMandatory
            // and Position can each appear twice.
            if (protoAttr == null || protoAttr.isNgap)
            {
                sb.append(c + " -PresenceMandatory " + presenceMandatory);
                sb.append(c + " -Position " + position);
                sb.append(c + " -Choice " + choice);
            }
            sb.append("\n");

            if (!contents.isEmpty())
            {
                for(int i = 0; i < contents.size(); i++)
                {
                    Object o = contents.get(i);
                    if (o instanceof MessageField)
                    {
                        MessageField f = (MessageField)o;
                        // Children are created and then configured at parent.ContentItem(i);
                        // because fields precede IEs in contents, and create puts fields before
                        // IEs and IEs at the end, replaying the lines in order gives each child
                        // index i.
                        sb.append("\nset field_ [ls::create Field -under " + parent + "]");
                        f.dumpTclConfig(parent + ".ContentItem(" + i + ")", sb);
                    }
                    else if (o instanceof MessageInfoElement)
                    {
                        MessageInfoElement ie = (MessageInfoElement)o;
                        sb.append("\nset subie_ [ls::create " + CONFIG_CLASS + " -under " + parent + "]");
                        ie.dumpTclConfig(parent + ".ContentItem(" + i + ")", sb);
                    }
                }
            }
        }
    }

    /**
     * Gets the TclAccess child class at the given index.
     * @param index the index of the child content
     * @return the specified TclAccess class
     * @throws TclException thrown if the child is of an unknown type
     */
    private TclAccess getChild(int index) throws TclException
    {
        Object obj = contents.get(index);
        if (obj instanceof MessageField) return (MessageField) obj;
        else if (obj instanceof MessageInfoElement)
        {
            MessageInfoElement ie = (MessageInfoElement) obj;
            // Fetching a nested IE resets its depth to this level plus one, so later nesting
            // checks made through that child use the right level.
            ie.level = this.level+1;
            return (MessageInfoElement) obj;
        }
        else throw TclUtil.UnknownChild(tclName, "ContentItem" + index);
    }

    /**
     * Returns true if the given InfoElement (or a linked IE of the same name) is found in this
     * InfoElement's heirarchy, or if the nesting is deeper than 10 levels.
     *
     * @param ie the InfoElement to search for in this InfoElements heirarchy
     * @param level the nested level
     * @return true if the given InfoElement is found in this heirarchy
     */
    private boolean contains(MessageInfoElement ie, int level)
    {
        // Depth beyond 10 counts as found, which stops the search and makes setAttribute refuse
        // the insert.
        if (level > 10) return true;
        else
        {
            for (Object field : contents)
            {
                // Identity comparison, not equals, so a copy of a child does not count as the
                // child itself.
                if (field == ie) return true;
                else if (field instanceof MessageInfoElement)
                {
                    MessageInfoElement fieldIe = (MessageInfoElement)field;
                    // Two linked IEs with the same name count as the same element, even when they
                    // are different objects.
                    if (ie.isLinked && fieldIe.isLinked && ie.name.equals(fieldIe.name)) return true;
                    if (fieldIe.contains(ie, level+1)) return true;
                }
            }
        }
        return false;
    }
}
