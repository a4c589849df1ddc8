/*
 * Reads and writes SubRip text. getLineType sorts each line into an index, time or caption line by
 * its shape. extractTimeInterval turns a time line into start and end milliseconds. The get*Line
 * methods build the same lines back, with formatTime writing the milliseconds.
 */
package com.zendatra.subtitlesync.captions.io;

import com.zendatra.subtitlesync.captions.Parsers;
import com.zendatra.subtitlesync.captions.Types;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for the SubRip (.srt) subtitle files.
 */
public class SrtParser extends Parser {
	/**
	 * "hh:mm:ss,ttt --> hh:mm:ss,ttt"; the hours may be left out, and "." may stand for ",".
	 */
	private static final String TIME = "(?:(\\d+):)?(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})";
	/**
	 * Each TIME holds four groups: hours, minutes, seconds and fraction. Groups 1 to 4 are
	 * therefore the start time and 5 to 8 the end time.
	 */
	private static final Pattern INTERVAL = Pattern.compile(TIME + "\\s*-->\\s*" + TIME);

	@Override
	public int getType() {
		return Parsers.SRT;
	}

	@Override
	public int getLineType(String line) {
		// A line made only of digits is an index line; a blank line matches none of the patterns
		// and falls through to caption.
		if (line.matches("\\d+")) {
			return Types.TYPE_INDEX;
		}
		// Any line holding the arrow counts as a time line, even one that INTERVAL later fails to
		// match.
		if (line.contains("-->")) {
			return Types.TYPE_TIME;
		}
		return Types.TYPE_CAPTION;
	}

	/**
	 * "00:01:02,500 --> 00:01:04,000" gives {62500, 64000}; a line that does not parse gives null.
	 */
	@Override
	public long[] extractTimeInterval(String line) {
		Matcher m = INTERVAL.matcher(line.trim());
		// find rather than matches, so text after the end time does not stop the match.
		if (!m.find()) {
			return null;
		}
		return new long[]{toMs(m, 1), toMs(m, 5)};
	}

	private long toMs(Matcher m, int group) {
		long hours = m.group(group) == null ? 0 : Long.parseLong(m.group(group));
		long minutes = Long.parseLong(m.group(group + 1));
		long seconds = Long.parseLong(m.group(group + 2));
		// "5" after the separator means 500 ms, as in "00:00:01,5".
		String fraction = (m.group(group + 3) + "00").substring(0, 3);
		// "01:02:03,5" gives the fraction "500" and ((1*60+2)*60+3)*1000+500 = 3723500.
		return ((hours * 60 + minutes) * 60 + seconds) * 1000 + Long.parseLong(fraction);
	}

	@Override
	public String getIndexLine(int index) {
		return index + "\n";
	}

	@Override
	public String getTimeLine(double start, double end) {
		return formatTime((long) start) + " --> " + formatTime((long) end) + "\n";
	}

	private String formatTime(long ms) {
		// 3723500 prints as "01:02:03,500". Hours are not wrapped, so 100 hours prints three
		// digits.
		return String.format("%02d:%02d:%02d%s%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60,
				getDecimalSymbol(), ms % 1000);
	}

	@Override
	public String getCaptionLine(String line) {
		return line + "\n";
	}

	@Override
	public String getHeader() {
		return "";
	}

	@Override
	public String getDecimalSymbol() {
		return ",";
	}
}
