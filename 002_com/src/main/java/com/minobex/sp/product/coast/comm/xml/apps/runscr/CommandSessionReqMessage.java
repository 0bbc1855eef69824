/*
 * Request message for a command session, written as a cmd_sess element. Its r, t and q attributes
 * hold the run id, the request type and an optional query, and optional name-value arguments are
 * nested inside. formatMessage builds the XML text from the fields, and parseMessage fills them
 * back in: parseAttributes reads the attributes, and the first nvps child supplies the arguments.
 * Failures give a false result, with the reason kept for getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.comm.xml.system.NameValuePairsElement;
import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class CommandSessionReqMessage extends SMSReqMessage 
{
	private String errorMessage;
        private int runId;
        private int type;
        private String query = "";
        /**
         * formatMessage reads this list, and parseMessage clears and refills it. Callers add
         * arguments through the list object returned by getArguments.
         */
        private final List<NameValuePair> arguments = new ArrayList<>();

	static private final String ELEMENT_DOC = "cmd_sess";

	private static final String ATTRIBUTE_RID = "r";
	private static final String ATTRIBUTE_TYPE = "t";
	private static final String ATTRIBUTE_QUERY = "q";

        /**
         * Values carried in the t attribute. parseAttributes accepts any integer and does not
         * check it against these constants.
         */
        public static final int TYPE_START = 0;
        public static final int TYPE_STOP = 1;
        public static final int TYPE_ABORT = 2;
        public static final int TYPE_PAUSE = 3;
        public static final int TYPE_RESUME = 4;
        public static final int TYPE_CONNECT = 5;
        public static final int TYPE_DISCONNECT = 6;
        public static final int TYPE_PREPARE_TS = 7;
        public static final int TYPE_STATUS = 9;
        public static final int TYPE_QUERY = 10;
        public static final int TYPE_REPORT = 11;
        public static final int TYPE_UPDATE = 12;
        public static final int TYPE_LOAD_INTERVALS = 13;
        public static final int TYPE_LOAD_GRAPH = 14;
        public static final int TYPE_GENERATE_REPORT = 15;
        public static final int TYPE_GET_RESULT_FILES = 16;
        public static final int TYPE_TBD = 17;
        public static final int TYPE_COMMAND_TC = 18;
        public static final int TYPE_CONTINUE = 19;
        public static final int TYPE_QUERY_CPU_MEAS = 20;

        public int getRunId()
        {
            return runId;
        }

        public void setRunId(int r)
        {
            runId = r;
        }

        public int getType()
        {
            return type;
        }

        public void setType(int t)
        {
            type = t;
        }

        public String getQuery()
        {
            return query;
        }

        public void setQuery(String q)
        {
            query = q;
        }

        public List<NameValuePair> getArguments()
        {
            return arguments;
        }

	public String formatMessage(boolean includeHeader)
	{
            StringBuilder sb = new StringBuilder();
            if (includeHeader)
            {
                sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
            }
            sb.append("<").append(ELEMENT_DOC);
            // r and t are written on every call, even when both are zero.
            XMLHandler.FormatAttribute(sb, ATTRIBUTE_RID, runId);
            XMLHandler.FormatAttribute(sb, ATTRIBUTE_TYPE, type);
            // A null or empty query leaves out the q attribute, and parsing such a message sets
            // query to the empty string.
            if (query != null && query.length() > 0)
            {
                XMLHandler.FormatAttribute(sb, ATTRIBUTE_QUERY, XMLHandler.encodeXMLString(query));
            }
            // With no arguments the element closes itself, so run 4, type 0 and no query give a
            // single cmd_sess tag with r and t. Otherwise the arguments are copied into a new
            // NameValuePairsElement and written between the opening and closing tags.
            if (arguments.size() == 0)
            {
                sb.append("/>\n");
            }
            else
            {
                sb.append(">\n");
                NameValuePairsElement nvpElem = new NameValuePairsElement();
                nvpElem.getNameValuePairs().addAll(arguments);
                sb.append(nvpElem.formatElement());
                sb.append("</" + ELEMENT_DOC + ">\n");
            }
            return sb.toString();
	}

	public final String getErrorMessage()
	{
		return errorMessage;
	}

	public final boolean parseMessage(String msg)
	{
            try
            {
                // The node returned by XMLHandler's parse is used as the cmd_sess element, and its
                // name is not checked. An exception from this call or from the steps below is
                // caught at the end, and its message is stored.
                Node n = XMLHandler.instance().parse(msg);
                if (n != null)
                {
                    // Cleared before the attributes are read, so a failed attribute parse still
                    // leaves the argument list empty.
                    arguments.clear();
                    if (!parseAttributes(n))
                    {
                        return false;
                    }
                    // Only the first element child named nvps is read, and the method returns
                    // right after it. Other children and any later nvps elements are ignored.
                    for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling())
                    {
                        if ((child.getNodeType() == Node.ELEMENT_NODE) && child.getNodeName().equals("nvps"))
                        {
                            NameValuePairsElement el = new NameValuePairsElement();
                            if (!el.parseElement(child))
                            {
                                setErrorMessage("Arguments::" + el.getErrorMessage());
                                return false;
                            }
                            else
                            {
                                arguments.addAll(el.getNameValuePairs());
                                return true;
                            }
                        }
                    }
                    return true;
                }
                else
                {
                    setErrorMessage("Failed to parse XML");
                }
            }
            catch (Exception e)
            {
                setErrorMessage(e.getMessage());
            }
            return false;
	}

	public boolean parseAttributes(Node commandSessionNode)
	{
            NamedNodeMap attrs;
            Node item;
            String attrName, attrValue;
            int numAttrs, i;

            attrs = commandSessionNode.getAttributes();
            numAttrs = attrs.getLength();

            // Values are gathered in locals and copied to the fields only after both mandatory
            // attributes are found, so a failure leaves runId, type and query unchanged.
            Integer parsedRunId = null;
            Integer parsedTypeId = null;
            String parsedQuery = "";

            // Unknown attribute names are skipped here without error, and a repeated name keeps
            // its last value.
            for(i = 0; i < numAttrs; i++)
            {
                item = attrs.item(i);
                attrName = item.getNodeName();
                attrValue = item.getNodeValue();
                if(attrName.equals(ATTRIBUTE_RID))
                {
                    try
                    {
                      parsedRunId = Integer.parseInt(attrValue);
                    }
                    catch(NumberFormatException nfe)
                    {
                        setErrorMessage("Attribute " + ATTRIBUTE_RID + " has non-numeric value " + attrValue);
                        return false;
                    }
                }
                else if(attrName.equals(ATTRIBUTE_TYPE))
                {
                    try
                    {
                        parsedTypeId = Integer.parseInt(attrValue);
                    }
                    catch(NumberFormatException nfe)
                    {
                        setErrorMessage("Attribute " + ATTRIBUTE_TYPE + " has non-numeric value " + attrValue);
                        return false;
                    }
                }
                else if(attrName.equals(ATTRIBUTE_QUERY))
                {
                    parsedQuery = attrValue;
                }
            }
            // For example, r="12" t="10" with no q gives runId 12, type 10 and an empty query. An
            // element with no t attribute fails here.
            if(parsedRunId == null ||
                parsedTypeId == null)
            {
                setErrorMessage("One or more mandatory fields are missing");
                return false;
            }
            runId = parsedRunId;
            type = parsedTypeId;
            query = parsedQuery;
            return true;
	}

	public void setErrorMessage(String msg)
	{
		errorMessage = msg;
	}

}
