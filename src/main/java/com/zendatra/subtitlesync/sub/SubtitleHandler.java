/*
 * Builds the list of subtitles available for the playing Kodi item and reports the one Kodi
 * currently shows. loadSubtitle stores the item and starts a search for subtitle files. When that
 * search answers, embedded tracks are listed first and the external files that match a track are
 * added after them. The entry for the current Kodi subtitle is then passed to the callback.
 */
package com.zendatra.subtitlesync.sub;

import com.zendatra.interfaces.ActionCallback;
import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.kodi.KodiCurrentItem;
import com.zendatra.kodi.sub.KodiLanguageHelper;
import com.zendatra.kodi.sub.KodiSubtitle;
import com.zendatra.kodi.sub.KodiSubtitleFileFinder;
import com.zendatra.subtitlesync.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class SubtitleHandler {
    private KodiCurrentItem item_;
    private MainActivity activity_;
    private ActionCallbackInterface<SubtitleFile> callback_;
    private List<SubtitleFile> subtitles_;

    public SubtitleHandler(MainActivity activity, ActionCallbackInterface<SubtitleFile> callback) {
        activity_ = activity;
        callback_ = callback;
    }

    public void loadSubtitle(KodiCurrentItem item) {
        item_ = item;
        subtitles_ = new ArrayList<>();
        loadSubtitlesFromKodi();
    }

    private void loadDefaultSubtitle() {
        KodiSubtitle kodiSubtitle = item_.getCurrentSubtitle();
        SubtitleFile subtitle = getSubtitleForKodiSubtitle(kodiSubtitle);
        callback_.onCallback(subtitle);
    }

    private void loadSubtitlesFromKodi() {
        new KodiSubtitleFileFinder(
            item_,
            activity_.getConnector().getServer(),
            new ActionCallback<>(this::processSubtitleFiles)
        ).findSubtitles();
    }

    private Object processSubtitleFiles(List<String> subtitleFiles) {
        subtitles_ = new ArrayList<>();

        // With no file list the method returns without calling the callback, so the caller hears
        // nothing for this item.
        if (subtitleFiles == null) {
            return null;
        }

        for (KodiSubtitle subtitle : item_.getSubtitles()) {
            if (subtitle.isExternal()) {
                continue;
            }

            // Embedded tracks get no file path, only a language code derived from the Kodi
            // language name.
            subtitles_.add(new SubtitleFile(null, subtitle,
                KodiLanguageHelper.getLanguageCodeFromKodiLanguage(subtitle.getLanguage())));
        }

        for (String file : subtitleFiles) {
            // A file whose language fits no track gives null and is skipped.
            SubtitleFile result = getKodiSubtitleForFile(file);
            if (result == null) {
                continue;
            }

            subtitles_.add(result);
        }

        loadDefaultSubtitle();
        return null;
    }

    private SubtitleFile getKodiSubtitleForFile(String file) {
        return new SubtitleFileToKodiSubtitleBuilder(file, item_.getSubtitles()).build();
    }

    /**
     * Prefers an entry with the same track index, and otherwise the first entry with the same
     * language. That entry is an embedded track when one exists, since those come first; the
     * result is null when neither is found.
     */
    private SubtitleFile getSubtitleForKodiSubtitle(KodiSubtitle kodiSubtitle) {
        for (SubtitleFile subtitle : subtitles_) {
            if (subtitle.getSubtitle() == null) {
                continue;
            }

            if (subtitle.getSubtitle().getIndex() == kodiSubtitle.getIndex()) {
                return subtitle;
            }
        }

        for (SubtitleFile subtitle : subtitles_) {
            if (subtitle.getSubtitle() == null) {
                continue;
            }

            if (subtitle.getSubtitle().getLanguage().equals(kodiSubtitle.getLanguage())) {
                return subtitle;
            }
        }
        return null;
    }

}
