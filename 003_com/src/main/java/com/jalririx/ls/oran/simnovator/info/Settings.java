/*
 * Holds the chosen logging profile name, checks it against a fixed list of allowed names and moves
 * it to and from JSON under field id 11. The constructor starts from the disabled profile.
 * validate reports a bad name as a returned message instead of throwing. equals compares only the
 * name.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.Strings;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;

import java.util.Objects;

public class Settings {
    public static String LOGS_DISABLED = "disable";
    public static String CUSTOM_PROFILE_NAME = "custom";
    /**
     * The array copies the two static names when the class is initialized, so assigning
     * LOGS_DISABLED or CUSTOM_PROFILE_NAME later does not change the allowed list.
     */
    public static final String[] LOGGING_PROFILE_NAME = { LOGS_DISABLED, "error", "info", "debug", CUSTOM_PROFILE_NAME};

    public String loggingProfileName;

    public Settings() {
        this.loggingProfileName = LOGS_DISABLED;
    }

    public Settings(Settings from) {
        copyFrom(from);
    }

    public void copyFrom(Settings from) {

        this.loggingProfileName = from.loggingProfileName;
    }

    /**
     * Returns null when the name is one of LOGGING_PROFILE_NAME; otherwise returns the message
     * Strings.OneOf builds from the field name and the allowed values, so "debug" passes and
     * "verbose" fails.
     */
    public String validate() {
        String errorStr = null;
        if (!Strings.Contains(LOGGING_PROFILE_NAME, loggingProfileName)) {
            errorStr = Strings.OneOf("loggingProfileName", LOGGING_PROFILE_NAME);
        }
        return errorStr;
    }

    @Override
    public boolean equals(final Object object) {
        boolean result = false;
        // instanceof is false for null, so equals(null) returns false; Objects.equals matches
        // names exactly and case-sensitively, and treats two null names as equal.
        if (object instanceof Settings) {
            final Settings item = (Settings) object;
            if (
                                    Objects.equals(loggingProfileName, item.loggingProfileName)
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
        outStr.append("\"loggingProfileName\":" + this.loggingProfileName);
        outStr.append('}');
        return outStr.toString();
    }

    public final void writeJson(Gson gson, JsonWriter jWriter, FieldIdWriter w) {
        try {
            final Settings from = this;
            jWriter.beginObject();
            // A field never refers to this object, so the field is written, null included
            if ((Object) from != from.loggingProfileName) {
                w.writeFieldId(jWriter, 11);
                // The name is written directly through JsonWriter rather than through a Gson
                // adapter.
                jWriter.value(from.loggingProfileName);
            }
            jWriter.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void readJson(Gson gson, JsonReader jReader, FieldIdReader r) {
        try {
            final Settings into = this;
            jReader.beginObject();
            while (jReader.hasNext()) {
                final int fld = r.readFieldId(jReader);
                final boolean isPresent = (jReader.peek() != JsonToken.NULL);
                switch (fld) {
                    case 11:
                        if (isPresent) {
                            // A JSON boolean becomes the text "true" or "false", so that token
                            // never stops the read; nextString also returns a number as text. None
                            // of these texts is in the allowed list, so validate rejects them.
                            if (jReader.peek() != JsonToken.BOOLEAN) {
                                into.loggingProfileName = jReader.nextString();
                            } else {
                                into.loggingProfileName = Boolean.toString(jReader.nextBoolean());
                            }
                        } else {
                            into.loggingProfileName = null;
                            jReader.nextNull();
                        }
                        break;
                    default:
                        jReader.skipValue();
                        break;
                }
            }
            jReader.endObject();
        } catch (Throwable thrown) {
            // Reader failures, such as a malformed token, reach the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
