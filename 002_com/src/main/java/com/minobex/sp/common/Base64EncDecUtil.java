/*
 * Converts between text and standard Base64 using the alphabet in cvt and '=' padding, treating
 * each char of a string as one byte. The String overloads turn the text into bytes with
 * getBinaryBytes, run the byte[] encoder or decoder, and turn the result back with getString. The
 * byte[] methods build their output as chars and return it through getBinaryBytes.
 */
package com.minobex.sp.common;

public class Base64EncDecUtil {

    private static final String cvt  = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final int FILLCHAR = '=';
    
    /** Encode the string source with base64 algorithm and return the encoded result. */
    public static String encode(String source)
    {
        String coded = getString(encode(getBinaryBytes(source)));
        return coded;
    }
     
    public static byte[] encode(byte[] irgSource)
    {
        // Each pass of the loop reads up to three input bytes and always writes four output chars,
        // padding with '=' when the input runs out; e.g. "Man" (77, 97, 110) gives 19, 22, 5, 46,
        // which is "TWFu", and "M" gives "TQ==".
        int    irgSourceLen = irgSource.length;
        StringBuffer irgDest = new StringBuffer( (irgSourceLen/3+1)*4 );
        int c;
        int i = 0;
        while ( i<irgSourceLen )
        {
            // The mask after each shift drops the sign bits that a negative byte carries along, so
            // every index stays within 0..63.
            c = cvt.charAt( (irgSource[i] >> 2) & 0x3f);
            irgDest.append( (char)c );
     
            c = (irgSource[i] << 4) & 0x3f;
            if ( ++i<irgSourceLen )
            {
                c |= (irgSource[i] >> 4) & 0x0f;
            }
            irgDest.append( cvt.charAt( c) );
     
            if ( i<irgSourceLen )
            {
                c = (irgSource[i] << 2) & 0x3f;
                if ( ++i<irgSourceLen )
                {
                    c |= (irgSource[i] >> 6) & 0x03;
                }
                irgDest.append( cvt.charAt( c) );
            }
            else
            {
                // Reached only when the group held a single byte, so both remaining slots become
                // '='; i is already past the end, so the fourth-slot test below pads as well.
                i++;
                irgDest.append( (char)FILLCHAR );
            }
     
            if ( i<irgSourceLen )
            {
                c = irgSource[i] & 0x3f;
                irgDest.append( cvt.charAt( c) );
            }
            else
            {
                irgDest.append( (char)FILLCHAR );
            }
            i++;
        }
     
        return getBinaryBytes(irgDest.toString());
    }
    
    /** Decode the string source with base64 algorithm and return the decoded result. */
    public static String decode(String source)
    {
        String dest = getString(decode(getBinaryBytes(source)));
        return dest;
    }
    
    public static byte[] decode(byte[] irgSource)
    {
        int    irgSourceLen = irgSource.length;
        // Each group of four chars yields up to three bytes, and decoding stops at the first '=';
        // e.g. for "TQ==", 'T' is 19 and 'Q' is 16, so (19<<2)|((16>>4)&3) = 77, which is 'M', and
        // then the '=' ends the loop.
        StringBuffer irgDest = new StringBuffer( irgSourceLen*3/4 );
        int c;
        int c1, c2, c4;
        // Starts at 0 because the compiler cannot prove the third char is read before the
        // fourth-byte step uses it.
        int c3 = 0;
        int i = 0;
        while ( i<irgSourceLen )
        {
            if ( irgSource[i] == FILLCHAR )
                break;

            c1 = cvt.indexOf( irgSource[i++] );
            c2 = cvt.indexOf( irgSource[i] );
            c = ((c1 << 2) | ((c2 >> 4) & 0x3)) ;
            irgDest.append( (char)c );

            if ( ++i<irgSourceLen )
            {
                if ( irgSource[i] == FILLCHAR )
                    break;

                c3 = cvt.indexOf( (char)irgSource[i] );
                c = (((c2 << 4) & 0xf0) | ((c3 >> 2) & 0xf));
                irgDest.append( (char)c );
            }

            if ( ++i<irgSourceLen )
            {
                if ( irgSource[i] == FILLCHAR )
                    break;

                c4 = cvt.indexOf( (char)irgSource[i] );
                c = (((c3 << 6) & 0xc0) | c4);
                irgDest.append( (char)c );
            }
            i++;
        }
        return getBinaryBytes(irgDest.toString());
    }
    
    public static String getString(byte[] ba) {
        StringBuffer buf = new StringBuffer();
        for (int num = 0; num < ba.length; num++) {
            // A byte of 0x80 or above casts to a char from U+FF80 upward through sign extension;
            // getBinaryBytes turns such a char back into the same byte.
            buf.append((char)ba[num]);
        }
        return buf.toString();
    }
     
    public static byte[] getBinaryBytes(String s) {
        // Each char keeps only its low 8 bits, so chars that differ only above those bits map to
        // the same byte.
        byte[] buf = new byte[s.length()];
        for (int num = 0; num < buf.length; num++) {
            buf[num] = (byte) s.charAt(num);
        }
        return buf;
    }

}
