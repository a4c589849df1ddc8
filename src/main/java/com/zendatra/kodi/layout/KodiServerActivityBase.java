/*
 * Provides a preference screen for adding, editing, testing and deleting one Kodi server entry.
 * onCreate loads all stored hosts and picks the one whose db id matches the kodi-host intent
 * extra; when none matches, the screen creates a new host. The nested fragment fills the fields,
 * keeps summaries current and validates host and port. It checks a connection by asking a
 * KodiPlayer for the server version, and it inserts a new host only after that request succeeds.
 * Concrete subclasses supply the database helper and the activity that goBack returns to.
 */
package com.zendatra.kodi.layout;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.zendatra.gui.ProgressDialogBuilder;
import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONObject;
import com.zendatra.kodi.KodiHost;
import com.zendatra.kodi.KodiPlayer;
import com.zendatra.kodi.KodiServerSelectDialog;
import com.zendatra.kodi.KodiUtils;
import com.zendatra.kodi.R;
import com.zendatra.kodi.db.KodiServerDbHelper;
import com.zendatra.util.NotificationHelper;
import com.zendatra.util.StringUtils;

import java.util.List;

@SuppressWarnings("deprecation")
public abstract class KodiServerActivityBase extends PreferenceActivity {

	/**
	 * Snapshot of all stored hosts, loaded once in onCreate and used by the duplicate check in the
	 * fragment.
	 */
	private List<KodiHost> hosts_;
	/**
	 * Host being edited; null means the screen creates a new entry.
	 */
	private KodiHost host_;
	private boolean originStart_;

	/**
	 * Intent extra holding the int db id of the host to edit; when it is missing the id is -1,
	 * which matches no stored host, so the screen creates a new one.
	 */
	public static final String KODI_HOST = "kodi-host";
	public static final String ORIGIN_START = "origin-start";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hosts_ must be loaded before initHost because initHost searches that list.
		hosts_ = retrieveHosts();
		host_ = initHost();
		originStart_ = isOriginStart();

		getFragmentManager().beginTransaction()
		.replace(android.R.id.content, new KodiServerPreferenceFragment())
		.commit();
	}

	@Override
	public void onBackPressed() {
		// When the screen was opened with origin-start, Back launches the origin activity instead
		// of popping the stack. goBack calls onBackPressed only in the other case, so the two
		// methods cannot call each other in a loop.
		if (originStart_) {
			goBack();
		} else {
			super.onBackPressed();
		}
	}

	private List<KodiHost> retrieveHosts() {
		// Opens a read-only connection just for the load and closes it at once.
		KodiServerDbHelper dbHelper = new KodiServerDbHelper(this, getDbHelper());
		List<KodiHost> ret = dbHelper.getAllHosts();
		dbHelper.close();

		return ret;
	}

	private KodiHost initHost() {

		if (getIntent() != null) {
			int dbId = getIntent().getIntExtra(KODI_HOST, -1);

			for (KodiHost host : hosts_) {
				// The Integer db id is unboxed for the compare; for example, an extra of 3 selects
				// the host whose db id is 3.
				if (host.getDbId() == dbId) {
					return host;
				}
			}
		}

		return null;
	}

	private boolean isOriginStart() {
		if (getIntent() != null) {
			return getIntent().getBooleanExtra(ORIGIN_START, false);
		}
		return false;
	}

	public static class KodiServerPreferenceFragment extends PreferenceFragment {

		private ProgressDialogBuilder progress_;
		// The currently selected host. Is used to check if the host/port have changed from those
		// in the modified object. If so, its ip could not be used...
		private KodiHost selectedHost_;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The preferences must be inflated before initOptions and the add-listener methods
			// look them up by key.
			addPreferencesFromResource(R.xml.kodi_server);

			initOptions();
			addSaveListener();
			addDeleteListener();
			addDetectKodiListener();
			addTestKodiListener();

			// Starts out as the edited host, so createKodiHost can carry its stored IP address
			// until host or port is changed.
			selectedHost_ = getServerActivity().getHost();
			progress_ = new ProgressDialogBuilder(getActivity());
		}

		private void addTestKodiListener() {
			Preference pref = findPreference(getString(R.string.pref_kodi_test));
			if (pref == null) {
				return;
			}

			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// A null host means validation failed and has already shown a toast.
					KodiHost host = createKodiHost();
					if (host != null) {
						KodiPlayer player = new KodiPlayer(host, createPlayerCallback(host));
						player.getVersion();
					}
					return true;
				}
			});
		}

		/**
		 * Trims the host text, parses the port and validates both, returning null on failure. The
		 * IP of selectedHost_ is copied so that a detected or stored address is reused while host
		 * and port are unchanged. Credentials are attached only when at least one of username or
		 * password is non-blank.
		 */
		protected KodiHost createKodiHost() {
			String h = getKodiHost().getText();
			h = StringUtils.trim(h);
			Integer p = getInt(getKodiPort().getText());
			if (!validateKodiData()) {
				return null;
			}
			KodiHost host = new KodiHost(h, p);
			String u = getKodiUser().getText();
			String pass = getKodiPass().getText();
			if (selectedHost_ != null) {
				host.setIpAddress(selectedHost_.getIpAddress());
			}
			if (!StringUtils.isBlank(u) || !StringUtils.isBlank(pass)) {
				host.setUsernamePassword(u, pass);
			}
			return host;
		}

		/**
		 * Reports the version request result as a toast: an authentication error, any other error
		 * shown as a connection failure, or success together with the hostname. Results that
		 * arrive after the activity is gone are dropped.
		 */
		private ActionCallbackInterface<JSONObject> createPlayerCallback(final KodiHost host) {
			return new ActionCallbackInterface<JSONObject>() {
				@Override
				public void onCallback(JSONObject obj) {
					if (isActivityDestroyed()) {
						return;
					}

					if (KodiUtils.isError(obj)) {
						if (KodiUtils.isAuthenticationError(obj)) {
							if (host.hasUsernamePassword()) {
								NotificationHelper.toast(getActivity(), R.string.kodi_auth_required);
							} else {
								NotificationHelper.toast(getActivity(), R.string.kodi_auth_required);
							}
						} else {
							NotificationHelper.toast(getActivity(), R.string.kodi_fail_connection);
						}
					} else {
						String msg = getString(R.string.kodi_test_success) + " " + host.getHostname();
						NotificationHelper.toast(getActivity(), msg);
					}
				}
			};
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		private boolean isActivityDestroyed() {

			if (getServerActivity() == null) {
				return true;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (getServerActivity().isDestroyed()) {
					return true;
				}
			}

			return false;
		}

		private void addDetectKodiListener() {
			Preference pref = findPreference(R.string.pref_kodi_detect);
			if (pref == null) {
				return;
			}

			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					new KodiServerSelectDialog(getActivity(), createDetectCallback()).show();
					return true;
				}
			});
		}

		/**
		 * A null host from the select dialog means nothing was chosen, and it is ignored.
		 */
		private ActionCallbackInterface<KodiHost> createDetectCallback() {
			return new ActionCallbackInterface<KodiHost>() {

				@Override
				public void onCallback(KodiHost obj) {

					if (isActivityDestroyed()) {
						return;
					}

					if (obj != null) {
						selectKodi(obj);
					}
				}
			};
		}

		/**
		 * Fills the host field with the hostname, or the IP when the hostname is blank, and fills
		 * the port field. Setting the text from code does not pass through the change listener, so
		 * the selectedHost_ set here is kept.
		 */
		private void selectKodi(KodiHost host) {
			if (host == null) {
				return;
			}
			String hostName = host.getHostname();
			if (StringUtils.isBlank(hostName)) {
				hostName = host.getIpAddress();
			}
			selectedHost_ = host;
			getKodiHost().setText(hostName);
			getKodiHost().setSummary(hostName);
			getKodiPort().setText("" + host.getPort());
			getKodiPort().setSummary("" + host.getPort());
		}

		private void addSaveListener() {
			findPreference(getString(R.string.pref_save)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					if (!validate()) {
						return false;
					}
					// A new host is stored only after the server answers; an existing host is
					// updated without a connection check.
					if (getServerActivity().getHost() == null) {
						createNewKodiServer();
					} else {
						updateKodiServer();
					}
					return true;
				}
			});
		}

		private void addDeleteListener() {
			Preference pref = findPreference(getString(R.string.pref_delete_host));
			if (pref == null) {
				return;
			}

			// A new host has nothing to delete, so the delete entry is removed from its category.
			if (getServerActivity().getHost() == null) {
				PreferenceCategory parent = (PreferenceCategory)findPreference(
						R.string.pref_cat_save_key);
				parent.removePreference(pref);
				return;
			}

			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.delete_kodi_host_title))
					.setMessage(getString(R.string.delete_kodi_host_confirm))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses a writable connection, deletes the edited host's row by db id,
							// then leaves the screen.
							KodiServerDbHelper dbHelper = new KodiServerDbHelper(getActivity(), getServerActivity().getDbHelper(), true);
							dbHelper.delete(getServerActivity().getHost());
							dbHelper.close();

							getServerActivity().goBack();

						}
					}).setNegativeButton(android.R.string.no, null).show();
					return true;
				}
			});
		}

		/**
		 * The insert happens later, in the save callback, and only if the version request returns
		 * no error.
		 */
		protected void createNewKodiServer() {
			KodiHost host = createKodiHost();

			final KodiPlayer player = new KodiPlayer(host, createPlayerSaveCallback(host));
			player.getVersion();
		}

		/**
		 * insert sets the new row id on the host before the screen closes.
		 */
		protected void saveKodiServer(KodiHost host) {
			KodiServerDbHelper dbHelper = new KodiServerDbHelper(getServerActivity(), getServerActivity().getDbHelper(), true);
			dbHelper.insert(host);
			dbHelper.close();

			getServerActivity().goBack();
		}

		private ActionCallbackInterface<JSONObject> createPlayerSaveCallback(final KodiHost host) {
			return new ActionCallbackInterface<JSONObject>() {
				@Override
				public void onCallback(JSONObject obj) {

					if (isActivityDestroyed()) {
						return;
					}

					if (KodiUtils.isError(obj)) {
						NotificationHelper.toast(getActivity(), R.string.kodi_fail_connection);
					} else {
						saveKodiServer(host);
					}
				}
			};
		}

		protected void updateKodiServer() {
			KodiHost host = createKodiHost();
			// A host built from the fields has no db id, so the edited host's id is copied to make
			// the update hit its row.
			host.setDbId(getServerActivity().getHost().getDbId());

			KodiServerDbHelper dbHelper = new KodiServerDbHelper(getServerActivity(), getServerActivity().getDbHelper(), true);
			dbHelper.update(host);
			dbHelper.close();			
			getServerActivity().goBack();
		}

		public KodiServerActivityBase getServerActivity() {
			return ((KodiServerActivityBase)getActivity());
		}

		/**
		 * Hides the progress dialog when a result arrives, unless the activity is already gone.
		 */
		protected ActionCallbackInterface<JSONObject> createCallback() {
			return new ActionCallbackInterface<JSONObject>() {

				@Override
				public void onCallback(final JSONObject result) {

					if (isActivityDestroyed()) {
						return;
					}

					handleResult(result);
				}
			};
		}

		protected void handleResult(final JSONObject result) {
			progress_.hide();
		}

		private boolean validate() {
			if (!validateKodi()) {
				return false;
			}
			return true;
		}

		/**
		 * Adds a duplicate check to the field validation. For example, if host 2 is
		 * kodi.local:8080, saving host 2 with the same values passes, but a new host with those
		 * values is rejected.
		 */
		private boolean validateKodi() {
			String h = StringUtils.trim(getKodiHost().getText());
			Integer p = getInt(getKodiPort().getText());
			if (!validateKodiData()) {
				return false;
			}
			if (existsKodi(h, p)) {
				NotificationHelper.toast(getActivity(), getString(R.string.kodi_exists));
				return false;
			}
			return true;
		}

		/**
		 * The host check uses the untrimmed text; the port is null when it is missing or not a
		 * number.
		 */
		private boolean validateKodiData() {
			String h = getKodiHost().getText();
			Integer p = getInt(getKodiPort().getText());
			if (StringUtils.isEmpty(h)) {
				NotificationHelper.toast(getActivity(), getString(R.string.kodi_specify_host));
				return false;
			}
			if (p == null) {
				NotificationHelper.toast(getActivity(), getString(R.string.kodi_specify_port));
				return false;
			}
			return true;
		}

		/**
		 * Parses the text as an int: "8080" gives 8080, while "" or "80a" give null.
		 */
		private Integer getInt(String s) {
			if (StringUtils.isEmpty(s)) {
				return null;
			}
			try {
				return Integer.parseInt(s);
			} catch(Exception e) {
				return null;
			}
		}

		/**
		 * A host counts as a duplicate when its hostname and port match and it is either a new
		 * entry or a stored host with a different db id.
		 */
		private boolean existsKodi(String server, int port) {
			for (KodiHost kodiHost : getServerActivity().getHosts()) {
				if (kodiHost.getHostname().equals(server) && kodiHost.getPort() == port) {
					if (getServerActivity().getHost() == null || kodiHost.getDbId().intValue() != getServerActivity().getHost().getDbId().intValue()) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * For a new host the fields are cleared and the port is set to its default. For an
		 * existing host the fields and summaries are filled from it, and the password summary is
		 * shown as stars.
		 */
		private void initOptions() {
			EditTextPreference kodiHost = getKodiHost();
			EditTextPreference kodiPort = getKodiPort();
			EditTextPreference kodiUser = getKodiUser();
			EditTextPreference kodiPass = getKodiPass();

			KodiHost host = getServerActivity().getHost();
			if (host == null) {
				kodiHost.setText(null);
				kodiUser.setText(null);
				kodiPass.setText(null);

				kodiPort.setText(getString(R.string.pref_kodi_port_default));
			} else {
				kodiHost.setText(host.getHostname());
				kodiPort.setText("" + host.getPort());
				kodiUser.setText(host.getUsername());
				kodiPass.setText(host.getPassword());
				setSummary(kodiHost, host.getHostname());
				// A port of 0 is shown as no selection.
				setSummary(kodiPort, host.getPort() != 0 ? "" + host.getPort() : null);
				setSummary(kodiUser, host.getUsername());
				kodiPass.setSummary(getPasswordAsStars(host.getPassword()));

			}

			// Host and port get a wrapping listener that may clear selectedHost_ before updating
			// the summary. Username and password only update the summary.
			Preference.OnPreferenceChangeListener onPreferenceChangeListener = createChangeListener();
			Preference.OnPreferenceChangeListener hostChangeListener = createChangeHostListener(onPreferenceChangeListener);
			kodiHost.setOnPreferenceChangeListener(hostChangeListener);
			kodiPort.setOnPreferenceChangeListener(hostChangeListener);
			kodiUser.setOnPreferenceChangeListener(onPreferenceChangeListener);
			kodiPass.setOnPreferenceChangeListener(onPreferenceChangeListener);
		}

		/**
		 * Blank text shows the no-selection string instead.
		 */
		private void setSummary(EditTextPreference pref, String s) {
			pref.setSummary(s);
			if (StringUtils.isBlank(s)) {
				pref.setSummary(getString(R.string.selection_none));
			}
		}

		private EditTextPreference getKodiPass() {
			return getTextPreference(R.string.pref_kodi_password);
		}

		private EditTextPreference getKodiUser() {
			return getTextPreference(R.string.pref_kodi_username);
		}

		private EditTextPreference getKodiPort() {
			return getTextPreference(R.string.pref_kodi_port);
		}

		private EditTextPreference getKodiHost() {
			return getTextPreference(R.string.pref_kodi_host);
		}

		private EditTextPreference getTextPreference(int res) {
			return (EditTextPreference)findPreference(res);
		}

		private Preference findPreference(int i) {
			return findPreference(getString(i));
		}

		private String getPasswordAsStars(Object password) {
			if (password == null) {
				return "";
			}
			int len = password.toString().length();
			// new char[len] is filled with zero chars, each replaced by '*'; for example, "abc"
			// becomes "***". A null password gives "".
			return new String(new char[len]).replace("\0", "*");
		}

		/**
		 * Compares the new value with the current text, treating null as "". Any real change drops
		 * selectedHost_, so an IP found for one host and port is not reused for another. Entering
		 * the same text again keeps it.
		 */
		private Preference.OnPreferenceChangeListener createChangeHostListener(final Preference.OnPreferenceChangeListener listener) {
			return new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if (preference instanceof EditTextPreference) {
						Object n = newValue == null ? "" : newValue;
						String text = ((EditTextPreference)preference).getText();
						text = text != null ? text : "";
						if (!n.equals(text)) {
							selectedHost_ = null;
						}
					}

					return listener.onPreferenceChange(preference, newValue);
				}
			};			
		}

		/**
		 * Always returns true, so the new value is stored. The summary shows the value, stars for
		 * the password key, or the no-selection string when the value is blank.
		 */
		public Preference.OnPreferenceChangeListener createChangeListener() {
			return new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if (preference instanceof EditTextPreference) {
						if (newValue == null || StringUtils.isBlank(newValue.toString())) {
							preference.setSummary(getString(R.string.selection_none));
						} else {
							if (getString(R.string.pref_kodi_password).equals(preference.getKey())) {
								preference.setSummary(getPasswordAsStars(newValue));
							} else {
								preference.setSummary(newValue.toString());
							}
						}
					}
					return true;
				}
			};
		}
	}

	public KodiHost getHost() {
		return host_;
	}

	public List<KodiHost> getHosts() {
		return hosts_;
	}

	/**
	 * Subclasses return the helper that opens the database holding the kodi_server table.
	 */
	abstract protected SQLiteOpenHelper getDbHelper();

	/**
	 * Starts the origin activity when the screen was opened with origin-start, otherwise goes
	 * back, and finishes this activity in both cases.
	 */
	public void goBack() {
		if (originStart_) {
			startActivity(new Intent(this, getOriginClass()));
		} else {
			onBackPressed();
		}
		finish();
	}

	abstract protected Class<?> getOriginClass();
}
