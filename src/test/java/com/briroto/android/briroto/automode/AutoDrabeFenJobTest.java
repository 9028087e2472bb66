/*
 * Checks that a DrabeFen head-unit session makes the car-mode activity's window immersive, keeps
 * it so across a pause and resume, and clears it when the session ends. A CommonAPIService object
 * plays the head unit: its binder is what the activity reaches when it binds the DrabeFen action.
 * Its openSession and closeSession calls are the session events.
 */
package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.briroto.android.briroto.PhoneAppHost;
import com.drabefen.android.service.CommonAPIService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * A DrabeFen head-unit session: the car app's screen goes immersive while it lasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDrabeFenJobTest
{
    private static final String BIND = "com.drabefen.android.service.BIND";
    /**
     * The three flags that together make up immersive mode. Masking the decor's flags with this
     * value shows whether all of them are set or none of them.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ActivityController<AutoMainActivity> controller;

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
        PhoneAppHost.stopStandIn();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionTurnsScreenImmersiveUntilItEnds()
    {
        // This phone has the phone app and the DrabeFen app, whose service is the head unit's.
        PhoneAppHost.installStandIn("http://127.0.0.1:9/", "test-key");
        ((ShadowInstrumentation)Shadow.extract(ShadowInstrumentation.getInstrumentation())).getUnbindableActions().remove(BIND);
        // installStandIn marks this bind action unbindable. Removing it first lets the activity's
        // bind reach headUnit's binder instead of failing.
        CommonAPIService headUnit = new CommonAPIService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.drabefen.android.app"),
                new ComponentName("com.drabefen.android.app", CommonAPIService.class.getName()), headUnit.getBinder());
        controller = Robolectric.buildActivity(AutoMainActivity.class).setup();
        // Idling delivers the service connection before the flags are read. Before any session,
        // none of the three flags is set.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = controller.get().getWindow().getDecorView();
        assertEquals(0, decor.getSystemUiVisibility() & IMMERSIVE);

        headUnit.openSession();
        // The session event reaches the activity only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        // Back in front while the session lasts, it stays immersive.
        controller.pause().resume();
        // A pause and resume during the session must set the flags again or keep them.
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        headUnit.closeSession();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the session must clear all three flags, not just some.
        assertEquals(0, decor.getSystemUiVisibility() & IMMERSIVE);
    }
}
