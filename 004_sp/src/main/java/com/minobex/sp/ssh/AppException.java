/*
 * Checked exception carrying an optional message, with no extra state.
 */
package com.minobex.sp.ssh;

public final class AppException extends Exception
{
	public AppException(String msg)
	{
		super(msg);
	}

	public AppException()
	{
	}

}
