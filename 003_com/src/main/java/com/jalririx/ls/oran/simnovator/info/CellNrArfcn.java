/*
 * Holds a cell's downlink, SSB and uplink NR-ARFCN values with defaults, copying, range validation
 * and id-keyed Gson reading and writing. writeJson tags each value with a numeric id and readJson
 * switches on the same ids, so changing one side alone breaks round trips. validate checks dl,
 * then ul, then ssb against one shared inclusive range and reports only the first that fails.
 * Because all three fields are immutable Long values, copyFrom is a plain field copy.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.Strings;

import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.Objects;

/**
 * NR-ARFCN values (downlink, SSB, uplink) of a cell.
 */

public class CellNrArfcn {

  /**
   * These inclusive bounds apply to all three values in validate.
   */
  public static final int MIN_NR_ARFCN = 123400;
  public static final int MAX_NR_ARFCN = 875000;

  public Long dl;
  public Long ssb;
  public Long ul;

  /**
   * dl and ul default to the same value with ssb below them, and all three lie between
   * MIN_NR_ARFCN and MAX_NR_ARFCN.
   */
  public CellNrArfcn() {
    dl = 632628L;
    ssb = 631584L;
    ul = 632628L;
  }

  /** Copy constructor */
  public CellNrArfcn(CellNrArfcn src) {
    copyFrom(src);
  }

  /** Deep copy method */
  public void copyFrom(CellNrArfcn src) {
    // Copying the references is a full copy here because Long is immutable; src must not be null.
    dl = src.dl;
    ssb = src.ssb;
    ul = src.ul;
  }

  /** Check the values of this object, return null if ok, else return the first error string */
  public String validate() {
    // Bounds are inclusive: 123400 and 875000 pass and 123399 fails; null fails as well, so a
    // field cleared by readJson makes the object invalid.
    if (dl == null || dl < MIN_NR_ARFCN || dl > MAX_NR_ARFCN) {
      return Strings.GTEandLTE("dl", "" + MIN_NR_ARFCN, "" + MAX_NR_ARFCN);
    }
    // ul is checked before ssb, so when both are out of range the message names ul.
    if (ul == null || ul < MIN_NR_ARFCN || ul > MAX_NR_ARFCN) {
      return Strings.GTEandLTE("ul", "" + MIN_NR_ARFCN, "" + MAX_NR_ARFCN);
    }
    if (ssb == null || ssb < MIN_NR_ARFCN || ssb > MAX_NR_ARFCN) {
      return Strings.GTEandLTE("ssb", "" + MIN_NR_ARFCN, "" + MAX_NR_ARFCN);
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof CellNrArfcn) {
      CellNrArfcn other = (CellNrArfcn) o;
      return Objects.equals(dl, other.dl) && Objects.equals(ul, other.ul) && Objects.equals(ssb, other.ssb);
    }
    return false;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append('{');
    sb.append("\"dl\":").append(dl).append(",");
    sb.append("\"ssb\":").append(ssb).append(",");
    // ul is the last field, so no comma follows it.
    sb.append("\"ul\":").append(ul);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Each value is preceded by the id fieldWriter writes for it, and readJson does not depend on
   * the order dl, ssb, ul used here.
   */
  public final void writeJson(Gson gson, JsonWriter writer, FieldIdWriter fieldWriter) {
    try {
      writer.beginObject();
      // These checks are always true: every field is written, null values included
      if ((Object) this != dl) {
        fieldWriter.writeFieldId(writer, 61);
        TypeAdapterLookup.adapterFor(gson, Long.class, dl).write(writer, dl);
      }
      if ((Object) this != ssb) {
        fieldWriter.writeFieldId(writer, 221);
        TypeAdapterLookup.adapterFor(gson, Long.class, ssb).write(writer, ssb);
      }
      if ((Object) this != ul) {
        fieldWriter.writeFieldId(writer, 290);
        TypeAdapterLookup.adapterFor(gson, Long.class, ul).write(writer, ul);
      }
      writer.endObject();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public final void readJson(Gson gson, JsonReader reader, FieldIdReader fieldReader) {
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        int fieldId = fieldReader.readFieldId(reader);
        // Checked before the switch so an explicit null clears the field and nextNull consumes the
        // token, while a field missing from the input keeps its current value.
        boolean notNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
          case 61:
            if (notNull) {
              // The Long adapter reads the number token, and a non-numeric token makes it throw,
              // which rethrow passes on unchanged.
              dl = gson.getAdapter(Long.class).read(reader);
            } else {
              dl = null;
              reader.nextNull();
            }
            break;
          case 221:
            if (notNull) {
              ssb = gson.getAdapter(Long.class).read(reader);
            } else {
              ssb = null;
              reader.nextNull();
            }
            break;
          case 290:
            if (notNull) {
              ul = gson.getAdapter(Long.class).read(reader);
            } else {
              ul = null;
              reader.nextNull();
            }
            break;
          default:
            // Unknown ids are skipped together with their whole value.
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
    // The cast to the inferred unchecked type lets IOException from the reader or writer escape
    // without a throws clause.
    throw (T) thrown;
  }
}
