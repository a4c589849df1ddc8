package com.zendatra.kodi.sub;

/**
 * Maps between 2 or 3 letter language codes and the kodi language, which is the ISO 639-2/B code.
 * Region codes are the fallback. Every lookup is a case-insensitive linear scan, and the first
 * match in declaration order wins.
 */
public class KodiLanguageHelper {
  
  /**
   * Gets the kodi language from a language code.
   * 
   * @param language The language code.
   * @return The kodi language. May be null if the language code doesn't match a kodi language.
   */
  public static String getKodiLanguage(String language) {
    // A null language throws NullPointerException here, unlike getLanguageCodeFromKodiLanguage,
    // which returns null. Any length other than 2 or 3 returns null.
    if (language.length() ==2) {
      return KodiLanguageHelper.getKodiLanguageFrom2CharCode(language);
    }
    if (language.length() ==3) {
      KodiLanguageCode[] kodiLanguageCodes = KodiLanguageCode.values();
      for (KodiLanguageCode code: kodiLanguageCodes) {
        if (language.equalsIgnoreCase(code.getIso639_2b())) {
          return code.getIso639_2b();
        } 
        if (code.getIso639_2t()!= null && language.equalsIgnoreCase(code.getIso639_2t())) {
          return code.getIso639_2b();
        }
        if (code.getWinId()!= null && language.equalsIgnoreCase(code.getWinId())) {
          return code.getIso639_2b();
        }
      }
      // Region codes are tried only after no language matched. "arg" matches AN first, so CODE_11
      // is never reached for it. A region-only match such as "usa" returns the region code itself.
      KodiRegionCode[] kodiRegionCodes = KodiRegionCode.values();
      for (KodiRegionCode code: kodiRegionCodes) {
        if (language.equalsIgnoreCase(code.getAlpha3()) ) {
          return code.getAlpha3();
        }
      }
    }
    return null;
  }
  
  /**
   * Gets the 2 character language code from a kodi language code.
   * 
   * @param kodiLanguage The kodi language code.
   * @return The 2 character language code. May be null if no match is found.
   */
  public static String getLanguageCodeFromKodiLanguage(String kodiLanguage) {
    if (kodiLanguage == null) {
      return null;
    }
    
    if (kodiLanguage.length() ==3) {
      KodiLanguageCode[] kodiLanguageCodes = KodiLanguageCode.values();
      for (KodiLanguageCode code: kodiLanguageCodes) {
        if (kodiLanguage.equalsIgnoreCase(code.getIso639_2b())) {
          return code.getIso639_1();
        } 
        if (code.getIso639_2t()!= null && kodiLanguage.equalsIgnoreCase(code.getIso639_2t())) {
          return code.getIso639_1();
        }
        if (code.getWinId()!= null && kodiLanguage.equalsIgnoreCase(code.getWinId())) {
          return code.getIso639_1();
        }
      }
      // Both the alpha-3 and the alpha-2 region codes are compared here, but the input is always 3
      // letters long at this point. So the alpha-2 check can only match a 3 letter alpha-2 value.
      KodiRegionCode[] kodiRegionCodes = KodiRegionCode.values();
      for (KodiRegionCode code: kodiRegionCodes) {
        if (kodiLanguage.equalsIgnoreCase(code.getAlpha3())) {
          return code.getAlpha2();
        }
        if (kodiLanguage.equalsIgnoreCase(code.getAlpha2())) {
          return code.getAlpha2();
        }
      }
    }
    return null;
  }
  
  /**
   * The length check repeats the one in the caller, so this method also stays correct when called
   * directly. For example "de" gives "ger", and "us" gives "usa" through the region table.
   */
  private static String getKodiLanguageFrom2CharCode(String language) {
    if (language.length() != 2) {
      return null;
    }
    KodiLanguageCode[] kodiLanguageCodes = KodiLanguageCode.values();
    for (KodiLanguageCode code: kodiLanguageCodes) {
      if (language.equalsIgnoreCase(code.getIso639_1())) {
        return code.getIso639_2b();
      }
    }
    KodiRegionCode[] kodiRegionCodes = KodiRegionCode.values();
    for (KodiRegionCode code: kodiRegionCodes) {
      if (language.equalsIgnoreCase(code.getAlpha2())) {
        return code.getAlpha3();
      }
    }
    return null;
  }
}
