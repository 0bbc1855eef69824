package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

/** Adds the AVP templates chosen in the template window to the AVP database window. */
final class AvpDatabaseFrameTemplateAdder implements VsaTemplateFrame.VsaTemplateFrameListener
{
    private final AvpDatabaseFrame frame;

    AvpDatabaseFrameTemplateAdder(AvpDatabaseFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public void onAdd(VsaTemplateFrame templates)
    {
        for (VsaInfo t : templates.getSelectedAvps())
        {
            VsaInfo avp = new VsaInfo(t);
            avp.version = VsaInfo.VER_AVP;
            frame.addAvp(avp);
        }
        onCancel(templates);
    }

    @Override
    public void onCancel(VsaTemplateFrame templates)
    {
        templates.dispose();
        frame.cleanUpHourGlass();
        frame.setClosable(true);
    }
}
