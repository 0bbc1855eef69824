/*
 * Holds the settings of one simulated radio cell as public fields. It gives them 5G TDD defaults,
 * deep-copies and compares them, checks them against ranges and band tables, and streams them to
 * and from JSON through Gson. The constructor fills in defaults and copyFrom duplicates another
 * cell. validate returns the first problem it finds, prefixed with the cell index. writeFields and
 * readFields tag each field with a numeric id through FieldIdWriter and FieldIdReader, so fields
 * can be read back in any order and unknown ids are skipped. The static arrays list allowed
 * choices; validate uses the gain limits, the duplex modes and the two band lists.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.testcase.NVPair;

import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class Cell
{
    /**
     * Inclusive limits on each txGain entry, checked in validate; a value of -100 or 100 passes
     * and -101 fails.
     */
    public static final int MIN_TX = -100;
    public static final int MAX_TX = 100;
    /**
     * Inclusive limits on each rxGain entry, applied the same way as the Tx limits in validate.
     */
    public static final int MIN_RX = -100;
    public static final int MAX_RX = 100;
    
    public static final String[] CELL_4G_TYPE = { "4G" };
    public static final String[] CELL_5G_TYPE = { "5G" };

    public static final Long[] BS_ID = { 1L };

    /**
     * validate reads index 0 as FDD and index 1 as TDD, so the order of this array matters.
     */
    public static final String[] DUPLEX_MODE = { "FDD", "TDD" };
    
    /**
     * validate accepts an FDD cell only if its band string is in this list, compared exactly; for
     * example "n1" passes but "N1" or "1" fails.
     */
    public static final String[] BAND_5G_FDD = {"n1", "n2", "n3", 
            "n5", "n7", "n8", "n12", "n13", "n14", "n18",
            "n20", "n24", "n25", "n26", "n28", "n30",
            "n66", "n70", "n71", "n74", "n85",
            "n91", "n92", "n93", "n94", "n100", "n105",
            "n255", "n256" };

    /**
     * TDD counterpart of the FDD list; the constructor's default band n78 is here, so a default
     * cell passes the band step of validate.
     */
    public static final String[] BAND_5G_TDD = { "n34", "n38", 
            "n39", "n40", "n41", "n46", "n47", "n48", "n50", "n51",
            "n53", "n54", "n77", "n78", "n79", "n90",
            "n101", "n102", "n104" };
    
    public static Long[] BANDWIDTH;

    public static final Long[] ANTENNAS = { 1L, 2L, 4L };

    public static final Long[] RF_CARD = { 1L, 2L, 3L, 4L };

    public static final Long[] SCS = { 15L, 30L, 60L };
    public static final Long[] SSB_SCS = { 15L, 30L, 60L, 120L };

    /**
     * Single name/value pair whose value matches the default ruCategory set in the constructor.
     */
    public static final NVPair[] RU_CATEGORY_NV = {
            new NVPair("CATEGORY_A", "CATEGORY_A") 
    };

    // 5g cell 
    public CellNrArfcn NRARFCN;
    /**
     * copyFrom copies this unconditionally and validate calls it without a null check, so it must
     * be non-null before either runs.
     */
    public CellAntennas antennas;
    public String band;
    public Long bandwidth;
    public String cellType;
    public Long dl_earfcn; // -- The downlink EAFRCN for LTE cells
    public String duplexMode;  // FDD or TDD, depending upon band
    /**
     * Optional: validate skips it when null, and copyFrom keeps null when the source has null.
     */
    public CellMobility mobility;
    /**
     * Defaults to null; it is copied, compared and serialized but validate does not check it.
     */
    public Long prach;
    public Long rfCard;
    public ArrayList<Long> rxGain; // -- Array of [1,2,4] Rx channels
    public Long rxToTxLatency; // [2..32] (default 4)
    public Long scs;
    public Long syncId;
    public ArrayList<Long> txGain; // -- Array of [1,2,4] Tx channels
    public Long ul_earfcn; // -- The uplink EAFRCN for LTE cells

    public String ruCategory;
    /**
     * Both MAC strings default to empty, and validate does not check their format.
     */
    public String sourceMac;
    public String destinationMac;

    /**
     * Optional like mobility: copyFrom builds a new CellOru only when the source has one.
     */
    public CellOru oru;
    /**
     * Defaults to 30 like scs; validate does not range-check it.
     */
    public Long ssbScs;
    public Long globalTimingAdvance; // [-1..1292]

    /**
     * With the values assigned just below, the branch takes the 5G TDD path. A new cell gets an
     * NRARFCN object, scs 30 and band n78, while dl_earfcn and ul_earfcn stay null.
     */
    public Cell()
    {
        cellType = "5g";
        duplexMode = "TDD";

        if (cellType == "5g")
        {
            NRARFCN = new CellNrArfcn();
            scs = 30L;
            if (duplexMode == "TDD")
            {
                band = "n78";
            }
            else
            {
                band = "n74";
            }
        }
        else
        {
            dl_earfcn = 100L;
            ul_earfcn = 100L;
            band = "1";
        }

        // Band n78, scs 30 and bandwidth 50 must appear together in CellBandwidth.BANDWIDTH_DATA
        // for a default cell to pass validate's bandwidth step.
        bandwidth = 50L; // default
        rxToTxLatency = 4L;
        antennas = new CellAntennas();
        prach = null;
        // Four Tx and four Rx entries, the largest list size validate allows; the values 60 and 0
        // lie inside the ±100 limits.
        txGain = new ArrayList<>();
        txGain.add(60L);
        txGain.add(60L);
        txGain.add(60L);
        txGain.add(60L);
        rxGain = new ArrayList<>();
        rxGain.add(0L);
        rxGain.add(0L);
        rxGain.add(0L);
        rxGain.add(0L);
        rfCard = 0L;
        syncId = 0L;

        mobility = new CellMobility();

        ruCategory = "CATEGORY_A"; // default to CAT A

        // Empty rather than null, so writeFields emits "" for these instead of a JSON null.
        sourceMac = "";
        destinationMac = "";

        oru = new CellOru();

        // globalTimingAdvance starts null, which validate treats as unset, so its range check is
        // skipped.
        ssbScs = 30L;
        globalTimingAdvance = null;
    }

    /**
     * Copy constructor; it sets no defaults of its own, so every field comes from copyFrom.
     */
    public Cell(Cell initialValues) 
    {
        copyFrom(initialValues);
    }

    /**
     * Overwrites every field from initialValues. Nested objects and gain lists get new instances,
     * so later edits to the copy do not reach the source; Strings and Longs are immutable and are
     * shared. rxGain and txGain must be non-null, because new ArrayList throws on a null
     * collection.
     */
    public void copyFrom(Cell initialValues) 
    {
        NRARFCN = new CellNrArfcn(initialValues.NRARFCN);
        antennas = new CellAntennas(initialValues.antennas);
        band = initialValues.band;
        bandwidth = initialValues.bandwidth;
        cellType = initialValues.cellType;
        dl_earfcn = initialValues.dl_earfcn;
        duplexMode = initialValues.duplexMode;
        if (initialValues.mobility != null)
        {
            mobility = new CellMobility(initialValues.mobility);            
        }
        else
        {
            mobility = null;            
        }
        prach = initialValues.prach;
        rfCard = initialValues.rfCard; 
        // A new list, so adding to or removing from the copy's gains leaves the source's list
        // unchanged; the Long elements themselves are shared.
        rxGain = new ArrayList<>(initialValues.rxGain);
        rxToTxLatency = initialValues.rxToTxLatency;
        scs = initialValues.scs;
        syncId = initialValues.syncId;
        txGain = new ArrayList<>(initialValues.txGain);
        ul_earfcn = initialValues.ul_earfcn;

        ruCategory = initialValues.ruCategory;
        sourceMac = initialValues.sourceMac;
        destinationMac = initialValues.destinationMac;

        if (initialValues.oru != null)
        {
            oru = new CellOru(initialValues.oru);           
        }
        else
        {
            oru = null;
        }
        ssbScs = initialValues.ssbScs; 
        globalTimingAdvance = initialValues.globalTimingAdvance;
    }

    // Return null if everything is valid, else a error message
    public String validate(int cellNum)
    {
        // Checks run in a fixed order and each runs only while error is still null, so normally
        // only the first failure is reported. The gain value loops further down are an exception.
        // antennas.validate() is called first, without a null check.
        String error = antennas.validate();
        if (error != null)
        {
            // Messages from sub-objects get a field-path prefix here, and the cell index is added
            // at the end, giving for example cells(2).antennas.<message>.
            error = "antennas." + error;
        }
        else if (band == null)
        {
            // band is tested only after antennas passes; a null band stops the later band-table
            // checks from running against it.
            error = "band must be set";
        }

        if (error == null)
        {
            // NRARFCN must be non-null here, although readFields can set it to null when the JSON
            // holds a null.
            error = NRARFCN.validate();
            if (error != null)
            {
                error = "NRARFCN." + error;
            }
        }
        // mobility is optional; a null value skips its checks entirely.
        if (error == null && mobility != null)
        {
            error = mobility.validate();
            if (error != null)
            {
                error = "mobility." + error;
            }
        }
        // Null means unset and passes; otherwise the value must lie in -1 through 1292 inclusive,
        // so -2 or 1293 fails.
        if (error == null && globalTimingAdvance != null && (globalTimingAdvance < -1 || globalTimingAdvance > 1292))
        {
            error = Strings.GTEandLTE("globalTimingAdvance", "-1", "1292");
        }

        // Step 1 Check for valid band selection (depending on FDD / TDD selection)
        if (error == null)
        {
            // Exact, case-sensitive match against DUPLEX_MODE, so "fdd" falls to the
            // invalid-duplex branch. Example: FDD with band n78 fails, because n78 is only in the
            // TDD list.
            if (DUPLEX_MODE[0].equals(duplexMode)) // FDD Band
            {
                if (!Arrays.asList(BAND_5G_FDD).contains(band))
                {
                    error = "Invalid band selection for FDD mode.";
                }
            }
            else if (DUPLEX_MODE[1].equals(duplexMode)) // TDD Band
            {
                if (!Arrays.asList(BAND_5G_TDD).contains(band))
                {
                    error = "Invalid band selection for TDD mode.";
                }
            }
            else
            {
                error = "Invalid duplex mode.";
            }
        }

        // Step 2: Validate the band, SCS and bandwidth selection       
        if (error == null)
        {
            if (DUPLEX_MODE[0].equals(duplexMode) || DUPLEX_MODE[1].equals(duplexMode))
            {
                boolean validBandwidth = false;
                // Linear scan of the bandwidth table. A row qualifies only if its band equals
                // band, its scs equals scs and its bandwidth list contains bandwidth, and the loop
                // stops at the first such row. If no row qualifies, including when scs is null,
                // the cell fails with the bandwidth message.
                for (final CellBandwidth val : CellBandwidth.BANDWIDTH_DATA)
                {
                    if (val.getBand().equals(band))
                    {
                        if (val.getScs().equals(scs))
                        {
                            if (Arrays.asList(val.getBandwidth()).contains(bandwidth))
                            {
                                validBandwidth = true;
                                break; // Confirmed, the bandwidth matches a band, SCS and BW
                            }
                        }
                    }
                }
                if (!validBandwidth)
                {
                    error = "Invalid bandwidth selection.";
                }
            }
            else
            {
                error = "Invalid duplex mode.";
            }
        }

        // TX and RX gain
        if (error == null)
        {
            // An empty list, or one with more than four entries, fails the size test.
            if (txGain.size() == 0 || txGain.size() > 4)
            {
                error = "txGain array must be 1, 2 or 4 values";
            }
            else if (rxGain.size() == 0 || rxGain.size() > 4)
            {
                error = "rxGain array must be 1, 2 or 4 values";
            }

            // The value loops run even when a size check has just failed, and a bad value replaces
            // the size message. A null entry counts as out of range. Example: txGain [60, 150]
            // gives the txGain range message.
            for (Long gain : txGain) 
            {
                if (gain == null || gain < MIN_TX || gain > MAX_TX)
                {
                    error = Strings.GTEandLTE("txGain value", "" + MIN_TX, "" + MAX_TX);
                    break;
                }
            }

            // The Rx loop runs after the Tx loop, so a bad Rx value's message replaces any Tx
            // message set just above.
            for (Long gain : rxGain) 
            {
                if (gain == null || gain < MIN_RX || gain > MAX_RX)
                {
                    error = Strings.GTEandLTE("rxGain value", "" + MIN_RX, "" + MAX_RX);
                    break;
                }
            }
        }

        // Null skips the check; otherwise 2 through 32 inclusive, so the default of 4 passes.
        if (error == null && rxToTxLatency != null && (rxToTxLatency < 2 || rxToTxLatency > 32))
        {
            error = Strings.GTEandLTE("RX To TX Latency", "2", "32");
        }

        // The prefix is added once, to whichever message survived, for example cells(0).Invalid
        // bandwidth selection.
        if (error != null)
        {
            error = "cells(" + cellNum + ")." + error;
        }
        return error; 
    }

    @Override
    public boolean equals(Object obj)
    {
        // Cells are equal only when all 22 instance fields match under Objects.equals. That treats
        // two nulls as equal and hands nested objects and gain lists to their own equals, which
        // for lists means element by element in order. A null or non-Cell argument gives false.
        if (!(obj instanceof Cell))
        {
            return false;
        }

        Cell testObj = (Cell)obj;

        if (!Objects.equals(this.NRARFCN, testObj.NRARFCN) ||
                !Objects.equals(this.antennas, testObj.antennas) || 
                !Objects.equals(this.band, testObj.band) ||
                !Objects.equals(this.bandwidth, testObj.bandwidth) ||
                !Objects.equals(this.cellType, testObj.cellType) ||
                !Objects.equals(this.dl_earfcn, testObj.dl_earfcn) ||
                !Objects.equals(this.duplexMode, testObj.duplexMode) ||
                !Objects.equals(this.mobility, testObj.mobility) ||
                !Objects.equals(this.prach, testObj.prach) ||
                !Objects.equals(this.rfCard, testObj.rfCard) ||
                !Objects.equals(this.rxGain, testObj.rxGain) ||
                !Objects.equals(this.rxToTxLatency, testObj.rxToTxLatency) ||
                !Objects.equals(this.scs, testObj.scs) ||
                !Objects.equals(this.syncId, testObj.syncId) ||
                !Objects.equals(this.txGain, testObj.txGain) ||
                !Objects.equals(this.ul_earfcn, testObj.ul_earfcn) ||
                !Objects.equals(this.ruCategory, testObj.ruCategory) ||
                !Objects.equals(this.sourceMac, testObj.sourceMac) ||
                !Objects.equals(this.destinationMac, testObj.destinationMac) ||
                !Objects.equals(this.oru, testObj.oru) || 
                !Objects.equals(this.ssbScs, testObj.ssbScs) ||
                !Objects.equals(this.globalTimingAdvance, testObj.globalTimingAdvance)) {
            return  false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Builds a JSON-shaped string from each field's own toString in declaration order. String
        // values are neither quoted nor escaped and nulls print as null, so the output is for
        // display, not for parsing.
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"NRARFCN\":" + this.NRARFCN + ",");
        sb.append("\"antennas\":" + this.antennas + ",");
        sb.append("\"band\":" + this.band + ",");
        sb.append("\"bandwidth\":" + this.bandwidth + ",");
        sb.append("\"cellType\":" + this.cellType + ",");
        sb.append("\"dl_earfcn\":" + this.dl_earfcn + ",");
        sb.append("\"duplexMode\":" + this.duplexMode + ",");
        sb.append("\"mobility\":" + this.mobility + ",");
        sb.append("\"prach\":" + this.prach + ",");
        sb.append("\"rfCard\":" + this.rfCard + ",");
        sb.append("\"rxGain\":" + this.rxGain + ",");
        sb.append("\"rxToTxLatency\":" + this.rxToTxLatency + ",");
        sb.append("\"scs\":" + this.scs + ",");
        sb.append("\"syncId\":" + this.syncId + ",");
        sb.append("\"txGain\":" + this.txGain + ",");
        sb.append("\"ul_earfcn\":" + this.ul_earfcn + ",");
        sb.append("\"ruCategory\":" + this.ruCategory + ",");
        sb.append("\"sourceMac\":" + this.sourceMac + ",");
        sb.append("\"destinationMac\":" + this.destinationMac + ",");
        sb.append("\"oru\":" + this.oru + ",");
        sb.append("\"ssbScs\":" + this.ssbScs + ",");
        sb.append("\"globalTimingAdvance\":" + this.globalTimingAdvance);
        sb.append('}');
        return sb.toString();
    }

    // Each field is written unless it refers back to this object
    public final void writeFields(final Gson gson, final JsonWriter out, final FieldIdWriter fw) {
        try {
            // Writes one JSON object in which each field is preceded by a numeric id from fw
            // instead of a name. readFields must use the same id for each field, or that field is
            // skipped on reading. The write order differs from declaration order (ssbScs and
            // globalTimingAdvance follow scs); the id-based reader accepts that.
            out.beginObject();
            if ((Object) this != Cell.this.NRARFCN) {
                fw.writeId(out, 417);
                TypeAdapterLookup.adapterOf(gson, CellNrArfcn.class, Cell.this.NRARFCN).write(out, Cell.this.NRARFCN);
            }
            if ((Object) this != Cell.this.antennas) {
                fw.writeId(out, 74);
                TypeAdapterLookup.adapterOf(gson, CellAntennas.class, Cell.this.antennas).write(out, Cell.this.antennas);
            }
            if ((Object) this != Cell.this.band) {
                fw.writeId(out, 237);
                // String fields go straight to JsonWriter.value, which writes a JSON null when the
                // string is null.
                out.value(Cell.this.band);
            }
            if ((Object) this != Cell.this.bandwidth) {
                fw.writeId(out, 265);
                TypeAdapterLookup.adapterOf(gson, Long.class, Cell.this.bandwidth).write(out, Cell.this.bandwidth);
            }
            if ((Object) this != Cell.this.cellType) {
                fw.writeId(out, 330);
                out.value(Cell.this.cellType);
            }
            if ((Object) this != Cell.this.dl_earfcn) {
                fw.writeId(out, 312);
                TypeAdapterLookup.adapterOf(gson, Long.class, Cell.this.dl_earfcn).write(out, Cell.this.dl_earfcn);
            }
            if ((Object) this != Cell.this.duplexMode) {
                fw.writeId(out, 355);
                out.value(Cell.this.duplexMode);
            }
            if ((Object) this != Cell.this.mobility) {
                fw.writeId(out, 254);
                TypeAdapterLookup.adapterOf(gson, CellMobility.class, Cell.this.mobility).write(out, Cell.this.mobility);
            }
            if ((Object) this != Cell.this.prach) {
                fw.writeId(out, 124);
                TypeAdapterLookup.adapterOf(gson, Long.class, Cell.this.prach).write(out, Cell.this.prach);
            }
            if ((Object) this != Cell.this.rfCard) {
                fw.writeId(out, 347);
                TypeAdapterLookup.adapterOf(gson, Long.class, Cell.this.rfCard).write(out, Cell.this.rfCard);
            }
            if ((Object) this != Cell.this.rxGain) {
                fw.writeId(out, 402);
                // The list adapters are looked up through a TypeToken, so Gson sees
                // ArrayList<Long> rather than a raw list.
                TypeAdapterLookup.adapterOfType(gson, new RxGainListTypeToken(), Cell.this.rxGain).write(out, Cell.this.rxGain);
            }
            if ((Object) this != Cell.this.rxToTxLatency) {
                fw.writeId(out, 396);
                TypeAdapterLookup.adapterOf(gson, Long.class, Cell.this.rxToTxLatency).write(out, Cell.this.rxToTxLatency);
            }
            if ((Object) this != Cell.this.scs) {
                fw.writeId(out, 15);
                TypeAdapterLookup.adapterOf(gson, Long.class, Cell.this.scs).write(out, Cell.this.scs);
            }
            if ((Object) this != Cell.this.ssbScs) {
                fw.writeId(out, 58);
                TypeAdapterLookup.adapterOf(gson, Long.class, Cell.this.ssbScs).write(out, Cell.this.ssbScs);
            }
            if ((Object) this != Cell.this.globalTimingAdvance) {
                fw.writeId(out, 70);
                TypeAdapterLookup.adapterOf(gson, Long.class, Cell.this.globalTimingAdvance).write(out, Cell.this.globalTimingAdvance);
            }
            if ((Object) this != Cell.this.syncId) {
                fw.writeId(out, 229);
                TypeAdapterLookup.adapterOf(gson, Long.class, Cell.this.syncId).write(out, Cell.this.syncId);
            }
            if ((Object) this != Cell.this.txGain) {
                fw.writeId(out, 64);
                TypeAdapterLookup.adapterOfType(gson, new GainListTypeToken(), Cell.this.txGain).write(out, Cell.this.txGain);
            }
            if ((Object) this != Cell.this.ul_earfcn) {
                fw.writeId(out, 382);
                TypeAdapterLookup.adapterOf(gson, Long.class, Cell.this.ul_earfcn).write(out, Cell.this.ul_earfcn);
            }
            if ((Object) this != Cell.this.ruCategory) {
                fw.writeId(out, 306);
                out.value(Cell.this.ruCategory);
            }
            if ((Object) this != Cell.this.sourceMac) {
                fw.writeId(out, 214);
                out.value(Cell.this.sourceMac);
            }
            if ((Object) this != Cell.this.destinationMac) {
                fw.writeId(out, 8);
                out.value(Cell.this.destinationMac);
            }
            if ((Object) this != Cell.this.oru) {
                fw.writeId(out, 331);
                TypeAdapterLookup.adapterOf(gson, CellOru.class, Cell.this.oru).write(out, Cell.this.oru);
            }
            out.endObject();
        } catch (Throwable thrown) {
            // Any failure, including a checked IOException from JsonWriter, escapes unchanged even
            // though the method declares no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    public final void readFields(final Gson gson, final JsonReader in, final FieldIdReader fr) {
        try {
            // Reads one object in the form writeFields produces. For each entry fr yields the id
            // and the switch assigns the matching field. Fields absent from the input keep their
            // current values, so reading into a default Cell leaves defaults for anything missing.
            in.beginObject();
            while (in.hasNext()) {
                final int i = fr.readId(in);
                // p is computed before the switch. When the value is a JSON null, the field is set
                // to null and nextNull consumes that token, so the reader stays aligned on the
                // next entry.
                final boolean p = in.peek() != JsonToken.NULL;
                switch (i) {
                    case 417:
                        if (p) {
                            Cell.this.NRARFCN = gson.getAdapter(CellNrArfcn.class).read(in);
                        } else {
                            Cell.this.NRARFCN = null;
                            in.nextNull();
                        }
                        break;
                    case 74:
                        if (p) {
                            Cell.this.antennas = gson.getAdapter(CellAntennas.class).read(in);
                        } else {
                            Cell.this.antennas = null;
                            in.nextNull();
                        }
                        break;
                    case 237:
                        if (p) {
                            // A JSON boolean in a string field is stored as its text, so true
                            // becomes "true"; a JSON number is returned in string form by
                            // nextString.
                            if (in.peek() != JsonToken.BOOLEAN) {
                                Cell.this.band = in.nextString();
                            } else {
                                Cell.this.band = Boolean.toString(in.nextBoolean());
                            }
                        } else {
                            Cell.this.band = null;
                            in.nextNull();
                        }
                        break;
                    case 265:
                        if (p) {
                            Cell.this.bandwidth = gson.getAdapter(Long.class).read(in);
                        } else {
                            Cell.this.bandwidth = null;
                            in.nextNull();
                        }
                        break;
                    case 330:
                        if (p) {
                            if (in.peek() != JsonToken.BOOLEAN) {
                                Cell.this.cellType = in.nextString();
                            } else {
                                Cell.this.cellType = Boolean.toString(in.nextBoolean());
                            }
                        } else {
                            Cell.this.cellType = null;
                            in.nextNull();
                        }
                        break;
                    case 312:
                        if (p) {
                            Cell.this.dl_earfcn = gson.getAdapter(Long.class).read(in);
                        } else {
                            Cell.this.dl_earfcn = null;
                            in.nextNull();
                        }
                        break;
                    case 355:
                        if (p) {
                            if (in.peek() != JsonToken.BOOLEAN) {
                                Cell.this.duplexMode = in.nextString();
                            } else {
                                Cell.this.duplexMode = Boolean.toString(in.nextBoolean());
                            }
                        } else {
                            Cell.this.duplexMode = null;
                            in.nextNull();
                        }
                        break;
                    case 254:
                        if (p) {
                            Cell.this.mobility = gson.getAdapter(CellMobility.class).read(in);
                        } else {
                            Cell.this.mobility = null;
                            in.nextNull();
                        }
                        break;
                    case 124:
                        if (p) {
                            Cell.this.prach = gson.getAdapter(Long.class).read(in);
                        } else {
                            Cell.this.prach = null;
                            in.nextNull();
                        }
                        break;
                    case 347:
                        if (p) {
                            Cell.this.rfCard = gson.getAdapter(Long.class).read(in);
                        } else {
                            Cell.this.rfCard = null;
                            in.nextNull();
                        }
                        break;
                    case 402:
                        if (p) {
                            // The list Gson builds replaces the existing one rather than being
                            // merged into it.
                            Cell.this.rxGain = gson.getAdapter(new RxGainListTypeToken()).read(in);
                        } else {
                            Cell.this.rxGain = null;
                            in.nextNull();
                        }
                        break;
                    case 396:
                        if (p) {
                            Cell.this.rxToTxLatency = gson.getAdapter(Long.class).read(in);
                        } else {
                            Cell.this.rxToTxLatency = null;
                            in.nextNull();
                        }
                        break;
                    case 15:
                        if (p) {
                            Cell.this.scs = gson.getAdapter(Long.class).read(in);
                        } else {
                            Cell.this.scs = null;
                            in.nextNull();
                        }
                        break;
                    case 58:
                        if (p) {
                            Cell.this.ssbScs = gson.getAdapter(Long.class).read(in);
                        } else {
                            Cell.this.ssbScs = null;
                            in.nextNull();
                        }
                        break;
                    case 70:
                        if (p) {
                            Cell.this.globalTimingAdvance = gson.getAdapter(Long.class).read(in);
                        } else {
                            Cell.this.globalTimingAdvance = null;
                            in.nextNull();
                        }
                        break;
                    case 229:
                        if (p) {
                            Cell.this.syncId = gson.getAdapter(Long.class).read(in);
                        } else {
                            Cell.this.syncId = null;
                            in.nextNull();
                        }
                        break;
                    case 64:
                        if (p) {
                            Cell.this.txGain = gson.getAdapter(new GainListTypeToken()).read(in);
                        } else {
                            Cell.this.txGain = null;
                            in.nextNull();
                        }
                        break;
                    case 382:
                        if (p) {
                            Cell.this.ul_earfcn = gson.getAdapter(Long.class).read(in);
                        } else {
                            Cell.this.ul_earfcn = null;
                            in.nextNull();
                        }
                        break;
                    case 306:
                        if (p) {
                            if (in.peek() != JsonToken.BOOLEAN) {
                                Cell.this.ruCategory = in.nextString();
                            } else {
                                Cell.this.ruCategory = Boolean.toString(in.nextBoolean());
                            }
                        } else {
                            Cell.this.ruCategory = null;
                            in.nextNull();
                        }
                        break;
                    case 214:
                        if (p) {
                            if (in.peek() != JsonToken.BOOLEAN) {
                                Cell.this.sourceMac = in.nextString();
                            } else {
                                Cell.this.sourceMac = Boolean.toString(in.nextBoolean());
                            }
                        } else {
                            Cell.this.sourceMac = null;
                            in.nextNull();
                        }
                        break;
                    case 8:
                        if (p) {
                            if (in.peek() != JsonToken.BOOLEAN) {
                                Cell.this.destinationMac = in.nextString();
                            } else {
                                Cell.this.destinationMac = Boolean.toString(in.nextBoolean());
                            }
                        } else {
                            Cell.this.destinationMac = null;
                            in.nextNull();
                        }
                        break;
                    case 331:
                        if (p) {
                            Cell.this.oru = gson.getAdapter(CellOru.class).read(in);
                        } else {
                            Cell.this.oru = null;
                            in.nextNull();
                        }
                        break;
                    default:
                        // For an unknown id, skipValue consumes the whole value, nested objects
                        // and arrays included, so entries from other writers are ignored and the
                        // loop resumes at the next entry.
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable (including checked IO exceptions) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites and the cast is erased at runtime,
        // so the original throwable is thrown as it is. The RuntimeException return type only lets
        // callers write throw, so the compiler sees that path end.
        throw (T) thrown;
    }

    // gson types of the generic fields read and written above
    static class GainListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<Long>> {}
    /**
     * Both tokens stand for ArrayList<Long>. Declaring them as TypeToken subclasses keeps the
     * generic type at runtime, which lets Gson build an adapter for a list of Long values.
     */
    static class RxGainListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<Long>> {}
}
