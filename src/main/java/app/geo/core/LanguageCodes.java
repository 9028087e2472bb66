package app.geo.core;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns a language tag ("de-DE") into the three-letter lower-case code the map tiles use ("ger").
 * The tiles use the bibliographic ISO 639-2 codes, so the terminology codes Java returns are
 * translated where the two differ.
 */
public final class LanguageCodes {
    private static final Map<String, String> BIBLIOGRAPHIC = new HashMap<>();

    static {
        // Pairs of terminology code, then bibliographic code. Only languages whose two codes
        // differ are listed; all others pass through unchanged.
        String[] pairs = {"sqi", "alb", "hye", "arm", "eus", "baq", "mya", "bur", "zho", "chi", "ces", "cze", "nld", "dut",
                "fra", "fre", "kat", "geo", "deu", "ger", "ell", "gre", "isl", "ice", "mkd", "mac", "msa", "may", "fas", "per",
                "ron", "rum", "slk", "slo", "bod", "tib", "cym", "wel", "hrv", "scr", "srp", "scc"};
        // Steps by two: the even index is the key and the next entry is its replacement.
        for (int i = 0; i < pairs.length; i += 2) {
            BIBLIOGRAPHIC.put(pairs[i], pairs[i + 1]);
        }
    }

    private LanguageCodes() {
    }

    /**
     * Null or an unknown language gives null. Traditional Chinese (zh-TW, zh-HK) gives "cht".
     */
    public static String normalize(String languageTag) {
        if (languageTag == null || languageTag.isEmpty()) {
            return null;
        }
        // Underscores count as separators, so "de_DE" and "de-DE" give the same result.
        String[] parts = languageTag.replace('_', '-').split("-");
        String language = parts[0].toLowerCase(Locale.ROOT);
        // This is checked before the ISO lookup, which would turn every Chinese tag into "zho" and
        // then "chi".
        if ("zh".equals(language) && parts.length > 1
                && ("tw".equalsIgnoreCase(parts[1]) || "hk".equalsIgnoreCase(parts[1]) || "hant".equalsIgnoreCase(parts[1]))) {
            return "cht";
        }
        String iso3;
        try {
            // getISO3Language throws MissingResourceException when the language has no
            // three-letter code.
            iso3 = new Locale(language).getISO3Language();
        } catch (java.util.MissingResourceException e) {
            return null;
        }
        if (iso3 == null || iso3.isEmpty()) {
            return null;
        }
        // Example: "de-DE" gives "deu" from Java, which becomes "ger"; "en" gives "eng" unchanged.
        String bib = BIBLIOGRAPHIC.get(iso3);
        return bib != null ? bib : iso3;
    }
}
