/*
 * Base class grouping request messages; it adds nothing to SMSMessage.
 */
package com.minobex.sp.comm.xml.system;

public abstract class SMSReqMessage extends SMSMessage 
{
}
