package com.minobex.sp.product.coast.comm.sip;

import static org.junit.Assert.assertEquals;

import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/** ISUP messages of the SIP defaults, read against the known ISUP parameters. */
public class IsupMessageTest
{
    @Test
    public void aParameterFixedInOneMessageAndVariableInAnotherKeepsBoth() throws Exception
    {
        String xml = "<variant>"
                + "<message msgId='1' msgCode='1' msgName='IAM'><mandatoryFixedPart><parameterRef paramId='6'/></mandatoryFixedPart></message>"
                + "<message msgId='2' msgCode='2' msgName='ACM'><mandatoryVariablePart><parameterRef paramId='6'/></mandatoryVariablePart></message>"
                + "</variant>";
        P_SipFlow.IsupParameter cause = new P_SipFlow.IsupParameter();
        cause.id = 6;
        cause.name = "Cause";
        Map<Integer, P_SipFlow.IsupParameter> params = new TreeMap<Integer, P_SipFlow.IsupParameter>();
        params.put(6, cause);

        Map<Integer, P_SipFlow.Msg> msgs = IsupMessage.ParseFromXml(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement(), params);
        assertEquals("false true", msgs.get(1).mandatory.get(0).variable + " " + msgs.get(2).mandatory.get(0).variable);
    }
}
