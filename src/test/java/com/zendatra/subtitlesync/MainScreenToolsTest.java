/*
 * Exercises the main screen's tools against a KodiStandIn playing a movie with a generated 60-cue
 * subtitle: follow mode, previous and next taps, go to minute, search with play all, the offset
 * dialog, offset reset, volume keys and the menu. setUp writes the subtitle and starts playback,
 * and start() stores the server, opens MainActivity and waits until every cue is listed. Two
 * clocks are in play. idle() moves only the main looper's clock, so press-and-hold timings are
 * exact. MainScreenDriver.run and runUntil also sleep, so replies from the server threads can
 * arrive.
 */
package com.zendatra.subtitlesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.subtitlesync.captions.TimedText;
import com.zendatra.subtitlesync.sub.CuesWithTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.KodiStandIn;

/**
 * The tools of the main screen, with the stand-in playing a video whose subtitle has a cue every
 * 10 s ("Line 0" to "Line 59"; lines 5, 25 and 45 mention a star).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KodiStandIn kodi;
    private MainScreenDriver screen;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StringBuilder srt = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            srt.append(i + 1).append(String.format("\n00:%02d:%02d,000 --> 00:%02d:%02d,000\nLine %d%s\n\n",
                    i / 6, i % 6 * 10, i / 6, i % 6 * 10 + 8, i, i % 20 == 5 ? " star" : ""));
        }
        // Written to the same folder as movie.mkv, under the same base name.
        Files.write(folder.newFile("movie.en.srt").toPath(), srt.toString().getBytes("UTF-8"));
        kodi = new KodiStandIn(0);
        kodi.play(folder.newFile("movie.mkv"), "Movie", 1, 300500, 60 * 60 * 1000);
        // Makes the external English track the current subtitle, so the app loads the generated
        // cues.
        kodi.setCurrentSubtitle(kodi.addSubtitle("eng", "(External)"));
    }

    private void start() {
        screen = new MainScreenDriver(kodi);
        screen.storeServer();
        activity = screen.start();
        // status() is null once the empty view is hidden, so this waits both for all 60 cues and
        // for the list to replace the status text.
        assertTrue(screen.runUntil(() -> screen.cueTexts().size() == 60 && screen.status() == null));
    }

    @After
    public void tearDown() {
        kodi.stop();
    }

    /**
     * No real time passes here, so anything waiting on the server threads may not have arrived
     * yet. This suits timings on the app's clock only.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Coordinates and event times are all zero; the button reacts to the action alone.
     */
    private void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * Presses a button of a dialog for the time given on the app's clock.
     */
    private void hold(int id, long ms) {
        // DOWN, then ms of looper time, then UP, then idle(0) to run whatever the release posted.
        // The hold length decides how many repeated steps a button makes.
        View button = ShadowDialog.getLatestDialog().findViewById(id);
        touch(button, MotionEvent.ACTION_DOWN);
        idle(ms);
        touch(button, MotionEvent.ACTION_UP);
        idle(0);
    }

    private void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(0);
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private int firstVisible() {
        RecyclerView list = activity.findViewById(R.id.subtitle_list);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private boolean isVisible(int position) {
        RecyclerView list = activity.findViewById(R.id.subtitle_list);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        return layout.findFirstVisibleItemPosition() <= position && position <= layout.findLastVisibleItemPosition();
    }

    /**
     * Counted from all recorded calls, so tests take a baseline first and compare against it.
     */
    private long seekCount() {
        return kodi.getCalls().stream().filter(c -> c.equals("Player.Seek")).count();
    }

    @Test
    public void followKeepsTheCurrentCueInViewUntilTheListIsScrolledAway() {
        start();
        ImageView icon = activity.findViewById(R.id.follow_img);
        TextView label = activity.findViewById(R.id.follow_text);

        kodi.seekTo(300000);
        activity.findViewById(R.id.follow).performClick();
        assertEquals(R.drawable.ic_360_gold, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(R.color.gold), label.getCurrentTextColor());
        assertTrue(screen.runUntil(() -> isVisible(30) && screen.activeCue() != null && screen.activeCue().getIndex() == 31));
        screen.run(200);

        // Following stops once the active row (position 30) has left the view, at either edge.
        RecyclerView list = activity.findViewById(R.id.subtitle_list);
        View row = list.findViewHolderForAdapterPosition(30).itemView;
        // Moves the row's top to one pixel above the list's bottom edge, so it is still on screen
        // and following holds. The -2 below pushes it fully out.
        list.scrollBy(0, row.getTop() - list.getHeight() + 1);
        assertTrue(activity.getActionBarHandler().isFollowing());
        list.scrollBy(0, -2);
        assertFalse(activity.getActionBarHandler().isFollowing());
        activity.findViewById(R.id.follow).performClick();
        assertTrue(screen.runUntil(() -> isVisible(30)));
        row = list.findViewHolderForAdapterPosition(30).itemView;
        // This time the row's bottom is left one pixel below the top edge; scrolling 2 more takes
        // it out at the top.
        list.scrollBy(0, row.getBottom() - 1);
        assertTrue(activity.getActionBarHandler().isFollowing());
        list.scrollBy(0, 2);
        assertFalse(activity.getActionBarHandler().isFollowing());
        activity.findViewById(R.id.follow).performClick();

        kodi.seekTo(500500);
        assertTrue(screen.runUntil(() -> isVisible(50) && screen.activeCue() != null && screen.activeCue().getIndex() == 51));
        screen.run(200);
        // Jumping from position 50 to the top takes the active row out of view, which turns
        // following off and puts back the plain icon and white label.
        list.scrollToPosition(0);
        screen.run(200);

        assertFalse(activity.getActionBarHandler().isFollowing());
        assertEquals(R.drawable.ic_360, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(R.color.white), label.getCurrentTextColor());
    }

    @Test
    public void previousAndNextTapsAddUpBeforeKodiSeeks() {
        start();
        long seeks = seekCount();

        // The taps sum to two steps forward. The 300 ms gap and the 400 ms wait after the last tap
        // both pass without a seek; after another 200 ms, one seek covers all four taps.
        activity.findViewById(R.id.next).performClick();
        idle(300);
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.prev).performClick();
        idle(400);
        assertEquals(seeks, seekCount());
        idle(200);

        assertTrue(screen.runUntil(() -> seekCount() == seeks + 1));
        assertTrue(Math.abs(kodi.getTimeMs() - (320000 - 150)) < 2000);
    }

    @Test
    public void goToMinuteScrollsToTheChosenMinuteWithinBounds() {
        start();
        screen.run(200);
        int first = firstVisible();
        TimedText visible = activity.getSubs().getVisibleCue();

        activity.findViewById(R.id.go_to).performClick();
        // The dialog opens on the minute of the cue shown at the top, truncated: 125000 ms would
        // read "2".
        assertEquals("" + (int) (visible.getPosition() / 60000), dialogText(R.id.offset));
        // A 5 s hold keeps stepping up but stops at 60.
        hold(R.id.button_plus, 5000);
        assertEquals("60", dialogText(R.id.offset));
        // Cancel must leave the list where it was.
        press(DialogInterface.BUTTON_NEGATIVE);
        screen.run(200);
        assertEquals(first, firstVisible());

        activity.getActionBarHandler().setFollowing(true);
        activity.findViewById(R.id.go_to).performClick();
        // A 635 ms hold on minus must bring the value down to 0 and no lower; two short taps then
        // make it 2.
        hold(R.id.button_minus, 250 + 75 * 5 + 10);
        assertEquals("0", dialogText(R.id.offset));
        hold(R.id.button_plus, 10);
        hold(R.id.button_plus, 10);
        assertEquals("2", dialogText(R.id.offset));
        press(DialogInterface.BUTTON_POSITIVE);
        screen.run(200);
        // Minute 2 starts at cue i = 12 (00:02:00), so position 12 must be on screen, and picking
        // a minute ends follow mode.
        assertTrue(isVisible(12));
        assertFalse(activity.getActionBarHandler().isFollowing());
    }

    @Test
    public void searchLeavesTheMatchesAndPlayAllSeeksThroughThem() {
        start();

        activity.findViewById(R.id.search).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_filter)).setText("nothing like it");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No subtitles found", ShadowToast.getTextOfLatestToast());
        assertEquals(60, screen.cueTexts().size());

        activity.findViewById(R.id.search).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_filter)).setText("STAR");
        press(DialogInterface.BUTTON_POSITIVE);
        screen.run(200);
        assertEquals(3, screen.cueTexts().size());
        assertEquals("3 matches found for STAR", ((TextView) activity.findViewById(R.id.matches)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_bar_search).getVisibility());
        RecyclerView list = activity.findViewById(R.id.subtitle_list);
        Spanned row = (Spanned) ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cue_text)).getText();
        assertEquals("Line 5 star", row.toString());
        // The match inside the row is marked with a single colour span.
        assertEquals(1, row.getSpans(0, row.length(), ForegroundColorSpan.class).length);

        // Read before play all, so the expected seek targets are the first two matching ranges'
        // starts.
        List<CuesWithTime.TimeRange> ranges = activity.getSubs().getCues().getTimeRanges();
        activity.findViewById(R.id.playAll).performClick();
        assertTrue(screen.runUntil(() -> Math.abs(kodi.getTimeMs() - ranges.get(0).start) < 1000));
        assertTrue(screen.runUntil(() -> Math.abs(kodi.getTimeMs() - ranges.get(1).start) < 1000));
        // A second tap stops play all: no seek arrives during the next 5 s of app clock.
        activity.findViewById(R.id.playAll).performClick();
        long seeks = seekCount();
        screen.run(5000);
        assertEquals(seeks, seekCount());

        // Back restores the full list and the normal action bar.
        activity.findViewById(R.id.back).performClick();
        assertEquals(60, screen.cueTexts().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_bar_cues).getVisibility());
    }

    @Test
    public void offsetDialogStepsResetsAndShowsTheOffsetInKodi() {
        start();
        activity.findViewById(R.id.button_kodi_offset).performClick();

        // Short taps step by 0.1 s and 1 s, and the main screen shows the same text as the dialog.
        hold(R.id.button_plus_ms, 10);
        hold(R.id.button_plus_s, 10);
        assertEquals("1.1 s", dialogText(R.id.offset));
        assertEquals("1.1 s", screen.offset());
        // A 335 ms hold moves the offset by 3 s, from 1.1 s to -1.9 s.
        hold(R.id.button_minus_s, 250 + 75 + 10);
        assertEquals("-1.9 s", dialogText(R.id.offset));
        hold(R.id.button_minus_ms, 10);
        assertEquals("-2.0 s", screen.offset());
        View plus = ShadowDialog.getLatestDialog().findViewById(R.id.button_plus_ms);
        // A cancelled press still counts its first step (-2.0 to -1.9) but repeats nothing in the
        // following second.
        touch(plus, MotionEvent.ACTION_DOWN);
        idle(10);
        touch(plus, MotionEvent.ACTION_CANCEL);
        idle(1000);
        assertEquals("-1.9 s", dialogText(R.id.offset));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_reset).performClick();
        assertEquals("0.0 s", dialogText(R.id.offset));

        TextView showHide = ShadowDialog.getLatestDialog().findViewById(R.id.button_show_hide);
        showHide.performClick();
        // Showing sends the subtitledelay action. Hiding sends subtitledelayminus and
        // subtitledelayplus, and leaves the server's subtitle delay at 0.
        assertTrue(screen.runUntil(() -> kodi.getCalls().contains("Input.ExecuteAction subtitledelay")));
        assertEquals("Hide current offset in KODI", showHide.getText().toString());
        showHide.performClick();
        assertTrue(screen.runUntil(() -> kodi.getCalls().contains("Input.ExecuteAction subtitledelayminus")));
        assertTrue(kodi.getCalls().contains("Input.ExecuteAction subtitledelayplus"));
        assertEquals(0, kodi.getSubtitleDelayMs());
        assertEquals("Show current offset in KODI", showHide.getText().toString());
    }

    @Test
    public void resetSetsTheShownOffsetToZeroAndSendsNothing() {
        start();
        // Syncing on row 31 sets a non-zero subtitle delay in the server; the call count taken
        // after that is the baseline for the reset.
        screen.tapRow(31, R.id.sync_container);
        assertTrue(screen.runUntil(() -> kodi.getSubtitleDelayMs() != 0));
        int calls = kodi.getCalls().size();
        screen.run(0);

        ((ViewGroup) activity.findViewById(R.id.kodi_offset_container)).getChildAt(1).performClick();

        // The reset changes only the shown and stored offset; no Input call reaches the server
        // after the baseline.
        assertEquals("0.0 s", screen.offset());
        assertEquals(0, activity.getOffset(), 0);
        assertTrue(kodi.getCalls().subList(calls, kodi.getCalls().size()).stream().noneMatch(c -> c.startsWith("Input")));
    }

    private void key(int action) {
        activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void volumeKeysStepTheSubtitleDelayOrTheVolumeOrNothing() {
        start();
        // A short press raises the delay by 100 ms; a press held 60 ms of app clock takes it from
        // 100 to 400 ms.
        key(KeyEvent.ACTION_DOWN);
        idle(0);
        key(KeyEvent.ACTION_UP);
        assertTrue(screen.runUntil(() -> kodi.getSubtitleDelayMs() == 100));
        assertEquals("0.1 s", screen.offset());

        key(KeyEvent.ACTION_DOWN);
        idle(60);
        key(KeyEvent.ACTION_UP);
        assertTrue(screen.runUntil(() -> kodi.getSubtitleDelayMs() == 400));
        assertEquals("0.4 s", screen.offset());

        // The new volume-key action is expected to apply after the activity goes through pause and
        // resume.
        new AppPreferences(activity).setVolumeKeyAction(AppPreferences.VolumeKeyAction.VOLUME);
        screen.controller.pause().resume();
        key(KeyEvent.ACTION_DOWN);
        idle(0);
        key(KeyEvent.ACTION_UP);
        assertTrue(screen.runUntil(() -> kodi.getVolume() == 51));

        new AppPreferences(activity).setVolumeKeyAction(AppPreferences.VolumeKeyAction.NONE);
        screen.controller.pause().resume();
        int calls = kodi.getCalls().size();
        // With the NONE action the key is still consumed (onKeyDown returns true), yet neither
        // delay nor volume calls follow, and the volume stays at 51.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idle(100);
        key(KeyEvent.ACTION_UP);
        screen.run(1000);
        assertTrue(kodi.getCalls().subList(calls, kodi.getCalls().size()).stream()
                .noneMatch(c -> c.startsWith("Input") || c.startsWith("Application.SetVolume")));
        assertEquals(51, kodi.getVolume());
    }

    @Test
    public void theMenuOpensTheSettingsAndTheAdBannerStaysHidden() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);

        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The ad container's first child must stay hidden.
        assertEquals(View.GONE, ((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildAt(0).getVisibility());
    }
}
