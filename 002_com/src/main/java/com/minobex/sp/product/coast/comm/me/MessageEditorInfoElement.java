/*
 * Converts message editor definitions to and from a compact XML form. The format methods walk a
 * MessageEditorInfo in a fixed order: its msg_editor element, the shared repository item, optional
 * master fields and master IEs, then each message. They append nested elements into one
 * StringBuilder, and IEs recurse through their contents. The parse methods walk the DOM in the
 * same shape, fill fresh MessageInfoElement, MessageField, MessageHeaderField and
 * MessageDefinition objects, and return false on the first failure. The only instance state is
 * errorMessage, which the parse methods write and callers read through getErrorMessage; after
 * parsing, the editor's protocol attribute object is copied onto its top-level message IEs and
 * master IEs.
 */
package com.minobex.sp.product.coast.comm.me;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class is used to publish and retrieve MessageEditorInfo objects.
 */
public class MessageEditorInfoElement
{

    /**
     * Element and attribute names shared by the writer and the reader, each only one to a few
     * letters long so the XML stays short; changing any value stops XML already written from being
     * read back. ATTR_SUB_IE_OLD is only read, by parseIe, so documents that mark sub-IEs with it
     * still load; the writer emits ATTR_SUB_LEVEL instead.
     */
    public static final String ELEMENT_MSGS = "msg_editors",
            ELEMENT_MSG = "msg",
            ELEMENT_HFIELD = "hf",
            ELEMENT_FIELD = "f",
            ELEMENT_IE = "ie",
            ELEMENT_SUB_IE = "sie",
            ELEMENT_MASTER_FIELDS = "mf",
            ELEMENT_MASTER_IES = "mie",
            ATTR_NAME = "n",
            ATTR_PROTO = "p",
            ATTR_COUNTER_MODE = "cm",
            ATTR_LINKED = "r",
            ATTR_VALUE = "v",
            ATTR_INCR = "inc",
            ATTR_TYPE = "t",
            ATTR_SUB_IE_OLD = "s",
            ATTR_SUB_LEVEL = "lv",
            ATTR_ACTION = "a",
            ATTR_LEN = "l",
            ATTR_DEFAULT_INST = "di",
            ATTR_OVERRIDE_INST = "oi",
            ATTR_CONFIG_INSTANCE = "ci",
            ATTR_CFG_TYPE = "ct",
            ATTR_FORMAT = "fm",
            ATTR_REPLACE_MSG = "rm",
            ATTR_DELAY = "d",
            ATTR_MSG_PROCEDURE = "mp",
            ATTR_OCCURRENCE = "oc",
            ATTR_PDU_INDEX = "pd",
            ATTR_PRES_MANDATORY = "pm",
            ATTR_POSITION = "pos",
            ATTR_IE_FORMAT = "if",
            ATTR_CHOICE = "ch",
            ATTR_SWAP = "swp";

    private static final String ELEMENT_MSG_EDITOR = "msg_editor";


    /**
     * Set by the parse methods when they fail. Callers further up add a generic message only when
     * this is still null, so the most specific message, set deepest in the parse, is the one
     * reported.
     */
    private String errorMessage = null;

    /**
     * Meaningful after a parse method returns false; nothing in this class assigns null back to
     * it, so a later successful call leaves the previous message in place.
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Opening bracket of an element tag; the element name and its attributes are appended after
     * it.
     */
    private static final String START_ELE = "<";

    /**
     * Closes a self-closing element and ends the line; used for fields, header fields and linked
     * IEs, which carry no child elements.
     */
    private static final String END_ELE = " />\n";

    /**
     * The only attribute value read as true for boolean attributes; any other value sets the flag
     * false, and an absent attribute leaves the flag untouched.
     */
    private static final String TRUE_VALUE = "t";

    /** Format an XML string for the specified list of Message Editor definitions
     * 
     * @param list - The specified list of Message Editor definitions
     * @return The XML string
     */
    public final String formatElement(Collection<MessageEditorInfo> list)
    {
        // Wraps every definition in one root whose name matches ELEMENT_MSGS, so parseList accepts
        // the result. An empty list gives just the opening and closing tags, and null entries are
        // skipped by format.
        StringBuilder xml = new StringBuilder();

        xml.append("<msg_editors>\n");

        for (MessageEditorInfo this_info : list)
        {
            format(xml, this_info);
        }

        xml.append("</msg_editors>\n");
        return xml.toString();
    }

    /** Format an XML string for the specified Message Editor definitions
     * 
     * @param info - The specified Message Editor definition
     * @return The XML string
     */
    public final String format(MessageEditorInfo info)
    {
        // Returns an empty string when info is null, because the StringBuilder overload appends
        // nothing in that case.
        StringBuilder xml = new StringBuilder();
        format(xml, info);
        return xml.toString();
    }

    /**
     * Writes one msg_editor element in a fixed order: protocol and counter mode attributes, the
     * repository item, master fields, master IEs, then messages. parseEditorElements accepts the
     * children in any order, but parse rejects an element without the protocol attribute, which
     * this method always writes. Empty master lists are left out entirely rather than written as
     * empty wrappers.
     */
    public final void format(StringBuilder xml, MessageEditorInfo info)
    {
        if (info != null)
        {
            xml.append("<msg_editor");
            XMLHandler.FormatAttribute(xml, ATTR_PROTO, (long) info.protocol);
            XMLHandler.FormatAttribute(xml, ATTR_COUNTER_MODE, (long) info.counterType);
            xml.append(" >\n");

            // The repository item is written by its own element helper, producing the
            // repository_item child that parseEditorElements hands back to the same helper type.
            RepositoryItemInfoElement im = new RepositoryItemInfoElement();
            im.setRepositoryItemInfo(info.getCommon());
            im.formatElement(xml);

            if (!info.masterFields.isEmpty())
            {
                xml.append("<" + ELEMENT_MASTER_FIELDS + ">\n");

                for (MessageField this_field : info.masterFields)
                {
                    formatField(xml, this_field);
                }

                xml.append("</" + ELEMENT_MASTER_FIELDS + ">\n");
            }

            if (!info.masterIes.isEmpty())
            {
                xml.append("<" + ELEMENT_MASTER_IES + ">\n");

                for (MessageInfoElement this_field : info.masterIes)
                {
                    formatIe(xml, this_field);
                }

                xml.append("</" + ELEMENT_MASTER_IES + ">\n");
            }

            // Messages follow the master sections directly with no wrapper element; on reading,
            // each msg child becomes one MessageDefinition in document order.
            for (MessageDefinition this_definition : info.messages)
            {
                formatMessage(xml, this_definition);
            }

            xml.append("</msg_editor>\n");
        }
    }

    /**
     * Writes one msg element: its attributes, then header fields, then body items in stored order.
     * The configured type is written only when overrideType is set, and parseMessage sets
     * overrideType exactly when that attribute is present, so the flag survives a round trip.
     * ATTR_DEFAULT_INST is reused here to carry the message instance.
     */
    private final void formatMessage(StringBuilder xml, MessageDefinition def)
    {
        if (def != null)
        {
            xml.append("<msg");
            // standardType and msgProcedureType are strings, the rest are numbers or booleans,
            // each written through the matching FormatAttribute overload.
            XMLHandler.FormatAttribute(xml, ATTR_TYPE, def.standardType);
            XMLHandler.FormatAttribute(xml, ATTR_REPLACE_MSG, def.replaceMessage);
            XMLHandler.FormatAttribute(xml, ATTR_DELAY, def.delayTime);
            XMLHandler.FormatAttribute(xml, ATTR_MSG_PROCEDURE, def.msgProcedureType);
            if (def.overrideType)
            {
                XMLHandler.FormatAttribute(xml, ATTR_CFG_TYPE, def.configuredType);
            }
            XMLHandler.FormatAttribute(xml, ATTR_DEFAULT_INST, def.instance);
            XMLHandler.FormatAttribute(xml, ATTR_PDU_INDEX, def.pduIndex);
            XMLHandler.FormatAttribute(xml, ATTR_SWAP, def.stackSwap);
            xml.append(">\n");

            // Header fields are written only when overrideHeader is set; parseMessage sets it on
            // reading the first hf child, so a message with no header overrides writes none and
            // reads back without the flag being set.
            if (def.overrideHeader)
            {
                for (MessageHeaderField this_field : def.headerFields)
                {
                    formatHeaderField(xml, this_field);
                }
            }

            // The body mixes fields and IEs in one list. Each item is written according to its
            // runtime type so their relative order is kept, and items of any other type are
            // skipped.
            for (Object this_item : def.body)
            {
                if (this_item instanceof MessageField)
                {
                    formatField(xml, (MessageField) this_item);
                }

                else if (this_item instanceof MessageInfoElement)
                {
                    formatIe(xml, (MessageInfoElement) this_item);
                }
            }

            xml.append("</msg>\n");
        }
    }

    /**
     * Writes one IE and, unless it is linked, its nested fields and sub-IEs recursively. Level 0
     * gives the ie tag and any positive level gives sie, so an IE at level 2 is written as sie
     * with lv carrying 2. A linked IE is written self-closing with only its name, linked flag and
     * level, since parseIe ignores the children of a linked IE anyway.
     */
    private final void formatIe(StringBuilder xml, MessageInfoElement this_ie)
    {
        if (this_ie != null)
        {
            xml.append(START_ELE + ((this_ie.level > 0) ? ELEMENT_SUB_IE : ELEMENT_IE));
            // The IE name is passed through encodeXMLString so characters special in XML stay
            // legal inside the attribute.
            XMLHandler.FormatAttribute(xml, ATTR_NAME, XMLHandler.encodeXMLString(this_ie.name));
            XMLHandler.FormatAttribute(xml, ATTR_LINKED, this_ie.isLinked);
            XMLHandler.FormatAttribute(xml, ATTR_SUB_LEVEL, this_ie.level);

            if (this_ie.isLinked)
            {
                xml.append(END_ELE);
            }
            else
            {
                XMLHandler.FormatAttribute(xml, ATTR_TYPE, this_ie.type);
                XMLHandler.FormatAttribute(xml, ATTR_ACTION, this_ie.action);
                // Occurrence is written only for top-level IEs; sub-IEs never carry oc.
                if (this_ie.level == 0)
                {
                    XMLHandler.FormatAttribute(xml, ATTR_OCCURRENCE, this_ie.occurrence);
                }

                // incLength records whether parseIe saw an l attribute, so an IE read without a
                // length is written back without one.
                if (this_ie.incLength)
                {
                    XMLHandler.FormatAttribute(xml, ATTR_LEN, this_ie.length.longValue());
                }
                // parseIe sets incInstance only when it reads di, so oi and ci are written back
                // only for IEs that also had di.
                if (this_ie.incInstance)
                {
                    XMLHandler.FormatAttribute(xml, ATTR_DEFAULT_INST, this_ie.defaultInstance);
                    XMLHandler.FormatAttribute(xml, ATTR_OVERRIDE_INST, this_ie.overrideInstance);
                    XMLHandler.FormatAttribute(xml, ATTR_CONFIG_INSTANCE, this_ie.configInstance);
                }
                XMLHandler.FormatAttribute(xml, ATTR_PRES_MANDATORY, this_ie.presenceMandatory);
                XMLHandler.FormatAttribute(xml, ATTR_POSITION, this_ie.position);
                // format is unboxed with longValue, so it must be non-null here, while length is
                // only unboxed when incLength is set.
                XMLHandler.FormatAttribute(xml, ATTR_IE_FORMAT, this_ie.format.longValue());
                XMLHandler.FormatAttribute(xml, ATTR_CHOICE, this_ie.choice);
                xml.append(">\n");

                for (Object this_item : this_ie.contents)
                {
                    if (this_item instanceof MessageField)
                    {
                        formatField(xml, (MessageField) this_item);
                    }

                    else if (this_item instanceof MessageInfoElement)
                    {
                        formatIe(xml, (MessageInfoElement) this_item);
                    }
                }

                // Closes with the same tag name chosen when opening, so ie and sie stay paired.
                xml.append("</" + ((this_ie.level > 0) ? ELEMENT_SUB_IE : ELEMENT_IE) + ">\n");
            }
        }
    }

    /**
     * Writes one self-closing f element. A linked field carries only its name and linked flag;
     * format, value and increment are written only for unlinked fields, and parseField leaves them
     * untouched when they are absent.
     */
    private final void formatField(StringBuilder xml, MessageField this_field)
    {
        if (this_field != null)
        {
            xml.append(START_ELE);

            xml.append(ELEMENT_FIELD);
            XMLHandler.FormatAttribute(xml, ATTR_NAME, this_field.name);
            XMLHandler.FormatAttribute(xml, ATTR_LINKED, this_field.isLinked);
            if (!this_field.isLinked)
            {
                XMLHandler.FormatAttribute(xml, ATTR_FORMAT, this_field.format);
                XMLHandler.FormatAttribute(xml, ATTR_VALUE, this_field.value);
                XMLHandler.FormatAttribute(xml, ATTR_INCR, this_field.isIncremented);
            }

            xml.append(END_ELE);
        }
    }

    /**
     * Writes one self-closing hf element with all five attributes; name and value go through
     * encodeXMLString first.
     */
    private final void formatHeaderField(StringBuilder xml, MessageHeaderField this_field)
    {
        if (this_field != null)
        {
            xml.append(START_ELE);

            xml.append(ELEMENT_HFIELD);
            XMLHandler.FormatAttribute(xml, ATTR_NAME, XMLHandler.encodeXMLString(this_field.name));
            XMLHandler.FormatAttribute(xml, ATTR_TYPE, this_field.type);
            XMLHandler.FormatAttribute(xml, ATTR_FORMAT, this_field.format);
            XMLHandler.FormatAttribute(xml, ATTR_VALUE, XMLHandler.encodeXMLString(this_field.value));
            XMLHandler.FormatAttribute(xml, ATTR_INCR, this_field.isIncremented);

            xml.append(END_ELE);
        }
    }

    /** Extract all message editors from the specified msg_editors element
     * 
     * @param editors_node - The msg_editors element
     * @param list - Receives the parsed message editors
     * @return true on success - false on failure
     */
    public final boolean parseList(Node editors_node, Collection<MessageEditorInfo> list)
    {
        // Rejects a null node or one not named msg_editors, setting errorMessage. Every element
        // child is parsed as an editor whatever its name, text and comment nodes are skipped, and
        // parsing stops at the first failing editor. Editors parsed before it stay in list, so a
        // false result can leave list partly filled.
        if (editors_node == null)
        {
            errorMessage = "null msg_editors Element node";
            return false;
        }

        String elementName = editors_node.getNodeName();
        if (!elementName.equals(ELEMENT_MSGS))
        {
            errorMessage = "Do not recognize element: " + editors_node.getNodeName();
            return false;
        }

        // each child element is a message editor
        for (Node this_node = editors_node.getFirstChild(); this_node != null; this_node = this_node.getNextSibling())
        {
            if (this_node.getNodeType() == Node.ELEMENT_NODE)
            {
                // Get the MessageEditorInfo object
                MessageEditorInfo info = new MessageEditorInfo();

                if (!parse(this_node, info))
                {
                    return false;
                }

                list.add(info);
            }
        }

        return true;
    }

    /** Extract the properties of a message editor from the specified element
     * 
     * @param me_node - The msg_editor element
     * @param info - Receives the parsed properties
     * @return true on success - false on failure
     */
    public final boolean parse(Node me_node, MessageEditorInfo info)
    {
        // Reads the msg_editor attributes, then hands the children to parseEditorElements. The
        // protocol attribute is mandatory: without it the method returns false at once. A value
        // such as p="3" is stored as protocol 3 and used to look up protoAttr in
        // MessageEditorInfo.PROTO_ATTRS; this must happen before the children are read, because
        // parseEditorElements copies protoAttr onto the IEs.
        NamedNodeMap attrs = me_node.getAttributes();
        Node item = null;

        int protocol = -1;

        item = attrs.getNamedItem(ATTR_PROTO);

        if (item != null)
        {
            try
            {
                protocol = Integer.parseInt(item.getNodeValue());
            }
            catch (NumberFormatException e)
            {
                errorMessage = "Invalid parameter attribute - protocol " + item.getNodeValue();
                e.printStackTrace();
            }
            catch (DOMException e)
            {
                errorMessage = "Mandatory parameter attribute - protocol " + e.getMessage();
                e.printStackTrace();
            }

            info.protocol = protocol;
            info.protoAttr = MessageEditorInfo.PROTO_ATTRS.get(protocol);
        }

        else
        {
            errorMessage = "Missing mandatory parameter attributes - protocol ";
            return false;
        }

        // Counter mode is optional and stays 0 when the attribute is absent.
        int counter_mode = 0;

        item = attrs.getNamedItem(ATTR_COUNTER_MODE);

        if (item != null)
        {
            try
            {
                counter_mode = Integer.parseInt(item.getNodeValue());
            }
            catch (NumberFormatException e)
            {
                errorMessage = "Invalid parameter attribute - counter type " + item.getNodeValue();
                e.printStackTrace();
            }
            catch (DOMException e)
            {
                errorMessage = "Parameter attribute - counter type " + e.getMessage();
                e.printStackTrace();
            }
        }

        info.counterType = counter_mode;

        return parseEditorElements(me_node, info);
    }

    /** Extract the sub-elements of a message editor from the specified element
     * 
     * @param me_node - The msg_editor element
     * @param info - Receives the parsed sub-elements
     * @return true on success - false on failure
     */
    public final boolean parseEditorElements(Node me_node, MessageEditorInfo info)
    {
        // Dispatches each element child by name to the matching reader; unrecognised names are
        // ignored and sections may come in any order. Master fields and IEs are gathered into
        // temporary lists and appended only after the whole section parses, so a failing section
        // adds nothing to info. On any failure the method returns false at once, and sections read
        // earlier stay in info.
        for (Node node = me_node.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                if ("repository_item".equals(node.getNodeName()))
                {
                    // Get the RepositoryItemInfo object
                    RepositoryItemInfoElement im = new RepositoryItemInfoElement();

                    if (!im.parseElement(node))
                    {
                        errorMessage = "Failed to parse common: " + im.getErrorMessage();
                        return false;
                    }

                    info.setCommon(im.getRepositoryItemInfo());
                }

                else if (ELEMENT_MASTER_FIELDS.equals(node.getNodeName()))
                {
                    ArrayList<MessageField> fields = new ArrayList<MessageField>();
                    if (parseMasterFields(node, fields))
                    {
                        info.masterFields.addAll(fields);
                    }
                    else
                    {
                        if (errorMessage == null)
                        {
                            errorMessage = "Bad Master Fields";
                        }

                        return false;
                    }
                }

                else if (ELEMENT_MASTER_IES.equals(node.getNodeName()))
                {
                    ArrayList<MessageInfoElement> ies = new ArrayList<MessageInfoElement>();
                    if (parseMasterIes(node, ies))
                    {
                        info.masterIes.addAll(ies);

                    }
                    else
                    {
                        if (errorMessage == null)
                        {
                            errorMessage = "Bad Master IEs";
                        }

                        return false;
                    }
                }

                else if (ELEMENT_MSG.equals(node.getNodeName()))
                {
                    MessageDefinition def = new MessageDefinition();
                    if (parseMessage(node, def))
                    {
                        // Make sure protocol attribute set for all IEs
                        for (Object this_item : def.body)
                        {
                            if (this_item instanceof MessageInfoElement)
                            {
                                ((MessageInfoElement) this_item).setProtoAttr(info.protoAttr);
                            }
                        }

                        info.messages.add(def);
                    }
                    else
                    {
                        if (errorMessage == null)
                        {
                            errorMessage = "Bad Messages";
                        }

                        return false;
                    }
                }
            }
        }

        // Master IEs receive the protocol attribute after the loop, once every mie section has
        // been added.
        for (MessageInfoElement this_ie : info.masterIes)
        {
            this_ie.setProtoAttr(info.protoAttr);
        }

        return true;
    }

    /**
     * Collects every f child of an mf element in order; other children, including whitespace text,
     * are skipped. It returns false on the first failing field without setting errorMessage
     * itself, leaving the caller to supply Bad Master Fields.
     */
    private boolean parseMasterFields(Node node, ArrayList<MessageField> fields)
    {
        for (Node f_node = node.getFirstChild(); f_node != null; f_node = f_node.getNextSibling())
        {
            if (ELEMENT_FIELD.equals(f_node.getNodeName()))
            {
                MessageField this_field = new MessageField();

                if (parseField(f_node, this_field))
                {
                    fields.add(this_field);
                }
                else
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Reads every ie child of an mie element through parseIe and collects them in order, stopping
     * at the first failure; other child names are skipped.
     */
    private boolean parseMasterIes(Node node, ArrayList<MessageInfoElement> ies)
    {
        for (Node f_node = node.getFirstChild(); f_node != null; f_node = f_node.getNextSibling())
        {
            if (ELEMENT_IE.equals(f_node.getNodeName()))
            {
                MessageInfoElement this_ie = new MessageInfoElement();

                if (parseIe(f_node, this_ie))
                {
                    ies.add(this_ie);
                }
                else
                {
                    return false;
                }
            }
        }

        return true;
    }
    /**
     * Fills an IE from its attributes, then, if it is not linked, from its children. Attributes
     * are matched by name and unknown ones are ignored. The caught numeric attributes set a
     * specific errorMessage and return false on a bad value, such as l="abc"; lv and t are parsed
     * without a catch, so a non-numeric value there throws NumberFormatException to the caller.
     */
    private boolean parseIe(Node node, MessageInfoElement this_ie)
    {
        NamedNodeMap attrs = node.getAttributes();
        NVPair this_attr = null;

        for (int loop_count = 0; loop_count < attrs.getLength(); loop_count++)
        {
            this_attr = getAttribute(attrs.item(loop_count));

            if (this_attr == null)
            {
                return false;
            }

            if (ATTR_LINKED.equals(this_attr.name))
            {
                this_ie.isLinked = TRUE_VALUE.equals(this_attr.value);
            }

            else if (ATTR_NAME.equals(this_attr.name))
            {
                this_ie.name = this_attr.value;
            }

            else if (ATTR_SUB_IE_OLD.equals(this_attr.name))
            {
                // Backwards compatibility
                if (this_ie.level == 0 && TRUE_VALUE.equals(this_attr.value))
                {
                    this_ie.level = 1;
                }
            }

            else if (ATTR_SUB_LEVEL.equals(this_attr.name))
            {
                this_ie.level = Integer.parseInt(this_attr.value);
            }

            else if (ATTR_TYPE.equals(this_attr.name))
            {
                this_ie.type = Integer.parseInt(this_attr.value);
            }

            else if (ATTR_ACTION.equals(this_attr.name))
            {
                this_ie.action = this_attr.value;
            }

            else if (ATTR_LEN.equals(this_attr.name))
            {
                // incLength is set before the value is parsed so formatIe knows to write the
                // length back; l="12" gives a length of 12.
                this_ie.incLength = true;
                try
                {
                    this_ie.length = new Long(this_attr.value);
                }
                catch (Exception e)
                {
                    errorMessage = "IE Length is not a Long value";
                    return false;
                }

            }

            else if (ATTR_DEFAULT_INST.equals(this_attr.name))
            {
                // Only di switches on incInstance; oi and ci below are stored when present, but
                // formatIe writes them back only when di was also read.
                this_ie.incInstance = true;
                try
                {
                    this_ie.defaultInstance = Integer.parseInt(this_attr.value);
                }
                catch (Exception e)
                {
                    errorMessage = "IE Default Instance is not an Integer value";
                    return false;
                }
            }

            else if (ATTR_OVERRIDE_INST.equals(this_attr.name))
            {
                this_ie.overrideInstance = TRUE_VALUE.equals(this_attr.value);
            }

            else if (ATTR_CONFIG_INSTANCE.equals(this_attr.name))
            {
                try
                {
                    this_ie.configInstance = Integer.parseInt(this_attr.value);
                }
                catch (Exception e)
                {
                    errorMessage = "IE Configured Instance is not an Integer value";
                    return false;
                }
            }

            else if (ATTR_OCCURRENCE.equals(this_attr.name))
            {
                try
                {
                    this_ie.occurrence = Integer.parseInt(this_attr.value);
                }
                catch (Exception e)
                {
                    errorMessage = "IE Occurrence is not an Integer value";
                    return false;
                }
            }

            else if (ATTR_PRES_MANDATORY.equals(this_attr.name))
            {
                this_ie.presenceMandatory = TRUE_VALUE.equals(this_attr.value);
            }

            else if (ATTR_POSITION.equals(this_attr.name))
            {
                try
                {
                    this_ie.position = Integer.parseInt(this_attr.value);
                }
                catch (Exception e)
                {
                    errorMessage = "IE Position is not an Integer value";
                    return false;
                }
            }

            else if (ATTR_IE_FORMAT.equals(this_attr.name))
            {
                try
                {
                    this_ie.format = new Long(this_attr.value);
                }
                catch (Exception e)
                {
                    errorMessage = "IE Format is not a Long value";
                    return false;
                }
            }

            else if (ATTR_CHOICE.equals(this_attr.name))
            {
                try
                {
                    this_ie.choice = Integer.parseInt(this_attr.value);
                }
                catch (Exception e)
                {
                    errorMessage = "IE Choice is not a Integer value";
                    return false;
                }
            }
        }
        // Check if children are fields or sub-IEs
        if (!this_ie.isLinked)
        {
            for (Node f_node = node.getFirstChild(); f_node != null; f_node = f_node.getNextSibling())
            {
                if (ELEMENT_SUB_IE.equals(f_node.getNodeName()))
                {
                    MessageInfoElement sub_ie = new MessageInfoElement();
                    if (!parseIe(f_node, sub_ie))
                    {
                        // A failure inside a nested IE is reported as Bad Sub-IE, replacing any
                        // message the nested call set.
                        errorMessage = "Bad Sub-IE";
                        return false;
                    }

                    this_ie.contents.add(sub_ie);
                }

                else if (ELEMENT_FIELD.equals(f_node.getNodeName()))
                {
                    MessageField field = new MessageField();

                    if (parseField(f_node, field))
                    {
                        this_ie.contents.add(field);
                    }
                    else
                    {
                        errorMessage = "Bad IE Field";
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * Reads f attributes by name into the field and ignores unknown names. No value can fail here,
     * since each one is kept as a string or compared with TRUE_VALUE.
     */
    private boolean parseField(Node node, MessageField this_field)
    {
        NamedNodeMap attrs = node.getAttributes();
        NVPair this_attr = null;

        for (int loop_count = 0; loop_count < attrs.getLength(); loop_count++)
        {
            this_attr = getAttribute(attrs.item(loop_count));

            if (this_attr == null)
            {
                return false;
            }

            if (ATTR_NAME.equals(this_attr.name))
            {
                this_field.name = this_attr.value;
            }

            else if (ATTR_LINKED.equals(this_attr.name))
            {
                this_field.isLinked = TRUE_VALUE.equals(this_attr.value);
            }

            else if (ATTR_FORMAT.equals(this_attr.name))
            {
                this_field.format = this_attr.value;
            }

            else if (ATTR_VALUE.equals(this_attr.name))
            {
                this_field.value = this_attr.value;
            }

            else if (ATTR_INCR.equals(this_attr.name))
            {
                this_field.isIncremented = TRUE_VALUE.equals(this_attr.value);
            }
        }

        return true;
    }

    /**
     * Reads hf attributes the same way as parseField and also takes the type, kept as a string;
     * booleans are true only for TRUE_VALUE.
     */
    private boolean parseHeaderField(Node node, MessageHeaderField this_field)
    {
        NamedNodeMap attrs = node.getAttributes();
        NVPair this_attr = null;

        for (int loop_count = 0; loop_count < attrs.getLength(); loop_count++)
        {
            this_attr = getAttribute(attrs.item(loop_count));

            if (this_attr == null)
            {
                return false;
            }

            if (ATTR_NAME.equals(this_attr.name))
            {
                this_field.name = this_attr.value;
            }

            else if (ATTR_TYPE.equals(this_attr.name))
            {
                this_field.type = this_attr.value;
            }

            else if (ATTR_FORMAT.equals(this_attr.name))
            {
                this_field.format = this_attr.value;
            }

            else if (ATTR_VALUE.equals(this_attr.name))
            {
                this_field.value = this_attr.value;
            }

            else if (ATTR_INCR.equals(this_attr.name))
            {
                this_field.isIncremented = TRUE_VALUE.equals(this_attr.value);
            }
        }

        return true;
    }

    /**
     * Reads msg attributes, then hf, ie and f children, into the definition. The ct, d, di and pd
     * values go through Long.parseLong or Integer.parseInt without a catch, so a malformed number
     * throws NumberFormatException to the caller instead of returning false. Reading ct also sets
     * overrideType, so formatMessage writes it back.
     */
    private boolean parseMessage(Node node, MessageDefinition def)
    {
        NamedNodeMap attrs = node.getAttributes();
        NVPair this_attr = null;

        for (int loop_count = 0; loop_count < attrs.getLength(); loop_count++)
        {
            this_attr = getAttribute(attrs.item(loop_count));

            if (this_attr == null)
            {
                return false;
            }

            if (ATTR_TYPE.equals(this_attr.name))
            {
                def.standardType = this_attr.value;
            }

            else if (ATTR_REPLACE_MSG.equals(this_attr.name))
            {
                def.replaceMessage = TRUE_VALUE.equals(this_attr.value);
            }

            else if (ATTR_CFG_TYPE.equals(this_attr.name))
            {
                def.overrideType = true;
                def.configuredType = Long.parseLong(this_attr.value);
            }

            else if (ATTR_DELAY.equals(this_attr.name))
            {
                def.delayTime = Integer.parseInt(this_attr.value);
            }
            else if (ATTR_DEFAULT_INST.equals(this_attr.name))
            {
                def.instance = Integer.parseInt(this_attr.value);
            }
            else if (ATTR_MSG_PROCEDURE.equals(this_attr.name))
            {
                def.msgProcedureType = this_attr.value;
            }

            else if (ATTR_PDU_INDEX.equals(this_attr.name))
            {
                def.pduIndex = Integer.parseInt(this_attr.value);
            }

            else if (ATTR_SWAP.equals(this_attr.name))
            {
                def.stackSwap = TRUE_VALUE.equals(this_attr.value);
            }
        }

        // The first hf child sets overrideHeader. ie and f children go into body in document
        // order, keeping the mix that formatMessage writes, while text nodes and other element
        // names are skipped.
        for (Node f_node = node.getFirstChild(); f_node != null; f_node = f_node.getNextSibling())
        {
            if (f_node.getNodeType() == Node.ELEMENT_NODE)
            {
                if (ELEMENT_HFIELD.equals(f_node.getNodeName()))
                {
                    def.overrideHeader = true;

                    MessageHeaderField field = new MessageHeaderField();

                    if (parseHeaderField(f_node, field))
                    {
                        def.headerFields.add(field);
                    }
                    else
                    {
                        if (errorMessage == null)
                        {
                            errorMessage = "Bad Header Field";
                        }
                        return false;
                    }
                }

                else if (ELEMENT_IE.equals(f_node.getNodeName()))
                {
                    MessageInfoElement this_ie = new MessageInfoElement();
                    if (parseIe(f_node, this_ie))
                    {
                        def.body.add(this_ie);
                    }
                    else
                    {
                        if (errorMessage == null)
                        {
                            errorMessage = "Bad Message IE";
                        }

                        return false;
                    }

                }

                else if (ELEMENT_FIELD.equals(f_node.getNodeName()))
                {
                    MessageField field = new MessageField();

                    if (parseField(f_node, field))
                    {
                        def.body.add(field);
                    }
                    else
                    {
                        if (errorMessage == null)
                        {
                            errorMessage = "Bad Message Field";
                        }

                        return false;
                    }
                }

            }
        }

        return true;
    }

    /**
     * Wraps a DOM attribute node as a name and value pair; for attribute nodes, getNodeValue gives
     * the value with entity references already resolved by the parser.
     */
    private NVPair getAttribute(Node item)
    {
        return new NVPair(item.getNodeName(), item.getNodeValue());
    }
}
