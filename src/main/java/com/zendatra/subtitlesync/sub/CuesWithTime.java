/*
 * Keeps subtitle cues in list order and places them on the playback clock by adding a shared
 * millisecond offset to each start. setCurrentTime picks the active cue index from the playback
 * time, and getCueMatching makes filtered copies that point back to the full list. That full list
 * supplies each cue's successor when getTimeRanges builds the spans to play and merges them.
 */
package com.zendatra.subtitlesync.sub;

import com.zendatra.subtitlesync.captions.TimedText;
import com.zendatra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CuesWithTime extends ArrayList<TimedText> {
    private static final long PRE_TIME = 1000;
    private static final long AFTER_TIME = 1500;
    private static final long MAX_AFTER_TIME = 3000;
    private static final long MAX_JOIN_TIME = 5 * 1000;
    private static final int SECOND = 1000;
    private static final long CUE_PRE_TIME = SECOND / 4;

    private Integer active_ = null;
    private String filter_;
    private long offset_ = 0;
    private TimedText highlight_;
    private CuesWithTime allCues_;

    /**
     * Gives the last non-blank cue in list order whose shifted start is strictly before time, or
     * null when there is none.
     */
    public TimedText getCueAt(long time) {
        TimedText prevCue = null;
        for (int i = 0; i < size(); i++) {
            TimedText cue = get(i);
            if (StringUtils.isBlank(cue.getText())) {
                continue;
            }
            if (getPosition(cue) < time) {
                prevCue = cue;
            }
        }
        return prevCue;
    }

    public long getPosition(TimedText cue) {
        return (long) (cue.getPosition() + offset_);
    }

    /**
     * Looks 250 ms ahead, and drops the cue once time is over 3000 ms past its start: with offset
     * 0 and a cue at 10000, time 9800 tests 10050 and activates the cue, while time 13100 is 3100
     * past its start and clears it.
     */
    public void setCurrentTime(long time) {
        TimedText cue = getCueAt(time + CUE_PRE_TIME);
        active_ = cue == null ? null : cue.getIndex();
        if (cue != null && (time - (cue.getPosition() + offset_)) > MAX_AFTER_TIME) {
            active_ = null;
        }
    }

    public Integer getActive() {
        return active_;
    }

    public CuesWithTime getCueMatching(String filter) {
        CuesWithTime data = new CuesWithTime();
        data.setAllCues(this);
        // A blank filter gives an empty list, not a copy of this one.
        if (StringUtils.isBlank(filter)) {
            return data;
        }
        for (int i = 0; i < size(); i++) {
            TimedText cue = get(i);
            if (StringUtils.isBlank(cue.getText())) {
                continue;
            }
            String lowerFilter = filter.toLowerCase();
            if (cue.getText().toLowerCase().contains(lowerFilter)) {
                data.add(cue);
            }
        }
        return data;
    }

    @Override
    public int indexOf(Object o) {
        int indexOf = super.indexOf(o);
        if (indexOf != -1 || !(o instanceof TimedText)) {
            return indexOf;
        }

        // When no equal object is present, falls back to a cue with the same shifted start and
        // text; the scan stops at the first cue that starts later.
        TimedText cue = (TimedText) o;
        for (int i = 0; i < size(); i++) {
            TimedText itemCue = get(i);

            if (getPosition(itemCue) > getPosition(cue)) {
                break;
            }

            if (getPosition(itemCue) == getPosition(cue) && itemCue.getText().equals(cue.getText())) {
                return i;
            }
        }

        return indexOf;
    }

    public String getFilter() {
        return filter_;
    }

    public void setFilter(String filter) {
        filter_ = filter;
    }

    public void setHighlight(TimedText cue) {
        highlight_ = cue;
    }

    public TimedText getHighlight() {
        return highlight_;
    }

    /**
     * Spans run from 1000 ms before each start to getEndTimeForCue, and a span starting within
     * 5000 ms of the open range's end extends that range. For example, cues at 10000 and 16000
     * span from 9000 and 15000, the first ends at 11500, the gap is 3500, and so they form one
     * range.
     */
    public List<TimeRange> getTimeRanges() {
        List<TimeRange> ranges = new ArrayList<>();
        TimeRange range = null;
        for (int i = 0; i < size(); i++) {
            TimedText cue = get(i);
            TimeRange rangeCurrent = new TimeRange();
            rangeCurrent.start = getPosition(cue) - PRE_TIME;
            rangeCurrent.end = getEndTimeForCue(cue);
            if (range == null) {
                range = rangeCurrent;
                continue;
            }
            if (rangeCurrent.start <= range.end) {
                range.end = rangeCurrent.end;
            } else {
                if (rangeCurrent.start - range.end <= MAX_JOIN_TIME) {
                    range.end = rangeCurrent.end;
                } else {
                    ranges.add(range);
                    range = rangeCurrent;
                }
            }
        }
        if (range != null) {
            ranges.add(range);
        }
        return ranges;
    }

    /**
     * A cue ends 1500 ms after its start, unless the next cue of the full list starts less than
     * 3000 ms after that; then it ends 1 ms before that cue, so a cue at 10000 with the next at
     * 13000 ends at 12999.
     */
    private long getEndTimeForCue(TimedText cue) {
        TimedText nextCue = getNextCue(cue);
        long endTime = getPosition(cue) + AFTER_TIME;
        if (nextCue == null) {
            return endTime;
        }
        if (getPosition(nextCue) - endTime < MAX_AFTER_TIME) {
            endTime = getPosition(nextCue);
            endTime--;
        }
        return endTime;
    }

    private TimedText getNextCue(TimedText cue) {
        int index = getAllCues().indexOf(cue) + 1;
        if (index == 0 || index >= getAllCues().size()) {
            return null;
        }
        return getAllCues().get(index);
    }

    public void setOffset(double offset) {
        // Seconds are negated into milliseconds: 1.5 gives -1500, which moves a cue at 10000 to
        // 8500.
        offset_ = -(long) (offset * 1000);
    }

    public long getOffset() {
        return offset_;
    }

    public void setAllCues(CuesWithTime allCues) {
        allCues_ = allCues;
    }

    public CuesWithTime getAllCues() {
        return allCues_ == null ? this : allCues_;
    }

    public static class TimeRange {
        public long start;
        public long end;
    }
}
