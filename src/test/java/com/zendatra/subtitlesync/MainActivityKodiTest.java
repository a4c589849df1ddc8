/*
 * Runs MainActivity end to end through MainScreenDriver against a KodiStandIn server. setUp stores
 * that server and writes a video file with an English UTF-8 and a French windows-1252 subtitle
 * beside it. The tests cover the status messages for what Kodi plays, the way to the server editor
 * and the settings, loading and switching subtitles, playback stopping during a download, and the
 * sync and seek taps. Playback is set on the server before or after screen.start, and the runUntil
 * and run helpers advance the app until a condition holds.
 */
package com.zendatra.subtitlesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zendatra.kodi.db.KodiServerDbHelper;
import com.zendatra.subtitlesync.db.KodiDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.KodiStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityKodiTest {
    /**
     * Four cues; the fourth, at 20000 to 22000 ms, comes after a gap and is the target of the
     * sync-tap test.
     */
    static final String SRT = "1\n00:00:01,000 --> 00:00:04,000\nOne\n\n2\n00:00:05,000 --> 00:00:08,000\nTwo\n\n"
            + "3\n00:00:09,000 --> 00:00:12,000\nThree\n\n4\n00:00:20,000 --> 00:00:22,000\nFour\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KodiStandIn kodi;
    private MainScreenDriver screen;
    private File video;

    @Before
    public void setUp() throws Exception {
        kodi = new KodiStandIn(0);
        screen = new MainScreenDriver(kodi);
        screen.storeServer();
        video = folder.newFile("movie.mkv");
        Files.write(folder.newFile("movie.en.srt").toPath(), SRT.getBytes("UTF-8"));
        // The accented French text in windows-1252 checks that a non-UTF-8 file is read with its
        // characters intact, as asserted after the switch to stream 1.
        Files.write(folder.newFile("movie.fr.srt").toPath(),
                "1\n00:00:01,000 --> 00:00:30,000\nC'est l'été à Noël\n".getBytes(Charset.forName("windows-1252")));
    }

    @After
    public void tearDown() {
        kodi.stop();
    }

    /**
     * Plays the video with an external English and French stream, the English one on.
     */
    private void playWithSubtitles(long startMs) {
        // The last argument is the length, 60*60*1000 = 3600000 ms, one hour.
        kodi.play(video, "Movie", 7, startMs, 60 * 60 * 1000);
        kodi.setCurrentSubtitle(kodi.addSubtitle("eng", "English (External)"));
        // The French stream is added second but not turned on; it is the one selected by index 1
        // later.
        kodi.addSubtitle("fre", "French (External)");
    }

    @Test
    public void statusFollowsWhatKodiPlays() {
        screen.start();
        assertTrue(screen.runUntil(() -> "Nothing playing on KODI".equals(screen.status())));

        kodi.play(video, "Movie", 7, 0, 60000);
        // Item 7 with no subtitle stream gives the "No subtitles" status. Item 8, whose stream
        // lacks "(External)" in its name, gives the embedded message.
        assertTrue(screen.runUntil(() -> screen.status() != null && screen.status().startsWith("No subtitles")));

        kodi.play(video, "Movie", 8, 0, 60000);
        kodi.setCurrentSubtitle(kodi.addSubtitle("eng", "English"));
        assertTrue(screen.runUntil(() -> "Embedded subtitles currently not supported".equals(screen.status())));
    }

    @Test
    public void withoutServersTheStatusOpensTheServerEditor() {
        // With every server deleted and first run cleared, start does not open the editor on its
        // own but shows the empty status.
        new KodiServerDbHelper(RuntimeEnvironment.getApplication(),
                new KodiDbHelper(RuntimeEnvironment.getApplication()), true).deleteAll();
        new AppPreferences(RuntimeEnvironment.getApplication()).setFirstRun(false);
        MainActivity activity = screen.start();

        assertTrue(screen.status().startsWith("No KODI servers found"));
        activity.findViewById(R.id.empty_view).performClick();
        assertEquals(KodiServerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerThatDoesNotAnswerEndsInNoConnectionAndOpensSettings() {
        // Stopping the server first means no request gets a reply.
        kodi.stop();
        MainActivity activity = screen.start();

        assertEquals("Connecting...", screen.status());
        // The status still reads "Connecting..." after nine update periods and changes to the
        // failure only later.
        screen.run(9 * MainActivity.UPDATE_DELAY);
        assertEquals("Connecting...", screen.status());
        assertTrue(screen.runUntil(() -> "Could not connect to a KODI server".equals(screen.status())));
        activity.findViewById(R.id.empty_view).performClick();
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadsTheSubtitleOfTheCurrentStreamAndFollowsPlayback() {
        playWithSubtitles(1500);
        screen.start();

        // A null status means the cue list shows without a message over it.
        assertTrue(screen.runUntil(() -> screen.cueTexts().size() == 4 && screen.status() == null));
        assertEquals("One", screen.cueTexts().get(0));
        // Playback starts at 1500 ms inside cue One, and the active cue moving to index 2 or more
        // shows the screen follows Kodi's clock.
        assertTrue(screen.runUntil(() -> screen.activeCue() != null && screen.activeCue().getIndex() >= 2));

        kodi.setCurrentSubtitle(1);
        assertTrue(screen.runUntil(() -> screen.cueTexts().size() == 1));
        // Switching to stream 1 loads the French file in place of the English one.
        assertEquals("C'est l'été à Noël", screen.cueTexts().get(0));
    }

    /**
     * Runs the held network tasks from index from on, then hands their replies to the app.
     */
    private static void runHeld(List<Runnable> held, int from) {
        // The tasks are copied and removed before running, so tasks they queue onto held are kept
        // for the next call.
        List<Runnable> tasks = new ArrayList<>(held.subList(from, held.size()));
        held.subList(from, held.size()).clear();
        tasks.forEach(Runnable::run);
        // Idling the main looper delivers the tasks' results to the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playbackStoppingWhileTheSubtitleDownloadsKeepsTheScreenRunning() {
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask is held instead of run, so the test decides when each reply arrives.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        playWithSubtitles(1500);
        screen.start();
        // Runs rounds of held tasks, for at most 50, until the app reports it is loading
        // subtitles.
        for (int i = 0; i < 50 && !"Loading Subtitles...".equals(screen.status()); i++) {
            runHeld(held, 0);
        }
        runHeld(held, 0);
        // One more round leaves exactly one task held back while playback stops.
        assertEquals(1, held.size());

        kodi.stopPlaying();
        screen.run(MainActivity.UPDATE_DELAY);
        // The tasks queued after the stop run first, then the one held back at index 0. Its reply
        // therefore arrives after the app has seen that nothing plays.
        runHeld(held, 1);
        runHeld(held, 0);
        screen.run(MainActivity.UPDATE_DELAY);
        runHeld(held, 0);
        assertEquals(0, screen.cueTexts().size());
    }

    @Test
    public void tappingACueTextSendsTheDelayAndKeepsTheOffsetForThatSubtitle() {
        // The video has ended at 20150 ms, so its clock stands: the cue at 20000 asks for 350 ms,
        // three whole steps.
        kodi.play(video, "Movie", 7, 20150, 20150);
        kodi.setCurrentSubtitle(kodi.addSubtitle("eng", "English (External)"));
        screen.start();
        assertTrue(screen.runUntil(() -> screen.cueTexts().size() == 4 && screen.status() == null));

        // Row 3 is the fourth cue, the one at 20000 ms.
        screen.tapRow(3, R.id.sync_container);
        assertTrue(screen.runUntil(() -> kodi.getSubtitleDelayMs() == 300));
        // The 300 ms sent to Kodi appears as an offset of 0.3 seconds.
        assertEquals(0.3, screen.activity.getOffset(), 1e-9);
        assertEquals("0.3 s", screen.offset());

        // After the activity is destroyed and started again, the same subtitle comes back with its
        // 0.3 s offset.
        screen.controller.pause().stop().destroy();
        screen.start();
        assertTrue(screen.runUntil(() -> screen.cueTexts().size() == 4));
        assertEquals(0.3, screen.activity.getOffset(), 1e-9);
    }

    @Test
    public void tappingACuePlayAreaSeeksKodiToIt() {
        playWithSubtitles(30000);
        screen.start();
        assertTrue(screen.runUntil(() -> screen.cueTexts().size() == 4 && screen.status() == null));

        // Row 1 is cue Two, starting at 5000 ms, so Kodi is sent back from 30000.
        screen.tapRow(1, R.id.play_container);

        assertTrue(screen.runUntil(() -> kodi.getTimeMs() < 6000));
        // Kodi may land up to 150 ms before the cue's start.
        assertTrue(kodi.getTimeMs() >= 5000 - 150);
    }
}
