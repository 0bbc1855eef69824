/*
 * Keeps a long integer as the exact text it was given, once Long.decode accepts it, so a hex form
 * such as 0x1F reads back unchanged instead of as 31. The value is exposed to Tcl as a LongHex
 * object with one writable Value attribute. It can be set from JSON through updateParam or
 * updateVw2, written back through asJson, and converted on demand by asLong.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.JsonUtil;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.Set;

import org.json.simple.JSONObject;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class P_LongHex extends TclAccessBase {
    public String value;

    public P_LongHex(String value) {
        // Long.decode accepts decimal, 0x, 0X and # hex, and leading-zero octal; other text, such
        // as 0xZZ, throws NumberFormatException and the object is not built.
        Long.decode(value); // just try
        this.value = value; // uses original string value
    }

    /**
     * Returns null rather than throwing when the stored text does not decode; the JSON paths store
     * text without this check.
     */
    public final Long asLong() {
        try {
            return Long.decode(value);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Compares the stored text, so 0x1F and 31 are unequal even though both decode to the same
     * number.
     */
    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof P_LongHex) && (((P_LongHex) obj).value.equals(value))) {
            return true;
        }
        return false;
    }

    @Override
    public TclObject getAllAttributes() throws TclException {
        TclUtil util = new TclUtil();
        util.add("Class", "LongHex");
        util.add("Value", value);
        return util.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
        String name = ref.name.toLowerCase();
        if (name.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(tclName);
        } else if (name.equals("value")) {
            return TclUtil.CreatePair("Value", value);
        } else if (name.equals("class")) {
            return TclUtil.CreatePair("Class", "LongHex");
        }
        throw TclUtil.UnknownAttribute(tclName, name);
    }

    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException {
        String name = ref.name.toLowerCase();
        if (name.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(tclName);
        }

        if (name.equals("value")) {
            // Validation runs before the assignment, so an invalid value throws and the previous
            // text stays.
            Long.decode(value.toString());    // just try
            this.value = value.toString();    // uses original string value
        } else {
            throw TclUtil.UnknownWritableAttribute(tclName, name);
        }
    }

    /**
     * Handles keys in the key set's order and returns the first error message; a value key is
     * stored as given, and a class key must read longhex in any case.
     */
    public String updateParam(JSONObject jobj) {
        for (String jsonName : (Set<String>) jobj.keySet()) {
            if (jsonName == null) {
                return "NULL json name";
            }
            String value = JsonUtil.RetrieveJsonPathValue(jobj, jsonName);
            if (value == null) {
                return "NULL value for \'" + jsonName + "\'";
            }

            if (jsonName.equalsIgnoreCase("value")) {
                this.value = value;
            } else if (jsonName.equalsIgnoreCase("class")) {
                if (!"longhex".equalsIgnoreCase(value)) {
                    return "class attribute cannot be changed";
                }
            } else {
                return "Unknown writeable LongHex attribute \'" + jsonName + "\'";
            }
        }
        return null;
    }

    /**
     * The value is written exactly as stored, without escaping.
     */
    public void asJson(StringBuilder sb, String indent) {
        sb.append("\n");
        JsonUtil.Print(sb, indent, "class", "LongHex");
        sb.append(",\n");
        JsonUtil.Print(sb, indent, "value", value);
        sb.append("\n");
    }

    private static final JsonUtil.JsonSetter[] JSON_SETTER = new JsonUtil.JsonSetter[] {
            new JsonUtil.JsonSetter<P_LongHex>("value", JsonUtil.JsonSetter.Type.STRING) {
                @Override
                public void update(P_LongHex obj, String value) {
                    obj.value = value;
                }
            }
    };

    /**
     * Runs the single value setter and returns its error message, or null when it succeeds.
     */
    public String updateVw2(JSONObject jobj) {
        for (JsonUtil.JsonSetter setter : JSON_SETTER) {
            final String json_parsing_error = setter.update(this, jobj);
             if (json_parsing_error != null) {
                return json_parsing_error;
             }
        }
        return null;
    }

}
