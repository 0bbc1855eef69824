/*
 * Holds a list of PreviousLogs and a start time, and converts them to and from JSON whose keys map
 * to the ids 18 and 371. The copy constructor and copyFrom build a fresh list of copied entries,
 * so a copy does not share its list with the source. readFrom and writeTo must use matching ids;
 * startTime is a primitive, so it is always written and never null.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.ArrayList;

/**
 * Contains the stats logs response
 *
 */
public class StatsLogsResponse {

    public ArrayList<PreviousLogs> previousLogs;

    /**
     * A primitive long, so it cannot hold null; reading a JSON null leaves it unchanged.
     */
    public long startTime;

    public StatsLogsResponse() {
        previousLogs = new ArrayList<PreviousLogs>();
        startTime = 0;
    }

    public StatsLogsResponse(StatsLogsResponse other) {
        // Runs copyFrom on the new object, so other and its previousLogs must not be null.
        copyFrom(other);
    }
    
    public void copyFrom(StatsLogsResponse other) {
        // Builds a new list and adds a new PreviousLogs per entry through its copy constructor, so
        // adding or removing entries later does not affect other.
        previousLogs = new ArrayList<PreviousLogs>();
        for(PreviousLogs pl: other.previousLogs) {
            previousLogs.add(new PreviousLogs(pl));
        }
        startTime = other.startTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"previousLogs\":" + previousLogs + ",");
        sb.append("\"startTime\":" + startTime);
        sb.append('}');
        return sb.toString();
    }

    //<editor-fold defaultstate="collapsed" desc="Gson">
    public final void readFrom(Gson gson, JsonReader reader, FieldIdReader idFor) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                int id = idFor.readFieldId(reader);
                boolean isSuccess = reader.peek() != JsonToken.NULL;
                switch (id) {
                    case 18:
                        if (isSuccess) {
                            // After a JSON null the list is null, not empty.
                            this.previousLogs = gson.getAdapter(new PreviousLogsListToken()).read(reader);
                        } else {
                            this.previousLogs = null;

                            reader.nextNull();
                        }
                        break;
                    case 371:
                        if (isSuccess) {
                            // The Long from the adapter is unboxed into startTime; the null branch
                            // below only consumes the token, keeping the previous value.
                            this.startTime = gson.getAdapter(Long.class).read(reader);
                        } else {

                            reader.nextNull();
                        }
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final void writeTo(Gson gson, JsonWriter writer, FieldIdWriter idFor) {
        try {
            writer.beginObject();
            // this check always passes: the list is written, null included
            if ((Object) this != this.previousLogs) {
                idFor.writeFieldName(writer, 18);
                TypeAdapterLookup.adapterFor(gson, new PreviousLogsListToken(), this.previousLogs).write(writer, this.previousLogs);
            }
            idFor.writeFieldName(writer, 371);
            // Written without a guard since a long always has a value, for example 0 for a freshly
            // built response.
            TypeAdapterLookup.adapterFor(gson, long.class, this.startTime).write(writer, this.startTime);
            writer.endObject();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    //</editor-fold>

    // gson types of the generic fields read and written above
    static class PreviousLogsListToken extends com.google.gson.reflect.TypeToken<ArrayList<PreviousLogs>> {}
}
