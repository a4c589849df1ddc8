/*
 * Pairs a Kodi subtitle track with an optional file path and language code, and builds display
 * titles and labels from them.
 */
package com.zendatra.subtitlesync.sub;

import com.zendatra.kodi.sub.KodiSubtitle;
import com.zendatra.util.StringUtils;

public class SubtitleFile {
    private String file_;
    private KodiSubtitle subtitle_;
    private String languageCode_;

    public SubtitleFile(String file, KodiSubtitle subtitle, String languageCode) {
        file_ = file;
        subtitle_ = subtitle;
        languageCode_ = languageCode;
    }

    public String getFile() {
        return file_;
    }

    public KodiSubtitle getSubtitle() {
        return subtitle_;
    }

    /**
     * Two entries count as the same track when their Kodi subtitle indexes match, whatever their
     * file or language.
     */
    public boolean isSameKodiSubtitle(SubtitleFile o) {
        return o.getSubtitle().getIndex() == getSubtitle().getIndex();
    }

    public String getLanguageCode() {
        return languageCode_;
    }

    private String getFilename() {
        // Backslashes are swapped only to find the index; each is replaced by one character, so
        // the index still fits the original: "C:\subs\movie.en.srt" gives "movie.en.srt".
        int index = file_.replaceAll("\\\\", "/").lastIndexOf("/");
        return (index >= 0) ? file_.substring(index + 1) : file_;
    }

    public String getTitle() {
        String type = (subtitle_.isExternal()) ? "External" : "Embedded";
        String language = subtitle_.getLanguage();
        if (StringUtils.isBlank(language)) {
            return type;
        }
        return String.format("%s (%s)", language.toUpperCase(), type);
    }

    public boolean isEmbedded() {
        return !subtitle_.isExternal();
    }

    /**
     * Shows the Kodi subtitle alone, with the language code, or with both the code and the file
     * name, depending on which of them are set.
     */
    @Override
    public String toString() {
        if (file_ == null && languageCode_ == null) {
            return subtitle_.toString();
        }
        if (file_ == null) {
            return String.format("%s (%s)", subtitle_.toString(), languageCode_);
        }
        return String.format("%s (%s) [%s]", subtitle_.toString(), languageCode_, getFilename());
    }
}
