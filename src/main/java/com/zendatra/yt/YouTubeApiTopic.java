/*
 * Lists the topic filters as a two-level tree: each top-level topic has a null parent and each
 * subtopic points to one of them. getKey supplies the topicId value sent by YouTubeApi.topic.
 * toString(Context) builds a label that prefixes a subtopic with its parent's label.
 */
package com.zendatra.yt;

import android.content.Context;

public enum YouTubeApiTopic implements YouTubeEnum {
    // M - MUSIC
    MUSIC("/m/04rlf", R.string.music),
    /**
     * Each subtopic below passes MUSIC as its parent; a parent must be declared above its
     * children, since an enum constant can only refer to constants already created.
     */
    CHRISTIAN_MUSIC("/m/02mscn", R.string.christian_music, MUSIC),
    CLASSICAL_MUSIC("/m/0ggq0m", R.string.classical_music, MUSIC),
    COUNTRY("/m/01lyv", R.string.country_music, MUSIC),
    ELECTRONIC_MUSIC("/m/02lkt", R.string.electronic_music, MUSIC),
    HIP_HOP_MUSIC("/m/0glt670", R.string.hip_hop_music, MUSIC),
    INDEPENDENT_MUSIC("/m/05rwpb", R.string.independent_music, MUSIC),
    JAZZ("/m/03_d0", R.string.jazz_music, MUSIC),
    MUSIC_OF_ASIA("/m/028sqc", R.string.music_of_asia, MUSIC),
    MUSIC_OF_LATIN_AMERICA("/m/0g293", R.string.music_of_latin_america, MUSIC),
    POP_MUSIC("/m/064t9", R.string.pop_music, MUSIC),
    REGGAE("/m/06cqb", R.string.reggae, MUSIC),
    RHYTHM_AND_BLUES("/m/06j6l", R.string.rythm_and_blues, MUSIC),
    ROCK_MUSIC("/m/06by7", R.string.rock_music, MUSIC),
    SOUL_MUSIC("/m/0gywn", R.string.soul_music, MUSIC),
    // G - GAMING
    GAMING("/m/0bzvm2", R.string.gaming),
    /**
     * Same pattern with GAMING as the parent, so PUZZLE_VIDEO_GAME is labelled with the gaming
     * string, a dash, then its own string.
     */
    ACTION_GAME("/m/025zzc", R.string.action_game, GAMING),
    ACTION_ADVENTURE_GAME("/m/02ntfj", R.string.action_adventure_game, GAMING),
    CASUAL_GAME("/m/0b1vjn", R.string.casual_game, GAMING),
    MUSIC_VIDEO_GAME("/m/02hygl", R.string.music_video_game, GAMING),
    PUZZLE_VIDEO_GAME("/m/04q1x3q", R.string.puzzle_video_game, GAMING),
    RACING_VIDEO_GAME("/m/01sjng", R.string.racing_video_game, GAMING),
    ROLE_PLAYING_VIDEO_GAME("/m/0403l3g", R.string.role_playing_video_game, GAMING),
    SIMULATION_VIDEO_GAME("/m/021bp2", R.string.simulation_video_game, GAMING),
    SPORTS_GAME("/m/022dc6", R.string.sports_game, GAMING),
    STRATEGY_VIDEO_GAME("/m/03hf_rm", R.string.strategy_video_game, GAMING),
    // S - SPORTS
    SPORTS("/m/06ntj", R.string.sports),
    /**
     * Sports subtopics; as in every group, the first argument is the key sent to the API and the
     * second only picks the label.
     */
    AMERICAN_FOOTBALL("/m/0jm_", R.string.americal_football, SPORTS),
    BASEBALL("/m/018jz", R.string.baseball, SPORTS),
    BASKETBALL("/m/018w8", R.string.basketball, SPORTS),
    BOXING("/m/01cgz", R.string.boxing, SPORTS),
    CRICKET("/m/09xp_", R.string.cricket, SPORTS),
    FOOTBALL("/m/02vx4", R.string.football, SPORTS),
    GOLF("/m/037hz", R.string.golf, SPORTS),
    ICE_HOCKEY("/m/03tmr", R.string.ice_hockey, SPORTS),
    MIXED_MARTIAL_ARTS("/m/01h7lh", R.string.mixed_martial_arts, SPORTS),
    MOTORSPORT("/m/0410tth", R.string.motorsport, SPORTS),
    TENNIS("/m/07bs0", R.string.tennis, SPORTS),
    VOLLEYBALL("/m/07_53", R.string.volleyball, SPORTS),
    // E - ENTERTAINMENT
    ENTERTAINMENT("/m/02jjt", R.string.entertainment),
    HUMOR("/m/09kqc", R.string.humor, ENTERTAINMENT),
    MOVIES("/m/02vxn", R.string.movies_cap, ENTERTAINMENT),
    PERFORMING_ARTS("/m/05qjc", R.string.performing_arts, ENTERTAINMENT),
    PROFESSIONAL_WRESTLING("/m/066wd", R.string.professional_wrestling, ENTERTAINMENT),
    TV_SHOWS("/m/0f2f9", R.string.tv_shows, ENTERTAINMENT),
    // L - LIFESTYLE
    LIFESTYLE("/m/019_rr", R.string.lifestyle),
    FASHION("/m/032tl", R.string.fashion, LIFESTYLE),
    FITNESS("/m/027x7n", R.string.fitness, LIFESTYLE),
    FOOD("/m/02wbm", R.string.food, LIFESTYLE),
    HOBBY("/m/03glg", R.string.hobby, LIFESTYLE),
    PETS("/m/068hy", R.string.pets, LIFESTYLE),
    /**
     * toString(Context) shows the beauty string, so this constant's name never reaches the label.
     */
    PHYSICAL_ATTRACTIVENESS__BEAUTY_("/m/041xxh", R.string.beauty, LIFESTYLE),
    TECHNOLOGY("/m/07c1v", R.string.technology, LIFESTYLE),
    TOURISM("/m/07bxq", R.string.tourism, LIFESTYLE),
    VEHICLES("/m/07yv9", R.string.vehicles, LIFESTYLE),
    // S - SOCIETY
    SOCIETY("/m/098wr", R.string.society),
    BUSINESS("/m/09s1f", R.string.business, SOCIETY),
    HEALTH("/m/0kt51", R.string.health, SOCIETY),
    MILITARY("/m/01h6rj", R.string.military, SOCIETY),
    POLITICS("/m/05qt0", R.string.politics, SOCIETY),
    RELIGION("/m/06bvp", R.string.religion, SOCIETY),
    // O - OTHER
    OTHER("/m/01k8wb", R.string.other),
    /**
     * KNOWLEDGE carries the same key as its parent OTHER, so both put the same topicId in the
     * request; only toString(Context) tells them apart.
     */
    KNOWLEDGE("/m/01k8wb", R.string.knowledge, OTHER);

    /**
     * The string sent as topicId.
     */
    private String key_;
    private int display_;
    /**
     * Null for top-level topics; labels use one level of nesting, since toString reads the
     * parent's plain label rather than the parent's toString.
     */
    private YouTubeApiTopic parent_;

    /**
     * Constructor for top-level topics; delegates with a null parent.
     */
    YouTubeApiTopic(String key, int display) {
        this(key, display, null);
    }

    YouTubeApiTopic(String key, int display, YouTubeApiTopic parent) {
        key_ = key;
        display_ = display;
        parent_ = parent;
    }

    public String getDisplay(Context context) {
        return context.getString(display_);
    }

    public String toString(Context context) {
        if (parent_ != null) {
            // Example: ROCK_MUSIC gives the music label, " - ", then the rock music label, while
            // MUSIC gives just its own label.
            return parent_.getDisplay(context) + " - " + getDisplay(context);
        }
        return getDisplay(context);
    }

    public String getKey() {
        return key_;
    }
}
