package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;

import java.util.List;

/**
 * What the Test Suite Export window asks the server to export (PRODUCT 18), sent as the product's
 * export_test_suite request. An official suite is sent with the sse flag.
 */
public class TestSuiteExportRequest extends ExportTestSuiteReqMessage
{
    private int targetIndex;

    public void setTestCases(List<ScriptInfo> list) { setDerivedTCs(list); }
    public void setRootTestCases(List<ScriptInfo> list) { setRootTCs(list); }
    public void setTestSessions(List<MasterSessionInfo> list) { setSessions(list); }
    public void setDmfs(List<IdNamePair> list) { setDMFs(list); }
    public void setTdfs(List<IdNamePair> list) { setTestDataFiles(list); }
    public void setVendors(List<IdNamePair> list) { setVsaVendors(list); }
    public void setTemplates(List<VsaInfo> list) { setVsaTemplates(list); }
    public List<VsaInfo> getTemplates() { return getVsaTemplates(); }
    public void setOfficial(boolean official) { setIsSSE(official); }
    public void setName(String name) { setSuiteName(name); }
    public void setVersion(String version) { setSuiteVersion(version); }

    /** The entry chosen in the window's target list. */
    public void setTargetIndex(int index) { targetIndex = index; }

    public String toXml(boolean header)
    {
        return formatMessage(header);
    }
}
