package com.briroto.android.map;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.controls.map.glympsemap.BrirotoMapFragment;
import com.briroto.android.controls.map.here.BrirotoMapViewHere;
import com.briroto.android.core.GLocation;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.GTrackPrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test-only: a GBriroto from BrirotoFactory whose user manager holds viewed users, and the map
 * control (BrirotoMapFragment) in a plain host activity with a world layer added once the map is
 * available, as the app's map screen does.
 */
public class MapScreenFixture
{
    public final GBrirotoPrivate briroto;
    public final long now;
    public FragmentActivity activity;
    public BrirotoMapFragment fragment;
    public BrirotoMapViewHere here;
    public GMapLayerWorld world;

    public MapScreenFixture()
    {
        briroto = (GBrirotoPrivate) BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9", "test-key");
        briroto.start();
        now = briroto.getTime();
    }

    /**
     * A user whose shared ticket came back from the server with this track (each point is
     * {age in ms, lat, lng}), taken in as InviteTicketRequest does: the user's location is the
     * newest point, and the ticket is viewed through the user manager.
     */
    public GUserPrivate viewUser(String id, GPlace destination, double[]... points)
    {
        GUserPrivate user = LibFactory.createUser();
        user.setId(id);
        user.setNicknameCore(id);
        GTicketPrivate ticket = LibFactory.createTicket(true);
        ticket.setCode(id.toUpperCase() + "-1234");
        ticket.setStandalone(true);
        ticket.setStartTime(now - 3600000L);
        ticket.setExpireTime(now + 3600000L, true);
        ticket.updateState(now);
        ticket.setDestination(destination);
        for (double[] point : points)
        {
            ticket.getTrack().addCore(LibFactory.createLocation(now - (long) point[0], point[1], point[2]));
        }
        if (points.length > 0)
        {
            user.setLocation(ticket.getTrack().getLocationsRaw().getLast());
        }
        briroto.getUserManagerPrivate().viewTicket(new GUserTicket() {
            public GUser getUser() { return user; }
            public GTicket getTicket() { return ticket; }
        });
        return user;
    }

    /**
     * New points for the user's ticket as TicketMergeTask merges them: the track takes them, the
     * previous last point leads the new ones, the user moves to the newest and the ticket tells
     * its listeners the track changed.
     */
    public void moveUser(GUserPrivate user, double[]... points)
    {
        GTicketPrivate ticket = (GTicketPrivate) user.getActiveStandalone();
        GTrackPrivate incoming = LibFactory.createTrack();
        for (double[] point : points)
        {
            incoming.addCore(LibFactory.createLocation(now - (long) point[0], point[1], point[2]));
        }
        GTrackPrivate track = ticket.getTrack();
        GLocation last = track.getLocationsRaw().getLast();
        track.merge(incoming, incoming.getLocationsRaw().getLast().getTime());
        track.getNewLocationsRaw().addFirst(last);
        user.setLocation(track.getLocationsRaw().getLast());
        ticket.eventsOccurred(briroto, 4, 0x80, ticket);
        idle();
    }

    /**
     * Opens the map control; with here set, BrirotoMapViewHere is handed in through
     * setMapProvider (as the app hands in its car map) and, as HERE's engine refuses without a
     * licence, the control is handed a completed initialisation; otherwise the control picks the
     * provider.
     */
    public void open(boolean withHere)
    {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new BrirotoMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        if (withHere)
        {
            here = new BrirotoMapViewHere(activity);
            fragment.setMapProvider(here);
        }
        fragment.setOnMapAvailableListener(() -> {
            world = MapFactory.createMapLayerWorld();
            fragment.getMapManager().addMapLayer(world);
        });
        fragment.attachBriroto(briroto);
        if (withHere)
        {
            fragment.onProviderInitialized(true);
        }
        idle();
    }

    public void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void close()
    {
        briroto.stop();
    }
}
