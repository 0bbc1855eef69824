/*
 * Holds two handover counters, in and out, as nullable Long values and moves them to and from JSON
 * through Gson streaming under field ids 23 and 270. writeJson and readJson must use the same id
 * for each counter. Counters missing from the input keep whatever value they had before the read.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

public class StatsGlobalHandover {
    public Long handover_in;
    public Long handover_out;

    /**
     * Both counters start null, since nothing sets them to zero.
     */
    public StatsGlobalHandover() {
    }

    /**
     * Long is immutable, so copying the two references gives a copy whose later assignments stay
     * separate from the source.
     */
    public void copyFrom(StatsGlobalHandover from) {
        this.handover_in = from.handover_in;
        this.handover_out = from.handover_out;
    }

    @Override
    public String toString() {
        // A new instance prints as {"handover_in":null,"handover_out":null}.
        final StringBuilder outStr = new StringBuilder();
        outStr.append('{');
        outStr.append("\"handover_in\":" + this.handover_in + ",");
        outStr.append("\"handover_out\":" + this.handover_out);
        outStr.append('}');
        return outStr.toString();
    }

    public final void writeJson(Gson gson, JsonWriter jWriter, FieldIdWriter w) {
        try {
            final StatsGlobalHandover from = this;
            jWriter.beginObject();
            // A field never refers to this object, so every field is written, nulls included
            if ((Object) from != from.handover_in) {
                w.writeFieldId(jWriter, 23);
                // A null counter is still handed to the adapter, so its field id appears in the
                // output.
                TypeAdapterLookup.adapterFor(gson, Long.class, from.handover_in).write(jWriter, from.handover_in);
            }
            if ((Object) from != from.handover_out) {
                w.writeFieldId(jWriter, 270);
                TypeAdapterLookup.adapterFor(gson, Long.class, from.handover_out).write(jWriter, from.handover_out);
            }
            jWriter.endObject();
        } catch (Throwable thrown) {
            // Writer failures reach the caller unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    public final void readJson(Gson gson, JsonReader jReader, FieldIdReader r) {
        try {
            final StatsGlobalHandover into = this;
            jReader.beginObject();
            while (jReader.hasNext()) {
                final int fld = r.readFieldId(jReader);
                // isPresent is false only for an explicit JSON null, which sets that counter to
                // null; the null token must be consumed with nextNull before the next field id can
                // be read.
                final boolean isPresent = (jReader.peek() != JsonToken.NULL);
                switch (fld) {
                    case 23:
                        if (isPresent) {
                            into.handover_in = gson.getAdapter(Long.class).read(jReader);
                        } else {
                            into.handover_in = null;
                            jReader.nextNull();
                        }
                        break;
                    case 270:
                        if (isPresent) {
                            into.handover_out = gson.getAdapter(Long.class).read(jReader);
                        } else {
                            into.handover_out = null;
                            jReader.nextNull();
                        }
                        break;
                    default:
                        // Unknown ids are skipped with their whole value, so input with extra
                        // fields still reads.
                        jReader.skipValue();
                        break;
                }
            }
            jReader.endObject();
        } catch (Throwable thrown) {
            // Reader failures, such as a malformed token, reach the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
