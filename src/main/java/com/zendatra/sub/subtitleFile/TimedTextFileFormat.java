/*
 * Contract for a subtitle format: parseFile reads a named stream into a TimedTextObject, and
 * toFile renders one back.
 */
package com.zendatra.sub.subtitleFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implemented by each subtitle file format.
 */
public interface TimedTextFileFormat {

	Object toFile(TimedTextObject tto);
	
	TimedTextObject parseFile(String fileName, InputStream is) throws IOException, FatalParsingException;

}
