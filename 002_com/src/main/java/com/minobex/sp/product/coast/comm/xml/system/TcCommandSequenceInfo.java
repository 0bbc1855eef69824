/*
 * Pairs a test case name with a command sequence text, an optional stop index and an autoStop
 * flag, plus repository item info kept in a common object. The class converts these to and from a
 * "TcSequence" XML element. format writes the tc attribute, a nested repository item element, then
 * a "sequence" element. parse resets the fields and reads them back, returning null on success or
 * an error text. getCommon copies the test case name into the common info's meta1 each time it is
 * called.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Objects;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class TcCommandSequenceInfo
{
    // null INDICATES IT IS NOT KNOWN
    public String testCase; // the test case that is associated with running this command sequence.
    public String sequence;
    public int stopSequenceIndex;
    public boolean autoStop;
    /**
     * Owned by this object: setCommon and copyFrom copy into it rather than replacing the
     * reference.
     */
    private RepositoryItemInfo common;

    static final String E_INFO = "TcSequence";
    static final String A_TC = "tc";
    static final String E_SEQ = "sequence";
    static final String A_STOP = "stopAt";
    static final String A_AUTOSTOP = "autoStop";

    public TcCommandSequenceInfo()
    {
        common = new RepositoryItemInfo(6);
        testCase = "";
        // -1 means there is no stop index; format then omits stopAt, and parse restores -1 when
        // stopAt is absent.
        stopSequenceIndex = -1;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof TcCommandSequenceInfo))
        {
            return false;
        }
        TcCommandSequenceInfo rhs = (TcCommandSequenceInfo) other;
        // Only the sequence, stop index and autoStop are compared. The test case and common info
        // are ignored. A null sequence equals only another null sequence.
        return (Objects.equals(rhs.sequence, this.sequence) && (rhs.stopSequenceIndex == this.stopSequenceIndex) && (rhs.autoStop == this.autoStop));
    }

    public void copyFrom(TcCommandSequenceInfo info)
    {
        // Copies the common info into this object's own instance, so later changes to either
        // object are not seen by the other.
        this.common.copyFrom(info.common);
        this.testCase = info.testCase;
        this.sequence = info.sequence;
        this.stopSequenceIndex = info.stopSequenceIndex;
        this.autoStop = info.autoStop;
    }

    public RepositoryItemInfo getCommon()
    {
        // Runs on every call, so callers always see the current testCase, even after it has
        // changed.
        common.setMeta1(testCase); // ensure latest
        return common;
    }

    public void setCommon(RepositoryItemInfo common)
    {
        // Copies the given values in, so later changes to the argument are not seen here.
        this.common.copyFrom(common);
    }

    @Override
    public String toString()
    {
        return "testCase: " + testCase + ": " + sequence;
    }


    public final String format()
    {
        StringBuilder s = new StringBuilder();

        s.append("<").append(E_INFO);
        XMLHandler.FormatAttribute(s, A_TC, testCase);
        s.append(" >\n");

        RepositoryItemInfoElement commonE = new RepositoryItemInfoElement();
        commonE.setRepositoryItemInfo(common);
        commonE.formatElement(s);

        // Attributes are added only when they carry meaning: stopAt for an index of 0 or more, and
        // autoStop only when true; otherwise a bare sequence tag is opened. For example, index 2
        // with autoStop false writes stopAt only.
        if (stopSequenceIndex >= 0 || autoStop)
        {
            s.append("<").append(E_SEQ);
            if (stopSequenceIndex >= 0)
                XMLHandler.FormatAttribute(s, A_STOP, stopSequenceIndex);
            if (autoStop)
                XMLHandler.FormatAttribute(s, A_AUTOSTOP, autoStop);
            s.append(" >\n");
        } else {
            XMLHandler.OpenElement(s, E_SEQ);
        }

        s.append(XMLHandler.encodeXMLString(sequence));
        XMLHandler.CloseElement(s, E_SEQ);

        XMLHandler.CloseElement(s, E_INFO);

        return s.toString();
    }

    /**
     * Resets every field except common, then reads the tc attribute and the child elements.
     * Without a repository_item child, common keeps its earlier contents. A non-numeric stopAt
     * throws NumberFormatException instead of returning an error text.
     */
    public final String parse(Node node)
    {
        testCase = null;
        sequence = null;
        stopSequenceIndex = -1;
        autoStop = false;

        String error = "Missing mandatory parameter attributes - testcase ";

        NamedNodeMap attrs = node.getAttributes();
        Node attrNode = attrs.getNamedItem(A_TC);
        if (attrNode != null)
        {
            testCase = attrNode.getNodeValue();
            for (Node child = node.getFirstChild(); null != child; child = child.getNextSibling())
            {
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    if ("repository_item".equals(child.getNodeName()))
                    {
                        RepositoryItemInfoElement commonE = new RepositoryItemInfoElement();
                        if (commonE.parseElement(child))
                            setCommon(commonE.getRepositoryItemInfo());
                        else
                            return "Failed to parse common: " + commonE.getErrorMessage();
                    }
                    else if (E_SEQ.equals(child.getNodeName()))
                    {
                        attrs = child.getAttributes();
                        attrNode = attrs.getNamedItem(A_STOP);
                        if (attrNode != null)
                            stopSequenceIndex = Integer.parseInt(attrNode.getNodeValue());
                        // The attribute's presence alone sets autoStop, whatever its value; this
                        // matches format, which writes the attribute only when the flag is true.
                        autoStop = attrs.getNamedItem(A_AUTOSTOP) != null;
                        // If there is more than one sequence element, the last one wins.
                        sequence = XMLHandler.GetElementText(child);
                    }
                }
            }
            // testCase is non-null inside this branch, so success depends on a sequence element
            // having been found.
            if (sequence != null && testCase != null) error = null;
            else error = "Missing mandatory element sequence";
        }
        return error;
    }
}
