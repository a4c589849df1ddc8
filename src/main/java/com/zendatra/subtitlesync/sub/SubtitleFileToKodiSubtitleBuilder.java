/*
 * Works out which Kodi subtitle track an external subtitle file belongs to, by reading a language
 * code from the file name and matching it against the tracks' languages. build runs the three
 * steps in order, each reading the field the step before it set, and returns null when no track
 * matches.
 */
package com.zendatra.subtitlesync.sub;

import com.zendatra.kodi.sub.KodiLanguageHelper;
import com.zendatra.kodi.sub.KodiSubtitle;
import com.zendatra.util.StringUtils;

import java.util.List;

public class SubtitleFileToKodiSubtitleBuilder {
    private String language_;
    private List<KodiSubtitle> subtitles_;
    private SubtitleFile subtitleFile_;
    private KodiSubtitle subtitle_;
    private String file_;

    public SubtitleFileToKodiSubtitleBuilder(String file, List<KodiSubtitle> subtitles) {
        file_ = file;
        subtitles_ = subtitles;
    }

    public SubtitleFile build() {
        getLanguageForFile();
        findKodiSubtitleForLanguage();
        createSubtitleFile();
        return subtitleFile_;
    }

    private void createSubtitleFile() {
        if (subtitle_ == null) {
            return;
        }
        subtitleFile_ = new SubtitleFile(file_, subtitle_, language_);
    }

    private void findKodiSubtitleForLanguage() {
        // There is no break, so the last matching track in the list wins.
        for (KodiSubtitle subtitle : subtitles_) {
            if (!isSubForFile(subtitle)) {
                continue;
            }
            subtitle_ = subtitle;
        }
    }

    private boolean isSubForFile(KodiSubtitle subtitle) {
        // A track without a language matches only a file whose name gave no language code.
        if (StringUtils.isBlank(subtitle.getLanguage())) {
            return StringUtils.isBlank(language_);
        }

        String subLanguage = KodiLanguageHelper.getKodiLanguage(language_);
        if (StringUtils.isBlank(subLanguage)) {
            return false;
        }
        return subLanguage.equalsIgnoreCase(subtitle.getLanguage());
    }

    private void getLanguageForFile() {
        try {
            // "movie.en.srt" gives "en" and "movie.pt_BR.srt" gives "pt"; "movie.srt" gives
            // "movie", which is over three letters and becomes empty, and a name without any dot
            // throws and also ends empty.
            String file = file_.substring(0, file_.lastIndexOf("."));
            String language = file.substring(file.lastIndexOf(".") + 1);
            if (language.contains("_")) {
                language = language.substring(0, language.indexOf("_"));
            }
            if (language.length() < 1 || language.length() > 3) {
                language = "";
            }
            language_ = language.toLowerCase();
        } catch (Exception e) {
            language_ = "";
        }
    }
}
