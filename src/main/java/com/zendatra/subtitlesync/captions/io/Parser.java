package com.zendatra.subtitlesync.captions.io;

/**
 * A subtitle format: it sorts input lines by kind and writes captions back out in that format.
 */
public abstract class Parser {
	/**
	 * Get the type of the parser.
	 *
	 * @return the type - see {@link com.zendatra.subtitlesync.captions.Parsers}
	 */
	public abstract int getType();

	/**
	 * Get the type of the line - see {@link com.zendatra.subtitlesync.captions.Types}.
	 *
	 * @param line the line, to get the type for.
	 * @return the type of the line.
	 */
	public abstract int getLineType(String line);

	/**
	 * Get the time interval from a line.
	 * The interval is in the form of [start, end].
	 *
	 * @param line the line to extract the time interval from.
	 * @return the time interval.
	 */
	public abstract long[] extractTimeInterval(String line);

	/**
	 * Get the index line.
	 *
	 * @param index the index to use.
	 * @return the index line.
	 */
	public abstract String getIndexLine(int index);

	/**
	 * Get the time line - usually before the subtitles.
	 *
	 * @param start the start of the interval.
	 * @param end   the end of the interval.
	 * @return the time line.
	 */
	public abstract String getTimeLine(double start, double end);

	/**
	 * Get the caption line - usually after the time line.
	 *
	 * @param line the subtitle.
	 * @return the line.
	 */
	public abstract String getCaptionLine(String line);

	/**
	 * Get the header.
	 *
	 * @return the header.
	 */
	public abstract String getHeader();

	/**
	 * Get the decimal symbol.
	 *
	 * @return the decimal symbol.
	 */
	public String getDecimalSymbol() {
		return ".";
	}
}
