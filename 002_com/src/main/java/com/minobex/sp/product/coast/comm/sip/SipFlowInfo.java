package com.minobex.sp.product.coast.comm.sip;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import org.w3c.dom.Node;

/**
 * Repository entry for one SIP flow. It pairs the common repository metadata with the P_SipFlow it
 * describes.
 */
public final class SipFlowInfo {

	public P_SipFlow flow;
    static final String E_INFO  = "SipFlow";

    /** Common fields for all repository items */
    private final RepositoryItemInfo common = new RepositoryItemInfo(8);

    public SipFlowInfo(P_SipFlow p) {
        this.flow = p;
        // meta1=FlowId (string)
        this.common.setMeta1(String.valueOf(flow.id));
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the flows and ignores the common metadata. hashCode follows
        // the flow id, which equal flows share.
        return o instanceof SipFlowInfo && ((SipFlowInfo) o).flow.equals(this.flow);
    }

    @Override
    public int hashCode() {
        return flow == null ? 0 : flow.id;
    }

    /** make a copy */
    public void copyFrom(SipFlowInfo oldInfo) {
        this.common.copyFrom(oldInfo.common);
        // The flow is duplicated with P_SipFlow's copy constructor, so later edits to the old flow
        // do not reach this one.
        this.flow = new P_SipFlow(oldInfo.flow); // make sure we get a new copy
    }

    public RepositoryItemInfo getCommon() {
        this.common.setMeta1(String.valueOf(flow.id)); // make sure we have the latest version
        return common;
    }

    public void setCommon(RepositoryItemInfo other) {
        this.common.copyFrom(other);
    }

    @Override
    public String toString() {
        return "FlowID: " + this.flow.id;
    }

    public final String format() {
        StringBuilder s = new StringBuilder();
        XMLHandler.StartElement(s, E_INFO);
        // We have sub-elements, so close the start element
        s.append(" >\n");

        // RepositoryItemInfo
        RepositoryItemInfoElement common = new RepositoryItemInfoElement();
        common.setRepositoryItemInfo(this.common);
        common.formatElement(s);

        // P_SipFlow
        SipFlowInfoElement info = new SipFlowInfoElement();
        info.setFlow(flow);
        info.formatElement(s);

        // End element
        XMLHandler.CloseElement(s, E_INFO);

        return s.toString();
    }


    /**
     * Parse an xml node and update.
     * @param infoNode the node to parse.
     * @return null on success or an error message if parse error.
     */
    public final String parse(Node infoNode) {
        // Cleared first so that a missing Flow element is detected below. After an error return
        // the previous flow is lost.
        flow = null;

        infoNode.getAttributes();
        // Only repository_item and Flow children are used, and other elements are ignored. If
        // either appears more than once, the later one replaces the earlier.
        for (Node child = infoNode.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if ("repository_item".equals(child.getNodeName())) {
                    // RepositoryItemInfo
                    RepositoryItemInfoElement common = new RepositoryItemInfoElement();
                    if (!common.parseElement(child))
                        return "Failed to parse common: " + common.getErrorMessage();
                    else {
                        this.setCommon(common.getRepositoryItemInfo());
                    }
                } else if ("Flow".equals(child.getNodeName())) {
                    // P_SipFlow
                    SipFlowInfoElement info = new SipFlowInfoElement();
                    if (!info.parseFlowElement(child)) {
                        return "Failed to parse P_SipFlow: " + info.getErrorMessage();
                    } else {
                        flow = info.getFlow();
                    }
                }
            }
        }
        
        // The flow element is mandatory
        if (flow == null) {
            return "Missing mandatory element sequence";
        }

        return null;
    }

}
