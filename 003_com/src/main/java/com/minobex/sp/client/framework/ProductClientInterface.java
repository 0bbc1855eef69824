package com.minobex.sp.client.framework;

import com.minobex.sp.comm.xml.system.NameValuePair;

import javax.swing.JMenu;
import javax.swing.JToolBar;

/**
 * The product's part of the client, loaded by name after login: its versions, the product
 * information request and the handling of its reply, and the product's menus and toolbar.
 */
public interface ProductClientInterface
{
    String getProductPackageName();

    String getProductVersion();

    String getServerName();

    String getServerVersion();

    NameValuePair[] getComponentVersions();

    String getProductInfoReqMessage(String... params);

    boolean handleProductInfoRspMessage(ServerResponse productInfoRspMsg);

    boolean buildSystemMenu(JMenu testsMenu, JMenu toolsMenu, JToolBar toolBar);
}
