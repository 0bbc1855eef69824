/*
 * Holds a list of string-to-Long maps plus a length, and converts them to and from JSON keyed by
 * the ids 387 and 100. getMessagesAt wraps the map at a given index in MessageData. MessageData is
 * an inner class that reads the enclosing object's data list and exposes the map's timeStamp entry
 * as its absolute time through TimestampedItem. copyFrom makes a new list holding the same map
 * objects, so entries are shared while the list itself is not.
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
import java.util.Map;

/**
 * Contains the messages stats response
 * The data is a simple Map<String, Long> type
 *
 */
public class StatsMessagesResponse {

    public ArrayList<Map<String, Long>> data;

    public Long length;

    public StatsMessagesResponse() {
        data = new ArrayList<>();
        length = 0L;
    }

    public void copyFrom(StatsMessagesResponse other) {
        data = new ArrayList<>();
        // addAll copies the map references, not the maps, and throws if other.data is null.
        data.addAll(other.data);
        length = other.length;
    }

    /**
     * Factory method that returns timestamped messages for the given index
     * @param index the index
     * @return a TimestampedItem representing the data item at the index
     */
    public MessageData getMessagesAt(int index) {
        // Each call creates a new MessageData; an index outside the list fails in the constructor
        // with IndexOutOfBoundsException.
        return new MessageData(index);
    }

    /**
     * Inner class represents the timestamped messages data
     */
    public class MessageData implements TimestampedItem {
        private Map<String, Long> map;

        MessageData(int index) {
            // The map is taken once at construction, so a later readFrom or replacement of data
            // does not change what this item sees.
            map = data.get(index);
        }

        public Map<String, Long> getMap() {
            return map;
        }

        @Override
        public Double getElapsedTime() {
            // No elapsed time is kept for messages, so this always returns null.
            return null;
        }

        @Override
        public long getAbsoluteTime() {
            Long value = 0L;
            // A missing timeStamp key, or one mapped to null, yields 0; for example a map holding
            // timeStamp 1700 returns 1700 and an empty map returns 0.
            if((value = map.get("timeStamp")) == null)
                value = 0L;
            return value;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"data\":" + data + ",");
        sb.append("\"length\":" + length);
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
                    case 387:
                        if (isSuccess) {
                            // The token gives Gson the nested ArrayList<Map<String, Long>> type so
                            // each element is read as a map of Long values.
                            this.data = gson.getAdapter(new MessageDataListToken()).read(reader);
                        } else {
                            this.data = null;

                            reader.nextNull();
                        }
                        break;
                    case 100:
                        if (isSuccess) {
                            // length is read on its own and is not checked against the size of
                            // data.
                            this.length = gson.getAdapter(Long.class).read(reader);
                        } else {
                            this.length = null;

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
            // these checks always pass: every field is written, nulls included
            if ((Object) this != this.data) {
                idFor.writeFieldName(writer, 387);
                TypeAdapterLookup.adapterFor(gson, new MessageDataListToken(), this.data).write(writer, this.data);
            }
            if ((Object) this != this.length) {
                idFor.writeFieldName(writer, 100);
                TypeAdapterLookup.adapterFor(gson, Long.class, this.length).write(writer, this.length);
            }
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
    static class MessageDataListToken extends com.google.gson.reflect.TypeToken<ArrayList<Map<String, Long>>> {}
}
