package com.minobex.sp.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA digest of a message wrapped in a fixed prefix and suffix, rendered through
 * Encryption.byteToString.
 */
public final class Checksum
{
    private MessageDigest messageDigest = null;

    private static final byte[] spiceData = new byte[] {'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E'};

    //-------------------------------
    /* Create an object to compute the message digest/checksum */
    public Checksum() throws NoSuchAlgorithmException
    {
            messageDigest = MessageDigest.getInstance("SHA"); // Throws NoSuchAlgorithmException
    }


    //----------------------
    /* Compute the digest of a string and convert it into a string */
    /* containing "#"s. */
    private synchronized String compute(String data)
    {
        messageDigest.reset();
        // getBytes uses the platform default charset, so non-ASCII input can hash differently on
        // other platforms.
        messageDigest.update(data.getBytes());
        byte[] message = messageDigest.digest();
        data = Encryption.byteToString(message);
        return data;
    }

    //--------------------------
    /*
        This methods computes the checksum of a message.
        msg : payload
        cpKey : A key combined with the payload.
    */
    public String computeChecksum(String msg, String cpKey)
    {
        String spice = new String(spiceData, 0, spiceData.length);
        // Layout is spice + msg + ":" + key + spice. Changing it changes every checksum.
        msg = spice + msg + ":" + cpKey + spice;
        return compute(msg);
    }

    //--------------------------
    /* This methods is similar to computeChecksum(String msg, String cpKey) but uses
       a key as supplied by the application in place of the built-in one.
    */
    public String computeChecksum(String msg, String ckey, byte[] key)
    {
        // The key bytes serve as both prefix and suffix in place of spiceData.
        String debug = new String(key, 0, key.length);
        String spiceData = debug;

        debug = spiceData + msg + ":" + ckey + spiceData;

        return compute(debug);
    }
}
