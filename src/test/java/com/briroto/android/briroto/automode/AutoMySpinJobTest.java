/*
 * Drives the car app against a mySPIN head unit taken from the SDK's shared instance: focus-key
 * events, NMEA position sentences, navigation dialogs and the head unit's own map. The overriding
 * startCarApp starts the BrirotoServer and installs the phone app with a PhoneAppTap on it. It
 * then builds the main activity and signs the phone app in, and only after that connects the head
 * unit; the SDK is reset after each test. focusKey and turnTo feed keys and idle the main looper.
 * annMovesOnTheMap sets up Ann's shared trip up to the point where her new position is on the
 * map's user bar. find searches a view tree depth first.
 */
package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.maps.MySpinMap;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GUser;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.PhoneAppHost;
import com.briroto.android.briroto.map.BrirotoUserBarFragment;
import com.briroto.android.briroto.partners.bosch.map.BrirotoMapViewBosch;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;
import com.briroto.android.rpc.MessageTrack;
import com.briroto.server.BrirotoServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;


/**
 * The car app on a connected mySPIN head unit: its focus keys, its position and its map.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoMySpinJobTest extends CarAppJobBase
{
    /**
     * Queried by message name through sent; headUnitPositionReachesPhoneApp reads the
     * consumer_location_data messages from it.
     */
    private PhoneAppTap tap;
    private MySpinServerSDK headUnit;
    /**
     * Set by annMovesOnTheMap, so the tests that call it can compare the active user with Ann.
     */
    private String annId;

    @Before
    @Override
    public void startCarApp() throws Exception
    {
        server.start();
        phoneApp = PhoneAppHost.installStandIn(server.getBaseUrl(), "test-key");
        // Put on the phone app before the activity exists, so the tap is in place from the car
        // app's first contact.
        tap = PhoneAppTap.install(phoneApp);
        controller = Robolectric.buildActivity(AutoMainActivity.class).setup();
        activity = controller.get();
        assertTrue(PhoneAppHost.signIn(phoneApp));
        headUnit = MySpinServerSDK.sharedInstance();
        // The head unit connects last, when the activity is running and the phone app is signed
        // in.
        headUnit.connect();
    }

    @After
    public void disconnectHeadUnit()
    {
        // The head unit comes from the static sharedInstance, so it is reset after every test;
        // otherwise its connection and recorded dialogs could reach the next test.
        MySpinServerSDK.reset();
    }

    private void focusKey(int code)
    {
        // A key the SDK does not accept fails here, rather than later as a focus check that does
        // not show the key was refused.
        assertTrue(headUnit.sendFocusKey(code));
        // Idles the main looper so the focus moves and screen changes caused by the key are
        // finished before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void knobAndPressDriveTheScreens()
    {
        // The knob puts the focus on Send (the menu's only button wide enough here; after a touch
        // the first turn only leaves touch mode); pressing it opens the Send screen, where turning
        // the knob moves the focus into the screen.
        View send = activity.findViewById(R.id.send_button);
        for (int turns = 0; turns < 2 && !send.isFocused(); turns++)
        {
            focusKey(1001);
        }
        assertTrue(send.isFocused());
        focusKey(KeyEvent.KEYCODE_ENTER);
        assertTrue(shows("sendFragment"));
        // Right after the Send screen opens, none of its views holds the focus; the next turn must
        // put it on one of them.
        assertNull(screen("sendFragment").findFocus());
        focusKey(1001);
        assertNotNull(screen("sendFragment").findFocus());
    }

    /** Turns the knob until the view has the focus (at most 10 turns); true when it has. */
    private boolean turnTo(View view)
    {
        // The cap of 10 turns stops the loop for a view that never gets the focus; the caller then
        // gets false and its assertion fails.
        for (int turns = 0; turns < 10 && !view.isFocused(); turns++)
        {
            focusKey(1001);
        }
        return view.isFocused();
    }

    @Test
    public void knobAloneSendsFavouriteAndLeavesConfirmation()
    {
        // The phone app's favourite: 30 minutes to Ann.
        GTicket favourite = BrirotoFactory.createTicket(1800000L, "On my way", null);
        favourite.addInvite(BrirotoFactory.createInvite(3, "Ann", "+15550100"));
        // Handed over before the Send screen is opened, so the list built there can include this
        // favourite.
        holdFavourites(favourite);

        assertTrue(turnTo(activity.findViewById(R.id.send_button)));
        focusKey(KeyEvent.KEYCODE_ENTER);
        assertTrue(shows("sendFragment"));
        LinearLayout items = screen("sendFragment").findViewById(R.id.list_container);
        // Child 0 is the picker card, so a count above one means the favourite row has arrived;
        // waitFor polls because the list fills in later.
        assertTrue(PhoneAppHost.waitFor(() -> items.getChildCount() > 1));
        assertTrue(turnTo(items.getChildAt(1)));
        focusKey(KeyEvent.KEYCODE_ENTER);
        assertTrue(shows("sendConfiguratorFragment"));
        // On past the dial (its turn moves the focus right, onto the action bar's watching count)
        // and round to Send.
        assertTrue(turnTo(screen("sendConfiguratorFragment").findViewById(R.id.timer)));
        // button_1 is the configurator's Send button (AutoSendJobTest checks its label), and it is
        // reached only after the focus has passed the timer.
        assertTrue(turnTo(screen("sendConfiguratorFragment").findViewById(R.id.button_1)));
        focusKey(KeyEvent.KEYCODE_ENTER);
        assertTrue(shows("sendConfirmationDialogFragment"));

        // The knob reaches the confirmation's OK, which returns to the menu.
        assertTrue(turnTo(screen("sendConfirmationDialogFragment").findViewById(R.id.positive_button)));
        focusKey(KeyEvent.KEYCODE_ENTER);
        // Success is the menu's Send button showing again; it is polled because the return happens
        // after the key event.
        assertTrue(PhoneAppHost.waitFor(() -> activity.findViewById(R.id.send_button).isShown()));
    }

    @Test
    public void headUnitPositionReachesPhoneApp()
    {
        // Three RMC fixes one second apart, each a little further north and east; nmea adds the
        // leading $ and the checksum.
        headUnit.sendNmea(nmea("GPRMC,101500,A,4807.038,N,01131.000,E,010.0,084.4,230394,,"));
        headUnit.sendNmea(nmea("GPRMC,101501,A,4807.040,N,01131.010,E,010.0,084.4,230394,,"));
        headUnit.sendNmea(nmea("GPRMC,101502,A,4807.042,N,01131.020,E,010.0,084.4,230394,,"));
        // Exactly one consumer_location_data message is expected for all three fixes, not one
        // message per fix.
        assertTrue(PhoneAppHost.waitFor(() -> 1 == tap.sent("consumer_location_data").size()));
        // The recorded message is JSON; its body.track field is turned back into a track by
        // MessageTrack.decodeTrack.
        GPrimitive track = JsonSerializer.toPrimitive(tap.sent("consumer_location_data").get(0)).get("body").get("track");
        GTrack sent = MessageTrack.decodeTrack(track);
        assertEquals(3, sent.length());
        // 4807.038 is degrees followed by minutes, so 48 + 7.038 / 60 = 48.1173, the first fix;
        // the tolerance of 1e-5 absorbs rounding.
        assertEquals(48.1173, sent.getLocations().getFirst().getLatitude(), 1e-5);
    }

    @Test
    public void mapScreenUsesHeadUnitMap()
    {
        click(activity.findViewById(R.id.map_button));
        assertTrue(shows("mapFragment"));
        // find searches the whole map container, so this passes only if a BrirotoMapViewBosch sits
        // somewhere inside it.
        assertNotNull(find((ViewGroup)screen("mapFragment").findViewById(R.id.map_container), BrirotoMapViewBosch.class));
    }

    /**
     * Ann shares her trip (with the given ticket properties) with the phone app's user, who opened
     * her link; on the map screen, her new position reaches the car. Returns the user bar.
     */
    private ListView annMovesOnTheMap(JsonArray properties) throws Exception
    {
        BrirotoServer.Client ann = server.client("other-app");
        annId = ann.signUp();
        server.getAccount(annId).nickname = "Ann";
        String ticketId = ann.createTicket(3600000L, "Ann", "On my way").get("id").getAsString();
        // The properties are posted to Ann's ticket before the invite is created and decoded by
        // the phone app.
        ann.ok("POST", "tickets/" + ticketId + "/properties", properties);
        long now = System.currentTimeMillis();
        // Two fixes, two seconds and one second old, give Ann a position before the phone app
        // opens her link.
        ann.postLocations(new double[] { now - 2000, 37.40, -122.10 }, new double[] { now - 1000, 37.41, -122.11 });
        assertNotNull(phoneApp.getBriroto().decodeInvite(ann.createInvite(ticketId, "link", null), 0));
        assertTrue(PhoneAppHost.waitFor(() -> null != phoneApp.getBriroto().getUserManager().findUserByUserId(annId)));
        click(activity.findViewById(R.id.map_button));
        assertTrue(shows("mapFragment"));
        ListView bar = ((BrirotoUserBarFragment)activity.getSupportFragmentManager().findFragmentByTag("mapFragment")
                .getChildFragmentManager().findFragmentByTag("userBarFragment")).getListView();
        // Two rows: the phone app's own user first and Ann second, which is why the callers use
        // getChildAt(1) for Ann.
        assertTrue(PhoneAppHost.waitFor(() -> null != bar.getAdapter() && 2 == bar.getChildCount()));
        ann.postLocations(new double[] { System.currentTimeMillis(), 37.45, -122.15 });
        GUser carAnn = Auto.get().getMagicalBrirotoObject().getUserManager().findUserByUserId(annId);
        // Advances the paused main looper's clock by six seconds, so work scheduled within that
        // span runs; the wait below then polls until the new fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The latitude is rounded to two decimals before the exact comparison, so float noise
        // still matches 37.45 and the older 37.41 does not; for example, 37.4512 becomes 3745.12,
        // then 3745, then 37.45.
        assertTrue(PhoneAppHost.waitFor(() -> null != carAnn.getLocation() && 37.45 == Math.round(carAnn.getLocation().getLatitude() * 100) / 100.0));
        return bar;
    }

    @Test
    public void navigationToActiveUserOffered() throws Exception
    {
        ListView bar = annMovesOnTheMap(new JsonArray());

        // Tapping Ann follows her; tapping her again, with the head unit able to navigate, offers
        // navigation to her, and its positive button asks the head unit to navigate there.
        headUnit.setNavigationCapabilityState(MySpinServerSDK.NAVIGATION_CAPABILITY_AVAILABLE);
        tap(bar.getChildAt(1).findViewById(R.id.user_avatar));
        assertEquals(annId, activity.getActiveUser().getId());
        // The first tap only makes Ann the active user, so no dialog is registered with the head
        // unit yet.
        assertTrue(headUnit.getRegisteredDialogs().isEmpty());
        tap(bar.getChildAt(1).findViewById(R.id.user_avatar));
        assertEquals(1, headUnit.getRegisteredDialogs().size());
        AlertDialog offer = (AlertDialog)headUnit.getRegisteredDialogs().get(0);
        assertTrue(offer.isShowing());
        click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, headUnit.getNavigationRequests().size());
        MySpinServerSDK.NavigationRequest request = headUnit.getNavigationRequests().get(0);
        // The request carries Ann's latest fix, 37.45 and -122.15, not one of her two earlier
        // positions.
        assertEquals(37.45, request.location.getLatitude(), 1e-9);
        assertEquals(-122.15, request.location.getLongitude(), 1e-9);
    }

    @Test
    public void destinationAndTrailShownOnHeadUnitMap() throws Exception
    {
        // Ann's trip goes to the airport.
        JsonObject airport = new JsonObject();
        airport.addProperty("lat", 37.62);
        airport.addProperty("lng", -122.38);
        airport.addProperty("name", "Airport");
        JsonObject destination = new JsonObject();
        // t holds the current time in milliseconds, n the property name, and v the airport object
        // as the value.
        destination.addProperty("t", System.currentTimeMillis());
        destination.addProperty("n", "destination");
        destination.add("v", airport);
        JsonArray properties = new JsonArray();
        properties.add(destination);
        ListView bar = annMovesOnTheMap(properties);
        MySpinMap map = ((BrirotoMapViewBosch)find((ViewGroup)screen("mapFragment").findViewById(R.id.map_container), BrirotoMapViewBosch.class)).getMap();

        // Her destination is marked; following her shows her trail.
        assertTrue(map.getMarkers().stream().anyMatch(marker -> marker.isVisible() && 37.62 == marker.getPosition().getLatitude()));
        // The destination marker is checked before any tap, while the driver is still followed;
        // the trail is checked only after Ann is tapped.
        tap(bar.getChildAt(1).findViewById(R.id.user_avatar));
        assertEquals(annId, activity.getActiveUser().getId());
        assertTrue(map.getPolylines().stream().anyMatch(line -> line.isVisible() && line.getPoints().size() > 1));
    }

    private static void tap(View view)
    {
        // The down and up events come 50 ms apart at point (0, 0) and make one tap; idling then
        // lets the click handling run.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(ViewGroup root, Class<?> type)
    {
        for (int i = 0; i < root.getChildCount(); i++)
        {
            View child = root.getChildAt(i);
            if (type.isInstance(child))
            {
                return child;
            }
            // Depth first: a match inside a child group is returned before later siblings are
            // checked; null comes back when nothing in the tree matches.
            View found = (child instanceof ViewGroup) ? find((ViewGroup)child, type) : null;
            if (null != found)
            {
                return found;
            }
        }
        return null;
    }

    private static String nmea(String body)
    {
        int checksum = 0;
        for (int i = 0; i < body.length(); i++)
        {
            // The NMEA checksum is the XOR of every character between $ and *, which is why body
            // carries neither.
            checksum ^= body.charAt(i);
        }
        // %02X writes the checksum as two uppercase hex digits, padded with a zero, so 0x0A
        // becomes 0A.
        return String.format("$%s*%02X", body, checksum);
    }
}
