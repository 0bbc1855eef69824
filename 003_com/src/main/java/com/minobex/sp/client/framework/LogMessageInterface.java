package com.minobex.sp.client.framework;

import com.minobex.sp.comm.xml.system.LogMessage;

/** Receives the log lines the TAS pushes. */
public interface LogMessageInterface
{
    void processLogMessage(LogMessage logMessage);
}
