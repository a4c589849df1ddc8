/*
 * Null-tolerant wrappers around org.json. Each accessor catches every exception, including the one
 * raised for a null object or array, and returns null, false or a caller-given default, so callers
 * test the result instead of catching. isSuccess, getDate, putDate and getJSONObjects build on
 * these wrappers, and sortInt orders a list by an integer field with missing values placed last.
 * Date conversion in both directions goes through TimeUtils.
 */
package com.zendatra.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Simple call to see if a JSONObject call was successful.
     * Checks for the existence of status = 200.
     *
     * @param response JSONObject assumed to follow a success/fail model.
     *                 On success there will be "status" = 200
     * @return true if the response had a status == 200. false otherwise or on exception
     */
    public static boolean isSuccess(JSONObject response) {
        if (response == null) {
            return false;
        }

        // getInt yields null when "status" is missing or not an integer. The null check is needed
        // because comparing to 200 unboxes the Integer, so without it a response lacking status
        // would throw instead of counting as a failure.
        Integer status = getInt(response, "status");

        return status != null && status == 200;
    }

    public static String getString(JSONObject jsonObjec, String key) {
        try {
            return jsonObjec.getString(key);
        } catch (Exception e) {
            // NOOP
        }
        return null;
    }

    /**
     * The Integer result lets null stand for missing or unparsable, unlike the three-argument
     * overload, which returns the caller's default.
     */
    public static Integer getInt(JSONObject jsonObjec, String key) {
        try {
            return jsonObjec.getInt(key);
        } catch (Exception e) {
            // NOOP
        }
        return null;
    }

    public static Object get(JSONObject jsonObjec, String key) {
        try {
            return jsonObjec.get(key);
        } catch (Exception e) {
            // NOOP
        }
        return null;
    }

    public static int getInt(JSONObject jsonObjec, String key, int defaultVal) {
        try {
            return jsonObjec.getInt(key);
        } catch (Exception e) {
            // NOOP
        }
        return defaultVal;
    }

    public static long getLong(JSONObject jsonObjec, String key, long defaultVal) {
        try {
            return jsonObjec.getLong(key);
        } catch (Exception e) {
            // NOOP
        }
        return defaultVal;
    }

    public static Double getDouble(JSONObject jsonObjec, String key) {
        try {
            return jsonObjec.getDouble(key);
        } catch (Exception e) {
            // NOOP
        }
        return null;
    }

    public static JSONObject createJSONObject(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
        try {
            return jsonArray.getJSONObject(index);
        } catch (Exception e) {
            // NOOP
        }
        return null;
    }

    public static List<JSONObject> getJSONObjects(JSONArray jsonArray) {
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        // A null array gives an empty list rather than null.
        if(jsonArray == null) {
            return jsonObjects;
        }
        // An element that is not an object adds null at its index, so the list length always
        // equals the array length.
        for(int i = 0; i < jsonArray.length(); i++) {
            jsonObjects.add(getJSONObject(jsonArray,i));
        }
        return jsonObjects;
    }

    public static JSONArray getJSONArray(JSONObject jsonObjec, String key) {
        try {
            return jsonObjec.getJSONArray(key);
        } catch (Exception e) {
            // NOOP
        }
        return null;
    }


    public static Integer getInt(JSONArray jsonArray, int index) {
        try {
            return jsonArray.getInt(index);
        } catch (Exception e) {
            // NOOP
        }
        return null;
    }

    public static Date getDate(JSONObject jsonObject, String key) {
        try {
            // A missing key gives a null timestamp, and any exception from TimeUtils is swallowed,
            // so the result is null.
            String timestamp = getString(jsonObject, key);
            return TimeUtils.getTime(timestamp);
        } catch (Exception e) {
            // NOOP
            return null;
        }
    }
    public static void putDate(JSONObject jsonObject, String key, Date value) {
        try {
            // If the conversion or the put fails, the object is left unchanged and nothing is
            // reported.
            put(jsonObject, key, TimeUtils.getTime(value));
        } catch (Exception e) {
            // NOOP
        }
    }

    public static JSONArray createJSONArray(String value) {
        try {
            return new JSONArray(value);
        } catch (Exception e) {
            // NOOP
        }
        return null;
    }

    public static String getString(JSONArray jsonArray, int index) {
        try {
            return jsonArray.getString(index);
        } catch (Exception e) {
            // NOOP
        }
        return null;
    }

    /**
     * A missing key and a stored false both return false, so callers can't tell them apart.
     */
    public static boolean getBoolean(JSONObject jsonObjec, String key) {
        try {
            return jsonObjec.getBoolean(key);
        } catch (Exception e) {
            // NOOP
        }
        return false;
    }

    public static void put(JSONObject jsonObjec, String key, Object object) {
        try {
            jsonObjec.put(key, object);
        } catch (Exception e) {
            // NOOP
        }
    }

    public static JSONObject getJSONObject(JSONObject jsonObjec, String key) {
        try {
            return jsonObjec.getJSONObject(key);
        } catch (Exception e) {
            // NOOP
        }
        return null;
    }

    public static void sortInt(List<JSONObject> jsonObjects, final String key) {
        Collections.sort(jsonObjects, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                // Example: values 3, missing and 1 sort to 1, 3, missing, because a null on either
                // side is ordered after any number.
                Integer l = getInt(lhs, key);
                Integer r = getInt(rhs, key);
                if (l == null && r == null) {
                    return 0;
                }
                if (l == null) {
                    return 1;
                }
                if (r == null) {
                    return -1;
                }
                return Double.compare(l, r);
            }
        });
    }
}
