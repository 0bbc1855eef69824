/*
 * Converts a list of LibraryInfo objects to and from a small XML form, a "libs" element holding
 * one "lib" element per library with attributes i, n and optional r. formatElement writes the
 * current list as text. parseElement replaces the list with libraries read from a DOM node, and on
 * failure returns false with a message kept for getErrorMessage. Each parse starts a fresh list,
 * so a failed parse leaves only the libraries read before the error.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class LibraryInfosElement
{
    public static final String ELEMENT_START = "libs";
    public static final String ELEMENT_LIB   = "lib";

    private static final String ATTRIBUTE_ID = "i";
    private static final String ATTRIBUTE_NAME = "n";
    private static final String ATTRIBUTE_RULES  = "r";

    /**
     * A raw list that formatElement casts to LibraryInfo, so callers of setLibs must supply
     * LibraryInfo items.
     */
    private ArrayList libs = new ArrayList();

    private String errorMessage;

    public void setLibs(final ArrayList libs)
    {
        this.libs = libs;
    }

    public final ArrayList getLibs()
    {
        return libs;
    }

    /**
     * Generates the XML string to represent the library info elements in the array.
     */
    public final String formatElement()
    {
        final StringBuffer buffer = new StringBuffer();

        buffer.append("<" + ELEMENT_START + ">\n");
        for (LibraryInfo lib : (ArrayList<LibraryInfo>)libs)
        {
            // One entry looks like: <lib i="-3" n="Basic" r="All" />. The name and rules are
            // XML-encoded, and r is omitted when rules are null.
            buffer.append("  <" + ELEMENT_LIB + " " + ATTRIBUTE_ID + "=\"" + lib.getId() + "\" ");
            buffer.append(ATTRIBUTE_NAME + "=\"" + XMLHandler.encodeXMLString(lib.getName()));

            if(lib.getRules() != null)
            {
                buffer.append("\" " + ATTRIBUTE_RULES + "=\"" + XMLHandler.encodeXMLString(lib.getRules()));
            }
            buffer.append("\" />" +"\n");
        }
        buffer.append("</" + ELEMENT_START + ">" +"\n");

        return buffer.toString();
    }

    public final String getErrorMessage()
    {
        return errorMessage;
    }

    public final boolean parseElement(final Node startElement)
    {
        // The list is replaced before any check, so even a null node leaves it empty.
        libs = new ArrayList();
        if (startElement == null)
        {
            setErrorMessage("null START Element node");
            return false;
        }

        if (startElement.getNodeName().equals(ELEMENT_START))
        {
            final Node lib = startElement.getFirstChild();
            for (Node nextLib = lib; nextLib != null; nextLib=nextLib.getNextSibling())
            {
                // Non-element children such as whitespace text are skipped, but any element other
                // than lib stops the parse.
                if (nextLib.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (nextLib.getNodeName().equals(ELEMENT_LIB))
                    {
                        if (! parseAttributes(nextLib))
                        {
                            return false; // has error set aready
                        }
                    }
                    else
                    {
                        setErrorMessage("Not a Session Element node");
                        return false;
                    }
                }
            }
        }
        else
        {
            setErrorMessage("Do not recognize element: " + startElement.getNodeName());
            return false;
        }
        return true;
    }

    // Loop over attributes and fill in table to update
    private final boolean parseAttributes(final Node libNode)
    {
        final NamedNodeMap libAttributes = libNode.getAttributes();
        final int numLibAttributes = libAttributes.getLength();

        String name = null;
        String rules= null;
        Integer id=null;

        for (int hNum=0;hNum<numLibAttributes;hNum++)
        {
            final Node attNode = libAttributes.item(hNum);
            final String attName = attNode.getNodeName();
            final String attValue = attNode.getNodeValue();
            if (attName.equals(ATTRIBUTE_NAME))
            {
                name = attValue;
            }
            else if (attName.equals(ATTRIBUTE_RULES))
            {
                rules = attValue;
            }
            else if (attName.equals(ATTRIBUTE_ID))
            {
                // Integer.decode accepts signed decimal and hex or octal prefixes, so "-3" and
                // "0x10" both parse.
                try
                {
                    id = Integer.decode(attValue);
                }
                catch (NumberFormatException nfe)
                {
                    setErrorMessage("Attribute " + attName + " is not an integer: " + attValue);
                    return false;
                }
            }
            else
            {
                // attribute not recognized
                setErrorMessage("Attribute " + attName + " is not recognized");
                return false;
            }
       }

        // The name and id are mandatory while rules may stay null. An empty name becomes "ID-<id>"
        // through the LibraryInfo constructor.
        if (null != name && null != id)
        {
            libs.add(new LibraryInfo(id, name, rules));

        }
        else
        {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }

        return true;
    }

    private final void setErrorMessage(final String epi)
    {
        errorMessage=epi;
    }
}
