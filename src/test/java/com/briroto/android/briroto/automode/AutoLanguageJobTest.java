/*
 * Checks which language the car app takes at start: with nothing saved, the device qualifier "de"
 * decides, and with "de" saved under the Locale preference, that choice wins. Each test's
 * Application subclass resets Localization's static fields by reflection before Auto.onCreate
 * runs, so each test starts as a new process would. tearDown resets those fields again and
 * restores the JVM default locale. menuText brings up the phone app through PhoneAppHost, builds
 * the main activity and reads one text from the main menu fragment, leaving the controller for
 * tearDown to close.
 */
package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.Localization;
import com.briroto.android.briroto.PhoneAppHost;
import com.briroto.android.hal.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * The app's language at start: the one the user saved, else the system's; the screens follow it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AutoLanguageJobTest.FreshAuto.class)
public class AutoLanguageJobTest
{
    /**
     * Read once when the class loads, before any test can change the default, so tearDown can put
     * it back for later test classes in the same JVM.
     */
    private static final Locale JVM_LOCALE = Locale.getDefault();

    /**
     * The app starting in a new process: Localization has not run yet (its state lives as long as
     * the process, which here outlasts one test).
     */
    public static class FreshAuto extends Auto
    {
        @Override
        public void onCreate()
        {
            forgetLocalization();
            super.onCreate();
        }
    }

    /** The same, after the user chose German in the app on an English phone. */
    public static class GermanSavedAuto extends FreshAuto
    {
        @Override
        public void onCreate()
        {
            putPref("Locale", "de");
            commitPrefs();
            // The preference is committed before super.onCreate, so it is already stored when
            // FreshAuto resets Localization and Auto starts up.
            super.onCreate();
        }
    }

    static void forgetLocalization()
    {
        try
        {
            for (String name : new String[] { "initialized", "activeLocale", "systemLocale" })
            {
                Field field = Localization.class.getDeclaredField(name);
                field.setAccessible(true);
                // initialized goes back to false, activeLocale to null, and systemLocale to
                // whatever the platform reports at this moment.
                field.set(null, "initialized".equals(name) ? (Object)false : ("systemLocale".equals(name) ? Platform.getSystemLocale() : null));
            }
        }
        catch (ReflectiveOperationException e)
        {
            // A missing or renamed field fails the test at once, instead of letting state from an
            // earlier test leak in.
            throw new AssertionError(e);
        }
    }

    private ActivityController<AutoMainActivity> controller;

    @After
    public void tearDown()
    {
        // The activity is closed first, and the main looper is idled after the phone app stops, so
        // callbacks posted during shutdown run here and not in the next test.
        controller.pause().stop().destroy();
        PhoneAppHost.stopStandIn();
        shadowOf(Looper.getMainLooper()).idle();
        forgetLocalization();
        Locale.setDefault(JVM_LOCALE);
    }

    private String menuText(int id)
    {
        PhoneAppHost.installStandIn("http://127.0.0.1:9/", "test-key");
        controller = Robolectric.buildActivity(AutoMainActivity.class).setup();
        // Runs the work that setup posted to the main looper, so the menu fragment and its texts
        // exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View menu = controller.get().getSupportFragmentManager().findFragmentByTag("mainMenuFragment").getView();
        return ((TextView)menu.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "de")
    public void systemLanguageWhenNoneSaved()
    {
        assertEquals("Teilen", menuText(R.id.share_text));
        // The menu text alone does not show which locale Localization chose, so this checks that
        // its active locale is German as well.
        assertEquals("de", Localization.getActiveSupportedLocale()._locale.getLanguage());
    }

    @Test
    @Config(application = GermanSavedAuto.class)
    public void savedLanguageOverSystemLanguage()
    {
        assertEquals("Teilen", menuText(R.id.share_text));
        assertEquals("Karte", ((TextView)controller.get().findViewById(R.id.map_text)).getText().toString());
        assertEquals("de", Localization.getActiveSupportedLocale()._localeCode);
    }
}
