/*
 * Builds Kodi JSON-RPC requests for playback, playlists, library queries, remote-control input and
 * subtitle actions, and passes each one to request, which wraps it in a KodiPlayerTask bound to
 * either a KodiHost or a KodiServerConnector. A request either runs at once, through the
 * TaskScheduler when one is set, or, while batchMode_ is on, waits in batch_ until executeBatch
 * sends all waiting requests as one KodiPlayerBatchTask and turns batch mode off. Callers
 * therefore pair setBatchMode with executeBatch. Because the batch flag is shared, any request
 * issued in between joins the same batch, including requests issued from callbacks. Two-argument
 * requests report to the callback given at construction. Status-style queries take their own
 * callback and chain further requests from it.
 */
package com.zendatra.kodi;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.task.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge to the player commands exposed by the Kodi JSON-RPC
 */
public class KodiPlayer {
    /**
     * Set only by the KodiHost constructor; when non-null, createTask, createBatchTask and
     * getHostVersion use it in preference to connector_.
     */
    private KodiHost host_;
    /**
     * Receives replies to every request made through the two-argument request, and is handed to
     * every batch task.
     */
    private ActionCallbackInterface<JSONObject> callback_;
    public static final int PLAYLIST_AUDIO = 0;
    /**
     * Used throughout as both the playlist id and the player id for the default target; it has the
     * same value as PLAYLIST_VIDEO.
     */
    public static final int PLAYLIST_ID = 1;
    public static final int PLAYLIST_VIDEO = 1;
    public static final int PLAYLIST_PICTURES = 2;


    /**
     * While true, request appends tasks to batch_ instead of sending them; setBatchMode sets it
     * and executeBatch clears it.
     */
    protected boolean batchMode_ = false;
    protected List<KodiPlayerTask> batch_ = new ArrayList<KodiPlayerTask>();
    private KodiServerConnector connector_;
    private TaskScheduler scheduler_;
    /**
     * Priority handed to the scheduler; it stays 0 until setScheduler(scheduler, priority) or
     * setPriority is called.
     */
    private int priority_;

    /**
     * Chunk size for long item lists: the first chunk goes in the same batch as stop, clear and
     * open, and each later chunk is sent as its own batch.
     */
    private static final int MAX_Q_SIZE = 100;
    public static final String TYPE_FILE = "file";

    public KodiPlayer(KodiHost host, ActionCallbackInterface<JSONObject> callback) {
        this.host_ = host;
        this.callback_ = callback;
    }

    /**
     * Sets only connector_; showMovieInfo and getHostVersion reach the server through it.
     */
    public KodiPlayer(KodiServerConnector connector, ActionCallbackInterface<JSONObject> callback) {
        this.connector_ = connector;
        this.callback_ = callback;
    }

    /**
     * Keeps the current priority_, which is 0 unless it was set earlier.
     */
    public void setScheduler(TaskScheduler scheduler) {
        scheduler_ = scheduler;
    }

    public void setScheduler(TaskScheduler scheduler, int priority) {
        scheduler_ = scheduler;
        priority_ = priority;
    }

    public void setPriority(int priority) {
        priority_ = priority;
    }

    public void getVersion() {
        JSONObject parameters = new JSONObject();
        JSONArray properties = new JSONArray();
        properties.put("version");
        parameters.put("properties", properties);

        request("Application.GetProperties", parameters);
    }

    /**
     * Opens the given playlist at a zero-based position; the play helpers call it after queuing
     * items.
     */
    public void loadPlayList(int playlistId, int position) {
        JSONObject parameters = new JSONObject();

        JSONObject playerId = new JSONObject();
        playerId.put("playlistid", playlistId);
        playerId.put("position", position);
        parameters.put("item", playerId);

        request("Player.Open", parameters);
    }

    public void getDirectory(String directory) {
        JSONObject parameters = new JSONObject();

        parameters.put("directory", directory);
        // Asks for the same property list as getMovies for every directory entry.
        parameters.put("properties", getMovieParameters());

        request("Files.GetDirectory", parameters);
    }

    /**
     * Same as getDirectory, plus the media field set to video.
     */
    public void getDirectoryVideo(String directory) {
        JSONObject parameters = new JSONObject();

        parameters.put("directory", directory);
        parameters.put("media", "video");
        parameters.put("properties", getMovieParameters());

        request("Files.GetDirectory", parameters);
    }

    private JSONArray getFileParameters() {
        JSONArray properties = new JSONArray();

        properties.put("title");
        properties.put("playcount");
        properties.put("lastplayed");
        properties.put("imdbnumber");
        properties.put("season");
        properties.put("episode");
        properties.put("showtitle");
        properties.put("file");
        properties.put("artistid");
        properties.put("albumid");
        properties.put("tvshowid");
        properties.put("setid");
        properties.put("dateadded");

        return properties;
    }

    public void playMovie(int movieId) {
        playMovie(movieId, null);
    }

    /**
     * With a resume point, the open and the seek go out in one batch, so the seek is ordered after
     * the open; the seconds are multiplied by 1000 before building the time, so 90 becomes 90000.
     * Without a resume point, only Player.Open is sent, through the normal path.
     */
    public void playMovie(int movieId, Integer resumePointInSec) {
        if (resumePointInSec != null) {
            setBatchMode();
        }
        JSONObject parameters = new JSONObject();

        JSONObject movie = new JSONObject();
        movie.put("movieid", movieId);
        parameters.put("item", movie);
        request("Player.Open", parameters);

        if (resumePointInSec != null) {
            seek(new KodiPlayerStatus.KodiPlayerTime(resumePointInSec * 1000));
            executeBatch();
        }
    }

    public void showMovieInfo(String url) {
        JSONObject parameters = new JSONObject();

        JSONArray list = new JSONArray();
        // Reads the server from connector_, so this needs a KodiPlayer built with the connector
        // constructor.
        list.put(KodiUtils.getUrl(connector_.getServer(), url));
        parameters.put("window", "movieinformation");
        parameters.put("parameters", list);
        request("GUI.ActivateWindow", parameters);
    }

    /**
     * Routes a request whose reply goes to callback_: it is queued while batch mode is on and
     * otherwise handed to executeTask at once.
     */
    protected void request(String method, JSONObject parameters) {
        KodiPlayerTask task = createTask(method, parameters, callback_);
        if (batchMode_) {            //add to the queue
            batch_.add(task);
        } else {
            executeTask(task);
        }
    }

    private void executeTask(KodiPlayerTask task) {
        // With a scheduler, the task is scheduled at priority_; without one, it is executed
        // directly here.
        if (scheduler_ != null) {
            scheduler_.schedule(task, priority_);
        } else {
            task.execute();
        }
    }

    /**
     * Same routing with a caller-supplied callback, except that outside batch mode the task is
     * executed directly even when a scheduler is set.
     */
    protected void request(String method, JSONObject parameters, ActionCallbackInterface<JSONObject> callback) {
        KodiPlayerTask task = createTask(method, parameters, callback);
        if (batchMode_) {            //add to the queue
            batch_.add(task);
        } else {
            task.execute();
        }
    }

    /**
     * host_ takes precedence; it is null only when the connector constructor was used or a null
     * host was passed.
     */
    protected KodiPlayerTask createTask(String method, JSONObject parameters, ActionCallbackInterface<JSONObject> callback) {
        if (host_ != null) return new KodiPlayerTask(host_, method, parameters, callback);
        return new KodiPlayerTask(connector_, method, parameters, callback);
    }

    /**
     * Wraps the shared batch_ list together with callback_; executeBatch clears batch_ only after
     * this task has been executed.
     */
    protected KodiPlayerBatchTask createBatchTask() {
        if (host_ != null) return new KodiPlayerBatchTask(host_, batch_, callback_);
        return new KodiPlayerBatchTask(connector_, batch_, callback_);
    }

    public void clear(int playlistId) {
        JSONObject parameters = new JSONObject();
        parameters.put("playlistid", playlistId);

        request("Playlist.clear", parameters);
    }

    /**
     * Wraps the single item in a one-element list, so it goes through the full stop, clear, add
     * and open sequence.
     */
    public void play(int playerId, KodiItem toAdd) {
        play(playerId, asList(toAdd));
    }

    /**
     * Replaces the playlist with toAdd and starts it. The first batch holds stop, clear, the first
     * item, the open at position 0 and the rest of the first chunk, so playback begins before the
     * remaining items arrive. For 250 items that batch carries 103 requests (stop, clear, add,
     * open and 99 adds). Play is then sent alone, and queueRest sends batches of 100 and 50. toAdd
     * must not be empty, because get(0) runs first.
     */
    public void play(int playerId, List<KodiItem> toAdd) {
        setBatchMode();
        KodiItem first = toAdd.get(0);
        stop(playerId);
        clear(playerId);
        queue(playerId, first);
        loadPlayList(playerId, 0);
        List<List<KodiItem>> chunks = split(toAdd, MAX_Q_SIZE);
        queue(chunks, 0, 1, playerId);
        executeBatch();
        // Batch mode is already off here, so this play request is sent on its own after the batch.
        play(playerId);
        queueRest(chunks, playerId);
    }

    /**
     * Starts playback at the given position. Every chunk is queued first and the open comes last,
     * so the position may lie beyond the first chunk. With 250 items, position 180 exists only
     * after queueRest has sent the second chunk. The final open is not batched.
     */
    public void play(int playerId, List<KodiItem> toAdd, int position) {
        setBatchMode();
        KodiItem first = toAdd.get(0);
        stop(playerId);
        clear(playerId);
        queue(playerId, first);
        List<List<KodiItem>> chunks = split(toAdd, MAX_Q_SIZE);
        queue(chunks, 0, 1, playerId);
        executeBatch();
        queueRest(chunks, playerId);
        loadPlayList(playerId, position);
    }

    /**
     * Same sequence as the item-list play, but for playlist entries on PLAYLIST_ID, using each
     * entry's file.
     */
    public <T extends KodiPlaylistEntry> void play(List<T> entries) {
        setBatchMode();
        KodiPlaylistEntry first = entries.get(0);
        List<List<T>> chunks = splitPlaylist(entries, MAX_Q_SIZE);

        stop(PLAYLIST_ID);
        clear(PLAYLIST_ID);
        queue(first);
        loadPlayList(PLAYLIST_ID, 0);
        queuePlaylist(chunks, 0, 1, PLAYLIST_ID);
        executeBatch();
        play(PLAYLIST_ID);
        queueRestPlaylist(chunks, PLAYLIST_ID);
    }

    public void queue(int playerId, KodiItem toAdd) {
        queue(playerId, getItemJSON(toAdd));
    }

    public void queue(KodiPlaylistEntry entry) {
        queue(PLAYLIST_ID, getItemJSON(entry));
    }

    /**
     * Shared by every add path; the item JSON carries only a file reference.
     */
    private void queue(int playlistId, JSONObject item) {

        JSONObject params = new JSONObject();
        params.put("playlistid", playlistId);
        params.put("item", item);

        this.request("Playlist.add", params);
    }

    /**
     * Appends toAdd after a status query, and all the work happens in the status callback. Batch
     * mode is not switched on for the first chunk, so unless the caller already has it on, those
     * adds go out one request each; later chunks go as batches. toAdd must not be empty, because
     * split then returns no chunk and chunks.get(0) fails. With startPlayback, playback starts
     * only if the target is not already active, beginning at the first newly added item.
     */
    public void queue(final int playerId, final List<KodiItem> toAdd, final boolean startPlayback) {

        status(playerId, new ActionCallbackInterface<JSONObject>() {
            public void onCallback(JSONObject message) {
                int speed = KodiUtils.isError(message) ? 0 : (int) message.getr("result.speed");

                List<List<KodiItem>> chunks = split(toAdd, MAX_Q_SIZE);
                queue(chunks, 0, 0, playerId);
                queueRest(chunks, playerId);
                if (startPlayback) {
                    startPlaybackXItemsBackIfNotActive(playerId, toAdd.size());
                }
            }
        });
    }

    /**
     * Starts playback only when no active player has the given id; an error reply counts as no
     * active players.
     */
    protected void startPlaybackXItemsBackIfNotActive(final int playlistId, final int size) {
        getActivePlayers(new ActionCallbackInterface<JSONObject>() {
            @Override
            public void onCallback(JSONObject message) {
                if (!KodiUtils.isError(message)) {
                    List<JSONObject> players = message.getJSONArray("result").toJSONObjectList();
                    for (JSONObject player : players) {
                        if (player.getInt("playerid") == playlistId) {
                            return;
                        }
                    }
                }
                startPlaybackXItemsBack(playlistId, size);
            }
        });
    }

    /**
     * Same active-player check, but opens the playlist at a fixed position instead of counting
     * back from the end.
     */
    private void startPlaybackAtPosIfNotActive(final int playlistId, final int position) {
        getActivePlayers(new ActionCallbackInterface<JSONObject>() {
            @Override
            public void onCallback(JSONObject message) {
                if (!KodiUtils.isError(message)) {
                    List<JSONObject> players = message.getJSONArray("result").toJSONObjectList();
                    for (JSONObject player : players) {
                        if (player.getInt("playerid") == playlistId) {
                            return;
                        }
                    }
                }
                loadPlayList(playlistId, position);
            }
        });
    }

    /**
     * Opens the playlist size items before its end, which is where the just-appended items start:
     * a playlist of 12 with 5 new items opens at 7. An error reply gives 0, and a negative result,
     * when the playlist holds fewer than size items, is clamped to 0.
     */
    private void startPlaybackXItemsBack(final int playlistId, final int size) {

        playlistStatus(playlistId, new ActionCallbackInterface<JSONObject>() {
            @Override
            public void onCallback(JSONObject message) {
                int startPos = 0;
                if (!KodiUtils.isError(message)) {
                    int playlistSize = (int) message.getr("result.size");
                    startPos = playlistSize - size;
                }
                startPos = startPos >= 0 ? startPos : 0;
                loadPlayList(playlistId, startPos);
            }
        });

    }

    /**
     * Each entry is sent as its own request unless the caller has batch mode on.
     */
    public <T extends KodiPlaylistEntry> void queue(List<T> entries) {
        for (T entry : entries) {
            queue(entry);
        }
    }

    /**
     * Inserts one item right after the current one without starting playback.
     */
    public void queueNext(final int playerId, final KodiItem toAdd) {
        queueNext(playerId, asList(toAdd), false);
    }

    /**
     * Inserts toAdd in order right after the current item: with the current position at 3, the
     * items land at 4, 5, 6 and so on. An error reply makes the first insert go to position 0.
     * Each chunk of up to MAX_Q_SIZE inserts is sent as one batch, and position keeps counting
     * across chunks.
     */
    public void queueNext(final int playerId, final List<KodiItem> toAdd, final boolean startPlayback) {
        status(playerId, new ActionCallbackInterface<JSONObject>() {
            @Override
            public void onCallback(JSONObject message) {
                int startPosition = 0;
                if (!KodiUtils.isError(message)) {
                    startPosition = (int) message.getr("result.position") + 1;
                }

                int position = startPosition;

                List<List<KodiItem>> chunks = split(toAdd, MAX_Q_SIZE);
                for (List<KodiItem> chunk : chunks) {
                    setBatchMode();
                    for (KodiItem kodiItem : chunk) {
                        insertAt(playerId, kodiItem, position++);
                    }
                    executeBatch();
                }

                if (startPlayback) {
                    // startPosition is the index of the first inserted item, so playback, if
                    // started, begins there.
                    startPlaybackAtPosIfNotActive(playerId, startPosition);
                }
            }
        });
    }

    public void insertAt(int playerId, KodiItem toAdd, int position) {

        JSONObject params = new JSONObject();
        params.put("playlistid", playerId);
        params.put("item", getItemJSON(toAdd));
        params.put("position", position);

        this.request("Playlist.insert", params);
    }

    /**
     * Always removes from PLAYLIST_ID; index is the zero-based playlist position.
     */
    public void removeItem(int index) {

        JSONObject params = new JSONObject();
        params.put("playlistid", PLAYLIST_ID);
        params.put("position", index);

        this.request("Playlist.Remove", params);
    }

    public void playPause(int playerId) {
        playPause(playerId, null);
    }

    public void playPause() {
        playPause(PLAYLIST_ID, null);
    }

    public void pause(int playerId) {
        playPause(playerId, false);
    }

    public void pause() {
        playPause(PLAYLIST_ID, false);
    }

    public void play(int playerId) {
        playPause(playerId, true);
    }

    public void play() {
        playPause(PLAYLIST_ID, true);
    }

    public void stop() {
        stop(PLAYLIST_ID);
    }

    public void next(int playerId) {
        gotoItem(playerId, "next");
    }

    public void previous(int playerId) {
        gotoItem(playerId, "previous");
    }

    /**
     * Two requests, batched only if batch mode is already on: jump to the index, then force play.
     */
    public void playItem(int index) {
        gotoItem(PLAYLIST_ID, index);
        play(PLAYLIST_ID);
    }

    /**
     * item is either a direction string, next or previous, or an Integer playlist index passed by
     * playItem.
     */
    private void gotoItem(int playerId, Object item) {
        JSONObject parameters = new JSONObject();
        parameters.put("playerid", playerId);
        parameters.put("to", item);

        request("Player.GoTo", parameters);
    }

    /**
     * A null play leaves the field out, so the server's default for Player.PlayPause applies; true
     * and false are sent as given.
     */
    private void playPause(int playerId, Boolean play) {
        JSONObject parameters = new JSONObject();
        parameters.put("playerid", playerId);
        if (play != null) parameters.put("play", play);

        request("Player.PlayPause", parameters);
    }

    private void stop(int playerId) {
        JSONObject parameters = new JSONObject();
        parameters.put("playerid", playerId);

        request("Player.Stop", parameters);
    }

    /**
     * Uses the callback-taking request, so outside batch mode this bypasses the scheduler.
     */
    public void getActivePlayers(ActionCallbackInterface<JSONObject> callback) {
        request("Player.GetActivePlayers", new JSONObject(), callback);
    }

    /**
     * Sends toggle, so each call flips the shuffle state.
     */
    public void shuffle(int playerId) {
        JSONObject parameters = new JSONObject();
        parameters.put("playerid", playerId);
        parameters.put("shuffle", "toggle");

        request("Player.SetShuffle", parameters);
    }

    /**
     * Sends cycle, so each call steps the repeat mode on.
     */
    public void repeat(int playerId) {
        JSONObject parameters = new JSONObject();
        parameters.put("playerid", playerId);
        parameters.put("repeat", "cycle");

        request("Player.SetRepeat", parameters);
    }

    public void getMovies() {
        JSONObject parameters = new JSONObject();
        parameters.put("properties", getMovieParameters());

        request("VideoLibrary.GetMovies", parameters);
    }

    /**
     * Property list shared by getMovies, getMoviesRecentlyAdded and both directory listings.
     */
    private JSONArray getMovieParameters() {
        JSONArray properties = new JSONArray();

        properties.put("title");
        properties.put("imdbnumber");
        properties.put("genre");
        properties.put("year");
        properties.put("lastplayed");
        properties.put("playcount");
        properties.put("fanart");
        properties.put("thumbnail");
        properties.put("file");
        properties.put("art");
        properties.put("dateadded");

        return properties;
    }

    public void getMoviesRecentlyAdded() {

        JSONObject parameters = new JSONObject();
        parameters.put("properties", getMovieParameters());

        request("VideoLibrary.GetRecentlyAddedMovies", parameters);
    }

    public void getVideoSources() {
        JSONObject parameters = new JSONObject();

        parameters.put("media", "video");

        request("Files.GetSources", parameters);
    }

    /**
     * Asks only for type and size; startPlaybackXItemsBack reads result.size from the reply.
     */
    public void playlistStatus(int playlistId, ActionCallbackInterface<JSONObject> callback) {
        JSONObject parameters = new JSONObject();
        JSONArray properties = new JSONArray();

        properties.put("type");
        properties.put("size");

        parameters.put("playlistid", playlistId);
        parameters.put("properties", properties);
        request("Playlist.GetProperties", parameters, callback);
    }

    /**
     * queueNext reads result.position from this reply, and ffwd and rewind read result.speed.
     */
    protected void status(int playerId, ActionCallbackInterface<JSONObject> callback) {
        JSONObject parameters = new JSONObject();
        JSONArray properties = new JSONArray();

        properties.put("position");
        properties.put("shuffled");
        properties.put("repeat");
        properties.put("speed");
        properties.put("time");
        properties.put("totaltime");
        properties.put("playlistid");
        properties.put("currentsubtitle");
        properties.put("subtitles");

        parameters.put("playerid", playerId);
        parameters.put("properties", properties);
        request("Player.GetProperties", parameters, callback);
    }

    public void setBatchMode() {
        batchMode_ = true;
    }

    /**
     * Sends everything in batch_ as one task and returns to immediate mode. The task is executed
     * directly, never through the scheduler, and batch_ is cleared only after execute returns. An
     * empty batch still creates and executes a batch task.
     */
    public void executeBatch() {
        KodiPlayerBatchTask task = createBatchTask();

        task.execute();
        batch_.clear();
        batchMode_ = false;
    }

    private List<KodiItem> asList(KodiItem toAdd) {
        List<KodiItem> res = new ArrayList<KodiItem>();
        res.add(toAdd);
        return res;
    }

    /**
     * The status request is queued with a null callback, while the batch task itself is built with
     * callback_.
     */
    public void getItemsAndStatus() {
        setBatchMode();
        getItems();
        status(PLAYLIST_ID, null);
        executeBatch();
    }

    public void getCurrentItemAndStatus() {
        setBatchMode();
        getCurrentItem();
        status(PLAYLIST_ID, null);
        executeBatch();
    }

    public void getCurrentItemLightAndStatus() {
        setBatchMode();
        getCurrentItemLight();
        status(PLAYLIST_ID, null);
        executeBatch();
    }

    /**
     * Batch order is current item, then status, then playlist items.
     */
    public void getCurrentItemLightStatusAndItems() {
        setBatchMode();
        getCurrentItemLight();
        status(PLAYLIST_ID, null);
        getItems();
        executeBatch();
    }

    /**
     * Outside batch mode this runs directly rather than through the scheduler, because it passes a
     * callback.
     */
    public void getStatus() {
        status(PLAYLIST_ID, callback_);
    }

    /**
     * Lists the items of PLAYLIST_ID with properties that cover both video and audio entries.
     */
    public void getItems() {
        JSONObject parameters = new JSONObject();
        JSONArray properties = new JSONArray();

        parameters.put("playlistid", PLAYLIST_ID);

        properties.put("file");
        properties.put("title");
        properties.put("thumbnail");
        properties.put("fanart");
        properties.put("description");
        properties.put("plot");
        properties.put("showtitle");
        properties.put("season");
        properties.put("tvshowid");
        properties.put("episode");
        properties.put("genre");
        properties.put("runtime");
        properties.put("firstaired");
        properties.put("artist");
        properties.put("album");
        properties.put("year");
        properties.put("duration");
        properties.put("lyrics");
        properties.put("tagline");
        properties.put("playcount");

        parameters.put("properties", properties);
        request("Playlist.GetItems", parameters);
    }


    /**
     * Fuller property list than getCurrentItemLight; both query the player PLAYLIST_ID.
     */
    public void getCurrentItem() {
        JSONObject parameters = new JSONObject();
        JSONArray properties = new JSONArray();

        parameters.put("playerid", PLAYLIST_ID);

        properties.put("file");
        properties.put("title");
        properties.put("thumbnail");
        properties.put("fanart");
        properties.put("description");
        properties.put("plot");
        properties.put("imdbnumber");
        properties.put("year");
        properties.put("rating");
        properties.put("trailer");
        properties.put("plotoutline");
        properties.put("cast");
        properties.put("country");
        properties.put("votes");
        properties.put("season");
        properties.put("episode");
        properties.put("uniqueid");

        properties.put("director");
        properties.put("genre");
        properties.put("genreid");
        properties.put("runtime");
        properties.put("tagline");

        properties.put("showtitle");
        properties.put("premiered");
        properties.put("tvshowid");
        properties.put("firstaired");

        parameters.put("properties", properties);
        request("Player.GetItem", parameters);
    }

    public void getCurrentItemLight() {
        JSONObject parameters = new JSONObject();
        JSONArray properties = new JSONArray();

        parameters.put("playerid", PLAYLIST_ID);

        properties.put("file");
        properties.put("title");
        properties.put("thumbnail");
        properties.put("fanart");
        properties.put("season");
        properties.put("episode");

        properties.put("showtitle");
        properties.put("tvshowid");

        parameters.put("properties", properties);
        request("Player.GetItem", parameters);
    }

    public void volumeUp() {
        JSONObject parameters = new JSONObject();
        parameters.put("volume", "increment");

        request("Application.SetVolume", parameters);
    }

    /**
     * Always targets PLAYLIST_ID; ffwd and rewind compute the value from the current speed.
     */
    public void setSpeed(int speed) {
        JSONObject parameters = new JSONObject();
        parameters.put("playerid", PLAYLIST_ID);
        parameters.put("speed", speed);

        request("Player.SetSpeed", parameters);
    }

    /**
     * Always seeks on PLAYLIST_ID, using the time object's own JSON form.
     */
    public void seek(KodiPlayerStatus.KodiPlayerTime time) {
        JSONObject parameters = new JSONObject();
        parameters.put("playerid", PLAYLIST_ID);
        parameters.put("value", time.toJSON());

        request("Player.Seek", parameters);
    }

    public void volumeDown() {
        JSONObject parameters = new JSONObject();
        parameters.put("volume", "decrement");

        request("Application.SetVolume", parameters);
    }

    public void down() {
        JSONObject parameters = new JSONObject();

        request("Input.Down", parameters);
    }

    public void left() {
        JSONObject parameters = new JSONObject();

        request("Input.Left", parameters);
    }

    public void right() {
        JSONObject parameters = new JSONObject();

        request("Input.Right", parameters);
    }

    public void up() {
        JSONObject parameters = new JSONObject();

        request("Input.Up", parameters);
    }

    public void select() {
        JSONObject parameters = new JSONObject();

        request("Input.Select", parameters);
    }

    public void back() {
        JSONObject parameters = new JSONObject();

        request("Input.Back", parameters);
    }

    public void home() {
        JSONObject parameters = new JSONObject();

        request("Input.Home", parameters);
    }

    public void notification(String header, String message) {
        JSONObject parameters = new JSONObject();

        parameters.put("title", header);
        parameters.put("message", message);
        parameters.put("image", "info");

        request("GUI.ShowNotification", parameters);
    }

    public void executeSubtitleDelay() {
        executeAction("subtitledelay");
    }

    public void executeShowSubtitles() {
        executeAction("showsubtitles");
    }

    /**
     * The total argument is sent as the subtitle field for PLAYLIST_ID.
     */
    public void setSubtitle(int total) {
        JSONObject parameters = new JSONObject();
        parameters.put("playerid", KodiPlayer.PLAYLIST_ID);
        parameters.put("subtitle", total);

        request("Player.SetSubtitle", parameters);
    }

    public void executeSubtitleDelayMinus() {
        executeAction("subtitledelayminus");
    }

    public void executeSubtitleDelayPlus() {
        executeAction("subtitledelayplus");
    }

    public void executeSubtitleShiftDown() {
        executeAction("subtitleshiftdown");
    }

    public void executeSubtitleShiftUp() {
        executeAction("subtitleshiftup");
    }

    public void executeSubtitleAlign() {
        executeAction("subtitlealign");
    }

    /**
     * Splits a signed delay into steps of 100 per action: 350 gives three plus steps, -250 gives
     * two minus steps, and anything from -99 to 99 sends nothing because the division truncates.
     */
    public void executeSubtitleDelay(int time) {
        if (time == 0) return;
        if (time < 0) {
            // For Integer.MIN_VALUE the negation overflows and stays negative, so the minus helper
            // returns without sending.
            executeSubtitleDelayMinus(-time);
        } else {
            executeSubtitleDelayPlus(time);
        }
    }

    /**
     * Sends one plus step and then one minus step in the same batch, so the net delay change is
     * zero.
     */
    public void hideSubtitleDelay() {
        setBatchMode();
        executeSubtitleDelayPlus();
        executeSubtitleDelayMinus();
        executeBatch();
    }

    /**
     * Each whole 100 becomes one subtitledelayminus action, all in one batch, so 250 sends two. A
     * negative time or a time below 100 sends nothing.
     */
    public void executeSubtitleDelayMinus(int time) {
        int retries = time / 100;
        if (retries <= 0) return;

        setBatchMode();
        for (int i = 0; i < retries; i++) {
            executeSubtitleDelayMinus();
        }
        executeBatch();
    }

    /**
     * Same counting as the minus variant: 199 sends one plus step and 99 sends none.
     */
    public void executeSubtitleDelayPlus(int time) {
        int retries = time / 100;
        if (retries <= 0) return;

        setBatchMode();
        for (int i = 0; i < retries; i++) {
            executeSubtitleDelayPlus();
        }
        executeBatch();
    }

    public void executeAction(String action) {
        JSONObject parameters = new JSONObject();

        parameters.put("action", action);

        request("Input.ExecuteAction", parameters);
    }

    /**
     * Moves an item by swapping it with each neighbour in turn, so the items in between shift one
     * place toward position1: move(2, 5) sends swaps (2,3), (3,4) and (4,5). All swaps go in one
     * batch, and equal positions produce an empty batch.
     */
    public void move(int position1, int position2) {
        int direction = (position2 > position1 ? 1 : -1);
        setBatchMode();
        while (position1 != position2) {
            int next = position1 + direction;
            swap(position1, next);
            position1 = next;
        }
        executeBatch();
    }

    private void swap(int position1, int position2) {
        JSONObject parameters = new JSONObject();
        parameters.put("playlistid", PLAYLIST_ID);
        parameters.put("position1", position1);
        parameters.put("position2", position2);

        request("Playlist.Swap", parameters);
    }

    /**
     * Only the item's URL is sent, as the file field.
     */
    private JSONObject getItemJSON(KodiItem toAdd) {
        JSONObject item = new JSONObject();

        item.put("file", toAdd.getUrl());

        return item;
    }

    private JSONObject getItemJSON(KodiPlaylistEntry entry) {
        JSONObject item = new JSONObject();

        item.put("file", entry.getFile());

        return item;
    }

    /**
     * Sends any method and parameters through the normal request path, so batch mode and the
     * scheduler both apply.
     */
    public void custom(String method, JSONObject parameters) {
        this.request(method, parameters);
    }

    /**
     * Reads the current speed, then doubles positive speeds below 32 (1 to 2, 16 to 32) and halves
     * negative speeds above -32. Integer division turns -1 into 0, and -2 becomes -1 and then 1,
     * so ffwd from the slowest rewind resumes normal play. Speed 0, ±32 and anything beyond are
     * left unchanged, and the result is always sent with setSpeed.
     */
    public void ffwd() {

        status(PLAYLIST_ID, new ActionCallbackInterface<JSONObject>() {
            @Override
            public void onCallback(JSONObject message) {

                int speed = getSpeed(message);

                if (speed > 0 && speed < 32) {
                    speed = speed * 2;
                }
                if (speed < 0 && speed > -32) {
                    speed = speed / 2;
                }

                if (speed == -1) {
                    speed = 1;
                }

                setSpeed(speed);
            }

            // Any failure to read result.speed, including an error reply, yields 0, which both
            // branches leave alone, so setSpeed(0) is sent.
            private int getSpeed(JSONObject message) {
                try {
                    return message.getJSONObject("result").getInt("speed");
                } catch (Exception e) {
                    return 0;
                }
            }
        });
    }

    /**
     * Mirror of ffwd: normal speed 1 jumps straight to -2, other positive speeds below 32 halve (8
     * to 4, 2 to 1), and negative speeds above -32 double (-2 to -4, -16 to -32). Speed 0 and
     * values at or past ±32 are sent unchanged.
     */
    public void rewind() {
        status(PLAYLIST_ID, new ActionCallbackInterface<JSONObject>() {
            @Override
            public void onCallback(JSONObject message) {

                int speed = getSpeed(message);

                if (speed == 1) {
                    speed = -2;
                } else {
                    if (speed > 0 && speed < 32) {
                        speed = speed / 2;
                    }
                    if (speed < 0 && speed > -32) {
                        speed = speed * 2;
                    }
                }
                setSpeed(speed);
            }

            // Same fallback as in ffwd: an unreadable reply gives speed 0.
            private int getSpeed(JSONObject message) {
                try {
                    return message.getJSONObject("result").getInt("speed");
                } catch (Exception e) {
                    return 0;
                }
            }
        });
    }

    public ActionCallbackInterface<JSONObject> getCallback() {
        return callback_;
    }

    /**
     * True only when a version is known and is at least 17; an unknown version counts as false.
     */
    protected boolean isV8() {
        Integer version = getHostVersion();
        if (version == null) return false;
        return version >= 17;
    }

    /**
     * Prefers the host's version; with a connector, a null server yields null instead of failing.
     */
    private Integer getHostVersion() {
        if (host_ != null) {
            return host_.getVersion();
        } else {
            if (connector_.getServer() != null) {
                return connector_.getServer().getVersion();

            } else {
                return null;
            }
        }
    }

    /**
     * Adds chunk startChunk from startIndex onward; startIndex 1 skips the first item, which play
     * has already added ahead of the open.
     */
    private void queue(List<List<KodiItem>> chunks, int startChunk, int startIndex, int playerId) {
        List<KodiItem> chunk = chunks.get(startChunk);
        for (int i = startIndex; i < chunk.size(); i++) {
            queue(playerId, chunk.get(i));
        }
    }

    /**
     * Starts from chunk 1 because the caller always sends chunk 0; each later chunk becomes its
     * own batch.
     */
    private void queueRest(List<List<KodiItem>> chunks, int playerId) {
        for (int i = 1; i < chunks.size(); i++) {
            setBatchMode();
            queue(chunks, i, 0, playerId);
            executeBatch();
        }
    }

    /**
     * Cuts toAdd into consecutive windows: 250 items with size 100 give [0,100), [100,200) and
     * [200,250). The pieces are subList views of toAdd, so toAdd must not change structurally
     * while they are in use. An empty list gives no chunks.
     */
    private List<List<KodiItem>> split(List<KodiItem> toAdd, int windowSize) {
        List<List<KodiItem>> res = new ArrayList<>();
        for (int start = 0; start < toAdd.size(); start += windowSize) {
            int end = Math.min(toAdd.size(), start + windowSize);
            res.add(toAdd.subList(start, end));
        }
        return res;
    }

    /**
     * Entry counterpart of the item chunk queue; entries always go to PLAYLIST_ID through
     * queue(entry).
     */
    private <T extends KodiPlaylistEntry> void queuePlaylist(List<List<T>> chunks, int startChunk, int startIndex, int playerId) {
        List<T> chunk = chunks.get(startChunk);
        for (int i = startIndex; i < chunk.size(); i++) {
            queue(chunk.get(i));
        }
    }

    /**
     * Like queueRest, one batch per chunk after the first.
     */
    private <T extends KodiPlaylistEntry> void queueRestPlaylist(List<List<T>> chunks, int playerId) {
        for (int i = 1; i < chunks.size(); i++) {
            setBatchMode();
            queuePlaylist(chunks, i, 0, playerId);
            executeBatch();
        }
    }

    /**
     * Same windowing as split, applied to playlist entries.
     */
    private <T extends KodiPlaylistEntry> List<List<T>> splitPlaylist(List<T> entries, int windowSize) {
        List<List<T>> res = new ArrayList<>();
        for (int start = 0; start < entries.size(); start += windowSize) {
            int end = Math.min(entries.size(), start + windowSize);
            res.add(entries.subList(start, end));
        }
        return res;
    }


}
