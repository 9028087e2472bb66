package app.geo.core;

import java.util.Locale;

/**
 * A map language code is valid when the language table knows it.
 */
public final class LanguageValidator {
    private LanguageValidator() {
    }

    public static boolean isValid(String code) {
        // Only three-letter codes can be valid.
        if (code == null || code.length() != 3) {
            return false;
        }
        // Upper-casing makes "ger" and "GER" equivalent. "ENG" is accepted outright because its
        // own tag is the fallback value.
        String upper = code.toUpperCase(Locale.ROOT);
        // tagForCode falls back to English for codes it does not know
        return "ENG".equals(upper) || !"en-us".equals(LanguageTags.tagForCode(upper));
    }
}
