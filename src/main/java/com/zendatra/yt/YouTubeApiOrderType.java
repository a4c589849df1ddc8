/*
 * Lists the sort orders offered for searches; getKey gives the value sent as the order parameter
 * and toString(Context) gives the localized label shown to users.
 */
package com.zendatra.yt;

import android.content.Context;

public enum YouTubeApiOrderType implements YouTubeEnum {
    RELEVANCE("relevance", R.string.order_most_relevant),
    DATE("date", R.string.order_most_recent),
    VIEW_COUNT("viewCount", R.string.order_most_views),
    TITLE("title", R.string.order_title);

    private String key_;
    private int display_;
    YouTubeApiOrderType(String key, int display) {
        key_ = key;
        display_ = display;
    }

    public String toString(Context context) {
        return context.getString(display_);
    }

    public String getKey() {
        return key_;
    }
}
