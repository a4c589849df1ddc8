package com.zendatra.kodi;

import com.zendatra.json.JSONObject;
import com.zendatra.util.HttpUtils;
import com.zendatra.util.StringUtils;

public class KodiUtils {
	private static final String IMAGE = "image://";
	public static String ERROR = "error";
	
	public static boolean isError(JSONObject jsonError) {
		// A missing reply counts as an error too.
		return jsonError == null || jsonError.has(ERROR);
	}
	
	public static boolean isAuthenticationError(JSONObject jsonError) {
		return jsonError != null && jsonError.has(ERROR) && jsonError.getInt(ERROR, null) == KodiPlayerTask.SC_UNAUTHORIZED;
	}
	
	public static boolean isNotRunning(JSONObject jsonError) {
		return jsonError != null && jsonError.has(ERROR) && jsonError.getInt(ERROR, null) == KodiPlayerTask.NOT_RUNNING;
	}
	
	public static String getFullTitle(JSONObject json) {
		// Built from the inside out: title, or the file name when blank, then the season/episode
		// tag, then the show title in front, giving e.g. Show - S01E03 - Pilot.
		String title = json.getString("title", null);
		if (StringUtils.isBlank(title)) {
			title = getFilename(json);
		}

		String ep = getSeasonEpisode(json);
		if (!StringUtils.isBlank(ep)) {
			title = ep + " - " + title;
		}

		String showTitle = json.getString("showtitle", null);
		if (!StringUtils.isBlank(showTitle)) {
			title = showTitle + " - " + title;
		}

		return title;
	}

	private static String getFilename(JSONObject params) {
		String name = params.getString("file", null);
		if (StringUtils.isBlank(name)) {
			return "";
		}

		// Keeps only the part after the last slash; a name without a slash is returned whole.
		int index = name.lastIndexOf("/");
		if (index == -1) {
			return name;
		} else {
			index++;
			return name.substring(index);
		}
	}

	public static String getSeasonEpisode(JSONObject params) {
		Integer ep = params.getInt("episode", null);
		Integer season = params.getInt("season", null);

		if (isValidSeasonEp(season) && isValidSeasonEp(ep)) {
			// Season 1, episode 3 gives S01E03; with only the episode valid, Ep. 03; with no valid
			// episode, null.
			return String.format("S%02dE%02d", season, ep);
		} else if (isValidSeasonEp(ep)) {
			return String.format("Ep. %02d", ep);
		} else {
			return null;
		}
	}

	private static boolean isValidSeasonEp(Integer seasonOrEp) {
		// Zero counts as valid; only null and negative numbers are rejected.
		return seasonOrEp != null && seasonOrEp > -1;
	}

	public static String getUrl(KodiHost server, String path) {
		if (StringUtils.isBlank(path)) {
			return "";
		}

		String realPath = decodeUrl(path);
		if (realPath.startsWith("http")) {
			return realPath;
		}

		if (server == null) {
			// Encoding turns slashes into %2F, which is turned back into / so the path keeps its
			// folders; without a server the result is a root-relative path.
			return ("/" + HttpUtils.encodeUrl20(realPath)).replaceAll("%2F", "/");
		}

		return String.format("http://%s/vfs/%s", server.getUrlWithPass(),
				HttpUtils.encodeUrl20(realPath)).replaceAll("%2F", "/");
	}
	
	public static String getUrlWithoutCredentials(KodiHost server, String path) {
		String realPath = decodeUrl(path);
		if (realPath.startsWith("http")) {
			return realPath;
		}
		return String.format("http://%s/vfs/%s", server.getUrl(), HttpUtils.encodeUrl20(realPath)).replaceAll("%2F", "/");
	}

	private static String decodeUrl(String url) {
		String realUrl = url;
		if (realUrl.startsWith(IMAGE)) {
			realUrl = realUrl.substring(IMAGE.length());
		}

		return decodePath(realUrl);
	}
	
	private static String decodePath(String url) {
		String decodedUrl = HttpUtils.decodeUrl(url);
		
		// remove trailing slash from decoded Url
		if (decodedUrl.endsWith("/")) {
			return decodedUrl.substring(0, decodedUrl.length() - 1);
		}
		
		return decodedUrl;
	}
}
