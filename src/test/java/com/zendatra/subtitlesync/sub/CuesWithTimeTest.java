/*
 * Checks how CuesWithTime chooses the cue showing at a time and how it groups cues into time
 * ranges; every cue lasts 1 s and the one at 12 s is blank.
 */
package com.zendatra.subtitlesync.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zendatra.subtitlesync.captions.TimedText;

import org.junit.Test;

import java.util.List;

public class CuesWithTimeTest {
    private final TimedText a = new TimedText(0, 1, "a", 10000, 1000);
    private final TimedText blank = new TimedText(0, 2, " ", 12000, 1000);
    private final TimedText b = new TimedText(0, 3, "b", 14000, 1000);
    private final TimedText c = new TimedText(0, 4, "c", 30000, 1000);

    private CuesWithTime cues(TimedText... list) {
        CuesWithTime cues = new CuesWithTime();
        for (TimedText cue : list) cues.add(cue);
        return cues;
    }

    @Test
    public void getCueAtTakesTheLastNonBlankCueBeforeTheShiftedTime() {
        CuesWithTime cues = cues(a, blank, b, c);

        // At 13000 the latest earlier cue is the blank one, which is skipped in favour of a; a cue
        // starting exactly at 10000 does not count as before it.
        assertSame(a, cues.getCueAt(13000));
        assertNull(cues.getCueAt(10000));

        // An offset of 2.0 moves every cue 2000 ms earlier: b sits at 12000, and a, now at 8000,
        // is again not before 8000.
        cues.setOffset(2.0);
        assertSame(b, cues.getCueAt(12500));
        assertNull(cues.getCueAt(8000));
        assertEquals(12000, cues.getPosition(b));
    }

    @Test
    public void timeRangesStartEarlyAndJoinCloseCues() {
        List<CuesWithTime.TimeRange> ranges = cues(a, b, c).getTimeRanges();

        // Ranges begin 1000 ms before a cue and end 500 ms after it; a and b, 3 s apart, join into
        // 9000 to 15500, while c, 15 s after b ends, stands alone.
        assertEquals(2, ranges.size());
        assertEquals(9000, ranges.get(0).start);
        assertEquals(15500, ranges.get(0).end);
        assertEquals(29000, ranges.get(1).start);
        assertEquals(31500, ranges.get(1).end);
    }
}
