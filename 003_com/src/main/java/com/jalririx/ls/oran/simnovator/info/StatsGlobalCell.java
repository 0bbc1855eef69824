/*
 * Groups four optional parts of one cell's statistics (throughput, scheduling, packets and
 * handover), each a nested object that may be null. writeJson and readJson move each part under
 * its own numeric field id, handing the nested object to the Gson adapter for its class.
 * StatsGlobal both stores these per cell and builds one as a sum over cells.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

public class StatsGlobalCell {
    public StatsGlobalThroughput throughput;
    public StatsGlobalSchedule schedule;
    public StatsGlobalPackets packets;
    public StatsGlobalHandover handover;

    /**
     * All four parts start null; code such as the aggregation in StatsGlobal creates them only
     * when it has values.
     */
    public StatsGlobalCell() {
    }

    /**
     * Copies references only, so the copy and the source share the nested objects; a change to the
     * packet counts through one is seen through the other.
     */
    public void copyFrom(StatsGlobalCell from) {
        this.throughput = from.throughput;
        this.schedule = from.schedule;
        this.packets = from.packets;
        this.handover = from.handover;
    }
    @Override
    public String toString() {
        // Nested parts print through their own toString, and a missing part prints as null.
        final StringBuilder outStr = new StringBuilder();
        outStr.append('{');
        outStr.append("\"throughput\":" + this.throughput + ",");
        outStr.append("\"schedule\":" + this.schedule + ",");
        outStr.append("\"packets\":" + this.packets + ",");
        outStr.append("\"handover\":" + this.handover);
        outStr.append('}');
        return outStr.toString();
    }

    public final void writeJson(Gson gson, JsonWriter jWriter, FieldIdWriter w) {
        try {
            final StatsGlobalCell from = this;
            jWriter.beginObject();
            // A field never refers to this object, so every field is written, nulls included
            if ((Object) from != from.throughput) {
                w.writeFieldId(jWriter, 291);
                // Each part is written as its field id followed by the nested object from the
                // adapter TypeAdapterLookup chooses, and a null part is still passed to that
                // adapter. The ids, such as 291 for throughput, must equal readJson's case labels.
                TypeAdapterLookup.adapterFor(gson, StatsGlobalThroughput.class, from.throughput).write(jWriter, from.throughput);
            }
            if ((Object) from != from.schedule) {
                w.writeFieldId(jWriter, 108);
                TypeAdapterLookup.adapterFor(gson, StatsGlobalSchedule.class, from.schedule).write(jWriter, from.schedule);
            }
            if ((Object) from != from.packets) {
                w.writeFieldId(jWriter, 343);
                TypeAdapterLookup.adapterFor(gson, StatsGlobalPackets.class, from.packets).write(jWriter, from.packets);
            }
            if ((Object) from != from.handover) {
                w.writeFieldId(jWriter, 207);
                TypeAdapterLookup.adapterFor(gson, StatsGlobalHandover.class, from.handover).write(jWriter, from.handover);
            }
            jWriter.endObject();
        } catch (Throwable thrown) {
            // Failures from the writer or from a nested adapter reach the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public final void readJson(Gson gson, JsonReader jReader, FieldIdReader r) {
        try {
            final StatsGlobalCell into = this;
            jReader.beginObject();
            while (jReader.hasNext()) {
                final int fld = r.readFieldId(jReader);
                // The peek after the id decides between reading a nested object and consuming an
                // explicit null, which clears that part.
                final boolean isPresent = (jReader.peek() != JsonToken.NULL);
                switch (fld) {
                    case 291:
                        if (isPresent) {
                            // The adapter builds a new object, which replaces any existing part
                            // rather than merging into it.
                            into.throughput = gson.getAdapter(StatsGlobalThroughput.class).read(jReader);
                        } else {
                            into.throughput = null;
                            jReader.nextNull();
                        }
                        break;
                    case 108:
                        if (isPresent) {
                            into.schedule = gson.getAdapter(StatsGlobalSchedule.class).read(jReader);
                        } else {
                            into.schedule = null;
                            jReader.nextNull();
                        }
                        break;
                    case 343:
                        if (isPresent) {
                            into.packets = gson.getAdapter(StatsGlobalPackets.class).read(jReader);
                        } else {
                            into.packets = null;
                            jReader.nextNull();
                        }
                        break;
                    case 207:
                        if (isPresent) {
                            into.handover = gson.getAdapter(StatsGlobalHandover.class).read(jReader);
                        } else {
                            into.handover = null;
                            jReader.nextNull();
                        }
                        break;
                    default:
                        // Ids this class does not know are skipped with their whole nested value,
                        // and parts absent from the input keep their prior values.
                        jReader.skipValue();
                        break;
                }
            }
            jReader.endObject();
        } catch (Throwable thrown) {
            // Failures from the reader or a nested adapter, such as a malformed token, reach the
            // caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
