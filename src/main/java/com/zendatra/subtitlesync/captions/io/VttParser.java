/*
 * Handles WebVTT files: it reuses SrtParser but reports the VTT type code and writes a WEBVTT
 * header.
 */
package com.zendatra.subtitlesync.captions.io;

import com.zendatra.subtitlesync.captions.Parsers;

/**
 * Parser for the WebVTT subtitle files.
 */
public class VttParser extends SrtParser {
	@Override
	public int getType() {
		return Parsers.VTT;
	}
	
	@Override
	public String getHeader() {
		return "WEBVTT\n\n";
	}

	@Override
	public String getDecimalSymbol() {
		return ".";
	}
}
