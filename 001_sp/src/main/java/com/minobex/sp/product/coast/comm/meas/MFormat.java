/*
 * Abstract base that turns a measurement `Value` into display text, with a shared error prefix.
 */
package com.minobex.sp.product.coast.comm.meas;

public abstract class MFormat
{
	protected static final String ERROR_STR = "<<INVALID TIME>> RAW DATA: ";

	public abstract String formatValue(Value v);
}
