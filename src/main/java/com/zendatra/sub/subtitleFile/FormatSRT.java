package com.zendatra.sub.subtitleFile;

import com.zendatra.subtitlesync.captions.Parsers;
import com.zendatra.subtitlesync.captions.TimedText;
import com.zendatra.subtitlesync.captions.TimedTextHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SubRip format, read and written through the app's SrtParser.
 */
public class FormatSRT implements TimedTextFileFormat {

    /**
     * Reads the stream in the platform charset; an entry whose time line does not parse is left
     * out.
     */
    @Override
    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // The whole stream is read before parsing starts; it is not closed here.
        for (int len; (len = is.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }

        TimedTextObject tto = new TimedTextObject();
        for (TimedText timedText : TimedTextHelper.getTimedTextResource(out.toString(), Parsers.SRT_PARSER).getTimedTexts()) {
            Caption caption = new Caption();
            // Positions are double milliseconds; the cast drops any fraction.
            caption.start = new Time((int) timedText.getPosition());
            caption.end = new Time((int) (timedText.getPosition() + timedText.getDuration()));
            caption.content = timedText.getText();
            caption.rawContent = timedText.getText();
            // Keyed by start, so a later caption with the same start replaces the earlier one.
            tto.captions.put(caption.start.getMseconds(), caption);
        }
        return tto;
    }

    /**
     * The captions as SRT text, numbered from 1 in order of their start.
     */
    @Override
    public Object toFile(TimedTextObject tto) {
        StringBuilder srt = new StringBuilder();
        int index = 1;
        // The TreeMap gives the captions in ascending start order, and the numbering follows that
        // order.
        for (Caption caption : tto.captions.values()) {
            int start = caption.start.getMseconds();
            // id 0 is not written; the duration is end minus start, so the same end is written
            // back.
            srt.append(new TimedText(0, index++, caption.content, start, caption.end.getMseconds() - start)
                    .toString(Parsers.SRT_PARSER)).append("\n");
        }
        return srt.toString();
    }
}
