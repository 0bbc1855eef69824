/*
 * Holds a repository item header plus an ordered list of argument strings, and converts them to
 * and from an XML element named OdcFailureScenario. format writes the header through
 * RepositoryItemXml, followed by an args block. parse reads the same structure back from a DOM
 * node and returns null on success or an error message. The instance owns its common object:
 * setCommon and copyFrom copy into it rather than sharing the caller's object.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import java.util.ArrayList;

import com.minobex.sp.comm.xml.system.XmlWriter;

import org.w3c.dom.Node;

public final class OdcFailureScenarioInfo {
    public ArrayList<String> arguments = new ArrayList<>();
    private RepositoryItemInfo common = new RepositoryItemInfo(10);

    /**
     * Equality looks only at the argument lists, in order, so objects with different common
     * headers but the same arguments are equal.
     */
    public final boolean equals(Object o) {
        if (o instanceof OdcFailureScenarioInfo) {
            OdcFailureScenarioInfo that = (OdcFailureScenarioInfo) o;
            return that.arguments.equals(this.arguments);
        } else {
            return false;
        }
    }

    public final void copyFrom(OdcFailureScenarioInfo src) {
        // Copies into this instance's own common object, so later changes through either
        // instance are not seen by the other.
        this.common.copyFrom(src.common);
        this.arguments.clear();
        this.arguments.addAll(src.arguments);
    }

    public final RepositoryItemInfo getCommon() {
        return common;
    }

    public final void setCommon(RepositoryItemInfo src) {
        this.common.copyFrom(src);
    }

    public final String toString() {
        return "DRA Msg Flow: " + common.getName();
    }

    /**
     * Blank or whitespace-only arguments are skipped, so they do not survive a format and parse
     * round trip. The args element is written whenever the list is non-empty, even if every entry
     * is skipped.
     */
    public final String format() {
        final String tag = "OdcFailureScenario";
        StringBuilder sb = new StringBuilder();
        XmlWriter.startElement(sb, tag);
        RepositoryItemXml ixml = new RepositoryItemXml();
        ixml.setItem(common);
        ixml.appendTo(sb);
        final int n = arguments.size();
        if (n > 0) {
            XmlWriter.startElement(sb, "args");
            for (int i = 0; i < n; i++) {
                final String arg = arguments.get(i);
                if (arg.trim().length() > 0) {
                    XmlWriter.startElementInline(sb, "arg");
                    sb.append(">");
                    // Argument text is escaped so markup characters in it cannot break the
                    // element.
                    sb.append(XmlWriter.escape(arg));
                    XmlWriter.endElement(sb, "arg");
                }
            }
            XmlWriter.endElement(sb, "args");
        }
        XmlWriter.endElement(sb, tag);
        return sb.toString();
    }

    public final String parse(Node node) {
        // Only the arguments are reset; if the node has no repository_item child, common keeps its
        // previous contents.
        this.arguments.clear();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("repository_item".equals(n.getNodeName())) {
                RepositoryItemXml xml = new RepositoryItemXml();
                if (!xml.parse(n)) {
                    return "Failed to parse common: " + xml.getError();
                }
                this.setCommon(xml.getItem());
            } else if ("args".equals(n.getNodeName())) {
                boolean ok = true;
                for (Node n2 = n.getFirstChild(); n2 != null; n2 = n2.getNextSibling()) {
                    // Children of args other than arg elements are ignored. On a null text the
                    // loop stops, leaving the arguments read so far in the list.
                    if (n2.getNodeType() == Node.ELEMENT_NODE && "arg".equals(n2.getNodeName())) {
                        final String msg = XmlWriter.nodeText(n2);
                        if ( msg != null ) {
                            this.arguments.add(msg);
                        } else {
                            ok = false;
                            break;
                        }
                    }
                }
                if (!ok) {
                    return "Failed to parse arguments";
                }
            }
        }
        return null;
    }

}
