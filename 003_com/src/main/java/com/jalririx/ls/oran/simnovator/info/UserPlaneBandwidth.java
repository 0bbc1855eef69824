/*
 * Holds one bandwidth figure as a unit string and a Long value, which default to "mbps" and 0.
 * validate checks the pair, and copyFrom and the copy constructor duplicate it. writeFields and
 * readFields move it to and from a JSON object whose keys are numeric field ids, with 191 for unit
 * and 420 for value. The supplied FieldIdWriter and FieldIdReader handle those keys. Any exception
 * during reading or writing leaves through sneakyThrow unwrapped.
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

public class UserPlaneBandwidth {
    public String unit;
    public Long value;

    public UserPlaneBandwidth() {
        unit = "mbps";
        value = 0L;
    }

    public UserPlaneBandwidth(com.jalririx.ls.oran.simnovator.info.UserPlaneBandwidth src) {
        copyFrom(src);
    }

    /**
     * Copies both references; String and Long are immutable, so later reassignments on src do not
     * change this object. A null src throws NullPointerException.
     */
    public void copyFrom(com.jalririx.ls.oran.simnovator.info.UserPlaneBandwidth src) {
        unit = src.unit;
        value = src.value;
    }

    /**
     * Returns null when valid, otherwise the first failing message, and unit is checked before
     * value. unit must equal "mbps" exactly, so null or "Mbps" fail. value must lie in
     * 0..2147483647 (Integer.MAX_VALUE), so null, -1 or 2147483648 all give the GTEandLTE message.
     */
    public String validate() {
        String result;
        if (!"mbps".equals(unit)) {
            result = "unit must be mbps";
        } else if (value == null || value < 0L || value > 0x7fffffff) {
            result = Strings.GTEandLTE("value", "0", "2147483647");
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof com.jalririx.ls.oran.simnovator.info.UserPlaneBandwidth) {
            com.jalririx.ls.oran.simnovator.info.UserPlaneBandwidth r = (com.jalririx.ls.oran.simnovator.info.UserPlaneBandwidth) o;
            return Objects.equals(unit, r.unit)
                    && Objects.equals(value, r.value);
        } else {
            return false;
        }
    }

    /**
     * Builds JSON-like text without quotes around unit; the defaults give {"unit":mbps,"value":0}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"unit\":" + this.unit + ",");
        sb.append("\"value\":" + this.value);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Emits an object with unit first and then value, each keyed by its id. Each guard compares
     * this object with one of its own fields, which holds for any field value, so both entries are
     * written even when a field is null.
     */
    public final void writeFields(Gson gson, JsonWriter out, FieldIdWriter fieldIdWriter) {
        try {
            out.beginObject();
            if ((Object) this != this.unit) {
                fieldIdWriter.writeFieldId(out, 191);
                String tmp = this.unit;
                out.value(tmp);
            }
            if ((Object) this != this.value) {
                fieldIdWriter.writeFieldId(out, 420);
                Long tmp = this.value;
                TypeAdapterLookup.<Long>adapterFor(gson, Long.class, tmp).write(out, tmp);
            }
            out.endObject();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads keys in any order and assigns only the fields present, so absent keys keep their
     * current values. A JSON null sets the field to null, and an unknown id has its value skipped.
     * For unit, a boolean token becomes "true" or "false", and other tokens go through nextString,
     * which also accepts numbers.
     */
    public final void readFields(Gson gson, JsonReader in, FieldIdReader fieldIdReader) {
        try {
            in.beginObject();
            while (in.hasNext()) {
                int fieldId = fieldIdReader.readFieldId(in);
                boolean notNull = in.peek() != JsonToken.NULL;
                switch (fieldId) {
                    case 420: {
                        if (notNull) {
                            Long tmp = gson.<Long>getAdapter(Long.class).read(in);
                            value = tmp;
                        } else {
                            this.value = null;
                            in.nextNull();
                        }
                        continue;
                    }
                    case 191: {
                        if (notNull) {
                            String tmp;
                            tmp = in.peek() != JsonToken.BOOLEAN ? in.nextString() : Boolean.toString(in.nextBoolean());
                            unit = tmp;
                        } else {
                            this.unit = null;
                            in.nextNull();
                        }
                        continue;
                    }
                    default: {
                        in.skipValue();
                    }
                }
            }
            in.endObject();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any exception, checked or not, unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
