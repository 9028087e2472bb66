/*
 * Starts the Auto application with the DrabeFen bind refused. It then hosts a BrirotoMapFragment
 * in a plain FragmentActivity, gives the fragment the Bosch map view as its provider and attaches
 * the app's Briroto object. Two users with positions are pushed through ProxyUserManager, and the
 * visible markers on the head unit's map are read back as formatted coordinates. The map must be
 * loaded before the world layer is added, and the users arrive only after that layer exists.
 */
package com.briroto.android.briroto.partners.bosch.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bosch.myspin.serversdk.maps.MySpinMarker;
import com.briroto.android.api.GUser;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.glympseproxy.ProxyUserManager;
import com.briroto.android.controls.map.glympsemap.BrirotoMapFragment;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.hal.GVector;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.map.MapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The map control drawing on the head unit's map: each user the phone app reports gets one
 * visible marker at the user's position.
 */
@RunWith(RobolectricTestRunner.class)
public class BoschMapUserMarkersTest
{
    @Test
    public void mapControlShowsOneMarkerPerUserOnTheHeadUnitMap()
    {
        Auto auto = (Auto)RuntimeEnvironment.getApplication();
        // no DrabeFen service on this device
        shadowOf(auto).declareActionUnbindable("com.drabefen.android.service.BIND");
        // The bind is declared unbindable before start, so the bind start makes is refused.
        auto.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BrirotoMapFragment mapFragment = new BrirotoMapFragment();
        // commitNow attaches the fragment at once, so it is in place before it receives its map
        // provider.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commitNow();

        BrirotoMapViewBosch mapView = (BrirotoMapViewBosch)BrirotoMapViewBosch.createMapView(activity);
        mapFragment.setMapProvider(mapView);
        mapFragment.attachBriroto(auto.getMagicalBrirotoObject());
        // Runs the posted work of attaching, after which the map must report itself loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mapView.isMapLoaded());
        mapFragment.getMapManager().addMapLayer(MapFactory.createMapLayerWorld());

        GVector<GUser> users = new GVector<GUser>();
        users.addElement(user("u1", "Ann", 47.6062, -122.3321));
        users.addElement(user("u2", "Bob", 45.5152, -122.6784));
        ((ProxyUserManager)auto.getBriroto().getUserManager()).updateUsers(users);
        // Lets the user update reach the map on the main looper before the markers are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = new ArrayList<String>();
        for (MySpinMarker marker : mapView.getMap().getMarkers())
        {
            // Only visible markers count; hidden ones on the map are ignored.
            if (marker.isVisible())
            {
                // Locale.US keeps a dot as the decimal separator whatever the default locale. Four
                // decimals give, for example, 47.6062 and -122.3321 as "47.6062,-122.3321".
                shown.add(String.format(Locale.US, "%.4f,%.4f", marker.getPosition().getLatitude(), marker.getPosition().getLongitude()));
            }
        }
        // Sorting removes any dependence on the order the markers were added; "45.5152,…" sorts
        // before "47.6062,…".
        Collections.sort(shown);
        // Exactly two entries: one visible marker per user and none extra.
        assertEquals(Arrays.asList("45.5152,-122.6784", "47.6062,-122.3321"), shown);
    }

    /**
     * Builds a user with an id, a nickname, one ticket and a location stamped with the current
     * time.
     */
    private static GUser user(String id, String name, double latitude, double longitude)
    {
        GUserPrivate user = LibFactory.createUser();
        user.setId(id);
        user.setNicknameCore(name);
        user.addTicket(LibFactory.createTicket(true));
        // Of this location, the test checks only latitude and longitude.
        user.setLocation(CoreFactory.createLocation(System.currentTimeMillis(), latitude, longitude, 10f, Float.NaN, Float.NaN, Float.NaN, Float.NaN));
        return user;
    }
}
