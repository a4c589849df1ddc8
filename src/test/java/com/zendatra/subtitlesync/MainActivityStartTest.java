/*
 * Checks how MainActivity starts under Robolectric. With no stored server, onCreate hands over to
 * KodiServerActivity and finishes, and saving a reachable server there leads back to MainActivity.
 * With a stored server, the empty view first reads "Connecting..." and then shows whatever text
 * StatusHandler last set. Servers are written straight to the database through
 * MainScreenDriver.storeServer before each activity is built, so MainActivity finds them in
 * onCreate.
 */
package com.zendatra.subtitlesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import standin.KodiStandIn;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void firstRunOpensTheServerEditorAndComesBackOnceAServerIsSaved() throws Exception {
        // Only onCreate: Android goes no further with an activity that finishes there.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        // Robolectric records the intent started during onCreate instead of launching it, so the
        // editor has to be built from that intent by hand further down.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KodiServerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("origin-start", false));
        assertTrue(activity.isFinishing());

        KodiStandIn kodi = new KodiStandIn(0);
        PreferenceScreenDriver<KodiServerActivity> editor = new PreferenceScreenDriver<>(KodiServerActivity.class, next);
        editor.type(R.string.pref_kodi_host, "127.0.0.1");
        editor.type(R.string.pref_kodi_port, "" + kodi.getPort());
        editor.tap(R.string.pref_save);
        // Saving checks the connection on a real thread, so the main looper must be stepped until
        // the editor finishes. runUntil returns false once 20 s of real time pass without that
        // happening.
        assertTrue(new MainScreenDriver(kodi).runUntil(() -> editor.activity.isFinishing()));
        kodi.stop();

        // The editor opened from start is expected to start MainActivity as it finishes, and the
        // server it saved is the first stored host, with the KodiStandIn port.
        assertEquals(MainActivity.class.getName(),
                shadowOf(editor.activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(kodi.getPort(), new AppPreferences(editor.activity).getAllHosts().get(0).getPort());
    }

    @Test
    public void aStoredServerShowsConnecting() {
        // Only stored, never contacted: the text is read right after setup, before any reply could
        // change it.
        MainScreenDriver.storeServer("127.0.0.1", 9);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Connecting...", ((TextView) activity.findViewById(R.id.empty_view)).getText().toString());
    }

    @Test
    public void statusMessagesFollowTheirOrder() {
        MainScreenDriver.storeServer("127.0.0.1", 9);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StatusHandler status = activity.getStatusHandler();
        TextView empty = activity.findViewById(R.id.empty_view);

        // Which text shows depends on the four flags, going by these expectations. A false second
        // flag gives the nothing-playing text, a false third one the no-subtitles text, and all
        // four true the embedded-subtitles text.
        status.updateStatus(true, false, true, true);
        assertEquals("Nothing playing on KODI", empty.getText().toString());
        status.updateStatus(true, true, false, true);
        assertTrue(empty.getText().toString().startsWith("No subtitles"));
        status.updateStatus(true, true, true, true);
        assertEquals("Embedded subtitles currently not supported", empty.getText().toString());
        status.setLoadingSubtitles();
        assertEquals("Loading Subtitles...", empty.getText().toString());
        // While subtitles load, an update with a false last flag keeps the loading text.
        // setLoadingDone then hides the empty view and shows the list.
        status.updateStatus(true, true, true, false);
        assertEquals("Loading Subtitles...", empty.getText().toString());
        status.setLoadingDone(true);
        assertEquals(android.view.View.GONE, empty.getVisibility());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.subtitle_list).getVisibility());
    }
}
