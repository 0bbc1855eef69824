/*
 * Converts one ActionReqInfo to and from an XML action element with the attributes id, run_id,
 * help_text and verb. formatElement writes the held info as a self-closing tag. parseElement
 * checks the element name, then parseActionElement copies each attribute into the same held
 * ActionReqInfo object, which getActionReqInfo returns afterwards.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ActionReqInfoElement
{
	// Members
	private ActionReqInfo actionReqInfo;
	/**
	 * Set when parseElement or parseActionElement returns false. A later successful parse does not
	 * reset it, so it keeps its last value.
	 */
	private String errorMessage;

	// Constants
	public static final String ELEMENT_ACTION = "action";
	private static final String ATTRIBUTE_VERB = "verb";
	private static final String ATTRIBUTE_HELP_TEXT = "help_text";
	private static final String ATTRIBUTE_ID = "id";
	private static final String ATTRIBUTE_RUN_ID = "run_id";

	public ActionReqInfoElement()
	{
		// Create the Action object
		actionReqInfo = new ActionReqInfo();
	}

	/**
	 * Gets the action request information.
	 * @return info
	 */
	public ActionReqInfo getActionReqInfo()
	{
		return actionReqInfo;
	}

	/**
	 * Sets the action request information.
	 * @param info the action request information
	 * @throws NullPointerException if the given information is null
	 */
	public void setActionReqInfo(ActionReqInfo info)
	{
		if(null == info)
		{
			throw new NullPointerException("info is null");
		}

		actionReqInfo = info;
	}

	/**
	 * Formats the action information.
	 * @return XML string
	 */
	public String formatElement()
	{
		StringBuffer sb = new StringBuffer();
		// Only help_text and verb go through XMLHandler.encodeXMLString; id and run_id are
		// integers and are written as they are. For id 3 and run id 7 the tag starts with action
		// id="3" run_id="7".
		sb.append("<" + ELEMENT_ACTION + " " + ATTRIBUTE_ID + "=\""+ actionReqInfo.getId()+"\" " + ATTRIBUTE_RUN_ID + "=\"" + actionReqInfo.getRunId() + "\" " + ATTRIBUTE_HELP_TEXT + "=\"" + XMLHandler.encodeXMLString(actionReqInfo.getHelpText()) + "\" "+ATTRIBUTE_VERB+"=\"" + XMLHandler.encodeXMLString(actionReqInfo.getVerb())+"\" />\n");

		return sb.toString();
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public boolean parseElement(Node tc)
	{
		Node node;

		node = tc;

		if(node == null)
		{
			setErrorMessage("null Action Element node");

			return (false);
		}
		else if(node.getNodeName().equals(ELEMENT_ACTION))
		{
			return parseActionElement(node);
		}
		else
		{
			setErrorMessage("Do not recognize element: " + node.getNodeName());

			return (false);
		}
	}

	private boolean parseActionElement(Node n) 
	{
		NamedNodeMap attrs;
		Node item;
		String attrName, attrValue;
		int numAttrs, i;

		attrs = n.getAttributes();
		numAttrs = attrs.getLength();

		// -1 marks the id as not yet read, so an element with no id attribute fails the mandatory
		// check below. An element that sends id="-1" fails the same way.
		actionReqInfo.setId(-1);

		// Attributes are handled in the order the DOM map gives them. The first unknown name, or a
		// non-numeric id or run_id, stops parsing with false and leaves any fields already set in
		// place.
		for(i = 0; i < numAttrs; i++) 
		{
			item = attrs.item(i);
			attrName = item.getNodeName();
			attrValue = item.getNodeValue();
			if(attrName.equals(ATTRIBUTE_VERB)) 
			{
				actionReqInfo.setVerb(attrValue);
			}
			else if(attrName.equals(ATTRIBUTE_ID)) 
			{
				try 
				{
					actionReqInfo.setId(Integer.parseInt(attrValue));
				}
				catch(NumberFormatException nfe) 
				{
					setErrorMessage("Attribute id has non-numeric value " + attrValue);
					return false;
				}
			}
			else if(attrName.equals(ATTRIBUTE_RUN_ID)) 
			{
				try 
				{
					actionReqInfo.setRunId(Integer.parseInt(attrValue));
				}
				catch(NumberFormatException nfe) 
				{
					setErrorMessage("Attribute run_id has non-numeric value " + attrValue);
					return false;
				}
			}
			else if(attrName.equals(ATTRIBUTE_HELP_TEXT)) 
			{
				actionReqInfo.setHelpText(attrValue);
			}
			else 
			{
				// Unknown attribute name
				setErrorMessage("Attribute " + attrName + " is not recognized");
				return false;
			}
		}

                // Now check if all mandatory info was read correctly
		if((null == actionReqInfo.getVerb()) || 
		    (null == actionReqInfo.getHelpText()) || 
                    (-1 == actionReqInfo.getId()))
		{
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}

		return true;
	}

	public void setErrorMessage(String msg)
	{
		errorMessage = msg;
	}

}
