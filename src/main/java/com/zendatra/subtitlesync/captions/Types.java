/*
 * Line kinds returned by Parser.getLineType and checked by TimedTextHelper's reader.
 */
package com.zendatra.subtitlesync.captions;

public class Types {
	public static final int TYPE_INDEX = 0;
	public static final int TYPE_TIME = 1;
	public static final int TYPE_CAPTION = 2;
}
