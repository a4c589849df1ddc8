/*
 * Receives the status text that KodiServerConnector broadcasts.
 */
package com.zendatra.kodi;

public interface KodiServerConnectorListener {

	public void onBroadcast(String message);
}
