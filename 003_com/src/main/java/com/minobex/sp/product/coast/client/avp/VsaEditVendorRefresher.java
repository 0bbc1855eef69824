package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.comm.xml.system.TestDataFileRef;

import javax.swing.DefaultComboBoxModel;

/** When the vendor window closes, shows the vendors again in the edit window, keeping its vendor. */
final class VsaEditVendorRefresher implements VendorFrame.Listener
{
    private final VsaEditFrame editor;
    private final TestDataFileRef selected;

    VsaEditVendorRefresher(VsaEditFrame editor, TestDataFileRef selected)
    {
        this.editor = editor;
        this.selected = selected;
    }

    @Override
    public void closed(VendorFrame frame)
    {
        frame.dispose();
        editor.cleanUpHourGlass();
        editor.setClosable(true);
        editor.vendorCombo.setModel(new DefaultComboBoxModel(editor.context.vendors.toArray()));
        for (TestDataFileRef v : editor.context.vendors)
        {
            if (selected != null && v.getId() == selected.getId()) editor.vendorCombo.setSelectedItem(v);
        }
    }
}
