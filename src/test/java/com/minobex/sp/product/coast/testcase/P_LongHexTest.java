package com.minobex.sp.product.coast.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

/** A LongHex parameter updated from the JSON it writes itself. */
public class P_LongHexTest
{
    @Test
    public void itsOwnJsonUpdatesIt() throws Exception
    {
        StringBuilder sb = new StringBuilder("{");
        new P_LongHex("0x1f").asJson(sb, "  ");
        sb.append("}");
        P_LongHex p = new P_LongHex("0");
        assertNull(p.updateParam((JSONObject) new JSONParser().parse(sb.toString())));
        assertEquals("0x1f", p.value);
    }
}
