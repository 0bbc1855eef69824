/*
 * Wraps a P_HttpFlow with repository metadata and converts the pair to and from XML. format writes
 * an HttpFlow element holding the repository_item block and then the flow element. parse walks the
 * child elements of such a node, filling the metadata and the flow, and returns an error string on
 * failure or null on success. The flow id is copied into the metadata's meta1 at construction and
 * again on every getCommon, so the metadata follows the current flow.
 */
package com.minobex.sp.product.coast.comm.http;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;

import org.w3c.dom.Node;

public final class HttpFlowInfo
{
	public P_HttpFlow flow;
	private final RepositoryItemInfo common = new RepositoryItemInfo(16); // the HTTP flow templates HttpFlowPanel saves and opens
	static final String E_INFO = "HttpFlow";

	public HttpFlowInfo(P_HttpFlow s)
	{
		this.flow = s;
		// The flow must be non-null here, since its id seeds meta1.
		this.common.setMeta1(String.valueOf(String.valueOf(flow.id)));
	}
	  
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof HttpFlowInfo)
		{
			HttpFlowInfo flowInfo = (HttpFlowInfo) obj;
			// Equality depends only on the flow; the common metadata is ignored, and hashCode
			// follows the flow id, which equal flows share.
			return (flowInfo.flow.equals(flow));
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// A null flow hashes to 0; otherwise the flow id is the hash.
		return flow == null ? 0 : flow.id;
	}

	public void copyFrom(HttpFlowInfo flowInfo)
	{
		this.common.copyFrom(flowInfo.common);
		// Metadata is copied into this object's own holder, and the flow is rebuilt through the
		// P_HttpFlow constructor.
		this.flow = new P_HttpFlow(flowInfo.flow);
	}
	
	public RepositoryItemInfo getCommon()
	{
		// Refreshes meta1 from the current flow, then hands back the held object itself, not a
		// copy.
		this.common.setMeta1(String.valueOf(flow.id));
		return common;
	}
	
	public void setCommon(RepositoryItemInfo in)
	{
		// Copies into the held object rather than keeping the caller's instance.
		this.common.copyFrom(in);
	}

	public String toString()
	{
		return "FlowID: " + flow.id;
	}
	
    public final String format()
    {
        final StringBuilder sb = new StringBuilder();
        XMLHandler.StartElement(sb, E_INFO);
        sb.append(" >\n");
        // This local shadows the field; this.common is the stored metadata, written before the
        // flow.
        final RepositoryItemInfoElement common = new RepositoryItemInfoElement();
        common.setRepositoryItemInfo(this.common);
        common.formatElement(sb);        
        final HttpFlowInfoElement e = new HttpFlowInfoElement();
        e.setFlow(this.flow);
        e.formatElement(sb);
        XMLHandler.CloseElement(sb, E_INFO);
        return sb.toString();
    }
    
    public final String parse(Node node)
    {
        // Clearing the flow lets a missing Flow element be caught at the end; the metadata is not
        // cleared, so a node without repository_item keeps the previous one.
        this.flow = null;
        node.getAttributes();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Text and comment children and unknown element names are skipped; if Flow appears
            // twice, the last one wins.
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
            	if ("repository_item".equals(n.getNodeName()))
                {
                    RepositoryItemInfoElement e = new RepositoryItemInfoElement();
                    if (!e.parseElement(n))
                    {
                        // Returns on the first error; metadata parsed before it is already
                        // applied, and the flow may still be null.
                        return "Failed to parse common: " + e.getErrorMessage();
                    }
                    setCommon(e.getRepositoryItemInfo());                	
                }
            	else if ("Flow".equals(n.getNodeName()))
                {
                    HttpFlowInfoElement e = new HttpFlowInfoElement();
                    if (!e.parseFlowElement(n))
                    {
                        return "Failed to parse P_HttpFlow: " + e.getErrorMessage();
                    }
                    this.flow = e.getFlow();
                }
            }
        }
        
        if (this.flow != null)
        {
            // Only the flow is required; repository_item may be absent.
            return null;
        }
        return "Missing mandatory element sequence";
    }
    
}
