package com.minobex.sp.common;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * This class holds static helpers that write JSON text by hand and that parse and validate values
 * read from a json-simple object tree.
 */
public class JsonUtil {

    private static final HashMap<String, Boolean> FEAT_ENABLERS = new HashMap<>();

    /**
     * Appends a JSON attribute name and value pair.
     *
     * @param jsonBuff  StringBuilder to append the JSON attribute name and value pair to
     * @param indent    String to prepend to the json attr/value string
     * @param attrName  Name of the JSON attribute
     * @param attrValue Value of the JSON attribute
     */
    public static final void Print(StringBuilder jsonBuff, String indent, String attrName, String attrValue) {
        // This overload quotes the value and writes it as given. Callers pass text through Escape
        // first when it may contain quotes or control characters.
        jsonBuff.append(indent).append("\"").append(attrName).append("\": \"").append(attrValue).append("\"");
    }

    /**
     * Appends a JSON attribute name and value pair.
     *
     * @param jsonBuff  StringBuilder to append the JSON attribute name and value pair to
     * @param indent    String to prepend to the json attr/value string
     * @param attrName  Name of the JSON attribute
     * @param attrValue Value of the JSON attribute
     */
    public static final void Print(StringBuilder jsonBuff, String indent, String attrName, long attrValue) {
        // Numbers are written unquoted.
        jsonBuff.append(indent).append("\"").append(attrName).append("\": ").append(attrValue);
    }

    /**
     * Appends a JSON attribute name and value pair.
     *
     * @param jsonBuff  StringBuilder to append the JSON attribute name and value pair to
     * @param indent    String to prepend to the json attr/value string
     * @param attrName  Name of the JSON attribute
     * @param attrValue Value of the JSON attribute
     */
    public static final void Print(StringBuilder jsonBuff, String indent, String attrName, double attrValue) {
        jsonBuff.append(indent).append("\"").append(attrName).append("\": ").append(attrValue);
    }

    /**
     * Appends a JSON attribute name and value pair.
     *
     * @param jsonBuff  StringBuilder to append the JSON attribute name and value pair to
     * @param indent    String to prepend to the json attr/value string
     * @param attrName  Name of the JSON attribute
     * @param attrValue Value of the JSON attribute
     */
    public static final void Print(StringBuilder jsonBuff, String indent, String attrName, boolean attrValue) {
        // Booleans are written as bare true or false.
        jsonBuff.append(indent).append("\"").append(attrName).append("\": ").append(attrValue);
    }

    /**
     * Escapes the given string for use in JSON.
     * Call Escape instead of the JSONObject.escape call.
     */
    public static final String Escape(String xml) {
        return JSONObject.escape(xml);
    }


    //
    //
    // JSON Decoding Utilities
    //
    //


    /**
     * Given an attribute path such as for example "things/first_element/second_element_value",
     * or "things/first_element" or "things" it returns the value if one,
     * otherwise returns null.
     *
     * @param jobj
     * @param jattr
     */
    public static String RetrieveJsonPathValue(JSONObject jobj, String jattr) {
        // A path with no '/' is a direct key lookup on this object. Any non-null value is returned
        // in its toString form.
        if (!jattr.contains("/")) {
            if (jobj.get(jattr) == null) return null;
            return jobj.get(jattr).toString();
        } else {
            // The first segment selects a child object and the rest of the path is resolved in it.
            // For example, "a/b/c" looks up "a", then "b/c" inside it, then "c". A missing
            // intermediate value yields null, and one that is not a JSONObject fails with a cast
            // exception.
            JSONObject child = (JSONObject) jobj.get(jattr.split("/")[0]);
            if (child == null) return null;
            return RetrieveJsonPathValue(child, jattr.substring(jattr.indexOf("/") + 1));
        }
    }


    /**
     * Given an attribute path such as for example "things/first_element/second_element_value",
     * or "things/first_element" or "things" it returns the JSONObject if one,
     * otherwise returns null.
     *
     * @param jobj
     * @param jattr
     */
    public static JSONObject RetrieveJsonPathObject(JSONObject jobj, String jattr) {
        if (!jattr.contains("/")) {
            if (jobj.get(jattr) == null) return null;
            // The last segment must name a JSONObject, or the cast throws.
            return (JSONObject) jobj.get(jattr);
        } else {
            JSONObject child = (JSONObject) jobj.get(jattr.split("/")[0]);
            if (child == null) return null;
            return RetrieveJsonPathObject(child, jattr.substring(jattr.indexOf("/") + 1));
        }
    }


    /**
     * Given an attribute path such as for example "things/first_element/second_element_array",
     * or "things/first_element_array" or "things_array" it returns the List of JSONObjects if the JSONArray exists,
     * otherwise returns null.
     *
     * @param jobj
     * @param jattr
     */
    public static List RetrieveJsonPathArray(JSONObject jobj, String jattr) {
        if (!jattr.contains("/")) {
            // A last segment that is missing or holds a non-array yields null rather than an
            // exception.
            if (jobj.get(jattr) == null || !(jobj.get(jattr) instanceof JSONArray)) return null;
            return (List) jobj.get(jattr);
        } else {
            JSONObject child = (JSONObject) jobj.get(jattr.split("/")[0]);
            if (child == null) return null;
            return RetrieveJsonPathArray(child, jattr.substring(jattr.indexOf("/") + 1));
        }
    }


    /**
     * Allow old and new data types for a boolean
     *
     * @param bool true false 0 or 1
     * @return true or false
     * @throws Exception New Exception
     */
    public static boolean ParseBoolean(String bool) throws Exception {
        // "true" in any case, or any integer literal not starting with 0, counts as true. For
        // example, "1", "42" and "-1" are true, "0" is false, and any other text throws.
        if (bool.equalsIgnoreCase("true") || bool.matches("[\\-1-9][0-9]*")) {
            return true;
        }
        if (bool.equalsIgnoreCase("false") || bool.equals("0")) {
            return false;
        }
        throw new RuntimeException("Invalid boolean value: " + bool);
    }


    /**
     * Convert a string to a float
     *
     * @param f float in string format
     * @return a float
     * @throws Exception New Exception
     */
    public static float ParseFloat(String f) throws Exception {
        try {
            // The checked Exception in the signature is never thrown here. Every parse failure,
            // including null input, is rethrown as a RuntimeException naming the bad value.
            return Float.parseFloat(f);
        } catch (Exception e) {
            throw new RuntimeException("Invalid float value: " + f);
        }
    }

    /**
     * Convert a string to an int
     *
     * @param i integer in string format
     * @return an int
     * @throws Exception New Exception
     */
    public static int ParseInt(String i) throws Exception {
        try {
            return Integer.parseInt(i);
        } catch (Exception e) {
            throw new RuntimeException("Invalid integer value: " + i);
        }
    }

    /**
     * Convert a string to a long
     *
     * @param i long in string format
     * @return a long
     * @throws Exception New Exception
     */
    public static long ParseLong(String i) throws Exception {
        try {
            return Long.parseLong(i);
        } catch (Exception e) {
            throw new RuntimeException("Invalid long value: " + i);
        }
    }

    /**
     * Convert a string to a short
     *
     * @param i short in string format
     * @return a short
     * @throws Exception New Exception
     */
    public static short ParseShort(String i) throws Exception {
        try {
            return Short.parseShort(i);
        } catch (Exception e) {
            throw new RuntimeException("Invalid short integer value: " + i);
        }
    }

    /**
     * Check if the given enum option is valid or not
     *
     * @param enumClass
     * @param value     The string value to test.
     * @return Non-null if value if one of the enum options, otherwise throws exception
     */
    public static <T extends Enum<T>> T CheckEnum(Class<T> enumClass, String value) throws Exception {
        try {
            // The value is upper-cased before lookup, so this matches only constants named in
            // upper case. It returns the constant, not the input text.
            return Enum.valueOf(enumClass, value.toUpperCase());
        } catch (Exception e) {
            StringBuilder options = new StringBuilder();
            T[] arr = enumClass.getEnumConstants();
            // Building the list of options assumes the enum has at least one constant.
            options.append(arr[0].name());
            for (int i = 1; i < arr.length; i++)
                options.append(",").append(arr[i].name());
            throw new RuntimeException("Invalid value: " + value + " not in ( " + options + " ) ");
        }
    }

    /**
     * Check if the given integer is in range
     *
     * @param name Name of the integer value.
     * @param i    The int value to test.
     * @param min  The minimum value (inclusive)
     * @param max  The maximum value (inclusive)
     * @return The long valueof if in range, otherwise throws exception
     */
    public static long CheckRange(String name, String i, Long min, Long max) throws Exception {
        long li;
        try {
            // Any parse failure, including non-numeric text, is reported with the "is null"
            // message.
            li = Long.parseLong(i);
        } catch (Exception e) {
            throw new RuntimeException(name + " is null");
        }
        CheckRange(name, li, min, max);
        return li;
    }

    /**
     * Check if the given integer is in range
     *
     * @param name Name of the integer value.
     * @param i    The int value to test.
     * @param min  The minimum value (inclusive)
     * @param max  The maximum value (inclusive)
     */
    public static void CheckRange(String name, long i, Long min, Long max) throws Exception {
        // A null bound means that side is unchecked. Both bounds are inclusive.
        if (min != null && i < min) {
            throw new RuntimeException(Strings.GTE(name, min.toString()));
        }
        if (max != null && i > max) {
            throw new RuntimeException(Strings.LTE(name, max.toString()));
        }
    }


    /**
     * Check if the given string is in the given array of options
     *
     * @param name    Name of the value.
     * @param value   The value to test.
     * @param choices The options (must be IgnoreCase equal)
     * @return Non-null if value if one of the options, otherwise throws exception
     */
    public static String CheckRange(String name, String value, String[] choices) throws Exception {
        for (int i = 0; i < choices.length; i++) {
            if (value.equalsIgnoreCase(choices[i])) {
                // The match ignores case, but the spelling from choices is returned, so callers
                // get the canonical form.
                return choices[i];
            }
        }
        StringBuilder options = new StringBuilder();
        if (choices.length > 0) {
            options.append(choices[0]);
            for (int i = 1; i < choices.length; i++)
                options.append(", ").append(choices[i]);
            throw new RuntimeException(name + " must be one of " + options);
        } else
            throw new RuntimeException(name + " must be " + options);
    }


    /**
     * Check if the given value matches the given name-value pair option
     *
     * @param name  Name of the value.
     * @param value The value to test.
     * @return Non-null if value if one of the options, otherwise throws exception
     */
    public static String CheckRangeByValue(String name, String value, NVPair[] choices) throws Exception {
        for (int i = 0; i < choices.length; i++) {
            // This variant matches exactly and with case on the pair's value.
            if (value.equals(choices[i].value)) {
                return choices[i].value;
            }
        }
        StringBuilder options = new StringBuilder();
        if (choices.length > 0) {
            options.append(choices[0].value);
            for (int i = 1; i < choices.length; i++)
                options.append(", ").append(choices[i].value);
            throw new RuntimeException(name + " must be one of " + options);
        } else
            throw new RuntimeException(name + " must be " + options);
    }


    /**
     * Check if the given value matches the given name-value pair option
     *
     * @param name  Name of the value.
     * @param value The value to test.
     * @return Non-null if value if one of the options, otherwise throws exception
     */
    public static String CheckRange(String name, String value, NVPair[] choices) throws Exception {
        for (int i = 0; i < choices.length; i++) {
            if (value.equals(choices[i].name)) {
                // The match is on the pair's name, but the pair's value is returned. This maps a
                // display name to its stored value.
                return choices[i].value;
            }
        }
        StringBuilder options = new StringBuilder();
        if (choices.length > 0) {
            options.append(choices[0].name);
            for (int i = 1; i < choices.length; i++)
                options.append(", ").append(choices[i].name);
            throw new RuntimeException(name + " must be one of " + options);
        } else
            throw new RuntimeException(name + " must be " + options);
    }

    /**
     * Return the name from the tuple if the value matches, else return null
     *
     * @param value   The string value to test.
     * @param choices The name value tuples.
     * @return The name of the matching tuple, otherwise null
     */
    public static String GetNameForValue(String name, String value, NVPair[] choices) {
        for (int i = 0; i < choices.length; i++) {
            if (value.equals(choices[i].value)) {
                // A missing value yields null rather than an exception, unlike the Check methods.
                return choices[i].name;
            }
        }
        return null;
    }

    /**
     * Check if the given integer is in range
     *
     * @param name Name of the value.
     * @param i    The int value to test.
     * @return The integer ordinal index of the value, starting at zero, if one of the values, otherwise throws exception
     */
    public static int CheckRangeAsInt(String name, String i, String[] choices) throws Exception {
        for (int j = 0; j < choices.length; j++) {
            if (i.equalsIgnoreCase(choices[j])) {
                // The result is the index into choices, so the order of the array is part of the
                // contract.
                return j;
            }
        }
        StringBuilder options = new StringBuilder();
        if (choices.length > 0) {
            options.append(choices[0]);
            for (int i2 = 1; i2 < choices.length; i2++)
                options.append(", ").append(choices[i2]);
            throw new RuntimeException(name + " must be one of " + options);
        } else
            throw new RuntimeException(name + " must be " + options);
    }

    /**
     * Check if the given name is one of the choices
     *
     * @param name Name of the value.
     * @param i    The name to test.
     * @return The id of the matching choice, otherwise throws exception
     */
    public static int CheckRangeAsInt(String name, String i, IdNamePair[] choices) throws Exception {
        for (int j = 0; j < choices.length; j++) {
            if (i.equalsIgnoreCase(choices[j].getName())) {
                // The match ignores case on the name and returns the pair's id, not its position.
                return choices[j].getId();
            }
        }
        StringBuilder options = new StringBuilder();
        if (choices.length > 0) {
            options.append(choices[0].getName());
            for (int i2 = 1; i2 < choices.length; i2++)
                options.append(", ").append(choices[i2].getName());
            throw new RuntimeException(name + " must be one of " + options);
        } else
            throw new RuntimeException(name + " must be " + options);
    }

    /**
     * Return the name from the tuple if the id matches, else return "Not found"
     *
     * @param id      The integer value to test.
     * @param choices The id-name tuples.
     * @return The name of the matching tuple, otherwise "Not found"
     */
    public static String GetNameForId(String name, int id, IdNamePair[] choices) {
        for (IdNamePair choice : choices) {
            if (choice.getId() == id) {
                return choice.getName();
            }
        }
        // A missing id yields the literal text "Not found" rather than null.
        return "Not found";
    }


    /**
     * Check if the given value matches the given regular expression string pattern
     *
     * @param name        Name of the value.
     * @param value       The string value to test.
     * @param pattern     The regular expression string pattern.
     * @param description The description of what the pattern matches for the error message
     * @return Non-null if value if it matches the pattern, otherwise throws exception
     */
    public static String CheckString(String name, String value, String pattern, String description) throws Exception {
        // String.matches needs the whole value to fit the pattern, not just a part of it.
        if (!value.matches(pattern)) {
            throw new RuntimeException(name + " must be " + description);
        }
        return value;
    }


    /**
     * Subclasses implement the typed update. update(obj, json) returns an error message, or null
     * when the value was applied or the attribute was absent.
     */
    public static abstract class BooleanSetter<T> {
        public final String attribute;

        public BooleanSetter(String attribute) {
            this.attribute = attribute;
        }

        String update(T obj, JSONObject json) {
            String value = RetrieveJsonPathValue(json, attribute);
            if (value != null) {
                try {
                    // The exception caught below also covers anything thrown by the subclass's
                    // update, which is reported as a format error.
                    update(obj, ParseBoolean(value));
                } catch (Exception e) {
                    return attribute + " must be a boolean";
                }
            }
            return null;
        }

        abstract void update(T obj, Boolean value);
    }

    public static abstract class IntegerSetter<T> {
        public final String attribute;

        public IntegerSetter(String attribute) {
            this.attribute = attribute;
        }

        String update(T obj, JSONObject json) {
            String value = RetrieveJsonPathValue(json, attribute);
            if (value != null) {
                try {
                    update(obj, ParseInt(value));
                } catch (Exception e) {
                    return attribute + " must be an integer";
                }
            }
            return null;
        }

        abstract void update(T obj, int value);
    }

    /**
     * A subclass overrides only the update overload that matches its Type. The others throw to
     * show a mismatch between the declared type and the override.
     */
    public static abstract class JsonSetter<T> {
        public enum Type {BOOLEAN, INT, FLOAT, STRING}

        final Type type;
        final String attribute;

        public JsonSetter(String attribute, Type t) {
            this.type = t;
            this.attribute = attribute;
        }

        /**
         * @param obj  the object to set the attribute of
         * @param json the json to extract the attribute information from
         * @return a message showing validation errors, or null when no errors
         */
        public String update(T obj, JSONObject json) {
            String value = RetrieveJsonPathValue(json, attribute);
            if (value != null) {
                try {
                    switch (type) {
                        case BOOLEAN:
                            update(obj, ParseBoolean(value));
                            break;
                        case INT:
                            update(obj, ParseInt(value));
                            break;
                        case FLOAT:
                            update(obj, ParseFloat(value));
                            break;
                        case STRING:
                            update(obj, value);
                            break;
                        default:
                            // Every Type constant is handled above, so this branch is reached only
                            // if a constant is added without a case here.
                            return attribute + "is an unsupported type";
                    }
                } catch (ValidationException ve) {
                    // A ValidationException from a subclass keeps its own message. Any other
                    // failure, including a parse error, becomes a generic type message.
                    return ve.getMessage();
                } catch (Exception e) {
                    return attribute + " must be a " + type;
                }
            }
            return null;
        }

        protected void update(T obj, Boolean value) throws ValidationException {
            throw new RuntimeException("This " + type + " JsonSetter should have been implemented for " + attribute);
        }

        protected void update(T obj, int value) throws ValidationException {
            throw new RuntimeException("This " + type + " JsonSetter should have been implemented for " + attribute);
        }

        protected void update(T obj, float value) throws ValidationException {
            throw new RuntimeException("This " + type + " JsonSetter should have been implemented for " + attribute);
        }

        protected void update(T obj, String value) throws ValidationException {
            throw new RuntimeException("This " + type + " JsonSetter should have been implemented for " + attribute);
        }
    }
}
