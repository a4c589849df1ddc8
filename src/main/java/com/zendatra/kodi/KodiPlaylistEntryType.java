/*
 * Kinds of playlist entry: Kodi media, YouTube plugin items, or other plugins.
 */
package com.zendatra.kodi;

public enum KodiPlaylistEntryType {

    KODI_MEDIA,
    YOUTUBE,
    UNKNOWN

}
