/*
 * Holds one timestamped snapshot of per-cell statistics in a string-keyed map, and combines cells
 * from a response's snapshots into one summed cell. aggregateDataForAllCells scans the response's
 * list for snapshots whose timestamp equals the requested one. It sums throughput and packet
 * counters across their cells and averages the block error rate. writeJson and readJson move the
 * map and timestamp under numeric field ids, using a type token so Gson keeps the map's generic
 * types. The TimestampedItem methods expose the timestamp with an elapsed time of zero.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.HashMap;
import java.util.Map;

public class StatsGlobal implements TimestampedItem {
    /**
     * Starts as an empty HashMap; readJson sets it to null when the input holds an explicit JSON
     * null.
     */
    public Map<String, StatsGlobalCell> cells;
    public Long timeStamp;

    public StatsGlobal() {
        cells = new HashMap<>();
    }

    /**
     * The map is shared rather than copied, so a put through one object is seen through the other.
     */
    public void copyFrom(StatsGlobal from) {
        this.cells = from.cells;
        this.timeStamp = from.timeStamp;
    }

    /**
     * Sums the throughput and packet stats of all cells reported at the given timestamp; the block
     * error rate is averaged over the cells that report it.
     * @param statsGlobalResponse the response holding the stats
     * @param timeStamp the timestamp whose stats are summed
     *
     * @return StatsGlobalCell object with aggregated values.
     */
    public StatsGlobalCell aggregateDataForAllCells(StatsGlobalResponse statsGlobalResponse, long timeStamp)
    {
        // The method reads only its arguments, not this object's map or timestamp. throughput and
        // packets stay null until a matching cell supplies them, so a null or empty response
        // yields a cell whose four parts are all null. A response with no snapshot at that
        // timestamp gives the same result. schedule and handover are never filled.
        StatsGlobalCell statsGlobalCell = new StatsGlobalCell();

        StatsGlobalCell entry;
        int blerCount = 0;
        if(statsGlobalResponse!=null) {
            if (statsGlobalResponse.stats != null) {
                for (StatsGlobal sg : statsGlobalResponse.stats) {
                    // Every snapshot with an equal timestamp contributes, so two snapshots sharing
                    // one timestamp are both added in.
                    if (sg.timeStamp == timeStamp) {
                        if (sg.cells != null) {
                            for (Map.Entry<String, StatsGlobalCell> entryStr : sg.cells.entrySet()) {
                                entry = entryStr.getValue();
                                // Throughput data aggregation
                                if (entry.throughput != null) {
                                    if (statsGlobalCell.throughput == null) {
                                        statsGlobalCell.throughput = new StatsGlobalThroughput();
                                    }
                                    // A null value counts as zero on either side, and the first
                                    // cell with throughput creates the total object; cells with
                                    // downlink 100 and 50 give 150, and a cell with a null
                                    // downlink adds nothing.
                                    statsGlobalCell.throughput.dl_bitrate = (statsGlobalCell.throughput.dl_bitrate !=
                                                                             null ? statsGlobalCell.throughput.dl_bitrate :
                                                                             0) + (entry.throughput.dl_bitrate != null ?
                                                                                   entry.throughput.dl_bitrate : 0);
                                    statsGlobalCell.throughput.ul_bitrate = (statsGlobalCell.throughput.ul_bitrate !=
                                                                             null ? statsGlobalCell.throughput.ul_bitrate :
                                                                             0) + (entry.throughput.ul_bitrate != null ?
                                                                                   entry.throughput.ul_bitrate : 0);
                                }
                                // Packet data aggregation
                                if (entry.packets != null) {
                                    if (statsGlobalCell.packets == null) {
                                        statsGlobalCell.packets = new StatsGlobalPackets();
                                    }
                                    // Each packet counter is summed the same way, with null on
                                    // either side counted as zero.
                                    statsGlobalCell.packets.dl_rx_count = (statsGlobalCell.packets.dl_rx_count !=null ?
                                                                           statsGlobalCell.packets.dl_rx_count : 0) + (entry.packets.dl_rx_count != null ?
                                                                                                                       entry.packets.dl_rx_count : 0);
                                    statsGlobalCell.packets.ul_tx_count = (statsGlobalCell.packets.ul_tx_count !=null ?
                                                                           statsGlobalCell.packets.ul_tx_count : 0) + (entry.packets.ul_tx_count != null ?
                                                                                                                       entry.packets.ul_tx_count : 0);
                                    statsGlobalCell.packets.dl_retx_count = (statsGlobalCell.packets.dl_retx_count !=null ?
                                                                             statsGlobalCell.packets.dl_retx_count : 0) + (entry.packets.dl_retx_count != null ?
                                                                                                                           entry.packets.dl_retx_count : 0);
                                    statsGlobalCell.packets.ul_retx_count = (statsGlobalCell.packets.ul_retx_count !=null ?
                                                                             statsGlobalCell.packets.ul_retx_count : 0) + (entry.packets.ul_retx_count != null ?
                                                                                                                           entry.packets.ul_retx_count : 0);
                                    statsGlobalCell.packets.dl_err_count = (statsGlobalCell.packets.dl_err_count !=null ?
                                                                            statsGlobalCell.packets.dl_err_count : 0) + (entry.packets.dl_err_count != null ?
                                                                                                                         entry.packets.dl_err_count : 0);
                                    // bler is summed here and averaged over the reporting cells
                                    // below. For example, two cells at 0.1 give 0.1.
                                    blerCount += entry.packets.bler != null ? 1 : 0;
                                    // A cell with packets but no bler adds 0 here without raising
                                    // blerCount; with bler 0.2, none and 0.4, the sum is 0.6 and
                                    // blerCount is 2.
                                    statsGlobalCell.packets.bler = (statsGlobalCell.packets.bler != null ?
                                                                    statsGlobalCell.packets.bler : 0d) + (entry.packets.bler != null ?
                                                                                                          entry.packets.bler : 0d);
                                }
                            }
                        }
                    }
                }
            }
        }
        // packets is non-null here because blerCount rises only inside the packets branch, and
        // skipping the division for a single value changes nothing. Continuing the example, 0.6 /
        // 2 gives 0.3. If packets exist but no cell reports bler, bler stays 0.0 rather than null.
        if (blerCount > 1) {
            statsGlobalCell.packets.bler = statsGlobalCell.packets.bler / blerCount;
        }
        return statsGlobalCell;
    }
    @Override
    public String toString() {
        // The map prints through its own toString, which uses StatsGlobalCell.toString for each
        // value.
        final StringBuilder outStr = new StringBuilder();
        outStr.append('{');
        outStr.append("\"cells\":" + this.cells + ",");
        outStr.append("\"timeStamp\":" + this.timeStamp);
        outStr.append('}');
        return outStr.toString();
    }

    public final void writeJson(Gson gson, JsonWriter jWriter, FieldIdWriter w) {
        try {
            final StatsGlobal from = this;
            jWriter.beginObject();
            // A field never refers to this object, so every field is written, nulls included
            if (from != from.cells) {
                w.writeFieldId(jWriter, 332);
                // The type token carries the full String-to-StatsGlobalCell map type, which a
                // Class object cannot express after erasure, so Gson can pick an adapter for the
                // values.
                TypeAdapterLookup.adapterForType(gson, new CellsMapTypeToken(), from.cells).write(jWriter, from.cells);
            }
            if ((Object) from != from.timeStamp) {
                w.writeFieldId(jWriter, 163);
                TypeAdapterLookup.adapterFor(gson, Long.class, from.timeStamp).write(jWriter, from.timeStamp);
            }
            jWriter.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void readJson(Gson gson, JsonReader jReader, FieldIdReader r) {
        try {
            final StatsGlobal into = this;
            jReader.beginObject();
            while (jReader.hasNext()) {
                final int fld = r.readFieldId(jReader);
                final boolean isPresent = (jReader.peek() != JsonToken.NULL);
                switch (fld) {
                    case 332:
                        if (isPresent) {
                            // The map Gson returns replaces the constructor's map entirely rather
                            // than being merged into it.
                            into.cells = gson.getAdapter(new CellsMapTypeToken()).read(jReader);
                        } else {
                            into.cells = null;
                            jReader.nextNull();
                        }
                        break;

                    case 163:
                        if (isPresent) {
                            // The timestamp is replaced, or cleared by an explicit null; if the
                            // input lacks it, the field keeps its prior value.
                            into.timeStamp = gson.getAdapter(Long.class).read(jReader);
                        } else {
                            into.timeStamp = null;
                            jReader.nextNull();
                        }
                        break;
                    default:
                        jReader.skipValue();
                        break;
                }
            }
            jReader.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Double getElapsedTime() {
        // Always zero, so only the absolute timestamp carries time for this item.
        return 0.0;
    }

    @Override
    public long getAbsoluteTime() {
        // Unboxes timeStamp, so the field has to be set, for example by readJson, before this is
        // called.
        return timeStamp;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // gson types of the generic fields read and written above
    static class CellsMapTypeToken extends com.google.gson.reflect.TypeToken<Map<String, StatsGlobalCell>> {}
}
