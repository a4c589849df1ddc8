package com.zendatra.sub.subtitleFile;

/**
 * A point in a subtitle file, in milliseconds from its start.
 */
public class Time {
    private int mseconds;

    /**
     * An int of milliseconds covers up to about 24.8 days.
     */
    public Time(int mseconds) {
        this.mseconds = mseconds;
    }

    public int getMseconds() {
        return mseconds;
    }

    @Override
    public String toString() {
        return mseconds + " ms";
    }
}
