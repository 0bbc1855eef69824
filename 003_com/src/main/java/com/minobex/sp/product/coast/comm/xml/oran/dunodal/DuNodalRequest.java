package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.minobex.sp.comm.xml.system.Request;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A DU nodal test as XML: the run options as attributes around the JSON configuration,
 * &lt;du_nodal_test run_id= keep_temp_files= retrieve_diagnostics= zip_threshold= [name= library=]&gt;JSON&lt;/du_nodal_test&gt;,
 * the name and library those of a test saved in the repository.
 * It is what is saved on the TAS (runscr 23), run (in RunMessage) and read back.
 */
public class DuNodalRequest extends Request
{
    private TestSessionConfig session = new TestSessionConfig(false);
    private String error;

    public TestSessionConfig getSession() { return session; }
    public void setSession(TestSessionConfig s) { session = s; }
    public String getError() { return error; }

    public String getXml()
    {
        return toXml(false);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<du_nodal_test");
        attr(sb, "run_id", session.getRunId());
        attr(sb, "keep_temp_files", session.isKeepTempFiles());
        attr(sb, "retrieve_diagnostics", session.isRetrieveDiagnostics());
        attr(sb, "zip_threshold", session.getZipThreshold());
        if (session.getInfo() != null)
        {
            attr(sb, "name", session.getInfo().getName());
            attr(sb, "library", session.getInfo().getUid());
        }
        sb.append('>');
        return sb.append(session.toJson().replace("&", "&amp;").replace("<", "&lt;")).append("</du_nodal_test>").toString();
    }

    /** Reads a du_nodal_test element (the root or the first one below it); false with getError() set when it is not one. */
    public boolean parse(String xml)
    {
        try
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            Element e = "du_nodal_test".equals(root.getTagName()) ? root : (Element) root.getElementsByTagName("du_nodal_test").item(0);
            session = new TestSessionConfig(false);
            session.setRunId(Integer.parseInt(e.getAttribute("run_id")));
            session.setKeepTempFiles(Boolean.parseBoolean(e.getAttribute("keep_temp_files")));
            session.setRetrieveDiagnostics(Boolean.parseBoolean(e.getAttribute("retrieve_diagnostics")));
            session.setZipThreshold(Integer.parseInt(e.getAttribute("zip_threshold")));
            session.fromJson(e.getTextContent());
            if (e.hasAttribute("name"))
            {
                session.createInfo();
                session.getInfo().setName(e.getAttribute("name"));
                session.getInfo().setUid(Integer.parseInt(e.getAttribute("library")));
            }
            return true;
        }
        catch (Exception ex)
        {
            error = "Invalid DU nodal test: " + ex.getMessage();
            return false;
        }
    }
}
