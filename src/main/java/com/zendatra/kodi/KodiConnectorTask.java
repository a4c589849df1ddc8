package com.zendatra.kodi;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONObject;
import com.zendatra.task.AsyncTaskWithCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the first host that answers a version request, asking the hosts on the current wifi
 * first, and records its major version on it. The result is null when none answers.
 */
public class KodiConnectorTask extends AsyncTaskWithCallback<Void, Void, KodiHost> {

	private List<KodiHost> hosts_;
	private String wifi_;
	private ActionCallbackInterface<KodiHost> callback_;

	public KodiConnectorTask(List<KodiHost> hosts, String wifi, ActionCallbackInterface<KodiHost> callback) {
		hosts_ = hosts;
		wifi_ = wifi;
		callback_ = callback;
	}

	@Override
	protected KodiHost doInBackground(Void... params) {
		List<KodiHost> ordered = new ArrayList<>();
		for (KodiHost host : hosts_) {
			// Hosts on the current wifi come first, in list order; with no wifi name the list
			// order stays as given.
			if (wifi_ != null && wifi_.equals(host.getWifiName())) ordered.add(host);
		}
		for (KodiHost host : hosts_) {
			// The remaining hosts follow, each added only once.
			if (!ordered.contains(host)) ordered.add(host);
		}

		for (KodiHost host : ordered) {
			// A one-element array lets the lambda hand the reply out.
			final JSONObject[] reply = new JSONObject[1];
			new KodiPlayerSynchronous(host, value -> reply[0] = value).getVersion();
			if (!KodiUtils.isError(reply[0])) {
				// Only the major version is recorded, read from result.version.major.
				host.setVersion((Integer) reply[0].getr("result.version.major"));
				return host;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(KodiHost host) {
		super.onPostExecute(host);
		if (callback_ != null) {
			callback_.onCallback(host);
		}
	}

	/**
	 * Runs on the calling thread and returns the host; the callback is left to the caller.
	 */
	public KodiHost runSynchronously() {
		return doInBackground();
	}
}
