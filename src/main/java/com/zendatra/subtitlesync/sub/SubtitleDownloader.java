/*
 * Supplies a local copy of an external subtitle through the callback given at construction. A null
 * or embedded subtitle reports null, and a cached copy is reported at once. Otherwise the file is
 * fetched from the Kodi server and written to the cache before it is reported, once the download
 * task finishes.
 */
package com.zendatra.subtitlesync.sub;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.kodi.KodiHost;
import com.zendatra.kodi.KodiUtils;
import com.zendatra.subtitlesync.MainActivity;
import com.zendatra.web.TextFileDownloadedTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SubtitleDownloader {
    private MainActivity activity_;
    private SubtitleCache subtitleCache_;
    private ActionCallbackInterface<File> callback_;

    public SubtitleDownloader(MainActivity activity, SubtitleCache subtitleCache, ActionCallbackInterface<File> callback) {
        activity_ = activity;
        subtitleCache_ = subtitleCache;
        callback_ = callback;
    }

    public void download(SubtitleFile subtitle) {
        // A null or embedded subtitle ends here with a null result, without touching the cache.
        if (subtitle == null || subtitle.isEmbedded()) {
            callback_.onCallback(null);
            return;
        }
        // The cache is keyed by the subtitle's last path segment, so two files with the same name
        // in different folders share one entry.
        File file = subtitleCache_.get(subtitle.getFile());
        if (file != null && file.exists()) {
            callback_.onCallback(file);
            return;
        }
        downloadSubtitle(subtitle);
    }

    private void downloadSubtitle(SubtitleFile subtitle) {
        // The download URL is built from the currently connected Kodi server and the subtitle's
        // path on it.
        KodiHost server = activity_.getConnector().getServer();
        String file = subtitle.getFile();

        new TextFileDownloadedTask(
            KodiUtils.getUrl(server, file), createSubtitleDownloadCallback(subtitle), true).execute();
    }

    /**
     * Writes the downloaded text over any cached copy, using the platform default charset, then
     * reports the file; any IO failure reports null, and a failed write removes the file.
     */
    private ActionCallbackInterface<String> createSubtitleDownloadCallback(SubtitleFile subtitle) {
        return new ActionCallbackInterface<String>() {
            @Override
            public void onCallback(String result) {
                try {
                    File localFile = subtitleCache_.create(subtitle.getFile());

                    try (FileOutputStream fos = new FileOutputStream(localFile)) {
                        fos.write(result.getBytes());
                    } catch (IOException e) {
                        // A partial file would be taken from the cache next time.
                        localFile.delete();
                        throw e;
                    }

                    callback_.onCallback(localFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback_.onCallback(null);
                }
            }
        };
    }
}
