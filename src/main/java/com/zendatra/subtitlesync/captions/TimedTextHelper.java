/*
 * Reads subtitle text into a TimedTextResource. getParser picks a parser from the file extension.
 * read asks that parser to classify each line, takes the time interval from the line after each
 * index, and joins the caption lines of each index. It then builds one TimedText per timed index.
 * Both loaders return null when no parser fits or reading fails.
 */
package com.zendatra.subtitlesync.captions;

import com.zendatra.subtitlesync.captions.io.Parser;
import com.zendatra.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class TimedTextHelper {
	/**
	 * A null parser gives an empty map rather than an exception.
	 */
	private static Map<Double, TimedText> read(InputStream input, Parser parser) throws IOException {
		Scanner s = new Scanner(input);
		if (parser == null) {
			System.err.println("Invalid parser");
			return Collections.emptyMap();
		}

		// Create a map for all entries
		Map<Integer, Long[]> timeMap = new LinkedHashMap<>();
		// Create a map for all captions
		Map<Integer, String> textMap = new LinkedHashMap<>();
		// Create a list of all timed texts
		Map<Double, TimedText> timedTextMap = new LinkedHashMap<>();
		// Read the file and get all the captions
		int idx = 0;
		// Caption lines that come before any index line are grouped under index 0.
		while (s.hasNextLine()) {
			String line = s.nextLine().trim();

			// Skip blank lines
			if (StringUtils.isBlank(line)) {
				continue;
			}

			// Get each line type
			int type = parser.getLineType(line);
			if (type == Types.TYPE_INDEX) {
				idx = Integer.parseInt(line);

				// Get the time interval for the code
				long[] interval = parser.extractTimeInterval(s.nextLine());
				if (interval != null) {
					timeMap.put(idx, new Long[]{interval[0], interval[1]});
				}
			} else if (type == Types.TYPE_CAPTION) {
				String caption = textMap.containsKey(idx) ? textMap.get(idx) : "";
				// Caption lines are joined with newlines. For example, "Hello" then "World" gives
				// "\nHello", trimmed to "Hello", and then "Hello\nWorld".
				textMap.put(idx, caption.concat("\n").concat(line).trim());
			}
		}

		// Now create all the Timed Text objects
		for (int index : timeMap.keySet()) {
			Long[] timeLine = timeMap.get(index);
			// The duration is end minus start. For example, the interval [1000, 3500] gives start
			// 1000 and duration 2500. An index without captions gets an empty string.
			TimedText timedText = new TimedText(0, index, textMap.containsKey(index) ? textMap.get(index) : "", timeLine[0], timeLine[1] - timeLine[0]);
			// Entries with the same position collapse to the later one.
			timedTextMap.put(timedText.getPosition(), timedText);
		}

		return timedTextMap;
	}

	public static Parser getParser(File file) {
		String name = file.getName();
		// For example, "movie.en.srt" gives "srt". ".srt", with its dot at index 0, gives null,
		// and the match is case-sensitive.
		String extension = name.lastIndexOf(".") > 0 ? name.substring(name.lastIndexOf(".") + 1) : null;

		Parser parser = null;
		if (extension != null) {
			switch (extension) {
				case "srt":
					parser = Parsers.SRT_PARSER;
					break;
				case "vtt":
					parser = Parsers.VTT_PARSER;
					break;
			}
		}

		return parser;
	}

	public static TimedTextResource getTimedTextResource(File subtitleFile) {
		Parser parser = getParser(subtitleFile);
		if (parser == null) {
			return null;
		}

		try (FileInputStream input = new FileInputStream(subtitleFile)) {
			return new TimedTextResource(read(input, parser), parser.getType());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static TimedTextResource getTimedTextResource(String text, Parser parser) {
		try {
			// getBytes and the Scanner both use the platform's default charset.
			return new TimedTextResource(read(new ByteArrayInputStream(text.getBytes()), parser), parser.getType());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
