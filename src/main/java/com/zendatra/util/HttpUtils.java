package com.zendatra.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    public static int SC_OK = 200;
    public static int SC_UNAUTHORIZED = 401;

    /**
     * Makes a string url compatible
     *      Replaces spaces with "%20"
     *
     * @param str - string to be converted to a URL format
     * @return URL ready string
     */
    public static String encodeUrl20(String str) {
        // Spaces are set to %20 before encoding, so the encoder turns them into %2520 rather than
        // "+".
        String encoded = str.replaceAll(" ", "%20");

        try {
            // The try/catch only satisfies the checked exception, since the JVM always supports
            // UTF-8.
            encoded = URLEncoder.encode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // NOOP
        }

        // Undoes the double encoding: %2520 becomes %20, so spaces end up as %20 and never as "+".
        encoded = encoded.replaceAll("%2520", "%20");

        return encoded;
    }

    /**
     * Same as encodeUrl20, but does not replace spaces with "%20"
     * @see HttpUtils#encodeUrl20(String)
     * @return URL ready string with "X" spaces
     */
    public static String encodeUrlXSpace(String str) {
        String encoded = encodeUrl20(str);
        // Turns every %20 back into a literal space.
        encoded = encoded.replaceAll("%20", " ");
        return encoded;
    }

    public static String decodeUrl(String url) {
        try {
            // Decodes "+" as a space. On failure the input is returned unchanged.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
    /**
     * Failures are only logged, never thrown, so callers cannot tell whether the put succeeded.
     */
    public static void put (JSONObject jsonObjec, String key, Object object) {
        try {
            jsonObjec.put(key, object);
        } catch (JSONException e) {
            Log.d("JSON", String.format("Failed to put %s:%s", key, object));
        }
    }

    /**
     * Returns null both when the key is missing and when its value fails to read.
     */
    public static Object get (JSONObject jsonObjec, String key) {
        Object obj = null;
        try {
            obj = jsonObjec.get(key);
        } catch (JSONException e) {
            Log.d("JSON", String.format("Failed to get %s", key));
        }

        return obj;
    }

    public static Object get (JSONArray array, int index) {
        Object obj = null;
        try {
            obj = array.get(index);
        } catch (JSONException e) {
            Log.d("JSON", String.format("Failed to get index %s", index));
        }

        return obj;
    }

    /**
     * Reads da HttpURLConnection and returns it as a byte[]
     * @param connection
     * @return byte[] inside connection
     * @throws IOException  - In case of issue in reading the given stream
     */
    public static byte[] read(HttpURLConnection connection) throws IOException {
        return read(connection.getInputStream());
    }

    /**
     * Reads a InputStream and returns it as a byte[]
     *
     * @param is data stream to be read
     * @return byte[] inside stream
     * @throws IOException  - In case of issue in reading the given stream
     */
    public static byte[] read(InputStream is) throws IOException {
        byte buffer[];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        buffer = new byte[1024];
        int count;
        // Reads until end of stream. The stream is not closed here; that is the caller's job.
        while ((count = is.read(buffer)) != -1) {
            baos.write(buffer, 0, count);
        }
        buffer = baos.toByteArray();
        return buffer;
    }
}
