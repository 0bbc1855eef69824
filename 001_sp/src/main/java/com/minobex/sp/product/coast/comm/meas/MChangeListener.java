/*
 * Callback that receives the id of a measurement whose value changed.
 */
package com.minobex.sp.product.coast.comm.meas;

public interface MChangeListener {
    public void changeOccurred(int id);
}
