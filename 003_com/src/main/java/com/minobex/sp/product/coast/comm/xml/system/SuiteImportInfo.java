package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.ImportResponse;
import com.minobex.sp.comm.xml.system.NameValue;

import java.util.ArrayList;
import java.util.List;

/** What a test suite import brought in: the items the TAS reports (an ImportResponse holding a ParamList). */
public final class SuiteImportInfo
{
    private final List<NameValue> items = new ArrayList<NameValue>();
    private String error;

    public boolean parse(String body)
    {
        ImportResponse response = new ImportResponse();
        if (!response.parse(body))
        {
            error = response.getError();
            return false;
        }
        items.clear();
        items.addAll(response.getParams());
        return true;
    }

    public List<NameValue> getItems() { return items; }

    public String getError() { return error; }
}
