/*
 * Holds captions as a list in the order they were read, together with the code of the parser that
 * produced them. It can write them back in that format and find the caption shown at a given time.
 */
package com.zendatra.subtitlesync.captions;

import com.zendatra.subtitlesync.captions.io.Parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * TimedTextResource contains the captions.
 */
public class TimedTextResource implements Serializable {
    private ArrayList<TimedText> list;
    private String name = "Unknown";
    private int parserType;

    public TimedTextResource(Map<Double, TimedText> timedTextMap) {
        // The map values are copied into a new list in the map's iteration order.
        list = new ArrayList<>(timedTextMap.values());
    }

    public TimedTextResource(Map<Double, TimedText> map, int parserType) {
        this(map);
        this.parserType = parserType;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The stored type code picks the parser. trim removes the trailing newline left after the
        // last caption.
        return toString(Parsers.getParser(parserType)).trim();
    }

    /**
     * This is a linear scan with both ends inclusive. A caption at position 10 with duration 2
     * matches 12 but not 12.1. Where two captions touch, the one earlier in the list wins.
     */
    public TimedText getNextTimedText(Double timePosition) {
        for (TimedText timedText : list) {
            if (timePosition >= timedText.getPosition() && timePosition <= timedText.getPosition() + timedText.getDuration()) {
                return timedText;
            }
        }
        return null;
    }

    public String toString(Parser parser) {
        StringBuilder stringBuilder = new StringBuilder(parser.getHeader());
        for (TimedText timedText : list) {
            stringBuilder.append(timedText.toString(parser));
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

    public ArrayList<TimedText> getTimedTexts() {
        // This returns the internal list itself, so changes to it change this resource.
        return list;
    }

    public String getName() {
        return name;
    }
}
