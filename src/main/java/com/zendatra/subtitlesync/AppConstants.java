/*
 * Holds a host key, an origin-start key, and the database file name and schema version.
 */
package com.zendatra.subtitlesync;

public class AppConstants {
	public static final String KODI_HOST = "kodi-host";
	public static final String DATABASE_NAME = "KodiSubSync.db";
	public static final int DATABASE_VERSION = 1;
	public static final String ORIGIN_START = "origin-start";
}
