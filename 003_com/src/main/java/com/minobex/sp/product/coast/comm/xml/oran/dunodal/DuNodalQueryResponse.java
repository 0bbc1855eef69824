package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The answer to DuNodalQueryRequest: &lt;du_nodal_tests&gt; holding one du_nodal_test a running test. */
public class DuNodalQueryResponse
{
    private final List<TestSessionConfig> sessions = new ArrayList<>();

    public List<TestSessionConfig> getSessions() { return sessions; }

    public boolean parse(String xml)
    {
        try
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            NodeList tests = root.getElementsByTagName("du_nodal_test");
            for (int i = 0; i < tests.getLength(); i++)
            {
                DuNodalRequest r = new DuNodalRequest();
                javax.xml.transform.Transformer tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
                java.io.StringWriter w = new java.io.StringWriter();
                tf.transform(new javax.xml.transform.dom.DOMSource(tests.item(i)), new javax.xml.transform.stream.StreamResult(w));
                if (!r.parse(w.toString()))
                {
                    return false;
                }
                sessions.add(r.getSession());
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
