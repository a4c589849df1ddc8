/*
 * Settings screen whose fragment lists the saved Kodi servers, offers a preferred-server choice
 * with an automatic option, and offers a volume-key action choice, writing the chosen values to
 * AppPreferences. The activity reloads the host list from the database on each resume, and the
 * fragment reads it through getHosts when it rebuilds its server entries and choice lists in its
 * own onResume. Tapping a server entry opens KodiServerActivity with that server's id, while the
 * add entry opens it without one.
 */
package com.zendatra.subtitlesync;

import static com.zendatra.subtitlesync.AppPreferences.DEFAULT_VOLUME_KEY_ACTION;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import androidx.appcompat.view.ContextThemeWrapper;

import com.zendatra.kodi.KodiHost;
import com.zendatra.kodi.db.KodiServerDbHelper;
import com.zendatra.subtitlesync.AppPreferences.VolumeKeyAction;
import com.zendatra.subtitlesync.db.KodiDbHelper;

import java.util.List;

public class PreferencesActivity extends PreferenceActivity {

	/**
	 * Null until the first onResume has read the database.
	 */
	private List<KodiHost> hosts_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PreferencesFragment())
                .commit();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The helper is closed as soon as the hosts are read; the list is kept for the fragment.
		KodiServerDbHelper helper = new KodiServerDbHelper(this, new KodiDbHelper(this));
		hosts_ = helper.getAllHosts();
		helper.close();
	}

	public List<KodiHost> getHosts() {
		return hosts_;
	}

	public static class PreferencesFragment extends PreferenceFragment {

		private AppPreferences preferences_;

		@Override
        public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Kept for the preferred-host listener; onResume builds a fresh AppPreferences so that
			// values saved on other screens are shown.
			preferences_ = new AppPreferences(getActivity());
            addPreferencesFromResource(R.xml.preferences);
			addListeners();
			initVersion();
        }

		private void initVersion() {
			try {
				PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				// Shown as name.code, e.g. version name "1.4" and code 12 give "1.4.12".
				String build = packageInfo.versionName + "." + packageInfo.versionCode;
				Preference appVersion = findPreference(R.string.pref_version_info);
				appVersion.setSummary(build);
			} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			AppPreferences preferences = createPreferences();
			addKodiHosts();
			setKodiHostPreference(preferences);
			setVolumeActionPreference(preferences);
		}

		private AppPreferences createPreferences() {
			return new AppPreferences(getActivity());
		}

		private void addKodiHosts() {
			PreferenceCategory cat = (PreferenceCategory) findPreference(R.string.pref_cat_kodi_key);
			// remove every entry of the category except the last one
			for (int i = cat.getPreferenceCount() - 2; i >= 0; i--) {
				cat.removePreference(cat.getPreference(i));
			}
			// The server entries are rebuilt on every resume with orders 0, 1, 2 and so on, so
			// added, edited or removed servers show up.
			int i = 0;
			for (KodiHost host : getHosts()) {
				addKodiHost(cat, host, i++);
			}
		}
		
		private Preference findPreference(int nameId) {
			return findPreference(getString(nameId));
		}

		private void setKodiHostPreference(AppPreferences preferences) {
			ListPreference kodiHostPreference = getKodiHost();

			// One slot more than there are hosts: slot 0 is the automatic choice with value "-1".
			// E.g. hosts with ids 3 and 7 give the values "-1", "3" and "7".
			CharSequence[] entries = new CharSequence[getHosts().size() + 1];
			CharSequence[] entriesValues = new CharSequence[getHosts().size() + 1];
			int i = 1;
			entries[0] = getString(R.string.auto);
			entriesValues[0] = "-1";
			int selected = preferences.getSelectedHost();
			KodiHost selectedHost = null;
			for (KodiHost host : getHosts()) {
				entries[i] = host.getName();
				entriesValues[i] = "" + host.getDbId();
				if (host.getDbId() == selected) {
					selectedHost = host;
				}
				i++;
			}
			kodiHostPreference.setDefaultValue("-1");
			kodiHostPreference.setEntries(entries);
			kodiHostPreference.setEntryValues(entriesValues);
            // If the stored selection matches no host, the automatic choice is shown and selected.
            kodiHostPreference.setValue(selectedHost == null ? "" + entriesValues[0] : selectedHost.getDbId() + "");
            kodiHostPreference.setSummary(selectedHost == null ? "" + entries[0] : selectedHost.getName() + "");
            kodiHostPreference.setOnPreferenceChangeListener(createKodiHostChangeListener());
		}

		private void addKodiHost(PreferenceCategory cat, KodiHost host, int order) {
			Preference pref = new Preference(getActivity());
			// The key is the pref_kodi_server string followed by the database id; getHostId strips
			// that prefix again when the entry is clicked.
			pref.setKey(getString(R.string.pref_kodi_server) + host.getDbId());
			pref.setTitle(host.getDbId() + "." + host.getName());
			pref.setSummary(host.getUrl());
			pref.setOrder(order);
			pref.setIcon(R.drawable.tv);
			pref.setOnPreferenceClickListener(createKodiHostClickListener());
			cat.addPreference(pref);
		}
		
		private OnPreferenceChangeListener createVolumeActionChangeListener() {
			return new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// newValue is one of the enum names used as entry values in
					// setVolumeActionPreference, so valueOf maps it back to the action.
					VolumeKeyAction action = VolumeKeyAction.valueOf(newValue.toString());
					AppPreferences preferences = createPreferences();
					preferences.setVolumeKeyAction(action);
					preference.setSummary(action.toString(getActivity()));
					return true;
				}
			};
		}
		
		private void setVolumeActionPreference(AppPreferences preferences) {
			ListPreference volumeActionPref = (ListPreference) findPreference(R.string.pref_volume_key);

			VolumeKeyAction[] actions = VolumeKeyAction.values();
			CharSequence[] entries = new CharSequence[actions.length];
			CharSequence[] entriesValues = new CharSequence[actions.length];
			int i = 0;
			for (VolumeKeyAction action : actions) {
				entries[i] = action.toString(getActivity());
				entriesValues[i] = action.name();
				i++;
			}
			volumeActionPref.setDefaultValue(DEFAULT_VOLUME_KEY_ACTION.toString(getActivity()));
			volumeActionPref.setEntries(entries);
			volumeActionPref.setEntryValues(entriesValues);
			volumeActionPref.setValue(preferences.getVolumeKeyAction().name());
			volumeActionPref.setSummary(preferences.getVolumeKeyAction().toString(getActivity()));
			volumeActionPref.setOnPreferenceChangeListener(createVolumeActionChangeListener());
		}
		
		private OnPreferenceClickListener createKodiHostClickListener() {
			return new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					KodiHost host = getHost(preference.getKey());
					if (host != null) showAddServer(host);
					return true;
				}
				
				// Returns null when the key holds no parseable id or no loaded host has that id.
				private KodiHost getHost(String key) {
					Integer i = getHostId(key);
					if (i == null) return null; 
					for (KodiHost host : getHosts()) {
						if (host.getDbId().intValue() == i.intValue()) {
							return host;
						}
					}
					return null;
				}
				
				private Integer getHostId(String key) {
					String pref = getString(R.string.pref_kodi_server);
					try {
						// The prefix is removed by its length and the rest is parsed; any failure,
						// including non-numeric text, gives null.
						return Integer.parseInt(key.substring(pref.length()));
					} catch (Exception e) {
						return null;
					}
				}

			};
		}

		public List<KodiHost> getHosts() {
			return ((PreferencesActivity)getActivity()).getHosts();
		}

		private ListPreference getKodiHost() {
			return (ListPreference)findPreference(R.string.pref_preferred_host_key);
		}

		private void addListeners() {
			Preference kodiAdd = findPreference(getString(R.string.pref_kodi_add));
			kodiAdd.setOnPreferenceClickListener((preference) -> onAddServer());
		}
		
		private Context getMessageContext() {
			return new ContextThemeWrapper(getActivity(), R.style.AppTheme);
		}

		private boolean onAddServer() {
			showAddServer(null);
			return true;
		}

		public OnPreferenceChangeListener createKodiHostChangeListener() {
			return new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// newValue is compared with each host id as a string; with no match, including
					// the automatic "-1", -1 is stored and the automatic label is shown.
					int selected = -1;
					String summary = getString(R.string.auto);
					for (KodiHost host : getHosts()) {
						if (("" + host.getDbId()).equals(newValue)) {
							selected = host.getDbId();
							summary = host.getName();
						}
					}
					preferences_.setPreferredHost(selected);
					preference.setSummary(summary);
					return true;
				}
			};
		}

		private void showAddServer(KodiHost host) {
			Intent intent = new Intent(getActivity(), KodiServerActivity.class);
			// Only an existing host passes its database id; the add entry calls this with null, so
			// no extra is sent.
			if (host != null) intent.putExtra(AppConstants.KODI_HOST, host.getDbId());
			startActivity(intent);
		}

		/**
		 * Returns null for null or non-numeric input instead of throwing.
		 */
		protected Integer getIntValue(String value) {
			try {
				return Integer.parseInt(value);
			} catch (Exception e) {
				return null;
			}
		}
	}
}
