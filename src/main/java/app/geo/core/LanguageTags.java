/*
 * Produces language tags. tagForCode maps a three-letter language code through a fixed table to a
 * lower-case tag. toLanguageTag builds a tag from a Locale and uses the user's first preferred
 * locale when none is given. The table is filled once in the static initializer and is only read
 * afterwards.
 */
package app.geo.core;

import android.os.Build;
import android.os.LocaleList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageTags {

    /**
     * Keys are upper-case three-letter codes and lookups are exact and case-sensitive, so "eng"
     * finds no entry while "ENG" does.
     */
    private static final Map<String, String> codeToTag = new HashMap<>();

    static {
        // Supported languages
        codeToTag.put("AFR", "af");
        codeToTag.put("ALB", "sq");
        codeToTag.put("AMH", "am");
        codeToTag.put("ARA", "ar-sa");
        codeToTag.put("ARM", "hy");
        codeToTag.put("ASM", "as");
        codeToTag.put("AZE", "az-latn");
        codeToTag.put("BEN", "bn-bd");
        codeToTag.put("BAQ", "eu");
        codeToTag.put("BEL", "be");
        codeToTag.put("BOS", "bs");
        codeToTag.put("BUL", "bg");
        codeToTag.put("CAT", "ca");
        codeToTag.put("KUR", "ku-arab");
        codeToTag.put("CHI", "zh-cn");
        codeToTag.put("CHT", "zh-tw");
        codeToTag.put("SCR", "hr");
        codeToTag.put("CZE", "cs-cz");
        codeToTag.put("DAN", "da-dk");
        codeToTag.put("DUT", "nl-nl");
        codeToTag.put("EST", "et");
        codeToTag.put("ENG", "en-us");
        codeToTag.put("FIL", "fil-latn");
        codeToTag.put("FIN", "fi-fi");
        codeToTag.put("FRE", "fr-fr");
        codeToTag.put("GLG", "gl");
        codeToTag.put("GEO", "ka");
        codeToTag.put("GER", "de-de");
        codeToTag.put("GRE", "el-gr");
        codeToTag.put("GUJ", "gu");
        codeToTag.put("HAU", "ha-latn");
        codeToTag.put("HEB", "he");
        codeToTag.put("HIN", "hi");
        codeToTag.put("HUN", "hu-hu");
        codeToTag.put("ICE", "is");
        codeToTag.put("IBO", "ig-latn");
        codeToTag.put("IND", "id-id");
        codeToTag.put("GLE", "ga");
        codeToTag.put("XHO", "xh");
        codeToTag.put("ZUL", "zu-za");
        codeToTag.put("ITA", "it-it");
        codeToTag.put("JPN", "ja-jp");
        codeToTag.put("KAN", "kn");
        codeToTag.put("KAZ", "kk");
        codeToTag.put("KHM", "km");
        codeToTag.put("KIN", "rw-rw");
        codeToTag.put("SWA", "sw");
        codeToTag.put("KOR", "ko");
        codeToTag.put("KIR", "ky-cyrl");
        codeToTag.put("LAV", "lv");
        codeToTag.put("LIT", "lt");
        codeToTag.put("LTZ", "lb");
        codeToTag.put("MAC", "mk");
        codeToTag.put("MAY", "ms-my");
        codeToTag.put("MAL", "ml");
        codeToTag.put("MLT", "mt");
        codeToTag.put("MAO", "mi-latn");
        codeToTag.put("MAR", "mr");
        codeToTag.put("MON", "mn-cyrl");
        codeToTag.put("NEP", "ne-np");
        codeToTag.put("NOR", "nb");
        codeToTag.put("NNO", "nn");
        codeToTag.put("ORI", "or");
        codeToTag.put("PER", "fa");
        codeToTag.put("POL", "pl-pl");
        codeToTag.put("POR", "pt-pt");
        codeToTag.put("PAN", "pa");
        codeToTag.put("RUM", "ro-ro");
        codeToTag.put("RUS", "ru-ru");
        codeToTag.put("GLA", "gd-latn");
        codeToTag.put("SRP", "sr-latn-rs");
        codeToTag.put("TSN", "tn");
        codeToTag.put("SND", "sd_arab");
        codeToTag.put("SIN", "si");
        codeToTag.put("SLO", "sk");
        codeToTag.put("SLV", "sl-sl");
        codeToTag.put("SPA", "es-es");
        codeToTag.put("SWE", "sv-se");
        codeToTag.put("TGK", "tg-cyrl");
        codeToTag.put("TAM", "ta");
        codeToTag.put("TAT", "tt-cyrl");
        codeToTag.put("TEL", "te");
        codeToTag.put("THA", "th");
        codeToTag.put("TIR", "ti");
        codeToTag.put("TUR", "tr-tr");
        codeToTag.put("TUK", "tk-latn");
        codeToTag.put("UKR", "uk");
        codeToTag.put("URD", "ur");
        codeToTag.put("UIG", "ug-arab");
        codeToTag.put("UZB", "uz-cyrl");
        codeToTag.put("VIE", "vi");
        codeToTag.put("WEL", "cy");
        codeToTag.put("WOL", "wo-latn");
        codeToTag.put("YOR", "yo-latn");
    }

    /**
     * A null locale falls back to getDefaultLocale. When a country is present the result is the
     * language, a hyphen and the country, so a locale built from "de" and "DE" gives "de-DE".
     */
    public static String toLanguageTag(Locale locale) {
        if (locale == null)
            locale = getDefaultLocale();
        String country = locale.getCountry();
        String language = locale.getLanguage();
        if (country.isEmpty()) {
            // Without a country, a language string holding exactly one underscore is split and
            // rejoined with a hyphen, with the second part upper-cased under the default locale,
            // so "en_gb" becomes "en-GB"; any other language string is returned unchanged.
            if (language.indexOf("_") != -1) {
                String[] parts = language.split("_");
                if (parts != null && parts.length == 2) {
                    language = parts[0] + "-" + parts[1].toUpperCase(getDefaultLocale());
                }
            }
        } else {
            language += "-" + country;
        }
        return language;
    }

    public static Locale getDefaultLocale() {
        Locale current = Locale.getDefault();
        // On Android 7.0 (API 24) and later the first entry of the user's locale list is used;
        // earlier versions, or an empty list, fall back to Locale.getDefault().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList list = LocaleList.getDefault();
            if (list.size() > 0) {
                current = list.get(0);
            }
        }
        return current;
    }

    /**
     * Gives the same result as toLanguageTag(null).
     */
    public static String currentLanguageTag() {
        return toLanguageTag(getDefaultLocale());
    }

    /**
     * Unknown codes fall back to "en-us", and so does null, because HashMap.get accepts a null key
     * and finds no entry for it.
     */
    public static String tagForCode(String code) {
        String tag = codeToTag.get(code);
        if (tag == null)
            tag = "en-us";
        return tag;
    }
}
