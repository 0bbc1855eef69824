/*
 * Encrypts or decrypts whole strings or byte arrays with DES, with the direction fixed once at
 * construction. Each constructor stores the key text and calls init, which turns its bytes into a
 * DES secret key and sets up one Cipher in encrypt or decrypt mode. Then process and processBytes
 * reuse that same cipher for every call.
 */
package com.minobex.sp.common;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * An implementation of a class which can be used to encrypt or decrypt a string using DES
 *
 */
public final class StringCipher 
{
    private final String mKey;
    private Cipher mCipher;
    private SecretKey mSecretKey;
    
    /**
     * Key bytes used by the no-key constructor; DESKeySpec reads the first 8 bytes, and this array
     * holds exactly 8.
     */
    private static final byte [] desKeyData = {'k', 'e', 'y', 'h', 'o', 'l', 'd', 'r'};
    
    /**
     * Create a cipher
     * @param key key used for encryption and decryption
     * @param forEncryption true=> create to encrypt, false=> create to decrypt
     */
    public StringCipher(String key, boolean forEncryption) throws IOException
    {
        mKey = key;
        
        init(forEncryption);
    }
    
    public StringCipher(boolean forEncryption) 
    {
        mKey = new String(desKeyData);
        
        init(forEncryption);
    }

	private final void init(boolean forEncryption) 
	{
		try
        {
            // DESKeySpec needs at least 8 key bytes, so a shorter key throws here; the catch logs
            // it and rethrows it as a RuntimeException, so construction fails.
            DESKeySpec dks = new DESKeySpec(mKey.getBytes()); 
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            mSecretKey = keyFactory.generateSecret(dks);  
            // With only the algorithm name given, the provider picks its default mode and padding.
            mCipher = Cipher.getInstance("DES"); 
            
            if (forEncryption)
            {
                mCipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
            }
            else
            {
                mCipher.init(Cipher.DECRYPT_MODE, mSecretKey);
            }
        }
        catch (Exception e)
        {
        	SPLogger.Instance().logSS(SPLogger.convertStackTrace(e));
            throw new RuntimeException(e);
        }
	}
    
    public final String process( final String string ) 
    {
        // Both the encoding of the input and the decoding of the result use the platform default
        // charset.
        return new String( processBytes( string.getBytes() ) );
    } 
    
    public final byte[] processBytes(final byte[] string)
    {
        byte[] stringBytes = null;
        
        try
        {
            // doFinal handles the whole input in one call and resets the cipher, so the same
            // instance serves the next call.
            stringBytes = mCipher.doFinal(string);   
        }
        catch (GeneralSecurityException e)
        {
        	SPLogger.Instance().logSS(SPLogger.convertStackTrace(e));
            throw new RuntimeException(e);
        }
        
        
        return stringBytes;
    }
}
