package com.zendatra.sub.subtitleFile;

/**
 * A named caption style; SRT files carry none.
 */
public class Style {
    /**
     * Stays null until set.
     */
    public String iD;
}
