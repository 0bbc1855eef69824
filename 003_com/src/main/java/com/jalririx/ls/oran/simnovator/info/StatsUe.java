/*
 * Holds one timestamped snapshot of per-UE statistics, keyed by a string UE id, and converts it to
 * and from JSON using numeric field ids from FieldIdWriter and FieldIdReader instead of field
 * names. aggregateDataForAllUes sums every snapshot in a StatsUeResponse that has one given
 * timestamp into a single StatsUeData total. populateUeId copies each numeric map key into its
 * entry's ue_id. getAbsoluteTime exposes timeStamp as the item's time.
 */
package com.jalririx.ls.oran.simnovator.info;

import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.util.HashMap;
import java.util.Map;

public class StatsUe implements TimestampedItem {
  public String message;
  /**
   * Starts as an empty HashMap, but readJson sets it to null when the JSON value is null, and
   * copyFrom makes it share another instance's map.
   */
  public Map<String, StatsUeData> ue_list = new HashMap<String, StatsUeData>();
  public long timeStamp;

  /**
   * Copies references only, so both objects then share one ue_list map and a change made through
   * one shows in the other.
   */
  public void copyFrom(StatsUe obj) {
    this.message = obj.message;
    this.ue_list = obj.ue_list;
    this.timeStamp = obj.timeStamp;
  }

  /**
   * Reads only its arguments and never this object's fields. Only snapshots whose timeStamp equals
   * filterTS exactly contribute. A null response, a null stats list or a null ue_list adds
   * nothing, so the result is then just a fresh StatsUeData.
   */
  public StatsUeData aggregateDataForAllUes(StatsUeResponse statsUeResponses, long filterTS) {
    StatsUeData result = new StatsUeData();
    int blerCount = 0;
    if (statsUeResponses != null && statsUeResponses.stats != null) {
      for (StatsUe statsUe : statsUeResponses.stats) {
        if (statsUe.timeStamp != filterTS) {
          continue;
        }
        if (statsUe.ue_list == null) {
          continue;
        }
        for (Map.Entry<String, StatsUeData> entry : statsUe.ue_list.entrySet()) {
          StatsUeData ue = entry.getValue();
          if (ue.throughput != null) {
            StatsGlobalThroughput totalThrp = result.throughput;
            if (totalThrp == null) {
              totalThrp = new StatsGlobalThroughput();
              result.throughput = totalThrp;
            }
            // A null counter on either side counts as zero, so UEs with dl_bitrate 100, 250 and
            // null give 350. The long sums wrap silently on overflow.
            totalThrp.dl_bitrate = (totalThrp.dl_bitrate != null ? totalThrp.dl_bitrate.longValue() : 0L)
                + (ue.throughput.dl_bitrate != null ? ue.throughput.dl_bitrate.longValue() : 0L);
            totalThrp.ul_bitrate = (totalThrp.ul_bitrate != null ? totalThrp.ul_bitrate.longValue() : 0L)
                + (ue.throughput.ul_bitrate != null ? ue.throughput.ul_bitrate.longValue() : 0L);
          }

          if (ue.packets != null) {
            StatsGlobalPackets totalPackets = result.packets;
            if (totalPackets == null) {
              totalPackets = new StatsGlobalPackets();
              result.packets = totalPackets;
            }

            totalPackets.dl_rx_count = (totalPackets.dl_rx_count != null ? totalPackets.dl_rx_count.longValue() : 0L)
                + (ue.packets.dl_rx_count != null ? ue.packets.dl_rx_count.longValue() : 0L);
            totalPackets.ul_tx_count = (totalPackets.ul_tx_count != null ? totalPackets.ul_tx_count.longValue() : 0L)
                + (ue.packets.ul_tx_count != null ? ue.packets.ul_tx_count.longValue() : 0L);
            totalPackets.dl_retx_count = (totalPackets.dl_retx_count != null ? totalPackets.dl_retx_count.longValue() : 0L)
                + (ue.packets.dl_retx_count != null ? ue.packets.dl_retx_count.longValue() : 0L);
            totalPackets.ul_retx_count = (totalPackets.ul_retx_count != null ? totalPackets.ul_retx_count.longValue() : 0L)
                + (ue.packets.ul_retx_count != null ? ue.packets.ul_retx_count.longValue() : 0L);
            totalPackets.dl_err_count = (totalPackets.dl_err_count != null ? totalPackets.dl_err_count.longValue() : 0L)
                + (ue.packets.dl_err_count != null ? ue.packets.dl_err_count.longValue() : 0L);
            // bler is summed here and averaged over the UEs that report it below, so three UEs at
            // 0.1 each give 0.1.
            blerCount += ue.packets.bler != null ? 1 : 0;
            totalPackets.bler = (totalPackets.bler != null ? totalPackets.bler.doubleValue() : 0d)
                + (ue.packets.bler != null ? ue.packets.bler.doubleValue() : 0d);
          }
        }
      }
    }
    // With a single reporting UE the sum already equals its value, so no division is needed; this
    // branch runs only after the loop has assigned result.packets.
    if (blerCount > 1) {
      result.packets.bler = result.packets.bler / blerCount;
    }
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append('{');
    // Values are joined by string concatenation, so message appears without quotes and null fields
    // print as null; ue_list prints through the map's toString, which calls StatsUeData.toString
    // for each entry.
    sb.append("\"message\":" + message + ",");
    sb.append("\"ue_list\":" + ue_list + ",");
    sb.append("\"timeStamp\":" + timeStamp);
    sb.append('}');
    return sb.toString();
  }

  @Override
  public Double getElapsedTime() {
    // Always zero; only getAbsoluteTime carries this snapshot's time.
    return 0d;
  }

  @Override
  public long getAbsoluteTime() {
    return timeStamp;
  }

  /**
   * Each key must be a decimal int, so key "12" gives ue_id 12. A non-numeric key, or one outside
   * int range, throws NumberFormatException partway through, and the entries already updated keep
   * their new ids.
   */
  public void populateUeId() {
    for(Map.Entry<String,StatsUeData> entry : ue_list.entrySet()) {
      entry.getValue().ue_id = (long) Integer.parseInt(entry.getKey());
    }
  }

  public final void writeJson(Gson gson, JsonWriter writer, FieldIdWriter fieldIds) {
    try {
      // Fields are written in the order message, ue_list, timeStamp under ids 105, 230 and 163;
      // readJson accepts them in any order.
      writer.beginObject();
      // these identity checks never match, so every field is written, nulls included
      if ((Object) this != message) {
        fieldIds.writeName(writer, 105);
        writer.value(message);
      }
      if ((Object) this != ue_list) {
        fieldIds.writeName(writer, 230);
        Map<String, StatsUeData> ueList = ue_list;
        TypeAdapterLookup.adapterFor(gson, new UeListTypeToken(), ueList).write(writer, ueList);
      }
      fieldIds.writeName(writer, 163);
      // The primitive is boxed so the lookup can choose a Gson adapter for it.
      Long timeStampValue = Long.valueOf(timeStamp);
      TypeAdapterLookup.adapterFor(gson, long.class, timeStampValue).write(writer, timeStampValue);
      writer.endObject();
    } catch (Throwable thrown) {
      // Any failure, including a checked IOException from the writer, leaves as the original
      // Throwable without wrapping.
      throw rethrowUnchecked(thrown);
    }
  }

  public final void readJson(Gson gson, JsonReader reader, FieldIdReader fieldIds) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        // Field ids can arrive in any order. Unknown ids are skipped by the default branch, and
        // fields that are absent keep their current values.
        int fieldId = fieldIds.readFieldId(reader);
        boolean hasValue = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
          case 105:
            if (hasValue) {
              // A JSON boolean is accepted as text, so true becomes the string "true".
              if (reader.peek() != JsonToken.BOOLEAN) {
                message = reader.nextString();
              } else {
                message = Boolean.toString(reader.nextBoolean());
              }
            } else {
              message = null;
              reader.nextNull();
            }
            break;
          case 163:
            if (hasValue) {
              timeStamp = gson.getAdapter(Long.class).read(reader);
            } else {
              // timeStamp is a primitive, so a null only consumes the token and the previous value
              // stays.
              reader.nextNull();
            }
            break;
          case 230:
            if (hasValue) {
              ue_list = gson.getAdapter(new UeListTypeToken()).read(reader);
            } else {
              ue_list = null;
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
    // The cast is erased at runtime, so the original Throwable is thrown as is. The
    // RuntimeException return type lets callers write throw, so the compiler sees that path end.
    throw (T) thrown;
  }

    // gson types of the generic fields read and written above
    static class UeListTypeToken extends com.google.gson.reflect.TypeToken<Map<String, StatsUeData>> {}
}
