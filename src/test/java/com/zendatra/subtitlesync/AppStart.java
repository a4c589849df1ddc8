package com.zendatra.subtitlesync;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zendatra.subtitlesync.captions.TimedText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.KodiStandIn;

/**
 * The start: runs the app the way its host does, from a fresh install, against the Kodi stand-in
 * playing the sample media, or against the Kodi that -Dkodi=host:port names. It types the server
 * into the editor, saves it, then shows the main screen for some seconds of playback, printing
 * what it shows, and writes target/start.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        KodiStandIn standIn = null;
        String host = "127.0.0.1";
        String port;
        if (System.getProperty("kodi") != null) {
            // The value has to be host:port; the port is passed on as it was typed.
            String[] kodi = System.getProperty("kodi").split(":");
            host = kodi[0];
            port = kodi[1];
        } else {
            // Started with port 0; the editor is given the port it reports.
            standIn = new KodiStandIn(0);
            port = "" + standIn.getPort();
        }

        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        // On a fresh install the first screen opens the server editor; the editor is driven from
        // this intent.
        Intent editor = shadowOf(first).getNextStartedActivity();
        System.out.println("First run opens " + editor.getComponent().getShortClassName());

        PreferenceScreenDriver<KodiServerActivity> server = new PreferenceScreenDriver<>(KodiServerActivity.class, editor);
        server.type(R.string.pref_kodi_host, host);
        server.type(R.string.pref_kodi_port, port);
        server.tap(R.string.pref_save);
        MainScreenDriver screen = new MainScreenDriver(standIn);
        Intent main = null;
        // Runs the looper until saving starts the next activity, for at most 200 rounds.
        for (int i = 0; i < 200 && main == null; i++) {
            screen.runLooper();
            main = shadowOf(server.activity).getNextStartedActivity();
        }
        System.out.println("Saved " + host + ":" + port + ", back to " + main.getComponent().getShortClassName());

        if (standIn != null) {
            // Playback begins with the main screen, so the cold start above takes none of it.
            standIn.play(new File("stubs/kodi/media/movie.mkv").getAbsoluteFile(), "Movie", 1, 0, 10 * 60 * 1000);
            // The stream that addSubtitle returns is the one turned on.
            standIn.setCurrentSubtitle(standIn.addSubtitle("eng", "English (External)"));
        }
        screen.start();
        long started = System.currentTimeMillis();
        // Twelve ticks of one second by the wall clock; between ticks the looper runs in a busy
        // loop so the screen keeps updating.
        for (int second = 1; second <= 12; second++) {
            while (System.currentTimeMillis() - started < second * 1000L) {
                screen.runLooper();
            }
            System.out.println("--- " + second + " s: " + (screen.status() == null ? "" : screen.status().replace("\n", " "))
                    + " | offset " + screen.offset() + (standIn == null ? "" : " | Kodi at " + standIn.getTimeMs() + " ms"));
            TimedText active = screen.activeCue();
            for (TimedText cue : screen.activity.getSubs().getCues()) {
                // The active cue is marked with >>; an offset of 0 shows each start unshifted.
                System.out.println((cue == active ? " >> " : "    ") + cue.getFormattedTime(0) + "  " + cue.getText().replace("\n", " / "));
            }
        }

        View root = screen.activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws on a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For PNG the quality value of 100 is ignored, as the format is lossless.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        // Only a KodiStandIn started by this run is stopped; a Kodi named by -Dkodi is left
        // running.
        if (standIn != null) standIn.stop();
    }
}
