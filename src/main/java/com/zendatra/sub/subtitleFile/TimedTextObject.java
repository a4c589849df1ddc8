package com.zendatra.sub.subtitleFile;

import java.util.TreeMap;

/**
 * The captions of one subtitle file, sorted by their start in milliseconds.
 */
public class TimedTextObject {
    /**
     * Keyed by start in ms, so two captions with the same start cannot both be kept.
     */
    public TreeMap<Integer, Caption> captions = new TreeMap<>();
}
