/*
 * Describes one UE: ids, connection states, IP addresses, position, throughput, packet counters,
 * MCS and RSRP entries, with the same numeric-field-id JSON conversion as the other stats classes.
 * A new instance is never empty: ue_id starts at 1, strings start as "", nested objects are
 * freshly built and rsrp holds one default StatsUeRsrp. isOn and clearPoweredOffUe both depend on
 * emm_state, so an instance read from JSON can be tested and then reset in place when the UE
 * reports power off.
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

public class StatsUeData {
  /**
   * Defaults to 1, but readJson sets it to null when the JSON value is null.
   */
  public Long ue_id = 1L;
  public String imsi = "";
  public StatsGlobalThroughput throughput = new StatsGlobalThroughput();
  public StatsGlobalPackets packets = new StatsGlobalPackets();
  public StatsUeMcs mcs = new StatsUeMcs();
  /**
   * Unlike the other fields, rnti starts as null.
   */
  public Long rnti = null;
  public String rrc_state = "";
  public String emm_state = "";
  public ArrayList<String> ipAddress = new ArrayList<String>();
  public ArrayList<Double> position = new ArrayList<Double>();
  public ArrayList<StatsUeRsrp> rsrp = new ArrayList<StatsUeRsrp>();

  public StatsUeData() {
    // Adds one default entry so rsrp is not empty on a fresh instance; readJson replaces the whole
    // list when the field is present.
    rsrp.add(new StatsUeRsrp());
  }

  /**
   * Shallow copy: nested objects and lists are shared afterwards, so clearPoweredOffUe on either
   * copy also zeroes the shared throughput and mcs values and clears the shared lists.
   */
  public void copyFrom(StatsUeData obj) {
    this.ue_id = obj.ue_id;
    this.imsi = obj.imsi;
    this.throughput = obj.throughput;
    this.packets = obj.packets;
    this.mcs = obj.mcs;
    this.rnti = obj.rnti;
    this.rrc_state = obj.rrc_state;
    this.emm_state = obj.emm_state;
    this.ipAddress = obj.ipAddress;
    this.position = obj.position;
    this.rsrp = obj.rsrp;
  }

  /**
   * Returns null instead of throwing when the list is null or empty.
   */
  public String getFirstPdnIpAddress() {
    if(this.ipAddress != null && this.ipAddress.size() > 0) {
      return this.ipAddress.get(0);
    }
    return null;
  }

  public String getAllIpAddress() {
    if(this.ipAddress != null && this.ipAddress.size() > 0) {
      // Joins the entries with commas, so ["a","b"] gives "a,b"; a null element is appended as the
      // text null.
      StringBuilder sb = new StringBuilder();
      for(String ip: this.ipAddress) {
        sb.append(ip).append(",");
      }
      // Drops the trailing comma; the non-empty check above ensures at least one comma was
      // appended.
      sb.deleteCharAt(sb.length()-1);
      return sb.toString();
    }
    return null;
  }

  public boolean isOn() {
    // A null, empty or exactly "power off" state counts as off. The match is case-sensitive, so
    // any other text, including "Power Off", counts as on.
    return !(this.emm_state == null
        || "power off".equals(this.emm_state)
        || "".equals(this.emm_state));
  }

  public void clearPoweredOffUe() {
    // Only the exact state "power off" triggers the reset; emm_state, ue_id and rsrp are left as
    // they are.
    if("power off".equals(this.emm_state)) {
      this.rnti = null;
      this.imsi = "";
      // ipAddress, position, throughput and mcs must be non-null here, and readJson sets them to
      // null when the JSON holds null for them.
      this.ipAddress.clear();
      this.rrc_state = "disconnected";
      // throughput and mcs are zeroed in place, but packets is replaced by a new object, so a copy
      // that shares the old packets object keeps its counts.
      this.throughput.dl_bitrate = 0l;
      this.throughput.ul_bitrate = 0l;
      this.packets = new StatsGlobalPackets();
      this.mcs.dl_mcs = 0l;
      this.mcs.ul_mcs = 0l;
      this.position.clear();
    }
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append('{');
    // Values are joined by string concatenation, so strings appear without quotes and nested
    // objects print through their own toString.
    sb.append("\"ue_id\":" + ue_id + ",");
    sb.append("\"imsi\":" + imsi + ",");
    sb.append("\"throughput\":" + throughput + ",");
    sb.append("\"packets\":" + packets + ",");
    sb.append("\"mcs\":" + mcs + ",");
    sb.append("\"rnti\":" + rnti + ",");
    sb.append("\"rrc_state\":" + rrc_state + ",");
    sb.append("\"emm_state\":" + emm_state + ",");
    sb.append("\"ipAddress\":" + ipAddress + ",");
    sb.append("\"position\":" + position + ",");
    sb.append("\"rsrp\":" + rsrp + ",");
    sb.append('}');
    return sb.toString();
  }

  public final void writeJson(Gson gson, JsonWriter writer, FieldIdWriter fieldIds) {
    try {
      // All eleven fields are written under their numeric ids in declaration order, each passed to
      // its adapter even when null.
      writer.beginObject();
      // these identity checks never match, so every field is written, nulls included
      if ((Object) this != ue_id) {
        fieldIds.writeName(writer, 391);
        Long ueId = ue_id;
        TypeAdapterLookup.adapterFor(gson, Long.class, ueId).write(writer, ueId);
      }
      if ((Object) this != imsi) {
        fieldIds.writeName(writer, 256);
        writer.value(imsi);
      }
      if ((Object) this != throughput) {
        fieldIds.writeName(writer, 291);
        StatsGlobalThroughput throughputValue = throughput;
        TypeAdapterLookup.adapterFor(gson, StatsGlobalThroughput.class, throughputValue).write(writer, throughputValue);
      }
      if ((Object) this != packets) {
        fieldIds.writeName(writer, 343);
        StatsGlobalPackets packetsValue = packets;
        TypeAdapterLookup.adapterFor(gson, StatsGlobalPackets.class, packetsValue).write(writer, packetsValue);
      }
      if ((Object) this != mcs) {
        fieldIds.writeName(writer, 179);
        StatsUeMcs mcsValue = mcs;
        TypeAdapterLookup.adapterFor(gson, StatsUeMcs.class, mcsValue).write(writer, mcsValue);
      }
      if ((Object) this != rnti) {
        fieldIds.writeName(writer, 171);
        Long rntiValue = rnti;
        TypeAdapterLookup.adapterFor(gson, Long.class, rntiValue).write(writer, rntiValue);
      }
      if ((Object) this != rrc_state) {
        fieldIds.writeName(writer, 123);
        writer.value(rrc_state);
      }
      if ((Object) this != emm_state) {
        fieldIds.writeName(writer, 12);
        writer.value(emm_state);
      }
      if ((Object) this != ipAddress) {
        fieldIds.writeName(writer, 185);
        ArrayList<String> ipAddressValue = ipAddress;
        TypeAdapterLookup.adapterFor(gson, new IpAddressListTypeToken(), ipAddressValue).write(writer, ipAddressValue);
      }
      if ((Object) this != position) {
        fieldIds.writeName(writer, 194);
        ArrayList<Double> positionValue = position;
        TypeAdapterLookup.adapterFor(gson, new PositionListTypeToken(), positionValue).write(writer, positionValue);
      }
      if ((Object) this != rsrp) {
        fieldIds.writeName(writer, 7);
        ArrayList<StatsUeRsrp> rsrpValue = rsrp;
        TypeAdapterLookup.adapterFor(gson, new RsrpListTypeToken(), rsrpValue).write(writer, rsrpValue);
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
        // Cases are listed by ascending id, but the input may carry the fields in any order. Ids
        // not listed are skipped, and absent fields keep their constructor defaults.
        switch (fieldId) {
          case 7:
            if (hasValue) {
              rsrp = gson.getAdapter(new RsrpListTypeToken()).read(reader);
            } else {
              // An explicit JSON null replaces the default with null instead of keeping it, so
              // later getters and clearPoweredOffUe see null.
              rsrp = null;
              reader.nextNull();
            }
            break;
          case 12:
            if (hasValue) {
              // A JSON boolean is kept as its text, "true" or "false".
              if (reader.peek() != JsonToken.BOOLEAN) {
                emm_state = reader.nextString();
              } else {
                emm_state = Boolean.toString(reader.nextBoolean());
              }
            } else {
              emm_state = null;
              reader.nextNull();
            }
            break;
          case 123:
            if (hasValue) {
              if (reader.peek() != JsonToken.BOOLEAN) {
                rrc_state = reader.nextString();
              } else {
                rrc_state = Boolean.toString(reader.nextBoolean());
              }
            } else {
              rrc_state = null;
              reader.nextNull();
            }
            break;
          case 171:
            if (hasValue) {
              rnti = gson.getAdapter(Long.class).read(reader);
            } else {
              rnti = null;
              reader.nextNull();
            }
            break;
          case 179:
            if (hasValue) {
              mcs = gson.getAdapter(StatsUeMcs.class).read(reader);
            } else {
              mcs = null;
              reader.nextNull();
            }
            break;
          case 185:
            if (hasValue) {
              ipAddress = gson.getAdapter(new IpAddressListTypeToken()).read(reader);
            } else {
              ipAddress = null;
              reader.nextNull();
            }
            break;
          case 194:
            if (hasValue) {
              position = gson.getAdapter(new PositionListTypeToken()).read(reader);
            } else {
              position = null;
              reader.nextNull();
            }
            break;
          case 256:
            if (hasValue) {
              if (reader.peek() != JsonToken.BOOLEAN) {
                imsi = reader.nextString();
              } else {
                imsi = Boolean.toString(reader.nextBoolean());
              }
            } else {
              imsi = null;
              reader.nextNull();
            }
            break;
          case 291:
            if (hasValue) {
              throughput = gson.getAdapter(StatsGlobalThroughput.class).read(reader);
            } else {
              throughput = null;
              reader.nextNull();
            }
            break;
          case 343:
            if (hasValue) {
              packets = gson.getAdapter(StatsGlobalPackets.class).read(reader);
            } else {
              packets = null;
              reader.nextNull();
            }
            break;
          case 391:
            if (hasValue) {
              ue_id = gson.getAdapter(Long.class).read(reader);
            } else {
              ue_id = null;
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
    static class IpAddressListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<String>> {}
    static class PositionListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<Double>> {}
    static class RsrpListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<StatsUeRsrp>> {}
}
