package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

/** The TAS's answer to a DU nodal run: &lt;du_nodal_started run_id=/&gt;. */
public class StartResponse
{
    private int runId = -1;
    private String errorMessage;

    public int getRunId() { return runId; }
    public String getErrorMessage() { return errorMessage; }

    public boolean parse(String xml)
    {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<du_nodal_started run_id=\"(\\d+)\"").matcher(xml == null ? "" : xml);
        if (!m.find())
        {
            errorMessage = "Invalid DU nodal start response";
            return false;
        }
        runId = Integer.parseInt(m.group(1));
        return true;
    }
}
