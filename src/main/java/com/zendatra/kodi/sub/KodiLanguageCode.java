/*
 * An enum table that pairs each language with a two-letter code, a bibliographic three-letter code
 * and two optional alternate three-letter codes, stored once by the constructor and read back
 * through getters. The lookup helper in this package scans values() in declaration order, checking
 * the bibliographic code, then the terminologic code, then the windows ID. The first matching
 * constant wins, so reordering constants can change which one a shared code resolves to. Lookups
 * compare strings case-insensitively, so the lower-case spelling here is not required of callers.
 */
package com.zendatra.kodi.sub;

/**
 * Represents all kodi languages.
 * 
 *
 */
public enum KodiLanguageCode {
  /**
   * Arguments are always (ISO 639-1, ISO 639-2/B, ISO 639-2/T or null, windows ID or null). The
   * first two are non-null in every constant below.
   */
  AA("aa", "aar", null, null),
  AB("ab", "abk", null, null),
  AF("af", "afr", null, null),
  AK("ak", "aka", null, null),
  AM("am", "amh", null, null),
  AR("ar", "ara", null, null),
  AN("an", "arg", null, null),
  AS("as", "asm", null, null),
  AV("av", "ava", null, null),
  AE("ae", "ave", null, null),
  AY("ay", "aym", null, null),
  AZ("az", "aze", null, null),
  BA("ba", "bak", null, null),
  BM("bm", "bam", null, null),
  BE("be", "bel", null, null),
  BN("bn", "ben", null, null),
  BH("bh", "bih", null, null),
  /**
   * The constant name does not always match the upper-cased first argument: BU holds "bi", GR
   * holds "el" and GF holds "gd". Resolve codes through the getters, not through valueOf.
   */
  BU("bi", "bis", null, null),
  /**
   * A constant can have a windows ID but no terminologic code. For example, "bod" is found here
   * only through the windows ID check.
   */
  BO("bo", "tib", null, "bod"),
  BS("bs", "bos", null, null),
  BR("br", "bre", null, null),
  BG("bg", "bul", null, null),
  CA("ca", "cat", null, null),
  /**
   * Where both alternate codes are set they are usually equal, as with "ces" here, so either check
   * in a lookup finds the same constant.
   */
  CS("cs", "cze", "ces", "ces"),
  CH("ch", "cha", null, null),
  CE("ce", "che", null, null),
  CU("cu", "chu", null, null),
  CV("cv", "chv", null, null),
  KW("kw", "cor", null, null),
  CO("co", "cos", null, null),
  CR("cr", "cre", null, null),
  CY("cy", "wel", null, "cym"),
  DA("da", "dan", null, null),
  DE("de", "ger", "deu", "deu"),
  DV("dv", "div", null, null),
  DZ("dz", "dzo", null, null),
  GR("el", "gre", "ell", "ell"),
  EN("en", "eng", null, null),
  EO("eo", "epo", null, null),
  ET("et", "est", null, null),
  EU("eu", "baq", null, "eus"),
  EE("ee", "ewe", null, null),
  FO("fo", "fao", null, null),
  FA("fa", "per", null, "fas"),
  FJ("fj", "fij", null, null),
  FI("fi", "fin", null, null),
  FR("fr", "fre", "fra", "fra"),
  FY("fy", "fry", null, null),
  FF("ff", "ful", null, null),
  GF("gd", "gla", null, null),
  GA("ga", "gle", null, null),
  GL("gl", "glg", null, null),
  GV("gv", "glv", null, null),
  GN("gn", "grn", null, null),
  GU("gu", "guj", null, null),
  HT("ht", "hat", null, null),
  HA("ha", "hau", null, null),
  HE("he", "heb", null, null),
  HZ("hz", "her", null, null),
  HI("hi", "hin", null, null),
  HO("ho", "hmo", null, null),
  HR("hr", "hrv", null, null),
  HU("hu", "hun", null, null),
  HY("hy", "arm", null, "hye"),
  IG("ig", "ibo", null, null),
  IO("io", "ido", null, null),
  II("ii", "iii", null, null),
  IU("iu", "iku", null, null),
  IE("ie", "ile", null, null),
  IA("ia", "ina", null, null),
  ID("id", "ind", null, null),
  IK("ik", "ipk", null, null),
  IS("is", "ice", "isl", "isl"),
  IT("it", "ita", null, null),
  JV("jv", "jav", null, null),
  JA("ja", "jpn", null, null),
  KL("kl", "kal", null, null),
  KN("kn", "kan", null, null),
  KS("ks", "kas", null, null),
  KA("ka", "geo", null, "kat"),
  KR("kr", "kau", null, null),
  KK("kk", "kaz", null, null),
  KM("km", "khm", null, null),
  KI("ki", "kik", null, null),
  RW("rw", "kin", null, null),
  KY("ky", "kir", null, null),
  KV("kv", "kom", null, null),
  KG("kg", "kon", null, null),
  KO("ko", "kor", null, null),
  KJ("kj", "kua", null, null),
  KU("ku", "kur", null, null),
  LO("lo", "lao", null, null),
  LA("la", "lat", null, null),
  LV("lv", "lav", null, null),
  LI("li", "lim", null, null),
  LN("ln", "lin", null, null),
  LT("lt", "lit", null, null),
  LB("lb", "ltz", null, null),
  LU("lu", "lub", null, null),
  LG("lg", "lug", null, null),
  MK("mk", "mac", null, "mkd"),
  MH("mh", "mah", null, null),
  ML("ml", "mal", null, null),
  MI("mi", "mao", null, "mri"),
  MR("mr", "mar", null, null),
  MS("ms", "may", null, "msa"),
  MG("mg", "mlg", null, null),
  MT("mt", "mlt", null, null),
  MN("mn", "mon", null, null),
  MY("my", "bur", null, "mya"),
  NA("na", "nau", null, null),
  NV("nv", "nav", null, null),
  NR("nr", "nbl", null, null),
  ND("nd", "nde", null, null),
  NG("ng", "ndo", null, null),
  NE("ne", "nep", null, null),
  NL("nl", "dut", "nld", "nld"),
  NN("nn", "nno", null, null),
  NB("nb", "nob", null, null),
  NO("no", "nor", null, null),
  NY("ny", "nya", null, null),
  OC("oc", "oci", null, null),
  OJ("oj", "oji", null, null),
  OR("or", "ori", null, null),
  OM("om", "orm", null, null),
  OS("os", "oss", null, null),
  PA("pa", "pan", null, null),
  PI("pi", "pli", null, null),
  /**
   * A constant can have a terminologic code but no windows ID. Here "plk" is matched only through
   * getIso639_2t.
   */
  PL("pl", "pol", "plk", null),
  PT("pt", "por", "ptg", null),
  PS("ps", "pus", null, null),
  QU("qu", "que", null, null),
  RM("rm", "roh", null, null),
  RO("ro", "rum", "ron", "ron"),
  RN("rn", "run", null, null),
  RU("ru", "rus", null, null),
  SH("sh", "scr", null, null),
  SG("sg", "sag", null, null),
  SA("sa", "san", null, null),
  SI("si", "sin", null, null),
  /**
   * This is the only constant whose two alternate codes differ. Both "sky" and "slk" resolve to
   * this entry and give bibliographic code "slo".
   */
  SK("sk", "slo", "sky", "slk"),
  SL("sl", "slv", null, null),
  SE("se", "sme", null, null),
  SM("sm", "smo", null, null),
  SN("sn", "sna", null, null),
  SD("sd", "snd", null, null),
  SO("so", "som", null, null),
  ST("st", "sot", null, null),
  ES("es", "spa", "esp", null),
  SQ("sq", "alb", null, "sqi"),
  SC("sc", "srd", null, null),
  SR("sr", "srp", null, null),
  SS("ss", "ssw", null, null),
  SU("su", "sun", null, null),
  SW("sw", "swa", null, null),
  SV("sv", "swe", "sve", null),
  TY("ty", "tah", null, null),
  TA("ta", "tam", null, null),
  TT("tt", "tat", null, null),
  TE("te", "tel", null, null),
  TG("tg", "tgk", null, null),
  TL("tl", "tgl", null, null),
  TH("th", "tha", null, null),
  TI("ti", "tir", null, null),
  TO("to", "ton", null, null),
  TN("tn", "tsn", null, null),
  TS("ts", "tso", null, null),
  TK("tk", "tuk", null, null),
  TR("tr", "tur", "trk", null),
  TW("tw", "twi", null, null),
  UG("ug", "uig", null, null),
  UK("uk", "ukr", null, null),
  UR("ur", "urd", null, null),
  UZ("uz", "uzb", null, null),
  VE("ve", "ven", null, null),
  VI("vi", "vie", null, null),
  VO("vo", "vol", null, null),
  WA("wa", "wln", null, null),
  WO("wo", "wol", null, null),
  XH("xh", "xho", null, null),
  YI("yi", "yid", null, null),
  YO("yo", "yor", null, null),
  ZA("za", "zha", null, null),
  ZH("zh", "chi", "zho", "zho"),
  ZU("zu", "zul", null, null),
  /**
   * The last four constants carry the ISO 639-2 special codes und, zxx, mis and mul, each paired
   * with a two-letter value starting with z.
   */
  ZV("zv", "und", null, null),
  ZX("zx", "zxx", null, null),
  ZY("zy", "mis", null, null),
  ZZ("zz", "mul", null, null);

  /**
   * Holds the two-letter code and is set for every constant.
   */
  private final String iso639_1_;
  /**
   * Set for every constant. The helper returns this code as the canonical three-letter result
   * whichever code matched.
   */
  private final String iso639_2b_; // bibliographic
  private final String iso639_2t_; // terminologic
  private final String winId_; // windows ID

  /**
   * Stores the arguments as given, with null marking an absent alternate code. No validation or
   * case folding is done.
   */
  KodiLanguageCode(final String iso639_1, final String iso639_2b, final String iso639_2t,
      final String winId) {
    iso639_1_ = iso639_1;
    iso639_2b_ = iso639_2b;
    iso639_2t_ = iso639_2t;
    winId_ = winId;
  }

  /**
   * Gets ISO 639-1 language code.
   * 
   * @return the ISO 639-1 language code
   */
  public String getIso639_1() {
    // Never null for the declared constants. The helper's two-letter lookups compare against this
    // value.
    return iso639_1_;
  }

  /**
   * Gets ISO 639-2/B (Bibliographic) language code.
   * 
   * @return the ISO 639-2/B (Bibliographic) language code
   */
  public String getIso639_2b() {
    // Never null for the declared constants. For example, input "deu" matches DE through its
    // terminologic code and yields "ger" from this getter.
    return iso639_2b_;
  }

  /**
   * Gets ISO 639-2/T (terminologic) language code.
   * 
   * @return the ISO 639-2/T (terminologic) language code. May be null.
   */
  public String getIso639_2t() {
    // Null for most constants. It is set only where the terminologic code is listed, such as "deu"
    // for DE or "plk" for PL.
    return iso639_2t_;
  }

  /**
   * Gets the windows language id.
   * 
   * @return the windows language id. May be null.
   */
  public String getWinId() {
    // Null for most constants. When set, it usually equals the terminologic code, and for SK it
    // differs ("slk" against "sky").
    return winId_;
  }
}
