/*
 * Holds one subscriber profile as public mutable fields, together with the option tables that its
 * values are checked against. The no-argument constructor fills in a default profile. The int
 * constructor then moves startingSUPI by a per-index offset. The copy constructor and copyFrom
 * clone another profile, with new list objects. validate checks the fields in a fixed order and
 * returns the first error text, or null when every check passes. writeJson and readJson stream the
 * profile through Gson under numeric field ids, and readJson leaves any field missing from the
 * input unchanged, so reading into a fresh instance keeps the defaults for missing fields.
 */
package com.jalririx.ls.oran.simnovator.info;

import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * This class describes all the information related to the Subscriber
 *
 */

public class Subscriber
{
    public static final String[] SERVING_CELL = new String[] { "Cell#1" };

    public static final int MAX_VALUE = 65535;

    public static final String[] ATTACH_TYPE_4G = new String[] { "Normal", "Without PDN", "Combined", "Emergency Attach - IMSI", "Emergency Attach - IMEI" };

    /**
     * validate accepts attachType only when NVPair.FindByValue finds it in this table. The
     * constructor takes entry 0 as the default.
     */
    public static final NVPair[] ATTACH_TYPE_5G = new NVPair[] { new NVPair("Normal", "normal"), new NVPair("Combined", "combined"), new NVPair("Without PDN", "withoutPdn"), new NVPair("Emergency Attach - SUPI", "emergencySUPI"), new NVPair("Emergency Attach - PEI", "emergencyPEI") };

    /**
     * Entry 1 is the constructor's default algorithm. When algorithm equals entry 0, validate also
     * requires op or opc to be non-null.
     */
    public static final NVPair[] SIM_ALGOS = new NVPair[] { new NVPair("Milenage", "milenage"), new NVPair("Test Algorithm/XOR", "xor"), new NVPair("TUAK", "tuak") };

    /**
     * securityContext must be found in this table. The constructor defaults to entry 0.
     */
    public static final NVPair[] SECURITY_CONTEXTS = new NVPair[] { new NVPair("Use", "use"), new NVPair("Drop", "drop") };

    /**
     * Used only to build the error text when resLength is null; validate does not check that a
     * non-null resLength is one of these values.
     */
    public static final Long[] RES_LEN = new Long[] { 4L, 8L, 16L, 32L };

    public static final Long[] AS_RELEASES_4G = new Long[] { 8L, 9L, 10L, 11L, 12L, 13L, 14L };

    /**
     * As with RES_LEN, this is only quoted in the message for a null asRelease. Any non-null
     * asRelease passes validate.
     */
    public static final Long[] AS_RELEASES_5G = new Long[] { 15L, 16L };

    public static final String[] UE_CATEGORY_TYPE_4G = new String[] { "Combined", "Decoupled" };

    /**
     * With a single entry, validate accepts exactly one ueCategoryType. The constructor uses that
     * entry as the default.
     */
    public static final NVPair[] UE_CATEGORY_TYPE_5G = new NVPair[] { new NVPair("Combined", "combined") };

    /**
     * Entry 0 is the default and leaves slice checking off. When networkSlicing equals entry 1,
     * validate requires nssaiObject and matching pduSNSSAISst and pduSNSSAISd values.
     */
    public static final NVPair[] ON_OFF = new NVPair[] { new NVPair("Disable", "disable"), new NVPair("Enable", "enable") };

    /**
     * Entry 0 is both the constructor default and the scheme for which validate skips all
     * publicKey checks. Entry 1 requires a 64-character hex key, and any other accepted entry
     * requires 66 characters.
     */
    public static final NVPair[] PROTECTION_SCHEME = new NVPair[] { new NVPair("null", null), new NVPair("Profile A", "A"), new NVPair("Profile B", "B") };

    public static final String[] UE_CATEGORY_4G = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13" };

    /**
     * Only entry of the table, so validate rejects any other ueCategory. The constructor and the
     * combined-type branch both end with this value.
     */
    public static final NVPair[] UE_CATEGORY_5G = new NVPair[] { new NVPair("NR", "nr") };

    public static final String[] ATTACH_PDN_TYPE = new String[] { "ipv4", "ipv6", "ipv4v6" };

    public static final Long[] DL_CATEGORY = new Long[] { 0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L, 20L };

    public static final Long[] UL_CATEGORY = new Long[] { 0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 16L, 17L, 18L, 19L, 20L };

    /**
     * The constructor defaults cqi, and likewise ri and pmi, to the first entry "auto" of their
     * lists. validate performs no check on these three fields.
     */
    public static final String[] CQI = new String[] { "auto", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };

    public static final String[] RI = new String[] { "auto", "1", "2", "3", "4" };

    public static final String[] PMI = new String[] { "auto", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };

    // subscriber related parameters
    public String starting_imsi;

    /**
     * Kept as a digit string so that leading zeros survive. The int constructor parses it as a
     * long, adds an offset and pads it back to 15 digits. validate rejects null or strings longer
     * than 15 characters but does not check that they are digits.
     */
    public String startingSUPI;

    /**
     * Must be non-null and at least 1 for validate to pass; the constructor starts it at 1.
     */
    public Long ueCount;

    /**
     * Copied, compared, printed and serialized like the other fields, but never checked by
     * validate and never set by the constructors.
     */
    public Long next_imsi;

    /**
     * validate accepts only 0 to 10 inclusive, and rejects null; the default is 1.
     */
    public Long nextSUPI;

    public String op;

    public String opc;

    public String sharedKey;

    public String algorithm;

    /**
     * Only null is rejected by validate; the default 16 is not compared against AS_RELEASES_5G.
     */
    public Long asRelease;

    /**
     * Checked against -40 to 23 only when powerControl is true. Otherwise it may stay null, which
     * is the constructor default.
     */
    public Double powerCurrent;

    /**
     * Same range and the same powerControl condition as powerCurrent. The two are checked
     * separately, so validate does not compare powerMin with powerCurrent.
     */
    public Double powerMin;

    public String cqi;

    public String ri;

    public String pmi;

    /**
     * Primitive, so it is always written by writeJson, and a JSON null leaves it unchanged on
     * read. It is the switch that turns on the two power range checks.
     */
    public boolean powerControl;

    public Long ueCat_ul;

    public Long ueCat_dl;

    public String ueCategory;

    /**
     * Null means unset. A non-null value must lie in 0 to 63 inclusive.
     */
    public Long preambleIndex;

    public String sqn;

    public String pdnType;

    /**
     * validate requires a non-null, non-empty list. The constructor seeds it with three entries.
     * copyFrom builds a new list from the source, so the source list must not be null there.
     */
    public ArrayList<String> cipherAlgorithm;

    public String imeisv;

    /**
     * Same rules as cipherAlgorithm: it must be non-null and non-empty for validate, and copyFrom
     * needs a non-null source list.
     */
    public ArrayList<String> integrityAlgorithm;

    /**
     * validate accepts only 2 or 3; null fails the same check.
     */
    public Long mncDigits;

    /**
     * Must be non-null and not negative; the default is 0.
     */
    public Long servingCell;

    public String ueCategoryType;

    /**
     * When slicing is enabled, it must equal the sst of some nssaiObject entry, and a null here
     * fails validation.
     */
    public Long pduSNSSAISst;

    /**
     * When slicing is enabled and this is null, validate accepts it at once. A non-null value must
     * equal the sd of an entry that is reached before any entry with a null sd.
     */
    public Long pduSNSSAISd;

    public String attachType;

    /**
     * Chooses which publicKey length validate demands. With the default entry 0, publicKey is
     * never inspected.
     */
    public String protectionScheme;

    /**
     * Required only when protectionScheme is not entry 0. It must then be 64 or 66 characters of
     * hex digits, depending on the scheme.
     */
    public String publicKey;

    public String routingIndicator;

    public String securityContext;

    /**
     * Bounded to 0 to 255 inclusive, and null is rejected; the default is 0.
     */
    public Long publicKeyId;

    /**
     * Only a null value fails validation.
     */
    public Long resLength;

    public String networkSlicing;

    /**
     * List of slice entries that pduSNSSAISst and pduSNSSAISd must match when slicing is enabled.
     * copyFrom deep-copies each entry through the SubPdnSnssai copy constructor.
     */
    public ArrayList<SubPdnSnssai> nssaiObject;

    public String defaultApn;

    /**
     * Builds a default profile. The default single slice entry, with sst 1 and sd null, lines up
     * with pduSNSSAISst 1 and a null pduSNSSAISd, so the slice checks would pass if networkSlicing
     * were switched on without further changes.
     */
    public Subscriber()
    {
        this.ueCount = 1L;

        this.op = "000102030405060708090A0B0C0D0E0F";
        this.opc = null;

        // Default algorithm is entry 1, not entry 0, so the op/opc requirement in validate does
        // not apply to a default profile.
        this.algorithm = SIM_ALGOS[1].value;
        this.sharedKey = "000102030405060708090A0B0C0D0E0F";
        this.asRelease = 16L;
        this.preambleIndex = null;
        this.pdnType = "ipv4";
        this.powerCurrent = null;
        this.powerMin = null;
        this.pmi = "auto";
        this.ri = "auto";
        this.cqi = "auto";

        this.cipherAlgorithm = new ArrayList<String>();
        this.imeisv = "";
        this.integrityAlgorithm = new ArrayList<String>();
        this.mncDigits = 2L;
        this.servingCell = 0L;

        this.sqn = "";

        this.powerControl = false;
        this.ueCat_dl = null;
        this.ueCat_ul = null;
        // ueCategory starts as the single 5G entry. The later combined-type branch assigns "nr"
        // again.
        this.ueCategory = UE_CATEGORY_5G[0].value;

        // Setting default UE category type as combined
        this.ueCategoryType = UE_CATEGORY_TYPE_5G[0].value;

        // powerControl was set to false just above, so the default power values stay null unless a
        // caller enables power control and sets them.
        if (this.powerControl)
        {
            this.powerCurrent = 23.0;
            this.powerMin = -40.0;
        }
        this.attachType = ATTACH_TYPE_5G[0].value;
        this.defaultApn = "dnn.example";
        this.networkSlicing = ON_OFF[0].value;

        // Creates a one-entry slice list so that a profile with slicing later enabled already has
        // an sst for pduSNSSAISst to match.
        this.nssaiObject = new ArrayList<SubPdnSnssai>();
        SubPdnSnssai snssaiObjectNew = new SubPdnSnssai();
        snssaiObjectNew.sst = 1L;
        snssaiObjectNew.sd = null;
        this.nssaiObject.add(snssaiObjectNew);
        this.protectionScheme = PROTECTION_SCHEME[0].value;
        this.publicKey = null;
        this.routingIndicator = "1111";
        this.securityContext = SECURITY_CONTEXTS[0].value;
        this.publicKeyId = 0L;
        this.resLength = 8L;
        this.startingSUPI = "001010123450001";
        this.nextSUPI = 1L;
        // pduSNSSAISst 1 equals the sst of the default slice entry created above. Changing either
        // one alone would make validate fail once slicing is on.
        this.pduSNSSAISst = 1L;
        this.pduSNSSAISd = null;

        // Added default supported Integrity and ciphering algorithms
        integrityAlgorithm.add(0, "nia0");
        // Positional adds into a list that is empty before the first add, so the final order is
        // index 0, 1, 2 as written.
        integrityAlgorithm.add(1, "nia1");
        integrityAlgorithm.add(2, "nia2");
        cipherAlgorithm.add(0, "nea0");
        cipherAlgorithm.add(1, "nea1");
        cipherAlgorithm.add(2, "nea2");

        // if ueCategoryType is combined then default ueCategory type should be 5G(nr) and not 4G(1)
        if (this.ueCategoryType == "combined")
        {
            this.ueCategory = "nr";
        }
    }

    /**
     * Makes a default profile and then moves startingSUPI by subscriberIndex times 10000. For
     * index 2, 1010123450001 plus 20000 gives 1010123470001, which is padded back to
     * "001010123470001".
     */
    public Subscriber(int subscriberIndex)
    {
        this();
        // Long.parseLong drops the leading zeros of the default string, which String.format
        // restores below.
        long supi = Long.parseLong(this.startingSUPI);
        // The product is computed in int arithmetic before it is widened and added to the long.
        supi += (subscriberIndex * 10000);
        // %015d left-pads with zeros to 15 digits, the maximum length validate accepts for
        // startingSUPI.
        this.startingSUPI = String.format("%015d", supi);
    }

    /**
     * Does not call the no-argument constructor; every field comes from copyFrom, so defaults play
     * no part.
     */
    public Subscriber(Subscriber subscriber)
    {
        this.copyFrom(subscriber);
    }

    /**
     * Overwrites every instance field with the source's value. Strings and boxed numbers are
     * shared, because they are immutable. The two String lists are copied into new ArrayLists, and
     * the slice list is rebuilt element by element, so later edits to either profile's lists do
     * not affect the other.
     */
    public void copyFrom(Subscriber subscriber)
    {
        this.nextSUPI = subscriber.nextSUPI;
        this.pduSNSSAISd = subscriber.pduSNSSAISd;
        this.pduSNSSAISst = subscriber.pduSNSSAISst;
        this.algorithm = subscriber.algorithm;
        this.asRelease = subscriber.asRelease;
        this.attachType = subscriber.attachType;

        // new ArrayList with a collection argument copies the elements; a null source list throws
        // NullPointerException here.
        this.cipherAlgorithm = new ArrayList<String>(subscriber.cipherAlgorithm);

        this.cqi = subscriber.cqi;
        this.defaultApn = subscriber.defaultApn;
        this.imeisv = subscriber.imeisv;
        this.integrityAlgorithm = new ArrayList<String>(subscriber.integrityAlgorithm);
        this.mncDigits = subscriber.mncDigits;
        this.networkSlicing = subscriber.networkSlicing;
        this.next_imsi = subscriber.next_imsi;

        // Unlike the String lists, a null slice list is carried over as null instead of failing.
        if (subscriber.nssaiObject != null)
        {
            this.nssaiObject = new ArrayList<SubPdnSnssai>();
            for (SubPdnSnssai snssai : subscriber.nssaiObject)
            {
                // Each entry is cloned through the SubPdnSnssai copy constructor, so an sst or sd
                // change on one profile's entry is not seen by the other.
                this.nssaiObject.add(new SubPdnSnssai(snssai));
            }
        }
        else
        {
            this.nssaiObject = null;
        }

        this.op = subscriber.op;
        this.opc = subscriber.opc;
        this.pdnType = subscriber.pdnType;
        this.pmi = subscriber.pmi;
        this.powerControl = subscriber.powerControl;
        this.powerCurrent = subscriber.powerCurrent;
        this.powerMin = subscriber.powerMin;
        this.preambleIndex = subscriber.preambleIndex;
        this.protectionScheme = subscriber.protectionScheme;
        this.publicKey = subscriber.publicKey;
        this.publicKeyId = subscriber.publicKeyId;
        this.resLength = subscriber.resLength;
        this.ri = subscriber.ri;
        this.routingIndicator = subscriber.routingIndicator;
        this.securityContext = subscriber.securityContext;
        this.servingCell = subscriber.servingCell;
        this.sharedKey = subscriber.sharedKey;
        this.sqn = subscriber.sqn;
        this.starting_imsi = subscriber.starting_imsi;
        this.startingSUPI = subscriber.startingSUPI;
        this.ueCat_dl = subscriber.ueCat_dl;
        this.ueCat_ul = subscriber.ueCat_ul;
        this.ueCategory = subscriber.ueCategory;
        this.ueCategoryType = subscriber.ueCategoryType;
        this.ueCount = subscriber.ueCount;
    }

    /**
     * Checks the fields one after another and returns the message for the first failure, so the
     * order of checks decides which error a caller sees. It returns null only when every check
     * passes. Slice checks run only when networkSlicing equals ON_OFF[1]. Power checks run only
     * when powerControl is true. Key checks run only for a non-default protectionScheme.
     */
    public String validate()
    {
        String errMsg = null;

        // Null and negative values fail here; 0, the default, passes.
        if ((this.servingCell == null) || (this.servingCell < 0))
        {
            return "servingCell must be set";
        }

        // Example: 10 passes, 11 fails, and null fails before any comparison, because the ||
        // short-circuits.
        if ((this.nextSUPI == null) || (this.nextSUPI < 0) || (this.nextSUPI > 10))
        {
            return Strings.GTEandLTE("nextSUPI", "0", "10");
        }

        // The algorithm must match a value in SIM_ALGOS. Later checks, such as the op/opc rule,
        // compare against entries of this table.
        if (NVPair.FindByValue(SIM_ALGOS, this.algorithm) == null)
        {
            return NVPair.OneOfValues(SIM_ALGOS, "algorithm");
        }

        // Only presence is tested; the message lists AS_RELEASES_5G but membership is not checked.
        if (this.asRelease == null)
        {
            return Strings.OneOf("asRelease", AS_RELEASES_5G);
        }

        if (NVPair.FindByValue(ATTACH_TYPE_5G, this.attachType) == null)
        {
            return NVPair.OneOfValues(ATTACH_TYPE_5G, "attachType");
        }

        // Both a null list and an empty one give the same message.
        if ((this.cipherAlgorithm == null) || (this.cipherAlgorithm.size() == 0))
        {
            return "cipherAlgorithm must be set";
        }

        // A null imeisv passes, as does the empty default. Only strings longer than 16 characters
        // fail.
        if ((this.imeisv != null) && (this.imeisv.length() > 16))
        {
            return "imeisv must be 16 digits";
        }

        if ((this.integrityAlgorithm == null) || (this.integrityAlgorithm.size() == 0))
        {
            return "integrityAlgorithm must be set";
        }

        // For example, 2 and 3 pass, while 1, 4 and null fail.
        if (this.mncDigits == null || this.mncDigits < 2 || this.mncDigits > 3)
        {
            return "mncDigits should be 2 or 3";
        }

        if (NVPair.FindByValue(ON_OFF, this.networkSlicing) == null)
        {
            return NVPair.OneOfValues(ON_OFF, "networkSlicing");
        }

        // This is reached only after the ON_OFF lookup has matched, which is what allows
        // networkSlicing to be dereferenced here.
        if (this.networkSlicing.equals(ON_OFF[1].value))
        {
            if ((this.nssaiObject == null) || (this.nssaiObject.size() == 0))
            {
                return "nssaiObject must be set";
            }

            // The first pass checks each entry on its own. An sd without an sst is reported with
            // the entry's index, and otherwise the entry's own validate result is returned with a
            // "subPdnSnssai." prefix.
            for (int itr1 = 0; itr1 < this.nssaiObject.size(); itr1++)
            {
                SubPdnSnssai object = this.nssaiObject.get(itr1);
                // For example, an entry at index 0 with sst null and sd 5 returns "Sst 0 is
                // required to fill in Sd 0".
                if ((object.sst == null) && (object.sd != null))
                {
                    return "Sst " + itr1 + " is required to fill in Sd " + itr1;
                }
                // SubPdnSnssai.validate receives the index, so its message can refer to the entry
                // position.
                if ((errMsg = object.validate(itr1)) != null)
                {
                    return "subPdnSnssai." + errMsg;
                }
            }

            // Marks whether pduSNSSAISst matched some entry's sst. It is reset before the sd pass
            // reuses it.
            boolean valid = false;
            // Validation for Sst
            for (SubPdnSnssai object : this.nssaiObject)
            {
                // A null pduSNSSAISst ends validation on the first entry, with one of two messages
                // depending on whether that entry's sst is null. As a result, null never reaches
                // the equals call below.
                if (this.pduSNSSAISst == null)
                {
                    if (object.sst == null) // combination1 => This is the case for NULL for both
                    {
                        return "sst must be set.";
                    }
                    else // combination2  => This is the case for when object has sst value, pduSNSSAISst is null
                    {
                        return "Provide the sst values from nssaiObject sst range only.";
                    }
                }
                else // combination3 => This is the case for when object has null sst value, pduSNSSAISst has value
                {
                    if (object.sst == null)
                    {
                        return "Provide the sst values for nssaiObject.";
                    }
                }
                // Entries are scanned in order. An entry with a null sst returns an error before
                // any later entry can match. For example, [sst 1, sst 2] with pduSNSSAISst 2
                // matches on the second entry, but [null, sst 2] fails on the first.
                if (this.pduSNSSAISst.equals(object.sst))
                {
                    valid = true;
                    break;
                }
            }

            // Reached when every entry has a non-null sst and none equals pduSNSSAISst.
            if (valid == false)
            {
                return "Provide the sst values from nssaiObject sst range only";
            }
            // Reset so that the sd scan starts out not matched.
            valid = false;

            // Validation for Sd
            for (SubPdnSnssai object : this.nssaiObject)
            {
                // With a null pduSNSSAISd, both branches accept on the first entry, whatever that
                // entry's sd is. Any sd match is therefore needed only when pduSNSSAISd is set.
                if (this.pduSNSSAISd == null)
                {
                    if (object.sd == null)
                    {
                        // combination1 => This is the case for both the values are null
                        valid = true;
                        break;
                    }
                    else
                    {
                        // combination2 => This is the case for when the object has sd value, pduSNSSAISd has null(no) value
                        valid = true;
                        break;
                    }
                }
                else // combination3 => This is the case for when object has null sd value, pduSNSSAISd has value
                {
                    // As in the sst scan, an entry with a null sd that comes before the matching
                    // entry stops the search with an error.
                    if (object.sd == null)
                    {
                        return "Provide the sd values for nssaiObject.";
                    }
                }
                // For example, pduSNSSAISd 7 with entries whose sd values are 3 and then 7 matches
                // on the second entry.
                if (this.pduSNSSAISd.equals(object.sd))
                {
                    valid = true;
                    break;
                }
            }

            // Reached when pduSNSSAISd is set, every entry has a non-null sd, and none of them
            // equals it.
            if (valid == false)
            {
                return "Provide the sd values from nssaiObject sd range only";
            }
        }

        // Applies only to SIM_ALGOS entry 0. Either op or opc is enough, so the default op
        // satisfies it even while opc is null.
        if ((this.algorithm.equals(SIM_ALGOS[0].value)) && (this.op == null) && (this.opc == null))
        {
            return "op or opc must be set";
        }

        // Null skips the check. Otherwise 0 and 63 pass, and -1 and 64 fail.
        if ((this.preambleIndex != null) && ((this.preambleIndex < 0) || (this.preambleIndex > 63)))
        {
            return Strings.GTEandLTE("preambleIndex", "0", "63");
        }

        // Both power values are required, and range-checked, only when powerControl is on. The
        // default profile leaves them null and skips this block.
        if (this.powerControl)
        {
            // The bounds are inclusive, so -40 and 23 pass and 23.5 fails; null fails as well.
            if ((this.powerCurrent == null) || (this.powerCurrent < -40) || (this.powerCurrent > 23))
            {
                return Strings.GTEandLTE("powerCurrent", "-40", "23");
            }
            if ((this.powerMin == null) || (this.powerMin < -40) || (this.powerMin > 23))
            {
                return Strings.GTEandLTE("powerMin", "-40", "23");
            }

        }

        if (NVPair.FindByValue(PROTECTION_SCHEME, this.protectionScheme) == null)
        {
            return NVPair.OneOfValues(PROTECTION_SCHEME, "protectionScheme");
        }

        // Objects.equals handles a null protectionScheme or table value without throwing. Only
        // schemes other than entry 0 reach the key checks.
        if (!Objects.equals(this.protectionScheme, PROTECTION_SCHEME[0].value))
        {
            // This check comes to validate the length of both profileA or profileB of publicKey
            if (PROTECTION_SCHEME[1].value.equals(this.protectionScheme))
            {
                // Profile A needs exactly 64 characters; a null key fails through the
                // short-circuit before length() is called.
                if (this.publicKey == null || this.publicKey.length() != 64)
                {
                    return "publicKey length for Profile A should be 32 bytes (64 hex digits)";
                }
            }
            else
            {
                // Every non-A scheme that passed the table lookup lands here and needs exactly 66
                // characters.
                if (this.publicKey == null || this.publicKey.length() != 66)
                {
                    return "publicKey length for Profile B should be 33 bytes (66 hex digits)";
                }
            }

            // This check comes to validate that the public key has hex characters only
            if (!this.publicKey.matches("[a-fA-F0-9]*"))
            {
                // Reached only after a length check succeeded, so publicKey is non-null at this
                // point. The pattern checks every character against hex digits of either case.
                return "publicKey should be hex characters only";
            }
        }

        // The bounds are inclusive, so 0 and 255 pass and 256 fails.
        if ((this.publicKeyId == null) || (this.publicKeyId < 0) || (this.publicKeyId > 255))
        {
            return Strings.GTEandLTE("publicKeyId", "0", "255");
        }

        // Only null fails; the message names RES_LEN for reference.
        if (this.resLength == null)
        {
            return Strings.OneOf("resLength", RES_LEN);
        }

        // Null and strings longer than 4 characters fail. Shorter strings, including the empty
        // one, pass, and the characters are not checked.
        if ((this.routingIndicator == null) || (this.routingIndicator.length() > 4))
        {
            return "routingIndicator should be of 4 digits";
        }

        if (NVPair.FindByValue(SECURITY_CONTEXTS, this.securityContext) == null)
        {
            return NVPair.OneOfValues(SECURITY_CONTEXTS, "securityContext");
        }

        if (this.sharedKey == null)
        {
            return "sharedKey must be set";
        }

        // Null and strings longer than 15 characters fail. Shorter values pass, and the digits
        // themselves are not checked.
        if ((this.startingSUPI == null) || (this.startingSUPI.length() > 15))
        {
            return "startingSUPI must be set to 15 digits";
        }

        // Combined with the one-entry table, this lets only that single category type through.
        if (NVPair.FindByValue(UE_CATEGORY_TYPE_5G, this.ueCategoryType) == null)
        {
            return NVPair.OneOfValues(UE_CATEGORY_TYPE_5G, "ueCategoryType");
        }

        if (NVPair.FindByValue(UE_CATEGORY_5G, this.ueCategory) == null)
        {
            return NVPair.OneOfValues(UE_CATEGORY_5G, "ueCategory");
        }

        // A null or zero ueCount fails; 1, the default, passes.
        if ((this.ueCount == null) || (this.ueCount < 1))
        {
            return "ueCount must be a valid number, must be > 0";
        }

        // Null signals that the profile is valid. Callers tell success from failure by testing for
        // null.
        return null;
    }

    /**
     * Compares the same field set that copyFrom copies, so a profile built by copyFrom equals its
     * source. List fields, including the SubPdnSnssai entries, are compared by element equality.
     */
    @Override
    public boolean equals(Object obj)
    {
        if ((obj instanceof Subscriber) == false)
        {
            return false;
        }

        Subscriber s = (Subscriber) obj;
        // Objects.equals treats two nulls as equal. The primitive powerControl is autoboxed before
        // it is compared.
        if (Objects.equals(this.nextSUPI, s.nextSUPI) && Objects.equals(this.pduSNSSAISd, s.pduSNSSAISd) && Objects.equals(this.pduSNSSAISst, s.pduSNSSAISst) && Objects.equals(this.algorithm, s.algorithm) && Objects.equals(this.asRelease, s.asRelease) && Objects.equals(this.attachType, s.attachType) && Objects.equals(this.cipherAlgorithm, s.cipherAlgorithm) && Objects.equals(this.cqi, s.cqi) && Objects.equals(this.defaultApn, s.defaultApn) && Objects.equals(this.imeisv, s.imeisv) && Objects.equals(this.integrityAlgorithm, s.integrityAlgorithm) && Objects.equals(this.mncDigits, s.mncDigits) && Objects.equals(this.networkSlicing, s.networkSlicing) && Objects.equals(this.next_imsi, s.next_imsi) && Objects.equals(this.nssaiObject, s.nssaiObject) && Objects.equals(this.op, s.op) && Objects.equals(this.opc, s.opc) && Objects.equals(this.pdnType, s.pdnType) && Objects.equals(this.pmi, s.pmi) && Objects.equals(this.powerControl, s.powerControl) && Objects.equals(this.powerCurrent, s.powerCurrent) && Objects.equals(this.powerMin, s.powerMin) && Objects.equals(this.preambleIndex, s.preambleIndex) && Objects.equals(this.protectionScheme, s.protectionScheme) && Objects.equals(this.publicKey, s.publicKey) && Objects.equals(this.publicKeyId, s.publicKeyId) && Objects.equals(this.resLength, s.resLength) && Objects.equals(this.ri, s.ri) && Objects.equals(this.routingIndicator, s.routingIndicator) && Objects.equals(this.securityContext, s.securityContext) && Objects.equals(this.servingCell, s.servingCell) && Objects.equals(this.sharedKey, s.sharedKey) && Objects.equals(this.sqn, s.sqn) && Objects.equals(this.starting_imsi, s.starting_imsi) && Objects.equals(this.startingSUPI, s.startingSUPI) && Objects.equals(this.ueCat_dl, s.ueCat_dl) && Objects.equals(this.ueCat_ul, s.ueCat_ul) && Objects.equals(this.ueCategory, s.ueCategory) && Objects.equals(this.ueCategoryType, s.ueCategoryType) && Objects.equals(this.ueCount, s.ueCount))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Builds a JSON-like text by string concatenation. String values therefore appear without
     * quotes, null fields print as null, and the lists use their own toString. The output is meant
     * for reading, not for parsing back.
     */
    @Override
    public String toString()
    {
        StringBuilder outStr = new StringBuilder();
        outStr.append('{');

        outStr.append("\"nextSUPI\":" + nextSUPI + ",");
        outStr.append("\"pduSNSSAISd\":" + pduSNSSAISd + ",");
        outStr.append("\"pduSNSSAISst\":" + pduSNSSAISst + ",");
        outStr.append("\"algorithm\":" + algorithm + ",");
        outStr.append("\"asRelease\":" + asRelease + ",");
        outStr.append("\"attachType\":" + attachType + ",");
        outStr.append("\"cipherAlgorithm\":" + cipherAlgorithm + ",");
        outStr.append("\"cqi\":" + cqi + ",");
        outStr.append("\"defaultApn\":" + defaultApn + ",");
        outStr.append("\"imeisv\":" + imeisv + ",");
        outStr.append("\"integrityAlgorithm\":" + integrityAlgorithm + ",");
        outStr.append("\"mncDigits\":" + mncDigits + ",");
        outStr.append("\"networkSlicing\":" + networkSlicing + ",");
        outStr.append("\"next_imsi\":" + next_imsi + ",");
        outStr.append("\"nssaiObject\":" + nssaiObject + ",");
        outStr.append("\"op\":" + op + ",");
        outStr.append("\"opc\":" + opc + ",");
        outStr.append("\"pdnType\":" + pdnType + ",");
        outStr.append("\"pmi\":" + pmi + ",");
        outStr.append("\"powerControl\":" + powerControl + ",");
        outStr.append("\"powerCurrent\":" + powerCurrent + ",");
        outStr.append("\"powerMin\":" + powerMin + ",");
        outStr.append("\"preambleIndex\":" + preambleIndex + ",");
        outStr.append("\"protectionScheme\":" + protectionScheme + ",");
        outStr.append("\"publicKey\":" + publicKey + ",");
        outStr.append("\"publicKeyId\":" + publicKeyId + ",");
        outStr.append("\"resLength\":" + resLength + ",");
        outStr.append("\"ri\":" + ri + ",");
        outStr.append("\"routingIndicator\":" + routingIndicator + ",");
        outStr.append("\"securityContext\":" + securityContext + ",");
        outStr.append("\"servingCell\":" + servingCell + ",");
        outStr.append("\"sharedKey\":" + sharedKey + ",");
        outStr.append("\"sqn\":" + sqn + ",");
        outStr.append("\"starting_imsi\":" + starting_imsi + ",");
        outStr.append("\"startingSUPI\":" + startingSUPI + ",");
        outStr.append("\"ueCat_dl\":" + ueCat_dl + ",");
        outStr.append("\"ueCat_ul\":" + ueCat_ul + ",");
        outStr.append("\"ueCategory\":" + ueCategory + ",");
        outStr.append("\"ueCategoryType\":" + ueCategoryType + ",");
        // The last entry has no trailing comma, and its key differs from the ueCount field name.
        outStr.append("\"ue_count\":" + ueCount);

        outStr.append('}');
        return outStr.toString();
    }

    // The identity checks against this never fail, so null fields are written as well
    public final void writeJson(Gson gson, JsonWriter jsonWriter, FieldIdWriter fieldIdWriter)
    {
        // The IOException that the JsonWriter calls can throw is caught once around the whole
        // object and rethrown unchecked.
        try
        {
            jsonWriter.beginObject();
            // Each field is written as a numeric id from FieldIdWriter followed by its value.
            // readJson's switch uses the same id for the same field, for example 187 for nextSUPI,
            // so an id must change in both methods together.
            if ((Object) this != this.nextSUPI)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 187);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.nextSUPI).write(jsonWriter, this.nextSUPI);
            }

            if ((Object) this != this.pduSNSSAISd)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 377);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.pduSNSSAISd).write(jsonWriter, this.pduSNSSAISd);
            }

            if ((Object) this != this.pduSNSSAISst)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 305);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.pduSNSSAISst).write(jsonWriter, this.pduSNSSAISst);
            }

            if ((Object) this != this.algorithm)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 129);
                jsonWriter.value(this.algorithm);
            }

            if ((Object) this != this.asRelease)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 357);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.asRelease).write(jsonWriter, this.asRelease);
            }

            if ((Object) this != this.attachType)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 216);
                jsonWriter.value(this.attachType);
            }

            if ((Object) this != this.cipherAlgorithm)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 388);
                TypeAdapterLookup.adapterForType(gson, new CipherAlgorithmListTypeToken(), this.cipherAlgorithm).write(jsonWriter, this.cipherAlgorithm);
            }

            if ((Object) this != this.cqi)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 193);
                jsonWriter.value(this.cqi);
            }

            if ((Object) this != this.defaultApn)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 51);
                jsonWriter.value(this.defaultApn);
            }

            if ((Object) this != this.imeisv)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 55);
                jsonWriter.value(this.imeisv);
            }

            if ((Object) this != this.integrityAlgorithm)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 392);
                TypeAdapterLookup.adapterForType(gson, new IntegrityAlgorithmListTypeToken(), this.integrityAlgorithm).write(jsonWriter, this.integrityAlgorithm);
            }

            if ((Object) this != this.mncDigits)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 60);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.mncDigits).write(jsonWriter, this.mncDigits);
            }

            if ((Object) this != this.networkSlicing)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 422);
                jsonWriter.value(this.networkSlicing);
            }

            if ((Object) this != this.next_imsi)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 90);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.next_imsi).write(jsonWriter, this.next_imsi);
            }

            if ((Object) this != this.nssaiObject)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 427);
                TypeAdapterLookup.adapterForType(gson, new NssaiObjectListTypeToken(), this.nssaiObject).write(jsonWriter, this.nssaiObject);
            }

            if ((Object) this != this.op)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 206);
                jsonWriter.value(this.op);
            }

            if ((Object) this != this.opc)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 296);
                jsonWriter.value(this.opc);
            }

            if ((Object) this != this.pdnType)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 311);
                jsonWriter.value(this.pdnType);
            }

            if ((Object) this != this.pmi)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 226);
                jsonWriter.value(this.pmi);
            }

            // powerControl is a primitive and has no identity test, so its id and value are
            // written unconditionally.
            fieldIdWriter.writeFieldName(jsonWriter, 73);
            jsonWriter.value(this.powerControl);

            if ((Object) this != this.powerCurrent)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 238);
                TypeAdapterLookup.adapterForClass(gson, Double.class, this.powerCurrent).write(jsonWriter, this.powerCurrent);
            }

            if ((Object) this != this.powerMin)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 14);
                TypeAdapterLookup.adapterForClass(gson, Double.class, this.powerMin).write(jsonWriter, this.powerMin);
            }

            if ((Object) this != this.preambleIndex)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 85);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.preambleIndex).write(jsonWriter, this.preambleIndex);
            }

            if ((Object) this != this.protectionScheme)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 13);
                jsonWriter.value(this.protectionScheme);
            }

            if ((Object) this != this.publicKey)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 119);
                jsonWriter.value(this.publicKey);
            }

            if ((Object) this != this.publicKeyId)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 65);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.publicKeyId).write(jsonWriter, this.publicKeyId);
            }

            if ((Object) this != this.resLength)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 278);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.resLength).write(jsonWriter, this.resLength);
            }

            if ((Object) this != this.ri)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 252);
                jsonWriter.value(this.ri);
            }

            if ((Object) this != this.routingIndicator)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 49);
                jsonWriter.value(this.routingIndicator);
            }

            if ((Object) this != this.securityContext)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 120);
                jsonWriter.value(this.securityContext);
            }

            if ((Object) this != this.servingCell)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 47);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.servingCell).write(jsonWriter, this.servingCell);
            }

            if ((Object) this != this.sharedKey)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 219);
                jsonWriter.value(this.sharedKey);
            }

            if ((Object) this != this.sqn)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 197);
                jsonWriter.value(this.sqn);
            }

            if ((Object) this != this.starting_imsi)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 20);
                jsonWriter.value(this.starting_imsi);
            }

            if ((Object) this != this.startingSUPI)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 72);
                jsonWriter.value(this.startingSUPI);
            }

            if ((Object) this != this.ueCat_dl)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 99);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.ueCat_dl).write(jsonWriter, this.ueCat_dl);
            }

            if ((Object) this != this.ueCat_ul)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 326);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.ueCat_ul).write(jsonWriter, this.ueCat_ul);
            }

            if ((Object) this != this.ueCategory)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 86);
                jsonWriter.value(this.ueCategory);
            }

            if ((Object) this != this.ueCategoryType)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 364);
                jsonWriter.value(this.ueCategoryType);
            }

            if ((Object) this != this.ueCount)
            {
                fieldIdWriter.writeFieldName(jsonWriter, 133);
                TypeAdapterLookup.adapterForClass(gson, Long.class, this.ueCount).write(jsonWriter, this.ueCount);
            }

            // Closes the object opened at the start. An exception in between leaves the writer
            // with the object still open.
            jsonWriter.endObject();
        }
        catch (IOException e)
        {
            // The IOException escapes undeclared and unwrapped, so callers see the original
            // exception type.
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads one JSON object and assigns each recognized field id to its field. Fields absent from
     * the input keep their current values. An explicit null clears the matching field, except for
     * powerControl. Ids the switch does not know are skipped, so extra fields in the input do not
     * cause a failure.
     */
    public final void readJson(Gson gson, JsonReader jsonReader, FieldIdReader fieldIdReader)
    {
        try
        {
            // The reader must be positioned at an object start, or beginObject fails.
            jsonReader.beginObject();
            while (jsonReader.hasNext())
            {
                // The id is read first so that the peek on the next line looks at the value token,
                // not at the name.
                int fieldId = fieldIdReader.readFieldId(jsonReader);
                // Peeked once per field. Every case then consumes a null with nextNull, so the
                // reader advances past it.
                boolean isNull = jsonReader.peek() == JsonToken.NULL;
                switch (fieldId)
                {
                    case 187:
                        if (isNull)
                        {
                            this.nextSUPI = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.nextSUPI = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 377:
                        if (isNull)
                        {
                            this.pduSNSSAISd = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.pduSNSSAISd = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 305:
                        if (isNull)
                        {
                            this.pduSNSSAISst = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.pduSNSSAISst = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 129:
                        if (isNull)
                        {
                            this.algorithm = null;
                            jsonReader.nextNull();
                            break;
                        }

                        // String fields accept a boolean token and store "true" or "false". Any
                        // other token goes to nextString, which Gson's JsonReader also returns for
                        // numeric tokens.
                        this.algorithm = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 357:
                        if (isNull)
                        {
                            this.asRelease = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.asRelease = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 216:
                        if (isNull)
                        {
                            this.attachType = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.attachType = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 388:
                        if (isNull)
                        {
                            this.cipherAlgorithm = null;
                            jsonReader.nextNull();
                            break;
                        }

                        // The list type token makes Gson build an ArrayList of String elements.
                        this.cipherAlgorithm = gson.getAdapter(new CipherAlgorithmListTypeToken()).read(jsonReader);
                        break;
                    case 193:
                        if (isNull)
                        {
                            this.cqi = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.cqi = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 51:
                        if (isNull)
                        {
                            this.defaultApn = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.defaultApn = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 55:
                        if (isNull)
                        {
                            this.imeisv = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.imeisv = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 392:
                        if (isNull)
                        {
                            this.integrityAlgorithm = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.integrityAlgorithm = gson.getAdapter(new IntegrityAlgorithmListTypeToken()).read(jsonReader);
                        break;
                    case 60:
                        if (isNull)
                        {
                            this.mncDigits = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.mncDigits = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 422:
                        if (isNull)
                        {
                            this.networkSlicing = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.networkSlicing = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 90:
                        if (isNull)
                        {
                            this.next_imsi = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.next_imsi = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 427:
                        if (isNull)
                        {
                            this.nssaiObject = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.nssaiObject = gson.getAdapter(new NssaiObjectListTypeToken()).read(jsonReader);
                        break;
                    // powerControl is primitive and cannot hold null, so a JSON null is consumed
                    // and the previous value is kept.
                    case 73:
                        if (isNull)
                        {
                            jsonReader.nextNull();
                            break;
                        }

                        // The Boolean adapter's result is unboxed into the primitive field.
                        this.powerControl = gson.getAdapter(Boolean.class).read(jsonReader);
                        break;
                    case 85:
                        if (isNull)
                        {
                            this.preambleIndex = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.preambleIndex = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 278:
                        if (isNull)
                        {
                            this.resLength = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.resLength = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 252:
                        if (isNull)
                        {
                            this.ri = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.ri = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 47:
                        if (isNull)
                        {
                            this.servingCell = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.servingCell = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 72:
                        if (isNull)
                        {
                            this.startingSUPI = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.startingSUPI = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 326:
                        if (isNull)
                        {
                            this.ueCat_ul = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.ueCat_ul = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 364:
                        if (isNull)
                        {
                            this.ueCategoryType = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.ueCategoryType = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 133:
                        if (isNull)
                        {
                            this.ueCount = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.ueCount = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 119:
                        if (isNull)
                        {
                            this.publicKey = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.publicKey = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 49:
                        if (isNull)
                        {
                            this.routingIndicator = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.routingIndicator = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 20:
                        if (isNull)
                        {
                            this.starting_imsi = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.starting_imsi = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 13:
                        if (isNull)
                        {
                            this.protectionScheme = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.protectionScheme = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 120:
                        if (isNull)
                        {
                            this.securityContext = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.securityContext = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 206:
                        if (isNull)
                        {
                            this.op = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.op = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 99:
                        if (isNull)
                        {
                            this.ueCat_dl = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.ueCat_dl = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 14:
                        if (isNull)
                        {
                            this.powerMin = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.powerMin = gson.getAdapter(Double.class).read(jsonReader);
                        break;
                    case 226:
                        if (isNull)
                        {
                            this.pmi = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.pmi = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 238:
                        if (isNull)
                        {
                            this.powerCurrent = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.powerCurrent = gson.getAdapter(Double.class).read(jsonReader);
                        break;
                    case 65:
                        if (isNull)
                        {
                            this.publicKeyId = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.publicKeyId = gson.getAdapter(Long.class).read(jsonReader);
                        break;
                    case 197:
                        if (isNull)
                        {
                            this.sqn = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.sqn = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 219:
                        if (isNull)
                        {
                            this.sharedKey = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.sharedKey = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 296:
                        if (isNull)
                        {
                            this.opc = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.opc = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 86:
                        if (isNull)
                        {
                            this.ueCategory = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.ueCategory = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    case 311:
                        if (isNull)
                        {
                            this.pdnType = null;
                            jsonReader.nextNull();
                            break;
                        }

                        this.pdnType = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        break;
                    default:
                        // Skips the whole value of an unknown id, including nested objects or
                        // arrays, so the reader stays aligned on the next name.
                        jsonReader.skipValue();
                        break;
                }

            }
            // Consumes the closing brace, leaving the reader after this object for whatever
            // follows.
            jsonReader.endObject();
        }
        catch (IOException e)
        {
            // Same rethrow as in writeJson: the IOException propagates as-is without a throws
            // clause.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T is erased at runtime, so the original Throwable is thrown
        // unchanged. Callers write throw sneakyThrow(e) only so the compiler sees that control
        // ends there; the method never returns a value.
        throw (T) thrown;
    }

    // gson types of the generic fields read and written above
    static class CipherAlgorithmListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<String>> {}
    /**
     * A TypeToken subclass keeps its generic argument at runtime, so Gson gets the full ArrayList
     * of String type instead of a raw list. Both String list fields use tokens of identical shape.
     */
    static class IntegrityAlgorithmListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<String>> {}
    /**
     * Lets Gson read each element of nssaiObject as a SubPdnSnssai object instead of a generic
     * map.
     */
    static class NssaiObjectListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<SubPdnSnssai>> {}
}
