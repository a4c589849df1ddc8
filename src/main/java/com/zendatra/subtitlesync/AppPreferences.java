/*
 * Typed preferences for the app: the constructor registers each key with its type and default in
 * PreferencesBase, then reloads. reload also refreshes a cached list of Kodi hosts read from the
 * database, and the host lookups search that cache by database id. Setters write through set, and
 * setLastOffset stores an offset together with the video it belongs to.
 */
package com.zendatra.subtitlesync;

import android.content.Context;

import com.zendatra.kodi.KodiHost;
import com.zendatra.kodi.db.KodiServerDbHelper;
import com.zendatra.subtitlesync.db.KodiDbHelper;
import com.zendatra.util.NetworkHelper;
import com.zendatra.util.PreferencesBase;

import java.util.ArrayList;
import java.util.List;

public class AppPreferences extends PreferencesBase {

	private static final String PREF_FIRST_RUN = "pref-first-run";
	private static final String PREF_KODI_HOST = "pref-kodi-host";
	private static final String PREF_LAST_HOST = "pref-last-host";
	private static final String PREF_LAST_OFFSET = "pref-last-offset";
	private static final String PREF_LAST_OFFSET_VIDEO = "pref-last-offset-video";
	private static final String PREF_VOLUME_KEY = "pref-volume-key";
	
	public static final VolumeKeyAction DEFAULT_VOLUME_KEY_ACTION = VolumeKeyAction.SUBTITLE;
	/**
	 * The stored selected-host id when none was chosen; the host lookups match it only if some
	 * host has this id.
	 */
	public static final int DEFAULT_HOST = -1;
	public static final boolean DEFAULT_FIRST_RUN = true;
	
	enum VolumeKeyAction {
		NONE(R.string.none),
		SUBTITLE(R.string.control_subtitle),
		VOLUME(R.string.control_volume)
		;
		
		private int display_;

		VolumeKeyAction(int display) {
			this.display_ = display;
		}

		/**
		 * A null context falls back to the constant's name instead of the localized label.
		 */
		public String toString(Context context) {
			if(context == null ) return name();
			return context.getString(display_);
		}
	}
	
	private List<KodiHost> hosts_;
	
	public AppPreferences(Context context) {
		super(context);
		add(Boolean.class, PREF_FIRST_RUN, DEFAULT_FIRST_RUN);
		add(Integer.class, PREF_KODI_HOST, DEFAULT_HOST);
		add(String.class, PREF_LAST_HOST, null);
		add(VolumeKeyAction.class, PREF_VOLUME_KEY, AppPreferences.DEFAULT_VOLUME_KEY_ACTION);
		add(Double.class, PREF_LAST_OFFSET, null);
		add(String.class, PREF_LAST_OFFSET_VIDEO, null);
		// Called after every key is registered so the stored values, and the host list, are loaded
		// before use.
		reload();
	}

	private void loadKodiHosts() {

		// A helper is opened and closed for each load; the list is read before close.
		KodiServerDbHelper db = new KodiServerDbHelper(getContext(), new KodiDbHelper(getContext()));
		List<KodiHost> hosts = db.getAllHosts();
		db.close();
		hosts_ = hosts;
	}

	/**
	 * Returns a new one-element list when the selected host is found; otherwise it returns the
	 * cached list itself, the same instance getAllHosts gives.
	 */
	public List<KodiHost> getPreferredHostOrAll() {
		int selectedHost = getSelectedHost();

		for (KodiHost host : hosts_) {
		    if(host.getDbId() == selectedHost) {
		        List<KodiHost> list = new ArrayList<KodiHost>();
		        list.add(host);
		        return list;
            }
        }

		return hosts_;
	}

    public KodiHost getPreferredHost() {
        int selectedHost = getSelectedHost();

        for (KodiHost host : hosts_) {
            if(host.getDbId() == selectedHost) {
                return host;
            }
        }

        return null;
    }

    public List<KodiHost> getAllHosts() {
		return hosts_;
	}

	public boolean isOfflineMode() {
		// True when WiFi is absent, even if other networks work. For example, mobile data only
		// gives network available but WiFi false, so the app counts as offline.
		return !NetworkHelper.isNetworkAvailable(getContext()) || isWiFiOnlyButNotConnectedToWiFi();
	}	
	
	/**
	 * Checks only the WiFi connection and returns true whenever WiFi is not connected.
	 */
	public boolean isWiFiOnlyButNotConnectedToWiFi() {
        return ! NetworkHelper.isConnectedToWiFi(getContext());
	}

	@Override
	public void reload() {
		super.reload();
		// Runs after super.reload so the host cache is refreshed along with the stored values.
		loadKodiHosts();
	}

	public int getSelectedHost() {
		return getInt(PREF_KODI_HOST);
	}	
	
	public boolean isFirstRun() {
		return getBoolean(PREF_FIRST_RUN, DEFAULT_FIRST_RUN);
	}

	public String getLastHost() {
		return getString(PREF_LAST_HOST);
	}

	public VolumeKeyAction getVolumeKeyAction() {
		return (VolumeKeyAction) getEnum(PREF_VOLUME_KEY);
	}

	public String getLastOffsetVideo() {
		return getString(PREF_LAST_OFFSET_VIDEO);
	}

	public Double getLastOffset() {
        return getDouble(PREF_LAST_OFFSET);
    }

	public void setLastHost(KodiHost selectedHost) {
		
		// A null host is ignored, and an unchanged URL is not written again.
		if(selectedHost == null) return;

		String lastHost = getLastHost();
		
		if(lastHost != null) {
			if(selectedHost.getUrl().equals(lastHost)) return;
		}
		
		set(AppPreferences.PREF_LAST_HOST ,selectedHost.getUrl());
		
	}

    public void setFirstRun(boolean set) {
	    set(PREF_FIRST_RUN, set);
    }

	public void setPreferredHost(int id) {
		set(PREF_KODI_HOST, id);
	}

	public void setLastOffset(Double offset, String video) {
		set(PREF_LAST_OFFSET, offset);
		set(PREF_LAST_OFFSET_VIDEO, video);
	}

	public void setVolumeKeyAction(VolumeKeyAction action) {
		// A null action stores the default, SUBTITLE.
		if(action == null) action = DEFAULT_VOLUME_KEY_ACTION;
		set(PREF_VOLUME_KEY, action);
	}

}
