package com.minobex.sp.product.coast.comm.xml.system;

/**
 * Save of a test case (PRODUCT 17) or of a DU nodal test (runscr 23): the repository-item save
 * with the item's XML enclosed, forced to overwrite an item of that name when asked.
 */
public class SaveRequest extends SaveRepositoryItemReqMessage
{
    public void setScript(String xml)
    {
        setEnclosedItem(xml);
    }

    public void setXml(String xml)
    {
        setEnclosedItem(xml);
    }

    public void setOverwrite(boolean overwrite)
    {
        setForced(overwrite);
    }

    public String build(boolean formatDocument)
    {
        return formatMessage(formatDocument);
    }

    public String toXml(boolean formatDocument)
    {
        return formatMessage(formatDocument);
    }
}
