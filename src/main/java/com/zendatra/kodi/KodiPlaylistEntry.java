/*
 * Builds a displayable playlist entry from a JSON item. The JSON constructor reads the file path
 * and then fills fanart, title, thumbnail, description, type and item id in that order; initItemId
 * relies on type_ being set first. When a field is missing it falls back to query parameters in
 * the file URL. json_ is kept for fields read on demand, such as season, runtime, year, genre,
 * playcount and type. setYouTubeItem reruns thumbnail and description so YouTube data can fill
 * their gaps.
 */
package com.zendatra.kodi;

import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.util.HttpUtils;
import com.zendatra.util.StringUtils;
import com.zendatra.yt.YouTubeItem;

import java.util.ArrayList;
import java.util.List;

public class KodiPlaylistEntry {

    private static final String FILE = "file";
    private static final String TITLE = "title";
    private static final String SHOW_TITLE = "showtitle";
    private static final String THUMBNAIL = "thumbnail";
    private static final String PLOT = "plot";
    private static final String FANART = "fanart";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE_PREFIX = "image://";
    private static final String PLAYING = "playing";
    private static final String PLUGIN = "plugin";
    private static final String PLUGIN_YOU_TUBE = "plugin://plugin.video.youtube";
    private static final String YOUTUBE_ID = "videoid";

    private KodiPlaylistEntryType type_;
    private String file_;
    private String title_;
    private String showTitle_;
    private String description_;
    private String fanart_;
    private String thumbnail_;
    private String itemId_;
    private boolean playing_;
    private JSONObject json_;
    private YouTubeItem youTube_ = null;

    public KodiPlaylistEntry(JSONObject json) {
        file_ = json.getString(FILE, null);
        json_ = json;
        initFanart();
        initTitle();
        initThumbnail();
        initDescription();
        initType();
        initItemId();
        // youTube_ is still null here, so the YouTube fallbacks in the init methods have no effect
        // until setYouTubeItem is called.
        playing_ = false;
    }

    /**
     * type must match a KodiPlaylistEntryType constant name, or valueOf throws
     * IllegalArgumentException. Fanart, show title and item id stay null.
     */
    public KodiPlaylistEntry(String file, String type, String title,
                             String description, String thumbnail) {
        file_ = file;
        title_ = title;
        description_ = description;
        thumbnail_ = thumbnail;
        type_ = KodiPlaylistEntryType.valueOf(type);
        playing_ = false;
        json_ = new JSONObject();
    }

    public String getTitle() {
        // For an episode with season 2, episode 5 and title "Pilot", this returns "S02E05 -
        // Pilot". If either number is missing, the plain title is returned.
        if (isEpisode()) {
            Integer season = json_.getInt("season");
            Integer episode = json_.getInt("episode");
            if (season != null && episode != null) {
                return String.format("S%02dE%02d - %s", season, episode, title_);
            }
        }
        return title_;
    }

    public boolean isPlaying() {
        return playing_;
    }

    public void setPlaying(boolean p) {
        // Also written into the JSON so the flag travels with getJSON.
        getJSON().put(PLAYING, p);
        playing_ = p;
    }

    public String getThumbnail() {
        return thumbnail_;
    }

    public String getDescription() {
        return description_;
    }

    public String getFile() {
        return file_;
    }

    public KodiPlaylistEntryType getType() {
        return type_;
    }

    public String getItemId() {
        return itemId_;
    }

    public Integer getKodiId() {
        if (json_ != null && json_.has("id")) {
            return json_.getInt("id");
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KodiPlaylistEntry)) {
            return false;
        }
        // Entries are equal when their file paths are equal, whatever their other fields.
        return file_.equals(((KodiPlaylistEntry) obj).file_);
    }

    /**
     * Order: "description", then "plot". When a YouTube item is set, its description replaces the
     * plot.
     */
    private void initDescription() {
        description_ = json_.getString(DESCRIPTION, null);
        if (StringUtils.isBlank(description_)) {
            description_ = json_.getString(PLOT, null);
            if (youTube_ != null) {
                description_ = youTube_.getDescription();
            }
        }
    }

    private void initThumbnail() {
        thumbnail_ = json_.getString(THUMBNAIL, null);
        if (StringUtils.isBlank(thumbnail_)) {
            if (youTube_ != null) {
                thumbnail_ = youTube_.getImageURL();
            }
            if (StringUtils.isBlank(thumbnail_)) {
                thumbnail_ = getFileUrlParameter(THUMBNAIL, false);
            }
            return;
        }
        if (thumbnail_.startsWith(IMAGE_PREFIX)) {
            thumbnail_ = thumbnail_.substring(IMAGE_PREFIX.length());
        }
        thumbnail_ = decodePath(thumbnail_);
    }

    private void initFanart() {
        fanart_ = json_.getString(FANART, null);
        if (StringUtils.isBlank(fanart_)) {
            return;
        }
        fanart_ = decodePath(fanart_);
    }

    /**
     * Falls back to the file's title parameter, or to the whole file path if there is none.
     */
    private void initTitle() {
        title_ = json_.getString(TITLE, null);
        showTitle_ = json_.getString(SHOW_TITLE, null);
        if (StringUtils.isBlank(title_)) {
            title_ = getFileUrlParameter(TITLE, true);
        }
    }

    /**
     * Paths starting with "plugin" other than the YouTube plugin are UNKNOWN, and all other paths
     * count as library media.
     */
    private void initType() {
        if (file_.startsWith(PLUGIN)) {
            if (isYouTube()) {
                type_ = KodiPlaylistEntryType.YOUTUBE;
            } else {
                type_ = KodiPlaylistEntryType.UNKNOWN;
            }
        } else {
            type_ = KodiPlaylistEntryType.KODI_MEDIA;
        }
    }

    /**
     * Only the text after the first "?" is searched. For "…?videoid=abc&title=X%20Y" with param
     * "title", this returns "X Y". A key with no "=" is skipped, and a value stops at its next
     * "=".
     */
    private String getFileUrlParameter(String param, boolean fallbackToFile) {
        String[] parts = file_.split("\\?");
        if (parts.length <= 1) {
            return fallbackToFile ? file_ : null;
        }
        parts = parts[1].split("&");
        for (String p : parts) {
            String[] keyVal = p.split("=");
            if (keyVal[0].equals(param) && keyVal.length > 1) {
                return HttpUtils.decodeUrl(keyVal[1]);
            }
        }
        return fallbackToFile ? file_ : null;
    }

    /**
     * URL-decodes the path and removes one trailing slash.
     */
    private String decodePath(String path) {
        path = HttpUtils.decodeUrl(path);
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Only YouTube entries get an id, taken from the videoid parameter.
     */
    private void initItemId() {
        itemId_ = null;
        if (type_ == KodiPlaylistEntryType.YOUTUBE) {
            itemId_ = getFileUrlParameter(YOUTUBE_ID, false);
        }
    }

    /**
     * YouTube entries show only their age. Otherwise the parts are joined with " - ": a movie from
     * 1999 with genres Action and Sci-Fi and runtime 8160 gives "1999 - Action, Sci-Fi -
     * 02:16:00".
     */
    public String getSummary() {
        if (youTube_ != null) {
            return youTube_.getAge();
        }
        List<String> summaryParts = new ArrayList<>();
        if (isMovie()) {
            Integer year = getYear();
            if (year != null) {
                summaryParts.add(year + "");
            }
            List<String> genres = getGenres();
            if (genres != null && !genres.isEmpty()) {
                summaryParts.add(StringUtils.join(genres, ", "));
            }
        }
        if (isEpisode() && !StringUtils.isBlank(showTitle_)) {
            summaryParts.add(showTitle_);
        }
        Integer runTime = getRuntime();
        if (runTime != null) {
            // runtime is read as seconds.
            summaryParts.add(KodiPlayerStatus.fromSeconds(runTime).toHHMMSS());
        }
        return StringUtils.join(summaryParts, " - ");
    }

    /**
     * A missing or unreadable "type" counts as not a movie.
     */
    public boolean isMovie() {
        try {
            return json_.getString("type").equals("movie");
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isEpisode() {
        try {
            return json_.getString("type").equals("episode");
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isYouTube() {
        return file_ != null && file_.startsWith(PLUGIN_YOU_TUBE);
    }

    public JSONObject getJSON() {
        return json_;
    }

    public Integer getRuntime() {
        return json_.getInt("runtime");
    }

    public Integer getYear() {
        return json_.getInt("year");
    }

    public List<String> getGenres() {
        JSONArray genres = json_.getJSONArray("genre");
        if (genres == null) {
            return null;
        }
        List<String> gnrs = new ArrayList<>();
        // Each genre element is converted with toString.
        for (Object g : genres.toList()) {
            gnrs.add(g.toString());
        }
        return gnrs;
    }

    /**
     * Uses the YouTube watch count when set, otherwise "playcount", and 0 when that is missing.
     */
    public int getWatchCount() {
        if (youTube_ != null) {
            return youTube_.getWatchCount();
        }
        Integer pc = json_.getInt("playcount");
        return pc == null ? 0 : pc;
    }

    /**
     * Must come after construction, since only these two init methods consult youTube_.
     */
    public void setYouTubeItem(YouTubeItem youTube) {
        youTube_ = youTube;
        initThumbnail();
        initDescription();
    }

}
