/*
 * Holds an item's kind, id and JSON with a timestamp. It is built either from a fresh API JSON,
 * stamped with the current time, or from a database row read through cursor columns 1 to 4: kind,
 * id, JSON text and stored time.
 */
package com.zendatra.yt;

import android.database.Cursor;

import com.zendatra.json.JSONObject;
import com.zendatra.util.TimeUtils;

import java.util.Date;

public class YouTubeItemCache {
    private Date ts_;
    private String type_, id_;
    private JSONObject json_;

    public YouTubeItemCache(JSONObject json) {
        type_ = json.getString(YouTubeItem.YT_KIND);
        id_ = json.getString(YouTubeItem.YT_ID);
        json_ = json;
        // The creation time of this cache entry, not the item's publish date.
        ts_ = new Date();
    }

    public YouTubeItemCache(Cursor c) {
        type_ = c.getString(1);
        id_ = c.getString(2);
        json_ = new JSONObject(c.getString(3));
        ts_ = TimeUtils.getTime(c.getString(4));
    }

    public Date getTs() {
        return ts_;
    }

    public String getType() {
        return type_;
    }

    public String getId() {
        return id_;
    }

    public JSONObject getJSON() {
        return json_;
    }
}
