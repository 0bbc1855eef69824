package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

/** Adds the AVP templates chosen in the template window to the AVP database panel. */
final class AvpDatabasePanelTemplateAdder implements VsaTemplateFrame.VsaTemplateFrameListener
{
    private final AvpDatabasePanel panel;

    AvpDatabasePanelTemplateAdder(AvpDatabasePanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void onAdd(VsaTemplateFrame templates)
    {
        for (VsaInfo t : templates.getSelectedAvps())
        {
            VsaInfo avp = new VsaInfo(t);
            avp.version = VsaInfo.VER_AVP;
            panel.addAvp(avp);
        }
        onCancel(templates);
    }

    @Override
    public void onCancel(VsaTemplateFrame templates)
    {
        templates.dispose();
        panel.frame.cleanUpHourGlass();
        panel.frame.setClosable(true);
    }
}
