/*
 * Holds a cell's list of radio units as CellRu objects, starting with one default unit. copyFrom
 * and the copy constructor build a new list of new CellRu copies, so the result shares no list or
 * element with the source. writeJson and readJson handle the whole list under one field id through
 * a type token, letting gson choose the element adapter for CellRu.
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
import java.util.Objects;

/**
 * O-RU settings of a cell: its list of radio units.
 */

public class CellOru {

  public ArrayList<CellRu> ru;

  public CellOru() {
    // A fresh instance holds exactly one CellRu built with that class's own defaults.
    ru = new ArrayList<>();
    ru.add(new CellRu());
  }

  /** Copy constructor */
  public CellOru(CellOru src) {
    copyFrom(src);
  }

  /** Deep copy method */
  public void copyFrom(CellOru src) {
    // A null src leaves ru unchanged, so through the copy constructor ru stays null; src.ru must
    // not be null, since its size is read.
    if (src != null) {
      ru = new ArrayList<>();
      for (int i = 0; i < src.ru.size(); i++) {
        // Each element goes through the CellRu copy constructor, so edits to a copied unit do not
        // reach the source.
        ru.add(new CellRu(src.ru.get(i)));
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof CellOru) {
      CellOru other = (CellOru) o;
      // List equality compares sizes and then each CellRu pair in order with CellRu.equals.
      return Objects.equals(ru, other.ru);
    }
    return false;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append('{');
    sb.append("\"ru\":").append(ru);
    sb.append('}');
    return sb.toString();
  }

  public final void writeJson(Gson gson, JsonWriter writer, FieldIdWriter fieldWriter) {
    try {
      writer.beginObject();
      // This check is always true: the field is written, null value included
      if ((Object) this != ru) {
        fieldWriter.writeFieldId(writer, 255);
        // The type token gives gson the element type, so each CellRu is written through its own
        // adapter rather than as a raw object.
        TypeAdapterLookup.adapterFor(gson, new CellRuListTypeToken(), ru).write(writer, ru);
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
        boolean notNull = reader.peek() != JsonToken.NULL;
        switch (fieldId) {
          // The whole list is read as one value: an explicit null sets ru to null, and when this
          // id is absent the current list, by default one unit, stays in place.
          case 255:
            if (notNull) {
              ru = gson.getAdapter(new CellRuListTypeToken()).read(reader);
            } else {
              ru = null;
              reader.nextNull();
            }
            break;
          default:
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
    throw (T) thrown;
  }

    // gson types of the generic fields read and written above
    static class CellRuListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<CellRu>> {}
}
