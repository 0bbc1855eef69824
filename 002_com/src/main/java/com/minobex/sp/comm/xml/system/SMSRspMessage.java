/*
 * Base class grouping response messages; it adds nothing to SMSMessage.
 */
package com.minobex.sp.comm.xml.system;

public abstract class SMSRspMessage extends SMSMessage 
{
}
