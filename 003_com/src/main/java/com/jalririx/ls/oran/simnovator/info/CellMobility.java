/*
 * Holds one cell's mobility settings as public mutable fields, with defaults set by the
 * no-argument constructor, a copy path, a validator and a hand-written Gson serializer. writeJson
 * emits an object keyed by numeric field ids through the FieldIdWriter, and readJson maps those
 * same ids back onto the fields, so the ids in both methods must stay paired for a round trip.
 * readJson only overwrites fields whose ids appear in the input, so absent fields keep whatever
 * the instance already held, such as the constructor defaults. validate reports the first failing
 * rule as a message and returns null when all pass.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.testcase.NVPair;

import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Mobility settings of a cell: antenna type, position, reference power and uplink attenuation.
 */

public class CellMobility {

  /**
   * validate accepts antennaType only if NVPair.FindByValue finds it in TYPES_NV, so adding a type
   * means adding its pair to that array.
   */
  public static final NVPair ISOTROPIC = new NVPair("Isotropic", "isotropic");
  public static final NVPair[] TYPES_NV = {ISOTROPIC};

  public String antennaType;
  /**
   * validate places no rule on the size or values of this list, and readJson replaces it with
   * whatever list the input holds.
   */
  public ArrayList<Long> position;
  public Long referencePower;
  public Long ulAttenuation;

  /**
   * Defaults are position (4, 3), referencePower -25 and ulAttenuation 60, the last two inside the
   * ranges validate checks.
   */
  public CellMobility() {
    antennaType = "isotropic";
    position = new ArrayList<>();
    position.add(4L);
    position.add(3L);
    referencePower = -25L;
    ulAttenuation = 60L;
  }

  /** Copy constructor */
  public CellMobility(CellMobility src) {
    copyFrom(src);
  }

  /** Deep copy method */
  public void copyFrom(CellMobility src) {
    antennaType = src.antennaType;
    // A new list is made so later edits to one object's position do not show in the other;
    // src.position must not be null, because the ArrayList copy constructor throws on null, while
    // the shared Long elements are immutable.
    position = new ArrayList<>(src.position);
    referencePower = src.referencePower;
    ulAttenuation = src.ulAttenuation;
  }

  /** Check the values of this object, return null if ok, else return the first error string */
  public String validate() {
    if (NVPair.FindByValue(TYPES_NV, antennaType) == null) {
      return NVPair.OneOfValues(TYPES_NV, "antennaType");
    }
    // referencePower is stored as a Long but must fit an int, so -25 passes while 2147483648
    // (Integer.MAX_VALUE + 1) fails, and null fails too.
    if (referencePower == null || referencePower < Integer.MIN_VALUE || referencePower > Integer.MAX_VALUE) {
      return Strings.GTEandLTE("referencePower", "" + Integer.MIN_VALUE, "" + Integer.MAX_VALUE);
    }
    // ulAttenuation may not be negative: 0 and the default 60 pass, -1 fails.
    if (ulAttenuation == null || ulAttenuation < 0 || ulAttenuation > Integer.MAX_VALUE) {
      return Strings.GTEandLTE("ulAttenuation", "0", "" + Integer.MAX_VALUE);
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof CellMobility) {
      CellMobility other = (CellMobility) o;
      // Objects.equals treats two nulls in the same field as equal, and position is compared
      // element by element through List.equals.
      return Objects.equals(antennaType, other.antennaType) && Objects.equals(position, other.position)
          && Objects.equals(ulAttenuation, other.ulAttenuation) && Objects.equals(referencePower, other.referencePower);
    }
    return false;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append('{');
    sb.append("\"antennaType\":").append(antennaType).append(",");
    sb.append("\"position\":").append(position).append(",");
    sb.append("\"referencePower\":").append(referencePower).append(",");
    sb.append("\"ulAttenuation\":").append(ulAttenuation).append(",");
    sb.append('}');
    return sb.toString();
  }

  /**
   * Writes one JSON object with a field id before each value, and each id must match the case
   * label readJson uses for the same field.
   */
  public final void writeJson(Gson gson, JsonWriter writer, FieldIdWriter fieldWriter) {
    try {
      writer.beginObject();
      // These checks are always true: every field is written, null values included
      if ((Object) this != antennaType) {
        fieldWriter.writeFieldId(writer, 160);
        writer.value(antennaType);
      }
      if ((Object) this != position) {
        fieldWriter.writeFieldId(writer, 194);
        // The type token carries the full generic type ArrayList<Long>, which a plain class
        // literal cannot express.
        TypeAdapterLookup.adapterFor(gson, new LongListTypeToken(), position).write(writer, position);
      }
      if ((Object) this != referencePower) {
        fieldWriter.writeFieldId(writer, 174);
        TypeAdapterLookup.adapterFor(gson, Long.class, referencePower).write(writer, referencePower);
      }
      if ((Object) this != ulAttenuation) {
        fieldWriter.writeFieldId(writer, 353);
        TypeAdapterLookup.adapterFor(gson, Long.class, ulAttenuation).write(writer, ulAttenuation);
      }
      writer.endObject();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Values are routed by field id rather than by position, so fields may arrive in any order.
   */
  public final void readJson(Gson gson, JsonReader reader, FieldIdReader fieldReader) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        int fieldId = fieldReader.readFieldId(reader);
        // Peeked once before the switch so each branch can either consume an explicit JSON null
        // with nextNull, which leaves the field null, or read a value; the null token must be
        // consumed before the next readFieldId.
        boolean notNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
          case 160:
            if (notNull) {
              // A boolean token is stored as its text, so true becomes "true"; nextString also
              // returns number tokens as text, so only objects or arrays make this read throw.
              if (reader.peek() != JsonToken.BOOLEAN) {
                antennaType = reader.nextString();
              } else {
                antennaType = Boolean.toString(reader.nextBoolean());
              }
            } else {
              antennaType = null;
              reader.nextNull();
            }
            break;
          case 194:
            if (notNull) {
              position = gson.getAdapter(new LongListTypeToken()).read(reader);
            } else {
              position = null;
              reader.nextNull();
            }
            break;
          case 174:
            if (notNull) {
              referencePower = gson.getAdapter(Long.class).read(reader);
            } else {
              referencePower = null;
              reader.nextNull();
            }
            break;
          case 353:
            if (notNull) {
              ulAttenuation = gson.getAdapter(Long.class).read(reader);
            } else {
              ulAttenuation = null;
              reader.nextNull();
            }
            break;
          default:
            // Unknown ids are skipped with their whole value, nested content included, so input
            // carrying extra fields still reads.
            reader.skipValue();
        }
      }
      reader.endObject();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /** Rethrows any throwable, checked ones included, without declaring it */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The caller infers T as RuntimeException, so checked exceptions such as IOException pass
    // without a throws clause; callers write throw rethrow(...) so the compiler sees that branch
    // end, although this method never returns.
    throw (T) thrown;
  }

    // gson types of the generic fields read and written above
    static class LongListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<Long>> {}
}
