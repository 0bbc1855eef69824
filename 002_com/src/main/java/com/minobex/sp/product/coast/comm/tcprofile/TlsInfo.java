/*
 * Holds one SSL/TLS settings record: which protocol versions are on, which cipher suites are
 * picked (a boolean array indexed by cipher id), certificate and private-key file references or
 * pre-shared-key settings, a connection rate and a few flags. A static table records the versions
 * each cipher may run under. isCipherAvailable checks that table against the version flags, and
 * validate builds on it to return the first rule broken, or null. Tcl scripts reach the object
 * through TclAccess: setAttribute and getAttribute write and read named attributes
 * case-insensitively, getAllAttributes lists them, dumpTclConfig writes them as option text, and
 * every child operation throws.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.Arrays;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class TlsInfo implements TclAccess
{
    /**
     * Column indexes into each CIPHER_BY_VERSION row, not bit masks. TOTAL_VERSION_BITS is the row
     * width, so a new version column must take the next index and raise it. TLS_V1_2_PSK_BIT is a
     * separate TLS 1.2 column that is consulted only when PSK cipher suites are enabled.
     */
    private static final int SSL_V3_BIT = 0;
    private static final int TLS_V1_BIT = 1;
    private static final int TLS_V1_1_BIT = 2;
    private static final int TLS_V1_2_BIT = 3;
    private static final int TLS_V1_3_BIT = 4;
    private static final int TLS_V1_2_PSK_BIT = 5;
    private static final int TOTAL_VERSION_BITS = 6;

    /**
     * The array length must equal the number of entries the static block fills, 62 here (ids 0 to
     * 61). A longer array leaves null slots that FindCipherByName would dereference, and a shorter
     * one makes the static block throw.
     */
    public static final IdNamePair[] CIPHERS = new IdNamePair[62];
    /**
     * Each constant must equal the position of its name in the static block, because the constants
     * index both CIPHER_BY_VERSION and ciphers. Positions 7, 9, 33, 37 and 38 have no constant, so
     * no version column is ever set for them.
     */
    private static final int ADH_AES128_SHA = 0;
    private static final int ADH_AES256_SHA = 1;
    private static final int ADH_DES_CBC_SHA = 2;
    private static final int ADH_DES_CBC3_SHA = 3;
    private static final int ADH_RC4_MD5 = 4;
    private static final int AES_128_SHA = 5;
    private static final int AES_256_SHA = 6;
    private static final int DES_CBC_SHA = 8;
    private static final int DES_CBC3_SHA = 10;
    private static final int DHE_DSS_AES128_SHA = 11;
    private static final int DHE_DSS_AES256_SHA = 12;
    private static final int DHE_DSS_RC4_SHA = 13;
    private static final int DHE_RSA_AES128_SHA = 14;
    private static final int DHE_RSA_AES256_SHA = 15;
    private static final int EDH_DSS_DES_CBC_SHA = 16;
    private static final int EDH_DSS_DES_CBC3_SHA = 17;
    private static final int EDH_RSA_DES_CBC_SHA = 18;
    private static final int EDH_RSA_DES_CBC3_SHA = 19;
    private static final int EXP_ADH_DES_CBC_SHA = 20;
    private static final int EXP_ADH_RC4_MD5 = 21;
    private static final int EXP_DES_CBC_SHA = 22;
    private static final int EXP_EDH_DSS_DES_CBC_SHA = 23;
    private static final int EXP_EDH_DSS_RSA_CBC_SHA = 24;
    private static final int EXP_RC2_CBC_MD5 = 25;
    private static final int EXP_RC4_MD5 = 26;
    private static final int EXP1024_DES_CBC_SHA = 27;
    private static final int EXP1024_DHE_DSS_DES_CBC_SHA = 28;
    private static final int EXP1024_DHE_DSS_RC4_SHA = 29;
    private static final int EXP1024_RC2_CBC_MD5 = 30;
    private static final int EXP1024_RC4_MD5 = 31;
    private static final int EXP1024_RC4_SHA = 32;
    private static final int IDEA_CBC_SHA = 34;
    private static final int NULL_MD5 = 35;
    private static final int NULL_SHA = 36;
    private static final int RC4_MD5 = 39;
    private static final int RC4_SHA = 40;
    private static final int AES_128_GCM_SHA256 = 41;
    private static final int AES_128_SHA256 = 42;
    private static final int AES_256_GCM_SHA384 = 43;
    private static final int AES_256_SHA256 = 44;
    private static final int DHE_RSA_AES128_GCM_SHA256 = 45;
    private static final int DHE_RSA_AES128_SHA256 = 46;
    private static final int DHE_RSA_AES256_GCM_SHA384 = 47;
    private static final int DHE_RSA_AES256_SHA256 = 48;
    private static final int ECDHE_RSA_AES128_SHA256 = 49;
    private static final int ECDHE_RSA_AES256_SHA = 50;
    private static final int ECDHE_RSA_AES256_SHA384 = 51;
    private static final int ECDHE_RSA_NULL_SHA = 52;
    private static final int ECDHE_RSA_AES128_GCM_SHA256 = 53;
    private static final int ECDHE_RSA_AES256_GCM_SHA384 = 54;
    // TLS v1.3 ciphers
    private static final int TLS_AES_256_GCM_SHA384 = 55;
    private static final int TLS_CHACHA20_POLY1305_SHA256 = 56;
    private static final int TLS_AES_128_GCM_SHA256 = 57;
    private static final int TLS_AES_128_CCM_8_SHA256 = 58;
    private static final int TLS_AES_128_CCM_SHA256 = 59;
    // TLS v1.2 PSK based cipher suites
    private static final int DHE_PSK_AES128_GCM_SHA256 = 60;
    private static final int PSK_NULL_SHA256 = 61;

    /**
     * One row per cipher id and one column per version index. A cell is true when that cipher may
     * be used with that version. It is filled once in the static initializer and only read
     * afterwards.
     */
    private static final boolean[][] CIPHER_BY_VERSION;

    /**
     * Runs once when the class loads. It fills CIPHERS first and then CIPHER_BY_VERSION, whose
     * rows are sized from CIPHERS.length, so this order must stay.
     */
    static
    {
        // Java evaluates the index CIPHERS[x] before the right-hand x++, so each pair gets an id
        // equal to its own array index. For example, "ADH-DES-CBC-SHA" lands at index 2 with id 2.
        // setAttribute relies on this when it uses a looked-up id as an index into ciphers.
        int x = 0;
        CIPHERS[x] = new IdNamePair(x++, "ADH-AES128-SHA");
        CIPHERS[x] = new IdNamePair(x++, "ADH-AES256-SHA");
        CIPHERS[x] = new IdNamePair(x++, "ADH-DES-CBC-SHA");
        CIPHERS[x] = new IdNamePair(x++, "ADH-DES-CBC3-SHA");
        CIPHERS[x] = new IdNamePair(x++, "ADH-RC4-MD5");
        CIPHERS[x] = new IdNamePair(x++, "AES128-SHA");
        CIPHERS[x] = new IdNamePair(x++, "AES256-SHA");
        CIPHERS[x] = new IdNamePair(x++, "DES-CBC-MD5");
        CIPHERS[x] = new IdNamePair(x++, "DES-CBC-SHA");
        CIPHERS[x] = new IdNamePair(x++, "DES-CBC3-MD5");
        CIPHERS[x] = new IdNamePair(x++, "DES-CBC3-SHA");
        CIPHERS[x] = new IdNamePair(x++, "DHE-DSS-AES128-SHA");
        CIPHERS[x] = new IdNamePair(x++, "DHE-DSS-AES256-SHA");
        CIPHERS[x] = new IdNamePair(x++, "DHE-DSS-RC4-SHA");
        CIPHERS[x] = new IdNamePair(x++, "DHE-RSA-AES128-SHA");
        CIPHERS[x] = new IdNamePair(x++, "DHE-RSA-AES256-SHA");
        CIPHERS[x] = new IdNamePair(x++, "EDH-DSS-DES-CBC-SHA");
        CIPHERS[x] = new IdNamePair(x++, "EDH-DSS-DES-CBC3-SHA");
        CIPHERS[x] = new IdNamePair(x++, "EDH-RSA-DES-CBC-SHA");
        CIPHERS[x] = new IdNamePair(x++, "EDH-RSA-DES-CBC3-SHA");
        CIPHERS[x] = new IdNamePair(x++, "EXP-ADH-DES-CBC-SHA");
        CIPHERS[x] = new IdNamePair(x++, "EXP-ADH-RC4-MD5");
        CIPHERS[x] = new IdNamePair(x++, "EXP-DES-CBC-SHA");
        CIPHERS[x] = new IdNamePair(x++, "EXP-EDH-DSS-DES-CBC-SHA");
        CIPHERS[x] = new IdNamePair(x++, "EXP-EDH-DSS-RSA-CBC-SHA");
        CIPHERS[x] = new IdNamePair(x++, "EXP-RC2-CBC-MD5");
        CIPHERS[x] = new IdNamePair(x++, "EXP-RC4-MD5");
        CIPHERS[x] = new IdNamePair(x++, "EXP1024-DES-CBC-SHA");
        CIPHERS[x] = new IdNamePair(x++, "EXP1024-DHE-DSS-DES-CBC-SHA");
        CIPHERS[x] = new IdNamePair(x++, "EXP1024-DHE-DSS-RC4-SHA");
        CIPHERS[x] = new IdNamePair(x++, "EXP1024-RC2-CBC-MD5");
        CIPHERS[x] = new IdNamePair(x++, "EXP1024-RC4-MD5");
        CIPHERS[x] = new IdNamePair(x++, "EXP1024-RC4-SHA");
        CIPHERS[x] = new IdNamePair(x++, "IDEA-CBC-MD5");
        CIPHERS[x] = new IdNamePair(x++, "IDEA-CBC-SHA");
        CIPHERS[x] = new IdNamePair(x++, "NULL-MD5");
        CIPHERS[x] = new IdNamePair(x++, "NULL-SHA");
        CIPHERS[x] = new IdNamePair(x++, "RC2-CBC-MD5");
        CIPHERS[x] = new IdNamePair(x++, "RC4-64-MD5");
        CIPHERS[x] = new IdNamePair(x++, "RC4-MD5");
        CIPHERS[x] = new IdNamePair(x++, "RC4-SHA");
        CIPHERS[x] = new IdNamePair(x++, "AES128-GCM-SHA256");
        CIPHERS[x] = new IdNamePair(x++, "AES128-SHA256");
        CIPHERS[x] = new IdNamePair(x++, "AES256-GCM-SHA384");
        CIPHERS[x] = new IdNamePair(x++, "AES256-SHA256");
        CIPHERS[x] = new IdNamePair(x++, "DHE-RSA-AES128-GCM-SHA256");
        CIPHERS[x] = new IdNamePair(x++, "DHE-RSA-AES128-SHA256");
        CIPHERS[x] = new IdNamePair(x++, "DHE-RSA-AES256-GCM-SHA384");
        CIPHERS[x] = new IdNamePair(x++, "DHE-RSA-AES256-SHA256");
        CIPHERS[x] = new IdNamePair(x++, "ECDHE-RSA-AES128-SHA256");
        CIPHERS[x] = new IdNamePair(x++, "ECDHE-RSA-AES256-SHA");
        CIPHERS[x] = new IdNamePair(x++, "ECDHE-RSA-AES256-SHA384");
        CIPHERS[x] = new IdNamePair(x++, "ECDHE-RSA-NULL-SHA");
        CIPHERS[x] = new IdNamePair(x++, "ECDHE-RSA-AES128-GCM-SHA256");
        CIPHERS[x] = new IdNamePair(x++, "ECDHE-RSA-AES256-GCM-SHA384");
        CIPHERS[x] = new IdNamePair(x++, "TLS_AES_256_GCM_SHA384");
        CIPHERS[x] = new IdNamePair(x++, "TLS_CHACHA20_POLY1305_SHA256");
        CIPHERS[x] = new IdNamePair(x++, "TLS_AES_128_GCM_SHA256");
        CIPHERS[x] = new IdNamePair(x++, "TLS_AES_128_CCM_8_SHA256");
        CIPHERS[x] = new IdNamePair(x++, "TLS_AES_128_CCM_SHA256");
        CIPHERS[x] = new IdNamePair(x++, "DHE-PSK-AES128-GCM-SHA256");
        CIPHERS[x] = new IdNamePair(x++, "PSK-NULL-SHA256");


        // Every row is allocated before any cell is set, and a fresh boolean array starts all
        // false. Any cipher not named below is therefore unavailable for every version, and
        // isCipherAvailable returns false for it.
        CIPHER_BY_VERSION = new boolean[CIPHERS.length][];
        for (int cipher = 0; cipher < CIPHERS.length; cipher++)
        {
            CIPHER_BY_VERSION[cipher] = new boolean[TOTAL_VERSION_BITS];
        }

        // SSLv3 column. RC4_MD5 is listed here but RC4_SHA is not, so with only sslv3 enabled,
        // selecting RC4-SHA fails validation.
        CIPHER_BY_VERSION[ADH_DES_CBC_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[ADH_DES_CBC3_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[ADH_RC4_MD5][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[DES_CBC_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[EDH_DSS_DES_CBC_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[EDH_DSS_DES_CBC3_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[EDH_RSA_DES_CBC_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[EDH_RSA_DES_CBC3_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[EXP_ADH_DES_CBC_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[EXP_ADH_RC4_MD5][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[EXP_DES_CBC_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[EXP_EDH_DSS_DES_CBC_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[EXP_EDH_DSS_RSA_CBC_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[EXP_RC2_CBC_MD5][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[EXP_RC4_MD5][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[IDEA_CBC_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[NULL_MD5][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[NULL_SHA][SSL_V3_BIT] = true;
        CIPHER_BY_VERSION[RC4_MD5][SSL_V3_BIT] = true;

        // TLSv1 column. It contains every cipher in the SSLv3 column plus the AES, DHE, EXP1024
        // and RC4-SHA suites.
        CIPHER_BY_VERSION[ADH_AES128_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[ADH_AES256_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[ADH_DES_CBC_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[ADH_DES_CBC3_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[ADH_RC4_MD5][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[AES_128_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[AES_256_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[DES_CBC_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[DES_CBC3_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[DHE_DSS_AES128_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[DHE_DSS_AES256_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[DHE_DSS_RC4_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[DHE_RSA_AES128_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[DHE_RSA_AES256_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EDH_DSS_DES_CBC_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EDH_DSS_DES_CBC3_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EDH_RSA_DES_CBC_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EDH_RSA_DES_CBC3_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP_ADH_DES_CBC_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP_ADH_RC4_MD5][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP_DES_CBC_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP_EDH_DSS_DES_CBC_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP_EDH_DSS_RSA_CBC_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP_RC2_CBC_MD5][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP_RC4_MD5][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP1024_DES_CBC_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP1024_DHE_DSS_DES_CBC_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP1024_DHE_DSS_RC4_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP1024_RC2_CBC_MD5][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP1024_RC4_MD5][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[EXP1024_RC4_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[IDEA_CBC_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[NULL_MD5][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[NULL_SHA][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[RC4_MD5][TLS_V1_BIT] = true;
        CIPHER_BY_VERSION[RC4_SHA][TLS_V1_BIT] = true;

        // TLSv1.1 column. Besides the older SHA suites, it marks AES_128_SHA256, AES_256_SHA256
        // and the two DHE_RSA SHA256 suites, which also appear in the TLSv1.2 column.
        CIPHER_BY_VERSION[NULL_MD5][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[NULL_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[RC4_MD5][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[RC4_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[IDEA_CBC_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[EXP_DES_CBC_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[DES_CBC_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[DES_CBC3_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[AES_128_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[DHE_RSA_AES128_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[AES_256_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[DHE_RSA_AES256_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[AES_128_SHA256][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[AES_256_SHA256][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[EXP1024_DES_CBC_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[EXP1024_RC4_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[DHE_RSA_AES128_SHA256][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[DHE_RSA_AES256_SHA256][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[ECDHE_RSA_NULL_SHA][TLS_V1_1_BIT] = true;
        CIPHER_BY_VERSION[ECDHE_RSA_AES256_SHA][TLS_V1_1_BIT] = true;
        // TLSv1.2 column, used by isCipherAvailable only while pskCiphersEn is false.
        CIPHER_BY_VERSION[AES_128_GCM_SHA256][TLS_V1_2_BIT] = true;
        CIPHER_BY_VERSION[AES_128_SHA256][TLS_V1_2_BIT] = true;
        CIPHER_BY_VERSION[AES_256_GCM_SHA384][TLS_V1_2_BIT] = true;
        CIPHER_BY_VERSION[AES_256_SHA256][TLS_V1_2_BIT] = true;
        CIPHER_BY_VERSION[DHE_RSA_AES128_GCM_SHA256][TLS_V1_2_BIT] = true;
        CIPHER_BY_VERSION[DHE_RSA_AES128_SHA256][TLS_V1_2_BIT] = true;
        CIPHER_BY_VERSION[DHE_RSA_AES256_GCM_SHA384][TLS_V1_2_BIT] = true;
        CIPHER_BY_VERSION[DHE_RSA_AES256_SHA256][TLS_V1_2_BIT] = true;
        CIPHER_BY_VERSION[ECDHE_RSA_AES128_GCM_SHA256][TLS_V1_2_BIT] = true;
        CIPHER_BY_VERSION[ECDHE_RSA_AES128_SHA256][TLS_V1_2_BIT] = true;
        CIPHER_BY_VERSION[ECDHE_RSA_AES256_GCM_SHA384][TLS_V1_2_BIT] = true;
        CIPHER_BY_VERSION[ECDHE_RSA_AES256_SHA384][TLS_V1_2_BIT] = true;

        // The PSK column takes the place of the TLSv1.2 column while pskCiphersEn is true. These
        // two suites are the only ones that pass TLSv1.2 in that mode.
        CIPHER_BY_VERSION[DHE_PSK_AES128_GCM_SHA256][TLS_V1_2_PSK_BIT] = true;
        CIPHER_BY_VERSION[PSK_NULL_SHA256][TLS_V1_2_PSK_BIT] = true;

        // TLS v1.3
        CIPHER_BY_VERSION[TLS_AES_256_GCM_SHA384][TLS_V1_3_BIT] = true;
        // TLSv1.3 column. These five suites are marked under no other version, so each needs
        // tlsv1_3 enabled.
        CIPHER_BY_VERSION[TLS_CHACHA20_POLY1305_SHA256][TLS_V1_3_BIT] = true;
        CIPHER_BY_VERSION[TLS_AES_128_GCM_SHA256][TLS_V1_3_BIT] = true;
        CIPHER_BY_VERSION[TLS_AES_128_CCM_8_SHA256][TLS_V1_3_BIT] = true;
        CIPHER_BY_VERSION[TLS_AES_128_CCM_SHA256][TLS_V1_3_BIT] = true;
}

    /**
     * Leaves every field at its declared default: sslv3 on, the other versions off, no cipher
     * selected, and an id of -1 with an empty name for both file references.
     */
    public TlsInfo()
    {
    }

    /**
     * Field initializers run before this body, so ciphers is already allocated when copyFrom fills
     * it. A null argument throws NullPointerException.
     */
    public TlsInfo(TlsInfo other)
    {
        copyFrom(other);
    }

    /**
     * Overwrites every field of this object with the values from other. Strings are shared because
     * they are immutable.
     */
    public void copyFrom(TlsInfo other)
    {
        this.serverName = other.serverName;
        this.sslv3 = other.sslv3;
        this.tlsv1 = other.tlsv1;
        this.tlsv1_1 = other.tlsv1_1;
        this.tlsv1_2 = other.tlsv1_2;
        this.tlsv1_3 = other.tlsv1_3;
        this.pseudoEncrypt = other.pseudoEncrypt;
        // ciphers is final, so its contents are copied element by element instead of replacing the
        // reference. Both arrays have length CIPHERS.length.
        System.arraycopy(other.ciphers, 0, ciphers, 0, ciphers.length);
        // Each copy gets its own IdNamePair instance. Later setId or setName calls from
        // setAttribute on this object therefore do not change other.
        this.x509Tdf = new IdNamePair(other.x509Tdf);
        this.privateKeyTdf = new IdNamePair(other.privateKeyTdf);
        this.pskCiphersEn = other.pskCiphersEn;
        this.preSharedKey = other.preSharedKey;
        this.pskId = other.pskId;
        this.pskIdHintEn = other.pskIdHintEn;
        this.pskIdHint = other.pskIdHint;
        this.autoDwnlCert = other.autoDwnlCert;
        this.connRate = other.connRate;
        this.afterAllEst = other.afterAllEst;
    }

    /**
     * Empty means no server name. setAttribute refuses a non-empty value unless at least one TLS
     * version flag is already on, and dumpTclConfig writes it only in that case.
     */
    public String serverName = "";
    /**
     * The only version enabled by default. The other version flags start false.
     */
    public boolean sslv3 = true;
    public boolean tlsv1;
    public boolean tlsv1_1;
    public boolean tlsv1_2;
    public boolean tlsv1_3;
    public boolean pseudoEncrypt = false;
    /**
     * Selection flags indexed by cipher id, one per CIPHERS entry. The array object is never
     * replaced; setAttribute clears and refills it in place.
     */
    public final boolean[] ciphers = new boolean[CIPHERS.length];
    /**
     * An id of -1 with an empty name means no file is set. validate rejects that state unless PSK
     * or auto-download is on.
     */
    public IdNamePair x509Tdf = new IdNamePair(-1, ""); // X509 Certificate
    public IdNamePair privateKeyTdf = new IdNamePair(-1, ""); // Private Key
    /**
     * Switches the object into PSK mode. In that mode validate requires TLS 1.2 alone,
     * isCipherAvailable reads the PSK column, and the dumped options carry PSK values instead of
     * the key and certificate files.
     */
    public boolean pskCiphersEn = false;

    // TLS v1.2 PSK based cipher suites
    public String preSharedKey = "0x0123456789ABCDEF01234567890ABCDEF01234567890ABCDE01234567890ABCD";
    /**
     * Must be 1 to 255 characters; setAttribute and validate (in PSK mode) both enforce that.
     */
    public String pskId = "PSK Identity";
    /**
     * The hint is checked by validate and written by dumpTclConfig only while this flag is on. The
     * hint text itself starts empty.
     */
    public boolean pskIdHintEn = false;
    public String pskIdHint = "";

    /**
     * When on and PSK is off, validate skips the certificate and key checks but requires the
     * test-case type "https", and dumpTclConfig omits the X509 options.
     */
    public boolean autoDwnlCert;

    /**
     * Allowed range is 0 to 2500 inclusive, enforced both by setAttribute and by validate.
     */
    public int connRate = 0;
    public boolean afterAllEst = false;

    /**
     * Returns false for null or non-TlsInfo arguments. Any exception thrown while comparing
     * fields, such as a null string field, is printed and also yields false, never propagated.
     */
    @Override
    public final boolean equals(Object other)
    {
        try
        {
            // instanceof is false for null, so _equals is never reached with a null argument from
            // here.
            if (!(other instanceof TlsInfo)) return false;
            return _equals((TlsInfo) other);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares every configurable field. Strings and file names are compared with equals, file
     * references by id and name, and ciphers element by element. Called directly with null, it
     * throws NullPointerException.
     */
    public boolean _equals(TlsInfo other)
    {
        boolean result = false;

        // Any difference among these fields leads straight to a false result. Only when all of
        // them match are autoDwnlCert, afterAllEst and connRate examined.
        if (other.serverName.equals(this.serverName) && other.sslv3 == this.sslv3 && other.tlsv1 == this.tlsv1 &&
                other.tlsv1_1 == this.tlsv1_1 && other.tlsv1_2 == this.tlsv1_2 && other.tlsv1_3 == this.tlsv1_3 &&
                other.pseudoEncrypt == this.pseudoEncrypt && other.pskCiphersEn == this.pskCiphersEn &&
                other.pskIdHintEn == this.pskIdHintEn &&
                Arrays.equals(other.ciphers, this.ciphers) &&
                other.x509Tdf.getId() == this.x509Tdf.getId() && other.x509Tdf.getName().equals(this.x509Tdf.getName()) &&
                other.privateKeyTdf.getId() == this.privateKeyTdf.getId() && other.privateKeyTdf.getName().equals(this.privateKeyTdf.getName()) &&
                other.preSharedKey.equals(this.preSharedKey) && other.pskId.equals(this.pskId) &&
                other.pskIdHint.equals(this.pskIdHint)
        )
        {
            // The last two fields are boxed into Object arrays, so Arrays.equals compares them
            // through Boolean.equals and Integer.equals. For example, afterAllEst false with
            // connRate 10 on both sides gives true.
            if (other.autoDwnlCert != this.autoDwnlCert)
            {
                result = false;
            }
            else if (Arrays.equals(new Object[] {other.afterAllEst, other.connRate},
                                   new Object[] {this.afterAllEst, this.connRate}))
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Returns the first rule that is broken, as a message, or null when all pass. tcType is
     * matched only against the exact strings "fb_https", "ulp" and "https". Checks run in a fixed
     * order, so for a given object only the earliest failing check is reported.
     */
    public String validate(String tcType)
    {
        // Validate connection rate

        if (connRate < 0 || connRate > 2500)
        {
            // Bounds are inclusive: 2500 passes and 2501 fails.
            return Strings.GTEandLTE("TlsInfo: Connection Rate", "0", "2500");
        }
        // Validate ciphers
        boolean cipherSelected = false;

        // Every selected cipher must be usable with at least one enabled version. For example,
        // with only sslv3 on, a selection containing RC4-SHA returns the "not available" message
        // naming it.
        for (int i = 0; i < ciphers.length; i++)
        {
            if (ciphers[i])
            {
                cipherSelected = true;
                if (isCipherAvailable(i) == false)
                {
                    return "TlsInfo: Cipher " + CIPHERS[i].getName() + " not available with selected SSL/TLS versions";
                }
            }
        }

        // Reached only when no selected cipher failed the check above, so an empty selection is
        // reported here rather than earlier.
        if (cipherSelected == false)
        {
            return "TlsInfo: No Cipher(s) Selected";
        }

        // The fb_https type requires pseudoEncrypt to be on; other types do not check it.
        if ("fb_https".equals(tcType) && this.pseudoEncrypt == false)
        {
            return "TlsInfo: Performance Two-Armed Encryption must be true if protocol is Fireball HTTPS";
        }

        // PSK mode is refused for the ulp type before any of the PSK field checks run.
        if ("ulp".equals(tcType) && this.pskCiphersEn)
        {
            return "Pre-Shared Keys for TLS is not support for ULP";
        }

        // In PSK mode the certificate, key and auto-download checks below are skipped entirely.
        if (pskCiphersEn)
        {
            // PSK Ciphers selected
            if (!tlsv1_2)
            {
                return "TlsInfo: Pre-Shared Key Cipher Suites requires TLSv1.2";
            }

            // Runs after the tlsv1_2 check, so by this point TLS 1.2 is on and any other enabled
            // version is an error.
            if (sslv3 || tlsv1 || tlsv1_1 || tlsv1_3)
            {
                return "TlsInfo: Pre-Shared Key Cipher Suites requires TLSv1.2 only, no other versions can be selected";
            }

            // The regex requires "0x" followed by 2 to 64 hex digits. The length parity check
            // makes the digit count even, so whole bytes only: "0xAB" (1 byte) passes, "0xABC"
            // fails, and 64 digits is the 32-byte limit.
            if (preSharedKey.length() == 0 || !(preSharedKey.matches("0x[a-fA-F0-9]{2,64}")) || (preSharedKey.length() % 2) != 0)
            {
                return "TlsInfo: Pre-Shared Key must be 1 to 32 hex bytes, prefixed with 0x";
            }

            // Same 1 to 255 character rule that setAttribute applies to PskId.
            if (pskId.length() == 0 || pskId.length() > 255)
            {
                return "TlsInfo: PSK Identity must be 1 to 255 characters";
            }

            // The hint is checked only while it is enabled, so an empty hint is fine when
            // pskIdHintEn is off.
            if (pskIdHintEn && (pskIdHint.length() == 0 || pskIdHint.length() > 255))
            {
                return "TlsInfo: PSK Identity Hint must be 1 to 255 characters";
            }
        }
        else if (!autoDwnlCert)
        {
            // Validate certificate and private key
            if (x509Tdf == null || x509Tdf.getName().length() == 0)
            {
                // Both file references must have non-empty names; their ids are not checked here.
                return "TlsInfo: TDF X509 File must be set";
            }
            if (this.privateKeyTdf == null || this.privateKeyTdf.getName().length() == 0)
            {
                return "TlsInfo: TDF Private Key File must be set";
            }
        }
        else if (autoDwnlCert)
        {
            // Auto-download skips the file checks, but only the exact type "https" is accepted;
            // "fb_https" and others are rejected.
            if (!"https".equals(tcType))
            {
                return "TlsInfo: Auto Download Certificate is only supported on https";
            }
        }
        // Null signals that every check passed.
        return null;
    }

    /**
     * Returns true as soon as any enabled version's column is marked for this cipher, so the
     * versions act as a logical OR. cipher must lie in 0 to 61, or the table lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean isCipherAvailable(int cipher)
    {
        if (sslv3)
        {
            if (CIPHER_BY_VERSION[cipher][SSL_V3_BIT])
            {
                return true;
            }
        }

        if (tlsv1)
        {
            if (CIPHER_BY_VERSION[cipher][TLS_V1_BIT])
            {
                return true;
            }
        }

        if (tlsv1_1)
        {
            if (CIPHER_BY_VERSION[cipher][TLS_V1_1_BIT])
            {
                return true;
            }
        }

        if (tlsv1_2)
        {
            // With PSK on, the PSK column replaces the ordinary TLS 1.2 column. A non-PSK suite
            // such as AES128-GCM-SHA256 is then available only if another enabled version marks
            // it.
            int index = pskCiphersEn ? TLS_V1_2_PSK_BIT : TLS_V1_2_BIT;
            if (CIPHER_BY_VERSION[cipher][index])
            {
                return true;
            }
        }

        if (tlsv1_3)
        {
            if (CIPHER_BY_VERSION[cipher][TLS_V1_3_BIT])
            {
                return true;
            }
        }

        // Reached when no enabled version marks the cipher, including when every version flag is
        // off.
        return false;
    }

    /**
     * Appends this object's settings as option text. Each option is appended directly after the
     * previous one, so any separator or line break between options must come from attributePrefix.
     * String values are wrapped in quotes after TclUtil.EscapeForTcl; booleans and numbers are
     * written bare.
     */
    public void dumpTclConfig(String attributePrefix, StringBuilder builder)
    {
        // Section header; the two leading newlines separate it from whatever the builder already
        // holds.
        builder.append("\n\n### SSL/TLS Information\n");
        // Selected cipher names joined by commas in id order. For example, ids 5 and 40 selected
        // give "AES128-SHA,RC4-SHA". With nothing selected it stays empty and the option is
        // written with no value.
        StringBuilder enabledCiphers = new StringBuilder();

        // AutoDownloadCert
        builder.append(attributePrefix + "-AutoDownloadCert " + this.autoDwnlCert);

        // Ciphers
        for (int i = 0; i < this.ciphers.length; i++)
        {
            // A comma is added only before the second and later names, so the list has no leading
            // or trailing comma.
            if (this.ciphers[i])
            {
                if (enabledCiphers.length() > 0) enabledCiphers.append(",");
                enabledCiphers.append(TlsInfo.CIPHERS[i].getName());
            }
        }
        // The comma list is written unquoted, which works because no cipher name contains spaces.
        builder.append(attributePrefix + "-Ciphers " + enabledCiphers.toString());

        // Connection Rate
        builder.append(attributePrefix + "-ConnectionRate " + this.connRate);

        // Pre-Shared Ciphers (pskPresharedKey)
        if (this.pskCiphersEn)
        {
            // PSK mode writes the key and leaves out both private-key options.
            builder.append(attributePrefix + "-PreSharedKey \"" + TclUtil.EscapeForTcl(this.preSharedKey) + "\"");
        }
        else
        {
            // The library is written as the numeric id, which is -1 when unset.
            builder.append(attributePrefix + "-PrivateKeyTdfLibrary " + this.privateKeyTdf.getId());
            builder.append(attributePrefix + "-PrivateKeyTdfName \"" + TclUtil.EscapeForTcl(this.privateKeyTdf.getName()) + "\"");
        }

        // PseudoEncrypt
        builder.append(attributePrefix + "-PseudoEncrypt " + this.pseudoEncrypt);

        // Pre-Shared Ciphers (pskCiphersEn)
        builder.append(attributePrefix + "-PskCiphers " + this.pskCiphersEn);

        // Dump PskId and PskIdHint if PSK is enabled
        if (this.pskCiphersEn)
        {
            // PskId and the hint flag are written only in PSK mode, and the hint itself only when
            // its flag is also on, mirroring the checks in validate.
            builder.append(attributePrefix + "-PskId \"" + TclUtil.EscapeForTcl(this.pskId) + "\"");
            builder.append(attributePrefix + "-PskIdHintEn " + this.pskIdHintEn);
            if (pskIdHintEn)
            {
                builder.append(attributePrefix + "-PskIdHint \"" + TclUtil.EscapeForTcl(this.pskIdHint) + "\"");
            }
        }

        // Send HTTPS after all TLS established
        builder.append(attributePrefix + "-SendHttpsAfterAllTlsEst " + this.afterAllEst);

        // SSLv3
        builder.append(attributePrefix + "-" + "SSLv3 " + this.sslv3);

        // TLSv1
        builder.append(attributePrefix + "-" + "TLSv1 " + this.tlsv1);

        // TLSv1_1
        builder.append(attributePrefix + "-" + "TLSv1_1 " + this.tlsv1_1);

        // TLSv1_2
        builder.append(attributePrefix + "-" + "TLSv1_2 " + this.tlsv1_2);

        // TLSv1_3
        builder.append(attributePrefix + "-" + "TLSv1_3 " + this.tlsv1_3);

        // Server Name
        if (this.tlsv1 || this.tlsv1_1 || this.tlsv1_2 || this.tlsv1_3)
        {
            // The server name is written only when some TLS version is on, matching the rule
            // setAttribute enforces on non-empty names.
            builder.append(attributePrefix + "-ServerName \"" + TclUtil.EscapeForTcl(this.serverName) + "\"");
        }

        // X509TdfLibrary & X509TdfName
        if (!this.pskCiphersEn && !this.autoDwnlCert)
        {
            // X509 options appear only when neither PSK nor auto-download is on, the same case in
            // which validate requires the files.
            builder.append(attributePrefix + "-X509TdfLibrary " + this.x509Tdf.getId());
            builder.append(attributePrefix + "-X509TdfName \"" + TclUtil.EscapeForTcl(this.x509Tdf.getName()) + "\"");
        }

        // Ends the section with a trailing newline.
        builder.append("\n");
    }

    /**
     * Unlike dumpTclConfig, lists every attribute whatever the mode, including PreSharedKey and
     * both file references. The names match those accepted by getAttribute.
     */
    @Override
    public TclObject getAllAttributes() throws TclException
    {
        // Collects name and value pairs through TclUtil.add, and getList turns them into the
        // returned TclObject.
        TclUtil tclList = new TclUtil();

        // Strings
        StringBuilder enabledCiphers = new StringBuilder();

        // Populate attributes
        tclList.add("AutoDownloadCert", autoDwnlCert);
        for (int i = 0; i < this.ciphers.length; i++)
        {
            if (this.ciphers[i])
            {
                if (enabledCiphers.length() > 0) enabledCiphers.append(",");
                enabledCiphers.append(TlsInfo.CIPHERS[i].getName());
            }
        }
        tclList.add("Ciphers", enabledCiphers.toString());
        tclList.add("ConnectionRate", connRate);
        // Included even when PSK is off, so a script can read the stored key in any mode.
        tclList.add("PreSharedKey", preSharedKey);
        tclList.add("PrivateKeyTdfLibrary", privateKeyTdf.getId());
        tclList.add("PrivateKeyTdfName", privateKeyTdf.getName());
        tclList.add("PseudoEncrypt", pseudoEncrypt);
        tclList.add("PskCiphers", pskCiphersEn);
        tclList.add("PskId", pskId);
        tclList.add("PskIdHint", pskIdHint);
        tclList.add("PskIdHintEn", pskIdHintEn);
        tclList.add("SendHttpsAfterAllTlsEst", afterAllEst);
        tclList.add("ServerName", serverName);
        // SSLV2 is always reported false; setAttribute refuses to turn it on.
        tclList.add("SSLV2", false);
        tclList.add("SSLV3", sslv3);
        tclList.add("TLSV1", tlsv1);
        tclList.add("TLSV1_1", tlsv1_1);
        tclList.add("TLSV1_2", tlsv1_2);
        tclList.add("TLSV1_3", tlsv1_3);
        tclList.add("X509TdfLibrary", x509Tdf.getId());
        tclList.add("X509TdfName", x509Tdf.getName());

        // Attribute order follows the add calls above.
        return tclList.getList();
    }

    /**
     * Looks up one attribute by name, case-insensitively, and returns it as a name and value pair
     * using the canonical spelling. Unknown names throw through TclUtil.UnknownAttribute.
     */
    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
    {
        // Throw exception if children are requested
        final String attrName = ref.name.toLowerCase();

        // children
        if (attrName.equals("children") || attrName.startsWith("children-"))
        {
            // Any name equal to "children" or starting with "children-" is rejected, because this
            // object has no child handles.
            throw TclUtil.NoChildrenMsg("TlsInfo");
        }
        // ciphers
        if (attrName.equals("ciphers"))
        {
            // Builds the same comma-joined list as dumpTclConfig and getAllAttributes.
            StringBuilder enabledCiphers = new StringBuilder();
            for (int i = 0; i < this.ciphers.length; i++)
            {
                if (this.ciphers[i])
                {
                    if (enabledCiphers.length() > 0) enabledCiphers.append(",");
                    enabledCiphers.append(TlsInfo.CIPHERS[i].getName());
                }
            }
            return TclUtil.CreatePair("Ciphers", enabledCiphers.toString());
        } // AutoDownloadCert
        else if (attrName.equals("autodownloadcert"))
        {
            return TclUtil.CreatePair("AutoDownloadCert", autoDwnlCert);
        }
        // SSLV2
        else if (attrName.equals("sslv2"))
        {
            // Constant false, matching the refusal in setAttribute.
            return TclUtil.CreatePair("SSLV2", false);
        }
        // SSLV3
        else if (attrName.equals("sslv3"))
        {
            return TclUtil.CreatePair("SSLV3", sslv3);
        }
        // ServerName
        else if (attrName.equals("servername"))
        {
            return TclUtil.CreatePair("ServerName", serverName);
        }
        // TLSV1
        else if (attrName.equals("tlsv1"))
        {
            return TclUtil.CreatePair("TLSV1", tlsv1);
        }
        // TLSV1_1
        else if (attrName.equals("tlsv1_1"))
        {
            return TclUtil.CreatePair("TLSV1_1", tlsv1_1);
        }
        // TLSV1_2
        else if (attrName.equals("tlsv1_2"))
        {
            return TclUtil.CreatePair("TLSV1_2", tlsv1_2);
        }
        // TLSV1_3
        else if (attrName.equals("tlsv1_3"))
        {
            return TclUtil.CreatePair("TLSV1_3", tlsv1_3);
        }
        // PseudoEncrypt
        else if (attrName.equals("pseudoencrypt"))
        {
            return TclUtil.CreatePair("PseudoEncrypt", pseudoEncrypt);
        }
        // PrivateKeyTdfLibrary
        else if (attrName.equals("privatekeytdflibrary"))
        {
            return TclUtil.CreatePair("PrivateKeyTdfLibrary", privateKeyTdf.getId());
        }
        // PrivateKeyTdfName
        else if (attrName.equals("privatekeytdfname"))
        {
            return TclUtil.CreatePair("PrivateKeyTdfName", privateKeyTdf.getName());
        }
        // X509TdfLibrary
        else if (attrName.equals("x509tdflibrary"))
        {
            return TclUtil.CreatePair("X509TdfLibrary", x509Tdf.getId());
        }
        // X509TdfName
        else if (attrName.equals("x509tdfname"))
        {
            return TclUtil.CreatePair("X509TdfName", x509Tdf.getName());
        }
        // PreSharedKey
        else if (attrName.equals("presharedkey"))
        {
            return TclUtil.CreatePair("PreSharedKey", preSharedKey);
        }
        // PskCiphers
        else if (attrName.equals("pskciphers"))
        {
            return TclUtil.CreatePair("PskCiphers", pskCiphersEn);
        }
        // PskId
        else if (attrName.equals("pskid"))
        {
            return TclUtil.CreatePair("PskId", pskId);
        }
        // PskIdHint
        else if (attrName.equals("pskidhint"))
        {
            return TclUtil.CreatePair("PskIdHint", pskIdHint);
        }
        // PskIdHintEn
        else if (attrName.equals("pskidhinten"))
        {
            return TclUtil.CreatePair("PskIdHintEn", pskIdHintEn);
        }
        // ConnectionRate
        else if (attrName.equals("connectionrate"))
        {
            return TclUtil.CreatePair("ConnectionRate", connRate);
        }
        // SendHttpsAfterAllTlsEst
        else if (attrName.equals("sendhttpsafteralltlsest"))
        {
            return TclUtil.CreatePair("SendHttpsAfterAllTlsEst", afterAllEst);
        }
        else
        {
            // The name in the message is the lower-cased form, not what the caller typed.
            throw TclUtil.UnknownAttribute("TlsInfo", attrName);
        }
    }

    // This object cannot have lower level handles:
    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> refList) throws TclException
    {
        // Traces the requested path before throwing, because this object never has children.
        TclUtil.DisplayTrace(refList);
        throw TclUtil.NoChildrenMsg("TlsInfo");
    }

    /**
     * Writes one attribute, matched case-insensitively by name. Most writes check their value and
     * throw before anything is stored. Version flags are stored without checking cipher
     * compatibility; that is left to validate.
     */
    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException
    {
        // Throw exception if children are requested
        final String attrName = ref.name.toLowerCase();

        // children
        if (attrName.equals("children") || attrName.startsWith("children-"))
        {
            // Child names are rejected before the attribute name is checked, as in getAttribute.
            throw TclUtil.NoChildrenMsg("TlsInfo");
        }
        // ciphers
        if (attrName.equals("ciphers"))
        {
            // Parse to int ids
            String[] cipherNames = value.toString().split(",");
            // Every name is resolved before the old selection is cleared. An unknown name
            // therefore throws and leaves the current selection unchanged. An empty value splits
            // into one empty name, matches no cipher, and also throws, so an empty selection
            // cannot be set here.
            int[] ids = new int[cipherNames.length];
            for (int i = 0; i < cipherNames.length; i++)
            {
                ids[i] = -1;
                // Whitespace around each name is trimmed and matching ignores case. For example,
                // "aes128-sha, RC4-SHA" resolves to ids 5 and 40. Duplicates simply set the same
                // flag twice.
                IdNamePair cipher = TlsInfo.FindCipherByName(cipherNames[i].trim());
                if (cipher == null) throw TclUtil.GenericException("Unknown cipher " + cipherNames[i]);
                ids[i] = cipher.getId();
            }

            // Clear old ciphers
            Arrays.fill(this.ciphers, false);

            // Set new ciphers
            for (int id : ids)
            {
                // Ids come from CIPHERS, where each id equals its index, so every id found falls
                // inside the array.
                if (id >= 0 && id < this.ciphers.length)
                {
                    this.ciphers[id] = true;
                }
            }
        } // Auto Download Cert
        else if (attrName.equals("autodownloadcert"))
        {
            this.autoDwnlCert = TclUtil.ParseBoolean(value);
        }
        // SSLV2
        else if (attrName.equals("sslv2"))
        {
            // Accepting false stores nothing; only true is an error.
            boolean ssl2 = TclUtil.ParseBoolean(value);
            if (ssl2)
            {
                throw TclUtil.GenericException("SSLv2 no longer supported");
            }
        }
        // SSLV3
        else if (attrName.equals("sslv3"))
        {
            this.sslv3 = TclUtil.ParseBoolean(value);
        }
        // ServerName
        else if (attrName.equals("servername"))
        {
            String sn = value.toString();
            // The check reads the TLS flags as they are now, so a script must enable a TLS version
            // before setting a non-empty server name. Turning every TLS version off afterwards
            // does not clear a stored name.
            if (!this.tlsv1 && !this.tlsv1_1 && !this.tlsv1_2 && !this.tlsv1_3 && sn.length() > 0)
            {
                throw TclUtil.GenericException("ServerName must be empty string (disabled) when TLSv1, TLSv1_1, TLSv1_2, and TLSv1_3 are not enabled");
            }
            // Only letters, digits, dots and hyphens are allowed, up to 128 characters. An empty
            // string matches the pattern and is how the name is cleared.
            if (!sn.matches("[a-zA-Z0-9.\\-]*") || sn.length() > 128)
            {
                throw TclUtil.GenericException("ServerName must be valid hostname syntax, up to 128 characters");
            }
            this.serverName = sn;
        }
        // TLSV1
        else if (attrName.equals("tlsv1"))
        {
            this.tlsv1 = TclUtil.ParseBoolean(value);
        }
        // TLSV1_1
        else if (attrName.equals("tlsv1_1"))
        {
            this.tlsv1_1 = TclUtil.ParseBoolean(value);
        }
        // TLSV1_2
        else if (attrName.equals("tlsv1_2"))
        {
            this.tlsv1_2 = TclUtil.ParseBoolean(value);
        }
        // TLSV1_3
        else if (attrName.equals("tlsv1_3"))
        {
            this.tlsv1_3 = TclUtil.ParseBoolean(value);
        }
        // PseudoEncrypt
        else if (attrName.equals("pseudoencrypt"))
        {
            this.pseudoEncrypt = TclUtil.ParseBoolean(value);
        }
        // PrivateKeyTdfLibrary
        else if (attrName.equals("privatekeytdflibrary"))
        {
            // Changes the existing IdNamePair in place. The id and name are set by separate
            // attributes and can change independently.
            this.privateKeyTdf.setId(TclUtil.ParseInt(value));
        }
        // PrivateKeyTdfName
        else if (attrName.equals("privatekeytdfname"))
        {
            this.privateKeyTdf.setName(value.toString());
        }
        // X509TdfLibrary
        else if (attrName.equals("x509tdflibrary"))
        {
            this.x509Tdf.setId(TclUtil.ParseInt(value));
        }
        // X509TdfName
        else if (attrName.equals("x509tdfname"))
        {
            this.x509Tdf.setName(value.toString());
        }
        // PreSharedKey
        else if (attrName.equals("presharedkey"))
        {
            String psk = value.toString();
            // Same pattern and even-length rule as validate, so a stored key always passes that
            // format check. A rejected value leaves the previous key in place.
            if (psk.matches("0x[a-fA-F0-9]{2,64}") && (psk.length() % 2) == 0)
            {
                this.preSharedKey = psk;
            }
            else
            {
                throw TclUtil.GenericException("PreSharedKey must be 1 to 32 hex bytes, prefixed with 0x");
            }
        }
        // PskCiphers
        else if (attrName.equals("pskciphers"))
        {
            this.pskCiphersEn = TclUtil.ParseBoolean(value);
        }
        // PskId
        else if (attrName.equals("pskid"))
        {
            String pskid = value.toString();
            // A value outside 1 to 255 characters throws and leaves the old PskId unchanged.
            if ((pskid.length() == 0 || pskid.length() > 255))
            {
                throw TclUtil.GenericException("PskId must be 1 to 255 characters");
            }
            else
            {
                this.pskId = pskid;
            }
        }
        // PskIdHint
        else if (attrName.equals("pskidhint"))
        {
            String hint = value.toString();
            // An empty hint cannot be set through this path, even though validate accepts an empty
            // hint while pskIdHintEn is off.
            if ((hint.length() == 0 || hint.length() > 255))
            {
                throw TclUtil.GenericException("PskIdHint must be 1 to 255 characters");
            }
            else
            {
                this.pskIdHint = hint;
            }
        }
        // Enabled pskIdHintEn
        else if (attrName.equals("pskidhinten"))
        {
            this.pskIdHintEn = TclUtil.ParseBoolean(value);
        }
        // ConnectionRate
        else if (attrName.equals("connectionrate"))
        {
            // Parsed as a long, then range-checked by TclUtil.CheckRange with bounds 0 and 2500;
            // its result is narrowed to int and stored.
            final long connRate = TclUtil.ParseLong(value);
            this.connRate = (int) (TclUtil.CheckRange("ConnectionRate", connRate, 0L, 2500L));
        } // SendHttpsAfterAllEst
        else if (attrName.equals("sendhttpsafteralltlsest"))
        {
            this.afterAllEst = TclUtil.ParseBoolean(value);
        }
        else
        {
            // Read-only or unknown names end here. Every name getAttribute accepts is also handled
            // above.
            throw TclUtil.UnknownWritableAttribute("TlsInfo", attrName);
        }
    }

    // DeleteChild NOT SUPPORTED
    // TlsInfo objects do not have children:
    @Override
    public void deleteChild(TclJavaObjectRef childRef) throws TclException
    {
        // Always throws, because this object has no children to delete.
        throw TclUtil.NoChildrenMsg("TlsInfo");
    }

    // Create child NOT SUPPORTED
    // This object cannot have children:
    @Override
    public TclAccess create(String childType, TclObject... childAttrs) throws TclException
    {
        // Always throws, whatever child type or attributes are given.
        throw TclUtil.NoChildrenMsg("TlsInfo");
    }

    /**
     * Linear scan over all 62 entries, matching names case-insensitively. It returns the shared
     * table entry itself, whose id is also its index in ciphers.
     */
    public static IdNamePair FindCipherByName(String name)
    {
        for (IdNamePair cipher : CIPHERS)
        {
            // equalsIgnoreCase returns false for a null argument, so a null name finds nothing and
            // returns null instead of throwing.
            if (cipher.getName().equalsIgnoreCase(name))
                return cipher;
        }
        // Callers must handle null; setAttribute turns it into an "Unknown cipher" error.
        return null;
    }
}
