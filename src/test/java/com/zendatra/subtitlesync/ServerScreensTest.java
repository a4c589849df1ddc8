/*
 * Exercises the server editor (KodiServerActivity) and the settings screen (PreferencesActivity)
 * through PreferenceScreenDriver, each test with its own KodiStandIn that tearDown stops. A
 * MainScreenDriver, kept in the field wait, stores servers and steps the main looper while
 * connection checks and discovery replies finish on other threads. Stored servers are read back
 * through AppPreferences.getAllHosts. The tests cover field checks on save, connection tests with
 * and without credentials, network discovery, editing and deleting, reading an older database
 * schema, and the preferred-server and volume-key settings.
 */
package com.zendatra.subtitlesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.ListView;

import com.zendatra.kodi.KodiDiscoveryService;
import com.zendatra.kodi.KodiHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

import standin.KodiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {
    private KodiStandIn kodi;
    private MainScreenDriver wait;

    @Before
    public void setUp() throws Exception {
        kodi = new KodiStandIn(0);
        wait = new MainScreenDriver(kodi);
    }

    @After
    public void tearDown() {
        kodi.stop();
    }

    /**
     * With a null id the editor starts empty. Otherwise the "kodi-host" extra opens the stored
     * server with that database id.
     */
    private PreferenceScreenDriver<KodiServerActivity> editor(Integer dbId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KodiServerActivity.class);
        if (dbId != null) intent.putExtra("kodi-host", dbId);
        return new PreferenceScreenDriver<>(KodiServerActivity.class, intent);
    }

    private List<KodiHost> stored() {
        return new AppPreferences(RuntimeEnvironment.getApplication()).getAllHosts();
    }

    private String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private String toastAfter(PreferenceScreenDriver<?> screen, int keyRes) {
        // Clearing the toasts first keeps a toast from an earlier tap from ending the wait.
        ShadowToast.reset();
        screen.tap(keyRes);
        wait.runUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addingAServerChecksItsFieldsAndConnection() {
        wait.storeServer();
        PreferenceScreenDriver<KodiServerActivity> editor = editor(null);

        // Each save fails on the first problem in order: no host, then an empty or non-numeric
        // port, then a host and port already stored.
        assertEquals(text(R.string.kodi_specify_host), toastAfter(editor, R.string.pref_save));
        editor.type(R.string.pref_kodi_host, "127.0.0.1");
        editor.type(R.string.pref_kodi_port, "");
        assertEquals(text(R.string.kodi_specify_port), toastAfter(editor, R.string.pref_save));
        editor.type(R.string.pref_kodi_port, "80a");
        assertEquals(text(R.string.kodi_specify_port), toastAfter(editor, R.string.pref_save));
        editor.type(R.string.pref_kodi_port, "" + kodi.getPort());
        assertEquals(text(R.string.kodi_exists), toastAfter(editor, R.string.pref_save));

        kodi.stop();
        // With host localhost the save is expected to fail on the connection rather than as a
        // duplicate, because the server has stopped. Nothing is added and the editor stays open.
        editor.type(R.string.pref_kodi_port, "" + (kodi.getPort()));
        editor.type(R.string.pref_kodi_host, "localhost");
        assertEquals(text(R.string.kodi_fail_connection), toastAfter(editor, R.string.pref_save));
        assertEquals(1, stored().size());
        assertFalse(editor.activity.isFinishing());
    }

    @Test
    public void testingAConnectionReportsSuccessFailureAndMissingCredentials() {
        PreferenceScreenDriver<KodiServerActivity> editor = editor(null);
        editor.type(R.string.pref_kodi_host, "127.0.0.1");
        editor.type(R.string.pref_kodi_port, "" + kodi.getPort());
        // A successful test toasts the success text followed by the host.
        assertEquals(text(R.string.kodi_test_success) + " 127.0.0.1", toastAfter(editor, R.string.pref_kodi_test));

        // Once the server demands credentials, a test without them reports that authentication is
        // required; typing the matching username and password makes it pass again.
        kodi.setCredentials("kodi", "secret");
        assertEquals(text(R.string.kodi_auth_required), toastAfter(editor, R.string.pref_kodi_test));
        editor.type(R.string.pref_kodi_username, "kodi");
        editor.type(R.string.pref_kodi_password, "secret");
        assertEquals(text(R.string.kodi_test_success) + " 127.0.0.1", toastAfter(editor, R.string.pref_kodi_test));

        kodi.stop();
        assertEquals(text(R.string.kodi_fail_connection), toastAfter(editor, R.string.pref_kodi_test));
    }

    /**
     * Taps Detect and lets discovery find and resolve one server, kodibox at the stand-in's port.
     */
    private ListView detect(PreferenceScreenDriver<KodiServerActivity> editor) throws Exception {
        // Discovery is driven by hand through Robolectric's NsdManager shadow. A service is
        // reported to the last discovery listener for the service type, then resolved through the
        // last resolve listener for that service, to a host named kodibox at the server's port.
        ShadowNsdManager nsd = shadowOf((NsdManager) editor.activity.getSystemService(Context.NSD_SERVICE));
        editor.tap(R.string.pref_kodi_detect);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("Living room");
        service.setServiceType(KodiDiscoveryService.SERVICE_TYPE);
        List<NsdManager.DiscoveryListener> discovery = nsd.getDiscoveryListeners(KodiDiscoveryService.SERVICE_TYPE);
        discovery.get(discovery.size() - 1).onServiceFound(service);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("Living room");
        resolved.setServiceType(KodiDiscoveryService.SERVICE_TYPE);
        resolved.setHost(InetAddress.getByAddress("kodibox", new byte[]{127, 0, 0, 1}));
        resolved.setPort(kodi.getPort());
        List<NsdManager.ResolveListener> resolve = nsd.getResolveListeners(service);
        resolve.get(resolve.size() - 1).onServiceResolved(resolved);
        ListView found = dialog.findViewById(R.id.list);
        // The dialog list fills on the main looper, so it is stepped until the one server shows.
        assertTrue(wait.runUntil(() -> found.getCount() == 1));
        return found;
    }

    @Test
    public void detectFillsInTheChosenServerAndCancelOrBackFillsInNothing() throws Exception {
        PreferenceScreenDriver<KodiServerActivity> editor = editor(null);
        editor.type(R.string.pref_kodi_host, "typed");
        editor.type(R.string.pref_kodi_port, "1234");

        detect(editor);
        // Closing the dialog with the negative button keeps the typed host and port.
        editor.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("typed", ((EditTextPreference) editor.find(R.string.pref_kodi_host)).getText());
        assertEquals("1234", ((EditTextPreference) editor.find(R.string.pref_kodi_port)).getText());

        detect(editor);
        // Cancelling the dialog also removes the discovery listener, which leaves the shadow with
        // none for the service type.
        ShadowAlertDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        NsdManager nsd = (NsdManager) editor.activity.getSystemService(Context.NSD_SERVICE);
        assertNull(shadowOf(nsd).getDiscoveryListeners(KodiDiscoveryService.SERVICE_TYPE));
        assertEquals("typed", ((EditTextPreference) editor.find(R.string.pref_kodi_host)).getText());

        // Picking the found entry copies its host name and port into the editor.
        detect(editor).performItemClick(null, 0, 0);
        assertEquals("kodibox", ((EditTextPreference) editor.find(R.string.pref_kodi_host)).getText());
        assertEquals("" + kodi.getPort(), ((EditTextPreference) editor.find(R.string.pref_kodi_port)).getText());
    }

    @Test
    public void settingsListServersThatCanBeEditedAndDeleted() {
        MainScreenDriver.storeServer("first", 8080);
        KodiHost second = MainScreenDriver.storeServer("second", 9090);
        PreferenceScreenDriver<PreferencesActivity> settings = new PreferenceScreenDriver<>(PreferencesActivity.class, null);

        PreferenceCategory servers = (PreferenceCategory) settings.find(R.string.pref_cat_kodi_key);
        // Two stored servers give three entries in the category. The entry at index 1 is the
        // second server, titled with its database id before its name and summarised as host:port.
        assertEquals(3, servers.getPreferenceCount());
        Preference entry = servers.getPreference(1);
        assertEquals(second.getDbId() + ".second", entry.getTitle().toString());
        assertEquals("second:9090", entry.getSummary().toString());
        settings.tap(entry);
        // Tapping the entry starts the editor with an intent that the next driver is built from.
        Intent edit = shadowOf(settings.activity).getNextStartedActivity();

        PreferenceScreenDriver<KodiServerActivity> editor = new PreferenceScreenDriver<>(KodiServerActivity.class, edit);
        assertEquals("second", ((EditTextPreference) editor.find(R.string.pref_kodi_host)).getText());
        editor.type(R.string.pref_kodi_port, "9091");
        editor.tap(R.string.pref_save);
        // Saving changes the stored entry in place and closes the editor.
        assertEquals(9091, stored().get(1).getPort());
        assertTrue(editor.activity.isFinishing());

        editor = editor(second.getDbId());
        // Delete asks for confirmation; after OK only the first server is left.
        editor.tap(R.string.pref_delete_host);
        editor.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, stored().size());
        assertEquals("first", stored().get(0).getHostname());
    }

    @Test
    public void serversSavedUnderAnotherSchemaKeepTheColumnsBothShare() {
        // Builds by hand a version-2 table with extra columns (ip, wifi, note). The test expects
        // the app to open this file, keep the host and port it shares with it, and drop the rest.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("KodiSubSync.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE kodi_server(_id INTEGER PRIMARY KEY, title TEXT, ip TEXT, host TEXT, port INTEGER,"
                + " username TEXT, password TEXT, wifi TEXT, note TEXT)");
        db.execSQL("INSERT INTO kodi_server(title, host, port, note) VALUES ('Den', 'kodibox', 8080, 'x')");
        db.setVersion(2);
        db.close();

        assertEquals(1, stored().size());
        assertEquals("kodibox", stored().get(0).getHostname());
        assertEquals(8080, stored().get(0).getPort());
    }

    @Test
    public void settingsKeepThePreferredServerAndVolumeKeysAndShowTheVersion() throws Exception {
        // A second server is stored first, so the main screen must choose by preference and not by
        // order.
        KodiStandIn other = new KodiStandIn(0);
        MainScreenDriver.storeServer("127.0.0.1", other.getPort());
        KodiHost preferred = wait.storeServer();
        PreferenceScreenDriver<PreferencesActivity> settings = new PreferenceScreenDriver<>(PreferencesActivity.class, null);

        // The settings show the app's version as the summary of the version entry.
        assertEquals("0.1.3.5", settings.find(R.string.pref_version_info).getSummary().toString());
        // Position 2 of each list picks the preferred server and the volume action. Both choices
        // must reach AppPreferences, with the host list's value set to the server's database id as
        // text.
        settings.choose(R.string.pref_preferred_host_key, 2);
        assertEquals(preferred.getName(), settings.find(R.string.pref_preferred_host_key).getSummary().toString());
        settings.choose(R.string.pref_volume_key, 2);
        assertEquals("Volume", settings.find(R.string.pref_volume_key).getSummary().toString());

        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        assertEquals(AppPreferences.VolumeKeyAction.VOLUME, preferences.getVolumeKeyAction());
        assertEquals((int) preferred.getDbId(), preferences.getSelectedHost());
        ListPreference hosts = (ListPreference) settings.find(R.string.pref_preferred_host_key);
        assertEquals("" + preferred.getDbId(), hosts.getValue());

        wait.start();
        // The main screen reaches the preferred server, which reports nothing playing, and the
        // other server gets no call at all.
        assertTrue(wait.runUntil(() -> "Nothing playing on KODI".equals(wait.status())));
        assertTrue(other.getCalls().isEmpty());
        other.stop();
    }
}
