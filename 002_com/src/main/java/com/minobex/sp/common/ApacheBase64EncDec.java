package com.minobex.sp.common;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 encoding through Apache commons-codec.
 */
public final class ApacheBase64EncDec
{
    public static String encode(byte[] data)
    {
        return Base64.encodeBase64String(data);
    }
}
