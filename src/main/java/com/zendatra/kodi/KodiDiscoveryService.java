package com.zendatra.kodi;

import android.app.Activity;
import android.net.nsd.NsdServiceInfo;

import com.zendatra.util.NetworkHelper;
import com.zendatra.util.NsdService;

/**
 * Discovers the Kodi servers that announce JSON-RPC over HTTP and adds each resolved one to the
 * adapter.
 */
public class KodiDiscoveryService extends NsdService {

	/**
	 * The type as Android reports found services, with the trailing dot.
	 */
	public static final String SERVICE_TYPE = "_xbmc-jsonrpc-h._tcp.";

	private KodiServerListAdapter adapter_;
	/**
	 * Used to post the adapter change to the UI thread and to read the wifi name.
	 */
	private Activity activity_;

	public KodiDiscoveryService(KodiServerListAdapter adapter, Activity activity) {
		super(activity, SERVICE_TYPE);
		adapter_ = adapter;
		activity_ = activity;
	}

	/**
	 * Called on the discovery thread; the adapter is changed on the UI thread.
	 */
	@Override
	protected void serviceDiscovered(NsdServiceInfo serviceInfo) {
		// The wifi name is read when the service is found and is stored on the host along with its
		// address, name and port.
		final KodiHost host = new KodiHost(serviceInfo.getHost().getHostAddress(),
				serviceInfo.getHost().getHostName(), serviceInfo.getPort(),
				serviceInfo.getServiceName(), NetworkHelper.getWifi(activity_));
		activity_.runOnUiThread(() -> adapter_.add(host));
	}
}
