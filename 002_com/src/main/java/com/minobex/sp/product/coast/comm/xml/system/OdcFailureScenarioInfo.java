/*
 * Holds one scenario record, made of common repository-item data and an ordered list of string
 * arguments, and converts it to and from an OdcFailureScenario XML element. format writes the
 * common part through RepositoryItemInfoElement, followed by an args block. parse walks the
 * children of a given node, fills the same two parts, and returns null on success or an error
 * string.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;

import org.w3c.dom.Node;

public final class OdcFailureScenarioInfo 
{
	/**
	 * This list is public and is changed directly by parse, parseArguments and copyFrom.
	 */
	public ArrayList<String> arguments = new ArrayList<String>();

	private RepositoryItemInfo common = new RepositoryItemInfo(10);

    static final String E_INFO = "OdcFailureScenario";
    static final String E_ARGS = "args";
    static final String E_ARG = "arg";

	public OdcFailureScenarioInfo() 
	{
	}

	/**
	 * Only the argument lists are compared. Two records with different common data but equal
	 * arguments are equal.
	 */
	public boolean equals(Object object)
	{
		if (object instanceof OdcFailureScenarioInfo)
		{
			return ((OdcFailureScenarioInfo)object).arguments.equals(arguments);
		}
		return false;
	}
	
	public void copyFrom(OdcFailureScenarioInfo info) 
	{
		// The common info is copied into this object's own instance, so later changes through
		// either object are not seen by the other.
		common.copyFrom(info.common);
		arguments.clear();
		arguments.addAll(info.arguments);
	}

	public RepositoryItemInfo getCommon() 
	{
		return common;
	}

	public void setCommon(RepositoryItemInfo info) 
	{
		// The existing common instance is kept and filled through copyFrom, rather than being
		// replaced by the passed reference.
		common.copyFrom(info);
	}
	
	@Override
	public String toString()
	{
		return "DRA Msg Flow: " + common.getName();
	}
	
	public final String format()
	{
		final StringBuilder sb = new StringBuilder();

		XMLHandler.OpenElement(sb, E_INFO);

		final RepositoryItemInfoElement ele = new RepositoryItemInfoElement();
		ele.setRepositoryItemInfo(common);
		ele.formatElement(sb);

        int nArgs = arguments.size();
        // With no arguments the args element is left out entirely.
        if (0 < nArgs)
		{
            XMLHandler.OpenElement(sb, E_ARGS);
            for (int i = 0; i < nArgs; i++) 
            {
                final String arg = arguments.get(i);
                // Blank or whitespace-only arguments are skipped. For example, ["a", " ", "b"]
                // writes two arg elements, and parsing that output gives ["a", "b"].
                if (arg.trim().length() > 0)
                {
                    XMLHandler.StartElement(sb, E_ARG);
                    sb.append(">");
                    sb.append(XMLHandler.EncodeXMLString(arg));
                    XMLHandler.CloseElement(sb, E_ARG);
                }
            }
            XMLHandler.CloseElement(sb, E_ARGS);
        }

		XMLHandler.CloseElement(sb, E_INFO);

		return sb.toString();
	}

	/**
	 * Arguments are cleared first, but common is only replaced when a repository_item child is
	 * present. Unknown child elements are ignored, and several args blocks append to the one list.
	 */
	public final String parse(Node root)
	{
        arguments.clear();
		Node child = root.getFirstChild();
		for (; child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if ("repository_item".equals(child.getNodeName()))
				{
					RepositoryItemInfoElement ele = new RepositoryItemInfoElement();
					if (!ele.parseElement(child))
					{
						return "Failed to parse common: " + ele.getErrorMessage();
					}
					setCommon(ele.getRepositoryItemInfo());
				}
                else if (E_ARGS.equals(child.getNodeName()))
                {
                    if (!parseArguments(child))
                    {
                        return "Failed to parse arguments";
                    }
                }
			}
		}
		return null;
	}
    
	final boolean parseArguments(Node root)
	{
		Node child = root.getFirstChild();
		for (; child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE && E_ARG.equals(child.getNodeName()))
			{
                final String arg = XMLHandler.GetMessageText(child);
                // A null text aborts the parse, but arguments already added stay in the list.
                if (arg == null) return false;
                arguments.add(arg);
			}
		}
        return true;
	}
}
