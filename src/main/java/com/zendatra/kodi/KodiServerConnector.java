/*
 * Tracks which Kodi host out of a candidate list is connected, runs a KodiConnectorTask to find
 * one, and tells listeners about changes through broadcast. Every connect path ends in setHost,
 * which stores the found host, broadcasts and forwards it to the caller's callback. server_ is the
 * shared state: non-null means connected, and setHosts, setHost and connectionClosed all rewrite
 * it.
 */
package com.zendatra.kodi;

import android.content.Context;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.task.TaskScheduler;
import com.zendatra.util.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class KodiServerConnector {

	/**
	 * Currently selected host; while it is null, connect starts a new task.
	 */
	private KodiHost server_;
	/**
	 * Candidate hosts passed to each connection task; the caller's list reference is kept as
	 * given.
	 */
	private List<KodiHost> hosts_;
	private Context context_;
	private List<KodiServerConnectorListener> listeners_;
	private TaskScheduler scheduler_;
	private int priority_;

	public KodiServerConnector(Context context, KodiHost host) {
		hosts_ = new ArrayList<KodiHost>();
		hosts_.add(host);
		context_ = context;
		listeners_ = new ArrayList<KodiServerConnectorListener>();
	}

	public KodiServerConnector(Context context, List<KodiHost> hosts) {
		hosts_ = hosts;
		context_ = context;
		listeners_ = new ArrayList<KodiServerConnectorListener>();
	}

	public void setScheduler(TaskScheduler scheduler, int priority) {
		scheduler_ = scheduler;
		priority_ = priority;
	}

	public void setHosts(List<KodiHost> hosts) {
		hosts_ = hosts;

		boolean found = false;
		// if unable to find the server in the new list, then set it to null,
		// to ensure that it's been updated
		if (server_ != null && server_.getDbId() != null) {
			for (KodiHost h : hosts) {
				// Ids are compared by numeric value, and server_ is swapped for the new list's
				// instance; with duplicate ids the last match wins.
				if (server_.getDbId().intValue() == h.getDbId().intValue()) {
					server_ = h;
					found = true;
				}
			}
		}

		if (!found) {
			server_ = null;
		}
	}

	public void addListener(KodiServerConnectorListener listener) {
		listeners_.add(listener);
		// The check comes after the add, so a third listener is already in the list when the
		// exception is thrown.
		if (listeners_.size() > 2) {
			throw new RuntimeException("TOO MANY LISTENERS");
		}
	}

	protected void broadcast(String message) {
		for (KodiServerConnectorListener listener : listeners_) {
			listener.onBroadcast(message);
		}
	}

	public KodiHost getServer() {
		return server_;
	}

	public List<KodiHost> getHosts() {
		return hosts_;
	}

	public boolean isConnected() {
		return server_ != null;
	}

	public void connectSynchronously(final ActionCallbackInterface<KodiHost> aci) {
		KodiConnectorTask task = createConnectionTask(aci);
		// Runs the task on the calling thread, then applies its result through setHost like the
		// asynchronous callback does.
		KodiHost result = task.runSynchronously();
		setHost(result, aci);
	}

	public void connect() {
		connect(null);
	}

	public void connect(ActionCallbackInterface<KodiHost> aci) {
		connect(aci, false);
	}

	/**
	 * With a server already chosen and isForce not set, the current server is reported without
	 * starting a new task; in every other case a fresh connection task runs.
	 */
	public void connect(ActionCallbackInterface<KodiHost> aci, boolean isForce) {
		if (server_ != null && !isForce) {
			if (aci != null) {
				aci.onCallback(server_);
			}
			return;
		}

		KodiConnectorTask task = createConnectionTask(aci);
		if (scheduler_ != null) {
			scheduler_.schedule(task, priority_);
		} else {
			task.execute();
		}
	}

	private KodiConnectorTask createConnectionTask(
			final ActionCallbackInterface<KodiHost> callback) {

		// Wifi details are read from the context when the task is built, not when it runs.
		return new KodiConnectorTask(hosts_, NetworkHelper.getWifi(context_),
				new ActionCallbackInterface<KodiHost>() {

					@Override
					public void onCallback(KodiHost result) {
						setHost(result, callback);
					}

				});

	}

	protected void setHost(KodiHost result,
			final ActionCallbackInterface<KodiHost> aci) {
		if (result == null) {
			server_ = null;
		} else {
			// The broadcast happens before server_ is assigned, so a listener calling getServer
			// during it still sees the previous host; a null result broadcasts nothing.
			broadcast(context_.getString(R.string.connector_connected) + ": "
					+ result.getName());
		}

		server_ = result;

		if (aci != null) {
			aci.onCallback(result);
		}
	}

	public void connectionClosed() {
		if (server_ != null) {
			server_.resetConnectivityCheck();
			server_ = null;
			broadcast(context_.getString(R.string.connector_no_connection));
		}
	}

}
