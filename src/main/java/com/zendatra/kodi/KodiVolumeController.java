/*
 * Repeats Kodi volume steps while a volume key is held: key down starts a Handler loop and key up
 * ends it. Each step builds a KodiPlayer on the shared connector and scheduler and sends one
 * volume change.
 */
package com.zendatra.kodi;

import android.os.Handler;
import android.view.KeyEvent;

import com.zendatra.task.TaskScheduler;

public class KodiVolumeController {
	/**
	 * Milliseconds between steps; holding a key for one second sends 14 steps, at 0, 75, and so on
	 * up to 975 ms.
	 */
	private static final int DELAY = 75;
	private final KodiServerConnector connector_;

	private Handler volumehandler_;
	private TaskScheduler scheduler_;
	private int priority_;
	Runnable volUpAction_ = new Runnable() {
		public void run() {
			volumeUp();
			// Re-posts itself only while a handler exists; onKeyUp nulls it to end the loop.
			if (volumehandler_ != null) {
				volumehandler_.postDelayed(this, DELAY);
			}
		}
	};
	Runnable volDownAction_ = new Runnable() {
		public void run() {
			volumeDown();
			if (volumehandler_ != null) {
				volumehandler_.postDelayed(this, DELAY);
			}
		}
	};
	
	public KodiVolumeController(KodiServerConnector connector, TaskScheduler scheduler, int priority) {
		connector_ = connector;
		scheduler_ = scheduler;
		priority_ = priority;		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Repeat events arrive while the key is held; an existing handler means a loop is
			// already running, so they are consumed without starting another.
			if (volumehandler_ != null) {
				return true;
			}
			volumehandler_ = new Handler();
			volumehandler_.postDelayed(volUpAction_, 0);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (volumehandler_ != null) {
				return true;
			}
			volumehandler_ = new Handler();
			volumehandler_.postDelayed(volDownAction_, 0);
			return true;
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (volumehandler_ == null) {
				return true;
			}
			volumehandler_.removeCallbacks(volUpAction_);
			volumehandler_.removeCallbacks(volDownAction_);
			volumehandler_ = null;
			return true;
		}
		return false;
	}

	private void volumeDown() {
		KodiPlayer player = new KodiPlayer(connector_, null);
		player.setScheduler(scheduler_, priority_);
		player.volumeDown();
	}

	private void volumeUp() {
		KodiPlayer player = new KodiPlayer(connector_, null);
		player.setScheduler(scheduler_, priority_);
		player.volumeUp();
	}
}
