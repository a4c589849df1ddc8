/*
 * Drives KodiPlayerSynchronous against a KodiStandIn server on a local port. One test checks how
 * subtitle delays are sent. The other checks that KodiSubtitleDownloader fetches the .srt file
 * beside the playing video and finds the caption showing at a given time.
 */
package com.zendatra.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zendatra.json.JSONObject;
import com.zendatra.kodi.sub.KodiSubtitleDownloader;
import com.zendatra.sub.subtitleFile.Caption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.KodiStandIn;

@RunWith(RobolectricTestRunner.class)
public class KodiPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final KodiStandIn kodi;
    private final KodiHost host;

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which tearDown
     * stops.
     */
    public KodiPlayerTest() throws Exception {
        kodi = new KodiStandIn(0);
        host = new KodiHost("127.0.0.1", kodi.getPort());
    }

    @After
    public void tearDown() {
        kodi.stop();
    }

    @Test
    public void subtitleDelayIsSentInWholeStepsOf100Ms() {
        KodiPlayer player = new KodiPlayerSynchronous(host, null);

        // Delays are cut to whole 100 ms steps and add up on the server. 250 sends two steps (200
        // ms), then -399 sends minus three, leaving -100.
        player.executeSubtitleDelay(250);
        assertEquals(200, kodi.getSubtitleDelayMs());
        player.executeSubtitleDelay(-399);
        assertEquals(-100, kodi.getSubtitleDelayMs());
        player.executeSubtitleDelay(99);
        player.executeSubtitleDelay(-99);
        // 99, -99 and 0 each come to zero steps, so the delay stays at -100.
        player.executeSubtitleDelay(0);
        assertEquals(-100, kodi.getSubtitleDelayMs());
        // Every one of the five calls still reaches the server, including those of zero steps.
        assertEquals(5, kodi.getCalls().size());
    }

    @Test
    public void subtitleDownloaderAnswersTheCaptionShowingAtATime() throws Exception {
        File video = folder.newFile("movie.mkv");
        Files.write(folder.newFile("movie.en.srt").toPath(), ("1\n00:00:01,000 --> 00:00:02,000\nOne\n\n"
                + "2\n00:00:05,000 --> 00:00:06,500\nTwo\n\n3\n00:00:09,000 --> 00:00:10,000\nThree\n").getBytes("UTF-8"));
        kodi.play(video, "Movie", 1, 0, 60000);

        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // The synchronous player hands its reply to the callback before returning, so reply is
        // already set below.
        new KodiPlayerSynchronous(host, reply::set).getCurrentItemLightAndStatus();
        AtomicReference<String> text = new AtomicReference<>();
        // A null connector is accepted, since KodiCurrentItem reads everything from the reply.
        KodiSubtitleDownloader downloader = new KodiSubtitleDownloader(new KodiCurrentItem(reply.get(), null), host, text::set);
        downloader.download();
        // The download finishes off this thread. The loop polls for up to 200 × 20 ms and idles
        // the main looper so the text callback can run.
        for (int i = 0; i < 200 && text.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(text.get().contains("Two"));
        Caption caption = downloader.getSubtitle(5500);
        assertEquals("Two", caption.content);
        assertEquals(6500, caption.end.getMseconds());
        // 7000 falls in the gap after "Two" ends at 6500, and 10500 is after the last caption, so
        // both give null.
        assertNull(downloader.getSubtitle(7000));
        assertEquals("Three", downloader.getSubtitle(9500).content);
        assertNull(downloader.getSubtitle(10500));
    }
}
