/*
 * Checks reading subtitle files through TimedTextHelper.getTimedTextResource and the SRT parser's
 * single-line methods. The SRT test writes six cue blocks to a temporary file and checks which
 * cues survive, with their index, millisecond position and duration, text and rewritten form. The
 * VTT test checks dot-separated milliseconds and writing back.
 */
package com.zendatra.subtitlesync.captions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendatra.subtitlesync.captions.io.SrtParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class TimedTextHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsAnSrtFile() throws Exception {
        File srt = folder.newFile("movie.en.srt");
        Files.write(srt.toPath(), ("1\n00:00:01,000 --> 00:00:02,500\nHello\n\n"
                + "2\n00:01:02,500 --> 00:01:04,000\nFirst line\nSecond line\n\n"
                + "3\nnot a time\nLost\n\n"
                + "4\n01:00:00,000 --> 01:00:01,000\nLast\n\n"
                + "5\n01:00:02,000 --> 01:00:03,000\n1984\n\n"
                + "6\n01:00:04,000 --> 01:00:05,000\n\n").getBytes("UTF-8"));

        List<TimedText> cues = TimedTextHelper.getTimedTextResource(srt).getTimedTexts();

        // Six blocks are written, but block 3's time line does not parse and that cue is dropped,
        // so list index 2 holds cue 4 and index 3 holds cue 5.
        assertEquals(5, cues.size());
        // Cue 5's only text line, 1984, is all digits, which getLineType classes as an index, so
        // its text comes out empty like cue 6's.
        assertEquals("", cues.get(3).getText());
        assertEquals("", cues.get(4).getText());
        assertEquals(1, cues.get(0).getIndex());
        assertEquals(1000, cues.get(0).getPosition(), 0);
        // Duration is end minus start: 2500 - 1000 = 1500.
        assertEquals(1500, cues.get(0).getDuration(), 0);
        assertEquals("First line\nSecond line", cues.get(1).getText());
        assertEquals(62500, cues.get(1).getPosition(), 0);
        assertEquals(4, cues.get(2).getIndex());
        assertEquals("01:00:00", cues.get(2).getFormattedTime(0));
        // The argument shifts the position: 62500 - 1500 = 61000 ms, one minute one second,
        // printed without an hours part.
        assertEquals("01:01", cues.get(1).getFormattedTime(-1500));
        assertEquals("2\n00:01:02,500 --> 00:01:04,000\nFirst line\nSecond line\n",
                cues.get(1).toString(Parsers.SRT_PARSER));
    }

    @Test
    public void readsTheDotFormOfAVttFile() throws Exception {
        File vtt = folder.newFile("movie.vtt");
        Files.write(vtt.toPath(), "WEBVTT\n\n1\n00:00:03.250 --> 00:00:04.000\nHi\n".getBytes("UTF-8"));

        TimedTextResource resource = TimedTextHelper.getTimedTextResource(vtt);

        assertEquals(3250, resource.getTimedTexts().get(0).getPosition(), 0);
        assertEquals("WEBVTT\n\n1\n00:00:03.250 --> 00:00:04.000\nHi", resource.toString(Parsers.VTT_PARSER).trim());
        // An empty file with an upper-case extension must give null, not an empty resource.
        assertNull(TimedTextHelper.getTimedTextResource(folder.newFile("movie.SRT")));
    }

    @Test
    public void parsesTimeLinesOrRefusesThem() {
        SrtParser parser = Parsers.SRT_PARSER;
        assertArrayEquals(new long[]{62500, 64000}, parser.extractTimeInterval("00:01:02,500 --> 00:01:04,000"));
        assertArrayEquals(new long[]{62500, 64000}, parser.extractTimeInterval("00:01:02.500 --> 00:01:04.000"));
        assertNull(parser.extractTimeInterval("00:01 --> later"));
        assertEquals(Types.TYPE_INDEX, parser.getLineType("12"));
        assertEquals(Types.TYPE_TIME, parser.getLineType("a --> b"));
        assertEquals(Types.TYPE_CAPTION, parser.getLineType("12 monkeys"));
    }
}
