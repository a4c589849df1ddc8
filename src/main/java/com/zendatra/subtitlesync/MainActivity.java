/*
 * Polls a Kodi server on a repeating timer, follows the playing item and its selected subtitle
 * stream, loads the matching subtitle cues, and keeps a local subtitle offset in seconds that
 * mirrors the delay sent to Kodi. refresh_ re-posts itself every UPDATE_DELAY ms from onResume
 * until onPause, and each reply goes to refreshCallback, which decides whether to clear, load or
 * just reposition the cue list. Loading runs as a chain of callbacks: SubtitleHandler, then
 * SubtitleDownloader, then fileDownloaded, which fills the JumpToSubtitleComponent. Cue clicks and
 * held volume keys send delay, volume or seek commands to Kodi and change offset_ through
 * setOffset, which stores it under the loaded subtitle key.
 */
package com.zendatra.subtitlesync;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.zendatra.interfaces.ClickListener;
import com.zendatra.json.JSONObject;
import com.zendatra.kodi.KodiCurrentItem;
import com.zendatra.kodi.KodiPlayer;
import com.zendatra.kodi.KodiPlayerStatus;
import com.zendatra.kodi.KodiServerConnector;
import com.zendatra.subtitlesync.AppPreferences.VolumeKeyAction;
import com.zendatra.subtitlesync.captions.TimedText;
import com.zendatra.subtitlesync.captions.TimedTextHelper;
import com.zendatra.subtitlesync.dialog.KodiOffsetDialog;
import com.zendatra.subtitlesync.sub.CuesWithTime;
import com.zendatra.subtitlesync.sub.SubtitleCache;
import com.zendatra.subtitlesync.sub.SubtitleDownloader;
import com.zendatra.subtitlesync.sub.SubtitleFile;
import com.zendatra.subtitlesync.sub.SubtitleHandler;
import com.zendatra.util.StringUtils;

import java.io.File;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements ClickListener<TimedText> {

	public final static String TAG = "KODISUB";

	/**
	 * Milliseconds between two polls of the Kodi player.
	 */
	public final static int UPDATE_DELAY = 750;

	/**
	 * Milliseconds between repeated volume or delay steps while a volume key is held down.
	 */
	private final static int DELAY = 25;

	private ActionBarHandler actionBar_;

	/**
	 * Selected subtitle object read from the status entry at "result.currentsubtitle"; null until
	 * a poll succeeds.
	 */
	private JSONObject current_;

	private KodiCurrentItem currentItem_;

	private Handler handler_;

	private JSONObject item_;

    /**
     * Key of the subtitle stream that is loaded or loading: the item's file path followed by the
     * subtitle index. Null when nothing is loaded.
     */
    private String loaded_;

    /**
     * Subtitle offset in seconds; it is added to cue positions and shown with one decimal.
     */
    private double offset_;
	
	private StatusHandler statusHandler_;

	private JSONObject status_;

	private TextView kodiOffset_;

	private JumpToSubtitleComponent subs_;

	private KodiServerConnector connector_;

	private Admob admob_;

	/**
	 * Each run schedules the next one, so polling goes on until stopTimer removes the pending
	 * callback.
	 */
	Runnable refresh_ = new Runnable() {
		public void run() {
			refresh();
	        handler_.postDelayed(refresh_, UPDATE_DELAY);
		}
	};

	/**
	 * onKeyUp removes the pending runs and sets volumehandler_ to null, so a run that still fires
	 * stops rescheduling itself.
	 */
	Runnable volUpAction_ = new Runnable() {
		public void run() {
			volumeUp();
			if (volumehandler_ != null) volumehandler_.postDelayed(this, DELAY);
		}
	};
	
	Runnable volDownAction_ = new Runnable() {
		public void run() {
			volumeDown();
			if (volumehandler_ != null) volumehandler_.postDelayed(this, DELAY);
		}
	};

	/**
	 * Non-null only while a volume key is held; onKeyDown ignores key repeats while it is set.
	 */
	private Handler volumehandler_;
	
	private AppPreferences preferences_;

	private SubtitleCache subtitleCache_;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences_ = new AppPreferences(this);

        // On a first run with no saved host, the server setup screen opens and this activity
        // finishes with its other fields left unset.
        if (preferences_.isFirstRun() && preferences_.getAllHosts().isEmpty()) {
        	preferences_.setFirstRun(false);
        	showAddServer();
        	finish();
        } else {
        	if (preferences_.isFirstRun()) preferences_.setFirstRun(false);
            subtitleCache_ = new SubtitleCache(this);
            statusHandler_ = new StatusHandler(this);
            actionBar_ = new ActionBarHandler(this);
            admob_ = new Admob(this);
            offset_ = 0;
            kodiOffset_ = findViewById(R.id.button_kodi_offset);
            // Bound to the main thread's looper, so refresh_ and the polling work run on the UI
            // thread.
            handler_ = new Handler();
            // Runs before subs_ is created; the null check in updateOffsetView covers that.
            updateOffsetView();
            connector_ = new KodiServerConnector(this, preferences_.getPreferredHostOrAll());
            subs_ = new JumpToSubtitleComponent(this);
            setupToolbar();
		}
    }

	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
				showSettings();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
		if (admob_ != null) admob_.pause();
	}

    @Override
	public void onResume() {
    	super.onResume();
        // Preferences and hosts are reloaded on every resume so that changes made in the settings
        // or server screens apply before polling restarts.
        preferences_.reload();
        preferences_.setLastHost(preferences_.getPreferredHost());
        connector_.setHosts(preferences_.getPreferredHostOrAll());
        statusHandler_.reset();
        startTimer();
        if (admob_ != null) admob_.resume();
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		if (admob_ != null) admob_.destroy();
	}
    
    public double getOffset() {
    	return offset_;
    }
    
    /**
     * Null resets the offset to 0; any other value is added, e.g. 1.2 plus -0.1 gives 1.1. The
     * total is saved together with the loaded subtitle key so that loadSubtitle can restore it
     * later.
     */
    public void setOffset(Double offset) {
        if (offset == null) {
        	offset_ = 0;
		} else {
        	offset_ += offset;
		}
        if (loaded_ != null) {
            preferences_.setLastOffset(offset_, loaded_);
        }
        updateOffsetView();
    }

	private void updateOffsetView() {
		if (subs_ != null) subs_.setOffset(offset_);
		kodiOffset_.setText(String.format("%.1f s", offset_));
	}
    
    public void jumpToNow() {
    	subs_.subJumpToMs(getCurrentPosition());
    }
    
    public void jumpToPos(long position) {
    	subs_.subJumpToMs(position);
    }


	public void onSetKodiOffset(View view) {
		new KodiOffsetDialog(this).show();
	}

	/**
	 * Only the local offset is cleared; nothing is sent to Kodi and the stored offset is left
	 * unchanged.
	 */
	public void onReset(View view) {
		offset_ = 0;
		updateOffsetView();

	}

    public long getCurrentPosition() {
    	if (currentItem_ == null) return 0;
    	return currentItem_.getPosition().getTotalMilliseconds();
    }

	public long getCurrentPositionMinutes() {
		if (currentItem_ == null) return 0;
		// Integer division drops the remainder, e.g. 125000 ms gives 2 minutes.
		return currentItem_.getPosition().getTotalMilliseconds() / 1000 / 60;
	}

	public long getTotalTimeMinutes() {
		if (currentItem_ == null) return 0;
		return currentItem_.getTotalPosition().getTotalMilliseconds() / 1000 / 60;
	}

    private void refresh() {
		// Each poll builds a new KodiPlayer, and its callback receives the batch reply.
		KodiPlayer player = new KodiPlayer(connector_, result -> refreshCallback(result));
		player.getCurrentItemLightAndStatus();
    }

	/**
	 * A null reply or one without "batch" is reported as no connection. Otherwise entry 0 of the
	 * batch holds the item and entry 1 the player status.
	 */
	private void refreshCallback(JSONObject result) {
		if (result == null) {
			statusHandler_.updateStatus(false, false, false, isEmbedded());
		} else {
			if (result.getJSONArray("batch") == null) {
				statusHandler_.updateStatus(false, false, false, isEmbedded());
			} else {
				item_ =  result.getJSONArray("batch").getJSONObject(0);
				status_ = result.getJSONArray("batch").getJSONObject(1);
				current_ = (JSONObject) status_.getr("result.currentsubtitle");

				KodiCurrentItem newItem = new KodiCurrentItem(result, connector_);

				// The check runs before currentItem_ is replaced, because isDifferent compares
				// against the previous item.
				if (isDifferent(newItem)) {
					actionBar_.stopSearch();
					subs_.clear();
				}

				if (actionBar_.isPlayingAll()) actionBar_.handlePlayingAll();

				currentItem_ = newItem;
				statusHandler_.updateStatus(true, isPlaying(), isSubtitles(), isEmbedded());
				try {
					// The key changes when either the file or the subtitle index changes, e.g.
					// file "a.mkv" with index 2 gives "a.mkv2".
					String subtitleKey = item_.getr("result.item.file").toString() +  current_.getInt("index");
					// An embedded stream is only marked as loaded and nothing is downloaded. A new
					// key starts a load. The same key only moves the list to the current position
					// and, in follow mode, jumps to it.
					if (loaded_ == null && isEmbedded()) {
						loaded_ = subtitleKey;
						statusHandler_.setEmbedded();
					} else if (loaded_ == null || !loaded_.equals(subtitleKey)) {
						loadSubtitle(subtitleKey);
					} else if (loaded_ != null) {
						subs_.setPosition(getCurrentPosition());
						if (actionBar_.isFollowing()) jumpToNow();
					}
				} catch (Exception e) {
					loaded_ = null;
					currentItem_ = null;
					subs_.clear();
				}
			}
		}
	}

	/**
	 * A blank stream name counts as embedded; any other name counts as embedded unless it contains
	 * "external" in any letter case.
	 */
	private boolean isEmbedded() {
		if (current_ == null) return false;
		String name = current_.getString("name");
		if (StringUtils.isBlank(name)) return true;
		return !name.toLowerCase().contains("external");
	}

	/**
	 * Returns true when either item is null or their ids differ.
	 */
	private boolean isDifferent(KodiCurrentItem newItem) {
		if (currentItem_ == null || newItem == null) return true;
		return !Objects.equals(currentItem_.getId(), newItem.getId());
	}

	public void showToolbar() {
		AppBarLayout layout = findViewById(R.id.app_bar);
		layout.setExpanded(true, true);
	}

	private boolean isSubtitles() {
		if (current_ == null) return false;
		// Looking up the file and index throws when either is missing, and that case returns
		// false.
		try {
			String subtitleKey = item_.getr("result.item.file").toString() +  current_.getInt("index");
            if (current_.keys().isEmpty()) {
            	return false;
			}
			if (loaded_ == null) return true;

			if (isEmbedded()) return true;
        	return subs_ != null && !subs_.isEmpty();
        } catch (Exception e) {
        	return false;
        }
	}
	
	private boolean isPlaying() {
		if (item_ == null) return false;
		// An item counts as playing when its type is not blank.
		return !StringUtils.isBlank(item_.getr("result.item.type", ""));
	}
	
    /**
     * loaded_ is set before the asynchronous load finishes, so later polls with the same key do
     * not start a second load. The stored offset is restored only if it was saved for this exact
     * key; offset_ is zeroed first because setOffset adds to it.
     */
    private void loadSubtitle(String loaded) {
        loaded_ = loaded;
        statusHandler_.setLoadingSubtitles();
        SubtitleHandler subs = new SubtitleHandler(this, s -> subtitleLoaded(s));
        subs.loadSubtitle(currentItem_);
        String offsetId = preferences_.getLastOffsetVideo();
        Double lastOffset = preferences_.getLastOffset();
        if (offsetId != null && offsetId.equals(loaded_) && lastOffset != null) {
            offset_ = 0;
        	setOffset(lastOffset);
        }
    }
    
    private void subtitleLoaded(SubtitleFile subFile) {
        SubtitleDownloader subs = new SubtitleDownloader(this, subtitleCache_, result -> fileDownloaded(result));
        subs.download(subFile);
    }

	private void fileDownloaded(File file) {
		// A null file means the download failed, so the cues are cleared and the status reports
		// failure.
		if (file == null) {
            statusHandler_.setLoadingDone(false);
            subs_.clear();
        } else {
            CuesWithTime cues = new CuesWithTime();
            cues.addAll(TimedTextHelper.getTimedTextResource(file).getTimedTexts());
            subs_.set(cues);
            subs_.subJumpToMs(getCurrentPosition());
            statusHandler_.setLoadingDone(!subs_.isEmpty());
		}
	}

	public JumpToSubtitleComponent getSubs() {
		return subs_;
	}

	public StatusHandler getStatusHandler() {
		return statusHandler_;
	}

	public ActionBarHandler getActionBarHandler() {
		return actionBar_;
	}

	private void startTimer() {
        handler_.post(refresh_);
    }
	
	private void stopTimer(){
	    handler_.removeCallbacks(refresh_);
	}

	public KodiServerConnector getConnector() {
		return connector_;
	}

	@Override
	public void itemClicked(View v, int position, TimedText cue) {
		// Delay in ms = cue position - (playback position - 500) - offset in ms. E.g. cue at
		// 60000, playback at 58000, offset 1.0 s: 60000 - 57500 - 1000 = 1500, and setOffset then
		// adds 1.5 s.
		double offset = cue.getPosition() - (getCurrentPosition() - 500) - offset_ * 1000;
		KodiPlayer player = new KodiPlayer(connector_, null);
		player.executeSubtitleDelay((int) offset);
		// Only the whole 100 ms steps sent are added, in seconds, so the local offset matches the
		// total delay now sent to Kodi, and stored for the loaded subtitle.
		setOffset((int) offset / 100 * 100 / 1000d);
	}

	@Override
	public void itemLongClicked(View v, int position, TimedText cue) {
		playCueOnKodi(cue);
	}

	public void playCueOnKodi(TimedText cue) {
		// Seeks 150 ms before the cue, moved back by the offset; e.g. cue at 60000 with offset 1.5
		// s gives 58350.
		new KodiPlayer(connector_, null).seek(new KodiPlayerStatus.KodiPlayerTime((long) ((long) cue.getPosition() - 150 - offset_*1000)));
	}

	public void playCueOnKodi(CuesWithTime.TimeRange range) {
		// Seeks to the range start moved back by the offset, with no extra lead time.
		new KodiPlayer(connector_, null).seek(new KodiPlayerStatus.KodiPlayerTime((long) (range.start - offset_*1000)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are always consumed here. The first press creates the handler and runs the
		// action at once, and it repeats every DELAY ms until the key is released.
		switch(keyCode)
        {
        case KeyEvent.KEYCODE_VOLUME_UP:
        	if (volumehandler_ != null) return true;
        	volumehandler_ = new Handler();
        	volumehandler_.postDelayed(volUpAction_, 0);
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	if (volumehandler_ != null) return true;
        	volumehandler_ = new Handler();
        	volumehandler_.postDelayed(volDownAction_, 0);
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
        // Releasing either volume key cancels both repeating actions.
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if(volumehandler_==null) return true;
            volumehandler_.removeCallbacks(volUpAction_);
            volumehandler_.removeCallbacks(volDownAction_);
            volumehandler_ = null;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
	
	private void volumeDown() {
		VolumeKeyAction action = preferences_.getVolumeKeyAction();

		// With no action or NONE the key does nothing; VOLUME changes Kodi's volume; any other
		// action steps Kodi's subtitle delay and mirrors the step as -0.1 s in the local offset.
		if (action == null || action == VolumeKeyAction.NONE) return;

		KodiPlayer player = new KodiPlayer(connector_, null);
		if (action == VolumeKeyAction.VOLUME) {
			player.volumeDown();
		} else {
			player.executeSubtitleDelayMinus();
			setOffset(-0.1);
		}
	}
	

	private void volumeUp() {
		VolumeKeyAction action = preferences_.getVolumeKeyAction();

		if (action == null || action == VolumeKeyAction.NONE) return;

		KodiPlayer player = new KodiPlayer(connector_, null);
		if (action == VolumeKeyAction.VOLUME) {
			player.volumeUp();
		} else {
			// Mirrors Kodi's delay step as +0.1 s in the local offset.
			player.executeSubtitleDelayPlus();
			setOffset(0.1);
		}
	}
	
	public void showAddServer() {
		Intent intent = new Intent(this, KodiServerActivity.class);
		intent.putExtra(AppConstants.ORIGIN_START, true);
		startActivity(intent);
	}
	
	public void showSettings() {
		startActivity(new Intent(this, PreferencesActivity.class));
	}

}
