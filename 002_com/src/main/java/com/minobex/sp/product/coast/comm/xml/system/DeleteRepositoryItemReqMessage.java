package com.minobex.sp.product.coast.comm.xml.system;

/**
 * <p/>
 * This file supports the delete a repository item request.
 */

public class DeleteRepositoryItemReqMessage extends OpenRepositoryItemReqMessage {


    /**
     * Reuses the open request's format and parsing but with its own root element name, so the two
     * requests can be told apart.
     */
    public DeleteRepositoryItemReqMessage() {
        super("delete_repository_item");
    }

}
