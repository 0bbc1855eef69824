package com.minobex.sp.common;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtil
{
	private IoUtil()
	{
	}

	/** Closes the stream, if any, ignoring a failure to close. */
	public static void closeQuietly(Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				// nothing more can be done with it
			}
		}
	}
}
