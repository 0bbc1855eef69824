/*
 * Holds one coast_change notification made of an id, a name, a type and an action, and converts it
 * to and from a single XML element. formatElement writes the four values as attributes of an empty
 * element. parseElement checks the element name, and parseChgElement then reads the attributes.
 * The stored values change only when all four attributes are present and valid, and otherwise a
 * reason is kept in errorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Class encapsulating change notification element data
 */
public final class ChangeNotificationElement
{
	/**
	 * The id and name live together in this pair. setIdNamePair and setInfo replace it, while
	 * setName and setId change the current pair.
	 */
	private IdNamePair mInfo = new IdNamePair(-1, "");
	private String mType;
    private String mAction;
    
	private String errorMessage;
	
    public static final String ELEMENT_CHG = "coast_change";
    
	private static final String A_NAME   = "name";
	private static final String A_ID     = "id";
	private static final String A_TYPE   = "type";
	private static final String A_ACTION = "action";
	
	public static final String TYPE_SUT="sut";
	public static final String TYPE_TS="ts";
	public static final String TYPE_SIM="sim";
	
	public String getName()
	{
		return mInfo.getName();
	}

	public String getType()
	{
		return mType;
	}

	public int getId()
	{
		return mInfo.getId();
	}

	public IdNamePair getIdNamePair()
	{
		return mInfo;
	}
	
	public String getAction()
	{
		return mAction;
	}

	public void setErrorMessage (String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
	
	public void setName(String name)
	{
		mInfo.setName(name);
	}

	public void setId(int id)
	{
		mInfo.setId(id);
	}
	public void setIdNamePair(IdNamePair info )
	{
		mInfo = info;
	}	

	public void setType(String type)
	{
		mType = type;
	}

	public void setInfo(IdNamePair inMsg)
	{
		// setInfo refuses null, whereas setIdNamePair stores whatever it is given.
		if (null == inMsg) throw new NullPointerException ("info is null");

		mInfo = inMsg;
	}

	public void setAction(String msg)
	{
		mAction = msg;
	}

    public String formatElement()
    {
        StringBuilder out = new StringBuilder ();

        // The id is written as a number, and the name, type and action are escaped. The element is
        // then closed as an empty element with "/>".
        XMLHandler.StartElement (out, ELEMENT_CHG);
        XMLHandler.FormatAttribute (out, A_ID, mInfo.getId ());
        XMLHandler.FormatAttribute (out, A_NAME, XMLHandler.encodeXMLString (getName()));
    	XMLHandler.FormatAttribute (out, A_TYPE, XMLHandler.encodeXMLString (mType));
    	XMLHandler.FormatAttribute (out, A_ACTION, XMLHandler.encodeXMLString (mAction));
        out.append ("/>\n");
    
        return out.toString ();
    }
    
    public String getErrorMessage()
	{
		return errorMessage;
	}

	public boolean parseElement(Node node)
	{
		if (node == null)
		{
			setErrorMessage ("null CHG Element node");
			System.out.println("null CHG Element node");
			return false;
		}
		
		if (node.getNodeName().equals(ELEMENT_CHG))
		{
			return parseChgElement (node);
		}
		else
		{
			
			setErrorMessage ("Do not recognize element: " + node.getNodeName());
        }
		return false;
	}

	private boolean parseChgElement (Node node)
	{
        NamedNodeMap attributes = node.getAttributes();
		int num = attributes.getLength();

		String name = null;
		int id = -1; 
		String type = null;
		String action = null;
		
		// Any attribute other than name, id, type or action rejects the element, as does an id
		// that is not an integer.
		for (int record = 0; record < num; record++)
		{
			Node attr = attributes.item(record);
			String value = attr.getNodeValue ();
			String attrName = attr.getNodeName();

			if (attrName.equals (A_NAME))
			{
				name = value;
			}
			else if (attrName.equals (A_ID))
			{
				try
				{
					id = Integer.parseInt (value);
				}
				catch (NumberFormatException nfe)
				{
					setErrorMessage ("Attribute " + attrName + " has non-numeric value " + value);
					return false;
				}
			}	
			else if (attrName.equals(A_TYPE))
			{
				type = value;
			}
			else if (attrName.equals(A_ACTION))
			{
				action = value;
			}
			else
			{
				setErrorMessage ("Attribute " + attrName + " is not recognized");
				return false;
			}
		}
		// An id of -1 counts as missing, so id="-1" is rejected even when it is written
		// explicitly. For example, id="3" name="a" type="sut" action="add" is accepted and
		// replaces the stored values.
		if ((name != null)  && (id != -1) && (type != null) && (null != action))
		{
			mInfo = new IdNamePair(id, name);
			mAction = action;
			mType = type;
			return true;
		}
		else 
		{
			setErrorMessage ("One or more mandatory fields are missing");
			return false;
		}
	}
}
