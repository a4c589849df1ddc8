package com.zendatra.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * JSON object whose getters answer null for a missing key, a JSON null or a value of another
 * type, instead of throwing. Whole numbers are kept as Integer where they fit.
 */
public class JSONObject extends JSONCollection {

    /**
     * Insertion order is kept, and print writes the keys in that order.
     */
    private final Map<String, Object> values_ = new LinkedHashMap<>();

    public JSONObject() {
    }

    public JSONObject(String key, Object value) {
        put(key, value);
    }

    /**
     * Parsing is handed on to org.json; a text that is not a JSON object throws
     * IllegalArgumentException.
     */
    public JSONObject(String json) {
        this(parse(json));
    }

    JSONObject(org.json.JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key holding a JSON null is kept with a null value, so has answers true while every
            // getter answers null.
            values_.put(key, wrap(json.opt(key)));
        }
    }

    private static org.json.JSONObject parse(String json) {
        try {
            return new org.json.JSONObject(json);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Turns org.json values into this package's types: JSON null becomes null, and a whole
     * number that fits an int becomes an Integer.
     */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) return new JSONObject((org.json.JSONObject) value);
        if (value instanceof org.json.JSONArray) return new JSONArray((org.json.JSONArray) value);
        // JSON null and a missing key both read as null; only has tells them apart.
        if (value == null || value == org.json.JSONObject.NULL) return null;
        if (value instanceof Number && !(value instanceof Integer)) {
            Number number = (Number) value;
            // A number is narrowed only if the int cast keeps its value: 7.0 becomes 7, while 2.5
            // and 3000000000 stay as they are.
            if (number.doubleValue() == number.intValue()) return number.intValue();
        }
        return value;
    }

    public JSONObject put(String key, Object value) {
        values_.put(key, value);
        return this;
    }

    /**
     * Puts the value under a dotted path, creating the objects on the way, e.g. "a.b" puts b
     * into the object a.
     */
    public JSONObject putr(String path, Object value) {
        JSONObject parent = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            JSONObject child = parent.getJSONObject(keys[i]);
            if (child == null) {
                child = new JSONObject();
                // A non-object value on the way is replaced by a new object, and the old value is
                // lost.
                parent.put(keys[i], child);
            }
            parent = child;
        }
        parent.put(keys[keys.length - 1], value);
        return this;
    }

    public boolean has(String key) {
        return values_.containsKey(key);
    }

    private Object get(String key) {
        return values_.get(key);
    }

    public Set<String> keys() {
        // This is the map's live key set, so removing a key through it removes the entry.
        return values_.keySet();
    }

    public String getString(String key) {
        Object value = values_.get(key);
        // Any other type is turned into text, so a number reads as "7" rather than null.
        return value == null ? null : value.toString();
    }

    public String getString(String key, String defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    public Integer getInt(String key) {
        Object value = values_.get(key);
        // Fractions are cut off, so 2.5 reads as 2; a string such as "7" reads as null.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    public Integer getInt(String key, Integer defaultValue) {
        Integer value = getInt(key);
        return value == null ? defaultValue : value;
    }

    public Boolean getBoolean(String key) {
        Object value = values_.get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = getBoolean(key);
        return value == null ? defaultValue : value;
    }

    public JSONObject getJSONObject(String key) {
        Object value = values_.get(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray getJSONArray(String key) {
        Object value = values_.get(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * Reads a dotted path such as "result.item.type"; null when any part of it is missing.
     */
    public Object getr(String path) {
        Object value = this;
        for (String key : path.split("\\.")) {
            // Stops at the first part that is not an object, e.g. "jsonrpc.deeper" when jsonrpc
            // holds a string.
            if (!(value instanceof JSONObject)) return null;
            value = ((JSONObject) value).get(key);
        }
        return value;
    }

    /**
     * Same as getr, with the default's type; the default is returned when the path is missing.
     */
    @SuppressWarnings("unchecked")
    public <T> T getr(String path, T defaultValue) {
        Object value = getr(path);
        // The cast is unchecked, so a value of another type than the default fails only where the
        // caller uses it as T.
        return value == null ? defaultValue : (T) value;
    }

    public JSONArray getrJSONArray(String path) {
        Object value = getr(path);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    @Override
    void print(JSONPrintSession session) {
        session.open('{');
        boolean first = true;
        for (Map.Entry<String, Object> entry : values_.entrySet()) {
            session.entry(first);
            session.key(entry.getKey());
            session.value(entry.getValue());
            first = false;
        }
        session.close('}', values_.isEmpty());
    }
}
