package com.zendatra.subtitlesync.captions;

import com.zendatra.kodi.KodiPlayerStatus;
import com.zendatra.subtitlesync.captions.io.Parser;

import java.io.Serializable;

/**
 * One caption: its number in the file, its text, and its start and duration in milliseconds.
 */
public class TimedText implements Serializable {
	private int id;
	private int index;
	private String text;
	/**
	 * Start and duration in milliseconds, kept as double.
	 */
	private double position;
	private double duration;

	public TimedText(int id, int index, String text, double position, double duration) {
		this.id = id;
		this.index = index;
		this.text = text;
		this.position = position;
		this.duration = duration;
	}

	public int getIndex() {
		return index;
	}

	public String getText() {
		return text;
	}

	public double getPosition() {
		return position;
	}

	public double getDuration() {
		return duration;
	}

	/**
	 * The start shifted by offset milliseconds, as "mm:ss", or "hh:mm:ss" from the first hour on;
	 * a start shifted before zero shows as zero.
	 */
	public String getFormattedTime(long offset) {
		// The fraction is dropped before the offset is added: 65400.7 with an offset of -5000
		// gives 60400 ms.
		return new KodiPlayerStatus.KodiPlayerTime(Math.max(0, (long) position + offset)).toHHMMSS();
	}

	/**
	 * The caption written in the parser's format: index line, time line, then the text.
	 */
	public String toString(Parser parser) {
		// The end is start plus duration, e.g. a start of 62500 and a duration of 1500 write an
		// end of 64000.
		return parser.getIndexLine(index) + parser.getTimeLine(position, position + duration)
				+ parser.getCaptionLine(text);
	}
}
