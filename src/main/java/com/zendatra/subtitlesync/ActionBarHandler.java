/*
 * Connects MainActivity's action-bar buttons to subtitle navigation: follow mode, go-to-minute,
 * debounced previous and next cue jumps, text search, and playing every search match in turn. All
 * state lives in fields shared by the click handlers and by the public methods the activity calls.
 * A non-null searching_ switches the bar from the cue controls to the search controls. Play-all
 * only advances when handlePlayingAll is called, so the caller must invoke it repeatedly as the
 * playback position moves.
 */
package com.zendatra.subtitlesync;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatra.subtitlesync.captions.TimedText;
import com.zendatra.subtitlesync.dialog.GoToMinuteDialog;
import com.zendatra.subtitlesync.dialog.SearchDialog;
import com.zendatra.subtitlesync.sub.CuesWithTime;
import com.zendatra.util.StringUtils;

public class ActionBarHandler {
	
	private static final int JUMP_DELAY = 500;
	
	private MainActivity activity_;

	private TextView followText_;

	private TextView matches_;

	private ImageView followImg_;
	/**
	 * playingAll_ is flipped by the playAll button, but isPlayingAll also requires an active
	 * search.
	 */
	private boolean following_, playingAll_;
	/**
	 * Index of the match being played in the cue time ranges; null means play-all has not started,
	 * or has been reset.
	 */
	private Integer playingAllOffset_;
	/**
	 * For the first match, records that the position was seen before that match's end, so a stale
	 * position left over from before the seek does not skip it at once.
	 */
	private Boolean firstMatchBefore_;
	/**
	 * Net number of next and previous taps that have not yet been applied.
	 */
	private int jumpOffset_;
	private Handler handler_;
	private String searching_;
	private View barCues_;
	private View barSearch_;
	
	public ActionBarHandler(MainActivity main) {
		this.activity_ = main;
		init();
	}

	private void init() {

		following_ = false;
		handler_ = new Handler();
		
		followImg_ = activity_.findViewById(R.id.follow_img);
		followText_ = activity_.findViewById(R.id.follow_text);
		matches_ = activity_.findViewById(R.id.matches);
		
		barCues_ = activity_.findViewById(R.id.action_bar_cues);
		barSearch_ = activity_.findViewById(R.id.action_bar_search);
		
		activity_.findViewById(R.id.follow).setOnClickListener(v -> {
			following_ = !following_;
			activity_.jumpToNow();
			updateColours();
		});
		activity_.findViewById(R.id.go_to).setOnClickListener(v -> showGoTo());
		activity_.findViewById(R.id.next).setOnClickListener(v -> nextSub());		
		activity_.findViewById(R.id.prev).setOnClickListener(v -> prevSub());		
		activity_.findViewById(R.id.search).setOnClickListener(v -> startSearch());
		activity_.findViewById(R.id.back).setOnClickListener(v -> stopSearch());
		activity_.findViewById(R.id.playAll).setOnClickListener(v -> playAll());

		updateColours();
	}

	private void playAll() {

		// Play-all only has matches to walk while a search is active.
		if(searching_ == null) return;
		
		playingAll_ = !playingAll_;
		
		// Cleared on both toggles, so switching play-all on always starts again from the first
		// match.
		playingAllOffset_ = null;
		
		if(playingAll_) playNextMatch();
		
		
	}
	
	private void playNextMatch() {

		if(playingAllOffset_ == null) {
			// Starts at -1 so that the increment below selects index 0.
			playingAllOffset_ = -1;
			firstMatchBefore_ = null;
		}
		
		playingAllOffset_++;
		
		// Once past the last range, play-all turns itself off and resets.
		if(playingAllOffset_ >= activity_.getSubs().getCues().getTimeRanges().size()) {
			playingAll_ = false;
			playingAllOffset_ = null;
			return;
		}
		activity_.playCueOnKodi(activity_.getSubs().getCues().getTimeRanges().get(playingAllOffset_));
	}

	public void handlePlayingAll() {

		boolean matchPassed = isMatchPassed();
		
		// With the first match, the player may still report the old position just after seeking.
		// Advancing therefore waits until a position before the match end has been observed and
		// then passed. Later matches advance as soon as the end is passed.
		if(playingAllOffset_ == 0) {
			if(!matchPassed) firstMatchBefore_ = true;
			if(matchPassed && firstMatchBefore_ != null && firstMatchBefore_) {
				playNextMatch();
			}
		} else {
			if(matchPassed) {
				playNextMatch();
			}
		}
		
	}

	private boolean isMatchPassed() {
		// The comparison is strict, so a position equal to the range end does not count as passed.
		return activity_.getCurrentPosition() > activity_.getSubs().getCues().getTimeRanges().get(playingAllOffset_).end;
	}

	private void startSearch() {
		new SearchDialog(activity_).show();
	}
	
	public void stopSearch() {
		searching_ = null;
		playingAll_ = false;
		playingAllOffset_ = null;
		activity_.getSubs().stopSearchMatches();
		updateColours();
	}

	public void setSearching(String text) {
		// A blank but non-null text is stored without matching, which still switches the bar to
		// the search view.
		if(StringUtils.isBlank(text)) {
			searching_ = text;
		} else {
			searching_ = text;
			CuesWithTime matchingLines = activity_.getSubs().getCues().getCueMatching(text);
			// When nothing matches, searching_ is set back to null, so updateColours keeps the cue
			// bar visible.
			if(matchingLines.isEmpty()) {
				searching_ = null;
				Toast.makeText(activity_, "No subtitles found", Toast.LENGTH_SHORT).show();
			} else {
				activity_.getSubs().setSearchMatches(matchingLines, text);
				matches_.setText(String.format("%s matches found for %s", matchingLines.size(), text));
			}
		}
		updateColours();
	}

	private void showGoTo() {
		new GoToMinuteDialog(activity_).show();
	}

	public void setFollowing(boolean following) {
		this.following_ = following;
		updateColours();
	}	

	private void prevSub() {
		triggerJumpSub(-1);
	}

	private void nextSub() {
		triggerJumpSub(1);
	}

	/**
	 * Debounces taps: each tap cancels the pending jump and reposts it. For example, three next
	 * taps spaced under 500 ms apart give one jump of +3, 500 ms after the last tap.
	 */
	private void triggerJumpSub(int move) {
		jumpOffset_  += move;
		handler_.removeCallbacks(jumpSubAction);
		handler_.postDelayed(jumpSubAction, JUMP_DELAY);
	}

	private void jumpSub(int move) {
		long currentPosition = activity_.getCurrentPosition();
		// Relative jumps need a cue at the current position; between cues nothing happens.
		TimedText tt = activity_.getSubs().getCueAt(currentPosition);
		if(tt == null) return;
		tt = activity_.getSubs().getCueRelativeTo(tt, move);
		if(tt == null) return;
		activity_.playCueOnKodi(tt);
	}	

    Runnable jumpSubAction = new Runnable() {		
		@Override
		public void run() {
			// Taps that cancel out, such as next followed by prev, leave 0, and no jump is made.
			if(jumpOffset_ == 0) return;
			jumpSub(jumpOffset_);
			jumpOffset_ = 0;
		}
	};

	public boolean isFollowing() {
		// Follow mode is suppressed while a search is shown, even if the toggle is on.
		return following_ && searching_ == null;
	}

	public boolean isPlayingAll() {
		return searching_ != null && playingAll_;
	}
	
	private void updateColours() {
		followText_.setTextColor(activity_.getResources().getColor(following_ ? R.color.gold : R.color.white));
		followImg_.setImageResource(following_ ? R.drawable.ic_360_gold : R.drawable.ic_360);
		barCues_.setVisibility(searching_ != null ? View.GONE : View.VISIBLE);
		barSearch_.setVisibility(searching_ != null ? View.VISIBLE : View.GONE);
	}
}
