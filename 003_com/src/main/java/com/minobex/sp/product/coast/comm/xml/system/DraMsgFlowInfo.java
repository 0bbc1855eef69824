package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XmlWriter;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 *  Helper class for reading/writing DRA Message Flows as XML
 */
public final class DraMsgFlowInfo {

	/**
	 * Message flow entries, written and read as the p2s element
	 */
	public Map msgFlow = new HashMap();
	
	private RepositoryItemInfo common = new RepositoryItemInfo(9);

	/**
	 * Only msgFlow is compared; two flows with different repository data are equal. hashCode is
	 * not overridden to match.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof DraMsgFlowInfo) {
			final DraMsgFlowInfo other = (DraMsgFlowInfo) obj;
			return other.msgFlow.equals(msgFlow);
		} else {
			return false;
		}
	}

	public final void copyFrom(DraMsgFlowInfo other) {
		// Copies the source's RepositoryItemInfo into this flow's own common.
		common.copyFrom(other.common);
		msgFlow.clear();
		msgFlow.putAll(other.msgFlow); // shallow copy
	}

	public final RepositoryItemInfo getCommon() {
		return common;
	}

	public final void setCommon(RepositoryItemInfo value) {
		common.copyFrom(value);
	}

	@Override
	public final String toString() {
		return "DRA Msg Flow: " + common.getName();
	}

	public final String format() {
		final StringBuilder sb = new StringBuilder();
		sb.append("<DraMsgFlow>");
		RepositoryItemXml cxml = new RepositoryItemXml();
		cxml.set(common);
		cxml.write(sb);
		
		final MsgFlowXml midmfs = new MsgFlowXml();
		sb.append(midmfs.toXml(msgFlow));

        XmlWriter.endTag(sb, "DraMsgFlow");
        return sb.toString();
	}

	/**
	 *  Parse a DRA message flow element tree and set the values of this flow
	 */
	public final String parse(Node nRootNode) {
		boolean ok = false;
		
		// Cleared first, so with no p2s child the flow ends up empty rather than keeping its old
		// entries.
		msgFlow.clear();
		for (Node n = nRootNode.getFirstChild(); n!=null; n = n.getNextSibling()) {
            
            if (Node.ELEMENT_NODE != n.getNodeType()) continue;
			
			final String n2Name = n.getNodeName();
			
			if("repository_item".equals(n2Name)) {
				final RepositoryItemXml cxml = new RepositoryItemXml();
				ok = cxml.parse(n);
				if (!ok) return "Failed to parse common: " + cxml.error();
				this.setCommon(cxml.get());
			} else if ("p2s".equals(n2Name)) {
				final MsgFlowXml midmfs = new MsgFlowXml();
				// MsgFlowXml.parse returns nothing checked here, so a p2s problem is not reported
				// by this method.
				midmfs.parse(n, msgFlow);
			}
		}

		return null;
	}

}
