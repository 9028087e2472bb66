/*
 * Keeps a fixed table of UI languages, learns at first use which of them each localized resource
 * set marks as released, preview, debug or disabled, and switches the app's resources and default
 * Locale to the chosen entry. initialize runs once, lazily, and is called by every public method
 * except getSystemLocale. For each entry it builds a throwaway Resources, reads that entry's mode
 * and names, works out the Locale of the automatic entry, applies the stored "Locale" preference
 * through setLocale, and then sorts the table. setLocale records the active entry, applies it with
 * forceLocale, and saves the choice only when it replaces an earlier active entry.
 */
package com.briroto.android.briroto;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.briroto.android.auto.R;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.Reflection;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Locale;

public class Localization
{
    /**
     * One selectable language; the mode and both display names are filled in by initialize, not by
     * the constructor.
     */
    public static class SupportedLocale
    {
        public enum Mode
        {
            /**
             * Unknown stays when an entry's language_mode text is empty, and Missing is set when
             * the text is present but not one of the recognized words.
             */
            Unknown
          , Automatic
          , Release
          , Preview
          , Debug
          , Disable
          , Missing
        }

        /**
         * A null code marks the automatic entry, which has no language code and gets its Locale
         * only in initialize.
         */
        public String _localeCode;
        public int _nameResId;
        public String _languageName;
        public String _languageNameInEnglish;
        public String _languageCode;
        /**
         * Null means the entry matches its language in any region as a fallback; a non-null list
         * restricts the entry to those regions.
         */
        public String[] _countryCodes;
        public Locale _locale;
        public Mode _mode = Mode.Unknown;

        public SupportedLocale(String localeCode, int nameResId, String[] countryCodes, Locale locale)
        {
            _localeCode = localeCode;
            _nameResId = nameResId;
            _countryCodes = countryCodes;
            _locale = locale;
            // Splits at the first '-' after position 0, so "es-ES" gives language "es" and,
            // without a preset Locale, new Locale("es", "ES"); a code like "-x" is kept whole as
            // the language.
            if (!Helpers.isEmpty(localeCode)) {
                int localeSeparator = _localeCode.indexOf('-');
                if (localeSeparator > 0) {
                    _languageCode = _localeCode.substring(0, localeSeparator);
                } else {
                    _languageCode = _localeCode;
                }
                if (_locale == null) {
                    if (localeSeparator > 0) {
                        _locale = new Locale(_languageCode, _localeCode.substring(localeSeparator + 1));
                    } else {
                        _locale = new Locale(_languageCode);
                    }
                }
            }
        }


        public String getString(int resId)
        {
            // Builds a separate Resources over the shared assets with a copied configuration, so
            // the app's own configuration object is not changed while the string is looked up in
            // _locale.
            Resources appResources = G.get().getBaseContext().getResources();
            AssetManager assetManager = appResources.getAssets();
            DisplayMetrics displayMetrics = appResources.getDisplayMetrics();
            Configuration configuration = appResources.getConfiguration();
            Configuration localeConfiguration = new Configuration(configuration);
            Reflection._Configuration.setLocale(localeConfiguration, _locale);
            String result = new Resources(assetManager, displayMetrics, localeConfiguration).getString(resId);
            // Puts the shared asset manager back to the original configuration.
            new Resources(assetManager, displayMetrics, configuration);
            return result;
        }


        public boolean isAllowed(boolean includeUnreleased)
        {
            // Automatic and Release entries always pass; Preview needs includeUnreleased, and
            // Debug additionally needs one of the two G checks to hold.
            return Mode.Automatic == _mode
                    || Mode.Release == _mode
                    || (Mode.Preview == _mode && includeUnreleased)
                    || (Mode.Debug == _mode && includeUnreleased && (G.get().isDevOrDebugMode() || G.get().getModeFlag(1)));
        }
    }


    /**
     * Entries with no preset Locale get one from their code in the constructor; the preset Locale
     * constants fix the exact Locale used for those languages, such as simplified Chinese for
     * "zh".
     */
    static private final SupportedLocale[] supportedLocales = new SupportedLocale[] {
        new SupportedLocale(null, R.string.language_name_default, null, null)
      , new SupportedLocale("af", R.string.language_name_af, null, null)
      , new SupportedLocale("sq", R.string.language_name_sq, null, null)
      , new SupportedLocale("ar", R.string.language_name_ar, null, null)
      , new SupportedLocale("az", R.string.language_name_az, null, null)
      , new SupportedLocale("eu", R.string.language_name_eu, null, null)
      , new SupportedLocale("bn", R.string.language_name_bn, null, null)
      , new SupportedLocale("be", R.string.language_name_be, null, null)
      , new SupportedLocale("bg", R.string.language_name_bg, null, null)
      , new SupportedLocale("ca", R.string.language_name_ca, null, null)
      , new SupportedLocale("zh", R.string.language_name_zh_cn, null, Locale.SIMPLIFIED_CHINESE)
      , new SupportedLocale("hr", R.string.language_name_hr, null, null)
      , new SupportedLocale("cs", R.string.language_name_cs, null, null)
      , new SupportedLocale("da", R.string.language_name_da, null, null)
      , new SupportedLocale("nl", R.string.language_name_nl, null, null)
      , new SupportedLocale("en", R.string.language_name_en, null, Locale.ENGLISH)
      , new SupportedLocale("eo", R.string.language_name_eo, null, null)
      , new SupportedLocale("et", R.string.language_name_et, null, null)
      , new SupportedLocale("tl", R.string.language_name_tl, null, null)
      , new SupportedLocale("fi", R.string.language_name_fi, null, null)
      , new SupportedLocale("fr", R.string.language_name_fr, null, Locale.FRENCH)
      , new SupportedLocale("gl", R.string.language_name_gl, null, null)
      , new SupportedLocale("ka", R.string.language_name_ka, null, null)
      , new SupportedLocale("de", R.string.language_name_de, null, Locale.GERMAN)
      , new SupportedLocale("el", R.string.language_name_el, null, null)
      , new SupportedLocale("gu", R.string.language_name_gu, null, null)
      , new SupportedLocale("ht", R.string.language_name_ht, null, null)
      , new SupportedLocale("iw", R.string.language_name_iw, null, null)
      , new SupportedLocale("hi", R.string.language_name_hi, null, null)
      , new SupportedLocale("hu", R.string.language_name_hu, null, null)
      , new SupportedLocale("is", R.string.language_name_is, null, null)
      , new SupportedLocale("in", R.string.language_name_in, null, null)
      , new SupportedLocale("ga", R.string.language_name_ga, null, null)
      , new SupportedLocale("it", R.string.language_name_it, null, Locale.ITALIAN)
      , new SupportedLocale("ja", R.string.language_name_ja, null, Locale.JAPANESE)
      , new SupportedLocale("kn", R.string.language_name_kn, null, null)
      , new SupportedLocale("ko", R.string.language_name_ko, null, Locale.KOREAN)
      , new SupportedLocale("la", R.string.language_name_la, null, null)
      , new SupportedLocale("lv", R.string.language_name_lv, null, null)
      , new SupportedLocale("lt", R.string.language_name_lt, null, null)
      , new SupportedLocale("mk", R.string.language_name_mk, null, null)
      , new SupportedLocale("ms", R.string.language_name_ms, null, null)
      , new SupportedLocale("mt", R.string.language_name_mt, null, null)
      , new SupportedLocale("no", R.string.language_name_no, null, null)
      , new SupportedLocale("fa", R.string.language_name_fa, null, null)
      , new SupportedLocale("pl", R.string.language_name_pl, null, null)
      , new SupportedLocale("pt", R.string.language_name_pt, null, null)
      , new SupportedLocale("ro", R.string.language_name_ro, null, null)
      , new SupportedLocale("ru", R.string.language_name_ru, null, null)
      , new SupportedLocale("sr", R.string.language_name_sr, null, null)
      , new SupportedLocale("sk", R.string.language_name_sk, null, null)
      , new SupportedLocale("sl", R.string.language_name_sl, null, null)
      , new SupportedLocale("es", R.string.language_name_es_mx, null, null)
      , new SupportedLocale("es-ES", R.string.language_name_es_es, new String[] { "ES" }, null)
      , new SupportedLocale("sw", R.string.language_name_sw, null, null)
      , new SupportedLocale("sv", R.string.language_name_sv, null, null)
      , new SupportedLocale("ta", R.string.language_name_ta, null, null)
      , new SupportedLocale("te", R.string.language_name_te, null, null)
      , new SupportedLocale("th", R.string.language_name_th, null, null)
      , new SupportedLocale("tr", R.string.language_name_tr, null, null)
      , new SupportedLocale("uk", R.string.language_name_uk, null, null)
      , new SupportedLocale("ur", R.string.language_name_ur, null, null)
      , new SupportedLocale("vi", R.string.language_name_vi, null, null)
      , new SupportedLocale("cy", R.string.language_name_cy, null, null)
      , new SupportedLocale("ji", R.string.language_name_ji, null, null)
    };

    /**
     * Stays null until the first successful setLocale.
     */
    static private SupportedLocale activeLocale;
    /**
     * Set before any work in initialize, so calls that lead back into initialize (setLocale,
     * findSupportedLocale) return at once instead of repeating it.
     */
    static private boolean initialized;
    /**
     * Captured once when the class loads, before any setLocale changes the JVM default Locale.
     */
    static private Locale systemLocale = Platform.getSystemLocale();


    public static LinkedList<SupportedLocale> getSupportedLocales()
    {
        initialize();
        LinkedList<SupportedLocale> result = new LinkedList<SupportedLocale>();
        for (SupportedLocale sl : supportedLocales) {
            // Includes preview and debug entries whenever their own gates allow, and also the
            // active entry even if it would not be allowed, so the current choice still shows.
            if (sl.isAllowed(true) || activeLocale == sl) {
                result.add(sl);
            }
        }
        return result;
    }


    public static SupportedLocale getActiveSupportedLocale()
    {
        initialize();
        return activeLocale;
    }


    /**
     * Orders entries by mode rank and then by native name, ignoring case; for example a Release
     * "Deutsch" (rank 2) sorts before a Preview "Afrikaans" (rank 3).
     */
    private static class LocaleComparator implements Comparator<SupportedLocale>
    {
        @Override
        public int compare(SupportedLocale lhs, SupportedLocale rhs)
        {
            int ranksl = modeRank(lhs);
            int ranksr = modeRank(rhs);
            if (ranksl != ranksr) {
                return ranksr > ranksl ? -1 : 1;
            }
            // safeStr is applied to both names, because the automatic entry never has its
            // _languageName read.
            return Helpers.safeStr(lhs._languageName).compareToIgnoreCase(Helpers.safeStr(rhs._languageName));
        }

        /**
         * Lower ranks sort first; Unknown gets 8, after Missing, and a null mode matches no case
         * and gets 7.
         */
        int modeRank(SupportedLocale sl)
        {
            if (SupportedLocale.Mode.Automatic == sl._mode) {
                return 1;
            }
            if (SupportedLocale.Mode.Release == sl._mode) {
                return 2;
            }
            if (SupportedLocale.Mode.Preview == sl._mode) {
                return 3;
            }
            if (SupportedLocale.Mode.Debug == sl._mode) {
                return 4;
            }
            if (SupportedLocale.Mode.Disable == sl._mode) {
                return 5;
            }
            if (SupportedLocale.Mode.Missing == sl._mode) {
                return 6;
            }
            if (SupportedLocale.Mode.Unknown == sl._mode) {
                return 8;
            }
            return 7;
        }
    }


    public static void initialize()
    {
        if (initialized) {
            return;
        }
        initialized = true;

        Resources appResources = G.get().getBaseContext().getResources();
        AssetManager assetManager = appResources.getAssets();
        DisplayMetrics displayMetrics = appResources.getDisplayMetrics();
        Configuration configuration = appResources.getConfiguration();
        Configuration localeConfiguration = new Configuration(configuration);
        // Read from the app's current resources, not a per-locale set, so the word "default" here
        // decides how the automatic entry's Locale is chosen after the loop.
        String deviceDefaultLanguage = appResources.getString(R.string.language_mode);
        boolean usedefault = !Helpers.isEmpty(deviceDefaultLanguage) && deviceDefaultLanguage.equalsIgnoreCase("default");
        for (SupportedLocale sl : supportedLocales) {
            // The "en" entry is always treated as Release and also supplies the English names for
            // every entry.
            boolean defaultLocale = Helpers.safeEquals(sl._localeCode, "en");
            // localeConfiguration is reused for all entries, and each pass overwrites only its
            // locale before a new Resources is built from it.
            Reflection._Configuration.setLocale(localeConfiguration, sl._locale);
            Resources localizedResources = new Resources(assetManager, displayMetrics, localeConfiguration);
            String modeStr = localizedResources.getString(R.string.language_mode);
            // An empty mode text leaves the entry's mode unchanged, so it stays Unknown and sorts
            // last.
            if (!Helpers.isEmpty(modeStr)) {
                if (Helpers.isEmpty(sl._localeCode)) {
                    sl._mode = SupportedLocale.Mode.Automatic;
                }
                else if (defaultLocale) {
                    sl._mode = SupportedLocale.Mode.Release;
                }
                else if (modeStr.equals("release")) {
                    sl._mode = SupportedLocale.Mode.Release;
                }
                else if (modeStr.equals("preview")) {
                    sl._mode = SupportedLocale.Mode.Preview;
                }
                else if (modeStr.equals("debug")) {
                    sl._mode = SupportedLocale.Mode.Debug;
                }
                else if (modeStr.equals("disable")) {
                    sl._mode = SupportedLocale.Mode.Disable;
                }
                else {
                    sl._mode = SupportedLocale.Mode.Missing;
                }
            }
            if (SupportedLocale.Mode.Automatic != sl._mode) {
                // The name is looked up in the entry's own language, giving its native name.
                sl._languageName = localizedResources.getString(sl._nameResId);
            }
            // While the English resources are loaded, the English name of every entry is read in
            // one inner pass.
            if (defaultLocale) {
                for (SupportedLocale sl2 : supportedLocales) {
                    sl2._languageNameInEnglish = localizedResources.getString(sl2._nameResId);
                }
            }
        }
        // With "default", the automatic entry follows the system Locale as it is; otherwise the
        // system Locale must map to an entry allowed without unreleased modes, or English is used.
        // For example, a system Locale of fr_CA finds the "fr" entry, and if that entry is Release
        // the automatic entry uses Locale.FRENCH.
        if (usedefault) {
            supportedLocales[0]._locale = systemLocale;
        } else {
            SupportedLocale slDefault = findSupportedLocale(systemLocale);
            supportedLocales[0]._locale = (slDefault == null || !slDefault.isAllowed(false)) ? Locale.ENGLISH : slDefault._locale;
        }
        // Runs before the sort, so supportedLocales[0] is still the automatic entry when setLocale
        // falls back to it. Because activeLocale is null at this point, the preference is not
        // written back.
        setLocale(G.get().getStringPref("Locale", null));
        // After sorting, index 0 is the automatic entry only while its mode is Automatic, which
        // needs a non-empty language_mode text in the resources it read.
        Arrays.sort(supportedLocales, new LocaleComparator());
    }


    public static Locale getSystemLocale() {
        return systemLocale;
    }

    public static SupportedLocale findSupportedLocale(Locale locale)
    {
        if (null != locale) {
            return findSupportedLocale(locale.getLanguage(), locale.getCountry());
        }
        return null;
    }


    public static SupportedLocale findSupportedLocale(String localeCode)
    {
        if (!Helpers.isEmpty(localeCode)) {
            // Accepts both "es_ES" and "es-ES", splitting at the first separator into language
            // "es" and region "ES".
            localeCode = localeCode.replace('_', '-');
            int localeSeparator = localeCode.indexOf('-');
            if (localeSeparator > 0) {
                return findSupportedLocale(localeCode.substring(0, localeSeparator), localeCode.substring(localeSeparator + 1));
            }
            return findSupportedLocale(localeCode, null);
        }
        return null;
    }

    public static SupportedLocale findSupportedLocale(String language, String region)
    {
        // Lookups made during initialize scan the unsorted table; later lookups scan it in sorted
        // order.
        initialize();
        if (!Helpers.isEmpty(language)) {
            SupportedLocale defaultSupportedLocale = null;
            for (SupportedLocale sl : supportedLocales) {
                if (Helpers.isEmpty(sl._languageCode)) {
                    continue;
                }
                // A region listed for an entry returns that entry at once. Otherwise the first
                // entry with the same language and no country list is kept as the fallback; for
                // example "es-MX" skips the "es-ES" entry and returns "es". An entry with a
                // country list is never a fallback, and is skipped when no region is given.
                if (sl._languageCode.equalsIgnoreCase(language)) {
                    if (sl._countryCodes != null && !Helpers.isEmpty(region)) {
                        for (String rgn : sl._countryCodes) {
                            if (region.equalsIgnoreCase(rgn)) {
                                return sl;
                            }
                        }
                    }
                    else if (sl._countryCodes == null && defaultSupportedLocale == null) {
                        defaultSupportedLocale = sl;
                    }
                }
            }
            return defaultSupportedLocale;
        }
        return null;
    }


    public static void forceLocale()
    {
        initialize();
        Resources appResources = G.get().getBaseContext().getResources();
        // Needs activeLocale to be set; it changes both the JVM default Locale and the app's
        // shared resource configuration in place.
        Locale.setDefault(activeLocale._locale);
        Configuration configuration = appResources.getConfiguration();
        Reflection._Configuration.setLocale(configuration, activeLocale._locale);
        appResources.updateConfiguration(configuration, appResources.getDisplayMetrics());
    }


    public static boolean setLocale(String localeCodeOrNull)
    {
        // An empty code selects the automatic entry. A code that matches no entry returns false
        // and leaves the active entry as it was.
        if (Helpers.isEmpty(localeCodeOrNull)) {
            return setLocale((SupportedLocale)null);
        }
        SupportedLocale sl = findSupportedLocale(localeCodeOrNull);
        if (sl != null) {
            return setLocale(sl);
        }
        return false;
    }


    public static boolean setLocale(SupportedLocale sl_or_null)
    {
        initialize();
        if (sl_or_null == null) {
            sl_or_null = supportedLocales[0];
        }
        // Choosing the entry that is already active does nothing, and the result is true on every
        // path.
        if (sl_or_null != activeLocale) {
            boolean hadActiveLocale = activeLocale != null;
            activeLocale = sl_or_null;
            forceLocale();
            // The automatic entry has no code, so its preference is removed and later starts again
            // follow the system Locale.
            if (hadActiveLocale) {
                if (Helpers.isEmpty(activeLocale._localeCode)) {
                    G.get().removePref("Locale");
                } else {
                    G.get().putPref("Locale", activeLocale._localeCode);
                }
                G.get().commitPrefs();
            }
        }
        return true;
    }
}
