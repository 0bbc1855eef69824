package com.minobex.sp.product.coast.client.criteria;

import com.minobex.sp.product.coast.comm.criteria.Criterion;

import javax.swing.JPanel;

/** The part of CriterionEditor that edits the settings of one kind of condition. */
@SuppressWarnings("serial")
public abstract class BaseEditPanel extends JPanel
{
    /** Shows the criterion's condition when it is of this panel's kind. */
    public abstract void loadCriterion(Criterion criterion);

    /** Sets a new condition from the panel on the criterion; null, or the error text. */
    public abstract String buildCriterion(Criterion criterion);
}
