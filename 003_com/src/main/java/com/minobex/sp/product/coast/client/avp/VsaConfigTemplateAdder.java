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
            VsaInfo item = new VsaInfo(t);
            item.version = frame.valueType;
            item.isCriteria = frame.attr.supportsCriteriaOperator;
            frame.addItem(item);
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
