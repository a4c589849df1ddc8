package com.zendatra.kodi;

import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.kodi.sub.KodiSubtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * The playing item and the player status, read from the batch reply of
 * KodiPlayer.getCurrentItemLightAndStatus: entry 0 answers Player.GetItem and entry 1
 * Player.GetProperties. An error reply in either entry reads as empty. The reply holds all that is
 * read, so the connector is not kept.
 */
public class KodiCurrentItem {
	private JSONObject item_;
	private JSONObject status_;
	private KodiPlayerStatus playerStatus_;

	public KodiCurrentItem(JSONObject reply, KodiServerConnector connector) {
		JSONArray batch = reply.getJSONArray(KodiPlayerBatchTask.BATCH);
		// A missing result.item gives an empty object, so getId and getFile then answer null.
		item_ = batch.getJSONObject(0).getr("result.item", new JSONObject());
		// Null when entry 1 has no result object; getSubtitles checks for this, and
		// KodiPlayerStatus receives it as it is.
		status_ = batch.getJSONObject(1).getJSONObject("result");
		playerStatus_ = new KodiPlayerStatus(status_);
	}

	public Integer getId() {
		return item_.getInt("id");
	}

	public String getFile() {
		return item_.getString("file");
	}

	public KodiPlayerStatus.KodiPlayerTime getPosition() {
		return playerStatus_.getPosition();
	}

	public KodiPlayerStatus.KodiPlayerTime getTotalPosition() {
		return playerStatus_.getTotal();
	}

	public List<KodiSubtitle> getSubtitles() {
		List<KodiSubtitle> subtitles = new ArrayList<>();
		// No status or no subtitles list gives an empty list; entries that are not objects are
		// skipped.
		JSONArray list = status_ == null ? null : status_.getJSONArray("subtitles");
		if (list != null) {
			for (JSONObject subtitle : list.toJSONObjectList()) {
				subtitles.add(new KodiSubtitle(subtitle));
			}
		}
		return subtitles;
	}

	/**
	 * Throws when no subtitle is on, as Kodi then answers an empty object.
	 */
	public KodiSubtitle getCurrentSubtitle() {
		return new KodiSubtitle(status_.getJSONObject("currentsubtitle"));
	}
}
