package com.zendatra.sub.subtitleFile;

/**
 * The screen area of a caption; SRT files carry none.
 */
public class Region {
}
