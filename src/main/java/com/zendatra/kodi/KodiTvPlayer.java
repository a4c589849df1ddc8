/*
 * Builds Kodi JSON-RPC requests for TV shows and episodes on top of KodiPlayer, each public method
 * assembling a params object and handing it to the inherited request with a method name. Episode
 * queries share getEpisodes, which adds a fixed property list plus optional filter, limits and
 * sort. Filters are nested objects made from field, operator and value triples joined by and/or
 * arrays. Playback methods queue episodes on PLAYLIST_ID, and playEpisode issues its calls between
 * setBatchMode and executeBatch.
 */
package com.zendatra.kodi;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class KodiTvPlayer extends KodiPlayer {
	
	public KodiTvPlayer(KodiServerConnector connector,
			ActionCallbackInterface<JSONObject> aci) {
		super(connector, aci);
	}
	
	
	
	public void playEpisode(int episodeId) {
		playEpisode(episodeId, null);
	}
	
	/**
	 * Clears the playlist, adds the episode, opens the playlist at position 0 and optionally
	 * seeks; the seek takes milliseconds, so seconds = 90 becomes 90000.
	 */
	public void playEpisode(int episodeId, Integer seconds) {
		setBatchMode();
		
		clear(PLAYLIST_ID);
		queue(episodeId);
		loadPlayList(PLAYLIST_ID,0);
		
		if(seconds != null) {
			seek(new KodiPlayerStatus.KodiPlayerTime(seconds * 1000));
		}
		
		executeBatch();
	}
	
	private JSONObject createEpisodeJSON(int episodeId) {
		JSONObject obj = new JSONObject();
		obj.put("episodeid", episodeId);
		return obj;
	}
	
	public void queueEpisode(final int episodeId, final boolean play) {
		// The add sits inside the status callback, so it is only issued after the playlist status
		// reply; the reply itself is not read.
		status(PLAYLIST_ID, new ActionCallbackInterface<JSONObject>() {
			
			@Override
			public void onCallback(JSONObject result) {
				queue(episodeId);
				
				if (play) {
					startPlaybackXItemsBackIfNotActive(PLAYLIST_ID, 1);
				}
			}
		});
	}
	
	private void queue(int episodeId) {
		JSONObject obj = new JSONObject();
		obj.put("item", createEpisodeJSON(episodeId));
		obj.put("playlistid", PLAYLIST_ID);
		request("Playlist.add", obj);
	}

	public void getTvShowsNotStarted() {
		JSONObject filter = new JSONObject();
		filter.put("field", "numwatched");
		filter.put("operator", "is");
		filter.put("value", "0");
		
		getTvShows(filter);
	}

	public void getTvShow(String name) {
		JSONObject filter = new JSONObject();
		filter.put("field", "title");
		filter.put("operator", "is");
		// Operator is, so the title must match exactly.
		filter.put("value", name);
		
		getTvShows(filter);
	}
	
	public void getTvShows() {
		getTvShows(null);
	}
	
	private void getTvShows(JSONObject filter) {
		getTvShows("VideoLibrary.GetTVShows", filter);
	}
	
	/**
	 * Sends the same request as getTvShows(), with no filter.
	 */
	public void getAllTvShows() {
		getTvShows("VideoLibrary.GetTVShows", null);
	}
	
	private void getTvShows(String method, JSONObject filter) {
		JSONObject obj = new JSONObject();
		JSONArray props = createTvShowParameters();
		JSONObject limits = new JSONObject();
		// Asks for items 0 to 10000, the same window getEpisodes uses when no limits are given.
		limits.put("start", 0);
		limits.put("end", 10000);
		
		obj.put("properties", props);
		if (filter != null) {
			obj.put("filter", filter);
		}
		obj.put("limits", limits);
		
		request(method, obj);
	}
	
	public void toggleEpisodeWatched(int episodeId, boolean isWatched) {
		JSONObject obj = new JSONObject();
		obj.put("episodeid", episodeId);
		// Playcount 1 or 0 is what marks the episode watched or unwatched.
		obj.put("playcount", isWatched ? 1 : 0);
		
		request("VideoLibrary.SetEpisodeDetails", obj);
	}
	
	private JSONArray createTvShowParameters() {
		JSONArray array = new JSONArray();
		array.put("title");
		array.put("year");
		array.put("lastplayed");
		array.put("fanart");
		array.put("thumbnail");
		array.put("art");
		array.put("originaltitle");
		array.put("season");
		array.put("watchedepisodes");
		array.put("dateadded");
		array.put("imdbnumber");
		
		// The runtime property is requested only when isV8 holds, so other servers' results lack
		// it.
		if (isV8()) {
			array.put("runtime");
		}

		return array;
	}

	public void getEpisodesUnwatched() {
		getEpisodes(createFilter("playcount", "is", "0"));
	}

	private JSONObject createFilter(String field, String operator, Object value) {
		JSONObject filter = new JSONObject();
		filter.put("field", field);
		filter.put("operator", operator);
		filter.put("value", value);
		return filter;
	}

	public void getEpisodesUnwatched(List<String> shows) {
		JSONObject unwatched = createFilter("playcount", "is", "0");
		// Both must hold: playcount 0 and belonging to any listed show; an empty list yields an or
		// filter with no entries.
		JSONObject tvshows = createTvShowFilter(shows);

		JSONArray and = new JSONArray();
		and.put(unwatched);
		and.put(tvshows);

		JSONObject filter = new JSONObject();
		filter.put("and", and);

		getEpisodes(filter);
	}
	
	public void getTvShowEpisodes(String tvShowName, Integer season) {
		JSONObject tvshow = createTvShowFilter(tvShowName);
		if (season != null) {
			JSONArray and = new JSONArray();
			// The season number is sent as a string, as are all numeric filter values here.
			and.put(createFilter("season", "is", "" + season));
			and.put(tvshow);
	
			JSONObject filter = new JSONObject();
			filter.put("and", and);
			getEpisodes(filter);
		}
		else {
			getEpisodes(tvshow);
		}
	}

	public void getPreviousEpisode(String tvShowName, int season, int episode) {
		JSONObject tvshow = createTvShowFilter(tvShowName);

		JSONArray and = new JSONArray();
		and.put(createEpisodeFilter(season, episode, false));
		and.put(tvshow);

		JSONObject filter = new JSONObject();
		filter.put("and", and);

		// Descending episode order capped at one result returns the nearest earlier episode;
		// getNextEpisode mirrors this in ascending order.
		getEpisodes(filter, limit1(), sortEpisode(false));
	}

	public void getNextEpisode(String tvShowName, int season, int episode) {
		JSONObject tvshow = createTvShowFilter(tvShowName);

		JSONArray and = new JSONArray();
		and.put(createEpisodeFilter(season, episode, true));
		and.put(tvshow);

		JSONObject filter = new JSONObject();
		filter.put("and", and);

		getEpisodes(filter, limit1(), sortEpisode(true));
	}
	
	public void getNext2Episodes(String tvShowName, int season, int episode) {
		JSONObject tvshow = createTvShowFilter(tvShowName);

		JSONArray and = new JSONArray();
		and.put(createEpisodeFilter(season, episode, true));
		and.put(tvshow);

		JSONObject filter = new JSONObject();
		filter.put("and", and);

		// Same filter and order as getNextEpisode, but with room for two results.
		getEpisodes(filter, limit2(), sortEpisode(true));
	}
	
	public void getFirstEpisode(String tvShowName) {
		JSONObject tvShow = createTvShowFilter(tvShowName);
		// With no episode filter, ascending order and one result pick the show's first episode;
		// getLastEpisode uses descending order for the last.
		getEpisodes(tvShow, limit1(), sortEpisode(true));
	}
	
	public void getLastEpisode(String tvShowName) {
		JSONObject tvShow = createTvShowFilter(tvShowName);
		getEpisodes(tvShow, limit1(), sortEpisode(false));
	}

	/**
	 * Builds (season op S) or (season is S and episode op E), with op greaterthan for next and
	 * lessthan for previous. For season 2, episode 5 as next, it matches season 2 episodes after 5
	 * and every episode of season 3 onwards.
	 */
	private JSONObject createEpisodeFilter(int season, int episode, boolean isNext) {
		String first = "";
		String second = "";
		if (isNext) {
			// next
			first = "greaterthan";
			second = "greaterthan";
		} else {
			// previous
			first = "lessthan";
			second = "lessthan";
		}

		JSONArray and = new JSONArray();
		and.put(createFilter("season", "is", "" + season));
		and.put(createFilter("episode", first, "" + episode));

		JSONObject filter = new JSONObject();
		filter.put("and", and);
		JSONObject seasonFilter = createFilter("season", second, "" + season);
		JSONArray or = new JSONArray();
		or.put(seasonFilter);
		or.put(filter);

		JSONObject result = new JSONObject();

		result.put("or", or);

		return result;
	}

	private JSONObject createTvShowFilter(String tvShow) {
		List<String> shows = new ArrayList<String>();
		shows.add(tvShow);
		return createTvShowFilter(shows);
	}

	private JSONObject createTvShowFilter(List<String> shows) {
		// filter episodes on the given tv shows
		JSONArray array = new JSONArray();

		// Each name becomes a tvshow is name condition joined by or, so an episode of any listed
		// show matches.
		for (int i = 0; i < shows.size(); i++) {
			array.put(createFilter("tvshow", "is", shows.get(i)));
		}

		JSONObject filter = new JSONObject();
		filter.put("or", array);

		return filter;
	}

	private void getEpisodes(JSONObject filter) {
		JSONObject limits = new JSONObject();
		limits.put("start", 0);
		limits.put("end", 10000);

		// No sort is sent, so result order is left to the server.
		getEpisodes(filter, limits, null);
	}

	/**
	 * Only non-null parts go into the params, so callers can omit filter, limits or sort
	 * independently.
	 */
	private void getEpisodes(JSONObject filter, JSONObject limits, JSONObject sort) {
		JSONObject obj = new JSONObject();
		JSONArray props = createEpisodeParameters();
		obj.put("properties", props);

		if (filter != null) {
			obj.put("filter", filter);
		}

		if (limits != null) {
			obj.put("limits", limits);
		}

		if (sort != null) {
			obj.put("sort", sort);
		}

		request("VideoLibrary.GetEpisodes", obj);
	}

	private JSONArray createEpisodeParameters() {
		JSONArray array = new JSONArray();
		array.put("title");
		array.put("plot");
		array.put("lastplayed");
		array.put("runtime");
		array.put("season");
		array.put("episode");
		array.put("showtitle");
		array.put("originaltitle");
		array.put("fanart");
		array.put("thumbnail");
		array.put("file");
		array.put("resume");
		array.put("tvshowid");
		array.put("dateadded");
		array.put("art");

		return array;
	}
	
	public void getTvShowDetails(int tvShowId) {
		JSONObject obj = new JSONObject();
		JSONArray props = new JSONArray();
		obj.put("tvshowid", tvShowId);
		props.put("genre");
		props.put("title");
		props.put("plot");
		props.put("fanart");
		props.put("thumbnail");
		props.put("art");
		
		obj.put("properties", props);
		
		request("VideoLibrary.GetTVShowDetails", obj);
	}

	private JSONObject sortEpisode(boolean isAscending) {
		JSONObject sort = new JSONObject();
		sort.put("order", isAscending ? "ascending" : "descending");
		sort.put("method", "episode");
		// ignorearticle is always true; callers vary only the order direction.
		sort.put("ignorearticle", true);
		return sort;
	}

	private JSONObject limit1() {
		JSONObject limits = new JSONObject();
		limits.put("start", 0);
		// Start 0, end 1 yields at most one episode; limit2 allows two.
		limits.put("end", 1);

		return limits;
	}

	private JSONObject limit2() {
		JSONObject limits = new JSONObject();
		limits.put("start", 0);
		limits.put("end", 2);
		
		return limits;
	}
	
}
