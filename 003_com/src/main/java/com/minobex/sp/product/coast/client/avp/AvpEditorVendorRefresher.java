package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.comm.xml.system.TestDataFileRef;

import javax.swing.DefaultComboBoxModel;

/** When the vendor window closes, shows the vendors again in the AVP editor, keeping its vendor. */
final class AvpEditorVendorRefresher implements VendorFrame.Listener
{
    private final AvpEditor editor;
    private final TestDataFileRef selected;

    AvpEditorVendorRefresher(AvpEditor editor, TestDataFileRef selected)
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
        editor.vendorCombo.setModel(new DefaultComboBoxModel(editor.vendorTable.vendors.toArray()));
        for (TestDataFileRef v : editor.vendorTable.vendors)
        {
            if (selected != null && v.getId() == selected.getId()) editor.vendorCombo.setSelectedItem(v);
        }
    }
}
