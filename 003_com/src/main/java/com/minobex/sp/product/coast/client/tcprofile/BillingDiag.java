/*
 * Dialog panel with three check boxes for billing options: SYN/ACK/FIN/RST packets, subflow
 * counters, and one record per transaction. BillingInfo holds the three flags. updateDisplay
 * copies them into the boxes, and validate copies the boxes back into the given BillingInfo, but
 * only when the panel was built for editing. When the panel is not editing, the boxes are disabled
 * and validate leaves its argument unchanged.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.testcase.BaseDiagT;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JCheckBox;

public final class BillingDiag extends BaseDiagT
{
    /**
     * Value holder whose equality compares only the three flags.
     */
    public static class BillingInfo extends DiagInfo
    {
        /**
         * By default both include flags are on and per-transaction records are off.
         */
        boolean includeSyn = true;
        boolean includeSub = true;
        boolean genTrans;              // Generate per transaction usage records
        
        BillingInfo()
        {
        }
        
        BillingInfo(BillingInfo o)
        {
            copyFrom(o);
        }        

        public void copyFrom(DiagInfo orig)
        {
            // A DiagInfo of any other type causes a ClassCastException here.
            BillingInfo o = (BillingInfo)orig;
            this.includeSyn = o.includeSyn;
            this.includeSub = o.includeSub;
            this.genTrans = o.genTrans;
        }

        public boolean equals(Object o)
        {
            // Gives true only when o is a BillingInfo with the same three flags; any other type,
            // or null, gives false.
            if (o instanceof BillingInfo)
            {
                BillingInfo bi = (BillingInfo)o;
                if (includeSyn != bi.includeSyn)
                {
                    return false;
                }
                if (includeSub != bi.includeSub)
                {
                    return false;
                }
                if (this.genTrans != bi.genTrans)
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
            return true;
        }        
    }
    
    protected JCheckBox jChkSyn = new JCheckBox();
    protected JCheckBox jChkSub = new JCheckBox();
    protected JCheckBox jChkGenTrans = new JCheckBox();

    private final boolean editing;

    public BillingDiag(BillingInfo o, boolean allowEdit)
    {
        this.editing = allowEdit;
        try
        {
            jbInit();
            updateDisplay(o);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final String validate(DiagInfo o)
    {
        return validate((BillingInfo)o);
    }

    /**
     * Always returns null, so this form never reports a validation error. Its real work is writing
     * the box states into o.
     */
    public final String validate(BillingInfo o)
    {
        if(editing == false) 
        {
            return null;
        }
        
        o.includeSyn = jChkSyn.isSelected();
        o.includeSub = jChkSub.isSelected();
        o.genTrans = jChkGenTrans.isSelected();
        return null;
    }

    /**
     * The enabled state follows the editing flag from the constructor, so a read-only dialog still
     * shows the values but cannot change them.
     */
    public final void updateDisplay(BillingInfo o)
    {
        jChkSyn.setSelected(o.includeSyn);
        jChkSub.setSelected(o.includeSub);
        jChkGenTrans.setSelected(o.genTrans);
        jChkGenTrans.setEnabled(editing);
        jChkSub.setEnabled(editing);
        jChkSyn.setEnabled(editing);
    }

    private void jbInit() throws Exception
    {
        // With no layout manager, each box is placed by setBounds below at y = 5, 30 and 55. Each
        // box is 20 pixels tall, so the last one ends at 75, inside the 86-pixel preferred height.
        this.setLayout(null);

        this.setPreferredSize(new Dimension(275, 86));

        jChkGenTrans.setFont(StyleUtil.MAIN_FONT);
        jChkGenTrans.setMargin(new Insets(0, 0, 0, 0));
        jChkGenTrans.setText("Generate a record per transaction");
        jChkGenTrans.setToolTipText("Generate a billing record for each transaction");

        jChkSub.setFont(StyleUtil.MAIN_FONT);
        jChkSub.setMargin(new Insets(0, 0, 0, 0));
        jChkSub.setText("Include Subflow data traffic counters");
        jChkSub.setToolTipText("Include the subflow data traffic\n in the per flow billing records");
                
        jChkSyn.setFont(StyleUtil.MAIN_FONT);
        jChkSyn.setMargin(new Insets(0, 0, 0, 0));
        jChkSyn.setText("Include SYN, ACK, FIN and RST Packets");
        jChkSyn.setToolTipText("Include the SYN, SYN/ACK, ACK (3-way), FIN and RST\n messages in the per flow billing records");
        jChkSyn.setBounds(5, 5, 250, 20);
        jChkSub.setBounds(5, 30, 250, 20);
        jChkGenTrans.setBounds(5, 55, 250, 20);
        
        this.add(jChkSyn);
        this.add(jChkSub);
        this.add(jChkGenTrans);

    }
}
