/*
 * Lists the video-type filter values with singular and plural labels; ANY is never sent, because
 * YouTubeApi.videoType turns it into removal of the parameter.
 */
package com.zendatra.yt;

import android.content.Context;

import java.util.Locale;

public enum YouTubeApiVideoType implements YouTubeEnum {
    ANY(R.string.any, R.string.any),
    EPISODE(R.string.episode, R.string.episodes),
    MOVIE(R.string.movie, R.string.movies);

    private final int singular_;
    private final int plural_;

    YouTubeApiVideoType(int singular, int plural) {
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
        // Lower-cased constant name, so EPISODE is sent as "episode".
        return name().toLowerCase(Locale.ROOT);
    }
}
