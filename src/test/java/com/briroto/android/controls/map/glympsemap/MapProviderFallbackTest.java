package com.briroto.android.controls.map.glympsemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;

import com.briroto.android.map.GMapRegion;
import com.briroto.android.map.MapScreenFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The map control on a machine without Google Play services (as every machine here): it falls
 * back to the next provider, which still carries the users.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapProviderFallbackTest
{
    private final MapScreenFixture screen = new MapScreenFixture();

    @After
    public void tearDown()
    {
        screen.close();
    }

    @Test
    public void withoutPlayServicesTheControlFallsBackAndItsMapStillHoldsTheUsers()
    {
        // Latitude and longitude are at indexes 1 and 2; the region below is built from them.
        screen.viewUser("ann", null, new double[] {60000, 40.0, -105.0});
        screen.viewUser("bob", null, new double[] {30000, 40.2, -104.6});
        screen.open(false);

        // No HERE keys in the manifest, so the fallback is the unavailable view, telling why.
        BrirotoMapViewUnavailable fallback = (BrirotoMapViewUnavailable) ((ViewGroup) screen.fragment.getView()).getChildAt(0);
        fallback.layout(0, 0, 320, 470);
        assertEquals(screen.activity.getString(R.string.google_play_services_unavailable), fallback.getText().toString());

        // The map manager started on it and the world layer holds both users: locking on the
        // users it shows gives the region around the two of them.
        assertNotNull(screen.world);
        // The follow region is read only after locking. Bottom-left takes the lowest latitude and
        // longitude (40.0, -105.0), top-right the highest (40.2, -104.6).
        screen.world.lockItems();
        GMapRegion region = screen.world.getFollowRegion();
        assertEquals(40.0, region.getBottomLeft().getLatitude(), 1e-9);
        assertEquals(-105.0, region.getBottomLeft().getLongitude(), 1e-9);
        assertEquals(40.2, region.getTopRight().getLatitude(), 1e-9);
        assertEquals(-104.6, region.getTopRight().getLongitude(), 1e-9);
    }
}
