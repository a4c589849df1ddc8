/*
 * Stores downloaded subtitle files in the app's files directory, naming each one by the last
 * segment of its source path. It can delete every stored file, or only those last modified more
 * than a day ago.
 */
package com.zendatra.subtitlesync.sub;

import android.app.Activity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class SubtitleCache {
    private Activity activity_;

    public SubtitleCache(Activity activity) {
        activity_ = activity;
    }

    public void clearAllCache() {
        File cacheDir = getCacheDir();

        File[] files = cacheDir.listFiles();
        //clear cache
        for (File file : files) {
            file.delete();
        }
    }

    public void clearCache() {
        File cacheDir = getCacheDir();

        Calendar calendar = Calendar.getInstance();
        // The cutoff is one calendar day before now.
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        File[] files = cacheDir.listFiles();
        //clear cache
        for (File file : files) {
            Date modified = new Date(file.lastModified());
            if (modified.before(calendar.getTime())) {
                file.delete();
            }
        }
    }

    public File get(String file) {
        File localFile = getFile(file);
        if (localFile.exists()) {
            return localFile;
        }
        return null;
    }

    /**
     * Only builds the path; the file comes into being when the caller writes to it.
     */
    public File create(String file) {
        return getFile(file);
    }

    private File getFile(String file) {
        String filename = getFilename(file);
        return new File(getCacheDir(), filename);
    }

    private File getCacheDir() {
        return activity_.getFilesDir();
    }

    private String getFilename(String file) {
        // Only a forward slash splits the path: "subs/movie.srt" gives "movie.srt", and a name
        // without a slash is kept whole.
        int index = file.lastIndexOf('/');
        return file.substring(index + 1);
    }
}
