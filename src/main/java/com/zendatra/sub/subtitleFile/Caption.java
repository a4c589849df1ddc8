package com.zendatra.sub.subtitleFile;

//SRT Timed text object instance
public class Caption {
    /**
     * Both text fields start empty, so a caption never has null text.
     */
    public String content = ""; //Text format will hold styling information, so no text information on a caption will be erased, but also text will remain unchanged
    public String rawContent = ""; //hold raw srt text (maybe there is some markup that is lost on content
    public Time start, end;
    public Style style;
    public Region region;

    public Caption() {

    }

    @Override
    public String toString() {
        // Prints null for the style when none is set, instead of failing.
        return "Caption{"
                + start + ".." + end + ", " + (style != null ? style.iD : null) + ", " + region + ": " + content + '}';
    }
}
