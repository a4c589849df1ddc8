/*
 * Keeps one shared instance of each parser and maps the numeric type codes, as stored in
 * TimedTextResource, back to them. An unknown code gives null.
 */
package com.zendatra.subtitlesync.captions;

import com.zendatra.subtitlesync.captions.io.Parser;
import com.zendatra.subtitlesync.captions.io.SrtParser;
import com.zendatra.subtitlesync.captions.io.VttParser;

public class Parsers {
	public static final int SRT = 0;
	public static final int VTT = 1;

	public static final SrtParser SRT_PARSER = new SrtParser();
	public static final VttParser VTT_PARSER = new VttParser();

	public static Parser getParser(int type) {
		switch (type) {
			case SRT:
				return SRT_PARSER;
			case VTT:
				return VTT_PARSER;
			default:
				return null;
		}
	}
}
