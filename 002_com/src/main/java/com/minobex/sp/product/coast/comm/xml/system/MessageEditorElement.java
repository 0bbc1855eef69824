/*
 * Serialises a MessageEditorInfo into a compact XML fragment and rebuilds one from a DOM node.
 * formatEditor writes optional master field and master IE sections, then one msg element per
 * message definition, recursing through formatMessage, formatIe and formatField. parseEditor reads
 * the same tag set back through parseMessage, parseIe, parseField and parseHeaderField. Tag and
 * attribute names are the short constants below, and a boolean attribute reads as true only when
 * its value is "t". The only instance state is errorMessage: a failed parse fills it in and
 * nothing here clears it, so a reused instance keeps an earlier error.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.me.MessageDefinition;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfo;
import com.minobex.sp.product.coast.comm.me.MessageField;
import com.minobex.sp.product.coast.comm.me.MessageHeaderField;
import com.minobex.sp.product.coast.comm.me.MessageInfoElement;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MessageEditorElement
{
    // Element tag values
    public static final String ELEMENT_MSG = "msg";
    /**
     * hf holds a MessageHeaderField, f a MessageField, ie a top-level IE and sie a nested IE; mf
     * and mie wrap the two master lists.
     */
    public static final String ELEMENT_HFIELD = "hf";
    public static final String ELEMENT_FIELD = "f";
    public static final String ELEMENT_IE = "ie";
    public static final String ELEMENT_SUB_IE = "sie";
    public static final String ELEMENT_MASTER_FIELDS = "mf";
    public static final String ELEMENT_MASTER_IES = "mie";
    
    // Attribute values for above tags
    public static final String ATTR_NAME = "n";
    /**
     * A field or IE whose r value is t is linked, and is written with only its name and r (plus lv
     * for IEs).
     */
    public static final String ATTR_LINKED = "r";
    public static final String ATTR_VALUE = "v";
    public static final String ATTR_INCR = "inc";
    public static final String ATTR_TYPE = "t";
    /**
     * s is only read, never written: a value of t raises level from 0 to 1, and lv overwrites
     * level whenever lv is read later.
     */
    public static final String ATTR_SUB_IE_OLD = "s";
    public static final String ATTR_SUB_LEVEL = "lv";
    public static final String ATTR_ACTION = "a";
    public static final String ATTR_LEN = "l";
    public static final String ATTR_DEFAULT_INST = "di";
    public static final String ATTR_OVERRIDE_INST = "oi";
    public static final String ATTR_CONFIG_INSTANCE = "ci";
    public static final String ATTR_CFG_TYPE = "ct";
    public static final String ATTR_FORMAT = "fm";
    public static final String ATTR_REPLACE_MSG = "rm";
    public static final String ATTR_DELAY = "d";
    
    // Constants to define tag format
    private static final String START_ELE = "<";
    /**
     * Ends a self-closing tag; used for fields, header fields and linked IEs, none of which get
     * children.
     */
    private static final String END_ELE = " />\n";
    /**
     * On parse a boolean attribute is true only when it equals this value exactly; any other text,
     * including other letter case, reads as false.
     */
    private static final String TRUE_VALUE = "t";
    
    /**
     * Set by the first failing parse step. Inner methods set it before outer ones, and outer
     * callers fill it only while it is still null, so the most specific text is kept. Nothing in
     * this class resets it.
     */
    private String errorMessage = null;
    
    public String getErrorMessage()
    {
    	return this.errorMessage;
    }
    
    /**
     * Writes children only, with no enclosing element, so the caller supplies the wrapper that is
     * later passed to parseEditor. The order is master fields, master IEs, then messages. Each
     * wrapper is left out when its list is empty, and a null editor writes nothing.
     */
    public final void formatEditor(StringBuilder sb, MessageEditorInfo messageEditor)
    {
    	if (null == messageEditor)
    	{
    		return;
    	}
    	// Append master fields & IEs
    	if (false == messageEditor.masterFields.isEmpty())
    	{
    		sb.append("<" + ELEMENT_MASTER_FIELDS + ">\n");
    		for (MessageField f : messageEditor.masterFields)
    		{
    			formatField(sb, f);
    		}
    		sb.append("</" + ELEMENT_MASTER_FIELDS + ">\n");
    	}
    	if (false == messageEditor.masterIes.isEmpty())
    	{
    		sb.append("<" + ELEMENT_MASTER_IES + ">\n");
    		for (MessageInfoElement ie : messageEditor.masterIes)
    		{
    			formatIe(sb, ie);
    		}
    		sb.append("</" + ELEMENT_MASTER_IES + ">\n");    		
    	}
    	for (MessageDefinition msg : messageEditor.messages)
    	{
    		formatMessage(sb, msg);
    	}
    }
    
    private final void formatMessage(StringBuilder sb, MessageDefinition msg)
    {
    	if (null == msg)
    	{
    		return;
    	}
    	sb.append("<" + ELEMENT_MSG);
    	// t, rm and d are always written. ct is written only when overrideType is set, and
    	// parseMessage sets overrideType exactly when ct is present.
    	XMLHandler.FormatAttribute(sb, ATTR_TYPE, msg.standardType);
    	XMLHandler.FormatAttribute(sb, ATTR_REPLACE_MSG, msg.replaceMessage);
    	XMLHandler.FormatAttribute(sb, ATTR_DELAY, msg.delayTime);
    	if (msg.overrideType)
    	{
    		XMLHandler.FormatAttribute(sb, ATTR_CFG_TYPE, msg.configuredType);
    	}
    	sb.append(">\n");
    	// Header fields are written only when overrideHeader is set. On the way back, parseMessage
    	// sets that flag as soon as it reads an hf child.
    	if (msg.overrideHeader)
    	{
    		for (MessageHeaderField field : msg.headerFields)
    		{
    			formatHeaderField(sb, field);
    		}
    	}
    	// The body mixes fields and IEs in their stored order; entries of any other type produce
    	// no output.
    	for (Object field : msg.body)
    	{
    		if (field instanceof MessageField)
    		{
    			formatField(sb, (MessageField)field);
    		}
    		else if (field instanceof MessageInfoElement)
    		{
    			formatIe(sb, (MessageInfoElement) field);
    		}
    	}
    	sb.append("</" + ELEMENT_MSG  + ">\n");
    }

    private final void formatIe(StringBuilder sb, MessageInfoElement ie)
    {
    	if (null == ie)
    	{
    		return;
    	}
    	// A level above zero selects sie, which is the only nested IE tag parseIe reads inside an
    	// IE. A level-0 IE gets ie, the tag accepted under mie and inside msg.
    	sb.append(START_ELE + ((ie.level > 0) ? ELEMENT_SUB_IE : ELEMENT_IE));
    	XMLHandler.FormatAttribute(sb, ATTR_NAME, XMLHandler.encodeXMLString(ie.name));
    	XMLHandler.FormatAttribute(sb, ATTR_LINKED, ie.isLinked);
    	XMLHandler.FormatAttribute(sb, ATTR_SUB_LEVEL, ie.level);
    	// A linked IE stops after n, r and lv, so no type, action, length, instance values or
    	// contents are written. parseIe likewise skips children when r is t.
    	if (ie.isLinked)
    	{
    		sb.append(END_ELE);
    		return;
    	}
    	XMLHandler.FormatAttribute(sb, ATTR_TYPE, ie.type);
    	XMLHandler.FormatAttribute(sb, ATTR_ACTION, ie.action);
    	// l is written only when incLength is set, and ie.length must then be non-null for
    	// longValue. parseIe sets incLength whenever l is present.
    	if (ie.incLength)
    	{
    		XMLHandler.FormatAttribute(sb, ATTR_LEN, ie.length.longValue());
    	}
    	// di, oi and ci are written together under incInstance. On parse only di sets incInstance,
    	// so a round trip keeps the flag.
    	if (ie.incInstance)
    	{
    		XMLHandler.FormatAttribute(sb, ATTR_DEFAULT_INST, ie.defaultInstance);
    		XMLHandler.FormatAttribute(sb, ATTR_OVERRIDE_INST, ie.overrideInstance);
    		XMLHandler.FormatAttribute(sb, ATTR_CONFIG_INSTANCE, ie.configInstance);
    	}
    	sb.append(">\n");
    	// Contents recurse in list order, and each nested IE picks its tag from its own level.
    	for (Object element : ie.contents)
    	{
    		if (element instanceof MessageField)
    		{
    			formatField(sb, (MessageField)element);
    		}
    		else if (element instanceof MessageInfoElement)
    		{
    			formatIe(sb, (MessageInfoElement) element);
    		}
    	}
    	sb.append("</" + ((ie.level > 0) ? ELEMENT_SUB_IE : ELEMENT_IE) + ">\n");
    }
    
    private final void formatField(StringBuilder sb, MessageField field)
    {
    	if (null == field)
    	{
    		return;
    	}
		sb.append(START_ELE);
		sb.append(ELEMENT_FIELD);
		XMLHandler.FormatAttribute(sb, ATTR_NAME, field.name);
		XMLHandler.FormatAttribute(sb, ATTR_LINKED, field.isLinked);
		// Linked fields carry only n and r; unlinked ones also carry fm, v and inc.
		if (false == field.isLinked)
		{
			XMLHandler.FormatAttribute(sb, ATTR_FORMAT, field.format);
			XMLHandler.FormatAttribute(sb, ATTR_VALUE, field.value);
			XMLHandler.FormatAttribute(sb, ATTR_INCR, field.isIncremented);
		}
		sb.append(END_ELE);
    }
    
    private final void formatHeaderField(StringBuilder sb, MessageHeaderField field)
    {
    	if (null == field)
    	{
    		return;
    	}
		sb.append(START_ELE);
		sb.append(ELEMENT_HFIELD);
		
		// The name and value go through encodeXMLString before FormatAttribute; type and format do
		// not.
		XMLHandler.FormatAttribute(sb, ATTR_NAME, XMLHandler.encodeXMLString(field.name));
		XMLHandler.FormatAttribute(sb, ATTR_TYPE, field.type);
		XMLHandler.FormatAttribute(sb, ATTR_FORMAT, field.format);
		XMLHandler.FormatAttribute(sb, ATTR_VALUE, XMLHandler.encodeXMLString(field.value));
		XMLHandler.FormatAttribute(sb, ATTR_INCR, field.isIncremented);
		sb.append(END_ELE);
    }

    /**
     * Reads the element children of editor and appends to messageEditor's existing lists instead
     * of replacing them. A master section is gathered into a temporary list and added only if the
     * whole section parses, and each message is added only after it parses. On failure it returns
     * false with errorMessage set, and sections already added stay in messageEditor.
     */
    public final boolean parseEditor(Node editor, MessageEditorInfo messageEditor)
    {
    	for (Node node = editor.getFirstChild(); node != null; node = node.getNextSibling() )
    	{
    		if (node.getNodeType() != Node.ELEMENT_NODE)
    		{
    			continue;
    		}
    		if (ELEMENT_MASTER_FIELDS.equals(node.getNodeName()))
    		{
    			ArrayList<MessageField> newMasterFields = new ArrayList<MessageField>();
    			if (parseMasterFields(node, newMasterFields))
    			{
    				messageEditor.masterFields.addAll(newMasterFields);
    			}
    			else
    			{
    				if (null == this.errorMessage)
    				{
    					this.errorMessage = "Bad Master Fields";
    				}
    				return false;
    			}
    		}
			else if (ELEMENT_MASTER_IES.equals(node.getNodeName()))
    		{
    			ArrayList<MessageInfoElement> newMasterIes = new ArrayList<MessageInfoElement>();
    			if (parseMasterIes(node, newMasterIes))
    			{
    				messageEditor.masterIes.addAll(newMasterIes);
    			}
    			else
    			{
    				if (null == this.errorMessage)
    				{
    					this.errorMessage = "Bad Master IEs";
    				}
    				return false;
    			}
    		}
			else if (ELEMENT_MSG.equals(node.getNodeName()))
    		{
    			MessageDefinition msg = new MessageDefinition();
				if (parseMessage(node, msg))
				{
					messageEditor.messages.add(msg);
				}
				else
				{
					if (null == this.errorMessage)
					{
						this.errorMessage = "Bad Messages";
					}
					return false;
				}
    		}
    	}
    	return true;
    }
    
    /**
     * Only children named f are read, so text nodes and other tags are skipped. The first field
     * that fails ends the section with false.
     */
    private boolean parseMasterFields(Node mf, ArrayList<MessageField> newMasterFields)
    {
    	for (Node node = mf.getFirstChild(); node != null; node = node.getNextSibling() )
    	{
    		if (ELEMENT_FIELD.equals(node.getNodeName()))
    		{
    			MessageField field = new MessageField();
    			if (parseField(node, field))
        		{
        			newMasterFields.add(field);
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
     * Only ie children become master IEs; sie or any other tag here is ignored.
     */
    private boolean parseMasterIes(Node mie, ArrayList<MessageInfoElement> newMasterIes)
    {
    	for (Node node = mie.getFirstChild(); node != null; node = node.getNextSibling() )
    	{
    		if (ELEMENT_IE.equals(node.getNodeName()))
    		{
    			MessageInfoElement ie = new MessageInfoElement();
    			if (parseIe(node, ie))
        		{
    				newMasterIes.add(ie);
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
     * Fills msgIE from its attributes, then, unless it is linked, from its sie and f children;
     * unknown attributes and tags are ignored. lv and t go through Integer.parseInt with no catch,
     * so non-numeric text throws NumberFormatException. Bad l, di or ci values instead return
     * false with a message.
     */
    private boolean parseIe(Node ie, MessageInfoElement msgIE)
    {
    	NamedNodeMap attributes = ie.getAttributes();
    	NVPair attrib;
    	for (int i = 0; i < attributes.getLength(); ++i)
    	{
    		attrib = getAttribute(attributes.item(i));
    		if (null == attrib)
    		{
    			return false;
    		}
    		if (ATTR_LINKED.equals(attrib.name))
    		{
    			msgIE.isLinked = TRUE_VALUE.equals(attrib.value);
    		}
    		else if (ATTR_NAME.equals(attrib.name))
    		{
    			msgIE.name = attrib.value;
    		}
    		else if (ATTR_SUB_IE_OLD.equals(attrib.name))
    		{
    			// Example: s="t" together with lv="2" gives level 2 in either attribute order,
    			// because s only raises a level of 0 and lv overwrites.
    			if ((0 == msgIE.level) && TRUE_VALUE.equals(attrib.value))
    			{
    				msgIE.level = 1;
    			}
    		}
    		else if (ATTR_SUB_LEVEL.equals(attrib.name))
    		{
    			msgIE.level = Integer.parseInt(attrib.value);
    		}
    		else if (ATTR_TYPE.equals(attrib.name))
    		{
    			msgIE.type = Integer.parseInt(attrib.value);
    		}
    		else if (ATTR_ACTION.equals(attrib.name))
    		{
    			msgIE.action = attrib.value;
    		}
    		else if (ATTR_LEN.equals(attrib.name))
    		{
    			msgIE.incLength = true;
    			try
    			{
    				msgIE.length = new Long(attrib.value);
    			}
    			catch (Exception e)
    			{
    				this.errorMessage = "IE Length is not a Long value";
    				return false;
    			}
    		}
    		else if (ATTR_DEFAULT_INST.equals(attrib.name))
    		{
    			msgIE.incInstance = true;
    			try
    			{
    				msgIE.defaultInstance = Integer.parseInt(attrib.value);
    			}
    			catch (Exception e)
    			{
    				this.errorMessage = "IE Default Instance is not an Integer value";
    				return false;
    			}
    		}
    		else if (ATTR_OVERRIDE_INST.equals(attrib.name))
    		{
    			msgIE.overrideInstance = TRUE_VALUE.equals(attrib.value);
    		}
    		else if (ATTR_CONFIG_INSTANCE.equals(attrib.name))
    		{
    			try
    			{
    				msgIE.configInstance = Integer.parseInt(attrib.value);
    			}
    			catch (Exception e)
    			{
    				this.errorMessage = "IE Configured Instance is not an Integer value";
    				return false;
    			}
    		}
    	}
		// A linked IE keeps no contents, even when its element has children.
		if (false == msgIE.isLinked)
		{
			for (Node node = ie.getFirstChild(); node != null; node = node.getNextSibling() )
	    	{
	    		if (ELEMENT_SUB_IE.equals(node.getNodeName()))
	    		{
	    			MessageInfoElement subIe = new MessageInfoElement();
	    			// A nested IE is added only while errorMessage is still null. If any error
	    			// text is already present on this instance, even a successful sub-IE parse
	    			// fails with Bad Sub-IE.
	    			if (parseIe(node, subIe))
	    			{
	    				if (null == this.errorMessage)
	    				{
	    					msgIE.contents.add(subIe);
	    				}
	    				else
	    				{
	    					this.errorMessage = "Bad Sub-IE";
	    					return false;
	    				}
	    			}
	    			else
	    			{
	    				return false;
	    			}
	    		}
	    		else if (ELEMENT_FIELD.equals(node.getNodeName()))
	    		{
	    			MessageField field = new MessageField();
	    			if (parseField(node, field))
	    			{
	    				msgIE.contents.add(field);
	    			}
	    			else
	    			{
	    				this.errorMessage = "Bad IE Field";
	    				return false;
	    			}
	    		}
	    	}
		}
		return true;
    }
    
    /**
     * Unknown attributes are ignored, and absent ones leave the field's existing values in place.
     */
    private boolean parseField(Node element, MessageField msgField)
    {
    	NamedNodeMap attributes = element.getAttributes();
    	NVPair attrib;
    	for (int i = 0; i < attributes.getLength(); ++i)
    	{
    		attrib = getAttribute(attributes.item(i));
    		if (null == attrib)
    		{
    			return false;
    		}
    		if (ATTR_NAME.equals(attrib.name))
    		{
    			msgField.name = attrib.value;
    		}
    		else if (ATTR_LINKED.equals(attrib.name))
    		{
    			msgField.isLinked = TRUE_VALUE.equals(attrib.value);
    		}
    		else if (ATTR_FORMAT.equals(attrib.name))
    		{
    			msgField.format = attrib.value;
    		}
    		else if (ATTR_VALUE.equals(attrib.name))
    		{
    			msgField.value = attrib.value;
    		}
    		else if (ATTR_INCR.equals(attrib.name))
    		{
    			msgField.isIncremented = TRUE_VALUE.equals(attrib.value);
    		}
    	}
    	return true;
    }
    
    /**
     * Follows the same pattern as parseField. t is kept as a string here, whereas parseIe parses t
     * as an integer.
     */
    private boolean parseHeaderField(Node element, MessageHeaderField msgHeaderField)
    {
    	NamedNodeMap attributes = element.getAttributes();
    	NVPair attrib;
    	for (int i = 0; i < attributes.getLength(); ++i)
    	{
    		attrib = getAttribute(attributes.item(i));
    		if (null == attrib)
    		{
    			return false;
    		}
    		if (ATTR_NAME.equals(attrib.name))
    		{
    			msgHeaderField.name = attrib.value;
    		}
    		else if (ATTR_TYPE.equals(attrib.name))
    		{
    			msgHeaderField.type = attrib.value;
    		}
    		else if (ATTR_FORMAT.equals(attrib.name))
    		{
    			msgHeaderField.format = attrib.value;
    		}
    		else if (ATTR_VALUE.equals(attrib.name))
    		{
    			msgHeaderField.value = attrib.value;
    		}
    		else if (ATTR_INCR.equals(attrib.name))
    		{
    			msgHeaderField.isIncremented = TRUE_VALUE.equals(attrib.value);
    		}
    	}
    	return true;
    }
    
    /**
     * Reads attributes first, then children: hf adds a header field and sets overrideHeader, while
     * ie and f append to body in document order; other tags are ignored. ct and d go through
     * Integer.parseInt with no catch, so non-numeric text throws NumberFormatException.
     */
    private boolean parseMessage(Node msg, MessageDefinition msgDefinition)
    {
    	NamedNodeMap attributes = msg.getAttributes();
    	NVPair attrib;
    	for (int i = 0; i < attributes.getLength(); ++i)
    	{
    		attrib = getAttribute(attributes.item(i));
    		if (null == attrib)
    		{
    			return false;
    		}
    		if (ATTR_TYPE.equals(attrib.name))
    		{
    			msgDefinition.standardType = attrib.value;
    		}
    		else if (ATTR_REPLACE_MSG.equals(attrib.name))
    		{
    			msgDefinition.replaceMessage = TRUE_VALUE.equals(attrib.value);
    		}
    		else if (ATTR_CFG_TYPE.equals(attrib.name))
    		{
    			msgDefinition.overrideType = true;
    			msgDefinition.configuredType = Integer.parseInt(attrib.value);
    		}
    		else if (ATTR_DELAY.equals(attrib.name))
    		{
    			msgDefinition.delayTime = Integer.parseInt(attrib.value);
    		}
    	}
    	for (Node node = msg.getFirstChild(); node != null; node = node.getNextSibling() )
    	{
    		if (node.getNodeType() != Node.ELEMENT_NODE)
    		{
    			continue;
    		}
    		if (ELEMENT_HFIELD.equals(node.getNodeName()))
    		{
    			msgDefinition.overrideHeader = true;
    			MessageHeaderField field = new MessageHeaderField();

    			if (parseHeaderField(node, field))
    			{
    				msgDefinition.headerFields.add(field);
    			}
    			else
    			{
    				if (null == this.errorMessage)
    				{
    					this.errorMessage = "Bad Header Field";
    				}
    				return false;
    			}
    		}
    		else if (ELEMENT_IE.equals(node.getNodeName()))
    		{
    			MessageInfoElement ie = new MessageInfoElement();

    			if (parseIe(node, ie))
    			{
    				msgDefinition.body.add(ie);
    			}
    			else
    			{
    				if (null == this.errorMessage)
    				{
    					this.errorMessage = "Bad Message IE";
    				}
    				return false;
    			}
    		}
    		else if (ELEMENT_FIELD.equals(node.getNodeName()))
    		{
    			MessageField f = new MessageField();

    			if (parseField(node, f))
    			{
    				msgDefinition.body.add(f);
    			}
    			else
    			{
    				if (null == this.errorMessage)
    				{
    					this.errorMessage = "Bad Message Field";
    				}
    				return false;
    			}
    		}
    	}
    	return true;
    }
    
    /**
     * Pairs an attribute node's name with its value text.
     */
    private NVPair getAttribute(Node node)
    {
    	return new NVPair(node.getNodeName(), node.getNodeValue());
    }
}
