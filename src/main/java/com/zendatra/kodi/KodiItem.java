/*
 * Abstract base requiring each subclass to supply a title and URL.
 */
package com.zendatra.kodi;

public abstract class KodiItem {
	public abstract String getTitle();

	public abstract String getUrl();
}
