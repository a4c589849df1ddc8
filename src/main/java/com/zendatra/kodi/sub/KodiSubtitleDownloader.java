/*
 * Finds an SRT file beside the media file that a Kodi host is playing, downloads it, and answers
 * caption lookups by playback position. download() derives a base name and a directory from the
 * current item and asks the host for that directory's listing. The asynchronous response then
 * passes through readFiles, processFiles and downloadSubtitle, which fetches the first match. The
 * fetched text is parsed into subtitle_ and a sorted key list before the caller's callback gets
 * the raw text, and getSubtitle returns captions only after that. When no name, directory or match
 * is found, the callback is not invoked.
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
import com.zendatra.sub.subtitleFile.FormatSRT;
import com.zendatra.sub.subtitleFile.TimedTextObject;
import com.zendatra.util.StringUtils;
import com.zendatra.web.TextFileDownloadedTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KodiSubtitleDownloader {
    private ActionCallbackInterface<String> callback_;
    private KodiCurrentItem item_;
    private String filename_;
    private KodiHost server_;
    private String dir_;
    /**
     * Directory listing entries; left unchanged when the host reports an error or sends no result,
     * and while null it makes processFiles do nothing.
     */
    private JSONArray files_;
    private List<String> subtitleFilename_;
    private TimedTextObject subtitle_;
    /**
     * Caption map keys in ascending order, rebuilt together with subtitle_ on each successful
     * parse; getClosestKey scans them linearly.
     */
    private List<Integer> keys_;

    public KodiSubtitleDownloader(
            final KodiCurrentItem item,
            final KodiHost server,
            final ActionCallbackInterface<String> callback) {
        item_ = item;
        server_ = server;
        callback_ = callback;
    }

    /**
     * Each blank check stops the chain without notifying anyone; only readDirectory continues, and
     * it does so asynchronously.
     */
    public void download() {
        prepareFile();
        if (StringUtils.isBlank(filename_)) {
            return;
        }

        prepareDirectory();
        if (StringUtils.isBlank(dir_)) {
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
     * Runs inside the directory callback; each step reads the field the previous step sets, so the
     * order cannot change.
     */
    private void processDirectoryResponse(final JSONObject response) {
        readFiles(response);
        processFiles();
        downloadSubtitle();
    }

    private void downloadSubtitle() {
        if (subtitleFilename_ == null || subtitleFilename_.isEmpty()) {
            return;
        }

        // Only the first matching name is fetched, in the order the host listed the files.
        final TextFileDownloadedTask task = new TextFileDownloadedTask(
                KodiUtils.getUrl(server_, subtitleFilename_.get(0)),
                createSubtitleDownloadCallback(),
                true);

        task.execute();
    }

    private void processFiles() {
        if (files_ == null) {
            return;
        }

        subtitleFilename_ = new ArrayList<String>();

        for (int i = 0; i < files_.length(); i++) {
            final JSONObject element = files_.getJSONObject(i);

            final String filetype = element.getString("filetype");
            final String fileName = element.getString("file");

            if (!filetype.equalsIgnoreCase("file")) {
                continue;
            }

            // filename_ keeps the trailing dot, so for movie.mkv the prefix movie. matches
            // movie.srt and movie.en.srt but not movie2.srt.
            if (!fileName.startsWith(filename_)) {
                continue;
            }

            // The suffix test is case-sensitive, so movie.SRT is skipped.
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

    /**
     * pos is compared in milliseconds against the caption's start and end, and null means nothing
     * is loaded or pos falls between captions. For example, with keys 1000 and 5000 and pos 3000,
     * key 1000 is picked and its caption is returned only if it ends at or after 3000.
     */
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
     * Returns the largest key not above pos, or the first key when pos lies before every key, and
     * -1 when there are no keys.
     */
    private int getClosestKey(final int pos) {
        // Starting at the last index makes a pos at or beyond every key choose the last key; with
        // no keys it stays -1.
        int preId = keys_.size() - 1;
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

    private ActionCallbackInterface<String> createSubtitleDownloadCallback() {
        return new ActionCallbackInterface<String>() {
            @Override
            public void onCallback(final String text) {
                // Parsing comes before notification, so a callback that calls getSubtitle right
                // away sees the new captions.
                readSubtitles(text);

                if (callback_ != null) {
                    callback_.onCallback(text);
                }
            }
        };
    }

    protected void readSubtitles(final String text) {
        if (text == null) {
            return;
        }

        final FormatSRT formatSRT = new FormatSRT();
        // getBytes uses the platform default charset to turn the text back into bytes for the
        // parser.
        final ByteArrayInputStream is = new ByteArrayInputStream(text.getBytes());

        try {
            subtitle_ = formatSRT.parseFile("", is);
            keys_ = new ArrayList<Integer>(subtitle_.captions.keySet());
            Collections.sort(keys_);
        } catch (final IOException e) {
            // keys_ keeps its earlier contents here, but getSubtitle checks subtitle_ first, so
            // those keys are not read.
            subtitle_ = null;
        }
    }

    private void prepareFile() {
        filename_ = item_.getFile();
        if (StringUtils.isBlank(filename_)) {
            return;
        }

        // Names shorter than four characters are used whole as the prefix, with nothing stripped.
        if (filename_.length() < 4) {
            return;
        }

        // Names starting with http are dropped, which ends download() at its first check.
        if (filename_.startsWith("http")) {
            filename_ = null;
            return;
        }

        // remove extension
        filename_ = filename_.substring(0, filename_.length() - 3);
    }

    private void prepareDirectory() {
        // Whichever separator comes last is used, so both C:\videos\a. and /media/a. give their
        // parent folder; a name with neither separator gives no directory.
        final int pos = Math.max(filename_.lastIndexOf("/"), filename_.lastIndexOf("\\"));
        if (pos < 0) {
            dir_ = null;
            return;
        }

        dir_ = filename_.substring(0, pos);
    }

}
