package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.io.StringReader;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** A test case (ScriptInfo) to and from its XML element (ScriptsElement's ssecoast_script). */
public class TestCaseParser
{
    private final ScriptsElement element = new ScriptsElement();
    private String error;

    public String toXml(ScriptInfo script)
    {
        return element.formatScript(script);
    }

    /** The test case of the element, null (getError() telling why) when it is none. */
    public ScriptInfo fromXml(Node node)
    {
        ScriptInfo script = element.parseScript(node);
        error = element.getErrorMessage();
        return script;
    }

    public ScriptInfo parse(String xml)
    {
        try
        {
            // XMLHandler's parser loads no external entities or external DTDs
            return fromXml(XMLHandler.instance().getDocBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
        }
        catch (Exception e)
        {
            error = "Invalid test case: " + e.getMessage();
            return null;
        }
    }

    public String getError()
    {
        return error;
    }
}
