package com.minobex.sp.product.coast.comm.xml.testserver;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Writes and reads the "feats" list of the test servers' dynamic features: one "feat" element a
 * feature, holding its fields in order as "v" elements.
 */
public final class TsFeaturesElement
{
    public static final String ELEMENT_DOCS = "feats";
    public static final String ELEMENT_DOC = "feat";
    public static final String ELEMENT_FIELD = "v";

    private List<String[]> features = new ArrayList<>();
    private String errorMessage;

    public List<String[]> getFeatures() { return features; }

    public void setFeatures(List<String[]> features) { this.features = features; }

    public String getErrorMessage() { return errorMessage; }

    public String formatElement()
    {
        StringBuilder sb = new StringBuilder();
        XMLHandler.OpenElement(sb, ELEMENT_DOCS);
        for (String[] feature : features)
        {
            XMLHandler.OpenElement(sb, ELEMENT_DOC);
            for (String field : feature)
            {
                XMLHandler.FormatElement(sb, ELEMENT_FIELD, field, true);
            }
            XMLHandler.CloseElement(sb, ELEMENT_DOC);
        }
        XMLHandler.CloseElement(sb, ELEMENT_DOCS);
        return sb.toString();
    }

    public boolean parseElement(Node node)
    {
        if (node == null || !ELEMENT_DOCS.equals(node.getNodeName()))
        {
            errorMessage = "Do not recognize element: " + (node == null ? null : node.getNodeName());
            return false;
        }
        features = new ArrayList<>();
        for (Node feat : XMLHandler.FindNamedChildren(node, ELEMENT_DOC)[0])
        {
            List<Node> fields = XMLHandler.FindNamedChildren(feat, ELEMENT_FIELD)[0];
            String[] feature = new String[fields.size()];
            for (int i = 0; i < feature.length; i++)
            {
                feature[i] = XMLHandler.GetElementText(fields.get(i));
            }
            features.add(feature);
        }
        return true;
    }
}
