package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GTicket;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.PhoneAppHost;
import com.briroto.android.briroto.controls.TimerControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The configurator's duration dial driven by keys: D-pad to the dial, center takes the knob, each
 * left/right turn is 5 minutes, and the ticket sent lasts what the dial shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTimerJobTest extends CarAppJobBase
{
    /**
     * A key pressed and released on the activity's window, as the head unit's keys arrive (the
     * window moves the focus on unhandled D-pad keys).
     */
    private void key(int code)
    {
        View decor = activity.getWindow().getDecorView();
        // Down and up share one timestamp, so the pair reads as a single press with no long press.
        long now = SystemClock.uptimeMillis();
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's activity keeps its own current focus: give it the window's.
        shadowOf(activity).setCurrentFocus(decor.findFocus());
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).setCurrentFocus(decor.findFocus());
    }

    /** The phone app's favourite (30 minutes to Ann) opened in the configurator. */
    private View openFavourite()
    {
        return openFavourite(1800000L);
    }

    /** The phone app's favourite (the given milliseconds to Ann) opened in the configurator. */
    private View openFavourite(long duration)
    {
        GTicket favourite = BrirotoFactory.createTicket(duration, "On my way", null);
        favourite.addInvite(BrirotoFactory.createInvite(3, "Ann", "+15550100"));
        holdFavourites(favourite);

        click(activity.findViewById(R.id.send_button));
        LinearLayout items = screen("sendFragment").findViewById(R.id.list_container);
        assertTrue(PhoneAppHost.waitFor(() -> items.getChildCount() > 1));
        click(items.getChildAt(1));
        return screen("sendConfiguratorFragment");
    }

    /** Send on the configurator: the ticket at the server lasts the given minutes. */
    private void sendLasts(View configurator, long minutes)
    {
        click(configurator.findViewById(R.id.button_1));
        assertTrue(shows("sendConfirmationDialogFragment"));
        String owner = server.getAccounts().get(0).id;
        assertTrue(PhoneAppHost.waitFor(() -> 1 == server.getTickets(owner).size()));
        // Example: 35 minutes × 60000 = 2100000 ms.
        assertEquals(minutes * 60000L, server.getTickets(owner).get(0).duration);
    }

    @Test
    public void keysSetTheDurationSent()
    {
        View configurator = openFavourite();
        TimerControl timer = configurator.findViewById(R.id.timer);
        // The favourite's 1800000 ms shows on the dial unchanged.
        assertEquals(1800000, timer.getDuration());

        // D-pad right from the buttons to the dial, center takes the knob, right twice and left
        // once: 35 minutes.
        assertTrue("a dial without a size cannot take the focus", timer.getWidth() > 0 && timer.getHeight() > 0);
        // Focus only moves with the D-pad in a window that holds the focus.
        controller.windowFocusChanged(true);
        // The number of presses from the buttons to the dial depends on the layout. The limit of
        // five stops the loop, and the assert after it catches a dial never reached.
        for (int i = 0; i < 5 && activity.getCurrentFocus() != timer; i++)
        {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(timer, activity.getCurrentFocus());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // 30 + 5 + 5 − 5 = 35 minutes.
        assertEquals(35 * 60000, timer.getDuration());
        // Center again lets the knob go: left now moves the focus, not the duration.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(35 * 60000, timer.getDuration());
        sendLasts(configurator, 35);
    }

    @Test
    public void tapOnTheDialSetsTheDurationSent()
    {
        View configurator = openFavourite();
        TimerControl timer = configurator.findViewById(R.id.timer);
        // A tap on the ring left of the center (half-way round the dial): 60 minutes.
        float x = timer.getWidth() / 2f - 0.4f * Math.min(timer.getWidth(), timer.getHeight());
        float y = timer.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        timer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same spot: a tap, with no drag.
        timer.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60 * 60000, timer.getDuration());
        sendLasts(configurator, 60);
    }

    @Test
    public void pressAtTheDialCenterKeepsAnOffTableDurationSent()
    {
        // 32 minutes is no entry of the dial's table.
        View configurator = openFavourite(1920000L);
        TimerControl timer = configurator.findViewById(R.id.timer);
        assertEquals(1920000, timer.getDuration());
        // A press and release at the center, off the ring, grabs nothing: the duration stays.
        float x = timer.getWidth() / 2f;
        float y = timer.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        timer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        timer.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1920000, timer.getDuration());
        // 32 × 60000 = 1920000. The press left the sent duration off the dial's table.
        sendLasts(configurator, 32);
    }
}
