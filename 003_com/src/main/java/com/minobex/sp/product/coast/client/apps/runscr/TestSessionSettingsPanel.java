package com.minobex.sp.product.coast.client.apps.runscr;

import javax.swing.JPanel;

/**
 * The Client Settings' Test Session page (ProductClientSettings). Every client preference the
 * program reads has its place on the window's own pages (ClientPrefKeys), so this page holds none:
 * load and save have nothing to do.
 */
public class TestSessionSettingsPanel extends JPanel
{
    public void load()
    {
    }

    public void save()
    {
    }
}
