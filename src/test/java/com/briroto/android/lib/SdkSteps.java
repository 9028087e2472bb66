package com.briroto.android.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.GBriroto;

import java.time.Duration;
import java.util.function.Consumer;

/** Test helper: steps the SDK takes in several tests (signing in with consent, letting the periodic post run). */
final class SdkSteps
{
    private SdkSteps() {}

    /** Creates and starts the GBriroto (POIs enabled, as the app enables them), signs in and grants consent. */
    static GBriroto startWithConsent(SdkHarness h)
    {
        return startWithConsent(h, briroto -> {});
    }

    /** As startWithConsent, handing the started GBriroto to the caller before anything it asked for answers. */
    static GBriroto startWithConsent(SdkHarness h, Consumer<GBriroto> started)
    {
        GBriroto briroto = h.create();
        // Must be set before start, as the app does.
        briroto.getConfig().setPoisEnabled(true);
        briroto.start();
        // Called before any looper run, so listeners added here hear the first answers.
        started.accept(briroto);
        assertTrue(SdkHarness.waitFor(() -> null != briroto.getAccessToken()));
        // Consent is granted only after sign-in.
        briroto.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        assertTrue(SdkHarness.waitFor(() -> briroto.getConsentManager().hasConsent()));
        return briroto;
    }

    /** Moves the main looper's clock a second at a time until the periodic post has sent the queued requests. */
    static void passPostPeriod(GBriroto briroto)
    {
        GServerPost post = ((GBrirotoPrivate)briroto).getServerPost();
        // At most 300 s of looper time. It stops early once nothing is queued, and returns quietly
        // if data is still left.
        for (int i = 0; (i < 300) && post.haveDataToPost(); ++i)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
