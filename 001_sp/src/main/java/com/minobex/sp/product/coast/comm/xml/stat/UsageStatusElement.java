/*
 * Writes and reads a self-closing usage_status XML element whose two attributes carry the
 * catch-all day and minute counts of a UsageStatusInfo. formatElement appends to a caller's
 * StringBuilder. parseElement takes a DOM node and builds a UsageStatusInfo, and leaves a message
 * in errorMessage when attribute conversion fails.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ValidationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class UsageStatusElement
{
    /**
     * The root element document name
     */
    final static String E_DOC = "usage_status";

    private final static String A_CATCH_ALL_DAYS = "cad";
    private final static String A_CATCH_ALL_MINS = "cam";

    private String errorMessage;

    /**
     * Constructor
     */
    public UsageStatusElement()
    {
    }

    /**
     * With a null info the element is still written, but with no attributes; the returned string
     * is the whole builder, including anything it held before the call.
     */
    public String formatElement(StringBuilder sb, UsageStatusInfo info)
    {
        XMLHandler.StartElement(sb, E_DOC);
        if (info != null)
        {
            XMLHandler.FormatAttribute(sb, A_CATCH_ALL_DAYS, info.catchAllDays);
            XMLHandler.FormatAttribute(sb, A_CATCH_ALL_MINS, info.catchAllMinutes);
        }
        sb.append("/>\n");

        return sb.toString();
    }

    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String msg) { errorMessage = msg; }

    // Element Parsing

    public UsageStatusInfo parseElement(org.w3c.dom.Node docNode)
    {
        final UsageStatusInfo info;

        String eName = docNode.getNodeName();

        // Any other node name gives null without setting errorMessage, so null alone does not tell
        // a name mismatch from a conversion failure.
        if (eName.equals(E_DOC))
        {
            info = parseInfoElement(docNode);
        }
        else
        {
            info = null; // Ignore element
        }
        return info;
    }

    private UsageStatusInfo parseInfoElement(org.w3c.dom.Node eDocNode)
    {
        UsageStatusInfo retVal = null;

        NamedNodeMap attributes = eDocNode.getAttributes();

        try
        {
            // A missing attribute defaults to 0, and the casts narrow each long value to int.
            retVal = new UsageStatusInfo((int) XMLHandler.GetLongAttribute(attributes, A_CATCH_ALL_DAYS, 0L),
                                         (int) XMLHandler.GetLongAttribute(attributes, A_CATCH_ALL_MINS, 0L));
        }
        catch (ValidationException e)
        {
            errorMessage = e.toString();
        }
        return retVal;
    }
}
