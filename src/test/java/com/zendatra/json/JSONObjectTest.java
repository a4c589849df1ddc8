/*
 * Checks JSONObject and JSONArray on a Kodi-style JSON-RPC reply. It covers the typed getters,
 * dotted-path reads, how missing keys, JSON nulls and wrong types resolve to null or a default,
 * compact and pretty printing that parse back to the same text, and refusal of text that is not an
 * object.
 */
package com.zendatra.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONObjectTest {

    /**
     * The reply includes a whole-valued rating 7.0, an empty currentsubtitle object and a subtitle
     * whose name is a JSON null. Each of these hits a special case in wrap or the getters.
     */
    private static final String REPLY = "{\"id\":1,\"jsonrpc\":\"2.0\",\"result\":{\"item\":{\"id\":7,"
            + "\"type\":\"movie\",\"file\":\"/media/movie.mkv\",\"rating\":7.0},\"shuffled\":false,"
            + "\"currentsubtitle\":{},\"subtitles\":[{\"index\":0,\"language\":\"eng\",\"name\":null}]}}";

    @Test
    public void readsAKodiReplyWithGettersAndPaths() {
        JSONObject reply = new JSONObject(REPLY);

        assertEquals(Integer.valueOf(1), reply.getInt("id"));
        assertEquals("2.0", reply.getString("jsonrpc"));
        assertEquals("movie", reply.getr("result.item.type"));
        // 7.0 reads back as Integer 7, because wrap turns a number equal to its int value into an
        // Integer.
        assertEquals(Integer.valueOf(7), reply.getr("result.item.rating"));
        assertEquals(Boolean.FALSE, reply.getJSONObject("result").getBoolean("shuffled"));
        assertTrue(reply.getJSONObject("result").getJSONObject("currentsubtitle").keys().isEmpty());

        JSONObject subtitle = reply.getrJSONArray("result.subtitles").getJSONObject(0);
        assertEquals("eng", subtitle.getString("language"));
        // The key exists but holds a JSON null, stored as null. So has is true while getString
        // gives null and the default applies.
        assertTrue(subtitle.has("name"));
        assertNull(subtitle.getString("name"));
        assertEquals("none", subtitle.getString("name", "none"));
    }

    @Test
    public void missingKeysAndWrongTypesReadAsNullOrTheDefault() {
        JSONObject reply = new JSONObject(REPLY);

        assertNull(reply.getJSONArray("batch"));
        // A string under the key is the wrong type for getJSONObject and getInt, so both answer
        // null.
        assertNull(reply.getJSONObject("jsonrpc"));
        assertNull(reply.getInt("jsonrpc"));
        assertNull(reply.getr("result.item.missing"));
        // The walk stops at "jsonrpc", a String, so the path reads as null instead of throwing.
        assertNull(reply.getr("jsonrpc.deeper"));
        assertEquals("", reply.getr("result.nothing.type", ""));
        assertEquals(Integer.valueOf(3), reply.getInt("missing", 3));
        assertTrue(reply.getBoolean("missing", true));
        assertFalse(reply.has("missing"));
    }

    @Test
    public void printsCompactAndPrettyAndBothParseBack() {
        JSONObject json = new JSONObject("id", 1).put("params", new JSONObject()
                .put("text", "say \"hi\"").put("on", true).put("list", new JSONArray().put(1).put("a")));
        // putr creates objects a and b along the path. They come after params because the map
        // keeps insertion order, as the compact string shows.
        json.putr("a.b.c", 2.5);

        String compact = json.toCompactString();
        assertEquals("{\"id\":1,\"params\":{\"text\":\"say \\\"hi\\\"\",\"on\":true,\"list\":[1,\"a\"]},"
                + "\"a\":{\"b\":{\"c\":2.5}}}", compact);

        String pretty = json.toString();
        // The pretty layout indents two spaces per level and separates keys with ": ".
        assertTrue(pretty.contains("\n  \"params\": {\n    \"text\""));

        // Both layouts parse back to the same compact text.
        assertEquals(compact, new JSONObject(pretty).toCompactString());
        assertEquals(compact, new JSONObject(compact).toCompactString());
        assertEquals("[]", new JSONArray("[]").toCompactString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void textThatIsNoObjectIsRefused() {
        // "[1]" is array text, so org.json refuses it and the constructor rethrows.
        new JSONObject("[1]");
    }
}
