/*
 * Keeps a fixed table of which bandwidths each pairing of a band label and an scs value allows,
 * plus a small value class that carries one row. A row joins a band string such as "n78", an scs
 * of 15, 30 or 60, and a fifteen-slot Long array. In that array a slot's position names a width
 * and a null slot marks the width as absent. All rows are built once in the static BANDWIDTH_DATA
 * array and read through the getters. The copy constructor delegates to copyFrom, and both share
 * the source's array. Equality looks only at band and scs, so a probe carrying just those two
 * finds a row.
 */
package com.jalririx.ls.oran.simnovator.info;

import java.util.Arrays;
import java.util.Objects;

/**
 * Mutable holder with no checks: the constructor accepts any band, any scs and any array,
 * including nulls or an array that is not fifteen long, and nothing later validates them. There
 * are no setters, so after construction only copyFrom changes an instance, and it replaces all
 * three fields at once. Code that reads a slot by index therefore relies on whoever built the
 * object to have kept the fifteen-slot layout used throughout BANDWIDTH_DATA.
 */
public class CellBandwidth {
    /**
     * Band label kept exactly as written, such as "n1" or "n256". Matching is plain string
     * equality, so "N1" or "n01" would not equal the table's "n1". Together with scs it forms the
     * whole key that equals compares, and the bandwidths array plays no part in equality.
     */
    private String band;
    /**
     * Boxed, so it may be null. In BANDWIDTH_DATA it is 15, 30 or 60, written with the lowercase l
     * suffix (15l), which makes the literal a long that is boxed to Long for the constructor. In
     * the table, slot 0 (5 MHz) is filled only in rows with scs 15, and slots 10 to 14 only in
     * rows with scs 30 or 60.
     */
    private Long scs;

    // bandwidths is just an array of length 15, where each entry reflects
    // a bandwidth in MHz if supported or null if not
    // so, the first entry (index 0) being 5L implies 5MHz bandwidth
    // index 1 being 10L implies 10MHz, and index 3 being null implies 20MHz is unsupported etc.
    private Long[] bandwidths;

    /**
     * Stores the three arguments as given, without copying the array. The caller's array object
     * becomes this object's array, so a later write such as bandwidths[3] = null through the
     * caller's handle also changes what getBandwidth returns. Each BANDWIDTH_DATA row is built
     * from its own array literal, so no two table rows share an array, even where their contents
     * are identical, as for the n38 and n39 rows.
     */
    public CellBandwidth(String band, Long scs, Long[] bandwidths) {
        this.band = band;
        this.scs = scs;
        this.bandwidths = bandwidths;
    }

    /**
     * Returns the stored label itself; it is null only when null was passed to the constructor or
     * copied in by copyFrom.
     */
    public String getBand() {
        return band;
    }

    /**
     * Returns the stored Long. Unboxing a null result, for example by assigning it to a long,
     * throws NullPointerException. Comparing two results with == tests identity, while equals
     * compares values.
     */
    public Long getScs() {
        return scs;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this row for every
     * holder. Slot i stands for 5*(i+1) MHz for i from 0 to 9, so slot 3 is 20 and slot 9 is 50.
     * Slots 10 to 14 then step by 10, giving 60, 70, 80, 90 and 100. The n40 row at scs 30 shows
     * both parts: it ends 40, null, 50, 60, 70, 80, 90, 100. In the table every non-null slot
     * holds the width its position stands for.
     */
    public Long[] getBandwidth() {
        return bandwidths;
    }

    /**
     * Builds a new object that holds the same band, scs and array object as info, by delegating to
     * copyFrom. The result equals info under equals. Because the array is shared, a slot changed
     * through one object is seen through the other, so copying a table row this way does not give
     * an independent array to edit.
     */
    public CellBandwidth(CellBandwidth info) {
        // Runs on a freshly made object whose fields are still null, so the overwrite inside
        // copyFrom discards nothing.
        copyFrom(info);
    }

    /**
     * Replaces all three fields of this object with info's, in the order band, scs, bandwidths,
     * and drops the old values. Strings and boxed Longs cannot change, so sharing them has no side
     * effects; only the shared array links the two objects afterwards. Calling a.copyFrom(a)
     * assigns each field to itself and leaves a as it was.
     */
    public void copyFrom(CellBandwidth info) {
        // If info is null, this first read throws NullPointerException before any assignment, so
        // the object keeps its previous band, scs and array.
        this.band = info.band;
        this.scs = info.scs;
        // Assigns the reference only, so after this line both objects hold one array. When info is
        // a BANDWIDTH_DATA row, a write into this object's array changes that table row for every
        // later reader.
        this.bandwidths = info.bandwidths;
    }

    /**
     * Two objects are equal when their band and scs match, whatever their arrays hold. For
     * example, the n40 row at scs 30 equals new CellBandwidth("n40", 30L, null). This lets a
     * key-only probe work with List.contains or indexOf over Arrays.asList(BANDWIDTH_DATA), which
     * returns the first row with that band and scs.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for a null argument, so equals(null) falls through to return false
        // without a NullPointerException. An instance of a subclass passes this test and is
        // compared on band and scs like any other.
        if (obj instanceof CellBandwidth) {
            CellBandwidth other = (CellBandwidth) obj;
            // Objects.equals returns true for two nulls and false for null against non-null, so
            // two objects built with a null band and the same scs are equal. Both fields compare
            // by value, so a Long 30 boxed separately still matches the table's 30.
            return Objects.equals(this.band, other.band)
                && Objects.equals(this.scs, other.scs);
        }

        // Reached for null and for any other type, so even a String equal to a row's band, such as
        // "n78", is never equal to a CellBandwidth.
        return false;
    }

    /**
     * Builds one line of JSON-shaped text with the fields in the order band, scs, bandwidth. For
     * the n51 row at scs 15 the result is {"band":n51,"scs":15,"bandwidth":[5, null, null, null,
     * null, null, null, null, null, null, null, null, null, null, null]}, one value followed by
     * fourteen nulls to fill the fifteen slots.
     */
    @Override
    public String toString() {
        // Nothing is cached between calls, so each call rebuilds the text from the current fields,
        // including any values that copyFrom has put in since the last call.
        final StringBuilder sb = new StringBuilder();
        sb.append('{');
        // band is appended raw, with no quotes around it, so the text reads "band":n78 rather than
        // a quoted string, and a null band prints as the four letters null.
        sb.append("\"band\":" + band + ",");
        // String concatenation prints the Long as its digits, e.g. 30, or as null when it is
        // absent. The trailing comma separates it from the bandwidth part.
        sb.append("\"scs\":" + scs + ",");
        // Arrays.toString writes [a, b, ...] and renders each slot with String.valueOf, so absent
        // widths print as null and a null array prints as null. The key is the singular
        // "bandwidth", matching the getter name, and no comma follows because it is the last
        // field.
        sb.append("\"bandwidth\":" + Arrays.toString(bandwidths));
        // Closes the object text; no line breaks are written anywhere, so the whole result stays
        // on one line.
        sb.append('}');

        return sb.toString();
    }

    /**
     * Rows are grouped by band in ascending label number, and each band is listed with scs 15,
     * then 30, then 60. n26 has only its 15 and 30 rows, so a search for n26 at 60 finds nothing.
     * There is no index, so finding a row means a linear scan matching band and scs. final fixes
     * only the reference; elements and each row's inner array can still be replaced or written.
     * Some rows hold only nulls, such as n5 at 60 or n51 at 30, so a found row may allow no width
     * at all.
     */
    public final static CellBandwidth[] BANDWIDTH_DATA = {
        // band n1
        new CellBandwidth("n1", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, null, 40l, 45l, 50l, null, null, null, null, null}),
        new CellBandwidth("n1", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, 45l, 50l, null, null, null, null, null}),
        new CellBandwidth("n1", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, 45l, 50l, null, null, null, null, null}),

        // band n2
        new CellBandwidth("n2", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, 35l, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n2", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n2", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, null, null, null, null, null, null, null}),

        // band n3
        new CellBandwidth("n3", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, 50l, null, null, null, null, null}),
        new CellBandwidth("n3", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, 50l, null, null, null, null, null}),
        new CellBandwidth("n3", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, 50l, null, null, null, null, null}),

        // band n5
        new CellBandwidth("n5", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n5", 30l, new Long[] {null, 10l, 15l, 20l, 25l, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n5", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n7
        new CellBandwidth("n7", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, 35l, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n7", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n7", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, null, 50l, null, null, null, null, null}),

        // band n8
        new CellBandwidth("n8", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, 35l, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n8", 30l, new Long[] {null, 10l, 15l, 20l, null, null, 35l, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n8", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n12
        new CellBandwidth("n12", 15l, new Long[] {5l, 10l, 15l, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n12", 30l, new Long[] {null, 10l, 15l, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n12", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n13
        new CellBandwidth("n13", 15l, new Long[] {5l, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n13", 30l, new Long[] {null, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n13", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n14
        new CellBandwidth("n14", 15l, new Long[] {5l, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n14", 30l, new Long[] {null, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n14", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n18
        new CellBandwidth("n18", 15l, new Long[] {5l, 10l, 15l, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n18", 30l, new Long[] {null, 10l, 15l, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n18", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n20
        new CellBandwidth("n20", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n20", 30l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n20", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n24
        new CellBandwidth("n24", 15l, new Long[] {5l, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n24", 30l, new Long[] {null, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n24", 60l, new Long[] {null, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n25
        new CellBandwidth("n25", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, null, null, null, null, null, null}),
        new CellBandwidth("n25", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, null, null, null, null, null, null}),
        new CellBandwidth("n25", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, null, null, null, null, null, null}),

        // band n26
        new CellBandwidth("n26", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n26", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, null, null, null, null, null, null, null, null}),

        // band n28
        new CellBandwidth("n28", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n28", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n28", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n29
        new CellBandwidth("n29", 15l, new Long[] {5l, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n29", 30l, new Long[] {null, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n29", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n30
        new CellBandwidth("n30", 15l, new Long[] {5l, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n30", 30l, new Long[] {null, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n30", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n34
        new CellBandwidth("n34", 15l, new Long[] {5l, 10l, 15l, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n34", 30l, new Long[] {null, 10l, 15l, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n34", 60l, new Long[] {null, 10l, 15l, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n38
        new CellBandwidth("n38", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n38", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n38", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, null, null, null, null, null, null}),

        // band n39
        new CellBandwidth("n39", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n39", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n39", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, null, null, null, null, null, null}),

        // band n40
        new CellBandwidth("n40", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n40", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),
        new CellBandwidth("n40", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),

        // band n41
        new CellBandwidth("n41", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, 50l, null, null, null, null, null}),
        new CellBandwidth("n41", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, 50l, 60l, 70l, 80l, 90l, 100l}),
        new CellBandwidth("n41", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, 50l, 60l, 70l, 80l, 90l, 100l}),

        // band n46
        new CellBandwidth("n46", 15l, new Long[] {null, 10l, null, 20l, null, null, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n46", 30l, new Long[] {null, 10l, null, 20l, null, null, null, 40l, null, null, 60l, null, 80l, null, 100l}),
        new CellBandwidth("n46", 60l, new Long[] {null, 10l, null, 20l, null, null, null, 40l, null, null, 60l, null, 80l, null, 100l}),

        // band n47
        new CellBandwidth("n47", 15l, new Long[] {null, 10l, null, 20l, null, 30l, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n47", 30l, new Long[] {null, 10l, null, 20l, null, 30l, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n47", 60l, new Long[] {null, 10l, null, 20l, null, 30l, null, 40l, null, null, null, null, null, null, null}),

        // band n48
        new CellBandwidth("n48", 15l, new Long[] {5l, 10l, 15l, 20l, null, 30l, null, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n48", 30l, new Long[] {null, 10l, 15l, 20l, null, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),
        new CellBandwidth("n48", 60l, new Long[] {null, 10l, 15l, 20l, null, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),

        // band n50
        new CellBandwidth("n50", 15l, new Long[] {5l, 10l, 15l, 20l, null, 30l, null, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n50", 30l, new Long[] {null, 10l, 15l, 20l, null, 30l, null, 40l, null, 50l, 60l, null, 80l, null, null}),
        new CellBandwidth("n50", 60l, new Long[] {null, 10l, 15l, 20l, null, 30l, null, 40l, null, 50l, 60l, null, 80l, null, null}),

        // band n51
        new CellBandwidth("n51", 15l, new Long[] {5l, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n51", 30l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n51", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n53
        new CellBandwidth("n53", 15l, new Long[] {5l, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n53", 30l, new Long[] {null, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n53", 60l, new Long[] {null, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n54
        new CellBandwidth("n54", 15l, new Long[] {5l, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n54", 30l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n54", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n65
        new CellBandwidth("n65", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, null, null, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n65", 30l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n65", 60l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, 50l, null, null, null, null, null}),

        // band n66
        new CellBandwidth("n66", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, null, null, null, null, null, null}),
        new CellBandwidth("n66", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, null, null, null, null, null, null}),
        new CellBandwidth("n66", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, null, null, null, null, null, null}),

        // band n67
        new CellBandwidth("n67", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n67", 30l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n67", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n70
        new CellBandwidth("n70", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n70", 30l, new Long[] {null, 10l, 15l, 20l, 25l, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n70", 60l, new Long[] {null, 10l, 15l, 20l, 25l, null, null, null, null, null, null, null, null, null, null}),

        // band n71
        new CellBandwidth("n71", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, 35l, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n71", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n71", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n74
        new CellBandwidth("n74", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n74", 30l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n74", 60l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),

        // band n75
        new CellBandwidth("n75", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n75", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n75", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, null, null, null, null, null}),

        // band n76
        new CellBandwidth("n76", 15l, new Long[] {5l, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n76", 30l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n76", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n77
        new CellBandwidth("n77", 15l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n77", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),
        new CellBandwidth("n77", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),

        // band n78
        new CellBandwidth("n78", 15l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n78", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),
        new CellBandwidth("n78", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),

        // band n79
        new CellBandwidth("n79", 15l, new Long[] {null, 10l, null, 20l, null, 30l, null, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n79", 30l, new Long[] {null, 10l, null, 20l, null, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),
        new CellBandwidth("n79", 60l, new Long[] {null, 10l, null, 20l, null, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),

        // band n80
        new CellBandwidth("n80", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n80", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n80", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, null, null, null, null, null, null}),

        // band n81
        new CellBandwidth("n81", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n81", 30l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n81", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n82
        new CellBandwidth("n82", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n82", 30l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n82", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n83
        new CellBandwidth("n83", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n83", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n83", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n84
        new CellBandwidth("n84", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n84", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n84", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, null, null, null, null, null}),

        // band n85
        new CellBandwidth("n85", 15l, new Long[] {5l, 10l, 15l, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n85", 30l, new Long[] {null, 10l, 15l, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n85", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n86
        new CellBandwidth("n86", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n86", 30l, new Long[] {null, 10l, 15l, 20l, null, null, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n86", 60l, new Long[] {null, 10l, 15l, 20l, null, null, null, 40l, null, null, null, null, null, null, null}),

        // band n89
        new CellBandwidth("n89", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n89", 30l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n89", 60l, new Long[] {null, null, null, null, null, null, null, null, null, 50l, null, null, null, null, null}),

        // band n90
        new CellBandwidth("n90", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, 50l, null, null, null, null, null}),
        new CellBandwidth("n90", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, 50l, 60l, 70l, 80l, 90l, 100l}),
        new CellBandwidth("n90", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, 40l, 45l, 50l, 60l, 70l, 80l, 90l, 100l}),

        // band n91
        new CellBandwidth("n91", 15l, new Long[] {5l, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n91", 30l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n91", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n92
        new CellBandwidth("n92", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n92", 30l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n92", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n93
        new CellBandwidth("n93", 15l, new Long[] {5l, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n93", 30l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n93", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n94
        new CellBandwidth("n94", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n94", 30l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n94", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n95
        new CellBandwidth("n95", 15l, new Long[] {5l, 10l, 15l, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n95", 30l, new Long[] {null, 10l, 15l, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n95", 60l, new Long[] {null, 10l, 15l, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n96
        new CellBandwidth("n96", 15l, new Long[] {null, null, null, 20l, null, null, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n96", 30l, new Long[] {null, null, null, 20l, null, null, null, 40l, null, null, 60l, null, 80l, null, 100l}),
        new CellBandwidth("n96", 60l, new Long[] {null, null, null, 20l, null, null, null, 40l, null, null, 60l, null, 80l, null, 100l}),

        // band n97
        new CellBandwidth("n97", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n97", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),
        new CellBandwidth("n97", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),

        // band n98
        new CellBandwidth("n98", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n98", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n98", 60l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, null, 40l, null, null, null, null, null, null, null}),

        // band n99
        new CellBandwidth("n99", 15l, new Long[] {5l, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n99", 30l, new Long[] {null, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n99", 60l, new Long[] {null, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n100
        new CellBandwidth("n100", 15l, new Long[] {5l, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n100", 30l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n100", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n101
        new CellBandwidth("n101", 15l, new Long[] {5l, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n101", 30l, new Long[] {null, 10l, null, null, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n101", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n102
        new CellBandwidth("n102", 15l, new Long[] {null, null, null, 20l, null, null, null, 40l, null, null, null, null, null, null, null}),
        new CellBandwidth("n102", 30l, new Long[] {null, null, null, 20l, null, null, null, 40l, null, null, 60l, null, 80l, null, 100l}),
        new CellBandwidth("n102", 60l, new Long[] {null, null, null, 20l, null, null, null, 40l, null, null, 60l, null, 80l, null, 100l}),

        // band n104
        new CellBandwidth("n104", 15l, new Long[] {null, null, null, 20l, null, 30l, null, 40l, null, 50l, null, null, null, null, null}),
        new CellBandwidth("n104", 30l, new Long[] {null, null, null, 20l, null, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),
        new CellBandwidth("n104", 60l, new Long[] {null, null, null, 20l, null, 30l, null, 40l, null, 50l, 60l, 70l, 80l, 90l, 100l}),

        // band n105
        new CellBandwidth("n105", 15l, new Long[] {5l, 10l, 15l, 20l, 25l, 30l, 35l, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n105", 30l, new Long[] {null, 10l, 15l, 20l, 25l, 30l, 35l, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n105", 60l, new Long[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null}),

        // band n255
        new CellBandwidth("n255", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n255", 30l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n255", 60l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),

        // band n256
        new CellBandwidth("n256", 15l, new Long[] {5l, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n256", 30l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
        new CellBandwidth("n256", 60l, new Long[] {null, 10l, 15l, 20l, null, null, null, null, null, null, null, null, null, null, null}),
    };
}
