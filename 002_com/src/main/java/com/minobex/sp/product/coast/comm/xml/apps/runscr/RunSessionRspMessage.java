/*
 * Carries the reply to a run session request, which is a run id and a list of CPU measurement ids.
 * formatMessage writes them as a run_session_rsp XML element, and parseMessage reads that element
 * back into this object. Parsing goes from parseMessage to parseElement to parseRunId for the
 * single attribute, then through MeasurementIdElement for each cpu_meas child. On any failure the
 * text is stored in errorMessage and false is returned.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.meas.MeasurementId;
import com.minobex.sp.product.coast.comm.meas.MeasurementIdElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class RunSessionRspMessage extends SMSRspMessage
// Response to a run session request
{
    private int runId;
    /**
     * Starts empty so formatMessage works without a setter call. Parsing appends to this list and
     * does not clear it, so parsing twice into one object keeps the first batch.
     */
    private List<MeasurementId> cpuMeasurements = new ArrayList<MeasurementId>();
    private String errorMessage;

    public int getRunId() {
        return runId;
    }

    public void setRunId(int runId) {
        this.runId = runId;
    }
    
    public List<MeasurementId> getCpuMeasurements() {
        return cpuMeasurements;
    }

    /**
     * Keeps the caller's list reference itself, so a later parse appends into that list.
     */
    public void setCpuMeasurements(List<MeasurementId> cpuMeasurements) {
        this.cpuMeasurements = cpuMeasurements;
    }    

    // XML Doc response
    private static final String ELEMENT_DOC = "run_session_rsp";
    private static final String A_RID = "run_id";
    private static final String E_CPU_MEAS = "cpu_meas";

    @Override
    public String formatMessage(boolean withHeader)
    {
        StringBuilder sb = new StringBuilder();
        if (withHeader) {
            sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        }
        XMLHandler.StartElement(sb, ELEMENT_DOC);
        // Required Attributes
        XMLHandler.FormatAttribute(sb, A_RID, runId);
        // The run_id attribute has to be written before this closes the start tag, and the
        // cpu_meas children only after it.
        sb.append(" >\n");
        new MeasurementIdElement().format(E_CPU_MEAS, sb, cpuMeasurements);
        XMLHandler.CloseElement(sb, ELEMENT_DOC);

        return sb.toString();
    }

    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public boolean parseMessage(String xml)
    {
        Node n = getFirstRootElement(xml);
        if (n == null) {
            // A null root means the XML gave no element to read. The text printed is whatever
            // errorMessage holds at that moment.
            System.out.println("Parse error: " + getErrorMessage());
            return false;
        }
        if (n.getNodeName().equals(ELEMENT_DOC)) {
            return parseElement(n);
        } else {
            System.out.println("Unrecognized node: " + n.getNodeName());
            return false;
        }
    }

    private boolean parseElement(Node n)
    // Get the message data and place it in this object
    {
        if (n == null) {
            setErrorMessage("null Scripts Element node");
            System.out.println("null Scripts Element node");
            return false;
        } else if (n.getNodeName().equals(ELEMENT_DOC)) {
            // Parse Attributes
            if (!parseRunId(n)) {
                return false;
            }
            // Parse Elements            
            List<Node>[] elements = XMLHandler.FindNamedChildren(n, new String[]{"cpu_meas"});
            // elements[0] holds the children matching the first and only name asked for, so it
            // holds just the cpu_meas nodes.
            for (Node node : elements[0]) {
                // The call returns null on success and error text otherwise. Parsing stops at the
                // first bad element, and any measurements added before it stay in the list.
                String err = new MeasurementIdElement().parse(node, cpuMeasurements);
                if (err != null) {
                    errorMessage = "CPU Meas: " + err;
                    return false;
                }
            }
        } else {
            setErrorMessage("Not a Test Case Element node");
            return false;
        }
        return true;
    }

    public boolean parseRunId(Node node)
    // Parse the run id attribute from the node
    {
        // -1 marks that run_id has not been seen yet. Any attribute other than run_id is rejected
        // outright.
        int runId = -1;
        NamedNodeMap nnm = node.getAttributes();
        int count = nnm.getLength();
        for (int i = 0; i < count; i++) {
            Node n = nnm.item(i);
            String attributeName = n.getNodeName();
            String attributeValue = n.getNodeValue();
            if (attributeName.equals(A_RID)) {
                try {
                    runId = Integer.parseInt(attributeValue);
                } catch (NumberFormatException e) {
                    setErrorMessage("Attribute " + A_RID + " has non-numeric value " + attributeValue);
                    return false;
                }
            } else {
                setErrorMessage("Attribute " + attributeName + " is not recognized");
                return false;
            }
        }
        if (runId==-1) {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        // The field is written only after every attribute has passed, so a failed parse leaves the
        // previous run id in place.
        this.runId = runId;
        return true;
    }

    @Override
    public void setErrorMessage(String s)
    {
        errorMessage = s;
    }
}
