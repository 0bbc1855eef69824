package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

/** Adds the templates chosen in the template window to the VSA/AVP list being edited. */
final class VsaConfigTemplateAdder implements VsaTemplateFrame.VsaTemplateFrameListener
{
    private final VsaConfigFrame frame;

    VsaConfigTemplateAdder(VsaConfigFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public void onAdd(VsaTemplateFrame templates)
    {
        for (VsaInfo t : templates.getSelectedAvps())
        {
            VsaInfo a = new VsaInfo(t);
            a.version = frame.valueType;
            a.isCriteria = frame.attr.supportsCriteriaOperator;
            frame.addItem(a);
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
