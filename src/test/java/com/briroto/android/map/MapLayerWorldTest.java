package com.briroto.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GPlace;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapPolyline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TreeSet;

/**
 * The world layer on the map control: following users and destinations moves the camera (read
 * from the HERE map handed in), and trails are cut by age.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapLayerWorldTest
{
    private final MapScreenFixture screen = new MapScreenFixture();

    @After
    public void tearDown()
    {
        screen.close();
    }

    /** The HERE map projects in Web Mercator, so a wide box is centred a little off in latitude. */
    private void assertCentredOn(double lat, double lng, double within)
    {
        GeoCoordinate centre = screen.here.getMap().getCenter();
        assertEquals(lat, centre.getLatitude(), within);
        assertEquals(lng, centre.getLongitude(), within);
    }

    private boolean inView(double lat, double lng)
    {
        return screen.here.getVisibleMapRegion().containsLatLng(new MapLatLng(lat, lng));
    }

    @Test
    public void followingAUserMovesTheCameraToThemAndKeepsFollowingSelf()
    {
        // Each point is {age in ms, latitude, longitude}. Ann's newest point is 60 s old, bob's is
        // 30 s old.
        screen.viewUser("ann", null, new double[] {60000, 40.0, -105.0});
        GUserPrivate bob = screen.viewUser("bob", null, new double[] {30000, 41.0, -103.0});
        screen.open(true);

        screen.world.setActiveUser(bob);
        screen.world.setFollowingMode(4);
        // Bob is 1° of latitude and 2° of longitude from ann, so following bob alone leaves ann
        // out of view.
        assertCentredOn(41.0, -103.0, 1e-5);
        assertFalse(inView(40.0, -105.0));

        // Self shows up and is made the followed user while following the active user with
        // destination; each new fix of self moves the camera along.
        screen.world.setFollowingMode(5);
        // Self gets a location before it is made the active user.
        screen.briroto.addLocation(LibFactory.createLocation(screen.now, 39.0, -104.0));
        screen.world.setActiveUser(screen.briroto.getUserManager().getSelf());
        screen.briroto.addLocation(LibFactory.createLocation(screen.now + 1000, 39.1, -104.1));
        // Wait for the screen to go idle before reading the camera.
        screen.idle();
        assertCentredOn(39.1, -104.1, 1e-5);

        // Panning frees the camera; recentring (mode 5 again) follows self's next fix.
        screen.here.onPanStart();
        screen.here.onPanEnd();
        // The pan dropped following to mode 1.
        assertEquals(1, screen.world.getFollowingMode());
        screen.world.setFollowingMode(5);
        screen.briroto.addLocation(LibFactory.createLocation(screen.now + 2000, 39.2, -104.2));
        screen.idle();
        assertCentredOn(39.2, -104.2, 1e-5);

        // A followed user who leaves the map is no longer followed.
        screen.world.setActiveUser(bob);
        screen.world.setFollowingMode(4);
        bob.stopWatching();
        screen.idle();
        // No follow region remains once the followed user is no longer watched.
        assertNull(screen.world.getFollowRegion());
    }

    @Test
    public void followModesFitTheRegionToTheUsersAndTheirDestinations()
    {
        GPlace annDestination = BrirotoFactory.createPlace(38.0, -106.0, "Lake");
        GUserPrivate ann = screen.viewUser("ann", annDestination, new double[] {60000, 40.0, -105.0});
        screen.viewUser("bob", BrirotoFactory.createPlace(41.5, -95.0, "Farm"), new double[] {30000, 40.3, -104.5});
        screen.open(true);

        // All users: both in view, their far destinations not.
        screen.world.setFollowingMode(2);
        assertTrue(inView(40.0, -105.0) && inView(40.3, -104.5));
        // Each destination lies more than 2° from both users.
        assertFalse(inView(38.0, -106.0) || inView(41.5, -95.0));

        // All users and destinations.
        screen.world.setFollowingMode(3);
        assertTrue(inView(40.0, -105.0) && inView(40.3, -104.5) && inView(38.0, -106.0) && inView(41.5, -95.0));

        // The active user and destination: centred on the user, spanning out to the destination.
        screen.world.setActiveUser(ann);
        screen.world.setFollowingMode(5);
        // The tolerance is looser here: the box is wide, so its Mercator centre sits off the user.
        assertCentredOn(40.0, -105.0, 0.05);
        // The destination is 2° south of ann (40 − 38), so 2° north of her, latitude 42.0, is in
        // view as well.
        assertTrue(inView(38.0, -106.0) && inView(42.0, -104.0));
        assertFalse(inView(41.5, -95.0));
    }

    /** Trail points drawn on the map, as their index in the track (latitude 40 + index / 10000). */
    private TreeSet<Integer> drawnTrail()
    {
        TreeSet<Integer> drawn = new TreeSet<Integer>();
        for (MapObject object : screen.here.getMap().getMapObjects())
        {
            if (object instanceof MapPolyline && object.isVisible())
            {
                for (GeoCoordinate point : ((MapPolyline) object).getPolyline().getAllPoints())
                {
                    // Latitude 40 + i / 10000 maps back to index i, rounded to absorb
                    // floating-point error.
                    drawn.add((int) Math.round((point.getLatitude() - 40.0) * 10000));
                }
            }
        }
        return drawn;
    }

    @Test
    public void aUsersTrailIsCutByAge()
    {
        // A fix every 5 s for the last 30 minutes; point i is (30 - i / 12) minutes old.
        double[][] points = new double[361][];
        for (int i = 0; i <= 360; i++)
        {
            // 361 points 5 s apart span 30 minutes. Point 0 is 1800000 ms old; point 360 is the
            // newest.
            points[i] = new double[] {(360 - i) * 5000.0, 40.0 + i / 10000.0, -105.0};
        }
        GUserPrivate ann = screen.viewUser("ann", null, points);
        screen.open(true);
        screen.world.setActiveUser(ann);

        // The trail keeps the last 10 minutes (the trim length), give or take its oldest segment
        // of at most a minute, and every fix in them is drawn.
        long trim = screen.briroto.getConfig().getTrackTrimLength();
        // 600000 ms is 10 minutes, which is 120 points at 5 s each. The 132 bound adds 12 points,
        // one minute, for the oldest segment.
        assertEquals(600000L, trim);
        TreeSet<Integer> drawn = drawnTrail();
        assertTrue(drawn.first() >= 360 - 132);
        assertTrue(drawn.containsAll(range(360 - 120, 360)));

        // Five minutes of new fixes later, the trail is cut again from the newest one.
        double[][] more = new double[60][];
        for (int i = 361; i <= 420; i++)
        {
            // Ages go negative, so these 60 points (5 minutes) come after point 360.
            more[i - 361] = new double[] {(360 - i) * 5000.0, 40.0 + i / 10000.0, -105.0};
        }
        screen.moveUser(ann, more);
        drawn = drawnTrail();
        // The trail is cut again from point 420: the oldest drawn point is at least 420 − 132, and
        // all of 300..420 are drawn.
        assertTrue(drawn.first() >= 420 - 132);
        assertTrue(drawn.containsAll(range(420 - 120, 420)));
    }

    /**
     * Both ends are included.
     */
    private static TreeSet<Integer> range(int from, int to)
    {
        TreeSet<Integer> set = new TreeSet<Integer>();
        for (int i = from; i <= to; i++)
        {
            set.add(i);
        }
        return set;
    }
}
