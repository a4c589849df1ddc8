package com.zendatra.subtitlesync;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.kodi.KodiHost;
import com.zendatra.kodi.db.KodiServerDbHelper;
import com.zendatra.subtitlesync.captions.TimedText;
import com.zendatra.subtitlesync.db.KodiDbHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.KodiStandIn;

/**
 * Drives MainActivity under Robolectric the way its host does: the main looper runs in steps of
 * the app's clock, while the network tasks run on real threads against the Kodi stand-in.
 */
public class MainScreenDriver {
    /**
     * App time per looper pass: run(200) makes four passes, run(100) two and run(0) none.
     */
    private static final int STEP_MS = 50;

    public final KodiStandIn kodi;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public MainScreenDriver(KodiStandIn kodi) {
        this.kodi = kodi;
    }

    public KodiHost storeServer() {
        return storeServer("127.0.0.1", kodi.getPort());
    }

    /**
     * Writes straight into the server table and closes the helper, so the row exists before any
     * activity reads it.
     */
    public static KodiHost storeServer(String host, int port) {
        KodiServerDbHelper db = new KodiServerDbHelper(RuntimeEnvironment.getApplication(),
                new KodiDbHelper(RuntimeEnvironment.getApplication()), true);
        KodiHost kodiHost = new KodiHost(host, port);
        db.insert(kodiHost);
        db.close();
        return kodiHost;
    }

    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Lets the app run for about ms of its clock, taking real time for the network replies.
     */
    public void run(long ms) {
        for (long t = 0; t < ms; t += STEP_MS) {
            runLooper();
        }
    }

    /**
     * Runs until the condition holds; false when it still does not after 20 s of real time.
     */
    public boolean runUntil(BooleanSupplier condition) {
        // The limit is real time, not app time, because network replies arrive on their own
        // threads at their own pace.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each step, so one that already holds costs no step.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            runLooper();
        }
        return true;
    }

    /**
     * One step of the app's clock.
     */
    public void runLooper() {
        try {
            // The 10 ms of real sleep gives the network threads time to post their replies before
            // the clock moves on.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so a caller further up can still see it.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
    }

    public String status() {
        TextView empty = activity.findViewById(R.id.empty_view);
        // null means the empty view is hidden, which is how start-up waits for the list to show.
        return empty.getVisibility() == android.view.View.VISIBLE ? empty.getText().toString() : null;
    }

    public String offset() {
        return ((TextView) activity.findViewById(R.id.button_kodi_offset)).getText().toString();
    }

    public List<String> cueTexts() {
        List<String> texts = new ArrayList<>();
        for (TimedText cue : activity.getSubs().getCues()) {
            texts.add(cue.getText());
        }
        return texts;
    }

    /**
     * The cue the list marks as spoken now, or null.
     */
    public TimedText activeCue() {
        Integer active = activity.getSubs().getCues().getActive();
        for (TimedText cue : activity.getSubs().getCues()) {
            // getActive holds a cue index, the subtitle's own 1-based number, not a list position:
            // position 30 has index 31.
            if (active != null && active == cue.getIndex()) return cue;
        }
        return null;
    }

    /**
     * Taps a part (R.id.sync_container or R.id.play_container) of a row of the list.
     */
    public void tapRow(int position, int part) {
        RecyclerView list = activity.findViewById(R.id.subtitle_list);
        // The row has to be laid out before its view holder exists; two looper steps give the list
        // time to bind it.
        list.scrollToPosition(position);
        run(100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(part).performClick();
    }
}
