package com.minobex.sp.product.coast.comm.xml.system;

/**
 * Asks the server for one repository item (test session, test case, DMF, data profile...): the
 * product's open_repository_item request.
 */
public class RepositoryQueryRequest extends OpenRepositoryItemReqMessage
{
    public void setItem(RepositoryItemInfo item)
    {
        setRepositoryItemInfo(item);
    }

    public String toXml(boolean header)
    {
        return formatMessage(header);
    }
}
