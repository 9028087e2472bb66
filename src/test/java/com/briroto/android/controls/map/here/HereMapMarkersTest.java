package com.briroto.android.controls.map.here;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.map.GMapRegion;
import com.briroto.android.map.MapLatLng;
import com.briroto.android.map.MapScreenFixture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The map control with BrirotoMapViewHere handed in: users become markers on the HERE map and the
 * camera fits them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HereMapMarkersTest
{
    private final MapScreenFixture screen = new MapScreenFixture();

    @After
    public void tearDown()
    {
        screen.close();
    }

    private Set<String> visibleMarkers()
    {
        // A set, so two markers at the same spot count once.
        Set<String> at = new HashSet<String>();
        for (MapObject object : screen.here.getMap().getMapObjects())
        {
            // Only visible MapMarkers count; other map objects are ignored.
            if (object instanceof MapMarker && object.isVisible())
            {
                MapMarker marker = (MapMarker) object;
                // Double.toString prints 40.0 as "40.0", matching the expected strings; a marker
                // without a coordinate shows as "nowhere" and fails the comparison.
                at.add(marker.getCoordinate() == null ? "nowhere" : marker.getCoordinate().getLatitude() + "," + marker.getCoordinate().getLongitude());
            }
        }
        return at;
    }

    @Test
    public void eachUserWithALocationIsAMarkerThereAndTheCameraFitsTwoUsers()
    {
        // Self has no location yet; the two viewed users have one.
        screen.viewUser("ann", null, new double[] {60000, 40.0, -105.0});
        screen.viewUser("bob", null, new double[] {30000, 40.2, -104.6});
        screen.open(true);

        Set<String> expected = new HashSet<String>();
        expected.add("40.0,-105.0");
        expected.add("40.2,-104.6");
        assertEquals(expected, visibleMarkers());

        // Following all users fits the camera to both, at a street-level zoom, not the world.
        screen.world.setFollowingMode(2);
        // The camera move runs on the looper; the region is read only after this idle.
        screen.idle();
        GMapRegion visible = screen.here.getVisibleMapRegion();
        assertTrue(visible.containsLatLng(new MapLatLng(40.0, -105.0)));
        assertTrue(visible.containsLatLng(new MapLatLng(40.2, -104.6)));
        // The users are 0.2 degrees apart in latitude; a span under 5 rules out the whole-world
        // view.
        assertTrue(visible.getTopRight().getLatitude() - visible.getBottomLeft().getLatitude() < 5);

        // without a licence in the app's meta-data HERE's engine refuses: the provider reports no initialisation
        List<Boolean> initialised = new ArrayList<Boolean>();
        screen.here.initialize(initialised::add);
        // The callback is called exactly once, with false.
        assertEquals(Arrays.asList(false), initialised);
    }
}
