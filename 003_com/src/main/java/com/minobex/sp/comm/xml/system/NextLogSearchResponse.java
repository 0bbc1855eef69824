package com.minobex.sp.comm.xml.system;

/** The next records of a log search, in the form of LogSearchResponse. */
public final class NextLogSearchResponse extends LogSearchResponse
{
}
