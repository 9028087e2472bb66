/*
 * Starts AutoMainActivity on a device where binding the phone app's IPC action and the DrabeFen
 * bind action both fail, then checks the error dialog fragment tagged "errorDialogFragment". The
 * dialog must show the download details text and an enabled download button, and the main menu's
 * tab container must be hidden. Clicking the button must start a VIEW intent for the store page of
 * the phone app's package. The actions are declared unbindable before the activity is set up, so
 * any bind it makes during setup is refused.
 */
package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briroto.android.auto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The car-mode app started on a phone without the phone app: it shows the "not installed" error
 * and its download button opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoStartWithoutPhoneAppTest
{
    @Test
    public void showsNotInstalledErrorWithDownloadButton()
    {
        // Neither the phone app nor the DrabeFen app is there: binding their services fails.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.declareActionUnbindable("com.briroto.android.briroto.ipc.IpcProvider");
        app.declareActionUnbindable("com.drabefen.android.service.BIND");
        // setup drives the activity through create, start and resume, so the refused binds happen
        // here.
        ActivityController<AutoMainActivity> controller = Robolectric.buildActivity(AutoMainActivity.class).setup();
        AutoMainActivity activity = controller.get();
        // Runs the work that setup posted to the main looper; without it the dialog fragment may
        // not be in place yet.
        shadowOf(Looper.getMainLooper()).idle();

        // If no fragment has this tag, findFragmentByTag returns null and the test fails here with
        // an exception rather than at an assertion.
        View error = activity.getSupportFragmentManager().findFragmentByTag("errorDialogFragment").getView();
        assertNotNull(error);
        assertEquals(activity.getString(R.string.error_app_download_details),
                ((TextView)error.findViewById(R.id.additional_details)).getText().toString());
        Button download = error.findViewById(R.id.positive_button);
        assertEquals(activity.getString(R.string.error_app_download_button), download.getText().toString());
        assertTrue(download.isEnabled());
        // The error takes the place of the main menu: its tabs are GONE, not merely INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_container).getVisibility());

        download.performClick();
        // The shadow records each started intent; this takes the first one. If the click started
        // nothing it is null and getAction throws.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.briroto.android.briroto", market.getDataString());
        // Ends the activity's lifecycle so its bindings and listeners do not carry into the next
        // test.
        controller.pause().stop().destroy();
    }
}
