/*
 * Holds an ordered list of values in this package's types and prints them through a
 * JSONPrintSession. A text or org.json array is turned into one by passing each element through
 * JSONObject.wrap, so nested objects and arrays become JSONObject and JSONArray and JSON null
 * becomes null. put appends a value as given, without wrapping. The getters filter by type and
 * answer null rather than throwing.
 */
package com.zendatra.json;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON array holding the same value types as JSONObject.
 */
public class JSONArray extends JSONCollection {

    private final List<Object> values_ = new ArrayList<>();

    public JSONArray() {
    }

    /**
     * Parsing is handed on to org.json; a text that is not a JSON array throws
     * IllegalArgumentException.
     */
    public JSONArray(String json) {
        this(parse(json));
    }

    JSONArray(org.json.JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            // Wrapping converts element by element, so a whole number such as 3.0 is stored as
            // Integer 3.
            values_.add(JSONObject.wrap(json.opt(i)));
        }
    }

    private static org.json.JSONArray parse(String json) {
        try {
            return new org.json.JSONArray(json);
        } catch (org.json.JSONException e) {
            // The org.json exception is kept as the cause, so callers need to catch only
            // IllegalArgumentException.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public JSONArray put(Object value) {
        values_.add(value);
        return this;
    }

    public int length() {
        return values_.size();
    }

    public JSONObject getJSONObject(int index) {
        Object value = values_.get(index);
        // A null element or one of any other type reads as null, the same as a missing object.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public List<Object> toList() {
        // The array hands out a copy, so changes to the returned list do not reach it.
        return new ArrayList<>(values_);
    }

    /**
     * Only the entries that are objects.
     */
    public List<JSONObject> toJSONObjectList() {
        List<JSONObject> list = new ArrayList<>();
        for (Object value : values_) {
            if (value instanceof JSONObject) list.add((JSONObject) value);
        }
        return list;
    }

    @Override
    void print(JSONPrintSession session) {
        session.open('[');
        for (int i = 0; i < values_.size(); i++) {
            // Only index 0 is first, so every later entry gets a leading comma.
            session.entry(i == 0);
            session.value(values_.get(i));
        }
        // The empty flag keeps an empty array printed as "[]" on one line.
        session.close(']', values_.isEmpty());
    }
}
