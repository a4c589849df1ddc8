/*
 * Lists the result kinds a search can be limited to, each with singular and plural localized
 * labels.
 */
package com.zendatra.yt;

import android.content.Context;

import java.util.Locale;

public enum YouTubeApiSearchType implements YouTubeEnum {
    VIDEO(R.string.video, R.string.videos), PLAYLIST(R.string.playlist, R.string.playlists),
    CHANNEL(R.string.channel, R.string.channels);

    private final int singular_;
    private final int plural_;
    YouTubeApiSearchType(int singular, int plural) {
        singular_ = singular;
        plural_ = plural;
    }

    public String getSingular(Context context) {
        return context.getString(singular_);
    }
    public String getPlural(Context context) {
        return context.getString(plural_);
    }

    @Override
    public String getKey() {
        // The API value is the lower-cased constant name, e.g. PLAYLIST gives "playlist", so
        // renaming a constant changes what is sent.
        return name().toLowerCase(Locale.ROOT);
    }
}
