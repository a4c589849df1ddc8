/*
 * Builds and runs synchronous requests to the YouTube Data API v3 over OkHttp. Chaining methods
 * write filters into one shared parameter map. Each get or search call then adds its id and picks
 * an endpoint, and runQuery turns the map into a query string, adds headers and executes the
 * request. Parameters persist until clear(), so later queries on the same instance inherit earlier
 * filters and ids. Each call returns parsed JSON, or null with the cause left in getError().
 */
package com.zendatra.yt;

import android.content.Context;
import android.util.Log;

import com.zendatra.json.JSONObject;
import com.zendatra.util.HttpUtils;
import com.zendatra.util.PackageUtils;
import com.zendatra.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class YouTubeApi {
    private static final String URL = "https://www.googleapis.com/youtube/v3/", HEADER_PACKAGE = "X-Android-Package", HEADER_CERT = "X-Android-Cert";
    private static final String API_PART = "part", API_MAX_RESULTS = "maxResults", API_Q = "q", API_TYPE = "type";
    private static final String API_VIDEOS = "videos", API_VIDEO_TYPE = "videoType", API_SEARCH = "search";
    private static final String API_CHANNEL_ID = "channelId", API_ORDER = "order", API_TOPIC_ID = "topicId";
    private static final String API_KEY = "key", API_PLAYLIST_ITEMS = "playlistItems", API_PLAYLISTS = "playlists";
    private static final String API_CHART = "chart", API_MOST_POPULAR = "mostPopular", API_REGION_CODE = "regionCode";
    private static final String API_CHANNELS = "channels", API_PLAYLIST_ID = "playlistId", API_PAGE_TOKEN = "pageToken";
    private static final String API_ID = "id", API_SNIPPET = "snippet";
    private static final String ERROR = "error";
    public static final String DAILY_LIMIT_EXCEEDED = "dailyLimitExceeded", QUOTA_EXCEEDED = "quotaExceeded";
    public static final String KEY_EXPIRED = "keyExpired", KEY_INVALID = "keyInvalid", ACCESS_NOT_CONFIGURED = "accessNotConfigured";
    public static final String IP_REFERER_BLOCKED = "ipRefererBlocked";
    public static final String ERRORS = "errors", MESSAGE = "message", REASON = "reason";
    private Map<String, Object> params_;
    private String key_, packageName_, sha1_;
    /**
     * When true, runQuery adds the package name and signing-certificate hash headers, which the
     * API uses for keys restricted to an Android app.
     */
    private boolean includePackageNameHeader_;
    /**
     * Null after a successful runQuery; otherwise it holds the API's error object, or an object
     * holding only the exception message.
     */
    private JSONObject error_;

    private OkHttpClient client_;

    public YouTubeApi(Context context, String key) {
        key_ = key;
        packageName_ = context.getPackageName();
        sha1_ = PackageUtils.getSignature(context);
        includePackageNameHeader_ = false;
        createClient();
        params_ = new HashMap<>();
    }

    public YouTubeApi includePackageNameHeader() {
        includePackageNameHeader_ = true;
        return this;
    }

    /**
     * This also drops the stored key; getURLParameters puts the key and the default part back
     * before the next request.
     */
    public YouTubeApi clear() {
        params_.clear();
        return this;
    }

    public YouTubeApi q(String q) {
        return putParam(API_Q, q);
    }

    // generic search, use the filters above to filter result
    public JSONObject search() {
        // if query is "chart", change the URL to videos
        if (params_.containsKey(API_CHART)) {
            // The chart filter from popular() only works on the videos endpoint, so it wins over
            // playlist and search parameters.
            return runQuery(API_VIDEOS);
        }
        if (params_.containsKey(API_PLAYLIST_ID)) {
            String id = (String) params_.get(API_PLAYLIST_ID);
            return getPlaylistItems(id);
        }
        return runQuery(API_SEARCH);
    }

    // get a list of playlist items
    public JSONObject getPlaylistItems(String id) {
        // The id stays in the map, so later search() calls on this instance keep going to
        // playlistItems until clear() or playlist(null).
        putParam(API_PLAYLIST_ID, id);
        return runQuery(API_PLAYLIST_ITEMS);
    }

    public JSONObject getVideo(String id) {
        putParam(API_ID, id);
        return runQuery(API_VIDEOS);
    }

    public JSONObject getVideos(List<String> ids) {
        // Several ids go out as one parameter, e.g. ["a","b"] becomes id=a,b.
        putParam(API_ID, StringUtils.join(ids, ","));
        return runQuery(API_VIDEOS);
    }

    public JSONObject getChannel(String id) {
        putParam(API_ID, id);
        return runQuery(API_CHANNELS);
    }

    public JSONObject getChannels(List<String> ids) {
        putParam(API_ID, StringUtils.join(ids, ","));
        return runQuery(API_CHANNELS);
    }

    public JSONObject getPlaylist(String id) {
        putParam(API_ID, id);
        return runQuery(API_PLAYLISTS);
    }

    public JSONObject getPlaylists(List<String> ids) {
        putParam(API_ID, StringUtils.join(ids, ","));
        return runQuery(API_PLAYLISTS);
    }

    // most popular videos on the specified region
    public YouTubeApi popular(String region) {
        // Written straight into the map rather than through putParam; only clear() removes the
        // chart filter afterwards.
        params_.put(API_CHART, API_MOST_POPULAR);
        params_.put(API_REGION_CODE, region);
        return this;
    }

    // Max number of API results.
    public YouTubeApi results(int max) {
        return putParam(API_MAX_RESULTS, max);
    }

    public YouTubeApi page(String token) {
        return putParam(API_PAGE_TOKEN, token);
    }

    public YouTubeApi type(YouTubeApiSearchType type) {
        return putParam(API_TYPE, type);
    }

    public YouTubeApi order(YouTubeApiOrderType type) {
        return putParam(API_ORDER, type);
    }

    public YouTubeApi videoType(YouTubeApiVideoType videoType) {
        // ANY becomes null, so the videoType parameter is removed instead of sent; a type set by
        // an earlier call stays as it was.
        if (videoType != null && videoType == YouTubeApiVideoType.ANY) {
            videoType = null;
        }
        // type should be video when video type is used
        if (videoType != null) {
            // This overwrites any type from type() or channel(), such as "playlist,video".
            putParam(API_TYPE, YouTubeApiSearchType.VIDEO);
        }
        return putParam(API_VIDEO_TYPE, videoType);
    }

    public YouTubeApi topic(YouTubeApiTopic topic) {
        return putParam(API_TOPIC_ID, topic);
    }

    public YouTubeApi partId() {
        return putParam(API_PART, API_ID);
    }

    public YouTubeApi channel(String id) {
        // limit to playlists and videos of the channel
        putParam(API_TYPE, String.format("%s,%s", YouTubeApiSearchType.PLAYLIST.getKey(), YouTubeApiSearchType.VIDEO.getKey()));
        return putParam(API_CHANNEL_ID, id);
    }

    public YouTubeApi playlist(String id) {
        return putParam(API_PLAYLIST_ID, id);
    }

    /**
     * A null value deletes the key, so callers unset a filter by passing null.
     */
    private YouTubeApi putParam(String key, Object value) {
        // clear the param
        if (value == null) {
            params_.remove(key);
        } else {
            // enums are stored by their API key
            Object v = value instanceof YouTubeEnum ? ((YouTubeEnum) value).getKey() : value;
            params_.put(key, v);
        }
        return this;
    }

    private JSONObject runQuery(String api) {
        // Reset first so getError() never reports a failure left from an earlier call.
        error_ = null;

        String url = buildURL(api);
        Request.Builder b = new Request.Builder().addHeader("Accept", "application/json");
        if (includePackageNameHeader_) {
            b.addHeader(HEADER_CERT, sha1_).addHeader(HEADER_PACKAGE, packageName_);
        }
        return getResponse(b.url(url).build());
    }

    /**
     * The returned URL contains the unencoded API key, and building it writes key and part into
     * the map.
     */
    public String getSearchURL() {
        return buildURL(API_SEARCH);
    }

    private JSONObject getResponse(Request request) {
        try {
            // log the URL without the API key
            Log.d("URL RET", request.url().newBuilder().removeAllQueryParameters(API_KEY).build().toString());
            Response response = client_.newCall(request).execute();
            // get the contents
            JSONObject json = new JSONObject(response.body().string());
            if (isError(json)) {
                // error message will be inside error_ field
                return null;
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            // Network and parse failures yield an error with only a message and no errors array,
            // so YouTubeResult's reason checks are false for them.
            error_ = new JSONObject(MESSAGE, e.getMessage());
        }
        return null;
    }

    private boolean isError(JSONObject json) {
        if (json.has(ERROR)) {
            error_ = json.getJSONObject(ERROR);
            return true;
        }
        return false;
    }

    private String buildURL(String api) {
        // Example: buildURL("videos") gives the base URL plus
        // "videos?part=snippet&id=abc&key=...", with the pairs in map iteration order.
        String ret = URL + api;
        ret += "?" + getURLParameters();
        return ret;
    }

    /**
     * Mutates the map: it sets the key each time and defaults part to snippet when part is absent.
     * Values other than the key are URL encoded, so a query with '&' or spaces stays one value.
     * Parameter order follows HashMap iteration and is not fixed.
     */
    public String getURLParameters() {
        List<String> list = new ArrayList<>();
        // add api key
        putParam(API_KEY, key_);
        // add default part value
        if (!params_.containsKey(API_PART)) {
            // add snippet as default value
            putParam(API_PART, API_SNIPPET);
        }
        for (String key : params_.keySet()) {
            Object value = params_.get(key);
            // Each value other than the key goes through toString first, so the Integer from
            // results() is sent as text.
            String v = key + "=" + (API_KEY.equals(key) ? value : HttpUtils.encodeUrl20(value.toString()));
            list.add(v);
        }
        // do not encode API key

        return StringUtils.join(list, "&");
    }

    private void createClient() {
        client_ = new OkHttpClient().newBuilder()
                .followRedirects(true).followSslRedirects(true).build();
    }

    /**
     * Meaningful only after a call returned null; the next query resets it.
     */
    public JSONObject getError() {
        return error_;
    }
}
