package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.comm.xml.system.TestDataFileRef;

import javax.swing.DefaultComboBoxModel;

/** When the vendor window closes, shows the vendors again in the template window, keeping its vendor. */
final class TemplateVendorRefresher implements VendorFrame.Listener
{
    private final VsaTemplateFrame frame;
    private final TestDataFileRef selected;

    TemplateVendorRefresher(VsaTemplateFrame frame, TestDataFileRef selected)
    {
        this.frame = frame;
        this.selected = selected;
    }

    @Override
    public void closed(VendorFrame vendorFrame)
    {
        vendorFrame.dispose();
        frame.cleanUpHourGlass();
        frame.setClosable(true);
        frame.vendorCombo.setModel(new DefaultComboBoxModel(frame.avpDatabase.vendors.toArray()));
        for (TestDataFileRef v : frame.avpDatabase.vendors)
        {
            if (selected != null && v.getId() == selected.getId()) frame.vendorCombo.setSelectedItem(v);
        }
    }
}
