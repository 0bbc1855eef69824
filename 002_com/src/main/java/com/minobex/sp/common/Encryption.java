/*
 * Turns strings into ciphertext and back in two schemes. The instance methods use a DES key built
 * once, from a built-in byte array, inside the lazily created object returned by Instance(). They
 * write ciphertext as text in which each byte is its signed decimal value padded to four chars
 * with '#', through byteToString and stringToByte. The static Encrypt2 and Decrypt2 use AES in CBC
 * mode with a key and IV derived by SHA-256 from SystemConstants.KEY1 plus a token, and exchange
 * the IV followed by the ciphertext in hexadecimal. The encrypting and decrypting methods report
 * failure by returning null instead of throwing.
 */
package com.minobex.sp.common;

import com.sun.crypto.provider.SunJCE;

import java.security.AccessControlException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Encryption {

    private SecretKey secretKey = null;
    /**
     * Stays null while construction fails, so each later Instance() call tries again and callers
     * must check for null.
     */
    private static Encryption instance = null;
    private final static byte[] desKeyData = new byte[]
    		{'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E'};

    //---------------------
    /* Constructor for the Encryption class */

    private Encryption() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
    {

        // addProvider leaves the provider list unchanged when SunJCE is already installed, so a
        // repeated construction does not add it twice.
        Security.addProvider(new SunJCE());
        // DESKeySpec takes the first eight bytes of the array as key material.
        DESKeySpec desKeySpec = new DESKeySpec(desKeyData);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        secretKey = keyFactory.generateSecret(desKeySpec);
    }  
    
    public static Encryption Instance() {
        if (instance == null) {
            try {
                // Catch order matters: NoSuchAlgorithmException is a GeneralSecurityException and
                // must come first, while AccessControlException is a SecurityException and needs
                // its own branch.
                instance = new Encryption();
            }
            catch (NoSuchAlgorithmException ex) {
                String msg = "Environment does not support the Encryption Algorithm required" +
                		"\nException: " + ex.toString();
                System.out.println(msg);
                SPLogger.Instance().logSS(msg);
            }
            catch (GeneralSecurityException ex) {
                SPLogger.Instance().logSS(SPLogger.convertStackTrace(ex));
            }
            catch (AccessControlException ex) {
                SPLogger.Instance().logSS("Encryption: Permissions/Policy not set properly");
                System.out.println("Encryption: Permissions/Policy not set properly");
            }
            catch (Exception ex) {
                SPLogger.Instance().logSS(SPLogger.convertStackTrace(ex));
                ex.printStackTrace();
            }
        }
        return instance;
    }


    //------------------
    /* Convert a byte stream into its equivalent string */
    public static String byteToString(byte[] message)
    {
        StringBuffer strBuff = new StringBuffer();

        for (int idx = 0; idx < message.length; idx++)
        {
            // Byte.toString gives one to four chars for -128..127, e.g. 5 becomes "###5", -12
            // becomes "#-12", 127 becomes "#127" and -128 stays "-128", so the output is four
            // chars per byte.
            String byteStr = Byte.toString(message[idx]);
            int byteStrLen = byteStr.length();
            // each byte is padded with leading '#'s to four characters
            if (byteStrLen == 1)
                strBuff.append("###" + byteStr);
            else if (byteStrLen == 2)
                strBuff.append("##" + byteStr);
            else if (byteStrLen == 3)
                strBuff.append("#" + byteStr);
            else
                strBuff.append(byteStr);

        }

        return strBuff.toString();
    }

    //--------------------
    /* Decrypts an encrypted string and returns the decrypted result */

    public String decrypt(String message)
    {
        byte[] messageBytes = null;

        try 
        {
            messageBytes = stringToByte(message);

            // Text whose length is not a multiple of four, or with a group that is not a number,
            // gives null here; a cipher failure such as a wrong key or bad padding also ends as
            // null.
            if (messageBytes == null) return null;

            // "DES" alone selects the provider's default mode and padding, so encrypt and decrypt
            // must keep the same transformation string.
            Cipher cipher = javax.crypto.Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            byte[] decryptMsgBytes = cipher.doFinal(messageBytes);
            // Here and in encrypt the platform default charset converts between text and bytes, so
            // non-ASCII text round-trips only under the same default.
            String str = new String(decryptMsgBytes);
            return str;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    //----------------------
    /* Encrypts a string and returns the encrypted string */

    public String encrypt(String message)
    {
        try
        {
            Cipher cipher = javax.crypto.Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // A null message throws here and comes back as null.
            byte[] cipherText = cipher.doFinal(message.getBytes());

            return byteToString(cipherText);

        } catch (Exception e)
        {
            return null;
        }
    }

    //----------------------
    /* Converts a string produced by byteToString back into bytes */
    public static byte[] stringToByte(String message)
    {
        int msgLen = message.length();

        // E.g. "###5#-12" gives {5, -12}; empty input gives an empty array.
        if (msgLen % 4 > 0) return null;

        byte[] msgBytes = new byte[msgLen / 4];

        String msg = message;
        int cntr = 0;

        for (int idx = 0; idx < msgLen; idx += 4)
        {
            msg = message.substring(idx, idx + 4);

            // Strips up to three leading '#'s, leaving the signed decimal for Byte.parseByte; a
            // value outside -128..127 fails the parse.
            if (msg.startsWith("###"))
            {
                msg = msg.substring(3);
            }
            else if (msg.startsWith("##"))
            {
                msg = msg.substring(2);
            }
            else if (msg.startsWith("#"))
            {
                msg = msg.substring(1);
            }

            try {
                msgBytes[cntr++] = Byte.parseByte(msg);
            }
            catch (NumberFormatException e) {
                return null;
            }
        }

        return msgBytes;
    }
    
    public static String Encrypt2(final String clearText, String passTok) {
        String msgStr = clearText;
        try
        {
            byte [] clearTextBytes = clearText.getBytes();
            
            byte[] u = null;
                
            // Decrypt2 rebuilds the same string, so both must receive the same passTok to derive
            // the same key.
            String str = SystemConstants.KEY1 + Strings.ShortenTo(passTok, 2);
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            u=str.getBytes("UTF-8");
            sha.update(u);
            
            // The 32-byte SHA-256 digest is split: bytes 0 to 15 become the AES-128 key and bytes
            // 16 to 31 the IV, so a given passTok always yields the same key and IV.
            byte[] keyBytes = new byte[16];
            byte[] digest = new byte[32];
            System.arraycopy(sha.digest(), 0, digest, 0, digest.length);
            System.arraycopy(digest, 0, keyBytes, 0, keyBytes.length);
            SecretKeySpec skeyspec=new SecretKeySpec(keyBytes,"AES");
            
            String sDigest = "Digest: ";
            for (int i=0;i<digest.length;i++) {
                sDigest += String.format("%02x", digest[i]); 
            }
            
            String sKey = "Key: ";
            for (int i=0;i<keyBytes.length;i++) {
                sKey += String.format("%02x", keyBytes[i]); 
            }
            
            byte[] ivBytes = new byte[16];
            System.arraycopy(digest, 16, ivBytes, 0, ivBytes.length);
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            
            String sIv = "IV: ";
            for (int i=0;i<ivBytes.length;i++) {
                sIv += String.format("%02x", ivBytes[i]); 
            }           

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeyspec, iv);
            // PKCS5 padding rounds the length up to the next multiple of 16, so 5 bytes of clear
            // text give 16 and 16 bytes give 32.
            byte[] encrypted=cipher.doFinal(clearTextBytes);
            
            String sEnc = "Enc: ";
            for (int i=0;i<encrypted.length;i++) {
                sEnc += String.format("%02x", encrypted[i]); 
            }

              // The IV goes first so Decrypt2 can read it from the first 16 bytes; a 5-byte
              // message gives 32 bytes here before hex encoding.
              byte[] totalCypherBytes = new byte[ivBytes.length+encrypted.length];
              System.arraycopy(ivBytes,  0, totalCypherBytes, 0, ivBytes.length );
              System.arraycopy(encrypted, 0, totalCypherBytes, ivBytes.length, encrypted.length);
          
              msgStr = new String(Hexadecimal.Encode(totalCypherBytes));
          
      
        }
        catch (Exception e)
        {
            SPLogger.Instance().logSS("Enc:" + SPLogger.convertStackTrace(e));
            return null;
        } 
        
        return msgStr;
    }  
    
    public static String Decrypt2(final String clearTextC, String passTok) 
    {
        String decryptedStr = clearTextC;
        try
        {
            String str = SystemConstants.KEY1 + Strings.ShortenTo(passTok, 2);
          
              // Input that decodes to fewer than 16 bytes makes the copy below throw, which is
              // caught and returned as null.
              byte[] totalCypherBytes = Hexadecimal.Decode(clearTextC);
              byte[] ivBytes = new byte[16];
              // The IV is read from the data, not recomputed from the digest.
              System.arraycopy(totalCypherBytes, 0, ivBytes, 0, ivBytes.length);
              IvParameterSpec iv = new IvParameterSpec(ivBytes);
              
              byte[] encrStr = new byte[totalCypherBytes.length-ivBytes.length];
              System.arraycopy(totalCypherBytes, ivBytes.length, encrStr, 0, encrStr.length);
              byte[] keyBytes = new byte[16];  // Full SHA would be 32 bytes  
              MessageDigest sha = MessageDigest.getInstance("SHA-256");
              // The key comes from the first 16 digest bytes, as in Encrypt2.
              sha.update(str.getBytes());
              System.arraycopy(sha.digest(), 0, keyBytes, 0, keyBytes.length);
              SecretKeySpec skeyspec=new SecretKeySpec(keyBytes,"AES");
              Cipher cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
              cipher.init(Cipher.DECRYPT_MODE, skeyspec, iv);
              // doFinal throws when the ciphertext length is not a multiple of 16 or the padding
              // check fails, which a wrong passTok will usually cause; either way null is
              // returned.
              byte[] decrypted=cipher.doFinal(encrStr);
              decryptedStr = new String(decrypted);

        }
        catch (Exception e)
        {
            SPLogger.Instance().logSS("Enc:" + SPLogger.convertStackTrace(e));
            return null;
        }
        
        return decryptedStr;
    }
 
}
