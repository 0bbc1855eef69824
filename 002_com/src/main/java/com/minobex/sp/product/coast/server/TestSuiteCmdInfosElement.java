package com.minobex.sp.product.coast.server;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * Writes and reads the "tscmds" list of a test suite's pre or post commands, one command text
 * in each "tscmd" element.
 */
public final class TestSuiteCmdInfosElement
{
	public static final String ELEMENT_DOCS = "tscmds";
	public static final String ELEMENT_DOC = "tscmd";

	private final ArrayList<String> cmds = new ArrayList<>();
	private String errorMessage;

	public final ArrayList<String> getCmds() { return cmds; }

	public final String getErrorMessage() { return errorMessage; }

	public static String Format(ArrayList cmds)
	{
		StringBuilder doc = new StringBuilder(512);
		XMLHandler.OpenElement(doc, ELEMENT_DOCS);
		for (Object cmd : cmds)
		{
			XMLHandler.FormatElement(doc, ELEMENT_DOC, String.valueOf(cmd), true);
		}
		XMLHandler.CloseElement(doc, ELEMENT_DOCS);
		return doc.toString();
	}

	/**
	 * Adds the text of every command element to getCmds; false with an error message when the
	 * XML does not parse or is not a command list.
	 */
	public final boolean parse(String xml)
	{
		Node node;
		try
		{
			node = XMLHandler.instance().parse(xml);
		}
		catch (RuntimeException e)
		{
			errorMessage = e.getMessage();
			return false;
		}
		if (!ELEMENT_DOCS.equals(node.getNodeName()))
		{
			errorMessage = "Do not recognize element: " + node.getNodeName();
			return false;
		}
		for (Node cmd : XMLHandler.FindNamedChildren(node, ELEMENT_DOC)[0])
		{
			String text = XMLHandler.GetElementText(cmd);
			if (text == null)
			{
				errorMessage = "Command is not text";
				return false;
			}
			cmds.add(text);
		}
		return true;
	}
}
