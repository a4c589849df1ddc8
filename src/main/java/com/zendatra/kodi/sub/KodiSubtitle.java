package com.zendatra.kodi.sub;

import com.zendatra.json.JSONObject;
import com.zendatra.util.StringUtils;

import java.util.List;

/**
 * Represents the subtitle.
 * 
 *
 */
public class KodiSubtitle {
  private int index_;
  private String language_;
  private String name_;

  /**
   * Instantiates a new kodi subtitle.
   * 
   * @param json The JSONObject that contains the subtitle. 
   */
  public KodiSubtitle(final JSONObject json) {
    // The getters throw on a missing key. The name must also be non-null, because isExternal calls
    // toLowerCase on it.
    index_ = json.getInt("index");
    language_ = json.getString("language");
    name_ = json.getString("name");
  }

  /**
   * Gets index.
   * 
   * @return the index
   */
  public int getIndex() {
    return index_;
  }
  
  /**
   * Gets embeded index.
   * 
   * @param subtitles list of all subtitles.
   * @return the embeded index
   */
  public int getEmbededIndex(final List<KodiSubtitle> subtitles) {
    // This counts the embedded subtitles with a smaller kodi index than this one, giving a
    // zero-based position among embedded subtitles only. For example, with indexes 0 embedded, 1
    // external and 2 embedded, the one at index 2 gets 1. It assumes indexes are unique.
    int embeded_index = 0;
    for (KodiSubtitle subtitle: subtitles) {
      if (subtitle.isExternal()) {
        continue;
      }
      if (subtitle.getIndex() < index_) {
        embeded_index++;
      }
    }
    return embeded_index;
  }
  
  /**
   * Gets external index.
   * 
   * @param subtitles list of all subtitles.
   * @return the external index
   */
  public int getExternalIndex(final List<KodiSubtitle> subtitles) {
    // This gives the same zero-based position, counted among external subtitles only.
    int external_index = 0;
    for (KodiSubtitle subtitle: subtitles) {
      if (!subtitle.isExternal()) {
        continue;
      }
      if (subtitle.getIndex() < index_) {
        external_index++;
      }
    }
    return external_index;
  }

  /**
   * Gets language.
   * 
   * @return the language
   */
  public String getLanguage() {
    return language_;
  }

  /**
   * Gets name.
   * 
   * @return the name
   */
  public String getName() {
    return name_;
  }
  
  /**
   * Checks if the subtitle is external.
   * 
   * @return true if the subtitle is external or false otherwise
   */
  public boolean isExternal() {
    // A subtitle is external whenever its name contains "external" in any case. There is no other
    // flag, so renaming a track changes how it is classified.
    return (name_.toLowerCase().contains("external"));
  }
  
  @Override
  public String toString() {
    String label;
    // A blank name is shown as "Embeded", and a blank language is left out. For example, name ""
    // with language "eng" gives "Embeded - eng".
    if (StringUtils.isBlank(getName())) {
      label = "Embeded";
    } else {
      label = getName();
    }
    
    if (StringUtils.isBlank(getLanguage())) {
      return label;
    } else {
      return String.format("%s - %s", label, getLanguage());
    }
  }
}
