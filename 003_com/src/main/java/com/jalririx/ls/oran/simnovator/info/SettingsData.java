/*
 * Wraps a single Settings object so it can be copied, compared and moved to and from JSON as a
 * nested object under field id 180. The nested object is written and read through the adapters
 * Gson supplies for Settings, not by calling Settings' own JSON methods. Equality and text output
 * both defer to Settings.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.Objects;

public class SettingsData {

    public Settings settings;

    public SettingsData() {
        // A new wrapper holds a Settings with the disabled profile rather than null.
        this.settings = new Settings();
    }

    public SettingsData(SettingsData from) {
        copyFrom(from);
    }

    public void copyFrom(SettingsData from) {
        // The Settings copy constructor builds a new object, so changing the copy's profile name
        // does not touch the source.
        this.settings = new Settings(from.settings);
    }

    @Override
    public boolean equals(final Object object) {
        boolean result = false;
        if (object instanceof SettingsData) {
            final SettingsData item = (SettingsData) object;
            if (
                    Objects.equals(settings, item.settings)
            ) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder outStr = new StringBuilder();
        outStr.append('{');
        // The nested text comes from Settings.toString, or is null when settings is null.
        outStr.append("\"settings\":" + this.settings);
        outStr.append('}');
        return outStr.toString();
    }

    public final void writeJson(Gson gson, JsonWriter jWriter, FieldIdWriter w) {
        try {
            final SettingsData from = this;
            jWriter.beginObject();
            // A field never refers to this object, so the field is written, null included
            if ((Object) from != from.settings) {
                w.writeFieldId(jWriter, 180);
                TypeAdapterLookup.adapterFor(gson, Settings.class, from.settings).write(jWriter, from.settings);
            }
            jWriter.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void readJson(Gson gson, JsonReader jReader, FieldIdReader r) {
        try {
            final SettingsData into = this;
            jReader.beginObject();
            while (jReader.hasNext()) {
                final int fld = r.readFieldId(jReader);
                final boolean isPresent = (jReader.peek() != JsonToken.NULL);
                switch (fld) {
                    case 180:
                        if (isPresent) {
                            // The object the adapter builds replaces the constructor's default
                            // Settings instead of being merged into it.
                            into.settings = gson.getAdapter(Settings.class).read(jReader);
                        } else {
                            into.settings = null;
                            jReader.nextNull();
                        }
                        break;
                    default:
                        // Unknown ids are skipped, and settings then keeps its current value.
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
        throw (T) thrown;
    }
}
