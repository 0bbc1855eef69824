/*
 * Holds four upload-plane counters (total, on time, early and late) as nullable Long values and
 * moves them to and from JSON through Gson streaming. writeJson emits each counter under a numeric
 * field id through FieldIdWriter. readJson maps the ids read by FieldIdReader back to fields using
 * the same numbers, so the two tables must stay in step. A new instance starts from fixed template
 * values, and readJson overwrites only the fields present in the input.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

public class RuStatsUPlaneStats {
    public Long total;
    public Long on_time;
    public Long early;
    public Long late;

    public RuStatsUPlaneStats() {
        // U-plane stats template
        this.total = 36300L;
        this.on_time = 36190L;
        this.early = 0L;
        this.late = 110L;
    }

    public RuStatsUPlaneStats(RuStatsUPlaneStats from) {
        copyFrom(from);
    }

    /**
     * Assigns all four references; Long is immutable, so later assignments on either object do not
     * affect the other.
     */
    public void copyFrom(RuStatsUPlaneStats from) {
        this.total = from.total;
        this.on_time = from.on_time;
        this.early = from.early;
        this.late = from.late;
    }

    @Override
    public String toString() {
        // Produces JSON-like text in declaration order, where a null counter prints as null; a new
        // instance gives {"total":36300,"on_time":36190,"early":0,"late":110}.
        final StringBuilder outStr = new StringBuilder();
        outStr.append('{');
        outStr.append("\"total\":" + this.total + ",");
        outStr.append("\"on_time\":" + this.on_time + ",");
        outStr.append("\"early\":" + this.early + ",");
        outStr.append("\"late\":" + this.late);
        outStr.append('}');
        return outStr.toString();
    }

    public final void writeJson(Gson gson, JsonWriter jWriter, FieldIdWriter w) {
        try {
            final RuStatsUPlaneStats from = this;
            jWriter.beginObject();
            // A field never refers to this object, so every field is written, nulls included
            if ((Object) from != from.total) {
                w.writeFieldId(jWriter, 198);
                // Each counter goes out as its field id followed by the value from the adapter
                // TypeAdapterLookup returns for Long; 198 here must equal the case label readJson
                // uses for total.
                TypeAdapterLookup.adapterFor(gson, Long.class, from.total).write(jWriter, from.total);
            }
            if ((Object) from != from.on_time) {
                w.writeFieldId(jWriter, 200);
                TypeAdapterLookup.adapterFor(gson, Long.class, from.on_time).write(jWriter, from.on_time);
            }
            if ((Object) from != from.early) {
                w.writeFieldId(jWriter, 317);
                TypeAdapterLookup.adapterFor(gson, Long.class, from.early).write(jWriter, from.early);
            }
            if ((Object) from != from.late) {
                w.writeFieldId(jWriter, 286);
                TypeAdapterLookup.adapterFor(gson, Long.class, from.late).write(jWriter, from.late);
            }
            jWriter.endObject();
        } catch (Throwable thrown) {
            // Any throwable, including an IOException from the writer, reaches the caller
            // unchanged and unwrapped; sneakyThrow never returns, and the throw keyword only tells
            // the compiler the method ends here.
            throw sneakyThrow(thrown);
        }
    }

    public final void readJson(Gson gson, JsonReader jReader, FieldIdReader r) {
        try {
            final RuStatsUPlaneStats into = this;
            jReader.beginObject();
            while (jReader.hasNext()) {
                final int fld = r.readFieldId(jReader);
                // The id is read first so that peek sees the value token; an explicit JSON null
                // sets the counter to null and must be consumed with nextNull so the loop can read
                // the next name.
                final boolean isPresent = (jReader.peek() != JsonToken.NULL);
                switch (fld) {
                    case 198:
                        if (isPresent) {
                            into.total = gson.getAdapter(Long.class).read(jReader);
                        } else {
                            into.total = null;
                            jReader.nextNull();
                        }
                        break;
                    case 200:
                        if (isPresent) {
                            into.on_time = gson.getAdapter(Long.class).read(jReader);
                        } else {
                            into.on_time = null;
                            jReader.nextNull();
                        }
                        break;
                    case 317:
                        if (isPresent) {
                            into.early = gson.getAdapter(Long.class).read(jReader);
                        } else {
                            into.early = null;
                            jReader.nextNull();
                        }
                        break;
                    case 286:
                        if (isPresent) {
                            into.late = gson.getAdapter(Long.class).read(jReader);
                        } else {
                            into.late = null;
                            jReader.nextNull();
                        }
                        break;
                    default:
                        // Unknown ids are skipped with their whole value, nested objects included,
                        // so input with extra fields still reads; counters absent from the input
                        // keep their prior values, such as the constructor template.
                        jReader.skipValue();
                        break;
                }
            }
            jReader.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is.
        throw (T) thrown;
    }
}
