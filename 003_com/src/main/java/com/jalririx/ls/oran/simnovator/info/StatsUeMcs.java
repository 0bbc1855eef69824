/*
 * Holds a UE's downlink and uplink MCS values as nullable Longs and converts them to and from JSON
 * under field ids 183 and 248. Both fields start as null. StatsUeData builds one for each UE, and
 * its clearPoweredOffUe sets both values to zero.
 */
package com.jalririx.ls.oran.simnovator.info;

import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class StatsUeMcs {
  public Long dl_mcs;
  public Long ul_mcs;

  /**
   * Copies both values; Long is immutable, so the two objects stay independent even though the
   * references are shared.
   */
  public void copyFrom(StatsUeMcs obj) {
    this.dl_mcs = obj.dl_mcs;
    this.ul_mcs = obj.ul_mcs;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append('{');
    sb.append("\"dl_mcs\":" + dl_mcs + ",");
    sb.append("\"ul-mcs\":" + ul_mcs);
    sb.append('}');
    return sb.toString();
  }

  public final void writeJson(Gson gson, JsonWriter writer, FieldIdWriter fieldIds) {
    try {
      // Downlink is written before uplink; readJson does not depend on that order.
      writer.beginObject();
      // these identity checks never match, so every field is written, nulls included
      if ((Object) this != dl_mcs) {
        fieldIds.writeName(writer, 183);
        Long dlMcs = dl_mcs;
        TypeAdapterLookup.adapterFor(gson, Long.class, dlMcs).write(writer, dlMcs);
      }
      if ((Object) this != ul_mcs) {
        fieldIds.writeName(writer, 248);
        Long ulMcs = ul_mcs;
        TypeAdapterLookup.adapterFor(gson, Long.class, ulMcs).write(writer, ulMcs);
      }
      writer.endObject();
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  public final void readJson(Gson gson, JsonReader reader, FieldIdReader fieldIds) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        int fieldId = fieldIds.readFieldId(reader);
        boolean hasValue = reader.peek() != JsonToken.NULL;
        // Ids may come in either order. Any other id is skipped, and a JSON null sets the matching
        // field to null.
        switch (fieldId) {
          case 183:
            if (hasValue) {
              dl_mcs = gson.getAdapter(Long.class).read(reader);
            } else {
              dl_mcs = null;
              reader.nextNull();
            }
            break;
          case 248:
            if (hasValue) {
              ul_mcs = gson.getAdapter(Long.class).read(reader);
            } else {
              ul_mcs = null;
              reader.nextNull();
            }
            break;
          default:
            reader.skipValue();
            break;
        }
      }
      reader.endObject();
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
