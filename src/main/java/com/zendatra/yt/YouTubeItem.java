/*
 * Wraps one item JSON from the API (a search result, video, playlist, playlist item or channel)
 * and reads fields by dotted paths, falling back across the shapes those responses use for ids. It
 * also keeps UI state in the same JSON object, an optional cached copy that supplies the
 * description, and a watch history list. isSameItem compares items by kind and id, while
 * isSameContent compares the whole JSON text.
 */
package com.zendatra.yt;

import com.zendatra.json.JSONObject;
import com.zendatra.util.StringUtils;
import com.zendatra.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class YouTubeItem {
    public static final String YT_KIND = "kind", YT_ID = "id";
    public static final String TYPE_VIDEO = "youtube#video";
    private static final String SELECTED = "selected", EXPANDED = "expanded";
    private static final String TYPE_PLAYLIST = "youtube#playlist", TYPE_CHANNEL = "youtube#channel",
            TYPE_PLAYLIST_ITEM = "youtube#playlistItem";
    private JSONObject json_;
    private YouTubeItemCache extra_;
    private List<? extends YouTubeItemHistory> history_;

    public YouTubeItem(JSONObject json) {
        json_ = json;
        // The flags are written into the wrapped object itself, so they appear in getJSON() and in
        // isSameContent's comparison.
        setSelected(false);
        setExpanded(false);
    }

    public JSONObject getJSON() {
        return json_;
    }

    public void setSelected(boolean selected) {
        json_.put(SELECTED, selected);
    }

    public boolean isSelected() {
        return json_.getBoolean(SELECTED, false);
    }

    public void setExpanded(boolean expanded) {
        json_.put(EXPANDED, expanded);
    }

    public boolean isExpanded() {
        return json_.getBoolean(EXPANDED, false);
    }

    public String getTitle() {
        // Null when the path is missing, since getr's default is null.
        return (String) getr("snippet.title");
    }

    public String getDescription() {
        try {
            // Prefers the cached item's description; when there is no cache and no description,
            // getr returns null and so does this method.
            return getRawDescription();
        } catch (Exception e) {
            // this will happen when the cache does not contain the item
        }
        return "";
    }

    public void updateJSONWithDescription() {
        try {
            // Copies the cached description into the wrapped JSON so it travels with getJSON().
            json_.putr("snippet.description", getRawDescription());
        } catch (Exception e) {
            // this will happen when the cache does not contain the item
        }
    }
    
    private String getRawDescription() {
        if (extra_ != null) {
            return (String) extra_.getJSON().getr("snippet.description");
        }
        return (String) getr("snippet.description");
    }
    
    public String getKind() {
        // Search results nest kind inside an id object; other resources keep a top-level kind,
        // which is used when id.kind is absent.
        String id = (String) getr("id.kind");
        return id == null ? json_.getString(YT_KIND) : id;
    }

    public String getVideoId() {
        // Search results hold id.videoId, playlist items hold snippet.resourceId.videoId, and a
        // video resource has the id string itself.
        String id = (String) getr("id.videoId", null);
        if (id == null) {
            id = (String) getr("snippet.resourceId.videoId", null);
        }
        if (id == null && isVideo()) {
            id = json_.getString(YT_ID);
        }
        return id;
    }

    public String getPlaylistId() {
        return (String) getr("id.playlistId", "");
    }

    public String getChannelId() {
        return (String) getr("id.channelId", "");
    }

    public boolean isSameItem(YouTubeItem item) {
        // Two items without an id count as the same; if only one id is missing, the items differ.
        if (item.getItemId() == null || getItemId() == null) {
            return item.getItemId() == null && getItemId() == null;
        }
        // Kinds are compared first, so a playlist and a video sharing an id string are not taken
        // as equal.
        if (!item.getKind().equals(getKind())) {
            return false;
        }
        return item.getItemId().equals(getItemId());
    }

    public boolean isSameContent(YouTubeItem item) {
        // Compares the full serialized JSON, including the selected and expanded flags.
        return item.getJSON().toString().equals(getJSON().toString());
    }
    
    public YouTubeItemCache getExtra() {
        return extra_;
    }
    
    public void setExtra(YouTubeItemCache extra) {
        extra_ = extra;
    }

    public void setHistory(List<? extends YouTubeItemHistory> items) {
        history_ = items;
    }

    public List<? extends YouTubeItemHistory> getHistory() {
        return history_;
    }

    public boolean isWatched() {
        return history_ != null && !history_.isEmpty();
    }

    public int getWatchCount() {
        // Each history entry counts as one watch; a null history gives 0.
        return !isWatched() ? 0 : history_.size();
    }

    public boolean isPlaylist() {
        try {
            // Any exception from getKind counts as not this kind.
            return getKind().equals(TYPE_PLAYLIST);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isPlaylistItem() {
        try {
            return getKind().equals(TYPE_PLAYLIST_ITEM);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isVideo() {
        try {
            return getKind().equals(TYPE_VIDEO);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isChannel() {
        try {
            return getKind().equals(TYPE_CHANNEL);
        } catch (Exception e) {
            return false;
        }
    }
    
    public String getImageURL() {
        try {
            // Tries the high, then medium, then def thumbnails, skipping blank URLs; the last one
            // is returned even if missing, which gives null.
            String key = "snippet.thumbnails.high.url";
            String url = (String) getr(key);
            if (!StringUtils.isBlank(url)) {
                return url;
            }
            key = "snippet.thumbnails.medium.url";
            url = (String) getr(key);
            
            if (!StringUtils.isBlank(url)) {
                return url;
            }
            key = "snippet.thumbnails.def.url";
            return (String) getr(key);
        } catch (Exception e) {
            return null;
        }
    }

    protected Object getr(String key) {
        return getr(key, null);
    }

    protected Object getr(String key, Object def) {
        Object o = def;
        try {
            // Any exception from the path lookup leaves def as the result.
            o = json_.getr(key);
        } catch (Exception e) {
            // missing path, keep the default
        }
        return o;
    }

    public String getItemId() {
        // A playlist item is identified by the video it points to, not by its own id.
        if (isVideo() || isPlaylistItem()) {
            return getVideoId();
        }
        if (isPlaylist()) {
            return getPlaylistId();
        }
        if (isChannel()) {
            return getChannelId();
        }
        return null;
    }

    public String getAge() {
        Date date = getDate();
        if (date == null) {
            return "";
        }
        return TimeUtils.ageDay(date);
    }

    public Date getDate() {
        try {
            String d = getJSON().getr("snippet.publishedAt").toString();
            // Only the part before 'T' is parsed, so the time of day is dropped and the date uses
            // the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd").parse(d.split("T")[0]);
        } catch (Exception e) {
            // no or unparsable publish date
        }
        return null;
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
