/*
 * Lists the SRT files next to the media file that a Kodi host is playing and hands their names to
 * a callback. findSubtitles derives a base name and a directory from the current item and requests
 * that directory's listing. The asynchronous response passes through readFiles and processFiles
 * before the callback receives the matching names. The callback receives null when no usable name
 * or directory can be derived. After the listing arrives it gets the list, possibly empty, or null
 * if no listing was ever read.
 */
package com.zendatra.kodi.sub;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.kodi.KodiCurrentItem;
import com.zendatra.kodi.KodiHost;
import com.zendatra.kodi.KodiPlayer;
import com.zendatra.kodi.KodiUtils;
import com.zendatra.sub.subtitleFile.Caption;
import com.zendatra.sub.subtitleFile.TimedTextObject;
import com.zendatra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class KodiSubtitleFileFinder {
    private ActionCallbackInterface<List<String>> callback_;
    private KodiCurrentItem item_;
    private String filename_;
    private KodiHost server_;
    private String dir_;
    private JSONArray files_;
    /**
     * Created only when a listing is read, so it stays null after a failed first request and the
     * callback then receives null.
     */
    private List<String> subtitleFilename_;
    private TimedTextObject subtitle_;
    private List<Integer> keys_;

    public KodiSubtitleFileFinder(
            final KodiCurrentItem item,
            final KodiHost server,
            final ActionCallbackInterface<List<String>> callback) {
        item_ = item;
        server_ = server;
        callback_ = callback;
    }

    /**
     * Both early exits call back with null, so the caller hears back on these paths as well as
     * after the listing.
     */
    public void findSubtitles() {
        prepareFile();
        if (StringUtils.isBlank(filename_)) {
            if (callback_ != null) {
                callback_.onCallback(null);
            }
            return;
        }

        prepareDirectory();
        if (StringUtils.isBlank(dir_)) {
            if (callback_ != null) {
                callback_.onCallback(null);
            }
            return;
        }

        readDirectory();
    }

    private void readDirectory() {
        final KodiPlayer player = new KodiPlayer(server_, createDirectoryCallback());
        player.getDirectory(dir_);
    }

    private ActionCallbackInterface<JSONObject> createDirectoryCallback() {
        return new ActionCallbackInterface<JSONObject>() {
            @Override
            public void onCallback(final com.zendatra.json.JSONObject response) {
                processDirectoryResponse(response);
            }
        };
    }

    /**
     * The callback fires whether or not readFiles found any files.
     */
    private void processDirectoryResponse(final JSONObject response) {
        readFiles(response);
        processFiles();

        if (callback_ != null) {
            callback_.onCallback(subtitleFilename_);
        }
    }

    private void processFiles() {
        if (files_ == null) {
            return;
        }

        subtitleFilename_ = new ArrayList<String>();

        for (int i = 0; i < files_.length(); i++) {
            final JSONObject element = files_.getJSONObject(i);

            // Missing keys fall back to empty strings, which fail the filetype test below rather
            // than throwing.
            final String filetype = element.getString("filetype", "");
            final String fileName = element.getString("file", "");

            if (!filetype.equalsIgnoreCase("file")) {
                continue;
            }

            // The prefix keeps the dot left by prepareFile, so movie.avi matches movie.srt and
            // movie.en.srt; the srt test is case-sensitive.
            if (!fileName.startsWith(filename_)) {
                continue;
            }

            if (!fileName.endsWith("srt")) {
                continue;
            }

            subtitleFilename_.add(fileName);
        }
    }

    private void readFiles(final JSONObject response) {
        if (KodiUtils.isError(response)) {
            return;
        }

        final JSONObject result = response.getJSONObject("result");
        if (result == null) {
            return;
        }

        files_ = result.getJSONArray("files");
    }

    public Caption getSubtitle(final int pos) {
        if (subtitle_ == null) {
            return null;
        }

        final int key = getClosestKey(pos);
        if (key < 0) {
            return null;
        }

        final Caption caption = subtitle_.captions.get(key);
        if (pos < caption.start.getMseconds()) {
            return null;
        }
        if (pos > caption.end.getMseconds()) {
            return null;
        }

        return caption;
    }

    /**
     * Returns the key just before the first key above pos, the first key when pos precedes all
     * keys, and -1 when pos is at or past the last key or there are no keys. For example, with
     * keys 1000 and 5000, pos 3000 gives 1000 and pos 6000 gives -1.
     */
    private int getClosestKey(final int pos) {
        int preId = -1;
        for (int i = 0; i < keys_.size(); i++) {
            if (pos < keys_.get(i)) {
                if (i > 0) {
                    preId = i - 1;
                } else {
                    preId = i;
                }
                break;
            }
        }

        if (preId < 0) {
            return -1;
        }

        return keys_.get(preId);
    }

    private void prepareFile() {
        filename_ = item_.getFile();
        if (StringUtils.isBlank(filename_)) {
            return;
        }

        // Names shorter than four characters keep their full text as the prefix.
        if (filename_.length() < 4) {
            return;
        }

        if (filename_.startsWith("http")) {
            filename_ = null;
            return;
        }

        // remove extension
        filename_ = filename_.substring(0, filename_.length() - 3);
    }

    private void prepareDirectory() {
        // Only forward slashes count, so a path like C:\videos\a.mkv yields no directory and the
        // callback gets null.
        final int pos = filename_.lastIndexOf("/");
        if (pos < 0) {
            dir_ = null;
            return;
        }

        dir_ = filename_.substring(0, pos);
    }

}
