/*
 * Wraps a list of StatsUe snapshots and converts it to and from JSON under field id 233.
 * getAllUeIds flattens the map keys of every snapshot into one list, and
 * StatsUe.aggregateDataForAllUes takes this type as input to sum the snapshots that share a
 * timestamp.
 */
package com.jalririx.ls.oran.simnovator.info;

import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.util.ArrayList;
import java.util.List;

public class StatsUeResponse {
  public ArrayList<StatsUe> stats = new ArrayList<>();

  /**
   * Shares the same list with obj afterwards, so adding or removing snapshots through either
   * object affects both.
   */
  public void copyFrom(StatsUeResponse obj) {
    this.stats = obj.stats;
  }

  /**
   * Keeps duplicates, so two snapshots that each list UEs "1" and "2" give four ids. The order
   * follows the snapshot list, and within one snapshot it follows the map's iteration order. stats
   * and every ue_list must be non-null, or a NullPointerException is thrown.
   */
  public List<String> getAllUeIds() {
    List<String> ueIds = new ArrayList<>();
    for(StatsUe statsUe: stats) {
      for(String id: statsUe.ue_list.keySet()) {
        ueIds.add(id);
      }
    }
    return ueIds;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append('{');
    sb.append("\"stats\":" + stats);
    sb.append('}');
    return sb.toString();
  }

  public final void writeJson(Gson gson, JsonWriter writer, FieldIdWriter fieldIds) {
    try {
      writer.beginObject();
      // this identity check never matches, so the field is written, null included
      if ((Object) this != stats) {
        fieldIds.writeName(writer, 233);
        ArrayList<StatsUe> statsValue = stats;
        TypeAdapterLookup.adapterFor(gson, new StatsUeListTypeToken(), statsValue).write(writer, statsValue);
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
        switch (fieldId) {
          case 233:
            if (hasValue) {
              // A JSON null sets stats to null, after which getAllUeIds throws; if the field is
              // absent, the initial empty list stays.
              stats = gson.getAdapter(new StatsUeListTypeToken()).read(reader);
            } else {
              stats = null;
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

    // gson types of the generic fields read and written above
    static class StatsUeListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<StatsUe>> {}
}
