/*
 * Holds one radio unit's cell settings as public fields, fills them with defaults, copies them,
 * checks them and renders them as text. The no-argument constructor sets values that clear this
 * class's own direct checks in validate, while the copy constructor and copyFrom replace every
 * field and build new nested objects through their copy constructors. validate walks the fields in
 * a fixed order and returns the first error message it meets, or null when everything passes,
 * handing off to the nested objects' own validate methods. equals compares every field pairwise,
 * and toString writes a brace-wrapped list of name:value pairs.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.Objects;

public class CellRu
{
    public static final int MIN_TX = -11;
    public static final int MAX_TX = 90;
    public static final int MIN_RX = 0;
    public static final int MAX_RX = 60;
    public static final int MIN_EAXCID = 0;
    public static final int MAX_EAXCID = 65536;


    /**
     * Each table lists the values validate accepts for one string field, with name and value
     * holding the same text. ENABLE_DISABLE_NV is shared by mixedNumerologySupport,
     * ecpriConcatenationSupport, symincSupport and staticCompression.
     */
    public static final NVPair[] BYTE_ORDER_NV = new NVPair[] { new NVPair("BIG_ENDIAN_ORDER", "BIG_ENDIAN_ORDER") };
    public static final NVPair[] DELAY_METHOD_NV = new NVPair[] { new NVPair("PRE_CONFIGURED_DELAY_METHOD", "PRE_CONFIGURED_DELAY_METHOD") };
    public static final NVPair[] TRANSMISSION_TYPE_NV = new NVPair[] { new NVPair("NORMAL", "NORMAL") };
    public static final NVPair[] COUPLING_METHOD_NV = new NVPair[] { new NVPair("SECTION_ID_COUPLING", "SECTION_ID_COUPLING") };
    public static final NVPair[] ENABLE_DISABLE_NV = new NVPair[] { new NVPair("ENABLE", "ENABLE"), new NVPair("DISABLE", "DISABLE") };
    public static final NVPair[] STATIC_COMPRESSION_METHOD_NV = new NVPair[] { new NVPair("NO_COMPRESSION", "NO_COMPRESSION"), new NVPair("BFP_COMPRESSION", "BFP_COMPRESSION") };


    /**
     * Fields are public and can be set to null from outside. validate rejects a null mtuSize,
     * maxRemask, staticIqBitWidth or any of the four IdBits fields, and it does not look at
     * highestNumerologySupport.
     */
    public CellRuVlanInfo vlanInfo;
    public Long    mtuSize;
    public String  byteOrder;
    public String  delayMethod;
    public String  transmissionType;
    public String  couplingMethod;
    public String  mixedNumerologySupport;
    public Long    maxRemask;
    public String  ecpriConcatenationSupport;
    public Long    highestNumerologySupport;
    public Long    duPortIdBits;
    public Long    bandSectorIdBits;
    public Long    ccIdBits;
    public Long    ruPortIdBits;
    public String  symincSupport;
    public CellRuDelayWindow delayWindow;
    public CellRuUlEAxCIDs   ulEAxCIDs;
    public CellRuDlEAxCIDs   dlEAxCIDs;
    public String  staticCompression;
    public Long    staticIqBitWidth;
    public String  staticCompressionMethod;

    /**
     * These defaults satisfy each direct check in validate: mtuSize 9000, maxRemask 1, every
     * string is in its table, and staticIqBitWidth 16 is inside 6..16. Whether the nested objects
     * pass depends on their own validate methods.
     */
    public CellRu()
    {
        this.vlanInfo = new CellRuVlanInfo();
        this.mtuSize = 9000L;
        this.byteOrder = "BIG_ENDIAN_ORDER";
        this.delayMethod = "PRE_CONFIGURED_DELAY_METHOD";
        this.transmissionType = "NORMAL";
        this.couplingMethod = "SECTION_ID_COUPLING";
        this.mixedNumerologySupport = "DISABLE";
        this.maxRemask = 1L;
        this.ecpriConcatenationSupport = "DISABLE";
        this.highestNumerologySupport = 30L;
        this.duPortIdBits = 4L;
        this.bandSectorIdBits = 4L;
        this.ccIdBits = 4L;
        this.ruPortIdBits = 4L;
        this.symincSupport = "DISABLE";
        this.delayWindow = new CellRuDelayWindow();
        this.ulEAxCIDs = new CellRuUlEAxCIDs();
        this.dlEAxCIDs = new CellRuDlEAxCIDs();
        this.staticCompression = "DISABLE";
        this.staticIqBitWidth = 16L;
        this.staticCompressionMethod = "BFP_COMPRESSION";
    }

    /**
     * No defaults are set first, so every field comes from copy. A null copy throws a
     * NullPointerException when copyFrom reads copy.vlanInfo.
     */
    public CellRu(CellRu copy)
    {
        copyFrom(copy);
    }

    public void copyFrom(final CellRu copy)
    {
        // The copy of fields if done in declaration order:
        vlanInfo = new CellRuVlanInfo(copy.vlanInfo);
        // Strings and Longs are immutable, so sharing these references with copy means later
        // changes to copy's fields cannot reach this object through them.
        mtuSize = copy.mtuSize;
        byteOrder = copy.byteOrder;
        delayMethod = copy.delayMethod;
        transmissionType = copy.transmissionType;
        couplingMethod = copy.couplingMethod;
        mixedNumerologySupport = copy.mixedNumerologySupport;
        maxRemask = copy.maxRemask;
        ecpriConcatenationSupport = copy.ecpriConcatenationSupport;
        highestNumerologySupport = copy.highestNumerologySupport;
        duPortIdBits = copy.duPortIdBits;
        bandSectorIdBits = copy.bandSectorIdBits;
        ccIdBits = copy.ccIdBits;
        ruPortIdBits = copy.ruPortIdBits;
        symincSupport = copy.symincSupport;
        // Each nested object is rebuilt with new, so this object and copy do not share these
        // instances.
        delayWindow = new CellRuDelayWindow(copy.delayWindow);
        ulEAxCIDs = new CellRuUlEAxCIDs(copy.ulEAxCIDs);
        dlEAxCIDs = new CellRuDlEAxCIDs(copy.dlEAxCIDs);
        staticCompression = copy.staticCompression;
        staticIqBitWidth = copy.staticIqBitWidth;
        staticCompressionMethod = copy.staticCompressionMethod;
    }

    /**
     * i is used only in the ru(i). prefix on nested-object errors. Messages from the direct field
     * checks, the mtuSize check and the maxRemask check come back without that prefix.
     */
    public String validate(int i)
    {
        String errStr;

        // The vlanInfo result is held, not returned. It surfaces only if every field check below
        // passes, and while it is non-null it also stops the delayWindow, ulEAxCIDs and dlEAxCIDs
        // checks from running.
        errStr = vlanInfo.validate();
        if (errStr != null) errStr = "vlanInfo." + errStr;

        // Comparing the Long with long literals unboxes it, so the null test must come first. Only
        // 9000 and 1500 pass. For example, 1400 or null skips to the final else and returns the
        // mtuSize message.
        if(mtuSize != null && (mtuSize == 9000L || mtuSize == 1500L))
        {
            // Each line returns at once with the message built by NVPair.OneOfValues for the first
            // field whose value is not found in its table, so later fields are never examined.
            if (null == NVPair.FindByValue(BYTE_ORDER_NV, byteOrder)) return NVPair.OneOfValues(BYTE_ORDER_NV, "cellRu.byteOrder");
            if (null == NVPair.FindByValue(DELAY_METHOD_NV, delayMethod)) return NVPair.OneOfValues(DELAY_METHOD_NV, "cellRu.delayMethod");
            if (null == NVPair.FindByValue(TRANSMISSION_TYPE_NV, transmissionType)) return NVPair.OneOfValues(TRANSMISSION_TYPE_NV, "cellRu.transmissionType");
            if (null == NVPair.FindByValue(COUPLING_METHOD_NV, couplingMethod)) return NVPair.OneOfValues(COUPLING_METHOD_NV, "cellRu.couplingMethod");
            if (null == NVPair.FindByValue(ENABLE_DISABLE_NV, mixedNumerologySupport)) return NVPair.OneOfValues(ENABLE_DISABLE_NV, "cellRu.mixedNumerologySupport");
            // maxRemask must be exactly 1. Null, 0 or 2 all return the message in the else branch.
            if (maxRemask != null && maxRemask == 1L)
            {
                // These are null checks only. Any non-null bit count, including 0, passes here.
                if(duPortIdBits == null) return "duPortIdBits must be set";
                if(bandSectorIdBits == null) return "bandSectorIdBits must be set";
                if(ccIdBits == null) return "ccIdBits must be set";
                if(ruPortIdBits == null) return "ruPortIdBits must be set";

                if (null == NVPair.FindByValue(ENABLE_DISABLE_NV, ecpriConcatenationSupport)) return NVPair.OneOfValues(ENABLE_DISABLE_NV, "cellRu.ecpriConcatenationSupport");
                if (null == NVPair.FindByValue(ENABLE_DISABLE_NV, symincSupport)) return NVPair.OneOfValues(ENABLE_DISABLE_NV, "cellRu.symincSupport");
                if (null == NVPair.FindByValue(ENABLE_DISABLE_NV, staticCompression)) return NVPair.OneOfValues(ENABLE_DISABLE_NV, "cellRu.staticCompression");
                // The bounds are inclusive. Null or 5 fails, while 6 and 16 pass.
                if (staticIqBitWidth == null || staticIqBitWidth < 6L || staticIqBitWidth > 16L) return Strings.GTEandLTE("staticIqBitWidth", "6", "16");
                if (null == NVPair.FindByValue(STATIC_COMPRESSION_METHOD_NV, staticCompressionMethod)) return NVPair.OneOfValues(STATIC_COMPRESSION_METHOD_NV, "cellRu.staticCompressionMethod");

                // Each nested check runs only while errStr is still null. At most one message
                // survives, and the earliest in the order vlanInfo, delayWindow, ulEAxCIDs,
                // dlEAxCIDs wins.
                if (errStr == null && (errStr = delayWindow.validate()) != null) errStr = "delayWindow." + errStr;
                if (errStr == null && (errStr = ulEAxCIDs.validate()) != null) errStr = "ulEAxCIDs." + errStr;
                if (errStr == null && (errStr = dlEAxCIDs.validate()) != null) errStr = "dlEAxCIDs." + errStr;
                // For example, with i = 2 and delayWindow returning "x", the result is
                // "ru(2).delayWindow.x". Null means every check passed.
                return errStr == null ? null : "ru(" + i + ")." + errStr;
            }
            else
            {
                return "maxRemask must be set to 1";
            }
        }
        else
        {
            return "mtuSize must be set to 9000 or 1500 values only";
        }
    }

    @Override
    public boolean equals(Object other)
    {
        // instanceof is false for null and for unrelated types, so both give false. A subclass
        // instance passes the test and is compared field by field.
        if (other instanceof CellRu)
        {
            CellRu that = (CellRu)other;
            // Objects.equals treats two null fields as equal and leaves the nested comparisons to
            // those classes' own equals methods.
            return
                    Objects.equals(this.vlanInfo, that.vlanInfo) &&
                            Objects.equals(this.mtuSize, that.mtuSize) &&
                            Objects.equals(this.byteOrder, that.byteOrder) &&
                            Objects.equals(this.delayMethod, that.delayMethod) &&
                            Objects.equals(this.transmissionType, that.transmissionType) &&
                            Objects.equals(this.couplingMethod, that.couplingMethod) &&
                            Objects.equals(this.mixedNumerologySupport, that.mixedNumerologySupport) &&
                            Objects.equals(this.maxRemask, that.maxRemask) &&
                            Objects.equals(this.ecpriConcatenationSupport, that.ecpriConcatenationSupport) &&
                            Objects.equals(this.highestNumerologySupport, that.highestNumerologySupport) &&
                            Objects.equals(this.duPortIdBits, that.duPortIdBits) &&
                            Objects.equals(this.bandSectorIdBits, that.bandSectorIdBits) &&
                            Objects.equals(this.ccIdBits, that.ccIdBits) &&
                            Objects.equals(this.ruPortIdBits, that.ruPortIdBits) &&
                            Objects.equals(this.symincSupport, that.symincSupport) &&
                            Objects.equals(this.delayWindow, that.delayWindow) &&
                            Objects.equals(this.ulEAxCIDs, that.ulEAxCIDs) &&
                            Objects.equals(this.dlEAxCIDs, that.dlEAxCIDs) &&
                            Objects.equals(this.staticCompression, that.staticCompression) &&
                            Objects.equals(this.staticIqBitWidth, that.staticIqBitWidth) &&
                            Objects.equals(this.staticCompressionMethod, that.staticCompressionMethod);
        }
        return false;
    }

    @Override
    public String toString()
    {
        // Values are joined by string concatenation, so a null field prints as null, strings
        // appear without quotes, and nested objects print through their own toString.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"vlanInfo\":" + vlanInfo + ",");
        builder.append("\"mtuSize\":" + mtuSize + ",");
        builder.append("\"byteOrder\":" + byteOrder + ",");
        builder.append("\"mtuSize\":" + mtuSize + ",");
        builder.append("\"delayMethod\":" + delayMethod + ",");
        builder.append("\"transmissionType\":" + transmissionType + ",");
        builder.append("\"couplingMethod\":" + couplingMethod + ",");
        builder.append("\"mixedNumerologySupport\":" + mixedNumerologySupport + ",");
        builder.append("\"maxRemask\":" + maxRemask + ",");
        builder.append("\"ecpriConcatenationSupport\":" + ecpriConcatenationSupport + ",");
        builder.append("\"highestNumerologySupport\":" + highestNumerologySupport + ",");
        builder.append("\"duPortIdBits\":" + duPortIdBits + ",");
        builder.append("\"bandSectorIdBits\":" + bandSectorIdBits + ",");
        builder.append("\"ccIdBits\":" + ccIdBits + ",");
        builder.append("\"ruPortIdBits\":" + ruPortIdBits + ",");
        builder.append("\"symincSupport\":" + symincSupport + ",");
        builder.append("\"delayWindow\":" + delayWindow + ",");
        builder.append("\"ulEAxCIDs\":" + ulEAxCIDs + ",");
        builder.append("\"dlEAxCIDs\":" + dlEAxCIDs + ",");
        builder.append("\"staticCompression\":" + staticCompression + ",");
        builder.append("\"staticIqBitWidth\":" + staticIqBitWidth + ",");
        // The last pair has no trailing comma, so the closing brace follows it directly.
        builder.append("\"staticCompressionMethod\":" + staticCompressionMethod);
        builder.append("}");
        return builder.toString();
    }
}
