/*
 * Checks matching a subtitle file to one of the player's subtitle streams by the language tag in
 * its name: stream 0 and external stream 1 are "eng", and external stream 2 has no language.
 */
package com.zendatra.subtitlesync.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendatra.json.JSONObject;
import com.zendatra.kodi.sub.KodiSubtitle;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class SubtitleFileToKodiSubtitleBuilderTest {

    private static KodiSubtitle stream(int index, String language, String name) {
        return new KodiSubtitle(new JSONObject().put("index", index).put("language", language).put("name", name));
    }

    private final List<KodiSubtitle> streams = Arrays.asList(
            stream(0, "eng", "English"), stream(1, "eng", "(External)"), stream(2, "", "(External)"));

    @Test
    public void aTwoLetterTagMatchesTheKodiLanguageAndTheLastSuchStream() {
        SubtitleFile file = new SubtitleFileToKodiSubtitleBuilder("/media/movie.en.srt", streams).build();

        // The two-letter en matches the three-letter eng of streams 0 and 1, and the later of the
        // two is chosen.
        assertEquals(1, file.getSubtitle().getIndex());
        assertEquals("en", file.getLanguageCode());
        assertEquals("/media/movie.en.srt", file.getFile());
    }

    @Test
    public void aFileWithoutLanguageMatchesAStreamWithoutLanguage() {
        assertEquals(2, new SubtitleFileToKodiSubtitleBuilder("/media/movie.srt", streams).build().getSubtitle().getIndex());
    }

    @Test
    public void otherLanguagesAndUnknownTagsMatchNothing() {
        // No stream has the language of fr, and xx is an unknown tag; neither may fall back to the
        // language-less stream 2.
        assertNull(new SubtitleFileToKodiSubtitleBuilder("/media/movie.fr.srt", streams).build());
        assertNull(new SubtitleFileToKodiSubtitleBuilder("/media/movie.xx.srt", streams).build());
    }
}
