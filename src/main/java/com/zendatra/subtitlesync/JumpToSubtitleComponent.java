/*
 * Drives the on-screen subtitle list: it binds a RecyclerView to a SubtitleListAdapter, feeds it
 * either the full cue set or search matches, and maps playback times to cues and scroll positions.
 * The full set is kept in allCues_ so that ending a search can restore it, while lookups such as
 * getCueAt, getCueRelativeTo and getVisibleCue read whatever the adapter currently holds. A scroll
 * listener turns off the action bar's following mode when the active cue leaves the visible rows.
 */
package com.zendatra.subtitlesync;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.subtitlesync.captions.TimedText;
import com.zendatra.subtitlesync.sub.CuesWithTime;
import com.zendatra.subtitlesync.sub.SubtitleListAdapter;

public class JumpToSubtitleComponent {

    private MainActivity activity_;
    private RecyclerView subtitleList_;
    private SubtitleListAdapter subtitlesAdapter_;
    private CuesWithTime allCues_;
    /**
     * Fetched once in the constructor; the scroll listener reads its following flag on every
     * scroll event.
     */
    private final ActionBarHandler actionBar_;

    public JumpToSubtitleComponent(MainActivity activity) {
        this.activity_ = activity;
        this.actionBar_ = activity_.getActionBarHandler();
        // init relies on activity_ already being set and on the activity's layout containing the
        // subtitle_list view.
        init();
    }

    private void init() {
        subtitleList_ = activity_.findViewById(R.id.subtitle_list);
        subtitlesAdapter_ = new SubtitleListAdapter(activity_);
        subtitleList_.setLayoutManager(new LinearLayoutManager(activity_));
        subtitleList_.setAdapter(subtitlesAdapter_);
        subtitleList_.addOnScrollListener(createOnScrollListener());
    }

    private RecyclerView.OnScrollListener createOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (actionBar_.isFollowing()) {
                    handleScroll();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        };
    }

    private void handleScroll() {
        Integer lastActive = subtitlesAdapter_.getLastActive();
        if (lastActive == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) subtitleList_.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        // Stop following once the active cue has been scrolled out of view
        if (lastActive < first || lastActive > last) {
            actionBar_.setFollowing(false);
        }
    }

    /**
     * Kept in allCues_ as well as in the adapter so stopSearchMatches can return to the full list
     * after setSearchMatches replaces the adapter data.
     */
    public void set(CuesWithTime cues) {
        allCues_ = cues;
        subtitlesAdapter_.setData(cues, null);
    }

    public void clear() {
        subtitlesAdapter_.setData(new CuesWithTime(), null);
        allCues_ = new CuesWithTime();
    }

    /**
     * Checks the adapter's current data, so during a search this reports whether there are
     * matches, not whether any subtitles are loaded.
     */
    public boolean isEmpty() {
        return subtitlesAdapter_.getData().isEmpty();
    }

    public void setSearchMatches(CuesWithTime cues, String searchString) {
        subtitlesAdapter_.setData(cues, searchString);
    }

    public void stopSearchMatches() {
        // Before any set or clear call there is no full list to restore, so the adapter is left
        // unchanged.
        if (allCues_ == null) {
            return;
        }
        subtitlesAdapter_.setData(allCues_, null);
    }

    public void subJumpToMs(long timeMs) {
        TimedText cue = subtitlesAdapter_.getData().getCueAt(timeMs);
        if (cue != null) {
            scrollToCue(cue);
        }
    }

    public TimedText getCueAt(long timeMs) {
        return subtitlesAdapter_.getData().getCueAt(timeMs);
    }

    /**
     * Steps position entries away from cue within the adapter's current list; for example, a cue
     * at index 5 with position -2 gives index 3, and a target past either end gives null.
     */
    public TimedText getCueRelativeTo(TimedText cue, int position) {
        if (position == 0) {
            return cue;
        }

        CuesWithTime data = subtitlesAdapter_.getData();
        int target = data.indexOf(cue) + position;
        if (target < 0 || target >= data.size()) {
            return null;
        }

        return data.get(target);
    }

    public CuesWithTime getCues() {
        return subtitlesAdapter_.getData();
    }

    public void setPosition(long timeMs) {
        subtitlesAdapter_.setPosition(timeMs);
    }

    public void setOffset(double offset) {
        subtitlesAdapter_.setOffset(offset);
    }

    private void scrollToCue(TimedText cue) {
        int index = subtitlesAdapter_.getData().indexOf(cue);
        // A missing cue (-1) skips the block below, and nothing scrolls.
        if (index >= 0) {
            // Keep a few cues visible above the target
            index -= 3;
            if (index < 0) {
                index = 0;
            }
            LinearLayoutManager layoutManager = getLayoutManager();
            // For example, a cue at index 10 scrolls to row 7 and one at index 2 to row 0; the
            // negative offset places that row's top 200 px above the list's top edge.
            layoutManager.scrollToPositionWithOffset(index, -200);
            subtitlesAdapter_.notifyDataSetChanged();
        }
    }

    public long getCuePos(TimedText cue) {
        return subtitlesAdapter_.getData().getPosition(cue);
    }

    public TimedText getVisibleCue() {
        if (subtitlesAdapter_.getData().isEmpty())
            return null;

        LinearLayoutManager layoutManager = getLayoutManager();
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        // The layout manager returns -1 when no row is fully on screen.
        if (firstVisible < 0) {
            return null;
        }
        return subtitlesAdapter_.getData().get(firstVisible);
    }

    private LinearLayoutManager getLayoutManager() {
        return (LinearLayoutManager) subtitleList_.getLayoutManager();
    }
}
