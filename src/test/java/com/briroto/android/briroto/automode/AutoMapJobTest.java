package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briroto.android.api.GUser;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.PhoneAppHost;
import com.briroto.android.briroto.map.AutoMapUserItem;
import com.briroto.android.briroto.map.BrirotoUserBarFragment;
import com.briroto.server.BrirotoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The map screen: the phone app's users in the user bar; one without a position cannot be followed,
 * one whose new position the phone app fetched is followed by the map when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoMapJobTest extends CarAppJobBase
{
    private Fragment child(String tag)
    {
        // The user bar is a child fragment of the map, so it is found through the map's child
        // fragment manager.
        return activity.getSupportFragmentManager().findFragmentByTag("mapFragment").getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void userBarShowsEachUserOfThePhoneApp() throws Exception
    {
        // Ann shares her trip with the phone app's user, who opened her link on the phone.
        BrirotoServer.Client ann = server.client("other-app");
        String annId = ann.signUp();
        server.getAccount(annId).nickname = "Ann";
        String ticketId = ann.createTicket(3600000L, "Ann", "On my way").get("id").getAsString();
        long now = System.currentTimeMillis();
        // Each array is time, latitude, longitude: two fixes, 2 s and 1 s old, so the share has a
        // position before the link is opened.
        ann.postLocations(new double[] { now - 2000, 37.40, -122.10 }, new double[] { now - 1000, 37.41, -122.11 });
        assertNotNull(phoneApp.getBriroto().decodeInvite(ann.createInvite(ticketId, "link", null), 0));
        // The phone app must know Ann before the map opens, or the bar is built without her.
        assertTrue(PhoneAppHost.waitFor(() -> null != phoneApp.getBriroto().getUserManager().findUserByUserId(annId)));

        click(activity.findViewById(R.id.map_button));
        assertTrue(shows("mapFragment"));
        // One avatar per user the phone app has: its own user (first) and Ann.
        ListView bar = ((BrirotoUserBarFragment)child("userBarFragment")).getListView();
        assertTrue(PhoneAppHost.waitFor(() -> null != bar.getAdapter() && 2 == bar.getChildCount()));
        assertEquals(annId, ((AutoMapUserItem)bar.getAdapter().getItem(1)).getUser().getId());
        assertTrue(((AutoMapUserItem)bar.getAdapter().getItem(0)).getUser().isSelf());

        // No position of Ann has reached the car yet: tapping her shows that, the map keeps
        // following the driver.
        View annRow = bar.getChildAt(1);
        TextView annMessage = annRow.findViewById(R.id.user_message);
        assertFalse(annMessage.isShown());
        tap(annRow.findViewById(R.id.user_avatar));
        // Ann has no position yet, so the map keeps following the phone app's own user.
        assertTrue(activity.getActiveUser().isSelf());
        assertTrue(annMessage.isShown());
        assertEquals(activity.getString(R.string.user_bar_position_unknown), annMessage.getText().toString());

        // Ann moves on; the phone app fetches her ticket again and her position reaches the car.
        ann.postLocations(new double[] { System.currentTimeMillis(), 37.45, -122.15 });
        GUser carAnn = Auto.get().getMagicalBrirotoObject().getUserManager().findUserByUserId(annId);
        // Moves the main looper's clock on 6 seconds, so delayed work posted on it runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Rounded to two decimals: 37.45 marks the new fix, unlike the earlier 37.40 and 37.41.
        assertTrue(PhoneAppHost.waitFor(() -> null != carAnn.getLocation() && 37.45 == Math.round(carAnn.getLocation().getLatitude() * 100) / 100.0));

        // Tapping her now follows her.
        tap(bar.getChildAt(1).findViewById(R.id.user_avatar));
        assertEquals(annId, activity.getActiveUser().getId());
    }

    /**
     * Sends a raw down and up 50 ms apart instead of click(), then drains the looper so the tap's
     * effects can be checked.
     */
    private static void tap(View view)
    {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
