/*
 * Holds the state of a player as read from a JSON status object: playlist position and id, speed,
 * repeat mode, shuffle flag, and current and total play time. Times are kept as KodiPlayerTime,
 * which splits a duration into hours, minutes, seconds and milliseconds and can rebuild the total,
 * add seconds and format itself. A null JSON object leaves every field at its default, such as
 * zero times and repeat "off".
 */
package com.zendatra.kodi;

import com.zendatra.json.JSONObject;

public class KodiPlayerStatus {

    public static class KodiPlayerTime {
        private int milliseconds_;
        private int seconds_;
        private int minutes_;
        private int hours_;

        /**
         * Missing parts of the time object default to 0.
         */
        KodiPlayerTime(JSONObject json) {
            milliseconds_ = json.getInt("milliseconds", 0);
            seconds_ = json.getInt("seconds", 0);
            minutes_ = json.getInt("minutes", 0);
            hours_ = json.getInt("hours", 0);
        }

        /**
         * Splits a total into parts. For example, 3723456 ms gives 456 ms, 3 s, 2 min and 1 h.
         * Hours are not wrapped, so 25 hours stays 25.
         */
        public KodiPlayerTime(long milliseconds) {
            milliseconds_ = (int) (milliseconds % 1000);
            seconds_ = (int) ((milliseconds / 1000) % 60);
            minutes_ = (int) ((milliseconds / (1000 * 60)) % 60);
            hours_ = (int) ((milliseconds / (1000 * 60 * 60)));
        }

        public KodiPlayerTime(int hours, int minutes, int seconds, int milliseconds) {
            milliseconds_ = milliseconds;
            seconds_ = seconds;
            minutes_ = minutes;
            hours_ = hours;
        }

        /**
         * The sum uses int arithmetic, so it only holds totals up to Integer.MAX_VALUE
         * milliseconds, about 596 hours.
         */
        public int getTotalMilliseconds() {
            return milliseconds_ +
                    seconds_ * 1000 +
                    minutes_ * 60 * 1000 +
                    hours_ * 60 * 60 * 1000;
        }

        public int getHours() {
            return hours_;
        }

        public int getMilliseconds() {
            return milliseconds_;
        }

        public int getMinutes() {
            return minutes_;
        }

        public int getSeconds() {
            return seconds_;
        }

        public JSONObject toJSON() {
            JSONObject obj = new JSONObject();
            obj.put("milliseconds", milliseconds_);
            obj.put("seconds", seconds_);
            obj.put("minutes", minutes_);
            obj.put("hours", hours_);
            return obj;
        }

        /**
         * Goes through the total and the splitting constructor, so overflow carries into the next
         * unit: 00:00:50 plus 20 seconds gives 00:01:10.
         */
        public KodiPlayerTime addSeconds(int seconds) {
            return new KodiPlayerTime(getTotalMilliseconds() + seconds * 1000);
        }

        /**
         * Seconds and milliseconds are left out.
         */
        public String toHHMM() {
            return String.format("%02d:%02d", getHours(), getMinutes());
        }

        /**
         * Hours appear only when non-zero: 5 min 7 s gives "05:07", and 1 h 5 min 7 s gives
         * "01:05:07".
         */
        public String toHHMMSS() {
            if (getHours() > 0) {
                return String.format("%02d:%02d:%02d", getHours(), getMinutes(), getSeconds());
            }
            return String.format("%02d:%02d", getMinutes(), getSeconds());
        }

        @Override
        public String toString() {
            return String.format("%02d:%02d:%02d",
                    getHours(), getMinutes(), getSeconds());
        }
    }

    /**
     * These defaults stand when the constructor gets null JSON.
     */
    private Integer playlistPosition_ = 0;
    private Integer playlistId_ = 0;
    private int speed_ = 0;
    private String repeat_ = "off";
    private boolean shuffle_ = false;
    private KodiPlayerTime position_ = new KodiPlayerTime(0);
    private KodiPlayerTime total_ = new KodiPlayerTime(0);

    public KodiPlayerStatus(JSONObject json) {
        if (json == null) {
            return;
        }
        playlistPosition_ = json.getInt("position");
        playlistId_ = json.getInt("playlistid");
        speed_ = json.getInt("speed", 0);
        repeat_ = json.getString("repeat");
        shuffle_ = json.getBoolean("shuffled");
        // "time" is the current position and "totaltime" is the length of the item.
        position_ = new KodiPlayerTime(json.getJSONObject("time"));
        total_ = new KodiPlayerTime(json.getJSONObject("totaltime"));
    }

    public Integer getPlaylistPosition() {
        return playlistPosition_;
    }

    public Integer getPlaylistId() {
        return playlistId_;
    }

    public Integer getSpeed() {
        return speed_;
    }

    public String getRepeat() {
        return repeat_;
    }

    public boolean isShuffle() {
        return shuffle_;
    }

    public KodiPlayerTime getPosition() {
        return position_;
    }

    public KodiPlayerTime getTotal() {
        return total_;
    }

    /**
     * Carries whole hours out of the minutes: 135 gives 2 h 15 min, with seconds and milliseconds
     * at zero.
     */
    public static KodiPlayerTime fromMinutes(int minutes) {
        int hours = minutes / 60;
        minutes = minutes % 60;
        return new KodiPlayerTime(hours, minutes, 0, 0);
    }

    public static KodiPlayerTime fromSeconds(int seconds) {
        // seconds * 1000 is computed as an int before being widened to long.
        return new KodiPlayerTime(seconds * 1000);
    }

}
